/*
 * Callback that receives a successfully loaded DetailPluginInfo.
 */
package com.huawei.pluginmarket.model.cloud;

public interface DetailLoadListener {
    void onSuccess(DetailPluginInfo pluginInfo);
}
