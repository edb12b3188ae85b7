/*
 * Checks that a finger held on the preview keeps the power-saving black screen away for 70
 * simulated seconds, and that 70 more seconds after the finger lifts bring it up and close every
 * camera. The black screen is detected as the latest dialog showing, and open cameras are read
 * from CameraStart.OPEN_CAMERAS.
 */
package com.huawei.camera.controller;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.camera.R;
import com.huawei.camera2.utils.ShadowAppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The power-saving black screen that follows a minute without use. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowCameraOpening.class,
    ShadowCameraProfile.class, ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class PowerSavingTest {
    /**
     * A finger held on the preview keeps the black screen hidden past the minute: the camera stays open; once the
     * finger lifts, a minute later the screen goes black and the camera closes.
     */
    @Test
    public void fingerHeldKeepsTheBlackScreenAway() {
        CameraActivity activity = ModeSwitchTest.mainScreen().get();
        View preview = activity.findViewById(R.id.numeric_texture_surface_provider_provide_preview);
        int[] at = new int[2];
        // The touch point is the preview's screen position plus half its size; for example, a
        // preview at (0, 100) sized 1080x1920 is touched at (540, 1060).
        preview.getLocationOnScreen(at);
        float x = at[0] + preview.getWidth() / 2f;
        float y = at[1] + preview.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the main looper 70 seconds runs the messages delayed into that span, which is
        // past the minute's timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        assertFalse(powerSaving());
        assertFalse(CameraStart.OPEN_CAMERAS.isEmpty());

        // The up event takes a fresh uptime because the looper's clock has moved on.
        now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        // Cameras close outside the looper's idle, so the test waits for the set to empty.
        CameraStart.settle(CameraStart.OPEN_CAMERAS::isEmpty);
        assertTrue(powerSaving());
        assertTrue(CameraStart.OPEN_CAMERAS.isEmpty());
    }

    private static boolean powerSaving() {
        // This is false when no dialog has been created yet.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing();
    }
}
