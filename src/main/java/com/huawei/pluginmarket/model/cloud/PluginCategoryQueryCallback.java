/*
 * Binder callback that completes an RxJava Single with the result of a query by category. onResult
 * logs each returned plugin and emits the list. onStatus runs the status through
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

final class PluginCategoryQueryCallback extends IPluginQueryCallback.Stub {
    final SingleEmitter<List<CloudPluginInfo>> emitter;

    PluginCategoryQueryCallback(SingleEmitter<List<CloudPluginInfo>> emitter) {
        this.emitter = emitter;
    }

    @Override
    public final void onResult(int i, List<CloudPluginInfo> list) {
        // A null list is replaced by an empty list, so onSuccess never receives null.
        if (null != list) {
            for (CloudPluginInfo cloudPluginInfo : list) {
                // Each entry's getPluginCategory() must be non-null here, or toString() throws
                // before the result is emitted.
                PluginLog.debugFormat(PluginCloudManager.TAG, "plugin name {} versionCode {} category {}", cloudPluginInfo.getPluginName(), cloudPluginInfo.getVersionCode(), cloudPluginInfo.getPluginCategory().toString());
            }
        } else {
            list = new ArrayList<>(0);
        }
        PluginLog.infoFormat(PluginCloudManager.TAG, "queryPluginBasicInfoByCategory return plugin size {}", list.size());
        emitter.onSuccess(list);
    }

    @Override
    public final void onStatus(int taskId, int status, String message) {
        PluginLog.debugFormat(PluginCloudManager.TAG, "queryPluginBasicInfoByCategory {} task status {} with message {}", taskId, status, message);
        PluginCloudManager.StatusResult<Boolean, Integer, String> statusResult = PluginCloudManager.buildStatusResult(status, message);
        // Statuses above zero are only logged; zero or below fails the Single. A Single takes one
        // terminal event, so whichever of onSuccess and onError comes first ends it.
        if (statusResult.first) {
            PluginUpdateException pluginUpdateException = new PluginUpdateException(taskId, statusResult.second, statusResult.value);
            emitter.onError(pluginUpdateException);
        }
    }
}
