/*
 * Shows a background bitmap with a FocusMatteView mask layer stacked on top of it, both fitted to
 * the view's aspect ratio and centred, and forwards most editing calls to that layer. One-finger
 * touches go to matteView for brushing. A second finger switches to pinch mode, which zooms and
 * pans the shared container; on release, the container's scale and translation are handed to
 * matteView so later strokes map back to image pixels. setBackgroundBitmap and initMatte must both
 * run before the first layout, because onSizeChanged reads backgroundBitmap and adds matteView.
 */
package com.garvenor.tj.view.focus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garvenor.tj.util.TouchUtil;

/**
 * 前景抠图层
 */
public class FocusDrawView extends RelativeLayout {
    /**
     * Bounds for the container's total zoom, from 1x up to 10x; clampScale keeps the product of
     * the current scale and each pinch factor inside them.
     */
    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 10.0f;
    private static final float ZERO = 0.0f;

    private RelativeLayout contentLayout;   // 布局
    /**
     * Created only by initMatte; every forwarding method and onSizeChanged need it to exist first.
     */
    private FocusMatteView matteView;    // 画笔

    private RelativeLayout.LayoutParams imageParams;
    private ImageView imageView;

    private float bitmapWidth, bitmapHeight;    // bitmap的高度，宽度
    private Bitmap matteBitmap, backgroundBitmap;
    /**
     * Size in view pixels of the bitmap once fitted into this view; the image and matte views are
     * laid out at exactly this size.
     */
    private float scaledWidth, scaledHeight;
    /**
     * Finger spacing and midpoint from the previous pinch event; each move uses their change and
     * then replaces them.
     */
    float lastPinchDistance;
    PointF lastMidPoint;
    /**
     * Blank band on each side of the centred image; passed to matteView as its offset and used by
     * computeBounds.
     */
    private float marginX, marginY; // x和y下的空白距离
    //当前请求下来的矩阵的数值。索引为2 5 为坐标变换值
    private float[] matrixValues = {ZERO, ZERO, ZERO, ZERO, ZERO, ZERO, ZERO, ZERO, ZERO};
    /**
     * Set when a second finger goes down and cleared on ACTION_UP; while set, moves zoom instead
     * of painting.
     */
    boolean isPinching = false; // 是否正在缩放

    public FocusDrawView(Context context) {
        super(context);
    }

    public FocusDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusDrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBackgroundBitmap(Bitmap bmp) {
        backgroundBitmap = bmp;
    }

    //初始化抠图画笔
    public void initMatte(Bitmap dstBitmap, Bitmap mask) {
        // The mask is kept so onSizeChanged can show it again when the layout is rebuilt.
        this.matteBitmap = mask;
        matteView = new FocusMatteView(this.getContext());
        matteView.loadMatte(dstBitmap, mask);
    }

    //设置背景图
    public void setMatteBackground(Bitmap background) {
        matteView.setBackgroundBitmap(background);
    }

    //设置前景图
    public void setForegroundBitmap(Bitmap mat) {
        matteView.setForegroundBitmap(mat);
    }

    //设置精修图片
    public void applyClearBitmap(Bitmap clearBmp) {
        matteView.applyClearBitmap(clearBmp);
    }

    //调整抠图笔触
    public void setStrength(float progress) {
        matteView.applyStrength(progress);
    }

    private boolean isSizeDifferent(Bitmap bmp1, Bitmap bmp2) {
        return bmp1.getWidth() != bmp2.getWidth() || bmp1.getHeight() != bmp2.getHeight();
    }

    public void setClearBrushFlag(boolean isClearBrush) {
        matteView.setClearBrushFlag(isClearBrush);
    }

    //获取背景图
    public Bitmap getackgroundBitmap() {
        return backgroundBitmap;
    }

    //获取遮罩
    public Bitmap getMatteImage() {
        return matteBitmap;
    }

    public void setMatteImage(Bitmap mask) {
        matteView.setImageBitmap(mask);
    }

    //撤销
    public void restoreOriginal() {
        matteView.restoreOriginal();
    }

    public void applyConAndLum() {
        matteView.applyConAndLum();
    }

    //设置对比度
    public void setContrast(float progress) {
        matteView.setContrast(progress);
    }

    //获取对比度
    public void refreshContrast() {
        float curValue = matteView.getContrast();
    }

    //设置饱和度
    public void setSaturation(float progress) {
        matteView.setSaturation(progress);
    }

    //获取饱和度
    public float getSaturation() {
        return matteView.getSaturation();
    }

