/*
 * Acts as a fan-out hub for user actions and key events, and as a front for a bound
 * UserActionExecutor. Callbacks register in copy-on-write lists. onAction and onKeyEvent pass each
 * event to every registered callback in registration order. Barrier queries and edits are
 * delegated to the executor installed through bindExecutor, for example by
 * PlatformServiceManager.bindExecutor. While no executor is bound, each of them returns false.
 */
package com.huawei.camera2.platform;

import android.view.KeyEvent;

import com.huawei.camera2.api.platform.service.ExecutorBinder;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionExecutor;
import com.huawei.camera2.api.platform.service.UserActionService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * default UserActionService
 */
public class DefaultUserActionService
        implements UserActionService.ActionCallback, UserActionService, UserActionService.KeyEventCallback, ExecutorBinder<UserActionExecutor> {

    /**
     * field of ExecutorBinder
     */
    private UserActionExecutor userActionExecutor;

    /**
     * fields of action callback
     */
    private List<ActionCallback> actionCallbacks = new CopyOnWriteArrayList<>();

    /**
     * fields of key event callback
     */
    private List<KeyEventCallback> keyEventCallbacks = new CopyOnWriteArrayList<>();

    /**
     * The contains check, which uses equals, stops a callback from being registered twice and so
     * from receiving each action twice. The same holds for key event callbacks below.
     */
    @Override
    public void addActionCallback(ActionCallback callback) {
        if (!actionCallbacks.contains(callback)) {
            actionCallbacks.add(callback);
        }
    }

    @Override
    public void addKeyEventCallback(KeyEventCallback callback) {
        if (!keyEventCallbacks.contains(callback)) {
            keyEventCallbacks.add(callback);
        }
    }

    @Override
    public boolean hasBarrier(UserActionBarrier.Type type) {
        // The field is copied into a local once, so an unbindExecutor that runs between the null
        // test and the call cannot cause a NullPointerException. The other barrier methods follow
        // the same pattern.
        UserActionExecutor executor = this.userActionExecutor;
        return executor != null && executor.hasBarrier(type);
    }

    @Override
    public boolean insertBarrier(UserActionBarrier barrier) {
        UserActionExecutor executor = this.userActionExecutor;
        return executor != null && executor.insertBarrier(barrier);
    }

    @Override
    public void onAction(UserAction action, Object object) {
        // CopyOnWriteArrayList iterates over a snapshot. A callback may therefore add or remove
        // callbacks during dispatch without a ConcurrentModificationException, and a callback
        // removed mid-dispatch still receives the current action.
        for (ActionCallback callback : actionCallbacks) {
            callback.onAction(action, object);
        }
    }

    @Override
    public void onKeyEvent(KeyEvent event, KeyEventFrom from) {
        for (KeyEventCallback callback : keyEventCallbacks) {
            callback.onKeyEvent(event, from);
        }
    }

    @Override
    public void removeActionCallback(ActionCallback callback) {
        actionCallbacks.remove(callback);
    }

    /**
     * With no bound executor this reports false rather than success.
     */
    @Override
    public boolean removeAllBarriers() {
        UserActionExecutor executor = this.userActionExecutor;
        return executor != null && executor.removeAllBarriers();
    }

    @Override
    public boolean removeBarrier(UserActionBarrier barrier) {
        UserActionExecutor executor = this.userActionExecutor;
        return executor != null && executor.removeBarrier(barrier);
    }

    @Override
    public void removeKeyEventCallback(KeyEventCallback callback) {
        keyEventCallbacks.remove(callback);
    }

    @Override
    public void unbindExecutor() {
        this.userActionExecutor = null;
    }

    /**
     * Binding replaces any executor already held. It does not unbind the old one first.
     */
    @Override
    public void bindExecutor(UserActionExecutor executor) {
        this.userActionExecutor = executor;
    }
}
