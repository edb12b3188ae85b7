package com.huawei.camera2.api.platform.service;

/**
 * Provide handling of ARTISTS filter
 */
public interface ArtistFilterService {

    /**
     * Add SwitchStyleCallback to establish communication with ARTISTS filter
     * @param callback ARTISTS filter listener
     */
    void addCallback(SwitchStyleCallback callback);

    /**
     * Remove SwitchStyleCallback to leave communication with ARTISTS filter
     * @param callback ARTISTS filter listener
     */
    void removeCallback(SwitchStyleCallback callback);

    /**
     * Used to action from ARTISTS filter start and stop
     * @see #addCallback(SwitchStyleCallback).
     */
    abstract class SwitchStyleCallback {
        /**
         * Called when an ARTISTS filter style switch begins; it pairs with onSwitchStyleStop.
         */
        public abstract void onSwitchStyleStart();

        public abstract void onSwitchStyleStop();

    }

}
