/*
 * Checks the repeating alarm behind the background check for schedule changes. A boot broadcast
 * schedules it, cancelling removes it, and setting it up again brings it back. When it fires, it
 * posts one notification for new changes of the class chosen in the settings, and none when the
 * same changes come again. Each test first calls TestSupport.startStandIn, and the alarm checks
 * read Robolectric's shadow of the AlarmManager.
 */
package ru.sc222.sescschedule;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.concurrent.atomic.AtomicBoolean;

import ru.sc222.sescschedule.Activities.ChangesActivity;
import ru.sc222.sescschedule.Activities.ClassesActivity;
import ru.sc222.sescschedule.Activities.SettingsActivity;
import ru.sc222.sescschedule.Background.AlarmReceiver;
import ru.sc222.sescschedule.Database.DBHelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The alarm, set again after boot, and the changes check that notifies. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundCheckTest {

    /**
     * The Robolectric application context; the broadcasts, system services and database lookups in
     * these tests all go through it.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.startStandIn();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void bootSetsTheAlarm() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Receivers of the boot broadcast run on the main looper, so the queue is drained before
        // the alarms are counted.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one alarm must exist, and the next line checks that its PendingIntent targets
        // AlarmReceiver, so firing it later reaches that receiver.
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarms().getScheduledAlarms().get(0).operation)
                .getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void cancelledAlarmIsSetAgain() {
        // Setting up and then cancelling must leave zero alarms; the second setUpReceiver shows
        // that a cancel does not stop a later set-up.
        AlarmReceiver.setUpReceiver(app, true);
        AlarmReceiver.cancelReceiver(app);
        assertEquals(0, alarms().getScheduledAlarms().size());

        AlarmReceiver.setUpReceiver(app, true);
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    @Test
    public void alarmNotifiesOfNewChangesOfTheChosenClassOnce() throws Exception {
        ClassesActivity classes = TestSupport.firstStart().get();
        SettingsActivity settings = TestSupport.open(classes, R.id.nav_setings, SettingsActivity.class);
        // Choosing 8а for notify_class limits the check to that class; 8а's two change lines
        // become the notification text below.
        SettingsTest.pick(settings, "notify_class", "8а");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        final ShadowNotificationManager notifications = shadowOf(manager);

        // Sending the alarm's PendingIntent acts as the alarm going off; the check runs in the
        // background, so the test polls until one notification exists.
        alarms().getScheduledAlarms().get(0).operation.send();
        TestSupport.waitFor("the notification", () -> notifications.size() == 1);
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Изменения для 8а", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("2 урок: Физика 201\n4 урок: отменён", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(ChangesActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // The notified text is also saved in the database under id 1.
        assertEquals("2 урок: Физика 201\n4 урок: отменён", DBHelper.getChangesById(app, 1).changes);

        // The same changes again: the check runs through, then nothing is posted.
        manager.cancelAll();
        alarms().getScheduledAlarms().get(0).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        // With no notification to wait for, a marker task goes on AsyncTask.SERIAL_EXECUTOR; that
        // executor runs its tasks one after another, so once the marker has run, any task queued
        // there earlier has finished.
        final AtomicBoolean checked = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> checked.set(true));
        TestSupport.waitFor("the check", checked::get);
        // Work the check posts back to the main thread runs only when the looper is drained, so it
        // is drained before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications.size());
    }
}
