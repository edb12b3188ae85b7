/*
 * Robolectric tests that bring CameraActivity to its main screen with CaptureJobsTest.mainScreen
 * under the class's shadows. Each test then feeds device reports through
 * ShadowCaptureSession.REPORTS, or system reports through settings and broadcasts, and asserts on
 * what the screen shows. The static flags on CameraStart pick the device features a start reports
 * and are cleared after each test. Checks poll with CameraStart.settle and are repeated as
 * assertions, while settle(() -> false) just lets pending work run out. find walks the view tree,
 * and assertFramedAroundTheMiddle draws a view to a bitmap to test where a frame lands.
 */
package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.hardware.camera2.CaptureResult;

import app.ui.CaptureResultKeys;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.huawei.camera.R;
import app.mode2.ModeEnvironment;

import com.huawei.camera2.function.FunctionsTest;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ShadowAppUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.time.Duration;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.params.Face;
import android.view.ViewGroup;

import org.robolectric.annotation.GraphicsMode;

/** What the camera shows from the device's and the system's reports, behind the product check. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowJpegImage.class,
    ShadowCaptureSession.ShadowCameraOpening.class,
    ShadowCameraProfile.class, ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class IndicatorsTest {
    // Clears the feature flags that tests set so the next start reports none; eyeDetection is
    // cleared inside its own test instead.
    @After
    public void reportNoSceneDetection() {
        CameraStart.smartAssistant = false;
        CameraStart.dualPrimary = false;
        CameraStart.foldable = false;
        CameraStart.topDownFold = false;
    }

    /** After the screen timeout the screen blacks out and the camera closes; a touch brings both back. */
    @Test
    public void screenBlacksOutAfterTheTimeoutAndComesBackOnATouch() {
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT, 30_000);
        CameraActivity activity = CaptureJobsTest.mainScreen();
        // Advances the main looper by 31 seconds, one past the 30-second timeout set above, which
        // runs the delayed blackout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        CameraStart.settle(CameraStart.OPEN_CAMERAS::isEmpty);
        Dialog black = ShadowDialog.getLatestDialog();
        assertTrue(black.isShowing());
        assertTrue(CameraStart.OPEN_CAMERAS.isEmpty());
        long now = SystemClock.uptimeMillis();
        // The touch goes to the blackout dialog's own view, as an ACTION_DOWN at (10, 10).
        black.findViewById(R.id.power_saving_mode_view).dispatchTouchEvent(
                MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        CameraStart.settle(() -> ShadowCaptureSession.repeatingRequest() != null);
        assertFalse(black.isShowing());
        assertEquals("0", ShadowCaptureSession.repeatingCameraId());
    }

    /** The scene that the device recognises (the vendor result smartSuggestScene) shows as the scene icon and its tip. */
    @Test
    @SuppressWarnings("unchecked")
    public void reportedSceneShowsItsIcon() {
        CameraStart.smartAssistant = true;
        CameraActivity activity = CaptureJobsTest.mainScreen();
        // A report is a put into REPORTS under its result key; a later put on the same key
        // replaces it, which is how the scene changes below.
        ShadowCaptureSession.REPORTS.put((CaptureResult.Key) CaptureResultKeys.smartSuggestScene, 0x0301);
        View screen = activity.getWindow().getDecorView();
        // The icon is found by tag across the whole decor view, wherever the view sits in the
        // tree.
        ImageView icon = screen.findViewWithTag("view_tag_intelligence_scene_icon");
        CameraStart.settle(icon::isShown);
        assertTrue(icon.isShown());
        // The first scene recognised comes with the one-time recommendation.
        assertTrue(CameraStart.shows(screen, activity.getString(R.string.numeric_refresh_runnable_run)));
        // A scene that has no icon hides it.
        ShadowCaptureSession.REPORTS.put((CaptureResult.Key) CaptureResultKeys.smartSuggestScene, 0x1000);
        CameraStart.settle(() -> !icon.isShown());
        assertFalse(icon.isShown());
    }

    /** Where the device reports a multi-frame scene (hintUserValue), a photo asks the user to hold steady. */
    @Test
    @SuppressWarnings("unchecked")
    public void multiFramePhotoAsksToHoldSteady() {
        CameraActivity activity = CaptureJobsTest.mainScreen();
        ShadowCaptureSession.REPORTS.put((CaptureResult.Key) CaptureResultKeys.hintUserValue, 2);
        // A condition that never holds lets the report reach the app before the shutter is tapped.
        CameraStart.settle(() -> false);
        CaptureJobsTest.tap(activity.findViewById(R.id.shutter_button));
        String steady = activity.getString(R.string.numeric_selro_nia_function_show_hint);
        View screen = activity.getWindow().getDecorView();
        CameraStart.settle(() -> CameraStart.shows(screen, steady));
        assertTrue(CameraStart.shows(screen, steady));
    }

    /** The device's reports of a covered lens: the dual camera's second sensor, and the TOF sensor. */
    @Test
    @SuppressWarnings("unchecked")
    public void coveredLensesAreSaid() {
        CameraStart.dualPrimary = true;
        CameraActivity activity = CaptureJobsTest.mainScreen();
        View screen = activity.getWindow().getDecorView();
        String dual = activity.getString(R.string.numeric_dual_camera_status_function_show_lens_covered_tip);
        // Both sensors see, then the second one is covered.
        ShadowCaptureSession.REPORTS.put((CaptureResult.Key) CaptureResultKeys.dualSensorAbnormal, 0);
        CameraStart.settle(() -> true);
        ShadowCaptureSession.REPORTS.put((CaptureResult.Key) CaptureResultKeys.dualSensorAbnormal, 1);
        CameraStart.settle(() -> CameraStart.shows(screen, dual));
        assertTrue(CameraStart.shows(screen, dual));
        String tof = activity.getString(R.string.numeric_tof_status_function_show_lens_covered_tip);
        // The tof status is stepped through 1, 2 and 3: 1 brings the covered tip, 2 the blocked
        // tip, and 3 takes the blocked tip away again.
        ShadowCaptureSession.REPORTS.put((CaptureResult.Key) CaptureResultKeys.tofStatus, 1);
        CameraStart.settle(() -> CameraStart.shows(screen, tof));
        assertTrue(CameraStart.shows(screen, tof));
        String blocked = activity.getString(R.string.numeric_tof_status_function_hide_sensor_blocked_tip);
        ShadowCaptureSession.REPORTS.put((CaptureResult.Key) CaptureResultKeys.tofStatus, 2);
        CameraStart.settle(() -> CameraStart.shows(screen, blocked));
        assertTrue(CameraStart.shows(screen, blocked));
        ShadowCaptureSession.REPORTS.put((CaptureResult.Key) CaptureResultKeys.tofStatus, 3);
        CameraStart.settle(() -> !CameraStart.shows(screen, blocked));
        assertFalse(CameraStart.shows(screen, blocked));
    }

    /**
     * On an in-folding product that folds top-down, its screen under 2790 pixels high, a lens that the device reports
     * dirty (isDirtyLens 1 in the preview's results) is said. The app reads a fold product once per JVM: the added shadow
     * gives this start a sandbox of its own.
     */
    @Test
    @Config(shadows = ShadowServiceHostGlobalSession.class)
    @SuppressWarnings("unchecked")
    public void aDirtyLensThatTheDeviceReportsIsSaid() {
        CameraStart.foldable = true;
        CameraStart.topDownFold = true;
        CameraActivity activity = CaptureJobsTest.mainScreen();
        View screen = activity.getWindow().getDecorView();
        String dirty = activity.getString(R.string.dirty_lens_hint_keeptree_s);
        // Checking that the tip is absent before the report shows that the report itself causes
        // it.
        CameraStart.settle(() -> false);
        assertFalse(CameraStart.shows(screen, dirty));
        ShadowCaptureSession.REPORTS.put((CaptureResult.Key) CaptureResultKeys.IS_DIRTY_LENS, (byte) 1);
        CameraStart.settle(() -> CameraStart.shows(screen, dirty));
        assertTrue(CameraStart.shows(screen, dirty));
    }

    /** A card that the system reports abnormal, while photos go to it: the camera offers to save on the phone. */
    @Test
    @Config(shadows = StorageLocationTest.ShadowVolumes.class)
    public void abnormalSdCardOffersInternalStorage() {
        // Adds a mounted, removable, non-primary volume with the fs uuid 1234-ABCD, which the app
        // can offer as a card.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("public:179,1", new File("/storage/1234-ABCD"), "SD card",
                Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(false).setIsRemovable(true)
                .setFsUuid("1234-ABCD").build());
        // registerStats takes the total, free and available block counts: 8,000,000, 4,000,000 and
        // 4,000,000, so the card reads as half free.
        ShadowStatFs.registerStats("/storage/1234-ABCD", 8_000_000, 4_000_000, 4_000_000);
        CameraActivity activity = CaptureJobsTest.mainScreen();
        // Opens settings at the storage location element and clicks it, then leaves settings; the
        // preference reading "on" confirms that photos now go to the card.
        FunctionsTest.openSettings(activity, R.id.numeric_storage_location_function_elements)
                .findViewById(R.id.numeric_storage_location_function_elements).performClick();
        CameraStart.settle(() -> false);
        activity.onBackPressed();
        CameraStart.settle(() -> false);
        assertEquals("on", PreferencesUtil.readString("persist_forever", "storage_location_extension", 3, 55, null));
        // The broadcast carries the volume's new state in the extra the app reads.
        activity.sendBroadcast(new Intent("com.huawei.storage.MEDIA_ABNORMAL_SD")
                .putExtra("android.os.storage.extra.VOLUME_NEW_STATE", 21));
        CameraStart.settle(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.numeric_abnormal_sd_card_function_wrap),
                shadowOf(ask).getMessage().toString().trim());
        // The positive button accepts saving on the phone, which the preference reading "off" then
        // confirms.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CameraStart.settle(() -> false);
        assertEquals("off", PreferencesUtil.readString("persist_forever", "storage_location_extension", 3, 55, null));
        // The card goes with the test: the app's mkdirs may have made its folders on this machine.
        kotlin.io.FilesKt.deleteRecursively(new File("/storage/1234-ABCD"));
    }

    /** The enterprise's policy that forbids recording: said at once, and video mode's shutter takes no tap. */
    @Test
    public void policyForbiddingVideoDisablesVideoMode() {
        CameraActivity activity = CaptureJobsTest.mainScreen();
        View screen = activity.getWindow().getDecorView();
        String forbidden = activity.getString(R.string.mdm_forbid_recorder);
        DevicePolicyManager policies = activity.getSystemService(DevicePolicyManager.class);
        ComponentName admin = new ComponentName("com.example.enterprise", "com.example.enterprise.Admin");
        // The shadow needs an active admin before it records the camera policy for it.
        shadowOf(policies).setActiveAdmin(admin);
        policies.setCameraDisabled(admin, true);
        // The policy_name extra tells the app which policy changed.
        activity.sendBroadcast(new Intent("com.huawei.devicepolicy.action.POLICY_CHANGED")
                .putExtra("policy_name", "disable-video"));
        CameraStart.settle(() -> CameraStart.shows(screen, forbidden));
        assertTrue(CameraStart.shows(screen, forbidden));
        View preview = activity.findViewById(R.id.preview_area);
        // A drag at mid height from 90% to 10% of the preview's width swipes right to left, which
        // moves the mode bar to video.
        GesturesTest.drag(preview, preview.getWidth() * 0.9f, preview.getHeight() / 2f, preview.getWidth() * 0.1f,
                preview.getHeight() / 2f);
        CameraStart.settle(() -> "com.huawei.camera2.mode.video.VideoMode".equals(CameraStart.currentMode(activity)));
        assertEquals("com.huawei.camera2.mode.video.VideoMode", CameraStart.currentMode(activity));
        // The shutter stays disabled in video mode while the policy holds.
        assertFalse(activity.findViewById(R.id.shutter_button).isEnabled());
    }

    /**
     * A face that the device reports in the middle of the back camera's 4000x3000 array, a third of its height: the face
     * frame view draws its corners a third of the preview's width apart around the preview's middle.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void aFaceThatTheDeviceReportsGetsItsFrame() {
        CameraActivity activity = CaptureJobsTest.mainScreen();
        // The bounds span 1000 by 1000 centred on (2000, 1500), the middle of the 4000x3000 array;
        // 1000 is a third of the 3000 height, which the test checks against a third of the frame's
        // width.
        ShadowCaptureSession.REPORTS.put((CaptureResult.Key) CaptureResult.STATISTICS_FACES, new Face[] {
            new Face.Builder().setBounds(new Rect(1500, 1000, 2500, 2000)).setScore(99).setId(1).build()});
        // The wait is for the overlay to exist and to count at least one face, not merely to be
        // attached.
        CameraStart.settle(() -> find(activity.getWindow().getDecorView(), app.animation.FaceOverlayView.class) != null
                && ((app.animation.FaceOverlayView) find(activity.getWindow().getDecorView(),
                app.animation.FaceOverlayView.class)).getFaceCount() > 0);
        View frame = find(activity.getWindow().getDecorView(), app.animation.FaceOverlayView.class);
        assertFramedAroundTheMiddle(frame, frame.getWidth() / 3);
    }

    /**
     * The front camera, where it reports eye detection: an eye that the device finds in the one face it reports gets the
     * eye frame, in the middle of the preview, and the face no frame of its own.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void anEyeThatTheFrontCameraReportsGetsItsFrame() {
        CameraStart.eyeDetection = true;
        CameraActivity activity = CaptureJobsTest.mainScreen();
        // Cleared right after the start because the @After method does not reset this flag.
        CameraStart.eyeDetection = false;
        // This switches to the front camera, which the wait below recognises by the repeating
        // camera id "1".
        CaptureJobsTest.tap(activity.findViewById(R.id.fl_switch_single));
        // The front camera opens in beauty; once that switch is over, a tap on photo in the mode bar.
        CameraStart.settle(() -> "1".equals(ShadowCaptureSession.repeatingCameraId())
                && CameraStart.currentMode(activity).endsWith(".BeautyMode")
                && ActivityUtil.getCameraEnvironment(activity).get(ModeEnvironment.class).isCaptureAvailable());
        View bar = activity.findViewById(R.id.mode_switcher);
        ModeSwitchTest.tap(bar, ModeSwitchTest.text(bar, "photo"));
        CameraStart.settle(() -> "com.huawei.camera2.mode.photo.PhotoMode".equals(CameraStart.currentMode(activity)));
        ShadowCaptureSession.REPORTS.put((CaptureResult.Key) CaptureResult.STATISTICS_FACES, new Face[] {
            new Face.Builder().setBounds(new Rect(1500, 1000, 2500, 2000)).setScore(99).setId(1).build()});
        ShadowCaptureSession.REPORTS.put((CaptureResult.Key) app.ui.VendorKeys.FACE_RECTS,
                new int[] {1500, 1000, 2500, 2000});
        // The eye rect is 400 by 400 centred on the same middle; 400 / 3000 = 2 / 15, the side
        // checked below.
        ShadowCaptureSession.REPORTS.put((CaptureResult.Key) app.ui.VendorKeys.EYE_RECT, new int[] {1800, 1300, 2200, 1700});
        View screen = activity.getWindow().getDecorView();
        CameraStart.settle(() -> find(screen, app.syvetor.EyeFrameView.class) != null
                && find(screen, app.syvetor.EyeFrameView.class).isShown());
        View frame = find(screen, app.syvetor.EyeFrameView.class);
        assertFramedAroundTheMiddle(frame, frame.getWidth() * 2 / 15);
        View faces = find(screen, app.animation.FaceOverlayView.class);
        // Passing requires either no overlay or one with no faces, so the face gets no frame of
        // its own.
        assertTrue(faces == null || ((app.animation.FaceOverlayView) faces).getFaceCount() == 0);
    }

    /** The view, drawn, shows a frame's corners the side apart around its middle, and nothing in the middle. */
    private static void assertFramedAroundTheMiddle(View frame, int side) {
        assertTrue(frame != null && frame.isShown());
        Bitmap drawn = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        frame.draw(new Canvas(drawn));
        // The corners sit side / 2 from the middle. For example, a 300-pixel frame with a side of
        // 100 gives left 100, and the opposite corner is checked at 200.
        int left = frame.getWidth() / 2 - side / 2;
        int top = frame.getHeight() / 2 - side / 2;
        assertTrue(Color.alpha(drawn.getPixel(left, top)) > 0);
        assertTrue(Color.alpha(drawn.getPixel(left + side, top + side)) > 0);
        // A transparent middle pixel shows that the frame is drawn as an outline, not filled.
        assertEquals(0, Color.alpha(drawn.getPixel(frame.getWidth() / 2, frame.getHeight() / 2)));
    }

    /** The first view of the type in the tree. */
    static View find(View view, Class<?> type) {
        // Depth-first and in pre-order: the view itself is returned when it matches, and null when
        // nothing in the tree does.
        if (type.isInstance(view)) {
            return view;
        }
        // The instanceof test in the loop condition makes leaf views skip the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
