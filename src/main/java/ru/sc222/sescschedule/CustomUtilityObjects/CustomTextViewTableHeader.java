/*
 * Header cell text view whose background color follows the theme id from Utils.getCurrentTheme.
 * The color is set after the XML attributes are applied, so it replaces any background given in
 * the layout.
 */
package ru.sc222.sescschedule.CustomUtilityObjects;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import ru.sc222.sescschedule.R;

public class CustomTextViewTableHeader extends AppCompatTextView {

    public CustomTextViewTableHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        switch (Utils.getCurrentTheme(context)) {
            case R.style.GreenThemeLight:
                setBackgroundColor(context.getResources().getColor(R.color.table_header_bg_light));
                break;
            case R.style.GreenThemeDark:
                setBackgroundColor(context.getResources().getColor(R.color.table_header_bg_dark));
                break;
            // Any theme other than the two green ones falls back to the light header background,
            // so a header cell always gets a color.
            default:
                setBackgroundColor(context.getResources().getColor(R.color.table_header_bg_light));
                break;
        }
    }

}
