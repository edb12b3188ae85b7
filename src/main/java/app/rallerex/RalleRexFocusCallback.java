/*
 * Focus-state listener that records whether the current focus run was started by a touch and, on a
 * touch start, posts touch feedback to the main thread. After a touch start, the next onFocused
 * returns true once. A cancel or a non-touch start clears that.
 */
package app.rallerex;

import android.graphics.Point;

import com.huawei.camera2.api.service.FocusStateCallbackImpl;
import com.huawei.camera2.utils.HandlerThreadUtil;

class RalleRexFocusCallback extends FocusStateCallbackImpl {
    private boolean pendingTouch;
    final RalleRexFunction function;

    /**
     * <b>Constructor</b>
     *
     * @param function the RalleRexFunction which the callback is belonged to
     */
    RalleRexFocusCallback(RalleRexFunction function) {
        this.function = function;
    }

    @Override
    public final void onCancelled() {
        this.pendingTouch = false;
    }

    @Override
    public final boolean onFocused(boolean isFocused, boolean unLockFocus) {
        // Returns true only for the first focus result after a touch start; later results return
        // false.
        if (!this.pendingTouch) {
            return false;
        }
        this.pendingTouch = false;
        return true;
    }

    @Override
    public final void onStart(Point point, boolean touchAF) {
        this.pendingTouch = touchAF;
        if (touchAF) {
            HandlerThreadUtil.runOnMainThread(new TouchFeedbackRunnable(this));
        }
    }
}
