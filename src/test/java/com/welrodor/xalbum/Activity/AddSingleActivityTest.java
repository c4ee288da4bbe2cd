/*
 * Exercises the single-pick screen. open waits until the grid fills. A tap on a device picture
 * finishes with RESULT_OK and one Info under "info". The online source downloads the full picture
 * before returning it. With "to" set to 3, the tap opens CropActivity and leaves the picker open.
 */
package com.welrodor.xalbum.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.garvenor.tjutils.Constants;
import com.welrodor.xalbum.R;
import com.welrodor.xcommon.tjbitmap.Info;
import com.welrodor.xcommon.tjbitmap.TJBitmap;
import com.welrodor.xcrop.CropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics keeps real pixels, which the size and colour checks read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddSingleActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Album.startServer();
        Constants.showList = null;
    }

    private static void tap(GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    /**
     * The picture list fills asynchronously, so the grid is polled until it has at least one item.
     */
    private Activity open(Intent intent) throws Exception {
        Activity a = Robolectric.buildActivity(AddSingleActivity.class, intent).setup().get();
        GridView grid = a.findViewById(R.id.gridview);
        Album.until(() -> grid.getAdapter().getCount() > 0);
        return a;
    }

    @Test
    public void aDevicePictureIsReturnedAsItsInfo() throws Exception {
        // Modified 1 and 2: new.jpg, 60x40 and red, is the newest, so it sits at position 0.
        Album.devicePicture(ctx, "old.jpg", 40, 30, 0xff0000ff, 1);
        Album.devicePicture(ctx, "new.jpg", 60, 40, 0xffff0000, 2);
        Activity a = open(new Intent(ctx, AddSingleActivity.class)); // as BlendActivity: for a result
        GridView grid = a.findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());

        tap(grid, 0); // newest first
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        Info info = shadowOf(a).getResultIntent().getParcelableExtra("info");
        assertEquals(0, info.getType());
        Bitmap picked = new TJBitmap(ctx, info).getShowBitmap();
        assertEquals(60, picked.getWidth());
        // JPEG shifts colours slightly, so ranges are used: 0xffff0000 has red 255 and blue 0,
        // checked as red above 200 and blue below 60.
        int red = picked.getPixel(30, 20);
        assertTrue(((red >> 16) & 0xff) > 200 && (red & 0xff) < 60);
    }

    @Test
    public void anOnlineMaterialIsDownloadedAndReturned() throws Exception {
        Album.devicePicture(ctx, "a.jpg", 20, 20, 0xff00ff00, 1);
        Activity a = open(new Intent(ctx, AddSingleActivity.class));
        a.findViewById(R.id.pathTextLayout).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.rlayout_pop_online).performClick();
        GridView grid = a.findViewById(R.id.gridview);
        // showList is filled from the server's answer once the online view loads.
        Album.until(() -> Constants.showList != null);
        assertEquals(Constants.showList.getData().size(), grid.getAdapter().getCount());
        assertEquals("1", Constants.showList.getData().get(0).getPkid());

        tap(grid, 0); // mt/sh1.png: the full picture mt/or1.png
        Info info = shadowOf(a).getResultIntent().getParcelableExtra("info");
        assertEquals("1", info.getTitle());
        // Online materials come back with type 1.
        assertEquals(1, info.getType());
        assertNotNull(new TJBitmap(ctx, info).getShowBitmap());
    }

    @Test
    public void toThreeOpensTheCropScreenWithThePicture() throws Exception {
        // A half-transparent green PNG, alpha 0x80.
        Album.devicePicture(ctx, "a.png", 30, 30, 0x8000ff00, 1);
        Activity a = open(new Intent(ctx, AddSingleActivity.class).putExtra("to", 3).putExtra("share", 1)); // as TjToolActivity
        tap(a.findViewById(R.id.gridview), 0);

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), next.getComponent().getClassName());
        // The crop screen is asked for its box mode.
        assertTrue(next.getBooleanExtra("box", false));
        Info info = next.getParcelableExtra("info");
        // The Info handed to crop has type 1, unlike the 0 a device pick returns directly.
        assertEquals(1, info.getType());
        assertEquals(30, new TJBitmap(ctx, info).getShowBitmap().getWidth());
        // The picker stays open behind the crop screen.
        assertTrue(!a.isFinishing());
    }
}
