/*
 * Controls the super-macro entry for the rear camera: it reads a status byte from each preview
 * result, shows or hides the entry icon, and turns the macro request on or off in both the capture
 * and preview flows. attach wires a preview capture callback, a sticky bus subscription for zoom
 * changes and optional platform-service callbacks for black screen, lifecycle, user actions and
 * capture processing, and detach removes them. Preview results flow through handleCaptureResult to
 * handleSuperMacroStatus and then onSuperMacroStateChanged, which set also calls when a value is
 * chosen. UI work is posted to the main thread through small runnables such as DispatchRunnable
 * and TaskRunnable. The on/off choice is persisted separately for photo and video, and a persisted
 * counter limits how often the tele-macro tip is posted.
 */
package app.camera.focus;

import meltezo.ToggleRunnable;
import appflags.DebugLogger;
import app.camera.halffold.LogUtil;
import app.ui.CaptureMetadataKeys;
import app.ui.CaptureResultKeys;

import android.content.Context;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.InstalledInfoCollector;
import com.huawei.camera.controller.BackgroundTask;
import com.huawei.camera.controller.TipsTaskRunnable;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.internal.CallbackDispatchRunnable;
import com.huawei.camera2.api.internal.IndicatorRunnable;
import com.huawei.camera2.api.internal.VideoPreviewFlowImpl;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.BlackScreenService;
import com.huawei.camera2.api.platform.service.OpticalZoomSwitchService;
import com.huawei.camera2.api.platform.service.SuperMacroService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.FixedUiElements;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.UiElement;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.api.uicontroller.ZoomChoice;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.modebase.Recorder;
import com.huawei.camera2.ui.ZoomUtils;
import com.huawei.camera2.ui.render.zoom.ZoomStateManager;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.ZoomQuickChoiceConfigUtil;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Feature function keyed to SUPER_MACRO_ENTRY with values "off" and "on"; the public static
 * helpers take the controller as a parameter, and two of them, updateSuperMacroEntryValue and
 * printSuperMacroTips, are what DispatchRunnable kind 0 and TaskRunnable kind 0 call.
 */
public final class SuperMacroController extends FunctionBase {
    /**
     * Photo and video choices are stored under separate keys so each mode keeps its own value; get
     * falls back to "on" for photo and "off" for video when nothing is stored.
     */
    private static final String PERSIST_KEY_SUPER_MACRO_PHOTO = "super_macro_photo";
    private static final String PERSIST_KEY_SUPER_MACRO_VIDEO = "super_macro_video";
    /**
     * Holds, as a decimal string, how many tele-macro tips have been posted; onZoomRatioChanged
     * stops posting once it reaches 3.
     */
    private static final String PERSIST_KEY_SUPER_MACRO_TELE_TIP_COUNT = "super_macro_tele_tip_count";
    private static final String SUPER_MACRO_ON = "on";
    private static final String SUPER_MACRO_OFF = "off";
    private static final String DEFAULT_SUPER_MACRO_PHOTO = "on";
    private static final String DEFAULT_SUPER_MACRO_VIDEO = "off";
    private static final int BUTTON_MARGIN_DP = 65;
    /**
     * Value frameCounter is reset to when 60 fps tracking starts or stops, which restarts the
     * 100-result delay in handleCaptureResult.
     */
    public static final int INITIAL_STATE;
    /**
     * Fixed duration used by showToast2; printSuperMacroTips uses toastDurationMs instead, which
     * starts at the same 3000 ms and is not changed in this class.
     */
    private static final int TOAST_DURATION_NORMAL_MS = 3000;
    private static final String TAG = "c";
    /**
     * Raw ratio from the latest ZoomRatioChanged event; the tele bubble check in
     * onSuperMacroStateChanged compares it with quick-choice zoom values.
     */
    protected float zoomRatio = 1.0f;
    /**
     * True after a status byte of 1 was handled and until a later non-1 byte, pause or
     * black-screen entry clears it; set passes it as the visibility, and setSuperMacroEntryEnabled
     * does nothing while it is false.
     */
    private boolean iconShown = false;
    /**
     * Set when the entry turns on during 60 fps video preview and cleared when it later turns off;
     * each change zeroes frameCounter.
     */
    private boolean fps60Active = false;
    /**
     * True until the first set after attach; while true, choosing "on" with the icon hidden exits
     * without the off toast or hiding the bubble.
     */
    private boolean firstSetPending = true;
    /**
     * Mirrors the more-menu visibility reported through actionCallback; the tele bubble is skipped
     * while it is true.
     */
    private boolean moreMenuShowing = false;
    /**
     * True from entering macro mode in onSuperMacroStateChanged until the next exit, pause or
     * black-screen entry; tele zoom tips are only considered while it is true.
     */
    private boolean superMacroActive = false;
    /**
     * True when a tele tip may be posted on the next crossing of the tip zoom; cleared after
     * posting and set again when zoom drops below it, on exit, attach or detach.
     */
    private boolean teleTipPending = true;
    private FunctionEnvironmentInterface env;
    private BlackScreenService blackScreenService;
    private ActivityLifeCycleService lifeCycleService;
    private UserActionService userActionService;
    private int toastDurationMs = TOAST_DURATION_NORMAL_MS;
    /**
     * Counts status-bearing results up to 100; attach does not reset it, so it returns to zero
     * only through the 60 fps transitions.
     */
    private int frameCounter = 0;

