/*
 * Switches the activity to the front camera, steps through the screen light's top bar options and
 * checks what each one writes into the shadow session's repeating request. It then feeds a device
 * report into the session and checks that a shutter tap raises the window to full brightness.
 * Every wait goes through CameraStart.settle with a condition on the request or the views.
 */
package com.huawei.camera2.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;

import app.ui.CaptureResultKeys;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.controller.CameraStart;
import com.huawei.camera.controller.ShadowCameraProfile;
import com.huawei.camera.controller.ShadowCaptureSession;
import com.huawei.camera.controller.ShadowScreenSurfaceView;
import com.huawei.camera2.utils.ShadowAppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The top bar's screen fill light of a front camera without a flash, as a phone's front camera reports it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowJpegImage.class,
    ShadowCameraProfile.class, ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class ScreenLightTest {
    /**
     * Off and auto reach the request's AE mode; with auto, a shot in the dark (the device asks for the screen's light)
     * fills the screen at full brightness.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void autoFillsTheScreenForAShotInTheDark() {
        // Set ahead of start(), the call that builds the activity, so the launch already sees it.
        CameraStart.screenLight = true;
        CameraActivity activity = FunctionsTest.start().get();
        ScannerEntryTest.tap(activity.findViewById(R.id.fl_switch_single));
        // The switch is done when the repeating request comes from camera "1" and the light's top
        // bar button exists; choose() needs that button.
        CameraStart.settle(() -> "1".equals(ShadowCaptureSession.repeatingCameraId()) && activity.findViewById(R.id.on) != null);
        choose(activity, R.id.off);
        CameraStart.settle(() -> FunctionsTest.repeating(CaptureRequest.CONTROL_AE_MODE) == CaptureRequest.CONTROL_AE_MODE_ON);
        assertEquals(CaptureRequest.CONTROL_AE_MODE_ON, (int) FunctionsTest.repeating(CaptureRequest.CONTROL_AE_MODE));
        assertEquals(CaptureRequest.FLASH_MODE_OFF, (int) FunctionsTest.repeating(CaptureRequest.FLASH_MODE));
        choose(activity, R.id.auto);
        CameraStart.settle(() -> FunctionsTest.repeating(CaptureRequest.CONTROL_AE_MODE) == CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
        assertEquals(CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH, (int) FunctionsTest.repeating(CaptureRequest.CONTROL_AE_MODE));

        // The key is cast to the raw type so a byte can go under it, which is why the method
        // suppresses unchecked warnings; the byte 1 asks for the screen's light in later results.
        ShadowCaptureSession.REPORTS.put((CaptureResult.Key) CaptureResultKeys.lcdFlashCompensateEnable, (byte) 1);
        CameraStart.settle(() -> false);
        // Before the shutter the window is not at full brightness, so the later check can only
        // pass because of the shot.
        assertNotEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);
        ScannerEntryTest.tap(activity.findViewById(R.id.shutter_button));
        CameraStart.settle(() -> activity.getWindow().getAttributes().screenBrightness == 1f);
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);
    }

    /** Opens the light's options by its top bar button and taps the option. */
    private static void choose(CameraActivity activity, int option) {
        activity.findViewById(R.id.on).performClick();
        // Waits until the option is both present and shown, since a view can be in the hierarchy
        // while it is still hidden.
        CameraStart.settle(() -> activity.findViewById(option) != null && activity.findViewById(option).isShown());
        activity.findViewById(option).performClick();
    }
}
