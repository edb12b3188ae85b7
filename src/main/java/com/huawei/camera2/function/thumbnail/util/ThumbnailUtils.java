/*
 * Finds the newest photo or video in the camera's internal and SD-card media buckets and turns it
 * into a thumbnail bitmap, a content Uri or a deleted-or-present answer. The public entry points
 * query the media store with a bucket and burst-cover filter, then pass the cursor to private
 * helpers that read the path and MIME type. Images are decoded from their EXIF thumbnail or file,
 * or from a raw cached pixel file when the original is gone; videos use the platform video
 * thumbnail. The static thumbnailName is overwritten as a side effect of reading a row, so it
 * reflects whichever row was read last. A separate helper crops any bitmap into a centred circle.
 */
package com.huawei.camera2.function.thumbnail.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.storageservice.StorageUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.BitmapUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.DataBaseUtil;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.exif.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * thumbnail utils.
 */
public class ThumbnailUtils {
    private static final String TAG = "OSGI_NCAM_" + ThumbnailUtils.class.getSimpleName();
    /**
     * Image columns requested from the files table; the orientation column is read later by
     * handleFileExist when decoding.
     */
    private static final String[] IMAGE_PROJECTIONS = new String[] {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.BUCKET_ID,
            MediaStore.Images.ImageColumns.ORIENTATION,
            MediaStore.Files.FileColumns.DATE_TAKEN
    };
    private static final String[] VIDEO_PROJECTIONS = new String[] {
            MediaStore.Files.FileColumns._ID,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.BUCKET_ID,
            MediaStore.Video.VideoColumns.DATE_TAKEN
    };
    private static final int QUICK_START_INFO_HEIGHT_BEGIN = 5;
    /**
     * Serves both as the row count of the LIMIT in getLatestThumbnail and as the retry cap in
     * getPath, so one query fetches exactly as many rows as can be tried.
     */
    private static final int THUMBNAIL_RETRY_COUNT = 5;
    /**
     * Camera's External DataBase URI.
     */
    private static Uri externalFileUri = MediaStore.Files.getContentUri("external");

    private static final String SEPETOR = ",";
    private static final String AND = ") AND ";
    private static final String BUCKET_ID_IN = "bucket_id IN (";
    private static final String LIMIT = "limit";
    private static final long QUERY_TIME_OUT = 2000;
    private static final String IMAGE = "image/";
    /**
     * Size of the header that precedes the raw pixels in a cached thumbnail file.
     */
    private static final int HEAD_LEN = 16;
    private static final int ERROR_CODE = -1;
    /**
     * Used both as the byte offset of the width in that header and as the 8-bit shift that joins a
     * high byte to a low byte.
     */
    private static final int QUICK_START_INFO = 8;
    /**
     * Shared static state written by getMimeType, retryGenerateThumbnail and setThumbnailName; it
     * is not synchronized, so concurrent callers may see each other's value.
     */
    private static String thumbnailName;
    private ThumbnailUtils() {
    }

    /**
     * get Thumbnail name.
     * @return thumbnail name
     */
    public static String getThumbnailName() {
        return thumbnailName;
    }

    /**
     * Lowercases with a fixed English locale so the hash does not change with the device language;
     * the widened hash is compared against bucket_id in the queries below.
     */
    private static long getBucketId(String directory) {
        return directory.toLowerCase(Locale.ENGLISH).hashCode();
    }

    /**
     * Hides rows taken before this session opened, and only in the secure-camera case; the
     * rapid-start and outer-to-inner flags both bypass it. Example: start-taken-time 1000 and a
     * row datetaken of 900 returns true. When the start key is missing it defaults to 0, which is
     * never greater than a non-negative datetaken. The cursor must already be positioned on a row.
     */
    private static boolean isIgnoreLatestThumbnail(@NonNull Bundle capturedBundle,
                                                   @NonNull Cursor cursor) {
        boolean isSecureCamera = capturedBundle.getBoolean("is-secure-camera", false);
        // Judge if activity is started from rapid
        boolean isStartingFromRapid = capturedBundle.getBoolean("is_starting_from_rapid", false);
        boolean isFromOuterToInner = capturedBundle.getBoolean("is_starting_from_outer_to_inner", false);
        if (isSecureCamera && !isStartingFromRapid && !isFromOuterToInner) {
            String dateTakenString = MediaStore.MediaColumns.DATE_TAKEN;
            long dataTaken = cursor.getLong(cursor.getColumnIndexOrThrow(dateTakenString));
            if (capturedBundle.getLong("start-taken-time", 0) > dataTaken) {
                Log.debug(TAG, "do not show old thumbnail in secure camera");
                return true;
            }
        }
        return false;
    }

