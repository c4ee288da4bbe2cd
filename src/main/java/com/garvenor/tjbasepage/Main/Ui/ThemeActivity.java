/*
 * Copies the theme list from the intent and draws the theme at position. Each draw reads the local
 * like row and records, on first sight of a theme, whether it was liked. Liking updates the local
 * row and count at once, then posts to the server and marks the row synced when the server reports
 * status "1". Reaching the end of the list can append the next server page. finish compares the
 * shown theme's current like state with its recorded one to build the result.
 */
package com.garvenor.tjbasepage.Main.Ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.zhangtian.tjxmlutil.DownLoadUtil;
import com.garvenor.tjbasepage.R;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.DBSupport;
import com.garvenor.tjutils.ImageDealUtil;
import com.garvenor.tjutils.JsonParser;
import com.garvenor.tjutils.LoginActivity;
import com.garvenor.tjutils.Model.GsonParse;
import com.garvenor.tjutils.Model.Support;
import com.garvenor.tjutils.Model.TopicInfo;
import com.garvenor.tjutils.NetWorkAvailable;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主题页: one theme of the list the caller hands over ("list", shown from "position"), paged with
 * previous/next; past the end of a topic's featured (isSelect 1) or all (isSelect 2) list the next
 * page is fetched. Like/unlike (kept in tbl_support with commentID 0 and sent to UrlPraiseTheme),
 * the theme's posts, collect, copy and report. The result holds the shown theme's "topicID",
 * "themeID" and "status": "1" liked here, "0" unliked here, "2" unchanged; resultCode 50 when pages
 * were added to a topic's list, so the topic reloads its grids.
 */
public class ThemeActivity extends Activity {

