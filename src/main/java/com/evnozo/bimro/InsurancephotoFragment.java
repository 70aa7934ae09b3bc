/*
 * Lists the pictures of one insurance and uploads new ones. onCreateView stores the "ID" argument
 * and GETs the list; the floating button opens a dialog where the user types a title and picks the
 * gallery or the camera, both answering with request code 1. onActivityResult turns the returned
 * picture into base64 JPEG text through CONVERT, and SendPhoto POSTs it with ID and the title kept
 * in Title; a successful reply reloads the list. ID and Title are fields because one callback sets
 * them and a later one reads them.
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
import com.evnozo.bimro.Adapter.AdapterInsurancePhotoList;
import com.evnozo.bimro.Data.CONVERT;
import com.evnozo.bimro.Data.SSLSocketFactory;
import com.evnozo.bimro.Model.ItemInsurancePhotoList;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pictures of one insurance (argument "ID"), and adding one from the gallery or the camera.
 */
public class InsurancephotoFragment extends Fragment {

    private RecyclerView myRecycler;
    private AdapterInsurancePhotoList adapter;
    /**
     * Replaced by a fresh list on each successful load.
     */
    private ArrayList<ItemInsurancePhotoList> items = new ArrayList<>();
    RequestQueue requestQueue;
    String URI_SHOW_PHOTO = "https://insure-app.example/api/insurancephoto";
    /**
     * Stays "" when there are no arguments, which makes the list URL end in "/".
     */
    String ID = "";
    /**
     * Set in the dialog just before a picker starts and read when the upload is built, so the
     * title typed last goes with the next picture.
     */
    String Title = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_insurancephoto, container, false);
        if (getActivity() != null) {
            myRecycler = view.findViewById(R.id.insurancephoto_recyclerview);
            requestQueue = Volley.newRequestQueue(getContext(), new HurlStack(null, SSLSocketFactory.createSslSocketFactory()));
            Bundle bundle = getArguments();
            if (bundle != null) {
                ID = bundle.getString("ID");
            }
            // The list loads even without arguments, using the empty ID.
            GetPhotos();

            FloatingActionButton btn_newphoto = view.findViewById(R.id.btn_newphoto);
            btn_newphoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    askForChoosePicture();
                }
            });
        }
        return view;
    }

    private void askForChoosePicture() {
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_choose_image);
        dialog.setCancelable(true);

        final EditText txt_inputText = dialog.findViewById(R.id.text_photo);
        TextView textViewChooseFromGallery = dialog.findViewById(R.id.textViewChooseFromGallery);
        TextView textViewTakePicture = dialog.findViewById(R.id.textViewTakePicture);
        textViewChooseFromGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is read now because the dialog is dismissed below and the picture only
                // arrives later in onActivityResult.
                Title = txt_inputText.getText().toString();
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "انتخاب تصویر"), 1);
                dialog.dismiss();
            }
        });
        textViewTakePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Title = txt_inputText.getText().toString();
                // Without an output Uri the camera returns a small bitmap in the "data" extra,
                // which CONVERT.pictureOf reads when the result has no Uri.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both pickers share request code 1, so the check accepts either extras, as the camera
        // returns, or a Uri, as the gallery returns.
        if (requestCode == 1 && data != null && (data.getExtras() != null || data.getData() != null)) {
            Bitmap photo = CONVERT.pictureOf(getContext(), data);
            // pictureOf gives null when the gallery stream cannot be read, and then nothing is
            // uploaded.
            if (photo != null) {
                SendPhoto(CONVERT.encodeTobase64(photo));
            }
        }
    }

    private void SendPhoto(String Image) {
        Map<String, String> params = new HashMap<>();
        params.put("ID", ID);
        params.put("Title", Title);
        params.put("Image", Image);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URI_SHOW_PHOTO, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (getView() == null) return;
                try {
                    // On "Successful" false only a failure toast shows and the list is left as it
                    // was; on true the list is fetched again so the new picture appears.
                    if (response.getBoolean("Successful")) {
                        Toast.makeText(getContext(), "تصویر با موفقیت ثبت شد", Toast.LENGTH_LONG).show();
                        GetPhotos();
                    } else {
                        Toast.makeText(getContext(), "ثبت تصویر با مشکل روبرو شده است", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getContext() == null) return;
                Toast.makeText(getContext(), error.getMessage() + "خطای شماره یک", Toast.LENGTH_LONG).show();
            }
        });
        // Initial timeout of 0 ms, one retry, backoff multiplier 1; a retry sends the same body,
        // image included, again.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
        requestQueue.add(jsonObjectRequest);
    }

    private void GetPhotos() {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, URI_SHOW_PHOTO + "/" + ID, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (getView() == null) return;
                try {
                    JSONArray array = response.getJSONArray("List");
                    // The adapter receives the new list before the loop fills it, and since it
                    // holds the same reference, every entry added below is there when it is
                    // attached.
                    items = new ArrayList<>();
                    adapter = new AdapterInsurancePhotoList(items, getContext(), getFragmentManager());
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        // The entry's ID arrives as a string and is parsed into an int, e.g. "14"
                        // becomes 14.
                        items.add(new ItemInsurancePhotoList(Integer.valueOf(object.getString("ID")), object.getString("Title"), object.getString("Image")));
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
