/*
 * One test hands the mode listener a ModePluginWrap built with a null plugin and checks that the
 * owner's currentModeName stays as it was.
 */
package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import app.mode3.ModePluginWrap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The flip tip's listener of mode changes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, sdk = 35)
public class FlipTipModeListenerTest {
    @Test
    public void aModeChangeWithoutAPluginKeepsTheModeName() {
        // Every constructor argument but the context is null; the test uses only the
        // currentModeName field.
        FlipTipViewController owner = new FlipTipViewController(null, null, RuntimeEnvironment.getApplication(), null,
                null);
        owner.currentModeName = "com.huawei.camera2.mode.photo.PhotoMode";

        // The wrap has a name and a version string but a null plugin, which is the case under
        // test.
        new FlipTipModeListener(owner).onCurrentModeChanged(new ModePluginWrap(null, "mode", "1.0"));

        assertEquals("com.huawei.camera2.mode.photo.PhotoMode", owner.currentModeName);
    }
}
