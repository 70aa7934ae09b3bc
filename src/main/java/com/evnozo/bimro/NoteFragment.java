/*
 * Shows one reminder fetched by the ID in the fragment's arguments. onCreateView makes a request
 * queue and calls GetAlert only when arguments exist; GetAlert's answer fills the title, date and
 * text views of this fragment's layout. With no arguments no request is sent and the layout keeps
 * its own text. onDestroyView stops the queue.
 */
package com.evnozo.bimro;

import android.os.Bundle;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One reminder, its title, date and text; argument "ID".
 */
public class NoteFragment extends Fragment {

    RequestQueue requestQueue;
    String URI_SHOW_ALERT = "https://insurance-app.example/api/alert";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_note, container, false);
        if (getActivity() != null) {
            requestQueue = Volley.newRequestQueue(getContext(), new HurlStack(null, SSLSocketFactory.createSslSocketFactory()));
            Bundle bundle = getArguments();
            if (bundle != null) {
                GetAlert(bundle.getString("ID"));
            }
        }
        return view;
    }

    private void GetAlert(String ID) {
        Map<String, String> params = new HashMap<>();
        // This is a POST with New set to "1" and the reminder's ID, on the same URI that
        // NotesFragment lists with a GET plus the mobile.
        params.put("New", "1");
        params.put("ID", ID);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URI_SHOW_ALERT, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Views are looked up through getView inside the answer, so an answer that arrives
                // after the view is destroyed is dropped instead of writing to a dead layout.
                if (getView() == null) return;
                try {
                    TextView txt_notetitle = getView().findViewById(R.id.txt_notetitle);
                    TextView txt_notedate = getView().findViewById(R.id.txt_notedate);
                    TextView txt_notetext = getView().findViewById(R.id.txt_notetext);
                    // The title is shown as received; only date and text pass through
                    // MyNumber.convertENtoFA. A missing key stops at that line and leaves the
                    // later views unfilled.
                    txt_notetitle.setText(response.getString("Title"));
                    txt_notedate.setText(MyNumber.convertENtoFA(response.getString("Date")));
                    txt_notetext.setText(MyNumber.convertENtoFA(response.getString("Text")));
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
        // The timeout is 0 ms, which HttpURLConnection takes as no limit, with Volley's default
        // retry count and backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        requestQueue.stop();
    }
}
