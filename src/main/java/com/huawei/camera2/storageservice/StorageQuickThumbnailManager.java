/*
 * Writes the camera's quick thumbnail to a temporary ".thumbnail" file in the internal path's
 * cache folder, and later copies the held thumbnail into a "cache/latest/" folder. The thumbnail
 * is stored either as a bitmap, written as a 16-byte header followed by its raw pixels, or as a
 * caller-supplied byte array written as given. set and setByByteBuffer record the title, the
 * content resolver and one of bitmap or buffer under the instance lock; saveLatestThumbnail reads
 * that state and then clears it. On Android R and later, files are created through MediaStore rows
 * and written through an output stream on the inserted Uri, falling back to a direct file write
 * when the stream write fails; older releases write the path directly. setInternalPath must run
 * first, because set and setByByteBuffer do nothing while the internal path is null.
 */
package com.huawei.camera2.storageservice;

import app.camera.halffold.LogUtil;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Pair;

import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.DataBaseUtil;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.LabelUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MediaLib;
import com.huawei.camera2.utils.MediaStoreUtil;
import com.huawei.camera2.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Locale;

import unnamed.PathJoiner;

/**
 * thumbnail write to file, notice UI show
 */
public class StorageQuickThumbnailManager implements StorageService.CameraStoragePathChangedCallback {
    private static final String TAG = StorageQuickThumbnailManager.class.getSimpleName();


    /**
     * Size of the header that createHeader builds; setByByteBuffer and the Uri byte-array writer
     * also reject arrays that are not longer than this.
     */
    private static final int QUICK_THUMBNAIL_HEAD_LENGTH = 16;
    private static final int HEAD_BIT_16 = 16;
    private static final int HEAD_BIT_8 = 8;
    private static final int HEAD_BIT_5 = 5;
    private static final int HEAD_BIT_4 = 4;
    /**
     * Index inside the header where the color space byte is stored.
     */
    private static final int COLOR_SPACE_INDEX = 6;

    /**
     * Resolver saved by set or setByByteBuffer and reused by updateLatestByUri, which only logs
     * and returns when it is null.
     */
    private ContentResolver contentResolver;
    private String storagePath;
    /**
     * Paths are built by appending "cache/" and the title directly to this value, so it is
     * expected to end with a separator; while it is null, set and setByByteBuffer return at once.
     */
    private String internalPath;
    /**
     * At most one of the bitmap and the buffer holds data: set fills the bitmap and clears the
     * buffer, setByByteBuffer does the reverse, and saveLatestThumbnail clears both after copying.
     */
    private Bitmap quickThumbnailBitmap;
    private byte[] quickThumbnailByteBuffer;
    private String title;
    /**
     * Title and color space from the most recent set call, shared through a static field;
     * getColorSpace uses it only for multi-living writes whose picture name equals the stored
     * title.
     */
    private static Pair<String, Byte> colorSpaceMap;

    /**
     * Shared instance created lazily by getInstance.
     */
    private static StorageQuickThumbnailManager manager;
    /**
     * Single listener notified after deleteCache runs; null when none is registered.
     */
    private DeleteCacheCallback deleteCacheCallback;

    /**
     * callback of delete cache
     */
    public interface DeleteCacheCallback {
        void onCacheDeleted();
    }

    /**
     * Called at the end of deleteCache whichever delete branch ran.
     */
    private void callbackCacheDeleted() {
        if (deleteCacheCallback != null) {
            deleteCacheCallback.onCacheDeleted();
        }
    }

    /**
     * Builds a zero-filled 16-byte header that holds only color space and size: the width's low
     * byte goes to index 8 and its next byte to index 9, the height likewise to 12 and 13, so only
     * the low 16 bits of each are kept. For a width of 300 (0x12C), index 8 gets 0x2C and index 9
     * gets 0x01.
     */
    private static byte[] createHeader(Bitmap bitmap, Byte colorSpace) {
        byte[] quickThumbnailHeader = new byte[QUICK_THUMBNAIL_HEAD_LENGTH];

        int curWidth = bitmap.getWidth();
        int curHeight = bitmap.getHeight();
        // Unboxes the Byte, so a null colorSpace throws a NullPointerException here.
        quickThumbnailHeader[COLOR_SPACE_INDEX] = colorSpace;
        LogUtil.debugByte("set colorSpace", colorSpace, TAG);
        quickThumbnailHeader[9] = (byte) (curWidth >> HEAD_BIT_8);
        quickThumbnailHeader[8] = (byte) curWidth;
        quickThumbnailHeader[13] = (byte) (curHeight >> HEAD_BIT_8);
        quickThumbnailHeader[12] = (byte) curHeight;

        Log.debug(TAG, String.format(Locale.ENGLISH, "thumbnail width: %d, height: %d", curWidth, curHeight));

        return quickThumbnailHeader;
    }

