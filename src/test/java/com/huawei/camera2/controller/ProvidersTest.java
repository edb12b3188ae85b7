/*
 * Exercises the app's exported content providers through the application's ContentResolver, as
 * another app would call them: the preference, backup, delete-image, service card and
 * remote-call-confirm providers. Each test goes through a provider's URIs or call methods. It
 * checks both what the resolver returns and what PreferencesUtil then reads, since these providers
 * keep their state there. Writes to the device provider run on a background executor, so that test
 * waits on the executor before it reads a row back.
 */
package com.huawei.camera2.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.PreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The providers that other apps call, registered from the manifest and used through the application's ContentResolver
 * on the URIs and methods their code answers.
 */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    private static final Uri QUICK_CAMERA = Uri.parse("content://com.huawei.camera.preferenceprovider/quickcamera");
    private static final Uri BACKUP = Uri.parse("content://com.huawei.camera.backupprovider/preference_items");
    private static final Uri DEVICE = Uri.parse("content://com.huawei.camera.remotecallconfirmProvider/device");

    /**
     * Uses the application's resolver, so calls reach the providers registered from the manifest
     * under Robolectric.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Reads one column of the first row and closes the cursor, so callers pass the cursor straight
     * from query.
     */
    private static String single(Cursor cursor, String column) {
        // Fails the test when the cursor is empty instead of reading from a cursor with no row.
        assertTrue(cursor.moveToFirst());
        // getColumnIndexOrThrow throws IllegalArgumentException if the provider named the column
        // differently.
        String value = cursor.getString(cursor.getColumnIndexOrThrow(column));
        cursor.close();
        return value;
    }

    @Test
    public void preferenceProviderSetsAndReadsTheCameraSettings() {
        ContentValues values = new ContentValues();
        values.put("storage_location", "memorycard");
        // update reports 1 row changed for the single setting in the values.
        assertEquals(1, resolver.update(QUICK_CAMERA, values, null, null));

        // The value written through the provider is read back from the persist_forever store under
        // its extension key, with the same numeric arguments the other preference reads use.
        assertEquals("memorycard",
                PreferencesUtil.readString("persist_forever", "storage_location_extension", 3, 55, null));
        // Querying with the setting's name appended as a path segment returns a cursor whose
        // column bears that name.
        assertEquals("memorycard", single(resolver.query(Uri.withAppendedPath(QUICK_CAMERA, "storage_location"),
                null, null, null, null), "storage_location"));
    }

    @Test
    public void backupProviderBacksUpAndRestoresTheSettings() {
        // PreferencesUtil is initialised with the application before this test writes to it
        // directly.
        PreferencesUtil.init(RuntimeEnvironment.getApplication());
        PreferencesUtil.writeString("persist_forever", "mute_extension", 3, 55, "on");
        // backup_query answers with the list of URIs to back up, here only BACKUP itself.
        Bundle offer = resolver.call(BACKUP, "backup_query", null, null);
        assertEquals(Arrays.asList(BACKUP.toString()), offer.getStringArrayList("uri_list"));
        Cursor cursor = resolver.query(BACKUP, null, null, null, null);
        // Each backed-up row's key joins store, key and the two numbers with '|'; the restore's
        // insert takes that same form.
        assertEquals("persist_forever|mute_extension|3|55", single(cursor, "key"));

        Bundle version = new Bundle();
        version.putInt("version", 2);
        // The restore opens with backup_recover_start, and version 2 must be answered with permit
        // true before the row is inserted.
        assertTrue(resolver.call(BACKUP, "backup_recover_start", null, version).getBoolean("permit"));
        ContentValues row = new ContentValues();
        row.put("key", "persist_forever|mute_extension|3|55");
        row.put("value", "off");
        // The insert returns the table URI itself rather than a URI with a row id.
        assertEquals(BACKUP, resolver.insert(BACKUP, row));
        resolver.call(BACKUP, "backup_recover_complete", null, null);
        // Only after backup_recover_complete does the test expect the restored "off" to be read.
        assertEquals("off", PreferencesUtil.readString("persist_forever", "mute_extension", 3, 55, null));
    }

    @Test
    public void deleteImageProviderKeepsTheImagesTheGalleryRecycles() {
        ContentValues image = new ContentValues();
        image.put("_display_name", "IMG_1.jpg");
        image.put("mime_type", "image/jpeg");
        // The id comes from the URI that the media store returned for the new image.
        int id = (int) ContentUris.parseId(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image));
        Bundle extras = new Bundle();
        extras.putIntegerArrayList("mediaList", new ArrayList<>(Arrays.asList(id)));
        resolver.call("com.huawei.camera.deleteimageprovider", "galleryRequestRecycle", null, extras);
        // The recycle request stores the ids as text, each followed by ':', so one id reads "id:".
        assertEquals(id + ":", PreferencesUtil.readDeleteJpegId());

        // clearALL set to true makes galleryRequestClearRecord empty the whole record, which then
        // reads "".
        extras.putBoolean("clearALL", true);
        resolver.call("com.huawei.camera.deleteimageprovider", "galleryRequestClearRecord", null, extras);
        assertEquals("", PreferencesUtil.readDeleteJpegId());
    }

    @Test
    public void deleteImageProviderRecordsAnImageAlreadyGoneFromTheStore() {
        ContentValues image = new ContentValues();
        image.put("_display_name", "IMG_2.jpg");
        image.put("mime_type", "image/jpeg");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        int id = (int) ContentUris.parseId(uri);
        // The image is deleted before the request, so the record is checked for an id that the
        // store no longer has.
        resolver.delete(uri, null, null);
        Bundle extras = new Bundle();
        extras.putIntegerArrayList("mediaList", new ArrayList<>(Arrays.asList(id)));
        resolver.call("com.huawei.camera.deleteimageprovider", "galleryRequestRecycle", null, extras);
        assertEquals(id + ":", PreferencesUtil.readDeleteJpegId());
    }

    @Test
    public void faCardProviderDescribesTheDeviceToTheServiceCard() {
        Cursor cursor = resolver.query(Uri.parse("content://com.huawei.camera.facardprovider/query/deviceInfo"),
                null, null, null, null);
        assertTrue(cursor.moveToFirst());
        // deviceInfo answers a single row whose first two columns are read by position.
        assertEquals("phone", cursor.getString(0));
        assertEquals("portrait", cursor.getString(1));
        cursor.close();

        List<String> modes = new ArrayList<>();
        cursor = resolver.query(Uri.parse("content://com.huawei.camera.facardprovider/query/supportedModes"),
                null, null, null, null);
        // supportedModes answers one row per mode, so all rows are gathered before the check.
        while (cursor.moveToNext()) {
            modes.add(cursor.getString(cursor.getColumnIndexOrThrow("supportedModes")));
        }
        cursor.close();
        assertTrue(modes.contains("com.huawei.camera2.mode.photo.PhotoMode"));
    }

    @Test
    public void remoteCallConfirmProviderKeepsEachDevicesAnswer() throws Exception {
        ContentValues values = new ContentValues();
        values.put("udid", "watch-1");
        values.put("status", 1);
        // The insert's URI ends in "101", and update and delete below return 101 as well.
        assertEquals("101", resolver.insert(DEVICE, values).getLastPathSegment());
        // The write runs on this single-thread executor, and waiting on an empty task queued after
        // it makes the next query see it.
        HandlerThreadUtil.SINGLE_THREAD_TIME_CONSUMING_EXECUTOR.submit(() -> { }).get();
        // The selection is the bare udid rather than a where clause.
        assertEquals("1", single(resolver.query(DEVICE, null, "watch-1", null, null), "status"));

        values.put("status", 2);
        assertEquals(101, resolver.update(DEVICE, values, "watch-1", null));
        HandlerThreadUtil.SINGLE_THREAD_TIME_CONSUMING_EXECUTOR.submit(() -> { }).get();
        assertEquals("2", single(resolver.query(DEVICE, null, "watch-1", null, null), "status"));

        assertEquals(101, resolver.delete(DEVICE, "watch-1", null));
        HandlerThreadUtil.SINGLE_THREAD_TIME_CONSUMING_EXECUTOR.submit(() -> { }).get();
        // After the delete, the query still answers one row, now with status "-1".
        assertEquals("-1", single(resolver.query(DEVICE, null, "watch-1", null, null), "status"));
    }

    @Test
    public void providersAnswerNothingForAnUnknownUriOrABadValue() {
        // A path the preference provider doesn't answer gives a null cursor.
        assertNull(resolver.query(Uri.parse("content://com.huawei.camera.preferenceprovider/settings"),
                null, null, null, null));
        ContentValues row = new ContentValues();
        row.put("key", "persist_forever|camera_secret");
        row.put("value", "on");
        // A refused insert returns null instead of a URI; here the key has two '|' parts rather
        // than the four of a backed-up row.
        assertNull(resolver.insert(BACKUP, row));
        ContentValues values = new ContentValues();
        values.put("udid", "watch-1");
        values.put("status", "allowed");
        // A status that isn't a number makes the device provider refuse the insert.
        assertNull(resolver.insert(DEVICE, values));
    }
}
