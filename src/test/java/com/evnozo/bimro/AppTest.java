package com.evnozo.bimro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.evnozo.bimro.Data.SSLSocketFactory;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

/**
 * What the tests share: the app run against the backend replacement (started around the test run by
 * stubs/backend/with-backend.sh), each test as a new user with a mobile of its own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static final Random RANDOM = new Random();

    protected final String mobile = "0912" + (1000000 + RANDOM.nextInt(9000000));

    /** Runs the main looper, while the network's threads answer, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!holds(condition)) {
            if (System.currentTimeMillis() > deadline)
                throw new AssertionError("timed out waiting; latest toast: " + ShadowToast.getTextOfLatestToast());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits, without running the looper (so the app has not had the answer yet), until the condition holds. */
    protected static void storedBeforeTheAnswer(Callable<Boolean> condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!holds(condition)) {
            if (System.currentTimeMillis() > deadline)
                throw new AssertionError("timed out waiting for the backend");
            Thread.sleep(10);
        }
    }

    private static boolean holds(Callable<Boolean> condition) {
        try {
            return Boolean.TRUE.equals(condition.call());
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Runs the looper until the requests that screen sent have been answered and handed to it, or its
     * queue has been stopped and its threads are done.
     */
    protected static void answered(Object screen) throws Exception {
        RequestQueue queue = (RequestQueue) read(screen, screen.getClass(), "requestQueue");
        Set<?> requests = (Set<?>) read(queue, RequestQueue.class, "mCurrentRequests");
        Thread[] threads = (Thread[]) read(queue, RequestQueue.class, "mDispatchers");
        waitFor(() -> {
            synchronized (requests) {
                return requests.isEmpty() || Arrays.stream(threads).noneMatch(Thread::isAlive);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object read(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Opens that screen and goes back before its answers come, then lets them arrive. */
    protected static void leftBeforeItsAnswers(FragmentActivity activity, Fragment screen) throws Exception {
        FragmentManager manager = activity.getSupportFragmentManager();
        manager.beginTransaction().replace(R.id.fragment_container, screen).addToBackStack(null).commit();
        manager.executePendingTransactions();
        manager.popBackStackImmediate();
        answered(screen);
    }

    /** A call to the backend replacement, as setup or to see what the app stored. */
    protected static JSONObject backend(String method, String path, JSONObject body) throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) new URL("https://app.example" + path).openConnection();
        connection.setSSLSocketFactory(SSLSocketFactory.createSslSocketFactory());
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        String answer = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return answer.startsWith("[") ? new JSONObject().put("List", new JSONArray(answer)) : new JSONObject(answer);
    }

    private boolean registered;

    /** This test's user, signed up and registered at the backend. */
    protected void register() throws Exception {
        if (registered)
            return;
        registered = true;
        backend("GET", "/api/verificationcode/" + mobile, null);
        backend("POST", "/api/user", new JSONObject().put("New", "1").put("Name", "Test User").put("Mobile", mobile)
                .put("Insurance", "1").put("Email", "test@example.com").put("City", "1").put("Province", "1")
                .put("Address", "Street 1").put("DateBirth", "1370/01/01"));
    }

    /** Money into this user's wallet, as the gateway's paid return would record it. */
    protected void topUp(int price) throws Exception {
        backend("POST", "/api/payment", new JSONObject().put("Cat", "1").put("CatBuy", "1").put("Product", "0")
                .put("Mobile", mobile).put("MobileCharge", "").put("Description", "top-up").put("Price", "" + price)
                .put("RefID", "1").put("Off", "0").put("Status", "1"));
    }

    /** Package 1 bought through the gateway, which makes this user's package active. */
    protected void buyPackage() throws Exception {
        String price = backend("GET", "/api/package/1", null).getString("Price");
        backend("POST", "/api/payment", new JSONObject().put("Cat", "2").put("CatBuy", "1").put("Product", "1")
                .put("Mobile", mobile).put("MobileCharge", "").put("Description", "package").put("Price", price)
                .put("RefID", "1").put("Off", "0").put("Status", "1"));
    }

    /** An insured person of this user, as the insured persons' sheet saves one; answers its ID. */
    protected String insure(String name) throws Exception {
        return backend("POST", "/api/insure", new JSONObject().put("New", "2").put("ID", "0").put("ID_User", mobile)
                .put("Name", name).put("Sex", "1").put("DateBirth", "1360/05/10").put("Mobile", "09351234567")
                .put("Status", "1")).getString("ID");
    }

    /** An insurance of this user between two new insured persons; answers its ID. */
    protected String insurance() throws Exception {
        return backend("POST", "/api/insurance", new JSONObject().put("New", "2").put("ID", "0").put("ID_User", mobile)
                .put("ID_Insure1", insure("Reza")).put("ID_Insure2", insure("Mina")).put("Number", "77").put("PercentUp", "10")
                .put("Affordability", "500").put("Length", "20").put("InitialDeposit", "1000").put("PaymentModel", "12")
                .put("Province", "1").put("City", "1").put("Date", "1400/01/15").put("ISReminder", "1")
                .put("ISMotivation", "0").put("ISBirth", "0")).getString("ID");
    }

    /** MainActivity as this registered, signed-in user reaches it, with the dashboard loaded. */
    protected MainActivity signedIn() throws Exception {
        register();
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit()
                .putString("Phone", mobile).putString("Status", "1").putString("Name", "Test User").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> text(main, R.id.txtusermoney).length() > 0);
        return main;
    }

    /** MainActivity as this user reaches it, with the bottom bar's item tapped and its screen shown. */
    protected MainActivity section(int item, Class<? extends Fragment> screen) throws Exception {
        MainActivity main = signedIn();
        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(item);
        waitFor(() -> screen.isInstance(shown(main)));
        return main;
    }

    /** The insurance list, opened from the bottom bar, with its summary loaded. */
    protected MainActivity insurances() throws Exception {
        MainActivity main = section(R.id.item_2, InsurancesFragment.class);
        waitFor(() -> text(main, R.id.txtinsuranese).length() > 0);
        return main;
    }

    /** The reminders, opened from the drawer, and the first one tapped until its note shows. */
    protected static void openFirstReminder(MainActivity main) {
        main.findViewById(R.id.btn_alerts).performClick();
        waitFor(() -> shown(main) instanceof NotesFragment);
        View reminder = row(main, R.id.notes_recyclerview, 0);
        String title = ((TextView) reminder.findViewById(R.id.textTitleAlert)).getText().toString();
        reminder.findViewById(R.id.cardView).performClick();
        waitFor(() -> shown(main) instanceof NoteFragment && text(main, R.id.txt_notetitle).equals(title));
    }

    /** What the backend holds of this user's wallet and SMS credit. */
    protected JSONObject dashboard() throws Exception {
        return backend("GET", "/api/dashboard/" + mobile, null);
    }

    /** The row at that position of a list, once it is laid out. */
    protected static View row(Activity activity, int recycler, int position) {
        RecyclerView list = activity.findViewById(recycler);
        waitFor(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The fragment of that class that the activity shows, once it shows one. */
    protected static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        Object[] found = new Object[1];
        waitFor(() -> (found[0] = activity.getSupportFragmentManager().getFragments().stream()
                .filter(type::isInstance).findFirst().orElse(null)) != null);
        return type.cast(found[0]);
    }

    /** Opens the date picker with that icon and confirms the day it offers, today. */
    protected static void pickTodayWith(View icon) {
        icon.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown TextView under root whose text is that. */
    protected static TextView findText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text) && root.isShown())
            return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
