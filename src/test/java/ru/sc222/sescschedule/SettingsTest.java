/*
 * Checks the settings screen. A new theme restarts settings in that theme, and later screens use
 * it too. Favourite classes are saved when settings stop and are listed first, a toolbar setting
 * makes the class screen start collapsed, and the notify class list holds the downloaded classes.
 * The notify switch sets or cancels one repeating alarm. pick reproduces a user's choice without
 * the dialogs, preference finds a setting in the fragment, and isLight reads the theme's
 * isLightTheme attribute.
 */
package ru.sc222.sescschedule;

import android.app.AlarmManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.TypedValue;
import android.view.View;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import ru.sc222.sescschedule.Activities.ClassesActivity;
import ru.sc222.sescschedule.Activities.SettingsActivity;
import ru.sc222.sescschedule.Activities.TeachersActivity;
import ru.sc222.sescschedule.Background.AlarmReceiver;
import ru.sc222.sescschedule.CustomUtilityObjects.CustomListPreference;
import ru.sc222.sescschedule.CustomUtilityObjects.CustomMultiSelectPreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.startStandIn();
    }

    /**
     * Looks up the fragment that SettingsActivity put into settingsContainer, so it works only
     * after onCreate has added it.
     */
    static Preference preference(Activity settings, String key) {
        return ((PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.settingsContainer))
                .findPreference(key);
    }

    /** What the preference's dialog or box does when the user picks a value. */
    static void pick(Activity settings, String key, Object value) {
        Preference preference = preference(settings, key);
        Preference.OnPreferenceChangeListener listener = preference.getOnPreferenceChangeListener();
        // The value is stored only when there is no listener or the listener accepts it; a
        // listener that returns false leaves the old value in place.
        if (listener == null || listener.onPreferenceChange(preference, value)) {
            // The cast follows the preference type: a String for lists, a Boolean for check boxes,
            // and a Set of Strings for anything else, which must then be a
            // CustomMultiSelectPreference.
            if (preference instanceof ListPreference) {
                ((ListPreference) preference).setValue((String) value);
            } else if (preference instanceof CheckBoxPreference) {
                ((CheckBoxPreference) preference).setChecked((Boolean) value);
            } else {
                ((CustomMultiSelectPreference) preference).setValues((java.util.Set<String>) value);
            }
        }
    }

    static boolean isLight(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.isLightTheme, value, true);
        // A nonzero data means the boolean attribute resolved to true; a false or missing
        // attribute leaves it at 0.
        return value.data != 0;
    }

    @Test
    public void themeReopensSettingsInItAndLaterScreensFollow() throws Exception {
        ClassesActivity classes = TestSupport.firstStart().get();
        // The app starts in a dark theme, so a light theme after the pick shows that the change
        // took effect.
        assertFalse(isLight(classes));
        SettingsActivity settings = TestSupport.open(classes, R.id.nav_setings, SettingsActivity.class);

        // Picking "2" finishes settings, and its next started intent is built into a fresh
        // SettingsActivity, which isLight then finds light.
        pick(settings, "theme", "2");
        assertTrue(settings.isFinishing());
        SettingsActivity reopened = TestSupport.start(shadowOf(settings).getNextStartedActivity(), SettingsActivity.class);
        assertTrue(isLight(reopened));

        // After the restart, Back still goes to ClassesActivity, and a screen opened afterwards is
        // light as well.
        reopened.onBackPressed();
        Intent back = shadowOf(reopened).getNextStartedActivity();
        assertEquals(ClassesActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(isLight(TestSupport.open(reopened, R.id.nav_teacher, TeachersActivity.class)));
    }

    @Test
    public void favouriteClassesAreSavedOnLeavingAndComeFirst() throws Exception {
        ClassesActivity classes = TestSupport.firstStart().get();
        Intent intent = TestSupport.navigate(classes, R.id.nav_setings);
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();

        // The pick only changes the preference; the toast and the new order appear once settings
        // pause and stop.
        pick(settings.get(), "fav_classes", new HashSet<>(Collections.singletonList("9а")));
        settings.pause().stop();
        assertEquals(classes.getString(R.string.toast_restart_app_to_update_fav), ShadowToast.getTextOfLatestToast());

        // A new ClassesActivity lists 9а first, ahead of 8а, which otherwise leads the list.
        ClassesActivity next = Robolectric.buildActivity(ClassesActivity.class).setup().get();
        assertEquals("9а", ((Spinner) next.findViewById(R.id.spinner_toolbar)).getItemAtPosition(0));
    }

    @Test
    public void toolbarStartsCollapsedWhenTheSettingIsOff() throws Exception {
        ClassesActivity classes = TestSupport.firstStart().get();
        // With the default setting the app bar sits at top 0, fully expanded.
        assertEquals(0, ((View) classes.findViewById(R.id.collapsingToolbar).getParent()).getTop());
        SettingsActivity settings = TestSupport.open(classes, R.id.nav_setings, SettingsActivity.class);
        pick(settings, "is_toolbar_expanded", false);

        ClassesActivity next = Robolectric.buildActivity(ClassesActivity.class).setup().get();
        final View appBar = (View) next.findViewById(R.id.collapsingToolbar).getParent();
        // A negative top means the app bar has moved up out of view, as a collapsed toolbar does;
        // the test polls because the collapse happens after setup.
        TestSupport.waitFor("the collapsed toolbar", () -> appBar.getTop() < 0);
    }

    @Test
    public void notifyClassListOffersTheDownloadedClasses() throws Exception {
        SettingsActivity settings =
                TestSupport.open(TestSupport.firstStart().get(), R.id.nav_setings, SettingsActivity.class);
        CustomListPreference notifyClass = (CustomListPreference) preference(settings, "notify_class");
        // The entry values are the downloaded classes, in the downloaded order.
        assertEquals(Arrays.asList("8а", "9а", "10б"), Arrays.asList(notifyClass.getEntryValues()));
    }

    @Test
    public void notificationSwitchSetsTheRepeatingAlarmOnlyWhenOn() throws Exception {
        // No first start is made here; only the switch and the alarm manager are examined.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) settings.getSystemService(Context.ALARM_SERVICE));

        pick(settings, "notify", false);
        assertEquals(0, alarms.getScheduledAlarms().size());

        pick(settings, "notify", true);
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        // RTC_WAKEUP fires at a wall-clock time and wakes the device if it is asleep.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Switching off and on again still leaves exactly one alarm, so turning it off cancels the
        // earlier alarm and the new set-up does not add a second one.
        pick(settings, "notify", false);
        pick(settings, "notify", true);
        assertEquals(1, alarms.getScheduledAlarms().size());
    }
}
