/*
 * Turns the per-frame scene status reported in preview capture results into smart-assistant
 * suggestions and automatic mode or function switches. The capture callback passes each result to
 * analyzeStatus, which normalizes the packed status and keeps the scene in the low byte and an
 * aided hint in the 0xff0000 byte. analyzeStatus then debounces changes through two handler
 * messages: 100 checks a changed status and 101 commits the switch through the assistant callback.
 * A set of flags fed by platform callbacks (mode switching, full screen, more menu, touch
 * switcher, capture in progress) makes new statuses be dropped. init fetches services, attach and
 * detach add and remove most listeners, and destroy removes the rest.
 */
package com.huawei.camera2.function.smartassistant;

import com.huawei.camera.R;
import android.app.Activity;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.controller.flipcontroller.FlipController;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.CaptureFlowImpl;
import com.huawei.camera2.api.internal.Key;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.BlackScreenService;
import com.huawei.camera2.api.platform.service.FullScreenPageService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.event.SmartAssistantEvent;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReadMockInfo;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SmartAssistantUtil;
import com.huawei.camera2.utils.SmartStatusPersister;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.Util;

import app.ui.CaptureMetadataKeys;
import app.ui.CaptureResultKeys;

import java.security.SecureRandom;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

/**
 * Fields written from platform callbacks, the camera result callback and handler messages; the
 * status pair, the macro-tip flag and the detection flag are only touched through methods that
 * hold this object's lock.
 */
public class MasterAiSmartAssistant extends SmartAssistantFunction {
    public static final int DEFAULT_VALUE = 0;
    private static final String TAG = "h";
    /**
     * Last status analyzeStatus saw. A new result is compared against it, so a repeated status
     * does not restart the debounce; clearAnalyzeStatus resets it to currentActionStatus.
     */
    private int continuousStatus;
    /**
     * Status accepted by message 100 as the pending target; it is also sent with each capture as
     * the scene recognition value.
     */
    private int sustainedStatus;
    private ModeSwitchService modeSwitchService;
    private FlipController flipController;
    /**
     * On one product family, a screen display mode change clears pending analysis so a status seen
     * under the old layout is not applied.
     */
    private FlipController.ScreenDisplayModeChangeListener screenDisplayModeListener = new FlipController.ScreenDisplayModeChangeListener() {
        @Override
        public void onScreenDisplayModeChange(int screenDisplayMode) {
            Log.debug(TAG, "on screen display mode changed: " + screenDisplayMode);
            if (ProductTypeUtil.isTetonProduct()) {
                clearAnalyzeStatus();
            }
        }
    };
    /**
     * Set by the full-screen page callbacks; while true, startDetectionIfNeeded does not re-enable
     * detection and shouldIgnoreStatus drops results.
     */
    private boolean inFullScreen = false;
    /**
     * Together with loading, decides isDetectionEnabled, which the capture callback checks before
     * analyzing any frame.
     */
    private boolean startDetectionIfNeed = false;
    private TipsPlatformService tipsService;
    /**
     * Last ISO read from a capture result; used only in logCurrentAction output.
     */
    private int iso = 0;
    private FullScreenPageService fullScreenPageService = null;
    private BlackScreenService blackScreenService = null;
    private UserActionService userActionService = null;
    /**
     * True while the move-farther tip text is on screen, so showTipText is called once and
     * hideSmartMacroTip hides only a tip this class showed.
     */
    private boolean smartMacroShow = false;
    /**
     * True between onSwitchModeBegin and onSwitchModeEnd; shouldIgnoreStatus checks it first.
     */
    private boolean switchingMode = false;
    /**
     * Set in attach and cleared in detach; shouldIgnoreStatus drops every status while it is
     * false.
     */
    private boolean alModeAttached = false;
    /**
     * Set for the body of startLoadingStatus; isDetectionEnabled returns false while it is true.
     */
    private boolean loading = false;
    /**
     * Mirrors ACTION_MORE_MENU_SHOW; while true, statuses are dropped without logging.
     */
    private boolean moreMenuShown = false;
    /**
     * Inserted for 200 ms on fold products when a status change involves a smart mode, then
     * removed by removePendingBarrier.
     */
    private final UserActionBarrier pendingMasterAiBarrier = new UserActionBarrier(
            UserActionBarrier.Type.PENDING_MASTER_AI_SWITCH_MODE);

