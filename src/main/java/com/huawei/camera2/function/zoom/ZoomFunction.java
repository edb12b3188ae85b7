/*
 * Turns pinch gestures, zoom-key events and seek-bar moves into zoom ratios and hands them to a
 * zoom controller, which turns a ratio into a crop rectangle. The seek bar's range configuration
 * stores values in UI units, and ZoomUtils converts them to real ratios using showRatio, which
 * preAttach recomputes for each mode. The calls run in a fixed order: init binds platform
 * services, preAttach sets up the ratio, controller, seek bar and capture callbacks, attach wires
 * touch, focus and capture-result listeners, detach undoes them and records the last mode and
 * ratio, and destroy releases the persister. Subclasses supply the real zoom application through
 * applyZoomRatio and the other hooks, which are empty here.
 */
package com.huawei.camera2.function.zoom;

import app.camera.control.ZoomRatioPersister;
import app.camera.control.ZoomValueUtil;
import app.camera.halffold.LogUtil;
import app.belmetra.CameraLogHelper;
import app.belmetra.CameraLogHelper;
import app.ui.VendorKeys.CameraCapabilityKeys;
import app.ui.VendorKeys.CaptureMetadataKeys;
import app.ui.VendorKeys.CaptureResultKeys;
import app.zoom.conflict.ZoomConflictManager;
import app.zoom.conflict.ZoomFeatureConflictHandler;
import modestate.CurrentModeHolder;
import modeadapter.ModeRequestAdapter;
import zoom.ZoomCapabilityManager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.controller.FeatureConflictUtil;
import com.huawei.camera.controller.UiDispatchTask;
import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera.controller.CaptureFlowUtil;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.BaseIxdeZoFlowImpl;
import com.huawei.camera2.api.internal.BurstFlowImpl;
import com.huawei.camera2.api.internal.CaptureFlowImpl;
import com.huawei.camera2.api.internal.EmptyMode;
import com.huawei.camera2.api.internal.VideoFlow;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.platform.service.OpticalZoomSwitchService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.RangeConfiguration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.api.plugin.mode.DynamicModeGroup;
import com.huawei.camera2.api.service.FocusStateCallbackImpl;
import com.huawei.camera2.api.uicontroller.ZoomChoice;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.event.CameraKeyEvent;
import com.huawei.camera2.function.resolution.uiservice.CameraResolutionUtil;
import com.huawei.camera2.function.zoom.controller.RawSwitchCameraZoomController;
import com.huawei.camera2.function.zoom.controller.SmoothZoomController;
import com.huawei.camera2.function.zoom.controller.ZoomControllerFactory;
import com.huawei.camera2.function.zoom.controller.ZoomControllerInterface;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.modebase.RecordStateCallback;
import com.huawei.camera2.ui.ZoomUtils;
import com.huawei.camera2.ui.element.SeekBarController;
import com.huawei.camera2.ui.element.SlimEventAreaInterface;
import com.huawei.camera2.ui.render.zoom.ZoomBar;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraMtkUtil;
import com.huawei.camera2.utils.CameraSceneModeUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.DistributedUtil;
import com.huawei.camera2.utils.FlashUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.RotationUtil;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.SmartAssistantUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.ZoomScaleGestureUtil;
import com.huawei.camera2.utils.constant.ConstantValue;
import com.huawei.secure.android.common.intent.SafeIntent;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.greenrobot.eventbus.Subscribe;

/**
 * Base zoom feature shared by mode-specific subclasses. It holds the zoom state (currentZoomRatio,
 * showRatio, superZoomActive and the capture and key flags) that the listeners below read and
 * write. The hooks applyZoomRatio, applyMacroZoom, onZoomStart, onZoomEnd, onZoomRatioSet and
 * onZoomRawChanged do nothing here, so every value computed in this class only takes effect
 * through an overriding subclass.
 */
