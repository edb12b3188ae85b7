package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.camera2.CaptureRequest;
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

import java.time.Duration;

/** Gestures on the preview behind the product check. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowJpegImage.class,
    ShadowCaptureSession.ShadowCameraOpening.class,
    ShadowCameraProfile.class, ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class GesturesTest {
    /** A swipe from right to left across the preview goes to the next mode of the mode bar. */
    @Test
    public void swipeAcrossThePreviewSwitchesToTheNextMode() {
        CameraActivity activity = CaptureJobsTest.mainScreen();
        View preview = activity.findViewById(R.id.preview_area);
        assertEquals("com.huawei.camera2.mode.photo.PhotoMode", CameraStart.currentMode(activity));
        drag(preview, preview.getWidth() * 0.9f, preview.getHeight() / 2f, preview.getWidth() * 0.1f,
                preview.getHeight() / 2f);
        CameraStart.settle(() -> "com.huawei.camera2.mode.video.VideoMode".equals(CameraStart.currentMode(activity)));
        assertEquals("com.huawei.camera2.mode.video.VideoMode", CameraStart.currentMode(activity));
    }

    /** A long press on the preview locks the focus there, and says so. */
    @Test
    public void longPressLocksTheFocus() {
        CameraActivity activity = CaptureJobsTest.mainScreen();
        View preview = activity.findViewById(R.id.preview_area);
        CameraStart.settle(() -> repeating(CaptureRequest.CONTROL_AF_REGIONS) != null);
        float x = preview.getWidth() / 4f;
        float y = preview.getHeight() / 4f;
        long now = SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now + 800, MotionEvent.ACTION_UP, x, y, 0));
        String locked = activity.getString(R.string.numeric_focus_function_handle_long_press_persist);
        CameraStart.settle(() -> CameraStart.shows(activity.getWindow().getDecorView(), locked));
        assertTrue(CameraStart.shows(activity.getWindow().getDecorView(), locked));
        // A tap's focus returns to continuous focus after a while; the long press's lock stays at the point.
        CameraStart.settle(() -> repeating(CaptureRequest.CONTROL_AF_MODE) != CaptureRequest.CONTROL_AF_MODE_AUTO);
        assertEquals(CaptureRequest.CONTROL_AF_MODE_AUTO, (int) repeating(CaptureRequest.CONTROL_AF_MODE));
        assertEquals(1000, repeating(CaptureRequest.CONTROL_AF_REGIONS)[0].getRect().centerX(), 10);
        assertEquals(2250, repeating(CaptureRequest.CONTROL_AF_REGIONS)[0].getRect().centerY(), 10);
    }

    private static <T> T repeating(CaptureRequest.Key<T> key) {
        return ShadowCaptureSession.repeatingRequest().get(key);
    }

    /** A finger down at one point, moved in ten steps to another and lifted there. */
    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 220, MotionEvent.ACTION_UP, toX, toY, 0));
    }
}
