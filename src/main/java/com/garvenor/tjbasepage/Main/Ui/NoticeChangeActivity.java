/*
 * Lets the user edit a topic's notice text and submit it. onCreate reads topicID and the current
 * notice from the launching Intent, places the notice in the edit box with the cursor at its end,
 * and wires the buttons and a watcher that counts characters and trims input past 50. Pressing
 * complete posts the text with the stored token and user ID. A response whose status is "1"
 * returns the text as noticeData with result code 2 and closes the screen. The activity owns its
 * RequestQueue and cancels and stops it in onDestroy.
 */
package com.garvenor.tjbasepage.Main.Ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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
import com.garvenor.tjutils.Model.GsonParse;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class NoticeChangeActivity extends Activity {
    private TextView tvComplete;
    private TextView tvCancel;
    private TextView mHasNum;
    private TextView tvNum;
    private EditText etSignature;
    RequestQueue mQueue;
    private String topicID;//话题ID
    private String notice;//话题公告
    /**
     * Added to the text length in the counter; at 0 the counter equals the length.
     */
    int mNum = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noticechange);
        findView();
        setListener();
    }

    private void findView() {
        // A fresh queue for each activity instance, stopped in onDestroy.
        mQueue = Volley.newRequestQueue(getApplicationContext());
        Intent intent = getIntent();
        topicID = intent.getStringExtra("topicID");
        notice = intent.getStringExtra("notice");

        tvComplete = (TextView) findViewById(R.id.tv_noticechange_complete);
        mHasNum = (TextView) findViewById(R.id.tv_noticechange_num);
        tvNum = (TextView) findViewById(R.id.textView);

        tvCancel = (TextView) findViewById(R.id.tv_noticechange_back);
        etSignature = (EditText) findViewById(R.id.et_noticechange_signature);
        etSignature.setText(notice);
        // Moves the cursor after the preset notice so typing continues at its end.
        Editable etext = etSignature.getText();
        Selection.setSelection(etext, etext.length());

    }

    private void setListener() {

        tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyNotice();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The notice was set before the watcher is added, so the counter shows mNum, not the
        // notice length, until the first edit.
        mHasNum.setText(String.valueOf(mNum));
        etSignature.addTextChangedListener(new TextWatcher() {
            private CharSequence mTemp;
            private int mSelectionStart;
            private int mSelectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the changed text for the length check in afterTextChanged.
                mTemp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With mNum at 0, twelve typed characters show 12.
                int number = mNum + s.length();
                mHasNum.setText(String.valueOf(number));
                mSelectionStart = etSignature.getSelectionStart();
                mSelectionEnd = etSignature.getSelectionEnd();
                // 超过50字时删掉最后输入的字符并标红计数
                if (mTemp.length() > 50) {
                    // Removes the character just before the cursor. Changing s here runs the
                    // watcher again for the shorter text, which sets the count and the grey
                    // colours; this outer call then continues and sets the red colours. Typing a
                    // 51st character therefore ends with the count at 50 in red.
                    s.delete(mSelectionStart - 1, mSelectionEnd);
                    int tempSelection = mSelectionEnd;
                    Editable etext = etSignature.getText();
                    // After the trim, the cursor is put back at the end of the text.
                    Selection.setSelection(etext, etext.length());
                    mHasNum.setTextColor(Color.parseColor("#fa2d4c"));
                    tvNum.setTextColor(Color.parseColor("#fa2d4c"));
                } else {
                    mHasNum.setTextColor(Color.parseColor("#999999"));
                    tvNum.setTextColor(Color.parseColor("#999999"));
                }
            }
        });
    }

    private void modifyNotice() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.UrlModifyNotice, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                System.out.println("结果" + s);
                Gson gson = new Gson();
                GsonParse gsonParse = gson.fromJson(s, GsonParse.class);
                // Any other status leaves the screen open with the text unchanged; network errors
                // are only printed.
                if (gsonParse.status.equals("1")) {
                    notice = etSignature.getText().toString();
                    // The result goes back on the launching Intent itself, carrying the new text
                    // under noticeData.
                    Intent intent = getIntent();
                    intent.putExtra("noticeData", etSignature.getText().toString());
                    setResult(2, intent);
                    finish();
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
                // Volley reads these when it builds the body, so noticeData is the edit box text
                // at send time.
                Map<String, String> map = new HashMap<>();
                map.put("authorityKey", "YOUR_AUTHORITY_KEY");
                map.put("token", Constants.token);
                map.put("userID", Constants.userID);
                map.put("topicID", topicID);
                map.put("noticeData", etSignature.getText().toString());
                return map;
            }
        };
        stringRequest.setTag("modifyNotice");
        mQueue.add(stringRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the call in onPause for session timing; onPause also logs a "noticechange"
        // event each time the screen pauses.
        MobclickAgent.onResume(this);       //统计时长

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onEvent(getApplicationContext(), "noticechange");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling by tag before stopping means no response from a pending notice request is
        // delivered to the closed activity.
        mQueue.cancelAll("modifyNotice");
        mQueue.stop();
    }


}
