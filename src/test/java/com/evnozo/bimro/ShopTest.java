/*
 * Tests of the shop's purchases: SMS credit, a package with a discount code, the bank gateway and
 * phone charges. Each test funds the wallet with topUp, drives the screens and checks the server's
 * dashboard figures afterwards. pay selects a payment radio and presses a send button. The
 * phone-charge tests switch the charge service's paid answer through chargeServicePaid, and the
 * @After method sets it back to false so a paid answer never carries into the next test.
 */
package com.evnozo.bimro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/** Jobs 7, 20 and 21: buying SMS, a package and a phone charge. */
public class ShopTest extends AppTest {

    /**
     * A method of 0 leaves every payment radio unselected, which is how the missing-method check
     * is reached.
     */
    private static void pay(MainActivity main, int method, int button) {
        if (method != 0)
            ((RadioButton) main.findViewById(method)).setChecked(true);
        main.findViewById(button).performClick();
    }

    @Test
    public void smsAreBoughtFromTheWallet() throws Exception {
        register();
        topUp(5000);
        MainActivity main = signedIn();
        main.findViewById(R.id.card_viewSms).performClick();
        waitFor(() -> shown(main) instanceof smsFragment && text(main, R.id.txtpagesms).length() > 0);
        main.findViewById(R.id.card_ChargeSms).performClick();
        waitFor(() -> shown(main) instanceof smschargeFragment);
        EditText count = main.findViewById(R.id.txt_smscharge);
        // Zero SMS price as 0; 1000 SMS below show 25,000, that is 25 toman each, with a trailing
        // space the zero case lacks.
        count.setText("0");
        assertEquals("0 (تومان)", text(main, R.id.smsprice));

        count.setText("1000");
        assertEquals("25,000 (تومان) ", text(main, R.id.smsprice));
        pay(main, 0, R.id.btn_sendcharge);
        assertEquals("روش پرداخت را مشخص کنید", toast());
        // 1000 SMS cost 25,000, more than the 5000 in the wallet, so the purchase is refused.
        pay(main, R.id.radiobag, R.id.btn_sendcharge);
        assertEquals("موجودی کیف پول شما کمتر از هزینه این تعداد پیامک می باشد.", toast());

        // 40 SMS cost 40 × 25 = 1000, leaving 5000 − 1000 = 4000 credit and 40 SMS on the
        // dashboard.
        count.setText("40");
        pay(main, R.id.radiobag, R.id.btn_sendcharge);
        waitFor(() -> shown(main) instanceof ResultpaymentFragment && "اطلاعات با موفقیت ثبت شد".equals(toast()));
        assertTrue(text(main, R.id.txt_resultpay).contains("اعتبار پیامکی شما شارژ شد"));
        assertEquals(40, dashboard().getInt("SMS"));
        assertEquals(4000, dashboard().getInt("Credit"));
    }

    @Test
    public void packageIsBoughtWithADiscountCode() throws Exception {
        register();
        topUp(18000);
        MainActivity main = section(R.id.item_4, ShopFragment.class);
        SliderLayout banner = main.findViewById(R.id.slidershop);
        // The banner's slides load asynchronously; the wait keeps the list rows from being read
        // too early.
        waitFor(() -> banner.getCurrentSlider() != null);
        View first = row(main, R.id.packege_recyclerview, 0);
        assertEquals("بسته یک ماهه", ((TextView) first.findViewById(R.id.textNamePackage)).getText().toString());
        first.findViewById(R.id.cardView).performClick();
        waitFor(() -> shown(main) instanceof PackageFragment && text(main, R.id.textprice).contains("۲۰۰۰۰"));

        // With the code field empty, the screen shows a toast and never calls the server.
        main.findViewById(R.id.btn_sendoffcode).performClick();
        assertEquals("کد تخفیف را وارد کنید", toast());
        EditText off = main.findViewById(R.id.txt_off);
        off.setText("NOPE");
        main.findViewById(R.id.btn_sendoffcode).performClick();
        // An unknown code is echoed in the discount text, but the offline notice stays hidden and
        // the price stays 20000, above the 18000 wallet.
        waitFor(() -> text(main, R.id.textDis).contains("NOPE"));
        assertEquals(View.GONE, main.findViewById(R.id.textoffline).getVisibility());
        pay(main, R.id.radiobag, R.id.btn_sendpackage);
        assertEquals("موجودی کیف پول شما کمتر از هزینه این بسته می باشد.", toast());

        // The code takes 10% off: 20000 becomes 18000, exactly the wallet, so the purchase leaves
        // a credit of 0 and a 30-day package.
        off.setText("OFF10");
        main.findViewById(R.id.btn_sendoffcode).performClick();
        waitFor(() -> text(main, R.id.textprice2).equals("۱۸۰۰۰ تومان "));
        pay(main, R.id.radiobag, R.id.btn_sendpackage);
        waitFor(() -> shown(main) instanceof ResultpaymentFragment && "اطلاعات با موفقیت ثبت شد".equals(toast()));
        assertEquals("30", dashboard().getString("DayTimeout"));
        assertEquals(0, dashboard().getInt("Credit"));
    }

