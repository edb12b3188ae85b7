package com.huawei.camera.util;

import android.app.admin.DevicePolicyManager;
import android.os.Build;

import com.huawei.camera2.utils.ReflectClass;

/**
 * What the platform's API has, checked once.
 */
public final class ApiHelper {
    /**
     * Whether the device policy can disable the camera.
     */
    public static final boolean HAS_GET_CAMERA_DISABLED = hasMethod(DevicePolicyManager.class, "getCameraDisabled",
            android.content.ComponentName.class);

    /**
     * Whether the media store has the column of refocus images.
     */
    public static final boolean HAS_MEDIA_COLUMNS_HW_IMAGE_REFOCUS = ReflectClass.IS_MEDIA_COLUMNS_HW_IMAGE_REFOCUS;

    private ApiHelper() {
    }

    /**
     * getMethod finds only public methods, including inherited ones, whose parameter types match
     * exactly. A missing method gives false.
     */
    private static boolean hasMethod(Class<?> clazz, String name, Class<?>... parameterTypes) {
        try {
            clazz.getMethod(name, parameterTypes);
            return Build.VERSION.SDK_INT > 0;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }
}
