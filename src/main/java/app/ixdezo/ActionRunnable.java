/*
 * Wraps one deferred call as a Runnable by storing an integer kind, a target and an argument, and
 * dispatching on the kind when run. Kinds 0 to 7 each route to a different static helper, for
 * example a split-screen status update, a surface-callback update, a toggle icon, a page switch or
 * a decision execution. Any other kind takes the default branch, which delivers a list to a
 * theme-load listener. The target and argument are cast only inside run, so a wrong pairing of
 * kind and objects fails with a ClassCastException there and not at construction.
 */
package app.ixdezo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.platform.service.IxdeZoStatusService;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.impl.cameraservice.surface.ServiceHostSurfaceProcessController;
import com.huawei.camera2.ui.element.drawable.layer.base.BaseInnerDrawable;
import com.huawei.camera2.ui.menu.list.ToggleWithDotView;
import com.huawei.camera2.ui.page.FullScreenPage;
import com.huawei.camera2.ui.page.PageSwitcher;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.decision.DecisionCallback;
import com.huawei.decision.DecisionUtil;

import app.shortcut.WatchConnectHelper;

import java.util.List;

import unnamed.ThemeLoadListener;
import unnamed.WatermarkResourceUtils;

/**
 * Instances are immutable, so one object can be posted to a handler or executor and run any number
 * of times with the same call.
 */
public final class ActionRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    /**
     * The caller must pass target and argument types matching the chosen kind, because run casts
     * them without checking.
     */
    public ActionRunnable(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Kind 0: the target is the render thread and the argument the new split-screen
                // status.
                IxdeZoRenderThread.setSplitScreenStatus((IxdeZoRenderThread) this.target, (IxdeZoStatusService.SplitScreenStatus) this.argument);
                return;
            case 1:
                ServiceHostSurfaceProcessController.updateAfterCreateSurfaceCallback((ServiceHostSurfaceProcessController) this.target, (CameraService.AfterCreateSurfaceCallback) this.argument);
                return;
            case 2:
                BaseInnerDrawable.invokeSwitchFrom((BaseInnerDrawable) this.target, (ModeConfiguration.ShutterButtonAnimatable) this.argument);
                return;
            case 3:
                ToggleWithDotView.runSetToggleIcon((ToggleWithDotView) this.target, (Drawable) this.argument);
                return;
            case 4:
                PageSwitcher.runSwitchOff((PageSwitcher) this.target, (FullScreenPage) this.argument);
                return;
            case 5:
                UiServiceImpl.applyUserUpdates((UiServiceImpl) this.target, (FunctionEnvironmentInterface) this.argument);
                return;
            case 6:
                // Kind 6 is the only case whose target is a String rather than an object to act
                // on.
                DecisionUtil.executeDecision((String) this.target, (DecisionCallback) this.argument);
                return;
            case 7:
                WatchConnectHelper.setPreviewBackground((Bitmap) this.target, (Activity) this.argument);
                return;
            default:
                // Every kind outside 0 to 7 ends here, so a mistyped kind silently becomes a
                // theme-load delivery.
                WatermarkResourceUtils.ProgressCallback progressCallback = (WatermarkResourceUtils.ProgressCallback) this.target;
                List list = (List) this.argument;
                String str = WatermarkResourceUtils.logTag;
                ((ThemeLoadListener) progressCallback).onThemesLoaded(list);
                return;
        }
    }
}
