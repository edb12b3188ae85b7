/*
 * Turns the per-frame scene suggestion hint from the camera into automatic switches between
 * assistant actions in photo mode. A preview capture callback reads the hint from each result and
 * drops it if any blocking condition holds. Otherwise the hint is normalised and debounced in two
 * stages on the main handler: a changed value becomes the continuous status, and after DELAY
 * milliseconds it either updates the current action in place or becomes the sustained status that
 * drives switchMode. Statuses are ints whose low byte (status & 0xff) and third byte (status &
 * 0xff0000) are tested separately. The current action, zoom ratio and tips views live in the base
 * class and are shared with zoom, preview-size and black-screen callbacks, which nudge the zoom to
 * 0.99 of the main lens zoom and back. attach and detach add and remove most service callbacks,
 * while init and destroy pair up the mode-switch and flip listeners.
 */
package com.huawei.camera2.function.smartassistant;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera.controller.FlipController;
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
import com.huawei.camera2ex.CaptureRequestEx;
import com.huawei.camera2ex.CaptureResultEx;

import java.security.SecureRandom;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

public class PhotoModeAssitantExtension extends SmartAssistantExtension {
    private static final String TAG = PhotoModeAssitantExtension.class.getSimpleName();
    /**
     * Width of the zoom window above the main lens zoom in which isMacroShouldSuggest still
     * accepts a suggestion; with a main lens zoom of 1.0, ratios from 1.0 up to just below 1.1
     * qualify.
     */
    private static final double MIN_ZOOM_VALUE = 0.1;
    /**
     * Debounce in milliseconds before MSG_PROCESS_CONTINUOUS is handled; a newer change within
     * this time removes the pending message and restarts the wait.
     */
    private static final int DELAY = 100;
    /**
     * Main-handler message ids. Each is sent with a status as obj, but MSG_PROCESS_TIP_SHOW is
     * handled with currentActionName instead of its obj.
     */
    private static final int MSG_PROCESS_CONTINUOUS = 100;
    private static final int MSG_PROCESS_SUSTAINED = 101;
    private static final int MSG_PROCESS_TIP_SHOW = 102;
    /**
     * Milliseconds that pendingBarrier stays inserted before the posted runnable removes it again.
     */
    private static final int REMOVE_BARRIER_DELAY = 200;
    private static final String AI_MODE_NONE = "NONE";
    /**
     * Key prefix; the current action status is appended, so each action has its own entry, which
     * onCaptureFinished clears after a shot.
     */
    private static final String SMARTASSISTANT_MANUAL_EXIT_COUNT = "SmartAssistant_manual_exit_";
    /**
     * Read in attach: the remind toast is shown only while this entry exists and the SHOWN entry
     * below does not.
     */
    private static final String SMARTASSISTANT_REMIND_CLOSE_DIALOG_NEED_SHOW = "SmartAssistant_remind_close_dialog_need_show";
    /**
     * Written as "done" when the toast is shown or the Master AI value is changed, which stops
     * attach from showing the toast again.
     */
    private static final String SMARTASSISTANT_REMIND_CLOSE_DIALOG_SHOWN = "SmartAssistant_remind_close_dialog_shown";
    /**
     * Multiplier that brings the zoom back to the main lens zoom from the 0.99 nudge; with a main
     * lens zoom of 2.0 the nudged value is 1.98 and the restored one 2.0.
     */
    private static final float RESTORE_AUTO_SWITCH_NORMAL_VALUE = 1.0f;

    /**
     * Set by the full-screen page callbacks; while true, startDetectionIfNeed leaves detection off
     * and shouldIgnoreAction drops every status.
     */
    private boolean isInFullScreen = false;
    /**
     * Read only through getStartDetection together with isIconLoading; captureCallback analyses
     * nothing while detection is off or an icon is loading.
     */
    private boolean isStartDetect = false;
    /**
     * Last ISO reported in a capture result; used only in the text written by writeLogToTxt.
     */
    private int currentIso = 0;
    /**
     * Latest status that differed from the one before it; each new result is compared against it,
     * so an unchanged hint posts no new message.
     */
    private int toContinuousStatus;
    /**
     * Status that passed the continuous stage; the pre-capture handler sends it as the recognised
     * scene of a shot.
     */
    private int toSustainedStatus;
    private FullScreenPageService fullScreenPageService = null;
    private BlackScreenService blackScreenService = null;
    private UserActionService userActionService = null;
    private TipsPlatformService tipService;
    private boolean isSmartMacroShow = false;
    private boolean isSwitchingMode = false;
    /**
     * True between attach and detach; while false, shouldIgnoreAction rejects every status.
     */
    private boolean isAlModeAttached = false;
    /**
     * Set while startLoading runs its icon update, pausing result analysis until
     * processAnimationUpdate clears it.
     */
    private boolean isIconLoading = false;
    private boolean isMoreMenuShown = false;
    private ModeSwitchService modeSwitchService;
    /**
     * Inserted into the user action service for REMOVE_BARRIER_DELAY after a status change on fold
     * products; the same instance is used for insert and remove.
     */
    private final UserActionBarrier pendingBarrier
            = new UserActionBarrier(UserActionBarrier.Type.PENDING_MASTER_AI_SWITCH_MODE);
    private boolean isSuperResolutionOn = false;
    private boolean isDetach = false;
    private boolean isTouchSwitcher = false;
    private FlipController flipController;
    /**
     * When isTetonProduct holds, a display mode change drops any pending debounced status and
     * resets both stages to the current action.
     */
    private FlipController.ScreenDisplayModeChangeListener screenDisplayModeChangeListener
                      = new FlipController.ScreenDisplayModeChangeListener() {
        @Override
        public void onScreenDisplayModeChange(int mode) {
            Log.debug(TAG, "on screen display mode changed: " + mode);
            if (ProductTypeUtil.isTetonProduct()) {
                clearAnalyzeStatus();
            }
        }
    };


