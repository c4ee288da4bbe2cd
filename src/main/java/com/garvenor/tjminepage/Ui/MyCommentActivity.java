/*
 * Shows the current user's saved comments from the local table tbl_mycomment, filtered by the
 * intent extra "type", where type 2 also takes in type 4. onCreate builds the request queue, then
 * findViews, setListener and showList must run in that order, because showList needs the views and
 * previewType that findViews sets. showList first shows only rows with status 0 and sends each of
 * them to updateupStatus with status 1; if there are none, it falls back to all rows of the type.
 * Tapping a row posts its social and theme ids to the server and opens ThemeActivity or
 * CommenActivity from the reply. A new DBMyComment is opened for each database action and closed
 * once that action ends.
 */
package com.garvenor.tjminepage.Ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bm.library.PhotoView;
import com.garvenor.tjbasepage.Main.Ui.CommenActivity;
import com.garvenor.tjbasepage.Main.Ui.ThemeActivity;
import com.garvenor.tjminepage.Adapter.ListViewMycommentAdapter;
import com.garvenor.tjminepage.R;
import com.garvenor.tjminepage.View.PullToRefreshSwipeMenuListView;
import com.garvenor.tjminepage.View.swipemenulistview.SwipeMenu;
import com.garvenor.tjminepage.View.swipemenulistview.SwipeMenuCreator;
import com.garvenor.tjminepage.View.swipemenulistview.SwipeMenuItem;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.DBMyComment;
import com.garvenor.tjutils.JsonParser;
import com.garvenor.tjutils.Model.MyComment;
import com.garvenor.tjutils.Model.TopicInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的评论
 */
