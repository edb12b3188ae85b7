/*
 * Scroll bar animation controller that adds one behavior: resetting the bar's bottom margin to a
 * given dp value. The show and hide animations themselves come from the base class.
 */
package norrato;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.camera2.ui.container.effectbar.AnimationControllerBase;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

public final class ScrollBarAnimationController extends AnimationControllerBase {
    private static final String TAG = "AnimationController";

    @SuppressLint("NewApi")
    public ScrollBarAnimationController() {
    }

    @Override
    public void resetScrollBarLayout(View view, int height) {
        androidx.fragment.app.IntLog.debugInt("resetScrollBarLayout: ", height, TAG);
        if (view == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if (params == null) {
            Log.error(TAG, "resetScrollBarLayout: layoutParams is null");
            return;
        }
        params.bottomMargin = AppUtil.dpToPixel(height);
        view.setLayoutParams(params);
        // Requests a layout pass so the new margin takes effect.
        view.requestLayout();
    }
}
