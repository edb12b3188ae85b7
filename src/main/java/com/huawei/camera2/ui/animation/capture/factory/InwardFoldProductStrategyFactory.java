/*
 * Chooses the capture animation for inward folding products.
 */
package com.huawei.camera2.ui.animation.capture.factory;

import com.huawei.camera2.ui.animation.capture.strategy.CaptureAnimationStrategy;
import com.huawei.camera2.utils.AppUtil;

public class InwardFoldProductStrategyFactory extends FoldProductStrategyFactory {
    @Override
    public CaptureAnimationStrategy getStrategy(boolean isBackCamera) {
        // While AppUtil reports the back-for-front capture state, the front animation wins
        // regardless of isBackCamera; otherwise the default front/back rule applies.
        if (AppUtil.isBackForFrontCaptureState()) {
            return FRONT_ANIMATION_STRATEGY;
        }
        return getDefaultStrategy(isBackCamera);
    }
}
