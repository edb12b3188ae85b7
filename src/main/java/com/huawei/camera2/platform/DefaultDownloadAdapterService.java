/*
 * Handles a download request by writing an error log entry. No download starts, and the listener
 * receives no calls.
 */
package com.huawei.camera2.platform;

import com.huawei.camera2.api.platform.service.DownloadAdapterService;
import com.huawei.camera2.api.platform.service.DownloadProgressListener;
import com.huawei.camera2.utils.Log;

public class DefaultDownloadAdapterService implements DownloadAdapterService {

    @Override
    public void downloadItem(Object arModel, DownloadProgressListener listener) {
        Log.error("DefaultDownloadAdapterService", "downloadItem not implement item");
    }
}
