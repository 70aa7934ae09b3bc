/*
 * Shows contact details fetched from the server and lets the user send a message back to the same
 * endpoint. onCreateView sets the icon font and builds one Volley request queue over a custom
 * HTTPS stack. It then starts the GET in GetContact and wires the send button to SendContact,
 * which POSTs the name, email and text as a JSON object. Both requests share the queue field,
 * which must exist before either runs; onDestroyView stops it. The send button is disabled while a
 * POST is pending, and ResetSendButton restores it on success or error, but only while the
 * fragment still has a view.
 */
package com.evnozo.bimro;

import android.graphics.Color;
import android.graphics.Typeface;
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
import com.evnozo.bimro.Data.SSLSocketFactory;
import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactFragment extends Fragment {

    /**
     * Created in onCreateView only when an activity is attached; the GET and the POST both add to
     * it.
     */
    RequestQueue requestQueue;
    /**
     * Serves both the GET that loads the contact details and the POST that sends a message; only
     * the HTTP method differs.
     */
    String URI_SHOW_CONTACT = "https://app-host.example/api/contact";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        // The icon font, the queue, both requests and the button listener are set up only when the
        // fragment is attached to an activity.
        if (getActivity() != null) {
            Typeface iconFont = Typeface.createFromAsset(getContext().getAssets(), "fonts/FontAwesome.ttf");

            TextView icon_email = view.findViewById(R.id.icon_email);
            final TextView icon_tel = view.findViewById(R.id.icon_tel);
            TextView icon_address = view.findViewById(R.id.icon_address);

            icon_email.setTypeface(iconFont);
            icon_tel.setTypeface(iconFont);
            icon_address.setTypeface(iconFont);

            // The HurlStack gets its socket factory from SSLSocketFactory; this must run before
            // GetContact, which adds its request to this queue.
            requestQueue = Volley.newRequestQueue(getContext(), new HurlStack(null, SSLSocketFactory.createSslSocketFactory()));

            GetContact();

            final TextInputEditText txt_namecontct = view.findViewById(R.id.txt_namecontct);
            final TextInputEditText txt_emailcontact = view.findViewById(R.id.txt_emailcontact);
            final TextInputEditText txt_textcontact = view.findViewById(R.id.txt_textcontact);
            final TextView Btn_sendcontact = view.findViewById(R.id.btn_sendcontact);
            Btn_sendcontact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabling the button first stops repeated taps from sending the same message
                    // twice. It stays grey with a status text until a response or an error resets
                    // it.
                    Btn_sendcontact.setEnabled(false);
                    Btn_sendcontact.setBackgroundColor(Color.parseColor("#A6A4A4"));
                    Btn_sendcontact.setText("در حال ذخیره سازی اطلاعات");

                    // The field values are read at tap time, so any empty field is sent as an
                    // empty string.
                    SendContact(txt_namecontct.getText().toString(), txt_emailcontact.getText().toString(), txt_textcontact.getText().toString());
                }
            });

        }

        return view;
    }

    private void SendContact(String Name, String Email, String Text) {
        Map<String, String> map = new HashMap<>();
        map.put("Name", Name);
        map.put("Email", Email);
        map.put("Text", Text);

        // The map becomes a JSON body with the keys Name, Email and Text. The reply must itself
        // parse as a JSON object, or the error listener runs instead.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URI_SHOW_CONTACT, new JSONObject(map), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A response can arrive after the fragment is detached; with no context a Toast
                // cannot be built, so the handler returns early.
                if (getContext() == null) return;
                // The button is reset before parsing, so it is usable again even when the body
                // lacks Successful.
                if (getView() != null) ResetSendButton();
                try {
                    // A missing or non-boolean Successful throws JSONException, which is only
                    // printed; a false value also shows no Toast.
                    Boolean Successful = response.getBoolean("Successful");
                    if (Successful == true) {
                        Toast.makeText(getContext(), "پیام شما با موفقیت ارسال شد", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (getContext() == null) return;
                // A fixed suffix is appended to the error message; if getMessage returns null,
                // string concatenation prints the word null.
                Toast.makeText(getContext(), error.getMessage() + "خطای شماره یک", Toast.LENGTH_LONG).show();
                if (getView() != null) ResetSendButton();
            }
        });

        // Sets a zero initial timeout, which HurlStack passes to HttpURLConnection, where zero
        // means no connect or read limit. The retry count and backoff multiplier keep Volley's
        // defaults.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    /** The send button as it was before sending, for another message. */
    private void ResetSendButton() {
        // Looks the button up again in the current view; callers check getView first, because it
        // is null once the view is destroyed.
        TextView Btn_sendcontact = getView().findViewById(R.id.btn_sendcontact);
        Btn_sendcontact.setEnabled(true);
        // Puts back the drawable background that the flat grey colour replaced on tap.
        Btn_sendcontact.setBackgroundResource(R.drawable.bg_button);
        Btn_sendcontact.setText("ارسال پیام");
    }

    private void GetContact() {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URI_SHOW_CONTACT, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Ignores responses that arrive after the view is gone, since all three targets
                // live in it.
                if (getView() == null) return;
                try {
                    TextView txt_emailbimro = getView().findViewById(R.id.txt_emailbimro);
                    TextView txt_telbimro = getView().findViewById(R.id.txt_telbimro);
                    TextView txt_Addressbimro = getView().findViewById(R.id.txt_Addressbimro);

                    // Values are parsed as HTML, so markup from the server is rendered, not shown
                    // literally. The fields are set in order, so a missing key throws and leaves
                    // the later fields unset.
                    txt_emailbimro.setText(Html.fromHtml(response.getString("Email")));
                    txt_telbimro.setText(Html.fromHtml(response.getString("Tel")));
                    txt_Addressbimro.setText(Html.fromHtml(response.getString("Address")));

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

        // Uses the same zero-timeout policy as the POST.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the queue's dispatchers when the view goes away; the next onCreateView makes a new
        // queue.
        requestQueue.stop();
    }
}
