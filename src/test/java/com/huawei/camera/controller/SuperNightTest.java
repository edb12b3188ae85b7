package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.huawei.camera.R;
import com.huawei.camera2.utils.ShadowAppUtil;
import com.huawei.camera2ex.CameraCharacteristicsEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** Super night, on a phone whose back camera reports the super camera. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowJpegImage.class,
    ShadowCaptureSession.ShadowCameraOpening.class,
    ShadowCameraProfile.class, ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class SuperNightTest {
    /**
     * The mode bar's night item opens super night; the device answers its AE try as night's, and its shutter saves the
     * photo with its media row.
     */
    @Test
    public void modeBarOpensSuperNightAndItsShutterSavesAPhoto() {
        // Set before the screen opens, since the cameras' reports are read once a run.
        CameraStart.BACK_KEYS.put(CameraCharacteristicsEx.HUAWEI_SUPER_CAMERA_SUPPORTED, (byte) 1);
        CameraActivity activity = CaptureJobsTest.mainScreen();
        View bar = activity.findViewById(R.id.mode_switcher);
        ModeSwitchTest.tap(bar, ModeSwitchTest.text(bar, "night"));
        // The wait lasts until the night item has switched to the super camera mode and its
        // preview repeats.
        CameraStart.settle(() -> String.valueOf(CameraStart.currentMode(activity)).endsWith(".SuperCameraMode")
                && ShadowCaptureSession.repeatingRequest() != null);
        assertEquals("com.huawei.camera2.mode.supercamera.SuperCameraMode", CameraStart.currentMode(activity));
        File picture = CaptureJobsTest.photo(activity);
        // The file and its media row are written separately, so the wait covers both.
        CameraStart.settle(() -> picture.length() > 0 && UnderWaterModeTest.rows(activity, "mime_type='image/jpeg'") > 0);
        assertTrue(picture.length() > 0);
        assertEquals(1, UnderWaterModeTest.rows(activity, "mime_type='image/jpeg'"));
    }
}
