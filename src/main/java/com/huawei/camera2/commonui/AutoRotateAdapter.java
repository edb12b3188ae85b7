/*
 * Keeps a set of registered views turned to match the device orientation, driven by orientation
 * events from the activity bus. Views come in as AutoRotateParams and are sorted into an animated
 * list and a non-animated list. An orientation event maps the degree and updates text width and
 * translation for the animated list. requestRotation then either starts the shared ValueAnimator,
 * whose frames call setRotation for the animated list, or sets both lists at once. setRotation
 * records currentDegree and posts the rotation, the listener callback and alpha-scaled
 * translations to the main thread, while targetDegree keeps the last requested angle for
 * forceRefresh.
 */
package com.huawei.camera2.commonui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.RotationUtil;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * This class designed for making the view which need rotations automatically for different orientations.
 */
public class AutoRotateAdapter {
    private static final String TAG = AutoRotateAdapter.class.getSimpleName();
    private static final long ROTATE_DURING_TIME_MS = 420;
    /**
     * Width cap put back on text views when the angle returns to 0 or 180.
     */
    private static final int MAX_TEXT_WIDTH = AppUtil.dpToPixel(96); // 96dp correspond to max width of view
    private static final int DIVIDE_HALF = 2;
    private final ValueAnimator valueAnimator;
    /**
     * Views turned through the ValueAnimator. Only these get text-width and translation updates in
     * updateTranslateForDegree.
     */
    private List<AutoRotateParams> listParamsEnableAnim = new ArrayList<>(10);
    private List<AutoRotateParams> listParamsDisableAnim = new ArrayList<>(10);
    /**
     * Last degree handed to setRotation, which may be negative after the shortest-path adjustment.
     * It stays -1 until the first rotation.
     */
    private int currentDegree = -1;
    private int targetDegree;

    /**
     * Interface about the callback when rotation changes
     *
     */
    interface OnRotationChangedListener {
        void onRotationChanged(int newDegree);
    }

    /**
     * Class descriptions of view need to be rotated,
     * with the properties of whether enable animation, the view rotation callback and translation parameters
     *
     */
    public static class AutoRotateParams {
        View view;
        int translateX;
        int translateY;
        int realHeight = -1;
        /**
         * A value of -1 keeps the view out of max-width and translation alignment in
         * updateTranslateForDegree.
         */
        int maxWidthAfterRotate90Degree = -1;
        OnRotationChangedListener rotationChangedListener;
        private boolean isAnimationEnabled = true;

        public AutoRotateParams(View view) {
            this.view = view;
        }

        public AutoRotateParams setAnimationEnabled(boolean animationEnabled) {
            isAnimationEnabled = animationEnabled;
            return this;
        }

        public AutoRotateParams setRotationChangeListener(OnRotationChangedListener rotationChangeListener) {
            this.rotationChangedListener = rotationChangeListener;
            return this;
        }

        public AutoRotateParams setTranslateX(int translateX) {
            this.translateX = translateX;
            return this;
        }

        public AutoRotateParams setTranslateY(int translateY) {
            this.translateY = translateY;
            return this;
        }

        public AutoRotateParams setViewSizeData(int realHeight, int maxWidthAfterRotate90Degree) {
            this.realHeight = realHeight;
            this.maxWidthAfterRotate90Degree = maxWidthAfterRotate90Degree;
            return this;
        }
    }

    public AutoRotateAdapter(Context context) {
        Bus bus = ActivityUtil.getBus(context);
        if (bus != null) {
            GlobalChangeEvent.OrientationChanged event = RotationUtil.getStickerOrientationEvent(bus);
            // No views are registered yet, so this first call only sets currentDegree and
            // targetDegree from the sticky orientation.
            onOrientationChanged(event);
            bus.register(this);
        }
        valueAnimator = new ValueAnimator();
        valueAnimator.setDuration(ROTATE_DURING_TIME_MS);
        // Each frame hands the interpolated angle to setRotation for the animated list only. The
        // non-animated list was already set to the final angle when the animation started.
        valueAnimator.addUpdateListener(animation -> {
            Object value = animation.getAnimatedValue();
            if (value instanceof Integer) {
                setRotation((Integer) value, listParamsEnableAnim);
            }
        });
    }

