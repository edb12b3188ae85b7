/*
 * Feeds fixed inputs to StringUtil's static conversions and compares the exact strings or numbers
 * they return, edge inputs included. The timer methods get null for their first argument.
 */
package com.huawei.camera2.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * String rules the camera's texts rest on: literal splitting, ratio values, size/fps keys and timer texts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StringUtilTest {
    @Test
    public void splitsAtTheLiteralSeparatorKeepingEmptyParts() {
        assertEquals(List.of("a", "b", "", "c"), StringUtil.split("a.b..c", "."));
        // Empty text gives no parts at all, not one empty part; an empty separator leaves the text
        // whole.
        assertEquals(List.of(), StringUtil.split("", ","));
        assertEquals(List.of("a,b"), StringUtil.split("a,b", ""));
    }

    @Test
    public void ratioTextsGiveTheirValueAndBadOnesZero() {
        // Spaces around the numbers are ignored, so " 4 : 3 " gives 1.333..., and a plain number
        // is taken as the ratio itself.
        assertEquals(4d / 3d, StringUtil.convertRatioStringToRatio(" 4 : 3 "), 1e-9);
        assertEquals(1.5d, StringUtil.convertRatioStringToRatio("1.5"), 1e-9);
        // A zero divisor and text that is no number both give 0 rather than an error.
        assertEquals(0d, StringUtil.convertRatioStringToRatio("16:0"), 0d);
        assertEquals(0d, StringUtil.convertRatioStringToRatio("wide"), 0d);
    }

    @Test
    public void theSizeKeyNamesTheFrameRateOnlyWhenItIsNot30() {
        assertEquals("1920x1080", StringUtil.convertSizeToString(1920, 1080, 30));
        // 60 differs from 30, so it is appended after an underscore.
        assertEquals("1920x1080_60", StringUtil.convertSizeToString(1920, 1080, 60));
    }

    @Test
    public void timerTextsAreSpokenInSecondsAndUnreadableOnesAsTheyAre() {
        // 01:05 is 1 * 60 + 5 = 65 seconds; 1:02:03 is 3600 + 120 + 3 = 3723.
        assertEquals("65 s", StringUtil.convertTimeToDuration(null, "01:05", "s"));
        assertEquals("3723 s", StringUtil.convertTimeToDuration(null, "1:02:03", "s"));
        // Fields that are not numbers come back unchanged.
        assertEquals("ab:cd", StringUtil.convertTimeToDuration(null, "ab:cd", "s"));
    }

    @Test
    public void millisecondsAreShownAsMinutesAndSecondsNeverNegative() {
        // 65 999 ms is cut to 65 s, one minute and five, not rounded up to 01:06; a negative time
        // shows as zero.
        assertEquals("01:05", StringUtil.getMilliSecondsString(null, 65_999L));
        assertEquals("00:00", StringUtil.getMilliSecondsString(null, -5_000L));
    }
}
