/*
 * Drives the camera-switch and photo/video-switch buttons on the control bar. After inflation it
 * finds the switcher views. On each mode change it picks which layout is shown (double, single or
 * none) and binds touch listeners to it. On a completed press it plays a press-scale, pop and flip
 * animation, then asks the camera-mode switcher to change facing or the start-preview manager to
 * change mode. The views, the selected out-circle view and the shared scale value currentValue are
 * fields written by onFinishInflate and the mode-change methods and read by the animators, so
 * init, onFinishInflate and a mode change must all run before a press can animate. onResume and
 * onPause attach and detach a hall-state callback through reflection and, on car products, a
 * settings observer that switches away from a persisted front camera.
 */
package com.huawei.camera2.ui.container.footer;

import app.belmetra.CameraLogHelper;

import AppFlags.DebugLogger;

import app.camera.halffold.LogUtil;

import app.state.StateChange;
import app.state.StateListener;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.IntLog;

import com.huawei.camera.R;
import com.huawei.camera.controller.CameraSwitchControllerInterface;
import com.huawei.camera.controller.RulerTitleConvertor;
import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera.controller.flipcontroller.FlipController;
import com.huawei.camera.controller.pluginmanager.PluginManagerInterface;
import com.huawei.camera2.api.cameraservice.CameraController;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.ModePlugin;
import com.huawei.camera2.api.plugin.configuration.ModeConfiguration;
import com.huawei.camera2.api.plugin.constant.ModeType;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.controller.startstream.StartPreviewInterface;
import com.huawei.camera2.controller.startstream.StartPreviewManager;
import com.huawei.camera2.impl.cameraservice.utils.ExceptionFormatter;
import com.huawei.camera2.ui.ContentStringUtil;
import com.huawei.camera2.ui.element.CameraIconSwitchView;
import com.huawei.camera2.ui.element.CameraSwitchOutCircleView;
import com.huawei.camera2.ui.gesture.SlideGestureDetector;
import com.huawei.camera2.ui.page.CapturePreviewUtil;
import com.huawei.camera2.ui.utils.UiUtil;
import com.huawei.camera2.utils.AccessibilityUtil;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.DistributedUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MemoryScene;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReflectClass;
import com.huawei.camera2.utils.ReporterUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.SuitableAgingUtil;
import com.huawei.camera2.utils.VibrateUtil;
import com.huawei.camera2.utils.constant.ConstantValue;
import com.huawei.util.FlipDirection;

import app.shortcut.CameraModeSwitcher;
import com.huawei.camera2.uiservice.renderer.CancelClickListener;
import app.shortcut.SettingsClickListener;

import boottime.HardBootTracker;

import app.anim.AnimationInterpolator;

import app.mode3.ModePluginWrap;

import surfaceinfo.FeatureSwitch;

/**
 * Modes switch manage
 *
 */
public class ControlBarSwitcher implements CameraSwitchControllerInterface {

    /**
     * Scale the outer circle shrinks to while a finger is down. It is also the nominal start of
     * the pop and mode-switch grow animators, but their listeners compute scale from currentValue
     * instead of their own value range.
     */
    private static final float SCALE_DOWN_LIMIT = 0.9f;

    /**
     * Peak of the camera-switch pop: the ring grows from currentValue to this, then shrinks back
     * to 1.0.
     */
    private static final float SCALE_UP_MAX = 1.35f;
    /**
     * Smaller peak used by the photo/video mode-switch pop, with the same grow-then-settle shape
     * as the camera pop.
     */
    private static final float SCALE_UP_MID = 1.1f;
    /**
     * Degrees of the flip; a 180 degree turn flips the ring over once around the axis chosen by
     * flipDirection.
     */
    private static final int ROTATE_MAX = 180;
    private static final String TAG = ControlBarSwitcher.class.getSimpleName();
    /**
     * The press shrink and its cancel take 100 ms each, and the pop's grow and settle take 200 ms
     * each. The 400 ms flip (500 ms on car products) therefore spans both halves of the pop on
     * non-car products.
     */
    private static final long ANIMATION_DOWN_DURATION = 100;
    private static final long ANIMATION_UP_DURATION = 200;
    private static final long ANIMATION_ROTATE_DURATION = 400;
    private static final long ANIMATION_ROTATE_DURATION_CAR = 500;
    private static final long MODE_SWICTH_ANIMATION_DURATION = 100;
    /**
     * Minimum gap, in elapsed-realtime milliseconds, between camera switches in the mode matched
     * by isMivoViaMode; handleForMivoVia refuses a switch inside this window.
     */
    private static final long DEFAULT_TIME_DELAY = 10000L;
    /**
     * Inserted when a release on the camera switcher is accepted and removed by a task posted 400
     * ms later, so it is present while the flip plays.
     */
    private final UserActionBarrier backAsFrontBarrier
            = new UserActionBarrier(UserActionBarrier.Type.BACK_AS_FRONT_SWITCH);
    /**
     * Secure setting that CmsCameraStateObserver watches on car products.
     */
    private final Uri cmsCameraEnabledUri = Settings.Secure.getUriFor("cms_camera_enabled");
    private Context usedContext;
    private PluginManagerInterface usedPluginManager;
    private CameraController usedCameraController;
    private OnCameraSwitchCallback usedCameraSwitchCallback;
    /**
     * Single layout: container, touch target and icon, used when only one of camera switch or
     * photo/video switch is offered.
     */
    private ViewGroup lytSwitcherSingle;
    private ViewGroup flSwitchSingle;
    private CameraIconSwitchView ivSwitcherSingle;
    /**
     * Double layout: the photo/video icon sits in the first button and the camera-switch icon in
     * the second container; it is shown only when both switches apply.
     */
    private ViewGroup lytSwitchButtonDouble;
    private ViewGroup flSwitchDouble2;
    private CameraIconSwitchView ivSwitcherTypeButton;
    private CameraIconSwitchView ivSwitcherCameraButton;
    /**
     * Rings under each layout. currentOutCircleView points at the ring of the visible layout and
     * is the only view the animators scale and rotate.
     */
    private CameraSwitchOutCircleView singleOutCircleView;
    private CameraSwitchOutCircleView doubleOutCircleView2;
    private CameraSwitchOutCircleView currentOutCircleView;
    /**
     * Camera-switch icon of the visible layout, or null when no camera switch is offered;
     * isSwitchCameraButtonAvailable and updateSwitchCameraContent treat null as unavailable.
     */
    private CameraIconSwitchView currentIvSwitchCamera = null;
    private BackPhotoToFrontBeautyController currentBackPhotoToFrontBeautyController = new BackPhotoToFrontBeautyController();

    /**
     * Prevents a second hall registration; onPause clears it so the next resume or mode change
     * registers again.
     */
    private boolean isHallStateCallbackRegistered = false;
    private HallCallback hallStateCallback = new HallCallback();
    private boolean isPaused = false;
    /**
     * Built once in initAnimator and shared by both touch listeners; a listener that runs before
     * init hits null animators.
     */
    private ValueAnimator valueAnimatorDown;
    private ValueAnimator valueAnimatorDownCancel;
    private AnimatorSet modeSwitchAnimatorSet;
    /**
     * pressDownTime comes from elapsedRealtime and is compared with it in the move handlers.
     * pressUpTime is set to wall-clock time on an accepted camera-switch release and handed to the
     * boot tracker.
     */
    private long pressDownTime = 0;
    private long pressUpTime = 0;
    /**
     * Main-thread handler that runs the delayed barrier removal, the story-mode layout update and
     * the settings observer's callbacks.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private CmsCameraStateObserver cmsCameraStatusObserver;
    /**
     * Reflection handles filled by registerHallCallback; unregisterHallCallback does nothing until
     * all three are set.
     */
    private Object defaultCoverManagerEx;
    private ReflectClass coverManagerEx;
    private Object receiverCamera;
    /**
     * Axis and sense of the flip. initFlipDirection sets it to the product default, and
     * onCameraSlide overrides it with the slide direction.
     */
    private FlipDirection flipDirection = FlipDirection.FLIP_DIRECTION_LEFT2RIGHT;
    private AnimatorSet cameraSwitchAnimatorSet;
    private AlertDialog permissionDialog;
    /**
     * True while the privacy dialog is up, so repeated touches don't stack dialogs; the dialog's
     * dismiss listener resets it.
     */
    private boolean dialogShown = false;
    private SlideGestureDetector gestureDetector;
    private ActivityLifeCycleService activityLifeCycleService;
    private ModeSwitchService modeSwitchService;
    private UserActionService currentUserActionService;
    private UserActionService.ActionCallback currentUserActionCallback;
    /**
     * Last scale written by the press and cancel animators. The pop animators start from it, so a
     * release during the shrink grows from the current size without a jump.
     */
    private float currentValue;

