/*
 * Shows the network dialog for a CameraActivity. showDialog builds the content view and chooses
 * the title, text and positive action. setDailogMessage then attaches the buttons and listeners,
 * shows the dialog, and registers it with the activity under its title resource id. Each button,
 * cancel and key handler first removes that registration, then runs the matching
 * NetworkDialogCallback method.
 */
package com.huawei.camera.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraActivity;

public class NetworkDialogUtil {

    /**
     * show the network dialog
     * @param activity
     * @param callback
     * @return the shown dialog
     */
    public static Dialog showDialog(final Activity activity, final NetworkDialogCallback callback) {
        // confirm is fixed at true, so the use-network title and content are chosen, and the
        // positive button only calls doPositiveClick, without changing mobile data.
        boolean confirm = true;

        Runnable openPositiveRunnable = new Runnable() {
            @Override
            public void run() {
                ConnectivityUtil.setMobileDataEnabled(true);
                callback.doPositiveClick();
            }
        };

        Runnable usePositiveRunnable = new Runnable() {
            @Override
            public void run() {
                callback.doPositiveClick();
            }
        };

        Runnable negativeRunnable = new Runnable() {
            @Override
            public void run() {
                callback.doNegativeClick();
            }
        };

        Runnable positiveRunnable = null;
        int titleId = 0;
        int detailId = 0;
        if (confirm) {
            titleId = R.string.use_network_title;
            detailId = callback.getUseNetworkContentStringId();
            positiveRunnable = usePositiveRunnable;
        } else {
            titleId = R.string.open_network_title;
            detailId = callback.getOpenNetworkContentStringId();
            positiveRunnable = openPositiveRunnable;
        }

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(alertDialog.getContext());
        View view = inflater.inflate(R.layout.select_dialog_view, null);
        alertDialog.setView(view);

        TextView contentView = (TextView) view.findViewById(R.id.content);
        contentView.setText(detailId);

        TextView mDialogTextView = (TextView) view.findViewById(R.id.dlg_title);
        Util.setChinesesLimTypeFace(mDialogTextView);

        CheckBox cb = (CheckBox) view.findViewById(R.id.no_remind_checkbox);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                callback.doNotRemind(isChecked);
            }
        });
        // The listener is attached before this call, so if the layout leaves the box unchecked the
        // callback gets doNotRemind(true) at once; the not-remind choice therefore starts as on.
        cb.setChecked(true);
        alertDialog.setView(view);
        // The back key and outside touches do not cancel the dialog, so it normally ends through
        // one of its buttons.
        alertDialog.setCancelable(false);

        // negativeRunnable is passed both as the negative-button action and as the cancel action,
        // so either path reports doNegativeClick.
        return setDailogMessage(activity, R.string.dialog_ok, R.string.dialog_cancel, titleId, positiveRunnable,
                negativeRunnable, negativeRunnable, alertDialog);
    }

    /**
     * activity must be a CameraActivity, because every handler casts to it. The title id doubles
     * as the key for addAlertDialog and removeAlertDialog. A zero okRes or cancelRes falls back to
     * the platform OK or Cancel label.
     */
    private static AlertDialog setDailogMessage(final Activity activity, final int okRes, final int cancelRes,
            final int titleSourceId, final Runnable okRunnable, final Runnable negativeRunnable, final Runnable cancel,
            AlertDialog.Builder alertDialogBuilder) {

        alertDialogBuilder.setTitle(titleSourceId);

        alertDialogBuilder.setPositiveButton(okRes == 0 ? android.R.string.ok : okRes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                ((CameraActivity) activity).removeAlertDialog(titleSourceId);
                if (okRunnable != null) {
                    okRunnable.run();
                }
            }

        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                ((CameraActivity) activity).removeAlertDialog(titleSourceId);

                if (cancel != null) {
                    cancel.run();
                }
            }

        }).setOnKeyListener(new DialogInterface.OnKeyListener() {

            // Any key event, including key-up and keys that are not consumed, removes the
            // registration, but this handler does not itself close the dialog; only the volume
            // keys are consumed here.
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                ((CameraActivity) activity).removeAlertDialog(titleSourceId);

                // volume keys are consumed by the dialog
                switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_VOLUME_UP:
                    return true;
                default:
                    return false;
                }
            }
        });

        // The negative button is added only when a negative runnable is given; showDialog always
        // passes one.
        if (negativeRunnable != null) {
            alertDialogBuilder.setNegativeButton(cancelRes == 0 ? android.R.string.cancel : cancelRes, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((CameraActivity) activity).removeAlertDialog(titleSourceId);
                    negativeRunnable.run();
                    // dismiss() does not fire the cancel listener, so the negative runnable runs once
                    // when this button is pressed.
                    dialog.dismiss();
                }
            });
        }
        // Registration happens after show(), and negativeRunnable is handed to the activity
        // together with the dialog.
        AlertDialog alertDialog = alertDialogBuilder.show();
        ((CameraActivity) activity).addAlertDialog(titleSourceId, alertDialog, negativeRunnable);

        return alertDialog;
    }

}
