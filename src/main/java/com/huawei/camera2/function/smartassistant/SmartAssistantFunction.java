/*
 * Drives an abstract camera smart-suggestion feature that shows an indicator bar and a two-button
 * composition tip for the current suggested action, and feeds that action into camera requests.
 * currentActionStatus is the shared state: its low byte (& 0xFF) and the bits under 0xFF0000
 * choose which tip is shown, which request values are sent and which conflict rules apply. When a
 * capture finishes while the feature is active, a confirm request is sent and usage is counted.
 * The close button and the back key both go through onManualSwitchExit, which sends a dismiss
 * request, reports the session, animates the indicator away and counts repeated exits in
 * preferences. Subclasses supply onSmartResume, onAttachUi and showRemindCloseDialog, and attach
 * expects initViews to have already created the views it adds.
 */
package com.huawei.camera2.function.smartassistant;

import app.belmetra.CameraLogHelper;
import helper.StringConcatHelper;
import app.ui.CameraCapabilityKeys;
import app.ui.CaptureMetadataKeys;
import zoom.ZoomCapabilityManager;
import conflict.ConflictParamFactory;
import app.mode22.TypefaceUtil;
import com.huawei.camera.R;
import com.huawei.camera.controller.FeatureConflictUtil;
import com.huawei.camera.controller.RulerTitleConvertor;
import com.huawei.camera.controller.SwitchedActionTask;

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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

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
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.ui.ZoomUtils;
import com.huawei.camera2.ui.element.FunctionalImageView;
import com.huawei.camera2.ui.element.IndicatorBarLayout;
import com.huawei.camera2.ui.element.TextTransparentTextView;
import com.huawei.camera2.ui.render.zoom.ZoomBar;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraSceneModeUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SizeUtil;
import com.huawei.camera2.utils.SmartAssistantUtil;
import com.huawei.camera2.utils.SmartStatusPersister;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.VibrateUtil;

import java.io.Serializable;
import java.util.Locale;
import java.util.Optional;

import org.greenrobot.eventbus.Subscribe;

/**
 * Base class for smart-suggestion functions, wiring capture-flow hooks, platform services, the
 * event bus and the indicator views around one shared action status.
 */
public abstract class SmartAssistantFunction extends FunctionBase {
    public static final int ZERO_VALUE = 0;
    private static final String TAG = "n";
    /**
     * Gates indicator text, tips, capture confirmation and exit handling; checkSmartModeExit
     * clears it once a user exit has been recorded.
     */
    protected boolean smartAssistantActive = false;
    protected SmartAssistantService.SmartAssistantCallback smartAssistantCallback = null;
    /**
     * Packed status: the low byte is the action and the 0xFF0000 bits are the aided value; for
     * example 196724 (0x030074) gives action 116 and aided 196608.
     */
    protected int currentActionStatus;
    /**
     * Set by onCaptureFinished while the feature is active; when true, onManualSwitchExit skips
     * the repeated-exit counting.
     */
    protected boolean hasPicTaken;
    /**
     * Initialised in init, destroyed in destroy, and given the current status on close-button or
     * back-key exits.
     */
    protected final SmartStatusPersister statusPersister;
    protected ActivityLifeCycleService lifeCycleService = null;
    /**
     * whether the smart suggest tip is shown
     */
    protected boolean tipShown = false;
    /**
     * Read by the pre-capture handler to decide whether the capture is flagged for document
     * recognition.
     */
    protected int tempRealTimeStatus = 0;

    /**
     * Pre-capture step that adds the parameter "isDocumentRecog" = "true" only when both utility
     * checks pass for tempRealTimeStatus; otherwise the capture parameters are left unchanged.
     */
    private final Mode.CaptureFlow.PreCaptureHandler preCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler() {

        @Override
        public int getRank() {
            return 115;
        }

        @Override
        public void handle(@NonNull CaptureParameter captureParameter, @NonNull Promise promise) {
            boolean isDocumentRecog = SmartAssistantUtil.isSpecialModeDoNotShow(tempRealTimeStatus)
                    && SmartAssistantUtil.isSupportedDocRecog();
            FeatureConflictUtil.appendAndDebugLog(new StringBuilder("handle: tempRealTimeStatus "), tempRealTimeStatus, TAG);
            if (isDocumentRecog) {
                captureParameter.addParameter("isDocumentRecog", String.valueOf(isDocumentRecog));
            }
            // Reached on both paths, so the flag check never holds the capture back.
            promise.done();
        }

    };

    protected IndicatorBarLayout indicatorBar;
    protected TextView indicatorText;
    protected FunctionalImageView indicatorIcon;
    protected ImageView exitButton;
    protected ImageView cancelIcon;
    protected LinearLayout compositionTipLayout;
    protected TextTransparentTextView wideAngleButton;
    protected TextTransparentTextView normalButton;
    protected OpticalZoomSwitchService opticalZoomService;

    /**
     * Incremented on each capture finished while active, and sent in the manual-exit report as
     * "times".
     */
    protected int usageCount = 0;

    /**
     * Set by onManualSwitchExit and hideIndicatorAnimation; checkSmartModeExit needs it together
     * with smartAssistantActive and then resets both to false.
     */
    protected boolean userInteractionExit = false;

    /**
     * Start point for the elapsedRealtime durations sent in the capture and exit reports.
     */
    protected long startTime = 0;

