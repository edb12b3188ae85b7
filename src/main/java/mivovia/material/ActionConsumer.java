/*
 * Wraps one of three calls as a Consumer, chosen by the action code given at construction and
 * applied to the stored target and the accepted object. Code 0 passes a RulerTabState to
 * ModeTabBarController.unregisterApertureBus, code 1 adds a View to a ModeSwitcher, and any other
 * code stores the target as a BaseStickerView's verify policy.
 */
package mivovia.material;

import android.view.View;

import com.huawei.camera2.controller.ModeTabBarController;
import com.huawei.camera2.ui.container.modeswitch.view.switcher.ModeSwitcher;
import com.huawei.camera2.uiservice.renderer.RulerTabState;
import com.huawei.himie.vision.sticker.IStickViewOperationVerifyPolicy;
import com.huawei.himie.vision.sticker.view.BaseStickerView;

import java.util.function.Consumer;

public final class ActionConsumer implements Consumer
{
    public final int action;
    public final Object target;
    
    public ActionConsumer(final Object target, final int action) {
        this.action = action;
        this.target = target;
    }
    
    @Override
    public final void accept(final Object o) {
        // Target and argument are cast without checks, so a code paired with the wrong types
        // throws ClassCastException inside accept.
        switch (this.action) {
            default: {
                final IStickViewOperationVerifyPolicy verifyPolicy = (IStickViewOperationVerifyPolicy)this.target;
                final BaseStickerView stickerView = (BaseStickerView)o;
                // Only sets the field.
                stickerView.verifyPolicy = verifyPolicy;
                break;
            }
            case 1: {
                ModeSwitcher.addChildView((ModeSwitcher)this.target, (View)o);
                break;
            }
            case 0: {
                ModeTabBarController.unregisterApertureBus((ModeTabBarController)this.target, (RulerTabState)o);
                break;
            }
        }
    }
}
