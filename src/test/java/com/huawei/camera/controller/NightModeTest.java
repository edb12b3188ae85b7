package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.camera2.utils.ShadowAppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Night, a mode of its feature split, from the More menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowJpegImage.class,
    ShadowCaptureSession.ShadowCameraOpening.class,
    ShadowCameraProfile.class, ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class NightModeTest {
    /**
     * The More menu's night item opens night (its title, shutter views and icons from the split's resources); its
     * shutter asks the device's AE for the long exposure, exposes for it and saves the photo.
     */
    @Test
    public void moreMenuOpensNightAndItsShutterSavesAPhoto() {
        CameraActivity activity = CaptureJobsTest.mainScreen();
        ModeSwitchTest.fromMoreMenu(activity, "night");
        CameraStart.settle(() -> "com.huawei.camera2.mode.zalnoria.ZalnoRiaMode".equals(CameraStart.currentMode(activity)));
        assertEquals("com.huawei.camera2.mode.zalnoria.ZalnoRiaMode", CameraStart.currentMode(activity));
        assertTrue(CaptureJobsTest.photo(activity).length() > 0);
    }
}
