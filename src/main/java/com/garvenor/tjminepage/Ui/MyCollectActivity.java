/*
 * Shows the signed-in user's collected posts, reading them from the local tbl_mycollect table
 * through DBMyCollect, newest first, and fetching them from the server with Volley when that table
 * holds none. Server replies are parsed into MyCollect rows, stored through comgr.add and shown by
 * calling showCollectLilst again. Tapping a row requests that post and opens ThemeActivity with
 * it. Swiping a row shows a delete button that asks the server to cancel the collect and, on
 * success, deletes the local row and redraws. The list field backs the adapter and is replaced on
 * each redraw, and onCreate must run findView before showCollectLilst because findView creates
 * comgr.
 */
package com.garvenor.tjminepage.Ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.garvenor.tjbasepage.Main.Ui.ThemeActivity;
import com.garvenor.tjminepage.Adapter.ListViewMyCollectAdapter;
import com.garvenor.tjminepage.R;
import com.garvenor.tjminepage.View.PullToRefreshSwipeMenuListView;
import com.garvenor.tjminepage.View.swipemenulistview.SwipeMenu;
import com.garvenor.tjminepage.View.swipemenulistview.SwipeMenuCreator;
import com.garvenor.tjminepage.View.swipemenulistview.SwipeMenuItem;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.DBMyCollect;
import com.garvenor.tjutils.JsonParser;
import com.garvenor.tjutils.Model.DetailInfo;
import com.garvenor.tjutils.Model.GsonParse;
import com.garvenor.tjutils.Model.MyCollect;
import com.garvenor.tjutils.Model.TopicInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的收藏
 */
