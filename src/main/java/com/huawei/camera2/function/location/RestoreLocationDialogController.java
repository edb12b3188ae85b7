/*
 * Prompts the user to turn location recording back on when the location dialog service asks for a
 * restore. registerCallback hands this controller's RestoreItemCallback to that service, and its
 * restoreItem checks for a locking conflict and a stored flag before showing the dialog. The
 * dialog is shown at once, or on collaborating fold products after a one-second delay posted to a
 * main-looper handler. showDialog keeps the built dialog in the controller's dialog field, which
 * the fold path reads so it does not stack a second dialog. onPause drops any delayed show still
 * pending.
 */
package com.huawei.camera2.function.location;

import com.huawei.camera.R;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.camera2.api.platform.service.LocationDialogService;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.commonui.DialogUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;

public final class RestoreLocationDialogController {
    /**
     * Handler
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * LocationDialogService instance
     */
    private final LocationDialogService dialogService;
    /**
     * callback
     */
    private final RestoreItemCallback callback = new RestoreItemCallback(this);
    /**
     * AlertDialog instance
     */
    AlertDialog dialog;
    /**
     * UiServiceInterface instance
     */
    final UiServiceInterface uiService;
    /**
     * Context instance
     */
    final Context context;

    RestoreLocationDialogController(UiServiceInterface uiService, Context context,
                             LocationDialogService dialogService) {
        this.uiService = uiService;
        this.context = context;
        this.dialogService = dialogService;
    }

    /**
     * Bridges the service callback to the controller; the on and off runnables reach uiService
     * through its controller field.
     */
    static final class RestoreItemCallback extends LocationDialogService.LocationDialogServiceCallBack {
        /**
         * RestoreLocationDialogController instance
         */
        final RestoreLocationDialogController controller;

        RestoreItemCallback(RestoreLocationDialogController controller) {
            this.controller = controller;
        }

        @Override
        public void restoreItem() {
            ConflictParamInterface conflictParam = controller.uiService
                    .getConflictParams(FeatureId.LOCATION, null);
            // When a conflicting parameter makes location unmodifiable, location is set off
            // directly and no dialog is shown.
            if (conflictParam != null && !conflictParam.isModifiable()) {
                controller.uiService.setFeatureValue(FeatureId.LOCATION, "off");
                return;
            }
            // The prompt goes on only when this stored value is exactly "true"; the default
            // "false" ends the call with nothing done.
            String runningMode = PreferencesUtil.readString("persist_forever", "restore_without_pause", 3, 55, "false");
            if (!"true".equals(runningMode)) {
                return;
            }
            LocationOnRunnable onRunnable = new LocationOnRunnable(this);
            LocationOffRunnable offRunnable = new LocationOffRunnable(this);
            if (!ProductTypeUtil.isFoldProductWithCollaborate()) {
                showDialog(controller, onRunnable, offRunnable);
            } else {
                // Returns early if a dialog is already on screen, so repeated restore calls while
                // it shows add no second one.
                if (controller.dialog != null && controller.dialog.isShowing()) {
                    return;
                }
                // The show runs 1000 ms later on the main thread; onPause cancels it if the screen
                // pauses first.
                controller.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showDialog(controller, onRunnable, offRunnable);
                    }
                }, 1000);
            }
        }
    }

    static void showDialog(RestoreLocationDialogController controller, Runnable onRunnable, Runnable offRunnable){
        AlertDialog.Builder builder = new AlertDialog.Builder(controller.context);
        LayoutInflater inflater = LayoutInflater.from(builder.getContext());
        // Cleared before the activity check, so a non-activity context leaves no stale dialog for
        // the fold path's isShowing check.
        controller.dialog = null;
        // Without an activity there is no dialog to show
        if (!(controller.context instanceof Activity)) {
            return;
        }
        final Activity activity = (Activity) controller.context;
        View view = inflater.inflate(R.layout.dialog_scrollview_textview,
                (ViewGroup) activity.findViewById(R.id.scroll_dialog));
        builder.setView(view);
        TextView pos = view.findViewById(R.id.dialog_restore_title);
        TextView neg = view.findViewById(R.id.dialog_restore_message);
        pos.setText(R.string.dialog_restore_location_title);
        neg.setText(R.string.dialog_restore_location_message);
        builder.setView(view);
        // onRunnable fills the first slot and offRunnable the other three, so only one slot turns
        // location on and every other slot sets it off.
        controller.dialog = DialogUtil.setDialogMessage(activity,
                new DialogUtil.ResWrap(R.string.dialog_title_restore_enable, R.string.dialog_button_enable, 0, 0, 0),
                new DialogUtil.DialogRunnableWrap(onRunnable, offRunnable, offRunnable, offRunnable,
                        builder), 0);
        // Touching outside cannot dismiss the dialog, so the user has to pick one of its buttons.
        controller.dialog.setCanceledOnTouchOutside(false);
        Log.debug("Location", "show dialog in location");
        controller.uiService.getDialogWrapper().bind(controller.dialog, null);
    }

    /**
     * registerCallback
     */
    void registerCallback() {
        // With no service, restoreItem is never called and no restore prompt can appear.
        if (dialogService != null) {
            dialogService.addLocationDialogServiceCallBack(callback);
        }
    }

    public void onPause() {
        Log.debug("RestoreLocationDialogController", "pause: ");
        // A null token removes every pending callback on this handler, including a delayed dialog
        // show from the fold path.
        handler.removeCallbacksAndMessages(null);
    }
}