    static {
        INITIAL_STATE = 0;
    }

    /**
     * Set in attach only when the SuperMacroService instance also implements SuperMacroCallback;
     * every use is null-checked.
     */
    private SuperMacroService.SuperMacroCallback superMacroCallback = null;
    /**
     * Added to the preview flow in attach and removed in detach; each completed preview result
     * goes to handleCaptureResult.
     */
    private HwCaptureCallback captureCallback = new HwCaptureCallback() {
        @Override
        public final void onCaptureCompleted(@NonNull CameraCaptureSession cameraCaptureSession,
                @NonNull CaptureRequest captureRequest, @NonNull TotalCaptureResult totalCaptureResult) {
            handleCaptureResult(totalCaptureResult);
        }
    };

    /**
     * On black-screen entry the icon and active flags drop, InstalledInfoCollector with code 11 is
     * posted to the main thread and the macro byte returns to 0; unlike exitSuperMacro, no
     * callback is notified, nothing is persisted and teleTipPending is left as is.
     */
    private BlackScreenService.BlackScreenStateCallback blackScreenCallback =
            new BlackScreenService.BlackScreenStateCallback() {
        @Override
        public final void onEnter() {
            iconShown = false;
            superMacroActive = false;
            HandlerThreadUtil.runOnMainThread(
                    new InstalledInfoCollector(SuperMacroController.this, 11));
            applyRequest(CaptureMetadataKeys.superMacroMode, (byte) 0);
        }

        @Override
        public final void onExit() {
        }
    };

    /**
     * Pause runs the same reset as black-screen entry.
     */
    private ActivityLifeCycleService.LifeCycleCallback lifeCycleCallback =
            new ActivityLifeCycleService.LifeCycleCallback() {
        @Override
        public final void onPause() {
            iconShown = false;
            superMacroActive = false;
            HandlerThreadUtil.runOnMainThread(
                    new InstalledInfoCollector(SuperMacroController.this, 11));
            applyRequest(CaptureMetadataKeys.superMacroMode, (byte) 0);
        }
    };

    /**
     * Registered only when the capture flow is a Recorder; prepare posts processing true, and
     * cancel, completion or failure each post false, so whichever ends the capture clears the
     * state set on prepare.
     */
    private Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback =
            new CameraCaptureProcessCallback() {
        @Override
        public final void onCaptureProcessCanceled() {
            setCaptureProcessing(false);
        }

        @Override
        public final void onCaptureProcessCompleted(CaptureParameter captureParameter,
                TotalCaptureResult totalCaptureResult) {
            setCaptureProcessing(false);
        }

        @Override
        public final void onCaptureProcessFailed(CaptureFailure captureFailure) {
            setCaptureProcessing(false);
        }

        @Override
        public final void onCaptureProcessPrepare() {
            setCaptureProcessing(true);
        }
    };

    /**
     * Only ACTION_MORE_MENU_SHOW with a Boolean payload is handled; other actions, null or other
     * payload types leave moreMenuShowing unchanged.
     */
    private UserActionService.ActionCallback actionCallback =
            new UserActionService.ActionCallback() {
        @Override
        public final void onAction(UserActionService.UserAction userAction, Object object) {
            if (userAction == UserActionService.UserAction.ACTION_MORE_MENU_SHOW && object != null
                    && (object instanceof Boolean)) {
                boolean more = ((Boolean) object).booleanValue();
                moreMenuShowing = more;
            }
        }
    };

    public SuperMacroController() {
        if (!AppUtil.isLayoutDirectionRtl()) {
            AppUtil.dpToPixel(BUTTON_MARGIN_DP);
        }
        if (AppUtil.isLayoutDirectionRtl()) {
            AppUtil.dpToPixel(BUTTON_MARGIN_DP);
        }
    }

