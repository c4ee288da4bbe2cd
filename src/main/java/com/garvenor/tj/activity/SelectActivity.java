/*
 * Shows the device's JPEG and PNG images in a grid and records the position the user taps. A
 * background thread queries MediaStore and adds new paths to the list shared with SplashActivity,
 * then posts message 0. The handler receives that message on the main thread, builds the adapter
 * and dismisses the loading dialog. Thumbnails are loaded asynchronously through
 * GuidePagerAdapter.
 */
package com.garvenor.tj.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garvenor.tj.R;
import com.garvenor.tj.bean.TJImage;
import com.garvenor.tj.util.imageloader.GuidePagerAdapter;

import java.util.ArrayList;

public class SelectActivity extends Activity {

	GridView gridView;

	ProgressDialog loadingDialog;
	/**
	 * Assigned in onCreate to SplashActivity.imagePaths, so both names refer to the one list that
	 * addImagesFromCursor grows.
	 */
	public static ArrayList<String> imagePaths = new ArrayList<String>();
	
	/**
	 * Static so the last tapped grid position can be read from other classes.
	 */
	public static int selectedIndex = 0;

	public ArrayList<TJImage> images = null;
	LocalAlbumAdapter adapter;
	private GuidePagerAdapter imageLoader;
	private RelativeLayout backLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_pic);

		imageLoader = GuidePagerAdapter.getInstance(3,
				GuidePagerAdapter.Type.LIFO);
		imagePaths = SplashActivity.imagePaths;
		images = new ArrayList<TJImage>();
		gridView = (GridView) findViewById(R.id.id_gridview);
		gridView.setSelector(new ColorDrawable(0));
		backLayout=(RelativeLayout) findViewById(R.id.koutu_back_home);
		loadImages();
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				setSelected(position);
			}
		});
		backLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void loadImages() {
		loadingDialog = ProgressDialog.show(SelectActivity.this, null,
				"正在加载...");
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Rows come sorted by DATE_MODIFIED ascending; since each new path is inserted at
				// index 0, the newest image ends up first.
				Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				Cursor cursor = getContentResolver().query(uri, null,
						MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[] { "image/jpeg", "image/png" },
						MediaStore.Images.Media.DATE_MODIFIED);
				addImagesFromCursor(cursor);
			}
		}).start();
	}

	/**
	 * Runs on the loader thread. Paths already in the list are skipped, so a repeat load adds only
	 * new images. For example, images modified in the order A, B, C arrive as A, B, C and leave
	 * the list as C, B, A.
	 */
	public void addImagesFromCursor(Cursor cursor) {
		while (cursor.moveToNext()) {
			String path = cursor.getString(cursor
					.getColumnIndex(MediaStore.Images.Media.DATA));
			if (!SplashActivity.imagePaths.contains(path)) {
				SplashActivity.imagePaths.add(0, path);
			}
		}

		// The handler was created on the main thread, so the grid update runs there; the cursor is
		// closed right after posting.
		handler.sendEmptyMessage(0);
		cursor.close();
		return;
	}

	/**
	 * Same query as loadImages; the caller receives the open cursor and has to close it.
	 */
	public Cursor queryImages() {
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		return getContentResolver().query(uri, null,
				MediaStore.Images.Media.MIME_TYPE + "=? or "
						+ MediaStore.Images.Media.MIME_TYPE + "=?",
				new String[] { "image/jpeg", "image/png" },
				MediaStore.Images.Media.DATE_MODIFIED);
	}


	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Builds a fresh adapter from an array snapshot of the list, so paths added later
			// appear only after another message 0.
			if (msg.what == 0) {
				adapter = new LocalAlbumAdapter(SelectActivity.this,
						R.layout.item_grid_localalbum, imagePaths.toArray(new String[imagePaths
								.size()]));
				adapter.notifyDataSetChanged();
				gridView.setAdapter(adapter);
				images.clear();
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}
		}
	};
	class LocalAlbumAdapter extends ArrayAdapter<String> {
		public LocalAlbumAdapter(Context context, int resource, String[] objects) {
			super(SelectActivity.this, 0, objects);
			Log.e("TAG", "ListImgItemAdaper");
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_grid_localalbum, parent, false);
			}
			ImageView img=(ImageView) convertView
					.findViewById(R.id.id_img);
			// The placeholder is set first, so a recycled row does not show its previous image
			// while the new one loads.
			img.setImageResource(R.drawable.pictures_no);
			final String path=getItem(position);
			imageLoader.loadImage(path,img, false);

			return convertView;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Only stores the index; no result is sent back to the calling activity.
	 */
	private void setSelected(int position) {
		selectedIndex = position;
	}

	private void release() {
	}
	
}
