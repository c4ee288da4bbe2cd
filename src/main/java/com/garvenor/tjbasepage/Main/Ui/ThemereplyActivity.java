/*
 * Draws the theme header from the intent's extras, then fills the post list from the server or
 * from the local table. With a network, a successful fetch first copies each post, with the user's
 * like status, into tbl_themeSql, then shows it through the online adapter. A failed fetch falls
 * back to the cached rows. Only the online path sets adapter, so pending post likes are pushed on
 * pause only after the list came from the server.
 */
package com.garvenor.tjbasepage.Main.Ui;

import android.app.Activity;
import android.content.Intent;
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
import com.garvenor.tj.AppContext;
import com.garvenor.tjbasepage.Main.Adapter.ListViewDetailAdapter;
import com.garvenor.tjbasepage.Main.Adapter.ListViewDetailCacheAdapter;
import com.garvenor.tjbasepage.Main.Model.ThemeSql;
import com.garvenor.tjbasepage.Main.Utils.DBThemeSql;
import com.garvenor.tjbasepage.R;
import com.garvenor.tjutils.CardDialog;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.DBSupport;
import com.garvenor.tjutils.ImageDealUtil;
import com.garvenor.tjutils.JsonParser;
import com.garvenor.tjutils.Model.DetailInfo;
import com.garvenor.tjutils.Model.Support;
import com.garvenor.tjutils.NetWorkAvailable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主题帖子页: the theme's header (from the extras) and the posts under it. Online the posts come from
 * UrlThemePost through ListViewDetailAdapter and are kept in tbl_themeSql; offline the list is read
 * from tbl_themeSql through ListViewDetailCacheAdapter. Post likes are synced when the screen
 * pauses; the author's avatar opens the name card.
 */
public class ThemereplyActivity extends Activity {

