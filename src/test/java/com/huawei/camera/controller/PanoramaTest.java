package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.camera.R;
import com.huawei.camera2.storageservice.TestMediaProvider;
import com.huawei.camera2.utils.ShadowAppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.io.IOException;
import java.nio.file.Files;

/** Panorama: the back camera's sweep, on the panorama engine's stand-in; 3D panorama, on the 3D SDK's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowJpegImage.class,
    ShadowCaptureSession.ShadowCameraOpening.class,
    ShadowCameraProfile.class, ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class,
    ShadowFrontPanoramaAlgo.class, ShadowFrontPanoramaAlgo.ShadowLibraryLoader.class, ShadowYuvImage.class})
public class PanoramaTest {
    /** The More menu's panorama item opens back panorama; its shutter starts a sweep that saves a listed JPEG. */
    @Test
    public void moreMenuOpensPanoramaWhoseSweepSavesAPanorama() throws IOException {
        CameraActivity activity = CaptureJobsTest.mainScreen();
        ModeSwitchTest.fromMoreMenu(activity, "mode panorama");
        CameraStart.settle(() -> String.valueOf(CameraStart.currentMode(activity)).endsWith(".BackPanoramaMode")
                && ShadowCaptureSession.repeatingRequest() != null);
        assertEquals("com.huawei.camera2.mode.panorama.back.BackPanoramaMode", CameraStart.currentMode(activity));
        assertTrue(activity.findViewById(R.id.back_panoramaGuideBar_id).isShown());
        // sweep returns the only file in DCIM/Camera, once its media row exists.
        File panorama = sweep(activity);
        // A JPEG of the sweep: its stills side by side, much wider than high.
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Only the width and height are read, into outWidth and outHeight; the pixels are not
        // decoded.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(panorama.getPath(), size);
        byte[] jpeg = Files.readAllBytes(panorama.toPath());
        // A JPEG starts with the bytes FF D8. The & 0xff turns each signed byte into 0..255 before
        // combining; (byte) 0xd8 is -40, and masking makes it 216.
        assertEquals(0xffd8, (jpeg[0] & 0xff) << 8 | jpeg[1] & 0xff);
        // The width must be over three times the height: 4000x1000 passes, 3000x1000 fails. The
        // message gives the size on failure.
        assertTrue(size.outWidth + "x" + size.outHeight, size.outWidth > 3 * size.outHeight);
        assertEquals(1, UnderWaterModeTest.rows(activity, "mime_type='image/jpeg'"));
    }

    /** Panorama's camera switch opens front panorama, whose guided sweep saves a listed JPEG. */
    @Test
    public void frontCameraInPanoramaSweepsAFrontPanorama() throws IOException {
        CameraStart.panoramaStills = true;
        CameraActivity activity = CaptureJobsTest.mainScreen();
        ModeSwitchTest.fromMoreMenu(activity, "mode panorama");
        CameraStart.settle(() -> String.valueOf(CameraStart.currentMode(activity)).endsWith(".BackPanoramaMode")
                && ShadowCaptureSession.repeatingRequest() != null);
        // Here the switch changes camera. The wait needs front panorama, camera "1" streaming and
        // its guide bar shown, and the bar is null-checked before isShown.
        CaptureJobsTest.tap(activity.findViewById(R.id.fl_switch_single));
        CameraStart.settle(() -> String.valueOf(CameraStart.currentMode(activity)).endsWith(".FrontPanoramaMode")
                && "1".equals(ShadowCaptureSession.repeatingCameraId())
                && activity.findViewById(R.id.front_panorama_guide_bar_view) != null
                && activity.findViewById(R.id.front_panorama_guide_bar_view).isShown());
        assertEquals("com.huawei.camera2.mode.panorama.front.FrontPanoramaMode", CameraStart.currentMode(activity));
        assertTrue(activity.findViewById(R.id.front_panorama_guide_bar_view).isShown());
        // The sweep's three stills are stitched; the front camera's first picture asks its mirror tip: the user says OK.
        CaptureJobsTest.tap(activity.findViewById(R.id.shutter_button));
        CameraStart.settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CameraStart.settle(() -> UnderWaterModeTest.rows(activity, "mime_type='image/jpeg'") > 0);
        File[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles();
        // listFiles gives null if the folder is missing. That counts as 0, so the assert fails
        // with a count instead of a NullPointerException.
        assertEquals(1, saved == null ? 0 : saved.length);
        File panorama = saved[0];
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(panorama.getPath(), size);
        byte[] jpeg = Files.readAllBytes(panorama.toPath());
        assertEquals(0xffd8, (jpeg[0] & 0xff) << 8 | jpeg[1] & 0xff);
        // Its three upright stills (3:4) side by side: more than twice as wide as high.
        assertTrue(size.outWidth + "x" + size.outHeight, size.outWidth > 2 * size.outHeight);
        assertEquals(1, UnderWaterModeTest.rows(activity, "mime_type='image/jpeg'"));
    }

    /** The More menu's 3D panorama, on a phone with a gyroscope: a held shutter records the sweep's frames, saved as its file. */
    @Test
    public void moreMenuOpens3dPanoramaWhoseHeldShutterSavesTheRecording() throws IOException, InterruptedException {
        // Set before the main screen starts, since this mode is for a phone with a gyroscope.
        CameraStart.gyroscope = true;
        // The platform's media store, whose columns include the 3D panorama's special file type.
        Robolectric.setupContentProvider(TestMediaProvider.class, "media");
        CameraActivity activity = CaptureJobsTest.mainScreen();
        ModeSwitchTest.fromMoreMenu(activity, "panorama3");
        CameraStart.settle(() -> String.valueOf(CameraStart.currentMode(activity)).endsWith(".Panorama3DMode")
                && ShadowCaptureSession.repeatingRequest() != null);
        assertEquals("com.huawei.camera2.mode.panorama3d.Panorama3DMode", CameraStart.currentMode(activity));
        // The first start asks the user to agree to the 3D capture's terms.
        CaptureJobsTest.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        View shutter = activity.findViewById(R.id.shutter_button);
        // The shown activity's window has the focus, as on the phone (the long press asks for it).
        activity.getWindow().getDecorView().getViewRootImpl().windowFocusChanged(true);
        // The looper is run so the focus change is handled before the touch arrives.
        shadowOf(Looper.getMainLooper()).idle();
        long now = SystemClock.uptimeMillis();
        // The touch goes down at the shutter's centre. The up event reuses this down time, so both
        // belong to one gesture.
        shutter.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, shutter.getWidth() / 2f,
                shutter.getHeight() / 2f, 0));
        // Held for a second and a half, while the camera's threads deliver their frames as on the phone.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shutter.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                shutter.getWidth() / 2f, shutter.getHeight() / 2f, 0));
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // The first file must also be non-empty, so an empty file does not end the wait.
        CameraStart.settle(() -> camera.listFiles() != null && camera.listFiles().length > 0
                && camera.listFiles()[0].length() > 0);
        // Listed as a JPEG of the 3D panorama's file type.
        assertEquals(1, UnderWaterModeTest.rows(activity, "mime_type='image/jpeg' AND special_file_type=20"));
        File[] saved = camera.listFiles();
        assertEquals(1, saved == null ? 0 : saved.length);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved[0].getPath(), size);
        byte[] jpeg = Files.readAllBytes(saved[0].toPath());
        assertEquals(0xffd8, (jpeg[0] & 0xff) << 8 | jpeg[1] & 0xff);
        // The recorded frames side by side: many frames wide.
        assertTrue(size.outWidth + "x" + size.outHeight, size.outWidth > 3 * size.outHeight);
    }

    /** A shutter tap, then the sweep that the preview's frames drive until its panorama is saved with its media row. */
    private static File sweep(CameraActivity activity) {
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        CaptureJobsTest.tap(activity.findViewById(R.id.shutter_button));
        // At most six settle rounds, and the loop stops as soon as a row exists, so a slow sweep
        // gets more time without an endless wait.
        for (int i = 0; i < 6 && UnderWaterModeTest.rows(activity, "mime_type='image/jpeg'") == 0; i++) {
            CameraStart.settle(() -> UnderWaterModeTest.rows(activity, "mime_type='image/jpeg'") > 0);
        }
        File[] saved = camera.listFiles();
        assertEquals(1, saved == null ? 0 : saved.length);
        // After the count check, this is the only saved file.
        return saved[0];
    }
}
