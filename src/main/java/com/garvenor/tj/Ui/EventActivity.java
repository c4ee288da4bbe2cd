/*
 * Shows a web page whose URL comes from the launching intent, copies the page title into the
 * header, and may show a bottom button whose action depends on the "tytl" extra. For action 1 the
 * button posts the topic and theme IDs with Volley and parses the reply into TopicInfo. Download
 * then takes the first result, stores its values in static Constants fields, and opens
 * LayerActivity in one of three ways: by downloading an XML template, by passing the template name
 * along, or by fetching a background image. Each template download posts handler message 1000 as a
 * 30-second timeout, and the download's finish listener removes it. The request queue is created
 * in findView and stopped in onDestroy.
 */
package com.garvenor.tj.Ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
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
import com.example.zhangtian.tjxmlutil.OperationXML;
import com.garvenor.tj.R;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.DBDownLoadImage;
import com.garvenor.tjutils.JsonParser;
import com.garvenor.tjutils.LoginActivity;
import com.garvenor.tjutils.Model.TopicInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.welrodor.xalbum.Activity.AddSingleActivity;
import com.welrodor.xcommon.tjbitmap.Info;
import com.welrodor.xcommon.utils.ActivityClassUtil;
import com.welrodor.xcommon.utils.TempUtil;
import com.welrodor.xlayer.activity.LayerActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventActivity extends Activity {
    private TextView tvTitle;
    private WebView mwebview;
    private ImageView imgBack;
    private Button btnBottom;
    private ProgressDialog progressDialog;
    /**
     * Reused for every launch made by the bottom button.
     */
    private Intent intent1 = null;
    private Intent intent = null;
    /**
     * Holds the action code as a string and is parsed on each use, so the extra must be a decimal
     * integer or parseInt throws NumberFormatException.
     */
    private String tytl = null;
    private String Url;
    ImageLoader imageLoader = ImageLoader.getInstance();
    RequestQueue mQueue;
    /**
     * Replaced by the parsed result list, and Download reads only index 0, so the reply must hold
     * at least one result.
     */
    private List<TopicInfo.TopicResult> listresult = new ArrayList<TopicInfo.TopicResult>();
    /**
     * Kept after parsing because the image branch of Download needs its URL header.
     */
    TopicInfo topicInfo;
    /**
     * Set just before each openLayer call, which sends it as the "info" extra.
     */
    private Info info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event);
        // findView must run first because setListener attaches listeners to the views it looks up.
        findView();
        setListener();
    }

    private void findView() {
        // Created here so getThemePostInfo can add requests to it.
        mQueue = Volley.newRequestQueue(EventActivity.this);
        tvTitle = (TextView) findViewById(R.id.tv_event_text);
        mwebview = (WebView) findViewById(R.id.wv_event);
        imgBack = (ImageView) findViewById(R.id.img_event_back);
        btnBottom = (Button) findViewById(R.id.btn_event_bottom);

        progressDialog = new ProgressDialog(EventActivity.this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("请稍等...");
        // Because the dialog can't be cancelled, it closes only through the dismiss calls in
        // Download's callbacks or in the timeout handler.
        progressDialog.setCancelable(false);

        mwebview.getSettings().setJavaScriptEnabled(true);
        // Overview mode together with a wide viewport scales the page to fit the screen width.
        mwebview.getSettings().setLoadWithOverviewMode(true);
        mwebview.getSettings().setUseWideViewPort(true);

        intent = getIntent();
        Url = intent.getStringExtra("url");
        tytl = intent.getStringExtra("tytl");
        // These IDs are used only as POST parameters and as the values copied into Constants, and
        // they are null if the extras are missing.
        topicID = intent.getStringExtra("topicID");
        themeID = intent.getStringExtra("themeID");
        System.out.println("topicID = " + topicID);
        System.out.println("themeID = " + themeID);

        // "tytl" selects the action of the bottom button; 0 means no button
        if (Integer.parseInt(tytl) == 0) {
            btnBottom.setVisibility(View.GONE);
        } else {
            // Any nonzero code shows the button, but setListener acts only on 1 to 4, so a click
            // with any other code does nothing.
            btnBottom.setVisibility(View.VISIBLE);
        }

        final WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, final String title) {
                super.onReceivedTitle(view, title);
                tvTitle.setText(title);
            }
        };
        mwebview.setWebChromeClient(wvcc);
        final WebViewClient wvc = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link opens in this same WebView, and returning true tells the WebView the
                // navigation is already handled.
                mwebview.loadUrl(url);
                return true;
            }

        };
        mwebview.setWebViewClient(wvc);

        mwebview.loadUrl(Url);
    }

    private void setListener() {
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (Integer.parseInt(tytl)) {
                    case 1:
                        // Starts the asynchronous path, whose result arrives later in onResponse.
                        getThemePostInfo();
                        break;
                    case 2:
                        intent1 = new Intent(EventActivity.this,
                                AddSingleActivity.class);
                        // Cases 2 and 4 open the same activity and differ only in the "to" extra,
                        // 0 here and 2 in case 4.
                        intent1.putExtra("to", 0);
                        startActivity(intent1);
                        break;
                    case 3:
                        intent1 = new Intent(EventActivity.this,
                                ActivityClassUtil.getBoxBlendActivity());
                        startActivity(intent1);
                        break;
                    case 4:
                        intent1 = new Intent(EventActivity.this,
                                AddSingleActivity.class);
                        intent1.putExtra("to", 2);
                        startActivity(intent1);
                        break;
                }
            }
        });
    }

    private String topicID;
    private String themeID;

    private void getThemePostInfo() {
        // Volley delivers the listener on the main thread, so onResponse can go straight to
        // Download, which shows dialogs and starts activities.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.UrlThemePostInfo, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                topicInfo = new TopicInfo();
                topicInfo = JsonParser.parserTopicInfo(s);
                listresult = topicInfo.getResult();
                Download();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Errors are only logged, and no progress dialog has been shown at this point, so
                // there is nothing to dismiss.
                System.out.println("结果" + volleyError.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("authorityKey", "YOUR_AUTHORITY_KEY");
                map.put("topicID", topicID);
                map.put("themeID", themeID);
                return map;
            }
        };
        // The tag lets the queue cancel this request with cancelAll("gettheme").
        stringRequest.setTag("gettheme");
        mQueue.add(stringRequest);
    }

    private void Download() {
        // A signed-in user is required; without one, the login screen opens and nothing is
        // downloaded.
        if (Constants.userID != null) {
            DBDownLoadImage dbDownLoadImage = new DBDownLoadImage(EventActivity.this);
            dbDownLoadImage.deleteOldDownLoaderImage();
            progressDialog.show();
            final OperationXML operationXML = new OperationXML(EventActivity.this);
            // For getFile "topic/abcsh.png", indexOf1 is 5 and indexOf2 is 11, so file is "abcsh"
            // and file1 is "abcsh.png". Without a "/", indexOf1 is -1 and the name starts at index
            // 0.
            final int indexOf1 = listresult.get(0).getFile().lastIndexOf("/");
            final int indexOf2 = listresult.get(0).getFile().lastIndexOf(".");
            final String file = listresult.get(0).getFile().substring(indexOf1 + 1, indexOf2);
            final String file1 = listresult.get(0).getFile().substring(indexOf1 + 1, listresult.get(0).getFile().length());

            // These static fields are written before the branch is chosen, so they hold this
            // theme's values whichever path runs.
            Constants.topicID = topicID;
            Constants.themeID = themeID;
            Constants.themeAuthorID = listresult.get(0).getUsid();
            Constants.themeFile = listresult.get(0).getFile();
            Constants.isRelease = false;

            // stsh picks the path. "1" downloads an XML template and builds Info from it here, "2"
            // downloads the template and passes its name to LayerActivity, and any other value
            // uses a background image.
            if (listresult.get(0).getStsh().equals("1")) {
                operationXML.setFinishListener(new OperationXML.FinishListener() {
                    @Override
                    public void onFinish() {
                        progressDialog.dismiss();
                        // Removing the pending timeout stops the "connection timeout" toast from
                        // appearing after a download that succeeded.
                        handler.removeMessages(1000);
                        try {
                            ArrayList<Map<String, String>> list = OperationXML
                                    .parserXML(TempUtil.getToolDir(EventActivity.this)
                                            + file.replace("sh", ".xml"));
                            // Title and imageType come from the first parsed map, and a missing
                            // key or a bad number ends in the catch below with a toast.
                            info = new Info(list.get(0).get("title"), Integer.parseInt(list.get(0).get("imageType")));
                            openLayer();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(EventActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                try {
                    // The XML name replaces every "sh" in file, so "abcsh" becomes "abc.xml". The
                    // finish listener is registered before this call starts the download.
                    operationXML.DownloadFormCloud(getCacheDir() + "/tool", file.replace("sh", ".xml"));
                    // Report a timeout if the download has not finished after 30 s
                    handler.sendEmptyMessageDelayed(1000, 30000);
                } catch (IOException e) {
                    e.printStackTrace();
                    // No timeout has been posted when the call throws, so only the dialog needs
                    // dismissing.
                    progressDialog.dismiss();
                    Toast.makeText(EventActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
                }
            } else if (listresult.get(0).getStsh().equals("2")) {
                operationXML.setFinishListener(new OperationXML.FinishListener() {
                    @Override
                    public void onFinish() {
                        progressDialog.dismiss();
                        handler.removeMessages(1000);
                        Intent i = new Intent(EventActivity.this, LayerActivity.class);
                        // Unlike openLayer, this path passes the XML name and a "from" value
                        // instead of an Info.
                        i.putExtra("from", 2);
                        i.putExtra("xml", file.replace("sh", ".xml"));
                        startActivity(i);
                    }
                });
                try {
                    operationXML.DownloadFormCloud(getCacheDir() + "/tool", file.replace("sh", ".xml"));
                    handler.sendEmptyMessageDelayed(1000, 30000);
                } catch (IOException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(EventActivity.this, "下载失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                // This branch starts no template download, so it posts no timeout, and the removal
                // clears any timeout left from an earlier click.
                handler.removeMessages(1000);
                TempUtil.createFolderIfNotExist(EventActivity.this);
                // The image is fetched only if no local copy exists. For file1 "abcsh.png" this
                // checks "rgbaabc.png" (as saved below), and the request uses "<URLHeader>topic/abcor.png".
                if (!operationXML.fileIsExists("rgba" + file.replace("sh", "") + (file1.contains(".jpg") ? ".jpg" : ".png"))) {
                    imageLoader.loadImage(topicInfo.getURLHeader() + listresult.get(0).getFile().replace("sh", "or"), Constants.optionsImageLoader, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            // On failure the dialog closes and the editor is not opened.
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            progressDialog.dismiss();
                            // JPEGs are saved with saveBitmap2Temp and imageType 0, and everything
                            // else as PNG with imageType 1. This matches the mapping used for an
                            // existing local copy below.
                            if (file1.contains(".jpg")) {
                                TempUtil.saveBitmap2Temp(EventActivity.this, bitmap, "rgba" + file.replace("sh", ""));
                                info = new Info(file.replace("sh", ""), 0);
                            } else {
                                TempUtil.saveBitmap2TempPNG(EventActivity.this, bitmap, "rgba" + file.replace("sh", ""));
                                info = new Info(file.replace("sh", ""), 1);
                            }
                            openLayer();
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
                } else {
                    progressDialog.dismiss();
                    info = new Info(file.replace("sh", ""), file1.contains(".jpg") ? 0 : 1);
                    openLayer();
                }
            }
            // The database helper is closed once the branch has started its work, and none of the
            // callbacks above use it.
            dbDownLoadImage.closeDB();
        } else {
            Intent intent = new Intent(EventActivity.this, LoginActivity.class);
            startActivity(intent);
        }
    }

    /** Opens the layer editor with the template's background (info), as DownLoadUtil does. */
    private void openLayer() {
        Intent i = new Intent(EventActivity.this, LayerActivity.class);
        i.putExtra("info", info);
        startActivity(i);
    }

    /**
     * Created with the activity on the main thread, so its messages run on the UI thread and can
     * touch the dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1000 is posted 30 s after a template download starts and is removed by
                // its finish listener, so this case runs only if the download has not finished by
                // then.
                case 1000:
                    progressDialog.dismiss();
                    OperationXML operationXML = new OperationXML(EventActivity.this);
                    operationXML.StopHandler();
                    Toast.makeText(EventActivity.this, "连接超时", Toast.LENGTH_SHORT).show();
                    break;
                case 2000:
                    progressDialog.dismiss();
                    Toast.makeText(EventActivity.this, "连接超时", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking is paired between onResume and onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Records the "event" count each time the screen goes into the background.
        MobclickAgent.onEvent(getApplicationContext(), "event");
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so responses still pending when the screen
        // closes are not delivered.
        mQueue.stop();
        super.onDestroy();
    }
}
