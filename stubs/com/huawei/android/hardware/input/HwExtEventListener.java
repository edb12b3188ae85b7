/*
 * Stand-in for com.huawei.android.hardware.input.HwExtEventListener, a listener of the phone platform's side-touch
 * events.
 */
package com.huawei.android.hardware.input;

/**
 * Told about events of the phone's touch-sensitive side.
 */
public interface HwExtEventListener {
    /**
     * Called for a side event.
     *
     * @param event the event code
     */
    void onHwSideEvent(int event);

    /**
     * Called for an event of the touch panel; the stand-in sends none.
     *
     * @param eventClass the event class
     * @param eventCode the event code
     * @param bundleMsg extra information
     */
    default void onHwTpEvent(int eventClass, int eventCode, String bundleMsg) {
    }
}