@SuppressFBWarnings("RCN_REDUNDANT_NULLCHECK_WOULD_HAVE_BEEN_A_NPE")
public class ZoomFunction extends FunctionBase implements ZoomInternalInterface, ZoomExternalInterface,
        ZoomScaleGestureDetector.OnScaleGestureListener {
    public static final int DEFAULT_VALUE = 0;
    /**
     * Values stored in zoomSource: onScale sets the two-finger value, and onZoomEvent picks the
     * waterproof or volume-key value depending on whether the current mode is one of the two
     * underwater modes.
     */
    private static final String ZOOM_SOURCE_TWO_FINGER = "twoFinger";
    private static final String ZOOM_SOURCE_VOLUME_KEY = "volumeKey";
    private static final String ZOOM_SOURCE_WATER_PROOF = "waterproof";
    private static final String TAG = "a";
    private static final String DEFAULT_MODE_NAME = "com.huawei.camera2.mode.photo.PhotoMode";
    /**
     * Threshold in UI units for super zoom. updateSuperZoomState converts it to a real ratio with
     * the current showRatio before comparing, so the real threshold moves with each mode's show
     * ratio.
     */
    private static final float SPS_PRO_RESOLUTION_RATIO = 2.1f;
    /**
     * Message codes handled by zoomHandler. The second one is posted with a delay after each
     * multi-finger touch so that the HAL dynamic state is switched off again once touches stop.
     */
    private static final int MSG_SHOW_CAF_INDICATOR = 1;
    private static final int MSG_SET_HAL_DYNAMIC_STATE = 2;
    /**
     * Written only by the lifecycle callback. detach recomputes the seek bar's enable state only
     * while the activity is not paused.
     */
    private boolean paused;
    /**
     * Turned on and off by updateSuperZoomState as the real ratio crosses the threshold. While it
     * is on, the pre-capture handler cancels click-down captures in a CaptureFlowImpl flow. detach
     * turns it off and lifts the flash conflict it set.
     */
    private boolean superZoomActive = false;
    /**
     * Real (not UI) zoom ratio. It is written when a persisted seek-bar value is restored, and
     * read for the audio zoom parameter, the super-resolution check, the value before a pinch, and
     * the last zoom ratio recorded on detach.
     */
    protected float currentZoomRatio = 1.0f;
    /**
     * Factor between seek-bar UI values and real zoom ratios. preAttach sets it from the
     * capability manager for the mode's scene id, and forces it to 1.0 in the pro photo and the
     * DalleDex photo modes when super resolution is stored as on.
     */
    protected float showRatio = 1.0f;
    /**
     * Makes setOneActionStart run only once per zoom-key hold. It is cleared when the key is
     * released, when the bar is hidden on the UI thread, and on detach, and each of these also
     * calls setOneActionStop.
     */
    private boolean oneActionStarted;

    /**
     * Last SENSOR_FRAME_DURATION seen in a capture result. Only a change pushes a new delay into
     * SmoothZoomController. detach nulls it, so the first result after the next attach always
     * pushes the delay again.
     */
    private Long sensorFrameDuration;

    /**
     * The config for ai switch in front camera.
     */
    private String aiSwitchFront = null;

    /**
     * Vendor fast-focus value from capture results, -1 until a result reports one. A value of 1
     * lets click-down captures through the pre-capture handler even while super zoom is active.
     */
    private Byte fastFocusMode = (byte) -1;
    /**
     * Updated from the slow-shutter capture user action, but only when the action carries a
     * Boolean. While it is true, onZoomEvent ignores zoom-key events.
     */
    private boolean slowShutterCapture = false;
    /**
     * Mirrors the key-down state of the last zoom event. The touch listener ignores every touch
     * while it is true, so a held zoom key and a pinch can never drive the bar at the same time.
     */
    private boolean onKeyDown = false;
    private int velocityLevel = 1;
    /**
     * Baseline handling for two-finger pinches. onScaleBegin sets spanPending, and the first
     * two-pointer onScale stores the scale factor at that moment in initialSpan. Later progress is
     * measured from that value, so a pinch starts at zero movement.
     */
    private boolean spanPending = false;
    private float initialSpan = -1.0f;
    /**
     * Pointer count of the latest touch event. It is recorded before any early return in the touch
     * listener, and onScale reads it to choose its baseline.
     */
    private int pointerCount = -1;
    /**
     * Obtained on a single-pointer ACTION_DOWN and recycled on UP or CANCEL. ACTION_MOVE computes
     * a velocity only while it exists, so a move with no preceding down is just forwarded to the
     * gesture detector.
     */
    private VelocityTracker velocityTracker = null;
    private ZoomValueTransfer zoomTracker;
    /**
     * Persists and restores zoom across sessions. preProcessZoomRatio asks it whether to restore
     * the seek bar's stored value, preAttach marks a change in the front AI switch on it, and
     * destroy releases it.
     */
    protected final ZoomRatioPersister zoomHelper;
    /**
     * Both start as the photo mode name and are reassigned from the arguments of
     * onSwitchModeBegin: lastModeName takes nextModeName and currentModeName takes currModeName.
     * Many mode-specific branches below compare currentModeName against mode class names.
     */
    protected String currentModeName = DEFAULT_MODE_NAME;
    protected String lastModeName = DEFAULT_MODE_NAME;
    private AudioManager audioManager;
    protected SilentCameraCharacteristics cameraCharacteristics;
    protected FocusService focusService;
    protected TipsPlatformService tipsPlatformService;
    protected ActivityLifeCycleService lifeCycleService;
    private ModeSwitchService modeSwitchService;
    protected UserActionService userActionService;
    /**
     * Built by createZoomController for the current mode and raw state. computeZoomRect and
     * checkZoomSupported depend on it, and isCurrentRawOpen and checkZoomSupported call it without
     * a null check, so preAttach must have run first.
     */
    ZoomControllerInterface zoomController;
    /**
     * Upper cap for the smart-assistant zoom read from preferences. It is also the second number
     * in the audio zoom parameter.
     */
    float smartZoomLimit;
    /**
     * String resource shown by checkZoomSupported when zoom is unsupported. It is used only when
     * greater than zero and a toast is requested.
     */
    int zoomDisabledTipId;
    /**
     * Passed to zoomTracker.transferZoom as the lower bound when the default zoom value is
     * derived.
     */
    float zoomLowerBound;
    float zoomUpperBound;
    protected ZoomFeatureConflictHandler zoomRawHelper;
    protected ZoomConflictManager zoomStateHelper;

    private ZoomScaleGestureDetector scaleGestureDetector;
    /**
     * Runs on the main looper. It is handed to the scale gesture detector as well, and detach
     * removes every pending message and callback on it.
     */
    protected Handler zoomHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(Message message) {
            switch (message.what) {
                case MSG_SHOW_CAF_INDICATOR:
                    focusService.showCafIndicator(true);
                    break;
                case MSG_SET_HAL_DYNAMIC_STATE:
                    ZoomUtils.setHalDynamicState(false, -1.0f, mode, cameraService);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Set back to true by preProcessZoomRatio on every default-zoom pass, except when the switch
     * is between the beauty mode and the portrait slow-shutter mode in either direction.
     */
    boolean zoomChangeAllowed = true;

    /**
     * Preference value divided by 100, so a stored 100 gives 1.0. preAttach later recomputes it
     * through adjustZoomValue and ZoomUtils.getRealValueFromUi for the current show ratio.
     */
    float defaultZoomValue = PreferencesUtil.readDefaultZoomValue() / 100.0f;
    /**
     * Cleared by the distributed-connection callback when the front camera is in use. When it is
     * false, checkZoomSupported returns false, and the persisted seek-bar value is not restored.
     */
    boolean zoomSupported = true; // Used for distributed camera
    Rect cropRegion = null;
    float scaleThreshold = 0.06f;
    /**
     * True from the start of a capture until any completion, prepare, failure or cancellation
     * callback. While it is true in a video flow, computeZoomRect pushes the audio zoom rate on
     * every zoom step.
     */
    boolean captureInProgress = false;
    boolean touchDisabled = false;
    /**
     * Set on the seek bar in attach and removed in detach, so the adapter can reach this function
     * only while it is attached.
     */
    private ModeRequestAdapter disableSlideListener = new ModeRequestAdapter(this);
    /**
     * Records which input last drove a zoom. It is written here but never read in this class.
     */
    String zoomSource = null;

    /**
     * Registered on every capture flow in preAttach, so the zoom bar is hidden as soon as any
     * capture begins.
     */
    private Mode.CaptureFlow.CaptureProcessCallback captureStartedCallback =
            new CameraCaptureProcessCallback() {
                @Override
                public final void onCaptureProcessStarted(@NonNull Mode.UserEventType type) {
                    hideZoomBarOnUiThread();
                }
            };

    /**
     * Registered only for VideoFlow and BaseIxdeZoFlowImpl capture flows. Each end, failure or
     * cancel callback clears captureInProgress, so a failed or cancelled capture does not leave
     * audio updates running.
     */
    private Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback =
            new CameraCaptureProcessCallback() {
                @Override
                public final void onCaptureProcessStarted(@NonNull Mode.UserEventType type) {
                    captureInProgress = true;
                    // Pushes the current ratio to the audio path at capture start, because
                    // computeZoomRect only sends updates when the zoom changes.
                    if (audioManager != null) {
                        updateAudioZoomRate();
                    }
                }

                @Override
                public final void onCaptureProcessCompleted(@NonNull CaptureParameter captureParameter,
                                                            @NonNull TotalCaptureResult captureResult) {
                    captureInProgress = false;
                }

                @Override
                public final void onCaptureProcessPrepare() {
                    captureInProgress = false;
                }

                @Override
                public final void onCaptureProcessFailed(CaptureFailure captureFailure) {
                    captureInProgress = false;
                }

                @Override
                public final void onCapturePostProcessCompleted() {
                    captureInProgress = false;
                }

                @Override
                public final void onCaptureProcessCanceled() {
                    captureInProgress = false;
                }

                @Override
                public final void onCapturePostProcessCanceled() {
                    captureInProgress = false;
                }
            };

    /**
     * Keeps slowShutterCapture in step with the slow-shutter capture action. Other actions, and
     * payloads that are not Boolean, leave the flag as it is.
     */
    private UserActionService.ActionCallback userActionCallback = new UserActionService.ActionCallback() {
        @Override
        public void onAction(UserActionService.UserAction action, Object object) {
            if (action == UserActionService.UserAction.ACTION_SLOW_SHUTTER_MODE_CAPTURE) {
                if (object instanceof Boolean) {
                    boolean slowShutterCapture = (boolean) object;
                    ZoomFunction.this.slowShutterCapture = slowShutterCapture;
                }
            }
        }
    };

    /**
     * Added to the preview flow only when smooth and special zoom is supported for the current
     * camera facing. The fast-focus mode is read before the frame-duration null check, so it
     * updates even on results that carry no frame duration.
     */
    private CameraCaptureSession.CaptureCallback captureResultCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                       @NonNull TotalCaptureResult result) {
            Long newNumber = result.get(CaptureResult.SENSOR_FRAME_DURATION);
            updateFastFocusMode(result);
            if (newNumber == null) {
                return;
            }
            // The field starts out null, so the first non-null frame duration always counts as a
            // change and sets the smooth-zoom delay.
            if (!newNumber.equals(ZoomFunction.this.sensorFrameDuration)) {
                ZoomFunction.this.sensorFrameDuration = newNumber;
                SmoothZoomController.setDelayTime(newNumber);
                Log.debug(TAG, "[Smooth Zoom] Sensor frame changed: " + newNumber);
            }
        }
    };

    /**
     * Tracks mode switches so the mode-name checks in this class see the names from the latest
     * switch.
     */
    private ModeSwitchService.ModeSwitchCallback modeSwitchCallback = new ModeSwitchService.ModeSwitchCallback() {
        @Override
        public void onSwitchModeBegin(@NonNull String nextModeName, @Nullable String nextMenuName,
                                      @NonNull String currModeName, @Nullable String currMenuName) {
            lastModeName = nextModeName;
            currentModeName = currModeName;
            androidx.constraintlayout.solver.BuilderLog.debugText(new StringBuilder("onSwitchModeBegin currentMode = ")
                    .append(currentModeName).append(",lastModeName:"), lastModeName, TAG);
        }

        // After a switch, the seek bar's event area is made slim in the sticker mode and normal
        // otherwise.
        @Override
        public void onSwitchModeEnd() {
            updateStickerEventArea(ZoomFunction.this);
        }
    };
    /**
     * Hides the zoom bar when a focus run starts that asks for on-screen display elements to be
     * hidden.
     */
    private FocusService.FocusStateCallback focusStateCallback = new FocusStateCallbackImpl() {
        @Override
        public void onStart(Point point, boolean needOsdHide) {
            if (needOsdHide) {
                hideZoomBarOnUiThread();
            }
        }
    };
    /**
     * Shared by the preview, by the main page on fold-display products, and by the ZoomBar itself.
     * Multi-finger events are consumed and drive the scale detector and HAL hints. Single-finger
     * events feed the velocity tracker and detector but return false, so taps and slides still
     * reach other listeners.
     */
    private View.OnTouchListener zoomTouchListener = new View.OnTouchListener() {
        @Override
        public final boolean onTouch(@NonNull View view, @NonNull MotionEvent motionEvent) {
            // Stored before the early returns so that onScale always sees the real pointer count,
            // even for events this listener rejects.
            pointerCount = motionEvent.getPointerCount();
            ZoomScaleGestureUtil.setCurrentPoint(pointerCount);
            // A held zoom key blocks all touch zoom until the key-up event arrives.
            if (onKeyDown) {
                return false;
            }
            // Three or more fingers are ignored, except for ACTION_CANCEL. A cancel passes through
            // to the two-finger branch so the detector can end its gesture.
            if (motionEvent.getPointerCount() > 2 && motionEvent.getActionMasked() != MotionEvent.ACTION_CANCEL) {
                return false;
            }
            if (motionEvent.getPointerCount() >= 2) {
                // On devices that support quick zoom response, the preview gets the quick-response
                // flag set to 1 when a second finger goes down and cleared to 0 when a finger
                // lifts.
                if (CustomConfigurationUtil.isZoomQuickResponseSupport(cameraService.getCameraCharacteristics())) {
                    Log.debug(TAG, "setCustomZoomQuickResponse");
                    if (motionEvent.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
                        mode.getPreviewFlow().setParameter(CaptureMetadataKeys.needZoomQuickResponse, (byte) 1);
                    } else if (motionEvent.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
                        mode.getPreviewFlow().setParameter(CaptureMetadataKeys.needZoomQuickResponse, (byte) 0);
                    } else {
                        Log.pass();
                    }
                }
                // Every multi-finger event cancels the pending reset and posts a new one, so the
                // dynamic state stays on until five seconds pass with no multi-finger touch. For
                // example, touches at 0 s and 3 s lead to a reset at 8 s.
                if (ZoomCapabilityManager
                        .isCameraFeatureSupported(CameraUtil.isFrontCamera(cameraService.getCameraCharacteristics()))) {
                    zoomHandler.removeMessages(MSG_SET_HAL_DYNAMIC_STATE);
                    // On Bali products the HAL receives the current real ratio. Other products
                    // send -1.0.
                    if (ProductTypeUtil.isBaliProduct()) {
                        ZoomUtils.setHalDynamicState(true, currentZoomRatio, mode, cameraService);
                    } else {
                        ZoomUtils.setHalDynamicState(true, -1.0f, mode, cameraService);
                    }
                    zoomHandler.sendEmptyMessageDelayed(MSG_SET_HAL_DYNAMIC_STATE, 5000L);
                }
                scaleGestureDetector.onTouchEvent(motionEvent);
                // Consumed, so views under the preview do not also react to a pinch.
                return true;
            }
            // Every single-pointer path returns false, so the event goes on to other listeners
            // after the detector has seen it.
            if (motionEvent.getPointerCount() < 2) {
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // The tracker is reused across gestures. It is only cleared on a new
                        // ACTION_DOWN, never allocated twice.
                        if (velocityTracker == null) {
                            velocityTracker = VelocityTracker.obtain();
                        } else {
                            velocityTracker.clear();
                        }
                        velocityTracker.addMovement(motionEvent);
                        scaleGestureDetector.onTouchEvent(motionEvent);
                        return false;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Recycled and nulled at the end of a gesture, so a later MOVE without a
                        // DOWN skips the velocity computation.
                        if (velocityTracker != null) {
                            velocityTracker.recycle();
                            velocityTracker = null;
                        }
                        scaleGestureDetector.onTouchEvent(motionEvent);
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        if (velocityTracker == null) {
                            scaleGestureDetector.onTouchEvent(motionEvent);
                            return false;
                        }
                        // Sets the global velocity level used by the gesture utility before the
                        // detector handles the move.
                        computeVelocityLevel(ZoomFunction.this, motionEvent);
                        scaleGestureDetector.onTouchEvent(motionEvent);
                        return false;
                    default:
                        scaleGestureDetector.onTouchEvent(motionEvent);
                        return false;
                }
            }
            return true;
        }
    };
    /**
     * While recording, a still capture or the end of recording hides the zoom bar. Pausing and
     * resuming leave it as it is.
     */
    private RecordStateCallback recordStateCallback = new RecordStateCallback() {
        @Override
        public final void onPaused() {
        }

        @Override
        public final void onResumed() {
        }

        @Override
        public final void onCaptureWhenRecording() {
            hideZoomBarOnUiThread();
        }

        @Override
        public final void onStopped() {
            hideZoomBarOnUiThread();
        }

        @Override
        public final void onHandleInfo(int what, int extra) {
        }
    };

    /**
     * Keeps paused in step with the activity, for detach's enable-state decision.
     */
    private ActivityLifeCycleService.LifeCycleCallback lifeCycleCallback = new ActivityLifeCycleService.LifeCycleCallback() {
        @Override
        public void onResume() {
            paused = false;
        }

        @Override
        public void onPause() {
            paused = true;
            Log.debug(TAG, "release lock on pause");
        }

        @Override
        public void onDestroy() {
        }
    };

    /**
     * Cancels a click-down capture while super zoom is active in a CaptureFlowImpl flow, unless
     * the last capture result reported fast-focus mode 1. Every other capture is passed on with
     * done().
     */
    private Mode.CaptureFlow.PreCaptureHandler preCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler() {
        @Override
        public void handle(@NonNull CaptureParameter parameter, @NonNull Promise promise) {
            if (parameter.isClickDownCapture() && isClickCaptureBlocked()
                    && fastFocusMode.byteValue() != 1) {
                promise.cancel();
            } else {
                promise.done();
            }
        }

        @Override
        public int getRank() {
            return 60;
        }
    };

    /**
     * The helpers receive this instance while it is still being built, so their constructors must
     * not call back into state that init or preAttach set up.
     */
    ZoomFunction(FunctionConfiguration configuration, ZoomRatioPersister zoomHelper) {
        super(null, configuration);
        this.zoomHelper = zoomHelper;
        zoomStateHelper = new ZoomConflictManager(this);
        zoomRawHelper = new ZoomFeatureConflictHandler(this);
        zoomTracker = new ZoomValueTransfer(this);
    }

    /**
     * Hides the centre tip and leaves zoom immersion mode through the UI service of the function's
     * camera environment.
     */
    public static void exitZoomImmersion(ZoomFunction function) {
        ActivityUtil.getCameraEnvironment(function.context).get(UiServiceInterface.class).hideCenterTip();
        ActivityUtil.getCameraEnvironment(function.context).get(UiServiceInterface.class)
                .exitImmersionMode(UiServiceInterface.ImmersionMode.ZOOM);
    }

    /**
     * Runs the support check with a toast only when showTip is set. The result is dropped, so the
     * call only serves to show the tip.
     */
    public static void checkZoomSupportedWithTip(ZoomFunction function, boolean showTip) {
        if (showTip) {
            function.checkZoomSupported(true, false);
        }
    }

    /**
     * The AiMagicSky mode maps to scene id 0 directly. Other names come from the scene-mode map,
     * and a missing name is logged and returns null, which preAttach treats as scene id 0.
     */
    static Integer getSceneModeId(String modeName) {
        if (modeName.equals("com.huawei.camera2.mode.aimagicsky.AiMagicSkyMode")) {
            return 0;
        }
        Integer sceneModeId = CameraSceneModeUtil.getSceneModeMap().get(modeName);
        if (sceneModeId == null) {
            Log.error(TAG, "could not find mode:" + modeName + " in scene-mode map");
        }
        return sceneModeId;
    }

    /**
     * True only while super zoom is active, a mode exists, and its capture flow is a
     * CaptureFlowImpl.
     */
    private boolean isClickCaptureBlocked() {
        return superZoomActive && mode != null && mode.getCaptureFlow() instanceof CaptureFlowImpl;
    }

    /**
     * Returns false here. When a subclass returns true, preProcessZoomRatio looks for a default in
     * the lens configuration first and then in ZoomValueUtil, before the general fallbacks.
     */
    protected boolean isZoomDisabledByMode() {
        return false;
    }

    /**
     * Called when a zoom-key press or a pinch begins. onZoomEnd receives whether the main pointer
     * went up and how long the zoom lasted.
     */
    protected void onZoomStart() {
    }

    protected void onZoomEnd(boolean mainActionUp, long triggerZoomDuration) {
        Log.pass();
    }

    /**
     * Seek-bar minimum times showRatio, for example a minimum of "1" with a show ratio of 2.0
     * gives 2.0. An unparsable minimum throws NumberFormatException, which getLensConfigZoom
     * catches.
     */
    protected float getDefaultRangeValue() {
        return Float.valueOf(rangeConfiguration.getSeekBarMinSize()) * showRatio;
    }

    /**
     * Empty here, so every ZoomUtils conversion below receives a null zoom bean unless a subclass
     * overrides this.
     */
    Optional<ZoomBean> getZoomBean() {
        return Optional.empty();
    }

    /**
     * Hooks a subclass can override: the default real ratio, a clamp on the seek-bar minimum used
     * by computeZoomRect, the base show ratio given to the controller factory, and a change to the
     * preference default before its UI-to-real conversion.
     */
    protected float getDefaultZoomRatio() {
        return defaultZoomValue;
    }

    protected float adjustMinZoom(float minValue) {
        return minValue;
    }

    protected float getBaseShowRatio() {
        return showRatio;
    }

    /**
     * True only for the distributed photo and distributed video modes, by class name.
     */
    protected final boolean isDistributedMode() {
        return "com.huawei.camera2.mode.distributedcamera.DistributedPhotoMode".equals(currentModeName)
                || "com.huawei.camera2.mode.distributedcamera.DistributedVideoMode".equals(currentModeName);
    }

    protected float adjustZoomValue(float zoomValue) {
        return zoomValue;
    }

    /**
     * The smart-assistant zoom applies only when the persisted mode for the activity's entry type
     * (0 when the context is not an Activity) is a smart-suggest mode or the photo mode, and the
     * zoom is positive.
     */
    final boolean needUseSmartAssistantZoom(float smartAssistantZoom) {
        if (mode == null) {
            Log.warn(TAG, "mode is null");
            return false;
        }
        // Smart assistant zoom does not apply to burst mode.
        if (mode.getCaptureFlow() instanceof BurstFlowImpl) {
            return false;
        }
        String modeName = PreferencesUtil.readPersistMode(context instanceof Activity
                ? ActivityUtil.getCameraEntryType((Activity) context) : 0, null);
        Log.info(TAG, "needUseSmartAssistantZoom, modeName = " + modeName);
        boolean needUseSmartAssistantZoom = (SmartAssistantUtil.isSmartSuggestMode(modeName)
                || "com.huawei.camera2.mode.photo.PhotoMode".equals(modeName)) && smartAssistantZoom > 0;
        CaptureFlowUtil.logInfo("needUseSmartAssistantZoom, needUse = ", needUseSmartAssistantZoom, TAG);
        return needUseSmartAssistantZoom;
    }

    /**
     * Computes the default and current zoom ratio of the current mode and applies it.
     *
     * @param defaultZoomValue float parameter of default zoom value of the specified mode
     * @param isNeedReset boolean the flag of resetting the seek bar default value
     * @param isNeedReset2 boolean the flag of resetting the stored freedom creation zoom
     */
    final void preProcessZoomRatio(float defaultZoomValue, boolean isNeedReset, boolean isNeedReset2) {
        // Decides whether the seek bar's stored value is restored instead of a freshly computed
        // default. It is read once, before any branch below.
        boolean needPersist = zoomHelper.getPersistAndReset();
        Log.warn(TAG, "preProcessZoomRatio isZoomSupported = " + zoomSupported +
                " isNeedPersist = " + needPersist);
        float value;
        String currentMode = currentModeName;
        SilentCameraCharacteristics currentCharacteristics = cameraService.getCameraCharacteristics();
        // Real default ratio that becomes the seek bar's default value. Zero means none has been
        // found yet, and each stage below only runs while it is still not positive.
        float backGpuDefault = 0.0f;
        // Only on cameras that default to front pseudo-wide zoom: front-camera video starts from
        // the minimum of the video mode's zoom bean.
        boolean isGpuDefault = CameraMtkUtil.isFrontDefaultPseudoWideZoom(currentCharacteristics);
        if (isGpuDefault) {
            boolean isFront = CameraUtil.isFrontCamera(currentCharacteristics);
            if ("com.huawei.camera2.mode.video.VideoMode".equals(currentMode) && isFront) {
                ZoomBean zoomBean = (ZoomBean) ZoomCapabilityManager.getZoomBeanMap()
                        .get(CameraSceneModeUtil.getSceneModeEnum(currentMode));
                if (zoomBean != null) {
                    backGpuDefault = zoomBean.getMin();
                }
            }
        }
        // Outside the aperture mode, a positive default from the front zoom quick choices wins
        // over every other source, unless a DIY default zoom ratio is configured.
        boolean isAperture = "com.huawei.camera2.mode.aperturephoto.AperturePhotoMode".equals(currentModeName);
        Optional<ModeZoomQuickChoices> frontZoomValue;
        if (!isAperture && (frontZoomValue = ZoomCapabilityManager
                .getFrontZoomValue(CameraSceneModeUtil.getSceneModeEnum(mode.getModeName()))).isPresent()
                && frontZoomValue.get().defaultValue > 0.0f
                && !CustomConfigurationUtilHelper.diyDefaultZoomRatio()) {
            Log.debug(TAG, "getDefaultZoomValue, defaultValue, " + frontZoomValue.get().defaultValue);
            backGpuDefault = frontZoomValue.get().defaultValue;
        } else if (!(backGpuDefault > 0.0f)) {
            boolean isDefaultFound = false;
            // With the mode hook set, a positive lens-config zoom is used first, then
            // ZoomValueUtil's default for the show ratio and zoom bean.
            if (isZoomDisabledByMode()) {
                backGpuDefault = getLensConfigZoom(currentModeName, false, 0.0f);
                if (backGpuDefault > 0.0f) {
                    isDefaultFound = true;
                } else {
                    backGpuDefault = ZoomValueUtil.getDefaultZoomValue(backGpuDefault,
                            showRatio, getZoomBean().orElse(null));
                    if (backGpuDefault > 0.0f) {
                        LogUtil.debugFloat("set default ratio : ", backGpuDefault, TAG);
                        isDefaultFound = true;
                    }
                }
            }
            if (!isDefaultFound) {
                // With slow-motion-2 support in the two slow-motion modes, the lens configuration
                // decides, falling back to the seek-bar minimum in real units.
                boolean isHsDownview = CameraUtil.isSlowMotion2Support(CameraUtil.getBackCameraCharacteristics())
                        && ("com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode".equals(currentModeName)
                        || "com.huawei.camera2.mode.slowmotion.SlowMotionMode".equals(currentModeName));
                if (isHsDownview) {
                    backGpuDefault = getLensConfigZoom(currentModeName, false,
                            ZoomValueUtil.getSeekBarMinValue(rangeConfiguration, showRatio));
                } else {
                    // Starts at 1.0, and only a value that is still exactly 1.0 is refined by the
                    // mode branches below.
                    backGpuDefault = 1.0f;
                    // On the VelsaLia product, when the activity was started from music, the
                    // stored freedom-creation zoom is used (default "1"). It is reset to "1"
                    // afterwards when the caller asks.
                    if (ModeUtil.isVelsaLia() && context instanceof Activity
                            && ActivityUtil.isStartFromMusic((Activity) context)) {
                        backGpuDefault = SecurityUtil.floatValueOf(PreferencesUtil.readString(
                                "persist_on_awhile", "freedom_creation_zoom", "1"));
                        if (isNeedReset2) {
                            PreferencesUtil.writeString("persist_on_awhile", "freedom_creation_zoom",
                                    "1");
                        }
                    }
                    if (backGpuDefault == 1.0f) {
                        // Super macro modes: with tele macro, 3.5 for photo and 4.0 for video,
                        // times showRatio (for example 3.5 × 2.0 = 7.0). Otherwise the zoom bean
                        // minimum if the passed default is below it, else showRatio. Here
                        // defaultZoomValue is the parameter, not the field.
                        if ("com.huawei.camera2.mode.supermacro.SuperMacroMode".equals(currentModeName)
                                || "com.huawei.camera2.mode.supermacro.SuperMacroVideoMode".equals(currentModeName)) {
                            ZoomBean zoomBean = (ZoomBean) ZoomCapabilityManager.getZoomBeanMap()
                                    .get(CameraSceneModeUtil.getSceneModeEnum(currentModeName));
                            if (zoomBean != null) {
                                if (CameraUtil.isSupportTeleMacro(cameraService.getCameraCharacteristics())) {
                                    backGpuDefault = "com.huawei.camera2.mode.supermacro.SuperMacroMode"
                                            .equals(currentModeName) ? 3.5f : 4.0f;
                                    backGpuDefault *= showRatio;
                                } else if (defaultZoomValue < zoomBean.getMin()) {
                                    backGpuDefault = zoomBean.getMin();
                                } else {
                                    backGpuDefault = showRatio;
                                }
                            } else {
                                backGpuDefault = showRatio;
                            }
                        } else if (CameraUtil.isAutoSwitchWideFovSupported(cameraCharacteristics)
                                && "com.huawei.camera2.mode.video.VideoMode".equals(currentModeName)
                                && CameraUtil.isFrontCamera(cameraService.getCameraCharacteristics())) {
                            // video front camera use 1.0 auto jump to wide default ratio.
                            backGpuDefault = getDefaultZoomRatio();
                        } else {
                            // The lens-config lookup uses the front/main choice, with the field's
                            // default as fallback.
                            boolean isFront = CameraUtil.getCameraId(cameraCharacteristics) == ConstantValue.CAMERA_FRONT_ID;
                            backGpuDefault = getLensConfigZoom(currentModeName, isFront, defaultZoomValue);
                        }
                    }
                }
            }
        }
        // The smart-assistant zoom takes precedence over both persistence and the computed
        // default. It sets the UI value, resets the default to "1" when asked, applies the zoom
        // and returns without touching currentZoomRatio.
        float smartAssistantZoom = getSmartAssistantZoom();
        if (needUseSmartAssistantZoom(smartAssistantZoom)) {
            Log.warn(TAG, "needUseSmartAssistantZoom()");
            if (rangeConfiguration != null) {
                rangeConfiguration.setValue(String.valueOf(ZoomUtils
                        .getUiValueFromReal(smartAssistantZoom, showRatio, getZoomBean().orElse(null))), true);
                if (isNeedReset) {
                    rangeConfiguration.changeDefaultValue(String.valueOf(1));
                }
            }
            applyZoomRatio(smartAssistantZoom);
            return;
        }
        // Restores the persisted UI value as a real ratio. If it falls outside seek-bar min..max
        // times showRatio, the configured default is used instead. For example, a min of "1" and a
        // max of "10" with a show ratio of 0.6 give a real range of 0.6 to 6.0.
        if (needPersist && zoomSupported) {
            if (rangeConfiguration == null) {
                return;
            }
            try {
                currentZoomRatio = ZoomUtils.getRealValueFromUi(
                        Float.parseFloat(rangeConfiguration.getValue()), showRatio, getZoomBean().orElse(null));
                // The show ratio enters BigDecimal through its decimal string, so it is 0.6
                // exactly and not its binary expansion.
                float minValue = new BigDecimal(Float.parseFloat(rangeConfiguration.getSeekBarMinSize()))
                        .multiply(new BigDecimal(Float.toString(showRatio)))
                        .floatValue();
                float maxValue = new BigDecimal(Float.parseFloat(rangeConfiguration.getSeekBarMaxSize()))
                        .multiply(new BigDecimal(Float.toString(showRatio)))
                        .floatValue();
                if (currentZoomRatio < minValue || currentZoomRatio > maxValue) {
                    currentZoomRatio = ZoomUtils.getRealValueFromUi(
                            Float.parseFloat(rangeConfiguration.getDefaultValue()),
                            showRatio, getZoomBean().orElse(null));
                }
                // The subclass sees the restored ratio before the seek bar is rewritten without
                // notification and the zoom is applied.
                onZoomRatioSet(currentZoomRatio);
                rangeConfiguration.setValue(String.valueOf(ZoomUtils
                        .getUiValueFromReal(currentZoomRatio, showRatio, getZoomBean().orElse(null))), false);
                if (isNeedReset) {
                    rangeConfiguration.changeDefaultValue(backGpuDefault > 0.0f ? String
                            .valueOf(ZoomUtils.getUiValueFromReal(backGpuDefault, showRatio, getZoomBean().orElse(null)))
                            : String.valueOf(1.0f));
                }
                applyZoomRatio(currentZoomRatio);
            } catch (NumberFormatException e) {
                // Any unparsable range string skips the apply, and the method still returns here.
                CameraLogHelper.logException(e, new StringBuilder("float parse exception"), TAG);
            }
            return;
        }
        // The flag is left as it is only for a switch between the beauty mode and the portrait
        // slow-shutter mode, in either direction.
        String lastMode = lastModeName;
        if (!(("com.huawei.camera2.mode.beauty.BeautyMode".equals(lastMode)
                && "com.huawei.camera2.mode.beauty.PortraitSlowShutterMode".equals(currentModeName))
                || ("com.huawei.camera2.mode.beauty.BeautyMode".equals(currentModeName)
                && "com.huawei.camera2.mode.beauty.PortraitSlowShutterMode".equals(lastMode)))) {
            zoomChangeAllowed = true;
        }
        // Derives the value to apply from the found default, the field default, the lower bound
        // and the smart limit.
        value = zoomTracker.transferZoom(cameraCharacteristics, backGpuDefault, this.defaultZoomValue,
                zoomLowerBound, smartZoomLimit);

        LogUtil.debugFloat("preProcessZoomRatio, value, ", value, TAG);

        // Front camera held in landscape uses the landscape default zoom value.
        boolean isLandscape = false;
        // Only on cameras with wide-FOV auto switch, while the front camera is in use. Landscape
        // is judged from the sticker orientation event, adding 90 degrees when the main view is
        // rotated anticlockwise. For example, 0 becomes 90, which counts as landscape, and 270
        // becomes 0, which does not.
        if (CameraUtil.isAutoSwitchWideFovSupported(cameraCharacteristics)
                && CameraUtil.isFrontCamera(cameraService.getCameraCharacteristics())) {

            int rotationChanged = RotationUtil
                    .getStickerOrientationEvent(bus).getOrientationChanged();

            if (LandscapeUtil.isMainViewRotate90Acw()) {
                rotationChanged += 90;
                rotationChanged = rotationChanged % 360;
            }
            if ((rotationChanged == 270 || rotationChanged == 90)
                    && ("com.huawei.camera2.mode.photo.PhotoMode".equals(currentModeName)
                    || "com.huawei.camera2.mode.beauty.BeautyMode".equals(currentModeName)
                    || "com.huawei.camera2.mode.beauty.PortraitSlowShutterMode".equals(currentModeName))) {
                isLandscape = true;
            }
        }
        // In landscape the landscape quick-choice default is used, or the zoom bean's second mid
        // value, or 0. A non-positive result falls back to the bean minimum.
        if (isLandscape) {
            Optional<ZoomBean> optionalPair = getZoomBean();
            Integer sceneMode = CameraSceneModeUtil.getSceneModeMap().get(currentModeName);
            Optional<ModeZoomQuickChoices> optional = sceneMode == null
                    ? Optional.empty() : ZoomCapabilityManager.getLandscapeZoomValue(sceneMode.intValue());
            if (optional.isPresent()) {
                value = optional.get().defaultValue;
                if (!(value > 0.0f)) {
                    value = optionalPair.get().getMin();
                }
                LogUtil.debugFloat("preProcessZoomRatio, landscape value, ", value, TAG);
            } else if (optionalPair.isPresent()) {
                value = optionalPair.get().getMids()[1];
                if (!(value > 0.0f)) {
                    value = optionalPair.get().getMin();
                }
            } else {
                value = 0.0f;
            }
        }
        // The current value is set with notification, and the default is reset to the found
        // default in UI units, or to 1.0 when none was found.
        if (rangeConfiguration != null) {
            rangeConfiguration.setValue(String.valueOf(ZoomUtils
                    .getUiValueFromReal(value, showRatio, getZoomBean().orElse(null))), true);
            float backGpuDefaultTemp = ZoomUtils
                    .getUiValueFromReal(backGpuDefault, showRatio, getZoomBean().orElse(null));
            if (isNeedReset) {
                rangeConfiguration
                        .changeDefaultValue(backGpuDefaultTemp > 0.0f ? String
                                .valueOf(backGpuDefaultTemp) : String.valueOf(1.0f));
            }
        }
        // Applies the chosen value through the subclass hook. The non-persist path does not store
        // it in currentZoomRatio.
        applyZoomRatio(value);
    }

    /**
     * Always resets the seek-bar default. The argument only controls the reset of the stored
     * freedom-creation zoom. preAttach passes false and prepareFunctionUi passes true.
     */
    protected void applyDefaultZoom(boolean isNeedReset) {
        preProcessZoomRatio(defaultZoomValue, true, isNeedReset);
    }

    protected void applyZoomRatio(float value) {
    }

    protected void applyMacroZoom(float value, boolean mastersMacroActive) {
    }

    /**
     * Returns null when there is no usable mode or controller. Otherwise the controller receives
     * the target ratio, the current UI value and the seek-bar bounds in real units, which default
     * to 0..100 when there is no configuration. If the maximum parses but the minimum does not,
     * the maximum is kept and the minimum stays 0.
     */
    protected Rect computeZoomRect(float ratio, boolean isPinchZoom) {
        if (mode == null || mode instanceof EmptyMode) {
            Log.info(TAG, "invalid mode, mode=" + mode);
            return null;
        }
        if (mode.getCaptureFlow() instanceof VideoFlow) {
            if (captureInProgress) {
                updateAudioZoomRate();
            }
        }
        if (zoomController == null) {
            Log.error(TAG, "zoomController is null");
            return null;
        }
        float zoomSeekBarMaxSize = 100.0f;
        float zoomSeekBarMinSize = 0.0f;
        if (rangeConfiguration != null) {
            try {
                zoomSeekBarMaxSize = showRatio * Float.valueOf(rangeConfiguration.getSeekBarMaxSize());
                zoomSeekBarMinSize = adjustMinZoom(showRatio * Float
                        .valueOf(rangeConfiguration.getSeekBarMinSize()));
            } catch (NumberFormatException exception) {
                CameraLogHelper.logException(exception, new StringBuilder("NumberFormatException: "), TAG);
            }
        }
        return zoomController.zoom(ratio, getUiZoomValue(), zoomSeekBarMaxSize, zoomSeekBarMinSize, isPinchZoom);
    }

    protected void onZoomRatioSet(float zoomRatio) {
    }

    /**
     * Returns 0 when the context is not an Activity, or when the stored value is empty or
     * unparsable. Values above smartZoomLimit are capped, so "15" with a limit of 10 returns 10.
     */
    final float getSmartAssistantZoom() {
        String zoomValue = "";
        if (context instanceof Activity) {
            zoomValue = PreferencesUtil.readSmartAssistantZoom((Activity) context);
        }
        Log.info(TAG, "getSmartAssistantZoom, zoom = " + zoomValue);
        if (StringUtil.isEmptyString(zoomValue)) {
            return 0.0f;
        }
        try {
            float smartAssistantZoom = Float.valueOf(zoomValue);
            if (smartAssistantZoom > smartZoomLimit) {
                return smartZoomLimit;
            } else {
                return smartAssistantZoom;
            }
        } catch (NumberFormatException exception) {
            CameraLogHelper.logException(exception, new StringBuilder(" float parse exception "), TAG);
            return 0.0f;
        }
    }

    /**
     * Returns the seek bar's current UI value, or 1.0 when there is no configuration or the value
     * cannot be parsed.
     */
    final float getUiZoomValue() {
        float originalValue = 1.0f;
        try {
            if (rangeConfiguration != null) {
                originalValue = Float.valueOf(rangeConfiguration.getValue());
            }
        } catch (NumberFormatException exception) {
            CameraLogHelper.logException(exception, new StringBuilder("NumberFormatException: "), TAG);
        }
        return originalValue;
    }

    /**
     * Shows a three-second toast and also announces the text for accessibility when the toast view
     * exists.
     */
    final void showZoomTip(String tip) {
        if (tipsPlatformService != null) {
            tipsPlatformService.showToast(tip, 3000);
            if (tipsPlatformService.getToastMessageView() != null) {
                tipsPlatformService.getToastMessageView().announceForAccessibility(tip);
            }
        }
    }

    protected void onZoomRawChanged(boolean isRaw) {
    }

    /**
     * Rebuilt on each preAttach and on raw changes. The raw-switch controller needs the camera
     * characteristics, so onCameraOpened must have run first for it to receive non-null values.
     */
    protected void createZoomController(Mode mode, boolean raw, boolean isRestart) {
        zoomController = ZoomControllerFactory.createZoomController(mode, raw, zoomHelper,
                context, this.getBaseShowRatio());
        if (zoomController instanceof RawSwitchCameraZoomController) {
            ((RawSwitchCameraZoomController) zoomController).setCameraCharacteristics(cameraCharacteristics);
        }
    }

    /**
     * isDetach is cleared before the base attach. The seek bar, lifecycle and capture-result
     * wiring happen before updateZoomConfiguration, so the enable state is computed with every
     * listener in place.
     */
    @Override
    public void attach(@NonNull Mode mode) {
        isDetach = false;
        super.attach(mode);
        // Created only once, with two-finger zoom and double tap turned off. The touch listener
        // feeds it all events itself.
        if (scaleGestureDetector == null) {
            scaleGestureDetector = new ZoomScaleGestureDetector(context, this, zoomHandler);
            scaleGestureDetector.disableTwoFingerZoom();
            scaleGestureDetector.setDoubleTapEnabled(false);
        }
        if (rangeConfiguration != null) {
            Log.debug(TAG, "rangeConfiguration update in attach");
            View seekBar = rangeConfiguration.getView();
            if (seekBar instanceof SeekBarController) {
                ((SeekBarController) seekBar).setDisableSlideListener(disableSlideListener);
            }
            if (seekBar instanceof ZoomBar) {
                ((ZoomBar) seekBar).registerOnTouchListener(zoomTouchListener);
            }
        }
        // Registered only once, since lifeCycleService stays set afterwards. destroy removes it.
        if (lifeCycleService == null && platformService != null) {
            lifeCycleService = platformService.getService(ActivityLifeCycleService.class);
            lifeCycleService.addCallback(lifeCycleCallback);
        }
        zoomStateHelper.registerConfigurationListener();
        Log.debug(TAG, "[Smooth Zoom] Add capture callback on attach.");
        if (CustomConfigurationUtil.isSmoothAndSpecialZoomSupport(context, CameraUtil.isFrontCamera(cameraService.getCameraCharacteristics()))) {
            mode.getPreviewFlow().addCaptureCallback(captureResultCallback);
        }
        updateZoomConfiguration(false);
        focusService.addStateCallback(focusStateCallback);
        // Fold-display products also listen on the main page. detach removes both registrations
        // under the same check.
        uiController.addPreviewTouchListener(zoomTouchListener);
        if(ProductTypeUtil.isFoldDispProduct()){
            uiController.addMainPageTouchListener(zoomTouchListener);
        }
        showStoreZoomBar();
        Object audioService = context.getSystemService(Context.AUDIO_SERVICE);
        if (audioService instanceof AudioManager) {
            audioManager = (AudioManager) audioService;
        }
    }

    /**
     * Acts only for the two store-show intent actions, while store-show support is on. The
     * zoom-extension action posts a UiDispatchTask with View.GONE for the bar after 500 ms, and
     * only if zoom is supported. The default-zoom action applies the extra string to the zoom, the
     * bar and the configuration, then turns store-show support off so it is applied only once.
     */
    private void showStoreZoomBar() {
        if(rangeConfiguration == null || context == null){
            return;
        }
        Intent intent = null;
        if (context instanceof Activity) {
            intent = ((Activity) context).getIntent();
        }
        if (intent == null) {
            Log.info(TAG, "showStoreZoomBar() intent == null");
            return;
        }
        SafeIntent safeIntent = new SafeIntent(intent);
        String action = safeIntent.getAction();
        if (action == null) {
            Log.info(TAG, "showStoreZoomBar() action == null");
            return;
        }
        View zoomBar = rangeConfiguration.getView();
        if (zoomBar == null || !AppUtil.isStoreShowSupport()) {
            return;
        }
        if ("com.huawei.camera.store.show.ZOOM_EXTENSION".equals(action)) {
            if (!checkZoomSupported(false,false)) {
                return;
            }
            zoomHandler.postDelayed(new UiDispatchTask(zoomBar, View.GONE), 500L);
        }
        if ("com.huawei.camera.store.show.ZOOM_BAR_FOCUS_DEFAULT".equals(action)) {
            Log.info(TAG, "STORE_SHOW_ZOOM_BAR_FOCUS_DEFAULT_ZOOM");
            String defaultZoom = safeIntent.getStringExtra("com.huawei.camera.store.show.ZOOM_BAR_FOCUS_DEFAULT_ZOOM");
            if (defaultZoom == null || defaultZoom.isEmpty()) {
                Log.warn(TAG, "STORE_SHOW_ZOOM_BAR_FOCUS_DEFAULT_ZOOM isEmpty");
                return;
            }
            applyZoomRatio(SecurityUtil.floatValueOf(defaultZoom));
            if (zoomBar instanceof ZoomBar) {
                ((ZoomBar) zoomBar).setCurrentValue(SecurityUtil.floatValueOf(defaultZoom));
            }
            rangeConfiguration.setValue(defaultZoom, false);
            AppUtil.setIsStoreShowSupport(false);
        }
    }

    /**
     * Creates the tip configuration on first use, then applies the default zoom with the seek-bar
     * default reset.
     */
    @Override
    protected final void prepareFunctionUi() {
        super.prepareFunctionUi();
        if (platformService != null && tipConfiguration == null) {
            Log log = Log.begin(TAG, "initTipConfiguration");
            tipConfiguration = initTipConfiguration();
            log.end();
        }
        applyDefaultZoom(true);
    }

    /**
     * Sticky, so the last zoom-key event is delivered again when the function registers on the bus
     * in preAttach. Events are ignored during slow-shutter capture, without a seek bar, or when
     * zoom is unsupported. In that last case a toast is shown.
     */
    @Subscribe(sticky = true)
    public void onZoomEvent(@NonNull CameraKeyEvent.ZoomEvent zoomEvent) {
        if (mode == null) {
            return;
        }
        if (slowShutterCapture) {
            Log.debug(TAG, "can not execute zoom event");
            return;
        }
        if (rangeConfiguration == null || rangeConfiguration.getView() == null) {
            return;
        }
        if (!checkZoomSupported(true, true)) {
            return;
        }
        View slideBar = rangeConfiguration.getView();
        if (slideBar instanceof SeekBarController) {
            // set the seekbar to change the zoom ratio by the key repeat count.
            boolean isWaterProof =
                    "com.huawei.camera2.mode.underwater.UnderWaterMode".equals(mode.getModeName())
                            || "com.huawei.camera2.mode.underwater.UnderWaterRecordingMode".equals(mode.getModeName());
            // A key press starts one action per hold, and the repeat count and direction step the
            // bar. A release stops the action unless the event is an auto-switch, then ends the
            // zoom, and in underwater modes also hides the curve area.
            if (zoomEvent.isOnKeyDown()) {
                if (!oneActionStarted) {
                    oneActionStarted = true;
                    ((SeekBarController) slideBar).setOneActionStart();
                }
                zoomSource = isWaterProof ? ZOOM_SOURCE_WATER_PROOF : ZOOM_SOURCE_VOLUME_KEY;
                onZoomStart();
                ((SeekBarController) slideBar).setValueChange(zoomEvent.getRepeatCount(), zoomEvent.isZoomUp());
            } else {
                if (!zoomEvent.isAutoSwitch()) {
                    ((SeekBarController) slideBar).setOneActionStop();
                }
                oneActionStarted = false;
                onZoomEnd(true, zoomEvent.getZoomMoveDurationTime());
                if (isWaterProof) {
                    uiService.hideContainer(Location.CURVE_AREA, "zoomEvent");
                }
            }
            // Stored after the event has been handled, so the touch listener is blocked only while
            // the key stays down.
            onKeyDown = zoomEvent.isOnKeyDown();
        }
    }

    /**
     * Records the mode name and real ratio for the next mode before anything is torn down.
     */
    @Override
    public void detach() {
        isDetach = true;
        CurrentModeHolder.setLastModeName(mode.getModeName());
        CurrentModeHolder.setLastZoomRatio(currentZoomRatio);
        // When not paused, the seek bar is disabled outright on Alta products and otherwise
        // enabled according to the support check.
        if (!paused) {
            updateZoomEnableState(ProductTypeUtil.isAltaProduct());
        }
        // Leaving while super zoom is active reports it as off and lifts the flash limit, matching
        // what updateSuperZoomState does below the threshold.
        if (superZoomActive) {
            if (menuConfigurationService instanceof MenuConfigurationService.MenuConfigurationListener) {
                ((MenuConfigurationService.MenuConfigurationListener) menuConfigurationService)
                        .onConfigurationChanged(3, functionConfiguration.getName(), "off");
            }
            uiService.setConflictParam(FeatureId.FLASH, null, FeatureId.ZOOM);
            superZoomActive = false;
        }
        zoomHandler.removeMessages(MSG_SHOW_CAF_INDICATOR);
        // Clears every pending message and callback, including the delayed HAL reset and
        // store-show tasks.
        zoomHandler.removeCallbacksAndMessages(null);
        uiController.removePreviewTouchListener(zoomTouchListener);
        if(ProductTypeUtil.isFoldDispProduct()){
            uiController.removeMainPageTouchListener(zoomTouchListener);
        }
        focusService.removeStateCallback(focusStateCallback);
        cropRegion = null;
        // Paired with the bus registration in preAttach.
        bus.unregister(this);
        onKeyDown = false;
        SeekBarController seekBarController = null;
        if (rangeConfiguration != null) {
            View slideBar = rangeConfiguration.getView();
            if (slideBar instanceof SeekBarController) {
                seekBarController = (SeekBarController) slideBar;
                seekBarController.setDisableSlideListener(null);
            }
        }
        // Ends a key action left open by a detach that happens mid-press.
        if (oneActionStarted && rangeConfiguration != null && seekBarController != null) {
            seekBarController.setOneActionStop();
            oneActionStarted = false;
        }
        zoomStateHelper.unregisterConfigurationListener();
        zoomRawHelper.clearBokehConflict();
        // Mirrors the conditional registration in attach. The frame duration is nulled so the next
        // attach pushes the smooth-zoom delay again.
        if (CustomConfigurationUtil.isSmoothAndSpecialZoomSupport(context, CameraUtil.isFrontCamera(cameraService.getCameraCharacteristics()))) {
            mode.getPreviewFlow().removeCaptureCallback(captureResultCallback);
            sensorFrameDuration = null;
        }
        super.detach();
    }

    /**
     * Releases the persister and removes the callbacks added in init and attach, then resets the
     * zoom tracker to the current default.
     */
    @Override
    public final void destroy() {
        super.destroy();
        zoomHelper.release();
        if (modeSwitchService != null) {
            modeSwitchService.removeModeSwitchCallback(modeSwitchCallback);
        }
        if (lifeCycleService != null) {
            lifeCycleService.removeCallback(lifeCycleCallback);
        }
        zoomTracker.reset(defaultZoomValue);
    }

    /**
     * Records the UI value before scaling and arms span capture. It always returns true, so the
     * gesture continues even when zoom is unsupported, and onScale checks support again on every
     * step.
     */
    @Override
    public final boolean onScaleBegin(ZoomScaleGestureDetector detector) {
        Log.debug(TAG, "onScaleBegin, currentZoomRatio:" + ZoomUtils.getUiValueFromReal(currentZoomRatio, showRatio));
        spanPending = true;
        ZoomScaleGestureUtil.setZoomValueBeforeScale(ZoomUtils.getUiValueFromReal(currentZoomRatio, showRatio));
        if (rangeConfiguration == null) {
            Log.debug(TAG, "onScaleBegin rangeConfiguration == null");
            return true;
        }
        if (!checkZoomSupported(false, true)) {
            return true;
        }
        View view = rangeConfiguration.getView();
        if (view != null) {
            if (view instanceof SeekBarController) {
                ((SeekBarController) view).setOneActionStart();
            }
            onZoomStart();
        } else {
            Log.debug(TAG, "onScaleBegin view == null");
        }
        return true;
    }

    /**
     * Ends the seek-bar action and calls the end hook whenever a seek bar exists.
     */
    @Override
    public final void onScaleEnd(ZoomScaleGestureDetector detector, boolean mainActionUp, long triggerZoomDuration) {
        Log.debug(TAG, "onScaleEnd");
        if (rangeConfiguration == null) {
            return;
        }
        View view = rangeConfiguration.getView();
        if (view == null) {
            return;
        }
        if (view instanceof SeekBarController) {
            ((SeekBarController) view).setOneActionStop();
        }
        onZoomEnd(mainActionUp, triggerZoomDuration);
        if (checkZoomSupported(false, false)) {
            ModeUtil.isIxdeZoModeWithSplitScreen(CurrentModeHolder.getCurrentModeName());
        }
    }

    /**
     * Initialises the persister with the platform service before the other services are looked up.
     * The mode-switch and user-action callbacks added here live until destroy.
     */
    @Override
    public void init(@NonNull CameraEnvironment cameraEnv) {
        super.init(cameraEnv);
        Context appContext = context;
        PlatformService service = cameraEnv.get(PlatformService.class);
        zoomHelper.init(appContext, service);

        if (platformService != null) {
            focusService = platformService.getService(FocusService.class);
            tipsPlatformService = platformService.getService(TipsPlatformService.class);
            modeSwitchService = platformService.getService(ModeSwitchService.class);
            userActionService = platformService.getService(UserActionService.class);
            zoomTracker.init(platformService);
        }
        if (modeSwitchService != null) {
            modeSwitchService.addModeSwitchCallback(modeSwitchCallback);
        }
        if (userActionService != null) {
            userActionService.addActionCallback(userActionCallback);
        }
    }

    @Override
    protected final TipConfiguration initTipConfiguration() {
        return getBaseTipConfigurationBuilder()
                .tipShowType("tip_show_always")
                .tipToast();
    }

    @Override
    protected RangeConfiguration initRangeConfiguration() {
        return super.initRangeConfiguration();
    }

    /**
     * Stores the characteristics that preAttach and the controller factory read. It must run
     * before preAttach for the show ratio and front-camera checks to use this camera.
     */
    @Override
    public void onCameraOpened(@NonNull SilentCameraCharacteristics cameraCharacteristics) {
        this.cameraCharacteristics = cameraCharacteristics;
    }

    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics cameraCharacteristics) {
        return super.isAvailable(cameraCharacteristics);
    }

    @Override
    public final float getShowRatio() {
        return showRatio;
    }

    @Override
    public final SilentCameraCharacteristics getCameraCharacteristics() {
        return cameraCharacteristics;
    }

    @Override
    public final MenuConfigurationService getMenuConfigurationService() {
        return menuConfigurationService;
    }

    @Override
    public final UiServiceInterface getUiService() {
        return uiService;
    }

    @Override
    public void handlePortraitBlurChanged(String modeName, int value) {
    }

    @Override
    public void handlePortraitModeChanged(@NonNull String modeName, int value) {
    }

    @Override
    public void preAttach(@NonNull Mode mode) {
        super.preAttach(mode);
        if (userActionService != null) {
            userActionService.addActionCallback(distributedActionCallback);
        }
        Integer sceneModeId = getSceneModeId(mode.getModeName());
        // A missing scene id falls back to 0 for the show-ratio lookup.
        showRatio = ZoomCapabilityManager.getShowingRatio(sceneModeId != null ? sceneModeId.intValue() : 0,
                cameraCharacteristics);
        zoomStateHelper.reset();
        zoomRawHelper.bindServices();
        if (("com.huawei.camera2.mode.prophoto.ProPhotoMode".equals(mode.getModeName())
                || "com.huawei.camera2.mode.dalledex.DalleDexPhotoMode".equals(mode.getModeName()))
                && "on".equals(PreferencesUtil.readString("persist_forever",
                "super_resolution", 3, 48, "off"))) {
            showRatio = 1.0f;
        }
        // The preference default is converted to real units with the new show ratio. For example,
        // a stored 100 becomes 1.0 in UI units before the conversion.
        defaultZoomValue = ZoomUtils.getRealValueFromUi(
                adjustZoomValue(PreferencesUtil.readDefaultZoomValue() / 100.0f),
                showRatio, getZoomBean().orElse(null));
        CurrentModeHolder.setCurrentModeName(mode.getModeName());
        createZoomController(mode, ModeUtil.isRawOpened(mode.getModeName()), false);
        // Front camera only. When the AI switch value differs from the one seen on the previous
        // preAttach, the persister is told. On the first pass the previous value is null, so
        // nothing is marked.
        if (CameraUtil.getCameraId(cameraCharacteristics) == ConstantValue.CAMERA_FRONT_ID) {
            String preAiSwitchFront = aiSwitchFront;
            aiSwitchFront = PreferencesUtil.readString("persist_forever", "key_ai_switch_front", null);
            if (aiSwitchFront == null) {
                aiSwitchFront = CustomConfigurationUtil.isAiSwitchOn(CameraUtil.getCameraId(cameraCharacteristics))
                        ? "on" : "off";
            }
            String curAiSwitchFront = aiSwitchFront;
            if (preAiSwitchFront != null && curAiSwitchFront != null && !preAiSwitchFront.equals(curAiSwitchFront)) {
                zoomHelper.markNorraToEntryChanged();
            }
        }
        // Created once, and hidden until something shows it.
        if (cameraCharacteristics != null && rangeConfiguration == null) {
            Log log = Log.begin(TAG, "initRangeConfiguration");
            rangeConfiguration = initRangeConfiguration();
            log.end();
            if (rangeConfiguration != null) {
                log = Log.begin(TAG, "setVisible(false)");
                rangeConfiguration.setVisible(false);
                log.end();
            }
        }
        // The default zoom is applied before bus registration, so a sticky zoom event is handled
        // after the default is in place.
        applyDefaultZoom(false);
        bus.register(this);
        Mode.CaptureFlow captureFlow = mode.getCaptureFlow();
        captureFlow.addCaptureProcessCallback(captureStartedCallback);
        captureFlow.addPreCaptureHandler(preCaptureHandler);
        // The process callback that tracks captureInProgress is only added for video flows and
        // BaseIxdeZoFlowImpl flows. Video flows also receive record-state callbacks.
        if (captureFlow instanceof VideoFlow) {
            ((VideoFlow) captureFlow).addRecordStateCallback(recordStateCallback);
            captureFlow.addCaptureProcessCallback(captureProcessCallback);
        } else if (captureFlow instanceof BaseIxdeZoFlowImpl) {
            captureFlow.addCaptureProcessCallback(captureProcessCallback);
        } else {
            Log.pass();
        }
    }

    @Override
    public final ZoomControllerInterface getCurrentZoomController() {
        return zoomController;
    }

    /**
     * Rebuilds the controller for the current mode. isRestart is passed to the hook but not used
     * by the base version.
     */
    @Override
    public final ZoomControllerInterface updateZoomController(boolean isRaw, boolean isRestart) {
        createZoomController(mode, isRaw, isRestart);
        return zoomController;
    }

    @Override
    public OpticalZoomSwitchService getOpticalZoomService() {
        return null;
    }

    @Override
    public final boolean isSuperResolutionOpen() {
        return zoomStateHelper.isSuperResolutionOpen();
    }

    /**
     * Calls the controller without a null check, so it is only valid after preAttach.
     */
    @Override
    public final boolean isCurrentRawOpen() {
        return zoomController.isCurrentRawOpen();
    }

    /**
     * Builds an "AUDIOZOOM_RATE=<current>:<limit>" string, for example "AUDIOZOOM_RATE=2.0:10.0",
     * and sends it to the audio manager.
     */
    protected final void updateAudioZoomRate() {
        if (audioManager == null) {
            return;
        }
        String audioParam = "AUDIOZOOM_RATE=" + currentZoomRatio + ":" + smartZoomLimit;
        ValueUtil.debugLog("AI audioParam : ", audioParam, TAG);
        audioManager.setParameters(audioParam);
    }

    /**
     * Shows a toast only when super resolution is open with a non-zero mode outside the two
     * ultra-high-pixel modes. The mode number is inserted into the localized message.
     */
    @Override
    public final void showZoomUnSupportToastIfNeeded() {
        if ("com.huawei.camera2.mode.ultrahighpixel.AIUltraPhotoMode".equals(currentModeName)
                || "com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode".equals(currentModeName)) {
            return;
        }
        if (!zoomStateHelper.isSuperResolutionOpen()) {
            return;
        }
        int superResolutionMode = zoomStateHelper.getSuperResolutionMode();
        if (superResolutionMode == 0) {
            return;
        }
        showZoomTip(LocalizeUtil.getLocalizeString(pluginContext.getString(2131888031),
                superResolutionMode));
    }

    /**
     * Only on sensors with sensor HDR. Below 1.0 (for example 0.6) the wide-angle entry at index 1
     * of the HDR list must be 1, or HDR is disabled with the HDR-pro or plain message. Every other
     * case lifts the HDR conflict.
     */
    @Override
    public final void updateFunctionConflict(float zoom) {
        if (!(zoomStateHelper.isSensorHdrSupported(cameraCharacteristics))) {
            return;
        }
        boolean isWideAngle = zoom < 0.99999;
        if (isWideAngle) {
            int[] hdrSupportedList = cameraCharacteristics.get(CameraCapabilityKeys.sensorHdrSupportedList);
            // index 0: not wide angle, index 1: wide angle
            boolean isSupprtWidAngleHdr = false;
            if ((hdrSupportedList != null)
                    && (hdrSupportedList.length >= 2)) {
                FeatureConflictUtil.appendAndDebugLog(
                        new StringBuilder("wide angle support hdr mode: "), hdrSupportedList[1], TAG);
                isSupprtWidAngleHdr = hdrSupportedList[1] == 1;
            }
            if (!isSupprtWidAngleHdr) {
                boolean isHdrPro = CameraUtil.isHdrPro(cameraCharacteristics);
                uiService.setConflictParam(FeatureId.SENSOR_HDR, new ConflictParam().
                        disable(isHdrPro ? 2131888331 : 2131888330), FeatureId.ZOOM);

                return;
            }
        }
        uiService.setConflictParam(FeatureId.SENSOR_HDR, null, FeatureId.ZOOM);
    }

    /**
     * Static form of {@link #updateZoomEnableState(boolean)} for the slide-disable listener.
     */
    public static void updateZoomEnableState(ZoomFunction function, boolean containApply) {
        function.updateZoomEnableState(containApply);
    }

    /**
     * The bar is enabled only when zoom is supported and containApply is false. The configuration
     * is always refreshed, even when the view is not a SeekBarController.
     */
    private void updateZoomEnableState(boolean containApply) {
        // Recover enable state based on actual checkZoomSupported
        if (rangeConfiguration == null) {
            Log.debug(TAG, "rangeConfiguration == null");
            return;
        }
        View zoomBar = rangeConfiguration.getView();
        if (zoomBar instanceof SeekBarController) {
            if (checkZoomSupported(false,false) && !containApply) {
                ((SeekBarController) zoomBar).setEnable(true);
                Log.debug(TAG, "setEnable = true due to checkZoomSupported return true");
            } else {
                ((SeekBarController) zoomBar).setEnable(false);
                Log.debug(TAG, "setEnable = false due to checkZoomSupported return false");
            }
        }
        rangeConfiguration.update();
    }

    /**
     * Moves the bar by the change in scale factor. With two pointers, a first factor of 1.05
     * becomes the baseline and gives zero, so nothing moves. A later 1.20 then slides by 0.15.
     * With other counts the change is measured from the committed factor, and zero change is
     * skipped.
     */
    @Override
    public final boolean onScale(ZoomScaleGestureDetector detector) {
        if (rangeConfiguration == null) {
            return true;
        }
        View view = rangeConfiguration.getView();
        if (view == null) {
            return true;
        }
        if (!checkZoomSupported(true,true)) {
            return true;
        }
        zoomSource = ZOOM_SOURCE_TWO_FINGER;
        if (detector == null) {
            return true;
        }
        float progress;
        if (pointerCount == 2) {
            if (spanPending) {
                initialSpan = detector.getScaleFactor();
                ZoomScaleGestureUtil.setSpanDistance(initialSpan);
                Log.debug(TAG, "setSpanDistance:" + detector.getScaleFactor());
                spanPending = false;
            }
            progress = detector.getScaleFactor() - initialSpan;
        } else {
            progress = detector.getScaleFactor() - detector.getCommittedScaleFactor();
        }
        Log.debug(TAG, "onScale: " + progress);
        if (Float.compare(0, progress) == 0) {
            Log.debug(TAG, "onScale: " + progress + ", next delta");
            return true;
        }
        if (view instanceof SeekBarController) {
            ((SeekBarController) view).slideBy(progress);
        }
        return true;
    }

    /**
     * Needs both a seek bar and a controller. With raw open, losing focus resets the zoom to the
     * default and keeps the bar state, and otherwise the UI value is applied again and the enable
     * state recomputed. Raw or super-high-ISO locks, or a mode lock on lost focus, reset the zoom
     * and disable the bar.
     */
    @Override
    public final void updateZoomConfiguration(boolean isLostFocus) {
        if (rangeConfiguration == null || rangeConfiguration.getView() == null) {
            return;
        }
        if (zoomController == null) {
            return;
        }
        onZoomRawChanged(zoomStateHelper.isZoomDisabledForMode(currentModeName));
        if (zoomController.isCurrentRawOpen()) {
            if (isLostFocus) {
                // 40M 3:2 resolution defaults to the back wide minimum zoom, and everything else
                // defaults to 1x in real units (showRatio).
                float defaultZoom = zoomStateHelper.is40M3to2Resolution()
                        ? ZoomCapabilityManager.getBackWideMinZoom() : showRatio * 1.0f;
                rangeConfiguration.setValue(String.valueOf(ZoomUtils
                        .getUiValueFromReal(defaultZoom, showRatio, getZoomBean().orElse(null))), true);
                rangeConfiguration.update();
                applyZoomRatio(defaultZoom);
            } else {
                applyUiZoomValue();
                updateZoomEnableState(false);
            }
            return;
        }
        boolean isZoomUnSupported = zoomStateHelper.isRawZoomDisabled()
                || zoomStateHelper.isSuperHighIsoZoomDisabled()
                || (isLostFocus && zoomStateHelper.isZoomDisabledForMode(currentModeName));
        if (isZoomUnSupported) {
            float defaultZoom = zoomStateHelper.is40M3to2Resolution() ?
                    ZoomCapabilityManager.getBackWideMinZoom() : showRatio;
            rangeConfiguration.setValue(String.valueOf(ZoomUtils
                    .getUiValueFromReal(defaultZoom, showRatio, getZoomBean().orElse(null))), true);
            View slideBar = rangeConfiguration.getView();
            if (slideBar instanceof SeekBarController) {
                ((SeekBarController) slideBar).setEnable(false);
            }
            Log.debug(TAG, "setEnable = false," +
                            "isZoomDisabledDueToRaw = {}," +
                            "isZoomDisabledDueToSuperHighIso = {}",
                    zoomStateHelper.isRawZoomDisabled(),
                    zoomStateHelper.isSuperHighIsoZoomDisabled());
            rangeConfiguration.update();
            applyZoomRatio(defaultZoom);
            HandlerThreadUtil.runOnMainThread(true, new androidx.appcompat.app.CallById(this, 9));
            return;
        }
        applyUiZoomValue();
        updateZoomEnableState(false);
    }

    /**
     * Applies the current UI value as a real ratio. In macro the value is scaled by 0.99 before
     * the macro hook, so 2.0 becomes 1.98. An unparsable value is only logged.
     */
    private void applyUiZoomValue() {
        try {
            float value = ZoomUtils.getRealValueFromUi(
                    Float.valueOf(rangeConfiguration.getValue()), showRatio,
                    getZoomBean().orElse(null));
            boolean mastersMacroActive = ZoomUtils.isCurrentMacro(context);
            if (mastersMacroActive) {
                applyMacroZoom(value * 0.99f, mastersMacroActive);
            } else {
                applyZoomRatio(value);
            }
        } catch (NumberFormatException exception) {
            CameraLogHelper.logException(exception, new StringBuilder("float parse exception "), TAG);
        }
    }

    /**
     * Updates the fast-focus mode only when the result carries a different non-null value. A
     * failed lookup is logged and leaves the previous value.
     */
    private void updateFastFocusMode(TotalCaptureResult result) {
        try {
            Byte newFastFocusMode = result.get(CaptureResultKeys.fastFocusMode);
            if (newFastFocusMode != null && !Objects.equals(fastFocusMode, newFastFocusMode)) {
                fastFocusMode = newFastFocusMode;
                Log.debug(TAG, "onChanged fastFocusMode = " + newFastFocusMode);
            }
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "getIsFastFocusMode : " + CameraUtil.getExceptionMessage(e));
        }
    }

    /**
     * Does nothing unless the context is an Activity. On the UI thread it ends any open key
     * action, ends the action again in immersion mode, and hides the bar.
     */
    private void hideZoomBarOnUiThread() {
        if (!(context instanceof Activity)) {
            return;
        }
        ActivityUtil.runOnUiThread((Activity) context, new Runnable() {
            @Override
            public void run() {
                if (rangeConfiguration == null) {
                    return;
                }
                View view = rangeConfiguration.getView();
                if (!(view instanceof SeekBarController)) {
                    return;
                }
                if (oneActionStarted) {
                    ((SeekBarController) view).setOneActionStop();
                    oneActionStarted = false;
                }
                boolean isShowImmersionMode = ActivityUtil.getCameraEnvironment(context)
                        .get(UiServiceInterface.class).isShowImmersionMode();
                CameraLogHelper.logDebugWithFlag("isShowImmersionMode: ", isShowImmersionMode, TAG);
                if (isShowImmersionMode) {
                    ((SeekBarController) view).setOneActionStop();
                }
                ((SeekBarController) view).hide();
            }
        });
    }

    /**
     * Slims the seek bar's event area in the sticker mode and restores it elsewhere, when the bar
     * supports it.
     */
    static void updateStickerEventArea(ZoomFunction uiComponent) {
        boolean isSticker = "com.huawei.camera2.mode.sticker.StickerMode".equals(uiComponent.currentModeName);
        if (uiComponent.rangeConfiguration != null) {
            Log.debug(TAG, "rangeConfiguration update in attach");
            View seekBar = uiComponent.rangeConfiguration.getView();
            if (seekBar instanceof SlimEventAreaInterface) {
                ((SlimEventAreaInterface) seekBar).setEventAreaSlim(isSticker);
            }
        }
    }

    /**
     * Velocity is in pixels per second. An absolute horizontal speed below 1500 gives level 1,
     * below 3500 gives 3, and anything faster gives 5, so -2000 gives 3.
     */
    private static void computeVelocityLevel(ZoomFunction uiComponent, MotionEvent motionEvent) {
        uiComponent.velocityTracker.addMovement(motionEvent);
        uiComponent.velocityTracker.computeCurrentVelocity(1000);
        float velocityX = uiComponent.velocityTracker.getXVelocity();
        if (CustomConfigurationUtilHelper.isSmartFollowDebugOpen()) {
            Log.debug(TAG, "xVelocity:{},yVelocity:{},velocityLevel:{}", velocityX,
                    uiComponent.velocityTracker.getYVelocity(), uiComponent.velocityLevel);
        }
        if (Math.abs(velocityX) < 1500.0f) {
            ZoomScaleGestureUtil.setVelocityLevel(1);
        } else if (Math.abs(velocityX) < 3500.0f) {
            ZoomScaleGestureUtil.setVelocityLevel(3);
        } else {
            ZoomScaleGestureUtil.setVelocityLevel(5);
        }
    }

    /**
     * Acts only on crossings. Reaching the threshold while inactive reports the feature on and
     * limits flash to values other than "off" and "torch". Dropping below it while active reports
     * off and lifts the limit. Repeated calls on the same side change nothing.
     */
    protected final void updateSuperZoomState(float realZoomValue) {
        Log log = Log.begin(TAG, "checkEnterSuperZoom");
        if (realZoomValue >= ZoomUtils.getRealValueFromUi(SPS_PRO_RESOLUTION_RATIO,
                showRatio, getZoomBean().orElse(null)) && !superZoomActive) {
            if (menuConfigurationService instanceof MenuConfigurationService.MenuConfigurationListener) {
                ((MenuConfigurationService.MenuConfigurationListener) menuConfigurationService).onConfigurationChanged(
                        3, functionConfiguration.getName(), "on");
            }
            List<String> filterList = Arrays.asList("off", "torch");
            uiService.setConflictParam(FeatureId.FLASH, new ConflictParam().setLimitedValueSet(
                    new ValueSet().setValues(FlashUtil.getCurrentFlashSupportValues(filterList))), FeatureId.ZOOM);
            superZoomActive = true;
        } else if (realZoomValue < ZoomUtils.getRealValueFromUi(SPS_PRO_RESOLUTION_RATIO,
                showRatio, getZoomBean().orElse(null)) && superZoomActive) {
            if (menuConfigurationService instanceof MenuConfigurationService.MenuConfigurationListener) {
                ((MenuConfigurationService.MenuConfigurationListener) menuConfigurationService).onConfigurationChanged(
                        3, functionConfiguration.getName(), "off");
            }
            uiService.setConflictParam(FeatureId.FLASH, null, FeatureId.ZOOM);
            superZoomActive = false;
        } else {
            Log.pass();
        }
        log.end();
    }

    /**
     * Checks run in a fixed order, and the first match decides. The story dynamic group, a cleared
     * zoomSupported flag and excluded modes return false. Then come raw zoom, click-only zoom, raw
     * and super-high-ISO locks, smart focus and super resolution. Toasts appear only when
     * toastFlag is set.
     */
    protected final boolean checkZoomSupported(boolean toastFlag, boolean isScrollOrDrag) {
        DynamicModeGroup group = mode.getDynamicModeGroup();
        boolean isDynamicModeGroup = group != null && "DynamicStoryModeGroup".equals(group.getName());
        if (isDynamicModeGroup) {
            return false;
        }
        if (!zoomSupported) {
            if (zoomDisabledTipId > 0 && toastFlag) {
                showZoomTip(LocalizeUtil.getStringInLocalDirection(pluginContext.getString(zoomDisabledTipId)));
            }
            return false;
        }
        boolean include = true;
        if ("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapMode".equals(currentModeName)) {
            include = false;
        } else if ("com.huawei.camera2.mode.ultrahighpixel.AIUltraPhotoMode".equals(currentModeName)) {
            if (toastFlag) {
                showZoomTip(pluginContext.getString(2131888029));
            }
            include = false;
        } else if ((CustomConfigurationUtilHelper.is970Product() || CustomConfigurationUtilHelper.is710Product())
                && "com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode".equals(currentModeName)) {
            if (toastFlag) {
                showZoomTip(pluginContext.getString(2131888029));
            }
            include = false;
        }
        if (!include) {
            return false;
        }
        if (zoomController.isCurrentRawOpen()) {
            // Raw zoom needs more than one valid zoom choice inside the seek bar range.
            boolean hasMultipleChoices = false;
            if (rangeConfiguration != null) {
                List<ZoomChoice> choiceRatio = rangeConfiguration.getChoiceRatio();
                try {
                    float minValue = Float.valueOf(rangeConfiguration.getSeekBarMinSize());
                    float maxValue = Float.valueOf(rangeConfiguration.getSeekBarMaxSize());
                    if (!CollectionUtil.isEmptyCollection(choiceRatio)) {
                        int validCount = 0;
                        // For example, choices 1, 3 and 10 with a range of 1..5 give two valid
                        // choices, so raw zoom counts as supported.
                        for (ZoomChoice choice : choiceRatio) {
                            float zoomValue = choice.getZoomValue();
                            if (zoomValue > 0.0f && !(zoomValue > maxValue) && !(zoomValue < minValue)) {
                                validCount++;
                            }
                        }
                        hasMultipleChoices = validCount > 1;
                    }
                } catch (NumberFormatException exception) {
                    CameraLogHelper.logException(exception, new StringBuilder(" float parse exception "), TAG);
                }
            }
            // With toasts on, several choices outside scrolling show the raw hint and return true,
            // and a single choice or none shows the unsupported tip and returns false.
            if (toastFlag) {
                if (hasMultipleChoices && !isScrollOrDrag) {
                    showZoomTip(pluginContext.getString(2131888036));
                    return true;
                }
                if (!hasMultipleChoices) {
                    showZoomTip(pluginContext.getString(2131888100));
                    return false;
                }
            }
            return hasMultipleChoices;
        }
        // Click-only zoom still returns true. Outside scrolling or dragging it only adds a hint.
        if (!isScrollOrDrag && zoomController.isOnlySupportClick(showRatio)) {
            if (toastFlag) {
                showZoomTip(pluginContext.getString(2131888035));
            }
            return true;
        }
        if (zoomStateHelper.isRawZoomDisabled()) {
            if (toastFlag) {
                showZoomTip(pluginContext.getString(2131888100));
            }
            return false;
        }
        if (zoomStateHelper.isSuperHighIsoZoomDisabled()) {
            if (toastFlag) {
                showZoomTip(pluginContext.getString(2131888099));
            }
            return false;
        }
        if (zoomStateHelper.isSmartFocusEnabled()) {
            Log.debug(TAG, "zoom is not supported in SmartFocus");
            return false;
        }
        // Super resolution outside the ultra-high-pixel modes always blocks zoom. At 1x or the
        // wide minimum, a toast request restores the resolution defaults as one-time persisted
        // conflicts and blocks repeating requests, and at other ratios it only shows a tip.
        if (!("com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode".equals(currentModeName)
                || "com.huawei.camera2.mode.ultrahighpixel.AIUltraPhotoMode".equals(currentModeName))
                && zoomStateHelper.isSuperResolutionOpen()) {
            if (toastFlag) {
                if (MathUtil.floatEqual(currentZoomRatio, showRatio * 1.0f)
                        || MathUtil.floatEqual(currentZoomRatio, ZoomCapabilityManager.getBackWideMinZoom())) {
                    showZoomUnSupportToastIfNeeded();
                    if (zoomStateHelper.isSuperResolutionOpen()) {
                        uiService.setConflictParam(FeatureId.PHOTO_RESOLUTION,
                                new ConflictParam().restoreDefault().persist().setOneTime(), FeatureId.ZOOM);
                        uiService.setConflictParam(FeatureId.SUPER_RESOLUTION,
                                new ConflictParam().restoreDefault().persist().setOneTime(), FeatureId.ZOOM);
                        if (!ModeUtil.isRawOpened(mode.getModeName())) {
                            uiService.setConflictParam(FeatureId.COMPOSITION_RAW_RESOLUTION,
                                    new ConflictParam().restoreDefault().persist().setOneTime(), FeatureId.ZOOM);
                            uiService.setConflictParam(FeatureId.COMPOSITION_RAW_RESOLUTION_BOX,
                                    new ConflictParam().restoreDefault().persist().setOneTime(), FeatureId.ZOOM);
                        }
                    }
                    if (mode != null) {
                        mode.getPreviewFlow().blockSetRepeatingRequest(true);
                    }
                } else {
                    Log.debug(TAG, "zoom ratio should be 1 for super resolution");
                    showZoomTip(pluginContext.getString(2131888020));
                }
            }
            return false;
        }
        return true;
    }

    /**
     * A lens config of "0" uses the field default, and "1" uses the seek-bar minimum in real units
     * when a configuration exists. Any other value, or null, returns the passed default unchanged.
     */
    private float getLensConfigZoom(String mode, boolean mainAuxiliary, float defaultValue) {
        float zoomValue = defaultValue;
        String lensConfig = CameraResolutionUtil.getLensConfig(mode, mainAuxiliary);
        if (lensConfig != null) {
            switch (lensConfig) {
                case "0":
                    zoomValue = defaultZoomValue;
                    break;
                case "1":
                    if (rangeConfiguration != null) {
                        try {
                            zoomValue = getDefaultRangeValue();
                        } catch (NumberFormatException e) {
                            Log.error(TAG, "getDefaultConfigValue: float parse error");
                        }
                    }
                    break;
                case "2":
                    Log.debug(TAG, "Reserved for future expansion.");
                    break;
                default:
                    break;
            }
        }
        return zoomValue;
    }

    /**
     * Handles distributed connections. Without a facing, zoom support follows the current camera,
     * and the zoom is reset to 1.0 unless the connection is exiting distributed mode. With a
     * facing, zoom is disabled for the front camera and reset to 1.0 only when the data asks for
     * it.
     */
    private UserActionService.ActionCallback distributedActionCallback = new UserActionService.ActionCallback() {
        @Override
        public void onAction(UserActionService.UserAction action, Object object) {
            if (action != UserActionService.UserAction.ACTION_DISTRIBUTED_CONNECTION) {
                return;
            }
            if (!(object instanceof DistributedUtil.DistributeConnectionData)) {
                return;
            }
            DistributedUtil.DistributeConnectionData data = (DistributedUtil.DistributeConnectionData) object;
            Boolean frontCamera = data.getFront();
            boolean isExitDistributed = data.isExitDistributedMode();
            if (frontCamera == null) {
                zoomSupported = !CameraUtil.isFrontCamera(cameraService.getCameraCharacteristics());
                if (!isExitDistributed) {
                    applyZoomRatio(1.0f);
                    if (null != ZoomFunction.this.rangeConfiguration) {
                        ZoomFunction.this.rangeConfiguration.changeValue(String.valueOf(1.0f));
                    }
                }
                return;
            }
            boolean isFront = frontCamera;
            zoomSupported = !isFront;
            if (data.isResetZoom()) {
                applyZoomRatio(1.0f);
                if (null != ZoomFunction.this.rangeConfiguration) {
                    ZoomFunction.this.rangeConfiguration.changeValue(String.valueOf(1.0f));
                }
            }
        }
    };
}
