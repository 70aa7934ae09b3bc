/*
 * Shows a bottom sheet that lists the people the signed-in user has registered for insurance, and
 * lets them add a person through a popup form. When the view is created it reads the user's mobile
 * from the host activity's header, converts its digits with MyNumber.convertFAtoEN, and GETs the
 * list from URI_SHOW_INSURE plus that mobile into a RecyclerView. Saving the form POSTs a JSON
 * body to the same base address. On success the sheet opens a fresh InsureFragment carrying the
 * same "Insure" argument, so the list is fetched again. A separate button swaps the activity's
 * fragment_container to InsureAddFragment instead.
 */
package com.evnozo.bimro;

import android.app.Dialog;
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

import androidx.fragment.app.FragmentActivity;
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
import com.evnozo.bimro.Adapter.AdapterInsureList;
import com.evnozo.bimro.Data.MyNumber;
import com.evnozo.bimro.Data.SSLSocketFactory;
import com.evnozo.bimro.Model.ItemInsureList;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bottom sheet whose fields hold the views found in onCreateView and the add dialog, plus the
 * per-view request queue.
 */
public class InsureFragment extends BottomSheetDialogFragment {
    TextView txtinsure;
    TextView txtinsureadd;
    /**
     * Reassigned each time the add dialog opens, so the date listener and the save button always
     * read the widgets of the dialog currently shown.
     */
    EditText DateBirthInsure , MobileInsure , NameInsure;
    Spinner SexInsure;

    /**
     * Base address for both calls: GET appends "/" and the user's mobile, and POST uses it
     * unchanged.
     */
    String URI_SHOW_INSURE = "https://api-host.example/api/insure";

    RequestQueue requestQueue;
    private AdapterInsureList adapterInsure;
    /**
     * Replaced by a new list on every successful load rather than cleared, and handed to a new
     * adapter each time.
     */
    private ArrayList<ItemInsureList> itemInsure = new ArrayList<>();
    private RecyclerView myRecyclerInsure;

