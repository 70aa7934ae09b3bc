/*
 * Tests the drawer and its About and Contact pages, the password setting, the bottom bar and exit
 * dialog, and how notification extras route a new MainActivity. One test opens fifteen screens and
 * leaves each before its requests are answered, and the app must end on the dashboard.
 * controller() writes a phone number and Status into MyPref before building the activity, so each
 * notification start uses the test's mobile.
 */
package com.evnozo.bimro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 9, 11, 13 and 24: the drawer and its pages, settings, the bottom bar, notifications. */
public class NavigationTest extends AppTest {

    @Test
    public void drawerOpensAndItsPagesWork() throws Exception {
        MainActivity main = signedIn();
        DrawerLayout drawer = main.findViewById(R.id.drawer);
        // computeScroll: the slide moves on at each frame that is drawn
        main.findViewById(R.id.btn_navigationdrawer).performClick();
        // The drawer slides in from the right, so right gravity is checked.
        waitFor(() -> { drawer.computeScroll(); return drawer.isDrawerOpen(Gravity.RIGHT); });
        main.findViewById(R.id.btn_navigationdrawer).performClick();
        waitFor(() -> { drawer.computeScroll(); return !drawer.isDrawerVisible(Gravity.RIGHT); });

        main.findViewById(R.id.btn_about).performClick();
        waitFor(() -> shown(main) instanceof AboutFragment);
        // The About page must show the about_text string somewhere inside the fragment container.
        assertTrue(findText(main.findViewById(R.id.fragment_container), main.getString(R.string.about_text)) != null);

        main.findViewById(R.id.btn_tiket).performClick();
        // The contact email is filled in once the page's data arrives; the form is sent only after
        // that.
        waitFor(() -> shown(main) instanceof ContactFragment && text(main, R.id.txt_emailbimro).contains("@"));
        ((EditText) main.findViewById(R.id.txt_namecontct)).setText("Ali");
        ((EditText) main.findViewById(R.id.txt_emailcontact)).setText("ali@example.com");
        ((EditText) main.findViewById(R.id.txt_textcontact)).setText("Hello");
        main.findViewById(R.id.btn_sendcontact).performClick();
        waitFor(() -> "پیام شما با موفقیت ارسال شد".equals(toast()));
        // After sending, the button is enabled again with its label restored.
        assertTrue(main.findViewById(R.id.btn_sendcontact).isEnabled());
        assertEquals("ارسال پیام", text(main, R.id.btn_sendcontact));
    }

    @Test
    public void screensLeftBeforeTheirAnswersKeepTheAppRunning() throws Exception {
        MainActivity main = signedIn();
        // Values in MyBuy are written first so that screens reading a pending purchase have a
        // category, amount and product.
        main.getSharedPreferences("MyBuy", Context.MODE_PRIVATE).edit().putString("Category", "4")
                .putString("Amount", "1000").putString("Product", "1").commit();
        Bundle arguments = new Bundle();
        arguments.putString("ID", "1");
        // These four screens read an ID argument; all share the same Bundle with ID 1.
        Fragment[] opened = {new PackageFragment(), new BlogFragment(), new NoteFragment(), new InsuranceFragment()};
        for (Fragment screen : opened)
            screen.setArguments(arguments);
        // Each screen is opened and left before its replies arrive; the dashboard must be shown at
        // the end.
        for (Fragment screen : new Fragment[]{new smsFragment(), new ContactFragment(), opened[0],
                new ReferencelistsFragment(), new PaymentlistFragment(), new TakemoneyFragment(),
                new ResultpaymentFragment(), new ProfileFragment(), new ShopFragment(), opened[1], opened[2],
                opened[3], new NotesFragment(), new InsurancephotoFragment(), new MoneytobankFragment()})
            leftBeforeItsAnswers(main, screen);
        assertTrue(shown(main) instanceof DashboardFragment);
    }

    @Test
    public void passwordIsSavedOnlyWhenBothMatch() throws Exception {
        MainActivity main = signedIn();
        main.findViewById(R.id.btn_setting).performClick();
        waitFor(() -> main.findViewById(R.id.btn_savepasslogin) != null);
        EditText pass = main.findViewById(R.id.txt_passlogin), repeat = main.findViewById(R.id.txt_passlogin2);
        main.findViewById(R.id.btn_savepasslogin).performClick();
        // An empty password is refused first.
        assertEquals("رمز را وارد کنید", toast());
        pass.setText("1234");
        repeat.setText("1243");
        main.findViewById(R.id.btn_savepasslogin).performClick();
        // Mismatched entries, 1234 and 1243, are refused and nothing is saved.
        assertEquals("رمز و تکرار آن یکسان نیست", toast());
        repeat.setText("1234");
        main.findViewById(R.id.btn_savepasslogin).performClick();
        // Matching entries are stored in MyPref under PassLogin.
        assertEquals("1234", main.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("PassLogin", ""));
    }

    @Test
    public void bottomBarOpensEachSectionAndBackAtTheRootAsksToExit() throws Exception {
        MainActivity main = signedIn();
        BottomNavigationView bottom = main.findViewById(R.id.bottom_nav);
        // Each bottom bar item opens its own section: item_2 insurances, item_3 blogs, item_4
        // shop, item_5 financial, item_1 the dashboard.
        bottom.setSelectedItemId(R.id.item_2);
        waitFor(() -> shown(main) instanceof InsurancesFragment);
        bottom.setSelectedItemId(R.id.item_3);
        waitFor(() -> shown(main) instanceof BlogsFragment);
        bottom.setSelectedItemId(R.id.item_4);
        waitFor(() -> shown(main) instanceof ShopFragment);
        bottom.setSelectedItemId(R.id.item_5);
        waitFor(() -> shown(main) instanceof FinancialFragment);
        bottom.setSelectedItemId(R.id.item_1);
        waitFor(() -> shown(main) instanceof DashboardFragment);

        // Back on the dashboard, the root, shows a confirm dialog instead of leaving, and its
        // positive button finishes the activity.
        main.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(main::isFinishing);
    }

    @Test
    public void notificationsOpenTheirPostOrLink() throws Exception {
        register();
        // A type 2 notification activity is started first; its result is not checked further.
        main(new Intent().putExtra("IsNotification", true).putExtra("NotificationType", 2).putExtra("NotificationMessage", "1"));
        // Type 1 opens the blog post whose ID is the message, here post 2, and its title must
        // match the backend's.
        MainActivity blog = main(new Intent().putExtra("IsNotification", true).putExtra("NotificationType", 1).putExtra("NotificationMessage", "2"));
        waitFor(() -> shown(blog) instanceof BlogFragment && text(blog, R.id.txt_blogtitle).length() > 0);
        assertEquals(backend("GET", "/api/blog/2", null).getString("Title"), text(blog, R.id.txt_blogtitle));

        ActivityController<MainActivity> link = controller(new Intent().putExtra("IsNotification", true).putExtra("NotificationType", 3).putExtra("NotificationMessage", "https://app.example/news"));
        // Type 3 treats the message as a link and starts ACTION_VIEW with it.
        Intent browser = shadowOf(link.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://app.example/news"), browser.getData());
        // Pausing and resuming must not start the link a second time.
        link.pause().resume();
        assertNull(shadowOf(link.get()).getNextStartedActivity());
    }

    private MainActivity main(Intent intent) {
        return controller(intent).get();
    }

    private ActivityController<MainActivity> controller(Intent intent) {
        // Phone and Status are committed before the activity is built so it starts with the test's
        // mobile stored.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit()
                .putString("Phone", mobile).putString("Status", "1").commit();
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }
}
