package com.huawei.camera2.api.platform.service;

/**
 * This Service is used for open api of msdp phone flat state.
 */
public interface MsdpFlatStateService {

    /**
     * Callback for changes of the flat state. It gets the same boolean that getMsdpFlatState
     * returns: true means flat, and false covers every other case.
     */
    public abstract interface MsdpFlatStateCallback {
        /**
         * Call back msdp flat state when onMsdpFlatStateChanged.
         * @param flatState true means Flat.false means other situation.
         */
        void onMsdpFlatStateChanged(boolean flatState);
    }

    /**
     * Do add msdp flat state listener with a specific {@link MsdpFlatStateCallback} object.
     * @param callback The MsdpFlatStateCallback object to set.
     */
    void addMsdpFlatStateCallback(MsdpFlatStateCallback callback);

    /**
     * Do remove msdp flat state callback with a specific {@link MsdpFlatStateCallback} object.
     * @param callback The MsdpFlatStateCallback object to remove.
     */
    void removeMsdpFlatStateCallback(MsdpFlatStateCallback callback);

    /**
     * Do get msdp phone flat state, true for flat, false for unflat.
     * @return Msdp flat state.
     */
    boolean getMsdpFlatState();
}
