/*
 * Shows one post with its replies and its likes, and lets the signed-in user reply, like or
 * unlike, delete and report. onResume requests the post header and the first page of replies
 * through the shared Volley queue. The two tab buttons switch the same ListView between a reply
 * adapter and a like adapter, and scrolling to the end fetches the next page using the last
 * entry's prid as a cursor. A like is first written to the local tbl_support table with a status
 * and an upload status, and onPause sends it to the server; a successful reply then marks the row
 * as synced or deletes it. The header response fills detailInfo, userID, numpr and the other post
 * fields, and the like click needs them, while the position field tells paging, pull-to-refresh
 * and item taps which tab is active.
 */
package com.garvenor.tjbasepage.Main.Ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.garvenor.tj.AppContext;
import com.google.gson.Gson;
import com.garvenor.tjbasepage.Main.Adapter.ListViewCommentAdapter;
import com.garvenor.tjbasepage.Main.Adapter.ListViewSupportAdapter;
import com.garvenor.tjbasepage.Main.Model.ThemeSql;
import com.garvenor.tjbasepage.Main.Utils.DBThemeSql;
import com.garvenor.tjbasepage.R;
import com.garvenor.tjutils.CardDialog;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.DBMyTopic;
import com.garvenor.tjutils.DBSupport;
import com.garvenor.tjutils.ImageDealUtil;
import com.garvenor.tjutils.JsonParser;
import com.garvenor.tjutils.LoginActivity;
import com.garvenor.tjutils.Model.DetailInfo;
import com.garvenor.tjutils.Model.GsonParse;
import com.garvenor.tjutils.Model.MyTopic;
import com.garvenor.tjutils.Model.Support;
import com.garvenor.tjutils.Model.TopicInfo;
import com.garvenor.tjutils.NetWorkAvailable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 帖子评论页面
 */

