package com.huawei.camera2.ui.element;

/**
 * A seek bar that a function drives: moved by a value or a slide, enabled, hidden, and told when
 * one continuous user action starts and stops. Bars that do not report visibility, slide or step
 * changes leave the default methods as they are.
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
     * Listener of the user's continuous actions on the bar.
     */
    interface ActionListener {
        /**
         * Called when a continuous user action on the bar starts.
         */
        void onActionStart();

        /**
         * Called when a continuous user action on the bar stops.
         */
        void onActionStop();
    }

    /**
     * Told when sliding (page swiping) must be disabled or enabled again while the bar is used.
     */
    interface DisableSlideListener {
        /**
         * Called when sliding is disabled or enabled.
         *
         * @param disable true to disable sliding
         */
        void onDisableSlide(boolean disable);
    }

    /**
     * Enables or disables the bar.
     *
     * @param enable true to enable
     */
    void setEnable(boolean enable);

    /**
     * Sets whether the bar only reacts to clicks, not to drags.
     *
     * @param onlySupportClick true for clicks only
     */
    void setOnlySupportClick(boolean onlySupportClick);

    /**
     * Hides the bar.
     */
    void hide();

    /**
     * Moves the bar's value by an offset.
     *
     * @param value the offset
     */
    void setValueBy(float value);

    /**
     * Marks the start of one continuous user action.
     */
    void setOneActionStart();

    /**
     * Marks the end of one continuous user action.
     */
    void setOneActionStop();

    /**
     * Sets the listener of the user's actions.
     *
     * @param actionListener the listener
     */
    void setActionListener(ActionListener actionListener);

    /**
     * Sets the listener told when the bar becomes visible; bars that do not report it ignore it.
     *
     * @param visibleListener the listener
     */
    default void setVisibleListener(VisibleListener visibleListener) {
    }

    /**
     * Sets the listener told when sliding must be disabled; bars that never block sliding ignore
     * it.
     *
     * @param listener the listener
     */
    default void setDisableSlideListener(DisableSlideListener listener) {
    }

    /**
     * Tells the bar whether the front camera is in use; bars that do not differ ignore it.
     *
     * @param isFrontCamera true for the front camera
     */
    default void setFrontCameraView(boolean isFrontCamera) {
    }

    /**
     * Steps the value, as a key held down does; bars without steps ignore it.
     *
     * @param valueStep number of steps
     * @param isChange true when the value goes up
     */
    default void setValueChange(int valueStep, boolean isChange) {
    }

    /**
     * Slides the bar by an offset, as a gesture does; bars without slide ignore it.
     *
     * @param value the offset
     */
    default void slideBy(float value) {
    }
}
