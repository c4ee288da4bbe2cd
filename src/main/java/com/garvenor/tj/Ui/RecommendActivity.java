/*
 * Searches topics by the "searchName" extra and lists the results. onCreate shows the words as the
 * title and sends one POST request through a queue owned by this screen. The response is parsed
 * into an Interes. If the status is "1", the count label and the list adapter are filled. Any
 * other or unparsed reply shows a not-found message, and a network error shows a failure message.
 * onDestroy stops the queue.
 */
package com.garvenor.tj.Ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.garvenor.tj.Adapter.ListViewRecommendAdapter;
import com.garvenor.tj.R;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.ImageDealUtil;
import com.garvenor.tjutils.JsonParser;
import com.garvenor.tjutils.Model.Interes;
import com.welrodor.xcommon.activity.UMActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 搜索结果: the topics whose names hold the words searched ("searchName", from SearchTopicActivity),
 * each with its newest pictures; a row opens its topic.
 */
public class RecommendActivity extends UMActivity {
    /**
     * Created per screen in onCreate and stopped in onDestroy.
     */
    private RequestQueue mQueue = null;
    private ListView lvResult;
    private TextView tvNumber;
    private String searchName;
    /**
     * Set from each response; a null parse result leads to the not-found branch.
     */
    private Interes interes;
    ImageDealUtil imageDealUtil = new ImageDealUtil();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
        mQueue = Volley.newRequestQueue(this);
        searchName = getIntent().getStringExtra("searchName");
        ((TextView) findViewById(R.id.recommend_title)).setText(searchName);
        tvNumber = (TextView) findViewById(R.id.recommend_number);
        lvResult = (ListView) findViewById(R.id.recommend_list);
        ((ImageView) findViewById(R.id.recommend_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchTopic();
    }

    private void searchTopic() {
        StringRequest mRequest = new StringRequest(Request.Method.POST, Constants.UrlSearchTopic, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                System.out.println("搜索结果 = " + s);
                interes = JsonParser.parserInteres(s);
                // The string comparison is written so that a null status cannot throw; only "1"
                // counts as success.
                if (interes != null && "1".equals(interes.getStatus())) {
                    tvNumber.setText("找到 " + interes.getSearchNumber() + " 个相关话题");
                    // The adapter gets the results and the reply's URL header for building image
                    // addresses.
                    lvResult.setAdapter(new ListViewRecommendAdapter(RecommendActivity.this, interes.getResult(), interes.getURLHeader()));
                } else {
                    // Reached for a null parse result as well as for any status other than "1".
                    tvNumber.setText("没有找到相关话题");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println("结果" + volleyError.toString());
                // The list is left as it was, and only the label reports the failure.
                tvNumber.setText("搜索失败，请稍后重试");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("authorityKey", "YOUR_AUTHORITY_KEY");
                // The search words are encoded with imageDealUtil.base before sending.
                params.put("searchName", imageDealUtil.base(searchName));
                return params;
            }
        };
        // The tag lets requests from this screen be cancelled through the queue by name.
        mRequest.setTag("searchtopic");
        mQueue.add(mRequest);
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers so no more of this screen's requests are
        // processed after it is gone.
        mQueue.stop();
        super.onDestroy();
    }
}
