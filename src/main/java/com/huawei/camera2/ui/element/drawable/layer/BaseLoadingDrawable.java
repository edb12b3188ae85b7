/*
 * Stacks a loading ring under an inner drawable as one shutter-button animation with no state of
 * its own. Nearly every call, including the mire-no callbacks, is passed to the inner drawable.
 * Reset clears both layers, and startLoading, stop and switchButtonStatus do nothing here.
 */
package com.huawei.camera2.ui.element.drawable.layer;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.plugin.configuration.ModeConfiguration.ShutterButtonAnimatable;
import com.huawei.camera2.ui.element.drawable.OnMireNoStateChangedListener;
import com.huawei.camera2.ui.element.drawable.layer.base.BaseInnerDrawable;
import com.huawei.camera2.ui.element.drawable.unit.LoadingRingDrawable;

/**
 * Base loading drawable.
 */
public abstract class BaseLoadingDrawable extends LayerDrawable implements ShutterButtonAnimatable,
        OnMireNoStateChangedListener {
    protected LoadingRingDrawable loadingRingDrawable;
    protected BaseInnerDrawable baseInnerDrawable;

    public BaseLoadingDrawable(BaseInnerDrawable baseInnerDrawable, LoadingRingDrawable loadingRingDrawable) {
        // Layer 0 holds the loading ring and layer 1 holds the inner drawable, which is drawn
        // above it.
        super(new Drawable[]{loadingRingDrawable, baseInnerDrawable});
        this.loadingRingDrawable = loadingRingDrawable;
        this.baseInnerDrawable = baseInnerDrawable;
    }

    @Override
    public void clearEndRunnable() {
        baseInnerDrawable.clearEndRunnable();
    }

    @Override
    public boolean isRunning() {
        // Either part animating keeps the whole drawable running.
        return baseInnerDrawable.isRunning() || loadingRingDrawable.isRunning();
    }

    @Override
    public void onMireNoPause() {
        baseInnerDrawable.onMireNoPause();
    }

    @Override
    public void onMireNoResume() {
        baseInnerDrawable.onMireNoResume();
    }

    @Override
    public void onMireNoStart() {
        baseInnerDrawable.onMireNoStart();
    }

    @Override
    public void onMireNoStartFailure() {
        // A failed start is handled the same way as a stop.
        onMireNoStop();
    }

    @Override
    public void onMireNoStop() {
        baseInnerDrawable.onMireNoStop();
    }

    @Override
    public void reset() {
        baseInnerDrawable.reset();
        loadingRingDrawable.reset();

        // Invalidating after both resets makes the host redraw the cleared state.
        invalidateSelf();
    }

    @Override
    public void startAutoAnimation() {
        // Automatic animation is just show(), which this class does not define itself.
        show();
    }

    @Override
    public void start() {
        // Only the inner drawable starts; the loading ring is not started here.
        baseInnerDrawable.start();
    }

    @Override
    public void switchFrom(@NonNull ShutterButtonAnimatable from, @NonNull ShutterButtonAnimatable to) {
        baseInnerDrawable.switchFrom(from, to);
    }

    @Override
    public void switchTo(@NonNull ImageView from, @NonNull ShutterButtonAnimatable leavingAnimatable,
                         @NonNull ShutterButtonAnimatable enteringAnimatable) {
        baseInnerDrawable.switchTo(from, leavingAnimatable, enteringAnimatable);
    }

    /**
     * Left empty, so loading never starts unless a subclass overrides it.
     */
    @Override
    public void startLoading() {

    }

    @Override
    public void switchButtonStatus(boolean isEnable) {

    }

    @Override
    public void stop() {

    }
}
