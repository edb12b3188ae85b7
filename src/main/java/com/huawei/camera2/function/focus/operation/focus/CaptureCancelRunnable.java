/*
 * Cancels the given promise when run, so a capture cancellation can be posted to a handler.
 */
package com.huawei.camera2.function.focus.operation.focus;

import com.huawei.camera2.api.plugin.core.Promise;

final class CaptureCancelRunnable implements Runnable
{
    private final Promise promise;

    CaptureCancelRunnable(Promise promise)
    {
        this.promise = promise;
    }

    @Override
    public final void run()
    {
        this.promise.cancel();
    }
}
