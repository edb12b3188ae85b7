package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.mode2.ModeEnvironment;

import com.huawei.camera.R;
import com.huawei.camera2.ui.element.drawable.layer.base.VideoDrawable;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.ShadowAppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.time.Duration;

/** Video behind the product check: the mode bar's video title, then the shutter records, pauses, resumes and stops. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowCameraOpening.class,
    ShadowCameraProfile.class, ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class,
    VideoJobTest.ShadowAudioParameters.class, VideoJobTest.ShadowFileRecorder.class})
public class VideoJobTest {
    /** The audio service's "key=value" parameters, the last one with or without its ';', as the platform takes them. */
    @Implements(AudioManager.class)
    public static class ShadowAudioParameters extends ShadowAudioManager {
        @Override
        @Implementation
        protected void setParameters(String keyValuePairs) {
            // The base shadow is always given a trailing ';': "a=1" becomes "a=1;", and "a=1;"
            // stays as it is.
            super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
        }
    }

    /**
     * The device's recorder: stopped, it has written its output file, an MP4 of an ftyp box and an mdat box that holds
     * the frames taken (a byte for each frame of the recorded time at the set frame rate).
     */
    @Implements(MediaRecorder.class)
    public static class ShadowFileRecorder extends ShadowMediaRecorder {
        /** The recorder that started last. */
        static ShadowFileRecorder last;

        /**
         * Uptime in milliseconds at start(); stop() turns the time since into frames.
         */
        private long started;

        @Override
        @Implementation
        protected void start() {
            super.start();
            // Set on start, not on construction, so a recorder that never started is never last.
            last = this;
            started = SystemClock.uptimeMillis();
        }

        @Override
        @Implementation
        protected void stop() {
            super.stop();
            // Milliseconds times frame rate, divided after: 2000 ms at 30 fps gives 60 bytes, 500
            // ms gives 15; dividing first would drop the part second. A stop within a frame's time
            // gives an empty mdat.
            byte[] frames = new byte[(int) ((SystemClock.uptimeMillis() - started) * getVideoFrameRate() / 1000)];
            // 32 header bytes: a 24-byte ftyp box (size, "ftyp", major brand "isom", minor version
            // 512, compatible brands "isom" and "mp41") and mdat's 8-byte size and type; mdat's
            // size counts its header, 8 plus the frames.
            ByteBuffer mp4 = ByteBuffer.allocate(32 + frames.length).putInt(24).put("ftypisom".getBytes())
                    .putInt(512).put("isommp41".getBytes()).putInt(8 + frames.length).put("mdat".getBytes())
                    .put(frames);
            // The app hands the recorder either a path or a file descriptor; whichever is set gets
            // the file.
            try (FileOutputStream out = getOutputPath() != null ? new FileOutputStream(getOutputPath())
                    : new FileOutputStream(getOutputFileDescriptor())) {
                out.write(mp4.array());
            } catch (IOException e) {
                // stop() cannot declare IOException; a failed write fails the test unchecked.
                throw new IllegalStateException(e);
            }
        }
    }

    /** The main screen in video mode, its preview running: the phone's video profiles, then a tap on its title. */
    static CameraActivity videoScreen() throws Exception {
        // Profiles before the activity starts.
        profiles();
        CameraActivity activity = CaptureJobsTest.mainScreen();
        ViewGroup titles = activity.findViewById(R.id.numeric_mode_switcher_titles);
        // Every child is checked; only a TextView whose text is the video title is clicked.
        for (int i = 0; i < titles.getChildCount(); i++) {
            if (titles.getChildAt(i) instanceof TextView && activity.getString(R.string.capture_mode_video2)
                    .contentEquals(((TextView) titles.getChildAt(i)).getText())) {
                titles.getChildAt(i).performClick();
            }
        }
        // String.valueOf turns a null mode into "null", so the wait goes on rather than throwing.
        // Ready means video mode, a running preview, captures allowed and the shutter showing its
        // video drawable.
        CameraStart.settle(() -> String.valueOf(CameraStart.currentMode(activity)).endsWith(".VideoMode")
                && ShadowCaptureSession.repeatingRequest() != null
                && ActivityUtil.getCameraEnvironment(activity).get(ModeEnvironment.class).isCaptureAvailable()
                && ((ImageView) activity.findViewById(R.id.shutter_button)).getDrawable() instanceof VideoDrawable);
        return activity;
    }

    /** The phone's media profiles (media_profiles.xml): 1080p (the high one), 720p and 480p in H.264 and AAC. */
    public static void profiles() {
        // Cameras 0 and 1 get the same profiles.
        for (int camera = 0; camera < 2; camera++) {
            for (int[] quality : new int[][] {{CamcorderProfile.QUALITY_HIGH, 1920, 1080},
                {CamcorderProfile.QUALITY_1080P, 1920, 1080}, {CamcorderProfile.QUALITY_720P, 1280, 720},
                {CamcorderProfile.QUALITY_480P, 640, 480}}) {
                // Duration 30, frame rate 30, video bit rate width × height × 8: 1920 × 1080 × 8 =
                // 16,588,800 bits a second; AAC at 128 kbit/s, 48 kHz, two channels.
                ShadowCamcorderProfile.addProfile(camera, quality[0], ShadowCamcorderProfile.createProfile(30,
                        quality[0], MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                        quality[1] * quality[2] * 8, 30, quality[1], quality[2], MediaRecorder.AudioEncoder.AAC,
                        128000, 48000, 2));
            }
        }
    }

    @Test
    public void shutterRecordsPausesResumesAndStopsAVideoThatIsSavedAndListed() throws Exception {
        CameraActivity activity = videoScreen();
        TextView timer = activity.findViewById(R.id.recorder_timer);
        CaptureJobsTest.tap(activity.findViewById(R.id.shutter_button));
        // A timer past 00:00 means the recording runs.
        CameraStart.settle(() -> timer.isShown() && timer.getText().length() > 0
                && !"00:00".contentEquals(timer.getText()));
        View pause = activity.findViewById(R.id.btn_pause_in_video);
        assertTrue(timer.isShown() && pause.isShown());
        CaptureJobsTest.tap(pause);
        // One second of main-looper time lets the pause reach the timer before its text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String paused = timer.getText().toString();
        // Three more seconds with the same text show the recording paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(paused, timer.getText().toString());
        // The same button resumes.
        CaptureJobsTest.tap(pause);
        CameraStart.settle(() -> !paused.contentEquals(timer.getText()));
        assertNotEquals(paused, timer.getText().toString());
        stopsAndSaves(activity, timer);
    }

    /** A shutter tap while recording stops it: one video in DCIM/Camera, listed by the media store at its size. */
    static void stopsAndSaves(CameraActivity activity, TextView timer) {
        CaptureJobsTest.tap(activity.findViewById(R.id.shutter_button));
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // The timer gone and the video listed: both mark the recording's end.
        CameraStart.settle(() -> !timer.isShown() && listedSize(activity) > 0);
        assertFalse(timer.isShown());
        File[] files = camera.listFiles();
        // Exactly one file: one recording, saved once.
        assertEquals(1, files.length);
        assertTrue(files[0].length() > 0);
        // The media store's size must match the file on disk.
        assertEquals(files[0].length(), listedSize(activity));
    }

    /** The size that the media store lists for its one finished video, or 0 while none is listed. */
    static long listedSize(CameraActivity activity) {
        try (Cursor row = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Video.Media.SIZE}, "_size>0", null, null)) {
            // 0 unless exactly one row: two listed videos also give 0.
            return row != null && row.getCount() == 1 && row.moveToFirst() ? row.getLong(0) : 0;
        }
    }
}
