package com.huawei.camera2.api.platform.service;

/**
 * Used to callback to perform a certain action.
 */
public interface LocationDialogService {
    /**
     * register callback.
     * @param callback LocationDialogServiceCallBack
     */
    void addLocationDialogServiceCallBack(LocationDialogServiceCallBack callback);

    /**
     * unregister callback.
     * @param callback the callback that wants to remove.
     */
    void removeLocationDialogServiceCallBack(LocationDialogServiceCallBack callback);

    /**
     * Callback of the location dialog.
     */
    abstract class LocationDialogServiceCallBack {

        /**
         * run callback's method.
         */
        public abstract void restoreItem();
    }
}
