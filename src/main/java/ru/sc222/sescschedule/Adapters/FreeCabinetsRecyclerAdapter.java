/*
 * Renders one card per day, each holding a table that lists the free cabinets for every lesson of
 * that day. onBindViewHolder sets the card margins from the card's place in the grid and titles
 * the card with Utils.getDay(position). It then builds the table either as a single "no lessons"
 * row or as a header row followed by one row per lesson. Tables are only filled by appending
 * views, so the isViewShown flags and the per-position view type together make each card's table
 * get built just once.
 */
package ru.sc222.sescschedule.Adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.List;

import ru.sc222.sescschedule.CustomObjects.FreeCabinets;
import ru.sc222.sescschedule.CustomUtilityObjects.Utils;
import ru.sc222.sescschedule.R;

// Adapter for a RecyclerView that will present FreeCabinets[]
public class FreeCabinetsRecyclerAdapter extends RecyclerView.Adapter<FreeCabinetsRecyclerAdapter.ViewHolder>
{
    /**
     * One entry per day; an entry's position is also the day index passed to Utils.getDay.
     */
    private FreeCabinets[] freeCabinets;
    /**
     * Number of grid columns; positions below this value form the top row of cards.
     */
    private int colsCount;
    private boolean[] isViewShown; // To ensure that a horizontally recycled view won't appear (and disappear) again

    public FreeCabinetsRecyclerAdapter(FreeCabinets[] freeCabinets, int colsCount)
    {
        this.freeCabinets = freeCabinets;
        this.colsCount = colsCount;

        // One flag per day, each starting false, so each card is built on its first bind.
        isViewShown = new boolean[freeCabinets.length];
        for (int i = 0; i < isViewShown.length; i++)
        {
            isViewShown[i] = false;
        }
    }

    @Override
    public FreeCabinetsRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View mainView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_schedule, parent, false);
        return new ViewHolder(mainView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position)
    {
        // Rows are only ever added to the table, never removed, so binding a filled card again
        // would duplicate them; after the first bind this position is skipped.
        if(!isViewShown[position])
        {
            Context context = holder.context;

            LinearLayout.LayoutParams cardViewLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // Setup the cardViews
            if (position < colsCount) // If it's first row
            {
                // With several columns the top row gets a 30dp top margin and the others 15dp,
                // e.g. colsCount 3 gives positions 0 to 2 the wider gap; a single column uses 16dp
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

            // If no lessons
            if (freeCabinets[position].freeCabinetsByLesson.get(0).equals(context.getResources().getString(R.string.no_lessons)))
            {
                // A day counts as empty when its first entry equals the localized no_lessons
                // string, so freeCabinetsByLesson must hold at least one element.
                addNoLessonsRow(context, holder);

            }
            // If there are lessons
            else
            {
                addHeaderRow(context, holder);
                addFreeCabinetsRows(context, holder, freeCabinets[position].freeCabinetsByLesson);
            }

            // Set only after the table is complete, marking this day as built.
            isViewShown[position] = true;
        }
    }

    private void addHeaderRow(Context context, ViewHolder holder)
    {
        TableRow newTableRow = new TableRow(context);
        TextView textViewLessonNumber = (TextView) LayoutInflater.from(context).inflate(R.layout.textview_left_header, newTableRow, false);
        TextView textViewFreeCabinets = (TextView) LayoutInflater.from(context).inflate(R.layout.textview_header, newTableRow, false);

        textViewLessonNumber.setText(context.getResources().getString(R.string.number_of_lesson));
        textViewFreeCabinets.setText(context.getResources().getString(R.string.drawer_free_cabinets));

        newTableRow.addView(textViewLessonNumber);
        newTableRow.addView(textViewFreeCabinets);
        holder.tableLayoutFreeCabinets.addView(newTableRow);
    }

    // Add all free cabinets items to the table
    private void addFreeCabinetsRows(Context context, ViewHolder holder, List<String> freeCabinetsByLesson)
    {
        // Passed as the total row count to each cell's background setup and to the table's,
        // alongside the row index i.
        int freeCabinetsListSize = freeCabinetsByLesson.size();

        for (int i = 0; i < freeCabinetsByLesson.size(); i++)
        {
            TableRow newTableRow = new TableRow(context);
            TextView textViewLessonNumber = (TextView) LayoutInflater.from(context).inflate(R.layout.textview_left_usual, newTableRow, false);
            TextView textViewFreeCabinets = (TextView) LayoutInflater.from(context).inflate(R.layout.textview_usual_free_cabinets, newTableRow, false);

            Utils.setupTableTVBackground(textViewLessonNumber, context, i, freeCabinetsListSize);
            Utils.setupTableTVBackground(textViewFreeCabinets, context, i, freeCabinetsListSize);

            // List index i holds lesson i + 1, so row numbers start at 1.
            textViewLessonNumber.setText(String.valueOf(i + 1));

            // An empty string means no cabinet is free for that lesson; the cell then shows
            // table_usual_no_free_cabinets, centred, instead of staying blank.
            if (freeCabinetsByLesson.get(i).equals("")) // If a lesson is absent
            {
                textViewFreeCabinets.setText(R.string.table_usual_no_free_cabinets);
                textViewFreeCabinets.setGravity(Gravity.CENTER);
            }
            else
            {
                textViewFreeCabinets.setText(freeCabinetsByLesson.get(i));
                textViewFreeCabinets.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            }

            newTableRow.addView(textViewLessonNumber);
            newTableRow.addView(textViewFreeCabinets);
            holder.tableLayoutFreeCabinets.addView(newTableRow);
        }

        // Called once after all rows exist, with the same row count the cells received.
        Utils.setUpTableLayoutBackground(holder.tableLayoutFreeCabinets, holder.context, freeCabinetsListSize);
    }

    private void addNoLessonsRow(Context context, ViewHolder holder)
    {
        TableRow newTableRow = new TableRow(context);
        TextView textViewLessonNumber = (TextView) LayoutInflater.from(context).inflate(R.layout.textview_left_usual, newTableRow, false);
        TextView textViewNoLessons = (TextView) LayoutInflater.from(context).inflate(R.layout.textview_usual_no_lessons, newTableRow, false);

        // The single row is styled as row 0 of 1, and its number cell is left without text.
        Utils.setupTableTVBackground(textViewLessonNumber, context, 0, 1);
        Utils.setupTableTVBackground(textViewNoLessons, context, 0, 1);

        textViewNoLessons.setText(R.string.no_lessons);

        newTableRow.addView(textViewLessonNumber);
        newTableRow.addView(textViewNoLessons);
        holder.tableLayoutFreeCabinets.addView(newTableRow);

        Utils.setUpTableLayoutBackground(holder.tableLayoutFreeCabinets, holder.context, 1);
    }

    @Override
    public int getItemCount()
    {
        return freeCabinets.length;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Each position is its own view type, so RecyclerView only reuses a holder for the same
        // day it was built for, and the skip in onBindViewHolder then leaves that day's finished
        // table in place.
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
        private TableLayout tableLayoutFreeCabinets;

        ViewHolder(View v)
        {
            super(v);
            this.context = v.getContext();
            cardView = v.findViewById(R.id.cardViewSchedule);
            textViewCardTitle = v.findViewById(R.id.textViewCardTitle);
            tableLayoutFreeCabinets = v.findViewById(R.id.tableLayoutSchedule);
        }
    }
}
