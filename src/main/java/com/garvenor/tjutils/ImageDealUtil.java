/*
 * Turns text and pictures into the forms the server uses and resizes pictures. Text goes to and
 * from Base64 of its UTF-8 bytes, and bitmaps become JPEG bytes or scaled copies. The Base64
 * helpers are instance methods and the scaling helpers are static.
 */
package com.garvenor.tjutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Names and texts travel Base64-encoded (UTF-8); the bitmap helpers of the upload and resize screens.
 */
public class ImageDealUtil {

    public String base(String text) {
        // NO_WRAP keeps the result on one line, with no line breaks inside a form value.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public String basedecode(String text) {
        if (text == null) {
            return "";
        }
        // DEFAULT decoding also accepts input broken into lines; text that is not Base64 makes
        // Android's decoder throw IllegalArgumentException.
        return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
    }

    public String Bitmap2StrByBase64(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG has no alpha channel, so transparent areas do not survive the encoding.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** Reads a picture from a web address or a file path. */
    public Bitmap changeToBitmap(String path) throws InterruptedException {
        // A path starting with "http" is opened as a URL, which blocks, so the call must not run
        // on the main thread; a read failure gives null.
        try (InputStream in = path.startsWith("http") ? new URL(path).openStream() : new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** Lowers the JPEG quality until the picture takes at most maxKb kilobytes. */
    public static Bitmap compSize(Bitmap bitmap, int maxKb) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Integer division rounds the size down, so with maxKb 100 a result of 100.9 KB passes.
        // Quality steps 100, 90 and so on down to 10, and stops at 10 even if the result is still
        // too large.
        while (out.size() / 1024 > maxKb && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        byte[] bytes = out.toByteArray();
        // The decoded bitmap keeps the original pixel size; only the compression artefacts of the
        // chosen quality carry over.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Bitmap compSize(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Sides are rounded: 1000 x 600 at 0.5 gives 500 x 300, and at 0.333 gives 333 x 200.
     */
    public static Bitmap changeByRatio(Bitmap bitmap, double ratio) {
        return Bitmap.createScaledBitmap(bitmap, (int) Math.round(bitmap.getWidth() * ratio),
                (int) Math.round(bitmap.getHeight() * ratio), true);
    }

    public static void copyFile(String src, String dst) {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // A failure is printed and swallowed, so the method returns normally either way.
            e.printStackTrace();
        }
    }
}
