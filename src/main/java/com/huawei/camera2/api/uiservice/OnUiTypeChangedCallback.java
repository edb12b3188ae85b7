/*
 * Receives the new UiType and whether a fold product is displayed.
 */
package com.huawei.camera2.api.uiservice;

public interface OnUiTypeChangedCallback {
    void onUiType(UiType newType, boolean isFoldProductDisplayed);
}