    /**
     * Leaves macro mode: clears the active flag, re-arms the tele tip and sends byte 0; in video
     * it persists "off" so the next get in video returns "off" even if "on" was stored, then
     * notifies onExit and posts the indicator runnable with false and the given mode name.
     */
    private void exitSuperMacro(String modeName) {
        superMacroActive = false;
        teleTipPending = true;
        applyRequest(CaptureMetadataKeys.superMacroMode, (byte) 0);
        boolean isVideoMode = env.getModeConfiguration().getModeType()
                == ModeType.VIDEO_CAPTURE;
        if (isVideoMode) {
            persist("persist_on_awhile", PERSIST_KEY_SUPER_MACRO_VIDEO,
                    true, true, SUPER_MACRO_OFF);
        }
        if (superMacroCallback != null) {
            superMacroCallback.onExit();
        }
        HandlerThreadUtil.runOnMainThread(new IndicatorRunnable(this, false, modeName));
    }

    /**
     * Writes the key into both the capture flow and the preview flow, then calls capture(null) on
     * the preview flow after both writes; while the mode or its preview flow is null it returns
     * without writing anything.
     */
    private void applyRequest(CaptureRequest.Key key, Byte b) {
        if (env.getMode() == null) {
        } else if (env.getMode().getPreviewFlow() == null) {
        } else {
            Log beginSection = Log.begin(TAG, "applyRequest key = " + key + ",value = " + b);
            env.getMode().getCaptureFlow().setParameter(key, b);
            env.getMode().getPreviewFlow().setParameter(key, b);
            env.getMode().getPreviewFlow().capture(null);
            beginSection.end();
        }
    }

    /**
     * Acts only on changes: a byte of 1 while the icon is hidden shows it, and any other byte
     * while it is shown hides it, so repeated equal bytes do nothing. Both paths pass the entry's
     * current feature value and the new visibility to onSuperMacroStateChanged.
     */
    private void handleSuperMacroStatus(Byte valueOf) {
        if (valueOf.byteValue() == 1) {
            if (!iconShown) {
                LogUtil.debugByte("superMacro status: ", valueOf, TAG);
                iconShown = true;
                if (superMacroCallback != null) {
                    superMacroCallback.onShow();
                }
                ReporterWrap.reportSmartIconAppear("SUPERMACRO");
                onSuperMacroStateChanged(env.getUiService()
                        .getFeatureValue(FeatureId.SUPER_MACRO_ENTRY, null), true);
            }
        } else if (iconShown) {
            LogUtil.debugByte("superMacro status: ", valueOf, TAG);
            String featureValue = env.getUiService()
                    .getFeatureValue(FeatureId.SUPER_MACRO_ENTRY, null);
            // In video with the entry "on", a non-1 status returns early, leaving iconShown true
            // and macro mode unchanged.
            if (env.getModeConfiguration().getModeType() == ModeType.VIDEO_CAPTURE
                    && SUPER_MACRO_ON.equals(featureValue)) {
                return;
            }
            iconShown = false;
            if (superMacroCallback != null) {
                superMacroCallback.onHide();
            }
            onSuperMacroStateChanged(env.getUiService()
                    .getFeatureValue(FeatureId.SUPER_MACRO_ENTRY, null), false);
        }
    }

