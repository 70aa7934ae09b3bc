/*
 * Saves a sign-in password on the device once it has been typed the same way twice. The button's
 * click first checks that the first field is not blank, then that both fields match exactly. Only
 * then does it write the password to the "MyPref" preferences under "PassLogin".
 */
package com.evnozo.bimro;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;

/**
 * The password for entering the app, typed twice and saved on this device.
 */
public class PassloginFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_passlogin, container, false);

        final TextInputEditText txt_passlogin = view.findViewById(R.id.txt_passlogin);
        final TextInputEditText txt_passlogin2 = view.findViewById(R.id.txt_passlogin2);
        TextView btn_savepasslogin = view.findViewById(R.id.btn_savepasslogin);
        btn_savepasslogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pass = txt_passlogin.getText().toString();
                // Blankness is judged on the trimmed text, but the untrimmed text is compared and
                // saved, so " ab" is kept with its leading space.
                if (pass.trim().isEmpty()) {
                    Toast.makeText(getContext(), "رمز را وارد کنید", Toast.LENGTH_SHORT).show();
                } else if (!pass.equals(txt_passlogin2.getText().toString())) {
                    Toast.makeText(getContext(), "رمز و تکرار آن یکسان نیست", Toast.LENGTH_SHORT).show();
                } else {
                    // apply writes in the background; a later save replaces the former value under
                    // the same key.
                    getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("PassLogin", pass).apply();
                    Toast.makeText(getContext(), "رمز ورود ذخیره شد", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }
}
