package com.welrodor.xmask.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PointMathTest {

    @Test
    public void deltasRunFromStartToEnd() {
        // The fill-in loops add the delta to the start: (0,0) to (10,4) must step right and down.
        PointF start = new PointF(0, 0), end = new PointF(10, 4);
        assertEquals(10f, PointMath.deltaXBetweenFirst(start, end), 0f);
        assertEquals(4f, PointMath.deltaYBetweenFirst(start, end), 0f);
        assertEquals(10f, PointMath.distanceXBetweenFirst(end, start), 0f);
    }
}
