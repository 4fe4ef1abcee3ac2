/*
 * Keeps school schedule data in a local SQLite database and moves it between that database,
 * Gson-decoded schedule objects and the class, teacher and free-cabinet activities. Classes and
 * teachers are stored as JSON text with a text favourite flag. Free cabinets are stored as JSON
 * for each day, alongside a table of known cabinet names and a changes table of which only the row
 * with ID 1 is used. Each database access opens a fresh helper and closes the database when done,
 * so methods share no state except the database file. The sort methods read a whole table, sort it
 * in memory and write the rows back over existing IDs. The list and schedule loaders push their
 * results into the static setters of the activities.
 */
package ru.sc222.sescschedule.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ru.sc222.sescschedule.Activities.ClassesActivity;
import ru.sc222.sescschedule.Activities.FreeCabinetsActivity;
import ru.sc222.sescschedule.Activities.TeachersActivity;
import ru.sc222.sescschedule.Background.AlarmReceiver;
import ru.sc222.sescschedule.CustomObjects.CabinetSchedule;
import ru.sc222.sescschedule.CustomObjects.ClassSchedule;
import ru.sc222.sescschedule.CustomObjects.ClassScheduleChanges;
import ru.sc222.sescschedule.CustomObjects.FreeCabinets;
import ru.sc222.sescschedule.CustomObjects.RawSchedule;
import ru.sc222.sescschedule.CustomObjects.ScheduleForPreference;
import ru.sc222.sescschedule.CustomObjects.TeacherSchedule;
import ru.sc222.sescschedule.CustomUtilityObjects.Utils;
import ru.sc222.sescschedule.R;

