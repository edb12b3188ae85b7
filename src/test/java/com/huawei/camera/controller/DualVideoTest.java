package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.widget.TextView;

import app.mode2.ModeEnvironment;

import com.huawei.camera.R;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.ShadowAppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;

import java.util.Set;

/** Dual-view video, on a phone whose cameras report it: video mode's dual-view entry opens it with both cameras; the shutter
 * records through the twins flow and the app's compositor (its timer runs), a second tap stops it and the MP4 is saved and listed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowCameraOpening.class,
    ShadowCameraProfile.class, ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class,
    ShadowScreenSurfaceView.ShadowScreenSurface.class, VideoJobTest.ShadowAudioParameters.class, VideoJobTest.ShadowFileRecorder.class,
    DualVideoTest.ShadowDeviceCodec.class})
public class DualVideoTest {
    @Test
    public void videoModeEntryOpensDualViewWithBothCamerasAndRecordsUntilTheSecondTap() throws Exception {
        // Set before the screen starts, so the cameras report dual view when the app first reads
        // them.
        CameraStart.dualVideo = true;
        // the device's AAC encoder, whose input buffers hold the size that the app configures (KEY_MAX_INPUT_SIZE)
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC,
                new ShadowMediaCodec.CodecConfig(16384, 16384, (in, out) -> out.put(in)));
        CameraActivity activity = VideoJobTest.videoScreen();
        CaptureJobsTest.tap(activity.findViewById(R.id.shutter_dualvideoentry));
        // String.valueOf turns a null mode into "null", so the check can run before any mode has
        // started. All three conditions must hold at once: the twins mode, both cameras open, and
        // capture available.
        CameraStart.settle(() -> String.valueOf(CameraStart.currentMode(activity)).endsWith(".WBIxdeZoMode")
                && CameraStart.OPEN_CAMERAS.size() == 2
                && ActivityUtil.getCameraEnvironment(activity).get(ModeEnvironment.class).isCaptureAvailable());
        assertEquals("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode", CameraStart.currentMode(activity));
        // The check is order-free: the back camera "0" and the front camera "1", each opened once.
        assertEquals(Set.of("0", "1"), Set.copyOf(CameraStart.OPEN_CAMERAS));
        TextView timer = activity.findViewById(R.id.recorder_timer);
        CaptureJobsTest.tap(activity.findViewById(R.id.shutter_button));
        // "00:00" stays on the timer until a second has been recorded, so a later text shows the
        // recording and the compositor's timer have run.
        CameraStart.settle(() -> timer.isShown() && timer.getText().length() > 0
                && !"00:00".contentEquals(timer.getText()));
        assertTrue(timer.isShown() && !"00:00".contentEquals(timer.getText()));
        // A second tap stops the recording, and the MP4 must then be saved and listed.
        VideoJobTest.stopsAndSaves(activity, timer);
    }

    /** A codec that, as a device's does, refuses to release an output index it never gave (IllegalStateException). */
    @Implements(MediaCodec.class)
    public static class ShadowDeviceCodec extends ShadowMediaCodec {
        @Override
        @Implementation
        protected void releaseOutputBuffer(int index, boolean render) {
            // Negative values are what dequeueOutputBuffer returns instead of a buffer index, for
            // example INFO_TRY_AGAIN_LATER (-1). Releasing one fails here, so a compositor that
            // passes such a value through is caught.
            if (index < 0) {
                throw new IllegalStateException("no output buffer " + index);
            }
            super.releaseOutputBuffer(index, render);
        }
    }
}
