/*
 * Lets the user pick several images from three sources and returns them as Info objects: device
 * pictures grouped by folder, a paged online list, and the logged-in user's materials. The popup
 * built once in setPopupWindow switches the source. Each switch goes through show, which records
 * the source, replaces the keys list and wraps that source's grid adapter in ChoiceAdapter so
 * chosen cells carry a mark. Taps toggle a key in the insertion-ordered chosen map, and store
 * writes the picture at the moment it is chosen. Device pictures are read on a worker thread and
 * merged on the UI thread. Online pages after the first are appended as the grid reaches its end
 * while the online source is shown.
 */
package com.welrodor.xalbum.Activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.ImageDealUtil;
import com.garvenor.tjutils.JsonParser;
import com.garvenor.tjutils.LoginActivity;
import com.garvenor.tjutils.Model.ShowList;
import com.umeng.analytics.MobclickAgent;
import com.welrodor.xalbum.R;
import com.welrodor.xalbum.adapter.AddMoreGridViewAdapter;
import com.welrodor.xalbum.adapter.AddMoreOnlineGridViewAdapter;
import com.welrodor.xalbum.adapter.MTGroupListAdapter;
import com.welrodor.xalbum.adapter.MyMTGridViewAdapter;
import com.welrodor.xalbum.view.MyGridView;
import com.welrodor.xcommon.tjbitmap.Info;
import com.welrodor.xcommon.tjbitmap.TJBitmap;
import com.welrodor.xcommon.utils.CommonUtil;
import com.welrodor.xmaterial.myMT.biz.MyMTOperation;
import com.welrodor.xmaterial.myMT.model.MyMT;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks several images (device pictures by folder, the online materials by pages, my materials and
 * their groups); each tap chooses or drops one. 完成 returns RESULT_OK with "infos", one Info per chosen image, in the order
 * chosen. The pictures are stored as AddSingleActivity stores its pick.
 */
public class AddMoreActivity extends Activity {

    private MyGridView gridView;
    private TextView pathTextView;
    private TextView doneView;
    private PopupWindow popupWindow;

