/*
 * Lets the user enter how many SMS to buy, shows the price at 25 per SMS, and pays by bank gateway
 * or wallet. A TextWatcher keeps the price label and smspricenum in step with the count field. On
 * send, the purchase details are written to "MyBuy" prefs. The bank option then starts a ZarinPal
 * payment, and the wallet option compares the balance shown in the host activity with the price
 * before opening ResultpaymentFragment. The mobile number and the wallet balance are both read
 * from views in the host activity.
 */
package com.evnozo.bimro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evnozo.bimro.Data.MyNumber;
import com.google.android.material.textfield.TextInputEditText;
import com.zarinpal.ewallets.purchase.OnCallbackRequestPaymentListener;
import com.zarinpal.ewallets.purchase.PaymentRequest;
import com.zarinpal.ewallets.purchase.ZarinPal;

public class smschargeFragment extends Fragment {
    /**
     * Price in toman of the last nonzero count typed. The send button uses it as the payment
     * amount and for the wallet check.
     */
    int smspricenum = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_smscharge, container, false);
        if (getActivity() != null) {
            TextView txt_mobile = getActivity().findViewById(R.id.txtusermobile);
            TextView txtusermoney = getActivity().findViewById(R.id.txtusermoney);
            TextView smsprice = v.findViewById(R.id.smsprice);
            TextInputEditText smstext = v.findViewById(R.id.txt_smscharge);
            smstext.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {}
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    // A count of "0" or an empty field shows a zero price; only the label is
                    // changed in this branch.
                    if (smstext.getText().toString().equals("0") || smstext.getText().toString().equals("") || smstext.getText().equals(null) ){
                        smsprice.setText( "0 (تومان)");

                    }else{
                        // each SMS costs 25 toman
                        smsprice.setText(MyNumber.ToPrice(Integer.parseInt(smstext.getText().toString()) * 25 ) + " (تومان) ");
                        // Example: typing 40 gives 40 × 25 = 1000, shown through MyNumber.ToPrice
                        // and kept as the amount.
                        smspricenum = Integer.parseInt(smstext.getText().toString()) * 25;
                    }
                }
            });
            TextView txtusermoneyus = v.findViewById(R.id.txtusermoneyus);
            // The host's balance text has ".0" stripped, e.g. "5000.0" becomes "5000", before
            // MyNumber.convertENtoFA formats it for display.
            txtusermoneyus.setText(" موجودی قابل استفاده کیف پول شما " + MyNumber.convertENtoFA(txtusermoney.getText().toString().replace(".0", "")) + " تومان می باشد. ");


            TextView btnsendcharge = v.findViewById(R.id.btn_sendcharge);
            btnsendcharge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The purchase record uses fixed Product "100", Category "4", Off "0" and an
                    // empty Mobile, with Amount set to smspricenum as a string.
                    SharedPreferences shBuy = getActivity().getSharedPreferences("MyBuy", Context.MODE_PRIVATE);
                    RadioButton radiobank = v.findViewById(R.id.radiobank);
                    RadioButton radiobag = v.findViewById(R.id.radiobag);
                    // If neither payment option is checked, nothing is saved and only the prompt
                    // toast is shown.
                    if (radiobank.isChecked() || radiobag.isChecked()) {
                        SharedPreferences.Editor editor = shBuy.edit();
                        editor.putString("Product", "100");
                        editor.putString("Off", "0");
                        editor.putString("Category", "4");
                        editor.putString("Description", "خرید پیامک به تعداد " + smstext.getText().toString());
                        editor.putString("Mobile", "");
                        editor.putString("Amount", String.valueOf(smspricenum));
                        editor.apply();

                        if (radiobank.isChecked()) {
                            // The request carries the same amount and description as the saved
                            // record, plus the user's mobile and the app's callback URL.
                            PaymentRequest payment = ZarinPal.getPaymentRequest();
                            payment.setMerchantID("YOUR_MERCHANT_ID");
                            payment.setAmount(smspricenum);
                            payment.setDescription("خرید پیامک به تعداد " + smstext.getText().toString());
                            payment.setCallbackURL("app://pay.example");
                            payment.setMobile(txt_mobile.getText().toString());
                            ZarinPal.getPurchase(getContext()).startPayment(payment, new OnCallbackRequestPaymentListener() {
                                @Override
                                public void onCallbackResultPaymentRequest(int status, String authority, Uri paymentGatewayUri, Intent intent) {
                                    // The library hands back an Intent for the payment gateway,
                                    // and starting it sends the user there.
                                    startActivity(intent);
                                }
                            });

                        }
                        if (radiobag.isChecked()) {
                                    // The wallet balance is parsed after the same ".0" stripping,
                                    // e.g. "5000.0" gives 5000, which is at least 1000, so the
                                    // result screen opens.
                                    if (Integer.valueOf(txtusermoney.getText().toString().replace(".0","")) >= smspricenum){
                                        // Replaced without a back-stack entry, so back does not
                                        // return to the charge form.
                                        getActivity().getSupportFragmentManager().beginTransaction().
                                                replace(R.id.fragment_container,
                                                        new ResultpaymentFragment()).commit();
                                    }else{
                                        Toast.makeText(getContext(), "موجودی کیف پول شما کمتر از هزینه این تعداد پیامک می باشد.", Toast.LENGTH_LONG).show();
                                    }
                        }

                    }else{
                        Toast.makeText(getContext(), "روش پرداخت را مشخص کنید", Toast.LENGTH_LONG).show();
                    }

                }
            });


        }
            return v;
        }
}
