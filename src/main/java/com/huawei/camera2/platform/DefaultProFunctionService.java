/*
 * Relays focus mode changes to registered state callbacks and answers getFocusMode from a bound
 * executor. The two paths are independent: callbacks are notified whether or not an executor is
 * bound, and getFocusMode returns null while none is.
 */
package com.huawei.camera2.platform;

import com.huawei.camera2.api.platform.service.ExecutorBinder;
import com.huawei.camera2.api.platform.service.ProFunctionExecutor;
import com.huawei.camera2.api.platform.service.ProFunctionService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * default pro function service
 *
 */
public class DefaultProFunctionService extends ProFunctionService.StateCallback implements ProFunctionService, ExecutorBinder<ProFunctionExecutor> {

    /**
     * platform callbacks
     */
    private List<StateCallback> stateCallbacks = new CopyOnWriteArrayList<>();

    /**
     * pro function executor
     */
    private ProFunctionExecutor proFunctionExecutor;

    @Override
    public void addStateCallback(StateCallback callback) {
        // Null and duplicate callbacks are ignored, so the relay loop never meets a null entry and
        // calls each callback once.
        if (callback == null) {
            return;
        }
        if (stateCallbacks.contains(callback)) {
            return;
        }
        stateCallbacks.add(callback);
    }

    @Override
    public void removeStateCallback(StateCallback callback) {
        stateCallbacks.remove(callback);
    }

    @Override
    public void onFocusModeChanged(ProFocusMode proFocusMode) {
        for (StateCallback callback : stateCallbacks) {
            callback.onFocusModeChanged(proFocusMode);
        }
    }

    @Override
    public ProFocusMode getFocusMode() {
        // Read once into a local so that an unbind between the check and the call cannot cause a
        // null dereference.
        ProFunctionExecutor executor = proFunctionExecutor;
        if (executor == null) {
            return null;
        }
        return executor.getFocusMode();
    }

    @Override
    public void unbindExecutor() {
        proFunctionExecutor = null;
    }

    @Override
    public void bindExecutor(ProFunctionExecutor executor) {
        this.proFunctionExecutor = executor;
    }
}
