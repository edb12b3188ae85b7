/*
 * Sets the system property that marks a product with the device watermark, then turns the
 * watermark on from the settings menu. It checks that the stored preference reads "on" and that
 * the next photo's capture request carries watermark mode 1. The steps must run in order: click,
 * back to the preview, wait until capture is available, photo.
 */
package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;

import app.mode2.ModeEnvironment;
import app.ui.CaptureMetadataKeys;

import com.huawei.camera.R;
import com.huawei.camera2.function.FunctionsTest;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ShadowAppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

/** The settings menu's device watermark behind the product check, on a product that has it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowJpegImage.class,
    ShadowCaptureSession.ShadowCameraOpening.class,
    ShadowCameraProfile.class, ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class WatermarkTest {
    @Test
    public void theWatermarkSwitchIsWrittenAndAskedOfTheNextPhoto() {
        // A product with the device watermark.
        ShadowSystemProperties.override("ro.config.isDmProduct", "true");
        // The activity is started only after the property is set, so the product check already
        // sees a watermark product.
        CameraActivity activity = CaptureJobsTest.mainScreen();
        FunctionsTest.openSettings(activity, R.id.numeric_auto_watermark_function_elements).findViewById(R.id.numeric_auto_watermark_function_elements).performClick();
        CameraStart.settle(() -> false);
        // The click alone has stored the switch; this reads it back from the "persist_forever"
        // preferences.
        assertEquals("on", PreferencesUtil.readString("persist_forever", "auto_watermark", 2, 55, null));
        activity.onBackPressed();
        // The photo is taken only once the current mode reports that capture is available.
        CameraStart.settle(() -> ActivityUtil.getCameraEnvironment(activity).get(ModeEnvironment.class)
                .isCaptureAvailable());
        CaptureJobsTest.photo(activity);
        // The request ShadowCaptureSession recorded for the photo carries the watermark as byte 1.
        assertEquals(Byte.valueOf((byte) 1), ShadowCaptureSession.captureRequest().get(CaptureMetadataKeys.dmWaterMarkMode));
    }
}
