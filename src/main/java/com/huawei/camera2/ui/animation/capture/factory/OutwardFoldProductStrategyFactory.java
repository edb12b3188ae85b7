/*
 * Chooses the capture animation for outward folding products.
 */
package com.huawei.camera2.ui.animation.capture.factory;

import com.huawei.camera2.ui.animation.capture.strategy.CaptureAnimationStrategy;
import com.huawei.camera2.utils.ProductTypeUtil;

public class OutwardFoldProductStrategyFactory extends FoldProductStrategyFactory {
    @Override
    public CaptureAnimationStrategy getStrategy(boolean isBackCamera) {
        // Products with a second display always get the front animation; outward folds with a
        // front camera get it only when that camera is in use. Every other case gets the back
        // animation, even when isBackCamera is false.
        if (ProductTypeUtil.isFoldProductWithSecondDisp() || (ProductTypeUtil.isOutFoldWithFrontCamera() && !isBackCamera)) {
            return FRONT_ANIMATION_STRATEGY;
        }
        return getBackAnimationStrategy();
    }
}
