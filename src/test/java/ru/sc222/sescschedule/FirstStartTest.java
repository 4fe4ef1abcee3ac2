/*
 * Drives the first start of ClassesActivity into its failure cases and checks how each one is
 * shown and recovered from. With no network, a dialog appears whose retry asks again and whose
 * close finishes the screen. An empty timetable ends in an error toast and finish. Failed requests
 * for the class, teacher or room lists, or for free rooms, raise error dialogs whose OK retries
 * until the download succeeds. startWhileFailing makes matching requests fail only while the
 * activity starts, and message reads a dialog's message text.
 */
package ru.sc222.sescschedule;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ru.sc222.sescschedule.Activities.ClassesActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first start's error paths: no connection, no timetable on the server, failed requests. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startStandIn();
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void withoutConnectionTheDialogOffersRetryAndCloseFinishes() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network set, the app sees itself as offline before the activity is built.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ClassesActivity activity = Robolectric.buildActivity(ClassesActivity.class).setup().get();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_no_connection_message), message(dialog));
        // The positive button checks the connection again; there is still none, so a new dialog
        // appears once the looper runs.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue("Done checks again and shows the dialog again", again != dialog && again.isShowing());

        // The negative button gives up the start and finishes ClassesActivity.
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serverWithoutTimetableGivesTheErrorToastAndFinishes() throws Exception {
        // An empty timetable.txt leaves the server with no timetable, which the app answers with
        // the sesc_error toast.
        TestSupport.writeData("timetable.txt", "");
        ClassesActivity activity = Robolectric.buildActivity(ClassesActivity.class).setup().get();

        final String error = activity.getString(R.string.sesc_error);
        TestSupport.waitFor("the error toast", () -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedListRequestsShowTheErrorDialogWhoseOkRetries() throws Exception {
        List<Dialog> errors = new ArrayList<>();
        // An empty query text is held by every query, so all requests fail, and one dialog per
        // list (three) is expected.
        ClassesActivity activity = startWhileFailing("", 3, errors);
        List<String> messages = new ArrayList<>();
        for (Dialog dialog : errors) {
            messages.add(message(dialog));
        }
        assertTrue(messages.contains(activity.getString(R.string.dialog_download_classes_list_error_message)));
        assertTrue(messages.contains(activity.getString(R.string.dialog_download_teachers_list_error_message)));
        assertTrue(messages.contains(activity.getString(R.string.dialog_download_cabinets_list_error_message)));

        // startWhileFailing has already stopped the failing server by now, so each OK's retry goes
        // through and the download ends with the success toast.
        for (Dialog dialog : errors) {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        final String downloaded = activity.getString(R.string.toast_download_success);
        TestSupport.waitFor("the downloaded toast", () -> downloaded.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void failedDayRequestsOfTheFreeRoomsShowTheErrorDialogWhoseOkRetries() throws Exception {
        List<Dialog> errors = new ArrayList<>();
        // Only requests whose query contains f=3 fail, and the single dialog that results carries
        // the free rooms error.
        ClassesActivity activity = startWhileFailing("f=3", 1, errors);
        assertEquals(activity.getString(R.string.dialog_download_free_cabinets_error_message), message(errors.get(0)));

        ((AlertDialog) errors.get(0)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final String downloaded = activity.getString(R.string.toast_download_success);
        TestSupport.waitFor("the downloaded toast", () -> downloaded.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The first start while the requests whose query holds the given text fail: waits for that
     * many error dialogs (those with a message), gathers them, and hands on to the stand-in again.
     */
    static ClassesActivity startWhileFailing(String failingQuery, final int count, final List<Dialog> errors) throws Exception {
        String port = System.getProperty("http.proxyPort");
        HttpServer failing = TestSupport.failingServer(failingQuery);
        try {
            ClassesActivity activity = Robolectric.buildActivity(ClassesActivity.class).setup().get();
            // The condition is polled repeatedly, so the list is cleared each time and rebuilt
            // from every dialog shown so far.
            TestSupport.waitFor(count + " error dialogs", () -> {
                errors.clear();
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    View text = dialog.findViewById(android.R.id.message);
                    // Dialogs already dismissed, or without a visible message view, are not
                    // counted as errors.
                    if (dialog.isShowing() && text != null && text.getVisibility() == View.VISIBLE) {
                        errors.add(dialog);
                    }
                }
                // The count must match exactly, so a surplus dialog keeps the condition false.
                return errors.size() == count;
            });
            return activity;
        } finally {
            // Called in finally, so the failing server is stopped before this method returns, even
            // when the wait fails.
            TestSupport.stop(failing, port);
        }
    }
}
