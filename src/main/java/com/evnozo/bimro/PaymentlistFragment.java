/*
 * Lists the user's account transactions page by page, with the current balance shown above the
 * list. onCreateView asks for page 1 using the mobile shown in the host activity. A scroll
 * listener asks for the next page once the last row is fully visible. GetPayment builds the list
 * and adapter on page 1 and appends on later pages. canLoadMore gates the listener, so only one
 * page is in flight and loading stops after an empty page. On error the page number is stepped
 * back, so the same page is asked for again.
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
import com.android.volley.toolbox.Volley;
import com.evnozo.bimro.Adapter.AdapterPaymentList;
import com.evnozo.bimro.Data.MyNumber;
import com.evnozo.bimro.Data.SSLSocketFactory;
import com.evnozo.bimro.Model.ItemPaymentList;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentlistFragment extends Fragment {

    RequestQueue requestQueue;
    /**
     * GetPayment appends "/", the mobile and "?page=" with the page number.
     */
    String URI_SHOW_PAYMENT = "https://app.example/api/payment";

    /**
     * Replaced, together with a new adapter over it, on each page-1 response. Later pages add to
     * this same list so that notifyDataSetChanged shows them.
     */
    private ArrayList<ItemPaymentList> items = new ArrayList<>();
    private AdapterPaymentList adapter;
    private RecyclerView myRecycler;
    /**
     * The last page number asked for. The scroll listener increments it, and onErrorResponse steps
     * it back.
     */
    int page =1;
    /** True once a page has come with payments, until the next page is asked for. */
    boolean canLoadMore = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_paymentlist, container, false);
        if(getActivity()!=null)
        {
            final TextView txt_mobile=getActivity().findViewById(R.id.txtusermobile);
            myRecycler = view.findViewById(R.id.payment_recyclerview);
            requestQueue = Volley.newRequestQueue(getContext(),new HurlStack(null, SSLSocketFactory.createSslSocketFactory()));
            // Reset because the field outlives a destroyed view while the fragment instance is
            // kept.
            page = 1;
            // canLoadMore stays false until this page arrives, so scrolling cannot ask for page 2
            // first.
            GetPayment(MyNumber.convertFAtoEN(txt_mobile.getText().toString()),1);

            // Load the next page when scrolling down reaches the last item
            myRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Only downward scrolls can trigger loading.
                    if (dy > 0) {
                        // not while a page is on its way, nor after an empty page
                        if (canLoadMore && isLastItemDisplaying(recyclerView)) {
                            // Cleared before the request goes out, so further scroll events do not
                            // send duplicate requests for the same page.
                            canLoadMore = false;
                            page++;
                            GetPayment(MyNumber.convertFAtoEN(txt_mobile.getText().toString()),page);
                        }
                    }
                }
            });

        }
        return view;
    }

    /**
     * The parameter page shadows the field, so inside the callbacks page is the number of this
     * request, not the current field value.
     */
    private void GetPayment(String mobile , int page) {
        String url = URI_SHOW_PAYMENT + "/"+mobile + "?page="+page;
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (getView() == null) return;
                        try {
                            // The first page builds a new list and adapter and shows the balance,
                            // its first row's. Each next page is added to the list, which keeps its place.
                            if (page == 1) {
                                items=new ArrayList<>();
                                adapter = new AdapterPaymentList(items, getContext());
                                TextView textDescription=getView().findViewById(R.id.textDescriptionPaymentAll);
                                String description="موجودی حساب شما تا این لحظه ";
                                // The balance comes from the first row's Remaining, e.g.
                                // "250000.0" becomes "250000". An empty first page makes
                                // getJSONObject(0) throw JSONException, which is caught below, so
                                // no adapter is attached.
                                JSONObject json =response.getJSONObject(0);
                                String remain=json.getString("Remaining").replace(".0","")+" تومان می باشد ";
                                textDescription.setText(description+MyNumber.convertENtoFA(remain));
                            }

                            for (int i=0;i<response.length();i++) {

                                JSONObject object = response.getJSONObject(i);
                                // ID must parse as an integer. Only Description gets Persian
                                // digits; the other values are kept as the server's strings.
                                items.add(new ItemPaymentList(Integer.valueOf(object.getString("ID")), MyNumber.convertENtoFA(object.getString("Description")), object.getString("Date"), object.getString("Remaining"), object.getString("Debtor"), object.getString("Creditor")));
                            }
                            // After an empty page nothing sets this back to true except an error
                            // callback, so paging stops there.
                            canLoadMore = response.length() > 0;
                            if (page == 1) {
                                // isLastItemDisplaying casts the layout manager to
                                // LinearLayoutManager, so it must stay one.
                                myRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
                                myRecycler.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The page can be asked for again
                PaymentlistFragment.this.page = page - 1;
                canLoadMore = true;
                if (getContext() == null) return;
                Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });

        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonArrayRequest);
    }

    private boolean isLastItemDisplaying(RecyclerView recyclerView) {
        // An empty list never counts as scrolled to the end.
        if (recyclerView.getAdapter().getItemCount() != 0) {
            // Only a completely visible last row counts, so a partly shown final row does not
            // trigger loading.
            int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
            if (lastVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition == recyclerView.getAdapter().getItemCount() - 1) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        requestQueue.stop();
    }
}
