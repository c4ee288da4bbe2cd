package com.garvenor.tj;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garvenor.tj.Ui.MainActivity;

/**
 * The step after the logo: opens the main screen with no transition and leaves the back stack.
 */
public class FullscreenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, MainActivity.class));
		overridePendingTransition(0, 0);
		finish();
	}
}
