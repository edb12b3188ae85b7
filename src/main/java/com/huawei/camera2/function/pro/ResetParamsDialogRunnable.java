/*
 * Confirm runnable of the exposure dialog. It posts listener.resetAllParameter() to the UI thread
 * when the context is an Activity, then reports CONFIRM for ACTION_RESTORE_EXPOSURE_PARAMS to the
 * callback.
 */
package com.huawei.camera2.function.pro;

import android.app.Activity;
import android.content.Context;

import com.huawei.camera2.api.platform.service.UserActionService.ActionCallback;
import com.huawei.camera2.api.platform.service.UserActionService.DialogAction;
import com.huawei.camera2.api.platform.service.UserActionService.UserAction;
import com.huawei.camera2.utils.ActivityUtil;

/**
 * Confirm button runnable of the exposure dialog box, resets all Pro parameters
 *
 */
final class ResetParamsDialogRunnable implements Runnable {
    final Context context;
    final ProFunctionListener listener;
    final ActionCallback callback;

    ResetParamsDialogRunnable(Context context, ProFunctionListener listener, ActionCallback callback) {
        this.context = context;
        this.listener = listener;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (this.context instanceof Activity) {
            // With a non-Activity context the reset is skipped, but CONFIRM is still reported
            // below.
            ActivityUtil.runOnUiThread((Activity) context, () -> listener.resetAllParameter());
        }
        this.callback.onAction(UserAction.ACTION_RESTORE_EXPOSURE_PARAMS, DialogAction.CONFIRM);
    }
}
