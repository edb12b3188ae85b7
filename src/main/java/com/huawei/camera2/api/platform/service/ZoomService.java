package com.huawei.camera2.api.platform.service;

import android.view.MotionEvent;

/**
 * Zoom service.
 */
public interface ZoomService {

    /**
     * Listener notified when the zoom bar visibility change.
     */
    interface OnZoomBarShownListener {
        /**
         * Called when zoom bar visibility change.
         *
         * @param shown true means show, false means gone.
         */
        void onShownChanged(boolean shown);
    }

    /**
     * Listener notified when zoom bar is Vertical scroll.
     */
    interface OnVerticalScrollListener {
        /**
         * Override zoom bar onTouch callback function to avoid zoom bar conflict.
         *
         * @param event The zoom bar view motion event.
         * @return true if the event had been consumed,otherwise false.
         */
        boolean onZoomBarTouchEvent(MotionEvent event);
    }

    /**
     * Hide zoom bar.
     */
    void hide();

    /**
     * Show zoom bar without any delay.
     */
    void show();

    /**
     * Register listener notified when zoom bar visibility change.
     *
     * @param listener The callback registered.
     */
    void addOnZoomBarShownListener(OnZoomBarShownListener listener);

    /**
     * Unregister listener notified when zoom bar visibility change.
     *
     * @param listener The callback been unregistered.
     */
    void removeOnZoomBarShownListener(OnZoomBarShownListener listener);

    /**
     * Register listener notified when zoom bar has a Vertical scroll.
     *
     * @param listener The callback registered.
     */
    void addZoomBarVerticalScrollListener(OnVerticalScrollListener listener);

    /**
     * Unregister listener notified when zoom bar has a Vertical scroll.
     *
     * @param listener The callback been unregistered.
     */
    void removeZoomBarVerticalScrollListener(OnVerticalScrollListener listener);
}
