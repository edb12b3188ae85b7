package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.huawei.camera.R;
import com.huawei.camera2.function.FunctionsTest;
import com.huawei.camera2.mode.lightpainting.FocusLockIndicator;
import com.huawei.camera2.utils.ShadowAppUtil;
import com.huawei.camera2ex.CaptureRequestEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.time.Duration;

/** Light painting, a mode of its feature split, from the More menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowJpegImage.class,
    ShadowCaptureSession.ShadowCameraOpening.class,
    ShadowCameraProfile.class, ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class LightPaintingModeTest {
    /**
     * The More menu's slow shutter item opens light painting, whose sub-mode (traffic trails) reaches the preview
     * request; its shutter starts the long exposure, which runs until its stop button is tapped, then the picture is
     * saved.
     */
    @Test
    public void moreMenuOpensLightPaintingAndItsExposureRunsUntilStopped() {
        CameraActivity activity = CaptureJobsTest.mainScreen();
        ModeSwitchTest.fromMoreMenu(activity, "slow shutter");
        String mode = "com.huawei.camera2.mode.lightpainting.LightPaintingMode";
        CameraStart.settle(() -> mode.equals(CameraStart.currentMode(activity)));
        assertEquals(mode, CameraStart.currentMode(activity));
        // The sub-mode is compared as a byte, the type the key holds.
        assertEquals((byte) 2, (byte) ShadowCaptureSession.repeatingRequest().get(CaptureRequestEx.HUAWEI_LIGHT_PAINTING_MODE));

        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // A directory that does not exist yet counts as no files.
        int before = camera.list() == null ? 0 : camera.list().length;
        CaptureJobsTest.tap(activity.findViewById(R.id.shutter_button));
        CameraStart.settle(() -> activity.findViewById(R.id.light_painting_lp_shutter) != null
                && activity.findViewById(R.id.light_painting_lp_shutter).isShown());
        // The first shutter tap only starts the exposure. Nothing is saved until stop is tapped.
        assertEquals(before, camera.list() == null ? 0 : camera.list().length);
        CaptureJobsTest.tap(activity.findViewById(R.id.light_painting_lp_shutter));
        CameraStart.settle(() -> camera.list() != null && camera.list().length > before);
        assertTrue(camera.listFiles()[before].length() > 0);
    }

    /**
     * The volume keys set to focus (on a product with the full settings and a back camera with manual focus): in light
     * painting a tap on the preview focuses there and shows the unlocked marker, whose tap locks the focus; a volume key
     * press then drops the lock and the marker goes at once.
     */
    @Test
    public void focusKeyDropsTheFocusLockAndItsMarker() throws InterruptedException {
        // Both are set before mainScreen launches the activity.
        ShadowSystemProperties.override("ro.camera_features_reduce_9.0", "false");
        CameraStart.manualFocus = true;
        CameraActivity activity = CaptureJobsTest.mainScreen();
        ModeSwitchTest.fromMoreMenu(activity, "slow shutter");
        CameraStart.settle(() -> CameraStart.currentMode(activity).endsWith(".LightPaintingMode"));
        FunctionsTest.openSettings(activity, R.id.volume_key_setting).performClick();
        // A condition that never holds makes settle run its whole course, which gives the dialog
        // time to open.
        CameraStart.settle(() -> false);
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The third choice (index 2) of the volume key dialog is the focus setting this test
        // relies on.
        choices.performItemClick(choices.getChildAt(2), 2, 2);
        CameraStart.settle(() -> false);
        // Back leaves the settings and returns to the preview.
        activity.onBackPressed();
        CameraStart.settle(() -> false);

        // The first tap puts away the sub-modes' bar, the second focuses.
        View marker = IndicatorsTest.find(activity.getWindow().getDecorView(), FocusLockIndicator.class);
        View preview = activity.findViewById(R.id.preview_area);
        tap(preview, preview.getWidth() / 3f, preview.getHeight() / 3f);
        CameraStart.settle(() -> false);
        tap(preview, preview.getWidth() / 3f, preview.getHeight() / 3f);
        // The unlocked marker shows only while its 0.2 s animation runs (one idle step would run past it), so the main
        // thread goes task by task until it shows; the screen draws it and the user taps it.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // This runs up to 20000 steps and never fails by itself; the assertion below reports. When
        // idle, the main clock advances 1 ms and the real sleep gives other threads time to post
        // work.
        for (int i = 0; i < 20000 && !(marker.isShown() && marker.getWidth() > 0); i++) {
            if (main.isIdle()) {
                main.idleFor(Duration.ofMillis(1));
                Thread.sleep(1);
            } else {
                main.runOneTask();
            }
        }
        assertTrue(marker.isShown());
        // The loop waits for a width above 0, which the bitmap needs.
        marker.draw(new Canvas(Bitmap.createBitmap(marker.getWidth(), marker.getHeight(), Bitmap.Config.ARGB_8888)));
        // This lands at the same point as the focus tap, so it hits the marker.
        tap(preview, preview.getWidth() / 3f, preview.getHeight() / 3f);
        // Locked, the marker stays.
        CameraStart.settle(marker::isShown);
        assertTrue(marker.isShown());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        CameraStart.settle(() -> !marker.isShown());
        assertFalse(marker.isShown());
    }

    /** A finger's tap at the point of the view. */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Both events share one down time, and the up comes 50 ms later. The coordinates are in
        // the view's own space, with no screen offset.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
