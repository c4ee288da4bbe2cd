/*
 * Runs an editor that layers a blend bitmap over a base bitmap inside a BlendView. It starts from
 * two bundled drawables and lets the user replace either layer, pick a blend mode, change opacity,
 * swap, merge, crop or matte the layers, and then save and share the result. onClick launches the
 * picker, crop and matte screens. onActivityResult reads their results through static flags and
 * paths on other classes, not through request codes. The current layers are tracked twice: as
 * bitmaps (currentBase, currentBlend) and as source strings (basePath, selectedImagePath), where a
 * bundled layer is named by its drawable id turned into a string so decodeLayer can map it back.
 */
package com.garvenor.tj.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garvenor.tj.R;
import com.garvenor.tj.activity.newfilter.NewFilterActivity;
import com.garvenor.tj.fragment.BackgroundState;
import com.garvenor.tj.fragment.FilterChoiceFragment;
import com.garvenor.tj.imageprocessingsupportengine.BitmapRecycler;
import com.garvenor.tj.util.BitmapSaver;
import com.garvenor.tj.view.Blend.BlendView;
import com.garvenor.tj.view.dialog.AlertDialogBuilder;
import com.welrodor.util.TempFileCleaner;
import com.welrodor.xalbum.util.HashUtil;

public class NewBlednActivity extends Activity implements OnClickListener {

	/**
	 * Intent extra keys for the transform and opacity values that openMatte reads off the
	 * BlendView as it is at launch.
	 */
	public static final String EXTRA_BLEND_SCALE = "com.garvenor.tj.imageprocessingsupport.BlendActivity.blendScale";
	public static final String EXTRA_BLEND_DEGREE = "com.garvenor.tj.imageprocessingsupport.BlendActivity.blendDegree";
	public static final String EXTRA_BLEND_TRANSPARENCY = "com.garvenor.tj.imageprocessingsupport.BlendActivity.blendTransparency";
	public static final String EXTRA_BLEND_TRANSLATE = "com.garvenor.tj.imageprocessingsupport.BlendActivity.blendTranslate";

	/**
	 * The values under these keys are file paths returned by BitmapSaver.save, not bitmaps;
	 * openMatte saves each layer before it launches the matte screen.
	 */
	public static final String EXTRA_BLEND_BASE = "com.garvenor.tj.imageprocessingsupport.BlendActivity.blendBase";
	public static final String EXTRA_BLEND_BLEND = "com.garvenor.tj.imageprocessingsupport.BlendActivity.blendBlend";

	/**
	 * Also path-valued, for the two derived result images, which openMatte recycles right after
	 * saving them.
	 */
	public static final String EXTRA_BLEND_RESULT_RGB = "com.garvenor.tj.imageprocessingsupport.BlendActivity.blendResultRGB";
	public static final String EXTRA_BLEND_RESULT_ALPHA = "com.garvenor.tj.imageprocessingsupport.BlendActivity.blendResultAlpha";
	/**
	 * Image passed to the share step: set by clearBlend after a merge, or read from the live view
	 * in the save branch of onClick when not empty.
	 */
	public static Bitmap resultBitmap;

	/**
	 * Source of the blend layer: a file path, or the string form of R.drawable.forblend or
	 * backblend for a bundled layer. Null means the bundled blend image. It is static, so it
	 * outlives the activity, and it is reset only on save or merge.
	 */
	public static String selectedImagePath = null;

