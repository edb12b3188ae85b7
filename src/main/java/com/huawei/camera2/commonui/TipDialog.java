package com.huawei.camera2.commonui;

import android.app.AlertDialog;
import android.content.Context;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.utils.Log;

/**
 * Tip dialog.
 */
public abstract class TipDialog {
    private static final String TAG = TipDialog.class.getSimpleName();

    /**
     * Option select dialog created with this tip's title.
     */
    protected OptionSelectDialog optionSelectDialog;
    private DialogController.DialogStateChangedListener dialogCheckedListener;
    private Bus usedBus;

    /**
     * Tip dialog Constructor.
     *
     * @param context The view Context.
     * @param listener Which listener is trigger when Tip dialog is checked.
     * @param bus Event bus.
     */
    public TipDialog(Context context, final DialogController.DialogStateChangedListener listener, Bus bus) {
        this.dialogCheckedListener = listener;
        this.usedBus = bus;
        // getDialogTitle is called from this constructor, so subclass fields are not yet set when
        // it runs.
        optionSelectDialog = new OptionSelectDialog(context, getDialogTitle(), new OptionSelectDialog.OptionDialogClickListener() {
            @Override
            public void onDialogCancelled() {
                Log.debug(TAG, "On dialog canceled.");
                // A bus event is posted only when a listener exists; plain dismissal posts
                // nothing.
                if (listener != null) {
                    listener.onDialogDismissed();
                    usedBus.post(new DialogChosen(getDialogName(), false));
                }
            }

            @Override
            public void onDialogDismissed() {
                Log.debug(TAG, "On dialog dismissed.");
                if (listener != null) {
                    listener.onDialogDismissed();
                }
            }

            @Override
            public void onPositiveButtonClicked() {
                Log.debug(TAG, "On positive button clicked.");
                if (listener != null) {
                    // The confirmed value is whether the right-hand radio option is checked.
                    listener.onDialogConfirmed(isOnChecked());
                    usedBus.post(new DialogChosen(getDialogName(), true));
                }
            }
        });
    }

    protected abstract String getDialogName();

    protected abstract String getDialogTitle();

    private boolean isOnChecked() {
        return optionSelectDialog != null && optionSelectDialog.isRightRadioChecked();
    }

    /**
     * Need to implement this method and show tip dialog.
     *
     * @return The {@link AlertDialog}, you can save it and dismiss if needed.
     */
    public abstract AlertDialog showTipDialog();

    /**
     * Class for event fired when dialog is chosen.
     */
    public static class DialogChosen {
        private final String dialogName;
        private final boolean isPositive;

        /**
         * Constructor
         *
         * @param dialogName the name of the dialog
         * @param isPositive {@code true} to indicate a positive choice
         */
        public DialogChosen(String dialogName, boolean isPositive) {
            this.dialogName = dialogName;
            this.isPositive = isPositive;
        }

        /**
         * Get the name of the chosen dialog
         *
         * @return The dialog name
         */
        public String getDialogName() {
            return dialogName;
        }

        /**
         * A positive choice (e.g. clicked OK) was made in the dialog
         *
         * @return {@code true} for a positive choice
         */
        public boolean isPositive() {
            return isPositive;
        }
    }
}
