/*
 * Single callback for a detail query, carrying a status, a message and an optional detail result.
 */
package com.huawei.pluginmarket.model.cloud;

import java.util.Optional;

public interface QueryDetailInfoCallback {
    void onResult(int taskId, int status, String message, Optional<DetailPluginInfo> detailInfo);
}
