/*
 * Declares two float functions, one returning a value and the other a velocity.
 */
package com.huawei.animation.physical;

interface Spring$CalcSpring {
    float getValue(float f);

    float getVelocity(float f);
}
