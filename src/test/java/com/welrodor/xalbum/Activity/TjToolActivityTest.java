/*
 * Taps every tile of TjToolActivity and checks the screen each tile starts, the "to" mode passed
 * on and the forwarded share flag. It then waits for the tool-use records the test server
 * received. tap clicks a view and takes the next started intent from the activity's shadow, so
 * each tap's intent must be read before the next tap.
 */
package com.welrodor.xalbum.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.garvenor.tjutils.Constants;
import com.garvenor.tjutils.DeviceUuidUtil;
import com.garvenor.tjutils.TestServer;
import com.welrodor.xalbum.R;
import com.welrodor.xblend.activity.BoxBlendActivity;
import com.welrodor.xlayer.activity.FaceEditActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TjToolActivityTest {

    @Before
    public void server() {
        // Empties the shared server state so that only this test's records are counted.
        TestServer.reset();
    }

    private static Intent tap(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void eachTileOpensItsScreenAndThreeOfThemAreRecorded() throws Exception {
        // As MainActivity's + button starts it, after MainActivity has set the device id.
        Constants.uuid = DeviceUuidUtil.getDeviceUuid(RuntimeEnvironment.getApplication());
        Activity a = Robolectric.buildActivity(TjToolActivity.class,
                new Intent().putExtra("share", 1)).setup().get();

        Intent cut = tap(a, R.id.llayout_tjtool_cut);
        assertEquals(AddSingleActivity.class.getName(), cut.getComponent().getClassName());
        // The cut tile opens AddSingleActivity in mode 3 and keeps the share value 1 from the
        // start intent.
        assertEquals(3, cut.getIntExtra("to", -1));
        assertEquals(1, cut.getIntExtra("share", -1));
        assertEquals(0, tap(a, R.id.llayout_tjtool_cutout).getIntExtra("to", -1));
        assertEquals(2, tap(a, R.id.llayout_tjtool_special).getIntExtra("to", -1));
        Intent layer = tap(a, R.id.llayout_tjtool_layer);
        assertEquals(4, layer.getIntExtra("to", -1));
        assertEquals(1, layer.getIntExtra("share", -1));
        assertEquals(BoxBlendActivity.class.getName(), tap(a, R.id.llayout_tjtool_compose).getComponent().getClassName());
        assertEquals(ExpressionModelActivity.class.getName(),
                tap(a, R.id.llayout_tjtool_expression).getComponent().getClassName());

        List<Map<String, String>> records = TestServer.server().state.records;
        // Records arrive from background calls, so this polls until the list holds exactly three;
        // three of the six tiles are expected to send one.
        FaceEditActivityTest.waitFor(() -> records.size() == 3);
        List<String> types = new ArrayList<>();
        for (Map<String, String> r : records) {
            assertEquals("AlbumToolRecord", r.get("route"));
            types.add(r.get("type"));
        }
        // Arrival order is not fixed, so the types are sorted before they are compared.
        types.sort(null);
        assertEquals(List.of("2", "3", "4"), types);
    }
}
