/*
 * Base activity for the screens that share the navigation drawer. onCreate wires the toolbar,
 * drawer and navigation view. Picking a menu item only records its id and closes the drawer; the
 * toggle's onDrawerClosed then starts the chosen screen, skipping it when it is already the
 * current one. Back presses and the refresh menu item are routed by the same simple class name.
 * The drawer is held in a static field that each onCreate overwrites, so the static closeDrawer
 * acts on the drawer of the most recently created instance. Tapping the header logo opens a share
 * chooser.
 */
package ru.sc222.sescschedule.CustomUtilityObjects;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import ru.sc222.sescschedule.Activities.BellsScheduleActivity;
import ru.sc222.sescschedule.Activities.ChangesActivity;
import ru.sc222.sescschedule.Activities.ClassesActivity;
import ru.sc222.sescschedule.Activities.FreeCabinetsActivity;
import ru.sc222.sescschedule.Activities.SettingsActivity;
import ru.sc222.sescschedule.Activities.TeachersActivity;
import ru.sc222.sescschedule.R;

public abstract class CustomDrawerActivity extends CustomActivity
        implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Id of the menu item picked last, written in onNavigationItemSelected and read when the
     * drawer finishes closing.
     */
    private int id;
    /**
     * Simple class name of the runtime subclass, such as "TeachersActivity". Routing compares it
     * against literal names, so renaming a subclass changes which branches match.
     */
    private String activityName = getClass().getSimpleName();
    /**
     * Context used to build navigation intents; it starts as this instance and is set again on
     * every resume.
     */
    private Context context = this;
    /**
     * Shared by all instances and replaced in every onCreate.
     */
    private static DrawerLayout drawer;

    /**
     * Closes the drawer only if it is open at the start edge; otherwise it does nothing.
     */
    public static void closeDrawer() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        context = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The views are looked up right after super.onCreate, so the layout holding these ids must
        // already be set by then.
        drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.navigationView);

        // Переход к выбранному пункту меню выполняется после закрытия drawer
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                Intent intent;
                // Ids other than the six listed start nothing. Every branch except settings is
                // skipped when it names the current screen, so reselecting the current screen just
                // closes the drawer.
                switch (id) {
                    case R.id.nav_class:
                        if (!activityName.equals("ClassesActivity")) {
                            intent = new Intent(getApplicationContext(), ClassesActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                        break;
                    case R.id.nav_teacher:
                        if (!activityName.equals("TeachersActivity")) {
                            intent = new Intent(context, TeachersActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                        break;
                    case R.id.nav_free_cabinets:
                        if (!activityName.equals("FreeCabinetsActivity")) {
                            intent = new Intent(context, FreeCabinetsActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                        break;
                    case R.id.nav_changes:
                        if (!activityName.equals("ChangesActivity")) {
                            intent = new Intent(context, ChangesActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                        break;
                    case R.id.nav_bell_schedule:
                        if (!activityName.equals("BellsScheduleActivity")) {
                            intent = new Intent(context, BellsScheduleActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                        break;
                    case R.id.nav_setings:
                        // Settings always opens, and it carries the current screen's name so that
                        // backToActivityFromSettings knows where to return.
                        intent = new Intent(context, SettingsActivity.class);
                        intent.putExtra("activityName", activityName);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        break;
                }
            }
        };

        drawer.addDrawerListener(toggle);
        // Matches the toolbar's drawer indicator to the drawer's current open or closed state.
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);

        // Reads the logo from the first header view, so the navigation view's header layout must
        // contain imageViewHeaderLogo.
        ImageView imageViewHeaderLogo = navigationView.getHeaderView(0).findViewById(R.id.imageViewHeaderLogo);
        imageViewHeaderLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text is the main share text and the share link joined by one space,
                // e.g. "A" and "B" give "A B".
                sendIntent.putExtra(Intent.EXTRA_TEXT, String.format("%s %s", getString(R.string.application_share_main_text),
                        getString(R.string.application_share_link)));
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getString(R.string.application_share_title)));
            }
        });
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        // Navigation is deferred: the id is stored here and acted on in onDrawerClosed once the
        // close finishes. Returning true marks the item as handled.
        id = menuItem.getItemId();
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Otherwise SettingsActivity returns to the screen it was
        // opened from, every other screen except ClassesActivity returns to ClassesActivity, and
        // ClassesActivity uses default back handling.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // Settings is handled first because its back target comes from the intent extra rather
            // than being fixed.
            if (activityName.equals("SettingsActivity")) {
                backToActivityFromSettings();
            } else if (!activityName.equals("ClassesActivity")) {
                Intent intent = new Intent(this, ClassesActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Starts the screen named in the intent extra "activityName". An unlisted name starts
     * nothing, and a null extra throws NullPointerException from the string switch.
     */
    private void backToActivityFromSettings() {
        Intent intent;
        switch (getIntent().getStringExtra("activityName")) {
            case "ClassesActivity":
                intent = new Intent(context, ClassesActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case "TeachersActivity":
                intent = new Intent(context, TeachersActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case "FreeCabinetsActivity":
                intent = new Intent(context, FreeCabinetsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case "ChangesActivity":
                intent = new Intent(context, ChangesActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case "BellsScheduleActivity":
                intent = new Intent(context, BellsScheduleActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Refresh reloads changes directly on the changes screen and shows the
            // connection-check update dialog on the classes, teachers and free-cabinets screens.
            // On any other screen it does nothing, yet it still returns true.
            case R.id.menu_refresh:
                if (activityName.equals("ChangesActivity")) {
                    ChangesActivity.getChanges(true);
                } else if (activityName.equals("ClassesActivity") ||
                        activityName.equals("TeachersActivity") ||
                        activityName.equals("FreeCabinetsActivity")) {
                    Utils.showDialogUpdateCheckConnection(context, activityName);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
