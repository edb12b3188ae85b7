/*
 * Runs a camera video mode that records super slow motion, driven by a status byte that the camera
 * reports in each preview result. active() sets the preview and capture flows to the platform's
 * highest frame rate. It also registers the status callback, the trigger-menu listener and the
 * capture-process callbacks, and deactive() undoes the menu and UI parts of that setup. The status
 * callback opens and closes a ConditionVariable that capture() waits on, and it shows or hides the
 * saving view. The flags mIsChecking, mIsAutoTrigger and mIsSavingBarShowing are read and written
 * by capture(), the status callback, the capture-process callbacks and back-press handling.
 */
package com.huawei.camera2.mode.superslowmotion;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.media.CamcorderProfile;
import android.os.ConditionVariable;
import android.util.Range;
import android.view.View;

import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.VideoFlow;
import com.huawei.camera2.api.internal.VideoModeImpl;
import com.huawei.camera2.api.internal.VideoPreviewFlowImpl;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.service.CameraDeviceService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.event.CameraKeyEvent;
import com.huawei.camera2.modebase.AbstractVideoMode;
import com.huawei.camera2.commonui.SavingFullscreenView;
import com.huawei.camera2.api.uiservice.DrawableModeType;
import com.huawei.camera2.ui.element.drawable.DrawableManager;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.UIUtil;
import com.huawei.camera2.utils.constant.ConstantValue;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;
import com.huawei.camera2ex.CaptureResultEx;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;

/**
 * Super Slow Motion mode.
 */
public class SuperSlowMotionMode extends AbstractVideoMode {
    private static final String TAG = SuperSlowMotionMode.class.getSimpleName();

    /**
     * Wait limit in milliseconds for ConditionVariable.block in capture(): 2000 ms, the 2 seconds
     * named in the timeout log.
     */
    private static final long CAPTURE_BLOCK_TIMEOUT = 2000;
    /**
     * Set as a side effect of isAvailable. changeTopTipsVisible uses it to show or hide the top
     * tip.
     */
    private boolean mIsAutoTriggerSupported = false;
    /**
     * Switched by triggerModeListener: "trigger_auto" sets it and "trigger_manual" clears it. It
     * changes capture(), the bottom tip and the capturing drawable.
     */
    private boolean mIsAutoTrigger = false;
    /**
     * True while an auto-trigger capture is waiting. It is cleared by a second shutter press, a
     * block timeout, status 3 or 4, back press, or capture-process failure or completion.
     */
    private boolean mIsChecking = false;
    // Cleared on activation: this mode shows no recording time.
    private boolean needShowTime = true;
    /**
     * Makes status 2 show the saving view only once and lets status 3 hide it only after it was
     * shown, since the status repeats across many results.
     */
    private boolean mIsSavingBarShowing = false;
    /**
     * Stays closed while the camera reports status 0 or 2 and opens on status 1. capture()
     * proceeds only once it is open. active and deactive both close it so that no earlier ready
     * state carries over.
     */
    private ConditionVariable mSlowMotionReadyCondition = new ConditionVariable();
    /**
     * Built on the first active() and reused afterwards. It also feeds mTipHintConfiguration.
     */
    private View mIntroduceView;
    /**
     * Created once in init and published as the shutter drawable. Loading, reset and button-status
     * calls on it run on the UI thread.
     */
    private ModeConfiguration.ShutterButtonAnimatable mSuperSlowMotionDrawable = null;
    private Drawable mCapturingCheckingBackgroundDrawable = null;
    private Drawable mCapturingForegroundDrawable = null;
    /**
     * Capturing background for the shutter button. In manual trigger mode the listener pairs it
     * with mCapturingForegroundDrawable; updateCapturingDrawable uses it alone.
     */
    private SuperSlowMotionDrawableElement mCapturingBackgroundDrawable = null;
    /**
     * Rebuilt on each active() and added to the configuration in getConfiguration.
     */
    private TipConfiguration mTipHintConfiguration;

    /**
     * Chosen in init and reused by active() to format the introduce view text, so the mode
     * description and the introduction read the same.
     */
    private int mIntroductionStringId;

    /**
     * construction.
     * @param bundleContext bundleContext
     */
    public SuperSlowMotionMode(Context bundleContext) {
        super(bundleContext);
    }

