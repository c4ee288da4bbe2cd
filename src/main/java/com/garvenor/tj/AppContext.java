package com.garvenor.tj;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application's context for code that has no Activity at hand; MyApplication sets it.
 */
public class AppContext {
    public static Context mApplicationContext;
    private static RequestQueue requestQueue;

    /** One request queue for the whole app, so its threads are started only once. */
    public static synchronized RequestQueue requestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }
}