    /**
     * Reconciles the entry value with icon visibility: shown and "on" enters macro mode; shown and
     * "off" shows the off tip and exits; hidden and "off" only updates the entry; hidden and "on"
     * exits, showing the off tip and hiding the bubble unless the first set after attach is still
     * pending.
     */
    private void onSuperMacroStateChanged(String value, boolean isIconShown) {
        Log.info(TAG, "iconshow: " + isIconShown + " superMacro on/off: " + value);
        Mode.CaptureFlow previewFlow = env.getMode().getPreviewFlow();
        // 60 fps tracking applies only when the preview flow is a VideoPreviewFlowImpl that
        // reports 60 fps video.
        boolean is60fps = previewFlow instanceof VideoPreviewFlowImpl
                && ((VideoPreviewFlowImpl) previewFlow).is60FpsVideo();
        // Turning on at 60 fps, and the later turn off, each zero frameCounter, so the next 100
        // status results are counted again before icon changes resume.
        if (is60fps && SUPER_MACRO_ON.equals(value)) {
            fps60Active = true;
            frameCounter = INITIAL_STATE;
        }
        if (fps60Active && SUPER_MACRO_OFF.equals(value)) {
            frameCounter = INITIAL_STATE;
            fps60Active = false;
        }
        // Posts DispatchRunnable kind 0, which runs updateSuperMacroEntryValue with the visibility
        // on the main thread.
        HandlerThreadUtil
                .runOnMainThread(new DispatchRunnable(this, isIconShown, 0));
        String currModeName = env.getModeName();
        boolean isON = SUPER_MACRO_ON.equals(value);
        if (isIconShown) {
            if (isON) {
                // Same string resource as the description of the "on" UI element; TaskRunnable
                // kind 0 shows it as a toast only if the mode name still matches when it runs.
                String string = env.getContext().getString(2131886825);
                HandlerThreadUtil.runOnMainThread(new TaskRunnable(this, currModeName,
                        string, 0));
                superMacroActive = true;
                applyRequest(CaptureMetadataKeys.superMacroMode, (byte) 1);
                if (superMacroCallback != null) {
                    superMacroCallback.onEnter();
                }
                HandlerThreadUtil.runOnMainThread(new IndicatorRunnable(this, true,
                        currModeName));
                // The tele bubble needs single-capture mode, a closed more menu, the persisted
                // entry tip flag still at its default "should_show", and tele macro support in the
                // back-camera characteristics.
                if (env.getModeConfiguration().getModeType() == ModeType.SINGLE_CAPTURE
                        && !moreMenuShowing
                        && "should_show".equals(PreferencesUtil.readString(
                        "persist_never_restore",
                        "supermacro_entry_tips", "should_show"))
                        && CameraUtil
                        .isSupportTeleMacro(CameraUtil.getBackCameraCharacteristics())) {
                    List<ZoomChoice> zoomList = ZoomQuickChoiceConfigUtil.getZoomQuickChoice();
                    boolean shouldShowTeleTip = false;
                    // A null list or any count other than four shows no bubble. Example with
                    // illustrative values 1, 2.5, 3 and 10: a zoomRatio of 2 (below 3) or 10 (not
                    // below 10) shows it, and 5 does not.
                    if (zoomList != null && zoomList.size() == 4) {
                        // only when the zoom is outside the third quick-choice range
                        shouldShowTeleTip =
                                zoomRatio < zoomList.get(2).getZoomValue()
                                || zoomRatio >= zoomList.get(3).getZoomValue();
                    }
                    if (shouldShowTeleTip) {
                        String zoomHint =
                                env.getContext().getString(2131887979);
                        env.getUiService().showBubbleText(
                                "anchor_super_macro_entry_tip",
                                zoomHint, new TipsTaskRunnable(1), null);
                    }
                }
                // Entering returns here, so exitSuperMacro below never runs on this path.
                return;
            } else {
                // Same string resource as the description of the "off" UI element.
                String string = env.getContext().getString(2131886835);
                HandlerThreadUtil.runOnMainThread(new TaskRunnable(this, currModeName,
                        string, 0));
            }
        } else if (!isON) {
            // Hidden icon with "off" returns without exitSuperMacro, so no byte-0 request or
            // onExit is sent.
            return;
        } else {
            // The first set after attach skips the toast and bubble hiding but still falls through
            // to the exit.
            if (!firstSetPending) {
                String string = env.getContext().getString(2131886835);
                HandlerThreadUtil.runOnMainThread(new TaskRunnable(this, currModeName,
                        string, 0));
                env.getUiService().hideBubbleText();
            }
        }
        // Reached for shown with "off" and for hidden with "on".
        exitSuperMacro(currModeName);
    }

    /**
     * Does nothing while the icon is hidden; while it is shown, true applies the param from
     * DebugLogger.createHiddenParam and false clears the entry's conflict param, both under
     * UI_LAYOUT_PROCESSOR.
     */
    public static void setSuperMacroEntryEnabled(SuperMacroController superMacroController,
            boolean enable) {
        ConflictParam conflictParam;
        if (enable) {
            if (!superMacroController.iconShown) {
                return;
            }
            conflictParam = DebugLogger.createHiddenParam();
        } else if (!superMacroController.iconShown) {
            return;
        } else {
            conflictParam = null;
        }
        superMacroController.env.getUiService().setConflictParam(FeatureId.SUPER_MACRO_ENTRY,
                conflictParam, FeatureId.UI_LAYOUT_PROCESSOR);
    }

    /**
     * Skipped when the platform service is null; the duration is the fixed 3000 ms.
     */
    public static void showToast2(SuperMacroController superMacroController, String message) {
        if (superMacroController.env.getPlatformService() != null) {
            superMacroController.env.getPlatformService().getService(TipsPlatformService.class)
                    .showToast(message, TOAST_DURATION_NORMAL_MS);
        }
    }

    /**
     * Skipped when the platform service is null.
     */
    public static void hideToast2(SuperMacroController superMacroController) {
        if (superMacroController.env.getPlatformService() != null) {
            superMacroController.env.getPlatformService().getService(TipsPlatformService.class)
                    .hideToast();
        }
    }

