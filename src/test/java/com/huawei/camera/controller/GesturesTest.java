package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.camera2.CaptureRequest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.camera.R;
import com.huawei.camera2.function.focus.ui.ExposureIndicator;
import com.huawei.camera2.utils.ShadowAppUtil;
import com.huawei.camera2ex.CaptureRequestEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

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
        // Right to left from 90% to 10% of the width, along the vertical middle.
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
        // A tap or press needs the focus regions to be in the request first.
        CameraStart.settle(() -> repeating(CaptureRequest.CONTROL_AF_REGIONS) != null);
        longPress(preview, preview.getWidth() / 4f, preview.getHeight() / 4f);
        String locked = activity.getString(R.string.numeric_focus_function_handle_long_press_persist);
        CameraStart.settle(() -> CameraStart.shows(activity.getWindow().getDecorView(), locked));
        assertTrue(CameraStart.shows(activity.getWindow().getDecorView(), locked));
        // A tap's focus returns to continuous focus after a while; the long press's lock stays at the point.
        CameraStart.settle(() -> repeating(CaptureRequest.CONTROL_AF_MODE) != CaptureRequest.CONTROL_AF_MODE_AUTO);
        assertEquals(CaptureRequest.CONTROL_AF_MODE_AUTO, (int) repeating(CaptureRequest.CONTROL_AF_MODE));
        // The region centres are in the sensor's coordinates, within 10 units.
        assertEquals(1000, repeating(CaptureRequest.CONTROL_AF_REGIONS)[0].getRect().centerX(), 10);
        assertEquals(2250, repeating(CaptureRequest.CONTROL_AF_REGIONS)[0].getRect().centerY(), 10);
    }

    /**
     * In video a long press locks exposure and focus at the point (the request's AE lock, its metering and focus regions
     * there), and says so; the lock outlasts the time after which a tap's focus returns to continuous focus.
     */
    @Test
    public void longPressInVideoLocksExposureAndFocus() throws Exception {
        CameraActivity activity = VideoJobTest.videoScreen();
        View preview = activity.findViewById(R.id.preview_area);
        // Before the press, the AE lock is absent or off.
        assertTrue(repeating(CaptureRequest.CONTROL_AE_LOCK) == null || !repeating(CaptureRequest.CONTROL_AE_LOCK));
        longPress(preview, preview.getWidth() / 4f, preview.getHeight() / 4f);
        String locked = activity.getString(R.string.numeric_focus_function_camera_ae_without_af);
        CameraStart.settle(() -> CameraStart.shows(activity.getWindow().getDecorView(), locked));
        assertTrue(CameraStart.shows(activity.getWindow().getDecorView(), locked));
        // Five seconds on the clock, past a tap's return to continuous focus. The settle that
        // follows runs what then falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        CameraStart.settle(() -> true);
        assertEquals(Boolean.TRUE, repeating(CaptureRequest.CONTROL_AE_LOCK));
        assertEquals(CaptureRequest.CONTROL_AF_MODE_AUTO, (int) repeating(CaptureRequest.CONTROL_AF_MODE));
        Rect metered = repeating(CaptureRequest.CONTROL_AE_REGIONS)[0].getRect();
        Rect focused = repeating(CaptureRequest.CONTROL_AF_REGIONS)[0].getRect();
        // The metering region must be non-empty and contain the focus point.
        assertTrue(metered.width() > 0 && metered.contains(focused.centerX(), focused.centerY()));
    }

    /** After a tap to focus, the exposure sun beside the focus frame, dragged upwards, raises the exposure. */
    @Test
    public void draggingTheExposureSunUpRaisesTheExposure() {
        CameraActivity activity = CaptureJobsTest.mainScreen();
        View preview = activity.findViewById(R.id.preview_area);
        CameraStart.settle(() -> repeating(CaptureRequest.CONTROL_AF_REGIONS) != null);
        // Frames come as the clock goes, so the sun's time on the screen passes as a phone's does.
        ShadowChoreographer.setPaused(true);
        CaptureJobsTest.tap(preview);
        ExposureIndicator sun = (ExposureIndicator) IndicatorsTest.find(activity.getWindow().getDecorView(),
                ExposureIndicator.class);
        // The focus ends; half a second later the user reaches for the sun, which still shows.
        CameraStart.settle(() -> sun.isShown() && ReflectionHelpers.<Boolean>getField(sun, "isFocusEnd"));
        // The screen draws the sun (and the line along which it slides).
        sun.draw(new Canvas(Bitmap.createBitmap(sun.getWidth(), sun.getHeight(), Bitmap.Config.ARGB_8888)));
        Rect ball = sun.getExposureBallRect();
        // The drag starts on the ball and moves it a quarter of the preview's height upwards.
        drag(preview, ball.centerX(), ball.centerY(), ball.centerX(), ball.centerY() - preview.getHeight() / 4f);
        CameraStart.settle(() -> repeating(CaptureRequestEx.HUAWEI_EXPOSURE_COMP_VALUE) != null
                && repeating(CaptureRequestEx.HUAWEI_EXPOSURE_COMP_VALUE) > 0);
        assertTrue(repeating(CaptureRequestEx.HUAWEI_EXPOSURE_COMP_VALUE) > 0);
    }

    private static <T> T repeating(CaptureRequest.Key<T> key) {
        // Null when the key is not in the request; throws if there is no repeating request yet.
        return ShadowCaptureSession.repeatingRequest().get(key);
    }

    /** A finger held down at one point for 800 ms, then lifted. */
    static void longPress(View view, float x, float y) {
        // The clock moves 800 ms between down and up, so the press is timed on the same clock the
        // app reads.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 800, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger down at one point, moved in ten steps to another and lifted there. */
    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // Moves every 20 ms of event time, each a tenth of the way. For example, 900 px to 100 px
        // goes in steps of 80 px. The up comes at 220 ms. The clock itself is not advanced.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 220, MotionEvent.ACTION_UP, toX, toY, 0));
    }
}
