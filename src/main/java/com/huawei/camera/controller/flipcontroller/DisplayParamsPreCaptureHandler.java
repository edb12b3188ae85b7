/*
 * Adds display information to each capture request before it runs: the current display mode, and,
 * when ProductTypeUtil.isTetonProduct() or isBaliProduct() is true, the fold state too, both as
 * strings. It then calls promise.done(). FlipController attaches one shared instance to each
 * non-empty mode's capture flow.
 */
package com.huawei.camera.controller.flipcontroller;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.ProductTypeUtil;

final class DisplayParamsPreCaptureHandler extends Mode.CaptureFlow.PreCaptureHandler
{
    @Override
    public final int getRank()
    {
        return 115;
    }

    @Override
    public final void handle(@NonNull CaptureParameter parameter, @NonNull Promise promise)
    {
        int displayMode = AppUtil.getDisplayMode();
        parameter.addParameter("displayMode", String.valueOf(displayMode));
        if (ProductTypeUtil.isTetonProduct() || ProductTypeUtil.isBaliProduct())
        {
            parameter.addParameter("foldState", String.valueOf(AppUtil.getFoldState()));
        }
        promise.done();
    }
}
