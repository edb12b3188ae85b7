/*
 * Stand-in for com.huawei.uikit.hwdotspageindicator.widget.HwDotsPageIndicatorInteractor of the maker's UI kit: the
 * listeners of the dots page indicator.
 */
package com.huawei.uikit.hwdotspageindicator.widget;

/**
 * Listeners of {@link HwDotsPageIndicator}.
 */
public final class HwDotsPageIndicatorInteractor {
    private HwDotsPageIndicatorInteractor() {
    }

    /**
     * Told when the user taps a dot.
     */
    public interface OnClickListener {
        /**
         * Called when a dot is tapped.
         *
         * @param prevIndex the page shown before
         * @param newIndex the page of the tapped dot
         */
        void onClick(int prevIndex, int newIndex);
    }
}
