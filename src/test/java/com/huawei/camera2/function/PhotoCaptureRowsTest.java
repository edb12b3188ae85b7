package com.huawei.camera2.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.mode2.ModeEnvironment;
import app.ui.CaptureMetadataKeys;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.controller.CameraStart;
import com.huawei.camera.controller.CaptureJobsTest;
import com.huawei.camera.controller.ModeSwitchTest;
import com.huawei.camera.controller.ShadowCameraProfile;
import com.huawei.camera.controller.ShadowCaptureSession;
import com.huawei.camera.controller.ShadowScreenSurfaceView;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ShadowAppUtil;
import com.huawei.emuicust.MetaBallLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/**
 * The settings menu's capture rows: high-quality capture (on a camera that reports remosaic) asks the device for its
 * high-quality photo, smile capture (a function that the plugin registry now lists): a smile takes the photo, and the
 * floating shutter: a tap on it takes the photo, and the voice shutter by volume: a loud sound takes it; two pictures
 * (front camera, photo): its row asks the device for both pictures; and a photo with too little storage is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowJpegImage.class,
    ShadowCaptureSession.ShadowCameraOpening.class, ShadowCameraProfile.class, ShadowScreenSurfaceView.class,
    ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class PhotoCaptureRowsTest {
    /**
     * The phone of every test here: its front camera reports two pictures and zoom, as the plugins that the first
     * start in this process loads keep what they found then, and the product has the gallery's wide view.
     */
    @Before
    public void twoPicturesPhone() {
        CameraStart.twoPictures = true;
        ShadowSystemProperties.override("hw_mc.hwgallery.wideFOV", "1");
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void aSmileThatTheDeviceReportsTakesAHighQualityPhoto() {
        CameraStart.remosaic = true;
        CameraActivity activity = CaptureJobsTest.mainScreen();
        FunctionsTest.openSettings(activity, R.id.numeric_high_quality_mode_function_elements)
                .findViewById(R.id.numeric_high_quality_mode_function_elements).performClick();
        CameraStart.settle(() -> false);
        assertEquals(Byte.valueOf((byte) 1), FunctionsTest.repeating(CaptureMetadataKeys.quadraRemosaicHdMode));
        FunctionsTest.openSettings(activity, R.id.feature_smilecapture).findViewById(R.id.feature_smilecapture)
                .performClick();
        CameraStart.settle(() -> false);
        activity.onBackPressed();
        CameraStart.settle(() -> ActivityUtil.getCameraEnvironment(activity).get(ModeEnvironment.class)
                .isCaptureAvailable());
        assertEquals("on", PreferencesUtil.readString("persist_forever", "smile_capture_extension", 3, 48, null));
        assertEquals(Byte.valueOf((byte) 1), FunctionsTest.repeating(com.huawei.camera2ex.CaptureRequestEx.HUAWEI_SMILE_DETECTION));

        // The device sees a face (id 3) and scores its smile 90 on each frame.
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        ShadowCaptureSession.REPORTS.put((CaptureResult.Key) CaptureResult.STATISTICS_FACES, new Face[] {
            new Face.Builder().setBounds(new Rect(1500, 1000, 2500, 2000)).setScore(99).setId(3).build()});
        ShadowCaptureSession.REPORTS.put((CaptureResult.Key) app.ui.CaptureResultKeys.SMILE_SCORES, new int[] {3 << 16 | 90});
        CameraStart.settle(() -> camera.list() != null && camera.list().length > 0);
        assertEquals(1, camera.list().length);
        assertEquals(Byte.valueOf((byte) 1), ShadowCaptureSession.captureRequest().get(CaptureMetadataKeys.quadraRemosaicHdMode));
    }

    /** The floating shutter: its row turns it on, the ball shows over the preview, and a quick tap on it takes a photo. */
    @Test
    public void theFloatingShutterShowsAndATapOnItTakesAPhoto() throws InterruptedException {
        CameraActivity activity = CaptureJobsTest.mainScreen();
        FunctionsTest.openSettings(activity, R.id.numeric_move_capture_button_function_elements)
                .findViewById(R.id.numeric_move_capture_button_function_elements).performClick();
        CameraStart.settle(() -> false);
        activity.onBackPressed();
        CameraStart.settle(() -> ActivityUtil.getCameraEnvironment(activity).get(ModeEnvironment.class)
                .isCaptureAvailable());
        ViewGroup ball = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.camera_main_view))
                .getChildAt(((ViewGroup) activity.findViewById(R.id.camera_main_view)).getChildCount() - 1);
        assertTrue(ball instanceof MetaBallLayout && ball.isShown());
        // A finger on the ball's centre, lifted 150 ms later without moving (the ball times the tap by the wall clock).
        View ballView = ball.getChildAt(0);
        float x = ReflectionHelpers.callInstanceMethod(ballView, "getCenterX");
        float y = ReflectionHelpers.callInstanceMethod(ballView, "getCenterY");
        long now = SystemClock.uptimeMillis();
        ballView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        Thread.sleep(150);
        ballView.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, x, y, 0));
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        CameraStart.settle(() -> camera.list() != null && camera.list().length > 0);
        assertEquals(1, camera.list().length);
    }

    /** The buffers left in which the microphone hears a loud sound (a clap) rather than the room's quiet. */
    private static final java.util.concurrent.atomic.AtomicInteger LOUD = new java.util.concurrent.atomic.AtomicInteger();

    /** Voice shutter by volume: chosen in its row and kept; the room is quiet, then a clap takes the photo. */
    @Test
    public void aLoudSoundTakesAPhotoWithTheVoiceShutterOnVolume() {
        // The microphone, as the device records it: a 20 ms buffer at a time, quiet (about 40 dB) or loud (about 82 dB).
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] samples, int offset, int size, boolean isBlocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                boolean loud = LOUD.getAndUpdate(left -> Math.max(left - 1, 0)) > 0;
                for (int i = 0; i < size; i++) {
                    samples[offset + i] = (short) ((i % 2 == 0 ? 1 : -1) * (loud ? 12000 : 100));
                }
                return size;
            }
        });
        try {
            CameraActivity activity = CaptureJobsTest.mainScreen();
            FunctionsTest.openSettings(activity, R.id.numeric_mire_no_function_elements).performClick();
            CameraStart.settle(() -> false);
            ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.itemtitle).getParent().getParent();
            TextView volume = ModeSwitchTest.text(choices, "Volume");
            View item = (View) volume.getParent();
            choices.performItemClick(item, choices.indexOfChild(item), choices.indexOfChild(item));
            CameraStart.settle(() -> false);
            activity.onBackPressed();
            CameraStart.settle(() -> false);
            assertEquals("Volume", PreferencesUtil.readString("persist_forever", "voice_capture_mode_key", null));
            File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
            assertEquals(0, camera.list() == null ? 0 : camera.list().length);
            // A clap: a tenth of a second.
            LOUD.set(5);
            CameraStart.settle(() -> camera.list() != null && camera.list().length > 0);
            assertEquals(1, camera.list().length);
        } finally {
            ShadowAudioRecord.clearSource();
        }
    }

    /**
     * Two pictures, on a front camera that reports it and its zoom capability, on a product with the gallery's wide view:
     * photo's tip asks first (off is chosen), then its row turns it on, and at 1x the photo asks the device for both.
     */
    @Test
    public void twoPicturesFromItsRowAsksTheDeviceForBoth() {
        CameraActivity activity = CaptureJobsTest.mainScreen();
        CaptureJobsTest.tap(activity.findViewById(R.id.fl_switch_single));
        CameraStart.settle(() -> "1".equals(ShadowCaptureSession.repeatingCameraId()));
        // The front camera opens in portrait; photo offers two pictures, and its tip asks: the user picks off, then OK.
        View bar = activity.findViewById(R.id.mode_switcher);
        ModeSwitchTest.tap(bar, ModeSwitchTest.text(bar, "photo"));
        CameraStart.settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        android.app.AlertDialog tip = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        tip.findViewById(R.id.dialog_left_image_background_layout).performClick();
        tip.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        CameraStart.settle(() -> Byte.valueOf((byte) 0).equals(FunctionsTest.repeating(CaptureMetadataKeys.twoPicturesEnable)));
        assertEquals(Byte.valueOf((byte) 0), FunctionsTest.repeating(CaptureMetadataKeys.twoPicturesEnable));
        assertEquals("off", PreferencesUtil.readString("persist_forever", "two_pictures_extension", 3, 48, null));

        FunctionsTest.openSettings(activity, R.id.feature_two_pictures).findViewById(R.id.feature_two_pictures).performClick();
        CameraStart.settle(() -> Byte.valueOf((byte) 1).equals(FunctionsTest.repeating(CaptureMetadataKeys.twoPicturesEnable)));
        assertEquals(Byte.valueOf((byte) 1), FunctionsTest.repeating(CaptureMetadataKeys.twoPicturesEnable));
        assertEquals("on", PreferencesUtil.readString("persist_forever", "two_pictures_extension", 3, 48, null));
        activity.onBackPressed();
        CameraStart.settle(() -> ActivityUtil.getCameraEnvironment(activity).get(ModeEnvironment.class)
                .isCaptureAvailable());
        CaptureJobsTest.photo(activity);
        assertEquals(Byte.valueOf((byte) 1), ShadowCaptureSession.captureRequest().get(CaptureMetadataKeys.twoPicturesEnable));
    }

    /** A mistake that the code checks for: a photo with too little storage left (40 MB) gets its message, no file. */
    @Test
    public void aPhotoWithTooLittleStorageLeftIsRefusedWithItsMessage() {
        CameraActivity activity = CaptureJobsTest.mainScreen();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 10_000, 10_000);
        CaptureJobsTest.tap(activity.findViewById(R.id.shutter_button));
        String message = activity.getString(R.string.toast_sdcard_unavailable);
        CameraStart.settle(() -> CameraStart.shows(activity.getWindow().getDecorView(), message));
        assertTrue(CameraStart.shows(activity.getWindow().getDecorView(), message));
        String[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").list();
        assertTrue(saved == null || saved.length == 0);
    }
}
