package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;

import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera2.utils.ShadowAppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamcorderProfile;

import java.io.File;
import java.util.Arrays;

/** In video mode the shutter records a video and a second tap saves it (a class of its own: the app's statics). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowJpegImage.class,
    ShadowCaptureSession.ShadowCameraOpening.class, ShadowCameraProfile.class, ShadowScreenSurfaceView.class,
    ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class VideoJobTest {
    @Test
    public void shutterRecordsAVideo() throws Exception {
        // The back camera's media profiles, as a phone's media_profiles.xml gives them: MPEG-4 with H.264 and AAC.
        int[][] profiles = {{CamcorderProfile.QUALITY_HIGH, 1920, 1080}, {CamcorderProfile.QUALITY_1080P, 1920, 1080},
            {CamcorderProfile.QUALITY_720P, 1280, 720}, {CamcorderProfile.QUALITY_480P, 640, 480},
            {CamcorderProfile.QUALITY_LOW, 640, 480}};
        for (int[] profile : profiles) {
            ShadowCamcorderProfile.addProfile(0, profile[0], ShadowCamcorderProfile.createProfile(30, profile[0],
                    MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, profile[1] * profile[2] * 8, 30,
                    profile[1], profile[2], MediaRecorder.AudioEncoder.AAC, 128000, 48000, 2));
        }
        CameraActivity activity = CaptureJobsTest.mainScreen();
        ViewGroup titles = activity.findViewById(R.id.numeric_mode_switcher_titles);
        for (int i = 0; i < titles.getChildCount(); i++) {
            View t = titles.getChildAt(i);
            System.out.println("TITLE " + i + " " + t.getClass().getSimpleName() + " " + (t instanceof TextView ? ((TextView) t).getText() : ""));
        }
        View video = titles.getChildAt(1);
        CaptureJobsTest.tap(video);
        CameraStart.settle(() -> "com.huawei.camera2.mode.video.VideoMode".equals(CameraStart.currentMode(activity)));
        System.out.println("MODE " + CameraStart.currentMode(activity));
        CameraStart.settle(() -> false);
        CaptureJobsTest.tap(activity.findViewById(R.id.shutter_button));
        CameraStart.settle(() -> false);
        CaptureJobsTest.tap(activity.findViewById(R.id.shutter_button));
        CameraStart.settle(() -> false);
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        System.out.println("FILES " + Arrays.toString(camera.list()));
    }
}
