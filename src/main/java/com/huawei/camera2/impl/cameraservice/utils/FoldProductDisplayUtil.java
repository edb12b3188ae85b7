/*
 * Reads a global system setting to tell whether the device is in collaboration mode, returning
 * true only when the setting holds 4.
 */
package com.huawei.camera2.impl.cameraservice.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * judge whether the device is in collaboration mode
 */
public class FoldProductDisplayUtil {

    private static final String TAG = "FoldProductDisplayUtil";
    private static final String COLLABORATION_CREATE_MODE = "coordination_create_mode";
    private static final int COLLABORATION_MODE = 4;
    private static final int EXIT_COLLABORATION_MODE = 0;

    private FoldProductDisplayUtil(){
    }

    /**
     * true means still in collaboration status
     */
    public static boolean isCollaborateStatus(Context context) {
        if (context == null) {
            Log.error(TAG, "isCollaborateStatus: context is null!");
            return false;
        }
        boolean isCollaborateStatus = false;
        // Falls back to 0 when the setting is absent or not an integer, so that case reads as not
        // collaborating; any value other than 4, including other non-zero ones, also gives false.
        int collaborateStatus = Settings.Global.getInt(context.getContentResolver(),
            COLLABORATION_CREATE_MODE, EXIT_COLLABORATION_MODE);
        Log.debug(TAG, "getCollaborateStatus: " + collaborateStatus);
        if (collaborateStatus == COLLABORATION_MODE) {
            isCollaborateStatus = true;
        }
        return isCollaborateStatus;
    }
}
