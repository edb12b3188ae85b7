package com.huawei.camera.controller;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.huawei.camera.R;
import com.huawei.camera2.utils.ShadowAppUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Video with no storage left: the code refuses to record and shows its storage message. A class of its own: each
 * camera start behind the check needs a fresh process.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowCameraOpening.class,
    ShadowCameraProfile.class, ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class,
    VideoJobTest.ShadowAudioParameters.class, VideoJobTest.ShadowFileRecorder.class})
public class VideoNoStorageTest {
    @Test
    public void noStorageLeftRefusesToRecord() throws Exception {
        refusesToRecord(VideoJobTest.videoScreen());
    }

    /** With the storage filling up while the camera is open (40 MB left), the shutter gives the code's refusal. */
    static void refusesToRecord(CameraActivity activity) {
        // Blocks total, free and available; at Robolectric's 4096-byte block, 10,000 available
        // blocks are 40,960,000 bytes, about 40 MB. Registered after the camera opened, so only
        // the shutter's check sees it.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 10_000, 10_000);
        CaptureJobsTest.tap(activity.findViewById(R.id.shutter_button));
        String message = activity.getString(R.string.toast_sdcard_unavailable);
        // The message is the code's refusal; the wait ends once it shows.
        CameraStart.settle(() -> CameraStart.shows(activity.getWindow().getDecorView(), message));
        assertTrue(CameraStart.shows(activity.getWindow().getDecorView(), message));
        // No recording started: the timer never showed.
        assertFalse(activity.findViewById(R.id.recorder_timer).isShown());
        String[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").list();
        // list() is null when DCIM/Camera was never made; an empty directory also passes.
        assertTrue(saved == null || saved.length == 0);
    }

}
