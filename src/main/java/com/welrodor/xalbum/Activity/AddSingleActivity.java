/*
 * Lets the user pick one image from local device folders, from the user's saved material groups or
 * from a paged online list, then wraps it in a TJBitmap described by an Info. It either returns
 * that Info to the caller or opens an editing screen chosen by the "to" intent extra. onCreate
 * builds the grid and starts a background MediaStore scan that fills allImagePaths, folders and
 * pathMap. It then builds the popup that switches the grid between the three sources. The flags
 * isOnline and isMyMT record which source the grid shows, and the item click reads curPaths,
 * showList or myMTPaths to match, so every source switch sets the flags together with a new
 * adapter.
 */
package com.welrodor.xalbum.Activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.example.zhangtian.xperspective.PerspectiveActivity;
import com.example.zhangtian.xspecial.SpecialActivity;
import com.garvenor.tj.imageprocessingkits.ImageBasicOperation;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.ImageDealUtil;
import com.garvenor.tjutils.JsonParser;
import com.garvenor.tjutils.LoginActivity;
import com.garvenor.tjutils.Model.ShowList;
import com.garvenor.tjutils.MyListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.welrodor.xalbum.R;
import com.welrodor.xalbum.adapter.AddMoreGridViewAdapter;
import com.welrodor.xalbum.adapter.AddMoreOnlineGridViewAdapter;
import com.welrodor.xalbum.adapter.MTGroupListAdapter;
import com.welrodor.xalbum.adapter.MyMTGridViewAdapter;
import com.welrodor.xcommon.utils.ImageLoaderUtil;
import com.welrodor.xalbum.view.MyGridView;
import com.welrodor.xcommon.tjbitmap.Info;
import com.welrodor.xcommon.tjbitmap.TJBitmap;
import com.welrodor.xcommon.utils.ActivityClassUtil;
import com.welrodor.xcommon.utils.CommonUtil;
import com.welrodor.xmaterial.myMT.biz.MyMTOperation;
import com.welrodor.xmaterial.myMT.model.MyMT;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddSingleActivity extends Activity {

    /**
     * Local image paths across all folders, newest first. The adapter made in findView and row 0
     * of the popup both read this list, so the scan refills it in place rather than replacing it.
     */
    public ArrayList<String> allImagePaths = new ArrayList<>();

    private View viewBack;
    private MyGridView gridView;
    private View pathTextLayout;
    private TextView pathTextView;
    private PopupWindow popupWindow;
    /**
     * Popup height in pixels, converted from 500 dp in onCreate.
     */
    private int pathListHeight;
    /**
     * Last picked local path or online URL, set on each grid click before it is decoded.
     */
    private String path;

    /**
     * Folder name to that folder's paths, newest first. It always holds the same keys as folders,
     * whose order sets the popup rows: row n shows folders.get(n - 1).
     */
    private Map<String, List> pathMap = new HashMap<>();
    private AddMoreGridViewAdapter addmoreGridViewAdapter;
    private AddMoreOnlineGridViewAdapter addMoreOnlineGridViewAdapter;
    private Boolean isOnline = false;
    private List<String> folders = new ArrayList<>();
    /**
     * Online list. It starts from the shared Constants.showList, so pages fetched earlier are
     * reused, and null means nothing has been fetched yet.
     */
    private ShowList showList;
    private ArrayList<Info> InfoList = new ArrayList<Info>();
    private PathListAdapter pathListAdapter;

    RequestQueue mQueue;

    /**
     * True while the grid shows saved materials; the item click checks it before isOnline.
     */
    private boolean isMyMT = false;
    // True while a next-page request is out, so scrolling at the end asks for it only once.
    private boolean loadingNext = false;
    /**
     * File names of the saved materials now in the grid, in adapter order, so a click position
     * indexes the same item.
     */
    private List<String> myMTPaths=new ArrayList<>();



    /**
     * The list last shown by updateGridView; local clicks index into it.
     */
    private List<String> curPaths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findView must run first, because setListener and setpopupwindow use gridView, viewBack
        // and pathTextLayout, which it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addsingle);

        pathListHeight = CommonUtil.dip2px(this, 500);

        // One queue per activity; its requests are cancelled and the queue stopped in onDestroy.
        mQueue = Volley.newRequestQueue(this);

        findView();
        setListener();
        setpopupwindow();
    }

    private void findView() {
        gridView = (MyGridView) findViewById(R.id.gridview);

        showList = Constants.showList;
        // The scan starts before the adapter below exists, but its results are posted back to the
        // UI thread, which is still busy inside onCreate. They therefore run only after
        // addmoreGridViewAdapter is assigned.
        getNativeImages();

        pathTextLayout = findViewById(R.id.pathTextLayout);
        //创建一个适配器
        addmoreGridViewAdapter = new AddMoreGridViewAdapter(this, allImagePaths);
        gridView.setAdapter(addmoreGridViewAdapter);

        viewBack = findViewById(R.id.back);


    }


    private void setListener() {
        viewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Each click builds an Info and a TJBitmap for the tapped item from whichever source is
        // active, then acts on the "to" extra.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Held on the listener so every switch branch below uses the Info built by this click.
            public Info info;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                TJBitmap tjBitmap;

                // Saved material: the title is the file name with its first four characters and
                // its extension cut off. For example, "abcdXYZ.png" gives site 7, fileType "png"
                // and title "XYZ". A png gets type 1 and anything else gets 0.
                if (isMyMT) {
                    int site= myMTPaths.get(position).lastIndexOf(".");
                    String fileType=myMTPaths.get(position).substring(site + 1, myMTPaths.get(position).length());
                    String title=myMTPaths.get(position).substring(4,site);

                    if (fileType.equalsIgnoreCase("png")) {
                        info = new Info(title, 1);
                    } else {
                        info = new Info(title, 0);
                    }

                    // Built from the Info alone; no bitmap is decoded for saved materials.
                    tjBitmap=new TJBitmap(getApplicationContext(),info);



                } else {
                    if (isOnline) {
                        // Online: the image base URL plus the item's file name with every "sh"
                        // replaced by "or". For example, "sh12.jpg" becomes "or12.jpg".
                        path = showList.getImageUrl() + showList.getData().get(position).getFile().replace("sh", "or");
                    } else {
                        path = curPaths.get(position);
                    }


                    // site is the index of the last dot, and fileType is the text after it, so
                    // ".../b.PNG" gives "PNG", which matches "png" because the comparison ignores
                    // case.
                    int site = path.lastIndexOf(".");
                    String fileType = path.substring(site + 1, path.length());
                    if (isOnline) {
                        // The file name between the last slash and the dot. The title then drops
                        // every "or", so "or12" becomes "12" and online picks keep a name derived
                        // from the server file.
                        String filename = path.substring(path.lastIndexOf("/") + 1, site);
                        String title = filename.replace("or", "");

                        System.out.println("file = " + filename);
                        if (fileType.equalsIgnoreCase("png")) {
                            info = new Info(title, 1);
                        } else {
                            info = new Info(title, 0);
                        }

                    } else {
                        // Local files get a newly created title instead of one taken from their
                        // name.
                        if (fileType.equalsIgnoreCase("png")) {
                            info = new Info(TJBitmap.createTitle(), 1);
                        } else {
                            info = new Info(TJBitmap.createTitle(), 0);
                        }

                    }
                    Bitmap bitmap = null;
                    ImageDealUtil imageDealUtil = new ImageDealUtil();
                    try {
                        // Decodes a local path or downloads the URL into a bitmap; an
                        // InterruptedException is only printed.
                        bitmap = imageDealUtil.changeToBitmap(path);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    //压缩一下
                    bitmap = CommonUtil.scaleBitmapLow(bitmap);
                    //生成一个tjbitmap的对象
                    tjBitmap = new TJBitmap(getApplicationContext(), bitmap, info);
                }
                // "to" picks the next step, and -1 means the extra is absent. Values with no case
                // only build the TJBitmap. Only the -1 case finishes this screen.
                switch (getIntent().getIntExtra("to",-1)){
                    case -1:
                        // Hands the Info back to the caller as the result, for callers that
                        // started this screen for a result.
                        Intent intent=new Intent();
                        intent.putExtra("info",info);
                        setResult(RESULT_OK,intent);
                        AddSingleActivity.this.finish();
                        break;
                    case 0://编辑
                        //拆成2层
                        tjBitmap.change2Couple();
                        Bitmap bmp = tjBitmap.getRGBBitmap();
                        //拿到前景图片，压缩一下

                        bmp = CommonUtil.scaleBitmap2Show(bmp);
                        //要合成的背景图片
                        Bitmap backBmp = ImageBasicOperation.getMosaic(bmp.getWidth(), bmp.getHeight());

                        tjBitmap.createBackBitmap(backBmp);
                        tjBitmap.createRgbMaskBitmap(bmp);
                        //激活编辑界面
                        intent = new Intent(AddSingleActivity.this, ActivityClassUtil.getMaskActivity());
                        // "box" true is passed to the edit, special-effect and crop screens along
                        // with the Info.
                        intent.putExtra("box", true);//直接打开工程
                        intent.putExtra("info", info);
                        startActivity(intent);
                        break;
                    case 2://特效
                        intent = new Intent(AddSingleActivity.this, SpecialActivity.class);
                        intent.putExtra("box", true);//直接打开工程
                        intent.putExtra("info", info);
                        startActivity(intent);
                        break;
                    case 3:
                        intent=new Intent(AddSingleActivity.this,ActivityClassUtil.getCropActivity());
                        intent.putExtra("box",true);//直接打开工程
                        intent.putExtra("info",info);
                        startActivity(intent);
                        break;
                    case 4:
                        intent=new Intent(AddSingleActivity.this,ActivityClassUtil.getLayerActivity());
                        intent.putExtra("info",info);
                        // The layer screen's own "to" comes from this screen's "share" extra, with
                        // a default of 0.
                        intent.putExtra("to",getIntent().getIntExtra("share",0));
                        startActivity(intent);
                        break;
                    case 5://透视
                        // The perspective screen receives only the Info.
                        intent=new Intent(AddSingleActivity.this,PerspectiveActivity.class);
                        intent.putExtra("info",info);
                        startActivity(intent);
                        break;
                }
            }
        });

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (isOnline) {

                    // Online mode only: when the last visible row reaches the end, the next page
                    // is asked for. For example, first 12 + visible 8 >= total 20 triggers it.
                    // onScroll fires many times, so loadingNext stops repeat requests while one is
                    // pending.
                    if (firstVisibleItem + visibleItemCount >= totalItemCount && !loadingNext) {
                        ShowListNext();
                    }
                }
            }
        });
    }

