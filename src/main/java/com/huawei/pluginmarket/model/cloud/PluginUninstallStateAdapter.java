/*
 * Binder listener passed to uninstall. It forwards progress as-is to a PluginInstallStateListener
 * and forwards only those statuses that buildStatusResult flags, with the mapped code and message.
 */
package com.huawei.pluginmarket.model.cloud;

import com.huawei.pluginmanager.IPluginUpdateStateListener;

final class PluginUninstallStateAdapter extends IPluginUpdateStateListener.Stub {
    final PluginInstallStateListener listener;

    PluginUninstallStateAdapter(PluginInstallStateListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onProgress(int taskId, int progress) {
        listener.onProcess(taskId, progress);
    }

    @Override
    public final void onStatus(int taskId, int status, String message) {
        PluginCloudManager.StatusResult<Boolean, Integer, String> statusResult = PluginCloudManager.buildStatusResult(status, message);
        // Statuses above zero never reach the listener; for example, -5 arrives as -5 and -7
        // arrives as -11.
        if (statusResult.first) {
            listener.onStatus(taskId, statusResult.second, statusResult.value);

        }
    }
}
