/*
 * Builds and shows the camera's alert dialogs. Every builder passes through one shared routine
 * that sets a centered custom title, a positive button, an optional negative button, and cancel
 * and key listeners, then shows the dialog and registers it with the hosting CameraActivity under
 * its title resource id. Each button, cancel and key callback unregisters that id again, so a
 * second request with a title the activity reports as showing gets null instead of another dialog.
 * The Context passed in must be a CameraActivity, because it is cast without a check. The public
 * entry points differ only in the options they preset before delegating.
 */
package com.huawei.camera.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.model.parameter.menu.LocationParameter;

public class DialogUtil {

    /**
     * Inflates the GPS layout and chooses its texts by whether the location service is available.
     * The chosen cancel string is passed in the title slot, so it becomes the dialog title.
     * settings_title labels the positive button, and the negative button keeps the platform cancel
     * label. runnable runs on the positive button and negativeRunnable on the negative one.
     * Returns null when CameraActivity reports a dialog with that title as already showing.
     */
    public static AlertDialog initGpsDialog(final Context context, final int buttonResId ,
            final Runnable runnable, final Runnable negativeRunnable,
            final Runnable cancelRunnable, final Runnable timeoutRunnable) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        LayoutInflater inflater = LayoutInflater.from(alertDialog
                .getContext());
        final View layout = inflater.inflate(R.layout.gps_dialog, (ViewGroup) ((Activity) context)
                .findViewById(R.id.layout_root));
        alertDialog.setView(layout);

        TextView tv = (TextView) layout.findViewById(R.id.cancel_gps_mode_text);
        int negativeButtonResId;

        // With the location service available, both the title and the explanation use the GPS
        // wording; otherwise both use the network wording.
        if (((CameraActivity) context).getCameraContext()
                .getParameter(LocationParameter.class).isLocationServiceAvailable()) {
            negativeButtonResId = R.string.cancel_using_gps;
            tv.setText(R.string.gps_description_text);
        } else {
            negativeButtonResId = R.string.cancel_using_network;
            tv.setText(R.string.network_description_text);
        }

        TextView tvDescription = (TextView) layout.findViewById(R.id.dialog_info_text);
        tvDescription.setText(R.string.will_be_delayed);

