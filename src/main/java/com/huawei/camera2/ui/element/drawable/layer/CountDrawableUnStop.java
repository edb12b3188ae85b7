/*
 * Combines a count ring and a video shutter drawable into one layered shutter-button drawable,
 * with the ring drawn beneath the video layer. The isCounting flag tracks a running count: start
 * and show set it, stop and reset clear it, and the ring's end runnable clears it and stops the
 * video layer when the count finishes. While counting, or while the ring is running, presses and
 * cancels are ignored. Voice capture callbacks, switching, auto animation and end-runnable
 * clearing are passed straight to the video layer.
 */
package com.huawei.camera2.ui.element.drawable.layer;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView;

import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.ui.element.drawable.OnMireNoStateChangedListener;
import com.huawei.camera2.ui.element.drawable.layer.base.VideoDrawableUnStop;
import com.huawei.camera2.ui.element.drawable.unit.CountRingDrawable;

public class CountDrawableUnStop extends LayerDrawable implements ModeConfiguration.ShutterButtonAnimatable, OnMireNoStateChangedListener {
    /**
     * Set once in the constructor and its end runnable is wired in init, so it must not be null.
     */
    protected CountRingDrawable countRingDrawable;
    protected VideoDrawableUnStop videoDrawable;

    /**
     * True from start or show until stop, reset or the ring's end runnable runs.
     */
    protected boolean isCounting;

    public CountDrawableUnStop(VideoDrawableUnStop videoDrawable, CountRingDrawable countRingDrawable) {
        // Array order sets draw order: the ring is the bottom layer and the video drawable is
        // drawn over it.
        super(new Drawable[]{countRingDrawable, videoDrawable});
        this.countRingDrawable = countRingDrawable;
        this.videoDrawable = videoDrawable;
        init();
    }

    // 语音拍照回调
    @Override
    public void onMireNoStart() {
        videoDrawable.onMireNoStart();
    }

    @Override
    public void onMireNoStartFailure() {
        // A failed start is handled like a stop, forwarding onMireNoStop to the video layer.
        onMireNoStop();
    }

    @Override
    public void onMireNoStop() {
        videoDrawable.onMireNoStop();
    }

    @Override
    public void onMireNoPause() {
        videoDrawable.onMireNoPause();
    }

    @Override
    public void onMireNoResume() {
        videoDrawable.onMireNoResume();
    }

    private void init() {
        // Runs when the ring's count ends: it stops the video layer and marks counting as over,
        // which lets onPressed and onCancel reach the video layer again.
        countRingDrawable.getConfiguration().setEndRunnable(new Runnable() {
            @Override
            public void run() {
                videoDrawable.stop();
                isCounting = false;
            }
        });
    }

    public boolean isCounting() {
        return isCounting;
    }

    @Override
    public boolean onPressed() {
        // While a count is active, presses return false without reaching the video layer.
        if (isCounting || countRingDrawable.isRunning()) {
            return false;
        }
        return videoDrawable.onPressed();
    }

    @Override
    public void onCancel() {
        if (isCounting || countRingDrawable.isRunning()) {
            return;
        }
        videoDrawable.onCancel();
    }

    @Override
    public void switchButtonStatus(boolean disable) {
        // Do nothing
    }

    @Override
    public void start() {
        if (isCounting) {
            return;
        }
        // The video layer starts before the ring, and the flag is set last; a second call while
        // counting does nothing.
        videoDrawable.start();
        countRingDrawable.start();
        isCounting = true;
    }

    @Override
    public void show() {
        // Like start, a repeated show while counting is a no-op.
        if (isCounting) {
            return;
        }
        videoDrawable.show();
        countRingDrawable.show();
        isCounting = true;
    }

    @Override
    public void stop() {
        if (!isCounting) {
            return;
        }
        // Only the ring is stopped here; the video layer is not touched.
        countRingDrawable.stop();
        isCounting = false;
    }

    @Override
    public boolean isRunning() {
        // Reports running if either layer is still animating, even after isCounting has been
        // cleared.
        return videoDrawable.isRunning() || countRingDrawable.isRunning();
    }

    @Override
    public void switchTo(ImageView view, ModeConfiguration.ShutterButtonAnimatable fromDrawable, ModeConfiguration.ShutterButtonAnimatable toDrawable) {
        videoDrawable.switchTo(view, fromDrawable, toDrawable);
    }

    @Override
    public void switchFrom(ModeConfiguration.ShutterButtonAnimatable CountDrawableUn, ModeConfiguration.ShutterButtonAnimatable toDrawable) {
        videoDrawable.switchFrom(CountDrawableUn, toDrawable);
    }

    @Override
    public void clearEndRunnable() {
        videoDrawable.clearEndRunnable();
    }

    @Override
    public void reset() {
        videoDrawable.reset();
        if (countRingDrawable.isRunning()) {
            countRingDrawable.stop();
        }
        // Besides stopping the ring, reset sets its alpha to zero so the ring layer is invisible
        // afterwards.
        countRingDrawable.setAlpha(0);
        isCounting = false;
    }

    @Override
    public void startLoading() {
        // Empty implementation
    }

    @Override
    public void completeLoading() {
        // Empty implementation
    }

    @Override
    public void startAutoAnimation() {
        videoDrawable.startAutoAnimation();
    }
}
