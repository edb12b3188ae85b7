/*
 * Declares three no-argument callbacks named for a spring chain's start, update and end.
 */
package com.huawei.animation.physical;

public interface SimpleSpringChain$Listener {
    void onSpringChainEnd();

    void onSpringChainStart();

    void onSpringChainUpdate();
}
