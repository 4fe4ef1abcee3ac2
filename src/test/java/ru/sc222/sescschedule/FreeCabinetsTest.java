/*
 * Checks the free rooms screen. After the first start, each of the six day cards lists, for every
 * lesson, the rooms that no lesson uses. A screen opened before any data exists shows the rooms
 * once it resumes after the data has arrived.
 */
package ru.sc222.sescschedule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import ru.sc222.sescschedule.Activities.FreeCabinetsActivity;

import static org.junit.Assert.assertEquals;

/** The free rooms. */
@RunWith(RobolectricTestRunner.class)
public class FreeCabinetsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startStandIn();
    }

    @Test
    public void eachLessonListsTheRoomsNoLessonUses() throws Exception {
        FreeCabinetsActivity activity =
                TestSupport.open(TestSupport.firstStart().get(), R.id.nav_free_cabinets, FreeCabinetsActivity.class);

        assertEquals(6, TestSupport.cardCount(activity));
        // Lesson 1 uses every room, so it shows the no-free-rooms text; later rows list the
        // remaining rooms in ascending order.
        assertEquals(Arrays.asList("Понедельник", "№ | Свободные кабинеты", "1 | Нет свободных кабинетов",
                "2 | 101, 103, 201", "3 | 101, 102, 103, 201", "4 | 101, 102, 201"), TestSupport.cardText(activity, 0));
        assertEquals(Arrays.asList("Суббота", " | Нет уроков"), TestSupport.cardText(activity, 5));
    }

    @Test
    public void screenResumedAfterASecondOneClosedShowsTheRooms() throws Exception {
        // Built before firstStart, so the screen starts with no cards; after the download and a
        // second screen's full lifecycle, resuming this one must reload and show all six.
        ActivityController<FreeCabinetsActivity> first = Robolectric.buildActivity(FreeCabinetsActivity.class).setup();
        assertEquals(0, TestSupport.cardCount(first.get()));
        first.pause().stop();
        TestSupport.firstStart();
        Robolectric.buildActivity(FreeCabinetsActivity.class).setup().pause().stop().destroy();

        first.restart().resume();
        assertEquals(6, TestSupport.cardCount(first.get()));
    }
}
