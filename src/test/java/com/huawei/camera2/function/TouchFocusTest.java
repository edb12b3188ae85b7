package com.huawei.camera2.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraStart;
import com.huawei.camera.controller.ShadowCameraProfile;
import com.huawei.camera.controller.ShadowCaptureSession;
import com.huawei.camera.controller.ShadowScreenSurfaceView;
import com.huawei.camera2.function.focus.ui.FocusIndicator;
import com.huawei.camera2.utils.ShadowAppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A tap on the preview focuses and meters there, and the focus frame shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCameraProfile.class,
    ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class TouchFocusTest {
    @Test
    public void tappingThePreviewFocusesAndMetersThere() {
        View preview = FunctionsTest.start().get().findViewById(R.id.preview_area);
        // The focus function, one of the startup's other plugins, resets the regions once it is attached.
        CameraStart.settle(() -> FunctionsTest.repeating(CaptureRequest.CONTROL_AF_REGIONS) != null);
        long now = SystemClock.uptimeMillis();
        // The preview's quarter point, which the sensor check below maps.
        float x = preview.getWidth() / 4f;
        float y = preview.getHeight() / 4f;
        // The screen's frames for 3 s after the tap: whether one shows the focus frame (it fades once focused).
        boolean[] shown = {false};
        // Posted before the tap, so every frame from the tap on is looked at; the callback posts
        // itself again each frame.
        android.view.Choreographer.getInstance().postFrameCallback(new android.view.Choreographer.FrameCallback() {
            private int frames;

            @Override
            public void doFrame(long frameTimeNanos) {
                shown[0] |= focusShown(preview);
                // Stops once a frame showed the indicator, or after 180 frames, 3 s at 60 frames a
                // second.
                if (!shown[0] && ++frames < 180) {
                    android.view.Choreographer.getInstance().postFrameCallback(this);
                }
            }
        });
        // Down and up at the same point 50 ms apart make a tap.
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The regions exist from startup; a positive weight marks the ones the tap set.
        CameraStart.settle(() -> FunctionsTest.repeating(CaptureRequest.CONTROL_AF_REGIONS)[0].getMeteringWeight() > 0);
        // The launcher's back camera: a 4000x3000 active array turned 90 degrees from the portrait preview, so
        // the preview's upper-left quarter point lies at a quarter across and three quarters down the sensor.
        for (MeteringRectangle region : new MeteringRectangle[] {
            FunctionsTest.repeating(CaptureRequest.CONTROL_AF_REGIONS)[0],
            FunctionsTest.repeating(CaptureRequest.CONTROL_AE_REGIONS)[0]}) {
            // 4000 / 4 = 1000 across and 3000 * 3 / 4 = 2250 down; the tolerance of 10 allows for
            // rounding in the mapping.
            assertEquals(1000, region.getRect().centerX(), 10);
            assertEquals(2250, region.getRect().centerY(), 10);
        }
        // Touch focus leaves the preview's continuous focus for a single one at the point.
        assertEquals(CaptureRequest.CONTROL_AF_MODE_AUTO,
                (int) FunctionsTest.repeating(CaptureRequest.CONTROL_AF_MODE));
        assertTrue(shown[0]);
    }

    private static boolean focusShown(View view) {
        // The OR runs over the whole tree, so any visible indicator counts, even under a hidden
        // parent.
        boolean shown = view instanceof FocusIndicator && view.getVisibility() == View.VISIBLE;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shown |= focusShown(((ViewGroup) view).getChildAt(i));
        }
        return shown;
    }
}
