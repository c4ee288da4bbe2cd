/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library, not served here): a
 * vertical layout around a scrolling view. Dragging past the start or the end of that view (as the
 * mode allows) shows a loading row with the pull/release labels; releasing far enough shows the
 * refreshing label and calls the OnRefreshListener until onRefreshComplete(). Called members only.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** A loading row: the text shown while pulling, when far enough, and while refreshing. */
    static class LoadingRow extends TextView implements ILoadingLayout {
        CharSequence lastUpdated = "", pull = "", refreshing = "", release = "";

        LoadingRow(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            setVisibility(GONE);
        }

        void show(CharSequence label) {
            setText(lastUpdated + (label.length() > 0 ? "\n" + label : ""));
            setVisibility(VISIBLE);
        }

        public void setLastUpdatedLabel(CharSequence label) { lastUpdated = label; }

        public void setPullLabel(CharSequence label) { pull = label; }

        public void setRefreshingLabel(CharSequence label) { refreshing = label; }

        public void setReleaseLabel(CharSequence label) { release = label; }
    }

    private final T refreshableView;
    final LoadingRow startRow;
    final LoadingRow endRow;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> listener;
    private boolean refreshing;
    private float downY;
    private Boolean pullingEnd;
    private final int threshold;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The stub measures the pull against four touch slops; the library compares it with the
        // loading row's own height.
        threshold = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
        startRow = new LoadingRow(context);
        endRow = new LoadingRow(context);
        refreshableView = createRefreshableView(context, attrs);
        refreshableView.setId(View.NO_ID);
        addStartRow(startRow);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(endRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the view shows its first row at the top. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the view shows its last row at the bottom. */
    protected abstract boolean isReadyForPullEnd();

    /** Puts the start row in place; the list version puts it in the list's header. */
    protected void addStartRow(LoadingRow row) {
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        return new ILoadingLayout() {
            public void setLastUpdatedLabel(CharSequence l) {
                if (includeStart) startRow.setLastUpdatedLabel(l);
                if (includeEnd) endRow.setLastUpdatedLabel(l);
            }

            public void setPullLabel(CharSequence l) {
                if (includeStart) startRow.setPullLabel(l);
                if (includeEnd) endRow.setPullLabel(l);
            }

            public void setRefreshingLabel(CharSequence l) {
                if (includeStart) startRow.setRefreshingLabel(l);
                if (includeEnd) endRow.setRefreshingLabel(l);
            }

            public void setReleaseLabel(CharSequence l) {
                if (includeStart) startRow.setReleaseLabel(l);
                if (includeEnd) endRow.setReleaseLabel(l);
            }
        };
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    /** Whether the refresh under way was pulled from the start (the header row shows). */
    public final boolean isHeaderShown() {
        return startRow.getVisibility() == VISIBLE;
    }

    /**
     * The rows just vanish in this stub; the library scrolls them back out of sight with an
     * animation.
     */
    public final void onRefreshComplete() {
        refreshing = false;
        startRow.setVisibility(GONE);
        endRow.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (refreshing || mode == Mode.DISABLED) {
            return false;
        }
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
            pullingEnd = null;
        } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
            float dy = e.getY() - downY;
            if (dy > 0 && mode.allowsStart() && isReadyForPullStart()) {
                pullingEnd = false;
            } else if (dy < 0 && mode.allowsEnd() && isReadyForPullEnd()) {
                pullingEnd = true;
            }
            return pullingEnd != null && Math.abs(dy) > threshold / 4f;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (pullingEnd == null) {
            return false;
        }
        LoadingRow row = pullingEnd ? endRow : startRow;
        float pulled = Math.abs(e.getY() - downY);
        switch (e.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // In the stub the row only changes its text; the library also moves the content
                // along with the finger while pulling.
                row.show(pulled > threshold ? row.release : row.pull);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pullingEnd = null;
                if (pulled > threshold && e.getAction() == MotionEvent.ACTION_UP) {
                    refreshing = true;
                    row.show(row.refreshing);
                    if (listener != null) {
                        listener.onRefresh(this);
                    }
                } else {
                    row.setVisibility(GONE);
                }
                return true;
        }
        return true;
    }
}
