package com.huawei.camera2.utils;

import android.os.Build;

/**
 * What the platform's API has, checked once.
 */
public final class ApiHelper {
    /**
     * Whether the media store has the IS_PENDING column (Android Q and later).
     */
    public static final boolean HAS_Q_VERSION_MEDIA_COLUMNS_IS_PENDING = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;

    /**
     * Holds only constants; the private constructor stops anyone creating an instance.
     */
    private ApiHelper() {
    }
}
