package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.TextView;

import com.huawei.camera.R;

import com.huawei.camera2.utils.ShadowAppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.time.Duration;

/** Underwater, on a phone whose product enables it: photo by the shutter, video by the volume-down key. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowJpegImage.class,
    ShadowCaptureSession.ShadowCameraOpening.class,
    ShadowCameraProfile.class, ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class,
    VideoJobTest.ShadowAudioParameters.class, VideoJobTest.ShadowFileRecorder.class})
public class UnderWaterModeTest {
    /**
     * The More menu's underwater item opens it; its shutter saves a listed photo; volume down switches to underwater
     * recording, which records; a double press of volume up pauses it once (the second press comes too soon and is
     * ignored; once it takes presses again, it resumes), and volume down stops and saves the video.
     */
    @Test
    public void moreMenuOpensUnderwaterWhichTakesPhotoAndVideo() throws InterruptedException {
        // The product switch is set before the activity starts, so the More menu offers
        // underwater.
        ShadowSystemProperties.override("ro.hwcamera.underwater_enable", "true");
        VideoJobTest.profiles();
        CameraActivity activity = CaptureJobsTest.mainScreen();
        ModeSwitchTest.fromMoreMenu(activity, "under water");
        CameraStart.settle(() -> CameraStart.currentMode(activity).endsWith(".UnderWaterMode"));
        // The full class name, as the mode check reports it.
        assertEquals("com.huawei.camera2.mode.underwater.UnderWaterMode", CameraStart.currentMode(activity));
        File picture = CaptureJobsTest.photo(activity);
        // Both the file's bytes and its media store row must be in before counting.
        CameraStart.settle(() -> picture.length() > 0 && rows(activity, "mime_type='image/jpeg'") > 0);
        // Exactly one photo: the shutter saved no duplicate row.
        assertEquals(1, rows(activity, "mime_type='image/jpeg'"));

        // In underwater photo mode, volume down switches to underwater recording.
        key(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        CameraStart.settle(() -> CameraStart.currentMode(activity).endsWith(".UnderWaterRecordingMode"));
        assertEquals("com.huawei.camera2.mode.underwater.UnderWaterRecordingMode", CameraStart.currentMode(activity));
        // The switch's end starts the recording; where the focus reset at the switch's end cancels that start (the two
        // run on separate threads), the user starts it by volume down.
        CameraStart.settle(UnderWaterModeTest::recording);
        // The start was cancelled; volume down starts the recording in its place.
        if (!recording()) {
            key(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
            CameraStart.settle(UnderWaterModeTest::recording);
        }
        TextView timer = activity.findViewById(R.id.recorder_timer);
        // A timer past 00:00 shows the recording runs.
        CameraStart.settle(() -> timer.isShown() && timer.getText().length() > 0 && !"00:00".contentEquals(timer.getText()));
        // The key takes presses 0.7 s after the switch's end (real time, which a loaded machine may not have spent yet).
        Thread.sleep(800);
        // Volume up pauses; pressed again at once (a double press), it is ignored: the recording stays paused.
        key(activity, KeyEvent.KEYCODE_VOLUME_UP);
        // The second press, at once, is the one that must be ignored.
        key(activity, KeyEvent.KEYCODE_VOLUME_UP);
        // One second of main-looper time lets the pause reach the timer before its text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String paused = timer.getText().toString();
        // Three more seconds with the same text: the recording stays paused, not paused and
        // resumed by the second press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(paused, timer.getText().toString());
        // Pressed again once the key takes presses again (0.7 s), it resumes.
        Thread.sleep(800);
        key(activity, KeyEvent.KEYCODE_VOLUME_UP);
        // The timer moves on from the paused text once recording resumes.
        CameraStart.settle(() -> !paused.contentEquals(timer.getText()));
        // Volume down in underwater recording stops and saves the video.
        key(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        // A row with a duration is the saved video, not the photo.
        CameraStart.settle(() -> rows(activity, "duration>0") > 0);
        // One video only.
        assertEquals(1, rows(activity, "duration>0"));
    }

    /** Whether the recorder records. */
    private static boolean recording() {
        // last stays null until a recorder has started.
        return VideoJobTest.ShadowFileRecorder.last != null
                && VideoJobTest.ShadowFileRecorder.last.getState() == ShadowMediaRecorder.STATE_RECORDING;
    }

    /** A press of the phone's key, through the activity. */
    private static void key(CameraActivity activity, int code) {
        // A press is a down then an up; the activity gets both.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** The media store's rows of saved files (a size) that the selection picks (a photo's type, a video's duration). */
    static int rows(CameraActivity activity, String selection) {
        // "_size>0 AND " keeps rows with bytes; the selection is joined as it is, so it must be a
        // valid SQL condition.
        try (Cursor row = activity.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[] {"_data"}, "_size>0 AND " + selection, null, null)) {
            // A null cursor counts as no rows.
            return row == null ? 0 : row.getCount();
        }
    }
}
