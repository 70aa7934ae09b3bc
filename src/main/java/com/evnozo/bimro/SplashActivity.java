/*
 * Acts as the full-screen entry screen and routes the user to the next activity. onCreate builds a
 * Volley queue, stores the installed versionName in ver and checks connectivity. When a network is
 * connected, the user's saved phone and status are read after two seconds. With no saved phone the
 * next screen is verification; with status "0" it is profile completion; otherwise Appver asks the
 * server for app settings. Appver then opens the update screen when the server's version is
 * higher, or the main screen when IsPass is false. With no connection, a snackbar offers a retry
 * that runs the same check again. The fields carry state between these steps.
 */
package com.evnozo.bimro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.evnozo.bimro.Data.SSLSocketFactory;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    RequestQueue requestQueue;
    JSONObject VerRequest;
    String URI_SHOW_SETTINGAPP = "https://app.example/api/settingapp";
    SharedPreferences shPref;
    /**
     * Set once in onCreate and compared numerically against the server's Version in Appver.
     */
    String ver="";
    String NewVer="";
    String Des="";
    String MyPhone="";
    String MyStatus="";
    String MyName="";
    /**
     * The server's IsPass flag. When it is true and no update is needed, the splash starts no
     * other screen.
     */
    Boolean ISPASS=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Built with the application context and the socket factory from SSLSocketFactory. Stopped
        // in onDestroy.
        requestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(null, SSLSocketFactory.createSslSocketFactory()));
        try {
            ver=getAppVersion();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Passes the activity itself. The same context is later used to start the next activities.
        hasInternetConnection(this);
    }

    /**
     * Sends a GET to the settings URL with the mobile number appended as a path segment. The
     * response decides between the update screen and the main screen.
     */
    private void Appver(final Context context, String Mobile) {
        String url = URI_SHOW_SETTINGAPP + "/" + Mobile;
        JsonObjectRequest Info = new JsonObjectRequest(Request.Method.GET, url, VerRequest, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {


                try {

                    NewVer=response.getString("Version");
                    Des=response.getString("Description");
                    ISPASS=response.getBoolean("IsPass");

                    // Both versions are parsed as decimals, so "1.2" against "1.3" opens the
                    // update screen. "1.10" parses as 1.1, which ranks below "1.9".
                    if(Double.parseDouble(ver)<Double.parseDouble(NewVer)){
                        Intent intent = new Intent(context, UpdateActivity.class);
                        intent.putExtra("Version", NewVer);
                        intent.putExtra("Description", Des);
                        // IsImportant is read from the response only on this branch and is passed
                        // on to UpdateActivity.
                        intent.putExtra("IsImportant", response.getBoolean("IsImportant"));
                        context.startActivity(intent);
                        finish();

                    }else{
                        // When IsPass is true, neither branch starts an activity, and the splash
                        // stays on screen.
                        if(!ISPASS) {
                            Intent intent = new Intent(context, MainActivity.class);
                            intent.putExtra("IsMessage", response.getBoolean("IsMessage"));
                            intent.putExtra("Message", response.getString("Message"));
                            context.startActivity(intent);
                            finish();
                        }
                    }

                } catch (JSONException e) {
                    // A missing key is only logged, and the splash stays where it is.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The network error is shown, but this path offers no retry.
                Toast.makeText (SplashActivity.this , error.getMessage () , Toast.LENGTH_LONG).show ();
            }
        });
        Info.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1.0f));
        requestQueue.add(Info);
    }

    /**
     * Returns nothing; the outcome is acted on directly. A network counts if it is wifi, mobile or
     * the active network and is connected. A connected active network sets both flags, so only the
     * OR below matters.
     */
    public void hasInternetConnection(final Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean wifiConnected = false;
        boolean mobileConnected = false;
        NetworkInfo activeNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (activeNetwork != null && activeNetwork.isConnected()) {
            wifiConnected = true;
        }
        activeNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (activeNetwork != null && activeNetwork.isConnected()) {
            mobileConnected = true;
        }
        activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            wifiConnected = true;
            mobileConnected = true;
        }

        if (true == wifiConnected || true == mobileConnected) {
            // Reads the app's private preferences file, which holds the saved login state.
            shPref=getSharedPreferences("MyPref",MODE_PRIVATE);
                // The Handler is created on the calling thread, which here is the main thread
                // (onCreate or the snackbar click). The routing therefore runs on the main thread
                // after 2000 ms.
                new Handler ().postDelayed (new Runnable () {
                    @Override
                    public void run ( ) {
                            if (isFinishing ()) return; // the user has left the splash



                            // Each value defaults to an empty string when it was never saved.
                            MyPhone=shPref.getString("Phone","");
                            MyStatus=shPref.getString("Status","");
                            MyName=shPref.getString("Name","");
                            // A missing phone goes to verification first. Only after that does the
                            // status decide between profile completion and the server check.
                            if("".equals(MyPhone)){
                                Intent intent = new Intent(SplashActivity.this, VerificationCodeActivity.class);
                                startActivity (intent);
                                finish();
                            }
                            else if(MyStatus.equals("0")){
                                Intent intent = new Intent(context, CompleteInformationActivity.class);
                                intent.putExtra("mobile",MyPhone);
                                context.startActivity(intent);
                                finish();
                            }else{
                                Appver(context,MyPhone);
                            }



                    }
                } , 2000);
            }else {
                // The duration is given as a custom value of 20000 ms. The action reruns the whole
                // check, so tapping it once a network is connected schedules the delayed routing.
                Snackbar.make (findViewById (R.id.splashlayout),
                        "اتصال به اینترنت برقرار نیست", 20000)
                        .setAction ("تلاش مجدد" , new View.OnClickListener () {
                            @Override
                            public void onClick ( View view ) {
                                System.out.println ("Clicked");
                                hasInternetConnection (context);

                            }
                        })
                        .setActionTextColor (getResources ().getColor (R.color.colorAccent))
                        .show ();
            }
    }
    public String getAppVersion() throws PackageManager.NameNotFoundException {
        // Flag 0 requests no extra package details. Only versionName is used.
        final PackageInfo info = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
        return info.versionName;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers so no further requests from it are processed after the
        // activity is destroyed.
        requestQueue.stop();
    }
}
