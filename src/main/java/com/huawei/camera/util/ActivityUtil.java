package com.huawei.camera.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.huawei.camera.controller.CameraActivity;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Activity helpers of the camera package: display, system UI, volume, media store and files. The shared ones
 * are those of {@link com.huawei.camera2.utils.ActivityUtil}.
 */
public final class ActivityUtil {
    private static final String TAG = "ActivityUtil";

    private ActivityUtil() {
    }

    /**
     * Runs work on the activity's main thread.
     *
     * @param activity the activity
     * @param runnable the work
     */
    public static void runOnUiThread(Activity activity, Runnable runnable) {
        // A null activity or runnable is ignored without error, and the work is then never run.
        if (activity != null && runnable != null) {
            // Activity.runOnUiThread runs the work at once when the caller is already on the main
            // thread; otherwise it posts the work.
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * Returns the activity's main looper.
     *
     * @param activity the activity
     * @return the looper
     */
    public static Looper getMainLooper(Activity activity) {
        // Without an activity the process's main looper is returned, so callers always get a
        // looper.
        return activity == null ? Looper.getMainLooper() : activity.getMainLooper();
    }

    /**
     * Returns a system service of the activity.
     *
     * @param activity the activity
     * @param name the service's name
     * @return the service
     */
    public static Object getSystemService(Activity activity, String name) {
        // Unlike the helpers around it, this has no null check, so the activity must not be null.
        return activity.getSystemService(name);
    }

    /**
     * Returns the size of the default display.
     *
     * @param activity the activity
     * @return the size in pixels
     */
    public static Size getDefaultDisplaySize(Activity activity) {
        com.huawei.camera2.utils.Size size = com.huawei.camera2.utils.ActivityUtil.getDefaultDisplaySize(activity);
        // Converts to this package's Size, keeping the width and height as given.
        return new Size(size.getWidth(), size.getHeight());
    }

    /**
     * Returns the rotation of the display in degrees.
     *
     * @param activity the activity
     * @return the rotation
     */
    public static int getDisplayRotation(Activity activity) {
        return com.huawei.camera2.utils.ActivityUtil.getDisplayRotation(activity);
    }

    /**
     * Shows or hides the system UI.
     *
     * @param activity the activity
     * @param isShow true to show
     */
    public static void showSystemUI(Activity activity, boolean isShow) {
        com.huawei.camera2.utils.ActivityUtil.showSystemUi(activity, isShow);
    }

    /**
     * Vibrates.
     *
     * @param activity the camera activity
     * @param milliseconds the duration
     */
    public static void vibrate(CameraActivity activity, long milliseconds) {
        com.huawei.camera2.utils.ActivityUtil.vibrate(activity, milliseconds);
    }

    /**
     * Returns the volume of an audio stream.
     *
     * @param activity the activity
     * @param streamType the stream
     * @return the volume
     */
    public static int getVolumeFromChannel(Activity activity, int streamType) {
        AudioManager manager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // A missing audio service gives 0, which callers cannot tell apart from a muted stream.
        return manager == null ? 0 : manager.getStreamVolume(streamType);
    }

    /**
     * Sets the volume of an audio stream.
     *
     * @param activity the activity
     * @param volume the volume
     * @param streamType the stream
     */
    public static void setVolumeToChannel(Activity activity, int volume, int streamType) {
        AudioManager manager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (manager != null) {
            // With flags 0, no volume panel is shown and no sound is played for the change.
            manager.setStreamVolume(streamType, volume, 0);
        }
    }

    /**
     * Opens the file of a content URI.
     *
     * @param activity the activity
     * @param uri the URI
     * @param mode the open mode, such as "rw"
     * @return the file descriptor, or null
     */
    public static ParcelFileDescriptor openFileDescriptor(Activity activity, Uri uri, String mode) {
        return com.huawei.camera2.utils.ActivityUtil.openFileDescriptor(activity, uri, mode);
    }

    /**
     * Writes data to a content URI.
     *
     * @param activity the activity
     * @param data the data
     * @param uri the URI
     * @return true when written
     */
    public static boolean writeDataToUri(Activity activity, byte[] data, Uri uri) {
        // try-with-resources closes the stream even when the write fails. A provider that cannot
        // open the URI returns null, which is reported as false.
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            if (out == null) {
                return false;
            }
            out.write(data);
            return true;
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "write uri failed", e);
            return false;
        }
    }

    /**
     * Updates rows of a content URI; the values of the selection are parameters.
     *
     * @param resolver the content resolver
     * @param uri the URI
     * @param values the new values
     * @param where the selection
     * @param selectionArgs the selection's values
     * @return the number of rows updated
     */
    public static int updateUri(ContentResolver resolver, Uri uri, ContentValues values, String where,
            String[] selectionArgs) {
        try {
            // The provider's row count is returned, and 0 also stands for failure below, so
            // callers cannot tell "no match" from an error.
            return resolver.update(uri, values, where, selectionArgs);
        } catch (IllegalArgumentException | SecurityException e) {
            Log.e(TAG, "update uri failed", e);
            return 0;
        }
    }

    /**
     * Adds a picture file to the media store.
     *
     * @param resolver the content resolver
     * @param path the file's path
     * @param mimeType the picture's type
     * @param orientation the picture's orientation in degrees
     * @param location where it was taken, may be null
     * @return the picture's URI, or null on failure
     */
    public static Uri addImageExternal(ContentResolver resolver, String path, String mimeType, int orientation,
            Location location) {
        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DATA, path);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
        // The size is read from the file now, so the file must be fully written before this call.
        // A missing file gives 0.
        values.put(MediaStore.Images.ImageColumns.SIZE, file.length());
        // This is the time of insertion, not of the shot.
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
        // Without a location no latitude or longitude columns are set.
        if (location != null) {
            values.put(MediaStore.Images.ImageColumns.LATITUDE, location.getLatitude());
            values.put(MediaStore.Images.ImageColumns.LONGITUDE, location.getLongitude());
        }
        try {
            // insert returns null when the provider refuses the row; that case and the caught
            // exceptions both reach the caller as null.
            return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (IllegalArgumentException | SecurityException e) {
            Log.e(TAG, "add image failed", e);
            return null;
        }
    }
}
