package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.camera2.CaptureRequest;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.Range;
import android.widget.ListView;
import android.widget.TextView;

import app.mode2.ModeEnvironment;

import com.huawei.camera.R;
import com.huawei.camera2.function.FunctionsTest;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.ShadowAppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowDialog;

/**
 * Slow motion from the More menu, on the back camera's high-speed video: its preview runs at the default high-speed
 * rate, the settings menu's resolution changes it, the shutter records through a constrained high-speed session at the
 * chosen rate and size, a second tap stops, and the video is saved and listed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowCameraOpening.class,
    ShadowCaptureSession.ShadowHighSpeedDevice.class, ShadowCaptureSession.ShadowHighSpeedSession.class,
    ShadowCameraProfile.class, ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class,
    VideoJobTest.ShadowAudioParameters.class, SlowMotionTest.ShadowRateRecorder.class})
public class SlowMotionTest {
    /** The device's recorder, which also keeps the frame rate and size that the app last recorded with. */
    @Implements(MediaRecorder.class)
    public static class ShadowRateRecorder extends VideoJobTest.ShadowFileRecorder {
        /**
         * Static, so a test reads what the last start saw; slowMotionScreen resets only frameRate
         * to 0, so 0 there means no recording started since, while size keeps its last value.
         */
        static int frameRate;
        static String size;

        @Override
        @Implementation
        protected void start() {
            super.start();
            // Read right after the recorder starts, so the values are those the app configured for
            // this recording and not any earlier one.
            frameRate = getVideoFrameRate();
            size = getVideoWidth() + "x" + getVideoHeight();
        }
    }

    /** The phone's high-speed media profiles of the back camera: 1080p at 120 fps and 720p at 240 fps, H.264. */
    static void highSpeedProfiles() {
        // Each row is quality, width, height, frame rate; the bit rate is width × height × 20,
        // e.g. 1920 × 1080 × 20 = 41,472,000 bit/s and 1280 × 720 × 20 = 18,432,000 bit/s.
        for (int[] quality : new int[][] {{CamcorderProfile.QUALITY_HIGH_SPEED_1080P, 1920, 1080, 120},
            {CamcorderProfile.QUALITY_HIGH_SPEED_720P, 1280, 720, 240}}) {
            // Camera 0 with a 30-second duration; the audio is AAC at 128 kbit/s, 48 kHz and two
            // channels.
            ShadowCamcorderProfile.addProfile(0, quality[0], ShadowCamcorderProfile.createProfile(30, quality[0],
                    MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, quality[1] * quality[2] * 20,
                    quality[3], quality[1], quality[2], MediaRecorder.AudioEncoder.AAC, 128000, 48000, 2));
        }
    }

    /** The main screen in slow motion, opened from the More menu, its preview running. */
    static CameraActivity slowMotionScreen() {
        // Cleared first so that refusesToRecord and the recording test can tell whether this
        // screen ever started the recorder.
        ShadowRateRecorder.frameRate = 0;
        // The ordinary video profiles go in first, then the high-speed ones next to them for the
        // same camera.
        VideoJobTest.profiles();
        highSpeedProfiles();
        CameraActivity activity = CaptureJobsTest.mainScreen();
        ModeSwitchTest.fromMoreMenu(activity, "show motion");
        // The shutter is used only after all three hold: the slow-motion mode is current, a
        // preview request repeats, and the mode accepts a capture.
        CameraStart.settle(() -> CameraStart.currentMode(activity).endsWith(".SlowMotionMode")
                && ShadowCaptureSession.repeatingRequest() != null
                && ActivityUtil.getCameraEnvironment(activity).get(ModeEnvironment.class).isCaptureAvailable());
        return activity;
    }

    @Test
    public void theChosenResolutionAndRateReachTheSessionAndTheRecorderAndTheVideoIsSavedAndListed() {
        CameraActivity activity = slowMotionScreen();
        assertEquals("com.huawei.camera2.mode.slowmotion.SlowMotionMode", CameraStart.currentMode(activity));
        // The default choice, 720p at 240 fps, reaches the preview's request.
        assertEquals(new Range<>(240, 240),
                ShadowCaptureSession.repeatingRequest().get(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE));
        // The settings menu's slow-motion resolution: 1080p, whose rate is 120 fps.
        FunctionsTest.openSettings(activity, R.id.numeric_slow_motion_resolution_function_elements).performClick();
        // With a condition that never holds, this only lets the queued work run before the dialog
        // is read.
        CameraStart.settle(() -> false);
        // The list is reached two levels up from an item's title view, so this depends on the
        // dialog's layout.
        ListView sizes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.itemtitle).getParent().getParent();
        // The click below picks position 0, so the first entry must be 1080p for the 120 fps
        // checks that follow.
        assertEquals("1920x1080", ((java.util.Map<?, ?>) sizes.getAdapter().getItem(0)).get("value"));
        sizes.performItemClick(sizes.getAdapter().getView(0, null, sizes), 0, 0);
        CameraStart.settle(() -> false);
        // Leaving the settings applies the choice; the rate is checked only once the mode accepts
        // captures again.
        activity.onBackPressed();
        CameraStart.settle(() -> ActivityUtil.getCameraEnvironment(activity).get(ModeEnvironment.class)
                .isCaptureAvailable());
        assertEquals(new Range<>(120, 120),
                ShadowCaptureSession.repeatingRequest().get(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE));
        TextView timer = activity.findViewById(R.id.recorder_timer);
        CaptureJobsTest.tap(activity.findViewById(R.id.shutter_button));
        // A timer past "00:00" shows the recording has run for a while; the two repeating targets
        // are the preview and the recorder.
        CameraStart.settle(() -> timer.isShown() && timer.getText().length() > 0
                && !"00:00".contentEquals(timer.getText()) && CameraStart.repeatingTargets().size() == 2);
        assertTrue(timer.isShown());
        // The high-speed session repeats its batches to the preview and the recorder, which records 1080p at 120 fps.
        assertTrue(ShadowCaptureSession.repeatingRequest().isPartOfCRequestList());
        assertEquals(2, CameraStart.repeatingTargets().size());
        assertEquals(120, ShadowRateRecorder.frameRate);
        assertEquals("1920x1080", ShadowRateRecorder.size);
        // stopsAndSaves makes the second tap that stops the recording, then checks the saved and
        // listed video.
        VideoJobTest.stopsAndSaves(activity, timer);
    }

    /** Too little storage left for a slow-motion video: the code refuses to record and shows its storage message. */
    @Test
    public void tooLittleStorageRefusesToRecord() {
        VideoNoStorageTest.refusesToRecord(slowMotionScreen());
        // Still the 0 that slowMotionScreen set, so the recorder never started.
        assertEquals(0, ShadowRateRecorder.frameRate);
    }
}
