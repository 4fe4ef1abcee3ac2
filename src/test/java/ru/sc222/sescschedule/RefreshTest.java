/*
 * Checks the toolbar's refresh on the class screen. With a connection it downloads again and shows
 * an edited lesson. Without one it shows the no-connection dialog, whose close only dismisses it
 * and leaves the screen open, unlike on the first start.
 */
package ru.sc222.sescschedule;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.sc222.sescschedule.Activities.ClassesActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The toolbar's refresh. */
@RunWith(RobolectricTestRunner.class)
public class RefreshTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startStandIn();
    }

    @Test
    public void refreshDownloadsAgainAndShowsTheChangedLesson() throws Exception {
        final ClassesActivity activity = TestSupport.firstStart().get();
        // Monday's first 8а lesson is renamed from Алгебра to Химия in the data, so a changed card
        // proves that a fresh download happened.
        TestSupport.writeData("timetable.txt", TestSupport.readData("timetable.txt")
                .replace("lesson\t8а\t1\t1\t0\tАлгебра", "lesson\t8а\t1\t1\t0\tХимия"));

        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        final String updated = activity.getString(R.string.toast_update_success);
        TestSupport.waitFor("the updated toast", () -> updated.equals(ShadowToast.getTextOfLatestToast()));
        // The cards are awaited on their own after the toast, as they are redrawn from the new
        // data.
        TestSupport.waitFor("the changed lesson", () -> TestSupport.cardText(activity, 0).contains("1 | Химия 101"));
    }

    @Test
    public void refreshWithoutConnectionShowsTheDialogWhoseCloseKeepsTheScreen() throws Exception {
        ClassesActivity activity = TestSupport.firstStart().get();
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialog_no_connection_message), FirstStartTest.message(dialog));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // In FirstStartTest the same close finishes ClassesActivity; after a refresh, the dialog
        // goes away and the screen stays.
        assertFalse(activity.isFinishing());
    }
}
