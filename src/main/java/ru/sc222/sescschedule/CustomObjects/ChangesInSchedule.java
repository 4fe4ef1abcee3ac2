/*
 * Holds a main header and the list of per-class changes, and fills a TableLayout with them: first
 * a header row with two columns, then one row per class holding its name and its changes text.
 * formatMainHeader turns an upper-case header into sentence case.
 */
package ru.sc222.sescschedule.CustomObjects;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;

import ru.sc222.sescschedule.CustomUtilityObjects.Utils;
import ru.sc222.sescschedule.R;

public class ChangesInSchedule {
  public String mainHeader;

  public List<ClassScheduleChanges> classScheduleChangesList;

  public ChangesInSchedule(String mainHeader, List<ClassScheduleChanges> classScheduleChangesList) {
    this.mainHeader = mainHeader;
    this.classScheduleChangesList = classScheduleChangesList;
  }

  //add header above changes list
  public void addHeaderRow(Context context, TableLayout tableLayout) {
    TableRow newTableRow = new TableRow(context);

    // The views are inflated with the row as parent but not attached, so the row's layout params
    // apply. They are then added explicitly in column order.
    TextView textViewClassName = (TextView) LayoutInflater.from(context).inflate(R.layout.textview_left_header, newTableRow, false);
    TextView textViewChanges = (TextView) LayoutInflater.from(context).inflate(R.layout.textview_header, newTableRow, false);

    textViewClassName.setText(context.getResources().getString(R.string.table_class));
    textViewChanges.setText(context.getResources().getString(R.string.changes));

    newTableRow.addView(textViewClassName);
    newTableRow.addView(textViewChanges);

    tableLayout.addView(newTableRow);
  }

  //add changes list
  public void addChangesRows(Context context, TableLayout tableLayout, List<ClassScheduleChanges> classScheduleChangesList) {
    // Works on the list passed in, not the field of the same name. An empty list adds no rows.
    int listSize = classScheduleChangesList.size();
    for(int i = 0; i < listSize; i++) {
      TableRow newTableRow = new TableRow(context);

      TextView textViewClassName = (TextView) LayoutInflater.from(context).inflate(R.layout.textview_left_usual, newTableRow, false);
      TextView textViewChanges = (TextView) LayoutInflater.from(context).inflate(R.layout.textview_usual_free_cabinets, newTableRow, false);

      // Passes the row index and the total count so the background can depend on the row's
      // position in the table.
      Utils.setupTableTVBackground(textViewClassName, context, i, listSize);
      Utils.setupTableTVBackground(textViewChanges, context, i, listSize);

      textViewClassName.setText(classScheduleChangesList.get(i).className);
      textViewChanges.setText(classScheduleChangesList.get(i).changes);

      textViewChanges.setGravity(Gravity.CENTER);

      newTableRow.addView(textViewClassName);
      newTableRow.addView(textViewChanges);

      tableLayout.addView(newTableRow);
    }
  }

  public String formatMainHeader(String mainHeader) {
    String formattedMainHeader = "";

    // Only headers longer than one character are formatted; empty or one-character input returns
    // an empty string. For example, "CHANGES FOR MONDAY" becomes "Changes for monday".
    if(mainHeader.length() > 1) {
      formattedMainHeader = mainHeader.toLowerCase();
      formattedMainHeader = formattedMainHeader.substring(0, 1).toUpperCase() + formattedMainHeader.substring(1, formattedMainHeader.length());
    }

    return formattedMainHeader;
  }
}
