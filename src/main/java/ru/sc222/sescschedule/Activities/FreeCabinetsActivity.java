package ru.sc222.sescschedule.Activities;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

import ru.sc222.sescschedule.Adapters.FreeCabinetsRecyclerAdapter;
import ru.sc222.sescschedule.CustomObjects.FreeCabinets;
import ru.sc222.sescschedule.CustomUtilityObjects.CustomDrawerActivity;
import ru.sc222.sescschedule.CustomUtilityObjects.Utils;
import ru.sc222.sescschedule.Database.DBHelper;
import ru.sc222.sescschedule.R;

//Класс, реализующий работу activity_cabinets.xml
public class FreeCabinetsActivity extends CustomDrawerActivity {

    private static Context context;

    /**
     * Six slots, all null until setDailyFreeCabinets replaces the array. updateAdapter passes
     * along whatever is stored here.
     */
    private static FreeCabinets[] dailyFreeCabinets = new FreeCabinets[6];
    private static RecyclerView recyclerView;

    private static boolean isDownloading = false;

    private static int colsCount = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cabinets;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        //В schedule_drawer.xml при создании отмечаем расписание кабинетов
        NavigationView navigationView = findViewById(R.id.navigationView);
        navigationView.setCheckedItem(R.id.nav_free_cabinets);

        recyclerView = Utils.setupRecyclerView(context);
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
        // A newer instance may have replaced the static context and list, so both are reset.
        context = this;
        recyclerView = findViewById(R.id.recyclerViewSchedule);
        // While a download runs, the database read is skipped, and the data reaches the screen
        // only through setDailyFreeCabinets.
        if (!isDownloading) {
            //если данные сейчас не загружаются - берем что нужно и отображаем.
            DBHelper.getCabinetsSchedulesActivity(context);
        }
    }

    //Сеттер для флага загрузки данных.
    public static void setIsDownloading(boolean mIsDownloading){
        isDownloading = mIsDownloading;
    }

    //Сеттер количества колонок.
    public static void setColsCount(int colsCount) {
        FreeCabinetsActivity.colsCount = colsCount;
    }

    //Сеттер для расписания свободных кабинетов.
    public static void setDailyFreeCabinets
            (FreeCabinets[] dailyFreeCabinets){

        // Stores the given array as is, then rebuilds the adapter at once. colsCount must be set
        // first for it to apply.
        FreeCabinetsActivity.dailyFreeCabinets = dailyFreeCabinets;

        updateAdapter();
    }

    //Функция передающая в адаптер новое расписание свободных кабинетов, если оно поступило.
    public static void updateAdapter(){
        FreeCabinetsRecyclerAdapter freeCabinetsRecyclerAdapter =
                new FreeCabinetsRecyclerAdapter(dailyFreeCabinets, colsCount);
        // recyclerView is set in onCreate and onResume. Each call replaces the previous adapter
        // with a new one.
        recyclerView.setAdapter(freeCabinetsRecyclerAdapter);
    }
}
