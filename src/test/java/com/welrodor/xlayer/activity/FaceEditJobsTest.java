/*
 * Drives FaceEditActivity under Robolectric with native graphics, starting it each time from an 80
 * x 100 all-magenta face info and checking what its buttons and touches leave behind. The gallery
 * test writes a cyan PNG to disk, puts its path in the static picked field and registers the Media
 * provider under the MediaStore authority, so the activity's lookup of the chosen picture gets
 * that path back. Composites are read by clicking a share button and decoding faceResult.png from
 * the tool folder. The gesture helpers build multi-pointer MotionEvents by hand and idle the main
 * looper once the finger lifts.
 */
package com.welrodor.xlayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.garvenor.tjutils.TestServer;
import com.welrodor.xalbum.Activity.TjToolActivity;
import com.welrodor.xcommon.utils.TempUtil;
import com.welrodor.xlayer.R;
import com.welrodor.xlayer.view.FaceLayout;
import com.welrodor.xlayer.view.LayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** FaceEditActivity's jobs after the template: the gallery background, gestures, save, share, home and back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceEditJobsTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Path that Media.query returns. It is static because Robolectric builds the provider from its
     * class, so the test can only hand it data through shared state; it must be set before the
     * activity queries.
     */
    static String picked;

    /** The device's picture table: one row, the picture the gallery hands back. */
    public static class Media extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the URI, projection, selection and order, and always answers with one row whose
         * only column is the DATA path column holding picked, so any picked row id gives the same
         * file.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{picked});
            return c;
        }

        /**
         * Only query matters to these tests; the other operations return null or 0 rows.
         */
        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues v) {
            return null;
        }

        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Before
    public void server() {
        // Resets TestServer before every test so each one starts from the same server state.
        TestServer.reset();
    }

    /** As SmartMattingActivity's next starts it: a magenta face, no downloaded template. */
    private Activity open() {
        // Both halves are magenta, so the face is one solid magenta block; the type argument 1
        // matches the layer images in the other test classes.
        Intent intent = new Intent(ctx, FaceEditActivity.class)
                .putExtra("info", LayerActivityTest.image(ctx, 80, 100, Color.MAGENTA, Color.MAGENTA, 1));
        // setup() runs create, start, resume and visible, so the views are laid out before the
        // tests read their sizes.
        return Robolectric.buildActivity(FaceEditActivity.class, intent).setup().get();
    }

    private static FaceLayout work(Activity a) {
        return (FaceLayout) a.findViewById(R.id.workLayout);
    }

    /**
     * No looper idling happens between the click and the decode, so this reads only what the click
     * wrote at once; decodeFile returns null when no file is there.
     */
    private static Bitmap shared(Activity a) {
        a.findViewById(R.id.shareWxBtn).performClick();
        return BitmapFactory.decodeFile(TempUtil.getToolDir(a) + "faceResult.png");
    }

    @Test
    public void aGalleryPictureBecomesTheBackgroundAndOnlyTheFaceStaysOnIt() throws Exception {
        File f = new File(ctx.getExternalFilesDir(null), "DCIM/sky.png");
        // The parent folders must exist before the stream opens, or FileOutputStream throws.
        f.getParentFile().mkdirs();
        // A 300 x 200 solid-cyan picture; PNG is lossless, so the quality value of 100 has no
        // effect.
        Bitmap sky = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        sky.eraseColor(Color.CYAN);
        try (FileOutputStream out = new FileOutputStream(f)) {
            sky.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        picked = f.getPath();
        // From here on, queries against the MediaStore authority reach Media.query.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);

        Activity a = open();
        a.findViewById(R.id.changeBgBtn).performClick();
        // getNextStartedActivity removes the pick intent from the shadow's queue, so it can be
        // answered exactly once.
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        // Answers with the pick URI plus row id 1; the provider ignores the id and returns picked.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(pick.getData(), "1")));

        // Taking a gallery background leaves a single layer in the work area.
        assertEquals(1, work(a).getLayerViews().size());
        Bitmap result = shared(a);
        // The composite takes the picture's 300 px width: (5, 5) shows the cyan background and the
        // centre (150, 100) shows the magenta face.
        assertEquals(300, result.getWidth());
        assertEquals(Color.CYAN, result.getPixel(5, 5));
        assertEquals(Color.MAGENTA, result.getPixel(150, 100));
    }

    /**
     * Gives pointer i the id i and the i-th coordinate pair. The action is passed as it stands, so
     * a two-point ACTION_MOVE carries both fingers at once and no ACTION_POINTER_DOWN is ever
     * sent.
     */
    private static MotionEvent event(int action, float[]... points) {
        int n = points.length;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        // Down and event times are 0, meta and button state 0, x and y precision 1, and device,
        // edge flags, source and flags 0.
        return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void gesture(View v, float[]... steps) {   // one finger: down, moves, up
        v.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, steps[0]));
        for (int i = 1; i < steps.length; i++) v.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, steps[i]));
        // UP repeats the last position, so lifting adds no movement.
        v.dispatchTouchEvent(event(MotionEvent.ACTION_UP, steps[steps.length - 1]));
        // Runs anything the touch handling posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theFaceIsChosenByATapThenDraggedPinchedAndRotated() {
        Activity a = open();
        FaceLayout work = work(a);
        // The face is taken from index 1 of the layer list.
        LayerView face = work.getLayerViews().get(1);
        float cx = work.getWidth() / 2f, cy = work.getHeight() / 2f;
        // A single tap at the work area's centre, where the face sits, is expected to pick it for
        // editing and hide the title bar.
        gesture(work, new float[]{cx, cy});
        assertEquals(View.INVISIBLE, a.findViewById(R.id.titleBar).getVisibility());

        // The drag goes from the centre through (+10, +10) to (+30, +20); the face's offset must
        // equal the whole finger travel, (30, 20), so moves add up their deltas.
        gesture(work, new float[]{cx, cy}, new float[]{cx + 10, cy + 10}, new float[]{cx + 30, cy + 20});
        assertEquals(new Point(30, 20), face.getOffsetPoint());

        int width = face.getLayerWidth();
        float x = cx + 30, y = cy + 20;
        // The first finger goes down 20 px above where the drag left the face.
        work.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, new float[]{x, y - 20}));
        for (int d = 20; d <= 30; d += 5) {                   // fingers 40 px apart, then 60 px
            work.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, new float[]{x, y - d}, new float[]{x, y + d}));
        }
        // The first two-finger move sets a 40 px span (d = 20); steps at d = 25 and d = 30 open it
        // to 60 px, so the width must grow by 60 / 40 = 1.5, within 2 px.
        assertEquals(width * 3 / 2, face.getLayerWidth(), 2);
        for (int deg = 5; deg <= 20; deg += 5) {              // the second finger turns round the first
            // The first finger stays at (x, y - 30) and the second sits 60 px away at angle r =
            // deg - 90. At deg = 0 that is (x, y + 30), where the pinch left it; four 5-degree
            // steps end at 20 degrees, which the face's rotation must match within 0.5.
            double r = Math.toRadians(deg - 90);
            work.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, new float[]{x, y - 30},
                    new float[]{(float) (x - 60 * Math.cos(r)), (float) (y - 30 - 60 * Math.sin(r))}));
        }
        work.dispatchTouchEvent(event(MotionEvent.ACTION_UP, new float[]{x, y - 30}));
        assertEquals(20f, face.getRotation(), 0.5f);

        // Done ends face editing and brings the title bar back.
        a.findViewById(R.id.editDoneBtn).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.titleBar).getVisibility());
    }

    @Test
    public void thePictureIsSavedToTheGalleryAndShared() {
        Activity a = open();
        // Save is expected to write exactly one PNG into this gallery folder under external
        // storage; listFiles returns null if the folder was never made.
        File gallery = new File(Environment.getExternalStorageDirectory() + "/Welrodor/");
        a.findViewById(R.id.saveBtn).performClick();
        File[] saved = gallery.listFiles((d, n) -> n.endsWith(".png"));
        assertEquals(1, saved.length);
        // A magenta pixel at (200, 200) means the saved image is at least 201 px each way, larger
        // than the 80 x 100 face info.
        assertEquals(Color.MAGENTA, BitmapFactory.decodeFile(saved[0].getPath()).getPixel(200, 200));

        File result = new File(TempUtil.getToolDir(a) + "faceResult.png");
        // Unlike shared(), this share click is followed by idling the main looper before the file
        // and the toast are read.
        a.findViewById(R.id.shareWbBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.MAGENTA, BitmapFactory.decodeFile(result.getPath()).getPixel(200, 200));
        // The expected toast is the activity's success message for sharing.
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeAsksThenOpensTheToolMenuAndBackLeaves() {
        Activity a = open();
        // Home first asks through a dialog; only its positive button leads on.
        a.findViewById(R.id.homeBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming starts TjToolActivity but is expected to leave this activity running.
        assertEquals(TjToolActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!a.isFinishing());
        // Back is expected to finish the activity.
        a.findViewById(R.id.back).performClick();
        assertTrue(a.isFinishing());
    }
}
