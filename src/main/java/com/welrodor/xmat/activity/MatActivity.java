/*
 * Screen for refining a cutout. It reads mask channel 1, or channel 2 when the "tempChannel" extra
 * is set, from the inherited tjBitmap, joins it with the RGB image into orBitmap and shows that in
 * a BorderView. The user draws foreground and background lines. Execute runs mat.imgMat on a
 * worker thread and shows the result as a red overlay, and preview shows a mosaic composite in a
 * PhotoView. Done writes resultBitmap back into tjBitmap and then moves on. lockBtn and unLockBtn
 * keep done, execute and preview from starting while another of them is pending.
 */
package com.welrodor.xmat.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garvenor.tj.imageprocessingkits.GarveNorMatEngine;
import com.garvenor.tj.imageprocessingkits.ImageBasicOperation;
import com.welrodor.xcommon.activity.TJActivity;
import com.welrodor.xcommon.utils.ActivityClassUtil;
import com.welrodor.xcommon.utils.CommonUtil;
import com.welrodor.xmat.R;
import com.bm.library.PhotoView;
import com.welrodor.xmat.view.BorderView;
import com.welrodor.xwebview.WebActivity;

public class MatActivity extends TJActivity
{
	/**
	 * Must be read before initView, because initBorderView picks the mask channel from it.
	 */
	private boolean tempChannel = false;
	private RelativeLayout rootLayout;
	// ------------------------组件--------------------------
	private BorderView borderView;
	private PhotoView preImageView;

	// --------------------------参数--------------------------
	private Bitmap foreBitmap;
	private GarveNorMatEngine mat;
	private Bitmap orBitmap;
	private Bitmap backBitmap;
	private ProgressDialog progressDialog;
	/**
	 * Owned here: it is recycled when undo leaves no paths and again in onDestroy.
	 */
	private Bitmap resultBitmap;
	private View executeBtn;
	private View doneBtn;
	private View previewBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		tempChannel = getIntent().getBooleanExtra("tempChannel", false);
		