public class CommenActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * topicID, themeID and postID come from the launching intent and are passed through
     * Integer.valueOf in every local query. A value that is not numeric throws
     * NumberFormatException there.
     */
    public String topicID, themeID, postID,replyerID; //话题ID，主题ID，帖子ID，回复者ID
    public String topicName, replyerText;//话题名字，回复内容
    public String userID, Name, Icon;//帖子发布者ID，昵称，头像
    private String praisePostData = "";//点赞主题组
    public String postFile, postText; //帖子的图片/文件，正文
    /**
     * Raw text of the last appended next-page response, for replies and for likes. A response that
     * is identical to the previous one is not appended a second time.
     */
    public String slast,slast1; //最后一条数据
    /**
     * position is 0 while the replies tab is active and 1 while the likes tab is active.
     * numcomment and numpr start from the header response and are then changed locally by replies,
     * deletions and like clicks.
     */
    private int position = 0,numcomment,numpr;//定义状态参数，评论数，点赞数
    private View footView;
    /**
     * status is 1 for liked and 0 for unliked. uploaderStatus is 0 for a like not yet sent, 1 for
     * an unlike not yet sent and 2 for a like the server has confirmed. Both are copied into the
     * Support row written on each like click.
     */
    private int status, uploaderStatus; //点赞点踩状态，数据上传状态
    /**
     * Put in the click-time payload as flagPraise: "1" after a like, "2" after an unlike. It is
     * only set by a click on this screen.
     */
    public String flagPraise; //是否被点赞

    public String themeAuthorID;  //主题作者ID
    public String postAuthorID;  //帖子作者ID
    /**
     * Set on every layout pass to the root view height minus the visible window frame height. It
     * grows when the soft keyboard covers part of the window.
     */
    private int heightDifference; //记录键盘高度
    /**
     * prid of the reply chosen in the per-item popup menu. getDelPostReply sends it as
     * postReplyID.
     */
    public String prid;
    /**
     * Role sent with delete requests: "3" when the current user wrote the theme, "2" when they
     * wrote the post, "1" when they wrote the chosen reply.
     */
    public String userType;
    /**
     * "1" after the last like sync request came back with status "1", otherwise "2".
     */
    public String success;//点赞同步成功与否

    private RelativeLayout rlayoutComment, rlayoutSupport, rlayoutPicture, rlayoutBottom, rlayoutMain; //评论按钮，点赞按钮，图片，底部布局，主页
    private TextView tvComment, tvSupport, tvCommentNum, tvSupportNum, tvName, tvText, tvTime, tvBottomLike; //评论，点赞，评论数字，点赞数字，名字，正文，时间，底部

    private ImageView imgPicture, imgIcon, imgLike, imgBack, imgSend, imgMore, imgLz; //图片，头像，点赞，返回，发送，更多
    private SwipeRefreshLayout swipComment; //下拉刷新
    private View vwComment, vwSupport; //两个View
    private EditText editText; //编辑框
    private LinearLayout llayoutRelease; //发布布局

    private ListView listView; //评论、点赞 列表
    ListViewCommentAdapter listViewCommentAdapter; //评论适配
    ListViewSupportAdapter listViewSupportAdapter; //点赞适配

    /**
     * listresult2 is assigned the same list object as listresult, so next-page replies are
     * appended to the list the reply adapter already shows.
     */
    private List<TopicInfo.TopicResult> listresult = new ArrayList<>();
    private List<TopicInfo.TopicResult> listresult2 = new ArrayList<>();
    /**
     * listresult4 is assigned listresult3 in the same way. The like click adds the current user to
     * the end of it and removes the user's own entry on unlike.
     */
    private List<DetailInfo.ResultInfo> listresult3 = new ArrayList<>();
    private List<DetailInfo.ResultInfo> listresult4 = new ArrayList<>();


    /**
     * Shared application request queue. Every request below is added to it with its own tag.
     */
    RequestQueue mQueue; //网络请求队列
    private ScrollView scrollview;
    private Button btnBackground;
    NetWorkAvailable networkavilable = new NetWorkAvailable();  //网络是否可用
    ImageDealUtil imagedealutil = new ImageDealUtil();   //图片处理
    private PopupMenu popup;
    PopupWindow window;
    /**
     * Post header parsed in getPostReplyHeader. The like click, add() and the reply report menu
     * read it, so each of them depends on a header response having arrived.
     */
    private DetailInfo detailInfo;
    private DBSupport sumgr;
    private DBThemeSql thmgr;
    private DBMyTopic manager;


    //加载图片
    ImageLoader imageLoader = ImageLoader.getInstance();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        // The queue must exist before onResume, because onResume sends the first requests.
        mQueue = AppContext.requestQueue(this);
        // Footer shown only when a next-page request returns no usable page, marking the end of
        // the list.
        footView = View.inflate(this, R.layout.tv_foot, null); //列表底部提示
        // findView must run before setListener, because the listeners are attached to the views it
        // looks up.
        findView();
        setListener();
    }

    /**
     * Reads the intent extras and binds views. The extras themeAuthorID and postAuthorID are later
     * compared with equals(), so they must be present for the popup menus to work.
     */
    private void findView() {
        //获得intent数据
        Intent intent = getIntent();
        topicID = intent.getStringExtra("topicID");
        themeID = intent.getStringExtra("themeID");
        // The post id is passed under the key "ptid", not "postID".
        postID = intent.getStringExtra("ptid");
        topicName = intent.getStringExtra("topicName");
        themeAuthorID = intent.getStringExtra("themeAuthorID");
        postAuthorID = intent.getStringExtra("postAuthorID");

        //各种控件初始化
        imgBack = (ImageView) findViewById(R.id.img_comment_back);
        imgSend = (ImageView) findViewById(R.id.img_comment_send);
        imgMore = (ImageView) findViewById(R.id.img_comment_more);
        imgIcon = (ImageView) findViewById(R.id.img_comment_icon);
        imgIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgPicture = (ImageView) findViewById(R.id.img_comment_picture);
        imgLike = (ImageView) findViewById(R.id.img_comment_like);
        tvComment = (TextView) findViewById(R.id.tv_comment_comment);
        tvCommentNum = (TextView) findViewById(R.id.tv_comment_commentnum);
        tvSupport = (TextView) findViewById(R.id.tv_comment_support);
        tvSupportNum = (TextView) findViewById(R.id.tv_comment_supportnum);
        tvName = (TextView) findViewById(R.id.tv_comment_name);
        tvText = (TextView) findViewById(R.id.tv_comment_message);
        tvTime = (TextView) findViewById(R.id.tv_comment_time);
        tvBottomLike = (TextView) findViewById(R.id.tv_comment_bottom_like);


        editText = (EditText) findViewById(R.id.et_comment_release);
        vwComment = findViewById(R.id.view_comment_comment);
        vwSupport = findViewById(R.id.view_comment_support);

        rlayoutComment = (RelativeLayout) findViewById(R.id.rlayout_comment_comment);
        rlayoutSupport = (RelativeLayout) findViewById(R.id.rlayout_comment_support);
        rlayoutPicture = (RelativeLayout) findViewById(R.id.rlayout_comment_picture);
        rlayoutMain = (RelativeLayout) findViewById(R.id.rlayout_comment_main);
        rlayoutBottom = (RelativeLayout) findViewById(R.id.rlayout_comment_bottom);

        llayoutRelease = (LinearLayout) findViewById(R.id.llayout_comment_release);

        //键盘高度
        rlayoutMain.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Example: a root height of 1920 and a visible frame from 72 to 1100 gives 1920 -
                // 1028 = 892. That figure also counts any area outside the visible frame, such as
                // the status bar.
                Rect r = new Rect();
                rlayoutMain.getWindowVisibleDisplayFrame(r);
                int screenHeight = rlayoutMain.getRootView().getHeight();
                heightDifference = screenHeight - (r.bottom - r.top);
            }
        });

        listView = (ListView) findViewById(R.id.mlv_comment);
        // The footer is added before any adapter is set and hidden straight away. It still counts
        // in getCount(), which the scroll listener relies on.
        listView.addFooterView(footView);
        footView.setVisibility(View.GONE);

        //下拉刷新
        swipComment = (SwipeRefreshLayout) findViewById(R.id.swipe_comment);
        swipComment.setOnRefreshListener(this);

    }

    /**
     * Wires the tab switches, the like button, item taps, the avatar card, sending, back, the more
     * menu, the send icon state and end-of-list paging.
     */
    private void setListener() {
        //评论
        rlayoutComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvComment.setTextColor(getResources().getColor(R.color.redline));
                tvSupport.setTextColor(getResources().getColor(R.color.mycommunegery));
                llayoutRelease.setVisibility(View.VISIBLE);
                rlayoutBottom.setVisibility(View.GONE);
                // Each switch to the replies tab reloads the first page of replies, which replaces
                // the adapter and resets slast.
                getPostReply();
                // Setting position to 0 makes paging, refresh and item taps act on replies.
                position = 0;
                vwComment.setVisibility(View.VISIBLE);
                vwSupport.setVisibility(View.GONE);
            }
        });

        //点赞
        rlayoutBottom.setOnClickListener(new View.OnClickListener() {

            // The like handler does nothing when the network is unavailable. When the user is not
            // signed in it opens the login screen instead.
            @Override
            public void onClick(View v) {
                //网络是否可用
                if (networkavilable.isNetworkAvailable(CommenActivity.this)) {
                    if (Constants.userID != null) {
                        //点赞或取消点赞
                        String sql = "Select * from tbl_support where userID =" + Integer.valueOf(Constants.userID)
                                + " and socialID =" + Integer.valueOf(topicID)
                                + " and themeID = " + Integer.valueOf(themeID) + " and commentID = " + Integer.valueOf(postID);
                        sumgr = new DBSupport(CommenActivity.this);
                        List<Support> supports1 = sumgr.query(sql);
                        sumgr.closeDB();
                        // A first like needs the header data, because add() reads detailInfo and
                        // userID. An existing local row can be toggled without it.
                        if (supports1.size() == 0 && (userID == null || detailInfo == null || !"1".equals(detailInfo.getStatus()))) {
                            return;
                        }
                        Support support1 = new Support();
                        //点赞
                        if (supports1.size() == 0) {
                            // Case with no local row: a new like that the server has not yet seen,
                            // so uploaderStatus is 0. add() inserts the row, and the same values
                            // are then written again through updateuploaderstatus.
                            status = 1;
                            uploaderStatus = 0;
                            flagPraise = "1";
                            // add() reads detailInfo and userID, which are only filled in by the
                            // header response, so a tap before a successful response is ignored
                            // above.
                            add();
                            numpr++;
                            tvBottomLike.setText("已赞");
                            tvSupportNum.setText("" + numpr);
                            imgLike.setBackgroundResource(R.drawable.themereply_like);
                            support1.socialID = Integer.valueOf(topicID);
                            support1.themeID = Integer.valueOf(themeID);
                            support1.commentID = Integer.valueOf(postID);
                            support1.userID = Integer.valueOf(Constants.userID);
                            support1.status = status;
                            support1.uploadStatus = uploaderStatus;
                            sumgr = new DBSupport(CommenActivity.this);
                            sumgr.updateuploaderstatus(support1);
                            sumgr.closeDB();
                            //把自己立即加入点赞列表
                            Map<String, String> map = new HashMap<>();
                            // The entry has no prid, so the like paging cursor skips it when it
                            // reads the last loaded like.
                            map.put("usid", Constants.userID);
                            map.put("usnm", Constants.userName);
                            map.put("tmrs", "" + System.currentTimeMillis() / 1000);
                            Gson gson = new Gson();
                            // When the likes tab was never loaded there is no adapter yet. A new
                            // one is then built holding only this entry and set on the shared
                            // ListView, even while the replies tab is showing.
                            if (listresult4 != null && listViewSupportAdapter != null) {
                                listresult4.addAll(JsonParser.parserDetailResult("[" + gson.toJson(map) + "]"));
                                listViewSupportAdapter.notifyDataSetChanged();
                            }else {
                                listresult4 = JsonParser.parserDetailResult("[" + gson.toJson(map) + "]");
                                // This adapter receives null where getPostPraiseInfo passes
                                // postID.
                                listViewSupportAdapter = new ListViewSupportAdapter(CommenActivity.this, mQueue,topicID,themeID, null, listresult4, detailInfo.getAvatURLHeader());
                                listView.setAdapter(listViewSupportAdapter);
                            }
                        } else if (supports1.size() != 0 && supports1.get(0).status == 0) {
                            // A row with status 0 exists only as an unlike waiting to be sent,
                            // since getPraishPostGroup deletes synced unlikes. Liking again
                            // restores status 1 with uploadStatus 2, the state a confirmed like
                            // has, so nothing for this post is queued for upload.
                            status = 1;
                            flagPraise = "1";
                            uploaderStatus = 2;
                            numpr++;
                            tvBottomLike.setText("已赞");
                            tvSupportNum.setText("" + numpr);
                            imgLike.setBackgroundResource(R.drawable.themereply_like);
                            support1.socialID = Integer.valueOf(topicID);
                            support1.themeID = Integer.valueOf(themeID);
                            support1.commentID = Integer.valueOf(postID);
                            support1.userID = Integer.valueOf(Constants.userID);
                            support1.status = status;
                            support1.uploadStatus = uploaderStatus;
                            sumgr = new DBSupport(CommenActivity.this);
                            sumgr.updateuploaderstatus(support1);
                            sumgr.closeDB();
                            //把自己立即加入点赞列表
                            Map<String, String> map = new HashMap<>();
                            map.put("usid", Constants.userID);
                            map.put("usnm", Constants.userName);
                            map.put("tmrs", "" + System.currentTimeMillis() / 1000);
                            Gson gson = new Gson();
                            if (listresult4 != null && listViewSupportAdapter != null) {
                                listresult4.addAll(JsonParser.parserDetailResult("[" + gson.toJson(map) + "]"));
                                listViewSupportAdapter.notifyDataSetChanged();
                            }else {
                                listresult4 = JsonParser.parserDetailResult("[" + gson.toJson(map) + "]");
                                listViewSupportAdapter = new ListViewSupportAdapter(CommenActivity.this, mQueue,topicID,themeID, null, listresult4, detailInfo.getAvatURLHeader());
                                listView.setAdapter(listViewSupportAdapter);
                            }
                        } else if (supports1.size() != 0 && supports1.get(0).status == 1) {
                            // A like the server has confirmed becomes a pending unlike: status 0
                            // with uploadStatus 1. onPause then sends it with flagPraise "2".
                            if (supports1.get(0).uploadStatus == 2) {
                                status = 0;
                                uploaderStatus = 1;
                                flagPraise = "2";
                                numpr--;
                                tvBottomLike.setText("赞");
                                tvSupportNum.setText("" + numpr);
                                imgLike.setBackgroundResource(R.drawable.themereply_unlike);
                                support1.socialID = Integer.valueOf(topicID);
                                support1.themeID = Integer.valueOf(themeID);
                                support1.commentID = Integer.valueOf(postID);
                                support1.userID = Integer.valueOf(Constants.userID);
                                support1.status = status;
                                support1.uploadStatus = uploaderStatus;
                                sumgr = new DBSupport(CommenActivity.this);
                                sumgr.updateuploaderstatus(support1);
                                sumgr.closeDB();
                                // Removes the user's own entry from the shown likes, if present.
                                removeOwnSupport();
                            } else if (supports1.get(0).uploadStatus == 0) {
                                // A like that was never sent is simply removed from the local
                                // table, so the server is never told about it. The count and the
                                // button are still rolled back.
                                support1.socialID = Integer.valueOf(topicID);
                                support1.themeID = Integer.valueOf(themeID);
                                support1.commentID = Integer.valueOf(postID);
                                numpr--;
                                support1.userID = Integer.valueOf(Constants.userID);
                                sumgr = new DBSupport(CommenActivity.this);
                                sumgr.deleteOldSupport(support1);
                                sumgr.closeDB();
                                tvBottomLike.setText("赞");
                                tvSupportNum.setText("" + numpr);
                                imgLike.setBackgroundResource(R.drawable.themereply_unlike);
                                removeOwnSupport();
                            }
                        }
                        //组装点赞同步数据
                        String sql1 = "Select * from tbl_support where socialID =" + Integer.valueOf(topicID)
                                + " and userID = "
                                + Constants.userID + " and themeID = " + Integer.valueOf(themeID)
                                + " and commentID = "
                                + Integer.valueOf(postID);
                        sumgr = new DBSupport(CommenActivity.this);
                        List<Support> supports = sumgr.query(sql1);
                        List<Map> Map1 = new ArrayList<>();
                        // Only rows with an unsent change are packed. A confirmed like
                        // (uploadStatus 2) or a deleted row leaves praisePostData as "[]".
                        if (supports.size() != 0 && supports.get(0).uploadStatus != 2) {
                            Map map = new HashMap<>();
                            map.put("postID", supports.get(0).commentID);
                            map.put("postAuthorID", supports.get(0).authorID);
                            map.put("postFile", supports.get(0).imageName);
                            map.put("postText", supports.get(0).replyText);
                            // flagPraise here comes from this click. For example, after the
                            // pending-unlike branch it is "2".
                            map.put("flagPraise", flagPraise);
                            Map1.add(map);
                            System.out.println("Map = " + Map1);
                        }
                        Gson gson = new Gson();
                        // This value is only prepared here. onPause rebuilds it from the stored
                        // row and sends it.
                        praisePostData = gson.toJson(Map1);
                        System.out.println("praisePostData = " + praisePostData);
                        sumgr.closeDB();
                    } else { //未登陆

                        Intent intent = new Intent(CommenActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                    // Debug output of the like count after the click.
                    System.out.println("numpr = "+numpr);
                }

            }
        });

        //点赞列表
        rlayoutSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //更改布局状态
                tvComment.setTextColor(getResources().getColor(R.color.mycommunegery));
                tvSupport.setTextColor(getResources().getColor(R.color.redline));
                // Switching to the likes tab reloads the first page of likes, which replaces the
                // adapter and resets slast1.
                getPostPraiseInfo();
                // Setting position to 1 makes paging and refresh fetch likes, and makes item taps
                // do nothing.
                position = 1;
                vwComment.setVisibility(View.GONE);
                vwSupport.setVisibility(View.VISIBLE);
                llayoutRelease.setVisibility(View.GONE);
                rlayoutBottom.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
            }
        });
        //listView点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int positionevents, long id) {
                // Item taps open the per-reply menu. Its positionevents indexes listresult2, so the
                // menu opens only on the replies tab.
                if (Constants.userID != null) {
                    showPopupMenu(view, positionevents);
                } else {

                    Intent intent = new Intent(CommenActivity.this, LoginActivity.class);
                    startActivity(intent);

                }
            }
        });

        //名片弹出式对话框
        imgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The card dialog is opened for userID, the post author taken from the header.
                // Before the header arrives, that value is null.
                CardDialog dialog = new CardDialog(CommenActivity.this, userID);
                dialog.setOnDialogClickClose(new CardDialog.OnDialogClickClose() {
                    @Override
                    public void refreshPriorityUI(String usernamedata) {
                        // Name holds the value as received from the server, while tvName shows it
                        // after basedecode. The new name is compared in that same raw form.
                        if (!Name.equals(usernamedata)) {
                            Name = usernamedata;
                            tvName.setText(imagedealutil.basedecode(Name));
                            // Tells the server the post author's new name, using the userID, Name
                            // and ids of this post.
                            UpdatePostAuthor();
                        }
                    }

                    @Override
                    public void onClick(View view) {

                    }
                });
                dialog.show();

            }
        });

        //发布
        imgSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constants.userID != null) {
                    getReleaseReply();
                } else {
                    Intent intent = new Intent(CommenActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        //返回
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //更多
        imgMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constants.userID != null) {
                    showPopupMenu();
                } else {
                    Intent intent = new Intent(CommenActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        //键盘发送改变
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send icon changes with the field's text: one image while the field is empty
                // and another as soon as it has text.
                if (!editText.getText().toString().equals("")) {
                    imgSend.setBackgroundResource(R.drawable.repick_send);
                } else {
                    imgSend.setBackgroundResource(R.drawable.repick_unsend);
                }
            }
        });

        //滑到底部加载更多
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging is checked only when scrolling stops, not on every scroll step.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // getCount() includes the footer. For example, 10 replies give a count of
                        // 11, so the next page loads when index 10, the footer, is the last
                        // visible row.
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            if (position == 0) {
                                getPostReplyNext();
                            } else {
                                getPostPraiseInfoNext();
                            }
                        }
                        break;
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

    }

    //移除自己的点赞记录
    private void removeOwnSupport() {
        // listresult4 is null only when a like-list response had no result list. Before any load
        // it is an empty list.
        if (listresult4 == null) {
            return;
        }
        // Scans from the end so the most recently added own entry goes first, and stops after one
        // removal. A user with two matching entries keeps one.
        for (int i = listresult4.size() - 1; i >= 0; i--) {
            // Constants.userID is the receiver of equals, so entries whose usid is null are simply
            // not matched.
            if (Constants.userID.equals(listresult4.get(i).getUsid())) {
                listresult4.remove(i);
                break;
            }
        }
        // Notifying is skipped when the likes tab was never loaded and no adapter exists.
        if (listViewSupportAdapter != null) {
            listViewSupportAdapter.notifyDataSetChanged();
        }
    }

    //本地点赞接口
    public void add() {
        // Records a first like locally and marks the topic as recently visited in tbl_owntopic. It
        // needs detailInfo with at least one result and a numeric userID, which the caller makes
        // sure of.
        sumgr = new DBSupport(CommenActivity.this);
        manager = new DBMyTopic(CommenActivity.this);
        //本地点赞记录
        String sql1 = "Select * from tbl_support where userID =" + Integer.valueOf(Constants.userID)
                + " and socialID =" + Integer.valueOf(topicID)
                + " and themeID = " + Integer.valueOf(themeID) + " and commentID = " + Integer.valueOf(postID);
        //图片名字
        int tag = detailInfo.getResult().get(0).getFile().lastIndexOf("/");
        // Keeps the text after the last slash. Example: "a/b/p1.jpg" gives lastIndexOf 3 and the
        // substring "p1.jpg". A name with no slash gives -1 and the whole string.
        String file = detailInfo.getResult().get(0).getFile().substring(tag + 1, detailInfo.getResult().get(0).getFile().length());
        List<Support> supports1 = sumgr.query(sql1);
        // The new row holds the post author, file name, text and time from the header, plus the
        // status and uploaderStatus the caller set just before.
        Support support = new Support(Integer.valueOf(Constants.userID), Integer.valueOf(topicID), Integer.valueOf(themeID), Integer.valueOf(postID), Integer.valueOf(userID), file, detailInfo.getResult().get(0).getText(), Long.valueOf(detailInfo.getResult().get(0).getTmrs()), Integer.valueOf(uploaderStatus), Integer.valueOf(status));
        // The query result is appended to and passed to sumgr.add. The caller already found this
        // query empty, so the new row is the only one in the list.
        supports1.add(support);
        sumgr.add(supports1);
        //最近关注

        ArrayList<MyTopic> myTopics = new ArrayList<>();
        // Looks up the current user's entry for this topic, to bump its modify time or to create
        // it.
        String sql = "Select * from tbl_owntopic where userID = " + Integer.parseInt(Constants.userID) + " and   socialID =" + Integer.valueOf(topicID);
        List<MyTopic> list = manager.query(sql);
        if (list.size() != 0) {
            // When the entry is visible (hide 0), only its modify time and upload flag change, and
            // upStatus is kept.
            if (list.get(0).hide == 0) {
                MyTopic myTopic = new MyTopic();
                myTopic.modifyTime = System.currentTimeMillis() / 1000;
                myTopic.uploadStatus = 1;
                myTopic.upStatus = list.get(0).upStatus;
                myTopic.socialID = list.get(0).socialID;
                manager.updateupStatus(myTopic);
            } else {   //最近关注
                // When the entry was hidden, it is made visible again and marked for upload, with
                // a fresh modify time.
                MyTopic myTopic = new MyTopic();
                myTopic.modifyTime = System.currentTimeMillis() / 1000;
                myTopic.uploadStatus = 1;
                myTopic.hide = 0;
                myTopic.socialID = list.get(0).socialID;
                manager.updateuphide(myTopic);
            }

        } else {

            // There is no entry yet. A new one is built with the topic name and a logo URL made
            // from the URL header and the topic id. For topic 7 the URL is the header followed by
            // "tp_7/tp7_logo.jpg".
            MyTopic myTopic = new MyTopic(Integer.valueOf(Integer.parseInt(Constants.userID)), Integer.valueOf(Integer.parseInt(topicID)),
                    topicName, Integer.valueOf(0),
                    detailInfo.getURLHeader()+"tp_"+Integer.valueOf(topicID)+"/tp"+Integer.valueOf(topicID)+"_logo.jpg", Integer.valueOf(0), System.currentTimeMillis() / 1000, Integer.valueOf(0), Integer.valueOf(0),
                    Integer.valueOf(0));
            myTopics.add(myTopic);
            manager.add(myTopics);
        }
        // Both helpers are opened at the start of add() and closed only here, after the last
        // query.
        sumgr.closeDB();
        manager.closeDB();

    }

    //隐藏不需要的弹出菜单项
    private void delPop() {
        // Hides four of the menu's items by index, so it depends on the order of items in
        // pop_menu_theme. Both popup menus call it straight after inflating.
        popup.getMenu().getItem(0).setVisible(false);
        popup.getMenu().getItem(1).setVisible(false);
        popup.getMenu().getItem(3).setVisible(false);
        popup.getMenu().getItem(4).setVisible(false);
    }

    //弹出式对话框
    private void showPopupMenu() {

        // Menu for the post itself, anchored to the more button. The caller only opens it for a
        // signed-in user.
        popup = new PopupMenu(CommenActivity.this, imgMore);
        popup.getMenuInflater().inflate(R.menu.pop_menu_theme, popup.getMenu());
        delPop();
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.delete) { //删除
                    thmgr = new DBThemeSql(CommenActivity.this);
                    String sql1 = "Select * from tbl_themeSql where socialID =" + Integer.valueOf(topicID)
                            + " and themeID = "
                            + Integer.valueOf(themeID) + " and commentID = " + Integer.valueOf(postID);
                    // Reads the locally stored copy of this post to find the file name that is
                    // sent with the delete request.
                    List<ThemeSql> themeRows = thmgr.query(sql1);
                    System.out.println("themeRows = "+themeRows);
                    if(themeRows.size()!=0&&themeRows.get(0).contentImageUrl.contains("sh")){
                        // The substring starts at the last slash, so the slash is kept. Example:
                        // "x/y/p.jpg" gives "/p.jpg". Without a matching stored row, postFile
                        // keeps the full URL from the header.
                        postFile = themeRows.get(0).contentImageUrl.substring(themeRows.get(0).contentImageUrl.lastIndexOf("/"),themeRows.get(0).contentImageUrl.length());
                    }
                    thmgr.closeDB();
                    System.out.println("themeAuthorID = "+themeAuthorID);
                    System.out.println("postAuthorID = "+postAuthorID);
                    System.out.println("Constants.userID = "+Constants.userID);
                    // Only the theme author ("3") or the post author ("2") can send a delete. For
                    // anyone else the delete item does nothing.
                    if(themeAuthorID.equals(Constants.userID)){
                        userType = "3";
                        getDelPost();
                    }else if(postAuthorID.equals(Constants.userID)){
                        userType = "2";
                        getDelPost();

                    }
                } else if (itemId == R.id.back) {
                    // Goes to the topic screen for this post's topic.
                    Intent intent = new Intent(CommenActivity.this,TopicActivity.class);
                    intent.putExtra("tpid",topicID);
                    startActivity(intent);
                } else if (itemId == R.id.report) {
                    Intent intent1 = new Intent();
                    intent1.setClass(CommenActivity.this, ReportActivity.class);
                    intent1.putExtra("topicID",topicID);
                    intent1.putExtra("themeID",themeID);
                    intent1.putExtra("topicName",topicName);
                    intent1.putExtra("postID",postID);
                    // postFile at this point is whatever the header or the delete branch last set.
                    intent1.putExtra("File",postFile); //图片的名字
                    intent1.putExtra("Text",postText);
                    intent1.putExtra("Usnam",Name);
                    intent1.putExtra("Usicon",Icon);
                    intent1.putExtra("postID",postID);
                    // position 1 marks the report as concerning the post. The reply menu sends 2.
                    intent1.putExtra("position",1);
                    startActivity(intent1);
                }

                return true;
            }
        });
        popup.show();

    }

    //弹出式对话框
    private void showPopupMenu(View view, final int position) {
        // The parameter position shadows the field, hence this.position. Taps on the likes tab and
        // on the footer row, which sits at index listresult2.size(), are ignored. Example: with 5
        // replies, a tap at index 5 returns.
        if (this.position != 0 || position >= listresult2.size()) {
            return;
        }
        // Menu for one reply, anchored to the tapped row.
        popup = new PopupMenu(CommenActivity.this, view);
        popup.getMenuInflater().inflate(R.menu.pop_menu_theme, popup.getMenu());

        delPop();
        // Stores the chosen reply's author, text and prid in fields, where the delete and reply
        // requests read them later.
        replyerID = listresult2.get(position).getUsid();
        replyerText = listresult2.get(position).getText();
        prid = listresult2.get(position).getPrid();

        //选择用户类型
        if(themeAuthorID.equals(Constants.userID)){
            userType = "3";

        }else if(postAuthorID.equals(Constants.userID)){
            userType = "2";

        }else if(replyerID.equals(Constants.userID)){
            userType = "1";
        }else {
            // The user has none of the three roles, so menu item 5 is hidden for this reply.
            popup.getMenu().getItem(5).setVisible(false);
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == R.id.delete) { //删除
                    // Sends the role set above, together with prid as the reply to delete.
                    getDelPostReply();
                } else if (itemId == R.id.back) {
                    Intent intent = new Intent(CommenActivity.this,TopicActivity.class);
                    intent.putExtra("tpid",topicID);
                    startActivity(intent);
                } else if (itemId == R.id.report) {
                    Intent intent1 = new Intent();
                    intent1.setClass(CommenActivity.this, ReportActivity.class);
                    intent1.putExtra("topicID",topicID);
                    intent1.putExtra("themeID",themeID);
                    intent1.putExtra("topicName",topicName);
                    intent1.putExtra("postID",postID);
                    // Text, name and id are read from listresult2 at the time of the click, using
                    // the index captured when the menu opened.
                    intent1.putExtra("Text",listresult2.get(position).getText());
                    intent1.putExtra("Usnam",listresult2.get(position).getUsnm());
                    // The avatar URL is built the same way as the post author's: avatar header +
                    // "av" + user id + ".jpg". For user 42 that is the header followed by
                    // "av42.jpg".
                    intent1.putExtra("Usicon",detailInfo.getAvatURLHeader() + "av" + listresult2.get(position).getUsid() + ".jpg");
                    intent1.putExtra("postID",postID);
                    intent1.putExtra("position",2);
                    intent1.putExtra("replyerID",replyerID);
                    intent1.putExtra("prID",prid);
                    startActivity(intent1);
                }

                return true;
            }
        });
        popup.show();
    }

    //获取回复信息头
    private void getPostReplyHeader() {
        // Fetches the post itself and fills every header field and view. Many other paths rely on
        // its fields, so it runs on each onResume.
        StringRequest request = new StringRequest(Request.Method.POST, Constants.UrlGetPostReplyHeader, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("回复头 = " + response);
                detailInfo = new DetailInfo();
                // The parser's result replaces the new DetailInfo created just before. Nothing is
                // set from a null result or from a status other than "1".
                detailInfo = JsonParser.parserDetailInfo(response);
                if (detailInfo != null && detailInfo.getStatus().equals("1")) {
                    // Only the first result entry is read. A response with status "1" is expected
                    // to hold at least one.
                    Icon = detailInfo.getAvatURLHeader() + "av" + detailInfo.getResult().get(0).getUsid() + ".jpg";
                    Name = detailInfo.getResult().get(0).getUsnm();
                    userID = detailInfo.getResult().get(0).getUsid();
                    // postFile becomes the full URL here. The post delete path may later replace
                    // it with a file name that starts with a slash.
                    postFile = detailInfo.getURLHeader() + detailInfo.getResult().get(0).getFile();
                    postText = detailInfo.getResult().get(0).getText();
                    // nmry is read with parseInt and nmpr with valueOf, so either one throws if
                    // the field is not numeric.
                    numcomment = Integer.parseInt(detailInfo.getResult().get(0).getNmry());
                    tvCommentNum.setText("" + numcomment);
                    numpr = Integer.valueOf(detailInfo.getResult().get(0).getNmpr());
                    tvSupportNum.setText("" + numpr);
                    // Name and postText keep the form they arrived in. They pass through
                    // basedecode only for display.
                    tvName.setText(imagedealutil.basedecode(Name));
                    tvText.setText(imagedealutil.basedecode(postText));
                    String beginDate = detailInfo.getResult().get(0).getTmrs();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    // tmrs is in seconds, so it is multiplied by 1000 for Date. Example: "86400"
                    // gives 86400000 ms, shown as 1970-01-02 in a UTC time zone.
                    String sd = sdf.format(new Date(Long.parseLong(beginDate) * 1000));
                    tvTime.setText(sd);
                   // An empty file name hides the picture area. The image load below still runs
                   // with the bare URL header.
                   if(detailInfo.getResult().get(0).getFile().equals("")){
                         rlayoutPicture.setVisibility(View.GONE);
                    }else {
                         rlayoutPicture.setVisibility(View.VISIBLE);
                   }
                    imageLoader.displayImage(postFile, imgPicture, Constants.optionsImageLoader);//加载帖子图片
                    // The avatar URL is rebuilt from userID, which holds the same value used for
                    // Icon above.
                    imageLoader.displayImage(detailInfo.getAvatURLHeader()+"av"+userID+".jpg",imgIcon,Constants.optionsImageLoader);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("结果" + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("authorityKey", "YOUR_AUTHORITY_KEY");
                params.put("topicID", topicID);
                System.out.println("topicID = " + topicID);
                params.put("themeID", themeID);
                System.out.println("themeID = " + themeID);
                params.put("postID", postID);
                System.out.println("postID = " + postID);
                return params;
            }
        };
        // Each request gets a tag so the queue can tell requests apart.
        request.setTag("getPostReplyHeader");
        mQueue.add(request);
    }

    //得到回复信息，默认为0
    private void getPostReply() {
        // Loads the first page of replies and replaces the reply adapter. It runs on resume, on
        // the tab switch, on refresh and after a reply is sent or deleted.
        StringRequest request = new StringRequest(Request.Method.POST, Constants.UrlPostReplyInfo, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Clears the duplicate guard, so the next page after a reload is always appended.
                slast = null;
                TopicInfo topicInfo = new TopicInfo();
                topicInfo = JsonParser.parserTopicInfo(response);
                if (topicInfo == null) {
                    return;
                }
                // The result list is stored before the status check. With a status other than "1",
                // listresult and listresult2 change but the adapter on screen stays the same.
                listresult = topicInfo.getResult();
                listresult2 = listresult;
                if (topicInfo.getStatus().equals("1")) {
                    // The adapter gets the same list object that paging appends to.
                    listViewCommentAdapter = new ListViewCommentAdapter(getApplicationContext(), listresult, topicInfo.getURLHeader());
                    listView.setAdapter(listViewCommentAdapter);
                    System.out.println("getPostINfo" + response);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("结果" + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("authorityKey", "YOUR_AUTHORITY_KEY");
                params.put("topicID", topicID);
                System.out.println("topicID = " + topicID);
                params.put("themeID", themeID);
                System.out.println("themeID = " + themeID);
                params.put("postID",postID);
                System.out.println("postID = " + postID);
                return params;
            }
        };
        request.setTag("getpostreply");
        mQueue.add(request);
    }

    //加载更多回复信息
    private void getPostReplyNext() {
        // Loads the replies after the last one held and appends them to listresult2. It needs at
        // least one loaded reply, because getParams reads the last element.
        StringRequest request = new StringRequest(Request.Method.POST, Constants.UrlPostReplyInfoNext, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                TopicInfo topicInfo = new TopicInfo();
                topicInfo = JsonParser.parserTopicInfo(response);
                System.out.println("getpostnextinfo" + topicInfo);
                // A null result or a status other than "1" is treated as the end of the replies
                // and shows the footer.
                if (topicInfo != null && topicInfo.getStatus().equals("1")) {
                    // Scrolling to the end twice can return the same page. Comparing the raw text
                    // keeps that page from being added twice.
                    if (!response.equals(slast)) {
                        footView.setVisibility(View.GONE);
                        System.out.println(response);
                        slast = response;
                        // listresult2 is the same object as listresult, so the earlier adapter's
                        // list grows as well.
                        listresult2.addAll(topicInfo.getResult());
                        // A new adapter is built and set after each page, using this response's
                        // URL header.
                        listViewCommentAdapter = new ListViewCommentAdapter(getApplicationContext(), listresult2, topicInfo.getURLHeader());
                        listView.setAdapter(listViewCommentAdapter);
                        listViewCommentAdapter.notifyDataSetChanged();
                    }
                } else {
                    footView.setVisibility(View.VISIBLE);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("结果" + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("authorityKey", "YOUR_AUTHORITY_KEY");
                params.put("topicID", topicID);
                params.put("themeID", themeID);
                params.put("postID",postID);
                // The cursor is the prid of the last reply held. Example: with replies having prid
                // 31..40 loaded, "40" is sent.
                params.put("prID", listresult2.get(listresult2.size()-1).getPrid());

                return params;
            }
        };
        request.setTag("getpostreplyinfoNext");
        mQueue.add(request);
    }

    //得到赞信息，默认为0
    private void getPostPraiseInfo() {
        // Loads the first page of likes and replaces the like adapter.
        StringRequest request = new StringRequest(Request.Method.POST, Constants.UrlPostPraiseInfo, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Clears the like-page duplicate guard for a fresh list.
                slast1 = null;
                // This local DetailInfo shadows the field, so the post header used elsewhere is
                // not overwritten by the like list.
                DetailInfo detailInfo = new DetailInfo();
                detailInfo = JsonParser.parserDetailInfo(response);
                if (detailInfo == null) {
                    return;
                }
                listresult3 = detailInfo.getResult();
                // listresult4 is the same object as listresult3. Own-like insertion, removal and
                // paging all change the list the adapter shows.
                listresult4 = listresult3;
                if (detailInfo.getStatus().equals("1")) {
                    // The same ListView is used for both tabs, so this replaces whatever adapter
                    // was set before.
                    listViewSupportAdapter = new ListViewSupportAdapter(CommenActivity.this, mQueue,topicID,themeID, postID, listresult3, detailInfo.getAvatURLHeader());
                    listView.setAdapter(listViewSupportAdapter);
                    System.out.println("getPostpraiseinfo" + response);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("结果" + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("authorityKey", "YOUR_AUTHORITY_KEY");
                params.put("topicID", topicID);
                System.out.println("topicID = " + topicID);
                params.put("themeID", themeID);
                System.out.println("themeID = " + themeID);
                params.put("postID",postID);
                System.out.println("postID = " + postID);
                return params;
            }
        };
        request.setTag("getpostpraiseinfo");
        mQueue.add(request);
    }

    //加载更多赞信息
    private void getPostPraiseInfoNext() {
        // Appends the next page of likes after the last server entry. It follows the same rules as
        // getPostReplyNext, with slast1 as its guard.
        StringRequest request = new StringRequest(Request.Method.POST, Constants.UrlPostPraiseInfoNext, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DetailInfo detailInfo = new DetailInfo();
                detailInfo = JsonParser.parserDetailInfo(response);
                System.out.println("getpostnextinfo" + detailInfo);
                if (detailInfo != null && detailInfo.getStatus().equals("1")) {
                    // Raw-text comparison keeps a repeated page from being appended twice.
                    if (!response.equals(slast1)) {
                        footView.setVisibility(View.GONE);
                        System.out.println(response);
                        slast1 = response;
                        // New entries are appended after any own entry added by a like click, so
                        // that entry can end up in the middle of the list.
                        listresult4.addAll(detailInfo.getResult());
                        // A new adapter is built on each page. Unlike the like-click path, it
                        // receives postID.
                        listViewSupportAdapter = new ListViewSupportAdapter(CommenActivity.this, mQueue,topicID,themeID, postID, listresult4, detailInfo.getAvatURLHeader());
                        listView.setAdapter(listViewSupportAdapter);
                        listViewSupportAdapter.notifyDataSetChanged();
                    }
                } else {
                    // A null result or a status other than "1" means there are no more likes, so
                    // the footer is shown.
                    footView.setVisibility(View.VISIBLE);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("结果" + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("authorityKey", "YOUR_AUTHORITY_KEY");
                params.put("topicID", topicID);
                params.put("themeID", themeID);
                params.put("postID",postID);
                // Same cursor rule as replies: the prid of the last loaded like entry. The user's
                // own locally added entry has no prid and is skipped.
                String cursor = null;
                // If no loaded entry has a prid, cursor stays null and prID is sent as null.
                for (int i = listresult4.size() - 1; i >= 0 && cursor == null; i--) {
                    cursor = listresult4.get(i).getPrid();
                }
                params.put("prID", cursor);
                return params;
            }
        };
        request.setTag("getpostreplyinfoNext");
        mQueue.add(request);
    }

    //发布回复（带被回复者信息）
    private void getReleaseReply2() {
        // Same request as getReleaseReply, with the chosen reply's author and text added from the
        // last per-item menu. Its response is only printed.
        StringRequest request = new StringRequest(Request.Method.POST, Constants.UrlReleaseReplyt, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println(response);


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("结果" + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("authorityKey", "YOUR_AUTHORITY_KEY");
                params.put("userID", Constants.userID);
                params.put("userName", Constants.userName);
                params.put("replyerID",replyerID);
                params.put("replyerText",replyerText);
                params.put("topicID", topicID);
                params.put("topicName", topicName);
                params.put("themeID", themeID);
                params.put("themeAuthorID", themeAuthorID);
                params.put("postID", postID);
                params.put("postAuthorID", postAuthorID);
                params.put("postFile", postFile);
                params.put("postText", postText);
                // The typed text is encoded with base() before sending. The display path reverses
                // this with basedecode.
                params.put("text", imagedealutil.base("" + editText.getText()));
                return params;
            }
        };
        request.setTag("getReleasereply");
        mQueue.add(request);
    }

    //发布回复
    private void getReleaseReply() {
        // Sends the typed reply. On success it updates the count, closes the keyboard, clears the
        // field and reloads the first page of replies.
        StringRequest request = new StringRequest(Request.Method.POST, Constants.UrlReleaseReplyt, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println(response);
                Gson gson = new Gson();
                GsonParse gsonParse = gson.fromJson(response, GsonParse.class);
                // A reply is treated as sent only when the server's status is "1". Otherwise a
                // failure toast is shown and the text is kept.
                if (gsonParse.status.equals("1")) {
                    Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
                    // The count is raised locally, without waiting for the next header response.
                    numcomment++;
                    tvCommentNum.setText("" + numcomment);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    //隐藏软键盘
                    if (imm.isActive()) {
                        // The keyboard is hidden using the window token of the view that currently
                        // has focus.
                        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    // Clearing the field also resets the send icon through the TextWatcher.
                    editText.setText("");
                    listView.setVisibility(View.VISIBLE);
                    // Reloading shows the new reply. It also replaces the adapter even while the
                    // likes tab is active.
                    getPostReply();
                } else {
                    // Shown whenever the server's status is anything other than "1".
                    Toast.makeText(getApplicationContext(), "发送失败", Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("结果" + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("authorityKey", "YOUR_AUTHORITY_KEY");
                params.put("userID", Constants.userID);
                params.put("userName", Constants.userName);
                params.put("topicID", topicID);
                params.put("topicName", topicName);
                params.put("themeID", themeID);
                params.put("themeAuthorID", themeAuthorID);
                params.put("postID", postID);
                params.put("postAuthorID", postAuthorID);
                params.put("postFile", postFile);
                params.put("postText", postText);
                params.put("text", imagedealutil.base("" + editText.getText()));
                return params;
            }
        };
        request.setTag("getReleasereply");
        mQueue.add(request);
    }

    //删帖
    private void getDelPost() {
        // Deletes the whole post with the role chosen in the menu. On success the screen closes.
        StringRequest request = new StringRequest(Request.Method.POST, Constants.UrlDelPost, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("删除"+response);
                Gson gson = new Gson();
                GsonParse gsonParse = gson.fromJson(response,GsonParse.class);
                // Any other status leaves the screen open and only prints the response.
                if(gsonParse.status.equals("1")){
                    finish();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("结果" + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("authorityKey", "YOUR_AUTHORITY_KEY");
                params.put("token", Constants.token);
                params.put("userID", Constants.userID);
                // userType was set by the delete menu just before this request was queued, and
                // getParams reads it when the request is sent.
                params.put("userType", userType);
                params.put("topicID", topicID);
                params.put("themeID", themeID);
                params.put("postID", postID);
                // imgName carries postFile, either the file name taken from the local row or the
                // header URL.
                params.put("imgName", postFile);
                params.put("postAuthorID", postAuthorID);
                return params;
            }
        };
        request.setTag("getdelpost");
        mQueue.add(request);
    }

    //删除回复
    private void getDelPostReply() {
        // Deletes the reply chosen in the per-item menu, identified by prid, using the role set
        // when that menu opened.
        StringRequest request = new StringRequest(Request.Method.POST, Constants.UrlDelPostReply, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println(response);
                Gson gson = new Gson();
                GsonParse gsonParse = gson.fromJson(response, GsonParse.class);
                if (gsonParse.status.equals("1")) {
                    // The list reload is asynchronous. The count below changes at once, before the
                    // reloaded page arrives.
                    getPostReply();
                    numcomment--;
                    tvCommentNum.setText("" + numcomment);
                    // The list is hidden when the local count reaches zero. For example, 1 reply
                    // deleted gives 0 and hides the list.
                    if (numcomment == 0) {
                        listView.setVisibility(View.GONE);
                    } else {
                        listView.setVisibility(View.VISIBLE);
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("结果" + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("authorityKey", "YOUR_AUTHORITY_KEY");
                params.put("userID", Constants.userID);
                params.put("token", Constants.token);
                params.put("userType", userType);
                params.put("topicID", topicID);
                params.put("themeID", themeID);
                params.put("postID", postID);
                // prid is the field set when the per-item menu opened.
                params.put("postReplyID", prid);
                return params;
            }
        };
        request.setTag("getdelpostreply");
        mQueue.add(request);
    }

    //更新用户名
    public void UpdatePostAuthor(){
        // Sends the post author's changed name to the server. The response is only printed.
        StringRequest request = new StringRequest(Request.Method.POST, Constants.UrlUpdatePostAuthor, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("更新名字"+response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("结果" + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("authorityKey", "YOUR_AUTHORITY_KEY");
                // userID is the post author from the header, not the signed-in user.
                params.put("userID",userID);
                params.put("userName", Name);
                params.put("topicID", topicID);
                params.put("themeID",themeID);
                params.put("postID",postID);
                return params;
            }
        };
        request.setTag("UpdatePostAuthor");
        mQueue.add(request);
    }

    //点赞同步接口
    public void getPraishPostGroup() {
        // Sends praisePostData for this post. On success it brings the local row into line: a sent
        // like is marked confirmed and a sent unlike is deleted.
        StringRequest request = new StringRequest(Request.Method.POST, Constants.UrlPraisePostGroup, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println(response);
                Gson gson = new Gson();
                GsonParse gsonParse = gson.fromJson(response, GsonParse.class);
                //同步成功后更新本地点赞状态
                if (gsonParse.status.equals("1")) {
                    // success is a field, so the last outcome stays readable after this callback.
                    success = "1";
                    System.out.println(" 回复同步成功= ");
                } else {
                    success = "2";
                }
                if (success.equals("1")) {
                    sumgr = new DBSupport(CommenActivity.this);
                    String sql = "Select * from tbl_support where userID =" + Integer.valueOf(Constants.userID)
                            + " and socialID =" + Integer.valueOf(topicID)
                            + " and themeID = " + Integer.valueOf(themeID) + " and commentID =" + Integer.valueOf(postID);
                    // Every row this query returns for the user and this post is checked, in query
                    // order.
                    List<Support> supports = sumgr.query(sql);
                    for (int i = 0; i < supports.size(); i++) {
                        if (supports.get(i).status == 1 && supports.get(i).uploadStatus == 0) {
                            Support support = new Support();
                            support.socialID = Integer.valueOf(topicID);
                            support.themeID = Integer.valueOf(themeID);
                            support.commentID = supports.get(i).commentID;
                            support.userID = Integer.valueOf(Constants.userID);
                            support.status = 1;
                            support.uploadStatus = 2;
                            // Clearing praisePostData after a handled row marks that there is no
                            // unsent data left.
                            praisePostData = "";
                            sumgr.updateuploaderstatus(support);
                        } else if (supports.get(i).status == 0 && supports.get(i).uploadStatus == 1) {
                            // An unlike that has been sent is deleted locally, so a later like on
                            // this post starts again from the empty-row case.
                            Support support = new Support();
                            support.socialID = Integer.valueOf(topicID);
                            support.themeID = Integer.valueOf(themeID);
                            support.commentID = supports.get(i).commentID;
                            support.userID = Integer.valueOf(Constants.userID);
                            praisePostData = "";
                            sumgr.deleteOldSupport(support);
                        }
                    }
                    // The DBSupport opened for this callback is closed only after all rows have
                    // been handled.
                    sumgr.closeDB();
                }


            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("结果" + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("authorityKey", "YOUR_AUTHORITY_KEY");
                params.put("userID", Constants.userID);
                params.put("userName", Constants.userName);
                params.put("topicID", topicID);
                params.put("topicName", topicName);
                params.put("themeID", themeID);
                params.put("themeAuthorID", themeAuthorID);
                // A JSON array of at most one object, holding postID, postAuthorID, postFile,
                // postText and flagPraise.
                params.put("praisePostData", praisePostData);
                return params;
            }
        };
        request.setTag("getpraisepostgroup");
        mQueue.add(request);
    }



    @Override
    public void onRefresh() {
        // Refresh reloads only the first page of the active tab.
        if (position == 0) {
            getPostReply();
        } else {
            getPostPraiseInfo();
        }
        // The spinner is stopped straight away instead of in the response handlers, so it
        // disappears before the data arrives.
        swipComment.setRefreshing(false);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the analytics session and records a "comment" event on every pause, signed in or
        // not.
        MobclickAgent.onPause(this);
        MobclickAgent.onEvent(getApplicationContext(), "comment");
        //同步接口发送
        if (Constants.userID != null) {
            // Unsent like changes for this post are sent each time the screen is paused.
            sumgr = new DBSupport(this);
            String sql1 = "Select * from tbl_support where userID =" + Integer.valueOf(Constants.userID)
                    + " and socialID =" + Integer.valueOf(topicID)
                    + " and themeID = " + Integer.valueOf(themeID) + " and commentID = " + Integer.valueOf(postID);
            List<Support> supports1 = sumgr.query(sql1);
            // Without a local row there is nothing to send, and no request is made.
            if (supports1.size() != 0) {
                List<Map> Map1 = new ArrayList<>();
                // The like flag is taken from the stored row: status 1 is sent as "1", status 0
                // as "2".
                if (supports1.get(0).uploadStatus != 2) {
                    Map map = new HashMap<>();
                    map.put("postID", supports1.get(0).commentID);
                    map.put("postAuthorID", supports1.get(0).authorID);
                    map.put("postFile", supports1.get(0).imageName);
                    map.put("postText", supports1.get(0).replyText);
                    map.put("flagPraise", supports1.get(0).status == 1 ? "1" : "2");
                    Map1.add(map);
                    System.out.println("Map = " + Map1);

                }
                Gson gson = new Gson();
                // Gson renders an empty list as "[]", which is not "", so the request goes out
                // whenever a row was found, carrying an empty array when the row is already
                // confirmed.
                praisePostData = gson.toJson(Map1);
                System.out.println("praisePostData = " + praisePostData);
                if (!praisePostData.equals("")) {
                    getPraishPostGroup();
                }
            }
            // Closed here after the request is queued. The response handler opens its own
            // DBSupport.
            sumgr.closeDB();
        }
    }

    @Override
    protected void onResume() {
        // Resume runs after onCreate as well, so the first load of the screen happens here.
        super.onResume();
        MobclickAgent.onResume(this);
        // The header and the first reply page are requested again on each resume, which also
        // refreshes detailInfo and numpr.
        getPostReplyHeader();
        // Reloading replies here replaces the adapter even if the likes tab was active before the
        // pause.
        getPostReply();
        //刷新界面点赞或点踩
        if (Constants.userID != null) {
            // The like button's look comes from the local row, not the server, so a change that
            // has not been sent yet still shows.
            sumgr = new DBSupport(this);
            String sql1 = "Select * from tbl_support where userID =" + Integer.valueOf(Constants.userID)
                    + " and socialID =" + Integer.valueOf(topicID)
                    + " and themeID = " + Integer.valueOf(themeID) + " and commentID = " + Integer.valueOf(postID);
            List<Support> supports1 = sumgr.query(sql1);
            // With no local row the button is left unchanged, showing whatever the layout or an
            // earlier click set.
            if (supports1.size() != 0) {
                // Status 0, a pending unlike, shows as not liked. Any other status shows as liked.
                if (supports1.get(0).status == 0) {
                    tvBottomLike.setText("赞");
                    imgLike.setBackgroundResource(R.drawable.themereply_unlike);
                } else {
                    tvBottomLike.setText("已赞");
                    imgLike.setBackgroundResource(R.drawable.themereply_like);

                }
            }
            sumgr.closeDB();
        }

    }
}
