/*
 * Animator listener for the half-fold enter animation that fans each lifecycle event out over the
 * controller's shared collections. On start and end it applies EnterAnimStartAction or
 * EnterAnimEndAction to every entry of processCallbacks; on cancel it first applies
 * ViewResetConsumer to viewStates and then EnterCancelConsumer to processCallbacks.
 */
package app.camera.halffold;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.huawei.camera2.utils.Log;

final class HalfFoldAnimListener extends AnimatorListenerAdapter {
    final HalfFoldAnimController controller;

    HalfFoldAnimListener(HalfFoldAnimController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        int defaultIndex = HalfFoldAnimController.DEFAULT_INDEX;
        String tag = "x";
        Log.info(tag, "enter onAnimationCancel");
        // viewStates is handled before any callback is told of the cancel.
        this.controller.viewStates.forEach(new ViewResetConsumer());
        this.controller.processCallbacks.forEach(new EnterCancelConsumer(this));
    }

    @Override
    public final void onAnimationEnd(Animator animation, boolean isReverse) {
        int defaultIndex = HalfFoldAnimController.DEFAULT_INDEX;
        String tag = "x";
        StringBuilder message = new StringBuilder();
        message.append("enter onAnimationEnd notifies:");
        // The log line carries the number of callbacks about to be notified of the end.
        message.append(this.controller.processCallbacks.size());
        Log.info(tag, message.toString());
        this.controller.processCallbacks.forEach(new EnterAnimEndAction(this));
    }

    @Override
    public final void onAnimationStart(Animator animation, boolean isReverse) {
        int defaultIndex = HalfFoldAnimController.DEFAULT_INDEX;
        String tag = "x";
        Log.info(tag, "enter onAnimationStart");
        this.controller.processCallbacks.forEach(new EnterAnimStartAction(this));
    }
}
