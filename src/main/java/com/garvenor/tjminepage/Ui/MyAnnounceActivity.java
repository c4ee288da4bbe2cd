/*
 * Shows the signed-in user's own items in a list that is loaded once, when the screen is created.
 * onCreate binds the back arrow, the empty-state image and the list. It then calls getMyAnnounce,
 * which posts the user's id and token through a Volley queue owned by this activity. The reply is
 * parsed into a DetailInfo and either handed to a new ListViewMyAnnounceAdapter or replaced by the
 * empty image. The queue is stopped in onDestroy, and the analytics agent is told of each resume
 * and pause.
 */
package com.garvenor.tjminepage.Ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.garvenor.tjminepage.Adapter.ListViewMyAnnounceAdapter;
import com.garvenor.tjminepage.R;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.JsonParser;
import com.garvenor.tjutils.Model.DetailInfo;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的发布: the user's own themes and posts, newest first (UrlMyAnnounce), one row each through
 * ListViewMyAnnounceAdapter; started by TabMy and by MainActivity's notice route 4.
 */
public class MyAnnounceActivity extends Activity {

    /**
     * Built in onCreate from the application context rather than the activity, and stopped in
     * onDestroy.
     */
    private RequestQueue mQueue = null;
    private ImageView imgBack, imgEmpty;
    private ListView lvAnnounce;
    /**
     * Rebuilt on every successful load rather than refilled; null until the first non-empty reply
     * arrives.
     */
    ListViewMyAnnounceAdapter listViewMyAnnounceAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myannounce);
        mQueue = Volley.newRequestQueue(getApplicationContext());
        imgBack = (ImageView) findViewById(R.id.img_announce_back);
        imgEmpty = (ImageView) findViewById(R.id.img_announce_empty);
        lvAnnounce = (ListView) findViewById(R.id.lv_myannounce);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The only load; onResume does not reload, so the list is not refreshed when the user
        // comes back to this screen.
        getMyAnnounce();
    }

    /**
     * 我的发布列表
     */
    private void getMyAnnounce() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.UrlMyAnnounce,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        DetailInfo detailInfo = JsonParser.parserDetailInfo(s);
                        // Any of these shows the empty image instead: an unparseable reply, a
                        // status other than "1", or a result list with no rows (status "1" with
                        // zero rows still counts as empty).
                        if (detailInfo != null && "1".equals(detailInfo.getStatus()) && detailInfo.getResult().size() != 0) {
                            imgEmpty.setVisibility(View.GONE);
                            // The adapter gets the rows and the reply's URL header together, both
                            // from the same parsed reply.
                            listViewMyAnnounceAdapter = new ListViewMyAnnounceAdapter(MyAnnounceActivity.this,
                                    detailInfo.getResult(), detailInfo.getURLHeader());
                            lvAnnounce.setAdapter(listViewMyAnnounceAdapter);
                        } else {
                            imgEmpty.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network or server error ends the same way as an empty list; only the empty
                // image is shown, and the error text goes to standard output.
                System.out.println("结果" + volleyError.toString());
                imgEmpty.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("authorityKey", "YOUR_AUTHORITY_KEY");
                map.put("userID", Constants.userID);
                map.put("token", Constants.token);
                return map;
            }
        };
        // The tag names this request in the queue, so cancelAll with the same tag can find it.
        stringRequest.setTag("getmyannounce");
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
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatcher threads, so no further requests from this screen are
        // processed.
        mQueue.stop();
        super.onDestroy();
    }
}
