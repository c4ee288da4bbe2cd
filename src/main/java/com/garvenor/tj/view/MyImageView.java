/*
 * An ImageView that reports its measured width and height to an optional listener after each
 * measure pass, so a caller can act once the size is known.
 */
package com.garvenor.tj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyImageView extends ImageView {
    private OnMeasureListener measureListener;
    public interface OnMeasureListener {
        void onMeasured(int width, int height);
    }
    public void setOnMeasureListener(OnMeasureListener listener) {
        measureListener = listener;
    }


    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super.onMeasure, so the measured sizes are already set; with no listener
        // nothing is reported.
        if(measureListener != null)
            measureListener.onMeasured(getMeasuredWidth(), getMeasuredHeight());
    }
}
