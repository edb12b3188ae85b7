package com.huawei.camera2.function.smartfocus;

import android.content.Context;
import android.graphics.Point;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.ui.element.SmartFocusZoomCommonIndicator;
import com.huawei.camera2.ui.utils.UiUtil;

/**
 * Touch indicator for smart focus locking; shows caution, lock or unlock icons at a screen point,
 * starting hidden.
 */
public class SmartFocusLockIndicator extends SmartFocusZoomCommonIndicator {
    /**
     * constructor function.
     *
     * @param context application context
     */
    public SmartFocusLockIndicator(@NonNull Context context) {
        super(context);
        priority = 4;
        handler = new MainHandler(context.getMainLooper());
        focusDrawable = context.getDrawable(R.drawable.ic_smart_chase_locking_shallow);
        focusUnlockAnimation = UiUtil.getAnimatorSetWithInterpolate(R.anim.indicator_touch_smart_focused_animator,
                R.anim.focus_interpolator_type_b);
        initFocusedAnimation();
        // Start hidden so nothing shows until a show call positions the indicator.
        hide(true);
    }

    /**
     * Called in caution position when action move is invoke.
     *
     * @param coordinate event position
     */
    public void showCaution(Point coordinate) {
        // Unlike the zoom indicator, coordinate is passed on without a null check.
        setFocusPosOnUiThread(coordinate, R.drawable.ic_smart_chase_locking_error);
        // Message 5 is sent to the main-thread handler after the icon and position are set, for
        // the same step in showLock.
        handler.sendEmptyMessage(5);
    }

    /**
     * Called in lock position when action move is invoke.
     *
     * @param coordinate event position
     */
    public void showLock(Point coordinate) {
        setFocusPosOnUiThread(coordinate, R.drawable.ic_smart_chase_locking_shallow);
        handler.sendEmptyMessage(5);
    }

    /**
     * Called in unlock position when action up or cancel is invoke.
     *
     * @param coordinate event position
     */
    public void showUnlock(Point coordinate) {
        // Set before the animation starts so a later cancel also sets visibility to gone.
        isNeedSetVisibilityGoneWhenCancel = true;
        setFocusPosOnUiThread(coordinate, R.drawable.ic_smart_chase);
        // Unlock plays the unlock animation instead of sending message 5 like caution and lock.
        startAnimation();
    }
}
