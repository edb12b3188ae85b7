/*
 * Contract exposing one query: whether the implementer is a preview overlay.
 */
package com.huawei.camera2.plugin;

public interface IStaticDependency {
    boolean isPreviewOverlay();
}
