/*
 * Process-wide registry that passes effect resource events on to named ResourceChangeCallback
 * listeners. Callers register a callback under a name and later remove it by that name. Each on*
 * method loops over the map and forwards the same position to every registered callback.
 * getInstance lazily builds a single instance with double-checked locking. The ConcurrentHashMap
 * lets callbacks be added or removed while a dispatch is iterating without a
 * ConcurrentModificationException.
 */
package com.huawei.camera2.ui.utils.resource;

import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 特效(风格)资源变化管理器
 *
 * <br> 资源状态通过{@link ResourceChangeCallback}回调分发
 */
public class EffectBarDataController {
    private static final String TAG = EffectBarDataController.class.getSimpleName();

    /**
     * volatile is needed for the double-checked locking so that other threads see a fully
     * constructed instance.
     */
    private static volatile EffectBarDataController singleton;
    private Map<String, ResourceChangeCallback> mResourceChangeCallbackMap = new ConcurrentHashMap<>();

    private EffectBarDataController(Context context) {

    }

    public static EffectBarDataController getInstance(Context context) {
        if (null == singleton) {
            synchronized (EffectBarDataController.class) {
                // The second check inside the lock stops two threads that both passed the first
                // check from creating two instances.
                if (null == singleton) {
                    singleton = new EffectBarDataController(context);
                }
            }
        }

        return singleton;
    }

    /**
     * Names rejected by StringUtil.isEmptyString are ignored. Registering an existing name
     * replaces its callback. The callback must be non-null, because ConcurrentHashMap throws
     * NullPointerException on null values.
     */
    public void addResourceChangeCallback(ResourceChangeCallback callback, String name) {
        if (StringUtil.isEmptyString(name)) {
            return;
        }

        mResourceChangeCallbackMap.put(name, callback);
    }

    public void onExitEditMode() {
        // ConcurrentHashMap defines no iteration order, so callbacks must not rely on being
        // notified in any order.
        for (Map.Entry<String, ResourceChangeCallback> entry : mResourceChangeCallbackMap.entrySet()) {
            entry.getValue().onExitEditMode();
        }
    }

    public void onItemDeleted(int position) {
        Log.debug(TAG, "onItemDeleted position:" + position);
        for (Map.Entry<String, ResourceChangeCallback> entry : mResourceChangeCallbackMap.entrySet()) {
            entry.getValue().onItemDeleted(position);
        }
    }

    public void onItemDeletedCompleted(int position) {
        Log.debug(TAG, "onItemDeleted position:" + position);
        for (Map.Entry<String, ResourceChangeCallback> entry : mResourceChangeCallbackMap.entrySet()) {
            entry.getValue().onItemDeletedCompleted(position);
        }
    }

    public void onItemDownloadCompleted(int position) {
        Log.debug(TAG, "onItemDownloadCompleted position:" + position);
        for (Map.Entry<String, ResourceChangeCallback> entry : mResourceChangeCallbackMap.entrySet()) {
            entry.getValue().onItemDownloadCompleted(position);
        }
    }

    public void onItemDownloadFailed(int position) {
        Log.debug(TAG, "onItemDownloadFailed position:" + position);
        for (Map.Entry<String, ResourceChangeCallback> entry : mResourceChangeCallbackMap.entrySet()) {
            entry.getValue().onItemDownloadFailed(position);
        }
    }

    public void onItemDownloading(int position) {
        Log.debug(TAG, "onItemDownloading position:" + position);
        for (Map.Entry<String, ResourceChangeCallback> entry : mResourceChangeCallbackMap.entrySet()) {
            entry.getValue().onItemDownloading(position);
        }
    }

    public void onResourceDisable(int position) {
        for (Map.Entry<String, ResourceChangeCallback> entry : mResourceChangeCallbackMap.entrySet()) {
            entry.getValue().onResourceDisable(position);
        }
    }

    /**
     * Removing a name that was never registered does nothing.
     */
    public void removeResourceChangeCallback(@NonNull String name) {
        if (StringUtil.isEmptyString(name)) {
            return;
        }

        mResourceChangeCallbackMap.remove(name);
    }
}
