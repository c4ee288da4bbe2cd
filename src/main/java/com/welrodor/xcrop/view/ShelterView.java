package com.welrodor.xcrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;

/**
 * The crop frame over the photo: everything outside the crop rect is dimmed, and inside it the
 * shape mask (opaque where the shape keeps the photo) is stretched over the rect, so the part the
 * shape cuts away is dimmed too. The rect is the caller's object and is read at every draw.
 */
public class ShelterView extends View {
    private final int width;
    private final int height;
    private RectF visibleRectF = new RectF();
    private Bitmap mask;
    private final Paint dimPaint = new Paint();
    private final Paint cutPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShelterView(Context context, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
        dimPaint.setColor(Color.argb(160, 0, 0, 0));
        cutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
    }

    public void setVisibleRectF(RectF rectF) {
        visibleRectF = rectF;
        invalidate();
    }

    public void setMask(Bitmap mask) {
        this.mask = mask;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int layer = canvas.saveLayer(0, 0, width, height, null);
        canvas.drawRect(0, 0, width, height, dimPaint);
        if (mask != null) {
            canvas.drawBitmap(mask, null, visibleRectF, cutPaint);
        } else {
            canvas.drawRect(visibleRectF, cutPaint);
        }
        canvas.restoreToCount(layer);
        canvas.drawRect(visibleRectF, framePaint);
        // the thirds of the frame
        float w3 = visibleRectF.width() / 3, h3 = visibleRectF.height() / 3;
        for (int i = 1; i < 3; i++) {
            canvas.drawLine(visibleRectF.left + w3 * i, visibleRectF.top, visibleRectF.left + w3 * i, visibleRectF.bottom, framePaint);
            canvas.drawLine(visibleRectF.left, visibleRectF.top + h3 * i, visibleRectF.right, visibleRectF.top + h3 * i, framePaint);
        }
    }
}
