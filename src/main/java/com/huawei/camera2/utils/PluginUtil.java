/*
 * Clears and deletes a named SharedPreferences file, and locates an installed package's APK.
 * clearPluginData builds the XML path with getPreferenceFileByName and acts only if that file
 * exists. It empties the same-named preferences before deleting the file. A null context makes
 * both lookups return null and makes clearing do nothing.
 */
package com.huawei.camera2.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import text.util.format.helper.LogFormatUtil;

import java.io.File;

public class PluginUtil {
    private static final String TAG = PluginUtil.class.getName();

    private static final int SUB_STRINGS_INDEX_THREE = 3;
    private static final int SUB_STRINGS_LENGTH = 4;

    public static final boolean IS_PLUGINS_INSTALL = false;

    private PluginUtil() {
    }

    public static void clearPluginData(Context context, String pluginName) {
        File pluginXml = getPreferenceFileByName(context, pluginName);
        // If no XML exists at the built path, the preferences are left as they are.
        if (pluginXml != null && pluginXml.exists() && context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(pluginName, Context.MODE_PRIVATE);
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.clear();
                // commit writes synchronously, so the emptied preferences reach disk before the
                // file is deleted below; its boolean result is ignored.
                editor.commit();
            }
            // A failed delete is only logged, and the caller gets no signal.
            if (!pluginXml.delete()) {
                Log.debug(TAG, "delete xml failed");
            }
        }
    }

    public static File getApkFileByPackageName(Context context, String packageName) {
        if (context == null) {
            return null;
        }
        File file = null;
        try {
            // An unknown package throws NameNotFoundException, which is logged, and the method
            // then returns null.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            file = new File(applicationInfo.sourceDir);
        } catch (PackageManager.NameNotFoundException ne) {
            Log.error(TAG, LogFormatUtil.concat("exception:name not found:", packageName, " exception:")
                    .append(ne.getMessage()).toString());
        }
        return file;
    }

    public static File getPreferenceFileByName(Context context, String pluginName) {
        if (context == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        // For pluginName "foo" this gives /data/user/0/<package>/shared_prefs/foo.xml, and that
        // file need not exist.
        builder.append("/data/user/0/").append(context.getPackageName()).append("/shared_prefs/")
                .append(pluginName).append(".xml");
        return new File(builder.toString());
    }
}
