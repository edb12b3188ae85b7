/*
 * Dialog cancel listener that logs the cancel and asks its BlackScreenController to exit
 * power-saving mode, so any cancellation of the dialog leaves that mode.
 */
package app.blackscreen;

import android.content.DialogInterface;

import com.huawei.camera2.utils.Log;

final class CancelListener
        implements DialogInterface.OnCancelListener
{
    final BlackScreenController controller;

    CancelListener(BlackScreenController controller)
    {
        this.controller = controller;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface)
    {
        Log.debug("i", "oncancel exit powersaving mode.");
        controller.exitPowerSavingMode();
    }
}
