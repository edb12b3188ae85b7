/*
 * Watches user actions; for the settings page action with a String extra, it disables the shared
 * VQA helper when the extra is "show" and re-enables it for any other string, ignoring all other
 * actions.
 */
package app.accessibility;

import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.utils.Log;

/**
 * Action Callback Impl, disables the helper while the setting page is shown
 */
final class ActionCallbackImpl implements UserActionService.ActionCallback {
    @Override
    public final void onAction(final UserActionService.UserAction action, final Object extras) {
        if (action == UserActionService.UserAction.ACTION_SETTING_PAGE && extras instanceof String) {
            Log.info("AccessibilityHandOffFunction", "onAction: action=" + action + " extras=" + extras);
            VqaDataHelper.Holder.INSTANCE.setDisabled(((String) extras).equals("show"));
        }
    }
}
