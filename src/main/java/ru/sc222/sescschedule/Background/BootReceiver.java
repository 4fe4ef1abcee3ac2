/*
 * On any broadcast it receives, re-registers the changes alarm when the stored notification
 * setting is on. setUpReceiver skips registration if an alarm already exists.
 */
package ru.sc222.sescschedule.Background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.sc222.sescschedule.CustomUtilityObjects.Utils;

public class BootReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    AlarmReceiver.setUpReceiver(context, Utils.isNotify(context));
  }
}
