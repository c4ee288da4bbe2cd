package com.garvenor.tj.activity;

import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

/**
 * Shows the keyboard for the text input dialog, on the UI thread, once the dialog is up.
 */
class ShowKeyboardTask extends TimerTask {

	private final AddTextActivity activity;
	private final InputMethodManager imm;

	ShowKeyboardTask(AddTextActivity activity, InputMethodManager imm) {
		this.activity = activity;
		this.imm = imm;
	}

	@Override
	public void run() {
		activity.uiHandler.post(new Runnable() {
			@Override
			public void run() {
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
		});
	}
}
