package com.huawei.camera2.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Rotating NV21 frames clockwise: luma and interleaved chroma move together, and width and height swap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RotationUtilTest {
    /** A 4x2 frame: luma a..h in two rows, then the chroma pairs (u0, v0) and (u1, v1). */
    private static final byte[] FRAME = {'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'u', 'v', 'U', 'V'};

    @Test
    public void rotatingBy90TurnsTheFrameClockwise() {
        byte[] rotated = RotationUtil.rotateYuv(FRAME, 4, 2, 90);

        // Turning clockwise, the new first row is the old first column read bottom-up, so e comes
        // before a. The 4x2 frame becomes 2x4, and its single row of two chroma pairs becomes a
        // column, still in the order (u, v), (U, V).
        assertArrayEquals(new byte[] {'e', 'a', 'f', 'b', 'g', 'c', 'h', 'd', 'u', 'v', 'U', 'V'}, rotated);
    }

    @Test
    public void minus90IsTurnedAs270AndMovesTheChromaPairsWhole() {
        byte[] rotated = RotationUtil.rotateYuv(FRAME, 4, 2, -90);

        // Counterclockwise, the new first row is the old last column read top-down: d, then h. The
        // two chroma pairs trade places, but each keeps its V after its U.
        assertArrayEquals(new byte[] {'d', 'h', 'c', 'g', 'b', 'f', 'a', 'e', 'U', 'V', 'u', 'v'}, rotated);
    }

    @Test
    public void aHalfTurnReversesTheFrame() {
        byte[] rotated = RotationUtil.rotateYuv(FRAME, 4, 2, 180);

        assertArrayEquals(new byte[] {'h', 'g', 'f', 'e', 'd', 'c', 'b', 'a', 'U', 'V', 'u', 'v'}, rotated);
    }

    @Test
    public void noTurnOrATooShortFrameGivesTheFrameItself() {
        // 360 counts as no turn, and the same array comes back, not a copy.
        assertSame(FRAME, RotationUtil.rotateYuv(FRAME, 4, 2, 360));
        // A 4x4 NV21 frame needs 16 luma and 8 chroma bytes, 24 in all. FRAME has 12, so it is
        // returned unrotated.
        assertSame(FRAME, RotationUtil.rotateYuv(FRAME, 4, 4, 90));
    }
}
