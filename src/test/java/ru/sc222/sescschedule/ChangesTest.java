/*
 * Checks the changes screen opened from the drawer: the date header, a table of classes with their
 * changes, a refresh that reloads edited data, the no-changes text, and the no-connection text and
 * toast when requests fail. The data loads in the background, so each case polls the views; text
 * and cardVisibility read the header TextView and the table's card.
 */
package ru.sc222.sescschedule;

import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import ru.sc222.sescschedule.Activities.ChangesActivity;
import ru.sc222.sescschedule.Activities.ClassesActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The changes page. */
@RunWith(RobolectricTestRunner.class)
public class ChangesTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startStandIn();
    }

    static String text(ChangesActivity activity) {
        return ((TextView) activity.findViewById(R.id.textViewChanges)).getText().toString();
    }

    static int cardVisibility(ChangesActivity activity) {
        return activity.findViewById(R.id.cardViewSchedule).getVisibility();
    }

    @Test
    public void showsTheHeaderAndAClassTableThatRefreshReloads() throws Exception {
        final ChangesActivity activity =
                TestSupport.open(TestSupport.firstStart().get(), R.id.nav_changes, ChangesActivity.class);
        final TableLayout table = activity.findViewById(R.id.tableLayoutChanges);
        // The table fills in only after the download, so the test polls for rows before it reads
        // the header.
        TestSupport.waitFor("the changes table", () -> table.getChildCount() > 0);
        assertEquals("Изменения в расписании на 18 декабря", text(activity));
        assertEquals(View.VISIBLE, cardVisibility(activity));
        // A header row plus one row per class; a class with several changes keeps them in one
        // cell, separated by newlines.
        assertEquals(Arrays.asList("Класс | Изменения", "8а | 2 урок: Физика 201\n4 урок: отменён",
                "10б | 1 урок: Химия 103"), TestSupport.rows(table));

        // Editing changes.txt after the first load shows that refresh fetches the data again
        // instead of keeping what was shown.
        TestSupport.writeData("changes.txt", TestSupport.readData("changes.txt").replace("отменён", "Химия 102"));
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        final String updated = activity.getString(R.string.toast_changes_updated);
        TestSupport.waitFor("the updated toast", () -> updated.equals(ShadowToast.getTextOfLatestToast()));
        // The 8а row takes the new text while the count stays at three (header and two classes),
        // so refresh replaces rows rather than appending them.
        assertEquals("8а | 2 урок: Физика 201\n4 урок: Химия 102", TestSupport.rows(table).get(1));
        assertEquals(3, table.getChildCount());
    }

    @Test
    public void noChangesHeaderShowsTheNoChangesText() throws Exception {
        // A file holding only "Изменений нет" must give the no_changes string and hide the card.
        TestSupport.writeData("changes.txt", "Изменений нет\n");
        final ChangesActivity activity =
                TestSupport.open(TestSupport.firstStart().get(), R.id.nav_changes, ChangesActivity.class);
        final String noChanges = activity.getString(R.string.no_changes);
        TestSupport.waitFor("the no-changes text", () -> noChanges.equals(text(activity)));
        assertEquals(View.GONE, cardVisibility(activity));
    }

    @Test
    public void noAnswerShowsTheNoConnectionTextAndToast() throws Exception {
        ClassesActivity classes = TestSupport.firstStart().get();
        // The proxy port is read before failingServer runs and is handed to TestSupport.stop,
        // which sits in finally so it is called even when an assertion fails.
        String port = System.getProperty("http.proxyPort");
        HttpServer failing = TestSupport.failingServer("");
        try {
            final ChangesActivity activity = TestSupport.open(classes, R.id.nav_changes, ChangesActivity.class);
            final String noConnection = activity.getString(R.string.dialog_no_connection_title);
            TestSupport.waitFor("the no-connection text", () -> noConnection.equals(text(activity)));
            assertEquals(noConnection + " :(", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, cardVisibility(activity));
        } finally {
            TestSupport.stop(failing, port);
        }
    }
}
