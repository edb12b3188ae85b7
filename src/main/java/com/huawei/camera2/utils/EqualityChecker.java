package com.huawei.camera2.utils;

/**
 * Tells whether two items count as the same, for list operations that should not use equals.
 *
 * @param <T> the items
 */
public interface EqualityChecker<T> {
    /**
     * Whether two items count as the same.
     *
     * @param first the first item
     * @param second the second item
     * @return true when they count as the same
     */
    boolean equal(T first, T second);
}
