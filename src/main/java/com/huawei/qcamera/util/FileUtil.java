/*
 * Helpers for storing captured pictures: a free-space check against a 50 MiB threshold on the
 * first storage path, a picture write that first makes sure the parent directory exists and is
 * writable, and stream closing that logs instead of throwing. Both the space check and the write
 * rely on makeAndCheckDirectory, which creates missing directories.
 */
package com.huawei.qcamera.util;

import app.common.log.helper.LogHelper;

import android.content.ContentResolver;
import android.os.StatFs;

import com.huawei.camera2.utils.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class FileUtil {
    private static final String TAG = FileUtil.class.getSimpleName();
    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes; getAvailableSpace needs strictly more free space than
     * this.
     */
    private static final long LOW_STORAGE_SAVE_PICTURE = 50 * 1024 * 1024;
    private static final int MIN_STORAGE_SIZE = 50;

    private FileUtil() {

    }

    public static void closeSilently(final Closeable closeable) {
        // A null argument is ignored, and any exception from close, checked or runtime, is logged
        // and swallowed.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (final IOException e) {
            LogHelper.errorIoException(e, LogHelper.createMessage("closeSilently: "), TAG);
        } catch (final Exception e) {
            LogHelper.errorException(e, LogHelper.createMessage("closeSilently: Exception"), TAG);
        }
    }

    private static void deleteFile(String filePath) {
        if (Util.isEmptyString(filePath)) {
            return;
        }
        File file = new File(filePath);
        // deleteOnExit only marks the file: it is removed when the virtual machine exits, not
        // here.
        file.deleteOnExit();
    }

    /**
     * @param contentResolver ContentResolver
     * @return boolean true -> not low storage
     */
    public static boolean getAvailableSpace(ContentResolver contentResolver) {
        List<String> path = Util.generateFilepath(contentResolver);
        if (path == null || path.size() == 0) {
            return false;
        }
        String filepath = path.get(0);
        // Only the first path is measured, and it is created if missing, so this check can write
        // to the file system.
        if (!makeAndCheckDirectory(filepath)) {
            Log.warn(TAG, "getAvailableSpace directory wrong");
            return false;
        }
        StatFs stat = new StatFs(filepath);

        long availableBlocks = stat.getAvailableBlocksLong();
        long availableBlockSize = stat.getBlockSizeLong();
        // Example: 20,000 free blocks of 4,096 bytes give 81,920,000 bytes, above the threshold,
        // so the result is true; exactly 52,428,800 bytes gives false.
        long availableSpace = availableBlocks * availableBlockSize;

        Log.info(TAG, "storage path = {} , space = {}", filepath, availableSpace);
        return availableSpace > LOW_STORAGE_SAVE_PICTURE;
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("RV_RETURN_VALUE_IGNORED_BAD_PRACTICE")
    private static boolean makeAndCheckDirectory(final String directoryPath) {
        if (Util.isEmptyString(directoryPath)) {
            return false;
        }
        File directory = new File(directoryPath);
        if (!directory.exists()) {
            // The result of mkdirs is ignored because the isDirectory and canWrite check below
            // decides the outcome either way.
            directory.mkdirs();
        }
        return directory.isDirectory() && directory.canWrite();
    }

    /**
     * write file util
     * @param buffer picture data
     * @param filePath path
     * @return true -> write file OK, false -> write file failed
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("REC_CATCH_EXCEPTION")
    public static boolean writeFile(final byte[] buffer, String filePath) {
        File file = new File(filePath);
        String filepath = file.getParent();
        if(!makeAndCheckDirectory(filepath)) {
            Log.error(TAG, "writeFile directory isnot available path.");
            return false;
        }
        boolean result;
        FileOutputStream outputStream = null;
        try {
            // consuming time calculate
            long tick = System.currentTimeMillis();
            // FileOutputStream replaces an existing file at this path, so a repeated name
            // overwrites the earlier picture.
            outputStream = new FileOutputStream(filePath);
            outputStream.write(buffer);
            Log.verbose(TAG, "writeFile cost: %d",
                    (System.currentTimeMillis() - tick));
            result = true;
        } catch (SecurityException e) {
            Log.error(TAG,"write file failed due to security exception");
            result = false;
        } catch (final Exception e) {
            deleteFile(filePath);
            Log.error(TAG,"write file failed due to exception");
            result = false;
        } finally {
            // Errors on close are only logged, so the result stays true when the write succeeded
            // but closing failed.
            closeSilently(outputStream);
        }
        return result;
    }
}
