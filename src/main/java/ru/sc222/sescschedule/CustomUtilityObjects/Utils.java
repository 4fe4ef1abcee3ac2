/*
 * Downloads the class, teacher and free-cabinet timetables over HTTP into a local SQLite database,
 * and holds the preference, theme, dialog and layout helpers the activities share. A round starts
 * from firstRunCheckConnection or showDialogUpdateCheckConnection, which lead to getAllSchedules;
 * that opens a Volley queue and mainDB, shows a progress dialog and requests each category list
 * whose "downloaded" flag is still false. Each list reply fans out into one request per item, and
 * the listeners count replies and failures in static counters that every category method shares.
 * When a category is complete it sets its flag and calls saveFirstRunHappenedSuccessfully, which
 * finishes the round only once all three flags are true. Failures are gathered per category into
 * one retry dialog.
 */
package ru.sc222.sescschedule.CustomUtilityObjects;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import ru.sc222.sescschedule.Activities.ClassesActivity;
import ru.sc222.sescschedule.Activities.FreeCabinetsActivity;
import ru.sc222.sescschedule.Activities.TeachersActivity;
import ru.sc222.sescschedule.Adapters.CustomSpinnerAdapter;
import ru.sc222.sescschedule.Database.DBHelper;
import ru.sc222.sescschedule.R;

/**
 * Every member is static, so the queue, database handle, counters, error lists and dialog flags
 * form one shared set for the whole process and can track only one download round at a time.
 */
public class Utils {

    /**
     * Opened by getAllSchedules and written by the schedule listeners; restoreVariablesValues
     * closes it, so a listener that fires after that point writes to a closed database.
     */
    private static SQLiteDatabase mainDB;
    /**
     * Null until the first getAllSchedules call, so any *ForDB method called before then throws a
     * NullPointerException at downloadQueue.add.
     */
    private static RequestQueue downloadQueue;
    /**
     * Set by showProgressDialog and dismissed by dismissProgressDialog; if creating the dialog
     * failed it keeps its previous value or stays null.
     */
    private static AlertDialog dataDownloadDialog;

    /**
     * Target reply count for the free-cabinet days; it matches the six requests for days 1 to 6
     * made in getCabinetsListForDB.
     */
    private static final int DAYS_AMOUNT = 6;
    /**
     * These codes pick both the message and the retry action in showDownloadErrorDialog; the list
     * codes retry a whole list, the ONE/MULTIPLE codes retry single items.
     */
    private static final byte DATA_TYPE_CLASSES_LIST = 1;
    private static final byte DATA_TYPE_ONE_CLASS = 2;
    public static final byte DATA_TYPE_MULTIPLE_CLASSES = 3;
    private static final byte DATA_TYPE_TEACHERS_LIST = 4;
    private static final byte DATA_TYPE_ONE_TEACHER = 5;
    public static final byte DATA_TYPE_MULTIPLE_TEACHERS = 6;
    private static final byte DATA_TYPE_CABINETS_LIST = 7;
    public static final byte DATA_TYPE_FREE_CABINETS = 8;

    /**
     * A category is complete when its responses counter equals its amount and its errors counter
     * is 0, and it shows an error dialog once errors plus responses equal the amount with errors
     * above 0. Example: 30 classes, 28 replies and 2 failures gives 28 + 2 = 30, so the dialog
     * appears.
     */
    private static int classesResponsesCounter = 0;
    private static int classesErrorsCounter = 0;
    private static int classesAmount = 0;
    private static int teachersResponsesCounter = 0;
    private static int teachersErrorsCounter = 0;
    private static int teachersAmount = 0;
    private static int cabinetsResponsesCounter = 0;
    private static int cabinetsErrorsCounter = 0;

    /**
     * Compared with context.getClass().getSimpleName(), so renaming one of these activity classes
     * makes the switches in this class stop matching it.
     */
    private static final String ACTIVITY_CLASSES = "ClassesActivity";
    private static final String ACTIVITY_TEACHERS = "TeachersActivity";
    private static final String ACTIVITY_FREE_CABINETS = "FreeCabinetsActivity";

    /**
     * Hold the names that failed, or the day numbers as strings for cabinets; each list is handed
     * by reference to showDownloadErrorDialog as the set of items to retry.
     */
    private static List<String> classesErrors = new ArrayList<>();
    private static List<String> teachersErrors = new ArrayList<>();
    private static List<String> cabinetsErrors = new ArrayList<>();

    /**
     * Keep each category to one visible error dialog while further failures keep arriving; they
     * are reset by the dialog buttons and by restoreVariablesValues.
     */
    private static boolean isErrorDialogShownClasses = false;
    private static boolean isErrorDialogShownTeachers = false;
    private static boolean isErrorDialogShownCabinets = false;

    /**
     * Whole reply bodies the server sends instead of data; they are matched by exact equality
     * against a one-line reply.
     */
    private static final String TIMETABLE_DOESNT_EXIST_ERROR = "Timetable does not exist";
    private static final String BAD_REQUEST_ERROR = "Bad Request";

    /**
     * Public bodies for empty results; replies that equal them are stored as they are, without
     * extractSchedule.
     */
    public static final String DAY_NO_LESSONS = "This day has no lessons";
    public static final String TEACHER_NO_LESSONS = "Teacher does not exist or has no lessons";

    /**
     * Gets the saved class name and returns its index in classesList. Example: list [9A, 10B] with
     * "10B" saved gives 1, while a missing or unknown name gives 0, even when the list is empty.
     */
    public static int getCurrentClass(Context context, List<String> classesList) {
        String currentClass = PreferenceManager.getDefaultSharedPreferences(context).getString("currentClass", "");
        int pos = classesList.indexOf(currentClass); //If saved class does not exist in the list, return position 0
        if (pos == -1) pos = 0;
        return pos;
    }

