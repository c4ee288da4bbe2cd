package com.garvenor.tjcamera.util;

import android.app.Activity;
import android.content.Intent;

import com.garvenor.tjcamera.CameraActivity;

/**
 * Opens the device's camera for an expression: the picture taken goes to the smart matting
 * screen, with the template's xml name.
 */
public class CameraManager {

    private static CameraManager inst;

    public static synchronized CameraManager getInst() {
        if (inst == null) {
            inst = new CameraManager();
        }
        return inst;
    }

    public void openCamera(Activity activity, String xmlName) {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.putExtra("modelXmlName", xmlName);
        activity.startActivity(intent);
    }
}
