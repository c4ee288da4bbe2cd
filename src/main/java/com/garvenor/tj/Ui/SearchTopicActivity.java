/*
 * Search screen for forum topics: it shows hot topics from the server as a row of logos and the
 * locally saved search history as a list. onCreate builds the Volley queue and views first, then
 * requests the hot topics, whose response fills llayoutSearch through getSearchInfo, and loads
 * history from the tbl_searchhistory table. Submitting text with Enter saves it to history and
 * opens RecommendActivity with it as searchName; tapping a history row does the same with the
 * saved name. Either path finishes this screen, and onDestroy cancels the pending hot-topic
 * request.
 */
package com.garvenor.tj.Ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.garvenor.tj.Adapter.ListViewSearchHistoryAdapter;
import com.garvenor.tj.R;
import com.garvenor.tj.View.MLImageView;
import com.garvenor.tjbasepage.Main.Ui.TopicActivity;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.DBSearchHistory;
import com.garvenor.tjutils.ImageDealUtil;
import com.garvenor.tjutils.JsonParser;
import com.garvenor.tjutils.Model.DetailInfo;
import com.garvenor.tjutils.Model.SearchHistory;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welrodor.xcommon.activity.UMActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchTopicActivity extends UMActivity {
    private LinearLayout llayoutSearch;
    private ImageView imgClose;
    private ListView lvSearch;
    private EditText etSearch;
    private TextView tvSearch;
    private DetailInfo detailInfo;
    private List<DetailInfo.ResultInfo> listSearch;
    /**
     * Created in findView, which must run before SearchTopicHot adds its request.
     */
    private RequestQueue mQueue = null;
    ImageLoader imageLoader = ImageLoader.getInstance();
    ImageDealUtil imageDealUtil = new ImageDealUtil();

    /**
     * Holds the rows last read by findHistory; item clicks index into it, so it must stay the same
     * list the adapter shows.
     */
    private List<SearchHistory> list = new ArrayList<SearchHistory>();
    private DBSearchHistory dbSearchHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchtopic);

        findView();
        setListener();
        SearchTopicHot();
        findHistory();
    }

    private void findView() {
        mQueue = Volley.newRequestQueue(this);

        llayoutSearch = (LinearLayout) findViewById(R.id.llayout_search);
        imgClose = (ImageView) findViewById(R.id.img_search_close);
        lvSearch = (ListView) findViewById(R.id.lv_search_history);
        etSearch = (EditText) findViewById(R.id.et_search_search);
        tvSearch = (TextView) findViewById(R.id.tv_search_close);
    }

    private void setListener() {
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etSearch.setText("");
            }
        });

        etSearch.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter searches once: on its key down (its key up would add a second history row).
                if (keyCode == event.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(SearchTopicActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    search();
                }
                // Returning false leaves the key unconsumed, so the EditText still handles it
                // after the search runs.
                return false;
            }
        });

        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SearchTopicActivity.this,RecommendActivity.class);
                // The row position maps directly into the list that findHistory gave the adapter.
                intent.putExtra("searchName",list.get(position).name);
                startActivity(intent);
                finish();
            }
        });
    }

    private void findHistory() {
        dbSearchHistory = new DBSearchHistory(SearchTopicActivity.this);
        // Rows come oldest first, since order by time without DESC sorts ascending.
        String sql = "select * from tbl_searchhistory order by time";
        list = dbSearchHistory.query(sql);
        // With no rows no adapter is set, so an empty history leaves the list view as it was.
        if (list.size() > 0) {
            ListViewSearchHistoryAdapter adapter = new ListViewSearchHistoryAdapter(SearchTopicActivity.this, list);
            lvSearch.setAdapter(adapter);
        }
        // The helper is closed after each read; search opens a new one for its write.
        dbSearchHistory.closeDB();
    }

    private void SearchTopicHot() {
        StringRequest mRequest = new StringRequest(Request.Method.POST, Constants.UrlSearchTopicHot, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                System.out.println("大家都在搜 = " + s);
                detailInfo = new DetailInfo();
                detailInfo = JsonParser.parserDetailInfo(s);
                // Only a parsed reply with status "1" fills the hot list; errors and other
                // statuses leave it empty.
                if (detailInfo != null && detailInfo.getStatus().equals("1")) {
                    listSearch = detailInfo.getResult();
                    String url = detailInfo.getURLHeader();
                    getSearchInfo(url);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("authorityKey", "YOUR_AUTHORITY_KEY");
                return params;
            }
        };
        mRequest.setTag("SearchTopicHot");
        mQueue.add(mRequest);
    }

    /**
     * Rebuilds llayoutSearch from listSearch; earlier children are removed first so that a second
     * response does not duplicate the logos.
     */
    private void getSearchInfo(String url) {
        if (llayoutSearch != null) {
            llayoutSearch.removeAllViews();
        }
        LayoutInflater mInflater = LayoutInflater.from(this);
        for (int i = 0; i < listSearch.size(); i++) {
            View view = mInflater.inflate(R.layout.item_search_history, llayoutSearch, false);
            MLImageView img = (MLImageView) view.findViewById(R.id.img_item_search_history);
            TextView tv = (TextView) view.findViewById(R.id.tv_title_search_history);

            // The logo URL is header + tp_ + id + /tp + id + _logo.jpg; e.g. header H/ and id 5
            // give H/tp_5/tp5_logo.jpg.
            imageLoader.displayImage(url + "tp_" + listSearch.get(i).getTpid() + "/tp" + listSearch.get(i).getTpid() + "_logo.jpg", img, Constants.optionsImageLoader);

            // Copied into a final local so that each click listener keeps its own topic ID.
            final String tpid = listSearch.get(i).getTpid();
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SearchTopicActivity.this, TopicActivity.class);
                    intent.putExtra("tpid", tpid);
                    startActivity(intent);
                }
            });
            // The topic name is passed through imageDealUtil.basedecode before it is shown.
            tv.setText(imageDealUtil.basedecode(listSearch.get(i).getTpnm()));
            llayoutSearch.addView(view);
        }
    }

    private void search() {
        // The trimmed text only decides emptiness; history and the intent get the untrimmed text,
        // so the input "  cat " is stored and searched as "  cat ".
        String searchContext = etSearch.getText().toString().trim();
        if (TextUtils.isEmpty(searchContext)) {
            Toast.makeText(SearchTopicActivity.this, "输入框为空，请输入", Toast.LENGTH_SHORT).show();
        } else {
            dbSearchHistory = new DBSearchHistory(SearchTopicActivity.this);
            // The current time becomes the row's time, which findHistory orders by.
            SearchHistory searchHistory = new SearchHistory(System.currentTimeMillis(), etSearch.getText().toString());
            ArrayList<SearchHistory> list = new ArrayList<SearchHistory>();
            list.add(searchHistory);
            dbSearchHistory.add(list);
            dbSearchHistory.closeDB();
            findHistory();

            Intent intent = new Intent(SearchTopicActivity.this,RecommendActivity.class);
            intent.putExtra("searchName",etSearch.getText().toString());
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The hot-topic request is the only one this screen sends, so cancelling its tag clears it
        // before the queue stops.
        mQueue.cancelAll("SearchTopicHot");
        mQueue.stop();
        super.onDestroy();
    }

}
