/*
 * Checks MathUtils helpers against worked values: a 90° angle straight along y, and (2,1) rotated
 * 90° about (1,1) landing on (1,2). It also checks the 3-4-5 distance and range rescaling.
 */
package com.selteno.locker.utilities;

import static org.junit.Assert.*;

import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MathUtilsTest {
    @Test
    public void anglesDistancesAndRanges() {
        assertEquals(90, MathUtils.getAngleBetweenTwoPoints(0, 0, 0, 1), 1e-6);
        PointF rotated = MathUtils.rotatePoint(new PointF(2, 1), new PointF(1, 1), 90);
        assertEquals(1, rotated.x, 1e-5);
        assertEquals(2, rotated.y, 1e-5);
        assertEquals(5, MathUtils.getDistance(0, 0, 3, -4), 1e-6);
        // Angles wrap into 0–360: -30+360 = 330 and 725-720 = 5.
        assertEquals(330, MathUtils.clampAngle(-30), 1e-6);
        assertEquals(5, MathUtils.clampAngle(725), 1e-6);
        // The boundary value 10 counts as inside, while 10.5 falls outside.
        assertTrue(MathUtils.isPointInRect(10, 0, 0, 0, 10, 5));
        assertFalse(MathUtils.isPointInRect(10.5f, 0, 0, 0, 10, 5));
        assertEquals(50, MathUtils.normalizeValue(5, 0, 100, 0, 10), 1e-6);
    }
}