/**
 * Owns the schema and serves as a static data-access layer; instances exist only to open the
 * database, and each method builds its own.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "SescScheduleDB";
    private static final int DB_VERSION = 1;
    /**
     * Compared with characters 1 to 4 of a teacher's schedule JSON in sortTeachers, so JSON such
     * as [null] marks a teacher to skip.
     */
    static private final String teacherHasNoSchedule = "null";
    public static final String TABLE_CLASSES = "CLASSES";
    public static final String COLUMN_CLASS_NAME = "CLASS_NAME";
    public static final String COLUMN_TEACHER_NAME = "TEACHER_NAME";
    /**
     * Shared schedule column name used by the CLASSES, TEACHERS and FREE_CABINETS tables.
     */
    public static final String COLUMN_SCHEDULE_JSON = "SCHEDULE";
    /**
     * Holds the text "true" or "false" written by Boolean.toString; readers compare with "true",
     * so any other value counts as not favourite.
     */
    public static final String COLUMN_IS_FAVOURITE = "IS_FAVOURITE";
    public static final String COLUMN_CLASS_CHANGES = "CLASS_CHANGES";
    public static final String TABLE_TEACHERS = "TEACHERS";
    public static final String TABLE_FREE_CABINETS = "FREE_CABINETS";
    private static final String TABLE_CABINETS = "CABINETS";
    /**
     * Day number; getCabinetsSchedulesActivity maps day d to array slot d - 1, so days are
     * expected to run from 1 to 6.
     */
    public static final String COLUMN_DAY = "DAY";
    private static final String COLUMN_CABINET_NAME = "CABINET_NAME";
    private static final String COLUMN_ID = "ID";
    private static final String TABLE_CHANGES = "CHANGES";

    /**
     * Opening is deferred until getReadableDatabase or getWritableDatabase, which run onCreate the
     * first time the file does not exist.
     */
    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Names are not declared unique, so every lookup by name uses the first matching row.
        db.execSQL("CREATE TABLE " + TABLE_CLASSES + " ( " + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMN_CLASS_NAME + " TEXT," + COLUMN_IS_FAVOURITE + " TEXT," + COLUMN_SCHEDULE_JSON + " TEXT);");
        db.execSQL("CREATE TABLE " + TABLE_TEACHERS + " ( " + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMN_TEACHER_NAME + " TEXT," + COLUMN_IS_FAVOURITE + " TEXT," + COLUMN_SCHEDULE_JSON + " TEXT);");
        db.execSQL("CREATE TABLE " + TABLE_FREE_CABINETS + " ( " + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMN_DAY + " INTEGER," + COLUMN_SCHEDULE_JSON + " TEXT);");
        // Holds only names; this is the full set from which occupied cabinets are removed to find
        // free ones.
        db.execSQL("CREATE TABLE " + TABLE_CABINETS + " ( " + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMN_CABINET_NAME + " TEXT);");
        db.execSQL("CREATE TABLE " + TABLE_CHANGES + " ( " + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMN_CLASS_NAME + " TEXT," + COLUMN_CLASS_CHANGES + " TEXT);");
    }

    /**
     * Runs when DB_VERSION is raised above the stored version; because the body is empty, existing
     * tables and rows stay as they were and onCreate is not run again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Reads every class row, sorts the rows in memory with RawSchedule.classesComparator, then
     * writes entry i back into the row with ID i + 1. Because update matches on ID, this reorders
     * rows in place only when the IDs run 1 to n. For example, with rows 1, 2 and 3, where the
     * comparator puts row 3 first, row 3's name, JSON and flag are written into row 1. An empty
     * table only closes the cursor and the database.
     */
    public static void sortClasses(Context context) {
        DBHelper dbHelper = new DBHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query(DBHelper.TABLE_CLASSES, null, null, null, null, null, null);
        List<RawSchedule> rawSchedules = new ArrayList<>();
        if (cursor.moveToFirst()) {
            int idColIndex = cursor.getColumnIndex(COLUMN_ID);
            int classNameColIndex = cursor.getColumnIndex(COLUMN_CLASS_NAME);
            int classScheduleColIndex = cursor.getColumnIndex(COLUMN_SCHEDULE_JSON);
            int isFavouriteColIndex = cursor.getColumnIndex(COLUMN_IS_FAVOURITE);
            do {
                long ID = cursor.getLong(idColIndex);
                String className = cursor.getString(classNameColIndex);
                String classScheduleJson = cursor.getString(classScheduleColIndex);
                String isFavourite = cursor.getString(isFavouriteColIndex);
                rawSchedules.add(new RawSchedule(ID, className, classScheduleJson, isFavourite));
            } while (cursor.moveToNext());
            // The read handle is closed before the write loop because updateClass opens its own
            // database for every row.
            cursor.close();
            db.close();
            dbHelper.close();

            Collections.sort(rawSchedules, RawSchedule.classesComparator);

            for (int i = 0; i < rawSchedules.size(); i++) {
                // RawSchedule is rebuilt rather than edited, which gives the sorted entry its new
                // ID.
                rawSchedules.set(i, new RawSchedule(i + 1, rawSchedules.get(i).name, rawSchedules.get(i).schedule, rawSchedules.get(i).isFavourite));
                updateClass(context, rawSchedules.get(i));
            }
        } else {
            cursor.close();
            db.close();
        }
    }

    /**
     * Reads all teacher rows, sorts the kept ones with RawSchedule.defaultComparator and writes
     * them back through updateTeacher. Each stored JSON must be at least five characters long,
     * since the filter takes substring(1, 5) and shorter text throws
     * StringIndexOutOfBoundsException.
     */
    public static void sortTeachers(Context context) {
        DBHelper dbHelper = new DBHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query(DBHelper.TABLE_TEACHERS, null, null, null, null, null, null);
        List<RawSchedule> rawSchedules = new ArrayList<>();
        List<Long> keptIds = new ArrayList<>();
        if (cursor.moveToFirst()) {
            int idColIndex = cursor.getColumnIndex(COLUMN_ID);
            int teacherNameColIndex = cursor.getColumnIndex(COLUMN_TEACHER_NAME);
            int teacherScheduleColIndex = cursor.getColumnIndex(COLUMN_SCHEDULE_JSON);
            int isFavouriteColIndex = cursor.getColumnIndex(COLUMN_IS_FAVOURITE);

            do {
                long ID = cursor.getLong(idColIndex);
                String teacherName = cursor.getString(teacherNameColIndex);
                String teacherScheduleJson = cursor.getString(teacherScheduleColIndex);
                String isFavourite = cursor.getString(isFavouriteColIndex);
                // Teachers whose stored schedule holds a "null" entry are left out of the sort
                if (!teacherScheduleJson.substring(1, 5).equals(teacherHasNoSchedule)) {
                    rawSchedules.add(new RawSchedule(ID, teacherName, teacherScheduleJson, isFavourite));
                    // IDs are collected in read order. With rows 1, 2 and 3, where row 2 is
                    // skipped, keptIds is [1, 3], so the two sorted teachers land in rows 1 and 3
                    // and row 2 is untouched.
                    keptIds.add(ID);
                }
            } while (cursor.moveToNext());
            cursor.close();
            db.close();
            dbHelper.close();

            Collections.sort(rawSchedules, RawSchedule.defaultComparator);

            for (int i = 0; i < rawSchedules.size(); i++) {
                // Skipped teachers keep their rows, so the kept entries are written over the IDs
                // that the kept rows held, in order.
                rawSchedules.set(i, new RawSchedule(keptIds.get(i), rawSchedules.get(i).name, rawSchedules.get(i).schedule, rawSchedules.get(i).isFavourite));
                updateTeacher(context, rawSchedules.get(i));
            }
        } else {
            cursor.close();
            db.close();
        }
    }

    /**
     * Sorts the free-cabinet rows and rewrites them into IDs 1 to n, as sortClasses does. The day
     * number travels in the RawSchedule name field as text, so the comparator sees it there, and
     * updateCabinet parses it back with Integer.parseInt.
     */
    public static void sortCabinets(Context context) {
        DBHelper dbHelper = new DBHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query(DBHelper.TABLE_FREE_CABINETS, null, null, null, null, null, null);
        List<RawSchedule> rawSchedules = new ArrayList<>();
        if (cursor.moveToFirst()) {
            int idColIndex = cursor.getColumnIndex(COLUMN_ID);
            int dayColIndex = cursor.getColumnIndex(DBHelper.COLUMN_DAY);
            int freeCabinetsColIndex = cursor.getColumnIndex(DBHelper.COLUMN_SCHEDULE_JSON);
            do {
                long ID = cursor.getLong(idColIndex);
                int day = cursor.getInt(dayColIndex);
                String freeCabinetsJson = cursor.getString(freeCabinetsColIndex);
                // The favourite flag is null because free-cabinet rows have no such column, and
                // updateCabinet never writes it.
                rawSchedules.add(new RawSchedule(ID, String.valueOf(day), freeCabinetsJson, null));
            } while (cursor.moveToNext());
            cursor.close();
            db.close();

            Collections.sort(rawSchedules, RawSchedule.defaultComparator);

            for (int i = 0; i < rawSchedules.size(); i++) {
                rawSchedules.set(i, new RawSchedule(i + 1, rawSchedules.get(i).name, rawSchedules.get(i).schedule, null));
                updateCabinet(context, rawSchedules.get(i));
            }
        } else {
            cursor.close();
            db.close();
        }
    }

    /**
     * Loads class names with their favourite flags, sorts them with schedulesForPreferencesComp,
     * and hands the ordered names to ClassesActivity. It then passes them to
     * Utils.updateListSpinner together with the activity's listener, its current class and the
     * "classes" key.
     */
    public static void getClassesListActivity(Context context) {
        DBHelper dbHelper = new DBHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String[] columns = {COLUMN_CLASS_NAME, DBHelper.COLUMN_IS_FAVOURITE};

        Cursor cursor = db.query(DBHelper.TABLE_CLASSES, columns, null, null, null, null, null);

        List<ScheduleForPreference> classes = new ArrayList<>();

        if (cursor.moveToFirst()) {
            int classNameColumnIndex = cursor.getColumnIndex(DBHelper.COLUMN_CLASS_NAME);
            int favColumnIndex = cursor.getColumnIndex(COLUMN_IS_FAVOURITE);

            do {
                String className = cursor.getString(classNameColumnIndex);
                String isFavourite = cursor.getString(favColumnIndex);
                // Favourites are put at the front before sorting. Because Collections.sort is
                // stable, this head-of-list order survives only among entries the comparator ranks
                // equal. A null flag would throw NullPointerException on equals.
                if (isFavourite.equals("true"))
                    classes.add(0, new ScheduleForPreference(className, isFavourite));
                else
                    classes.add(new ScheduleForPreference(className, isFavourite));

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        Collections.sort(classes, ScheduleForPreference.schedulesForPreferencesComp);
        List<String> classesString = new ArrayList<>();
        for (int i = 0; i < classes.size(); i++) {
            classesString.add(classes.get(i).name);
        }

        ClassesActivity.setClasses(classesString);
        Utils.updateListSpinner(context, ClassesActivity.getOnItemSelectedListener(), classesString, (ClassesActivity.getCurrentClass()), "classes");
    }

    /**
     * Works like getClassesListActivity for teachers, with one extra filter. When
     * Utils.showTeachersNoSchedule is false, teachers whose JSON equals Utils.TEACHER_NO_LESSONS
     * are left out of the list.
     */
    public static void getTeachersListActivity(Context context) {
        DBHelper dbHelper = new DBHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String[] columns = {COLUMN_TEACHER_NAME, DBHelper.COLUMN_IS_FAVOURITE, COLUMN_SCHEDULE_JSON};

        Cursor cursor = db.query(DBHelper.TABLE_TEACHERS, columns, null, null, null, null, null);

        List<ScheduleForPreference> teachers = new ArrayList<>();

        if (cursor.moveToFirst()) {
            int teacherNameColumnIndex = cursor.getColumnIndex(DBHelper.COLUMN_TEACHER_NAME);
            int favColumnIndex = cursor.getColumnIndex(COLUMN_IS_FAVOURITE);
            int scheduleColumnIndex = cursor.getColumnIndex(COLUMN_SCHEDULE_JSON);
            do {
                String teacherName = cursor.getString(teacherNameColumnIndex);
                String isFavourite = cursor.getString(favColumnIndex);
                String scheduleJson = cursor.getString(scheduleColumnIndex);
                // The setting is read again for every row. The two branches differ only in the
                // TEACHER_NO_LESSONS check.
                if (!Utils.showTeachersNoSchedule(context)) {
                    if (!scheduleJson.equals(Utils.TEACHER_NO_LESSONS)) {
                        if (isFavourite.equals("true"))
                            teachers.add(0, new ScheduleForPreference(teacherName, isFavourite));
                        else
                            teachers.add(new ScheduleForPreference(teacherName, isFavourite));
                    }
                } else {
                    if (isFavourite.equals("true"))
                        teachers.add(0, new ScheduleForPreference(teacherName, isFavourite));
                    else
                        teachers.add(new ScheduleForPreference(teacherName, isFavourite));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        Collections.sort(teachers, ScheduleForPreference.schedulesForPreferencesComp);
        List<String> teachersString = new ArrayList<>();
        for (int i = 0; i < teachers.size(); i++) {
            teachersString.add(teachers.get(i).name);
        }
        TeachersActivity.setTeachers(teachersString);
        Utils.updateListSpinner(context, TeachersActivity.getOnItemSelectedListener(), teachersString, (TeachersActivity.getCurrentTeacher()), "teachers");
    }

    /**
     * Writes all columns of the class row matched by ID. The ID in the values equals the one in
     * the where clause, so the key itself never changes, and if no row has that ID nothing is
     * written.
     */
    private static void updateClass(Context context, RawSchedule rawClassSchedule) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_ID, rawClassSchedule.ID);
        cv.put(COLUMN_CLASS_NAME, rawClassSchedule.name);
        cv.put(COLUMN_SCHEDULE_JSON, rawClassSchedule.schedule);
        cv.put(COLUMN_IS_FAVOURITE, rawClassSchedule.isFavourite);
        DBHelper dbHelper = new DBHelper(context);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.update(TABLE_CLASSES, cv, COLUMN_ID + "=?", new String[]{String.valueOf(rawClassSchedule.ID)});
        db.close();
    }

    /**
     * Writes all columns of the teacher row matched by ID. A missing ID writes nothing, and each
     * call opens and closes its own database.
     */
    private static void updateTeacher(Context context, RawSchedule rawTeacherSchedule) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_ID, rawTeacherSchedule.ID);
        cv.put(COLUMN_TEACHER_NAME, rawTeacherSchedule.name);
        cv.put(COLUMN_SCHEDULE_JSON, rawTeacherSchedule.schedule);
        cv.put(COLUMN_IS_FAVOURITE, rawTeacherSchedule.isFavourite);
        DBHelper dbHelper = new DBHelper(context);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.update(TABLE_TEACHERS, cv, COLUMN_ID + "=?", new String[]{String.valueOf(rawTeacherSchedule.ID)});
        db.close();
    }

    /**
     * Writes the day and JSON of the free-cabinet row matched by ID. The name field must hold a
     * decimal integer, or Integer.parseInt throws NumberFormatException.
     */
    private static void updateCabinet(Context context, RawSchedule rawCabinetSchedule) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_ID, rawCabinetSchedule.ID);
        cv.put(COLUMN_DAY, Integer.parseInt(rawCabinetSchedule.name));
        cv.put(COLUMN_SCHEDULE_JSON, rawCabinetSchedule.schedule);
        DBHelper dbHelper = new DBHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.update(TABLE_FREE_CABINETS, cv, COLUMN_ID + "=?", new String[]{String.valueOf(rawCabinetSchedule.ID)});
        db.close();
    }

    /**
     * Returns the schedule JSON of the first class row with the given name, or "" when no row
     * matches.
     */
    public static String getClassScheduleString(Context context, String selectedClass) {
        DBHelper dbHelper = new DBHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String scheduleJson = "";

        Cursor cursor = db.query(DBHelper.TABLE_CLASSES, null, DBHelper.COLUMN_CLASS_NAME + "=?", new String[]{selectedClass}, null, null, null, null);
        if (cursor.moveToFirst()) {
            int scheduleColumnIndex = cursor.getColumnIndex(DBHelper.COLUMN_SCHEDULE_JSON);
            scheduleJson = cursor.getString(scheduleColumnIndex);
        }
        cursor.close();
        db.close();
        return scheduleJson;
    }

    /**
     * Returns the schedule JSON of the first teacher row with the given name, or "" when no row
     * matches.
     */
    public static String getTeacherScheduleString(Context context, String selectedTeacher) {
        DBHelper dbHelper = new DBHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String scheduleJson = "";

        Cursor cursor = db.query(DBHelper.TABLE_TEACHERS, null, DBHelper.COLUMN_TEACHER_NAME + "=?", new String[]{selectedTeacher}, null, null, null, null);
        if (cursor.moveToFirst()) {
            int scheduleColumnIndex = cursor.getColumnIndex(DBHelper.COLUMN_SCHEDULE_JSON);
            scheduleJson = cursor.getString(scheduleColumnIndex);
        }
        cursor.close();
        db.close();
        return scheduleJson;
    }

    /**
     * The byte is passed as text. SQLite applies the INTEGER affinity of the DAY column to it, so
     * "3" matches day 3. The method returns "" when no row has that day.
     */
    public static String getFreeCabinetsString(Context context, byte day) {
        DBHelper dbHelper = new DBHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String freeCabinetsJson = "";
        Cursor cursor = db.query(DBHelper.TABLE_FREE_CABINETS, null, DBHelper.COLUMN_DAY + "=?", new String[]{String.valueOf(day)}, null, null, null, null);
        if (cursor.moveToFirst()) {
            int scheduleColumnIndex = cursor.getColumnIndex(DBHelper.COLUMN_SCHEDULE_JSON);
            freeCabinetsJson = cursor.getString(scheduleColumnIndex);
        }
        cursor.close();
        db.close();
        return freeCabinetsJson;
    }

    /**
     * Decodes one class's schedule into a six-slot list, indexes 0 to 5, and passes it to
     * ClassesActivity before calling updateAdapter. When the name has no row, nothing is sent and
     * the activity keeps its previous list.
     */
    public static void getClassSchedulesActivity(Context context, String selectedClass) {
        DBHelper dbHelper = new DBHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(DBHelper.TABLE_CLASSES, null, DBHelper.COLUMN_CLASS_NAME + "=?", new String[]{selectedClass}, null, null, null, null);
        if (cursor.moveToFirst()) {
            int scheduleColumnIndex = cursor.getColumnIndex(DBHelper.COLUMN_SCHEDULE_JSON);
            String scheduleJson = cursor.getString(scheduleColumnIndex);
            Gson gson = new Gson();
            List<ClassSchedule> classesSchedules = new ArrayList<>();

            // The no-lessons marker fills all six slots with null instead of being parsed as JSON.
            if (scheduleJson.equals(Utils.DAY_NO_LESSONS)) {
                for (int i = 0; i < 6; i++) {
                    // Adding at index i in rising order appends, so the list always ends with
                    // exactly six entries.
                    classesSchedules.add(i, null);
                }
            } else {
                ClassSchedule[] classesSchedulesRawArr = gson.fromJson(scheduleJson, ClassSchedule[].class);
                for (int i = 0; i < 6; i++) {
                    // A result of -1 for i leaves slot i null. If only i = 0 and i = 2 are found,
                    // the list is [a, null, b, null, null, null].
                    int pos = ClassSchedule.getClassScheduleArrPosByDay(i, classesSchedulesRawArr);
                    if (pos == -1) {
                        classesSchedules.add(i, null);
                    } else {
                        classesSchedules.add(i, classesSchedulesRawArr[pos]);
                    }
                }

            }
            ClassesActivity.setClassesSchedules(classesSchedules);
            ClassesActivity.updateAdapter();
        }
        cursor.close();
        db.close();
    }

    /**
     * Teacher counterpart of getClassSchedulesActivity. The result goes to TeachersActivity.
     */
    public static void getTeacherSchedulesActivity(Context context, String selectedTeacher) {
        DBHelper dbHelper = new DBHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(DBHelper.TABLE_TEACHERS, null, DBHelper.COLUMN_TEACHER_NAME + "=?", new String[]{selectedTeacher}, null, null, null, null);
        if (cursor.moveToFirst()) {
            int scheduleColumnIndex = cursor.getColumnIndex(COLUMN_SCHEDULE_JSON);
            String scheduleJson = cursor.getString(scheduleColumnIndex);
            List<TeacherSchedule> teachersSchedules = new ArrayList<>();
            // Besides the no-lessons marker, one fixed teacher name also gets six null slots
            // without any parsing.
            if (scheduleJson.equals(Utils.TEACHER_NO_LESSONS) || selectedTeacher.equals("Сотрудник И. С.")) {
                for (int i = 0; i < 6; i++) {
                    teachersSchedules.add(i, null);
                }
            } else {
                Gson gson = new Gson();
                TeacherSchedule[] teachersSchedulesRawArr = gson.fromJson(scheduleJson, TeacherSchedule[].class);
                for (int i = 0; i < 6; i++) {
                    int pos = TeacherSchedule.getTeacherScheduleArrPosByDay(i, teachersSchedulesRawArr);
                    if (pos == -1)
                        teachersSchedules.add(i, null);
                    else {
                        teachersSchedules.add(i, teachersSchedulesRawArr[pos]);
                    }

                }
            }
            TeachersActivity.setTeachersSchedules(teachersSchedules);
            TeachersActivity.updateAdapter();
        }
        cursor.close();
        db.close();
    }

    /**
     * Builds one FreeCabinets entry per day row, using slots 0 to 5 for days 1 to 6, and hands the
     * array to FreeCabinetsActivity. Days with no row stay null, and an empty table sends nothing.
     */
    public static void getCabinetsSchedulesActivity(Context context) {
        FreeCabinets[] freeCabinets = new FreeCabinets[6];
        DBHelper dbHelper = new DBHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(DBHelper.TABLE_FREE_CABINETS, null, null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            int dayColumnIndex = cursor.getColumnIndex(DBHelper.COLUMN_DAY);
            int scheduleColumnIndex = cursor.getColumnIndex(DBHelper.COLUMN_SCHEDULE_JSON);
            do {
                int day = cursor.getInt(dayColumnIndex);
                String scheduleJson = cursor.getString(scheduleColumnIndex);
                // Days stored with the no-lessons marker get a single localized no_lessons string
                // instead of per-entry cabinet lists.
                if (!scheduleJson.equals(Utils.DAY_NO_LESSONS)) {
                    Gson gson = new Gson();
                    Type cabinetsListType = new TypeToken<List<CabinetSchedule>>() {
                    }.getType();
                    // Each CabinetSchedule element produces one free-cabinet string at the same
                    // index in freeCabinetsArr. getCabinetsList is queried again for every
                    // element, so each one starts from the full set.
                    List<CabinetSchedule> cabinetsSchedules = gson.fromJson(scheduleJson, cabinetsListType);
                    List<String> freeCabinetsArr = new ArrayList<>();
                    for (int i = 0; i < cabinetsSchedules.size(); i++) {
                        // Start from all known cabinets and remove the occupied ones
                        List<String> freeCabinetsByLesson = getCabinetsList(context);
                        for (int j = 0; j < cabinetsSchedules.get(i).Classrooms.size(); j++) {
                            // Classroom is converted to text so it can match the names from
                            // CABINETS. remove drops only the first equal name and ignores
                            // classrooms that are not in that table. For example, known [101, 102,
                            // 103] with classrooms 102 and 205 leaves [101, 103].
                            String classroom = String.valueOf(cabinetsSchedules.get(i).Classrooms.get(j).Classroom);
                            freeCabinetsByLesson.remove(classroom);
                        }
                        freeCabinetsArr.add(i, Utils.FreeCabinetsToStr(freeCabinetsByLesson));
                    }
                    // Only days 1 to 6 are written in this branch, and day 7 or higher is skipped.
                    // A day below 1 gives a negative index and throws. The no-lessons branch below
                    // has no such check, so there the day must be 1 to 6.
                    if (day < freeCabinets.length + 1)
                        freeCabinets[day - 1] = new FreeCabinets(freeCabinetsArr);
                } else {
                    ArrayList<String> noLessons = new ArrayList<>();
                    noLessons.add(context.getResources().getString(R.string.no_lessons));
                    freeCabinets[day - 1] = new FreeCabinets(noLessons);
                }
            } while (cursor.moveToNext());
            // Called once after all rows are read, and only when the table had rows.
            FreeCabinetsActivity.setDailyFreeCabinets(freeCabinets);
        }
        cursor.close();
        db.close();
    }

    /**
     * Inserts each name not yet in CABINETS, checking with getCabinetName first. Repeated calls
     * and duplicates within the list therefore add a name only once. A single ContentValues is
     * reused and cleared before each insert.
     */
    public static void saveCabinetsList(Context context, List<String> cabinets) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < cabinets.size(); i++) {
            if (getCabinetName(context, cabinets.get(i)).equals("")) {
                cv.clear();
                cv.put(COLUMN_CABINET_NAME, cabinets.get(i));
                DBHelper dbHelper = new DBHelper(context);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                db.insert(TABLE_CABINETS, null, cv);
                db.close();
            }
        }
    }

    /**
     * Returns the stored name if a row with exactly that name exists, otherwise "", which
     * saveCabinetsList treats as absent.
     */
    private static String getCabinetName(Context context, String cabinetName) {
        DBHelper dbHelper = new DBHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String name = "";
        Cursor cursor = db.query(DBHelper.TABLE_CABINETS, null, DBHelper.COLUMN_CABINET_NAME + "=?", new String[]{cabinetName}, null, null, null, null);
        if (cursor.moveToFirst()) {
            int cabinetNameColIndex = cursor.getColumnIndex(COLUMN_CABINET_NAME);
            name = cursor.getString(cabinetNameColIndex);
        }
        cursor.close();
        db.close();
        return name;
    }

    /**
     * Builds a new list of all cabinet names on each call, so callers may remove entries from it
     * without affecting later calls.
     */
    private static List<String> getCabinetsList(Context context) {
        DBHelper dbHelper = new DBHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT " + DBHelper.COLUMN_CABINET_NAME + " FROM " + TABLE_CABINETS, null);
        List<String> cabinets = new ArrayList<>();
        if (cursor.moveToFirst()) {
            int cabinetNameColumnIndex = cursor.getColumnIndex(DBHelper.COLUMN_CABINET_NAME);
            do {
                String cabinetName = cursor.getString(cabinetNameColumnIndex);
                cabinets.add(cabinetName);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return cabinets;
    }

    /**
     * Lists classes with their favourite flags, sorted by schedulesForPreferencesComp. sortFav
     * only decides whether favourites are moved to the front before that stable sort, so it
     * changes the result only for entries the comparator ranks equal.
     */
    public static List<ScheduleForPreference> getClassesForPreferenceList(Context context, boolean sortFav) {
        DBHelper dbHelper = new DBHelper(context);

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String[] columns = {COLUMN_CLASS_NAME, DBHelper.COLUMN_IS_FAVOURITE};

        Cursor cursor = db.query(DBHelper.TABLE_CLASSES, columns, null, null, null, null, null);

        List<ScheduleForPreference> classes = new ArrayList<>();

        if (cursor.moveToFirst()) {
            int classNameColumnIndex = cursor.getColumnIndex(DBHelper.COLUMN_CLASS_NAME);
            int favColumnIndex = cursor.getColumnIndex(COLUMN_IS_FAVOURITE);

            do {
                String className = cursor.getString(classNameColumnIndex);
                String isFavourite = cursor.getString(favColumnIndex);
                if (sortFav) {
                    if (isFavourite.equals("true"))
                        classes.add(0, new ScheduleForPreference(className, isFavourite));
                    else
                        classes.add(new ScheduleForPreference(className, isFavourite));
                } else {
                    classes.add(new ScheduleForPreference(className, isFavourite));
                }

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        Collections.sort(classes, ScheduleForPreference.schedulesForPreferencesComp);

        return classes;
    }

    /**
     * Copies the "fav_classes" string set from the default shared preferences into IS_FAVOURITE.
     * Each class in the table becomes "true" if its name is in the set and "false" otherwise, so
     * the set {"5A"} with classes 5A and 6B marks 5A true and 6B false. When the preference is
     * absent, no row is touched.
     */
    public static void updateFavouriteClassesByName(Context context) {
        Set<String> favClasses = PreferenceManager.getDefaultSharedPreferences(context).getStringSet("fav_classes", null);
        List<ScheduleForPreference> classesList = getClassesForPreferenceList(context, false);

        if (favClasses != null) {
            String[] favClassesArr = favClasses.toArray(new String[0]);
            for (int i = 0; i < classesList.size(); i++) {
                // A match returns the set entry's position, and that entry is the name written
                // back as favourite.
                int pos = Utils.getIndexOfElement(favClassesArr, classesList.get(i).name);
                if (pos >= 0) {
                    updateFavouriteClassByName(context, favClassesArr[pos], true);
                } else {
                    updateFavouriteClassByName(context, classesList.get(i).name, false);
                }
            }
        }
    }

    /**
     * Sets the flag on every row with this name. The name column is rewritten with the same value.
     */
    private static void updateFavouriteClassByName(Context context, String name, boolean isFavourite) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_CLASS_NAME, name);
        cv.put(COLUMN_IS_FAVOURITE, Boolean.toString(isFavourite));
        DBHelper dbHelper = new DBHelper(context);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.update(TABLE_CLASSES, cv, COLUMN_CLASS_NAME + "=?", new String[]{name});
        db.close();
    }

    /**
     * Teacher counterpart of getClassesForPreferenceList, with the same front-insertion and stable
     * sort.
     */
    public static List<ScheduleForPreference> getTeachersForPreferenceList(Context context, boolean sortFav) {
        DBHelper dbHelper = new DBHelper(context);

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String[] columns = {COLUMN_TEACHER_NAME, DBHelper.COLUMN_IS_FAVOURITE};

        Cursor cursor = db.query(DBHelper.TABLE_TEACHERS, columns, null, null, null, null, null);

        List<ScheduleForPreference> teachers = new ArrayList<>();

        if (cursor.moveToFirst()) {
            int teacherNameColumnIndex = cursor.getColumnIndex(DBHelper.COLUMN_TEACHER_NAME);
            int favColumnIndex = cursor.getColumnIndex(COLUMN_IS_FAVOURITE);

            do {
                String teacherName = cursor.getString(teacherNameColumnIndex);
                String isFavourite = cursor.getString(favColumnIndex);
                if (sortFav) {
                    if (isFavourite.equals("true"))
                        teachers.add(0, new ScheduleForPreference(teacherName, isFavourite));
                    else
                        teachers.add(new ScheduleForPreference(teacherName, isFavourite));
                } else {
                    teachers.add(new ScheduleForPreference(teacherName, isFavourite));
                }

            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        Collections.sort(teachers, ScheduleForPreference.schedulesForPreferencesComp);

        return teachers;
    }

    /**
     * Marker stored for the notification class when no change entry applies or notifications are
     * turned off.
     */
    private static final String noChanges = "no_changes";

    /**
     * Appends a new CHANGES row. On a table that has never had rows, AUTOINCREMENT gives the first
     * insert ID 1, which the rest of the class reads and updates.
     */
    private static void saveChanges(Context context, ClassScheduleChanges classScheduleChanges) {
        DBHelper dbHelper = new DBHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_CLASS_NAME, classScheduleChanges.className);
        cv.put(COLUMN_CLASS_CHANGES, classScheduleChanges.changes);
        db.insert(TABLE_CHANGES, null, cv);
        db.close();
    }

    /**
     * Overwrites the class name and change text in place. If row 1 is missing, no row is created.
     */
    private static void updateChanges(Context context, ClassScheduleChanges classScheduleChanges) {
        DBHelper dbHelper = new DBHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_CLASS_NAME, classScheduleChanges.className);
        cv.put(COLUMN_CLASS_CHANGES, classScheduleChanges.changes);
        // The changes are kept in the single row with ID 1
        db.update(TABLE_CHANGES, cv, COLUMN_ID + " = ?", new String[]{String.valueOf(1)});
        db.close();
    }

    /**
     * Row 1 is taken as missing when getChangesById returns empty changes, which is also its
     * result when no row exists. In that case a new row is inserted; otherwise row 1 is updated.
     */
    private static void updateOrSaveChanges(Context context, ClassScheduleChanges classScheduleChanges) {
        if (getChangesById(context, 1).changes.equals("")) {
            saveChanges(context, classScheduleChanges);
        } else {
            updateChanges(context, classScheduleChanges);
        }
    }

    /**
     * Stores the latest changes for the class chosen for notifications, and does nothing when that
     * class is "" or a data update is running. With notifications on, each change entry for that
     * class triggers AlarmReceiver.notifyIfChangesExist and is then stored. Several matching
     * entries each overwrite row 1, so the last one stays. When no entry matches, or notifications
     * are off, the noChanges marker is stored.
     */
    public static void saveChangesForNotificationClass(Context context, List<ClassScheduleChanges> classChangesList) {
        String notifyClass = Utils.getNotificationClass(context);
        if (!notifyClass.equals("") && !Utils.isDataUpdating(context)) {
            if (Utils.isNotify(context)) {
                boolean changesExist = false;
                for (int i = 0; i < classChangesList.size(); i++) {
                    ClassScheduleChanges tempChanges = classChangesList.get(i);
                    if (tempChanges.className.equals(notifyClass)) {
                        changesExist = true;
                        // Notification runs before storing, so row 1 still holds the previous
                        // changes while notifyIfChangesExist runs.
                        AlarmReceiver.notifyIfChangesExist(context, tempChanges);
                        updateOrSaveChanges(context, tempChanges);
                    }
                }
                if (!changesExist)
                    updateOrSaveChanges(context, new ClassScheduleChanges(notifyClass, noChanges));
            } else {
                updateOrSaveChanges(context, new ClassScheduleChanges(notifyClass, noChanges));
            }
        }
    }

    /**
     * Returns the class name and changes of the row with this ID, or a pair of empty strings when
     * no such row exists.
     */
    public static ClassScheduleChanges getChangesById(Context context, long id) {
        DBHelper dbHelper = new DBHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String className = "";
        String changes = "";
        Cursor cursor = db.query(DBHelper.TABLE_CHANGES, null, COLUMN_ID + "=?", new String[]{String.valueOf(id)}, null, null, null, null);
        if (cursor.moveToFirst()) {
            int classNameColIndex = cursor.getColumnIndex(COLUMN_CLASS_NAME);
            int changesColumnIndex = cursor.getColumnIndex(COLUMN_CLASS_CHANGES);
            className = cursor.getString(classNameColIndex);
            changes = cursor.getString(changesColumnIndex);
        }
        cursor.close();
        db.close();
        return new ClassScheduleChanges(className, changes);
    }
}
