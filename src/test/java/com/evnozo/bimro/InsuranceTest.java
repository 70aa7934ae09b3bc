/*
 * Tests the insurance section: adding a record is blocked without an active package, insured
 * persons are picked or created from the add form, and records are saved, edited, viewed and
 * deleted. Most tests prepare the backend with register, buyPackage and the insure or insurance
 * helpers before opening the list through insurances(). saveNewInsured and typeFigures fill the
 * add form as a user would; storedBeforeTheAnswer and answered bracket leaving a screen after the
 * backend holds the data but before the app handles the reply, and the test then checks the screen
 * that should be shown.
 */
package com.evnozo.bimro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 14 to 16: the insurance list, adding and editing a record, one record and its deletion. */
public class InsuranceTest extends AppTest {

    @Test
    public void addingNeedsAnActivePackage() throws Exception {
        // No package has been bought here, so the add button must leave the list shown and never
        // create an InsuranceAddFragment.
        MainActivity main = insurances();
        main.findViewById(R.id.btn_newinsuranese).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof InsurancesFragment);
        assertTrue(main.getSupportFragmentManager().getFragments().stream().noneMatch(InsuranceAddFragment.class::isInstance));
    }

    /** From the form: the insured's sheet, its +, and that person filled in and saved; answers the add screen. */
    private static InsureAddFragment saveNewInsured(MainActivity main, String name, String phone) {
        // The second insured slot's icon opens the insured persons' sheet, whose add button leads
        // to the full-screen InsureAddFragment.
        main.findViewById(R.id.icon_addinsure2).performClick();
        find(main, InsureFragment.class).getView().findViewById(R.id.btn_newinsure).performClick();
        waitFor(() -> shown(main) instanceof InsureAddFragment);
        InsureAddFragment add = (InsureAddFragment) shown(main);
        // The expiry date is chosen through the date picker rather than typed.
        pickTodayWith(main.findViewById(R.id.icon_dateEX));
        ((EditText) main.findViewById(R.id.txt_NameInsure)).setText(name);
        ((EditText) main.findViewById(R.id.txt_MobileInsure)).setText(phone);
        main.findViewById(R.id.btn_SeveInsure).performClick();
        // Returned so the caller can pass it to answered() after leaving the screen.
        return add;
    }

    /** The form's figures, typed in as a user would. */
    private static void typeFigures(MainActivity main) {
        ((EditText) main.findViewById(R.id.txt_Number)).setText("12345");
        ((EditText) main.findViewById(R.id.txt_Length)).setText("20");
        ((EditText) main.findViewById(R.id.txt_InitialDeposit)).setText("1000");
        ((EditText) main.findViewById(R.id.txt_PercentUp)).setText("10");
        ((EditText) main.findViewById(R.id.txt_Affordability)).setText("500");
    }

    @Test
    public void personAddedFromTheFormIsPickedAsTheInsured() throws Exception {
        register();
        buyPackage();
        MainActivity main = insurances();
        main.findViewById(R.id.btn_newinsuranese).performClick();
        waitFor(() -> shown(main) instanceof InsuranceAddFragment);
        saveNewInsured(main, "Sara", "09121112233");
        waitFor(() -> shown(main) instanceof InsureFragment);

        // Picking the newly saved person returns to the add form with that person in the second
        // slot.
        row(main, R.id.insure_recyclerview, 0).findViewById(R.id.cardView).performClick();
        waitFor(() -> shown(main) instanceof InsuranceAddFragment && shown(main).getView() != null);
        assertEquals("Sara", text(main, R.id.txt_Insure2));

        // A second person is saved from the form, then the About page is opened between the
        // backend holding two persons and the app handling the reply; About must stay shown.
        InsureAddFragment another = saveNewInsured(main, "Nima", "09121112244");
        storedBeforeTheAnswer(() -> backend("GET", "/api/insure/" + mobile, null).getJSONArray("List").length() == 2);
        main.findViewById(R.id.btn_about).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        answered(another);
        assertTrue(shown(main) instanceof AboutFragment);
    }

    @Test
    public void recordIsAddedWithItsInsuredPersons() throws Exception {
        register();
        buyPackage();
        insure("Reza");
        insure("Mina");
        MainActivity main = insurances();
        main.findViewById(R.id.btn_newinsuranese).performClick();
        waitFor(() -> shown(main) instanceof InsuranceAddFragment);

        // Slot 1 picks row 0 (Reza) and slot 2 picks row 1 (Mina); each pick replaces the form
        // with a new fragment, so the loop waits for a shown fragment different from the previous
        // one.
        for (int slot = 1; slot <= 2; slot++) {
            Object form = shown(main);
            main.findViewById(slot == 1 ? R.id.icon_addinsure1 : R.id.icon_addinsure2).performClick();
            InsureFragment sheet = find(main, InsureFragment.class);
            RecyclerView persons = sheet.getView().findViewById(R.id.insure_recyclerview);
            waitFor(() -> persons.getChildCount() == 2);
            persons.getChildAt(slot - 1).findViewById(R.id.cardView).performClick();
            sheet.dismiss();
            waitFor(() -> shown(main) != form && shown(main).getView() != null);
        }
        assertEquals("Reza", text(main, R.id.txt_Insure1));
        assertEquals("Mina", text(main, R.id.txt_Insure2));

        main.findViewById(R.id.btn_SeveInsurance).performClick();
        // Persons alone are not enough; the date and figures are still missing.
        assertEquals("فرم را بصورت کامل پر کنید", toast());

        Spinner province = main.findViewById(R.id.province), city = main.findViewById(R.id.city);
        // Province and city are loaded from the backend, so both spinners must have items before
        // saving.
        waitFor(() -> province.getCount() > 0 && city.getCount() > 0);
        pickTodayWith(main.findViewById(R.id.icon_dateEX));
        typeFigures(main);
        ((Spinner) main.findViewById(R.id.PaymentModel)).setSelection(1);
        ((CheckBox) main.findViewById(R.id.checkBox_reminder)).setChecked(true);
        ((CheckBox) main.findViewById(R.id.checkBox_birth)).setChecked(true);
        main.findViewById(R.id.btn_SeveInsurance).performClick();
        waitFor(() -> "اطلاعات با موفقیت ثبت شد".equals(toast()) && shown(main) instanceof InsurancesFragment);

        // The new record is the first row and names its second insured person.
        View record = row(main, R.id.insuranese_recyclerview, 0);
        assertEquals(" بیمه شونده: Mina", ((TextView) record.findViewById(R.id.textNameInsurance2)).getText().toString());
        JSONObject list = backend("GET", "/api/insurance/" + mobile, null);
        String id = list.getJSONArray("List").getJSONObject(0).getString("ID");
        // Reads the saved record back by posting its ID with New=1 and the user's number.
        JSONObject saved = backend("POST", "/api/insurance", new JSONObject().put("New", "1").put("ID", id).put("ID_User", mobile));
        assertEquals(3, saved.getJSONObject("Insurance").getInt("PaymentModel"));
        assertEquals(1, saved.getJSONObject("Insurance").getInt("ISReminder"));
        // The reminder checkbox set above makes a reminder that this helper opens.
        openFirstReminder(main);
    }

    @Test
    public void formIsSavedWithItsCityAndAValidDateOnly() throws Exception {
        register();
        buyPackage();
        insure("Reza");
        MainActivity main = insurances();
        main.findViewById(R.id.btn_newinsuranese).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        InsuranceAddFragment form = (InsuranceAddFragment) shown(main);
        ((EditText) main.findViewById(R.id.txt_DateI)).setText("1400/13/01");
        typeFigures(main);
        main.findViewById(R.id.btn_SeveInsurance).performClick();
        // The city spinner has not loaded yet, so the form counts as incomplete.
        assertEquals("فرم را بصورت کامل پر کنید", toast());

        Spinner city = main.findViewById(R.id.city);
        waitFor(() -> city.getCount() > 0);
        main.findViewById(R.id.btn_SeveInsurance).performClick();
        // With the city loaded the save is attempted and fails on the date; the button must come
        // back enabled with its label restored.
        waitFor(() -> "ثبت اطلاعات با مشکل روبرو شده است".equals(toast()));
        assertTrue(main.findViewById(R.id.btn_SeveInsurance).isEnabled());
        assertEquals("ذخیره بیمه نامه", text(main, R.id.btn_SeveInsurance));

        ((EditText) main.findViewById(R.id.txt_DateI)).setText("1400/12/01");
        main.findViewById(R.id.btn_SeveInsurance).performClick();
        // The form is popped after the backend holds the record and before answered(form); the
        // list must stay shown.
        storedBeforeTheAnswer(() -> backend("GET", "/api/insurance/" + mobile, null).getJSONArray("List").length() == 1);
        main.getSupportFragmentManager().popBackStackImmediate();
        answered(form);
        assertTrue(shown(main) instanceof InsurancesFragment);
    }

    @Test
    public void recordIsEditedWithItsSavedValues() throws Exception {
        register();
        buyPackage();
        insurance();
        MainActivity main = insurances();
        row(main, R.id.insuranese_recyclerview, 0).findViewById(R.id.textInsuranceEdit).performClick();
        // Waits for the form to fill with the record's stored number, 77; its payment model,
        // reminder and first insured person must come back too.
        waitFor(() -> shown(main) instanceof InsuranceAddFragment && text(main, R.id.txt_Number).equals("77"));
        assertEquals(3, ((Spinner) main.findViewById(R.id.PaymentModel)).getSelectedItemPosition());
        assertTrue(((CheckBox) main.findViewById(R.id.checkBox_reminder)).isChecked());
        assertEquals("Reza", text(main, R.id.txt_Insure1));

        ((EditText) main.findViewById(R.id.txt_Number)).setText("78");
        main.findViewById(R.id.btn_SeveInsurance).performClick();
        waitFor(() -> shown(main) instanceof InsurancesFragment);
        // Saving an edited record updates it, so the backend still holds one record.
        assertEquals(1, backend("GET", "/api/insurance/" + mobile, null).getJSONArray("List").length());
    }

    @Test
    public void oneRecordShowsItsDetailsAndIsDeletedAfterAConfirm() throws Exception {
        register();
        buyPackage();
        insurance();
        MainActivity main = insurances();
        row(main, R.id.insuranese_recyclerview, 0).findViewById(R.id.CardViewInsurance).performClick();
        waitFor(() -> shown(main) instanceof InsuranceFragment && text(main, R.id.txt_insurance).contains("Mina"));
        String details = text(main, R.id.txt_insurance);
        // The detail text includes the insurer, the one-year term and the instalment payment.
        assertTrue(details, details.contains("بیمه گذار : Reza") && details.contains("یک ساله") && details.contains("قسط"));

        main.onBackPressed();
        waitFor(() -> shown(main) instanceof InsurancesFragment);
        row(main, R.id.insuranese_recyclerview, 0).findViewById(R.id.textDeleteInsurance).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "بیمه مورد نظر با موفقیت حذف شد".equals(toast()));
        assertEquals(0, backend("GET", "/api/insurance/" + mobile, null).getJSONArray("List").length());
    }
}
