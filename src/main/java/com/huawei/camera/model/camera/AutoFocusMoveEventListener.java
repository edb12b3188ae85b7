package com.huawei.camera.model.camera;

/**
 * Notified with true when continuous focus starts moving and with false when it stops.
 */
public interface AutoFocusMoveEventListener {
    /**
     * Called when the auto focus starts or stops moving.
     * @param start True: the focus has started. False: the focus has ended.
     */
    public abstract void onAutoFocusMoving(boolean start);
}
