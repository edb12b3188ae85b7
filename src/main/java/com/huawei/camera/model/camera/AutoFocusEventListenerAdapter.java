package com.huawei.camera.model.camera;

import android.graphics.Point;

/**
 * An adapter for {@link AutoFocusEventListener} in order to allow that user
 * does not have to implement all the methods.
 * @see AutoFocusEventListener
 */
public class AutoFocusEventListenerAdapter implements AutoFocusEventListener {

    /**
     * Empty handlers so a subclass overrides only the callbacks it needs; each one does nothing
     * unless overridden.
     */
    @Override
    public void onAutoFocusStart(Point focusPoint) {

    }

    @Override
    public void onAutoFocus(boolean success) {

    }

    @Override
    public void onAutoFocusStop() {

    }
}
