package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Environment;
import android.view.View;

import com.huawei.camera.R;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.ShadowAppUtil;

import app.mode2.ModeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaMuxer;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;

/**
 * Time-lapse from the More menu, the phone held in landscape: the shutter starts its recording, a second tap stops it,
 * the video is saved, upright for the phone's turn.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowJpegImage.class,
    ShadowCaptureSession.ShadowCameraOpening.class,
    ShadowCameraProfile.class, ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class,
    TimeLapseTest.ShadowOrientedMuxer.class})
public class TimeLapseTest {
    /** Robolectric's muxer, which also keeps the orientation hint that the video gets. */
    @Implements(MediaMuxer.class)
    public static class ShadowOrientedMuxer extends ShadowMediaMuxer {
        /**
         * -1 until the app sets a hint, so the assertion against 0 fails if the hint is never set.
         */
        static int orientationHint = -1;

        /**
         * Keeps the degrees that MediaMuxer.setOrientationHint passes down.
         */
        @Implementation
        protected static void nativeSetOrientationHint(long muxer, int degrees) {
            orientationHint = degrees;
        }
    }

    @Test
    public void shutterRecordsATimeLapseThatIsSaved() {
        VideoJobTest.profiles();
        // The phone's H.264 encoder: its buffers hold a 1080p NV12 frame; a sample is the frame's bytes.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(
                1920 * 1080 * 3 / 2, 1920 * 1080 * 3 / 2, (in, out) -> out.put(in)));
        // The phone's accelerometer.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is registered before the activity starts, so the app finds it when it
        // listens for orientation.
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(accelerometer);
        CameraActivity activity = CaptureJobsTest.mainScreen();
        ModeSwitchTest.fromMoreMenu(activity, "timelapse");
        CameraStart.settle(() -> CameraStart.currentMode(activity).endsWith(".TimeLapseMode")
                && ShadowCaptureSession.repeatingRequest() != null);
        // The mode's first start shows its introduction over the screen; a tap puts it away.
        View hint = activity.findViewById(R.id.page_full_screen);
        ModeSwitchTest.tap(hint, hint);
        // The shutter is tapped only once the mode takes captures.
        CameraStart.settle(() -> ActivityUtil.getCameraEnvironment(activity).get(ModeEnvironment.class).isCaptureAvailable());
        // The phone turned a quarter counter-clockwise (its left edge down): gravity along its x axis.
        for (int i = 0; i < 12; i++) {
            // Gravity of 9.81 m/s² on x alone, y and z zero; the same reading is sent twelve times
            // rather than once.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer,
                    new float[] {9.81f, 0f, 0f}).build());
        }
        // A settle whose condition already holds, placed so the readings' queued work runs before
        // the shutter tap.
        CameraStart.settle(() -> true);
        CaptureJobsTest.tap(activity.findViewById(R.id.shutter_button));
        // A frame each half second of the preview goes to the encoder's store.
        File frames = new File(activity.getCacheDir(), "timelapse");
        // Four frames at one each half second: about two seconds of preview before the stop.
        // list() is null until the directory exists.
        CameraStart.settle(() -> frames.list() != null && frames.list().length >= 4);
        CaptureJobsTest.tap(activity.findViewById(R.id.shutter_button));
        // The saved video goes to DCIM/Camera on external storage.
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        CameraStart.settle(() -> camera.list() != null && camera.list().length > 0);
        // Only the first file's size is checked.
        assertTrue(camera.listFiles()[0].length() > 0);
        // Held in portrait the video would take the sensor's quarter turn (90); turned counter-clockwise, none.
        assertEquals(0, ShadowOrientedMuxer.orientationHint);
    }
}
