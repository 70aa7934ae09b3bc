/*
 * Lists the user's payout requests and sends new ones. onCreateView makes a request queue, reads
 * the mobile from the host activity's layout and calls GetMoneytobank. The send button calls
 * SendMoneytobank, and its successful answer calls GetMoneytobank again to rebuild the list. Both
 * methods share requestQueue and URI_SHOW_MONEYTOBANK: a GET on that URI plus "/" and the mobile
 * reads the list, and a POST on the URI alone makes a new request. onDestroyView stops the queue.
 */
package com.evnozo.bimro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.evnozo.bimro.Adapter.AdapterMoneytobankList;
import com.evnozo.bimro.Data.MyNumber;
import com.evnozo.bimro.Data.SSLSocketFactory;
import com.evnozo.bimro.Model.ItemMoneytobankList;
import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's requests to pay wallet money to a bank card, and a new request.
 */
public class MoneytobankFragment extends Fragment {

    private RecyclerView myRecycler;
    private AdapterMoneytobankList adapter;
    private ArrayList<ItemMoneytobankList> items = new ArrayList<>();
    RequestQueue requestQueue;
    String URI_SHOW_MONEYTOBANK = "https://app.example/api/moneytobank";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_moneytobank, container, false);
        if (getActivity() != null) {
            myRecycler = view.findViewById(R.id.moneytobank_recyclerview);
            requestQueue = Volley.newRequestQueue(getContext(), new HurlStack(null, SSLSocketFactory.createSslSocketFactory()));
            // The mobile field is in the host activity's layout, not this view, so the host must
            // have R.id.txtusermobile; the click reads it again rather than caching it.
            final TextView txt_mobile = getActivity().findViewById(R.id.txtusermobile);
            GetMoneytobank(MyNumber.convertFAtoEN(txt_mobile.getText().toString()));

            final TextInputEditText txt_price = view.findViewById(R.id.txt_pricemoneytobank);
            final TextInputEditText txt_card = view.findViewById(R.id.txt_cardmoneytobank);
            TextView btn_send = view.findViewById(R.id.btn_sendmoneytobank);
            btn_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only empty or whitespace-only fields are refused; any other price or card
                    // text is sent as typed after MyNumber.convertFAtoEN.
                    if (txt_price.getText().toString().trim().isEmpty() || txt_card.getText().toString().trim().isEmpty()) {
                        Toast.makeText(getContext(), "فرم را بصورت کامل پر کنید", Toast.LENGTH_SHORT).show();
                    } else {
                        SendMoneytobank(MyNumber.convertFAtoEN(txt_mobile.getText().toString()),
                                MyNumber.convertFAtoEN(txt_price.getText().toString()),
                                MyNumber.convertFAtoEN(txt_card.getText().toString()));
                    }
                }
            });
        }
        return view;
    }

    private void SendMoneytobank(final String Mobile, String Price, String Card) {
        Map<String, String> params = new HashMap<>();
        params.put("Mobile", Mobile);
        params.put("Price", Price);
        params.put("Card", Card);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URI_SHOW_MONEYTOBANK, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (getView() == null) return;
                try {
                    // Text is shown before Successful is read, so the message appears on failure
                    // too; a missing key throws JSONException, which is only printed.
                    Toast.makeText(getContext(), response.getString("Text"), Toast.LENGTH_LONG).show();
                    if (response.getBoolean("Successful")) {
                        // The list is fetched again only on success, for the mobile this request
                        // carried.
                        GetMoneytobank(Mobile);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getContext() == null) return;
                // A fixed suffix tells this error toast apart from the list's.
                Toast.makeText(getContext(), error.getMessage() + "خطای شماره یک", Toast.LENGTH_LONG).show();
            }
        });
        // The timeout is 0 ms, which HttpURLConnection under HurlStack takes as no limit; one
        // retry is allowed, and multiplier 1 keeps the next timeout at 0 + 0 × 1 = 0.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
        requestQueue.add(jsonObjectRequest);
    }

    private void GetMoneytobank(String Mobile) {
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, URI_SHOW_MONEYTOBANK + "/" + Mobile, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // An answer that lands after the view is destroyed is ignored, because myRecycler
                // belongs to that old view.
                if (getView() == null) return;
                try {
                    // Each answer gets a fresh list and adapter, so an empty array clears the old
                    // rows.
                    items = new ArrayList<>();
                    adapter = new AdapterMoneytobankList(items, getContext());
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject object = response.getJSONObject(i);
                        // getString gives ID as text whether it is sent as a number or a string,
                        // then Integer.valueOf parses it; a Price of "50000" is shown as "50000"
                        // with the unit word after it.
                        items.add(new ItemMoneytobankList(Integer.valueOf(object.getString("ID")), object.getString("Description"),
                                object.getString("Date"), object.getString("Price") + " تومان ", object.getString("Status")));
                    }
                    myRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
                    myRecycler.setAdapter(adapter);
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
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonArrayRequest);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping ends the dispatch threads, but an answer already posted to the main thread can
        // still arrive, hence the getView and getContext checks.
        requestQueue.stop();
    }
}
