// Billing stand-in: the outside payment service (WeChat Pay) that PayActivity hands an order to.
// It takes no money and always answers unpaid, on the main thread, as the real service answers
// through its callback screen.
package com.example.zhangtian.tjpayutils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garvenor.tjutils.Model.WxOrderInfo;

public class WxPayService {
    public interface PayCallback {
        void onPayResult(boolean paid);
    }

    public static void pay(Context context, WxOrderInfo order, final PayCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(false);
            }
        });
    }
}
