/*
 * Lists the user's own topics from tbl_owntopic with hide = 0, pinned rows first and then by
 * modify time, with a swipe menu that pins, unpins or hides a topic. All setup happens in onResume
 * rather than onCreate: it takes the app's request queue, and findView opens DBMyTopic, queries
 * the rows and wraps the adapter in a SwipeMenuAdapter before setListener registers the handlers.
 * The menu actions write upStatus, modifyTime and uploadStatus, or hide, through DBMyTopic and
 * then reload the list. onPause reads the rows with uploadStatus below 2, turns them into JSON
 * with Gson and hands them to SyncUtil.getTopicInter.
 */
package com.garvenor.tjminepage.Ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.garvenor.tj.AppContext;
import com.google.gson.Gson;
import com.garvenor.tjbasepage.Main.Ui.TopicActivity;
import com.garvenor.tjminepage.Adapter.ListViewMyCommuneAdapter;
import com.garvenor.tjutils.Model.MyTopicSynchronize;
import com.garvenor.tjminepage.R;
import com.garvenor.tjminepage.View.PullToRefreshSwipeMenuListView;
import com.garvenor.tjminepage.View.swipemenulistview.SwipeMenu;
import com.garvenor.tjminepage.View.swipemenulistview.SwipeMenuAdapter;
import com.garvenor.tjminepage.View.swipemenulistview.SwipeMenuCreator;
import com.garvenor.tjminepage.View.swipemenulistview.SwipeMenuItem;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.DBMyTopic;
import com.garvenor.tjutils.Model.MyTopic;
import com.garvenor.tjutils.SyncUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * The list calls onRefresh and onLoadMore below through this interface.
 */
public class MyCommuneActivity extends Activity implements PullToRefreshSwipeMenuListView.IXListViewListener {

