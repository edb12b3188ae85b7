/*
 * Callback that hands over the downloaded body as an InputStream, or a failure message.
 */
package com.huawei.pluginmarket.model.network.download;

import java.io.InputStream;

public interface OnDownloadListener {
    public void onSuccess(InputStream inputStream);
    public void onFail(String message);
}
