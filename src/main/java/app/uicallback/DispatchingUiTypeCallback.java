/*
 * One UI-type callback class that serves two targets. dispatchId picks which static handler
 * receives the event, and target must have the matching type or the cast fails when the event
 * arrives.
 */
package app.uicallback;

import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.function.effect.newux.EffectRotateOptionImageScrollBarAdapter;
import com.huawei.camera2.function.pro.ProFunctionExtension;

public final class DispatchingUiTypeCallback implements OnUiTypeChangedCallback {
    public final int dispatchId;
    public final Object target;

    public DispatchingUiTypeCallback(Object target, int dispatchId) {
        this.dispatchId = dispatchId;
        this.target = target;
    }

    @Override
    public final void onUiType(UiType uiType, boolean supported) {
        int i = dispatchId;
        Object obj = target;
        // Id 0 forwards only the supported flag to the scroll bar adapter. Any other id forwards
        // only the UiType to the pro function extension.
        switch (i) {
            case 0:
                EffectRotateOptionImageScrollBarAdapter.reverseOptions((EffectRotateOptionImageScrollBarAdapter) obj, supported);
                return;
            default:
                ProFunctionExtension.applyUiType((ProFunctionExtension) obj, uiType);
                return;
        }
    }
}
