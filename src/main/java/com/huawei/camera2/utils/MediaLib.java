package com.huawei.camera2.utils;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * Tells the gallery's media library about the pictures of a staged (two-phase) capture, and writes the
 * location of pictures saved before the location was known.
 */
public final class MediaLib {
    private static final String TAG = "MediaLib";

    private static final Uri GALLERY_PROVIDER = Uri.parse("content://com.huawei.gallery.provider");

    private static final String KEY_MEDIA_ID = "media_id";

    private static final String KEY_IMAGE_ID = "image_id";

    private MediaLib() {
    }

    private static Bundle callGallery(Context context, String method, Bundle extras) {
        if (context == null) {
            return null;
        }
        try {
            return context.getContentResolver().call(GALLERY_PROVIDER, method, null, extras);
        } catch (IllegalArgumentException | SecurityException e) {
            Log.warn(TAG, method + ": gallery media library not available, " + e.getClass().getSimpleName());
            return null;
        }
    }

    /**
     * Tells the media library that a picture of a staged capture was inserted.
     *
     * @param context a context
     * @param mediaId the picture's media store id
     * @param imageId the capture's image id
     */
    public static void addImage(Context context, long mediaId, String imageId) {
        Bundle extras = new Bundle();
        extras.putLong(KEY_MEDIA_ID, mediaId);
        extras.putString(KEY_IMAGE_ID, imageId);
        callGallery(context, "addImage", extras);
    }

    /**
     * Tells the media library that the final image of a picture is not coming.
     *
     * @param context a context
     * @param mediaId the picture's media store id
     */
    public static void cancelRequestImage(Context context, long mediaId) {
        Bundle extras = new Bundle();
        extras.putLong(KEY_MEDIA_ID, mediaId);
        callGallery(context, "cancelRequestImage", extras);
    }

    /**
     * Asks the media library to finish the second phase of staged pictures now (the gallery is opening).
     *
     * @param context a context
     */
    public static void triggerTwoPhaseProcess(Context context) {
        callGallery(context, "triggerTwoPhaseProcess", new Bundle());
    }

    /**
     * Writes a location into pictures of the media store.
     *
     * @param context a context
     * @param mediaIds the pictures' media store ids
     * @param longitude the longitude
     * @param latitude the latitude
     */
    public static void mediaLibraryUpdateGps(Context context, long[] mediaIds, double longitude, double latitude) {
        if (context == null || mediaIds == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.LATITUDE, latitude);
        values.put(MediaStore.Images.ImageColumns.LONGITUDE, longitude);
        for (long mediaId : mediaIds) {
            try {
                context.getContentResolver().update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values,
                        MediaStore.Images.ImageColumns._ID + "=?", new String[] {String.valueOf(mediaId)});
            } catch (IllegalArgumentException | SecurityException e) {
                Log.warn(TAG, "update location of " + mediaId + " failed: " + e.getClass().getSimpleName());
            }
        }
    }
}
