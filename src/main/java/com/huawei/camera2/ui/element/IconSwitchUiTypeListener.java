/*
 * Forwards a UiType change and the control-visibility flag to the wrapped view, choosing the
 * method by kind: 0 treats the view as a CameraIconSwitchView, any other value as a
 * Rotate180TextView.
 */
package com.huawei.camera2.ui.element;

import android.view.View;

import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;

public final class IconSwitchUiTypeListener implements OnUiTypeChangedCallback{
    public IconSwitchUiTypeListener(View view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    public final int kind;
    public final View view;

    @Override
    public final void onUiType(UiType uiType, boolean isControlVisible) {
        switch (kind) {
            case 0:
                ((CameraIconSwitchView) view).updateUiType(uiType, isControlVisible);
                break;
            // The cast happens per call, so a view of the wrong class fails only when the callback
            // fires.
            default:
                ((Rotate180TextView) view).onUiTypeChanged(uiType, isControlVisible);
        }

    }
}
