/*
 * Builds a home screen: a grid whose header holds a banner strip and a five-item recommend row,
 * above a paged grid of interest items. On first activity creation it draws whatever JSON
 * responses are cached in shared preferences, then, if the network is up, sends Volley POST
 * requests whose status "1" responses overwrite the cache and redraw their section. Reaching the
 * bottom of the grid appends the next page to the DetailInfo list the adapter already holds, and
 * pull-to-refresh sends the three first-page requests again. Taps open other activities and post
 * log requests, and a result from the theme screen adjusts a count from a local table.
 */
package com.garvenor.tj.Ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.garvenor.tj.Adapter.GridViewInteresAdapter;
import com.garvenor.tj.R;
import com.garvenor.tj.View.MLImageView;
import com.garvenor.tjbasepage.Main.Ui.ThemeActivity;
import com.garvenor.tjbasepage.Main.Ui.TopicActivity;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.DBSupport;
import com.garvenor.tjutils.ImageDealUtil;
import com.garvenor.tjutils.JsonParser;
import com.garvenor.tjutils.Model.DetailInfo;
import com.garvenor.tjutils.Model.IndexBanner;
import com.garvenor.tjutils.Model.Support;
import com.garvenor.tjutils.Model.TopicInfo;
import com.garvenor.tjutils.NetWorkAvailable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页
 */
