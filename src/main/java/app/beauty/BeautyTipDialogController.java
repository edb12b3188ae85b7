/*
 * Shows a one-time beauty tip dialog and turns the chosen beauty setting into one-time conflict
 * parameters on the BACK_SKIN_SMOOTH and BEAUTY_PORTRAIT features. The constructor registers a
 * user-action callback and a full-screen callback, and release removes them again. showTipDialog
 * checks a chain of conditions and then posts showRunnable on the main looper; showDialog builds
 * the dialog and registers a UI-type callback that the dismiss, confirm and release paths
 * unregister. Confirming writes a preference that stops later showings, and both confirm and
 * dismiss store whether beauty is on.
 */
package app.beauty;

import app.belmetra.CameraLogHelper;
import app.camera.halffold.ActionRunnable;
import app.shortcut.FaCardUtil;
import app.shortcut.ViewAnimUtil;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.DialogController;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ReporterWrap;

/**
 * 美颜提示框
 */
public final class BeautyTipDialogController extends DialogController {
    public static final int DEFAULT_VALUE = 0;
    private FunctionEnvironmentInterface environment;
    private UiServiceInterface uiService;
    private UserActionService userActionService;
    private AlertDialog tipDialog;
    /**
     * Set only when the user action service itself implements ActionCallback; it then also hears
     * BEAUTY_DIALOG_CONFIRM and BEAUTY_DIALOG_DISMISS.
     */
    private UserActionService.ActionCallback userActionCallback;
    private Mode mode;
    private Context context;
    /**
     * Stays null when the environment has no mode configuration, which skips the video-mode check
     * in showTipDialog.
     */
    private ModeType modeType;
    /**
     * Posts and removals of showRunnable both go through this main-looper handler, so release can
     * cancel a pending show.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public BeautyTipDialogController(FunctionEnvironmentInterface environment) {
        this.environment = environment;
        // With a null environment every service field stays null and the controller registers
        // nothing.
        if (this.environment != null) {
            if (this.environment.getPlatformService() != null) {
                this.userActionService = this.environment.getPlatformService()
                        .getService(UserActionService.class);
                if (userActionService != null) {
                    userActionService.addActionCallback(actionCallback);
                }
                if (userActionService instanceof UserActionService.ActionCallback) {
                    this.userActionCallback = (UserActionService.ActionCallback) userActionService;
                }
            }
            this.uiService = this.environment.getUiService();
            if (uiService != null) {
                uiService.addFullScreenCallback(fullScreenCallback);
            }
            this.context = this.environment.getContext();
            this.mode = this.environment.getMode();

            ModeConfiguration modeConfiguration = this.environment.getModeConfiguration();
            if (modeConfiguration != null) {
                this.modeType = modeConfiguration.getModeType();
            }
        }
    }

    /**
     * Needs a controller built with a non-null environment, since the dialog takes its context and
     * bus from it.
     */
    public static void showDialog(BeautyTipDialogController obj) {
        Log.debug("d", "Show beauty tip dialog.");
        BeautyTipDialog dialog = new BeautyTipDialog(obj.context, obj.dialogStateListener, obj.environment.getBus());
        obj.tipDialog = dialog.showTipDialog();
        obj.tipDialog.setCanceledOnTouchOutside(false);

        if (obj.uiService != null) {
            obj.uiService.addUiTypeCallback(obj.uiTypeCallback);
            // The bound BeautyTipDismissListener records the dialog as shown whenever it is
            // dismissed.
            obj.uiService.getDialogWrapper().bind(obj.tipDialog, new BeautyTipDismissListener());
        }
    }

    /**
     * Dismissing without a choice leaves beauty on: it re-applies the turn-on parameters and
     * stores true.
     */
    static void handleDialogDismiss(BeautyTipDialogController obj) {
        obj.enableBeautyEffect();
        if (obj.uiService != null) {
            obj.uiService.removeUiTypeCallback(obj.uiTypeCallback);
        }
    }

