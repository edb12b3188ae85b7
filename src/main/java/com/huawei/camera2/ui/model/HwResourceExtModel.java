/*
 * Widens the default start padding by the extra_padding dimension on fold products with a full
 * display when the layout is right-to-left. All other paddings come unchanged from
 * HwResourceModel.
 */
package com.huawei.camera2.ui.model;

import android.content.Context;
import android.util.TypedValue;

import com.huawei.camera.R;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;

/**
 * hw resource extend model.
 * adds an extra start padding on fold products with full display in rtl layout.
 */
public class HwResourceExtModel extends HwResourceModel {
    private static final String TAG = "HwResourceExtModel";

    @Override
    protected float getDefaultPaddingStart(Context context, TypedValue typedValue) {
        // All three must hold: an RTL layout, a fold product with a full display, and either an
        // out-fold front camera or full-display front camera support.
        boolean isExtraPadding = AppUtil.isLayoutDirectionRtl()
                && ProductTypeUtil.isFoldProductWithFullDisp()
                && (ProductTypeUtil.isOutFoldWithFrontCamera() || CameraUtil.isSupportedFrontCameraDisplayFull());
        if (isExtraPadding) {
            Log.debug(TAG, "getDefaultPaddingStart add extra dp");
            return super.getDefaultPaddingStart(context, typedValue)
                    + AppUtil.getDimensionPixelSize(R.dimen.extra_padding);
        }
        return super.getDefaultPaddingStart(context, typedValue);
    }
}
