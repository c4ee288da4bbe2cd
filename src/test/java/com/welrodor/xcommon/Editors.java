package com.welrodor.xcommon;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrodor.xcommon.tjbitmap.Info;
import com.welrodor.xcommon.tjbitmap.TJBitmap;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test helpers for the editor screens: images in the tool folder, touches, waiting. */
public class Editors {
    /** A w x h image in the tool folder, filled by argb(x, y). */
    public static Info image(Context ctx, int w, int h, java.util.function.IntBinaryOperator argb, int type) {
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = argb.applyAsInt(x, y);
            }
        }
        return new TJBitmap(ctx, Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888), type).getInfo();
    }

    public static int channel(Bitmap mask, int x, int y, int index) {
        return (mask.getPixel(x, y) >> (16 - 8 * index)) & 0xff;
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A one-finger stroke through the points (view coordinates), delivered to the view. */
    public static void stroke(View view, float[]... points) {
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            send(view, down, down + i * 20L, action, points[i]);
        }
        send(view, down, down + points.length * 20L, MotionEvent.ACTION_UP, points[points.length - 1]);
    }

    /** The points from a to b in steps of about step px. */
    public static float[][] line(float ax, float ay, float bx, float by, float step) {
        int n = Math.max(1, (int) (Math.hypot(bx - ax, by - ay) / step));
        float[][] p = new float[n + 1][];
        for (int i = 0; i <= n; i++) {
            p[i] = new float[]{ax + (bx - ax) * i / n, ay + (by - ay) * i / n};
        }
        return p;
    }

    /** A stroke over a w x h image fitted (centred) in the view, from (ax, ay) to (bx, by) in image pixels. */
    public static void strokeOnImage(View view, int w, int h, float ax, float ay, float bx, float by) {
        float s = Math.min(view.getWidth() / (float) w, view.getHeight() / (float) h);
        float ox = (view.getWidth() - w * s) / 2, oy = (view.getHeight() - h * s) / 2;
        stroke(view, line(ox + ax * s, oy + ay * s, ox + bx * s, oy + by * s, 6));
    }

    /** A blue square on red, 200 x 200, for the matting screens. */
    public static Info squareOnRed(Context ctx) {
        return image(ctx, 200, 200, (x, y) -> x >= 60 && x < 140 && y >= 60 && y < 140 ? 0xff2040e0 : 0xffe03020, 0);
    }

    /**
     * Taps the title of the screen, then each help page shown: the title counts the pages, each
     * tap turns to the next one, and a tap on the last closes the help. Returns the titles seen.
     */
    public static java.util.List<String> helpPages(android.app.Activity a) {
        a.findViewById(com.garvenor.tj.R.id.titleName).performClick();
        idle(100);
        android.app.Dialog help = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ViewGroup view = (ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) view.getChildAt(1);
        java.util.List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < 20 && help.isShowing(); i++) {
            titles.add(((TextView) view.getChildAt(0)).getText().toString());
            for (int c = 0; c < pager.getChildCount(); c++) {
                if (pager.getChildAt(c).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                    pager.getChildAt(c).performClick();
                    break;
                }
            }
            idle(400);
        }
        return titles;
    }

    private static void send(View view, long down, long time, int action, float[] p) {
        MotionEvent e = MotionEvent.obtain(down, time, action, p[0], p[1], 0);
        view.dispatchTouchEvent(e);
        e.recycle();
        idle(20);
    }

    /** Idles the main looper until the condition holds (at most 60 s), for work done on threads. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle(100);
        }
    }
}