    //合成模糊
    public void applyBlur() {
        matteView.applyBlur();
    }

    //调整模糊
    public void setBlurRadius(float progress) {
        matteView.setBlurRadius(progress);
    }

    //获取模糊
    public float getBlurRadius() {
        return matteView.getBlurRadius();
    }

    //重置模糊
    public void applyBlurAlt() {
        matteView.applyBlurAlt();
    }

    //获取结果图
    public Bitmap getResultImage() {
        return matteView.getResultImage();
    }

    public Bitmap getClearImage() {
        return matteView.getClearImage();
    }

    // 在界面绘制创建后
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        bitmapWidth = backgroundBitmap.getWidth();// 图片宽度
        bitmapHeight = backgroundBitmap.getHeight();// 图片高度
        scaledHeight = scaledWidth = 0; // 缩放的实际长宽
        // 如果控件的宽高比大于图片素材的宽高比，判断出最大边是控件的高度
        if ((float) getWidth() / getHeight() <= (float) backgroundBitmap.getWidth() / backgroundBitmap.getHeight()) {
            // For a 1080x1920 view and a 2000x1000 bitmap, 0.5625 <= 2, so the width fills:
            // scaledWidth 1080 and scaledHeight 540; otherwise the height fills and the width
            // follows the ratio.
            scaledWidth = (float) getWidth();
            scaledHeight = (bitmapHeight / bitmapWidth) * scaledWidth;
        } else {
            scaledHeight = (float) getHeight();
            scaledWidth = (bitmapWidth / bitmapHeight) * scaledHeight;
        }
        // 初始化
        RelativeLayout.LayoutParams fixedParmas = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // A later size change builds the layout again, so the old one first lets go of matteView.
        if (contentLayout != null) {
            contentLayout.removeAllViews();
            removeView(contentLayout);
        }
        contentLayout = new RelativeLayout(getContext());
        imageView = new ImageView(getContext());
        // Both children share these centred params, so the matte lies exactly over the image at
        // the same size.
        imageParams = new RelativeLayout.LayoutParams((int) scaledWidth, (int) scaledHeight);
        if (backgroundBitmap != null) {
            imageView.setImageBitmap(backgroundBitmap);
        }
        if (matteBitmap != null) {
            matteView.setImageBitmap(matteBitmap);
        }
        imageParams.addRule(CENTER_IN_PARENT);
        contentLayout.addView(imageView, imageParams);
        contentLayout.addView(matteView, imageParams);
        this.addView(contentLayout, fixedParmas);

        // With the example above, marginX = 0 and marginY = (1920 - 540) / 2 = 690.
        marginX = (getWidth() - scaledWidth) / 2f;
        marginY = (getHeight() - scaledHeight) / 2f;