    /**
     * Returns the file name up to its last underscore; for example "A_B_C" gives "A_B". A name
     * with no underscore, or with its only underscore at the start, gives an empty string.
     */
    private static String getPicName(String targetFileName) {
        String fileName = FileUtil.getFileName(targetFileName);
        if (fileName == "") {
            Log.info(TAG, "path is valid");
        }
        int index = fileName.lastIndexOf("_");
        return index > 0 ? fileName.substring(0, index) : "";
    }

    /**
     * Creates the parent directory of the path if needed and reports whether it is usable; each
     * writer stops when this returns false.
     */
    private static boolean checkAndMakeDir(String fileName) {
        File file = new File(fileName);
        String dirPath = file.getParent();
        if (!FileUtil.makeAndCheckDirectory(dirPath)) {
            Log.error(TAG, String.format(Locale.ENGLISH,
                    "writeFile directory is not available path : %s", dirPath));
            return false;
        }
        return true;
    }

    /**
     * Writes the header and then the pixel bytes and flushes; an IOException becomes a false
     * result so the caller can fall back to a direct file write. The stream is left open and the
     * caller closes it.
     */
    private boolean writeByUri(OutputStream os, byte[] headerBuf, byte[] imageBuf) {
        boolean isData = true;
        try {
            Log log = Log.begin(TAG, "write thumbnail data by outputStream ");
            os.write(headerBuf);
            os.write(imageBuf);
            os.flush();
            log.end();
        } catch (IOException exception) {
            isData = false;
            Log.error(TAG, "IOException : " + exception.getMessage());
        }
        return isData;
    }

    /**
     * Single-array form used for byte-buffer thumbnails, which are written without adding a
     * header.
     */
    private boolean writeByUri(OutputStream os, byte[] bytes) {
        boolean isData = true;
        try {
            Log log = Log.begin(TAG, "writeByUri write thumbnail data by outputStream");
            os.write(bytes);
            os.flush();
            log.end();
        } catch (IOException exception) {
            isData = false;
            Log.error(TAG, "IOException");
        }
        return isData;
    }

