package com.huawei.camera2.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The padding kept clear of a curved screen's edges: the left and right widths of ro.config.hw_curved_side_disp
 * ("left,_,right,base length"), each scaled from the base length to the screen's real long side and floored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CurvedSidePaddingTest {
    @Before
    public void aCurvedScreenMeasuredOn2000Pixels() {
        // Left 101 and right 99 pixels, measured on a long side of 2000.
        ShadowSystemProperties.override("ro.config.hw_curved_side_disp", "101,0,99,2000");
    }

    private static int paddingOn(String size) {
        // At mdpi a dp is one pixel, so the long side here is the real pixel count.
        RuntimeEnvironment.setQualifiers(size + "-mdpi");
        return CustomConfigurationUtil.getCurvedSidePadding(RuntimeEnvironment.getApplication());
    }

    @Test
    public void onALongerScreenEachWidthIsScaledAndFlooredWhateverTheOrientation() {
        // 101 * 1.2 = 121.2 and 99 * 1.2 = 118.8: 121 + 118, not round(240)
        assertEquals(239, paddingOn("w1000dp-h2400dp"));
        // Landscape gives the same, since the long side is used.
        assertEquals(239, paddingOn("w2400dp-h1000dp"));
    }

    @Test
    public void onAScreenOfTheBaseLengthTheWidthsAreAddedAsTheyAre() {
        // At scale 1 the result is just 101 + 99.
        assertEquals(200, paddingOn("w1000dp-h2000dp"));
    }
}
