/*
 * Tests the insured persons' sheet: listing, adding through its dialog, editing and deleting a
 * person, closing the sheet while a save is pending, and the button that opens the full add
 * screen. Each save or delete shows a new InsureFragment in place of the old one, so sheet() waits
 * for the newest instance that differs from the previous one and has its title set. Results are
 * checked in the UI and against the backend list that persons() reads.
 */
package com.evnozo.bimro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 18: the insured persons' sheet: the list, adding, editing and deleting one. */
public class InsuredPersonsTest extends AppTest {

    /** The newest insured persons' sheet, once it is not the old one and its list has come. */
    private InsureFragment sheet(MainActivity main, InsureFragment old) {
        // A one-slot array, since the lambda can only write to an effectively final variable.
        InsureFragment[] newest = new InsureFragment[1];
        waitFor(() -> {
            // reduce((a, b) -> b) keeps the last InsureFragment in the manager's list, taken as
            // the newest.
            main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof InsureFragment)
                    .reduce((a, b) -> b).ifPresent(f -> newest[0] = (InsureFragment) f);
            // The title text is set once the list has come, so it is the ready signal.
            return newest[0] != old && newest[0].txtinsure.getText().toString().equals("لیست افراد ثبت شده");
        });
        return newest[0];
    }

    private JSONArray persons() throws Exception {
        return backend("GET", "/api/insure/" + mobile, null).getJSONArray("List");
    }

    @Test
    public void personsAreAddedEditedAndDeleted() throws Exception {
        register();
        insure("Reza");
        MainActivity main = signedIn();
        // The first sheet is shown by hand; passing null lets any instance count as new.
        InsureFragment first = new InsureFragment();
        first.show(main.getSupportFragmentManager(), null);
        InsureFragment sheet = sheet(main, null);
        RecyclerView list = sheet.getView().findViewById(R.id.insure_recyclerview);
        waitFor(() -> list.getChildCount() == 1);

        sheet.txtinsureadd.performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.btn_SeveInsure).performClick();
        // An empty dialog is refused before any request.
        assertEquals("فرم را بصورت کامل پر کنید", toast());
        ((EditText) form.findViewById(R.id.txt_NameInsure)).setText("Mina");
        ((EditText) form.findViewById(R.id.txt_MobileInsure)).setText("09121112233");
        pickTodayWith(form.findViewById(R.id.icon_dateEX));
        form.findViewById(R.id.btn_SeveInsure).performClick();
        // Saving replaces the sheet, so the newer instance is waited for before its list is read.
        InsureFragment added = sheet(main, sheet);
        RecyclerView addedList = added.getView().findViewById(R.id.insure_recyclerview);
        waitFor(() -> addedList.getChildCount() == 2);
        assertEquals(2, persons().length());

        // Row 1 is Mina, added after Reza, and her stored name must fill the edit dialog before it
        // is changed.
        addedList.getChildAt(1).findViewById(R.id.textEditInsure).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        waitFor(() -> ((TextView) edit.findViewById(R.id.txt_NameInsure)).getText().toString().equals("Mina"));
        ((EditText) edit.findViewById(R.id.txt_NameInsure)).setText("Mina Ahmadi");
        edit.findViewById(R.id.btn_SeveInsure).performClick();
        InsureFragment edited = sheet(main, added);
        // Editing keeps two persons and renames the second one on the backend.
        waitFor(() -> persons().getJSONObject(1).getString("Name").equals("Mina Ahmadi"));
        assertEquals(2, persons().length());

        RecyclerView editedList = edited.getView().findViewById(R.id.insure_recyclerview);
        waitFor(() -> editedList.getChildCount() == 2);
        // Deleting row 0 (Reza) after the confirm leaves Mina Ahmadi as the only person.
        editedList.getChildAt(0).findViewById(R.id.textDeleteInsure).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "اطلاعات شما با موفقیت حذف شد".equals(toast()));
        assertEquals("Mina Ahmadi", persons().getJSONObject(0).getString("Name"));
        assertEquals(1, persons().length());
    }

    @Test
    public void sheetClosedBeforeTheSaveIsAnsweredStaysClosed() throws Exception {
        MainActivity main = signedIn();
        new InsureFragment().show(main.getSupportFragmentManager(), null);
        InsureFragment sheet = sheet(main, null);
        sheet.txtinsureadd.performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.txt_NameInsure)).setText("Mina");
        ((EditText) form.findViewById(R.id.txt_MobileInsure)).setText("09121112233");
        pickTodayWith(form.findViewById(R.id.icon_dateEX));
        form.findViewById(R.id.btn_SeveInsure).performClick();
        // The sheet is dismissed after the backend holds the person and before answered(sheet); no
        // InsureFragment may be left afterwards.
        storedBeforeTheAnswer(() -> persons().length() == 1);
        sheet.dismiss();
        main.getSupportFragmentManager().executePendingTransactions();
        answered(sheet);
        assertTrue(main.getSupportFragmentManager().getFragments().stream().noneMatch(InsureFragment.class::isInstance));
    }

    @Test
    public void addButtonOpensTheAddScreen() throws Exception {
        MainActivity main = signedIn();
        new InsureFragment().show(main.getSupportFragmentManager(), null);
        InsureFragment sheet = sheet(main, null);
        // Unlike the dialog, this button opens InsureAddFragment as a screen, and saving there
        // returns to the sheet.
        sheet.getView().findViewById(R.id.btn_newinsure).performClick();
        waitFor(() -> shown(main) instanceof InsureAddFragment);

        ((EditText) main.findViewById(R.id.txt_NameInsure)).setText("Sara");
        ((EditText) main.findViewById(R.id.txt_MobileInsure)).setText("09121112233");
        pickTodayWith(main.findViewById(R.id.icon_dateEX));
        main.findViewById(R.id.btn_SeveInsure).performClick();
        waitFor(() -> shown(main) instanceof InsureFragment);
        assertEquals("Sara", persons().getJSONObject(0).getString("Name"));
    }
}
