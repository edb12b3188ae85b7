/*
 * Wraps one of four target-specific calls as a Runnable, choosing the call by key when run
 * executes and passing it the stored integer. The target must be of the type its key expects, or
 * the cast fails.
 */
package norrato;

import app.ui.container.TipScreenArea;

import com.huawei.camera2.function.tripodstabilizer.TripodStabilizerFunction;
import com.huawei.camera2.ui.render.zoom.ZoomBar;

public final class ForwardingRunnable implements Runnable {

    public final int forwardingKey;

    public final Object forwardingObject;

    public final int forwardingValue;

    /**
     * Arguments arrive as value, key, target, in that order.
     */
    public ForwardingRunnable(int value, int key, Object target) {
        forwardingKey = key;
        forwardingObject = target;
        forwardingValue = value;
    }

    @Override
    public final void run() {
        switch (forwardingKey) {
            case 0:
                SmartEnterModeAssistantExtension.enterAutoSwitchMode((SmartEnterModeAssistantExtension) forwardingObject,
                        forwardingValue);
                break;
            case 1:
                TripodStabilizerFunction.updateTripodView((TripodStabilizerFunction) forwardingObject,
                        forwardingValue);
                break;
            case 2:
                ZoomBar.invokeIsQuickSelect((ZoomBar) forwardingObject, forwardingValue);
                break;
            // Any key other than 0, 1 or 2, negative ones included, lands here.
            default:
                TipScreenArea.setTipLayoutOrientation((TipScreenArea) forwardingObject, forwardingValue);
                break;
        }
    }
}