    @Test
    public void packageThroughTheBankOpensTheGateway() throws Exception {
        register();
        MainActivity main = section(R.id.item_4, ShopFragment.class);
        row(main, R.id.packege_recyclerview, 0).findViewById(R.id.cardView).performClick();
        waitFor(() -> shown(main) instanceof PackageFragment && text(main, R.id.textprice).contains("۲۰۰۰۰"));
        // Bank payment leaves the app by an ACTION_VIEW intent whose callback query parameter is
        // checked, and stores the amount in the MyBuy preferences first.
        pay(main, R.id.radiobank, R.id.btn_sendpackage);
        Intent gateway = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, gateway.getAction());
        assertEquals("app://pay.example", gateway.getData().getQueryParameter("callback"));
        assertEquals("20000", main.getSharedPreferences("MyBuy", Context.MODE_PRIVATE).getString("Amount", ""));
    }

    /** The charge service's stand-in answers unpaid unless a test says otherwise. */
    private static void chargeServicePaid(boolean paid) throws Exception {
        backend("POST", "/services/paid", new JSONObject().put("Paid", paid));
    }

    @After
    public void chargeServiceUnpaid() throws Exception {
        chargeServicePaid(false);
    }

    /** A direct charge for 0935 1234567, ordered from the shop and paid from the wallet. */
    private static void orderCharge(MainActivity main) {
        // Shared by both charge tests, so the number, the wallet payment and the wait for the
        // top-up screen stay identical.
        main.findViewById(R.id.btn_chargetopup).performClick();
        waitFor(() -> shown(main) instanceof ChargetopupFragment);
        ((EditText) main.findViewById(R.id.txt_modilecharge)).setText("09351234567");
        pay(main, R.id.radiobag, R.id.btn_sendcharge);
    }

    @Test
    public void phoneChargeUnpaidShowsTheServicesRefusal() throws Exception {
        register();
        // Both charge tests fund 3000 so the wallet can cover the charge whatever the service
        // answers.
        topUp(3000);
        MainActivity main = section(R.id.item_4, ShopFragment.class);
        orderCharge(main);
        waitFor(() -> text(main, R.id.txt_resultpay).equals("پرداخت انجام نشده است؛ سفارش ثبت نشد."));
    }

    @Test
    public void phoneChargeIsOrderedFromTheWalletAndItsReceiptShown() throws Exception {
        // Set before anything else, so the service already answers paid when the charge is sent.
        chargeServicePaid(true);
        register();
        topUp(3000);
        MainActivity main = section(R.id.item_4, ShopFragment.class);
        // The charge-card and bill buttons only toast that they are unavailable.
        main.findViewById(R.id.btn_chargecard).performClick();
        assertEquals("امکان خرید کارت شارژ فعلا فراهم نیست از شارژ مستقیم استفاده کنید", toast());
        main.findViewById(R.id.btn_bill).performClick();
        assertEquals("امکان پرداخت قبض فعلا فراهم نیست", toast());

        orderCharge(main);
        waitFor(() -> text(main, R.id.txt_resultpay).contains("۰۹۳۵۱۲۳۴۵۶۷"));
        assertTrue(text(main, R.id.txt_resultpay).contains("شماره پیگیری"));
        // The wallet falls from 3000 to 2000 only after the charge is recorded, so this is polled.
        waitFor(() -> dashboard().getInt("Credit") == 2000);
    }

    @Test
    public void operatorIsTakenFromTheNumbersPrefix() throws Exception {
        // No registration is needed, since bank payment only records the order in preferences
        // before opening the gateway.
        MainActivity main = section(R.id.item_4, ShopFragment.class);
        String[][] cases = {{"09121234567", "MCI"}, {"09901234567", "MCI"}, {"09351234567", "MTN"},
                {"09011234567", "MTN"}, {"09411234567", "WiMax"}, {"09211234567", "RTL"}, {"09221234567", "RTL"}};
        BottomNavigationView bottom = main.findViewById(R.id.bottom_nav);
        for (String[] c : cases) {
            main.findViewById(R.id.btn_chargetopup).performClick();
            waitFor(() -> shown(main) instanceof ChargetopupFragment);
            ((EditText) main.findViewById(R.id.txt_modilecharge)).setText(c[0]);
            // Bank payment writes the operator derived from the number's prefix into MyBuy as
            // Product; the number is the assertion's message, so a failure names the case.
            pay(main, R.id.radiobank, R.id.btn_sendcharge);
            assertEquals(c[0], c[1], main.getSharedPreferences("MyBuy", Context.MODE_PRIVATE).getString("Product", ""));
            // Moving to another tab and back rebuilds the shop screen for the next case.
            bottom.setSelectedItemId(R.id.item_1);
            bottom.setSelectedItemId(R.id.item_4);
            waitFor(() -> shown(main) instanceof ShopFragment);
        }
    }
}
