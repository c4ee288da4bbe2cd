/*
 * Screen that lays a masked foreground over a background inside a BlendView, with one of seventeen
 * blend modes and an opacity taken from a seek bar. onCreate runs initBitmap (a white 540x540
 * background plus the foreground cut from the inherited tjBitmap), then addBlendView, then
 * initBtn. Choosing a background from the album (request 100) or editing the mask (request 200)
 * returns through onActivityResult, which rebuilds the view. The fields type, scale, degree,
 * translate and transparencyValue carry the user's choices across these rebuilds. Done writes the
 * blended result and a white mask back into tjBitmap.
 */
package com.welrodor.xblend.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.garvenor.tj.imageprocessingkits.ImageBasicOperation;
import com.garvenor.tj.oldkits.ImageBlender;
import com.welrodor.xalbum.Activity.AddSingleActivity;
import com.welrodor.xblend.R;
import com.welrodor.xblend.view.BlendView;
import com.welrodor.xcommon.activity.TJActivity;
import com.welrodor.xcommon.tjbitmap.Info;
import com.welrodor.xcommon.tjbitmap.TJBitmap;
import com.welrodor.xcommon.utils.CommonUtil;
import com.welrodor.xmask.MaskActivity;

public class BlendActivity extends TJActivity{
	private Bitmap foreBitmap;
	private Bitmap backBitmap;
	
	private BlendView blendView;
	/**
	 * Index of the chosen blend mode, 0 to 16, where buttonN sets N-1; it is reapplied to each new
	 * BlendView and passed to getHQBlend.
	 */
	private int type = 0;
	
	/**
	 * Initial opacity; once the seek bar moves it holds 100 minus the progress.
	 */
	float transparencyValue = (float)10.0;
	
	/**
	 * Foreground transform copied from the view before opening the mask screen, then reapplied
	 * whenever the view is rebuilt.
	 */
	float scale = (float) 1.0;
    float degree = (float) 0.0;
    Point translate = new Point(0,0);
    
    private View doneBtn;
    private View maskBtn;
    private View albumBtn;
    
