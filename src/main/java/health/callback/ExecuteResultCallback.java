/*
 * Wraps an IExecuteResult as the stub side of the IResultCallback binder interface, passing the
 * Bundle of each of the three outcomes to the matching method.
 */
package health.callback;

import android.os.Bundle;

import com.huawei.health.IResultCallback;
import com.huawei.hihealth.motion.IExecuteResult;

/**
 * 执行结果回调的AIDL类
 */
public final class ExecuteResultCallback extends IResultCallback.a {
    /**
     * May be null; each callback then does nothing.
     */
    private IExecuteResult executeResult;
    public ExecuteResultCallback(IExecuteResult iExecuteResult) {
        executeResult = iExecuteResult;
    }

    @Override
    public final void onSuccess(Bundle resultIntent) {
        if (executeResult != null) {
            executeResult.onSuccess(resultIntent);
        }
    }

    @Override
    public final void onFailed(Bundle resultIntent) {
        if (executeResult != null) {
            executeResult.onFailed(resultIntent);
        }
    }

    @Override
    public final void onServiceException(Bundle resultIntent) {
        // Service exceptions go to their own method, not to onFailed.
        if (executeResult != null) {
            executeResult.onServiceException(resultIntent);
        }
    }
}
