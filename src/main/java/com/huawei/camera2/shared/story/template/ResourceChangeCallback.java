/*
 * Single-method callback, usable as a lambda, receiving a changed resource's id.
 */
package com.huawei.camera2.shared.story.template;

@FunctionalInterface
public interface ResourceChangeCallback {
    void onResourceChanged(String resourceId);
}