        alertDialog.setView(layout);
        AlertDialog dialog = setDialogMessage((Activity) context,
                R.string.settings_title,
                0, negativeButtonResId, runnable,negativeRunnable,
                cancelRunnable, timeoutRunnable, alertDialog, 0);
        return dialog;
    }

    /**
     * cancelRunnable fills both the negative and the cancel slots, so a negative button always
     * appears here. backId labels the positive button, or OK when it is 0.
     */
    public static AlertDialog initializeDialog(final Context context,
            final int backId, final int negativeButtonResId,
            final int titleSourceId, final int messageSourceId,
            final Runnable runnable, final Runnable cancelRunnable) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        // A message id of 0 means no message body, so only the title and buttons are shown.
        if (messageSourceId != 0) {
            alertDialog.setMessage(messageSourceId);
        }
        AlertDialog dialog = setDialogMessage((Activity) context, backId,
                0, titleSourceId, runnable,cancelRunnable, cancelRunnable,
                null, alertDialog, 0);
        return dialog;
    }

    /**
     * Shorthand with the default OK and cancel labels and plural quantity 0. The negative button
     * appears only when negativeRunnable is non-null.
     */
    public static AlertDialog initDialog(final Context context,
            final int titleSourceId, final int messageSourceId,
            final Runnable runnable, final Runnable negativeRunnable,
            final Runnable cancelRunnable, final Runnable timeoutRunnable) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        if (messageSourceId != 0) {
            alertDialog.setMessage(messageSourceId);
        }
        AlertDialog dialog = setDialogMessage((Activity) context, 0,
                0, titleSourceId, runnable, negativeRunnable,
                cancelRunnable, timeoutRunnable, alertDialog, 0);
        return dialog;
    }

    /**
     * Full variant that forwards every label, callback and the plural quantity unchanged.
     */
    public static AlertDialog initDialog(final Context context,
            final int backId, final int negativeButtonResId,
            final int titleSourceId, final int messageSourceId, final Runnable runnable,
            final Runnable negativeRunnable, final Runnable cancelRunnable,
            final Runnable timeoutRunnable, int quantity) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        if (messageSourceId != 0) {
            alertDialog.setMessage(messageSourceId);
        }
        AlertDialog dialog = setDialogMessage((Activity) context, backId,
                negativeButtonResId, titleSourceId, runnable, negativeRunnable,
                cancelRunnable, timeoutRunnable, alertDialog, quantity);
        return dialog;
    }

    /**
     * titleSourceId doubles as the CameraActivity registry key, so it must identify the dialog.
     * With 0, no title is set and the duplicate check is skipped, but the dialog is still
     * registered and unregistered under key 0. The builder is shown here, so callers receive
     * either an already visible dialog or null.
     */
    private static AlertDialog setDialogMessage(final Activity activity,
            final int backId, final int negativeButtonResId,
            final int titleSourceId, final Runnable runnable,
            final Runnable negativeRunnable, final Runnable cancelRunnable,
            final Runnable timeoutRunnable, AlertDialog.Builder alertDialog, int quantity) {
        if (titleSourceId != 0) {
            // Returns null before anything is shown, so every caller must be ready for a null
            // dialog.
            if (((CameraActivity) activity).isAlertDialogShowing(titleSourceId)) {
                return null;
            }
            CharSequence title;

            // Resource names have the form package:type/entry, so a plurals title is recognized by
            // its type and resolved with quantity. For example, quantity 3 selects the form the
            // locale defines for 3, and the shorthand methods pass 0.
            if (activity.getResources().getResourceName(titleSourceId)
                    .startsWith("com.huawei.camera:plurals")) {
                title = activity.getResources().getQuantityText(
                        titleSourceId, quantity);
            } else {
                title = activity.getResources().getText(titleSourceId);
            }

            // A plain TextView replaces the standard title so the text is centered at 14dp.
            TextView myView = new TextView(activity);
            myView.setText(title);
            myView.setGravity(Gravity.CENTER);
            myView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            alertDialog
                    .setCustomTitle(myView);
        }
        // A backId of 0 falls back to the platform OK label, so every dialog built here has a
        // positive button.
        alertDialog.setPositiveButton(
                backId == 0 ? android.R.string.ok : backId,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        ((CameraActivity) activity).removeAlertDialog(titleSourceId);
                        // The positive button dismisses the dialog without cancelling it, so
                        // cancelRunnable does not run on this path.
                        if (runnable != null) {
                            runnable.run();
                        }
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ((CameraActivity) activity).removeAlertDialog(titleSourceId);
                        // This listener fires for a back-key cancel and for the cancel() issued by
                        // the negative button, so cancelRunnable follows either one.
                        if (cancelRunnable != null) {
                            cancelRunnable.run();
                        }
                    }
                    }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            ((CameraActivity) activity).removeAlertDialog(titleSourceId);
                            // Any key event that reaches the dialog unregisters it first. Volume
                            // keys are then reported as handled, and all other keys return false
                            // so default handling such as back-to-cancel still applies.
                            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                                    || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                                return true;
                            }

                            return false;
                        }
                    });
        // Without a negativeRunnable no negative button is added, even if negativeButtonResId is
        // set.
        if (negativeRunnable != null) {
            alertDialog.setNegativeButton(
                    negativeButtonResId == 0 ? android.R.string.cancel
                            : negativeButtonResId, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {
                            ((CameraActivity) activity).removeAlertDialog(titleSourceId);
                            if (negativeRunnable != null && negativeRunnable != cancelRunnable) {
                                negativeRunnable.run();
                            }
                            // cancel() fires the OnCancelListener too. After negativeRunnable,
                            // cancelRunnable also runs and removeAlertDialog is called a second
                            // time. A runnable that is both actions runs only once, from there.
                            dialog.cancel();
                        }
                    });
        }

        // show() creates and displays the dialog, and only then is it registered together with
        // timeoutRunnable, which CameraActivity handles.
        AlertDialog dialog = alertDialog.show();
        ((CameraActivity) activity).addAlertDialog(titleSourceId, dialog, timeoutRunnable);
        return dialog;
    }

    /**
     * Shows a non-cancelable error dialog whose only button unregisters it and finishes the
     * activity. msgId serves as both the message and the registry key, and isAlertDialogShowing is
     * not consulted here.
     */
    public static void showErrorAndFinish(final Activity activity, final int msgId) {
        DialogInterface.OnClickListener buttonListener =
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((CameraActivity) activity).removeAlertDialog(msgId);
                    activity.finish();
                }
            };
        // Resolves the theme's alertDialogIcon attribute to a drawable resource id, which is used
        // as the title icon.
        TypedValue out = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.alertDialogIcon, out, true);
        AlertDialog dialog = new AlertDialog.Builder(activity)
        .setCancelable(false)
        .setTitle(R.string.camera_error_title)
        .setMessage(msgId)
        .setNeutralButton(R.string.dialog_ok, buttonListener)
        .setIcon(out.resourceId)
        .setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                ((CameraActivity) activity).removeAlertDialog(msgId);
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                        || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    return true;
                }

                return false;
            }
        })
        .show();
        ((CameraActivity) activity).addAlertDialog(msgId, dialog, null);
    }

    /**
     * Like initDialog, but the builder is not cancelable, so the back key and outside touches do
     * not cancel it. cancelRunnable then runs only through the negative button's cancel(). backId
     * labels the positive button.
     */
    public static AlertDialog initDialogNotCancelable(final Context context,
            final int backId, final int titleSourceId,
            final int messageSourceId, final Runnable runnable,
            final Runnable negativeRunnable, final Runnable cancelRunnable,
            final Runnable timeoutRunnable) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        if (messageSourceId != 0) {
            // The message is padded with a blank line above and below it. getString resolves it
            // immediately, so this path cannot take a plurals message.
            alertDialog.setMessage("\n" + context.getString(messageSourceId) + "\n");
        }
        alertDialog.setCancelable(false);
        AlertDialog dialog = setDialogMessage((Activity) context, backId,
                0, titleSourceId, runnable, negativeRunnable,
                cancelRunnable, timeoutRunnable, alertDialog, 0);
        return dialog;
    }
}
