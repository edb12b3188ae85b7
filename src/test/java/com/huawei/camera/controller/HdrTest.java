package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.huawei.camera.R;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.ShadowAppUtil;

import app.mode2.ModeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;

/** HDR from the More menu, on a phone whose product keeps the HDR mode: the shutter saves its picture. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowJpegImage.class,
    ShadowCaptureSession.ShadowCameraOpening.class,
    ShadowCameraProfile.class, ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class HdrTest {
    @Test
    public void shutterSavesAnHdrPicture() {
        // The product keeps its HDR mode (a tailored product drops it from the modes it lists).
        ShadowSystemProperties.override("hw_mc.hwcamera.hdr_mode_tailor", "false");
        CameraActivity activity = CaptureJobsTest.mainScreen();
        ModeSwitchTest.fromMoreMenu(activity, "hdr");
        CameraStart.settle(() -> CameraStart.currentMode(activity).endsWith(".HdrMode")
                && ShadowCaptureSession.repeatingRequest() != null);
        // The mode's first start shows its introduction over the screen; a tap puts it away.
        View hint = activity.findViewById(R.id.page_full_screen);
        // The introduction covers the screen, and capture stays unavailable until it is put away.
        ModeSwitchTest.tap(hint, hint);
        CameraStart.settle(() -> ActivityUtil.getCameraEnvironment(activity).get(ModeEnvironment.class).isCaptureAvailable());
        File picture = CaptureJobsTest.photo(activity);
        // The file exists before its bytes are written, so the wait is on its length.
        CameraStart.settle(() -> picture.length() > 0);
        assertEquals("com.huawei.camera2.mode.hdr.HdrMode", CameraStart.currentMode(activity));
        assertTrue(picture.length() > 0);
    }
}
