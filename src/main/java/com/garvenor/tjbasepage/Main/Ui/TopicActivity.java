/*
 * Shows one community topic: a header with name, owner, participant and post counts, introduction,
 * icon and background, plus two theme grids, a selected tab and an all tab. On create it reads the
 * topic id from the intent and first fills the screen from caches: the header from the local
 * tbl_topicHeader table, and the two lists from JSON in SharedPreferences keyed by topic id. When
 * the network is up it then refreshes each part with a Volley POST. First-page responses replace
 * listresult2 (all) or listresult4 (selected), next-page responses append to them, and each
 * success rewrites the cache and rebuilds that grid's adapter. Touch and handler callbacks track
 * scroll position to swap between the in-flow and pinned tab bars and to fade the title bar
 * colour.
 */
package com.garvenor.tjbasepage.Main.Ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.garvenor.tj.AppContext;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.garvenor.tjbasepage.Main.Adapter.GridViewTopicAdapter;
import com.garvenor.tjbasepage.Main.Model.TopicHeader;
import com.garvenor.tjbasepage.Main.Utils.DBTopicHeader;
import com.garvenor.tjbasepage.Main.Utils.WrapContentGridView;
import com.garvenor.tjbasepage.R;
import com.garvenor.tjutils.ColorUtil;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.DBMyTopic;
import com.garvenor.tjutils.DBSupport;
import com.garvenor.tjutils.ImageDealUtil;
import com.garvenor.tjutils.JsonParser;
import com.garvenor.tjutils.LoginActivity;
import com.garvenor.tjutils.Model.MyTopic;
import com.garvenor.tjutils.Model.Support;
import com.garvenor.tjutils.Model.TopicInfo;
import com.garvenor.tjutils.NetWorkAvailable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welrodor.xalbum.Activity.AddSingleActivity;
import com.welrodor.xalbum.utils.AlbumUtil;
import com.welrodor.xcommon.tjbitmap.Info;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 社区界面
 * */
public class TopicActivity extends Activity {
	 AlbumUtil albumUtil;
	 /**
	  * Private "tj" preferences; they hold the cached list JSON under "allimage"+topicID and
	  * "selectImage"+topicID.
	  */
	 SharedPreferences mySharedPreferences;

	private WrapContentGridView gvChoice;
	private WrapContentGridView gvAll;
	private TextView tvTheme,tvUser,tvconcern,tvnote,tvintr,tvTop;
	private LinearLayout llayoutMove,llayoutTop;
	/**
	 * Set on every touch from the tops and bottoms of the layouts; top-bottom is the scroll offset
	 * at which the tab bar pins under the title bar, and the handler reuses the last values.
	 */
	int bottom,top;
	
	private Button btnSelect,btnTotle,btnSelectTop,btnTotleTop;
	private View viewSelect,viewTotle,viewSelectTop,viewTotleTop;
	
	private ImageView imgBack,imgUser,imgMore,imgBackground;
	
	ImageLoader imageLoader= ImageLoader.getInstance();
	
	private ProgressDialog progressDialog;
	
	private PopupMenu popup;
	
	/**
	 * 0 while the selected tab is shown, 1 for the all tab; the pull-to-refresh tasks use it to
	 * choose which list to reload or page.
	 */
	private int position=0;
	int j=0;
	private PopupWindow popupWindow;
	private final String IMAGE_TYPE = "image/*";
	
	private TopicInfo topicInfo;
	public String topicID,topicName,topicIcon;
	/**
	 * Latest first page of the all list; getAllImage assigns the same list object to listresult2.
	 */
	private List<TopicInfo.TopicResult> listresult=new ArrayList<TopicInfo.TopicResult>();
	/**
	 * Backing list of the all grid: a first page plus any appended next pages; its last item is
	 * the paging cursor and its indexes match grid clicks.
	 */
	private List<TopicInfo.TopicResult> listresult2=new ArrayList<TopicInfo.TopicResult>();
	/**
	 * listresult3 and listresult4 play the same roles for the selected tab as listresult and
	 * listresult2 do for the all tab.
	 */
	private List<TopicInfo.TopicResult> listresult3=new ArrayList<TopicInfo.TopicResult>();
	private List<TopicInfo.TopicResult>  listresult4 =new ArrayList<TopicInfo.TopicResult>();
	/**
	 * Text of the last accepted next-page response for each tab; an identical repeat response is
	 * ignored so a page is not appended twice, and a first-page reload resets it to null.
	 */
	public String  slast,slast2;
	private RequestQueue mQueue=null;
	private ScrollView scrollView;
	/**
	 * ScrollY_Move is the scroll position the pin check and the colour fade read;
	 * First_ScrollY_Move records it at the first move of each gesture.
	 */
	private int ScrollY_Up,ScrollY_Move,First_ScrollY_Move;
	/**
	 * True while the pinned tab bar is showing; it keeps the title bar solid blue even when the
	 * fade fraction is below 1.
	 */
	private boolean isStickyTop=false;
	/**
	 * Starts at 191 but is overwritten on each touch with top-bottom, so the fade distance follows
	 * the real layout once the user has touched the screen.
	 */
	private int adViewHeight=191;
	private int titleViewHeight=44;
	PullToRefreshScrollView mPullRefreshScrollView;
	private RelativeLayout rlayoutTop;


