/*
 * Live photo variant of the mirror setting that reports the tip as already shown. As a result,
 * attach registers no tip hooks and showTipDialog returns at once, and a warning is logged on each
 * check.
 */
package com.huawei.camera2.function.mirror;

import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.utils.Log;

import android.content.Context;

public class FrontLivePhotoMirrorExtension extends MirrorExtension {
    private static final String TAG = FrontLivePhotoMirrorExtension.class.getSimpleName();

    public FrontLivePhotoMirrorExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    @Override
    protected boolean isMirrorTipHasShown() {
        Log.w(TAG, "showTipDialog ignored, mirror tip not show in FRONT LIVE_PHOTO");
        return true;
    }
}
