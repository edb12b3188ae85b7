package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import app.mode2.ModeEnvironment;
import app.ui.CaptureMetadataKeys;
import app.ui.CaptureResultKeys;

import com.huawei.camera.R;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.ShadowAppUtil;
import com.huawei.camera2ex.CameraCharacteristicsEx;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;

/** Super macro and live photo, on a phone whose back camera reports them; and super macro with its storage full. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowJpegImage.class,
    ShadowCaptureSession.ShadowCameraOpening.class,
    ShadowCameraProfile.class, ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class SuperMacroTest {
    /**
     * The phone's back camera reports super macro and live photo (with the 4:3 YUV stream at 720 lines that live
     * photo records its moments from); the cameras' reports are read once a run, so every test's phone has both.
     * Its microphone records as a phone's does.
     */
    @Before
    public void reportSuperMacroAndLivePhoto() {
        CameraStart.BACK_KEYS.put(CameraCharacteristicsEx.HUAWEI_SUPER_MACRO_SUPPORTED, (byte) 1);
        CameraStart.BACK_KEYS.put(CameraCharacteristicsEx.HUAWEI_LIVE_PHOTO_BEST_MOMENT_AVAILABLE_RESOLUTIONS,
                new int[] {1920, 1080});
        // Set with the keys above and before any screen opens, since the reports are read only
        // once.
        CameraStart.livePhotoStream = true;
        // The microphone, as a phone's blocks: a read returns when the sound that fills it has been heard.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(java.nio.ByteBuffer buffer, int size, boolean isBlocking) {
                // A read never fills past the buffer's room or the requested size.
                int bytes = Math.min(buffer.remaining(), size);
                try {
                    // Sleeps as long as the sound takes to play as 16-bit samples: at 48,000 Hz
                    // and two channels that is 192,000 bytes a second, so 3,840 bytes take 20 ms.
                    Thread.sleep(bytes * 1000L / (record.getSampleRate() * record.getChannelCount() * 2));
                } catch (InterruptedException e) {
                    // The interrupt flag is set again so the reading thread still sees it; the
                    // read still reports its bytes.
                    Thread.currentThread().interrupt();
                }
                // The position moves over the bytes as if they were filled; their contents are
                // left as they are.
                buffer.position(buffer.position() + bytes);
                return bytes;
            }
        });
    }

    /** The More menu's super macro item opens it; its shutter saves a photo with its media row. */
    @Test
    public void moreMenuOpensSuperMacroAndItsShutterSavesAPhoto() {
        CameraActivity activity = CaptureJobsTest.mainScreen();
        ModeSwitchTest.fromMoreMenu(activity, "macro");
        // String.valueOf keeps the check from failing while the current mode is still null during
        // the switch.
        CameraStart.settle(() -> String.valueOf(CameraStart.currentMode(activity)).endsWith(".SuperMacroMode")
                && ShadowCaptureSession.repeatingRequest() != null);
        assertEquals("com.huawei.camera2.mode.supermacro.SuperMacroMode", CameraStart.currentMode(activity));
        File picture = CaptureJobsTest.photo(activity);
        // The file and its media row are written separately, so the wait covers both before either
        // is asserted.
        CameraStart.settle(() -> picture.length() > 0 && UnderWaterModeTest.rows(activity, "mime_type='image/jpeg'") > 0);
        assertTrue(picture.length() > 0);
        assertEquals(1, UnderWaterModeTest.rows(activity, "mime_type='image/jpeg'"));
    }

    /**
     * The More menu's live photo opens it; while its preview runs it keeps the moments' frames and sound (the
     * microphone records), and its shutter, which live photo allows only once it holds both, saves the photo with its
     * media row.
     */
    @Test
    public void moreMenuOpensLivePhotoAndItsShutterSavesAPhoto() {
        CameraActivity activity = CaptureJobsTest.mainScreen();
        ModeSwitchTest.fromMoreMenu(activity, "live photo");
        CameraStart.settle(() -> String.valueOf(CameraStart.currentMode(activity)).endsWith(".LivePhotoMode")
                && ShadowCaptureSession.repeatingRequest() != null);
        assertEquals("com.huawei.camera2.mode.livephoto.LivePhotoMode", CameraStart.currentMode(activity));
        // The mode's first start shows its introduction over the screen; a tap puts it away.
        View hint = activity.findViewById(R.id.page_full_screen);
        ModeSwitchTest.tap(hint, hint);
        CameraStart.settle(() -> ActivityUtil.getCameraEnvironment(activity).get(ModeEnvironment.class).isCaptureAvailable());
        File picture = CaptureJobsTest.photo(activity);
        CameraStart.settle(() -> picture.length() > 0 && UnderWaterModeTest.rows(activity, "mime_type='image/jpeg'") > 0);
        assertTrue(picture.length() > 0);
        assertEquals(1, UnderWaterModeTest.rows(activity, "mime_type='image/jpeg'"));
    }

    /**
     * On a product that shows live photo in the main view (`hw_mc.hwcamera.livephoto_in_main_view`), photo's top bar
     * has the live photo button and the More menu leaves live photo out; the button's tap opens live photo with its
     * tip, whose shutter saves the photo with its media row; another tap goes back to photo.
     */
    @Test
    public void photosLivePhotoButtonOpensLivePhotoAndGoesBack() {
        ShadowSystemProperties.override("hw_mc.hwcamera.livephoto_in_main_view", "true");
        CameraActivity activity = CaptureJobsTest.mainScreen();
        // The live photo button is found by this id; the wait lasts until photo's top bar shows
        // it.
        CameraStart.settle(() -> activity.findViewById(2131362264) != null && activity.findViewById(2131362264).isShown());
        assertTrue(activity.findViewById(2131362264).isShown());
        View bar = activity.findViewById(R.id.mode_switcher);
        ModeSwitchTest.tap(bar, ModeSwitchTest.text(bar, "Mode selector"));
        CameraStart.settle(() -> activity.findViewById(R.id.more_menu_recycler_view) != null
                && ((ViewGroup) activity.findViewById(R.id.more_menu_recycler_view)).getChildCount() > 0);
        View grid = activity.findViewById(R.id.more_menu_recycler_view);
        // The grid does hold the macro item, so live photo's absence below is not due to an empty
        // grid.
        ModeSwitchTest.text(grid, "macro");
        assertFalse(CameraStart.shows(grid, activity.getString(R.string.capture_mode_live_photo)));
        activity.onBackPressed();
        // The menu must be gone before the top bar's button is tapped.
        CameraStart.settle(() -> !grid.isShown());
        CaptureJobsTest.tap(activity.findViewById(2131362264));
        String tip = activity.getString(R.string.front_hdr_prompt_on);
        CameraStart.settle(() -> String.valueOf(CameraStart.currentMode(activity)).endsWith(".LivePhotoMode")
                && CameraStart.shows(activity.getWindow().getDecorView(), tip));
        assertTrue(CameraStart.shows(activity.getWindow().getDecorView(), tip));
        View hint = activity.findViewById(R.id.page_full_screen);
        ModeSwitchTest.tap(hint, hint);
        CameraStart.settle(() -> ActivityUtil.getCameraEnvironment(activity).get(ModeEnvironment.class).isCaptureAvailable());
        File picture = CaptureJobsTest.photo(activity);
        CameraStart.settle(() -> picture.length() > 0 && UnderWaterModeTest.rows(activity, "mime_type='image/jpeg'") > 0);
        assertEquals(1, UnderWaterModeTest.rows(activity, "mime_type='image/jpeg'"));
        // After the photo the button shows again; a second tap goes back to photo.
        CameraStart.settle(() -> activity.findViewById(2131362264) != null && activity.findViewById(2131362264).isShown());
        CaptureJobsTest.tap(activity.findViewById(2131362264));
        CameraStart.settle(() -> "com.huawei.camera2.mode.photo.PhotoMode".equals(CameraStart.currentMode(activity)));
        assertEquals("com.huawei.camera2.mode.photo.PhotoMode", CameraStart.currentMode(activity));
    }

    /** With the storage filling up while super macro is open (40 MB left), its shutter gives the code's refusal. */
    @Test
    public void superMacrosShutterRefusesWhenStorageIsFull() {
        CameraActivity activity = CaptureJobsTest.mainScreen();
        ModeSwitchTest.fromMoreMenu(activity, "macro");
        CameraStart.settle(() -> String.valueOf(CameraStart.currentMode(activity)).endsWith(".SuperMacroMode")
                && ShadowCaptureSession.repeatingRequest() != null);
        // Total, free and available blocks: 10,000 of 1,000,000 free, about 40 MB at 4,096 bytes a
        // block.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 10_000, 10_000);
        CaptureJobsTest.tap(activity.findViewById(R.id.shutter_button));
        String message = activity.getString(R.string.toast_sdcard_unavailable);
        CameraStart.settle(() -> CameraStart.shows(activity.getWindow().getDecorView(), message));
        assertTrue(CameraStart.shows(activity.getWindow().getDecorView(), message));
        // Nothing was saved: the folder either does not exist (null) or is empty.
        String[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").list();
        assertTrue(saved == null || saved.length == 0);
    }

    /**
     * Photo's macro switch: the preview results report the macro status, its entry shows and the preview request
     * carries macro 1 (photo's default "on");
     * a tap on the entry turns it off (0), another back on (1). In video it starts off (0); a tap turns it on.
     */
    @Test
    public void photoMacroEntryTurnsTheRequestsMacroOffAndOn() {
        // The video profiles are needed for the switch to video later in this test.
        VideoJobTest.profiles();
        CameraStart.BACK_KEYS.put(CameraCharacteristicsEx.HUAWEI_SUPER_MACRO_SUPPORTED, (byte) 1);
        // Every preview result reports macro status 1, which is what makes the entry show.
        ShadowCaptureSession.REPORTS.put((CaptureResult.Key) CaptureResultKeys.superMacroStatus, (byte) 1);
        CameraActivity activity = CaptureJobsTest.mainScreen();
        // Photo's default puts macro 1 in the preview request.
        CameraStart.settle(() -> macro() == 1);
        // The macro entry is found by this id, both here and in video.
        View entry = activity.findViewById(2131362407);
        assertTrue(entry.isShown());
        CaptureJobsTest.tap(entry);
        CameraStart.settle(() -> macro() == 0);
        assertEquals(0, macro());
        CaptureJobsTest.tap(entry);
        CameraStart.settle(() -> macro() == 1);
        assertEquals(1, macro());
        // Video's macro starts off: the entry shows with macro 0, its tap turns it on.
        View bar = activity.findViewById(R.id.mode_switcher);
        ModeSwitchTest.tap(bar, ModeSwitchTest.text(bar, "video"));
        CameraStart.settle(() -> "com.huawei.camera2.mode.video.VideoMode".equals(CameraStart.currentMode(activity))
                && macro() == 0 && activity.findViewById(2131362407) != null && activity.findViewById(2131362407).isShown());
        assertEquals(0, macro());
        CaptureJobsTest.tap(activity.findViewById(2131362407));
        CameraStart.settle(() -> macro() == 1);
        assertEquals(1, macro());
    }

    // Gives -1 when there is no repeating request or the request carries no macro key, unlike 0,
    // which means off.
    private static int macro() {
        CaptureRequest request = ShadowCaptureSession.repeatingRequest();
        Byte value = request == null ? null : request.get(CaptureMetadataKeys.superMacroMode);
        return value == null ? -1 : value;
    }
}
