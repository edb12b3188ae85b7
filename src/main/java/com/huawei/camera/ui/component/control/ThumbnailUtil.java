/*
 * Finds the newest photo or video in the two camera storage folders with one MediaStore query and
 * turns it into a round thumbnail bitmap. getLatestThumbnail builds its filter from the bucket ids
 * of the internal and external camera directories and reads a single row through the merged
 * projection. It then picks a decoder: the EXIF thumbnail or the full JPEG for an image on disk, a
 * cached raw-pixel .thumbnail file when the image file is gone, or the platform video thumbnailer
 * otherwise.
 */
package com.huawei.camera.ui.component.control;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.controller.StorageLocationManager;
import com.huawei.camera.util.BitmapUtil;
import com.huawei.camera.util.FileUtil;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.Util;
import com.huawei.camera.util.exif.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Locale;

public class ThumbnailUtil {
    private static final String TAG = "CAMERA3_"+ThumbnailUtil.class.getSimpleName();
    /**
     * Columns are read by name, not by these positions.
     */
    private static final String[] IMAGE_PROJECTION = {
            MediaStore.Files.FileColumns.MIME_TYPE,              // 0
            MediaStore.Files.FileColumns.DATA,                   // 1
            MediaStore.Images.Media.BUCKET_ID,                   // 2
            MediaStore.Images.Media.ORIENTATION,                 // 3
            MediaStore.Images.Media.DATE_TAKEN,                  // 4
    };
    private static final String[] VIDEO_PROJECTION = {
            MediaStore.Files.FileColumns.MIME_TYPE,              // 0
            MediaStore.Files.FileColumns.DATA,                   // 1
            MediaStore.Images.Media.BUCKET_ID,                   // 2
            MediaStore.Images.Media.DATE_TAKEN,                  // 3
    };
    /**
     * The external files table holds both images and videos, so one query covers both media types.
     */
    private static Uri EXTERNAL_FILE_URI = MediaStore.Files.getContentUri("external");