public class MyCollectActivity extends Activity implements
        PullToRefreshSwipeMenuListView.IXListViewListener {

    /**
     * Pull-to-refresh list view; this activity is its refresh and load-more listener, and it
     * carries the swipe delete menu.
     */
    private PullToRefreshSwipeMenuListView listView;
    private ImageView imgBack;
    /**
     * Shown instead of the list when the user has no stored collects.
     */
    private ImageView imgEmpty;
    /**
     * Rows for the current user as last read from the local table; replaced on every
     * showCollectLilst call and indexed by the click and delete handlers.
     */
    List<MyCollect> list;
    ListViewMyCollectAdapter listViewMyCollectAdapter;
    /**
     * Volley queue shared by every request here; created in onCreate and cancelled and stopped in
     * onDestroy.
     */
    private RequestQueue mQueue = null;
    DBMyCollect comgr;
    /**
     * Compared with the raw reply in getCollecedListNext so that an identical reply is ignored;
     * getCollecedList resets it to null.
     */
    public String slast;
    List<TopicInfo.TopicResult> listTheme = new ArrayList<TopicInfo.TopicResult>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycollect);
        // The queue uses the application context, so it does not hold a reference to this
        // activity.
        mQueue = Volley.newRequestQueue(getApplicationContext());
        // findView must run first: setListener uses imgBack and listView, and showCollectLilst
        // uses comgr and imgEmpty.
        findView();
        setListener();
        showCollectLilst();
    }

    /**
     * 根据ID找View
     */
    private void findView() {
        Constants.isMytopic = false;
        comgr = new DBMyCollect(this);
        listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.mlv_collect);
        // Both pull directions are enabled, so onRefresh and onLoadMore can both be called.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        imgBack = (ImageView) findViewById(R.id.img_mycollect_back);
        imgEmpty = (ImageView) findViewById(R.id.img_collect_empty);
        // The menu creator is set here, before any adapter is attached in showCollectLilst.
        addCreator();
    }

    /**
     * 回调监听
     */
    private void setListener() {
        // 返回上一页
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyCollectActivity.this.finish();
            }
        });

        // 打开指定条收藏的主题
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The click position is shifted down by one before indexing list, so the row at
                // position 1 opens list item 0; the collect's socialID is sent as the topic ID.
                getThemePostInfo("" + list.get(position - 1).socialID, "" + list.get(position - 1).themeID);
            }
        });

        //点击取消收藏
        listView.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Index 0 is the only menu item, the delete button built in addCreator.
                switch (index) {
                    case 0:
                        CancelCollect(position);
                        break;
                }
            }
        });
    }

    /**
     * 添加滑动删除控件
     */
    private void addCreator() {
        // 创建滑动视图
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // One delete button, 65 dp wide, is added to each row's swipe menu.
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(245, 52, 80)));
                deleteItem.setWidth(dp2px(65));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(15);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        // 设置滑动的ListView
        listView.setMenuCreator(creator);
    }

    private int dp2px(int dp) {
        // Converts density-independent pixels to pixels with the screen density, truncating on the
        // cast; for example, 65 dp at density 2.0 gives 130 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    private void showCollectLilst() {
        // Reads only the current user's rows, newest time first; the user ID is inserted directly
        // into the SQL text.
        String sql = "Select * from tbl_mycollect where  mID = " + Constants.userID + " order by time DESC ";
        list = comgr.query(sql);
        // With rows, the list is shown; with none, the empty image is shown and the server is
        // asked for the list.
        if (list.size() != 0) {
            imgEmpty.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // A new adapter is built over the freshly read list on each call instead of updating
            // the old one.
            listViewMyCollectAdapter = new ListViewMyCollectAdapter(getApplicationContext(), list);
            listView.setAdapter(listViewMyCollectAdapter);
        } else {
            imgEmpty.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            // The reply handler calls this method again only when it stored at least one item, so
            // an empty server list does not start a request loop.
            getCollecedList();
        }
    }

    /**
     * 请求收藏列表
     */
    private void getCollecedList() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.UrlCollecedList,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Clears the reply remembered for the load-more duplicate check.
                        slast = null;
                        System.out.println("收藏" + s);
                        DetailInfo detailInfo = new DetailInfo();
                        detailInfo = JsonParser.parserDetailInfo(s);
                        // Items are built only when parsing succeeded and the status is "1".
                        if (detailInfo != null && detailInfo.getStatus().equals("1")) {
                            ArrayList<MyCollect> alistCollect = new ArrayList<MyCollect>();
                            for (int i = 0; i < detailInfo.getResult().size(); i++) {
                                // Builds one MyCollect per result entry, parsing the ID fields and
                                // tmcl with Integer.valueOf and Long.valueOf, which throw
                                // NumberFormatException on non-numeric text, and attaching the
                                // response's two URL headers to each row.
                                MyCollect myCollect = new MyCollect(Integer.valueOf(Constants.userID), Integer.valueOf(detailInfo.getResult().get(i).getGeid()), detailInfo.getResult().get(i).getGenm(),
                                        Integer.valueOf(detailInfo.getResult().get(i).getTpid()), detailInfo.getResult().get(i).getTpnm(), Integer.valueOf(detailInfo.getResult().get(i).getThid()),
                                        detailInfo.getResult().get(i).getFile(), detailInfo.getResult().get(i).getText(),
                                        Long.valueOf(detailInfo.getResult().get(i).getTmcl()), detailInfo.getURLHeader(), detailInfo.getAvatURLHeader());
                                alistCollect.add(myCollect);
                            }
                            // Items are stored first, so the redraw below reads them back from the
                            // table rather than from this reply.
                            comgr.add(alistCollect);
                            if (alistCollect.size() != 0) {
                                showCollectLilst();
                            }
                        } else if (detailInfo.getStatus().equals("2")) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println("结果" + volleyError.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls this when it builds the request body, so the table is read at send
                // time rather than when the request was created.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("authorityKey", "AUTHORITY_KEY_PLACEHOLDER");
                map.put("userID", Constants.userID);
                map.put("token", Constants.token);
                // Same query as showCollectLilst, newest first.
                String sql = "Select * from tbl_mycollect where  mID = " + Constants.userID + " order by time DESC ";
                List<MyCollect> list1 = comgr.query(sql);
                if (list1.size() != 0) {
                    // Sends the time of the oldest stored collect, the last row in descending
                    // order; for rows with times 1700 and 1500 it sends 1500.
                    map.put("timeCollect", "" + list1.get(list1.size() - 1).time);
                } else {
                    // With no stored rows, the current Unix time in seconds is sent.
                    map.put("timeCollect", "" + System.currentTimeMillis() / 1000);
                }
                return map;
            }
        };
        stringRequest.setTag("getcollecedlist");
        mQueue.add(stringRequest);
    }

    /**
     * 加载更多收藏
     */
    private void getCollecedListNext() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.UrlCollecedListNext,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        System.out.println(s);
                        DetailInfo detailInfo = new DetailInfo();
                        detailInfo = JsonParser.parserDetailInfo(s);
                        // A reply equal to slast is skipped, as are unparsed replies and replies
                        // whose status is not "1".
                        if (detailInfo != null && detailInfo.getStatus().equals("1") && !s.equals(slast)) {
                            ArrayList<MyCollect> alistCollect = new ArrayList<MyCollect>();
                            for (int i = 0; i < detailInfo.getResult().size(); i++) {
                                MyCollect myCollect = new MyCollect(Integer.valueOf(Constants.userID), Integer.valueOf(detailInfo.getResult().get(i).getGeid()), detailInfo.getResult().get(i).getGenm(),
                                        Integer.valueOf(detailInfo.getResult().get(i).getTpid()), detailInfo.getResult().get(i).getTpnm(), Integer.valueOf(detailInfo.getResult().get(i).getThid()),
                                        detailInfo.getResult().get(i).getFile(), detailInfo.getResult().get(i).getText(),
                                        Long.valueOf(detailInfo.getResult().get(i).getTmcl()), detailInfo.getURLHeader(), detailInfo.getAvatURLHeader());
                                alistCollect.add(myCollect);
                            }
                            comgr.add(alistCollect);
                            // Unlike the first-page request, the list is redrawn even when the
                            // reply held no items.
                            showCollectLilst();

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println("结果" + volleyError.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("authorityKey", "AUTHORITY_KEY_PLACEHOLDER");
                map.put("userID", Constants.userID);
                // Only the key and user ID are sent, with no token or time.
                return map;
            }
        };
        stringRequest.setTag("getcollecedlistnext");
        mQueue.add(stringRequest);
    }


    /**
     * 某条帖子信息
     */
    private void getThemePostInfo(final String topicID, final String themeID) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.UrlThemePostInfo, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The reply must contain at least one result, because the first entry is read and
                // changed before it is passed on.
                TopicInfo topicInfo = JsonParser.parserTopicInfo(s);
                System.out.println("主题楼主 = " + s);
                listTheme = topicInfo.getResult();
                listTheme.get(0).setFile(listTheme.get(0).getFile().replace("or", "sh"));
                // The topic ID of the first entry is overwritten with the one passed in, which the
                // click handler took from the collect's socialID.
                listTheme.get(0).setTpid(topicID);
                Intent intent = new Intent(MyCollectActivity.this, ThemeActivity.class);
                // ThemeActivity gets the result list, the first entry's topic name, the theme ID
                // and position 0.
                intent.putExtra("list", (Serializable) listTheme);
                intent.putExtra("topicName", listTheme.get(0).getTpnm());
                intent.putExtra("themeID", themeID);
                intent.putExtra("position", 0);
                startActivity(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println("结果" + volleyError.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("authorityKey", "AUTHORITY_KEY_PLACEHOLDER");
                map.put("topicID", topicID);
                map.put("themeID", themeID);
                return map;
            }
        };
        stringRequest.setTag("getthemepostinfo");
        mQueue.add(stringRequest);
    }

    /**
     * 取消收藏
     */
    private void CancelCollect(final int position) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.UrlCancelCollect, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                System.out.println("取消收藏" + s);
                Gson gson = new Gson();
                GsonParse parse = gson.fromJson(s, GsonParse.class);
                // The local row is removed only when the server reports status "1"; on any other
                // reply the row stays.
                if (parse.status.equals("1")) {
                    // Here list still means the field; the local variable declared below hides it
                    // only from its own declaration on.
                    String sql = "Select * from tbl_mycollect where socialID =" + list.get(position).socialID
                            + " and themeID = " + list.get(position).themeID + " and mID = " + Constants.userID;
                    // Queries the table for the row matching this collect's socialID, themeID and
                    // user, so nothing is deleted when no such row exists.
                    List<MyCollect> list = comgr.query(sql);
                    if (list.size() != 0) {
                        // A new MyCollect carrying only the user, socialID and themeID is passed
                        // to deleteOldCollect.
                        MyCollect collect = new MyCollect();
                        collect.mID = Integer.parseInt(Constants.userID);
                        collect.socialID = list.get(0).socialID;
                        collect.themeID = list.get(0).themeID;
                        comgr.deleteOldCollect(collect);
                        // Rereading the table rebuilds the adapter without the deleted row.
                        showCollectLilst();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println("结果" + volleyError.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("authorityKey", "AUTHORITY_KEY_PLACEHOLDER");
                map.put("userID", Constants.userID);
                map.put("token", Constants.token);
                // The file, socialID and themeID are read from list at the moment Volley builds
                // the body, using the same position as the swiped row.
                map.put("file", list.get(position).file);
                map.put("topicID", "" + list.get(position).socialID);
                map.put("themeID", "" + list.get(position).themeID);

                return map;
            }
        };
        stringRequest.setTag("cancelCollect");
        mQueue.add(stringRequest);
    }

    /**
     * 拉倒顶部刷新回调
     */
    @Override
    public void onRefresh() {
        // The task does nothing in the background; its onPostExecute rereads the table.
        new GetHeaderDataTask().execute();
    }

    /**
     * 拉倒底部加载回调
     */
    @Override
    public void onLoadMore() {
        // The task re-sends the first-page request rather than calling getCollecedListNext.
        new GetBottomDataTask().execute();
    }

    /**
     * 拉倒底部加载任务
     */
    private class GetBottomDataTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            // getCollecedList only builds and enqueues a request, so this returns as soon as the
            // request is queued; Volley delivers the reply on the main thread later.
            getCollecedList();
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // Hides the loading footer as soon as the request is queued, before any reply arrives.
            listView.stopLoadMore();
            super.onPostExecute(result);
        }
    }

    /**
     * 拉倒顶部刷新任务
     */
    private class GetHeaderDataTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // Runs on the main thread, rereading the local table before hiding the refresh header.
            showCollectLilst();
            listView.stopRefresh();
            super.onPostExecute(result);
        }
    }


    /**
     * 友盟统计
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Records a "mycollect" analytics event each time the screen is paused.
        MobclickAgent.onEvent(getApplicationContext(), "mycollect");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The filter accepts every request, so all pending requests are cancelled and Volley will
        // not deliver their replies to this destroyed activity.
        mQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        // Stops the queue's dispatcher threads after cancelling, since the queue belongs to this
        // activity alone.
        mQueue.stop();
    }

}
