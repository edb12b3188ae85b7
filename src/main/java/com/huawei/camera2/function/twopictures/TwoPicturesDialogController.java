/*
 * Decides when to show the two-pictures tip dialog and turns the user's answer into the feature
 * value. showTipDialog filters by mode, front camera, main entry and stored flags, then posts
 * dialog creation to the main thread. The posted runnable shows the dialog, registers a UI type
 * callback and marks the tip as shown. Confirming sets the feature to the checked state;
 * dismissing sets it on. Both paths remove the UI type callback, which otherwise dismisses the
 * visible dialog when the UI type changes.
 */
package com.huawei.camera2.function.twopictures;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.DialogController;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;

import app.shared.util.helper.LogHelper;

public class TwoPicturesDialogController extends DialogController {
    private static final String TAG = TwoPicturesDialogController.class.getSimpleName();
    private FunctionEnvironmentInterface functionEnvironment;
    private UiServiceInterface uiService;
    private Context context;
    /**
     * Posting through this handler runs dialog creation on the main looper, whatever thread calls
     * showTipDialog.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The last dialog shown; it is read by the UI type callback and by detach.
     */
    private AlertDialog shownDialog;
    private TwoPicturesTipDialog twoTipDialog;
    private Mode mode;

    public TwoPicturesDialogController(FunctionEnvironmentInterface env) {
        this.functionEnvironment = env;
        if (functionEnvironment != null) {
            uiService = functionEnvironment.getUiService();
            context = functionEnvironment.getContext();
            mode = functionEnvironment.getMode();
        }
    }

    private OnUiTypeChangedCallback uiTypeCallback = new OnUiTypeChangedCallback() {
        @Override
        public void onUiType(UiType uiType, boolean isUiTypeChanging) {
            // Only a changing UI type dismisses an open tip dialog; other notifications are
            // ignored.
            if (isUiTypeChanging) {
                Log.debug(TAG, "On ui type has changed.");
                if (shownDialog != null && shownDialog.isShowing()) {
                    shownDialog.dismiss();
                }
            }
        }
    };

    private DialogController.DialogStateChangedListener twoPicturesDialogStateChangedListener =
            new DialogController.DialogStateChangedListener() {
        @Override
        public void onDialogConfirmed(boolean isBoxChecked) {
            LogHelper.debugBoolean("On dialog confirmed, isOnChecked: ", isBoxChecked, TAG);
            onTipsDialogConfirmed(isBoxChecked);
        }

        @Override
        public void onDialogDismissed() {
            Log.debug(TAG, "On dialog dismissed.");
            onTipsDialogDismissed();
        }
    };

    /**
     * A checked box turns the feature on and an unchecked one turns it off; the UI type callback
     * is then removed because the dialog has been answered.
     */
    private void onTipsDialogConfirmed(boolean isOnChecked) {
        if (isOnChecked) {
            openTwoPicturesFunction();
        } else {
            closeTwoPicturesFunction();
        }
        if (uiService != null) {
            uiService.removeUiTypeCallback(uiTypeCallback);
        }
    }

    /**
     * A dismissal without a choice counts as acceptance, so the feature ends up on.
     */
    private void onTipsDialogDismissed() {
        openTwoPicturesFunction();
        if (uiService != null) {
            uiService.removeUiTypeCallback(uiTypeCallback);
        }
    }

    private void openTwoPicturesFunction() {
        Log.debug(TAG, "Open two-pic function.");
        if (uiService != null) {
            uiService.setFeatureValue(FeatureId.TWO_PICTURES, "on", true, true);
        }
    }

    private void closeTwoPicturesFunction() {
        Log.debug(TAG, "Close two-pic function.");
        if (uiService != null) {
            uiService.setFeatureValue(FeatureId.TWO_PICTURES, "off", true, true);
        }
    }

    private Runnable showTwoPicturesTipDialog = () -> {
        Log.debug(TAG, "Show two-pic tip dialog.");
        // functionEnvironment is used without a null check. This runnable is posted only after
        // mode is found non-null, and the constructor sets mode only from a non-null environment.
        twoTipDialog = new TwoPicturesTipDialog(context, twoPicturesDialogStateChangedListener, functionEnvironment.getBus());
        shownDialog = twoTipDialog.showTipDialog();
        if (uiService != null) {
            uiService.addUiTypeCallback(uiTypeCallback);
            // The bound callback only logs when the dialog wrapper reports a dismissal.
            uiService.getDialogWrapper().bind(shownDialog, dialog -> {
                Log.debug(TAG, "Two pictures tip dialog dismissed.");
            });
        }
        // The flag is written as soon as the dialog shows, so the tip never returns even if the
        // user gives no answer.
        PreferencesUtil.writeString("persist_never_restore", "user_two_pic_tip_dialog_shown", "true");
    };

    @Override
    public void showTipDialog() {
        // Each guard returns quietly: no mode, a mode other than beauty or photo, the back camera,
        // or a non-main entry.
        if (mode == null) {
            return;
        } else if (!"com.huawei.camera2.mode.beauty.BeautyMode".equals(mode.getModeName()) &&
                !"com.huawei.camera2.mode.photo.PhotoMode".equals(mode.getModeName())) {
            return;
        } else if (!functionEnvironment.isFrontCamera()) {
            return;
        } else if (!functionEnvironment.isEntryMain()) {
            return;
        }
        // A stored "true" means the tip was already shown; the default "false" lets a first run go
        // on.
        if ("true".equals(PreferencesUtil.readString("persist_never_restore", "user_two_pic_tip_dialog_shown", "false"))) {
            Log.debug(TAG, "Two-pic tip dialog has shown");
            return;
        }
        // In beauty mode the tip waits until the beauty tip flag is no longer "false"; in photo
        // mode it is posted at once. Example: beauty mode with the beauty flag still "false" only
        // logs, and TwoPictures asks again when the beauty dialog reports its choice.
        if (!"com.huawei.camera2.mode.beauty.BeautyMode".equals(mode.getModeName())
                || !"false".equals(PreferencesUtil.readString("persist_never_restore", "user_beauty_tip_dialog_shown", "false"))) {
            mainHandler.post(showTwoPicturesTipDialog);
        } else {
            Log.debug(TAG, "Beauty tip dialog hasn't shown");
        }
    }

    public void detach() {
        Log.debug(TAG, "On detach.");
        // Removing the pending runnable stops a dialog from being created after detach.
        mainHandler.removeCallbacks(showTwoPicturesTipDialog);
        if (shownDialog != null && shownDialog.isShowing()) {
            // A still-visible dialog is treated as dismissed: the feature is set on and the UI
            // type callback is removed.
            onTipsDialogDismissed();
        }
    }
}
