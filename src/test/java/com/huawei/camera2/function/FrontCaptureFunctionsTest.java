/*
 * Runs the front camera's functions from the main screen under Robolectric, with the capture
 * session, camera profile and surfaces shadowed. After the switch to camera "1", the tests read
 * the repeating request that ShadowCaptureSession keeps to see what each control set. Entries put
 * in its REPORTS map reach the app as capture results, which is how a gesture is reported.
 * CameraStart.settle waits for each state before the test goes on. Window focus is set by hand
 * because the gesture counts only while the window has it.
 */
package com.huawei.camera2.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;

import app.mode2.ModeEnvironment;
import app.ui.CaptureMetadataKeys;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.controller.CameraStart;
import com.huawei.camera.controller.CaptureJobsTest;
import com.huawei.camera.controller.ShadowCameraProfile;
import com.huawei.camera.controller.ShadowCaptureSession;
import com.huawei.camera.controller.ShadowScreenSurfaceView;
import com.huawei.camera2.function.frontgesturecapture.GestureCountDownView;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ShadowAppUtil;
import com.huawei.camera2ex.CaptureRequestEx;
import com.huawei.camera2ex.CaptureResultEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.time.Duration;

/**
 * The front camera's functions that the plugin registry now lists: sensor HDR's button in the top bar, and gesture
 * capture in the settings menu (a gesture that the device reports starts the countdown, then the photo); and its ISO
 * and white balance rows, on a product that keeps them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowJpegImage.class,
    ShadowCaptureSession.ShadowCameraOpening.class, ShadowCameraProfile.class, ShadowScreenSurfaceView.class,
    ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class FrontCaptureFunctionsTest {
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void sensorHdrTurnsOffAndAGestureTakesThePhoto() {
        // The product offers the HDR switch.
        ShadowSystemProperties.override("ro.hwcamera.hdr_menu_enable", "1");
        // Both properties are set before mainScreen builds the activity, so the app reads these
        // values at startup.
        ShadowSystemProperties.override("ro.features_preserved_6.0", "true");
        CameraActivity activity = CaptureJobsTest.mainScreen();
        // The tap switches to the front camera; settle waits until the repeating request is on
        // camera "1" and the HDR button exists.
        CaptureJobsTest.tap(activity.findViewById(R.id.fl_switch_single));
        CameraStart.settle(() -> "1".equals(ShadowCaptureSession.repeatingCameraId())
                && activity.findViewById(R.id.feature_sensor_hdr) != null);
        // Sensor HDR starts on, as byte 1 in the repeating request, so the click below can be seen
        // turning it to 0.
        assertEquals(Byte.valueOf((byte) 1), FunctionsTest.repeating(CaptureRequestEx.HUAWEI_SENSOR_HDR_MODE));
        activity.findViewById(R.id.feature_sensor_hdr).performClick();
        // settle is given a condition that never holds, so the test relies on it returning after
        // its wait rather than failing.
        CameraStart.settle(() -> false);
        assertEquals(Byte.valueOf((byte) 0), FunctionsTest.repeating(CaptureRequestEx.HUAWEI_SENSOR_HDR_MODE));
        // The off state is also kept in the persist_forever store, under numeric arguments 1 and
        // 55.
        assertEquals("off", PreferencesUtil.readString("persist_forever", "front_hdr", 1, 55, null));

        // ISO and white balance, on a product that keeps them in the settings menu.
        choose(activity, R.id.rotate_layout_pro_mode_settings_iso_item, 2);
        // Index 2, the third ISO choice, puts byte 3 in the request's ISO key.
        assertEquals(Byte.valueOf((byte) 3), FunctionsTest.repeating(CaptureMetadataKeys.iso));
        // -1 picks the last white balance choice, which the request carries as daylight.
        choose(activity, R.id.numeric_white_balance_base_function_elements, -1);
        assertEquals(Integer.valueOf(CaptureRequest.CONTROL_AWB_MODE_DAYLIGHT),
                FunctionsTest.repeating(CaptureRequest.CONTROL_AWB_MODE));

        Switch gesture = FunctionsTest.openSettings(activity, R.id.feature_frontgesture)
                .findViewById(R.id.feature_frontgesture);
        // Gesture capture is switched on by default, so no click is needed here.
        assertTrue(gesture.isChecked());
        activity.onBackPressed();
        // Back closes the menu; the gesture is only reported once capture is available again.
        CameraStart.settle(() -> ActivityUtil.getCameraEnvironment(activity).get(ModeEnvironment.class)
                .isCaptureAvailable());
        assertEquals(Byte.valueOf((byte) 1),
                FunctionsTest.repeating(CaptureRequestEx.HUAWEI_FRONTGESTURE_DETECTION_MODE));
        // The shown activity's window has the focus, as on the phone (the gesture counts only then).
        activity.getWindow().getDecorView().getViewRootImpl().windowFocusChanged(true);
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // The reported gesture starts the countdown and then the photo; settle waits until the
        // camera folder holds a file.
        ShadowCaptureSession.REPORTS.put((CaptureResult.Key) CaptureResultEx.HUAWEI_FRONTGESTURE_INFO, (byte) 1);
        CameraStart.settle(() -> camera.list() != null && camera.list().length > 0);
        // Exactly one file shows that the gesture took one photo, not one per reported frame.
        assertEquals(1, camera.list().length);
    }

    /** Picks the choice (from the end where negative) in the dialog of the settings menu's row. */
    private static void choose(CameraActivity activity, int row, int choice) {
        // The platform tells the activity of the user's touches (the camera's power saving waits for their pause).
        activity.onUserInteraction();
        // Clicking the menu row opens its dialog of choices.
        FunctionsTest.openSettings(activity, row).performClick();
        CameraStart.settle(() -> false);
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // A negative choice counts from the end: with 5 choices, -1 gives index 4.
        int index = choice < 0 ? choices.getCount() + choice : choice;
        // getChildAt counts laid-out children, so the index holds only while every choice is laid
        // out.
        choices.performItemClick(choices.getChildAt(index), index, index);
        CameraStart.settle(() -> false);
        // Back closes the menu, and settle waits until the session again has a repeating request
        // to read.
        activity.onBackPressed();
        CameraStart.settle(() -> ShadowCaptureSession.repeatingRequest() != null);
    }

    /** The window loses its focus while only the gesture's icon shows (before the countdown): no photo is taken. */
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void losingTheFocusWhileTheGestureIconShowsTakesNoPhoto() throws InterruptedException {
        // The same product as the other test's (the app keeps what it reads of it in its statics).
        ShadowSystemProperties.override("ro.hwcamera.hdr_menu_enable", "1");
        // Same properties as the first test, set before the screen is built.
        ShadowSystemProperties.override("ro.features_preserved_6.0", "true");
        CameraActivity activity = CaptureJobsTest.mainScreen();
        CaptureJobsTest.tap(activity.findViewById(R.id.fl_switch_single));
        // The gesture is reported only once capture is available on camera "1", so it is handled
        // at once.
        CameraStart.settle(() -> "1".equals(ShadowCaptureSession.repeatingCameraId())
                && ActivityUtil.getCameraEnvironment(activity).get(ModeEnvironment.class).isCaptureAvailable());
        View screen = activity.getWindow().getDecorView();
        // The window gains focus before the report, so the gesture counts and the icon appears.
        screen.getViewRootImpl().windowFocusChanged(true);
        ShadowCaptureSession.REPORTS.put((CaptureResult.Key) CaptureResultEx.HUAWEI_FRONTGESTURE_INFO, (byte) 1);
        // The clock moves a frame at a time, so little of the icon's 500 ms before the countdown passes.
        for (int i = 0; i < 250 && !gestureIconShows(screen); i++) {
            // idleFor moves the main looper's clock by 20 ms and Thread.sleep gives the background
            // threads real time; 250 rounds bound the wait at about 5 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        // The loop can end on its bound, so the icon is checked again here.
        assertTrue(gestureIconShows(screen));
        // Reports are cleared before focus is lost, so only the earlier gesture could take a
        // photo.
        ShadowCaptureSession.REPORTS.clear();
        screen.getViewRootImpl().windowFocusChanged(false);
        CameraStart.settle(() -> false);
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // The folder may not exist when nothing was saved, so null counts as empty.
        assertTrue(camera.list() == null || camera.list().length == 0);
    }

    // Searches the view tree depth-first and returns true at the first shown GestureCountDownView
    // whose gesture icon exists.
    private static boolean gestureIconShows(View view) {
        if (view instanceof GestureCountDownView) {
            return view.isShown() && ((GestureCountDownView) view).getGestureIconExist();
        }
        // The instanceof check in the loop's condition ends the loop at once for a view that isn't
        // a group.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (gestureIconShows(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }
}
