package com.garvenor.tj.activity;

import android.view.View;

/**
 * A colour swatch: makes its colour the picker's and the text's.
 */
class ColorButtonListener implements View.OnClickListener {

	private final AddTextActivity activity;
	private final int[] colors;
	private final int index;

	ColorButtonListener(AddTextActivity activity, int[] colors, int index) {
		this.activity = activity;
		this.colors = colors;
		this.index = index;
	}

	@Override
	public void onClick(View v) {
		activity.colorPicker.setColor(colors[index]);
		activity.onColorSelected(colors[index]);
	}
}