    /**
     * A list this screen owns, so getNextPage can append pages without touching anything the
     * caller keeps.
     */
    private ArrayList<TopicInfo.TopicResult> list;
    /**
     * position must stay within 0 to list.size() - 1, since theme() indexes the list directly.
     * isSelect picks the paging URL: 1 for featured, 2 for all, and anything else turns paging
     * off.
     */
    private int position, isSelect;
    /**
     * loadingNext is set while a page request is in flight and cleared by either callback. It
     * stops repeated taps on next from sending duplicate requests.
     */
    private boolean isFromTopic, pagesAdded, loadingNext;
    private String topicID, topicName;
    /** Whether each theme shown was liked when it was first shown (thid -> liked). */
    private final Map<String, Boolean> likedAtOpen = new HashMap<>();
    private TextView tvTitle, tvName, tvTime, tvText, tvIndex, tvLike, tvPosts;
    private ImageView imgIcon, imgPicture;
    private RequestQueue mQueue;
    ImageDealUtil imageDealUtil = new ImageDealUtil();
    NetWorkAvailable networkavilable = new NetWorkAvailable();
    ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        mQueue = Volley.newRequestQueue(getApplicationContext());
        Intent intent = getIntent();
        list = new ArrayList<>((List<TopicInfo.TopicResult>) intent.getSerializableExtra("list"));
        position = intent.getIntExtra("position", 0);
        topicID = intent.getStringExtra("topicID");
        topicName = intent.getStringExtra("topicName");
        isSelect = intent.getIntExtra("isSelect", 0);
        isFromTopic = intent.getBooleanExtra("isFromTopic", false);
        tvTitle = (TextView) findViewById(R.id.theme_title);
        tvName = (TextView) findViewById(R.id.theme_name);
        tvTime = (TextView) findViewById(R.id.theme_time);
        tvText = (TextView) findViewById(R.id.theme_text);
        tvIndex = (TextView) findViewById(R.id.theme_index);
        tvLike = (TextView) findViewById(R.id.theme_like);
        tvPosts = (TextView) findViewById(R.id.theme_posts);
        imgIcon = (ImageView) findViewById(R.id.theme_icon);
        imgPicture = (ImageView) findViewById(R.id.theme_picture);
        setListener();
        show();
    }

    /**
     * Each call reads the list at the current position, so callers that need a stable theme across
     * a callback capture it first, as like and collect do.
     */
    private TopicInfo.TopicResult theme() {
        return list.get(position);
    }

    /** The shown theme's topic: its own tpid, else the one the caller names. */
    private String tpid() {
        return theme().getTpid() != null ? theme().getTpid() : topicID;
    }

    private void setListener() {
        findViewById(R.id.theme_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.theme_prev).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (position > 0) {
                    position--;
                    show();
                }
            }
        });
        findViewById(R.id.theme_next).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // For example, with 10 themes the next button moves through positions 0 to 9. At
                // 9, it fetches a page instead, but only for isSelect 1 or 2.
                if (position < list.size() - 1) {
                    position++;
                    show();
                } else if ((isSelect == 1 || isSelect == 2) && !loadingNext) {
                    getNextPage();
                }
            }
        });
        tvLike.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With no network the tap does nothing. Logged-out users are sent to log in
                // instead of liking.
                if (networkavilable.isNetworkAvailable(ThemeActivity.this)) {
                    if (Constants.userID != null) {
                        like();
                    } else {
                        startActivity(new Intent(ThemeActivity.this, LoginActivity.class));
                    }
                }
            }
        });
        tvPosts.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TopicInfo.TopicResult t = theme();
                Intent intent = new Intent(ThemeActivity.this, ThemereplyActivity.class);
                intent.putExtra("topicID", tpid());
                intent.putExtra("themeID", t.getThid());
                intent.putExtra("topicName", topicName);
                intent.putExtra("time", time(t));
                intent.putExtra("numpr", t.getNmpr());
                intent.putExtra("icon", Constants.UrlThemeFile + "av" + t.getUsid() + ".jpg");
                intent.putExtra("userName", t.getUsnm());
                intent.putExtra("themeAuthorID", t.getUsid());
                intent.putExtra("text", t.getText());
                intent.putExtra("themeFile", t.getFile());
                startActivity(intent);
            }
        });
        findViewById(R.id.theme_report).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Constants.userID == null) {
                    startActivity(new Intent(ThemeActivity.this, LoginActivity.class));
                    return;
                }
                TopicInfo.TopicResult t = theme();
                Intent intent = new Intent(ThemeActivity.this, ReportActivity.class);
                intent.putExtra("topicID", tpid());
                intent.putExtra("themeID", t.getThid());
                intent.putExtra("topicName", topicName);
                intent.putExtra("File", Constants.UrlThemeFile + t.getFile());
                intent.putExtra("Text", t.getText());
                intent.putExtra("Usnam", t.getUsnm());
                intent.putExtra("Usicon", Constants.UrlThemeFile + "av" + t.getUsid() + ".jpg");
                // The report screen is always opened at position 0 for a theme.
                intent.putExtra("position", 0);
                startActivity(intent);
            }
        });
        findViewById(R.id.theme_collect).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Constants.userID != null) {
                    collect();
                } else {
                    startActivity(new Intent(ThemeActivity.this, LoginActivity.class));
                }
            }
        });
        findViewById(R.id.theme_copy).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TopicInfo.TopicResult t = theme();
                new DownLoadUtil(ThemeActivity.this, tpid(), t.getThid(), t.getUsid(), t.getStsh(), t.getFile(),
                        Constants.UrlThemeFile, "com.welrodor.xlayer.activity.LayerActivity").download();
            }
        });
    }

    /**
     * Prefers tmcl over tmrs. show multiplies the value by 1000, so both are read as seconds since
     * the epoch.
     */
    private static String time(TopicInfo.TopicResult t) {
        return t.getTmcl() != null ? t.getTmcl() : t.getTmrs();
    }

    /** The like row of the shown theme (commentID 0), else null. */
    private Support likeRow() {
        // Opens and closes its own database helper on each call. The lookup is keyed by user,
        // topic (tpid) and theme, with commentID 0 marking a like on the theme itself, not on a
        // post.
        DBSupport sumgr = new DBSupport(this);
        List<Support> supports = sumgr.query("Select * from tbl_support where userID = ? and socialID = ? and themeID = ? and commentID = 0",
                Constants.userID, tpid(), theme().getThid());
        sumgr.closeDB();
        return supports.size() == 0 ? null : supports.get(0);
    }

    /**
     * Called on create and after every page move, including the jump to a freshly loaded page.
     */
    private void show() {
        TopicInfo.TopicResult t = theme();
        tvTitle.setText(imageDealUtil.basedecode(topicName));
        tvName.setText(imageDealUtil.basedecode(t.getUsnm()));
        // The stored time is in seconds. For example, 86400 becomes 86,400,000 ms, one day after
        // the epoch, before formatting in the device's time zone.
        tvTime.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(time(t)) * 1000)));
        tvText.setText(imageDealUtil.basedecode(t.getText()));
        // Shown as one-based. For example, position 0 of a 10-item list reads "1/10".
        tvIndex.setText((position + 1) + "/" + list.size());
        tvPosts.setText("帖子 " + t.getNmry());
        imageLoader.displayImage(Constants.UrlThemeFile + t.getFile(), imgPicture, Constants.optionsImageLoader);
        imageLoader.displayImage(Constants.UrlThemeFile + "av" + t.getUsid() + ".jpg", imgIcon, Constants.optionsImageLoader);
        // Logged-out users always see the theme as not liked, since no row is read for them.
        boolean liked = false;
        if (Constants.userID != null) {
            Support row = likeRow();
            liked = row != null && row.status == 1;
        }
        // Only the first visit records the baseline. Moving away and back after liking does not
        // overwrite it, so finish can still tell whether the state changed here.
        if (!likedAtOpen.containsKey(t.getThid())) {
            likedAtOpen.put(t.getThid(), liked);
        }
        showLike(liked);
    }

    private void showLike(boolean liked) {
        TopicInfo.TopicResult t = theme();
        tvLike.setText((liked ? "已赞 " : "赞 ") + t.getNmpr());
        tvLike.setBackgroundResource(liked ? R.drawable.btn_report_red : R.drawable.edit_report_grey);
    }

    /** Likes or unlikes the shown theme: the row keeps the new status, pending until the server has it. */
    private void like() {
        // The theme is captured as final because getParams runs later on the request thread and
        // must send this theme's IDs, even if the user has paged on.
        final TopicInfo.TopicResult t = theme();
        Support row = likeRow();
        // With no row or a row at status 0, this tap is a like. With a row at status 1, it is an
        // unlike.
        final boolean like = row == null || row.status == 0;
        // The shown count moves by one locally before the server answers. For example, "5" becomes
        // "6" on a like and "4" on an unlike. nmpr must be a numeric string.
        int nmpr = Integer.parseInt(t.getNmpr());
        t.setNmpr("" + (like ? nmpr + 1 : nmpr - 1));
        DBSupport sumgr = new DBSupport(this);
        // Every ID passed here goes through Integer.valueOf, so userID, tpid, thid and usid must
        // be numeric strings or this throws. The last two values flip with the direction of the
        // tap.
        final Support support = new Support(Integer.valueOf(Constants.userID), Integer.valueOf(tpid()), Integer.valueOf(t.getThid()), 0,
                Integer.valueOf(t.getUsid()), t.getFile(), t.getText(), Long.valueOf(time(t)), like ? 0 : 1, like ? 1 : 0);
        // Inserts a first row for this theme, or rewrites the existing one, so likeRow always
        // finds at most the one row it reads.
        if (row == null) {
            List<Support> supports = new ArrayList<>();
            supports.add(support);
            sumgr.add(supports);
        } else {
            sumgr.updateuploaderstatus(support);
        }
        sumgr.closeDB();
        // The button changes now, before the server replies. The screen reflects the tap even if
        // the request later fails.
        showLike(like);
        StringRequest request = new StringRequest(Request.Method.POST, Constants.UrlPraiseTheme, new Response.Listener<String>() {
            public void onResponse(String response) {
                GsonParse gsonParse = new Gson().fromJson(response, GsonParse.class);
                if (gsonParse.status.equals("1")) {
                    // In step with the server now.
                    support.uploadStatus = 2;
                    DBSupport sumgr = new DBSupport(ThemeActivity.this);
                    sumgr.updateuploaderstatus(support);
                    sumgr.closeDB();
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
                params.put("userID", Constants.userID);
                params.put("token", Constants.token);
                params.put("userName", Constants.userName);
                params.put("topicID", String.valueOf(support.socialID));
                params.put("themeID", t.getThid());
                params.put("themeAuthorID", t.getUsid());
                // The server takes "1" for a like and "2" for an unlike.
                params.put("flagPraise", like ? "1" : "2");
                return params;
            }
        };
        request.setTag("praisetheme");
        mQueue.add(request);
    }

    private void collect() {
        final TopicInfo.TopicResult t = theme();
        // Both IDs are captured now, so the collect request targets the theme shown at tap time.
        final String tp = tpid();
        StringRequest request = new StringRequest(Request.Method.POST, Constants.UrlCollectTheme, new Response.Listener<String>() {
            public void onResponse(String response) {
                GsonParse gsonParse = new Gson().fromJson(response, GsonParse.class);
                // A status of "1" is reported as a new collect, and any other status as already
                // collected. Only a network error shows the failure toast.
                Toast.makeText(getApplicationContext(), gsonParse.status.equals("1") ? "收藏成功" : "已收藏", Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                System.out.println("结果" + error.toString());
                Toast.makeText(getApplicationContext(), "收藏失败", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("authorityKey", "YOUR_AUTHORITY_KEY");
                params.put("userID", Constants.userID);
                params.put("token", Constants.token);
                params.put("topicID", tp);
                params.put("themeID", t.getThid());
                return params;
            }
        };
        request.setTag("collecttheme");
        mQueue.add(request);
    }

    /** The topic's next page after the last theme of the list (featured: by its time too). */
    private void getNextPage() {
        // The page is requested relative to the last theme in the list. For featured lists the
        // last theme's tmcl time is sent too.
        final TopicInfo.TopicResult last = list.get(list.size() - 1);
        loadingNext = true;
        StringRequest request = new StringRequest(Request.Method.POST, isSelect == 1 ? Constants.UrlSelectNext : Constants.UrlTotalNext,
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        loadingNext = false;
                        TopicInfo next = JsonParser.parserTopicInfo(response);
                        if (next != null && next.getStatus().equals("1") && next.getResult().size() != 0) {
                            list.addAll(next.getResult());
                            pagesAdded = true;
                            // Moves to the first new theme. For example, at position 9 of 10 with
                            // a page of 10 added, the list grows to 20 and position becomes 10.
                            position++;
                            show();
                        } else {
                            Toast.makeText(getApplicationContext(), "没有更多了", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                System.out.println("结果" + error.toString());
                loadingNext = false;
                Toast.makeText(getApplicationContext(), "加载失败", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("authorityKey", "YOUR_AUTHORITY_KEY");
                // Uses the caller's topicID, not tpid(), because paging runs through the topic the
                // list came from.
                params.put("topicID", topicID);
                params.put("themeID", last.getThid());
                if (isSelect == 1) {
                    params.put("time", last.getTmcl());
                }
                return params;
            }
        };
        request.setTag("themenext");
        mQueue.add(request);
    }

    @Override
    public void finish() {
        Intent data = new Intent();
        TopicInfo.TopicResult t = theme();
        data.putExtra("topicID", tpid());
        data.putExtra("themeID", t.getThid());
        String status = "2";
        if (Constants.userID != null) {
            Support row = likeRow();
            boolean liked = row != null && row.status == 1;
            // likedAtOpen always holds this theme's ID, because show() records every theme it
            // draws. For example, a theme opened unliked and now liked gives "1", and one opened
            // liked and now unliked gives "0".
            if (liked != likedAtOpen.get(t.getThid())) {
                status = liked ? "1" : "0";
            }
        }
        data.putExtra("status", status);
        // Code 50 asks a topic caller to reload its grids after pages were appended. Callers from
        // elsewhere always get RESULT_OK.
        setResult(pagesAdded && isFromTopic ? 50 : RESULT_OK, data);
        super.finish();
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
        MobclickAgent.onEvent(getApplicationContext(), "theme");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue this screen created, and with it any like, collect or page request still
        // pending.
        mQueue.stop();
    }
}