	/**
	 * Mirrors position: true with the selected tab, false with the all tab.
	 */
	private boolean sign=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic);

		// The queue, the topic id and the views must exist before getCache runs, since it sends
		// requests, builds SQL and preference keys from topicID and writes to the views; topicID
		// has to be a numeric string because Integer.valueOf parses it.
		mQueue=AppContext.requestQueue(this);	
	    topicID=getIntent().getStringExtra("tpid");	    
		findViews();
		setAdapter();
		getCache();
		setLinstener();
	}

	
	private void findViews() {
		WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		albumUtil=new AlbumUtil(this, 0);
		mySharedPreferences = getSharedPreferences("tj",
				Activity.MODE_PRIVATE);
		btnSelect=(Button) findViewById(R.id.btn_topic_select);
		btnTotle=(Button) findViewById(R.id.btn_topic_totle);
		btnSelectTop=(Button) findViewById(R.id.btn_topic_selecttop);
		btnTotleTop=(Button) findViewById(R.id.btn_topic_totletop);
		viewSelect=findViewById(R.id.view_topic_select);
		viewTotle=findViewById(R.id.view_topic_totle);
		viewSelectTop=findViewById(R.id.view_topic_selecttop);
		viewTotleTop=findViewById(R.id.view_topic_totletop);
		tvTheme=(TextView) findViewById(R.id.tv_topic_theme);
		tvUser=(TextView) findViewById(R.id.tv_topic_user);
		tvconcern=(TextView) findViewById(R.id.tv_topic_concern);
		tvnote=(TextView) findViewById(R.id.tv_topic_note);
		tvintr=(TextView) findViewById(R.id.tv_topic_intr);
		imgUser=(ImageView) findViewById(R.id.img_topic_user);
		imgMore=(ImageView) findViewById(R.id.img_topic_more);
		 // Background height is width*330/750 in integer math, e.g. a 1080 px wide screen gives
		 // 356400/750 = 475 px.
		 RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( width, width*330/750 );  
		 imgBackground=(ImageView) findViewById(R.id.img_topic_background);
		 imgBackground.setLayoutParams(lp);  
		 imgBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
		 imgBack=(ImageView) findViewById(R.id.img_topic_back);
		gvChoice=(WrapContentGridView) findViewById(R.id.gv_choice);
		gvAll=(WrapContentGridView) findViewById(R.id.gv_all);
		gvChoice.setFocusable(false);
		gvAll.setFocusable(false);
		llayoutMove=(LinearLayout) findViewById(R.id.llayout_topic_move);
		llayoutTop=(LinearLayout) findViewById(R.id.llayout_topic_top);
		rlayoutTop=(RelativeLayout) findViewById(R.id.rlayout_topic_top);
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_to_refresh_topic);
		scrollView=mPullRefreshScrollView.getRefreshableView();
		// BOTH enables pull-down, whose header labels are set first, and pull-up, whose footer
		// labels follow; the refresh listener tells them apart with isHeaderShown.
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshScrollView.getLoadingLayoutProxy(true, false).setLastUpdatedLabel("下拉刷新");
		mPullRefreshScrollView.getLoadingLayoutProxy(true, false).setPullLabel("");
		mPullRefreshScrollView.getLoadingLayoutProxy(true, false).setRefreshingLabel("正在刷新");
     	mPullRefreshScrollView.getLoadingLayoutProxy(true, false).setReleaseLabel("放开以刷新");
		mPullRefreshScrollView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("上拉加载");
		mPullRefreshScrollView.getLoadingLayoutProxy(false, true).setPullLabel("");
		mPullRefreshScrollView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
     	mPullRefreshScrollView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");
		 // Spinner dialog the user cannot dismiss; ShowProgressBar and HideProgressBar are its
		 // only show and dismiss points.
		 progressDialog = new ProgressDialog(this);
		 progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		 progressDialog.setMessage("请稍等...");  
		 progressDialog.setCancelable(false);   
	}

	private void setAdapter() {

	}

	/** 显示进度条 */
	public void ShowProgressBar() {
		progressDialog.show();
	}

	/** 隐藏进度条 */
	public void HideProgressBar() {
		progressDialog.dismiss();
	}
	
	private DBTopicHeader mgr;
	private DBMyTopic manager;
	/**
	 * Saves a header row for this topic built from the first element of topicInfo's results, so
	 * topicInfo must be loaded with at least one result; the query result is only logged, and how
	 * mgr.add treats an existing socialID is up to DBTopicHeader.
	 */
	public void add(){
    	mgr = new DBTopicHeader(this);
    	ArrayList<TopicHeader> myTopics= new ArrayList<TopicHeader>();
    	String sql="select * from tbl_topicHeader where socialID="+Integer.valueOf(topicID);
    	List<TopicHeader> ltopic = mgr.query(sql);
    	System.out.println("ltopic = "+ltopic);
    		// Image paths are prefixed with the response's URL header, participant and post counts
    		// are parsed with Integer.valueOf, and the timestamp is in seconds.
    		TopicHeader myTopic=new TopicHeader(Integer.valueOf(topicID),topicInfo.getURLHeader()+topicInfo.getResult().get(0).getBgim(),topicInfo.getURLHeader()+topicInfo.getResult().get(0).getFile(),
    				topicInfo.getResult().get(0).getIntr(),topicName,Integer.valueOf(topicInfo.getResult().get(0).getNmus()),Integer.valueOf(topicInfo.getResult().get(0).getNmpt()),topicInfo.getResult().get(0).getUsnm(),System.currentTimeMillis()/1000);
    		myTopics.add(myTopic);
        mgr.add(myTopics);	
      mgr.closeDB();
}
	ImageDealUtil imageDealUtil=new ImageDealUtil();
	NetWorkAvailable networkavilable=new NetWorkAvailable();
	/**从缓存中获取数据*/
	private void getCache(){
		// Loads the cached header row for this socialID; getCache then shows cached lists and
		// decides which server refreshes to start.
		mgr = new DBTopicHeader(this);	       
    	String sql="select * from tbl_topicHeader where socialID="+Integer.valueOf(topicID);
    	List<TopicHeader> ltopic = mgr.query(sql);
    	mgr.closeDB();
    	System.out.println("ltopic = "+ltopic);
    // With a cached row the header is shown at once and refreshed only when online; with none,
    // getTopicInfo runs whatever the network state, and a failure goes only to its error listener.
    if(ltopic.size()!=0){
    	topicName=ltopic.get(0).socialName;
    	// Name, owner name and introduction are stored encoded and pass through basedecode before
    	// display.
    	tvTheme.setText(imageDealUtil.basedecode(topicName));
    	tvUser.setText("星主："+imageDealUtil.basedecode(ltopic.get(0).userName));
    	tvconcern.setText("参与："+ltopic.get(0).careNum);
    	tvnote.setText("帖子："+ltopic.get(0).number);
    	tvintr.setText(imageDealUtil.basedecode(ltopic.get(0).introduction));
    	imageLoader.displayImage(ltopic.get(0).headIcon, imgUser,Constants.optionsImageLoader);
    	imageLoader.displayImage(ltopic.get(0).backImage, imgBackground,Constants.optionsImageLoader);
    	if(networkavilable.isNetworkAvailable(this)){
    		getTopicInfo();
    	}
    }else{
    	getTopicInfo();
    }
     // A missing key is read as "", and a null parse result is treated as no cache for that tab.
     allimage=JsonParser.parserTopicInfo(mySharedPreferences.getString("allimage"+topicID, ""));
     selectImage=JsonParser.parserTopicInfo(mySharedPreferences.getString("selectImage"+topicID, ""));
    System.out.println("allimage = "+allimage); 
    System.out.println("selectImage = "+selectImage); 
		// Cached lists are shown first and then replaced by the server's first page when online;
		// offline they stay as cached.
		if(allimage!=null){
			listresult2=allimage.getResult();
			DelAllImage();
			if(networkavilable.isNetworkAvailable(this)){
				getAllImage();
			}
		 }
		else {
			if(networkavilable.isNetworkAvailable(this)){
				getAllImage();
			}
		}
		if(selectImage!=null){
			listresult4=selectImage.getResult();					
			DelSelectImage();
			if(networkavilable.isNetworkAvailable(this)){
				getSelectImage();
			}
		 }
		else {
			if(networkavilable.isNetworkAvailable(this)){
				getSelectImage();
			}
		}	
		
		
	}
	private void setLinstener() {
		// Both grids open ThemeActivity with the whole backing list and the clicked index, so the
		// list order must match the grid.
		gvAll.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				
				Intent intent = new Intent(TopicActivity.this,ThemeActivity.class);
				intent.putExtra("list", (Serializable) listresult2);;
				System.out.println("(Serializable) listresult2 = " + (Serializable) listresult2);
				intent.putExtra("themeID", listresult2.get(position).getThid());
				intent.putExtra("topicID", topicID);
				intent.putExtra("topicName", topicName);
				intent.putExtra("position", position);
				// Tells ThemeActivity the list came from the all tab (2); the selected grid sends
				// 1.
				intent.putExtra("isSelect", 2);
				intent.putExtra("isFromTopic", true);
				// Request code 100 lets onActivityResult bring back the like status and adjust
				// counts in both lists.
				startActivityForResult(intent,100);
			}
		});

		gvChoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent intent = new Intent(TopicActivity.this,ThemeActivity.class);
				intent.putExtra("list", (Serializable) listresult4);;				
				intent.putExtra("themeID", listresult4.get(position).getThid());
				intent.putExtra("topicID", topicID);
				intent.putExtra("topicName", topicName);
				intent.putExtra("position", position);
				intent.putExtra("isSelect", 1);
				intent.putExtra("isFromTopic", true);
				startActivityForResult(intent,100);
			}
		});
		// The in-flow and pinned tab bars each have their own buttons; every handler updates both
		// bars so they look the same whichever is visible.
		btnSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				gvChoice.setVisibility(View.VISIBLE);
				gvChoice.setFocusable(false);
				gvAll.setFocusable(false);
				gvAll.setVisibility(View.GONE);
				viewSelect.setVisibility(View.VISIBLE);
				viewTotle.setVisibility(View.GONE);
				btnSelect.setTextColor(getResources().getColor(R.color.red));
				btnTotle.setTextColor(getResources().getColor(R.color.black));
				
				viewSelectTop.setVisibility(View.VISIBLE);
				viewTotleTop.setVisibility(View.GONE);
				btnSelectTop.setTextColor(getResources().getColor(R.color.red));
				btnTotleTop.setTextColor(getResources().getColor(R.color.black));
				position=0;
				sign=true;
			}
		});
		btnTotle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				gvChoice.setVisibility(View.GONE);
				gvChoice.setFocusable(false);
				gvAll.setFocusable(false);
				gvAll.setVisibility(View.VISIBLE);
				viewSelect.setVisibility(View.GONE);
				viewTotle.setVisibility(View.VISIBLE);
				btnSelect.setTextColor(getResources().getColor(R.color.black));
				btnTotle.setTextColor(getResources().getColor(R.color.red));
				
				viewSelectTop.setVisibility(View.GONE);
				viewTotleTop.setVisibility(View.VISIBLE);
				btnSelectTop.setTextColor(getResources().getColor(R.color.black));
				btnTotleTop.setTextColor(getResources().getColor(R.color.red));
				position=1;
				sign=false;
			}
		});
		
		
		// Pinned-bar buttons repeat the in-flow handlers with the same grid visibility, colours,
		// position and sign.
		btnSelectTop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				gvChoice.setVisibility(View.VISIBLE);
				gvChoice.setFocusable(false);
				gvAll.setFocusable(false);
				gvAll.setVisibility(View.GONE);
				viewSelectTop.setVisibility(View.VISIBLE);
				viewTotleTop.setVisibility(View.GONE);
				btnSelectTop.setTextColor(getResources().getColor(R.color.red));
				btnTotleTop.setTextColor(getResources().getColor(R.color.black));
				
				viewSelect.setVisibility(View.VISIBLE);
				viewTotle.setVisibility(View.GONE);
				btnSelect.setTextColor(getResources().getColor(R.color.red));
				btnTotle.setTextColor(getResources().getColor(R.color.black));
				position=0;
				sign=true;
			}
		});
		btnTotleTop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				gvChoice.setVisibility(View.GONE);
				gvChoice.setFocusable(false);
				gvAll.setFocusable(false);
				gvAll.setVisibility(View.VISIBLE);
				viewSelectTop.setVisibility(View.GONE);
				viewTotleTop.setVisibility(View.VISIBLE);
				btnSelectTop.setTextColor(getResources().getColor(R.color.black));
				btnTotleTop.setTextColor(getResources().getColor(R.color.red));
				
				viewSelect.setVisibility(View.GONE);
				viewTotle.setVisibility(View.VISIBLE);
				btnSelect.setTextColor(getResources().getColor(R.color.black));
				btnTotle.setTextColor(getResources().getColor(R.color.red));
				position=1;
				sign=false;
			}
		});
		
		
		imgMore.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	
				// Offline the tap does nothing; online, a logged-in user gets the popup menu and
				// anyone else goes to the login screen.
				if(networkavilable.isNetworkAvailable(TopicActivity.this)){
				if (Constants.userID != null) {
					showPopupMenu();
					
				} else {
					Intent intent = new Intent(TopicActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
				}
			}
		});
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			finish();
			}
		});
		
		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				
				// Pull-down reloads the header and the current tab's first page; pull-up fetches
				// the current tab's next page.
				if (refreshView.isHeaderShown()) {
					new GetHeaderDataTask().execute();
				} else {
					new GetBottomDataTask().execute();
				}
			}
		});

		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Example: tab bar top 500 and title bar bottom 120 give a threshold of 380; a
				// scrollY of 400 shows the pinned bar and hides the in-flow one.
				top = llayoutMove.getTop();
				bottom=rlayoutTop.getBottom();
				adViewHeight=top-bottom;
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					// isFirst is cleared after the first move of a gesture and set again on finger
					// up.
					if(isFirst)
					{
						First_ScrollY_Move=v.getScrollY();
						isFirst=false;
					}
					ScrollY_Move =  v.getScrollY();
					if(ScrollY_Move>=top-bottom){
						isStickyTop=true;
						llayoutMove.setVisibility(View.INVISIBLE);
						llayoutTop.setVisibility(View.VISIBLE);
					}
					else if(ScrollY_Move<top-bottom){
						isStickyTop=false;
						llayoutTop.setVisibility(View.INVISIBLE);
						llayoutMove.setVisibility(View.VISIBLE);
					}
					break;
				case MotionEvent.ACTION_UP:
					ScrollY_Up =  v.getScrollY();
					isFirst=true;
					// After the finger lifts the view may still fling, so the handler keeps
					// sampling the position until it stops.
					handler.sendMessageDelayed(handler.obtainMessage(), 5);
					break;
				}
				
				handleTitleBarColorEvaluate();
				// Returning false leaves the event to the scroll view, so normal scrolling and
				// pull-to-refresh still work.
				return false;
			}
		});
	}
	
	/** 手指抬起后持续跟踪滚动位置，直到滚动停止 */
	private Handler handler = new Handler(){
		// Reposts itself every 5 ms while scrollY differs from the previous sample; once two
		// samples match it stops reposting but still applies the pin state and colour for that
		// final position.
		@Override
		public void handleMessage(Message msg) {	
			int scrollY=scrollView.getScrollY();	
			if(lastScrollY!=scrollY){
				lastScrollY=scrollY;
				handler.sendMessageDelayed(handler.obtainMessage(), 5);
			}
			
			ScrollY_Move =  scrollY;
			if(ScrollY_Move >=top-bottom){
				isStickyTop=true;
				llayoutMove.setVisibility(View.INVISIBLE);
				llayoutTop.setVisibility(View.VISIBLE);
			}
			else if(ScrollY_Move <top-bottom){
				isStickyTop=false;
				llayoutTop.setVisibility(View.INVISIBLE);
				llayoutMove.setVisibility(View.VISIBLE);
			}
			handleTitleBarColorEvaluate();
		}
	};
	/**
	 * Scroll position from the handler's previous sample.
	 */
	private int lastScrollY;
	boolean isFirst=true;
	
	/**
	 * Waits 3 s off the UI thread; onPostExecute runs on the UI thread and queues the next-page
	 * request for the current tab.
	 */
	private class GetBottomDataTask extends AsyncTask<Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			if(position==0)
			getSelectNextImage();
			else
				getAllNextImage();
			// The indicator closes as soon as the request is queued, before any response arrives.
			mPullRefreshScrollView.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	/**
	 * Same 3 s wait, then reloads the header and the current tab's first page, which drops any
	 * appended pages.
	 */
	private class GetHeaderDataTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String[] result) {
			getTopicInfo();
			if(position==0)
				getSelectImage();
				else
					getAllImage();
			mPullRefreshScrollView.onRefreshComplete();	
			super.onPostExecute(result);
		}

	}
	
	
	/**根据滚动距离更新标题栏颜色*/
	private void handleTitleBarColorEvaluate() {
		// fraction = |scrollY| / (adViewHeight - titleViewHeight), clamped to 0..1; e.g. 380 - 44
		// = 336 and scrollY 168 give 0.5, a colour halfway from transparent to blue.
		float space = Math.abs(ScrollY_Move*-1)*1.0f;
		float fraction = space / (adViewHeight-titleViewHeight);

	    if(fraction<0)
	    {
	    	fraction=0;
	    }
	    if(fraction>1)
	    	fraction=1;
	    	// Runs on every call; the if above guards only the fraction assignment.
	    	rlayoutTop.setAlpha(1);    	
	    // A full fade or a pinned tab bar gives a solid blue title bar; otherwise the colour is
	    // interpolated by fraction.
	    if(fraction >= 1)
		{
	    	fraction=1;
	    	isStickyTop=true;
	    	rlayoutTop.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.blue));
		}else if(isStickyTop)
		{
			isStickyTop=true;
			rlayoutTop.setBackgroundColor(getApplicationContext().getResources().getColor(R.color.blue));
		}else
		{
			rlayoutTop.setBackgroundColor(ColorUtil.getNewColorByStartEndColor(getApplicationContext(), fraction, R.color.transparent, R.color.blue));
		}
	}	
		

	/**从服务器上获取社区头部信息*/
	private void getTopicInfo(){
		// POSTs the topic id to the topic URL; failures are only logged, so the cached header
		// stays on screen.
		StringRequest sq =new StringRequest(Request.Method.POST, Constants.UrlTopic, new Response.Listener<String>() {
					public void onResponse(String response) {
						System.out.println("社区头部"+response);  
						 topicInfo = JsonParser.parserTopicInfo(response);	
					// Only status "1" is accepted, and the first result is read as the topic.
					if(topicInfo!=null&&topicInfo.getStatus().equals("1")){
						topicName=topicInfo.getResult().get(0).getName();
						// topicName must be set before add and dealTopicInfo, which both use it.
						add();
						dealTopicInfo();	
					}	
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						System.out.println("结果"+error.toString());  
					}
				}){
        	@Override
        	protected Map<String, String> getParams() throws AuthFailureError {
        		 Map<String, String> params = new HashMap<String, String>();    
        		 params.put("authorityKey","YOUR_AUTHORITY_KEY");
        	     params.put("topicID",topicID);
        		 return params; 
        	}
        	
        };
        // The tag names the request within the shared queue.
        sq.setTag("getTopicInfo");
      mQueue.add(sq);
              
	}
	/**处理社区头部信息*/
	private void dealTopicInfo(){
		// Fills the header from topicInfo's first result; the icon and background paths get the
		// URL header prefix.
		tvTheme.setText(imageDealUtil.basedecode(topicName));
    	tvUser.setText("星主："+imageDealUtil.basedecode(topicInfo.getResult().get(0).getUsnm()));
    	tvconcern.setText("参与："+topicInfo.getResult().get(0).getNmus());
    	tvnote.setText("帖子："+topicInfo.getResult().get(0).getNmpt());
    	tvintr.setText(imageDealUtil.basedecode(topicInfo.getResult().get(0).getIntr()));
    	// For a logged-in user who has a tbl_owntopic row for this topic and whose id equals the
    	// topic's owner id, that row is updated with properieter 1.
    	if(Constants.userID!=null){
    		manager = new DBMyTopic(this);	       
 	    	String sql="Select * from tbl_owntopic where userID ="+Integer.valueOf(Constants.userID)+" and  socialID ="+Integer.valueOf(topicID);
 	        List<MyTopic> list = manager.query(sql);
 	        // Without braces this if governs only the owner check; closeDB below runs whenever the
 	        // user is logged in.
 	        if(list.size()!=0)
 	        if(topicInfo.getResult().get(0).getUsid().equals(Constants.userID)){
 	        	MyTopic mytopic=new MyTopic();
            	mytopic.properieter=1;
            	mytopic.socialID=Integer.valueOf(topicID);
            	manager.updateupproperieter(mytopic);
 	        }
 	        manager.closeDB();
    	}
    	imageLoader.displayImage(topicInfo.getURLHeader()+topicInfo.getResult().get(0).getFile(), imgUser,Constants.optionsImageLoader);
    	imageLoader.displayImage(topicInfo.getURLHeader()+topicInfo.getResult().get(0).getBgim(), imgBackground,Constants.optionsImageLoader);
	}
	/**从服务器上获取全部主题图片*/
	private TopicInfo allimage,selectImage;
	/**
	 * First page of the all list; a success resets paging, replaces listresult2, caches the raw
	 * result and rebuilds the grid.
	 */
	private void getAllImage(){
		StringRequest sq =new StringRequest(Request.Method.POST, Constants.UrlTotal, new Response.Listener<String>() {
			public void onResponse(String response) {
			    allimage=new TopicInfo();
				 allimage = JsonParser.parserTopicInfo(response); 	
				if(allimage!=null)
				if(allimage.getStatus().equals("1")){
					System.out.println("全部的数据"+response);
					// A fresh first page clears the duplicate check so the next page is accepted.
					slast=null;
				 listresult = allimage.getResult();						
					// Both fields now point to one list, so later appends to listresult2 also
					// appear in listresult.
					listresult2 = listresult;
					Gson gson=new Gson();
					String json=gson.toJson(allimage);
					SharedPreferences.Editor editor =mySharedPreferences.edit();  
			        // The Gson form of the parsed result is what getCache later parses back.
			        editor.putString("allimage"+topicID, json);
			        editor.commit();	 
					DelAllImage();
					
				}				
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				System.out.println("结果"+error.toString());  
			}
		}){
    	@Override
    	protected Map<String, String> getParams() throws AuthFailureError {
    		 Map<String, String> params = new HashMap<String, String>();    
    		 params.put("authorityKey","YOUR_AUTHORITY_KEY");
    	     params.put("topicID",topicID);
    		 return params; 
    	}
    	
    };
    sq.setTag("gettotle");
    mQueue.add(sq);		
	}
	/**从服务器上获取下一轮全部主题图片*/
	private void getAllNextImage(){
		// Fetches the page after the last item in listresult2 and appends it.
		StringRequest sq =new StringRequest(Request.Method.POST, Constants.UrlTotalNext, new Response.Listener<String>() {
			public void onResponse(String response) {
				System.out.println("全部next的数据"+response);
				allimage=new TopicInfo();
				 allimage = JsonParser.parserTopicInfo(response);		 
				if(allimage!=null&&allimage.getStatus().equals("1")){		
					// An identical response to the last accepted one is dropped.
					if(response.equals(slast)){}
					else{						
					 System.out.println(response);
					 slast=response;
					 // The adapter is rebuilt over the grown list, so earlier grid indexes stay
					 // valid.
					 listresult2.addAll(allimage.getResult());
					 Gson gson=new Gson();
				 	String json=gson.toJson(allimage);
				 	SharedPreferences.Editor editor =mySharedPreferences.edit();  
				      
				      // The cached JSON is this page's result alone, not the whole appended list.
				      editor.putString("allimage"+topicID, json);
				        editor.commit();	
				      DelAllImage();
					}
				}				
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				System.out.println("结果"+error.toString());  
			}
		}){
    	@Override
    	protected Map<String, String> getParams() throws AuthFailureError {
    		 Map<String, String> params = new HashMap<String, String>();    
    		 params.put("authorityKey","YOUR_AUTHORITY_KEY");
    	     params.put("topicID",topicID);
    	     // The cursor is the last item's theme id, so listresult2 must be non-empty when the
    	     // request body is built.
    	     params.put("themeID",listresult2.get(listresult2.size()-1).getThid());
    	     System.out.print("themeId"+listresult2.get(listresult2.size()-1).getThid());
    		 return params; 
    	}	
    };
    sq.setTag("gettotlenext");
    mQueue.add(sq);		
	}
	/**从服务器上获取精选图片*/
	private void getSelectImage(){
		// First page of the selected list, handled as in getAllImage with listresult3,
		// listresult4, slast2 and the selectImage key.
		StringRequest sq =new StringRequest(Request.Method.POST, Constants.UrlSelect, new Response.Listener<String>() {
			public void onResponse(String response) {
			 selectImage = new TopicInfo();
				 selectImage = JsonParser.parserTopicInfo(response);
				if(selectImage!=null&&selectImage.getStatus().equals("1")){
					System.out.println("精选 = " + response);
					slast2=null;
				 System.out.println(response);
				 listresult3 = selectImage.getResult();					
				 listresult4=listresult3;
				 Gson gson=new Gson();
				 String json=gson.toJson(selectImage);
				 SharedPreferences.Editor editor =mySharedPreferences.edit();  
			     editor.putString("selectImage"+topicID, json);
			     editor.commit();
				System.out.println("结果"+String.valueOf(selectImage));	
				DelSelectImage();
				}				
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				System.out.println("结果"+error.toString());  
			}
		}){
    	@Override
    	protected Map<String, String> getParams() throws AuthFailureError {
    		 Map<String, String> params = new HashMap<String, String>();    
    		 params.put("authorityKey","YOUR_AUTHORITY_KEY");
    	     params.put("topicID",topicID);
    		 return params; 
    	}
    	
    };
    sq.setTag("getselect");
		mQueue.add(sq);		
	}

	/**从服务器上获取下一轮精选图片*/
	private void getSelectNextImage() {
		// Next page of the selected list, handled as in getAllNextImage but with listresult4 and
		// slast2.
		StringRequest sq = new StringRequest(Request.Method.POST,
				Constants.UrlSelectNext,
				new Response.Listener<String>() {
					public void onResponse(String response) {
						System.out.println("精选next = "+response);
						selectImage =new TopicInfo();
						selectImage = JsonParser.parserTopicInfo(response);
						if (selectImage!=null&&selectImage.getStatus().equals("1")) {
							if(response.equals(slast2)){							
							}
							else{
							System.out.println(response);
							slast2=response;
							listresult4.addAll(selectImage.getResult());
							Gson gson=new Gson();
						 	String json=gson.toJson(selectImage);
						 	SharedPreferences.Editor editor =mySharedPreferences.edit();  
						      
						      editor.putString("selectImage"+topicID, json);
						        editor.commit();	
					        System.out.print("list2"+listresult4.toString());
					        DelSelectImage();
							}
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						System.out.println("结果" + error.toString());
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("authorityKey", "YOUR_AUTHORITY_KEY");
				params.put("topicID", topicID);
				params.put("themeID",
						listresult4.get(listresult4.size() - 1).getThid());
				// This endpoint also takes the last item's tmcl as a cursor next to its theme id.
				params.put("time",listresult4.get(listresult4.size() - 1).getTmcl());
				System.out.print("themeId"+listresult4.get(listresult4.size() - 1).getThid());
				System.out.print("topicID"+topicID);
				System.out.print("time"+listresult4.get(listresult4.size() - 1).getTmcl());
				return params;
			}

		};
		sq.setTag("getselectnext");
		mQueue.add(sq);
	}
	/**
	 * Builds a new adapter each time over listresult2 with allimage's URL header, so allimage must
	 * be non-null when called.
	 */
	private void DelAllImage(){
		GridViewTopicAdapter Action = new GridViewTopicAdapter(TopicActivity.this, topicID,listresult2, allimage.getURLHeader());
	    gvAll.setAdapter(Action);
	    Action.notifyDataSetChanged();
	}
	/**
	 * Same for the selected grid, using listresult4 and selectImage.
	 */
	private void DelSelectImage(){
		GridViewTopicAdapter Action = new GridViewTopicAdapter(TopicActivity.this, topicID,listresult4, selectImage.getURLHeader());
	    gvChoice.setAdapter(Action);
	    Action.notifyDataSetChanged();
	}
	
	
	/** 设置弹出菜单项的可见性 */
	private void delPop() {
		// Item 0 shows only when the logged-in user owns the topic; items 1 to 4 are always
		// hidden, and the userID check in imgMore's listener runs before this.
		if (topicInfo!=null&&Constants.userID.equals(topicInfo.getResult().get(0).getUsid())) {				
		popup.getMenu().getItem(0).setVisible(true);	
		} else {
			popup.getMenu().getItem(0).setVisible(false);
		}
		popup.getMenu().getItem(1).setVisible(false);
		popup.getMenu().getItem(2).setVisible(false);
		popup.getMenu().getItem(3).setVisible(false);
		popup.getMenu().getItem(4).setVisible(false);
	}
	/** 点击弹出菜单 */
	private void showPopupMenu() {

		// A new menu is inflated on each tap and its visibility set before it is shown.
		popup = new PopupMenu(TopicActivity.this, imgMore);
		popup.getMenuInflater().inflate(R.menu.pop_menu, popup.getMenu());
		delPop();
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {
						int id = item.getItemId();
						if (id != R.id.cancle) {
							// Stores the topic id and name in "tj.userinfo" preferences and in
							// Constants, sets isRelease, then opens AddSingleActivity with "to" =
							// 4.
							if (id == R.id.delete) {
			                    //保存话题信息
			                    SharedPreferences mySharedPreferences1 = getSharedPreferences("tj.userinfo",Activity.MODE_PRIVATE);
			                    SharedPreferences.Editor editor =mySharedPreferences1.edit();                  
			                    editor.putString("releasetopic", topicID);		                    	                    		                    
			                    editor.putString("releasename", topicName);
			                    editor.commit();
			                    //话题发布状态为true
			                    Constants.topicID=topicID;
			                    Constants.topicName=topicName;
			                    Constants.isRelease=true;
								Intent it_release2 = new Intent(TopicActivity.this,AddSingleActivity.class);
								it_release2.putExtra("to", 4);	
								startActivity(it_release2);
							} else if (id == R.id.share) {
								Intent intent = new Intent(TopicActivity.this,ManagementActivity.class);
								intent.putExtra("topicID",topicID);
								startActivity(intent);
							}
						}
						// Every item, including cancel, is reported as handled.
						return true;
					}
				});
		popup.show();
	}
	 	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Analytics resume and pause calls are paired in onResume and onPause.
		MobclickAgent.onResume(this); 
		if(popupWindow!=null)
			popupWindow.dismiss();
			// When Constants.witchClick is 1, the all tab is selected through the same handler a
			// user tap would run.
			if(Constants.witchClick==1){
				btnTotle.performClick();			
			}
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        // Records a "topic" event each time the screen pauses.
        MobclickAgent.onPause(this);
        MobclickAgent.onEvent(getApplicationContext(), "topic");
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Every branch below reads extras from data, so a result without data is ignored.
		if (data == null) {
			return;
		}
		if (requestCode == 0) {
			Info map = (Info) data.getParcelableExtra("info");
		}
		// Result code 50 reloads the first page of both tabs.
		if(resultCode==50){
			getSelectImage();
			getAllImage();
		}	
		// Results from ThemeActivity carry topicID, themeID and status extras, which are used to
		// adjust the like counts shown in both lists.
		if(requestCode==100){
			if(data!=null){
			if(Constants.userID!=null){
				DBSupport sumgr = new DBSupport(this);	       
		    	// Looks up this user's like row for the theme itself (commentID 0); with no row
		    	// the counts stay as they are.
		    	String sql1="Select * from tbl_support where userID ="+Integer.valueOf(Constants.userID)+" and socialID ="+Integer.valueOf(data.getStringExtra("topicID"))+" and themeID = " +
		    				Integer.valueOf(data.getStringExtra("themeID"))+" and commentID = 0";
		        List<Support> supports = sumgr.query(sql1);
		        sumgr.closeDB();
		        if(supports.size()!=0){
					for(int i=0;i<listresult2.size();i++){
						if(listresult2.get(i).getThid().equals(data.getStringExtra("themeID"))&&listresult2.get(i).getTpid().equals(data.getStringExtra("topicID"))){
							// A stored status of 0 with a returned "0" decrements nmpr, and 1 with
							// "1" increments it, e.g. "12" becomes "13"; any other pairing leaves
							// it.
							if(supports.get(0).status==0&&data.getStringExtra("status").equals("0")){				
								listresult2.get(i).setNmpr(""+(Integer.parseInt(listresult2.get(i).getNmpr())-1));
							}
							else if(supports.get(0).status==1&&data.getStringExtra("status").equals("1")){
								listresult2.get(i).setNmpr(""+(Integer.parseInt(listresult2.get(i).getNmpr())+1));
							}
						}
					}
					// The selected list is adjusted separately, so a theme present in both lists
					// changes in each.
					for(int i=0;i<listresult4.size();i++){
						if(listresult4.get(i).getThid().equals(data.getStringExtra("themeID"))&&listresult4.get(i).getTpid().equals(data.getStringExtra("topicID"))){
							if(supports.get(0).status==0&&data.getStringExtra("status").equals("0")){				
								listresult4.get(i).setNmpr(""+(Integer.parseInt(listresult4.get(i).getNmpr())-1));
							}
							else if(supports.get(0).status==1&&data.getStringExtra("status").equals("1")){
								listresult4.get(i).setNmpr(""+(Integer.parseInt(listresult4.get(i).getNmpr())+1));
							}
						}
					}
		        }
			}
			}
		}

	}	
}
