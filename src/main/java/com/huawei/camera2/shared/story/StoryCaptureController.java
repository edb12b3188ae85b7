/*
 * Runs a story capture mode in which the user picks a template whose segments each describe one
 * short clip, then records the clips one at a time into a draft. The first shutter press starts
 * the draft and shows the clip time axis. Later presses record the segment at clipIndex:
 * startSegment registers a PlayMusicAndMovementCallback that plays music, drives camera or gimbal
 * movement and arms a timeout. When the video is saved, onVideoSaved files it into the clip list,
 * review page and persisted draft. active() must run before capture() because it sets mode and
 * attributes, and deactive() undoes its registrations. The shared state is the static clipManager,
 * clipIndex, the time-axis and recording flags, and three template fields whose precedence
 * getCurrentTemplate resolves.
 */
package com.huawei.camera2.shared.story;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.media.MediaPlayer;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraSwitchControllerInterface;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.internal.BaseFlow;
import com.huawei.camera2.api.internal.BaseIxdeZoFlowImpl;
import com.huawei.camera2.api.internal.OrientationFreezer;
import com.huawei.camera2.api.internal.VideoFlow;
import com.huawei.camera2.api.platform.FullScreenView;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.SimpleFullScreenView;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.gimbal.GimbalCommandInterface;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.BlackScreenService;
import com.huawei.camera2.api.platform.service.CountDownService;
import com.huawei.camera2.api.platform.service.GimbalSdkService;
import com.huawei.camera2.api.platform.service.ModeIndicatorService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionExecutor;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.api.plugin.function.impl.extra.Loadable;
import com.huawei.camera2.api.plugin.mode.DynamicModeGroup;
import com.huawei.camera2.api.uiservice.DrawableModeType;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.OnUiTypeChangedCallback;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.DialogUtil;
import com.huawei.camera2.controller.ModeTabBarController;
import com.huawei.camera2.shared.story.clip.ClipManager;

