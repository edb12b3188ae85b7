/*
 * One callback object implements three listener interfaces, and the class its target must have
 * depends on which interface the caller uses. Reference-item checks and camera-switch results
 * ignore the type and cast the target directly, while rotation switches on it: 1 rotates a
 * functional text view, 2 goes to an animated drawable's handler and any other value to an option
 * view's handler. A target whose class does not fit the interface or type in use fails with
 * ClassCastException when the callback fires.
 */
package app.camera.control;

import android.view.View;

import com.huawei.camera2.function.zoom.NextGenerationZoomFunction;
import com.huawei.camera2.function.zoom.controller.ZoomControllerInterface;
import com.huawei.camera2.ui.element.FunctionalTextView;
import com.huawei.camera2.ui.element.drawable.mode.ArGifDrawable;
import com.huawei.camera2.ui.menu.item.AbstractOptionView;
import com.huawei.camera2.utils.RotateHelper;
import com.huawei.uikit.hwrecyclerview.widget.HwItemTouchHelperEx;
import com.huawei.uikit.hwrecyclerview.widget.HwLinearLayoutManagerEx;

/**
 * Shared callback whose target object is chosen by the type value.
 */
public final class ViewCallbacks implements ZoomControllerInterface.ZoomSwitchCameraEndListener,
        RotateHelper.OnSetRotationListener, HwLinearLayoutManagerEx.OnReferenceItemListener {
    public final int type;
    public final Object target;

    public ViewCallbacks(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final boolean isNeedRefreshReferenceLayout(View view) {
        return HwItemTouchHelperEx.c((HwItemTouchHelperEx) this.target, view);
    }

    @Override
    public final void onSwitchCameraEnd(boolean isSuccess) {
        NextGenerationZoomFunction.onSwitchCameraResult((NextGenerationZoomFunction) this.target, isSuccess);
    }

    @Override
    public final void setRotation(int degree) {
        int type = this.type;
        Object target = this.target;
        switch (type) {
            case 1:
                ((FunctionalTextView) target).setRotation(degree);
                return;
            case 2:
                ArGifDrawable.handleRotation((ArGifDrawable) target, degree);
                return;
            default:
                // The default branch also covers type 0 and negative values, so any type other
                // than 1 and 2 expects an option view.
                AbstractOptionView.handleRotation((AbstractOptionView) target, degree);
                return;
        }
    }
}
