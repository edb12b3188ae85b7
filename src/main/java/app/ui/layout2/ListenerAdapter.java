/*
 * One object implements three listener interfaces around a single untyped target. Each callback
 * casts the target to the type it needs, so an instance suits only the callback that matches its
 * target. Zoom value changes go to a static zoom handler, a scroll-bar refresh reactivates an
 * effect scroll bar's adapter, and a rotation is applied to a rotating linear layout.
 */
package app.ui.layout2;

import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.function.effect.newux.EffectRotateOptionImageScrollBar;
import com.huawei.camera2.function.effect.newux.XmageRotateOptionImageScrollBar;
import com.huawei.camera2.function.zoom.NextGenerationZoomFunction;
import com.huawei.camera2.commonui.RotateLinearLayout;
import com.huawei.camera2.utils.RotateHelper;

/**
 * ListenerAdapter, the adapter of some of the listeners
 */
public final class ListenerAdapter implements XmageRotateOptionImageScrollBar.RefreshScrollBarListener,
        MenuConfiguration.ValueChangedListener, RotateHelper.OnSetRotationListener {

    public final Object target;

    public ListenerAdapter(Object target) {
        this.target = target;
    }

    @Override
    public void onValueChanged(String key, boolean animation) {
        // Requires target to be a NextGenerationZoomFunction; any other type throws ClassCastException.
        NextGenerationZoomFunction.handleUiZoomValue((NextGenerationZoomFunction) target, key, animation);
    }

    @Override
    public void onRefreshScrollBarListener() {
        ((EffectRotateOptionImageScrollBar)target).activateAdapter();
    }

    @Override
    public void setRotation(int degree) {
        ((RotateLinearLayout)target).setRotation(degree);
    }
}
