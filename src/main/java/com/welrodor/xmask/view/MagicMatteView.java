/*
 * Composites a background image and an editable matte into nested layers inside this view: this
 * layout holds mShowView, which holds the centered mScreenView, which stacks the background
 * ImageView under the AlphaPaintingView. initBackgroundLayer must run before initMatteLayer,
 * because the matte setup passes mBack to OpencvUtil. Both must run before the first
 * onSizeChanged, which sizes and places every layer from mBack, mFilm and the stored scale,
 * degree, translate and transparency. Single-finger touches go down to the painting view, and a
 * second finger turns the gesture into pinch-zoom and pan of mShowView, kept inside bounds by
 * offsetBorder. Most public methods just forward to mPaintingView.
 */
package com.welrodor.xmask.view;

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

import com.garvenor.tj.oldkits.TJUtil;
import com.garvenor.tj.oldkits.OpencvUtil;
import com.welrodor.xmask.utils.TouchEventUtil;

/**
 * 处理四个部分的合成，同时响应用户与手机的交互
 */
public class MagicMatteView extends RelativeLayout
{
	//--------------------------------------params-----------------------------------------
	private boolean isFirstIn = true;
	private static final float MAX_SCALE = 10f;
	private static final float MIN_SCALE = 1f;
	/**
	 * Half the horizontal gap between this view and the fitted screen view, set once in
	 * onSizeChanged; offsetBorder multiplies it by (scale - 1) to get how far the zoomed layer may
	 * shift.
	 */
	private float mBorderX;
	private float mBorderY;
    //---------------------------init params-------------------------------------
	private Point mInitTranslate = new Point(0, 0);
	private Point mInitScreenViewSize = null;					// 初始中间显示区域大小
	
	//---------------------------renovate params----------------------------------
	private AlphaPaintingView mPaintingView = null;
	private ImageView mBackgroundView = null;					// 背景
	private RelativeLayout mShowView = null;
	private FrameLayout mScreenView = null;
	private PointF mOldPointer;
	
