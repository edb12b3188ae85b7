package com.huawei.pluginmarket.util;

import android.content.Context;

import com.huawei.camera2.utils.Log;

import java.io.File;

/**
 * Image cache configuration
 */
public class ImageCacheConfiguration {

    private static final String TAG = ImageCacheConfiguration.class.getSimpleName();

    private static final String PLUGINS_RES_DIRECTORY = "plugin-res";

    private static final String PLUGINS_DIRECTORY = "plugins";

    private static final String CAMERA_PLUGINS_DIRECTORY = "cameraplugins";

    private ImageCacheConfiguration() { }

    /**
     * get the camera plugins directory
     * @param context application context
     * @return the camera plugins directory path
     */
    public static String getCameraPluginsDirectoryPath(Context context) {
        if (context == null) {
            return null;
        }
        return context.getFilesDir() + File.separator + CAMERA_PLUGINS_DIRECTORY;
    }

    /**
     * get the install plugin location.
     *
     * @param context for get file dir
     * @return the plugin install directory
     */
    public static File getPluginInstallLocation(Context context) {
        Log.debug(TAG, "getPluginInstallLocation");
        // A null context makes the method return null, so callers must check before using the
        // result.
        if (context == null) {
            return null;
        }
        // The path is "<filesDir>/cameraplugins/plugins", below the same root as the resource
        // directory.
        File pluginInstallLocation = new File(getCameraPluginsDirectoryPath(context), PLUGINS_DIRECTORY);
        // mkdirs() also returns false when the directory already exists, so this error log can
        // appear on every call after the first.
        boolean isCreated = pluginInstallLocation.mkdirs();
        // Failure is only logged; the File is returned whether or not the directory exists on
        // disk.
        if (!isCreated) {
            Log.error(TAG, "Directory not created");
        }
        Log.debug(TAG, "plugin install directory is {}", pluginInstallLocation.getPath());
        return pluginInstallLocation;
    }

    /**
     * get the plugin image resource directory.
     *
     * @param context for get file dir
     * @return the plugin resource directory
     */
    public static File getPluginResDirectory(Context context) {
        Log.debug(TAG, "getPluginResDirectory");
        if (context == null) {
            return null;
        }
        // The path is "<filesDir>/cameraplugins/plugin-res", next to the install directory under
        // the same root.
        File pluginResDirectory = new File(getCameraPluginsDirectoryPath(context), PLUGINS_RES_DIRECTORY);
        boolean isCreated = pluginResDirectory.mkdirs();
        if (!isCreated) {
            Log.error(TAG, "Directory not created");
        }
        Log.debug(TAG, "plugin resource directory is {}", pluginResDirectory.getPath());
        return pluginResDirectory;
    }
}
