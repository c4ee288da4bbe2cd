/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library, not served here): the
 * ScrollView version. Children declared inside it in a layout go into the ScrollView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollView(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ScrollView sv = getRefreshableView();
        if (sv == null || child == sv || child instanceof LoadingRow) {
            super.addView(child, index, params);
        } else {
            // The stub drops the index, so the child always goes last in the ScrollView; the
            // library passes the index on.
            sv.addView(child, params);
        }
    }

    @Override
    protected boolean isReadyForPullStart() {
        return getRefreshableView().getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ScrollView sv = getRefreshableView();
        View c = sv.getChildAt(0);
        return c == null || sv.getScrollY() >= c.getHeight() - sv.getHeight();
    }
}
