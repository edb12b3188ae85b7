/*
 * Negative button handler of the low battery dialog: it stops the countdown through the controller
 * without posting the power-off runnable.
 */
package mivovia.material;

import android.content.DialogInterface;

public final class LowBatteryNegativeListener implements DialogInterface.OnClickListener
{
    public final LowBatteryController controller;

    public LowBatteryNegativeListener(LowBatteryController controller)
    {
        this.controller = controller;
    }

    @Override
    public final void onClick(DialogInterface unused, int i)
    {
        LowBatteryController.onNegativeClick(controller);
    }
}
