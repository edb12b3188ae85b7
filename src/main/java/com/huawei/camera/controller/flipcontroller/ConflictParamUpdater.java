/*
 * Runnable that, when run, pushes conflict params for two entry buttons into the owner's
 * uiService, both under the UI layout processor feature. The back-as-front entry gets a fresh
 * param from ConflictParamFactory, while the back-selfie entry gets a param marked hidden. It
 * keeps only the owner reference, so the owner's uiService must be set before run is called.
 */
package com.huawei.camera.controller.flipcontroller;

import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;

import conflictparam.ConflictParamFactory;

/**
 * Updates the conflict params of the back-as-front and back-selfie entry buttons.
 *
 */

public final class ConflictParamUpdater implements Runnable{
    public final FlipController owner;

    public ConflictParamUpdater(FlipController owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        FlipController flipController = owner;
        flipController.uiService.setConflictParam(FeatureId.BUTTON_BACK_AS_FRONT_ENTRY,
                ConflictParamFactory.create(), FeatureId.UI_LAYOUT_PROCESSOR);
        flipController.uiService.setConflictParam(FeatureId.BUTTON_BACK_SELFIE_ENTRY, new ConflictParam().hide(),
                FeatureId.UI_LAYOUT_PROCESSOR);
    }
}