    /**
     * Main-looper handler: it routes messages to handleSmartMessage and runs the delayed animation
     * tasks and posted callbacks on the UI thread.
     */
    protected Handler handler = new SmartAssistantHandler(Looper.getMainLooper());

    /**
     * Compared against 3.0 and the main lens zoom in setModeIndicatorTips to choose which tip
     * button starts out selected.
     */
    protected float zoomValue = 1.0f;

    /**
     * -1 after detach, 1 when switchTextStyle selects the normal button, 2 when it selects the
     * wide-angle button.
     */
    protected int switchState = -1;

    /**
     * Registered in init and removed in destroy; on each activity resume it runs the onSmartResume
     * hook.
     */
    private ActivityLifeCycleService.LifeCycleCallback lifeCycleCallback =
            new ActivityLifeCycleService.LifeCycleCallback() {
                @Override
                public void onResume() {
                    Log log = Log.begin(TAG, "SmartAssistant.onResume");
                    onSmartResume();
                    log.end();
                }
            };

    /**
     * One listener shared by the close button and both tip buttons; it tells them apart by
     * comparing view identity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (view == exitButton) {
                VibrateUtil.doClick();
                // Type 4 is one of the two exit types (with 2) for which onManualSwitchExit
                // records the status and sends a dismiss request.
                onManualSwitchExit(4);
            } else if (view == wideAngleButton) {
                if (opticalZoomService == null) {
                    return;
                }
                int actionName = currentActionStatus & 0xFF;
                int aidedName = currentActionStatus & 0xFF0000;
                // The two checks are independent: if a status has action 116 and aided 196608,
                // setZoomValue(3.0f) runs first and setZoomValue(0.0f) then runs last.
                if (actionName == 116) {
                    opticalZoomService.setZoomValue(3.0f);
                }

                if (aidedName == 196608) {
                    opticalZoomService.setZoomValue(0.0f);
                }
                // Marks the wide-angle button as selected and sets switchState to 2, whether or
                // not a zoom change was made above.
                switchTextStyle(false);
                ReporterWrap.atSmartAssistantGoToWideAngle(String.format(Locale.ENGLISH,
                            "{mode:%d,aided:%d}", actionName, aidedName));
            } else if (view == normalButton) {
                if (opticalZoomService != null) {
                    // Returns to the main lens zoom and marks the normal button as selected; with
                    // no zoom service the click does nothing.
                    opticalZoomService.setZoomValue(opticalZoomService.getMainLensZoom());
                    switchTextStyle(true);
                    ReporterWrap.atSmartAssistantGoToWideNormal(String.format(Locale.ENGLISH,
                            "{mode:%d,aided:%d}",
                            currentActionStatus & 0xFF, currentActionStatus & 0xFF0000));
                }
            } else {
                Log.debug(TAG, "onClick: Ignore this case.");
            }
        }
    };

    /**
     * Forwards capture-flow events to the overridable hooks. On fold products in display mode 3,
     * finishing is moved from the process callback to the post-process callback. The two
     * conditions are opposite, so for one display mode only one of them calls onCaptureFinished.
     */
    private Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback =
            new CameraCaptureProcessCallback() {
                @Override
                public void onCaptureProcessPrepare() {
                    SmartAssistantFunction.this.onCaptureStarted();
                }

                @Override
                public void onCaptureProcessCompleted(CaptureParameter parameter, TotalCaptureResult result) {
                    if (ProductTypeUtil.isFoldDispProduct() && AppUtil.getDisplayMode() == 3) {
                        Log.debug(TAG, "onCaptureProcessCompleted: Do not handle captureFinished when display mode is second!");
                    } else {
                        SmartAssistantFunction.this.onCaptureFinished();
                    }
                }

                @Override
                public void onCaptureProcessFailed(CaptureFailure failure) {
                    SmartAssistantFunction.this.onCaptureFailed();
                }

                @Override
                public void onCaptureProcessCanceled() {
                    SmartAssistantFunction.this.onCaptureCanceled();
                }

                @Override
                public void onCapturePostProcessCompleted() {
                    if (ProductTypeUtil.isFoldDispProduct() && AppUtil.getDisplayMode() == 3) {
                        Log.debug(TAG, "onCapturePostProcessCompleted: Handle captureFinished when display mode is second");
                        SmartAssistantFunction.this.onCaptureFinished();
                    }
                }

                @Override
                public void onCapturePostProcessCanceled() {
                    if (ProductTypeUtil.isFoldDispProduct() && AppUtil.getDisplayMode() == 3) {
                        Log.debug(TAG, "onCapturePostProcessCanceled: Handle captureProcess cancel when display mode is second");
                        // Goes through the same cancel path as onCaptureProcessCanceled, so in
                        // this display mode onCaptureCanceled can run for both the process and the
                        // post-process cancel.
                        onCaptureProcessCanceled();
                    }
                }
            };

    public SmartAssistantFunction(FunctionConfiguration configuration, SmartStatusPersister statusPersister) {
        super(null, configuration);
        // The persister is stored here but only used after init has called its own init.
        this.statusPersister = statusPersister;
    }

    /**
     * Appends the current packed status to the given prefix and writes the line to the local text
     * log.
     */
    protected void logCurrentAction(String prefix) {
        LogToLocal.writeLogToTxt(new StringBuilder(StringConcatHelper.concat(prefix, ", CurrentActionName = "))
                .append(currentActionStatus).toString());
    }

