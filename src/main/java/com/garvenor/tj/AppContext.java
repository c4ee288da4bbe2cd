package com.garvenor.tj;

import android.content.Context;

/**
 * The application's context for code that has no Activity at hand; MyApplication sets it.
 */
public class AppContext {
    public static Context mApplicationContext;
}