    /**
     * Tracks whether the "ultra_photo_extension" menu value is "on"; it changes which statuses
     * isSupportedStatus accepts and whether a wide-angle hint is stripped.
     */
    private boolean superResolutionOn = false;
    private boolean detached = false;
    /**
     * Mirrors ACTION_TOUCH_SWITCHER; while true, shouldIgnoreStatus drops results.
     */
    private boolean touchSwitcher = false;
    private UserActionService.ActionCallback touchSwitcherCallback = new UserActionService.ActionCallback() {
        @Override
        public void onAction(UserActionService.UserAction action, Object args) {
            if (action != UserActionService.UserAction.ACTION_TOUCH_SWITCHER) {
                return;
            }
            if (args != null && args instanceof Boolean) {
                touchSwitcher = (boolean) args;
                Log.debug(TAG, "isTouchSwitcher = " + touchSwitcher);
            }
        }
    };
    private UserActionService.ActionCallback modeSwitcherCallback = new UserActionService.ActionCallback() {
        @Override
        public void onAction(UserActionService.UserAction action, Object args) {
            if (action != UserActionService.UserAction.ACTION_MODE_SWITCHER_SWITCH_MODE) {
                return;
            }
            // Ignores events without ModeSwitchParams, so a malformed argument never stops
            // detection.
            if (args == null || !(args instanceof UserActionService.ModeSwitchParams)) {
                return;
            }
            String modeName = ((UserActionService.ModeSwitchParams) args).getModeGroupNameTo();
            Log.debug(TAG, "modeSwitcherCallback, ACTION_USER_START_SWITCH_MODE, mode group name=" + modeName);
            // Only the photo and performance modes restart detection; any other non-empty group
            // stops it, and an empty name leaves detection as it is.
            if (isPhotoModeOn(modeName)) {
                startDetectionIfNeeded();
            } else if (!TextUtils.isEmpty(modeName)) {
                stopDetection();
            } else {
                Log.pass();
            }
        }
    };
    private UserActionService.ActionCallback moreMenuCallback = new UserActionService.ActionCallback() {
        @Override
        public void onAction(UserActionService.UserAction action, Object args) {
            if (action != UserActionService.UserAction.ACTION_MORE_MENU_SHOW) {
                return;
            }
            // instanceof already fails for null, so a null argument returns here and leaves the
            // flag unchanged.
            if (!(args instanceof Boolean)) {
                return;
            }
            moreMenuShown = (boolean) args;
            Log.debug(TAG, "onAction: isMoreMenuShown = " + moreMenuShown);
        }
    };
    private MenuConfigurationService.MenuConfigurationListener menuConfigurationListener = new MenuConfigurationService.MenuConfigurationListener() {
        @Override
        public void onStoredConfigurationChanged(int menuId, @NonNull String configurationKey,
                                                 @NonNull String configurationValue) {
        }

        @Override
        public void onConfigurationChanged(int menuId, @NonNull String configurationKey,
                                           @NonNull String configurationValue) {
            // Only the super-resolution key matters; any value other than "on" turns the flag off.
            if (!"ultra_photo_extension".equals(configurationKey)) {
                return;
            }
            superResolutionOn = "on".equals(configurationValue);

            Log.debug(TAG, "isSuperResolutionOn = {}", superResolutionOn);
        }
    };
    /**
     * Adds the sustained scene to each capture, both as a named capture parameter and as
     * capture-flow metadata, but only when the assistant is enabled.
     */
    private final Mode.CaptureFlow.PreCaptureHandler preCaptureHandler2 = new Mode.CaptureFlow.PreCaptureHandler() {
        @Override
        public void handle(@NonNull CaptureParameter captureParameter, @NonNull Promise promiseInfo) {
            Log.debug(TAG, "current scene is " + sustainedStatus);
            if (isMasterAiEnabled()) {
                captureParameter.addParameter("sceneRecognition", String.valueOf(sustainedStatus));
                mode.getCaptureFlow().setParameter(CaptureMetadataKeys.smartSuggestScene, sustainedStatus);
            }
            // Runs in both branches, so the handler always completes its promise.
            promiseInfo.done();
        }

        @Override
        public int getRank() {
            return 115;
        }
    };
    /**
     * Starts true; when the curve bar reports false, shouldIgnoreStatus drops statuses that would
     * need a mode change.
     */
    private boolean zoomBarInitState = true;
    private UserActionService.ActionCallback curveBarCallback = new UserActionService.ActionCallback() {
        @Override
        public void onAction(UserActionService.UserAction action, Object args) {
            if (action != UserActionService.UserAction.ACTION_CURVE_BAR_STATE_CHANGED) {
                return;
            }
            if (args instanceof Boolean) {
                zoomBarInitState = (boolean) args;
            }
        }
    };
    /**
     * Added to the preview flow by enableMasterAi and removed in detach; each completed frame goes
     * to analyzeStatus only when detection is enabled.
     */
    private HwCaptureCallback captureCallback = new HwCaptureCallback() {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                       @NonNull TotalCaptureResult result) {
            // While a fold product is entering or leaving collaboration, frames are skipped
            // entirely.
            if (ProductTypeUtil.isFoldDispProduct() && AppUtil.getIsEnteringOrExitingCollaborate()) {
                Log.debug(TAG, "onCaptureCompleted: isEnteringOrExitingCollaborate!");
                return;
            }
            if (!isDetectionEnabled()) {
                return;
            }

            analyzeStatus(result);
        }
    };
    /**
     * Runs when the user changes the feature value. It clears the recorded suggestion data,
     * re-applies enablement, and marks the remind dialog as shown so attach never shows it later.
     */
    private MenuConfiguration.ValueChangedListener valueChangedListener = new MenuConfiguration.ValueChangedListener() {
        @Override
        public void onValueChanged(@NonNull String value, boolean needUpdateUi) {
            userDataClear();
            enableMasterAi();
            PreferencesUtil.writeString("persist_never_restore", "SmartAssistant_remind_close_dialog_shown", "done");
            ReporterWrap.reportSmartAssistant(1215,
                    String.format(Locale.ENGLISH, "{value:%s}", value));
            // Turning the feature off also drops every persisted status and records a manual exit.
            if ("off".equals(value)) {
                SmartStatusPersister persister = statusPersister;
                if (persister != null) {
                    persister.clearAllStatus();
                }
                onManualSwitchExit(1);
            }
        }
    };
    private FullScreenPageService.FullScreenPageCallBack fullScreenPageCallback =
            new FullScreenPageService.FullScreenPageCallBack() {
                @Override
                public void onHide() {
                    Log.info(TAG, "FullScreenView onHide");
                    inFullScreen = false;
                    startDetectionIfNeeded();
                }

                @Override
                public void onShow(FullScreenView v) {
                    Log.info(TAG, "FullScreenView onShow");
                    inFullScreen = true;
                    stopDetection();
                }
            };
    private BlackScreenService.BlackScreenStateCallback blackScreenCallback =
            new BlackScreenService.BlackScreenStateCallback() {
                // On entering black screen, an active scene 3 that zoomed to 99% of the main lens
                // is undone. Example: main lens zoom 1.0 and zoomValue 0.99 put the zoom back to
                // 1.0, then the action is cleared and persisted as 0.
                @Override
                public void onEnter() {
                    int actionStatus = currentActionStatus & 0xff;

                    if (actionStatus == 3) {
                        if (opticalZoomService != null &&
                                Math.abs(zoomValue - (opticalZoomService.getMainLensZoom()
                                        * 0.99F)) < 1e-05) {
                            opticalZoomService.setZoomValue(opticalZoomService.getMainLensZoom());
                            currentActionStatus = 0;
                            PreferencesUtil.writeSmartAssistantAction((Activity) context, currentActionStatus);
                        }
                    }
                }

                @Override
                public void onExit() {
                }
            };
    private ModeSwitchService.ModeSwitchCallback modeSwitchCallback = new ModeSwitchService.ModeSwitchCallback() {
        @Override
        public void onSwitchModeBegin(@NonNull String fromModeName, @Nullable String fromModeGroup,
                                      @NonNull String toModeName, @Nullable String toModeGroup) {
            // Set before any check, so every status that arrives during the switch is ignored
            // until onSwitchModeEnd.
            switchingMode = true;
            // Persisted statuses are dropped only when leaving an action mode for a mode that is
            // not an action mode; moves between action modes keep them.
            if (SmartAssistantUtil.isModeActionName(fromModeName) && !SmartAssistantUtil.isModeActionName(toModeName)) {
                SmartStatusPersister persister = statusPersister;
                if (persister != null) {
                    persister.clearAllStatus();
                }
            }
        }

        @Override
        public void onSwitchModeEnd() {
            switchingMode = false;
        }
    };

    public MasterAiSmartAssistant(FunctionConfiguration functionConfig, SmartStatusPersister statusPersister) {
        super(functionConfig, statusPersister);
    }

    /**
     * Static helper for the delayed runnable in analyzeStatus; it expects userActionService to be
     * non-null, which analyzeStatus checks before inserting the barrier.
     */
    public static void removePendingBarrier(MasterAiSmartAssistant that) {
        that.userActionService.removeBarrier(that.pendingMasterAiBarrier);
        Log.debug(TAG, "run: remove PendingMasterAiSwitchMode!");
    }

    /**
     * Shows the composition tip only for aided part 196608 (0x030000) and hides it for any other
     * aided part. Example: status 0x030005 shows it with text style false when zoomValue is below
     * the main lens zoom; status 0x000005 hides it if it is visible. Callers post this to the UI
     * thread because it changes views.
     */
    public static void updateCompositionTips(MasterAiSmartAssistant that, int aidedStatus) {
        aidedStatus = aidedStatus & 0xff0000;

        Log.info(TAG, "updateCompositionTips");
        if (that.compositionTipLayout != null) {
            // The tip is only made visible when a zoom service exists, because the text style
            // depends on the main lens zoom.
            if (aidedStatus == 196608 &&
                    that.compositionTipLayout.getVisibility() != View.VISIBLE &&
                    that.opticalZoomService != null) {
                that.compositionTipLayout.setVisibility(View.VISIBLE);
                if (that.zoomValue < that.opticalZoomService.getMainLensZoom()) {
                    that.switchTextStyle(false);
                } else {
                    that.switchTextStyle(true);
                }
                Log.info(TAG, "updateCompositionTips go to visible");
            } else if (aidedStatus != 196608 &&
                    that.compositionTipLayout.getVisibility() == View.VISIBLE) {
                Log.info(TAG, "updateCompositionTips go to invisible");
                that.compositionTipLayout.setVisibility(View.INVISIBLE);
            } else {
                Log.debug(TAG, "updateCompositionTips end");
            }
        }
    }

    /**
     * Can only make the indicator bar visible, and only while the composition tip shows; it never
     * hides the bar.
     */
    public static void updateIndicatorVisibility(MasterAiSmartAssistant that) {
        boolean isCompositeTipShowing = that.compositionTipLayout != null &&
                that.compositionTipLayout.getVisibility() == View.VISIBLE;
        boolean isIndicatorBarHidden =
                that.indicatorBar != null && that.indicatorBar.getVisibility() != View.VISIBLE;

        if (isCompositeTipShowing && isIndicatorBarHidden) {
            that.indicatorBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on the handler after switchModeAction and repeats the ignore check, because flags such
     * as switchingMode may have changed since it was posted. Every branch tells the callback to
     * enter the new status. Function and general assist statuses also show tips, and the remaining
     * statuses persist the change-mode flag that onAttachUi reads.
     */
    public static void handleAutoSwitch(MasterAiSmartAssistant that, int actionStatus, int oldStatus) {
        long systemTime = System.currentTimeMillis();
        if (that.smartAssistantCallback == null) {
            return;
        }
        if (!that.shouldIgnoreStatus(actionStatus)) {
            if (SmartAssistantUtil.isDisabledActionStatus(actionStatus)) {
                Log.debug(TAG, "switchMode isDisabledActionStatus status=" + actionStatus);
                that.smartAssistantCallback.onAutoSwitchEnter(actionStatus);
                // For a disabled action status, the indicator of the previous status is hidden,
                // which also clears analysis and restores any macro zoom.
                that.hideIndicatorAnimation(oldStatus);
            } else if (SmartAssistantUtil.isFunctionActionStatus(actionStatus) ||
                    SmartAssistantUtil.isGeneralTypeAssistActionStatus(actionStatus)) {
                Log.info(TAG, "switchMode isfunctionAciton status=" + actionStatus);
                Log.debug("n", "onAutoSwitchEnter actionStatus = " + actionStatus);
                that.showTips(actionStatus);
                that.logCurrentAction("onAutoSwitchEnter = " + actionStatus);
                that.smartAssistantCallback.onAutoSwitchEnter(actionStatus);
            } else {
                Log.debug(TAG, "switchMode else status=" + actionStatus);
                PreferencesUtil.writeSmartAssistantChangeMode((Activity) that.context, "true");
                that.smartAssistantCallback.onAutoSwitchEnter(actionStatus);
            }
            // systemTime now holds the milliseconds spent dispatching the switch, which is
            // reported below.
            systemTime = System.currentTimeMillis() - systemTime;
            // Status 0 is reported as "NONE"; any other status is reported by the English name of
            // its tip resource.
            ReporterWrap.reportModeSwitchToMasterAi(oldStatus == 0 ? "NONE" :
                            LocalizeUtil.getEnglishString(that.context,
                                    SmartAssistantTip.getNameResId(oldStatus)),
                    actionStatus == 0 ? "NONE" :
                            LocalizeUtil.getEnglishString(that.context,
                                    SmartAssistantTip.getNameResId(actionStatus)),
                    systemTime);
        }
    }

    /**
     * Pairs with detach: it re-adds the page, screen, capture and action callbacks that detach
     * removes, and marks the mode attached so statuses are accepted again.
     */
    @Override
    public final void attach(@NonNull Mode mode) {
        super.attach(mode);
        AppUtil.setIsEnteringOrExitingCollaborate(false);
        alModeAttached = true;
        loading = false;
        if (fullScreenPageService != null) {
            fullScreenPageService.addFullScreenPageCallBack(fullScreenPageCallback);
        }
        if (blackScreenService != null) {
            blackScreenService.addCallback(blackScreenCallback);
        }
        // Reset on each attach so a full-screen state left from before does not block detection.
        inFullScreen = false;
        registerFeatureListener(FeatureId.MASTER_AI);
        registerFeatureListener(FeatureId.MASTER_AI_BOX);

        SmartStatusPersister statusPersister = this.statusPersister;
        // Persisted smart action statuses are re-applied only when acquireIsOutOfGalleryAndRestore
        // returns true; other statuses in the list are skipped.
        if (statusPersister.acquireIsOutOfGalleryAndRestore()) {
            int cnt = statusPersister.getAllStatus().size();
            for (int i = 0; i < cnt; i++) {
                int status = statusPersister.getAllStatus().get(i);
                if (SmartAssistantUtil.isSmartActionStatus(status)) {
                    applyUserAction(1, status);
                }
            }
        }

        mode.getCaptureFlow().addPreCaptureHandler(preCaptureHandler2);
        if (userActionService != null) {
            userActionService.addActionCallback(modeSwitcherCallback);
            userActionService.addActionCallback(moreMenuCallback);
            // Cleared before the callback is added, so a stale true from before cannot keep
            // dropping statuses.
            touchSwitcher = false;
            userActionService.addActionCallback(touchSwitcherCallback);
            userActionService.addActionCallback(curveBarCallback);
        }

        // The remind toast shows once: only when the need-show key exists and the shown key is
        // still absent; showRemindCloseDialog and the value listener both write the shown key.
        String needShowStatus =
                PreferencesUtil.readString("persist_never_restore", "SmartAssistant_remind_close_dialog_need_show", null);
        String shownStatus =
                PreferencesUtil.readString("persist_never_restore", "SmartAssistant_remind_close_dialog_shown", null);
        if (needShowStatus != null && shownStatus == null) {
            showRemindCloseDialog();
        }

        // The super-resolution listener is added on every attach, since detach removes it.
        if (menuConfigurationService != null) {
            menuConfigurationService.addMenuConfigurationListener(menuConfigurationListener,
                    new String[]{"ultra_photo_extension"});
        }
    }

    /**
     * needUpdateUi true means a user change and runs the full value listener; false only
     * re-applies enablement without clearing data or reporting.
     */
    private void registerFeatureListener(FeatureId featureId) {
        uiService.getFeatureValue(featureId, new UiServiceInterface.OnFeatureValueChangedListener() {
            @Override
            public void onValueChanged(String value, boolean needUpdateUi) {
                if (needUpdateUi) {
                    valueChangedListener.onValueChanged(value, needUpdateUi);
                } else {
                    enableMasterAi();
                }
            }
        });
    }

    /**
     * Adds the preview capture callback, restarts detection and sends the enable key as byte 1
     * when the assistant is enabled or byte 2 when it is not.
     */
    protected final void enableMasterAi() {
        if (mode != null) {
            mode.getPreviewFlow().addCaptureCallback(captureCallback);
        }
        startDetectionIfNeeded();

        if (isMasterAiEnabled()) {
            applyKeyParameter(Key.MASTER_AI_ENABLE, (byte) 1);
        } else {
            applyKeyParameter(Key.MASTER_AI_ENABLE, (byte) 2);
        }
    }

    /**
     * A "true" change-mode flag, written by handleAutoSwitch when a status switched modes,
     * restores the loading state for that status; otherwise the stored status is restored
     * normally.
     */
    @Override
    protected final void onAttachUi() {
        if ("true".equals(PreferencesUtil.readSmartAssistantChangeMode((Activity) context))) {
            restoreFromChangeMode();
        } else {
            restoreStatusOnAttach();
        }
    }

    /**
     * The indicator bar is shown only when the assistant is enabled and the stored action is
     * non-empty and not a function action; every other case hides it.
     */
    private void restoreStatusOnAttach() {
        if (setModeIndicatorText()) {
            String action = PreferencesUtil.readSmartAssistantAction((Activity) context);
            boolean tipExpired = false;
            if (!StringUtil.isEmptyString(action)) {
                int actionstatus = SmartAssistantUtil.actionNameToStatus(action);
                tipExpired = !SmartAssistantUtil.isFunctionActionStatus(actionstatus);
            }
            if (isMasterAiEnabled() && tipExpired) {
                indicatorBar.setVisibility(View.VISIBLE);
            } else {
                indicatorBar.setVisibility(View.GONE);
            }

            // For aided part 262144 (0x040000) with the zoom exactly at the main lens, the zoom is
            // set to 99% of the main lens. Example: main lens 1.0 sets the zoom to 0.99.
            if ((currentActionStatus & 0xff0000) == 262144 && opticalZoomService != null &&
                    Math.abs(zoomValue - opticalZoomService.getMainLensZoom()) < 1e-05) {
                Log.debug(TAG, "checkSmartTipsWhenAttach AUTO_SWITCH_TO_WIDE_ANGLE_VALUE");
                opticalZoomService.setZoomValue((opticalZoomService.getMainLensZoom() * 0.99F));
            }
        } else {
            indicatorBar.setVisibility(View.GONE);
            Log.debug("n", "restoreLoadingStatus");
            MasterAiAnimationUtils.cancelAnimations();
        }

        // Copied into a final local, so the posted runnable uses the status as it is now, not as
        // it is when it runs.
        final int status = this.currentActionStatus;
        AppUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateCompositionTips(MasterAiSmartAssistant.this, status);
            }
        });
    }

    /**
     * Restores the status after an automatic mode switch: hides the bar, marks the assistant
     * active, and sends message 102 through startLoadingStatus so tips for the status are shown.
     */
    private void restoreFromChangeMode() {
        indicatorBar.setVisibility(View.GONE);
        tipShown = false;
        smartAssistantActive = true;

        int actionStatus =
                SmartAssistantUtil.actionNameToStatus(PreferencesUtil.readSmartAssistantAction((Activity) context));
        currentActionStatus = actionStatus;
        startLoadingStatus(currentActionStatus, 102);
        // Cleared so the next attach takes the normal restore path.
        PreferencesUtil.writeSmartAssistantChangeMode((Activity) context, "false");
    }

    private void hideSmartMacroTip() {
        if (isSmartMacroShow() && tipsService != null) {
            tipsService.hideTipText();
            setSmartMacroShow(false);
        }
    }

    private synchronized void setSmartMacroShow(boolean smartMacroShow) {
        this.smartMacroShow = smartMacroShow;
        Log.info(TAG, "setSmartMacroShow isSmartMacroShow = " + this.smartMacroShow);
    }

    private synchronized boolean isSmartMacroShow() {
        return smartMacroShow;
    }

    private synchronized void setStartDetection(boolean startDetection) {
        startDetectionIfNeed = startDetection;
        Log.info(TAG, "setStartDetection startDetectionIfNeed = " + startDetectionIfNeed);
    }

    private synchronized void setToContinuousStatus(int status) {
        continuousStatus = status;
        Log.info(TAG, "setToContinuousStatus status = " + continuousStatus);
    }

    private synchronized void setToSustainedStatus(int status) {
        sustainedStatus = status;
        Log.info(TAG, "setToSustainedStatus status = " + sustainedStatus);
    }

    /**
     * Always drops pending analysis, but enables detection only outside full screen; inside full
     * screen the flag is left as it is.
     */
    protected final void startDetectionIfNeeded() {
        Log.debug(TAG, "startDetectionIfNeed, isInFullScreen=" + inFullScreen);
        clearAnalyzeStatus();
        if (!inFullScreen) {
            setStartDetection(true);
            logCurrentAction("startDetection...... ");
        }
    }

    /**
     * Disables detection before clearing, so no frame accepted after the clear starts a new
     * debounce.
     */
    private void stopDetection() {
        Log.info(TAG, "stopDetection");
        setStartDetection(false);
        clearAnalyzeStatus();
        logCurrentAction("stopDetection...... ");
    }

    /**
     * Cancels both pending stages and resets both statuses to the active status, so the next
     * differing frame starts a fresh debounce from it.
     */
    protected final void clearAnalyzeStatus() {
        Log.info(TAG, "clearAnalyzeStatus");
        handler.removeMessages(100);
        if (handler.hasMessages(101)) {
            handler.removeMessages(101);
        }
        setToContinuousStatus(currentActionStatus);
        setToSustainedStatus(currentActionStatus);
    }

    @Override
    protected final void logCurrentAction(String methodName) {
        super.logCurrentAction(methodName + ", currentActionName = " + currentActionStatus + ", ZoomRatio = "
                + zoomValue + ", ISO = " + iso);
    }

    /**
     * Only an exact match with the active status counts, so a change in the aided byte alone is
     * not ignored.
     */
    protected boolean isIgnoredStatus(int newStatus) {
        if (newStatus == currentActionStatus) {
            Log.debug(TAG, "isIgnoreStatus currentStatus = " + newStatus);
            return true;
        }
        return false;
    }

    /**
     * Runs for each preview frame while detection is enabled. It reads the packed status, drops it
     * if shouldIgnoreStatus says so, and normalizes it. A value that differs from continuousStatus
     * is then posted to message 100 after 100 ms.
     */
    void analyzeStatus(CaptureResult result) {
        int newStatus = 0;
        // A result without the status key is treated as 0.
        Integer smartAssistantStatus = result.get(CaptureResultKeys.smartAssistantStatus);
        if (smartAssistantStatus != null) {
            newStatus = smartAssistantStatus;
        }
        if (shouldIgnoreStatus(newStatus)) {
            return;
        }

        int actionStatus = newStatus & 0xff;
        // when mock is enabled, the scene part of the status is read from the mock file
        boolean mockEnabled = CustomConfigurationUtil.testMockEnable();
        // With mock enabled, the scene byte comes from the mock file. "mock_read_null" or a value
        // that does not parse keeps the scene byte from the result.
        if (mockEnabled) {
            String realTimeMock =
                    new ReadMockInfo("mock_master_ai.txt", "HUAWEI_SMART_SUGGEST_HINT")
                            .getMockedValue();
            if (!"mock_read_null".equals(realTimeMock)) {
                try {
                    actionStatus = Integer.parseInt(realTimeMock);
                } catch (NumberFormatException e) {
                    Log.error(TAG, "NumberFormatException when read the mock file");
                }
            }
        } else if (newStatus != 0) {
            Log.pass();
        }
        // Normalization runs only for a non-zero status or when mocking; a plain 0 passes through
        // unchanged.
        if (mockEnabled || newStatus != 0) {
            int aidedStatus = newStatus & 0xff0000;
            // Aided 196608 is kept only when the zoom is in [main, main + 0.1) or the tip is
            // already visible; otherwise only the scene byte stays. Example with main lens 1.0:
            // zoom 1.05 keeps it, while 0.99 or 1.2 drop it unless the tip is showing. Without a
            // zoom service it is always dropped.
            if (aidedStatus == 196608) {
                boolean keepAided = false;
                if (opticalZoomService != null) {
                    float mainLensZoom = opticalZoomService.getMainLensZoom();
                    keepAided = !(zoomValue < mainLensZoom) && !(zoomValue - mainLensZoom >= 0.1)
                            || compositionTipLayout.getVisibility() == View.VISIBLE;
                }
                if (!keepAided) {
                    newStatus = actionStatus;
                }
            } else if (aidedStatus != 262144) {
                Log.pass();
                newStatus = actionStatus;
            }
            // A status unsupported under the current super-resolution setting becomes 0.
            if (!SmartAssistantUtil.isSupportedStatus(newStatus, superResolutionOn)) {
                newStatus = 0;
            }
            int sceneStatus = newStatus & 0xff;
            // With super resolution on, a wide-angle aided hint is removed and only a non-zero
            // scene is kept.
            if (SmartAssistantUtil.isWideAngleMode(newStatus & 0xff0000) &&
                    sceneStatus != 0 && superResolutionOn) {
                newStatus = sceneStatus;
            }
        }

        // Records the status before special modes are hidden, so tempRealTimeStatus can differ
        // from the status used below.
        tempRealTimeStatus = newStatus;
        if (SmartAssistantUtil.isSpecialModeDoNotShow(newStatus)) {
            Log.debug(TAG, "isSpecialModeDoNotShow true!");
            newStatus = 0;
        }

        // Read under the lock because the setters write it while holding the same lock.
        int oldStatus = 0;
        synchronized (this) {
            oldStatus = this.continuousStatus;
        }
        // Debounce: each change cancels the pending message 100 and posts a new one 100 ms later,
        // so only the last status of a burst is processed. Example: A at 0 ms and B at 50 ms leave
        // only B, handled at 150 ms.
        if (newStatus != oldStatus) {
            Log.info(TAG, "analyzeIdentifiedStatus status changed newStatus = " + newStatus + ", oldStatus = "
                    + oldStatus);
            // On this algorithm architecture the scene hint goes to both the preview and capture
            // flows, and capture(null) pushes it to the preview right away.
            if (Util.isAlgoArch2()) {
                mode.getPreviewFlow().setParameter(CaptureMetadataKeys.aiSceneHintValue, newStatus);
                mode.getCaptureFlow().setParameter(CaptureMetadataKeys.aiSceneHintValue, newStatus);
                mode.getPreviewFlow().capture(null);
            }
            if (ProductTypeUtil.isFoldDispProduct()) {
                // continuousStatus still holds the previous value here, so the barrier covers
                // changes both into and out of a smart mode.
                if (SmartAssistantUtil.getSmartModeList().contains(SmartAssistantUtil.getModeNameByStatus(newStatus))
                        || SmartAssistantUtil.getSmartModeList()
                        .contains(SmartAssistantUtil.getModeNameByStatus(continuousStatus))) {
                    if (userActionService != null) {
                        userActionService.insertBarrier(pendingMasterAiBarrier);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                removePendingBarrier(MasterAiSmartAssistant.this);
                            }
                        }, 200L);
                    }
                }
            }
            // Updated before posting, so the next frame with the same status takes the else branch
            // and does not reset the 100 ms delay.
            setToContinuousStatus(newStatus);

            handler.removeMessages(100);
            sendProcessMessage(100, newStatus, 100);

            // report camera scene recognition
            ReporterWrap.reportSmartAssistant(1216,
                    String.format(Locale.ENGLISH, "{mode:%d,aided:%d}", newStatus & 0xff,
                            newStatus & 0xff0000));

            logCurrentAction("analyzeIdentifiedStatus status changed newStatus = " + newStatus);
        } else {
            // An unchanged status only refreshes the indicator on the UI thread.
            AppUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateIndicatorVisibility(MasterAiSmartAssistant.this);
                }
            });
        }

        // The move-farther tip is shown once for a non-zero status whose aided part is 131072
        // (0x020000) and is hidden for any other status.
        if (newStatus != 0 && (newStatus & 0xff0000) == 131072) {
            if (!isSmartMacroShow() && tipsService != null) {
                tipsService.showTipText(pluginContext.getString(R.string.function_smart_assistant_move_phone_far));
                setSmartMacroShow(true);
            }
        } else {
            hideSmartMacroTip();
        }

        Integer iso = result.get(CaptureResultKeys.isoValue);
        if (iso != null) {
            this.iso = iso;
        }
    }

    /**
     * Derives the active state from the persisted action. A non-empty function or assist action
     * makes it current and resets the usage counters and start time. Anything else, including a
     * context that is not an Activity, sets the status to 0. setCurrentStatus also clears pending
     * analysis.
     */
    @Override
    protected void onSmartResume() {
        String action = context instanceof Activity ? PreferencesUtil.readSmartAssistantAction((Activity) context) : "";
        int actionstatus = SmartAssistantUtil.actionNameToStatus(action);
        if ((!StringUtil.isEmptyString(action) && SmartAssistantUtil.isFunctionActionStatus(actionstatus)) ||
                (!StringUtil.isEmptyString(action) && SmartAssistantUtil.isAssistActionStatus(actionstatus))) {
            smartAssistantActive = true;
            setCurrentStatus(actionstatus);
            userInteractionExit = false;
            hasPicTaken = false;
            usageCount = 0;
            startTime = SystemClock.elapsedRealtime();
        } else {
            smartAssistantActive = false;
            tipShown = false;
            hasPicTaken = false;
            usageCount = 0;
            setCurrentStatus(0);
        }
    }

    @Override
    protected final boolean checkSmartModeExit(int actionType) {
        if (super.checkSmartModeExit(actionType)) {
            setCurrentStatus(0);
            return true;
        }
        return false;
    }

    /**
     * Undoes the 99% zoom only for scene 3 and only when the zoom still equals main lens times
     * 0.99; a zoom the user changed is left alone.
     */
    protected final void restoreMacroWideAngle(int currentStatus) {
        Log.debug(TAG, "restoreMacroWideAngleToNormal");
        int oldScene = currentStatus & 0xff;
        if (oldScene == 3 && opticalZoomService != null &&
                Math.abs(zoomValue - (opticalZoomService.getMainLensZoom()
                        * 0.99F)) < 1e-05) {
            opticalZoomService.setZoomValue(opticalZoomService.getMainLensZoom());
        }
    }

    /**
     * Commits a status switch. It persists the new action, re-reads it through onSmartResume so
     * currentActionStatus follows it for function and assist actions, restores the old macro zoom,
     * and posts handleAutoSwitch with the new and old statuses.
     */
    protected void switchModeAction(int currentstatus, int newStatus) {
        // A status equal to the active one is never re-applied.
        if (smartAssistantCallback == null || newStatus == currentActionStatus) {
            return;
        }
        Log.debug(TAG, "switchMode actionName = " + newStatus);
        PreferencesUtil.writeSmartAssistantAction((Activity) context, newStatus);

        ReporterWrap.reportSmartAssistant(1211,
                String.format(Locale.ENGLISH, "{mode:%d,aided:%d}", newStatus & 0xff,
                        0xff0000 & newStatus));
        onSmartResume();

        tipShown = false;
        restoreMacroWideAngle(currentstatus);
        // Posted, so the callback runs after the current message finishes instead of inside it.
        handler.post(() -> handleAutoSwitch(this, newStatus, currentstatus));
    }

    /**
     * The status travels boxed in msg.obj; handleSmartMessage returns early when obj is null.
     */
    protected final void sendProcessMessage(int messageId, int status, int delaytimes) {
        Log.info(TAG, "sendProcessMessage msg = " + messageId + ", status = " + status);
        handler.sendMessageDelayed(handler.obtainMessage(messageId, status), delaytimes);
    }

    /**
     * A disabled action skips the icon step. If the status has no icon (resource id at or below
     * 0), it clears loading and returns without sending a message. Detection then goes on with
     * later results.
     */
    private void startLoadingStatus(int status, int messageId) {
        Log.debug("n", "restoreLoadingStatus");
        MasterAiAnimationUtils.cancelAnimations();

        if (SmartAssistantUtil.isDisabledActionStatus(status)) {
            sendProcessMessage(messageId, status, 0);
            return;
        }

        // Stays true only for the rest of this call; every path below clears it before returning.
        loading = true;
        Log.info(TAG, "startLoading");
        if (status != 0) {
            int tipResId = SmartAssistantTip.getIconResId(status);
            if (tipResId <= 0) {
                loading = false;
                return;
            }

            // The icon is set and the bar hidden before the next stage message is sent.
            indicatorIcon.setImageResource(tipResId);
            indicatorBar.setVisibility(View.GONE);
        }
        loading = false;
        sendProcessMessage(messageId, status, 0);
    }

    /**
     * Checks the blocking flags in a fixed order, and the first match decides the result. Each
     * match logs its reason, except the more-menu case, which returns silently; with no match the
     * status is accepted.
     */
    private boolean shouldIgnoreStatus(int newStatus) {
        String ignoreMessage;
        if (switchingMode) {
            ignoreMessage = "isSwitchingMode=true, new status ignored";
        } else if (moreMenuShown) {
            return true;
        } else if (inFullScreen) {
            ignoreMessage = "isInFullScreen=true, new status ignored";
        } else if (mode != null && (mode.getCaptureFlow() instanceof CaptureFlowImpl) && (
                ((CaptureFlowImpl) mode.getCaptureFlow()).isInCaptureProcessing())) {
            ignoreMessage = "isInCaptureProcessing=true, new status ignored";
        } else if (touchSwitcher) {
            ignoreMessage = "isTouchSwitcher=true, new status ignored";
        } else if (!zoomBarInitState && SmartAssistantUtil.needChangeMode(currentActionStatus, newStatus)) {
            ignoreMessage = "isZoomBarInitState=false, new status ignored";
        } else if (!alModeAttached) {
            ignoreMessage = "isAlModeAttached=true, new status ignored";
        } else {
            return false;
        }
        Log.debug(TAG, ignoreMessage);
        return true;
    }

    @Override
    public final boolean isAvailable(@NonNull SilentCameraCharacteristics silentCameraCharacteristics) {
        // The support check runs before the base class decides availability.
        SmartAssistantUtil.checkSmartAssistantSupported(silentCameraCharacteristics);
        return super.isAvailable(silentCameraCharacteristics);
    }

    @Override
    protected final void initViews() {
        super.initViews();
    }

    /**
     * Read under the lock so both flags come from the same moment.
     */
    boolean isDetectionEnabled() {
        synchronized (this) {
            return startDetectionIfNeed && !loading;
        }
    }

    @Override
    protected final void handleSmartMessage(Message msg) {
        super.handleSmartMessage(msg);
        Object payload = msg.obj;
        switch (msg.what) {
            case 100:
                if (payload == null) {
                    return;
                }
                int processStatus = (int) payload;
                int toSustainedStatusTmp;
                synchronized (this) {
                    toSustainedStatusTmp = sustainedStatus;
                }
                int currentStatus = currentActionStatus;
                Log.debug(TAG, "handle MSG_PROCESS_CONTINUOUS processStatus = " + processStatus + ", toSustainedStatusTmp = "
                        + toSustainedStatusTmp + ", currentStatus = " + currentStatus);
                // A status equal to the active one cancels any pending commit and resets the
                // continuous status, so the debounce starts from the active status again.
                if (isIgnoredStatus(processStatus)) {
                    setToContinuousStatus(currentStatus);
                    handler.removeMessages(101);
                    AppUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateIndicatorVisibility(MasterAiSmartAssistant.this);
                        }
                    });
                    break;
                }
                if (processStatus != currentStatus) {
                    int currentScene = currentStatus & 0xff;
                    // The same non-zero scene with a different aided byte is updated in place
                    // without a switch. Example: active 0x000003 and new 0x040003 set the zoom to
                    // 99% of the main lens and make 0x040003 active.
                    boolean actionNotChanged = currentScene != 0 && currentScene == (processStatus & 0xff);
                    if (actionNotChanged) {
                        if ((processStatus & 0xff0000) == 262144 && opticalZoomService != null) {
                            float macroValue = opticalZoomService.getMainLensZoom();
                            opticalZoomService.setZoomValue(macroValue * 0.99F);
                        }
                        AppUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateCompositionTips(MasterAiSmartAssistant.this, processStatus);
                            }
                        });
                        currentActionStatus = processStatus;
                        setToContinuousStatus(processStatus);

                        setToSustainedStatus(currentActionStatus);
                        AppUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateIndicatorVisibility(MasterAiSmartAssistant.this);
                            }
                        });
                        break;
                    }

                    // Otherwise the status becomes the pending target and any older commit is
                    // cancelled. A mode change is committed at once through message 101, while
                    // other statuses first set the indicator icon in startLoadingStatus, which
                    // then sends 101.
                    setToSustainedStatus(processStatus);

                    handler.removeMessages(101);
                    if (SmartAssistantUtil.needChangeMode(currentStatus, processStatus)) {
                        sendProcessMessage(101, processStatus, 0);
                    } else {
                        startLoadingStatus(processStatus, 101);
                    }
                }
                logCurrentAction("ContinuousStatus = " + processStatus);
                break;
            case 101:
                if (payload == null) {
                    return;
                }
                int processStatus2 = (int) payload;
                int currentStatus2 = currentActionStatus;
                Log.info(TAG, "handle MSG_PROCESS_SUSTAINED processStatus:currentStatus = " + processStatus2 + ":"
                        + currentStatus2);
                // The ignore check is repeated because the flags may have changed since message
                // 100 was handled.
                if (processStatus2 == currentStatus2 || shouldIgnoreStatus(processStatus2)) {
                    break;
                }
                switchModeAction(currentStatus2, processStatus2);
                logCurrentAction("SustainedStatus = " + processStatus2);
                break;
            case 102:
                // Sent by restoreFromChangeMode after an automatic mode switch.
                showTips(currentActionStatus);
                break;
            default:
                break;
        }
    }

    @Override
    protected final void hideIndicatorAnimation(int actionStatus) {
        super.hideIndicatorAnimation(actionStatus);
        clearAnalyzeStatus();
        hideSmartMacroTip();
        restoreMacroWideAngle(actionStatus);
    }

    @Override
    protected final void onCaptureStarted() {
        Log.info(TAG, "onCaptureStarted...");
        stopDetection();
    }

    @Override
    protected final void onCaptureFinished() {
        Log.info(TAG, "onCaptureFinished...");
        super.onCaptureFinished();
        // A manual-exit mark for the active status is cleared once a capture finishes.
        String status = PreferencesUtil.readString("persist_never_restore",
                "SmartAssistant_manual_exit_" + currentActionStatus, null);
        if (status != null) {
            PreferencesUtil.writeString("persist_never_restore",
                    "SmartAssistant_manual_exit_" + currentActionStatus, null);
        }
        startDetectionIfNeeded();
    }

    @Override
    protected final void onCaptureCanceled() {
        super.onCaptureCanceled();
        startDetectionIfNeeded();
    }

    @Override
    protected final void onCaptureFailed() {
        super.onCaptureFailed();
        startDetectionIfNeeded();
    }

    @Override
    public final void init(@NonNull CameraEnvironment environment) {
        Log.debug(TAG, "init");
        super.init(environment);
        fullScreenPageService = platformService.getService(FullScreenPageService.class);
        blackScreenService = platformService.getService(BlackScreenService.class);
        userActionService = platformService.getService(UserActionService.class);
        tipsService = platformService.getService(TipsPlatformService.class);
        modeSwitchService = platformService.getService(ModeSwitchService.class);
        if (modeSwitchService != null) {
            modeSwitchService.addModeSwitchCallback(modeSwitchCallback);
        }
        flipController = platformService.getService(FlipController.class);
        if (flipController != null) {
            flipController.addDisplayModeListener(screenDisplayModeListener);
        }
    }

    @Override
    public final void destroy() {
        super.destroy();
        if (modeSwitchService != null) {
            modeSwitchService.removeModeSwitchCallback(modeSwitchCallback);
        }
        if (userActionService != null) {
            userActionService.removeActionCallback(moreMenuCallback);
        }
        if (flipController != null) {
            flipController.removeDisplayModeListener(screenDisplayModeListener);
        }
    }

    @Override
    public final void detach() {
        super.detach();
        detached = true;
        alModeAttached = false;
        if (fullScreenPageService != null) {
            fullScreenPageService.removeFullScreenPageCallBack(fullScreenPageCallback);
        }
        if (blackScreenService != null) {
            blackScreenService.removeCallback(blackScreenCallback);
        }
        if (mode != null) {
            mode.getCaptureFlow().removePreCaptureHandler(preCaptureHandler2);
            mode.getPreviewFlow().removeCaptureCallback(captureCallback);
        }
        stopDetection();
        if (userActionService != null) {
            userActionService.removeActionCallback(modeSwitcherCallback);
            userActionService.removeActionCallback(touchSwitcherCallback);
            userActionService.removeActionCallback(curveBarCallback);
        }
        hideSmartMacroTip();
        if (menuConfigurationService != null) {
            menuConfigurationService.removeMenuConfigurationListener(menuConfigurationListener,
                    new String[]{"ultra_photo_extension"});
        }
        // A wide-angle action is not kept across detach: the status is reset to 0, analysis is
        // cleared and 0 is persisted, so the next attach does not restore it.
        if (SmartAssistantUtil.isWideAngleAction(currentActionStatus)) {
            Log.debug(TAG, "exitMacroMode");
            currentActionStatus = 0;
            clearAnalyzeStatus();
            PreferencesUtil.writeSmartAssistantAction((Activity) context, currentActionStatus);
        }
    }

    @Override
    public final void onCameraOpened(@NonNull SilentCameraCharacteristics characteristics) {
        super.onCameraOpened(characteristics);
        SmartStatusPersister persister = this.statusPersister;
        if (persister == null) {
            return;
        }
        // Persisted statuses survive camera open only when acquireIsOutOfGallery returns true.
        if (!persister.acquireIsOutOfGallery()) {
            persister.clearAllStatus();
        }
    }

    @Subscribe(sticky = true)
    public void onManualSwitchEvent(@NonNull SmartAssistantEvent.ManualSwitchFunction event) {
        Log.debug(TAG, "onManualSwitchEvent currentActionName = " + currentActionStatus);
        if (event.getActionName() == null) {
            return;
        }
        if (event.getActionName().equals(SmartAssistantUtil.statusToActionName(currentActionStatus))) {
            int actionStatus = currentActionStatus;
            onSmartResume();
            hideIndicatorAnimation(actionStatus);
            logCurrentAction("processManualSwitchFunctionEvent = " + event.getActionName());
        }
    }

    @Subscribe(sticky = true)
    public void onPreviewSizeChanged(@NonNull CameraEvent.PreviewSizeChanged event) {
        if (event == null) {
            return;
        }
        Log.debug(TAG, "preview size changed");
        // Runs only on devices that support wide 3:2 or 16:9 previews.
        if (!CameraUtil.isWide3to2Supported() && !CameraUtil.isWideSixteenToNineSupported()) {
            return;
        }
        // For a wide-angle action outside live-photo persist mode, a zoom exactly at the main lens
        // is moved to 99% of it.
        if (SmartAssistantUtil.isWideAngleAction(currentActionStatus) && !PreferencesUtil.isLivePhotoPersistMode()) {
            if (opticalZoomService != null
                    && Math.abs(zoomValue - opticalZoomService.getMainLensZoom()) < 1e-05) {
                opticalZoomService.setZoomValue(opticalZoomService.getMainLensZoom() * 0.99F, true);
            }
        }
    }

    @Subscribe(sticky = true)
    public void onZoomRatioChanged(@NonNull GlobalChangeEvent.ZoomRatioChanged event) {
        zoomValue = event.getRatio();
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                int actionStatus = currentActionStatus;
                int sceneStatus = actionStatus & 0xff;
                // With aided part 196608 and the tip visible, crossing the main lens zoom switches
                // the text style. The switchState checks limit each switch to the case where
                // switchState differs from the value tested.
                if ((actionStatus & 0xff0000) == 196608 && opticalZoomService != null) {
                    View tipLayout = compositionTipLayout;
                    if (tipLayout != null && tipLayout.getVisibility() == View.VISIBLE) {
                        if (zoomValue < opticalZoomService.getMainLensZoom() && switchState != 2) {
                            switchTextStyle(false);
                        }
                        if (zoomValue >= opticalZoomService.getMainLensZoom() && switchState != 1) {
                            switchTextStyle(true);
                        }
                    }
                }
                // For scene 116 the tip depends on a 3.0 zoom threshold. Example: zoom 2.5 shows
                // the tip with style true; zoom 3.0 sets style false only if the tip is visible.
                if (sceneStatus == 116) {
                    View tipLayout = compositionTipLayout;
                    if (tipLayout != null) {
                        float zoom = zoomValue;
                        int visibility = tipLayout.getVisibility();
                        if (zoom < 3.0F) {
                            if (visibility != View.VISIBLE) {
                                compositionTipLayout.setVisibility(View.VISIBLE);
                            }
                            switchTextStyle(true);
                        } else if (visibility == View.VISIBLE) {
                            switchTextStyle(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Every status change through here also drops pending analysis and resets both statuses to the
     * new value.
     */
    protected void setCurrentStatus(int actionStatus) {
        currentActionStatus = actionStatus;
        clearAnalyzeStatus();
    }

    @Override
    public final void showRemindCloseDialog() {
        stopDetection();
        tipsService.showToast(
                context.getString(CustomConfigurationUtil.isDmSupported() ? R.string.function_smart_assist_reset_dm_tip
                        :
                        CustomConfigurationUtil.isNova() ? R.string.function_smart_assist_reset_nova_tip : R.string
                                .function_smart_assist_reset_tip), 3000);
        // Writing the shown key keeps attach from showing the toast again.
        PreferencesUtil.writeString("persist_never_restore", "SmartAssistant_remind_close_dialog_shown", "done");
    }

    /**
     * Sends a clear request as {1, random}; the second value is a new random int on each call, so
     * repeated clears carry differing arrays.
     */
    private void userDataClear() {
        SecureRandom random = new SecureRandom();
        int randomInt = random.nextInt();
        int[] viewLevelArr = {1, randomInt};
        Log.debug(TAG, "userDataClear...randomInt = " + randomInt);
        applyRequestValue(Key.SMART_SUGGEST_RECORD_CLEAR, viewLevelArr, false);
    }

    /**
     * Only these two fully qualified mode names count as photo modes that restart detection on a
     * mode-switcher event.
     */
    private boolean isPhotoModeOn(String modeName) {
        return "com.huawei.camera2.mode.photo.PhotoMode".equals(modeName)
                || "com.huawei.camera2.mode.performance.PerformanceMode".equals(modeName);
    }
}
