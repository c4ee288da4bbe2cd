package com.welrodor.xcommon.activity;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/**
 * An Activity that reports its resumes and pauses to the analytics (MobclickAgent).
 */
public class UMActivity extends Activity {
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
