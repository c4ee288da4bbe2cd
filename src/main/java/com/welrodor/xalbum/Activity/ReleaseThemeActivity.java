/*
 * Publishes the image the tools produced. Intent extras name the files in the tool folder and set
 * the flags; the image is decoded once for the preview and for the optional gallery save. On 发布
 * the whole parameter map is built first, then one POST goes to the theme or post address chosen
 * by Constants.isRelease. The topic starts from Constants and can change through the topic grid or
 * MoreTopicActivity; visibility comes from ChooseReplyActivity. The button stays disabled while
 * the request is out; on status "1" the main screen opens by class name and this screen finishes.
 */
package com.welrodor.xalbum.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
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
import com.garvenor.tj.Adapter.GridViewReleaseAdapter;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.ImageDealUtil;
import com.garvenor.tjutils.JsonParser;
import com.garvenor.tjutils.LoginActivity;
import com.garvenor.tjutils.Model.IndexBanner;
import com.welrodor.xalbum.R;
import com.welrodor.xcommon.activity.UMActivity;
import com.welrodor.xcommon.utils.CommonUtil;
import com.welrodor.xcommon.utils.TempUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发布: the picture made by the tools, a text, and who may see it. With Constants.isRelease it
 * publishes a new theme into the chosen topic (the grid of topics, "更多" for the full list);
 * otherwise a post under the theme Constants.themeID. The picture (and, for a composite, its layer
 * XML and the layer pictures it names) goes to the server; with "save" it is also saved to the
 * gallery; then the main screen opens.
 */
public class ReleaseThemeActivity extends UMActivity {

    /**
     * MoreTopicActivity must answer with result code 2 and ChooseReplyActivity with 3, as
     * onActivityResult checks.
     */
    private static final int MORE_TOPIC = 2;
    private static final int CHOOSE_REPLY = 3;
    /**
     * How many topics the grid keeps; index 7 is the eighth tile, 更多.
     */
    private static final int GRID_TOPICS = 7;

    /**
     * File name of the result image in the tool folder, read for the preview and again when
     * publishing.
     */
    private String resultName;
    /**
     * Layer XML in the same folder; it is used only when from is nonzero.
     */
    private String xmlName;
    private int from;
    private boolean save;
    private Bitmap bitmap;

    /**
     * Null until a topic is chosen; theme mode refuses to publish while it is null.
     */
    private String topicID;
    private String topicName;   /*base64*/
    private int position = 1;   // who may see it: 1 everyone, 0 those interested (VIP)

