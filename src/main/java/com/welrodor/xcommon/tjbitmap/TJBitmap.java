package com.welrodor.xcommon.tjbitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.garvenor.tj.imageprocessingkits.ImageBasicOperation;
import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.ImageDealUtil;
import com.welrodor.xcommon.utils.CommonUtil;
import com.welrodor.xcommon.utils.TempUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The image being edited, kept as files in the tool folder and named by its Info:
 * type 0 rgba&lt;title&gt;.jpg, type 1 rgba&lt;title&gt;.png, type 2 ("couple") rgba&lt;title&gt;.jpg
 * for the RGB plus mask&lt;title&gt;.jpg, an RGB image whose channels 0/1/2 each hold an alpha
 * (0 the original alpha, 1 the edited one, 2 a temporary one). The files the mask screen reads
 * (back, rgb-mask) and the temporary alpha sit beside them. Every write replaces the files in
 * place, under the same title.
 */
public class TJBitmap {
    private final Context context;
    private Info info;

    public TJBitmap(Context context, Info info) {
        this.context = context;
        this.info = info;
    }

    /** Stores a new image under a new title. */
    public TJBitmap(Context context, Bitmap bitmap, int type) {
        this(context, bitmap, new Info(createTitle(), type));
    }

    /** Stores the bitmap under the given info. */
    public TJBitmap(Context context, Bitmap bitmap, Info info) {
        this(context, info);
        updateBitmap(bitmap);
    }

    private static long lastMillis;

    /**
     * &lt;millis&gt;c&lt;uid&gt;m&lt;uid&gt;, with c0m0 when nobody is logged in. Two titles made in the
     * same millisecond get successive numbers, so they never name the same files.
     */
    public static synchronized String createTitle() {
        long millis = Math.max(TempUtil.getSystemTimeMillis(), lastMillis + 1);
        lastMillis = millis;
        String uid = Constants.userID == null || "".equals(Constants.userID) ? "0" : Constants.userID;
        return millis + "c" + uid + "m" + uid;
    }

    public Info getInfo() {
        return info;
    }

    public void updateInfo(Info info) {
        this.info = info;
    }

    /* ---------------- reads ---------------- */

    /** The image as shown: RGBA for types 0 and 1, RGB combined with the mask for a couple. */
    public Bitmap getShowBitmap() {
        if (info.type != 2) {
            return decode(rgbaName());
        }
        Bitmap rgb = getRGBBitmap();
        Bitmap mask = getMaskBitmap();
        if (rgb == null || mask == null) {
            return null;
        }
        return ImageBasicOperation.combineRgbAndMask(rgb, mask);
    }

    public Bitmap getScaleShowBitmap() {
        Bitmap show = getShowBitmap();
        return show == null ? null : CommonUtil.scaleBitmap2Show(show);
    }

    /** The opaque RGB image. */
    public Bitmap getRGBBitmap() {
        Bitmap bitmap = decode(rgbaName());
        if (info.type == 1 && bitmap != null) {
            return split(bitmap)[0];
        }
        return bitmap;
    }

    /** The 3-channel mask; for types 0 and 1 it is made from the image's alpha. */
    public Bitmap getMaskBitmap() {
        if (info.type == 2) {
            return decode(maskName());
        }
        Bitmap bitmap = decode(rgbaName());
        return bitmap == null ? null : split(bitmap)[1];
    }

    public Bitmap readMaskchannelByIndex(int index) {
        return ImageBasicOperation.readMaskchannelWithIndex(getMaskBitmap(), index);
    }

    /** The file name (without suffix) TempUtil.getBitmapInTempByName reads the mask from. */
    public String getMaskName() {
        return "mask" + info.title;
    }

    /* ---------------- conversion and copies ---------------- */

    /**
     * Turns a type 0 or 1 image into a couple: the RGB plus a mask whose three channels all hold
     * the image's alpha. The Info itself becomes type 2, so every holder of it follows.
     */
    public void change2Couple() {
        if (info.type == 2) {
            return;
        }
        Bitmap bitmap = decode(rgbaName());
        if (bitmap == null) {
            return;
        }
        Bitmap[] parts = split(bitmap);
        if (info.type == 1 && !write(parts[0], "rgba" + info.title + ".jpg")) {
            return;
        }
        if (!write(parts[1], maskName())) {
            return;
        }
        info.type = 2;
    }

    /** A copy of the files under a new title. */
    public TJBitmap copyTJBitmap() {
        Info copy = new Info(createTitle(), info.type);
        for (String[] names : fileNames(info.title, copy.title)) {
            copyFile(names[0], names[1]);
        }
        return new TJBitmap(context, copy);
    }