    /**
     * get the cached thumbnail path.
     * @param cachePath the image path
     * @param context the internal storage directory
     * @return the string of cached thumbnail
     */
    public static String getCachedThumbnailPath(String cachePath, String context) {
        // Maps a media path to its cached thumbnail under the internal directory and returns it
        // only if that file exists. Example: "/x/DCIM/IMG_1.jpg" with "/data/d" gives
        // "/data/d/cache/IMG_1.thumbnail". The replace is case sensitive and applies to every
        // ".jpg" occurrence, so ".JPG" names keep their extension. A path with no slash yields
        // null.
        if (cachePath == null) {
            return null;
        }
        int indexLast = cachePath.lastIndexOf("/");
        if (indexLast == -1) {
            return null;
        }
        String substring = cachePath.substring(indexLast + 1);
        final String extension = ".thumbnail";
        final String cacheDir = "/cache/";
        cachePath = context + cacheDir + substring;
        cachePath = cachePath.replace(".jpg", extension);
        Log.debug(TAG, "cachePath: " + cachePath);
        if (!FileUtil.isFileExist(cachePath)) {
            Log.debug(TAG, "thumbnail does not exist.");
            return null;
        }
        return cachePath;
    }

    /**
     * Prefers the small thumbnail embedded in the EXIF data because it avoids decoding the full
     * image; any EXIF read error is logged and the code falls through to decoding the file itself.
     */
    private static Bitmap handleFileExist(Cursor cursor, String path) {
        String orientationString = MediaStore.Images.ImageColumns.ORIENTATION;
        int orientationColumn = cursor.getColumnIndex(orientationString);
        int orientation = cursor.getInt(orientationColumn);
        ExifInterface exifInterface = new ExifInterface();
        Bitmap bitmap = null;
        try {
            exifInterface.readExif(path);
            byte[] exifThumbnail = exifInterface.getThumbnail();
            if (null != exifThumbnail) {
                bitmap = BitmapUtil.makeBitmap(exifThumbnail, 540, orientation);
            }
        } catch (Exception e) {
            String exceptionMsg = CameraUtil.getExceptionMessage(e);
            Log.debug(TAG, exceptionMsg);
        }

        // Decodes the whole file when there was no usable EXIF thumbnail; the orientation is
        // applied only when the column index is greater than zero.
        if (bitmap == null) {
            if (orientationColumn > 0) {
                bitmap = BitmapUtil.makeBitmap(new File(path), 540, orientation);
            } else {
                bitmap = BitmapUtil.makeBitmap(new File(path), 540);
            }
        }
        return bitmap;
    }