    private EditText etText;
    private TextView tvTopic;
    private TextView tvReply;
    private TextView tvPublish;
    /**
     * Names here stay encoded, the form topicName holds.
     */
    private List<IndexBanner.ResultInfo> topics = new ArrayList<>();
    private final ImageDealUtil imageDealUtil = new ImageDealUtil();
    private RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_releasetheme);
        // Its own queue, so onDestroy can cancel this screen's requests by tag and stop it.
        mQueue = Volley.newRequestQueue(this);

        Intent intent = getIntent();
        resultName = intent.getStringExtra("resultName");
        xmlName = intent.getStringExtra("xmlName");
        from = intent.getIntExtra("from", 0);
        save = intent.getBooleanExtra("save", false);
        topicID = Constants.topicID;
        topicName = Constants.topicName;

        // decodeFile gives null when the file cannot be read, which leaves the preview empty.
        bitmap = BitmapFactory.decodeFile(TempUtil.getToolDir(this) + resultName);
        ((ImageView) findViewById(R.id.img_release_picture)).setImageBitmap(bitmap);
        etText = (EditText) findViewById(R.id.et_release_text);
        tvTopic = (TextView) findViewById(R.id.tv_release_topic);
        tvReply = (TextView) findViewById(R.id.tv_release_reply);
        tvPublish = (TextView) findViewById(R.id.tv_release_publish);

        findViewById(R.id.img_release_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.rlayout_release_reply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ReleaseThemeActivity.this, ChooseReplyActivity.class);
                i.putExtra("position", position);
                startActivityForResult(i, CHOOSE_REPLY);
            }
        });
        tvPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });

        // Theme mode shows the current topic and loads the grid; post mode hides the topic row.
        if (Constants.isRelease) {
            showTopic();
            getTopics();
        } else {
            // A post goes under the theme it copies: no topic to choose.
            findViewById(R.id.llayout_release_topic).setVisibility(View.GONE);
        }
    }

    private void showTopic() {
        // The name is kept encoded and decoded only for display, e.g. null shows 选择话题.
        tvTopic.setText(topicName == null ? "选择话题" : "#" + imageDealUtil.basedecode(topicName));
    }

    /** The first topics in a grid; its 8th tile, "更多", opens the full list. */
    private void getTopics() {
        StringRequest request = new StringRequest(Request.Method.POST, Constants.UrlGetTopic,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        IndexBanner banner = JsonParser.parserIndexBanner(response);
                        if (banner == null || !banner.getStatus().equals("1")) {
                            return;
                        }
                        // At most seven topics are kept, e.g. 20 returned keep the first 7 and 3
                        // keep all 3. The response is parsed again below, so decoding the shown
                        // copies leaves these names encoded.
                        topics = new ArrayList<>(banner.getResult().subList(0, Math.min(GRID_TOPICS, banner.getResult().size())));
                        // The grid shows the names as they are: decode copies of them for it.
                        List<IndexBanner.ResultInfo> shown = JsonParser.parserIndexBanner(response).getResult();
                        shown = new ArrayList<>(shown.subList(0, topics.size()));
                        for (IndexBanner.ResultInfo r : shown) {
                            r.setName(imageDealUtil.basedecode(r.getName()));
                        }
                        GridView grid = (GridView) findViewById(R.id.gv_release_topic);
                        grid.setAdapter(new GridViewReleaseAdapter(ReleaseThemeActivity.this, shown, banner.getURLHeader()));
                        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
                                // Any tap at or past the kept topics counts as 更多, e.g. with 3
                                // topics any p from 3 up opens the full list.
                                if (p == GRID_TOPICS || p >= topics.size()) {
                                    Intent i = new Intent(ReleaseThemeActivity.this, MoreTopicActivity.class);
                                    // An empty string is sent when no topic is chosen yet.
                                    i.putExtra("topicID", topicID == null ? "" : topicID);
                                    i.putExtra("topicName", topicName);
                                    startActivityForResult(i, MORE_TOPIC);
                                } else {
                                    // The encoded name is stored; showTopic decodes it.
                                    topicID = topics.get(p).getTpid();
                                    topicName = topics.get(p).getName();
                                    showTopic();
                                }
                            }
                        });
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error no grid appears and the topic line becomes the way into the full list.
                System.out.println("结果" + error.toString());
                // Without the grid the topic line opens the full list.
                tvTopic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(ReleaseThemeActivity.this, MoreTopicActivity.class);
                        i.putExtra("topicID", topicID == null ? "" : topicID);
                        i.putExtra("topicName", topicName);
                        startActivityForResult(i, MORE_TOPIC);
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("authorityKey", "YOUR_AUTHORITY_KEY");
                // userID is sent only when it is known.
                if (Constants.userID != null) {
                    map.put("userID", Constants.userID);
                }
                return map;
            }
        };
        request.setTag("gettopic");
        mQueue.add(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child returns no data, leaving topic and visibility unchanged.
        if (data == null) {
            return;
        }
        if (requestCode == MORE_TOPIC && resultCode == 2) {
            topicID = data.getStringExtra("topicID");
            topicName = data.getStringExtra("interesname");
            showTopic();
        } else if (requestCode == CHOOSE_REPLY && resultCode == 3) {
            // Missing data counts as 1, everyone.
            position = data.getIntExtra("position", 1);
            tvReply.setText(position == 1 ? "所有人可见" : "仅感兴趣的人可见");
        }
    }

    /**
     * Checks run in order: login, then topic in theme mode, then every file is read; a failed read
     * only shows 图片读取失败 and sends nothing.
     */
    private void publish() {
        if (Constants.userID == null || "".equals(Constants.userID)) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        if (Constants.isRelease && topicID == null) {
            Toast.makeText(this, "请选择话题", Toast.LENGTH_SHORT).show();
            return;
        }
        // Final so that the request's getParams can return this same map.
        final Map<String, String> params = new HashMap<>();
        try {
            params.put("imageName", resultName);
            params.put("imageData", fileBase64(resultName));
            // The composite test matches the one that sets stsh to "2".
            if (from != 0 && xmlName != null) {
                params.put("xmlData", fileBase64(xmlName));
                // The layer pictures the XML names, so that copying the theme can fetch them.
                for (Map<String, String> layer : OperationXML.parserXML(TempUtil.getToolDir(this) + xmlName)) {
                    // Each layer names a title and imageType: type "1" gives a png, "0" a jpg, and
                    // any other type a jpg plus a mask, e.g. title "t3" with type "2" gives
                    // "rgbat3.jpg" and "maskt3.jpg".
                    String title = layer.get("title");
                    String type = layer.get("imageType");
                    List<String> names = new ArrayList<>();
                    names.add("rgba" + title + ("1".equals(type) ? ".png" : ".jpg"));
                    if (!"0".equals(type) && !"1".equals(type)) {
                        names.add("mask" + title + ".jpg");
                    }
                    for (String name : names) {
                        // Only files that exist are sent, read by their encrypted name but keyed
                        // "layer_" plus the plain name.
                        if (TempUtil.isExist(this, name)) {
                            params.put("layer_" + name, fileBase64(TempUtil.encryptName(name)));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, the XML parse included, aborts publishing.
            e.printStackTrace();
            Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
            return;
        }
        params.put("authorityKey", "YOUR_AUTHORITY_KEY");
        params.put("userID", Constants.userID);
        params.put("token", String.valueOf(Constants.token));
        // The text is encoded like the topic names.
        params.put("text", imageDealUtil.base(etText.getText().toString()));
        params.put("share", String.valueOf(position));
        // "2" marks a composite with its layer XML, "0" a plain picture.
        params.put("stsh", from != 0 && xmlName != null ? "2" : "0");
        String url;
        if (Constants.isRelease) {
            params.put("topicID", topicID);
            url = Constants.UrlReleaseTheme;
        } else {
            // Post mode sends the topic and theme held in Constants, not this screen's topicID.
            params.put("topicID", String.valueOf(Constants.topicID));
            params.put("themeID", String.valueOf(Constants.themeID));
            url = Constants.UrlReleasePost;
        }
        // Blocks a second tap until either listener runs.
        tvPublish.setClickable(false);
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                tvPublish.setClickable(true);
                String status = null;
                try {
                    // A reply that is not JSON leaves status null and counts as 发布失败.
                    status = new JSONObject(response).optString("status");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!"1".equals(status)) {
                    Toast.makeText(ReleaseThemeActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (save) {
                    // The saved picture is the one decoded in onCreate.
                    CommonUtil.saveMyBitmap(ReleaseThemeActivity.this, bitmap);
                }
                Toast.makeText(ReleaseThemeActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                try {
                    // The main screen is looked up by name; if it is absent, only the trace prints
                    // and the screen still finishes.
                    startActivity(new Intent(ReleaseThemeActivity.this, Class.forName("com.garvenor.tj.Ui.MainActivity")));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                tvPublish.setClickable(true);
                Toast.makeText(ReleaseThemeActivity.this, "发布失败", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        request.setTag("release");
        mQueue.add(request);
    }

    @Override
    protected void onDestroy() {
        // Cancelling both tags keeps their callbacks from touching views after the screen is gone.
        mQueue.cancelAll("gettopic");
        mQueue.cancelAll("release");
        mQueue.stop();
        super.onDestroy();
    }

    /**
     * Reads the whole file into memory; NO_WRAP gives one base64 line with no line breaks.
     */
    private String fileBase64(String name) throws IOException {
        byte[] data = Files.readAllBytes(new File(TempUtil.getToolDir(this) + name).toPath());
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
