/*
 * Table row whose background color follows the theme id returned by Utils.getCurrentTheme. The
 * light and dark green themes get their own divider color, and any other theme leaves the
 * background unset.
 */
package ru.sc222.sescschedule.CustomUtilityObjects;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableRow;

import ru.sc222.sescschedule.R;

public class CustomTableRow extends TableRow {

    public CustomTableRow(Context context, AttributeSet attrs) {
        super(context, attrs);

        switch (Utils.getCurrentTheme(context)) {
            case R.style.GreenThemeLight:
                setBackgroundColor(getResources().getColor(R.color.table_divider_light));
                break;
            case R.style.GreenThemeDark:
                setBackgroundColor(getResources().getColor(R.color.table_divider_dark));
                break;
        }
    }
}
