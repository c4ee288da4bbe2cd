package com.garvenor.tjutils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The whole of one message row (lv_mycomment): a layout that takes the row's clicks as one, so that a
 * copy's row opens its picture wherever it is tapped.
 */
public class CustomLayout extends RelativeLayout {

    public CustomLayout(Context context) {
        super(context);
    }

    public CustomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
