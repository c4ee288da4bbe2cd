/*
 * Hosts the app's two main tabs, swapping a TabFind or TabMy fragment into R.id.id_content from
 * two bottom buttons, and routes outside entry points to forum pages. onCreate parses a deep-link
 * host into topic and theme IDs and loads saved user info from SharedPreferences into Constants.
 * It then posts a logged-in or anonymous visit record with Volley, depending on whether a user ID
 * was found. onNewIntent reads an activityName code from later intents to open a topic, a reply
 * page, the Find tab or the message page. getThemePostInfo is the fetch shared by the deep link
 * and the reply route, and onDestroy cancels every queued request and stops the queue.
 */
package com.garvenor.tj.Ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.garvenor.tj.R;
import com.garvenor.tjbasepage.Main.Ui.ThemeActivity;
import com.garvenor.tjbasepage.Main.Ui.ThemereplyActivity;
import com.garvenor.tjbasepage.Main.Ui.TopicActivity;
import com.garvenor.tjminepage.Ui.MyAnnounceActivity;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.DeviceUuidUtil;
import com.garvenor.tjutils.GetTimeUtil;
import com.garvenor.tjutils.ImageDealUtil;
import com.garvenor.tjutils.JsonParser;
import com.garvenor.tjutils.LoginActivity;
import com.garvenor.tjutils.Model.DetailInfo;
import com.garvenor.tjutils.Model.TopicInfo;
import com.welrodor.xalbum.Activity.TjToolActivity;
import com.welrodor.xalbum.utils.AlbumUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends FragmentActivity {
    private TabFind tabFind;
    private TabMy tabMy;
    /**
     * Shared by onCreate and both tab listeners; each of them begins a fresh transaction here
     * before its replace and commit.
     */
    FragmentTransaction fragmentTransaction;

    private ImageView imgFind, imgMy, imgSliding;
    private LinearLayout layoutFind, layoutMy;
    private TextView tvNew;
    RequestQueue mQueue;
    DetailInfo detailInfo;
    /**
     * firstTime holds the last back press that showed the exit toast and thirdTime the last tap
     * that switched to the Find tab; both are compared against 2000 ms windows, and 0 means no
     * such event yet.
     */
    private long firstTime = 0, thirdTime = 0;
    ImageDealUtil imageDealUtil = new ImageDealUtil();
    /**
     * topicID and themeID come from a deep link or from onNewIntent and feed getThemePostInfo's
     * request; modifyStat is set only by the route-2 intent and is passed on to the reply page.
     */
    private String topicID, themeID, topicName, modifyStat;
    AlbumUtil albumUtil;
    SharedPreferences mySharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The queue must exist before getThemePostInfo below, which adds its request to it.
        mQueue = Volley.newRequestQueue(this);

        //跳转天机论坛帖子评论页
        Uri data = getIntent().getData();
        // indexOf and lastIndexOf differ only when the host holds at least two underscores, so
        // hosts with none or one are ignored.
        if (data != null && data.getHost() != null
                && data.getHost().indexOf("_") != data.getHost().lastIndexOf("_")) {
            String dataPath = data.getHost();
            // For host a_12_34 the text after the first underscore is 12_34, topicID is its part
            // before the next underscore (12) and themeID is the part after the last underscore
            // (34); with a_12_56_34, topicID is still 12 and themeID is 34.
            String substring = dataPath.substring(dataPath.indexOf("_") + 1, dataPath.length());
            topicID = substring.substring(0, substring.indexOf("_"));
            themeID = dataPath.substring(dataPath.lastIndexOf("_") + 1, dataPath.length());
            // Sign 0 opens the post page once the response arrives.
            getThemePostInfo(0);
        }

        FragmentManager fm = getSupportFragmentManager();
        fragmentTransaction = fm.beginTransaction();
        tabFind = new TabFind();
        fragmentTransaction.replace(R.id.id_content, tabFind);
        // commitAllowingStateLoss lets the commit go through even after the activity state has
        // been saved, instead of throwing.
        fragmentTransaction.commitAllowingStateLoss();

        // findViews must run before the userID check below, because it is what loads
        // Constants.userID and the other user fields from the tj.userinfo preferences.
        findViews();
        setListener();
        setAnimation();

        // The device UUID is set before either record request is queued, since both requests put
        // Constants.uuid in their parameters.
        Constants.uuid = DeviceUuidUtil.getDeviceUuid(MainActivity.this);

        if (Constants.userID != null) {
            getLoginRecord();
        } else {
            getNotLoginRecord();
        }
    }

    private void findViews() {
        albumUtil = new AlbumUtil(MainActivity.this, 0);

        // Each missing key yields null, so a user who never logged in leaves Constants.userID null
        // and is treated as logged out everywhere in this class.
        mySharedPreferences = getSharedPreferences("tj.userinfo",
                Context.MODE_PRIVATE);
        Constants.userID = mySharedPreferences.getString("userID", null);
        Constants.userName = mySharedPreferences.getString("nickname", null);
        Constants.token = mySharedPreferences.getString("token", null);
        Constants.avatar = mySharedPreferences.getString("avatar", null);
        Constants.signature = mySharedPreferences.getString("signature", null);

        imgFind = (ImageView) findViewById(R.id.img_main_find);
        imgMy = (ImageView) findViewById(R.id.img_main_my);
        imgSliding = (ImageView) findViewById(R.id.img_main_sliding);

        layoutFind = (LinearLayout) findViewById(R.id.llayout_main_find);
        layoutMy = (LinearLayout) findViewById(R.id.llayout_main_my);

        tvNew = (TextView) findViewById(R.id.tv_main_new);
    }

    private void setListener() {
        imgSliding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.isRelease = true;
                Intent intent = new Intent(MainActivity.this, TjToolActivity.class);
                intent.putExtra("share", 1);
                startActivity(intent);
            }
        });

        layoutFind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                fragmentTransaction = fm.beginTransaction();
                // A Find tap more than 2000 ms after the last switch replaces the content with
                // tabFind and records the time; a tap inside that window clicks the fragment's
                // to-top button instead. E.g. after a switch at 10000, a tap at 11500 scrolls to
                // top and a tap at 12500 switches again.
                long secondTime = System.currentTimeMillis();
                if (secondTime - thirdTime > 2000) {
                    // The same TabFind instance is reused across switches rather than rebuilt.
                    if (tabFind == null) {
                        tabFind = new TabFind();
                    }
                    thirdTime = secondTime;
                    fragmentTransaction.replace(R.id.id_content, tabFind);

                    imgFind.setBackgroundResource(R.drawable.img_main_find);
                    imgMy.setBackgroundResource(R.drawable.img_main_unmy);
                    fragmentTransaction.commitAllowingStateLoss();
                } else {
                    tabFind.getView().findViewById(R.id.btn_find_totop).performClick();
                }
            }
        });

        layoutMy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting thirdTime to 0 makes the next Find tap always count as a switch rather
                // than a scroll-to-top, since the gap from 0 exceeds 2000 ms.
                thirdTime = 0;
                FragmentManager fm = getSupportFragmentManager();
                fragmentTransaction = fm.beginTransaction();
                // Without a saved user ID the My tab is not shown; the login screen opens instead
                // and the current tab stays in place.
                if (Constants.userID != null) {
                    if (tabMy == null) {
                        tabMy = new TabMy();
                    }
                    fragmentTransaction.replace(R.id.id_content, tabMy);

                    imgFind.setBackgroundResource(R.drawable.img_main_unfind);
                    imgMy.setBackgroundResource(R.drawable.img_main_my);
                    fragmentTransaction.commitAllowingStateLoss();
                } else {
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    private void setAnimation() {
        // Moves tvNew down 30 px and back. Each run lasts 500 ms, and a repeat count of 9 gives 10
        // runs in REVERSE mode, about 5 s of bouncing.
        final TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, 30);
        //可以控制移动到终点的时间
        translateAnimation.setDuration(500);
        translateAnimation.setRepeatCount(9);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        //设置减速插值器，让移动更加自然
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        tvNew.setAnimation(translateAnimation);
        translateAnimation.start();//启动动画
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the bounce ends, a 500 ms fade from opaque to transparent runs, and tvNew
                // is then set GONE so it no longer takes layout space.
                AlphaAnimation alphaAnim = new AlphaAnimation
                        (1.0f, 0.0f);
                alphaAnim.setDuration(500);
                tvNew.startAnimation(alphaAnim);
                alphaAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        tvNew.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Sign 0 opens ThemeActivity for a deep link, using the IDs parsed in onCreate; any other
     * value opens ThemereplyActivity, taking the theme ID and topic name from Constants and
     * modifyStat from the route-2 intent.
     */
    private void getThemePostInfo(final int sign) {
        StringRequest mRequest = new StringRequest(Request.Method.POST, Constants.UrlThemePostInfo, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                detailInfo = new DetailInfo();
                detailInfo = JsonParser.parserDetailInfo(s);
                // Nothing happens unless the parse succeeded and the status is "1"; the first
                // result entry supplies the topic name and all of the reply-page fields.
                if (detailInfo != null && detailInfo.getStatus().equals("1")) {
                    topicName = detailInfo.getResult().get(0).getTpnm();
                    Gson gson = new Gson();
                    // The result list is serialized back to JSON with Gson and parsed again as
                    // TopicInfo.TopicResult, the type that is handed to ThemeActivity as a
                    // Serializable list.
                    String a = gson.toJson(detailInfo.getResult());
                    System.out.println("a = " + a);
                    List<TopicInfo.TopicResult> listTheme = new ArrayList<TopicInfo.TopicResult>();
                    listTheme = JsonParser.parserTopicResult(a);
                    System.out.println("listTheme = " + listTheme);

                    //0 打开帖子页，1 打开评论页
                    if (sign == 0) {
                        Intent intent = new Intent(MainActivity.this, ThemeActivity.class);
                        intent.putExtra("list", (Serializable) listTheme);
                        intent.putExtra("themeID", themeID);
                        intent.putExtra("topicID", topicID);
                        intent.putExtra("topicName", topicName);
                        intent.putExtra("position", 0);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(MainActivity.this, ThemereplyActivity.class);
                        intent.putExtra("topicID", topicID);
                        intent.putExtra("themeID", Constants.themeID);
                        intent.putExtra("topicName", Constants.topicName);
                        intent.putExtra("time", detailInfo.getResult().get(0).getTmrs());
                        intent.putExtra("numpr", detailInfo.getResult().get(0).getNmpr());
                        // The avatar URL is the avatar header followed by av, the author's user ID
                        // and .jpg; header h/ and user 7 give h/av7.jpg.
                        intent.putExtra("icon", detailInfo.getAvatURLHeader() + "av" +
                                detailInfo.getResult().get(0).getUsid() + ".jpg");
                        intent.putExtra("userName", detailInfo.getResult().get(0).getUsnm());
                        intent.putExtra("themeAuthorID", detailInfo.getResult().get(0).getUsid());
                        intent.putExtra("text", detailInfo.getResult().get(0).getText());
                        intent.putExtra("themeFile", detailInfo.getResult().get(0).getFile());
                        intent.putExtra("modifyStat", modifyStat);
                        intent.putExtra("copy", 2);
                        startActivity(intent);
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
                // Volley calls getParams when it builds the POST body, so these fields are read at
                // send time rather than when the request is created.
                Map<String, String> params = new HashMap<String, String>();
                params.put("authorityKey", "YOUR_AUTHORITY_KEY");
                params.put("topicID", topicID);
                // The deep link (sign 0) sends the theme parsed from its link; route 2 the current theme.
                params.put("themeID", sign == 0 ? themeID : Constants.themeID);
                return params;
            }
        };
        // The tag names the request, though onDestroy cancels every request regardless of its tag.
        mRequest.setTag("gettheme");
        mQueue.add(mRequest);
    }

    /**
     * Posts the logged-in user's ID and device UUID; the reply is only printed, and errors are
     * ignored.
     */
    private void getLoginRecord() {
        StringRequest mRequest = new StringRequest(Request.Method.POST, Constants.UrlLoginRecord, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                System.out.println("登录日志 = " + s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("userID", Constants.userID);
                params.put("UUID", Constants.uuid);
                return params;
            }
        };
        mRequest.setTag("getloginrecord");
        mQueue.add(mRequest);
    }

    /**
     * Anonymous counterpart of getLoginRecord that sends only the device UUID; its reply is only
     * printed.
     */
    private void getNotLoginRecord() {
        StringRequest mRequest = new StringRequest(Request.Method.POST, Constants.UrlNotLoginRecord, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                System.out.println("未登录日志 = " + s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("UUID", Constants.uuid);
                return params;
            }
        };
        mRequest.setTag("getnotloginrecord");
        mQueue.add(mRequest);
    }

    /**
     * Posts the token and user ID at most once per day from onResume; the reply is only printed.
     */
    private void LoginDay() {
        StringRequest mRequest = new StringRequest(Request.Method.POST, Constants.UrlLoginDay, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                System.out.println("每天第一次登陆= " + s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println("结果" + volleyError.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("authorityKey", "YOUR_AUTHORITY_KEY");
                params.put("token", Constants.token);
                params.put("userID", Constants.userID);
                return params;
            }
        };
        mRequest.setTag("LoginDay");
        mQueue.add(mRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Constants.userID != null) {
            // LoginDayTime defaults to 0 when it was never saved, so the first resume after login
            // counts as a new day. The timestamp is stored before the request, so a failed
            // LoginDay call is not retried until the next day.
            if (!GetTimeUtil.isSameDayOfMillis(mySharedPreferences.getLong("LoginDayTime", 0), System.currentTimeMillis())) {
                SharedPreferences.Editor editor = mySharedPreferences.edit();
                editor.putLong("LoginDayTime", System.currentTimeMillis());
                editor.commit();
                LoginDay();
            }
        }
        // Analytics page and session tracking here is paired with the calls in onPause.
        MobclickAgent.onPageStart("main");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("main");
        MobclickAgent.onPause(this);
        MobclickAgent.onEvent(this.getApplicationContext(), "main");
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // A first back press shows the exit toast and is consumed; a second press within
                // 2000 ms finishes the activity and ends the process with System.exit(0). E.g.
                // presses at 5000 and 6500 exit, while presses at 5000 and 7500 only show the
                // toast twice.
                long secondTime = System.currentTimeMillis();
                if (secondTime - firstTime > 2000) {
                    Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    firstTime = secondTime;
                    return true;
                } else {
                    finish();
                    System.exit(0);
                }
                break;
        }
        // Keys other than back reach the default handling.
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        System.out.println("onStop = ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The filter accepts every request, so all pending requests are cancelled, not only those
        // with one tag, before the queue stops.
        mQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        mQueue.stop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // activityName 0 or absent does nothing; codes other than 1 to 4 are also ignored.
        int name = intent.getIntExtra("activityName", 0);
        if (name != 0) {
            switch (name) {
                case 1://话题页
                    Intent intentTopic = new Intent(MainActivity.this, TopicActivity.class);
                    intentTopic.putExtra("tpid", intent.getStringExtra("topic"));
                    startActivity(intentTopic);
                    break;
                case 2://评论列表页状态码2
                    // Route 2 overwrites topicID and stores modifyStat before the fetch, so
                    // getThemePostInfo(1) sends this topic together with Constants.themeID.
                    topicID = intent.getStringExtra("topic");
                    modifyStat = intent.getStringExtra("modifyStat");
                    getThemePostInfo(1);
                    break;
                case 3://跳转发现
                    // performClick runs the Find listener, including its 2000 ms check, so a
                    // recent switch turns this into a scroll-to-top.
                    layoutFind.performClick();
                    break;
                case 4://我的消息
                    Intent intentMy = new Intent(MainActivity.this, MyAnnounceActivity.class);
                    startActivity(intentMy);
                    break;
            }
        }
        super.onNewIntent(intent);
    }

}
