/*
 * Background variant of the same download, used for schedule-change checks. It fetches the changes
 * page off the main thread and parses it on the UI thread. Only when the page yielded an h1 header
 * does it store the per-class changes through DBHelper for notifications. It touches no activity
 * and shows no messages, so failed downloads and parse exceptions both end silently.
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

import ru.sc222.sescschedule.CustomObjects.ChangesInSchedule;
import ru.sc222.sescschedule.CustomObjects.ClassScheduleChanges;
import ru.sc222.sescschedule.Database.DBHelper;

//Класс для асинхронного получения страницы с изменениями в расписании.
//работает для бродкаст ресивера для проверки изменений по расписанию.
public class GetChangesPageReceiver extends AsyncTask<String, Integer, Document> {

    private Context context;

    public GetChangesPageReceiver(Context mContext){
        context = mContext;
    }

    @Override
    protected Document doInBackground(String... params) {
        Document documentChanges = null;
        try {
            // An IOException leaves the document null; parseHTML then returns an empty header, so
            // nothing is saved.
            documentChanges = Jsoup.connect("http://lyceum.urfu.ru/study/izmenHtml.php").get();
        } catch (IOException ignored) {
        }
        return documentChanges;
    }

    @Override
    protected void onPostExecute(Document documentChanges) {
        // This default is kept if parseHTML throws, and its empty header skips the save, so the
        // null list is never passed on.
        ChangesInSchedule changesInSchedule = new ChangesInSchedule("", null);
        try{
            changesInSchedule = parseHTML(documentChanges);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        if (!changesInSchedule.mainHeader.equals("")){
            DBHelper.saveChangesForNotificationClass(context, changesInSchedule.classScheduleChangesList);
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

            // Same h2/p grouping as the activity task: each h2 starts an entry and its following p
            // texts are joined with newlines. The class name is lower-cased, e.g. h2 "11B" with p
            // "x" gives ("11b", "x").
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
                            // Rewinds so the outer i++ resumes on the h2 just found. With no later
                            // h2, the inner loop runs to the end and no further entry is made.
                            i = j - 1;
                            break;
                        }

                    }

                    changesInSchedule.classScheduleChangesList.add(
                            new ClassScheduleChanges(className, changes));
                    // Reset so the next class does not inherit this class's text.
                    changes = "";
                }
            }
        }
        return changesInSchedule;
    }
}