    private String TAG = "BlendActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		needOr = false;
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_blend);

		// Must follow setContentView, because initView looks up views by id.
		initView();
	}
	
	private void initView(){
		
		// The bitmaps have to exist before addBlendView hands them to the new view.
		initBitmap();
		
		addBlendView();
		
		initBtn();
		
		SeekBar seekBar = (SeekBar)findViewById(R.id.seekBar);
    	seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
    		@Override
    		public void onStopTrackingTouch(SeekBar bar) {
    			
    		}
    	
    		@Override
    		public void onStartTrackingTouch(SeekBar bar) {
    			
    		}
    	
    		@Override
    		public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
    			// The progress is inverted: progress 0 gives 100, and progress 30 gives 70.
    			blendView.setTransparencyValue(100.0f - progress);
    		}
    	});
	}
	
	
	/**
	 * Runs once from initBitmap; the updated mask is stored before getShowBitmap is read for the
	 * foreground.
	 */
	private void prepareBlend(){
		Bitmap mask = tjBitmap.getMaskBitmap();
		
		/******************************准备前景图*******************************/
		//取出alpha通道中的数据
		Bitmap alphaChannel = ImageBasicOperation.readMaskchannelWithIndex(mask, 1);
		//替换mask的第二通道
		Bitmap tempMask = ImageBasicOperation.writeMaskchannelWithIndex(mask,alphaChannel, 2);
		//更新mask
		tjBitmap.updateMaskBitmap(tempMask);
		//生成前景图
		foreBitmap = CommonUtil.scaleBitmap2Show(tjBitmap.getShowBitmap());
	}
	
	private void initBitmap(){
		//生成一个纯色背景图
		backBitmap = Bitmap.createBitmap(540,540,Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(backBitmap);
		canvas.drawRGB(255, 255, 255);
		
		prepareBlend();
	}
	
	private void addBlendView(){
		blendView = new BlendView(getApplicationContext());
    	// The view is made square, display width by display width.
    	int width  =getWindow().getWindowManager().getDefaultDisplay().getWidth();

    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,width);
    	params.addRule(RelativeLayout.START_OF);
    	params.addRule(RelativeLayout.CENTER_IN_PARENT);
    	
    	RelativeLayout workView = (RelativeLayout)findViewById(R.id.workView);
    	// addBlendView runs again after each activity result, so the old BlendView is removed and
    	// the field then points at the new one.
    	workView.removeAllViews();
    	workView.addView(blendView, params);
    	blendView.setTransparencyValue(transparencyValue);
    	blendView.setBase(backBitmap);
    	blendView.setBlend(foreBitmap);
    	
    	Handler handler = new Handler();
    	// Transform and mode are applied after 300 ms rather than at construction. Degree is sent
    	// negated, so a stored 15 reaches the view as -15.
    	handler.postDelayed(new Runnable() {
    		@Override
    		public void run() {
    			blendView.setParameters(scale, -degree, translate);
    			blendView.setBlendMode(type);
    		}
    	}, 300);
    	
    	// The mode is applied a second time, 1000 ms after the view is built.
    	handler.postDelayed(new Runnable() {
    		@Override
    		public void run() {
    			blendView.setBlendMode(type);
    		}
    	}, 1000);
	}
	
	private void initBtn(){
		
		doneBtn = findViewById(R.id.done);
		doneBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Locked before leaving so repeated taps do not start a second exit; onResume
            	// unlocks.
            	lockBtn();
            	onDone();
            }
        });
		
		View backBtn = findViewById(R.id.back);
		backBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	onBackPressed();
            }
        });
		
		
		RadioButton button1 = (RadioButton)findViewById(R.id.button1);
		// Checked at start to match the initial type 0, which is the normal mode.
		button1.setChecked(true);
		RadioButton button2 = (RadioButton)findViewById(R.id.button2);
		RadioButton button3 = (RadioButton)findViewById(R.id.button3);
		RadioButton button4 = (RadioButton)findViewById(R.id.button4);
		RadioButton button5 = (RadioButton)findViewById(R.id.button5);
		RadioButton button6 = (RadioButton)findViewById(R.id.button6);
		RadioButton button7 = (RadioButton)findViewById(R.id.button7);
		RadioButton button8 = (RadioButton)findViewById(R.id.button8);
		RadioButton button9 = (RadioButton)findViewById(R.id.button9);
		RadioButton button10 = (RadioButton)findViewById(R.id.button10);
		RadioButton button11 = (RadioButton)findViewById(R.id.button11);
		RadioButton button12 = (RadioButton)findViewById(R.id.button12);
		RadioButton button13 = (RadioButton)findViewById(R.id.button13);
		RadioButton button14 = (RadioButton)findViewById(R.id.button14);
		RadioButton button15 = (RadioButton)findViewById(R.id.button15);
		RadioButton button16 = (RadioButton)findViewById(R.id.button16);
		RadioButton button17 = (RadioButton)findViewById(R.id.button17);
		
		// Each mode button stores its index in type before calling the matching BlendView method,
		// so later rebuilds and the mask step reuse the same mode.
		button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	type = 0;
            	blendView.normal();
            }
        });
		button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	type = 1;
            	blendView.darken();
            }
        });
		button3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	type = 2;
            	blendView.lighten();
            }
        });
		button4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	type = 3;
            	blendView.mltiply();
            }
        });
		button5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	type = 4;
            	blendView.colorBurn();
            }
        });
		button6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	type = 5;
            	blendView.linerBurn();
            }
        });
		button7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	type = 6;
            	blendView.screen();
            }
        });
		button8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	type = 7;
            	blendView.colorDodge();
            }
        });
		button9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	type = 8;
            	blendView.linearDodge();
            }
        });
		button10.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	type = 9;
            	blendView.overlay();
            }
        });
		button11.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	type = 10;
            	blendView.softLight();
            }
        });
		button12.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	type = 11;
            	blendView.hardLight();
            }
        });
		button13.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	type = 12;
            	blendView.vivdLight();
            }
        });
		button14.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	type = 13;
            	blendView.linearLight();
            }
        });
		button15.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	type = 14;
            	blendView.pinLight();
            }
        });
		button16.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	type = 15;
            	blendView.difference();
            }
        });
		button17.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	type = 16;
            	blendView.exclusion();
            }
        });
		
		albumBtn = findViewById(R.id.albumBtn);
		albumBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	lockBtn();
            	Intent intent = new Intent(BlendActivity.this,AddSingleActivity.class);
        		// Request 100 is handled in onActivityResult, where the picked image becomes the
        		// new background.
        		startActivityForResult(intent, 100);
            }
        });
		maskBtn = findViewById(R.id.maskBtn);
		maskBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	lockBtn();
            	// The background is saved into tjBitmap, and the view's current transform and
            	// opacity are copied into the fields so they can be sent to MaskActivity and
            	// restored later.
            	tjBitmap.createBackBitmap(backBitmap);
            	
            	scale = blendView.getAbsoluteScale();
            	degree = blendView.getAbsoluteDegree();
            	translate = blendView.getAbsoluteTranslate();
            	transparencyValue = blendView.getTransparencyValue();
            	
            	// Combines the background and foreground using the captured transform, giving the
            	// image the high-quality blend works on.
            	Bitmap back = ImageBasicOperation.backCastingForeWithParameters(backBitmap, foreBitmap, scale, degree, translate.x, translate.y);
            	
            	ImageBlender fuse = new ImageBlender();
            	Bitmap rgbFuse = fuse.getHQBlend(back, CommonUtil.scaleBitmap2Show(tjBitmap.getRGBBitmap()), type);
            	// The blend of that image with the display-scaled RGB of tjBitmap, in the current
            	// mode, is stored as tjBitmap's rgb mask bitmap before MaskActivity starts;
            	// request 200 returns the edited result.
            	tjBitmap.createRgbMaskBitmap(rgbFuse);
            	
            	Intent intent = new Intent(BlendActivity.this,MaskActivity.class);
            	intent.putExtra("fromBlend", true);
            	intent.putExtra("scale", scale);
            	intent.putExtra("degree", degree);
            	intent.putExtra("translate_x", translate.x);
            	intent.putExtra("translate_y", translate.y);
            	intent.putExtra("transparency", transparencyValue);
       			startTJActivityForResult(intent, 200);
            }
        });
		
	}
	
	/**
	 * Only the three buttons that leave the screen are disabled; back and the mode buttons stay
	 * active.
	 */
	private void lockBtn(){
		doneBtn.setClickable(false);
		maskBtn.setClickable(false);
		albumBtn.setClickable(false);
	}
	
	private void unLockBtn(){
		doneBtn.setClickable(true);
		maskBtn.setClickable(true);
		albumBtn.setClickable(true);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		unLockBtn();
	}
	
	private void onDone(){
		//生成一个 alpha 通道为纯白的 mask 图
		Bitmap whiteAlpha = ImageBasicOperation.getMaskImageWithSource(backBitmap);
		
		//将 blendView的 resultImage替换成rgb通道图
		Bitmap rgba = blendView.getResultImage();
		
		// Converts the view's result to RGBA form, which is then stored in tjBitmap together with
		// the white-alpha mask before commonDone.
		rgba = ImageBasicOperation.getRgbaImageWithSource(rgba);
		
		tjBitmap.modifyRGBAndMask(rgba, whiteAlpha);
		
		commonDone();
	}
	
	/**
	 * Turns the view scale into a scale between full-size bitmaps. With a 1080-wide background in
	 * a 540-wide view, backScale is 2. With a 540-wide foreground in a 540-wide view, foreScale is
	 * 1. A view scale of 1.5 then gives 3.0.
	 */
	private float getHQScale(Point foreSize, Point backSize){
		float backScale = backSize.x *1.0f /blendView.getBackgroundView().getWidth();
    	float foreScale = foreSize.x * 1.0f / blendView.getForegroundView().getWidth();
    	
    	float scale = blendView.getAbsoluteScale() * backScale / foreScale;
    	
    	return scale;
	}
	
	/**
	 * Scales the view offset by width over the background view width, cut toward zero by the int
	 * casts: width 1080 on a 540 view turns (10, -20) into (20, -40).
	 */
	private Point getHQTranslate(int width){
		float backScale = width*1.0f /blendView.getBackgroundView().getWidth();
		
		Point trans = new Point();
		trans.x = (int)(blendView.getAbsoluteTranslate().x *backScale);
		trans.y = (int)(blendView.getAbsoluteTranslate().y *backScale);
		
		return trans;
	}
	
	@Override
	public void finish() {
		// The timer is stopped at once, and the real finish follows 500 ms later. myFinish calls
		// super.finish directly, because calling finish again would only post another delay.
		blendView.closeTimer();
		
		Handler handler = new Handler();
    	handler.postDelayed(new Runnable() {
    		@Override
    		public void run() {
    			myFinish();
    		}
    	}, 500);
	}
	
	private void myFinish(){
		super.finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results leave the current images and view untouched.
		if (resultCode != RESULT_OK) {
			return;
		} else {
			switch (requestCode) {
			case 100:
				// This local shadows the inherited tjBitmap; only the temporary copy is deleted,
				// after its show bitmap has been read.
				TJBitmap tjBitmap = new TJBitmap(getApplicationContext(),
						(Info) data.getParcelableExtra("info"));

				backBitmap = tjBitmap.getShowBitmap();
				tjBitmap.delete();
				
				backBitmap = CommonUtil.scaleBitmap2Show(backBitmap);
				
				// The opacity is saved before the old view is replaced; scale, degree and
				// translate keep their last stored values.
				transparencyValue = blendView.getTransparencyValue();
				addBlendView();
				break;

			case 200:
				
				TJBitmap tjBitmap2 = new TJBitmap(getApplicationContext(), (Info)data.getParcelableExtra("info"));
				Bitmap rgba = tjBitmap2.getRGBBitmap();
				// Mask channel 2 becomes the foreground alpha, the same channel prepareBlend
				// filled from channel 1.
				Bitmap alpha = tjBitmap2.readMaskchannelByIndex(2);
				foreBitmap = ImageBasicOperation.combineRgbAndAlpha(rgba, alpha);
				foreBitmap = CommonUtil.scaleBitmap2Show(foreBitmap);
				
				addBlendView();
				
				break;
			
			default:
				break;
			}
		}
	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy; the blendView field refers to the most recently built view.
		blendView.releaseBlender();
	}

}
