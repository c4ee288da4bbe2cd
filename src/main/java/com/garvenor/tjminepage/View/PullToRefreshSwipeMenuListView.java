/*
 * Tracks one gesture at a time with a small state machine. A press records its start point and row
 * and closes any other open row. The first move past the touch slop picks a horizontal swipe, a
 * pull down at the top or a pull up at the end, and the list's own scrolling is then cancelled.
 * While pulling down, the header grows to half the finger's travel. On release, a swipe opens or
 * closes the row, a long enough pull starts a refresh, and a pull up starts loading more. The
 * caller ends each load with stopRefresh or stopLoadMore.
 */
package com.garvenor.tjminepage.View;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvenor.tjminepage.View.swipemenulistview.SwipeMenu;
import com.garvenor.tjminepage.View.swipemenulistview.SwipeMenuAdapter;
import com.garvenor.tjminepage.View.swipemenulistview.SwipeMenuCreator;
import com.garvenor.tjminepage.View.swipemenulistview.SwipeMenuLayout;

/**
 * A ListView whose rows open a menu of buttons when swiped to the left (made for each row by the
 * SwipeMenuCreator), that refreshes when pulled down at its top (its header row, so item click
 * positions run one ahead of the data) and loads more when pulled up at its end or when its footer is
 * tapped. Plain adapters are wrapped in a SwipeMenuAdapter; menu clicks report the data position.
 */
public class PullToRefreshSwipeMenuListView extends ListView {

    /**
     * Until the caller answers with stopRefresh or stopLoadMore, a second refresh or a second load
     * is refused.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Touch states: NONE until a move passes the slop, then fixed for the rest of that gesture.
     */
    private static final int NONE = 0, SWIPE = 1, PULL_DOWN = 2, PULL_UP = 3;

    private TextView mHeader, mFooter;
    /**
     * Pull to refresh is on by default, while loading more stays off until
     * setPullLoadEnable(true); mFooterAdded keeps the footer from being added or removed twice.
     */
    private boolean mPullRefresh = true, mPullLoad, mFooterAdded, mRefreshing, mLoading;
    private IXListViewListener mListener;
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mMenuListener;
    private float mDownX, mDownY;
    /**
     * mTouchPosition is the list position under the press, header included; mRefreshHeight is 60dp
     * in pixels, the header height a pull must reach to refresh.
     */
    private int mTouchPosition, mTouchState, mTouchSlop, mRefreshHeight;
    /**
     * The single row whose menu is open, kept so that a press on any other row can close it.
     */
    private SwipeMenuLayout mOpenRow;

