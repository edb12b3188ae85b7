/*
 * Callback handed to the PluginInfoModel load methods; it receives the resulting list of
 * PluginInfo.
 */
package com.huawei.pluginmarket.model;

import app.plugin.market.PluginInfo;

import java.util.List;

public interface OnLoadPluginDataListener {
    void onLoadComplete(List<PluginInfo> list);
}
