/*
 * Stacks two children in a frame: the content view at index 0, and on top of it, aligned right, a
 * horizontal strip with one TextView per menu item, each as wide as its item. The strip is hidden
 * until open(), which also shifts the content left by the summed widths; close() undoes both. The
 * adapter keeps the position current through setPosition, and each button reads it when clicked.
 */
package com.garvenor.tjminepage.View.swipemenulistview;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvenor.tjminepage.View.PullToRefreshSwipeMenuListView;

/**
 * One row of a PullToRefreshSwipeMenuListView: the adapter's row with its SwipeMenu's buttons behind
 * its right edge. open() slides the row left by the buttons' width and shows them; a button click
 * goes to the list's OnMenuItemClickListener with the row's data position and the button's index.
 */
public class SwipeMenuLayout extends FrameLayout {

    private View mContentView;
    private final LinearLayout mMenuView;
    private final SwipeMenu mMenu;
    private int mPosition;
    /**
     * The sum of every item's width, fixed at construction; 0 when the menu is empty.
     */
    private int mMenuWidth;

    public SwipeMenuLayout(View contentView, SwipeMenu menu) {
        super(menu.getContext());
        mMenu = menu;
        mMenuView = new LinearLayout(getContext());
        mMenuView.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            SwipeMenuItem item = menu.getMenuItems().get(i);
            TextView button = new TextView(getContext());
            button.setText(item.getTitle());
            button.setTextSize(item.getTitleSize());
            button.setTextColor(item.getTitleColor());
            button.setBackground(item.getBackground());
            button.setGravity(Gravity.CENTER);
            // Copied into a final local, so each click listener keeps its own button index.
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows are direct children of the list, so the parent is the list itself; the
                    // row closes before the click is reported.
                    ViewParent list = getParent();
                    close();
                    if (list instanceof PullToRefreshSwipeMenuListView) {
                        ((PullToRefreshSwipeMenuListView) list).menuItemClick(mPosition, mMenu, index);
                    }
                }
            });
            mMenuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
            mMenuWidth += item.getWidth();
        }
        mMenuView.setVisibility(GONE);
        // Gravity.RIGHT pins the strip to the row's right edge, where the content's left shift
        // uncovers it.
        addView(mMenuView, new LayoutParams(mMenuWidth, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        setContentView(contentView);
    }

    public View getContentView() {
        return mContentView;
    }

    public void setContentView(View contentView) {
        if (mContentView != null) {
            removeView(mContentView);
        }
        mContentView = contentView;
        // Index 0 keeps the content beneath the menu strip in drawing order, so swapping the
        // content does not cover an open menu.
        addView(contentView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public boolean isOpen() {
        return mMenuView.getVisibility() == VISIBLE;
    }

    public void open() {
        // With no buttons there is nothing to show, so the row does not move.
        if (mMenuWidth > 0) {
            mMenuView.setVisibility(VISIBLE);
            // Translation moves only the drawing; the content's layout bounds stay where they
            // were.
            mContentView.setTranslationX(-mMenuWidth);
        }
    }

    public void close() {
        mMenuView.setVisibility(GONE);
        mContentView.setTranslationX(0);
    }
}