    @Override
    public void init(CameraEnvironment environment, PluginManagerController manager) {
        // Starts from the default introduction string and switches to the other one when the back
        // camera supports auto trigger. The description is then formatted with the algorithm's
        // highest rate and fps.
        super.init(environment, manager);
        mIntroductionStringId = 2131428535;
        if (CameraUtil.isSuperSlowMotionAutoTriggerSupported(CameraUtil.getBackCameraCharacteristics())) {
            mIntroductionStringId = 2131428534;
        }
        attributes.modeName = SuperSlowMotionMode.class.getName();
        attributes.modeType = ModeType.VIDEO_CAPTURE;
        attributes.supportedEntryType = 0x30;
        attributes.supportedCamera = 0x02;
        attributes.modeTitle = pluginContext.getString(2131427717);
        attributes.modeDesc = LocalizeUtil.getLocalizeString(context.getResources()
                .getString(mIntroductionStringId),
                LocalizeUtil.getLocalizeNumber(CameraUtil.getAlgoHighestRate()),
                LocalizeUtil.getLocalizeNumber(CameraUtil.getAlgoHighestFps()));
        attributes.shutterButtonPreviewDescription = pluginContext.getString(2131427496);
        attributes.shutterButtonCapturingDescription = pluginContext.getString(2131427509);
        mSuperSlowMotionDrawable = DrawableManager.createAnimateDrawable(context, DrawableModeType.MODE_SUPERSLOW_VIDEO);
        attributes.shutterButtonDrawable = mSuperSlowMotionDrawable;
        attributes.modeGroupName = SuperSlowMotionMode.class.getName();
        attributes.frontRank = AppUtil.getInteger(2131755128);
        attributes.backRank = AppUtil.getInteger(2131755074);
        attributes.backToModeName = getBackToModeName();
        // The mode is left out of the mode menu.
        attributes.showInModeMenu = false;
    }

    @Override
    public List<FeatureId> getSupportedFeatures(FunctionEnvironmentInterface environment) {
        // Fixed list of features for this mode, returned the same way for any environment.
        return Arrays.asList(FeatureId.EXTERNAL_CONFLICT,
                FeatureId.OIS,
                FeatureId.FLASH,
                FeatureId.ZOOM,
                FeatureId.SETTING_ENTRY,
                FeatureId.VOLUME_KEY,
                FeatureId.AUTO_WATERMARK,
                FeatureId.VIDEO_ENCODE,
                FeatureId.RAPID_CAPTURE,
                FeatureId.MUTE,
                FeatureId.LOCATION,
                FeatureId.ABNORMAL_SDCARD,
                FeatureId.PREFER_STORAGE,
                FeatureId.SLOW_MOTION_FPS,
                FeatureId.SUPER_SLOW_MOTION_TRIGGER,
                FeatureId.SLOW_MOTION_RESOLUTION,
                FeatureId.SLOW_MOTION_SETTING_FPS);
    }

    @Override
    public Map<FeatureId, ConflictParamInterface> getFeatureConflicts(FunctionEnvironmentInterface environment) {
        Map<FeatureId, ConflictParamInterface> resultMap = new HashMap<FeatureId, ConflictParamInterface>();
        // Flash is limited to exactly two values here, "off" and "torch".
        resultMap.put(FeatureId.FLASH, new ConflictParam().setLimitedValueSet(new ValueSet().setValues(Arrays.asList("off", "torch"))));
        return resultMap;
    }

    @Override
    protected void initVideoFlow() {
        // The video flow as every video mode has it, with the start of the preview and the platform's services.
        super.initVideoFlow();
    }

    /**
     * Chooses the checking background when isChecking is true and the capturing background
     * otherwise. Neither choice has a foreground, unlike the manual-trigger drawable set by the
     * listener.
     */
    private void updateCapturingDrawable(boolean isChecking) {

        if (!isChecking) {
            attributes.shutterButtonCapturingDrawable = new ModeConfiguration.ShutterButtonDrawable(mCapturingBackgroundDrawable, null, true);
        } else {
            attributes.shutterButtonCapturingDrawable = new ModeConfiguration.ShutterButtonDrawable(mCapturingCheckingBackgroundDrawable, null, true);
        }
    }

