/*
 * Base of the capture animation factories: newInstance picks a fold or normal subclass by product
 * type, and subclasses map the back/front flag to one of three shared strategy objects. The
 * default rule sends the front camera to the front strategy and the back camera to a back strategy
 * that depends on whether the product is a car product.
 */
package com.huawei.camera2.ui.animation.capture.factory;

import com.huawei.camera2.ui.animation.capture.strategy.BackCameraCaptureAnimation;
import com.huawei.camera2.ui.animation.capture.strategy.CaptureAnimationStrategy;
import com.huawei.camera2.ui.animation.capture.strategy.DefaultCameraCaptureSpringAnimation;
import com.huawei.camera2.ui.animation.capture.strategy.FrontCameraCaptureAnimation;
import com.huawei.camera2.utils.ProductTypeUtil;

public abstract class CaptureAnimationStrategyFactory {
    /**
     * Strategies are created once and shared by every factory, so the same object comes back
     * across calls.
     */
    protected static final CaptureAnimationStrategy BACK_ANIMATION_STRATEGY = new BackCameraCaptureAnimation();
    protected static final CaptureAnimationStrategy DEFAULT_SPRING_ANIMATION_STRATEGY = new DefaultCameraCaptureSpringAnimation();
    protected static final CaptureAnimationStrategy FRONT_ANIMATION_STRATEGY = new FrontCameraCaptureAnimation();

    public abstract CaptureAnimationStrategy getStrategy(boolean isBackCamera);

    protected CaptureAnimationStrategy getDefaultStrategy(boolean isBackCamera) {
        return isBackCamera ? getBackAnimationStrategy() : FRONT_ANIMATION_STRATEGY;
    }

    protected CaptureAnimationStrategy getBackAnimationStrategy() {
        // Car products get the plain back animation; all others get the spring animation.
        return ProductTypeUtil.isCarProduct() ? BACK_ANIMATION_STRATEGY : DEFAULT_SPRING_ANIMATION_STRATEGY;
    }

    public static CaptureAnimationStrategyFactory newInstance() {
        if (ProductTypeUtil.isFoldDispProduct()) {
            return new FoldProductStrategyFactory();
        }
        return new NormalProductStrategyFactory();
    }
}
