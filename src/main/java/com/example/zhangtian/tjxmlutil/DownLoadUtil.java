package com.example.zhangtian.tjxmlutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.LoginActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.welrodor.xcommon.tjbitmap.Info;
import com.welrodor.xcommon.utils.TempUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Copies (临摹) a published work into an editor, as EventActivity's Download does: the user signs in
 * first; the theme's ids and file are kept in Constants (isRelease false) for publishing the copy
 * later; by stsh, "2" fetches the collage XML with its layer pictures and opens the editor class
 * with from=2 and "xml", "1" fetches the XML and opens the editor with its background's info,
 * "0" (the author does not allow copies) refuses, anything else fetches the full picture
 * (file with "sh" turned into "or") into the tool folder and opens the editor with its info.
 */
public class DownLoadUtil {

    private final Context context;
    private final String topicID, themeID, userID, stsh, file, urlHeader, activityClassName;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public DownLoadUtil(Context context, String topicID, String themeID, String userID, String stsh, String file,
                        String urlHeader, String activityClassName) {
        this.context = context;
        this.topicID = topicID;
        this.themeID = themeID;
        this.userID = userID;
        this.stsh = stsh;
        this.file = file;
        this.urlHeader = urlHeader;
        this.activityClassName = activityClassName;
    }

    public void download() {
        if (Constants.userID == null) {
            start(new Intent(context, LoginActivity.class));
            return;
        }
        if ("0".equals(stsh)) {
            Toast.makeText(context, "作者未允许临摹", Toast.LENGTH_SHORT).show();
            return;
        }
        // "th/th5sh.png" gives name "th5sh", name1 "th5sh.png" and the XML "th5.xml".
        final String name = file.substring(file.lastIndexOf("/") + 1, file.lastIndexOf("."));
        final String name1 = file.substring(file.lastIndexOf("/") + 1);
        final String xml = name.replace("sh", ".xml");
        Constants.topicID = topicID;
        Constants.themeID = themeID;
        Constants.themeAuthorID = userID;
        Constants.themeFile = file;
        Constants.isRelease = false;
        final OperationXML operationXML = new OperationXML(context);
        if ("2".equals(stsh) || "1".equals(stsh)) {
            operationXML.setFinishListener(new OperationXML.FinishListener() {
                @Override
                public void onFinish() {
                    handler.removeCallbacksAndMessages(null);
                    Intent intent = editor();
                    if ("2".equals(stsh)) {
                        intent.putExtra("from", 2);
                        intent.putExtra("xml", xml);
                    } else {
                        try {
                            ArrayList<Map<String, String>> list = OperationXML.parserXML(TempUtil.getToolDir(context) + xml);
                            intent.putExtra("info", new Info(list.get(0).get("title"), Integer.parseInt(list.get(0).get("imageType"))));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, "文件解析失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    start(intent);
                }
            });
            try {
                operationXML.DownloadFormCloud(TempUtil.getToolDir(context), xml);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Report a timeout if the download has not finished after 30 s
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    operationXML.StopHandler();
                    Toast.makeText(context, "连接超时", Toast.LENGTH_SHORT).show();
                }
            }, 30000);
        } else {
            ImageLoader.getInstance().loadImage(urlHeader + file.replace("sh", "or"), Constants.optionsImageLoader, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    Toast.makeText(context, "连接超时", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // ".jpg" is kept as JPEG (Info type 0), anything else as PNG (type 1).
                    String title = name.replace("sh", "");
                    if (name1.contains(".jpg")) {
                        TempUtil.saveBitmap2Temp(context, bitmap, "rgba" + title);
                    } else {
                        TempUtil.saveBitmap2TempPNG(context, bitmap, "rgba" + title);
                    }
                    Intent intent = editor();
                    intent.putExtra("info", new Info(title, name1.contains(".jpg") ? 0 : 1));
                    start(intent);
                }
            });
        }
    }

    private Intent editor() {
        try {
            return new Intent(context, Class.forName(activityClassName));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void start(Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
