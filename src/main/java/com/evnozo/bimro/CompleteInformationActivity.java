/*
 * Collects the rest of a user's profile and posts it to the user endpoint; the mobile number
 * arrives as the "mobile" extra. On success it saves the user to "MyPref" and moves to
 * MainActivity. Province and city spinners are filled from the city endpoint through one Volley
 * queue. Provinces load at start, and each province selection loads that province's cities. Names
 * and server ids are kept in parallel lists, so a spinner position maps straight to its id. A
 * Persian date picker fills the birth date, and the save button locks itself while a request runs.
 */
package com.evnozo.bimro;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.evnozo.bimro.Data.SSLSocketFactory;
import com.google.android.material.textfield.TextInputEditText;
import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the request queue and the name/id lists that are shared between the network callbacks and
 * the save handler.
 */
public class CompleteInformationActivity extends AppCompatActivity {

    String URI_SHOW_CITY = "https://service.example/api/city";
    String URI_SHOW_USER = "https://service.example/api/user";
    /**
     * Parallel lists: index i in a name list and in its id list describe the same entry. Each pair
     * is replaced as a whole when a response arrives.
     */
    ArrayList<String> province_items = new ArrayList<>();
    ArrayList<Integer> province_id_items = new ArrayList<>();
    ArrayList<String> city_items = new ArrayList<>();
    ArrayList<Integer> city_id_items = new ArrayList<>();
    private Spinner Sp_province, Sp_city;
    RequestQueue requestQueue;
    SharedPreferences shPref;
    /**
     * Mobile number taken from the launching intent. It stays empty when no extras were given, and
     * is then sent and stored as empty.
     */
    String MobileUser = "";
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_completeinformation);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/FontAwesome.ttf");
        final TextView icon_dateEX=findViewById(R.id.icon_dateEX);
        icon_dateEX.setTypeface(font);

        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            MobileUser=bundle.getString("mobile");
        }
        // Every request on this screen goes through this queue. Its HurlStack opens HTTPS
        // connections with the socket factory built by SSLSocketFactory.
        requestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(null, SSLSocketFactory.createSslSocketFactory()));
        Sp_province = findViewById(R.id.province);
        Sp_city = findViewById(R.id.city);
        // Only provinces are requested here; cities are requested by the province listener below.
        GetProvince();

        // Once the province adapter is set, the spinner selects its first entry and this listener
        // fires, so the first province's cities load without a tap. Each later pick replaces the
        // city list.
        Sp_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position can index province_id_items directly, because that list and the
                // adapter's name list were filled in the same loop.
                GetCity(province_id_items.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        final EditText datereg_text=findViewById(R.id.txt_datereg);
        icon_dateEX.setOnClickListener(v -> {
            final PersianCalendar datePersian = new PersianCalendar();
            final DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                            // The picker's month is zero-based, so one is added, and month and day
                            // are padded to two digits. For example, month 2 and day 5 become "03"
                            // and "05", giving "Y/03/05" for year Y.
                            String monthOfYearStr=String.valueOf(monthOfYear+1);
                            String dayOfMonthStr=String.valueOf(dayOfMonth);
                            if(monthOfYearStr.length()<2)
                                monthOfYearStr="0"+monthOfYearStr;
                            if(dayOfMonthStr.length()<2)
                                dayOfMonthStr="0"+dayOfMonthStr;
                            datereg_text.setText(year+"/"+monthOfYearStr+"/"+dayOfMonthStr);
                        }
                    },
                    datePersian.getPersianYear(),
                    datePersian.getPersianMonth(),
                    datePersian.getPersianDay()
            );
            datePickerDialog.setThemeDark(false);
            datePickerDialog.setTypeface("IRANSans");
            datePickerDialog.show(getFragmentManager(), "tpd");
        });
        // Insurer names are fixed in this order, and the order matters because the saved insurer
        // id is worked out from the position.
        final Spinner ID_Insurance = findViewById(R.id.Insurance);
        List<String> list = new ArrayList<>();
        list.add("پاسارگاد");
        list.add("کارآفرین");
        list.add("ایران");
        list.add("دی");
        list.add("سامان");
        list.add("کوثر");
        list.add("معلم");
        list.add("آسیا");
        list.add("دانا");
        list.add("سینا");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ID_Insurance.setAdapter(dataAdapter);

        final TextInputEditText namereg=findViewById(R.id.txt_namereg);
        final TextInputEditText namereg1=findViewById(R.id.txt_namereg1);
        final TextInputEditText address=findViewById(R.id.txt_addressreg);
        final TextInputEditText email=findViewById(R.id.txt_emailreg);
        final TextView btn_signup=findViewById(R.id.btn_updatedata);
        btn_signup.setOnClickListener(v -> {
            // Before any city has loaded, the city spinner has no selection and returns a negative
            // position. Stopping here keeps the lookup below from indexing an empty list.
            if (Sp_city.getSelectedItemPosition() < 0) { // no city before the cities have come
                Toast.makeText(this, "فرم را بصورت کامل پر کنید", Toast.LENGTH_SHORT).show();
                return;
            }
            // ArrayAdapter item ids equal positions, so the first insurer is sent as 1 and the
            // tenth as 10.
            int idINS = (int) ID_Insurance.getSelectedItemId() + 1;
            // The same position-as-id rule maps each spinner to its server id through the parallel
            // lists. For example, the third province shown sends province_id_items.get(2).
            Integer idPRO =province_id_items.get((int)Sp_province.getSelectedItemId());
            Integer idCity =city_id_items.get((int)Sp_city.getSelectedItemId());
            // Name, surname, address and email must each be non-blank after trimming before
            // anything is sent.
            if (!namereg.getText().toString().trim().isEmpty()&&!namereg1.getText().toString().trim().isEmpty()&&!address.getText().toString().trim().isEmpty()&&!email.getText().toString().trim().isEmpty()) {
                btn_signup.setEnabled(false);
                btn_signup.setBackgroundColor(Color.parseColor("#A6A4A4"));
                btn_signup.setText("در حال ذخیره سازی اطلاعات");
                // The name is sent as the first and last parts joined by one space, and all ids
                // are sent as strings.
                SendDataUser(namereg.getText().toString()+" "+namereg1.getText().toString(),idINS+"",MobileUser,email.getText().toString(),idCity.toString(),idPRO.toString(),address.getText().toString(),datereg_text.getText().toString());
            }else{
                Toast.makeText(this, "فرم را بصورت کامل پر کنید", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Posts the profile as one JSON object in which "New" is always "1". The boolean "Successful"
     * in the response decides between finishing into MainActivity and re-enabling the button for
     * another try.
     */
    private void SendDataUser(String Title,String Insurance,String Mobile,String Email,String City,String Province,String Address,String DateBirth) {

        Map<String,String> Param=new HashMap<>();
        Param.put("New","1");
        Param.put("Name",Title);
        Param.put("Insurance",Insurance);
        Param.put("Mobile",Mobile);
        Param.put("Email",Email);
        Param.put("City",City);
        Param.put("Province",Province);
        Param.put("Address",Address);
        Param.put("DateBirth",DateBirth);
        JsonObjectRequest Request = new JsonObjectRequest(com.android.volley.Request.Method.POST, URI_SHOW_USER, new JSONObject(Param),
                response -> {
                    try {
                        shPref = getSharedPreferences("MyPref", MODE_PRIVATE);
                        if (response.getBoolean("Successful")) {
                            Toast.makeText(this, "اطلاعات با موفقیت ثبت شد", Toast.LENGTH_LONG).show();
                            SharedPreferences.Editor editor = shPref.edit();
                            // The stored Phone is the mobile from the intent, and Name is the
                            // joined full name that was sent.
                            editor.putString("Phone", MobileUser);
                            editor.putString("Status", "1");
                            editor.putString("Name", Title);
                            editor.apply();
                            // Calling finish() after starting MainActivity removes this form from
                            // the back stack, so Back does not return to it.
                            Intent intent = new Intent(CompleteInformationActivity.this, MainActivity.class);
                            intent.putExtra("mobile",MobileUser);
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(this, "ثبت اطلاعات با مشکل روبرو شده است", Toast.LENGTH_LONG).show();
                            ResetSaveButton();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> {
                    // A network or server error shows the Volley message with a suffix, then
                    // unlocks the button so the user can resend.
                    Toast.makeText(this,error.getMessage()+"خطای شماره یک", Toast.LENGTH_LONG).show();
                    ResetSaveButton();
                });
        // The timeout is 0 ms, which HurlStack passes to HttpURLConnection, where 0 means no
        // limit; at most one retry is allowed. The same policy is used for every request on this
        // screen.
        Request.setRetryPolicy(new DefaultRetryPolicy(0,1,1.0f));
        requestQueue.add(Request);
    }
    /** The save button as it was before saving, for another try. */
    private void ResetSaveButton() {
        TextView btn_signup = findViewById(R.id.btn_updatedata);
        btn_signup.setEnabled(true);
        // Restores the drawable background that was replaced by a grey colour while saving.
        btn_signup.setBackgroundResource(R.drawable.bg_button);
        btn_signup.setText("ثبت اطلاعات");
    }

    /**
     * Loads all provinces with a GET on the city endpoint; each element must carry "PName" and
     * "ID". Both lists are rebuilt and a new adapter is set, so earlier entries are dropped.
     */
    private void GetProvince() {
        JsonArrayRequest Request = new JsonArrayRequest(com.android.volley.Request.Method.GET, URI_SHOW_CITY, null,
                response -> {
                    try {
                        province_items = new ArrayList<>();
                        province_id_items = new ArrayList<>();
                        // An empty array leaves the province spinner with no entries, so no city
                        // request follows and saving stops at the city check.
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject jsonobjectProvince = response.getJSONObject(i);
                            province_items.add(jsonobjectProvince.getString("PName"));
                            province_id_items.add(jsonobjectProvince.getInt("ID"));
                        }
                        ArrayAdapter<String> spinnyArrayAdapterProvince = new ArrayAdapter<>(CompleteInformationActivity.this, android.R.layout.simple_dropdown_item_1line, province_items);
                        spinnyArrayAdapterProvince.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        Sp_province.setAdapter(spinnyArrayAdapterProvince);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> Toast.makeText(CompleteInformationActivity.this, error.getMessage(), Toast.LENGTH_LONG).show());
        Request.setRetryPolicy(new DefaultRetryPolicy(0,1,1.0f));
        requestQueue.add(Request);
    }


    /**
     * Loads one province's cities with a POST whose only input is the id query parameter; for
     * example, id 8 requests "?id=8". The response has the same "PName"/"ID" shape as the province
     * list.
     */
    private void GetCity(final int id) {
        JsonArrayRequest Request = new JsonArrayRequest(com.android.volley.Request.Method.POST, URI_SHOW_CITY + "?id=" + id, null,
                response -> {
                    try {
                        city_items = new ArrayList<>();
                        city_id_items = new ArrayList<>();
                        // The city id list is rebuilt alongside the names, so the save handler's
                        // position lookup matches whatever list is currently shown.
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject jsonobjectCity = response.getJSONObject(i);
                            city_items.add(jsonobjectCity.getString("PName"));
                            city_id_items.add(jsonobjectCity.getInt("ID"));
                        }
                        ArrayAdapter<String> spinnyArrayAdapterCity = new ArrayAdapter<>(CompleteInformationActivity.this, android.R.layout.simple_dropdown_item_1line, city_items);
                        spinnyArrayAdapterCity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        Sp_city.setAdapter(spinnyArrayAdapterCity);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> Toast.makeText(CompleteInformationActivity.this, error.getMessage(), Toast.LENGTH_LONG).show());
        Request.setRetryPolicy(new DefaultRetryPolicy(0,1,1.0f));
        requestQueue.add(Request);
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers so that queued requests are no longer run once the
        // activity is gone.
        requestQueue.stop();
    }
}
