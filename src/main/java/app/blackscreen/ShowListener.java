/*
 * When the dialog is shown, puts a BlackScreenEmptyCoverView around the controller's power-saving
 * view into the full-screen view unless it must be retained. In every case it then removes the
 * controller's barrier from the user-action service.
 */
package app.blackscreen;

import android.content.DialogInterface;

import com.huawei.camera2.api.platform.BlackScreenEmptyCoverView;

final class ShowListener
        implements DialogInterface.OnShowListener
{
    final BlackScreenController controller;

    ShowListener(BlackScreenController controller)
    {
        this.controller = controller;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface)
    {
        BlackScreenController controller = this.controller;
        if (!controller.uiService.isFullScreenViewNeedRetain())
        {
            controller.uiService.showFullScreenView(new BlackScreenEmptyCoverView(controller.powerSavingView));
        }
        controller.userActionService.removeBarrier(controller.userActionBarrier);
    }
}
