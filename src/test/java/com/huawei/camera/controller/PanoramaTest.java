package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.os.Environment;

import com.huawei.camera.R;
import com.huawei.camera2.utils.ShadowAppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Panorama: the back camera's sweep, on the panorama engine's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowJpegImage.class,
    ShadowCaptureSession.ShadowCameraOpening.class,
    ShadowCameraProfile.class, ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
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
        File panorama = sweep(activity);
        // A JPEG of the sweep: its stills side by side, much wider than high.
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(panorama.getPath(), size);
        byte[] jpeg = Files.readAllBytes(panorama.toPath());
        assertEquals(0xffd8, (jpeg[0] & 0xff) << 8 | jpeg[1] & 0xff);
        assertTrue(size.outWidth + "x" + size.outHeight, size.outWidth > 3 * size.outHeight);
        assertEquals(1, UnderWaterModeTest.rows(activity, "mime_type='image/jpeg'"));
    }

    /** A shutter tap, then the sweep that the preview's frames drive until its panorama is saved with its media row. */
    private static File sweep(CameraActivity activity) {
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        CaptureJobsTest.tap(activity.findViewById(R.id.shutter_button));
        for (int i = 0; i < 6 && UnderWaterModeTest.rows(activity, "mime_type='image/jpeg'") == 0; i++) {
            CameraStart.settle(() -> UnderWaterModeTest.rows(activity, "mime_type='image/jpeg'") > 0);
        }
        File[] saved = camera.listFiles();
        assertEquals(1, saved == null ? 0 : saved.length);
        return saved[0];
    }
}
