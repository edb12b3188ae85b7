/*
 * Callback that tells whether cancelling a download succeeded or failed, with no detail.
 */
package com.huawei.pluginmarket.model.network.download;

public interface OnCancelDownloadListener {
    public void onSuccess();
    public void onFail();
}
