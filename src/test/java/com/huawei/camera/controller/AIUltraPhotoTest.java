package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.camera2.utils.ShadowAppUtil;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** AI ultra photo, on a phone whose back camera reports its size. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowJpegImage.class,
    ShadowCaptureSession.ShadowCameraOpening.class,
    ShadowCameraProfile.class, ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class AIUltraPhotoTest {
    /**
     * The More menu opens AI ultra photo, its request enables it; the device answers its exposure, and its shutter saves
     * a photo with its media row.
     */
    @Test
    public void moreMenuOpensAiUltraPhotoAndItsShutterSavesAPhoto() {
        CameraStart.BACK_KEYS.put(CameraCharacteristicsEx.HUAWEI_HUAWEI_AI_ULTRA_PHOTO_SUPPORTED_SIZE,
                new int[] {4000, 3000});
        CameraActivity activity = CaptureJobsTest.mainScreen();
        ModeSwitchTest.fromMoreMenu(activity, "ultra high pixel");
        CameraStart.settle(() -> String.valueOf(CameraStart.currentMode(activity)).endsWith(".AIUltraPhotoMode")
                && ShadowCaptureSession.repeatingRequest() != null);
        assertEquals("com.huawei.camera2.mode.ultrahighpixel.AIUltraPhotoMode", CameraStart.currentMode(activity));
        assertEquals(Byte.valueOf((byte) 1),
                ShadowCaptureSession.repeatingRequest().get(CaptureRequestEx.HUAWEI_AI_ULTRA_PHOTO_ENABLE));
        File picture = CaptureJobsTest.photo(activity);
        CameraStart.settle(() -> picture.length() > 0 && UnderWaterModeTest.rows(activity, "mime_type='image/jpeg'") > 0);
        assertTrue(picture.length() > 0);
        assertEquals(1, UnderWaterModeTest.rows(activity, "mime_type='image/jpeg'"));
    }
}
