/*
 * Dismiss listener that only logs: type 0 logs under the low battery tag, and any other value logs
 * a two-pictures tip message under a different tag.
 */
package mivovia.material;

import android.content.DialogInterface;

import com.huawei.camera2.utils.Log;

public final class DialogDismissLogger implements DialogInterface.OnDismissListener
{
    public final int dialogType;

    public DialogDismissLogger(int dialogType)
    {
        this.dialogType = dialogType;
    }

    @Override
    public final void onDismiss(DialogInterface dialog)
    {
        switch(dialogType) {
            case 0:
                Log.debug("LowBatteryController", "Dialog on dismissed.");
                return;
            default:
                Log.debug("b", "Two pictures tip dialog dismissed.");
                return;
        }
    }
}
