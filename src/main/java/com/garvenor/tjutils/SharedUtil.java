/*
 * Builds one share per call from an image file and a platform, and tells the user the outcome with
 * a short toast. The Activity given at construction hosts the share and is the context for the
 * toasts.
 */
package com.garvenor.tjutils;

import android.app.Activity;
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;

/**
 * Shares a picture file to one platform (WeChat, Moments, QQ, Weibo) through Umeng social and
 * tells the user how it went.
 */
public class SharedUtil {

    private final Activity activity;

    public SharedUtil(Activity activity) {
        this.activity = activity;
    }

    public void setShareContent(String imagePath, SHARE_MEDIA platform) {
        new ShareAction(activity).setPlatform(platform)
                .withMedia(new UMImage(activity, new File(imagePath)))
                .setCallback(umShareListener)
                .share();
    }

    /**
     * Field initialisers run before the constructor body, so activity is still null here; the
     * callbacks only read it later, when a share ends.
     */
    private final UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(activity, "分享取消", Toast.LENGTH_SHORT).show();
        }
    };
}
