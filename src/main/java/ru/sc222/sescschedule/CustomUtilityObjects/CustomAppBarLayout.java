/*
 * App bar that, when inflated from XML, starts expanded or collapsed depending on
 * Utils.isToolbarExpanded for the given context. Any false result collapses it.
 */
package ru.sc222.sescschedule.CustomUtilityObjects;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.util.AttributeSet;

public class CustomAppBarLayout extends AppBarLayout {

    public CustomAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (Utils.isToolbarExpanded(context)) { // Разворачивать ли Toolbar
            setExpanded(true);
        } else {
            setExpanded(false);
        }
    }
}
