/*
 * Shows one blog post fetched by its id. onCreateView builds a Volley queue over the platform
 * socket factory and, when an "ID" argument is present, sends a GET for it; the response listener
 * fills the title, the date, the HTML body and the picture, which loads through the shared Picasso
 * instance. onDestroyView stops the queue, and both listeners check for a live view or context
 * before touching it.
 */
package com.evnozo.bimro;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.evnozo.bimro.Data.PicassoTrustAll;
import com.evnozo.bimro.Data.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One blog post, its title, date, picture and text; argument "ID".
 */
public class BlogFragment extends Fragment {

    RequestQueue requestQueue;
    String URI_SHOW_BLOG = "https://shop.example/api/blog";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blog, container, false);
        if (getActivity() != null) {
            requestQueue = Volley.newRequestQueue(getContext(), new HurlStack(null, SSLSocketFactory.createSslSocketFactory()));
            Bundle bundle = getArguments();
            if (bundle != null) {
                // With no arguments no request is sent and the layout stays as inflated.
                GetBlog(bundle.getString("ID"));
            }
        }
        return view;
    }

    private void GetBlog(String ID) {
        // The id is appended as a path segment, e.g. ID "5" gives the blog URL followed by "/5".
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URI_SHOW_BLOG + "/" + ID, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A response can arrive after the view is destroyed; returning then avoids calling
                // findViewById on a null view.
                if (getView() == null) return;
                try {
                    TextView txt_blogtitle = getView().findViewById(R.id.txt_blogtitle);
                    TextView txt_blogdate = getView().findViewById(R.id.txt_blogdate);
                    TextView txt_blogtext = getView().findViewById(R.id.txt_blogtext);
                    ImageView img_blog = getView().findViewById(R.id.img_blog);
                    txt_blogtitle.setText(response.getString("Title"));
                    txt_blogdate.setText(MyNumber.convertENtoFA(response.getString("Text_date")));
                    // "Text" holds HTML, so Html.fromHtml renders its markup instead of showing
                    // the tags.
                    txt_blogtext.setText(Html.fromHtml(response.getString("Text")));
                    // "Image" is a file name joined to the post files URL; Picasso loads it into
                    // img_blog in the background.
                    PicassoTrustAll.getInstance(getContext()).load("https://insurance-app.example/files/post/" + response.getString("Image")).into(img_blog);
                } catch (JSONException e) {
                    // A missing key throws JSONException, which leaves the fields not yet set as
                    // the layout had them.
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
        // Initial timeout of 0 ms with Volley's default retry count and backoff multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        requestQueue.stop();
    }
}