    public static AutoRotateAdapter getInstance(Context context) {
        return ActivityUtil.getCameraEnvironment(context).get(AutoRotateAdapter.class);
    }

    private void refreshRotation() {
        // Reapplies the last requested angle without animation, which also recomputes text widths
        // and translations for the animated list.
        requestRotation(targetDegree, false);
    }

    private void updateTranslateForDegree(int degree) {
        for (AutoRotateParams filteredParam : listParamsEnableAnim) {
            View rotatableView = filteredParam.view;
            // True at 90 and 270, and also at negative angles such as -90, which is why the
            // absolute value is taken.
            if (Math.abs(degree) % 180 == 90) {
                // need to make some restrict to mitigate some overflow problem of the text
                if (filteredParam.maxWidthAfterRotate90Degree != -1
                    && rotatableView instanceof TextView
                    && filteredParam.maxWidthAfterRotate90Degree <= rotatableView.getMeasuredWidth()) {
                    ((TextView) rotatableView).setMaxWidth(filteredParam.maxWidthAfterRotate90Degree);
                    // Posted so the translation is computed from the size measured after the new
                    // max width takes effect.
                    rotatableView.post(() -> alignTranslate(filteredParam, rotatableView));
                }
            } else {
                if (filteredParam.maxWidthAfterRotate90Degree != -1 && rotatableView instanceof TextView) {
                    ((TextView) rotatableView).setMaxWidth(MAX_TEXT_WIDTH);
                    // At 0 or 180 the alpha factor in setRotation is 0, so this translation is
                    // stored but gives no visible offset until the view turns again.
                    filteredParam.setTranslateX(calcAlignRightTranslateX(rotatableView));
                }
            }
        }
    }

    public static int calcAlignRightTranslateX(@NonNull View rotatableView) {
        // Shift that puts the right edge of the view, turned 90 degrees about its center, where
        // the unturned right edge was. For example, 200 wide and 40 high gives (200 - 40) / 2 =
        // 80.
        return (rotatableView.getMeasuredWidth() - rotatableView.getMeasuredHeight()) / DIVIDE_HALF;
    }

    public void add(AutoRotateParams params) {
        if (params == null) {
            Log.debug(TAG, "params is null");
            return;
        }
        // Removing first keeps one entry per view across both lists. Re-adding a view with a
        // different animation flag therefore moves it rather than duplicating it.
        remove(params.view);
        List<AutoRotateParams> filteredList = params.isAnimationEnabled ? listParamsEnableAnim : listParamsDisableAnim;
        filteredList.add(params);
    }

    public void forceRefresh() {
        // Posted to the main thread, so the refresh runs there rather than inline on the caller's
        // thread.
        HandlerThreadUtil.runOnMainThread(this::refreshRotation);
    }

