/*
 * Installs a package for the gallery, takes a photo, and taps the thumbnail once it shows an
 * image. It then reads the URI of the intent that the tap started back through the content
 * resolver. The _data column of that row must equal the photo's file path, which ties the
 * thumbnail to the last picture taken.
 */
package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;

import com.huawei.camera.R;
import com.huawei.camera2.uiservice.widget.thumbnail.ThumbnailBackground;
import com.huawei.camera2.utils.ShadowAppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** The thumbnail, tapped after a photo, opens that picture (a class of its own: the app keeps its state in statics). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowJpegImage.class,
    ShadowCaptureSession.ShadowCameraOpening.class, ShadowCameraProfile.class, ShadowScreenSurfaceView.class,
    ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class ThumbnailJobTest {
    @Test
    public void thumbnailOpensTheLastPicture() throws Exception {
        PackageInfo gallery = new PackageInfo();
        gallery.packageName = "com.android.gallery3d";
        // Installing the package gives the thumbnail tap an app to open the picture in.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gallery);
        CameraActivity activity = CaptureJobsTest.mainScreen();
        File picture = CaptureJobsTest.photo(activity);
        // The test waits until the thumbnail has its image, so the tap acts on the photo just
        // taken.
        CameraStart.settle(() -> ((ThumbnailBackground) activity.findViewById(R.id.thumbnail_background)).isImageSet());
        CaptureJobsTest.tap(activity.findViewById(R.id.thumbnail_background));
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity on the next
        // line can still take it.
        CameraStart.settle(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent view = shadowOf(activity).getNextStartedActivity();
        // The intent's data is a media URI, and its _data column holds the file path that is
        // compared with the photo.
        try (Cursor row = activity.getContentResolver().query(view.getData(), new String[] {"_data"}, null, null, null)) {
            row.moveToFirst();
            assertEquals(picture.getPath(), row.getString(0));
        }
    }
}
