/*
 * Abstract dialog controller exposing a tip dialog and a confirm-or-dismiss listener interface.
 */
package com.huawei.camera2.commonui;

public abstract class DialogController {
    public abstract void showTipDialog();

    public interface DialogStateChangedListener {
        void onDialogConfirmed(boolean confirmed);

        void onDialogDismissed();
    }
}
