package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.camera2.utils.ShadowAppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;

/** Document recognition from the More menu: the shutter saves the document, its picture followed by the original. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowJpegImage.class,
    ShadowCaptureSession.ShadowCameraOpening.class,
    ShadowCameraProfile.class, ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class DocumentModeTest {
    @Test
    public void shutterSavesTheDocument() throws Exception {
        CameraActivity activity = CaptureJobsTest.mainScreen();
        // Each preview frame's detection restarts the outline's fade; frames then run only as the clock moves on.
        ShadowChoreographer.setPaused(true);
        ModeSwitchTest.fromMoreMenu(activity, "documents");
        CameraStart.settle(() -> CameraStart.currentMode(activity).endsWith("DocumentRecognitionMode")
                && ShadowCaptureSession.repeatingRequest() != null);
        File picture = CaptureJobsTest.photo(activity);
        CameraStart.settle(() -> picture.length() > 0);
        assertEquals("com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode", CameraStart.currentMode(activity));
        assertTrue(new String(java.nio.file.Files.readAllBytes(picture.toPath()), "ISO-8859-1").contains("RECTIFY_"));
    }
}
