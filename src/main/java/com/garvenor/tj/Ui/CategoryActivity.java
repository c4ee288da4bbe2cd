/*
 * Lists the topics of one sector. The sector starts from the "type" intent extra and changes when
 * the user taps one of three tabs. onCreate runs findView, setListener, setText and
 * getTopicListbySector in that order: the views and the queue must exist before the listeners and
 * the first request use them. The shared Type field drives both the tab highlighting in setText
 * and the sectorID posted by getTopicListbySector. Each successful response replaces detailInfo
 * and the list's adapter. A tap on a list item reads that same detailInfo to open TopicActivity
 * with the chosen topic's tpid.
 */
package com.garvenor.tj.Ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.garvenor.tj.Adapter.ListViewCategoryAdapter;
import com.garvenor.tj.R;
import com.garvenor.tjbasepage.Main.Ui.TopicActivity;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.JsonParser;
import com.garvenor.tjutils.Model.DetailInfo;
import com.welrodor.xcommon.activity.UMActivity;

import java.util.HashMap;
import java.util.Map;

public class CategoryActivity extends UMActivity {

    /**
     * Created in findView and stopped in onDestroy. All sector requests go through it, so they can
     * be cancelled by tag.
     */
    private RequestQueue mQueue = null;

    private ListView lvRight;
    private TextView tvTopic;
    private TextView tvChuangYi;
    private TextView tvBiZhi;
    private TextView tvQiTa;
    private ImageView imgBack;

    private ListViewCategoryAdapter listViewCategoryAdapter;

    /**
     * Stays null until the first response with status "1". Items can only be tapped after that,
     * because the list has no adapter before then.
     */
    DetailInfo detailInfo;

