package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.TextView;

import com.huawei.camera.R;

import com.huawei.camera2.utils.ShadowAppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;

/** Underwater, on a phone whose product enables it: photo by the shutter, video by the volume-down key. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowJpegImage.class,
    ShadowCaptureSession.ShadowCameraOpening.class,
    ShadowCameraProfile.class, ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class,
    VideoJobTest.ShadowAudioParameters.class, VideoJobTest.ShadowFileRecorder.class})
public class UnderWaterModeTest {
    /**
     * The More menu's underwater item opens it; its shutter saves a listed photo; volume down switches to underwater
     * recording, which records, and volume down again stops and saves the video.
     */
    @Test
    public void moreMenuOpensUnderwaterWhichTakesPhotoAndVideo() {
        ShadowSystemProperties.override("ro.hwcamera.underwater_enable", "true");
        VideoJobTest.profiles();
        CameraActivity activity = CaptureJobsTest.mainScreen();
        ModeSwitchTest.fromMoreMenu(activity, "under water");
        CameraStart.settle(() -> CameraStart.currentMode(activity).endsWith(".UnderWaterMode"));
        assertEquals("com.huawei.camera2.mode.underwater.UnderWaterMode", CameraStart.currentMode(activity));
        File picture = CaptureJobsTest.photo(activity);
        CameraStart.settle(() -> picture.length() > 0 && rows(activity, "mime_type='image/jpeg'") > 0);
        assertEquals(1, rows(activity, "mime_type='image/jpeg'"));

        volumeDown(activity);
        CameraStart.settle(() -> CameraStart.currentMode(activity).endsWith(".UnderWaterRecordingMode"));
        assertEquals("com.huawei.camera2.mode.underwater.UnderWaterRecordingMode", CameraStart.currentMode(activity));
        TextView timer = activity.findViewById(R.id.recorder_timer);
        CameraStart.settle(() -> timer.isShown() && timer.getText().length() > 0 && !"00:00".contentEquals(timer.getText()));
        volumeDown(activity);
        CameraStart.settle(() -> rows(activity, "duration>0") > 0);
        assertEquals(1, rows(activity, "duration>0"));
    }

    private static void volumeDown(CameraActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
    }

    /** The media store's rows of saved files (a size) that the selection picks (a photo's type, a video's duration). */
    static int rows(CameraActivity activity, String selection) {
        try (Cursor row = activity.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[] {"_data"}, "_size>0 AND " + selection, null, null)) {
            return row == null ? 0 : row.getCount();
        }
    }
}
