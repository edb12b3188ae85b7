/*
 * Stand-in for com.huawei.uikit.hwunifiedinteract.widget.HwGenericEventDetector of the maker's UI kit: turns generic
 * motion events (wheel, crown) into page changes.
 */
package com.huawei.uikit.hwunifiedinteract.widget;

import android.view.MotionEvent;

/**
 * Detector of generic motion events; only its page-change listener type is used by the app.
 */
public final class HwGenericEventDetector {
    private HwGenericEventDetector() {
    }

    /**
     * Told when a generic motion event asks for another page.
     */
    public interface OnChangePageListener {
        /**
         * Called for a page change request.
         *
         * @param delta the scroll delta of the event
         * @param event the event
         * @return true when the request was handled
         */
        boolean onChangePage(float delta, MotionEvent event);
    }
}
