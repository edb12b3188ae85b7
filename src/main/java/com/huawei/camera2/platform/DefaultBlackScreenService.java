/*
 * Handles two directions. State changes (onEnter, onExit) are broadcast to registered state
 * callbacks, while black-screen commands go to a single bound executor. Before bindExecutor is
 * called, or after unbindExecutor, the enable, disable and exit commands are silently ignored.
 * Binding again replaces the previous executor.
 */
package com.huawei.camera2.platform;

import com.huawei.camera2.api.platform.service.BlackScreenExecutor;
import com.huawei.camera2.api.platform.service.BlackScreenService;
import com.huawei.camera2.api.platform.service.ExecutorBinder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * default BlackScreenService implements
 */
public class DefaultBlackScreenService
    implements BlackScreenService, BlackScreenService.BlackScreenStateCallback, ExecutorBinder<BlackScreenExecutor> {

    /**
     * Copy-on-write, so callbacks may register or unregister during an onEnter or onExit broadcast
     * without a ConcurrentModificationException.
     */
    private List<BlackScreenStateCallback> stateCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Holds at most one executor; null means commands are dropped.
     */
    private BlackScreenExecutor blackScreenExecutor = null;

    @Override
    public void addCallback(BlackScreenStateCallback stateCallback) {
        if (stateCallbacks.contains(stateCallback)) {
            return;
        }
        stateCallbacks.add(stateCallback);
    }

    @Override
    public void removeCallback(BlackScreenStateCallback stateCallback) {
        stateCallbacks.remove(stateCallback);
    }

    @Override
    public void onEnter() {
        for (BlackScreenStateCallback callback : stateCallbacks) {
            callback.onEnter();
        }
    }

    @Override
    public void onExit() {
        for (BlackScreenStateCallback callback : stateCallbacks) {
            callback.onExit();
        }
    }

    @Override
    public void enableBlackScreen() {
        // The null check turns a command sent before binding into a no-op instead of a
        // NullPointerException.
        if (blackScreenExecutor == null) {
            return;
        }

        blackScreenExecutor.enableBlackScreen();
    }

    @Override
    public void disableBlackScreen() {
        if (blackScreenExecutor == null) {
            return;
        }

        blackScreenExecutor.disableBlackScreen();
    }

    @Override
    public void exitBlackScreen() {
        if (blackScreenExecutor == null) {
            return;
        }

        blackScreenExecutor.exitBlackScreen();
    }

    @Override
    public void unbindExecutor() {
        blackScreenExecutor = null;
    }

    @Override
    public void bindExecutor(BlackScreenExecutor executor) {
        blackScreenExecutor = executor;
    }
}
