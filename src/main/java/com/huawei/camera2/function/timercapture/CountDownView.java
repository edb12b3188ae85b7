package com.huawei.camera2.function.timercapture;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.huawei.camera2.api.plugin.core.Promise;

/**
 * A view shown during the timer countdown: it is told when the countdown starts, each remaining
 * second, and when the countdown stops.
 */
public abstract class CountDownView extends FrameLayout {
    /**
     * Constructor used when the view is inflated from a layout.
     *
     * @param context the context
     * @param attrs the attribute set
     */
    public CountDownView(Context context, AttributeSet attrs) {
        // Layout inflation calls this two-argument constructor, so every subclass used from a
        // layout must keep one that passes both arguments through to FrameLayout.
        super(context, attrs);
    }

    /**
     * Called when the countdown starts.
     */
    public abstract void onCountDownStart();

    /**
     * Called for each second of the countdown.
     *
     * @param remainingSeconds seconds left before the capture
     */
    public abstract void onCountDown(int remainingSeconds);

    /**
     * Called when the countdown stops; the view completes the promise once it has cleaned up.
     *
     * @param promise promise to complete, may be null
     */
    public abstract void onCountDownStop(Promise promise);
}
