/*
 * Robolectric tests that launch CameraActivity through the CameraStart helper. The first test runs
 * with the stock environment and expects the product check to fail; the second adds ShadowAppUtil
 * and the session, profile and surface shadows so the camera can open. Asynchronous results are
 * awaited with CameraStart.settle, which also returns when its condition never holds, so each
 * condition is asserted again afterwards.
 */
package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera2.utils.ShadowAppUtil;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: CameraActivity reaches resumed behind the product check (AppUtil.appSupport), which holds on a machine where
 * the app is not installed in the maker's system image: the "not supported" dialog shows and no camera module starts.
 * Behind the check, after the user guide, the main screen shows its mode bar, shutter and top bar, and the back camera's
 * preview repeats into the preview's surface; home closes the camera and back opens it and repeats the preview again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraStartTest {
    @Test
    public void startStopsAtTheProductCheckWithItsDialog() {
        // No shadow is configured, so the product check fails here; the activity still reaches
        // resumed.
        CameraActivity activity = CameraStart.launch().get();
        assertTrue(activity.isResumed());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        // The text is compared with the string resource, so the check holds in any locale.
        assertEquals(activity.getString(R.string.camera_not_support_tip), message.getText().toString());
        // A null cameraModule shows that no camera module was started behind the dialog.
        assertNull(activity.cameraModule);
    }

    @Test
    @Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCameraProfile.class,
        ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
    public void behindTheCheckTheGuideLeadsToTheMainScreenWithModeBarAndShutter() {
        ActivityController<CameraActivity> controller = CameraStart.launch();
        CameraActivity activity = controller.get();
        CameraStart.passUserGuide(activity);
        CameraStart.showSurfaces(activity);
        // The main view shows once the mode switch ends on the preview's first frame.
        CameraStart.settle(() -> {
            ViewGroup titles = activity.findViewById(R.id.numeric_mode_switcher_titles);
            return titles != null && titles.isShown() && titles.getChildCount() > 1;
        });
        assertTrue(activity.isResumed());
        // The mode's class name is the evidence that the photo mode is the one started.
        assertEquals("com.huawei.camera2.mode.photo.PhotoMode", CameraStart.currentMode(activity));
        ViewGroup modeTitles = activity.findViewById(R.id.numeric_mode_switcher_titles);
        assertTrue(modeTitles.isShown() && modeTitles.getChildCount() > 1);
        assertTrue(activity.findViewById(R.id.shutter_button).isShown());
        assertTrue(activity.findViewById(R.id.flash).isShown());
        CameraStart.settle(() -> ShadowCaptureSession.repeatingRequest() != null);
        // The singleton set means exactly one camera is open, the one with id "0".
        assertEquals(Collections.singleton("0"), CameraStart.OPEN_CAMERAS);
        assertEquals("0", ShadowCaptureSession.repeatingCameraId());
        assertTrue(CameraStart.repeatingTargets().contains(CameraStart.previewSurface(activity)));

        // pause followed by stop plays the home press; the close is asynchronous, so the open set
        // is awaited until it empties.
        controller.pause().stop();
        CameraStart.settle(CameraStart.OPEN_CAMERAS::isEmpty);
        assertTrue(CameraStart.OPEN_CAMERAS.isEmpty());
        assertNull(ShadowCaptureSession.repeatingRequest());
        // restart, start and resume play the return; the surfaces are shown again before the
        // preview is awaited, and the first start's checks are then repeated.
        controller.restart().start().resume();
        CameraStart.showSurfaces(activity);
        CameraStart.settle(() -> ShadowCaptureSession.repeatingRequest() != null);
        assertEquals(Collections.singleton("0"), CameraStart.OPEN_CAMERAS);
        assertTrue(CameraStart.repeatingTargets().contains(CameraStart.previewSurface(activity)));
    }
}
