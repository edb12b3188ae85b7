/*
 * Gives the tip dialog access to the mirror value: reads the fold or regular preference the way
 * get does, and writes through set as a function value, app setting and user change, then
 * refreshes the MIRROR UI.
 */
package com.huawei.camera2.function.mirror;

import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.utils.ProductTypeUtil;

final class MirrorValueControllerImpl implements MirrorValueController {
    final MirrorTipFunction function;

    MirrorValueControllerImpl(MirrorTipFunction function) {
        this.function = function;
    }

    @Override
    public String getValue() {
        if (ProductTypeUtil.isFoldDispProduct()) {
            return MirrorTipFunction.readFoldFrontPhotoMirror(function);
        }
        return MirrorTipFunction.readPhotoMirror(function);
    }

    @Override
    public void setValue(String value) {
        // Because isAppSetting is true, a still unshown tip is marked shown and its capture hooks
        // removed.
        function.set(value, true, true, true);
        UiServiceInterface uiService = function.env.getUiService();
        uiService.notifyDataChanged(FeatureId.MIRROR, false);
    }
}
