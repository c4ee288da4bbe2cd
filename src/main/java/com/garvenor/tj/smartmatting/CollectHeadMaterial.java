package com.garvenor.tj.smartmatting;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files the images of a cut-out head (its mask and its rgb, paired by name) into the app's
 * files: the album set for heads cut from album photos, the camera set for camera shots.
 */
public class CollectHeadMaterial {

    public static final String ALBUM_SET = "emotion/album/";
    public static final String CAMERA_SET = "emotion/camera/";

    public static void collectAlbumEmotionImage(Context context, String fileName, Bitmap bitmap) {
        collect(context, ALBUM_SET, fileName, bitmap);
    }

    public static void collectCameraEmotionImage(Context context, String fileName, Bitmap bitmap) {
        collect(context, CAMERA_SET, fileName, bitmap);
    }

    private static void collect(Context context, String set, String fileName, Bitmap bitmap) {
        File dir = new File(context.getFilesDir(), set);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
