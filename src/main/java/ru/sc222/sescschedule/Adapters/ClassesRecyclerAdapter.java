/*
 * Draws one card per day of a class's schedule, building each card's table row by row when it is
 * bound. The card title is the day name for its position. A null day gets a header and a single
 * "no lessons" row. Other days get a header sized to their largest group count, then lesson rows,
 * with blank rows filling gaps in lesson numbering. Each position has its own view type, so a
 * holder only ever serves one position, and isViewShown stops that holder's table from being
 * filled twice.
 */
package ru.sc222.sescschedule.Adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;

import ru.sc222.sescschedule.CustomObjects.ClassSchedule;
import ru.sc222.sescschedule.CustomObjects.Lesson;
import ru.sc222.sescschedule.CustomObjects.LessonByGroup;
import ru.sc222.sescschedule.CustomUtilityObjects.Utils;
import ru.sc222.sescschedule.R;

public class ClassesRecyclerAdapter extends RecyclerView.Adapter<ClassesRecyclerAdapter.ViewHolder> {

  /**
   * One entry per day; a null entry means the day has no schedule.
   */
  private List<ClassSchedule> classSchedules;
  /**
   * Cards per grid row; the first colsCount positions form the top row and get a larger top
   * margin.
   */
  private int colsCount;
  /**
   * Per-position flag set once a card's table is filled.
   */
  private boolean[] isViewShown;

  static class ViewHolder extends RecyclerView.ViewHolder {
    private Context context;

    private CardView cardView;
    private TableLayout tableLayoutClasses;
    private TextView textViewCardTitle;

    ViewHolder(View v) {
      super(v);
      context = v.getContext();
      cardView = v.findViewById(R.id.cardViewSchedule);
      textViewCardTitle = v.findViewById(R.id.textViewCardTitle);
      tableLayoutClasses = v.findViewById(R.id.tableLayoutSchedule);
    }
  }

  public ClassesRecyclerAdapter(List<ClassSchedule> classSchedules, int colsCount) {
    this.classSchedules = classSchedules;
    this.colsCount = colsCount;
    isViewShown = new boolean[classSchedules.size()];
    for (int i = 0; i < isViewShown.length; i++) {
      isViewShown[i] = false;
    }
  }

  /**
   * Adds a row with an empty number cell and the "no lessons" text, styled as row 0 of 1, then
   * styles the table for one row.
   */
  private static void addNoLessonsRow(Context context, ViewHolder holder) {
    TableRow newTableRow = new TableRow(context);

    TextView textViewLessonNumber = (TextView) LayoutInflater.from(context)
      .inflate(R.layout.textview_left_usual, newTableRow, false);
    TextView textViewNoLessons = (TextView) LayoutInflater.from(context)
      .inflate(R.layout.textview_usual_no_lessons, newTableRow, false);

    Utils.setupTableTVBackground(textViewLessonNumber, context, 0, 1);
    Utils.setupTableTVBackground(textViewNoLessons, context, 0, 1);
    textViewNoLessons.setText(R.string.no_lessons);

    newTableRow.addView(textViewLessonNumber);
    newTableRow.addView(textViewNoLessons);
    holder.tableLayoutClasses.addView(newTableRow);

    Utils.setUpTableLayoutBackground(holder.tableLayoutClasses, holder.context, 1);
  }

