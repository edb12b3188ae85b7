/*
 * Consumer chosen by action: 0 runs a Runnable, 1 cancels a ValueAnimator, 2 stamps
 * elapsedRealtime as the video end of a StageTimings, 3 makes a View INVISIBLE, and any other
 * action shows an IndicatorBar and turns its touch and switching back on. Its action 2 pairs with
 * the fallback of ActionConsumer, which stamps the video start.
 */
package app.camera.halffold;

import android.animation.ValueAnimator;
import android.os.SystemClock;
import android.view.View;

import app.timing.StageTimings;

import com.huawei.camera2.ui.container.modeswitch.IndicatorBar;
import com.huawei.camera2.uiservice.container.treasurebox.TreasureBoxAnimator;

import java.util.function.Consumer;

public final class ViewActionConsumer implements Consumer {
    public final int action;

    public ViewActionConsumer(int type) {
        super();
        this.action = type;
    }

    @Override
    public final void accept(Object t) {
        int type = this.action;
        if (type == 0) {
            Runnable currentCallback = (Runnable)t;
            currentCallback.run();
        }
        else if(type == 1) {
            ValueAnimator animator = (ValueAnimator)t;
            // If the animator is running, cancel stops it where it is and fires onAnimationCancel
            // and then onAnimationEnd on its listeners.
            animator.cancel();
        }
        else if(type == 2) {
            StageTimings stageTimings = (StageTimings) t;
            stageTimings.setVideoEnd(SystemClock.elapsedRealtime());
        }
        else if(type == 3) {
            View view = (View) t;
            // INVISIBLE keeps the view's space in layout, unlike GONE.
            view.setVisibility(View.INVISIBLE);
        }
        else {
            IndicatorBar bar = (IndicatorBar) t;
            int baseOffset = TreasureBoxAnimator.BASE_OFFSET;
            // Visibility, touch and switching are restored together, so the bar is both shown and
            // usable after this call.
            bar.setVisibility(View.VISIBLE);
            bar.setTouchEnable(true);
            bar.setSwitchEnable(true);
        }
    }
}
