/*
 * Completes the given promise when run, so capture completion can be posted to the main thread.
 */
package com.huawei.camera2.function.focus.operation.focus;

import com.huawei.camera2.api.plugin.core.Promise;

final class CaptureDoneRunnable implements Runnable
{
    private final Promise promise;

    CaptureDoneRunnable(Promise promise)
    {
        this.promise = promise;
    }

    @Override
    public final void run()
    {
        this.promise.done();
    }
}