	/**
	 * Blend mode given to every new BlendView and restored by swapLayers.
	 */
	int defaultDegree = 10;
	BlendView blendView;
	/**
	 * These stay null until a swap, pick, merge or matte sets them; swapLayers falls back to
	 * baseBitmap and blendBitmap in that case.
	 */
	Bitmap currentBase;
	Bitmap currentBlend;
	/**
	 * Resized copies of the bundled drawables, kept so decodeLayer can return them without
	 * decoding again.
	 */
	Bitmap baseBitmap;
	Bitmap blendBitmap;
	private RelativeLayout blendSelectLayout;
	private ImageView baseImageView;
	private ImageView blendImageView;
	private ImageView clickBaseView;
	private ImageView clickBlendView;
	private RelativeLayout.LayoutParams workLayoutParams;
	TextView selectBlendText;
	private FrameLayout workView;
	private RadioButton blendRadioButton;
	/**
	 * Set when the crop screen is launched and consumed by onActivityResult to apply the cut
	 * image; the save branch also clears it.
	 */
	public static boolean isCropping = false;
	public static boolean isMatting = false;
	/**
	 * The pickers are started with these codes, but onActivityResult ignores the code and decides
	 * by pickingBase and pickingBlend instead.
	 */
	private final int requestCodeBase = 0;
	private final int requestCodeBlend = 1;
	/**
	 * The layer buttons set exactly one of these before the picker opens; onActivityResult clears
	 * it once the picked image has replaced that layer.
	 */
	private boolean pickingBase = false;
	private boolean pickingBlend = false;
	String basePath = null;
	/**
	 * True after a merge: the merged image is the base, and the blend slot stays empty until the
	 * next pick fills it.
	 */
	boolean isEmpty = false;
	private LinearLayout popupContent;
	PopupWindow blendPopup;
	/**
	 * Set just before openMatte, so that onActivityResult treats the next result as matte output.
	 */
	private boolean pendingMatte = false;
	private SeekBar seekBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newblend);
		initViews();
		loadImages();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the BlendView present at destroy time is released, since onActivityResult may have
		// replaced the one created in setupBlendView.
		blendView.release();
	}

	/**
	 * Needs initViews to have run first, because it writes into the thumbnails and the BlendView
	 * created there.
	 */
	private void loadImages() {
		baseBitmap = BitmapSaver.resize(BitmapFactory.decodeResource(
				getResources(), R.drawable.backblend));
		blendBitmap = BitmapSaver.resize(BitmapFactory.decodeResource(getResources(),
				R.drawable.forblend));
		baseImageView.setImageBitmap(baseBitmap);
		blendImageView.setImageBitmap(blendBitmap);
		blendView.setBase(baseBitmap);
		blendView.setBlend(blendBitmap);
	}

	/**
	 * Last opacity chosen on the seek bar. It is reapplied at the end of onActivityResult, because
	 * a freshly created BlendView would otherwise lack it.
	 */
	float transparencyValue = 0f;

	private void initViews() {
		baseImageView = (ImageView) findViewById(R.id.iv_blend_select_bg);
		blendImageView = (ImageView) findViewById(R.id.iv_bledn_select_fg);
		blendSelectLayout = (RelativeLayout) findViewById(R.id.ll_select_blend);
		selectBlendText = (TextView) findViewById(R.id.tv_select_bledn);
		workView = (FrameLayout) findViewById(R.id.blend_workview);
		clickBaseView = (ImageView) findViewById(R.id.iv_blend_click_bg);
		clickBlendView = (ImageView) findViewById(R.id.iv_bledn_click_fg);
		setupBlendView();
		seekBar = (SeekBar) findViewById(R.id.seek_bar);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Maps seek bar progress to a fraction; for example, progress 45 gives 0.45f.
				transparencyValue = (float) (progress * 0.01);
				blendView.setTransparencyValue(transparencyValue);

			}
		});
		selectBlendText.setText(getString(R.string.tv_10));

	}

	@Override
	public void onBackPressed() {
		// Asks for confirmation: the positive button finishes the activity, and the negative one
		// only dismisses the dialog, so the edit is kept.
		final AlertDialogBuilder builder = new AlertDialogBuilder(
				NewBlednActivity.this);
		builder.builder()
				.setMessage("退出编辑？")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						finish();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int witch) {
						dialog.dismiss();
					}
				}).show();

	}

	private void setupBlendView() {
		// Built with the application context and sized as a square whose side is the display
		// width; a 1080-pixel-wide screen gives a 1080 by 1080 view.
		blendView = new BlendView(getApplicationContext());
		blendView.blendMode = defaultDegree;
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		int blendViewSize = display.getWidth();
		workLayoutParams = new RelativeLayout.LayoutParams(blendViewSize, blendViewSize);
		workLayoutParams.addRule(16);
		workView.addView(blendView, workLayoutParams);
		// Opacity used until the first activity result or seek bar change replaces it with
		// transparencyValue.
		blendView.setTransparencyValue(10f);
	}

	private void showBlendPopup() {
		// A new popup and layout are inflated on every call; nothing reuses the previous one.
		popupContent = (LinearLayout) View.inflate(getApplicationContext(),
				R.layout.pop_up_window_share, null);
		blendPopup = new PopupWindow(popupContent, (int) getResources()
				.getDimension(R.dimen.popwindow_width2), (int) getResources()
				.getDimension(R.dimen.popwindow_heigth2), true);
		LinearLayout layout = (LinearLayout) View.inflate(
				getApplicationContext(), R.layout.item_blend_popup_window, null);
		blendPopup.setAnimationStyle(R.style.selectblendstyle);
		blendPopup.setBackgroundDrawable(new BitmapDrawable());
		int[] location = new int[2];
		// The selector's screen position places the popup's top edge one popup height above it.
		// With the selector at y = 1500 and a popup height of 400, the popup is drawn at y = 1100.
		blendSelectLayout.getLocationOnScreen(location);
		// show the popup just above the blend mode selector
		blendPopup.showAtLocation(blendSelectLayout, Gravity.NO_GRAVITY,
				location[0], location[1] - blendPopup.getHeight());
		popupContent.addView(layout);
		blendPopup.update();
		// Tapping the item layout outside an entry closes the popup without changing the mode.
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				blendPopup.dismiss();
			}
		});
		((TextView) layout.findViewById(R.id.blend_normal))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Each entry dismisses the popup, sets the selector label and stores a
						// mode number from 1 to 17 in blendView.blendMode. The difference and
						// exclusion entries copy their label from the tapped view instead of a
						// string resource.
						blendPopup.dismiss();
						selectBlendText.setText(getString(R.string.tv_10));
						blendView.blendMode = 1;
					}
				});
		((TextView) layout.findViewById(R.id.blend_darken))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						blendPopup.dismiss();
						selectBlendText.setText(getString(R.string.tv_20));
						blendView.blendMode = 2;
					}
				});

		((TextView) layout.findViewById(R.id.blend_lighten))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						blendPopup.dismiss();
						selectBlendText.setText(getString(R.string.tv_30));
						blendView.blendMode = 3;
					}
				});

		((TextView) layout.findViewById(R.id.blend_mltiply))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						blendPopup.dismiss();
						selectBlendText.setText(getString(R.string.tv_40));
						blendView.blendMode = 4;
					}
				});

		((TextView) layout.findViewById(R.id.blend_colorBurn))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						blendPopup.dismiss();
						selectBlendText.setText(getString(R.string.tv_50));
						blendView.blendMode = 5;

					}
				});
		((TextView) layout.findViewById(R.id.blend_linerBurn))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						blendPopup.dismiss();
						selectBlendText.setText(getString(R.string.tv_60));
						blendView.blendMode = 6;
					}
				});
		((TextView) layout.findViewById(R.id.blend_screen))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						blendPopup.dismiss();
						selectBlendText.setText(getString(R.string.tv_70));
						blendView.blendMode = 7;
					}
				});

		((TextView) layout.findViewById(R.id.blend_colorDodge))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						blendPopup.dismiss();
						selectBlendText.setText(getString(R.string.tv_80));
						blendView.blendMode = 8;
					}
				});

		((TextView) layout.findViewById(R.id.blend_linearDodge))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						blendPopup.dismiss();
						selectBlendText.setText(getString(R.string.tv_90));
						blendView.blendMode = 9;
					}
				});

		((TextView) layout.findViewById(R.id.blend_overlay))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						blendPopup.dismiss();
						selectBlendText.setText(getString(R.string.tv_100));
						blendView.blendMode = 10;
					}
				});

		((TextView) layout.findViewById(R.id.blend_softLight))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						blendPopup.dismiss();
						selectBlendText.setText(getString(R.string.tv_110));
						blendView.blendMode = 11;
					}
				});

		((TextView) layout.findViewById(R.id.blend_hardLight))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						blendPopup.dismiss();
						selectBlendText.setText(getString(R.string.tv_120));
						blendView.blendMode = 12;
					}
				});

		((TextView) layout.findViewById(R.id.blend_vivdLight))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						blendPopup.dismiss();
						selectBlendText.setText(getString(R.string.tv_130));
						blendView.blendMode = 13;
					}
				});
		((TextView) layout.findViewById(R.id.blend_linearLight))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						blendPopup.dismiss();
						selectBlendText.setText(getString(R.string.tv_140));
						blendView.blendMode = 14;
					}
				});

		((TextView) layout.findViewById(R.id.bledn_pinLight))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						blendPopup.dismiss();
						selectBlendText.setText(getString(R.string.tv_150));
						blendView.blendMode = 15;
					}
				});

		((TextView) layout.findViewById(R.id.blend_difference))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						blendPopup.dismiss();
						selectBlendText.setText(((TextView) v).getText());
						blendView.blendMode = 16;
					}
				});
		((TextView) layout.findViewById(R.id.blend_exclusion))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						blendPopup.dismiss();
						selectBlendText.setText(((TextView) v).getText());
						blendView.blendMode = 17;
					}
				});
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.back_to_last:
			onBackPressed();
			break;
		case R.id.iv_saveshare:
			// While isEmpty is true, resultBitmap already holds the merged image from clearBlend,
			// so the view is read only otherwise.
			if (!isEmpty) {
				resultBitmap = blendView.getResultImage();
			}
			// The file name is a hash of the current time in milliseconds plus ".png", so saves
			// made at different moments get different names.
			String name = HashUtil
					.hash(String.valueOf(System.currentTimeMillis()));
			String filename = name + ".png";
			String path = TempFileCleaner.saveBitmap(NewBlednActivity.this,
					resultBitmap, filename);
			intent = new Intent(NewBlednActivity.this, XShareActivity.class);
			intent.putExtra("path", path);
			startActivity(intent);
			// The bitmaps are recycled after startActivity, because only the saved path is passed
			// on. Any exception here is swallowed and stops the remaining recycles, for example
			// when currentBase is still null because no swap, pick or merge happened. The finally
			// block resets the static state and finishes either way.
			try {
				currentBase.recycle();
				currentBlend.recycle();
				baseBitmap.recycle();
				blendBitmap.recycle();
			} catch (Exception e) {

			} finally {
				isCropping = false;
				isEmpty = false;
				basePath = null;
				selectedImagePath = null;
				finish();
			}

			break;
		case R.id.iv_blend_select_bg:
			Log.i("select fg", "select fg");
			// Records which layer the picker result should replace, and the two highlight views
			// mark the chosen slot.
			pickingBase = true;
			pickingBlend = false;
			intent = new Intent(getApplicationContext(),
					NewSelectImageActivity.class);
			startActivityForResult(intent, requestCodeBase);
			clickBaseView.setVisibility(View.VISIBLE);
			clickBlendView.setVisibility(View.INVISIBLE);

			break;
		case R.id.iv_bledn_select_fg:
			pickingBlend = true;
			pickingBase = false;
			Log.i("select_bg", "select_bg");
			intent = new Intent(getApplicationContext(),
					NewSelectImageActivity.class);
			startActivityForResult(intent, requestCodeBlend);
			clickBaseView.setVisibility(View.INVISIBLE);
			clickBlendView.setVisibility(View.VISIBLE);
			break;
		case R.id.ll_select_blend:
			// Blend mode, swap, matte and crop need two layers, so a toast refuses them while the
			// blend slot is empty after a merge.
			if (isEmpty) {
				Toast.makeText(NewBlednActivity.this, "请添加图片",
						Toast.LENGTH_SHORT).show();
			} else {
				showBlendPopup();

			}
			break;
		case R.id.iv_blend_exchange:
			if (isEmpty) {
				Toast.makeText(NewBlednActivity.this, "请添加图片",
						Toast.LENGTH_SHORT).show();
			} else {
				swapLayers();
			}
			break;
		case R.id.rd_blend:
			if (isEmpty) {
				Toast.makeText(NewBlednActivity.this, "请添加图片",
						Toast.LENGTH_SHORT).show();

			} else {
				// The button stays unclickable until onActivityResult handles the matte result,
				// which blocks a second launch in the meantime.
				blendRadioButton = (RadioButton) findViewById(R.id.rd_blend);
				blendRadioButton.setClickable(false);
				pendingMatte = true;
				isMatting = true;
				NewFilterActivity.isDoing = false;
				Log.i("radiobutton", "radioButton");
				openMatte();
			}
			break;
		case R.id.rd_merage:
			// Merging does nothing while already empty; confirming runs clearBlend, and cancelling
			// leaves everything as it is.
			if (!isEmpty) {
				AlertDialogBuilder builder = new AlertDialogBuilder(
						NewBlednActivity.this);
				builder.builder()
						.setMessage("是否合并成一张图片？")
						.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int witch) {
										clearBlend();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
			}
			break;
		case R.id.rd_crop:
			if (isEmpty) {
				Toast.makeText(NewBlednActivity.this, "请添加图片",
						Toast.LENGTH_SHORT).show();
			} else {
				// The crop path needs a source string even for a bundled layer, so the string form
				// of the forblend id is used when no file was picked.
				if (selectedImagePath == null) {
					selectedImagePath = String.valueOf(R.drawable.forblend);
				}
				isCropping = true;
				intent = new Intent(NewBlednActivity.this,
						CuttingPhotoActivity.class);
				startActivityForResult(intent, requestCodeBase);
			}

			break;
		default:
			break;
		}

	}

	private void openMatte() {
		Intent intent = new Intent(this, MatteActivity.class);
		// Degree, scale, translation and opacity are read from the view as it is now and passed as
		// plain extras.
		intent.putExtra(EXTRA_BLEND_DEGREE, blendView.getAbsoluteDegree());
		intent.putExtra(EXTRA_BLEND_SCALE, blendView.getAbsoluteScale());
		intent.putExtra(EXTRA_BLEND_TRANSLATE, blendView.getAbsoluteTranslate());
		intent.putExtra(EXTRA_BLEND_TRANSPARENCY,
				blendView.getTransparencyValue());
		// Each bitmap is written to storage, and only the returned path goes into the intent,
		// keeping bitmap data out of the extras.
		Bitmap base = blendView.getBase();
		intent.putExtra(
				EXTRA_BLEND_BASE,
				BitmapSaver.save(getApplicationContext(), base,
						null, "base"));
		Bitmap blend = blendView.getBlend();
		intent.putExtra(
				EXTRA_BLEND_BLEND,
				BitmapSaver.save(getApplicationContext(),
						blend, null, "blend"));
		Bitmap blendResultRGBImage = blendView.getBlendResultRGBImage();
		intent.putExtra(
				EXTRA_BLEND_RESULT_RGB,
				BitmapSaver.save(
						getApplicationContext(), blendResultRGBImage, null,
						"result"));
		Bitmap blendResultAplhaImage = blendView.getBlendResultAplhaImage();
		intent.putExtra(
				EXTRA_BLEND_RESULT_ALPHA,
				BitmapSaver.save(
						getApplicationContext(), blendResultAplhaImage, null,
						"alpha"));

		// Only the two derived result images are recycled after saving; base and blend are left
		// alone.
		BitmapRecycler.recycle(blendResultRGBImage);
		BitmapRecycler.recycle(blendResultAplhaImage);

		System.gc();
		// Request code 0 equals requestCodeBase; onActivityResult tells the matte result apart by
		// pendingMatte, not by this code.
		startActivityForResult(intent, 0);
	}

	final void clearBlend() {

		// Marks the editor empty first, so the next picker result fills the blend slot instead of
		// replacing a chosen layer.
		isEmpty = true;
		blendView.editable = false;
		selectedImagePath = null;
		// The committed image becomes both the new base and the share result. Saving it gives
		// basePath a file that decodeLayer can read if the view is rebuilt later.
		currentBase = blendView.commitResult();
		resultBitmap = currentBase;
		basePath = BitmapSaver.save(getApplicationContext(), currentBase, null, null);
		baseImageView.setImageBitmap(currentBase);
		// The blend thumbnail returns to the pick prompt, and the base highlight is shown.
		blendImageView.setImageResource(R.drawable.iv_blend_select_pic);
		clickBaseView.setVisibility(View.VISIBLE);
		clickBlendView.setVisibility(View.INVISIBLE);
	}

	private void swapLayers() {

		// Before any pick or merge the current bitmaps are null, so the bundled images are used.
		if (currentBase == null) {
			currentBase = baseBitmap;
		}
		if (currentBlend == null) {
			currentBlend = blendBitmap;
		}
		// paths fall back to the bundled resource ids when no image was picked
		String temp = basePath;
		// Trace with nothing picked: temp becomes the backblend id string, basePath becomes the
		// forblend one, and selectedImagePath becomes backblend. The two source names are
		// exchanged just like the bitmaps below. When both are set, they simply trade values.
		if (basePath == null) {
			basePath = String.valueOf(R.drawable.backblend);
			temp = basePath;
		}
		if (selectedImagePath == null) {
			selectedImagePath = String.valueOf(R.drawable.forblend);
			basePath = selectedImagePath;
			selectedImagePath = temp;
		} else {
			basePath = selectedImagePath;
			selectedImagePath = temp;
		}

		Bitmap temporary = currentBase;
		currentBase = currentBlend;
		currentBlend = temporary;
		blendView.setBase(currentBase);
		blendView.setBlend(currentBlend);
		// Swapping resets the mode to the default and rebuilds the blend from the new layer order.
		blendView.blendMode = defaultDegree;
		blendView.rebuildBlend();
		baseImageView.setImageBitmap(currentBase);
		blendImageView.setImageBitmap(currentBlend);

	}

	private Bitmap decodeLayer(String path) {
		// Turns a source string back into a bitmap: the two drawable id strings map to the cached
		// bundled bitmaps, and any other value is decoded as a file path and resized.
		if (path.equals(String.valueOf(R.drawable.forblend))) {
			return blendBitmap;
		}
		if (path.equals(String.valueOf(R.drawable.backblend))) {
			return baseBitmap;
		}
		return BitmapSaver.resize(BitmapFactory.decodeFile(path));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Matte result, handled once per launch because the flag is cleared first. With no data
		// the method returns at once, which also skips the opacity reapply at the end.
		if (pendingMatte) {
			System.gc();
			pendingMatte = false;
			blendRadioButton.setClickable(true);
			if (data == null) {
				return;
			}
			Bundle extras = data.getExtras();
			// The matte screen reports a file path under this key. The decoded image goes to the
			// view as an overlay, and the view's blend result becomes the new blend layer.
			String resultPath = extras
					.getString("com.garvenor.tj.imageprocessingsupport.BlendActivity.matteChange");
			Bitmap blendedImage = BitmapFactory.decodeFile(resultPath);
			blendView.setOverlayImage(blendedImage);
			currentBlend = blendView.getBlendResultImage();
			// Saving the new blend gives selectedImagePath a file, so a later rebuild restores the
			// matted layer rather than the earlier pick.
			selectedImagePath = BitmapSaver.save(
					getApplicationContext(), currentBlend, null, null);
			blendImageView.setImageBitmap(currentBlend);

			BitmapRecycler.recycle(blendedImage);
			System.gc();
		}
		// After a merge, the next pick from either tab fills the blend slot over the merged base
		// and clears isEmpty; pickingBase and pickingBlend are not consulted here.
		if (isEmpty) {
			if (BackgroundState.picked) {
				BackgroundState.picked = false;
				isEmpty = false;
				// Picks from BackgroundState arrive through ImageCropActivity.resultPath; picks
				// from the filter tab arrive through FilterChoiceFragment.pickedPath.
				String puzzlePath = ImageCropActivity.resultPath;
				selectedImagePath = puzzlePath;
				currentBlend = BitmapSaver.resize(BitmapFactory
						.decodeFile(puzzlePath));
				blendView.setBlend(currentBlend);
				blendView.blend();
			}
			if (FilterChoiceFragment.picked) {
				FilterChoiceFragment.picked = false;
				isEmpty = false;
				String filterPath = FilterChoiceFragment.pickedPath;
				selectedImagePath = filterPath;
				currentBlend = BitmapSaver.resize(BitmapFactory
						.decodeFile(filterPath));
				blendView.setBlend(currentBlend);
				blendView.blend();
			}

			// The thumbnail is updated only if one of the two picks arrived; if isEmpty is still
			// true, nothing changed.
			if (!isEmpty) {
				blendImageView.setImageBitmap(currentBlend);
			}
		} else {
			// Normal case: the picked image replaces the layer chosen in onClick. The BlendView is
			// replaced by a fresh one added with the same layout params. The other layer is
			// restored from its source string through decodeLayer, or from the bundled bitmap when
			// that string is null.
			if (BackgroundState.picked) {
				BackgroundState.picked = false;
				String puzzlePath2 = ImageCropActivity.resultPath;
				// A null path ends handling early, skipping the filter and crop checks and the
				// opacity reapply.
				if (puzzlePath2 == null) {
					return;
				}
				Bitmap puzzleBitmap = BitmapSaver.resize(BitmapFactory
						.decodeFile(puzzlePath2));
				if (pickingBase) {
					pickingBase = false;
					// The new view starts without the previous transform or opacity; the mode is
					// set to the default here, and the opacity is restored at the end of the
					// method.
					workView.removeView(blendView);
					blendView = new BlendView(getApplicationContext());
					blendView.blendMode = defaultDegree;
					basePath = puzzlePath2;
					if (selectedImagePath != null) {
						Bitmap titmap = decodeLayer(selectedImagePath);
						blendView.setBlend(titmap);
					} else {
						blendView.setBlend(blendBitmap);
					}
					blendView.setBase(puzzleBitmap);
					workView.addView(blendView, workLayoutParams);
					baseImageView.setImageBitmap(puzzleBitmap);
					currentBase = puzzleBitmap;
				}
				if (pickingBlend) {
					pickingBlend = false;
					workView.removeView(blendView);
					blendView = new BlendView(getApplicationContext());
					blendView.blendMode = defaultDegree;
					selectedImagePath = puzzlePath2;
					if (basePath != null) {
						Bitmap baseBitmap = decodeLayer(basePath);
						blendView.setBase(baseBitmap);
					} else {
						blendView.setBase(this.baseBitmap);
					}
					blendView.setBlend(puzzleBitmap);
					workView.addView(blendView, workLayoutParams);
					blendImageView.setImageBitmap(puzzleBitmap);
					currentBlend = puzzleBitmap;
				}
			}
			// Same replacement for an image chosen in the filter tab, driven by the same
			// pickingBase and pickingBlend flags.
			if (FilterChoiceFragment.picked) {
				FilterChoiceFragment.picked = false;
				String filterPath = FilterChoiceFragment.pickedPath;
				Log.i("path", String.valueOf(filterPath));
				if (filterPath == null) {
					return;
				}
				Bitmap filterBitmap = BitmapSaver.resize(BitmapFactory
						.decodeFile(filterPath));
				if (pickingBase) {
					pickingBase = false;
					workView.removeView(blendView);
					blendView = new BlendView(getApplicationContext());
					blendView.blendMode = defaultDegree;
					basePath = filterPath;
					if (selectedImagePath != null) {
						Bitmap titmap = decodeLayer(selectedImagePath);
						blendView.setBlend(titmap);
					} else {
						blendView.setBlend(blendBitmap);
					}
					blendView.setBase(filterBitmap);
					workView.addView(blendView, workLayoutParams);
					baseImageView.setImageBitmap(filterBitmap);
					currentBase = filterBitmap;
				}
				if (pickingBlend) {
					pickingBlend = false;
					workView.removeView(blendView);
					blendView = new BlendView(getApplicationContext());
					blendView.blendMode = defaultDegree;
					selectedImagePath = filterPath;
					if (basePath != null) {
						Bitmap baseBitmap = decodeLayer(basePath);
						blendView.setBase(baseBitmap);
					} else {
						blendView.setBase(this.baseBitmap);
					}
					blendView.setBlend(filterBitmap);
					workView.addView(blendView, workLayoutParams);
					blendImageView.setImageBitmap(filterBitmap);
					currentBlend = filterBitmap;
				}
			}
			// Crop result: the cut image becomes the view's underlay and the view's alpha image
			// becomes currentBlend, while the thumbnail shows the cut image itself.
			if (isCropping) {
				isCropping = false;
				Bitmap cuttingBitmap = BitmapSaver.resize(BitmapFactory
						.decodeFile(CuttingPhotoActivity.cutPath));
				blendView.setUnderlayImage(cuttingBitmap);
				currentBlend = blendView.getBlendAlphaImage();
				blendImageView.setImageBitmap(cuttingBitmap);

			}
			// Reapplies the last seek bar value to whichever BlendView is now attached.
			blendView.setTransparencyValue(transparencyValue);
		}
	}
}