    @Override
    public boolean capture(CaptureParameter captureParameter) {
        boolean ret = false;
        Log.i(TAG, "capture block begin. mIsChecking=" + mIsChecking);
        if (mIsChecking) {
            // The second press during checking goes out as a shutter event on the bus instead of
            // starting a recording, so ret stays false.
            bus.post(new CameraKeyEvent.ShutterEvent(1, "shutterButton"));
            mIsChecking = false;
        } else {
            // In auto trigger mode the capture stays in checking state until the status result arrives.
            if (mIsAutoTrigger) {
                mIsChecking = true;
            }

            // Returns at once if status 1 already opened the condition. Otherwise this thread
            // blocks until the status callback opens it or the timeout passes.
            if (mSlowMotionReadyCondition.block(CAPTURE_BLOCK_TIMEOUT)) {
                Log.i(TAG, "buffer cache ready, capture.");
                ret = super.capture(captureParameter);
            } else {
                // On timeout the checking state is dropped, so back press and the next shutter
                // press behave as if idle.
                mIsChecking = false;
                Log.i(TAG, "mSlowMotionReadyCondition wait timeout for 2S!");
            }
        }

        return ret;
    }

    /**
     * Only a VideoPreviewFlowImpl preview flow is switched off; any other flow type is left as is.
     */
    private void disableSuperSlowMotion(final Mode mode) {
        if (mode.getPreviewFlow() instanceof VideoPreviewFlowImpl) {
            ((VideoPreviewFlowImpl) mode.getPreviewFlow()).enableSuperSlowMotion(false);
        }
    }

