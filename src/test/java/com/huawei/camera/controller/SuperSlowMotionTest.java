package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.hardware.camera2.CaptureResult;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import app.mode2.ModeEnvironment;

import com.huawei.camera.R;
import com.huawei.camera2.storageservice.TestMediaProvider;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.ShadowAppUtil;
import com.huawei.camera2ex.CaptureRequestEx;
import com.huawei.camera2ex.CaptureResultEx;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Super slow motion, which the back camera reports with its available modes: the More menu's slow-motion entry opens
 * it; once the device reports its buffer ready (status 1) the shutter records, the device reports saving (2) and saved
 * (3), which ends the recording, and the video is saved and listed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowCameraOpening.class,
    ShadowCaptureSession.ShadowHighSpeedDevice.class, ShadowCaptureSession.ShadowHighSpeedSession.class,
    ShadowCameraProfile.class, ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class,
    VideoJobTest.ShadowAudioParameters.class, SlowMotionTest.ShadowRateRecorder.class})
public class SuperSlowMotionTest {
    // The key is cast through a wildcard because Key types with different parameters cannot be
    // cast to each other directly; the values put are bytes.
    @SuppressWarnings("unchecked")
    private static final CaptureResult.Key<Object> STATUS =
            (CaptureResult.Key<Object>) (CaptureResult.Key<?>) CaptureResultEx.HUAWEI_SUPER_SLOW_MOTION_STATUS;

    @Test
    public void theDeviceReportsReadySavingAndSavedAndTheVideoIsSavedAndListed() {
        // Set before the screen opens, so the More menu's slow-motion entry opens super slow
        // motion and not slow motion.
        CameraStart.superSlowMotion = true;
        VideoJobTest.profiles();
        SlowMotionTest.highSpeedProfiles();
        // The platform's media store, whose columns include the super slow-motion video's special file type.
        Robolectric.setupContentProvider(TestMediaProvider.class, "media");
        CameraActivity activity = CaptureJobsTest.mainScreen();
        // The same More menu entry as slow motion; the flag above decides which mode opens.
        ModeSwitchTest.fromMoreMenu(activity, "show motion");
        CameraStart.settle(() -> CameraStart.currentMode(activity).endsWith(".SuperSlowMotionMode")
                && ShadowCaptureSession.repeatingRequest() != null);
        assertEquals("com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode", CameraStart.currentMode(activity));
        // The preview request asks the device for super slow motion with mode 1.
        assertEquals(Byte.valueOf((byte) 1),
                ShadowCaptureSession.repeatingRequest().get(CaptureRequestEx.HUAWEI_SUPER_SLOW_MOTION_MODE));
        // The mode's first start shows its introduction over the screen; a tap puts it away.
        View hint = activity.findViewById(R.id.page_full_screen);
        ModeSwitchTest.tap(hint, hint);
        CameraStart.settle(() -> ActivityUtil.getCameraEnvironment(activity).get(ModeEnvironment.class)
                .isCaptureAvailable());
        // Status 1 (buffer ready) has to reach the app before the shutter, which records only from
        // that state.
        ShadowCaptureSession.REPORTS.put(STATUS, (byte) 1);
        CameraStart.settle(() -> false);
        CaptureJobsTest.tap(activity.findViewById(R.id.shutter_button));
        // frameRate above 0 shows the recorder started; the two repeating targets are the preview
        // and the recorder.
        CameraStart.settle(() -> SlowMotionTest.ShadowRateRecorder.frameRate > 0
                && CameraStart.repeatingTargets().size() == 2);
        // With no size chosen, the recording is 720p.
        assertEquals("1280x720", SlowMotionTest.ShadowRateRecorder.size);
        assertEquals(2, CameraStart.repeatingTargets().size());
        // Saving (2) is reported and left to settle before saved (3), matching the device's order.
        ShadowCaptureSession.REPORTS.put(STATUS, (byte) 2);
        CameraStart.settle(() -> false);
        // Saved (3) ends the recording, so no second shutter tap follows.
        ShadowCaptureSession.REPORTS.put(STATUS, (byte) 3);
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // Exactly one non-empty file in the camera folder, and the media store lists it.
        CameraStart.settle(() -> listed(activity) > 0 && camera.listFiles() != null && camera.listFiles().length == 1
                && camera.listFiles()[0].length() > 0);
        assertEquals(1, camera.listFiles().length);
        assertTrue(camera.listFiles()[0].length() > 0);
        assertTrue(listed(activity) > 0);
    }

    /** The number of videos that the media store lists. */
    private static int listed(CameraActivity activity) {
        // media_type 3 is the media store's video type, so only videos are counted.
        try (Cursor rows = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Video.Media._ID}, "media_type=3", null, null)) {
            // A null cursor counts as no videos listed.
            return rows == null ? 0 : rows.getCount();
        }
    }
}
