/*
 * Starts a wallet top-up. The user types an amount, and the button hands a payment request to the
 * ZarinPal purchase library and then starts the Intent it returns. A short HTML rules text is
 * shown above the amount field. Before the payment starts, the click writes a fixed set of
 * purchase fields to the MyBuy preferences. The user's name and phone from MyPref go into the
 * payment description and mobile.
 */
package com.evnozo.bimro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputEditText;
import com.zarinpal.ewallets.purchase.OnCallbackRequestPaymentListener;
import com.zarinpal.ewallets.purchase.PaymentRequest;
import com.zarinpal.ewallets.purchase.ZarinPal;

public class CashFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_cash, container, false);

        if (getActivity() != null) {

            TextView txtroulcash = view.findViewById(R.id.txtroulcash);

            String rout = "مبلغ را حتما به تومان وارد کنید. <br/> ";
            rout += "از مبلغی که حساب خود را شارژ می کنید می توانید برای خرید پکیج یا کالا های داخل اپلیکیشن و یا خرید شارژ تلفن همراه استفاده کنید. <br/> ";
            rout += "بعد از پرداخت آنلاین حساب کاربری شما بلافاصله شارژ خواهد شد. <br/>";

            // Html.fromHtml turns each <br/> into a line break.
            txtroulcash.setText(Html.fromHtml(rout));

            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
            // Read once when the view is built; missing keys give empty strings, which then appear
            // as an empty name and phone in the description.
            final String UserFullName = sharedPreferences.getString("Name", "");
            final String UserName = sharedPreferences.getString("Phone", "");

            TextInputEditText txt_pricecash = view.findViewById(R.id.txt_pricecash);
            final TextView btn_sendcash = view.findViewById(R.id.btn_sendcash);

            btn_sendcash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // An empty field only shows a prompt; nothing is stored or sent.
                    if (! TextUtils.isEmpty(txt_pricecash.getText().toString())){

                        Toast.makeText(getContext(), "در حال اتصال به درگاه بانک", Toast.LENGTH_LONG).show();

                        // Product 0, Off 0 and Category 1 with empty Mobile, Amount and
                        // Description; apply() writes them in the background without blocking the
                        // click.
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("MyBuy", Context.MODE_PRIVATE).edit();
                        editor.putString("Product", "0");
                        editor.putString("Off", "0");
                        editor.putString("Category", "1");
                        editor.putString("Mobile", "");
                        editor.putString("Amount", "");
                        editor.putString("Description", "");
                        editor.apply();

                        PaymentRequest paymentRequest = ZarinPal.getPaymentRequest();
                        paymentRequest.setMerchantID("YOUR_MERCHANT_ID");
                        // The amount is the field text parsed as a long, so it must be digits
                        // only, e.g. "50000" becomes 50000.
                        paymentRequest.setAmount(Long.valueOf(txt_pricecash.getText().toString()));
                        // The description ends with the name and phone, e.g. name N and phone P
                        // give "N (P)".
                        paymentRequest.setDescription("شارژ کیف پول کاربر "+ UserFullName +" ("+ UserName +")");
                        paymentRequest.setCallbackURL("app://pay.example");
                        paymentRequest.setMobile(UserName);
                        ZarinPal purchase = ZarinPal.getPurchase(getContext());

                        purchase.startPayment(paymentRequest, new OnCallbackRequestPaymentListener() {
                            @Override
                            public void onCallbackResultPaymentRequest(int status, String authority, Uri paymentGatewayUri, Intent intent) {
                                // Opens the gateway by starting the Intent the library passes to
                                // this callback.
                                startActivity(intent);
                            }
                        });

                    } else {

                        Toast.makeText(getContext(), "مبلغ را وارد کنید", Toast.LENGTH_LONG).show();

                    }

                }
            });

        }

    return view;
    }

}
