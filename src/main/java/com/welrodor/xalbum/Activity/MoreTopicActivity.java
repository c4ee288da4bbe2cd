/*
 * Lets the user pick a topic for a post and returns the choice to the caller with result code 2,
 * the id under "topicID" and the name under "interesname". onCreate reads the current choice from
 * the launching intent, looks up and wires the views, then posts to the topic endpoint; the
 * response builds the list adapter. Each pull from the bottom waits three seconds and then posts
 * again with the last loaded topic's id, appending the next page. The row for id "0" is shown only
 * to VIP users, while others see a row that leads to payment or login. Every choice ends the
 * activity at once.
 */
package com.welrodor.xalbum.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.zhangtian.tjpayutils.PayActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.ImageDealUtil;
import com.garvenor.tjutils.JsonParser;
import com.garvenor.tjutils.LoginActivity;
import com.garvenor.tjutils.Model.IndexBanner;
import com.garvenor.tjutils.VipUtil;
import com.welrodor.xalbum.R;
import com.welrodor.xalbum.adapter.ListViewMoreTopicAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 更多话题
 */

public class MoreTopicActivity extends Activity {
    /**
     * Rebuilt on every accepted response and null until the first one arrives. The item listener
     * uses it unchecked because rows exist only once it is set; the background-row listener checks
     * it for null.
     */
    ListViewMoreTopicAdapter listViewMoreTopicAdapter;

