package com.garvenor.tj.activity;

import android.content.DialogInterface;
import android.widget.EditText;

import com.js.photosdk.sticker.TextLayer;

/**
 * The text input dialog's OK: the typed text becomes a text layer in the picker's colour, on the
 * picture that addTextView shows.
 */
class TextConfirmListener implements DialogInterface.OnClickListener {

	private final AddTextActivity activity;
	private final EditText editText;

	TextConfirmListener(AddTextActivity activity, EditText editText) {
		this.activity = activity;
		this.editText = editText;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.textLayer = new TextLayer(activity, editText.getText().toString());
		activity.textLayer.setColor(activity.colorPicker.getColor());
		activity.textLayer.refresh();
		activity.addTextView();
		activity.stickerView.addTextLayer(activity.textLayer);
	}
}
