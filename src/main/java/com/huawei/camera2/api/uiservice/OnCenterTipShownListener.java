/*
 * Receives the TipType of a center tip when it is shown.
 */
package com.huawei.camera2.api.uiservice;

public interface OnCenterTipShownListener {
    void onTipShown(TipType type);
}
