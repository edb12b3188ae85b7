package com.huawei.camera2.function.meiwo;

import android.content.Context;

/**
 * utilities for the meiwo plugin.
 */
public class MeiwoUtil {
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
