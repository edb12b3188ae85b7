/*
 * Holds the helpers that the camera function tests share, plus one settings-menu test. start
 * launches the camera and waits until the preview and plugins are ready. openSettings finds a menu
 * row by a view inside it, and repeating reads a key from the session's current repeating request.
 * The test sets the timer through the menu, restarts the activity to check that the row shows the
 * same value, then restores the defaults.
 */
package com.huawei.camera2.function;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.camera2.CaptureRequest;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.mode2.ModeEnvironment;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraApi2Module;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.controller.CameraStart;
import com.huawei.camera.controller.ShadowCameraProfile;
import com.huawei.camera.controller.ShadowCaptureSession;
import com.huawei.camera.controller.ShadowScreenSurfaceView;
import com.huawei.camera2.controller.startstream.StartPreviewManager;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ShadowAppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The camera's settings menu behind the product check, from the top bar's button as a user works it. Each camera
 * test class holds one test: a second start of the camera in the same test JVM gets no preview.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCameraProfile.class,
    ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class FunctionsTest {
    /** Starts the camera past the user guide and waits for the back camera's preview. */
    static ActivityController<CameraActivity> start() {
        // Launch, the user guide and the surfaces come first; the long settle below waits for the
        // startup they begin.
        ActivityController<CameraActivity> controller = CameraStart.launch();
        CameraStart.passUserGuide(controller.get());
        CameraStart.showSurfaces(controller.get());
        // The startup is done once the other plugins have loaded and the preview runs again, with no mode switch left
        // to run (the mode bar takes no tap while one waits).
        CameraStart.settle(() -> ShadowCaptureSession.repeatingRequest() != null && ActivityUtil
                .getCameraEnvironment(controller.get()).get(ModeEnvironment.class).isCaptureAvailable()
                && ((CameraApi2Module) controller.get().getUiController()).getPluginManager().isBuiltinPluginsLoaded()
                && !ActivityUtil.getCameraEnvironment(controller.get()).get(StartPreviewManager.class)
                .hasModeSwitcherCommand());
        // The controller is returned so that a test can take the activity through pause, stop and
        // destroy.
        return controller;
    }

    @Test
    public void theSettingsMenuWritesTheTimerKeepsItOverARestartAndRestoresItsDefault() {
        ActivityController<CameraActivity> controller = start();
        View timer = openSettings(controller.get(), R.id.feature_water_drop);
        timer.performClick();
        CameraStart.settle(() -> false);
        ListView delays = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Index 1, the second delay, is stored as "2".
        delays.performItemClick(delays.getChildAt(1), 1, 1);
        CameraStart.settle(() -> false);
        assertEquals("2", PreferencesUtil.readString("persist_forever", "timer_capture_extension", 3, 55, null));

        // The first activity is taken through pause, stop and destroy before a new one is built,
        // as a restart of the app.
        controller.pause().stop().destroy();
        CameraActivity again = Robolectric.buildActivity(CameraActivity.class).setup().get();
        CameraStart.showSurfaces(again);
        // This wait checks only for the preview, since the restored row is read from the menu.
        CameraStart.settle(() -> ShadowCaptureSession.repeatingRequest() != null);
        View restored = openSettings(again, R.id.feature_water_drop);
        // The text on the new row must match the old one, so the kept timer shows after the
        // restart.
        assertEquals(valueOf(timer), valueOf(restored));

        ListView menu = again.findViewById(R.id.list);
        // The restore-default entry is the menu's last row, built here by the adapter.
        menu.getAdapter().getView(menu.getAdapter().getCount() - 1, null, menu)
                .findViewById(R.id.restore_default_textview).performClick();
        CameraStart.settle(() -> false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CameraStart.settle(() -> false);
        // After the restore the timer key reads null, so its stored value has been removed.
        assertEquals(null, PreferencesUtil.readString("persist_forever", "timer_capture_extension", 3, 55, null));
    }

    static <T> T repeating(CaptureRequest.Key<T> key) {
        // CaptureRequest.get returns null for a key that the current request doesn't set.
        return ShadowCaptureSession.repeatingRequest().get(key);
    }

    /** Taps the top bar's settings button and returns the menu's row that holds the view. */
    public static View openSettings(CameraActivity activity, int id) {
        // The settings button opens the menu, and settle lets it lay out its list.
        activity.findViewById(R.id.menu_setting).performClick();
        CameraStart.settle(() -> false);
        ListView menu = activity.findViewById(R.id.list);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // getView with no view to reuse makes the adapter build each row, so rows past the
            // visible ones are found too.
            View row = menu.getAdapter().getView(i, null, menu);
            if (row.findViewById(id) != null) {
                return row;
            }
        }
        // A missing row fails the test with a message, rather than returning null for the caller
        // to click.
        throw new AssertionError("no such row in the settings menu");
    }

    private static String valueOf(View row) {
        // The row's shown value is the text of its slide_card_value view.
        return ((TextView) row.findViewById(R.id.slide_card_value)).getText().toString();
    }

}
