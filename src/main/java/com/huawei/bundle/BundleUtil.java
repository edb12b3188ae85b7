package com.huawei.bundle;

import android.content.Context;

import com.huawei.camera2.utils.File;
import com.huawei.camera2.utils.Log;

/**
 * Paths of the folders that hold the plugin bundles.
 */
public final class BundleUtil {
    private static final String TAG = "BundleUtil";

    private BundleUtil() {
    }

    /**
     * Gets the folder of the app's private storage where bundles of the given kind are installed,
     * making it when it is missing.
     *
     * @param context context
     * @param name folder name, for example "plugins"
     * @return the folder
     */
    public static File getBundlePath(Context context, String name) {
        File directory = new File(context.getFilesDir(), name);
        makeDirectory(directory);
        return directory;
    }

    /**
     * Gets the folder of the app's external storage where bundles of the given kind are put before
     * they are installed, making it when it is missing.
     *
     * @param context context
     * @param name folder name, for example "plugins"
     * @return the folder
     */
    public static File getExternalBundlePath(Context context, String name) {
        java.io.File externalFiles = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable, and the folder
        // then falls back to private storage.
        File directory = externalFiles == null ? new File(context.getFilesDir(), name) : new File(externalFiles, name);
        makeDirectory(directory);
        return directory;
    }

    private static void makeDirectory(File directory) {
        // Checks for existence first, so an existing folder is not reported as a failure. A
        // failure is only logged, and the path is still returned.
        if (!directory.exists() && !directory.mkdirs()) {
            Log.error(TAG, "failed to make directory " + directory.getPath());
        }
    }
}
