package com.huawei.camera.util;

import android.content.Context;

/**
 * Looks up the app's resources by name, for the camera package.
 */
public final class ResourceUtil {
    private static final String TAG = "ResourceUtil";

    private ResourceUtil() {
    }

    private static int getIdentifier(Context context, String name, String type) {
        // A null context or name returns 0, the same as an unknown name, but without a log line.
        if (context == null || name == null) {
            return 0;
        }
        // The lookup covers this app's package only. getIdentifier searches by name, so callers
        // should keep the id rather than look it up repeatedly.
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        if (id == 0) {
            // A missing resource is logged as a warning, not thrown; 0 is never a valid resource
            // id.
            Log.w(TAG, "no " + type + " resource named " + name);
        }
        return id;
    }

    /**
     * Returns the id of a drawable resource.
     *
     * @param context a context of the app
     * @param name the resource's name
     * @return the id, 0 when there is none
     */
    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    /**
     * Returns the id of a string resource.
     *
     * @param context a context of the app
     * @param name the resource's name
     * @return the id, 0 when there is none
     */
    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    /**
     * Returns the id of a style resource.
     *
     * @param context a context of the app
     * @param name the resource's name
     * @return the id, 0 when there is none
     */
    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }
}
