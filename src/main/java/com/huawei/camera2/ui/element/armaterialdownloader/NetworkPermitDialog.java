package com.huawei.camera2.ui.element.armaterialdownloader;

import android.app.AlertDialog;
import android.content.Context;

import com.huawei.camera.R;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.commonui.DialogUtil;
import com.huawei.camera2.ui.element.DialogRotate;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;

/**
 * Asks once whether AR materials may be downloaded over the network. The answer "allow" is kept
 * for good; "deny" only closes the dialog, so it is asked again on the next AR mode switch. The
 * dialog is closed when the activity pauses.
 */
public class NetworkPermitDialog {
    private static final String TAG = "NetworkPermitDialog";
    private static final String PERSIST_TYPE = "persist_forever";
    private static final String PERMISSION_KEY = "ar_material_network_permission";
    private static final String PERMITTED = "1";

    private final Context context;
    private ActivityLifeCycleService lifeCycleService;
    private AlertDialog dialog;
    private DialogRotate dialogRotate;

    /**
     * Closing on pause records no answer, so the question comes back at the next check.
     */
    private final ActivityLifeCycleService.LifeCycleCallback lifeCycleCallback =
            new ActivityLifeCycleService.LifeCycleCallback() {
                @Override
                public void onPause() {
                    dismiss();
                }
            };

    /**
     * Creates the dialog holder.
     *
     * @param context the camera activity
     */
    public NetworkPermitDialog(Context context) {
        this.context = context;
    }

    /**
     * Registers for the activity's life cycle, so the dialog closes when the activity pauses.
     *
     * @param platformService platform service
     */
    public void init(PlatformService platformService) {
        if (platformService == null) {
            return;
        }
        // May be null; then the dialog is not closed on pause, and onDestroy has nothing to
        // unregister.
        lifeCycleService = platformService.getService(ActivityLifeCycleService.class);
        if (lifeCycleService != null) {
            lifeCycleService.addCallback(lifeCycleCallback);
        }
    }

    /**
     * Shows the dialog unless the network was already allowed or the dialog is showing.
     *
     * @param materialType the mode whose materials are about to be loaded
     */
    public void checkIfNeedshowNetworkDialog(String materialType) {
        // Only the stored value PERMITTED counts as allowed; a missing key reads as the default
        // and the dialog is shown.
        if (PERMITTED.equals(PreferencesUtil.readString(PERSIST_TYPE, PERMISSION_KEY, ""))) {
            return;
        }
        // A second call while the dialog is up must not build another one and lose the reference
        // to the first.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        Log.info(TAG, "show network dialog for " + materialType);
        // The answer is written before dismiss, which clears the dialog field.
        Runnable allow = () -> {
            PreferencesUtil.writeString(PERSIST_TYPE, PERMISSION_KEY, PERMITTED);
            dismiss();
        };
        Runnable deny = this::dismiss;
        dialog = DialogUtil.initDialogNotCancelable(context,
                new DialogUtil.ResWrap(R.string.network_dialog_btn_allow, R.string.network_dialog_btn_deny, 0,
                        R.string.dialog_allow_network_title, R.string.dialog_allow_network_content),
                new DialogUtil.DialogRunnableWrap(allow, deny, null, null, null));
        // The null check covers a dialog that was not built; then no rotation helper is made.
        if (dialog != null) {
            dialogRotate = new DialogRotate();
            dialogRotate.setDialog(dialog);
            dialogRotate.setOrientation(dialogRotate.getScreenOrientation(), true);
        }
    }

    /**
     * Closes the dialog and stops listening to the activity.
     */
    public void onDestroy() {
        dismiss();
        if (lifeCycleService != null) {
            lifeCycleService.removeCallback(lifeCycleCallback);
            lifeCycleService = null;
        }
    }

    /**
     * Reached from pause, from either button and from onDestroy, so it can run more than once;
     * every step checks for null first.
     */
    private void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when it was not showing, so the next check builds a fresh dialog.
        dialog = null;
        if (dialogRotate != null) {
            dialogRotate.setDialog(null);
            dialogRotate = null;
        }
    }
}
