/*
 * Every method is a no-op default, so implementers override only the events they need; position
 * arrives unchanged from EffectBarDataController.
 */
package com.huawei.camera2.ui.utils.resource;

/**
 * 特效（风格）资源变化回调接口
 */
public interface ResourceChangeCallback {
    default void onExitEditMode() {}

    default void onItemDeleted(int position) {}

    default void onItemDeletedCompleted(int position) {}

    default void onItemDownloadCompleted(int position) {}

    default void onItemDownloadFailed(int position) {}

    default void onItemDownloading(int position) {}

    default void onResourceDisable(int position) {}
}