	//----------------------------use params--------------------------------------
	private float mLaseDistance;
	/**
	 * Scratch array reused on every move to read mShowView's matrix without allocating.
	 */
	private float[] mMatrixValus = new float[9];
	private Bitmap mBack;
	private Bitmap mFilm;


private boolean mZoomFlag = false;	// 默认不执行缩放和移动
private float mInitScale = 1;
private float mInitDegree = 0;
/**
 * A percentage; onSizeChanged maps it to alpha 1 - t/100, so 25 gives 0.75 and 100 gives a fully
 * transparent matte.
 */
private float mTransparency = 0;

public MagicMatteView(Context context)
{
    super(context);
    initParameters();
}

public MagicMatteView(Context context, AttributeSet attrs)
{
	super(context, attrs);
	initParameters();
}

public MagicMatteView(Context context, AttributeSet attrs, int defStyle)
{
	super(context, attrs, defStyle);
	initParameters();
}

public void cancelTimer()
{
	mPaintingView.cancelTimer();
}

public void initBackgroundLayer(Bitmap back)
{
	mBack = back;
}

public void initMatteLayer(Bitmap film, Bitmap matte, 
		                   float scale, float degree, 
		                   Point translate, float transparency)
{
	mInitScale = scale;
	mInitDegree = degree;
	mInitTranslate = translate;
	mTransparency = transparency;
	// The adjusted film uses mBack, so it is null-dependent on initBackgroundLayer having been
	// called first; the result is what initPaintingView later sizes.
	mFilm = OpencvUtil.castingBackAlphaToForeAlpha(film, mBack, mInitDegree,
            mInitScale, mInitTranslate.x, mInitTranslate.y);
	mPaintingView.initMatte(mFilm, matte);
}
public void initMatteLayer(Bitmap film, Bitmap rgb, Bitmap alpha,
		float scale, float degree, 
		Point translate, float transparency)
{
	mInitScale = scale;
	mInitDegree = degree;
	mInitTranslate = translate;
	mTransparency = transparency;
	mFilm = OpencvUtil.castingBackAlphaToForeAlpha(film, mBack, mInitDegree,
			mInitScale, mInitTranslate.x, mInitTranslate.y);
	mPaintingView.initMatte(mFilm, rgb, alpha);
}
public void releaseParameters()
{
	// Brush state is released before the bitmaps; after this call mBack is null, so
	// initBackgroundLayer must run again before any initMatteLayer.
	mPaintingView.releaseBrushParameters();
	releaseAllImages();
}

public void setClearBrushFlag(boolean flag)
{
	mPaintingView.setClearBrushFlag(flag);
}

public boolean undo()
{
	return mPaintingView.undo();
}

public Bitmap getMatteImage()
{
	return mPaintingView.getMatteImage();

}
public Bitmap getMatteAlphaImage()
{
	return mPaintingView.getMatteAlphaImage();
}
public Bitmap getMatteChangingAlphaImage()
{
	return mPaintingView.getMatteChangIngAlphaImage();
}

public Bitmap getResultImage()
{
	return null;
}

@Override
protected void onSizeChanged(int w, int h, int oldw, int oldh)
{
	super.onSizeChanged(w, h, oldw, oldh);
	// Builds the hierarchy only on the first size change, so later resizes keep the current zoom
	// and layer positions.
	if(isFirstIn)
	{
		isFirstIn = false;
		RelativeLayout.LayoutParams showViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
				                                                     LayoutParams.MATCH_PARENT);
		mShowView.setBackgroundColor(Color.TRANSPARENT);
		
		// The screen view size comes from mBack and this view's width, and it is the reference for
		// every later offset and scale.
		mInitScreenViewSize = TJUtil.aspectFitImageInSquareArea(mBack, getWidth());
		RelativeLayout.LayoutParams screenViewParams = new RelativeLayout.LayoutParams(mInitScreenViewSize.x, 
				                                                                       mInitScreenViewSize.y);
		screenViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		RelativeLayout.LayoutParams backgroundViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 
				                                                        LayoutParams.MATCH_PARENT);
		mScreenView.removeAllViews();
		mScreenView.addView(mBackgroundView , backgroundViewParams);
		if(mBackgroundView != null)
		{
			mBackgroundView.setImageBitmap(mBack);
		}
		// Example: back 1000 px wide, screen 500 px, scale 2 gives paintScale 1.0, so a 300x200
		// film becomes a 300x200 painting view.
		Point paintingViewSize = initPaintingView(mFilm, mInitScale);
	    RelativeLayout.LayoutParams paintingViewParams = new RelativeLayout.LayoutParams(paintingViewSize.x, paintingViewSize.y);
	    mScreenView.addView(mPaintingView, paintingViewParams);
		// Centering comes first, then the translate is added on top; both add to the current X and
		// Y rather than replacing them.
		float offsetX = mInitScreenViewSize.x / 2.0f - paintingViewSize.x / 2.0f;
		float offsetY = (float) mInitScreenViewSize.y / 2.0f - (float) paintingViewSize.y / 2.0f;
		mPaintingView.setX(mPaintingView.getX() + offsetX);
		mPaintingView.setY(mPaintingView.getY() + offsetY);
		mPaintingView.setRotation(mInitDegree);
		// The translate is in back-image pixels, so it is scaled to screen pixels: with screen 500
		// and back 1000, translate.x 100 moves the view 50 px.
		float backgroundScale = (float) mInitScreenViewSize.x / (float) mBack.getWidth();
		offsetX = mInitTranslate.x * backgroundScale;
		offsetY = mInitTranslate.y * backgroundScale;
		mPaintingView.setX(mPaintingView.getX() + offsetX);
		mPaintingView.setY(mPaintingView.getY() + offsetY);
		mPaintingView.setAlpha(1.0f - mTransparency / 100f);
		mShowView.removeAllViews();
		mShowView.addView(mScreenView, screenViewParams);
		removeAllViews();
		addView(mShowView, showViewParams);

