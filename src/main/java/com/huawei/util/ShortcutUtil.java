package com.huawei.util;

import android.content.Context;

import app.shortcut.ShortcutRegistry;

import com.huawei.camera2.utils.Log;

/**
 * Keeps the launcher shortcuts of the camera modes in step with the camera's abilities.
 */
public final class ShortcutUtil {
    private static final String TAG = "ShortcutUtil";

    private ShortcutUtil() {
    }

    /**
     * Publishes the shortcuts again after the camera's abilities changed, since the supported
     * modes may have changed with them.
     *
     * @param context a context
     */
    public static void onCameraAbilityUpdated(Context context) {
        Log.debug(TAG, "onCameraAbilityUpdated");
        // Runs on every ability update, so the shortcuts follow the modes supported now rather
        // than those at first start.
        ShortcutRegistry.checkAndInitShortcut(context, true);
    }
}
