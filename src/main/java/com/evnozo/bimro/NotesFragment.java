/*
 * Lists the user's reminders. onCreateView makes a request queue, reads the mobile from the host
 * activity's layout and calls GetAlerts. GetAlerts does a GET on the alert URI plus that mobile,
 * and the answer object carries the rows under "List". Each answer rebuilds items and the adapter,
 * which is handed the fragment manager. onDestroyView stops the queue.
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
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.evnozo.bimro.Adapter.AdapterAlertList;
import com.evnozo.bimro.Data.MyNumber;
import com.evnozo.bimro.Data.SSLSocketFactory;
import com.evnozo.bimro.Model.ItemAlertList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's reminders; a row opens NoteFragment, and its delete button comes back here.
 */
public class NotesFragment extends Fragment {

    private RecyclerView myRecycler;
    private AdapterAlertList adapter;
    private ArrayList<ItemAlertList> items = new ArrayList<>();
    RequestQueue requestQueue;
    String URI_SHOW_ALERT = "https://insurance-app.example/api/alert";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notes, container, false);
        // The mobile comes from R.id.txtusermobile in the host activity's layout, so without an
        // activity no request is made.
        if (getActivity() != null) {
            myRecycler = view.findViewById(R.id.notes_recyclerview);
            requestQueue = Volley.newRequestQueue(getContext(), new HurlStack(null, SSLSocketFactory.createSslSocketFactory()));
            TextView txt_mobile = getActivity().findViewById(R.id.txtusermobile);
            GetAlerts(MyNumber.convertFAtoEN(txt_mobile.getText().toString()));
        }
        return view;
    }

    private void GetAlerts(String Mobile) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URI_SHOW_ALERT + "/" + Mobile, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Answers that arrive after the view is gone are dropped, since myRecycler belongs
                // to that view.
                if (getView() == null) return;
                try {
                    // The rows sit inside an object under "List"; a bare array or a missing key
                    // throws JSONException, which is only printed, and the old list stays.
                    JSONArray array = response.getJSONArray("List");
                    // Each answer gets a new list and adapter, so an empty List array leaves the
                    // screen with no rows instead of the previous ones.
                    items = new ArrayList<>();
                    adapter = new AdapterAlertList(items, getContext(), getFragmentManager());
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        // ID is read as text and parsed with Integer.valueOf, so "12" and 12 in
                        // the JSON both give 12.
                        items.add(new ItemAlertList(Integer.valueOf(object.getString("ID")), object.getString("Title"), object.getString("Date")));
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
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each onCreateView makes a fresh queue, so the stopped one is never reused.
        requestQueue.stop();
    }
}
