package com.huawei.camera.ui.indicator;

/**
 * Focusing and metering animation interface.
 */
public interface FocusMeteringIndicator extends FocusIndicator {
    /**
     * Show focusing/metering indicator.
     */
    void showIndicator();

    /**
     * Hide focusing/metering indicator.
     */
    void hideIndicator();

    /**
     * Set position change listener.
     */
    void setPositionChangedListener(Listener listener);

    /**
     * Interface for focusing and metering indicator position change.
     */
    interface Listener {
        /**
         * Notified when focusing area is changed.
         * @param x x position in ui
         * @param y y position in ui
         */
        void onFocusAreaChanged(int x, int y);

        /**
         * Notified when metering area is changed.
         * @param x x position in ui
         * @param y y position in ui
         */
        void onMeteringAreaChanged(int x, int y);

        /**
         * Notified when metering and focusing is separated.
         * @param x x position in ui
         * @param y y position in ui
         * @return true means the separation is accepted
         */
        boolean onMeteringSeparate(int x, int y);

        /**
         * Notified when metering and focusing is unified.
         * @param x x position in ui
         * @param y y position in ui
         */
        void onMeteringUnified(int x, int y);
    }
}
