/*
 * Tests of the sign-in and registration screens, driven directly as activities. The first test
 * enters a bad and then a valid mobile number on the sign-in screen and waits for the code the
 * server sent. It rejects a wrong code and accepts the right one, which stores the phone with
 * status 0 and restarts at the splash. The second test fills the registration form step by step,
 * checking each incomplete submit is refused, and checks that the saved name reaches the server
 * and the main screen.
 */
package com.evnozo.bimro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Jobs 2 and 3: signing in with an SMS code, and completing the registration. */
public class SignInTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void signInWithTheCodeTheServerSent() {
        VerificationCodeActivity activity = Robolectric.buildActivity(VerificationCodeActivity.class).setup().get();
        EditText txtmobile = activity.findViewById(R.id.txt_mobile);
        // Too short a number is refused, and the code card stays hidden.
        txtmobile.setText("0812345678");
        activity.findViewById(R.id.btn_mobile).performClick();
        assertEquals("شماره موبایل نامعتبر هست", toast());
        assertEquals(View.GONE, activity.findViewById(R.id.card_view_code).getVisibility());

        txtmobile.setText(mobile);
        activity.findViewById(R.id.btn_mobile).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_view_code).getVisibility());
        // ServerCode is filled when the server answers, after the card has been shown.
        waitFor(() -> !activity.ServerCode.isEmpty());

        EditText txtcode = activity.findViewById(R.id.txt_code);
        // Picks a code that surely differs from the server's: 1001 if the server sent 1000,
        // otherwise 1000.
        txtcode.setText(activity.ServerCode.equals("1000") ? "1001" : "1000");
        activity.findViewById(R.id.btn_code).performClick();
        assertEquals(" کد وارد شده صحیحی نمی باشد", toast());

        txtcode.setText(activity.ServerCode);
        activity.findViewById(R.id.btn_code).performClick();
        SharedPreferences pref = app.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        assertEquals(mobile, pref.getString("Phone", ""));
        // Status 0 marks a sign-in whose registration is not yet complete.
        assertEquals("0", pref.getString("Status", ""));
        assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registrationIsCompletedAndSaved() throws Exception {
        // Asks the server for a verification code for this number before the form is opened.
        backend("GET", "/api/verificationcode/" + mobile, null);
        CompleteInformationActivity activity = Robolectric.buildActivity(CompleteInformationActivity.class,
                new Intent().putExtra("mobile", mobile)).setup().get();
        activity.findViewById(R.id.btn_updatedata).performClick();
        assertEquals("فرم را بصورت کامل پر کنید", toast());
        Spinner province = activity.findViewById(R.id.province);
        Spinner city = activity.findViewById(R.id.city);
        // Both spinners load asynchronously; the province needs more than one entry so that index
        // 1 exists.
        waitFor(() -> province.getCount() > 1 && city.getCount() > 0);
        String firstCity = (String) city.getItemAtPosition(0);
        province.setSelection(1);
        // Choosing another province reloads the cities, seen by the first city changing.
        waitFor(() -> !city.getItemAtPosition(0).equals(firstCity));

        pickTodayWith(activity.findViewById(R.id.icon_dateEX));
        String date = ((EditText) activity.findViewById(R.id.txt_datereg)).getText().toString();
        // The picked date is written as a four-digit year beginning with 14, then two-digit month
        // and day.
        assertTrue(date, date.matches("14\\d\\d/\\d\\d/\\d\\d"));

        ((EditText) activity.findViewById(R.id.txt_namereg)).setText("Sara");
        ((EditText) activity.findViewById(R.id.txt_namereg1)).setText("Karimi");
        ((EditText) activity.findViewById(R.id.txt_emailreg)).setText("sara@example.com");
        // Names and email alone are still refused; the address completes the form.
        activity.findViewById(R.id.btn_updatedata).performClick();
        assertEquals("فرم را بصورت کامل پر کنید", toast());

        ((EditText) activity.findViewById(R.id.txt_addressreg)).setText("Tehran");
        activity.findViewById(R.id.btn_updatedata).performClick();
        waitFor(activity::isFinishing);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The server stores first and last name joined by a space, and the main screen shows the
        // same.
        assertEquals("Sara Karimi", backend("GET", "/api/user/" + mobile, null).getString("Name"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("Sara Karimi", text(main, R.id.txtusername));
    }
}
