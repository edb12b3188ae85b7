/*
 * Forwards each UiType change to TripodStabilizerFunction.onUiTypeChanged, together with the
 * function instance given at construction. The isMiniCaptureBar flag is not passed on.
 */
package tripod;

import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.function.tripodstabilizer.TripodStabilizerFunction;

/**
 *
 * <ul><li>UiType change implementation.</li></ul>
 *
 */
public final class TripodUiTypeCallback implements OnUiTypeChangedCallback {
    public final TripodStabilizerFunction function;

    public TripodUiTypeCallback(TripodStabilizerFunction function) {
        this.function = function;
    }

    @Override
    public final void onUiType(UiType uiType, boolean isMiniCaptureBar) {
        TripodStabilizerFunction.onUiTypeChanged(function, uiType);
    }
}
