/*
 * Runnable for the negative buttons of the exposure dialog. When run, it reports
 * ACTION_RESTORE_EXPOSURE_PARAMS with DialogAction.CANCEL to the callback it was built with, and
 * changes nothing else.
 */
package com.huawei.camera2.function.pro;

import com.huawei.camera2.api.platform.service.UserActionService.ActionCallback;
import com.huawei.camera2.api.platform.service.UserActionService.DialogAction;
import com.huawei.camera2.api.platform.service.UserActionService.UserAction;

/**
 * Cancel button runnable class for exposure dialog box
 *
 */
final class CancelDialogRunnable implements Runnable {
    final ActionCallback callback;

    CancelDialogRunnable(ActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onAction(UserAction.ACTION_RESTORE_EXPOSURE_PARAMS, DialogAction.CANCEL);
    }
}
