/*
 * Builds the main dashboard. After setting the icon font, it reads the user's mobile number from a
 * TextView in the hosting activity and requests that user's dashboard JSON. The response fills the
 * summary fields, a motivation quote, a notice card and a list of cartable items. Two tap targets
 * navigate within the activity's fragment container: the follower count opens a referral list, and
 * the SMS card reuses an existing back-stack entry when there is one. The request queue is created
 * in onCreateView and stopped in onDestroyView. The response handler writes to this view, to the
 * activity's credit TextView and to the adapter fields, and may then switch to a payment-result
 * screen when the activity was opened with a data URI.
 */
package com.evnozo.bimro;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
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
import com.evnozo.bimro.Adapter.AdapterCartableList;
import com.evnozo.bimro.Data.MyNumber;
import com.evnozo.bimro.Data.SSLSocketFactory;
import com.evnozo.bimro.Model.ItemCartableList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DashboardFragment extends Fragment {

    private AdapterCartableList adaptercartable;
    /**
     * Found in onCreateView and reused later by the response handler to attach the adapter.
     */
    private RecyclerView myRecyclercartable;
    /**
     * Replaced by a fresh list on every dashboard response, so items from an earlier load are
     * never kept.
     */
    private ArrayList<ItemCartableList> itemcartables = new ArrayList<>();
    RequestQueue requestQueue;
    String URI_SHOW_DASHBOARD = "https://app-host.example/api/dashboard";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);

        // The queue, the request and both click listeners are set up only when an activity is
        // attached.
        if (getActivity() != null) {
            Typeface iconFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/FontAwesome.ttf");

            TextView icon_credit = view.findViewById(R.id.icon_credit);
            final TextView icon_points = view.findViewById(R.id.icon_points);
            TextView icon_DateTimeout = view.findViewById(R.id.icon_DateTimeout);
            TextView icon_DayTimeout = view.findViewById(R.id.icon_DayTimeout);
            TextView icon_userfalower = view.findViewById(R.id.icon_userfalower);
            TextView icon_cashmony = view.findViewById(R.id.icon_cashmony);
            TextView icon_date = view.findViewById(R.id.icon_date);

            icon_credit.setTypeface(iconFont);
            icon_points.setTypeface(iconFont);
            icon_DateTimeout.setTypeface(iconFont);
            icon_DayTimeout.setTypeface(iconFont);
            icon_userfalower.setTypeface(iconFont);
            icon_cashmony.setTypeface(iconFont);
            icon_date.setTypeface(iconFont);

            // Must be created before GetDashBoard, which adds its request to this queue.
            requestQueue = Volley.newRequestQueue(getContext(), new HurlStack(null, SSLSocketFactory.createSslSocketFactory()));

            myRecyclercartable = view.findViewById(R.id.cartable_view);

            // Read from the activity's layout, not this fragment's, so the activity must have
            // filled it before this view is created. Its text becomes the last path segment of the
            // request.
            final TextView txtusermobile = getActivity().findViewById(R.id.txtusermobile);
            String UserMobile = txtusermobile.getText().toString();

            // The number passes through MyNumber.convertFAtoEN before it goes into the URL.
            UserMobile = MyNumber.convertFAtoEN(UserMobile);

            GetDashBoard(UserMobile);

            TextView txtdashboarduserflower = view.findViewById(R.id.txtdashboarduserflower);
            // Each tap adds a new unnamed back-stack entry, so repeated taps stack copies of the
            // referral list.
            txtdashboarduserflower.setOnClickListener(v -> getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new ReferencelistsFragment()).addToBackStack(null).commit());

            CardView card_viewsms = view.findViewById(R.id.card_viewSms);
            card_viewsms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String tag = smsFragment.class.getName();
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    // With flag 0, this pops the entries above the one named tag and keeps that
                    // entry on top; it returns false when no entry has that name.
                    boolean fragmentPopped = fragmentManager.popBackStackImmediate(tag, 0);

                    if (!fragmentPopped) { //fragment not in back stack, create it.
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.fragment_container, new smsFragment());
                        // The entry is named with the class name, so a later tap finds and reuses
                        // it instead of stacking a second copy.
                        fragmentTransaction.addToBackStack(tag);
                        fragmentTransaction.commit();
                    }

                }
            });

        }

        return view;
    }

    private void GetDashBoard(String UserMobile) {

        // The request path is the base URL followed by a slash and the converted mobile number.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URI_SHOW_DASHBOARD + "/" + UserMobile, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // All view updates are skipped if the view was destroyed before the response
                    // arrived.
                    if (getView() != null) {
                        // Read first, so if Motivation is missing, JSONException stops the handler
                        // before any field is written. A missing key later on leaves every field
                        // after it with its layout value.
                        JSONObject motivation = response.getJSONObject("Motivation");
                        TextView text_description = getView().findViewById(R.id.txt_motivation);
                        TextView txt_source = getView().findViewById(R.id.txt_source);
                        TextView txtcredit = getView().findViewById(R.id.txtdashboardcredit);
                        TextView txtsms = getView().findViewById(R.id.txtdashboardsms);
                        TextView txtDateTimeout = getView().findViewById(R.id.txtdashboardDateTimeout);
                        TextView txtDayTimeout = getView().findViewById(R.id.txtdashboardDayTimeout);
                        TextView txtdate = getView().findViewById(R.id.txtdashboarddate);
                        // This one is looked up in the activity, not in the fragment's view.
                        TextView txtmoney = getActivity().findViewById(R.id.txtusermoney);
                        TextView txtdashboarduserflower = getView().findViewById(R.id.txtdashboarduserflower);
                        TextView txtdashboardcashmony = getView().findViewById(R.id.txtdashboardcashmony);

                        String UserCount = response.getString("UserCount");
                        UserCount = MyNumber.convertENtoFA(UserCount);
                        txtdashboarduserflower.setText(UserCount);

                        String CashMony = response.getString("CashMony");
                        // Removes every ".0" in the text, turning a value such as 15000.0 into
                        // 15000 before the currency suffix is added.
                        CashMony = CashMony.replace(".0", "");
                        CashMony = MyNumber.convertENtoFA(CashMony);
                        txtdashboardcashmony.setText(CashMony + " تومان ");

                        String Source = motivation.getString("Source");
                        txt_source.setText(Source);

                        String Text = motivation.getString("Text");
                        Text = MyNumber.convertENtoFA(Text);
                        text_description.setText(Text);

                        String Credit = response.getString("Credit");
                        Credit = Credit.replace(".0", "");
                        Credit = MyNumber.convertENtoFA(Credit);
                        txtcredit.setText(Credit + " تومان ");

                        String SMS = response.getString("SMS");
                        SMS = MyNumber.convertENtoFA(SMS);
                        txtsms.setText(SMS);

                        String DateTimeout = response.getString("DateTimeout");
                        // A value of 0 is replaced by a fixed message instead of being shown as a
                        // date.
                        if (DateTimeout.equals("0")) {
                            txtDateTimeout.setText("شما پکیج فعالی ندارید");
                        } else {
                            DateTimeout = MyNumber.convertENtoFA(DateTimeout);
                            txtDateTimeout.setText(DateTimeout);
                        }

                        String DayTimeout = response.getString("DayTimeout");
                        // Same rule as DateTimeout; any other value gets a day suffix.
                        if (DayTimeout.equals("0")) {
                            txtDayTimeout.setText("شما پکیج فعالی ندارید");
                        } else {
                            DayTimeout = MyNumber.convertENtoFA(DayTimeout);
                            txtDayTimeout.setText(DayTimeout + " روز ");
                        }

                        String Date = response.getString("Date");
                        Date = MyNumber.convertENtoFA(Date);
                        txtdate.setText(Date);

                        // The activity's credit field gets the raw Credit string, without the ".0"
                        // stripping or the MyNumber conversion used on the dashboard card.
                        txtmoney.setText(response.getString("Credit"));

                        final TextView txt_notice = getView().findViewById(R.id.txt_notice);
                        String Notice = response.getString("Notice");
                        txt_notice.setText(Notice);
                        // Hides the notice card when the server sends an empty Notice.
                        if (txt_notice.getText().equals("")) {
                            CardView card_view_notice = getView().findViewById(R.id.card_view_notice);
                            card_view_notice.setVisibility(View.GONE);
                        }

                        // A new list and a new adapter are made for each response. The adapter
                        // holds this list, so the items added below appear once it is attached.
                        itemcartables = new ArrayList<>();
                        //Adapter
                        adaptercartable = new AdapterCartableList(itemcartables, getContext());

                        JSONArray cartables = response.getJSONArray("Cartables");
                        for (int i = 0; i < cartables.length(); i++) {
                            JSONObject tmpArray = cartables.getJSONObject(i);
                            // Each item's ID arrives as a string and is parsed to an int; the
                            // other fields are passed as strings in the order Title, Date,
                            // Subject, Text, Color.
                            itemcartables.add(new ItemCartableList(Integer.valueOf(tmpArray.getString("ID")), tmpArray.getString("Title"), tmpArray.getString("Date"), tmpArray.getString("Subject"), tmpArray.getString("Text"), tmpArray.getString("Color")));
                        }
                        // The layout manager and adapter are attached after the loop, so the list
                        // is complete when it is first drawn.
                        myRecyclercartable.setLayoutManager(new LinearLayoutManager(getContext()));
                        myRecyclercartable.setAdapter(adaptercartable);

                        // An empty Cartables array hides the whole card rather than showing an
                        // empty list.
                        if (cartables.length() == 0) {
                            CardView CardViewCartable = getView().findViewById(R.id.card_view_cartable);
                            CardViewCartable.setVisibility(View.GONE);
                        }

                        //بدست اوردن مسیر لینک
                        final Intent intent = getActivity().getIntent();
                        // Runs only after the dashboard is filled. The payment-result screen
                        // replaces this fragment without a back-stack entry, so Back does not undo
                        // this transaction.
                        if (intent.getData() != null) {
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new ResultpaymentFragment()).commit();
                        }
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

        // Zero initial timeout with Volley's default retry count and backoff, as in the other
        // fragments.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the queue's dispatchers when the view goes away; the next onCreateView creates a
        // new queue.
        requestQueue.stop();
    }
}
