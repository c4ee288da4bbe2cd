/*
 * Draws one mark per integer from min to max, scaleWidth px apart, starting at the view's
 * horizontal centre, so at scroll 0 the min mark sits under the centre. Dragging turns finger
 * movement into a scrollX within 0..(max - min) * scaleWidth. The View's scroll callback then
 * turns scrollX back into a value for the listener, whose getValueText can also relabel the long
 * marks.
 */
package com.welrodor.xcrop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ruler that scrolls sideways under a fixed centre mark. A scroll of scaleWidth px moves it by one
 * mark, so the mark under the centre is min + scrollX / scaleWidth; every scroll (by touch or by
 * scrollTo) is reported to the listener with mValue = scrollX / scaleWidth.
 */
public class HorizontalScaleView extends View {
    private int min = 0;
    private int max = 100;
    private int scaleWidth = 10;
    private int direction = 0;
    /**
     * The x of the previous touch event; each move scrolls by the change since then.
     */
    private float lastX;
    private OnScaleValueListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HorizontalScaleView(Context context) {
        super(context);
        paint.setColor(Color.parseColor("#bbc2c8"));
        paint.setStrokeWidth(2);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(20);
    }

    public void setScaleRange(int min, int max) {
        this.min = min;
        this.max = max;
        invalidate();
    }

    public void setScaleDefault(int value) {
        // Example: range -45..45, scaleWidth 10 and value 0 give a scroll of 450px. The offset is
        // not clamped, and the listener hears of it only when the scroll actually changes.
        scrollTo((value - min) * scaleWidth, 0);
    }

    public void setScaleWidth(int scaleWidth) {
        this.scaleWidth = scaleWidth;
        invalidate();
    }

    /**
     * 0: marks stand up from the bottom edge; otherwise they hang from the top edge.
     */
    public void setDirection(int direction) {
        this.direction = direction;
        invalidate();
    }

    public void setOnScaleChangeListener(OnScaleValueListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            // Example: scrollX 457 and scaleWidth 10 give mValue 45.7 and, with min 0, a value of
            // 46.
            float mValue = (float) l / scaleWidth;
            listener.onValueChange(min + Math.round(mValue), mValue);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                if (listener != null) listener.actionDown();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left raises scrollX: at scrollX 100, a finger going from 300
                // to 280 gives 120.
                int x = (int) (getScrollX() + lastX - event.getX());
                scrollTo(Math.max(0, Math.min(x, (max - min) * scaleWidth)), 0);
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.actionUp();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = getHeight();
        float centre = getWidth() / 2f;
        for (int v = min; v <= max; v++) {
            float x = centre + (v - min) * scaleWidth;
            // Every fifth value gets a long, labelled mark; -5 and 0 count too, since their
            // remainder is 0.
            boolean longMark = v % 5 == 0;
            float len = longMark ? h / 3f : h / 6f;
            // The canvas is already shifted by scrollX, so marks are placed at content positions.
            // y0 is the edge a mark grows from. A label sits 6px above a standing mark's tip, or
            // with its baseline 22px below a hanging mark's tip.
            float y0 = direction == 0 ? h : 0;
            canvas.drawLine(x, y0, x, direction == 0 ? h - len : len, paint);
            if (longMark) {
                String text = listener == null ? null : listener.getValueText(v);
                canvas.drawText(text == null ? String.valueOf(v) : text, x, direction == 0 ? h - len - 6 : len + 22, paint);
            }
        }
    }
}
