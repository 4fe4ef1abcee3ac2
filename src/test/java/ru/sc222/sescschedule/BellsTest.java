/*
 * Opens the bell schedule from the drawer of the screen that TestSupport.firstStart returns. It
 * then checks the table rows, a header followed by seven lessons with their start and end times.
 */
package ru.sc222.sescschedule;

import android.widget.TableLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import ru.sc222.sescschedule.Activities.BellsScheduleActivity;

import static org.junit.Assert.assertEquals;

/** The bell schedule. */
@RunWith(RobolectricTestRunner.class)
public class BellsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startStandIn();
    }

    @Test
    public void showsSevenLessonsWithStartAndEnd() throws Exception {
        BellsScheduleActivity activity =
                TestSupport.open(TestSupport.firstStart().get(), R.id.nav_bell_schedule, BellsScheduleActivity.class);

        // TestSupport.rows joins each row's cells with " | ", and the first row is the header.
        assertEquals(Arrays.asList("№ | Начало | Конец", "1 | 9:00 | 9:40", "2 | 9:50 | 10:30", "3 | 10:45 | 11:25",
                "4 | 11:40 | 12:20", "5 | 12:35 | 13:15", "6 | 13:35 | 14:15", "7 | 14:35 | 15:15"),
                TestSupport.rows((TableLayout) activity.findViewById(R.id.tableLayoutBellsSchedule)));
    }
}
