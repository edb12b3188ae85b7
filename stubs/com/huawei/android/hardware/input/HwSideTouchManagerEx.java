/*
 * Stand-in for com.huawei.android.hardware.input.HwSideTouchManagerEx, the phone platform's side-touch manager.
 */
package com.huawei.android.hardware.input;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Side-touch manager of a phone without a touch-sensitive side: listeners are kept but no event comes.
 */
public final class HwSideTouchManagerEx {
    private static final HwSideTouchManagerEx INSTANCE = new HwSideTouchManagerEx();

    private final List<HwExtEventListener> listeners = new CopyOnWriteArrayList<>();

    private HwSideTouchManagerEx() {
    }

    /**
     * Returns the manager.
     *
     * @return the manager
     */
    public static HwSideTouchManagerEx getInstance() {
        return INSTANCE;
    }

    /**
     * Adds a listener.
     *
     * @param context the context
     * @param listener the listener
     */
    public void registerListener(Context context, HwExtEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Removes a listener.
     *
     * @param context the context
     * @param listener the listener
     */
    public void unregisterListener(Context context, HwExtEventListener listener) {
        listeners.remove(listener);
    }
}
