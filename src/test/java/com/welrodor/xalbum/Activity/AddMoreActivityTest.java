package com.welrodor.xalbum.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import com.welrodor.xalbum.R;
import com.welrodor.xcommon.tjbitmap.Info;
import com.welrodor.xcommon.tjbitmap.TJBitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddMoreActivityTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Album.startServer();
    }

    @Test
    public void severalPicksReturnTheirInfosInTheOrderChosen() throws Exception {
        Album.devicePicture(ctx, "a.jpg", 20, 10, 0xff0000ff, 1);
        Album.devicePicture(ctx, "b.png", 30, 10, 0xff00ff00, 2);
        Album.devicePicture(ctx, "c.jpg", 40, 10, 0xffff0000, 3);
        // as LayerActivity: for request 100
        Activity a = Robolectric.buildActivity(AddMoreActivity.class, new Intent(ctx, AddMoreActivity.class)).setup().get();
        GridView grid = a.findViewById(R.id.gridview);
        Album.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);

        for (int p : new int[]{2, 0, 1, 1}) { // a, c, b, then b dropped again
            grid.performItemClick(grid.getAdapter().getView(p, null, grid), p, p);
        }
        a.findViewById(R.id.addMoreDone).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        List<Info> infos = shadowOf(a).getResultIntent().getParcelableArrayListExtra("infos");
        assertEquals(2, infos.size());
        assertEquals(20, new TJBitmap(ctx, infos.get(0)).getShowBitmap().getWidth());
        assertEquals(40, new TJBitmap(ctx, infos.get(1)).getShowBitmap().getWidth());
        assertEquals(0, infos.get(0).getType());
    }
}
