package com.huawei.camera2.function.meiwo;

import android.app.Activity;
import android.content.Context;

import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.PreferencesUtil;

/**
 * utilities for the meiwo plugin.
 */
public class MeiwoUtil {
    /**
     * The beauty mode the front camera opens in after a switch from the meiwo menu.
     */
    public static final String FRONT_BEAUTY_MODE = "com.huawei.camera2.mode.beauty.BeautyMode";

    /**
     * Persists the beauty mode as the mode of the activity's entry, so the front camera opens in it.
     *
     * @param activity the camera activity
     */
    public static void persistFrontBeautyMode(Activity activity) {
        PreferencesUtil.writePersistMode(ActivityUtil.getCameraEntryType(activity), FRONT_BEAUTY_MODE, true);
    }

    /**
     * get yuv image store path.
     *
     * @param context context
     * @return path
     */
    public static String getFaceYuvDirectory(Context context) {
        // This replaces every occurrence of "/cache" in the path, not just the last segment. For
        // example, "/data/x/cache" becomes "/data/x/app_meiwo/.face_yuv".
        return context.getCacheDir().getAbsolutePath().replace("/cache", "/app_meiwo/.face_yuv");
    }
}