    /**
     * Make cached thumbnail bitmap.
     * @param cachedThumbnailPath the thumnail path
     * @return the bitmap of cached thumbnail
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("REC_CATCH_EXCEPTION")
    private static Bitmap makeCachedThumbnailBitmap(String cachedThumbnailPath) {
        // Reads a cached thumbnail written as a 16-byte header followed by raw ARGB_8888 pixels.
        // Any short read returns null, and an exception is logged and also gives null. The stream
        // is closed in every case by the finally block.
        byte[] quickStartInfo;
        FileInputStream fileStream = null;
        try {
            quickStartInfo = new byte[HEAD_LEN];
            fileStream = new FileInputStream(cachedThumbnailPath);
            if (HEAD_LEN != fileStream.read(quickStartInfo, 0, HEAD_LEN)) {
                return null;
            }
            int widthHigh = Util
                    .byteToUnsigned(quickStartInfo[QUICK_START_INFO + 1]);
            int widthLow = Util.byteToUnsigned(quickStartInfo[QUICK_START_INFO]);
            // Width is little-endian in header bytes 8 and 9; for example, low 0x20 and high 0x01
            // give 256 + 32 = 288.
            int width = (widthHigh << QUICK_START_INFO) + widthLow;
            widthHigh = Util.byteToUnsigned(quickStartInfo[QUICK_START_INFO_HEIGHT_BEGIN
                    + QUICK_START_INFO]);
            widthLow = Util.byteToUnsigned(quickStartInfo[QUICK_START_INFO_HEIGHT_BEGIN
                    + QUICK_START_INFO - 1]);
            // Height comes from header bytes 12 (low) and 13 (high), the same way the width is
            // built.
            int height = (widthHigh << QUICK_START_INFO) + widthLow;
            // ARGB_8888 uses four bytes per pixel, so a 288 x 216 thumbnail needs 248832 bytes
            // after the header.
            int bitmapSize = width * height * 4;
            byte[] cachedData = new byte[bitmapSize];
            if (bitmapSize != fileStream.read(cachedData, 0, bitmapSize)) {
                return null;
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            if (bitmap != null) {
                bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(cachedData, 0, bitmapSize));
                return bitmap;
            }
        } catch (Exception e) {
            String exceptionMsg = CameraUtil.getExceptionMessage(e);
            Log.warn(TAG, exceptionMsg);
            return null;
        } finally {
            FileUtil.closeSilently(fileStream);
        }
        return null;
    }

    /**
     * Builds a bitmap from the cursor's first row; the path argument is the internal storage
     * directory that is used only to find a cached thumbnail. A null data path or a null MIME type
     * returns null. Any non-image MIME type is treated as video.
     */
    @Nullable
    private static Bitmap getBitmap(String path, Cursor cursor) {
        cursor.moveToFirst();
        String columnData = MediaStore.Files.FileColumns.DATA;
        String localPath = cursor.getString(cursor.getColumnIndexOrThrow(columnData));
        if (localPath == null) {
            return null;
        }

        String columnMimeType = MediaStore.Files.FileColumns.MIME_TYPE;
        String mimeType = cursor.getString(cursor.getColumnIndex(columnMimeType));
        if (mimeType == null) {
            return null;
        }

        Log.debug(TAG, "getBitmap: " + mimeType);
        String initialValue = IMAGE;
        Bitmap bitmap;
        if (mimeType.startsWith(initialValue)) {
            if (FileUtil.isFileExist(localPath)) {
                return handleFileExist(cursor, localPath);
            } else {
                // The original image is gone, so the code falls back to the cached raw-pixel copy;
                // if that copy is also missing, the result is null.
                final String cachedThumbnailPath = getCachedThumbnailPath(localPath, path);
                if (cachedThumbnailPath == null) {
                    return null;
                } else {
                    bitmap  = makeCachedThumbnailBitmap(cachedThumbnailPath);
                }
            }
        } else {
            bitmap = android.media.ThumbnailUtils.createVideoThumbnail(localPath,
                    MediaStore.Images.Thumbnails.MINI_KIND);
        }
        return bitmap;
    }

    /**
     * Get Gallery returned Bitmap.
     * @param resolver the ContentResolver
     * @param context the context
     * @param thumbnailUri the Uri of thumbnail
     * @return Bitmap the bitmap of thumbnail
     */
    public static Bitmap getGalleryReturnBitmap(ContentResolver resolver, Context context, Uri thumbnailUri) {
        // Returns null at once for any null argument. Otherwise it queries the given Uri for path,
        // MIME type and orientation and hands the cursor to getBitmap. Exceptions are logged and
        // give null, and the cursor is always closed in finally.
        if (resolver == null || context == null || thumbnailUri == null) {
            return null;
        }
        Log begin = Log.begin(TAG, "getGalleryReturnBitmap");
        String directoryPath = StorageUtil.getInternalDirectory(context);
        String contentId = MediaStore.MediaColumns._ID;
        String contentData = MediaStore.MediaColumns.DATA;
        String contentMimeType = MediaStore.MediaColumns.MIME_TYPE;
        String imageOrientation = MediaStore.Images.ImageColumns.ORIENTATION;
        String[] projection = {contentId, contentData, contentMimeType, imageOrientation};
        Cursor cursor = null;
        try {
            cursor = resolver.query(thumbnailUri, projection,
                    null, null, null);
            if (cursor == null) {
                begin.end();
                return null;
            }
            return getBitmap(directoryPath, cursor);
        } catch (Exception ex) {
            String exceptionMsg = CameraUtil.getExceptionMessage(ex);
            Log.error(TAG, String.format(Locale.ENGLISH,
                    "getGalleryReturnBitmap got exception : %s", exceptionMsg));
            return null;
        } finally {
            FileUtil.closeSilently(cursor);
        }
    }

