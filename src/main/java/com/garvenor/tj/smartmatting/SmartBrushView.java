package com.garvenor.tj.smartmatting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welrodor.xmask.utils.PointMath;
import com.welrodor.xmask.utils.TouchEventUtil;
import com.garvenor.tj.imageprocessingkits.ImageBasicOperation;
import com.garvenor.tj.imageprocessingkits.ImageGeometricKits;
import com.garvenor.tj.imageprocessingkits.SmartBrush;
import com.garvenor.tj.imageprocessingkits.IntSize;
import com.welrodor.xcommon.tjbitmap.Info;
import com.welrodor.xcommon.tjbitmap.TJBitmap;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Description:
 *   源图像显示的ImageView为层次内容
 *   画笔显示的ImageView为覆盖内容
 *   画笔选择回执或者擦除
 *   可以进行画笔调节
 *   笔迹插值补偿长轨迹
 *   异步处理绘制过程
 */
public class SmartBrushView extends RelativeLayout {

    /**
     * Base brush radius in the reduced image's pixels. calculateRadius turns it into the radius
     * actually used and into the interpolation step.
     */
    private static final int sRadius = 16;
    /**
     * Moves shorter than this, in screen pixels, are painted as one point. Longer ones are filled
     * in by calculateFittingPathStart.
     */
    private static final int sMaxMoveDistance = 3;
    private static final int sMinMoveDistance = 2;
    /**
     * The interpolation step is the computed radius divided by this value, so sample spacing
     * follows brush size.
     */
    private static final int sStepPart = 24;

    // 画笔绘制显示频率
    private static final int sUpdateTime = 60;

    private IntSize mNormalSize;

    // 抠图输入图像及缩小后的RGB图像
    private Bitmap mAlpha;
    private Bitmap mFilm;
    private Bitmap mGuard;
    private Bitmap mRgb;
    private Bitmap mNormalRgb;

    // 显示背景图像
    private Bitmap mMosaic;

    // 显示前景图像
    private Bitmap mShowBitmap;

    // 屏幕点与缩小后像素点的放射系数
    private float mBaseScale;
    private float mPathStep;

    // 更新抠图绘制的定时器
    private Timer mTimer = null;

    // 触摸事件数据
    private PointF mLastTouch;
    private boolean mIsTouching = false;

    private SmartBrush mBrush;

    private ShowType mShowType = ShowType.Cover;

    // 自定义线程池
    private ThreadPoolExecutor mThreadPool = null;
    private final AtomicInteger mPendingPaints = new AtomicInteger(0);

    // 视图UI
    private ImageView mBackImageView;
    private LayoutParams mBackParams;

    private ImageView mForeImageView;
    private LayoutParams mForeParams;

    public SmartBrushView(Context context) {
        super(context);

        mBaseScale = 1.0f;
        mPathStep = 5.0f;

        // Init UI
        setupSubviews();

        // Init parameters
        initParameters();
    }

    public SmartBrushView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mBaseScale = 1.0f;
        mPathStep = 5.0f;

        // Init UI
        setupSubviews();