    /**
     * With isDisable, limits features alongside macro mode: in video VIDEO_FPS is limited to "30",
     * and in both modes BEAUTY_LEVEL and BUTTON_BEST_MOMENT_ENTRY are hidden and disabled, the
     * bubble is hidden and MASTER_AI is limited to "off". Without it the same params are cleared
     * with null under the same source ids, with no mode-name check.
     */
    public static void dealWithUiConflict(SuperMacroController superMacroController,
            boolean isDisable, String modeName) {
        List<String> list;
        if (isDisable) {
            // A non-null modeName that differs from the current mode only logs; a null modeName
            // always goes on to apply the params.
            if (modeName != null && !modeName.equals(superMacroController.env.getModeName())) {
                Log.info(TAG, "dealWithUiConflict, currModeName:"
                        + superMacroController.env.getModeName());
            } else if (superMacroController.env.getModeConfiguration().getModeType()
                    == ModeType.VIDEO_CAPTURE) {
                superMacroController.env.getUiService().setConflictParam(FeatureId.VIDEO_FPS,
                        new ConflictParam().setLimitedValueSet(new ValueSet()
                        .setValues(Arrays.asList("30"))),
                        FeatureId.UI_LAYOUT_PROCESSOR, false);
                // BEAUTY_LEVEL is the one param recorded under SUPER_MACRO_ENTRY instead of
                // UI_LAYOUT_PROCESSOR; the clearing branches use the same source, so both sides
                // must keep the same id.
                superMacroController.env.getUiService().setConflictParam(FeatureId.BEAUTY_LEVEL,
                        new ConflictParam().hide().disable(), FeatureId.SUPER_MACRO_ENTRY,
                        false);
                superMacroController.env.getUiService().setConflictParam(
                        FeatureId.BUTTON_BEST_MOMENT_ENTRY,
                        new ConflictParam().hide().disable(), FeatureId.UI_LAYOUT_PROCESSOR,
                        false);
                superMacroController.env.getUiService().hideBubbleText();
                UiServiceInterface uiService = superMacroController.env.getUiService();
                FeatureId feature = FeatureId.MASTER_AI;
                ConflictParam conflictParam = DebugLogger.createHiddenParam();
                ValueSet valueSet = new ValueSet();
                list = Arrays.asList(SUPER_MACRO_OFF);
                uiService.setConflictParam(feature,
                        conflictParam.setLimitedValueSet(valueSet.setValues(list)),
                        FeatureId.UI_LAYOUT_PROCESSOR, true);
                return;
            } else {
                superMacroController.env.getUiService().setConflictParam(FeatureId.BEAUTY_LEVEL,
                        new ConflictParam().hide().disable(), FeatureId.SUPER_MACRO_ENTRY,
                        false);
                superMacroController.env.getUiService().setConflictParam(
                        FeatureId.BUTTON_BEST_MOMENT_ENTRY,
                        new ConflictParam().hide().disable(), FeatureId.UI_LAYOUT_PROCESSOR,
                        false);
                superMacroController.env.getUiService().hideBubbleText();
                UiServiceInterface uiService = superMacroController.env.getUiService();
                FeatureId feature = FeatureId.MASTER_AI;
                ConflictParam conflictParam = DebugLogger.createHiddenParam();
                ValueSet valueSet = new ValueSet();
                list = Arrays.asList(SUPER_MACRO_OFF);
                uiService.setConflictParam(feature,
                        conflictParam.setLimitedValueSet(valueSet.setValues(list)),
                        FeatureId.UI_LAYOUT_PROCESSOR, true);
                return;
            }
        } else if (superMacroController.env.getModeConfiguration().getModeType()
                == ModeType.VIDEO_CAPTURE) {
            // Clearing in video also lifts the "30" limit on VIDEO_FPS that only the video disable
            // branch sets.
            superMacroController.env.getUiService().setConflictParam(FeatureId.VIDEO_FPS, null,
                    FeatureId.UI_LAYOUT_PROCESSOR, false);
            superMacroController.env.getUiService().setConflictParam(FeatureId.BEAUTY_LEVEL, null,
                    FeatureId.SUPER_MACRO_ENTRY, false);
            superMacroController.env.getUiService().setConflictParam(
                    FeatureId.BUTTON_BEST_MOMENT_ENTRY, null, FeatureId.UI_LAYOUT_PROCESSOR,
                    false);
            superMacroController.env.getUiService().setConflictParam(FeatureId.MASTER_AI, null,
                    FeatureId.UI_LAYOUT_PROCESSOR, true);
        } else {
            superMacroController.env.getUiService().setConflictParam(FeatureId.BEAUTY_LEVEL, null,
                    FeatureId.SUPER_MACRO_ENTRY, false);
            superMacroController.env.getUiService().setConflictParam(
                    FeatureId.BUTTON_BEST_MOMENT_ENTRY, null, FeatureId.UI_LAYOUT_PROCESSOR,
                    false);
            superMacroController.env.getUiService().setConflictParam(FeatureId.MASTER_AI, null,
                    FeatureId.UI_LAYOUT_PROCESSOR, true);
        }
    }

