package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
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

/** A finger on the shutter, delivered through the window as the platform delivers it, takes a photo. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp", shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowJpegImage.class,
    ShadowCaptureSession.ShadowCameraOpening.class,
    ShadowCameraProfile.class, ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class WindowTapShutterTest {
    @Test
    public void tapOnTheShutterThroughTheActivitySavesAPhoto() {
        CameraActivity activity = CaptureJobsTest.mainScreen();
        View shutter = activity.findViewById(R.id.shutter_button);
        int[] at = new int[2];
        shutter.getLocationOnScreen(at);
        // A phone-sized screen, at the shutter's upper edge: the mode bar lies over the rest of it (see README).
        float x = at[0] + shutter.getWidth() / 2f;
        float y = at[1] + 4;
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, x, y, 0));
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        CameraStart.settle(() -> camera.list() != null && camera.list().length > 0);
        assertEquals(1, camera.list() == null ? 0 : camera.list().length);
    }
}
