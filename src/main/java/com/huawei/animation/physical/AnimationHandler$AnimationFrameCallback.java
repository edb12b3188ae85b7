/*
 * Declares a frame callback that takes a long and returns a boolean.
 */
package com.huawei.animation.physical;

interface AnimationHandler$AnimationFrameCallback {
    boolean doAnimationFrame(long l);
}
