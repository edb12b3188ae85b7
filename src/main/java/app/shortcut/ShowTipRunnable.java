/*
 * Posted with a delay by ValueChangedListener when the value becomes "auto"; starts per-frame tip
 * checks by adding the owner's captureCallback to the preview flow.
 */
package app.shortcut;

import com.huawei.camera2.utils.Log;

final class ShowTipRunnable implements Runnable {
    final ValueChangedListener listener;

    ShowTipRunnable(ValueChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        Log.info("A", "flash auto to show ");

        LcdTipFeature owner = listener.owner;
        owner.environment.getMode().getPreviewFlow().addCaptureCallback(owner.captureCallback);
    }
}
