/*
 * Binder listener passed to startInstall. It forwards progress unchanged to a
 * PluginInstallStateListener, and it forwards a status only when buildStatusResult flags it, using
 * the mapped code and message.
 */
package com.huawei.pluginmarket.model.cloud;

import com.huawei.pluginmanager.IPluginUpdateStateListener;

final class PluginInstallStateAdapter extends IPluginUpdateStateListener.Stub {
    final PluginInstallStateListener listener;

    PluginInstallStateAdapter(PluginInstallStateListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onProgress(int taskId, int progress) {
        listener.onProcess(taskId, progress);
    }

    @Override
    public final void onStatus(int taskId, int status, String message) {
        PluginCloudManager.StatusResult<Boolean, Integer, String> statusResult = PluginCloudManager.buildStatusResult(status, message);
        // Positive statuses are dropped, so the listener sees only mapped codes; for example,
        // status -2 arrives as -1001.
        if (statusResult.first) {
            listener.onStatus(taskId, statusResult.second, statusResult.value);
        }
    }
}
