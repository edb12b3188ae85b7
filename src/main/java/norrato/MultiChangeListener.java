/*
 * Implements four listener interfaces on one object, each casting the held target to its own type.
 * Rotation-angle, menu-value and zoom-state callbacks ignore the index. Only the int rotation
 * callback uses the index to choose between a text group view and an AR capture drawable. An
 * instance should therefore be registered only for the callback that matches its target's type.
 */
package norrato;

import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.function.zoom.NextGenerationZoomFunction;
import com.huawei.camera2.ui.ZoomUtils;
import com.huawei.camera2.ui.element.FunctionalTextGroupView;
import com.huawei.camera2.ui.element.drawable.mode.ArCaptureDrawable;
import com.huawei.camera2.ui.render.zoom.ZoomStateManager;
import com.huawei.camera2.utils.RotateHelper;

import unnamed.RotateListener;
import unnamed.RotationState;

/**
 * Listener for several kinds of change events, dispatching to the held target.
 */
public final class MultiChangeListener implements MenuConfiguration.ValueChangedListener, ZoomStateManager.OnZoomStateChangeListener,
        RotateHelper.OnSetRotationListener, RotateListener {
    public final int method;
    public final Object object;

    public MultiChangeListener(Object object, int method) {
        this.method = method;
        this.object = object;
    }

    /**
     * Stores the angle on the state object first, so the refresh that follows runs after the new
     * angle is already in place.
     */
    @Override
    public final void onRotate(float angle) {
        ((RotationState) object).angle = angle;
        ((RotationState) object).refresh();
    }

    /**
     * Only the key is forwarded to the magic sky effect; the boolean is ignored.
     */
    @Override
    public final void onValueChanged(String key, boolean flag) {
        NorraToScene2Extension.applyMagicSkyEffect((NorraToScene2Extension) object, key);
    }

    @Override
    public final void onZoomStateChangeListener(ZoomUtils.State zoomState) {
        NextGenerationZoomFunction.onZoomStateInit((NextGenerationZoomFunction) object, zoomState);
    }

    /**
     * Index 2 rotates a FunctionalTextGroupView directly, and every other index applies the degree
     * to an ArCaptureDrawable.
     */
    @Override
    public final void setRotation(int rotation) {
        switch (method) {
            case 2:
                ((FunctionalTextGroupView) object).setRotation(rotation);
                break;
            default:
                ArCaptureDrawable.applyRotateDegree((ArCaptureDrawable) object, rotation);
                break;
        }
    }
}
