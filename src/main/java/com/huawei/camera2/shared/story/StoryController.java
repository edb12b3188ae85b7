/*
 * Runs the segmented, template-driven story video mode on top of a host capture mode. activate()
 * binds the controller to a Mode and ModeConfiguration, registers platform callbacks and may
 * restore a saved draft. handleCapture() either starts a new story (fresh clip storage, persisted
 * draft path, first empty slot selected) or records the current segment through a
 * StoryCaptureCallback; that callback plays the template music, animates the time axis and finally
 * hands the file to handleVideoResult, which keeps or deletes it. Shared state such as
 * segmentIndex, timeAxisActive, segmentRecording, discardPending and the static dataManager ties
 * these paths together, and enterTimeAxisStatus/exitTimeAxisStatus swap the shutter drawable,
 * conflict params and review page as the story starts and ends. deactivate() waits on captureLock
 * for any result still being handled before it unregisters everything.
 */
package com.huawei.camera2.shared.story;

import app.belmetra.BypassedKeysController;
import app.belmetra.CameraLogHelper;
import app.belmetra.ExitModeTask;
import app.belmetra.FeatureValueListener;
import app.belmetra.IndexedRunnable;
import app.belmetra.LoadingFinishCallback;
import app.belmetra.StoryContainerCallback;
import app.belmetra.StoryRunnable;
import app.belmetra.StoryTaskRunnable;
import app.belmetra.UiTypeCallback;
import app.belmetra.VideoFlowStopTask;

import app.nordaren.DeferredClickCall;
import app.nordaren.StoryPreviewView;
import app.nordaren.StoryTemplatePlayer;
import app.nordaren.TimeAnimator;

import app.ui.container.FooterBarContainer;
import app.ui.container.PlaceholderContainer;
import app.ui.container.TipScreenArea;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.TotalCaptureResult;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.CommandById;

import com.airbnb.lottie.StepById;
import com.huawei.camera.controller.BackgroundTask;
import com.huawei.camera.controller.CameraSwitchControllerInterface;
import com.huawei.camera.controller.ModeActionRunnable;
import com.huawei.camera.controller.ModuleDispatchTask;
import com.huawei.camera.controller.ShowDispatchTask;
import com.huawei.camera.controller.SwitchRunnable;
import com.huawei.camera.controller.SwitchedActionTask;
import com.huawei.camera.controller.UiDispatchRunnable;
import com.huawei.camera.controller.ZoomTypeAdapter;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.internal.BaseFlow;
import com.huawei.camera2.api.internal.BaseIxdeZoFlowImpl;
import com.huawei.camera2.api.internal.DispatchRunnable;
import com.huawei.camera2.api.internal.DispatchRunnable2;
import com.huawei.camera2.api.internal.OrientationFreezer;
import com.huawei.camera2.api.internal.VideoFlow;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.UiController;
import com.huawei.camera2.api.platform.gimbal.GimbalCommandInterface;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.BlackScreenService;
import com.huawei.camera2.api.platform.service.CountDownService;
import com.huawei.camera2.api.platform.service.GimbalSdkService;
import com.huawei.camera2.api.platform.service.ModeIndicatorService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.OpticalZoomSwitchService;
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
import com.huawei.camera2.api.plugin.mode.DynamicModeGroup;
import com.huawei.camera2.api.uiservice.DrawableModeType;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.DialogUtil;
import com.huawei.camera2.commonui.RunnableRouter;
import com.huawei.camera2.controller.ModeTabBarController;
import com.huawei.camera2.shared.story.executor.MovementExecutor;
import com.huawei.camera2.shared.story.template.Segment;
import com.huawei.camera2.shared.story.template.Template2;
import com.huawei.camera2.shared.story.template.TemplateManager;
import com.huawei.camera2.shared.story.ui.ClipTopBtnLayout;
import com.huawei.camera2.shared.story.ui.ClipsReviewPage;
import com.huawei.camera2.shared.story.ui.ClipsTimeAxis;
import com.huawei.camera2.storageservice.MediaSaveManager;
import com.huawei.camera2.ui.container.footer.ControlBarSwitcher;
import com.huawei.camera2.ui.container.footer.FooterBar;
import com.huawei.camera2.ui.container.modeswitch.IndicatorBar;
import com.huawei.camera2.ui.element.drawable.layer.CompositeDrawable;
import com.huawei.camera2.ui.element.drawable.layer.PreviewActionDrawable;
import com.huawei.camera2.ui.element.drawable.unit.CircleDrawable;
import com.huawei.camera2.ui.model.BaseUiModel;
import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.uiservice.Container;
import com.huawei.camera2.uiservice.UiServiceImpl;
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

