/*
 * Toolbar whose title color is forced to the dark-theme primary text color after the XML
 * attributes are applied, overriding any title color set there.
 */
package ru.sc222.sescschedule.CustomUtilityObjects;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;

import ru.sc222.sescschedule.R;

public class CustomToolbar extends Toolbar {

    public CustomToolbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        setTitleTextColor(getResources().getColor(R.color.primary_text_default_material_dark));
    }

}
