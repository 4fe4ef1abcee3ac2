/*
 * Text view whose constructor forces the dark-theme primary text color after the XML attributes
 * are applied, overriding any text color set in the layout.
 */
package ru.sc222.sescschedule.CustomUtilityObjects;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import ru.sc222.sescschedule.R;

public class CustomTextView extends AppCompatTextView {

    public CustomTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        setTextColor(getResources().getColor(R.color.primary_text_default_material_dark));
    }

}
