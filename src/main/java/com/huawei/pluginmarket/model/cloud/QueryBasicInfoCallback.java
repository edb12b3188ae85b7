/*
 * Callback for a basic-info query task: batches of partial results, plus a completion with status
 * and message.
 */
package com.huawei.pluginmarket.model.cloud;

import java.util.List;

public interface QueryBasicInfoCallback {
    void onComplete(int taskId, int status, String message);

    void onPartialResult(int taskId, List<BasicPluginInfo> infos);
}
