/*
 * Builds the drop-down rows of a Spinner whose labels come from a string list, and tints the rows
 * that the database marks as the user's favourite class or teacher. The constructor loads the
 * favourite flags once through DBHelper, choosing classes or teachers by its type argument.
 * getDropDownView then reads that list by row position, colours the row with setTextViewColor, and
 * hands the row to ArrayAdapter to fill in the text. The colours depend on the current app theme,
 * the platform version and whether the row position is even or odd.
 */
package ru.sc222.sescschedule.Adapters;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.sc222.sescschedule.CustomObjects.ScheduleForPreference;
import ru.sc222.sescschedule.CustomUtilityObjects.Utils;
import ru.sc222.sescschedule.Database.DBHelper;
import ru.sc222.sescschedule.R;

/**
 * Labels come from valuesList, but favourite highlighting comes from a separate list loaded
 * through DBHelper. Both are read by the same position, so they must have the same order and
 * length.
 */
public class CustomSpinnerAdapter extends ArrayAdapter
{
    /**
     * Kept for the theme lookup and resource access in setTextViewColor.
     */
    private Context context;
    /**
     * Favourite flags loaded once in the constructor and read by position; this class never
     * reloads them, not even in notifyDataSetChanged.
     */
    private List<ScheduleForPreference> schedulesForPreferenceList;

    // A Spinner adapter that can write necessary objects to the Spinner
    public CustomSpinnerAdapter(Context context, int resource, List<String> valuesList, String type)
    {
        super(context, resource, valuesList);
        this.context = context;
        // Only the strings "classes" and "teachers" load a list, and getDropDownView reads this
        // list for every row.
        switch (type)
        {
            // Get all classes
            case "classes":
                schedulesForPreferenceList = DBHelper.getClassesForPreferenceList(context, true);
                break;

            // Get all teachers
            case "teachers":
                schedulesForPreferenceList = DBHelper.getTeachersForPreferenceList(context, true);
                break;
        }
    }

    @NonNull
    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent)
    {
        // Fill each item in the Spinner list

        ScheduleForPreference scheduleForPreference = schedulesForPreferenceList.get(position);
        // convertView is ignored and a fresh row is inflated every time; setTextViewColor only
        // paints favourites and never resets colours, so a reused row could otherwise keep another
        // row's tint.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_drop_down_item, parent, false);
        TextView textViewSpinner = view.findViewById(R.id.textViewSpinner);
        setTextViewColor(textViewSpinner, position, context, scheduleForPreference.isFavourite);

        // The decorated view is passed to super.getView as its convertView, so ArrayAdapter only
        // fills in the label text from valuesList and the colours stay.
        return super.getView(position, view, parent);
    }

    @Override
    public void setDropDownViewResource(@LayoutRes int resource)
    {
        super.setDropDownViewResource(resource);
    }

    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }

    // Decorate user's favourite class/teacher (if any)
    private void setTextViewColor(TextView textView, int position, Context context, String isFavourite)
    {
        // The flag is a string, so only the exact text "true" marks a favourite; any other value
        // leaves the layout's default colours.
        if(isFavourite.equals("true"))
        {
            // Only GreenThemeDark and GreenThemeLight are matched below; under any other theme a
            // favourite row gets no extra colours.
            int theme = Utils.getCurrentTheme(context);

            // If API < 21 (before Material.Design)
            if (Utils.isPreLollipop())
            {
                if (theme == R.style.GreenThemeDark)
                {
                    textView.setTextColor(context.getResources().getColor(R.color.color_white));
                    // Even and odd positions alternate two shades, e.g. position 0 gets
                    // favourite_dark_green and position 1 gets favourite_darkest_green.
                    if (position % 2 == 0)
                    {
                        textView.setBackgroundColor(context.getResources().getColor(R.color.favourite_dark_green));
                    }
                    else
                    {
                        textView.setBackgroundColor(context.getResources().getColor(R.color.favourite_darkest_green));
                    }
                }

                if (theme == R.style.GreenThemeLight)
                {
                    textView.setTextColor(context.getResources().getColor(R.color.color_white));
                    if (position % 2 == 0)
                    {
                        textView.setBackgroundColor(context.getResources().getColor(R.color.favourite_lightest_green));
                    }
                    else
                    {
                        textView.setBackgroundColor(context.getResources().getColor(R.color.favourite_light_green));
                    }
                }
            }
            // If API >= 21 (after Material.Design)
            else
            {
                // Context.getDrawable(int) exists only from API 21, so ripple backgrounds are set
                // only in this branch; here the shade order is swapped, with even rows taking
                // ripple_darkest_green.
                if (theme == R.style.GreenThemeDark)
                {
                    textView.setTextColor(context.getResources().getColor(R.color.color_white));
                    if (position % 2 == 0)
                    {
                        textView.setBackground(context.getDrawable(R.drawable.ripple_darkest_green));
                    }
                    else
                    {
                        textView.setBackground(context.getDrawable(R.drawable.ripple_dark_green));
                    }
                }

                if (theme == R.style.GreenThemeLight)
                {
                    textView.setTextColor(context.getResources().getColor(R.color.color_white));
                    if (position % 2 == 0)
                    {
                        textView.setBackground(context.getDrawable(R.drawable.ripple_lightest_green));
                    }
                    else
                    {
                        textView.setBackground(context.getDrawable(R.drawable.ripple_light_green));
                    }
                }
            }
        }
    }
}
