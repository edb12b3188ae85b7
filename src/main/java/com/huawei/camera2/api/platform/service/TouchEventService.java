package com.huawei.camera2.api.platform.service;

import android.view.MotionEvent;

import java.util.List;

/**
 * TouchEventService.
 */
public interface TouchEventService {

    /**
     * Add a touch event listener.
     *
     * @param callback The callback {@link TouchListener}.
     */
    void addListener(TouchListener callback);

    /**
     * List all the TouchController.
     *
     * @return Return all the TouchControllers.
     */
    List<TouchContorller> getTouchContorllers();

    /**
     * Register a TouchContorller.
     *
     * @param controller The touchController to be registered.
     */
    void register(TouchContorller controller);

    /**
     * Remove a touch event listener.
     *
     * @param callback The callback {@link TouchListener}.
     */
    void removeListener(TouchListener callback);

    /**
     * Unregister a TouchController.
     *
     * @param controller The touchController to be unregistered.
     */
    void unRegister(TouchContorller controller);

    /**
     * TouchListener callback for components.
     */
    abstract class TouchListener {

        /**
         * dispatch Touch event.
         *
         * @param event The event to be dispatched.
         */
        public abstract void dispatchTouchEvent(MotionEvent event);
    }

    /**
     * This lets each registered controller ask for touch events to be disabled. All controllers
     * are listed by getTouchContorllers.
     */
    public interface TouchContorller {

        /**
         * @return {@code true} if touch events are disabled, otherwise,
         * {@code false}
         */
        boolean disableTouchEvent();
    }
}