    /**
     * Follows the Boolean sent with ACTION_TOUCH_SWITCHER; while it is true, results are ignored.
     * addUserActionServiceCallBacks resets it to false before registering.
     */
    private UserActionService.ActionCallback touchSwitcherCallback = new UserActionService.ActionCallback() {
        @Override
        public void onAction(@NonNull UserActionService.UserAction action, @Nullable Object data) {
            if (action == UserActionService.UserAction.ACTION_TOUCH_SWITCHER
                    && data != null && data instanceof Boolean) {
                isTouchSwitcher = (Boolean) data;
                Log.info(TAG, "isTouchSwitcher = " + isTouchSwitcher);
            }
        }
    };
    /**
     * Starts detection when the user picks the photo or performance mode group, stops it for any
     * other non-empty group, and does nothing when the group name is null or empty.
     */
    private UserActionService.ActionCallback modeSwitcherCallback = new UserActionService.ActionCallback() {
        @Override
        public void onAction(@NonNull UserActionService.UserAction action, @Nullable Object data) {
            if (action == UserActionService.UserAction.ACTION_MODE_SWITCHER_SWITCH_MODE && data != null && (data
                    instanceof UserActionService.ModeSwitchParams)) {
                String modeGroup = ((UserActionService.ModeSwitchParams) data).getModeGroupNameTo();
                Log.debug(TAG, "modeSwitcherCallback, ACTION_USER_START_SWITCH_MODE, mode group name=" + modeGroup);
                if ("com.huawei.camera2.mode.photo.PhotoMode".equals(modeGroup)
                        || "com.huawei.camera2.mode.performance.PerformanceMode".equals(modeGroup)) {
                    startDetectionIfNeed();
                } else if (!TextUtils.isEmpty(modeGroup)) {
                    stopDetection();
                } else {
                    Log.pass();
                }
            }
        }
    };
    /**
     * While the more menu is shown, shouldIgnoreAction drops every status.
     */
    private UserActionService.ActionCallback moreMenuShowHideCallback = new UserActionService.ActionCallback() {
        @Override
        public void onAction(@NonNull UserActionService.UserAction action, @Nullable Object data) {
            if (action == UserActionService.UserAction.ACTION_MORE_MENU_SHOW && data instanceof Boolean) {
                isMoreMenuShown = (Boolean) data;
                Log.info(TAG, "onAction: isMoreMenuShown = " + isMoreMenuShown);
            }
        }
    };
    /**
     * Tracks the "ultra_photo_extension" menu value: "on" sets isSuperResolutionOn and any other
     * value clears it; getNewStatus and the supported-status check both read this flag.
     */
    private MenuConfigurationService.MenuConfigurationListener conflictListener = new MenuConfigurationService.MenuConfigurationListener() {
        @Override
        public void onConfigurationChanged(int menuId, @NonNull String key, @NonNull String value) {
            if ("ultra_photo_extension".equals(key)) {
                isSuperResolutionOn = "on".equals(value);
                Log.debug(TAG, "isSuperResolutionOn = {}", isSuperResolutionOn);
            }
        }

        @Override
        public void onStoredConfigurationChanged(int menuId, @NonNull String key, @NonNull String value) {

        }
    };


    /**
     * Runs before each capture at rank 115. When the Master AI switch is on it writes the
     * sustained status into the capture parameters and the HUAWEI_SMART_SUGGEST_SCENE request key;
     * the promise is resolved on every path, so the capture is never held here.
     */
    private final Mode.CaptureFlow.PreCaptureHandler mPreCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler() {
        @Override
        public void handle(@NonNull CaptureParameter param, @NonNull Promise promise) {
            Log.info(TAG, "current scene is " + toSustainedStatus);
            if (isMasterAiSwitchOn()) {
                param.addParameter("sceneRecognition", String.valueOf(toSustainedStatus));
                mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_SMART_SUGGEST_SCENE, toSustainedStatus);
            }
            promise.done();
        }

