/*
 * Checks the class week screen after the first start. The spinner lists the downloaded classes,
 * and choosing one shows six day cards and is kept for the next start. A third-group lesson gets
 * its own column, and a favourite class moves to the top with a ripple background.
 * TestSupport.cardText gives a card's title and its rows as cells joined with " | ".
 */
package ru.sc222.sescschedule;

import android.graphics.drawable.RippleDrawable;
import android.preference.PreferenceManager;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import ru.sc222.sescschedule.Activities.ClassesActivity;
import ru.sc222.sescschedule.Database.DBHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The class schedule. */
@RunWith(RobolectricTestRunner.class)
public class ClassScheduleTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startStandIn();
    }

    @Test
    public void pickedClassShowsItsWeekAndIsRemembered() throws Exception {
        final ClassesActivity activity = TestSupport.firstStart().get();
        Spinner spinner = activity.findViewById(R.id.spinner_toolbar);
        // The spinner keeps the downloaded order: 8а, 9а, 10б.
        assertEquals(Arrays.asList("8а", "9а", "10б"), TestSupport.items(spinner));

        TestSupport.select(spinner, "10б");
        // The week loads in the background, so the test waits for 10б's Monday row before reading
        // any card.
        TestSupport.waitFor("10б's week", () -> TestSupport.cardText(activity, 0).contains("1 | Английский 103 | Английский 201"));
        assertEquals(6, TestSupport.cardCount(activity));
        assertEquals(Arrays.asList("Понедельник", "№ | 1 группа | 2 группа", "1 | Английский 103 | Английский 201"),
                TestSupport.cardText(activity, 0));
        // A day without lessons shows an empty second line and the row " | Нет уроков".
        assertEquals(Arrays.asList("Вторник", "", " | Нет уроков"), TestSupport.cardText(activity, 1));
        // The header follows the day: Wednesday has a single lesson column, while Monday's split
        // lesson gives two group columns.
        assertEquals(Arrays.asList("Среда", "№ | Урок", "1 |  | ", "2 | Биология 201"), TestSupport.cardText(activity, 2));

        // A ClassesActivity built from scratch must select 10б again, so the choice outlives the
        // screen.
        ClassesActivity next = Robolectric.buildActivity(ClassesActivity.class).setup().get();
        Spinner nextSpinner = next.findViewById(R.id.spinner_toolbar);
        assertEquals("10б", nextSpinner.getSelectedItem());
    }

    @Test
    public void lessonOfTheThirdGroupAloneGoesInItsColumn() throws Exception {
        // Two rows are appended for 10б on Monday, lessons 1 and 2, each with 3 as the fifth
        // field, the group.
        TestSupport.writeData("timetable.txt", TestSupport.readData("timetable.txt")
                + "lesson\t10б\t1\t1\t3\tНемецкий\t102\tКузнецов И. И.\n"
                + "lesson\t10б\t1\t2\t3\tНемецкий\t101\tКузнецов И. И.\n");
        final ClassesActivity activity = TestSupport.firstStart().get();
        TestSupport.select((Spinner) activity.findViewById(R.id.spinner_toolbar), "10б");

        TestSupport.waitFor("10б's week", () -> TestSupport.cardText(activity, 0).size() == 4);
        // Lesson 2 has no group 1 or 2 entry, so those cells stay empty and only the third column
        // is filled.
        assertEquals(Arrays.asList("Понедельник", "№ | 1 группа | 2 группа | 3 группа",
                "1 | Английский 103 | Английский 201 | Немецкий 102", "2 |  |  | Немецкий 101"),
                TestSupport.cardText(activity, 0));
    }

    @Test
    public void favouriteClassComesFirst() throws Exception {
        ClassesActivity activity = TestSupport.firstStart().get();
        // fav_classes is written straight to preferences, and
        // DBHelper.updateFavouriteClassesByName is then called so that the next ClassesActivity
        // treats 10б as a favourite.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putStringSet("fav_classes", new HashSet<>(Collections.singletonList("10б"))).commit();
        DBHelper.updateFavouriteClassesByName(activity);

        ClassesActivity next = Robolectric.buildActivity(ClassesActivity.class).setup().get();
        Spinner spinner = next.findViewById(R.id.spinner_toolbar);
        assertEquals("10б", spinner.getItemAtPosition(0));
        assertEquals("8а", spinner.getItemAtPosition(1));
        // Only the favourite's drop-down row gets a RippleDrawable background; the next row has
        // none.
        assertTrue(spinner.getAdapter().getDropDownView(0, null, spinner).getBackground() instanceof RippleDrawable);
        assertNull(spinner.getAdapter().getDropDownView(1, null, spinner).getBackground());
    }
}
