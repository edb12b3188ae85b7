/*
 * Receives value changes for one LcdTipFeature and stores the value in featureValue. On "auto" it
 * starts per-frame checking after 150 ms through ShowTipRunnable; any other value hides the tip
 * and removes captureCallback.
 */
package app.shortcut;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.LogHelper;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.utils.Log;

final class ValueChangedListener implements UiServiceInterface.OnFeatureValueChangedListener {
    final LcdTipFeature owner;

    ValueChangedListener(LcdTipFeature owner) {
        this.owner = owner;
    }

    @Override
    public final void onValueChanged(@NonNull String flashValue, boolean disabled) {
        LogHelper.log("onValueChanged value = ", flashValue, "A");
        owner.featureValue = flashValue;
        if ("auto".equals(flashValue)) {
            owner.handler.postDelayed(new ShowTipRunnable(this), 150);
        } else {
            Log.info("A", "onValueChanged hide ");
            if ("off".equals(flashValue)) {
                // Only "off" drops all pending handler posts, including a queued ShowTipRunnable,
                // so a late runnable cannot add the callback back after it is removed.
                owner.handler.removeCallbacksAndMessages(null);
            }

            owner.setTipVisible(false);
            owner.environment.getMode().getPreviewFlow().removeCaptureCallback(owner.captureCallback);
        }
    }
}