public class TabFind extends Fragment implements Serializable, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Created once in onCreateView and shared by every request in this fragment; each request is
     * tagged with a name.
     */
    private RequestQueue mQueue = null;
    private View rootView;
    private View headerView;
    private View footView;
    private TextView tvTitleIn;
    private TextView tvTitleMore;
    private LinearLayout llayoutRecommend;
    private LinearLayout llayoutFaShion;
    private ImageView imgHelp;
    /**
     * Overwritten by the grid item click and by getThemePostInfo just before it is sent as the
     * "list" extra.
     */
    List<TopicInfo.TopicResult> listTheme = new ArrayList<>();
    //控件
    private GridViewWithHeaderAndFooter gridView;
    private IndexBanner indexBanner;
    private List<IndexBanner.ResultInfo> listResultBanner;
    private DetailInfo detailInfo;
    /**
     * Keeps findView, getCache and setListener to one run per instance, because onCreateView hands
     * back the same cached rootView and onActivityCreated can fire again.
     */
    private boolean isInit = true;
    GridViewInteresAdapter gviadapter;
    ImageLoader imageLoader;
    NetWorkAvailable networkavilable;
    ImageDealUtil imagedealutil;
    private IndexBanner recommend;
    private List<IndexBanner.ResultInfo> listResultcommend;
    SharedPreferences mySharedPreferences;
    private String stringindexbanner;
    private String stringrecommend;
    private String stringinteres;
    private String stringUrl;
    private RelativeLayout rlayoutSearch;
    private SwipeRefreshLayout swipThemereply;
    /**
     * True while a pull-to-refresh is running. Only the responses of getDefaultInteres read and
     * clear it.
     */
    private Boolean isfresh;
    private Button btnToTop;
    /**
     * Step counter shared with GoTopTask. It is reset in onPreExecute and caps how many single
     * steps the scroll-to-top animation takes.
     */
    private int time;
    /**
     * First visible grid position, kept current by onScroll. It is the start index for GoTopTask.
     */
    private int firstposition;
    /**
     * Display width in pixels, read in findView.
     */
    private int width;
    /**
     * Blocks a second next-page request while one is pending. The scroll listener sets it, and
     * both the success path and the error path of getDefaultInteresNext clear it.
     */
    private boolean isLoadingNext = false;

    /**
     * The helpers need no Context, so they are built here instead of waiting for the view.
     */
    public TabFind() {
        imageLoader = ImageLoader.getInstance();
        networkavilable = new NetWorkAvailable();
        imagedealutil = new ImageDealUtil();
        isfresh = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are inflated only on the first call. Later calls return the same root, so the
        // grid, header, footer and their loaded content survive view recreation. The header and
        // footer are inflated without a parent because the grid attaches them in findView.
        if (rootView == null) {
            mQueue = Volley.newRequestQueue(getContext());
            rootView = inflater.inflate(R.layout.gridveiw_find_header, null);
            gridView = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.grid_view_with_header_and_footer);
            headerView = inflater.inflate(R.layout.fragment_find, null);
            footView = inflater.inflate(R.layout.tv_foot, null);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isInit) {
            findView();
            // Must follow findView, which sets mySharedPreferences and the header views that
            // getCache reads and draws into. setListener then wires views that already exist.
            getCache();
            setListener();
            isInit = false;
        }
    }

    /**
     * 初始化全部对象
     */
    private void findView() {
        // Reads the display width, seeds the shared topic defaults in Constants from the user
        // preferences, looks up the header and root views, attaches the header and footer to the
        // grid, and registers this fragment for pull-to-refresh.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        SharedPreferences userSharedPreferences = getContext().getSharedPreferences("tj.userinfo", 0);
        // The stored release topic ID and name go into static Constants for other screens; the
        // literal defaults apply when nothing has been saved.
        Constants.topicID = userSharedPreferences.getString("releasetopic", "1");
        Constants.topicName = userSharedPreferences.getString("releasename", "5Yib5oSP");
        //推荐
        llayoutRecommend = (LinearLayout) headerView.findViewById(R.id.llayout_recommend);
        llayoutFaShion = (LinearLayout) headerView.findViewById(R.id.llayout_fashion);
        rlayoutSearch = (RelativeLayout) rootView.findViewById(R.id.rlayout_find_select);
        mySharedPreferences = getContext().getSharedPreferences("tj", Context.MODE_PRIVATE);
        imgHelp = (ImageView) rootView.findViewById(R.id.img_find_help);
        btnToTop = (Button) rootView.findViewById(R.id.btn_find_totop);
        gridView.setScrollBarSize(0);
        gridView.setVerticalScrollBarEnabled(false);
        // The header holds the recommend and fashion rows, so they scroll with the grid. The
        // footer stays hidden until a next-page request fails to return status "1".
        gridView.addHeaderView(headerView);
        gridView.addFooterView(footView);
        footView.setVisibility(View.GONE);
        swipThemereply = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_find);
        //注册刷新
        swipThemereply.setOnRefreshListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 按钮的点击事件
     */
    private void setListener() {
        //点击返回顶部
        btnToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new task is made on each click because an AsyncTask instance can be executed
                // only once.
                GoTopTask task = new GoTopTask();
                task.execute(firstposition);
            }
        });
        //gridview滑动
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        //滚动停止，此时判断是否滑到底部
                        if (!isLoadingNext && absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                            isLoadingNext = true;
                            getDefaultInteresNext();
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //判断第一个位置
                firstposition = firstVisibleItem;
            }
        });
        rlayoutSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //日志
                getSearchRecordAndroid();
                Intent intent = new Intent(getContext(), SearchTopicActivity.class);
                startActivity(intent);
            }
        });
        //打开新手帮助
        imgHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), HelpActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Each of the three sections follows the same pattern. A non-empty cached string is parsed and
     * drawn if its status is "1", and then refreshed from the network when one is available. With
     * no cache, the section is fetched, or a toast is shown when there is no network.
     */
    private void getCache() {
        //轮播图
        stringindexbanner = mySharedPreferences.getString("stringindexbanner", "");
        stringrecommend = mySharedPreferences.getString("stringrecommend", "");
        stringinteres = mySharedPreferences.getString("stringinteres", "");
        stringUrl = mySharedPreferences.getString("stringUrl", "");
        // An empty string is the preference default, so it means no banner response has been saved
        // yet.
        if (!stringindexbanner.equals("")) {
            indexBanner = JsonParser.parserIndexBanner(stringindexbanner);
            if (indexBanner.getStatus().equals("1")) {
                listResultBanner = indexBanner.getResult();
                getFashion();
            }
            // The network request goes out even after the cache has been drawn, so stale content
            // shows at once and is replaced when the response arrives.
            if (networkavilable.isNetworkAvailable(getActivity()))
                getIndexBanner();
        } else
            if (networkavilable.isNetworkAvailable(getActivity()))
                getIndexBanner();
            else
                Toast.makeText(getContext(), "当前没有可用网络！", Toast.LENGTH_SHORT).show();
        if (!stringrecommend.equals("")) {
            // Like the banner and interest sections, the cached recommend response is rendered
            // only if its status is "1".
            recommend = JsonParser.parserIndexBanner(stringrecommend);
            if (recommend.getStatus().equals("1")) {
                listResultcommend = recommend.getResult();
                getRecommendInfo(recommend.getURLHeader());
            }
            if (networkavilable.isNetworkAvailable(getActivity()))
                getRecommend();
        } else
            if (networkavilable.isNetworkAvailable(getActivity()))
                getRecommend();
            else
                Toast.makeText(getContext(), "当前没有可用网络！", Toast.LENGTH_SHORT).show();
        //兴趣
        if (!stringinteres.equals("")) {
            // Parsed into the field that getDefaultInteresNext later appends to and reads its
            // paging cursor from.
            detailInfo = JsonParser.parserDetailInfo(stringinteres);
            if (detailInfo.getStatus().equals("1"))
                getInteresInfo(detailInfo);
            if (networkavilable.isNetworkAvailable(getActivity()))
                getDefaultInteres();
        } else
            if (networkavilable.isNetworkAvailable(getActivity()))
                getDefaultInteres();
            else
                Toast.makeText(getContext(), "当前没有可用网络！", Toast.LENGTH_SHORT).show();
    }

    //推荐
    private void getRecommendInfo(String url) {
        // Clears the row and always builds exactly five items, so listResultcommend must hold at
        // least five entries; any entries past five are ignored.
        if (llayoutRecommend != null)
            llayoutRecommend.removeAllViews();
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        for (int i = 0; i < 5; i++) {
            View view = mInflater.inflate(R.layout.item_recommend, llayoutRecommend, false);
            MLImageView img = (MLImageView) view.findViewById(R.id.img_item_recommend);
            TextView tv = (TextView) view.findViewById(R.id.tv_title_name);
            // The image URL is the response's header prefix joined to the entry's file name; for
            // example, header "h/" and file "a.jpg" give "h/a.jpg".
            imageLoader.displayImage(url + listResultcommend.get(i).getFile(), img, Constants.optionsImageLoader);
            // Type "1" opens the category screen with the entry's stid, and any other type opens
            // the topic screen with its tpid. Each branch posts a log of the matching kind first.
            final String type = listResultcommend.get(i).getType();
            final int finalI = i;
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (type.equals("1")) {
                        // The listener reads listResultcommend when it is clicked, not when it was
                        // built. If a newer response has replaced the list since, the click uses
                        // the new entry at the same index.
                        getSectorandHotTopicRecordAndroid("1", listResultcommend.get(finalI).getStid());
                        Intent intent = new Intent(getContext(), CategoryActivity.class);
                        intent.putExtra("type", listResultcommend.get(finalI).getStid());
                        startActivity(intent);
                    } else {
                        getSectorandHotTopicRecordAndroid("2", listResultcommend.get(finalI).getTpid());
                        Intent intent = new Intent(getContext(), TopicActivity.class);
                        intent.putExtra("tpid", listResultcommend.get(finalI).getTpid());
                        startActivity(intent);
                    }
                }
            });
            // Names pass through basedecode before display.
            tv.setText(imagedealutil.basedecode(listResultcommend.get(i).getName()));
            llayoutRecommend.addView(view);
        }
    }

    //图简流行
    private void getFashion() {
        // Clears the strip and sets the section title, then adds one image and caption per banner
        // entry.
        if (llayoutFaShion != null)
            llayoutFaShion.removeAllViews();
        LayoutInflater mInflater = LayoutInflater.from(getContext());
        View titleLayoutIn = headerView.findViewById(R.id.include_find_fashion);
        tvTitleIn = (TextView) titleLayoutIn.findViewById(R.id.tv_interes_title);
        tvTitleIn.setText("图简流行");
        tvTitleMore = (TextView) titleLayoutIn.findViewById(R.id.tv_interes_more);
        //将更多按钮设置为可见
        tvTitleMore.setVisibility(View.VISIBLE);
        tvTitleMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reuses the help icon's listener, so "more" opens the help screen.
                imgHelp.performClick();
            }
        });
        for (int i = 0; i < listResultBanner.size(); i++) {
            View view = mInflater.inflate(R.layout.lv_fashion, llayoutFaShion, false);
            ImageView img = (ImageView) view.findViewById(R.id.img_lv_fashion);
            TextView tv = (TextView) view.findViewById(R.id.tv_lv_fashion);
            // When the entry has no text, the caption keeps whatever the item layout sets.
            if (listResultBanner.get(i).getText() != null) {
                tv.setText(imagedealutil.basedecode(listResultBanner.get(i).getText()));
            }

            // Uses the round-corner loader options. The URL is built the same way as in the
            // recommend row.
            imageLoader.displayImage(indexBanner.getURLHeader() + listResultBanner.get(i).getFile(), img, Constants.optionsImageLoaderround);
            llayoutFaShion.addView(view);
            final int finalI = i;
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The type string is parsed as an int, so a non-numeric type throws. Types 1
                    // and 2 both open EventActivity with the same extras; any other type opens
                    // nothing, but the log below is still posted.
                    switch (Integer.parseInt(indexBanner.getResult().get(finalI).getType())) {
                        case 1:
                            Intent intent = new Intent(getContext(), EventActivity.class);
                            intent.putExtra("url", indexBanner.getResult().get(finalI).getUrl());
                            intent.putExtra("tytl", indexBanner.getResult().get(finalI).getTytl());
                            intent.putExtra("topicID", indexBanner.getResult().get(finalI).getTpid());
                            intent.putExtra("themeID", indexBanner.getResult().get(finalI).getThid());
                            startActivity(intent);
                            break;
                        case 2:
                            Intent intent2 = new Intent(getContext(), EventActivity.class);
                            intent2.putExtra("url", indexBanner.getResult().get(finalI).getUrl());
                            intent2.putExtra("tytl", indexBanner.getResult().get(finalI).getTytl());
                            intent2.putExtra("topicID", indexBanner.getResult().get(finalI).getTpid());
                            intent2.putExtra("themeID", indexBanner.getResult().get(finalI).getThid());
                            startActivity(intent2);
                            break;
                    }
                    // Posted after the switch, whatever the type.
                    getScrollImageRecord(indexBanner.getResult().get(finalI).getPkid());
                }
            });
        }
    }

    //兴趣
    private void getInteresInfo(final DetailInfo detailInfo) {
        // Installs the click handler and a new adapter over the given DetailInfo. The adapter
        // wraps the same result list that getDefaultInteresNext appends to in place.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Gson gson = new Gson();
                // The whole result list is turned into JSON and parsed back as TopicResult
                // entries, so the theme screen gets every loaded item along with the clicked
                // position.
                String json = gson.toJson(detailInfo.getResult());
                listTheme = JsonParser.parserTopicResult(json);
                System.out.println("listTheme = " + listTheme);
                Intent intent = new Intent(getContext(), ThemeActivity.class);
                intent.putExtra("list", (Serializable) listTheme);
                intent.putExtra("topicID", detailInfo.getResult().get(position).getTpid());
                intent.putExtra("topicName", detailInfo.getResult().get(position).getTpnm());
                intent.putExtra("themeID", detailInfo.getResult().get(position).getThid());
                intent.putExtra("position", position);
                intent.putExtra("isSelect", 3);
                // Request code 100 is the one onActivityResult acts on.
                startActivityForResult(intent, 100);
            }
        });
        gviadapter = new GridViewInteresAdapter(getContext(), detailInfo);
        gridView.setAdapter(gviadapter);
    }

    /**
     * 获取轮播图数据
     */
    private void getIndexBanner() {
        // Only a non-null status "1" response replaces the banner fields and the cache. Any other
        // response, and any network error, leaves the previous data and display as they are.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.UrlIndex, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                IndexBanner newBanner = JsonParser.parserIndexBanner(response);
                System.out.println("轮播图 = " + response);
                if (newBanner != null && newBanner.getStatus().equals("1")) {
                    indexBanner = newBanner;
                    listResultBanner = indexBanner.getResult();
                    SharedPreferences.Editor editor = mySharedPreferences.edit();
                    editor.putString("stringindexbanner", response);
                    editor.commit();
                    // When the fragment is not visible, the fields and cache are still updated,
                    // but the strip is not redrawn here.
                    if (isVisible())
                        getFashion();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> hashMap = new HashMap<>();
                // Every data request sends this authority key as a form parameter.
                hashMap.put("authorityKey", "YOUR_AUTHORITY_KEY");
                return hashMap;
            }
        };
        stringRequest.setTag("getindex");
        mQueue.add(stringRequest);
    }

    //图简推荐
    private void getRecommend() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.UrlRecommend, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("星球 = " + response);
                // The field is assigned before the status check. listResultcommend, the cache and
                // the row change only on status "1".
                recommend = JsonParser.parserIndexBanner(response);
                if (recommend != null && recommend.getStatus().equals("1")) {
                    listResultcommend = recommend.getResult();
                    SharedPreferences.Editor editor = mySharedPreferences.edit();
                    editor.putString("stringrecommend", response);
                    editor.commit();
                    if (isVisible())
                        getRecommendInfo(recommend.getURLHeader());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("authorityKey", "YOUR_AUTHORITY_KEY");
                return hashMap;
            }
        };
        stringRequest.setTag("getrecommend");
        mQueue.add(stringRequest);
    }

    //首页兴趣
    private void getDefaultInteres() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.UrlDefaultTopicShow, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DetailInfo newDetailInfo = JsonParser.parserDetailInfo(response);
                System.out.println("新首页 = " + response);
                // The pull-to-refresh spinner is stopped only by this request, whatever its
                // outcome. The banner and recommend responses never stop it.
                if (isfresh) {
                    swipThemereply.setRefreshing(false);
                    isfresh = false;
                }
                // On success the response becomes the new cache. Only when the fragment is visible
                // does it replace detailInfo and install a new adapter, which resets the grid to
                // this first page and drops any appended pages.
                if (newDetailInfo.getStatus().equals("1")) {
                    SharedPreferences.Editor editor = mySharedPreferences.edit();
                    editor.putString("stringinteres", response);
                    editor.commit();
                    isfresh = false;
                    if (isVisible()) {
                        detailInfo = newDetailInfo;
                        getInteresInfo(detailInfo);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (isfresh) {
                    swipThemereply.setRefreshing(false);
                    isfresh = false;
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("authorityKey", "YOUR_AUTHORITY_KEY");
                return hashMap;
            }
        };
        stringRequest.setTag("getdefaultnsteres");
        mQueue.add(stringRequest);
    }

    /**
     * 获取首页下一页
     */
    private void getDefaultInteresNext() {
        // Requests the page after the last loaded item. On status "1" the new items are appended
        // to detailInfo's list in place and the adapter is notified. The cache is overwritten with
        // this page's response alone, so the next cold start draws only this page.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.UrlDefaultTopicShowNext, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Cleared first so that every response, whatever its content, allows the next
                // bottom-of-list load.
                isLoadingNext = false;
                DetailInfo nextDetailInfo = JsonParser.parserDetailInfo(response);
                System.out.println("s = " + response);
                if (nextDetailInfo != null && nextDetailInfo.getStatus().equals("1")) {
                    footView.setVisibility(View.GONE);
                    detailInfo.getResult().addAll(nextDetailInfo.getResult());
                    SharedPreferences.Editor editor = mySharedPreferences.edit();
                    editor.putString("stringinteres", response);
                    editor.commit();
                    gviadapter.notifyDataSetChanged();
                } else {
                    // Also reached when parsing returns null. The footer then marks the end of the
                    // list until a later page succeeds and hides it again.
                    footView.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                isLoadingNext = false;
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the request body, after the request is
                // queued. The cursor therefore comes from the list's last item at send time, and
                // detailInfo must already hold at least one item.
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("authorityKey", "YOUR_AUTHORITY_KEY");
                // The cursor is the last item's theme ID and time; for example, a last item with
                // thid "42" and tmcl "t" sends themeID=42 and time=t.
                hashMap.put("themeID", detailInfo.getResult().get(detailInfo.getResult().size() - 1).getThid());
                hashMap.put("time", detailInfo.getResult().get(detailInfo.getResult().size() - 1).getTmcl());
                return hashMap;
            }
        };
        stringRequest.setTag("getdefaultnsteresnext");
        mQueue.add(stringRequest);

    }

    //首页轮播图记录
    private void getScrollImageRecord(final String primaryKey) {
        // Logs a banner tap by its primary key. The response is only printed and errors are
        // ignored.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.UrlScrollImageRecord, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("轮播日志 = " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> hashMap = new HashMap<>();
                // userID is sent only when a user is logged in; UUID is always sent.
                if (Constants.userID != null)
                    hashMap.put("userID", Constants.userID);
                hashMap.put("UUID", Constants.uuid);
                hashMap.put("primaryKey", primaryKey);
                return hashMap;
            }
        };
        stringRequest.setTag("getscrollImageRecord");
        mQueue.add(stringRequest);
    }

    //搜索日志
    private void getSearchRecordAndroid() {
        // Logs that search was opened, with the same optional userID and the UUID as the banner
        // log.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.UrlSearchRecordAndroid, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("搜索日志 = " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> hashMap = new HashMap<>();
                if (Constants.userID != null)
                    hashMap.put("userID", Constants.userID);
                hashMap.put("UUID", Constants.uuid);
                return hashMap;
            }
        };
        stringRequest.setTag("getSearchRecordAndroid");
        mQueue.add(stringRequest);
    }

    //星区热门记录
    private void getSectorandHotTopicRecordAndroid(final String type, final String ID) {
        // Type "1" sends the ID as sectorID and type "2" as topicID. Any other type sends neither.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.UrlSectorandHotTopicRecordAndroid, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("星区星球日志 = " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> hashMap = new HashMap<>();
                if (Constants.userID != null)
                    hashMap.put("userID", Constants.userID);
                hashMap.put("UUID", Constants.uuid);
                hashMap.put("type", type);
                if (type.equals("1"))
                    hashMap.put("sectorID", ID);
                else if (type.equals("2"))
                    hashMap.put("topicID", ID);
                return hashMap;
            }
        };
        stringRequest.setTag("getSearchRecordAndroid");
        mQueue.add(stringRequest);
    }

    /**
     * 获取主题楼主信息并打开主题页
     */
    private void getThemePostInfo(final String topicID, final String themeID) {
        // Fetches a theme's post info and opens the theme screen at position 0. No result is
        // requested, so onActivityResult ignores its return. The response must hold at least one
        // result.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.UrlThemePostInfo, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("主题楼主 = " + response);
                TopicInfo topicInfo = JsonParser.parserTopicInfo(response);
                listTheme = topicInfo.getResult();
                // String.replace swaps every "or" in the first item's file path for "sh"; for
                // example, "x/or/a.jpg" becomes "x/sh/a.jpg".
                listTheme.get(0).setFile(listTheme.get(0).getFile().replace("or", "sh"));
                Intent intent = new Intent(getContext(), ThemeActivity.class);
                intent.putExtra("list", (Serializable) listTheme);
                intent.putExtra("topicID", topicID);
                intent.putExtra("topicName", listTheme.get(0).getTpnm());
                intent.putExtra("themeID", themeID);
                intent.putExtra("position", 0);
                startActivity(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                System.out.println("结果" + volleyError.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("authorityKey", "YOUR_AUTHORITY_KEY");
                hashMap.put("topicID", topicID);
                hashMap.put("themeID", themeID);
                return hashMap;
            }
        };

        stringRequest.setTag("getthemepostinfo");
        mQueue.add(stringRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the theme screen's result (code 100) with data, and only for a logged-in
        // user.
        if (requestCode == 100)
            if (data != null) {
                DBSupport sumgr = new DBSupport(getContext());
                System.out.println("status = " + data.getStringExtra("status"));
                if (Constants.userID != null) {
                    // Each ID goes through Integer.valueOf before it is joined into the SQL, so
                    // only numeric IDs reach the query. A non-numeric ID throws
                    // NumberFormatException. commentID 0 picks the row for the theme itself.
                    String sql1 = "Select * from tbl_support where userID =" + Integer.valueOf(Constants.userID) + " and socialID =" + Integer.valueOf(data.getStringExtra("topicID")) + "" +
                            " and themeID = " + Integer.valueOf(data.getStringExtra("themeID")) + " and commentID = 0";
                    List<Support> supports = sumgr.query(sql1);
                    // With a stored row, each loaded item whose theme and topic IDs both match has
                    // its count adjusted. It goes down by one when the stored status and the
                    // returned status are both 0, and up by one when both are 1; for example, nmpr
                    // "7" with both at 1 becomes "8". A mismatch leaves the count as it is.
                    if (supports.size() != 0)
                        for (int i = 0; i < detailInfo.getResult().size(); i++) {
                            if ((detailInfo.getResult().get(i).getThid().equals(data.getStringExtra("themeID"))) && (detailInfo.getResult().get(i).getTpid().equals(data.getStringExtra("topicID")))) {
                                if ((supports.get(0).status == 0) && (data.getStringExtra("status").equals("0"))) {
                                    detailInfo.getResult().get(i).setNmpr("" + (Integer.parseInt(detailInfo.getResult().get(i).getNmpr()) - 1));
                                } else if ((supports.get(0).status == 1) && (data.getStringExtra("status").equals("1"))) {
                                    detailInfo.getResult().get(i).setNmpr("" + (Integer.parseInt(detailInfo.getResult().get(i).getNmpr()) + 1));
                                }
                            }
                        }

                }
            }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts page tracking under "tabfind"; onPause ends it with the same name.
        MobclickAgent.onPageStart("tabfind");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("tabfind");
    }

    @Override
    public void onRefresh() {
        // Sends the three first-page requests again. isfresh is set after they are queued, which
        // is still in time because Volley delivers responses on the main thread, and that thread
        // is busy with this call until it returns.
        getDefaultInteres();
        getIndexBanner();
        getRecommend();
        isfresh = true;
    }

    /**
     * Animates a scroll to the top by selecting one position less every 5 ms, starting from the
     * given index. After 16 steps it jumps straight to 0. From 40 it selects 40 down to 25 and
     * then 0; from 10 it selects 10 down to 0 without a jump.
     */
    private class GoTopTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected void onPreExecute() {
            // The counter lives on the fragment, so it must be reset before each run.
            time = 0;
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... params) {
            for (int i = params[0]; i >= 0; i--) {
                publishProgress(i);
                time++;
                if (time > 15) {
                    publishProgress(0);
                    break;
                }
                try {
                    // The pause spaces the single-step selections so each one is drawn in turn.
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the main thread, where the grid may be touched; doInBackground only computes
            // the positions.
            gridView.setSelection(values[0]);
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
