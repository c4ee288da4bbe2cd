/*
 * Exercises TJBitmap's files in the tool folder: images saved as JPEG (type 0) or PNG (type 1)
 * under a title built from a number and the user id, split into an RGB file and a mask file (type
 * 2), then copied, renamed, deleted, or read back as null when missing. Each test writes through
 * one TJBitmap and checks through a separate one built from an Info title and type. JPEG results
 * are compared with a per-channel tolerance.
 */
package com.welrodor.xcommon.tjbitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.robolectric.RuntimeEnvironment;

import com.garvenor.tj.imageprocessingkits.ImageBasicOperation;
import com.garvenor.tjutils.Constants;
import com.welrodor.xcommon.utils.TempUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** TJBitmap as the editors use it: files in the tool folder named by the Info. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TJBitmapTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @After
    public void logout() {
        // Constants.userID is static, so it is cleared after each test; left at "42" it would
        // change the titles that later tests create.
        Constants.userID = null;
    }

    /** Left half opaque red, right half blue at alpha 80. */
    private static Bitmap halfTransparent() {
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                // Columns 0 to 3 are opaque red and columns 4 to 7 blue at alpha 80, so (1, 2) and
                // (6, 2) sample one half each.
                b.setPixel(x, y, x < 4 ? Color.RED : Color.argb(80, 0, 0, 255));
            }
        }
        return b;
    }

    private static void assertNear(int expected, int actual) {
        for (int shift = 0; shift < 32; shift += 8) {
            // Unsigned shifts 0, 8, 16 and 24 take blue, green, red and alpha in turn; each may
            // differ by at most 6 to allow for JPEG rounding.
            int e = expected >>> shift & 0xff, a = actual >>> shift & 0xff;
            assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual), Math.abs(e - a) <= 6);
        }
    }

    private boolean exists(String name) {
        // The name is appended straight to the tool directory path.
        return new File(TempUtil.getToolDir(ctx) + name).exists();
    }

    @Test
    public void jpegAndPngAreSavedUnderTheirNamesAndReadBack() {
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(40, 160, 90));
        TJBitmap jpeg = new TJBitmap(ctx, photo, 0);
        String title = jpeg.getInfo().getTitle();
        // With no user id, the title is digits followed by c0m0.
        assertTrue(title, title.matches("\\d+c0m0"));
        assertTrue(exists("rgba" + title + ".jpg"));
        Bitmap back = new TJBitmap(ctx, new Info(title, 0)).getShowBitmap();
        assertNear(Color.rgb(40, 160, 90), back.getPixel(3, 3));
        // the mask of an opaque image is white in every channel
        assertEquals(Color.WHITE, new TJBitmap(ctx, new Info(title, 0)).getMaskBitmap().getPixel(0, 0));

        Constants.userID = "42";
        TJBitmap png = new TJBitmap(ctx, halfTransparent(), 1);
        String pngTitle = png.getInfo().getTitle();
        // With user id 42 both id slots of the title carry 42, and the different title means the
        // second save does not overwrite the first.
        assertTrue(pngTitle, pngTitle.matches("\\d+c42m42"));
        assertNotEquals(title, pngTitle);
        TJBitmap read = new TJBitmap(ctx, new Info(pngTitle, 1));
        assertEquals(Color.argb(80, 0, 0, 255), read.getShowBitmap().getPixel(6, 2));
        // The RGB bitmap drops alpha, leaving opaque blue; the mask holds alpha 80 as grey 80 in
        // every channel, and the opaque half reads white.
        assertEquals(Color.BLUE, read.getRGBBitmap().getPixel(6, 2));
        assertEquals(Color.rgb(80, 80, 80), read.getMaskBitmap().getPixel(6, 2));
        assertEquals(Color.WHITE, read.getMaskBitmap().getPixel(1, 2));
    }

    @Test
    public void change2CoupleSplitsImageAndMaskAndTheMaskChannelsAreWrittenAndRead() {
        Info info = new TJBitmap(ctx, halfTransparent(), 1).getInfo();
        TJBitmap couple = new TJBitmap(ctx, info);
        couple.change2Couple();
        // the caller's own Info follows, as PerspectiveActivity reads it right after
        assertEquals(2, info.getType());
        assertSame(info, couple.getInfo());
        assertTrue(exists("rgba" + info.getTitle() + ".jpg"));
        // A couple is two JPEG files: the RGB under rgba plus the title, and the mask under the
        // TJBitmap's mask name.
        assertTrue(exists(couple.getMaskName() + ".jpg"));
        couple.change2Couple(); // a couple stays as it is
        assertEquals(2, info.getType());

        // Reading type 2 joins the two files, so the blue half gets its alpha 80 back within
        // tolerance.
        TJBitmap read = new TJBitmap(ctx, new Info(info.getTitle(), 2));
        assertNear(Color.argb(80, 0, 0, 255), read.getShowBitmap().getPixel(6, 2));
        assertNear(Color.RED, read.getShowBitmap().getPixel(1, 2));

        // the mask screen's way: a new alpha into channel 1 (everything cut to 30)
        Bitmap alpha = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        alpha.eraseColor(Color.rgb(30, 30, 30));
        // Only channel 1 of the mask is replaced by the grey-30 image; the other channels are
        // kept.
        read.modifyMaskBitmap(ImageBasicOperation.writeMaskchannelWithIndex(read.getMaskBitmap(), alpha, 1));
        TJBitmap again = new TJBitmap(ctx, info);
        // Channel 1 reads back 30 and channel 0 stays white, and the shown alpha follows channel
        // 1: red at (1, 1) is now alpha 30.
        assertNear(Color.rgb(30, 30, 30), again.readMaskchannelByIndex(1).getPixel(1, 1));
        assertNear(Color.WHITE, again.readMaskchannelByIndex(0).getPixel(1, 1));
        assertNear(Color.argb(30, 255, 0, 0), again.getShowBitmap().getPixel(1, 1));
        // getMaskBitmap is expected to match the mask file read directly by name.
        assertEquals(TempUtil.getBitmapInTempByName(ctx, again.getMaskName()).getPixel(1, 1),
                again.getMaskBitmap().getPixel(1, 1));
    }

    @Test
    public void copyAndRenameKeepThePixels() {
        TJBitmap original = new TJBitmap(ctx, halfTransparent(), 1);
        // Gives the original a back bitmap so the copy can be checked for one too.
        original.createBackBitmap(halfTransparent());
        TJBitmap copy = original.copyTJBitmap();
        assertNotEquals(original.getInfo().getTitle(), copy.getInfo().getTitle());
        assertTrue(copy.getShowBitmap().sameAs(original.getShowBitmap()));
        assertTrue(copy.getBackBitmap().sameAs(original.getBackBitmap()));

        String oldTitle = original.getInfo().getTitle();
        original.renameById("7", "9");
        String newTitle = original.getInfo().getTitle();
        // Renaming keeps the digits before the first c and replaces both ids, so for example
        // 123c0m0 becomes 123c7m9; the old PNG must be gone.
        assertEquals(oldTitle.substring(0, oldTitle.indexOf('c')) + "c7m9", newTitle);
        assertFalse(exists("rgba" + oldTitle + ".png"));
        // Reading by the new title returns the same pixels as the copy made before the rename.
        assertTrue(new TJBitmap(ctx, new Info(newTitle, 1)).getShowBitmap().sameAs(copy.getShowBitmap()));

        copy.delete();
        // delete removes the PNG and clears the back bitmap as well.
        assertFalse(exists("rgba" + copy.getInfo().getTitle() + ".png"));
        assertNull(copy.getBackBitmap());
    }

    @Test
    public void aMissingFileReadsAsNull() {
        // For a title with no saved file, every getter returns null rather than throwing, for both
        // the PNG and the couple type.
        TJBitmap missing = new TJBitmap(ctx, new Info("1c0m0", 1));
        assertNull(missing.getShowBitmap());
        assertNull(missing.getRGBBitmap());
        assertNull(missing.getMaskBitmap());
        assertNull(new TJBitmap(ctx, new Info("1c0m0", 2)).getShowBitmap());
        assertNull(TempUtil.getBitmapInTempByName(ctx, "mask1c0m0"));
    }
}