    /**
     * Registered on the preview flow in active(). It turns the status byte into condition,
     * saving-view and shutter changes, and stops the video flow on a failed capture.
     */
    HwCaptureCallback captureCallback = new HwCaptureCallback() {
        @Override
        public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
            Log.w(TAG, "capture fail, stop!");
            Mode.CaptureFlow captureFlow = mode.getCaptureFlow();
            if (captureFlow instanceof VideoFlow) {
                ((VideoFlow) captureFlow).stop();
            }
        }

        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            // Results without the status key are ignored. Any value other than 0 to 4 also changes
            // nothing.
            Byte superSlowMotionStatus = result.get(CaptureResultEx.HUAWEI_SUPER_SLOW_MOTION_STATUS);
            if (superSlowMotionStatus != null) {
                switch (superSlowMotionStatus) {
                case 0:
                    // Status 0: not ready, so capture() keeps waiting.
                    mSlowMotionReadyCondition.close();
                    break;
                case 1:
                    // Status 1: ready, which releases a waiting capture() or lets the next one
                    // pass at once.
                    mSlowMotionReadyCondition.open();
                    break;
                case 2:
                    // Status 2 shows the saving view and starts the button's loading animation.
                    // Closing the condition keeps a new capture from starting while saving.
                    if (!mIsSavingBarShowing) {
                        Log.i(TAG, "show saving bar");
                        showSaveBar();
                        ActivityUtil.runOnUiThread(context, new Runnable() {
                            @Override
                            public void run() {
                                // The drawable and tip service touch views, so they run on the UI
                                // thread.
                                mSuperSlowMotionDrawable.startLoading();
                                tipService.showBottomTextTip(pluginContext.getString(2131428299));
                            }
                        });
                        mIsSavingBarShowing = true;
                        mSlowMotionReadyCondition.close();
                    }
                    break;
                case 3:
                    // Status 3 ends a save that status 2 began. It hides the view, stops the video
                    // flow, resets the flag, restores the checking drawable in auto trigger mode
                    // and shows the bottom tip again.
                    if (mIsSavingBarShowing) {
                        Log.i(TAG, "hide saving bar");
                        mIsChecking = false;
                        hideFullScreenView();
                        ActivityUtil.runOnUiThread(context, new Runnable() {
                            @Override
                            public void run() {
                                mSuperSlowMotionDrawable.completeLoading();
                            }
                        });
                        Mode.CaptureFlow captureFlow = mode.getCaptureFlow();
                        if (captureFlow instanceof VideoFlow) {
                            ((VideoFlow) captureFlow).stop();
                        }
                        mIsSavingBarShowing = false;

                        if (mIsAutoTrigger) {
                            updateCapturingDrawable(true);
                        }
                        showBottomTextTip();
                    }
                    break;
                // Status 4 switches the capturing shutter to the capturing background and ends
                // checking.
                case 4:
                    updateCapturingDrawable(false);
                    mIsChecking = false;
                    break;
                default:
                    break;
                }
            }

        }
    };

    /**
     * Applied once per active() to the current mode. Its callbacks turn super slow motion off
     * again and restore the top tip when a capture process ends in any way.
     */
    private final Mode.Request superSlowMotionRequest = new Mode.Request() {
        public void apply(final Mode mode) {
            mode.getCaptureFlow().addCaptureProcessCallback(new CameraCaptureProcessCallback() {
                @Override
                public void onCaptureProcessPrepare() {
                    // In manual trigger mode super slow motion is enabled here, just before
                    // capture. Auto trigger mode does not enable it here.
                    if (!mIsAutoTrigger) {
                        if (mode.getPreviewFlow() instanceof VideoPreviewFlowImpl) {
                            ((VideoPreviewFlowImpl) (mode.getPreviewFlow())).enableSuperSlowMotion(true);
                        }
                    }
                    changeTopTipsVisible(false);
                }

                @Override
                public void onCaptureProcessCanceled() {
                    Log.i(TAG, "onCaptureProcessCanceled. mIsChecking="+ mIsChecking);
                    // The shutter button is switched back only when the cancel happens while
                    // checking.
                    if (mIsChecking) {
                        ActivityUtil.runOnUiThread(context, new Runnable() {
                            @Override
                            public void run() {
                                mSuperSlowMotionDrawable.switchButtonStatus(false);
                            }
                        });
                    }
                    // Restores the top and bottom tips and turns super slow motion off after a
                    // cancel.
                    changeTopTipsVisible(true);
                    showBottomTextTip();
                    disableSuperSlowMotion(mode);
                }

                @Override
                public void onCaptureProcessFailed(com.huawei.camera2.api.plugin.core.CaptureFailure failure) {
                    Log.i(TAG, "onCaptureProcessFailed");
                    // A failure ends checking and undoes the same top tip and preview changes as a
                    // cancel.
                    mIsChecking = false;
                    changeTopTipsVisible(true);
                    disableSuperSlowMotion(mode);
                }

                @Override
                public void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult totalCaptureResult) {
                    // After a completed capture, checking ends and the top tip and preview changes
                    // are undone.
                    mIsChecking = false;
                    changeTopTipsVisible(true);
                    disableSuperSlowMotion(mode);
                }
            });
        }
    };

    @Override
    public void active() {
        // Resets checking, builds the introduce view once and closes the ready condition. It then
        // switches the menu, sets up the media recorder without audio, and fixes the frame rate on
        // both flows. The status callback and capture-process callbacks are registered last.
        super.active();
        mIsChecking = false;
        if (mIntroduceView == null) {
            String superSlowMotionSummary = context.getString(2131428055);
            String superSlowMotionDesc = LocalizeUtil.getLocalizeString(context.getResources()
                    .getString(mIntroductionStringId),
                    LocalizeUtil.getLocalizeNumber(CameraUtil.getAlgoHighestRate()),
                    LocalizeUtil.getLocalizeNumber(CameraUtil.getAlgoHighestFps()));
            mIntroduceView = UIUtil.getCommonIntroduceView(pluginContext,
                    new int[] { 2130839037, 2130839078 },
                    new String[] { superSlowMotionSummary, superSlowMotionDesc }, UIUtil.ModeIntroduceType.DOUBLE, this.bus);
        }

        needShowTime = false;
        // Closed again on activation, so the first capture waits for a fresh status 1.
        mSlowMotionReadyCondition.close();
        // Menu, conflict and listener changes are made only when the menu service exists. deactive
        // reverses them with "off", a null conflict and listener removal.
        if (menuConfigurationService != null) {
            ((MenuConfigurationService.MenuConfigurationListener) menuConfigurationService).onConfigurationChanged(2,
                    "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode", "on");
            uiService.setConflictParam(FeatureId.COLOR_MODE, new ConflictParam().hide(), FeatureId.SLOW_MOTION_FPS);
            menuConfigurationService.addMenuConfigurationListener(triggerModeListener, new String[] { "super_slow_motion_trigger" });
        }
        mTipHintConfiguration = getBaseTipConfigurationBuilder().tipHint(mIntroduceView, true);
        // If CamcorderProfile.get throws IllegalArgumentException, the exception is logged and
        // mProfile stays null, and that null is what initMediaRecorder receives.
        CamcorderProfile mProfile = null;
        try {
            mProfile = CamcorderProfile.get(Integer.parseInt(ConstantValue.CAMERA_BACK_NAME), 2003);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "CamcorderProfile.get throw exception: " + e.getMessage());
        }

        if (mode.getPreviewFlow() instanceof VideoPreviewFlowImpl) {
            VideoPreviewFlowImpl previewFlowImpl = (VideoPreviewFlowImpl) mode.getPreviewFlow();
            previewFlowImpl.setSuperSlowMotionMode(true);
        }

        if (mode.getCaptureFlow() instanceof VideoFlow) {
            VideoFlow videoFlow = (VideoFlow) mode.getCaptureFlow();
            videoFlow.initMediaRecorder(mProfile);
            // Audio is turned off for these recordings.
            videoFlow.setNeedAudio(false);
        }

        // The same platform maximum sets the high-fps capture parameter and a fixed AE range on
        // both flows. For example, a maximum of 960 gives Range(960, 960).
        int slowMotionFps = CameraUtil.getPlatformHighestFps(cameraCharacteristics);
        mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_HIGH_VIDEO_FPS, slowMotionFps);
        mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_SUPER_SLOW_MOTION_MODE, (byte) 1);
        Range<Integer> captureRate = new Range<>(slowMotionFps, slowMotionFps);
        mode.getCaptureFlow().setParameter(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, captureRate);
        mode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, captureRate);
        // The status callback is attached before the preview flow's capture(null) call.
        mode.getPreviewFlow().addCaptureCallback(captureCallback);
        mode.getPreviewFlow().capture(null);

        // Marks the preview flow for super slow motion and turns on prestarted video and
        // capture-rate reset.
        if (mode.getPreviewFlow() instanceof VideoPreviewFlowImpl) {
            VideoPreviewFlowImpl previewFlowImpl = (VideoPreviewFlowImpl) mode.getPreviewFlow();
            previewFlowImpl.setSuperSlowMotionMode(true);
            previewFlowImpl.setPrestartVideo(true);
            previewFlowImpl.setNeedResetCaptureRate(true);
        }

        // Registers the capture-process callbacks; the bottom tip is then shown if the mode is
        // active when the UI thread runs it.
        superSlowMotionRequest.apply(mode);
        showBottomTextTip();
    }

    @Override
    public void deactive() {
        // Clears the tips and button state on the UI thread and hides any saving view left from
        // status 2. It undoes the menu changes made in active and closes the condition before
        // handing over to super.deactive.
        hideBottomTextTip();
        if (mSuperSlowMotionDrawable != null) {
            ActivityUtil.runOnUiThread(context, new Runnable() {
                @Override
                public void run() {
                    mSuperSlowMotionDrawable.reset();
                }
            });
        }
        ActivityUtil.runOnUiThread(context, new Runnable() {
            @Override
            public void run() {
                tipService.hideTipText();
            }
        });

        if (mIsSavingBarShowing) {
            hideFullScreenView();
            mIsSavingBarShowing = false;
        }

        if (menuConfigurationService != null) {
            ((MenuConfigurationService.MenuConfigurationListener) menuConfigurationService).onConfigurationChanged(2,
                    "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode", "off");
            uiService.setConflictParam(FeatureId.COLOR_MODE, null, FeatureId.SLOW_MOTION_FPS);
            menuConfigurationService.removeMenuConfigurationListener(triggerModeListener, new String[] { "super_slow_motion_trigger" });
        }
        // The ready condition is left closed.
        mSlowMotionReadyCondition.close();
        super.deactive();
    }

    @Override
    public Configuration getConfiguration() {
        // Adds the mode attributes and the tip hint from the last active() to the base
        // configuration.
        Configuration configuration = super.getConfiguration();
        configuration.add(attributes);
        configuration.add(mTipHintConfiguration);
        return configuration;
    }

    @Override
    public void onCameraOpened(SilentCameraCharacteristics result) {
        super.onCameraOpened(result);
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics characteristics) {
        // The mode is available only when the support value is 1 or 2; a null or any other value
        // means not available. As a side effect, the auto-trigger support flag is recorded from
        // the same characteristics.
        Byte available = characteristics.get(CameraCharacteristicsEx.HUAWEI_SUPER_SLOW_MOTION_SUPPORTED);
        mIsAutoTriggerSupported = CameraUtil.isSuperSlowMotionAutoTriggerSupported(characteristics);
        return available != null && (available == 1 || available == 2);
    }

    @Override
    protected boolean getSupportTakePicture() {
        // This mode does not take still pictures.
        return false;
    }

    /**
     * Checks isActive when the UI thread runs the task, not when it is posted, so a mode that
     * deactivates in between shows nothing.
     */
    private void showSaveBar() {
        ActivityUtil.runOnUiThread(context, new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "showFullScreenView isActive=" + isActive);
                if (isActive) {
                    uiController.showFullScreenView(new SavingFullscreenView(context));
                }
            }
        });
    }

    /**
     * Hides without checking isActive, so it also clears the view during deactive.
     */
    private void hideFullScreenView() {
        ActivityUtil.runOnUiThread(context, new Runnable() {
            @Override
            public void run() {
                uiController.hideFullScreenView();
            }
        });
    }

    @Override
    protected boolean needRespondBackPressInRecording() {
        Log.i(TAG, "needRespondBackPressInRecording mIsChecking=" + mIsChecking);
        return  mIsChecking;
    }

    @Override
    protected boolean needRespondCaptureInRecording() {
        // A shutter press during recording gets no response.
        return false;
    }

    @Override
    protected boolean hasBottomTextTip() {
        // The bottom tip exists only in manual trigger mode.
        return !mIsAutoTrigger;
    }

    @Override
    protected void showBottomTextTip() {
        ActivityUtil.runOnUiThread(context, new Runnable() {
            @Override
            public void run() {
                if (isActive) {
                    String desc = LocalizeUtil.getLocalizeString(context.getResources().getString(2131428394),
                            LocalizeUtil.getLocalizeNumber(CameraUtil.getAlgoHighestRate()),
                            LocalizeUtil.getLocalizeNumber(CameraUtil.getAlgoHighestFps()));
                    tipService.showBottomTextTip(LocalizeUtil.getStringInLocalDirection(desc));
                }
            }
        });
    }

    @Override
    protected void hideBottomTextTip() {
        ActivityUtil.runOnUiThread(context, new Runnable() {
            @Override
            public void run() {
                tipService.hideBottomTextTip();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        Log.i(TAG, "onBackPressed mIsChecking=" + mIsChecking);
        boolean isConsumed = false;
        if (mIsChecking) {
            // super slow motion is checking, stop the check and consume the back press
            ActivityUtil.runOnUiThread(context, new Runnable() {
                @Override
                public void run() {
                    mSuperSlowMotionDrawable.switchButtonStatus(false);
                }
            });
            mIsChecking = false;
            isConsumed = true;
        } else {
            isConsumed = super.onBackPressed();
        }
        return isConsumed;
    }

    /**
     * Acts only when auto trigger is supported and manual trigger is selected. In every other case
     * the top tip is left as it is.
     */
    private void changeTopTipsVisible(final boolean isVisible) {
        if (mIsAutoTriggerSupported && !mIsAutoTrigger) {
            ActivityUtil.runOnUiThread(context, new Runnable() {
                @Override
                public void run() {
                    if (isVisible) {
                        tipService.showTipText(pluginContext.getString(2131428533));
                    } else {
                        tipService.hideTipText();
                    }
                }
            });
        }
    }

    /**
     * Values other than "trigger_auto" and "trigger_manual" leave the state unchanged. Manual uses
     * the background and foreground pair, while auto uses the checking background alone.
     */
    private MenuConfigurationService.MenuConfigurationListener triggerModeListener = new MenuConfigurationService.MenuConfigurationListener() {
        @Override
        public void onConfigurationChanged(int by, String key, String value) {
            Log.i(TAG, "trigger mode change. value = " + value);
            if ("trigger_auto".equals(value)) {
                mIsAutoTrigger = true;
                attributes.shutterButtonCapturingDrawable = new ModeConfiguration.ShutterButtonDrawable(mCapturingCheckingBackgroundDrawable, null, true);
            }
            if ("trigger_manual".equals(value)) {
                mIsAutoTrigger = false;
                attributes.shutterButtonCapturingDrawable = new ModeConfiguration.ShutterButtonDrawable(mCapturingBackgroundDrawable,
                                                                                      mCapturingForegroundDrawable, true);
            }
        }

        @Override
        public void onStoredConfigurationChanged(int by, String key, String value) {
        }
    };
}
