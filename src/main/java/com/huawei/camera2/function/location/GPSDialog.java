/*
 * Runs the location prompt for the location option. It shows a rotatable allow/deny dialog; on
 * allow it sets the option to "on", then starts recording location through LocationExtension or
 * asks for the permission. Both enableLocation and showGpsDialog return at once when isNetFunction
 * is true. For a secure-camera launch they force the option to "off" and show nothing. UI work is
 * posted to the UI thread, and the context is cast to Activity, so it must be one.
 */
package com.huawei.camera2.function.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.ui.element.DialogRotate;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.DialogUtil;
import com.huawei.camera2.utils.PreferencesUtil;

public class GPSDialog {
    private static final String TAG = GPSDialog.class.getSimpleName();
    private Context context;
    private LocationManager locationManager;
    private LocationExtension locationExtension;
    private OptionConfiguration item;
    private LocationExtension.OnGpsDialogClickListenerImp onGpsDialogClickListenerImp;
    private UserActionService userActionService;
    private boolean needShowDialog = false;
    private boolean isSecureCamera = false;
    private DialogRotate mDialogRotate;
    private UserActionService.ActionCallback mUserActionCallback;

    public GPSDialog(Context context, LocationManager locationManager,
                     LocationExtension locationExtension, OptionConfiguration item,
                     Bundle extraInfo,
                     UserActionService userActionService,
                     LocationExtension.OnGpsDialogClickListenerImp onGpsDialogClickListenerImp) {
        this.context = context;
        this.locationManager = locationManager;
        this.locationExtension = locationExtension;
        this.item = item;
        this.onGpsDialogClickListenerImp = onGpsDialogClickListenerImp;
        this.userActionService = userActionService;
        this.mDialogRotate = new DialogRotate();
        // The read uses a null default, so needShowDialog becomes true only when no value has been
        // stored under the preference key.
        if (null == readNeedToShowConfig(null)) {
            needShowDialog = true;
        }
        if (null != extraInfo) {
            // With no extras, or with extras that lack the key, the dialog treats the launch as a
            // normal camera.
            isSecureCamera = extraInfo.getBoolean("is-secure-camera", false);
        }
        // The callback is kept only when the service also implements ActionCallback; otherwise it
        // stays null and showGpsDialog never builds a dialog.
        if (userActionService instanceof UserActionService.ActionCallback) {
            mUserActionCallback = (UserActionService.ActionCallback) userActionService;
        }
    }

    public void enableLocation() {
        if (CustomConfigurationUtilHelper.isNetFunction()) {
            return;
        }
        if (isSecureCamera) {
            skipGpsDialog();
            return;
        }
        // The permission check decides the path: with permission, location recording starts at
        // once; without it, a permission request is made instead.
        if (context != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (locationExtension.isHasPermission()) {
                        locationExtension.recordLocation(true, false);
                    } else {
                        locationExtension.requestPermissions();
                    }
                }
            });
        }
    }

    /**
     * Writes "off" and then calls update, the same pair of calls used everywhere in this class to
     * change the option.
     */
    private void skipGpsDialog() {
        item.changeValue("off");
        item.update();
    }

    public void notifyGPSDialogDisappear() {
        Log.d(TAG, " -->notifyGPSDialogDisappear");
        // Only an "off" option is acted on. For a secure camera the option flips to "on" and then
        // back to "off", because enableLocation goes to skipGpsDialog.
        if ("off".equals(item.getValue())) {
            item.changeValue("on");
            item.update();
            Log.d(TAG, "gps dialog disappear enable location.");
            enableLocation();
        }
    }

    private String readNeedToShowConfig(String defaultValue) {
        return PreferencesUtil.readString("persist_forever",
                "gps_pref_show_dailog", 3, 63, defaultValue);
    }

    /**
     * Passes the rotation on to the DialogRotate that holds the current dialog.
     */
    public void setOrientation(int degree, boolean animation) {
        if (mDialogRotate != null) {
            mDialogRotate.setOrientation(degree, animation);
        }
    }

    public void showGpsDialog() {
        if (CustomConfigurationUtilHelper.isNetFunction()) {
            return;
        }
        if (isSecureCamera) {
            skipGpsDialog();
            return;
        }
        // The callback must be present because both dialog runnables report through
        // mUserActionCallback.
        if (context != null && mUserActionCallback != null) {
            AppUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initGpsDialog();
                }
            });
        }
    }

    private void initGpsDialog() {
        // On allow, CONFIRM is reported first. The option is then set to "on", and location is
        // recorded or the permission is requested.
        Runnable positiveRunable = new Runnable() {
            @Override
            public void run() {
                mUserActionCallback.onAction(UserActionService.UserAction.ACTION_RESTORE_DEFAULT_DIALOG,
                        UserActionService.DialogAction.CONFIRM);
                item.changeValue("on");
                item.update();
                if (locationExtension.isHasPermission()) {
                    locationExtension.recordLocation(true, false);
                } else {
                    locationExtension.requestPermissions();
                }
            }
        };
        // On deny, only CANCEL is reported, and the option value is left as it was.
        Runnable negativeRunable = new Runnable() {
            @Override
            public void run() {
                mUserActionCallback.onAction(UserActionService.UserAction.ACTION_RESTORE_DEFAULT_DIALOG,
                        UserActionService.DialogAction.CANCEL);
            }
        };
        // A new dialog is built only when there is none or the last one is no longer showing.
        // Repeated calls therefore do not stack dialogs.
        if (mDialogRotate != null
                && (mDialogRotate.getDialog() == null || !mDialogRotate.getDialog().isShowing())) {
            // The same negative runnable fills the deny, cancel and timeout slots, so all three
            // outcomes report CANCEL.
            mDialogRotate.setDialog(createDialog(context, positiveRunable, negativeRunable, negativeRunable, negativeRunable));
            // The new dialog is turned to the current screen orientation, with animation.
            setOrientation(mDialogRotate.getScreenOrientation(), true);
        }
    }

    private AlertDialog createDialog(final Context context, final Runnable positiveRunable, final Runnable negativeRunable
            , final Runnable cancelRunable, final Runnable timeoutRunnable) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        LayoutInflater factory = LayoutInflater.from(alertDialog.getContext());
        View view = factory.inflate(
                R.layout.dialog_permission_layout,
                (ViewGroup) ((Activity) context)
                        .findViewById(R.id.dialog_layout));
        alertDialog.setView(view);
        ((TextView) view.findViewById(R.id.message_content))
                .setText(R.string.gps_attention_dialog_need_content);
        ((TextView) view.findViewById(R.id.message_summary))
                .setText(R.string.gps_attention_dialog_need_summary);
        alertDialog.setView(view);

        // DialogUtil finishes the dialog with allow and deny labels and the four callbacks. The
        // AlertDialog it returns is the one DialogRotate keeps.
        return DialogUtil.setDialogMessage((Activity) context, R.string.network_dialog_btn_allow, R.string.network_dialog_btn_deny,
                0, positiveRunable, negativeRunable, cancelRunable, timeoutRunnable, alertDialog, 0);
    }
}
