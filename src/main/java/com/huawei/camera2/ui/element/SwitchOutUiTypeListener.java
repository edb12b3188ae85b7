/*
 * Sends UI-type changes to a CameraSwitchOutCircleView when kind is 0, and otherwise to a
 * MainViewPage's half-fold refresh, casting the stored view on each call.
 */
package com.huawei.camera2.ui.element;

import android.view.View;

import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.ui.page.MainViewPage;

public final class SwitchOutUiTypeListener implements OnUiTypeChangedCallback {
    public final int kind;
    public final View view;

    public SwitchOutUiTypeListener(View view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void onUiType(UiType uiType, boolean isVisible) {
        switch (kind) {
            case 0:
                ((CameraSwitchOutCircleView) view).updateUiType(uiType, isVisible);
                break;
            // Any kind other than 0 needs the view to be a MainViewPage, or the cast fails at
            // callback time.
            default:
                ((MainViewPage) view).refreshUiHalfFoldOnTypeChange(uiType, isVisible);
        }

    }

}
