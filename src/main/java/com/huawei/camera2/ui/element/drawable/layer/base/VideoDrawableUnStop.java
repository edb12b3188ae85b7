package com.huawei.camera2.ui.element.drawable.layer.base;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.huawei.camera2.ui.element.drawable.unit.CircleDrawable;
import com.huawei.camera2.utils.Log;

/**
 * Video shutter button animation class.
 * It provides animations for various states,
 * and the implementation logic is based on the inner drawable at the bottom.
 */
public class VideoDrawableUnStop extends BaseInnerDrawable {
    private static final String TAG = VideoDrawableUnStop.class.getSimpleName();
    /**
     * Constructor of VideoDrawableUnStop.
     *
     * @param context         The instances of the classes
     * @param circleDrawables Array of circle drawables
     * @param recordDrawable  recordDrawable
     */
    public VideoDrawableUnStop(final Context context, final CircleDrawable[] circleDrawables, final CircleDrawable recordDrawable) {
        // Only three circle layers; no rect is passed to setDrawables, so rect-specific base
        // behavior must accept null.
        super(context, new Drawable[]{circleDrawables[0], circleDrawables[1], circleDrawables[2]});
        setDrawables(circleDrawables, null);
    }

    @Override
    public boolean isRunning() {
        return midDrawable.isRunning() || miniDrawable.isRunning();
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public void show() {
        // Recording never morphs into a rect; show only cancels the pressed state.
        onCancel();
    }

    @Override
    public void start() {
        super.start();
        Log.debug(TAG, "start outDrawable.setAlpha 0");
        outDrawable.setAlpha(0);
    }

    @Override
    public void stop() {
        if (status == 0) {
            return;
        }
        Log.debug(TAG, "stop outDrawable.setAlpha 0");
        // The ring is hidden first, then faded back in over 150 ms.
        outDrawable.setAlpha(0);
        outDrawable
                .getConfiguration()
                .setInterpolator(standardInterporlator)
                .setFadeType(1)
                .setFadeDuration(150L);
        outDrawable.start();
        status = 0;
    }
}
