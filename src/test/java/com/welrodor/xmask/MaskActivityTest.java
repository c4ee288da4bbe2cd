/*
 * Drives the mask editor under Robolectric with native graphics and reads the edited mask back
 * from the result the editor returns. Each test builds its intent with start, opens the screen
 * with open, acts through strokeAt or button clicks, and usually ends with doneMask. doneMask
 * presses done and rebuilds the mask from the returned info. Pixels are then checked against
 * thresholds on single channels, so a stroke must land inside the film for the checked points to
 * change. One test also runs the matting screen and hands its result back, reusing
 * MatActivityTest.matSquare.
 */
package com.welrodor.xmask;

import static com.welrodor.xcommon.Editors.channel;
import static com.welrodor.xcommon.Editors.idle;
import static com.welrodor.xcommon.Editors.line;
import static com.welrodor.xcommon.Editors.stroke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import com.garvenor.tj.imageprocessingkits.ImageBasicOperation;
import com.welrodor.xcommon.Editors;
import com.welrodor.xcommon.tjbitmap.Info;
import com.welrodor.xcommon.tjbitmap.TJBitmap;
import com.welrodor.xcommon.utils.CommonUtil;
import com.welrodor.xcommon.utils.TempUtil;
import com.welrodor.xmask.view.AlphaPaintingView;
import com.welrodor.xmat.activity.MatActivity;
import com.welrodor.xmat.activity.MatActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MaskActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** An opaque 200x200 couple, prepared as the callers do (mosaic back, rgb mask). */
    private Intent start(String extra) {
        // "square" picks the square-on-red image; any other value, null included, gets a 200 by
        // 200 image of one opaque colour, so every pixel starts alike before a stroke.
        Info info = "square".equals(extra) ? Editors.squareOnRed(ctx) : Editors.image(ctx, 200, 200, (x, y) -> 0xff3366cc, 0);
        TJBitmap tj = new TJBitmap(ctx, info);
        tj.change2Couple();
        Bitmap rgba = CommonUtil.scaleBitmap2Show(tj.getRGBBitmap());
        // The mosaic back is sized from the scaled RGB bitmap, not from the source, so it matches
        // what the screen shows.
        tj.createBackBitmap(ImageBasicOperation.getMosaic(rgba.getWidth(), rgba.getHeight()));
        tj.createRgbMaskBitmap(rgba);
        Intent intent = new Intent(ctx, MaskActivity.class).putExtra("info", tj.getInfo());
        // "square" only chooses the image and never becomes an extra; any other non-null value,
        // such as "box" or "fromBlend", is added as a true boolean flag.
        return extra == null || "square".equals(extra) ? intent : intent.putExtra(extra, true);
    }

    /**
     * Depth-first search of the view tree that returns the first AlphaPaintingView found, or null
     * when there is none; strokeAt needs one inside the work layout.
     */
    private static AlphaPaintingView painting(View v) {
        if (v instanceof AlphaPaintingView) return (AlphaPaintingView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                AlphaPaintingView p = painting(((ViewGroup) v).getChildAt(i));
                if (p != null) return p;
            }
        }
        return null;
    }

    /** A horizontal stroke across the film at the given fraction of its height, through the work area. */
    private static void strokeAt(Activity a, float fy) {
        View work = a.findViewById(R.id.workLayout);
        AlphaPaintingView p = painting(work);
        int[] pl = new int[2], wl = new int[2];
        p.getLocationInWindow(pl);
        work.getLocationInWindow(wl);
        // The stroke is sent to the work layout, so the film's offset inside it (the difference of
        // their window locations) is added to every point, and y is that offset plus fy of the
        // film height.
        float ox = pl[0] - wl[0], oy = pl[1] - wl[1], y = oy + p.getHeight() * fy;
        // The line spans 20% to 80% of the film width, so on a 200 wide mask it covers about x 40
        // to 160 and always crosses x 100.
        stroke(work, line(ox + p.getWidth() * 0.2f, y, ox + p.getWidth() * 0.8f, y, 8));
    }

    private Bitmap doneMask(Activity a) {
        a.findViewById(R.id.done).performClick();
        // Lets the finishing work run before the result code and intent are read.
        idle(600);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The result carries only the Info; the mask bitmap is rebuilt from it through TJBitmap.
        Info info = shadowOf(a).getResultIntent().getParcelableExtra("info");
        return new TJBitmap(ctx, info).getMaskBitmap();
    }

    private Activity open(Intent intent) {
        // setup takes the activity through create, start and resume, and the idle lets posted
        // layout run so views have sizes before stroke points are computed.
        Activity a = Robolectric.buildActivity(MaskActivity.class, intent).setup().get();
        idle(500);
        return a;
    }

    @Test
    public void eraseStrokeClearsAlphaAlongItsPathAndUndoGivesItBack() {
        Activity a = open(start(null));
        // At 0.3 of the height this stroke crosses about row 60 of the 200 high mask; the later
        // one at 0.7 crosses about row 140.
        strokeAt(a, 0.3f);
        // Two undo clicks follow one stroke: the stroke is taken back, as row 60 shows below, and
        // the latest toast after both clicks must be the message checked next.
        a.findViewById(R.id.undoBtn).performClick();
        a.findViewById(R.id.undoBtn).performClick();
        assertEquals("只能撤销五步！", ShadowToast.getTextOfLatestToast());
        strokeAt(a, 0.7f);

        Bitmap mask = doneMask(a);
        // Edits are read on channel 1; channel 0 at the same point must keep its high value, so
        // the erase leaves that channel alone.
        assertTrue(channel(mask, 100, 140, 1) < 60);   // on the kept stroke
        assertTrue(channel(mask, 100, 60, 1) > 200);   // the undone stroke
        assertTrue(channel(mask, 100, 10, 1) > 200);   // untouched
        assertTrue(channel(mask, 100, 140, 0) > 200);  // the original alpha stays
    }

    @Test
    public void fromBlendEditsChannelTwoThatBlendReadsAndKeepsChannelOne() {
        // With fromBlend the same kind of stroke must lower channel 2 instead, and channel 1 stays
        // high.
        Activity a = open(start("fromBlend"));
        strokeAt(a, 0.5f);
        Bitmap mask = doneMask(a);
        assertTrue(channel(mask, 100, 100, 2) < 60);
        assertTrue(channel(mask, 100, 100, 1) > 200);
    }

    @Test
    public void revertInvertsTheSelection() {
        Activity a = open(start(null));
        // Channel 1 starts high on untouched points, as the first test shows, so after the invert
        // the centre must read low.
        a.findViewById(R.id.revertBtn).performClick();
        idle(500);
        Bitmap mask = doneMask(a);
        assertTrue(channel(mask, 100, 100, 1) < 60);
    }

    @Test
    public void smartMattingOnTheMatScreenBecomesTheMask() throws Exception {
        Activity a = open(start("square"));
        a.findViewById(R.id.matBtn).performClick();
        // The mat screen is started for a result with tempChannel set; the test builds that screen
        // from the same intent, mats the square there, and hands its result back as the system
        // would.
        Intent toMat = shadowOf(a).getNextStartedActivityForResult().intent;
        assertTrue(toMat.getBooleanExtra("tempChannel", false));
        Activity mat = Robolectric.buildActivity(MatActivity.class, toMat).setup().get();
        idle(100);
        MatActivityTest.matSquare(mat);
        shadowOf(a).receiveResult(toMat, Activity.RESULT_OK, shadowOf(mat).getResultIntent());
        idle(500);

        Bitmap mask = doneMask(a);
        // The centre lies inside the blue square and is kept, while (10, 190) lies on the red and
        // is cleared.
        assertTrue(channel(mask, 100, 100, 1) > 200);
        assertTrue(channel(mask, 10, 190, 1) < 60);
    }

    @Test
    public void boxModeSharesTheResultAsAPng() {
        Activity a = open(start("box"));
        // In box mode done is hidden, so the result leaves through share instead.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.done).getVisibility());
        strokeAt(a, 0.5f);
        a.findViewById(R.id.shareBtn).performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals("com.welrodor.xalbum.Activity.ShareActivity", share.getComponent().getClassName());
        // resultName names a temp PNG that is read back; the stroke at 0.5 crosses (100, 100),
        // which must be nearly transparent, while (100, 10) keeps its alpha.
        assertEquals(1, share.getIntExtra("to", 0));
        Bitmap png = TempUtil.getBitmapInTempByNameWithSuffix(ctx, share.getStringExtra("resultName"));
        assertTrue(Color.alpha(png.getPixel(100, 100)) < 60);
        assertTrue(Color.alpha(png.getPixel(100, 10)) > 200);
    }

    @Test
    public void helpShowsTheSixPagesInTurn() {
        // Editors.helpPages collects the titles the help shows in turn; each carries its page
        // number out of six.
        assertEquals(java.util.Arrays.asList("抠图  1/6", "抠图  2/6", "抠图  3/6", "抠图  4/6", "抠图  5/6", "抠图  6/6"),
                Editors.helpPages(open(start(null))));
    }
}
