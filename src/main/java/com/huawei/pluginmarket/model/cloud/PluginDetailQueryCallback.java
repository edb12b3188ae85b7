package com.huawei.pluginmarket.model.cloud;

import com.huawei.pluginmanager.CloudPluginDetailInfo;
import com.huawei.pluginmanager.IPluginQueryDetailCallback;

import io.reactivex.rxjava3.core.SingleEmitter;

import java.util.ArrayList;
import java.util.List;

import plugin.market.PluginLog;

/**
 * Bridges the detail query callback to a single emitter of detail infos, with one terminal signal
 * per query.
 */
final class PluginDetailQueryCallback extends IPluginQueryDetailCallback.Stub {
    final SingleEmitter<List<CloudPluginDetailInfo>> emitter;

    PluginDetailQueryCallback(SingleEmitter<List<CloudPluginDetailInfo>> emitter) {
        this.emitter = emitter;
    }

    @Override
    public final void onResult(int i, List<CloudPluginDetailInfo> list) {
        // Each entry's name, version, media URL and changelog URL are logged only at debug level.
        if (null != list) {
            for (CloudPluginDetailInfo detailInfo : list) {
                PluginLog.debugFormat(PluginCloudManager.TAG, "detail plugin name {} versionCode {} media url {}, changelog url {}", detailInfo
                                .getPluginName(), detailInfo.getVersionCode(),
                        detailInfo.getMediaUrl(), detailInfo.getChangelogUrl());
            }
        } else {
            // A null result becomes an empty list, so later steps can iterate it without a null
            // check.
            list = new ArrayList<>(0);
        }
        PluginLog.info(PluginCloudManager.TAG, "query detail returned size " + list.size());
        emitter.onSuccess(list);
    }

    @Override
    public final void onStatus(int taskId, int status, String message) {
        PluginLog.debugFormat(PluginCloudManager.TAG, "queryPluginDetailInfo {} task status {} with message {}", taskId, status, message);
        PluginCloudManager.StatusResult<Boolean, Integer, String> statusResult = PluginCloudManager.buildStatusResult(status, message);
        // Only non-positive statuses fail the single; the code and message come from
        // buildStatusResult.
        if (statusResult.first) {
            PluginUpdateException pluginUpdateException = new PluginUpdateException(taskId, statusResult.second, statusResult.value);
            emitter.onError(pluginUpdateException);
        }

    }
}
