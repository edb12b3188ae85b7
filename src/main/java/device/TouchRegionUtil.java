package device;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.camera2.utils.UIUtil;

/**
 * Touch region checks outlined from the treasure box panel.
 */
public final class TouchRegionUtil {
    private TouchRegionUtil() {
    }

    /**
     * Whether the touch falls on the view's area on screen; a missing view or event never matches.
     *
     * @param view the view
     * @param event the touch event, in raw screen coordinates
     * @return true when the touch is inside the view, edges included
     */
    public static boolean isTouchInView(View view, MotionEvent event) {
        if (view == null || event == null) {
            return false;
        }
        // Raw coordinates are screen-based, and the casts drop the fractions toward zero. A new
        // Rect is passed on each call, so calls share none.
        return UIUtil.isPointInView(view, (int) event.getRawX(), (int) event.getRawY(), new Rect());
    }
}
