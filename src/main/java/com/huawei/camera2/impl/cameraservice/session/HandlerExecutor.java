/*
 * Lets Executor-based APIs run work on a Handler's thread by posting each runnable to that
 * handler.
 */
package com.huawei.camera2.impl.cameraservice.session;

import android.os.Handler;

import java.util.concurrent.Executor;

public final class HandlerExecutor implements Executor {
    private final Handler handler;

    public HandlerExecutor(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void execute(Runnable runnable) {
        handler.post(runnable);
    }
}
