/*
 * Lets the user type text, set its color and typeface over an image, then saves a snapshot as a
 * JPEG and returns its path to the caller. onCreate builds the views, starts a repeating timer,
 * opens the text input dialog and schedules a keyboard task. Color buttons, the color picker and
 * the typeface buttons share two pieces of state, typefaceName and the picker's current color, and
 * each pushes both into textLayer and refreshes it. The OK button draws stickerView into a bitmap,
 * writes it to disk and finishes with the file path as "camera_path".
 */
package com.garvenor.tj.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.garvenor.tj.R;
import com.garvenor.tj.config.StoragePaths;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;
import com.js.photosdk.sticker.PhotoEditor;
import com.js.photosdk.sticker.StickerView;
import com.js.photosdk.sticker.TextLayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class AddTextActivity extends Activity implements View.OnClickListener,ColorPicker.OnColorChangedListener,ColorPicker.OnColorSelectedListener{

	RelativeLayout mainLayout;
	TextLayer textLayer;
	PhotoEditor photoEditor;
	StickerView stickerView;

	private String savedText;
	private String savedPath = null;
	private Button typeface1Button;
	private Button typeface3Button;
	private Button typeface2Button;

	private LinearLayout menuLayout;
	private Button okButton;
	private Button cancelButton;

	private LinearLayout bottomLayout;
	private Button setColorButton;
	private LinearLayout colorPanel;			//颜色面板
	private ScrollView textPanel;					//字体面板


	final Handler uiHandler = new UiHandler(this);

	/**
	 * Runs timerTask every 1000 ms; onDestroy cancels it so it does not outlive the activity.
	 */
	Timer timer = new Timer();
	TimerTask timerTask = new PeriodicTask(this);

	String typefaceName;

	// color
	ColorPicker colorPicker;
	ImageView selectedColorView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addtext);
		photoEditor = new PhotoEditor(this);

		initViews();

		// First run comes 10 ms after scheduling, then one run every 1000 ms.
		timer.schedule(timerTask,10, 1000);

		InputMethodManager imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE);
		showTextDialog();
		Timer timer2 = new Timer();
		// A separate one-shot Timer runs the keyboard task once, 500 ms after the dialog is shown;
		// cancelling timer in onDestroy does not affect it.
		timer2.schedule(new ShowKeyboardTask(this, imm), 500);

	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * UI 初始化
	 */
	private void initViews() {
		
		mainLayout = (RelativeLayout) this.findViewById(R.id.mainLayout);
		
		textPanel = (ScrollView) findViewById(R.id.sl_set_text);
		colorPanel = (LinearLayout) findViewById(R.id.set_text_color);

		LinearLayout scroll_ll = (LinearLayout) findViewById(R.id.scrll_ll);
		// 31 fully opaque ARGB colors, and child i of scroll_ll picks color[i], so the button
		// order in the layout must match this array.
		int color[] = {
				0xFF000000,0XFF626262,0xFFA0A0A0,0XFFD2D2D2,0xFFFFFFFF,
				0xFF7D0100,0XFFE60111,0xFFEA6200,0xFFF39900,0xFFFFF200,0xFFFFF899,
				0xFFB4D565,0XFF8EC51F,0xFF21AE37,0XFF009A43,0XFF009F96,0XFF7DCEF4,0xFF0069B7,
				0xFF01489D,0XFF440163,0xFF601A87,0xFF8858A1,0xFFA98BBC,0xFFC391BF,0xFFF19FC2,
				0xFFEA6AA2,0XFFE4017F,0xFFA4005A,0XFF7D0121,0xFFE5014F,0xFFEA6A76};
		int count = scroll_ll.getChildCount();
		Log.i("count",count+"");
		// Every child but the last gets a listener, and each of those children must be an
		// ImageButton or the cast throws.
		for(int i=0;i<count-1;i++) {
			ImageButton colorBtn = (ImageButton) scroll_ll.getChildAt(i);
			colorBtn.setOnClickListener(new ColorButtonListener(this, color, i)); //针对不同的颜色设置监听事件
		}

		colorPicker = (ColorPicker) findViewById(R.id.picker);
		SVBar svBar = (SVBar) findViewById(R.id.svbar);
		OpacityBar opacityBar = (OpacityBar) findViewById(R.id.opacitybar);
		SaturationBar saturationBar = (SaturationBar) findViewById(R.id.saturationbar);
		ValueBar valueBar = (ValueBar) findViewById(R.id.valuebar);

		// Each attached bar adjusts the picker's color, so getColor reflects all four.
		colorPicker.addSVBar(svBar);
		colorPicker.addOpacityBar(opacityBar);
		colorPicker.addSaturationBar(saturationBar);
		colorPicker.addValueBar(valueBar);

		colorPicker.getColor();
		//To set the old selected color u can do it like this
		colorPicker.setOldCenterColor(colorPicker.getColor());
		// adds listener to the colorpicker which is implemented
		//in the activity



		colorPicker.setOnColorChangedListener(this);
		// Both callbacks go to this activity's methods below, which do the same thing.
		colorPicker.setOnColorSelectedListener(this);
		selectedColorView = (ImageView) findViewById(R.id.show_select_color);
		selectedColorView.setBackgroundColor(colorPicker.getColor());

	}

	/**
	 * Builds a StickerView over the mm drawable, sized to the bitmap's pixel width and height, and
	 * adds it to mainLayout; saveAndReturn and the color callbacks need stickerView to exist
	 * first.
	 */
	final void addTextView() {
		Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.mm);
		stickerView = new StickerView(this, bitmap);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
		stickerView.setLayoutParams(lp);
		mainLayout.addView(stickerView);
		stickerView.setMultiAdd(true);
	}
	private void saveAndReturn() {
		// prepareForSave runs before the capture so the snapshot is taken in the state it sets.
		stickerView.prepareForSave();
		Bitmap bitmap = captureView(stickerView); //截取目标的图象
		if(bitmap!=null) {
			// The fixed name means every save overwrites the same file. savedPath is null when
			// storage is not mounted, compression fails or the write throws, and that null is still returned as
			// camera_path.
			savedPath = saveBitmap(bitmap,"saveTemp");
			Intent intent = new Intent();
			intent.putExtra("camera_path", savedPath); 
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	public Bitmap captureView(View view) {
		// Sized to the view's current size, so the view must already be laid out; a width or
		// height of 0 makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	/**
	 * 将Bitmap 写入 SD卡存储到对应路径
	 */
	public String saveBitmap(Bitmap bitmap, String name) {
		// The path is returned only if storage is mounted and compress returns true; any other
		// outcome falls through to null.
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			File someDir = new File(StoragePaths.saveDir);
			if (!someDir.exists()) {
				// mkdir creates only the last directory level, and its result is not checked.
				someDir.mkdir();
			}
			// name is appended directly, so saveDir must end with a separator; for example,
			// "saveTemp" becomes saveDir + "saveTemp.jpg".
			String fname = StoragePaths.saveDir + name + ".jpg";
			File file = new File(fname);
			try {
				FileOutputStream out = new FileOutputStream(file);
				try {
					// JPEG at quality 90; compress returns false on failure, which leads to null.
					if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
						out.flush();
						return file.getAbsolutePath();
					}
				} finally {
					// Closes the stream on success and on failure; an IOException from close is
					// caught below.
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 输入文字的对话框
	 */
	private void showTextDialog() {
		final EditText editText = new EditText(this);
		AlertDialog.Builder inputDialog = new AlertDialog.Builder(this);
		// The dialog has only a confirm button; TextConfirmListener receives the EditText and
		// reads what was typed when the user confirms.
		inputDialog.setView(editText).setPositiveButton("确定", new TextConfirmListener(this,editText)).show();
	}
	private void showEditDialog(TextLayer textLayer) {
		final EditText editText = new EditText(this);
		AlertDialog.Builder inputDialog = new AlertDialog.Builder(this);
		// Same as showTextDialog, but the confirm listener also gets the TextLayer to change.
		inputDialog.setView(editText).setPositiveButton("确定", new TextStyleConfirmListener(this,editText,textLayer)).show();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_ok:					
			saveAndReturn();
			break;
		case R.id.btn_cancel:
			finish();
			break;
		case R.id.settext:
			Button textBtn = (Button) this.findViewById(R.id.settext);
			// settext and setcolor toggle the two panels so exactly one of them is visible.
			textPanel.setVisibility(View.VISIBLE);
			colorPanel.setVisibility(View.GONE);

			break;
		case R.id.setcolor:
			textPanel.setVisibility(View.GONE);
			colorPanel.setVisibility(View.VISIBLE);
			break;
		case R.id.typeface1:
			Log.i("face1","face1");
			// Each typeface button stores its name (null for the first) in typefaceName, so later
			// color changes reapply it, then pushes the name and the picker's color into
			// textLayer.
			typefaceName = null;
			textLayer.setTypefaceName(typefaceName);
			textLayer.setColor(colorPicker.getColor());
			textLayer.refresh();
			break;
		case R.id.typeface2:
			Log.i("face1","face2");
			typefaceName = "by3500";
			textLayer.setTypefaceName(typefaceName);
			textLayer.setColor(colorPicker.getColor());
			textLayer.refresh();
			break;
		case R.id.typeface3:
			Log.i("face1","face3");
			typefaceName = "bygf3500";
			textLayer.setTypefaceName(typefaceName);
			textLayer.setColor(colorPicker.getColor());
			textLayer.refresh();
			break;
		}


	}
	@Override
	public void onColorChanged(int color) {
		Log.i("onColorChanged","onColorChanged");
		// Reads colorPicker.getColor() instead of the parameter, then reapplies typefaceName with
		// the color so the chosen typeface is kept; invalidate redraws stickerView with the
		// change.
		selectedColorView.setBackgroundColor(colorPicker.getColor());
		textLayer.setTypefaceName(typefaceName);
		textLayer.setColor(colorPicker.getColor());
		textLayer.refresh();
		stickerView.invalidate();
	}
	@Override
	public void onColorSelected(int color) {
		Log.i("onColorSelected","onColorSelected");
		// Does the same as onColorChanged, so the text looks the same whether the color is only
		// changed or confirmed.
		selectedColorView.setBackgroundColor(colorPicker.getColor());
		textLayer.setTypefaceName(typefaceName);
		textLayer.setColor(colorPicker.getColor());
		textLayer.refresh();
		stickerView.invalidate();
	}
}
