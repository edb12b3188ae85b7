package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import app.mode2.ModeEnvironment;

import app.plugin.cache.ModeRegistry;
import app.shortcut.ShortcutRegistry;

import com.huawei.camera.R;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.ShadowAppUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The camera's other ways in, behind the product check: the shortcuts that it publishes for the launcher icon, a
 * store-show intent and the assistant's intent, each opening its mode on its camera.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowCameraOpening.class,
    ShadowCameraProfile.class, ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class,
    VideoJobTest.ShadowAudioParameters.class, VideoJobTest.ShadowFileRecorder.class})
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShortcutEntriesTest {
    // Every shortcut id is this prefix plus a key of OPENS.
    private static final String SHORTCUT = "com.huawei.camera.shortcut.";

    private static final String MODE = "com.huawei.camera2.mode.";

    /** The mode and camera that each shortcut of a mode in this code opens. */
    private static final Map<String, String> OPENS = new HashMap<>();

    static {
        // Values are the mode's name after MODE, then "on", then OPEN_CAMERAS; [0] is the back
        // camera and [1] the front.
        OPENS.put("FRONT_BEAUTY", "beauty.BeautyMode on [1]");
        OPENS.put("BACK_VIDEO", "video.VideoMode on [0]");
        OPENS.put("SNAPSHOT", "photo.PhotoMode on [0]");
        OPENS.put("BACK_PORTRAIT", "beauty.BeautyMode on [0]");
        OPENS.put("NIGHT", "zalnoria.ZalnoRiaMode on [0]");
        OPENS.put("BACK_PRO_PHOTO", "prophoto.ProPhotoMode on [0]");
        OPENS.put("BACK_PANORAMA", "panorama.back.BackPanoramaMode on [0]");
        OPENS.put("BACK_APERTURE", "aperturephoto.AperturePhotoMode on [0]");
        OPENS.put("SUPER_MACRO", "supermacro.SuperMacroMode on [0]");
        OPENS.put("BACK_LIVE_PHOTO", "livephoto.LivePhotoMode on [0]");
    }

    /** The mode and the camera that is open, once the camera has opened them. */
    private static String opened(CameraActivity activity, String expected) {
        CameraStart.passUserGuide(activity);
        CameraStart.showSurfaces(activity);
        // This waits for the expected pair, but the actual pair is returned, so a mismatch shows
        // in the caller's assertEquals.
        CameraStart.settle(() -> activity.cameraModule != null
                && (MODE + expected).equals(CameraStart.currentMode(activity) + " on " + CameraStart.OPEN_CAMERAS));
        // currentMode must start with MODE, which substring strips.
        return CameraStart.currentMode(activity).substring(MODE.length()) + " on " + CameraStart.OPEN_CAMERAS;
    }

    /** Leaves the camera and starts it again by the intent, as the launcher does when a shortcut is tapped. */
    private static ActivityController<CameraActivity> restart(ActivityController<CameraActivity> controller,
            Intent intent) {
        controller.pause().stop().destroy();
        // Waiting until no camera is open means the next start's OPEN_CAMERAS holds only what that
        // start opened.
        CameraStart.settle(CameraStart.OPEN_CAMERAS::isEmpty);
        // setup runs the whole start, create through resume and visible, as a tap on a shortcut
        // does.
        return Robolectric.buildActivity(CameraActivity.class, intent).setup();
    }

    /**
     * The first start publishes a shortcut for each mode that the device supports (selfie, video, snapshot and more);
     * each of this code's modes opens on its camera from its shortcut, the snapshot in photo on the back camera. A
     * shortcut of a mode that the device lacks (super macro, not published) opens photo on the back camera.
     */
    @Test
    public void homeScreenShortcutsOpenTheirModeAndCamera() {
        VideoJobTest.profiles();
        CaptureJobsTest.mediaStore();
        ActivityController<CameraActivity> controller = ModeSwitchTest.mainScreen();
        ShortcutManager manager = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class);
        // Shortcuts are published after the first start, not during it, so this waits until any
        // appear.
        CameraStart.settle(() -> !manager.getDynamicShortcuts().isEmpty());
        List<ShortcutInfo> shortcuts = manager.getDynamicShortcuts();
        Set<String> supported = ModeRegistry.getModeEntries().keySet().stream().map(entry -> entry.getName())
                .collect(Collectors.toSet());
        Set<String> published = shortcuts.stream().map(ShortcutInfo::getId).collect(Collectors.toSet());
        assertTrue(published.toString(), published.containsAll(Set.of(SHORTCUT + "FRONT_BEAUTY",
                SHORTCUT + "BACK_VIDEO", SHORTCUT + "SNAPSHOT")));
        assertFalse(published.contains(SHORTCUT + "SUPER_MACRO"));
        for (ShortcutInfo shortcut : shortcuts) {
            // Every published shortcut must name a registered mode.
            String mode = ShortcutRegistry.getShortcutMode(shortcut.getIntent());
            assertTrue(mode, supported.contains(mode));
            String expected = OPENS.get(shortcut.getId().substring(SHORTCUT.length()));
            // A shortcut missing from OPENS must name a mode class absent from this code.
            if (expected == null) {
                assertFalse(shortcut.getId(), classInCode(mode));
                continue;
            }
            // The controller is replaced, so the next restart tears down the activity now running.
            controller = restart(controller, shortcut.getIntent());
            assertEquals(shortcut.getId(), expected, opened(controller.get(), expected));
            if (shortcut.getId().endsWith("BACK_VIDEO")) {
                recordsAVideo(controller.get());
            }
        }
        // Super macro is not published, so its intent is built by hand with the class set
        // explicitly.
        controller = restart(controller, new Intent(SHORTCUT + "SUPER_MACRO")
                .setClass(RuntimeEnvironment.getApplication(), CameraActivity.class));
        assertEquals("photo.PhotoMode on [0]", opened(controller.get(), "photo.PhotoMode on [0]"));
    }

    /** Started in video, the preview runs; the shutter records and a second tap stops, the video saved. */
    private static void recordsAVideo(CameraActivity activity) {
        // The shutter is only tapped once the preview runs and capture is available; earlier, the
        // tap may be ignored.
        CameraStart.settle(() -> ShadowCaptureSession.repeatingRequest() != null
                && ActivityUtil.getCameraEnvironment(activity).get(ModeEnvironment.class).isCaptureAvailable());
        assertNotNull(ShadowCaptureSession.repeatingRequest());
        TextView timer = activity.findViewById(R.id.recorder_timer);
        CaptureJobsTest.tap(activity.findViewById(R.id.shutter_button));
        // The timer moving past 00:00 proves recording has started.
        CameraStart.settle(() -> timer.isShown() && !"00:00".contentEquals(timer.getText()));
        assertTrue(timer.isShown());
        CaptureJobsTest.tap(activity.findViewById(R.id.shutter_button));
        // The second tap stops recording. The wait lasts until the timer hides and the saved video
        // is listed.
        CameraStart.settle(() -> !timer.isShown() && VideoJobTest.listedSize(activity) > 0);
        File[] files = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles();
        // Exactly one file is expected, so nothing else this test does may save to DCIM/Camera.
        // listFiles gives null if the folder is missing.
        assertEquals(1, files.length);
        assertEquals(files[0].length(), VideoJobTest.listedSize(activity));
    }

    /** A store-show intent of pro photo opens pro on the back camera. */
    @Test
    public void storeShowOpensItsModeAndCamera() {
        // The mode follows the store-show prefix, in the same form as a shortcut's suffix.
        Intent intent = new Intent("com.huawei.camera.store.show.BACK_PRO_PHOTO");
        assertEquals("prophoto.ProPhotoMode on [0]", opened(CameraStart.launch(CameraActivity.class, intent).get(),
                "prophoto.ProPhotoMode on [0]"));
    }

    /** The assistant's still-image intent asking for the front camera's photo opens photo on the front camera. */
    @Test
    public void smartAssistantOpensItsModeAndCamera() {
        Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA)
                .putExtra("android.intent.extra.CAMERA_MODE", "PHOTO")
                .putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
        assertEquals("photo.PhotoMode on [1]", opened(CameraStart.launch(CameraActivity.class, intent).get(),
                "photo.PhotoMode on [1]"));
    }

    private static boolean classInCode(String name) {
        try {
            // Class.forName also initializes the class if it is found.
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
