/*
 * Holds one target and implements three listener interfaces, each forwarding to a static handler
 * on a different class. Every callback casts the same target, so an instance only works for the
 * interface whose handler type matches the object it was built with.
 */
package app.uicallback;

import com.huawei.camera2.function.effect.newux.EffectRotateOptionImageScrollBarAdapter;
import com.huawei.camera2.ui.render.OnZoomChangeListener;
import com.huawei.camera2.uiservice.container.curvearea.CurveBarLayout;
import com.huawei.camera2.uiservice.container.settingmenu.StickerPage;
import com.huawei.camera2.utils.RotateHelper;
import com.huawei.uikit.hwdotspageindicator.widget.HwDotsPageIndicatorInteractor;

public final class IndicatorClickListener implements RotateHelper.OnSetRotationListener,
        OnZoomChangeListener.VisibilityChangeListener, HwDotsPageIndicatorInteractor.OnClickListener {
    public final Object target;

    public IndicatorClickListener(Object target) {
        this.target = target;
    }

    @Override
    public final void onVisibilityChanged(boolean isZoomBarShow) {
        // target must be a CurveBarLayout here, or the cast throws ClassCastException.
        CurveBarLayout.setZoomBarShown((CurveBarLayout) target, isZoomBarShow);
    }

    @Override
    public final void onClick(int prevIndex, int newIndex) {
        // target must be a StickerPage, and both indices are passed through unchanged.
        StickerPage.onIndicatorClick((StickerPage) target, prevIndex, newIndex);
    }

    @Override
    public final void setRotation(int rotation) {
        // target must be an EffectRotateOptionImageScrollBarAdapter, and the rotation is passed
        // through as given.
        EffectRotateOptionImageScrollBarAdapter.applyRotation((EffectRotateOptionImageScrollBarAdapter) target, rotation);
    }
}
