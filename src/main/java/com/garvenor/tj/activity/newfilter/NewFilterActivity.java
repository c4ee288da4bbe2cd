/*
 * Runs the filter screen. It picks a source bitmap, shows it in a FilterContainerView, offers a
 * horizontal list of twelve filter previews and a SeekBar for the chosen filter's strength.
 * loadSourceBitmap must run before initViews, which hands sourceBitmap to the view; it also sets
 * appContext and the static instance that later methods use. Picking an item calls selectFilter,
 * which sets the filter and restores its saved progress. Each progress change goes through
 * saveFilterValue to the view and to PreferenceUtil under the filter's name string, and onDestroy
 * removes those entries. The save, adjust and blend buttons save the current image and pass the
 * result on to the next screen.
 */
package com.garvenor.tj.activity.newfilter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garvenor.tj.R;
import com.garvenor.tj.activity.MatteActivity;
import com.garvenor.tj.activity.NewBlednActivity;
import com.garvenor.tj.activity.ShareSaveActivity;
import com.garvenor.tj.util.BitmapSaver;
import com.garvenor.tj.util.PreferenceUtil;
import com.garvenor.tj.imageprocessingsupportengine.OpencvUtil;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class NewFilterActivity extends Activity implements View.OnClickListener {
	/**
	 * 进入合成界面时传递的Base、Blend以及滤镜结果图片的键，活动名字的键，以及合成变换参数的键
	 */
	public static final String FILTER_BASE_KEY = "com.garvenor.tj.NewFilterActivity.FilterBase";
	public static final String FILTER_BLEND_KEY = "com.garvenor.tj.NewFilterActivity.FilterBlend";
	public static final String FILTER_RESULT_RGB_KEY = "com.garvenor.tj.NewFilterActivity.FilterResultRGB";
	public static final String FILTER_RESULT_ALPHA_KEY = "com.garvenor.tj.NewFilterActivity.FilterResultAlpha";
	public static final String ACTIVITY_NAME_KEY = "com.garvenor.tj.NewFilterActivity";
	public static final String BLEND_TRANSPARENCY_KEY = "com.garvenor.tj.imageprocessingsupport.BlendActivity.blendTransparency";
	public static final String BLEND_SCALE_KEY = "com.garvenor.tj.imageprocessingsupport.BlendActivity.blendScale";
	public static final String BLEND_TRANSLATE_KEY = "com.garvenor.tj.imageprocessingsupport.BlendActivity.blendTranslate";
	public static final String BLEND_DEGREE_KEY = "com.garvenor.tj.imageprocessingsupport.BlendActivity.blendDegree";

	/**
	 * 记录这个Activity 的instance，静态的
	 */
	public static NewFilterActivity instance;

	/**
	 * 标记是否进入或者退出BlendActivity
	 */
	public static boolean blendPending = false;
	/**
	 * 标记是否允许调节器出现（不允许滤镜弹出调节器的判断）
	 */
	public static boolean adjustAvailable = true;

	/**
	 * 滤镜显示View的容器
	 */
	private RelativeLayout container;
	/**
	 * 显示滤镜效果的View
	 */
	private FilterContainerView filterView;
	/**
	 * 主界面滤镜选择RecyclerView：横向
	 */
	private RecyclerView filterList;
	private FilterAdapter filterAdapter;
	/**
	 * 初始化上下文
	 */
	private Context appContext;
	/**
	 * 调节滤镜强度的SeekBar
	 */
	private SeekBar seekBar;
	/**
	 * 滤镜显示View的布局参数
	 */
	private RelativeLayout.LayoutParams layoutParams;
	/**
	 * 当前选中的滤镜分类
	 */
	private int filterCategory;

	/**
	 * Result from the last save made by the adjust or blend button; the blend button proceeds only
	 * when it is non-null.
	 */
	private String resultPath;

	/**
	 * Progress used for a filter with no saved value, so a filter picked for the first time starts
	 * at 100.
	 */
	private int defaultValue = 100;
	/**
	 * 要处理的源图片
	 */
	private static Bitmap sourceBitmap;

	/**
	 * 各滤镜名称的资源Id，下标即滤镜分类
	 */
	private static final int[] FILTER_NAME_RES = new int[] {
			R.string.filter_normal, R.string.filter_inkwell,
			R.string.filter_hudson, R.string.filter_valencia,
			R.string.filter_amaro, R.string.filter_sierra, R.string.filter_lomo,
			R.string.filter_rise, R.string.filter_xproii,
			R.string.filter_earlybird, R.string.filter_sutro,
			R.string.filter_brannan };

	/**
	 * on create 方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_filter);
		loadSourceBitmap();
		initViews();
		bindListeners();
	}

	/**
	 * 消除所有滤镜参数，避免下次进入时带有上次的参数
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Walks the twelve indexes from 11 down to 0 and removes the entry keyed by each filter's
		// name string; these are the same keys saveFilterValue writes.
		int category = FILTER_NAME_RES.length;
		while (category > 0) {
			category--;
			if (PreferenceUtil.contains(appContext,
					getString(FILTER_NAME_RES[category])))
				// 删除该滤镜保存的参数
				PreferenceUtil.remove(appContext,
						getString(FILTER_NAME_RES[category]));
		}

		// filterView comes from initViews and is released after the preferences are cleared.
		filterView.release();
	}

	/**
	 * 点击事件的触发源头。
	 * 
	 * @param view
	 */
	@Override
	public void onClick(View view) {
		// Back, save and blend finish through the static instance, which loadSourceBitmap sets to
		// the most recently created NewFilterActivity.
		switch (view.getId()) {
		case R.id.filter_back_home:
			// 返回按钮
			instance.finish();
			break;
		case R.id.filter_save:
			// 保存按钮
			Intent shareIntent = new Intent(this, ShareSaveActivity.class);
			try {
				// If saveImage throws InterruptedException, the extra is not added, but the share
				// screen still starts and this activity still finishes.
				shareIntent.putExtra(ACTIVITY_NAME_KEY,
						filterView.saveImage());
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			startActivity(shareIntent);
			instance.finish();
			break;
		case R.id.tv_fliter_to_adjust:
			// adjustAvailable is static and is cleared before starting, so repeated taps start
			// only one AdjustActivity.
			if (adjustAvailable) {
				adjustAvailable = false;
				// 前往多维度调节
				Intent gotoAdjustIntent = new Intent(this, AdjustActivity.class);
				resultPath = null;
				try {
					resultPath = filterView.saveImage();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The same result is written to PreferenceUtil and to the intent, both under the
				// key result.
				PreferenceUtil.put(appContext, "result", resultPath);
				gotoAdjustIntent.putExtra("result", resultPath);
				startActivity(gotoAdjustIntent);
			}
			break;
		case R.id.tv_fliter_to_blend:
			// 前往合成
			Intent gotoBlendintent = new Intent(this, MatteActivity.class);
			try {
				resultPath = filterView.saveImage();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (resultPath != null) {
				gotoBlendintent.putExtra("result", resultPath);
				// Blend starts from an identity transform: rotation 0, scale 1, no translation and
				// full opacity 1.
				gotoBlendintent.putExtra(BLEND_DEGREE_KEY, 0.0f);
				gotoBlendintent.putExtra(BLEND_SCALE_KEY, 1.0f);
				gotoBlendintent.putExtra(BLEND_TRANSLATE_KEY, new Point(0, 0));
				gotoBlendintent.putExtra(BLEND_TRANSPARENCY_KEY, 1.0f);

				// The base, blend, alpha and RGB bitmaps are each written by BitmapSaver under the
				// fixed names base, blend, alpha and result, with a null format. Only the values
				// BitmapSaver returns go into the intent, not the bitmaps.
				gotoBlendintent
						.putExtra(
								NewFilterActivity.FILTER_BASE_KEY,
								/** 需要保存到外存，然后将名字返回 * */
								BitmapSaver.saveBitmap(
										getApplicationContext(),
										filterView.getBase(), null, "base"));

				gotoBlendintent.putExtra(
						NewFilterActivity.FILTER_BLEND_KEY,
						/** 需要保存到外存，然后将名字返回 * */
						BitmapSaver.saveBitmap(
								getApplicationContext(),
								filterView.getBlend(), null, "blend"));

				Bitmap filterResultRGBImage = filterView
						.getFilterResultRGBImage();
				Bitmap filterResultAplhaImage = filterView
						.getFilterResultAplhaImage();
				gotoBlendintent.putExtra(
						NewFilterActivity.FILTER_RESULT_ALPHA_KEY,
						BitmapSaver.saveBitmap(
								getApplicationContext(),
								filterResultAplhaImage, null, "alpha"));
				/** 需要保存到外存，然后将名字返回 * */
				gotoBlendintent.putExtra(
						NewFilterActivity.FILTER_RESULT_RGB_KEY,
						BitmapSaver.saveBitmap(
								getApplicationContext(), filterResultRGBImage,
								null, "result"));
				// Both flags are set before MatteActivity starts and before this activity
				// finishes.
				blendPending = true;
				NewBlednActivity.isMatting = false;
				startActivity(gotoBlendintent);
				instance.finish();
			}
			break;
		}
	}

	/**
	 * 加载要处理的源图片：刚抠图完成时合成RGB图和Alpha图，否则使用调节结果或默认图片
	 */
	private void loadSourceBitmap() {
		// Set first because initViews, saveFilterValue, onClick and onDestroy all rely on
		// appContext or instance.
		appContext = getApplicationContext();
		instance = this;
		// The flag is cleared at once, so the next creation takes the other branch unless
		// MatteActivity sets it again.
		if (MatteActivity.matteChanged) {
			MatteActivity.matteChanged = false;
			int category = (Integer) PreferenceUtil.get(appContext,
					"filter_category", 0);
			Bitmap matteBitmap = BitmapFactory
					.decodeFile(MatteActivity.changedMattePath);
			// The matte and the ballball drawable are scaled with the same 540x540 target before
			// combineRgbAndAlpha joins them. The inputs and the combined result are also written
			// out as PNGs under fixed names.
			Bitmap bitmapalpha1 = BitmapSaver.scaleBitmap(matteBitmap, new Point(540, 540));
			Log.i("bitmapalpha1", matteBitmap.getWidth() + "---"
					+ matteBitmap.getHeight());
			Bitmap bitmapSrc = BitmapFactory.decodeResource(getResources(),
					R.drawable.ballball);
			bitmapSrc = BitmapSaver.scaleBitmap(bitmapSrc,
					new Point(540, 540));
			Log.i("bitmapSrc", bitmapSrc.getWidth() + "---"
					+ bitmapSrc.getHeight());
			BitmapSaver.saveBitmap(appContext, bitmapSrc, Bitmap.CompressFormat.PNG,
					"bitmapSrc");
			BitmapSaver.saveBitmap(appContext, bitmapalpha1, Bitmap.CompressFormat.PNG,
					"bitmapalpha1");
			sourceBitmap = OpencvUtil.combineRgbAndAlpha(bitmapSrc, bitmapalpha1);
			BitmapSaver.saveBitmap(appContext,  sourceBitmap, Bitmap.CompressFormat.PNG, "bitmap");
		} else {
			// 有调节结果时从Intent中获取图片的路径，否则使用默认图片
			if (PreferenceUtil.contains(appContext, "adjust_result")) {
				// The preference key only decides this branch; the path itself comes from the
				// intent extra adjust_result, and a missing extra falls back to the ballball
				// drawable.
				String imagePath = getIntent().getStringExtra("adjust_result");
				if (imagePath != null) {
					sourceBitmap = BitmapSaver.loadBitmap(imagePath);
				} else {
					sourceBitmap = BitmapFactory.decodeResource(
							getResources(), R.drawable.ballball);
				}
			} else {
				sourceBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.ballball);
			}
		}

	}

	/**
	 * 取得所有的View变量
	 */
	private void initViews() {

		container = ((RelativeLayout) findViewById(R.id.rl_container_filter));
		filterList = ((RecyclerView) findViewById(R.id.list_view_filter));
		seekBar = ((SeekBar) findViewById(R.id.seek_bar));
		// 设置横向排列
		LinearLayoutManager layoutManager = new LinearLayoutManager(appContext);
		layoutManager.b(LinearLayoutManager.HORIZONTAL);
		filterList.setLayoutManager(layoutManager);
		// 适配器设置
		filterAdapter = new FilterAdapter(container.getContext());
		filterList.setAdapter(filterAdapter);
		// 设置缓存项，有助于提高顺滑度
		filterList.setItemViewCacheSize(10);
		// 设置固定尺寸，有助于提高滑动效果
		filterList.setHasFixedSize(true);

		// Built with the application context and given sourceBitmap, so loadSourceBitmap must
		// already have run.
		filterView = new FilterContainerView(appContext);
		filterView.setImage(sourceBitmap);

		// 设置整体滤镜操作区域的布局参数
		int height = getWindowManager().getDefaultDisplay().getHeight() - 120;
		// The height is the display height minus 120, placed with a 130 top margin and a 230
		// bottom margin. For example, a 1920-pixel display gives the view 1800 pixels.
		layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, height);
		layoutParams.topMargin = 130;
		layoutParams.bottomMargin = 230;
		layoutParams.addRule(RelativeLayout.END_OF);

		container.addView(filterView, layoutParams);

	}

	/**
	 * bind 各种监听器
	 */
	private void bindListeners() {
		filterAdapter
				.setItemClickListener(new FilterAdapter.OnItemClickListener() {
					/**
					 * 点击事件监听器
					 * 
					 * @param view
					 * @param position
					 */
					@Override
					public void onItemClick(View view, int position) {
						selectFilter(position);
					}
				});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Also fires for a programmatic setProgress, since fromUser is ignored; this is
				// how selectFilter applies a restored value.
				saveFilterValue(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
	}

	/**
	 * 保存当前滤镜的参数
	 */
	final void saveFilterValue(int progress) {
		// Writes the category under filter_category, the key loadSourceBitmap reads, then applies
		// the progress to filterView before saving it.
		PreferenceUtil.put(appContext, "filter_category", filterCategory);
		filterView.adjustFilter(filterCategory, progress);
		// Cases 1 to 11 all store progress under that filter's name string; category 0 and any
		// other index store nothing. Example: category 3 with progress 40 saves 40 under the
		// string of R.string.filter_valencia.
		switch (filterCategory) {
		case 1:
			PreferenceUtil.put(appContext,
					getString(FILTER_NAME_RES[filterCategory]), progress);
			break;
		case 2:
			PreferenceUtil.put(appContext,
					getString(FILTER_NAME_RES[filterCategory]), progress);
			break;
		case 3:
			PreferenceUtil.put(appContext,
					getString(FILTER_NAME_RES[filterCategory]), progress);
			break;
		case 4:
			PreferenceUtil.put(appContext,
					getString(FILTER_NAME_RES[filterCategory]), progress);
			break;
		case 5:
			PreferenceUtil.put(appContext,
					getString(FILTER_NAME_RES[filterCategory]), progress);
			break;
		case 6:
			PreferenceUtil.put(appContext,
					getString(FILTER_NAME_RES[filterCategory]), progress);
			break;
		case 7:
			PreferenceUtil.put(appContext,
					getString(FILTER_NAME_RES[filterCategory]), progress);
			break;
		case 8:
			PreferenceUtil.put(appContext,
					getString(FILTER_NAME_RES[filterCategory]), progress);
			break;
		case 9:
			PreferenceUtil.put(appContext,
					getString(FILTER_NAME_RES[filterCategory]), progress);
			break;
		case 10:
			PreferenceUtil.put(appContext,
					getString(FILTER_NAME_RES[filterCategory]), progress);
			break;
		case 11:
			PreferenceUtil.put(appContext,
					getString(FILTER_NAME_RES[filterCategory]), progress);
			break;
		}

	}

	/**
	 * 根据该类型上次保存的滤镜效果，设置seekBar的progress
	 * 
	 * @param index
	 */
	final void selectFilter(int index) {
		// The cast assumes an Integer under the key. setProgress can call saveFilterValue right
		// away through the listener, so the new filter is set first and the progress applies to
		// it. No callback fires if the progress is unchanged.
		PreferenceUtil.put(appContext, "fliter_category", filterCategory = index);
		filterView.setFilter(FilterFactory.createFilter(appContext, index));
		// With no saved entry, the progress falls back to defaultValue, 100.
		int progress = (Integer) PreferenceUtil.get(appContext,
				getString(FILTER_NAME_RES[filterCategory]), defaultValue);
		// Category 0 hides the bar and skips setProgress, so no stored value is applied to the
		// normal filter.
		if (filterCategory == 0)
			seekBar.setVisibility(View.INVISIBLE);
		else {
			seekBar.setVisibility(View.VISIBLE);
			seekBar.setProgress(progress);
		}
		
	}

	/**
	 * GPUImage RecyclerView适配器
	 * 
	 */
	static class FilterAdapter extends
			RecyclerView.Adapter<FilterAdapter.FilterViewHolder> {
		/**
		 * 点击事件的监听器
		 */
		OnItemClickListener itemClickListener;
		/**
		 * 上下文
		 */
		private Context context;

		/**
		 * 布局加载器
		 */
		private final LayoutInflater inflater;

		/**
		 * Keeps the context for name strings and preferences; the inflater is created once from
		 * it.
		 */
		public FilterAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		/**
		 * 获取子项
		 * 
		 * @return
		 */
		@Override
		public int getItemCount() {
			// One item per FILTER_NAME_RES entry, so an item's position equals its filter
			// category.
			return FILTER_NAME_RES.length;
		}

		/**
		 * 点击事件监听器
		 * 
		 * @param itemClickListener
		 */
		public void setItemClickListener(
				OnItemClickListener itemClickListener) {
			// Must be set before items are bound, because onBindViewHolder attaches a click
			// handler only when a listener is present.
			this.itemClickListener = itemClickListener;
		}

		/**
		 * 自定义点击事件接口
		 */
		public interface OnItemClickListener {
			public void onItemClick(View view, int position);
		}

		/**
		 * 滤镜项的ViewHolder
		 * 
		 */
		public class FilterViewHolder extends RecyclerView.ViewHolder {
			/**
			 * 滤镜预览以及相关的名称
			 */
			public GPUImageView previewImage;
			public TextView nameText;

			public FilterViewHolder(View itemView) {
				super(itemView);
			}
		}

		/**
		 * 创建FilterViewHolder
		 * 
		 * @param viewGroup
		 * @param category
		 * @return
		 */
		@Override
		public FilterViewHolder onCreateViewHolder(ViewGroup viewGroup,
				int category) {
			// Inflated with a null parent, so layout parameters on the item layout's root are not
			// resolved against the RecyclerView.
			View view = inflater.inflate(R.layout.item_filter_rl, null);
			FilterViewHolder viewHolder = new FilterViewHolder(view);
			viewHolder.previewImage = (GPUImageView) view
					.findViewById(R.id._filter_item_iv);
			viewHolder.nameText = (TextView) view.findViewById(R.id.tv_filter);
			a(viewHolder);

			return viewHolder;
		}

		/**
		 * 绑定数据(配置预览，绑定事件监听器)
		 * 
		 * @param viewHolder
		 * @param position
		 */
		@Override
		public void onBindViewHolder(final FilterViewHolder viewHolder, int position) {
			// Marks the holder non-recyclable, so a holder scrolled away is not reused for another
			// position.
			viewHolder.setIsRecyclable(false);

			if (viewHolder != null) {
				viewHolder.nameText
						.setText(context.getString(FILTER_NAME_RES[position]));
				// Each bind decodes the bitmap whose path is stored under homebitmap and sets that
				// position's filter on it. Every item therefore shows the same image through its
				// own filter.
				String imagePath = (String) PreferenceUtil.get(context,
						"homebitmap", "");
				Bitmap bt = BitmapFactory.decodeFile(imagePath);
				viewHolder.previewImage.setImage(bt);
				viewHolder.previewImage.setFilter(FilterFactory.createFilter(
						context, position));
				if (itemClickListener != null) {
					viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
						/**
						 * 点击事件触发
						 * 
						 * @param view
						 */
						@Override
						public void onClick(View view) {
							// getPosition is read when the click happens, so the listener gets the
							// holder's position at that moment rather than the one it was bound
							// with.
							itemClickListener
									.onItemClick(viewHolder.itemView, viewHolder
											.getPosition());
						}
					});
				}
			}
		}
	}
}
