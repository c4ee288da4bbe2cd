/*
 * Builds the screen: sets the content layout, looks up a button and four image views, attaches a
 * ViewCallback click handler to the button, then sets drawables on three of the images. initViews
 * must run before setListeners and the setImageResource calls, because both use the fields it
 * fills.
 */
package com.garvenor.tj.imsipermatengine;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;

import com.garvenor.tj.R;

public class MainActivity extends Activity {
	private Button button;
	private ImageView middleImage;
	private ImageView bottomNormalImage;
	private ImageView bottomPressedImage;
	ImageView thumbImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.mipmap.bg_seek_thumb_pic);
		// 初始化控件
		initViews();
		// 初始化监听
		setListeners();
		middleImage.setImageResource(R.drawable.actionsheet_middle_normal);
		bottomNormalImage.setImageResource(R.drawable.actionsheet_bottom_normal);
		bottomPressedImage.setImageResource(R.drawable.actionsheet_bottom_pressed);
	}

	private void initViews() {
		button = (Button) findViewById(R.string.Toast_1);
		middleImage = (ImageView) findViewById(R.string.Toast_10);
		bottomNormalImage = (ImageView) findViewById(R.string.Toast_2);
		bottomPressedImage = (ImageView) findViewById(R.string.Toast_3);
		thumbImage = (ImageView) findViewById(R.string.Toast_4);
	}

	private void setListeners() {
		button.setOnClickListener(new ViewCallback(this));
	}
}
