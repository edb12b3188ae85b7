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
}
