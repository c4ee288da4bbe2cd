/*
 * Records one finger stroke as a smoothed Path and paints it in one of three ways: as a
 * half-transparent on-screen mark, or as a black or white stroke on either of two result canvases.
 * A stroke starts with newMarkPath at the touch-down point, grows through addMarkPointToPath as
 * the finger moves, and is painted by one of the three draw methods. All instances share one
 * static Paint, so every draw first calls resetPaint to set color, transfer mode and width from
 * this stroke's MarkType and the target being drawn. setCurrentMarkType and setWidth only take
 * effect at the next draw.
 */
package com.welrodor.xmat.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class MarkPath {

    public static final float NORMAL_LINE_WIDTH = 20f; // 笔刷粗细用于显示
    /**
     * Eraser strokes are drawn this many times wider than the set width, so at width 20 the eraser
     * paints 30.
     */
    private static final float ERASER_FACTOT = 1.5f;
    /**
     * Smallest move on either axis, in the points' own units, that adds a curve segment.
     */
    private static final float TOUCH_TOLERANCE = 4;

    /**
     * Shared by every MarkPath and created on the first draw; its settings carry over from one
     * draw to the next, which is why resetPaint sets them again before each draw.
     */
    private static Paint sPaint = null;
    private static PorterDuffXfermode sClearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

    private PointF mPrevPoint;
    private float mCurrentWidth = NORMAL_LINE_WIDTH;
    private MarkType mCurrentMarkType = MarkType.FOREGROUND;

    public enum MarkType {
        FOREGROUND, BACKGROUND, ERASER
    }

    /**
     * Which target a draw is for: the live mark, or the BC or FC result canvas. Only resetPaint
     * reads it.
     */
    private enum LineType {
        MARK, BCRESULT, FCRESULT
    }

    private Path mPath;

    /**
     * The path begins with a moveTo at the given point, which also becomes the anchor for the
     * first segment.
     */
    public static MarkPath newMarkPath(PointF point) {
        MarkPath markPath = new MarkPath();
        markPath.mPath.moveTo(point.x, point.y);
        markPath.mPrevPoint = point;
        return markPath;
    }

    private MarkPath() {
        mPath = new Path();
    }

    /**
     * Each accepted point adds a quadratic curve with the previous point as control and the
     * midpoint as end, so the path stops half a step short of the latest point. Example: from
     * (0,0), a point at (3,2) is skipped because both steps are under 4; a point at (5,1) then
     * adds a curve with control (0,0) ending at (2.5,0.5).
     */
    public void addMarkPointToPath(PointF point) {
        float dx = Math.abs(point.x  - mPrevPoint.x );
        float dy = Math.abs(point.y  - mPrevPoint.y );
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            mPath.quadTo(mPrevPoint.x , mPrevPoint.y, (point.x + mPrevPoint.x ) / 2,
                    (point.y + mPrevPoint.y) / 2);
            // Moved only with a segment, so the small steps of a slow drag add up until they
            // reach the tolerance.
            mPrevPoint = point;
        }
    }

    /**
     * Live feedback stroke onto the buffer canvas, half-transparent (alpha 128) and anti-aliased.
     */
    public void drawMarkPath(Canvas bufferCanvas) {
        resetPaint(LineType.MARK);
        bufferCanvas.drawPath(mPath, sPaint);
    }

    /**
     * Foreground strokes go in black here and background strokes in white, the reverse of
     * drawFCResultPath.
     */
    public void drawBCResultPath(Canvas canvas) {
        resetPaint(LineType.BCRESULT);
        canvas.drawPath(mPath, sPaint);
    }

    public void drawFCResultPath(Canvas canvas) {
        resetPaint(LineType.FCRESULT);
        canvas.drawPath(mPath, sPaint);
    }

    public MarkType getCurrentMarkType() {
        return mCurrentMarkType;
    }

    public void setCurrentMarkType(MarkType currentMarkType) {
        mCurrentMarkType = currentMarkType;
    }

    /**
     * ERASER counts as neither foreground nor background.
     */
    public boolean isForgroundLine() {
        if (mCurrentMarkType == MarkType.FOREGROUND) {
            return true;
        } else
            return false;
    }

    public boolean isBackgroundLine() {
        if (mCurrentMarkType == MarkType.BACKGROUND) {
            return true;
        } else
            return false;
    }

    /**
     * Read only by resetPaint, so a new width applies to the next draw of the whole path, not just
     * to points added later.
     */
    public void setWidth(float width) {
        mCurrentWidth = width;
    }

    /**
     * For FOREGROUND and BACKGROUND the transfer mode is cleared first, because an earlier eraser
     * draw may have left CLEAR on the shared paint.
     */
    private void resetPaint(LineType lineType) {

        if (sPaint == null) {
            sPaint = new Paint();
            sPaint.setAntiAlias(true);
            sPaint.setDither(true);
            sPaint.setStyle(Paint.Style.STROKE);
            sPaint.setStrokeJoin(Paint.Join.ROUND);
            sPaint.setStrokeCap(Paint.Cap.ROUND);
        }

        switch (mCurrentMarkType) {
            case FOREGROUND:
                if (lineType == LineType.MARK) {
                    //边画边刷──前景颜色
                    sPaint.setXfermode(null);
                    sPaint.setAntiAlias(true);
                    sPaint.setDither(true);
                    sPaint.setColor(Color.argb(128, 67, 252, 238));
                    sPaint.setStrokeWidth(mCurrentWidth);
                } else if (lineType == LineType.BCRESULT) {
                    //边画边刷Bc结果──背景颜色
                    sPaint.setXfermode(null);
                    // With anti-aliasing off the result stroke has no blended edge pixels; dither
                    // is not set here and keeps whatever the last draw left.
                    sPaint.setAntiAlias(false);
                    sPaint.setColor(Color.BLACK);
                    sPaint.setStrokeWidth(mCurrentWidth);
                } else if (lineType == LineType.FCRESULT) {
                    //边画边刷Fc结果──前景颜色
                    sPaint.setXfermode(null);
                    sPaint.setAntiAlias(false);
                    sPaint.setColor(Color.WHITE);
                    sPaint.setStrokeWidth(mCurrentWidth);
                }
                break;
            case BACKGROUND:
                if (lineType == LineType.MARK) {
                    //边画边刷──背景颜色
                    sPaint.setXfermode(null);
                    sPaint.setAntiAlias(true);
                    sPaint.setDither(true);
                    sPaint.setColor(Color.argb(128, 255, 149, 68));
                    sPaint.setStrokeWidth(mCurrentWidth);
                } else if (lineType == LineType.BCRESULT) {
                    //边画边刷Bc结果──背景颜色
                    sPaint.setXfermode(null);
                    sPaint.setAntiAlias(false);
                    sPaint.setColor(Color.WHITE);
                    sPaint.setStrokeWidth(mCurrentWidth);
                } else if (lineType == LineType.FCRESULT) {
                    //边画边刷Fc结果──前景颜色
                    sPaint.setXfermode(null);
                    sPaint.setAntiAlias(false);
                    sPaint.setColor(Color.BLACK);
                    sPaint.setStrokeWidth(mCurrentWidth);
                }
                break;
            // The line type is ignored: CLEAR wipes the pixels under the stroke to transparent on
            // any canvas, whatever color the paint still holds from an earlier draw.
            case ERASER:
                sPaint.setAlpha(0x00);
                sPaint.setXfermode(sClearMode);
                sPaint.setStrokeWidth(mCurrentWidth * ERASER_FACTOT);
                break;
        }

    }

}
