package com.huawei.camera2.plugin.library;

import android.content.Context;

import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

import java.io.File;

/**
 * Locates the native libraries that plugins install for the camera, one file per library name in the app's
 * plugin library folder.
 */
public final class PluginLibraryUtil {
    private static final String TAG = "PluginLibraryUtil";
    private static final String LIBRARY_DIR = "plugin_library";

    private PluginLibraryUtil() {
    }

    /**
     * Returns the file that holds the named library.
     *
     * @param context the context of the app
     * @param name the library name
     * @return the library file, which may not exist
     */
    public static File getLibraryFile(Context context, String name) {
        // Context.getDir creates the private folder when it is missing. A name "foo" gives the
        // file "libfoo.so" in that folder.
        return new File(context.getDir(LIBRARY_DIR, Context.MODE_PRIVATE), "lib" + name + ".so");
    }

    /**
     * Loads the named native library that a plugin installed. A library that is not installed, or that fails to
     * load, is only logged.
     *
     * @param context the context of the app
     * @param name the library name
     */
    public static void loadLibrary(Context context, String name) {
        File file = getLibraryFile(context, name);
        // Checked first so that a library that was never installed logs a warning instead of
        // reaching System.load.
        if (!file.isFile()) {
            Log.warn(TAG, "loadLibrary, not installed: " + name);
            return;
        }
        try {
            // System.load needs a full path, not a bare library name. Failures are caught here, so
            // callers cannot tell a load from a failure.
            System.load(file.getAbsolutePath());
        } catch (UnsatisfiedLinkError | SecurityException e) {
            Log.error(TAG, "loadLibrary failed: " + e.getMessage());
        }
    }

    /**
     * Tells whether the named library is installed.
     *
     * @param name the library name
     * @return true when its file exists
     */
    public static boolean isLibraryExist(String name) {
        // Uses the app context itself. Before the app has one, or for a null name, the answer is
        // false.
        Context context = AppUtil.getContext();
        if (context == null || name == null) {
            return false;
        }
        boolean isExist = getLibraryFile(context, name).isFile();
        Log.debug(TAG, "isLibraryExist " + name + ": " + isExist);
        return isExist;
    }
}