    /**
     * save file when create camera
     * @param writeQuickThumbnailByteBufferFile writeQuickThumbnailByteBufferFile
     * @param title title
     * @param contentResolver contentResolver
     * @param colorSpace color space
     */
    public void setByByteBuffer(byte[] writeQuickThumbnailByteBufferFile,
                                       String title, ContentResolver contentResolver, Byte colorSpace) {
        Log.debug(TAG, " setByByteBuffer saves memory");
        // Arrays of 16 bytes or fewer are rejected, the same minimum the Uri byte-array writer
        // applies.
        if (writeQuickThumbnailByteBufferFile == null || internalPath == null
                || writeQuickThumbnailByteBufferFile.length <= QUICK_THUMBNAIL_HEAD_LENGTH) {
            return;
        }
        // The lock guards the fields that saveLatestThumbnail reads and clears; the array is
        // stored by reference, so later changes the caller makes to it are visible here.
        synchronized (this) {
            this.title = title;
            quickThumbnailByteBuffer = writeQuickThumbnailByteBufferFile;
            quickThumbnailBitmap = null;
            this.contentResolver = contentResolver;
        }
        // A finished jpeg with this title makes the temporary thumbnail unnecessary, so the write
        // is skipped, but the state stored above is kept for saveLatestThumbnail.
        String fullpath = internalPath + title + ".jpg";
        if (FileUtil.isFileAvailable(fullpath)) {
            ValueUtil.debugLog("not write temp thumbnail because jpeg already exist,path:", fullpath, TAG);
            return;
        }
        Log log = Log.begin(TAG, "WriteQuickThumbnailFile");
        String fileName = internalPath + "cache/" + title + ".thumbnail";

        // On R and later the file is created through a MediaStore row; earlier releases write the
        // path directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            writeByByteBuffer(writeQuickThumbnailByteBufferFile, fileName, contentResolver, title);
        } else {
            writeByByteBuffer(writeQuickThumbnailByteBufferFile, fileName);
        }
        Log.debug(TAG, "LabelUtil Thumbnail");
        LabelUtil.setLabelS3(fileName);
        Log.debug(TAG, "set temp thumbnail,fileName:" + fileName);
        log.end();
    }

    /**
     * write byteBufer to file
     * @param bitmap byte[] need write
     * @param temporaryFileName path
     */
    public static void writeByByteBuffer(byte[] bitmap, String temporaryFileName) {
        // Writes the array as given, with no header added.
        Log log = Log.begin(TAG, "StorageQuickThumbnailManager.write.");
        if (bitmap == null) {
            Log.info(TAG, "bitmap is null.");
            return;
        }
        FileUtil.write(bitmap, temporaryFileName, false);
        Log.verbose(TAG, "LabelUtil set bitmap file name : " + temporaryFileName);
        LabelUtil.setLabelS2(temporaryFileName);
        log.end();
    }

    /**
     * set thumbnail
     * @param bitmap thumbnail
     * @param title title
     * @param contentResolver contentResolver
     * @param colorSpace sColorSpace
     */
    public void set(Bitmap bitmap, String title, ContentResolver contentResolver, Byte colorSpace) {
        // Both a bitmap and an internal path are required; otherwise nothing is recorded and
        // nothing is written.
        if (bitmap == null || internalPath == null) {
            return;
        }

        synchronized (this) {
            this.title = title;
            quickThumbnailBitmap = bitmap;
            quickThumbnailByteBuffer = null;
            this.contentResolver = contentResolver;
        }
        String fullpath = internalPath + title + ".jpg";
        if (FileUtil.isFileAvailable(fullpath)) {
            ValueUtil.debugLog("not write temp thumbnail because jpeg already exist,path:", fullpath, TAG);
            return;
        }
        Log.info(TAG, "WriteQuickThumbnailFile begin");
        String temporaryFileName = internalPath + "cache/" + title + ".thumbnail";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            write(bitmap, temporaryFileName, contentResolver, title, colorSpace);
        } else {
            write(bitmap, temporaryFileName, colorSpace, false);
        }
        // Set only after a write was attempted, so the early return for an existing jpeg leaves
        // the previous title and color space in place.
        colorSpaceMap = Pair.create(title, colorSpace);
        Log.debug(TAG, "LabelUtil Thumbnail");
        LabelUtil.setLabelS3(temporaryFileName);
        Log.debug(TAG, "set temp thumbnail,fileName:" + temporaryFileName);
        Log.info(TAG, "WriteQuickThumbnailFile end");
    }

    /**
     * update latest jpg thumbnail to system
     * @param jpgThumbnailFileName thumbnail writed
     */
    public void saveLatestThumbnail(String jpgThumbnailFileName) {
        // Holding the lock for the whole copy keeps set or setByByteBuffer from replacing the
        // bitmap or buffer while it is being written.
        synchronized (this) {
            // Returns early unless a bitmap from set() or a buffer from setByByteBuffer is held.
            if (jpgThumbnailFileName == null || (quickThumbnailBitmap == null && quickThumbnailByteBuffer == null)
                    || title == null) {
                return;
            }
            Log.info(TAG, Log.Domain.WKF, "saveLatestThumbnail");
            // The argument is a directory prefix, not a file: "/x/" with title "T" gives
            // "/x/cache/latest/T.thumbnail".
            String latestFileName = jpgThumbnailFileName + "cache/latest/" + title + ".thumbnail";
            Log.info(TAG, "latest filename " + latestFileName);
            // Returning here also leaves the held bitmap or buffer uncleared, so a later call can
            // still copy it.
            if (FileUtil.isFileAvailable(latestFileName)) {
                Log.debug(TAG, "latest file available, do not write again");
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                updateLatestByUri(latestFileName, jpgThumbnailFileName);
            } else {
                // Earlier thumbnails in the latest folder are removed before the new one is
                // written.
                FileUtil.clearAllThumbnailFile(new File(jpgThumbnailFileName + "cache/latest/"));
                if (quickThumbnailBitmap == null) {
                    writeByByteBuffer(quickThumbnailByteBuffer, latestFileName);
                } else {
                    // Color space 0 is passed, and because isMultiLiving is false the header keeps
                    // 0.
                    write(quickThumbnailBitmap, latestFileName, (byte) 0, false);
                }
            }
            // With both cleared, later calls return early until set or setByByteBuffer supplies a
            // new thumbnail.
            quickThumbnailBitmap = null;
            quickThumbnailByteBuffer = null;
            return;
        }
    }

    /**
     * Deletes every MediaStore row whose relative path is the latest folder, clears the folder by
     * path if the delete count is negative, then writes the held thumbnail as a new row. It runs
     * with the instance lock held, so it reads the shared fields directly.
     */
    private void updateLatestByUri(String latestFileName, String jpgThumbnailFileName) {
        if (contentResolver == null) {
            Log.error(TAG, "resolver is null");
            return;
        }
        String where = "relative_path = ?";
        String latest = "DCIM/Camera/cache/latest/";
        String[] selectionArgs = new String[]{latest};

        // An IllegalArgumentException or SQLiteException is logged and ends the update without
        // writing the latest thumbnail.
        try {
            int deleteRowNum = contentResolver.delete(MediaStore.Files.getContentUri("external"),
                    where, selectionArgs);
            Log.info(TAG, "delete row " + deleteRowNum);
            if (deleteRowNum < 0) {
                Log.info(TAG, "delete by file path ");
                FileUtil.clearAllThumbnailFile(new File(jpgThumbnailFileName + "cache/latest/"));
            }

            if (quickThumbnailBitmap == null) {
                writeByByteBuffer(quickThumbnailByteBuffer, latestFileName, contentResolver, title);
            } else {
                write(quickThumbnailBitmap, latestFileName, contentResolver, title, (byte) 0);
            }
        } catch (IllegalArgumentException exception) {
            Log.error(TAG, "illegal state exception: " + CameraUtil.getExceptionMessage(exception));
        } catch (SQLiteException exception) {
            Log.error(TAG, "failed delete uri:" + CameraUtil.getExceptionMessage(exception));
        }
    }

    /**
     * Looks up the cached row by display name and the cache relative path, cancels any pending
     * image request for its id through MediaLib, then deletes the matching rows.
     */
    private void deleteCacheByUri(ContentResolver contentResolver, String fileName) {
        String where = "_display_name = ? and relative_path = ?";
        String[] selectionArgs = new String[]{fileName, "DCIM/Camera/cache/"};
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(MediaStore.Files.getContentUri("external"),
                    new String[] {MediaStore.MediaColumns._ID}, where, selectionArgs, null);
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                // The id is made into an image Uri and parsed back, so longId equals id widened to
                // long; for id 42 the Uri ends in "/42" and longId is 42.
                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                long longId = ContentUris.parseId(uri);
                MediaLib.cancelRequestImage(AppUtil.getContext(), longId);
            }
            int deleteRowNum = contentResolver.delete(MediaStore.Files.getContentUri("external"),
                    where, selectionArgs);
            // A negative delete count falls back to deleting the file by path under the internal
            // cache folder.
            if (deleteRowNum < 0) {
                FileUtil.deleteFile(internalPath + "cache/" + fileName);
            }
            Log.info(TAG, "delete cache " + deleteRowNum);
        } catch (IllegalArgumentException exception) {
            Log.error(TAG, "illegal state exception: " + CameraUtil.getExceptionMessage(exception));
        } finally {
            FileUtil.closeSilently(cursor);
        }
    }

    /**
     * write method
     * @param bitmap need write bitmap
     * @param temporaryFileName path
     * @param contentResolver contentResolver
     * @param title sTitle
     * @param colorSpace sColorSpace
     */
    public void write(Bitmap bitmap, String temporaryFileName, ContentResolver contentResolver,
                             String title, Byte colorSpace) {
        // Inserts a MediaStore row for the path, opens its Uri in "wa" mode and writes the 16-byte
        // header followed by the raw pixels. If that stream write fails, the row is deleted and
        // the static write puts the same data straight to the file path.
        if (bitmap == null || temporaryFileName == null) {
            Log.info(TAG, "bitmap is null.");
            return;
        }
        if (bitmap.isRecycled()) {
            Log.info(TAG, "bitmap is recycled.");
            return;
        }
        Log.info(TAG, "Path " + temporaryFileName);
        if (!checkAndMakeDir(temporaryFileName)) {
            return;
        }
        Log log = Log.begin(TAG, "StorageQuickThumbnailManager.write");
        Uri uri = newThumbnail(contentResolver, temporaryFileName, title);
        if (uri == null) {
            Log.error(TAG, "uri cannot be error");
            return;
        }
        Log.info(TAG, "insert uri " + uri);
        OutputStream os = MediaStoreUtil.picUri2OutputStream(contentResolver, uri, "wa");
        if (os == null) {
            Log.error(TAG, "outputStream cannot be null");
            return;
        }
        try {
            byte[] headerBuf = createHeader(bitmap, colorSpace);
            // The buffer is sized by getByteCount, so copyPixelsToBuffer fills it exactly; a
            // 100x50 ARGB_8888 bitmap gives 100 * 50 * 4 = 20000 bytes.
            ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
            bitmap.copyPixelsToBuffer(buffer);
            boolean isData = writeByUri(os, headerBuf, buffer.array());
            if (!isData) {
                Log.debug(TAG, "rewrite with path again isData write " + isData);
                DataBaseUtil.delete(contentResolver, uri, null, null);
                // The fallback passes isMultiLiving as false, so colorSpace is written unchanged.
                write(bitmap, temporaryFileName, colorSpace, false);
            }
            log.end();
        } finally {
            FileUtil.closeSilently(os);
        }
    }

    /**
     * write byte buffer by uri
     * @param bytes byte[] need write
     * @param temporaryFileName path
     * @param contentResolver contentResolver
     * @param title sTitle
     */
    public void writeByByteBuffer(byte[] bytes, String temporaryFileName, ContentResolver contentResolver,
                                  String title) {
        // Follows the same row-insert, stream and fallback steps as the bitmap version, but writes
        // the array as given and falls back to the static writeByByteBuffer.
        if (bytes == null || temporaryFileName == null || bytes.length <= QUICK_THUMBNAIL_HEAD_LENGTH) {
            Log.info(TAG, "bitmap is null.");
            return;
        }
        Log.info(TAG, "Path " + temporaryFileName);
        if (!checkAndMakeDir(temporaryFileName)) {
            return;
        }
        Log log = Log.begin(TAG, "StorageQuickThumbnailManager.write");
        Uri uri = newThumbnail(contentResolver, temporaryFileName, title);
        if (uri == null) {
            Log.error(TAG, "uri cannot be error");
            return;
        }
        Log.info(TAG, "insert uri " + uri);
        OutputStream os = MediaStoreUtil.picUri2OutputStream(contentResolver, uri, "wa");
        if (os == null) {
            Log.error(TAG, "outputStream cannot be null");
            return;
        }
        try {
            boolean isData = writeByUri(os, bytes);
            if (!isData) {
                Log.debug(TAG, "rewrite with path again isData write " + isData);
                DataBaseUtil.delete(contentResolver, uri, null, null);
                writeByByteBuffer(bytes, temporaryFileName);
            }
            log.end();
        } finally {
            FileUtil.closeSilently(os);
        }
    }

    /**
     * Inserts a Files row with the full path as DATA, the title plus ".thumbnail" as display name
     * and "DCIM/Camera/" as relative path; it returns null when the resolver or the path is
     * missing, and callers stop on a null result.
     */
    private static Uri newThumbnail(ContentResolver contentResolver, String temporaryFileName, String title) {
        if (contentResolver == null || temporaryFileName == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, temporaryFileName);
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, title + ".thumbnail");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camera/");
        values.put("photo_quality", 1);
        Uri uri = DataBaseUtil.insertAndBackUri(false, contentResolver, MediaStore.Files.getContentUri("external"),
                values);
        return uri;
    }

    /**
     * Chooses the color space for a multi-living write: a non-zero value passed in wins, and zero
     * is replaced by the stored value when the stored title equals picName. Before any set call it
     * returns 0 even for a non-zero input; with input 0 and a stored pair ("IMG", 3), picName
     * "IMG" gives 3.
     */
    private static byte getColorSpace(Byte colorSpaceData, String picName) {
        if (colorSpaceMap == null) {
            Log.info(TAG, "colorSpaceMap.first is null");
            return 0;
        }
        // Unboxing throws a NullPointerException for a null colorSpaceData.
        byte colorSpace = colorSpaceData;
        if (colorSpaceData != 0) {
            return colorSpace;
        }
        if (colorSpaceMap.first != null && colorSpaceMap.first.equals(picName)) {
            colorSpace = colorSpaceMap.second;
        }
        return colorSpace;
    }

    /**
     * write method
     * @param bitmap need write bitmap
     * @param fullpath path
     * @param isMultiLiving isMultiCam
     */
    public static void write(Bitmap bitmap, String fullpath, Byte colorSpaceData, boolean isMultiLiving) {
        // Writes the header first and then the raw pixels to the same path, the second write with
        // its final flag set to true, and returns at once for a null or recycled bitmap.
        Log log = Log.begin(TAG, "StorageQuickThumbnailManager.write.");
        if (bitmap == null) {
            Log.info(TAG, "bitmap is null.");
            return;
        }
        if (bitmap.isRecycled()) {
            Log.info(TAG, "bitmap is recycled.");
            return;
        }
        byte colorSpace = colorSpaceData;
        // Only multi-living writes look the color space up by picture name.
        if (isMultiLiving) {
            colorSpace = getColorSpace(colorSpaceData, getPicName(fullpath));
        }
        byte[] headerBuf = createHeader(bitmap, colorSpace);
        FileUtil.writeFileWithCheck(headerBuf, fullpath, 1);
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        Log.verbose(TAG, "file name : " + fullpath);
        FileUtil.write(buffer.array(), fullpath, true);
        Log.debug(TAG, "LabelUtil set bitmap");
        LabelUtil.setLabelS2(fullpath);
        log.end();
    }

    /**
     * Synchronized, so concurrent first calls all receive the same instance.
     */
    public static synchronized StorageQuickThumbnailManager getInstance() {
        if (manager == null) {
            manager = new StorageQuickThumbnailManager();
        }
        return manager;
    }

    /**
     * The instance itself is the callback, so path changes land in its storagePath field.
     */
    public StorageService.CameraStoragePathChangedCallback getStoragePathChangedCallback() {
        return this;
    }

    public String getInternalPath() {
        return internalPath;
    }

    /**
     * Stored as given; set, setByByteBuffer and the pre-R branch of deleteCache build their paths
     * from it.
     */
    public void setInternalPath(String path) {
        internalPath = path;
    }

    /**
     * Deletes the temporary thumbnail for a title by appending ".thumbnail" and removing it
     * through MediaStore on R and later or by path before, then notifies the listener. A storage
     * path from onCameraPreferStoragePathChanged is required, though the delete itself builds its
     * path from the internal path.
     */
    void deleteCache(ContentResolver contentResolver, String fileName) {
        if (storagePath == null || contentResolver == null || fileName == null) {
            return;
        }
        fileName = fileName + ".thumbnail";
        Log log = PathJoiner.beginLog("deleteCache: ", fileName, TAG);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            deleteCacheByUri(contentResolver, fileName);
        } else {
            FileUtil.deleteFile(internalPath + "cache/" + fileName);
        }
        callbackCacheDeleted();
        log.end();
    }

    /**
     * check internal path and update it from the storage service if it is invalid
     * @param storageService storage service
     **/
    public void checkInternalPathAndUpdate(StorageService storageService) {
        // Reads through getInstance rather than this, so it checks and repairs the shared
        // instance's path; an empty path, or one containing the text "null" as string
        // concatenation with a null produces, is replaced from the storage service.
        String internalPathTemp = getInstance().getInternalPath();
        if (StringUtil.isEmptyString(internalPathTemp) || internalPathTemp.contains("null")) {
            Log.warn(TAG, "error internalPath:" + internalPathTemp);
            if (storageService != null) {
                String internalPathNew = storageService.getCameraInternalStoragePath();
                Log.warn(TAG, "update internalPath:" + internalPathNew);
                getInstance().setInternalPath(internalPathNew);
            }
        }
    }


    @Override
    public void onCameraPreferStoragePathChanged(String storagePath) {
        // Only recorded here; deleteCache uses it as a non-null check.
        this.storagePath = storagePath;
    }

    /**
     * register callback for delete cache
     * @param deleteCacheCallback callback to deliver
     */
    public void registerDeleteCacheCallback(DeleteCacheCallback deleteCacheCallback) {
        // Holds a single listener, so registering again replaces the previous one.
        Log.info(TAG, "registerDeleteCacheCallback");
        this.deleteCacheCallback = deleteCacheCallback;
    }

    /**
     * unregister callback for delete cache
     */
    public void unregisterDeleteCacheCallback() {
        Log.info(TAG, "unregisterDeleteCacheCallback");
        this.deleteCacheCallback = null;
    }
}
