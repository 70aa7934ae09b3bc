/*
 * Shows one work item in a bottom sheet and lets the user send a reply about it. onCreateView
 * takes the item id from the ID argument, fetches its details with a GET and fills four text
 * views. The send button posts the id, the typed reply and the mobile number shown in the host
 * activity. A successful reply replaces the activity's fragment_container with a
 * DashboardFragment. Both requests share one queue, created on the application context and stopped
 * in onDestroyView.
 */
package com.evnozo.bimro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CartableFragment extends BottomSheetDialogFragment {

    TextView CartableTitle;
    TextView CatableText;
    TextView CartableDate;
    TextView CartableSubject;
    EditText result;

    RequestQueue requestQueue;
    String URI_SHOW_CARTABLE = "https://shop.example/api/cartable";
    /**
     * Item id from the arguments; it stays empty if no arguments are given, and both the detail
     * request and the reply use it.
     */
    String ID = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_cartable, container, false);

        if (getActivity() != null) {

            Bundle mArgs = getArguments();
            if (mArgs != null) {
                ID = mArgs.getString("ID");
            }

            CartableTitle = view.findViewById(R.id.CartableTitle);
            CatableText = view.findViewById(R.id.CatableText);
            CartableDate = view.findViewById(R.id.CartableDate);
            CartableSubject = view.findViewById(R.id.CartableSubject);
            // Looked up in the activity's layout, not in this sheet's, so the host activity must
            // contain txtusermobile.
            TextView txt_mobile = getActivity().findViewById(R.id.txtusermobile);

            requestQueue = Volley.newRequestQueue(getContext().getApplicationContext(), new HurlStack(null, SSLSocketFactory.createSslSocketFactory()));

            // Step "0" goes in the path and the id in the query, e.g. ID "42" gives /0?IDWork=42
            // after the cartable URL.
            GetCartableDetails("0", ID);

            result = view.findViewById(R.id.CatableResult);
            TextView btn_sendresult = view.findViewById(R.id.btn_sendresult);
            btn_sendresult.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The reply and mobile text are read at click time, so edits made after the
                    // sheet opens are sent; the mobile text first goes through
                    // MyNumber.convertFAtoEN.
                    SendResult(ID,result.getText().toString(),MyNumber.convertFAtoEN(txt_mobile.getText().toString()));
                }
            });

        }

        return view;
    }

    /**
     * Sends the three values as a JSON object body; the response must hold a boolean Successful.
     */
    private void SendResult(String ID,String Description, String Mobile) {
        Map<String, String> params = new HashMap<>();
        params.put("ID", ID);
        params.put("Description", Description);
        params.put("Mobile", Mobile);

        JsonObjectRequest MyRequest =new JsonObjectRequest(Request.Method.POST, URI_SHOW_CARTABLE , new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Skips the reply once the view is gone, since the toasts and the fragment
                // transaction below use the fragment's context and activity.
                if (getView() == null) return;
                try {
                    // A missing "Successful" key throws JSONException. A false value is told to
                    // the user.
                    Boolean Successful = response.getBoolean("Successful");
                    if (Successful){
                        Toast.makeText(getContext(), "پیام شما با موفقیت ارسال شد", Toast.LENGTH_LONG).show();
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new DashboardFragment()).commit();

                    } else {
                        Toast.makeText(getContext(), "ثبت اطلاعات با مشکل روبرو شده است", Toast.LENGTH_LONG).show();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getContext() == null) return;
                // The server's error message is followed by a fixed suffix; string concatenation
                // turns a null message into "null".
                Toast.makeText(getContext(), error.getMessage()+"خطای شماره یک", Toast.LENGTH_LONG).show();
            }
        });

        // Same timeout and retry policy as the detail request.
        MyRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(MyRequest);
    }

    private void GetCartableDetails(String Step, String IDWork) {


        String url
                = URI_SHOW_CARTABLE + "/" + Step + "?IDWork=" + IDWork;

        JsonObjectRequest MyRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // Details sit under the Work object; a missing key throws and leaves the
                    // remaining views as they were inflated.
                    JSONObject data = response.getJSONObject("Work");

                    CartableTitle.setText(MyNumber.convertENtoFA(data.getString("Title")));
                    CatableText.setText(MyNumber.convertENtoFA(data.getString("Text")));
                    CartableDate.setText(MyNumber.convertENtoFA(data.getString("Date")));
                    String status = data.getString("Status");
                    // Status "1" and "2" pick one of two fixed labels; any other value leaves
                    // CartableSubject unchanged.
                    if("1".equals(status)){
                        CartableSubject.setText("انجام نشده");
                    }
                    if("2".equals(status)){
                        CartableSubject.setText("انجام شده");
                    }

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

        MyRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(MyRequest);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the shared queue with the view; onCreateView builds a new one if the sheet is
        // shown again.
        requestQueue.stop();
    }
}
