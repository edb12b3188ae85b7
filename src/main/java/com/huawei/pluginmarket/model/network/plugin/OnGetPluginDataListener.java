/*
 * Callback for a plugin data query: a PluginWrapper on success, a message on error.
 */
package com.huawei.pluginmarket.model.network.plugin;

import com.huawei.pluginmarket.model.data.PluginWrapper;

public interface OnGetPluginDataListener {
    public void onError (String message);

    public void onSuccess(PluginWrapper wrapper);
}