		mScreenView.setBackgroundColor(Color.TRANSPARENT);
		
		// Point fields and getWidth are ints, so the halving truncates before the float store:
		// width 1081 and screen 1080 give 0, not 0.5.
		mBorderX = (getWidth() - mInitScreenViewSize.x) / 2;
		mBorderY = (getHeight() - mInitScreenViewSize.y) / 2;
	}	
}

@Override
public boolean dispatchTouchEvent(MotionEvent event) 
{
	// Every event returns true, so this view consumes the whole gesture even when children ignore
	// it.
	switch (event.getAction()&MotionEvent.ACTION_MASK) 
	{
	case MotionEvent.ACTION_DOWN:
		// A down event is always forwarded, so the painting view sees the start of a stroke before
		// any zoom begins.
		super.dispatchTouchEvent(event);
		break;
		
	case MotionEvent.ACTION_POINTER_DOWN:
		// From here until ACTION_UP, moves are no longer forwarded; lifting only the second finger
		// does not clear the flag.
		mZoomFlag = true;
		mLaseDistance = TouchEventUtil.spacingOfTwoFinger(event);
		mOldPointer = TouchEventUtil.middlePointFOfTwoFinger(event);
		break;
		
	case MotionEvent.ACTION_MOVE:
		if(!mZoomFlag) 
		{
			super.dispatchTouchEvent(event);
			break;
		}
		// Moves with three or more pointers change nothing.
		if (event.getPointerCount() == 2) 
		{
			// 处理缩放
			float newDistance = TouchEventUtil.spacingOfTwoFinger(event);
			// The last distance is replaced after each move, so the factor is incremental: 200 px
			// to 220 px gives 1.1 on top of the current scale.
			float scaleFactor = newDistance / mLaseDistance;
			scaleFactor = TJUtil.checkingScale(mShowView.getScaleX(), scaleFactor);
			mShowView.setScaleX(mShowView.getScaleX() * scaleFactor);
			mShowView.setScaleY(mShowView.getScaleY() * scaleFactor);
			scaleRadius();
			mLaseDistance = newDistance;
			
			// 处理移动
			PointF newPointer = TouchEventUtil.middlePointFOfTwoFinger(event);
			// The pan follows the shift of the two-finger midpoint and is applied after scaling,
			// then corrected by checkingBorder.
			mShowView.setX(mShowView.getX() + newPointer.x - mOldPointer.x);
			mShowView.setY(mShowView.getY() + newPointer.y - mOldPointer.y);
			mOldPointer = newPointer;

			checkingBorder();
		}
		break;
	
	case MotionEvent.ACTION_UP:
		if(!mZoomFlag)
		{
			super.dispatchTouchEvent(event);
			break;
		}
		mZoomFlag = false;		
	    break;
	}
	return true;
}

private void initParameters()
{
	if(mShowView == null)
	{
		mShowView = new RelativeLayout(getContext());
	}
	
	if(mScreenView == null)
	{
		mScreenView = new FrameLayout(getContext());
	}
	
	if(mPaintingView == null)
	{
		mPaintingView = new AlphaPaintingView(getContext());
	}
	
	if(mBackgroundView == null)
	{
		mBackgroundView = new ImageView(getContext());
	}
}

private Point initPaintingView(Bitmap bitmap, float scale)
{
	Point size = new Point(0, 0);
	float paintScale = (float) mInitScreenViewSize.x / (float) mBack.getWidth() * scale;
	size.x = (int) ((float) bitmap.getWidth() * paintScale);
	size.y = (int)  ((float) bitmap.getHeight() * paintScale);
	return size;
}

