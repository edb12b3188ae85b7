package com.huawei.camera2.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.mode2.ModeEnvironment;
import app.ui.CaptureMetadataKeys;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.controller.CameraStart;
import com.huawei.camera.controller.CaptureJobsTest;
import com.huawei.camera.controller.ShadowCameraProfile;
import com.huawei.camera.controller.ShadowCaptureSession;
import com.huawei.camera.controller.ShadowScreenSurfaceView;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ShadowAppUtil;
import com.huawei.emuicust.MetaBallLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * The settings menu's capture rows: high-quality capture (on a camera that reports remosaic) asks the device for its
 * high-quality photo, smile capture (a function that the plugin registry now lists): a smile takes the photo, and the
 * floating shutter: a tap on it takes the photo.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowJpegImage.class,
    ShadowCaptureSession.ShadowCameraOpening.class, ShadowCameraProfile.class, ShadowScreenSurfaceView.class,
    ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class PhotoCaptureRowsTest {
    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void aSmileThatTheDeviceReportsTakesAHighQualityPhoto() {
        CameraStart.remosaic = true;
        CameraActivity activity = CaptureJobsTest.mainScreen();
        FunctionsTest.openSettings(activity, R.id.numeric_high_quality_mode_function_elements)
                .findViewById(R.id.numeric_high_quality_mode_function_elements).performClick();
        CameraStart.settle(() -> false);
        assertEquals(Byte.valueOf((byte) 1), FunctionsTest.repeating(CaptureMetadataKeys.quadraRemosaicHdMode));
        FunctionsTest.openSettings(activity, R.id.feature_smilecapture).findViewById(R.id.feature_smilecapture)
                .performClick();
        CameraStart.settle(() -> false);
        activity.onBackPressed();
        CameraStart.settle(() -> ActivityUtil.getCameraEnvironment(activity).get(ModeEnvironment.class)
                .isCaptureAvailable());
        assertEquals("on", PreferencesUtil.readString("persist_forever", "smile_capture_extension", 3, 48, null));
        assertEquals(Byte.valueOf((byte) 1), FunctionsTest.repeating(com.huawei.camera2ex.CaptureRequestEx.HUAWEI_SMILE_DETECTION));

        // The device sees a face (id 3) and scores its smile 90 on each frame.
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        ShadowCaptureSession.REPORTS.put((CaptureResult.Key) CaptureResult.STATISTICS_FACES, new Face[] {
            new Face.Builder().setBounds(new Rect(1500, 1000, 2500, 2000)).setScore(99).setId(3).build()});
        ShadowCaptureSession.REPORTS.put((CaptureResult.Key) app.ui.CaptureResultKeys.SMILE_SCORES, new int[] {3 << 16 | 90});
        CameraStart.settle(() -> camera.list() != null && camera.list().length > 0);
        assertEquals(1, camera.list().length);
        assertEquals(Byte.valueOf((byte) 1), ShadowCaptureSession.captureRequest().get(CaptureMetadataKeys.quadraRemosaicHdMode));
    }

    /** The floating shutter: its row turns it on, the ball shows over the preview, and a quick tap on it takes a photo. */
    @Test
    public void theFloatingShutterShowsAndATapOnItTakesAPhoto() {
        CameraActivity activity = CaptureJobsTest.mainScreen();
        FunctionsTest.openSettings(activity, R.id.numeric_move_capture_button_function_elements)
                .findViewById(R.id.numeric_move_capture_button_function_elements).performClick();
        CameraStart.settle(() -> false);
        activity.onBackPressed();
        CameraStart.settle(() -> ActivityUtil.getCameraEnvironment(activity).get(ModeEnvironment.class)
                .isCaptureAvailable());
        ViewGroup ball = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.camera_main_view))
                .getChildAt(((ViewGroup) activity.findViewById(R.id.camera_main_view)).getChildCount() - 1);
        assertTrue(ball instanceof MetaBallLayout && ball.isShown());
        // A finger on the ball's centre, lifted 150 ms later without moving.
        View ballView = ball.getChildAt(0);
        float x = ReflectionHelpers.callInstanceMethod(ballView, "getCenterX");
        float y = ReflectionHelpers.callInstanceMethod(ballView, "getCenterY");
        long now = SystemClock.uptimeMillis();
        ballView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        SystemClock.sleep(150);
        ballView.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, x, y, 0));
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        CameraStart.settle(() -> camera.list() != null && camera.list().length > 0);
        assertEquals(1, camera.list().length);
    }
}
