/*
 * Provides two static helpers. One looks up an object of the given class in the camera environment
 * reached through a zoom bar's context. The other logs two ints joined by a prefix and a separator
 * under a tag.
 */
package com.huawei.camera.controller;

import com.huawei.camera2.ui.render.zoom.ZoomBar;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.Log;

public final class CameraEnvUtil {
    public static Object getEnvironmentObject(ZoomBar zoomBar, Class cls) {
        return ActivityUtil.getCameraEnvironment(zoomBar.getContext()).get(cls);
    }

    public static void logConcatenated(String prefix, int firstValue, String separator, int secondValue, String tag) {
        Log.debug(tag, prefix + firstValue + separator + secondValue);
    }
}
