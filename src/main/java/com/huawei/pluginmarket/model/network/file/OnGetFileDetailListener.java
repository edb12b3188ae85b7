/*
 * Callback for a file detail query: a FileDetailWrapper on success, a message on error.
 */
package com.huawei.pluginmarket.model.network.file;

import com.huawei.pluginmarket.model.data.FileDetailWrapper;

public interface OnGetFileDetailListener {

    public void onError(String message);

    public void onSuccess(FileDetailWrapper wrapper);
}
