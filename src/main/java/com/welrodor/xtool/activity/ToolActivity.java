/*
 * Shows the current working image and sends the user to screens for crop, matting, mask, filter,
 * blend and adding images or text, or on to saving and publishing. The image lives in tjBitmap,
 * inherited from TJActivity. Each editing screen starts with request code 200; on return its Info
 * result replaces the image info and the view is redrawn. lockBtn disables the main buttons when a
 * screen is launched and onResume re-enables them, so a second tap cannot open two screens.
 * Publishing requires a logged-in user, then writes a collage XML and a temp image and passes both
 * names to the release screen.
 */
package com.welrodor.xtool.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.example.zhangtian.tjxmlutil.OperationXML;
import com.garvenor.tj.imageprocessingkits.ImageBasicOperation;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.LoginActivity;
import com.welrodor.xalbum.Activity.AddMoreActivity;
import com.welrodor.xalbum.Activity.ReleaseThemeActivity;
import com.welrodor.xblend.activity.BlendActivity;
import com.welrodor.xcommon.activity.TJActivity;
import com.welrodor.xcommon.tjbitmap.Info;
import com.welrodor.xcommon.utils.CommonUtil;
import com.welrodor.xcommon.utils.TempUtil;
import com.welrodor.xcrop.CropActivity;
import com.welrodor.xfilter.activity.FilterActivity;
import com.welrodor.xlayer.activity.LayerActivity;
import com.welrodor.xmask.MaskActivity;
import com.welrodor.xmat.activity.MatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/********************
 * 工具 Activity
 * 在此可选择进入各子程序
 ********************/
public class ToolActivity extends TJActivity {
    private ImageView showImageView;
    private View cropBtn;
    private View matBtn;
    private View maskBtn;
    private View filterBtn;
    private View blendBtn;
    private View doneBtn;

