/*
 * Lets the user paint marking strokes over an image fitted into the view and turns them into mask
 * bitmaps the size of the image. fit works out one uniform scale and centring offsets whenever the
 * image or the view size changes. onDraw uses them to map image pixels to view pixels, and the two
 * result getters apply the inverse mapping. Touches start a stroke on down and extend it on move
 * and up, while undo drops the newest stroke. setCutoutImage must be called before either result
 * getter, because they size their bitmap from the cutout image.
 */
package com.welrodor.xmat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welrodor.xmat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The matting canvas: the cut-out image fitted in the view, the red overlay of the last matting
 * result, and the background, foreground and eraser strokes (MarkPath, kept in view pixels) drawn
 * over them. The background/foreground result bitmaps are image-sized: the strokes are mapped back
 * onto the image.
 */
public class BorderView extends View {
    private Bitmap cutoutImage;
    private Bitmap redImage;
    /**
     * Starts at 0, so the overlay stays hidden until setRedImageview passes a positive value.
     */
    private float redAlpha = 0;
    /**
     * Read only when a stroke starts, so a change of type applies to new strokes and earlier
     * strokes keep their own type.
     */
    private MarkPath.MarkType markType = MarkPath.MarkType.BACKGROUND;
    private final List<MarkPath> paths = new ArrayList<>();
    private MarkPath currentPath;
    /**
     * Image to view mapping: view x = image x * scale + offsetX, and likewise for y.
     */
    private float scale = 1;
    private float offsetX = 0;
    private float offsetY = 0;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public BorderView(Context context) {
        super(context);
    }

    public BorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCutoutImage(Bitmap bitmap) {
        cutoutImage = bitmap;
        // fit returns early while the view has no size yet; onSizeChanged runs it again once the
        // view is laid out.
        fit();
        invalidate();
    }

    public void setBackgroundType() {
        markType = MarkPath.MarkType.BACKGROUND;
    }

    public void setForegroundType() {
        markType = MarkPath.MarkType.FOREGROUND;
    }

    public void setEraserType() {
        markType = MarkPath.MarkType.ERASER;
    }

    /**
     * Removes whole strokes, newest first; on an empty list it only redraws.
     */
    public void undo() {
        if (paths.size() > 0) {
            paths.remove(paths.size() - 1);
        }
        invalidate();
    }

    public int getPathCount() {
        return paths.size();
    }

    /**
     * Opacity of the red overlay, 0 hides it.
     */
    public void setRedImageview(float alpha) {
        redAlpha = alpha;
        invalidate();
    }

    public void setRedImage(Bitmap bitmap) {
        redImage = bitmap;
        invalidate();
    }

    public boolean hasTowTypeLine() {
        return hasLine(MarkPath.MarkType.BACKGROUND) && hasLine(MarkPath.MarkType.FOREGROUND);
    }

    /**
     * The string that tells which kind of line is still missing.
     */
    public int showNoLine() {
        boolean back = hasLine(MarkPath.MarkType.BACKGROUND), fore = hasLine(MarkPath.MarkType.FOREGROUND);
        // When both kinds exist, or neither does, the mat_no_line string is returned.
        if (back && !fore) {
            return R.string.mat_no_fore_line;
        } else if (fore && !back) {
            return R.string.mat_no_back_line;
        }
        return R.string.mat_no_line;
    }

    /**
     * Background strokes white on black, foreground strokes black; the eraser clears.
     */
    public Bitmap getBCResultBitmap() {
        Bitmap result = Bitmap.createBitmap(cutoutImage.getWidth(), cutoutImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.BLACK);
        // The canvas translates first and then scales, undoing onDraw's mapping. With scale 0.5
        // and offsetX 100, view x 150 becomes 50 and then image x 100, and 100 * 0.5 + 100 = 150.
        canvas.scale(1 / scale, 1 / scale);
        canvas.translate(-offsetX, -offsetY);
        // Iterates over a copy of the list rather than the live stroke list.
        for (MarkPath path : new ArrayList<>(paths)) {
            path.drawBCResultPath(canvas);
        }
        return result;
    }

    /**
     * Foreground strokes white on black, background strokes black; the eraser clears.
     */
    public Bitmap getFCResultBitmap() {
        Bitmap result = Bitmap.createBitmap(cutoutImage.getWidth(), cutoutImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.BLACK);
        canvas.scale(1 / scale, 1 / scale);
        canvas.translate(-offsetX, -offsetY);
        for (MarkPath path : new ArrayList<>(paths)) {
            path.drawFCResultPath(canvas);
        }
        return result;
    }

    private boolean hasLine(MarkPath.MarkType type) {
        for (MarkPath path : paths) {
            if (path.getCurrentMarkType() == type) {
                return true;
            }
        }
        return false;
    }

    private void fit() {
        if (cutoutImage == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // A view of 1080x1920 and an image of 2000x1000 give min(0.54, 1.92) = 0.54, so offsetX =
        // 0 and offsetY = (1920 - 540) / 2 = 690.
        scale = Math.min((float) getWidth() / cutoutImage.getWidth(), (float) getHeight() / cutoutImage.getHeight());
        offsetX = (getWidth() - cutoutImage.getWidth() * scale) / 2;
        offsetY = (getHeight() - cutoutImage.getHeight() * scale) / 2;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without an image no stroke is recorded, and the touch is not consumed.
        if (cutoutImage == null) {
            return false;
        }
        PointF point = new PointF(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The stroke joins the list at once, so it is drawn while the finger is still
                // moving.
                currentPath = MarkPath.newMarkPath(point);
                currentPath.setCurrentMarkType(markType);
                paths.add(currentPath);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (currentPath != null) {
                    currentPath.addMarkPointToPath(point);
                }
                // Up adds the last point and then ends the stroke, so a later move cannot extend
                // it.
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    currentPath = null;
                }
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cutoutImage == null) {
            return;
        }
        canvas.save();
        canvas.translate(offsetX, offsetY);
        canvas.scale(scale, scale);
        canvas.drawBitmap(cutoutImage, 0, 0, bitmapPaint);
        if (redImage != null && redAlpha > 0) {
            bitmapPaint.setAlpha((int) (255 * redAlpha));
            // The red image is stretched to the cutout's size whatever its own size; the alpha is
            // reset afterwards so the next frame draws the cutout opaque.
            canvas.drawBitmap(redImage, null, new android.graphics.Rect(0, 0, cutoutImage.getWidth(), cutoutImage.getHeight()), bitmapPaint);
            bitmapPaint.setAlpha(255);
        }
        // Restoring here means the strokes, kept in view pixels, are drawn without the image scale
        // and offset.
        canvas.restore();
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        for (MarkPath path : paths) {
            path.drawMarkPath(canvas);
        }
        canvas.restoreToCount(layer);
    }
}
