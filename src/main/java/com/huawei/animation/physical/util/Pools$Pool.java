/*
 * Declares a generic pool: acquire an object, or release one and get back a boolean.
 */
package com.huawei.animation.physical.util;

public interface Pools$Pool<T> {
    T acquire();

    boolean release(T t);
}