	private PullToRefreshSwipeMenuListView mListView;// 列表
	private String sql, serverOwnTopicData, clientOwnTopicData;
	private DBMyTopic manager;// 数据库实例
	/**
	 * The adapter holds this instance; onPause later points the field at a new list that the
	 * adapter does not see.
	 */
	List<MyTopic> ltopic;// 关注的圈子列表集合
	ListViewMyCommuneAdapter listViewMyCommuneAdapter;// 适配器实例
	SwipeMenuAdapter swipeMenuAdapter;
	private Handler mHandler;
	private ImageView imgBack, imgEmpty;// 返回键,空白图层
	private MyTopicSynchronize mytopicsynchronize;
	private RequestQueue mQueue = null;// 网络请求
	SyncUtil syncUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the layout is set here; views, data and listeners are built again on every
		// onResume.
		setContentView(R.layout.activity_mycommune);
	}

	/**
	 * 查找控件
	 * 
	 */
	private void findView() {
		// 标记已进入我的圈子
		Constants.isMytopic = true;
		mListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.plistview);
		mListView.setPullRefreshEnable(false);
		// Load-more is shown, but onLoadMore only stops the spinner.
		mListView.setPullLoadEnable(true);// 显示加载更多
		mListView.setXListViewListener(this);// 设置listview监听
		mHandler = new Handler();

		manager = new DBMyTopic(this);
		// 按照upStatus和modifyTime查找
		sql = "select * from tbl_owntopic WHERE userID = " + "" + Integer.parseInt(Constants.userID) + " "
				+ "and hide=0 order by upStatus DESC,modifyTime DESC ";
		// upStatus DESC puts pinned rows (1) above unpinned rows (0), and within each group the
		// larger modifyTime comes first.
		ltopic = manager.query(sql);
		listViewMyCommuneAdapter = new ListViewMyCommuneAdapter(getApplicationContext(), ltopic);
		swipeMenuAdapter = new SwipeMenuAdapter(this, listViewMyCommuneAdapter);
		mListView.setAdapter(swipeMenuAdapter);

		imgBack = (ImageView) findViewById(R.id.img_mycommune_back);
		imgEmpty = (ImageView) findViewById(R.id.img_mycommune_empty);
		if (ltopic.size() == 0) {
			imgEmpty.setVisibility(View.VISIBLE);
		} else {
			imgEmpty.setVisibility(View.GONE);
		}
		addCreator();
	}

	/**
	 * 设置监听
	 * 
	 */
	private void setListener() {
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// 点击列表每一条跳转
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(MyCommuneActivity.this, TopicActivity.class);
				// The click position is one ahead of the index into ltopic, so position 1 opens
				// the first topic.
				intent.putExtra("tpid", "" + ltopic.get(position - 1).socialID);
				startActivity(intent);
			}
		});

		// 设置监听侧滑菜单
		mListView.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Indexes follow the adding order in addCreator: 0 is the pin item and 1 is
				// delete.
				switch (index) {
				case 0:// 置顶
					MyTopic topic = new MyTopic();
					topic.socialID = ltopic.get(position).socialID;
					System.out.println("ltopic.get(position).socialID = " + ltopic.get(position).socialID);
					// Toggles the pin; modifyTime is in whole seconds, for example 5,250 ms
					// becomes 5, and uploadStatus 1 falls inside the uploadStatus < 2 range that
					// onPause sends to SyncUtil.
					if (ltopic.get(position).upStatus == 0) {
						topic.upStatus = 1;
						topic.modifyTime = System.currentTimeMillis() / 1000;
						topic.uploadStatus = 1;
					} else {
						topic.upStatus = 0;
						topic.modifyTime = System.currentTimeMillis() / 1000;
						topic.uploadStatus = 1;
					}
					manager.updateupStatus(topic);
					// The order may change after pinning, so the list is queried again and both
					// adapters are rebuilt.
					ltopic.clear();
					String sql1 = "select * from tbl_owntopic WHERE  userID = " + "" + Integer.parseInt(Constants.userID) + " "
							+ "and  hide=0 order by upStatus DESC,modifyTime DESC ";
					ltopic.addAll(manager.query(sql1));
					System.out.println("ltopic = " + ltopic);
					listViewMyCommuneAdapter = new ListViewMyCommuneAdapter(getApplicationContext(), ltopic);
					swipeMenuAdapter = new SwipeMenuAdapter(MyCommuneActivity.this, listViewMyCommuneAdapter);
					mListView.setAdapter(swipeMenuAdapter);
					break;
				case 1:// 删除
					MyTopic mytopic = new MyTopic();
					mytopic.socialID = ltopic.get(position).socialID;
					// Every row shown comes from a hide=0 query, so this branch sets hide to 1 and
					// the row drops out of the reload.
					if (ltopic.get(position).hide == 0) {
						mytopic.hide = 1;
					} else {
						mytopic.hide = 0;
					}
					manager.updateuphide(mytopic);
					ltopic.clear();
					String sql2 = "select * from tbl_owntopic WHERE  userID = " + "" + Integer.parseInt(Constants.userID) + " "
							+ "and  hide=0 order by upStatus DESC,modifyTime DESC ";
					ltopic.addAll(manager.query(sql2));
					System.out.println("ltopic = " + ltopic);
					// ltopic was refilled in place, so the existing adapter only needs to be
					// notified.
					listViewMyCommuneAdapter.notifyDataSetChanged();
					if (ltopic.size() == 0) {
						imgEmpty.setVisibility(View.VISIBLE);
					} else {
						imgEmpty.setVisibility(View.GONE);
					}
					break;
				}
			}
		});
	}

	/**
	 * 添加置顶、删除菜单项
	 */
	private void addCreator() {
		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(Color.rgb(245, 52, 80)));
				// set item width
				deleteItem.setWidth(dp2px(65));
				// 设置item显示的名字
				deleteItem.setTitle("删除");
				// 设置item字体大小
				deleteItem.setTitleSize(15);
				// 设置item字体颜色
				deleteItem.setTitleColor(Color.WHITE);

				// create "stick" item
				SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
				openItem.setBackground(new ColorDrawable(Color.rgb(153, 153, 153)));
				// set item width
				openItem.setWidth(dp2px(65));
				openItem.setTitle("置顶");
				// set item title fontsize
				openItem.setTitleSize(15);
				// set item title font color
				openItem.setTitleColor(Color.WHITE);

				// Adding order fixes the menu indexes: the gray pin item comes first and the red
				// delete item second, each 65 dp wide.
				menu.addMenuItem(openItem);
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		mListView.setMenuCreator(creator);
	}

	/**
	 * dp 转 px
	 *
	 * @param dp
	 * @return
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onEvent(getApplicationContext(), "mycommune");
		// Only rows with uploadStatus below 2 are serialised to JSON and passed to SyncUtil,
		// together with the queue taken in onResume.
		sql = "select * from tbl_owntopic WHERE  userID = " + "" + Integer.parseInt(Constants.userID) + " "
				+ "and  hide=0 and uploadStatus < 2 order by upStatus DESC,modifyTime DESC ";
		// Reassigns ltopic to a new list holding only rows with uploadStatus below 2.
		ltopic = manager.query(sql);

		Gson gson = new Gson();
		clientOwnTopicData = gson.toJson(ltopic);

		System.out.println("gson.toJson(ltopic) = " + gson.toJson(ltopic));
		// The list, the database helper, its JSON form and the queue taken in onResume are all
		// passed in before getTopicInter runs.
		syncUtil = new SyncUtil(ltopic, manager, clientOwnTopicData, mQueue);
		syncUtil.getTopicInter();
	}

	@Override
	protected void onResume() {
		// The app's queue is taken here, and findView also opens a new DBMyTopic. onPause needs
		// both.
		mQueue = AppContext.requestQueue(this);
		MobclickAgent.onResume(this);
		// Runs on every resume, so the list reflects database changes made while the screen was
		// away.
		findView();
		setListener();
		super.onResume();
	}

	@Override
	public void onRefresh() {
		// Pull-refresh is disabled, so this only ends the refresh state at once.
		mListView.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		mListView.stopLoadMore();
	}
}
