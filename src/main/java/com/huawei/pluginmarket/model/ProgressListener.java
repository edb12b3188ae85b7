/*
 * Receives progress for a named item: the total and loaded sizes, plus whether loading is still
 * going on.
 */
package com.huawei.pluginmarket.model;

public interface ProgressListener {
    void update(String name, long totalSize, long loadedSize, boolean isLoading);
}
