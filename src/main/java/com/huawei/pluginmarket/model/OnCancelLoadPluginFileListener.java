/*
 * Callback for cancelling a plugin file load, with three outcomes: success, fail or error.
 */
package com.huawei.pluginmarket.model;

public interface OnCancelLoadPluginFileListener {
    public void onSuccess();
    public void onFail();
    public void onError();
}
