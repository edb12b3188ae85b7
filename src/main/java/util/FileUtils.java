package util;

import com.huawei.camera2.utils.Log;

import java.io.File;

/**
 * File helpers outlined from the consumers of file lists.
 */
public final class FileUtils {
    private static final String TAG = "FileUtils";

    private FileUtils() {
    }

    /**
     * Processes a file handed on by a consumer of a file list: a file that exists is removed.
     *
     * @param file the file, may be null
     */
    public static void processFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // A failed delete, such as of a non-empty directory, is only logged, and the caller gets
        // no result.
        if (!file.delete()) {
            Log.warn(TAG, "processFile: delete failed");
        }
    }
}
