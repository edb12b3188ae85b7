package com.huawei.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import app.mode2.ModeEnvironment;

import com.huawei.camera.R;
import com.huawei.camera2.storageservice.MediaSaveManager;
import com.huawei.camera2.storageservice.RealStorageService;
import com.huawei.camera2.storageservice.TestMediaProvider;
import com.huawei.camera2.uiservice.widget.thumbnail.ThumbnailBackground;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.ShadowAppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * A photo behind the product check, and the launcher's steps that the capture jobs share (each job has a class of its
 * own, since the app keeps its state in statics).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowAppUtil.class, ShadowCaptureSession.class, ShadowCaptureSession.ShadowJpegImage.class,
    ShadowCaptureSession.ShadowCameraOpening.class,
    ShadowCameraProfile.class, ShadowScreenSurfaceView.class, ShadowScreenSurfaceView.ShadowSurfaceUtils.class})
public class CaptureJobsTest {
    /** The camera's main screen with its preview running, on a phone with storage and a media store. */
    public static CameraActivity mainScreen() {
        // A null intent starts the plain camera activity.
        return mainScreen(CameraActivity.class, null);
    }

    /**
     * The same for the camera activity that the intent (or null) starts: through the user guide, until its preview
     * runs, it can capture and its save service is bound.
     */
    static <T extends CameraActivity> T mainScreen(Class<T> activityClass, Intent intent) {
        Application app = mediaStore();
        T activity = CameraStart.launch(activityClass, intent).get();
        CameraStart.passUserGuide(activity);
        CameraStart.showSurfaces(activity);
        // All three must hold: the preview repeats, capture is available, and a connection whose
        // class is MediaSaveManager or nested in it (hence startsWith) is bound.
        CameraStart.settle(() -> ShadowCaptureSession.repeatingRequest() != null
                && ActivityUtil.getCameraEnvironment(activity).get(ModeEnvironment.class).isCaptureAvailable()
                && shadowOf(app).getBoundServiceConnections().stream()
                .anyMatch(c -> c.getClass().getName().startsWith(MediaSaveManager.class.getName())));
        return activity;
    }

    /** The phone's media store, and the app's save service that the system runs when the app binds it. */
    static Application mediaStore() {
        // The provider is set up once; if one already answers for the images URI, a second setup
        // is skipped.
        if (ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) == null) {
            Robolectric.setupContentProvider(TestMediaProvider.class, "media");
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent save = new Intent(app, RealStorageService.class);
        // Robolectric does not run a service on bind by itself; this maps the intent to the binder
        // of a service built here, so the app's bind reaches RealStorageService.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(save, save.getComponent(),
                Robolectric.setupService(RealStorageService.class).onBind(save));
        return app;
    }

    /** A finger's tap on the view's middle. */
    public static void tap(View view) {
        // Down and up share the down time and the up comes 80 ms later, a short tap rather than a
        // long press, at the middle in the view's own coordinates.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() / 2f,
                view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, view.getWidth() / 2f,
                view.getHeight() / 2f, 0));
    }

    /** Taps the shutter and waits for the saved picture and the thumbnail's update; returns the picture. */
    public static File photo(CameraActivity activity) {
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        // list() gives null while the folder does not exist yet, which counts as empty.
        List<String> before = camera.list() == null ? List.of() : Arrays.asList(camera.list());
        // The user taps once the shutter takes a capture (a mode switch has ended, no page covers it).
        CameraStart.settle(() -> ActivityUtil.getCameraEnvironment(activity).get(ModeEnvironment.class).isCaptureAvailable());
        tap(activity.findViewById(R.id.shutter_button));
        // Waits for one file more than before; the new picture is the one whose name was not there
        // before.
        CameraStart.settle(() -> camera.list() != null && camera.list().length > before.size());
        return Arrays.stream(camera.listFiles()).filter(f -> !before.contains(f.getName())).findFirst().get();
    }

    @Test
    public void shutterSavesAPhotoShownInTheThumbnail() throws Exception {
        CameraActivity activity = mainScreen();
        File picture = photo(activity);
        // The file can appear before its bytes are written, so the wait also needs a non-zero
        // length.
        CameraStart.settle(() -> picture.length() > 0
                && ((ThumbnailBackground) activity.findViewById(R.id.thumbnail_background)).isImageSet());
        byte[] jpeg = Files.readAllBytes(picture.toPath());
        assertEquals(0xffd8, (jpeg[0] & 0xff) << 8 | jpeg[1] & 0xff);
        // Exactly one media store row must carry the picture's path in _data.
        try (Cursor row = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_data"}, "_data=?", new String[] {picture.getPath()}, null)) {
            assertEquals(1, row.getCount());
        }
        assertTrue(((ThumbnailBackground) activity.findViewById(R.id.thumbnail_background)).isImageSet());
    }
}
