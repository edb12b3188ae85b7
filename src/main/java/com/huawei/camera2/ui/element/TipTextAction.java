package com.huawei.camera2.ui.element;

/**
 * <br> Description: callback while zoom indicator text show and hide </br>
 */

public interface TipTextAction {
    /**
     * ZoomTextView setVisibility to show
     *
     * @param alpha from 0 to 1
     */
    public void onTipTextShow(float alpha);

    /**
     * ZoomTextView setVisibility to hide
     */
    public void onTipTextHide();
}
