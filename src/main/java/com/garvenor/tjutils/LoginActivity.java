/*
 * Runs sign-in as a chain of callbacks. A button starts platform authorization, its success asks
 * the platform for the profile, the profile's id goes out in a POST, and the reply decides whether
 * the screen saves the session and closes. Each step starts only when the one before it succeeds.
 * Failures and cancels end in a toast and leave the screen open. The authorization flow returns
 * through onActivityResult, which must pass results on to UMShareAPI for the callbacks to fire.
 */
package com.garvenor.tjutils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.garvenor.tjutils.Model.GsonParse;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in screen: QQ, WeChat or Weibo through UMShareAPI (authorization, then the platform profile,
 * as BindActivity does); the platform (typeAccount "1" QQ, "2" WeChat, "3" Weibo) and its id are
 * posted to UrlLogin. On status "1" the session goes into Constants and the "tj.userinfo"
 * preferences that MainActivity and VipUtil read, a new account (data "register") goes on to
 * RegisterActivity, and the screen returns RESULT_OK.
 */
public class LoginActivity extends Activity {
    /**
     * A queue owned by this screen, made in onCreate and stopped in onDestroy.
     */
    private RequestQueue mQueue;
    private SharedPreferences mySharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mQueue = Volley.newRequestQueue(getApplicationContext());
        // This is the preference file those other screens read, so the keys written below must
        // keep the names they expect.
        mySharedPreferences = getSharedPreferences("tj.userinfo", Context.MODE_PRIVATE);
        findViewById(R.id.tv_login_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_login_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(SHARE_MEDIA.QQ);
            }
        });
        findViewById(R.id.tv_login_weixin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(SHARE_MEDIA.WEIXIN);
            }
        });
        findViewById(R.id.tv_login_sina).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(SHARE_MEDIA.SINA);
            }
        });
    }

    /**
     * The map that authorization returns is ignored; success alone leads straight to getUserinfo.
     */
    private void login(final SHARE_MEDIA platform) {
        UMShareAPI.get(this).doOauthVerify(this, platform, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> data) {
                getUserinfo(platform);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int action, Throwable t) {
                Toast.makeText(LoginActivity.this, "登录失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int action) {
                Toast.makeText(LoginActivity.this, "已取消登录", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** QQ and WeChat give the id as "openid", Weibo as "uid" (as BindActivity reads them). */
    private void getUserinfo(final SHARE_MEDIA platform) {
        UMShareAPI.get(this).getPlatformInfo(this, platform, new UMAuthListener() {
            @Override
            public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> data) {
                // Anything other than action 200 with data ends the flow here without a toast, so
                // the user sees nothing happen.
                if (action == 200 && data != null) {
                    if (platform == SHARE_MEDIA.QQ) {
                        postLogin("1", data.get("openid"));
                    } else if (platform == SHARE_MEDIA.WEIXIN) {
                        postLogin("2", data.get("openid"));
                    } else if (platform == SHARE_MEDIA.SINA) {
                        postLogin("3", data.get("uid"));
                    }
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int action, Throwable t) {
                Toast.makeText(LoginActivity.this, "登录失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int action) {
                Toast.makeText(LoginActivity.this, "已取消登录", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void postLogin(final String typeAccount, final String accountID) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, Constants.UrlLogin,
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                GsonParse model = new Gson().fromJson(response, GsonParse.class);
                // On success the session is written twice: to Constants for this run, and to the
                // preferences, which outlive the process.
                if (model.status.equals("1")) {
                    Constants.userID = model.userID;
                    // The server's nickName becomes userName and stays Base64-encoded, as
                    // Constants expects.
                    Constants.userName = model.nickName;
                    Constants.token = model.token;
                    Constants.avatar = model.avatar;
                    Constants.signature = model.signature;
                    SharedPreferences.Editor editor = mySharedPreferences.edit();
                    editor.putString("userID", model.userID);
                    editor.putString("nickname", model.nickName);
                    editor.putString("token", model.token);
                    editor.putString("avatar", model.avatar);
                    editor.putString("signature", model.signature);
                    editor.putString("VIP", model.VIP);
                    editor.putString("vipDedline", model.vipDedline);
                    // commit writes synchronously before the screen finishes, so the preferences
                    // are on disk when the next screen reads them.
                    editor.commit();
                    // A new account still finishes this screen: RegisterActivity opens on top
                    // while the caller receives RESULT_OK.
                    if ("register".equals(model.data)) {
                        startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
                    }
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // Any status other than "1" gives the same failure message; no reason from the
                    // reply is shown.
                    Toast.makeText(LoginActivity.this, "登录失败！", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(LoginActivity.this, "网络错误，登录失败！", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the request body, reading the typeAccount
                // and accountID captured as finals.
                Map<String, String> map = new HashMap<String, String>();
                map.put("authorityKey", "YOUR_AUTHORITY_KEY");
                map.put("typeAccount", typeAccount);
                map.put("accountID", accountID);
                return map;
            }
        };
        // The tag allows this request to be cancelled by name on mQueue.
        postRequest.setTag("login");
        mQueue.add(postRequest);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the UMAuthListener callbacks of login and getUserinfo would
        // never run.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session statistics need onResume and onPause called in pairs on each screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Stops the screen's own queue before teardown, so it is not left running after the
        // activity is gone.
        mQueue.stop();
        super.onDestroy();
    }
}
