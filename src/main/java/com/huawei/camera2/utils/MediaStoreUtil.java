package com.huawei.camera2.utils;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import com.huawei.camera.controller.ZoomTypeAdapter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Provide media store relative utils.
 */
public class MediaStoreUtil {

    /**
     * Key for photo quality
     */
    public static final String IMAGE_QUALITY = "photo_quality";

    /**
     * Key for photo id
     */
    public static final String IMAGE_ID = "photo_id";

    /**
     * Tag for this class's log output; it follows the class name.
     */
    private static final String TAG = MediaStoreUtil.class.getSimpleName();

    private static final int INVALID_INDEX = -1;

    private MediaStoreUtil() {
    }

    /**
     * Returns the title of a picture: its file's name without the extension, e.g. "IMG_001" for
     * "/sdcard/DCIM/Camera/IMG_001.jpg".
     *
     * @param path the picture's path
     * @return the title, or null when the path is null
     */
    public static String getTitleFromPicPath(String path) {
        if (path == null) {
            return null;
        }
        String name = new java.io.File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * get asset file descriptor by uri
     *
     * @param resolver
     *            content resolver
     * @param uri
     *            picture uri
     * @param mode
     *            open mode : "r" read only "w" write only "rw" read/write
     *            "rwt" read/write truncating
     * @return {@code AssetFileDescriptor}
     */
    public static AssetFileDescriptor getFileDescriptorFromUri(ContentResolver resolver, Uri uri, String mode) {
        // Returns null when resolver or uri is null, when mode is empty, or when the open throws
        // IOException. The caller owns any descriptor returned and must close it.
        AssetFileDescriptor inputStream = null;
        if (resolver == null || uri == null) {
            return inputStream;
        }

        try {
            // An empty mode skips the open, so the result stays null.
            if (!mode.isEmpty()) {
                inputStream = resolver.openAssetFileDescriptor(uri, mode, null);
            }
        } catch (IOException e) {
            Log.error(TAG, "get io stream error");
        }
        return inputStream;
    }

    /**
     * provide photo name by uri
     *
     * @param resolver
     *            content resolver
     * @param uri
     *            picture uri
     * @return {@code String}
     */
    public static String picUri2Filename(ContentResolver resolver, Uri uri) {
        if (uri == null || resolver == null) {
            return null;
        }
        Cursor cursor = null;
        String fileName = null;
        try {
            // Only the display name column is projected, which is all this method reads.
            String[] fields = {"_display_name"};
            Log.debug(TAG, "picUri2Path uri: " + uri);
            Log log = Log.begin(TAG, "query cursor by uri");
            cursor = resolver.query(uri, fields, null, null, null);
            log.end();
            // On an empty result moveToFirst is false and null is returned. Only the first row is
            // read.
            if (cursor != null && cursor.moveToFirst()) {
                // Throws IllegalArgumentException if the column is absent. The catch below logs it
                // and the method returns null.
                int columnIndexOrThrow = cursor.getColumnIndexOrThrow("_display_name");
                fileName = cursor.getString(columnIndexOrThrow);
            }
        } catch (IllegalArgumentException e) {
            Log.error(TAG, String.format(Locale.ENGLISH, "IllegalArgumentException: %s", CameraUtil.getExceptionMessage(e)));
        } catch (Exception e) {
            Log.error(TAG, String.format(Locale.ENGLISH, "uri2Path got a exception: %s", CameraUtil.getExceptionMessage(e)));
        } finally {
            // Runs on every path, including after an exception, so the cursor is never left open.
            FileUtil.closeSilently(cursor);
        }
        return fileName;
    }

    /**
     * Provide InputStream for reading data from a stream.
     *
     * @param resolver
     *            content resolver
     * @param uri
     *            picture uri
     * @return {@code InputStream}
     */
    public static InputStream picUri2InputStream(ContentResolver resolver, Uri uri) {
        // Returns null for null arguments or when the uri cannot be opened. The caller owns and
        // must close a returned stream.
        InputStream in = null;
        if (resolver == null || uri == null) {
            return in;
        }

        try {
            in = resolver.openInputStream(uri);
        } catch (FileNotFoundException e) {
            Log.error(TAG, "Uri is not available " + uri);
        }
        return in;
    }

    /**
     * provide OutPutStream for writting to a stream
     *
     * @param resolver
     *            content resolver
     * @param uri
     *            picture uri
     * @param mode
     *            open mode : "r" read only "w" write only "rw" read/write
     *            "wt/ wa" write at end, enclosing files (file may not exist).
     *            "rwt" read/write truncating
     * @return {@code OutPutStream}
     */
    public static OutputStream picUri2OutputStream(ContentResolver resolver, Uri uri, String mode) {
        OutputStream out = null;
        if (resolver == null || uri == null) {
            return out;
        }
        try {
            // An empty mode skips the open and returns null, the same as a failed open.
            if (!mode.isEmpty()) {
                out = resolver.openOutputStream(uri, mode);
            }
        } catch (FileNotFoundException e) {
            Log.error(TAG, "Uri is not available " + uri);
        }
        return out;
    }

    /*
     *provide photo storage path by uri.
     */
    public static String picUri2Path(ContentResolver resolver, Uri uri) {
        if (uri == null || resolver == null) {
            return null;
        }
        Cursor cursor = null;
        int columnIndex = INVALID_INDEX;
        String path = null;
        try {
            String[] fields = {"_data"};
            Log.debug(TAG, "picUri2Path uri: " + uri);
            Log log = Log.begin(TAG, "query cursor by uri");
            // The thread is marked only on this configuration, before the query runs. Nothing in
            // this method clears the mark.
            if (CustomConfigurationUtil.isEmuiLite()) {
                Log.info(TAG, "Query set vip thread");
                CameraScene.setVipThread(true);
            }
            cursor = resolver.query(uri, fields, null, null, null);
            log.end();
            if (cursor != null && cursor.moveToFirst()) {
                // format String column_name Column Index number
                columnIndex = cursor.getColumnIndexOrThrow("_data");
                if (columnIndex > INVALID_INDEX) {
                    path = cursor.getString(columnIndex);
                }
            }
        } catch (IllegalArgumentException e) {
            Log.error(
                    TAG,
                    String.format(Locale.ENGLISH, "IllegalArgumentException: %s",
                            CameraUtil.getExceptionMessage(e)));
        } catch (Exception e) {
            Log.error(TAG, String.format(Locale.ENGLISH, "uri2Path got a exception: %s", CameraUtil.getExceptionMessage(e)));
        } finally {
            FileUtil.closeSilently(cursor);
        }
        return path;
    }

    /**
     * Query if current media file uri is already existed in media store.
     *
     * @param contentUri Content url.
     * @param contentResolver content resolver
     * @param displayName File name.
     * @return Return true if file name is already existed.
     */
    public static boolean queryIfSameVideoTileExisted(Uri contentUri, ContentResolver contentResolver, String displayName) {
        // True only when a row with exactly this display name exists and its name reads back
        // non-null.
        boolean result = false;
        String fileName = null;
        if (contentUri == null || contentResolver == null) {
            return result;
        }
        String[] fields = {"_display_name"};
        String fieldCondition = "_display_name" + " = ?";
        String[] fieldArgs = new String[]{displayName};
        Cursor cursor = null;
        // Only IllegalArgumentException is caught here. Other exceptions propagate, skipping
        // log.end, though the finally block still closes the cursor.
        try {
            Log log = Log.begin(TAG, "queryIfSameVideoTileExisted:" + contentUri);
            cursor = contentResolver.query(contentUri, fields, fieldCondition, fieldArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndexOrThrow = cursor.getColumnIndexOrThrow("_display_name");
                if (columnIndexOrThrow > INVALID_INDEX) {
                    fileName = cursor.getString(columnIndexOrThrow);
                    result = fileName != null;
                }
            }
            log.end();
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "queryIfSameVideoTileExisted occurs error: " + CameraUtil.getExceptionMessage(e));
        } finally {
            FileUtil.closeSilently(cursor);
        }
        // Runs for both outcomes, so the logged name is null when no match was found.
        ZoomTypeAdapter.logConcatenated("query file name ", fileName, TAG);
        return result;
    }
}
