/*
 * Callback for a download's outcome: a failure reason, or the URL, file name and content stream.
 */
package com.huawei.camera2.utils;

import java.io.InputStream;

public interface OnDownloadListener {
    void onFail(String reason);

    void onSuccess(String url, String fileName, InputStream inputStream);
}
