/*
 * Draws a focus marker at a given point. The focusing and focused states differ only in drawable,
 * and both post message 5 to the main-looper handler. The unlock state swaps in the lock drawable
 * and starts the animation built from the two animators.
 */
package focusui;

import android.content.Context;
import android.graphics.Point;

import androidx.annotation.NonNull;

import com.huawei.camera2.R;
import com.huawei.camera2.ui.element.SmartFocusZoomCommonIndicator;
import com.huawei.camera2.ui.utils.UiUtil;

public final class FocusZoomIndicator extends SmartFocusZoomCommonIndicator {
    /**
     * Creates the handler on the main looper, loads the default drawable and the unlock animator
     * set, sets up the focused animation, and ends with hide(true), so a show method must be
     * called before the marker appears.
     */
    public FocusZoomIndicator(@NonNull Context context) {
        super(context);
        priority = 4;
        handler = new MainHandler(context.getMainLooper());
        focusDrawable = context.getDrawable(R.drawable.icon_autofocus_green);
        focusUnlockAnimation = UiUtil.getAnimatorSetWithInterpolate(R.animator.smart_focus_poly2_in,
                R.animator.smart_focus_poly2_out);
        initFocusedAnimation();
        hide(true);
    }

    public void showFocusAt(Point point) {
        this.setFocusPosOnUiThread(point, R.drawable.icon_autofocus_green_focusing);
        handler.sendEmptyMessage(5);
    }

    public void showFocusedAt(Point point) {
        this.setFocusPosOnUiThread(point, R.drawable.icon_autofocus_green);
        handler.sendEmptyMessage(5);
    }

    public void showUnlockAt(Point point) {
        // This flag is set only here; showFocusAt and showFocusedAt leave it as they find it.
        this.isNeedSetVisibilityGoneWhenCancel = true;
        this.setFocusPosOnUiThread(point, R.drawable.icon_zoomlock);
        this.startAnimation();
    }
}
