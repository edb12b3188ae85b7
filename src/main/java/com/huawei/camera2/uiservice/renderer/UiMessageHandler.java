/*
 * Handler that runs its messages on the thread owning the Looper passed to the constructor.
 */
package com.huawei.camera2.uiservice.renderer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class UiMessageHandler extends Handler {
    UiMessageHandler(Looper looper) {
        super(looper);
    }

    @Override
    public final void handleMessage(Message message) {
        int what = message.what;
    }
}
