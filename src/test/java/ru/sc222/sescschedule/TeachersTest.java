/*
 * Robolectric tests of the teacher screen, each starting with a first launch of ClassesActivity
 * that downloads everything and waits for the success toast, then opening TeachersActivity through
 * the drawer's teacher item. They check the spinner's teacher names, the day cards built for a
 * picked teacher, and that a freshly built screen keeps the pick. They also check that setting
 * "show_teachers_no_schedule" to false drops a teacher, and that a stored "[null]" schedule still
 * lists that teacher once after sorting.
 */
package ru.sc222.sescschedule;

import android.content.ContentValues;
import android.preference.PreferenceManager;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import ru.sc222.sescschedule.Activities.ClassesActivity;
import ru.sc222.sescschedule.Activities.TeachersActivity;
import ru.sc222.sescschedule.Database.DBHelper;

import static org.junit.Assert.assertEquals;

/** The teacher schedule. */
@RunWith(RobolectricTestRunner.class)
public class TeachersTest {

    @Before
    public void setUp() throws Exception {
        // Copies the data files afresh and clears the three screens' static download flags, which
        // would otherwise carry over from an earlier test.
        TestSupport.startStandIn();
    }

    @Test
    public void pickedTeacherShowsClassesGroupsSubjectsAndRooms() throws Exception {
        // Returns only after the download-success toast, so the database holds the teachers before
        // the drawer is used.
        ClassesActivity classes = TestSupport.firstStart().get();
        final TeachersActivity activity = TestSupport.open(classes, R.id.nav_teacher, TeachersActivity.class);
        Spinner spinner = activity.findViewById(R.id.spinner_toolbar);
        // With the default setting all five names are listed in alphabetical order, including
        // Кузнецов, whom the second test shows to have no lessons.
        assertEquals(Arrays.asList("Иванова А. П.", "Кузнецов И. И.", "Петров П. С.", "Сидорова Е. В.",
                "Смирнова О. Н."), TestSupport.items(spinner));

        TestSupport.select(spinner, "Сидорова Е. В.");
        // The week loads after the pick, so the test waits for the last Monday row instead of
        // asserting at once.
        TestSupport.waitFor("her week", () -> TestSupport.cardText(activity, 0).contains("4 | 8а | Весь класс | История 103"));
        // Card 0 is Monday, 2 Wednesday and 3 Thursday, so the six cards run through the week in
        // order, and a day without her lessons still gets a card.
        assertEquals(6, TestSupport.cardCount(activity));
        // Lesson numbers 2 and 3 have no lesson but still get rows with empty cells, up to her
        // last lesson, number 4.
        assertEquals(Arrays.asList("Понедельник", "№ | Класс | Группа | Урок", "1 | 10б | 1 группа | Английский 103",
                "2 |  | ", "3 |  | ", "4 | 8а | Весь класс | История 103"), TestSupport.cardText(activity, 0));
        // Unlike Monday, this header has no Группа column.
        assertEquals(Arrays.asList("Среда", "№ | Класс | Урок", "1 | 8а | Литература 101"), TestSupport.cardText(activity, 2));
        assertEquals(Arrays.asList("Четверг", " | Нет уроков"), TestSupport.cardText(activity, 3));

        // A new screen built without an intent opens on the teacher picked before.
        TeachersActivity next = Robolectric.buildActivity(TeachersActivity.class).setup().get();
        assertEquals("Сидорова Е. В.", ((Spinner) next.findViewById(R.id.spinner_toolbar)).getSelectedItem());
    }

    @Test
    public void teacherWithoutLessonsIsLeftOutWhenTheSettingSaysSo() throws Exception {
        ClassesActivity classes = TestSupport.firstStart().get();
        // commit() writes at once, so the screen reads the new value when it builds its list.
        PreferenceManager.getDefaultSharedPreferences(classes).edit().putBoolean("show_teachers_no_schedule", false).commit();
        TeachersActivity activity = TestSupport.open(classes, R.id.nav_teacher, TeachersActivity.class);

        // Only Кузнецов И. И. is dropped.
        assertEquals(Arrays.asList("Иванова А. П.", "Петров П. С.", "Сидорова Е. В.", "Смирнова О. Н."),
                TestSupport.items((Spinner) activity.findViewById(R.id.spinner_toolbar)));
    }

    @Test
    public void sortingBesideATeacherWithANullScheduleKeepsEachTeacherOnce() throws Exception {
        ClassesActivity classes = TestSupport.firstStart().get();
        ContentValues nullSchedule = new ContentValues();
        // A JSON array whose only element is null.
        nullSchedule.put(DBHelper.COLUMN_SCHEDULE_JSON, "[null]");
        new DBHelper(classes).getWritableDatabase().update(DBHelper.TABLE_TEACHERS, nullSchedule,
                DBHelper.COLUMN_TEACHER_NAME + "=?", new String[]{"Петров П. С."});
        // Sorting runs with the null schedule in place; Петров must keep his place, and no name
        // may be lost or doubled.
        DBHelper.sortTeachers(classes);
        TeachersActivity activity = TestSupport.open(classes, R.id.nav_teacher, TeachersActivity.class);

        assertEquals(Arrays.asList("Иванова А. П.", "Кузнецов И. И.", "Петров П. С.", "Сидорова Е. В.",
                "Смирнова О. Н."), TestSupport.items((Spinner) activity.findViewById(R.id.spinner_toolbar)));
    }
}
