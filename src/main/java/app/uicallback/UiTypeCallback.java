/*
 * Dispatches a UI-type change to one of three receivers chosen by kind. Kind 0 refreshes an
 * XmageRotateOptionImageScrollBarAdapter with only the changed flag, 1 passes both values to a
 * Rotate180TextView, and any other kind passes both to a TipViewImpl.
 */
package app.uicallback;

import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.function.effect.newux.XmageRotateOptionImageScrollBarAdapter;
import com.huawei.camera2.ui.element.Rotate180TextView;
import com.huawei.camera2.ui.element.TipViewImpl;

public final class UiTypeCallback implements OnUiTypeChangedCallback {
    public final int kind;
    public final Object target;

    public UiTypeCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onUiType(UiType uiType, boolean changed) {
        int i = kind;
        Object obj = target;
        // target must have the type expected for kind. A mismatch throws ClassCastException when
        // the event arrives, not at construction.
        switch (i) {
            case 0:
                XmageRotateOptionImageScrollBarAdapter.refreshOnFold((XmageRotateOptionImageScrollBarAdapter) obj, changed);
                return;
            case 1:
                ((Rotate180TextView) obj).onUiTypeChanged(uiType, changed);
                return;
            default:
                ((TipViewImpl) obj).handleUiTypeChangedWithHide(uiType, changed);
        }
    }
}