    /**
     * Null-checks env, so a call before attach only logs.
     */
    public static void hideSuperMacroEntry(SuperMacroController superMacroController) {
        if (superMacroController.env != null) {
            superMacroController.env.getUiService().setConflictParam(FeatureId.SUPER_MACRO_ENTRY,
                    DebugLogger.createHiddenParam(), FeatureId.UI_LAYOUT_PROCESSOR);
        } else {
            Log.info(TAG, "hideSuperMacroEntry fail");
        }
    }

    /**
     * true passes null and false the param from DebugLogger.createHiddenParam for
     * SUPER_MACRO_ENTRY, both under UI_LAYOUT_PROCESSOR.
     */
    public static void updateSuperMacroEntryValue(SuperMacroController superMacroController,
            boolean show) {
        superMacroController.env.getUiService()
                .setConflictParam(FeatureId.SUPER_MACRO_ENTRY, show ? null
                : DebugLogger.createHiddenParam(), FeatureId.UI_LAYOUT_PROCESSOR);
    }

    /**
     * Runs from TaskRunnable kind 0 on the main thread; a tip whose modeName no longer matches the
     * current mode is logged and dropped, while a null modeName is always shown with the
     * "front_hdr_toast" tag and toastDurationMs.
     */
    public static void printSuperMacroTips(SuperMacroController superMacroController,
            String modeName, String tip) {
        if (modeName == null || modeName.equals(superMacroController.env.getModeName())) {
            superMacroController.env.getPlatformService().getService(TipsPlatformService.class)
                    .showToast(tip, "front_hdr_toast", superMacroController.toastDurationMs);
        } else {
            Log.info(TAG, "printSuperMacroTips, currModeName:" + superMacroController
                    .env.getModeName());
        }
    }

    /**
     * Results are ignored while recording, in immersion mode, when the zoom state is not INIT or
     * while the settings page shows, and results without the status key are ignored too; none of
     * these advance frameCounter. Example from 0: results 1 to 100 only count up, and result 101
     * is the first passed to handleSuperMacroStatus.
     */
    private void handleCaptureResult(CaptureResult captureResult) {
        boolean isShowImmersionMode =
                env.getUiService().isShowImmersionMode();
        if (!AppUtil.getIsRecording() && !isShowImmersionMode
                && ZoomStateManager.getCurrentState() == ZoomUtils.State.INIT
                && !AppUtil.isSettingMenuPageShowing(env.getContext())) {
            try {
                Byte current = captureResult.get(CaptureResultKeys.superMacroStatus);
                if (current != null) {
                    // the status is only acted on after the first 100 results
                    if (frameCounter >= 100) {
                        handleSuperMacroStatus(current);
                    } else {
                        frameCounter++;
                    }
                }
            } catch (IllegalArgumentException e) {
                Log.info(TAG, e.getMessage());
            }
        }
    }

    /**
     * Posts ToggleRunnable kind 2 with the processing flag to the main thread.
     */
    private void setCaptureProcessing(boolean processing) {
        HandlerThreadUtil.runOnMainThread(
                new ToggleRunnable(this, processing, 2));
    }

    /**
     * Resets the session flags before storing env and registering any callback.
     */
    @Override
    public final void attach(@NonNull FunctionEnvironmentInterface functionEnvironmentInterface) {
        super.attach(functionEnvironmentInterface);
        this.iconShown = false;
        this.fps60Active = false;
        this.firstSetPending = true;
        this.teleTipPending = true;
        this.env = functionEnvironmentInterface;
        // env must be assigned first: the zoom subscription is sticky, so EventBus can deliver the
        // last ZoomRatioChanged during register, and onZoomRatioChanged reads env.
        this.env.getBus().register(this);
        this.env.getMode().getPreviewFlow().addCaptureCallback(this.captureCallback);
        // The capture-process callback is added only to Recorder capture flows; detach checks the
        // same condition before removing it.
        if ((this.env.getMode().getCaptureFlow() instanceof Recorder)) {
            this.env.getMode().getCaptureFlow().addCaptureProcessCallback(this.captureProcessCallback);
        }
        // Each optional service is null-checked and its callback added only when present; detach
        // repeats these checks.
        this.blackScreenService = this.env.getPlatformService().getService(BlackScreenService.class);
        if (this.blackScreenService != null) {
            this.blackScreenService.addCallback(this.blackScreenCallback);
        }
        this.lifeCycleService = this.env.getPlatformService().getService(ActivityLifeCycleService.class);
        if (this.lifeCycleService != null) {
            this.lifeCycleService.addCallback(this.lifeCycleCallback);
        }
        SuperMacroService superMacroService = this.env.getPlatformService().getService(SuperMacroService.class);
        // instanceof is false for null, so when the service is absent or does not implement the
        // callback, superMacroCallback keeps its previous value.
        if ((superMacroService instanceof SuperMacroService.SuperMacroCallback)) {
            this.superMacroCallback = (SuperMacroService.SuperMacroCallback) superMacroService;
        }
        this.userActionService = this.env.getPlatformService()
                .getService(UserActionService.class);
        if (this.userActionService != null) {
            this.userActionService.addActionCallback(this.actionCallback);
        }
    }

