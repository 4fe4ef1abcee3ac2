package ru.sc222.sescschedule.Activities;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import ru.sc222.sescschedule.ASyncTask.GetChangesPageActivity;
import ru.sc222.sescschedule.CustomObjects.ChangesInSchedule;
import ru.sc222.sescschedule.CustomUtilityObjects.CustomDrawerActivity;
import ru.sc222.sescschedule.CustomUtilityObjects.Utils;
import ru.sc222.sescschedule.R;

//Класс, реализующий работу активности с изменениями.
public class ChangesActivity extends CustomDrawerActivity {

    /**
     * Static so the task can reach the screen. onCreate points these at the current instance, and
     * setChangesInSchedule must not run before onCreate has set the views.
     */
    private static Context context;

    /**
     * An AsyncTask can execute only once, so getChanges creates a new one for each refresh.
     */
    private static GetChangesPageActivity task;

    private static CardView cardViewChanges;
    private static TextView textViewChanges;
    private static TableLayout tableChanges;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_changes;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //При создании выделяем кнопку изменения в schedule_drawer.xml
        NavigationView navigationView = findViewById(R.id.navigationView);
        navigationView.setCheckedItem(R.id.nav_changes);

        cardViewChanges = findViewById(R.id.cardViewSchedule);
        textViewChanges = findViewById(R.id.textViewChanges);
        tableChanges = findViewById(R.id.tableLayoutChanges);

        context = this;

        //При создании проверяем на наличие изменений и показываем их если они
        //есть, иначе показываем что изменений нет.
        task = new GetChangesPageActivity(false, context);
        // The first onResume finds this task still pending or running, so it does not start a
        // second download.
        task.execute();
    }

    //Функция вызываемая из GetChangesPageActivity.java - класса, асинхронно разбирающего
    //HTML страницу с изменениями. Принимает на вход созданный при обработке страницы
    //объект ChangesInSchedule и вызывает нужные функции для вывода изменений на экран с учетом
    //специфики изменений.
    public static void setChangesInSchedule(ChangesInSchedule mChangesInSchedule){
        // Clears rows from the previous load so repeated refreshes do not stack them.
        tableChanges.removeAllViews();

        // equals compares literally, so a header counts as "no changes" only when it matches one
        // of these constants exactly, character for character.
        if (mChangesInSchedule.mainHeader.equals(NO_CHANGES_1) ||
                mChangesInSchedule.mainHeader.equals(NO_CHANGES_2) ||
                mChangesInSchedule.mainHeader.equals(NO_CHANGES_3)){
            textViewChanges.setText(R.string.no_changes);

            //При отсутствии изменений карту показывать не нужно.
            cardViewChanges.setVisibility(View.GONE);
        }
        else if (!mChangesInSchedule.mainHeader.equals("")){
            cardViewChanges.setVisibility(View.VISIBLE);
            formatChangesOutput(mChangesInSchedule);
        }
        else {
            textViewChanges.setText(R.string.dialog_no_connection_title);

            //При отсутствии подключения карту с изменениями тоже лучше скрыть.
            cardViewChanges.setVisibility(View.GONE);
        }
    }

    //Функция форматирования вывода изменений на экран. Задает заголовок изменений (главный) и генерит
    //строки с изменениями в нужные таблицы.
    private static void formatChangesOutput(ChangesInSchedule mChangesInSchedule){

        //Задаем основной заголовок изменений.
        textViewChanges.setText(mChangesInSchedule.formatMainHeader(mChangesInSchedule.mainHeader));

        //Добавляем header row.
        mChangesInSchedule.addHeaderRow(context, tableChanges);

        //Функция списка с изменениями добавляет строки с изменениями в таблицу, после добавления заголовка.
        mChangesInSchedule.addChangesRows(context, tableChanges, mChangesInSchedule.classScheduleChangesList);

        //Выравниваем textView по центру.
        textViewChanges.setGravity(Gravity.CENTER);

        //Устанавливаем фоны для всех tvs в таблице с изменениями.
        Utils.setUpTableLayoutBackground(tableChanges, context, mChangesInSchedule.classScheduleChangesList.size());
    }

    //Функция отображения Тоста с сообщением о том были ли обновлены изменения.
    public static void showMessage(int status) {
        // Any status other than ERROR and OK of GetChangesPageActivity shows nothing.
        switch (status){
            case GetChangesPageActivity.ERROR:
                Toast.makeText(context, context.getResources().getString(R.string.dialog_no_connection_title)
                + " :(", Toast.LENGTH_SHORT).show();
                break;
            case GetChangesPageActivity.OK:
                Toast.makeText(context, context.getResources().getString(R.string.toast_changes_updated),
                        Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    //Функция, запускающая новую загрузку изменений, если предыдущая уже завершена.
    //Параметр showMessage определяет, нужно ли показывать сообщение об успешности обновления.
    public static void getChanges(boolean showMessage){
        // A pending or running task is left alone, so overlapping refresh requests are dropped.
        // This relies on onCreate having created the first task.
        if (task.getStatus() == AsyncTask.Status.FINISHED){
            task = new GetChangesPageActivity(showMessage, context);
            task.execute();
        }
    }


    //Функция создания Toolbar кнопки обновления страницы с изменениями.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.toolbar_changes, menu);
        return true;
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Resets the static context, because a newer instance may have replaced it.
        context = this;


        getChanges(false);
    }


    private static final String NO_CHANGES_1 = "^ИЗМЕНЕНИЯ В РАСПИСАНИИ НА";
    private static final String NO_CHANGES_2 = "Изменений нет";
    private static final String NO_CHANGES_3 = "ИЗМЕНЕНИЯ В РАСПИСАНИИ НА";
}
