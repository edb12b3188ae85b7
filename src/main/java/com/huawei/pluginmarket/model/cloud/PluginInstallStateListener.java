/*
 * Callback contract for install tasks: progress values and status changes, each tagged with its
 * task id.
 */
package com.huawei.pluginmarket.model.cloud;

public interface PluginInstallStateListener {
    void onProcess(int taskId, int progress);

    void onStatus(int taskId, int status, String extra);
}
