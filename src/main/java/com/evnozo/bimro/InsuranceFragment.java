/*
 * Shows one insurance record as a block of HTML text. onCreateView reads the user's mobile from
 * the activity's txtusermobile view, turns its Persian digits into ASCII and POSTs it with the
 * "ID" argument to the insurance endpoint. The listener reads the "Insurance", "Insure1" and
 * "Insure2" objects, turns the payment interval and reminder flags into labels, and writes the
 * whole summary into txt_insurance. onDestroyView stops the queue.
 */
package com.evnozo.bimro;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One insurance record, read only; argument "ID". InsuranceAddFragment edits it.
 */
public class InsuranceFragment extends Fragment {

    RequestQueue requestQueue;
    String URI_SHOW_INSURANCE = "https://insurance-app.example/api/insurance";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_insurance, container, false);
        if (getActivity() != null) {
            requestQueue = Volley.newRequestQueue(getContext(), new HurlStack(null, SSLSocketFactory.createSslSocketFactory()));
            // txtusermobile belongs to the hosting activity's layout, not this fragment's, so it
            // is looked up on the activity.
            TextView txt_mobile = getActivity().findViewById(R.id.txtusermobile);
            Bundle bundle = getArguments();
            if (bundle != null) {
                // The mobile is displayed with Persian digits; it is sent with ASCII ones.
                GetInsurance(bundle.getString("ID"), MyNumber.convertFAtoEN(txt_mobile.getText().toString()));
            }
        }
        return view;
    }

    private void GetInsurance(String ID, String ID_User) {
        Map<String, String> param = new HashMap<>();
        // The body is a JSON object of string values: "New" fixed at "1", the insurance ID and the
        // user's mobile as ID_User.
        param.put("New", "1");
        param.put("ID", ID);
        param.put("ID_User", ID_User);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, URI_SHOW_INSURANCE, new JSONObject(param), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (getView() == null) return;
                try {
                    JSONObject insurance = response.getJSONObject("Insurance");
                    // Payment interval in months, as InsuranceAddFragment saves it
                    String paymentModel;
                    // 3 maps to the quarterly label, 6 to half-yearly and 12 to yearly; any other
                    // value, 1 included, shows the monthly label.
                    switch (insurance.getInt("PaymentModel")) {
                        case 3:
                            paymentModel = "سه ماهه";
                            break;
                        case 6:
                            paymentModel = "شش ماهه";
                            break;
                        case 12:
                            paymentModel = "یک ساله";
                            break;
                        default:
                            paymentModel = "ماهانه";
                    }
                    // Each flag equal to 1 appends its label, so with reminder and motivation set
                    // and birth unset the text is the instalment label followed by the
                    // motivational-quotes label; with no flag set the "none" label is used.
                    String reminders = "";
                    if (insurance.getInt("ISReminder") == 1)
                        reminders += " قسط ";
                    if (insurance.getInt("ISBirth") == 1)
                        reminders += " تولد ";
                    if (insurance.getInt("ISMotivation") == 1)
                        reminders += " جملات انگیزشی ";
                    if (reminders.isEmpty())
                        reminders = " ندارد ";

                    TextView txt_insurance = getView().findViewById(R.id.txt_insurance);
                    // Digit conversion runs over the whole assembled string, so dates, amounts,
                    // percentages and names all get Persian digits; the tags hold no digits, so
                    // each <br/> still breaks the line.
                    txt_insurance.setText(Html.fromHtml(MyNumber.convertENtoFA(
                            "بیمه گذار : " + response.getJSONObject("Insure1").getString("Name") +
                            "<br/> بیمه شونده : " + response.getJSONObject("Insure2").getString("Name") +
                            "<br/> تاریخ شروع : " + insurance.getString("Date") +
                            "<br/> شماره بیمه نامه : " + insurance.getString("Number") +
                            "<br/> مدت : " + insurance.getString("Length") + " سال " +
                            "<br/> سپرده اولیه : " + insurance.getString("InitialDeposit") + " تومان " +
                            "<br/> افزایش سالانه : " + insurance.getString("PercentUp") + " درصد " +
                            "<br/> روش پرداخت : " + paymentModel +
                            "<br/> یادآوری : " + reminders)));
                } catch (JSONException e) {
                    // A missing object or key throws JSONException, and txt_insurance keeps its
                    // layout text.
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
        // Initial timeout of 0 ms, one retry, backoff multiplier 1.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, 1));
        requestQueue.add(jsonObjectRequest);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        requestQueue.stop();
    }
}
