/*
 * Runs the launch sequence one hop at a time under Robolectric, the way the launcher starts it.
 * LogoActivity is built from a launcher Intent, and the main looper is advanced so its delayed
 * start can fire. Each later activity is then built from the Intent that the one before it
 * started. Every hop checks the target class and that the sender is finishing. The last step polls
 * until the in-process server's feed has filled the Find tab.
 */
package com.garvenor.tj;

import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;

import com.garvenor.tj.Ui.MainActivity;
import com.garvenor.tj.Ui.TabFind;
import com.garvenor.tjutils.TestServer;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start as the launcher makes it: the logo's fade, the fullscreen step, the Find tab with the seeded feed. */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

    @Test
    public void logoFadesIntoFullscreenThenMainShowsTheSeededFeed() {
        TestServer.start();
        // Resetting after start means the counts below (4 themes, 4 banners, 5 recommend items)
        // come from the seed, whatever earlier tests changed.
        TestServer.reset();
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Only looper time moves here. If 1600 ms were too short for the fade, the next line would
        // return null and the assertion after it would throw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        Intent full = shadowOf(logo).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), full.getComponent().getClassName());
        assertTrue(logo.isFinishing());

        // FullscreenActivity hands over during setup alone, so no looper time is needed before
        // reading its started Intent.
        FullscreenActivity f = Robolectric.buildActivity(FullscreenActivity.class, full).setup().get();
        Intent next = shadowOf(f).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(f.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.id_content) instanceof TabFind);
        GridViewWithHeaderAndFooter grid = main.findViewById(R.id.grid_view_with_header_and_footer);
        // The feed loads asynchronously, so the state is polled rather than asserted. The adapter
        // may be null until the first response arrives.
        TestServer.waitFor(() -> grid.getOriginalAdapter() != null && grid.getOriginalAdapter().getCount() == 4
                && ((LinearLayout) main.findViewById(R.id.llayout_fashion)).getChildCount() == 4
                && ((LinearLayout) main.findViewById(R.id.llayout_recommend)).getChildCount() == 5);
    }
}
