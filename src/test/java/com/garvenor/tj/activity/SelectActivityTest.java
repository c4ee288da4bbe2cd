/*
 * Replaces the media store with a provider under the authority "media" that always returns the
 * same two image paths in a fixed order. It checks that SelectActivity's grid lists them newest
 * first, that a tapped position is kept in SelectActivity.selectedIndex, and that a second visit
 * adds no duplicates. SplashActivity.imagePaths is static, so each test clears it first and
 * earlier tests cannot change the counts. Both tests poll the main looper because the grid's
 * adapter appears only after loading ends.
 */
package com.garvenor.tj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;

import com.garvenor.tj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectActivityTest {

    /** The media store as the device gives it: rows in the order asked for, oldest first. */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String sel, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            c.addRow(new Object[] {"/sdcard/DCIM/old.jpg"});
            c.addRow(new Object[] {"/sdcard/DCIM/new.png"});
            return c;
        }
        /**
         * Read-only: the other operations do nothing and return null or 0.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void theGridShowsTheAlbumNewestFirstAndATapIsRemembered() throws Exception {
        // Registering under "media" sends the screen's media queries to Media.
        Robolectric.setupContentProvider(Media.class, "media");
        SplashActivity.imagePaths.clear();
        SelectActivity a = Robolectric.buildActivity(SelectActivity.class).setup().get();
        GridView grid = (GridView) a.findViewById(R.id.id_gridview);
        // Up to 50 rounds of 50 ms, about 2.5 s. Each round sleeps the test thread to let the
        // loading thread work, then idles the main looper to run what it posted.
        for (int i = 0; i < 50 && grid.getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, grid.getAdapter().getCount());
        // new.png is first in the grid although the provider returned it second.
        assertEquals("/sdcard/DCIM/new.png", grid.getAdapter().getItem(0));
        // Tapping position 1 stores 1 in the static selectedIndex.
        grid.performItemClick(null, 1, 1);
        assertEquals(1, SelectActivity.selectedIndex);
        a.findViewById(R.id.koutu_back_home).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void aSecondVisitShowsEachImageOnce() throws Exception {
        Robolectric.setupContentProvider(Media.class, "media");
        SplashActivity.imagePaths.clear();
        GridView grid = null;
        // Two screens are opened in turn over the same static path list. The final count must stay
        // 2 rather than grow to 4.
        for (int visit = 0; visit < 2; visit++) {
            SelectActivity a = Robolectric.buildActivity(SelectActivity.class).setup().get();
            grid = (GridView) a.findViewById(R.id.id_gridview);
            for (int i = 0; i < 50 && grid.getAdapter() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        assertEquals(2, grid.getAdapter().getCount());
    }
}
