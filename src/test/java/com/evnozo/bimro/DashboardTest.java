/*
 * Drives the signed-in MainActivity's dashboard under Robolectric and checks it against the
 * backend: the figures after a top-up, answering a work item from its sheet, closing that sheet
 * while its reply is pending, the work-items card hiding once every item is done, and the SMS
 * card's way to its purchase screen. Each test sets up backend state (register, topUp, backend
 * calls) before signedIn() returns the activity, so the first dashboard load already sees that
 * state.
 */
package com.evnozo.bimro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Jobs 4 to 6: the dashboard, a work item and the SMS screens. */
public class DashboardTest extends AppTest {

    @Test
    public void dashboardShowsTheUsersFigures() throws Exception {
        register();
        topUp(30000);
        MainActivity main = signedIn();
        // The dashboard credit is shown in Persian digits, so 30000 is matched as ۳۰۰۰۰; waiting
        // on it also lets the dashboard request finish before the exact checks below.
        waitFor(() -> text(main, R.id.txtdashboardcredit).contains("۳۰۰۰۰"));
        // This field keeps Latin digits, unlike the dashboard credit above.
        assertEquals("30000", text(main, R.id.txtusermoney));
        assertEquals("۰", text(main, R.id.txtdashboardsms));
        // A freshly registered user has bought no package, so the timeout field holds the
        // no-package text.
        assertEquals("شما پکیج فعالی ندارید", text(main, R.id.txtdashboardDayTimeout));
        assertEquals("۰", text(main, R.id.txtdashboarduserflower));
        assertTrue(text(main, R.id.txt_motivation).length() > 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.card_view_cartable).getVisibility());
        // A new user starts with open work items, so the card is visible and its list is not
        // empty.
        assertTrue(((RecyclerView) main.findViewById(R.id.cartable_view)).getAdapter().getItemCount() > 0);
    }

    @Test
    public void workItemIsAnsweredFromItsSheet() throws Exception {
        MainActivity main = signedIn();
        RecyclerView cartables = main.findViewById(R.id.cartable_view);
        waitFor(() -> cartables.getChildCount() > 0);
        // The count before answering; after the reply is accepted the list must hold exactly one
        // item fewer.
        int open = cartables.getAdapter().getItemCount();
        String title = ((TextView) cartables.getChildAt(0).findViewById(R.id.textTitleCartable)).getText().toString();
        // Clicking the first row's card opens a CartableFragment sheet whose title must match that
        // row's title.
        cartables.getChildAt(0).findViewById(R.id.cardView).performClick();

        CartableFragment sheet = find(main, CartableFragment.class);
        waitFor(() -> sheet.CartableTitle.getText().toString().equals(title));
        assertEquals("انجام نشده", sheet.CartableSubject.getText().toString());
        sheet.result.setText("done");
        sheet.getView().findViewById(R.id.btn_sendresult).performClick();
        waitFor(() -> "پیام شما با موفقیت ارسال شد".equals(toast()));

        // Looks the list up again instead of reusing cartables, and waits for the reloaded count
        // to be one lower.
        waitFor(() -> ((RecyclerView) main.findViewById(R.id.cartable_view)).getAdapter().getItemCount() == open - 1);
    }

    @Test
    public void workItemSheetClosedBeforeTheReplyIsAnswered() throws Exception {
        MainActivity main = signedIn();
        RecyclerView cartables = main.findViewById(R.id.cartable_view);
        waitFor(() -> cartables.getChildCount() > 0);
        // The count is read from the backend, not the adapter, because the check after the click
        // is also made against the backend.
        int open = dashboard().getJSONArray("Cartables").length();
        cartables.getChildAt(0).findViewById(R.id.cardView).performClick();
        CartableFragment sheet = find(main, CartableFragment.class);
        sheet.result.setText("done");
        sheet.getView().findViewById(R.id.btn_sendresult).performClick();
        // The sheet is dismissed only after the backend holds one item fewer and before
        // answered(sheet) runs; the dashboard must still be the shown screen afterwards.
        storedBeforeTheAnswer(() -> dashboard().getJSONArray("Cartables").length() == open - 1);
        sheet.dismiss();
        main.getSupportFragmentManager().executePendingTransactions();
        answered(sheet);
        assertTrue(shown(main) instanceof DashboardFragment);
    }

    @Test
    public void workItemsCardIsHiddenWhenAllAreDone() throws Exception {
        register();
        JSONArray open = dashboard().getJSONArray("Cartables");
        // Each open item is marked done directly on the backend before the activity starts, so its
        // first load finds none and hides the card.
        for (int i = 0; i < open.length(); i++)
            backend("POST", "/api/cartable", new JSONObject().put("ID", open.getJSONObject(i).getString("ID"))
                    .put("Description", "done").put("Mobile", mobile));
        MainActivity main = signedIn();
        waitFor(() -> main.findViewById(R.id.card_view_cartable).getVisibility() == View.GONE);
    }

    @Test
    public void smsCardShowsCreditAndOpensTheSmsPurchase() throws Exception {
        MainActivity main = signedIn();
        main.findViewById(R.id.card_viewSms).performClick();
        waitFor(() -> shown(main) instanceof smsFragment);
        // The SMS screen shows zero credit in Persian digits, followed by the unit and a trailing
        // space.
        waitFor(() -> text(main, R.id.txtpagesms).equals("۰ عدد "));
        main.findViewById(R.id.card_ChargeSms).performClick();
        waitFor(() -> shown(main) instanceof smschargeFragment);
    }
}
