/*
 * Draws an overlay for a perspective editor: an optional mask bitmap, the outline of a four-corner
 * shape, opaque black shading outside a visible rectangle, and, in free mode, a handle icon on
 * each corner. setVisibleRectF stores the rectangle, the corners and the mode, then moves the
 * handle squares, and setMask stores the bitmap and its bounds. Both setters call invalidate so
 * onDraw repaints. onDraw reads the corner points without a null check, so setVisibleRectF must
 * run before the first draw.
 */
package com.example.zhangtian.xperspective;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

public class MyCanvas extends View {
    float width, height;
    Bitmap cornerLT, cornerRT, cornerRB, cornerLB;
    /**
     * Side length of each square handle in pixels; the handle rectangles are this size and are
     * centred on their points.
     */
    int cornerScale = 60;
    Rect visibleRect = new Rect();
    Rect ImgRect = new Rect();
    Rect cornerRectLT = new Rect(0, 0, cornerScale, cornerScale);
    Rect cornerRectRT = new Rect(0, 0, cornerScale, cornerScale);
    Rect cornerRectRB = new Rect(0, 0, cornerScale, cornerScale);
    Rect cornerRectLB = new Rect(0, 0, cornerScale, cornerScale);
    Paint boaderPaint = new Paint();
    Paint maskPaint = new Paint();
    Bitmap mask;
    private PointF pointLT, pointLB, pointRT, pointRB;
    boolean isFree;


    public MyCanvas(Context context, float width, float height) {
        super(context);
        this.width = width;
        this.height = height;
        init();
    }

    public void setVisibleRectF(RectF rect, PointF pointLT, PointF pointRT, PointF pointRB, PointF pointLB, Boolean isfreed) {
        // roundOut widens the rectangle to the nearest enclosing whole pixels, so (10.2, 5.7,
        // 99.1, 50.0) becomes (10, 5, 100, 50).
        rect.roundOut(visibleRect);
        isFree = isfreed;
        this.pointLT = pointLT;
        this.pointLB = pointLB;
        this.pointRT = pointRT;
        this.pointRB = pointRB;

        // Moves each 60x60 square without resizing it so its centre sits on the corner point; for
        // example (100, 200) gives a square from (70, 170) to (130, 230).
        cornerRectLT.offsetTo((int) pointLT.x - cornerScale / 2, (int) pointLT.y - cornerScale / 2);
        cornerRectRT.offsetTo((int) pointRT.x - cornerScale / 2, (int) pointRT.y - cornerScale / 2);
        cornerRectRB.offsetTo((int) pointRB.x - cornerScale / 2, (int) pointRB.y - cornerScale / 2);
        cornerRectLB.offsetTo((int) pointLB.x - cornerScale / 2, (int) pointLB.y - cornerScale / 2);
        invalidate();
    }

    public void setMask(RectF rect, Bitmap bitmap) {
        rect.roundOut(ImgRect);
        mask = bitmap;
        invalidate();
    }

    private void init() {
        cornerLT = BitmapFactory.decodeResource(getResources(), R.drawable.perspective_corner);
        cornerRT = BitmapFactory.decodeResource(getResources(), R.drawable.perspective_corner);
        cornerRB = BitmapFactory.decodeResource(getResources(), R.drawable.perspective_corner);
        cornerLB = BitmapFactory.decodeResource(getResources(), R.drawable.perspective_corner);
        boaderPaint.setAntiAlias(true);
        boaderPaint.setColor(Color.parseColor("#2dcbe4"));
        boaderPaint.setStrokeWidth(6);
        boaderPaint.setStyle(Paint.Style.STROKE);
        // Fully opaque black; this paint draws both the shading bands and the mask bitmap.
        maskPaint.setARGB(255, 0, 0, 0);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The mask is drawn first so that the outline and the shading paint over it.
        if (mask != null) {
            canvas.drawBitmap(mask, null, ImgRect, maskPaint);
        }
        Path path = new Path();
        path.moveTo(pointLT.x, pointLT.y);
        path.lineTo(pointRT.x, pointRT.y);
        path.lineTo(pointRB.x, pointRB.y);
        path.lineTo(pointLB.x, pointLB.y);
        // The last segment returns to the first corner to close the outline.
        path.lineTo(pointLT.x, pointLT.y);
        canvas.drawPath(path, boaderPaint);
        // Four bands cover everything outside visibleRect without overlap: the left and right
        // bands run the full height, and the top and bottom bands span only between the left and
        // right edges.
        canvas.drawRect(0, 0, visibleRect.left, height, maskPaint);
        canvas.drawRect(visibleRect.left, 0, visibleRect.right, visibleRect.top, maskPaint);
        canvas.drawRect(visibleRect.right, 0, width, height, maskPaint);
        canvas.drawRect(visibleRect.left, visibleRect.bottom, visibleRect.right, height, maskPaint);
        // Handles are drawn only in free mode and sit above everything else.
        if (isFree) {
            canvas.drawBitmap(cornerLT, null, cornerRectLT, null);
            canvas.drawBitmap(cornerRT, null, cornerRectRT, null);
            canvas.drawBitmap(cornerRB, null, cornerRectRB, null);
            canvas.drawBitmap(cornerLB, null, cornerRectLB, null);
        }
    }
}
