package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.huawei.camera.R;
import com.huawei.camera2.api.plugin.function.FeatureValue;
import com.huawei.camera2.uiservice.renderer.view.RulerSeekBar;
import com.huawei.camera2.utils.ShadowAppUtil;
import com.huawei.camera2ex.CaptureRequestEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.List;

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
        // equals is called on the literal, so a null current mode just reads as false while the
        // switch runs.
        CameraStart.settle(() -> "com.huawei.camera2.mode.zalnoria.ZalnoRiaMode".equals(CameraStart.currentMode(activity)));
        assertEquals("com.huawei.camera2.mode.zalnoria.ZalnoRiaMode", CameraStart.currentMode(activity));
        // A non-empty file means the long-exposure capture finished and was written.
        assertTrue(CaptureJobsTest.photo(activity).length() > 0);
    }

    /**
     * On a phone whose front camera has its own night mode, night chosen on the front camera opens front night; its
     * shutter saves the photo with its media row.
     */
    @Test
    public void frontCamerasNightIsFrontNightAndItsShutterSavesAPhoto() {
        // The flag is on only while the main screen starts, and is cleared at once so later tests
        // in the process do not see it.
        CameraStart.frontNight = true;
        CameraActivity activity = CaptureJobsTest.mainScreen();
        CameraStart.frontNight = false;
        CaptureJobsTest.tap(activity.findViewById(R.id.fl_switch_single));
        // Camera id "1" streaming means the front camera is open. Night is chosen only after that,
        // so the front variant opens.
        CameraStart.settle(() -> "1".equals(ShadowCaptureSession.repeatingCameraId()));
        ModeSwitchTest.fromMoreMenu(activity, "night");
        CameraStart.settle(() -> String.valueOf(CameraStart.currentMode(activity)).endsWith(".FrontZalnoRiaMode"));
        assertEquals("com.huawei.camera2.mode.supercamera.FrontZalnoRiaMode", CameraStart.currentMode(activity));
        File picture = CaptureJobsTest.photo(activity);
        CameraStart.settle(() -> picture.length() > 0 && UnderWaterModeTest.rows(activity, "mime_type='image/jpeg'") > 0);
        assertEquals(1, UnderWaterModeTest.rows(activity, "mime_type='image/jpeg'"));
    }

    /**
     * Night's ISO toggle opens its ruler; 800 tapped on the ruler is the ISO that the night capture's request carries, and
     * 4 s tapped on its shutter toggle's ruler is the exposure that it carries.
     */
    @Test
    public void isoTappedOnNightsRulerIsInTheCaptureRequest() {
        CameraActivity activity = CaptureJobsTest.mainScreen();
        ModeSwitchTest.fromMoreMenu(activity, "night");
        // The toggle is null-checked first because findViewById finds nothing until the mode's
        // views are in place.
        CameraStart.settle(() -> activity.findViewById(R.id.numeric_zalno_ria_iso_function_unfixed_elements) != null
                && activity.findViewById(R.id.numeric_zalno_ria_iso_function_unfixed_elements).isShown());
        CaptureJobsTest.tap(activity.findViewById(R.id.numeric_zalno_ria_iso_function_unfixed_elements));
        CameraStart.settle(() -> ApertureModeTest.ruler(activity) != null);
        RulerSeekBar ruler = ApertureModeTest.ruler(activity);
        // The index of "800" in the ruler's own list gives the dot's x through getDotX, so the tap
        // lands on that value whatever the ruler's spacing.
        List<String> values = ReflectionHelpers.getField(ruler, "valueList");
        ProModeTest.tapRuler(activity.findViewById(R.id.effect_bar), ruler, ReflectionHelpers.callInstanceMethod(ruler,
                "getDotX", ClassParameter.from(int.class, values.indexOf("800"))));
        // Its shutter toggle likewise: 4 s tapped on its ruler.
        CaptureJobsTest.tap(activity.findViewById(R.id.numeric_zalno_ria_shutter_function_unfixed_elements));
        // This waits for a ruler other than the ISO one; the ISO ruler is still found until the
        // shutter ruler replaces it.
        CameraStart.settle(() -> ApertureModeTest.ruler(activity) != null && ApertureModeTest.ruler(activity) != ruler);
        RulerSeekBar shutter = ApertureModeTest.ruler(activity);
        List<String> times = ReflectionHelpers.getField(shutter, "valueList");
        ProModeTest.tapRuler(activity.findViewById(R.id.effect_bar), shutter, ReflectionHelpers.callInstanceMethod(shutter,
                "getDotX", ClassParameter.from(int.class, times.indexOf("4"))));
        // The request is read after the photo, so it is the capture's own request carrying both
        // values.
        CaptureJobsTest.photo(activity);
        // The expected values are the maps' entries for the tapped labels, not the labels
        // themselves.
        assertEquals(FeatureValue.getIsoValueMap().get("800"),
                ShadowCaptureSession.captureRequest().get(CaptureRequestEx.HUAWEI_MANUAL_ISO_VALUE));
        assertEquals(FeatureValue.getShutterValueMap().get("4"),
                ShadowCaptureSession.captureRequest().get(CaptureRequestEx.HUAWEI_MANUAL_EXPOSURE_VALUE));
    }
}
