/*
 * Sets up a locked, secure keyguard, an installed viewer package and one earlier picture in the
 * media provider, then opens SecureCameraActivity on its main screen. The thumbnail must stay
 * empty and open nothing until the activity takes its own photo. A tap then opens a view intent
 * whose data URI resolves, through the same provider, to that new file.
 */
package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.WindowManager;

import com.huawei.camera.R;
import com.huawei.camera2.storageservice.TestMediaProvider;
import com.huawei.camera2.uiservice.widget.thumbnail.ThumbnailBackground;
import com.huawei.camera2.utils.ShadowAppUtil;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The secure camera over a locked screen: its thumbnail shows and opens only the pictures that it takes itself. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowJpegImage.class,
    ShadowCaptureSession.ShadowCameraOpening.class, ShadowCameraProfile.class, ShadowScreenSurfaceView.class,
    ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class SecureCameraTest {
    @Test
    public void overTheLockItShowsAndOpensOnlyItsOwnPicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both flags are set so the keyguard reads as locked with a secure credential, the case in
        // which the camera runs over the lock.
        shadowOf(app.getSystemService(KeyguardManager.class)).setKeyguardLocked(true);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        // Installs the viewer package that the thumbnail's view intent is meant to reach.
        PackageInfo gallery = new PackageInfo();
        gallery.packageName = "com.android.gallery3d";
        shadowOf(app.getPackageManager()).installPackage(gallery);
        // A picture that the normal camera took a minute before the lock screen's camera starts.
        File earlier = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/earlier.jpg");
        earlier.getParentFile().mkdirs();
        // Writes a real 64x48 JPEG, so the row points at a decodable file and not only a path.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", earlier);
        ContentValues row = new ContentValues();
        row.put("_data", earlier.getPath());
        row.put("mime_type", "image/jpeg");
        // datetaken is sixty seconds before now, so the picture is older than the secure camera's
        // start and must not appear on its thumbnail.
        row.put("datetaken", System.currentTimeMillis() - 60000);
        // Registers the provider under the media authority, so the activity's MediaStore queries
        // and this insert reach TestMediaProvider.
        Robolectric.setupContentProvider(TestMediaProvider.class, "media")
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);

        SecureCameraActivity activity = CaptureJobsTest.mainScreen(SecureCameraActivity.class,
                new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE));
        // Tested as a bit mask because other window flags are set alongside it.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        ThumbnailBackground thumbnail = activity.findViewById(R.id.thumbnail_background);
        assertNull(thumbnail.getDrawable());
        CaptureJobsTest.tap(thumbnail);
        CameraStart.settle(() -> true);
        // With no picture of its own yet, a tap on the empty thumbnail must start nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        File picture = CaptureJobsTest.photo(activity);
        // Waits until the thumbnail has a drawable, which only the new photo should provide.
        CameraStart.settle(() -> thumbnail.getDrawable() != null);
        CaptureJobsTest.tap(thumbnail);
        // peek leaves the intent in place so the next line can take it.
        CameraStart.settle(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertTrue(view.getBooleanExtra("is-secure-camera-album", false));
        // The view's data URI is queried back through the provider; its _data column must be the
        // new photo's path, not the earlier picture's.
        try (Cursor shown = activity.getContentResolver().query(view.getData(), new String[] {"_data"}, null, null, null)) {
            shown.moveToFirst();
            assertEquals(picture.getPath(), shown.getString(0));
        }
    }
}
