/*
 * Declares a generic mapping from a value and an int to the same type.
 */
package com.huawei.animation.physical;

public interface IParamTransfer<T> {
    T transfer(T t, int i);
}
