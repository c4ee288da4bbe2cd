/*
 * Turns every row of a plain ListAdapter into a SwipeMenuLayout around the wrapped adapter's own
 * view. getView reuses a recycled layout by closing it and offering its inner view back to the
 * wrapped adapter. A new layout, with a fresh menu, is built only when nothing is recycled.
 */
package com.garvenor.tjminepage.View.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.garvenor.tjminepage.View.PullToRefreshSwipeMenuListView;

/**
 * Wraps a list's adapter so that each of its rows becomes a SwipeMenuLayout, the row's menu made by
 * the list's SwipeMenuCreator (read when the row is first built). Everything else is the wrapped
 * adapter's, its change notices included.
 */
public class SwipeMenuAdapter implements WrapperListAdapter {

    private final Context mContext;
    private final ListAdapter mAdapter;

    public SwipeMenuAdapter(Context context, ListAdapter adapter) {
        mContext = context;
        mAdapter = adapter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SwipeMenuLayout layout;
        // A recycled row keeps the menu it was first built with; a creator set later does not
        // reach it.
        if (convertView instanceof SwipeMenuLayout) {
            layout = (SwipeMenuLayout) convertView;
            // Closed first, so a row scrolled away while open comes back shut.
            layout.close();
            // The inner view is passed to the wrapped adapter as its convertView and is swapped in
            // only if the adapter returns a different view.
            View content = mAdapter.getView(position, layout.getContentView(), parent);
            if (content != layout.getContentView()) {
                layout.setContentView(content);
            }
        } else {
            SwipeMenu menu = new SwipeMenu(mContext);
            // Without this list as parent, or without a creator, the menu stays empty; its width
            // is then 0 and open() does nothing.
            if (parent instanceof PullToRefreshSwipeMenuListView
                    && ((PullToRefreshSwipeMenuListView) parent).getMenuCreator() != null) {
                ((PullToRefreshSwipeMenuListView) parent).getMenuCreator().create(menu);
            }
            layout = new SwipeMenuLayout(mAdapter.getView(position, null, parent), menu);
        }
        // Set on every call, for new and recycled rows alike, so a menu click reports the position
        // this view currently shows.
        layout.setPosition(position);
        return layout;
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return mAdapter;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return mAdapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return mAdapter.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers go straight to the wrapped adapter, so its notifyDataSetChanged reaches the
        // list.
        mAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mAdapter.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return mAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mAdapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return mAdapter.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        // View types are the wrapped adapter's, so recycling hands back a layout whose inner view
        // fits that type.
        return mAdapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return mAdapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return mAdapter.isEmpty();
    }
}
