/*
 * Follows AlbumUtil's path. A bare caller activity starts the album for a result, and
 * AlbumActivity is built from that recorded intent. An online material picked in the grid opens a
 * pager preview, a swipe moves the mark, back closes the preview, and Done returns a result that
 * AlbumUtil turns into the full picture's URL.
 */
package com.welrodor.xalbum.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.garvenor.tjutils.Constants;
import com.welrodor.xalbum.R;
import com.welrodor.xalbum.utils.AlbumUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlbumActivityTest {

    @Before
    public void setUp() {
        Album.startServer();
        Constants.showList = null;
    }

    @After
    public void tearDown() {
        Constants.showList = null;
    }

    @Test
    public void oneOnlineMaterialIsMarkedPreviewedAndItsPathReturned() throws Exception {
        // A bare activity whose started intents the shadow records.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AlbumUtil albumUtil = new AlbumUtil(caller, 7);
        albumUtil.startAlbum(0);
        // The album is built from the intent AlbumUtil actually started.
        Intent start = shadowOf(caller).getNextStartedActivityForResult().intent;
        Activity a = Robolectric.buildActivity(AlbumActivity.class, start).setup().get();
        GridView grid = a.findViewById(R.id.gridview);
        // The grid shows the server's four online materials.
        Album.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);

        // Clicking item 1 opens the preview on the same index and marks that item.
        grid.performItemClick(null, 1, 1);
        ViewPager pager = a.findViewById(R.id.albumPager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(1, pager.getCurrentItem());
        // Item 1 shows its mark; item 0 stays unmarked.
        assertEquals(View.VISIBLE, grid.getAdapter().getView(1, null, grid).findViewById(1).getVisibility());
        assertEquals(View.INVISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(0).getVisibility());

        pager.setCurrentItem(2); // swiping the preview moves the mark
        assertEquals(2, ((AlbumActivity) a).getChoicePosition());
        a.onBackPressed(); // closes the preview first
        assertEquals(View.GONE, pager.getVisibility());
        assertFalse(a.isFinishing());

        // Done returns the choice after the swipe, not the item first clicked.
        a.findViewById(R.id.albumDone).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // Choice 2, the third material, gives its full picture mt/or3.png.
        assertEquals(System.getProperty("tj.server") + "files/mt/or3.png", albumUtil.getAlbumResultPath(shadowOf(a).getResultIntent()));
    }
}
