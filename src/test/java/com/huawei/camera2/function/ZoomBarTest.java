/*
 * Starts the activity and waits for the zoom bar to show. It then drags a finger along the bar
 * with timed touch events and reads the crop region of the shadow session's repeating request to
 * see the preview zoom in.
 */
package com.huawei.camera2.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.hardware.camera2.CaptureRequest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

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

/** Photo mode shows the zoom bar at its 1x step; a finger dragged along it opens it and zooms the preview in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCameraProfile.class,
    ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class ZoomBarTest {
    @Test
    public void draggingAlongTheShownZoomBarZoomsThePreviewIn() {
        View bar = FunctionsTest.start().get().findViewById(R.id.zoom_bar);
        CameraStart.settle(bar::isShown);
        assertTrue(bar.isShown());
        float x = bar.getWidth() / 2f;
        float y = bar.getHeight() / 2f;
        long start = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten 20 ms steps, each 10 px further left of the centre: moves at steps 1 to 9, then the
        // lift at step 10, 100 px left at 200 ms.
        for (int step = 1; step <= 10; step++) {
            // The main looper's clock advances 20 ms before each event, so it keeps pace with the
            // event times.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            int action = step == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            bar.dispatchTouchEvent(MotionEvent.obtain(start, start + 20 * step, action, x - 10 * step, y, 0));
        }
        // The crop narrows from the full 4000-wide active array; under 3000 means more than about
        // 1.33x zoom, and a centre x of 2000 keeps the crop centred.
        CameraStart.settle(() -> crop().width() < 4000);
        assertTrue("cropped to " + crop(), crop().width() < 3000);
        assertEquals(2000, crop().centerX());
    }

    private static Rect crop() {
        return FunctionsTest.repeating(CaptureRequest.SCALER_CROP_REGION);
    }
}
