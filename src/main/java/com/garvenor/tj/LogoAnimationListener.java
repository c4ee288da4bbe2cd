/*
 * Hands control to the logo screen's navigateToFullscreen when the animation it listens to ends;
 * the start and repeat callbacks do nothing.
 */
package com.garvenor.tj;

import android.view.animation.Animation;

/**
 * Moves on from the logo screen when its fade ends.
 */
class LogoAnimationListener implements Animation.AnimationListener {

	private final LogoActivity logoActivity;

	LogoAnimationListener(LogoActivity logoActivity) {
		this.logoActivity = logoActivity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Runs once per end event, so the next screen opens only after the animation has finished.
		logoActivity.navigateToFullscreen();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
