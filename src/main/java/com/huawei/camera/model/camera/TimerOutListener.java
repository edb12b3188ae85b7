package com.huawei.camera.model.camera;

/**
 * Timer out listener interface
 */
public interface TimerOutListener {

    /**
     * Called when the timer runs out.
     */
    void onTimeOut();

}
