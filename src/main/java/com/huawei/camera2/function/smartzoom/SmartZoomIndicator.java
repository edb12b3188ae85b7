package com.huawei.camera2.function.smartzoom;

import android.content.Context;
import android.graphics.Point;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.ui.element.SmartFocusZoomCommonIndicator;
import com.huawei.camera2.ui.utils.UiUtil;

/**
 * Class to smart zoom indicator.
 */
public class SmartZoomIndicator extends SmartFocusZoomCommonIndicator {
    /**
     * the default constructor.
     *
     * @param context the context
     */
    public SmartZoomIndicator(@NonNull Context context) {
        super(context);
        priority = 4;
        handler = new MainHandler(context.getMainLooper());
        focusDrawable = context.getDrawable(R.drawable.ic_smart_chase_locking_shallow);
        focusUnlockAnimation = UiUtil.getAnimatorSetWithInterpolate(
                R.anim.indicator_touch_smart_focused_animator, R.anim.focus_interpolator_type_b);
        initFocusedAnimation();
        this.hide(true);
    }

    /**
     * Called in caution position when action move is invoke.
     *
     * @param coordinate event position
     */
    public void showCaution(Point coordinate) {
        // Null coordinates are ignored, so nothing is moved and no message is sent.
        if (coordinate != null) {
            setFocusPosOnUiThread(coordinate, R.drawable.ic_smart_chase_locking_error);
            handler.sendEmptyMessage(5);
        }
    }

    /**
     * Called in lock position when action move is invoke.
     *
     * @param coordinate event position
     */
    public void showLock(Point coordinate) {
        if (coordinate != null) {
            setFocusPosOnUiThread(coordinate, R.drawable.ic_smart_chase_locking_shallow);
            handler.sendEmptyMessage(5);
        }
    }

    /**
     * Called in unlock position when action up or cancel is invoke.
     *
     * @param coordinate event position
     */
    public void showUnlock(Point coordinate) {
        if (coordinate != null) {
            setFocusPosOnUiThread(coordinate, R.drawable.ic_smart_chase);
            // Unlike the focus lock indicator, unlock sends message 5 instead of starting the
            // unlock animation.
            handler.sendEmptyMessage(5);
        }
    }

    /**
     * Called when the target location has been sent: plays the focused animation at the position.
     *
     * @param coordinate event position
     */
    public void showFocused(Point coordinate) {
        if (coordinate != null) {
            // A cancel of the focused animation then also hides the indicator.
            isNeedSetVisibilityGoneWhenCancel = true;
            setFocusPosOnUiThread(coordinate, R.drawable.ic_smart_chase);
            startAnimation();
        }
    }

}
