package com.huawei.camera2.api.platform.service;

/**
 * RawService related services.
 */
public interface RawService {

    /**
     * The raw state has only these two values, and both reach listeners through onRawModeChanged.
     */
    enum RawMode{
        RAW_OPEN,
        RAW_CLOSE
    }

    /**
     * Add a callback which gets called when state changed.
     * @param listener The callback {@link RawModeChangedCallback}.
     */
    void addStateCallback(RawModeChangedCallback listener);

    /**
     * Remove a callback which gets called when state changed.
     * @param listener The callback {@link RawModeChangedCallback}.
     */
    void removeStateCallback(RawModeChangedCallback listener);

    /**
     * State changed callback for components.
     */
    abstract class RawModeChangedCallback {
        /**
         * Called when raw mode changed.
         *
         * @param state The rawMode
         */
        public abstract void onRawModeChanged(RawMode state);
    }
}
