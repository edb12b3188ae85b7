/*
 * Stand-in for com.huawei.pluginmanager.PluginUpdateManager of the maker's plugin manager SDK: the client of the
 * maker's plugin cloud (query, download and install plugins).
 */
package com.huawei.pluginmanager;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Client of the plugin cloud. The cloud service is not reachable here: queries find no plugins, and installs and
 * uninstalls fail (status -1).
 */
public final class PluginUpdateManager {
    private static final String TAG = "PluginUpdateManager";

    private static final int STATUS_FAILED = -1;

    private static final String NO_SERVICE = "plugin cloud service unavailable";

    private static volatile PluginUpdateManager instance;

    private final AtomicInteger taskIds = new AtomicInteger();

    private PluginUpdateManager() {
    }

    /**
     * Returns the client.
     *
     * @param context the context
     * @return the client
     */
    public static PluginUpdateManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PluginUpdateManager.class) {
                if (instance == null) {
                    instance = new PluginUpdateManager();
                }
            }
        }
        return instance;
    }

    /**
     * Queries the plugins of some categories.
     *
     * @param categories the categories
     * @param callback told the plugins found: none
     * @return the query's task id
     */
    public int queryPluginBasicInfoByCategory(List<String> categories, IPluginQueryCallback callback) {
        int taskId = taskIds.incrementAndGet();
        try {
            callback.onResult(taskId, new ArrayList<>());
        } catch (RuntimeException e) {
            Log.e(TAG, "query callback failed: " + e.getMessage());
        }
        return taskId;
    }

    /**
     * Queries plugins by name.
     *
     * @param names the names
     * @param callback told the plugins found: none
     * @return the query's task id
     */
    public int queryPluginBasicInfoByName(List<String> names, IPluginQueryCallback callback) {
        return queryPluginBasicInfoByCategory(names, callback);
    }

    /**
     * Queries the details of plugins.
     *
     * @param infos the plugins
     * @param callback told the details found: none
     * @return the query's task id
     */
    public int queryPluginDetailInfo(List<CloudPluginInfo> infos, IPluginQueryDetailCallback callback) {
        int taskId = taskIds.incrementAndGet();
        try {
            callback.onResult(taskId, new ArrayList<>());
        } catch (RuntimeException e) {
            Log.e(TAG, "detail callback failed: " + e.getMessage());
        }
        return taskId;
    }

    /**
     * Downloads and installs plugins.
     *
     * @param pluginInfos the plugins
     * @param scene where the install is asked from
     * @param listener told the failure
     * @return -1: the cloud service is not reachable
     */
    public int startInstall(List<?> pluginInfos, int scene, IPluginUpdateStateListener listener) {
        return fail(listener);
    }

    /**
     * Uninstalls plugins.
     *
     * @param pluginNames the plugins
     * @param scene where the uninstall is asked from
     * @param listener told the failure
     * @return -1: the plugin service is not reachable
     */
    public int uninstall(List<String> pluginNames, int scene, IPluginUpdateStateListener listener) {
        return fail(listener);
    }

    private int fail(IPluginUpdateStateListener listener) {
        int taskId = taskIds.incrementAndGet();
        Log.w(TAG, NO_SERVICE);
        if (listener != null) {
            listener.onStatus(taskId, STATUS_FAILED, NO_SERVICE);
        }
        return STATUS_FAILED;
    }
}