    /**
     * Copied from the "Insure" argument and passed into every list item. It is forwarded to the
     * reopened sheet only when it is "1" or "2".
     */
    String InsureItem = "";
    /**
     * Sent as the "ID" field of every save. Nothing in this class changes it from "0".
     */
    String ID = "0";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_insure, container, false);

        // All setup, including the initial load, runs only while attached to an activity.
        // Otherwise the inflated view is returned with no listeners and no request queue.
        if (getActivity() != null) {

            // FontAwesome is applied to text views that show icon glyphs rather than words.
            Typeface Awesome = Typeface.createFromAsset(getContext().getAssets(), "fonts/FontAwesome.ttf");

            TextView Btn_Search = view.findViewById(R.id.btn_sarchinsure);
            Btn_Search.setTypeface(Awesome);

            myRecyclerInsure = view.findViewById(R.id.insure_recyclerview);

            // Each view creation builds its own queue over a HurlStack that uses the app's
            // SSLSocketFactory. onDestroyView stops it.
            requestQueue = Volley.newRequestQueue(getContext(), new HurlStack(null, SSLSocketFactory.createSslSocketFactory()));

            // This TextView belongs to the host activity, which MainActivity fills with the stored
            // phone in Persian digits. It is converted back before use.
            final TextView txt_mobile = getActivity().findViewById(R.id.txtusermobile);
            txtinsure = view.findViewById(R.id.txtinsure);
            txtinsureadd = view.findViewById(R.id.txtinsureadd);


            Bundle bundle = this.getArguments();
            if(bundle != null){
                // If the bundle exists but has no "Insure" key, Bundle.getString returns null, so
                // InsureItem becomes null instead of keeping "".
                InsureItem =  bundle.getString("Insure");
            }


            txtinsureadd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A plain Dialog, not a fragment, so its widgets live only until it is
                    // dismissed.
                    final Dialog dialog = new Dialog(getContext());
                    dialog.setContentView(R.layout.fragment_insureadd);
                    dialog.setCancelable(true);
                    TextView icondate = dialog.findViewById(R.id.icon_dateEX);
                    icondate.setTypeface(Awesome);
                    DateBirthInsure = dialog.findViewById(R.id.txt_DateBirthInsure);

                    icondate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PersianCalendar persianCalendar = new PersianCalendar();
                            DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                                    new DatePickerDialog.OnDateSetListener() {

                                        @Override
                                        public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int dayOfMonth) {
                                            String mon = String.valueOf(month + 1);
                                            String day = String.valueOf(dayOfMonth);
                                            mon = mon.length() < 2 ? "0" + mon : mon;
                                            day = day.length() < 2 ? "0" + day : day;
                                            DateBirthInsure.setText(year + "/" + mon + "/" + day);

                                        }
                                    },
                                    persianCalendar.getPersianYear(),
                                    persianCalendar.getPersianMonth(),
                                    persianCalendar.getPersianDay()
                            );
                            datePickerDialog.setThemeDark(false);
                            datePickerDialog.setTypeface("IRANSans");
                            // The picker is a framework-fragment dialog, so it needs the
                            // activity's framework fragment manager, not the support one.
                            datePickerDialog.show(getActivity().getFragmentManager(), "tpd");
                        }
                    });

                    SexInsure = dialog.findViewById(R.id.SexInsure);


                    final ArrayList<String> Sex = new ArrayList<String>();
                    Sex.add("آقا");
                    Sex.add("خانم");


                    // ArrayAdapter item ids equal positions, so the two entries map to sex codes 1
                    // and 2 at save time.
                    final ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(),android.R.layout.simple_dropdown_item_1line, Sex);
                    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    SexInsure.setAdapter(dataAdapter);

                    // Shadows the outer txt_mobile with a new lookup of the same activity view.
                    final TextView txt_mobile = getActivity().findViewById(R.id.txtusermobile);


                    MobileInsure = dialog.findViewById(R.id.txt_MobileInsure);
                    NameInsure = dialog.findViewById(R.id.txt_NameInsure);
                    final TextView Btn_Save = dialog.findViewById(R.id.btn_SeveInsure);

                    Btn_Save.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // All three text fields must be non-empty. Otherwise only a toast is
                            // shown and the dialog stays open.
                            if (!DateBirthInsure.getText().toString().equals("") && !MobileInsure.getText().toString().equals("") && !NameInsure.getText().toString().equals("")) {
                                // Sex code sent to the server is the spinner position plus one
                                int Sex = (int) SexInsure.getSelectedItemId() + 1;
                                // The button is greyed out and relabelled before the request goes
                                // out, although the dialog is dismissed right after anyway.
                                Btn_Save.setEnabled(false);
                                Btn_Save.setBackgroundColor(Color.parseColor("#A6A4A4"));
                                Btn_Save.setText("در حال ذخیره سازی اطلاعات");

                                // Argument order: user's mobile with digits converted, person's
                                // name, sex code as text, person's mobile, birth date, then the ID
                                // field.
                                SendDataInsure(MyNumber.convertFAtoEN(txt_mobile.getText().toString()), NameInsure.getText().toString(), "" + Sex, MobileInsure.getText().toString(), DateBirthInsure.getText().toString(), ID);
                                dialog.dismiss();

                            } else {
                                Toast.makeText(getContext(), "فرم را بصورت کامل پر کنید", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    dialog.show();
                }
            });

            // This button leaves the sheet and shows InsureAddFragment in the activity's container
            // with the same arguments. No back-stack entry is added.
            FloatingActionButton Btn_AddInsure = view.findViewById(R.id.btn_newinsure);
            Btn_AddInsure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    InsureAddFragment insureAdd = new InsureAddFragment();
                    insureAdd.setArguments(getArguments());
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, insureAdd).commit();
                }
            });


            // The list is requested once per view creation, keyed by the logged-in user's
            // converted mobile.
            Insure(MyNumber.convertFAtoEN(txt_mobile.getText().toString()));

        }



        return view;
    }


    /**
     * Fetches the list for the given mobile and rebuilds the adapter from the "List" array. Each
     * element needs "ID" (parsed as an integer), "Name" and "Mobile". If any key is missing, the
     * JSONException is caught and printed, and the RecyclerView is left unchanged.
     */
    private void Insure(final String Mobile) {

        String Url = URI_SHOW_INSURE+"/"+Mobile;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, Url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The response can arrive after the fragment has detached, so the UI is only
                    // touched while an activity is present.
                    if (getActivity() != null) {

                        JSONArray jsonArrayData = response.getJSONArray("List");
                        itemInsure = new ArrayList<>();
                        // The adapter receives the same list object that the loop below fills, so
                        // the items are in place before it is attached.
                        adapterInsure = new AdapterInsureList(itemInsure, getContext(), getFragmentManager());

                        for (int i = 0; i < jsonArrayData.length(); i++) {
                            JSONObject jsonObjectData = jsonArrayData.getJSONObject(i);
                            itemInsure.add(new ItemInsureList(Integer.valueOf(jsonObjectData.getString("ID")), jsonObjectData.getString("Name"), jsonObjectData.getString("Mobile") , InsureItem , Mobile));
                        }

                        myRecyclerInsure.setLayoutManager(new LinearLayoutManager(getContext()));
                        myRecyclerInsure.setAdapter(adapterInsure);

                        // The header text changes only after a successful parse, so it also
                        // signals that the list loaded.
                        txtinsure.setText("لیست افراد ثبت شده");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error may arrive after detach, when there is no context for a toast.
                if (getContext() == null) return;
                Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        // Initial timeout of 0 ms, with Volley's default retry count and backoff multiplier. The
        // same policy is used for the POST.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Posts one person's record as a JSON object with fixed "New" = "2" and "Status" = "1". On
     * success it shows a toast and opens a new InsureFragment, then dismisses this one if it is
     * showing as a dialog.
     */
    private void SendDataInsure(String Mobile, String Name, String Sex, String MobileInsure, String DateBirth , String ID) {


        Map<String, String> params = new HashMap<>();

        params.put("New","2");
        params.put("ID",ID);
        params.put("ID_User",Mobile);
        params.put("Name",Name);
        params.put("Sex",Sex);
        params.put("DateBirth",DateBirth);
        params.put("Mobile",MobileInsure);
        params.put("Status","1");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,  URI_SHOW_INSURE, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (getView() == null) return;
                try {
                    // The value is discarded. The call serves as a success check: a response
                    // without "ID" throws, and the toast and reopen are skipped.
                    response.getString("ID");
                    Toast.makeText(getContext(), "اطلاعات با موفقیت ثبت شد", Toast.LENGTH_LONG).show();
                    InsureFragment myFragment = new InsureFragment();
                    Bundle bundle = new Bundle();
                    // Only the values "1" and "2" are carried over. Any other value leaves the
                    // bundle empty, so the new sheet's InsureItem stays "".
                    if ("1".equals(InsureItem)) {
                        bundle.putString("Insure", "1");

                    }else if ("2".equals(InsureItem)){
                        bundle.putString("Insure", "2");
                    }
                    myFragment.setArguments(bundle);
                    // This assumes the fragment's context is a FragmentActivity, which holds for a
                    // fragment hosted by an AppCompatActivity such as MainActivity.
                    myFragment.show(((FragmentActivity) getContext()).getSupportFragmentManager(), myFragment.getTag());
                    if (getShowsDialog()) dismiss(); // the new sheet takes this one's place

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getContext() == null) return;
                Toast.makeText(getContext(), error.getMessage()+"خطای شماره یک", Toast.LENGTH_LONG).show();
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(jsonObjectRequest);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the dispatchers of the queue built in onCreateView. A recreated view makes a new
        // queue.
        requestQueue.stop();
    }
}
