/*
 * Shows short toasts, either with the application-wide context from AppContext or with a context
 * the caller passes in. The int and long overloads pass the number on to the String overloads.
 */
package com.garvenor.tj.Utils;

import android.content.Context;
import android.widget.Toast;

import com.garvenor.tj.AppContext;

public class ToastUtil {
    public static void show(String content) {
        Toast.makeText(AppContext.mApplicationContext, content, Toast.LENGTH_SHORT).show();
    }

    public static void show(int content) {
        // Adding "" turns the number into its text, so show(5) displays "5" and does not treat it
        // as a string resource id.
        ToastUtil.show(content + "");
    }

    public static void show(long content) {
        ToastUtil.show(content + "");
    }


    public static void show(Context context, String content) {
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int content) {
        ToastUtil.show(context, content + "");
    }


    public static void show(Context context, long content) {
        ToastUtil.show(context, content + "");
    }
}
