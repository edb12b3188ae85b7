/*
 * Checks that tapping the thumbnail after a photo shows the toast_no_gallery text and starts no
 * activity. The test waits for the thumbnail to hold an image before tapping it, and then waits
 * for the toast text to appear in the window.
 */
package com.huawei.camera.controller;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.huawei.camera.R;
import com.huawei.camera2.uiservice.widget.thumbnail.ThumbnailBackground;
import com.huawei.camera2.utils.ShadowAppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A harmless mistake: the thumbnail tapped on a phone with no gallery gives the app's own toast, no crash. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowJpegImage.class,
    ShadowCaptureSession.ShadowCameraOpening.class, ShadowCameraProfile.class, ShadowScreenSurfaceView.class,
    ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class NoGalleryJobTest {
    @Test
    public void thumbnailWithoutGalleryTellsSo() {
        CameraActivity activity = CaptureJobsTest.mainScreen();
        CaptureJobsTest.photo(activity);
        // Until the photo's image is set, a tap on the thumbnail would test an empty thumbnail.
        CameraStart.settle(() -> ((ThumbnailBackground) activity.findViewById(R.id.thumbnail_background)).isImageSet());
        CaptureJobsTest.tap(activity.findViewById(R.id.thumbnail_background));
        String toast = activity.getString(R.string.toast_no_gallery);
        CameraStart.settle(() -> CameraStart.shows(activity.getWindow().getDecorView(), toast));
        assertTrue(CameraStart.shows(activity.getWindow().getDecorView(), toast));
        // No recorded intent means the tap ended at the toast and started no gallery activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
