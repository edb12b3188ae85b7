/*
 * Adapts one untyped target object to three listener interfaces. Each callback casts target to the
 * single type that callback needs and forwards the call to it. The object passed in must therefore
 * match the interface it is registered under; otherwise the cast throws ClassCastException when
 * the callback fires.
 */
package mivovia.material;

import com.huawei.camera2.function.effect.newux.EffectRotateOptionImageScrollBar;
import com.huawei.camera2.function.effect.newux.XmageRotateOptionImageScrollBar;
import com.huawei.camera2.impl.cameraservice.processor.BaseCaptureProcessor;
import com.huawei.camera2.ui.element.materialview.BaseMaterialTabView;
import com.huawei.servicehost.ServiceHostSession;

import java.util.List;

public final class CallbackAdapter implements BaseMaterialTabView.OnFavoriteTabClickListener, ServiceHostSession.CaptureStatusListener,
                                              XmageRotateOptionImageScrollBar.RefreshScrollBarListener {
    /**
     * Kept as Object so one adapter class can serve any of the three roles. Each method casts it
     * to its own type.
     */
    public final Object target;
    public CallbackAdapter(Object target) {
        this.target = target;
    }

    @Override
    public List onFavoriteTabClicked() {
        return MivoViaMaterialController.getFavoriteList((MivoViaMaterialController) target);
    }

    @Override
    public void onCaptureStatusArrived(int i) {
        BaseCaptureProcessor.updateCaptureStatus((BaseCaptureProcessor) target, i);
    }

    @Override
    public void onRefreshScrollBarListener() {
        ((EffectRotateOptionImageScrollBar) target).activateAdapter();
    }
}
