/*
 * Checks the navigation drawer, the Back key and the header logo's share. Each drawer item leads
 * to its screen, except the item for the screen already shown. Back first closes an open drawer
 * and then returns to ClassesActivity, while Settings returns to the screen it was opened from and
 * Back on ClassesActivity finishes it. Tapping the logo starts a chooser around a send intent.
 */
package ru.sc222.sescschedule;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.sc222.sescschedule.Activities.BellsScheduleActivity;
import ru.sc222.sescschedule.Activities.ChangesActivity;
import ru.sc222.sescschedule.Activities.ClassesActivity;
import ru.sc222.sescschedule.Activities.FreeCabinetsActivity;
import ru.sc222.sescschedule.Activities.SettingsActivity;
import ru.sc222.sescschedule.Activities.TeachersActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer, Back and the header's share. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startStandIn();
    }

    @Test
    public void drawerItemsStartTheirScreensButNotTheCurrentOne() throws Exception {
        ClassesActivity classes = TestSupport.firstStart().get();
        // A null result here means that the class item, pressed on the class screen itself, starts
        // nothing.
        assertNull(TestSupport.navigate(classes, R.id.nav_class));
        assertEquals(TeachersActivity.class.getName(),
                TestSupport.navigate(classes, R.id.nav_teacher).getComponent().getClassName());
        assertEquals(FreeCabinetsActivity.class.getName(),
                TestSupport.navigate(classes, R.id.nav_free_cabinets).getComponent().getClassName());
        assertEquals(ChangesActivity.class.getName(),
                TestSupport.navigate(classes, R.id.nav_changes).getComponent().getClassName());
        assertEquals(BellsScheduleActivity.class.getName(),
                TestSupport.navigate(classes, R.id.nav_bell_schedule).getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(),
                TestSupport.navigate(classes, R.id.nav_setings).getComponent().getClassName());
        // From another screen the class item does start ClassesActivity, so the current-screen
        // rule depends on which screen is open.
        BellsScheduleActivity bells = TestSupport.open(classes, R.id.nav_bell_schedule, BellsScheduleActivity.class);
        assertEquals(ClassesActivity.class.getName(),
                TestSupport.navigate(bells, R.id.nav_class).getComponent().getClassName());
    }

    @Test
    public void backClosesTheDrawerThenGoesToClassesAndFromSettingsToWhereItWasOpened() throws Exception {
        ClassesActivity classes = TestSupport.firstStart().get();
        TeachersActivity teachers = TestSupport.open(classes, R.id.nav_teacher, TeachersActivity.class);

        DrawerLayout drawer = teachers.findViewById(R.id.drawer_layout);
        // Opened without animation, the drawer is fully open at once, before the listener is
        // added, so only the state changes that Back causes get recorded.
        drawer.openDrawer(GravityCompat.START, false);
        final List<Integer> states = new ArrayList<>();
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                states.add(newState);
            }
        });
        teachers.onBackPressed();
        // The close animation starts; it never ends without real frames, so it is ended here.
        assertEquals(Collections.singletonList(DrawerLayout.STATE_SETTLING), states);
        drawer.closeDrawer(GravityCompat.START, false);
        // With the drawer closed and nothing started yet, the first Back did nothing but close the
        // drawer.
        assertNull(shadowOf(teachers).getNextStartedActivity());

        // With the drawer already closed, Back from a screen other than classes opens
        // ClassesActivity.
        teachers.onBackPressed();
        assertEquals(ClassesActivity.class.getName(),
                shadowOf(teachers).getNextStartedActivity().getComponent().getClassName());

        // Opened from TeachersActivity, Settings returns there on Back, not to ClassesActivity as
        // the other screens do.
        SettingsActivity settings = TestSupport.open(teachers, R.id.nav_setings, SettingsActivity.class);
        settings.onBackPressed();
        assertEquals(TeachersActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // ClassesActivity has nothing further back, so Back finishes it.
        classes.onBackPressed();
        assertTrue(classes.isFinishing());
    }

    @Test
    public void headerLogoSharesTheAppsTextAndLink() throws Exception {
        ClassesActivity classes = TestSupport.firstStart().get();
        NavigationView navigation = classes.findViewById(R.id.navigationView);
        navigation.getHeaderView(0).findViewById(R.id.imageViewHeaderLogo).performClick();

        Intent chooser = shadowOf(classes).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT; its text is the main share
        // text and the link, joined by one space.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(classes.getString(R.string.application_share_main_text) + " "
                + classes.getString(R.string.application_share_link), send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
