/*
 * Shows a splash screen that fades the logo in from 30% to full opacity over 1.5 seconds and hands
 * a LogoAnimationListener a reference to this activity. navigateToFullscreen opens
 * FullscreenActivity and closes the splash. The Volley queue created in onCreate is stopped in
 * onDestroy, and the Umeng analytics calls follow the resume and pause lifecycle.
 */
package com.garvenor.tj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.umeng.analytics.MobclickAgent;

public class LogoActivity extends Activity {
	private ImageView logoImage;
	private String title;
	RequestQueue requestQueue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo);
        requestQueue = Volley.newRequestQueue(this);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        logoImage = (ImageView) findViewById(R.id.img_logo_logo);
        startLogoAnimation();
    }

  
    
    
    private void startLogoAnimation() {
		AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
		aa.setDuration(1500);
		logoImage.startAnimation(aa);
		aa.setAnimationListener(new LogoAnimationListener(this));
	}
    
	final void navigateToFullscreen() {
		Intent i = new Intent();
		// The application context is used only to resolve the target class for the explicit
		// intent.
		i.setClass(this.getApplicationContext(), FullscreenActivity.class);
		startActivity(i);
		// Passing 0 for both the enter and exit animations switches screens with no transition,
		// and finishing removes the splash from the back stack.
		overridePendingTransition(0, 0);
		finish();
	}



	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}


	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// The "logo" event is recorded on every pause, including the one caused by leaving for the
		// full-screen screen.
		MobclickAgent.onEvent(getApplicationContext(), "logo");
	}


	@Override
	protected void onDestroy() {
		requestQueue.stop();
		super.onDestroy();
	}

    
    
}
