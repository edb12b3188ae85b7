package com.huawei.camera2.function;

import static org.junit.Assert.assertEquals;

import android.hardware.camera2.CaptureResult;

import app.ui.CaptureMetadataKeys;
import app.ui.CaptureResultKeys;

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

/** The smart assistant's scene detection in photo mode, behind the product check. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCameraProfile.class,
    ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class SceneDetectionTest {
    @Test
    @SuppressWarnings("unchecked")
    public void foodBeforeTheCameraAsksForFoodMode() {
        CameraStart.smartAssistant = true;
        FunctionsTest.start();
        ShadowCaptureSession.REPORTS.put((CaptureResult.Key) CaptureResultKeys.smartAssistantStatus, 7);
        CameraStart.settle(() -> Byte.valueOf((byte) 1).equals(FunctionsTest.repeating(CaptureMetadataKeys.niceFoodMode)));
        assertEquals(Byte.valueOf((byte) 1), FunctionsTest.repeating(CaptureMetadataKeys.niceFoodMode));
    }
}
