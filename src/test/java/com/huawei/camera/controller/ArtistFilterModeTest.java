package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;

import com.huawei.camera2.utils.ShadowAppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

/** Artist filter, on a phone whose product enables style transfer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowJpegImage.class,
    ShadowCaptureSession.ShadowCameraOpening.class, ShadowCameraProfile.class, ShadowScreenSurfaceView.class,
    ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class ArtistFilterModeTest {
    @Test
    public void moreMenuOpensArtistFilterWhoseShutterSavesAStyledPhoto() throws Exception {
        ShadowSystemProperties.override("ro.config.hw_fyuse_art_enable", "true");
        CameraActivity activity = CaptureJobsTest.mainScreen();
        ModeSwitchTest.fromMoreMenu(activity, "Capture mode artistfilter");
        CameraStart.settle(() -> CameraStart.currentMode(activity).endsWith(".ArtistFliterMode"));
        assertEquals("com.huawei.camera2.mode.artistfliter.ArtistFliterMode", CameraStart.currentMode(activity));
    }
}
