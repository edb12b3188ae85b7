/*
 * Drives the smart-assistant scene suggestion: it pushes the packed action status into camera
 * requests, shows an indicator bar with a close button and a two-button composition tip, and
 * reports confirm or dismiss back to the camera. State is shared through currentActionName, whose
 * low 8 bits are read as a mode value and bits 16–23 as an aided value, and through the switch-in,
 * tip-shown, picture-taken and user-switch-out flags. The expected order of calls is init (bus and
 * services), then prepareFunctionUi (views), then attach (views, handlers and requests), then
 * detach and destroy. showTips queues MSG_HIDE_TIPS, and MainHandler routes it through
 * processHandlerMessage to hideTips(true), which fills and animates the indicator. A close-button
 * click or the back key leaves through exitSmartMode, which sends dismiss, reports, animates out
 * and counts manual exits in preferences.
 */
package com.huawei.camera2.function.smartassistant;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.Key;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.OpticalZoomSwitchService;
import com.huawei.camera2.api.platform.service.SmartAssistantService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.ui.element.FunctionalImageView;
import com.huawei.camera2.ui.element.IndicatorBarLayout;
import com.huawei.camera2.ui.element.TextTransparentTextView;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.uiservice.util.TypeFaceUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SmartAssistantUtil;
import com.huawei.camera2.utils.SmartStatusPersister;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.VibrateUtil;
import com.huawei.camera2ex.CaptureRequestEx;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

/**
 * Type base function to change mode smartly.
 *
 */
public abstract class SmartAssistantExtension extends FunctionBase {
    private static final String TAG = SmartAssistantExtension.class.getSimpleName();

    /**
     * Action code for applyUserAction; cancel sends the dismiss key and then resets that key,
     * unlike USER_CONFIRM.
     */
    protected static final int USER_CANCEL = 1;
    /**
     * Values stored in currentTipsMode by setCompositionTipsButtonTextColor: SUGGEST when the
     * suggest button is highlighted, NOMAL when the normal button is.
     */
    protected static final int TIPS_MODE_SUGGEST = 2;
    protected static final int TIPS_MODE_NOMAL = 1;
    /**
     * Zoom value set by the suggest button for mode 116, and the ratio below which
     * setModeIndicatorCompositionTips shows the tip for that mode.
     */
    protected static final float TELE_ZOOM_SCALE = 3.0f;

    /**
     * Set by detach to mark that no tip button is currently selected.
     */
    private static final int TIPS_MODE_INVALIDE = -1;
    /**
     * The only message processHandlerMessage acts on; showTips sends it and hideTips removes
     * pending copies first.
     */
    private static final int MSG_HIDE_TIPS = 200;
    /**
     * Padding in dp added to each button's measured text width before the two widths are compared.
     */
    private static final int TIPS_BUTTON_MARGIN = 12;

    /**
     * Prefix of a per-action preference key; the action status is appended, so each status keeps
     * its own manual-exit count.
     */
    private static final String SMARTASSISTANT_MANUAL_EXIT_COUNT = "SmartAssistant_manual_exit_";
    /**
     * Single global key; once any value is stored here, checkIsCounted stops counting for every
     * action.
     */
    private static final String SMARTASSISTANT_REMIND_CLOSE_DIALOG_NEED_SHOW
            = "SmartAssistant_remind_close_dialog_need_show";

    /**
     * Pivot fractions for fadeScaleIn: horizontally centred and 70% down the tip layout.
     */
    private static final float PIVOT_X_SELF = 0.5f;
    private static final float PIVOT_Y_SELF = 0.7f;

    private static final int USER_CONFIRM = 0;

    /**
     * Receives exited action statuses from addStatusToList; it is initialised in init and
     * destroyed in destroy.
     */
    protected final SmartStatusPersister persister;

    protected ImageView modeCloseButton;
    protected IndicatorBarLayout modeIndicatorBar;
    protected TextView modeIndicator;
    protected FunctionalImageView iconPlaceView;
    protected ImageView modeIndicatorBackground;

    /**
     * Updated from a sticky bus event; while true, setModeIndicatorText skips the accessibility
     * announcement.
     */
    private boolean a11yHandoff = false;

    protected LinearLayout tipsButtonLayout;
    protected TextTransparentTextView tipsButtonGoToSuggest;
    protected TextTransparentTextView tipsButtonGoToNormal;
    /**
     * Gates showTips, hideTips, setModeIndicatorText and onCaptureFinished;
     * checkSmartAssistantCancel clears it together with isUserInteractionModeSwitchOut.
     */
    protected boolean isSmartAssistantModeSwitchIn = false;
    /**
     * Once true, showTips returns early for any further status until exitSmartMode resets it.
     */
    protected boolean isTipHasShown = false;
    /**
     * Set by onCaptureFinished and reset by setStateWhenPreAutoSwitch; when true, a manual exit is
     * not counted toward the remind toast.
     */
    protected boolean isPicTaken = false;
    protected int picTakenTimes = 0;
    /**
     * Set true by exitSmartMode and setModeSwitchOut; checkSmartAssistantCancel sends dismiss only
     * while both this and the switch-in flag are true.
     */
    protected boolean isUserInteractionModeSwitchOut = false;
    /**
     * elapsedRealtime base used for the durations in the 1212 and 1213 reports.
     */
    protected long smartSwitchInStart = 0;
    protected LinearLayout modeIndicatorBarLl;

    /**
     * Bound to the main looper, so messages and the posted animation steps run on the UI thread.
     */
    protected Handler mainHandler = new MainHandler(Looper.getMainLooper());

