package com.huawei.camera2.function;

import static org.junit.Assert.assertEquals;

import android.hardware.camera2.CaptureRequest;

import app.ui.VendorKeys;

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

/** The top bar's soft flash of a front camera with a flash. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCameraProfile.class,
    ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class FrontSoftFlashTest {
    /** From its default auto, the soft flash's torch puts the torch and the front flash mode 1 into the preview request. */
    @Test
    public void torchLightsTheFrontFlash() {
        CameraStart.frontFlash = true;
        CameraActivity activity = FunctionsTest.start().get();
        ScannerEntryTest.tap(activity.findViewById(R.id.fl_switch_single));
        CameraStart.settle(() -> "1".equals(ShadowCaptureSession.repeatingCameraId())
                && activity.findViewById(R.id.flash_front_soft) != null);
        assertEquals(CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH, (int) FunctionsTest.repeating(CaptureRequest.CONTROL_AE_MODE));
        assertEquals(Integer.valueOf(2), FunctionsTest.repeating(VendorKeys.UV_FRONT_FLASH_MODE));
        activity.findViewById(R.id.flash_front_soft).performClick();
        CameraStart.settle(() -> activity.findViewById(R.id.flash_front_soft_value_torch) != null
                && activity.findViewById(R.id.flash_front_soft_value_torch).isShown());
        activity.findViewById(R.id.flash_front_soft_value_torch).performClick();
        CameraStart.settle(() -> FunctionsTest.repeating(CaptureRequest.FLASH_MODE) == CaptureRequest.FLASH_MODE_TORCH);
        assertEquals(CaptureRequest.CONTROL_AE_MODE_ON, (int) FunctionsTest.repeating(CaptureRequest.CONTROL_AE_MODE));
        assertEquals(CaptureRequest.FLASH_MODE_TORCH, (int) FunctionsTest.repeating(CaptureRequest.FLASH_MODE));
        assertEquals(Integer.valueOf(1), FunctionsTest.repeating(VendorKeys.UV_FRONT_FLASH_MODE));
    }
}