    /** Gives the title the user ids: &lt;millis&gt;c&lt;cid&gt;m&lt;mid&gt;, and renames the files. */
    public void renameById(String cid, String mid) {
        int c = info.title.indexOf('c');
        String newTitle = (c < 0 ? info.title : info.title.substring(0, c)) + "c" + cid + "m" + mid;
        if (newTitle.equals(info.title)) {
            return;
        }
        for (String[] names : fileNames(info.title, newTitle)) {
            new File(path(names[0])).renameTo(new File(path(names[1])));
        }
        info.title = newTitle;
    }

    public void delete() {
        for (String[] names : fileNames(info.title, info.title)) {
            new File(path(names[0])).delete();
        }
    }

    /* ---------------- the mask screen's bitmaps, the temporary alpha ---------------- */

    public void createBackBitmap(Bitmap bitmap) {
        write(bitmap, "back" + info.title + ".png");
    }

    public Bitmap getBackBitmap() {
        return decode("back" + info.title + ".png");
    }

    public void createRgbMaskBitmap(Bitmap bitmap) {
        write(bitmap, "rgbmask" + info.title + ".png");
    }

    public Bitmap getRgbMaskBitmap() {
        return decode("rgbmask" + info.title + ".png");
    }

    public void saveTemAlpha(Bitmap bitmap) {
        write(bitmap, "temalpha" + info.title + ".png");
    }

    public Bitmap getTemAlpha() {
        return decode("temalpha" + info.title + ".png");
    }

    /* ---------------- writes ---------------- */

    /** Replaces the whole image; a couple gets the RGB and a mask made from the alpha. */
    public void updateBitmap(Bitmap bitmap) {
        if (info.type == 2) {
            Bitmap[] parts = split(bitmap);
            modifyRGBAndMask(parts[0], parts[1]);
        } else {
            write(bitmap, rgbaName());
        }
    }

    public void modifyBitmap(Bitmap bitmap) {
        updateBitmap(bitmap);
    }

    public void updateRGBBitmap(Bitmap bitmap) {
        write(bitmap, rgbaName());
    }

    public void modifyRGBBitmap(Bitmap bitmap) {
        updateRGBBitmap(bitmap);
    }

    public void updateMaskBitmap(Bitmap mask) {
        write(mask, maskName());
    }

    public void modifyMaskBitmap(Bitmap mask) {
        updateMaskBitmap(mask);
    }

    public void modifyRGBAndMask(Bitmap rgb, Bitmap mask) {
        updateRGBBitmap(rgb);
        updateMaskBitmap(mask);
    }

    /* ---------------- files ---------------- */

    private String rgbaName() {
        return "rgba" + info.title + (info.type == 1 ? ".png" : ".jpg");
    }

    private String maskName() {
        return getMaskName() + ".jpg";
    }

    /** Every file a title may have, paired with the same file under another title. */
    private static String[][] fileNames(String from, String to) {
        String[] kinds = {"rgba%s.jpg", "rgba%s.png", "mask%s.jpg", "back%s.png", "rgbmask%s.png", "temalpha%s.png"};
        String[][] names = new String[kinds.length][];
        for (int i = 0; i < kinds.length; i++) {
            names[i] = new String[]{String.format(kinds[i], from), String.format(kinds[i], to)};
        }
        return names;
    }

    private String path(String fileName) {
        return TempUtil.getToolDir(context) + TempUtil.encryptName(fileName);
    }

    private Bitmap decode(String fileName) {
        return BitmapFactory.decodeFile(path(fileName));
    }

    /** Writes the bitmap to the tool folder; false when the file could not be written. */
    private boolean write(Bitmap bitmap, String fileName) {
        Bitmap.CompressFormat format = fileName.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(path(fileName))) {
            return bitmap.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void copyFile(String from, String to) {
        if (new File(path(from)).exists()) {
            ImageDealUtil.copyFile(path(from), path(to));
        }
    }

    /** Splits an image into its opaque RGB and a mask holding its alpha in all three channels. */
    private static Bitmap[] split(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] mask = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int a = pixels[i] >>> 24;
            mask[i] = 0xff000000 | (a << 16) | (a << 8) | a;
            pixels[i] |= 0xff000000;
        }
        return new Bitmap[]{Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888),
                Bitmap.createBitmap(mask, w, h, Bitmap.Config.ARGB_8888)};
    }
}
