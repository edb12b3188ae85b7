/*
 * Starts the capture activity with an image-capture intent that names a cache file as its output,
 * then taps the shutter until the review page shows its OK button and clicks it. It then checks
 * that the activity returned RESULT_OK, is finishing, and wrote a file that begins with the JPEG
 * start-of-image marker.
 */
package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.huawei.camera.R;
import com.huawei.camera2.utils.ShadowAppUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Another app's picture: taken, confirmed on the review page, written to its output (a class of its own: the app keeps
 * its state in statics).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowJpegImage.class,
    ShadowCaptureSession.ShadowCameraOpening.class, ShadowCameraProfile.class, ShadowScreenSurfaceView.class,
    ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class CaptureForResultTest {
    @Test
    public void imageCaptureForAnotherAppWritesThePictureToItsOutput() throws IOException {
        File output = new File(RuntimeEnvironment.getApplication().getCacheDir(), "output.jpg");
        CaptureActivity activity = CaptureEntriesTest.start(CaptureActivity.class,
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output)));
        // The label comes from the platform's string resource, because the button search compares
        // the text exactly.
        String ok = activity.getString(android.R.string.ok);
        // retry taps at most three times; if no shown OK button ever appears, it returns null and
        // performClick throws NullPointerException.
        CaptureEntriesTest.retry(() -> CaptureJobsTest.tap(activity.findViewById(R.id.shutter_button)),
                () -> CaptureEntriesTest.button(activity.getWindow().getDecorView(), ok)).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        byte[] jpeg = Files.readAllBytes(output.toPath());
        // Masking with 0xff stops sign extension: bytes -1 and -40 become 0xff and 0xd8, and (0xff
        // << 8) | 0xd8 gives 0xffd8.
        assertEquals(0xffd8, (jpeg[0] & 0xff) << 8 | jpeg[1] & 0xff);
    }
}
