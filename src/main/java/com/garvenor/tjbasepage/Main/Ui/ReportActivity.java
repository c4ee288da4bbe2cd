/*
 * Lets a user report a theme, a post or a post comment. onCreate reads the target's IDs, author
 * name, avatar, text and image from the launching Intent; findview binds and fills the views;
 * setlistener wires the four reason rows, the 50-character extra-reason box and the report button.
 * The tapped row stores a reason code in type, and the button picks one of three POST requests by
 * the position extra, each filled by Volley through getParams when it is sent. All requests go
 * through this activity's own queue under one tag, so onDestroy can cancel them before stopping
 * the queue.
 */
package com.garvenor.tjbasepage.Main.Ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.garvenor.tjbasepage.R;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.ImageDealUtil;
import com.garvenor.tjutils.Model.GsonParse;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述：主题，帖子，帖子评论的举报
 */
public class ReportActivity extends Activity{



    private Button btnReport;
    private EditText mContent;  //其他理由
    private ImageView imgIcon;  //评论头像
    private TextView tvName;    //评论人名字
    private TextView tvText;    //评论内容
    private TextView mHasNum;   //输入字数
    private ImageView imgPicture;   //评论图片
    private ImageView imgSensitivity;   //敏感
    private ImageView imgSexy;      //色情
    private ImageView imgOther;     //其他
    private ImageView imgMarket;    //广告骚扰
    private ImageView imgBack;      //返回
    /**
     * topicID through postID, replyerID and prID hold the Intent extras as received; Text and File
     * are sent in that same form, because only the displayed copies are decoded.
     */
    private String topicID;
    private String themeID;
    private String topicName;
    /**
     * Reason code sent as Type: "1" sensitivity, "2" sexy, "3" market, "4" other, set by the row
     * listeners; it stays null until a row is tapped.
     */
    private String type;
    private String Usicon;
    private String Usnam;
    private String Text;
    private String File;
    private String postID;
    private TextView tvNum;
    /**
     * Chooses the endpoint: 0 reports a theme, 1 a post, and any other value a post comment.
     */
    private int position;
    private String replyerID, prID;
    private LinearLayout llayoutOther;
    private LinearLayout llayoutSexy;
    private LinearLayout llayoutSensitivity;
    private LinearLayout llayoutMarket;
    private RelativeLayout rlayoutElse;
    /**
     * basedecode on this instance turns the incoming name and text into display strings, and base
     * encodes the extra reason before it is sent.
     */
    ImageDealUtil imageDealUtil = new ImageDealUtil();
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Never changed in this class, so the counter always shows just the typed length, e.g. 0 plus
     * 12 characters shows 12.
     */
    int mNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        // Each activity instance gets its own queue, which onDestroy stops.
        mQueue = Volley.newRequestQueue(this);
        Intent intent = getIntent();
        topicID = intent.getStringExtra("topicID");
        themeID = intent.getStringExtra("themeID");
        topicName = intent.getStringExtra("topicName");//主题Name
        File = intent.getStringExtra("File");
        Text = intent.getStringExtra("Text");
        Usnam = intent.getStringExtra("Usnam");
        Usicon = intent.getStringExtra("Usicon");
        postID = intent.getStringExtra("postID");
        // With no position extra the default 0 routes the report to the theme endpoint.
        position = intent.getIntExtra("position",0);
        replyerID = intent.getStringExtra("replyerID");
        prID = intent.getStringExtra("prID");

