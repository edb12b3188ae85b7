/*
 * Packs one of several UI actions into a single Runnable type, so any can be posted to a handler
 * or executor. The opcode chooses the action, and the three untyped arguments are cast to the
 * types that action expects. The caller must pass arguments in the order and types used by the
 * chosen branch; a mismatch fails with a ClassCastException when run executes.
 */
package com.huawei.camera.controller;

import android.view.View;
import android.widget.ImageView;

import app.ui.container.FooterBarContainer;

import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.ui.UiModelManager;
import com.huawei.camera2.ui.page.MainViewPage;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.UiLayoutManager;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.utils.Log;

import java.util.Map;

/**
 * The runnable of some actions in CameraUi
 */
public final class UiDispatchRunnable implements Runnable {
    public final Object thirdArg;
    public final int opcode;
    public final Object firstArg;
    public final Object secondArg;

    public UiDispatchRunnable(int opcode, Object firstArg, Object secondArg, Object thirdArg) {
        this.opcode = opcode;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.thirdArg = thirdArg;
    }

    @Override
    public final void run() {
        // Opcode 0 runs the permission-granted refresh, opcode 1 runs the shutter button switch,
        // and every other value runs the startup layout update.
        switch (this.opcode) {
            case 0:
                UiModelManager uiModelManager = (UiModelManager) this.firstArg;
                MainViewPage mainViewPage = (MainViewPage) this.secondArg;
                UiServiceImpl uiServiceImpl = (UiServiceImpl) this.thirdArg;
                Log log = Log.begin("b0", "onCorePermissionsGranted");
                // Each of the three arguments may be null, and that step is skipped. The log span
                // still begins and ends.
                if (uiModelManager != null) {
                    uiModelManager.update();
                }
                if (mainViewPage != null) {
                    mainViewPage.onCorePermissionFirstGranted();
                }
                if (uiServiceImpl != null) {
                    Container container = uiServiceImpl.getUiLayoutManager().getContainer(Location.FOOTER_BAR);
                    // The footer preview refresh runs only when the footer bar location holds a
                    // FooterBarContainer.
                    if (container instanceof FooterBarContainer) {
                        ((FooterBarContainer) container).refreshPreviewLayout();
                    }
                }
                log.end();
                break;
            // The first argument serves both as the receiver and as the state passed as the second
            // parameter of switchTo.
            case 1:
                ((ModeConfiguration.ShutterButtonAnimatable) this.firstArg).switchTo((ImageView) this.secondArg,
                        (ModeConfiguration.ShutterButtonAnimatable) this.firstArg,
                        (ModeConfiguration.ShutterButtonAnimatable) this.thirdArg);
                break;
            // Any opcode other than 0 or 1 lands here, so a mistyped opcode reaches this cast
            // instead of being ignored.
            default:
                UiLayoutManager.updateFunctionalStartupUiAt((UiLayoutManager) this.firstArg, (Location)this.secondArg, (Map<Location, Container>)this.thirdArg);
                break;
        }
    }
}