    /**
     * Unchecked beauty sends one-time turn-off parameters to both features and stores false; in
     * either case the shown flag is set to true, which makes later showTipDialog calls return
     * early, and the choice is reported.
     */
    static void handleDialogConfirmed(BeautyTipDialogController obj, boolean isBeautyOnChecked) {
        if (isBeautyOnChecked) {
            obj.enableBeautyEffect();
        } else {
            Log.debug("d", "Close beauty effect.");
            if (obj.uiService != null) {
                obj.uiService.setConflictParam(FeatureId.BACK_SKIN_SMOOTH,
                        new ConflictParam().specialInfo("special_info_turn_off").setOneTime(),
                        FeatureId.EXTERNAL_CONFLICT);
                obj.uiService.setConflictParam(FeatureId.BEAUTY_PORTRAIT,
                        new ConflictParam().specialInfo("special_info_turn_off").setOneTime(),
                        FeatureId.EXTERNAL_CONFLICT);

            }
            PreferencesUtil.writeString("persist_forever",
                    "beauty_tip_dialog_select_value",
                    String.valueOf(false));
        }
        PreferencesUtil.writeString("persist_never_restore",
                "user_beauty_tip_dialog_shown", "true");
        ReporterWrap.atBeautyDialogStatusChanged(obj.environment, "BeautyDialog",
                isBeautyOnChecked ? "on" : "off");
        if (obj.uiService != null) {
            obj.uiService.removeUiTypeCallback(obj.uiTypeCallback);
        }
    }

    /**
     * Each parameter is one-time and goes through the EXTERNAL_CONFLICT source; the stored value
     * records beauty as on.
     */
    private void enableBeautyEffect() {
        Log.debug("d", "Open beauty effect.");
        if (uiService != null) {
            uiService.setConflictParam(FeatureId.BACK_SKIN_SMOOTH,
                    new ConflictParam().specialInfo("special_info_turn_on").setOneTime(),
                    FeatureId.EXTERNAL_CONFLICT);
            uiService.setConflictParam(FeatureId.BEAUTY_PORTRAIT,
                    new ConflictParam().specialInfo("special_info_turn_on").setOneTime(),
                    FeatureId.EXTERNAL_CONFLICT);
        }
        PreferencesUtil.writeString("persist_forever",
                "beauty_tip_dialog_select_value", String.valueOf(true));
    }

