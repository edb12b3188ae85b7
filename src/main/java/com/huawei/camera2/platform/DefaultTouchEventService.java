/*
 * Acts as a central touch hub with two lists: listeners that receive dispatched MotionEvents, and
 * controllers that can veto touch input. dispatchTouchEvent forwards each event to every listener
 * in registration order. disableTouchEvent asks the controllers in order and reports true as soon
 * as one does. Both lists are copy-on-write and reject null and duplicate entries, so registration
 * changes made during a loop only affect later calls.
 */
package com.huawei.camera2.platform;

import android.view.MotionEvent;

import com.huawei.camera2.api.platform.service.TouchEventService;
import com.huawei.camera2.api.platform.service.TouchEventService.TouchContorller;
import com.huawei.camera2.api.platform.service.TouchEventService.TouchListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 
 * touch event management service.
 *
 */
public class DefaultTouchEventService extends TouchListener implements TouchEventService, TouchContorller {
    private List<TouchContorller> touchContorllers = new CopyOnWriteArrayList<>();
    private List<TouchListener> touchListeners = new CopyOnWriteArrayList<>();

    @Override
    public void addListener(TouchListener listener) {
        if (listener != null && !touchListeners.contains(listener)) {
            touchListeners.add(listener);
        }
    }

    @Override
    public void register(TouchContorller touchContorller) {
        if (touchContorller != null && !touchContorllers.contains(touchContorller)) {
            touchContorllers.add(touchContorller);
        }
    }

    @Override
    public void removeListener(TouchListener listener) {
        touchListeners.remove(listener);
    }

    @Override
    public void unRegister(TouchContorller touchContorller) {
        touchContorllers.remove(touchContorller);
    }

    @Override
    public boolean disableTouchEvent() {
        for (TouchContorller touchContorller : touchContorllers) {
            // Stops at the first controller reporting true, so later controllers are not queried;
            // with no controllers registered the result is false.
            if(touchContorller.disableTouchEvent()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void dispatchTouchEvent(MotionEvent event) {
        for (TouchListener touchListener : touchListeners) {
            touchListener.dispatchTouchEvent(event);
        }
    }

    @Override
    public List<TouchContorller> getTouchContorllers() {
        // Returns the live list rather than a copy, so a caller's changes affect later
        // disableTouchEvent calls.
        return touchContorllers;
    }

}
