/*
 * Collects every angle RotateHelper passes to its listener, sets 0 without animation, then
 * animates to 90 and advances the main looper by a second. The test expects only 0 before the
 * looper runs and 270 as the last angle reported.
 */
package com.huawei.camera2.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * The angles RotateHelper hands to its listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RotateHelperTest {
    @Test
    public void anAnimatedTurnStartsFromTheCurrentAngleAndEndsOnTheTarget() {
        List<Integer> angles = new ArrayList<>();
        RotateHelper helper = new RotateHelper(angles::add);
        helper.setRotation(0, false);
        // Drops what the unanimated call reported, so the list holds only the animated turn.
        angles.clear();

        helper.setRotation(90, true);
        // nothing but the start angle is shown before the animation runs
        for (int angle : angles) {
            assertEquals(0, angle);
        }
        // Advances the main looper's clock by one second so the animation's frames run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // For a target of 90, the last angle reported is 270, which is 360 − 90.
        assertEquals(270, (int) angles.get(angles.size() - 1));
    }
}
