/*
 * Calls Log.infoFormat with two "{}" placeholders and the values 1920 and 1080. It then reads the
 * messages Robolectric captured for the tag, where the last one must read "width : 1920 height :
 * 1080".
 */
package com.huawei.camera2.impl.cameraservice.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * The camera service's log: a format message shows its arguments in place of its "{}" placeholders.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogTest {
    @Test
    public void infoFormatPutsTheArgumentsInPlaceOfThePlaceholders() {
        Log.infoFormat("LogTest", "width : {} height : {}", 1920, 1080);

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("LogTest");
        // Taking the last entry ties the check to the message just logged.
        assertEquals("width : 1920 height : 1080", logs.get(logs.size() - 1).msg);
    }
}