    /**
     * Packed status: for example, 0x030074 gives modeName 0x74 = 116 and auidName 0x030000 =
     * 196608.
     */
    protected int currentActionName = 0;
    /**
     * Set in init only when the SmartAssistantService instance also implements this callback
     * interface; otherwise it stays null and the exit notification is skipped.
     */
    protected SmartAssistantService.SmartAssistantCallback smartAssistantCallback = null;
    protected ActivityLifeCycleService activityLifeCycleService = null;
    protected OpticalZoomSwitchService zoomSwitchService;
    /**
     * Only read here, in setModeIndicatorCompositionTips, to decide whether and how to show the
     * composition tip.
     */
    protected float currentZoomRatio = 1.0f;
    protected int currentTipsMode = TIPS_MODE_INVALIDE;
    /**
     * Read by the pre-capture handler to decide whether the capture is tagged for document
     * recognition.
     */
    protected int tempRealTimeStatus = 0;
    /**
     * pre-capture handler.
     */
    private final Mode.CaptureFlow.PreCaptureHandler mPreCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler() {
        @Override
        public void handle(@NonNull CaptureParameter parameter, @NonNull Promise promise) {
            // The parameter is added only when both the status check and doc-recognition support
            // hold; otherwise nothing is added, not a "false" value.
            boolean isDocCapture = SmartAssistantUtil.isSpecialModeDoNotShow(tempRealTimeStatus)
                    && SmartAssistantUtil.isSupportedDocRecog();
            Log.debug(TAG, "handle: tempRealTimeStatus " + tempRealTimeStatus);
            if (isDocCapture) {
                parameter.addParameter("isDocumentRecog", String.valueOf(isDocCapture));
            }
            // Reached on both paths, so this handler always completes its promise whether or not
            // it added the parameter.
            promise.done();
        }

        @Override
        public int getRank() {
            // Rank handed to the capture flow when it orders its pre-capture handlers.
            return 115;
        }
    };
    /**
     * Delay to do animation.
     */

