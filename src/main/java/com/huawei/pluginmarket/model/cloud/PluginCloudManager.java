/*
 * Wraps PluginUpdateManager for the market. The three static query methods start asynchronous
 * queries for basic info by category, basic info by name, or details; each query's binder callback
 * completes an RxJava SingleEmitter. startInstall and uninstall forward to the manager with
 * adapters that relay progress and status to a PluginInstallStateListener. buildStatusResult is
 * the rule every one of those callbacks and adapters uses to decide whether a status is reported
 * and which code it maps to. init must run before the other calls, because pluginUpdateManager
 * stays null until then.
 */
package com.huawei.pluginmarket.model.cloud;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.huawei.pluginmanager.CloudPluginDetailInfo;
import com.huawei.pluginmanager.CloudPluginInfo;
import com.huawei.pluginmanager.PluginUpdateManager;

import io.reactivex.rxjava3.core.SingleEmitter;

import java.util.ArrayList;
import java.util.List;

import plugin.market.PluginLog;

/**
 * invoke {@link PluginUpdateManager}
 *
 * @see PluginUpdateManager
 */
final class PluginCloudManager {
    /**
     * Shared log tag; the query callbacks in this package log under it too.
     */
    static final String TAG = "PluginMarket_" + PluginCloudManager.class.getSimpleName();
    private PluginUpdateManager pluginUpdateManager;

    /**
     * Only starts the query; PluginCategoryQueryCallback later finishes the emitter with the list
     * or an error.
     */
    public static void queryPluginCategoryAsync(PluginCloudManager manager, List<String> categories,
                                                @NonNull SingleEmitter<List<CloudPluginInfo>> emitter) {
        PluginLog.debug("begin queryPluginBasicInfoByCategory", TAG);
        manager.pluginUpdateManager.queryPluginBasicInfoByCategory(categories,
                new PluginCategoryQueryCallback(emitter));
    }

    /**
     * Same flow as the category query, keyed by plugin names and finished by
     * PluginNameQueryCallback.
     */
    public static void queryPluginNameAsync(PluginCloudManager manager, List<String> names,
                                            @NonNull SingleEmitter<List<CloudPluginInfo>> emitter) {
        PluginLog.debug("begin queryPluginBasicInfoByName", TAG);
        manager.pluginUpdateManager.queryPluginBasicInfoByName(names,
                new PluginNameQueryCallback(emitter));
    }

    /**
     * The emitter receives CloudPluginDetailInfo items through PluginDetailQueryCallback, which
     * also converts failing statuses into errors.
     */
    public static void queryPluginDetailAsync(PluginCloudManager manager,
                                              List<CloudPluginInfo> infos,
                                              SingleEmitter<List<CloudPluginDetailInfo>> emitter) {
        PluginLog.debug("begin queryPluginDetailInfo", TAG);
        manager.pluginUpdateManager.queryPluginDetailInfo(infos,
                new PluginDetailQueryCallback(emitter));
    }

    // Positive statuses are not reported; the others are mapped to market result codes.
    @NonNull
    static StatusResult<Boolean, Integer, String> buildStatusResult(int status, String message) {
        final StatusResult<Boolean, Integer, String> result;
        if (status > 0) {
            PluginLog.debugFormat(TAG, "no need to report status {} message{}", status, message);
            result = new StatusResult<>(false, 0, message);
        } else {
            // Status -6 also replaces the caller's message with a fixed text before the code is
            // mapped.
            if (status == -6) {
                PluginLog.warn(TAG, "message: download plugin failed.");
                message = "download plugin failed";
            } else PluginLog.warn(TAG, "status " + status + " error: " + message);
            int code = 0;
            // Example: -6, -100, -99, -3 and -2 map to -1001; -5 stays -5; 0 keeps code 0 but is
            // still flagged for reporting; any other value, such as -7, maps to -11.
            switch (status) {
                case -6:
                case -100:
                case -99:
                    code = -1001;
                    break;
                case -5:
                    code = -5;
                    break;
                case -3:
                case -2:
                    code = -1001;
                    break;
                case 0:
                    break;
                default:
                    code = -11;
                    break;
            }
            result = new StatusResult<>(true, code, message);
        }
        return result;
    }

    final void init(Context context) {
        pluginUpdateManager = PluginUpdateManager.getInstance(context);
    }

    /**
     * Returns the value from PluginUpdateManager.startInstall unchanged; progress and status
     * arrive later through PluginInstallStateAdapter.
     */
    final int startInstall(ArrayList pluginInfos, int scene,
                           PluginInstallStateListener listener) {
        return pluginUpdateManager.startInstall(pluginInfos, scene,
                new PluginInstallStateAdapter(listener));
    }

    final int uninstall(ArrayList<String> pluginName,
                        PluginInstallStateListener listener) {
        // Every uninstall passes the fixed scene value 9; status is filtered through
        // PluginUninstallStateAdapter.
        return pluginUpdateManager.uninstall(pluginName, 9,
                new PluginUninstallStateAdapter(listener));
    }

    /**
     * Pair whose first element is the report flag and whose second element is the mapped code,
     * with value holding the message. The constructor casts without checks, so callers use only
     * Boolean, Integer, String as the type arguments.
     */
    static final class StatusResult<F, S, T> extends Pair<F, S> {
        final T value;

        StatusResult(@NonNull Boolean flag, @NonNull Integer code, Object message) {
            super((F) flag, (S) code);
            value = (T) message;
        }
    }
}