        @Override
        public int getRank() {
            return 115;
        }
    };
    private boolean isZoomBarInitState = true;
    /**
     * Holds the last Boolean from ACTION_CURVE_BAR_STATE_CHANGED; while it is false,
     * shouldIgnoreAction drops any status for which needChangeMode holds against the current
     * action.
     */
    private UserActionService.ActionCallback zoomBarStateActionCallback = new UserActionService.ActionCallback() {
        @Override
        public void onAction(@NonNull UserActionService.UserAction action, @Nullable Object data) {
            if (action == UserActionService.UserAction.ACTION_CURVE_BAR_STATE_CHANGED && data instanceof Boolean) {
                isZoomBarInitState = (Boolean) data;
            }
        }
    };
    /**
     * Entry point of the pipeline: each completed preview frame is analysed unless a fold product
     * is entering or leaving collaboration, or detection is off or paused by icon loading.
     */
    private HwCaptureCallback captureCallback = new HwCaptureCallback() {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                       @NonNull TotalCaptureResult result) {
            if (ProductTypeUtil.isFoldDispProduct() && AppUtil.getIsEnteringOrExitingCollaborate()) {
                Log.debug(TAG, "onCaptureCompleted: isEnteringOrExitingCollaborate!");
                return;
            }
            if (!getStartDetection()) {
                return;
            }
            analyzeCaptureResult(result);
        }
    };
    /**
     * Handles a user change of the Master AI value: clears recorded suggestions, reapplies the
     * mode, marks the remind toast as shown and reports the value. On "off" it also drops
     * persisted statuses and exits smart mode.
     */
    private MenuConfiguration.ValueChangedListener valueChangedListener = new MenuConfiguration.ValueChangedListener() {

        @Override
        public void onValueChanged(@NonNull String value, boolean extraParam) {
            userDataClear();
            processSmartAssistantMode();
            PreferencesUtil.writeString("persist_never_restore",
                    SMARTASSISTANT_REMIND_CLOSE_DIALOG_SHOWN, "done");
            ReporterWrap.reportSmartAssistant(1215, String.format(Locale.ENGLISH,
                    "{value:%s}", value));
            if ("off".equals(value)) {
                if (persister != null) {
                    persister.clearAllStatus();
                }
                exitSmartMode(1);
            }
        }
    };
    /**
     * A full-screen page suspends detection; hiding the page clears the debounce and turns
     * detection back on.
     */
    private FullScreenPageService.FullScreenPageCallBack fullScreenPageCallBack
                        = new FullScreenPageService.FullScreenPageCallBack() {
        @Override
        public void onHide() {
            Log.info(TAG, "FullScreenView onHide");
            isInFullScreen = false;
            startDetectionIfNeed();
        }

        @Override
        public void onShow(FullScreenView FullScreenLayout) {
            Log.info(TAG, "FullScreenView onShow");
            isInFullScreen = true;
            stopDetection();
        }
    };
    /**
     * On entering black screen, if the action's low byte is 3 and the zoom still sits at the 0.99
     * nudge, the zoom is restored and the current action is reset to 0 and saved. With a main lens
     * zoom of 1.0 the check passes at 0.99 and the zoom returns to 1.0.
     */
    private BlackScreenService.BlackScreenStateCallback blackScreenStateCallback
                        = new BlackScreenService.BlackScreenStateCallback() {
        @Override
        public void onEnter() {
            int function = currentActionName & 0xff;
            if (function == 3
                    && zoomSwitchService != null && Math.abs(
                    currentZoomRatio - zoomSwitchService.getMainLensZoom() * 0.99f) < 0.00001) {
                zoomSwitchService.setZoomValue(zoomSwitchService.getMainLensZoom()
                        * RESTORE_AUTO_SWITCH_NORMAL_VALUE);
                currentActionName = 0;
                PreferencesUtil.writeSmartAssistantAction((Activity) context, currentActionName);
            }
        }

        @Override
        public void onExit() {

        }
    };
    /**
     * Analysis is blocked between the begin and end of a mode switch. Leaving a mode action for a
     * target that is not one clears the persisted statuses.
     */
    private ModeSwitchService.ModeSwitchCallback modeSwitchCallback = new ModeSwitchService.ModeSwitchCallback() {
        @Override
        public void onSwitchModeBegin(@NonNull String action, @Nullable String originMode, @NonNull String targetMode,
                                      @Nullable String targetSceneMode) {
            isSwitchingMode = true;
            if (SmartAssistantUtil.isModeActionName(action) && !SmartAssistantUtil.isModeActionName(targetMode)) {
                if (persister != null) {
                    persister.clearAllStatus();
                }
            }
        }

        @Override
        public void onSwitchModeEnd() {
            isSwitchingMode = false;
        }
    };

    public PhotoModeAssitantExtension(Context context, @NonNull FunctionConfiguration configuration, @NonNull SmartStatusPersister persister) {
        super(context, configuration, persister);
    }

    /**
     * Inserts the barrier only when the new hint or the current continuous status maps to a mode
     * in the smart mode list. The removal is posted on mainHandler; without the user action
     * service nothing happens.
     */
    private void addPendingBarrier(final int hint) {
        if (!SmartAssistantUtil.getSmartModeList().contains(SmartAssistantUtil.getModeNameByStatus(hint))
                && !SmartAssistantUtil.getSmartModeList()
                        .contains(SmartAssistantUtil.getModeNameByStatus(getToContinuousStatus()))) {
            return;
        }
        if (userActionService != null) {
            userActionService.insertBarrier(pendingBarrier);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    userActionService.removeBarrier(pendingBarrier);
                    Log.debug(TAG, "run: remove PendingMasterAiSwitchMode!");
                }
            }, REMOVE_BARRIER_DELAY);
        }
    }

    /**
     * Registers four user action callbacks; isTouchSwitcher is reset first so a value left from an
     * earlier attach cannot keep blocking analysis.
     */
    private void addUserActionServiceCallBacks() {
        if (userActionService != null) {
            userActionService.addActionCallback(modeSwitcherCallback);
            userActionService.addActionCallback(moreMenuShowHideCallback);
            isTouchSwitcher = false;
            userActionService.addActionCallback(touchSwitcherCallback);
            userActionService.addActionCallback(zoomBarStateActionCallback);
        }
    }

    /**
     * A missing hint key counts as 0. The ignore checks run on the raw hint before it is
     * normalised.
     */
    private void analyzeCaptureResult(@NonNull CaptureResult result) {
        int hint = 0;
        Integer mHint = result.get(CaptureResultEx.HAUWEI_SMART_SUGGEST_HINT);
        if (mHint != null) {
            hint = mHint;
        }
        if (shouldIgnoreAction(hint)) {
            return;
        }
        int newStatus = getNewStatus(hint);
        // save real time status
        tempRealTimeStatus = newStatus;
        // special modes are not shown
        if (SmartAssistantUtil.isSpecialModeDoNotShow(newStatus)) {
            // tempRealTimeStatus above still holds the unmasked value; only the debounce and tip
            // steps see 0.
            Log.debug(TAG, "isSpecialModeDoNotShow true!");
            newStatus = 0;
        }
        // Runs on every analysed frame; only a status that differs from the continuous one posts a
        // message.
        analyzeIdentifiedStatus(newStatus);
        // check to show smart tips animation
        checkSmartTips(newStatus);
        // analyze log info
        analyzeLogInfo(result);
    }

    /**
     * First debounce stage. A changed status is stored as continuous, any pending continuous
     * message is replaced, and a new one is sent after DELAY; an unchanged status only re-checks
     * the indicator bar. For example, hints 5, 5, 7 within 100 ms leave a single pending message,
     * for 7.
     */
    private void analyzeIdentifiedStatus(int newStatus) {
        if (newStatus != getToContinuousStatus()) {
            Log.info(TAG, "analyzeIdentifiedStatus status changed newStatus = " + newStatus + ", oldStatus = " +
                    getToContinuousStatus());
            // set ai hint before capture for arch2
            if (Util.isAlgoArch2()) {
                // On arch2 the hint is pushed to both preview and capture flows, and a preview
                // capture is requested so it takes effect before a shot.
                mode.getPreviewFlow().setParameter(CaptureRequestEx.MTK_AI_SCENE_HINT, newStatus);
                mode.getCaptureFlow().setParameter(CaptureRequestEx.MTK_AI_SCENE_HINT, newStatus);
                mode.getPreviewFlow().capture(null);
            }
            if (ProductTypeUtil.isFoldDispProduct()) {
                // Runs before setToContinuousStatus, so addPendingBarrier still compares against
                // the previous continuous status.
                addPendingBarrier(newStatus);
            }
            setToContinuousStatus(newStatus);
            // Removing first keeps at most one continuous message pending. The report below sends
            // the low byte as mode and the unshifted third byte as aided, so 0x30005 gives 5 and
            // 196608.
            mainHandler.removeMessages(MSG_PROCESS_CONTINUOUS);
            sendProcessMessage(MSG_PROCESS_CONTINUOUS, newStatus, DELAY);
            // report smart assistant status
            ReporterWrap.reportSmartAssistant(1216,
                    String.format(Locale.ENGLISH, "{mode:%d,aided:%d}",
                            newStatus & 0xff, newStatus & 0xff0000));
            writeLogToTxt("analyzeIdentifiedStatus status changed newStatus = " + newStatus);
        } else {
            checkModeIndicatorBarVisibleIfNeed();
        }
    }

    /**
     * Stores the ISO only when the vendor key is present; otherwise the previous value stays.
     */
    private void analyzeLogInfo(@NonNull CaptureResult result) {
        Integer mIso = result.get(CaptureResultEx.HUAWEI_ISO_STATE);
        if (mIso != null) {
            currentIso = mIso;
        }
    }

    /**
     * Posted to the UI thread. The indicator bar is made visible only when the composition tips
     * are visible and the bar is not; every other combination is left unchanged.
     */
    private void checkModeIndicatorBarVisibleIfNeed() {
        AppUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isTipsVisible = tipsButtonLayout != null
                        && tipsButtonLayout.getVisibility() == View.VISIBLE;
                boolean isIndicatorBarHide = modeIndicatorBar != null
                        && modeIndicatorBar.getVisibility() != View.VISIBLE;
                if (isTipsVisible && isIndicatorBarHide) {
                    modeIndicatorBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Shows the further-macro tip when the status is nonzero and its third byte is 0x20000
     * (131072), and hides it otherwise. The isSmartMacroShow flag means the tip service is called
     * only when that state flips, not on every frame.
     */
    private void checkSmartTips(int status) {
        if (status != 0
                && (status & 0xff0000) == 131072) {
            showSmartTips(R.string.ai_smart_macro_further);
        } else {
            hideSmartTips();
        }
    }

    /**
     * Acts only on a wide-angle current action. With force, the Master AI enter mode request is
     * set to 0 and the zoom is restored. Without force, as from detach, it only resets the current
     * action to 0, clears the debounce and saves that.
     */
    private void exitMacroMode(boolean force) {
        if (SmartAssistantUtil.isWideAngleAction(currentActionName)) {
            Log.debug(TAG, "exitMacroMode");
            if (force) {
                Log.debug(TAG, "apply request and restore zoom value");
                applyRequest(Key.MASTER_AI_ENTER_MODE, Integer.valueOf(0));
                restoreMacroWideAngleToNormal(currentActionName);
            }
            currentActionName = 0;
            clearAnalyzeStatus();
            PreferencesUtil.writeSmartAssistantAction((Activity) context, currentActionName);
        }
    }

    /**
     * Normalises a raw hint by its third byte: 0x40000 keeps the whole hint, 0x30000 keeps it only
     * while isMacroShouldSuggest holds, and any other value keeps only the low byte. For example,
     * 0x10005 becomes 5, and 0x30005 becomes 5 when no macro suggestion applies. Unsupported
     * results become 0.
     */
    private int getNewStatus(int hint) {
        int function = hint & 0xff;
        // In mock test mode the low byte comes from the mock file when it parses as an int, and a
        // zero hint is not returned early. So hint 0 with a mock value of 7 yields 7 through the
        // default branch.
        if (CustomConfigurationUtil.testMockEnable()) {
            String mockValue = new ReadMockInfo("mock_master_ai.txt", "HUAWEI_SMART_SUGGEST_HINT").getMockedValue();
            if (!"mock_read_null".equals(mockValue)) {
                try {
                    function = Integer.parseInt(mockValue);
                } catch (NumberFormatException e) {
                    Log.error(TAG, "NumberFormatException when read the mock file");
                }
            }
        } else {
            if (hint == 0) {
                return 0;
            } else {
                Log.pass();
            }
        }
        switch (hint & 0xff0000) {
            case 262144:
                break;
            case 196608:
                if (!isMacroShouldSuggest()) {
                    // keep only the function part when not suggested
                    hint = function;
                }
                break;
            default:
                Log.pass();
                hint = function;
                break;
        }
        if (!SmartAssistantUtil.isSupportedStatus(hint, isSuperResolutionOn)) {
            hint = 0;
        }
        int newStatus = hint;
        int modeType = newStatus & 0xff;
        // With super resolution on, a wide-angle third byte is dropped and only the low byte is
        // kept, unless that low byte is 0.
        if (SmartAssistantUtil.isWideAngleMode(newStatus & 0xff0000) && modeType != 0
                && isSuperResolutionOn) {
            newStatus = modeType;
        }
        return newStatus;
    }

    /**
     * These synchronized accessors share the instance lock with the setters below, so capture
     * callbacks and handler messages read consistent status and flag values.
     */
    private synchronized boolean getSmartMacroShow() {
        return isSmartMacroShow;
    }

    private synchronized boolean getStartDetection() {
        return isStartDetect && !isIconLoading;
    }

    private synchronized int getToContinuousStatus() {
        return toContinuousStatus;
    }

    private synchronized int getToSustainedStatus() {
        return toSustainedStatus;
    }

    /**
     * Attach path when no mode change is pending. If setModeIndicatorText succeeds, the bar is
     * shown only when Master AI is on and the stored action is not a function action. Otherwise
     * the bar is hidden and loading is restored. Composition tips are refreshed in both cases.
     */
    private void handleFalseCase() {
        if (setModeIndicatorText()) {
            String action = PreferencesUtil.readSmartAssistantAction((Activity) context);
            boolean isSmartActionButtonShow = false;
            if (!StringUtil.isEmptyString(action)) {
                int currentStatus = SmartAssistantUtil.actionNameToStatus(action);
                isSmartActionButtonShow = !SmartAssistantUtil.isFunctionActionStatus(currentStatus);
            }
            if(isMasterAiSwitchOn() && isSmartActionButtonShow){
                modeIndicatorBar.setVisibility(View.VISIBLE);
            } else {
                modeIndicatorBar.setVisibility(View.GONE);
            }
            // A third byte of 0x40000 with the zoom exactly at the main lens zoom reapplies the
            // nudge, for example from 1.0 to 0.99.
            if ((currentActionName & 0xff0000) == 262144
                    && zoomSwitchService != null && Math
                    .abs(currentZoomRatio - zoomSwitchService.getMainLensZoom()) < 0.00001) {
                Log.debug(TAG, "checkSmartTipsWhenAttach AUTO_SWITCH_TO_WIDE_ANGLE_VALUE");
                zoomSwitchService.setZoomValue(zoomSwitchService.getMainLensZoom() * 0.99f);
            }
        } else {
            modeIndicatorBar.setVisibility(View.GONE);
            restoreLoadingStatus();
        }
        updateCompositionTips(currentActionName);
    }

    /**
     * Attach path after switchMode stored "true". It hides the bar, reloads the current action
     * from preferences and starts loading with MSG_PROCESS_TIP_SHOW, so showTips runs once loading
     * ends. Writing "false" makes the next attach take the other path.
     */
    private void handleTrueCase() {
        modeIndicatorBar.setVisibility(View.GONE);
        isTipHasShown = false;
        isSmartAssistantModeSwitchIn = true;
        currentActionName = SmartAssistantUtil.actionNameToStatus(
                PreferencesUtil.readSmartAssistantAction((Activity) context));
        startLoading(currentActionName, MSG_PROCESS_TIP_SHOW, 300);
        PreferencesUtil.writeSmartAssistantChangeMode((Activity) context, "false");
    }

    private void hideSmartTips() {
        if (getSmartMacroShow() && tipService != null) {
            tipService.hideTipText();
            setSmartMacroShow(false);
        }
    }

    /**
     * Only a CaptureFlowImpl can report processing; any other flow, or a null mode, counts as
     * idle.
     */
    private boolean isInCaptureProcessing() {
        if (mode == null) {
            return false;
        }
        Mode.CaptureFlow captureFlow = mode.getCaptureFlow();
        return (captureFlow instanceof CaptureFlowImpl) && (((CaptureFlowImpl) captureFlow).isInCaptureProcessing());
    }

    /**
     * Whether the zoom ratio is within the suggestion range above the main lens zoom,
     * or the composition tips are already shown.
     */
    private boolean isMacroShouldSuggest() {
        if (zoomSwitchService == null) {
            return false;
        }
        // With a main lens zoom of 1.0, a ratio of 1.05 passes and 1.2 fails; a ratio below 1.0
        // passes only while the tips are visible.
        float aboveWideZoom = zoomSwitchService.getMainLensZoom();
        return (currentZoomRatio >= aboveWideZoom && (currentZoomRatio - aboveWideZoom) < MIN_ZOOM_VALUE)
                || tipsButtonLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns true when the change was applied in place. That happens when the new and current
     * statuses share a nonzero low byte: the zoom and composition tips are updated and both stages
     * take the new status. Otherwise the sustained stage is set and its message is sent at once
     * when needChangeMode holds, or after loading, and false is returned.
     */
    private boolean isStatusChange(int status, int currentStatus) {
        if (isSameSuggestModeButDiffComposition(status, currentStatus)) {
            // if is same action and in wide mode should refresh composition tips visibility
            if ((status & 0xff0000) == 262144
                    && zoomSwitchService != null) {
                float aboveWideZoom = zoomSwitchService.getMainLensZoom();
                // Nudges the zoom to 0.99 of the main lens zoom, matching the value that
                // restoreMacroWideAngleToNormal later checks for.
                zoomSwitchService.setZoomValue(aboveWideZoom * 0.99f);
            }
            updateCompositionTips(status);
            currentActionName = status;
            setToContinuousStatus(status);
            setToSustainedStatus(currentActionName);
            checkModeIndicatorBarVisibleIfNeed();
            return true;
        } else {
            setToSustainedStatus(status);
            mainHandler.removeMessages(MSG_PROCESS_SUSTAINED);
            if (SmartAssistantUtil.needChangeMode(currentStatus, status)) {
                sendProcessMessage(MSG_PROCESS_SUSTAINED, status, 0);
            } else {
                startLoading(status, MSG_PROCESS_SUSTAINED, 300);
            }
            return false;
        }
    }

    /**
     * Duration is the milliseconds elapsed since time. Status 0 is reported as "NONE" and any
     * other status by the English name of its tip resource.
     */
    private void reportModeSwitchToMasterAi(int currentActionName, final int status, final long time) {
        long duration = System.currentTimeMillis() - time;
        String fromModeTitle = currentActionName == 0 ? AI_MODE_NONE : LocalizeUtil.getEnglishString(context, SmartAssistantTip.getNameResId(currentActionName));
        String toModeTitle = status == 0 ? AI_MODE_NONE : LocalizeUtil.getEnglishString(context, SmartAssistantTip.getNameResId(status));
        ReporterWrap.reportModeSwitchToMasterAi(fromModeTitle, toModeTitle, duration);
    }

    private synchronized void setSmartMacroShow(boolean isShow) {
        isSmartMacroShow = isShow;
        Log.info(TAG, "setSmartMacroShow isSmartMacroShow = " + isSmartMacroShow);
    }

    private synchronized void setStartDetection(boolean startDetection) {
        isStartDetect = startDetection;
        Log.info(TAG, "setStartDetection startDetectionIfNeed = " + isStartDetect);
    }

    private synchronized void setToContinuousStatus(int status) {
        toContinuousStatus = status;
        Log.info(TAG, "setToContinuousStatus status = " + toContinuousStatus);
    }

    private synchronized void setToSustainedStatus(int status) {
        toSustainedStatus = status;
        Log.info(TAG, "setToSustainedStatus status = " + toSustainedStatus);
    }

    /**
     * Checked in this order, and the first matching condition decides. The checks run again at the
     * sustained stage and inside the switchMode runnable, because state can change while messages
     * wait.
     */
    private boolean shouldIgnoreAction(int newStatus) {
        if (isSwitchingMode) {
            Log.debug(TAG, "isSwitchingMode=true, new status ignored");
            return true;
        }
        if (isMoreMenuShown) {
            Log.debug(TAG, "isMoreMenuShown=true, new status ignored");
            return true;
        }
        if (isInFullScreen) {
            Log.debug(TAG, "isInFullScreen=true, new status ignored");
            return true;
        }
        if (isInCaptureProcessing()) {
            Log.debug(TAG, "isInCaptureProcessing=true, new status ignored");
            return true;
        }
        if (isTouchSwitcher) {
            Log.debug(TAG, "isTouchSwitcher=true, new status ignored");
            return true;
        }
        // While the zoom bar is not in its initial state, only statuses that would change mode are
        // dropped; in-place changes still pass.
        if (!isZoomBarInitState && SmartAssistantUtil.needChangeMode(currentActionName, newStatus)) {
            Log.debug(TAG, "isZoomBarInitState=false, new status ignored");
            return true;
        }
        if (!isAlModeAttached) {
            Log.debug(TAG, "isAlModeAttached=true, new status ignored");
            return true;
        }
        return false;
    }

    /**
     * The tip text comes from pluginContext and is shown only if no macro tip is already marked as
     * shown.
     */
    private void showSmartTips(int tipResId) {
        if (!getSmartMacroShow() && tipService != null) {
            tipService.showTipText(pluginContext.getString(tipResId));
            setSmartMacroShow(true);
        }
    }

    /**
     * Loading state is restored first. A disabled status skips the animation and sends its message
     * at once. Otherwise isIconLoading pauses analysis until processAnimationUpdate clears it and
     * sends the message.
     */
    private void startLoading(int processStatus, int message, long delay) {
        restoreLoadingStatus();
        if (SmartAssistantUtil.isDisabledActionStatus(processStatus)) {
            sendProcessMessage(message, processStatus, 0);
        } else {
            isIconLoading = true;
            Log.info(TAG, "startLoading");
            processAnimationUpdate(processStatus, message);
        }
    }

    /**
     * Turning detection off also drops any pending debounced status, so a result queued before the
     * stop cannot switch the action afterwards.
     */
    private void stopDetection() {
        Log.info(TAG, "stopDetection");
        setStartDetection(false);
        clearAnalyzeStatus();
        writeLogToTxt("stopDetection...... ");
    }

    /**
     * Posted to the UI thread. A third byte of 0x30000 (196608) shows hidden tips, with the text
     * colour chosen by whether the zoom is below the main lens zoom. Any other third byte turns
     * visible tips INVISIBLE.
     */
    private void updateCompositionTips(final int currentStatus) {
        AppUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int functionType = currentStatus & 0xff0000;
                Log.info(TAG, "updateCompositionTips");
                if (tipsButtonLayout != null) {
                    if (functionType == 196608 &&
                            tipsButtonLayout.getVisibility() != View.VISIBLE && zoomSwitchService != null) {
                        tipsButtonLayout.setVisibility(View.VISIBLE);
                        if (currentZoomRatio < zoomSwitchService.getMainLensZoom()) {
                            setCompositionTipsButtonTextColor(false);
                        } else {
                            setCompositionTipsButtonTextColor(true);
                        }
                        Log.info(TAG, "updateCompositionTips go to visible");
                    } else if (functionType != 196608
                            && tipsButtonLayout.getVisibility() == View.VISIBLE) {
                        Log.info(TAG, "updateCompositionTips go to invisible");
                        tipsButtonLayout.setVisibility(View.INVISIBLE);
                    } else {
                        Log.debug(TAG, "updateCompositionTips end");
                    }
                }
            }
        });
    }

    /**
     * Sends SMART_SUGGEST_RECORD_CLEAR with {1, random int}; a fresh SecureRandom value is drawn
     * on each call, so consecutive requests carry different values.
     */
    private void userDataClear() {
        SecureRandom secureRandom = new SecureRandom();
        int nextNum = secureRandom.nextInt();
        int[] value = new int[] {1, nextNum};
        Log.info(TAG, "userDataClear...randomInt = " + nextNum);
        applyRequest(Key.SMART_SUGGEST_RECORD_CLEAR, value, false);
    }

    @Override
    public void attach(@NonNull Mode mode) {
        // Resets the collaborate flag so captureCallback does not keep skipping frames after
        // attach.
        super.attach(mode);
        AppUtil.setIsEnteringOrExitingCollaborate(false);
        isAlModeAttached = true;
        isIconLoading = false;
        if (null != fullScreenPageService) {
            fullScreenPageService.addFullScreenPageCallBack(fullScreenPageCallBack);
        }
        if (blackScreenService != null) {
            blackScreenService.addCallback(blackScreenStateCallback);
        }
        isInFullScreen = false;
        // A value delivered with extraParam true is handled as a user change through
        // valueChangedListener; otherwise only the smart mode is reapplied.
        uiService.getFeatureValue(FeatureId.MASTER_AI, new UiServiceInterface.OnFeatureValueChangedListener() {
            @Override
            public void onValueChanged(String value, boolean extraParam) {
                if (extraParam) {
                    valueChangedListener.onValueChanged(value, extraParam);
                } else {
                    processSmartAssistantMode();
                }
            }
        });
        // After a return from gallery, each persisted status that is a smart action is replayed
        // through applyUserAction.
        if (persister.acquireIsOutOfGalleryAndRestore()) {
            int size = persister.getAllStatus().size();
            for (int i = 0; i < size; i++) {
                int actionNameStatus = persister.getAllStatus().get(i);
                if (SmartAssistantUtil.isSmartActionStatus(actionNameStatus)) {
                    applyUserAction(1, actionNameStatus);
                }
            }
        }
        mode.getCaptureFlow().addPreCaptureHandler(mPreCaptureHandler);
        // add user action service callbacks
        addUserActionServiceCallBacks();
        // show the remind toast once when it is needed and has not been shown yet
        String isRemindClose = PreferencesUtil.readString("persist_never_restore",
                SMARTASSISTANT_REMIND_CLOSE_DIALOG_NEED_SHOW, null);
        String isRemindCloseShown = PreferencesUtil.readString("persist_never_restore",
                SMARTASSISTANT_REMIND_CLOSE_DIALOG_SHOWN, null);
        // The toast is shown at most once: the need-show entry must exist and the shown entry must
        // still be absent.
        if (isRemindClose != null && isRemindCloseShown == null) {
            showRemindToast();
        }
        // The super-resolution listener is added on every attach, since detach removes it.
        if (menuConfigurationService != null) {
            // Added here on every attach because detach removes it.
            menuConfigurationService.addMenuConfigurationListener(conflictListener,
                    new String[]{"ultra_photo_extension"});
        }
        isDetach = false;
    }

    /**
     * Reads the stored action; a non-Activity context yields an empty string. A function or assist
     * action puts the class in switch-in state with that action. Anything else resets tips,
     * picture counters and the action to 0. Both paths clear the debounce through
     * setCurrentActionStatus.
     */
    @Override
    protected void checkModeSwitchInAvailability() {
        String currentAction = context instanceof Activity ? PreferencesUtil
                .readSmartAssistantAction((Activity) context) : "";
        int currentStatus = SmartAssistantUtil.actionNameToStatus(currentAction);
        if ((!StringUtil.isEmptyString(currentAction) && SmartAssistantUtil.isFunctionActionStatus(currentStatus))
                || (!StringUtil.isEmptyString(currentAction) && SmartAssistantUtil.isAssistActionStatus(currentStatus))) {
            isSmartAssistantModeSwitchIn = true;
            setCurrentActionStatus(currentStatus);
            setStateWhenPreAutoSwitch();
        } else {
            isSmartAssistantModeSwitchIn = false;
            isTipHasShown = false;
            isPicTaken = false;
            picTakenTimes = 0;
            setCurrentActionStatus(0);
        }
    }

    @Override
    protected boolean checkSmartAssistantCancel(int actionName) {
        // When the base class cancels the action, the current action is reset to 0 and the
        // debounce cleared.
        if (super.checkSmartAssistantCancel(actionName)) {
            setCurrentActionStatus(0);
            return true;
        }
        return false;
    }

    @Override
    protected void checkSmartTipsWhenAttach() {
        // "true" is written by switchMode when it enters a mode through the callback, and
        // handleTrueCase writes "false" back.
        if ("true".equals(PreferencesUtil.readSmartAssistantChangeMode((Activity) context))) {
            handleTrueCase();
        } else {
            handleFalseCase();
        }
    }

    /**
     * Cancels both pending stage messages and resets both stages to currentActionName, so the next
     * result that differs starts a fresh debounce against the current action.
     */
    protected void clearAnalyzeStatus() {
        Log.info(TAG, "clearAnalyzeStatus");
        mainHandler.removeMessages(MSG_PROCESS_CONTINUOUS);
        if (mainHandler.hasMessages(MSG_PROCESS_SUSTAINED)) {
            mainHandler.removeMessages(MSG_PROCESS_SUSTAINED);
        }
        setToContinuousStatus(currentActionName);
        setToSustainedStatus(currentActionName);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Removes the listeners registered in init, plus the more-menu callback that attach adds.
        if (modeSwitchService != null) {
            modeSwitchService.removeModeSwitchCallback(modeSwitchCallback);
        }
        if (userActionService != null) {
            userActionService.removeActionCallback(moreMenuShowHideCallback);
        }
        if (flipController != null) {
            flipController.removeScreenDisplayModeChangeListener(screenDisplayModeChangeListener);
        }
    }

    @Override
    public void detach() {
        // Reverses attach. captureCallback, added in setSmartMode, is removed here.
        // exitMacroMode(false) runs last, so the action is reset without restoring the zoom.
        super.detach();
        isDetach = true;
        isAlModeAttached = false;
        if (null != fullScreenPageService) {
            fullScreenPageService.removeFullScreenPageCallBack(fullScreenPageCallBack);
        }
        if (blackScreenService != null) {
            blackScreenService.removeCallback(blackScreenStateCallback);
        }
        if (mode != null) {
            mode.getCaptureFlow().removePreCaptureHandler(mPreCaptureHandler);
            mode.getPreviewFlow().removeCaptureCallback(captureCallback);
        }
        stopDetection();
        if (userActionService != null) {
            userActionService.removeActionCallback(modeSwitcherCallback);
            userActionService.removeActionCallback(touchSwitcherCallback);
            userActionService.removeActionCallback(zoomBarStateActionCallback);
        }
        hideSmartTips();
        if (menuConfigurationService != null) {
            menuConfigurationService.removeMenuConfigurationListener(conflictListener,
                    new String[]{"ultra_photo_extension"});
        }
        exitMacroMode(false);
    }

    @Override
    public void init(@NonNull CameraEnvironment environmen) {
        Log.debug(TAG, "init");
        super.init(environmen);
        // Each service is looked up once and may be null. The mode-switch and flip listeners
        // registered here are removed in destroy.
        fullScreenPageService = platformService.getService(FullScreenPageService.class);
        blackScreenService = platformService.getService(BlackScreenService.class);
        userActionService = platformService.getService(UserActionService.class);
        tipService = platformService.getService(TipsPlatformService.class);
        modeSwitchService = platformService.getService(ModeSwitchService.class);
        if (modeSwitchService != null) {
            modeSwitchService.addModeSwitchCallback(modeSwitchCallback);
        }
        flipController = platformService.getService(FlipController.class);
        if (flipController != null) {
            flipController.addScreenDisplayModeChangeListener(screenDisplayModeChangeListener);
        }
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics silentCameraCharacteristics) {
        // The support check on the characteristics runs before the base class decides
        // availability.
        SmartAssistantUtil.checkSmartAssistantSupported(silentCameraCharacteristics);
        return super.isAvailable(silentCameraCharacteristics);
    }

    /**
     * A status equal to the current action needs no switch, so the continuous handler drops it.
     */
    protected boolean isIgnoreStatus(int currentStatus) {
        if (currentStatus == currentActionName) {
            Log.info(TAG, "isIgnoreStatus currentStatus = " + currentStatus);
            return true;
        }
        return false;
    }

    /**
     * Persisted statuses survive only a return from gallery; any other camera open clears them.
     */
    @Override
    public void onCameraOpened(@NonNull SilentCameraCharacteristics characteristics) {
        super.onCameraOpened(characteristics);
        if (persister == null) {
            return;
        }
        if (!persister.acquireIsOutOfGallery()) {
            persister.clearAllStatus();
        }
    }

    @Override
    protected void onCaptureCanceled() {
        super.onCaptureCanceled();
        // A cancelled or failed capture resumes detection just as a finished one does.
        startDetectionIfNeed();
    }

    @Override
    protected void onCaptureFailed() {
        super.onCaptureFailed();
        startDetectionIfNeed();
    }

    @Override
    protected void onCaptureFinished() {
        Log.info(TAG, "onCaptureFinished...");
        super.onCaptureFinished();
        // The per-action manual exit entry is cleared after each finished capture, then detection
        // resumes.
        String isRemindCloseShown = PreferencesUtil
                .readString("persist_never_restore",
                SMARTASSISTANT_MANUAL_EXIT_COUNT + currentActionName, null);
        if (isRemindCloseShown != null) {
            PreferencesUtil
                    .writeString("persist_never_restore",
                            SMARTASSISTANT_MANUAL_EXIT_COUNT + currentActionName, null);
        }
        startDetectionIfNeed();
    }

    @Override
    protected void onCaptureStarted() {
        Log.info(TAG, "onCaptureStarted...");
        // Detection stays off during a capture, so frames taken mid-shot cannot switch the action.
        stopDetection();
    }

    @Subscribe(sticky = true)
    public void onManualSwitchEvent(@NonNull SmartAssistantEvent.ManualSwitchFunction event) {
        Log.debug(TAG, "onManualSwitchEvent currentActionName = " + currentActionName);
        if (event.getActionName() == null) {
            return;
        }
        // only handle the manual switch of the current action
        if (!event.getActionName().equals(SmartAssistantUtil.statusToActionName(currentActionName))) {
            return;
        }
        int preActionName = currentActionName;
        checkModeSwitchInAvailability();
        setModeSwitchOut(preActionName);
        writeLogToTxt("processManualSwitchFunctionEvent = " + event.getActionName());
    }

    @Subscribe(sticky = true)
    public void onPreviewSizeChanged(@NonNull CameraEvent.PreviewSizeChanged event) {
        if (event == null) {
            return;
        }
        Log.debug(TAG, "preview size changed");
        // Acts only when a wide aspect ratio is supported, the action is wide-angle, and
        // live-photo persist mode is off. A zoom exactly at the main lens zoom is nudged to 0.99
        // of it.
        if (!(CameraUtil.isWide3to2Supported() || CameraUtil.isWideSixteenToNineSupported())) {
            return;
        }
        if (SmartAssistantUtil.isWideAngleAction(currentActionName)
                && !PreferencesUtil.isLivePhotoPersistMode()) {
            if (zoomSwitchService != null && Math.abs(currentZoomRatio - zoomSwitchService
                    .getMainLensZoom() * RESTORE_AUTO_SWITCH_NORMAL_VALUE) < 0.00001) {
                zoomSwitchService.setZoomValue(zoomSwitchService.getMainLensZoom()
                        * 0.99f, true);
            }
        }
    }

    @Subscribe(sticky = true)
    public void onZoomRatioChanged(@NonNull GlobalChangeEvent.ZoomRatioChanged event) {
        // The ratio is stored immediately on the posting thread, and the view work is posted to
        // the main thread.
        currentZoomRatio = event.getRatio();
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                int function = currentActionName & 0xff;
                int functionTag = currentActionName & 0xff0000;
                // With a 0x30000 third byte and visible tips, the colour follows which side of the
                // main lens zoom the ratio is on; currentTipsMode 2 and 1 skip a repeat call for
                // the same side.
                if (functionTag == 196608 && zoomSwitchService != null
                        && tipsButtonLayout != null && tipsButtonLayout.getVisibility() == View.VISIBLE) {
                    if (currentZoomRatio < (zoomSwitchService.getMainLensZoom()
                            * RESTORE_AUTO_SWITCH_NORMAL_VALUE) && currentTipsMode != 2) {
                        setCompositionTipsButtonTextColor(false);
                    }
                    if (currentZoomRatio >= (zoomSwitchService.getMainLensZoom()
                            * RESTORE_AUTO_SWITCH_NORMAL_VALUE) && currentTipsMode != 1) {
                        setCompositionTipsButtonTextColor(true);
                    }
                }

                // For a low byte of 116, a ratio below 3.0 shows the tips with colour flag true;
                // at 3.0 or above, visible tips switch to false.
                if (function == 116) {
                    if (tipsButtonLayout == null) {
                        return;
                    }
                    if (currentZoomRatio < 3.0f) {
                        if (tipsButtonLayout.getVisibility() != View.VISIBLE) {
                            tipsButtonLayout.setVisibility(View.VISIBLE);
                        }
                        setCompositionTipsButtonTextColor(true);
                    } else if (tipsButtonLayout.getVisibility() == View.VISIBLE) {
                        setCompositionTipsButtonTextColor(false);
                    }
                }
            }
        });
    }

    /**
     * A status whose icon id is not positive returns before isIconLoading is cleared or any
     * message is sent. Status 0 sets no icon but still clears the flag and sends.
     */
    protected void processAnimationUpdate(int processStatus, int message) {
        if (processStatus != 0) {
            int icon = SmartAssistantTip.getIconResId(processStatus);
            if (icon <= 0) {
                return;
            }
            iconPlaceView.setImageResource(icon);
            modeIndicatorBar.setVisibility(View.GONE);
        }
        isIconLoading = false;
        sendProcessMessage(message, processStatus, 0);
    }

    @Override
    protected void processHandlerMessage(Message message) {
        super.processHandlerMessage(message);
        switch (message.what) {
            case MSG_PROCESS_CONTINUOUS:
                if (message.obj == null) {
                    return;
                }
                // Second debounce stage entry. The status is unboxed from obj; a null obj is
                // dropped.
                int processStatus = (int) message.obj;
                int newStatus = processStatus;
                int toSustainedStatusTmp = getToSustainedStatus();
                int currentStatus = currentActionName;
                Log.info(TAG, "handle MSG_PROCESS_CONTINUOUS processStatus = " + processStatus
                        + ", toSustainedStatusTmp = " + toSustainedStatusTmp + ", currentStatus = " + currentStatus);
                // Resets the continuous stage to the current action and cancels any pending
                // sustained message.
                if (isIgnoreStatus(newStatus)) {
                    setToContinuousStatus(currentStatus);
                    mainHandler.removeMessages(MSG_PROCESS_SUSTAINED);
                    checkModeIndicatorBarVisibleIfNeed();
                    return;
                }
                // A true result means the change was applied in place and no sustained switch
                // follows.
                if (isStatusChange(newStatus, currentStatus)) {
                    return;
                }
                writeLogToTxt("ContinuousStatus = " + newStatus);
                break;
            case MSG_PROCESS_SUSTAINED:
                if (message.obj == null) {
                    return;
                }
                newStatus = (int) message.obj;
                currentStatus = currentActionName;
                Log.info(TAG, "handle MSG_PROCESS_SUSTAINED processStatus:currentStatus = " + newStatus + ":"
                        + currentStatus);
                // The ignore checks run again because the state may have changed since the message
                // was sent; an equal status does nothing.
                if (newStatus != currentStatus) {
                    if (shouldIgnoreAction(newStatus)) {
                        return;
                    }
                    switchMode(currentStatus, newStatus);
                    writeLogToTxt("SustainedStatus = " + newStatus);
                }
                break;
            case MSG_PROCESS_TIP_SHOW:
                // Uses currentActionName, which handleTrueCase loaded from preferences, rather
                // than the message obj.
                showTips(currentActionName);
                break;
            default:
                break;
        }
    }

    protected void processSmartAssistantMode() {
        setSmartMode();
    }

    /**
     * Undoes the 0.99 nudge only when the action's low byte is 3 and the zoom equals the nudged
     * value within 0.00001. For example, with a main lens zoom of 1.0, 0.99 goes back to 1.0, and
     * any other ratio is left as it is.
     */
    protected void restoreMacroWideAngleToNormal(int exitMacroMode) {
        Log.debug(TAG, "restoreMacroWideAngleToNormal");
        int function = exitMacroMode & 0xff;
        if (function == 3
                && zoomSwitchService != null && Math.abs(currentZoomRatio - zoomSwitchService.getMainLensZoom()
                * 0.99f) < 0.00001) {
            zoomSwitchService.setZoomValue(zoomSwitchService.getMainLensZoom()
                    * RESTORE_AUTO_SWITCH_NORMAL_VALUE);
        }
    }

    /**
     * second is the delay in milliseconds for sendMessageDelayed. The status is boxed as obj and
     * read back by cast in processHandlerMessage.
     */
    protected void sendProcessMessage(int message, int processStatus, int second) {
        Log.info(TAG, "sendProcessMessage msg = " + message + ", status = " + processStatus);
        mainHandler.sendMessageDelayed(mainHandler.obtainMessage(message, processStatus), second);
    }

    /**
     * Changing the action always clears the debounce, so stale stage values cannot trigger a
     * switch back.
     */
    protected void setCurrentActionStatus(int currentActionStatus) {
        currentActionName = currentActionStatus;
        clearAnalyzeStatus();
    }

    @Override
    protected void setModeSwitchOut(int actionNameStatus) {
        super.setModeSwitchOut(actionNameStatus);
        // After the base switch-out, pending stages are dropped, the macro tip is hidden and the
        // zoom is restored for the action that was left.
        clearAnalyzeStatus();
        hideSmartTips();
        restoreMacroWideAngleToNormal(actionNameStatus);
    }

    protected void setSmartMode() {
        // Adds captureCallback to the preview flow; the request value is byte 1 when the Master AI
        // switch is on and 2 when it is off.
        if (mode != null) {
            mode.getPreviewFlow().addCaptureCallback(captureCallback);
        }
        startDetectionIfNeed();
        if (isMasterAiSwitchOn()) {
            applyRequest(Key.MASTER_AI_ENABLE, Byte.valueOf((byte) 1));
        } else {
            applyRequest(Key.MASTER_AI_ENABLE, Byte.valueOf((byte) 2));
        }
    }

    @Override
    public void showRemindToast() {
        // Detection is stopped while the toast shows. The text depends on the product
        // configuration, and the shown entry is written so attach does not show it again.
        stopDetection();
        String msg = null;
        if (CustomConfigurationUtil.isDmSupported()) {
            msg = context.getString(R.string.tips_smart_assistant_close_message_toast_master_ai);
        } else if (CustomConfigurationUtil.isNova()) {
            msg = context.getString(R.string.tips_smart_assistant_close_message_toast_nova_ai);
        } else {
            msg = context.getString(R.string.tips_smart_assistant_close_message_toast_ai);
        }
        tipService.showToast(msg, 3000);
        PreferencesUtil.writeString("persist_never_restore",
                SMARTASSISTANT_REMIND_CLOSE_DIALOG_SHOWN, "done");
    }

    /**
     * The debounce is always cleared, but detection is turned on only outside a full-screen page.
     */
    protected void startDetectionIfNeed() {
        Log.info(TAG, "startDetectionIfNeed, isInFullScreen=" + isInFullScreen);
        clearAnalyzeStatus();
        if (!isInFullScreen) {
            setStartDetection(true);
            writeLogToTxt("startDetection...... ");
        }
    }

    protected void switchMode(final int oldStatus, final int status) {
        // Returns early without a callback or when the target already is the current action.
        // Otherwise the new action is saved and reported before the switch itself is posted.
        if (smartAssistantCallback == null || status == currentActionName) {
            return;
        }
        Log.info(TAG, "switchMode actionName = " + status);
        PreferencesUtil.writeSmartAssistantAction((Activity) context, status);
        ReporterWrap.reportSmartAssistant(1211,
                String.format(Locale.ENGLISH, "{mode:%d,aided:%d}",
                        status & 0xff, status & 0xff0000));
        // Rereads the action just written, which moves currentActionName to the target for
        // function and assist actions and to 0 otherwise.
        checkModeSwitchInAvailability();
        isTipHasShown = false;
        restoreMacroWideAngleToNormal(oldStatus);
        // The switch runs later on the main handler, so the callback and the ignore checks are
        // tested again inside.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                long enterStart = System.currentTimeMillis();
                if (smartAssistantCallback == null) {
                    return;
                }
                if (shouldIgnoreAction(status)) {
                    return;
                }
                // A disabled status enters through the callback and then switches out of the old
                // action. Function and general assist statuses also run the local entry. Any other
                // status marks a mode change, so the next attach takes handleTrueCase.
                if (SmartAssistantUtil.isDisabledActionStatus(status)) {
                    Log.info(TAG, "switchMode isDisabledActionStatus status=" + status);
                    smartAssistantCallback.onAutoSwitchEnter(status);
                    setModeSwitchOut(oldStatus);
                } else if (SmartAssistantUtil.isFunctionActionStatus(status)
                        || SmartAssistantUtil.isGeneralTypeAssistActionStatus(status)) {
                    Log.info(TAG, "switchMode isfunctionAciton status=" + status);
                    onAutoSwitchEnter(status);
                    smartAssistantCallback.onAutoSwitchEnter(status);
                } else {
                    Log.info(TAG, "switchMode else status=" + status);
                    PreferencesUtil.writeSmartAssistantChangeMode((Activity) context, "true");
                    smartAssistantCallback.onAutoSwitchEnter(status);
                }
                // report automatic mode switch
                reportModeSwitchToMasterAi(oldStatus, status, enterStart);
            }
        });
    }

    /**
     * Every log line also carries the current action, zoom ratio and ISO.
     */
    @Override
    protected void writeLogToTxt(String logInfo) {
        super.writeLogToTxt(logInfo + ", currentActionName = " + currentActionName + ", ZoomRatio = "
                        + currentZoomRatio + ", ISO = " + currentIso);
    }

    /**
     * Compares only low bytes, and 0 never matches. For example, 0x30005 and 0x40005 match, while
     * 5 and 7 do not.
     */
    private boolean isSameSuggestModeButDiffComposition(int currentActionStatus, int newStatus) {
        int compareModeType = newStatus & 0xff;
        int referModeType = currentActionStatus & 0xff;
        return compareModeType != 0
                && compareModeType == referModeType;
    }
}
