/*
 * Forwards a feature value change to a receiver chosen by the type fixed at construction: type 0
 * passes the new value to the zoom function's static handler, and every other type passes it with
 * the immediate flag to a toggle group layout.
 */
package app.camera.control;

import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.function.zoom.NextGenerationZoomFunction;
import com.huawei.camera2.ui.menu.list.ToggleGroupLayout;

/**
 * Forwards feature value changes to the zoom function (type 0) or to a toggle group layout.
 */
public final class FeatureValueListener implements UiServiceInterface.OnFeatureValueChangedListener {
    public final int type;
    public final Object target;

    public FeatureValueListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onValueChanged(String newValue, boolean immediateChange) {
        int type = this.type;
        Object target = this.target;
        // The target is cast only inside a branch, so a target that does not match its type fails
        // with ClassCastException on the first change, not at construction.
        switch (type) {
            case 0:
                NextGenerationZoomFunction.onTwoPicturesChanged((NextGenerationZoomFunction) target, newValue);
                return;
            default:
                ((ToggleGroupLayout) target).notifyRecordDurationChanged(newValue, immediateChange);
                return;
        }
    }
}
