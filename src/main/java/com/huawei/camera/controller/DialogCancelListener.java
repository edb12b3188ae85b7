package com.huawei.camera.controller;

import android.content.DialogInterface;

import com.huawei.camera2.utils.Log;

/**
 * Positive button listener of the user guide exit dialog: the dialog cannot be cancelled, so the
 * button closes it.
 */
public final class DialogCancelListener implements DialogInterface.OnClickListener {
    private static final String TAG = "DialogCancelListener";

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Log.debug(TAG, "user guide exit dialog confirmed");
        // The null check keeps a direct call without a dialog from throwing. Dismissing is the
        // only way out, since the dialog cannot be cancelled.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