    @Subscribe(sticky = false)
    public final void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged orientationEvent) {
        if (orientationEvent.getOrientationChanged() == -1) {
            return;
        }

        int degree = orientationEvent.getOrientationChanged();
        // 90 and 270 are swapped, so the views turn opposite to the reported orientation. Other
        // values, including 0 and 180, pass through unchanged.
        if (degree == 90) {
            degree = 270;
        } else if (degree == 270) {
            degree = 90;
        } else {
            Log.debug(TAG, "no need to adjust orientation" );
        }
        updateTranslateForDegree(degree);
        // The event produced by the bus registration call is applied instantly, and later events
        // animate.
        requestRotation(degree, !orientationEvent.isProducedByRegisterCall());
    }

    @SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
    /**
     * Whether the params were registered for the view (the filter {@link #remove} drops them by).
     *
     * @param view the view
     * @param params registered params
     * @return true when the params belong to the view
     */
    public static boolean isMatchingParams(View view, AutoRotateParams params) {
        // Compares references, so only the same View instance matches.
        return params.view == view;
    }

    /**
     * Whether the params are to be unbound with the view, that is, registered for it (see
     * {@link #remove}).
     *
     * @param view the view
     * @param params registered params
     * @return true when the params belong to the view
     */
    public static boolean isUnboundParams(View view, AutoRotateParams params) {
        return params.view == view;
    }

    public void remove(View view) {
        // Matching is by identity over both lists, so the view is dropped from whichever list
        // holds it.
        listParamsEnableAnim.removeIf(params -> params.view == view);
        listParamsDisableAnim.removeIf(params -> params.view == view);
    }

    private static void applyRotationToParams(List filteredList, int degree, float alpha) {
        for (AutoRotateParams params : (List<AutoRotateParams>) filteredList) {
            params.view.setRotation(degree);
            if (params.rotationChangedListener != null) {
                params.rotationChangedListener.onRotationChanged(degree);
            }
            // Translations are scaled by alpha: full at 90 and 270, none at 0 and 180.
            params.view.setTranslationX(params.translateX * alpha);
            params.view.setTranslationY(params.translateY * alpha);
        }
    }

    private static void alignTranslate(AutoRotateParams params, View rotatableView) {
        params.setTranslateX(calcAlignRightTranslateX(rotatableView));
        params.setTranslateY((params.realHeight - rotatableView.getMeasuredHeight()) / DIVIDE_HALF);
    }

    private void requestRotation(int degree, boolean animationEnabled) {
        if (animationEnabled) {
            if (valueAnimator.isRunning()) {
                Log.debug(TAG, "requestRotation cancel anim");
                valueAnimator.cancel();
            }
            // In animated mode, a request for the current angle starts nothing, though
            // targetDegree is still updated below.
            if (degree != currentDegree) {
                // take the shorter way round
                if (currentDegree - degree > 180) {
                    while (currentDegree - degree > 180) {
                        degree += 360;
                    }
                } else if (degree - currentDegree > 180) {
                    while (degree - currentDegree > 180) {
                        degree -= 360;
                    }
                } else {
                    Log.debug(TAG, "no need to adjust degree");
                }
                Log.debug(TAG, "requestRotation anim " + currentDegree + "=>" + degree);
                valueAnimator.setIntValues(currentDegree, degree);
                valueAnimator.start();
                // The non-animated views jump to the end angle at once. This also sets
                // currentDegree, which the animator's later frames overwrite.
                setRotation(degree, listParamsDisableAnim);
            }
        } else {
            Log.debug(TAG, "requestRotation " + currentDegree + "=>" + degree);
            updateTranslateForDegree(degree);
            setRotation(degree, listParamsEnableAnim);
            setRotation(degree, listParamsDisableAnim);
        }

        // Stores the adjusted angle, for example -90, which refreshRotation later reapplies as is.
        targetDegree = degree;
    }

    private void setRotation(int degree, List<AutoRotateParams> filteredList) {
        this.currentDegree = degree;
        // Negative angles are moved up by one turn, so -90 becomes 270.
        int degreeWithStandarization = degree < 0 ? degree + 360 : degree;
        // Alpha is 1 minus the distance from 90 within a half turn, divided by 90. For 270, 270 %
        // 180 = 90 gives alpha 1; 0 or 180 gives alpha 0; 45 gives 1 - |45 - 90| / 90 = 0.5.
        float transparency = (float) Math.abs(((degreeWithStandarization % 180) - 90)) / 90.0f;
        float alpha = 1.0f - transparency;
        HandlerThreadUtil.runOnMainThread(true,
            () -> applyRotationToParams(filteredList, degreeWithStandarization, alpha));
    }

    /**
     * Animator update of a rotation: applies the animated degree to the views rotated with
     * animation, as the adapter's own update listener does.
     *
     * @param adapter the adapter to rotate
     * @param animator the rotation animator
     */
    public static void onAnimationUpdate(AutoRotateAdapter adapter, ValueAnimator animator) {
        // Does the same work as the adapter's own update listener, for an animator driven from
        // outside. Frames whose value is not an Integer are ignored.
        Object value = animator.getAnimatedValue();
        if (value instanceof Integer) {
            adapter.setRotation((Integer) value, adapter.listParamsEnableAnim);
        }
    }
}
