/*
 * Collects a mobile number, asks the server for a verification code for it, then checks the code
 * the user types against the one the server sent back. At start only the mobile card is visible. A
 * valid number hides it and shows the code card. SendMobile fills ServerCode, Status and Name when
 * the response arrives, and the code button reads those fields, so pressing it before the response
 * leaves ServerCode empty and takes the rejection branch. On a match, the phone, status and name
 * are saved to "MyPref", SplashActivity is started and this activity finishes. The request queue
 * is built in onCreate and stopped in onDestroy.
 */
package com.evnozo.bimro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.evnozo.bimro.Data.SSLSocketFactory;
import com.google.android.material.textfield.TextInputLayout;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationCodeActivity extends AppCompatActivity {
    EditText txtcode,txtmobile;
    Button btnmobile,btncode;
    TextInputLayout txtinmobile ;
    RequestQueue requestQueue;
    /**
     * ServerCode, Status and Name start empty and are written only by SendMobile's response
     * listener; an empty ServerCode is what keeps the code button from accepting anything.
     */
    String URI_SHOW_VERIFICATIONCODE = "https://app.example/api/verificationcode",ServerCode = "",Status="",Name="";
    JSONObject CodeRequest;
    int RunID   =0;
    CardView card_view_code , card_view_mobile;
    SharedPreferences shPref;
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump's interceptors act on the views this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verificationcode);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        shPref = getSharedPreferences("MyPref", MODE_PRIVATE);
        // Every request goes through a HurlStack whose HTTPS connections use the socket factory
        // from SSLSocketFactory.createSslSocketFactory(); the null first argument means URLs are
        // not rewritten.
        requestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(null, SSLSocketFactory.createSslSocketFactory()));
        btnmobile = findViewById(R.id.btn_mobile);
        txtmobile = findViewById(R.id.txt_mobile);
        txtinmobile = findViewById(R.id.mobile);
        card_view_mobile = findViewById(R.id.card_view_mobile);
        card_view_code = findViewById(R.id.card_view_code);
        btncode = findViewById(R.id.btn_code);
        txtcode = findViewById(R.id.txt_code);
        // The three code views stay hidden until the mobile button accepts a number.
        btncode.setVisibility(View.GONE);
        txtcode.setVisibility(View.GONE);
        card_view_code.setVisibility(View.GONE);
        btnmobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // matches() needs the whole text to fit: "09121234567" and "+989121234567" pass,
                // "9121234567" passes because the prefix is optional, and "0912123456" fails with
                // only eight digits after the 9.
                if (!txtmobile.getText().toString().matches("(\\+98|0)?9\\d{9}")) {
                    Toast.makeText(VerificationCodeActivity.this, "شماره موبایل نامعتبر هست", Toast.LENGTH_SHORT).show();
                } else {
                        Toast.makeText(VerificationCodeActivity.this, "پیامک فعال سازی برای شما ارسال شد", Toast.LENGTH_SHORT).show();
                       // The request is sent and the panels switch at once, without waiting for
                       // the server's reply.
                       SendMobile(txtmobile.getText().toString());
                        btnmobile.setVisibility(View.GONE);
                        txtmobile.setVisibility(View.GONE);
                        txtinmobile.setVisibility(View.GONE);
                        card_view_mobile.setVisibility(View.GONE);
                        card_view_code.setVisibility(View.VISIBLE);
                        btncode.setVisibility(View.VISIBLE);
                        txtcode.setVisibility(View.VISIBLE);
                }
            }
        });
        btncode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // the entered code is compared with the one returned by the server
                    if (txtcode!=null && !txtcode.getText().toString().isEmpty() && !ServerCode.isEmpty()) {
                        // Both sides are compared as ints, so leading zeros do not matter: typed
                        // "0123" equals a server code "123".
                        if (Integer.parseInt(txtcode.getText().toString()) == Integer.parseInt(ServerCode)) {
                            Toast.makeText(VerificationCodeActivity.this,"کد وارد شده صحیح می باشد", Toast.LENGTH_LONG).show();
                            shPref = getSharedPreferences("MyPref",MODE_PRIVATE);
                            SharedPreferences.Editor editor = shPref.edit();
                            // The phone saved is the raw text typed, in whichever of the accepted
                            // forms the user used.
                            editor.putString("Phone", txtmobile.getText().toString());
                            editor.putString("Status", Status);
                            editor.putString("Name", Name);
                            // apply() writes to disk in the background, so the values are in
                            // memory before SplashActivity starts.
                            editor.apply();
                            Intent intent = new Intent(VerificationCodeActivity.this, SplashActivity.class);
                            startActivity(intent);
                            // Finishing removes this screen, so back from SplashActivity does not
                            // return to it.
                            finish();
                        }
                        else{
                            Toast.makeText(VerificationCodeActivity.this," کد وارد شده صحیحی نمی باشد", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Reached when the field is empty or no code has arrived from the server
                        // yet.
                        Toast.makeText(VerificationCodeActivity.this, " کد وارد شده صحیحی نمی باشد", Toast.LENGTH_LONG).show();
                    }
                }

        });
    }
    /**
     * The number goes into the URL as a path segment, e.g. ".../verificationcode/09121234567". If
     * "Code" is missing from the response, nothing is assigned. If only "Status" or "Name" is
     * missing, ServerCode is updated but the later fields keep their old values.
     */
    private void SendMobile(String Mob) {
        String url = URI_SHOW_VERIFICATIONCODE + "/" + Mob;
        // CodeRequest is never assigned in this class, so it is null and the GET carries no body.
        JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET,url,
                CodeRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                try {
                    ServerCode = response.getString("Code");
                    Status = response.getString("Status");
                    Name = response.getString("Name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(VerificationCodeActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        // A zero timeout reaches HttpURLConnection as no connect or read timeout at all, and
        // Volley tries at most one retry.
        objectRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        requestQueue.add(objectRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue keeps it from dispatching responses to a destroyed activity.
        requestQueue.stop();
    }
}
