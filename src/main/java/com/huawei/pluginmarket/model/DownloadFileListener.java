/*
 * Callback that receives a loaded Bitmap, or an int error code on failure.
 */
package com.huawei.pluginmarket.model;

import android.graphics.Bitmap;

public interface DownloadFileListener {
    public void onLoadComplete(Bitmap bitmap);
    public void onLoadFail(int errorCode);
}
