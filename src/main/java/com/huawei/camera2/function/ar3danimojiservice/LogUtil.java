package com.huawei.camera2.function.ar3danimojiservice;

import android.text.TextUtils;

/**
 * The LogUtil class provides unified logging tags.
 */
public class LogUtil {
    /**
     * Returns the TAG based on specified moduleName and tag.
     *
     * @param moduleName the module name
     * @param tag the specified tag
     * @return the TAG based on specified moduleName and tag
     */
    public static String getTAG(String moduleName, String tag) {
        // Example: ("AR", "") gives "CameraApp_AR_None", and (null, "x") gives "CameraApp_None_x".
        StringBuilder tagBuilder = new StringBuilder("CameraApp");

        if (!TextUtils.isEmpty(moduleName)) {
            tagBuilder.append("_").append(moduleName);
        } else {
            tagBuilder.append("_").append("None");
        }

        if (!TextUtils.isEmpty(tag)) {
            tagBuilder.append("_").append(tag);
        } else {
            tagBuilder.append("_").append("None");
        }

        return tagBuilder.toString();
    }
}
