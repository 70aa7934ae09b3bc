/*
 * Exercises referral earnings: a second user is created directly on the backend, the signed-in
 * user enters codes on the take-money screen, and the referral count on the dashboard opens the
 * list of invited users. The first test walks the form's refusals in order (empty code, own
 * number, unknown number) before a valid code succeeds, then reopens the screen to find the form
 * locked. The second test also checks that opening and leaving the list three times does not leave
 * extra Volley network threads alive.
 */
package com.evnozo.bimro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.android.volley.NetworkDispatcher;

import org.junit.Test;

/** Job 12: earning money by referral codes, and the referrals list. */
public class EarnTest extends AppTest {

    @Test
    public void referralCodeOfAnotherUserIsTakenOnce() throws Exception {
        // Builds a second number by replacing the first four characters of mobile with 0935, e.g.
        // 09121234567 becomes 09351234567, so it differs from the signed-in user's number.
        String friend = "0935" + mobile.substring(4);
        backend("GET", "/api/verificationcode/" + friend, null);
        // A verification code is requested for the number before the user is created with New=1.
        backend("POST", "/api/user", new org.json.JSONObject().put("New", "1").put("Name", "Friend").put("Mobile", friend));

        MainActivity main = signedIn();
        main.findViewById(R.id.btn_cashmony).performClick();
        waitFor(() -> shown(main) instanceof TakemoneyFragment && text(main, R.id.txttakemoney).length() > 0);
        assertTrue(text(main, R.id.txttakemoney).contains(com.evnozo.bimro.Data.MyNumber.convertENtoFA(mobile)));
        EditText code = main.findViewById(R.id.txt_codtakemoney);

        main.findViewById(R.id.btn_sendtakemoney).performClick();
        // An empty code is refused at once, so the toast is checked without waiting.
        assertEquals("کد را وارد کنید", toast());
        code.setText(mobile);
        main.findViewById(R.id.btn_sendtakemoney).performClick();
        waitFor(() -> toast().contains("خودتان"));
        code.setText("09990000000");
        main.findViewById(R.id.btn_sendtakemoney).performClick();
        waitFor(() -> toast().contains("معتبر نیست"));
        code.setText(friend);
        main.findViewById(R.id.btn_sendtakemoney).performClick();
        waitFor(() -> toast().contains("با موفقیت"));

        main.findViewById(R.id.btn_about).performClick();
        main.findViewById(R.id.btn_cashmony).performClick();
        waitFor(() -> shown(main) instanceof TakemoneyFragment && text(main, R.id.txttakemoney).length() > 0);
        // Once a code has been accepted, reopening the screen finds both the button and the code
        // field disabled.
        waitFor(() -> !main.findViewById(R.id.btn_sendtakemoney).isEnabled());
        assertFalse(main.findViewById(R.id.txt_codtakemoney).isEnabled());
        // The owner of the entered code, not the signed-in user, ends up with 5000 credit.
        assertEquals(5000, backend("GET", "/api/dashboard/" + friend, null).getInt("Credit"));
    }

    @Test
    public void referralCountOpensTheReferralsList() throws Exception {
        register();
        String invited = "0935" + mobile.substring(4);
        backend("GET", "/api/verificationcode/" + invited, null);
        backend("POST", "/api/user", new org.json.JSONObject().put("New", "1").put("Name", "Invited Friend").put("Mobile", invited));
        // Records the referral directly on the backend with the signed-in user's number as the
        // code, so the dashboard shows one referral and 5000 toman earned.
        backend("POST", "/api/off?code=" + mobile + "&Mobile=" + invited, null);

        MainActivity main = signedIn();
        waitFor(() -> text(main, R.id.txtdashboarduserflower).equals("۱"));
        assertEquals("۵۰۰۰ تومان ", text(main, R.id.txtdashboardcashmony));
        main.findViewById(R.id.txtdashboarduserflower).performClick();
        waitFor(() -> shown(main) instanceof ReferencelistsFragment && text(main, R.id.txtreferene).contains("Invited Friend"));

        // Thread count before the loop; each round goes back to the dashboard and reopens the
        // list, and afterwards the count must settle back to this value or lower.
        long threads = networkThreads();
        for (int i = 0; i < 3; i++) {
            main.onBackPressed();
            waitFor(() -> shown(main) instanceof DashboardFragment && text(main, R.id.txtdashboarduserflower).equals("۱"));
            main.findViewById(R.id.txtdashboarduserflower).performClick();
            waitFor(() -> shown(main) instanceof ReferencelistsFragment && text(main, R.id.txtreferene).contains("Invited Friend"));
        }
        waitFor(() -> networkThreads() <= threads);
    }

    /** The live threads of the app's request queues. */
    private static long networkThreads() {
        // Counts every live thread in the JVM that is a NetworkDispatcher, the worker thread type
        // of Volley request queues.
        return Thread.getAllStackTraces().keySet().stream().filter(NetworkDispatcher.class::isInstance).count();
    }
}
