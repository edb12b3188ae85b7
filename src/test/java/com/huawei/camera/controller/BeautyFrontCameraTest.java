package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.ui.CaptureMetadataKeys;

import com.huawei.camera.R;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.ShadowAppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Beauty, a mode of its feature split, from the mode bar; then the switcher to the front camera. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowJpegImage.class,
    ShadowCaptureSession.ShadowCameraOpening.class,
    ShadowCameraProfile.class, ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class BeautyFrontCameraTest {
    /**
     * The beauty title opens the beauty mode (its split's modes, with their titles from the split's resources), which
     * puts face beauty at its default level into the preview request; a tap on the level's ruler (the effect bar's
     * toggle opens it) at 8 puts level 8 there; its shutter saves a photo; the switcher opens
     * the front camera, where the preview repeats.
     */
    @Test
    public void beautyTakesAPhotoAndTheSwitcherOpensTheFrontCamera() {
        CameraActivity activity = CaptureJobsTest.mainScreen();
        View bar = activity.findViewById(R.id.mode_switcher);
        ModeSwitchTest.tap(bar, ModeSwitchTest.text(bar, "beauty"));
        // Waits for both the mode and its first preview request, since the request is read right
        // after.
        CameraStart.settle(() -> "com.huawei.camera2.mode.beauty.BeautyMode".equals(CameraStart.currentMode(activity))
                && ShadowCaptureSession.repeatingRequest() != null);
        assertEquals(Byte.valueOf((byte) 1), ShadowCaptureSession.repeatingRequest().get(CaptureMetadataKeys.faceBeautyMode));
        // The default level comes from the product configuration, not a fixed number.
        assertEquals(Integer.valueOf(CustomConfigurationUtil.getDefaultBeautyLevel()),
                ShadowCaptureSession.repeatingRequest().get(CaptureMetadataKeys.faceBeautyLevel));
        // This toggle opens the level's ruler; the wait below is for the ruler to exist.
        CaptureJobsTest.tap(activity.findViewById(R.id.numeric_beauty_level_function_elements));
        CameraStart.settle(() -> activity.findViewById(R.id.ruler_seek_bar) != null);
        View ruler = activity.findViewById(R.id.ruler_seek_bar);
        // Tapped at dot 8 as the ruler itself places it, so level 8 is expected in the request.
        ProModeTest.tapRuler(activity.findViewById(R.id.effect_bar), ruler,
                ReflectionHelpers.callInstanceMethod(ruler, "getDotX", ClassParameter.from(int.class, 8)));
        CameraStart.settle(() -> Integer.valueOf(8).equals(ShadowCaptureSession.repeatingRequest().get(CaptureMetadataKeys.faceBeautyLevel)));
        assertEquals(Integer.valueOf(8), ShadowCaptureSession.repeatingRequest().get(CaptureMetadataKeys.faceBeautyLevel));
        // photo presses the shutter and returns the saved file; a non-empty file means the capture
        // was written.
        assertTrue(CaptureJobsTest.photo(activity).length() > 0);

        CaptureJobsTest.tap(activity.findViewById(R.id.fl_switch_single));
        CameraStart.settle(() -> "1".equals(ShadowCaptureSession.repeatingCameraId()));
        // Only camera 1 is open: the back camera closed on the switch.
        assertEquals("[1]", CameraStart.OPEN_CAMERAS.toString());
        assertEquals("1", ShadowCaptureSession.repeatingCameraId());
        // The preview surface must still be among the targets of the front camera's repeating
        // request.
        assertTrue(CameraStart.repeatingTargets().contains(CameraStart.previewSurface(activity)));
    }
}
