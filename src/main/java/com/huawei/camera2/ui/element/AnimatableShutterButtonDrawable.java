/*
 * A two-layer shutter-button drawable, with the background at index 0 and the foreground above it.
 * update swaps both layers, and animateSwitchMode wraps that swap in a foreground fade out and
 * back in. The capture methods start or stop the layers that are DrawableElement, using the size
 * given to setLayoutSize.
 */
package com.huawei.camera2.ui.element;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.UIUtil;

import java.util.Arrays;

public class AnimatableShutterButtonDrawable extends LayerDrawable {
    private final static String TAG = AnimatableShutterButtonDrawable.class.getSimpleName();
    private final Activity activity;
    private int width;
    private int height;
    private Drawable background;
    private Drawable foreground;

    /**
     * @param activity   activity
     * @param background background
     * @param foreground foreground
     */
    public AnimatableShutterButtonDrawable(Activity activity, Drawable background, Drawable foreground) {
        super(new Drawable[]{background, foreground});
        Log.d(TAG, "init drawables " + background + "," + foreground);
        this.activity = activity;
        this.background = background;
        this.foreground = foreground;
        // Each non-null layer ends fully opaque at 255, and the second call changes the value from
        // 0 even if it was already 255.
        this.invalidateDrawables();
    }

    /**
     * update
     *
     * @param modeBackground modeBackground
     * @param modeForeground modeForeground
     */
    public void update(Drawable modeBackground, Drawable modeForeground) {
        // The outgoing layers are hidden with alpha 0 while the fields still refer to them.
        this.invalidateOldDrawables();
        this.background = modeBackground;
        this.foreground = modeForeground;
        // A null argument leaves that layer slot unchanged in the LayerDrawable. The field still
        // becomes null, so later fades and capture calls skip that layer.
        if (modeBackground != null) {
            Log.d(TAG, "update background " + modeBackground + "," + alphaStateInfo(modeBackground) +
                    "=>" + Arrays.toString(getState()));
            setDrawable(0, modeBackground);
            // The new layer takes this drawable's current state, so it matches the state shown
            // before the swap.
            modeBackground.setState(this.getState());
        }
        if (modeForeground != null) {
            Log.d(TAG, "update foreground " + modeForeground + "," + alphaStateInfo(modeForeground) +
                    "=>" + Arrays.toString(getState()));
            setDrawable(1, modeForeground);
            modeForeground.setState(this.getState());
        }
        this.invalidateDrawables();
        this.invalidateSelf();
    }

    private String alphaStateInfo(Drawable drawable) {
        return drawable.getAlpha() + "," +
                drawable.getBounds() + "," +
                Arrays.toString(drawable.getState());
    }

    private void invalidateOldDrawables() {
        if (this.foreground != null) {
            this.foreground.setAlpha(0);
        }
        if (this.background != null) {
            this.background.setAlpha(0);
        }
    }

    private void invalidateDrawables() {
        if (this.background != null) {
            this.background.setAlpha(0);
            this.background.setAlpha(255);
        }
        if (this.foreground != null) {
            this.foreground.setAlpha(0);
            this.foreground.setAlpha(255);
        }
    }

    /**
     * set layout size
     *
     * @param width  width
     * @param height height
     */
    public void setLayoutSize(int width, int height) {
        // These stay 0 until set, and animateCaptureStart passes them to each DrawableElement
        // layer.
        this.width = width;
        this.height = height;
    }

    /**
     * animate switch mode
     *
     * @param newDrawable newDrawable
     */
    public void animateSwitchMode(final ModeConfiguration.ShutterButtonDrawable newDrawable) {

        Log.d(TAG, "animateSwitchMode_to_invisible " + newDrawable);

        // This fades the current foreground with the values 255 and 50. The Runnable then restores
        // full alpha, swaps in the new layers and fades the new foreground with 50 and 255.
        UIUtil.animateDrawableWithFade(this.activity, this.foreground, 255, 50,
                new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "animateSwitchMode_to_visible " + String.valueOf(newDrawable));
                        // The foreground field is read when the Runnable runs, not when it was
                        // created.
                        if (foreground != null) {
                            AnimatableShutterButtonDrawable.this.foreground.setAlpha(255);
                        }

                        // newDrawable must not be null here, because its getters are called
                        // directly.
                        AnimatableShutterButtonDrawable.this.update(newDrawable.getBackground(), newDrawable.getForeground());

                        UIUtil.animateDrawableWithFade(activity, AnimatableShutterButtonDrawable.this.foreground, 50, 255, null);
                    }
                });
    }

    /**
     * animate capture start
     */
    public void animateCaptureStart() {
        Log.d(TAG, "animateCaptureStart");

        // Only layers that are DrawableElement animate; other layers ignore capture start and end.
        if (this.background instanceof DrawableElement) {
            ((DrawableElement) this.background).start(this.width, this.height);
        }

        if (this.foreground instanceof DrawableElement) {
            ((DrawableElement) this.foreground).start(this.width, this.height);
        }
    }

    /**
     * animate capture end
     */
    public void animateCaptureEnd() {
        Log.d(TAG, "animateCaptureEnd");

        // This stop mirrors animateCaptureStart and applies to the same layer types.
        if (this.background instanceof DrawableElement) {
            ((DrawableElement) this.background).stop();
        }

        if (this.foreground instanceof DrawableElement) {
            ((DrawableElement) this.foreground).stop();
        }

    }
}
