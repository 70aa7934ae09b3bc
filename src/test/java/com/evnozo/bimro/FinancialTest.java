/*
 * Tests the financial section's tabs and the return from the ZarinPal payment gateway. financial()
 * opens the section from the bottom bar and switches the ViewPager tab: 0 is the transactions
 * list, 1 the wallet top-up and 3 the bank withdrawal. The gateway return is simulated by reading
 * the callback address from the gateway intent and launching a fresh MainActivity with it;
 * ZarinPal.setPaidForTest decides whether that return counts as paid, and the @After method resets
 * it after every test.
 */
package com.evnozo.bimro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zarinpal.ewallets.purchase.ZarinPal;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 22 and 23: the financial tabs, and the payment result after the gateway. */
public class FinancialTest extends AppTest {

    private MainActivity financial(int tab) throws Exception {
        // Opens the financial section through bottom bar item_5 and waits for FinancialFragment
        // before the tab is switched.
        MainActivity main = section(R.id.item_5, FinancialFragment.class);
        ((ViewPager) main.findViewById(R.id.viewpagerfinancial)).setCurrentItem(tab);
        return main;
    }

    @After
    public void unpaid() {
        // Without this reset a paid state set by one test would carry into the next.
        ZarinPal.setPaidForTest(false);
    }

    @Test
    public void transactionsShowTheBalanceAndPageOnScrolling() throws Exception {
        register();
        // Twelve top-ups of 100, 200 … 1200, which sum to 7800, the balance expected below.
        for (int i = 1; i <= 12; i++)
            topUp(i * 100);
        MainActivity main = financial(0);
        RecyclerView list = main.findViewById(R.id.payment_recyclerview);
        // The first page holds 10 of the 12 transactions.
        waitFor(() -> list.getAdapter().getItemCount() == 10 && list.getChildCount() > 0);
        assertEquals("موجودی حساب شما تا این لحظه ۷۸۰۰ تومان می باشد ", text(main, R.id.textDescriptionPaymentAll));

        // Scrolls past the end, then a little back and forth, so the list's scroll handling sees
        // the bottom and loads the next page.
        list.scrollBy(0, 100000);
        list.scrollBy(0, -10);
        list.scrollBy(0, 10);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        PaymentlistFragment payments = (PaymentlistFragment) shown(main).getChildFragmentManager().getFragments().get(0);
        answered(payments);
        // After the second load the fragment's page counter is 2.
        assertEquals(2, payments.page);
        list.scrollToPosition(11);
        // Idling the main looper lays out the row at position 11 so its view holder exists.
        shadowOf(Looper.getMainLooper()).idle();
        TextView oldest = list.findViewHolderForAdapterPosition(11).itemView.findViewById(R.id.textCreditorPayment);
        // The oldest transaction, the first top-up of 100, is the last row.
        assertEquals(" واریز : ۱۰۰ تومان ", oldest.getText().toString());
    }

    @Test
    public void walletTopUpGoesThroughTheGateway() throws Exception {
        MainActivity main = financial(1);
        waitFor(() -> main.findViewById(R.id.btn_sendcash) != null);
        main.findViewById(R.id.btn_sendcash).performClick();
        // An empty amount is refused before any request, so no wait is needed.
        assertEquals("مبلغ را وارد کنید", toast());
        ((EditText) main.findViewById(R.id.txt_pricecash)).setText("7000");
        main.findViewById(R.id.btn_sendcash).performClick();
        // A valid amount starts an ACTION_VIEW intent toward the gateway.
        Intent gateway = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, gateway.getAction());
    }

    @Test
    public void withdrawalIsRefusedPastTheBalanceAndListedWhenMade() throws Exception {
        register();
        topUp(10000);
        MainActivity main = financial(3);
        waitFor(() -> main.findViewById(R.id.btn_sendmoneytobank) != null);
        EditText price = main.findViewById(R.id.txt_pricemoneytobank), card = main.findViewById(R.id.txt_cardmoneytobank);
        main.findViewById(R.id.btn_sendmoneytobank).performClick();
        // Both fields empty: refused before any request.
        assertEquals("فرم را بصورت کامل پر کنید", toast());

        price.setText("20000");
        card.setText("6037991234567890");
        main.findViewById(R.id.btn_sendmoneytobank).performClick();
        waitFor(() -> toast().contains("موجودی"));
        // 20000 is more than the 10000 balance, so the request is refused and the credit stays
        // unchanged.
        assertEquals(10000, dashboard().getInt("Credit"));

        price.setText("4000");
        main.findViewById(R.id.btn_sendmoneytobank).performClick();
        // The new 4000 request appears as the first row and the credit drops from 10000 to 6000.
        View request = row(main, R.id.moneytobank_recyclerview, 0);
        assertEquals("۴۰۰۰ تومان ", ((TextView) request.findViewById(R.id.textPriceMoneyToBank)).getText().toString());
        assertEquals(6000, dashboard().getInt("Credit"));
    }

    /** Tops up 7000 through the gateway and comes back to the app as the gateway sends the user back. */
    private MainActivity backFromTheGateway() throws Exception {
        MainActivity main = financial(1);
        waitFor(() -> main.findViewById(R.id.btn_sendcash) != null);
        ((EditText) main.findViewById(R.id.txt_pricecash)).setText("7000");
        main.findViewById(R.id.btn_sendcash).performClick();
        // The gateway address carries the app's return address in its callback parameter and the
        // payment authority as its last path segment.
        Uri gateway = shadowOf(main).getNextStartedActivity().getData();
        // The return address gets Authority and Status=OK appended, the form the result screen
        // reads; a new activity built with it must land on ResultpaymentFragment.
        Uri back = Uri.parse(gateway.getQueryParameter("callback")).buildUpon()
                .appendQueryParameter("Authority", gateway.getLastPathSegment()).appendQueryParameter("Status", "OK").build();
        MainActivity returned = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, back)).setup().get();
        waitFor(() -> shown(returned) instanceof ResultpaymentFragment && text(returned, R.id.txt_resultpay).length() > 0);
        return returned;
    }

    @Test
    public void unpaidReturnShowsTheFailure() throws Exception {
        register();
        MainActivity returned = backFromTheGateway();
        // Even with Status=OK the payment fails when the gateway is not set to paid, and the
        // credit stays 0.
        assertEquals("پرداخت شما با مشکل روبه رو شده", text(returned, R.id.txt_resultpay));
        assertEquals(0, dashboard().getInt("Credit"));
    }

    @Test
    public void paidReturnChargesTheWallet() throws Exception {
        register();
        ZarinPal.setPaidForTest(true);
        MainActivity returned = backFromTheGateway();
        assertTrue(text(returned, R.id.txt_resultpay).contains("کیف پول شما شارژ شد"));
        // The credit is waited for because it is written to the backend after the result screen
        // has shown its text.
        waitFor(() -> dashboard().getInt("Credit") == 7000);
    }
}
