/*
 * Downloads the lyceum's schedule-changes page off the main thread, turns it into a
 * ChangesInSchedule and hands it to ChangesActivity. doInBackground only fetches the HTML.
 * onPostExecute runs on the UI thread: it parses the page, saves the per-class changes through
 * DBHelper when the page had an h1 header, and pushes the result into ChangesActivity's static
 * views. The showMessage flag only decides whether toasts appear on success or on a thrown
 * exception.
 */
package ru.sc222.sescschedule.ASyncTask;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import ru.sc222.sescschedule.Activities.ChangesActivity;
import ru.sc222.sescschedule.CustomObjects.ChangesInSchedule;
import ru.sc222.sescschedule.CustomObjects.ClassScheduleChanges;
import ru.sc222.sescschedule.Database.DBHelper;

//Класс для асинхронного получения страницы с изменениями в расписании.
//Работает именно в активности с изменениями (когда ее открываешь).
public class GetChangesPageActivity extends AsyncTask<String, Integer, Document> {

    /**
     * The statuses that ChangesActivity.showMessage switches on.
     */
    public static final int ERROR = 0;
    public static final int OK = 1;

    /**
     * When false, success and exceptions stay silent, but an empty header still shows the ERROR
     * toast.
     */
    private boolean showMessage = false;
    private Context context;


    public GetChangesPageActivity(boolean showMessage, Context mContext){
        this.showMessage = showMessage;
        this.context = mContext;
    }

    @Override
    protected Document doInBackground(String... params) {
        Document documentChanges = null;
        try {
            // A failed connection leaves the result null, which parseHTML turns into an empty
            // header and so into the ERROR branch.
            documentChanges = Jsoup.connect("http://lyceum.urfu.ru/study/izmenHtml.php").get();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return documentChanges;
    }

    @Override
    protected void onPostExecute(Document documentChanges) {
        try{
            ChangesInSchedule changesInSchedule = parseHTML(documentChanges);

            // An empty header means the page was missing or had no h1, so nothing is stored.
            if (!changesInSchedule.mainHeader.equals("")){
                if (showMessage){
                    ChangesActivity.showMessage(OK);
                }
                DBHelper.saveChangesForNotificationClass(context,
                        changesInSchedule.classScheduleChangesList);
            }
            else{
                ChangesActivity.showMessage(ERROR);
            }

            // Runs in both branches, so ChangesActivity shows either the changes or its
            // no-connection text.
            ChangesActivity.setChangesInSchedule(changesInSchedule);
        }
        catch (Exception e){
            e.printStackTrace();
            if (showMessage){
                ChangesActivity.showMessage(ERROR);
            }
        }
    }

    //Функция разбирающая страницу с новыми изменениями на более удобный объект.
    private static ChangesInSchedule parseHTML(Document documentChanges){
        ChangesInSchedule changesInSchedule = new ChangesInSchedule("", new ArrayList<ClassScheduleChanges>());
        if (documentChanges != null){
            Elements mainHeader = documentChanges.getElementsByTag("h1");

            if (mainHeader != null){
                changesInSchedule.mainHeader = mainHeader.text();
            }

            Elements allElements = documentChanges.getAllElements();

            String changes = "";

            // getAllElements lists every element in document order, so each h2 is followed by the
            // paragraphs below it up to the next h2. For h2 "10A", p "a", p "b", h2 "11B", the
            // list gets ("10a", "a\nb") and the scan resumes at "11B".
            for (int i = 0; i < allElements.size(); i++){
                Element tempElement = allElements.get(i);
                String className;

                if (tempElement != null && tempElement.tagName().equals("h2")){
                    className = tempElement.text().toLowerCase();

                    for (int j = i + 1; j < allElements.size(); j++){
                        Element followingElement = allElements.get(j);

                        if (followingElement == null){
                            continue;
                        }

                        if (followingElement.tagName().equals("p")){
                            if (changes.equals("")){
                                changes += followingElement.text();
                            }
                            else{
                                changes += "\n" + followingElement.text();
                            }
                        }
                        else if (followingElement.tagName().equals("h2")){
                            // j - 1 because the outer loop's i++ then lands exactly on this next
                            // h2.
                            i = j - 1;
                            break;
                        }

                    }

                    changesInSchedule.classScheduleChangesList.add(
                            new ClassScheduleChanges(className, changes));
                    changes = "";
                }
            }
        }
        return changesInSchedule;
    }
}
