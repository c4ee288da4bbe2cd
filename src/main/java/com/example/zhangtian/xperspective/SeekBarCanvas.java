/*
 * Draws a slider: a grey horizontal track with a short centre tick, a highlighted segment from the
 * centre to the thumb, and a thumb icon. setSBRectF stores a rectangle and the thumb position ltx,
 * moves the thumb square and repaints.
 */
package com.example.zhangtian.xperspective;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

public class SeekBarCanvas extends View {
    Bitmap barCenter;
    int cornerScale = 60;
    Rect visibleRect = new Rect();
    Rect RectCenter = new Rect(0, 0, cornerScale, cornerScale);
    Paint boaderPaint = new Paint();
    Paint bgPaint = new Paint();
    Paint maskPaint = new Paint();
    Bitmap mask;
    int width, height;
    float ltx;

    public SeekBarCanvas(Context context, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
        init();
    }

    public void setSBRectF(RectF rect, float ltx) {
        rect.roundOut(visibleRect);
        this.ltx = ltx;
        // Centres the 60x60 thumb on ltx and on the mid-height; with height 100 and ltx 200.7 the
        // square spans (170, 20) to (230, 80).
        RectCenter.offsetTo((int) ltx - cornerScale / 2, height / 2 - cornerScale / 2);
        invalidate();
    }


    private void init() {
        barCenter = BitmapFactory.decodeResource(getResources(), R.drawable.seekbar_icon);
        boaderPaint.setAntiAlias(true);
        boaderPaint.setColor(Color.parseColor("#2fc9e1"));
        boaderPaint.setStrokeWidth(2);
        boaderPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(Color.parseColor("#bbc2c8"));
        bgPaint.setStrokeWidth(2);
        bgPaint.setStyle(Paint.Style.STROKE);

        // About 60% opaque black.
        maskPaint.setARGB(153, 0, 0, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mask != null) {
            canvas.drawBitmap(mask, null, visibleRect, maskPaint);
        }
        Path path = new Path();
        path.moveTo(0, height / 2);
        path.lineTo(width, height / 2);
        // Centre tick 20 pixels tall; width and height are ints, so the halves truncate.
        path.moveTo(width / 2, height / 2 - 10);
        path.lineTo(width / 2, height / 2 + 10);
        canvas.drawPath(path, bgPaint);

        Path path1 = new Path();
        path1.moveTo(width / 2, height / 2);
        // The highlight ends at the thumb's right edge, ltx plus 30, and runs leftward when that
        // point is left of centre.
        path1.lineTo(ltx + cornerScale / 2, height / 2);
        canvas.drawPath(path1, boaderPaint);

        // The thumb is drawn last so it covers both lines; until setSBRectF is called it sits at
        // (0, 0).
        canvas.drawBitmap(barCenter, null, RectCenter, null);

    }
}
