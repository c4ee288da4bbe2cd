/*
 * Hosts the image picker that the blend editor opens: a paging view with two fragment pages,
 * BackgroundState first and FilterChoiceFragment second, whose tab titles come from a string
 * array. onCreate starts an AlbumLoadTask on a new thread before the pages are built and publishes
 * this instance through the static instance field. The choice is not returned as an intent result;
 * the editor reads static picked flags on the two fragment classes once this screen closes.
 */
package com.garvenor.tj.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;

import com.garvenor.tj.R;
import com.garvenor.tj.fragment.BackgroundState;
import com.garvenor.tj.fragment.FilterChoiceFragment;
import com.garvenor.tj.fragment.ViewPagerIndicator;
import com.garvenor.tj.view.HorizontalViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NewSelectImageActivity extends FragmentActivity {

	/**
	 * Shared list handed to BackgroundState; being static, it outlives any one instance.
	 */
	public static ArrayList<String> selectedPaths = new ArrayList<String>();
	public static boolean isLoaded = false;
	private HorizontalViewPager viewPager;
	private ViewPagerIndicator indicator;
	List<Fragment> fragments = new ArrayList<Fragment>();
	private RelativeLayout backHomeLayout;
	private RelativeLayout homeLayout;
	private List<String> titles = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_new_pic);
		instance=this;
		viewPager = (HorizontalViewPager) findViewById(R.id.id_vp);
		indicator = (ViewPagerIndicator) findViewById(R.id.id_indicator);
		loadAlbumImages();
		setupFragments();
		Resources res = getApplicationContext().getResources();
		titles = Arrays.asList(res.getStringArray(R.array.mDatas_array));
		indicator.setTabs(titles, NewSelectImageActivity.this);
		indicator.setViewPager(viewPager, 0);
		homeLayout = (RelativeLayout) findViewById(R.id.koutu_back_home);
		backHomeLayout = (RelativeLayout) findViewById(R.id.koutu_back_home);
		backHomeLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	public static int selectedCount = 0;
	public static Activity instance = null;

	/**
	 * The body is empty and does not call super, so nothing is written to outState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	android.support.v4.app.av fragmentpageAdapter;

	/**
	 * Builds the two pages in a fixed order, so index 0, used in setViewPager, is the
	 * BackgroundState page. Clearing the list first keeps a repeated call from adding duplicate
	 * pages.
	 */
	final void setupFragments() {
		BackgroundState bgChoiceFragment = BackgroundState.newInstance(
				selectedPaths, this);
		FilterChoiceFragment filterChoice = FilterChoiceFragment.newInstance(this);
		fragments.clear();
		fragments.add(bgChoiceFragment);
		fragments.add(filterChoice);
		fragmentpageAdapter = new SelectPagerAdapter(this,
				getSupportFragmentManager());
		viewPager.setAdapter(fragmentpageAdapter);
	}

	private void loadAlbumImages() {
		
	    // Runs on a plain thread, so onCreate goes on to build the pages without waiting for the
	    // album load.
	    new Thread(new AlbumLoadTask(this)).start();
		
		
	}

}
