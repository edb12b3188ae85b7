package com.huawei.camera2.network;

/**
 * Callbacks for a GetFileStringByUrl download, and every call is skipped when no listener is set.
 */
public interface AsyncTaskListener {
    void onDwonloadProgress(int i);

    void onDownloadFinished(String content);

    void onCancel();

    void readContentFailed();
}
