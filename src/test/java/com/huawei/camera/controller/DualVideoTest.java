package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import app.mode2.ModeEnvironment;

import com.huawei.camera.R;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.ShadowAppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Set;

/** Dual-view video, on a phone whose cameras report it: video mode's dual-view entry opens it with both cameras; the shutter
 * records through the twins flow and the app's compositor (its timer runs), a second tap stops it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowCameraOpening.class,
    ShadowCameraProfile.class, ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class,
    ShadowScreenSurfaceView.ShadowScreenSurface.class, VideoJobTest.ShadowAudioParameters.class, VideoJobTest.ShadowFileRecorder.class})
public class DualVideoTest {
    @Test
    public void videoModeEntryOpensDualViewWithBothCamerasAndRecordsUntilTheSecondTap() throws Exception {
        CameraStart.dualVideo = true;
        CameraActivity activity = VideoJobTest.videoScreen();
        CaptureJobsTest.tap(activity.findViewById(R.id.shutter_dualvideoentry));
        CameraStart.settle(() -> String.valueOf(CameraStart.currentMode(activity)).endsWith(".WBIxdeZoMode")
                && CameraStart.OPEN_CAMERAS.size() == 2
                && ActivityUtil.getCameraEnvironment(activity).get(ModeEnvironment.class).isCaptureAvailable());
        assertEquals("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode", CameraStart.currentMode(activity));
        assertEquals(Set.of("0", "1"), Set.copyOf(CameraStart.OPEN_CAMERAS));
        TextView timer = activity.findViewById(R.id.recorder_timer);
        CaptureJobsTest.tap(activity.findViewById(R.id.shutter_button));
        CameraStart.settle(() -> timer.isShown() && timer.getText().length() > 0
                && !"00:00".contentEquals(timer.getText()));
        assertTrue(timer.isShown() && !"00:00".contentEquals(timer.getText()));
        CaptureJobsTest.tap(activity.findViewById(R.id.shutter_button));
        CameraStart.settle(() -> !timer.isShown());
        assertFalse(timer.isShown());
    }
}
