package com.huawei.camera2.api.plugin.function.impl.extra;

/**
 * Mark a feature should not be selectable
 */
public interface UnSelectable {
}