        // Init parameters
        initParameters();
    }

    public SmartBrushView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

        mBaseScale = 1.0f;
        mPathStep = 5.0f;

        // Init UI
        setupSubviews();

        // Init parameters
        initParameters();
    }

    public void initBrush(Bitmap film, Bitmap guard, Bitmap rgb, Bitmap alpha) {
        // The brush works on a copy whose long edge is at most 640 pixels. Every touch point and
        // radius is expressed in that reduced size.
        mNormalSize = ImageGeometricKits.scaleImageSizeLongEdgeNoMoreThanLength(film, 640);
        mNormalRgb = Bitmap.createScaledBitmap(rgb, mNormalSize.width, mNormalSize.height, true);
        this.mFilm = film;
        this.mGuard = guard;
        this.mRgb = rgb;
        this.mAlpha = alpha;
        this.mMosaic = ImageBasicOperation.getMosaic(mNormalSize.width, mNormalSize.height);

        Bitmap newFilm = Bitmap.createScaledBitmap(mFilm, mNormalSize.width, mNormalSize.height, true);
        Bitmap newGuard = Bitmap.createScaledBitmap(mGuard, mNormalSize.width, mNormalSize.height, true);
        Bitmap newAlpha = Bitmap.createScaledBitmap(mAlpha, mNormalSize.width, mNormalSize.height, true);
        // These scaled copies exist only for brush setup and are recycled as soon as initBrush
        // returns. mNormalRgb is kept as a field and is not recycled.
        mBrush.initBrush(newFilm, newGuard, mNormalRgb, newAlpha, sRadius);

        // createScaledBitmap hands back the bitmap itself when the size is unchanged (a source
        // of 640 or less); those are still in use.
        if (newFilm != mFilm) newFilm.recycle();
        if (newGuard != mGuard) newGuard.recycle();
        if (newAlpha != mAlpha) newAlpha.recycle();
    }

    public void brushFlag(boolean flag) {
        mBrush.brushFlag(flag);
    }

    public ShowType getShowType() {
        return mShowType;
    }

    public void setShowType(ShowType showType) {
        // Selecting the current mode again returns early, so the overlay bitmap is not rebuilt.
        if(mShowType == showType) {
            return;
        }

        mShowType = showType;
        switch (mShowType) {
            // Cover shows the overlay at half opacity over the source image. Eraser shows it
            // opaque over the mosaic backdrop.
            case Cover: {
                updateShowImage(mBrush.coverImage());
                mBackImageView.setImageBitmap(mRgb);
                mForeImageView.setAlpha(0.5f);
                break;
            }
            case Eraser: {
                updateShowImage(mBrush.retainImage());
                mBackImageView.setImageBitmap(mMosaic);
                mForeImageView.setAlpha(1.0f);
                break;
            }
            default:
                break;
        }
    }

    public void scaleRadius(float scale) {
        mBrush.radius(calculateRadius(scale));
    }

    /**
     * Description:
     *   返回掩码矩阵信息
     * @return
     */
    public Info result() {
        // The mask is at the reduced size, so it is scaled back to the source size. For example, a
        // 1280x960 source is reduced to 640x480 and the mask is enlarged twice.
        Bitmap mask = mBrush.currentAlphaImage();
        Bitmap alpha = Bitmap.createScaledBitmap(mask, mRgb.getWidth(), mRgb.getHeight(), true);

        TJBitmap tjMatteBitmap = new TJBitmap(getContext(), mRgb, 0);
        tjMatteBitmap.change2Couple();
        tjMatteBitmap.updateMaskBitmap(alpha);

        Info info = tjMatteBitmap.getInfo();

        mask.recycle();
        alpha.recycle();

        return info;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_DOWN has no break on purpose and falls into ACTION_MOVE. Because mLastTouch
        // equals the touch there, the distance is 0 and the pressed point is painted once.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouch = TouchEventUtil.getPointFFromEvent(event);
                mIsTouching = true;
            case MotionEvent.ACTION_MOVE: {
                PointF touch = TouchEventUtil.getPointFFromEvent(event);
                if(isDistanceNotLong(touch)) {
                    // Bitmap坐标系的坐标
                    PointF brushLocation = calculatePointInMatteImage(touch);
                    brushMatteImage(brushLocation);
                }
                else {
                    // Bitmap坐标系的坐标
                    ArrayList<PointF> paths = calculateFittingPathStart(mLastTouch, touch);
                    for(PointF temp : paths) {
                        PointF brushLocation = calculatePointInMatteImage(temp);
                        brushMatteImage(brushLocation);
                    }
                }

                updateBrush();
                mLastTouch = touch;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsTouching = false;
                // mPendingPaints counts painting calls not yet finished. When none is left, the
                // full-size result is shown now; otherwise the handler shows it once they finish.
                if(mPendingPaints.get() == 0) {
                    resizeCover();
                }
                break;
        }
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(mThreadPool.isShutdown()) {
            mThreadPool = null;
            initParameters();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mThreadPool.shutdown();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Only after a change of bounds: reapplying the params requests another layout, which
        // would otherwise come back here on every frame.
        if (changed) {
            mBackImageView.setLayoutParams(mBackParams);
            mForeImageView.setLayoutParams(mForeParams);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The scale is derived from width only, and y is divided by the same value. The mapping
        // therefore holds only when the view has the image's aspect ratio. mNormalSize is set only
        // by initBrush, which must run before the view is first sized. Example: width 1080 / 640 =
        // 1.6875.
        mBaseScale = (float) getWidth() / (float) mNormalSize.width;

        mBackParams.width = getWidth();
        mBackParams.height = getHeight();
        mBackImageView.setImageBitmap(mRgb);

        mForeParams.width = getWidth();
        mForeParams.height = getHeight();
        mForeImageView.setAlpha(0.5f);
        // The radius depends on mBaseScale, so it is recomputed only after the scale is known.
        mBrush.radius(calculateRadius(1.0f));
    }

    private void setupSubviews() {
        // The two-argument constructor delegates to the three-argument one and then repeats this
        // setup. The null checks keep the second call from adding duplicate views.
        if(mBackImageView == null
                && mBackParams == null) {
            // Background Image
            mBackImageView = new ImageView(getContext());
            // Both image views start at size 0 and receive the view's size in onSizeChanged.
            // onLayout reapplies these params.
            mBackParams = new LayoutParams(0, 0);
            this.addView(mBackImageView, mBackParams);
        }

        if(mForeImageView == null
                && mForeParams == null) {
            // Forward Image
            mForeImageView = new ImageView(getContext());
            mForeParams = new LayoutParams(0, 0);
            this.addView(mForeImageView, mForeParams);
        }
    }

    private void initParameters() {
        if(mBrush == null) {
            mBrush = SmartBrush.getInstance();
        }

        if(mThreadPool == null) {
            // One worker thread with an unbounded queue runs painting calls one at a time in
            // submission order, so stroke points reach the brush in touch order.
            mThreadPool = new ThreadPoolExecutor(1,
                    1,
                    0,
                    TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>());
        }
    }

    /**
     * Description:
     * 计算与上次触摸点的距离
     *
     * @param location
     * @return boolean
     */
    private boolean isDistanceNotLong(PointF location) {
        float distance = PointMath.distanceBetweenFirst(mLastTouch, location);
        if(distance < sMaxMoveDistance) {
            return true;
        }

        return false;
    }

    /**
     * Description:
     * 去除掉过于微小的移动，防限制屏幕抖动
     *
     * @param location
     * @return
     */
    private boolean isDistanceNotMove(PointF location) {
        float distance = PointMath.distanceBetweenFirst(mLastTouch, location);
        if(distance < sMinMoveDistance) {
            return true;
        }

        return false;
    }

    /**
     * Description:
     *   将屏幕上的点转换到原始抠图区域的点
     *
     * @param touch
     * @return
     */
    private PointF calculatePointInMatteImage(PointF touch) {
        float x = touch.x / mBaseScale;
        float y = touch.y / mBaseScale;

        return new PointF(x, y);
    }

    /**
     * Description:
     *   设定笔触大小
     *
     * @param scale
     * @return
     */
    private int calculateRadius(float scale) {
        // Example: mBaseScale 1.6875 and scale 1 give a radius of 27 and a path step of 27 / 24 =
        // 1.125. The step is derived from the radius before it is clamped to 2..128.
        float temp = sRadius * (mBaseScale / scale);
        mPathStep = temp / sStepPart;
        if(temp < 2) {
            temp = 2;
        }

        if(temp > 128) {
            temp = 128;
        }

        // A step of at least 1 keeps the interpolation loops advancing.
        if(mPathStep < 1) {
            mPathStep = 1;
        }

        if(mPathStep > 24) {
            mPathStep = 24;
        }

        return (int) temp;
    }

    /**
     * Description:
     *   异步处理抠图绘图区域
     *
     * @param location
     */
    private void brushMatteImage(final PointF location) {
        // Painting runs off the UI thread. The display timer picks up its results.
        mPendingPaints.incrementAndGet();
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // 提交耗时线程代码 进行绘制处理
                try {
                    if(mBrush != null) {
                        mBrush.painting(location);
                    }
                } finally {
                    mPendingPaints.decrementAndGet();
                }
            }
        });
    }

    /**
     * Description:
     *   按照频率更新笔触绘制过程，避免过度绘制消耗
     */
    private void updateBrush() {
        // At most one timer runs at a time. The handler cancels it and clears the field once no
        // painting is left, so the next stroke starts a fresh one.
        if(mTimer == null) {
            mTimer = new Timer();
            // Every 60 ms the timer thread takes a snapshot of the current mode's image and posts
            // it to the main thread.
            mTimer.scheduleAtFixedRate(new TimerTask() {
                public void run() {
                    if(mBrush != null) {
                        Bitmap temp = null;
                        switch (mShowType) {
                            case Cover: {
                                temp = mBrush.coverImage();
                                break;
                            }
                            case Eraser: {
                                temp = mBrush.retainImage();
                                break;
                            }
                            default:
                                break;
                        }

                        Message message = mHandler.obtainMessage();
                        message.obj = temp;
                        mHandler.sendMessage(message);
                    }
                }
            }, 0, sUpdateTime);
        }
    }

    /**
     * Description:
     *   主线程更新UI，显示笔触绘制过程
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message message) {
            updateShowImage((Bitmap) message.obj);
            message.obj = null;

            // Refreshing stops after the frame in which no painting is left. If the finger is
            // already up, the full-resolution view replaces the preview.
            if(mPendingPaints.get() == 0) {
                if(mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;

                    if(!mIsTouching) {
                        resizeCover();
                    }
                }
            }
        }
    };

    /**
     * Description:
     *   更新视图显示内容
     *
     * @param image
     */
    private void updateShowImage(Bitmap image) {
        // A null image leaves the current one in place. A non-null image becomes owned by this
        // view and is recycled when the next one arrives, so callers must not reuse it.
        if(image != null) {
            if(mShowBitmap != null) {
                mShowBitmap.recycle();
            }
            mShowBitmap = image;
            mForeImageView.setImageBitmap(mShowBitmap);
        }
    }

    /**
     * Description:
     *   处理最终抠图视图放大显示
     */
    private void resizeCover() {
        // Replaces the reduced preview with a source-sized image. Cover enlarges the cover image,
        // while Eraser enlarges the mask and combines it with the full-size source.
        Bitmap orginal = null;
        Bitmap show = null;

        switch (mShowType) {
            case Cover: {
                orginal = mBrush.coverImage();
                show = Bitmap.createScaledBitmap(orginal, mRgb.getWidth(), mRgb.getHeight(), true);
                break;
            }
            case Eraser: {
                orginal = mBrush.currentAlphaImage();
                Bitmap scale = Bitmap.createScaledBitmap(orginal, mRgb.getWidth(), mRgb.getHeight(), true);
                show = ImageBasicOperation.combineRgbAndAlpha(mRgb, scale);
                scale.recycle();
                break;
            }
            default:
                break;
        }

        updateShowImage(show);

        orginal.recycle();
    }

    /**
     * Description:
     *   沿主方向按步长在两点之间插值生成路径点
     */
    private ArrayList<PointF> calculateFittingPathStart(PointF start, PointF end) {
        // The loop steps along the axis with the larger extent, so that delta is never zero and k
        // is finite. Example: (0,0) to (10,4) with step 2 gives x 0, 2, 4, 6, 8 and y 0, 0.8, 1.6,
        // 2.4, 3.2.
        ArrayList<PointF> pathArray = new ArrayList<PointF>();

        float disX = PointMath.distanceXBetweenFirst(start, end);
        float disY = PointMath.distanceYBetweenFirst(start, end);
        float dltX = PointMath.deltaXBetweenFirst(start, end);
        float dltY = PointMath.deltaYBetweenFirst(start, end);
        if(disX > disY) {
            float k = dltY / dltX;
            if(dltX >= 0) {
                for(float i=0; i<dltX; i+=mPathStep) {
                    float x = start.x + i;
                    float y = start.y + i * k;
                    pathArray.add(new PointF(x, y));
                }
            }
            else {
                for(float i=0; i>dltX; i-=mPathStep) {
                    float x = start.x + i;
                    float y = start.y + i * k;
                    pathArray.add(new PointF(x, y));
                }
            }
        }
        else {
            float k = dltX / dltY;
            if(dltY >= 0) {
                for(float i=0; i<dltY; i+=mPathStep) {
                    float y = start.y + i;
                    float x = start.x + i * k;
                    pathArray.add(new PointF(x, y));
                }
            }
            else {
                for(float i=0; i>dltY; i-=mPathStep) {
                    float y = start.y + i;
                    float x = start.x + i * k;
                    pathArray.add(new PointF(x, y));
                }
            }
        }

        return pathArray;
    }

    public enum ShowType {
        Cover,
        Eraser,
    }

}