/////////////////////////////网络请求///////////////////////////////////////////

    private void ShowList() {

        // POSTs for the first online page. On status "1" it caches the list in Constants.showList,
        // switches both flags to online, installs a new online adapter and closes the popup.
        // Errors are only logged, so the grid and popup stay as they were.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                Constants.UrlShowList, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                System.out.println(response);
                showList = new ShowList();
                // The empty ShowList made on the line above is replaced at once by the parsed
                // result.
                showList = JsonParser.parserShowList(response);

                if (showList != null && showList.getStatus().equals("1")) {
                    Constants.showList = showList;
                    isMyMT = false;
                    isOnline = true;
                    addMoreOnlineGridViewAdapter = new AddMoreOnlineGridViewAdapter(AddSingleActivity.this, showList);
                    gridView.setAdapter(addMoreOnlineGridViewAdapter);
                    addMoreOnlineGridViewAdapter.notifyDataSetChanged();
                    popupWindow.dismiss();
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
                // Form parameters sent with the POST body: only the authorityKey.
                Map<String, String> params = new HashMap<String, String>();

                params.put("authorityKey", "YOUR_AUTHORITY_KEY");
                return params;
            }

        };
        // Tagged so onDestroy can cancel it.
        stringRequest.setTag("showlist");
        mQueue.add(stringRequest);

    }

    private void ShowListNext() {

        // Fetches the page after the last loaded item. Its rows are appended to showList's own
        // data list, which the online adapter holds, so notifyDataSetChanged is enough to show
        // them.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                Constants.UrlShowNextLIst, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                System.out.println("s " + response);
                // Cleared in both the success and error listeners, so the scroll listener can ask
                // again after either outcome.
                loadingNext = false;
                ShowList showList2 = new ShowList();
                showList2 = JsonParser.parserShowList(response);

                if (showList2.getData() != null) {
                    // Appends to the same list the adapter was built with, and keeps the shared
                    // cache pointing at the grown list.
                    showList.getData().addAll(showList2.getData());
                    Constants.showList = showList;
                    addMoreOnlineGridViewAdapter.notifyDataSetChanged();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingNext = false;
                System.out.println("结果" + error.toString());
            }

        }) {


            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("authorityKey", "YOUR_AUTHORITY_KEY");

                //以最后一条的ID获取后续数据
                params.put("imageID", showList.getData().get(showList.getData().size() - 1).getPkid());
                return params;
            }

        };
        stringRequest.setTag("getpostnextinfo");
        // Set before the request is queued, so scroll events that arrive meanwhile see it as
        // pending.
        loadingNext = true;
        mQueue.add(stringRequest);

    }


    ///////////SD卡图片文件夹选择弹出窗//////////////////////////

    private void setpopupwindow() {
        // Builds the source picker with three parts: saved materials (all of them or by group),
        // online materials, and the local folder list.
        View contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_album, null);
        // Looked up in the activity layout, not in the popup.
        pathTextView = (TextView) findViewById(R.id.pathTextView);
        popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, pathListHeight, true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Focusable and outside-touchable with a background drawable set, so a touch outside the
        // popup dismisses it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //我的分组中有几种分组，就有几个字段
        Map<String,List> mtMap=null;
        List<MyMT> allMTs=null;
        //初始化我的素材管理
        String userid= Constants.userID;
        // Saved materials load only when a user id is set and not empty. Otherwise mtMap and
        // allMTs stay null, the group list gets no adapter and the group toggle does nothing.
        if(!(userid==null|"".equals(userid))){
            MyMTOperation mtOperation=new MyMTOperation(this,userid);
            mtMap=mtOperation.findAll();
            // The map keeps the full material list under this key, beside one key per group.
            allMTs=mtMap.get("全部");
        }
        //我的分组
        View mtGroupLayout=contentView.findViewById(R.id.mtGroupLayout);
        ListView mtGroupListView=(ListView)contentView.findViewById(R.id.mtGroupList);
        if(mtMap!=null){
            final MTGroupListAdapter mtGroupListAdapter=new MTGroupListAdapter(this,mtMap);
            mtGroupListView.setAdapter(mtGroupListAdapter);
            final Map<String,List> finalMtMap=mtMap;
            mtGroupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // The adapter item is the group name, used as the key. A null or empty
                        // group shows a toast; otherwise the grid switches to that group. The
                        // popup closes in every case.
                        List<MyMT> myMTs=finalMtMap.get(mtGroupListAdapter.getItem(position));
                        if(myMTs==null){
                            Toast.makeText(AddSingleActivity.this,"素材为空",Toast.LENGTH_SHORT).show();
                        }else if(myMTs.size()==0){
                            Toast.makeText(AddSingleActivity.this,"素材为空",Toast.LENGTH_SHORT).show();
                        }else {
                            pathTextView.setText(mtGroupListAdapter.getItem(position));
                            isOnline = false;
                            isMyMT=true;
                            final MyMTGridViewAdapter adapter = new MyMTGridViewAdapter(AddSingleActivity.this, myMTs);
                            gridView.setAdapter(adapter);
                            // Cleared and refilled in adapter order, so the click position in
                            // onItemClick finds the matching file name.
                            myMTPaths.clear();
                            for(MyMT temp:myMTs) {
                                myMTPaths.add(temp.getFileName());
                            }
                        }
                        popupWindow.dismiss();


                }
            });
        }
        final TextView mtGroupMore =(TextView)contentView.findViewById(R.id.mtGroupMore);
        // Final copies let the listeners below capture the values loaded when the popup was built.
        final Map<String,List> finalMtMapMore=mtMap;
        final View mtGroupMoreImage=contentView.findViewById(R.id.mtGroupMoreImage);
        mtGroupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    if(finalMtMapMore!=null){
                        // Toggles the group list, changing the label and flipping the arrow 180
                        // degrees.
                        if(mtGroupListView.getVisibility()==View.GONE){
                            mtGroupListView.setVisibility(View.VISIBLE);
                            mtGroupMore.setText("收起");
                            mtGroupMoreImage.setRotation(180);
                        }else{
                            mtGroupListView.setVisibility(View.GONE);
                            mtGroupMore.setText("更多");
                            mtGroupMoreImage.setRotation(0);
                        }

                    }

            }
        });

        //全部素材
        RelativeLayout rlayoutMy = (RelativeLayout) contentView.findViewById(R.id.rlayout_pop_my);
        final List<MyMT> finalAllMTs = allMTs;
        rlayoutMy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes first. Without a user id this opens login; otherwise it shows
                // every saved material, or a toast when there are none.
                popupWindow.dismiss();
                String userid= Constants.userID;
                if(userid==null|"".equals(userid)){
                    startActivity(new Intent(AddSingleActivity.this,LoginActivity.class));
                }else{
                    if(finalAllMTs==null){
                        Toast.makeText(AddSingleActivity.this,"素材为空",Toast.LENGTH_SHORT).show();
                    }else if(finalAllMTs.size()==0){
                        Toast.makeText(AddSingleActivity.this,"素材为空",Toast.LENGTH_SHORT).show();
                    }else{
                        pathTextView.setText("全部素材");
                        isOnline = false;
                        isMyMT=true;
                        final MyMTGridViewAdapter adapter = new MyMTGridViewAdapter(AddSingleActivity.this, finalAllMTs);
                        gridView.setAdapter(adapter);
                        myMTPaths.clear();
                        for(MyMT temp:finalAllMTs) {
                            myMTPaths.add(temp.getFileName());
                        }

                    }

                }
                }
        });
        //名字
        TextView tvName = (TextView) contentView.findViewById(R.id.tv_pop_name);
        tvName.setText("在线素材");


        //图片
        ImageView imageView = (ImageView) contentView.findViewById(R.id.img_pop_image);
        imageView.setBackgroundResource(R.drawable.album_tjlogo);
        //数量
        TextView tvNum = (TextView) contentView.findViewById(R.id.tv_pop_num);

        //在线素材
        RelativeLayout rlayout = (RelativeLayout) contentView.findViewById(R.id.rlayout_pop_online);
        rlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A cached list with items is shown at once without a request. A null list
                // triggers ShowList, which switches the grid only on success. An empty list does
                // nothing and leaves the popup open.
                if (showList!=null) {
                    if (showList.getData().size() == 0) {

                    } else {
                        addMoreOnlineGridViewAdapter = new AddMoreOnlineGridViewAdapter(AddSingleActivity.this, showList);
                        gridView.setAdapter(addMoreOnlineGridViewAdapter);
                        addMoreOnlineGridViewAdapter.notifyDataSetChanged();
                        popupWindow.dismiss();
                        pathTextView.setText("在线素材");
                        isMyMT=false;
                        isOnline = true;
                    }
                }else {
                    ShowList();
                }
            }
        });

        // The local folder list; its row count follows pathMap and is refreshed when a scan
        // finishes.
        MyListView pathListView = (MyListView) contentView.findViewById(R.id.lv_pop);
        pathListView.setFocusable(false);
        pathListView.setDivider(null);
        pathListView.setPadding(0, 10, 0, 10);
        pathListAdapter = new PathListAdapter();
        pathListView.setAdapter(pathListAdapter);

        final View pathTextArrow = findViewById(R.id.pathTextArrow);
        pathTextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the popup below the current source label and flips the arrow; the dismiss
                // listener turns it back.
                popupWindow.showAsDropDown(pathTextView);
                pathTextArrow.setRotation(180);
                setTheme(android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                pathTextArrow.setRotation(0);
                setTheme(android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
            }
        });
    }

    /**
     * Row 0 stands for all local images and row n for folders.get(n - 1), so getCount is
     * pathMap.size() + 1. This needs folders and pathMap to be replaced together, as the scan
     * does.
     */
    class PathListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return pathMap.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated for every call; convertView is not reused.
            View view = LayoutInflater.from(AddSingleActivity.this).inflate(R.layout.album_item_path_list, null);
            ImageView pathImage = (ImageView) view.findViewById(R.id.pathImage);
            TextView pathName = (TextView) view.findViewById(R.id.pathName);
            TextView pathNum = (TextView) view.findViewById(R.id.pathNum);
            if (position == 0) {
                pathName.setText("所有图片");
                pathNum.setText(allImagePaths.size() + "");
                if (allImagePaths.size() != 0) {
                    ImageLoader.getInstance().displayImage("file://" + allImagePaths.get(0), new ImageViewAware(pathImage), ImageLoaderUtil.getOptions(), ImageLoaderUtil.getGridDefaultImageSize(), null, null);
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateGridView(allImagePaths);
                        popupWindow.dismiss();
                        pathTextView.setText("所有图片");
                    }
                });
            } else {
                final String folder = folders.get(position - 1);
                pathName.setText(folder);
                final List<String> paths = pathMap.get(folder);
                pathNum.setText(paths.size() + "");
                // A folder list is created with one path and only grows, so paths.get(0) always
                // exists.
                ImageLoader.getInstance().displayImage("file://" + paths.get(0), new ImageViewAware(pathImage), ImageLoaderUtil.getOptions(), ImageLoaderUtil.getGridDefaultImageSize(), null, null);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shows this folder's list, which updateGridView also stores as curPaths
                        // for clicks.
                        updateGridView(paths);
                        popupWindow.dismiss();
                        pathTextView.setText(folder);
                    }
                });
            }
            return view;
        }
    }

    /**
     * Queries MediaStore on a worker thread for jpeg and png images, ordered by DATE_MODIFIED
     * ascending by default. Each path is prepended, so the oldest ends up last. For example, rows
     * A (oldest), B, C give [C, B, A].
     */
    private void getNativeImages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = getApplicationContext().getContentResolver();
                //只查询jpeg和png的图片
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);

                if (mCursor != null) {
                    // The scan fills local lists, which replace the shared ones on the UI thread,
                    // so a repeated scan does not duplicate entries.
                    // findView's adapter already holds allImagePaths.
                    final ArrayList<String> newPaths = new ArrayList<>();
                    final List<String> newFolders = new ArrayList<>();
                    final Map<String, List> newPathMap = new HashMap<>();
                    while (mCursor.moveToNext()) {
                        //获取图片的路径
                        String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        // Rows whose file no longer exists are skipped.
                        if(new File(path).exists()) {
                            newPaths.add(0, path);
                            // Folders are keyed by the parent directory's name only, so same-named
                            // directories in different places share one entry.
                            String folderName = new File(path).getParentFile().getName();
                            if (newPathMap.containsKey(folderName)) {
                                newPathMap.get(folderName).add(0, path);
                            } else {
                                // Folders are listed in first-seen order, which starts with the
                                // folder holding the oldest image.
                                newFolders.add(folderName);
                                List<String> paths = new ArrayList<>();
                                paths.add(0, path);
                                newPathMap.put(folderName, paths);
                            }
                        }
                    }
                    //释放资源
                    mCursor.close();
                    //回到主线程，更新UI
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Contents are swapped in place on the UI thread, so the adapters keep
                            // valid references. updateGridView then shows all images in local mode
                            // and sets curPaths.
                            allImagePaths.clear();
                            allImagePaths.addAll(newPaths);
                            folders.clear();
                            folders.addAll(newFolders);
                            pathMap.clear();
                            pathMap.putAll(newPathMap);
                            addmoreGridViewAdapter.notifyDataSetChanged();
                            // Checked because the popup's adapter is created in setpopupwindow.
                            if (pathListAdapter != null) {
                                pathListAdapter.notifyDataSetChanged();
                            }
                            updateGridView(allImagePaths);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Switches the grid to local mode with a new adapter over paths. An empty list leaves the
     * adapter and curPaths as they were.
     */
    private void updateGridView(List<String> paths) {
        //更新gridView适配器
        isMyMT=false;
        isOnline=false;
        if (paths.size() != 0) {
            AddMoreGridViewAdapter adapter = new AddMoreGridViewAdapter(AddSingleActivity.this, paths);
            System.out.println("paths = " + paths);
            gridView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            curPaths=paths;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session hooks; onPause also records an "addsingle" event on every pause.
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onEvent(getApplicationContext(),"addsingle");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels both tagged requests so their listeners do not run after the views are gone,
        // then stops the queue's threads.
        mQueue.cancelAll("showlist");
        mQueue.cancelAll("getpostnextinfo");
        mQueue.stop();
    }

}
