package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.huawei.camera.R;
import com.huawei.camera2.utils.ShadowAppUtil;
import com.huawei.camera2ex.CaptureRequestEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** Light painting, a mode of its feature split, from the More menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowJpegImage.class,
    ShadowCaptureSession.ShadowCameraOpening.class,
    ShadowCameraProfile.class, ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class LightPaintingModeTest {
    /**
     * The More menu's slow shutter item opens light painting, whose sub-mode (traffic trails) reaches the preview
     * request; its shutter starts the long exposure, which runs until its stop button is tapped, then the picture is
     * saved.
     */
    @Test
    public void moreMenuOpensLightPaintingAndItsExposureRunsUntilStopped() {
        CameraActivity activity = CaptureJobsTest.mainScreen();
        ModeSwitchTest.fromMoreMenu(activity, "slow shutter");
        String mode = "com.huawei.camera2.mode.lightpainting.LightPaintingMode";
        CameraStart.settle(() -> mode.equals(CameraStart.currentMode(activity)));
        assertEquals(mode, CameraStart.currentMode(activity));
        assertEquals((byte) 2, (byte) ShadowCaptureSession.repeatingRequest().get(CaptureRequestEx.HUAWEI_LIGHT_PAINTING_MODE));

        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        int before = camera.list() == null ? 0 : camera.list().length;
        CaptureJobsTest.tap(activity.findViewById(R.id.shutter_button));
        CameraStart.settle(() -> activity.findViewById(R.id.light_painting_lp_shutter) != null
                && activity.findViewById(R.id.light_painting_lp_shutter).isShown());
        assertEquals(before, camera.list() == null ? 0 : camera.list().length);
        CaptureJobsTest.tap(activity.findViewById(R.id.light_painting_lp_shutter));
        CameraStart.settle(() -> camera.list() != null && camera.list().length > before);
        assertTrue(camera.listFiles()[before].length() > 0);
    }
}
