package com.huawei.camera2.ui.element;

/**
 * common set visible listener
 *
 */
public interface OverlappedView {
    /**
     * set onVisibilityChangeListener use for OverlappedViewManager when use set visibility ui
     * @param onSetVisibilityListener set visibility listener
     */
    void setOnSetVisibilityListener(SetVisibilityListener onSetVisibilityListener);


    /**
     * Called with the visibility value that was set on the view.
     */
    interface SetVisibilityListener {
        void onSetVisibility(int visibility);
    }
}