    private Runnable delayAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted by hideTips with a 300 ms delay when the action status is 1; it shows the bar
            // and then the tip, in the same order as the undelayed path.
            computeAnimationParamsShowIndicatorBar();
            setModeIndicatorCompositionTips(currentActionName);
            Log.debug(TAG, "run: delayAnimationRunnable");
        }
    };

    /**
     * Only onResume acts, re-running the availability hook; the callback is added in init and
     * removed in destroy.
     */
    private ActivityLifeCycleService.LifeCycleCallback mLifeCycleListener = new ActivityLifeCycleService.LifeCycleCallback() {
        @Override
        public void onResume() {
            checkModeSwitchInAvailability();
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onDestroy() {
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves the close button and both tip buttons; the views are told apart
            // by reference.
            if (v == modeCloseButton) {
                VibrateUtil.doClick();
                // Exit type 4 is one of the two types that record the status, send dismiss and
                // count toward the remind toast.
                exitSmartMode(4);
            } else if (v == tipsButtonGoToSuggest) {
                if (zoomSwitchService != null) {
                    // Both masks are applied to the current status; for example, 0x030074 gives
                    // 116 and 196608, so both zoom calls below run and the later value, 0.0f, is
                    // applied last.
                    int modeName = currentActionName & 0xff;
                    int auidName = currentActionName & 0xff0000;
                    // change to suggest mode
                    if (modeName == 116) {
                        zoomSwitchService.setZoomValue(TELE_ZOOM_SCALE);
                    }

                    if (auidName == 196608) {
                        zoomSwitchService.setZoomValue(0.0f);
                    }

                    // Highlights the suggest button, which also records TIPS_MODE_SUGGEST.
                    setCompositionTipsButtonTextColor(false);
                    ReporterWrap.atSmartAssistantGoToWideAngle(
                      String.format(Locale.ENGLISH, "{mode:%d,aided:%d}", modeName, auidName));
                }
            } else if (v == tipsButtonGoToNormal) {
                if (zoomSwitchService != null) {
                    // Returns to the main lens zoom reported by the service and highlights the
                    // normal button.
                    zoomSwitchService.setZoomValue(zoomSwitchService.getMainLensZoom());
                    setCompositionTipsButtonTextColor(true);
                    ReporterWrap.atSmartAssistantGoToWideNormal(String.format(Locale.ENGLISH, "{mode:%d,aided:%d}",
                            currentActionName & 0xff,
                            currentActionName & 0xff0000));
                }
            } else {
                Log.debug(TAG, "onClick: Ignore this case.");
            }
        }
    };

    private Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback = new CameraCaptureProcessCallback() {
        @Override
        public void onCapturePostProcessCanceled() {
            // In fold display mode 3, finish and cancel are taken from the post-process callbacks,
            // and onCaptureProcessCompleted returns early, so onCaptureFinished runs from one of
            // the two completion callbacks per mode.
            if (ProductTypeUtil.isFoldDispProduct() && AppUtil.getDisplayMode() == 3) {
                Log.debug(TAG, "onCapturePostProcessCanceled: Handle captureProcess cancel when display mode is second");
                onCaptureCanceled();
            }
        }

        @Override
        public void onCapturePostProcessCompleted() {
            if (ProductTypeUtil.isFoldDispProduct() && AppUtil.getDisplayMode() == 3) {
                Log.debug(TAG, "onCapturePostProcessCompleted: Handle captureFinished when display mode is second");
                onCaptureFinished();
            }
        }

        @Override
        public void onCaptureProcessCanceled() {
            // Ordinary cancel is forwarded in every display mode.
            onCaptureCanceled();
        }

        @Override
        public void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult result) {
            if (ProductTypeUtil.isFoldDispProduct() && AppUtil.getDisplayMode() == 3) {
                Log.debug(TAG, "onCaptureProcessCompleted: Do not handle captureFinished when display mode is second!");
                return;
            }
            onCaptureFinished();
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure captureFailure) {
            onCaptureFailed();
        }

        @Override
        public void onCaptureProcessPrepare() {
            onCaptureStarted();
        }
    };

    /**
     * Constructor.
     *
     * @param context The context.
     * @param configurations The session configurations.
     * @param persisterParam The smart status persister.
     */
    public SmartAssistantExtension(Context context, FunctionConfiguration configurations,
                                   SmartStatusPersister persisterParam) {
        super(context, configurations);
        // The persister is supplied by the caller and is used from init until destroy.
        this.persister = persisterParam;
    }

    /**
     * Check action status.
     */
    private void addStatusToList(int type) {
        // Only exit types 4 and 2 add the current status to the persister's list.
        if (checkSmartModeExitType(type)) {
            persister.addStatusToList(currentActionName);
        }
    }

    /**
     * Gives both buttons the same minimum width, the larger text width plus the padding; for
     * example, texts of 80 px and 100 px with 36 px padding give 136 px for both.
     */
    private void changeButtonWidth() {
        int width = AppUtil.dpToPixel(TIPS_BUTTON_MARGIN);
        int suggestWidth = (int) UiUtil.measureSingleLineTextWidth(tipsButtonGoToSuggest) + width;
        int normalWidth = (int) UiUtil.measureSingleLineTextWidth(tipsButtonGoToNormal) + width;
        width = normalWidth >= suggestWidth ? normalWidth : suggestWidth;
        Log.info(TAG, "change button width: " + width);
        tipsButtonGoToNormal.setMinWidth(width);
        tipsButtonGoToSuggest.setMinWidth(width);
    }

    /**
     * Do effect when check function mode.
     */
    private void checkFunctionMode() {
        checkFunctionSetting();
    }

    private void checkFunctionSetting() {
        // Sent through the two-argument applyRequest, so both the capture and the preview flows
        // carry the status.
        applyRequest(Key.MASTER_AI_ENTER_MODE, Integer.valueOf(currentActionName));

        int modeName = currentActionName & 0xff;
        // Nice food is set to 1 only for mode 7; any other mode writes 0, so leaving that mode
        // clears it.
        if (modeName == 7) {
            applyRequest(CaptureRequestEx.HUAWEI_NICE_FOOD_MODE, Byte.valueOf((byte) 1));
        } else {
            applyRequest(CaptureRequestEx.HUAWEI_NICE_FOOD_MODE, Byte.valueOf((byte) 0));
        }

        // The beauty features are adjusted only when the back camera supports smart-assistant
        // beauty; otherwise their state is left as it is.
        if (CameraUtil.isSmartAssistantBeautySupported(CameraUtil.getBackCameraCharacteristics())) {
            // Show beauty related features.
            if (modeName == 117) {
                // Mode 117 shows all three beauty features under the smart-assistant conflict
                // owner.
                uiService.setConflictParam(
                        FeatureId.BEAUTY_LEVEL,
                        new ConflictParam().show(),
                        FeatureId.SMART_ASSISTANT);
                uiService.setConflictParam(
                        FeatureId.BACK_SKIN_SMOOTH,
                        new ConflictParam().show(),
                        FeatureId.SMART_ASSISTANT);
                uiService.setConflictParam(
                        FeatureId.BEAUTY_PORTRAIT,
                        new ConflictParam().show(),
                        FeatureId.SMART_ASSISTANT);
            } else { // Hide beauty related features in other situation.
                // Every other mode hides and disables the same three features, so each call
                // re-applies the choice for the current status.
                uiService.setConflictParam(
                        FeatureId.BEAUTY_LEVEL,
                        new ConflictParam().hide().disable(),
                        FeatureId.SMART_ASSISTANT);
                uiService.setConflictParam(
                        FeatureId.BACK_SKIN_SMOOTH,
                        new ConflictParam().hide().disable(),
                        FeatureId.SMART_ASSISTANT);
                uiService.setConflictParam(
                        FeatureId.BEAUTY_PORTRAIT,
                        new ConflictParam().hide().disable(),
                        FeatureId.SMART_ASSISTANT);
            }
        }
    }

    /**
     * Do not need to notify user again if is closed manually 2 times.
     *
     * @param type
     *            the exit type.
     */
    private void checkIsCounted(int type, int action, boolean isPicTaken) {
        //Check isPicTaken
        if (isPicTaken) {
            // A session in which a picture was taken never counts as a manual exit.
            return;
        }
        //Check function type
        if (type != 4
                && type != 2) {
            // Only close-button (4) and back-key (2) exits are counted.
            return;
        }

        //Avoid counting repeatedly.
        if (PreferencesUtil.readString(
                "persist_never_restore",
                SMARTASSISTANT_REMIND_CLOSE_DIALOG_NEED_SHOW, null) != null) {
            // Once the global flag exists, counting stops for all actions.
            return;
        }

        String countStr = PreferencesUtil.readString(
                "persist_never_restore",
                SMARTASSISTANT_MANUAL_EXIT_COUNT + action, null);

        // The counter goes from absent to "1" to "2"; the third counted exit writes the global
        // flag instead. For example, three close-button exits without a picture on the same status
        // lead to the flag and possibly the toast.
        if (countStr == null) {
            PreferencesUtil.writeString(
                    "persist_never_restore",
                    SMARTASSISTANT_MANUAL_EXIT_COUNT + action,
                    "1");
        } else {
            switch (countStr) {
                case "1":
                    PreferencesUtil.writeString(
                            "persist_never_restore",
                            SMARTASSISTANT_MANUAL_EXIT_COUNT + action,
                            "2");
                    break;
                case "2":
                    //  Written string indicate the dialog will not display
                    PreferencesUtil.writeString(
                            "persist_never_restore",
                            SMARTASSISTANT_REMIND_CLOSE_DIALOG_NEED_SHOW,
                            "done");
                    // The toast is shown only when the util classes this status as a function
                    // action; the flag is written either way.
                    if (SmartAssistantUtil.isFunctionActionStatus(action)) {
                        showRemindToast();
                    }
                    break;
                 default:
                     break;
             }
        }
    }

    /**
     * True for types 4 and 2, the close-button and back-key exits used in this class.
     */
    private boolean checkSmartModeExitType(int type) {
        Log.debug(TAG, "checkSmartModeExitType type = {}", type);
        return type == 4
                || type == 2;
    }

    /**
     * Show the mode indicator bar with animation when master AI is on, otherwise hide it.
     */

    private void computeAnimationParamsShowIndicatorBar() {
        // The bar is shown and animated only while the MASTER_AI feature reads "on"; otherwise it
        // is hidden with no animation.
        if (isMasterAiSwitchOn()) {
            modeIndicatorBar.setVisibility(View.VISIBLE);
            showIndicatorAnimation();
        } else {
            modeIndicatorBar.setVisibility(View.GONE);
        }
    }

    /**
     * the animation of quit mode while switched out.
     */
    private void exitModeAnimation() {
        // The close button and icon animate at once, the text after 17 ms and the background after
        // 83 ms with different params.
        MasterAiAnimationUtils.AnimationParams exitParams = new MasterAiAnimationUtils.AnimationParams(
                1.0f,
                0.9f,
                1.0f,
                0.0f,
                200L);
        MasterAiAnimationUtils.startScaleAlphaAnimation(modeCloseButton, exitParams);

        MasterAiAnimationUtils.startScaleAlphaAnimation(iconPlaceView, exitParams);

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.info(TAG, "exitModeAnimation modeIndicator");
                MasterAiAnimationUtils.startScaleAlphaAnimation(modeIndicator, exitParams);
            }
        }, 17L);

        final MasterAiAnimationUtils.AnimationParams modeIndicatorParams =
                new MasterAiAnimationUtils.AnimationParams(1.0f, 0.3f, 1.0f, 0.0f, 200L);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MasterAiAnimationUtils.startAnimationWithListener(modeIndicatorBackground, modeIndicatorParams,
                        new MasterAiAnimationUtils.AnimationListener() {
                            @Override
                            public void animationEnd() {
                                // The bar is hidden only when the background animation ends, so
                                // the views stay laid out until then.
                                modeIndicatorBar.setVisibility(View.GONE);
                            }
                        });
            }
        }, 83L);

    }

    /**
     * Get the title of mode indicator.
     *
     * @param currentActionName
     *            current action status.
     */
    private String getModeIndicatorTitle(int currentActionName) {
        // A resource id of zero or less yields an empty title, which makes setModeIndicatorText
        // return false.
        int strId = SmartAssistantTip.getNameResId(currentActionName);
        if (strId <= 0) {
            return "";
        } else {
            return context.getResources().getString(strId);
        }
    }

    /**
     * Animation about modeIndicatorBar and its views.
     */

    private void showIndicatorAnimation() {
        // Text, icon and close button start fully transparent so they stay hidden until their
        // delayed animations run.
        modeIndicator.setAlpha(0.0f);
        iconPlaceView.setAlpha(0.0f);
        modeCloseButton.setAlpha(0.0f);
        MasterAiAnimationUtils.AnimationParams modeIndicatorParams = new MasterAiAnimationUtils.AnimationParams(
                0.3f,
                1.0f,
                0.0f,
                1.0f,
                250L);
        MasterAiAnimationUtils.AnimationParams modeIndicatorCloseParams = new MasterAiAnimationUtils.AnimationParams(
                0.9f,
                1.0f,
                0.0f,
                1.0f,
                250L);
        MasterAiAnimationUtils.startAnimationWithListener(modeIndicatorBackground,
                modeIndicatorParams,
                new MasterAiAnimationUtils.AnimationListener() {
            @Override
            public void animationEnd() {
                // Icon and close are forced opaque once the background animation ends, whatever
                // state their own animations reached.
                iconPlaceView.setAlpha(1.0f);
                modeCloseButton.setAlpha(1.0f);
            }
        });

        // Text starts 50 ms after the background, and the icon and close button start at 67 ms,
        // giving a staggered reveal.
        mainHandler.postDelayed(() -> {
                MasterAiAnimationUtils.startScaleAlphaAnimation(modeIndicator, modeIndicatorCloseParams);
        }, 50L);

        mainHandler.postDelayed(() -> {
            MasterAiAnimationUtils.startScaleAlphaAnimation(iconPlaceView, modeIndicatorCloseParams);
            MasterAiAnimationUtils.startScaleAlphaAnimation(modeCloseButton, modeIndicatorCloseParams);

        }, 67L);
    }

    /**
     * Apply request to camera, use in down camera main thread.
     *
     * @param key request key.
     * @param value request value.
     * @param resetAfter whether to reset the parameter after capture.
     * @param <T> type
     */
    protected <T> void applyRequest(CaptureRequest.Key<T> key, T value, boolean resetAfter) {
        // mode is read once into a local, so the null check and the calls below use the same
        // reference.
        Mode currentMode = mode;
        if (currentMode == null || currentMode.getPreviewFlow() == null) {
            return;
        }
        Log.debug(TAG, "applyRequest start key = " + key + ", value = " + value);
        // Unlike the two-argument overload, this one sets the key only on the preview flow and
        // then triggers a single preview capture.
        currentMode.getPreviewFlow().setParameter(key, value);
        currentMode.getPreviewFlow().capture(null);

        if (resetAfter) {
            // With resetAfter, the key is set back to null right after the capture, and the
            // calling thread then sleeps 40 ms.
            currentMode.getPreviewFlow().setParameter(key, null);
            try {
                // Short pause after resetting the parameter.
                Thread.sleep(40);
            } catch (InterruptedException e) {
                Log.debug(TAG, "InterruptedException Message = " + e.getMessage());
            }
        }

        Log.debug(TAG, "applyRequest end key = " + key + ",value = " + value);
    }

    /**
     * Apply the user's confirm or cancel action to the camera.
     *
     * @param action the user action.
     * @param currentActionName current action status.
     */
    protected  void applyUserAction(int action, int currentActionName) {
        // Confirm keeps its key set, while dismiss uses resetAfter so the key goes back to null
        // after its one capture. Any other action value is ignored.
        if (action == USER_CONFIRM) {
            applyRequest(CaptureRequestEx.HAUWEI_SMART_SUGGEST_CONFIRM, currentActionName, false);
            writeLogToTxt("smartAssistantConfirm currentActionName = " + currentActionName);
        } else if (action == USER_CANCEL) {
            applyRequest(CaptureRequestEx.HAUWEI_SMART_SUGGEST_DISMISS, currentActionName, true);
            writeLogToTxt("smartAssistantCancel currentActionName = " + currentActionName);
        } else {
            Log.debug(TAG, "applyUserAction: Ignore this case.");
        }
    }


    /**
     * Attach camera mode.
     *
     * @param mode camera mode.
     */
    @Override
    public void attach(@NonNull Mode mode) {
        // modeIndicatorBar and tipsButtonLayout are used without null checks here, so initView
        // through prepareFunctionUi has to have run first.
        super.attach(mode);
        checkModeSwitchInAvailability();
        // checkSmartTipsWhenAttach always runs on the main thread, either directly or handed to
        // HandlerThreadUtil.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            HandlerThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    checkSmartTipsWhenAttach();
                }
            });
        } else {
            checkSmartTipsWhenAttach();
        }

        // The pre-capture handler and the process callback are added before checkFunctionMode
        // sends the current status to the flows.
        mode.getCaptureFlow().addPreCaptureHandler(mPreCaptureHandler);

        mode.getCaptureFlow().addCaptureProcessCallback(captureProcessCallback);
        checkFunctionMode();

        // Tags the views before handing both to the intelligence area of the UI service.
        modeIndicatorBar.setTag("view_tag_intelligence_smart_assistant_indicatorbar");
        uiService.addViewIn(modeIndicatorBar, Location.INTELLIGENCE_AREA);

        tipsButtonLayout.setTag("view_tag_intelligence_smart_assistant_composition_tip");
        uiService.addViewIn(tipsButtonLayout, Location.INTELLIGENCE_AREA);
    }

    /**
     * Hook for subclasses to check the smart tips when attached.
     */
    protected void checkSmartTipsWhenAttach() {

    }

    /**
     * Acts only when both flags are set: it sends dismiss for exit types 4 and 2, then clears both
     * flags and returns true. Otherwise it returns false and changes nothing.
     */
    protected boolean checkSmartAssistantCancel(int type) {
        Log.info(TAG, "checkSmartAssistantCancel isSmartAssistantModeSwitchIn = " + isSmartAssistantModeSwitchIn
                + ", hasPicTaken = " + isPicTaken
                + ", isUserInteractionModeSwitchOut = " + isUserInteractionModeSwitchOut);
        if (isSmartAssistantModeSwitchIn && isUserInteractionModeSwitchOut) {
            if (checkSmartModeExitType(type)) {
                applyUserAction(USER_CANCEL, currentActionName);
            }
            isSmartAssistantModeSwitchIn = false;
            isUserInteractionModeSwitchOut = false;
            return true;
        }
        return false;
    }

    /**
     * Destroy function.
     */
    @Override
    public void destroy() {
        // Undoes init: bus, lifecycle callback and persister are released before the base class is
        // destroyed.
        if (bus != null) {
            bus.unregister(this);
        }
        if (activityLifeCycleService != null) {
            activityLifeCycleService.removeCallback(mLifeCycleListener);
        }
        persister.destroy();
        super.destroy();
    }

    /**
     * Detach camera mode.
     */
    @Override
    public void detach() {
        // Only the capture process callback is removed here.
        Mode currentMode = mode;
        if (currentMode != null) {
            Mode.CaptureFlow captureFlow = currentMode.getCaptureFlow();
            if (captureFlow != null) {
                captureFlow.removeCaptureProcessCallback(captureProcessCallback);
            }
        }
        // The UI reset is posted to the main thread; hideTips(false, ...) only drops a pending
        // MSG_HIDE_TIPS because its show branch needs true.
        currentTipsMode = TIPS_MODE_INVALIDE;
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                modeIndicatorBar.setVisibility(View.GONE);
                tipsButtonLayout.setVisibility(View.GONE);
                restoreLoadingStatus();
                hideTips(false, currentActionName);
            }
        });

        // The views are removed from the UI service on the calling thread, before the base detach.
        uiService.removeViewIn(modeIndicatorBar, Location.INTELLIGENCE_AREA);

        uiService.removeViewIn(tipsButtonLayout, Location.INTELLIGENCE_AREA);

        super.detach();
    }

    /**
     * Exist smart mode.
     *
     * @param type the smart mode exist type
     */
    protected void exitSmartMode(int type) {
        // A local copy, so the posted callback and the later calls all use the status as it was
        // when the exit began.
        final int currentActionName = this.currentActionName;
        Log.debug(TAG, "onManualSwitchEixt currentActionName = " + this.currentActionName + ", type = " + type);
        // The stored smart-assistant action is written as 0 only when the context is an Activity.
        if (context instanceof Activity) {
            PreferencesUtil.writeSmartAssistantAction((Activity) context,
                    0);
        }
        // Setting this before checkSmartAssistantCancel means the cancel branch then depends only
        // on the switch-in flag.
        isUserInteractionModeSwitchOut = true;
        //Ones check for all features.
        addStatusToList(type);
        checkSmartAssistantCancel(type);

        // Time since the last setStateWhenPreAutoSwitch, reported with picTakenTimes and the exit
        // type.
        long durationMillis = SystemClock.elapsedRealtime() - smartSwitchInStart;
        ReporterWrap.reportSmartAssistant(
                1213,
                String.format(
                    Locale.ENGLISH,
                    "{mode:%d,aided:%d,time:%d,times:%d,type:%d}",
                    currentActionName & 0xff,
                    currentActionName & 0xff0000,
                    durationMillis,
                    picTakenTimes,
                    type));
        checkModeSwitchInAvailability();

        isTipHasShown = false;
        // The exit notification is posted to the main handler and skipped when no callback was
        // obtained in init.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (smartAssistantCallback != null) {
                    smartAssistantCallback.onManualSwitchExit(currentActionName);
                }
            }
        });

        // setModeSwitchOut animates out and re-applies checkFunctionMode for the unchanged
        // currentActionName; counting runs last, with the isPicTaken value of this session.
        this.setModeSwitchOut(currentActionName);
        checkIsCounted(type, currentActionName, isPicTaken);
    }

    /**
     * Always removes a pending MSG_HIDE_TIPS; only when switched in and called with
     * isUiReadyChange true does it fill the text and show the bar and tips. The actionStatus
     * argument is not read.
     */
    protected void hideTips(boolean isUiReadyChange, int actionStatus) {
        mainHandler.removeMessages(MSG_HIDE_TIPS);
        if (isSmartAssistantModeSwitchIn && (isUiReadyChange)) {
            Log.info(TAG, "hideTips ");
            setModeIndicatorText();
            //Trigger delay animation when entering master AI
            if (this.currentActionName == 1) {
                // Removing before posting keeps at most one delayed animation pending for status
                // 1.
                mainHandler.removeCallbacks(delayAnimationRunnable);
                mainHandler.postDelayed(delayAnimationRunnable, 300L);
            } else {
                // Any status other than 1 shows the bar and tip immediately.
                computeAnimationParamsShowIndicatorBar();
                setModeIndicatorCompositionTips(this.currentActionName);
            }
        }
    }

    /**
     *  Init function.
     *
     * @param env The environment
     */
    @Override
    public void init(@NonNull CameraEnvironment env) {
        super.init(env);
        // Bus registration is paired with unregister in destroy; it also delivers the sticky
        // accessibility event.
        bus.register(SmartAssistantExtension.this);
        PlatformService service = platformService;
        Object instance = service.getService(SmartAssistantService.class);
        if (instance instanceof SmartAssistantService.SmartAssistantCallback) {
            smartAssistantCallback = (SmartAssistantService.SmartAssistantCallback) instance;
        }

        // Either service may be null; the zoom service is null-checked at each use and the
        // lifecycle service just below.
        activityLifeCycleService = service.getService(ActivityLifeCycleService.class);
        zoomSwitchService = service.getService(OpticalZoomSwitchService.class);

        if (activityLifeCycleService != null) {
            activityLifeCycleService.addCallback(mLifeCycleListener);
        }
        // The persister gets the context and the platform service at init time, before any status
        // is added.
        persister.init(context, env.get(PlatformService.class));
    }

    protected void initView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The bar is inflated without a parent, since attach adds it to the UI service later.
        modeIndicatorBar = (IndicatorBarLayout) inflater.inflate(R.layout.smart_assitant_indicatorbar,
                null, false);
        modeIndicator = (TextView) modeIndicatorBar.findViewById(R.id.mode_indicator);
        modeIndicator.setTypeface(TypeFaceUtil.getBlackFont());
        modeIndicator.setIncludeFontPadding(UiUtil.isHighLanguage());
        iconPlaceView = (FunctionalImageView) modeIndicatorBar.findViewById(R.id.view_icon_place);
        modeIndicatorBarLl = (LinearLayout) modeIndicatorBar.findViewById(R.id.mode_indicator_ll);
        modeCloseButton = (ImageView) modeIndicatorBar.findViewById(R.id.mode_close_button);
        modeIndicatorBackground = (ImageView) modeIndicatorBar
                .findViewById(R.id.master_mode_indicator_background);

        modeCloseButton.setContentDescription(context.getString(R.string.accessibility_close_mode));
        modeCloseButton.setOnClickListener(onClickListener);

        View view = LayoutInflater.from(context).inflate(R.layout.smart_assitant_composition_tip,
            null, false);
        // The tip layout is kept only if it inflates as a LinearLayout; otherwise the method
        // returns and both tip buttons stay null.
        if (view instanceof LinearLayout) {
          tipsButtonLayout = (LinearLayout) view;
        }

        if (tipsButtonLayout == null) {
          return;
        }
        tipsButtonGoToSuggest = tipsButtonLayout.findViewById(R.id.button_go_to_suggest);
        tipsButtonGoToSuggest.enableRotate(false);
        tipsButtonGoToNormal = tipsButtonLayout.findViewById(R.id.button_go_to_normal);
        tipsButtonGoToNormal.enableRotate(false);
        tipsButtonGoToSuggest.setOnClickListener(onClickListener);
        tipsButtonGoToNormal.setOnClickListener(onClickListener);
        // Aligns the widths once with the layout's initial texts; setModeIndicatorCompositionTips
        // re-aligns them after changing the suggest text.
        changeButtonWidth();
    }

    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics characteristics) {
        // Called for its effect on the util's support state; availability itself depends only on
        // master AI support.
        SmartAssistantUtil.checkSmartAssistantSupported(characteristics);
        boolean result = CameraUtil.isMasterAiSupported(characteristics);
        Log.info(TAG, "isAvailable " + result);
        return result;
    }

    /**
     * Callback when check AI switch.
     *
     * @return true when is on.
     */
    protected boolean isMasterAiSwitchOn() {
        // False when the UI service is not yet set or when the feature value is anything other
        // than "on".
        return uiService != null
                && "on".equals(uiService.getFeatureValue(FeatureId.MASTER_AI , null));
    }

    /**
     * Sticky, so the last posted handoff value is delivered as soon as init registers.
     */
    @Subscribe(sticky = true)
    public void onAccessibilityHandoffChanged(@NonNull GlobalChangeEvent.AccessibilityHandoffChanged event) {
        Log.info(TAG, "onAccessibilityHandoffChanged: event" + event.getAccessibilityHandoffChanged());
        a11yHandoff = event.getAccessibilityHandoffChanged();
    }

    /**
     * Auto Switch Enter callback.
     *
     * @param actionStatus The action status
     */
    protected void onAutoSwitchEnter(int actionStatus) {
        Log.info(TAG, "onAutoSwitchEnter actionStatus = " + actionStatus);
        // The tip is only queued here; showTips applies its own guards and thread hop.
        showTips(actionStatus);
        writeLogToTxt("onAutoSwitchEnter = " + actionStatus);
    }

    /**
     * Press backKey callback.
     *
     * @return true if the back press is handled.
     */
    @Override
    public boolean onBackPressed() {
        // Consumes the back key only while the current status is not a disabled one, leaving with
        // exit type 2.
        if (!SmartAssistantUtil.isDisabledActionStatus(currentActionName)) {
            Log.debug(TAG, "onBackPressed currentActionName = " + currentActionName);
            exitSmartMode(2);
            return true;
        }
        return false;
    }

    protected void onCaptureCanceled() {
        Log.info(TAG, "onCaptureCanceled...");
    }

    protected void onCaptureFailed() {
        Log.info(TAG, "onCaptureFailed...");
    }

    protected void onCaptureFinished() {
        Log.info(TAG, "onCaptureFinished...");
        // A capture counts only while switched in: it marks the session as having a picture, sends
        // confirm, increments the count and reports 1212 with the time since switch-in.
        if (isSmartAssistantModeSwitchIn) {
            isPicTaken = true;
            applyUserAction(USER_CONFIRM, currentActionName);
            long durationMillis = SystemClock.elapsedRealtime() - smartSwitchInStart;
            picTakenTimes++;
            ReporterWrap.reportSmartAssistant(
              1212,
              String.format(
                      Locale.ENGLISH,
                      "{mode:%d,aided:%d,time:%d}",
                      currentActionName & 0xff,
                      currentActionName & 0xff0000,
                      durationMillis));
        }
    }

    protected void onCaptureStarted() {
        Log.info(TAG, "onCaptureStarted...");
    }

    protected void playIdentifyObjects(String mIdentifyObjects) {
        // Announces only in screen-reader mode and only a non-empty text on an existing indicator.
        if (!AppUtil.isInScreenReadMode()) {
            return;
        }
        if (!TextUtils.isEmpty(mIdentifyObjects) && modeIndicator != null) {
            String accessibleText = mIdentifyObjects;
            modeIndicator.announceForAccessibility(accessibleText);
        }
    }

    @Override
    protected void prepareFunctionUi() {
        // Views are built after the base class prepares its UI, and before attach uses them.
        super.prepareFunctionUi();
        initView();
    }

    protected void processHandlerMessage(Message msg) {
        // The hide message is the path that shows the indicator, because it calls hideTips with
        // isUiReadyChange true.
        if (msg.what == MSG_HIDE_TIPS) {
            hideTips(true, currentActionName);
        }
    }

    protected void restoreLoadingStatus() {
            Log.debug(TAG, "restoreLoadingStatus");
            // Called from detach to stop any running indicator or tip animation.
            MasterAiAnimationUtils.cancelAnimations();
    }

    /**
     * The selected button gets transparent text and a "sel" background; in RTL layouts the left
     * and right drawables swap, so the selection follows the button's position.
     */
    protected void setCompositionTipsButtonTextColor(boolean isSelectNormal) {
        if (isSelectNormal) {
            tipsButtonGoToNormal.setTextTransparent(true);
            tipsButtonGoToSuggest.setTextTransparent(false);
            if (AppUtil.isLayoutDirectionRtl()) {
                tipsButtonGoToNormal.setBackgroundResource(R.drawable.wide_angle_tab_right_sel);
                tipsButtonGoToSuggest.setBackgroundResource(R.drawable.wide_angle_tab_left_nor);
            } else {
                tipsButtonGoToNormal.setBackgroundResource(R.drawable.wide_angle_tab_left_sel);
                tipsButtonGoToSuggest.setBackgroundResource(R.drawable.wide_angle_tab_right_nor);
            }
            currentTipsMode = TIPS_MODE_NOMAL;
        } else {
            tipsButtonGoToNormal.setTextTransparent(false);
            tipsButtonGoToSuggest.setTextTransparent(true);
            if (AppUtil.isLayoutDirectionRtl()) {
                tipsButtonGoToNormal.setBackgroundResource(R.drawable.wide_angle_tab_right_nor);
                tipsButtonGoToSuggest.setBackgroundResource(R.drawable.wide_angle_tab_left_sel);
            } else {
                tipsButtonGoToNormal.setBackgroundResource(R.drawable.wide_angle_tab_left_nor);
                tipsButtonGoToSuggest.setBackgroundResource(R.drawable.wide_angle_tab_right_sel);
            }
            currentTipsMode = TIPS_MODE_SUGGEST;
        }
    }

    /**
     * Set composition tips text view text.
     * Execute some animation.
     */
    protected void setModeIndicatorCompositionTips(final int currentActionName) {
        // Mode 116 is checked first, so a status carrying both 116 and aided 196608 takes the
        // first branch only.
        int auidName = currentActionName & 0xff0000;
        int modeName = currentActionName & 0xff;
        // For mode 116 the tip is shown, with normal selected, only when zoom is below 3.0; at 3.0
        // or above its visibility is left unchanged.
        if (modeName == 116) {
            if (currentZoomRatio < TELE_ZOOM_SCALE) {
                tipsButtonGoToSuggest.setText(
                        context.getResources().getString(R.string.smart_assistant_tip_title_super_macro));
                changeButtonWidth();
                setCompositionTipsButtonTextColor(true);
                UiUtil.fadeScaleIn(tipsButtonLayout, PIVOT_X_SELF, PIVOT_Y_SELF,
                        200);
                Log.info(TAG, "setModeIndicatorCompositionTips VISIBLE by tele macro mode");
            }
        } else if (auidName == 196608 && zoomSwitchService != null) {
            // Aided 196608 needs the zoom service; the suggest button is selected when zoom is
            // below the main lens zoom, for example 0.6 below 1.0.
            tipsButtonGoToSuggest.setText(context.getResources().getString(
                    R.string.scene_goto_wide));
            changeButtonWidth();
            if (currentZoomRatio < 1.0f * zoomSwitchService.getMainLensZoom()) {
                setCompositionTipsButtonTextColor(false);
            } else {
                setCompositionTipsButtonTextColor(true);
            }
            UiUtil.fadeScaleIn(tipsButtonLayout, PIVOT_X_SELF, PIVOT_Y_SELF,
                    200);
            Log.info(TAG, "setModeIndicatorCompositionTips VISIBLE");
        } else {
            // Any other status hides the tip layout.
            tipsButtonLayout.setVisibility(View.GONE);
            Log.info(TAG, "setModeIndicatorCompositionTips INVISIBLE");
        }
    }

    /**
     * Set mode indicator text view text .
     *
     * @return true if title is not empty.
     */
    protected boolean setModeIndicatorText() {
        // Returns false when not switched in or when the title is empty; the text is shown
        // upper-cased and the content description is localised from the title.
        if (!isSmartAssistantModeSwitchIn) {
            return false;
        }
        String title = getModeIndicatorTitle(this.currentActionName);
        if (!StringUtil.isEmptyString(title)) {
            Log.info(TAG, "setModeIndicatorText...setText");
            modeIndicator.setText(Util.toUpperCaseDm(title, context));
            String description = LocalizeUtil.getLocalizeString(title,
                modeIndicator.getText());
            modeIndicator.setContentDescription(description);
            Log.debug(TAG, "setModeIndicatorText:a11yHandoff=" + a11yHandoff);
            if (!a11yHandoff) {
                playIdentifyObjects(description);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Callback when mode switch out.
     *
     * @param actionStatus The action status
     */
    protected void setModeSwitchOut(int actionStatus) {
        //Hide smartassitant ui
        this.exitModeAnimation();
        // Null check covers an initView that returned before the tip layout was set.
        if (tipsButtonLayout != null) {
            tipsButtonLayout.setVisibility(View.GONE);
        }

        // Re-sends the current status and reapplies the nice-food and beauty settings, then marks
        // the switch-out as user driven.
        checkFunctionMode();
        isUserInteractionModeSwitchOut = true;
    }

    /**
     * Starts a fresh session: clears the picture count and the user-exit flag and restarts the
     * duration clock.
     */
    protected void setStateWhenPreAutoSwitch() {
        isUserInteractionModeSwitchOut = false;

        isPicTaken = false;
        picTakenTimes = 0;
        smartSwitchInStart = SystemClock.elapsedRealtime();
    }

    protected void showTips(int actionStatus) {
        Log.debug(TAG, "showTips begin ationStatus = " + actionStatus);
        // Guards run before the thread hop and again on the main thread, because the posted
        // runnable calls showTips again.
        if (!isSmartAssistantModeSwitchIn || isTipHasShown) {
            return;
        }
        if (SmartAssistantUtil.isDisabledActionStatus(actionStatus)) {
            return;
        }
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showTips(actionStatus);
                }
            });
        } else {
            // Aided value 262144 sets zoom to 0.99 times the main lens zoom; for example, 1.0
            // becomes 0.99.
            if ((actionStatus & 0xff0000) == 262144
                    && zoomSwitchService != null) {
                zoomSwitchService.setZoomValue(0.99f * zoomSwitchService.getMainLensZoom(), true);
            }
            // Both views are hidden first; MSG_HIDE_TIPS later re-shows them through hideTips.
            modeIndicatorBar.setVisibility(View.GONE);
            tipsButtonLayout.setVisibility(View.GONE);
            checkFunctionMode();
            // Marked before the message is sent, so a repeat call is ignored until exitSmartMode
            // resets the flag.
            isTipHasShown = true;
            Log.debug(TAG, "showTips actionStatus = " + actionStatus);
            // A zero delay still defers hideTips to a later pass of the main looper.
            mainHandler.sendEmptyMessageDelayed(MSG_HIDE_TIPS, 0);
        }
    }

    protected void writeLogToTxt(String logString) {
        // Every entry carries the status current at write time, which may differ from any status
        // named in the text.
        LogToLocal.writeLogToTxt(logString + ", CurrentActionName = " + currentActionName);
    }

    /**
     * Unlike the three-argument overload, this one sets the key on both the capture and preview
     * flows and never resets it; it is used for the persistent mode settings.
     */
    protected <T> void applyRequest(CaptureRequest.Key<T> key, T value) {
        Mode currentMode = mode;
        if (currentMode == null || currentMode.getPreviewFlow() == null) {
            return;
        }
        Log.debug(TAG, "applyRequest start key = " + key + ",value = " + value);
        currentMode.getCaptureFlow().setParameter(key, value);
        currentMode.getPreviewFlow().setParameter(key, value);
        currentMode.getPreviewFlow().capture(null);
        Log.debug(TAG, "applyRequest end key = " + key + ", value = " + value);
    }

    /**
     * Empty hook called from attach, onResume and exitSmartMode.
     */
    protected void checkModeSwitchInAvailability() {
    }

    /**
     * Show tips toast.
     */

    public abstract void showRemindToast();

    private class MainHandler extends Handler {
        MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Routes every message to processHandlerMessage, so overrides of that method receive
            // them too.
            processHandlerMessage(msg);
        }
    }
}
