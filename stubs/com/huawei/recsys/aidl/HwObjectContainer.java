/*
 * Stand-in for com.huawei.recsys.aidl.HwObjectContainer of the maker's recommendation service SDK: a list of results
 * passed to the app.
 */
package com.huawei.recsys.aidl;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of results.
 *
 * @param <T> the result type
 */
public class HwObjectContainer<T> {
    private final List<T> objects;

    /**
     * Creates the container.
     *
     * @param objects the results
     */
    public HwObjectContainer(List<T> objects) {
        this.objects = objects == null ? null : new ArrayList<>(objects);
    }

    /**
     * Returns the results.
     *
     * @return the results, or null
     */
    public List<T> get() {
        return objects;
    }
}