    private TextView tvCancle;
    private TextView tvOk;
    /**
     * Current selection, starting from the launching intent and overwritten by any choice before
     * it is returned. The id "0" selects the background row rather than a topic from the list.
     */
    public String topicID;
    public String topicName;
    private RelativeLayout rlayoutBackground;
    private RelativeLayout rlayoutVip;
    PullToRefreshListView listView;//刷新控件
    /**
     * listresult holds the first page. After the first load, listresult2 refers to the same list
     * object, so appending later pages to listresult2 also grows listresult.
     */
    private List<IndexBanner.ResultInfo> listresult = new ArrayList<>();
    private List<IndexBanner.ResultInfo> listresult2 = new ArrayList<>();
    RequestQueue mQueue;
    /**
     * Raw body of the last appended next-page response, kept so that a response identical to it is
     * skipped.
     */
    public String slast;
    ImageDealUtil imageDealUtil = new ImageDealUtil();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moretopic);
        // A queue owned by this activity; onDestroy cancels its tagged requests and stops it.
        mQueue = Volley.newRequestQueue(this);
        Intent intent = getIntent();
        topicID = intent.getStringExtra("topicID");
        topicName = intent.getStringExtra("topicName");
        // topicID must be read before findView, which compares it with "0". findView must run
        // before setListener, which attaches listeners to the views it looks up.
        findView();
        setListener();
        getTopicInfo();
    }

    private void findView() {
        tvCancle = (TextView)findViewById(R.id.tv_moretopic_cancle);
        tvOk = (TextView)findViewById(R.id.tv_moretopic_ok);
        rlayoutBackground = (RelativeLayout)findViewById(R.id.llayout_moretopic_background);
        rlayoutVip = (RelativeLayout)findViewById(R.id.rlayout_moretopic_vip);

        // With no "topicID" extra the field is null and this call would throw, so callers must
        // always pass one.
        if (topicID.equals("0")){
            rlayoutBackground.setBackgroundResource(R.color.mycommunebackground);
        }
        // 初始化刷新控件
        listView = (PullToRefreshListView) findViewById(R.id.list_moretopic);
        // Only the bottom pull is enabled, and it loads more rather than reloading. That is why
        // the labels are set on the end loading layout: false excludes the start layout and true
        // includes the end layout.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.getLoadingLayoutProxy(false, true).setLastUpdatedLabel("上拉加载");
        listView.getLoadingLayoutProxy(false, true).setPullLabel("");
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel("放开以加载");

        // Non-VIP users see the VIP row in place of the background row; onResume repeats this
        // check.
        if (VipUtil.isVip(this)){
            rlayoutVip.setVisibility(View.GONE);
            rlayoutBackground.setVisibility(View.VISIBLE);
        }else {
            rlayoutVip.setVisibility(View.VISIBLE);
            rlayoutBackground.setVisibility(View.GONE);
        }

    }

    private void setListener() {
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Returns the current selection unchanged. The launch intent is reused as the
                // result, so its other extras go back to the caller as well.
                Intent intent = getIntent();
                intent.putExtra("topicID", topicID);
                intent.putExtra("interesname", topicName);
                setResult(2,intent);
                finish();

            }

        });
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // The task only delays; the actual request is sent from its onPostExecute on the
                // main thread.
                new GetBottomDataTask().execute();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                rlayoutBackground.setBackgroundResource(R.color.white);
                // position counts one header row ahead of the topics, so the first topic arrives
                // as position 1 and maps to index 0.
                topicID = listresult2.get(position - 1).getTpid();
                topicName = listresult2.get(position - 1).getName();
                // Passes the new id to the adapter and redraws the list before the result is
                // returned.
                listViewMoreTopicAdapter.ListViewIDlistener(topicID);
                listViewMoreTopicAdapter.notifyDataSetChanged();

                Intent intent = getIntent();
                intent.putExtra("topicID", topicID);
                intent.putExtra("interesname", topicName);
                setResult(2,intent);
                finish();
            }
        });

        rlayoutBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Choosing the background row sets id "0". The adapter may still be null here if
                // no topic page has loaded yet, hence the check.
                rlayoutBackground.setBackgroundResource(R.color.mycommunebackground);
                topicID = "0";
                topicName = imageDealUtil.base("私密发布");
                if (listViewMoreTopicAdapter != null) {
                    listViewMoreTopicAdapter.ListViewIDlistener(topicID);
                    listViewMoreTopicAdapter.notifyDataSetChanged();
                }
                Intent intent = getIntent();
                intent.putExtra("topicID", topicID);
                intent.putExtra("interesname", topicName);
                setResult(2,intent);
                finish();
            }
        });

        rlayoutVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A non-null user id means the user is logged in. Payment is offered only then;
                // otherwise the user is sent to log in first.
                if (Constants.userID != null){
                    Intent intent = new Intent(MoreTopicActivity.this, PayActivity.class);
                    startActivity(intent);
                }else {
                    Intent intent = new Intent(MoreTopicActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
    }



    // -------------------------用于显示列表---------------------------
    private void getTopicInfo() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                Constants.UrlGetTopic,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Clearing slast on every full load means the first next-page response
                        // after it can never be taken for a repeat.
                        slast = null;
                        System.out.println("getPostINfo"+response);
                        IndexBanner indexbannerInfo = new IndexBanner();
                        indexbannerInfo = JsonParser.parserIndexBanner(response);
                        listresult = indexbannerInfo.getResult();
                        // Aliases rather than copies, so both fields now point to one list.
                        listresult2=listresult;



                        // Only a status of "1" builds the adapter; any other status leaves the
                        // list without one. The adapter also receives the current topicID and the
                        // URL header from the response.
                        if (indexbannerInfo.getStatus().equals("1")){

                            listViewMoreTopicAdapter = new ListViewMoreTopicAdapter(getApplicationContext(), listresult,indexbannerInfo.getURLHeader(),topicID);
                            listView.setAdapter(listViewMoreTopicAdapter);
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                System.out.println("结果"+error.toString());
            }
        }){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {

                Map<String, String> map = new HashMap<>();

                map.put("authorityKey", "YOUR_AUTHORITY_KEY");
                // Sent as null when the user is not logged in.
                map.put("userID", Constants.userID);

                return map;
            }
        };

        stringRequest.setTag("gettopicinfo");
        mQueue.add(stringRequest);
    }

    //------------------------ 用于显示新的刷新数据-----------
    private void getTopicNextInfo() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                Constants.UrlGetTopicNext,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        IndexBanner indexbannerInfo2 = new IndexBanner();
                        indexbannerInfo2 = JsonParser.parserIndexBanner(response);

                        // Unlike the first-page handler, this one checks the parsed result for
                        // null before reading its status.
                        if (indexbannerInfo2 != null && indexbannerInfo2.getStatus().equals("1")){

                            //判断刷新得到的的数据是否跟上次一样
                            if (!response.equals(slast)){
                                System.out.println(response);
                                slast=response;
                                listresult2.addAll(indexbannerInfo2.getResult());
                                // The adapter is replaced with a new one over the grown list
                                // instead of being updated in place.
                                listViewMoreTopicAdapter = new ListViewMoreTopicAdapter(getApplicationContext(), listresult2,indexbannerInfo2.getURLHeader(),topicID);
                                listView.setAdapter(listViewMoreTopicAdapter);
                                listViewMoreTopicAdapter.notifyDataSetChanged();
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                System.out.println("结果"+error.toString());
            }
        }){
            @Override
            protected Map<String,String> getParams() throws AuthFailureError {

                Map<String, String> map = new HashMap<>();

                map.put("authorityKey", "YOUR_AUTHORITY_KEY");
                map.put("userID", Constants.userID);
                // The last loaded topic's tpid is the cursor for the next page; with ten topics
                // loaded, it sends the tenth one's tpid. At least one topic must already be
                // loaded.
                map.put("topicID", listresult2.get(listresult2.size() - 1).getTpid());

                return map;
            }
        };

        stringRequest.setTag("gettopicnextinfo");
        mQueue.add(stringRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked again on every resume, so returning from payment or login updates which row is
        // shown.
        if (VipUtil.isVip(this)){
            rlayoutVip.setVisibility(View.GONE);
            rlayoutBackground.setVisibility(View.VISIBLE);
        }else {
            rlayoutVip.setVisibility(View.VISIBLE);
            rlayoutBackground.setVisibility(View.GONE);
        }
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Counts one "moretopic" event per pause.
        MobclickAgent.onEvent(getApplicationContext(), "moretopic");
    }

    @Override
    protected void onDestroy() {
        // Cancelling by the tags set on each request means no response callback touches views
        // after destruction. The queue's threads are then stopped before the superclass tears
        // down.
        mQueue.cancelAll("gettopicinfo");
        mQueue.cancelAll("gettopicnextinfo");
        mQueue.stop();
        super.onDestroy();
    }

    //----------------------写刷新内部类-----------------------------
    private class GetBottomDataTask extends AsyncTask<Void, Void, String[]> {

        /**
         * Sleeps three seconds off the main thread; an interrupt only ends the wait early. It
         * returns null because no result is used.
         */
        @Override
        protected String[] doInBackground(Void... params) {

            try {

                Thread.sleep(3000);
            } catch (InterruptedException e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(String[] result) {

            // onRefreshComplete runs right after the request is queued, so the loading footer
            // closes before the next page arrives. The list changes later, in the response
            // handler.
            listView.setFocusable(false);
            getTopicNextInfo();
            listView.onRefreshComplete();
            super.onPostExecute(result);
        }


    }
}