private void checkingBorder()
{
	PointF offset = offsetBorder();
	mShowView.setX(mShowView.getX() + offset.x);
	mShowView.setY(mShowView.getY() + offset.y);
	// At exactly scale 1 the layer is snapped back to the origin, whatever offset was computed.
	if(mShowView.getScaleX() == 1.0f)
	{
		mShowView.setX(0);
		mShowView.setY(0);		
	}
}

/**
 * Returns the shift that brings the zoomed layer back inside bounds; with scale 1 or less it is
 * (0, 0).
 */
private PointF offsetBorder()
{
	PointF offset = new PointF(0, 0);
	if(mShowView.getScaleX() > 1.0f)
	{
		mShowView.getMatrix().getValues(mMatrixValus);
		// The left edge may be at most -mBorderX*(s-1), so no more than the original border shows;
		// with mBorderX 0 and scale 2, any positive translation is pulled back to 0.
		if(mMatrixValus[Matrix.MTRANS_X] > - (mBorderX * (mShowView.getScaleX() - 1.0f)))
		{
			offset.x =  - (mMatrixValus[Matrix.MTRANS_X] + mBorderX * (mShowView.getScaleX() - 1.0f));
		}
		// The right-edge check runs second, so when both edges fail its correction overrides the
		// left one.
		if(mMatrixValus[Matrix.MTRANS_X] + mShowView.getWidth() * mShowView.getScaleX() - mBorderX * (mShowView.getScaleX() - 1.0f) < getWidth())
		{
			offset.x = getWidth() - (mMatrixValus[Matrix.MTRANS_X] + mShowView.getWidth() * mShowView.getScaleX() - mBorderX * (mShowView.getScaleX() - 1.0f)); 
		}
		if(mMatrixValus[Matrix.MTRANS_Y] > - (mBorderY * (mShowView.getScaleY() - 1.0f)))
		{
			offset.y =  - (mMatrixValus[Matrix.MTRANS_Y] + mBorderY * (mShowView.getScaleY() - 1.0f));
		}
		if(mMatrixValus[Matrix.MTRANS_Y] + mShowView.getHeight() * mShowView.getScaleY() - mBorderY * (mShowView.getScaleY() - 1.0f) < getHeight())
		{
			offset.y = getHeight() - (mMatrixValus[Matrix.MTRANS_Y] + mShowView.getHeight() * mShowView.getScaleY() - mBorderY * (mShowView.getScaleY() - 1.0f)); 
		}
	}
	return offset;
}

private void scaleRadius()
{
	// Passes the absolute scale, not the per-move factor, so the brush radius tracks the total
	// zoom.
	mPaintingView.scaleRadius(mShowView.getScaleX());
}

private void releaseAllImages()
{
	TJUtil.freeBitmap(mBack);
	TJUtil.freeBitmap(mFilm);
	mFilm = null;
	mBack = null;
	// Clears both views so that neither draws a freed bitmap.
	mBackgroundView.setImageBitmap(null);
	mPaintingView.setImageBitmap(null);
	System.gc();
}

/**
 * Cycles 0, 1, 2 on each call, starting from 0, so the first call returns 1.
 */
int preState = 0;
@SuppressWarnings("deprecation")
public int changeCurrentColor(){
	preState++;
	if(preState >= 3){
		preState = 0;
	}
	switch (preState) {
	case 0:
		// State 0 shows the background image; 1 and 2 hide it behind a solid white or black fill.
		mBackgroundView.setImageBitmap(mBack);
		mBackgroundView.setBackgroundColor(Color.TRANSPARENT);
		break;
	case 1:
		mBackgroundView.setImageBitmap(null);
		mBackgroundView.setBackgroundColor(Color.parseColor("#ffffff"));
		break;
	case 2:
		mBackgroundView.setImageBitmap(null);
		mBackgroundView.setBackgroundColor(Color.parseColor("#000000"));
		break;
	}
	return preState;
}

}
