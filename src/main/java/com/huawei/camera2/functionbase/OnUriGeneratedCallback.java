package com.huawei.camera2.functionbase;

import android.net.Uri;

/**
 * interface that define uri generated callback.
 */
public interface OnUriGeneratedCallback {
    /**
     * on uri generated callback.
     * @param uri uri value
     */
    void onUriGenerated(Uri uri);
}
