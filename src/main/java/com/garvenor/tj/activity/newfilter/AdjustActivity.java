/*
 * Shows the photo whose file path arrives in the "result" extra in an ImageAdjustView, with a
 * horizontal list of adjustment tools and a seek bar. selectCategory records the chosen tool and
 * restores the slider from the preference stored under that tool's tab name; saveAdjustValue
 * writes a value back under the same name. Saving writes the image, finishes the existing
 * NewFilterActivity and starts a fresh one with the result path.
 */
package com.garvenor.tj.activity.newfilter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garvenor.tj.R;
import com.garvenor.tj.utils.PreferenceUtil;

public class AdjustActivity extends Activity implements android.view.View.OnClickListener{
	/**
	 * The adapter receives these eight icons alongside the tvdatas string array.
	 */
	private int[] iconIds = { R.drawable.liangdu, R.drawable.duibidu,
			R.drawable.baohedu, R.drawable.sewen, R.drawable.sediao,
			R.drawable.baoguang, R.drawable.ruihua,R.drawable.xuhua};
	ImageAdjustView imageView;
	private FilterAdapter adapter;

	private RecyclerView toolList;
	private RelativeLayout container;
	private Bitmap photo;
	private Context context;
	private int selectedIndex;

TextView hintView;
	
	
	private SeekBar seekBar;


	
	private String[] tabNames;
	public static int lastSelectedCategory=-1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_adjust);
		// Order matters: initViews uses the context set in initData, and bindListeners needs the
		// adapter and seek bar created in initViews.
		initData();
		initViews();
		bindListeners();
		// A static flag on NewFilterActivity, set each time this screen is created.
		NewFilterActivity.adjustAvailable=true;
		
	}

	private void initData() {
		
		// The application context backs every preference read and write, as well as the views
		// built in code.
		this.context=getApplicationContext();
        tabNames = getResources().getStringArray(R.array.tvdatas);

	}

	private void bindListeners() {
		// Both listeners receive this activity and are attached only after the views exist.
		adapter.setOnFilterClickListener(new OnFilterClickListener(this));
		seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
		
	}

	/**
	 * Stores the value under the name of the selected tab. Only indexes 0 to 9 are saved, and
	 * every case does the same thing.
	 */
	final void saveAdjustValue(int value){
	
		switch (selectedIndex) {
		case 0:
		case 1:
			Log.i("tv_list", tabNames[selectedIndex]);

			PreferenceUtil.put(context, tabNames[selectedIndex], value);

		break;
		case 2:
			PreferenceUtil.put(context, tabNames[selectedIndex], value);

		break;
		case 3:
			PreferenceUtil.put(context, tabNames[selectedIndex], value);

		break;
		case 4:
			PreferenceUtil.put(context, tabNames[selectedIndex], value);

		break;
		case 5:
			PreferenceUtil.put(context, tabNames[selectedIndex], value);

		break;
		case 6:
			PreferenceUtil.put(context, tabNames[selectedIndex], value);

		break;
		case 7:
			PreferenceUtil.put(context, tabNames[selectedIndex], value);

		break;
		case 8:
			PreferenceUtil.put(context, tabNames[selectedIndex], value);
	
		break;
		case 9:
			PreferenceUtil.put(context, tabNames[selectedIndex], value);

		break;

		default:
			break;
		}
	}

	final void selectCategory(int position) {
		PreferenceUtil.put(context, "fliter_category", position);
		
		selectedIndex = position;
		 // Falls back to 1 when no value is stored yet under this tab's name.
		 int temProgress = (int) PreferenceUtil.get(context,
				tabNames[position], 1);
		 Log.i("temprogress", temProgress+"---"+tabNames[position]);
		 seekBar.setProgress(temProgress);
		
	}


	private void initViews() {
	
		imageView=new ImageAdjustView(context);
		container = (RelativeLayout) findViewById(R.id.rl_container);
		
		// The full display height, from which the heights of the controls are subtracted.
		final int height = getWindowManager().getDefaultDisplay().getHeight();
		seekBar = (SeekBar) findViewById(R.id.seek_bar);
		final RelativeLayout toolsView = (RelativeLayout) findViewById(R.id.title_tools_home);// 一级目录的顶部

		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		toolList = (RecyclerView) findViewById(R.id.list_view);// 一级目录的显示
		toolList.setLayoutManager(layoutManager);
		adapter = new FilterAdapter(context, iconIds,
				getResources().getStringArray(R.array.tvdatas));

		toolList.setAdapter(adapter);
		
		
		// 计算imageview大小
		int bottomRectLength = height - seekBar.getHeight() - toolsView.getHeight()
				- toolList.getHeight();

		// Before layout these views report a height of 0, so this first value is the whole display
		// height; the listener below corrects it. E.g. 1920 - 100 - 150 - 200 = 1470.
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, bottomRectLength);
	container.addView(imageView, imageParams);
		container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removing itself means the height is corrected only on the first layout pass.
				container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				imageView.getLayoutParams().height = height - seekBar.getHeight()
						- toolsView.getHeight() - toolList.getHeight();
				imageView.requestLayout();
			}
		});
		// decodeFile returns null when the path cannot be decoded.
		photo = BitmapFactory.decodeFile(getIntent().getStringExtra("result"));
		
		imageView.setImage(photo);
		
		
		
		hintView = new TextView(context);
		hintView.setTextSize(32);
		hintView.setGravity(Gravity.CENTER);
		hintView.setTextColor(Color.WHITE);				
		RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Placed 601 px below the container's top and kept hidden until shown elsewhere.
		hintParams.topMargin = 601;
		container.addView(hintView, hintParams);
		hintView.setVisibility(View.INVISIBLE);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.back_to_last:
			finish();
			break;
		case R.id.iv_saveshare:
			String stringPathinner=imageView.saveImage();
	
			// Closes the filter screen that is already open, so only the new one started below
			// remains.
			NewFilterActivity.instance.finish();
			if(PreferenceUtil.contains(context, "filter_category")){

				PreferenceUtil.remove(context, "filter_category");
			}
	
			// The saved path is kept in preferences and also passed as an extra to the new screen.
			PreferenceUtil.put(context, "adjust_result", stringPathinner);
		
			//跳转回到滤镜界面
		Intent intent=new Intent(this,NewFilterActivity.class);
		intent.putExtra("adjust_result", stringPathinner);
		
		startActivity(intent);
				
		// Finishing here keeps back navigation from returning to this adjustment screen.
		finish();

			break;
		

		default:
			break;
		}
	}
	
}
