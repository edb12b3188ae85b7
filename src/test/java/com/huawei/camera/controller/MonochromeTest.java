package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.camera2.utils.ShadowAppUtil;
import com.huawei.camera2ex.CameraCharacteristicsEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** Monochrome, on a phone whose back camera reports its mono sensor and mono video. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowJpegImage.class,
    ShadowCaptureSession.ShadowCameraOpening.class,
    ShadowCameraProfile.class, ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class MonochromeTest {
    /** The More menu opens monochrome; its shutter saves a photo with its media row. */
    @Test
    public void moreMenuOpensMonochromeAndItsShutterSavesAPhoto() {
        CameraStart.BACK_KEYS.put(CameraCharacteristicsEx.HUAWEI_MONO_MODE_SUPPORTED, (byte) 1);
        CameraStart.BACK_KEYS.put(CameraCharacteristicsEx.HUAWEI_CAMERA_MONO_VIDEO_SUPPORT, (byte) 1);
        CameraActivity activity = CaptureJobsTest.mainScreen();
        ModeSwitchTest.fromMoreMenu(activity, "black white");
        CameraStart.settle(() -> String.valueOf(CameraStart.currentMode(activity)).endsWith(".WhiteBlackMode")
                && ShadowCaptureSession.repeatingRequest() != null);
        assertEquals("com.huawei.camera2.mode.whiteblack.WhiteBlackMode", CameraStart.currentMode(activity));
        File picture = CaptureJobsTest.photo(activity);
        CameraStart.settle(() -> picture.length() > 0 && UnderWaterModeTest.rows(activity, "mime_type='image/jpeg'") > 0);
        assertTrue(picture.length() > 0);
        assertEquals(1, UnderWaterModeTest.rows(activity, "mime_type='image/jpeg'"));
    }
}
