/*
 * Lists recommended apps fetched from the server and opens a chosen one in an event screen with
 * its URL. onCreate builds a Volley queue, binds views and listeners, then posts the
 * recommendation request. Its response is parsed into appRecommend, which both the list adapter
 * and the item click handler read. A click first posts a record of the pick, then starts the event
 * screen, looked up by class name. Analytics hooks run on resume and pause, and onDestroy cancels
 * the pending list request before stopping the queue.
 */
package com.garvenor.tjminepage.Ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.garvenor.tjminepage.Adapter.ListViewMyRecommendAdapter;
import com.garvenor.tjminepage.R;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.JsonParser;
import com.garvenor.tjutils.Model.AppRecommend;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class MyRecommendActivity extends Activity
{
    private ImageView imgBack;
    private ListView lvRecommend;
    /**
     * Created in onCreate from the application context and stopped in onDestroy; both requests in
     * this class are added to it.
     */
    private RequestQueue mQueue = null;
    /**
     * Stays null until the list response arrives; the item click handler reads entries from it by
     * the clicked position.
     */
    AppRecommend appRecommend;
    ListViewMyRecommendAdapter listViewMyRecommendAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acticity_recommend);
        mQueue =  Volley.newRequestQueue(getApplicationContext());
        findView();
        setListerner();
        getAppRecommend();
    }

    private void findView()
    {
        imgBack = (ImageView) findViewById(R.id.img_recommend_back);
        lvRecommend = (ListView) findViewById(R.id.lv_recommend);
    }

    private void setListerner()
    {
        //返回
        imgBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
        //详情
        lvRecommend.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                try
                {
                    // The record request is only queued here and runs asynchronously, so the
                    // screen opens without waiting for its reply.
                    getappRecmdRecordAndroid(appRecommend.getResult().get(i).getPkid(),appRecommend.getResult().get(i).getName());
                    // The target activity is resolved by name at run time; if that class cannot be
                    // found, the catch below only prints the trace and nothing opens.
                    Intent intent = new Intent(MyRecommendActivity.this, Class.forName("com.garvenor.tj.Ui.EventActivity"));
                    intent.putExtra("url", appRecommend.getResult().get(i).getUrl());
                    intent.putExtra("tytl", "0");
                    intent.putExtra("review",1);
                    startActivity(intent);
                }catch (ClassNotFoundException e){
                    e.printStackTrace();
                }
            }
        });

    }

    //获得应用推荐的ListView
    private void getAppRecommend()
    {
        // Sent as a POST with form fields from getParams; each successful response builds a new
        // adapter and replaces the list's current one.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                Constants.UrlAppRecommend,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        appRecommend = new AppRecommend();
                        appRecommend = JsonParser.parserAppRecommend(s);
                        listViewMyRecommendAdapter = new ListViewMyRecommendAdapter(getApplicationContext(),appRecommend);
                        lvRecommend.setAdapter(listViewMyRecommendAdapter);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println("结果"+volleyError.toString());
            }

        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("authorityKey", "YOUR_AUTHORITY_KEY");
                // userID and token are each added only when non-null, so with both null the
                // request carries just the authority key.
                if (Constants.userID != null) {
                    map.put("userID", Constants.userID);
                }
                if (Constants.token != null) {
                    map.put("token", Constants.token);
                }
                return map;
            }
        };

        // onDestroy cancels pending requests by this tag.
        stringRequest.setTag("getAppRecommend");
        mQueue.add(stringRequest);
    }

    //推荐记录
    private void getappRecmdRecordAndroid(final String primaryKey, final String name) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                Constants.UrlappRecmdRecordAndroid,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        System.out.println("首页日志 = " + s);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }

        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                if (Constants.userID != null) {
                    map.put("userID", Constants.userID);
                }
                // UUID is always sent, unlike userID, which is skipped when null.
                map.put("UUID", Constants.uuid);
                map.put("primaryKey",primaryKey);
                map.put("name",name);
                return map;
            }
        };
        stringRequest.setTag("getappRecmdRecordAndroid");
        mQueue.add(stringRequest);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // The myrecommend event is logged on every pause, not only when the screen is finally
        // left.
        MobclickAgent.onEvent(getApplicationContext(), "myrecommend");
    }

    @Override
    protected void onDestroy() {
        // Only the list request is cancelled by tag; a record request still queued is not
        // cancelled by name, though stop() then halts the queue's dispatching.
        mQueue.cancelAll("getAppRecommend");
        mQueue.stop();
        super.onDestroy();
    }


}
