/*
 * Loads and shows the reference list for the signed-in mobile number. When the view is created
 * while attached to an activity, it styles the search button, builds a Volley queue on an
 * HurlStack made with SSLSocketFactory.createSslSocketFactory, and reads the number from the
 * activity's txtusermobile view. It then sends one GET request with that number as the last path
 * segment. The reply's "Text" field goes into txtreferene, and a network failure shows its message
 * in a long toast. onCreateView creates the queue and onDestroyView stops it, so the two must stay
 * paired.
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

import org.json.JSONException;
import org.json.JSONObject;

public class ReferencelistsFragment extends Fragment {
    RequestQueue requestQueue;
    /**
     * Base address only; Referencelist appends "/" and the number, so an input of 12345 requests
     * base + "/12345".
     */
    String URI_SHOW_REFERENCELIST = "https://app.example/api/referencelist";
    public ReferencelistsFragment() { }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_referencelists, container, false);

        // Both the activity's txtusermobile view and a context are needed; when detached, no
        // request is made and the bare inflated view is returned.
        if(getActivity()!=null)
        {
            // Loads the FontAwesome font from the app assets for the search button's text.
            Typeface fa = Typeface.createFromAsset(getContext().getAssets(), "fonts/FontAwesome.ttf");
            final TextView btn_referencelist = view.findViewById(R.id.btn_sarchreference);
            btn_referencelist.setTypeface(fa);

            requestQueue = Volley.newRequestQueue(
                    getContext(),                                       //Context
                    new HurlStack(null,
                            SSLSocketFactory.createSslSocketFactory())); //HttpStack


            // txtusermobile belongs to the activity layout, not this fragment's, so it is found
            // through getActivity().
            final TextView txt_mobile =getActivity().findViewById(R.id.txtusermobile);
            Referencelist(MyNumber.convertFAtoEN(txt_mobile.getText().toString()));
        }
        return view;
    }


    private void Referencelist(String mobile){
        String url = URI_SHOW_REFERENCELIST +"/"+ mobile;
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,     //integer method
                url,                            //string url
                null,                          //jsonObject jsonrequest
                new Response.Listener<JSONObject>() {  //listener onResponse
                    @Override
                    public void onResponse(JSONObject response) {
                        // The reply can arrive after the view is destroyed; without this check
                        // getView() is null and findViewById would throw.
                        if (getView() == null) return;
                        try {
                            TextView res_txt = getView().findViewById(R.id.txtreferene);

                            // getString throws JSONException when "Text" is missing, and the catch
                            // only logs it, so the text view keeps its old content.
                            String res=response.getString("Text");
                            res_txt.setText(MyNumber.convertENtoFA(res));

                            response.getBoolean("Successful");

                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {  //listener onError
            @Override
            public void onErrorResponse(VolleyError error) {
                // The toast needs a context, which is null once the fragment is detached.
                if (getContext() == null) return;
                Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        // The first argument is the initial timeout in milliseconds, given as 0; retries and
        // backoff keep Volley's defaults.
        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the queue made in onCreateView so that no further queued requests are dispatched
        // once the view is gone.
        requestQueue.stop();
    }
}