    public PullToRefreshSwipeMenuListView(Context context) {
        super(context);
        init();
    }

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mRefreshHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
        mHeader = new TextView(getContext());
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setText("下拉刷新");
        mHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // The list measures a header of height 0 as unsized, so the text view itself holds the height.
        mHeader.setHeight(0);
        // Not selectable, so a tap on the header makes no item click.
        addHeaderView(mHeader, null, false);
        mFooter = new TextView(getContext());
        mFooter.setGravity(Gravity.CENTER);
        mFooter.setText("查看更多");
        // The footer is two thirds of the refresh height, which is 40dp.
        mFooter.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mRefreshHeight * 2 / 3));
        mFooter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoad = enable;
        // The footer is added or removed only on a real change; calling with the current value
        // just stores it again.
        if (enable && !mFooterAdded) {
            addFooterView(mFooter, null, false);
        } else if (!enable && mFooterAdded) {
            removeFooterView(mFooter);
        }
        mFooterAdded = enable;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void stopRefresh() {
        mRefreshing = false;
        mHeader.setText("下拉刷新");
        // Collapses the header, whatever its pulled height was.
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        mLoading = false;
        // Only resets the text; the footer stays until setPullLoadEnable(false).
        mFooter.setText("查看更多");
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        mMenuCreator = creator;
    }

    public SwipeMenuCreator getMenuCreator() {
        return mMenuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mMenuListener = listener;
    }

    /** Called by a row's menu button. */
    public void menuItemClick(int position, SwipeMenu menu, int index) {
        if (mMenuListener != null) {
            mMenuListener.onMenuItemClick(position, menu, index);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // An adapter that is already a SwipeMenuAdapter is used as it is, so setting one again
        // does not wrap it twice; the old open row is forgotten with the old adapter.
        mOpenRow = null;
        super.setAdapter(adapter == null || adapter instanceof SwipeMenuAdapter ? adapter
                : new SwipeMenuAdapter(getContext(), adapter));
    }

    private void setHeaderHeight(int height) {
        // A negative height, from a finger moved back above its starting point, is clamped to 0.
        mHeader.setHeight(Math.max(height, 0));
    }

    private void startLoadMore() {
        // Refused while a load is running or when no listener is set, so repeated taps or pulls
        // start only one load.
        if (mPullLoad && !mLoading && mListener != null) {
            mLoading = true;
            mFooter.setText("正在加载...");
            mListener.onLoadMore();
        }
    }

    private SwipeMenuLayout rowAt(int position) {
        // The child index is the position minus the first visible position; an off-screen or
        // invalid (-1) position gives null, and a header or footer is not a SwipeMenuLayout.
        View v = getChildAt(position - getFirstVisiblePosition());
        return v instanceof SwipeMenuLayout ? (SwipeMenuLayout) v : null;
    }

    private void down(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mTouchState = NONE;
        mTouchPosition = pointToPosition((int) mDownX, (int) mDownY);
        // A press on the open row itself leaves it open; a press anywhere else, even outside every
        // row, closes it.
        if (mOpenRow != null && mOpenRow != rowAt(mTouchPosition)) {
            mOpenRow.close();
            mOpenRow = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            down(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - mDownX;
            // Takes the gesture from child views only for a mainly horizontal move past the slop;
            // with an 8px slop, dx -20 and dy 5 intercepts, while dx -20 and dy 30 does not.
            if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Measured from the start point last recorded by down(), which both touch paths call.
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // The state is chosen once per gesture, tested in this order: swipe, then pull
                // down, then pull up.
                if (mTouchState == NONE) {
                    if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                        mTouchState = SWIPE;
                    } else if (dy > mTouchSlop && mPullRefresh && !mRefreshing && getFirstVisiblePosition() == 0) {
                        mTouchState = PULL_DOWN;
                    } else if (-dy > mTouchSlop && mPullLoad && getLastVisiblePosition() == getCount() - 1) {
                        mTouchState = PULL_UP;
                    }
                    if (mTouchState != NONE) {
                        // Sends the list a cancel, so it stops scrolling and drops the pressed row
                        // before this view takes the gesture.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (mTouchState == PULL_DOWN) {
                    // The header follows half the finger's travel; if the refresh height is 180px,
                    // a 400px drag gives a 200px header and the release text.
                    setHeaderHeight((int) dy / 2);
                    mHeader.setText(dy / 2 >= mRefreshHeight ? "松开刷新" : "下拉刷新");
                }
                if (mTouchState != NONE) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int state = mTouchState;
                // Reset first, so the next gesture starts from NONE whatever happens below.
                mTouchState = NONE;
                if (state == SWIPE) {
                    SwipeMenuLayout row = rowAt(mTouchPosition);
                    // Only a left swipe ended by lifting the finger opens the row; a right swipe
                    // or a cancel closes it.
                    if (row != null && dx < 0 && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        row.open();
                        mOpenRow = row;
                    } else if (row != null) {
                        row.close();
                    }
                    return true;
                } else if (state == PULL_DOWN) {
                    // The same half-travel rule as during the move applies here. The header is
                    // held at mRefreshHeight while the refresh runs. A short pull, a cancel or a
                    // missing listener springs it back to 0.
                    if (dy / 2 >= mRefreshHeight && ev.getActionMasked() == MotionEvent.ACTION_UP && mListener != null) {
                        mRefreshing = true;
                        mHeader.setText("正在刷新...");
                        setHeaderHeight(mRefreshHeight);
                        mListener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                    return true;
                } else if (state == PULL_UP) {
                    // Any pull up past the slop loads more on release; there is no distance
                    // threshold.
                    startLoadMore();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
