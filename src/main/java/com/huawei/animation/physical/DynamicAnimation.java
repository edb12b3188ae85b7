/*
 * Declares an abstract, self-typed animation base that receives per-frame calls through the
 * package's frame-callback interface. It nests four listener contracts: public start, update and
 * end listeners, and a package-private chain-value listener.
 */
package com.huawei.animation.physical;

public abstract class DynamicAnimation<T extends DynamicAnimation<T>> implements AnimationHandler$AnimationFrameCallback {

    interface IChainValueListener {
        void onChainValue(DynamicAnimation dynamicAnimation, float f, float f2, boolean z);
    }

    public interface OnAnimationEndListener {
        void onAnimationEnd(DynamicAnimation dynamicAnimation, boolean z, float f, float f2);
    }

    public interface OnAnimationStartListener {
        void onAnimationStart(DynamicAnimation dynamicAnimation, float f, float f2);
    }

    public interface OnAnimationUpdateListener {
        void onAnimationUpdate(DynamicAnimation dynamicAnimation, float f, float f2);
    }
}
