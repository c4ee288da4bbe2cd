/* Stand-in for Umeng social's log (outside code, not served): writes to the Android log. */
package com.umeng.socialize.utils;

public class Log {
    public static void e(String msg) {
        android.util.Log.e("umeng", msg);
    }
}
