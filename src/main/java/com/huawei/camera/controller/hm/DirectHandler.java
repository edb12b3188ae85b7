package com.huawei.camera.controller.hm;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler that runs a task directly when already on its looper thread.
 *
 */
class DirectHandler extends Handler {
    DirectHandler(Looper looper) {
        super(looper);
    }

    /**
     * Runs synchronously when called on the looper thread; otherwise the task is queued. Returns
     * false for a null task or a failed post.
     */
    public boolean postIfNotInLooperThread(Runnable runnable) {
        Looper looper = getLooper();
        if (runnable == null) {
            return false;
        }
        if (looper.isCurrentThread()) {
            runnable.run();
            return true;
        }
        return post(runnable);
    }
}
