package com.garvenor.tj.config;

import android.os.Environment;

/**
 * Where the app keeps its files on the device's storage.
 */
public class StoragePaths {
    /** The folder, ending in a separator, where the app saves its pictures (/Welrodor, as the gallery saves). */
    public static final String saveDir = Environment.getExternalStorageDirectory() + "/Welrodor/";
}
