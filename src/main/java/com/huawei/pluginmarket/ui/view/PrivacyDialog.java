package com.huawei.pluginmarket.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import com.huawei.camera.R;

/**
 * Pop up dialog on first into theme service
 *
 */
public class PrivacyDialog {
    private Activity currentActivity;
    private AlertDialog privacyDialog = null;

    /**
     * Introduction, constructor
     *
     * @param currentActivity
     *            current Activity of user
     */
    public PrivacyDialog(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    private void createCameraPrivacyDialog(final Runnable confirmAction,
            final Runnable cancelAction) {
        // Only the first call's actions are kept; later calls reuse this dialog until
        // dismissDialog clears it.
        privacyDialog = new AlertDialog.Builder(currentActivity)
                .setTitle(currentActivity.getString(R.string.plugin_market_service_dialog_titile))
                .setNegativeButton(currentActivity.getString(R.string.m_CANCEL),
                        (dialog, which) -> {
                            if (cancelAction != null) {
                                cancelAction.run();
                            }
                        })
                .setPositiveButton(currentActivity.getString(R.string.btn_agree),
                        (dialog, which) -> {
                            if (confirmAction != null) {
                                confirmAction.run();
                            }
                        })
                .setView(R.layout.privacy_plugin_market_layout)
                .create();
    }

    /**
     * Introduction, dismiss the privacy dialog
     */
    public void dismissDialog() {
        // Only a showing dialog is released, so a hidden dialog is reused with its original
        // actions.
        if (privacyDialog != null && privacyDialog.isShowing()) {
            privacyDialog.dismiss();
            privacyDialog = null;
        }
    }

    /**
     * Introduction, pop up the privacy dialog to users
     *
     * @param activity
     *            current Activity of user
     * @param confirmAction
     *            User confirm operation
     * @param cancelAction
     *            User cancel operation
     * @return pop up dialog of first into theme service
     */
    public Dialog showPrivacyDialog(Activity activity,
            final Runnable confirmAction, final Runnable cancelAction) {
        // Lazy creation. The actions given on later calls are ignored while the field is non-null.
        if (privacyDialog == null) {
            createCameraPrivacyDialog(confirmAction, cancelAction);
            // The user must choose agree or cancel; back and outside taps do not close the dialog.
            privacyDialog.setCancelable(false);
        }

        // Avoids showing the same dialog twice; the same instance is returned either way.
        if (!privacyDialog.isShowing()) {
            privacyDialog.show();
        }

        return privacyDialog;
    }

}
