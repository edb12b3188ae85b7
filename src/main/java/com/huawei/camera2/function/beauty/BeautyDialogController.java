/*
 * Shows a one-time tip dialog that lets the user choose whether the skin-smooth and portrait
 * beauty effects start on, and then applies that choice. showTipDialog runs a set of skip checks
 * and then posts showBeautyDialog to the main thread, which builds the dialog and binds it to the
 * UI service. The user's answer comes back through beautyDialogStateChangedListener, which turns
 * both effects on or off with one-time conflict params, saves the choice, and forwards a confirm
 * or dismiss action when the user action service also implements ActionCallback. Opening the more
 * menu, a UI type change, or detach can each close the dialog early. detach must be called to
 * unregister the action callback and cancel a pending post.
 */
package com.huawei.camera2.function.beauty;

import common.shared.util.helper.LogHelper;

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
import com.huawei.camera2.commonui.TipDialog;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.util.BalProductUtil;
import com.huawei.util.FaCardUtil;

public class BeautyDialogController extends DialogController {
    private static final String REPORT_KEY = "BeautyDialog";
    private static final String REPORT_OFF = "off";
    private static final String REPORT_ON = "on";
    private static final String TAG = "BeautyDialogController";
    /**
     * Last dialog returned by the tip dialog. It is null until showBeautyDialog has run, and each
     * dismiss checks it for null and isShowing first.
     */
    private AlertDialog shownDialog;
    /**
     * Runs on the main looper through mainHandler. The dismiss binding writes the shown flag, so
     * showTipDialog returns early on later calls even when the dialog closes without a confirm.
     * The UI type callback added here is removed again by onBeautyDialogConfirmed or
     * onBeautyDialogDismissed.
     */
    private Runnable showBeautyDialog = () -> {
        Log.debug(TAG, "Show beauty tip dialog.");
        beautyTipDialog = new BeautyTipDialog(this.context, this.beautyDialogStateChangedListener,
                this.functionEnvironment.getBus());
        shownDialog = this.beautyTipDialog.showTipDialog();
        if (this.uiService != null) {
            this.uiService.addUiTypeCallback(this.uiTypeCallback);
            this.uiService.getDialogWrapper().bind(shownDialog, dialog -> {
                PreferencesUtil.writeString("persist_never_restore", "user_beauty_tip_dialog_shown", "true");
                Log.debug(TAG, "Beauty tip dialog dismissed.");
            });
        }
    };
    private FunctionEnvironmentInterface functionEnvironment;
    /**
     * Bound to the main looper, so the dialog is always built on the UI thread whatever thread
     * calls showTipDialog.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Mode mode;
    private TipDialog beautyTipDialog;
    private ModeType modeType;
    private UiServiceInterface uiService;
    private UserActionService userActionService;
    /**
     * The same object as userActionService, set only when that service also implements
     * ActionCallback. Otherwise it stays null, and confirm or dismiss events are logged but not
     * forwarded.
     */
    private UserActionService.ActionCallback userActionCallBack;
    private Context context;
    /**
     * on more menu show, beauty dialog ui must be dismiss.
     */
    private UserActionService.ActionCallback moreMenuShowCallback = new UserActionService.ActionCallback() {
        @Override
        public void onAction(UserActionService.UserAction act, Object extra) {
            Log.info(TAG, "action = " + act + " ,extras = " + extra);
            // Acts only on a more-menu-show action whose extra is Boolean true. A null,
            // non-Boolean or false extra is ignored.
            if (act != UserActionService.UserAction.ACTION_MORE_MENU_SHOW
                    || extra == null || !(extra instanceof Boolean) || !(Boolean) extra) {
                return;
            }
            if (shownDialog != null && shownDialog.isShowing()) {
                shownDialog.dismiss();
                // Closing the dialog this way counts as a dismissal, so both beauty effects are
                // turned on.
                onBeautyDialogDismissed();
            }
        }
    };
    private OnUiTypeChangedCallback uiTypeCallback = new OnUiTypeChangedCallback() {
        @Override
        public void onUiType(UiType uiType, boolean change) {
            // Only a real change (change is true) closes the dialog. The bound dismiss listener
            // then records it as shown, but no effect is switched here.
            if (change) {
                Log.debug(TAG, "On ui type changed.");
                if (shownDialog != null && shownDialog.isShowing()) {
                    shownDialog.dismiss();
                }
            }
        }
    };
    private DialogStateChangedListener beautyDialogStateChangedListener = new DialogStateChangedListener() {
        @Override
        public void onDialogConfirmed(boolean isBeautyOnChecked) {
            LogHelper.logWithFlag("On dialog confirmed, isBeautyOnChecked: ", isBeautyOnChecked, TAG);
            // The choice is applied before the action is forwarded, so handlers of
            // BEAUTY_DIALOG_CONFIRM already see the new settings.
            onBeautyDialogConfirmed(isBeautyOnChecked);

            if (userActionCallBack == null) {
                Log.debug(TAG, "userActionCallBack is null");
                return;
            }
            userActionCallBack.onAction(UserActionService.UserAction.BEAUTY_DIALOG_CONFIRM, null);
        }

        @Override
        public void onDialogDismissed() {
            Log.debug(TAG, "On dialog dismissed.");
            onBeautyDialogDismissed();

            if (userActionCallBack == null) {
                Log.debug(TAG, "userActionCallBack is null");
                return;
            }
            userActionCallBack.onAction(UserActionService.UserAction.BEAUTY_DIALOG_DISMISS, null);
        }
    };

