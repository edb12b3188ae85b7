package com.huawei.pluginmarket.model.data;

/**
 * Holds file detail data passed to OnGetFileDetailListener.onSuccess.
 */
public class FileDetailWrapper {
}