    /**
     * Joins the image and video column lists in order, skipping names already present, such as _id
     * and datetaken, and then adds media_type. This lets a single files-table query serve both
     * kinds of media.
     */
    private static String[] getImageAndVideoMergeProjection() {
        ArrayList<String> list = new ArrayList<String>(IMAGE_PROJECTIONS.length + VIDEO_PROJECTIONS.length);
        for (String string : IMAGE_PROJECTIONS) {
            list.add(string);
        }
        for (String string : VIDEO_PROJECTIONS) {
            if (!list.contains(string)) {
                list.add(string);
            }
        }
        String columnMediaType = MediaStore.Files.FileColumns.MEDIA_TYPE;
        if (!list.contains(columnMediaType)) {
            list.add(columnMediaType);
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * get the latest Picture Uri.
     * @param resolver the ContentResolver
     * @param context the context
     * @param capturedBundle the bundle of intent
     * @return the Uri of the image
     */
    public static Uri getLatestPictureUri(ContentResolver resolver, Context context, Bundle capturedBundle) {
        // Position 0 selects the newest matching row under the date-descending order built in
        // getQueryInfo.
        Uri uri = getPictureUri(resolver, context, capturedBundle, 0);
        return uri;
    }

    /**
     * Picks the images or video collection from the MIME prefix and appends the row's _id. For
     * example, an image with id 42 becomes the images collection Uri followed by "/42". Any other
     * MIME type gives null.
     */
    private static Uri getPictureUri(Cursor cursor, String mimeType) {
        String columnName = MediaStore.Files.FileColumns._ID;
        final int id = cursor.getInt(cursor.getColumnIndexOrThrow(columnName));
        Uri uri = null;
        if (mimeType.startsWith(IMAGE)) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (mimeType.startsWith("video/")) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            Log.debug(TAG, "getPictureUri: Ignore this case.");
        }
        if (uri != null) {
            uri = Uri.withAppendedPath(uri, Integer.toString(id));
        }
        return uri;
    }

    /**
     * Returns null when either the MIME type or the data path is missing. As a side effect it sets
     * thumbnailName from the path, so it must run on the row that is actually shown.
     */
    private static String getMimeType(Cursor cursor) {
        String columnMimeType = MediaStore.Files.FileColumns.MIME_TYPE;
        String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(columnMimeType));
        if (mimeType == null) {
            return null;
        }
        Log.debug(TAG, "thumbnail mime type: " + mimeType);

        String columnData = MediaStore.Files.FileColumns.DATA;
        int columnDataIndex = cursor.getColumnIndexOrThrow(columnData);
        final String path = cursor.getString(columnDataIndex);
        if (path == null) {
            Log.debug(TAG, "path is null, column index is" + columnDataIndex);
            return null;
        }
        thumbnailName = Util.getReporterThumbnailName(path);
        return mimeType;
    }

