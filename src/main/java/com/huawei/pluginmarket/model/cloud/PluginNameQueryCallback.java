/*
 * Binder callback that completes an RxJava Single with the result of a query by plugin name.
 * onResult logs each plugin and emits the list. onStatus runs the status through
 * PluginCloudManager.buildStatusResult and fails the emitter with a PluginUpdateException when
 * that result is flagged.
 */
package com.huawei.pluginmarket.model.cloud;

import com.huawei.pluginmanager.CloudPluginInfo;
import com.huawei.pluginmanager.IPluginQueryCallback;

import io.reactivex.rxjava3.core.SingleEmitter;

import java.util.ArrayList;
import java.util.List;

import plugin.market.PluginLog;

final class PluginNameQueryCallback extends IPluginQueryCallback.Stub {
    final SingleEmitter<List<CloudPluginInfo>> emitter;

    PluginNameQueryCallback(SingleEmitter<List<CloudPluginInfo>> emitter) {
        this.emitter = emitter;
    }

    @Override
    public final void onResult(int i, List<CloudPluginInfo> list) {
        // A null list becomes an empty list, so subscribers never get null.
        if (null != list) {
            for (CloudPluginInfo cloudPluginInfo : list) {
                // getPluginCategory() is dereferenced for logging, so each entry needs a non-null
                // category here.
                PluginLog.debugFormat(PluginCloudManager.TAG, "plugin name {} versionCode {} category {}", cloudPluginInfo.getPluginName(), cloudPluginInfo.getVersionCode(), cloudPluginInfo.getPluginCategory().toString());
            }
        } else {
            list = new ArrayList<>(0);
        }
        PluginLog.infoFormat(PluginCloudManager.TAG, "queryPluginBasicInfoByName return plugin size {}", list.size());
        emitter.onSuccess(list);
    }

    @Override
    public final void onStatus(int taskId, int status, String message) {
        PluginLog.debugFormat(PluginCloudManager.TAG, "queryPluginBasicInfoByName {} task status {} with message {}", taskId, status, message);
        PluginCloudManager.StatusResult<Boolean, Integer, String> statusResult = PluginCloudManager.buildStatusResult(status, message);
        // Only statuses of zero or below end the Single; after the first terminal event, later
        // onResult or onStatus calls cannot change its outcome.
        if (statusResult.first) {
            PluginUpdateException pluginUpdateException = new PluginUpdateException(taskId, statusResult.second, statusResult.value);
            emitter.onError(pluginUpdateException);
        }
    }
}
