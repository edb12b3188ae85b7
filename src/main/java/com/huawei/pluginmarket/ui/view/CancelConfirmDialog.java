package com.huawei.pluginmarket.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.Button;

import com.huawei.camera.R;
import com.huawei.camera2.utils.AppUtil;

/**
 * Emui Reminder when user cancel theme service
 *
 */
public class CancelConfirmDialog {
    private Activity currentActivity;
    private AlertDialog cancelConfirmdialog = null;

    /**
     * Introduction, constructor
     *
     * @param currentActivity
     *            current Activity of user
     */

    public CancelConfirmDialog(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    private void createCameraPrivacyDialog(final Runnable confirmAction,
            final Runnable cancelAction) {
        // Only the first call's confirm and cancel actions are kept; later calls reuse this dialog
        // while it is non-null.
        cancelConfirmdialog = new AlertDialog.Builder(currentActivity)
                .setTitle(currentActivity.getString(R.string.popwin_note_terms))
                .setNegativeButton(
                        currentActivity.getString(R.string.cancel_dialog),
                        (dialog, which) -> {
                            if (cancelAction != null) {
                                cancelAction.run();
                            }
                        })
                .setPositiveButton(
                        currentActivity.getString(R.string.disagree_services),
                        (dialog, which) -> {
                            if (confirmAction != null) {
                                confirmAction.run();
                            }
                        })
                .setView(R.layout.cancel_service_dialog)
                .create();
    }

    /**
     * Introduction, dismiss the dialog when user cancel theme service
     */
    public void dismissDialog() {
        // A dialog that exists but is hidden is kept, so the next show reuses it with its original
        // actions.
        if (cancelConfirmdialog != null && cancelConfirmdialog.isShowing()) {
            cancelConfirmdialog.dismiss();
            cancelConfirmdialog = null;
        }
    }

    /**
     * Introduction, pop up users when cancel theme service
     *
     * @param activity
     *            current Activity of user
     * @param confirmAction
     *            User confirm operation
     * @param cancelAction
     *            User cancel operation
     * @return Dialog when user cancel theme service
     */
    public Dialog showPrivacyDialog(Activity activity, final Runnable confirmAction, final Runnable cancelAction) {
        // Lazy creation. The actions passed on later calls are ignored until dismissDialog clears
        // the field.
        if (cancelConfirmdialog == null) {
            createCameraPrivacyDialog(confirmAction, cancelAction);
            // Back key and outside taps cannot close the dialog, so it closes only through its two
            // buttons.
            cancelConfirmdialog.setCancelable(false);
        }

        if (!cancelConfirmdialog.isShowing()) {
            // The button exists only once the dialog is shown, so it is coloured in the show
            // listener rather than here.
            cancelConfirmdialog.setOnShowListener(dialog -> {
                Button positiveButton = cancelConfirmdialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setTextColor(AppUtil.getColor(R.color.cancel_service_color));
            });
            cancelConfirmdialog.show();
        }

        return cancelConfirmdialog;
    }

}
