package com.huawei.camera2.commonui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.controller.flipcontroller.FlipController;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.uiservice.DialogWrapper;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * This is a wrapper of DialogRotate
 * @see DialogRotate
 */
public class DialogRotateWrapper implements DialogWrapper, OnUiTypeChangedCallback {
    private static final String TAG = "UI_DialogRotate";

    private final Context mContext;
    private ActivityLifeCycleService activityLifeCycleService;
    private UserActionService userActionService;
    private boolean mHasRegistered = false;
    private UiType uiType;
    /**
     * Maps each wrapped dialog to the id it was bound with. Dialogs bound without an id are stored
     * under -1, so several entries can share that value. Entries are removed in the dismiss
     * listener installed by bind.
     */
    private Map<DialogRotate, Integer> allDialogs = new HashMap<>();
    /**
     * Last orientation received from the bus. Newly bound dialogs start from this value, so a
     * dialog bound before any event starts from 0.
     */
    private int uiOrientation;
    private Bus dialogBus = null;

    // Cancels the showing dialogs that dismiss on pause when the screen display mode changes.
    private FlipController.ScreenDisplayModeChangeListener listener = (modeInt) -> {
        for (DialogRotate dialog : allDialogs.keySet()) {
            Dialog dialogCanCancel = dialog.getDialog();
            if (dialogCanCancel != null && dialogCanCancel.isShowing() && dialog.getDismissOnPause()) {
                dialogCanCancel.cancel();
            }
        }
    };

    /**
     * Constructor that configures the DialogRotateWrapper to be bound.
     *
     * @param context the Context object in which to create dialog.
     */
    public DialogRotateWrapper(@NonNull Context context, Bus bus) {
        mContext = context;
        dialogBus = bus;
    }

    /**
     * Constructor that configures the DialogRotateWrapper to be bound.
     *
     * @param context the Context object in which to create dialog.
     */
    public DialogRotateWrapper(@NonNull Context context, @NonNull PlatformService platformService) {
        mContext = context;
        activityLifeCycleService = platformService.getService(ActivityLifeCycleService.class);
        userActionService = platformService.getService(UserActionService.class);
        // The listener is added only here and never removed in the code shown.
        if (ProductTypeUtil.isFoldDispProduct()) {
            Object flipControllerService = platformService.getService(FlipController.class);
            if (flipControllerService instanceof FlipController) {
                FlipController flipController = (FlipController) flipControllerService;
                flipController.addDisplayModeListener(listener);
            }
        }
    }

    /**
     * For show dialog.
     *
     * @param dialog The dialog that was created.
     */
    private void bind(final int id, Dialog dialog, final DialogInterface.OnDismissListener dismissListener,
                      boolean dismissOnPause) {
        Log.debug(TAG, "bind dialog=" + Integer.toHexString(dialog.hashCode()));
        // A new DialogRotate is created for every bind, even when the same Dialog is bound twice.
        final DialogRotate dialogRotate = new DialogRotate(mContext, activityLifeCycleService, userActionService);
        // This replaces any dismiss listener already set on the dialog. The caller's listener is
        // chained instead of lost, and runs after the entry is removed from allDialogs.
        dialog.setOnDismissListener(dialogclosed -> {
            allDialogs.remove(dialogRotate);
            if (dismissListener != null) {
                dismissListener.onDismiss(dialogclosed);
            }
        });
        dialogRotate.setDismissOnPause(dismissOnPause);
        // The current orientation and UI type are applied without animation before the dialog is
        // attached. This way a dialog bound between events still matches the UI state.
        dialogRotate.setOrientation(uiOrientation, false);
        dialogRotate.onUiType(uiType, false);
        dialogRotate.setDialog(dialog);
        allDialogs.put(dialogRotate, id);
    }

    /**
     * Use these parameters to configure this DialogRotateWrapper: First param is
     * an unique id of dialog, if you want to manage a dialog uniquely, set a positive value.
     * Second param is an AlertDialog.Builder for use to bind.
     * Third param is an OnDismissListener for use to bind
     *
     * @see DialogRotateWrapper
     */
    @Override
    public void bind(final int dialogID, @Nullable final AlertDialog.Builder dialogBuilder,
                     @Nullable final DialogInterface.OnDismissListener dismissListener) {
        if (dialogBuilder == null) {
            return;
        }
        // Everything after this runs on the main thread, including reads and writes of allDialogs.
        // This lets them go unsynchronized alongside the other main-thread callers.
        HandlerThreadUtil.runOnMainThread(() -> {
            // Don't show alert dialog in case that current ui status is invalid.
            boolean canShowAlert =
                    !((activityLifeCycleService != null && activityLifeCycleService.isActivityPaused()) ||
                            (mContext instanceof Activity && (((Activity) mContext).isDestroyed()
                                    || ((Activity) mContext).isFinishing())));
            if (!canShowAlert) {
                Log.warn(TAG, "Camera activity is either destroyed, finished or paused, "
                        + "refused to show Alert dialog");
                return;
            }
            DialogRotate existingDialog = null;
            // If several dialogs share this id, the last one found in HashMap order wins. Ids of
            // -1 from the plain-dialog bind can match here too.
            for (Map.Entry<DialogRotate, Integer> entry : allDialogs.entrySet()) {
                if (entry.getValue() == dialogID) {
                    existingDialog = entry.getKey();
                }
            }
            if (existingDialog != null) {
                // A duplicate request for an id that is already showing is ignored, and the new
                // builder is never shown. A stale, non-showing entry is dismissed so its listener
                // removes it before the replacement is bound.
                if (existingDialog.isShowing()) {
                    return;
                }
                existingDialog.dismiss();
            }
            // show() creates and displays the dialog before it is wrapped. Such dialogs are always
            // flagged to dismiss on pause.
            bind(dialogID, dialogBuilder.show(), dismissListener, true);
        });
    }

