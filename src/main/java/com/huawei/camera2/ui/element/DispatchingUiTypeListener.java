/*
 * Forwards UI-type changes to a Rotate180TextView for kind 0, or to a BlurStatusManager for any
 * other kind, casting the untyped target on each call.
 */
package com.huawei.camera2.ui.element;

import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.ui.page.blur.BlurStatusManager;

public final class DispatchingUiTypeListener implements OnUiTypeChangedCallback {
    public DispatchingUiTypeListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public final int kind;

    public final Object target;

    @Override
    public final void onUiType(UiType uiType, boolean isVisible) {
        switch (kind) {
            case 0:
                ((Rotate180TextView) target).onUiTypeChanged(uiType, isVisible);
                break;
            // Every kind except 0 reaches this branch, so the target must be a BlurStatusManager
            // or the cast throws when the callback fires.
            default:
                BlurStatusManager.dispatchUiTypeChanged((BlurStatusManager) target, uiType, isVisible);
        }

    }
}
