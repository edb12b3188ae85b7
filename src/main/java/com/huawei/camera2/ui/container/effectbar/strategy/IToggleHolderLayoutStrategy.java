package com.huawei.camera2.ui.container.effectbar.strategy;

/**
 * Positions the effect bar's toggle holder in reaction to inflation, mode changes and visibility
 * of the mode switcher and persistent view. Implementations may treat some calls as no-ops.
 */
public interface IToggleHolderLayoutStrategy {
    /**
     * Called when the effect bar has finished inflating.
     */
    void onFinishInflate();

    /**
     * Set whether the preview needs to move, which affects the toggle holder
     * and persistent view margins.
     *
     * @param needMovePreview whether the preview need move
     */
    void setNeedMovePreview(boolean needMovePreview);

    /**
     * This function is invoked when current mode changed.
     */
    void onCurrentModeChanged();

    /**
     * This function is called when mode switcher is shown/hidden.
     *
     * @param isShown {@code true} if mode switcher is shown.
     */
    void onModeSwitcherShown(boolean isShown);

    /**
     * This function is called when persistent view is shown/hidden.
     *
     * @param isShown {@code true} if persistent view is shown.
     */
    void onPersistentViewShown(boolean isShown);
}