public class MyCommentActivity extends Activity {
	/**
	 * Created in onCreate and stopped in onDestroy; getThemePostInfo adds its requests here.
	 */
	private RequestQueue mQueue = null;// 网络请求
	private TextView tvMore;// 更多类型
	private ImageView imgBack, imgEmpty;// 返回，空白图
	private PullToRefreshSwipeMenuListView mlist;// 列表
	/**
	 * The adapter holds this same instance, so code that clears and refills it in place only needs
	 * notifyDataSetChanged, while showList replaces it outright and then builds a new adapter.
	 */
	List<MyComment> list;// 我的评论集合
	private DBMyComment dbMyComment;
	ImageLoader imageLoader = ImageLoader.getInstance();
	List<TopicInfo.TopicResult> listTheme = new ArrayList<TopicInfo.TopicResult>();
	/**
	 * Index into list of the last tapped row, written by the item click and read later in the
	 * network reply, so it always refers to the row tapped most recently.
	 */
	private int position;// item的位置
	private PhotoView photoView;// 显示图片
	private RelativeLayout relativeLayout;// 大图显示布局
	ListViewMycommentAdapter listViewMycommentAdapter;// 适配器实例
	/**
	 * Read from the intent extra "type" with default 0; the value 2 makes every query match type 2
	 * or 4.
	 */
	public int previewType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycomment);
		mQueue = Volley.newRequestQueue(getApplicationContext());
		findViews();
		setListener();
		showList();
	}

	/**
	 * 查找控件
	 */
	private void findViews() {
		// Shared flag: this screen sets it false, while MyCommuneActivity sets it true.
		Constants.isMytopic = false;
		imgBack = (ImageView) findViewById(R.id.img_mycomment_back);
		imgEmpty = (ImageView) findViewById(R.id.img_mycomment_empty);
		tvMore = (TextView) findViewById(R.id.tv_mycomment_more);

		relativeLayout = (RelativeLayout) findViewById(R.id.rlayout_mycomment);
		photoView = (PhotoView) findViewById(R.id.img_mycomment);

		mlist = (PullToRefreshSwipeMenuListView) findViewById(R.id.lv_mycomment);
		mlist.setPullRefreshEnable(false);
		mlist.setPullLoadEnable(false);
		previewType = getIntent().getIntExtra("type", 0);

		addCreator();
	}

	/**
	 * 设置监听
	 */
	private void setListener() {
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dbMyComment = new DBMyComment(MyCommentActivity.this);
				// Unlike showList, this query has no status filter, so rows already moved past
				// status 0 appear again.
				if (previewType == 2) {
					System.out.println("点击了 =2 ");
					// Clearing and refilling in place keeps the adapter's reference valid; the
					// adapter can only be null when both queries in showList were empty, and then
					// this label is hidden and cannot be clicked.
					list.clear();
					String sql = "Select * from tbl_mycomment where muserID = " + " " + Integer.parseInt(Constants.userID)
							+ " " + " and (type = 2 or type = 4) ";
					System.out.println("dbMyComment.query(sql) = " + dbMyComment.query(sql));
					list.addAll(dbMyComment.query(sql));
					System.out.println("list = " + list);
					listViewMycommentAdapter.notifyDataSetChanged();
					tvMore.setVisibility(View.GONE);
				} else {
					System.out.println("点击了 = ");
					list.clear();
					String sql = "Select * from tbl_mycomment where muserID = " + " " + Integer.parseInt(Constants.userID)
							+ " " + " and type = " + previewType;
					list.addAll(dbMyComment.query(sql));
					listViewMycommentAdapter.notifyDataSetChanged();
					tvMore.setVisibility(View.GONE);
				}
				dbMyComment.closeDB();
			}
		});

		mlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// 点击列表每一条跳转
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position runs one ahead of the list index, so a click at position 3
				// reads list index 2; the swipe-menu callback below uses its position as the index
				// directly.
				MyCommentActivity.this.position = position - 1;
				getThemePostInfo("" + list.get(MyCommentActivity.this.position).socialID, ""
						+ list.get(MyCommentActivity.this.position).themeID);
			}
		});
		// 设置监听侧滑删除
		mlist.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Index 0 is the only menu item, the delete item added in addCreator.
				switch (index) {
				case 0:
					dbMyComment = new DBMyComment(MyCommentActivity.this);
					// The key fields of the row are copied into a new MyComment, which is what
					// deleteOldComment receives.
					MyComment myComment = new MyComment();
					myComment.muserID = Integer.parseInt(Constants.userID);
					myComment.socialID = list.get(position).socialID;
					myComment.themeID = list.get(position).themeID;
					myComment.prID = list.get(position).prID;
					myComment.ptID = list.get(position).ptID;
					myComment.type = list.get(position).type;
					myComment.userID = list.get(position).userID;
					dbMyComment.deleteOldComment(myComment);
					// The row leaves the in-memory list only after the database delete, and the
					// adapter is told afterwards.
					list.remove(position);
					listViewMycommentAdapter.notifyDataSetChanged();
					dbMyComment.closeDB();
					break;
				}
			}
		});
		photoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the large image hides the overlay that showPicture made visible.
				relativeLayout.setVisibility(View.GONE);
			}
		});
	}

	// 显示大图
	public void showPicture(String file) {
		relativeLayout.setVisibility(View.VISIBLE);
		// The base address comes from the first row of list, whichever row the picture belongs to.
		imageLoader.displayImage(list.get(0).url + file, photoView, Constants.optionsImageLoader);
	}

	/**
	 * 添加侧滑菜单项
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
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		mlist.setMenuCreator(creator);
	}

	/**
	 * dp 转 px
	 *
	 * @param dp
	 * @return
	 */
	private int dp2px(int dp) {
		// applyDimension scales by screen density and the cast truncates: 65 dp at density 1.5 is
		// 97.5, which becomes 97 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	/**
	 * 显示列表
	 */
	private void showList() {
		dbMyComment = new DBMyComment(this);
		String sql;
		// The first pass shows only rows with status 0.
		if (previewType == 2) {
			sql = "Select * from tbl_mycomment where muserID = " + " " + Integer.parseInt(Constants.userID) + " "
					+ " and status = " + 0 + " " + " and (type = 2 or type = 4) ";
			list = dbMyComment.query(sql);
		} else {
			sql = "Select * from tbl_mycomment where muserID = " + " " + Integer.parseInt(Constants.userID) + " "
					+ " and status = " + 0 + " " + " and type = " + previewType;
			list = dbMyComment.query(sql);
		}

		if (list.size() != 0) {
			// The label stays visible here so the user can load every row of the type, not just
			// those with status 0.
			tvMore.setVisibility(View.VISIBLE);
			listViewMycommentAdapter = new ListViewMycommentAdapter(this, list);
			mlist.setAdapter(listViewMycommentAdapter);

			// Each shown row's key is sent to updateupStatus with status 1, a value that the
			// status = 0 query above does not match.
			for (int i = 0; i < list.size(); i++) {
				MyComment myComment = new MyComment();
				myComment.muserID = Integer.parseInt(Constants.userID);
				myComment.socialID = list.get(i).socialID;
				myComment.themeID = list.get(i).themeID;
				myComment.prID = list.get(i).prID;
				myComment.ptID = list.get(i).ptID;
				myComment.type = list.get(i).type;
				myComment.userID = list.get(i).userID;
				myComment.status = 1;
				dbMyComment.updateupStatus(myComment);
			}
		} else {
			// When no row has status 0, all rows of the type are shown at once, so the label has
			// nothing more to load.
			tvMore.setVisibility(View.GONE);
			if (previewType == 2) {
				sql = "Select * from tbl_mycomment where muserID = " + " " + Integer.parseInt(Constants.userID) + " "
						+ " " + " and (type = 2 or type = 4) ";
				list = dbMyComment.query(sql);
			} else {
				sql = "Select * from tbl_mycomment where muserID = " + " " + Integer.parseInt(Constants.userID) + " "
						+ " " + " and type = " + previewType;
				list = dbMyComment.query(sql);
			}
			if (list.size() != 0) {
				listViewMycommentAdapter = new ListViewMycommentAdapter(this, list);
				mlist.setAdapter(listViewMycommentAdapter);
			} else {
				// If both queries are empty, only the empty image shows and no adapter is set.
				imgEmpty.setVisibility(View.VISIBLE);
			}
		}
		dbMyComment.closeDB();
	}

	/**
	 * 获取主题贴信息 在返回主题楼主之后跳转到对应页面
	 *
	 * @param topicID
	 * @param themeID
	 */
	private void getThemePostInfo(final String topicID, final String themeID) {
		// POST whose form fields come from getParams below; the reply arrives through the
		// listener.
		StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.UrlThemePostInfo,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						System.out.println("主题楼主 = " + response);
						TopicInfo topicInfo = JsonParser.parserTopicInfo(response);
						// A reply that cannot be parsed, or that has no result, ends here without
						// feedback.
						if (topicInfo == null || topicInfo.getResult() == null || topicInfo.getResult().isEmpty()) {
							return;
						}

						// A missing or empty result has returned above, so get(0) has an element.
						listTheme = topicInfo.getResult();
						// The first result's file string is rewritten and its tpid set to the
						// topic id before the list is passed to ThemeActivity.
						listTheme.get(0).setFile(listTheme.get(0).getFile().replace("or", "sh"));
						listTheme.get(0).setTpid(topicID);
						// A prID of 0 opens ThemeActivity with the parsed list; any other value
						// opens CommenActivity with the row's ids.
						if (list.get(position).prID == 0) {
							Intent intent = new Intent(getApplicationContext(), ThemeActivity.class);
							System.out.println("listTheme = " + listTheme);
							intent.putExtra("list", (Serializable) listTheme);
							intent.putExtra("topicName", list.get(position).socialName);
							intent.putExtra("themeID", list.get(position).themeID + "");// 传递给跳转页面的主题贴id
							intent.putExtra("position", 0);
							startActivity(intent);
						} else {
							Intent intent = new Intent(MyCommentActivity.this, CommenActivity.class);
							intent.putExtra("ptid", list.get(position).ptID + "");
							intent.putExtra("topicID", list.get(position).socialID + "");
							intent.putExtra("topicName", list.get(position).socialName);
							intent.putExtra("themeID", list.get(position).themeID + "");
							intent.putExtra("themeAuthorID", list.get(position).muserID + "");
							intent.putExtra("postAuthorID", list.get(position).userID + "");
							startActivity(intent);
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Errors are only printed; the user sees no message.
						System.out.println("结果" + error.toString());
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("authorityKey", "YOUR_AUTHORITY_KEY");
				map.put("topicID", topicID);
				map.put("themeID", themeID);
				return map;
			}
		};
		// The tag groups these requests in the queue, so they can be cancelled together by tag.
		stringRequest.setTag("getthemepostinfo");
		// 将请求加入队列中
		mQueue.add(stringRequest);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// An analytics event named "mycomment" is logged on every pause.
		MobclickAgent.onEvent(getApplicationContext(), "mycomment");
	}

	@Override
	protected void onDestroy() {
		// Stops the queue before the activity is torn down.
		mQueue.stop();
		super.onDestroy();
	}
}
