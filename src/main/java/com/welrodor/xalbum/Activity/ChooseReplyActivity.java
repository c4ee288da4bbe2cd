/*
 * Lets the user choose between two options, stored as position 1 for the share row and 0 for the
 * interest row, and returns the choice to the caller. The "position" extra sets the first choice
 * and its check mark. Tapping a row moves the mark and the value, and OK returns it with result
 * code 3. The interest row shows only for VIP users; others see a VIP row that opens payment, or
 * the login screen when no user is logged in. onResume refreshes this visibility.
 */
package com.welrodor.xalbum.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.zhangtian.tjpayutils.PayActivity;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.LoginActivity;
import com.garvenor.tjutils.VipUtil;
import com.welrodor.xalbum.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 选择回复的界面类
 *
 */
public class ChooseReplyActivity extends Activity {

	private TextView tvOk;
	private TextView tvCancle;
	private RelativeLayout rlayoutShare;
	private RelativeLayout rlayoutInteres;
	private RelativeLayout rlayoutVip;
	private ImageView imgShare;
	private ImageView imgInteres;
	/**
	 * 1 means share, any other value means interest; a missing extra gives 0.
	 */
	private int positoin;
	
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_choosereply);
		
		positoin=getIntent().getIntExtra("position", 0);
		
		findView();
		setListener();
		
	}
	
	/**
	 * 初始化
	 */
	private void findView() {
		imgShare=(ImageView) findViewById(R.id.img_choosereply_share);
		imgInteres=(ImageView) findViewById(R.id.img_choosereply_interes);
		
		// Only the starting mark is made visible here; the other keeps its layout default.
		if (positoin==1) {
			imgShare.setVisibility(ImageView.VISIBLE);
		} else {
			imgInteres.setVisibility(ImageView.VISIBLE);
		}
		
		rlayoutShare=(RelativeLayout) findViewById(R.id.rlayout_choosereply_share);
		rlayoutInteres=(RelativeLayout) findViewById(R.id.rlayout_choosereply_interes);
		rlayoutVip=(RelativeLayout) findViewById(R.id.rlayout_choosereply_vip);
		tvOk=(TextView) findViewById(R.id.tv_choosereply_ok);
		tvCancle=(TextView) findViewById(R.id.tv_choosereply_cancle);
	}
	
	/**
	 * 监听器设置
	 */
	private void setListener() {
		
		tvCancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChooseReplyActivity.this.finish();
			}
		});
		
		tvOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reuses the launching intent, so its other extras go back as well, with position
				// overwritten by the current choice.
				Intent intent=getIntent();
				intent.putExtra("position", positoin);
				setResult(3, intent);
				ChooseReplyActivity.this.finish();
			}
		});
		
		rlayoutShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imgShare.setVisibility(ImageView.VISIBLE);
				imgInteres.setVisibility(ImageView.INVISIBLE);
				positoin=1;
			}
		});
		
		rlayoutInteres.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imgInteres.setVisibility(ImageView.VISIBLE);
				imgShare.setVisibility(ImageView.INVISIBLE);
				positoin=0;
			}
		});
		
		rlayoutVip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A non-null user ID counts as logged in.
				if (Constants.userID != null) {
					//跳转到付费界面
					Intent intent = new Intent(ChooseReplyActivity.this,
							PayActivity.class);
					startActivity(intent);
				} else {
					//转向登陆界面
					Intent intent = new Intent(ChooseReplyActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
			}
		});
		
	}
	
	protected void onResume() {
		super.onResume();
		// Runs on first display and again after the pay or login screen closes, so a newly gained
		// VIP status shows the interest row without reopening this screen.
		if (VipUtil.isVip(this)) {
			rlayoutVip.setVisibility(RelativeLayout.GONE);
			rlayoutInteres.setVisibility(RelativeLayout.VISIBLE);
		} else {
			rlayoutVip.setVisibility(RelativeLayout.VISIBLE);
			rlayoutInteres.setVisibility(RelativeLayout.GONE);
		}
		// MobclickAgent's onResume and onPause calls bracket this screen for analytics.
		MobclickAgent.onResume(this);
	}
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Recorded on every pause, whether the user pressed OK, cancelled or left the screen.
		MobclickAgent.onEvent(getApplicationContext(), "sharechage");
	}
	
}
