/*
 * Presses and releases volume down through the activity's dispatchKeyEvent, as the platform
 * delivers input from the window. It then waits until the camera folder in external storage holds
 * a file, and checks that exactly one photo was written.
 */
package com.huawei.camera.controller;

import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.KeyEvent;

import com.huawei.camera2.utils.ShadowAppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** Input through the window, as the platform delivers it, reaches the camera once its startup is done. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowJpegImage.class,
    ShadowCaptureSession.ShadowCameraOpening.class,
    ShadowCameraProfile.class, ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class VolumeKeyShutterTest {
    @Test
    public void volumeKeyThroughTheActivityTakesAPhoto() {
        CameraActivity activity = CaptureJobsTest.mainScreen();
        // Both the down and the up event are sent: the pair one real key press produces.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // camera.list() is null while the folder does not exist, so the null check comes before
        // the length. The wait ends once any file appears.
        CameraStart.settle(() -> camera.list() != null && camera.list().length > 0);
        // Exactly one file: one press, made of two events, must take one photo.
        assertTrue(camera.list() != null && camera.list().length == 1);
    }
}
