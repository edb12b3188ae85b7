/*
 * Wraps an IFlushResult as the stub side of the IResultCallback binder interface. Success, failure
 * and service exceptions each forward their Bundle to the matching IFlushResult method.
 */
package health.callback;

import android.os.Bundle;

import com.huawei.health.IResultCallback;
import com.huawei.hihealth.motion.IFlushResult;

/**
 * 刷新结果回调的AIDL类
 *
**/
public final class FlushResultCallback extends IResultCallback.a {
    /**
     * May be null, in which case all three callbacks return without effect.
     */
    private IFlushResult flushResult;
    public FlushResultCallback(IFlushResult iFlushResult) {
        flushResult = iFlushResult;
    }
    /**
     * onSuccess
     *
     * @param resultIntent resultIntent
     */
    @Override
    public final void onSuccess(Bundle resultIntent) {
        // The Bundle is passed through without being read or copied here.
        if (flushResult != null) {
            flushResult.onSuccess(resultIntent);
        }
    }
    /**
     * onFailed
     *
     * @param resultIntent resultIntent
     */
    @Override
    public final void onFailed(Bundle resultIntent) {
        if (flushResult != null) {
            flushResult.onFailed(resultIntent);
        }
    }
    /**
     * onServiceException
     *
     * @param resultIntent resultIntent
     */
    @Override
    public final void onServiceException(Bundle resultIntent) {
        // Kept apart from onFailed so the wrapped object can tell the two cases apart.
        if (flushResult != null) {
            flushResult.onServiceException(resultIntent);
        }
    }
}
