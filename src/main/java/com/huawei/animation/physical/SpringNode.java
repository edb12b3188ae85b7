/*
 * Declares an abstract class whose nested listener takes either two-float or four-float updates.
 */
package com.huawei.animation.physical;

public abstract class SpringNode {

    public interface Listener {
        void onAnimationUpdate(float f, float f2);

        void onAnimationUpdate(float f, float f2, float f3, float f4);
    }
}