    /**
     * Pulls each needed service from the environment once. A null environment or a null platform
     * service leaves the matching fields null, and every later use checks for null first.
     */
    public BeautyDialogController(FunctionEnvironmentInterface functionEnvironment) {
        this.functionEnvironment = functionEnvironment;
        if (functionEnvironment != null) {
            if (functionEnvironment.getPlatformService() != null) {
                userActionService =
                        functionEnvironment.getPlatformService().getService(UserActionService.class);
                if (userActionService != null) {
                    // Registered here and removed only in detach.
                    userActionService.addActionCallback(moreMenuShowCallback);
                }
                if (userActionService instanceof UserActionService.ActionCallback) {
                    userActionCallBack = (UserActionService.ActionCallback) userActionService;
                }
            }
            uiService = functionEnvironment.getUiService();
            context = functionEnvironment.getContext();
            mode = functionEnvironment.getMode();
            ModeConfiguration modeConfiguration = functionEnvironment.getModeConfiguration();
            if (modeConfiguration != null) {
                modeType = modeConfiguration.getModeType();
            }
        }
    }

    /**
     * Sends a one-time turn-off special info for skin smooth and for portrait as an external
     * conflict, then stores "false" as the selected value. The preference write happens even when
     * uiService is null.
     */
    private void closeBeautyEffect() {
        Log.debug(TAG, "Close beauty effect.");

        if (uiService != null) {
            // close beauty effect of skin smooth and portrait.
            uiService.setConflictParam(FeatureId.BACK_SKIN_SMOOTH, new ConflictParam()
                    .specialInfo("special_info_turn_off").setOneTime(), FeatureId.EXTERNAL_CONFLICT);
            uiService.setConflictParam(FeatureId.BEAUTY_PORTRAIT, new ConflictParam()
                    .specialInfo("special_info_turn_off").setOneTime(), FeatureId.EXTERNAL_CONFLICT);
        }
        PreferencesUtil.writeString("persist_forever", "beauty_tip_dialog_select_value", String.valueOf
                (false));
    }

