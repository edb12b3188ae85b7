package com.huawei.camera2.utils;

import android.content.Context;

/**
 * Looks up the app's resources by name, and gives the context with the system theme for toasts and dialogs.
 */
public final class ResourceUtil {
    private static final String TAG = "ResourceUtil";

    private static final String TYPE_ID = "id";

    private static final String TYPE_STRING = "string";

    private ResourceUtil() {
    }

    private static int getIdentifier(Context context, String name, String type) {
        if (context == null || name == null) {
            Log.warn(TAG, "no context or name for a " + type + " resource");
            // 0 is never a valid resource id, so callers get the same "none" value whether the
            // input was missing or the lookup failed.
            return 0;
        }
        // Names are looked up only in the package the context reports. The search goes by name at
        // run time rather than through generated ids.
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        if (id == 0) {
            Log.warn(TAG, "no " + type + " resource named " + name);
        }
        return id;
    }

    /**
     * Returns the id of a view id resource.
     *
     * @param context a context of the app
     * @param name the resource's name
     * @return the id, 0 when there is none
     */
    public static int getId(Context context, String name) {
        return getIdentifier(context, name, TYPE_ID);
    }

    /**
     * Returns the id of a string resource.
     *
     * @param context a context of the app
     * @param name the resource's name
     * @return the id, 0 when there is none
     */
    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, TYPE_STRING);
    }

    /**
     * Returns the app's context with the system theme.
     *
     * @return the themed context
     */
    public static Context getEmuiThemeContext() {
        return AppUtil.getThemeContext();
    }
}
