/*
 * Starts the camera and checks that the preview's repeating request begins with auto-exposure ON.
 * It then taps the flash button and its On value as a user would, and waits until the repeating
 * request asks for a single flash. Flash on shows in two keys: AE mode ON_ALWAYS_FLASH and flash
 * mode SINGLE.
 */
package com.huawei.camera2.function;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.camera2.CaptureRequest;
import android.os.Looper;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraStart;
import com.huawei.camera.controller.ShadowCameraProfile;
import com.huawei.camera.controller.ShadowCaptureSession;
import com.huawei.camera.controller.ShadowScreenSurfaceView;
import com.huawei.camera2.utils.ShadowAppUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The top bar's flash, chosen as a user does, in the preview request. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCameraProfile.class,
    ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class FlashFunctionTest {
    @Test
    public void flashOnMakesThePreviewFireTheFlash() {
        com.huawei.camera.controller.CameraActivity activity = FunctionsTest.start().get();
        // Plain ON before any choice, so the later AE change comes from the taps.
        assertEquals(CaptureRequest.CONTROL_AE_MODE_ON, (int) FunctionsTest.repeating(CaptureRequest.CONTROL_AE_MODE));
        activity.findViewById(R.id.flash).performClick();
        // Gives the flash's choices 300 ms to show before the On value is looked up and tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        activity.findViewById(R.id.flash_value_on).performClick();
        // The wait is on the flash mode alone; the AE mode is then checked in the same repeating
        // request.
        CameraStart.settle(() -> FunctionsTest.repeating(CaptureRequest.FLASH_MODE) == CaptureRequest.FLASH_MODE_SINGLE);
        assertEquals(CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH, (int) FunctionsTest.repeating(CaptureRequest.CONTROL_AE_MODE));
        assertEquals(CaptureRequest.FLASH_MODE_SINGLE, (int) FunctionsTest.repeating(CaptureRequest.FLASH_MODE));
    }
}