    /**
     * Removes what attach added and resets the same flags; in video it persists "off" as
     * exitSuperMacro does and then notifies onExit, while superMacroActive and the request byte
     * are not touched here.
     */
    @Override
    public final void detach(boolean isChangeComponentRequired) {
        super.detach(isChangeComponentRequired);
        this.iconShown = false;
        this.fps60Active = false;
        this.firstSetPending = true;
        this.teleTipPending = true;
        this.env.getBus().unregister(this);
        this.env.getMode().getPreviewFlow().removeCaptureCallback(this.captureCallback);
        // These services may be absent, as in attach.
        if (this.blackScreenService != null) {
            this.blackScreenService.removeCallback(this.blackScreenCallback);
        }
        if (this.lifeCycleService != null) {
            this.lifeCycleService.removeCallback(this.lifeCycleCallback);
        }
        if (this.userActionService != null) {
            this.userActionService.removeActionCallback(this.actionCallback);
        }
        // Mirrors the Recorder check in attach.
        if (this.env.getMode().getCaptureFlow() instanceof Recorder) {
            this.env.getMode().getCaptureFlow().removeCaptureProcessCallback(this.captureProcessCallback);
        }
        boolean isVideoMode = this.env.getModeConfiguration().getModeType() == ModeType.VIDEO_CAPTURE;
        if (isVideoMode) {
            persist("persist_on_awhile", PERSIST_KEY_SUPER_MACRO_VIDEO, true, true, SUPER_MACRO_OFF);
        }
        if (this.superMacroCallback != null) {
            this.superMacroCallback.onExit();
        }
    }

    @Override
    public final FeatureId getFeatureId() {
        return FeatureId.SUPER_MACRO_ENTRY;
    }

