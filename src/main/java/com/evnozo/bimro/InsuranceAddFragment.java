/*
 * Shows a form for adding or editing an insurance record: it fills province and city spinners from
 * a city endpoint, lets the user pick a Persian calendar date, a payment interval and two
 * insurers, and posts everything to the insurance endpoint. When the arguments carry an
 * ID_Insurance, the stored insurer picks are cleared and the record's fields are fetched and
 * written into the views. Insurer names and IDs are read from the MyInsure preferences when the
 * view is built, and cleared again after a successful save. Every network call goes through one
 * Volley queue that is created with the view and stopped in onDestroyView.
 */
package com.evnozo.bimro;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.evnozo.bimro.Data.MyNumber;
import com.evnozo.bimro.Data.SSLSocketFactory;
import com.google.android.material.textfield.TextInputEditText;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that holds the form state between the view callbacks and the Volley responses, which
 * all run on the main thread.
 */
public class InsuranceAddFragment extends Fragment {
    /**
     * A spinner's selected position indexes the matching *_id_items list to get the server ID for
     * that name.
     */
    Spinner Sp_province, Sp_city;
    TextInputEditText txt_Insure1, txt_Insure2;
    EditText DateI_text;
    CheckBox checkBox_motivation, checkBox_reminder, checkBox_birth;
    Spinner PaymentModel;
    SharedPreferences shInsure;
    TextView txt_Length, txt_InitialDeposit, txt_PercentUp, txt_Affordability, txt_Number, txt_mobile;

    /**
     * One URL serves both actions: the body's New field is "1" to load a record and "2" to save
     * one.
     */
    String URI_SHOW_INSURANCE = "https://insurance-app.example/api/insurance";
    String URI_SHOW_CITY = "https://insurance-app.example/api/city";

    RequestQueue requestQueue;

    /**
     * Parallel lists: entry i holds a province name and its server ID. GetProvince replaces both
     * together, so their sizes stay equal.
     */
    ArrayList<String> province_items = new ArrayList<>();
    ArrayList<Integer> province_id_items = new ArrayList<>();

    /**
     * Same pairing for cities. GetCity replaces both lists each time a province is selected.
     */
    ArrayList<String> city_items = new ArrayList<>();
    ArrayList<Integer> city_id_items = new ArrayList<>();

    /**
     * ID keeps "0" unless an ID_Insurance argument replaces it, and it is sent unchanged as the
     * record ID on save. If the bundle lacks the key, ID becomes null and no details are fetched.
     */
    String ID_Insure1 = "", ID_Insure2 = "", Insure_Name1 = "", Insure_Name2 = "", ID = "0";

