/*
 * On activity destroy, sends message code 114 to the screen reader through the shared VQA helper.
 */
package app.accessibility;

import com.huawei.camera2.api.uiservice.ActivityCallbackInterface;

/**
 * on activity destroy
 */
final public class DestroyListener implements ActivityCallbackInterface.OnActivityDestroyListener {
    @Override
    public final void onDestroy() {
        VqaDataHelper.Holder.INSTANCE.sendScreenReaderMessage(114, null);
    }
}
