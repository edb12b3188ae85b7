/*
 * Callback that delivers a list of picture URL strings, or a failure message.
 */
package com.huawei.pluginmarket.model;

import java.util.List;

public interface OnLoadPluginPictureUrlListener {
    public void onLoadComplete(List<String> urlList);
    public void onLoadFailed(String message);
}
