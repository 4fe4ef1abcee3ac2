/*
 * Shows the schedule of one selected class. The selection, class list, schedules and column count
 * live in static fields that other code fills through the static setters. onCreate builds the
 * recycler view and an adapter from whatever schedules are already held, and sets up the alarm
 * receiver. onResume either starts the first-run download or asks DBHelper for the class list,
 * then moves the spinner to the saved class; choosing a new spinner item saves it and asks
 * DBHelper for that class's schedule. updateAdapter must run after onCreate has set recyclerView.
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

import ru.sc222.sescschedule.Adapters.ClassesRecyclerAdapter;
import ru.sc222.sescschedule.Background.AlarmReceiver;
import ru.sc222.sescschedule.CustomObjects.ClassSchedule;
import ru.sc222.sescschedule.CustomUtilityObjects.CustomDrawerActivity;
import ru.sc222.sescschedule.CustomUtilityObjects.Utils;
import ru.sc222.sescschedule.Database.DBHelper;
import ru.sc222.sescschedule.R;

//Класс, реализующий активность расписания класса.
public class ClassesActivity extends CustomDrawerActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Static so the static methods can reach a context; reset in onCreate and onResume to the
     * newest instance.
     */
    private static Context context;

    /**
     * -1 means no spinner item has been handled yet; any other value indexes classes.
     */
    private static int currentClass = -1;
    private static boolean isScheduleShown = false;
    /**
     * Set before the first-run download starts so a second onResume does not start another one;
     * cleared through setIsDownloading.
     */
    private static boolean isDownloading = false;

    private static List<ClassSchedule> classesSchedules = new ArrayList<>();
    private static List<String> classes = new ArrayList<>();

    private static RecyclerView recyclerView;

    private static AdapterView.OnItemSelectedListener onItemSelectedListener;

    /**
     * Columns passed to each new adapter; stays 1 until setColsCount is called.
     */
    private static int colsCount = 1;

    private Spinner spinner;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_classes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.spinner = findViewById(R.id.spinner_toolbar);

        final CollapsingToolbarLayout collapsingToolbarLayout =
                findViewById(R.id.collapsingToolbar);
        collapsingToolbarLayout.setTitle(getResources()
                .getString(R.string.drawer_class_schedule));

        TextView textViewCollapsingSubheader = findViewById(R.id.textViewCollapsingSubheader);
        textViewCollapsingSubheader.setText(R.string.collapsed_subheader_classes);

        context = this;

        onItemSelectedListener = this;

        //При создании выделяем кнопку расписания классов в schedule_drawer.xml
        final NavigationView navigationView = findViewById(R.id.navigationView);
        navigationView.setCheckedItem(R.id.nav_class);

        // Must be set before updateAdapter, which uses it.
        recyclerView = Utils.setupRecyclerView(context);

        // Shows the schedules held so far, which may be an empty list.
        updateAdapter();

        //Создаем уведомление, если оно включено
        AlarmReceiver.setUpReceiver(context, Utils.isNotify(context));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.toolbar_changes, menu);
        return true;
    }

    @Override
    protected void onResume(){
        super.onResume();
        context = this;
        recyclerView = findViewById(R.id.recyclerViewSchedule);
        // Taken only on a first run with no download under way.
        if (Utils.isFirstRun(this) && !isDownloading) {
            isDownloading = true;
            //Проверяем на первый запуск и загружаем данные если он первый.
            Utils.firstRunCheckConnection(this);
        } else {
            //Если не первый запуск - берем что нужно и отображаем.
            DBHelper.getClassesListActivity(context);
        }

        // Restores the class saved by onItemSelected through Utils, using the classes list as it
        // stands at this moment; true animates the change.
        spinner.setSelection(Utils.getCurrentClass(context, classes), true);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under "spinnerToolbar", as -1 when nothing was chosen.
        outState.putInt("spinnerToolbar", currentClass);
    }

    //Сеттер количества колонок.
    public static void setColsCount(int colsCount) {
        ClassesActivity.colsCount = colsCount;
    }

    //Сеттер для массива с классами.
    public static void setClasses(List<String> mClasses){
        classes = mClasses;
    }

    public static int getCurrentClass(){
        return currentClass;
    }

    public static String getCurrentClassString(){
        if (currentClass == -1){
            // With no choice yet, the first class is returned; classes must be non-empty or get
            // throws IndexOutOfBoundsException.
            return classes.get(0);
        }
        return classes.get(currentClass);
    }

    //Сеттер для массива с расписанием классов.
    public static void setClassesSchedules(List<ClassSchedule> classesSchedules){
        ClassesActivity.classesSchedules = classesSchedules;
    }

    //Сеттер для флага загрузки данных.
    public static void setIsDownloading(boolean mIsDownloading){
        isDownloading = mIsDownloading;
    }

    public static boolean isScheduleShown(){
        return isScheduleShown;
    }

    public static AdapterView.OnItemSelectedListener getOnItemSelectedListener(){
        return onItemSelectedListener;
    }

    //Функция передающая в адаптер новое расписание, если оно поступило.
    public static void updateAdapter(){
        // A new adapter is built each time from the current static list and column count,
        // replacing the previous one.
        ClassesRecyclerAdapter classesRecyclerAdapter =
                new ClassesRecyclerAdapter(classesSchedules, colsCount);
        recyclerView.setAdapter(classesRecyclerAdapter);
    }

    //Обрабатываем нажатие на пункт выбора класса. Если нажатый
    //пункт не выбранный на данный момент показываем его расписание.
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Re-selecting the current position does nothing, so the same schedule is not reloaded.
        if (currentClass != position){
            isScheduleShown = false;
            currentClass = position;
            // Saved by class name through Utils, which onResume later reads back into a spinner
            // position.
            Utils.saveCurrentClass(context, classes.get(currentClass));
            // isScheduleShown was just cleared, so this always loads the schedule and then marks
            // it shown.
            if (!isScheduleShown()){
                DBHelper.getClassSchedulesActivity(context, classes.get(currentClass));
                isScheduleShown = true;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) { }
}