    /**
     * Every device picture path, newest first, filled once on the UI thread by getNativeImages;
     * row 0 of the folder list shows this list and its size.
     */
    private final List<String> allImagePaths = new ArrayList<>();
    /**
     * Keyed by the folder's own name, not its full path, so two folders with the same name share
     * one entry; insertion order follows the first picture met from each folder.
     */
    private final Map<String, List<String>> pathMap = new LinkedHashMap<>();
    /** The keys of the grid shown now: a file path, an online image address or a material file. */
    private final List<String> keys = new ArrayList<>();
    private int source;                 // 0 device, 1 online, 2 my materials
    /**
     * Key to its stored Info; insertion order is the order returned in "infos", so dropping and
     * re-choosing a key moves it to the end and calls store again.
     */
    private final Map<String, Info> chosen = new LinkedHashMap<>();
    private boolean loadingNext;         // a next page is asked for once until it answers
    /**
     * Created on the first next-page request only, and stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    /**
     * Wires back, done, grid taps and scrolling, builds the popup, then starts loading device
     * pictures so that the first grid shown is 所有图片.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addmore);
        gridView = (MyGridView) findViewById(R.id.gridview);
        pathTextView = (TextView) findViewById(R.id.pathTextView);
        doneView = (TextView) findViewById(R.id.addMoreDone);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // chosen.values() keeps the choice order; with nothing chosen the result is still
                // RESULT_OK, carrying an empty list.
                intent.putParcelableArrayListExtra("infos", new ArrayList<>(chosen.values()));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String key = keys.get(position);
                // remove returns null only when the key was not chosen, so one map call both tests
                // and drops; store, which may write a file, runs only for a new choice.
                if (chosen.remove(key) == null) {
                    chosen.put(key, store(key));
                }
                // The count follows the map, e.g. choosing three images and dropping one leaves
                // 完成(2).
                doneView.setText("完成(" + chosen.size() + ")");
                ((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // onScroll fires many times per gesture; first + visible >= total means the last
                // cell is on screen (first 12, visible 8, total 20), and loadingNext keeps one
                // request in flight.
                if (source == 1 && first + visible >= total && !loadingNext) {
                    getShowListNext();
                }
            }
        });
        // The popup must exist before the device pictures arrive, because their UI step fills its
        // folder list and show dismisses it.
        setPopupWindow();
        getNativeImages();
    }

    /** Makes the Info of one image, writing the picture into the tool folder unless it is a material. */
    private Info store(String key) {
        int site = key.lastIndexOf(".");
        // Type is 1 for a key ending in png in any letter case, else 0, e.g. "dir/a.PNG" gives 1
        // and "dir/a.jpg" gives 0.
        int type = key.substring(site + 1).equalsIgnoreCase("png") ? 1 : 0;
        if (source == 2) {
            // Nothing is written for a material: its title is the key between its first four
            // characters and its extension, e.g. "abcdtitle.jpg" gives "title".
            return new Info(key.substring(4, site), type);
        }
        // An online title is the file name without folder or extension, with every "or" removed
        // (urls turned "sh" into "or"), e.g. ".../12or.jpg" gives "12"; device pictures get a new
        // title from TJBitmap.createTitle.
        Info info = source == 1
                ? new Info(key.substring(key.lastIndexOf("/") + 1, site).replace("or", ""), type)
                : new Info(TJBitmap.createTitle(), type);
        Bitmap bitmap = null;
        try {
            // Loads the picture from its path or address; an interrupt leaves bitmap null, and
            // that null is scaled and handed on.
            bitmap = new ImageDealUtil().changeToBitmap(key);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The TJBitmap is not kept; it is built only so that the scaled picture is stored under
        // info's title and type.
        new TJBitmap(getApplicationContext(), CommonUtil.scaleBitmapLow(bitmap), info);
        return info;
    }

    /**
     * Every source switch passes through here. The source is set and the keys are copied into the
     * final field before the new adapter is attached, so taps and ChoiceAdapter read the new keys.
     * The grid's positions must match keys one for one.
     */
    private void show(int source, String title, List<String> keys, BaseAdapter adapter) {
        this.source = source;
        this.keys.clear();
        this.keys.addAll(keys);
        pathTextView.setText(title);
        // A new wrapper per switch; the source's own adapter draws the cell content and
        // ChoiceAdapter adds only the mark.
        gridView.setAdapter(new ChoiceAdapter(adapter));
        popupWindow.dismiss();
    }

    /** Shows a grid's cells with the choice mark over the chosen ones. */
    private class ChoiceAdapter extends BaseAdapter {
        private final BaseAdapter inner;

        ChoiceAdapter(BaseAdapter inner) {
            this.inner = inner;
        }

        public int getCount() {
            return inner.getCount();
        }

        public Object getItem(int position) {
            return inner.getItem(position);
        }

        public long getItemId(int position) {
            // Item ids are positions, matching keys.
            return position;
        }

        /**
         * Builds a fresh cell on each call and passes null to the inner adapter, so neither layer
         * reuses views. The full-size mark is visible when the key at this position is in chosen,
         * which relies on keys and the inner adapter sharing positions.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout cell = new FrameLayout(AddMoreActivity.this);
            cell.addView(inner.getView(position, null, cell));
            ImageView mark = new ImageView(AddMoreActivity.this);
            mark.setImageResource(R.drawable.album_choice_icon);
            mark.setScaleType(ImageView.ScaleType.FIT_XY);
            mark.setVisibility(chosen.containsKey(keys.get(position)) ? View.VISIBLE : View.INVISIBLE);
            cell.addView(mark, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return cell;
        }
    }

    /**
     * Builds the popup once: the online row, the my-material rows and their group list. The device
     * folder list is filled later by showFolders.
     */
    private void setPopupWindow() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_album, null);
        // Full width and 500dp high; passing true makes it focusable.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, CommonUtil.dip2px(this, 500), true);
        popupWindow.setOutsideTouchable(true);
        // A background together with outside-touch lets a touch outside the popup close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        ((TextView) contentView.findViewById(R.id.tv_pop_name)).setText("在线素材");
        contentView.findViewById(R.id.img_pop_image).setBackgroundResource(R.drawable.album_tjlogo);
        findViewById(R.id.pathTextLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.showAsDropDown(pathTextView);
            }
        });
        // My materials and their groups, read once as AddSingleActivity reads them (login first).
        final Map<String, List> mtMap = Constants.userID == null || "".equals(Constants.userID)
                ? null : new MyMTOperation(this, Constants.userID).findAll();
        // A null map means no user is logged in; the "全部" entry holds every material and the other
        // keys are what the group list shows.
        final List allMTs = mtMap == null ? null : mtMap.get("全部");
        final ListView groupList = (ListView) contentView.findViewById(R.id.mtGroupList);
        if (mtMap != null) {
            final MTGroupListAdapter groups = new MTGroupListAdapter(this, mtMap);
            groupList.setAdapter(groups);
            groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The group name the adapter returns is also the key of its materials in
                    // mtMap.
                    showMine(groups.getItem(position), mtMap.get(groups.getItem(position)));
                }
            });
        }
        contentView.findViewById(R.id.mtGroupLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mtMap != null) {
                    // Each tap flips the group list between shown and gone and sets the label to
                    // 收起 or 更多 to match.
                    boolean open = groupList.getVisibility() == View.GONE;
                    groupList.setVisibility(open ? View.VISIBLE : View.GONE);
                    ((TextView) popupWindow.getContentView().findViewById(R.id.mtGroupMore)).setText(open ? "收起" : "更多");
                }
            }
        });
        contentView.findViewById(R.id.rlayout_pop_my).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a user, the popup closes and login opens instead of showing materials.
                if (mtMap == null) {
                    popupWindow.dismiss();
                    startActivity(new Intent(AddMoreActivity.this, LoginActivity.class));
                } else {
                    showMine("全部素材", allMTs);
                }
            }
        });
        contentView.findViewById(R.id.rlayout_pop_online).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first online page is cached in Constants across screens; otherwise
                // AlbumActivity.getShowList fetches it, caches it and calls back only for a status
                // "1" reply.
                if (Constants.showList != null) {
                    showOnline(Constants.showList);
                } else {
                    AlbumActivity.getShowList(AddMoreActivity.this, new Response.Listener<ShowList>() {
                        @Override
                        public void onResponse(ShowList showList) {
                            showOnline(showList);
                        }
                    });
                }
            }
        });
    }

    /**
     * A null or empty list only shows 素材为空 and leaves the grid as it is. Otherwise the keys are
     * the file names in the list's own order, matching the material adapter's positions.
     */
    private void showMine(String title, List<MyMT> myMTs) {
        if (myMTs == null || myMTs.size() == 0) {
            Toast.makeText(this, "素材为空", Toast.LENGTH_SHORT).show();
            return;
        }
        List<String> files = new ArrayList<>();
        for (MyMT mt : myMTs) {
            files.add(mt.getFileName());
        }
        show(2, title, files, new MyMTGridViewAdapter(this, myMTs));
    }

    /**
     * Each key is the list's address prefix plus the file name with every "sh" turned into "or",
     * e.g. prefix P and "a_sh.jpg" give P + "a_or.jpg", the same form AlbumActivity returns.
     */
    private List<String> urls(ShowList showList, List<ShowList.Mdata> data) {
        List<String> urls = new ArrayList<>();
        for (ShowList.Mdata d : data) {
            urls.add(showList.getImageUrl() + d.getFile().replace("sh", "or"));
        }
        return urls;
    }

    private void showOnline(ShowList showList) {
        // Pages already fetched by getShowListNext were added to this same cached list, so showing
        // it again includes them.
        show(1, "在线素材", urls(showList, showList.getData()), new AddMoreOnlineGridViewAdapter(this, showList));
    }

    /** The next page of the online materials, after the last one shown, as AddSingleActivity asks it. */
    private void getShowListNext() {
        // The scroll listener calls this only while source is 1, which showOnline sets after the
        // first page is in the cache.
        final ShowList showList = Constants.showList;
        // Set before queuing, so later scroll events skip while this request is open.
        loadingNext = true;
        StringRequest request = new StringRequest(Request.Method.POST, Constants.UrlShowNextLIst, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loadingNext = false;
                ShowList next = JsonParser.parserShowList(response);
                // A page that arrives after the user switched to another source is dropped; a
                // reply with no data adds nothing but clears the flag, so the next scroll asks
                // again.
                if (next.getData() != null && source == 1) {
                    // The page goes into both the cached list and keys, so keys grow in step with
                    // the list data the online adapter was built on.
                    showList.getData().addAll(next.getData());
                    keys.addAll(urls(showList, next.getData()));
                    ((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Clearing the flag on error lets a later scroll retry.
                loadingNext = false;
                System.out.println("结果" + error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("authorityKey", "YOUR_AUTHORITY_KEY");
                // Read when the request is sent: the pkid of the last item now held, so the server
                // continues after it.
                params.put("imageID", showList.getData().get(showList.getData().size() - 1).getPkid());
                return params;
            }
        };
        request.setTag("getpostnextinfo");
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(request);
    }

    /** The device's jpeg and png pictures, newest first, and by folder; on a worker thread. */
    private void getNativeImages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The sort column has no direction and so sorts oldest first; each path is then
                // inserted at index 0, which makes every list newest first.
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);
                // With no cursor nothing is shown: the grid stays empty and the folder list unset.
                if (cursor == null) {
                    return;
                }
                final List<String> all = new ArrayList<>();
                final Map<String, List<String>> folders = new LinkedHashMap<>();
                while (cursor.moveToNext()) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    // Rows whose file no longer exists are skipped, so the counts match files
                    // present.
                    if (path != null && new File(path).exists()) {
                        all.add(0, path);
                        String folder = new File(path).getParentFile().getName();
                        if (!folders.containsKey(folder)) {
                            folders.put(folder, new ArrayList<String>());
                        }
                        folders.get(folder).add(0, path);
                    }
                }
                cursor.close();
                // The lists are built off the UI thread and merged on it, so the fields and views
                // are only touched there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        allImagePaths.addAll(all);
                        pathMap.putAll(folders);
                        showFolders();
                        show(0, "所有图片", allImagePaths, new AddMoreGridViewAdapter(AddMoreActivity.this, allImagePaths));
                    }
                });
            }
        }).start();
    }

    /** Row 0 "所有图片", then one row per folder with its count. */
    private void showFolders() {
        // Position 0 is 所有图片 and position i is the i-th folder key, which both getView and the
        // click listener rely on.
        final List<String> names = new ArrayList<>();
        names.add("所有图片");
        names.addAll(pathMap.keySet());
        ListView list = (ListView) popupWindow.getContentView().findViewById(R.id.lv_pop);
        list.setAdapter(new ArrayAdapter<String>(this, R.layout.album_item_path_list, R.id.pathName, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // Each row shows its picture count, e.g. a folder with 14 pictures shows "14".
                List<String> paths = position == 0 ? allImagePaths : pathMap.get(names.get(position));
                ((TextView) v.findViewById(R.id.pathNum)).setText(paths.size() + "");
                return v;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<String> paths = position == 0 ? allImagePaths : pathMap.get(names.get(position));
                // show copies the folder's list into keys, so the grid keys follow the same
                // newest-first order.
                show(0, names.get(position), paths, new AddMoreGridViewAdapter(AddMoreActivity.this, paths));
            }
        });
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
    }

    @Override
    protected void onDestroy() {
        // Stops the next-page queue so no page reply is handled after the activity ends.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }
}
