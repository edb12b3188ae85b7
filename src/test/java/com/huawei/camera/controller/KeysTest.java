/*
 * Drives the camera's main screen with keys, headset broadcasts and an activity pause, and checks
 * what each leaves behind: a file in DCIM/Camera, a narrower crop region in the repeating preview
 * request, a toast hint, or how many remote-controller broadcasts the app sent. The press helper
 * sends a key down and up through the activity's dispatchKeyEvent, crop reads the shadow capture
 * session's repeating request, and remote counts recorded broadcasts by action. Each test polls
 * with CameraStart.settle before asserting, because the camera's work runs on the main looper.
 */
package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.hardware.camera2.CaptureRequest;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.huawei.camera.R;

import com.huawei.camera2.utils.ShadowAppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;

/** The other keys that the camera takes, through the window as the platform delivers them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowJpegImage.class,
    ShadowCaptureSession.ShadowCameraOpening.class,
    ShadowCameraProfile.class, ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class KeysTest {
    @Test
    public void enterKeyTakesAPhoto() {
        CameraActivity activity = CaptureJobsTest.mainScreen();
        // Down and up are both sent, and the folder must then hold exactly one file, so the pair
        // has to trigger a single capture.
        press(activity, KeyEvent.KEYCODE_ENTER);
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        CameraStart.settle(() -> camera.list() != null && camera.list().length > 0);
        assertTrue(camera.list() != null && camera.list().length == 1);
    }

    @Test
    public void zoomInKeyZoomsThePreviewIn() {
        CameraActivity activity = CaptureJobsTest.mainScreen();
        press(activity, KeyEvent.KEYCODE_ZOOM_IN);
        // Zooming in shrinks the crop region; any width under 4000 counts as zoomed in, and the
        // null check covers requests without the key.
        CameraStart.settle(() -> crop() != null && crop().width() < 4000);
        assertTrue(crop().width() < 4000);
    }

    /** A wired headset plugged in shows its hint once; its button takes a photo. */
    @Test
    public void headsetPlugShowsItsHintOnceAndItsButtonTakesAPhoto() {
        CameraActivity activity = CaptureJobsTest.mainScreen();
        String hint = activity.getString(R.string.headset_snap_shot_hint_Toast);
        View screen = activity.getWindow().getDecorView();
        // A state of 1 tells receivers that a headset was plugged in.
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        CameraStart.settle(() -> CameraStart.shows(screen, hint));
        assertTrue(CameraStart.shows(screen, hint));
        // The hint has to disappear first, so the second plug can show whether it comes back.
        CameraStart.settle(() -> !CameraStart.shows(screen, hint));
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        // One second of main-thread time passes without polling; the hint must stay hidden, which
        // proves it shows once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(CameraStart.shows(screen, hint));
        press(activity, KeyEvent.KEYCODE_HEADSETHOOK);
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        CameraStart.settle(() -> camera.list() != null && camera.list().length > 0);
        assertTrue(camera.list() != null && camera.list().length == 1);
    }

    @Test
    public void remoteControllerStartsWithTheCameraAndStopsWhenItPauses() {
        ActivityController<CameraActivity> controller = CameraStart.launch();
        CameraStart.passUserGuide(controller.get());
        CameraStart.showSurfaces(controller.get());
        // Once the surfaces show, one start broadcast is expected and no stop yet.
        CameraStart.settle(() -> remote("start") == 1);
        assertEquals(1, remote("start"));
        assertEquals(0, remote("stop"));
        // Pausing the activity must send exactly one stop broadcast.
        controller.pause();
        CameraStart.settle(() -> remote("stop") == 1);
        assertEquals(1, remote("stop"));
    }

    /** How many of the remote controller's broadcasts of the kind the app has sent. */
    private static long remote(String what) {
        // Counts every broadcast recorded so far, so repeats add up: a second start would make
        // remote("start") return 2 and fail the equality checks.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(intent -> ("com.huawei.remotecontrol." + what).equals(intent.getAction())).count();
    }

    private static Rect crop() {
        return ShadowCaptureSession.repeatingRequest().get(CaptureRequest.SCALER_CROP_REGION);
    }

    private static void press(CameraActivity activity, int key) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
    }
}