import app.gimbal.EffectParametersExecutor;
import app.gimbal.GimbalMovementExecutor;
import app.gimbal.PreviewMovementExecutor;
import app.story.StoryClipManager;
import app.story.ClipItem;
import common.ConflictParamFactory;
import app.uicallback.OrientationChangeTask;
import dialog.DialogCancelTask;
import listeners.TimerValueListener;
import functions.FirstItemFunction;
import app.shortcut.MivoViaModeConfig;
import app.shortcut.ViewAnimUtil;
import support.VideoEditorSupport;
import tripod.VideoHdrOffRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public final class StoryController
{
    public static final int zeroIndex = 0;

    /**
     * Pixel sizes are computed once, at class initialisation, from dp values; they feed the top
     * button translations and the review page bottom margin in updateReviewPageLayout.
     */
    private static final int marginTop32dp = AppUtil.dpToPixel(32);
    private static final int marginBottom72dp = AppUtil.dpToPixel(72);
    private static final int marginBottom54dp = AppUtil.dpToPixel(54);
    private static final int marginSide16dp = AppUtil.dpToPixel(16);
    private static final int marginTop12dp = AppUtil.dpToPixel(12);
    private static final int marginTop18dp = AppUtil.dpToPixel(18);

    /**
     * Inserted when a segment finishes capturing and removed once post-processing completes, so
     * every kind of user action is held back while the clip is being finalised.
     */
    private final UserActionBarrier userActionBarrier = new UserActionBarrier(UserActionBarrier.Type.ALL);

    /**
     * True from the end of activate() until the first step of deactivate(); handleVideoResult,
     * finishStory, clearChoice and the capture callbacks check it so they do not drive UI or
     * playback after the mode has gone.
     */
    boolean storyActive;

    /**
     * Static and replaced by every constructor call, so the clip list seen by static helpers
     * always belongs to the most recently built controller.
     */
    static StoryClipManager dataManager;

    /**
     * getCurrentTemplate() resolves these three in order: the template being recorded (set by
     * handleCapture or loadDraft), then activeTemplate (a copy of defaultTemplate kept only while
     * the time axis is shown), then defaultTemplate (the one last chosen through
     * setCurrentTemplate).
     */
    Template2 currentTemplate;
    private Template2 defaultTemplate;
    private Template2 activeTemplate;

    Mode mode;
    ModeConfiguration modeConfiguration;
    /**
     * The drawable the mode had before story mode replaced it; deactivate() and a repeated
     * activate() put it back on the configuration it came from.
     */
    private ModeConfiguration.ShutterButtonAnimatable originalShutterDrawable;
    final Context context;
    private final TemplateManager templateManager;
    private List<Template2> templates;

    /**
     * Runs before each capture and tags the request with the template id, the 1-based segment
     * number and the gimbal state; for segmentIndex 2 "para" becomes "3", and "status" is "0"
     * while a gimbal command interface is attached and "1" otherwise. promise.done() lets the
     * capture continue.
     */
    private final Mode.CaptureFlow.PreCaptureHandler preCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler()
    {
        @Override
        public int getRank()
        {
            return 125;
        }

        @Override
        public void handle(@NonNull CaptureParameter parameter, @NonNull Promise promise)
        {
            Template2 template = getCurrentTemplate();
            parameter.addParameter("type", template.getTemplateId());
            parameter.addParameter("para", String.valueOf(segmentIndex + 1));
            parameter.addParameter("status", gimbalCommandInterface != null ? "0" : "1");
            promise.done();
        }
    };

    /**
     * Set in onCaptureProcessPrepare and cleared by the cancel, complete and fail callbacks or by
     * deactivate(); a second shutter press while it is true becomes a stop request in
     * handleCapture.
     */
    private boolean segmentRecording = false;

    /**
     * Mirrors the top button visibility that was last requested, so the capture callbacks only
     * post a show when it is currently hidden.
     */
    private boolean topButtonShown;
    boolean resultVisible;
    /**
     * Set through access$6600 and read once by deactivate(), which then skips resetting the
     * shutter UI and clears the flag again.
     */
    boolean orientationFrozenOnExit;
    /**
     * Decides in handleVideoResult whether a finished clip is kept; handleCapture sets it to true
     * before recording and, in the shown code, only stopSegment(false) (the timeout path) clears
     * it so the clip is saved.
     */
    private boolean discardPending;
    /**
     * False after activate() and true after deactivate(); while true, exitTimeAxisStatus leaves
     * the beauty-level conflict param alone instead of hiding the control.
     */
    private boolean beautyLevelReset;
    /**
     * Set when the user switches camera with the circle view (or via access$6300); deactivate()
     * clears the beauty-level conflict on leaving only when this stayed false, then resets it.
     */
    private boolean shutterHandled = false;
    /**
     * True only between enterTimeAxisStatus and exitTimeAxisStatus; it separates "no story
     * started" from "recording segments", and most entry points branch on it.
     */
    boolean timeAxisActive;
    /**
     * Set after a clip has been kept; activate() then reopens the result of segmentIndex instead
     * of previewing the next empty slot, and restoring a draft is skipped. Clicks on the time
     * axis, the black screen and exiting the axis clear it.
     */
    boolean axisClickIgnored = false;
    /**
     * Zero-based index of the segment being previewed or recorded; it indexes both the template's
     * segment list and dataManager's clip list.
     */
    int segmentIndex = 0;

    /**
     * Static flag that is true while the full-screen result view is shown; onUiTypeChanged uses it
     * to choose which fold layout runnable to post.
     */
    private static boolean segmentResultShown;

    /**
     * Main-thread handler for the per-segment timeout task and the gimbal countdown runnable.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    private final CameraService cameraService;
    final PlatformService platformService;
    UiServiceInterface uiService;

    private MediaPlayer musicPlayer;
    /**
     * Drives the progress animation on the time axis during a segment; it is restarted on capture
     * start and stopped on completion or failure.
     */
    private TimeAnimator progressController = new TimeAnimator();

    private UiType uiType;
    /**
     * Applies the segment's camera movement; updateMovementExecutor swaps it between the
     * preview-based and gimbal-based executors when a gimbal connects or disconnects.
     */
    MovementExecutor movementExecutor = new PreviewMovementExecutor();
    private GimbalSdkService gimbalSdkService;
    private EffectParametersExecutor effectController = new EffectParametersExecutor();
    GimbalCommandInterface gimbalCommandInterface;
    private BypassedKeysController animationHelper;
    private ClipTopBtnLayout topButtonLayout;
    ClipsReviewPage reviewPage;
    /**
     * Created open; handleVideoResult closes it while it processes a clip and reopens it at the
     * end of both its keep and discard paths, so deactivate()'s block() waits for a result in
     * progress to finish.
     */
    private ConditionVariable captureLock = new ConditionVariable(true);

    private ActivityLifeCycleService lifeCycleService = null;
    /**
     * onPause stops template preview playback; onDestroy unregisters this callback from
     * lifeCycleService, which activate() assigns before adding it.
     */
    private ActivityLifeCycleService.LifeCycleCallback lifeCycleCallback = new ActivityLifeCycleService.LifeCycleCallback()
    {
        @Override
        public void onPause()
        {
            if (templateController != null)
            {
                templateController.stop();
            }
        }

        @Override
        public void onDestroy()
        {
            Log.debug("a", "onDestroy");
            lifeCycleService.removeCallback(lifeCycleCallback);
        }
    };
    private UiTypeCallback uiTypeCallback = new UiTypeCallback(this, 0);
    private StoryRunnable storyRunnable = new StoryRunnable(this, 0);

    ClipsTimeAxis timeAxis;

    private ModeConfiguration.ShutterButtonAnimatable animateDrawable;
    private PreviewActionDrawable previewActionDrawable;

    private boolean userSwitchingMode = false;

    /**
     * Leaving the story mode group for any other mode exits the time axis without resetting the
     * template, stops preview playback, unregisters this callback, drops the story storage path
     * customizer and reshows the curve area that activate() hid.
     */
    private ModeSwitchService.ModeSwitchCallback2 modeSwitchCallback = new ModeSwitchService.ModeSwitchCallback2()
    {
        @Override
        public void onSwitchModeBegin(@NonNull ModeSwitchService.ModeParam oldMode, @NonNull ModeSwitchService.ModeParam newMode)
        {
            DynamicModeGroup dynamicGroup = newMode.dynamicGroup;
            // A null dynamic group counts as leaving story mode as well.
            if (dynamicGroup == null || !"DynamicStoryModeGroup".equals(dynamicGroup.getName()))
            {
                Log.debug("a", "exitTimeAxisStatus, when switching to " + newMode.name);
                exitTimeAxisStatus(false, false);
                if (reviewLayoutController != null)
                {
                    reviewLayoutController.unregisterUiCallback(true);
                }
                HandlerThreadUtil.runOnMainThread(true, new CommandById(templateController, 19));
                platformService.getService(ModeSwitchService.class).removeModeSwitchCallback2(modeSwitchCallback);
                platformService.getService(StorageService.class).setPathCustomizer(null);
                uiService.showContainer(Location.CURVE_AREA, "Story");
            }
        }

        @Override
        public void onSwitchModeEnd()
        {
            userSwitchingMode = false;
        }
    };
    /**
     * Entering the download flow marks a user-driven mode switch so applySegment and
     * handleVideoResult do not force the story mode group back; a circle-view camera switch marks
     * the shutter as handled for deactivate().
     */
    private UserActionService.ActionCallback userActionCallback = new UserActionService.ActionCallback()
    {
        @Override
        public void onAction(UserActionService.UserAction action, Object arg)
        {
            if (action == UserActionService.UserAction.ACTION_ENTER_DOWNLOAD)
            {
                userSwitchingMode = true;
            }
            if (action == UserActionService.UserAction.ACTION_CLICK_CIRCLE_VIEW_SWITCH_CAMERA)
            {
                shutterHandled = true;
            }
        }
    };

    private StoryTemplatePlayer templateController;
    StoryPreviewView reviewLayoutController;
    private FeatureValueListener featureValueListener = new FeatureValueListener(this);
    private TimerValueListener valueChangedListener = new TimerValueListener(this, 1);
    private ModuleDispatchTask moduleDispatchTask = new ModuleDispatchTask(this, 16);
    private StoryTaskRunnable storyTaskRunnable = new StoryTaskRunnable(this, 0);

    private CameraCaptureSession.CaptureCallback captureCallback = new StoryProcessCallback();

    /**
     * Decides how a request to leave the mode is treated. While recording, the segment is stopped
     * and discarded unless its effect is supported, and the exit is held. With no valid clip, an
     * active time axis is exited and template preview restarts at segment 0, while an idle one
     * returns false. A showing dialog holds the exit; with clips on an active axis a confirmation
     * dialog is shown whose positive action is ExitStoryModeRunnable; otherwise the exit runnable
     * runs at once.
     */
    private ModeIndicatorService.ExitBarrier exitBarrier = new StoryExitBarrier(this)
    {
        @Override
        public boolean check(@NonNull ModeIndicatorService.ExitModeRunnable runnable)
        {
            // The review page is released first on every path, so its playback stops even when the
            // exit is then held.
            Optional.ofNullable(reviewPage).ifPresent(ClipsReviewPage::release);
            if (segmentRecording)
            {
                if (getCurrentTemplate().isEffectSupported(segmentIndex))
                {
                    return true;
                }
                stopSegment(true);
                return true;
            }
            if (!hasValidSegment(dataManager.getClips()))
            {
                if (timeAxisActive)
                {
                    exitTimeAxisStatus(true, true);
                    if (reviewLayoutController != null)
                    {
                        reviewLayoutController.unregisterUiCallback(false);
                    }
                    templateController.play(getCurrentTemplate());
                    applySegment(0, true, false);
                    return true;
                }
                return false;
            }
            if (errorDialog != null && errorDialog.isShowing())
            {
                return true;
            }

            ExitStoryModeRunnable task = new ExitStoryModeRunnable(this, runnable);
            if (getCurrentTemplate() != null && timeAxisActive)
            {
                // The huge area is hidden so the confirmation dialog is not covered; the dialog
                // cannot be dismissed by touching outside.
                ActivityUtil.getCameraEnvironment(context).get(UiServiceInterface.class).hideHugeArea();
                DialogUtil.ResWrap detailWrap = new DialogUtil.ResWrap(2131887944, 2131887943, 0, 0, 2131887945);
                DialogUtil.DialogRunnableWrap callbackWrap = new DialogUtil.DialogRunnableWrap(task, storyTaskRunnable, null, null, null);
                errorDialog = DialogUtil.initDialog(context, detailWrap, callbackWrap);
                uiService.getDialogWrapper().bind(errorDialog, null);
                errorDialog.setCanceledOnTouchOutside(false);
                errorDialog.show();
                return true;
            }
            return runnable.run();
        }
    };

    /**
     * One instance is created per recorded segment in handleCapture and carries that segment's
     * music file, music start offset in milliseconds and Segment; handleCapture removes the
     * previous instance before adding a new one, so only the latest segment's callbacks are
     * registered.
     */
    final class StoryCaptureCallback extends CameraCaptureProcessCallback
    {
        final StoryController outer = StoryController.this;
        private final String musicPath;
        private final int seekPosition;
        private final Segment segment;

        StoryCaptureCallback(String musicPath, int seekPosition, Segment segment)
        {
            this.musicPath = musicPath;
            this.seekPosition = seekPosition;
            this.segment = segment;
        }

        /**
         * A cancelled post-process takes the same path as a completed one, so handleVideoResult
         * still decides whether the file is kept or deleted.
         */
        @Override
        public void onCapturePostProcessCanceled()
        {
            onCapturePostProcessCompleted();
        }

        /**
         * Order matters: handleVideoResult first saves or deletes the clip and may show its
         * result, then the barrier inserted on capture completion is removed, time-axis items
         * disabled at capture start are re-enabled, shutter loading ends, and orientation is
         * unfrozen if no clip is left.
         */
        @Override
        public void onCapturePostProcessCompleted()
        {
            handleVideoResult(StoryController.this);
            Template2 template = getCurrentTemplate();
            // Only templates that carry info report their key, with "1" as the first argument.
            if (template.getInfo() != null)
            {
                templateManager.reportDecryptCode("1", template.getInfo().getKey());
            }
            ((UserActionExecutor) platformService.getService(UserActionService.class)).removeBarrier(userActionBarrier);
            if (timeAxis != null)
            {
                timeAxis.setItemsEnabled(true);
            }
            HandlerThreadUtil.runOnMainThread(new ShutterCompleteLoadingRunnable(this));
            exitIfNoValidSegments(StoryController.this);
        }

        /**
         * Recording was cancelled before a file was produced: the recording flag is cleared, the
         * camera switch button is updated for switchable segments, and template preview resumes
         * when story mode is still active.
         */
        @Override
        public void onCaptureProcessCanceled()
        {
            segmentRecording = false;
            if (getCurrentTemplate().isCameraSwitchable(segmentIndex))
            {
                updateCameraSwitchInStoryMode(StoryController.this, segmentRecording);
            }
            if (storyActive && reviewLayoutController != null)
            {
                reviewLayoutController.refreshOnUiThread();
                reviewLayoutController.setPlaybackActive(true);
            }
            if (!topButtonShown && topButtonLayout != null)
            {
                Log.debug("a", "onCaptureProcessCanceled show top button = " + topButtonShown);
                showTopButton(StoryController.this);
            }
            platformService.getService(TipsPlatformService.class).hideTipText();
            exitIfNoValidSegments(StoryController.this);
        }

        /**
         * Capture has finished but post-processing is still to come: music and progress animation
         * stop, the shutter switches to loading, the timeout task is cancelled and user actions
         * are blocked until onCapturePostProcessCompleted removes the barrier.
         */
        @Override
        public void onCaptureProcessCompleted(CaptureParameter parameter, TotalCaptureResult result)
        {
            Log.debug("a", Log.Domain.WKF, "onCaptureProcessCompleted");
            platformService.getService(TipsPlatformService.class).hideTipText();
            AppUtil.abandonAudioFocus();
            if (musicPath != null && musicPlayer != null)
            {
                musicPlayer.stop();
            }
            HandlerThreadUtil.runOnMainThread(true, new SwitchRunnable(progressController, 17));
            HandlerThreadUtil.runOnMainThread(new ShutterStartLoadingRunnable(this));
            mainHandler.removeCallbacks(moduleDispatchTask);
            ((UserActionExecutor) platformService.getService(UserActionService.class)).insertBarrier(userActionBarrier);
            // A null list clears the keys that were bypassed in onCaptureProcessStarted.
            animationHelper.updateBypassedKeys(null);
            // discardPending is true here when recording ended by a discarding stop or was never
            // cleared, so preview playback resumes straight away instead of waiting for a result
            // view.
            if (discardPending && reviewLayoutController != null && storyActive)
            {
                reviewLayoutController.refreshOnUiThread();
                reviewLayoutController.setPlaybackActive(true);
            }
            if (!topButtonShown && topButtonLayout != null)
            {
                Log.debug("a", "onCaptureProcessCompleted show top button = " + topButtonShown);
                showTopButton(StoryController.this);
            }

            segmentRecording = false;
            if (getCurrentTemplate().isCameraSwitchable(segmentIndex))
            {
                updateCameraSwitchInStoryMode(StoryController.this, segmentRecording);
            }
        }

        /**
         * Failure mirrors the completion cleanup (music, animation, timeout, bypassed keys,
         * recording flag) but inserts no user action barrier and re-enables the time-axis items
         * directly.
         */
        @Override
        public void onCaptureProcessFailed(CaptureFailure captureFailure)
        {
            Log.debug("a", Log.Domain.WKF, "onCaptureProcessFailed");
            platformService.getService(TipsPlatformService.class).hideTipText();
            AppUtil.abandonAudioFocus();
            if (timeAxis != null)
            {
                timeAxis.setItemsEnabled(true);
            }
            if (musicPath != null && musicPlayer != null)
            {
                musicPlayer.stop();
            }
            HandlerThreadUtil.runOnMainThread(true, new SwitchRunnable(progressController, 17));
            HandlerThreadUtil.runOnMainThread(new ShutterLoadingRunnable(this));
            mainHandler.removeCallbacks(moduleDispatchTask);
            animationHelper.updateBypassedKeys(null);
            segmentRecording = false;
            if (getCurrentTemplate().isCameraSwitchable(segmentIndex))
            {
                updateCameraSwitchInStoryMode(StoryController.this, segmentRecording);
            }
        }

        /**
         * Runs before recording begins: the recording flag is set so the camera switch button can
         * reflect it, and the top button is hidden for the whole segment.
         */
        @Override
        public void onCaptureProcessPrepare()
        {
            segmentRecording = true;
            if (getCurrentTemplate().isCameraSwitchable(segmentIndex))
            {
                updateCameraSwitchInStoryMode(StoryController.this, segmentRecording);
            }
            if (topButtonLayout != null)
            {
                Log.debug("a", "onCaptureProcessPrepare hide top button" + topButtonShown);
                hideTopButton(StoryController.this);
            }
            // Segments without a movement need no further preparation.
            if (!segment.hasMovement())
            {
                return;
            }
            boolean isPreviewExecutor = movementExecutor instanceof PreviewMovementExecutor;
        }

        /**
         * Recording has started: time-axis items are disabled, two key codes are bypassed, audio
         * focus is taken and the template music is started at this segment's offset.
         */
        @Override
        public void onCaptureProcessStarted(Mode.UserEventType event)
        {
            Log.debug("a", Log.Domain.WKF, "onCaptureProcessStarted");
            if (timeAxis != null)
            {
                timeAxis.setItemsEnabled(false);
            }
            animationHelper.updateBypassedKeys(Arrays.asList(new Integer[]{25, 24}));
            AppUtil.requestAudioFocus();
            if (musicPath != null)
            {
                try
                {
                    // A new player is created for every segment. The previous one is stopped in
                    // the completed or failed callbacks and released here.
                    if (musicPlayer != null)
                    {
                        musicPlayer.release();
                    }
                    musicPlayer = new MediaPlayer();
                    musicPlayer.setDataSource(musicPath);
                    musicPlayer.prepare();
                    // seekPosition comes from the segment's music start, so each segment continues
                    // the soundtrack at its own place rather than from the beginning.
                    musicPlayer.seekTo(seekPosition);
                    musicPlayer.start();
                }
                catch (IOException e)
                {
                    // A music file that cannot be opened only drops the music; the player is
                    // released and cleared and recording goes on.
                    Log.debug("a", "play music failed. " + CameraUtil.getExceptionMessage(e));
                    if (musicPlayer != null)
                    {
                        musicPlayer.release();
                        musicPlayer = null;
                    }
                }
            }
            // The animator, axis and duration are copied to locals before the main-thread lambda
            // is posted, so the lambda keeps the axis as it was when recording started.
            TimeAnimator animator = progressController;
            ClipsTimeAxis axis = timeAxis;
            long duration = segment.getDuration();
            // Any running progress animation is stopped before the new one starts, so two
            // animations never run on the same axis.
            HandlerThreadUtil.runOnMainThread(true, new SwitchRunnable(animator, 17));
            if (axis == null)
            {
                Log.warn("c", Log.Domain.GUI, "timerAxis is null, progress animation was ignored.");
            }
            else
            {
                HandlerThreadUtil.runOnMainThread(true, () -> TimeAnimator.startAnimation(animator, axis, duration));
            }
            // Camera movement is only driven for segments of type "story".
            if ("story".equals(segment.getType()))
            {
                movementExecutor.startMovement(segment);
            }
            // Adds the per-frame capture callback; stopSegment removes it again.
            mode.getPreviewFlow().addCaptureCallback(captureCallback);
            mainHandler.removeCallbacks(moduleDispatchTask);
            // The timeout task fires 300 ms after the segment length, e.g. a 3000 ms segment is
            // given until 3300 ms; completion, failure and stopSegment cancel it, so it only runs
            // if recording is still going.
            mainHandler.postDelayed(moduleDispatchTask, segment.getDuration() + 300L);
        }
    }

    /**
     * The StoryCaptureCallback for the segment being recorded; handleCapture replaces it for every
     * new segment.
     */
    private CameraCaptureProcessCallback captureProcessCallback;

    private final GimbalSdkService.GimbalConnectionListener gimbalListener = new StoryGimbalListener(this);

    /**
     * Registered only while a gimbal is active (see updateUiByGimbalStatus). When the countdown
     * starts, it schedules SegmentApplyRunnable for the current segment 2000 ms minus the gimbal
     * delay later; a delay of 0.5 s gives 1500 ms. A previously scheduled runnable is removed
     * first so only one is pending, and stopping the countdown cancels it.
     */
    private CountDownService.CountDownCallback countDownCallback = new StorySegmentOwner(this)
    {
        private SegmentApplyRunnable pendingApply;

        @Override
        public void onCountDownStart(int remainingTime)
        {
            Template2 template = getCurrentTemplate();
            // Returns quietly while the template is missing or still loading, or when segmentIndex
            // lies past its last segment.
            if (template == null || !template.isLoaded())
            {
                return;
            }
            if (segmentIndex >= template.getSegmentsOptional().get().size())
            {
                return;
            }
            Segment segment = template.getSegmentsOptional().get().get(segmentIndex);
            Segment.GimbalConfig gimbalConfig = segment.getGimbalConfig();
            if (gimbalConfig == null)
            {
                // Segments without gimbal config need nothing scheduled.
                return;
            }
            if (pendingApply != null) {
                mainHandler.removeCallbacks(pendingApply);
            }
            pendingApply = new SegmentApplyRunnable(this, segment);
            mainHandler.postDelayed(pendingApply, 2000L - (long) (gimbalConfig.getDelay() * 1000.0));
        }

        @Override
        public void onCountDownStop(int remainingTime, boolean needLogic)
        {
            if (pendingApply != null)
            {
                mainHandler.removeCallbacks(pendingApply);
            }
        }
    };

    /**
     * When the black screen starts, template preview and its UI callbacks stop and the axis-click
     * flag is reset, so the next activation previews rather than reopening a result.
     */
    private BlackScreenService.BlackScreenStateCallback blackScreenCallback = new BlackScreenService.BlackScreenStateCallback()
    {
        @Override
        public void onEnter()
        {
            if (reviewLayoutController != null)
            {
                reviewLayoutController.unregisterUiCallback(true);
            }
            templateController.stop();
            axisClickIgnored = false;
        }

        @Override
        public void onExit()
        {
        }
    };
    private UiController uiController;
    private LoadingFinishCallback loadingListener;
    private AlertDialog errorDialog;
    VideoEditorJumper videoEditorJumper;

    /**
     * Resolves the camera, platform and UI services from the camera environment of the context and
     * replaces the static clip manager. The context is cast to Activity for the video editor
     * jumper, so it must be an Activity.
     */
    StoryController(@NonNull Context context)
    {
        this.context = context;
        templateManager = TemplateManager.getInstance(context.getApplicationContext());
        cameraService = ActivityUtil.getCameraEnvironment(context).get(CameraService.class);
        platformService = ActivityUtil.getCameraEnvironment(context).get(PlatformService.class);
        uiService = ActivityUtil.getCameraEnvironment(context).get(UiServiceInterface.class);
        uiType = uiService.getUiType();
        dataManager = new StoryClipManager(context);
        videoEditorJumper = new VideoEditorJumper((Activity) context, dataManager, storyTaskRunnable);
        videoEditorJumper.setRefreshListener(new VideoEditorJumper.OnRefreshListener()
        {
            // Called when the video editor reports changes from firstInvalidIndex onward. If the
            // clips can no longer be read from the draft, the recording template and its draft are
            // dropped. If the stored pause time is 15 minutes (900000 ms) or more in the past,
            // e.g. 1200000 ms ago, the review page is not refreshed; a missing pause time defaults
            // to Long.MAX_VALUE, which makes the difference negative, so it never counts as
            // expired.
            @Override
            public void onRefresh(int firstInvalidIndex)
            {
                if (dataManager != null && !dataManager.updateFromDraft() && currentTemplate != null)
                {
                    currentTemplate.clearDraft();
                    currentTemplate = null;
                }

                if (System.currentTimeMillis() - SecurityUtil.parseLong(PreferencesUtil.readString("persist_on_awhile", "pause_time", String.valueOf(Long.MAX_VALUE))) >= 15 * 60 * 1000)
                {
                    Log.error("a", "Reset the persistence mode after 15 minutes.");
                    return;
                }

                if (reviewPage != null)
                {
                    reviewPage.refreshFrom(firstInvalidIndex);
                    reviewPage.setModified(false);
                }
            }

            @Override
            public void stopWithSave()
            {
                finishStory(StoryController.this, false);
            }

            @Override
            public void onExitTimeAxisStatus()
            {
                exitTimeAxisStatus(true, false);
            }
        });

        // The gimbal service is optional; without it no gimbal listener is registered in
        // activate().
        if (platformService != null)
        {
            gimbalSdkService = platformService.getService(GimbalSdkService.class);
        }
        // Shared with the template player and preview view created in activate(), so all of them
        // use one key-bypass state.
        animationHelper = new BypassedKeysController(uiService);
        animateDrawable = uiService.createAnimateDrawable(DrawableModeType.MODE_STORY);
        // Builds the two shutter drawables swapped in by enterTimeAxisStatus (animated) and
        // exitTimeAxisStatus (preview with three circle layers).
        previewActionDrawable = new PreviewActionDrawable(context, new CircleDrawable[]{new CircleDrawable(context, 2131231657), new CircleDrawable(context, 2131231654), new CircleDrawable(context, 2131231835)});
    }

    static void access$10700(StoryController thisArg)
    {
        thisArg.resultVisible = true;
        return;
    }

    static void access$6300(StoryController thisArg)
    {
        thisArg.shutterHandled = true;
        return;
    }

    /**
     * Returns the first empty slot only when it is a gap before a recorded clip, otherwise -1. For
     * [valid, empty, valid] the first empty is 1 and the last valid is 2, so 1 is returned; for
     * [valid, valid, empty] 2 is not below 1, so -1; an all-empty or empty list also gives -1
     * because lastValidIndex stays 0.
     */
    static int findFirstEmptySegmentIndex(StoryController thisArg)
    {
        int firstEmptyIndex = Integer.MAX_VALUE;
        int lastValidIndex = 0;
        ArrayList clips = dataManager.getClips();
        for (int i = 0; i < clips.size(); i++)
        {
            if (((ClipItem) clips.get(i)).isValid())
            {
                lastValidIndex = i;
            }
            else
            {
                firstEmptyIndex = Math.min(firstEmptyIndex, i);
            }
        }
        if (firstEmptyIndex >= lastValidIndex)
        {
            return -1;
        }
        return firstEmptyIndex;
    }

    /**
     * Builds and binds a confirmation dialog whose positive action is an IndexedRunnable for the
     * given segment; while errorDialog is still showing, nothing is rebuilt and the existing
     * dialog stays.
     */
    static void showDiscardDialog(StoryController thisArg, int segmentIndex)
    {
        IndexedRunnable discardTask = new IndexedRunnable(segmentIndex, 0, thisArg);
        DialogCancelTask cancelTask = new DialogCancelTask(1);
        Dialog dialog = thisArg.errorDialog;
        if (dialog == null || !dialog.isShowing())
        {
            DialogUtil.ResWrap detailWrap = new DialogUtil.ResWrap(2131886931, 2131886687, 0, 0, 2131886688);
            DialogUtil.DialogRunnableWrap callbackWrap = new DialogUtil.DialogRunnableWrap(discardTask, cancelTask, null, null, null);
            thisArg.errorDialog = DialogUtil.initDialog(thisArg.context, detailWrap, callbackWrap);
            thisArg.uiService.getDialogWrapper().bind(thisArg.errorDialog, null);
        }
    }

    static void access$6600(StoryController thisArg)
    {
        thisArg.orientationFrozenOnExit = true;
        return;
    }

    static void access$6900(StoryController thisArg)
    {
        thisArg.stopSegment(true);
        return;
    }

    static void access$7500(StoryController thisArg)
    {
        thisArg.applySegment(0, true, false);
        return;
    }

    static void access$9000(StoryController thisArg)
    {
        thisArg.axisClickIgnored = false;
        return;
    }

    static void access$9200(StoryController thisArg)
    {
        thisArg.currentTemplate = null;
        return;
    }

    /**
     * Updates the gimbal-dependent UI and resumes preview playback.
     */
    static void access$8300(StoryController controller, boolean active)
    {
        controller.updateUiByGimbalStatus(active, true);
    }

    /**
     * May return null when no template has been chosen, recorded or restored yet; several callers
     * rely on a non-null result.
     */
    final Template2 getCurrentTemplate()
    {
        if (currentTemplate != null)
        {
            return currentTemplate;
        }
        if (activeTemplate != null)
        {
            return activeTemplate;
        }
        return defaultTemplate;
    }

    public static StoryClipManager getDataManager()
    {
        return dataManager;
    }

    /**
     * Finds the first clip that is not valid (an empty slot) at or after index and, if none, wraps
     * to the clips before index; -1 means no empty slot. For [valid, empty, valid, empty], index 2
     * gives 3 and index 4 gives 1; a null entry is skipped as if valid, and a negative index
     * always gives -1 because the wrap loop does not run.
     */
    private static int findNextValidIndex(int index, ArrayList clips)
    {
        int position = index;
        while (true)
        {
            if (position >= clips.size() || position < 0)
            {
                position = -1;
                break;
            }
            ClipItem clip = (ClipItem) clips.get(position);
            if (clip != null && !clip.isValid())
            {
                break;
            }
            position++;
        }

        if (position == -1)
        {
            // Wrap around and search the clips before the start index
            for (int j = 0; j < index && j < clips.size(); j++)
            {
                ClipItem clip = (ClipItem) clips.get(j);
                if (clip != null && !clip.isValid())
                {
                    return j;
                }
            }
            return position;
        }

        return position;
    }

    /**
     * Loads the template list on first use; a null id or an unknown id returns null.
     */
    private Template2 findTemplateById(String templateId)
    {
        if (templates == null)
        {
            templates = templateManager.getAllTemplates(false);
        }
        for (Template2 template : templates)
        {
            if (templateId != null && templateId.equals(template.getTemplateId()))
            {
                return template;
            }
        }
        return null;
    }

    /**
     * Maps a template id to the class name of the mode that records it; "story" falls back to the
     * plain video mode when the back camera lacks story movement support, and any unknown id maps
     * to the story mode.
     */
    public static String getModeClassName(@NonNull String templateId)
    {
        switch (templateId)
        {
            case "story":
                if (!CameraUtil.isStoryMovementSupported(CameraUtil.getBackCameraCharacteristics()))
                {
                    return "com.huawei.camera2.mode.video.VideoMode";
                }
                return "com.huawei.camera2.mode.story.StoryMode";
            case "dual_video":
                return "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode";
            case "dual_video_front":
                return "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontFrontMode";
            case "dual_video_back":
                return "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode";
            case "normal_video":
                return "com.huawei.camera2.mode.video.VideoMode";
            case "beauty_super_slow_mo":
                return "com.huawei.camera2.mode.superslowmotion.StoryFrontSuperSlowMotionMode";
            default:
                return "com.huawei.camera2.mode.story.StoryMode";
        }
    }

    /**
     * Called when a segment reaches its time limit: the recording is stopped and kept (discard
     * false), unless the activity is paused or nothing is being recorded.
     */
    public static void stopSegmentOnTimeoutReached(StoryController controller)
    {
        if (controller.platformService.getService(ActivityLifeCycleService.class).isActivityPaused())
        {
            Log.debug("a", "stopSegmentOnTimeoutReached ignored, isActivityPaused=true");
        }
        else if (controller.segmentRecording)
        {
            Log.debug("a", "stopSegmentOnTimeoutReached");
            controller.stopSegment(false);
        }
    }

    /**
     * Starts a clean slate for the recording template: the clip manager is reinitialised with no
     * draft path, a new draft directory is created, the template's draft is cleared and
     * currentTemplate is dropped. segmentIndex is reset to 0 even when there was no recording
     * template.
     */
    private void saveCurrentTemplateDraft()
    {
        if (currentTemplate != null)
        {
            Optional<List<Segment>> segments = currentTemplate.getSegmentsOptional();
            if (segments.isPresent())
            {
                dataManager.init(null, currentTemplate.getTemplateId(), segments.get());
                StoryClipManager.createDraftDir(dataManager.getClipSavePath());
                currentTemplate.clearDraft();
                currentTemplate = null;
            }
        }
        segmentIndex = 0;
    }

    /**
     * A user change of the timer while the template defines a non-empty timer is persisted as a
     * flag, after which onStoryTemplateChanged stops applying template timers.
     */
    public static void onTimerCaptureChanged(StoryController controller, boolean changedByUser)
    {
        if (changedByUser)
        {
            String timerValue = controller.getCurrentTemplate().getTimerValue();
            if (!"".equals(timerValue))
            {
                Log.debug("a", "onTimerCaptureChangedListener, templateTimer, " + timerValue);
                PreferencesUtil.writeString("persist_forever", "story_timer_capture_setted_from_user", "true");
            }
        }
    }

    /**
     * Shifts the top button only in right-to-left layouts: PHONE and ALT_MULTI_WINDOW by -12 dp,
     * ALT_FOLD by a fixed -780 px, every other UI type by -32 dp, each also forcing RTL direction
     * except the phone case; left-to-right resets the shift to 0.
     */
    public static void updateTopButtonTranslationX(StoryController controller)
    {
        View view;
        float translationX;
        if (AppUtil.isLayoutDirectionRtl())
        {
            UiType uiType = controller.uiService.getUiType();
            if (uiType != UiType.PHONE && uiType != UiType.ALT_MULTI_WINDOW)
            {
                if (uiType == UiType.ALT_FOLD)
                {
                    controller.topButtonLayout.getRootView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    view = controller.topButtonLayout.getRootView();
                    translationX = -780.0F;
                }
                else
                {
                    controller.topButtonLayout.getRootView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    view = controller.topButtonLayout.getRootView();
                    translationX = -marginTop32dp;
                }
            }
            else
            {
                view = controller.topButtonLayout.getRootView();
                translationX = -marginTop12dp;
            }
        }
        else
        {
            view = controller.topButtonLayout.getRootView();
            translationX = 0.0F;
        }
        view.setTranslationX(translationX);
    }

    /**
     * Returns true when the draft case was handled. If the stored draft cannot be read, an active
     * time axis is just refreshed and true is returned; otherwise the clips are released and false
     * is returned. On success, orientation is re-frozen when a clip exists and the first empty
     * slot is selected; when none is left (setSegmentPreview returns true) the time axis opens on
     * the last clip's result.
     */
    private boolean restoreDraft()
    {
        if (currentTemplate == null || !currentTemplate.isLoaded())
        {
            return false;
        }

        // The draft path persisted in handleCapture when the story was started; null when none was
        // saved.
        String draftPath = PreferencesUtil.readString("persist_never_restore", "last_draft_save_path", null);
        dataManager.init(draftPath, currentTemplate.getTemplateId(), currentTemplate.getSegmentsOptional().get());
        if (!dataManager.updateFromDraft())
        {
            if (timeAxisActive)
            {
                if (reviewLayoutController != null)
                {
                    reviewLayoutController.refreshOnUiThread();
                }
                return true;
            }
            dataManager.release();
            return false;
        }

        Log.debug("a", "Data restored from draft, template=" + currentTemplate.getTemplateId());
        if (hasValidSegment(dataManager.getClips()))
        {
            int persistOrientation = RotationUtil.getPersistOrientation(uiType);
            applyOrientation(persistOrientation, RotationUtil.getSensorOrientation(uiType, persistOrientation));
        }
        templateController.stop();
        if (setSegmentPreview(segmentIndex, true))
        {
            enterTimeAxisStatus();
            showSegmentResult(dataManager.getClips().size() - 1);
        }
        else
        {
            resetShutterAndUi();
        }
        // The template player command is posted after the story UI is set up, on the main thread,
        // in both outcomes.
        HandlerThreadUtil.runOnMainThread(true, new CommandById(templateController, 19));
        return true;
    }

    /**
     * animationType 0 shows the landscape box, 1 hides it, and 2 shows it only for TAH_FULL while
     * the time axis is inactive. Nothing happens when the container at that location is a
     * placeholder.
     */
    private void showLandscapeBox(int animationType, UiType type)
    {
        if (!(uiService instanceof UiServiceImpl) || !(((UiServiceImpl) uiService).getUiLayoutManager().getContainer(
                Location.LANDSCAPE_BOX_AREA) instanceof PlaceholderContainer))
        {
            if (animationType == 1)
            {
                uiService.hideContainer(Location.LANDSCAPE_BOX_AREA, "Story");
            }
            if (animationType == 0)
            {
                uiService.showContainer(Location.LANDSCAPE_BOX_AREA, "Story");
            }
            if (animationType == 2 && type == UiType.TAH_FULL && !timeAxisActive)
            {
                uiService.showContainer(Location.LANDSCAPE_BOX_AREA, "Story");
            }
        }
    }

    /**
     * The view is only removed when both the top button layout and the time axis exist.
     */
    public static void removeTimeAxisView(StoryController controller)
    {
        if (controller.topButtonLayout != null && controller.timeAxis != null)
        {
            controller.uiService.removeViewIn(controller.timeAxis.getView(), Location.TIP_AREA);
        }
    }

    /**
     * Releases the orientation freeze once no recorded clip is left, since orientation is only
     * frozen while the story has content.
     */
    static void exitIfNoValidSegments(StoryController controller)
    {
        StoryClipManager manager = dataManager;
        if (manager != null && !hasValidSegment(manager.getClips()))
        {
            controller.unfreezeOrientation();
        }
    }

    /**
     * Walks from the footer bar container down to its camera switch controller; any step of a
     * different type, or a device without camera switching in story mode, makes this a no-op.
     */
    static void updateCameraSwitchInStoryMode(StoryController controller, boolean isRecording)
    {
        if (CameraUtil.isCameraSwitchSupportedInStoryMode())
        {
            UiServiceInterface uiService = controller.uiService;
            if (uiService instanceof UiServiceImpl)
            {
                Container container = ((UiServiceImpl) uiService).getUiLayoutManager().getContainer(Location.FOOTER_BAR);
                if (container instanceof FooterBarContainer)
                {
                    View view = container.getView();
                    if (view instanceof FooterBar)
                    {
                        CameraSwitchControllerInterface cameraSwitchController = ((FooterBar) view).getCameraSwitchController();
                        if (cameraSwitchController instanceof ControlBarSwitcher)
                        {
                            ((ControlBarSwitcher) cameraSwitchController).updateCurrentSwitchCameraInStoryMode(isRecording);
                        }
                    }
                }
            }
        }
    }

    /**
     * discardPending records the decision for handleVideoResult. Keeping a segment whose effect is
     * supported also posts a BackgroundTask. A VideoFlow is stopped on the capture callback
     * handler thread, a BaseIxdeZoFlowImpl directly. The per-frame callback and the timeout task
     * are removed so neither outlives the segment.
     */
    private void stopSegment(boolean shouldDiscard)
    {
        Log.debug("a", "stopSegment discard=" + shouldDiscard);
        discardPending = shouldDiscard;
        boolean isEffectSupported = getCurrentTemplate().isEffectSupported(segmentIndex);
        if (!shouldDiscard && isEffectSupported)
        {
            HandlerThreadUtil.runOnMainThread(new BackgroundTask(this, 9));
        }
        Mode.CaptureFlow captureFlow = mode.getCaptureFlow();
        if (captureFlow instanceof VideoFlow)
        {
            BaseFlow.getCaptureCallbackHandler().post(new VideoFlowStopTask(this, isEffectSupported, shouldDiscard, captureFlow));
        }
        else if (captureFlow instanceof BaseIxdeZoFlowImpl)
        {
            ((BaseIxdeZoFlowImpl) captureFlow).stop();
        }

        mode.getPreviewFlow().removeCaptureCallback(captureCallback);
        mainHandler.removeCallbacks(moduleDispatchTask);
    }

    /**
     * Leaves the time axis without resetting the template (the flag picks whether the preview
     * shutter drawable is restored) and restarts template preview when story mode is still active.
     */
    static void finishStory(StoryController controller, boolean v1)
    {
        controller.exitTimeAxisStatus(false, v1);
        if (controller.reviewLayoutController != null)
        {
            controller.reviewLayoutController.unregisterUiCallback(true);
        }
        if (controller.storyActive)
        {
            controller.templateController.play(controller.getCurrentTemplate());
        }
    }

    /**
     * Freezes the capture flow at uiOrientation, then mirrors it for the review overlay: 270
     * becomes 90 and 90 becomes 270, while 0 or 180 are passed on unchanged with an info log. The
     * sensor orientation goes to the video editor jumper and the movement executor.
     */
    private void applyOrientation(int uiOrientation, int sensorOrientation)
    {
        Mode.CaptureFlow captureFlow = mode.getCaptureFlow();
        if (captureFlow instanceof OrientationFreezer)
        {
            ((OrientationFreezer) captureFlow).freezeOrientation(uiOrientation);
        }
        if (reviewLayoutController != null)
        {
            if (uiOrientation == 270)
            {
                uiOrientation = 90;
            }
            else if (uiOrientation == 90)
            {
                uiOrientation = 270;
            }
            else
            {
                Log.info("a", "uiOrientation is not match!");
            }
            reviewLayoutController.setRotationOverride(uiOrientation);
        }
        videoEditorJumper.setShotOrientation(sensorOrientation);
        movementExecutor.setOrientation(sensorOrientation);
    }

    /**
     * Lifts the top button by 18 dp on every UI type except ALT_FOLD, then posts a
     * ShowDispatchTask; does nothing before activate() has created the layout.
     */
    private void updateTopButtonLayout()
    {
        if (topButtonLayout == null)
        {
            return;
        }
        topButtonLayout.getRootView().setTranslationY(uiService.getUiType() == UiType.ALT_FOLD ? 0.0F : -marginTop18dp);
        HandlerThreadUtil.runOnMainThread(true, new ShowDispatchTask(this, 14));
    }

    /**
     * Defers the indicator layout change until the indicator bar container is available;
     * StoryContainerCallback then receives the given view and runnable. Passing null for both is
     * how exitTimeAxisStatus resets it.
     */
    private void setIndicatorLayout(LinearLayout timeAxisView, StoryRunnable runnable)
    {
        if (uiService instanceof UiServiceImpl)
        {
            ((UiServiceImpl) uiService).getUiLayoutManager().addContainerGotCallback(Location.INDICATOR_BAR, new StoryContainerCallback(this, timeAxisView, runnable));
        }
    }

    /**
     * Shows the top button even when the axis is already active; the rest runs once per entry. It
     * hides the landscape box, pins activeTemplate, builds the time axis and review page on first
     * use, moves the axis into the indicator area, sets conflict params for the capture process
     * and switches the shutter to the animated drawable.
     */
    private void enterTimeAxisStatus()
    {
        if (!topButtonShown && topButtonLayout != null)
        {
            Log.debug("a", "enterTimeAxisStatus show top button = " + topButtonShown);
            topButtonShown = true;
            HandlerThreadUtil.runOnMainThread(true, new StepById(this, 15));
        }
        if (timeAxisActive)
        {
            return;
        }

        timeAxisActive = true;
        showLandscapeBox(1, uiType);
        activeTemplate = defaultTemplate;
        Log.debug("a", "enterTimeAxisStatus");
        StoryClipManager dataManager$1 = dataManager;
        ArrayList clips = dataManager$1.getClips();
        Context context$1 = context;
        if (timeAxis == null)
        {
            ClipsTimeAxis timeAxisView$1 = new ClipsTimeAxis(context$1);
            timeAxisView$1.setClipCount(clips.size());
            // Tapping a missing or empty clip selects that slot for recording; tapping a recorded
            // clip shows its result and reports its 1-based position.
            timeAxisView$1.setListener(index ->
            {
                axisClickIgnored = false;
                ClipItem clip = dataManager$1.getClip(index);
                if (clip == null || !clip.isValid())
                {
                    setSegmentPreview(index, true);
                    return;
                }
                showSegmentResult(index);
                ReporterWrap.reportStoryModeVideoPreview(index + 1);
            });
            // Each slot's duration label is posted to the main thread; thumbnails of recorded
            // clips are loaded here and only applied on the main thread.
            for (int i = 0; i < clips.size(); i++)
            {
                // Copied to a local so each posted lambda updates its own slot.
                int index = i;
                ClipItem clip = (ClipItem) clips.get(i);
                String length$1 = StringUtil.getMilliSecondsString(context$1, clip.getDuration());
                HandlerThreadUtil.runOnMainThread(new DeferredClickCall(timeAxisView$1, i, length$1, 0));
                if (clip.isValid())
                {
                    Bitmap thumbnail = clip.loadThumbnail();
                    HandlerThreadUtil.runOnMainThread(() ->
                    {
                        ClipsTimeAxis.updateThumbnail(timeAxisView$1, index,
                            thumbnail);
                    });
                }
            }
            timeAxis = timeAxisView$1;
        }
        if (reviewPage == null)
        {
            Template2 current = getCurrentTemplate();
            ClipsReviewPage reviewPage$1 = new ClipsReviewPage(context$1, current.getTemplateId());
            ClipTopBtnLayout topButtonLayout$1 = new ClipTopBtnLayout(context$1);
            // Ask the video editor's provider whether mini movies are supported
            boolean miniMovieSupported = false;
            // The provider is queried only when it is available; a SecurityException or
            // IllegalArgumentException leaves the answer null, and the cursor is always closed.
            if (context$1 != null)
            {
                ContentResolver contentResolver = context$1.getContentResolver();
                Uri uri = Uri.parse("content://com.huawei.videoeditor.CameraMiniMovieProvider/");
                Cursor cursor = null;
                String supported = null;
                try
                {
                    if (VideoEditorSupport.isProviderAvailable(uri))
                    {
                        cursor = contentResolver.query(uri, null, null, null, null);
                        if (cursor != null)
                        {
                            // Every row is read and the last row's "supported" value wins; only
                            // the exact string "true" counts as supported.
                            while (cursor.moveToNext())
                            {
                                supported = cursor.getString(cursor.getColumnIndex("supported"));
                            }
                        }
                    }
                }
                catch (SecurityException e)
                {
                    Log.error("k", "SecurityException" + CameraUtil.getExceptionMessage(e));
                }
                catch (IllegalArgumentException e)
                {
                    Log.error("k", "IllegalArgumentException" + e.getLocalizedMessage());
                }
                finally
                {
                    if (cursor != null)
                    {
                        cursor.close();
                    }
                }
                miniMovieSupported = supported != null && supported.equals("true");
            }
            if (!miniMovieSupported)
            {
                topButtonLayout$1.updateButtons();
            }
            reviewPage$1.initTimeAxis(clips);
            reviewPage$1.setTopButtonLayout(topButtonLayout$1);
            // The button callback is attached after the layout is given to the review page, so
            // both share this layout.
            topButtonLayout$1.setCallback(new ClipTopBtnClickListener(this));
            // Recorded clips are loaded into the review page with their paths and thumbnails;
            // empty slots keep the review page's defaults.
            for (int i = 0; i < clips.size(); i++)
            {
                ClipItem clip = (ClipItem) clips.get(i);
                if (clip.isValid())
                {
                    reviewPage$1.updateClip(i, clip.getPath(), clip.loadThumbnail());
                }
            }
            reviewPage$1.setResultListener(new ClipsReviewResultListener(this, reviewPage$1, dataManager$1));
            reviewPage = reviewPage$1;
            reviewPage$1.registerUiCallback(uiService);
            updateReviewPageLayout();
        }
        if (reviewLayoutController != null)
        {
            reviewLayoutController.registerUiCallback();
        }
        if (timeAxis != null)
        {
            // Removing the axis from the tip area first keeps it from being attached twice when
            // the indicator layout callback adds it back.
            uiService.removeViewIn(timeAxis.getView(), Location.TIP_AREA);
            setIndicatorLayout(null, new StoryRunnable(this, 1));
            uiService.addUiTypeCallback(timeAxis);
        }
        ModeTabBarController modeTabBarController = ActivityUtil.getCameraEnvironment(context$1).get(ModeTabBarController.class);
        if (modeTabBarController != null)
        {
            HandlerThreadUtil.runOnMainThread(new SwitchRunnable(modeTabBarController, 4));
        }
        // While capture is in progress the settings entry gets a conflict, the template selector
        // is hidden and the beauty-level conflict is cleared.
        uiService.setConflictParam(FeatureId.SETTING_ENTRY, ConflictParamFactory.createConflictParam(), FeatureId.CAPTURE_PROCESS);
        uiService.setConflictParam(FeatureId.STORY_TEMPLATE, new ConflictParam().hide(), FeatureId.CAPTURE_PROCESS);
        uiService.setConflictParam(FeatureId.BEAUTY_LEVEL, null, FeatureId.CAPTURE_PROCESS);
        HandlerThreadUtil.runOnMainThread(new SwitchedActionTask(this, 17));
        replaceShutterDrawable(animateDrawable);
    }

    /**
     * resetTemplate drops the recording template and resets segmentIndex; the top button hide,
     * axis-click reset and activeTemplate clear run every time, the rest only when the axis was
     * active. Leaving restores the indicator layout, drops the time axis and review page,
     * unfreezes orientation and clears the capture-process conflicts. bothUiType also switches the
     * shutter back to the preview drawable.
     */
    private void exitTimeAxisStatus(boolean resetTemplate, boolean bothUiType)
    {
        if (resetTemplate)
        {
            saveCurrentTemplateDraft();
        }

        if (reviewLayoutController != null)
        {
            HandlerThreadUtil.runOnMainThread(true, new RunnableRouter(reviewLayoutController, 10));
        }

        axisClickIgnored = false;
        uiService.showContainer(Location.INDICATOR_BAR, "Story");

        if (topButtonLayout != null)
        {
            Log.debug("a", "exitTimeAxisStatus hide top button" + topButtonShown);
            topButtonShown = false;
            HandlerThreadUtil.runOnMainThread(true, new DispatchRunnable2(this, 12));
        }

        activeTemplate = null;
        if (!timeAxisActive)
        {
            return;
        }
        timeAxisActive = false;
        showLandscapeBox(0, uiType);
        Log.debug("a", "exitTimeAxisStatus");

        if (timeAxis != null)
        {
            uiService.removeViewIn(timeAxis.getView(), Location.TIP_AREA);
            uiService.removeUiTypeCallback(timeAxis);
            timeAxis = null;
        }
        ModeTabBarController modeTabBarController = ActivityUtil.getCameraEnvironment(context).get(ModeTabBarController.class);
        if (modeTabBarController != null)
        {
            HandlerThreadUtil.runOnMainThread(new ShowDispatchTask(modeTabBarController, 4));
        }
        setIndicatorLayout(null, null);
        if (reviewPage != null)
        {
            reviewPage.unregisterUiCallback(uiService);
            reviewPage = null;
        }
        unfreezeOrientation();
        uiService.setConflictParam(FeatureId.SETTING_ENTRY, null, FeatureId.CAPTURE_PROCESS);
        uiService.setConflictParam(FeatureId.STORY_TEMPLATE, null, FeatureId.CAPTURE_PROCESS);
        // After deactivate() has set beautyLevelReset, the beauty-level control is not hidden
        // again.
        if (!beautyLevelReset)
        {
            uiService.setConflictParam(FeatureId.BEAUTY_LEVEL, new ConflictParam().hide(), FeatureId.CAPTURE_PROCESS);
        }
        HandlerThreadUtil.runOnMainThread(new DispatchRunnable(this, 16));
        resetShutterAndUi();

        if (bothUiType)
        {
            replaceShutterDrawable(previewActionDrawable);
        }
    }

    /**
     * Returns true when no empty slot remains from targetIndex (every clip recorded), after
     * stopping preview callbacks. Otherwise it moves segmentIndex to that slot, enters the time
     * axis, selects it, updates the review player from the old and new segments, applies the
     * segment and its zoom and effect, and returns false. For [valid, empty, empty] and target 0,
     * segmentIndex becomes 1.
     */
    final boolean setSegmentPreview(int targetIndex, boolean shouldTrack)
    {
        int nextIndex = findNextValidIndex(targetIndex, dataManager.getClips());
        Log.debug("a", "setSegmentPreview " + targetIndex + " nextIndex=" + nextIndex);
        if (nextIndex == -1)
        {
            if (reviewLayoutController != null)
            {
                reviewLayoutController.unregisterUiCallback(true);
            }
            return true;
        }
        int oldIndex = segmentIndex;
        segmentIndex = nextIndex;
        enterTimeAxisStatus();
        if (timeAxis != null)
        {
            timeAxis.setSelectedIndex(segmentIndex);
        }
        Template2 template = getCurrentTemplate();
        if (reviewLayoutController != null && template != null)
        {
            Optional<List<Segment>> segments = template.getSegmentsOptional();
            if (segments.isPresent() && segments.get().size() > segmentIndex)
            {
                Segment newSegment = segments.get().get(segmentIndex);
                Segment oldSegment = segments.get().get(oldIndex);
                ClipItem oldClip = dataManager.getClip(oldIndex);
                // Segments count as matching when their types are equal and, separately, when
                // their camera facing is equal; a recorded previous clip or matching type resumes
                // playback, and a refresh only follows when playback is not idle.
                boolean sameMusic = newSegment != null && oldSegment != null ? newSegment.getType().equals(oldSegment.getType()) : false;
                boolean sameTemplate = false;
                if (newSegment != null && oldSegment != null)
                {
                    if (newSegment.getCameraFacing() == oldSegment.getCameraFacing())
                    {
                        sameTemplate = true;
                    }
                }
                boolean oldHasContent = oldClip != null && oldClip.isValid();
                reviewLayoutController.setVideoSource(template.getPreviewVideoPath(), newSegment.getDelay(),
                        newSegment.getDuration(), newSegment.getResource());
                reviewLayoutController.applyTemplate(template);
                if (oldHasContent || sameMusic)
                {
                    reviewLayoutController.setPlaybackActive(true);
                }
                if ((sameMusic && sameTemplate || oldHasContent) && !reviewLayoutController.isPlaybackIdle())
                {
                    reviewLayoutController.refreshOnUiThread();
                }
            }
        }
        applySegment(segmentIndex, shouldTrack, false);
        resetZoomRatio(segmentIndex);
        if (template != null)
        {
            effectController.setEffect(template.getSegmentsOptional().orElse(null).get(segmentIndex));
        }
        return false;
    }

    /**
     * Ignored until the template is loaded and the index is in range. The duration label is
     * updated first; with shouldTrack, "story" segments reset their movement and, unless the user
     * is switching modes, the mode-switch thread is asked to enter the story mode group with
     * needConfirm.
     */
    private void applySegment(int index, boolean shouldTrack, boolean needConfirm)
    {
        Template2 template = getCurrentTemplate();
        if (template == null || !template.isLoaded())
        {
            return;
        }
        if (index >= template.getSegmentsOptional().get().size())
        {
            return;
        }
        Segment segment = template.getSegmentsOptional().get().get(index);
        ClipsTimeAxis axis = timeAxis;
        long duration = segment.getDuration();
        if (axis != null)
        {
            String durationText = StringUtil.getMilliSecondsString(axis.getView().getContext(), duration);
            HandlerThreadUtil.runOnMainThread(true, new ModeActionRunnable(5, axis, durationText));
        }
        if (shouldTrack)
        {
            if ("story".equals(segment.getType()))
            {
                movementExecutor.resetMovement(segment);
            }
            if (!userSwitchingMode)
            {
                HandlerThreadUtil.runOnModeSwitchThread(() ->
                {
                    platformService.getService(ModeSwitchService.class).setCurrentModeGroup("DynamicStoryModeGroup", needConfirm);
                }, true);
            }
        }
    }

    /**
     * Applies the segment's "zoom_ratio" parameter, e.g. "2.0" sets a zoom of 2.0; without the
     * parameter the zoom is left as is, and a value that is not a number makes Float.valueOf throw
     * NumberFormatException.
     */
    private void resetZoomRatio(int index)
    {
        Template2 template = getCurrentTemplate();
        if (template == null || !template.isLoaded() || template.getSegmentsOptional() == null)
        {
            return;
        }
        if (index >= template.getSegmentsOptional().get().size())
        {
            return;
        }
        Segment segment = template.getSegmentsOptional().get().get(index);
        if (segment == null)
        {
            Log.error("a", "resetZoomRatio, null segment");
            return;
        }
        String ratio = segment.getParams().get("zoom_ratio");
        if (ratio != null)
        {
            float zoomRatio = Float.valueOf(ratio);
            platformService.getService(OpticalZoomSwitchService.class).setZoomValue(zoomRatio);
        }
    }

    /**
     * Requires the review page; otherwise nothing happens. Preview callbacks stop, the top button
     * is hidden, the shutter is made transparent on the main thread and hidden from screen
     * readers, and the review page opens full screen at index. Foldable products in ALT_FOLD or
     * TAH_FULL also post an extra layout runnable.
     */
    private void showSegmentResult(int index)
    {
        if (reviewPage == null)
        {
            return;
        }
        if (reviewLayoutController != null)
        {
            reviewLayoutController.unregisterUiCallback(true);
        }
        if (topButtonLayout != null)
        {
            Log.debug("a", "showSegmentResult hide top button" + topButtonShown);
            topButtonShown = false;
            HandlerThreadUtil.runOnMainThread(true, new DispatchRunnable2(this, 12));
        }
        resultVisible = false;
        segmentResultShown = true;
        if (AppUtil.isInScreenReadMode())
        {
            uiService.getShutterButton().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        }
        if (uiController == null && platformService != null)
        {
            uiController = platformService.getService(UiController.class);
        }
        HandlerThreadUtil.runOnMainThread(() ->
        {
            if (uiController != null && uiController.getShutterButton() != null)
            {
                uiController.getShutterButton().setAlpha(0.0F);
            }
        });
        uiService.showFullScreenView(new StoryFullScreenView(this, (FrameLayout) reviewPage.getView(), index));
        if (!ProductTypeUtil.isFoldDispProduct())
        {
            return;
        }

        if (uiType == UiType.ALT_FOLD || uiType == UiType.TAH_FULL)
        {
            HandlerThreadUtil.runOnMainThread(true, new androidx.activity.ActionById(this, 11));
        }
    }

    /**
     * Throws away every recorded clip, leaves the time axis with a reset template and the preview
     * shutter, then, if story mode is still active, restarts template preview and re-applies
     * segment 0.
     */
    public static void clearChoice(StoryController controller)
    {
        ReporterWrap.reportStoryModeClearChoice(0);
        if (dataManager != null)
        {
            dataManager.release();
        }
        controller.exitTimeAxisStatus(true, true);
        if (controller.reviewLayoutController != null)
        {
            controller.reviewLayoutController.unregisterUiCallback(true);
        }
        if (controller.storyActive)
        {
            if (controller.templateController != null)
            {
                controller.templateController.play(controller.getCurrentTemplate());
            }
            controller.applySegment(0, true, false);
        }
    }

    /**
     * When an empty slot was selected (false), the axis scrolls to the requested index and the
     * result view is closed; when no empty slot exists nothing else changes.
     */
    public static void onSegmentSelected(StoryController controller, int segmentIndex)
    {
        if (!controller.setSegmentPreview(segmentIndex, true))
        {
            controller.timeAxis.scrollToIndex(segmentIndex);
            controller.resetShutterAndUi();
        }
    }

    /**
     * The runnable only runs when the container holds an IndicatorBar; the time axis state decides
     * how the indicator is forced to show.
     */
    public static void forceShowIndicator(StoryController controller, View view, Runnable runnable, Container container)
    {
        View indicatorView = container.getView();
        if (indicatorView instanceof IndicatorBar)
        {
            ((IndicatorBar) indicatorView).forceShowViewIndicator(view, controller.timeAxisActive);
            if (runnable != null)
            {
                runnable.run();
            }
        }
    }

    /**
     * Ignored while story mode is inactive. Unless the user set the timer, the persisted timer
     * (default "0") is applied when positive, otherwise the template's own timer is applied
     * without persisting; once the user has set it, the persisted value always wins. The template
     * then becomes current, and its resolution text goes to the movement executor.
     */
    public static void onStoryTemplateChanged(StoryController controller, String templateId, boolean reconfigure)
    {
        if (controller.storyActive)
        {
            Template2 template = controller.findTemplateById(templateId);
            if (controller.mode.getDynamicModeGroup() != null && template != null)
            {
                String timerValue = PreferencesUtil.readString("persist_forever", "timer_capture_extension", "0");
                if (!Boolean.valueOf(PreferencesUtil.readString("persist_forever", "story_timer_capture_setted_from_user", "false")))
                {
                    Log.debug("a", "onStoryTemplateChangedListener, templateTimer, " + template.getTimerValue() + ", persistTimer, " + timerValue);
                    if (SecurityUtil.parseInt(timerValue) <= 0)
                    {
                        controller.uiService.setFeatureValue(FeatureId.WATER_DROP_TIMER_CAPTURE, template.getTimerValue(), false, false);
                    }
                    else
                    {
                        controller.uiService.setFeatureValue(FeatureId.WATER_DROP_TIMER_CAPTURE, timerValue, true, false);
                    }
                }
                else
                {
                    controller.uiService.setFeatureValue(FeatureId.WATER_DROP_TIMER_CAPTURE, timerValue, true, false);
                }
            }
            controller.setCurrentTemplate(template, reconfigure);
            if (template != null)
            {
                controller.movementExecutor.setResolution(template.getResolutionText());
            }
        }
    }

    /**
     * Re-lays out the review page, re-homes the time axis, updates the landscape box and, with
     * updateUi, the top button. Orientation is re-frozen from persisted values when clips exist,
     * and foldable products post the result layout or the normal layout runnable depending on
     * segmentResultShown.
     */
    public static void onUiTypeChanged(StoryController controller, UiType uiType, boolean updateUi)
    {
        controller.uiType = uiType;
        controller.updateReviewPageLayout();
        if (controller.timeAxis != null)
        {
            controller.uiService.removeViewIn(controller.timeAxis.getView(), Location.TIP_AREA);
            controller.setIndicatorLayout(null, new StoryRunnable(controller, 1));
        }
        controller.showLandscapeBox(2, uiType);
        if (updateUi)
        {
            controller.updateTopButtonLayout();
        }
        if (hasValidSegment(dataManager.getClips()))
        {
            int persistOrientation = RotationUtil.getPersistOrientation(controller.uiType);
            controller.applyOrientation(persistOrientation, RotationUtil.getSensorOrientation(controller.uiType, persistOrientation));
        }
        if (ProductTypeUtil.isOutFoldWithFrontCamera())
        {
            controller.uiService.refreshFullScreenView();
        }
        if (!ProductTypeUtil.isFoldDispProduct())
        {
            return;
        }

        if (controller.uiType == UiType.ALT_FOLD || controller.uiType == UiType.TAH_FULL)
        {
            if (segmentResultShown)
            {
                HandlerThreadUtil.runOnMainThread(true, new androidx.activity.ActionById(controller, 11));
                return;
            }
            HandlerThreadUtil.runOnMainThread(true, new SwitchRunnable(controller, 16));
        }
    }

    /**
     * Runs the exit barrier with an ExitModeTask as the exit action, after releasing the review
     * page.
     */
    static void requestExitCheck(StoryController controller)
    {
        if (controller.reviewPage != null)
        {
            controller.reviewPage.release();
        }
        ExitModeTask runnable = new ExitModeTask(controller);
        controller.exitBarrier.check(runnable);
    }

    /**
     * Only acts when the template has data and story mode is active; segment 0 is applied only
     * when no template is being recorded.
     */
    public static void onTemplateRestored(StoryController controller, Template2 template, boolean needConfirm, boolean hasData)
    {
        if (hasData)
        {
            if (controller.storyActive)
            {
                controller.templateController.play(template);
                if (controller.currentTemplate == null)
                {
                    controller.applySegment(0, true, needConfirm);
                }
            }
        }
    }

    /**
     * On PHONE and ALT_MULTI_WINDOW the time axis lives inside the indicator bar; on every other
     * UI type the indicator bar is hidden and the axis goes into the tip area. Nothing happens
     * without a time axis.
     */
    public static void updateIndicatorForStory(StoryController controller)
    {
        if (controller.timeAxis == null)
        {
        }
        else if (controller.uiService.getUiType() != UiType.PHONE && controller.uiService.getUiType() != UiType.ALT_MULTI_WINDOW)
        {
            controller.uiService.hideContainer(Location.INDICATOR_BAR, "Story");
            controller.uiService.addViewIn(controller.timeAxis.getView(), Location.TIP_AREA);
        }
        else
        {
            controller.uiService.showContainer(Location.INDICATOR_BAR, "Story");
            controller.setIndicatorLayout(controller.timeAxis.getView(), null);
        }
    }

    public static void addTimeAxisView(StoryController controller)
    {
        if (controller.timeAxis != null)
        {
            controller.uiService.addViewIn(controller.timeAxis.getView(), Location.TIP_AREA);
        }
    }

    public static void hideThumbnailAndEnable(StoryController controller)
    {
        controller.uiService.hideThumbnailView();
    }

    public static void showThumbnailAndEnable(StoryController controller)
    {
        controller.uiService.showThumbnailView();
    }

    public static void switchToPhotoMode(StoryController controller)
    {
        controller.platformService.getService(ModeSwitchService.class).setCurrentModeGroup(
                                "com.huawei.camera2.mode.photo.PhotoMode", false);
    }

    public static void removeTopButtonLayout(StoryController controller)
    {
        if (controller.topButtonLayout != null)
        {
            controller.uiService.removeViewIn(controller.topButtonLayout.getRootView(), Location.TAB_BAR);
        }
    }

    /**
     * Show and hide only record the flag and post the UI change to the main thread.
     */
    static void showTopButton(StoryController controller)
    {
        controller.topButtonShown = true;
        HandlerThreadUtil.runOnMainThread(true, new StepById(controller, 15));
    }

    static void hideTopButton(StoryController controller)
    {
        controller.topButtonShown = false;
        HandlerThreadUtil.runOnMainThread(true, new DispatchRunnable2(controller, 12));
    }

    /**
     * Assumes activate() has already created the top button layout.
     */
    public static void addTopButtonLayout(StoryController controller)
    {
        controller.uiService.addViewIn(controller.topButtonLayout.getRootView(), Location.TAB_BAR);
        controller.topButtonLayout.updateButtons();
    }

    public static void startShutterLoading(StoryController controller)
    {
        controller.modeConfiguration.getShutterButtonDrawable().startLoading();
    }

    /**
     * True as soon as one clip is valid; an empty list gives false. Entries must be ClipItem
     * instances.
     */
    public static boolean hasValidSegment(@NonNull ArrayList list)
    {
        for (Object clipObject : list)
        {
            ClipItem clip = (ClipItem) clipObject;
            if (clip.isValid())
            {
                return true;
            }
        }
        return false;
    }

    public static void restoreDraftOnResume(StoryController controller)
    {
        controller.restoreDraft();
    }

    public static void switchToStoryModeGroup(StoryController controller)
    {
        controller.platformService.getService(ModeSwitchService.class).setCurrentModeGroup("DynamicStoryModeGroup", false);
    }

    /**
     * Keeps the new clip only when a temp file exists, story mode is active, the activity is not
     * paused and discardPending is false. Kept clips get a thumbnail on the axis, update the draft
     * and review page, and show their result; if no empty slot follows, e.g. after the last of
     * three segments, the video editor opens. Otherwise the file is deleted and the segment is
     * re-applied. captureLock is closed throughout and reopened on both paths.
     */
    static void handleVideoResult(StoryController controller)
    {
        controller.captureLock.close();
        String tempVideoFilePath = MediaSaveManager.instance().getTempVideoFilePath();
        PlatformService platService = controller.platformService;
        if (tempVideoFilePath != null && controller.storyActive && !platService.getService(ActivityLifeCycleService.class).isActivityPaused()
                && !controller.discardPending)
        {
            Log.debug("a", "Show video result ".concat(tempVideoFilePath));

            Bitmap bitmap = BitmapUtil.resizeIntoSquareBitmap(BitmapUtil.getVideoFrame(tempVideoFilePath, null, 0), StoryClipManager.THUMBNAIL_SIZE);
            if (controller.timeAxis != null)
            {
                int segmentIndex = controller.segmentIndex;
                HandlerThreadUtil.runOnMainThread(new OrientationChangeTask(controller.timeAxis, segmentIndex, bitmap, 1));
            }
            if (dataManager.updateFromDraft() && controller.currentTemplate != null)
            {
                controller.currentTemplate.saveAsDraft();
            }
            if (controller.reviewPage != null)
            {
                controller.reviewPage.updateClip(controller.segmentIndex, tempVideoFilePath, bitmap);
                controller.showSegmentResult(controller.segmentIndex);
                if (findNextValidIndex(controller.segmentIndex + 1, dataManager.getClips()) == -1 && controller.storyActive)
                {
                    VideoEditorJumper videoEditorJumper = controller.videoEditorJumper;
                    videoEditorJumper.gotoVideoEditor(controller.reviewPage.getMargins(), controller.getCurrentTemplate());
                }
            }
            controller.captureLock.open();
            controller.axisClickIgnored = true;
            if (!controller.userSwitchingMode)
            {
                HandlerThreadUtil.runOnModeSwitchThread(new StoryTaskRunnable(controller, 1), true);
            }
            return;
        }

        Log.debug("a", "Discard video result " + tempVideoFilePath);
        if (tempVideoFilePath == null)
        {
            ArrayList clips = dataManager.getClips();
            if (controller.segmentIndex >= 0 && controller.segmentIndex < clips.size())
            {
                ClipItem item = (ClipItem) clips.get(controller.segmentIndex);
                if (item != null)
                {
                    tempVideoFilePath = item.getPath();
                    FileUtil.deleteFile(tempVideoFilePath);
                }
            }
        }
        else
        {
            FileUtil.deleteFile(tempVideoFilePath);
        }

        // A draft that can no longer be read after the deletion is cleared from the recording
        // template.
        if (!dataManager.updateFromDraft())
        {
            if (controller.currentTemplate != null)
            {
                controller.currentTemplate.clearDraft();
            }
        }

        // Tracking is re-applied only while the activity is in the foreground.
        controller.applySegment(controller.segmentIndex, !platService.getService(ActivityLifeCycleService.class).isActivityPaused(), false);
        controller.captureLock.open();
    }

    /**
     * An active gimbal shows a 3000 ms toast, limits the water-drop timer to the single value "2"
     * and makes it unmodifiable, and starts listening to countdowns; inactive removes both.
     * shouldRefresh also resumes preview playback.
     */
    final void updateUiByGimbalStatus(boolean active, boolean shouldRefresh)
    {
        Log.debug("a", "updateUiByGimbalStatus: isGimbalActive = " + active);
        PlatformService platService = platformService;
        if (active)
        {
            platService.getService(TipsPlatformService.class).hideTipText();
            platService.getService(TipsPlatformService.class).showToast(context.getString(2131886925), 3000);
            uiService.setConflictParam(FeatureId.WATER_DROP_TIMER_CAPTURE, new ConflictParam()
                    .setLimitedValueSet(new ValueSet().setValues(Collections.singletonList("2")))
                    .disableModifiable(0), FeatureId.EXTERNAL_CONFLICT);
            platService.getService(CountDownService.class).addCallback(countDownCallback);
        }
        else
        {
            platService.getService(TipsPlatformService.class).hideTipText();
            uiService.setConflictParam(FeatureId.WATER_DROP_TIMER_CAPTURE, null, FeatureId.EXTERNAL_CONFLICT, false);
            platService.getService(CountDownService.class).removeCallback(countDownCallback);
        }
        if (reviewLayoutController != null && shouldRefresh)
        {
            reviewLayoutController.setPlaybackActive(true);
        }
    }

    /**
     * The executor is only replaced when its kind no longer matches the gimbal state, but init
     * runs on every call so it always works on the current mode and camera characteristics; key
     * bypassing is enabled only without a gimbal.
     */
    final void updateMovementExecutor(GimbalCommandInterface commandInterface)
    {
        MovementExecutor curExecutor = movementExecutor;
        if (commandInterface == null)
        {
            if (curExecutor instanceof GimbalMovementExecutor)
            {
                movementExecutor = new PreviewMovementExecutor();
            }
        }
        else if (curExecutor instanceof PreviewMovementExecutor)
        {
            movementExecutor = new GimbalMovementExecutor(commandInterface);
        }
        animationHelper.setBypassEnabled(commandInterface == null);
        movementExecutor.init(mode, cameraService.getCameraCharacteristics());
        effectController.init(mode, context);
    }

    /**
     * Undoes showSegmentResult: clears the result flag, makes the shutter opaque and accessible
     * again, closes the full-screen view and, on foldable products in ALT_FOLD or TAH_FULL, posts
     * the layout runnable.
     */
    final void resetShutterAndUi()
    {
        segmentResultShown = false;
        if (uiController == null && platformService != null)
        {
            uiController = platformService.getService(UiController.class);
        }
        HandlerThreadUtil.runOnMainThread(() ->
        {
            if (uiController != null && uiController.getShutterButton() != null)
            {
                uiController.getShutterButton().setAlpha(1.0F);
            }
        });
        if (AppUtil.isInScreenReadMode())
        {
            uiService.getShutterButton().setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }

        uiService.hideFullScreenView();
        if (!ProductTypeUtil.isFoldDispProduct())
        {
            return;
        }

        if (uiType == UiType.ALT_FOLD || uiType == UiType.TAH_FULL)
        {
            HandlerThreadUtil.runOnMainThread(true, new SwitchRunnable(this, 16));
        }
    }

    /**
     * The transition is only animated when the shutter is an ImageView with an existing drawable,
     * but the configuration always receives the new drawable.
     */
    private void replaceShutterDrawable(ModeConfiguration.ShutterButtonAnimatable drawable)
    {
        View shutterButton = uiService.getShutterButton();
        ModeConfiguration.ShutterButtonAnimatable origDrawable = modeConfiguration.getShutterButtonDrawable();
        if (shutterButton instanceof ImageView && origDrawable != null)
        {
            HandlerThreadUtil.runOnMainThread(new UiDispatchRunnable(1, origDrawable, shutterButton, drawable));
        }
        modeConfiguration.setShutterButtonDrawable(drawable);
    }

    /**
     * Positions the review page within the preview area. The top button margin is the footer bar's
     * centre minus half a dimension: centre 2000 with a 120 px dimension gives 1940. Top padding
     * follows a 16:9 preview unless the template is vertical. The bottom margin is the indicator
     * margin plus 7 dp or 16 dp on phone layouts, -54 dp on BAL_FOLD and -72 dp otherwise, plus
     * the placeholder bottom.
     */
    private void updateReviewPageLayout()
    {
        if (reviewPage == null)
        {
            return;
        }

        Context context$1 = context;
        Rect cropPlaceholderRect = (Rect) CameraLogHelper.getPreviewPlaceholderRect(context$1);
        Rect cropTopBtnRect = (Rect) VideoHdrOffRequest.getTabBarRectBounds(context$1);
        Rect footerBarRect = BaseUiModel.from(context$1).getFooterBarRect().get();
        float footerTopBtnHeight = (float) AppUtil.getDimensionPixelSize(2131167385) * 0.5f;
        int cropTopBtnMarginTop = (int) (footerBarRect.centerY() - footerTopBtnHeight);

        Template2 template = getCurrentTemplate();
        int paddingTop = template == null || !template.isVerticalOrientation() ? PreviewMarginCalculator.calculateMarginTop(context$1, 1.7777778F) : 0;
        UiInfo uiInfo = (UiInfo) ZoomTypeAdapter.currentUiInfo(context$1);
        int marginBottom;
        if (uiType == UiType.PHONE || uiType == UiType.ALT_MULTI_WINDOW)
        {
            if (BaseUiModel.from(context$1).isSupportAdaptiveUiUpdater(context$1))
            {
                int dpToPixel = AppUtil.dpToPixel(7);
                marginBottom = BaseUiModel.from(context$1).getIndicatorBarPreviewMargin(context$1);
                marginBottom = marginBottom + dpToPixel;
            }
            else
            {
                marginBottom = marginSide16dp;
            }
        }
        else
        {
            if (uiType == UiType.BAL_FOLD)
            {
                marginBottom = -marginBottom54dp;
            }
            else
            {
                marginBottom = -marginBottom72dp;
            }
        }
        marginBottom += cropPlaceholderRect.bottom;
        reviewPage.setPreviewSize(cropPlaceholderRect.width(), uiInfo.activityHeight);
        reviewPage.updateLayoutMargins(marginBottom, paddingTop, cropTopBtnMarginTop, cropTopBtnRect.top, template.getResolution());
    }

    /**
     * A null template is ignored. The loading listener moves to the new template, and ratioChanged
     * records whether its resolution differs from the previous one. While the time axis is active
     * only defaultTemplate changes; otherwise a reconfigured switch to a template other than the
     * last one drops the old draft, and the listener runs now if the template is loaded or later
     * when it finishes loading.
     */
    private void setCurrentTemplate(Template2 template, boolean reconfigure)
    {
        if (template == null)
        {
            return;
        }
        if (defaultTemplate != null)
        {
            defaultTemplate.removeOnLoadingFinishListener(loadingListener);
        }
        boolean ratioChanged = defaultTemplate != null ? !MathUtil.intArrayEqual(defaultTemplate.getResolution(), template.getResolution()) : false;
        defaultTemplate = template;
        if (!timeAxisActive)
        {
            if (!template.equals(getLastTemplate()) && reconfigure)
            {
                saveCurrentTemplateDraft();
            }
            uiService.setConflictParam(FeatureId.BEAUTY_LEVEL, ConflictParamFactory.createConflictParam(), FeatureId.CAPTURE_PROCESS);
            Template2 current = getCurrentTemplate();
            if (current == null)
            {
                return;
            }
            loadingListener = new LoadingFinishCallback(this, current, ratioChanged);
            if (current.isLoaded())
            {
                loadingListener.onLoadingFinish(true);
            }
            else
            {
                defaultTemplate.addOnLoadingFinishListener(loadingListener);
            }
        }
    }

    /**
     * Counterpart of applyOrientation: releases the capture flow freeze and clears the review
     * overlay rotation.
     */
    final void unfreezeOrientation()
    {
        Mode.CaptureFlow captureFlow = mode.getCaptureFlow();
        if (captureFlow instanceof OrientationFreezer)
        {
            ((OrientationFreezer) captureFlow).unfreezeOrientation();
        }
        if (reviewLayoutController != null)
        {
            reviewLayoutController.setRotationOverride(null);
        }
    }

    /**
     * Restores the previous configuration's shutter drawable before adopting the new one, creates
     * the player, top button layout and preview view on first use, and resets the gimbal state.
     * Then it registers mode switch, exit barrier, black screen and lifecycle callbacks, restores
     * a draft when the editor app is installed, and picks the shutter drawable from the time-axis
     * state. storyActive is set only after audio is disabled and the path customizer and
     * pre-capture handler are installed.
     */
    public final void activate(@NonNull Mode mode, @NonNull ModeConfiguration modeConfiguration)
    {
        shutterHandled = false;
        this.mode = mode;
        if (this.modeConfiguration != null)
        {
            this.modeConfiguration.setShutterButtonDrawable(originalShutterDrawable);
        }
        this.modeConfiguration = modeConfiguration;
        originalShutterDrawable = modeConfiguration.getShutterButtonDrawable();
        uiType = uiService.getUiType();
        if (templateController == null)
        {
            templateController = new StoryTemplatePlayer(context, uiService, animationHelper);
            templateController.setFinishCallback(storyRunnable);
        }
        setTemplates(templateManager.getAllTemplates(false));
        if (topButtonLayout == null)
        {
            topButtonLayout = new ClipTopBtnLayout(context);
        }
        updateTopButtonLayout();
        topButtonLayout.setCallback(new ClipTopBtnClickListener(this));
        if (reviewLayoutController == null)
        {
            reviewLayoutController = new StoryPreviewView(context, uiService, animationHelper, platformService);
        }
        beautyLevelReset = false;
        updateMovementExecutor(null);
        updateUiByGimbalStatus(false, false);
        platformService.getService(ModeSwitchService.class).addModeSwitchCallback2(modeSwitchCallback);
        platformService.getService(ModeIndicatorService.class).setExitModeBarrier(exitBarrier);
        platformService.getService(BlackScreenService.class).addCallback(blackScreenCallback);
        lifeCycleService = platformService.getService(ActivityLifeCycleService.class);
        lifeCycleService.addCallback(lifeCycleCallback);
        uiService.hideContainer(Location.CURVE_AREA, "Story");
        Template2 lastTemplate = getLastTemplate();
        // Without a stored last template the story task runs straight away.
        if (lastTemplate == null)
        {
            storyTaskRunnable.run();
        }
        if (ProductTypeUtil.isFoldDispProduct())
        {
            uiService.addUiTypeCallback(uiTypeCallback);
        }
        // Without the video editor app the story cannot continue, so any time-axis state is left
        // and the preview shutter is restored.
        if (!AppUtil.isAppInstalled("com.huawei.videoeditor"))
        {
            exitTimeAxisStatus(false, true);
        }
        else if (loadDraft(lastTemplate) && !MivoViaModeConfig.isModeEnabled("com.huawei.camera2.mode.story.StoryMode") && !axisClickIgnored)
        {
            restoreDraft();
        }
        else
        {
            Log.pass();
        }
        // When a draft put the axis back, the next empty slot is previewed; if none is left, the
        // last clip's result is shown, and after a kept clip the result of segmentIndex reopens.
        if (timeAxisActive)
        {
            uiService.setConflictParam(FeatureId.BEAUTY_LEVEL, null, FeatureId.CAPTURE_PROCESS);
            this.modeConfiguration.setShutterButtonDrawable(animateDrawable);
            if (!axisClickIgnored)
            {
                if (!setSegmentPreview(segmentIndex, true))
                {
                    resetShutterAndUi();
                }
                else
                {
                    showSegmentResult(dataManager.getClips().size() - 1);
                }
            }
            else
            {
                showSegmentResult(segmentIndex);
            }
        }
        else
        {
            this.modeConfiguration.setShutterButtonDrawable(previewActionDrawable);
        }
        uiService.getFeatureValue(FeatureId.STORY_TEMPLATE, featureValueListener);
        uiService.getFeatureValue(FeatureId.WATER_DROP_TIMER_CAPTURE, valueChangedListener);
        Mode.CaptureFlow captureFlow = this.mode.getCaptureFlow();
        if (captureFlow instanceof VideoFlow)
        {
            ((VideoFlow) captureFlow).setNeedAudio(false);
        }
        else if (captureFlow instanceof BaseIxdeZoFlowImpl)
        {
            ((BaseIxdeZoFlowImpl) captureFlow).setNeedAudio(false);
        }
        platformService.getService(StorageService.class).setPathCustomizer(new StoryVideoPathCustomizer(this));
        this.mode.getCaptureFlow().addPreCaptureHandler(preCaptureHandler);
        storyActive = true;
        if (gimbalSdkService != null)
        {
            gimbalSdkService.registerGimbalService(gimbalListener);
        }
        platformService.getService(UserActionService.class).addActionCallback(userActionCallback);
        Log.info("a", "story mode active");
    }

    /**
     * Returns true when the press was consumed. During recording it stops and discards the segment
     * unless its effect is supported. Otherwise a readable draft is restored, or a loaded template
     * starts a story: fresh clip storage, persisted id and draft path, first empty slot selected,
     * and false returned. On an active axis the current segment is recorded.
     */
    public final boolean handleCapture(@NonNull CaptureParameter parameter)
    {
        if (segmentRecording)
        {
            if (getCurrentTemplate().isEffectSupported(segmentIndex))
            {
                return true;
            }
            stopSegment(true);
            ReporterWrap.reportStoryModeRecordingAbandon(segmentIndex + 1);
            if (!hasValidSegment(dataManager.getClips()))
            {
                unfreezeOrientation();
            }
            return true;
        }
        if (!timeAxisActive && restoreDraft())
        {
            return true;
        }
        Template2 template = getCurrentTemplate();
        if (template != null && template.isLoaded())
        {
            if (!timeAxisActive)
            {
                templateController.stop();
                HandlerThreadUtil.runOnMainThread(true, new CommandById(templateController, 19));
                dataManager.init(null, template.getTemplateId(), template.getSegmentsOptional().get());
                StoryClipManager.createDraftDir(dataManager.getClipSavePath());
                PreferencesUtil.writeString("persist_never_restore", "last_story_id", template.getTemplateId());
                PreferencesUtil.writeString("persist_never_restore", "last_draft_save_path", dataManager.getClipSavePath());
                setSegmentPreview(0, false);
                platformService.getService(TipsPlatformService.class).hideToast();
                currentTemplate = template;
                ReporterWrap.reportStoryModeActionClicked(template.getTitleEn());
                return false;
            }
            if (reviewLayoutController != null)
            {
                reviewLayoutController.unregisterUiCallback(true);
            }
            Segment segment = template.getSegmentsOptional().get().get(segmentIndex);
            String musicPath = template.getMusicFilePath();
            int musicStart = (int) segment.getMusicStart();
            Log.debug("a", "startSegment musicPath=" + musicPath + ", segment=" + segment);
            // The shutter countdown matches the timeout used by onCaptureProcessStarted: segment
            // duration plus 300 ms.
            ModeConfiguration.ShutterButtonAnimatable shutterButtonDrawable = modeConfiguration.getShutterButtonDrawable();
            if (shutterButtonDrawable instanceof CompositeDrawable)
            {
                ((CompositeDrawable) shutterButtonDrawable).setCountDownTime(segment.getDuration() + 300L);
            }
            int orientationChanged;
            // The first clip of a story freezes the current orientation and persists it with the
            // UI type ordinal; later clips reuse the persisted orientation so every clip of a
            // story shares one orientation.
            if (!hasValidSegment(dataManager.getClips()))
            {
                orientationChanged = RotationUtil.getStickerOrientationEvent(ActivityUtil.getBus(context))
                        .getOrientationChanged();
                PreferencesUtil.writeString("persist_never_restore", "last_freezed_orientation", "" + orientationChanged);
                PreferencesUtil.writeString("persist_never_restore", "last_freezed_uitype", String.valueOf(uiType.ordinal()));
            }
            else
            {
                orientationChanged = RotationUtil.getPersistOrientation(uiType);
            }
            applyOrientation(orientationChanged, RotationUtil.getSensorOrientation(uiType, orientationChanged));
            if (captureProcessCallback != null)
            {
                mode.getCaptureFlow().removeCaptureProcessCallback(captureProcessCallback);
                captureProcessCallback = null;
            }
            captureProcessCallback = new StoryCaptureCallback(musicPath, musicStart, segment);
            mode.getCaptureFlow().addCaptureProcessCallback(captureProcessCallback);
            // Every segment starts out as discarded; only stopSegment(false) later marks it to be
            // kept.
            discardPending = true;
            Mode.CaptureFlow captureFlow = mode.getCaptureFlow();
            if (captureFlow instanceof VideoFlow)
            {
                ((VideoFlow) captureFlow).start(parameter);
            }
            else if (captureFlow instanceof BaseIxdeZoFlowImpl)
            {
                ((BaseIxdeZoFlowImpl) captureFlow).start(parameter);
            }
            reviewLayoutController.setPlaybackActive(false);
            return true;
        }
        return false;
    }

    /**
     * storyActive is cleared first so in-flight callbacks stop touching UI, then block() waits
     * until a clip still being handled has been saved or deleted. A running segment is stopped and
     * discarded, and on leaving the shutter UI is reset when an empty slot exists and orientation
     * was not frozen on exit. All callbacks registered in activate() except the lifecycle one are
     * removed, and the original shutter drawable is restored.
     */
    public final void deactivate(boolean isLeaving)
    {
        storyActive = false;
        captureLock.block();
        updateUiByGimbalStatus(false, false);
        if (segmentRecording)
        {
            stopSegment(true);
            segmentRecording = false;
        }
        if (reviewPage != null)
        {
            reviewPage.release();
        }
        if (isLeaving)
        {
            if (findNextValidIndex(0, dataManager.getClips()) >= 0 && !orientationFrozenOnExit)
            {
                resetShutterAndUi();
            }
            templateController.stop();
            axisClickIgnored = false;
        }
        if (reviewLayoutController != null)
        {
            reviewLayoutController.unregisterUiCallback(true);
        }
        orientationFrozenOnExit = false;
        PlatformService platService = platformService;
        Container container = null;
        platService.getService(ModeIndicatorService.class).setExitModeBarrier(null);
        platService.getService(BlackScreenService.class).removeCallback(blackScreenCallback);
        if (ProductTypeUtil.isFoldDispProduct())
        {
            uiService.removeUiTypeCallback(uiTypeCallback);
        }
        if (gimbalSdkService != null)
        {
            gimbalSdkService.unregisterGimbalService();
        }
        if (isLeaving && !shutterHandled)
        {
            uiService.setConflictParam(FeatureId.BEAUTY_LEVEL, null, FeatureId.CAPTURE_PROCESS);
        }
        shutterHandled = false;
        modeConfiguration.setShutterButtonDrawable(originalShutterDrawable);
        platService.getService(UserActionService.class).removeActionCallback(userActionCallback);
        if (ViewAnimUtil.isBaliFolded())
        {
            if (uiService instanceof UiServiceImpl)
            {
                container = ((UiServiceImpl) uiService).getUiLayoutManager().getContainer(Location.TIP_AREA);
            }
            if (container instanceof TipScreenArea)
            {
                ((TipScreenArea) container).postTipsUpdate(0);
            }
        }
        beautyLevelReset = true;
        PreviewActionDrawable drawable = previewActionDrawable;
        if (drawable instanceof PreviewActionDrawable)
        {
            drawable.removeUiTypeCallBack();
        }
    }

    /**
     * Only runs the story task while the time axis is shown.
     */
    final void runStoryTaskIfActive()
    {
        if (timeAxisActive)
        {
            storyTaskRunnable.run();
        }
    }

    /**
     * With a readable draft for the last template, forceNormalVideo yields a new "normal_video"
     * segment; otherwise it gives the next empty slot from segmentIndex, or the last segment when
     * none is left. For four segments and clips [valid, valid, empty, empty] at index 0 that is
     * segment 2. Without a draft, the template for templateId gives its current segment on an
     * active axis and its first otherwise, then the first template's first item.
     */
    @Nullable
    public final Segment getPreviewSegment(String templateId, boolean forceNormalVideo)
    {
        if (templates == null)
        {
            templates = templateManager.getAllTemplates(false);
        }
        Template2 lastTemplate = getLastTemplate();
        if (lastTemplate != null)
        {
            String draftPath = PreferencesUtil.readString("persist_never_restore", "last_draft_save_path", null);
            Optional<List<Segment>> segments = lastTemplate.getSegmentsOptional();
            if (!segments.isPresent())
            {
                return null;
            }
            // A temporary clip manager is used here, so the shared dataManager is not changed.
            StoryClipManager manager = new StoryClipManager(context);
            manager.init(draftPath, lastTemplate.getTemplateId(), segments.get());
            if (manager.updateFromDraft())
            {
                if (forceNormalVideo)
                {
                    Segment segment = new Segment(0);
                    segment.setType("normal_video");
                    return segment;
                }
                int index = findNextValidIndex(segmentIndex, manager.getClips());
                int size = segments.get().size();
                if (index >= 0 && index < size)
                {
                    return segments.get().get(index);
                }
                if (size > 0)
                {
                    return segments.get().get(size - 1);
                }
            }
        }
        Template2 template = findTemplateById(templateId);
        if (template != null)
        {
            return template.getSegmentsOptional()
                    .map(list -> segmentIndex < list.size() && !list.isEmpty() ? list.get(timeAxisActive ? segmentIndex : 0) : null)
                    .orElse(null);
        }
        if (templates.size() > 0)
        {
            return (Segment) templates.get(0).getSegmentsOptional().map(new FirstItemFunction(1)).orElse(null);
        }
        return null;
    }

    /**
     * Prefers the last template when its draft is readable, then the template for templateId, then
     * the first known template, so at least one template must exist. Unlike getPreviewSegment, the
     * shared dataManager is reinitialised with the draft here.
     */
    public final Template2 getPreferredTemplate(String templateId)
    {
        if (templates == null)
        {
            templates = templateManager.getAllTemplates(false);
        }
        Template2 lastTemplate = getLastTemplate();
        if (lastTemplate != null && lastTemplate.isLoaded())
        {
            String draftPath = PreferencesUtil.readString("persist_never_restore", "last_draft_save_path", null);
            dataManager.init(draftPath, lastTemplate.getTemplateId(), lastTemplate.getSegmentsOptional().get());
            if (dataManager.updateFromDraft())
            {
                return lastTemplate;
            }
        }
        Template2 template = findTemplateById(templateId);
        if (template != null)
        {
            return template;
        }
        return templates.get(0);
    }

    /**
     * Looks up the template id stored when a story was last started; null when none was stored or
     * it is no longer known.
     */
    final Template2 getLastTemplate()
    {
        String templateId = PreferencesUtil.readString("persist_never_restore", "last_story_id", null);
        return templateId != null ? findTemplateById(templateId) : null;
    }

    /**
     * Maps the preview segment back to its position in the current template by equality; when it
     * is not found or there is no template, segmentIndex is returned.
     */
    public final int getCurrentSegmentIndex()
    {
        Template2 template = getCurrentTemplate();
        if (template == null)
        {
            return segmentIndex;
        }
        String templateId = template.getTemplateId();
        Segment segment = getPreviewSegment(templateId, false);
        List<Segment> segments = template.getSegmentsOptional().orElse(null);
        if (segments != null)
        {
            for (int i = 0; i < segments.size(); i++)
            {
                if (Objects.equals(segments.get(i), segment))
                {
                    return i;
                }
            }
        }
        return segmentIndex;
    }

    /**
     * Returns true when the template's draft is readable, making it the recording template and
     * marking its draft saved. Nothing changes and false is returned while a segment is recording;
     * otherwise the recording template is dropped and the temporary manager releases its clips
     * unless the fold state is changing.
     */
    final boolean loadDraft(Template2 template)
    {
        if (template != null && template.isLoaded())
        {
            String draftPath = PreferencesUtil.readString("persist_never_restore", "last_draft_save_path", null);
            StoryClipManager manager = new StoryClipManager(context);
            manager.init(draftPath, template.getTemplateId(), template.getSegmentsOptional().get());
            if (manager.updateFromDraft())
            {
                currentTemplate = template;
                template.saveAsDraft();
                return true;
            }
            if (segmentRecording)
            {
                return false;
            }
            currentTemplate = null;
            if (!AppUtil.isFoldStateChange())
            {
                manager.release();
            }
        }
        return false;
    }

    /**
     * The template player receives the same list when it already exists.
     */
    public final void setTemplates(List<Template2> templateList)
    {
        templates = templateList;
        if (templateController != null)
        {
            templateController.setTemplates(templateList);
        }
    }
}
