package com.huawei.camera.controller;

import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;
import android.os.Environment;
import android.view.View;

import com.huawei.camera.R;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.ShadowAppUtil;

import app.mode2.ModeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;

/** Time-lapse from the More menu: the shutter starts its recording, a second tap stops it, the video is saved. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowJpegImage.class,
    ShadowCaptureSession.ShadowCameraOpening.class,
    ShadowCameraProfile.class, ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class TimeLapseTest {
    @Test
    public void shutterRecordsATimeLapseThatIsSaved() {
        VideoJobTest.profiles();
        // The phone's H.264 encoder: its buffers hold a 1080p NV12 frame; a sample is the frame's bytes.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(
                1920 * 1080 * 3 / 2, 1920 * 1080 * 3 / 2, (in, out) -> out.put(in)));
        CameraActivity activity = CaptureJobsTest.mainScreen();
        ModeSwitchTest.fromMoreMenu(activity, "timelapse");
        CameraStart.settle(() -> CameraStart.currentMode(activity).endsWith(".TimeLapseMode")
                && ShadowCaptureSession.repeatingRequest() != null);
        // The mode's first start shows its introduction over the screen; a tap puts it away.
        View hint = activity.findViewById(R.id.page_full_screen);
        ModeSwitchTest.tap(hint, hint);
        CameraStart.settle(() -> ActivityUtil.getCameraEnvironment(activity).get(ModeEnvironment.class).isCaptureAvailable());
        CaptureJobsTest.tap(activity.findViewById(R.id.shutter_button));
        // A frame each half second of the preview goes to the encoder's store.
        File frames = new File(activity.getCacheDir(), "timelapse");
        CameraStart.settle(() -> frames.list() != null && frames.list().length >= 4);
        CaptureJobsTest.tap(activity.findViewById(R.id.shutter_button));
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        CameraStart.settle(() -> camera.list() != null && camera.list().length > 0);
        assertTrue(camera.listFiles()[0].length() > 0);
    }
}