    /**
     * Sector id as a numeric string. It is shared by setText and getTopicListbySector.
     */
    private String Type;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        findView();
        setListener();
        setText();
        getTopicListbySector();
    }

    private void findView() {
        // The extra must be a numeric string, because setText parses it during onCreate. A missing
        // or non-numeric value makes Integer.parseInt throw.
        Type = getIntent().getStringExtra("type");
        mQueue = Volley.newRequestQueue(this);
        lvRight = (ListView) findViewById(R.id.rightlist_category);

        tvTopic = (TextView) findViewById(R.id.tv_category_topic);
        tvChuangYi = (TextView) findViewById(R.id.tv_category_chuangyi);
        tvBiZhi = (TextView) findViewById(R.id.tv_category_bizhi);
        tvQiTa = (TextView) findViewById(R.id.tv_category_qita);
        imgBack = (ImageView) findViewById(R.id.img_category_back);
    }

    private void setListener() {
        tvChuangYi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tabs set sectors 1, 2 and 4. Sector 3 can only come from the intent extra.
                Type = "1";
                setText();
                getTopicListbySector();
                tvChuangYi.setBackgroundResource(R.color.white);
                tvBiZhi.setBackgroundColor(Color.parseColor("#f5f5f5"));
                tvQiTa.setBackgroundColor(Color.parseColor("#f5f5f5"));
            }
        });
        tvBiZhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Type = "2";
                setText();
                getTopicListbySector();
            }
        });
        tvQiTa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Type = "4";
                setText();
                getTopicListbySector();
            }
        });
        lvRight.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(CategoryActivity.this, TopicActivity.class);
                // The position indexes whichever detailInfo is current at click time. That is the
                // same list the adapter was built from on the last successful response.
                intent.putExtra("tpid",detailInfo.getResult().get(position).getTpid());
                startActivity(intent);

            }
        });
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setText() {
        // Each case sets the header text, colours the chosen tab's text with the accent colour and
        // gives it a white background, and greys the other tabs. A number outside 1 to 4 matches
        // no case and leaves every view unchanged.
        switch (Integer.parseInt(Type)) {
            case 1:
                tvTopic.setText("创意");
                tvChuangYi.setTextColor(Color.parseColor("#2fc9e1"));
                tvBiZhi.setTextColor(Color.parseColor("#333333"));
                tvQiTa.setTextColor(Color.parseColor("#333333"));
                tvChuangYi.setBackgroundColor(Color.parseColor("#ffffff"));
                tvBiZhi.setBackgroundColor(Color.parseColor("#f5f5f5"));
                tvQiTa.setBackgroundColor(Color.parseColor("#f5f5f5"));
                break;
            case 2:
                tvTopic.setText("素材");
                tvChuangYi.setTextColor(Color.parseColor("#333333"));
                tvBiZhi.setTextColor(Color.parseColor("#2fc9e1"));
                tvQiTa.setTextColor(Color.parseColor("#333333"));
                tvBiZhi.setBackgroundColor(Color.parseColor("#ffffff"));
                tvChuangYi.setBackgroundColor(Color.parseColor("#f5f5f5"));
                tvQiTa.setBackgroundColor(Color.parseColor("#f5f5f5"));
                break;
            // No tab stands for sector 3, so all three tabs are drawn unselected.
            case 3:
                tvTopic.setText("贴纸");
                tvChuangYi.setTextColor(Color.parseColor("#333333"));
                tvBiZhi.setTextColor(Color.parseColor("#333333"));
                tvQiTa.setTextColor(Color.parseColor("#333333"));
                tvChuangYi.setBackgroundColor(Color.parseColor("#f5f5f5"));
                tvBiZhi.setBackgroundColor(Color.parseColor("#f5f5f5"));
                tvQiTa.setBackgroundColor(Color.parseColor("#f5f5f5"));
                break;
            case 4:
                tvTopic.setText("其他");
                tvChuangYi.setTextColor(Color.parseColor("#333333"));
                tvBiZhi.setTextColor(Color.parseColor("#333333"));
                tvQiTa.setTextColor(Color.parseColor("#2fc9e1"));
                tvQiTa.setBackgroundColor(Color.parseColor("#ffffff"));
                tvChuangYi.setBackgroundColor(Color.parseColor("#f5f5f5"));
                tvBiZhi.setBackgroundColor(Color.parseColor("#f5f5f5"));
                break;
        }
    }

    private void getTopicListbySector() {
        // Captures Type when the request is built. A tab tapped while this request is in flight
        // changes Type but not this request's sectorID.
        final String sectorID = Type;
        StringRequest getTopicListbySectorRequest = new StringRequest(com.android.volley.Request.Method.POST,
                Constants.UrlGetTopicListbySector,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        System.out.println("星区星球信息列表 = " + s);
                        DetailInfo parsed = JsonParser.parserDetailInfo(s);
                        // A null parse or a status other than "1" leaves the previous list and
                        // detailInfo in place.
                        if (parsed != null && parsed.getStatus().equals("1")) {
                            detailInfo = parsed;
                            // A new adapter is built on each success rather than updating the old
                            // one, so the list scrolls back to the top whenever the sector
                            // changes.
                            listViewCategoryAdapter = new ListViewCategoryAdapter(CategoryActivity.this
                                    , detailInfo.getResult(), detailInfo.getURLHeader());
                            lvRight.setAdapter(listViewCategoryAdapter);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("authorityKey", "YOUR_AUTHORITY_KEY");
                // The sector is taken from Type when the request is queued.
                params.put("sectorID", sectorID);
                return params;
            }
        };
        getTopicListbySectorRequest.setTag("getTopicListbySector");
        // Cancelling earlier requests with this tag before adding the new one means only the
        // latest sector's response is delivered. This stops a slow older reply from overwriting
        // the list after the user switches tabs.
        mQueue.cancelAll("getTopicListbySector");
        mQueue.add(getTopicListbySectorRequest);

    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers so that no queued request is processed after the activity
        // is gone.
        mQueue.stop();
        super.onDestroy();
    }
}
