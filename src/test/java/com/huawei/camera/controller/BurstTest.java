package com.huawei.camera.controller;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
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

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

/** Burst in photo mode: the shutter held down takes pictures one after another, each saved. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowJpegImage.class,
    ShadowCaptureSession.ShadowCameraOpening.class, ShadowCaptureSession.ShadowRequestTemplates.class,
    ShadowCameraProfile.class, ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class BurstTest {
    @Test
    public void heldShutterSavesABurstOfPictures() throws InterruptedException {
        CameraActivity activity = CaptureJobsTest.mainScreen();
        View shutter = activity.findViewById(R.id.shutter_button);
        // The shown activity's window has the focus, as on the phone (the long press asks for it).
        activity.getWindow().getDecorView().getViewRootImpl().windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        long now = SystemClock.uptimeMillis();
        // A down with no up yet keeps the shutter held, which is what long-press burst waits for.
        shutter.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, shutter.getWidth() / 2f,
                shutter.getHeight() / 2f, 0));
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // The main thread keeps up with the camera's threads while the shutter is held, as on the phone (the switch
        // to burst updates the shutter there before the burst's first frame).
        for (int i = 0; i < 4000 && (camera.list() == null || camera.list().length < 3); i++) {
            // The looper clock and real time both advance, because the camera's threads run in
            // real time while the main looper runs on the shadow clock. At most 4000 × 5 ms, about
            // 20 s of each.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            Thread.sleep(5);
        }
        // The same down time as the press, so this up ends that held gesture and stops the burst.
        shutter.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                shutter.getWidth() / 2f, shutter.getHeight() / 2f, 0));
        // A picture's file can appear before its bytes are written, so this waits until every file
        // in the folder is non-empty.
        CameraStart.settle(() -> Arrays.stream(camera.listFiles()).allMatch(f -> f.length() > 0));
        // At least three pictures, each with content.
        assertTrue(camera.list().length >= 3 && Arrays.stream(camera.listFiles()).allMatch(f -> f.length() > 0));
    }
}
