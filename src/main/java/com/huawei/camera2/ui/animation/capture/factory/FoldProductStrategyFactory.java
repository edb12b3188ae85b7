/*
 * Splits fold products into outward and inward folding and delegates to a fresh factory of that
 * kind on every call.
 */
package com.huawei.camera2.ui.animation.capture.factory;

import com.huawei.camera2.ui.animation.capture.strategy.CaptureAnimationStrategy;
import com.huawei.camera2.utils.ProductTypeUtil;

public class FoldProductStrategyFactory extends CaptureAnimationStrategyFactory {
    @Override
    public CaptureAnimationStrategy getStrategy(boolean isBackCamera) {
        if (ProductTypeUtil.isOutFoldProduct()) {
            // Both subclasses override getStrategy, so delegating to them does not recurse back
            // here.
            return new OutwardFoldProductStrategyFactory().getStrategy(isBackCamera);
        }
        return new InwardFoldProductStrategyFactory().getStrategy(isBackCamera);
    }
}
