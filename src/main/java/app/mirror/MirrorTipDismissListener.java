/*
 * Adapts an Android dialog dismissal to a MirrorTipDialog result listener: when the dialog is
 * dismissed, the listener given at construction receives onDismiss.
 */
package app.mirror;

import android.content.DialogInterface;

import com.huawei.camera2.function.mirror.MirrorTipDialog;

/**
 * MirrorTipDismissListener
 */
public final class MirrorTipDismissListener implements DialogInterface.OnDismissListener
{
    public final MirrorTipDialog.OnDialogResultListener dialogResultListener;

    /**
     * constructor
     *
     * @param dialogResultListener dialog result listener
     */
    public MirrorTipDismissListener(MirrorTipDialog.OnDialogResultListener dialogResultListener)
    {
        this.dialogResultListener = dialogResultListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        // The dismissed DialogInterface is not passed on, and a null listener from the constructor
        // fails here with NullPointerException.
        dialogResultListener.onDismiss();
    }
}
