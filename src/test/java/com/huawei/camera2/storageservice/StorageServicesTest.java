/*
 * Runs the storage services against a TestMediaProvider registered under the "media" authority and
 * Robolectric's external storage. The picture test binds RealStorageService, queues an image save
 * and polls until its saved callback fires. The video test queues a save for a media row already
 * deleted and expects its URI callback to report null. The daemon test starts DaemonService with a
 * directory, then again with no intent, and expects it to drop the pending row whose file is
 * missing and empty the thumbnail cache. The last test checks that MediaSaveManager releases
 * bitmaps through the given callback while a finished listener is registered.
 */
package com.huawei.camera2.storageservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.huawei.camera2.api.platform.service.BitmapReleaseService;
import com.huawei.camera2.function.storage.postprocess.DaemonService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The storage services: RealStorageService writes the JPEG that the capture hands it and adds it to the media store;
 * the post-process DaemonService, restarted after the camera was killed, removes the pictures never written.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StorageServicesTest {
    @Test
    public void storageServiceWritesThePictureItIsGiven() throws Exception {
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // Filling the bitmap gives the JPEG real content; the file must later match these bytes
        // exactly, so the service writes the given JPEG without encoding it again.
        picture.eraseColor(0xff3366cc);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // "media" is the authority of MediaStore URIs, so the service's inserts through the
        // resolver reach this provider.
        Robolectric.setupContentProvider(TestMediaProvider.class, "media");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RealStorageService.class);
        // create() runs onCreate before onBind, and the binder hands back the service instance
        // itself.
        RealStorageService service = ((RealStorageService.LocalBinder) Robolectric
                .buildService(RealStorageService.class, intent).create().get().onBind(intent)).getService();
        AtomicReference<Uri> saved = new AtomicReference<>();
        // DCIM/Camera under Robolectric's external storage directory.
        String dir = Environment.getExternalStorageDirectory() + "/DCIM/Camera/";
        // The length given is the whole array, and with setAddToMediaStore the insert goes through
        // the application's resolver to the test provider.
        service.addImageSaveTask(new SaveRequest.ImageSaveRequest(1).setTitle("IMG_20260101_120000")
                .setSavePath(dir).setJpeg(jpeg.toByteArray()).setJpegLength(jpeg.size()).setAddToMediaStore(true)
                .setCr(RuntimeEnvironment.getApplication().getContentResolver()).setDate(System.currentTimeMillis())
                .setPictureSavedCallback(saved::set));
        // The save finishes asynchronously, so the loop waits up to 100 rounds of 50 ms, about 5
        // seconds, and idles the main looper each round to run callbacks posted there.
        for (int i = 0; i < 100 && saved.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(saved.get());
        // The file name is the title plus ".jpg" inside the save path.
        assertArrayEquals(jpeg.toByteArray(), Files.readAllBytes(new File(dir, "IMG_20260101_120000.jpg").toPath()));
        // No save tasks are left once the saved callback has fired.
        assertEquals(0, service.getRemainSaveTaskCount());
    }

    @Test
    public void storageServiceReportsNoVideoWhenItsPreparedRowCannotBeUpdated() throws Exception {
        Robolectric.setupContentProvider(TestMediaProvider.class, "media");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues prepared = new ContentValues();
        prepared.put("_display_name", "VID_1.mp4");
        prepared.put("relative_path", "DCIM/Camera/");
        Uri row = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, prepared);
        // The prepared row is gone when the recording ends, so its update fails and the row is dropped.
        resolver.delete(row, null, null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RealStorageService.class);
        RealStorageService service = ((RealStorageService.LocalBinder) Robolectric
                .buildService(RealStorageService.class, intent).create().get().onBind(intent)).getService();
        // Starting from Uri.EMPTY tells "no callback yet" apart from a reported null, and the loop
        // ends once the value changes.
        AtomicReference<Uri> reported = new AtomicReference<>(Uri.EMPTY);
        // The values given to the save are the same prepared values used for the deleted row.
        service.addVideoSaveTask(new SaveRequest.VideoSaveRequest().setResolver(resolver).setVideoUri(row)
                .setValues(prepared).setUriGeneratedCallback(reported::set));
        for (int i = 0; i < 100 && Uri.EMPTY.equals(reported.get()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A null URI is the service's report that no video was kept.
        assertNull(reported.get());
    }

    @Test
    public void daemonRestartDropsThePictureThatWasNeverWritten() throws Exception {
        Robolectric.setupContentProvider(TestMediaProvider.class, "media");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        String dir = Environment.getExternalStorageDirectory() + "/DCIM/Camera/";
        // Both inserts reuse these values, so IMG_2 is also pending and in the same relative path.
        ContentValues pending = new ContentValues();
        pending.put("_display_name", "IMG_1.jpg");
        pending.put("relative_path", "DCIM/Camera/");
        pending.put("is_pending", 1);
        Uri unsaved = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pending);
        pending.put("_display_name", "IMG_2.jpg");
        Uri saved = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pending);
        File cache = new File(dir, "cache");
        cache.mkdirs();
        // Each picture has a thumbnail in the cache folder, but only IMG_2.jpg exists on disk
        // below, so IMG_1 is the picture never written.
        new File(cache, "IMG_1.thumbnail").createNewFile();
        new File(cache, "IMG_2.thumbnail").createNewFile();
        new File(dir, "IMG_2.jpg").createNewFile();

        // The camera hands over its storage when it pauses with unsaved pictures; the system restarts the killed
        // service with no intent, and the restart finishes them.
        ServiceController<DaemonService> daemon = Robolectric.buildService(DaemonService.class,
                new Intent().putExtra("internalDirectory", dir)).create().startCommand(0, 1);
        // A null intent with start id 2, after the first start's 1, is how the system redelivers a
        // restarted service.
        daemon.get().onStartCommand(null, 0, 2);
        // The daemon stops itself when done; the loop waits up to about 5 seconds without idling
        // the main looper.
        for (int i = 0; i < 100 && !shadowOf(daemon.get()).isStoppedBySelf(); i++) {
            Thread.sleep(50);
        }
        assertTrue(shadowOf(daemon.get()).isStoppedBySelf());
        try (Cursor rows = resolver.query(unsaved, null, null, null, null)) {
            // The pending row without a file is deleted.
            assertEquals(0, rows.getCount());
        }
        try (Cursor rows = resolver.query(saved, null, null, null, null)) {
            // The row whose file exists is kept.
            assertEquals(1, rows.getCount());
        }
        // Both thumbnails are removed, including the kept picture's.
        assertEquals(0, cache.list().length);
    }

    @Test
    public void savedMediaReleasesItsBitmapsWhileAListenerIsRegistered() throws Exception {
        Robolectric.setupContentProvider(TestMediaProvider.class, "media");
        // instance() returns a shared manager, so the listener is removed and the service unbound
        // at the end, leaving no state for later tests.
        MediaSaveManager manager = MediaSaveManager.instance();
        manager.bindMediaSaveService(RuntimeEnvironment.getApplication());
        MediaSaveManager.MediaSaveFinishedListener finished = (uri, type) -> { };
        manager.addMediaSaveFinishedListener(finished);
        AtomicInteger released = new AtomicInteger();
        // The private listener that the manager gives the service is read by reflection, and
        // onMediaSaved is called on it directly, passing -1 as the type, as if the service had
        // reported a saved image.
        Field listener = MediaSaveManager.class.getDeclaredField("onMediaSaveServiceListener");
        listener.setAccessible(true);
        ((RealStorageService.Listener) listener.get(manager)).onMediaSaved(
                Uri.parse("content://media/external/images/media/1"), -1,
                new BitmapReleaseService.BitmapReleaseCallback() {
                    @Override
                    public void release() {
                        released.incrementAndGet();
                    }
                });
        manager.removeMediaSaveFinishedListener(finished);
        manager.unbindMediaSaveService();
        // The release callback must run exactly once.
        assertEquals(1, released.get());
    }
}
