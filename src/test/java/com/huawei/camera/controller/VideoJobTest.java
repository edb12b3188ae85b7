package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera2.utils.ShadowAppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowCamcorderProfile;

/** In video mode the shutter records a video and a second tap saves it (a class of its own: the app's statics). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowJpegImage.class,
    ShadowCaptureSession.ShadowCameraOpening.class, ShadowCameraProfile.class, ShadowScreenSurfaceView.class,
    ShadowScreenSurfaceView.ShadowSurfaceUtils.class, VideoJobTest.ShadowAudioParameters.class})
public class VideoJobTest {
    /** The audio service takes "key=value" pairs with or without the closing ';', as the platform's does. */
    @Implements(AudioManager.class)
    public static class ShadowAudioParameters extends ShadowAudioManager {
        @Override
        @Implementation
        protected void setParameters(String keyValuePairs) {
            super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
        }
    }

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
            if (titles.getChildAt(i) instanceof TextView && activity.getString(R.string.capture_mode_video2)
                    .contentEquals(((TextView) titles.getChildAt(i)).getText())) {
                CaptureJobsTest.tap(titles.getChildAt(i));
            }
        }
        CameraStart.settle(() -> "com.huawei.camera2.mode.video.VideoMode".equals(CameraStart.currentMode(activity)));
        // The new mode's session and first frames take the device a while.
        CameraStart.settle(() -> false);
        CaptureJobsTest.tap(activity.findViewById(R.id.shutter_button));
        TextView time = activity.findViewById(R.id.recorder_timer);
        CameraStart.settle(() -> time.getText().toString().compareTo("00:03") >= 0);
        assertTrue(time.getText().toString().matches("00:0[3-9]"));
        CaptureJobsTest.tap(activity.findViewById(R.id.shutter_button));
        CameraStart.settle(() -> videos(activity) > 0);
        assertEquals(1, videos(activity));
    }

    private static int videos(CameraActivity activity) {
        try (Cursor rows = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null)) {
            return rows.getCount();
        }
    }
}
