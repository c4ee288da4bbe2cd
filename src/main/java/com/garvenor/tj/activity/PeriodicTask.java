package com.garvenor.tj.activity;

import java.util.TimerTask;

/**
 * Runs every second on the Timer's thread and asks the add-text screen's UI handler to redraw.
 */
class PeriodicTask extends TimerTask {

	private final AddTextActivity activity;

	PeriodicTask(AddTextActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.uiHandler.sendEmptyMessage(0);
	}
}
