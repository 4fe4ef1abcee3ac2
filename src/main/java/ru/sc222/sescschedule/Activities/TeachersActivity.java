/*
 * Shows teacher schedules as a recycler list, with a toolbar spinner to pick the teacher. All
 * state is static, so other code such as DBHelper can push teacher names and schedules through the
 * setters and then call updateAdapter to rebuild the list. onCreate and onResume rebind the
 * context and the recycler view. onResume requests the teacher list unless a download is running
 * and moves the spinner back to the saved teacher. Choosing a different teacher saves that name
 * and requests the teacher's schedules. updateAdapter needs recyclerView, so it can only run after
 * onCreate.
 */
package ru.sc222.sescschedule.Activities;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.sc222.sescschedule.Adapters.TeachersRecyclerAdapter;
import ru.sc222.sescschedule.CustomObjects.TeacherSchedule;
import ru.sc222.sescschedule.CustomUtilityObjects.CustomDrawerActivity;
import ru.sc222.sescschedule.CustomUtilityObjects.Utils;
import ru.sc222.sescschedule.Database.DBHelper;
import ru.sc222.sescschedule.R;

public class TeachersActivity extends CustomDrawerActivity implements AdapterView.OnItemSelectedListener {

  private static Context context;
  /**
   * Set to this activity in onCreate, so other code can attach it to the spinner through
   * getOnItemSelectedListener.
   */
  private static AdapterView.OnItemSelectedListener onItemSelectedListener;
  private static RecyclerView recyclerView;
  private static List<TeacherSchedule> teachersSchedules = new ArrayList<>();
  /**
   * Spinner index of the chosen teacher; -1 means nothing has been chosen yet.
   */
  private static int currentTeacher = -1;
  private static boolean isScheduleShown = false;
  private static List<String> teachers = new ArrayList<>();
  /**
   * Column count handed to each new adapter.
   */
  private static int colsCount = 1;
  /**
   * While true, onResume skips asking the database for the teacher list.
   */
  private static boolean isDownloading = false;

  public static void setColsCount(int colsCount) {
    TeachersActivity.colsCount = colsCount;
  }

  public static int getCurrentTeacher() {
    return currentTeacher;
  }

  public static void setIsDownloading(boolean isDownloading) {
    TeachersActivity.isDownloading = isDownloading;
  }

  public static boolean isScheduleShown() {
    return isScheduleShown;
  }

  public static void setTeachers(List<String> mTeachers) {
    TeachersActivity.teachers = mTeachers;
  }

  public static void setTeachersSchedules(List<TeacherSchedule> teachersSchedules) {
    TeachersActivity.teachersSchedules = teachersSchedules;
  }

  /**
   * Builds a new adapter each time rather than updating the old one, so the list always shows the
   * current static schedules and column count.
   */
  public static void updateAdapter() {
    TeachersRecyclerAdapter teachersRecyclerAdapter = new TeachersRecyclerAdapter(teachersSchedules, colsCount);
    recyclerView.setAdapter(teachersRecyclerAdapter);
  }

  public static AdapterView.OnItemSelectedListener getOnItemSelectedListener() {
    return onItemSelectedListener;
  }

  /**
   * With no teacher chosen, falls back to the first name, so the list must not be empty.
   */
  public static String getCurrentTeacherString() {
    return currentTeacher == -1 ? teachers.get(0) : teachers.get(currentTeacher);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_teachers;
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("spinnerTeacher", currentTeacher);
  }

  @Override
  protected void onResume() {
    super.onResume();
    context = this;
    // Replaces the view that onCreate got from Utils.setupRecyclerView with the one found in the
    // layout.
    recyclerView = findViewById(R.id.recyclerViewSchedule);
    Spinner spinner = findViewById(R.id.spinner_toolbar);
    if (!isDownloading) {
      DBHelper.getTeachersListActivity(context);
    }
    // Moves the spinner to the index Utils.getCurrentTeacher finds for the saved teacher in the
    // current names list.
    spinner.setSelection(Utils.getCurrentTeacher(context,teachers), true);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsingToolbar);
    collapsingToolbarLayout.setTitle(getResources().getString(R.string.drawer_teacher_schedule));
    ((TextView) findViewById(R.id.textViewCollapsingSubheader)).setText(R.string.collapsed_subheader_teachers);

    context = this;

    onItemSelectedListener = this;

    NavigationView navigationView = findViewById(R.id.navigationView);
    navigationView.setCheckedItem(R.id.nav_teacher);

    recyclerView = Utils.setupRecyclerView(context);
    // Shows whatever schedules are already in the static list, which may still be left from an
    // earlier screen.
    updateAdapter();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.toolbar_changes, menu);
    return true;
  }

  @Override
  public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
    // Reselecting the position that is already current does nothing, so restoring the spinner to
    // that position does not fetch the schedules again.
    if (currentTeacher != position) {
      isScheduleShown = false;
      currentTeacher = position;
      Utils.saveCurrentTeacher(context, teachers.get(currentTeacher));
      // The flag was cleared just above, so this branch always runs and leaves the flag true once
      // the request is made.
      if (!isScheduleShown()) {
        DBHelper.getTeacherSchedulesActivity(context, teachers.get(currentTeacher));
        isScheduleShown = true;
      }
    }
  }

  @Override
  public void onNothingSelected(AdapterView<?> adapterView) {

  }
}
