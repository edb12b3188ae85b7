package com.huawei.camera2.ui.element;

/**
 * Contract for a seekbar that reports drag start and stop, and can be enabled, hidden, moved by a
 * step or limited to clicks.
 */
public interface SeekBarController {
    /**
     * Told when the bar becomes visible.
     */
    interface VisibleListener {
        /**
         * Called when the visibility changes.
         *
         * @param visible true when the bar is shown
         */
        void onVisible(boolean visible);
    }

    /**
     * Sets the listener told when the bar becomes visible; bars that don't report it ignore it.
     *
     * @param visibleListener the listener
     */
    default void setVisibleListener(VisibleListener visibleListener) {
    }

    interface ActionListener {
        /**
         * callback method when start draggling seekbar
         */
        void onActionStart();
        /**
         * callback method when stop draggling seekbar
         */
        void onActionStop();
    }
    /**
     * interface for other modules to disable slide of seekbar
     */
    interface DisableSlideListener {
        /**
         * attributes whether to disable slide  for seekbar
         * @param disable Indicates whether the slide for seekbar is disabled
         */
        void onDisableSlide(boolean disable);
    }

    /**
     * set the callback of listener
     * @param l Listener for seekbar of EV
     */
    void setActionListener(ActionListener l);

    /**
     * set the listener that is told whether sliding is disabled
     * @param listener listener for disabling slide
     */
    void setDisableSlideListener(DisableSlideListener listener);
    /**
     * disable seekbar
     * @param enable Indicates whether the disable the seekbar
     */
    void setEnable(boolean enable);

    /**
     * Sets the seekbar value, optionally animating to it.
     */
    void setValueChange(int value, boolean isAnimate);
    /**
     * set Seekbar alpha
     * @param alpha The alpha of seekbar
     */
    void setValueBy(float alpha);

    /**
     * Marks the start of a single action on the seekbar.
     */
    void setOneActionStart();

    /**
     * Marks the end of a single action on the seekbar.
     */
    void setOneActionStop();
    /**
     * can exposure adjust by slide or only support Click;
     * @param onlySupportClick Indicates whether clicking is supported
     */
    void setOnlySupportClick(boolean onlySupportClick);
    /**
     * Change slider value
     * @param step The slider value to be changed
     */
    void slideBy(float step);
    /**
     * set enable state for responding to slider
     * @param isFrontCamera {@code True} if the seekbar of EV is slidable, otherwise {@code False}
     */
    void setFrontCameraView(boolean isFrontCamera);
    /**
     * hide seekbar
     */
    void hide();
}
