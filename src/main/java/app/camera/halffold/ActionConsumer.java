/*
 * Consumer whose behaviour is fixed by the integer given at construction: 0 runs a Runnable, 1
 * cancels a ValueAnimator, 2 hands a View to ProMenulayout.setViewInvisible, and any other value
 * stamps the current elapsedRealtime as the video start of a StageTimings.
 */
package app.camera.halffold;

import android.animation.ValueAnimator;
import android.os.SystemClock;
import android.view.View;

import app.timing.StageTimings;

import com.huawei.camera2.ui.container.ProMenulayout;

import java.util.function.Consumer;

public final class ActionConsumer implements Consumer {
    public ActionConsumer(int type) {
        super();
        this.action = type;
    }

    @Override
    public final void accept(Object t) {
        // The argument is cast to the type the action selects, so an argument of another type
        // throws ClassCastException.
        int type = this.action;
        if(type == 0) {
            Runnable currentCallback = (Runnable)t;
            currentCallback.run();
        }
        else if(type == 1) {
            ValueAnimator animator = (ValueAnimator)t;
            animator.cancel();
        }
        else if (type == 2) {
            ProMenulayout.setViewInvisible((View) t);

        }
        else {
            // Any action other than 0, 1 or 2, negative values included, lands here.
            StageTimings stage = (StageTimings) t;
            stage.setVideoStart(SystemClock.elapsedRealtime());
        }
    }

    public final int action;
}
