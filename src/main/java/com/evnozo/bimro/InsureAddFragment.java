/*
 * Form that creates or edits one insured person and posts it to a single endpoint. If the
 * arguments carry an "ID", a POST with New=1 loads that person's mobile, name, birth date and sex
 * into the fields. Otherwise ID stays "0". A Persian date picker fills the birth date, and a
 * two-entry spinner supplies sex as its position plus one. Save checks that the three text fields
 * are filled, disables the button, and POSTs New=2 with all fields and the current ID; success
 * replaces this screen with InsureFragment, and failure restores the button.
 */
package com.evnozo.bimro;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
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
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InsureAddFragment extends Fragment {

    Spinner SexInsure;

    RequestQueue requestQueue;
    EditText DateBirthInsure,NameInsure,MobileInsure;

    String URI_SHOW_INSURE = "https://api.example/api/insure";
    /**
     * Holds "0" unless the arguments supply an ID; SendDataInsure always sends it unchanged as the
     * "ID" field.
     */
    String ID= "0";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_insureadd, container, false);

        if (getActivity() != null){
            // The queue is built on the application context and the same TLS socket factory used
            // by the list screen.
            requestQueue = Volley.newRequestQueue(getContext().getApplicationContext(), new HurlStack(null, SSLSocketFactory.createSslSocketFactory()));

            Typeface myfont = Typeface.createFromAsset(getContext().getAssets(), "fonts/FontAwesome.ttf");

            TextView txtdateExp = rootView.findViewById(R.id.icon_dateEX);
            txtdateExp.setTypeface(myfont);
            
            // The details request is sent before the EditTexts below are looked up. This works
            // because Volley delivers replies on the main thread after onCreateView has returned,
            // by the time those fields are assigned.
            Bundle bundle= getArguments();
            if (bundle != null){
            String id = bundle.getString("ID");
                if (id != null){
                ID=id;
                GetInsureDetails(id);
                }
            }

            DateBirthInsure =  rootView.findViewById(R.id.txt_DateBirthInsure);

            txtdateExp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The picker opens on today's Persian year, month and day.
                    PersianCalendar persianCalendar = new PersianCalendar();


                    DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                            new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {

                                    // monthOfYear is zero-based and both parts are padded to two
                                    // digits, so year Y, monthOfYear 2 and dayOfMonth 5 give
                                    // "Y/03/05".
                                    String month = String.valueOf(monthOfYear+1);
                                    String day = String.valueOf(dayOfMonth);

                                    if (month.length() < 2){ month = "0" + month;}
                                    if (day.length() < 2){ day= "0" + day;}

                                    DateBirthInsure.setText( year + "/" + month + "/" + day);
                                }
                            },
                            persianCalendar.getPersianYear(),
                            persianCalendar.getPersianMonth(),
                            persianCalendar.getPersianDay()
                    );

                    datePickerDialog.setThemeDark(false);
                    datePickerDialog.setTypeface("IRANSans");
                    datePickerDialog.show(getActivity().getFragmentManager(), "tpd");
                }
            });

            SexInsure = rootView.findViewById(R.id.SexInsure);
            // Order matters: position 0 is sent as Sex 1 and position 1 as Sex 2, and
            // GetInsureDetails maps back with Sex minus one.
            ArrayList<String> SexList =new ArrayList<>();
            SexList.add("آقا");
            SexList.add("خانم");

            ArrayAdapter arraySex = new ArrayAdapter(getContext(),android.R.layout.simple_dropdown_item_1line,SexList);
            arraySex.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            SexInsure.setAdapter(arraySex);

            TextView txt_mobile= getActivity().findViewById(R.id.txtusermobile);
            MobileInsure =  rootView.findViewById(R.id.txt_MobileInsure);
            NameInsure =  rootView.findViewById(R.id.txt_NameInsure);

            TextView Btn_Save= rootView.findViewById(R.id.btn_SeveInsure);
            Btn_Save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only emptiness is checked; the mobile and date are sent as typed, and the
                    // spinner always has a selection because its adapter is never empty.
                    if (DateBirthInsure.getText().toString().equals("")||
                            MobileInsure.getText().toString().equals("")||
                            NameInsure.getText().toString().equals("")){
                        Toast.makeText(getContext(), "فرم را بصورت کامل پر کنید", Toast.LENGTH_SHORT).show();
                    }else {
                        // ArrayAdapter ids equal positions, so the first entry gives 1 and the
                        // second gives 2.
                        int SexID= (int) SexInsure.getSelectedItemId()+1;

                        // The button is disabled and greyed before sending so a second tap cannot
                        // post twice; ResetSaveButton undoes this on failure.
                        Btn_Save.setEnabled(false);
                        Btn_Save.setBackgroundColor(Color.parseColor("#A6A4A4"));
                        Btn_Save.setText("در حال ذخیره سازی اطلاعات");
                        // ID_User is the activity's mobile number with converted digits, while the
                        // form's own Mobile field is sent unconverted.
                        SendDataInsure(MyNumber.convertFAtoEN(txt_mobile.getText().toString()),
                                NameInsure.getText().toString(),
                                SexID +"",
                                MobileInsure.getText().toString(),
                                DateBirthInsure .getText().toString(),
                                ID);
                    }

                }
            });
        }
        return rootView;
    }


    private void SendDataInsure(String ID_USER,String Name,String Sex,String Mobile,String Date,String ID) {
        Map<String, String> params = new HashMap();
        // New "2" marks a save and New "1" a detail fetch on the same URL; Status is always "1".
        params.put("New", "2");
        params.put("ID", ID);
        params.put("ID_User", ID_USER);
        params.put("Name", Name);
        params.put("Sex", Sex);
        params.put("DateBirth", Date);
        params.put("Mobile", Mobile);
        params.put("Status", "1");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URI_SHOW_INSURE, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // If the view is gone, neither the toast nor the screen change runs.
                        if (getView() == null) return;
                        try {

                            // The value is discarded: the call only checks that the reply has an
                            // "ID", and without one the JSONException path resets the button with
                            // no navigation.
                            response.getString("ID");
                            Toast.makeText(getContext(),"اطلاعات با موفقیت ثبت شد",Toast.LENGTH_LONG).show();
                            Fragment fragment = new InsureFragment();
                            // InsureFragment receives this fragment's own argument bundle, which
                            // is null when none was given.
                            fragment.setArguments(getArguments());
                            getActivity().getSupportFragmentManager().beginTransaction().
                                    replace(R.id.fragment_container, fragment).commit();
                            
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // ResetSaveButton reads getView(), which the check at the top of
                            // onResponse has already confirmed.
                            ResetSaveButton();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getContext() == null) return;
                Toast.makeText(getContext(),error.getMessage()+"خطای شماره یک",Toast.LENGTH_LONG).show();
                // ResetSaveButton dereferences getView(), so it runs only while a view exists.
                if (getView() != null) ResetSaveButton();
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }


    /** The save button as it was before saving, for another try. */
    private void ResetSaveButton() {
        // Precondition: getView() is non-null, and both callers check this before calling.
        TextView Btn_Save = getView().findViewById(R.id.btn_SeveInsure);
        Btn_Save.setEnabled(true);
        // The bg_button drawable replaces the grey colour set when saving began.
        Btn_Save.setBackgroundResource(R.drawable.bg_button);
        Btn_Save.setText("ذخیره");
    }

    /**
     * Fills the form from the reply field by field; a missing key stops filling at that field, and
     * the earlier fields keep their new values.
     */
    private void GetInsureDetails(String ID) {
        Map<String, String> params = new HashMap();
        params.put("New", "1");
        params.put("ID", ID);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URI_SHOW_INSURE, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            MobileInsure.setText(response.getString("Mobile"));
                            NameInsure.setText(response.getString("Name"));
                            DateBirthInsure.setText(response.getString("DateBirth"));
                            // Maps the server's Sex back to a spinner position, so 1 selects the
                            // first entry and 2 the second.
                            SexInsure.setSelection(response.getInt("Sex")-1);
                            
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getContext() == null) return;
                Toast.makeText(getContext(),error.getMessage()+"00",Toast.LENGTH_LONG).show();
            }
        });
        // Same zero-timeout policy as the save request.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops this view's queue; onCreateView builds a new one next time.
        requestQueue.stop();
    }
}
