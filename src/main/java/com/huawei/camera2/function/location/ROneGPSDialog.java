/*
 * Shows a rotatable dialog asking the user to turn on system location access, then enables
 * location recording. showSystemDialog builds the dialog through createSystemDialog and hands it
 * to a DialogRotate. It reports SHOW, CONFIRM or CANCEL to the user action callback. Every way out
 * of the dialog ends in enableLocation, which on the UI thread either starts recording or asks for
 * permission. The context passed in must be an Activity, since it is cast for runOnUiThread, the
 * layout parent lookup and DialogUtil. setOrientation forwards rotation to the DialogRotate so an
 * open dialog follows the screen.
 */
package com.huawei.camera2.function.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.ui.element.DialogRotate;
import com.huawei.camera2.utils.DialogUtil;
import com.huawei.camera2.utils.LocationUtil;

public class ROneGPSDialog {
    private Context context;
    private LocationExtension locationExtension;
    private UserActionService userActionService;
    private OptionConfiguration item;
    private UserActionService.ActionCallback mUserActionCallback;
    private DialogRotate mDialogRotate;
    private LocationExtension.OnGpsDialogClickListenerImp onGpsDialogClickListenerImp;

    public ROneGPSDialog(Context context, LocationExtension locationExtension, OptionConfiguration item, Bundle extraInfo
            , UserActionService userActionService, LocationExtension.OnGpsDialogClickListenerImp listenerImp) {
        this.context = context;
        this.locationExtension = locationExtension;
        this.item = item;
        onGpsDialogClickListenerImp = listenerImp;
        this.userActionService = userActionService;
        mDialogRotate = new DialogRotate();
        // The callback is only kept when the service also implements ActionCallback; otherwise
        // mUserActionCallback stays null.
        if (userActionService instanceof UserActionService.ActionCallback) {
            mUserActionCallback = (UserActionService.ActionCallback) userActionService;
        }
    }

    public void enableLocation() {
        // With no context nothing runs; otherwise the context is cast to Activity so the
        // permission check and the recording happen on the UI thread.
        if (context != null) {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // recordLocation(true, false) is called only once permission is held; without
                    // it the extension asks for permission instead.
                    if (locationExtension.isHasPermission()) {
                        locationExtension.recordLocation(true, false);
                    } else {
                        locationExtension.requestPermissions();
                    }
                }
            });
        }
    }

    public void showSystemDialog(final Context context) {
        // Confirm reports CONFIRM, opens the system location access screen and then enables
        // location.
        Runnable positiveRunable = new Runnable() {
            @Override
            public void run() {
                mUserActionCallback.onAction(UserActionService.UserAction.ACTION_SYSTEM_LOCATION_DIALOG,
                        UserActionService.DialogAction.CONFIRM);
                LocationUtil.openLocationAccess(context);
                enableLocation();
            }
        };
        // Used for the negative button, cancel and timeout alike, so every exit other than confirm
        // reports CANCEL and still calls enableLocation.
        Runnable negativeRunable = new Runnable() {
            @Override
            public void run() {
                mUserActionCallback.onAction(UserActionService.UserAction.ACTION_SYSTEM_LOCATION_DIALOG,
                        UserActionService.DialogAction.CANCEL);
                enableLocation();
            }
        };
        // A new dialog is built only when none exists or the previous one is no longer showing, so
        // calls while it is open do nothing, not even the SHOW report.
        if ((mDialogRotate != null) && ((mDialogRotate.getDialog() == null) ||
                !mDialogRotate.getDialog().isShowing())) {
            mDialogRotate.setDialog(createSystemDialog(context, positiveRunable, negativeRunable, negativeRunable, negativeRunable));
            // Applies the DialogRotate's current screen orientation at once so the new dialog
            // starts at the screen's angle.
            setOrientation(mDialogRotate.getScreenOrientation(), true);
            mUserActionCallback.onAction(UserActionService.UserAction.ACTION_SYSTEM_LOCATION_DIALOG,
                    UserActionService.DialogAction.SHOW);
        }
    }

    private AlertDialog createSystemDialog(Context context, Runnable positiveRunable, Runnable negativeRunable,
                                           Runnable cancelRunable, Runnable timeoutRunnable) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        LayoutInflater factory = LayoutInflater.from(alertDialog.getContext());
        // The layout is inflated with the activity's dialog_layout view, found by id, as its
        // parent.
        View view = factory.inflate(R.layout.dialog_permission_layout,
                (ViewGroup) ((Activity) context).findViewById(R.id.dialog_layout));
        alertDialog.setView(view);

        ((TextView) view.findViewById(R.id.message_content)).setText(R.string.gps_attention_system_location);
        ((TextView) view.findViewById(R.id.message_summary)).setVisibility(View.GONE);
        // The summary text is hidden above, so only the location message is shown in the dialog
        // body.
        alertDialog.setView(view);
        // DialogUtil attaches the agree and cancel labels and the positive, negative, cancel and
        // timeout runnables to the builder and returns the dialog.
        return DialogUtil.setDialogMessage((Activity) context, R.string.m_AGREE, R.string.m_CANCEL, 0,
                positiveRunable, negativeRunable, cancelRunable, timeoutRunnable, alertDialog, 0);
    }

    /**
     * Does nothing when no DialogRotate exists; the degree is passed on unchanged with the
     * animation flag.
     */
    public void setOrientation(int degree, boolean animation) {
        if (mDialogRotate != null) {
            mDialogRotate.setOrientation(degree, animation);
        }
    }
}