    /**
     * Car products only. It creates the observer on first use and registers it for the exact
     * setting URI, not its descendants. The instance is kept so removeCmsCameraStatusListener can
     * unregister the same object in onPause.
     */
    private void addCmsCameraStatusListener() {
        if (!ProductTypeUtil.isCarProduct()) {
            return;
        }
        if (cmsCameraStatusObserver == null) {
            cmsCameraStatusObserver = new CmsCameraStateObserver();
        }
        // for car
        if (usedContext != null && usedContext.getContentResolver() != null && cmsCameraEnabledUri != null) {
            Log.debug(TAG, "registerContentObserver cms");
            usedContext.getContentResolver().registerContentObserver(cmsCameraEnabledUri, false, cmsCameraStatusObserver);
        }
    }

    /**
     * Makes a container start a camera switch. In screen-reader mode a click also switches. The
     * touch listener returns true for every event, and swallows them all while a switch barrier is
     * set or the car privacy dialog applies. resourceId is the drawable shown enlarged during a
     * long move.
     */
    private void bindTouchListenerToCameraSwitcher(ViewGroup bindingViewGroup, final int resourceId) {
        if (AppUtil.isInScreenReadMode()) {
            bindingViewGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cameraSwitch();
                }
            });
        }
        bindingViewGroup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, @NonNull MotionEvent event) {
                if (v == null) {
                    Log.debug(TAG, "onTouch: view is null");
                }
                // Checked before the action switch, so under a barrier even ACTION_DOWN does
                // nothing and no shrink starts.
                if (hasBarrier()) {
                    Log.debug(TAG, "hasBarrier: switcherCamera click return!");
                    return true;
                }
                // On car products with privacy disabled this shows the dialog, at most once at a
                // time, and consumes the touch.
                if (showPermissionDialog()) {
                    return true;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        downCameraSwitcher();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        moveCameraSwitcher(resourceId);
                        break;
                    }
                    // The switch happens on release, and only if the finger is still inside the
                    // view.
                    case MotionEvent.ACTION_UP: {
                        upCameraSwitcher(v, event);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        // cancel stops the shrink where it is; the ring keeps the scale it
                        // reached.
                        if (valueAnimatorDown.isRunning()) {
                            valueAnimatorDown.cancel();
                        }
                        break;
                    }
                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Makes a view switch between the current mode and its photo/video partner. isNeedDoAnimation
     * is true only for the single layout, where the press shrink, the cancel and the pop play.
     * newMode decides which icon is shown enlarged. Unlike the camera switcher, barriers are not
     * checked here but later in doSwitchMode.
     */
    private void bindTouchListenerToModeTypeSwitch(View modeTypeSwitcher, final boolean isNeedDoAnimation,
                                                   final ModePluginWrap newMode) {
        if (AppUtil.isInScreenReadMode()) {
            modeTypeSwitcher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    modeSwitch(isNeedDoAnimation);
                }
            });
        }
        modeTypeSwitcher.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, @NonNull MotionEvent event) {
                if (v == null) {
                    Log.debug(TAG, "onTouch: view is null");
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        downModeTypeSwitch(isNeedDoAnimation);
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        boolean isVideoMode = newMode.isVideoMode();
                        moveModeTypeSwitch(isVideoMode);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // A release outside the view cancels the switch. The ring grows back
                        // (single layout only) and the enlarged icon is hidden.
                        if (!isPointInView(v, event)) {
                            Log.debug(TAG, "the up event is not in this view");
                            if (isNeedDoAnimation) {
                                valueAnimatorDownCancel.start();
                            }
                            ActivityUtil.getCameraEnvironment(usedContext).get(UiServiceInterface.class).hideHugeArea();
                            break;
                        }
                        upModeTypeSwitch(isNeedDoAnimation);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        if (valueAnimatorDown.isRunning()) {
                            valueAnimatorDown.cancel();
                        }
                    }
                    default:
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Hands the facing change to the camera-mode switcher with the current facing, the flip
     * direction and whether modeName is the beauty mode. The cast requires usedContext to be an
     * Activity.
     */
    private void callSwitchFacing(String modeName, boolean isFrontCamera) {
        CameraModeSwitcher.SwitchParams switchParams =
            new CameraModeSwitcher.SwitchParams((Activity) usedContext, usedPluginManager, usedCameraController);
        switchParams.setFrontCamera(isFrontCamera);
        // Only the exact beauty mode class name enables beauty. A null modeName gives false
        // because equals is called on the literal.
        switchParams.setBeautyEnabled("com.huawei.camera2.mode.beauty.BeautyMode".equals(modeName));
        switchParams.setFlipDirection(flipDirection);
        CameraModeSwitcher.specialModeSwitchFacing(switchParams);
    }

    /**
     * Common entry for button release, screen-reader click and slide. The flip starts and the
     * action is reported first. In a distributed mode that uses a remote camera, only the remote
     * camera is switched. Otherwise the registered callback is told, and switchCamera(0) runs only
     * on non-fold products.
     */
    private void cameraSwitch() {
        cameraSwitchAnimatorSet.start();
        if (currentUserActionCallback != null) {
            currentUserActionCallback.onAction(UserActionService.UserAction.ACTION_CLICK_CIRCLE_VIEW_SWITCH_CAMERA, null);
        }

        if (isDistributedMode() && DistributedUtil.isUsingRemoteCamera()) {
            DistributedUtil.switchDistributedCamera();
            return;
        }
        if (usedCameraSwitchCallback != null) {
            usedCameraSwitchCallback.onCameraSwitch();
        }
        if (!ProductTypeUtil.isFoldDispProduct()) {
            switchCamera(0);
        }
    }

    /**
     * Switches to the current mode's photo/video partner. Nothing happens under a switch barrier,
     * while the activity is paused or the lifecycle service is missing, without a current mode, or
     * when the partner name is null or resolves to no plugin.
     */
    private void doSwitchMode() {
        if (hasBarrier()) {
            Log.debug(TAG, "hasBarrier: switchMode click return!");
            return;
        }
        if (isActivityPaused()) {
            Log.debug(TAG, "activity had paused or destroyed, no need to response click event.");
            return;
        }
        ModePluginWrap currentMode = usedPluginManager.getCurrentMode();
        if (currentMode == null) {
            Log.warn(TAG, "currentMode is null, return");
            return;
        }
        ModeConfiguration dstModeConfiguration = currentMode.getModeConfiguration2();
        String switchPhotoVideoMode = dstModeConfiguration.getSwitchPhotoVideoMode();
        ModePluginWrap modePlugin = usedPluginManager.getModePlugin(switchPhotoVideoMode);
        if (switchPhotoVideoMode != null && modePlugin != null) {
            // Only partners that belong to a static mode group have their group state persisted,
            // with false, before the switch.
            if (modePlugin.getModeConfiguration2().getStaticModeGroupName() != null) {
                PreferencesUtil.persistModeGroupState(modePlugin.getModeConfiguration2().getName(), usedContext, false);
            }
            StartPreviewInterface startPreviewManager =
                    (StartPreviewInterface) ActivityUtil.getCameraEnvironment(usedContext)
                            .get(StartPreviewManager.class);
            // The switch is requested from the start-preview manager. The action reported
            // afterwards follows the partner's mode type, and types other than single or video
            // capture report nothing.
            startPreviewManager.setCurrentMode(null, modePlugin, false);
            if (ModeType.SINGLE_CAPTURE.equals(modePlugin.getModeConfiguration2().getModeType())) {
                currentUserActionCallback.onAction(UserActionService.UserAction.ACTION_SWITCH_TO_PHOTO, null);
            } else if (ModeType.VIDEO_CAPTURE.equals(modePlugin.getModeConfiguration2().getModeType())) {
                currentUserActionCallback.onAction(UserActionService.UserAction.ACTION_SWITCH_TO_VIDEO, null);
            } else {
                Log.pass();
            }
        }
    }

    /**
     * Starts the shrink, grabs the current preview frame for blurring, and records the press time
     * used by moveCameraSwitcher's 500 ms rule. pressUpTime is zeroed so an earlier release time
     * is not kept.
     */
    private void downCameraSwitcher() {
        Log log = Log.begin(TAG, "downCameraSwitcher");
        valueAnimatorDown.start();
        CapturePreviewUtil.obtainCurrentFrameForBlur(usedContext);
        pressDownTime = SystemClock.elapsedRealtime();
        pressUpTime = 0;
        AppUtil.setIsFromMoreMenuToOtherMode(false);
        log.end();
    }

    /**
     * Same as the camera press, except the shrink and click vibration happen only for the single
     * layout and pressUpTime is left alone.
     */
    private void downModeTypeSwitch(boolean isNeedDoAnimation) {
        Log.debug(TAG, "bindTouchListenerToModeTypeSwitch ACTION_DOWN");
        if (isNeedDoAnimation) {
            valueAnimatorDown.start();
            VibrateUtil.doClick();
        }
        CapturePreviewUtil.obtainCurrentFrameForBlur(usedContext);
        pressDownTime = SystemClock.elapsedRealtime();
    }

    private String getSwitchedMode(String curMode) {
        String nextMode = ModeUtil.getSwitchedModeForPicInPic(curMode);
        Log.info(TAG, "getSwitchedMode, curMode=" + curMode
            + ", nextMode=" + nextMode);
        return nextMode;
    }

    /**
     * Throttle that applies only in the mode matched by isMivoViaMode: a switch is refused if the
     * last stored switch time is under 10 s ago. Otherwise the time and an in-switch flag are
     * persisted and true is returned. In any other mode it returns true without touching
     * preferences.
     */
    private boolean handleForMivoVia() {
        if (isMivoViaMode()) {
            long lastTime = SecurityUtil.parseLong(PreferencesUtil.readLastSwitchTime());
            long nowTime = SystemClock.elapsedRealtime();
            LogUtil.appendLong(new StringBuilder("time nowTime are ").append(lastTime).append(" "), nowTime, TAG);
            // With lastTime 50,000 and nowTime 55,000, the gap of 5,000 is under 10,000, so the
            // switch is refused. At nowTime 61,000 it passes. A stored 0 skips the check, and so
            // does a nowTime below lastTime, as when elapsedRealtime restarts after a reboot.
            if (lastTime != 0 && nowTime >= lastTime && nowTime - lastTime < DEFAULT_TIME_DELAY) {
                return false;
            }
            PreferencesUtil.writeLastSwitchTime(String.valueOf(nowTime));
            PreferencesUtil.writeInSwitchCameraState("true");
        }
        return true;
    }

    /**
     * True if a switch-mode or switch-camera barrier is present; with no user action service
     * nothing is blocked.
     */
    private boolean hasBarrier() {
        if (currentUserActionService == null) {
            return false;
        }
        return currentUserActionService.hasBarrier(UserActionBarrier.Type.SWITCH_MODE)
                || currentUserActionService.hasBarrier(UserActionBarrier.Type.SWITCH_CAMERA);
    }

    /**
     * Must run, via init, before any touch reaches the bound listeners.
     */
    private void initAnimator() {
        initDownAnimation();
        initDownCancelAnimation();
        initCameraSwitchAnimation();
        initModeTypeSwitchAnimation();
    }

    /**
     * Camera-switch animation. A pop (grow then settle) runs alongside an integer rotation from 0
     * to 180 that flips the ring around the axis given by flipDirection.
     */
    private void initCameraSwitchAnimation() {
        cameraSwitchAnimatorSet = new AnimatorSet();
        ValueAnimator scaleUpAnimator = ValueAnimator.ofFloat(SCALE_DOWN_LIMIT, SCALE_UP_MAX);
        scaleUpAnimator.setDuration(ANIMATION_UP_DURATION);
        scaleUpAnimator.setInterpolator(new AnimationInterpolator());
        // The animated value is ignored. The fraction interpolates from currentValue to 1.35; for
        // example, currentValue 0.9 at fraction 0.5 gives 0.9 + 0.45 × 0.5 = 1.125.
        scaleUpAnimator.addUpdateListener(animation -> {
            currentOutCircleView.setScaleX(
                    currentValue + (SCALE_UP_MAX - currentValue) * animation.getAnimatedFraction());
            currentOutCircleView.setScaleY(
                    currentValue + (SCALE_UP_MAX - currentValue) * animation.getAnimatedFraction());
        });
        ValueAnimator scaleDownAnimator = ValueAnimator.ofFloat(SCALE_UP_MAX, 1.0f);
        scaleDownAnimator.setDuration(ANIMATION_UP_DURATION);
        scaleDownAnimator.setInterpolator(new AnimationInterpolator());
        scaleDownAnimator.addUpdateListener(animation -> applyCameraSwitchScale(animation));
        AnimatorSet valueAnimator = new AnimatorSet();
        // Pop sequence: grow for 200 ms, then settle from 1.35 to 1.0 for 200 ms.
        valueAnimator.play(scaleDownAnimator).after(scaleUpAnimator);
        ValueAnimator rotateAnimator = ValueAnimator.ofInt(0, ROTATE_MAX);
        rotateAnimator.setDuration(ProductTypeUtil.isCarProduct()
            ? ANIMATION_ROTATE_DURATION_CAR : ANIMATION_ROTATE_DURATION);
        rotateAnimator.addUpdateListener(animation -> applyCameraSwitchRotation(animation));
        // The pop and the flip start together; on non-car products both last 400 ms.
        cameraSwitchAnimatorSet.playTogether(valueAnimator, rotateAnimator);
    }

    /**
     * Press shrink from 1.0 to 0.9 in 100 ms. Each frame also stores the scale in currentValue for
     * the following pop.
     */
    private void initDownAnimation() {
        valueAnimatorDown = ValueAnimator.ofFloat(1.0f, SCALE_DOWN_LIMIT);
        valueAnimatorDown.setDuration(ANIMATION_DOWN_DURATION);
        valueAnimatorDown.setInterpolator(DevkitUiUtil.getInterpolator(R.interpolator.cam_emoui_interpolator_mode_select));
        valueAnimatorDown.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                currentValue = value;
                currentOutCircleView.setScaleX(value);
                currentOutCircleView.setScaleY(value);
            }
        });
    }

    /**
     * Reverse of the press shrink, played when a release lands outside the button; it also keeps
     * currentValue in step.
     */
    private void initDownCancelAnimation() {
        valueAnimatorDownCancel = ValueAnimator.ofFloat(SCALE_DOWN_LIMIT, 1.0f);
        valueAnimatorDownCancel.setDuration(ANIMATION_DOWN_DURATION);
        valueAnimatorDownCancel.setInterpolator(DevkitUiUtil.getInterpolator(R.interpolator.cam_emoui_interpolator_mode_select));
        valueAnimatorDownCancel.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                currentValue = value;
                currentOutCircleView.setScaleX(value);
                currentOutCircleView.setScaleY(value);
            }
        });
    }

    /**
     * Car products flip down-to-up, others left-to-right. It runs again on each accepted button
     * release and on non-zero swipes, so a direction set by a slide lasts only until then.
     */
    private void initFlipDirection() {
        flipDirection = ProductTypeUtil.isCarProduct()
            ? FlipDirection.FLIP_DIRECTION_DOWN2UP : FlipDirection.FLIP_DIRECTION_LEFT2RIGHT;
    }

    /**
     * Mode-switch pop with no rotation: from currentValue up to 1.1 in 100 ms, then 1.1 back to
     * 1.0 in 100 ms. For example, currentValue 0.9 at fraction 0.5 gives 0.9 + 0.2 × 0.5 = 1.0.
     */
    private void initModeTypeSwitchAnimation() {
        modeSwitchAnimatorSet = new AnimatorSet();
        ValueAnimator largerAnimator = ValueAnimator.ofFloat(SCALE_DOWN_LIMIT, SCALE_UP_MID);
        largerAnimator.setDuration(MODE_SWICTH_ANIMATION_DURATION);
        largerAnimator.setInterpolator(DevkitUiUtil.getInterpolator(R.interpolator.cam_emoui_interpolator_mode_select));
        largerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                currentOutCircleView.setScaleX(
                        currentValue + (SCALE_UP_MID - currentValue) * animation.getAnimatedFraction());
                currentOutCircleView.setScaleY(
                        currentValue + (SCALE_UP_MID - currentValue) * animation.getAnimatedFraction());
            }
        });

        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(SCALE_UP_MID, 1.0f);
        scaleAnimator.setDuration(MODE_SWICTH_ANIMATION_DURATION);
        scaleAnimator.setInterpolator(DevkitUiUtil.getInterpolator(R.interpolator.cam_emoui_interpolator_mode_select));
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                currentOutCircleView.setScaleX(value);
                currentOutCircleView.setScaleY(value);
            }
        });
        modeSwitchAnimatorSet.play(scaleAnimator).after(largerAnimator);
    }

    /**
     * Car products only, through init. Preview touches are fed to a slide detector that calls
     * onCameraSlide, but only while the switch button is usable; otherwise the listener returns
     * false and leaves the event to other preview listeners.
     */
    private void initTouchListener(Context context) {
        UiServiceInterface uiService = ActivityUtil.getUiService(context);
        gestureDetector = new SlideGestureDetector(context,
                (velocityX, velocityY) -> onCameraSlide(velocityX, velocityY), 1);
        uiService.addPreviewTouchListener((v, event) -> {
            if (isSwitchCameraButtonAvailable()) {
                return gestureDetector.onTouchEvent(event);
            }
            return false;
        });
    }

    /**
     * A missing lifecycle service counts as paused, so doSwitchMode refuses the switch.
     */
    private boolean isActivityPaused() {
        if (activityLifeCycleService == null) {
            Log.warn(TAG, "activityLifeCycleService is null, why");
            return true;
        }
        return activityLifeCycleService.isActivityPaused();
    }

    /**
     * True only when the current mode's configuration name equals the AiMagicSkyMode class name;
     * each call reads the current mode from the plugin manager again.
     */
    private boolean isMivoViaMode() {
        return usedPluginManager != null && usedPluginManager.getCurrentMode() != null
            && usedPluginManager.getCurrentMode().getModeConfiguration2() != null
            && usedPluginManager.getCurrentMode().getModeConfiguration2().getName()
            .equals("com.huawei.camera2.mode.aimagicsky.AiMagicSkyMode");
    }

    /**
     * Fold-product override of the base availability. Bali products keep it unchanged. Out-folds
     * without a front camera ignore it. Other fold products decide from display mode, fold state
     * and back-as-front state.
     */
    private boolean isCameraSwitcherShowForFoldProduct(ModePluginWrap newMode, boolean isAvailable) {
        if (ProductTypeUtil.isBaliProduct()) {
            return isAvailable;
        }
        // Here the switcher is shown in every mode except burst, whatever isAvailable says.
        if (ProductTypeUtil.isOutFoldWithoutFrontCamera()) {
            return !DebugLogger.isModeMatch(newMode, "com.huawei.camera2.mode.burst.BurstMode");
        } else {
            // Display mode 2 together with fold state 1 is what this method treats as folded.
            boolean isStatusFolded = AppUtil.getDisplayMode() == 2 && AppUtil.getFoldState() == 1;
            Log.debug(TAG, "DisplayMode : " + AppUtil.getDisplayMode()
                + ", FoldState : " + AppUtil.getFoldState());
            Log.debug(TAG, "BackAsFront : " + AppUtil.getBackAsFrontCaptureState());
            // In-folding products whose front camera can't fill the display keep an available
            // switcher while folded.
            if (ProductTypeUtil.isInFoldingProduct()
                && !ProductTypeUtil.isSupportedFrontCameraDisplayFull()
                && isAvailable && isStatusFolded) {
                return true;
            }
            // Any back-as-front state other than 0 and 3 counts as active.
            boolean isBackAsFront = AppUtil.getBackAsFrontCaptureState() != 0
                    && AppUtil.getBackAsFrontCaptureState() != 3;
            // && binds tighter than ||, so this hides the switcher whenever isStatusFolded holds
            // and the case above did not return. It also hides it on landscape-front in-folds in
            // display mode 2 with back-as-front active.
            if (ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()
                    && AppUtil.getDisplayMode() == 2 && isBackAsFront || isStatusFolded) {
                return false;
            } else if (ProductTypeUtil.isInfoldAndWithLandscapeFrontCamera()) {
                return isAvailable;
            } else if (AppUtil.getFoldState() != 1) {
                return isAvailable;
            } else if (isAvailable) {
                return true;
            } else {
                // Reached only with fold state 1 outside display mode 2 and an unavailable
                // switcher; it is still shown unless the mode is one of the flip controller's
                // special modes.
                return !FlipController.getSpecialModeNames().contains(newMode.getModeConfiguration2().getName());
            }
        }
    }

    /**
     * Base availability of the camera switcher, before the fold and story-mode overrides in
     * onCurrentModeChanged. Special products never show it. Story-group modes, when supported,
     * show it except for three listed modes. A supported-camera value of 3 shows it. Otherwise the
     * opposite-camera mode must exist and be available, and a null name or missing plugin gives
     * false.
     */
    private boolean isCameraSwitcherShowing(ModePluginWrap newMode) {
        if (ExceptionFormatter.isSpecialProduct()) {
            return false;
        }
        String oppositeCameraMode = newMode.getModeConfiguration2().getOppositeCameraMode();
        if (CameraUtil.isCameraSwitchSupportedInStoryMode()
                && "DynamicStoryModeGroup".equals(newMode.getModeGroupName())) {
            String currentMode = newMode.getModeName();
            return currentMode != null && !currentMode.equals(
            "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontBackMode")
                && !currentMode.equals(
            "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontFrontMode")
                && !currentMode.equals(
            "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode");
        } else if (newMode.getModeConfiguration2().getSupportedCamera() == 3) {
            return true;
        } else if (oppositeCameraMode != null) {
            ModePluginWrap modePlugin =
                    usedPluginManager.getModePlugin(newMode.getModeConfiguration2().getOppositeCameraMode());
            if (modePlugin != null) {
                return usedPluginManager.isModeAvailable(modePlugin);
            }
        }
        return false;
    }

    /**
     * True only for the two distributed photo and video mode names; cameraSwitch uses this to
     * route the switch to the remote camera.
     */
    private boolean isDistributedMode() {
        ModePluginWrap currentMode = usedPluginManager.getCurrentMode();
        if (currentMode == null) {
            Log.debug(TAG, "current mode is null");
            return false;
        }
        String currentModeName = usedPluginManager.getCurrentMode().getModeConfiguration2().getName();
        return "com.huawei.camera2.mode.distributedcamera.DistributedPhotoMode".equals(currentModeName)
                || "com.huawei.camera2.mode.distributedcamera.DistributedVideoMode".equals(currentModeName);
    }

    /**
     * Uses view-local coordinates with the edges excluded. On a 100×80 view, a release at (100,
     * 40) counts as outside. A null view or event also counts as outside.
     */
    private boolean isPointInView(View currentView, MotionEvent event) {
        if (currentView == null || event == null) {
            Log.error(TAG, "the view or event is null");
            return false;
        }
        float height = currentView.getHeight();
        float width = currentView.getWidth();
        return (event.getX() > 0 && event.getY() > 0 && event.getX() < width && event.getY() < height);
    }

    /**
     * Settle half of the pop: writes the animator's own value (1.35 down to 1.0) to both axes
     * without updating currentValue.
     */
    private void applyCameraSwitchScale(ValueAnimator animation) {
        float value2 = (float) animation.getAnimatedValue();
        currentOutCircleView.setScaleX(value2);
        currentOutCircleView.setScaleY(value2);
    }

    /**
     * Left-to-right rotates about Y, down-to-up about X with positive angles, and up-to-down about
     * X with negative angles, so a slide's direction sets which way the ring turns. Any other
     * direction leaves it unrotated.
     */
    private void applyCameraSwitchRotation(ValueAnimator animation) {
        int value = (int) animation.getAnimatedValue();
        if (flipDirection == FlipDirection.FLIP_DIRECTION_LEFT2RIGHT) {
            currentOutCircleView.setRotationY(value);
        } else if (flipDirection == FlipDirection.FLIP_DIRECTION_DOWN2UP) {
            currentOutCircleView.setRotationX(value);
        } else if (flipDirection == FlipDirection.FLIP_DIRECTION_UP2DOWN) {
            currentOutCircleView.setRotationX(-value);
        } else {
            Log.pass();
        }
    }

    /**
     * Handles a slide gesture on the control bar.
     */
    public boolean onCameraSlide(float velocityX, float velocityY) {
        // Refused on car products with privacy disabled, but still returns true so the gesture
        // counts as handled.
        if (showPermissionDialog()) {
            Log.debug(TAG, "Interior cameras off, not response slide");
            return true;
        }
        // Screen y grows downward, so a negative vertical velocity is an upward fling and flips
        // down-to-up. Any other value, including 0, flips up-to-down.
        flipDirection = velocityY < 0.0 ? FlipDirection.FLIP_DIRECTION_DOWN2UP
                : FlipDirection.FLIP_DIRECTION_UP2DOWN;
        CapturePreviewUtil.obtainCurrentFrameForBlur(usedContext);
        PreferencesUtil.writeSlideTipShown(false, true);
        cameraSwitch();
        return true;
    }

    /**
     * Static form of {@link #removeBackAsFrontBarrier()} for the outlined callbacks.
     */
    public static void removeBackAsFrontBarrier(ControlBarSwitcher switcher) {
        switcher.removeBackAsFrontBarrier();
    }

    /**
     * Requires currentUserActionService; the posted task in upCameraSwitcher checks it before
     * scheduling this.
     */
    private void removeBackAsFrontBarrier() {
        currentUserActionService.removeBarrier(backAsFrontBarrier);
    }

    /**
     * The pop plays only for the single layout. The switch itself always runs and does its own
     * barrier and lifecycle checks.
     */
    private void modeSwitch(boolean isNeedDoAnimation) {
        if (isNeedDoAnimation) {
            modeSwitchAnimatorSet.start();
        }
        doSwitchMode();
    }

    /**
     * Only with extra-large font size. Once a finger has been down more than 500 ms, each move
     * shows the enlarged icon again. For example, a down at 10,000 ms and a move at 10,600 ms
     * gives 600 > 500, so it shows; a move at 10,400 ms does nothing.
     */
    private void moveCameraSwitcher(int resourceId) {
        if (!SuitableAgingUtil.isExtraLargeFrontSize()) {
            return;
        }
        long currentTime = SystemClock.elapsedRealtime();
        long timeInterval = 500;
        if (currentTime - pressDownTime > timeInterval) {
            UiServiceInterface uiService =
                    ActivityUtil.getCameraEnvironment(usedContext).get(UiServiceInterface.class);
            Drawable resourceIcon = usedContext.getResources().getDrawable(resourceId);
            uiService.showHugeArea(resourceIcon, null, null);
        }
    }

    /**
     * The enlarged icon shows the target: the shutter drawable when the current mode is video, the
     * video drawable otherwise. The 500 ms rule is the same as in moveCameraSwitcher.
     */
    private void moveModeTypeSwitch(boolean isVideoMode) {
        if (!SuitableAgingUtil.isExtraLargeFrontSize()) {
            return;
        }
        long currentTime = SystemClock.elapsedRealtime();
        long timeInterval = 500;
        if (currentTime - pressDownTime > timeInterval) {
            UiServiceInterface uiService =
                    ActivityUtil.getCameraEnvironment(usedContext).get(UiServiceInterface.class);
            Drawable resourceIcon = usedContext.getResources()
                    .getDrawable(isVideoMode ? R.drawable.cam_bg_shutter : R.drawable.cam_bg_video);
            uiService.showHugeArea(resourceIcon, null, null);
        }
    }

    /**
     * True when switchCamera must stop. That happens under a barrier, for direction 3 on fold
     * products where only the callback is notified, and for modes matched by
     * isIxdeZoModeWithPicInPic, where the switch moves to the paired mode instead of changing
     * facing.
     */
    private boolean noNeedSwitchFacing(int direction, String modeName) {
        if (hasBarrier()) {
            Log.debug(TAG, "hasBarrier: switcherCamera click return!");
            return true;
        }
        if (direction == 3 && ProductTypeUtil.isFoldDispProduct()) {
            if (usedCameraSwitchCallback != null) {
                usedCameraSwitchCallback.onCameraSwitch();
            }
            return true;
        }
        if (ModeUtil.isIxdeZoModeWithPicInPic(modeName)) {
            String nextMode = getSwitchedMode(modeSwitchService.getCurrentModeName());
            // A null pair leaves the mode unchanged, but true is still returned, so facing is not
            // switched either.
            if (nextMode != null) {
                PreferencesUtil.persistModeGroupState(nextMode, usedContext, true);
                CapturePreviewUtil.obtainCurrentFrameForBlur(usedContext);
                modeSwitchService.setCurrentMode(nextMode);
            }
            Log.info(TAG, "getSwitchedMode, " + "curMode=" + modeName + ", nextMode=" + nextMode);
            return true;
        }
        return false;
    }

    /**
     * Registers the hall-state listener by reflection on the cover manager class, once only and
     * not while paused. The reflection handles are stored for unregisterHallCallback. A null or
     * false result leaves the registered flag false, so the next mode change or resume tries
     * again.
     */
    private void registerHallCallback() {
        if (!isHallStateCallbackRegistered && !isPaused) {
            coverManagerEx = new ReflectClass("com.huawei.android.cover.CoverManagerEx");
            defaultCoverManagerEx = coverManagerEx.invokeS("getDefault");
            receiverCamera = coverManagerEx.getStaticField("HALL_STATE_RECEIVER_CAMERA");
            Log.debug(TAG, "receiverCamera = " + receiverCamera);
            Object invokeResult = coverManagerEx
                    .invoke(defaultCoverManagerEx, "registerHallCallback", receiverCamera, 1, hallStateCallback);
            if (invokeResult == null) {
                Log.warn(TAG, "registerHallCallback fail!");
                return;
            }
            boolean isRegistered = (boolean) invokeResult;
            Log.debug(TAG, "CoverManager register " + hallStateCallback.toString() + "with result " + isRegistered);
            if (!isRegistered) {
                Log.warn(TAG, "registerHallCallback fail!");
                return;
            }
            isHallStateCallbackRegistered = true;
        }
    }

    /**
     * Car only. The null check covers an onPause that comes before any onResume created the
     * observer.
     */
    private void removeCmsCameraStatusListener() {
        if (!ProductTypeUtil.isCarProduct()) {
            return;
        }
        // for car
        if (usedContext != null && usedContext.getContentResolver() != null && cmsCameraStatusObserver != null) {
            Log.debug(TAG, "unregisterContentObserver cms");
            usedContext.getContentResolver().unregisterContentObserver(cmsCameraStatusObserver);
        }
    }

    /**
     * Reports the camera id taken from the characteristics the caller read before the facing
     * change; front-back video modes report their own id instead. Directions 1 and 2 also log a
     * hall slide event. Other directions, including 0 for taps, report only the id switch.
     */
    private void reportMsg(String modeName, SilentCameraCharacteristics characteristics, int direction) {
        int width = ReporterUtil.getCameraId(characteristics);
        if (CameraUtil.isFrontBackVideoSupported() && ModeUtil.isIxdeZoMode(modeName)) {
            width = ReporterUtil.getIxdeZoModeCameraId(modeName);
        }
        ReporterWrap.atCameraIdSwitch(width);
        if (direction == 1) {
            ReporterWrap.afterSlideHallDown(String.valueOf(width));
        } else if (direction == 2) {
            ReporterWrap.afterSlideHallUp(String.valueOf(width));
        } else {
            Log.pass();
        }
    }

    /**
     * Car only: dims the single layout to 30% opacity when the privacy feature is off. Touches
     * still arrive and are consumed by showPermissionDialog. Needs lytSwitcherSingle from
     * onFinishInflate.
     */
    private void setCameraSwitchEnable() {
        if (!ProductTypeUtil.isCarProduct()) {
            return;
        }
        boolean isFeatureEnable = FeatureSwitch.isCarPrivacyEnabled(AppUtil.getApplicationContext());
        lytSwitcherSingle.setAlpha(isFeatureEnable ? 1.0f : 0.3f);
    }

    /**
     * Returns true whenever the car privacy feature is off, which callers treat as
     * consume-and-stop. The dialog is built only when none is already showing.
     */
    private boolean showPermissionDialog() {
        if (ProductTypeUtil.isCarProduct() && !FeatureSwitch.isCarPrivacyEnabled(usedContext)) {
            // show a dialog
            if (!dialogShown) {
                dialogShown = true;
                Log.debug(TAG, "show privacy permission dialog");
                Activity activity = (Activity) usedContext;
                // Any dismissal, whether by cancel, the settings button or onPause, resets
                // dialogShown through the listener.
                permissionDialog =
                        new AlertDialog.Builder(activity, UiUtil.getDialogTheme(activity))
                                .setTitle(R.string.camera_no_authority_tip_alert_title)
                                .setMessage(R.string.camera_no_authority_tip_alert_content)
                                .setNegativeButton(R.string.camera_alert_dlg_cancel, new CancelClickListener())
                                .setPositiveButton(R.string.camera_permission_request_positive_go_to_settings,
                                        new SettingsClickListener(activity, 0))
                                .setOnDismissListener(dialog -> dialogShown = false).show();
            }
            return true;
        }
        return false;
    }

    /**
     * Does nothing until registration has obtained its reflection handles. The result is only
     * logged; onPause clears the registered flag itself.
     */
    private void unregisterHallCallback() {
        if (coverManagerEx == null || defaultCoverManagerEx == null
                || receiverCamera == null) {
            Log.debug(TAG, "Reflect error,just return");
            return;
        }
        Object resultObject = coverManagerEx
                .invoke(defaultCoverManagerEx, "unRegisterHallCallback", 1, hallStateCallback);
        // A null or non-Boolean result counts as false.
        boolean result = resultObject instanceof Boolean && (boolean) resultObject;
        Log.debug(TAG, "CoverManager unRegister " + hallStateCallback.toString() + "with result " + result);
    }

    /**
     * Release handler. It hides the enlarged icon, cancels on an outside release, then vibrates,
     * holds the back-as-front barrier, stops the shrink, resets the flip axis, records boot info
     * and runs cameraSwitch.
     */
    private void upCameraSwitcher(View v, MotionEvent event) {
        if (v == null || event == null) {
            Log.error(TAG, "the view or event is null");
            return;
        }
        UiServiceInterface uiService =
                ActivityUtil.getCameraEnvironment(usedContext).get(UiServiceInterface.class);
        uiService.hideHugeArea();
        // A release outside the view undoes the shrink and does not switch.
        if (!isPointInView(v, event)) {
            Log.debug(TAG, "the up event is not in this view");
            valueAnimatorDownCancel.start();
            return;
        }
        Log log = Log.begin(TAG, "upCameraSwitcher");
        VibrateUtil.doClick();
        if (currentUserActionService != null) {
            currentUserActionService.insertBarrier(backAsFrontBarrier);
        }

        if (valueAnimatorDown.isRunning()) {
            valueAnimatorDown.cancel();
        }
        initFlipDirection();
        log.end();
        // Wall-clock time, unlike the elapsedRealtime in pressDownTime; it is used only as the
        // boot tracker timestamp.
        pressUpTime = System.currentTimeMillis();
        // The boot tracker gets the mode name, the facing before the switch (1 front, 2
        // otherwise), the camera id, the display mode and the release time.
        if (usedCameraController instanceof CameraService) {
            SilentCameraCharacteristics characteristics = ((CameraService) usedCameraController).getCameraCharacteristics();
            boolean isFrontCamera = CameraUtil.isFrontCamera(characteristics);
            HardBootTracker.CameraModeInfo bootSpeedupInfo = new HardBootTracker.CameraModeInfo();
            bootSpeedupInfo.setModeName(modeSwitchService.getCurrentModeName());
            bootSpeedupInfo.setCameraType(isFrontCamera ? 1 : 2);
            bootSpeedupInfo.setCameraId(ReporterUtil.getCameraId(characteristics));
            bootSpeedupInfo.setDisplayMode(AppUtil.getDisplayMode());
            bootSpeedupInfo.setTimestamp(pressUpTime);
            HardBootTracker.setCurrentModeInfo(bootSpeedupInfo);
        }
        cameraSwitch();
        if (currentUserActionService != null) {
            // Removal is delayed by ANIMATION_ROTATE_DURATION (400 ms) on every product.
            handler.postDelayed(() -> removeBackAsFrontBarrier(), ANIMATION_ROTATE_DURATION);
        }
    }

    /**
     * Reached only for a release inside the view. It hides the enlarged icon, stops the shrink
     * where it is, then plays the pop and switches.
     */
    private void upModeTypeSwitch(boolean isNeedDoAnimation) {
        UiServiceInterface uiService =
                ActivityUtil.getCameraEnvironment(usedContext).get(UiServiceInterface.class);
        uiService.hideHugeArea();
        if (valueAnimatorDown.isRunning()) {
            valueAnimatorDown.cancel();
        }
        modeSwitch(isNeedDoAnimation);
    }

    /**
     * Picks the layout from two flags. Both set gives the double layout with separate photo/video
     * and camera buttons. Only the photo/video flag gives the single layout as a photo/video
     * button. Only the camera flag gives the single layout as a camera button. Neither hides both
     * layouts. currentIvSwitchCamera and currentOutCircleView follow the chosen layout.
     */
    private void updateCurrentSwitchCamera(ModePluginWrap newMode, boolean isAvailable,
                                           boolean showModeTypeSwitcher) {
        CameraIconSwitchView useIvSwitcher = null;
        currentIvSwitchCamera = null;
        if (showModeTypeSwitcher && isAvailable) {
            lytSwitchButtonDouble.setVisibility(View.VISIBLE);
            lytSwitcherSingle.setVisibility(View.GONE);
            useIvSwitcher = ivSwitcherTypeButton;
            currentIvSwitchCamera = ivSwitcherCameraButton;
            currentOutCircleView = doubleOutCircleView2;
            bindTouchListenerToModeTypeSwitch(useIvSwitcher, false, newMode);
            // The fixed resource id is the drawable this container shows enlarged during a long
            // move.
            bindTouchListenerToCameraSwitcher(flSwitchDouble2, 2131231625);
        } else if (showModeTypeSwitcher) {
            lytSwitchButtonDouble.setVisibility(View.GONE);
            lytSwitcherSingle.setVisibility(View.VISIBLE);
            useIvSwitcher = ivSwitcherSingle;
            currentOutCircleView = singleOutCircleView;
            bindTouchListenerToModeTypeSwitch(flSwitchSingle, true, newMode);
        } else if (isAvailable) {
            lytSwitchButtonDouble.setVisibility(View.GONE);
            lytSwitcherSingle.setVisibility(View.VISIBLE);
            currentIvSwitchCamera = ivSwitcherSingle;
            currentOutCircleView = singleOutCircleView;
            bindTouchListenerToCameraSwitcher(flSwitchSingle, 2131231625);
        } else {
            lytSwitchButtonDouble.setVisibility(View.GONE);
            lytSwitcherSingle.setVisibility(View.GONE);
            ivSwitcherSingle.updateRes(0);
        }
        if (useIvSwitcher != null) {
            useIvSwitcher.updateRes(newMode.isVideoMode()
                    ? R.drawable.cam_bg_shutter : R.drawable.cam_bg_video);
            // The description is always set on flSwitchSingle, even in the double layout: switch
            // to photo in a video mode, switch to video otherwise.
            flSwitchSingle.setContentDescription(
                    usedContext.getString(newMode.isVideoMode() ? R.string.switch_photo : R.string.switch_video));
            if (AppUtil.isLayoutDirectionRtl()) {
                useIvSwitcher.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        }
        // The camera-switch description is refreshed last; updateSwitchCameraContent returns early
        // when no camera switch is offered.
        if (newMode != null) {
            updateSwitchCameraContent(newMode.getModePlugin());
        }
        AccessibilityUtil.addButtonAccessibility(flSwitchSingle);
    }

    /**
     * Runs only with a camera-switch icon and a CameraService controller. It resets the icon to
     * the fixed resource, then sets flSwitchSingle's description from the current facing and mode
     * name. A null plugin, mode or name stops after the icon reset and keeps the old description.
     */
    private void updateSwitchCameraContent(ModePlugin modePlugin) {
        if (currentIvSwitchCamera == null || !(usedCameraController instanceof CameraService)) {
            return;
        }
        currentIvSwitchCamera.updateRes(2131231625);
        if (modePlugin == null) {
            Log.error(TAG, "updateSwitchCameraContent, modePlugin is null");
            return;
        }
        Mode mode = modePlugin.getMode();
        if (mode == null) {
            Log.error(TAG, "updateSwitchCameraContent, mode is null");
            return;
        }
        String modeName = mode.getModeName();
        if (modeName == null) {
            Log.error(TAG, "updateSwitchCameraContent, modeName is null");
            return;
        }
        SilentCameraCharacteristics currentCharacteristics =
                ((CameraService) usedCameraController).getCameraCharacteristics();
        boolean isFrontCamera = CameraUtil.isFrontCamera(currentCharacteristics);
        int resId = ContentStringUtil.getSwitchCameraContent(isFrontCamera, modeName);
        flSwitchSingle.setContentDescription(usedContext.getString(resId));
    }

    @Override
    public void addSwitchCameraCallback(OnCameraSwitchCallback callback) {
        // Only one callback is kept; a later call replaces it, and null removes it.
        this.usedCameraSwitchCallback = callback;
    }

    /**
     * Facing change without barrier, throttle, reporting or animation. The facing is false when
     * the controller isn't a CameraService, null characteristics abort, and nothing happens unless
     * usedContext is an Activity.
     */
    @Override
    public void backSelfieSwitchCamera() {
        boolean isFrontCamera = false;
        if (usedCameraController instanceof CameraService) {
            SilentCameraCharacteristics characteristics = ((CameraService) usedCameraController).getCameraCharacteristics();
            if (characteristics == null) {
                Log.error(TAG, "switchCamera ignored, characteristics is null");
                return;
            }
            isFrontCamera = CameraUtil.isFrontCamera(characteristics);
        }
        CameraLogHelper.logDebugWithFlag("isFrontCamera : ", isFrontCamera,TAG);
        if (usedContext instanceof Activity) {
            CameraModeSwitcher.SwitchParams switchParams =
                    new CameraModeSwitcher.SwitchParams((Activity) usedContext, usedPluginManager, usedCameraController);
            switchParams.setFrontCamera(isFrontCamera);
            switchParams.setFlipDirection(flipDirection);
            CameraModeSwitcher.specialModeSwitchFacing(switchParams);
        }
    }

    @Override
    public OnCameraSwitchCallback getSwitchCameraCallback() {
        return usedCameraSwitchCallback;
    }

    /**
     * init
     *
     * @param context          the context
     * @param pluginManager    the pluginManager
     * @param cameraController the cameraController
     * @param platformService  PlatformService for modes
     */
    public void init(Context context, PluginManagerInterface pluginManager, CameraController cameraController,
                     @NonNull PlatformService platformService) {
        // Must run before touches or mode changes, since it builds the animators and supplies the
        // services that the barrier, lifecycle and picture-in-picture checks use.
        this.usedContext = context;
        this.usedPluginManager = pluginManager;
        this.usedCameraController = cameraController;
        currentUserActionService = platformService.getService(UserActionService.class);
        activityLifeCycleService = platformService.getService(ActivityLifeCycleService.class);
        modeSwitchService = platformService.getService(ModeSwitchService.class);
        // The action callback is the service itself when it implements the interface; otherwise it
        // stays null and cameraSwitch skips reporting.
        if (currentUserActionService instanceof UserActionService.ActionCallback) {
            currentUserActionCallback = (UserActionService.ActionCallback) currentUserActionService;
        }
        initFlipDirection();
        initAnimator();
        if (ProductTypeUtil.isCarProduct()) {
            initTouchListener(context);
        }
    }

    /**
     * The currentIvSwitchCamera whether can work rightly
     *
     * @return true if can work rightly else false
     */
    public boolean isSwitchCameraButtonAvailable() {
        if (currentIvSwitchCamera == null) {
            Log.debug(TAG, "currentIvSwitchCamera = null");
            return false;
        }

        if (!UiUtil.isViewShown(currentIvSwitchCamera)) {
            Log.debug(TAG, "currentIvSwitchCamera is not shown");
            return false;
        }

        if (!currentIvSwitchCamera.isEnabled()) {
            Log.debug(TAG, "currentIvSwitchCamera is not Enable");
            return false;
        }

        // A visible full-screen mask layer blocks the button; a missing mask view or any
        // non-visible state does not. Requires usedContext to be an Activity.
        View fullScreenMask = ((Activity) usedContext).findViewById(R.id.fullscreen_mask_layer);
        if (fullScreenMask == null || fullScreenMask.getVisibility() != View.VISIBLE) {
            return true;
        }
        Log.debug(TAG, "has fullScreenView");
        return false;
    }

    /**
     * on current mode changed
     *
     * @param newMode mode to change
     */
    public void onCurrentModeChanged(ModePluginWrap newMode) {
        if (newMode == null) {
            Log.error(TAG, "onCurrentModeChanged: newMode is null!");
            return;
        }
        // Retried on each mode change until a registration succeeds; skipped while paused.
        registerHallCallback();
        boolean isAvailable = isCameraSwitcherShowing(newMode);
        Log.debug(TAG, "newMode : " + newMode);
        currentBackPhotoToFrontBeautyController.onCurrentModeChanged(newMode);
        // Fold products refine the base decision through isCameraSwitcherShowForFoldProduct.
        if (ProductTypeUtil.isFoldDispProduct()) {
            isAvailable = isCameraSwitcherShowForFoldProduct(newMode, isAvailable);
        }
        boolean showModeTypeSwitcher;
        // Story-group modes never show the photo/video switcher. They also hide the camera
        // switcher when switching is unsupported in story mode.
        if ("DynamicStoryModeGroup".equals(newMode.getModeGroupName())) {
            if (!CameraUtil.isCameraSwitchSupportedInStoryMode()) {
                showModeTypeSwitcher = false;
                isAvailable = false;
            } else {
                showModeTypeSwitcher = false;
            }
        } else {
            // The photo/video switcher is offered only when the partner name exists and resolves
            // to a plugin.
            showModeTypeSwitcher = newMode.getModeConfiguration2().getSwitchPhotoVideoMode() != null
                    && usedPluginManager.getModePlugin(newMode.getModeConfiguration2().getSwitchPhotoVideoMode()) != null;
        }
        // Launches for which isFromCyberVerse holds never get a camera switcher; the cast requires
        // an Activity.
        if (ActivityUtil.isFromCyberVerse((Activity) usedContext)) {
            isAvailable = false;
        }
        Log.debug(TAG, "showCameraSwitcher=" + isAvailable + ",showModeTypeSwitcher=" + showModeTypeSwitcher);
        updateCurrentSwitchCamera(newMode, isAvailable, showModeTypeSwitcher);
    }

    /**
     * on finish inflate
     *
     * @param controlBar controlBar
     */
    public void onFinishInflate(ViewGroup controlBar) {
        // Must run before onCurrentModeChanged, which shows, hides and binds these views. Both
        // rings are set to mode 0, and car dimming is applied once the single layout is found.
        if (controlBar == null) {
            Log.error(TAG, "onFinishInflate: controlBar is null!");
            return;
        }
        Log.debug(TAG, "onFinishInflate");
        lytSwitcherSingle = controlBar.findViewById(R.id.lyt_switcher_single);
        flSwitchSingle = controlBar.findViewById(R.id.fl_switch_single);
        ivSwitcherSingle = controlBar.findViewById(R.id.iv_switch_single);
        singleOutCircleView = controlBar.findViewById(2131362673);
        singleOutCircleView.setMode(0);
        lytSwitchButtonDouble = controlBar.findViewById(R.id.lyt_switcher_double);
        flSwitchDouble2 = controlBar.findViewById(R.id.fl_switch_double);
        ivSwitcherTypeButton = controlBar.findViewById(R.id.iv_switch_double1);
        ivSwitcherCameraButton = controlBar.findViewById(R.id.iv_switch_double2);
        doubleOutCircleView2 = controlBar.findViewById(2131362671);
        doubleOutCircleView2.setMode(0);
        setCameraSwitchEnable();
    }

    /**
     * on pause
     */
    public void onPause() {
        // Clearing the flag before unregistering lets the next onResume or mode change register
        // again, even if unregistering failed.
        isPaused = true;
        isHallStateCallbackRegistered = false;
        RulerTitleConvertor.logDebugWithBuilder(new StringBuilder("set hasPause = "), isPaused, TAG);
        // The dialog is closed on pause; its dismiss listener resets dialogShown.
        if (permissionDialog != null && dialogShown) {
            permissionDialog.dismiss();
        }
        unregisterHallCallback();
        removeCmsCameraStatusListener();
    }

    /**
     * on resume
     */
    public void onResume() {
        // Re-applies car dimming, since the privacy setting may have changed while paused, then
        // registers the hall callback and the settings observer.
        isPaused = false;
        RulerTitleConvertor.logDebugWithBuilder(new StringBuilder("set hasPause = "), isPaused, TAG);
        setCameraSwitchEnable();
        registerHallCallback();
        addCmsCameraStatusListener();
    }

    /**
     * refresh current mode
     */
    public void refreshCurrentMode() {
        // Assumes a current mode with a plugin and mode; the log line dereferences them before
        // onCurrentModeChanged's null check.
        Log.debug(TAG, "refreshCurrentMode newMode : "
                + usedPluginManager.getCurrentMode().getModePlugin().getMode().getModeName());
        onCurrentModeChanged(usedPluginManager.getCurrentMode());
    }

    /**
     * switch Camera
     */
    public void switchCamera() {
        // The no-argument form only forwards to the callback's back-selfie switch; without a
        // callback nothing happens.
        if (usedCameraSwitchCallback != null) {
            usedCameraSwitchCallback.onBackSelfieSwitch();
        }
    }

    @Override
    public void switchCamera(int swipeDirection) {
        // Core facing change. It checks the picture-in-picture and fold cases and the barrier,
        // applies the throttle, reads and reports the current facing, resets back-as-front and
        // fold-change state, hands off to the mode switcher, and announces the change for
        // accessibility.
        Log log = Log.begin(TAG, Log.Domain.WKF, "Switch camera");
        ModePluginWrap currentMode = usedPluginManager.getCurrentMode();
        if (currentMode == null) {
            Log.debug(TAG, "current mode is null");
            return;
        }
        ModeConfiguration dstModeConfiguration = currentMode.getModeConfiguration2();
        String modeName = dstModeConfiguration != null ? dstModeConfiguration.getName() : null;
        ValueUtil.debugLog("mode name ", modeName, TAG);
        if (noNeedSwitchFacing(swipeDirection, modeName)) {
            return;
        }
        // Direction 0, used by cameraSwitch and the settings observer, marks the switch as
        // user-initiated; other directions reset the flip axis to the product default.
        if (swipeDirection == 0) {
            AppUtil.setIsUserSwitchMode(true);
        } else {
            initFlipDirection();
        }

        // A switch inside the 10 s window of the throttled mode stops here, after cameraSwitch has
        // already started the flip animation.
        if (!handleForMivoVia()) {
            return;
        }

        boolean isFrontCamera = false;
        // Non-CameraService controllers skip facing detection, so isFrontCamera stays false and no
        // report is sent.
        if (usedCameraController instanceof CameraService) {
            int entryType = ActivityUtil.getCameraEntryType((Activity) usedContext);
            SilentCameraCharacteristics characteristics =
                    ((CameraService) usedCameraController).getCameraCharacteristics();
            if (characteristics == null) {
                Log.error(TAG, "switchCamera ignored, characteristics is null");
                return;
            }
            isFrontCamera = CameraUtil.isFrontCamera(characteristics);
            currentBackPhotoToFrontBeautyController.onSwitchCamera(entryType, isFrontCamera);
            Log.debug(
                    TAG,
                    Log.Domain.RPT,
                    " Switch camera from" + (isFrontCamera ? " front to back" : " back to front"));
            reportMsg(modeName, characteristics, swipeDirection);
        }
        if (usedContext instanceof Activity) {
            if (ActivityUtil.isEntryMain((Activity) usedContext)) {
                MemoryScene.setCameraSwitchFlag();
            }
        }
        // Back-as-front state and the fold-change flag are reset before the facing change.
        AppUtil.setBackAsFrontCaptureState(0);
        AppUtil.setFoldStateChange(false);
        callSwitchFacing(modeName, isFrontCamera);
        // The spoken announcement is chosen from the facing before the switch together with the
        // mode name.
        int resId = ContentStringUtil.getSwitchCameraContent(isFrontCamera, modeName);
        if (currentIvSwitchCamera != null) {
            currentIvSwitchCamera.announceForAccessibility(usedContext.getString(resId));
        }

        log.end();
    }

    /**
     * update current switch camera in story mode
     *
     * @param invisible boolean
     */
    public void updateCurrentSwitchCameraInStoryMode(boolean invisible) {
        // The mode is read now and currentIvSwitchCamera cleared at once, but the layout change
        // runs later on the main thread; until then isSwitchCameraButtonAvailable reports false.
        // invisible true hides both layouts.
        final ModePluginWrap currentMode = usedPluginManager.getCurrentMode();
        currentIvSwitchCamera = null;
        handler.post(() -> {
            if (!invisible) {
                lytSwitchButtonDouble.setVisibility(View.GONE);
                lytSwitcherSingle.setVisibility(View.VISIBLE);
                currentIvSwitchCamera = ivSwitcherSingle;
                currentOutCircleView = singleOutCircleView;
                bindTouchListenerToCameraSwitcher(flSwitchSingle, 2131231625);
            } else {
                lytSwitchButtonDouble.setVisibility(View.GONE);
                lytSwitcherSingle.setVisibility(View.GONE);
                ivSwitcherSingle.updateRes(0);
            }
            if (currentMode != null) {
                updateSwitchCameraContent(currentMode.getModePlugin());
            }
        });
    }

    /**
     * Hall-state listener passed to the cover manager by reflection; its constructor only logs.
     */
    class HallCallback extends StateListener {
        HallCallback() {
            Log.debug(TAG, "HallCallback is registering");
        }

        @Override
        public void onStateChange(StateChange stateChange) {
            Log.debug(TAG, "Hall state changed");
            // Hall changes are acted on only while the camera-switch button is usable; the
            // persisted camera id for the current entry type, defaulting to the back name, is then
            // read and logged.
            if (isSwitchCameraButtonAvailable()) {
                int entryType = ActivityUtil.getCameraEntryType((Activity) usedContext);
                String currentCameraId = PreferencesUtil.readPersistCameraId(entryType,
                        ConstantValue.CAMERA_BACK_NAME);
                Log.debug(TAG, "current entryType = " + entryType
                        + " current CameraId = " + currentCameraId);
                throw null;
            } else {
                Log.debug(TAG, "no switchCamera button, just return");
            }
        }
    }

    /**
     * Runs its callbacks on the main handler. When the watched setting changes and the persisted
     * camera for the current entry type is the front one, it switches with direction 0, then
     * refreshes the single layout's opacity.
     */
    private class CmsCameraStateObserver extends ContentObserver {
        public CmsCameraStateObserver() {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            if (cmsCameraEnabledUri != null && cmsCameraEnabledUri.equals(uri)) {
                IntLog.debugInt("onChange:", Settings.Secure
                        .getInt(usedContext.getContentResolver(), "cms_camera_enabled", 1), TAG);
                int entryType = ActivityUtil.getCameraEntryType((Activity) usedContext);
                String cameraId = PreferencesUtil.readPersistCameraId(entryType,
                        ConstantValue.CAMERA_BACK_NAME);
                if (ConstantValue.CAMERA_FRONT_NAME.equals(cameraId)) {
                    switchCamera(0);
                }
                setCameraSwitchEnable();
            } else {
                Log.debug(TAG, "cmsCameraEnabledUri is null");
            }
            return;
        }
    }

    /**
     * Static form of applyCameraSwitchScale, called by the animator update dispatchers.
     */
    public static void updateCameraSwitchButtonScale(ControlBarSwitcher switcher, ValueAnimator animation) {
        // Unlike the press animators, this path leaves currentValue unchanged.
        switcher.applyCameraSwitchScale(animation);
    }

    /**
     * Animator update of the camera switch flip: applies the rotation to the switcher.
     *
     * @param switcher the switcher whose flip runs
     * @param animator the rotation animator
     */
    public static void applyCameraSwitchRotation(ControlBarSwitcher switcher, ValueAnimator animator) {
        switcher.applyCameraSwitchRotation(animator);
    }
}
