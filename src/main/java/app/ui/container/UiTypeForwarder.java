/*
 * Adapter that forwards UI type changes to a TipScreenArea. It keeps the UI type given at
 * construction and, on each callback, passes that stored type and the new one to
 * updateLayoutForUiType. The boolean argument is ignored.
 */
package app.ui.container;

import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;

public final class UiTypeForwarder implements OnUiTypeChangedCallback {
    public final TipScreenArea.UiTypeCallbackHolder listener;
    public final UiType uiType;

    public UiTypeForwarder(TipScreenArea.UiTypeCallbackHolder uiTypeCallbackHolder, UiType uiType2) {
        this.listener = uiTypeCallbackHolder;
        this.uiType = uiType2;
    }

    @Override
    public final void onUiType(UiType uiType2, boolean z) {
        this.listener.tipScreenArea.updateLayoutForUiType(this.uiType, uiType2);
    }
}
