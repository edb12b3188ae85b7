/*
 * One adapter serves four callback interfaces by forwarding each callback to a static helper or
 * method on the wrapped target. Each callback casts target to a different concrete type, so an
 * instance only works for the interface matching its target; calling any other callback throws
 * ClassCastException.
 */
package modeadapter;

import android.view.MotionEvent;

import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.function.thumbnail.ThumbnailViewExtension;
import com.huawei.camera2.function.zoom.ZoomFunction;
import com.huawei.camera2.ui.element.CameraSwitchOutCircleView;
import com.huawei.camera2.ui.element.SeekBarController;
import com.huawei.camera2.utils.RotateHelper;
import com.huawei.uikit.hwunifiedinteract.widget.HwGenericEventDetector;
import com.huawei.uikit.hwviewpager.widget.HwViewPager;

public final class ModeRequestAdapter
        implements Mode.Request, SeekBarController.DisableSlideListener, RotateHelper.OnSetRotationListener, HwGenericEventDetector.OnChangePageListener {
    public final Object target;

    public ModeRequestAdapter(Object target) {
        this.target = target;
    }

    @Override
    public final void apply(Mode mode) {
        ThumbnailViewExtension.addPostCaptureHandlers((ThumbnailViewExtension) this.target, mode);
    }

    @Override
    public final boolean onChangePage(float delta, MotionEvent event) {
        // Passes the pager, delta and event unchanged to HwViewPager.j and returns its result.
        return HwViewPager.j((HwViewPager) this.target, delta, event);
    }

    @Override
    public final void onDisableSlide(boolean disable) {
        ZoomFunction.updateZoomEnableState((ZoomFunction) this.target, disable);
    }

    @Override
    public final void setRotation(int rotation) {
        ((CameraSwitchOutCircleView) this.target).setRotation(rotation);
    }
}
