/*
 * Shows the new version's number and HTML description from the launching intent's extras, and uses
 * IsImportant to choose: when it is true the continue button is hidden, and when it is false the
 * button opens MainActivity and closes this screen.
 */
package com.evnozo.bimro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evnozo.bimro.Data.MyNumber;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Tells of a newer version of the app; the user may go on only when that version is not important.
 */
public class UpdateActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so this activity's views are inflated through its
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        TextView txt_version = findViewById(R.id.txt_version);
        TextView txt_description = findViewById(R.id.txt_description);
        TextView btn_continue = findViewById(R.id.btn_continue);

        Bundle bundle = getIntent().getExtras();
        // The version is passed through MyNumber.convertENtoFA and framed with spaces so it joins
        // the sentence added below.
        String version = " نسخه جدید " + MyNumber.convertENtoFA(bundle.getString("Version")) + " منتشر شد. ";
        txt_description.setText(Html.fromHtml(bundle.getString("Description")));

        // getBoolean yields false when the extra is absent, so a missing IsImportant lets the user
        // continue.
        if (bundle.getBoolean("IsImportant")) {
            txt_version.setText(version + "برای ادامه باید برنامه را به روز کنید.");
            btn_continue.setVisibility(View.GONE);
        } else {
            txt_version.setText(version);
            btn_continue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(UpdateActivity.this, MainActivity.class));
                    // finish removes this screen, so Back from MainActivity does not return to the
                    // update notice.
                    finish();
                }
            });
        }
    }
}