        matteView.setOffset(marginX, marginY);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Actions not matched below, such as ACTION_POINTER_UP, still return true. Events reach
        // the children only through the calls made here, because super.dispatchTouchEvent is never
        // called.
        boolean handled = true;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:   //多点触摸
                isPinching = true;
                // The starting spacing and midpoint let the first move compute a ratio and a
                // drift.
                lastPinchDistance = TouchUtil.spacing(event);
                lastMidPoint = TouchUtil.midPoint(event);
                break;
            case MotionEvent.ACTION_DOWN:
                // Forwarded so matteView records its starting point and saves engine state for the
                // stroke.
                handled = matteView.onTouchEvent(event); // 开始 开始画笔
                break;
            case MotionEvent.ACTION_MOVE:
                if (isPinching) {
                    if (event.getPointerCount() == 2) //两点触摸
                    {
                        float distence = TouchUtil.spacing(event);
                        // Fingers moving from 200 px apart to 300 px apart give a factor of 1.5,
                        // which is then limited so the total zoom stays within bounds.
                        float scale = distence / lastPinchDistance; //计算距离差，对应缩放值
                        scale = clampScale(contentLayout.getScaleX(), scale); //限制缩放范围
                        contentLayout.setScaleX(contentLayout.getScaleX() * scale);
                        contentLayout.setScaleY(contentLayout.getScaleY() * scale);
                        lastPinchDistance = distence;
                        PointF midPoint = TouchUtil.midPoint(event);   //计算两指的中点
                        // Panning follows the drift of the two-finger midpoint, then clampPosition
                        // pulls any exposed edge back.
                        contentLayout.setX(contentLayout.getX() + midPoint.x - lastMidPoint.x);
                        contentLayout.setY(contentLayout.getY() + midPoint.y - lastMidPoint.y);
                        lastMidPoint = midPoint;
                        clampPosition();
                    }
                } else {
                    handled = matteView.onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isPinching) {
                    // Indices 2 and 5 of the container's transform matrix are its x and y
                    // translation; together with the scale, matteView uses them to undo the zoom
                    // in toImagePoint.
                    Matrix matrix = contentLayout.getMatrix();
                    matrix.getValues(matrixValues);
                    PointF origin = new PointF(matrixValues[2], matrixValues[5]);
                    matteView.setScaleAndOrigin(contentLayout.getScaleX(), origin);  // 缩放轴
                    // matteView divides its base brush size by this scale, so a stroke covers the
                    // same screen width at any zoom.
                    matteView.setBrushSize(contentLayout.getScaleX()); // 缩放画笔
                    isPinching = false;
                } else {
                    handled = matteView.onTouchEvent(event);
                }
                break;
        }
        return handled;
    }

    /**
     * Receives the current scale and a pinch factor, and returns a factor whose product with the
     * scale lies in [1, 10]. At scale 8 with factor 1.5, 12 > 10, so the factor becomes 10 / 8 =
     * 1.25; at scale 1.2 with factor 0.5, 0.6 < 1, so it becomes 1 / 1.2. A factor of exactly 1 is
     * returned unchanged.
     */
    private float clampScale(float scale, float scale2) {
        if ((scale <= MAX_SCALE && scale2 > MIN_SCALE) ||
                (scale >= MIN_SCALE && scale2 < MIN_SCALE)) {
            if (scale * scale2 < MIN_SCALE) {
                scale2 = MIN_SCALE / scale;
            }
            if (scale * scale2 > MAX_SCALE) {
                scale2 = MAX_SCALE / scale;
            }
        }
        return scale2;
    }

    private void clampPosition() {
        // The container is moved by the correction; at exactly 1x it is snapped back to its
        // resting position.
        PointF clampValue = computeBounds();
        contentLayout.setX(contentLayout.getX() + clampValue.x);
        contentLayout.setY(contentLayout.getY() + clampValue.y);
        if (contentLayout.getScaleX() == MIN_SCALE) {
            contentLayout.setX(ZERO);
            contentLayout.setY(ZERO);
        }
    }

    //设置界限  框的位置
    private PointF computeBounds() {
        // Returns the shift that keeps the zoomed image covering at least what it covered at 1x.
        // The image's left edge on screen is translation + marginX * scale, so the first test
        // fires when that edge lies right of marginX, and the fix puts it back at marginX. The
        // right, top and bottom tests mirror this. When both x tests fire, the right-edge result
        // overrides the left, and the same holds for y. Below 1x-plus, no shift is returned.
        PointF result = new PointF(ZERO, ZERO);
        if (contentLayout.getScaleX() > MIN_SCALE) {
            contentLayout.getMatrix().getValues(matrixValues);
            if (matrixValues[Matrix.MTRANS_X] > -(marginX * (contentLayout.getScaleX() - 1))) {
                result.x = -(matrixValues[Matrix.MTRANS_X] + marginX * (contentLayout.getScaleX() - 1));
            }
            if ((matrixValues[Matrix.MTRANS_X] + contentLayout.getWidth() * contentLayout.getScaleX() - marginX * (contentLayout.getScaleX() - 1)) < getWidth()) {
                result.x = getWidth() - (matrixValues[Matrix.MTRANS_X] + contentLayout.getWidth() * contentLayout.getScaleX() - marginX * (contentLayout.getScaleX() - 1));
            }
            if (matrixValues[Matrix.MTRANS_Y] > -(marginY * (contentLayout.getScaleY() - 1))) {
                System.out.println("offsetY:" + matrixValues[Matrix.MTRANS_Y] + " borderY:" + marginY + " scale:" + this.getScaleY() + " scaleOffset:" + (marginY * (this.getScaleY() - 1)));
                result.y = -(matrixValues[Matrix.MTRANS_Y] + marginY * (contentLayout.getScaleY() - 1));
            }
            if ((matrixValues[Matrix.MTRANS_Y] + contentLayout.getHeight() * contentLayout.getScaleY() - marginY * (contentLayout.getScaleY() - 1)) < getHeight()) {
                result.y = getHeight() - (matrixValues[Matrix.MTRANS_Y] + contentLayout.getHeight() * contentLayout.getScaleY() - marginY * (contentLayout.getScaleY() - 1));
            }
        }
        return result;
    }

}
