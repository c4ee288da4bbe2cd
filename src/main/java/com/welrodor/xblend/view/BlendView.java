/*
 * Shows a base bitmap with a blended bitmap laid over it, and lets the user move, scale and rotate
 * the blended layer by touch, passing every blend mode, transform and alpha change to an
 * ImageBlender. The base goes into a background ImageView, and the blender's show image goes into
 * a ShowImageView of the same size centred on top of it. Setup runs once on the first size change,
 * or again through renewBlendView; both need setBase and setBlend to be called first. During a
 * gesture a one-shot Timer asks a single-thread executor for the show image, and a Handler then
 * puts that image into the foreground view. mergeLayers bakes the result into a new base, and
 * releaseBlender tears everything down.
 */
package com.welrodor.xblend.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garvenor.tj.oldkits.TJUtil;
import com.garvenor.tj.oldkits.ImageBlender;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 用于显示图片和合成影像的自定义控件
 * 
 */
public class BlendView extends RelativeLayout {
	/**
	 * 混合的模式, a setBlendMode code (9 = overlay)
	 */
	public int blendMode=9;
	/**
	 * 私有变量的默认刷新时间
	 */
	private final int UPDATE_TIME = 60;
	// ----------------------------------private status---------------------------------
	private ImageView mBackgroundView;
	/**
	 * Recreated by initParatmeters after resetInnerParameters sets it to null, so a reference
	 * taken earlier from getForegroundView points at a removed view after a merge or renew.
	 */
	private ShowImageView mForegroundView;
	private Bitmap mBase = null;
	private Bitmap mBlend = null;
	private Point mInitSize;
	public boolean isCanTouch=true;
	// ------------------------------------Timer Thread----------------------------
	// -主要是消息队列的处理-----------------------------------
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A null obj comes from the refresh task when mBlender has been released; it is
			// skipped so the image already shown stays.
			if (msg.obj != null) {
				mForegroundView.updateShowImage((Bitmap) msg.obj);
			}
		}
	};
	/**
	 * Volatile because onTouchEvent reads it without the lock that autoUpdate and closeTimer hold,
	 * while the timer thread clears it.
	 */
	private volatile Timer mTimer = null;
	/**
	 * A single worker, so refresh tasks run one at a time in the order they were submitted.
	 */
	private ExecutorService mThread = null;
	private ImageBlender mBlender = null;

	// ----------------------------------OperateBitmap Parameters--------------
	private enum TouchMode {
		NONE, DRAG, ZOOM
	};// 多点触屏,拖拉和缩放

	private TouchMode mTouchMode = TouchMode.NONE;
	private Point mAbsoluteTranslate = null;// 移动平移值
	private PointF mLastPointer = null;// 移动时，上一次的坐标点

	private float mAbsoluteScale = 1.0f;// 缩放比例值
	private float mAbsoluteDegree = 0.0f;// 旋转角度
	private float mTransparencyValue = 0.0f;// 透明度
	private float mLastDistance = 0.0f;// 两个手指缩放时，上一次的距离值
	private float mLastRotation = 0.0f;// 两个手指旋转时，上一次的旋转值

	public BlendView(Context context) {
		super(context);
		initParatmeters();
	}

	public BlendView(Context c, AttributeSet attrs) {
		super(c, attrs);
		initParatmeters();
	}

	public BlendView(Context c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle);
		initParatmeters();
	}

	// ******************************return variable*****************************
	/**
	 * 获取背景显示图像控件
	 */
	public ImageView getBackgroundView() {
		return mBackgroundView;
	}

	/**
	 * 获取前景显示图像控件
	 */
	public ShowImageView getForegroundView() {
		return mForegroundView;
	}

	public Bitmap getBase() {
		return mBase;
	}

	public void setBase(Bitmap mBase) {
		this.mBase = mBase;
	}

	public Bitmap getBlend() {
		return mBlend;
	}

	public void setBlend(Bitmap mBlend) {
		// Touch is enabled again whenever a new blend bitmap is supplied.
		this.isCanTouch=true;
		this.mBlend = mBlend;
	}

	//******************************methods for blend*************************
	/**
	 * 初始化底图和混合图
	 */
	public void initBlender(){
		// Without both bitmaps nothing is initialised, and the blender keeps its previous state.
		if(isBaseAndBlendIllegal())
			return;
		
		// The starting scale fits the blend to the base, and it becomes the value that two-finger
		// zooming multiplies.
		mAbsoluteScale=TJUtil.calculateRelativeScale(mBlend, mBase);
		mBlender.initBase(mBase);
		mBlender.initBlend(mBlend, mAbsoluteScale);
		// Applies the stored mode again (default 9) so a fresh blender shows the last chosen mode;
		// the result reaches the screen only through the handler message below.
		keepBlendMode();
		TJUtil.sentHandlerInfoDelay(mHandler, mBlender.getShowImage());// 向消息队列发送消息
	}

	/**
	 * 当有新的图片或者条件发生变化时，保存原来的合成模式
	 */
	public void keepBlendMode(){
		// Uses the same codes as setBlendMode (0 to 16).
		switch (blendMode) {
		case 0:
			mBlender.normal();
			break;
		case 1:
			mBlender.darken();
			break;
		case 2:
			mBlender.lighten();
			break;
		case 3:
			mBlender.mltiply();
			break;
		case 4:
			mBlender.colorBurn();
			break;
		case 5:
			mBlender.linerBurn();
			break;
		case 6:
			mBlender.screen();
			break;
		case 7:
			mBlender.colorDodge();
			break;
		case 8:
			mBlender.linearDodge();
			break;
		case 9:
			mBlender.overlay();
			break;
		case 10:
			mBlender.softLight();
			break;
		case 11:
			mBlender.hardLight();
			break;
		case 12:
			mBlender.vivdLight();
			break;
		case 13:
			mBlender.linearLight();
			break;
		case 14:
			mBlender.pinLight();
			break;
		case 15:
			mBlender.difference();
			break;
		case 16:
			mBlender.exclusion();
			break;
		}
	}

	/**
	 * 程序置地调用，调用各个滤镜
	 * @param type
	 */
	public void setBlendMode(int type){
		blendMode = type;
		// The code is stored even when it is outside 0 to 16; such a code changes nothing now, and
		// keepBlendMode ignores it too.
		switch (type) {
		case 0:
			normal();
			break;
		case 1:
			darken();
			break;
		case 2:
			lighten();
			break;
		case 3:
			mltiply();
			break;
		case 4:
			colorBurn();
			break;
		case 5:
			linerBurn();
			break;
		case 6:
			screen();
			break;
		case 7:
			colorDodge();
			break;
		case 8:
			linearDodge();
			break;
		case 9:
			overlay();
			break;
		case 10:
			softLight();
			break;
		case 11:
			hardLight();
			break;
		case 12:
			vivdLight();
			break;
		case 13:
			linearLight();
			break;
		case 14:
			pinLight();
			break;
		case 15:
			difference();
			break;
		case 16:
			exclusion();
			break;
		
		}
	}
	
	
	/**
	 * 合并两个图层，将合成结果覆盖在底图上
	 * 
	 * @return 底图和混合图的合成图
	 */
	public Bitmap mergeLayers() {

		if (isBaseAndBlendIllegal())
			return null;

		// The executor is shut down through TJUtil before the blender is released, and it is set
		// to null so that initParatmeters creates a new one.
		TJUtil.closeAndWaittingThreadFinished(mThread);
		mThread=null;

		// Must run before resetInnerParameters, which discards the blender and resets the scale,
		// degree and translate that the result is drawn with.
		Bitmap resultBitmap = getResultImage();

		resetInnerParameters();

		TJUtil.freeBitmap(mBase);
		TJUtil.freeBitmap(mBlend);
		// The returned bitmap and the new base are the same object; with mBlend null, the view
		// shows only the merged base until setBlend and renewBlendView are called.
		mBase = resultBitmap;
		mBlend = null;

		initParatmeters();

		initBackAndForeView();

		return resultBitmap;
	}

	/**
	 * 重新初始化合成视图，当长时间不用，或者底图和混合图发生变化时调用
	 */
	public void renewBlendView() {
		if (isBaseAndBlendIllegal())
			return;

		TJUtil.closeAndWaittingThreadFinished(mThread);
		mThread=null;
		
		// Rebuilds from scratch with the same two bitmaps: the transform values return to
		// identity, and initBlender then computes the starting scale again.
		resetInnerParameters();

		initParatmeters();

		initBackAndForeView();
		initBlender();
	}

	/**
	 * 退出时调用，释放混合器、图片和线程
	 */
	public void releaseBlender() {
		
		TJUtil.closeAndWaittingThreadFinished(mThread);
		mThread=null;
		
		// The blender is released before the images and mBlender is left null, so a pending
		// refresh task posts null; because releaseAllImages clears both bitmaps, renewBlendView
		// does nothing until setBase and setBlend are called again.
		mBlender.releaseParameter();
		releaseAllImages();
		mBlender=null;
	}

	/**
	 * 设置混合图的透明度参数
	 * @param value
	 */
	public void setTransparencyValue(float value) {
		// The value is a percentage: 25 gives the foreground view an alpha of 1 - 25/100 = 0.75,
		// and getResultImage uses the same value for the merged layer.
		mTransparencyValue = value;
		mForegroundView
				.setAlpha(1 - mTransparencyValue / ((float) 100));
	}

	/**
	 * 获取混合图的旋转角度
	 */
	public float getAbsoluteDegree() {
		// Touch rotation subtracts changes in the finger angle, so the stored degree has the
		// opposite sign; this getter and getResultImage both negate it.
		return -mAbsoluteDegree;
	}

	/**
	 * 获取混合图的缩放比例
	 */
	public float getAbsoluteScale() {
		return mAbsoluteScale;
	}

	/**
	 * 获取混合图的平移坐标
	 */
	public Point getAbsoluteTranslate() {
		return mAbsoluteTranslate;
	}

	/**
	 * 获取混合图的透明度
	 */
	public float getTransparencyValue() {
		return mTransparencyValue;
	}

	/**
	 * 设置混合图的各个参数
	 * 
	 * @param scale
	 *            缩放比例
	 * @param degree
	 *            旋转角度
	 * @param translate
	 *            平移坐标
	 */
	public void setParameters(float scale, float degree, Point translate) {
		mAbsoluteScale = scale;// 比例值
		mAbsoluteDegree = degree;// 旋转角度
		mAbsoluteTranslate = translate;// 移动平移值

		// The blender receives translate, then rotate, then scale, and translate must not be null;
		// unlike touch moves, the blender's own values are not read back here.
		mBlender.blenderTranslate(translate.x, translate.y);
		mBlender.blenderRotate(degree);
		mBlender.blenderScale(scale);
	}
	
	/**
	 * 借助modes中的函数调整透明度
	 * @param image 显示的透明度值
	 */
	public void changingBlendAlpha(Bitmap image){
		// Runs on the caller's thread and shows the new image at once, not through the timer.
		mBlender.changingBlendAlpha(image);
		mForegroundView.updateShowImage(mBlender.getShowImage());
	}
	
	/**
	 * 借助modes中的函数显示选区
	 * @param image 显示选区值，选中区域透明才能显示
	 */
	public void copyBlendAlpha(Bitmap image){
		mBlender.copyBlendAlpha(image);
		mForegroundView.updateShowImage(mBlender.getShowImage());
	}
	
	/**
	 * 返回混合层的ALPHA值
	 * @return
	 */
	public Bitmap getBlendAlphaImage(){
		return mBlender.getBlendAlphaImage();
	}
	
	/**
	 * 返回混合层的结果，其中RGB是混合结果，ALPHA是混合层的ALPHA
	 * @return
	 */
	public Bitmap getBlendResultImage(){
		return mBlender.getBlendResultImage();
	}
	
	/**
	 * 返回混合层的结果中的RGB，至ALPHA为透明
	 * @return
	 */
	public Bitmap getBlendResultRGBImage(){
		return mBlender.getBlendResultRGBImage();
	}
	
	/**
	 * 返回混合层的结果中的ALPHA，及源ALPHA图
	 * @return
	 */
	public Bitmap getBlendResultAplhaImage(){
		return mBlender.getBlendResultAplhaImage();
	}
	
	/**
	 * 得到选中图片最终结果
	 * 
	 * @return
	 */
	public Bitmap getResultImage() {
		// The foreground is drawn with the negated stored degree and the current scale and
		// translate; a transparency of 25 gives an alpha of (int)(0.75 * 255) = 191.
		return TJUtil.redrawForeImageOnBackImage(mBlender.getBlendResultImage(), mBase
				, -mAbsoluteDegree, mAbsoluteScale, mAbsoluteTranslate, ((int) (((1 - mTransparencyValue / (float) 100)) * 0xff)));
	}
	
	//******************************methods for mode*************************
	public void normal(){
		// Each mode method below switches the blender and shows its new image at once on the
		// caller's thread; setBlendMode picks one of them by code.
		mBlender.normal();
		mForegroundView.updateShowImage(mBlender.getShowImage());
	}
	
	public void darken(){
		mBlender.darken();
		mForegroundView.updateShowImage(mBlender.getShowImage());
	}
	
	public void lighten(){
		mBlender.lighten();
		mForegroundView.updateShowImage(mBlender.getShowImage());
	}
	
	public void mltiply(){
		mBlender.mltiply();
		mForegroundView.updateShowImage(mBlender.getShowImage());
	}
	
	public void colorBurn(){
		mBlender.colorBurn();
		mForegroundView.updateShowImage(mBlender.getShowImage());
	}
	
	public void linerBurn(){
		mBlender.linerBurn();
		mForegroundView.updateShowImage(mBlender.getShowImage());
	}
	
	public void screen(){
		mBlender.screen();
		mForegroundView.updateShowImage(mBlender.getShowImage());
	}
	
	public void colorDodge(){
		mBlender.colorDodge();
		mForegroundView.updateShowImage(mBlender.getShowImage());
	}
	
	public void linearDodge(){
		mBlender.linearDodge();
		mForegroundView.updateShowImage(mBlender.getShowImage());
	}
	
	public void overlay(){
		mBlender.overlay();
		mForegroundView.updateShowImage(mBlender.getShowImage());
	}
	
	public void softLight(){
		mBlender.softLight();
		mForegroundView.updateShowImage(mBlender.getShowImage());
	}
	
	public void hardLight(){
		mBlender.hardLight();
		mForegroundView.updateShowImage(mBlender.getShowImage());
	}
	
	public void vivdLight(){
		mBlender.vivdLight();
		mForegroundView.updateShowImage(mBlender.getShowImage());
	}
	
	public void linearLight(){
		mBlender.linearLight();
		mForegroundView.updateShowImage(mBlender.getShowImage());
	}
	
	public void pinLight(){
		mBlender.pinLight();
		mForegroundView.updateShowImage(mBlender.getShowImage());
	}
	
	public void difference(){
		mBlender.difference();
		mForegroundView.updateShowImage(mBlender.getShowImage());
	}
	
	public void exclusion(){
		mBlender.exclusion();
		mForegroundView.updateShowImage(mBlender.getShowImage());
	}
	//******************************override method for layout****************************
	boolean first=true;
	/**
	 * 初始化完成时调用，当得到屏幕宽度和高度时调用
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Setup runs only on the first size change, when getWidth and getHeight are known; if the
		// bitmaps are missing at that point, later size changes do not retry, and renewBlendView
		// must be called instead.
		if(first){
			first=false;
			
			if(isBaseAndBlendIllegal())
				return;

			initBackAndForeView();
			
			initBlender();
		}
	}
	
	/**
	 * 触屏事件处理：单指拖动，双指缩放和旋转
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(!isCanTouch)
			return false;
		
		// Masking drops the pointer index bits, so the ACTION_POINTER_DOWN of a second finger is
		// matched.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:// 当第一个触点按下时，手势开始
			// The timer fires only once, because its task cancels it. Any later event that finds
			// mTimer null starts another refresh.
			if(mTimer==null)
				autoUpdate();
			
			mTouchMode = TouchMode.DRAG;
			mLastPointer.x = event.getX();
			mLastPointer.y = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:// 按下
			if(mTimer==null)
				autoUpdate();
			
			// The starting distance and angle are taken here so that the first move compares
			// against them.
			mTouchMode = TouchMode.ZOOM;
			mLastDistance = TJUtil.spacing(event);
			mLastRotation = TJUtil.rotation(event);
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP: // 按后松开，旋转操作则停止，等待再down开始下一次旋转操作
			// Lifting any finger ends the gesture, so moves by the remaining finger are ignored
			// until a new ACTION_DOWN.
			mTouchMode = TouchMode.NONE;
			closeTimer();
			break;
		case MotionEvent.ACTION_MOVE:// 当触点按下且移动时，缩放和拖动操作开始
			if(mTimer==null)
				autoUpdate();
			
			if (mTouchMode == TouchMode.DRAG) {// 单点拖动模式
				// Example: a last pointer of (100, 50) and an event at (112, 47) add 12 and -3 to
				// the translate; fractions are truncated on each move.
				mAbsoluteTranslate.x += (int) (event.getX() - mLastPointer.x);// 水平移动
				mAbsoluteTranslate.y += (int) (event.getY() - mLastPointer.y);// 垂直移动

				mBlender.blenderTranslate(mAbsoluteTranslate.x,
						mAbsoluteTranslate.y);
				// The blender's translate is read back, so any limit the blender applies replaces
				// the local value.
				mAbsoluteTranslate.x=mBlender.getBlenderTranslateX();
				mAbsoluteTranslate.y=mBlender.getBlenderTranslateY();

				mLastPointer.x = event.getX();
				mLastPointer.y = event.getY();
			} else if (mTouchMode == TouchMode.ZOOM) {// 多点拖动/缩放模式

				// //////////////////////////////////////////计算图片缩放////////////////
				float newDistance = TJUtil.spacing(event);
				// Example: a scale of 1.0 with the distance going from 200 to 220 becomes 1.1, and
				// is then replaced by whatever value the blender keeps.
				mAbsoluteScale *= (newDistance / mLastDistance); // 水平和垂直比例值

				mBlender.blenderScale(mAbsoluteScale);
				
				mAbsoluteScale = mBlender.getBlenderScale();
				
				mLastDistance = newDistance;
				// ///////////////////////////////////计算图片旋转，两次计算间需要同时产生新值//////////////////////
				float newRotation = TJUtil.rotation(event);
				// The degree moves opposite to the finger angle, and the last angle is updated on
				// each move so that no change is counted twice.
				mAbsoluteDegree -= (newRotation - mLastRotation);

				mBlender.blenderRotate(mAbsoluteDegree);
				
				mLastRotation = newRotation;// 再一次的值
			}
			break;
		}
		return true;
	}


	// ******************************Private Method*************************
	/**
	 * 初始化私有变量
	 */
	private void initParatmeters() {
		// Each member is created only when it is null, so the constructors build everything, while
		// renew and merge rebuild only what resetInnerParameters and the executor shutdown set to
		// null.
		if (mBackgroundView == null)
			mBackgroundView = new ImageView(getContext());
		if (mForegroundView == null)
			mForegroundView = new ShowImageView(getContext());
		if (mThread == null)
			mThread = Executors.newSingleThreadExecutor();
		if(mBlender==null)
			mBlender=new ImageBlender();
		if(mLastPointer==null)
			mLastPointer=new PointF(0, 0);
		if(mAbsoluteTranslate==null)
			mAbsoluteTranslate=new Point(0, 0);
	}

	/**
	 * @return true 底图和混合图都没有准备好
	 */
	boolean isBaseAndBlendIllegal() {
		// True when either bitmap is missing.
		if (mBase == null || mBlend == null)
			return true;

		return false;
	}

	/**
	 * 初始化并显示背景和前景控件
	 */
	public void initBackAndForeView() {
		if (mBase != null) {
			// Both children get the base's aspect-fit size and are centred, so the foreground
			// overlays the background pixel for pixel; the view must already have its size.
			mInitSize=TJUtil.aspectFitImageInRectangleArea(mBase, getWidth(), getHeight());
			LayoutParams subViewParams = new LayoutParams(
					mInitSize.x,mInitSize.y);
			subViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

			// Adding a child that still has a parent throws, so this class calls this method only
			// on first setup or after resetInnerParameters has removed both children.
			this.addView(mBackgroundView, subViewParams);
			this.addView(mForegroundView, subViewParams);

			mBackgroundView.setImageBitmap(mBase);
		}
	}

	/*** 启动定时刷新 */
	private synchronized void autoUpdate() {
		// The local copy lets the task cancel only the timer it belongs to.
		final Timer timer = new Timer();
		mTimer = timer;
		//定时刷新前景显示图像
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				update();
				// With a delay of 0 and a period of 60 ms, the task runs once and then cancels its
				// own timer, so each new touch event can start another refresh.
				closeTimer(timer);
			}
		}, 0, UPDATE_TIME);
	}

	private synchronized void closeTimer(Timer timer) {
		// The identity check stops an old task from cancelling a newer timer that autoUpdate has
		// put in mTimer.
		if (mTimer == timer)
			closeTimer();
	}

	/*** 在后台线程取出显示图像并发送到消息队列 */
	private void update() {
		try {
			// The show image is fetched on the executor, and the bitmap reaches the view through
			// mHandler, on the thread whose looper was current when the view was constructed.
			mThread.execute(new Runnable() {
				@Override
				public void run() {
					Bitmap tempImage = null;
					
					if(mBlender!=null)
						tempImage=mBlender.getShowImage();
					
					Message msg=mHandler.obtainMessage();
					msg.obj=tempImage;
					mHandler.sendMessage(msg);
					
				}
			});
		} catch (Exception e) {
			// Submission throws when mThread has been shut down or is null during a merge, renew
			// or release; the refresh is then skipped.
			System.out.println("error");
		}
	}

	/**
	 * 关闭定时线程
	 */
	public synchronized void closeTimer() {
		if (mTimer != null) {
			// Cancelling does not stop a task that is already running.
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * 释放内存图片
	 */
	private void releaseAllImages() {
		TJUtil.freeBitmap(mBase);
		TJUtil.freeBitmap(mBlend);
		
		releaseImageViewDrawable();
		mBase = null;
		mBlend = null;

		System.gc();
	}

	private void releaseImageViewDrawable() {
		mForegroundView.setImageBitmap(null);

		mBackgroundView.setImageBitmap(null);
	}

	private void resetInnerParameters() {

		// The blender and both views are dropped, not reused, so initParatmeters must run before
		// any of them is used again.
		mBlender.releaseParameter();
		mBlender=null;

		releaseImageViewDrawable();
		removeView(mBackgroundView);
		removeView(mForegroundView);
		mBackgroundView = null;
		mForegroundView = null;

		mAbsoluteScale = 1.0f;
		mAbsoluteDegree = 0.0f;
		// The translate is replaced with a new Point, so a Point returned earlier by
		// getAbsoluteTranslate no longer follows the view.
		mAbsoluteTranslate = new Point(0, 0);
	}

}
