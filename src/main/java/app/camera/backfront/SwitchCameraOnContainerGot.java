/*
 * Switches the camera through the footer bar's control bar switcher once that container is
 * available. BackSelfieFunction.set registers it. If the container's view is not a FooterBar, or
 * its controller is not a ControlBarSwitcher, the callback does nothing.
 */
package app.camera.backfront;

import android.view.View;

import com.huawei.camera.controller.CameraSwitchControllerInterface;
import com.huawei.camera2.ui.container.footer.ControlBarSwitcher;
import com.huawei.camera2.ui.container.footer.FooterBar;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.UiLayoutManager;

public final class SwitchCameraOnContainerGot implements UiLayoutManager.ContainerGotCallback {
    @Override
    public final void onContainerGot(Container container) {
        View view = container.getView();
        if (view instanceof FooterBar) {
            CameraSwitchControllerInterface controller = ((FooterBar) view).getCameraSwitchController();
            if (controller instanceof ControlBarSwitcher) {
                ((ControlBarSwitcher) controller).switchCamera();
            }
        }
    }
}
