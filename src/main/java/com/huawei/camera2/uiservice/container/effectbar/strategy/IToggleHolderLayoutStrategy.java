package com.huawei.camera2.uiservice.container.effectbar.strategy;

/**
 * Callbacks through which the effect bar leaves toggle placement to a layout for each product
 * type.
 */
public interface IToggleHolderLayoutStrategy {
    /**
     * Called when view finish inflate.
     */
    void onFinishInflate();

    /**
     * Called when mode switcher view show or hide.
     * @param isShown
     */
    void onModeSwitcherShown(boolean isShown);

    /**
     * Called when preview move up or down.
     * @param isNeedMovePreview
     */
    void setNeedMovePreview(boolean isNeedMovePreview);

    /**
     * Called when current mode changed.
     */
    void onCurrentModeChanged();

    /**
     * Called when persistent view shown.
     * @param isShown
     */
    void onPersistentViewShown(boolean isShown);
}
