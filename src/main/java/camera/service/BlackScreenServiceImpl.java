/*
 * Serves two separate roles. Enter and exit state events are broadcast to every registered
 * callback. Enable, disable and exit requests go to a single executor supplied through
 * bindExecutor and cleared by unbindExecutor.
 */
package camera.service;

import com.huawei.camera2.api.platform.service.BlackScreenExecutor;
import com.huawei.camera2.api.platform.service.BlackScreenService;
import com.huawei.camera2.api.platform.service.ExecutorBinder;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Provide service implementation for set black screen.
 */
public final class BlackScreenServiceImpl implements BlackScreenService, BlackScreenService.BlackScreenStateCallback,
        ExecutorBinder {
    private CopyOnWriteArrayList<BlackScreenStateCallback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Holds the bound executor; while it is null, every black-screen request is ignored.
     */
    private BlackScreenExecutor executor = null;

    @Override
    public void addCallback(BlackScreenStateCallback callback) {
        // Prevents duplicate registration, so each callback gets one onEnter or onExit per event.
        if (callbacks.contains(callback)) {
            return;
        }

        callbacks.add(callback);
    }

    @Override
    public void removeCallback(BlackScreenStateCallback callback) {
        callbacks.remove(callback);
    }

    @Override
    public void onEnter() {
        for (BlackScreenStateCallback callback : callbacks) {
            callback.onEnter();
        }
    }

    @Override
    public void onExit() {
        for (BlackScreenStateCallback callback : callbacks) {
            callback.onExit();
        }
    }

    @Override
    public void bindExecutor(Object object) {
        // The cast throws ClassCastException if the object is not a BlackScreenExecutor; passing
        // null has the same effect as unbindExecutor.
        executor = (BlackScreenExecutor) object;
    }

    @Override
    public void unbindExecutor() {
        executor = null;
    }

    @Override
    public void enableBlackScreen() {
        // A request made before binding or after unbinding returns silently instead of failing.
        if (executor == null) {
            return;
        }
        executor.enableBlackScreen();
    }

    @Override
    public void disableBlackScreen() {
        if (executor == null) {
            return;
        }
        executor.disableBlackScreen();
    }

    @Override
    public void exitBlackScreen() {
        if (executor == null) {
            return;
        }
        executor.exitBlackScreen();
    }
}
