/*
 * Builds a mobile top-up screen with three parts: a spinner of fixed amounts, a line showing the
 * wallet balance read from the host activity, and a send button that pays either through the
 * ZarinPal gateway or from the wallet. On click, the operator label is worked out from the prefix
 * of the entered number. The purchase details are then written to the "MyBuy" preferences, and
 * only after that is the chosen payment branch run. The bank branch hands the amount to ZarinPal
 * and starts the intent the library returns. The wallet branch compares the balance with the
 * amount and either swaps in ResultpaymentFragment or shows a toast.
 */
package com.evnozo.bimro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evnozo.bimro.Data.MyNumber;
import com.zarinpal.ewallets.purchase.OnCallbackRequestPaymentListener;
import com.zarinpal.ewallets.purchase.PaymentRequest;
import com.zarinpal.ewallets.purchase.ZarinPal;

import java.util.ArrayList;

/**
 * Top-up screen that expects its host activity to hold the views txtusermobile, txtusermoney and
 * fragment_container.
 */
public class ChargetopupFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @SuppressLint({"NonConstantResourceId", "SetTextI18n"})
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chargetopup, container, false);
        // Views are wired only while the fragment is attached to an activity; otherwise the bare
        // inflated layout is returned. The mobile and balance views are looked up in the activity,
        // not in this fragment's layout.
        if (getActivity() != null) {
            final TextView txt_mobile = getActivity().findViewById(R.id.txtusermobile);
            final TextView txtusermoney = getActivity().findViewById(R.id.txtusermoney);
            final Spinner Chargeval = view.findViewById(R.id.Chargeval);
            // Amounts are kept as strings so the spinner shows them directly. Each one is parsed
            // back to a number at payment time, so every entry must stay a plain integer.
            final ArrayList<String> items = new ArrayList<>();
            items.add("1000");
            items.add("2000");
            items.add("5000");
            items.add("10000");
            items.add("20000");

            ArrayAdapter<String> spinnerArrayAdapterCharge = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, items);
            spinnerArrayAdapterCharge.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            Chargeval.setAdapter(spinnerArrayAdapterCharge);
            TextView txtusermoneyus=view.findViewById(R.id.txtusermoneyus);
            // The ".0" is removed from the balance before its digits are converted, so "15000.0"
            // is shown as 15000 in Persian digits.
            txtusermoneyus.setText(" موجودی قابل استفاده کیف پول شما "+MyNumber.convertENtoFA(txtusermoney.getText().toString().replace(".0",""))+" تومان می باشد. ");
            final TextView btn_sendcharge = view.findViewById(R.id.btn_sendcharge);
            btn_sendcharge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The button is disabled and greyed at once, so repeated taps do not start a
                    // second send while this one is running.
                    btn_sendcharge.setEnabled(false);
                    btn_sendcharge.setBackgroundColor(Color.parseColor("#A6A4A4"));
                    btn_sendcharge.setText("در حال ارسال اطلاعات");
                    SharedPreferences shPref = getActivity().getSharedPreferences("MyBuy", Context.MODE_PRIVATE);
                    RadioButton radiobank = view.findViewById(R.id.radiobank);
                    RadioButton radiobag = view.findViewById(R.id.radiobag);
                    final EditText txt_modilecharge = view.findViewById(R.id.txt_modilecharge);
                    // A payment method must be chosen; with neither radio button checked, nothing
                    // is stored and only the toast at the end is shown.
                    if (radiobank.isChecked() || radiobag.isChecked()) {
                        // Operator is picked from the number prefix; later matches win
                        String isp = "";
                        // Example: "0912…" matches only "091" and gives MCI, and "0921…" gives
                        // RTL. A number that matches none of the prefixes, such as "0920…", leaves
                        // isp empty.
                        if (txt_modilecharge.getText().toString().startsWith("090")
                                || txt_modilecharge.getText().toString().startsWith("093")) {
                            isp = "MTN";
                        }
                        if (txt_modilecharge.getText().toString().startsWith("094"))
                            isp = "WiMax";
                        if (txt_modilecharge.getText().toString().startsWith("091")
                                || txt_modilecharge.getText().toString().startsWith("0990"))
                            isp = "MCI";
                        if (txt_modilecharge.getText().toString().startsWith("0921")
                                || txt_modilecharge.getText().toString().startsWith("0922"))
                            isp = "RTL";
                        // These values are written before the payment branch, so the record is
                        // stored whichever method is used. Amount and Description come from the
                        // same spinner item the payment uses. Off, billId and paymentId are fixed
                        // at "0", and Category at "3", for this screen.
                        SharedPreferences.Editor editor = shPref.edit();
                        editor.putString("Product", isp);
                        editor.putString("Off", "0");
                        editor.putString("billId", "0");
                        editor.putString("paymentId", "0");
                        editor.putString("Category", "3");
                        editor.putString("Description", "خرید شارژ " + Chargeval.getSelectedItem() + " تومانی برای شماره " + txt_modilecharge.getText().toString());
                        editor.putString("Mobile", txt_modilecharge.getText().toString());
                        editor.putString("Amount", Chargeval.getSelectedItem().toString());
                        editor.apply();
                        if (radiobank.isChecked()) {

                            final PaymentRequest paymentRequest = ZarinPal.getPaymentRequest();
                            paymentRequest.setMerchantID("YOUR_MERCHANT_ID");
                            // The selected string is parsed to a long, so "5000" becomes 5000.
                            paymentRequest.setAmount(Long.valueOf(String.valueOf(Chargeval.getSelectedItem())));
                            paymentRequest.setDescription("خرید شارژ " + Chargeval.getSelectedItem() + " تومانی برای شماره " + txt_modilecharge.getText().toString());
                            paymentRequest.setCallbackURL("app://pay.example");
                            paymentRequest.setMobile(txt_mobile.getText().toString());

                            ZarinPal purchase = ZarinPal.getPurchase(getContext());
                            // The listener does not look at status or authority; it only starts
                            // the intent that ZarinPal passes back.
                            purchase.startPayment(paymentRequest, new OnCallbackRequestPaymentListener() {
                                @Override
                                public void onCallbackResultPaymentRequest(int status, String authority, Uri paymentGatewayUri, Intent intent) {
                                    startActivity(intent);
                                }
                            });
                        }


                        if (radiobag.isChecked()) {
                            // Both sides are compared as integers after ".0" is removed from the
                            // balance. With a balance of "15000.0", a 10000 charge passes and
                            // opens ResultpaymentFragment, while a 20000 charge shows the
                            // low-balance toast.
                            if (Integer.valueOf(txtusermoney.getText().toString().replace(".0","")) >= Integer.valueOf(Chargeval.getSelectedItem().toString())) {
                                getActivity().getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.fragment_container,
                                                new ResultpaymentFragment()).commit();
                            } else {
                                Toast.makeText(getContext(), "موجودی کیف پول شما کمتر از هزینه این بسته می باشد.", Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        Toast.makeText(getContext(), "روش پرداخت را مشخص کنید", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        return view;
    }
}
