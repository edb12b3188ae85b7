/*
 * Plays two roles. It is a registry that relays user actions and key events to registered
 * callbacks. It is also a proxy for action barriers held by a UserActionExecutor bound at run
 * time. The input side calls onAction and onKeyEvent on this object, and each loops over a
 * snapshot of its callback list. The barrier methods delegate to the executor and return false
 * while none is bound, so callers cannot tell an unbound service from a refused request.
 */
package app.platform;

import android.view.KeyEvent;

import com.huawei.camera2.api.platform.service.ExecutorBinder;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionExecutor;
import com.huawei.camera2.api.platform.service.UserActionService;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implementation of {@link UserActionService}.
 *
 */
public final class UserActionServiceImpl
        implements UserActionService.ActionCallback, UserActionService, UserActionService.KeyEventCallback, ExecutorBinder {

    /*
     *These calls are forwarded to the {@link #actionCallbacks} within the reported action callback
     */
    /**
     * {@inheritDoc}
     */
    @Override
    public void onAction(UserAction userAction, Object object) {
        // Each callback receives the same userAction and object in registration order.
        for (ActionCallback callback : actionCallbacks) {
            callback.onAction(userAction, object);
        }
    }

    /*
     *These calls are forwarded to the {@link #keyEventCallbacks} within the reported key event callback
     */
    /**
     * {@inheritDoc}
     */
    @Override
    public void onKeyEvent(KeyEvent event, KeyEventFrom from) {
        for (KeyEventCallback callback : keyEventCallbacks) {
            callback.onKeyEvent(event, from);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addActionCallback(ActionCallback callback) {
        // Duplicate registration is ignored, so each callback is notified once per action.
        if (!actionCallbacks.contains(callback)) {
            actionCallbacks.add(callback);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addKeyEventCallback(KeyEventCallback callback) {
        if (!keyEventCallbacks.contains(callback)) {
            keyEventCallbacks.add(callback);
        }
    }

    /* ExecutorBinder */
    /**
     * {@inheritDoc}
     */
    @Override
    public void bindExecutor(Object object) {
        // Throws ClassCastException if the object is not a UserActionExecutor; passing null leaves
        // the service unbound.
        executor = (UserActionExecutor) object;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasBarrier(UserActionBarrier.Type type) {
        // With no executor, no barrier of any type is reported.
        if (executor == null) {
           return false;
        }

        return executor.hasBarrier(type);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean insertBarrier(UserActionBarrier userActionBarrier) {
        // A false result covers both a refused insertion and the unbound case.
        if (executor == null) {
            return false;
        }

        return executor.insertBarrier(userActionBarrier);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean removeAllBarriers() {
        if (executor == null) {
            return false;
        }

        // The result is the executor's own answer; with no executor bound it is false.
        return executor.removeAllBarriers();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean removeBarrier(UserActionBarrier userActionBarrier) {
        if (executor == null) {
            return false;
        }

        return executor.removeBarrier(userActionBarrier);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeActionCallback(ActionCallback callback) {
        actionCallbacks.remove(callback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeKeyEventCallback(KeyEventCallback callback) {
        keyEventCallbacks.remove(callback);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void unbindExecutor() {
        // After unbinding, barrier calls return false, but callback relaying continues because it
        // does not depend on the executor.
        executor = null;
    }

    /**
     * User action executor {@link UserActionExecutor}
     */
    private UserActionExecutor executor;

    /**
     * Callbacks notified of user actions.
     */
    private CopyOnWriteArrayList<ActionCallback> actionCallbacks = new CopyOnWriteArrayList<ActionCallback>();

    /**
     * Callbacks notified of key events.
     */
    private CopyOnWriteArrayList<KeyEventCallback> keyEventCallbacks = new CopyOnWriteArrayList<KeyEventCallback>();
}
