/*
 * Checks that a bubble bound to a plain view pads that view by exactly the arrow height on the
 * arrow's side and by zero on the other three sides, for each of the four arrow directions. One
 * bubble is driven through all four directions in turn. Because every pass expects zeros on the
 * other sides, switching direction must also clear the padding left on the previous side.
 */
package com.huawei.camera2.ui.element.bubbleview;

import static org.junit.Assert.assertArrayEquals;

import android.app.Application;
import android.view.View;

import com.huawei.camera2.ui.element.bubbleview.BubbleStyle.ArrowDirection;
import com.huawei.camera2.utils.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The bubble reserves the arrow's height on the side its arrow is drawn.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BubbleCommonImplTest {
    @Test
    public void theArrowSideIsPaddedSoTheContentClearsTheArrow() {
        // Runs before the view and bubble are created, so they and dpToPixel below run with the
        // application registered.
        AppUtil.initialize(RuntimeEnvironment.getApplication());
        View view = new View(RuntimeEnvironment.getApplication());
        BubbleCommonImpl bubble = new BubbleCommonImpl();
        bubble.init(view);
        // The expected padding is 8 dp in pixels, so the check follows the test device's density.
        int arrow = AppUtil.dpToPixel(8);
        // The order here matches the padding array built in the assertion (left, top, right,
        // bottom), so directions[side] lines up with expected[side].
        ArrowDirection[] directions = {ArrowDirection.Left, ArrowDirection.Up, ArrowDirection.Right, ArrowDirection.Down};
        for (int side = 0; side < directions.length; side++) {
            bubble.setArrowDirection(directions[side]);
            bubble.updateDrawable(100, 50, false);
            int[] expected = new int[4];
            // Example: side 1 (Up) expects {0, arrow, 0, 0}.
            expected[side] = arrow;
            assertArrayEquals(directions[side].name(), expected, new int[] {view.getPaddingLeft(),
                view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom()});
        }
    }
}
