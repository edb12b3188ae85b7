package com.huawei.pluginmarket.model.cloud;

import com.huawei.pluginmanager.IPluginUpdateStateListener;

/**
 * The uninstall counterpart of the install adapter; it reports through the same listener type.
 */
final class PluginUninstallStateAdapter extends IPluginUpdateStateListener.Stub {
    final PluginInstallStateListener listener;

    PluginUninstallStateAdapter(PluginInstallStateListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onProgress(int i, int i2) {
        listener.onProcess(i, i2);
    }

    @Override
    public final void onStatus(int i, int i2, String str) {
        PluginCloudManager.StatusResult<Boolean, Integer, String> statusResult = PluginCloudManager.buildStatusResult(i2, str);
        // Just like install, statuses above zero never reach the listener, and the rest arrive
        // with mapped codes.
        if (statusResult.first) {
            listener.onStatus(i, statusResult.second, statusResult.value);

        }
    }
}
