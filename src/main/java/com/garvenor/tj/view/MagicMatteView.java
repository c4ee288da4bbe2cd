/*
 * Shows a source image with an AlphaPaintingView layer placed over it, using the scale, rotation,
 * offset and transparency handed in from a blend step, and lets the user pinch to zoom and pan the
 * whole stack. setSourceBitmap must come before updateMatte or updateMatteWithAlpha, since both
 * map the matte back onto the source, and both must come before the first onSizeChanged, which
 * dereferences both bitmaps to size and place the layers. The tree is scaleLayout, which holds
 * frameLayout, which holds imageView and then alphaView on top. dispatchTouchEvent passes
 * single-finger events down to the children and keeps two-finger events for itself: it scales and
 * moves scaleLayout, clamps it to the view's edges and gives alphaView the new scale.
 */
package com.garvenor.tj.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garvenor.tj.util.TouchUtil;
import com.garvenor.tj.imageprocessingsupportengine.BitmapRecycler;
import com.garvenor.tj.imageprocessingsupportengine.OpencvUtil;

public class MagicMatteView extends RelativeLayout {

    private static final float MIN_ZOOM = 1.0f;
    private static final float MAX_ZOOM = 10.0f;
    /**
     * Measured in source-bitmap pixels; onSizeChanged converts it to view pixels.
     */
    private Point offset = new Point(0, 0);
    private Bitmap sourceBitmap;
    private Bitmap matteBitmap;
    /**
     * Size of the source fitted to this view's width, set in onSizeChanged and used as the ratio
     * base for the matte size and the offset.
     */
    private Point contentSize = null;
    private AlphaPaintingView alphaView = null;
    private ImageView imageView = null;
    private RelativeLayout scaleLayout = null;
    private FrameLayout frameLayout = null;
    /**
     * Midpoint of the two pointers at the previous event.
     */
    private PointF lastTouch;   //敲击位置
    /**
     * Reused buffer for scaleLayout's matrix; indices 2 and 5 are the x and y translation.
     */
    private float[] matrixValues = new float[9];
    private float zoomDistance; //放大缩小距离
    /**
     * True from a second finger down until ACTION_UP; while true, moves and the final up are not
     * passed to the children.
     */
    private boolean dragging = false;
    private float scale = 1.0f;
    private float rotation = 0.0f;
    private float transparency = 0.0f;
    /**
     * Gap between this view's edges and the centered content at zoom 1, used to clamp panning.
     */
    private float offsetX;
    private float offsetY;


    /**
     * Constructors only create the child views; they are attached on the first size change.
     */
    public MagicMatteView(Context context) {
        super(context);
        initViews();
    }

