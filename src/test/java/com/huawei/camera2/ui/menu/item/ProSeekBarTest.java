package com.huawei.camera2.ui.menu.item;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The pro seek bar counts its range and current value in steps from the minimum.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProSeekBarTest {
    @Test
    public void initViewSetsTheRangeAndTheCurrentValueInSteps() {
        ProSeekBar bar = new ProSeekBar(RuntimeEnvironment.getApplication());
        // -4 to 6 by 2 is five steps; 2 is the third
        bar.initView(2, -4, 6, 2);
        assertEquals(5, bar.getMax());
        assertEquals(3, bar.getProgress());
    }
}
