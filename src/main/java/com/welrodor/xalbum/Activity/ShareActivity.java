/*
 * Shows a finished image from the tool directory and offers sharing, posting, collecting, resizing
 * and leaving. findView copies the image named by the "resultName" extra to a working file named
 * "pass" plus its extension. The share buttons read that copy, resizing overwrites it, and posting
 * copies it back over the original before opening the release screen. The "from" extra tells a
 * single image (0) apart from a composite whose layers are listed in an XML file beside it, which
 * decides how collecting builds its list. Replies from the resize screen and from the share SDK
 * both arrive in onActivityResult.
 */
package com.welrodor.xalbum.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.example.zhangtian.tjxmlutil.OperationXML;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.ImageDealUtil;
import com.garvenor.tjutils.LoginActivity;
import com.garvenor.tjutils.SharedUtil;
import com.welrodor.xalbum.R;
import com.welrodor.xcommon.activity.TJActivity;
import com.welrodor.xcommon.tjbitmap.Info;
import com.welrodor.xcommon.utils.CommonUtil;
import com.welrodor.xcommon.utils.TempUtil;
import com.welrodor.xmaterial.activity.CollectMTActivity;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds on TJActivity. Results for the share SDK are forwarded to it from onActivityResult.
 */
public class ShareActivity extends TJActivity {

    private ImageView imgPicture;
    private ImageView imgBack;
    private TextView tvFinish;
    private TextView tvChange;
    private TextView tvTj;
    private TextView tvLocal;
    private TextView tvWx;
    private TextView tvFriend;
    private TextView tvQq;
    private TextView tvWb;
    private Switch aSwitch;
    /**
     * Overwritten by the collect handler for each Info it builds, so it ends up holding the last
     * one built.
     */
    Info info;
    private int ratio;//原图大小比例

