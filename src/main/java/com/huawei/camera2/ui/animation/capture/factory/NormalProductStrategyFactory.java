/*
 * Applies the default rule unchanged for non-fold products: front camera to the front animation,
 * back camera to the back animation chosen by product type.
 */
package com.huawei.camera2.ui.animation.capture.factory;

import com.huawei.camera2.ui.animation.capture.strategy.CaptureAnimationStrategy;

public class NormalProductStrategyFactory extends CaptureAnimationStrategyFactory {
    @Override
    public CaptureAnimationStrategy getStrategy(boolean isBackCamera) {
        return getDefaultStrategy(isBackCamera);
    }
}
