/*
 * Runs the camera activity through settings menu rows and checks where each choice lands: the
 * level line view in the window, the quick snapshot mode as its parser reads it, and the OIS mode
 * in the shadow session's repeating request. Each test then destroys the activity, builds a fresh
 * one, shows its surfaces and waits for a repeating request before checking that the choice
 * survived. CameraStart.tablet is a static flag, so the second test sets it before start() and
 * clears it in finally.
 */
package com.huawei.camera2.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.hardware.camera2.CaptureRequest;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.huawei.camera2.function.melbelor.MelbeLorView;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.controller.CameraStart;
import com.huawei.camera.controller.ShadowCameraProfile;
import com.huawei.camera.controller.ShadowCaptureSession;
import com.huawei.camera.controller.ShadowScreenSurfaceView;
import com.huawei.camera2.utils.ShadowAppUtil;
import com.huawei.rapidcapture.RapidCommandParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The settings menu's level line (shown over the preview, kept over a restart) and quick snapshot's row (its choice
 * written where the snapshot service's parser reads it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCameraProfile.class,
    ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class SettingsRowsTest {
    @Test
    public void levelLineShowsAndStaysAndQuickSnapshotsChoiceReachesItsParser() {
        ActivityController<CameraActivity> controller = FunctionsTest.start();
        CameraActivity activity = controller.get();
        FunctionsTest.openSettings(activity, R.id.horizon_level).findViewById(R.id.horizon_level).performClick();
        CameraStart.settle(() -> false);

        FunctionsTest.openSettings(activity, R.id.grade_layout).performClick();
        CameraStart.settle(() -> false);
        // Clicking the row opens an AlertDialog; its ListView is taken from the latest dialog, and
        // the item at position 0 is clicked.
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        CameraStart.settle(() -> false);
        // Item 0 must store the mode string "startwithtake" where RapidCommandParser reads it.
        assertEquals("startwithtake", RapidCommandParser.getRapidMode());
        activity.onBackPressed();
        CameraStart.settle(() -> false);
        // Back is pressed before the check, so the level line is looked up with the menu closed.
        assertTrue(find(activity.getWindow().getDecorView()).isShown());

        // Tearing the activity down and building a new one shows that the choice is kept, not just
        // held by the old instance; the new activity waits for its surfaces and a repeating
        // request before the check.
        controller.pause().stop().destroy();
        CameraActivity again = Robolectric.buildActivity(CameraActivity.class).setup().get();
        CameraStart.showSurfaces(again);
        CameraStart.settle(() -> ShadowCaptureSession.repeatingRequest() != null);
        assertTrue(find(again.getWindow().getDecorView()).isShown());
    }

    /**
     * On a tablet whose back camera has optical stabilisation, the settings menu's row turns it off: the preview
     * request's OIS mode goes from on to off and stays off over a restart. The app reads the product type once per JVM:
     * the camera's opening after its power-up time (as behindProductCheck's) gives this start a sandbox of its own.
     */
    @Test
    @Config(shadows = ShadowCaptureSession.ShadowCameraOpening.class)
    public void opticalStabilisationTurnedOffOnATabletLeavesTheRequestOverARestart() {
        CameraStart.tablet = true;
        try {
            ActivityController<CameraActivity> controller = FunctionsTest.start();
            CameraActivity activity = controller.get();
            // OIS starts on (1) on the tablet's back camera before the row is touched.
            assertEquals(Integer.valueOf(1), FunctionsTest.repeating(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE));
            FunctionsTest.openSettings(activity, R.id.numeric_ois_function_elements)
                    .findViewById(R.id.numeric_ois_function_elements).performClick();
            CameraStart.settle(() -> Integer.valueOf(0).equals(
                    FunctionsTest.repeating(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE)));
            assertEquals(Integer.valueOf(0), FunctionsTest.repeating(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE));

            controller.pause().stop().destroy();
            CameraActivity again = Robolectric.buildActivity(CameraActivity.class).setup().get();
            CameraStart.showSurfaces(again);
            CameraStart.settle(() -> ShadowCaptureSession.repeatingRequest() != null);
            assertEquals(Integer.valueOf(0), FunctionsTest.repeating(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE));
        } finally {
            // Reset in finally: the flag is static, so leaving it set would make later tests in
            // the same JVM start as a tablet.
            CameraStart.tablet = false;
        }
    }

    // Depth-first search of the view tree for the first MelbeLorView. Children are searched before
    // the view itself, and a view that is not a ViewGroup skips the loop. Returns null when the
    // tree holds none.
    private static MelbeLorView find(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            MelbeLorView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof MelbeLorView ? (MelbeLorView) view : null;
    }
}
