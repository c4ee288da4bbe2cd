/*
 * Single-image picker over one source at a time: the online list (cached in Constants or fetched)
 * or the user's "全部" materials. Each source fills both the grid and a full-screen preview pager
 * from the same list, so a grid position and a page index name the same item. choose stores that
 * index and redraws the grid. Done builds the result from whichever list is set, with a non-null
 * showList meaning online. getShowList is also used by AddMoreActivity and fills the shared cache.
 */
package com.welrodor.xalbum.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.garvenor.tj.AppContext;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.JsonParser;
import com.garvenor.tjutils.LoginActivity;
import com.garvenor.tjutils.Model.ShowList;
import com.welrodor.xalbum.R;
import com.welrodor.xalbum.adapter.AlbumOnlineGridViewAdapter;
import com.welrodor.xalbum.adapter.GalleryOnlineViewPagerAdapter;
import com.welrodor.xalbum.adapter.MyMTGalleryViewPagerAdapter;
import com.welrodor.xalbum.adapter.MyMTGridViewAdapter;
import com.welrodor.xcommon.utils.TempUtil;
import com.welrodor.xmaterial.myMT.biz.MyMTOperation;
import com.welrodor.xmaterial.myMT.model.MyMT;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The album picker AlbumUtil starts: "flag" 0 shows the online materials, any other flag the user's
 * materials. A tap marks one image (getChoicePosition) and previews it in the gallery pager, where
 * swiping moves the mark; 完成 returns the marked image's address as "path" (an http or file:// URI
 * that the image loader reads).
 */
public class AlbumActivity extends Activity {

    /**
     * Stays -1 until a first tap; done ignores taps while it is negative.
     */
    private int choicePosition = -1;
    private GridView gridView;
    private ViewPager pager;
    /**
     * At most one of these two lists is set per screen; a non-null showList selects the online
     * form of the result path.
     */
    private ShowList showList;
    private List<MyMT> myMTs;

    public int getChoicePosition() {
        return choicePosition;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        gridView = (GridView) findViewById(R.id.gridview);
        pager = (ViewPager) findViewById(R.id.albumPager);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.albumDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (choicePosition < 0) {
                    return;
                }
                Intent intent = new Intent();
                if (showList != null) {
                    // E.g. address prefix P and file "x_sh.jpg" give P + "x_or.jpg".
                    intent.putExtra("path", showList.getImageUrl() + showList.getData().get(choicePosition).getFile().replace("sh", "or"));
                } else {
                    // A material is read from the tool folder under its encrypted file name.
                    intent.putExtra("path", "file://" + TempUtil.getToolDir(AlbumActivity.this) + TempUtil.encryptName(myMTs.get(choicePosition).getFileName()));
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing here is needed because setCurrentItem on the page already shown fires
                // no page change; passing false jumps without scrolling.
                choose(position);
                pager.setVisibility(View.VISIBLE);
                pager.setCurrentItem(position, false);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                choose(position);
            }
        });

        // Without a flag the intent means online materials.
        if (getIntent().getIntExtra("flag", 0) == 0) {
            if (Constants.showList != null) {
                showOnline(Constants.showList);
            } else {
                getShowList(this, new Response.Listener<ShowList>() {
                    @Override
                    public void onResponse(ShowList list) {
                        showOnline(list);
                    }
                });
            }
        } else {
            ((TextView) findViewById(R.id.albumSource)).setText("我的素材");
            // Without a user, login opens and the grid stays empty; onRestart loads the materials
            // after the user returns.
            if (Constants.userID == null || "".equals(Constants.userID)) {
                startActivity(new Intent(this, LoginActivity.class));
                return;
            }
            showMyMTs();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Loads only in materials mode, only if nothing is loaded yet, and only once a user is
        // known.
        if (getIntent().getIntExtra("flag", 0) != 0 && myMTs == null
                && Constants.userID != null && !"".equals(Constants.userID)) {
            showMyMTs();
        }
    }

    private void showMyMTs() {
        // A map with no "全部" entry leaves myMTs null and the grid empty, so onRestart tries again
        // later.
        myMTs = new MyMTOperation(this, Constants.userID).findAll().get("全部");
        if (myMTs != null) {
            MyMTGridViewAdapter adapter = new MyMTGridViewAdapter(this, myMTs);
            adapter.setAlbum(true);
            show(adapter, new MyMTGalleryViewPagerAdapter(this, myMTs));
        }
    }

    private void choose(int position) {
        choicePosition = position;
        ((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Both adapters come from one list, which keeps grid and pager indices aligned.
     */
    private void show(BaseAdapter grid, PagerAdapter gallery) {
        gridView.setAdapter(grid);
        pager.setAdapter(gallery);
    }

    private void showOnline(ShowList list) {
        showList = list;
        show(new AlbumOnlineGridViewAdapter(this, list), new GalleryOnlineViewPagerAdapter(this, list));
    }

    /** The online materials' first page, kept in Constants.showList and handed to shown (AddMoreActivity's too). */
    static void getShowList(Context context, final Response.Listener<ShowList> shown) {
        StringRequest request = new StringRequest(Request.Method.POST, Constants.UrlShowList, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ShowList list = JsonParser.parserShowList(response);
                // Only a status "1" reply is cached and passed on; other replies and errors reach
                // no callback, so the caller's grid stays as it was.
                if (list != null && list.getStatus().equals("1")) {
                    Constants.showList = list;
                    shown.onResponse(list);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("结果" + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("authorityKey", "YOUR_AUTHORITY_KEY");
                return params;
            }
        };
        request.setTag("showlist");
        // Uses the shared app queue, so the reply can still arrive after the calling screen has
        // closed.
        AppContext.requestQueue(context).add(request);
    }

    @Override
    public void onBackPressed() {
        // The first back closes the preview but keeps the mark; the next back leaves the screen.
        if (pager.getVisibility() == View.VISIBLE) {
            pager.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
