/*
 * Both checks ignore the context and always return false, so callers treat both features as off.
 */
package com.huawei.camera.util;

import android.content.Context;

public class HwCustCustomConfigurationUtil {

    public boolean isMuteIgnoreVolume(Context context) {
        return false;
    }

    public boolean isTumbnailAnimationOff(Context context) {
        return false;
    }
}
