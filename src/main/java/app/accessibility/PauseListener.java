/*
 * On activity pause, sends message code 113 to the screen reader through the shared VQA helper.
 */
package app.accessibility;

import com.huawei.camera2.api.uiservice.ActivityCallbackInterface;

/**
 * on activity pause
 */
final public class PauseListener implements ActivityCallbackInterface.OnActivityPauseListener {
    @Override
    public final void onPause() {
        VqaDataHelper.Holder.INSTANCE.sendScreenReaderMessage(113, null);
    }
}
