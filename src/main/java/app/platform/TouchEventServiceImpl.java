/*
 * Relays touch events to listeners and decides whether touch is disabled by polling registered
 * controllers. As a TouchListener, it receives dispatchTouchEvent and forwards the event to each
 * listener. As a TouchContorller, its disableTouchEvent answers for all registered controllers
 * together. Both add methods reject null and duplicates.
 */
package app.platform;

import android.view.MotionEvent;

import com.huawei.camera2.api.platform.service.TouchEventService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * TouchEventServiceImpl
 *
 */
public final class TouchEventServiceImpl extends TouchEventService.TouchListener
        implements TouchEventService, TouchEventService.TouchContorller {

    /**
     * Copy-on-write, so listeners can be added or removed during a dispatch without affecting the
     * loop in progress.
     */
    private CopyOnWriteArrayList<TouchListener> listeners =
            new CopyOnWriteArrayList<TouchListener>();

    private CopyOnWriteArrayList<TouchContorller> controllers =
            new CopyOnWriteArrayList<TouchContorller>();

    /** {@inheritDoc} */
    @Override
    public void addListener(TouchListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean disableTouchEvent() {
        // An any-of check: it returns true at the first controller that disables touch and skips
        // the rest. With no controllers it returns false.
        for (TouchContorller controller : controllers) {
            if (controller.disableTouchEvent()) {
                return true;
            }
        }
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public void dispatchTouchEvent(MotionEvent ev) {
        // Each listener receives the same MotionEvent instance, in registration order.
        for (TouchListener listener : listeners) {
            listener.dispatchTouchEvent(ev);
        }
    }

    /** {@inheritDoc} */
    @Override
    public List<TouchContorller> getTouchContorllers() {
        // Returns the field itself, not a copy, so changes a caller makes to the list alter the
        // registered controllers.
        return controllers;
    }

    /** {@inheritDoc} */
    @Override
    public void register(TouchContorller controller) {
        if (controller != null && !controllers.contains(controller)) {
            controllers.add(controller);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void removeListener(TouchListener listener) {
        listeners.remove(listener);
    }

    /** {@inheritDoc} */
    @Override
    public void unRegister(TouchContorller contorller) {
        controllers.remove(contorller);
    }
}