    /**
     * when completing the beauty dialog interaction, add the technological process is executed.
     *
     * @param isChecked flag of the whether checked
     */
    private void onBeautyDialogConfirmed(boolean isChecked) {
        // Both branches then mark the dialog as shown and report the result. For example, an
        // unchecked box stores "false" and reports "off".
        if (isChecked) {
            openBeautyEffect();
        } else {
            closeBeautyEffect();
        }
        // Written here as well as in the dismiss binding, so the flag is set even when uiService
        // was null and no binding was made.
        PreferencesUtil.writeString("persist_never_restore", "user_beauty_tip_dialog_shown", "true");
        ReporterWrap.atBeautyDialogStatusChanged(functionEnvironment, REPORT_KEY, isChecked ? REPORT_ON : REPORT_OFF);
        if (uiService != null) {
            uiService.removeUiTypeCallback(uiTypeCallback);
        }
    }

    /**
     * on the beauty dialog interaction dismiss, add the technological process is executed.
     */
    private void onBeautyDialogDismissed() {
        // Closing without a choice is treated as accepting the effects.
        openBeautyEffect();
        if (uiService != null) {
            uiService.removeUiTypeCallback(uiTypeCallback);
        }
    }

    /**
     * Mirror of closeBeautyEffect: sends the turn-on special info for both features and stores
     * "true".
     */
    private void openBeautyEffect() {
        Log.debug(TAG, "Open beauty effect.");
        if (uiService != null) {
            // open the beauty effect of skin smooth and portrait.
            uiService.setConflictParam(FeatureId.BACK_SKIN_SMOOTH, new ConflictParam()
                    .specialInfo("special_info_turn_on").setOneTime(), FeatureId.EXTERNAL_CONFLICT);
            uiService.setConflictParam(FeatureId.BEAUTY_PORTRAIT, new ConflictParam()
                    .specialInfo("special_info_turn_on").setOneTime(), FeatureId.EXTERNAL_CONFLICT);
        }
        PreferencesUtil.writeString("persist_forever", "beauty_tip_dialog_select_value", String.valueOf
                (true));
    }

    public void detach() {
        Log.debug(TAG, "On detach.");
        if (userActionService != null) {
            userActionService.removeActionCallback(moreMenuShowCallback);
        }
        // Cancels a show that was posted but has not run yet, so no dialog appears after detach.
        mainHandler.removeCallbacks(showBeautyDialog);
        if (shownDialog != null && shownDialog.isShowing()) {
            shownDialog.dismiss();
            onBeautyDialogDismissed();
        }
    }

    /**
     * Skips the dialog when BalProductUtil reports the second display, for the VIDEO_CAPTURE mode
     * type, in SmartBeautyMode and PhotoMode, once the shown flag reads "true", and while the flip
     * tip status is set. The show is posted only when none of these apply. A missing flag defaults
     * to "false", so the first run shows the dialog.
     */
    @Override
    public void showTipDialog() {
        if (BalProductUtil.isBalSecondDisplay()) {
            Log.debug(TAG, "Bali second display not show beauty dialog");
            return;
        }
        if (modeType != null && modeType == ModeType.VIDEO_CAPTURE) {
            Log.debug(TAG, "Video mode, do not show dialog.");
            return;
        }
        if (mode != null && ("com.huawei.camera2.mode.beauty.SmartBeautyMode".equals(mode.getModeName())
                || "com.huawei.camera2.mode.photo.PhotoMode".equals(mode.getModeName()))) {
            Log.debug(TAG, "Smart beauty mode, do not show dialog.");
            return;
        }
        if (String.valueOf(true).equals(
                PreferencesUtil.readString("persist_never_restore", "user_beauty_tip_dialog_shown", String.valueOf
                        (false)))) {
            Log.debug(TAG, "Beauty tip dialog has shown");
            return;
        }
        if (FaCardUtil.getShowFlipTipStatus()) {
            Log.debug(TAG, "dialog will show when fold display product switch to second screen");
            return;
        }
        mainHandler.post(showBeautyDialog);
    }
}
