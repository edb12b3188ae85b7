package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;

import com.huawei.camera.R;
import com.huawei.camera2.utils.ShadowAppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Set;

/** Dual-view video, on a phone whose cameras report it: video mode's dual-view entry opens it with both cameras. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowCameraOpening.class,
    ShadowCameraProfile.class, ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class,
    VideoJobTest.ShadowAudioParameters.class, VideoJobTest.ShadowFileRecorder.class})
public class DualVideoTest {
    @Test
    public void videoModeEntryOpensDualViewWithBothCameras() throws Exception {
        CameraStart.dualVideo = true;
        CameraActivity activity = VideoJobTest.videoScreen();
        CaptureJobsTest.tap(activity.findViewById(R.id.shutter_dualvideoentry));
        CameraStart.settle(() -> String.valueOf(CameraStart.currentMode(activity)).endsWith(".WBIxdeZoMode")
                && CameraStart.OPEN_CAMERAS.size() == 2);
        assertEquals("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode", CameraStart.currentMode(activity));
        assertEquals(Set.of("0", "1"), Set.copyOf(CameraStart.OPEN_CAMERAS));
    }
}