    /**
     * Builds the selection shared with getPictureUri. It keeps only images and videos (media_type
     * 1 and 3) taken after a bound parameter. It also requires the row's bucket to be one of the
     * SD-card buckets or the internal one. Finally it drops burst frames whose path, without its
     * last seven characters, matches the prefix of a BURST cover file in those buckets. The
     * context is cast to Activity, so a non-Activity context throws here.
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("DLS_DEAD_LOCAL_STORE")
    private static DataBaseUtil.QueryInfo getQueryInfo(ContentResolver resolver, Context context,
                                                       Bundle capturedBundle) {
        String directoryPath = StorageUtil.getInternalDirectory(context);
        long bucketId = getBucketId(directoryPath);
        String and = AND;
        String bucketIdIn = BUCKET_ID_IN;
        String secondaryCameraBucketId = getSdcardBucketId(context);
        Log.debug(TAG, "SECONDARY_CAMERA_BUCKET_ID is " + secondaryCameraBucketId);
        // The bucket list is the comma-terminated SD-card ids followed by the internal id. For
        // example, "11,22," plus 33 gives "bucket_id IN (11,22,33)", and with no SD cards it is
        // just the internal id.
        String where = "media_type IN (1,3) AND " +
                "datetaken > ? AND "
                + bucketIdIn + secondaryCameraBucketId + bucketId + and
                + "substr(_data, 1, length(_data) - length('000.JPG')) NOT IN "
                + "(SELECT substr(_data, 1, length(_data) - length('000_COVER.JPG')) " +
                "FROM files WHERE media_type = 1 AND " + bucketIdIn + secondaryCameraBucketId + bucketId + and
                + "_data LIKE '%BURST____COVER.JPG')";
        // An entry type of 32 adds a second placeholder on the launcher-time column, but only when
        // both DataBaseUtil checks pass. The query must then bind two arguments instead of one.
        boolean isSecurityCamera = ActivityUtil.getCameraEntryType((Activity) context) == 32;
        if (isSecurityCamera && DataBaseUtil.IS_MEDIA_COLUMNS_SECURITY_CAMERA_LAUNCHER_TIME
                && DataBaseUtil.isGalleryHasSecurityCameraLauncherTimeColumn(resolver)) {
            where += " AND "
                    + "security_camera_launcher_time" + " = ?";
            Log.debug(TAG, "getLatestPictureUri: " + where);
        }
        return new DataBaseUtil.QueryInfo(where, "datetaken DESC, _id DESC", QUERY_TIME_OUT);
    }

    /**
     * get picutre Uri.
     * @param resolver the ContentResolver
     * @param context the context
     * @param capturedBundle the bundle of intent
     * @param position the position of picture
     * @return the Uri of picture
     */
    public static Uri getPictureUri(ContentResolver resolver, Context context, Bundle capturedBundle, int position) {
        // Reads exactly one row, at the given offset, from the newest-first filtered list, and
        // returns its images or video Uri. It returns null when there is no cursor, the row is
        // hidden by the secure-camera rule, the MIME type or path is missing, or an exception
        // occurs. The cursor is closed in finally.
        Uri uri = null;
        Cursor cursor = null;
        DataBaseUtil.QueryInfo queryInfo = getQueryInfo(resolver, context, capturedBundle);
        boolean isSecurityCamera = context instanceof Activity ? (ActivityUtil
                .getCameraEntryType((Activity) context) == 32)
                : false;
        try {
            // The "limit" parameter is "offset,count", so position 3 becomes "3,1" and yields the
            // fourth newest row.
            Uri limitUri = externalFileUri.buildUpon().appendQueryParameter(LIMIT, (position) + ",1").build();
            if (limitUri != null) {
                cursor = DataBaseUtil.query(isSecurityCamera, resolver, limitUri, getImageAndVideoMergeProjection(),
                        queryInfo);
                if (cursor == null) {
                    Log.debug(TAG, "query result is null, return");
                    return null;
                }
                cursor.moveToFirst();
                if (capturedBundle != null && isIgnoreLatestThumbnail(capturedBundle, cursor)) {
                    return null;
                }
                String mimeType = getMimeType(cursor);
                if (mimeType == null) {
                    return null;
                }
                uri = getPictureUri(cursor, mimeType);
            }
            Log.debug(TAG, "getPictureUri " + uri);
        } catch (Exception ex) {
            String exceptionMsg = CameraUtil.getExceptionMessage(ex);
            Log.debug(TAG, exceptionMsg);
            return null;
        } finally {
            FileUtil.closeSilently(cursor);
        }
        return uri;
    }

    /**
     * Tries the current row, and on each failure it recurses with retryCount + 1, which makes
     * getPath move to the next row. Up to THUMBNAIL_RETRY_COUNT rows can be tried, matching the
     * five rows fetched by getLatestThumbnail. A null from the cached-file decode is returned
     * without retrying. A null MIME type ends the attempt.
     */
    @Nullable
    private static Bitmap retryGenerateThumbnail(Cursor cursor, Bundle capturedBundle, String context, int retryCount) {
        Bitmap bitmap = null;
        String path = getPath(cursor, capturedBundle, retryCount);
        if (path == null) {
            return null;
        }

        thumbnailName = Util.getReporterThumbnailName(path);
        String columnMimeType = MediaStore.Files.FileColumns.MIME_TYPE;
        String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(columnMimeType));
        if (mimeType == null) {
            return null;
        }

