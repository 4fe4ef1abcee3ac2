/*
 * Renders one card per day of a teacher's timetable, with a table of lesson number, class, an
 * optional group column, and subject with classroom. A null day entry becomes a single "no
 * lessons" row. Otherwise a header row is built, and addLessonsRows adds rows in lesson-number
 * order, inserting blank rows for skipped numbers so that table row k shows lesson k. The group
 * column appears only when some lesson of that day has a nonzero Group, and the header and the
 * lesson rows use the same test. Tables are only appended to, so the isViewShown flags and a
 * distinct view type per position keep each day's table from being built twice.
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

import ru.sc222.sescschedule.CustomObjects.Lesson;
import ru.sc222.sescschedule.CustomObjects.TeacherSchedule;
import ru.sc222.sescschedule.CustomUtilityObjects.Utils;
import ru.sc222.sescschedule.R;

// Adapter for a RecyclerView that will present List<TeacherSchedule>
public class TeachersRecyclerAdapter extends RecyclerView.Adapter<TeachersRecyclerAdapter.ViewHolder>
{
    /**
     * One entry per day, indexed by position; a null entry means no lessons that day.
     */
    private List<TeacherSchedule> teachersSchedules;
    private int colsCount;
    private boolean[] isViewShown; // To ensure that a horizontally recycled view won't appear (and disappear) again

    public TeachersRecyclerAdapter(List<TeacherSchedule> teachersSchedules, int colsCount)
    {
        this.teachersSchedules = teachersSchedules;
        this.colsCount = colsCount;

        // One flag per day, each starting false, so each day is built on its first bind.
        isViewShown = new boolean[teachersSchedules.size()];
        for(int i = 0; i < isViewShown.length; i++)
        {
            isViewShown[i] = false;
        }
    }

    /**
     * Adds a blank row for a lesson number that has no lesson; backgroundColorSetup is both the
     * styling index and, plus one, the shown lesson number. The caller passes the rows known so
     * far, and the + 1 below counts this new row in the total.
     */
    private static void addEmptyRow(Context context, ViewHolder holder, int backgroundColorSetup, int lessonsListSize)
    {
        TableRow newTableRow = new TableRow(context);
        TextView textViewLessonNumber = (TextView) LayoutInflater.from(context).inflate(R.layout.textview_left_usual, newTableRow, false);
        TextView textViewClass = (TextView) LayoutInflater.from(context).inflate(R.layout.textview_usual, newTableRow, false);
        TextView textViewLesson = (TextView) LayoutInflater.from(context).inflate(R.layout.textview_usual, newTableRow, false);

        // Background
        Utils.setupTableTVBackground(textViewLessonNumber, context, backgroundColorSetup, lessonsListSize + 1);
        Utils.setupTableTVBackground(textViewClass, context, backgroundColorSetup, lessonsListSize + 1);
        Utils.setupTableTVBackground(textViewLesson, context, backgroundColorSetup, lessonsListSize + 1);

        // Numbers
        textViewLessonNumber.setText(String.valueOf(backgroundColorSetup + 1));

        // Row structure
        newTableRow.addView(textViewLessonNumber);
        newTableRow.addView(textViewClass);
        newTableRow.addView(textViewLesson);

        holder.tableLayoutTeachers.addView(newTableRow);
    }

    /**
     * The single row is styled as row 0 of 1 with an unlabelled number cell, and then the table
     * background is set up for one row.
     */
    private static void addNoLessonsRow(Context context, ViewHolder holder)
    {
        TableRow newTableRow = new TableRow(context);
        TextView textViewLessonNumber = (TextView) LayoutInflater.from(context).inflate(R.layout.textview_left_usual, newTableRow, false);
        TextView textViewNoLessons = (TextView) LayoutInflater.from(context).inflate(R.layout.textview_usual_no_lessons, newTableRow, false);

        Utils.setupTableTVBackground(textViewLessonNumber, context, 0, 1);
        Utils.setupTableTVBackground(textViewNoLessons, context, 0, 1);

        textViewNoLessons.setText(R.string.no_lessons);

        newTableRow.addView(textViewLessonNumber);
        newTableRow.addView(textViewNoLessons);
        holder.tableLayoutTeachers.addView(newTableRow);

        Utils.setUpTableLayoutBackground(holder.tableLayoutTeachers, holder.context, 1);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View mainView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_schedule, parent, false);
        return new ViewHolder(mainView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        // Rows are only added, never cleared, so a second bind of a built day would duplicate
        // them; after the first bind this position is skipped.
        if(!isViewShown[position])
        {
            Context context = holder.context;

            LinearLayout.LayoutParams cardViewLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // Setup the cardViews
            if (position < colsCount) // If it's first row
            {
                // With several columns the top row gets a 30dp top margin and the rest 15dp, e.g.
                // colsCount 2 gives positions 0 and 1 the wider gap; a single column uses 16dp
                // above the first card and 8dp elsewhere.
                if (colsCount != 1)
                {
                    cardViewLayoutParams.setMargins(Utils.dpToPixels(context, 15), Utils.dpToPixels(context, 30), Utils.dpToPixels(context, 15), Utils.dpToPixels(context, 15));
                }
                else
                {
                    cardViewLayoutParams.setMargins(Utils.dpToPixels(context, 15), Utils.dpToPixels(context, 16), Utils.dpToPixels(context, 15), Utils.dpToPixels(context, 8));
                }
                holder.cardView.setLayoutParams(cardViewLayoutParams);
            }
            else // if not the first row
            {
                if (colsCount != 1)
                {
                    cardViewLayoutParams.setMargins(Utils.dpToPixels(context, 15), Utils.dpToPixels(context, 15), Utils.dpToPixels(context, 15), Utils.dpToPixels(context, 15));
                }
                else
                {
                    cardViewLayoutParams.setMargins(Utils.dpToPixels(context, 15), Utils.dpToPixels(context, 8), Utils.dpToPixels(context, 15), Utils.dpToPixels(context, 8));
                }
                holder.cardView.setLayoutParams(cardViewLayoutParams);
            }
            holder.textViewCardTitle.setText(context.getResources().getString(Utils.getDay(position)));

            // A null day gets no header, only the no-lessons row.
            if (teachersSchedules.get(position) == null) // If no lessons
            {
                addNoLessonsRow(context, holder);
            }
            else
            {
                List<Lesson> lessons = teachersSchedules.get(position).Lessons;

                // The header goes in first so that it sits above every lesson row.
                addHeaderRow(context, holder, position);
                addLessonsRows(context, holder, lessons);
            }

            isViewShown[position] = true;
        }
    }

    /**
     * Columns run number, class, optional group, lesson; the lesson header is added last so the
     * group header can be placed before it.
     */
    private void addHeaderRow(Context context, ViewHolder holder, int position)
    {
        TableRow newTableRow = new TableRow(context);
        TextView textViewLessonNumber = (TextView) LayoutInflater.from(context).inflate(R.layout.textview_left_header, newTableRow, false);
        TextView textViewClass = (TextView) LayoutInflater.from(context).inflate(R.layout.textview_header, newTableRow, false);
        TextView textViewLesson = (TextView) LayoutInflater.from(context).inflate(R.layout.textview_header, newTableRow, false);

        textViewLessonNumber.setText(context.getResources().getString(R.string.number_of_lesson));
        textViewClass.setText(context.getResources().getString(R.string.table_class));
        textViewLesson.setText(context.getResources().getString(R.string.lesson));

        newTableRow.addView(textViewLessonNumber);
        newTableRow.addView(textViewClass);

        // Add group column if any group-specific lessons exist on this day
        if (teachersSchedules.get(position) != null)
        {
            // The group header is added only when doGroupLessonsExistToday finds a lesson with a
            // nonzero Group, the same check that each lesson row makes.
            List<Lesson> lessons = teachersSchedules.get(position).Lessons;

            if(doGroupLessonsExistToday(lessons))
            {
                TextView textViewGroup = (TextView) LayoutInflater.from(context).inflate(R.layout.textview_header, newTableRow, false);
                textViewGroup.setText(context.getResources().getString(R.string.group));
                newTableRow.addView(textViewGroup);
            }
        }

        newTableRow.addView(textViewLesson);
        holder.tableLayoutTeachers.addView(newTableRow);
    }

    // Add all lessons to the table
    private void addLessonsRows(Context context, ViewHolder holder, List<Lesson> teachersLessons)
    {
        // Last lesson number shown; starting at 0 means a day whose first lesson is 3 gets blank
        // rows 1 and 2 first.
        int previousLessonNumber = 0;

        // Counts the rows added so far, blank and real, and serves as the index passed to the
        // styling calls.
        int backgroundColorSetup = 0;
        int lessonsListSize = teachersLessons.size();
        // Counts the blank rows, so lessonsListSize + emptyLessonsCount is the row total known so
        // far.
        int emptyLessonsCount = 0;

        for (int i = 0; i < lessonsListSize; i++)
        {
            Lesson lesson = teachersLessons.get(i);

            // Adding empty rows in table
            while(lesson.Number - previousLessonNumber != 1)
            {
                // The loop stops only when the gap is exactly 1, so Numbers must be at least 1 and
                // strictly increasing. Example: lessons 2 and 4 give a blank row 1, lesson 2, a
                // blank row 3 and lesson 4, and backgroundColorSetup ends at 4.
                previousLessonNumber++;
                addEmptyRow(context, holder, backgroundColorSetup, lessonsListSize + emptyLessonsCount);
                backgroundColorSetup++;
                emptyLessonsCount++;
            }

            TableRow newTableRow = new TableRow(context);
            TextView textViewLessonNumber = (TextView) LayoutInflater.from(context).inflate(R.layout.textview_left_usual, newTableRow, false);
            TextView textViewClass = (TextView) LayoutInflater.from(context).inflate(R.layout.textview_usual, newTableRow, false);
            TextView textViewLesson = (TextView) LayoutInflater.from(context).inflate(R.layout.textview_usual, newTableRow, false);

            // The total passed here grows as later gaps are found, so each row is styled with the
            // count known when it is added.
            Utils.setupTableTVBackground(textViewLessonNumber, context, backgroundColorSetup, lessonsListSize + emptyLessonsCount);
            Utils.setupTableTVBackground(textViewClass, context, backgroundColorSetup, lessonsListSize + emptyLessonsCount);
            Utils.setupTableTVBackground(textViewLesson, context, backgroundColorSetup, lessonsListSize + emptyLessonsCount);

            textViewLessonNumber.setText(String.valueOf(lesson.Number));

            textViewClass.setText(lesson.Class);

            // A Classroom of 0 shows only the subject; a subject with room 12 shows as the
            // subject, a space and 12.
            textViewLesson.setText(lesson.Classroom != 0 ? lesson.Subject + " " + lesson.Classroom : lesson.Subject);

            // Adding cells to TableRow
            newTableRow.addView(textViewLessonNumber);
            newTableRow.addView(textViewClass);
            // Checked against the whole day's list, so either every lesson row gets a group cell
            // or none does, matching the header.
            if (doGroupLessonsExistToday(teachersLessons))
            {
                TextView textViewGroup = (TextView)LayoutInflater.from(context).inflate(R.layout.textview_usual, newTableRow, false);
                Utils.setupTableTVBackground(textViewGroup, context, backgroundColorSetup, lessonsListSize + emptyLessonsCount);

                // Group 0 is the whole class and 1 to 3 map to named subgroups; any other value,
                // such as 5, is shown as the lowercase group word followed by the number.
                switch (lesson.Group)
                {
                    case 0:
                        textViewGroup.setText(R.string.whole_class);
                        break;
                    case 1:
                        textViewGroup.setText(context.getString(R.string.subgroup_1));
                        break;
                    case 2:
                        textViewGroup.setText(context.getString(R.string.subgroup_2));
                        break;
                    case 3:
                        textViewGroup.setText(context.getString(R.string.subgroup_3));
                        break;
                    default:
                        textViewGroup.setText(String.format("%s %s",
                                context.getString(R.string.group_no_capital_letter), String.valueOf(lesson.Group)));
                        break;
                }

                newTableRow.addView(textViewGroup);
            }
            newTableRow.addView(textViewLesson);
            holder.tableLayoutTeachers.addView(newTableRow);

            // Remembering the shown number lets the next iteration measure the gap before its own
            // lesson.
            previousLessonNumber = lesson.Number;
            backgroundColorSetup++;
        }
        // backgroundColorSetup now equals the number of rows added, blank and real, not counting
        // the header.
        Utils.setUpTableLayoutBackground(holder.tableLayoutTeachers, holder.context, backgroundColorSetup);
    }

    /**
     * Returns true as soon as one lesson has a nonzero Group; an empty list gives false.
     */
    private boolean doGroupLessonsExistToday(List<Lesson> lessons)
    {
        for (int i = 0; i < lessons.size(); i++)
        {
            if (lessons.get(i).Group != 0)
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemCount()
    {
        return teachersSchedules.size();
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Each position is its own view type, so a holder is reused only for the day whose table
        // it already holds.
        return position;
    }

    /**
     * Caches the card, title and table views of card_view_schedule; the context comes from the
     * inflated view and is used for inflating rows and reading resources.
     */
    static class ViewHolder extends RecyclerView.ViewHolder
    {
        private Context context;
        private CardView cardView;
        private TextView textViewCardTitle;
        private TableLayout tableLayoutTeachers;

        ViewHolder(View v)
        {
            super(v);
            this.context = v.getContext();
            cardView = v.findViewById(R.id.cardViewSchedule);
            textViewCardTitle = v.findViewById(R.id.textViewCardTitle);
            tableLayoutTeachers = v.findViewById(R.id.tableLayoutSchedule);
        }
    }
}
