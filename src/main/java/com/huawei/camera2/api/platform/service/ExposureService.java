package com.huawei.camera2.api.platform.service;

import android.graphics.Point;

/**
 * Interface used to get and set the persist status after exposure.
 */
public interface ExposureService {

    /**
     * add an persist listener.
     * @param listener persist listener.
     */
    void addExposurePersistListener(ExposurePersistListener listener);

    /**
     * remove an persist listener.
     * @param listener persist listener.
     */
    void removeExposurePersistListener(ExposurePersistListener listener);

    /**
     * ExposurePersistListener.
     */
    abstract class ExposurePersistListener {

        /**
         * notification of persist changed.
         * @param persist true if persist, else false
         */
        public abstract void onExposurePersist(boolean persist);

        /**
         * notification when focus position changed.
         * @param point focus pos
         */
        public void onFocusPositionChanged(Point point) {
            // Do nothing
        }
    }
}