        // findview must run first, since every listener set in setlistener uses the views it
        // binds.
        findview();
        setlistener();
    }

    public void findview() {
        tvName = (TextView) findViewById(R.id.tv_report_name);

        // Usnam and Text come Base64-encoded and are decoded for display.
        tvName.setText(imageDealUtil.basedecode(Usnam));
        tvText = (TextView) findViewById(R.id.tv_report_text);
        tvNum = (TextView) findViewById(R.id.textView);

        tvText.setText(imageDealUtil.basedecode(Text));
        mHasNum = (TextView) findViewById(R.id.tv_report_num);
        btnReport = (Button) findViewById(R.id.btn_report_report);
        imgIcon = (ImageView) findViewById(R.id.img_report_icon);
        imgPicture = (ImageView) findViewById(R.id.img_report_picture);
        imgSensitivity = (ImageView) findViewById(R.id.img_report_sensitivity);
        imgSexy = (ImageView) findViewById(R.id.img_report_sexy);
        imgOther = (ImageView) findViewById(R.id.img_report_other);
        imgMarket = (ImageView) findViewById(R.id.img_report_market);
        imgBack = (ImageView) findViewById(R.id.img_report_back);
        mContent = (EditText) findViewById(R.id.et_report_opinion);
        llayoutOther = (LinearLayout) findViewById(R.id.llayout_report_other);
        llayoutSexy = (LinearLayout) findViewById(R.id.llayout_report_sexy);
        llayoutSensitivity = (LinearLayout) findViewById(R.id.llayout_report_sensitivity);
        llayoutMarket = (LinearLayout) findViewById(R.id.llayout_report_market);
        rlayoutElse = (RelativeLayout) findViewById(R.id.rlayout_report_else);
        // The avatar and the reported picture load asynchronously from the Usicon and File URLs
        // with the shared loader options.
        imageLoader.displayImage(Usicon, imgIcon, Constants.optionsImageLoader);
        imageLoader.displayImage(File, imgPicture, Constants.optionsImageLoader);
    }

    public void setlistener() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Shows 0 until the watcher first fires.
        mHasNum.setText(String.valueOf(mNum));

        // Each reason row marks its own indicator selected and the other three unselected,
        // switches the report button to its active background and sets type; rows other than Other
        // hide the extra-reason box.
        llayoutMarket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgMarket.setBackgroundResource(R.drawable.report_select);
                imgOther.setBackgroundResource(R.drawable.report_unselected);
                imgSensitivity.setBackgroundResource(R.drawable.report_unselected);
                imgSexy.setBackgroundResource(R.drawable.report_unselected);
                rlayoutElse.setVisibility(View.GONE);
                btnReport.setBackgroundResource(R.drawable.btn_report_red);
                type = "3";




            }
        });
        // Sensitivity row; type becomes "1".
        llayoutSensitivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgMarket.setBackgroundResource(R.drawable.report_unselected);
                imgOther.setBackgroundResource(R.drawable.report_unselected);
                imgSensitivity.setBackgroundResource(R.drawable.report_select);
                imgSexy.setBackgroundResource(R.drawable.report_unselected);
                rlayoutElse.setVisibility(View.GONE);
                btnReport.setBackgroundResource(R.drawable.btn_report_red);
                type = "1";
            }
        });
        // Sexy row; type becomes "2".
        llayoutSexy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgMarket.setBackgroundResource(R.drawable.report_unselected);
                imgOther.setBackgroundResource(R.drawable.report_unselected);
                imgSensitivity.setBackgroundResource(R.drawable.report_unselected);
                imgSexy.setBackgroundResource(R.drawable.report_select);
                rlayoutElse.setVisibility(View.GONE);
                btnReport.setBackgroundResource(R.drawable.btn_report_red);
                type = "2";
            }
        });
        // Other is the only row that shows the extra-reason box; the box is hidden but not cleared
        // by the other rows, so text typed here is still sent as otherText after switching reason.
        llayoutOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgMarket.setBackgroundResource(R.drawable.report_unselected);
                imgOther.setBackgroundResource(R.drawable.report_select);
                imgSensitivity.setBackgroundResource(R.drawable.report_unselected);
                imgSexy.setBackgroundResource(R.drawable.report_unselected);
                rlayoutElse.setVisibility(View.VISIBLE);
                btnReport.setBackgroundResource(R.drawable.btn_report_red);
                type = "4";
            }
        });

        // Every tap enqueues a new request; the activity closes only once a response arrives.
        btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position ==0){
                    getThReport();
                }else if (position == 1){
                    getThReport2();
                }
                else {
                    getThReport3();
                }

            }
        });
        // Caps the extra reason at 50 characters and keeps the counter and warning styling in step
        // with the typed text.
        mContent.addTextChangedListener(new TextWatcher() {
            private CharSequence mTemp;
            private int mSelectionStart;
            private int mSelectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the latest full text so afterTextChanged can test its length.
                mTemp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter is updated before the limit check, so it shows the length including
                // the character about to be removed.
                int text = mNum + s.length();
                mHasNum.setText(String.valueOf(text));
                mSelectionStart = mContent.getSelectionStart();
                mSelectionEnd = mContent.getSelectionEnd();
                // 超过50字时删除刚输入的字符并标红提示
                if (mTemp.length() > 50) {
                    // Removes from one before the selection start to the selection end: typing a
                    // 51st character at the end with the cursor at 51 deletes range 50 to 51, the
                    // new character, and then the box, the reported text and both counter labels
                    // switch to the warning styling.
                    s.delete(mSelectionStart - 1, mSelectionEnd);
                    int tempSelection = mSelectionEnd;
                    mContent.setText(s);
                    mContent.setSelection(tempSelection);
                    rlayoutElse.setBackgroundResource(R.drawable.edit_report_red);
                    tvText.setTextColor(Color.parseColor("#fa2d4c"));
                    mHasNum.setTextColor(Color.parseColor("#fa2d4c"));
                    tvNum.setTextColor(Color.parseColor("#fa2d4c"));
                } else {
                    // Within the limit the box and the three labels go back to the grey styling.
                    rlayoutElse.setBackgroundResource(R.drawable.edit_report_grey);
                    tvText.setTextColor(Color.parseColor("#999999"));
                    mHasNum.setTextColor(Color.parseColor("#999999"));
                    tvNum.setTextColor(Color.parseColor("#999999"));
                }

            }

        });

    }

    /**
     * 主题举报接口
     */
    private void getThReport() {
        // Theme report: sends File but no postID or prID.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.UrlThReport, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Gson gson = new Gson();
                GsonParse gsonParse = gson.fromJson(s, GsonParse.class);
                // A status of "1" is logged as success and anything else as failure; the activity
                // closes either way.
                if (gsonParse.status.equals("1")) {
                    System.out.println("举报成功");
                }else {
                    System.out.println("举报失败");
                }
                finish();
                System.out.println("s = " + s);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network or server error only the error is logged and the activity stays
                // open, so the user can tap again.
                System.out.println("结果" + volleyError.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when the request is sent, so type and the extra reason
                // are read at that moment, not when the button was tapped.
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("authorityKey", "YOUR_AUTHORITY_KEY");//鉴权
                hashMap.put("token", Constants.token);
                hashMap.put("topicID", topicID);   //主题ID
                System.out.println("topicID = " + topicID);
                hashMap.put("topicName", topicName);       //主题name
                System.out.println("topicName = " + topicName);
                hashMap.put("themeID", themeID);   //专区ID
                System.out.println("themeID = " + themeID);
                hashMap.put("userID", Constants.userID);       //用户ID
                hashMap.put("userName", Constants.userName);   //用户name
                hashMap.put("File", File); //主题图片
                System.out.println("File = " + File);
                hashMap.put("Text", Text); //主题内容
                System.out.println("Text = " + Text);
                hashMap.put("Type", type); //举报理由
                System.out.println("type = " + type);
                // The extra reason is sent for every reason code, encoded with imageDealUtil.base;
                // an empty box sends the encoding of an empty string.
                hashMap.put("otherText", imageDealUtil.base(mContent.getText().toString()));//其他理由
                System.out.println("otherText = " + mContent.getText().toString());
                return hashMap;
            }
        };
        // All three report requests share this tag, which onDestroy uses to cancel any still
        // pending.
        stringRequest.setTag("getthreport");
        mQueue.add(stringRequest);
    }

    /**
     * 帖子评论举报接口
     */
    private void getThReport3() {
        // Post comment report, used for any position other than 0 or 1.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.UrlPrReport, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Gson gson = new Gson();
                GsonParse gsonParse = gson.fromJson(s, GsonParse.class);
                if (gsonParse.status.equals("1")) {
                    System.out.println("举报成功");
                }else {
                    System.out.println("举报失败");
                }
                finish();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println("结果" + volleyError.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("authorityKey", "YOUR_AUTHORITY_KEY");//鉴权
                hashMap.put("token", Constants.token);
                hashMap.put("topicID", topicID);   //主题ID
                hashMap.put("topicName", topicName);       //主题name

                hashMap.put("themeID", themeID);   //专区ID

                // Comment reports send postID plus the reply's prID, and no File.
                hashMap.put("postID", postID);      //帖子ID
                hashMap.put("userID", Constants.userID);       //用户ID
                hashMap.put("userName", Constants.userName);   //用户name
                hashMap.put("Text", Text); //评论内容
                hashMap.put("Type", type); //举报理由
                hashMap.put("prID", prID); //被举报id
                hashMap.put("otherText", imageDealUtil.base(mContent.getText().toString()));//其他理由
                return hashMap;
            }
        };
        stringRequest.setTag("getthreport");
        mQueue.add(stringRequest);
    }


    /**
     * 帖子举报接口
     */
    private void getThReport2() {
        // Post report: sends postID and File, but no prID.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.UrlPtReport, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Gson gson = new Gson();
                GsonParse gsonParse = gson.fromJson(s, GsonParse.class);
                if (gsonParse.status.equals("1")) {
                    System.out.println("举报成功");
                }else {
                    System.out.println("举报失败");
                }
                finish();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println("结果" + volleyError.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("authorityKey", "YOUR_AUTHORITY_KEY");//鉴权
                hashMap.put("token", Constants.token);
                hashMap.put("topicID", topicID);   //主题ID
                hashMap.put("topicName", topicName);       //主题name

                 hashMap.put("themeID", themeID);   //专区ID

                hashMap.put("postID", postID);      //帖子ID
                hashMap.put("userID", Constants.userID);       //用户ID
                hashMap.put("userName", Constants.userName);   //用户name
                hashMap.put("File", File); //上传图片
                hashMap.put("Text", Text); //评论内容
                hashMap.put("Type", type); //举报理由
                hashMap.put("otherText", imageDealUtil.base(mContent.getText().toString()));//其他理由

                return hashMap;
            }
        };
        stringRequest.setTag("getthreport");
        mQueue.add(stringRequest);
    }

    /**
     * Created in onCreate and used by all three report methods; only valid between onCreate and
     * onDestroy.
     */
    RequestQueue mQueue;

    @Override
    protected void onResume() {
        super.onResume();
        // MobclickAgent.onResume and onPause are paired across the activity's resume and pause
        // callbacks.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

        // A "report" event is logged on every pause, whether or not a report was sent.
        MobclickAgent.onEvent(getApplicationContext(), "report");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling by tag stops pending responses from calling finish on an activity already
        // destroyed.
        mQueue.cancelAll("getthreport");
        // Stops the queue's dispatchers; the queue is not used again after this.
        mQueue.stop();
    }
}