    public InsuranceAddFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_insuranceadd, container, false);

        if (getActivity() != null) {
            // Connections use the socket factory from SSLSocketFactory.createSslSocketFactory. A
            // new queue is made on each onCreateView, matching the stop in onDestroyView.
            requestQueue = Volley.newRequestQueue(getContext().getApplicationContext(),
                    new HurlStack(null, SSLSocketFactory.createSslSocketFactory()));

            shInsure = getActivity().getSharedPreferences("MyInsure", Context.MODE_PRIVATE);
            // The view is looked up in the activity's layout, not in this fragment's view. Its
            // text, with digits converted by MyNumber.convertFAtoEN, is sent as ID_User.
            txt_mobile = getActivity().findViewById(R.id.txtusermobile);
            Bundle bundle = getArguments();
            if (bundle != null) {
                ID = bundle.getString("ID_Insurance");
                if (ID != null) {
                    // Empty shared
                    SharedPreferences.Editor editor = shInsure.edit();
                    // Putting null removes a key, so the getString calls further down fall back to
                    // "" and the edited record's insurers come only from the server.
                    editor.putString("Insure_Name1", null);
                    editor.putString("Insure_Name2", null);
                    editor.putString("Insure_ID1",null);
                    editor.putString("Insure_ID2",null);
                    editor.apply();

                    // This request is sent before the text fields below are found. Volley delivers
                    // responses later on the main thread, after onCreateView has returned, so the
                    // fields are assigned by then.
                    GetInsuranceDetails(ID, MyNumber.convertFAtoEN(txt_mobile.getText().toString()));
                }
            }

            Sp_province = view.findViewById(R.id.province);
            Sp_city = view.findViewById(R.id.city);

            // Loads the provinces. When the adapter is set, the spinner selects its first item,
            // and that triggers the listener below.
            GetProvince();

            Sp_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes province_id_items because both lists were filled in the
                    // same order in GetProvince.
                    GetCity(province_id_items.get(position));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // The three icon views draw glyphs from the FontAwesome asset, so they need this
            // typeface.
            Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/FontAwesome.ttf");
            TextView calenderIcon = view.findViewById(R.id.icon_dateEX);
            TextView addIcon_insure1 = view.findViewById(R.id.icon_addinsure1);
            TextView addIcon_insure2 = view.findViewById(R.id.icon_addinsure2);

            calenderIcon.setTypeface(font);
            addIcon_insure1.setTypeface(font);
            addIcon_insure2.setTypeface(font);

            txt_Insure1 = view.findViewById(R.id.txt_Insure1);
            txt_Insure2 = view.findViewById(R.id.txt_Insure2);
            checkBox_motivation = view.findViewById(R.id.checkBox_motivation);
            checkBox_reminder = view.findViewById(R.id.checkBox_reminder);
            checkBox_birth = view.findViewById(R.id.checkBox_birth);
            // The names and IDs come from the MyInsure preferences. When those keys are absent,
            // both fields start empty.
            txt_Insure1.setText(shInsure.getString("Insure_Name1", ""));
            txt_Insure2.setText(shInsure.getString("Insure_Name2", ""));
            ID_Insure1 = shInsure.getString("Insure_ID1", "");
            ID_Insure2 = shInsure.getString("Insure_ID2", "");

            addIcon_insure1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The "Insure" argument tells the dialog which of the two insurer slots, "1"
                    // or "2", is being picked.
                    InsureFragment myDialog = new InsureFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("Insure", "1");
                    myDialog.setArguments(bundle);
                    myDialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), myDialog.getTag());
                }
            });

            addIcon_insure2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InsureFragment myDialog = new InsureFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("Insure", "2");
                    myDialog.setArguments(bundle);
                    myDialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(), myDialog.getTag());
                }
            });

            //Date
            DateI_text = view.findViewById(R.id.txt_DateI);

            calenderIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PersianCalendar now = new PersianCalendar();
                    // The picker opens on today's Persian year, month and day.
                    DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                                @Override
                                public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                    // monthOfYear is zero-based, so one is added, and single
                                    // digits are padded. For example, year Y, monthOfYear 2 and
                                    // day 7 become "Y/03/07".
                                    String mon = String.valueOf(monthOfYear + 1), day = String.valueOf(dayOfMonth);
                                    if (mon.length() < 2) mon = ("0" + mon);
                                    if (day.length() < 2) day = ("0" + day);
                                    DateI_text.setText(year + "/" + mon + "/" + day);
                                }
                            }, now.getPersianYear(),
                            now.getPersianMonth(),
                            now.getPersianDay());
                    datePickerDialog.setThemeDark(false);
                    datePickerDialog.setTypeface("IRANSans");
                    datePickerDialog.show(getActivity().getFragmentManager(), "tpd");
                }
            });

            //SpinnerPayment
            PaymentModel = view.findViewById(R.id.PaymentModel);
            // Order matters: positions 0 to 3 are mapped to 1, 3, 6 and 12 months when saving, and
            // mapped back when loading.
            ArrayList<String> list = new ArrayList<>();
            list.add("ماهانه");
            list.add("سه ماهه");
            list.add("شش ماهه");
            list.add("یک ساله");
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, list);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            PaymentModel.setAdapter(adapter);

            final TextView btn_SeveInsurance = view.findViewById(R.id.btn_SeveInsurance);

            txt_Length = view.findViewById(R.id.txt_Length);
            txt_InitialDeposit = view.findViewById(R.id.txt_InitialDeposit);
            txt_PercentUp = view.findViewById(R.id.txt_PercentUp);
            txt_Affordability = view.findViewById(R.id.txt_Affordability);
            txt_Number = view.findViewById(R.id.txt_Number);


            btn_SeveInsurance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // True only when every listed field has text and a city is selected.
                    boolean check;
                    // Only emptiness and a city (none before the cities have come) are checked. The
                    // insurer picks and checkboxes are not required for the save to go ahead.
                    if (Sp_city.getSelectedItemPosition() < 0 || DateI_text.getText().toString().equals("") || txt_Length.getText().toString().equals("") || txt_InitialDeposit.getText().toString().equals("") || txt_PercentUp.getText().toString().equals("") || txt_Number.getText().toString().equals("") || txt_InitialDeposit.getText().toString().equals("") || txt_Affordability.getText().toString().equals("")) {
                        check = false;
                        Toast.makeText(getContext(), "فرم را بصورت کامل پر کنید", Toast.LENGTH_SHORT).show();
                    } else {
                        check = true;
                    }


                    if (check) {
                        Integer ISMotivation = 0, ISReminder = 0, ISBirth = 0, Province = 0, City = 0;


                        // Spinner position -> payment interval in months
                        String strselected = PaymentModel.getSelectedItemId() + "";
                        // An ArrayAdapter's item id equals the position, so "شش ماهه" at position
                        // 2 gives id 2, which is sent as "6". Any other id falls back to monthly,
                        // "1".
                        if (strselected.equals("0"))
                            strselected = "1";
                        else if (strselected.equals("1"))
                            strselected = "3";
                        else if (strselected.equals("2"))
                            strselected = "6";
                        else if (strselected.equals("3"))
                            strselected = "12";
                        else
                            strselected = "1";

                        // Item id equals position here too, so it indexes the parallel ID list.
                        // For example, the third province shown gives province_id_items.get(2).
                        Province = province_id_items.get((int) Sp_province.getSelectedItemId());
                        City = city_id_items.get((int) Sp_city.getSelectedItemId());

                        // Each checkbox becomes 1 when checked and stays 0 otherwise, since the
                        // server takes flags as the strings "1" and "0".
                        if (checkBox_motivation.isChecked())
                            ISMotivation = 1;
                        if (checkBox_reminder.isChecked())
                            ISReminder = 1;
                        if (checkBox_birth.isChecked())
                            ISBirth = 1;

                        // The button is disabled while the request runs, so a second tap cannot
                        // send a duplicate save. ResetSaveButton restores it on failure.
                        btn_SeveInsurance.setEnabled(false);
                        btn_SeveInsurance.setBackgroundColor(Color.parseColor("#A6A4A4"));
                        btn_SeveInsurance.setText("در حال ذخیره سازی اطلاعات");

                        // Every value goes as text. The insurer IDs may be "" when none was
                        // picked, because the check above does not require them.
                        SendDataInsurance(MyNumber.convertFAtoEN(txt_mobile.getText().toString()), ID_Insure1, ID_Insure2, txt_Number.getText().toString(), txt_PercentUp.getText().toString(), txt_Affordability.getText().toString(),
                                txt_Length.getText().toString(), txt_InitialDeposit.getText().toString(), strselected, Province.toString(), City.toString(), DateI_text.getText().toString(), ISMotivation.toString(), ISReminder.toString(), ISBirth.toString(), ID);
                    }
                }
            });
        }
        return view;
    }

    /**
     * Sends one save request and handles its answer. On success it clears the insurer preferences
     * and shows the list fragment; on failure it re-enables the button.
     */
    private void SendDataInsurance(String ID_User, String ID_Insure1, String ID_Insure2, String Number, String PercentUp, String Affordability, String Length, String InitialDeposit, String PaymentModel, String Province, String City, String Date, String ISMotivtion, String ISReminder, String ISBirth, String ID) {

        // Keys must match what the server reads. New "2" marks this as a save, as opposed to the
        // load in GetInsuranceDetails.
        Map<String, String> param = new HashMap();
        param.put("New", "2");
        param.put("ID", ID);
        param.put("ID_User", ID_User);
        param.put("ID_Insure1", ID_Insure1);
        param.put("ID_Insure2", ID_Insure2);
        param.put("Number", Number);
        param.put("PercentUp", PercentUp);
        param.put("Affordability", Affordability);
        param.put("Length", Length);
        param.put("InitialDeposit", InitialDeposit);
        param.put("PaymentModel", PaymentModel);
        param.put("Province", Province);
        param.put("City", City);
        param.put("Date", Date);
        param.put("ISReminder", ISReminder);
        param.put("ISMotivation", ISMotivtion);
        param.put("ISBirth", ISBirth);

        // The map becomes the JSON request body, with every value a string.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URI_SHOW_INSURANCE, new JSONObject(param),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // If the view is gone, the answer is dropped, since the toast, button and
                        // transaction all need the fragment's screen.
                        if (getView() == null) return;
                        try {
                            // getBoolean throws JSONException when Successful is missing. The
                            // catch below then only logs, and the button stays disabled.
                            Boolean Result = response.getBoolean("Successful");
                            if (Result) {
                                Toast.makeText(getContext(), "اطلاعات با موفقیت ثبت شد", Toast.LENGTH_LONG).show();
                                // Empty shared
                                SharedPreferences.Editor editor = shInsure.edit();
                                // The picks are cleared so that the next new form opens without
                                // this record's insurers.
                                editor.putString("Insure_Name1", null);
                                editor.putString("Insure_Name2", null);
                                editor.putString("Insure_ID1",null);
                                editor.putString("Insure_ID2",null);
                                editor.apply();

                                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                                // Replaces this form in fragment_container with the list screen.
                                // The save button is not reset, because the form goes away.
                                ft.replace(R.id.fragment_container, new InsurancesFragment()).commit();

                            } else {
                                Toast.makeText(getContext(), "ثبت اطلاعات با مشکل روبرو شده است", Toast.LENGTH_LONG).show();
                                ResetSaveButton();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error arriving after detach has no context for a toast and is skipped.
                if (getContext() == null) return;
                Toast.makeText(getContext(), error.getMessage() + "خطای شماره یک", Toast.LENGTH_LONG).show();
                // ResetSaveButton looks the button up through getView, so it runs only while the
                // view exists.
                if (getView() != null) ResetSaveButton();
            }
        });
        // Timeout 0 ms, one retry, backoff 1. HurlStack passes the timeout to HttpURLConnection,
        // which treats 0 as no time limit.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
        requestQueue.add(jsonObjectRequest);

    }

    /** The save button as it was before saving, for another try. */
    private void ResetSaveButton() {
        // The button is fetched again from the view because onCreateView keeps it only in a local
        // variable. getView must not be null here.
        TextView btn_SeveInsurance = getView().findViewById(R.id.btn_SeveInsurance);
        btn_SeveInsurance.setEnabled(true);
        btn_SeveInsurance.setBackgroundResource(R.drawable.bg_button);
        btn_SeveInsurance.setText("ذخیره بیمه نامه");
    }

    /**
     * Loads one record, using New "1", and writes it into the form. Insurer names and IDs come
     * from the separate Insure1 and Insure2 objects.
     */
    private void GetInsuranceDetails(String ID, String ID_User) {

        Map<String, String> param = new HashMap();
        param.put("New", "1");
        param.put("ID_User", ID_User);
        param.put("ID", ID);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URI_SHOW_INSURANCE, new JSONObject(param),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Each getter throws JSONException on a missing key. That skips every
                            // later assignment, including the insurers and checkboxes.
                            JSONObject jsonObject = response.getJSONObject("Insurance");
                            txt_Length.setText(jsonObject.getString("Length"));
                            txt_InitialDeposit.setText(jsonObject.getString("InitialDeposit"));
                            txt_PercentUp.setText(jsonObject.getString("PercentUp"));
                            txt_Affordability.setText(jsonObject.getString("Affordability"));
                            DateI_text.setText(jsonObject.getString("Date"));
                            txt_Number.setText(jsonObject.getString("Number"));

                            // Payment interval in months -> spinner position
                            int number = jsonObject.getInt("PaymentModel");
                            // The ifs run in order, and each output, 0 to 3, is smaller than every
                            // later test value, so no value is mapped twice. For example, 6 gives
                            // position 2. A value outside 1, 3, 6 and 12 is used as the position
                            // itself.
                            if (number == 1) number = 0;
                            if (number == 3) number = 1;
                            if (number == 6) number = 2;
                            if (number == 12) number = 3;

                            PaymentModel.setSelection(number);

                            JSONObject insure1 = response.getJSONObject("Insure1");
                            txt_Insure1.setText(insure1.getString("Name"));
                            // These IDs replace any chosen earlier and are sent back on save, so
                            // the record keeps its insurers unless the user picks new ones.
                            ID_Insure1 = insure1.getString("ID");

                            JSONObject insure2 = response.getJSONObject("Insure2");
                            txt_Insure2.setText(insure2.getString("Name"));
                            ID_Insure2 = insure2.getString("ID");

                            // Boxes are only ever checked here, never cleared, so a flag of 0
                            // leaves the box at whatever it already shows.
                            if (jsonObject.getInt("ISMotivation") == 1)
                                checkBox_motivation.setChecked(true);
                            if (jsonObject.getInt("ISReminder") == 1)
                                checkBox_reminder.setChecked(true);
                            if (jsonObject.getInt("ISBirth") == 1)
                                checkBox_birth.setChecked(true);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getContext() == null) return;
                Toast.makeText(getContext(), error.getMessage() + "00", Toast.LENGTH_LONG).show();
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Fetches all provinces with a GET to the city endpoint and fills the province spinner. Each
     * entry's PName is its label and its ID is stored in parallel.
     */
    private void GetProvince() {
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, URI_SHOW_CITY, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    // Without an activity there is no context for the adapter, so a late answer is
                    // ignored.
                    if (getActivity() != null) {
                        // Fresh lists replace the old ones instead of being appended to, so a
                        // repeated load does not duplicate entries.
                        province_items = new ArrayList<String>();
                        province_id_items = new ArrayList<Integer>();
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject jsonObject = response.getJSONObject(i);
                            province_items.add(jsonObject.getString("PName"));
                            province_id_items.add(jsonObject.getInt("ID"));
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line, province_items);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        // Setting the adapter selects the first province, which in turn starts
                        // GetCity for it.
                        Sp_province.setAdapter(adapter);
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
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
        requestQueue.add(jsonArrayRequest);
    }

    /**
     * Fetches the cities of one province and refills the city spinner. The province ID travels as
     * the id query parameter of a POST with no body.
     */
    private void GetCity(int IDProvince) {

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.POST, URI_SHOW_CITY + "?id=" + IDProvince, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // As in GetProvince, an answer that comes after the fragment has detached is skipped.
                if (getContext() == null) return;
                try {
                    city_items = new ArrayList<String>();
                    city_id_items = new ArrayList<Integer>();
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject jsonObject = response.getJSONObject(i);
                        city_items.add(jsonObject.getString("PName"));
                        city_id_items.add(jsonObject.getInt("ID"));

                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line, city_items);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // A new adapter resets the city selection to the first city, so a city chosen
                    // under the previous province never stays selected.
                    Sp_city.setAdapter(adapter);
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
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
        requestQueue.add(jsonArrayRequest);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the queue's dispatchers with the view. The callbacks also check getContext or
        // getView before they touch the screen.
        requestQueue.stop();
    }
}