import app.story.ClipItem;
import app.story.StoryClipManager;
import com.huawei.camera2.shared.story.executor.GimbalMovementExecutor;
import com.huawei.camera2.shared.story.executor.HalMovementExecutor;
import com.huawei.camera2.shared.story.executor.MovementExecutor;
import com.huawei.camera2.shared.story.template.Segment;
import com.huawei.camera2.shared.story.template.Template;
import com.huawei.camera2.shared.story.template.TemplateParser;
import com.huawei.camera2.shared.story.ui.ClipProgressUiUpdater;
import com.huawei.camera2.shared.story.ui.ClipTopBtnLayout;
import com.huawei.camera2.shared.story.ui.ClipsReviewPage;
import com.huawei.camera2.shared.story.ui.ClipsTimeAxis;
import com.huawei.camera2.shared.story.ui.StoryClipPlayer;
import com.huawei.camera2.shared.story.ui.StoryDemoPlayer;
import com.huawei.camera2.storageservice.MediaSaveManager;
import com.huawei.camera2.ui.container.footer.ControlBarSwitcher;
import com.huawei.camera2.ui.container.footer.FooterBar;
import com.huawei.camera2.ui.container.modeswitch.IndicatorBar;
import com.huawei.camera2.ui.element.drawable.layer.CompositeDrawable;
import com.huawei.camera2.ui.element.drawable.layer.PreviewActionDrawable;
import com.huawei.camera2.ui.element.drawable.layer.base.CaptureDrawable;
import com.huawei.camera2.ui.element.drawable.unit.CircleDrawable;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.UiServiceImpl;
import com.huawei.camera2.uiservice.container.FooterBarArea;
import com.huawei.camera2.uiservice.container.TipScreenArea;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.BitmapUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.FileUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.PreviewMarginCalculator;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.RotationUtil;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2ex.CaptureResultEx;
import com.huawei.util.BalProductUtil;
import com.huawei.util.IntegratedModeUtil;
import com.huawei.util.VideoEditorCheckUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class StoryCaptureController {
    /**
     * Used as negative horizontal translations of the top button layout in right-to-left layouts:
     * the larger value for non-phone UI types, the smaller for phones.
     */
    private static final int CLIP_BUTTON_MARGIN_IN_TAH = AppUtil.dpToPixel(32);
    private static final int CLIP_BUTTON_MARGIN = AppUtil.dpToPixel(12);

    /**
     * Read by getClipTimeMargin and added to the preview bottom: the phone value is used as is,
     * while the two others are returned negated, so on other UI types they shrink the offset
     * instead of growing it.
     */
    private static final int TIME_AXIS_MARGIN_TIP_BOTTOM = AppUtil.dpToPixel(8);
    private static final int TIME_AXIS_MARGIN_TIP_BOTTON_TAH = AppUtil.dpToPixel(72);
    private static final int TIME_AXIS_MARGIN_TIP_BOTTON_BAL = AppUtil.dpToPixel(54);

    private static final String TAG = StoryCaptureController.class.getSimpleName();
    /**
     * Preference keys in the "persist_never_restore" store: capture() writes them when a new draft
     * starts, and restoreDraft, initDraftTemplate, getPersistTemplate, getCurrentSegment and
     * getCurrentTemplate(String) read them back to find the last draft.
     */
    private static final String LAST_DRAFT_SAVE_PATH = "last_draft_save_path";
    private static final String LAST_DRAFT_STORY_ID = "last_story_id";
    private static final String FROM_TYPE_STORY = "Story";
    /**
     * Returned by getNextClipIndex and isShootBeforeClipIndex when no matching clip exists;
     * callers compare against it instead of checking for negatives.
     */
    private static final int INVALID_CLIP_INDEX = -1;
    private static final String TEMPLATE_USE_SUCCESS = "1";
    /**
     * Delay in milliseconds before a gimbal connection is applied; a second onConnected inside
     * this window replaces the first.
     */
    private static final int SHOW_CONNECTED_STATUS_DELAY = 300;
    /**
     * Added to the segment duration for the shutter countdown; the recording timeout in
     * onCaptureProcessStarted adds the same 300 ms as a literal.
     */
    private static final long RECORD_DURATION_OFFSET_MS = 300;

    /**
     * Inserted when a recording completes and removed after post-processing completes, so user
     * actions are held back while the clip is being saved.
     */
    private final UserActionBarrier allEventBarrier = new UserActionBarrier(UserActionBarrier.Type.ALL);

    private final PlatformService platformService;
    private final CameraService cameraService;
    private final Context context;

    /**
     * Static, so every controller instance and the static getter share one manager; each
     * constructor call replaces it with a new one.
     */
    private static StoryClipManager clipManager;

    private ModeConfiguration attributes;
    private ClipsTimeAxis clipsTimeAxis;
    private ClipsReviewPage clipsReviewPage;
    private ClipTopBtnLayout clipTopBtnLayout;
    private Mode mode;

    /**
     * True from enterTimeAxisStatus until exitTimeAxisStatus; decides whether a shutter press
     * starts a draft or records a segment.
     */
    private boolean isClipsTimeAxisShown;
    /**
     * Set in onCaptureProcessPrepare and cleared when the capture completes, fails or is
     * cancelled; while it is true, the shutter and exit paths stop the recording instead of acting
     * normally.
     */
    private boolean isInRecording = false;
    /**
     * Set by isShotModeChange when the next segment needs a different camera or shot mode; then
     * checkSegmentShowState shows the current clip's result instead of advancing, and the review
     * page's hide handler skips the automatic preview.
     */
    private boolean isGotoClipIndex = false;
    /**
     * Index of the segment being previewed or recorded; it also picks the storage path, the
     * capture parameter and the segment used for movement.
     */
    private int clipIndex = 0;

    /**
     * Main-thread handler for the recording timeout and the delayed gimbal runnables, so
     * removeCallbacks on the same runnables cancels them.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private MediaPlayer player;
    private StoryClipPlayer storyClipPlayer;
    private ClipProgressUiUpdater clipProgressUiUpdater = new ClipProgressUiUpdater();
    /**
     * Precedence in getCurrentTemplate is draft, then engaged, then user-selected; engagedTemplate
     * is copied from the user selection when the time axis appears, so a template change during a
     * draft does not swap the template being shot.
     */
    private Template draftTemplate;
    private Template engagedTemplate;
    private Template userSelectedTemplate;
    private Loadable.OnLoadingFinishListener playAndReset;
    private AlertDialog dialog;

    private List<Template> templates;
    private CameraCaptureProcessCallback playMusicAndDoMovementsDuringRecording;
    /**
     * startSegment sets this to true before recording, so a recording that ends without
     * stopSegment(false) is discarded by onVideoSaved; stopSegment stores its own argument here.
     */
    private boolean isDiscardVideoResult;

    /**
     * Starts as the HAL executor; updateMovementExecutorByGimbalStatus swaps it to the gimbal
     * executor while a gimbal is connected.
     */
    private MovementExecutor movementExecutor = new HalMovementExecutor();

    private boolean isActive;
    /**
     * Cleared each time the review page opens and set by confirm or restart; if the page hides
     * while it is still false, the hide handler moves on to the next clip by itself.
     */
    private boolean hasUserResponsedInReviewPage;
    /**
     * Set when the save button jumps to the editor; deactive then keeps the full-screen view and
     * resets this flag.
     */
    private boolean isAdvanceEnd;

    private UiType uiType;
    /**
     * Starts open; onVideoSaved closes it while it handles a result and opens it again on both
     * paths, and deactive blocks on it so teardown waits for that handling to finish.
     */
    private ConditionVariable showResultLock = new ConditionVariable(true);

    private VideoEditorJumper videoEditorJumper;
    private UiServiceInterface uiService;
    private StoryDemoPlayer storyDemoPlayer;
    private final TemplateParser templateParser;

    private BypassedKeyController bypassedKeyController;
    private GimbalCommandInterface gimbalCommand;

    private ModeConfiguration.ShutterButtonAnimatable stashedShutterDrawable, shutterDrawableStart;
    private CaptureDrawable shutterDrawablePreview;
    /**
     * Tracks whether the top button layout is meant to be in the tab bar; it is updated at once,
     * while the view change is posted to the main thread.
     */
    private boolean mIsShowTopButton;
    /**
     * Given to the demo player as its continue action, so continuing from the demo reloads the
     * saved draft.
     */
    private Runnable restoreDraftRunnable = () -> restoreDraft();

    /**
     * Registered only on fold-display products; when the UI type changes it lays out the review
     * page and time axis again, reapplies the RTL shift if the layout changed, and, when clips
     * exist, freezes again to the orientation persisted for the new UI type.
     */
    private OnUiTypeChangedCallback uiTypeCallback = (newUiType, isChangeLayout) -> {
        uiType = newUiType;
        updateReviewPageLayout();
        updateCliTimeLocation();
        if (isChangeLayout) {
            changeClipTopButtonMirroLayout();
        }
        if (StoryCaptureController.hasClipSaved(clipManager.getClips())) {
            int orientation = RotationUtil.getPersistOrientation(uiType);
            freezeOrientation(orientation, RotationUtil.getSensorOrientation(uiType, orientation));
        }
        uiService.refreshFullScreenView();
    };

    private boolean isEnterDownloadPage = false;
    /**
     * Ends the story session when the user leaves the story mode group: the draft is kept
     * (exitTimeAxisStatus(false, false)), the players are hidden, the callback removes itself, the
     * clip path customizer is cleared and the curve area hidden in active() comes back.
     */
    private ModeSwitchService.ModeSwitchCallback2 exitTimeAxisStatusWhenSwitchOut =
            new ModeSwitchService.ModeSwitchCallback2() {
        @Override
        public void onSwitchModeBegin(@NonNull ModeSwitchService.ModeParam from,
                                      @NonNull ModeSwitchService.ModeParam to) {
            DynamicModeGroup modeGroup = to.dynamicGroup;
            // Switches between modes inside the story group, such as a segment that needs another
            // shot mode, leave the session untouched.
            if (modeGroup == null || !"DynamicStoryModeGroup".equals(modeGroup.getName())) {
                Log.info(TAG, "exitTimeAxisStatus, when switching to " + to.name);
                exitTimeAxisStatus(false, false);
                if (storyClipPlayer != null) {
                    storyClipPlayer.hide();
                }
                storyDemoPlayer.hidePreviewBlackCover();
                platformService.getService(ModeSwitchService.class)
                        .removeModeSwitchCallback2(exitTimeAxisStatusWhenSwitchOut);
                platformService.getService(StorageService.class).setPathCustomizer(null);
                uiService.showContainer(Location.CURVE_AREA, FROM_TYPE_STORY);
            }
        }

        @Override
        public void onSwitchModeEnd() {
            // Clears the download-page flag once any mode switch completes, so later saves switch
            // back to the story group again.
            isEnterDownloadPage = false;
        }
    };

    /**
     * Notes that the user went to the download page, so that onVideoSaved and
     * resetMovementPositionAhead do not switch back to the story mode group.
     */
    private UserActionService.ActionCallback operationCallback = new UserActionService.ActionCallback() {
        @Override
        public void onAction(UserActionService.UserAction action, Object param) {
            if (action == UserActionService.UserAction.ACTION_ENTER_DOWNLOAD) {
                isEnterDownloadPage = true;
            }
        }
    };

    /**
     * Ignored while inactive; an unknown id gives a null template, which updateTemplate drops. The
     * restore flag is passed on as updateTemplate's needGiveUpDraft argument.
     */
    private UiServiceInterface.OnFeatureValueChangedListener onStoryTemplateChangedListener =
            (newValue, isRestore)  -> {
        if (!isActive) {
            return;
        }
        Template template = getTemplateByStoryId(newValue);
        updateTemplate(template, isRestore);
    };

    /**
     * Posted when recording starts, with the segment duration plus 300 ms; it stops and keeps the
     * clip (stopSegment(false)) if recording is still running, and does nothing while the activity
     * is paused.
     */
    private Runnable stopSegmentOnDelayed = () -> {
        if (isActivityPaused()) {
            Log.debug(TAG, "stopSegmentOnTimeoutReached ignored, isActivityPaused=true");
            return;
        }

        if (isInRecording) {
            Log.debug(TAG, "stopSegmentOnTimeoutReached");
            stopSegment(false);
        }
    };

    /**
     * Runs for the discard choice in the exit dialog and through VideoEditorJumper: it reports
     * choice 0, releases all clips, leaves the time axis giving up the draft with the preview
     * shutter, and, only when active, restarts the demo and resets movement to segment 0.
     */
    private Runnable discardAllRunnable = () -> {
        ReporterWrap.reportStoryModeClearChoice(0);
        if (clipManager != null) {
            clipManager.release();
        }
        exitTimeAxisStatus(true, true);
        if (storyClipPlayer != null) {
            storyClipPlayer.hide();
        }
        if (isActive) {
            if (storyDemoPlayer != null) {
                storyDemoPlayer.play(getCurrentTemplate());
            }
            resetMovementPositionAhead(0, true, false);
        }
    };

    /**
     * Logs the vendor story movement status from each completed preview frame, only when it
     * differs from the last value; it is added while recording and removed in stopSegment.
     */
    private CameraCaptureSession.CaptureCallback printAlgoStatus = new CameraCaptureSession.CaptureCallback() {
        private int lastStatus = 0;

        // lastStatus starts at 0, so the first non-zero status is logged, and a missing key or one
        // the device rejects with IllegalArgumentException is treated as no status.
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session,
                                       @NonNull CaptureRequest request,
                                       @NonNull TotalCaptureResult result) {
            Integer statusCurrent;
            try {
                statusCurrent = result.get(CaptureResultEx.HUAWEI_STORY_MOVEMENT_STATUS);
            } catch (IllegalArgumentException exception) {
                statusCurrent = null;
                Log.pass();
            }

            if (statusCurrent == null) {
                return;
            }
            if (lastStatus != statusCurrent) {
                Log.debug(TAG, "storyProcessStatus changed " + lastStatus + "=>" + statusCurrent);
                lastStatus = statusCurrent;
            }
        }
    };

    /**
     * Guards leaving the mode; paths that return true have handled the request themselves, and the
     * exit runnable is only run directly when no dialog is needed.
     */
    private ModeIndicatorService.ExitBarrier exitModeBarrier = new ModeIndicatorService.ExitBarrier() {
        @Override
        public boolean check(@NonNull ModeIndicatorService.ExitModeRunnable runnable) {
            // While recording, a super-slow-motion segment blocks exit without stopping; any other
            // segment is stopped and discarded, and exit is still blocked.
            if (isInRecording) {
                if (getCurrentTemplate().containsSuperSlowMotion(clipIndex)) {
                    return true;
                } else {
                    stopSegment(true);
                }
                return true;
            } else if (!hasClipSaved(clipManager.getClips())) {
                if (isClipsTimeAxisShown) {
                    exitTimeAxisStatus(true, true);
                    if (storyClipPlayer != null) {
                        storyClipPlayer.hide();
                    }
                    storyDemoPlayer.play(getCurrentTemplate());
                    resetMovementPositionAhead(0, true, false);
                    return true;
                }
                return false;
            } else if (dialog != null && dialog.isShowing()) {
                return true;
            }

            // Keep choice: reports choice 1; in integrated story mode it leaves the time axis with
            // the draft kept and stays in the mode, otherwise it runs the original exit.
            Runnable savedrunnable = () -> {
                ReporterWrap.reportStoryModeClearChoice(1);
                if (IntegratedModeUtil.isIntegratedMode("com.huawei.camera2.mode.story.StoryMode")) {
                    doStopWithSave(true);
                } else {
                    runnable.run();
                }
            };

            // The huge area is hidden before the dialog so the dialog is not covered; the dialog
            // is bound to the UI service's dialog wrapper before it is shown.
            if (getCurrentTemplate() != null && isClipsTimeAxisShown) {
                ActivityUtil.getCameraEnvironment(context).get(UiServiceInterface.class).hideHugeArea();
                dialog = DialogUtil.initDialog(context,
                        new DialogUtil.ResWrap(R.string.story_mode_draft_keep,
                                R.string.story_mode_draft_discard,
                                0,
                                0,
                                R.string.story_mode_draft_tip),
                        new DialogUtil.DialogRunnableWrap(savedrunnable,
                                discardAllRunnable,
                                null,
                                null,
                                null));
                uiService.getDialogWrapper().bind(dialog, null);
                dialog.show();
                return true;
            }

            // Reached when clips exist but no time axis is shown; exit proceeds at once and its
            // result is returned.
            return runnable.run();
        }
    };

    private GimbalSdkService gimbalSdkService;
    /**
     * Tracks gimbal connection: tips, toasts and reports happen only while active, but disconnect
     * and failure always clear the command and return to the HAL executor, so movement never
     * targets a lost gimbal.
     */
    private final GimbalSdkService.GimbalConnectionListener gimbalConnectionListener =
            new GimbalSdkService.GimbalConnectionListener() {
        private Runnable pendingRunnable;

        // Only shows the connecting tip; the command is not stored until onConnected's delayed
        // runnable runs.
        @Override
        public void onConnecting() {
            if (context == null || !isActive) {
                return;
            }

            platformService.getService(TipsPlatformService.class)
                    .showTipText(context.getString(R.string.gimbal_connecting));
            ReporterWrap.reportGimbalConnectionStatus(mode.getModeName(), 0);
        }

        @Override
        public void onConnected(GimbalCommandInterface command) {
            if (context == null || !isActive) {
                return;
            }

            // Cancels an earlier pending connect, so two quick onConnected calls apply only the
            // second command, 300 ms after it.
            if (pendingRunnable != null) {
                handler.removeCallbacks(pendingRunnable);
            }
            pendingRunnable = () -> {
                updateUiByGimbalStatus(true);
                gimbalCommand = command;
                updateMovementExecutorByGimbalStatus(gimbalCommand);
                ReporterWrap.reportGimbalConnectionStatus(mode.getModeName(), 1);
                handler.removeCallbacks(pendingRunnable);
            };
            handler.postDelayed(pendingRunnable, SHOW_CONNECTED_STATUS_DELAY);
        }

        // Unlike onConnected, no pending connect runnable is cancelled here.
        @Override
        public void onDisconnected() {
            if (context == null) {
                return;
            }
            if (isActive) {
                platformService.getService(TipsPlatformService.class)
                        .showToast(context.getString(R.string.gimbal_disconnected), 3000);
                ReporterWrap.reportGimbalConnectionStatus(mode.getModeName(), 2);
                updateUiByGimbalStatus(false);
            }
            gimbalCommand = null;
            updateMovementExecutorByGimbalStatus(gimbalCommand);
        }

        @Override
        public void onConnectFailed() {
            if (context == null) {
                return;
            }

            if (isActive) {
                platformService.getService(TipsPlatformService.class)
                        .showToast(context.getString(R.string.gimbal_connect_fail), 3000);
                updateUiByGimbalStatus(false);
                ReporterWrap.reportGimbalConnectionStatus(mode.getModeName(), 3);
            }
            gimbalCommand = null;
            updateMovementExecutorByGimbalStatus(gimbalCommand);
        }
    };

    /**
     * Registered only while a gimbal is connected; it moves the gimbal to the segment's
     * before-shoot position during the shutter countdown and cancels that move if the countdown
     * stops.
     */
    private CountDownService.CountDownCallback setGimbalDuringCountDown = new CountDownService.CountDownCallback() {
        private Runnable pendingRunnable;

        // Does nothing when there is no valid template, clipIndex is past the segment list, or the
        // segment has no gimbal configuration.
        @Override
        public void onCountDownStart(int intervalMS) {
            Template template = getCurrentTemplate();
            if (template == null || !template.isValid() || clipIndex >= template.getSegments().get().size()) {
                return;
            }
            Segment segment = template.getSegments().get().get(clipIndex);
            Segment.GimbalConfig holderScripts = segment.getGimbalConfig();
            if (holderScripts != null) {
                if (pendingRunnable != null) {
                    handler.removeCallbacks(pendingRunnable);
                }
                pendingRunnable = () -> {
                    if (movementExecutor instanceof GimbalMovementExecutor) {
                        ((GimbalMovementExecutor) movementExecutor).setToBeforeShootPosition(segment);
                    }
                };
                // The move runs (2 s minus the configured delay) after countdown start: a delay of
                // 0.5 gives 2000 - 500 = 1500 ms. A delay above 2 gives a negative value, which
                // Handler treats as no delay.
                long delayTime = 2000L
                        - (long) (holderScripts.getDelay() * 1000.0);
                handler.postDelayed(pendingRunnable, delayTime);
            }
        }

        @Override
        public void onCountDownStop(int intervalMS, boolean isCountDownFinish) {
            if (pendingRunnable != null) {
                handler.removeCallbacks(pendingRunnable);
            }
        }
    };

    private BlackScreenService.BlackScreenStateCallback blackScreenStateCallback =
            new BlackScreenService.BlackScreenStateCallback() {
                @Override
                public void onEnter() {
                    if (storyClipPlayer != null) {
                        storyClipPlayer.hide();
                    }
                    storyDemoPlayer.stop();
                    isGotoClipIndex = false;
                }

                @Override
                public void onExit() {
                }
            };

    /**
     * Tags every capture with the template id, the segment number and the gimbal state before the
     * capture flow continues; rank 125 sets its place among the flow's pre-capture handlers.
     */
    private final Mode.CaptureFlow.PreCaptureHandler preCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler() {
        // getCurrentTemplate must not be null here; capture() checks this before any recording
        // starts.
        @Override
        public void handle(@NonNull CaptureParameter captureParameter, @NonNull Promise promise) {
            Template template = getCurrentTemplate();
            String shotType = template.getId();
            // Subject index starts from 1
            captureParameter.addParameter("type", shotType);
            String selectSubject = String.valueOf(clipIndex + 1);
            captureParameter.addParameter("para", selectSubject);
            // Example: clipIndex 2 is sent as para "3"; status is "0" with a gimbal command and
            // "1" without one.
            captureParameter.addParameter("status", (gimbalCommand != null ? "0" : "1"));
            promise.done();
        }

        @Override
        public int getRank() {
            return 125;
        }
    };

    /**
     * The context is cast to Activity for VideoEditorJumper, so it must be an Activity. The static
     * clip manager is replaced before the jumper is built, so the jumper holds this instance's
     * manager.
     */
    StoryCaptureController(@NonNull Context context) {
        this.context = context;
        this.templateParser = TemplateParser.getInstance(context.getApplicationContext());

        cameraService = ActivityUtil.getCameraEnvironment(context).get(CameraService.class);
        platformService = ActivityUtil.getCameraEnvironment(context).get(PlatformService.class);
        uiService = ActivityUtil.getCameraEnvironment(context).get(UiServiceInterface.class);
        uiType = uiService.getUiType();
        // Replaces the shared static manager, so clip state from an earlier controller is not
        // carried over.
        setClipManager(context);

        videoEditorJumper = new VideoEditorJumper((Activity) context, clipManager, discardAllRunnable);
        videoEditorJumper.setRefreshListener(new VideoEditorJumper.OnRefreshListener() {
            @Override
            public void onRefresh(int clipIndex) {
                // Called when returning from the editor: a draft that no longer loads drops the
                // draft template, and then the returned clip is selected and restarted on the
                // review page.
                if (clipManager != null && !clipManager.updateFromDraft() && draftTemplate != null) {
                    draftTemplate.giveUpDraft();
                    draftTemplate = null;
                }
                long currentTime = System.currentTimeMillis();
                // The pause time defaults to Long.MAX_VALUE, so with no stored time the difference
                // is negative and the clip is reselected; after 15 minutes (900000 ms) or more
                // since the pause, the refresh stops before touching the review page.
                long lastTime = SecurityUtil.parseLong(PreferencesUtil.readString("persist_on_awhile",
                        "pause_time", String.valueOf(Long.MAX_VALUE)));
                // Reset the persistence mode after 15 minutes.
                if (currentTime - lastTime >= 15 * 60 * 1000) {
                    Log.error(TAG, "Reset the persistence mode after 15 minutes.");
                    return;
                }
                if (clipsReviewPage != null) {
                    clipsReviewPage.selectClip(clipIndex);
                    clipsReviewPage.restartClip(false);
                }
            }

            @Override
            public void stopWithSave() {
                doStopWithSave(false);
            }

            @Override
            public void onExitTimeAxisStatus() {
                exitTimeAxisStatus(true, false);
            }
        });
        // gimbalSdkService stays null without a platform service; active and deactive check for
        // that before registering.
        if (platformService != null) {
            this.gimbalSdkService = platformService.getService(GimbalSdkService.class);
        }
        bypassedKeyController = new BypassedKeyController(uiService);

        // The story start drawable is used while the time axis is shown and the three-circle
        // preview drawable otherwise; both are swapped by setShutterDrawable and
        // checkSegmentShowState.
        shutterDrawableStart = uiService.createAnimateDrawable(DrawableModeType.MODE_STORY);
        shutterDrawablePreview = new PreviewActionDrawable(context, new CircleDrawable[]{
                new CircleDrawable(context, R.drawable.ic_camera_shutterbutton_photo_out),
                new CircleDrawable(context, R.drawable.ic_camera_shutterbutton_photo_inner),
                new CircleDrawable(context, R.drawable.ic_shutter_story_preview)});
    }

    /**
     * In RTL layouts, non-phone UIs also force RTL direction and shift by the larger margin,
     * phones shift by the smaller one; LTR resets the shift to 0, so a direction change undoes the
     * earlier offset.
     */
    private void changeClipTopButtonMirroLayout() {
        if (clipTopBtnLayout == null) {
            return;
        }
        HandlerThreadUtil.runOnMainThread(true, () -> {
            if (AppUtil.isLayoutDirectionRtl()) {
                if (uiService.getUiType() != UiType.PHONE) {
                    clipTopBtnLayout.getRootView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    clipTopBtnLayout.getRootView().setTranslationX(-CLIP_BUTTON_MARGIN_IN_TAH);
                } else {
                    clipTopBtnLayout.getRootView().setTranslationX(-CLIP_BUTTON_MARGIN);
                }
            } else {
                clipTopBtnLayout.getRootView().setTranslationX(0);
            }
        });
    }

    /**
     * Always returns true whatever the barrier decides; the runnable it passes switches to the
     * photo mode group on the mode-switch thread.
     */
    private boolean checkExitModeBarrier() {
        exitModeBarrier.check(() -> {
            HandlerThreadUtil.runOnModeSwitchThread(() -> {
                ModeSwitchService modeSwitchService = platformService.getService(ModeSwitchService.class);
                modeSwitchService.setCurrentModeGroup("com.huawei.camera2.mode.photo.PhotoMode", false);
            }, true);
            return true;
        });
        return true;
    }

    /**
     * Restores the screen for the current draft after active(): the drawable is set directly
     * without animation. showSegmentPreview returns true only when every clip is filled, so the
     * last clip's result is shown in that case; otherwise the preview already shown needs no
     * full-screen view.
     */
    private void checkSegmentShowState() {
        if (isClipsTimeAxisShown) {
            uiService.setConflictParam(FeatureId.BEAUTY_LEVEL, null, FeatureId.STORY_TEMPLATE);
            attributes.setShutterButtonDrawable(shutterDrawableStart);
            if (!isGotoClipIndex) {
                if (showSegmentPreview(clipIndex, true)) {
                    showSegmentResult(clipManager.getClips().size() - 1);
                } else {
                    uiService.hideFullScreenView();
                }
            } else {
                showSegmentResult(clipIndex);
            }
        } else {
            attributes.setShutterButtonDrawable(shutterDrawablePreview);
        }
    }

    /**
     * Back reports the action and goes through the exit barrier. Save first checks for an empty
     * slot before the last recorded clip and asks the user to shoot it; otherwise it opens the
     * editor and reports the number of valid clips, or -1 when the dialog path was taken.
     */
    private void clipTopBtnClickListener(ClipTopBtnLayout clipTopBtnLayout) {
        clipTopBtnLayout.setCallback(new ClipTopBtnLayout.OnClickListener() {
            @Override
            public void onClickBtnBack() {
                ReporterWrap.atClipPreviewBackAction(0);
                checkExitModeBarrier();
            }

            // Example: clips [filled, empty, filled] give index 1 and the dialog; [filled, filled,
            // empty] give -1 and the editor.
            @Override
            public void onClickBtnSave() {
                int clipIndex = isShootBeforeClipIndex();
                int clipsCount = INVALID_CLIP_INDEX;
                if (clipIndex != INVALID_CLIP_INDEX) {
                    showClipShootDialog(clipIndex);
                } else {
                    isAdvanceEnd = true;
                    videoEditorJumper.gotoVideoEditor(clipsReviewPage.getMargins(), getCurrentTemplate());
                    List<ClipItem> clips = clipManager.getClips();
                    clipsCount = 0;
                    for (int i = 0; i < clips.size(); i++) {
                        ClipItem clip = clips.get(i);
                        if (clip.isValid()) {
                            clipsCount++;
                        }
                    }
                }
                if (getCurrentTemplate() != null) {
                    ReporterWrap.atClipAdvanceSaveAction(getCurrentTemplate().getId(), clipsCount);
                }
            }
        });
    }

    /**
     * Builds the full-screen review page: the save button is hidden when advanced editing is not
     * supported, the time axis gets a copy of the clip list, and only valid clips get a path and
     * thumbnail.
     */
    private ClipsReviewPage createClipReviewPage(final StoryClipManager clipManager, List<ClipItem> clips) {
        final ClipsReviewPage clipsReviewPage = new ClipsReviewPage(
                context, getCurrentTemplate().getId());

        ClipTopBtnLayout clipTopBtnLayout = new ClipTopBtnLayout(context);
        // Confirm moves the search to the clip after the confirmed one; if no empty clip remains,
        // showSegmentPreview returns true and the editor opens with the review page margins.
        boolean isVisable = VideoEditorCheckUtil.isSupportAdvanceEnd(context);
        if (!isVisable) {
            clipTopBtnLayout.hideSaveButton();
        }
        clipsReviewPage.initTimeAxis(new ArrayList<>(clips));

        clipsReviewPage.setTopButtonLayout(clipTopBtnLayout);
        clipTopBtnClickListener(clipTopBtnLayout);

        for (int i = 0; i < clips.size(); i++) {
            ClipItem clip = clips.get(i);
            if (clip.isValid()) {
                clipsReviewPage.updateClip(i, clip.getPath(), clip.loadThumbnail());
            }
        }
        // Both handlers mark the page as answered, so its hide handler does not also advance to
        // another clip.
        clipsReviewPage.setResultListener(new ClipsReviewPage.OnResultListener() {
            public void onConfirm(int clipIndex) {
                hasUserResponsedInReviewPage = true;
                isGotoClipIndex = false;
                int index = clipIndex + 1;
                ReporterWrap.reportStoryModeConfirm(index);
                if (showSegmentPreview(index, true)) {
                    videoEditorJumper.gotoVideoEditor(clipsReviewPage.getMargins(), getCurrentTemplate());
                } else {
                    uiService.hideFullScreenView();
                }
            }

            // Restart deletes the clip and its thumbnail, unfreezes orientation once no clip is
            // left, and, if the draft no longer loads from disk, gives it up and sets the template
            // feature value back to the draft's id; then it previews from the same index.
            public void onRestart(int clipIndex, boolean isReset) {
                hasUserResponsedInReviewPage = true;
                isGotoClipIndex = false;
                clipManager.deleteClip(clipIndex);
                if (!hasClipSaved(clipManager.getClips())) {
                    unfreezeOrientation();
                }
                if (clipsTimeAxis != null) {
                    clipsTimeAxis.putClipBitmap(clipIndex, null);
                }

                // Reads the static field, not the parameter that shares its name.
                if (StoryCaptureController.clipManager != null
                        && !StoryCaptureController.clipManager.updateFromDraft() && draftTemplate != null) {
                    draftTemplate.giveUpDraft();
                    uiService.setFeatureValue(FeatureId.STORY_TEMPLATE, draftTemplate.getId());
                }
                showSegmentPreview(clipIndex, isReset);
                uiService.hideFullScreenView();
            }
        });
        return clipsReviewPage;
    }

    /**
     * Each slot shows its clip duration, and only valid clips get a thumbnail.
     */
    private ClipsTimeAxis createClipsTimeAxis(final StoryClipManager clipManager, List<ClipItem> clips) {
        ClipsTimeAxis clipsTimeAxis = new ClipsTimeAxis(context);
        clipsTimeAxis.setClipCount(clips.size());
        // Tapping an unrecorded slot previews the first empty clip from that index on, wrapping
        // around; tapping a recorded slot opens its result and reports the 1-based index.
        clipsTimeAxis.setListener(clipIndex -> {
            isGotoClipIndex = false;
            ClipItem curClip = clipManager.getClip(clipIndex);
            if ((curClip == null) || !curClip.isValid()) {
                showSegmentPreview(clipIndex, true);
            } else {
                showSegmentResult(clipIndex);
                ReporterWrap.reportStoryModeVideoPreview(clipIndex + 1);
            }
        });

        for (int i = 0; i < clips.size(); i++) {
            ClipItem clip = clips.get(i);
            clipsTimeAxis.setClipTimerText(i, StringUtil.getMilliSecondsString(context, clip.getDuration()));
            if (clip.isValid()) {
                clipsTimeAxis.putClipBitmap(i, clip.loadThumbnail());
            }
        }

        return clipsTimeAxis;
    }

    /**
     * Only a discarded super-slow-motion segment is forced to pause and then stopped; when the
     * segment is kept, this method does nothing.
     */
    private void discardSuperSlowMotionSegment(boolean isDiscardVideoResult, VideoFlow videoFlow) {
        if (videoFlow == null) {
            return;
        }
        if (isDiscardVideoResult) {
            videoFlow.forcePauseState();
            videoFlow.stop();
        }
    }

    /**
     * Leaves the time axis keeping the draft; isExit picks the preview shutter drawable. The demo
     * restarts only while active.
     */
    private void doStopWithSave(boolean isExit) {
        exitTimeAxisStatus(false, isExit);
        if (storyClipPlayer != null) {
            storyClipPlayer.hide();
        }
        if (isActive) {
            storyDemoPlayer.play(getCurrentTemplate());
        }
    }

    /**
     * The top button is shown on every call, but the rest runs once per time-axis session: later
     * calls return before views are rebuilt or conflicts set again.
     */
    private void enterTimeAxisStatus() {
        if (!mIsShowTopButton && clipTopBtnLayout != null) {
            Log.info(TAG, "enterTimeAxisStatus show top button = " + mIsShowTopButton);
            showClipTopButton();
        }

        if (isClipsTimeAxisShown) {
            return;
        }
        isClipsTimeAxisShown = true;
        // Freezes the template for this session: later template changes only update
        // userSelectedTemplate, which getCurrentTemplate ranks below this one.
        engagedTemplate = userSelectedTemplate;

        Log.debug(TAG, "enterTimeAxisStatus");
        initView(clipManager);

        if (clipsTimeAxis != null) {
            updateCliTimeLocation();
            uiService.addUiTypeCallback(clipsTimeAxis);
        }
        ModeTabBarController tabBarController = ActivityUtil.getCameraEnvironment(context)
                .get(ModeTabBarController.class);
        if (tabBarController != null) {
            ModeTabBarController.hideTabBar(tabBarController);
        }

        // Settings and template choice are disabled while recording, and the beauty conflict is
        // lifted; exitTimeAxisStatus sets both back in reverse.
        uiService.setConflictParam(FeatureId.SETTING_ENTRY, new ConflictParam().disable(), FeatureId.CAPTURE_PROCESS);
        uiService.setConflictParam(FeatureId.STORY_TEMPLATE, new ConflictParam().disable(), FeatureId.CAPTURE_PROCESS);
        uiService.setConflictParam(FeatureId.BEAUTY_LEVEL, null, FeatureId.STORY_TEMPLATE);
        HandlerThreadUtil.runOnMainThread(() -> uiService.hideThumbnailView());
        setShutterDrawable(shutterDrawableStart);
    }

    /**
     * The first part (giving up the draft, hiding tips, showing the indicator bar, hiding the top
     * button, clearing engagedTemplate) runs even when no time axis is open; the teardown after
     * the flag check runs once per session.
     */
    private void exitTimeAxisStatus(boolean isGiveUpDraft, boolean isShowPreviewShutter) {
        if (isGiveUpDraft) {
            giveUpDraft();
        }

        if(storyClipPlayer != null){
            storyClipPlayer.hideTopTipArea();
        }

        isGotoClipIndex = false;
        uiService.showContainer(Location.INDICATOR_BAR,FROM_TYPE_STORY);
        if (clipTopBtnLayout != null) {
            Log.info(TAG, "exitTimeAxisStatus hide top button" + mIsShowTopButton);
            hideClipTopButton();
        }
        engagedTemplate = null;
        // Everything below undoes enterTimeAxisStatus: views are removed, the tab bar comes back,
        // orientation is unfrozen, conflicts are restored and the thumbnail returns.
        if (!isClipsTimeAxisShown) {
            return;
        }
        isClipsTimeAxisShown = false;
        Log.debug(TAG, "exitTimeAxisStatus");
        if (clipsTimeAxis != null) {
            uiService.removeViewIn(clipsTimeAxis.getView(), Location.TIP_AREA);
            uiService.removeUiTypeCallback(clipsTimeAxis);
            clipsTimeAxis = null;
        }

        ModeTabBarController tabBarController = ActivityUtil.getCameraEnvironment(context)
                .get(ModeTabBarController.class);
        if (tabBarController != null) {
            ModeTabBarController.showTabBar(tabBarController);
        }

        setClipsTimeAxisViewIndicator(null, null);
        if (clipsReviewPage != null) {
            clipsReviewPage.unregisterUiCallback(uiService);
            clipsReviewPage = null;
        }
        unfreezeOrientation();

        uiService.setConflictParam(FeatureId.SETTING_ENTRY, null, FeatureId.CAPTURE_PROCESS);
        uiService.setConflictParam(FeatureId.STORY_TEMPLATE, null, FeatureId.CAPTURE_PROCESS);
        uiService.setConflictParam(FeatureId.BEAUTY_LEVEL, new ConflictParam().disable(), FeatureId.STORY_TEMPLATE);
        HandlerThreadUtil.runOnMainThread(() -> uiService.showThumbnailView());
        uiService.hideFullScreenView();
        if (isShowPreviewShutter) {
            setShutterDrawable(shutterDrawablePreview);
        }
    }

    /**
     * Freezes the capture flow at the UI orientation and hands the sensor orientation to the
     * editor jumper and movement executor; the clip player gets a mirrored value.
     */
    private void freezeOrientation(int orientation, int senorOrientation) {
        Mode.CaptureFlow captureFlow = mode.getCaptureFlow();
        if (captureFlow instanceof OrientationFreezer) {
            ((OrientationFreezer) captureFlow).freezeOrientation(orientation);
        }
        if (storyClipPlayer != null) {
            // 90 and 270 swap for the clip player, for example 270 becomes 90; any other value,
            // such as 0, is passed on unchanged after a log line.
            if (orientation == 270) {
                orientation = 90;
            } else if (orientation == 90) {
                orientation = 270;
            } else {
                Log.info(TAG, "uiOrientation is not match!");
            }
            storyClipPlayer.setFixedOrientation(orientation);
        }
        videoEditorJumper.setShotOrientation(senorOrientation);
        movementExecutor.setOrientation(senorOrientation);
    }

    public static StoryClipManager getClipManager() {
        return clipManager;
    }

    /**
     * Example: PHONE gives +8 dp, BAL_FOLD gives -54 dp, and every other UI type gives -72 dp.
     */
    private int getClipTimeMargin() {
        if (uiType == UiType.PHONE) {
            return TIME_AXIS_MARGIN_TIP_BOTTOM;
        } else {
            return -((uiType == UiType.BAL_FOLD) ? TIME_AXIS_MARGIN_TIP_BOTTON_BAL
                    : TIME_AXIS_MARGIN_TIP_BOTTON_TAH);
        }
    }

    /**
     * Draft first, so a restored or running draft keeps its template whatever the user selected
     * later; the result is null only when all three are null.
     */
    private Template getCurrentTemplate() {
        if (draftTemplate != null) {
            return draftTemplate;
        } else if (engagedTemplate != null) {
            return engagedTemplate;
        } else {
            return userSelectedTemplate;
        }
    }

    /**
     * Finds the first unrecorded clip at or after startClipIndex, then wraps to the start.
     * Example: [filled, empty, filled, empty] with start 2 gives 3, and with start 4 gives 1. A
     * negative start with a non-empty list gives -1, and so does an empty list.
     */
    private int getNextClipIndex(int startClipIndex, List<ClipItem> clips) {
        for (int i = startClipIndex; i < clips.size(); i++) {
            if (i < 0) {
                return INVALID_CLIP_INDEX;
            }

            ClipItem curClip = clips.get(i);
            if ((curClip != null) && !curClip.isValid()) {
                return i;
            }
        }
        // With startClipIndex more than one past the end, the wrap loop reaches an index outside
        // the list and returns -1 instead of failing on get.
        for (int j = 0; j < startClipIndex; j++) {
            if (j >= clips.size()) {
                return INVALID_CLIP_INDEX;
            }
            ClipItem curClip = clips.get(j);
            if ((curClip != null) && !curClip.isValid()) {
                return j;
            }
        }

        return INVALID_CLIP_INDEX;
    }

    /**
     * Loads templates on first use; a null id or an id no template has gives null.
     */
    private Template getTemplateByStoryId(String storyId) {
        if (templates == null) {
            templates = templateParser.getAllTemplates();
        }
        for (Template template : templates) {
            if (storyId != null && storyId.equals(template.getId())) {
                return template;
            }
        }
        return null;
    }

    /**
     * Reinitialises the clip manager with a null path for the draft template, empties its save
     * directory and marks the draft given up. clipIndex returns to 0 even without a draft.
     */
    private void giveUpDraft() {
        if (draftTemplate != null) {
            Optional<List<Segment>> optional = draftTemplate.getSegments();
            if (optional.isPresent()) {
                clipManager.init(null, draftTemplate.getId(), optional.get());
                ClipManager.clearDirectory(clipManager.getClipSavePath());
                draftTemplate.giveUpDraft();
                draftTemplate = null;
            }
        }
        clipIndex = 0;
    }

    /**
     * True as soon as any clip is valid; an empty list gives false. Orientation freezing and exit
     * prompts depend on this.
     */
    public static boolean hasClipSaved(@NonNull List<ClipItem> clips) {
        for (ClipItem clip : clips) {
            if (clip.isValid()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The flag changes at once while the removal is posted to the main thread, so the flag can be
     * ahead of the view.
     */
    private void hideClipTopButton() {
        mIsShowTopButton = false;
        HandlerThreadUtil.runOnMainThread(true, () -> {
            if (clipTopBtnLayout != null) {
                uiService.removeViewIn(clipTopBtnLayout.getRootView(), Location.TAB_BAR);
            }
        });
    }

    /**
     * Audio recording is turned off for both flow types, since music is played separately by
     * MediaPlayer while recording; each recording is written to the current clip's path and kept
     * out of MediaStore.
     */
    private void initCaptureFlow(Mode.CaptureFlow captureFlow) {
        if (captureFlow instanceof VideoFlow) {
            ((VideoFlow) captureFlow).setNeedAudio(false);
        } else if (captureFlow instanceof BaseIxdeZoFlowImpl) {
            ((BaseIxdeZoFlowImpl) captureFlow).setNeedAudio(false);
        }

        StorageService storageService = platformService.getService(StorageService.class);
        // The path is read at recording time, so it follows clipIndex; an index with no clip gives
        // null.
        storageService.setPathCustomizer(new StorageService.VideoStorePathCustomizer() {
            // Get store path of current clip
            @Override
            @Nullable
            public String getVideoStorePath() {
                ClipItem clip = clipManager.getClip(clipIndex);
                return clip != null ? clip.getPath() : null;
            }

            // Not add video to MediaStore in Story mode
            @Override
            public boolean isAddToMediaStore() {
                return false;
            }
        });

        // Added on every activation of this mode.
        mode.getCaptureFlow().addPreCaptureHandler(preCaptureHandler);
    }

    /**
     * The layout is created once and kept; the RTL shift and click callback are applied again on
     * every activation.
     */
    private void initClipTopButton() {
        if (clipTopBtnLayout == null) {
            clipTopBtnLayout = new ClipTopBtnLayout(context);
        }
        changeClipTopButtonMirroLayout();
        clipTopBtnClickListener(clipTopBtnLayout);
    }

    /**
     * Created once; continuing from the demo runs restoreDraft.
     */
    private void initStoryDemoPlayer() {
        if (storyDemoPlayer == null) {
            storyDemoPlayer = new StoryDemoPlayer(context, uiService, bypassedKeyController);
            storyDemoPlayer.setOnContinueRunnable(restoreDraftRunnable);
        }
    }

    /**
     * Views are built only when missing, so closing the time axis (which nulls them) makes the
     * next session rebuild them from the current clips.
     */
    private void initView(final StoryClipManager clipManager) {
        List<ClipItem> clips = clipManager.getClips();
        if (clipsTimeAxis == null) {
            clipsTimeAxis = createClipsTimeAxis(clipManager, clips);
        }
        if (clipsReviewPage == null) {
            clipsReviewPage = createClipReviewPage(clipManager, clips);
            clipsReviewPage.registerUiCallback(uiService);
            updateReviewPageLayout();
        }

        if (storyClipPlayer != null) {
            storyClipPlayer.restoreToOpenStatus();
        }
    }

    private boolean isActivityPaused() {
        ActivityLifeCycleService service = platformService.getService(ActivityLifeCycleService.class);
        return service.isActivityPaused();
    }

    /**
     * True when no unrecorded clip exists anywhere in the list (the search wraps), so after a save
     * it means every clip is filled, not only that the index is out of range.
     */
    private boolean isInvalidClipIndex(int clipIndex) {
        List<ClipItem> clips = clipManager.getClips();
        int nextClip = getNextClipIndex(clipIndex, clips);
        return (nextClip == INVALID_CLIP_INDEX);
    }

    /**
     * Returns the lowest empty index if it lies before the last recorded clip, else -1. Example:
     * [filled, empty, filled] gives 1, [filled, filled, empty] gives -1, and an all-empty list
     * gives -1 because both indices stay 0.
     */
    private int isShootBeforeClipIndex() {
        int oldestClipIndex = Integer.MAX_VALUE;
        int latestClipIndex = 0;
        List<ClipItem> clips = clipManager.getClips();

        for (int i = 0; i < clips.size(); i++) {
            ClipItem curClip = clips.get(i);
            if (curClip.isValid()) {
                latestClipIndex = i;
            } else {
                oldestClipIndex = Math.min(oldestClipIndex, i);
            }
        }
        if (oldestClipIndex < latestClipIndex) {
            return oldestClipIndex;
        }
        return INVALID_CLIP_INDEX;
    }

    /**
     * Sets isGotoClipIndex when the next empty clip needs a different camera id or shot mode than
     * the current one, so after the mode switch the current result is shown first; it never clears
     * the flag.
     */
    private void isShotModeChange() {
        if (clipManager == null) {
            return;
        }
        Segment currentSegment = getCurrentTemplate().getSegments().get().get(clipIndex);
        int newCilpIndex = getNextClipIndex(clipIndex, clipManager.getClips());
        if (newCilpIndex != INVALID_CLIP_INDEX) {
            Segment nextSegment = getCurrentTemplate().getSegments().get().get(newCilpIndex);
            if (currentSegment.getCameraId() != nextSegment.getCameraId() ||
                !currentSegment.getShotMode().equals(nextSegment.getShotMode())) {
                isGotoClipIndex = true;
            }
        }
    }

    /**
     * Runs on post-process completion or cancellation, with the lock closed until the result is
     * handled. A missing file, an inactive or paused controller, or a discard request deletes the
     * temp file and resets movement on the same clip, resetting only when the activity is not
     * paused.
     */
    private void onVideoSaved() {
        showResultLock.close();
        String videoPath = MediaSaveManager.instance().getTempVideoFilePath();
        // A kept video gets a square thumbnail from its first frame; the time-axis update is
        // posted to the main thread using the index captured now.
        if ((videoPath == null) || !isActive || isActivityPaused() || isDiscardVideoResult) {
            Log.debug(TAG, "Discard video result " + videoPath);
            FileUtil.deleteFile(videoPath);

            resetMovementPositionAhead(clipIndex, !isActivityPaused(), false);
            showResultLock.open();
            return;
        } else {
            Log.debug(TAG, "Show video result " + videoPath);

            // add clip bitmap into ClipsTimeAxis
            Bitmap frameThumbnail = BitmapUtil.getVideoFrame(videoPath, null, 0);
            Bitmap bmp = BitmapUtil.resizeIntoSquareBitmap(frameThumbnail, ClipManager.CLIP_BITMAP_WIDTH);
            final ClipsTimeAxis timeAxis = clipsTimeAxis;
            if (timeAxis != null) {
                final int finalClipIndex = clipIndex;
                HandlerThreadUtil.runOnMainThread(() -> timeAxis.putClipBitmap(finalClipIndex, bmp));
            }

            // Save as draft
            if (clipManager.updateFromDraft()) {
                // The draft is marked saved only if the clip manager still loads it from disk.
                if (draftTemplate != null) {
                    draftTemplate.saveAsDraft();
                }
            }
            if (clipsReviewPage != null) {
                clipsReviewPage.updateClip(clipIndex, videoPath, bmp);

                showSegmentResult(clipIndex);
                // After the last empty clip is filled, the editor opens at once instead of the
                // next preview.
                if (isInvalidClipIndex(clipIndex + 1) && isActive) {
                    videoEditorJumper.gotoVideoEditor(clipsReviewPage.getMargins(), getCurrentTemplate());
                }
            }
        }
        showResultLock.open();

        // Runs after the lock opens and also after a discarded result, so a pending camera or
        // shot-mode change is flagged either way.
        isShotModeChange();

        if (isEnterDownloadPage) {
            return;
        }

        // Switching back to the story group applies the mode the next segment needs; it is skipped
        // once the download page was entered.
        HandlerThreadUtil.runOnModeSwitchThread(() -> {
            ModeSwitchService modeSwitchService = platformService.getService(ModeSwitchService.class);
            modeSwitchService.setCurrentModeGroup("DynamicStoryModeGroup", false);
        }, true);
    }

    /**
     * Maps a segment shot type to the mode class that records it; "story" uses the video mode when
     * the back camera lacks movement support, and any unknown type maps to the story mode.
     */
    public static String parseShotMode(@NonNull String shotType) {
        switch (shotType) {
            case "dual_video":
                return "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode";
            case "normal_video":
                return "com.huawei.camera2.mode.video.VideoMode";
            case "beauty_super_slow_mo":
                return "com.huawei.camera2.mode.superslowmotion.StoryFrontSuperSlowMotionMode";
            case "story":
                if (CameraUtil.isStoryMovementSupported(CameraUtil.getBackCameraCharacteristics())) {
                    return "com.huawei.camera2.mode.story.StoryMode";
                } else {
                    return "com.huawei.camera2.mode.video.VideoMode";
                }
            default:
                return "com.huawei.camera2.mode.story.StoryMode";
        }
    }

    /**
     * Does nothing without a valid template or for an index past the segment list; otherwise it
     * shows the segment duration on the timer.
     */
    private void resetMovementPositionAhead(int clipIndex, boolean doResetMovement, boolean isAnim) {
        Template template = getCurrentTemplate();
        if ((template == null) || !template.isValid() || (clipIndex >= template.getSegments().get().size())) {
            return;
        }

        final Segment segment = template.getSegments().get().get(clipIndex);
        clipProgressUiUpdater.setTimerText(clipsTimeAxis, segment.getDuration());

        // Movement is reset only for "story" shot segments, then the story mode group is applied
        // again, animated when isAnim is true.
        if (doResetMovement) {
            if ("story".equals(segment.getShotMode())) {
                movementExecutor.resetMovement(segment);
            }
            if (isEnterDownloadPage) {
                return;
            }
            HandlerThreadUtil.runOnModeSwitchThread(() -> {
                ModeSwitchService service = platformService.getService(ModeSwitchService.class);
                service.setCurrentModeGroup("DynamicStoryModeGroup", isAnim);
            }, true);
        }
    }

    /**
     * Returns true when it used the shutter press or continue action: either the draft loaded from
     * disk, or it failed to load while a time axis is already open. Without a valid draft template
     * it returns false.
     */
    private boolean restoreDraft() {
        if ((draftTemplate != null) && draftTemplate.isValid()) {
            String draftPath = PreferencesUtil.readString("persist_never_restore"
                    , LAST_DRAFT_SAVE_PATH, null);
            // Loads the draft into the shared manager from the persisted path; a draft that fails
            // to load and has no open time axis is released.
            clipManager.init(draftPath, draftTemplate.getId(), draftTemplate.getSegments().get());
            if (clipManager.updateFromDraft()) {
                Log.debug(TAG, "Data restored from draft, template=" + draftTemplate.getId());
                if (hasClipSaved(clipManager.getClips())) {
                    int orientation = RotationUtil.getPersistOrientation(uiType);
                    freezeOrientation(orientation, RotationUtil.getSensorOrientation(uiType, orientation));
                }
                storyDemoPlayer.stop();
                // showSegmentPreview already enters the time axis when an empty clip remains; when
                // none remains it returns true, so the time axis is entered here and the last
                // clip's result shown.
                if (showSegmentPreview(clipIndex, true)) {
                    enterTimeAxisStatus();
                    showSegmentResult(clipManager.getClips().size() - 1);
                } else {
                    uiService.hideFullScreenView();
                }
                storyDemoPlayer.hidePreviewBlackCover();
                return true;
            }

            // A failed reload keeps an open time axis and only shows the clip player again.
            if (isClipsTimeAxisShown) {
                if (storyClipPlayer != null) {
                    storyClipPlayer.show();
                }
                return true;
            } else {
                clipManager.release();
            }
        }
        return false;
    }

    /**
     * Acts only on half-folded BAL devices and only through UiServiceImpl; despite its name, the
     * value is applied as the tip area's vertical translation.
     */
    private void restoreTranslationForFoldState(int destX) {
        if (!BalProductUtil.isBalHalfFold()) {
            return;
        }
        Container tipArea = null;
        if (this.uiService instanceof UiServiceImpl) {
            tipArea = ((UiServiceImpl) this.uiService).getUiLayoutManager().getContainer(Location.TIP_AREA);
        }
        if (tipArea instanceof TipScreenArea) {
            ((TipScreenArea) tipArea).setTranslationY(destX);
        }
    }

    private static void setClipManager(Context context) {
        clipManager = new StoryClipManager(context);
    }

    /**
     * Works only when the UI service is UiServiceImpl; otherwise nothing happens and the runnable
     * never runs. The runnable runs only if the indicator container's view is an IndicatorBar,
     * which is told to force-show the given view while the time axis is shown.
     */
    private void setClipsTimeAxisViewIndicator(View view, Runnable runnable) {
        if (this.uiService instanceof UiServiceImpl) {
            ((UiServiceImpl) this.uiService).getUiLayoutManager().addContainerGotCallback(Location.INDICATOR_BAR,
                    container -> {
                        View indicatorView = container.getView();
                        if (indicatorView instanceof IndicatorBar) {
                            ((IndicatorBar) indicatorView).forceShowViewIndicator(view, isClipsTimeAxisShown);
                            if (runnable != null) {
                                runnable.run();
                            }
                        }
                    });
        }
    }

    /**
     * Animates from the old drawable on the main thread only when the shutter is an ImageView and
     * an old drawable exists; the new drawable is stored either way.
     */
    private void setShutterDrawable(final ModeConfiguration.ShutterButtonAnimatable animatable) {
        View view = uiService.getShutterButton();
        ModeConfiguration.ShutterButtonAnimatable oldDrawable = attributes.getShutterButtonDrawable();
        if ((view instanceof ImageView) && (oldDrawable != null)) {
            HandlerThreadUtil.runOnMainThread(() -> oldDrawable.switchTo((ImageView) view,
                    oldDrawable, animatable));
        }
        attributes.setShutterButtonDrawable(animatable);
    }

    /**
     * Asks the user to shoot an empty clip that lies before recorded ones; shoot previews from
     * that index, and cancel does nothing.
     */
    private void showClipShootDialog(int clipIndex) {
        Runnable shootRunnable = () -> {
            if (!showSegmentPreview(clipIndex, true)) {
                uiService.hideFullScreenView();
            }
        };
        Runnable cancelRunnable = () -> {
        };
        // An open dialog makes this a no-op, so repeated save taps do not stack dialogs.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        dialog = DialogUtil.initDialog(context,
                new DialogUtil.ResWrap(R.string.go_to_shoot,
                        R.string.clip_shoot_cancel,
                        0,
                        0,
                        R.string.clip_shoot_tips),
                new DialogUtil.DialogRunnableWrap(shootRunnable,
                        cancelRunnable,
                        null,
                        null,
                        null));
        uiService.getDialogWrapper().bind(dialog, null);
    }

    /**
     * Also hides the save button; callers check clipTopBtnLayout for null before calling this.
     */
    private void showClipTopButton() {
        mIsShowTopButton = true;
        HandlerThreadUtil.runOnMainThread(true, () -> {
            uiService.addViewIn(clipTopBtnLayout.getRootView(), Location.TAB_BAR);
            clipTopBtnLayout.hideSaveButton();
        });
    }

    /**
     * Returns true only when no unrecorded clip remains: the clip player is hidden and clipIndex
     * is left unchanged. Otherwise it moves clipIndex to the next empty clip, enters the time
     * axis, shows that segment's demo range, resets movement as asked, and returns false.
     */
    private boolean showSegmentPreview(int selectSegmentIndex, boolean doResetMovement) {
        List<ClipItem> clips = clipManager.getClips();
        int nextClipIndex = getNextClipIndex(selectSegmentIndex, clips);

        Log.debug(TAG, "setSegmentPreview " + selectSegmentIndex + " nextIndex="
                + nextClipIndex);
        // Callers read true as "every clip is filled" and go to the editor or the last result.
        if (nextClipIndex == INVALID_CLIP_INDEX) {
            if (storyClipPlayer != null) {
                storyClipPlayer.hide();
            }
            return true;
        }

        // The previous index is kept to compare shot modes and recorded state with the new clip.
        int oldClipIndex = clipIndex;
        clipIndex = nextClipIndex;
        enterTimeAxisStatus();
        if (clipsTimeAxis != null) {
            clipsTimeAxis.setSelectedIndex(clipIndex);
        }

        Template template = getCurrentTemplate();
        if (storyClipPlayer != null && template != null) {
            Optional<List<Segment>> segmentsOptional = template.getSegments();
            if (segmentsOptional.isPresent() && segmentsOptional.get().size() > clipIndex) {
                Segment nextSegment = segmentsOptional.get().get(clipIndex);
                Segment oldSegment = segmentsOptional.get().get(oldClipIndex);
                storyClipPlayer.setVideoPath(template.getVideoPath()
                        , nextSegment.getDemoBeginOffset(), nextSegment.getDemoEndOffset(),
                        nextSegment.getClipDescriptionId());
                storyClipPlayer.updateLayout(template);

                ClipItem clip = clipManager.getClip(oldClipIndex);
                // The clip tip text is turned off when the previous clip was recorded or the shot
                // mode stays the same.
                if ((clip != null && clip.isValid()) || nextSegment.getShotMode().equals(oldSegment.getShotMode())) {
                    storyClipPlayer.setClipTipsDescription(false);
                }

                storyClipPlayer.show();
            }
        }
        resetMovementPositionAhead(clipIndex, doResetMovement, false);
        return false;
    }

    /**
     * Needs the review page, otherwise it returns at once; the top button is hidden while the page
     * is up.
     */
    private void showSegmentResult(final int selectClipIndex) {
        if (clipsReviewPage == null) {
            return;
        }
        if (storyClipPlayer != null) {
            storyClipPlayer.hide();
        }

        if (clipTopBtnLayout != null)  {
            Log.info(TAG, "showSegmentResult hide top button" + mIsShowTopButton);
            hideClipTopButton();
        }

        hasUserResponsedInReviewPage = false;
        // The page hides the preview and footer, stays up across pause, and routes back presses
        // through the exit barrier.
        uiService.showFullScreenView(new SimpleFullScreenView(clipsReviewPage.getView()) {
            @Override
            public List<FullScreenView.MainUiAears> needHideAreas() {
                ArrayList<FullScreenView.MainUiAears> mainUiAearsList = new ArrayList<>();
                mainUiAearsList.add(FullScreenView.MainUiAears.PREVIEW_AEARS);
                mainUiAearsList.add(FullScreenView.MainUiAears.FOOTER_BAR);
                return mainUiAearsList;
            }

            @Override
            public boolean isHideOnPause() {
                return false;
            }

            @Override
            public boolean onBackPressed() {
                return checkExitModeBarrier();
            }

            @Override
            public void onVisibilityChanged(int visibility) {
                // Keep the review page while it is visible
                uiService.setRetainFullScreenViewCallBack((visibility == View.VISIBLE) ?
                        () -> true : null);
                // On hide without a user answer, the preview moves on: if clipIndex still equals
                // the shown clip, it starts from the next one, e.g. shown 2 and clipIndex 2 gives
                // 3; otherwise it starts from clipIndex. A pending mode change (isGotoClipIndex)
                // skips this.
                if (visibility != View.VISIBLE) {
                    if (!hasUserResponsedInReviewPage && isClipsTimeAxisShown && isActive) {
                        int nextClipIndex = (clipIndex == selectClipIndex)
                                ? selectClipIndex + 1 : clipIndex;
                        if (!isGotoClipIndex) {
                            showSegmentPreview(nextClipIndex, true);
                        }
                    }

                    if (clipsReviewPage != null) {
                        clipsReviewPage.release();
                    }
                } else {
                    if (clipsReviewPage != null) {
                        clipsReviewPage.selectClip(selectClipIndex);
                    }
                }
            }
        });
    }

    /**
     * Sets up and starts recording one segment; its callback is the only path that sets
     * isInRecording and arms the timeout.
     */
    private void startSegment(final String musicFile, final int audioOffset,
                              final Segment segment, CaptureParameter captureParameter) {
        Log.debug(TAG, "startSegment musicPath=" + musicFile
                + ", segment=" + segment);
        ModeConfiguration.ShutterButtonAnimatable drawable = attributes.getShutterButtonDrawable();
        if (drawable instanceof CompositeDrawable) {
            // Example: a 3000 ms segment gives a 3300 ms shutter countdown.
            long countDownTime = segment.getDuration() + RECORD_DURATION_OFFSET_MS;
            ((CompositeDrawable) drawable).setCountDownTime(countDownTime);
        }
        int freezedOrientation;
        // The first clip freezes to the current sticker orientation and saves it with the UI type;
        // later clips reuse the saved orientation, so every clip in a draft shares one
        // orientation.
        if (!hasClipSaved(clipManager.getClips())) {
            freezedOrientation = RotationUtil.getStickerOrientationEvent(ActivityUtil.getBus(context))
                    .getOrientationChanged();
            PreferencesUtil.writeString("persist_never_restore",
                    "last_freezed_orientation", "" + freezedOrientation);
            PreferencesUtil.writeString("persist_never_restore",
                    "last_freezed_uitype", String.valueOf(uiType.ordinal()));
        } else {
            freezedOrientation = RotationUtil.getPersistOrientation(uiType);
        }

        freezeOrientation(freezedOrientation, RotationUtil.getSensorOrientation(uiType, freezedOrientation));

        // Only one music-and-movement callback stays registered; the previous one is removed
        // before the new one is added.
        if (playMusicAndDoMovementsDuringRecording != null) {
            mode.getCaptureFlow().removeCaptureProcessCallback(playMusicAndDoMovementsDuringRecording);
            playMusicAndDoMovementsDuringRecording = null;
        }

        playMusicAndDoMovementsDuringRecording = new PlayMusicAndMovementCallback(musicFile,
                audioOffset, segment);
        mode.getCaptureFlow().addCaptureProcessCallback(playMusicAndDoMovementsDuringRecording);

        // Set before the flow starts, so only an explicit stopSegment(false) keeps the result.
        isDiscardVideoResult = true;
        Mode.CaptureFlow captureFlow = mode.getCaptureFlow();
        if (captureFlow instanceof VideoFlow) {
            ((VideoFlow) captureFlow).start(captureParameter);
        } else if (captureFlow instanceof BaseIxdeZoFlowImpl) {
            ((BaseIxdeZoFlowImpl) captureFlow).start(captureParameter);
        }
    }

    /**
     * Super-slow-motion segments that are kept show loading at once. Video flows stop on the
     * capture callback handler, and other flows stop inline; flows of neither type are not
     * stopped.
     */
    private void stopSegment(boolean discardVideoResult) {
        Log.debug(TAG, "stopSegment discard=" + discardVideoResult);
        isDiscardVideoResult = discardVideoResult;
        final boolean containsSuperSlowMotion = getCurrentTemplate().containsSuperSlowMotion(clipIndex);
        if (!discardVideoResult && containsSuperSlowMotion) {
            HandlerThreadUtil.runOnMainThread(() -> attributes.getShutterButtonDrawable().startLoading());
        }
        final Mode.CaptureFlow captureFlow = mode.getCaptureFlow();
        if (captureFlow instanceof VideoFlow) {
            BaseFlow.getCaptureCallbackHandler().post(() -> {
                if (containsSuperSlowMotion) {
                    discardSuperSlowMotionSegment(discardVideoResult, (VideoFlow) captureFlow);
                } else {
                    ((VideoFlow) captureFlow).stop();
                }
            });
        } else if (captureFlow instanceof BaseIxdeZoFlowImpl) {
            ((BaseIxdeZoFlowImpl) captureFlow).stop();
        }

        // The status logger and timeout are removed here too, so a manual stop leaves no timeout
        // pending.
        mode.getPreviewFlow().removeCaptureCallback(printAlgoStatus);

        handler.removeCallbacks(stopSegmentOnDelayed);
    }

    /**
     * Unfreezes orientation only when no clip has been recorded; a missing manager does nothing.
     */
    private void unFreeOrientationIfNeed() {
        if (clipManager == null) {
            return;
        }
        if (!hasClipSaved(clipManager.getClips())) {
            unfreezeOrientation();
        }
    }

    /**
     * Clears the capture flow freeze when the flow supports it and releases the clip player's
     * fixed orientation.
     */
    private void unfreezeOrientation() {
        Mode.CaptureFlow captureFlow = mode.getCaptureFlow();
        if (captureFlow instanceof OrientationFreezer) {
            ((OrientationFreezer) captureFlow).unfreezeOrientation();
        }
        if (storyClipPlayer != null) {
            storyClipPlayer.setFixedOrientation(null);
        }
    }

    /**
     * Removes the time axis from the tip area, then, once the indicator container exists, places
     * it by UI type: phones embed it in the indicator bar, other types hide that bar and put the
     * axis in the tip area.
     */
    private void updateCliTimeLocation() {
        if (clipsTimeAxis == null) {
            return;
        }
        uiService.removeViewIn(clipsTimeAxis.getView(), Location.TIP_AREA);
        setClipsTimeAxisViewIndicator(null, () -> {
            if (this.uiService.getUiType() == UiType.PHONE) {
                uiService.showContainer(Location.INDICATOR_BAR, FROM_TYPE_STORY);
                setClipsTimeAxisViewIndicator(clipsTimeAxis.getView(), null);
            } else {
                uiService.hideContainer(Location.INDICATOR_BAR, FROM_TYPE_STORY);
                uiService.addViewIn(clipsTimeAxis.getView(), Location.TIP_AREA);
            }
        });
    }

    /**
     * Swaps the executor only on a type mismatch and reinitialises it with the current mode every
     * call, so mode must already be set. Volume keys are passed through only without a gimbal.
     */
    private void updateMovementExecutorByGimbalStatus(GimbalCommandInterface gimbalCommand) {
        if (gimbalCommand == null) {
            if (movementExecutor instanceof GimbalMovementExecutor) {
                movementExecutor = new HalMovementExecutor();
            }
        } else {
            if (movementExecutor instanceof HalMovementExecutor) {
                movementExecutor = new GimbalMovementExecutor(gimbalCommand);
            }
        }
        bypassedKeyController.setEnable(gimbalCommand == null);
        movementExecutor.init(mode, cameraService.getCameraCharacteristics());
    }

    /**
     * Bottom margin is the preview bottom plus getClipTimeMargin; the top margin is 0 for
     * dual-video templates and otherwise computed for a 1.7777778 ratio. A missing template gives
     * a zero resolution array.
     */
    private void updateReviewPageLayout() {
        if (clipsReviewPage == null) {
            return;
        }

        BaseUiModel from = BaseUiModel.from(context);
        Rect previewRect = from.getFixedPreviewPlaceHolderRect().get();
        Rect tabRect = from.getTabBarRect().get();
        Rect switcherRect = from.getFooterBarRect().get();
        // Aligns with the camera switcher: the footer centre minus half the thumbnail frame width.
        int switchCameraMarginTop = (int) (switcherRect.centerY()
                - AppUtil.getDimensionPixelSize(R.dimen.thumbnail_and_switcher_frame_width) * 0.5f);
        Template template = getCurrentTemplate();
        int topMargin = (template != null) && template.containsDualVideo()
                ? 0
                : PreviewMarginCalculator.calculateMarginTop(context, 1.7777778F);

        clipsReviewPage.updateLayoutMargins(previewRect.bottom + getClipTimeMargin(), topMargin,
                switchCameraMarginTop, tabRect.top, template != null ? template.getResolution() : new int[2]);
        clipsReviewPage.setPreviewSize(previewRect.width(),
                from.getUiInfo().get().activityHeight);
    }

    /**
     * Each missing type in the chain (UiServiceImpl, FooterBarArea, FooterBar, ControlBarSwitcher)
     * returns silently, as does lack of camera switch support in story mode.
     */
    private void updateShowingSwitchCamera(boolean isShotShowing) {
        if (!CameraUtil.isCameraSwitchSupportedInStoryMode()) {
            return;
        }
        Container containerControl = null;
        if (this.uiService instanceof UiServiceImpl) {
            containerControl = ((UiServiceImpl) this.uiService).getUiLayoutManager()
                    .getContainer(Location.FOOTER_BAR);
        } else {
            return;
        }

        if (!(containerControl instanceof FooterBarArea)) {
            return;
        }

        View view = containerControl.getView();
        if (!(view instanceof FooterBar)) {
            return;
        }

        CameraSwitchControllerInterface currentCameraSwitchController =
                ((FooterBar) view).getCameraSwitchController();
        if (!(currentCameraSwitchController instanceof ControlBarSwitcher)) {
            return;
        }
        ControlBarSwitcher controlBarSwitcher = (ControlBarSwitcher) currentCameraSwitchController;
        controlBarSwitcher.updateCurrentSwitchCameraInStoryMode(isShotShowing);
    }

    /**
     * Records the new selection and, outside the time axis, applies it: drops a non-persisted
     * draft when asked, disables beauty, and plays the demo once the template has loaded.
     */
    private void updateTemplate(Template template, boolean needGiveUpDraft) {
        Template oldTemplate = this.userSelectedTemplate;
        if (oldTemplate != null) {
            oldTemplate.removeOnLoadingFinishListener(playAndReset);
        }

        boolean isResetClip = false;
        // A resolution change between old and new template makes the later mode-group switch
        // animated.
        if ((oldTemplate != null) && (template != null)) {
            isResetClip = !MathUtil.intArrayEqual(oldTemplate.getResolution(),
                    template.getResolution());
        }

        if (template == null) {
            return;
        }
        this.userSelectedTemplate = template;
        // During a time-axis session only the selection changes; engagedTemplate keeps the session
        // on its own template.
        if (isClipsTimeAxisShown) {
            return;
        } else {
            final Template persistTemplate = getPersistTemplate();
            final boolean resetClip = isResetClip;
            // Only a template different from the persisted draft's gives the draft up, and only
            // for restore-driven changes.
            if (!template.equals(persistTemplate) && needGiveUpDraft) {
                giveUpDraft();
            }
            uiService.setConflictParam(FeatureId.BEAUTY_LEVEL, new ConflictParam().disable(),
                    FeatureId.STORY_TEMPLATE);
            final Template currentTemplate = getCurrentTemplate();
            if (currentTemplate == null) {
                return;
            }

            // Skipped if loading failed or the controller went inactive; movement resets to
            // segment 0 only when no draft is open.
            playAndReset = (isSuccess) -> {
                if (!isSuccess || !isActive) {
                    return;
                }
                storyDemoPlayer.play(currentTemplate);
                if (draftTemplate == null) {
                    resetMovementPositionAhead(0, true, resetClip);
                }
            };
            // A template that has not loaded yet plays when its load finishes; the listener is
            // removed on the next update.
            if (currentTemplate.isValid()) {
                playAndReset.onLoadingFinish(true);
            } else {
                userSelectedTemplate.addOnLoadingFinishListener(playAndReset);
            }
        }
    }

    /**
     * A connected gimbal restricts water-drop timer capture to the single value "2" with
     * modification disabled and adds the countdown callback; disconnecting lifts the restriction
     * and removes the callback.
     */
    private void updateUiByGimbalStatus(boolean isGimbalActive) {
        Log.info(TAG, "updateUiByGimbalStatus: isGimbalActive = " + isGimbalActive);
        if (isGimbalActive) {
            platformService.getService(TipsPlatformService.class).hideTipText();
            platformService.getService(TipsPlatformService.class)
                    .showToast(context.getString(R.string.gimbal_connected), 3000);
            uiService.setConflictParam(FeatureId.WATER_DROP_TIMER_CAPTURE,
                    new ConflictParam()
                            .setLimitedValueSet(
                                    new ValueSet().setValues(Collections.singletonList("2")))
                            .disableModifiable(0),
                    FeatureId.EXTERNAL_CONFLICT);
            platformService.getService(CountDownService.class).addCallback(setGimbalDuringCountDown);
        } else {
            platformService.getService(TipsPlatformService.class).hideTipText();
            uiService.setConflictParam(FeatureId.WATER_DROP_TIMER_CAPTURE, null, FeatureId.EXTERNAL_CONFLICT, false);
            platformService.getService(CountDownService.class).removeCallback(setGimbalDuringCountDown);
        }
    }

    /**
     * Binds the controller to a mode activation; isActive is set only near the end, so
     * discardAllRunnable and listeners that run earlier skip their active-only steps.
     */
    public void active(@NonNull Mode currentMode, @NonNull ModeConfiguration attributes) {
        this.mode = currentMode;

        // The previous attributes get their stashed drawable back before the new ones are stashed,
        // so switching modes does not leave a story drawable behind.
        if (this.attributes != null) {
            this.attributes.setShutterButtonDrawable(stashedShutterDrawable);
        }
        this.attributes = attributes;
        stashedShutterDrawable = attributes.getShutterButtonDrawable();
        uiType = uiService.getUiType();
        initStoryDemoPlayer();
        setTemplates(templateParser.getAllTemplates());
        initClipTopButton();
        if (storyClipPlayer == null) {
            storyClipPlayer = new StoryClipPlayer(context, uiService, bypassedKeyController, platformService);
        }
        updateMovementExecutorByGimbalStatus(null);
        updateUiByGimbalStatus(false);
        platformService.getService(ModeSwitchService.class).addModeSwitchCallback2(exitTimeAxisStatusWhenSwitchOut);
        platformService.getService(ModeIndicatorService.class).setExitModeBarrier(exitModeBarrier);
        platformService.getService(BlackScreenService.class).addCallback(blackScreenStateCallback);
        uiService.hideContainer(Location.CURVE_AREA, FROM_TYPE_STORY);
        // With no persisted template, all clip state is discarded; a valid persisted draft that
        // loads becomes draftTemplate and is restored, except in integrated story mode or during a
        // pending mode change.
        final Template persistTemplate = getPersistTemplate();
        if (persistTemplate == null) {
            discardAllRunnable.run();
        }

        if (initDraftTemplate(persistTemplate)) {
            if (!IntegratedModeUtil.isIntegratedMode("com.huawei.camera2.mode.story.StoryMode") && !isGotoClipIndex) {
                restoreDraft();
            }
        }

        checkSegmentShowState();

        uiService.getFeatureValue(FeatureId.STORY_TEMPLATE, onStoryTemplateChangedListener);

        if (ProductTypeUtil.isFoldDispProduct()) {
            uiService.addUiTypeCallback(uiTypeCallback);
        }

        initCaptureFlow(mode.getCaptureFlow());

        // Gimbal and user-action callbacks are registered only after the flag is set.
        isActive = true;

        if (gimbalSdkService != null) {
            gimbalSdkService.registerGimbalService(gimbalConnectionListener);
        }
        platformService.getService(UserActionService.class).addActionCallback(operationCallback);
        Log.info(TAG, "story mode active");
    }

    /**
     * Returns true when the shutter press was used here, false to let the caller go on. A press
     * while recording ends the segment: super-slow motion is ignored, any other segment is
     * discarded and its abandonment reported.
     */
    public boolean capture(@NonNull CaptureParameter captureParameter) {
        if (isInRecording) {
            if (getCurrentTemplate().containsSuperSlowMotion(clipIndex)) {
                return true;
            } else {
                stopSegment(true);
            }
            ReporterWrap.reportStoryModeRecordingAbandon(clipIndex + 1);
            if (!hasClipSaved(clipManager.getClips())) {
                unfreezeOrientation();
            }
            return true;
        }
        // Outside the time axis a stored draft is restored first, and that press does not record.
        if (!isClipsTimeAxisShown && restoreDraft()) {
            return true;
        }

        Template template = getCurrentTemplate();
        if ((template == null) || !template.isValid()) {
            return false;
        }

        // First press for a new draft: clip manager reset, old files cleared, id and path
        // persisted, then clip 0 is previewed without resetting movement. The draft template is
        // set only after the preview, so getCurrentTemplate uses the selection until then.
        if (!isClipsTimeAxisShown) {
            storyDemoPlayer.stop();
            storyDemoPlayer.hidePreviewBlackCover();
            clipManager.init(null, template.getId(), template.getSegments().get());

            // Clear data at last time as soon as we enter the draft mode.
            ClipManager.clearDirectory(clipManager.getClipSavePath());
            PreferencesUtil.writeString("persist_never_restore", LAST_DRAFT_STORY_ID,
                    template.getId());
            PreferencesUtil.writeString("persist_never_restore",
                    LAST_DRAFT_SAVE_PATH, clipManager.getClipSavePath());

            // showSegmentPreview but not resetMovement
            showSegmentPreview(0, false);
            platformService.getService(TipsPlatformService.class).hideToast();
            draftTemplate = template;
            ReporterWrap.reportStoryModeActionClicked(template.getTitleEn());
            return false;
        }
        if (storyClipPlayer != null) {
            storyClipPlayer.hide();
        }

        // Later presses record the segment at clipIndex, with music starting at the segment's
        // audio offset.
        Segment segment = template.getSegments().get().get(clipIndex);

        String musicPath = template.getMusicPath();

        startSegment(musicPath, (int) segment.getAudioOffset(), segment, captureParameter);

        storyClipPlayer.setClipTipsDescription(true);
        return true;
    }

    /**
     * Clears isActive first so callbacks arriving during teardown skip UI work, then waits for any
     * pending video result.
     */
    public void deactive(boolean isExit) {
        isActive = false;
        // wait until a pending video result has been handled
        showResultLock.block();
        updateUiByGimbalStatus(false);
        if (isInRecording) {
            stopSegment(true);
            isInRecording = false;
        }
        if (clipsReviewPage != null) {
            clipsReviewPage.release();
        }
        // On exit the full-screen view is hidden only while an empty clip remains and the editor
        // was not opened by the save button.
        if (isExit) {
            int indexOfNextClip = getNextClipIndex(0, clipManager.getClips());
            if (indexOfNextClip >= 0 && !isAdvanceEnd) {
                uiService.hideFullScreenView();
            }
            storyDemoPlayer.stop();
            isGotoClipIndex = false;
        }

        if (storyClipPlayer != null) {
            storyClipPlayer.hide();
        }
        isAdvanceEnd = false;
        platformService.getService(ModeIndicatorService.class).setExitModeBarrier(null);
        platformService.getService(BlackScreenService.class).removeCallback(blackScreenStateCallback);
        if (ProductTypeUtil.isFoldDispProduct()) {
            uiService.removeUiTypeCallback(uiTypeCallback);
        }
        if (gimbalSdkService != null) {
            gimbalSdkService.unregisterGimbalService();
        }
        attributes.setShutterButtonDrawable(stashedShutterDrawable);
        platformService.getService(UserActionService.class).removeActionCallback(operationCallback);
        restoreTranslationForFoldState(BalProductUtil.getHalfHeight(context));
    }

    public ClipsTimeAxis getCurrentClipsTimeAxis() {
        return clipsTimeAxis;
    }

    /**
     * Works out which segment the next recording uses, without changing controller state: it reads
     * the persisted draft through a separate clip manager. With a loaded draft, isNewClip gives a
     * fresh normal-video segment; otherwise it gives the next empty clip from clipIndex, or the
     * last segment when all are filled.
     */
    @Nullable
    public Segment getCurrentSegment(String cloneTemplateId, boolean isNewClip) {
        if (templates == null) {
            templates = templateParser.getAllTemplates();
        }

        Segment nextSegmentRef = null;
        Template persistTemplate = getPersistTemplate();
        if (persistTemplate != null) {
            String draftPath = PreferencesUtil
                    .readString("persist_never_restore", LAST_DRAFT_SAVE_PATH, null);
            Optional<List<Segment>> optional = persistTemplate.getSegments();
            if (!optional.isPresent()) {
                return null;
            }
            StoryClipManager clipManager = new StoryClipManager(context);
            clipManager.init(draftPath, persistTemplate.getId(), optional.get());
            if (clipManager.updateFromDraft()) {
                if (isNewClip) {
                    Segment videoSegment = new Segment(0);
                    videoSegment.setShotMode("normal_video");
                    return videoSegment;
                }
                int nextClipIndex = getNextClipIndex(clipIndex, clipManager.getClips());
                int segmentSize = optional.get().size();
                if (nextClipIndex >= 0 && nextClipIndex < segmentSize) {
                    return optional.get().get(nextClipIndex);
                } else if (segmentSize > 0) {
                    return optional.get().get(segmentSize - 1);
                }
            }
        }
        // Without a draft, the clone template's segment at clipIndex (while the time axis is
        // shown) or 0 is returned, only when clipIndex is in range; an unknown clone id falls back
        // to the first template's first segment.
        Template storyDemoTemplate = getTemplateByStoryId(cloneTemplateId);
        if (storyDemoTemplate != null) {
            return storyDemoTemplate.getSegments().map((segmentList) -> {
                if ((clipIndex < segmentList.size()) && !segmentList.isEmpty()) {
                    return segmentList.get(isClipsTimeAxisShown ? clipIndex : 0);
                }
                return null;
            }).orElse(null);
        } else if (templates.size() > 0) {
            nextSegmentRef = templates.get(0).getSegments()
                    .map(segmentList -> segmentList.get(0)).orElse(null);
        }
        return nextSegmentRef;
    }

    /**
     * Maps the persisted draft id to a template; no stored id or an unknown id gives null.
     */
    Template getPersistTemplate() {
        String persistStoryId = PreferencesUtil.readString("persist_never_restore", LAST_DRAFT_STORY_ID, null);
        return persistStoryId == null ? null : getTemplateByStoryId(persistStoryId);
    }
    public int getSelectClipIndex() {
        return clipIndex;
    }

    /**
     * Checks a template against the persisted draft path with a temporary ClipManager; on success
     * the template becomes the draft and is marked saved. While recording, a failed check keeps
     * the temporary manager instead of releasing it.
     */
    boolean initDraftTemplate(Template template) {
        if (template != null && template.isValid()) {
            String draftPath = PreferencesUtil.readString("persist_never_restore", LAST_DRAFT_SAVE_PATH, null);
            ClipManager tempClipManager = new ClipManager(context);
            tempClipManager.init(draftPath, template.getId(), template.getSegments().get());
            if (tempClipManager.updateFromDraft()) {
                draftTemplate = template;
                draftTemplate.saveAsDraft();
                return true;
            } else if (!isInRecording) {
                tempClipManager.release();
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Also passed on to the demo player if it exists.
     */
    public void setTemplates(List<Template> templates) {
        this.templates = templates;
        if (storyDemoPlayer != null) {
            storyDemoPlayer.setTemplates(templates);
        }
    }

    /**
     * Reinitialises the shared static clip manager from the persisted draft as a side effect;
     * returns that template when the draft loads, otherwise the clone template, or the first
     * template when the clone id is unknown.
     */
    public Template getCurrentTemplate(String cloneTemplateId) {
        if (templates == null) {
            templates = templateParser.getAllTemplates();
        }
        Template persistTemplate = getPersistTemplate();
        if (persistTemplate != null && persistTemplate.isValid()) {
            String draftPath = PreferencesUtil
                    .readString("persist_never_restore", LAST_DRAFT_SAVE_PATH, null);
            clipManager.init(draftPath, persistTemplate.getId(), persistTemplate.getSegments().get());
            if (clipManager.updateFromDraft()) {
                return persistTemplate;
            }
        }
        Template cloneTemplate = getTemplateByStoryId(cloneTemplateId);
        return cloneTemplate != null ? cloneTemplate : templates.get(0);
    }

    /**
     * Ties one segment's recording lifecycle to music playback, movement, UI locking and the
     * timeout; startSegment creates one per recording.
     */
    private class PlayMusicAndMovementCallback extends CameraCaptureProcessCallback {
        private final String musicPath;
        private final int audioOffset;
        private final Segment segment;

        PlayMusicAndMovementCallback(String musicPath, int audioOffset, Segment segment) {
            this.musicPath = musicPath;
            this.audioOffset = audioOffset;
            this.segment = segment;
        }

        /**
         * Normal-video segments update the camera switcher for recording, and the top button is
         * hidden.
         */
        @Override
        public void onCaptureProcessPrepare() {
            isInRecording = true;
            if (getCurrentTemplate().isNormalVideo(clipIndex)) {
                updateShowingSwitchCamera(isInRecording);
            }
            if (clipTopBtnLayout != null)  {
                Log.info(TAG, "onCaptureProcessPrepare hide top button" + mIsShowTopButton);
                hideClipTopButton();
            }
            if (!this.segment.isContainsMovement()) {
                return;
            }

            boolean isHalMovement = movementExecutor instanceof HalMovementExecutor;
        }

        /**
         * Disables time-axis taps and passes the volume keys on, so they do not act on the capture
         * during recording.
         */
        @Override
        public void onCaptureProcessStarted(Mode.UserEventType type) {
            Log.debug(TAG, Log.Domain.WKF, "onCaptureProcessStarted");
            if (clipsTimeAxis != null) {
                clipsTimeAxis.setItemsEnabled(false);
            }

            bypassedKeyController.setBypassedKeys(Arrays.asList(KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP));

            AppUtil.requestAudioFocus();
            // A music file that fails to load is only logged; recording goes on without music.
            if (musicPath != null) {
                try {
                    player = new MediaPlayer();
                    player.setDataSource(musicPath);
                    player.prepare();
                    player.seekTo(this.audioOffset);
                    player.start();
                } catch (IOException e) {
                    Log.debug(TAG, "play music failed. " + CameraUtil.getExceptionMessage(e));
                }
            }

            clipProgressUiUpdater.start(clipsTimeAxis, segment.getDuration());

            // Camera movement runs only for "story" shot segments; other shot types record without
            // it.
            if ("story".equals(segment.getShotMode())) {
                movementExecutor.startMovement(this.segment);
            }

            mode.getPreviewFlow().addCaptureCallback(printAlgoStatus);

            // The timeout is reset on each start: for a 3000 ms segment, stopSegmentOnDelayed
            // fires at 3300 ms and keeps the clip.
            handler.removeCallbacks(stopSegmentOnDelayed);
            handler.postDelayed(stopSegmentOnDelayed, segment.getDuration() + 300);
        }

        /**
         * Ends playback and progress, shows loading and blocks user actions until post-processing
         * completes; the barrier is removed in onCapturePostProcessCompleted.
         */
        @Override
        public void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult result) {
            Log.debug(TAG, Log.Domain.WKF, "onCaptureProcessCompleted");

            platformService.getService(TipsPlatformService.class).hideTipText();

            AppUtil.abandonAudioFocus();

            if (musicPath != null && player != null) {
                player.stop();
            }
            clipProgressUiUpdater.stop();
            HandlerThreadUtil.runOnMainThread(() -> attributes.getShutterButtonDrawable().startLoading());
            handler.removeCallbacks(stopSegmentOnDelayed);

            UserActionExecutor userActionExecutor =
                    (UserActionExecutor) platformService.getService(UserActionService.class);
            userActionExecutor.insertBarrier(allEventBarrier);

            bypassedKeyController.setBypassedKeys(null);

            // Show the clip player again when the recorded video is discarded.
            if (isDiscardVideoResult) {
                // A discarded recording brings the clip player back, because onVideoSaved does not
                // show a result page for it.
                if ((storyClipPlayer != null) && isActive) {
                    storyClipPlayer.show();
                    storyClipPlayer.setClipTipsDescription(false);
                }
            }
            if (!mIsShowTopButton && clipTopBtnLayout != null)  {
                Log.info(TAG, "onCaptureProcessCompleted show top button = " + mIsShowTopButton);
                showClipTopButton();
            }
            isInRecording = false;

            if (getCurrentTemplate().isNormalVideo(clipIndex)) {
                updateShowingSwitchCamera(isInRecording);
            }
        }

        /**
         * Unlike completion, no barrier is inserted; time-axis taps are enabled again here and
         * loading is started and ended at once.
         */
        @Override
        public void onCaptureProcessFailed(CaptureFailure failure) {
            Log.debug(TAG, Log.Domain.WKF, "onCaptureProcessFailed");

            platformService.getService(TipsPlatformService.class).hideTipText();

            AppUtil.abandonAudioFocus();

            if (clipsTimeAxis != null) {
                clipsTimeAxis.setItemsEnabled(true);
            }
            if (musicPath != null && player != null) {
                player.stop();
            }
            clipProgressUiUpdater.stop();
            HandlerThreadUtil.runOnMainThread(() -> {
                attributes.getShutterButtonDrawable().startLoading();
                attributes.getShutterButtonDrawable().completeLoading();
            });
            handler.removeCallbacks(stopSegmentOnDelayed);

            bypassedKeyController.setBypassedKeys(null);
            isInRecording = false;

            if (getCurrentTemplate().isNormalVideo(clipIndex)) {
                updateShowingSwitchCamera(isInRecording);
            }
        }

        /**
         * Restores the clip player and top button as for a discarded result, and unfreezes
         * orientation when no clip exists.
         */
        @Override
        public void onCaptureProcessCanceled() {
            isInRecording = false;
            if (getCurrentTemplate().isNormalVideo(clipIndex)) {
                updateShowingSwitchCamera(isInRecording);
            }

            if (isActive && storyClipPlayer != null) {
                storyClipPlayer.show();
                storyClipPlayer.setClipTipsDescription(false);
            }

            if (!mIsShowTopButton && clipTopBtnLayout != null)  {
                Log.info(TAG, "onCaptureProcessCanceled show top button = " + mIsShowTopButton);
                showClipTopButton();
            }

            platformService.getService(TipsPlatformService.class).hideTipText();

            unFreeOrientationIfNeed();
        }

        /**
         * A cancelled post-process is handled like a completed one, so onVideoSaved still opens
         * the lock and removes the temp file.
         */
        @Override
        public void onCapturePostProcessCanceled() {
            onCapturePostProcessCompleted();
        }

        /**
         * Saves or discards the clip first, then reports template use when the template has a
         * record, removes the action barrier and re-enables the time axis.
         */
        @Override
        public void onCapturePostProcessCompleted() {
            onVideoSaved();
            Template currentTemplate = getCurrentTemplate();
            // TEMPLATE_USE_SUCCESS is reported with the record's id after every post-process,
            // including discarded recordings.
            if (currentTemplate.getRecord() != null) {
                // report template use success
                templateParser.reportTemplateUsage(TEMPLATE_USE_SUCCESS
                        , currentTemplate.getRecord().getHitopId());
            }
            ((UserActionExecutor) platformService.getService(UserActionService.class)).removeBarrier(allEventBarrier);

            if (clipsTimeAxis != null) {
                clipsTimeAxis.setItemsEnabled(true);
            }
            HandlerThreadUtil.runOnMainThread(() -> attributes.getShutterButtonDrawable().completeLoading());
            unFreeOrientationIfNeed();
        }
    }
}
