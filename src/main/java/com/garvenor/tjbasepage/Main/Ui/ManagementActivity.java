/*
 * Builds a Volley queue on create, fetches the notice for the intent's topicID, and shows it. The
 * edit button hands the current notice to the editing screen, and a returned result replaces it.
 * The notice field is shared by the fetch callback, the edit button and onActivityResult. The last
 * one to write it wins.
 */
package com.garvenor.tjbasepage.Main.Ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.garvenor.tjbasepage.R;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.Model.GsonParse;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 话题管理 (the topic owner's screen, started with "topicID"): shows the topic's notice (UrlTopicNotice,
 * in "data") and changes it through NoticeChangeActivity, which returns resultCode 2 with "noticeData".
 */
public class ManagementActivity extends Activity {

    /**
     * notice starts as an empty string, so tapping edit before the fetch answers passes "" rather
     * than null.
     */
    private String topicID, notice = "";
    private TextView tvNotice;
    private RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_management);
        mQueue = Volley.newRequestQueue(getApplicationContext());
        topicID = getIntent().getStringExtra("topicID");
        tvNotice = (TextView) findViewById(R.id.manage_notice);
        findViewById(R.id.manage_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.manage_change).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ManagementActivity.this, NoticeChangeActivity.class);
                intent.putExtra("topicID", topicID);
                intent.putExtra("notice", notice);
                startActivityForResult(intent, 1);
            }
        });
        getNotice();
    }

    /**
     * Posts the topic ID with the authority key. Only a reply whose status is "1" replaces the
     * shown notice. Any other status leaves it unchanged, and a network error is only logged.
     */
    private void getNotice() {
        StringRequest request = new StringRequest(Request.Method.POST, Constants.UrlTopicNotice, new Response.Listener<String>() {
            public void onResponse(String response) {
                GsonParse gsonParse = new Gson().fromJson(response, GsonParse.class);
                if (gsonParse.status.equals("1")) {
                    notice = gsonParse.data;
                    tvNotice.setText(notice);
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
                return params;
            }
        };
        // The tag lets onDestroy cancel this request if the screen closes before the reply
        // arrives.
        request.setTag("gettopicnotice");
        mQueue.add(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 2 && data != null) {
            // Keeping the returned text in notice means a second edit starts from it, not from the
            // fetched value.
            notice = data.getStringExtra("noticeData");
            tvNotice.setText(notice);
        }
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
        MobclickAgent.onEvent(getApplicationContext(), "management");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mQueue != null) {
            mQueue.cancelAll("gettopicnotice");
            mQueue.stop();
        }
    }
}
