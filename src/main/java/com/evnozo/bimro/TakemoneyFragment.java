/*
 * Shows the server's current offer text for the user and lets the user submit a code. On view
 * creation a GET to the off URL, with the mobile number appended, sets the text. If the server
 * reports no success, the same reply disables the code field and the send button. The send button
 * POSTs the code and mobile number as query parameters and shows the server's Text as a toast. The
 * queue is created per view and stopped in onDestroyView.
 */
package com.evnozo.bimro;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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

public class TakemoneyFragment extends Fragment {

    RequestQueue requestQueue;
    /**
     * This URL is used in two forms: GetOff adds a path segment, and SendOff adds query
     * parameters.
     */
    String URI_SHOW_OFF = "https://app.example/api/off";

    public TakemoneyFragment ( ) {
        // Required empty public constructor
    }


    @Override
    public void onCreate ( Bundle savedInstanceState ) {
        super.onCreate (savedInstanceState);
    }

    @Override
    public  View onCreateView (@NonNull LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState ) {



        View takemoneyview= inflater.inflate (R.layout.fragment_takemoney , container , false);


        if (getActivity () !=null) {
            // Must exist before GetOff and SendOff, since both add their requests to it.
            requestQueue = Volley.newRequestQueue (getContext () , new HurlStack (null , SSLSocketFactory.createSslSocketFactory ()));


            TextView txtusermobile = getActivity ().findViewById (R.id.txtusermobile);


            // Volley delivers replies on the main thread, so GetOff's callback cannot run before
            // this method returns and getView becomes non-null.
            GetOff (MyNumber.convertFAtoEN (txtusermobile.getText ().toString ()));


            final EditText txt_codtakemoney = takemoneyview.findViewById(R.id.txt_codtakemoney);
            TextView btn_sendtakemoney=takemoneyview.findViewById(R.id.btn_sendtakemoney);

            btn_sendtakemoney.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick ( View v ) {
                    // Trimming is used only for the emptiness test. The untrimmed text is sent, so
                    // "  12 " passes the check and is sent with its spaces.
                    if(!txt_codtakemoney.getText ().toString ().trim ().isEmpty ()) {
                        SendOff (MyNumber.convertFAtoEN(txt_codtakemoney.getText ().toString ()) , MyNumber.convertFAtoEN(txtusermobile.getText ().toString ()));

                    }
                    else{
                        Toast.makeText (getContext () , "کد را وارد کنید" , Toast.LENGTH_LONG).show ();
                    }
                }
            });
        }

        return takemoneyview;
    }

    private void SendOff (String code , String Mobile)     {
        // The request has no body. Uri.encode escapes both values in the query string, so a code
        // "a b" is sent as "a%20b".
        JsonObjectRequest jobreq = new JsonObjectRequest (Request.Method.POST , URI_SHOW_OFF+"?code="+Uri.encode(code)+"&Mobile="+Uri.encode(Mobile) , null , new Response.Listener<JSONObject> () {
            @Override
            public void onResponse ( JSONObject response ) {
                if (getContext () == null) return;

                try {

                    // The server's Text is shown whether or not the code was accepted.
                    Toast.makeText (getContext () , response.getString ("Text") , Toast.LENGTH_LONG).show ();

                } catch (JSONException e) {
                    e.printStackTrace ();
                }
            }
        } , new Response.ErrorListener () {
            @Override
            public void onErrorResponse ( VolleyError error ) {
                if (getContext () == null) return;
                // A fixed suffix is appended after Volley's error message.
                Toast.makeText (getContext () , error.getMessage () + "خطای شماره یک" , Toast.LENGTH_LONG).show ();
            }
        });

        // Same policy as GetOff: a 0 ms timeout and one retry.
        jobreq.setRetryPolicy (new DefaultRetryPolicy (0 , 1 , 1.0f));
        requestQueue.add (jobreq);
    }

    private void GetOff (String MobileNumber) {

        String url = URI_SHOW_OFF + "/" + MobileNumber;

        JsonObjectRequest jobreq = new JsonObjectRequest (Request.Method.GET , url , null , new Response.Listener<JSONObject> () {
            @Override
            public void onResponse ( JSONObject response ) {
                // The view may be destroyed before the reply arrives.
                if (getView () == null) return;

                try {


                    // Views are looked up again through getView, because this callback holds no
                    // references from onCreateView.
                    TextView txt_takemoney = getView ().findViewById (R.id.txttakemoney);
                    EditText txt_codtakemoney = getView ().findViewById(R.id.txt_codtakemoney);
                    TextView btn_sendtakemoney=getView().findViewById(R.id.btn_sendtakemoney);

                    txt_takemoney.setText (MyNumber.convertENtoFA (response.getString ("Text")));
                    // A true value leaves the field and button as they are. Nothing in this code
                    // re-enables them.
                    if(!response.getBoolean ("Successful")){
                        txt_codtakemoney.setEnabled (false);
                        btn_sendtakemoney.setEnabled (false);


                    }
                } catch (JSONException e) {
                    // setText runs before Successful is read, so a reply that has Text but no
                    // Successful still updates the text.
                    e.printStackTrace ();
                }
            }
        } , new Response.ErrorListener () {
            @Override
            public void onErrorResponse ( VolleyError error ) {
                if (getContext () == null) return;
                Toast.makeText (getContext () , error.getMessage () , Toast.LENGTH_LONG).show ();
            }
        });

        jobreq.setRetryPolicy (new DefaultRetryPolicy (0 , 1 , 1.0f));
        requestQueue.add (jobreq);

    }

    @Override
    public void onDestroyView () {
        super.onDestroyView ();
        // Stops this view's queue. Each new view creates its own queue in onCreateView.
        requestQueue.stop ();
    }
}
