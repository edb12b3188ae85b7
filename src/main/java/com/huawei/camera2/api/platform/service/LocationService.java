package com.huawei.camera2.api.platform.service;

/**
 * LocationService.
 */
public interface LocationService {
    /**
     * add a request.
     */
    void addRequest();

    /**
     * remove a request.
     */
    void removeRequest();

    /**
     * query whether there is a request.
     * @return true if has request else false
     */
    boolean queryRequest();

    /**
     * add a callback to location service.
     *
     * @param callback callback
     */
    void addLocationSericeNetWorkCallBack(LocationSericeNetWorkCallBack callback);

    /**
     * remove a callback to location service.
     *
     * @param callback callback
     */
    void removeLocationSericeNetWorkCallBack(LocationSericeNetWorkCallBack callback);

    /**
     * LocationSericeNetWorkCallBack.
     */
    interface LocationSericeNetWorkCallBack {
        /**
         * jump to network dialog.
         */
        void openSystemNetwork();
    }
}
