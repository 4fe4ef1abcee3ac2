/*
 * Runs a repeating wake-up alarm that starts a background fetch of the changes page whenever a
 * network connection is available, and posts a notification when a class's fetched changes differ
 * from the copy stored in the database. setUpReceiver registers the alarm only when notifications
 * are on and no matching PendingIntent already exists. cancelReceiver removes both the alarm and
 * that PendingIntent, so a later setUpReceiver call registers it again. Both methods build the
 * same intent with request code 0, which is what makes the existence check and the cancel match
 * each other.
 */
package ru.sc222.sescschedule.Background;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import ru.sc222.sescschedule.ASyncTask.GetChangesPageReceiver;
import ru.sc222.sescschedule.Activities.ChangesActivity;
import ru.sc222.sescschedule.CustomObjects.ClassScheduleChanges;
import ru.sc222.sescschedule.CustomUtilityObjects.Utils;
import ru.sc222.sescschedule.Database.DBHelper;
import ru.sc222.sescschedule.R;

public class AlarmReceiver extends BroadcastReceiver {

  /**
   * Repeat interval in milliseconds, as AlarmManager expects. Because the repeat is inexact, the
   * system may deliver alarms later or batch them.
   */
  private final static int interval = 1000;

  @Override
  public void onReceive(Context context, Intent intent) {
    if (Utils.hasInternetConnection(context)) {
      GetChangesPageReceiver task = new GetChangesPageReceiver(context);
      // Any exception from starting the task is printed and dropped, so one failed check does not
      // crash the receiver. A new task object is built for each broadcast.
      try {
        task.execute();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public static void setUpReceiver(Context context, boolean isNotify) {
    Intent mAlarmIntent = new Intent(context, AlarmReceiver.class);
    // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so this detects an
    // earlier registration without creating one.
    boolean alarmExists = PendingIntent.getBroadcast(context, 0, mAlarmIntent,
        PendingIntent.FLAG_NO_CREATE) != null;
    if (alarmExists) {
      Log.e("lol", "Alarm is already active ");
    }
    if (!isNotify) {
      Log.e("lol", "Notifications are off ");
    }
    // With isNotify true and no existing alarm, a new alarm is registered. With isNotify false,
    // nothing is registered and an alarm that already exists is left running.
    if (isNotify && !alarmExists) {
      PendingIntent pending = PendingIntent
          .getBroadcast(context, 0, mAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      // RTC_WAKEUP wakes the device. Using the current time as the first trigger makes the first
      // check fire right away.
      alarmMgr
          .setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), interval,
              pending);
    }
  }

  public static void cancelReceiver(Context context) {
    Intent mAlarmIntent = new Intent(context, AlarmReceiver.class);
    // Same target class and request code 0 as setUpReceiver, so this matches the registered alarm
    // and cancel removes it. The intent itself is cancelled too, so that setUpReceiver, which
    // looks for it, registers the alarm again.
    PendingIntent pending = PendingIntent
        .getBroadcast(context, 0, mAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    if (alarmMgr != null) {
      alarmMgr.cancel(pending);
    }
    pending.cancel();
  }

  public static void notifyIfChangesExist(Context context, ClassScheduleChanges tempChanges) {
    // Compares against the stored record with id 1, and only its changes text. The class name
    // takes no part in the comparison.
    ClassScheduleChanges dbChanges = DBHelper.getChangesById(context, 1);

    // If the two texts are equal, no notification is posted. Any difference in the text, even
    // whitespace, triggers one.
    if (!tempChanges.changes.equals(dbChanges.changes)) {

      Intent resultIntent = new Intent(context, ChangesActivity.class);
      PendingIntent resultPendingIntent = PendingIntent
          .getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

      NotificationCompat.Builder notif = new NotificationCompat.Builder(context)
          .setAutoCancel(true)
          .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
          .setContentIntent(resultPendingIntent)
          .setSmallIcon(R.drawable.ic_notif_snail_png)
          .setContentTitle(String.format("%s %s", context.getString(R.string.notif_changes_title), tempChanges.className))
          .setContentText(tempChanges.changes)
          .setColor(context.getResources().getColor(R.color.colorPrimary))
          .setStyle(new NotificationCompat.BigTextStyle()
              .bigText(tempChanges.changes));

      if (android.os.Build.VERSION.SDK_INT >= 16) {
        notif.setPriority(NotificationCompat.PRIORITY_HIGH);
      }

      NotificationManager notifyMgr =
          (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
      // Every notification from this app is cleared before posting under id 1, so only the latest
      // changes notice is shown.
      notifyMgr.cancelAll();
      notifyMgr.notify(1, notif.build());
    }
  }
}
