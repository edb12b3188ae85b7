/*
 * Turns text detection on through a system property, starts the activity and feeds the shadow
 * session a text-detection result. It then searches the preview area's view tree for the text
 * indicator and checks the indicator's rectangle and angle.
 */
package com.huawei.camera2.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.view.View;
import android.view.ViewGroup;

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
import org.robolectric.shadows.ShadowSystemProperties;

import textrecognition.TextIndicatorView;

/** Text recognition in the preview, on a product with text detection (`hw_mc.hwcamera.text_detection`). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCameraProfile.class,
    ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class TextRecognitionTest {
    /**
     * The device reports a text's corners in a 640x480 preview frame (150 by 60 pixels, level); the preview shows its
     * indicator at the preview view's scale (2/3).
     */
    @Test
    @SuppressWarnings("unchecked")
    public void theDevicesTextShowsItsIndicator() {
        // The property is overridden before start(), so the activity launches with text detection
        // available.
        ShadowSystemProperties.override("hw_mc.hwcamera.text_detection", "true");
        CameraActivity activity = FunctionsTest.start().get();
        // Four corners as x,y pairs, spanning 60 on the first axis and 150 on the second. The
        // expected rectangle is 100 wide and 40 high, that is 150 × 2/3 and 60 × 2/3, so the two
        // spans change axes on their way to the preview.
        ShadowCaptureSession.REPORTS.put((CaptureResult.Key) CaptureResultKeys.textDetectionResult,
                new int[] {50, 230, 110, 230, 110, 380, 50, 380});
        CameraStart.settle(() -> indicator(activity.findViewById(R.id.preview_area)) != null);
        TextIndicatorView indicator = indicator(activity.findViewById(R.id.preview_area));
        assertTrue(indicator.isShown());
        assertEquals(new Rect(0, 0, 100, 40), indicator.getData().getRect());
        // Edges parallel to the axes give an angle of 0.
        assertEquals(0f, indicator.getData().getAngle(), 0f);
    }

    // Pre-order depth-first search: the view itself is tested before its children; null when the
    // tree holds no TextIndicatorView.
    private static TextIndicatorView indicator(View view) {
        if (view instanceof TextIndicatorView) {
            return (TextIndicatorView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextIndicatorView found = indicator(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
