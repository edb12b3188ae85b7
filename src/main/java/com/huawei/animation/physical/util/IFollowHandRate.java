/*
 * Declares one function that maps a float input to a float rate.
 */
package com.huawei.animation.physical.util;

public interface IFollowHandRate {
    float getRate(float f);
}