    private String topicID, themeID, topicName, themeAuthorID, userName;
    private TextView tvName;
    private ListView listView;
    private RequestQueue mQueue;
    private ListViewDetailAdapter adapter;
    ImageDealUtil imageDealUtil = new ImageDealUtil();
    NetWorkAvailable networkavilable = new NetWorkAvailable();
    ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_themereply);
        // The queue comes from AppContext, so this screen does not stop it on exit.
        mQueue = AppContext.requestQueue(this);
        Intent intent = getIntent();
        topicID = intent.getStringExtra("topicID");
        themeID = intent.getStringExtra("themeID");
        topicName = intent.getStringExtra("topicName");
        themeAuthorID = intent.getStringExtra("themeAuthorID");
        userName = intent.getStringExtra("userName");
        tvName = (TextView) findViewById(R.id.reply_name);
        tvName.setText(imageDealUtil.basedecode(userName));
        ((TextView) findViewById(R.id.reply_title)).setText(imageDealUtil.basedecode(topicName));
        // A missing time shows an empty date. Otherwise it is read as seconds and multiplied by
        // 1000 to get milliseconds.
        String time = intent.getStringExtra("time");
        ((TextView) findViewById(R.id.reply_time)).setText(time == null ? ""
                : new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(time) * 1000)));
        ((TextView) findViewById(R.id.reply_text)).setText(imageDealUtil.basedecode(intent.getStringExtra("text")));
        ((TextView) findViewById(R.id.reply_likes)).setText("赞 " + intent.getStringExtra("numpr"));
        ImageView imgIcon = (ImageView) findViewById(R.id.reply_icon);
        imageLoader.displayImage(intent.getStringExtra("icon"), imgIcon, Constants.optionsImageLoader);
        imageLoader.displayImage(Constants.UrlThemeFile + intent.getStringExtra("themeFile"),
                (ImageView) findViewById(R.id.reply_picture), Constants.optionsImageLoader);
        listView = (ListView) findViewById(R.id.reply_list);
        findViewById(R.id.reply_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        imgIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The card dialog can rename the author. The callback updates both the field and
                // the header, so later draws use the new name.
                CardDialog dialog = new CardDialog(ThemereplyActivity.this, themeAuthorID);
                dialog.setOnDialogClickClose(new CardDialog.OnDialogClickClose() {
                    public void refreshPriorityUI(String name) {
                        userName = name;
                        tvName.setText(imageDealUtil.basedecode(userName));
                    }

                    public void onClick(View view) {
                    }
                });
                dialog.show();
            }
        });
        // Only the network check picks the path. A fetch that fails after this still ends in
        // showCache through the error listener.
        if (networkavilable.isNetworkAvailable(this)) {
            getPosts();
        } else {
            showCache();
        }
    }

    /** The posts kept from the last time this theme was shown online. */
    private void showCache() {
        // Rows for this topic and theme, newest comment first. If nothing was kept, the list is
        // empty.
        DBThemeSql thmgr = new DBThemeSql(this);
        List<ThemeSql> rows = thmgr.query("select * from tbl_themeSql where socialID = ? and themeID = ? order by commentID desc",
                topicID, themeID);
        thmgr.closeDB();
        // The stored addresses end in the file name: the folder before it is the header of each.
        String url = rows.size() == 0 ? "" : rows.get(0).contentImageUrl.substring(0, rows.get(0).contentImageUrl.lastIndexOf("/") + 1);
        String icon = rows.size() == 0 ? "" : rows.get(0).iconUrl.substring(0, rows.get(0).iconUrl.lastIndexOf("/") + 1);
        listView.setAdapter(new ListViewDetailCacheAdapter(this, mQueue, rows, url, icon, topicID, themeID, topicName, themeAuthorID));
    }

    private void getPosts() {
        StringRequest request = new StringRequest(Request.Method.POST, Constants.UrlThemePost, new Response.Listener<String>() {
            public void onResponse(String response) {
                DetailInfo detailInfo = JsonParser.parserDetailInfo(response);
                // A null parse or a status other than "1" leaves the list empty, without falling
                // back to the cache.
                if (detailInfo != null && detailInfo.getStatus().equals("1")) {
                    // Stored before the adapter is built, so the cache matches what the online
                    // list shows.
                    keep(detailInfo);
                    adapter = new ListViewDetailAdapter(ThemereplyActivity.this, mQueue, detailInfo.getResult(), detailInfo.getURLHeader(),
                            detailInfo.getAvatURLHeader(), topicID, themeID, topicName, themeAuthorID);
                    listView.setAdapter(adapter);
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                System.out.println("结果" + error.toString());
                showCache();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("authorityKey", "YOUR_AUTHORITY_KEY");
                params.put("topicID", topicID);
                params.put("themeID", themeID);
                return params;
            }
        };
        request.setTag("getthemepost");
        mQueue.add(request);
    }

    /** Writes the posts into tbl_themeSql, in place of the topic's rows kept before. */
    private void keep(DetailInfo detailInfo) {
        DBSupport sumgr = new DBSupport(this);
        List<ThemeSql> rows = new ArrayList<>();
        // Looks up one like row per post, keyed by its ptid as commentID. The post's stored status
        // is 0 when the user is logged out or has no row.
        for (DetailInfo.ResultInfo r : detailInfo.getResult()) {
            int supportStatus = 0;
            if (Constants.userID != null) {
                List<Support> supports = sumgr.query("Select * from tbl_support where userID = ? and socialID = ? and themeID = ? and commentID = ?",
                        Constants.userID, topicID, themeID, r.getPtid());
                supportStatus = supports.size() == 0 ? 0 : supports.get(0).status;
            }
            // Every numeric field goes through Integer.valueOf or Long.valueOf, so a non-numeric
            // value from the server throws here. Avatar and image fields are stored as full
            // addresses, header plus name, and showCache later splits them back apart.
            rows.add(new ThemeSql(Integer.valueOf(topicID), Integer.valueOf(themeID), r.getUsnm(),
                    detailInfo.getAvatURLHeader() + "av" + r.getUsid() + ".jpg", Integer.valueOf(r.getPtid()), Integer.valueOf(r.getNmry()),
                    Integer.valueOf(r.getNmpr()), detailInfo.getURLHeader() + r.getFile(), r.getText(), Integer.valueOf(r.getStsh()),
                    Long.valueOf(r.getTmrs()), Integer.valueOf(r.getUsid()), supportStatus));
        }
        // The like lookups are finished and their helper closed before the theme table is
        // rewritten.
        sumgr.closeDB();
        DBThemeSql thmgr = new DBThemeSql(this);
        // Only socialID is set, so the delete is keyed on the topic alone, not on this theme.
        ThemeSql old = new ThemeSql();
        old.socialID = Integer.valueOf(topicID);
        thmgr.deleteOldThemeSql(old);
        // The new rows are added after the delete, so they are not removed with the old ones.
        thmgr.add(rows);
        thmgr.closeDB();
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
        MobclickAgent.onEvent(getApplicationContext(), "themereply");
        // The likes changed on this screen go to the server.
        if (adapter != null && Constants.userID != null && !adapter.getPraisePostData().equals("")) {
            adapter.getPraishPostGroup();
        }
    }
}
