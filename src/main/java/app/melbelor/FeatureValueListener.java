/*
 * Routes a feature value change to one of two targets chosen by kind: kind 0 passes the new value
 * to SmartMelbeLorFunction.applyFeatureValue, and every other kind forwards the value and the tick
 * flag to a ToggleGroupLayout.
 */
package app.melbelor;

import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.ui.menu.list.ToggleGroupLayout;

/**
 * The value changed callback of the relative feature.
 */
public final class FeatureValueListener implements UiServiceInterface.OnFeatureValueChangedListener {
    /**
     * Selects the branch in onValueChanged; it must match the runtime type of target, because
     * target is cast without checking.
     */
    public final int kind;
    public final Object target;

    public FeatureValueListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onValueChanged(String newValue, boolean throughTick) {
        int i = kind;
        Object obj = target;
        switch (i) {
            // Kind 0 expects a SmartMelbeLorFunction target.
            case 0:
                SmartMelbeLorFunction.applyFeatureValue((SmartMelbeLorFunction) obj, newValue);
                return;
            default:
                ((ToggleGroupLayout) obj).notifyRecordDurationChanged(newValue, throughTick);
                return;
        }
    }
}