    /**
     * Use these parameters to configure this DialogRotateWrapper: First param is
     * a Dialog for use to bind. Second param is an OnDismissListener for use to bind.
     *
     * @see DialogRotateWrapper
     */
    @Override
    public void bind(@Nullable final Dialog dialog, @Nullable DialogInterface.OnDismissListener dismissListener) {
        if (dialog == null) {
            return;
        }
        // Plain dialogs default to dismissing on pause.
        bind(dialog, dismissListener, true);
    }

    /**
     * Use these parameters to configure this DialogRotateWrapper: First param is
     * a dialog for use to bind. Second param is an OnDismissListener for use to bind.
     *
     * @see DialogRotateWrapper
     */
    @Override
    public void bind(@Nullable final Dialog dialog, @Nullable DialogInterface.OnDismissListener dismissListener,
                     boolean dismissOnPause) {
        if (dialog == null) {
            return;
        }
        HandlerThreadUtil.runOnMainThread(() -> bind(-1, dialog, dismissListener, dismissOnPause));
    }

    public void disable() {
        // The mHasRegistered guard keeps enable and disable idempotent for the activity bus. The
        // flag only changes when a bus was actually found.
        if (mHasRegistered) {
            Bus bus = ActivityUtil.getBus(mContext);
            if (bus != null) {
                bus.unregister(this);
                mHasRegistered = false;
            }
        }
        UiServiceInterface uiService = ActivityUtil.getUiService(mContext);
        if (uiService != null) {
            uiService.removeUiTypeCallback(this);
        }
    }

    public void disableWatchDialog() {
        // Unlike enable and disable, this pair has no guard. Calling enableWatchDialog twice
        // registers on dialogBus twice.
        if (dialogBus != null) {
            dialogBus.unregister(this);
        }
    }

    public void dismissDialog() {
        // The key set is copied first because dismiss triggers the dismiss listener, which removes
        // from allDialogs while it is being iterated.
        for (DialogRotate dialog : new HashSet<>(allDialogs.keySet())) {
            if (dialog.getDismissOnPause()) {
                dialog.dismiss();
            }
        }
    }

    public void enable() {
        if (!mHasRegistered) {
            Bus bus = ActivityUtil.getBus(mContext);
            if (bus != null) {
                bus.register(this);
                mHasRegistered = true;
            }
        }
        UiServiceInterface uiService = ActivityUtil.getUiService(mContext);
        if (uiService != null) {
            uiService.addUiTypeCallback(this);
        }
    }

    public void enableWatchDialog() {
        if (dialogBus != null) {
            dialogBus.register(this);
        }
    }

    public boolean isAnyDialogShowing() {
        for (DialogRotate dialog : allDialogs.keySet()) {
            if (dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    public void onDestroy() {
        // Dismisses every tracked dialog, whatever its dismiss-on-pause flag, using a copy for the
        // same removal reason.
        for (DialogRotate dialog : new HashSet<>(allDialogs.keySet())) {
            dialog.dismiss();
        }
    }

    /**
     * reset orientation for dialogs
     *
     * @param orientation camera's new orientation
     */
    @Subscribe(sticky = true)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged orientation) {
        if (!CustomConfigurationUtil.isSupportRotation()) {
            return;
        }
        // A value of -1 is skipped and keeps the previous orientation.
        if (orientation.getOrientationChanged() == -1) {
            return;
        }
        uiOrientation = orientation.getOrientationChanged();
        // Existing dialogs rotate with animation, while newly bound ones take uiOrientation
        // without it.
        for (DialogRotate dialog : allDialogs.keySet()) {
            dialog.setOrientation(orientation.getOrientationChanged(), true);
        }
    }

    public void onPause() {
        dismissDialog();
    }

    @Override
    public void onUiType(UiType uiType, boolean animated) {
        // Stored so that dialogs bound later get the same UI type.
        this.uiType = uiType;
        for (DialogRotate dialog : allDialogs.keySet()) {
            dialog.onUiType(uiType, animated);
        }
    }
}
