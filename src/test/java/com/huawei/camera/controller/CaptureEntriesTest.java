package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.huawei.camera.KeyguardCameraActivity;
import com.huawei.camera2.utils.ShadowAppUtil;

import java.util.function.Supplier;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The camera's other entries, behind the product check: each from the intent that starts it to its result. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowJpegImage.class,
    ShadowCaptureSession.ShadowCameraOpening.class, ShadowCameraProfile.class, ShadowScreenSurfaceView.class,
    ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CaptureEntriesTest {
    /**
     * Starts the activity with the intent, through the user guide, until its preview runs, it can capture and its
     * save service is bound (the system runs the app's service when the app binds it).
     */
    static <T extends CameraActivity> T start(Class<T> activityClass, Intent intent) {
        // Entries use the same start as the capture jobs, so each waits for the preview, capture
        // and bound save service.
        return CaptureJobsTest.mainScreen(activityClass, intent);
    }

    /**
     * Does the user's action until its result shows, as a user does when the camera ignores a tap while it still
     * switches its mode after the start (three times at most).
     */
    static <R> R retry(Runnable action, Supplier<R> result) {
        // Stops as soon as the result is non-null, so at most three actions run and none if the
        // result is already there; a result still null after the third try is returned as null.
        for (int i = 0; i < 3 && result.get() == null; i++) {
            action.run();
            CameraStart.settle(() -> result.get() != null);
        }
        return result.get();
    }

    /** The shown button under the view with the text, or null. */
    static Button button(View view, String text) {
        // contentEquals compares the button's CharSequence text with the string whatever its
        // CharSequence type; hidden buttons never match.
        if (view instanceof Button && view.isShown() && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        // Depth first in child order, and the first match wins; a view that is not a group ends
        // the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button found = button(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void imageCaptureForAnotherAppCanceledWithBack() {
        CaptureActivity activity = start(CaptureActivity.class, new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        // The back press is retried until the activity finishes, since a press during the mode
        // switch can be ignored.
        retry(activity::onBackPressed, () -> activity.isFinishing() ? activity : null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serviceCardOpensTheCameraInItsMode() {
        Intent card = new Intent("com.huawei.camera.action.FA_CARD_ENTRY",
                Uri.parse("camera://camera.huawei.com/capturemode?source=facard&modename=VIDEO"));
        // The card's action and data must resolve to FaCameraActivity; the card asks for VIDEO and
        // the started camera must report VideoMode.
        assertEquals(FaCameraActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(card, 0).activityInfo.name);
        assertEquals("com.huawei.camera2.mode.video.VideoMode", CameraStart.currentMode(start(FaCameraActivity.class, card)));
    }

    @Test
    public void keyguardCameraKeepsOneInstanceOverTheLock() {
        // The lock is set before the launch, so the activity starts over a locked screen.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        Intent fromLock = new Intent().putExtra("start_from", "LockScreen");
        ActivityController<KeyguardCameraActivity> first = CameraStart.launch(KeyguardCameraActivity.class, fromLock);
        CameraStart.passUserGuide(first.get());
        // The window must show over the lock screen.
        assertTrue((first.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        first.pause().stop();
        // A second launch from the lock screen must finish the first, leaving one instance.
        KeyguardCameraActivity second = Robolectric.buildActivity(KeyguardCameraActivity.class, fromLock).setup().get();
        CameraStart.showSurfaces(second);
        assertTrue(first.get().isFinishing());
        assertFalse(second.isFinishing());
    }
}
