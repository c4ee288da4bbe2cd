/*
 * Lets a ViewPager nested in a scrollable parent keep horizontal swipes while handing vertical
 * drags, and drags past the first or last page, to the parent. Each gesture starts by blocking
 * parent interception on ACTION_DOWN. Every ACTION_MOVE then decides from the displacement since
 * that down point.
 */
package com.garvenor.tj.view;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HorizontalViewPager extends ViewPager{
    private int lastDownX;
    private int lastDownY;

    public HorizontalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalViewPager(Context context) {
        super(context);
    }

    /**
     * 不保存页面状态
     */
    @Override
    public Parcelable onSaveInstanceState() {
        // The pager's own state, including the current page, is not saved.
        return null;
    }

    // 控制父控件是否拦截事件
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastDownX = (int) ev.getX();
                lastDownY = (int) ev.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:

                int currentX = (int) ev.getX();
                int currentY = (int) ev.getY();

                int diffX = currentX - lastDownX;
                int diffY = currentY - lastDownY;

                // Index of the last page; getAdapter() must be non-null while moves arrive.
                int count = getAdapter().getCount() - 1;

               /* 水平方向滑动多 */
                if (Math.abs(diffX) > Math.abs(diffY)) {

                    // E.g. down at (100, 200) and now at (160, 210): diffX 60 outweighs diffY 10,
                    // and on page 0 a rightward drag lets the parent take over.
                    if (getCurrentItem() == 0 && diffX > 0) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    } else if (getCurrentItem() == count && diffX < 0) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                } else { // 上下滑动，交给父级控件处理
                    getParent().requestDisallowInterceptTouchEvent(false);

                }
                break;

            default:
                break;
        }

        return super.dispatchTouchEvent(ev);
    }
}