    /**
     * apply() changes the in-memory preferences at once and writes to disk in the background, so a
     * read made right after this already sees the new value.
     */
    public static void saveCurrentClass(Context context, String currentClass) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp
            .edit()
            .putString("currentClass", currentClass)
            .apply();
    }

    /**
     * Same lookup as getCurrentClass, applied to the saved teacher name and the teachers list,
     * with the same fallback to 0.
     */
    public static int getCurrentTeacher(Context context, List<String> teachersList) {
        String currentTeacher = PreferenceManager.getDefaultSharedPreferences(context).getString("currentTeacher", "");
        int pos = teachersList.indexOf(currentTeacher); //If saved teacher does not exist in the list, return position 0
        if (pos == -1) pos = 0;
        return pos;
    }

    public static void saveCurrentTeacher(Context context, String currentTeacher) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp
            .edit()
            .putString("currentTeacher", currentTeacher)
            .apply();
    }

    /**
     * Defaults to true and is set to false only in saveFirstRunHappenedSuccessfully, after all
     * three categories have completed.
     */
    public static boolean isFirstRun(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isFirstRun", true);
    }

    /**
     * The three download flags default to false, so a fresh install counts as needing every
     * category; getAllSchedules reads them to decide what to fetch.
     */
    private static boolean areClassesDownloaded(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("areClassesDownloaded", false);
    }

    private static void saveAreClassesDownloaded(Context context, boolean areClassesDownloaded) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp
                .edit()
                .putBoolean("areClassesDownloaded", areClassesDownloaded)
                .apply();
    }

    private static boolean areTeachersDownloaded(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("areTeachersDownloaded", false);
    }

    private static void saveAreTeachersDownloaded(Context context, boolean areTeachersDownloaded) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp
                .edit()
                .putBoolean("areTeachersDownloaded", areTeachersDownloaded)
                .apply();
    }

    private static boolean areCabinetsDownloaded(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("areCabinetsDownloaded", false);
    }

    private static void saveAreCabinetsDownloaded(Context context, boolean areCabinetsDownloaded) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp
                .edit()
                .putBoolean("areCabinetsDownloaded", areCabinetsDownloaded)
                .apply();
    }

    /**
     * Each category calls this when it completes, but the body runs only once all three flags are
     * true, so in practice only the last category to finish closes the round.
     */
    private static void saveFirstRunHappenedSuccessfully (Context context) {
        // The simple class name of the context picks which activity is refreshed in the switch
        // below; any other class name refreshes nothing.
        String launchedActivityName = context.getClass().getSimpleName();
        if (areClassesDownloaded(context) && areTeachersDownloaded(context) && areCabinetsDownloaded(context))
        {
            // isFirstRun is read before it is cleared at the write below, so the first completed
            // download shows the download toast and later rounds show the update toast and close
            // the drawer.
            if (!isFirstRun(context)) {
                Toast.makeText(context, R.string.toast_update_success, Toast.LENGTH_SHORT).show();
                CustomDrawerActivity.closeDrawer();
            }
            else {
                Toast.makeText(context, R.string.toast_download_success, Toast.LENGTH_SHORT).show();
            }

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            sp
                .edit()
                .putBoolean("isFirstRun", false)
                .apply();

            // Order matters: the database is closed and the queue stopped before the progress
            // dialog goes away and the updating flag is cleared, then the activity reloads from
            // DBHelper.
            restoreVariablesValues();
            dismissProgressDialog();
            saveIsDataUpdating(context, false);

            // Refreshes only the activity that started the round, clearing its downloading flag
            // and reloading its lists and schedules from the freshly written database.
            switch (launchedActivityName) {
                case ACTIVITY_CLASSES:
                    ClassesActivity.setIsDownloading(false);
                    DBHelper.getClassesListActivity(context);
                    DBHelper.getClassSchedulesActivity(context, ClassesActivity.getCurrentClassString());
                    break;
                case ACTIVITY_TEACHERS:
                    TeachersActivity.setIsDownloading(false);
                    DBHelper.getTeachersListActivity(context);
                    DBHelper.getTeacherSchedulesActivity(context, TeachersActivity.getCurrentTeacherString());
                    break;
                case ACTIVITY_FREE_CABINETS:
                    FreeCabinetsActivity.setIsDownloading(false);
                    DBHelper.getCabinetsSchedulesActivity(context);
                    break;
            }
        }
    }

    /**
     * Resets every counter, error list and dialog flag for the next round. It also closes mainDB
     * and stops the round's queue, so nothing may write after this until getAllSchedules reopens
     * them.
     */
    private static void restoreVariablesValues() {
        mainDB.close();
        downloadQueue.stop();
        classesResponsesCounter = 0;
        classesErrorsCounter = 0;
        classesAmount = 0;
        teachersResponsesCounter = 0;
        teachersErrorsCounter = 0;
        teachersAmount = 0;
        cabinetsResponsesCounter = 0;
        cabinetsErrorsCounter = 0;

        classesErrors.clear();
        teachersErrors.clear();
        cabinetsErrors.clear();

        isErrorDialogShownClasses = false;
        isErrorDialogShownTeachers = false;
        isErrorDialogShownCabinets = false;
    }

    /**
     * Returns false when there is no active network; a network that is still connecting counts as
     * connected.
     */
    public static boolean hasInternetConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();
    }

    /**
     * When offline, shows a dialog that cannot be cancelled. Done runs the whole check again,
     * possibly opening a new dialog; Close ends the activity; Settings opens the system settings
     * screen without checking again.
     */
    public static void firstRunCheckConnection(final Context context) {
        if (!Utils.hasInternetConnection(context)) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(context, Utils.getDialogTheme(context));
                builder.setTitle(R.string.dialog_no_connection_title);
                builder.setMessage(R.string.dialog_no_connection_message);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.dialog_done, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        firstRunCheckConnection(context);
                    }
                });
                builder.setNegativeButton(R.string.dialog_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears ClassesActivity's downloading flag whatever activity the context
                        // is; the cast below requires context to be an Activity.
                        ClassesActivity.setIsDownloading(false);
                        ((Activity)context).finish();
                    }
                });
                builder.setNeutralButton(R.string.dialog_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_SETTINGS));
                    }
                });
                builder.show();

            } catch (Exception e) {
                // WindowManager$BadTokenException will be caught and the app would not display the 'Force Close' message
                e.printStackTrace();
            }
        } else {
            // Online: hands over to getAllSchedules, which fetches only the categories whose
            // download flag is still false.
            getAllSchedules(context);
        }
    }

    /**
     * If all three flags are already true this does nothing, with no queue, no database and no
     * dialog. Otherwise only the missing categories are requested, so a round after a partial
     * success fetches just what is left.
     */
    private static void getAllSchedules(Context context) {

        if (!areClassesDownloaded(context) || !areTeachersDownloaded(context) || !areCabinetsDownloaded(context)) {
            // A new queue is made for each round; Volley.newRequestQueue also starts it, and
            // restoreVariablesValues stops it at the end of the round.
            downloadQueue = Volley.newRequestQueue(context);
            DBHelper dbHelper = new DBHelper(context);
            mainDB = dbHelper.getWritableDatabase();
            // The updating flag stays true until saveFirstRunHappenedSuccessfully clears it, so
            // isDataUpdating reports true for the whole round.
            saveIsDataUpdating(context, true);
            showProgressDialog(context);
        }

        if (!areClassesDownloaded(context)) getClassesListForDB(context);
        if (!areTeachersDownloaded(context)) getTeachersListForDB(context);
        if (!areCabinetsDownloaded(context)) getCabinetsListForDB(context);
    }

    /**
     * Requests the class list, then one schedule request per class. The responses counter is
     * zeroed here, but the errors counter and error list keep their values.
     */
    private static void getClassesListForDB(final Context context){
        classesResponsesCounter = 0;
        String url = "http://lyceum.urfu.ru/study/mobile.php?f=4";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    // String.split drops trailing empty strings, so "9A\n10B\n" gives 2 classes;
                    // an empty body gives one empty name, which then becomes one request.
                    String [] classesArray = response.split("\n");
                    classesAmount = classesArray.length;
                    // A one-line body that equals a server error string shows a toast and finishes
                    // the activity instead of fanning out requests.
                    if (classesAmount == 1 && (response.equals(BAD_REQUEST_ERROR) || response.equals(TIMETABLE_DOESNT_EXIST_ERROR))) {
                        Toast.makeText(context, R.string.sesc_error, Toast.LENGTH_LONG).show();
                        ((Activity) context).finish();
                    } else {
                        for (int i = 0; i < classesAmount; i++) {
                            getClassesSchedulesForDB(context, classesArray[i]);
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed list request shows the list-error dialog; its OK button calls this
                    // method again.
                    showDownloadErrorDialog(context, DATA_TYPE_CLASSES_LIST, null);
                }
            });

        downloadQueue.add(stringRequest);
    }

    private static void getClassesSchedulesForDB(final Context context, final String className) {
        // The class name is encoded in windows-1251 by Utf8ToWindows1251 before it is appended to
        // the query.
        String url = "http://lyceum.urfu.ru/study/mobile.php?f=1&k=" + Utf8ToWindows1251(className);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Counted first so the completion checks below include this reply. Unless the
                    // body is DAY_NO_LESSONS, extractSchedule then cuts 11 + name length + 6
                    // characters from the front and 2 from the end; for "10A" the cut starts at
                    // index 20.
                    classesResponsesCounter++;

                    //Extract schedule from the whole response
                    if (!response.equals(DAY_NO_LESSONS))
                        response = extractSchedule(response, 11 + className.length() + 6);

                    // Writes only when the stored text differs; an empty stored string is taken to
                    // mean there is no row yet, which picks insert over update below.
                    if(!DBHelper.getClassScheduleString(context, className).equals(response)) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put(DBHelper.COLUMN_CLASS_NAME, className);
                        contentValues.put(DBHelper.COLUMN_SCHEDULE_JSON, response);

                        if (DBHelper.getClassScheduleString(context, className).equals(""))
                        {
                            // New rows start with favourite set to "false"; the update branch
                            // leaves COLUMN_IS_FAVOURITE out, so an existing favourite mark is
                            // kept.
                            contentValues.put(DBHelper.COLUMN_IS_FAVOURITE, "false");
                            mainDB.insert(DBHelper.TABLE_CLASSES,null, contentValues);
                        }
                        else {
                            // Rows are matched by class name, so the update assumes one row per
                            // name.
                            mainDB.update(DBHelper.TABLE_CLASSES, contentValues, DBHelper.COLUMN_CLASS_NAME + " = ?", new String[] {className});
                        }
                    }

                    // All classes answered with no failures counted: sort, mark classes as
                    // downloaded, and try to close the round.
                    if (classesResponsesCounter == classesAmount && classesErrorsCounter == 0) {
                        DBHelper.sortClasses(context);
                        saveAreClassesDownloaded(context, true);
                        saveFirstRunHappenedSuccessfully(context);
                    }
                    // Every request has been accounted for and some failed: a single failure uses
                    // the singular message, more than one the plural. Example: 28 replies and 2
                    // failures of 30 gives MULTIPLE_CLASSES with two names.
                    if (classesErrorsCounter + classesResponsesCounter == classesAmount && classesErrorsCounter != 0 ) {
                        if (classesErrors.size() == 1)
                            showDownloadErrorDialog(context, DATA_TYPE_ONE_CLASS, classesErrors);
                        else
                            showDownloadErrorDialog(context, DATA_TYPE_MULTIPLE_CLASSES, classesErrors);
                        // Reset after the dialog call because the message reads
                        // classesErrorsCounter; retries from the dialog then add to the kept
                        // responses count until it reaches classesAmount again.
                        classesErrorsCounter = 0;
                    }
                }
            }, new Response.ErrorListener(){
                @Override
                public void onErrorResponse(VolleyError error) {
                    //If no previously stored data, count an error every time something goes wrong
                    if (DBHelper.getClassScheduleString(context, className).equals(""))
                    {
                        // With no stored row, every failure counts as an error and the name is
                        // kept for retry.
                        classesErrorsCounter++;
                        classesErrors.add(className);
                    }
                    else
                    {
                        //If previously stored data exists, count an error only when it is not the first run
                        if (!isFirstRun(context)) {
                            // With a stored row, a failure counts as an error only after the first
                            // run; during the first run it counts as a reply, so the stored row is
                            // kept and the category can still complete.
                            classesErrorsCounter++;
                            classesErrors.add(className);
                        }
                        else
                            classesResponsesCounter++;
                    }

                    // Repeated here because the last outstanding request may end in this error
                    // listener rather than in the response listener.
                    if (classesResponsesCounter == classesAmount && classesErrorsCounter == 0) {
                        DBHelper.sortClasses(context);
                        saveAreClassesDownloaded(context, true);
                        saveFirstRunHappenedSuccessfully(context);
                    }
                    if (classesErrorsCounter + classesResponsesCounter == classesAmount && classesErrorsCounter != 0 ) {
                        if (classesErrors.size() == 1)
                            showDownloadErrorDialog(context, DATA_TYPE_ONE_CLASS, classesErrors);
                        else
                            showDownloadErrorDialog(context, DATA_TYPE_MULTIPLE_CLASSES, classesErrors);
                        classesErrorsCounter = 0;
                    }
                }
            });

        downloadQueue.add(stringRequest);
    }

    /**
     * Same flow as getClassesListForDB, using the teacher list and getTeachersSchedulesForDB;
     * teachersErrorsCounter is not zeroed here either.
     */
    private static void getTeachersListForDB(final Context context){
        teachersResponsesCounter = 0;
        String url = "http://lyceum.urfu.ru/study/mobile.php?f=5";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        String [] teachersArray = response.split("\n");
                        // teachersAmount is the target that both teacher listeners compare their
                        // counters with.
                        teachersAmount = teachersArray.length;
                        if (teachersAmount == 1 && (response.equals(BAD_REQUEST_ERROR) || response.equals(TIMETABLE_DOESNT_EXIST_ERROR))) {
                            Toast.makeText(context, R.string.sesc_error, Toast.LENGTH_LONG).show();
                            ((Activity) context).finish();
                        } else {
                            for (int i = 0; i < teachersAmount; i++) {
                                getTeachersSchedulesForDB(context, teachersArray[i]);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // A failed teacher list shows the list-error dialog, whose OK button calls
                        // this method again.
                        showDownloadErrorDialog(context, DATA_TYPE_TEACHERS_LIST, null);
                    }
                });

        downloadQueue.add(stringRequest);
    }

    private static void getTeachersSchedulesForDB(final Context context, final String teacherName) {

        // The teacher name is encoded by Utf8ToWindows1251 and sent in the p parameter.
        String url = "http://lyceum.urfu.ru/study/mobile.php?f=2&p="+Utf8ToWindows1251(teacherName);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Counted before extraction. The body is cut like a class reply (for a
                        // 10-character name the cut starts at 27) unless it equals
                        // TEACHER_NO_LESSONS or holds "null" starting at its second character, in
                        // which cases it is stored whole.
                        teachersResponsesCounter++;

                        //Extract schedule from the whole response
                        if (!response.equals(TEACHER_NO_LESSONS) && !response.startsWith("null", 1))
                            response = extractSchedule(response, 11 + teacherName.length() + 6);

                        // A teacher rejected by downloadThisTeacher is never written but is still
                        // counted as a reply, so it does not hold back completion.
                        if(!DBHelper.getTeacherScheduleString(context, teacherName).equals(response)
                                && downloadThisTeacher(teacherName)) {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put(DBHelper.COLUMN_TEACHER_NAME, teacherName);
                            contentValues.put(DBHelper.COLUMN_SCHEDULE_JSON, response);

                            if (DBHelper.getTeacherScheduleString(context, teacherName).equals(""))
                            {
                                // New teacher rows start as not favourite; updates keep the
                                // existing favourite value because the column is left out of
                                // contentValues.
                                contentValues.put(DBHelper.COLUMN_IS_FAVOURITE, "false");
                                mainDB.insert(DBHelper.TABLE_TEACHERS,null, contentValues);
                            }
                            else {
                                mainDB.update(DBHelper.TABLE_TEACHERS, contentValues, DBHelper.COLUMN_TEACHER_NAME + " = ?", new String[] {teacherName});
                            }
                        }

                        // All teachers answered without failures; besides closing the round, this
                        // also asks ClassesActivity to load its list if its schedule is not shown
                        // yet.
                        if (teachersResponsesCounter == teachersAmount && teachersErrorsCounter == 0) {
                            DBHelper.sortTeachers(context);
                            saveAreTeachersDownloaded(context, true);
                            saveFirstRunHappenedSuccessfully(context);
                            showClassScheduleIfNotShown(context);
                        }
                        // Same one-or-many dialog choice as for classes, followed by the reset
                        // that lets the retries be counted afresh.
                        if (teachersErrorsCounter + teachersResponsesCounter == teachersAmount && teachersErrorsCounter != 0 ) {
                            if (teachersErrors.size() == 1)
                                showDownloadErrorDialog(context, DATA_TYPE_ONE_TEACHER, teachersErrors);
                            else
                                showDownloadErrorDialog(context, DATA_TYPE_MULTIPLE_TEACHERS, teachersErrors);
                            teachersErrorsCounter = 0;
                        }
                    }
                }, new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //If no previously stored data, count an error every time something goes wrong
                        if (DBHelper.getTeacherScheduleString(context, teacherName).equals(""))
                        {
                            // No stored row for this teacher, so the failure always counts and the
                            // name is kept for retry.
                            teachersErrorsCounter++;
                            teachersErrors.add(teacherName);
                        }
                        else
                        {
                            //If previously stored data exists, count an error only when it is not the first run
                            if (!isFirstRun(context)) {
                                // A stored row exists: failures count only after the first run,
                                // otherwise the old data stands in and the reply counter moves on.
                                teachersErrorsCounter++;
                                teachersErrors.add(teacherName);
                            }
                            else
                                teachersResponsesCounter++;
                        }

                        // Repeated in the error listener because whichever request ends last must
                        // be able to complete the teacher category.
                        if (teachersResponsesCounter == teachersAmount && teachersErrorsCounter == 0) {
                            DBHelper.sortTeachers(context);
                            saveAreTeachersDownloaded(context, true);
                            saveFirstRunHappenedSuccessfully(context);
                            showClassScheduleIfNotShown(context);
                        }
                        if (teachersErrorsCounter + teachersResponsesCounter == teachersAmount && teachersErrorsCounter != 0 ) {
                            if (teachersErrors.size() == 1)
                                showDownloadErrorDialog(context, DATA_TYPE_ONE_TEACHER, teachersErrors);
                            else
                                showDownloadErrorDialog(context, DATA_TYPE_MULTIPLE_TEACHERS, teachersErrors);
                            teachersErrorsCounter = 0;
                        }
                    }
                });

        downloadQueue.add(stringRequest);
    }

    /**
     * Returns the text from prefixLength up to two characters before the end. Example: a
     * 50-character reply with prefix 20 gives characters 20 to 47; a 21-character reply has end 19
     * < 20 and is returned whole; prefix equal to end gives "".
     */
    private static String extractSchedule(String response, int prefixLength) {
        int end = response.length() - 2;
        if (prefixLength > end)
            return response;
        return response.substring(prefixLength, end);
    }

    /**
     * Returns false only for one hard-coded teacher name and true for every other name; a false
     * result keeps that teacher out of the database.
     */
    private static boolean downloadThisTeacher (String teacherName) {
        switch (teacherName) {
            case "Сотрудник И. С.":
                return false;
        }
        return true;
    }

    /**
     * Saves the cabinet list to the database, then requests the free cabinets for each of the six
     * days. The list is built per call, so a retry starts from an empty list.
     */
    private static void getCabinetsListForDB (final Context context) {
        final List<String> cabinets = new ArrayList<>();
        String url = "http://lyceum.urfu.ru/study/mobile.php?f=6";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        String [] cabinetsArray = response.split("\n");
                        // The same one-line server error check as the class and teacher lists:
                        // toast and finish instead of saving anything.
                        if (cabinetsArray.length == 1 && (response.equals(BAD_REQUEST_ERROR) || response.equals(TIMETABLE_DOESNT_EXIST_ERROR))) {
                            Toast.makeText(context, R.string.sesc_error, Toast.LENGTH_LONG).show();
                            ((Activity) context).finish();
                        } else {
                            //Skip the first 2 lines of cabinets array
                            if (cabinetsArray.length > 2) {
                                for (int i = 2; i < cabinetsArray.length; i++)
                                    if (!cabinetsArray[i].equals(BAD_REQUEST_ERROR) && !cabinetsArray[i].equals(TIMETABLE_DOESNT_EXIST_ERROR))
                                        cabinets.add(i - 2, cabinetsArray[i]);
                                    }
                            // The list is saved before any day request goes out, even when it is
                            // empty because the reply had two lines or fewer.
                            DBHelper.saveCabinetsList(context, cabinets);

                            // Days 1 to 6 make six requests, the same count as DAYS_AMOUNT, which
                            // the cabinet completion checks wait for.
                            for (byte i = 1; i < 7; i++) {
                                getCabinetsSchedulesByDayForDB(context, i);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        showDownloadErrorDialog(context, DATA_TYPE_CABINETS_LIST, null);
                    }
                });

        downloadQueue.add(stringRequest);
    }

    private static void getCabinetsSchedulesByDayForDB (final Context context, final byte day) {
        // The day number goes into the query as it is, and the cut length below uses
        // getDayNoTranslationCabinets, where 1 is Monday.
        String url = "http://lyceum.urfu.ru/study/mobile.php?f=3&d=" + day;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Counted first. Example of the cut: day 1 maps to an 11-character name,
                        // so a reply that is not DAY_NO_LESSONS is cut from index 11 + 11 + 6 = 28
                        // to two characters before its end.
                        cabinetsResponsesCounter++;

                        //Extract schedule from the whole response
                        if (!response.equals(DAY_NO_LESSONS))
                            response = extractSchedule(response, 11 + getDayNoTranslationCabinets(day).length() + 6);

                        // Rows are keyed by day; an empty stored string means no row yet, so the
                        // reply is inserted, otherwise the row is updated when its text changed.
                        if(!DBHelper.getFreeCabinetsString(context, day).equals(response)) {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put(DBHelper.COLUMN_DAY, day);
                            contentValues.put(DBHelper.COLUMN_SCHEDULE_JSON, response);

                            if (DBHelper.getFreeCabinetsString(context, day).equals(""))
                                mainDB.insert(DBHelper.TABLE_FREE_CABINETS,null, contentValues);
                            else
                                mainDB.update(DBHelper.TABLE_FREE_CABINETS, contentValues, DBHelper.COLUMN_DAY + " = ?", new String[] {String.valueOf(day)});
                        }

                        // Six replies and no failures counted: sort the cabinets, mark them
                        // downloaded, and try to close the round.
                        if (cabinetsResponsesCounter == DAYS_AMOUNT && cabinetsErrorsCounter == 0) {
                            DBHelper.sortCabinets(context);
                            saveAreCabinetsDownloaded(context, true);
                            saveFirstRunHappenedSuccessfully(context);
                        }
                        // All six days are accounted for with failures; the free-cabinet message
                        // has no count in it, so one or many failures give the same dialog.
                        if (cabinetsErrorsCounter + cabinetsResponsesCounter == DAYS_AMOUNT && cabinetsErrorsCounter != 0 ) {
                            showDownloadErrorDialog(context, DATA_TYPE_FREE_CABINETS, cabinetsErrors);
                            cabinetsErrorsCounter = 0;
                        }
                    }
                }, new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //If no previously stored data, count an error every time something goes wrong
                        if (DBHelper.getFreeCabinetsString(context, day).equals(""))
                        {
                            // The day is stored as a string so the retry button can turn it back
                            // with Byte.parseByte.
                            cabinetsErrorsCounter++;
                            cabinetsErrors.add(String.valueOf(day));
                        }
                        else
                        {
                            //If previously stored data exists, count an error only when it is not the first run
                            if (!isFirstRun(context)){
                                cabinetsErrorsCounter++;
                                cabinetsErrors.add(String.valueOf(day));
                            }
                            else
                                cabinetsResponsesCounter++;
                        }

                        if (cabinetsResponsesCounter == DAYS_AMOUNT) {
                            DBHelper.sortCabinets(context);
                            saveAreCabinetsDownloaded(context, true);
                            saveFirstRunHappenedSuccessfully(context);
                        }
                        // After the failures are counted, the day list in cabinetsErrors is what
                        // the dialog's OK button requests again.
                        if (cabinetsErrorsCounter + cabinetsResponsesCounter == DAYS_AMOUNT && cabinetsErrorsCounter != 0 ) {
                            showDownloadErrorDialog(context, DATA_TYPE_FREE_CABINETS, cabinetsErrors);
                            cabinetsErrorsCounter = 0;
                        }
                    }
                });

        downloadQueue.add(stringRequest);
    }

    /**
     * Builds a dialog from the progress layout, tints its spinner and makes it non-cancelable. The
     * window size from setDialogSize is set again after show(), and any exception is caught, which
     * leaves dataDownloadDialog as it was.
     */
    private static void showProgressDialog(Context context) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, Utils.getDialogTheme(context));
            // The context must be an Activity for the inflater; otherwise the cast throws and the
            // catch below swallows it.
            View dialogView = ((Activity)context).getLayoutInflater().inflate(R.layout.dialog_progress, null);
            ProgressBar progressBar = dialogView.findViewById(R.id.progressBar);
            progressBar.setIndeterminate(true);
            progressBar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorPrimaryLight), PorterDuff.Mode.MULTIPLY);
            builder.setView(dialogView);
            builder.setCancelable(false);

            dataDownloadDialog = builder.create();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dataDownloadDialog.getWindow().getAttributes());
            setDialogSize(context, lp);
            dataDownloadDialog.show();
            dataDownloadDialog.getWindow().setAttributes(lp);


        } catch (Exception e) {
            // WindowManager$BadTokenException will be caught and the app would not display the 'Force Close' message
            e.printStackTrace();
        }
    }

    /**
     * Always sets the height to WRAP_CONTENT. Width is 80% of widthPixels in portrait and of
     * heightPixels in landscape, so a 1080x1920 screen gets 864 in both orientations; any other
     * orientation keeps the copied width.
     */
    private static void setDialogSize(Context context, WindowManager.LayoutParams lp) {
        //Customized dialog size
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Portrait
        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            lp.width = (int)(displayMetrics.widthPixels*0.8F);
        }
        // Landscape
        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            lp.width = (int)(displayMetrics.heightPixels*0.8F);
        }
    }

    /**
     * Exceptions are caught, so this is harmless when no dialog was ever created and the field is
     * still null.
     */
    private static void dismissProgressDialog() {
        try {
            dataDownloadDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * dataType must be one of the DATA_TYPE_* values.
     */
    private static void showDownloadErrorDialog(final Context context, final int dataType, final List<String> valuesList) {
        // Only the list types and the cabinet type use a fixed message; the ONE/MULTIPLE types put
        // the current error counter between two strings, as in "text1 2 text2", so it must be
        // called before the counter is reset.
        String title = context.getString(R.string.dialog_download_error_title);
        String message = "";
        switch (dataType) {
            case DATA_TYPE_CLASSES_LIST:
                message = context.getString(R.string.dialog_download_classes_list_error_message);
                break;
            case DATA_TYPE_ONE_CLASS:
                message = String.format("%s %s %s", context.getString(R.string.dialog_download_error_message_1),
                        String.valueOf(classesErrorsCounter),
                        context.getString(R.string.dialog_class_download_error_message_2));
                break;
            case DATA_TYPE_MULTIPLE_CLASSES:
                message = String.format("%s %s %s", context.getString(R.string.dialog_download_error_message_1),
                        String.valueOf(classesErrorsCounter),
                        context.getString(R.string.dialog_class_download_error_message_2_multiple));
                break;
            case DATA_TYPE_TEACHERS_LIST:
                message = context.getString(R.string.dialog_download_teachers_list_error_message);
                break;
            case DATA_TYPE_ONE_TEACHER:
                message = String.format("%s %s %s", context.getString(R.string.dialog_download_error_message_1),
                        String.valueOf(teachersErrorsCounter),
                        context.getString(R.string.dialog_teacher_download_error_message_2));
                break;
            case DATA_TYPE_MULTIPLE_TEACHERS:
                message = String.format("%s %s %s", context.getString(R.string.dialog_download_error_message_1),
                        String.valueOf(teachersErrorsCounter),
                        context.getString(R.string.dialog_teacher_download_error_message_2_multiple));
                break;
            case DATA_TYPE_CABINETS_LIST:
                message = context.getString(R.string.dialog_download_cabinets_list_error_message);
                break;
            case DATA_TYPE_FREE_CABINETS:
                message = context.getString(R.string.dialog_download_free_cabinets_error_message);
                break;
        }
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, Utils.getDialogTheme(context));
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setCancelable(false);

            // OK retries by type: a list type requests its whole list again, an item type requests
            // each name or day in valuesList. The caller passes the static error list itself as
            // valuesList, so the loop has to run before that list is cleared.
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (dataType) {
                        case DATA_TYPE_CLASSES_LIST:
                            getClassesListForDB(context);
                            isErrorDialogShownClasses = false;
                            break;
                        case DATA_TYPE_ONE_CLASS:
                        case DATA_TYPE_MULTIPLE_CLASSES:
                            for (int i = 0; i < valuesList.size(); i++)
                                getClassesSchedulesForDB(context, valuesList.get(i));
                            isErrorDialogShownClasses = false;
                            classesErrors.clear();
                            break;
                        case DATA_TYPE_TEACHERS_LIST:
                            getTeachersListForDB(context);
                            isErrorDialogShownTeachers = false;
                            break;
                        case DATA_TYPE_ONE_TEACHER:
                        case DATA_TYPE_MULTIPLE_TEACHERS:
                            for (int i = 0; i < valuesList.size(); i++)
                                getTeachersSchedulesForDB(context, valuesList.get(i));
                            teachersErrors.clear();
                            isErrorDialogShownTeachers = false;
                            break;
                        case DATA_TYPE_CABINETS_LIST:
                            getCabinetsListForDB(context);
                            isErrorDialogShownCabinets = false;
                            break;
                        case DATA_TYPE_FREE_CABINETS:
                            for (int i = 0; i < valuesList.size(); i++)
                                getCabinetsSchedulesByDayForDB(context, Byte.parseByte(valuesList.get(i)));
                            cabinetsErrors.clear();
                            isErrorDialogShownCabinets = false;
                            break;
                    }
                }
            });
            // Close clears the category's dialog flag and finishes the activity, so the round ends
            // without restoreVariablesValues being called.
            builder.setNegativeButton(R.string.dialog_close, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (dataType) {
                        case DATA_TYPE_CLASSES_LIST:
                        case DATA_TYPE_ONE_CLASS:
                        case DATA_TYPE_MULTIPLE_CLASSES:
                            isErrorDialogShownClasses = false;
                            break;
                        case DATA_TYPE_TEACHERS_LIST:
                        case DATA_TYPE_ONE_TEACHER:
                        case DATA_TYPE_MULTIPLE_TEACHERS:
                            isErrorDialogShownTeachers = false;
                            break;
                        case DATA_TYPE_CABINETS_LIST:
                        case DATA_TYPE_FREE_CABINETS:
                            isErrorDialogShownCabinets = false;
                            break;
                    }
                    ((Activity) context).finish();
                }
            });

            //Check if an error dialog for this activity is already shown, so one does not run for each incoming missing data
            switch (dataType) {
                case DATA_TYPE_CLASSES_LIST:
                case DATA_TYPE_ONE_CLASS:
                case DATA_TYPE_MULTIPLE_CLASSES:
                    if (!isErrorDialogShownClasses) {
                        builder.show();
                        isErrorDialogShownClasses = true;
                    }
                    break;
                case DATA_TYPE_TEACHERS_LIST:
                case DATA_TYPE_ONE_TEACHER:
                case DATA_TYPE_MULTIPLE_TEACHERS:
                    if (!isErrorDialogShownTeachers) {
                        builder.show();
                        isErrorDialogShownTeachers = true;
                    }
                    break;
                case DATA_TYPE_CABINETS_LIST:
                case DATA_TYPE_FREE_CABINETS:
                    if (!isErrorDialogShownCabinets) {
                        builder.show();
                        isErrorDialogShownCabinets = true;
                    }
                    break;
            }
        } catch (Exception e) {
            // WindowManager$BadTokenException will be caught and the app would not display the 'Force Close' message
            e.printStackTrace();
        }
    }

    /**
     * Maps the "theme" preference to a dialog style: "1", a missing value or any unknown value
     * gives the dark style, and "2" gives the light style.
     */
    private static int getDialogTheme(Context context) {
        int theme = R.style.AlertDialog_GreenThemeDark;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String currentTheme = sharedPref.getString("theme", "1");
        switch (currentTheme) {
            case "1":
                theme = R.style.AlertDialog_GreenThemeDark;
                break;
            case "2":
                theme = R.style.AlertDialog_GreenThemeLight;
                break;
        }
        return theme;
    }

    /**
     * Same mapping as getDialogTheme, but returns the activity style; the table helpers switch on
     * this return value.
     */
    public static int getCurrentTheme(Context context) {
        int theme = R.style.GreenThemeDark;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String currentTheme = sharedPref.getString("theme", "1");
        switch (currentTheme) {
            case "1":
                theme = R.style.GreenThemeDark;
                break;
            case "2":
                theme = R.style.GreenThemeLight;
                break;
        }
        return theme;
    }

    /**
     * Returns an empty string when no notification class has been chosen.
     */
    public static String getNotificationClass(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getString("notify_class", "");
    }

    /**
     * Notifications count as enabled until the preference is saved as false.
     */
    public static boolean isNotify(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean("notify", true);
    }

    /**
     * Defaults to true, so teachers without a schedule are shown unless the setting turns this
     * off.
     */
    public static boolean showTeachersNoSchedule(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean("show_teachers_no_schedule", true);
    }

    //Reads the theme resource id through reflection, 0 on failure
    static int getActivityThemeId(Context context){
        // Unless context is a ContextThemeWrapper, which every Activity is, invoke throws and the
        // catch leaves the result at 0.
        int anActivityTheme = 0 ;
        try {
            Class<?> wrapper = ContextThemeWrapper.class;
            Method method = wrapper.getMethod("getThemeResId");
            method.setAccessible(true);
            anActivityTheme = (Integer) method.invoke(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return anActivityTheme ;
    }

    /**
     * Replaces the toolbar spinner's adapter with a new one built from valuesList; a currentPos of
     * -1 skips setSelection, and the listener is attached last.
     */
    public static void updateListSpinner(Context context, AdapterView.OnItemSelectedListener onItemSelectedListener, List<String> valuesList, int currentPos, String type) {
        CustomSpinnerAdapter spinnerAdapter = new CustomSpinnerAdapter(context, R.layout.spinner_current_item, valuesList, type);
        Spinner spinnerToolbar = ((Activity)context).findViewById(R.id.spinner_toolbar);
        spinnerToolbar.setAdapter(spinnerAdapter);
        if (currentPos != -1)
            spinnerToolbar.setSelection(currentPos);
        spinnerAdapter.notifyDataSetChanged();
        spinnerToolbar.setOnItemSelectedListener(onItemSelectedListener);
    }

    /**
     * URL-encodes the text in cp1251 with form encoding, so "A B" becomes "A+B", and removes any
     * encoded line feed; if cp1251 is unsupported it returns an empty string.
     */
    private static String Utf8ToWindows1251(String entry) {
        String result = "";
        try {
            result = URLEncoder.encode(entry, "cp1251");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result.replace("%0A", "");
    }

    /**
     * Maps 0 to the Monday string resource through 6 to Sunday; any other position also gets
     * Monday.
     */
    public static int getDay(int position) {
        int result = R.string.monday;
        switch (position) {
            case 0:
                result = R.string.monday;
                break;
            case 1:
                result = R.string.tuesday;
                break;
            case 2:
                result = R.string.wednesday;
                break;
            case 3:
                result = R.string.thursday;
                break;
            case 4:
                result = R.string.friday;
                break;
            case 5:
                result = R.string.saturday;
                break;
            case 6:
                result = R.string.sunday;
                break;
        }
        return result;
    }

    /**
     * Position 0 is Monday and 6 is Sunday; any other value returns "Wrong day".
     */
    public static String getDayNoTranslation(int day) {
        String result;
        switch (day) {
            case 0:
                result = "Понедельник";
                break;
            case 1:
                result = "Вторник";
                break;
            case 2:
                result = "Среда";
                break;
            case 3:
                result = "Четверг";
                break;
            case 4:
                result = "Пятница";
                break;
            case 5:
                result = "Суббота";
                break;
            case 6:
                result = "Воскресенье";
                break;
            default:
                result = "Wrong day";
                break;
        }
        return result;
    }

    /**
     * Shifted by one against getDayNoTranslation: 0 is Sunday and 1 to 6 are Monday to Saturday,
     * matching the day numbers the cabinet requests send.
     */
    private static String getDayNoTranslationCabinets(int day) {
        String result;
        switch (day) {
            case 0:
                result = "Воскресенье";
                break;
            case 1:
                result = "Понедельник";
                break;
            case 2:
                result = "Вторник";
                break;
            case 3:
                result = "Среда";
                break;
            case 4:
                result = "Четверг";
                break;
            case 5:
                result = "Пятница";
                break;
            case 6:
                result = "Суббота";
                break;
            default:
                result = "Wrong day";
                break;
        }
        return result;
    }

    /**
     * Scales by xdpi over DENSITY_DEFAULT (160). Example: 10 dp at an xdpi of 320 gives round(10 *
     * 2.0) = 20 pixels.
     */
    public static int dpToPixels(Context context, int dp) {

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        float densityDpi = displayMetrics.xdpi;

        return Math.round(dp * (densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Joins the names with ", " and trims the final separator, so ["101", "102"] gives "101, 102"
     * and an empty list gives "".
     */
    public static String FreeCabinetsToStr(List<String> freeCabinets) {
        String result = "";

        for (int i = 0; i < freeCabinets.size(); i++) {
            result = String.format("%s%s, ", result, freeCabinets.get(i));
        }

        if (result.length() > 0)
            result = result.substring(0, result.length() - 2);

        return result;
    }

    /**
     * Odd positions get the "countable" colour and even ones the "uncountable" colour for the
     * theme, and unknown themes use the light colours. Before Lollipop the last row is made
     * transparent, letting the drawable from setUpTableLayoutBackground show through.
     */
    public static void setupTableTVBackground(TextView textView, Context context, int position, int rowsCount) {
        // On Android versions below Lollipop the last cell gets a transparent background
        if (position == rowsCount - 1 && isPreLollipop())
            textView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        else
            switch (getCurrentTheme(context)) {
                case R.style.GreenThemeDark:
                    if (position % 2 != 0)
                        textView.setBackgroundColor(context.getResources().getColor(R.color.table_usual_countable_bg_dark));
                    else
                        textView.setBackgroundColor(context.getResources().getColor(R.color.table_usual_uncountable_bg_dark));
                    break;
                case R.style.GreenThemeLight:
                    if (position % 2 != 0)
                        textView.setBackgroundColor(context.getResources().getColor(R.color.table_usual_countable_bg_light));
                    else
                        textView.setBackgroundColor(context.getResources().getColor(R.color.table_usual_uncountable_bg_light));
                    break;
                default:
                    if (position % 2 != 0)
                        textView.setBackgroundColor(context.getResources().getColor(R.color.table_usual_countable_bg_light));
                    else
                        textView.setBackgroundColor(context.getResources().getColor(R.color.table_usual_uncountable_bg_light));
            }
    }

    /**
     * Before Lollipop, picks the table drawable by the parity of lastPos: even gives the
     * "countable" drawable and odd the "uncountable" one, with unknown themes using the light set;
     * on Lollipop and later nothing is set.
     */
    public static void setUpTableLayoutBackground(TableLayout tableLayout, Context context, int lastPos) {
        // Only applied on Android versions below Lollipop
        if (isPreLollipop()) {
            switch (getCurrentTheme(context)) {
                case R.style.GreenThemeDark:
                    if (lastPos % 2 == 0)
                        tableLayout.setBackgroundResource(R.drawable.table_usual_countable_bg_dark);
                    else
                        tableLayout.setBackgroundResource(R.drawable.table_usual_uncountable_bg_dark);
                    break;
                case R.style.GreenThemeLight:
                    if (lastPos % 2 == 0)
                        tableLayout.setBackgroundResource(R.drawable.table_usual_countable_bg_light);
                    else
                        tableLayout.setBackgroundResource(R.drawable.table_usual_uncountable_bg_light);
                    break;
                default:
                    if (lastPos % 2 == 0)
                        tableLayout.setBackgroundResource(R.drawable.table_usual_countable_bg_light);
                    else
                        tableLayout.setBackgroundResource(R.drawable.table_usual_uncountable_bg_light);
            }
        }
    }

    /**
     * API level 21 is Lollipop.
     */
    public static boolean isPreLollipop() {
        return Build.VERSION.SDK_INT < 21;
    }

    /**
     * Landscape gives 2 columns on normal screens and 3 on large or extra-large ones; any other
     * orientation gives 2 on large or extra-large screens. Every other case, small screens
     * included, stays at 1.
     */
    private static int getRecyclerViewColsCount(Context context) {
        int colsCount = 1;
        int orientation = context.getResources().getConfiguration().orientation;
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                switch (screenSize) {
                    case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                        colsCount = 2;
                        break;
                    case Configuration.SCREENLAYOUT_SIZE_LARGE:
                    case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                        colsCount = 3;
                        break;
                }
                break;
            default:
                switch (screenSize) {
                    case Configuration.SCREENLAYOUT_SIZE_LARGE:
                    case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                        colsCount = 2;
                        break;
                }
        }
        return colsCount;
    }

    /**
     * The column count used for the grid is also stored in the matching activity, chosen by its
     * class name, so that activity knows the layout it is drawn in.
     */
    public static RecyclerView setupRecyclerView(Context context) {
        int colsCount = getRecyclerViewColsCount(context);
        RecyclerView recyclerView = ((Activity) context).findViewById(R.id.recyclerViewSchedule);
        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, colsCount);
        recyclerView.setLayoutManager(layoutManager);

        String activityName = context.getClass().getSimpleName();
        switch (activityName) {
            case ACTIVITY_CLASSES:
                ClassesActivity.setColsCount(colsCount);
                break;
            case ACTIVITY_TEACHERS:
                TeachersActivity.setColsCount(colsCount);
                break;
            case ACTIVITY_FREE_CABINETS:
                FreeCabinetsActivity.setColsCount(colsCount);
                break;
        }
        return recyclerView;
    }

    /**
     * Called only from the teacher completion path, this loads the class list when ClassesActivity
     * reports that its schedule is not shown yet.
     */
    private static void showClassScheduleIfNotShown(Context context) {
        if (!ClassesActivity.isScheduleShown())
            DBHelper.getClassesListActivity(context);
    }

    /**
     * Sets the downloading flag for the teacher and free-cabinet activities only, then clears all
     * three download flags, so getAllSchedules fetches every category again.
     */
    private static void updateSchedulesData(Context context, String activityName) {
        switch (activityName) {
            case ACTIVITY_TEACHERS:
                TeachersActivity.setIsDownloading(true);
                break;
            case ACTIVITY_FREE_CABINETS:
                FreeCabinetsActivity.setIsDownloading(true);
                break;
        }

        saveAreClassesDownloaded(context, false);
        saveAreTeachersDownloaded(context, false);
        saveAreCabinetsDownloaded(context, false);

        getAllSchedules(context);
    }

    /**
     * The toolbar counts as expanded until the preference is saved as false.
     */
    static boolean isToolbarExpanded (Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("is_toolbar_expanded", true);
    }

    /**
     * Linear search returning the first match, or -1 if there is none; a null element throws,
     * while null entries in the array are simply skipped.
     */
    public static int getIndexOfElement(String[] array, String element) {
        int index = -1;
        for (int i = 0; i < array.length; i++) {
            if (element.equals(array[i])) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Checks the network the same way as hasInternetConnection. When offline, Done checks again,
     * Close only dismisses the dialog and keeps the activity open, and Settings opens the system
     * settings.
     */
    static void showDialogUpdateCheckConnection(final Context context, final String activityName) {
        boolean isConnected = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting())
            isConnected = true;

        if (!isConnected) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(context, getDialogTheme(context));
                builder.setTitle(R.string.dialog_no_connection_title);
                builder.setMessage(R.string.dialog_no_connection_message);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.dialog_done, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showDialogUpdateCheckConnection(context, activityName);
                    }
                });
                builder.setNegativeButton(R.string.dialog_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setNeutralButton(R.string.dialog_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_SETTINGS));
                    }
                });
                builder.show();

            } catch (Exception e) {
                // WindowManager$BadTokenException will be caught and the app would not display the 'Force Close' message
                e.printStackTrace();
            }
        } else
            Utils.updateSchedulesData(context, activityName);
    }

    /**
     * Defaults to true, so before any round has saved this flag the data counts as updating.
     */
    public static boolean isDataUpdating(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isDataUpdating", true);
    }

    /**
     * Written true by getAllSchedules and false by saveFirstRunHappenedSuccessfully; apply() saves
     * it in the background.
     */
    private static void saveIsDataUpdating(Context context, boolean bool) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp
                .edit()
                .putBoolean("isDataUpdating", bool)
                .apply();
    }

}