		mat = GarveNorMatEngine.getInstance();
		needOr = false;
		setContentView(R.layout.activity_mat);
		initView();
	}

	private void initView()
	{
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("需要2-20s");
		// Not cancelable, so the dialog stays until the worker thread's UI callback dismisses it.
		progressDialog.setCancelable(false);

		rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);

		preImageView = (PhotoView) findViewById(R.id.preImageView);
		preImageView.enable();
		preImageView.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Tapping the preview returns to editing and re-enables the buttons that preview
				// locked.
				borderView.setVisibility(View.VISIBLE);
				preImageView.setVisibility(View.INVISIBLE);
				unLockBtn();
			}
		});
		initBtn();
		initBorderView();
	}

	private void initBorderView()
	{
		Bitmap maskBitmap = tjBitmap.getMaskBitmap();
		int channel = 1;
		if (tempChannel == true)
		{
			channel = 2;
		}
		Bitmap threeAlphaBitmap = ImageBasicOperation.readMaskchannelWithIndex(
				maskBitmap, channel);
		orBitmap = ImageBasicOperation.combineRgbAndAlpha(
				tjBitmap.getRGBBitmap(), threeAlphaBitmap);
		// When the combine yields null, the miss flag is set instead of loading the border view.
		if (orBitmap == null)
		{
			miss = true;
		}
		else
		{
			borderView = (BorderView) findViewById(R.id.boradView);
			borderView.setCutoutImage(orBitmap);
		}
	}

	private void initBtn()
	{
		View backBtn = findViewById(R.id.back);
		backBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		doneBtn = findViewById(R.id.done);
		doneBtn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				lockBtn();
				onDone();
			}
		});

		RadioButton backgroundBtn = (RadioButton) findViewById(R.id.background);
		// Background marking is the tool selected when the screen opens.
		backgroundBtn.setChecked(true);
		backgroundBtn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				borderView.setBackgroundType();
			}
		});

		View foregroundBtn = findViewById(R.id.foreground);
		foregroundBtn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				borderView.setForegroundType();
			}
		});

		View eraserBtn = findViewById(R.id.eraser);
		eraserBtn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				borderView.setEraserType();
			}
		});

		View undoBtn = findViewById(R.id.undo);
		undoBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				borderView.undo();
				// With no paths left, the overlay is hidden and the result freed, so preview and
				// done see no result.
				if (borderView.getPathCount() == 0)
				{
					borderView.setRedImageview(0);
					if (resultBitmap != null)
					{
						resultBitmap.recycle();
						resultBitmap = null;
					}
				}
			}
		});

		executeBtn = findViewById(R.id.execute);
		executeBtn.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Matting needs both foreground and background lines; otherwise the border view
				// supplies the message resource.
				if (!borderView.hasTowTypeLine())
				{
					Toast.makeText(MatActivity.this, getString(borderView.showNoLine()),
							Toast.LENGTH_SHORT).show();
				}
				else
				{
					lockBtn();
					progressDialog.show();
					// The matting runs off the UI thread, and only the overlay update, dialog
					// dismissal and unlock are posted back with runOnUiThread.
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							backBitmap = borderView.getBCResultBitmap();
							foreBitmap = borderView.getFCResultBitmap();
							resultBitmap = mat.imgMat(orBitmap,
									backBitmap,
									foreBitmap,
									getApplicationContext(), 2);
							Bitmap showBitmap = mat
									.imgMatGetShow(resultBitmap);
							runOnUiThread(new Runnable()
							{
								public void run()
								{
									borderView.setRedImageview(0.5f);
									borderView.setRedImage(showBitmap);
									progressDialog.dismiss();
									unLockBtn();
								}
							});
						}
					})
							.start();
				}
			}
		});

		View helpBtn = findViewById(R.id.help);
		helpBtn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(MatActivity.this, WebActivity.class);
				// Opens the help page in WebActivity through the "url" extra.
				intent.putExtra("url", "http://www.help-site.example/html/20160809/cut1470713427.html");
				startActivity(intent);
			}
		});

		previewBtn = findViewById(R.id.preview);
		previewBtn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Without an executed result there is nothing to preview.
				if (resultBitmap == null)
				{
					Toast.makeText(MatActivity.this, getString(R.string.Toast_10),
							Toast.LENGTH_SHORT).show();
				}
				else
				{
					lockBtn();
					Bitmap preBitmap = mat.imgMatMosaic(orBitmap,
							resultBitmap);
					borderView.setVisibility(View.INVISIBLE);
					preImageView.setVisibility(View.VISIBLE);
					preImageView.reset();
					preImageView.setImageBitmap(preBitmap);
				}
			}
		});
	}

	private void lockBtn()
	{
		doneBtn.setClickable(false);
		executeBtn.setClickable(false);
		previewBtn.setClickable(false);
	}

	private void unLockBtn()
	{
		doneBtn.setClickable(true);
		executeBtn.setClickable(true);
		previewBtn.setClickable(true);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Buttons locked by done, which starts another activity, become usable again on return.
		unLockBtn();
	}

	private void onDone()
	{
		// With no result the mask is left unchanged, but the flow below still runs.
		if (resultBitmap != null)
		{
			// 判断是否需要与之前的result结果进行合成
			boolean alpha = getIntent().getBooleanExtra("alpha", false);
			// The "alpha" extra stores the result as a temporary alpha; otherwise it is merged
			// into the same mask channel it was read from and written back.
			if (alpha)
			{
				tjBitmap.saveTemAlpha(resultBitmap);
			}
			else
			{
				tjBitmap.change2Couple();
				Bitmap maskBitmap = tjBitmap.getMaskBitmap();
				int channel = 1;
				if (tempChannel == true)
				{
					channel = 2;
				}
				Bitmap alphaBitmap = ImageBasicOperation
						.readMaskchannelWithIndex(maskBitmap, channel);
				Bitmap combineChannelBitmap = ImageBasicOperation
						.combineTwoAlphas(alphaBitmap, resultBitmap);
				Bitmap newMaskBitmap = ImageBasicOperation
						.writeMaskchannelWithIndex(maskBitmap,
								combineChannelBitmap, channel);
				tjBitmap.updateMaskBitmap(newMaskBitmap);
			}

		}
        boolean box = getIntent().getBooleanExtra("box", false);
		// The "box" path scales the RGB image down, builds a mosaic background of the same size,
		// and hands both to the mask activity.
		if(box) {
            Bitmap rgbaBitmap = tjBitmap.getRGBBitmap();
            rgbaBitmap = CommonUtil.scaleBitmap2Show(rgbaBitmap);//按比例缩小
            Bitmap backBitmap = ImageBasicOperation.getMosaic(rgbaBitmap.getWidth(), rgbaBitmap.getHeight());
            tjBitmap.createBackBitmap(backBitmap);
            tjBitmap.createRgbMaskBitmap(rgbaBitmap);

			Intent intent = new Intent(this, ActivityClassUtil.getMaskActivity());
			intent.putExtra("box", true);
			startTJActivity(intent);
		} else {
			commonDone();
		}
	}

	@Override
	protected void onDestroy()
	{
		recycleBitmap();
		super.onDestroy();
	}

	private void recycleBitmap()
	{
		// Each bitmap is nulled after recycling so later null checks skip it.
		if (orBitmap != null)
		{
			orBitmap.recycle();
			orBitmap = null;
		}
		if (resultBitmap != null)
		{
			resultBitmap.recycle();
			resultBitmap = null;
		}
	}

}
