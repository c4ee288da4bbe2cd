/*
 * Exercises the multi-pick album screen. Album writes pictures and registers them in the media
 * provider, the grid is tapped by position, and Done returns the picks as Info parcelables under
 * "infos". The first test checks pick order and unpicking. The second switches source through the
 * path popup, first to a saved material group and then to online materials whose next page the
 * grid fetches, and picks one from each. Constants.userID and showList are cleared before and
 * after each test because the tests set these shared statics.
 */
package com.welrodor.xalbum.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.JsonParser;
import com.welrodor.xalbum.R;
import com.welrodor.xcommon.tjbitmap.Info;
import com.welrodor.xcommon.tjbitmap.TJBitmap;
import com.welrodor.xmaterial.myMT.biz.MyMTOperation;
import com.welrodor.xmaterial.myMT.model.MyMT;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

/**
 * NATIVE graphics makes Bitmap compress and decode keep real sizes, which the width checks depend
 * on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddMoreActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Album.startServer();
        Constants.userID = null;
        Constants.showList = null;
    }

    @After
    public void tearDown() {
        Constants.userID = null;
        Constants.showList = null;
    }

    /**
     * The item view comes from the adapter so the click listener gets a real view; the position
     * also serves as the id.
     */
    private static void tap(GridView grid, int p) {
        grid.performItemClick(grid.getAdapter().getView(p, null, grid), p, p);
    }

    @Test
    public void severalPicksReturnTheirInfosInTheOrderChosen() throws Exception {
        // Modified times 1, 2 and 3 put the newest first in the grid: c at 0, b at 1, a at 2.
        Album.devicePicture(ctx, "a.jpg", 20, 10, 0xff0000ff, 1);
        Album.devicePicture(ctx, "b.png", 30, 10, 0xff00ff00, 2);
        Album.devicePicture(ctx, "c.jpg", 40, 10, 0xffff0000, 3);
        // as LayerActivity: for request 100
        Activity a = Robolectric.buildActivity(AddMoreActivity.class, new Intent(ctx, AddMoreActivity.class)).setup().get();
        GridView grid = a.findViewById(R.id.gridview);
        Album.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);

        // Tapping b twice unpicks it, leaving a then c, which the widths 20 and 40 confirm.
        for (int p : new int[]{2, 0, 1, 1}) { // a, c, b, then b dropped again
            tap(grid, p);
        }
        a.findViewById(R.id.addMoreDone).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        List<Info> infos = shadowOf(a).getResultIntent().getParcelableArrayListExtra("infos");
        assertEquals(2, infos.size());
        assertEquals(20, new TJBitmap(ctx, infos.get(0)).getShowBitmap().getWidth());
        assertEquals(40, new TJBitmap(ctx, infos.get(1)).getShowBitmap().getWidth());
        // A device picture comes back with type 0; the online one below has type 1.
        assertEquals(0, infos.get(0).getType());
    }

    @Test
    public void aGroupsMaterialAndAMaterialFromTheNextOnlinePageAreReturned() throws Exception {
        Album.devicePicture(ctx, "a.jpg", 20, 10, 0xff0000ff, 1);
        // The saved materials belong to user "7", the same id MyMTOperation is built with.
        Constants.userID = "7";
        // Stores a 12x12 picture under the Info titled "5c7m7", the title that forms part of the
        // material's file name below.
        new TJBitmap(ctx, android.graphics.Bitmap.createBitmap(12, 12, android.graphics.Bitmap.Config.ARGB_8888), new Info("5c7m7", 1));
        MyMT mt = new MyMT();
        mt.updateTime();
        mt.setFileName("rgba5c7m7.png");
        mt.setType("1");
        mt.setGroupName("旅行");
        MyMTOperation op = new MyMTOperation(ctx, "7");
        op.createNewGroup("旅行");
        op.addMT(Arrays.asList(mt));
        // The first page of the online materials holds only the first one: the rest come by paging.
        Constants.showList = JsonParser.parserShowList("{\"status\":\"1\",\"imageUrl\":\"" + System.getProperty("tj.server")
                + "files/\",\"data\":[{\"pkid\":\"1\",\"file\":\"mt/sh1.png\"}]}");
        // The preset list holds one online item, so any further items must come from paging.
        Activity a = Robolectric.buildActivity(AddMoreActivity.class, new Intent(ctx, AddMoreActivity.class)).setup().get();
        GridView grid = a.findViewById(R.id.gridview);
        // At first only the single device picture is shown.
        Album.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);

        a.findViewById(R.id.pathTextLayout).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.mtGroupLayout).performClick();
        ListView groups = popup.getContentView().findViewById(R.id.mtGroupList);
        assertEquals(android.view.View.VISIBLE, groups.getVisibility());
        // Position 0 is the only group, the one created above.
        groups.performItemClick(null, 0, 0); // 旅行
        // The group view shows its one material.
        assertEquals(1, grid.getAdapter().getCount());
        tap(grid, 0);

        popup.getContentView().findViewById(R.id.rlayout_pop_online).performClick();
        // The count rises from the single preset item to 4 only after the next page is loaded.
        Album.until(() -> grid.getAdapter().getCount() == 4); // the end of the grid asked for the next page
        // Position 3 is the last online item, which comes back with title "4".
        tap(grid, 3);
        a.findViewById(R.id.addMoreDone).performClick();
        List<Info> infos = shadowOf(a).getResultIntent().getParcelableArrayListExtra("infos");
        assertEquals(2, infos.size());
        assertEquals("5c7m7", infos.get(0).getTitle());
        assertEquals("4", infos.get(1).getTitle());
        assertEquals(1, infos.get(1).getType());
        // The material returns the 12x12 picture stored above.
        assertEquals(12, new TJBitmap(ctx, infos.get(0)).getShowBitmap().getWidth());
    }
}
