/*
 * Shared helpers for the album tests. startServer resets the test server and registers Media under
 * the media store authority, so the pickers' queries read only rows the tests insert.
 * devicePicture writes a one-colour picture and adds its row. until idles the main looper, where
 * the Volley and worker-thread answers land, until a condition holds.
 */
package com.welrodor.xalbum.Activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.garvenor.tjutils.TestServer;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helpers of the album, release and share screens: the device's picture rows, pictures on disk, waiting. */
final class Album {

    /** The media store's picture table: rows the test inserts, answered as the pickers query. */
    public static class Media extends ContentProvider {
        /**
         * Rows are kept in insertion order; startServer registers a new provider each time, so
         * rows do not carry over between tests.
         */
        final List<ContentValues> rows = new ArrayList<>();

        public boolean onCreate() {
            return true;
        }

        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            return uri;
        }

        /**
         * Ignores the uri, projection, selection and sortOrder. It returns only DATA and
         * MIME_TYPE, oldest DATE_MODIFIED first. args act as a MIME filter: null keeps every row,
         * while {"image/png"} keeps only PNG rows.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE});
            List<ContentValues> sorted = new ArrayList<>(rows);
            // Every row needs DATE_MODIFIED to unbox; devicePicture always sets it.
            sorted.sort((a, b) -> Long.compare(a.getAsLong(MediaStore.Images.Media.DATE_MODIFIED), b.getAsLong(MediaStore.Images.Media.DATE_MODIFIED)));
            for (ContentValues v : sorted) {
                if (args == null || Arrays.asList(args).contains(v.getAsString(MediaStore.Images.Media.MIME_TYPE))) {
                    c.addRow(new Object[]{v.get(MediaStore.Images.Media.DATA), v.get(MediaStore.Images.Media.MIME_TYPE)});
                }
            }
            return c;
        }

        /**
         * The remaining operations do nothing.
         */
        public String getType(Uri uri) {
            return null;
        }

        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    static void startServer() {
        // The server is reset before the provider is registered.
        TestServer.reset();
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    /** Writes a w x h picture of one colour and adds its row to the media store. */
    static String devicePicture(Context ctx, String name, int w, int h, int color, long modified) throws Exception {
        // Written under the app's external files folder, in a DCIM subfolder.
        File f = new File(ctx.getExternalFilesDir(null), "DCIM/" + name);
        writePicture(f, w, h, color);
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, f.getPath());
        // The MIME type follows the name: ".png" gives image/png, anything else image/jpeg.
        v.put(MediaStore.Images.Media.MIME_TYPE, name.endsWith(".png") ? "image/png" : "image/jpeg");
        v.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
        ctx.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return f.getPath();
    }

    static void writePicture(File f, int w, int h, int color) throws Exception {
        // Creates the DCIM folder on first use.
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The format follows the file name; PNG ignores the quality 95.
            b.compress(f.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    /** Runs the main looper until the condition holds (worker threads, Volley, the server), at most 10 s. */
    static void until(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms is about 10 s. The looper is idled before each check so callbacks
        // already posted run first.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    private Album() {
    }
}
