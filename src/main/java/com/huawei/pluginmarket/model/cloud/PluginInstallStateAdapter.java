package com.huawei.pluginmarket.model.cloud;

import com.huawei.pluginmanager.IPluginUpdateStateListener;

/**
 * Forwards install progress and reportable statuses to the market's listener.
 */
final class PluginInstallStateAdapter extends IPluginUpdateStateListener.Stub {
    final PluginInstallStateListener listener;

    PluginInstallStateAdapter(PluginInstallStateListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onProgress(int i, int i2) {
        // Progress values are passed on unchanged.
        listener.onProcess(i, i2);
    }

    @Override
    public final void onStatus(int i, int i2, String str) {
        PluginCloudManager.StatusResult<Boolean, Integer, String> statusResult = PluginCloudManager.buildStatusResult(i2, str);
        // Positive statuses are filtered out, so the listener only sees end or error states mapped
        // to market codes.
        if (statusResult.first) {
            listener.onStatus(i, statusResult.second, statusResult.value);
        }
    }
}
