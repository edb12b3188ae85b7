/*
 * Packs a target and a kind into a UI-type-changed callback. Kind 0 passes the new UiType to
 * CameraApi2Module.updateMainViewRotation, kind 1 calls
 * EffectRotateOptionImageScrollBar.applyBaliLayout, and any other kind passes the UiType to
 * MelbeLorRenderer.applyUiType. The animation flag is ignored in every case, and the target must
 * match the cast its kind uses.
 */
package com.huawei.camera.controller;

import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.function.effect.newux.EffectRotateOptionImageScrollBar;
import com.huawei.camera2.function.melbelor.MelbeLorRenderer;

public final class UiTypeDispatcher implements OnUiTypeChangedCallback {
    public final int kind;
    public final Object target;

    public UiTypeDispatcher(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback
    public final void onUiType(UiType uiType, boolean z) {
        int i = this.kind;
        Object obj = this.target;
        // Kind 1 ignores the new UiType entirely; any kind other than 0 or 1, negative ones
        // included, takes the renderer branch.
        switch (i) {
            case 0:
                CameraApi2Module.updateMainViewRotation((CameraApi2Module) obj, uiType);
                return;
            case 1:
                EffectRotateOptionImageScrollBar.applyBaliLayout((EffectRotateOptionImageScrollBar) obj);
                return;
            default:
                MelbeLorRenderer.applyUiType((MelbeLorRenderer) obj, uiType);
                return;
        }
    }
}
