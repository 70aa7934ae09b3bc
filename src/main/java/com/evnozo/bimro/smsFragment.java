/*
 * Shows how many SMS the user has left and lists their messages, both fetched from the server, and
 * opens the SMS charge screen. onCreateView reads the user's mobile number from a view in the host
 * activity, passes it through MyNumber.convertFAtoEN and calls GetSMS. The response sets the count
 * text and builds a fresh list and adapter for the RecyclerView. The Volley queue is created with
 * the view and stopped in onDestroyView.
 */
package com.evnozo.bimro;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.evnozo.bimro.Adapter.AdapterSMSList;
import com.evnozo.bimro.Data.MyNumber;
import com.evnozo.bimro.Data.SSLSocketFactory;
import com.evnozo.bimro.Model.ItemSMSList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class smsFragment extends Fragment {
    private RecyclerView myRecyclerSMS;
    private AdapterSMSList adapterSMS;
    private ArrayList<ItemSMSList> itemSMS = new ArrayList<>();
    RequestQueue requestQueue;
    String URI_SHOW_SMS = "https://app.example/api/sms";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sms, container, false);
        // Views, queue and request are set up only while attached to an activity; otherwise the
        // bare layout is returned.
        if (getActivity() != null) {
            // The FontAwesome typeface is applied so the text in these two views draws as icon
            // glyphs.
            Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/FontAwesome.ttf");
            TextView TxtIconsms = v.findViewById(R.id.icon_sms);
            TextView TxtIconsmscharge = v.findViewById(R.id.icon_smscharge);
            TxtIconsms.setTypeface(font);
            TxtIconsmscharge.setTypeface(font);
            // This view belongs to the host activity's layout, not this fragment's, so the host
            // must contain txtusermobile and have filled it before this runs.
            TextView txtmobile = getActivity().findViewById(R.id.txtusermobile);
            myRecyclerSMS = v.findViewById(R.id.smslist_recyclerview);
            requestQueue = Volley.newRequestQueue(getContext().getApplicationContext(), new HurlStack(null, SSLSocketFactory.createSslSocketFactory()));
            GetSMS(MyNumber.convertFAtoEN(txtmobile.getText().toString()));
            CardView smscharge = v.findViewById(R.id.card_ChargeSms);
            smscharge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The replace is not added to the back stack, so back does not return to this
                    // list.
                    getActivity().getSupportFragmentManager().beginTransaction().
                            replace(R.id.fragment_container,
                                    new smschargeFragment()).commit();
                }
            });
        }
        return v;
    }

    /**
     * Expected response shape:
     * {"User":{"SMS":...},"List":[{"ID","Message","Mobile","Date","Part"},...]}, with ID parsed
     * from a string into an Integer.
     */
    private void GetSMS(final String Mob) {
        String url = URI_SHOW_SMS + "/" + Mob;
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET,url,
                      null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                // The response can arrive after the view is destroyed, in which case it is
                // dropped.
                if (getView() == null) return;
                try {
                    JSONObject User = response.getJSONObject("User");
                    TextView txtpagesms = getView().findViewById(R.id.txtpagesms);
                    txtpagesms.setText(MyNumber.convertENtoFA(User.getString("SMS")) + " عدد ");
                    JSONArray SMSlist = response.getJSONArray("List");
                    // Each response replaces both list and adapter. The adapter is built before
                    // the loop fills the list, but it is attached only afterwards.
                    itemSMS = new ArrayList<>();
                    adapterSMS = new AdapterSMSList(itemSMS, getContext(), getFragmentManager());
                    for (int i = 0; i < SMSlist.length(); i++) {
                        JSONObject SMS = SMSlist.getJSONObject(i);
                        itemSMS.add(new ItemSMSList(
                                Integer.valueOf(SMS.getString("ID")),
                                SMS.getString("Message"),
                                SMS.getString("Mobile"),
                                SMS.getString("Date"),
                                SMS.getString("Part")
                        ));
                    }
                    myRecyclerSMS.setLayoutManager(new LinearLayoutManager(getContext()));
                    myRecyclerSMS.setAdapter(adapterSMS);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error toast is skipped once the fragment is detached.
                if (getContext() == null) return;
                Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        // Same policy as elsewhere: no timeout and at most one retry.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        requestQueue.add(objectRequest);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The queue is stopped here because onCreateView builds a new one each time the view is
        // made.
        requestQueue.stop();
    }
}
