/*
 * Shows the shop screen: it sets an icon font on the search button, sends a GET for the user's
 * shop data, adds the returned banner to a slider and fills a RecyclerView with the returned
 * packages. The user's mobile number is read from a text view in the host activity's layout and
 * becomes the last segment of the request URL. Each view creation builds its own Volley queue,
 * which onDestroyView stops. Response and error callbacks check for a live view or context first,
 * because they can arrive after the view is gone. One of the three buttons swaps in the top-up
 * fragment and the other two only show a fixed message.
 */
package com.evnozo.bimro;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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
import com.evnozo.bimro.Adapter.AdapterPackegeList;
import com.evnozo.bimro.Data.MyNumber;
import com.evnozo.bimro.Data.PicassoTrustAll;
import com.evnozo.bimro.Data.SSLSocketFactory;
import com.evnozo.bimro.Model.ItemPackageList;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopFragment extends Fragment {
    /**
     * Base address. GetShop appends "/" and the mobile number to it.
     */
    String URI_SHOW_SHOP = "https://app.example/api/shop";
    SliderLayout sliderShow;
    private RecyclerView myRecycler;
    /**
     * This list is replaced with a fresh one on every successful response, and a new adapter is
     * built over the new list.
     */
    private ArrayList<ItemPackageList> items = new ArrayList<> ();
    private AdapterPackegeList adapter;
    /**
     * Created in onCreateView before GetShop runs, because GetShop adds its request to this queue.
     * Stopped in onDestroyView.
     */
    RequestQueue requestQueue;

    public ShopFragment ( ) {
        // Required empty public constructor
    }


    @Override
    public void onCreate ( Bundle savedInstanceState ) {
        super.onCreate (savedInstanceState);
    }

    @Override
    public  View onCreateView (@NonNull LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState ) {

        View shopview = inflater.inflate (R.layout.fragment_shop , container , false);


        // When the fragment has no activity, nothing below runs: no request is sent, and the
        // inflated layout is returned with no listeners attached.
        if (getActivity () !=null) {
            Typeface font = Typeface.createFromAsset (getContext ().getAssets () , "fonts/FontAwesome.ttf");
            TextView Icon_Search = shopview.findViewById (R.id.btn_sarchshop);
            Icon_Search.setTypeface (font);


            // This view belongs to the activity's layout, not the fragment's, so it is looked up
            // through getActivity.
            TextView txtusermobile = getActivity ().findViewById (R.id.txtusermobile);
            myRecycler = shopview.findViewById (R.id.packege_recyclerview);
            sliderShow = shopview.findViewById (R.id.slidershop);

            // The HurlStack uses the socket factory returned by
            // SSLSocketFactory.createSslSocketFactory for its connections.
            requestQueue = Volley.newRequestQueue (getContext () , new HurlStack (null , SSLSocketFactory.createSslSocketFactory ()));

           GetShop (MyNumber.convertFAtoEN (txtusermobile.getText ().toString ()));


            ImageView btn_chargetopup = shopview.findViewById (R.id.btn_chargetopup);
            btn_chargetopup.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick ( View v ) {
                    // Replaces whatever fragment_container holds. No back-stack entry is added, so
                    // Back does not return to this screen.
                    getActivity ().getSupportFragmentManager ().beginTransaction ().replace (R.id.fragment_container , new ChargetopupFragment ()).commit ();
                }
            });

            ImageView btn_chargecard = shopview.findViewById (R.id.btn_chargecard);
            btn_chargecard.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick ( View v ) {
                    Toast.makeText (getContext () , "امکان خرید کارت شارژ فعلا فراهم نیست از شارژ مستقیم استفاده کنید" , Toast.LENGTH_LONG).show ();


                }
            });


            ImageView btn_bill = shopview.findViewById (R.id.btn_bill);
            btn_bill.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick ( View v ) {
                    Toast.makeText (getContext () , "امکان پرداخت قبض فعلا فراهم نیست" , Toast.LENGTH_LONG).show ();

                }
            });
        }

        return shopview;
    }


    /**
     * Sends a GET to the shop URL for the given number. Volley delivers the response or the error
     * on the main thread, so both callbacks can touch views directly.
     */
    private void GetShop (String MobileNumber) {

        String url = URI_SHOW_SHOP + "/" + MobileNumber;

        JsonObjectRequest jobreq = new JsonObjectRequest (Request.Method.GET , url , null , new Response.Listener<JSONObject> () {
            @Override
            public void onResponse ( JSONObject response ) {
                // The view may already be destroyed when the reply arrives. Returning here keeps
                // sliderShow and myRecycler from being touched after that.
                if (getView () == null) return;

                try {

                    // Fails with JSONException when the response has no user status
                    response.getJSONArray ("UserStatus");
                    // Both arrays are read before any UI change. A reply missing either key leaves
                    // the slider and the list untouched.
                    JSONArray jArraypkg = response.getJSONArray ("Package");
                    DefaultSliderView textSliderViewSharj = new DefaultSliderView (getContext ());
                    textSliderViewSharj.setPicasso (PicassoTrustAll.getInstance (getContext ()));

                    // The BanerTop value is appended to a fixed files path. Every successful
                    // response adds one more slide rather than replacing the earlier ones.
                    textSliderViewSharj.image ("https://app.example/files/app/" + response.getString ("BanerTop"));
                    sliderShow.addSlider (textSliderViewSharj);
                    items = new ArrayList<> ();
                    adapter = new AdapterPackegeList (items , getContext () , getFragmentManager ());
                    // Each package yields one row. Title, a fixed count label and the SMS value
                    // (passed through MyNumber.convertENtoFA) are joined into a single text. Both
                    // price strings get a fixed unit word appended after a space.
                    for (int i = 0; i < jArraypkg.length (); i++) {
                        JSONObject ItemInPkg = jArraypkg.getJSONObject (i);
                        items.add (new ItemPackageList (
                                Integer.valueOf (ItemInPkg.getString ("ID")) ,
                                ItemInPkg.getString ("Name") ,
                                ItemInPkg.getString ("Title") + " + " + "تعداد " + MyNumber.convertENtoFA (ItemInPkg.getString ("SMS")) + " پیامک " ,
                                ItemInPkg.getString ("PriceOriginal") + " تومان " ,
                                ItemInPkg.getString ("Price") + " تومان " ));
                    }

                    // The adapter is attached only after the list is fully built. An empty Package
                    // array gives an empty list.
                    myRecycler.setLayoutManager (new LinearLayoutManager (getContext ()));
                    myRecycler.setAdapter (adapter);
                } catch (JSONException e) {
                    // A missing key is only logged, and the user sees no message.
                    e.printStackTrace ();
                }
            }
        } , new Response.ErrorListener () {
            @Override
            public void onErrorResponse ( VolleyError error ) {
                // The fragment may be detached by the time the error arrives.
                if (getContext () == null) return;
                Toast.makeText (getContext () , error.getMessage () , Toast.LENGTH_LONG).show ();
            }
        });

        // The timeout is 0 ms, and HurlStack passes it to HttpURLConnection, where 0 means no
        // timeout. The policy allows one retry with a backoff multiplier of 1.0.
        jobreq.setRetryPolicy (new DefaultRetryPolicy (0 , 1 , 1.0f));
        requestQueue.add (jobreq);

    }

    @Override
    public void onDestroyView () {
        super.onDestroyView ();
        // Stops this view's queue dispatchers. A later onCreateView creates a new queue instead of
        // reusing this one.
        requestQueue.stop ();
    }
}
