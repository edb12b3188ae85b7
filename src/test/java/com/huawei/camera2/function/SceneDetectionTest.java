package com.huawei.camera2.function;

import static org.junit.Assert.assertEquals;

import android.hardware.camera2.CaptureResult;

import app.ui.CaptureMetadataKeys;
import app.ui.CaptureResultKeys;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraStart;
import com.huawei.camera.controller.ShadowCameraProfile;
import com.huawei.camera.controller.ShadowCaptureSession;
import com.huawei.camera.controller.ShadowScreenSurfaceView;
import com.huawei.camera2.api.internal.Key;
import com.huawei.camera2.utils.ShadowAppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The smart assistant's scene detection in photo mode, behind the product check, and the top bar's master AI switch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCameraProfile.class,
    ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class SceneDetectionTest {
    @Test
    @SuppressWarnings("unchecked")
    public void foodBeforeTheCameraAsksForFoodModeTillMasterAiIsSwitchedOff() {
        CameraStart.smartAssistant = true;
        com.huawei.camera.controller.CameraActivity activity = FunctionsTest.start().get();
        ShadowCaptureSession.REPORTS.put((CaptureResult.Key) CaptureResultKeys.smartAssistantStatus, 7);
        CameraStart.settle(() -> Byte.valueOf((byte) 1).equals(FunctionsTest.repeating(CaptureMetadataKeys.niceFoodMode)));
        assertEquals(Byte.valueOf((byte) 1), FunctionsTest.repeating(CaptureMetadataKeys.niceFoodMode));

        // Master AI off: the request stops the device's detection (2), and food mode ends.
        activity.findViewById(R.id.plugin_entry_master_ai_preview).performClick();
        CameraStart.settle(() -> Byte.valueOf((byte) 0).equals(FunctionsTest.repeating(CaptureMetadataKeys.niceFoodMode)));
        assertEquals(Byte.valueOf((byte) 2), ShadowCaptureSession.repeatingRequest().get(Key.MASTER_AI_ENABLE));
        assertEquals(Byte.valueOf((byte) 0), FunctionsTest.repeating(CaptureMetadataKeys.niceFoodMode));
    }
}