    /**
     * Runs the resume hook, builds the subclass UI on the main thread, adds the pre-capture
     * handler and the capture callback to the mode, pushes the current status into requests, then
     * places both views in the intelligence area.
     */
    @Override
    public void attach(@NonNull Mode mode) {
        super.attach(mode);
        onSmartResume();

        // Off the main thread, onAttachUi is posted, so it can run after the handlers and views
        // below have already been added.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            // UI work has to run on the main thread
            HandlerThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    onAttachUi();
                }
            });
        } else {
            onAttachUi();
        }
        mode.getCaptureFlow().addPreCaptureHandler(preCaptureHandler);
        mode.getCaptureFlow().addCaptureProcessCallback(captureProcessCallback);

        // Sends the current status, the food-mode byte and the beauty conflict rules before the
        // views become visible.
        updateConflictParams();

        indicatorBar.setTag("view_tag_intelligence_smart_assistant_indicatorbar");
        uiService.addViewIn(indicatorBar, Location.INTELLIGENCE_AREA);
        compositionTipLayout.setTag("view_tag_intelligence_smart_assistant_composition_tip");
        uiService.addViewIn(compositionTipLayout, Location.INTELLIGENCE_AREA);
    }

    /**
     * apply camera request parameter
     *
     * @param key camera2 request key
     * @param value need apply value
     * @param doRepeat whether to reset the key and wait after the capture
     */
    protected final void applyRequestValue(CaptureRequest.Key key, Serializable value, boolean doRepeat) {
        // The mode is read once into a local so that the null check and the calls below use the
        // same instance.
        Mode mode = this.mode;
        if (mode == null || mode.getPreviewFlow() == null) {
            return;
        }

        Log.debug(TAG, "applyRequest start key = " + key + ", value = " + value);
        // Sets the value on the preview flow and fires one preview capture so it takes effect now;
        // with doRepeat the key is then set to null and the calling thread sleeps 40 ms.
        mode.getPreviewFlow().setParameter(key, value);
        mode.getPreviewFlow().capture(null);
        if(doRepeat){
            mode.getPreviewFlow().setParameter(key, null);
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                Log.debug(TAG, "InterruptedException Message = " + e.getMessage());
            }
        }

        Log.debug(TAG, "applyRequest end key = "+ key +",value = "+ value);
    }

    /**
     * Reverses init: unregisters from the event bus, removes the lifecycle callback and destroys
     * the persister before the base teardown.
     */
    @Override
    public void destroy() {
        // unregister event bus
        if (bus != null) {
            bus.unregister(this);
        }

        if(lifeCycleService != null) {
            lifeCycleService.removeCallback(lifeCycleCallback);
        }

        statusPersister.destroy();
        super.destroy();
    }

    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics characteristics) {
        // Called only for its side effect; availability depends only on isMasterAiSupported.
        SmartAssistantUtil.checkSmartAssistantSupported(characteristics);
        boolean isAvailable = CameraUtil.isMasterAiSupported(characteristics);
        CameraLogHelper.logDebugWithFlag("isAvailable ", isAvailable, TAG);
        return isAvailable;
    }

    @Override
    protected final void prepareFunctionUi() {
        super.prepareFunctionUi();
        initViews();
    }

    @Override
    public void init(@NonNull CameraEnvironment env) {
        super.init(env);
        // register event bus
        bus.register(this);
        PlatformService platformService = this.platformService;
        SmartAssistantService smartAssistantService = platformService.getService(SmartAssistantService.class);
        if (smartAssistantService instanceof SmartAssistantService.SmartAssistantCallback) {
            smartAssistantCallback = (SmartAssistantService.SmartAssistantCallback) smartAssistantService;
        }

        lifeCycleService = platformService.getService(ActivityLifeCycleService.class);
        this.opticalZoomService = platformService.getService(OpticalZoomSwitchService.class);
        if (lifeCycleService != null) {
            lifeCycleService.addCallback(lifeCycleCallback);
        }

        // The persister gets the context and the platform service from the environment at this
        // point.
        statusPersister.init(context, env.get(PlatformService.class));
    }

    @Override
    public void detach() {
        Mode mode = this.mode;
        if (mode != null) {
            Mode.CaptureFlow captureFlow = mode.getCaptureFlow();
            if (captureFlow != null) {
                captureFlow.removeCaptureProcessCallback(captureProcessCallback);
            }
        }

        switchState = -1;

        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                indicatorBar.setVisibility(View.GONE);
                compositionTipLayout.setVisibility(View.GONE);
                Log.debug(TAG, "restoreLoadingStatus");
                MasterAiAnimationUtils.cancelAnimations();
                // With false, this only clears a pending message 200 and shows nothing.
                hideTips(false);
            }
        });

        uiService.removeViewIn(indicatorBar, Location.INTELLIGENCE_AREA);
        uiService.removeViewIn(compositionTipLayout, Location.INTELLIGENCE_AREA);
        super.detach();

    }

    /**
     * Action 0 sends a confirm that stays set; action 1 sends a dismiss in a single request and
     * then clears it; any other value is ignored without a log entry.
     */
    protected final void applyUserAction(int confirmOrCancel, int actionName) {
        String info;
        switch (confirmOrCancel) {
            case 0:
                applyRequestValue(CaptureMetadataKeys.smartSuggestConfirm, actionName, false);
                info = "smartAssistantConfirm currentActionName = ";
                break;
            case 1:
                applyRequestValue(CaptureMetadataKeys.smartSuggestDismiss, actionName, true);
                info = "smartAssistantCancel currentActionName = ";
                break;
            default:
                Log.debug(TAG, "applyUserAction: Ignore this case.");
                return;
        }
        // For example, a dismiss of action 5 logs "smartAssistantCancel currentActionName = 5".
        logCurrentAction(info + actionName);
    }

    /**
     * Hook for subclasses, empty here; it is called from attach, from every activity resume and
     * from each manual exit.
     */
    protected void onSmartResume() {
    }

    /**
     * Check if need exit smart assistant mode
     *
     * @param type exit type
     * @return true if need exit
     */
    protected boolean checkSmartModeExit(int type) {
        RulerTitleConvertor.logDebugWithBuilder(new StringBuilder("checkSmartAssistantCancel")
                .append(" isSmartAssistantModeSwitchIn = ").append(smartAssistantActive)
                .append(", hasPicTaken = ").append(hasPicTaken)
                .append(", isUserInteractionModeSwitchOut = "), userInteractionExit, TAG);
        // Exits only when the feature is active and a user exit has been flagged. Types 4 and 2
        // also send a dismiss. Both flags are reset, so a second call returns false until they are
        // set again.
        if (smartAssistantActive && userInteractionExit) {
            Log.debug(TAG, "checkSmartModeExitType type = {}", new Integer[]{Integer.valueOf(type)});
            if (type == 4 || type == 2) {
                applyUserAction(1, currentActionStatus);
            }
            smartAssistantActive = false;
            userInteractionExit = false;
            return true;
        }
        return false;
    }

    /**
     * Handles a user-driven exit. The status is copied first because the report, the posted
     * callback and the counters all use the value from the moment of the exit.
     */
    protected final void onManualSwitchExit(int type) {
        final int actionStatus = currentActionStatus;
        Log.debug(TAG, "onManualSwitchExit currentActionName = " + currentActionStatus + ", type = " + type);
        Context context = this.context;
        if (context instanceof Activity) {
            // Writes action 0 to preferences only when the context is an Activity.
            PreferencesUtil.writeSmartAssistantAction((Activity) context, 0);
        }
        // Set before checkSmartModeExit so that an active session really exits and, for types 4
        // and 2, sends the dismiss.
        userInteractionExit = true;
        Log.debug(TAG, "checkSmartModeExitType type = {}", new Integer[]{Integer.valueOf(type)});
        if (type == 4 || type == 2) {
            statusPersister.addStatusToList(currentActionStatus);
        }
        checkSmartModeExit(type);
        // Milliseconds since startTime, reported with the action, aided bits, usage count and exit
        // type.
        long duration = SystemClock.elapsedRealtime() - startTime;
        ReporterWrap.reportSmartAssistant(1213,
                String.format(Locale.ENGLISH, "{mode:%d,aided:%d,time:%d,times:%d,type:%d}",
                        actionStatus & 0xFF, actionStatus & 0xFF0000, duration, usageCount, type));
        onSmartResume();
        tipShown = false;
        // Posted to the main handler with the copied status, so a later change to
        // currentActionStatus does not change what the callback receives.
        handler.post(new Runnable() {
            @Override
            public void run() {
                SmartAssistantService.SmartAssistantCallback callback = smartAssistantCallback;
                if (callback != null) {
                    callback.onManualSwitchExit(actionStatus);
                }
            }
        });
        hideIndicatorAnimation(actionStatus);
        // Counts exits per status only when no photo was taken, the type is 4 or 2, and the global
        // dialog flag is still unset. The counter goes from missing to "1" to "2"; on the third
        // exit it sets the flag to "done", which stops all further counting, and shows the dialog
        // only for function statuses.
        if (!hasPicTaken && (type == 4 || type == 2) && PreferencesUtil.readString("persist_never_restore",
                "SmartAssistant_remind_close_dialog_need_show", null) == null) {
            String exitTimes = PreferencesUtil.readString("persist_never_restore",
                    "SmartAssistant_manual_exit_" + actionStatus, null);
            if (exitTimes == null) {
                PreferencesUtil.writeString("persist_never_restore", "SmartAssistant_manual_exit_" + actionStatus, "1");
            } else if (exitTimes.equals("1")) {
                PreferencesUtil.writeString("persist_never_restore", "SmartAssistant_manual_exit_" + actionStatus, "2");
            } else if (exitTimes.equals("2")) {
                PreferencesUtil.writeString("persist_never_restore", "SmartAssistant_remind_close_dialog_need_show",
                        "done");
                if (SmartAssistantUtil.isFunctionActionStatus(actionStatus)) {
                    showRemindCloseDialog();
                }
            }
        }
    }

    @Override
    public final boolean onBackPressed() {
        if (!SmartAssistantUtil.isDisabledActionStatus(currentActionStatus)) {
            androidx.constraintlayout.solver.MessageJoin.debugInt(new StringBuilder("onBackPressed currentActionName = "),
                    currentActionStatus, TAG);
            onManualSwitchExit(2);
            return true;
        }
        return false;
    }

    @Subscribe(sticky = true)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged event) {
        if (event.getOrientationChanged() == -1) {
            return;
        }
        int rotation = event.getOrientationChanged();
        this.isPortraitOrientation = rotation == 0 || rotation == 180;
        HandlerThreadUtil.runOnMainThread(new SwitchedActionTask(SmartAssistantFunction.this, 8));
    }

    @Subscribe(sticky = true)
    public void onPreviewLayoutSizeChanged(@NonNull GlobalChangeEvent.PreviewLayoutSizeChanged event) {
        SizeUtil.isPictureSizeRatio4To3(event.getSize());
    }

    protected void onCaptureStarted() {
        Log.info(TAG, "onCaptureStarted...");
    }

    /**
     * Only while active: marks a photo as taken, which stops exit counting, sends a confirm that
     * stays set, increments usageCount and reports the action with its duration.
     */
    protected void onCaptureFinished() {
        Log.info(TAG, "onCaptureFinished...");
        if (smartAssistantActive) {
            hasPicTaken = true;
            applyUserAction(0, currentActionStatus);
            long duration = SystemClock.elapsedRealtime() - startTime;
            usageCount++;
            ReporterWrap.reportSmartAssistant(1212,
                    String.format(Locale.ENGLISH, "{mode:%d,aided:%d,time:%d}", currentActionStatus & 0xFF, currentActionStatus & 0xFF0000, duration));
        }
    }

    protected void onCaptureFailed() {
        Log.info(TAG, "onCaptureFailed...");
    }

    protected void onCaptureCanceled() {
        Log.info(TAG, "onCaptureCanceled...");
    }

    /**
     * Message 200 is sent by showTips and cleared by hideTips; handling it calls hideTips(true),
     * which brings up the indicator.
     */
    protected void handleSmartMessage(Message msg) {
        switch (msg.what) {
            case 200:
                hideTips(true);
                break;
            default:
                break;
        }
    }

    protected void onAttachUi() {
    }

    protected final boolean isMasterAiEnabled() {
        // The comparison is written as "on".equals(...), so a null feature value gives false, and
        // a missing uiService also gives false.
        return uiService != null && "on".equals(uiService.getFeatureValue(FeatureId.MASTER_AI, null));
    }

    /**
     * apply key value and do capture
     *
     * @param key request key
     * @param value request value
     * @param <T> Key generic
     */
    protected final <T> void applyKeyParameter(CaptureRequest.Key<T> key, T value) {
        // Unlike applyRequestValue, the value is also set on the capture flow and never cleared,
        // so both later previews and still captures carry it.
        Mode mode = this.mode;
        if (mode == null || mode.getPreviewFlow() == null) {
            return;
        }
        Log.debug(TAG, "applyRequest start key = " + key + ",value = " + value);
        mode.getCaptureFlow().setParameter(key, value);
        mode.getPreviewFlow().setParameter(key, value);
        mode.getPreviewFlow().capture(null);
        Log.debug(TAG, "applyRequest end key = " + key + ", value = " + value);
    }

    /**
     * Removes any pending message 200 first so a scheduled call does not run again after this one.
     * When active and asked to show, it sets the text; for status 1 the bar appears after a 300 ms
     * delay, and for other statuses it appears right away.
     */
    protected final void hideTips(boolean showIndicator) {
        handler.removeMessages(200);
        if (smartAssistantActive && showIndicator) {
            Log.info(TAG, "hideTips ");
            setModeIndicatorText();
            if (currentActionStatus == 1) {
                // Removing the callback before posting keeps at most one delayed bar animation
                // pending.
                handler.removeCallbacks(delayAnimationRunnable);
                handler.postDelayed(delayAnimationRunnable, 300);
            } else {
                showIndicatorBar();
                setModeIndicatorTips(currentActionStatus);
            }
        }
    }

    /**
     * Sends every message on the main looper to the overridable handleSmartMessage.
     */
    private final class SmartAssistantHandler extends Handler {
        SmartAssistantHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            SmartAssistantFunction.this.handleSmartMessage(msg);
        }
    }

    /**
     * initialize view
     */
    protected void initViews() {
        indicatorBar = (IndicatorBarLayout) LayoutInflater.from(context).inflate(R.layout.intelligence_indicator_bar, null, false);
        indicatorBar.findViewById(R.id.indicator_bar_back_ground);
        indicatorText = indicatorBar.findViewById(R.id.indicator_bar_text);
        indicatorText.setTypeface(TypefaceUtil.getHeavyTypeface());
        indicatorText.setIncludeFontPadding(UiUtil.isHighLanguage());
        indicatorIcon = (FunctionalImageView) indicatorBar.findViewById(R.id.indicator_bar_icon);
        LinearLayout indicatorLayout = (LinearLayout) indicatorBar.findViewById(R.id.indicator_bar_layout);
        exitButton = (ImageView) indicatorBar.findViewById(R.id.indicator_bar_close_bg);
        cancelIcon = (ImageView) indicatorBar.findViewById(R.id.indicator_bar_close_image);
        exitButton.setContentDescription(context.getString(R.string.button_ok));
        exitButton.setOnClickListener(clickListener);

        View compositionView = LayoutInflater.from(context).inflate(R.layout.intelligence_indicator_composition_tip, null, false);
        if (compositionView instanceof LinearLayout) {
            compositionTipLayout = (LinearLayout) compositionView;
        }
        if (compositionTipLayout == null) {
            return;
        }

        wideAngleButton = (TextTransparentTextView) compositionTipLayout.findViewById(R.id.composition_tip_wide_angle);
        wideAngleButton.enableRotate(false);
        normalButton = (TextTransparentTextView) compositionTipLayout.findViewById(R.id.composition_tip_normal);
        normalButton.enableRotate(false);
        wideAngleButton.setOnClickListener(clickListener);
        normalButton.setOnClickListener(clickListener);

        updateButtonWidth();
    }

    /**
     * Chooses one of three tip states. Action 116 shows the macro label with normal selected, but
     * only below 3x zoom. Aided 196608 with a zoom service shows the wide-angle label. Anything
     * else hides the tip.
     */
    protected final void setModeIndicatorTips(int actionMode) {
        String info;
        int actionName = actionMode & 0xFF;
        int aidedName = actionMode & 0xFF0000;
        if (actionName == 116) {
            // only when zoom value < 3.0f
            if (!(zoomValue < 3.0f)) {
                // At 3x or above, the method returns without changing visibility and without
                // logging.
                return;
            }
            wideAngleButton.setText(context.getResources().getString(R.string.smart_assistant_macro_take_photo_tips));
            updateButtonWidth();
            switchTextStyle(true);
            UiUtil.fadeScaleIn(compositionTipLayout, 0.5f, 0.7f, 200);
            info = "setModeIndicatorCompositionTips VISIBLE by tele macro mode";
        } else if (aidedName == 196608 && opticalZoomService != null) { // Optical zoom adaptation
            wideAngleButton.setText(context.getResources().getString(R.string.smart_assistant_take_photo_using_wide_angle_tips));
            updateButtonWidth();
            // For example, zoomValue 0.6 with a main lens zoom of 1.0 selects the wide-angle
            // button; 1.0 or above selects normal.
            if (zoomValue < opticalZoomService.getMainLensZoom() * 1.0f) {
                switchTextStyle(false);
            } else {
                switchTextStyle(true);
            }
            UiUtil.fadeScaleIn(compositionTipLayout, 0.5f, 0.7f, 200);
            info = "setModeIndicatorCompositionTips VISIBLE";
        } else {
            compositionTipLayout.setVisibility(View.GONE);
            info = "setModeIndicatorCompositionTips INVISIBLE";
        }
        Log.info(TAG, info);
    }

    /**
     * Gives both buttons the same minimum width, the wider measured text plus 12 dp; for example,
     * texts of 80 and 100 px with 36 px padding give both buttons 136 px.
     */
    private void updateButtonWidth() {
        int paddingWidth = AppUtil.dpToPixel(12);
        int wideWidth = (int) UiUtil.measureSingleLineTextWidth(wideAngleButton) + paddingWidth;
        int normalWidth = (int) UiUtil.measureSingleLineTextWidth(normalButton) + paddingWidth;
        int targetWidth = Math.max(wideWidth, normalWidth);

        androidx.fragment.app.IntLog.debugInt("change button width: ", targetWidth, TAG);
        normalButton.setMinWidth(targetWidth);
        wideAngleButton.setMinWidth(targetWidth);
    }

    /**
     * The selected button gets transparent text and the "select" background. Under RTL the left
     * and right drawables swap. switchState records the choice as 1 or 2.
     */
    protected final void switchTextStyle(boolean isNormalAngle) {
        if (isNormalAngle) {
            normalButton.setTextTransparent(true);
            wideAngleButton.setTextTransparent(false);
            if (AppUtil.isLayoutDirectionRtl()) {
                normalButton.setBackgroundResource(R.drawable.intelligent_cn_indicator_left_select);
                wideAngleButton.setBackgroundResource(R.drawable.intelligent_cn_indicator_left_unselect);
            } else {
                normalButton.setBackgroundResource(R.drawable.intelligent_cn_indicator_right_select);
                wideAngleButton.setBackgroundResource(R.drawable.intelligent_cn_indicator_right_unselect);
            }
            switchState = 1;
        } else {
            normalButton.setTextTransparent(false);
            wideAngleButton.setTextTransparent(true);
            if (AppUtil.isLayoutDirectionRtl()) {
                normalButton.setBackgroundResource(R.drawable.intelligent_cn_indicator_right_unselect);
                wideAngleButton.setBackgroundResource(R.drawable.intelligent_cn_indicator_right_select);
            } else {
                normalButton.setBackgroundResource(R.drawable.intelligent_cn_indicator_left_unselect);
                wideAngleButton.setBackgroundResource(R.drawable.intelligent_cn_indicator_left_select);
            }
            switchState = 2;
        }
    }

    /**
     * Returns true only when the feature is active and the tip id for the status is positive and
     * gives non-empty text, which is then shown in upper case. In screen-read mode it is also
     * announced, unless the AI screen reader is supported.
     */
    protected final boolean setModeIndicatorText() {
        boolean isUpdate = false;
        if (smartAssistantActive) {
            int stringId = SmartAssistantTip.getTipStringId(currentActionStatus);
            String text = "";
            if (stringId > 0) {
                text = context.getResources().getString(stringId);
            }
            if (StringUtil.isEmptyString(text)) {
                isUpdate = false;
            } else {
                Log.info(TAG, "setModeIndicatorText...setText");
                indicatorText.setText(Util.toUpperCaseDm(text, context));
                String conTextDescribe = LocalizeUtil.getLocalizeString(text, indicatorText.getText());
                indicatorText.setContentDescription(conTextDescribe);
                if (!GlobalChangeEvent.AccessibilityHandoffChanged.getSupportAiScreenReader()
                        && AppUtil.isInScreenReadMode() && !TextUtils.isEmpty(conTextDescribe)
                        && indicatorText != null) {
                    indicatorText.announceForAccessibility(conTextDescribe);
                }
                isUpdate = true;
            }
        }
        if (!isUpdate) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Delayed form of showing the bar and tips, used by hideTips only for status 1.
     */
    private Runnable delayAnimationRunnable = new Runnable() {

        @Override
        public void run() {
            showIndicatorBar();
            setModeIndicatorTips(currentActionStatus);

            Log.debug(TAG, "run: delayAnimationRunnable");
        }

    };

    /**
     * Staged exit animation: the close button and icon start at once, then ExitModeAnimationTask
     * at 17 ms and HideIndicatorTask at 83 ms, each lasting 200 ms. The tip is hidden at once, the
     * requests are refreshed and a user exit is flagged.
     */
    protected void hideIndicatorAnimation(int exitMode) {
        // finish animation
        MasterAiAnimationUtils.AnimationParams fromValue = new MasterAiAnimationUtils.AnimationParams(
                1.0f, 0.9f, 1.0f, 0f, 200L);
        MasterAiAnimationUtils
                .startScaleAlphaAnimation(exitButton, fromValue);
        MasterAiAnimationUtils.startScaleAlphaAnimation(indicatorIcon, fromValue);

        handler.postDelayed(new ExitModeAnimationTask(this, fromValue), 17);

        MasterAiAnimationUtils.AnimationParams animationParams = new MasterAiAnimationUtils.AnimationParams(
                1.0f, 0.3f, 1.0f, 0f, 200L);
        handler.postDelayed(new HideIndicatorTask(this, animationParams), 83);
        if (compositionTipLayout != null) {
            compositionTipLayout.setVisibility(View.GONE);
        }
        updateConflictParams();

        userInteractionExit = true;
    }

    /**
     * Called by onManualSwitchExit on the third counted exit of a function status.
     */
    public abstract void showRemindCloseDialog();

    /**
     * Shows the tip once per session: tipShown is set at the end and only a manual exit clears it.
     * Calls from other threads are re-posted to the main thread, where the same checks run again.
     */
    protected final void showTips(final int actionStatus) {
        androidx.activity.result.MessageLog.debugInt("showTips begin ationStatus = ", actionStatus, TAG);
        if (smartAssistantActive && !tipShown) {
            if (SmartAssistantUtil.isDisabledActionStatus(actionStatus)) {
                return;
            }
            if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showTips(actionStatus);
                    }
                });
                return;
            }
            SilentCameraCharacteristics cameraCharacteristics = cameraService.getCameraCharacteristics();
            // Status 23 is skipped whenever QR code or text detection is supported.
            if ((CameraUtil.isSupportQRCodeDetection(cameraCharacteristics)
                    || CameraUtil.isSupportTextDetection(cameraCharacteristics)) && actionStatus == 23) {
                Log.debug(TAG, "text and qr code recognition function not show smart suggest mode text");
                return;
            }
            boolean isSuperMacroZoomSupported;
            if (cameraCharacteristics == null) {
                Log.debug("b", "isSuperMacroZoomSupported, characteristics is null");
                isSuperMacroZoomSupported = false;
            } else {
                Integer superMacroZoom = cameraCharacteristics.get(CameraCapabilityKeys.superMacroZoomSupported);
                if (superMacroZoom != null) {
                    Log.info("b", new StringBuilder("superMacroZoomSupported: ")
                            .append(superMacroZoom.intValue() == 1).toString());
                    isSuperMacroZoomSupported = superMacroZoom.intValue() == 1;
                } else {
                    Log.debug("b", "superMacroZoomSupported is null");
                    isSuperMacroZoomSupported = false;
                }
            }
            // Without super macro zoom support, a status with aided bits 262144 first moves the
            // zoom to 99% of the main lens zoom, for example 1.0 to 0.99.
            if (!isSuperMacroZoomSupported) {
                boolean isWideAngleAided = (actionStatus & 0xFF0000) == 262144;
                Context context = this.context;
                // The bar is null when the context is not an Activity or the view is not found,
                // and then the zoom step is skipped.
                ZoomBar bar = (ZoomBar) (context instanceof Activity
                        ? Optional.ofNullable((ZoomBar) ((Activity) context).findViewById(2131363631))
                        : Optional.empty()).orElse(null);
                if (isWideAngleAided && bar != null && opticalZoomService != null) {
                    float currentZoomValue = bar.getCurrentZoomValue();
                    // Falls back to scene mode 0 when the mode name is not in the map.
                    Integer sceneMode = CameraSceneModeUtil.getSceneModeMap().get(mode.getModeName());
                    float showRatio = ZoomCapabilityManager.getShowingRatio(sceneMode != null ? sceneMode.intValue() : 0,
                            cameraCharacteristics);
                    Log.info(TAG, "uiValue = {}, showRatio = {}",
                            new Float[]{Float.valueOf(currentZoomValue), Float.valueOf(showRatio)});
                    // If the real zoom differs from the main lens zoom by more than 1e-5, a zoom
                    // change is still going on, so the method returns without setting tipShown and
                    // a later call can try again.
                    if (Math.abs(ZoomUtils.getRealValueFromUi(currentZoomValue, showRatio, null)
                            - opticalZoomService.getMainLensZoom()) > 1e-05) {
                        Log.info(TAG, "Zoom is switching to {} now, ignore this status",
                                new Float[]{Float.valueOf(bar.getCurrentZoomValue())});
                        return;
                    }
                    OpticalZoomSwitchService zoomService = opticalZoomService;
                    zoomService.setZoomValue(zoomService.getMainLensZoom() * 0.99F, true);
                }
            }
            indicatorBar.setVisibility(View.GONE);
            compositionTipLayout.setVisibility(View.GONE);
            updateConflictParams();
            tipShown = true;
            androidx.activity.result.MessageLog.debugInt("showTips actionStatus = ", actionStatus, TAG);
            // Zero delay still goes through the handler, so hideTips(true) runs on a later loop
            // turn and shows the indicator bar.
            handler.sendEmptyMessageDelayed(200, 0L);
        }
    }

    /**
     * 视图恢复正常动画
     */
    private void showIndicatorBar() {
        // Shown only when the master AI feature is on, otherwise hidden. Alphas are set to 0 and
        // then animated back: the close icon starts at once, FadeOutTask at 50 ms and
        // FadeOutBothTask at 67 ms, each lasting 250 ms.
        if (isMasterAiEnabled()) {
            indicatorBar.setVisibility(View.VISIBLE);
            indicatorText.setAlpha(0f);
            indicatorIcon.setAlpha(0f);
            exitButton.setAlpha(0f);

            MasterAiAnimationUtils.AnimationParams fromValue = new MasterAiAnimationUtils.AnimationParams(
                    0.3f, 1.0f, 0f, 1.0f, 250L);
            MasterAiAnimationUtils.AnimationParams animationParams = new MasterAiAnimationUtils.AnimationParams(
                    0.9f, 1.0f, 0f, 1.0f, 250L);
            MasterAiAnimationUtils.startAnimationWithListener(cancelIcon, fromValue,
                    new AlphaResetListener(this));

            handler.postDelayed(new FadeOutTask(this, animationParams), 50);

            handler.postDelayed(new FadeOutBothTask(this, animationParams), 67);

        } else {
            indicatorBar.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the whole packed status as the enter-mode key and a food-mode byte (1 only for action
     * 7). When the back camera supports it, action 117 keeps the beauty level and portrait
     * settings with factory conflict params and only hides skin smooth; every other action hides
     * and disables all three.
     */
    private void updateConflictParams() {
        applyKeyParameter(Key.MASTER_AI_ENTER_MODE, currentActionStatus);

        // nice food mode request
        int actionName = currentActionStatus & 0xFF;
        if (actionName == 7) {
            applyKeyParameter(CaptureMetadataKeys.niceFoodMode, (byte) 1);
        } else {
            applyKeyParameter(CaptureMetadataKeys.niceFoodMode, (byte) 0);
        }

        // Beauty Conflict
        if (CameraUtil.isSmartAssistantBeautySupported(CameraUtil.getBackCameraCharacteristics())) {
            if (actionName == 117) {
                uiService.setConflictParam(FeatureId.BEAUTY_LEVEL, ConflictParamFactory.createParam(), FeatureId.SMART_ASSISTANT);
                uiService.setConflictParam(FeatureId.BACK_SKIN_SMOOTH, new ConflictParam().hide(), FeatureId.SMART_ASSISTANT);
                uiService.setConflictParam(FeatureId.BEAUTY_PORTRAIT, ConflictParamFactory.createParam(), FeatureId.SMART_ASSISTANT);
            } else {
                uiService.setConflictParam(FeatureId.BEAUTY_LEVEL, new ConflictParam().hide().disable(), FeatureId.SMART_ASSISTANT);
                uiService.setConflictParam(FeatureId.BACK_SKIN_SMOOTH, new ConflictParam().hide().disable(), FeatureId.SMART_ASSISTANT);
                uiService.setConflictParam(FeatureId.BEAUTY_PORTRAIT, new ConflictParam().hide().disable(), FeatureId.SMART_ASSISTANT);
            }
        }
    }

    /** whether the device is in portrait orientation */
    private boolean isPortraitOrientation = true;

    /**
     * Sets the indicator bar's bottom margin, only for the TAH_FULL UI type on products other than
     * the infold landscape-front-camera type. In portrait it is the dimen plus 104 dp (for example
     * 48 px + 312 px = 360 px); in landscape it is 0. It applies only when the params are margin
     * params.
     */
    public static void applyIndicatorMargin(SmartAssistantFunction function) {
        if (function.uiService.getUiType() == UiType.TAH_FULL) {
            int bottomMargin = 0;
            if (!ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()) {
                if (function.isPortraitOrientation) {
                    bottomMargin = function.context.getResources().getDimensionPixelSize(R.dimen.floating_indicator_bar_margin_bottom)
                            + AppUtil.dpToPixel(104);
                }
                if(function.indicatorBar != null){
                    ViewGroup.LayoutParams layoutParams = function.indicatorBar.getLayoutParams();
                    if(layoutParams instanceof ViewGroup.MarginLayoutParams){
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
                        params.bottomMargin = bottomMargin;
                        function.indicatorBar.setLayoutParams(layoutParams);
                    }
                }
            }
        }
    }
}
