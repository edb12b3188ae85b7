/*
 * Runs the router passed to the constructor when the dialog is cancelled. A null router makes
 * cancellation run nothing.
 */
package unnamed;

import android.content.DialogInterface;

import com.huawei.camera2.commonui.RunnableRouter;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final Runnable onCancelAction;

    public DialogCancelListener(RunnableRouter runnableRouter) {
        this.onCancelAction = runnableRouter;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        Runnable runnable = this.onCancelAction;
        if (runnable != null) {
            runnable.run();
        }
    }
}
