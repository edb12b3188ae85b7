package com.huawei.camera2.ui.element.drawable.layer;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.ui.element.drawable.OnMireNoStateChangedListener;
import com.huawei.camera2.ui.element.drawable.layer.base.BaseInnerDrawable;
import com.huawei.camera2.ui.element.drawable.unit.CountRingDrawable;

public class CountDrawable extends LayerDrawable implements ModeConfiguration.ShutterButtonAnimatable,
        OnMireNoStateChangedListener {
    protected BaseInnerDrawable innerDrawable;
    protected CountRingDrawable countRingDrawable;
    protected boolean isCounting;
    protected boolean isVideoAvailable = true;

    public CountDrawable(BaseInnerDrawable innerDrawable, CountRingDrawable countRingDrawable) {
        // Layer order puts the count ring first (drawn underneath) and the inner drawable on top.
        super(new Drawable[]{countRingDrawable, innerDrawable});
        this.innerDrawable = innerDrawable;
        this.countRingDrawable = countRingDrawable;
    }

    @Override
    public void clearEndRunnable() {
        innerDrawable.clearEndRunnable();
    }

    @Override
    public void completeLoading() {

    }

    public boolean isCounting() {
        return isCounting;
    }

    @Override
    public boolean isRunning() {
        return innerDrawable.isRunning() || countRingDrawable.isRunning();
    }

    /**
     * A cancel is swallowed while counting, and also while the ring still runs or video is
     * unavailable.
     */
    @Override
    public void onCancel() {
        if (isCounting) {
            return;
        }
        if (!countRingDrawable.isRunning() &&
                isVideoAvailable) {
            innerDrawable.onCancel();
        }
    }

    /**
     * update inner and count ring drawable.
     * when counting or count ring drawable is running, return false.
     * if video is unavailable, return false, otherwise return onPressed of innerDrawable
     *
     * @return update of innerDrawable
     */
    @Override
    public boolean onPressed() {
        if (isCounting) {
            return false;
        }
        // Presses reach the inner drawable only when neither counting nor ring animation is active
        // and video is available; otherwise the press reports false.
        if (!countRingDrawable.isRunning() &&
            isVideoAvailable) {
            return innerDrawable.onPressed();
        } else {
            return false;
        }
    }

    /**
     * implement voice start capture listener.
     * update innerDrawable.
     */
    @Override
    public void onMireNoStart() {
        innerDrawable.onMireNoStart();
    }

    /**
     * implement voice stop capture listener.
     * update innerDrawable.
     */
    @Override
    public void onMireNoStop() {
        innerDrawable.onMireNoStop();
    }

    /**
     * implement voice start capture failed listener.
     * handled as voice capture stop.
     */
    @Override
    public void onMireNoStartFailure() {
        // A failed start is treated like a stop so the inner drawable leaves its capture state.
        onMireNoStop();
    }

    /**
     * implement voice pause capture listener.
     * update innerDrawable.
     */
    @Override
    public void onMireNoPause() {
        innerDrawable.onMireNoPause();
    }

    /**
     * implement voice resume capture listener.
     * update innerDrawable.
     */
    @Override
    public void onMireNoResume() {
        innerDrawable.onMireNoResume();
    }

    @Override
    public void reset() {
        // Clears both layers and returns flags to their initial values: not counting, video
        // available.
        innerDrawable.reset();
        countRingDrawable.reset();
        isCounting = false;
        isVideoAvailable = true;
    }

    @Override
    public void show() {
        // Show is a one-shot entry into counting; repeat calls while counting do nothing, and
        // start only works after it.
        if (!isCounting &&
                isVideoAvailable) {
            innerDrawable.show();
            countRingDrawable.show();
            isCounting = true;
        }
    }

    @Override
    public void start() {
        if (!isCounting) {
            return;
        }
        innerDrawable.start();
        countRingDrawable.start();
    }

    @Override
    public void startAutoAnimation() {
        show();
    }

    @Override
    public void startLoading() {

    }

    @Override
    public void stop() {
        // Stops both layers only when counting, then clears the flag so show can run again.
        if (isCounting) {
            innerDrawable.stop();
            countRingDrawable.stop();
            isCounting = false;
        }
    }

    @Override
    public void switchButtonStatus(boolean enabled) {

    }

    /**
     * implement switch from interface.
     * call switchFrom of innerDrawable
     *
     * @param from old animatable
     * @param to   new animatable
     */
    @Override
    public void switchFrom(@NonNull ModeConfiguration.ShutterButtonAnimatable from,
                           @NonNull ModeConfiguration.ShutterButtonAnimatable to) {
        innerDrawable.switchFrom(from, to);
    }

    /**
     * implement switch to interface.
     * call switchTo of innerDrawable
     *
     * @param imageView image view of shutter button
     * @param from      old animatable
     * @param to        new animatable
     */
    @Override
    public void switchTo(@NonNull ImageView imageView,
                         @NonNull ModeConfiguration.ShutterButtonAnimatable from,
                         @NonNull ModeConfiguration.ShutterButtonAnimatable to) {
        innerDrawable.switchTo(imageView, from, to);
    }
}
