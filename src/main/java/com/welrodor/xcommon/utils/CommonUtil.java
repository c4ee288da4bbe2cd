package com.welrodor.xcommon.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.welrodor.xcommon.TJTypeface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Screen sizes, bitmap sizing and blending, and saving to the gallery for the editing screens.
 */
public class CommonUtil {
    /** The long side of a bitmap scaled for showing and for the brush screens. */
    private static final int SHOW_SIZE = 960;
    /** The long side an imported photo is reduced to. */
    private static final int LOW_SIZE = 1280;
    /** The gallery folder of saved images, under the external storage. */
    private static final String SAVE_FOLDER = "/Welrodor/";

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getWindowWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getWindowHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Makes a view unclickable for one second, against double taps. */
    public static void lockForOneSec(final View view) {
        view.setClickable(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setClickable(true);
            }
        }, 1000);
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** The size scaleBitmap2Show gives a w×h bitmap: the long side at most SHOW_SIZE. */
    public static Point TJBTSampleImageInRect(int width, int height) {
        return fitIn(width, height, SHOW_SIZE);
    }

    /** A new bitmap whose long side is at most SHOW_SIZE. */
    public static Bitmap scaleBitmap2Show(Bitmap bitmap) {
        return scaleTo(bitmap, TJBTSampleImageInRect(bitmap.getWidth(), bitmap.getHeight()));
    }

    /** A new bitmap whose long side is at most LOW_SIZE. */
    public static Bitmap scaleBitmapLow(Bitmap bitmap) {
        return scaleTo(bitmap, fitIn(bitmap.getWidth(), bitmap.getHeight(), LOW_SIZE));
    }

    private static Point fitIn(int width, int height, int max) {
        int longSide = Math.max(width, height);
        if (longSide <= max) {
            return new Point(width, height);
        }
        return new Point(Math.max(1, Math.round(width * (float) max / longSide)),
                Math.max(1, Math.round(height * (float) max / longSide)));
    }

    private static Bitmap scaleTo(Bitmap bitmap, Point size) {
        if (size.x == bitmap.getWidth() && size.y == bitmap.getHeight()) {
            return bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        return Bitmap.createScaledBitmap(bitmap, size.x, size.y, true);
    }

    /**
     * Draws fore over a copy of back: fore mirrored when invert, scaled by scale, turned by degree
     * (clockwise, degrees) about its centre, its centre at back's centre + translate (back
     * pixels), with opacity alpha (0-255).
     */
    public static Bitmap blendTowBitmap(Bitmap back, Bitmap fore, float degree, float scale, Point translate,
                                        int alpha, boolean invert) {
        Bitmap result = back.copy(Bitmap.Config.ARGB_8888, true);
        drawFore(new Canvas(result), result, fore, degree, scale, translate, alpha, invert);
        return result;
    }

    /** As blendTowBitmap, over back mirrored left to right. */
    public static Bitmap blendTowBitmapBgInvert(Bitmap back, Bitmap fore, float degree, float scale, Point translate,
                                                int alpha, boolean invert) {
        Bitmap result = Bitmap.createBitmap(back.getWidth(), back.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Matrix mirror = new Matrix();
        mirror.postScale(-1, 1, back.getWidth() / 2f, 0);
        canvas.drawBitmap(back, mirror, new Paint(Paint.FILTER_BITMAP_FLAG));
        drawFore(canvas, result, fore, degree, scale, translate, alpha, invert);
        return result;
    }

    private static void drawFore(Canvas canvas, Bitmap back, Bitmap fore, float degree, float scale, Point translate,
                                 int alpha, boolean invert) {
        Matrix matrix = new Matrix();
        matrix.postTranslate(-fore.getWidth() / 2f, -fore.getHeight() / 2f);
        matrix.postScale(invert ? -scale : scale, scale);
        matrix.postRotate(degree);
        matrix.postTranslate(back.getWidth() / 2f + translate.x, back.getHeight() / 2f + translate.y);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        paint.setAlpha(alpha);
        canvas.drawBitmap(fore, matrix, paint);
    }

    /** Saves to the gallery folder /Welrodor (PNG when the bitmap has alpha, else JPEG). */
    public static void saveMyBitmap(Activity activity, Bitmap bitmap) {
        File dir = new File(Environment.getExternalStorageDirectory() + SAVE_FOLDER);
        dir.mkdirs();
        boolean png = bitmap.hasAlpha();
        File file = new File(dir, TempUtil.getSystemTimeMillis() + (png ? ".png" : ".jpg"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        MediaScannerConnection.scanFile(activity, new String[]{file.getAbsolutePath()}, null, null);
    }

    /** The fonts the user put in /Welrodor/fonts (.ttf or .otf), named by file name. */
    public static List<TJTypeface> getTypefaces() {
        List<TJTypeface> typefaces = new ArrayList<>();
        File[] files = new File(Environment.getExternalStorageDirectory() + SAVE_FOLDER + "fonts").listFiles();
        if (files == null) {
            return typefaces;
        }
        for (File file : files) {
            String name = file.getName();
            String lower = name.toLowerCase();
            if (lower.endsWith(".ttf") || lower.endsWith(".otf")) {
                typefaces.add(new TJTypeface(Typeface.createFromFile(file), name.substring(0, name.length() - 4)));
            }
        }
        return typefaces;
    }
}
