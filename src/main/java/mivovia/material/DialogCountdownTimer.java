/*
 * Runs a ten-second countdown that ticks once a second, rewriting the low battery dialog's message
 * with the seconds left and cancelling the dialog when time runs out. It reads the controller's
 * dialog and context fields directly and does nothing while no dialog is stored.
 */
package mivovia.material;

import android.os.CountDownTimer;

import com.huawei.camera2.utils.Log;

import java.util.Locale;

final class DialogCountdownTimer extends CountDownTimer
{
    final LowBatteryController controller;

    DialogCountdownTimer(LowBatteryController controller)
    {
        super(10000L, 1000L);
        this.controller = controller;
    }

    @Override
    public final void onFinish() {
        Log.debug("LowBatteryController", "Count down timer on finish.");
        if(controller.dialog != null) {
            // Cancelling, rather than dismissing, fires the dialog's cancel listener, so an
            // expired countdown takes the same path as a user cancel.
            controller.dialog.cancel();
        }
    }

    @Override
    public final void onTick(long tick) {
        Log.debug("LowBatteryController", "On tick, update dialog message.");
        if(controller.dialog != null) {
            // Rounds the remaining milliseconds up to whole seconds, e.g. 9400 ms gives 9400 /
            // 1000 + 1 = 10.
            int n = (int)(tick / 1000L + 1L);
            String message = String.format(Locale.ENGLISH,
                    controller.activity.getResources().getQuantityString(2131755028, n),
                    new Object[]{n});
            controller.dialog.setMessage(message);
        }
    }
}