    /**
     * 释放资源的时候调用的方法
     */
    public void release() {
        Log.debug("d", "On detach.");
        if (userActionService != null) {
            userActionService.removeActionCallback(actionCallback);
        }
        if (uiService != null) {
            uiService.removeFullScreenCallback();
        }
        // Removing the pending show first stops a dialog from appearing after release.
        mainHandler.removeCallbacks(showRunnable);
        // A dialog still open at release is treated like a plain dismissal, so beauty is turned
        // on.
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
            enableBeautyEffect();
            if (uiService != null) {
                uiService.removeUiTypeCallback(uiTypeCallback);
            }
        }
    }

    private ActionRunnable showRunnable = new ActionRunnable(this, 3);
    private UserActionService.ActionCallback actionCallback = new UserActionService.ActionCallback() {
        @Override
        public void onAction(UserActionService.UserAction userAction, Object o) {
            Log.info("d", "action = " + userAction + " ,extras = " + o);
            // Only a Boolean true for the more-menu action closes the dialog, and it then follows
            // the dismiss path, so beauty is turned on.
            if (userAction == UserActionService.UserAction.ACTION_MORE_MENU_SHOW) {
                if ((o != null) && (o instanceof Boolean) && ((Boolean) o)) {
                    if ((tipDialog != null) && tipDialog.isShowing()) {
                        tipDialog.dismiss();
                        BeautyTipDialogController.handleDialogDismiss(BeautyTipDialogController.this);
                    }
                }
            }
        }
    };
    private UiServiceInterface.FullScreenCallback fullScreenCallback = new UiServiceInterface.FullScreenCallback() {
        @Override
        public void onFullScreenHideFinished() {
        }

        @Override
        public void onFullScreenClose() {
            Log.debug("d", "onFullScreenClose to showTipDialog");
            // Retries a show that showTipDialog skipped because a full-screen page was open.
            showTipDialog();
        }
    };

    private OnUiTypeChangedCallback uiTypeCallback = new OnUiTypeChangedCallback() {
        @Override
        public void onUiType(UiType uiType, boolean needDismissDialog) {
            // This callback itself neither enables beauty nor unregisters.
            if (needDismissDialog) {
                Log.debug("d", "On ui type changed.");
                if ((tipDialog != null) && tipDialog.isShowing()) {
                    tipDialog.dismiss();
                }
            }
        }
    };

    private DialogController.DialogStateChangedListener dialogStateListener = new DialogController.DialogStateChangedListener() {
        @Override
        public void onDialogConfirmed(boolean isBeautyOnChecked) {
            CameraLogHelper.logDebugWithFlag("On dialog confirmed, isBeautyOnChecked: ", isBeautyOnChecked, "d");
            BeautyTipDialogController.handleDialogConfirmed(BeautyTipDialogController.this, isBeautyOnChecked);
            // The local handling above runs regardless; forwarding happens only when the action
            // service implements ActionCallback.
            if (userActionCallback == null) {
                Log.debug("d", "userActionCallBack is null");
                return;
            }
            userActionCallback.onAction(UserActionService.UserAction.BEAUTY_DIALOG_CONFIRM, null);
        }

        @Override
        public void onDialogDismissed() {
            Log.debug("d", "On dialog dismissed.");
            BeautyTipDialogController.handleDialogDismiss(BeautyTipDialogController.this);
            if (userActionCallback == null) {
                Log.debug("d", "userActionCallBack is null");
                return;
            }
            userActionCallback.onAction(UserActionService.UserAction.BEAUTY_DIALOG_DISMISS, null);
        }
    };

    /**
     * 查看美颜使用提示框
     */
    @Override
    public void showTipDialog() {
        // Checks run in order: second display, video mode, SmartBeautyMode or PhotoMode,
        // already-shown flag, fold override flag, open full-screen page; any match skips the
        // dialog.
        if (ViewAnimUtil.isBaliDisplayMode()) {
            Log.debug("d", "Bali second display not show beauty dialog");
            return;
        }
        if (modeType != null) {
            if (modeType == ModeType.VIDEO_CAPTURE) {
                Log.debug("d", "Video mode, do not show dialog.");
                return;
            }
        }
        if (mode != null) {
            if ("com.huawei.camera2.mode.beauty.SmartBeautyMode".equals(mode.getModeName())
                    || "com.huawei.camera2.mode.photo.PhotoMode".equals(mode.getModeName())) {
                Log.debug("d", "Smart beauty mode, do not show dialog.");
                return;
            }
        }
        // The flag is written on confirm and by BeautyTipDismissListener, so once the dialog has
        // been confirmed or dismissed it is not shown again while the flag stays set.
        if ("true".equals(PreferencesUtil
                .readString("persist_never_restore",
                        "user_beauty_tip_dialog_shown", "false"))) {
            Log.debug("d", "Beauty tip dialog has shown");
            return;
        }
        if (FaCardUtil.isOverrideFlag()) {
            Log.debug("d", "dialog will show when fold display product switch to second screen");
            return;
        }
        // The show is deferred rather than dropped: fullScreenCallback calls showTipDialog again
        // when the page closes.
        if (uiService != null && uiService.isFullScreenPageShowing()) {
            Log.debug("d", "dialog will show when full screen close");
            return;
        }
        // The show itself runs later on the main thread, so release can still cancel it.
        mainHandler.post(showRunnable);
    }
}
