/*
 * Shows the user's name, mobile and picture fetched from the server, and lets the user pick a new
 * picture from the gallery or the camera. onCreateView reads the mobile from the host activity and
 * calls GetProfile. Tapping the picture opens a dialog whose two options both start an activity
 * with request code 1. onActivityResult handles that code: it turns the returned intent into a
 * Bitmap with CONVERT.pictureOf, shows it in place of the loaded picture, and toasts the string
 * from CONVERT.encodeTobase64.
 */
package com.evnozo.bimro;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.evnozo.bimro.Data.CONVERT;
import com.evnozo.bimro.Data.MyNumber;
import com.evnozo.bimro.Data.PicassoTrustAll;
import com.evnozo.bimro.Data.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment {
    /**
     * Created in onCreateView and stopped in onDestroyView; GetProfile adds to it.
     */
    RequestQueue requestQueue;
    /**
     * GetProfile appends "/" and the mobile to this URL.
     */
    String URI_SHOW_USER = "https://app.example/api/user";
    public ProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final View view= inflater.inflate(R.layout.fragment_profile,container,false);
        if(getActivity()!=null)
        {

            requestQueue = Volley.newRequestQueue(getContext(),new HurlStack(null, SSLSocketFactory.createSslSocketFactory()));
            TextView textMobile=getActivity().findViewById(R.id.txtusermobile);
            // The mobile is read from the host activity's text, with its Persian digits turned
            // back into Latin ones for the URL.
            String Mobile= MyNumber.convertFAtoEN(textMobile.getText().toString());
            GetProfile(Mobile);


            ImageView img=view.findViewById(R.id.profile_image);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    askForChoosePicture();

                }
            });


        }
        return view;
    }

    /**
     * Builds a cancelable dialog with a gallery option and a camera option. Both start an activity
     * for result with request code 1, which onActivityResult checks.
     */
    private void askForChoosePicture() {
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_choose_image);
        dialog.setCancelable(true);


        TextView textViewChooseFromGallery=dialog.findViewById(R.id.textViewChooseFromGallery);
        TextView textViewTakePicture=dialog.findViewById(R.id.textViewTakePicture);
        final EditText txt_inputText=dialog.findViewById(R.id.text_photo);
        textViewChooseFromGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFileChooser();
            }
        });

        textViewTakePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCamera();
                // Only echoes whatever was typed into the dialog's text field; the dialog stays
                // open.
                Toast.makeText(getContext(),txt_inputText.getText().toString(),Toast.LENGTH_LONG).show();
            }
        });

        dialog.show();
    }

    private void showFileChooser() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // ACTION_GET_CONTENT with an image type lets the user pick any image; the result arrives
        // as a Uri in getData.
        startActivityForResult(Intent.createChooser(intent, "انتخاب تصویر اول"), 1);
    }

    private void showCamera() {
        // Without an output location, the camera returns its picture in the result's extras rather
        // than as a Uri.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
    }

    /**
     * Fetches the user's record by mobile. The picture is loaded by appending the record's Image
     * value to the files URL, using the Picasso instance from PicassoTrustAll.getInstance.
     */
    private void GetProfile(String Mobile) {
        String url = URI_SHOW_USER + "/"+Mobile;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The response can arrive after the view is gone; the lookups below need
                        // it.
                        if (getView() == null) return;
                        try {
                            TextView textName=getView().findViewById(R.id.profile_name);
                            TextView textMobile=getView().findViewById(R.id.profile_mobile);
                            ImageView imageView=getView().findViewById(R.id.profile_image);
                            PicassoTrustAll.getInstance(getContext()).load("https://app.example/files/user/"+response.getString("Image")).into(imageView);

                            textMobile.setText(MyNumber.convertENtoFA(response.getString("Mobile")));
                            textName.setText(response.getString("Name"));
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

        // An initial timeout of 0 means HttpURLConnection waits without a time limit, so a slow
        // server is waited on rather than retried.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; the null tests decide. The gallery fills getData and the
        // camera fills the extras, so either one lets the result through.
        if(requestCode==1 && data!=null && (data.getExtras()!=null || data.getData()!=null))
        {
            Bitmap photo = CONVERT.pictureOf(getContext(), data);
            // The shown picture changes only in this view; a later GetProfile response would load
            // the server's picture again.
            ImageView imageView=getView().findViewById(R.id.profile_image);

            imageView.setImageBitmap(photo);

            // The encoded picture is only displayed as a toast.
            Toast.makeText(getContext(),CONVERT.encodeTobase64(photo),Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops dispatching requests for this view. A response still delivered afterwards is
        // ignored by the getView check.
        requestQueue.stop();
    }
}
