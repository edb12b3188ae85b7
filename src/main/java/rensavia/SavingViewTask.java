/*
 * Runs on the UI thread after a 0-to-1 saving-state change. If uiController is set it shows
 * fullScreenView and sets fullScreenShown; otherwise it does nothing.
 */
package rensavia;

import com.huawei.camera2.utils.Log;

final class SavingViewTask implements Runnable
{
    final HighQualityModeFunction hqFunction;

    SavingViewTask(HighQualityModeFunction instance)
    {
        this.hqFunction = instance;
    }

    @Override
    public final void run()
    {
        if (hqFunction.uiController != null)
        {
            Log.debug("a", "uiController.showFullScreenView = ");
            hqFunction.uiController.showFullScreenView(hqFunction.fullScreenView);
            hqFunction.fullScreenShown = true;
        }
    }
}
