/*
 * Shows which QQ, WeChat and Weibo accounts are linked to the current user and lets the user link
 * or unlink each one. On create it queues a POST for the current status, then for each platform
 * shows either the bound icon with an unbind text or the plain icon with a bind button. A bind
 * button runs the UMShareAPI OAuth flow, fetches the platform's user info and posts its openid or
 * uid. An unbind text posts only the platform type code. Every request carries authorityKey, the
 * encoded userID and the token from Constants and goes through one Volley queue.
 */
package com.garvenor.tjminepage.Ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.garvenor.tjminepage.R;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.ImageDealUtil;
import com.garvenor.tjutils.JsonParser;
import com.garvenor.tjutils.Model.Bind;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class BindActivity extends Activity {

    /**
     * Created in onCreate and stopped in onDestroy; all three request kinds share it.
     */
    RequestQueue mQueue;
    private ImageView imgQq, imgWeiXin, imgWeiBo;//平台图标
    private TextView tvQq, tvWeixin, tvWeibo;
    private Button btnQq, btnWeiXin, btnWeibo;
    private ImageView imgBack;
    String uid;
    String unionid;
    String openid;
    ImageDealUtil imageDealUtil = new ImageDealUtil();

    /**
     * Every bind and unbind click sets this before sending its request. Each reply updates the
     * row named by its own request's typeAccount. It uses
     * the same numbering as the typeAccount strings "1", "2" and "3".
     */
    private int sign = 0;//0为未知平台、1为qq平台、2为微信平台、3为微博平台

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind);
        mQueue = Volley.newRequestQueue(BindActivity.this);
        // Queued before the views are looked up, which works because Volley delivers the reply on
        // the main thread only after onCreate has returned.
        getBindStatus();
        findView();
        setListener();
    }

    private void findView(){
        imgQq = (ImageView) findViewById(R.id.img_bind_qqicon);
        imgWeiXin = (ImageView) findViewById(R.id.img_bind_wxicon);
        imgWeiBo = (ImageView) findViewById(R.id.img_bind_wbicon);
        imgBack = (ImageView) findViewById(R.id.img_bind_back);

        btnQq = (Button) findViewById(R.id.btn_bind_qq);
        btnWeibo = (Button) findViewById(R.id.btn_bind_weibo);
        btnWeiXin = (Button) findViewById(R.id.btn_bind_weixin);

        tvQq = (TextView) findViewById(R.id.tv_bind_qq);
        tvWeixin = (TextView) findViewById(R.id.tv_bind_weixin);
        tvWeibo = (TextView) findViewById(R.id.tv_bind_weibo);
    }

    private void setListener(){
        btnQq.setOnClickListener(new View.OnClickListener() {
            /**平台登录*/
            @Override
            public void onClick(View v) {
                // Bind buttons start the OAuth flow; the unbind texts below skip it and post
                // straight to the server.
                sign = 1;
                login(SHARE_MEDIA.QQ);
            }
        });
        btnWeiXin.setOnClickListener(new View.OnClickListener() {
            /**平台登录*/
            @Override
            public void onClick(View v) {
                sign = 2;
                login(SHARE_MEDIA.WEIXIN);
            }
        });
        btnWeibo.setOnClickListener(new View.OnClickListener() {
            /**平台登录*/
            @Override
            public void onClick(View v) {
                sign = 3;
                login(SHARE_MEDIA.SINA);
            }
        });
        tvQq.setOnClickListener(new View.OnClickListener() {
            /**解绑*/
            @Override
            public void onClick(View v) {
                sign = 1;
                getUnBindAccount("1");
            }
        });
        tvWeixin.setOnClickListener(new View.OnClickListener() {
            /**解绑*/
            @Override
            public void onClick(View v) {
                sign = 2;
                getUnBindAccount("2");
            }
        });
        tvWeibo.setOnClickListener(new View.OnClickListener() {
            /**解绑*/
            @Override
            public void onClick(View v) {
                sign = 3;
                getUnBindAccount("3");
            }
        });
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Runs OAuth for the chosen platform; only success goes on to fetch user info, while an error
     * or cancel does nothing and leaves the bind button showing.
     */
    private void login(SHARE_MEDIA platform) {
        UMShareAPI mShareAPI = UMShareAPI.get(BindActivity.this);
        mShareAPI.doOauthVerify(BindActivity.this, platform, new UMAuthListener() {

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                getUserinfo(platform);
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
            }
        });
    }

    private void getUserinfo(final SHARE_MEDIA platform) {
        UMShareAPI mShareAPI = UMShareAPI.get(BindActivity.this);
        mShareAPI.getPlatformInfo(BindActivity.this, platform, new UMAuthListener() {

            @Override
            public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> data) {
                // Needs action 200 and non-null data. QQ and WeChat send "openid" and Sina sends
                // "uid", under the same type codes "1", "2" and "3" the unbind texts use, and
                // Facebook sends nothing; a missing key makes toString throw.
                if (action == 200 && data != null) {
                    System.out.println("info = " + data);
                    if (platform == SHARE_MEDIA.QQ) {
                        getBindAccount("1", data.get("openid").toString());
                    }else if (platform == SHARE_MEDIA.WEIXIN) {
                        getBindAccount("2", data.get("openid").toString());
                    }else if (platform == SHARE_MEDIA.SINA) {
                        getBindAccount("3", data.get("uid").toString());
                    }else if (platform == SHARE_MEDIA.FACEBOOK) {
                    }
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int action, Throwable t) {
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int action) {
            }
        });
    }

    /**获取绑定的平台账号状态*/
    private void getBindStatus(){
        // On status "1" each of the three rows is set from its flag, for example qqidBind "1" with
        // wbidBind and wcidBind "0" gives a bound QQ row and bind buttons for Weibo and WeChat.
        // fbidBind is not read.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,Constants.UrlBindStatus,new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                System.out.println(s);
                Bind bind = new Bind();
                bind = JsonParser.parserBindInfo(s);
                // A null parse or any status other than "1" leaves every row as the layout defined
                // it.
                if (bind != null && bind.getStatus().equals("1")) {
                    if (bind.getBindStaList().getQqidBind().equals("1")) {
                        imgQq.setBackgroundResource(R.drawable.bind_qq_bing);
                        tvQq.setVisibility(View.VISIBLE);
                        btnQq.setVisibility(View.GONE);
                    }else{
                        imgQq.setBackgroundResource(R.drawable.bind_qq);
                        tvQq.setVisibility(View.GONE);
                        btnQq.setVisibility(View.VISIBLE);
                    }
                    if (bind.getBindStaList().getWbidBind().equals("1")) {
                        imgWeiBo.setBackgroundResource(R.drawable.bind_wb_bind);
                        tvWeibo.setVisibility(View.VISIBLE);
                        btnWeibo.setVisibility(View.GONE);
                    }else{
                        imgWeiBo.setBackgroundResource(R.drawable.bind_wb);
                        tvWeibo.setVisibility(View.GONE);
                        btnWeibo.setVisibility(View.VISIBLE);
                    }
                    if (bind.getBindStaList().getWcidBind().equals("1")) {
                        imgWeiXin.setBackgroundResource(R.drawable.bind_wechat_bing);
                        tvWeixin.setVisibility(View.VISIBLE);
                        btnWeiXin.setVisibility(View.GONE);
                    }else{
                        imgWeiXin.setBackgroundResource(R.drawable.bind_wechat);
                        tvWeixin.setVisibility(View.GONE);
                        btnWeiXin.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network or server errors are only printed; the rows keep their layout defaults.
                System.out.println("结果" + volleyError.toString());
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes this map as the POST body when the request is sent, so
                // Constants values are read then rather than when it was queued.
                Map<String, String> map = new HashMap<String, String>();
                map.put("authorityKey", "YOUR_AUTHORITY_KEY");
                // userID goes through imageDealUtil.base before sending, while the token is sent
                // as stored.
                map.put("userID", imageDealUtil.base(Constants.userID));
                map.put("token", Constants.token);
                return map;
            }
        };

        // The tag names the request kind, the key RequestQueue.cancelAll matches on.
        stringRequest.setTag("getBindStatus");
        mQueue.add(stringRequest);
    }

    /**绑定平台账号*/
    private void getBindAccount(final String typeAccount, final String bindID){
        // Sends the platform id as bindID under typeAccount. On status "1", only the row chosen by
        // typeAccount switches to bound. Errors are printed and change no view.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,Constants.UrlBindAccount,new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                System.out.println(s);
                Bind bind = new Bind();
                // The parsed reply is used only for its status; its bindStaList is not read on
                // this path.
                bind = JsonParser.parserBindInfo(s);
                if (bind != null && bind.status.equals("1")) {
                    if (typeAccount.equals("1")) {
                        imgQq.setBackgroundResource(R.drawable.bind_qq_bing);
                        tvQq.setVisibility(View.VISIBLE);
                        btnQq.setVisibility(View.GONE);
                    }else if (typeAccount.equals("2")) {
                        imgWeiXin.setBackgroundResource(R.drawable.bind_wechat_bing);
                        tvWeixin.setVisibility(View.VISIBLE);
                        btnWeiXin.setVisibility(View.GONE);
                    }else if (typeAccount.equals("3")) {
                        imgWeiBo.setBackgroundResource(R.drawable.bind_wb_bind);
                        tvWeibo.setVisibility(View.VISIBLE);
                        btnWeibo.setVisibility(View.GONE);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println("结果" + volleyError.toString());
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("authorityKey", "YOUR_AUTHORITY_KEY");
                map.put("userID", imageDealUtil.base(Constants.userID));
                map.put("token", Constants.token);
                // typeAccount and bindID are captured from the method call, so each request posts
                // the values it was created with.
                map.put("typeAccount", typeAccount);
                map.put("bindID", bindID);
                return map;
            }
        };

        stringRequest.setTag("getBindAccount");
        mQueue.add(stringRequest);
    }

    /**解绑平台账号*/
    private void getUnBindAccount(final String typeAccount){
        // Unbinds by typeAccount alone. On status "1", the row chosen by typeAccount returns to its
        // unbound look.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,Constants.UrlunBindAccount,new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The reply is printed before parsing, whatever its status.
                System.out.println(s);
                Bind bind = new Bind();
                bind = JsonParser.parserBindInfo(s);
                if (bind != null && bind.status.equals("1")) {
                    if (bind.status.equals("1")) {
                        if (typeAccount.equals("1")) {
                            imgQq.setBackgroundResource(R.drawable.bind_qq);
                            tvQq.setVisibility(View.GONE);
                            btnQq.setVisibility(View.VISIBLE);
                        }else if (typeAccount.equals("2")) {
                            imgWeiXin.setBackgroundResource(R.drawable.bind_wechat);
                            tvWeixin.setVisibility(View.GONE);
                            btnWeiXin.setVisibility(View.VISIBLE);
                        }else if (typeAccount.equals("3")) {
                            imgWeiBo.setBackgroundResource(R.drawable.bind_wb);
                            tvWeibo.setVisibility(View.GONE);
                            btnWeibo.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println("结果" + volleyError.toString());
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("authorityKey", "YOUR_AUTHORITY_KEY");
                // The same three identity fields as the other requests; the server is told only
                // which platform type to drop.
                map.put("userID", imageDealUtil.base(Constants.userID));
                map.put("token", Constants.token);
                map.put("typeAccount", typeAccount);
                return map;
            }
        };

        stringRequest.setTag("getUnBindAccount");
        mQueue.add(stringRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MobclickAgent's onResume and onPause calls are paired per activity for session tracking.
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Logs the "bind" event on every pause, so each time the screen is left or backgrounded
        // counts once.
        MobclickAgent.onEvent(this.getApplicationContext(),"bind");
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatcher threads, so requests still waiting in the queue are not
        // sent.
        mQueue.stop();
    }
}
