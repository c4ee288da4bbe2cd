/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library, not served here): the
 * list version. As in the library, the start loading row sits in the list's header, so the first
 * adapter item is at list position 1. Called members only.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context, attrs);
    }

    @Override
    protected void addStartRow(LoadingRow row) {
        FrameLayout header = new FrameLayout(getContext());
        header.addView(row);
        // Only the start row goes into the list in this stub. The library, with its list extras
        // on, also adds an end row as a list footer, which is why the count here has one row
        // fewer.
        getRefreshableView().addHeaderView(header, null, false);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView l = getRefreshableView();
        return l.getChildCount() == 0 || (l.getFirstVisiblePosition() == 0 && l.getChildAt(0).getTop() >= l.getPaddingTop());
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView l = getRefreshableView();
        int n = l.getChildCount();
        return n == 0 || (l.getLastVisiblePosition() == l.getCount() - 1
                && l.getChildAt(n - 1).getBottom() <= l.getHeight() - l.getPaddingBottom());
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }
}