    private int qualit;//原图质量
    private int width;//屏幕宽度
    private String passType;//图片的后缀
    private String resultName;  //图片名称
    private String xmlName;//xml名称
    private Bitmap bitmap;//显示的bitmap
    /**
     * 0 means a single image; any other value means a composite with an XML layer list.
     */
    private int from;//判断合成后的来源
    /**
     * Not read here; it is only forwarded to the release screen.
     */
    private int to;
    //友盟分享
    public ArrayList<SnsPlatform> platforms = new ArrayList<>();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        findView();
        setListener();
    }

    private void findView() {

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        Intent intent = getIntent();
        resultName = intent.getStringExtra("resultName");
        from= intent.getIntExtra("from",0);
        xmlName = intent.getStringExtra("xmlName");//xml名称
        to=intent.getIntExtra("to",0);
        System.out.println("resultName = "+resultName);
        // The image is decoded from the original file. Any name without ".jpg" counts as PNG:
        // "a.jpg" gives ".jpg" and "a.png" gives ".png".
        bitmap = BitmapFactory.decodeFile(TempUtil.getToolDir(this)
                + resultName);
        if (resultName.contains(".jpg")) {
            passType = ".jpg";
            //复制原始的合成图片
            ImageDealUtil.copyFile(TempUtil.getToolDir(this)
                            + resultName,
                    TempUtil.getToolDir(this)
                            + "pass" + passType);
        } else {
            passType = ".png";
            //复制原始的合成图片
            ImageDealUtil.copyFile(TempUtil.getToolDir(this)
                            + resultName,
                    TempUtil.getToolDir(this)
                            + "pass" + passType);
        }
        imgPicture = (ImageView)findViewById(R.id.img_share_picture);
        imgBack = (ImageView)findViewById(R.id.img_share_back);
        tvChange = (TextView)findViewById(R.id.tv_share_changesize);
        tvFinish = (TextView)findViewById(R.id.tv_share_finish);
        tvTj = (TextView)findViewById(R.id.tv_share_tj);
        tvLocal = (TextView)findViewById(R.id.tv_share_local);
        tvWx = (TextView)findViewById(R.id.tv_share_wx);
        tvFriend = (TextView)findViewById(R.id.tv_share_friend);
        tvQq = (TextView)findViewById(R.id.tv_share_qq);
        tvWb = (TextView)findViewById(R.id.tv_share_wb);
        aSwitch = (Switch)findViewById(R.id.switch_share);

        // The same values serve as fallbacks in onActivityResult when the resize screen's reply
        // lacks them.
        ratio = 1;//原图大小比例
        qualit = 50;//原图质量

        imgPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imgPicture.setImageBitmap(bitmap);
        // The share buttons use sharedUtil, so findView must run before any of them can be
        // clicked.
        sharedUtil = new SharedUtil(this);


    }

    private void setListener() {



        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });

        tvLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constants.userID != null){
                    //单个图片收藏（p）
                    if (from == 0){
                        // For "rgba12.png" the title becomes "12.png", then "12" with type 1, and
                        // the copy is skipped. For "ab.jpg" the title is "ab" with type 0, and the
                        // file is copied to "rgbaab.jpg".
                        String title = resultName.replace("rgba","");
                        int type=0;
                        if (resultName.contains(".jpg")){
                            type = 0;
                        }else{
                            type = 1;
                        }
                        // The title is cut at the first dot, so "a.b.png" yields "a".
                        info = new Info(title.substring(0, title.indexOf(".")),type);
                        // The editors save <title>.png/.jpg; the library reads TJBitmap's rgba<title> file.
                        if (!resultName.startsWith("rgba")) {
                            ImageDealUtil.copyFile(TempUtil.getToolDir(ShareActivity.this) + resultName, TempUtil.getToolDir(ShareActivity.this) + "rgba" + resultName);
                        }
                        List<Info> infos = new ArrayList<>();
                        infos.add(info);
                        Intent intent = new Intent(ShareActivity.this,CollectMTActivity.class);
                        intent.putParcelableArrayListExtra("infos", (ArrayList<? extends Parcelable>) infos);
                        intent.putExtra("userId",Constants.userID);
                        startActivity(intent);
                    }else {//合成图片收藏
                        ArrayList<Map<String,String >> maps = null;
                        try {
                            // The XML sits beside the image under the same base name; for example,
                            // "c.png" reads "c.xml".
                            if (resultName.contains(".jpg")) {//解析合成后的xml
                                maps = OperationXML.parserXML(TempUtil.getToolDir(ShareActivity.this)
                                        + resultName.replace(".jpg",".xml"));
                            } else {
                                maps = OperationXML.parserXML(TempUtil.getToolDir(ShareActivity.this)
                                        + resultName.replace(".png",".xml"));
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        List<Info> infos = new ArrayList<>();
                        // Each parsed map describes one layer and gives its "title" and an integer
                        // "imageType".
                        for (int i= 0;i<maps.size();i++){
                            info = new Info(maps.get(i).get("title"),Integer.parseInt(maps.get(i).get("imageType")));
                            infos.add(info);
                        }

                        Intent intent = new Intent(ShareActivity.this,CollectMTActivity.class);
                        intent.putParcelableArrayListExtra("infos", (ArrayList<? extends Parcelable>) infos);
                        intent.putExtra("userId",Constants.userID);
                        startActivity(intent);
                    }




                }else {
                    Intent intent = new Intent(ShareActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        tvTj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Restores the original name from the working copy, so the release screen loads
                // the resized version if there is one.
                ImageDealUtil.copyFile(TempUtil.getToolDir(ShareActivity.this)
                                + "pass" + passType,
                        TempUtil.getToolDir(ShareActivity.this)
                                + resultName);
                Intent intent = new Intent(ShareActivity.this,ReleaseThemeActivity.class);
                intent.putExtra("from",from);
                intent.putExtra("resultName",resultName);
                intent.putExtra("to",to);
                // Forwards the switch state so the release screen knows whether the image is to be
                // kept.
                intent.putExtra("save", aSwitch.isChecked());
                // Only composites carry an XML name to forward.
                if (from != 0){
                    intent.putExtra("xmlName",xmlName);//xml文件名称
                }
                startActivity(intent);
            }
        });

        tvWx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every share reads the working copy, so it reflects the latest resize.
                sharedUtil.setShareContent(TempUtil.getToolDir(ShareActivity.this)
                        + "pass" + passType,SHARE_MEDIA.WEIXIN);
            }
        });

        tvFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedUtil.setShareContent(TempUtil.getToolDir(ShareActivity.this)
                        + "pass" + passType,SHARE_MEDIA.WEIXIN_CIRCLE);
            }
        });

        tvQq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sharedUtil.setShareContent(TempUtil.getToolDir(ShareActivity.this)
                        + "pass" + passType,SHARE_MEDIA.QQ);
            }
        });

        tvWb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedUtil.setShareContent(TempUtil.getToolDir(ShareActivity.this)
                        + "pass" + passType,SHARE_MEDIA.SINA);
            }
        });

        tvFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With the switch on, the displayed bitmap is saved first; after a resize, that
                // bitmap is the one decoded from the quality file.
                if(aSwitch.isChecked()){
                    CommonUtil.saveMyBitmap(ShareActivity.this,bitmap);
                    Intent intent = null;
                    try {
                        // The main screen is resolved by class name at run time, so this class
                        // holds no compile-time reference to it.
                        intent = new Intent(ShareActivity.this, Class.forName("com.garvenor.tj.Ui.MainActivity"));
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                    startActivity(intent);
                }else {
                    // Leaving without saving needs confirmation: "确定" goes to the main screen,
                    // while "取消" only closes the dialog and stays here.
                    AlertDialog.Builder builder = new AlertDialog.Builder(ShareActivity.this);
                    builder.setTitle("放弃保存图片？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = null;
                            try {
                                intent = new Intent(ShareActivity.this, Class.forName("com.garvenor.tj.Ui.MainActivity"));
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }

            }
        });

        tvChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ShareActivity.this,ChangeSizeActivity.class);
                //传入resultName  ratio  quality
                intent.putExtra("resultName", resultName);
                intent.putExtra("ratio", ratio);
                intent.putExtra("quality", qualit);
                // Request code 100 routes the reply to the matching case in onActivityResult. The
                // current ratio and quality are sent so the resize screen starts from them.
                startActivityForResult(intent, 100);

            }
        });
    }




    //接收尺寸修改页面返回的参数
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Forwarded first, for every request code, so the share SDK receives the results of its
        // own screens.
        UMShareAPI.get( this ).onActivityResult( requestCode, resultCode, data);

        // Replies without data, such as a back press, keep the current ratio, quality and image.
        if (data != null) {
            switch (requestCode) {
                case 100:

                    //接受更改大小完成后的ratio和quality
                    ratio = data.getIntExtra("ratio", 1);
                    qualit = data.getIntExtra("quality", 50);
                    // The resized image is read from "quality" plus the same extension, for
                    // example "quality.jpg" for a JPEG result.
                    bitmap = BitmapFactory.decodeFile(TempUtil.getToolDir(this)
                            + "quality" + passType);
                    imgPicture.setImageBitmap(bitmap);
                    try {
                        FileOutputStream fOut = new FileOutputStream(
                                TempUtil.getToolDir(this)
                                        + "pass" + passType);
                        // The pass file is encoded in the format its extension names. The chosen
                        // quality is already in the pixels, so it is written at 100.
                        bitmap.compress(".png".equals(passType) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, fOut);
                        // If opening or writing fails, only the stack trace is printed, and the
                        // image shown on screen stays the resized one.
                        fOut.flush();
                        fOut.close();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }
        // Called after the local handling, whatever the request code.
        super.onActivityResult(requestCode, resultCode, data);

    }

    SharedUtil sharedUtil;
    /**
     * Authorization callbacks: success logs every returned key and value and shows a toast, while
     * failure, with the error message, and cancel each show a toast.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            for (String key : data.keySet()){
                Log.e("xxxxxx key = " + key + "    value= " + data.get(key));//授权信息
            }

            Toast.makeText(getApplicationContext(), "Authorize succeed", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(getApplicationContext(), "Authorize fail" + t.getMessage(), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(getApplicationContext(), "Authorize cancel", Toast.LENGTH_SHORT).show();
        }
    };


}
