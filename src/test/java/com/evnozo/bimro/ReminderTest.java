/*
 * Builds a registered user with a package and an insurance, so that saving the insurance has
 * produced reminders on the server. It opens the first reminder and checks that its text names the
 * insured and its date is written only in Persian digits and slashes. It then deletes the first
 * row of the notes list through the confirm dialog and checks that the server's reminder list is
 * one shorter.
 */
package com.evnozo.bimro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 10: the reminders that saving an insurance made, one of them, and deleting one. */
public class ReminderTest extends AppTest {

    @Test
    public void remindersAreListedShownAndDeleted() throws Exception {
        register();
        buyPackage();
        insurance();
        MainActivity main = signedIn();
        openFirstReminder(main);
        assertTrue(text(main, R.id.txt_notetext).contains("Mina"));
        assertTrue(text(main, R.id.txt_notedate).matches("[۰-۹/]+"));

        main.findViewById(R.id.btn_notes).performClick();
        waitFor(() -> shown(main) instanceof NotesFragment);
        RecyclerView list = main.findViewById(R.id.notes_recyclerview);
        waitFor(() -> list.getChildCount() > 0);
        // Counts the adapter's items, not the list's children, since children are only the rows
        // laid out on screen.
        int before = list.getAdapter().getItemCount();
        list.getChildAt(0).findViewById(R.id.textDeleteAlert).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "یادآوری شما با موفقیت حذف شد".equals(toast()));
        // The server's own list is compared, so a row hidden only on screen would not pass.
        assertEquals(before - 1, backend("GET", "/api/alert/" + mobile, null).getJSONArray("List").length());
    }
}
