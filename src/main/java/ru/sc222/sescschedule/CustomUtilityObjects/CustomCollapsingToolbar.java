/*
 * Collapsing toolbar whose constructor fixes the title styling. The collapsed and expanded titles
 * both use the dark-theme primary text color, and the expanded title also takes the AppCompat
 * headline text appearance.
 */
package ru.sc222.sescschedule.CustomUtilityObjects;

import android.content.Context;
import android.support.design.widget.CollapsingToolbarLayout;
import android.util.AttributeSet;

import ru.sc222.sescschedule.R;

public class CustomCollapsingToolbar extends CollapsingToolbarLayout
{

    public CustomCollapsingToolbar(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        setCollapsedTitleTextColor(getResources().getColor(R.color.primary_text_default_material_dark));
        // This is applied before the expanded color below, so the explicit color replaces any
        // color the headline appearance carries.
        setExpandedTitleTextAppearance(R.style.Base_TextAppearance_AppCompat_Headline);
        setExpandedTitleColor(getResources().getColor(R.color.primary_text_default_material_dark));
    }
}
