/*
 * Receives Data back from a mode; EpMode.process takes one of these.
 */
package com.huawei.camera.pluginsdk;

import javax.annotation.Nonnull;

public interface OnDataCallback {
    void onData(@Nonnull Data data);
}
