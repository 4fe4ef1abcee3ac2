package ru.sc222.sescschedule.CustomUtilityObjects;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import ru.sc222.sescschedule.R;

/**
 * Base for every screen: applies the chosen theme, shows the screen's layout and makes its toolbar
 * the action bar.
 */
public abstract class CustomActivity extends AppCompatActivity {

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate, which creates the window with it.
        setTheme(Utils.getCurrentTheme(this));
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        setSupportActionBar(findViewById(R.id.toolbar));
    }
}
