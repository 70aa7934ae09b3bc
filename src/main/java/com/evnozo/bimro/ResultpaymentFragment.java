/*
 * Shows the result of a purchase and finishes any follow-up work. On view creation it reads the
 * pending order from the "MyBuy" preferences, clears those keys, and checks the activity's intent.
 * If the intent carries data, the ZarinPal library verifies the payment. If it carries none, the
 * order is handled without gateway verification. Category then decides the next step: show a
 * message directly, or post a top-up (BuyChargeTopUp) or a bill payment (BuyBillData) to the
 * external charge service. On success that service returns an orderHash, which Buy uses to fetch
 * and render the receipt. SendDataPayment reports the transaction to the app's payment endpoint,
 * and all requests share one queue that onDestroyView stops.
 */
package com.evnozo.bimro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.zarinpal.ewallets.purchase.OnCallbackVerificationPaymentListener;
import com.zarinpal.ewallets.purchase.PaymentRequest;
import com.zarinpal.ewallets.purchase.ZarinPal;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultpaymentFragment extends Fragment {

    /**
     * Shared by every request method here; onCreateView creates it only when the fragment is
     * attached to an activity.
     */
    RequestQueue requestQueue;
    /**
     * SendDataPayment posts here, and Buy sends a GET to the same address with an orderHash query.
     */
    String URI_SHOW_PAYMENT = "https://app.example/api/payment";
    public ResultpaymentFragment() {}


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_resultpayment, container, false);
        // Everything below needs the activity for its preferences, intent and txtusermobile view;
        // when detached, only the bare view is returned.
        if(getActivity()!=null)
        {
            requestQueue = Volley.newRequestQueue(
                    getContext(),                                       //Context
                    new HurlStack(null,
                            SSLSocketFactory.createSslSocketFactory())); //HttpStack


            // The callbacks read this view's text when they run, so the reported number is
            // whatever it shows at response time.
            final TextView txt_mobile =getActivity().findViewById(R.id.txtusermobile);
            
            // Missing keys fall back to "0", or "" for Description, so with no stored order
            // Category reads as "0".
            SharedPreferences sharedPref = getActivity().getSharedPreferences("MyBuy",Context.MODE_PRIVATE);

            String Category =  sharedPref.getString("Category","0");
            String Off =  sharedPref.getString("Off","0");
            String Product =  sharedPref.getString("Product","0");
            String Description =  sharedPref.getString("Description","");
            String Mobile =  sharedPref.getString("Mobile","0");
            String Amount =  sharedPref.getString("Amount","0");
            String billId =  sharedPref.getString("billId","0");
            String paymentId =  sharedPref.getString("paymentId","0");

            // Putting null for a key removes it from SharedPreferences, so the next onCreateView
            // reads the defaults; with Category "0" and no intent data, nothing is requested.
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("Category",null);
            editor.putString("Off",null);
            editor.putString("Product",null);
            editor.putString("Description",null);
            editor.putString("Mobile",null);
            editor.putString("Amount",null);
            editor.putString("billId",null);
            editor.putString("paymentId",null);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background; the values already read above are unaffected.
            editor.apply();


            final TextView txtres =view.findViewById(R.id.txt_resultpay);
            // Data on the activity's intent is the gateway's return link, and its presence alone
            // selects the verification branch.
            Intent intent= getActivity().getIntent();
            if(intent.getData()!=null){

                // Passes the returned data to ZarinPal's verificationPayment; the listener
                // receives a success flag, the gateway reference id and the PaymentRequest.
                ZarinPal purchase = ZarinPal.getPurchase(getContext());
                purchase.verificationPayment(intent.getData(), new OnCallbackVerificationPaymentListener() {

                    @Override
                    public void onCallbackResultVerificationPayment(boolean isPaymentSuccess,
                                                                    String refID,
                                                                    PaymentRequest paymentRequest) {
                        // Category must be numeric text, or Integer.valueOf throws
                        // NumberFormatException. Categories 1, 2 and 4 show a message with the
                        // reference id, 3 starts a top-up, and 5 starts a bill payment.
                        if (isPaymentSuccess) {
                            if (Integer.valueOf(Category) == 1){
                                txtres.setText(Html.fromHtml("پرداخت با موفقیت انجام شد."+"<br/>"+" کیف پول شما شارژ شد."+
                                        " <br/> "+"کد پیگیری : "+MyNumber.convertENtoFA(refID)));
                            }
                            else if (Integer.valueOf(Category) == 2) {
                                txtres.setText(Html.fromHtml("پرداخت و خرید شما با موفقیت انجام شد."+"<br/>"+" بسته شما فعال شد."+
                                        "<br/> "+"کد پیگیری : "+MyNumber.convertENtoFA(refID)));
                            }
                            else if (Integer.valueOf(Category) == 3) {
                                // The top-up amount comes from the verified PaymentRequest, not
                                // the stored Amount; a long 10000 becomes "10000".
                                long amount = paymentRequest.getAmount();
                                BuyChargeTopUp(Product,String.valueOf(amount),Mobile,"credit");
                            }
                            else if (Integer.valueOf(Category) == 4) {
                                txtres.setText(Html.fromHtml("پرداخت با موفقیت انجام شد."+"<br/>"+" اعتبار پیامکی شما شارژ شد."+
                                        " <br/> "+"کد پیگیری : "+MyNumber.convertENtoFA(refID)));

                            }
                            else if (Integer.valueOf(Category) == 5) {
                                // The bill payment uses the stored billId and paymentId with the
                                // number shown in txtusermobile; the top-up above uses the stored
                                // Mobile instead.
                                BuyBillData(billId,paymentId,MyNumber.convertFAtoEN(txt_mobile.getText().toString()),"credit");
                            }
                            //ارسال موفقیت امیز اطلاعات به سمت سرور
                            SendDataPayment(Category,"1",Product,MyNumber.convertFAtoEN(txt_mobile.getText().toString()),paymentRequest.getMobile(),
                                    paymentRequest.getDescription(),String.valueOf(paymentRequest.getAmount()),refID,Off,"1");
                        } else {
                            // Only a failed verification skips SendDataPayment. Every successful
                            // one, whatever its Category, is reported with CatBuy "1", the gateway
                            // reference id, and the mobile, description and amount from the
                            // PaymentRequest.
                            txtres.setText("پرداخت شما با مشکل روبه رو شده");
                        }
                    }
                });
                // Clears the intent data so a later onCreateView on the same activity takes the
                // else branch. The URI was already handed to verificationPayment above.
                getActivity().getIntent().setData(null);
            }
            else
            {
                // Without gateway data, only categories 2 to 5 have branches; category 1 shows no
                // message here.
                if (Integer.valueOf(Category) == 2) {
                    txtres.setText(Html.fromHtml("پرداخت و خرید شما با موفقیت انجام شد."+
                            "<br/>"+" بسته شما فعال شد."+"<br/> "+"هزینه بسته از کیف پول شما کسر شد. "));
                }
                else if (Integer.valueOf(Category) == 3) {
                    // Uses the stored Product as the top-up type, together with the stored Amount
                    // and Mobile.
                    BuyChargeTopUp(Product,Amount,Mobile,"credit");
                }
                else if (Integer.valueOf(Category) == 4) {
                    txtres.setText(Html.fromHtml("پرداخت با موفقیت انجام شد."+"<br/>"+" اعتبار پیامکی شما شارژ شد. "));
                }
                else if (Integer.valueOf(Category) == 5) {
                    BuyBillData(billId,paymentId,MyNumber.convertFAtoEN(txt_mobile.getText().toString()),"credit");

                }

                // Reports with CatBuy "2" and the fixed reference "9999". The default "0", which
                // also applies after the keys are cleared, sends nothing.
                if(!"0".equals(Category))
                    SendDataPayment(Category,"2",Product,MyNumber.convertFAtoEN(txt_mobile.getText().toString()),Mobile,Description,Amount,"9999",Off,"1");
            }

        }
        return view;
    }

    /**
     * Fetches the finished order by orderHash and renders a receipt. Product 1 selects the top-up
     * layout with the charged cellphone, and 2 selects the bill layout with count, bill type,
     * billId and paymentId. A status other than "Success" or "Error" leaves the text unchanged.
     */
    private void Buy(final String orderHash, final int Product){
        String url = "https://app.example/api/payment"+
                "?orderHash="+orderHash;
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,     //integer method
                url,                            //string url
                null,                          //jsonObject jsonrequest
                new Response.Listener<JSONObject>() {  //listener onResponse
                    @Override
                    public void onResponse(JSONObject response) {
                        // Same guard as the other callbacks: a reply after the view is destroyed
                        // would otherwise hit a null getView().
                        if (getView() == null) return;
                        try {
                            TextView txtres =getView().findViewById(R.id.txt_resultpay);

                            String res = response.getString("status");
                            if(res.equals("Success"))
                            {
                                // Both nested objects must exist on success; a missing key throws
                                // JSONException, which is only logged, and no receipt is shown.
                                JSONObject products=response.getJSONObject("products");
                                JSONObject details=products.getJSONObject("details");
                                if(Product==1){
                                    // The whole HTML string, labels included, passes through
                                    // MyNumber.convertENtoFA before Html.fromHtml parses the br
                                    // tags into line breaks.
                                    txtres.setText(Html.fromHtml(MyNumber.convertENtoFA(
                                            "شماره پیگیری : "+response.getString("refId")+
                                            "<br/> تاریخ و زمان انجام تراکنش :"+response.getString("date")+
                                            "<br/> نوع محصول : "+products.getString("type")+
                                            "<br/> نام محصول : "+products.getString("name")+
                                            "<br/> قیمت محصول : "+products.getString("price")+" تومان "+
                                            "<br/>  شماره موبایل شارژ شده : "+details.getString("cellphone")
                                    )));
                                }
                                else if(Product==2){
                                    // Maps the numeric billType to a Persian label; any code not
                                    // listed leaves bt as "". getInt throws JSONException when the
                                    // value is missing or not numeric.
                                    Integer billType=details.getInt("billType");
                                    String bt="";
                                    switch (billType) {
                                        case 1:
                                            bt="آب";
                                            break;
                                        case 2:
                                            bt="برق";
                                            break;
                                        case 3:
                                            bt="گاز";
                                            break;
                                        case 4:
                                            bt="تلفن ثابت";
                                            break;
                                        case 5:
                                            bt="تلفن همراه";
                                            break;
                                        case 6:
                                            bt="عوارض شهرداری";
                                            break;
                                        case 8:
                                            bt="سازمان مالیات";
                                            break;
                                        case 9:
                                            bt="جرایم راهنمایی و رانندگی";
                                            break;
                                    }
                                    txtres.setText(Html.fromHtml(MyNumber.convertENtoFA(
                                            "شماره پیگیری : "+response.getString("refId")+
                                                    "<br/> تاریخ و زمان انجام تراکنش :"+response.getString("date")+
                                                    "<br/> نوع محصول : "+products.getString("type")+
                                                    "<br/> نام محصول : "+products.getString("name")+
                                                    "<br/> قیمت محصول : "+products.getString("price")+" تومان "+
                                                    "<br/>  تعداد : "+products.getString("count")+
                                                    "<br/> نوع قبض : "+bt+
                                                    "<br/> شناسه قبض : "+details.getString("billId")+
                                            "<br/> شناسه پرداخت : "+details.getString("paymentId")
                                    )));
                                }

                            }
                            else if(res.equals("Error"))
                            {
                                // On "Error" the server's errorMessage is shown in place of a
                                // receipt.
                                txtres.setText(response.getString("errorMessage"));
                            }

                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {  //listener onError
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getContext() == null) return;
                // The suffix tags the toast so a failure here can be told apart from failures in
                // the other requests.
                Toast.makeText(getContext(), error.getMessage()+"خطای شماره 21", Toast.LENGTH_LONG).show();
            }
        });
        // Initial timeout 0 milliseconds, with Volley's default retry count and backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }
    /**
     * Posts a top-up order to the charge service with the given type, amount, cellphone and
     * issuer. The fixed fields ask for JSON output and no redirect page. On "Success" it calls Buy
     * with the returned orderHash and Product 1, which chains the receipt lookup.
     */
    private void BuyChargeTopUp(final String type, final String amount,
                                final String cellphone, final String issuer){
        String url = "https://chr724.ir/services/v3/EasyCharge/topup";
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", type);
        params.put("amount", amount);
        params.put("cellphone", cellphone);
        params.put("email", "");
        params.put("webserviceId", "YOUR_WEBSERVICE_ID");
        params.put("redirectUrl", "");
        params.put("issuer", issuer);
        params.put("redirectToPage", "false");

        params.put("scriptVersion", "Android");
        params.put("firstOutputType", "json");
        params.put("secondOutputType", "json");

        // JSONObject(Map) builds a flat object whose values are all strings, e.g.
        // {"amount":"10000", "type":"..."}.
        JSONObject jsonRequest = new JSONObject(params);

        JsonObjectRequest postrequest = new JsonObjectRequest(
                Request.Method.POST,     //integer method
                url,                            //string url
                jsonRequest,                          //jsonObject jsonrequest
                new Response.Listener<JSONObject>() {  //listener onResponse
                    @Override
                    public void onResponse(JSONObject response) {
                        if (getView() == null) return;
                        try {
                            TextView txtres =getView().findViewById(R.id.txt_resultpay);

                            String res = response.getString("status");
                            if(res.equals("Success"))
                            {
                                // The result is discarded, but getJSONObject throws if paymentInfo
                                // is missing or not an object, and then Buy is never reached.
                                response.getJSONObject("paymentInfo");
                                Buy(response.getString("orderHash"),1);
                            }
                            else if(res.equals("Error"))
                            {
                                // A service error ends the chain here, and its message replaces
                                // the result text.
                                txtres.setText(response.getString("errorMessage"));
                            }

                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {  //listener onError
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getContext() == null) return;
                Toast.makeText(getContext(), error.getMessage()+"خطای شماره 20", Toast.LENGTH_LONG).show();
            }
        })
        ;
        postrequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postrequest);

    }
    /**
     * Same request shape as BuyChargeTopUp, but it carries the bill's billId and paymentId in
     * place of type and amount. On "Success" it calls Buy with Product 2 for the bill receipt
     * layout.
     */
    private void BuyBillData(final String billId, final String paymentId,
                                         final String cellphone, final String issuer){
        String url = "https://chr724.ir/services/v3/EasyCharge/bill";
        Map<String, String> params = new HashMap<String, String>();
        params.put("billId", billId);
        params.put("paymentId", paymentId);
        params.put("cellphone", cellphone);
        params.put("email", "");
        params.put("webserviceId", "YOUR_WEBSERVICE_ID");
        params.put("redirectUrl", "");
        params.put("issuer", issuer);
        params.put("redirectToPage", "false");

        params.put("scriptVersion", "Android");
        params.put("firstOutputType", "json");
        params.put("secondOutputType", "json");

        JSONObject jsonRequest = new JSONObject(params);

        JsonObjectRequest postrequest = new JsonObjectRequest(
                Request.Method.POST,     //integer method
                url,                            //string url
                jsonRequest,                          //jsonObject jsonrequest
                new Response.Listener<JSONObject>() {  //listener onResponse
                    @Override
                    public void onResponse(JSONObject response) {
                        if (getView() == null) return;
                        try {
                            TextView txtres =getView().findViewById(R.id.txt_resultpay);

                            String res = response.getString("status");
                            if(res.equals("Success"))
                            {
                                // As in BuyChargeTopUp, a missing paymentInfo object throws and
                                // skips Buy.
                                response.getJSONObject("paymentInfo");
                                Buy(response.getString("orderHash"),2);
                            }
                            else if(res.equals("Error"))
                            {
                                txtres.setText(response.getString("errorMessage"));
                            }

                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {  //listener onError
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getContext() == null) return;
                Toast.makeText(getContext(), error.getMessage()+"خطای شماره 20", Toast.LENGTH_LONG).show();
            }
        })
        ;
        postrequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postrequest);

    }
    /**
     * Posts ten string fields under capitalized keys to URI_SHOW_PAYMENT. The reply's "Successful"
     * boolean selects a success or failure toast. Callers pass CatBuy "1" with the gateway
     * reference id, or "2" with "9999", and Status "1".
     */
    private void SendDataPayment(final String cat,final String catBuy,final String product,final String mobile,
                                 final String mobileCharge,final String description,final String price,
                                 final String refId,final String off,final String status){

        Map<String, String> params = new HashMap<String, String>();
        params.put("Cat", cat);
        params.put("CatBuy", catBuy);
        params.put("Product", product);
        params.put("Mobile", mobile);
        params.put("MobileCharge", mobileCharge);
        params.put("Description", description);
        params.put("Price", price);
        params.put("RefID", refId);
        params.put("Off", off);
        params.put("Status", status);

        JSONObject jsonRequest = new JSONObject(params);
        JsonObjectRequest postrequest = new JsonObjectRequest(
                Request.Method.POST,     //integer method
                URI_SHOW_PAYMENT,                            //string url
                jsonRequest,                          //jsonObject jsonrequest
                new Response.Listener<JSONObject>() {  //listener onResponse
                    @Override
                    public void onResponse(JSONObject response) {
                        // Only a toast is shown, so a context is enough here, and this callback
                        // runs even if the view is gone.
                        if (getContext() == null) return;
                        try {
                            // getBoolean throws JSONException when "Successful" is missing, so no
                            // toast appears in that case.
                            Boolean val =response.getBoolean("Successful");
                            if(val) {
                                Toast.makeText(getContext(), "اطلاعات با موفقیت ثبت شد", Toast.LENGTH_LONG).show();
                            }
                            else {
                                Toast.makeText(getContext(), "ثبت اطلاعات با مشکل روبرو شده است", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {  //listener onError
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getContext() == null) return;
                Toast.makeText(getContext(), error.getMessage()+"خطای شماره یک", Toast.LENGTH_LONG).show();
            }
        })
        ;
        // Initial timeout 0 milliseconds, with Volley's default retry count and backoff
        // multiplier.
        postrequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postrequest);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the shared queue so that no further queued requests of this fragment are
        // dispatched after the view is destroyed.
        requestQueue.stop();
    }
}
