/*
 * Shows one package fetched from the server, lets the user try a discount code, and starts a
 * purchase by bank gateway or from the wallet. onCreateView reads the package ID from the
 * arguments and calls GetPackage, whose response fills the texts and sets PriceOrg, Price and Day.
 * GetOff later rewrites Price from PriceOrg and the returned percent. The buy button reads those
 * fields at click time, saves the purchase to the "MyBuy" preferences, then either hands Price to
 * the ZarinPal payment request or, if the wallet balance covers it, opens ResultpaymentFragment.
 */
package com.evnozo.bimro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.evnozo.bimro.Data.MyNumber;
import com.evnozo.bimro.Data.SSLSocketFactory;
import com.zarinpal.ewallets.purchase.OnCallbackRequestPaymentListener;
import com.zarinpal.ewallets.purchase.PaymentRequest;
import com.zarinpal.ewallets.purchase.ZarinPal;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageFragment extends Fragment {

    /**
     * Created in onCreateView and stopped in onDestroyView. GetPackage and GetOff both add to it,
     * so it must exist before either is called.
     */
    RequestQueue requestQueue;
    /**
     * GetPackage appends "/" and the package ID to this URL. GetOff adds the code and Mobile query
     * parameters to URI_SHOW_OFF.
     */
    String URI_SHOW_PACKAGE = "https://app.example/api/package";
    String URI_SHOW_OFF="https://app.example/api/off";

    /**
     * Parsed from the "ID" argument and saved as "Product" when buying.
     */
    int ID_Package=0;
    /**
     * Decimal strings. PriceOrg is the package price from the server, and Price is what will be
     * charged: either PriceOrg or PriceOrg reduced by GetOff. Both stay "0" until the package
     * response arrives, so a purchase started earlier uses 0.
     */
    String Price="0",PriceOrg="0";
    /**
     * Set from the package response and used only in the payment description text.
     */
    int Day=0;
    public PackageFragment() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view=inflater.inflate(R.layout.fragment_package, container, false);

        if(getActivity()!=null)
        {


            // Requests go through a HurlStack built with the socket factory from
            // SSLSocketFactory.createSslSocketFactory(). The queue is made anew each time the view
            // is created, because onDestroyView stops the old one.
            requestQueue = Volley.newRequestQueue(getContext(),new HurlStack(null, SSLSocketFactory.createSslSocketFactory()));
            Bundle bundle=getArguments();
            if (bundle!=null)
            {
                // The argument must be a string of decimal digits, or Integer.valueOf throws
                // NumberFormatException. With no arguments no package is loaded, and the prices
                // stay "0".
                ID_Package=Integer.valueOf(bundle.getString("ID"));
                GetPackage(ID_Package);
            }

            // These three IDs are looked up in the host activity, not in this fragment's view, so
            // the activity's layout must hold them.
            final TextView txt_mobile=getActivity().findViewById(R.id.txtusermobile);
            final TextView txt_name=getActivity().findViewById(R.id.txtusername);
            final TextView txtusermoney=getActivity().findViewById(R.id.txtusermoney);
            final EditText txt_off=view.findViewById(R.id.txt_off);

            TextView txtusermoneyus=view.findViewById(R.id.txtusermoneyus);
            // Strips ".0" from the balance text, e.g. "120000.0" becomes "120000", before its
            // digits are turned into Persian ones for display.
            String money =txtusermoney.getText().toString().replace(".0","");
            txtusermoneyus.setText(" موجودی قابل استفاده کیف پول شما "+ MyNumber.convertENtoFA(money) +" تومان می باشد. ");

            TextView txt_btn_offcode=view.findViewById(R.id.btn_sendoffcode);
            txt_btn_offcode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Blank or whitespace-only codes are not sent; a toast asks for a code
                    // instead.
                    if (!txt_off.getText().toString().trim().isEmpty())
                    {

                        // The mobile shown with Persian digits is converted back to Latin digits
                        // for the query. The code itself is sent untrimmed.
                        GetOff(txt_off.getText().toString(),MyNumber.convertFAtoEN(txt_mobile.getText().toString()));
                    }else
                    {
                        Toast.makeText(getContext(),"کد تخفیف را وارد کنید",Toast.LENGTH_LONG).show();
                    }
                }
            });


            TextView txt_btn_sendpackage=view.findViewById(R.id.btn_sendpackage);
            txt_btn_sendpackage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences SP = getActivity().getSharedPreferences("MyBuy", Context.MODE_PRIVATE);
                    RadioButton radio_bank=view.findViewById(R.id.radiobank);
                    RadioButton radio_bag=view.findViewById(R.id.radiobag);
                    // One of the two payment ways must be chosen; otherwise the toast at the end
                    // asks for one.
                    if (radio_bank.isChecked() || radio_bag.isChecked())
                    {

                        // Off is stored as "0" when the field is empty. Otherwise it holds the
                        // field's raw text, whether or not GetOff accepted the code.
                        String off="0";
                        if (!txt_off.getText().toString().isEmpty()) {
                            off=txt_off.getText().toString();
                        }
                        // Purchase details kept for the payment result screen
                        SharedPreferences.Editor editor=SP.edit();
                        editor.putString("Product",String.valueOf(ID_Package));
                        editor.putString("Off",off);
                        editor.putString("Category","2");
                        editor.putString("Description","خرید بسته "+Day+" روز توسط کاربر "+txt_name.getText().toString()+" (" +txt_mobile.getText().toString()+")");
                        // Price is read at click time, so a discount already accepted by GetOff is
                        // included here and in the bank amount.
                        editor.putString("Amount",Price);
                        editor.apply();

                        if (radio_bank.isChecked())
                        {
                            Toast.makeText(getContext(),"در حال اتصال به درگاه بانک",Toast.LENGTH_LONG).show();

                            PaymentRequest payment = ZarinPal.getPaymentRequest();

                            payment.setMerchantID("YOUR_MERCHANT_ID");
                            // Long.valueOf needs Price to be a plain integer string such as
                            // "40000".
                            payment.setAmount(Long.valueOf(Price));
                            payment.setDescription("خرید بسته "+Day+" روز توسط کاربر "+txt_name.getText().toString()+" (" +txt_mobile.getText().toString()+")");
                            payment.setCallbackURL("app://pay.example");
                            payment.setMobile(txt_mobile.getText().toString());
                            // The callback only starts the returned intent; status and authority
                            // are not examined here. The callback URL set above is where the
                            // gateway returns.
                            ZarinPal.getPurchase(getContext()).startPayment(payment, new OnCallbackRequestPaymentListener() {
                                @Override
                                public void onCallbackResultPaymentRequest(int status, String authority,Uri paymentGatewayUri,Intent intent) {
                                    startActivity(intent);
                                }
                            });
                        }
                        if (radio_bag.isChecked())
                        {
                            // The balance comes from the host activity's text with ".0" stripped,
                            // e.g. "120000.0" gives 120000. Against a Price of "40000" that is
                            // enough, so the result screen opens. A smaller balance only shows a
                            // toast. No amount is deducted in this code.
                            int Money=Integer.valueOf(txtusermoney.getText().toString().replace(".0",""));
                            int pric=Integer.valueOf(Price);
                            if (Money>=pric) {
                                Fragment selectedFragment = new ResultpaymentFragment();
                                // Replaces the host activity's fragment_container without adding a
                                // back stack entry.
                                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, selectedFragment).commit();
                            }
                            else
                                Toast.makeText(getContext(), "موجودی کیف پول شما کمتر از هزینه این بسته می باشد.", Toast.LENGTH_LONG).show();
                        }

                    }else
                    {
                        Toast.makeText(getContext(),"روش پرداخت را مشخص کنید" , Toast.LENGTH_LONG).show();
                    }

                }
            });

        }
        return view;
    }

    /**
     * Asks the server about a discount code for this mobile. On success, Price becomes PriceOrg
     * minus Percent percent in integer arithmetic: PriceOrg 50000 and Percent 20 give 50000 -
     * 20*50000/100 = 40000, while 999 and 15 give 999 - 14985/100 = 850. On failure, Price goes
     * back to PriceOrg. In both cases the server's Text is shown.
     */
    private void GetOff(final String code , String Mobile) {
        // Uri.encode escapes both values, so spaces or '&' in a code stay inside their parameter.
        String url = URI_SHOW_OFF + "?code="+Uri.encode(code)+"&Mobile="+Uri.encode(Mobile);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The response can arrive after the view is gone; the lookups below need
                        // it.
                        if (getView() == null) return;
                        try {
                            TextView offlineText=getView().findViewById(R.id.textoffline);
                            TextView disText=getView().findViewById(R.id.textDis);
                            TextView priceText2=getView().findViewById(R.id.textprice2);

                            if (response.getBoolean("Successful"))
                            {
                                int per =response.getInt("Percent");
                                // Apply the percent discount to the original price
                                 Price=String.valueOf(Integer.valueOf(PriceOrg) - (per*Integer.valueOf(PriceOrg)/100));
                                priceText2.setText(MyNumber.convertENtoFA(Price) + " تومان ");
                                disText.setText(MyNumber.convertENtoFA( response.getString("Text")));
                                offlineText.setVisibility(View.VISIBLE);
                                priceText2.setVisibility(View.VISIBLE);
                                disText.setVisibility(View.VISIBLE);
                            }
                            else{
                                disText.setText(MyNumber.convertENtoFA( response.getString("Text")));
                                priceText2.setText("");
                                offlineText.setVisibility(View.GONE);
                                disText.setVisibility(View.VISIBLE);
                                // Resets the amount, so a code accepted earlier no longer lowers
                                // what is saved or paid.
                                Price=PriceOrg;
                            }
                        } catch (JSONException e) {
                            // Missing or wrongly typed fields end here with only a stack trace;
                            // the user sees nothing.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getContext() == null) return;
                Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        // An initial timeout of 0 is passed by HurlStack to HttpURLConnection, where 0 means no
        // timeout, so a slow server is waited on rather than retried.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Loads the package's details and stores its price and days for the buy button and GetOff.
     * Description may hold HTML, which is rendered by Html.fromHtml after its digits are
     * converted.
     */
    private void GetPackage(int ID) {
        String url = URI_SHOW_PACKAGE + "/"+ID;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (getView() == null) return;
                        try {
                            TextView titlePackage=getView().findViewById(R.id.titlepackage);
                            TextView packagef=getView().findViewById(R.id.textpackage);
                            TextView day=getView().findViewById(R.id.textday);
                            TextView price=getView().findViewById(R.id.textprice);
                            TextView sms=getView().findViewById(R.id.textsms);

                            titlePackage.setText(response.getString("Name"));
                            packagef.setText(Html.fromHtml(MyNumber.convertENtoFA( response.getString("Description"))));
                            day.setText(" تعداد روز : " + MyNumber.convertENtoFA( response.getString("Day")));
                            price.setText(" قیمت : " +MyNumber.convertENtoFA( response.getString("Price")) + " تومان ");
                            sms.setText(" تعداد پیامک : " +MyNumber.convertENtoFA( response.getString("SMS")) + " عدد ");

                            // Both prices are set to the server price, which drops any discount
                            // applied before this response arrived.
                            PriceOrg=response.getString("Price");
                            Price=response.getString("Price");
                            Day=response.getInt("Day");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getContext() == null) return;
                Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Queued requests are no longer dispatched once the view is destroyed. The next
        // onCreateView creates a fresh queue.
        requestQueue.stop();
    }
}
