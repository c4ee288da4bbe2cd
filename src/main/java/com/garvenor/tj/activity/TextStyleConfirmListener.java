package com.garvenor.tj.activity;

import android.content.DialogInterface;
import android.widget.EditText;

import com.js.photosdk.sticker.TextLayer;

/**
 * The edit dialog's OK: the text layer takes the typed text, keeping its font and colour.
 */
class TextStyleConfirmListener implements DialogInterface.OnClickListener {

	private final AddTextActivity activity;
	private final EditText editText;
	private final TextLayer textLayer;

	TextStyleConfirmListener(AddTextActivity activity, EditText editText, TextLayer textLayer) {
		this.activity = activity;
		this.editText = editText;
		this.textLayer = textLayer;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		textLayer.setText(editText.getText().toString());
		textLayer.refresh();
		activity.stickerView.invalidate();
	}
}
