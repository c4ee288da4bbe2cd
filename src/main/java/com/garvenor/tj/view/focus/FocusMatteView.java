/*
 * Shows the editable mask produced by a Focus engine and turns touch strokes into brush dabs
 * applied in bitmap pixel coordinates. Touch points are mapped back through the parent's pinch
 * transform, its margins and the bitmap-to-view ratio. Distant moves are filled in with evenly
 * spaced dabs, and every dab is queued on a single-thread executor. Contrast, saturation and blur
 * setters pass values to the engine and start a repeating timer; further setter calls are ignored
 * until runProcessing cancels that timer. Every new bitmap from the engine goes through
 * setDisplayBitmap, which recycles the one it replaces.
 */
package com.garvenor.tj.view.focus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.garvenor.tj.util.GeometryUtil;
import com.garvenor.tj.imageprocessingsupportengine.Focus;

import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FocusMatteView extends ImageView {
    /**
     * offsetX and offsetY are the parent's blank margins, while scale and origin come from the
     * last pinch. pixelRatio is bitmap pixels per view pixel; all of these are read by
     * toImagePoint.
     */
    private float offsetX, offsetY;
    private float scale = 1;
    private float pixelRatio = 1;
    private PointF origin = new PointF(0.0f, 0.0f);

    private float saturation = 0.0f;    //遮罩化颜色，亮度， 饱和度

    private float contrast = 0.0f;    //遮罩化透明度， 对比度

    private float blurRadius = 60f;    //遮罩化，边界

    Timer clearTimer = null;

    private PointF lastTouch;   //上次触摸点

    private final int hitRadius = 60;   //笔触范围

    private Bitmap displayBitmap = null;    //遮罩图

    private Bitmap inputBitmap;     //图片

    /**
     * Distances in touch pixels: a move under 2 is ignored, a move from 2 up to 3 lays one dab,
     * and a longer move is interpolated.
     */
    private int moveThreshold = 3;
    private int strokeThreshold = 2;
    /**
     * Base brush size at 1x; stepSize, the spacing between interpolated dabs, is this divided by
     * sizeDivisor.
     */
    private int targetSize = 96;
    private int sizeDivisor = 3;
    private float stepSize;

    Handler callbackHandler = new CallbackHandler(this);    /*回调*/

    Handler progressHandler = new ProgressHandler(this);    /*处理进度*/

    Focus focusEngine;    //图像处理引擎

    ExecutorService brushExecutor;    //画笔动作
    private ExecutorService processExecutor;  //处理
    private Timer refreshTimer = null;

    /**
     * Records which kind of adjustment, contrast/luminance or blur, was applied last.
     */
    RenderMode mode;

    enum RenderMode {
        ConAndLum,
        Blur,
    }

    // 各构造方法均初始化处理引擎与线程池
    public FocusMatteView(Context context) {
        // Each view gets its own engine and two single-thread executors, so brush dabs run one at
        // a time in submission order, separately from processing work.
        super(context);
        focusEngine = new Focus();
        brushExecutor = Executors.newSingleThreadExecutor();
        processExecutor = Executors.newSingleThreadExecutor();
        mode = RenderMode.ConAndLum;
    }

    public FocusMatteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        focusEngine = new Focus();
        brushExecutor = Executors.newSingleThreadExecutor();
        processExecutor = Executors.newSingleThreadExecutor();
        mode = RenderMode.ConAndLum;
    }

    public FocusMatteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        focusEngine = new Focus();
        brushExecutor = Executors.newSingleThreadExecutor();
        processExecutor = Executors.newSingleThreadExecutor();
        mode = RenderMode.ConAndLum;
    }

    public void setScaleAndOrigin(float _scale, PointF _origin) {
        scale = _scale;
        origin = _origin;
    }

    public void setClearBrushFlag(boolean isClearBrush) {
        this.focusEngine.setClearBrushEnabled(isClearBrush);
    }


    //加载图片与遮罩
    public void loadMatte(Bitmap bmp, Bitmap mask) {
        inputBitmap = bmp;
        // The integer division 96 / 3 gives 32, which is then widened to float.
        stepSize = targetSize / sizeDivisor;
        setDisplayBitmap(focusEngine.applyFocus(inputBitmap, mask, targetSize));  /*获取遮罩*/
    }

    //设置背景图
    public void setBackgroundBitmap(Bitmap mat) {
        focusEngine.setFilm(mat);
    }

    //设置前景图
    public void setForegroundBitmap(Bitmap mat) {
        focusEngine.setAdjustMat(mat);
    }

    //应用精修图
    public void applyClearBitmap(Bitmap clearBmp) {
        setDisplayBitmap(focusEngine.setMaskColorChannels(clearBmp));
    }

    //调整笔触
    public void applyStrength(float progress) {
        setDisplayBitmap(focusEngine.blendMaskColorChannels(progress));   /*设置笔触*/
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.i("onsizechange", "1");
        // updateScale reads displayBitmap, so loadMatte must have run before this view is laid
        // out.
        updateScale();
    }

    public void setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    //调整画笔尺寸
    public void setBrushSize(float scale) {
        // At zoom 2, actualSize is 48, so the radius is 48 and the step is 16; at zoom 10,
        // actualSize is 9.6, so the radius is 9 and the step is 3.2.
        float actualSize = (float) targetSize / (float) scale;
        focusEngine.setRadius((int) actualSize);

        stepSize = (float) actualSize / sizeDivisor;
    }

    public void restoreOriginal() {
        // A null result leaves the current display as it is.
        Bitmap bmp = focusEngine.undo();
        if (bmp != null) {
            setDisplayBitmap(bmp);
        }
    }

    public void applyConAndLum() {
        // Blocks the calling thread for 60 ms before asking the engine for the adjusted mask.
        pauseBriefly();
        setDisplayBitmap(focusEngine.adjustContrastLuminance(contrast, saturation));   /*对比度 饱和度 */
        mode = RenderMode.ConAndLum;
    }

    public float getContrast() {
        return this.contrast;
    }

    //对比度
    public void setContrast(float progress) {
        // Acts only while no refresh timer exists; values arriving during a refresh are dropped
        // rather than queued.
        if (refreshTimer == null) {
            focusEngine.setContrastAmount(progress);
            this.contrast = progress;
            startRefreshTimer();
        }
    }

    //颜色
    public void setSaturation(float progress) {
        if (refreshTimer == null) {
            focusEngine.setLuminanceAmount(progress);
            this.saturation = progress;
            startRefreshTimer();
        }
    }

    public float getSaturation() {
        return this.saturation;
    }

    public Bitmap getResultImage() {
        return focusEngine.getMask();
    }

    public void applyBlur() {
        pauseBriefly();
        setDisplayBitmap(focusEngine.adjustBlur(blurRadius));   /*设置边界值*/
        mode = RenderMode.Blur;
    }

    public void setBlurRadius(float progress) {
        if (refreshTimer == null) {
            focusEngine.setBlurAmount(progress);
            this.blurRadius = progress;
            startRefreshTimer();
        }
    }

    public float getBlurRadius() {
        return this.blurRadius;
    }

    public void applyBlurAlt() {
        pauseBriefly();
        setDisplayBitmap(focusEngine.resetMosaic());   /*重置*/
        mode = RenderMode.Blur;
    }

    public Bitmap getClearImage() {
        return focusEngine.getClearImage();
    }

    // 画笔触摸
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        PointF current;
        Point pt;
        // Compared without masking, so pointer actions that carry an index never match. ACTION_UP
        // does nothing here, and every event reports handled.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:   //点下屏幕

                // Engine state is saved once per stroke, at its start.
                focusEngine.saveCurrentOperation();
                lastTouch = eventToPointF(event);
                break;
            case MotionEvent.ACTION_MOVE:   //移动
                current = eventToPointF(event); //当前
                // lastTouch is not updated here, so several tiny moves can add up until they pass
                // the threshold.
                if (isWithinStrokeRange(current)) { //检查触摸点是否在笔触内
                    break;
                }
                // A short step lays one dab at the current point, with no interpolation.
                if (isWithinMoveRange(current)) {   //不在笔触内 判断是否在移动范围
                    pt = toImagePoint(current); //是的，将触摸点坐标转换成图片坐标
                    if (isOutOfBounds(pt)) {   //超出边界则不处理
                        break;
                    }
                    applyBrushAt(pt);   /*抠取的画笔 在图片上*/
                } else {
                    // Dabs are laid along the segment from lastTouch, up to but not including
                    // current; points outside the bitmap are skipped.
                    ArrayList<PointF> points = interpolatePoints(lastTouch, current);
                    for (PointF pointResult : points) {
                        pt = toImagePoint(pointResult);
                        if (!isOutOfBounds(pt)) {
                            applyBrushAt(pt);
                        }
                    }
                }
                // Each accepted move adds another task at a fixed 60 ms rate to the shared timer.
                scheduleRedraw();
                lastTouch = current;
                break;
        }
        return true;
    }

    //在移动路径上画笔
    private ArrayList<PointF> interpolatePoints(PointF previous, PointF current) {
        // Walks along the longer axis in stepSize increments from previous, stepping the other
        // axis by the slope. From (0,0) to (100,30) with step 32, it yields x = 0, 32, 64, 96 and
        // y = 0, 9.6, 19.2, 28.8. Identical points give an empty list, because neither loop runs
        // at a delta of 0.
        float i = 0;
        ArrayList<PointF> result = new ArrayList<PointF>();//初始化一个PointF数组，存放后续需要连线的点
        float width = GeometryUtil.absDeltaX(previous, current);//从前一个点到当前点的x轴移动长度
        float height = GeometryUtil.absDeltaY(previous, current);//从前一个点到当前点的y轴移动长度
        float deltaX = GeometryUtil.deltaX(previous, current);//根据前一个点和当前点的x坐标，得到一个x轴差值
        float deltaY = GeometryUtil.deltaY(previous, current);//根据前一个点和当前点的y坐标，得到一个y轴差值
        if (width > height) {//当x轴移动长度大于y轴移动长度
            float gradient = deltaY / deltaX;//那么根据x轴差值和y轴差值，得到一个斜率
            if (deltaX >= 0) {//如果x轴差值大于或者等于0
                while (i < deltaX) {//沿x轴按步长插值，直到到达deltaX
                    float x = previous.x + i;//那么x与y的坐标如下
                    float y = previous.y + i * gradient;
                    result.add(new PointF(x, y));//我们将该点加入连线结果的坐标中，每次对i进行累加。
                    i += stepSize;
                }
            } else {
                //x轴差值为负时，反向按步长插值
                while (i > deltaX) {
                    float x = previous.x + i;
                    float y = previous.y + i * gradient;
                    result.add(new PointF(x, y));
                    i -= stepSize;
                }
            }
        } else {
            float gradient = deltaX / deltaY;
            if (deltaY >= 0) {
                while (i < deltaY) {
                    float y = previous.y + i;
                    float x = previous.x + i * gradient;
                    result.add(new PointF(x, y));
                    i += stepSize;
                }
            } else {
                while (i > deltaY) {
                    float y = previous.y + i;
                    float x = previous.x + i * gradient;
                    result.add(new PointF(x, y));
                    i -= stepSize;
                }
            }
        }
        return result;
    }

    private void scheduleRedraw() {
        // The timer is created once and reused by later strokes.
        if (clearTimer == null) {
            clearTimer = new Timer();
        }

        clearTimer.scheduleAtFixedRate(new RefreshTask(this), 0, 60);
    }

    final void runProcessing() {
        // Queues processing work, then cancels the refresh timer, which lets the adjustment
        // setters accept values again.
        try {
            processExecutor.execute(new ProcessTask(this));
        } catch (Exception ex) {
            System.out.println("error");
        }
        cancelRefresh();
    }

    private void startRefreshTimer() {
        // Runs an AnimateTask every 60 ms from now on; while this timer exists, the setters ignore
        // input.
        refreshTimer = new Timer();
        refreshTimer.schedule(new AnimateTask(this), 0, 60);
    }

    private boolean isWithinMoveRange(PointF t) {
        return GeometryUtil.distance(lastTouch, t) < moveThreshold;
    }

    private boolean isWithinStrokeRange(PointF t) {
        return GeometryUtil.distance(lastTouch, t) < strokeThreshold;
    }

    //触摸转换
    private PointF eventToPointF(MotionEvent event) {
        return new PointF(event.getX(), event.getY());
    }

    //触摸点转换成图片坐标
    private Point toImagePoint(PointF t) {
        // Undoes the pinch transform, removes the margin, and scales to bitmap pixels. With origin
        // (-540,-960), scale 2, offsets (0,690) and pixelRatio 2000/1080, a touch at (540,960)
        // gives (540 - 0) * 1.85 = 1000 and (960 - 690) * 1.85 = 500, the centre of a 2000x1000
        // bitmap.
        float x = ((t.x - origin.x) / scale - offsetX) * pixelRatio;
        float y = ((t.y - origin.y) / scale - offsetY) * pixelRatio;
        return new Point((int) x, (int) y);
    }

    //判断转移点是否符合边界
    private boolean isOutOfBounds(Point pt) {
        // Valid indices run from 0 to width - 1 and from 0 to height - 1.
        return pt.x < 0 || pt.x >= displayBitmap.getWidth() || pt.y < 0 || pt.y >= displayBitmap.getHeight();
    }

    //根据不同的显示区域设置放大倍数
    public void updateScale() {
        // Uses the same aspect test as the parent, so the ratio comes from whichever side fills. A
        // 2000x1000 bitmap in a 1080x540 view gives 2000 / 1080.
        if ((float)getWidth() / getHeight() <= (float)displayBitmap.getWidth() / displayBitmap.getHeight()) {
            pixelRatio = (float)displayBitmap.getWidth() / getWidth();
        } else {
            pixelRatio = (float)displayBitmap.getHeight() / getHeight();
        }
    }

    public int clampIndex(float a, float boundary) {
        // Clamps and truncates into [0, boundary - 1]: -3 gives 0, 1000 with boundary 1000 gives
        // 999, and 12.7 gives 12.
        return a < 0 ? 0 : (a >= boundary ? (int) boundary - 1 : (int) a);
    }

    public int toRowIndex(float y) {
        return clampIndex(y, displayBitmap.getHeight());
    }

    public int toColIndex(float x) {
        return clampIndex(x, displayBitmap.getWidth());
    }

    /*画笔动作*/
    private void applyBrushAt(Point pt) {
        try {
            // Failures to submit a dab, for example after the executor is shut down, are caught
            // and only printed.
            brushExecutor.execute(new BrushTask(this, pt));
        } catch (Exception ex) {
            System.out.println("error");
        }

    }

    private void pauseBriefly() {
        try {
            Thread.currentThread().sleep(60);
        } catch (Exception ex) {

        }
    }

    //取消刷新
    private void cancelRefresh() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }

    }

    //设置显示图片
    private void setDisplayBitmap(Bitmap value) {
        // The previous bitmap is recycled, so no caller may reuse a bitmap once it has been
        // replaced here; passing null clears the image.
        if (displayBitmap != null) {
            displayBitmap.recycle();
        }
        displayBitmap = value;
        this.setImageBitmap(displayBitmap);
    }

}
