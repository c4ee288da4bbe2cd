/*
 * Stand-in for Umeng social's sign-in service (outside code, not served): no platform app is asked.
 * Sign-in completes (status 200, on the main thread as the SDK answers) with a profile for the
 * platform: an id made from the platform and this device's id ("openid" for QQ and WeChat, "uid"
 * for Weibo, as the callers read them), a name, no picture.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.garvenor.tjutils.DeviceUuidUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private final Context context;

    private UMShareAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    public static UMShareAPI get(Context context) {
        return new UMShareAPI(context);
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, listener);
    }

    /** The SDK's own screens return nothing here. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void answer(final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Map<String, String> data = new HashMap<>();
        String id = platform.name().toLowerCase() + "_" + DeviceUuidUtil.getDeviceUuid(context);
        data.put(platform == SHARE_MEDIA.SINA ? "uid" : "openid", id);
        data.put("screen_name", platform.name().toLowerCase() + " user");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, 200, data);
            }
        });
    }
}
