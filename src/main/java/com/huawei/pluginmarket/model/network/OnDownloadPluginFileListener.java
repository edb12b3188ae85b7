/*
 * Plugin file result callback; onFail gets true after a write failure and false after a
 * cancellation.
 */
package com.huawei.pluginmarket.model.network;

public interface OnDownloadPluginFileListener {
    public void onSuccess(String pluginFilePath);

    public void onFail(boolean fromDownload);

    public void onError();
}
