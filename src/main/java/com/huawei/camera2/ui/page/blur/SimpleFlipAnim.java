/*
 * Makes a single view appear to flip: it rotates 90 degrees toward edge-on, then from the opposite
 * 90 degrees back to flat, while shrinking to 0.8 scale and growing back. The rotation axis and
 * sign follow the FlipDirection. setTargets must run before initAnims, because the animators are
 * bound to the target when they are built. setListener must also come before initAnims, since the
 * listener is attached only there. initAnims must run before startBeginAnims or isAnimStarted,
 * which use the built set. updateFlipDirection rebuilds the animators for the new direction.
 */
package com.huawei.camera2.ui.page.blur;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.util.FlipDirection;

import java.util.Arrays;
import java.util.List;

/**
 *  Flips a single target view in the given direction.
 */
public class SimpleFlipAnim implements LensFlipAnim {
    private static final String TAG = "SimpleFlipAnim";
    private static final float ROTATE_90 = 90.0f;
    private static final float VIEW_CAMERA_DISTANCE_SCALE = 5.0f;
    private static final long ANIM_DURATION_FRONT_HALF = 220;
    private static final long ANIM_DURATION_SECOND_HALF = 280;
    private static final float ZOOM_MIN = 0.8f;
    private FlipDirection flipDirection;
    private AnimatorSet flipAnimSet;
    private View target;
    private float moderateDistance;
    private FlipAnimListener listener;

    /**
     * SimpleFlipAnim construction
     * @param flipDirection FlipDirection
     */
    public SimpleFlipAnim(@NonNull FlipDirection flipDirection) {
        this.flipDirection = flipDirection;
    }

    @Override
    public void setListener(FlipAnimListener listener) {
        this.listener = listener;
    }

    @Override
    public void setTargets(@NonNull List<View> views) {
        // Only the first view is used; when the list is empty or starts with null, the previous
        // target is kept.
        if (views.isEmpty() || views.get(0) == null) {
            Log.error(TAG, "set target failed.");
            return;
        }
        target = views.get(0);
        // Stored now and applied in startBeginAnims; a larger camera distance lessens perspective
        // distortion during the 3D rotation, e.g. 1000 becomes 5000.
        moderateDistance = target.getCameraDistance() * VIEW_CAMERA_DISTANCE_SCALE;
    }

    @Override
    public void updateFlipDirection(FlipDirection flipDirection) {
        this.flipDirection = flipDirection;
        // The set is rebuilt because the axis and the angles are fixed when the animators are
        // created.
        initAnims();
    }

    @Override
    public void initAnims() {
        // Scale goes 1.0 to 0.8 over 220 ms, then 0.8 back to 1.0 over 280 ms, matching the two
        // rotation halves.
        ValueAnimator animatorZoom = getZoomAnimator(new float[]{1.0f, ZOOM_MIN}, ANIM_DURATION_FRONT_HALF);
        ValueAnimator animatorZoomSecond = getZoomAnimator(new float[]{ZOOM_MIN, 1.0f}, ANIM_DURATION_SECOND_HALF);

        List<Float> list = getRotateValues();
        ValueAnimator animatorRotateHalf = getRotateAnimator(new float[]{list.get(0), list.get(1)},
                ANIM_DURATION_FRONT_HALF, DevkitUiUtil.getInterpolator(R.anim.fast_out_slow_in_quarter));
        ValueAnimator animatorRotateHalf2 = getRotateAnimator(new float[]{list.get(2), list.get(3)},
                ANIM_DURATION_SECOND_HALF, DevkitUiUtil.getInterpolator(R.anim.fast_out_slow_in_three_quarter));
        flipAnimSet = new AnimatorSet();

        // The first rotation and the first zoom run together; the second rotation and the second
        // zoom both start when the first rotation ends, so the flip takes 500 ms in total.
        flipAnimSet.play(animatorRotateHalf).with(animatorZoom).before(animatorRotateHalf2).before(animatorZoomSecond);
        if (listener != null) {
            // A new adapter is added on each rebuild; listener changes after initAnims apply only
            // at the next rebuild.
            flipAnimSet.addListener(new FlipListenerAdapter(AnimType.SIMPLE_FLIP, listener));
        }
    }

    /**
    * Rotation animator of the target
    *
    * @return rotation animator
    */
    private ValueAnimator getRotateAnimator(float[] rotateProgress, long duration, TimeInterpolator timeInterpolator) {
        String rotatePropertyName = getRotatePropertyName();
        ValueAnimator rotateAnimator = ObjectAnimator.ofFloat(target, rotatePropertyName, rotateProgress);
        rotateAnimator.setInterpolator(timeInterpolator);
        rotateAnimator.setDuration(duration);
        return rotateAnimator;
    }

    private String getRotatePropertyName() {
        String rotationPropertyName = "rotationY";
        // Down-to-up and up-to-down flips turn around the horizontal axis (rotationX); every other
        // direction turns around the vertical axis (rotationY).
        if (flipDirection != FlipDirection.FLIP_DIRECTION_DOWN2UP
                && flipDirection != FlipDirection.FLIP_DIRECTION_UP2DOWN) {
            return rotationPropertyName;
        } else {
            return "rotationX";
        }
    }

    /**
     * Returns start and end angles for both halves. For LEFT2RIGHT or DOWN2UP this is 0 to 90,
     * then -90 to 0. Other directions use the mirrored signs. The jump between 90 and -90 happens
     * while the view is edge-on, so it cannot be seen.
     */
    private List<Float> getRotateValues() {
        Float rotationMinus90 = -ROTATE_90;
        Float rotation90 = ROTATE_90;
        Float rotation0 = 0.0f;
        List<Float> list;
        if (flipDirection == FlipDirection.FLIP_DIRECTION_LEFT2RIGHT
                || flipDirection == FlipDirection.FLIP_DIRECTION_DOWN2UP) {
            list = Arrays.asList(rotation0, rotation90, rotationMinus90, rotation0);
        } else {
            list = Arrays.asList(rotation0, rotationMinus90, rotation90, rotation0);
        }
        return list;
    }

    private ValueAnimator getZoomAnimator(float[] rotateProgress, long duration) {
        ValueAnimator zoomAnimator = ValueAnimator.ofFloat(rotateProgress);
        zoomAnimator.setInterpolator(DevkitUiUtil.getInterpolator(R.anim.fast_out_slow_in));
        zoomAnimator.setDuration(duration);
        zoomAnimator.addUpdateListener(this::onZoomUpdate);
        return zoomAnimator;
    }

    /**
     * Applies the animated value to both axes, so the view shrinks evenly without distortion.
     */
    public void onZoomUpdate(ValueAnimator animation) {
        Float value = (Float) animation.getAnimatedValue();
        target.setScaleX(value);
        target.setScaleY(value);
    }

    @Override
    public void startBeginAnims() {
        // Forces the view visible and opaque, so the flip shows even if the view was hidden or
        // faded.
        target.setVisibility(View.VISIBLE);
        target.setAlpha(1.0f);
        target.setCameraDistance(moderateDistance);
        flipAnimSet.start();
    }

    @Override
    public void startEndAnims() {
        // not support this function
    }

    @Override
    public boolean isAnimStarted() {
        return flipAnimSet.isStarted();
    }
}
