/*
 * Adds one step to ApertureExtension's attach. After the base class has restored and applied the
 * aperture level, it logs and sends a "Used" broadcast through Util.broadcastRecommendEngine using
 * the function's context.
 */
package com.huawei.camera2.function.aperture;

import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.Util;

import android.content.Context;

public class WideApertureExtension extends ApertureExtension {

    private static final String TAG = WideApertureExtension.class.getSimpleName();

    public WideApertureExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    @Override
    public void attach(Mode mode) {
        super.attach(mode);
        Log.d(TAG, "WideApertureExtension attach");
        Util.broadcastRecommendEngine(context, "Used");
    }
}
