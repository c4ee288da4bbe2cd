package com.garvenor.tjutils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * An id for this installation, made once and kept in the preferences.
 */
public class DeviceUuidUtil {

    public static String getDeviceUuid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("tj.device", Context.MODE_PRIVATE);
        String uuid = preferences.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
