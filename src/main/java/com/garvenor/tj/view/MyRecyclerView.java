package com.garvenor.tj.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class MyRecyclerView extends RecyclerView {
    private OnItemScrollChangeListener scrollListener;
    private View currentChild;   //当前集中点

    public interface OnItemScrollChangeListener {
        void onItemScrolled(View view, int position);
    }
    public void setOnItemScrollChangeListener(OnItemScrollChangeListener listener) {
        scrollListener = listener;
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // This reports the first attached child after every layout. getChildAt returns null when
        // there are no children, so the listener can receive null, with NO_POSITION.
        currentChild = this.getChildAt(0);
        if (scrollListener != null)
            scrollListener.onItemScrolled(currentChild, currentChild == null ? NO_POSITION : getChildAdapterPosition(currentChild));
    }
}
