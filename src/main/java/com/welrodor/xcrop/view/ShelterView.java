package com.welrodor.xcrop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * The crop frame over the photo: everything outside the crop rect is dimmed, and the shape mask is
 * stretched over the rect and drawn as it is: its opaque part is what the shape cuts away (done
 * keeps the reversed alpha of the mask). The rect is the caller's object and is read at every draw.
 */
public class ShelterView extends View {
    private final int width;
    private final int height;
    private RectF visibleRectF = new RectF();
    private Bitmap mask;
    private final Paint dimPaint = new Paint();
    private final Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ShelterView(Context context, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
        dimPaint.setColor(Color.argb(160, 0, 0, 0));
        maskPaint.setAlpha(200);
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
        canvas.drawRect(0, 0, width, visibleRectF.top, dimPaint);
        canvas.drawRect(0, visibleRectF.bottom, width, height, dimPaint);
        canvas.drawRect(0, visibleRectF.top, visibleRectF.left, visibleRectF.bottom, dimPaint);
        canvas.drawRect(visibleRectF.right, visibleRectF.top, width, visibleRectF.bottom, dimPaint);
        if (mask != null) {
            canvas.drawBitmap(mask, null, visibleRectF, maskPaint);
        }
        canvas.drawRect(visibleRectF, framePaint);
        // the thirds of the frame
        float w3 = visibleRectF.width() / 3, h3 = visibleRectF.height() / 3;
        for (int i = 1; i < 3; i++) {
            canvas.drawLine(visibleRectF.left + w3 * i, visibleRectF.top, visibleRectF.left + w3 * i, visibleRectF.bottom, framePaint);
            canvas.drawLine(visibleRectF.left, visibleRectF.top + h3 * i, visibleRectF.right, visibleRectF.top + h3 * i, framePaint);
        }
    }
}