    /**
     * True means the next tap on the image sets a white background; each tap flips it.
     */
    boolean isBGBlack = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the base class already sees the value during its own
        // onCreate.
        needOr = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool);
        initView();
        // Must follow initView, because it draws into showImageView, which initView looks up.
        initBitmap();
    }

    private void initBitmap() {
        updateShowImageView();
    }

    private void updateShowImageView(){
        // 更换图片 刷新UI
        showImageView.setImageBitmap(tjBitmap.getShowBitmap());
    }

    private void initView() {
        showImageView = (ImageView) findViewById(R.id.exeImageView);
        showImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isBGBlack) {
                    showImageView.setBackgroundColor(Color.WHITE);
                    isBGBlack = false;
                } else {
                    showImageView.setBackgroundColor(Color.BLACK);
                    isBGBlack = true;
                }
            }
        });
        initBtn();
    }

    private void initBtn() {
        cropBtn = findViewById(R.id.cropBtn);
        cropBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disables the main buttons until onResume runs after the crop screen returns, so
                // a double tap cannot open it twice.
                lockBtn();
                Intent intent = new Intent(ToolActivity.this, CropActivity.class);
                // Request code 200 sends the result to the branch in onActivityResult that reads
                // the returned Info.
                startTJActivityForResult(intent, 200);
            }
        });

        matBtn = findViewById(R.id.matBtn);
        matBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockBtn();
                Intent intent = new Intent(ToolActivity.this, MatActivity.class);
                startTJActivityForResult(intent, 200);
            }
        });

        maskBtn = findViewById(R.id.maskBtn);
        maskBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockBtn();

                /* 如果不是couple类型 需要转couple */
                if (tjBitmap.getInfo().getType() != 2) {
                    tjBitmap.change2Couple();
                }
                // Read after any conversion, so the mask setup below works on the couple form of
                // the image.
                Bitmap rgbaBitmap = tjBitmap.getRGBBitmap();
                rgbaBitmap = CommonUtil.scaleBitmap2Show(rgbaBitmap);
                /* 背景创建为马赛克 */
                Bitmap backBitmap = ImageBasicOperation.getMosaic(rgbaBitmap.getWidth(), rgbaBitmap.getHeight());

                /* create back bitmap */
                tjBitmap.createBackBitmap(backBitmap);

                /* create rgb mask bitmap */
                tjBitmap.createRgbMaskBitmap(rgbaBitmap);

                Intent intent = new Intent(ToolActivity.this, MaskActivity.class);
                startTJActivityForResult(intent, 200);
            }
        });

        filterBtn = findViewById(R.id.filterBtn);
        filterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockBtn();
                Intent intent = new Intent(ToolActivity.this, FilterActivity.class);
                startTJActivityForResult(intent, 200);
            }
        });

        blendBtn = findViewById(R.id.blendBtn);
        blendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockBtn();
                Intent intent = new Intent(ToolActivity.this, BlendActivity.class);
                // Converted to the couple type before BlendActivity starts, as for the mask
                // screen, but without building the back and mask bitmaps.
                if (tjBitmap.getInfo().getType() != 2) {
                    tjBitmap.change2Couple();
                }
                startTJActivityForResult(intent, 200);
            }
        });

        View addBtn = findViewById(R.id.addBtn);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Neither choice locks the buttons. Images go through AddMoreActivity with request
                // code 100, whose result onActivityResult forwards to LayerActivity; text opens
                // LayerActivity at once with from set to 1.
                new AlertDialog.Builder(ToolActivity.this).setItems(new String[]{"图片", "文字"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                Intent intent = new Intent(ToolActivity.this, AddMoreActivity.class);
                                startActivityForResult(intent, 100);
                                break;
                            case 1:
                                Intent intent2 = new Intent(ToolActivity.this, LayerActivity.class);
                                intent2.putExtra("from", 1);
                                startTJActivity(intent2);
                                break;
                        }
                    }
                }).create().show();
            }
        });

        /* 完成 进入发布程序 */
        doneBtn = findViewById(R.id.done);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The buttons stay locked while the login or release screen is shown, and onResume
                // re-enables them when the user comes back.
                lockBtn();
                /* 先查看用户是否登陆 没有登陆则跳转登陆程序 */
                String userId = Constants.userID;
                // The single | evaluates both sides, but "".equals(null) is false, so the branch
                // runs for a null or an empty userId alike.
                if (userId == null | "".equals(userId)) {
                    startActivity(new Intent(ToolActivity.this, LoginActivity.class));
                } else {
                    /* 登陆 */
                    // 更改用户id
                    ArrayList<Map<String, String>> xmlList = new ArrayList<>();
                    tjBitmap.renameById(userId, userId);
                    // 得到结果图像
                    Bitmap showBitmap = tjBitmap.getShowBitmap();
                    // 用于生成collage.xml
                    xmlList.add(recordTJbackgroundLayer(showBitmap));
                    // 生成collage.xml
                    String xmlTitle = TempUtil.getSystemTimeMillis() + "c" + userId + "m" + userId;
                    try {
                        // A failure here is only logged; the release screen still opens with this
                        // XML name even if the file was not written.
                        OperationXML.createCollageXML(getApplicationContext(), getCacheDir() + TempUtil.TOOL_FOLDER + xmlTitle + ".xml", xmlList);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 跳转发布
                    Intent intent = new Intent(ToolActivity.this, ReleaseThemeActivity.class);
                    intent.putExtra("from", 0);
                    String resultName = null;
                    // Type 0 saves a JPEG and types 1 and 2 save PNGs, with resultName's extension
                    // matching; any other type saves nothing and sends a null resultName.
                    switch (tjBitmap.getInfo().getType()) {
                        case 0:
                            TempUtil.saveBitmap2Temp(getApplicationContext(), showBitmap, xmlTitle);
                            resultName = xmlTitle + ".jpg";
                            break;
                        case 1:
                            TempUtil.saveBitmap2TempPNG(getApplicationContext(), showBitmap, xmlTitle);
                            resultName = xmlTitle + ".png";
                            break;
                        case 2:
                            TempUtil.saveBitmap2TempPNG(getApplicationContext(), showBitmap, xmlTitle);
                            resultName = xmlTitle + ".png";
                            break;
                    }
                    intent.putExtra("resultName", resultName);
                    intent.putExtra("xmlName", xmlTitle + ".xml");
                    startActivity(intent);
                }
            }
        });


        View saveBtn = findViewById(R.id.tv_tool_save);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.lockForOneSec(v);
                Bitmap resultBitmap = tjBitmap.getShowBitmap();
                CommonUtil.saveMyBitmap(ToolActivity.this, resultBitmap);
                Toast.makeText(ToolActivity.this, "保存至/Welrodor", Toast.LENGTH_SHORT).show();
            }
        });

        View backBtn = findViewById(R.id.back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /* 锁定button */
    private void lockBtn() {
        // Only these six buttons are locked; add, save and back stay clickable.
        doneBtn.setClickable(false);
        cropBtn.setClickable(false);
        matBtn.setClickable(false);
        maskBtn.setClickable(false);
        filterBtn.setClickable(false);
        blendBtn.setClickable(false);
    }

    /* 解锁button */
    private void unLockBtn() {
        doneBtn.setClickable(true);
        cropBtn.setClickable(true);
        matBtn.setClickable(true);
        maskBtn.setClickable(true);
        filterBtn.setClickable(true);
        blendBtn.setClickable(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        /* 子程序完成返回后 可恢复按钮点击状态 */
        unLockBtn();
    }

    /**
     * Describes the background layer for the collage XML as strings: the result bitmap's size, the
     * image title and type, and a flip flag fixed at 0. A 1080x720 image gives width 1080 and
     * height 720.
     */
    private Map recordTJbackgroundLayer(Bitmap showBitmap) {
        Map<String, String> map = new HashMap<>();
        map.put("nodeName", "TJBackgroundLayer");
        map.put("width", showBitmap.getWidth() + "");
        map.put("height", showBitmap.getHeight() + "");
        map.put("title", tjBitmap.getInfo().getTitle());
        map.put("flip", "0");
        map.put("imageType", tjBitmap.getInfo().getType() + "");
        return map;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so a cancelled sub-screen leaves the image and
        // its info as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    Intent intent = new Intent(this, LayerActivity.class);
                    // Passes the image infos chosen in AddMoreActivity on to LayerActivity
                    // unchanged.
                    intent.putParcelableArrayListExtra("infos", data.getParcelableArrayListExtra("infos"));
                    startTJActivity(intent);
                    break;
                case 200:
                    // Replaces the image info with the one returned by the sub-screen, then
                    // redraws from tjBitmap.
                    tjBitmap.updateInfo((Info) data.getParcelableExtra("info"));
                    updateShowImageView();
                    break;
                default:
                    // Any other request code with RESULT_OK only redraws the current image.
                    updateShowImageView();
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
