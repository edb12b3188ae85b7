/*
 * Focus state that ignores touch focus and the reset and end callbacks. A startFocus call replaces
 * it with a NormalState, installs that state with the controller and passes the region and delay
 * on to it.
 */
package app.focus2;

import app.focus.FocusCallbackBase;

import android.graphics.Point;

import com.huawei.camera2.api.platform.RectRegion;
import com.huawei.camera2.function.focus.operation.focus.FocusOperationImpl;
import com.huawei.camera2.function.focus.operation.focus.state.NormalState;

public final class TapFocusState extends AbstractFocusState {

    public TapFocusState(FocusCallbackBase stateController, FocusOperationImpl impl, FocusStateContext context) {
        super(stateController, impl, context);
    }

    @Override
    public final void onFocusStarted() {
        // Starting focus in this state only reports to the controller that focus stopped.
        stateController.onFocusStopped();
    }

    @Override
    public final void onFocusReset() {
    }

    @Override
    public final void onFocusEnd() {
    }

    @Override
    public final boolean touchFocus(Point viewPoint) {
        return false;
    }

    @Override
    public final void startFocus(RectRegion region, long delayMs) {
        NormalState state = new NormalState(stateController, operation, focusContext, false);

        // The state is installed before startFocus, so the controller already holds it when
        // focusing begins.
        stateController.onFocusStateChanged(state);
        state.startFocus(region, delayMs);
    }

}
