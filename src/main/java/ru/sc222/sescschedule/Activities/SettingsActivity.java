/*
 * Shows the settings screen in the drawer frame of CustomDrawerActivity: it marks the settings
 * item as checked in the drawer and, on a fresh start only, puts a new SettingsFragment into
 * settingsContainer.
 */
package ru.sc222.sescschedule.Activities;

import android.os.Bundle;
import android.support.design.widget.NavigationView;

import ru.sc222.sescschedule.CustomUtilityObjects.CustomDrawerActivity;
import ru.sc222.sescschedule.R;

//Класс, реализующий активность настроек.
public class SettingsActivity extends CustomDrawerActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //При создании выделяем кнопку настроек в schedule_drawer.xml
        NavigationView navigationView = findViewById(R.id.navigationView);
        navigationView.setCheckedItem(R.id.nav_setings);

        // A restored instance gets its fragment back from the saved state, so adding one again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.settingsContainer, new SettingsFragment())
                    .commit();
        }
    }
}
