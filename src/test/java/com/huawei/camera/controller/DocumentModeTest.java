package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.view.View;

import com.huawei.camera.R;
import com.huawei.camera2.utils.ShadowAppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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
        // Both must hold before the shutter: the mode's class name, and a repeating request to
        // capture from.
        CameraStart.settle(() -> CameraStart.currentMode(activity).endsWith("DocumentRecognitionMode")
                && ShadowCaptureSession.repeatingRequest() != null);
        File picture = CaptureJobsTest.photo(activity);
        // The file is created before its bytes are written, so an empty length means the save has
        // not finished.
        CameraStart.settle(() -> picture.length() > 0);
        assertEquals("com.huawei.camera2.mode.documentrecognition.DocumentRecognitionMode", CameraStart.currentMode(activity));
        // The file ends with a tag that names the original's length.
        String file = new String(Files.readAllBytes(picture.toPath()), StandardCharsets.ISO_8859_1);
        // With ISO-8859-1 each byte is one char, so the last 20 chars are the last 20 bytes. For
        // example, "RECTIFY_    12345678" yields 12345678 once the prefix and spaces are removed.
        // Any other character left in that tail makes parseLong throw.
        assertTrue(Long.parseLong(file.substring(file.length() - 20).replace("RECTIFY_", "").trim()) > 0);
    }

    /** Over the preview, the outline of the document that the scanner finds in its frames (the stand-in's: the frame) is drawn. */
    @Test
    public void theFoundDocumentIsOutlined() {
        CameraActivity activity = CaptureJobsTest.mainScreen();
        ShadowChoreographer.setPaused(true);
        ModeSwitchTest.fromMoreMenu(activity, "documents");
        // A new Canvas on every try, so only a path drawn in this attempt counts. The view is
        // looked up again each time because it is absent until the mode's screen is inflated.
        CameraStart.settle(() -> {
            View outline = activity.findViewById(R.id.dr_background_mask);
            Canvas canvas = new Canvas();
            if (outline != null) {
                outline.draw(canvas);
            }
            return shadowOf(canvas).hasDrawnPath();
        });
    }
}
