/*
 * Serves two roles. getFocusMode asks the bound pro-function executor for the current focus mode,
 * and onFocusModeChanged, inherited as a state callback, passes a new mode to every registered
 * callback. With no executor bound, getFocusMode returns null, so callers must handle that case.
 */
package camera.service;

import com.huawei.camera2.api.platform.service.ExecutorBinder;
import com.huawei.camera2.api.platform.service.ProFunctionExecutor;
import com.huawei.camera2.api.platform.service.ProFunctionService;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ProFunctionImpl extends ProFunctionService.StateCallback implements ProFunctionService,
        ExecutorBinder {

    private CopyOnWriteArrayList<StateCallback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Set only by bindExecutor and cleared by unbindExecutor; getFocusMode reads it on each call.
     */
    private ProFunctionExecutor proFunctionExecutor;

    @Override
    public final ProFocusMode getFocusMode() {
        if (proFunctionExecutor == null) {
            return null;
        }
        return proFunctionExecutor.getFocusMode();
    }

    @Override
    public final void onFocusModeChanged(ProFocusMode curFocusMode) {
        for (StateCallback callback : callbacks) {
            callback.onFocusModeChanged(curFocusMode);
        }
    }

    @Override
    public final void addStateCallback(StateCallback callback) {
        // Null and already-registered callbacks are both dropped without notice.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public final void removeStateCallback(StateCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public final void bindExecutor(Object executor) {
        // Throws ClassCastException if the executor is not a ProFunctionExecutor.
        proFunctionExecutor = (ProFunctionExecutor) executor;
    }

    @Override
    public final void unbindExecutor() {
        proFunctionExecutor = null;
    }
}