    /**
     * Returns null when the query gives nothing usable, when a secure or remote session would show
     * an item older than the activity start, or when any step throws. The context must be a
     * CameraActivity; any other type throws inside the try and also gives null.
     */
    public static Bitmap getLatestThumbnail(ContentResolver resolver, Context context) {
        long CAMERA_BUCKET_ID = getBucketId(StorageLocationManager.instance().getInternalDirectory());
        long SECONDARY_CAMERA_BUCKET_ID = getBucketId(StorageLocationManager.instance().getExternalDirectory());
        // Ends with AND so WHERE_CLAUSE can be appended straight after it.
        String WHERE_CLAUSE_MEDIA_TYPE_ALL = MediaStore.Files.FileColumns.MEDIA_TYPE + " IN (" +
                MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + "," +
                MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ") AND ";
        // skip burst frames whose burst has a cover image
        String WHERE_CLAUSE_NOT_MORPHO_COVER = " AND substr("+MediaStore.Images.Media.DATA+", 1, length("+
            MediaStore.Images.Media.DATA+") - length('000.JPG'))"+
            " NOT IN (select substr("+MediaStore.Images.Media.DATA+", 1, length("+MediaStore.Images.Media.DATA+")"+
            " - length('000_COVER.JPG')) from files where "+
            MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE+
            " and " + MediaStore.Images.Media.BUCKET_ID +
            " IN (" + CAMERA_BUCKET_ID + " , " + SECONDARY_CAMERA_BUCKET_ID + ")" +
            " and " + MediaStore.Images.Media.DATA + " like '%BURST____COVER.JPG')";
        // The burst filter cuts seven characters from each path and drops the row if the rest
        // equals a cover path cut by thirteen. For example, /d/IMG_BURST001.JPG and the cover
        // /d/IMG_BURST000_COVER.JPG both reduce to /d/IMG_BURST, so the frame is hidden. The cover
        // itself cuts to /d/IMG_BURST000_C and stays. The bound value 0 keeps only rows with a
        // positive taken date.
        String WHERE_CLAUSE = MediaStore.Images.Media.DATE_TAKEN + " > ?" +
                " AND " + MediaStore.Images.Media.BUCKET_ID +
                " IN (" + CAMERA_BUCKET_ID + " , " + SECONDARY_CAMERA_BUCKET_ID + ")" +
                WHERE_CLAUSE_NOT_MORPHO_COVER;
        // Items with the same taken date are ordered by the higher _ID first.
        String ORDER_BY = MediaStore.Images.Media.DATE_TAKEN + " DESC, "
                + MediaStore.Images.Media._ID + " DESC";
        // Asks the provider for only the first row of the ordered result.
        Uri uri = EXTERNAL_FILE_URI.buildUpon().appendQueryParameter("limit", "0,1").build();
        Cursor cursor = null;
        Bitmap bitmap = null;
        try {
            cursor = resolver.query(
                    uri, getImageAndVideoMergeProjection(), WHERE_CLAUSE_MEDIA_TYPE_ALL + WHERE_CLAUSE, new String[]{Long.toString(0)}, ORDER_BY);

            if (cursor == null) {
                return null;
            }
            // The result is not checked here: on an empty cursor the reads below throw, and the
            // outer catch returns null.
            cursor.moveToFirst();
            // In a secure camera not started from rapid, or under remote control, an item taken
            // before this activity's start time is not shown.
            if (((((CameraActivity) context).isSecureCamera()) && (!Util.isStartingFromRapid())) || ((CameraActivity) context).isRemoteControl()) {
                int DATE_TAKEN_INDEX = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);
                long date = cursor.getLong(DATE_TAKEN_INDEX);
                long startDate = ((CameraActivity) context).getStartTime();
                if (startDate > date) {
                    Log.d(TAG, "do not show old thumbnail in secure camera");
                    return null;
                }
            }
            int FILE_PATH_INDEX = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
            String filePath = cursor.getString(FILE_PATH_INDEX);
            if (filePath == null) {
                return null;
            }
            Log.d(TAG, "thumbnail cursor path: " + filePath);
            int MIME_TYPE_INDEX = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE);
            String mimeType = cursor.getString(MIME_TYPE_INDEX);
            if (mimeType == null) {
                return null;
            }
            Log.d(TAG, "thumbnail mime type: " + mimeType);
            // Any MIME type not starting with image/ goes to the video thumbnailer.
            if (mimeType.startsWith("image/")) {
                if (FileUtil.isFileExist(filePath)) {
                    int ORIENTATION_INDEX = cursor
                            .getColumnIndex(MediaStore.Images.Media.ORIENTATION);
                    int orientation = cursor.getInt(ORIENTATION_INDEX);
                    // Decodes the embedded EXIF JPEG toward a 540-pixel width, rotated by the
                    // stored orientation. Any exception leaves bitmap null for the fallback below.
                    ExifInterface exif = new ExifInterface();
                    try {
                        exif.readExif(filePath);
                        byte[] jpegData = exif.getThumbnail();
                        int targetWidth = 540;
                        bitmap = Util.makeBitmap(jpegData, targetWidth, orientation);
                    } catch (Exception e) {
                        Log.d(TAG, e.getMessage());
                    }
                    // The fallback decodes the whole file, and uses rotation only when the
                    // orientation column was found at a positive index.
                    if (bitmap == null) {
                        if (ORIENTATION_INDEX > 0) {
                            bitmap = Util.makeBitmap(new File(filePath), 540, orientation);
                        } else {
                            bitmap = Util.makeBitmap(new File(filePath), 540);
                        }
                    }
                } else {
                    // The row exists in the media database but the file is not on disk, so a
                    // pre-rendered cache file is tried instead.
                    filePath = getCachedThumbnailPath(filePath);
                    if (filePath == null) {
                        return null;
                    }
                    Log.d(TAG, "thumbnail cache path: " + filePath);
                    bitmap = makeCachedThumbnailBitmap(filePath);
                }
            } else {
                bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
            }
            bitmap = BitmapUtil.toRoundBitmap(bitmap);
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            return null;
        } finally {
            FileUtil.closeSilently(cursor);
        }
        return bitmap;
    }

    /**
     * Lower-cases the path with a fixed locale and takes String.hashCode, giving a value compared
     * against the BUCKET_ID column. The fixed locale keeps the hash the same whatever the device
     * language.
     */
    private static int getBucketId(String relativePath) {
        return relativePath.toLowerCase(Locale.US).hashCode();
    }

    /**
     * Takes the image columns, then any video column not yet present, then MEDIA_TYPE. With the
     * current lists every video column is already there, giving MIME_TYPE, DATA, BUCKET_ID,
     * ORIENTATION, DATE_TAKEN, MEDIA_TYPE.
     */
    private static String[] getImageAndVideoMergeProjection() {
        ArrayList<String> mergeProjection = new ArrayList<String>();
        for (String imageColumn : IMAGE_PROJECTION) {
            mergeProjection.add(imageColumn);
        }
        for (String videoColumn : VIDEO_PROJECTION) {
            if (!mergeProjection.contains(videoColumn)) {
                mergeProjection.add(videoColumn);
            }
        }
        if (!mergeProjection.contains(MediaStore.Files.FileColumns.MEDIA_TYPE)) {
            mergeProjection.add(MediaStore.Files.FileColumns.MEDIA_TYPE);
        }
        return mergeProjection.toArray(new String[mergeProjection.size()]);
    }

    /**
     * For example, /d/Camera/IMG_1.jpg becomes /d/Camera/cache/IMG_1.thumbnail. Only lowercase
     * .jpg text is swapped. The result is null for a null path or when that file does not exist.
     */
    public static String getCachedThumbnailPath(String imagePath) {
        String cachePath = null;
        if (imagePath != null) {
            int pos = imagePath.lastIndexOf("/");
            String oldDir = imagePath.substring(pos + 1);
            cachePath = imagePath.replace(oldDir, "cache" + "/" + oldDir)
                                 .replace(".jpg", ".thumbnail");
            Log.d(TAG, "cachePath: " + cachePath);
            if (FileUtil.isFileExist(cachePath) == false) {
                cachePath = null;
            }
        }
        return cachePath;
    }

    /**
     * Reads a 16-byte header followed by width times height pixels of four bytes each into an
     * ARGB_8888 bitmap. Returns null if either read comes back short or anything throws.
     */
    private static Bitmap makeCachedThumbnailBitmap(String path) {
        Bitmap bitmap = null;
        FileInputStream stream = null;

        try {
            int headLen = 16; // header: little-endian width at bytes 8-9, height at bytes 12-13
            byte[] head = new byte[headLen];
            stream = new FileInputStream(path);
            if (stream.read(head, 0, headLen) == headLen) {
                // Each dimension is two unsigned bytes, low byte first; for example 0x1C then 0x02
                // gives 28 + 2 × 256 = 540.
                int width = Util.byteToUnsigned(head[8]) + (Util.byteToUnsigned(head[9]) << 8);
                int height = Util.byteToUnsigned(head[12]) + (Util.byteToUnsigned(head[13]) << 8);
                // For example, a 540 × 405 image needs 874,800 bytes here.
                int pixelDataLen = width * height * 4; // four bytes per pixel
                byte[] bmpData = new byte[pixelDataLen];
                if (stream.read(bmpData, 0, pixelDataLen) == pixelDataLen) {
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    if (bitmap != null) {
                        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(bmpData, 0, pixelDataLen));
                    }
                }
            }
        } catch (Exception ex) {
            Log.w(TAG, ex.getMessage());
            bitmap = null;
        } finally {
            FileUtil.closeSilently(stream);
        }
        return bitmap;
    }
}
