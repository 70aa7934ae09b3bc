/*
 * Tests of the splash screen's choice of the next activity, based on the phone and status stored
 * in MyPref and the server's answer. splashOpens stores both values, starts the splash, waits for
 * it to finish and returns the activity it started. Further cases cover the update screen for an
 * older installed version, a number the splash neither leaves nor forwards, and the retry offered
 * without a network.
 */
package com.evnozo.bimro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Job 1: the start, from the splash screen, and the update screen it may open. */
public class StartTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent splashOpens(String phone, String status) {
        // commit writes synchronously, so the splash created next already reads these values.
        app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("Phone", phone).putString("Status", status).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(splash::isFinishing);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void freshInstallStartsOnTheSignIn() {
        // An empty phone means no sign-in yet.
        assertEquals(VerificationCodeActivity.class.getName(), splashOpens("", "").getComponent().getClassName());
    }

    @Test
    public void unfinishedRegistrationIsContinued() {
        // Status 0 sends the user to finish registering, with the phone passed on as the mobile
        // extra.
        Intent next = splashOpens(mobile, "0");
        assertEquals(CompleteInformationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(mobile, next.getStringExtra("mobile"));
    }

    @Test
    public void registeredUserReachesMainWithTheServersMessage() throws Exception {
        // Registering first lets the server recognise the number; the main screen then shows the
        // server's message in a dialog because IsMessage is set.
        register();
        Intent next = splashOpens(mobile, "1");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("IsMessage", false));

        Robolectric.buildActivity(MainActivity.class, next).setup();
        AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(message.isShowing());
    }

    @Test
    public void newerVersionOpensTheUpdate() throws Exception {
        register();
        // Lowering the installed version below the server's 1.0 makes the splash open the update
        // screen with that version.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
        Intent next = splashOpens(mobile, "1");
        assertEquals(UpdateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1.0", next.getStringExtra("Version"));

        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, next).setup().get();
        update.findViewById(R.id.btn_continue).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The same intent marked important hides the continue button, so the update cannot be
        // skipped.
        next.putExtra("IsImportant", true);
        UpdateActivity important = Robolectric.buildActivity(UpdateActivity.class, next).setup().get();
        assertEquals(View.GONE, important.findViewById(R.id.btn_continue).getVisibility());
    }

    @Test
    public void blockedUserStaysOnTheSplash() throws Exception {
        app.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString("Phone", "09000000000").putString("Status", "1").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // ISPASS turning true shows the splash got its answer; it must still be open with nothing
        // started.
        waitFor(() -> splash.ISPASS);
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void noNetworkOffersARetry() {
        // Clearing the active, wifi and mobile network info makes the splash see no connection.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The retry view is found while offline, before the connection is restored.
        View retry = findText(splash.getWindow().getDecorView(), "تلاش مجدد");
        assertTrue(findText(splash.getWindow().getDecorView(), "اتصال به اینترنت برقرار نیست").isShown());

        // With wifi connected, retry proceeds; no phone is stored, so the sign-in screen opens.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        retry.performClick();
        waitFor(splash::isFinishing);
        assertEquals(VerificationCodeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
