/*
 * Chooses one of four string resource ids for the camera switch control from a boolean and the
 * current mode.
 */
package com.huawei.camera2.ui;

import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.ModeUtil;

public class ContentStringUtil {
    private ContentStringUtil() {
    }

    // Returns a string resource id describing the camera switch.
    public static int getSwitchCameraContent(boolean flag, String currentMode) {
        int content = flag ? 2131886151 : 2131886150;
        // When front-back video is supported and the mode matches, the mode check decides and flag
        // is ignored; otherwise flag picks between the two default ids.
        if (CameraUtil.isFrontBackVideoSupported() && ModeUtil.isIxdeZoMode(currentMode)) {
            return ModeUtil.isIxdeZoModeWithFrontBackCamera(currentMode) ? 2131886153 : 2131886152;
        } else {
            return content;
        }
    }
}
