/*
 * Callback that gives a map of resource file paths on success, or a bare failure.
 */
package com.huawei.pluginmarket.model.network;

import android.util.ArrayMap;

public interface OnDownloadPluginResFileListener {
    public void onSuccess(ArrayMap<String, String> resFilePaths);

    public void onFail();
}
