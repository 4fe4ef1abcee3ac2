/*
 * List preference whose choices come from ScheduleForPreference names. setValues puts the same
 * name into both entries and entry values in list order, so the stored value always equals the
 * label shown. The constructor sets a fixed default value.
 */
package ru.sc222.sescschedule.CustomUtilityObjects;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

import java.util.List;

import ru.sc222.sescschedule.CustomObjects.ScheduleForPreference;

public class CustomListPreference extends ListPreference {

    public CustomListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Установка значения по умолчанию
        setDefaultValue("8\u0430");
    }

    public void setValues(List<ScheduleForPreference> valuesList) {
        // An empty list gives empty arrays and so no choices.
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
