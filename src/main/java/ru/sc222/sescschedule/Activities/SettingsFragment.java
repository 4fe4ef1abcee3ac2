/*
 * Loads the settings screen from XML and fills the favourite-classes and notify-class pickers with
 * one list of classes read from the database. It also listens for changes to the theme, the
 * favourite classes and the notify checkbox. A real theme change restarts the settings activity, a
 * notify toggle passes the new state to AlarmReceiver.setUpReceiver, and a favourites change only
 * sets a flag. When the fragment stops, favourites are written back to the database and, if the
 * flag is set, a toast asks the user to restart the app.
 */
package ru.sc222.sescschedule.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import java.util.List;

import ru.sc222.sescschedule.Background.AlarmReceiver;
import ru.sc222.sescschedule.CustomObjects.ScheduleForPreference;
import ru.sc222.sescschedule.CustomUtilityObjects.CustomListPreference;
import ru.sc222.sescschedule.CustomUtilityObjects.CustomMultiSelectPreference;
import ru.sc222.sescschedule.Database.DBHelper;
import ru.sc222.sescschedule.R;

public class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {

  /**
   * Theme value last seen, compared with the incoming value so that reselecting the same theme
   * does not restart the activity.
   */
  private String currentTheme;

  /**
   * Set once favourites change and never cleared in this fragment instance, so every later stop
   * shows the toast.
   */
  private boolean restart = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.preferences);

    ListPreference preferenceTheme = (ListPreference) findPreference("theme");
    currentTheme = preferenceTheme.getValue();
    preferenceTheme.setOnPreferenceChangeListener(this);

    List<ScheduleForPreference> classesList = DBHelper.getClassesForPreferenceList(getActivity(), false);

    CustomMultiSelectPreference favClassesPreference =
      (CustomMultiSelectPreference) findPreference("fav_classes");
    favClassesPreference.setValues(classesList);
    favClassesPreference.setOnPreferenceChangeListener(this);

    CustomListPreference notifyClasses =
      (CustomListPreference) findPreference("notify_class");
    // No change listener is set here, so changes to this picker never reach onPreferenceChange.
    notifyClasses.setValues(classesList);
    CheckBoxPreference notifyPref = (CheckBoxPreference) findPreference("notify");
    notifyPref.setOnPreferenceChangeListener(this);
  }

  @Override
  public boolean onPreferenceChange(Preference preference, Object value) {
    // Returning true lets the preference store the new value; keys without a case return false, so
    // their new value is not stored.
    boolean handled = true;
    switch (preference.getKey()) {
      case "theme":
        // The theme is applied only when an activity is created, so SettingsActivity is finished
        // and started again, with the screen to return to.
        if (!currentTheme.equals(value.toString())) {
          getActivity().finish();
          startActivity(new Intent(getActivity(), SettingsActivity.class)
              .putExtra("activityName", getActivity().getIntent().getStringExtra("activityName")));
        }
        currentTheme = value.toString();
        break;
      case "fav_classes":
        restart = true;
        break;
      case "notify":
        // A CheckBoxPreference passes a Boolean, so its string form is "true" or "false".
        boolean isNotify = Boolean.parseBoolean(value.toString());
        AlarmReceiver.setUpReceiver(getActivity(), isNotify);
        break;
      default:
        handled = false;
        break;
    }
    return handled;
  }

  @Override
  public void onStop() {
    // Runs on every stop, whether or not favourites changed.
    DBHelper.updateFavouriteClassesByName(getActivity());
    if (restart) {
      Toast.makeText(getActivity(), R.string.toast_restart_app_to_update_fav, Toast.LENGTH_LONG).show();
    }
    super.onStop();
  }
}