        Log.debug(TAG, "thumbnail mime type: " + mimeType);
        String initialValue = IMAGE;
        // Images follow the same order as getBitmap: the original file first, then the cached raw
        // thumbnail. In this method, a failed decode or a missing cache moves on to the next row.
        if (mimeType.startsWith(initialValue)) {
            if (FileUtil.isFileExist(path)) {
                bitmap = handleFileExist(cursor, path);
                if (bitmap == null) {
                    Log.error(TAG, "handleFileExist = null and retry");
                    return retryGenerateThumbnail(cursor, capturedBundle, context, retryCount + 1);
                }
            } else {
                final String cachedThumbnailPath = getCachedThumbnailPath(path, context);
                if (cachedThumbnailPath == null) {
                    Log.error(TAG, "getCachedThumbnailPath = null and retry");
                    return retryGenerateThumbnail(cursor, capturedBundle, context, retryCount + 1);
                } else {
                    bitmap  = makeCachedThumbnailBitmap(cachedThumbnailPath);
                }
            }
        } else {
            bitmap = android.media.ThumbnailUtils.createVideoThumbnail(path,
                    MediaStore.Images.Thumbnails.MINI_KIND);
            if (bitmap == null) {
                Log.debug(TAG, "bitmap is null while path is not null");
                return retryGenerateThumbnail(cursor, capturedBundle, context, retryCount + 1);
            }
        }
        return bitmap;
    }

    /**
     * Returns the data path of the row to try, or null to stop the retries. Attempt 0 uses the
     * current row, and later attempts first advance the cursor. It stops when the cap is reached,
     * when there are no more rows, or when the secure-camera rule hides the row. The rule is
     * checked again on every row.
     */
    @Nullable
    private static String getPath(Cursor cursor, Bundle capturedBundle, int retryCount) {
        Log.debug(TAG, "retryGenerateThumbnail, retryCount: " + retryCount);
        if (retryCount >= THUMBNAIL_RETRY_COUNT) {
            return null;
        }
        if (retryCount > 0) {
            if (!cursor.moveToNext()) {
                Log.debug(TAG, "cursor is already past the last entry in the result set");
                return null;
            }
        }
        if (null != capturedBundle) {
            if (isIgnoreLatestThumbnail(capturedBundle, cursor)) {
                return null;
            }
        }
        String columnData = MediaStore.Files.FileColumns.DATA;
        int columnDataIndex = cursor.getColumnIndexOrThrow(columnData);
        final String path = cursor.getString(columnDataIndex);
        if (path == null) {
            Log.debug(TAG, "path is null, column index is" + columnDataIndex);
            return null;
        }
        return path;
    }

    /**
     * get the latest Thumbnail.
     * @param resolver the ContentResolver
     * @param context the context
     * @param capturedBundle the bundle of intent
     * @return the bitmap of the thumnail
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("REC_CATCH_EXCEPTION")
    public static Bitmap getLatestThumbnail(@NonNull ContentResolver resolver,
                                            @NonNull Context context,
                                            Bundle capturedBundle) {
        // Finds the thumbnail of the newest photo or video. The selection is built inline with the
        // same text as getQueryInfo, fetches five rows newest first, and lets
        // retryGenerateThumbnail skip rows it cannot decode. An exception returns null after
        // logging. The cursor is closed in finally.
        String directoryPath = StorageUtil.getInternalDirectory(context);
        Bitmap bitmap = null;

        Log begin = Log.begin(TAG, "getLatestThumbnail");
        long bucketId = getBucketId(directoryPath);
        String and = AND;
        String bucketIdIn = BUCKET_ID_IN;
        String secondaryCameraBucketId = getSdcardBucketId(context);
        Log.debug(TAG, "SECONDARY_CAMERA_BUCKET_ID is " + secondaryCameraBucketId);
        String where = "media_type IN (1,3) AND " +
                "datetaken > ? AND "
                + bucketIdIn + secondaryCameraBucketId + bucketId + and
                + "substr(_data, 1, length(_data) - length('000.JPG')) NOT IN "
                + "(SELECT substr(_data, 1, length(_data) - length('000_COVER.JPG')) " +
                "FROM files WHERE media_type = 1 AND " + bucketIdIn + secondaryCameraBucketId + bucketId + and
                + "_data LIKE '%BURST____COVER.JPG')";
        // As in getQueryInfo, the context must be an Activity because of this cast.
        boolean isSecurityCamera = ActivityUtil.getCameraEntryType((Activity) context) == 32;
        if (isSecurityCamera && DataBaseUtil.IS_MEDIA_COLUMNS_SECURITY_CAMERA_LAUNCHER_TIME
                && DataBaseUtil.isGalleryHasSecurityCameraLauncherTimeColumn(resolver)) {
            where += " AND "
                    + "security_camera_launcher_time" + " = ?";
        }
        // "0,5" asks for the first five rows, one for each retry attempt.
        final Uri limitUri = externalFileUri.buildUpon()
                .appendQueryParameter(LIMIT, 0 + SEPETOR + THUMBNAIL_RETRY_COUNT).build();
        Cursor cursor = null;

        try {
            // The argument count must match the placeholders: "0" always binds datetaken > ?, and
            // the user session id binds the launcher-time placeholder only when that clause was
            // appended above.
            if (isSecurityCamera && DataBaseUtil.IS_MEDIA_COLUMNS_SECURITY_CAMERA_LAUNCHER_TIME
                    && DataBaseUtil.isGalleryHasSecurityCameraLauncherTimeColumn(resolver)) {
                cursor = resolver.query(limitUri, getImageAndVideoMergeProjection(), where, new String[] {
                        Long.toString(0), AppUtil.getUserSessionId()
                }, MediaStore.Files.FileColumns.DATE_TAKEN + " DESC, " + MediaStore.Files.FileColumns._ID + " DESC");
            } else {
                cursor = resolver.query(limitUri, getImageAndVideoMergeProjection(), where, new String[] {
                    Long.toString(0)
                }, MediaStore.Files.FileColumns.DATE_TAKEN + " DESC, " + MediaStore.Files.FileColumns._ID + " DESC");
            }
            if (cursor == null) {
                return null;
            }
            cursor.moveToFirst();
            bitmap = retryGenerateThumbnail(cursor, capturedBundle, directoryPath, 0);
            begin.end();
        } catch (Exception ex) {
            String exceptionMsg = CameraUtil.getExceptionMessage(ex);
            Log.debug(TAG, exceptionMsg);
            return null;
        } finally {
            FileUtil.closeSilently(cursor);
        }
        return bitmap;
    }

    /**
     * get Special Thumbnail.
     * @param resolver the ContentResolver
     * @param context the context
     * @param capturedBundle the bundle of intent
     * @param thumbnailUri the Uri of thumbnail
     * @return the bitmap of thumnail
     */
    public static Bitmap getSpecialThumbnail(@NonNull ContentResolver resolver,
                                             Context context,
                                             Bundle capturedBundle, @NonNull Uri thumbnailUri) {
        // Builds a thumbnail for one specific Uri. It asks for datetaken because the secure-camera
        // check reads it, and orientation because the image decode reads it. The cursor normally
        // has a single row, so a failed decode usually ends with null: moving to the next row
        // fails on the first retry.
        String directoryPath = StorageUtil.getInternalDirectory(context);
        Bitmap bitmap = null;
        String contentData = MediaStore.MediaColumns.DATA;
        String contentMimeType = MediaStore.MediaColumns.MIME_TYPE;
        String contentDateTaken = MediaStore.MediaColumns.DATE_TAKEN;
        String imageOrientation = MediaStore.Images.ImageColumns.ORIENTATION;
        String[] projection = {contentData, contentMimeType, contentDateTaken, imageOrientation};
        Cursor cursor = null;

        try {
            cursor = resolver.query(thumbnailUri, projection, null, null, null);
            if (cursor == null) {
                Log.debug(TAG, "getSpecialThumbnail cursor is null, uri is" + thumbnailUri.toString());
                return null;
            }
            cursor.moveToFirst();
            bitmap = retryGenerateThumbnail(cursor, capturedBundle, directoryPath, 0);
        } catch (Exception ex) {
            String exceptionMsg = CameraUtil.getExceptionMessage(ex);
            Log.debug(TAG, exceptionMsg);
            return null;
        } finally {
            FileUtil.closeSilently(cursor);
        }
        return bitmap;
    }

    /**
     * Returns each SD-card bucket id followed by a comma, for example "11,22,". That way the
     * internal id can be appended directly inside the IN list. An empty path list gives an empty
     * string.
     */
    @NonNull
    private static String getSdcardBucketId(Context context) {
        List<String> scanPath = StorageUtil.getCameraSdcardStoragePathList(context);
        StringBuilder sdcardBucketIds = new StringBuilder(10);
        for (String externalDirectory : scanPath) {
            Log.debug(TAG, "externalDirectory is " + externalDirectory);
            sdcardBucketIds.append(getBucketId(externalDirectory));
            sdcardBucketIds.append(SEPETOR);
        }
        return sdcardBucketIds.toString();
    }

    /**
     * Overrides the shared name that is otherwise set while a row is read.
     */
    public static void setThumbnailName(String name) {
        thumbnailName = name;
    }

    /**
     * Returns true when the media behind the Uri is gone. That is the case for a null Uri, an
     * empty or null query result, or any exception, including the one thrown when the MIME type is
     * null. An image counts as present if either the original file or its cached thumbnail exists.
     * Any other type counts as present only if its file exists. The cursor is closed in finally.
     */
    public static boolean isPictureDelete(@NonNull ContentResolver resolver, @NonNull Context context, Uri uri) {
        Cursor cursor = null;
        String columnOfPath = MediaStore.MediaColumns.DATA;
        String columnOfMimeType = MediaStore.MediaColumns.MIME_TYPE;
        String path = null;
        String mimeType = null;
        String cachedPath = null;

        if (uri == null) {
            Log.debug(TAG, "uri is null, return true");
            return true;
        }
        final String diskPath = StorageUtil.getInternalDirectory(context);

        try {
            cursor = resolver.query(uri, new String[]{columnOfPath, columnOfMimeType},
                    null, null, null);
            if (cursor == null || cursor.getCount() == 0) {
                Log.debug(TAG, "query result is null, return true");
                return true;
            }

            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE);
            mimeType = cursor.getString(columnIndex);

            columnIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            path = cursor.getString(columnIndex);
            Log.debug(TAG, "is File delete=" + FileUtil.isFileExist(path));
            if (mimeType.startsWith(IMAGE)) {
                // The cached path is computed before the existence check so that it is logged in
                // both cases; if it is null, the existence check below is simply false.
                cachedPath = getCachedThumbnailPath(path, diskPath);
                Log.debug(TAG, "cachedPath = " + cachedPath);
                if (FileUtil.isFileExist(path)) {
                    Log.debug(TAG, "jpeg file is exist, return false");
                    return false;
                } else {
                    if (FileUtil.isFileExist(cachedPath)) {
                        Log.debug(TAG, "cached file is exist, return false");
                        return false;
                    } else {
                        return true;
                    }
                }
            } else {
                if (FileUtil.isFileExist(path)) {
                    Log.debug(TAG, "video file is exist, return false");
                    return false;
                } else {
                    return true;
                }
            }
        } catch (Exception ex) {
            String exceptionMsg = CameraUtil.getExceptionMessage(ex);
            Log.debug(TAG, exceptionMsg);
            return true;
        } finally {
            FileUtil.closeSilently(cursor);
        }
    }

    /**
     * get Round Bitmap.
     * @param input the source bitmap
     * @return the bitmap after round processed
     */
    public static Bitmap getRoundBitmap(@NonNull Bitmap input) {
        // Returns a bitmap of the same size as the input in which only a centred circle keeps the
        // image and everything else is transparent. The circle's diameter is the shorter side.
        int width = input.getWidth();
        int height = input.getHeight();
        int left = 0;
        int top = 0;
        int right = width;
        int bottom = height;
        float roundOffset = (0.5F) * width;
        // Centres a square on the longer side. For example, 400 x 300 gives left 50, right 350,
        // top 0, bottom 300 and a radius of 150. A square input keeps the full rectangle with a
        // radius of half its width.
        if (width > height) {
            left = (width - height) / 2;
            top = 0;
            right = left + height;
            bottom = height;
            roundOffset = (0.5F) * height;
        } else if (height > width) {
            left = 0;
            top = (height - width) / 2;
            right = width;
            bottom = top + width;
            roundOffset = (0.5F) * width;
        } else {
            Log.debug(TAG, "getRoundBitmap: Ignore this case.");
        }
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(left, top, right, bottom); // round bitmap
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        // The canvas is cleared to fully transparent first, so pixels outside the circle keep zero
        // alpha.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, roundOffset, roundOffset, paint);

        // SRC_IN draws the source only where the circle already has alpha, so the image is clipped
        // to the circle; the same rectangle for source and destination keeps the pixels in place.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(input, rect, rect, paint);
        return output;
    }
}
