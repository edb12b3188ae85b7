package com.huawei.camera2.api.platform.service;

/**
 * MaterialDataService.
 */
public interface MaterialDataService {

    /**
     * add material data callback.
     *
     * @param materialDataCallback MaterialDataCallback
     */
    void addMaterialDataCallback(MaterailDataCallback materialDataCallback);

    /**
     * remove material data callback.
     *
     * @param materialDataCallback MaterialDataCallback
     */
    void removeMaterialDataCallback(MaterailDataCallback materialDataCallback);

    /**
     * MaterailDataCallback.
     */
    abstract class MaterailDataCallback {
        /**
         * onMaterialDataChanged.
         *
         * @param functionName function name
         */
        public abstract void onMaterialDataChanged(String functionName);

        /**
         * onNewMessageArrived.
         *
         * @param currentData current data
         */
        public abstract void onNewMessageArrived(String currentData);
    }

}