    public MagicMatteView (Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MagicMatteView (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    //1. 导入原图
    public void setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
    }

    //2. 导入光影层,并做处理
    public void updateMatte(Bitmap matteBitmap, Bitmap resultLumaImage, float scale, float rotation
            , Point offset, float transparency) {
        this.scale = scale;      //放大缩小倍数
        this.rotation = rotation;
        // Stored by reference, so later changes to the caller's Point also change it.
        this.offset = offset;
        this.transparency = transparency;  //透明度

        // The matte is mapped back onto the source with this rotation, scale and offset before
        // alphaView receives it.
        this.matteBitmap = OpencvUtil.castBackAlpha(matteBitmap, sourceBitmap, this.rotation
                , this.scale, this.offset.x, this.offset.y);
        alphaView.setImages(this.matteBitmap, resultLumaImage);
    }

    //3. 导入光影层及其alpha通道
    public void updateMatteWithAlpha(Bitmap matteImage, Bitmap matteAlphaImage
            , Bitmap entireMatteAlphaImage, float scale, float rotation
            , Point offset, float transparency) {
        this.scale = scale;
        this.rotation = rotation;   //旋转角度
        this.offset = offset;
        this.transparency = transparency;
        this.matteBitmap = OpencvUtil.castBackAlpha(matteImage, sourceBitmap, this.rotation
                , this.scale, this.offset.x, this.offset.y);
        // Same as updateMatte, but alphaView also gets the matte's alpha image and the whole-image
        // alpha.
        alphaView.setImages(this.matteBitmap, matteAlphaImage
                , entireMatteAlphaImage);
    }

    //4. 释放绘图层和图片
    public void reset() {
        // Releases the painting layer and recycles both bitmaps, so a new source must be set
        // before the next update.
        alphaView.release();
        releaseBitmaps();
    }

    //5. 标记是擦除alpha通道图还是复制alpha通道
    public void setClearBrushFlag(boolean isClearBrush) {
        alphaView.setClearBrushFlag(isClearBrush);
    }

    //6. 清除擦除的图层
    public void clearBrushStrokes() {
        alphaView.refreshPreview();
    }

    //7. 得到matte层
    public Bitmap getMatteImage() {
        return alphaView.getMatteImage();
    }

    //8. 得到matte层alpha通道
    public Bitmap getMatteAlphaImage() {
        return alphaView.getMatteAlphaImage();
    }

    //8. 得到整个图片的alpha通道
    public Bitmap getMatteChangingAlphaImage() {
        return alphaView.getMatteChangIngAlphaImage();
    }

    //9. 得到处理完的图片
    public Bitmap getResultImage() {
        return null;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The layout is built on the first size change only: its views are added once, and a
        // later size change keeps them.
        if (scaleLayout.getParent() != null) {
            return;
        }
        // scaleLayout fills this view, and the content sits centered inside it.
        LayoutParams rootLp = new LayoutParams(LayoutParams.MATCH_PARENT
                , LayoutParams.MATCH_PARENT);
        scaleLayout.setBackgroundColor(Color.TRANSPARENT);
        contentSize = BitmapRecycler.fitSizeToWidth(sourceBitmap, getWidth());
        LayoutParams scaleLayoutLp = new LayoutParams(contentSize.x, contentSize.y);
        scaleLayoutLp.addRule(CENTER_IN_PARENT);
        LayoutParams imageViewLp = new LayoutParams(LayoutParams.MATCH_PARENT
                , LayoutParams.MATCH_PARENT);
        // imageView is added first, so alphaView draws on top of it.
        frameLayout.addView(imageView, imageViewLp);
        if (imageView != null) {
            imageView.setImageBitmap(sourceBitmap);
        }
        // Sized to the source's display ratio times the matte scale.
        Point viewContents = computeViewSize(matteBitmap, scale);
        LayoutParams alphaViewLp = new LayoutParams(viewContents.x, viewContents.y);
        frameLayout.addView(alphaView, alphaViewLp);
        // Centers alphaView in the content area: content 1000 wide and a view 480 wide give (1000
        // - 480) / 2 = 260.
        float translateX = contentSize.x / 2.0f - viewContents.x / 2.0f;
        float translateY = contentSize.y / 2.0f - viewContents.y / 2.0f;
        alphaView.setX(translateX + alphaView.getX());
        alphaView.setY(translateY + alphaView.getY());
        // Turns about the view's center, since no pivot is set.
        alphaView.setRotation(rotation);
        // The offset uses the display ratio without the matte scale: content 1000 over source 2000
        // turns an offset of 100 into 50.
        float offsetScale = ((float) contentSize.x) / ((float) sourceBitmap.getWidth());
        float offsetDX = ((float) this.offset.x) * offsetScale;
        float offsetDY = ((float) this.offset.y) * offsetScale;
        alphaView.setX(offsetDX + alphaView.getX());
        alphaView.setY(offsetDY + alphaView.getY());
        // Transparency is a percent: 25 gives alpha 0.75.
        alphaView.setAlpha(1f - this.transparency / 100f);
        scaleLayout.addView(frameLayout, scaleLayoutLp);
        addView(scaleLayout, rootLp);

        frameLayout.setBackgroundColor(Color.TRANSPARENT);

        // Integer division of ints: (1081 - 1000) / 2 gives 40, dropping the half pixel.
        offsetX = (getWidth() - contentSize.x) / 2;
        offsetY = (getHeight() - contentSize.y) / 2;

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // Every gesture start goes to the children, which keeps them in step even when the
                // gesture becomes a zoom.
                super.dispatchTouchEvent(event);
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // A second finger starts zoom mode and records the baseline distance and midpoint;
                // this event is not passed down.
                dragging = true;
                zoomDistance = TouchUtil.getPointerDistance(event);
                lastTouch = TouchUtil.getPointerMidpoint(event);
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (!dragging) {
                    super.dispatchTouchEvent(event);
                    return true;
                }
                // After a zoom the final up is consumed, so the children get a down but no
                // matching up.
                dragging = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (!dragging) {
                    super.dispatchTouchEvent(event);
                    return true;
                }
                // Only exactly two pointers scale and pan; a move with three is ignored.
                if (event.getPointerCount() == 2) {
                    float dis = TouchUtil.getPointerDistance(event);
                    float deltaScale = dis / zoomDistance;
                    // limitScaleFactor gets the current scale and the raw ratio, and its result
                    // multiplies both axes.
                    float newScale = BitmapRecycler.limitScaleFactor(scaleLayout.getScaleX()
                            , deltaScale);
                    scaleLayout.setScaleX(scaleLayout.getScaleX() * newScale);
                    scaleLayout.setScaleY(scaleLayout.getScaleY() * newScale);
                    applyScaleToPainting();
                    zoomDistance = dis;
                    PointF touchPos = TouchUtil.getPointerMidpoint(event);
                    // Pans by how far the midpoint moved, then clamps.
                    scaleLayout.setX(scaleLayout.getX() + touchPos.x - lastTouch.x);
                    scaleLayout.setY(scaleLayout.getY() + touchPos.y - lastTouch.y);
                    lastTouch = touchPos;
                    clampTranslation();
                }
                break;
            }
        }
        // Always true, so this view keeps receiving the rest of every gesture.
        return true;
    }

    //初始化
    private void initViews() {
        if (scaleLayout == null) {
            scaleLayout = new RelativeLayout(getContext());
        }
        if (frameLayout == null) {
            frameLayout = new FrameLayout(getContext());
        }
        if (alphaView == null) {
            alphaView = new AlphaPaintingView(getContext());
        }
        if (imageView == null) {
            imageView = new ImageView(getContext());
        }
    }

    /**
     * Example: content width 1000 over source width 2000 gives 0.5, times s = 1.2 gives 0.6, so an
     * 800 by 600 bitmap maps to 480 by 360.
     */
    private Point computeViewSize(Bitmap bitmap, float s) {
        Point point = new Point(0, 0);
        float ratio = ((float) contentSize.x) / sourceBitmap.getWidth();
        ratio *= s;
        point.x = (int) (((float) bitmap.getWidth()) * ratio);
        point.y = (int) (((float) bitmap.getHeight()) * ratio);
        return point;
    }

    private void clampTranslation() {
        PointF clambPoint = computeClampOffset();
        scaleLayout.setX(scaleLayout.getX() + clambPoint.x);
        scaleLayout.setY(scaleLayout.getY() + clambPoint.y);
        // At a scale of exactly 1 the layout snaps back to the origin.
        if (scaleLayout.getScaleX() == 1.0f) {
            scaleLayout.setX(0.0f);
            scaleLayout.setY(0.0f);
        }
    }

    /**
     * Returns zero unless zoomed in; otherwise it keeps the scaled content from pulling inward
     * past its unzoomed edges. Example: width 1080, offsetX 40, scale 2: the x translation must
     * lie between 1080 - 2160 + 40 = -1040 and -40, so a translation of -20 gives a correction of
     * -20. If both edge checks on an axis apply, the second one wins because it is assigned last.
     */
    private PointF computeClampOffset() {
        PointF clampPoint = new PointF(0.0f, 0.0f);
        if (scaleLayout.getScaleX() > 1.0f) {
            Matrix matrix = scaleLayout.getMatrix();
            matrix.getValues(matrixValues);
            if (matrixValues[2] > (-(offsetX * (scaleLayout.getScaleX() - 1.0f)))) {
                clampPoint.x = -(matrixValues[2] + (offsetX * (scaleLayout.getScaleX() - 1.0f)));
            }
            if (matrixValues[2]
                    + scaleLayout.getWidth() * scaleLayout.getScaleX()
                    - (offsetX * (scaleLayout.getScaleX() - 1.0f))
                    < getWidth()) {
                clampPoint.x = getWidth()
                        - (matrixValues[2]
                        + scaleLayout.getWidth() * scaleLayout.getScaleX()
                        - (offsetX * (scaleLayout.getScaleX() - 1.0f)));
            }
            if (matrixValues[5] > (-(offsetY * (scaleLayout.getScaleY() - 1.0f)))) {
                clampPoint.y = -(matrixValues[5] + (offsetY * (scaleLayout.getScaleY() - 1.0f)));
            }
            if (matrixValues[5]
                    + scaleLayout.getHeight() * scaleLayout.getScaleY()
                    - (offsetY * (scaleLayout.getScaleY() - 1.0f))
                    < getHeight()) {
                clampPoint.y = getHeight()
                        - (matrixValues[5]
                        + scaleLayout.getHeight() * scaleLayout.getScaleY()
                        - (offsetY * (scaleLayout.getScaleY() - 1f)));
            }
        }
        return clampPoint;
    }

    private void applyScaleToPainting() {
        // The brush width follows the current zoom.
        alphaView.setBrushWidth(scaleLayout.getScaleX());
    }

    private void releaseBitmaps() {
        // Recycles first, then nulls the fields and clears both views before requesting garbage
        // collection.
        BitmapRecycler.recycle(sourceBitmap);
        BitmapRecycler.recycle(matteBitmap);
        matteBitmap = null;
        sourceBitmap = null;
        imageView.setImageBitmap(null);
        alphaView.setImageBitmap(null);
        System.gc();
    }
}
