/*
 * Shows the signed-in user's insurance list and gates the button that opens the add screen. When
 * the view is built, it reads the mobile number from a TextView in the hosting activity and
 * converts its digits. It then sends a GET whose URL ends in that number. The JSON reply sets a
 * message TextView and the CanAddInsurance flag, and builds a new RecyclerView adapter from the
 * "List" array. The request queue is created with each view and stopped when that view is
 * destroyed.
 */
package com.evnozo.bimro;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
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
import com.evnozo.bimro.Adapter.AdapterInsuranceList;
import com.evnozo.bimro.Data.MyNumber;
import com.evnozo.bimro.Data.SSLSocketFactory;
import com.evnozo.bimro.Model.ItemInsuranceList;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InsurancesFragment extends Fragment {
    private RecyclerView myRecyclerInsurance;
    private AdapterInsuranceList adapterInsurance;

    RequestQueue requestQueue;
    /**
     * Base address only: Insurances appends "/" and the mobile number as a path segment.
     */
    String URI_SHOW_INSURANCE = "https://api.example/api/insurance";
    private ArrayList<ItemInsuranceList> itemInsurance = new ArrayList<>();
    TextView txtinsuranese;
    /**
     * Set only from a reply's "Successful" value, so taps on the add button do nothing until a
     * reply sets it true.
     */
    boolean CanAddInsurance = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_insurances, container, false);

        // All setup, including the request, needs the activity, because the mobile number is read
        // from the activity's own view tree rather than from this layout.
        if (getActivity() != null){
            Typeface myfont = Typeface.createFromAsset(getContext().getAssets(), "fonts/FontAwesome.ttf");

            TextView Icon_Search = rootView.findViewById(R.id.btn_sarchinsuranese);
            Icon_Search.setTypeface(myfont);

            myRecyclerInsurance =  rootView.findViewById(R.id.insuranese_recyclerview);
            // Every request from this fragment goes through a HurlStack built on the socket
            // factory from SSLSocketFactory.createSslSocketFactory.
            requestQueue = Volley.newRequestQueue(getContext(), new HurlStack(null, SSLSocketFactory.createSslSocketFactory()));
            txtinsuranese = rootView.findViewById(R.id.txtinsuranese);

            TextView txt_mobile= getActivity().findViewById(R.id.txtusermobile);
            // The shown number goes through convertFAtoEN before it becomes part of the URL path.
            String Mobile =MyNumber.convertFAtoEN(txt_mobile.getText().toString());
            Insurances(Mobile);

            
            FloatingActionButton btn_Add= rootView.findViewById(R.id.btn_newinsuranese);
            btn_Add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CanAddInsurance==true){
                        String stackName = InsuranceAddFragment.class.getName();
                        FragmentManager manager = getActivity().getSupportFragmentManager();
                        // With flags 0, popping by name returns to an existing back-stack entry
                        // with this class name and keeps it on top, so repeated taps reuse one add
                        // screen; only when no such entry exists is a new one added under the same
                        // name.
                        boolean fragmentPopped = manager.popBackStackImmediate (stackName, 0);
                        if (!fragmentPopped){
                            FragmentTransaction ft = manager.beginTransaction();
                            ft.replace(R.id.fragment_container,new InsuranceAddFragment());
                            ft.addToBackStack(stackName);
                            ft.commit();
                        }}
               
                }
            });


        }
        return rootView;

    }

    private void Insurances(String Mobile) {
        // For example, a mobile of "12345" requests URI_SHOW_INSURANCE + "/12345".
        String URL = URI_SHOW_INSURANCE + "/" + Mobile;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET, URL, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The server's text is shown whatever "Successful" holds, with its digits
                    // passed through convertENtoFA.
                    txtinsuranese.setText(MyNumber.convertENtoFA(response.getString("Text")));
                    CanAddInsurance= response.getBoolean("Successful");
                    JSONArray array = response.getJSONArray("List");
                    // The list and adapter are rebuilt on every reply rather than appended to, so
                    // a later load replaces the earlier items.
                    itemInsurance = new ArrayList<>();
                    adapterInsurance = new AdapterInsuranceList(itemInsurance, getContext(), getFragmentManager());
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        // "ID" arrives as a string and is parsed with Integer.valueOf; the two
                        // names get fixed Persian label prefixes, and the date has its digits
                        // converted.
                        itemInsurance.add(new ItemInsuranceList(Integer.valueOf(object.getString("ID")),
                                " بیمه گذار: " + object.getString("Insure_Name1"),
                                " بیمه شونده: " + object.getString("Insure_Name2"), 
                                "تاریخ شروع :" + MyNumber.convertENtoFA(object.getString("Date")),
                                Mobile));
                    }
                    // The layout manager and adapter are attached only after every item has been
                    // added, so the list appears complete in one step.
                    myRecyclerInsurance.setLayoutManager(new LinearLayoutManager(getContext()));
                    myRecyclerInsurance.setAdapter(adapterInsurance);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The reply may arrive after the fragment has detached, when there is no context
                // for a toast.
                if (getContext() == null) return;
                Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        // Initial timeout 0 with Volley's default retry count and backoff; HurlStack hands this
        // timeout to the connection, where 0 means no timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops this queue's dispatchers; the next onCreateView creates a fresh queue.
        requestQueue.stop();
    }
}
