/*
 * Spinner that tints its background with the white color resource. Any exception from looking up
 * or applying the tint is caught and printed, so construction still succeeds with the default
 * tint.
 */
package ru.sc222.sescschedule.CustomUtilityObjects;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;

import ru.sc222.sescschedule.R;

public class CustomSpinner extends AppCompatSpinner {

    public CustomSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);

        try {
            setSupportBackgroundTintList(ContextCompat.getColorStateList(context,
                    R.color.color_white));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