    /**
     * Order is "off" then "on", matching the element order in getUiElements.
     */
    @Override
    @Nullable
    public final ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Arrays.asList(SUPER_MACRO_OFF, SUPER_MACRO_ON));
    }

    /**
     * Each value is paired with an icon and a description resource; the description ids are the
     * same strings onSuperMacroStateChanged shows as toasts.
     */
    @Override
    @Nullable
    public final UiElementInterface getUiElements(@NonNull Context context) {
        return new FixedUiElements()
                .add(new UiElement().setValue(SUPER_MACRO_OFF).setIconId(2131231664)
                        .setDescId(2131886835))
                .add(new UiElement().setValue(SUPER_MACRO_ON).setIconId(2131231665)
                        .setDescId(2131886825))
                .setViewId(2131362407)
                .setTitleId(2131887874);
    }

    /**
     * Available only from the main entry, on the rear camera, and when the back-camera
     * characteristics report pro macro support.
     */
    @Override
    public final boolean isAvailable(@NonNull FunctionEnvironmentInterface functionEnvironmentInterface) {
        return functionEnvironmentInterface.isEntryMain()
                && !functionEnvironmentInterface.isFrontCamera()
                && CameraUtil.isSupportProMacro(CameraUtil.getBackCameraCharacteristics());
    }

    /**
     * Stores the raw ratio and converts it to the UI value through OpticalZoomSwitchService, using
     * 1.0 without a platform service; the tele tip runs only while macro mode is active, tele
     * macro is supported and the tele focus distance is positive.
     */
    @Subscribe(sticky = true)
    public void onZoomRatioChanged(@NonNull GlobalChangeEvent.ZoomRatioChanged zoomRatioChanged) {
        this.zoomRatio = zoomRatioChanged.getRatio();
        float currentZoomValue;
        if (this.env.getPlatformService() != null) {
            currentZoomValue = this.env.getPlatformService()
                    .getService(OpticalZoomSwitchService.class).getUiValue(zoomRatioChanged.getRatio());
        } else {
            currentZoomValue = 1.0f;
        }
        boolean isVideoMode = this.env.getModeConfiguration().getModeType() == ModeType.VIDEO_CAPTURE;
        if (this.superMacroActive && CameraUtil
                .isSupportTeleMacro(this.env.getCharacteristics())) {
            int superMacroTeleFocusDistance = CameraUtil.getSuperMacroTeleFocusDistance(CameraUtil.getBackCameraCharacteristics());
            if (superMacroTeleFocusDistance > 0) {
                // The tip text is a plural string chosen by the focus distance and formatted with
                // it.
                String string = env.getContext().getResources().getQuantityString(2131755038, superMacroTeleFocusDistance);
                String stringInLocalDirection = LocalizeUtil.getStringInLocalDirection(LocalizeUtil.getLocalizeString(string, Integer.valueOf(superMacroTeleFocusDistance)));
                // Tip threshold in UI zoom: 4.0 in video, 3.5 in any other mode.
                float tipZoom = isVideoMode ? 4.0f : 3.5f;
                String tipCount = read("persist_never_restore",
                        PERSIST_KEY_SUPER_MACRO_TELE_TIP_COUNT, true, true, null);
                int parseInt;
                // A missing counter counts as 0.
                if (tipCount == null) {
                    parseInt = 0;
                } else {
                    parseInt = SecurityUtil.parseInt(tipCount);
                }
                // Example in photo with a stored count of "2": a UI zoom of 3.5 compares equal to
                // 3.5, so the tip is posted after 1000 ms, the count becomes 3 and teleTipPending
                // clears; later crossings post nothing because 3 is not below 3.
                if (Float.compare(currentZoomValue, tipZoom) >= 0) {
                    if (this.teleTipPending && parseInt < 3) {
                        HandlerThreadUtil.runOnMainThread(true,
                                new CallbackDispatchRunnable(3,
                                        this, stringInLocalDirection),
                                1000L);
                        parseInt++;
                        this.teleTipPending = false;
                    }
                } else {
                    // Dropping below the threshold after a tip was posted posts BackgroundTask
                    // kind 5 and re-arms the tip.
                    if (!this.teleTipPending) {
                        HandlerThreadUtil.runOnMainThread(new BackgroundTask(this, 5));
                    }
                    this.teleTipPending = true;
                }
                // The count is written back on every event that reaches here, even when unchanged.
                persist("persist_never_restore",
                        PERSIST_KEY_SUPER_MACRO_TELE_TIP_COUNT, true, true, String.valueOf(parseInt));
            }
        }
    }

    /**
     * persistValue stores the value under the current mode's key, reportClick reports a click, and the state is then
     * refreshed against the current icon visibility.
     */
    @Override
    public final boolean set(@NonNull String value, boolean persistValue, boolean reportClick, boolean z3) {
        if (persistValue) {
            persist("persist_on_awhile",
                    env.getModeConfiguration().getModeType()
                            == ModeType.VIDEO_CAPTURE ? PERSIST_KEY_SUPER_MACRO_VIDEO
                                    : PERSIST_KEY_SUPER_MACRO_PHOTO,
                    true, true, value);
        }
        if (reportClick) {
            ReporterWrap.reportClickSmartIcon("SUPERMACRO");
        }
        // Uses the current iconShown, so choosing "on" while the icon is hidden exits instead of
        // entering until handleSuperMacroStatus reports the icon shown.
        onSuperMacroStateChanged(value, iconShown);
        if (firstSetPending) {
            firstSetPending = false;
        }
        return true;
    }

    /**
     * A disabled conflict param forces "off". Otherwise video reads the video key with default
     * "off", and any other mode, or a null env or mode configuration, reads the photo key with
     * default "on".
     */
    @Override
    @Nullable
    public final String get(@NonNull ConflictParamInterface conflictParamInterface) {
        if (conflictParamInterface.isDisabled()) {
            return SUPER_MACRO_OFF;
        }
        boolean isVideoMode = false;
        if (env != null && env.getModeConfiguration() != null
                && env.getModeConfiguration()
                .getModeType() == ModeType.VIDEO_CAPTURE) {
            isVideoMode |= true;
        }
        if (isVideoMode) {
            String videoValue = read("persist_on_awhile",
                    PERSIST_KEY_SUPER_MACRO_VIDEO, true, true, null);
            return videoValue != null ? videoValue : DEFAULT_SUPER_MACRO_VIDEO;
        }
        String photoValue = read("persist_on_awhile",
                PERSIST_KEY_SUPER_MACRO_PHOTO, true, true, null);
        return photoValue != null ? photoValue : DEFAULT_SUPER_MACRO_PHOTO;
    }
}
