package ru.sc222.sescschedule.Activities;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import ru.sc222.sescschedule.CustomUtilityObjects.CustomDrawerActivity;
import ru.sc222.sescschedule.CustomUtilityObjects.Utils;
import ru.sc222.sescschedule.R;

public class BellsScheduleActivity extends CustomDrawerActivity {

    private String scheduleTime[][];

    private int arrayLength;

    TableLayout tableLayoutSchedule;

    public BellsScheduleActivity(){
        // One row per lesson, as {start, end}. Row index i is shown as lesson i + 1, so the order
        // must follow the lesson sequence.
        this.scheduleTime = new String [][]{
                {"9:00", "9:40"},
                {"9:50", "10:30"},
                {"10:45", "11:25"},
                {"11:40", "12:20"},
                {"12:35", "13:15"},
                {"13:35", "14:15"},
                {"14:35", "15:15"}
        };

        // Counts only lesson rows, not the header row. Both background helpers receive this same
        // count to decide how the edge rows look.
        this.arrayLength = scheduleTime.length;
    }

    @Override
    protected int getLayoutId(){
        return R.layout.activity_bell_schedule;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        NavigationView navigationView = findViewById(R.id.navigationView);
        navigationView.setCheckedItem(R.id.nav_bell_schedule);

        tableLayoutSchedule = findViewById(R.id.tableLayoutBellsSchedule);

        // Rows appear in the order they are added, so the header must go in before the lessons.
        addHeaderRow();

        //Добавляем в таблицу расписания расписание звонков.
        for (int i = 0; i < arrayLength; i++){
            addBellScheduleRow(i, scheduleTime[i][0], scheduleTime[i][1]);
        }

        // Runs after all rows exist, so every row in the table gets its background.
        Utils.setUpTableLayoutBackground(tableLayoutSchedule, this, arrayLength);
    }


    //Добавление первой строки таблицы расписания, содержащей Названия
    //заголовков таблицы (N урока, начало, конец).
    private void addHeaderRow(){
        TableRow newTableRow = new TableRow(this);

        // With attachToRoot false, inflate returns the TextView itself and only borrows the row's
        // layout params. The views are then added to the row explicitly below.
        TextView textViewLessonNumber =
                (TextView) LayoutInflater.from(this)
                        .inflate(R.layout.textview_left_header, newTableRow, false);

        TextView textViewStart =
                (TextView) LayoutInflater.from(this)
                        .inflate(R.layout.textview_header, newTableRow, false);

        TextView textViewEnd =
                (TextView) LayoutInflater.from(this)
                        .inflate(R.layout.textview_header, newTableRow, false);


        //Устанавливаем текст заголовков таблицы.
        textViewLessonNumber.setText(getResources().getString(R.string.number_of_lesson));
        textViewStart.setText(R.string.table_lesson_start);
        textViewEnd.setText(R.string.table_lesson_end);

        //Добавляем в строку созданные textView.
        newTableRow.addView(textViewLessonNumber);
        newTableRow.addView(textViewStart);
        newTableRow.addView(textViewEnd);

        //Добавляем строку в таблицу.
        tableLayoutSchedule.addView(newTableRow);
    }


    //Функция добавления строки таблицы, с данными о расписании звонков на текущий урок.
    //Генерирует строку и добавляет ее в нужную таблицу.
    private void addBellScheduleRow(final int lessonNumber, final String startTime, final String endTime){
        TableRow newTableRow = new TableRow(this);

        //Инфлатим (создаем) textView из layout а.
        //Делаем это отдельно для каждой textView, так как в зависимомти от номера урока
        //меняется скруглени textView (для красивого отображения в таблице).
        TextView textViewLessonNumber =
                (TextView) LayoutInflater.from(this)
                        .inflate(R.layout.textview_left_usual, newTableRow, false);

        TextView textViewStartTime =
                (TextView) LayoutInflater.from(this)
                        .inflate(R.layout.textview_usual_free_cabinets, newTableRow, false);

        TextView textViewEndTime =
                (TextView) LayoutInflater.from(this)
                        .inflate(R.layout.textview_usual_free_cabinets, newTableRow, false);

        // With 7 lessons, lessonNumber runs from 0 to 6. The helper picks each cell's rounding
        // from that position and the total.
        Utils.setupTableTVBackground(textViewLessonNumber, this, lessonNumber, arrayLength);
        Utils.setupTableTVBackground(textViewStartTime, this, lessonNumber, arrayLength);
        Utils.setupTableTVBackground(textViewEndTime, this, lessonNumber, arrayLength);

        //Устанавливаем текст в каждую textView.
        textViewLessonNumber.setText(String.valueOf(lessonNumber + 1));
        textViewStartTime.setText(startTime);
        textViewStartTime.setGravity(Gravity.CENTER);
        textViewEndTime.setText(endTime);
        textViewEndTime.setGravity(Gravity.CENTER);

        //Добавляем в строку созданные textView.
        newTableRow.addView(textViewLessonNumber);
        newTableRow.addView(textViewStartTime);
        newTableRow.addView(textViewEndTime);

        //Добавляем строку в таблицу.
        tableLayoutSchedule.addView(newTableRow);
    }
}
