/*
 * Checks the whole video round trip for another app. The ACTION_VIDEO_CAPTURE intent resolves to
 * CaptureActivity, which opens in video mode with the caller's output URI. A shutter tap records
 * until the timer runs, a second tap stops, and OK on the review page returns RESULT_OK with that
 * URI as data. The activity finishes, and the output file is left non-empty.
 */
package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera2.utils.ShadowAppUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Another app's video: recorded, confirmed on the review page, written to its output (a class of its own: the app
 * keeps its state in statics).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowCameraOpening.class,
    ShadowCameraProfile.class, ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class,
    VideoJobTest.ShadowAudioParameters.class, VideoJobTest.ShadowFileRecorder.class})
public class VideoCaptureForResultTest {
    @Test
    public void videoCaptureForAnotherAppWritesTheVideoToItsOutput() {
        // The manifest must route the capture intent to CaptureActivity, not to the main
        // CameraActivity.
        assertEquals(CaptureActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), 0).activityInfo.name);
        VideoJobTest.profiles();
        File output = new File(RuntimeEnvironment.getApplication().getCacheDir(), "output.mp4");
        Uri uri = Uri.fromFile(output);
        CaptureActivity activity = CaptureJobsTest.mainScreen(CaptureActivity.class,
                new Intent(MediaStore.ACTION_VIDEO_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri));
        // The intent itself selects video mode, so no mode switch comes before recording.
        assertEquals("com.huawei.camera2.mode.video.VideoMode", CameraStart.currentMode(activity));
        TextView timer = activity.findViewById(R.id.recorder_timer);
        // The retry only counts the first tap once the timer runs past 00:00.
        CaptureEntriesTest.retry(() -> CaptureJobsTest.tap(activity.findViewById(R.id.shutter_button)),
                () -> timer.isShown() && timer.length() > 0 && !"00:00".contentEquals(timer.getText()) ? timer : null);
        // A second shutter tap while recording stops it and leads to the review page.
        CaptureJobsTest.tap(activity.findViewById(R.id.shutter_button));
        String ok = activity.getString(android.R.string.ok);
        CameraStart.settle(() -> CaptureEntriesTest.button(activity.getWindow().getDecorView(), ok) != null);
        CaptureEntriesTest.button(activity.getWindow().getDecorView(), ok).performClick();
        // No settle comes between the click and these checks, so the OK click must set the result
        // and start finishing within the click itself.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(uri, shadowOf(activity).getResultIntent().getData());
        assertTrue(activity.isFinishing());
        // A non-empty file shows that the recording reached the caller's output location.
        assertTrue(output.length() > 0);
    }
}
