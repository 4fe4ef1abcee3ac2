/*
 * Multi-select preference whose choices are ScheduleForPreference names. setValues uses each name
 * as both the label and the stored value, in list order, so the saved selection is a set of names.
 */
package ru.sc222.sescschedule.CustomUtilityObjects;

import android.content.Context;
import android.preference.MultiSelectListPreference;
import android.util.AttributeSet;

import java.util.List;

import ru.sc222.sescschedule.CustomObjects.ScheduleForPreference;

public class CustomMultiSelectPreference extends MultiSelectListPreference {

    public CustomMultiSelectPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValues(List<ScheduleForPreference> valuesList) {
        // Both arrays match the list's size; an empty list leaves no choices.
        CharSequence[] entries = new CharSequence[valuesList.size()];
        CharSequence[] entryValues = new CharSequence[valuesList.size()];

        for (int i = 0; i < valuesList.size(); i++) {
            entries[i] = valuesList.get(i).name;
            entryValues[i] = valuesList.get(i).name;
        }
        setEntries(entries);
        setEntryValues(entryValues);
    }
}
