package com.garvenor.tj.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The add-text screen's main-thread handler: redraws the sticker view when the periodic task asks,
 * so that a text's new font shows.
 */
class UiHandler extends Handler {

	private final AddTextActivity activity;

	UiHandler(AddTextActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (activity.stickerView != null) {
			activity.stickerView.invalidate();
		}
	}
}