  /**
   * Adds a blank row for a missing lesson number. The shown number is the zero-based row index
   * plus one, and the row count passed includes this row.
   */
  private static void addEmptyRow(Context context, ViewHolder holder, int backgroundColorSetup,
                                  int lessonsListSize) {
    TableRow newTableRow = new TableRow(context);

    TextView textViewLessonNumber = (TextView) LayoutInflater.from(context)
      .inflate(R.layout.textview_left_usual, newTableRow, false);
    TextView textViewClass = (TextView) LayoutInflater.from(context)
      .inflate(R.layout.textview_usual, newTableRow, false);
    TextView textViewLesson = (TextView) LayoutInflater.from(context)
      .inflate(R.layout.textview_usual, newTableRow, false);

    Utils.setupTableTVBackground(textViewLessonNumber, context, backgroundColorSetup, lessonsListSize + 1);
    Utils.setupTableTVBackground(textViewClass, context, backgroundColorSetup, lessonsListSize + 1);
    Utils.setupTableTVBackground(textViewLesson, context, backgroundColorSetup, lessonsListSize + 1);

    // Gap rows are added while lesson numbers rise from 1, so index plus one equals the missing
    // number: a first lesson numbered 3 yields gap rows at index 0 and 1, shown as "1" and "2".
    textViewLessonNumber.setText(String.valueOf(backgroundColorSetup + 1));
    newTableRow.addView(textViewLessonNumber);
    newTableRow.addView(textViewClass);
    newTableRow.addView(textViewLesson);
    holder.tableLayoutClasses.addView(newTableRow);

  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View mainView = LayoutInflater.from(parent.getContext())
      .inflate(R.layout.card_view_schedule, parent, false);
    return new ViewHolder(mainView);
  }

  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    // Rows are only ever appended and never cleared, so filling the same holder again would repeat
    // the whole table.
    if (!isViewShown[position]) {
      Context context = holder.context;

      LinearLayout.LayoutParams cardViewLayoutParams =
        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      // Top-row cards: 30dp top and 15dp on other sides with several columns; with one column,
      // 16dp top and 8dp bottom. Later cards use 15dp all round, or 8dp top and bottom in one
      // column.
      if (position < colsCount) {
        if (colsCount != 1) {
          cardViewLayoutParams.setMargins(Utils.dpToPixels(context, 15), Utils.dpToPixels(context, 30),
            Utils.dpToPixels(context, 15), Utils.dpToPixels(context, 15));
        }
        else {
          cardViewLayoutParams.setMargins(Utils.dpToPixels(context, 15), Utils.dpToPixels(context, 16),
            Utils.dpToPixels(context, 15), Utils.dpToPixels(context, 8));
        }
        holder.cardView.setLayoutParams(cardViewLayoutParams);
      }
      else {
        if (colsCount != 1) {
          cardViewLayoutParams.setMargins(Utils.dpToPixels(context, 15), Utils.dpToPixels(context, 15),
            Utils.dpToPixels(context, 15), Utils.dpToPixels(context, 15));
        }
        else {
          cardViewLayoutParams.setMargins(Utils.dpToPixels(context, 15), Utils.dpToPixels(context, 8),
            Utils.dpToPixels(context, 15), Utils.dpToPixels(context, 8));
        }
        holder.cardView.setLayoutParams(cardViewLayoutParams);
      }

      if (classSchedules.get(position) == null) {
        holder.textViewCardTitle.setText(context.getResources().getString(Utils.getDay(position)));
        addHeaderRow(context, holder, position);
        addNoLessonsRow(context, holder);
      }
      else {
        List<Lesson> lessons = classSchedules.get(position).Lessons;
        holder.textViewCardTitle.setText(context.getResources().getString(Utils.getDay(position)));
        addHeaderRow(context, holder, position);
        addLessonsRows(context, holder, lessons);
      }
      isViewShown[position] = true;
    }
  }

  /**
   * Adds the header row. Its column count follows getDailyMaxGroupAmount: one "lesson" column, or
   * two or three subgroup columns. A null day, or an amount outside 1 to 3, gets a header row with
   * no cells.
   */
  private void addHeaderRow(Context context, ViewHolder holder, int position) {
    TableRow newTableRow = new TableRow(context);

    TextView textViewLessonNumber = (TextView) LayoutInflater.from(context)
      .inflate(R.layout.textview_left_header, newTableRow, false);
    TextView textViewFirstGroup = (TextView) LayoutInflater.from(context)
      .inflate(R.layout.textview_header, newTableRow, false);
    TextView textViewSecondGroup = (TextView) LayoutInflater.from(context)
      .inflate(R.layout.textview_header, newTableRow, false);
    TextView textViewThirdGroup = (TextView) LayoutInflater.from(context)
      .inflate(R.layout.textview_header, newTableRow, false);

    textViewLessonNumber.setText(context.getResources().getString(R.string.number_of_lesson));

    if (classSchedules.get(position) != null) {
      int dailyMaxGroupAmount = getDailyMaxGroupAmount(classSchedules.get(position));

      switch (dailyMaxGroupAmount) {
        case 1:
          newTableRow.addView(textViewLessonNumber);
          textViewFirstGroup.setText(R.string.lesson);
          newTableRow.addView(textViewFirstGroup);
          break;
        case 2:
          newTableRow.addView(textViewLessonNumber);
          textViewFirstGroup.setText(R.string.subgroup_1);
          textViewSecondGroup.setText(R.string.subgroup_2);
          newTableRow.addView(textViewFirstGroup);
          newTableRow.addView(textViewSecondGroup);
          break;
        case 3:
          newTableRow.addView(textViewLessonNumber);
          textViewFirstGroup.setText(R.string.subgroup_1);
          textViewSecondGroup.setText(R.string.subgroup_2);
          textViewThirdGroup.setText(R.string.subgroup_3);
          newTableRow.addView(textViewFirstGroup);
          newTableRow.addView(textViewSecondGroup);
          newTableRow.addView(textViewThirdGroup);
          break;
      }
    }

    holder.tableLayoutClasses.addView(newTableRow);
  }

  /**
   * Adds one row per lesson, with blank rows before any missing numbers. Lesson numbers must rise
   * strictly, because the gap loop only counts upward until it reaches one below the next number.
   * backgroundColorSetup is the index of the row being drawn, and the total row count grows as
   * gaps are found: lessons numbered 2 and 3 give totals of 3, 3 and 3, since the gap before 2
   * counts itself.
   */
  private void addLessonsRows(Context context, ViewHolder holder, List<Lesson> lessons) {
    int lessonsListSize = lessons.size();
    int previousLessonNumber = 0;
    int backgroundColorSetup = 0;

    int emptyLessonsCount = 0;
    for (int i = 0; i < lessonsListSize; i++) {
      Lesson lesson = lessons.get(i);
      // fill gaps in lesson numbering with empty rows
      while ((lesson.Number - previousLessonNumber) != 1) {
        previousLessonNumber++;
        addEmptyRow(context, holder, backgroundColorSetup, lessonsListSize + emptyLessonsCount);
        backgroundColorSetup++;
        emptyLessonsCount++;
      }

      TableRow newTableRow = new TableRow(context);

      TextView textViewLessonNumber = (TextView) LayoutInflater.from(context)
        .inflate(R.layout.textview_left_usual, newTableRow, false);
      Utils.setupTableTVBackground(textViewLessonNumber, context, backgroundColorSetup,
        lessonsListSize + emptyLessonsCount);
      textViewLessonNumber.setText(String.valueOf(lesson.Number));
      newTableRow.addView(textViewLessonNumber);

      // A lone entry for group 1 goes in the first column, with a blank cell for the second. A
      // lone entry for a later group goes in its own column, after a blank cell for each group
      // before it. Group 0 entries, or several entries, are listed in order.
      if (lesson.LessonsByGroups.get(0).Group != 0 &&
        lesson.LessonsByGroups.size() == 1) {
        if (lesson.LessonsByGroups.get(0).Group == 1) {
          LessonByGroup lessonByGroup = lesson.LessonsByGroups.get(0);

          TextView textViewGroup = (TextView) LayoutInflater.from(context)
            .inflate(R.layout.textview_usual, newTableRow, false);
          Utils.setupTableTVBackground(textViewGroup, context, backgroundColorSetup,
            lessonsListSize + emptyLessonsCount);

          // A classroom of 0 shows the subject alone; otherwise, for example, "Math" and room 12
          // become "Math 12".
          textViewGroup.setText(lessonByGroup.Classroom != 0 ?
            lessonByGroup.Subject + " " + lessonByGroup.Classroom : lessonByGroup.Subject);
          newTableRow.addView(textViewGroup);

          // Leaves the second column blank, so the row has as many cells as a two-subgroup header.
          addEmptyGroup(newTableRow, context, backgroundColorSetup,
            lessonsListSize + emptyLessonsCount);
        }
        else {
          // For a lone group 3 entry, this adds blank cells for groups 1 and 2, so the text lands
          // in the third column.
          for (int group = 1; group < lesson.LessonsByGroups.get(0).Group; group++)
            addEmptyGroup(newTableRow, context, backgroundColorSetup,
              lessonsListSize + emptyLessonsCount);

          LessonByGroup lessonByGroup = lesson.LessonsByGroups.get(0);

          TextView textViewGroup = (TextView) LayoutInflater.from(context)
            .inflate(R.layout.textview_usual, newTableRow, false);
          Utils.setupTableTVBackground(textViewGroup, context, backgroundColorSetup,
            lessonsListSize + emptyLessonsCount);

          textViewGroup.setText(lessonByGroup.Classroom != 0 ?
            lessonByGroup.Subject + " " + lessonByGroup.Classroom : lessonByGroup.Subject);
          newTableRow.addView(textViewGroup);
        }
      }
      else {
        for (int j = 0; j < lesson.LessonsByGroups.size(); j++) {
          LessonByGroup lessonByGroup = lesson.LessonsByGroups.get(j);

          TextView textViewGroup = (TextView) LayoutInflater.from(context)
            .inflate(R.layout.textview_usual, newTableRow, false);
          Utils.setupTableTVBackground(textViewGroup, context, backgroundColorSetup,
            lessonsListSize + emptyLessonsCount);

          textViewGroup.setText(lessonByGroup.Classroom != 0 ?
            lessonByGroup.Subject + " " + lessonByGroup.Classroom : lessonByGroup.Subject);
          newTableRow.addView(textViewGroup);

        }
      }

      holder.tableLayoutClasses.addView(newTableRow);
      previousLessonNumber = lesson.Number;
      backgroundColorSetup++;
    }
    // Styles the whole table once the final row count is known.
    Utils.setUpTableLayoutBackground(holder.tableLayoutClasses, holder.context, backgroundColorSetup);
  }

  /**
   * Adds a blank cell with the same background as the rest of its row, keeping the columns lined
   * up.
   */
  private void addEmptyGroup(TableRow newTableRow, Context context, int backgroundColorSetup, int lessonsListSize) {
    TextView textViewGroup = (TextView) LayoutInflater.from(context)
      .inflate(R.layout.textview_usual, newTableRow, false);
    Utils.setupTableTVBackground(textViewGroup, context, backgroundColorSetup,
      lessonsListSize);
    textViewGroup.setText("");
    newTableRow.addView(textViewGroup);
  }

  @Override
  public int getItemCount() {
    return classSchedules.size();
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public int getItemViewType(int position) {
    // Gives each position its own view type, so holders are never recycled across days.
    return position;
  }


  /**
   * Returns the largest number of group entries in any single lesson, and at least 2 when some
   * lesson has one entry for a nonzero group. For example, lessons with 1 and 1 entries, one of
   * them for group 2 only, give 2.
   */
  private int getDailyMaxGroupAmount(ClassSchedule classSchedule) {
    int amount = 0;
    if (areThereOneGroupLessons(classSchedule)) {
      amount = 2;
    }
    for (int i = 0; i < classSchedule.Lessons.size(); i++) {
      int temp = classSchedule.Lessons.get(i).LessonsByGroups.size();
      if (temp > amount)
        amount = temp;
    }
    return amount;
  }

  /**
   * True as soon as a lesson is found whose only entry is for a nonzero group; such lessons are
   * drawn in subgroup columns.
   */
  private boolean areThereOneGroupLessons(ClassSchedule classSchedule) {
    boolean hasOneGroupLesson = false;
    List<Lesson> lessons = classSchedule.Lessons;
    Lesson tempLesson;
    for (int i = 0; i < lessons.size(); i++) {
      tempLesson = lessons.get(i);
      if (tempLesson.LessonsByGroups.get(0).Group != 0 &&
        tempLesson.LessonsByGroups.size() == 1) {
        hasOneGroupLesson = true;
        break;
      }
    }
    return hasOneGroupLesson;
  }
}
