/*
 * Activity where the user brushes over a blended image to edit its matte, then passes the edited
 * alpha image on. onCreate picks one of two input sets from the static flags
 * NewBlednActivity.isMatting and NewFilterActivity.blendPending, decodes the image files named in
 * the intent extras and hands them to a MagicMatteView with the blend scale, rotation, offset and
 * transparency. The buttons switch brush mode, clear strokes, leave, or save. Saving writes an
 * alpha image from the view to a file, keeps its path in the static changedMattePath, and either
 * returns it as a result or starts the filter screen with it.
 */
package com.garvenor.tj.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.garvenor.tj.R;
import com.garvenor.tj.activity.newfilter.NewFilterActivity;
import com.garvenor.tj.util.BitmapSaver;
import com.garvenor.tj.util.DensityUtils;
import com.garvenor.tj.util.PreferenceUtil;
import com.garvenor.tj.imageprocessingsupportengine.BitmapRecycler;
import com.garvenor.tj.view.MagicMatteView;

public class MatteActivity extends Activity  implements View.OnClickListener{

	private MagicMatteView matteView;
	private Bitmap baseBitmap;
	private Bitmap resultRgbBitmap;
	private Bitmap blendBitmap;
	private Bitmap resultAlphaBitmap;
    public static final String MATTE_CHANGE_ACTION = "com.garvenor.tj.imageprocessingsupport.BlendActivity.matteChange";
    /**
     * Set to true only when saving on the filter path. Being static, it stays set after this
     * activity finishes.
     */
    public static boolean matteChanged = false;
    public static String changedMattePath;

	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_matte);
		Intent intent = getIntent();
		initViews();

		Bitmap blend = null;
		Bitmap alpha = null;
		Bitmap base = null;
		Bitmap resultRGB = null;
		Point blendMove = new Point();
		float blendTransparency = 0.0f;
		float blendScale = 0;
		float blendDegree = 0;
		
		// The matting branch is tested first, so if both flags are set the blend-screen extras
		// win. If neither is set, every bitmap stays null and the transform values keep their zero
		// defaults.
		if (NewBlednActivity.isMatting) {
			
			// 得到所有的blend 信息
			blendScale = intent.getExtras().getFloat("com.garvenor.tj.imageprocessingsupport.BlendActivity.blendScale");
			blendDegree = intent.getExtras().getFloat("com.garvenor.tj.imageprocessingsupport.BlendActivity.blendDegree");
			blendMove =  (Point) intent.getExtras().getParcelable("com.garvenor.tj.imageprocessingsupport.BlendActivity.blendTranslate");
			blendTransparency = intent.getExtras().getFloat("com.garvenor.tj.imageprocessingsupport.BlendActivity.blendTransparency");

			blend = BitmapFactory.decodeFile(intent.getExtras().getString("com.garvenor.tj.imageprocessingsupport.BlendActivity.blendBlend"));
			base = BitmapFactory.decodeFile(intent.getExtras().getString("com.garvenor.tj.imageprocessingsupport.BlendActivity.blendBase"));
			resultRGB = BitmapFactory.decodeFile(intent.getExtras().getString("com.garvenor.tj.imageprocessingsupport.BlendActivity.blendResultRGB"));
			alpha = BitmapFactory.decodeFile(intent.getExtras().getString("com.garvenor.tj.imageprocessingsupport.BlendActivity.blendResultAlpha"));
		} else if (NewFilterActivity.blendPending) {
			blendScale = intent.getExtras().getFloat("com.garvenor.tj.imageprocessingsupport.BlendActivity.blendScale");
			blendDegree = intent.getExtras().getFloat("com.garvenor.tj.imageprocessingsupport.BlendActivity.blendDegree");
			blendMove =  (Point) intent.getExtras().getParcelable("com.garvenor.tj.imageprocessingsupport.BlendActivity.blendTranslate");
			blendTransparency = intent.getExtras().getFloat("com.garvenor.tj.imageprocessingsupport.BlendActivity.blendTransparency");
			
			base = BitmapFactory.decodeFile(intent.getExtras().getString("com.garvenor.tj.NewFilterActivity.FilterBase"));
			resultRGB = BitmapFactory.decodeFile(intent.getExtras().getString("com.garvenor.tj.NewFilterActivity.FilterBlend"));
			alpha = BitmapFactory.decodeFile(intent.getExtras().getString("com.garvenor.tj.NewFilterActivity.FilterResultAlpha"));
			blend = BitmapFactory.decodeFile(intent.getExtras().getString("com.garvenor.tj.NewFilterActivity.FilterResultRGB"));
			
		}

		// The values returned by BitmapSaver.copyBitmap are the ones kept in fields, handed to the
		// view and later passed to BitmapRecycler in releaseBitmaps.
		baseBitmap = BitmapSaver.copyBitmap(base);
		resultRgbBitmap = BitmapSaver.copyBitmap(resultRGB);
		resultAlphaBitmap = BitmapSaver.copyBitmap(alpha);
		blendBitmap = BitmapSaver.copyBitmap(blend);

		// 初始化一些视图
		matteView.setSourceBitmap(baseBitmap);
		matteView.updateMatteWithAlpha(blendBitmap, resultRgbBitmap, resultAlphaBitmap, blendScale, blendDegree, blendMove, blendTransparency);
 		// Assigned only at the end of onCreate. The back button in onClick finishes through this
 		// field.
 		activity = this;
	}
	
	@Override
	public void onClick(View view) {
	 	 switch (view.getId()) {
			case R.id.rd_undo://撤销刷子
				  matteView.clearBrushStrokes();
				break;
			case R.id.rd_color://清除背景  保留背景 和  保留前景
			 	Log.i("ii", "iblend");
				// true selects the clearing brush. The rd_gray button below sets false for the
				// other mode.
				matteView.setClearBrushFlag(true);
				break;
			case R.id.rd_gray://清除背景  保留背景 和  保留前景
			 	Log.i("ii", "iblend");
				matteView.setClearBrushFlag(false);
				break;
			case R.id.koutu_back_home:
		 		activity.finish();
				break;
		 	case R.id.koutu_save:
				if (NewBlednActivity.isMatting) {//修改搜索图片的抠图

					// The flag is cleared before saving, so the next time this screen opens it
					// does not take the matting branch unless the flag is set again.
					NewBlednActivity.isMatting = false;
					
		  			//获取处理后的图片更新原图
					saveAndSetResult(NewBlednActivity.class,RESULT_OK);
				} else if (NewFilterActivity.blendPending) {//修改滤镜图片的抠图
					// blendPending stays true, so the filter branch is still selected on any later
					// open. Any stored adjust_result preference is removed before the new matte is
					// saved and the filter screen is started.
					NewFilterActivity.blendPending = true;
					matteChanged = true;
					if (PreferenceUtil.contains(getApplicationContext(), "adjust_result")) {
						PreferenceUtil.remove(getApplicationContext(), "adjust_result");
					}
					saveAndStartActivity(NewFilterActivity.class);
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void onDestroy() {
	 	super.onDestroy();
	 	// The view is reset before the bitmaps it was given are recycled.
	 	matteView.reset();
	 	// 释放资源 
		releaseBitmaps();
	}
	
	/**
	 * 初始化视图
	 */
	private void initViews() {
		// 顶部
		RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.title_bar);
		// 底部
		LinearLayout buttomBar = (LinearLayout) findViewById(R.id.linearLayout);
		// 容器
		RelativeLayout rlContainer = (RelativeLayout) findViewById(R.id.rl_container);

		matteView = new MagicMatteView(getApplicationContext());

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Leaves 44dp free at the top and bottom of the container. For example, at a density of
		// 3.0 this is about 132px each.
		lp.topMargin = DensityUtils.dipToPx(getApplicationContext(), 44.0F);
		lp.bottomMargin = DensityUtils.dipToPx(getApplicationContext(), 44.0F);
		lp.addRule(RelativeLayout.START_OF);
		rlContainer.addView(matteView, lp);
	}
	
	//释放位图
    private void releaseBitmaps() {
        BitmapRecycler.recycle(resultRgbBitmap);
        BitmapRecycler.recycle(blendBitmap);
        BitmapRecycler.recycle(resultAlphaBitmap);
        BitmapRecycler.recycle(baseBitmap);
    	
        resultRgbBitmap = null;
        blendBitmap = null;
        resultAlphaBitmap = null;
        baseBitmap = null;
        // The fields are nulled after recycling so no recycled bitmap stays referenced. System.gc
        // only requests a collection.
        System.gc();
 	}
    
    /**
     *activity back
     * */
	private void saveAndSetResult(Class activityName,int result){
		System.out.println("Back");
		Intent startIntent = new Intent(MatteActivity.this, activityName);
		// 获取处理后的图片更新原图
		Bitmap matteChangingAlphaImage = matteView
				.getMatteChangingAlphaImage();
		MatteActivity.changedMattePath = BitmapSaver.saveBitmap(
				getApplicationContext(), matteChangingAlphaImage,
				null, "change");
		startIntent.putExtra(MATTE_CHANGE_ACTION,
				MatteActivity.changedMattePath);
		// 释放bitmap内存
		matteChangingAlphaImage.recycle();
		setResult(result, startIntent);
		finish();
	}
	
	/**
	 * 保存后用startActivity返回
	 * */
	private void saveAndStartActivity(Class activityName) {
		System.out.println("Back");
		Intent startIntent = new Intent(MatteActivity.this, activityName);
		// 获取处理后的图片更新原图
		Bitmap matteChangingAlphaImage = matteView
				.getMatteAlphaImage();
		MatteActivity.changedMattePath = BitmapSaver.saveBitmap(
				getApplicationContext(), matteChangingAlphaImage,
				null, "change");
		startIntent.putExtra(MATTE_CHANGE_ACTION,
				MatteActivity.changedMattePath);
		// 释放bitmap内存
		matteChangingAlphaImage.recycle();
		startActivity(startIntent);
		finish();
	}
}
