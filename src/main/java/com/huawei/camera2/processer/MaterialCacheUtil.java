package com.huawei.camera2.processer;

import android.content.Context;

import com.huawei.camera2.utils.Log;

import material.db.MaterialDbManager;

/**
 * Releases what the material engines hold once they have read their materials.
 */
public final class MaterialCacheUtil {
    private static final String TAG = "MaterialCacheUtil";

    private MaterialCacheUtil() {
    }

    /**
     * Closes the material database that was opened to read the material lists; the next reader
     * opens it again.
     *
     * @param context a context
     */
    public static void releaseMaterialResources(Context context) {
        // A null context skips the release silently.
        if (context == null) {
            return;
        }
        Log.debug(TAG, "releaseMaterialResources");
        MaterialDbManager materialDbManager = MaterialDbManager.getInstance(context);
        // Guarded so that a null manager leaves nothing to close.
        if (materialDbManager != null) {
            materialDbManager.release();
        }
    }
}
