/*
 * Connects taps, long presses and scrolls on the camera preview to focus and metering, and offers
 * the same operations to the platform through a FocusExecutor. On each attach it builds a new
 * FocusController around the focus and metering indicators and the assist operator from the
 * AssistGenerator. It then registers touch listeners, event-bus subscribers, capture callbacks and
 * a menu listener, and detach removes them again. Preview capture results drive the
 * per-physical-camera autofocus check and the fast focus parameter. A set of flags guarded by the
 * instance lock decides when focus is reset and unlocked to the default region. init and
 * prepareFunctionUi must run before preAttach and attach, because those dereference the helper and
 * indicators they create.
 */
package app.focus;

import app.ui.CaptureMetadataKeys;
import app.ui.CaptureResultKeys;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Size;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.BaseFlow;
import com.huawei.camera2.api.internal.CaptureFlowImpl;
import com.huawei.camera2.api.internal.VideoFlow;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.RectRegion;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.ExposureService;
import com.huawei.camera2.api.platform.service.FocusExecutor;
import com.huawei.camera2.api.platform.service.FocusService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.MeteringService;
import com.huawei.camera2.api.platform.service.ModeSwitchService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.mode.DynamicModeGroup;
import com.huawei.camera2.api.uicontroller.TouchEventRank;
import com.huawei.camera2.api.uiservice.Location;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.api.uiservice.UiType;
import com.huawei.camera2.commonui.DevkitUiUtil;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.event.CameraKeyEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.focus.AssistGenerator;
import com.huawei.camera2.function.focus.IfocusContext;
import com.huawei.camera2.function.focus.TouchEventLimit;
import com.huawei.camera2.function.focus.operation.ManualOperation;
import com.huawei.camera2.function.focus.operation.ManualOperator;
import com.huawei.camera2.function.focus.operation.ParameterSetter;
import com.huawei.camera2.function.focus.operation.focus.FocusController;
import com.huawei.camera2.function.focus.ui.ExposureIndicator;
import com.huawei.camera2.function.focus.ui.FocusIndicator;
import com.huawei.camera2.function.focus.ui.Indicator;
import com.huawei.camera2.function.focus.ui.MeteringIndicator;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.impl.cameraservice.utils.ExceptionFormatter;
import com.huawei.camera2.modebase.Recorder;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Coordinate;
import com.huawei.camera2.utils.CustUtil;
import com.huawei.camera2.utils.DistributedUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.VibrateUtil;

import mivovia.material.HwCameraAdapterWrap;
import app.accessibility.VqaDataHelper;
import app.shortcut.ViewAnimUtil;
import camera.focus.MeteringOperator;
import region.CurrentModeHolder;
import camera.exposure.FocusOperator;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * The IfocusContext getters give the FocusController this function's context, trigger type,
 * autofocus support and pre-AE need; attach passes this instance into every new controller.
 */
public final class FocusFunction extends FunctionBase implements IfocusContext {
    public static final int ZERO_VALUE = 0;
    private static final String TAG = "e";
    /**
     * Modes whose manual focus distance is copied from the old FocusController to the new one when
     * attach rebuilds the controller; see the keepFocusDistance logic in attach.
     */
    private static final List<String> ASSIST_MODE_NAMES =
            Arrays.asList("com.huawei.camera2.mode.prophoto.ProPhotoMode",
                    "com.huawei.camera2.mode.provideo.ProVideoMode",
                    "com.huawei.camera2.mode.dalledex.DalleDexPhotoMode",
                    "com.huawei.camera2.mode.dalledex.DalleDexVideoMode",
                    "com.huawei.camera2.mode.timelapse.TimeLapseProMode");
    private TipsPlatformService tipsService;
    private final AssistGenerator assistGenerator;
    /**
     * Created in init, bound to the mode in preAttach, attached in attach and detached in detach,
     * so it must exist before the first preAttach.
     */
    private DualFrontFocusHelper assistHelper;
    /**
     * Set to 1 when a touch focus starts, and held at 2 only for the span of
     * FocusExecutorImpl.lockFocus; attach and lockFocus put it back to 0.
     */
    private int focusTriggerType;
    private boolean touchFocusable;
    private Coordinate coordinate;
    private CameraEnvironment cameraEnvironment;
    /**
     * Old mode name recorded by modeSwitchCallback when a switch begins; attach compares it with
     * the new mode name.
     */
    private String switchingFromMode;
    /**
     * UI type seen at the last layout event; a change between two layout events triggers the focus
     * point relayout.
     */
    private UiType lastUiType;
    /**
     * Physical camera id from the last preview result that carried one; attach sets -1, so the
     * first id seen afterwards always counts as a change.
     */
    private int previewPhysicalId;
    private boolean frontCamera;
    private final boolean wideAngleSupported;
    /**
     * True when the active camera has no autofocus according to CameraUtil; the value is refreshed
     * on open, twins switch, remote connect and physical id change, and it gates lockFocus and
     * triggerPreRegion.
     */
    private boolean isCameraAeWithoutAf;
    private ModeSwitchService modeSwitchService;
    /**
     * Created once in the constructor and shared by both indicators, the AssistGenerator and every
     * FocusController, so it outlives each attach.
     */
    private FocusOperatorController masterHelper;
    /**
     * Set by preCaptureHandler when it freezes focus and cleared by resetFocusState; while it is
     * set, the start of a capture does not unlock focus.
     */
    private boolean captureProcessing;
    /**
     * Last fast focus value from a preview result; -1 marks "none seen yet", so the first non-null
     * value always differs.
     */
    private Byte fastFocusMode;
    /**
     * Becomes false the first time reading the fast focus key throws, and nothing here sets it
     * back to true.
     */
    private boolean fastFocusEnabled;
    /**
     * Last mode given to FocusExecutorImpl.setFocusMode, cleared on detach; isProVideoFocusMode
     * reads it.
     */
    private FocusService.FocusMode focusMode;
    private ExposureService.ExposurePersistListener exposurePersistListener;
    FocusService.FocusStateCallback focusStateCallback;
    private FocusExecutor focusExecutor;
    /**
     * While this is null, previewTouchListener ignores every touch.
     */
    GestureDetector gestureDetector;
    /**
     * Mirrors the focus key state from CameraKeyEvent.FocusEvent; preview touches are ignored
     * while the key is down.
     */
    private boolean focusKeyDown;
    private FocusController focusController;
    private FocusIndicator focusIndicator;
    private MeteringOperator meteringHelper;
    private MeteringIndicator meteringIndicator;
    private int previewHeight;
    private int previewWidth;
    /**
     * Tracks the "front_hdr" menu value; while it is on, a long press on the front camera does not
     * lock focus.
     */
    private boolean frontHdrEnabled;
    private boolean driverMatrixChanged;
    /**
     * initialized, cameraAvailable, layoutChanged, driverMatrixChanged, lockPending and
     * touchFocusPending form the state read by tryUnlockFocus; the coordinate, camera and layout
     * callbacks write them under the instance lock.
     */
    private boolean initialized;
    /**
     * Top and bottom of the valid touch band, in layout coordinates, taken from the last layout
     * event; taps outside it are ignored and touchEventLimit pushes points inside it.
     */
    private int validTouchAreaTop;
    private int validTouchAreaBottom;
    private boolean cameraAvailable;
    private boolean layoutChanged;
    /**
     * Set by the first complete readiness check in tryUnlockFocus and cleared only in detach; once
     * it is set, only driver matrix changes lead to another unlock.
     */
    private boolean lockPending;
    /**
     * Set whenever a touch focus starts, so that a later driver matrix change is allowed to
     * unlock; tryUnlockFocus clears it.
     */
    private boolean touchFocusPending;
    /**
     * True while focus and exposure are held at a point; tryUnlockFocus does nothing in this
     * state, and the value is passed to the controller, operator and exposure listener on each
     * touch focus.
     */
    private boolean persistAssist;
    /**
     * Decided only on ACTION_DOWN and reused for the rest of that gesture, so a drag that leaves
     * the exposure ball still goes to the indicator.
     */
    private boolean touchOnIndicator;
    /**
     * Runs before a capture, and is registered only on video or recorder flows outside aperture
     * video and time lapse. If the focus indicator is showing, it keeps focus where it is: it
     * disables locking, marks the assist as persisted, keeps the master operator and hides both
     * indicators. Every path completes the promise exactly once.
     */
    private final Mode.CaptureFlow.PreCaptureHandler preCaptureHandler = new Mode.CaptureFlow.PreCaptureHandler() {
        @Override
        public int getRank() {
            return 29;
        }

        @Override
        public void handle(@NonNull CaptureParameter param, @NonNull Promise done) {
            // Before the first attach there is nothing to freeze, but the promise is still
            // completed so the capture can go on.
            if (focusController == null || focusIndicator == null) {
                done.done();
                return;
            }
            if (focusIndicator.isShowing()) {
                focusController.setFocusLockDisabled(true);
                persistAssist = true;
                captureProcessing = true;
                focusController.setAssistPersist(true);
                assistGenerator.getIndicator().setAssistPersist(true);
                focusController.keepMaster();
                assistGenerator.getOperator().showAssist(null);
                focusIndicator.hideOn();
                assistGenerator.getIndicator().hideOn();
            }
            done.done();
        }
    };
    /**
     * Capture lifecycle listener for video and recorder flows; failure, cancel and completion all
     * end in resetFocusState, which undoes the freeze set by preCaptureHandler.
     */
    private final Mode.CaptureFlow.CaptureProcessCallback captureProcessCallback =
            new CameraCaptureProcessCallback() {
                @Override
                public void onCaptureProcessStarted(Mode.UserEventType userEventType) {
                    Log.debug(TAG, "On capture process started.");
                    if (focusController == null) {
                        return;
                    }
                    // Focus is unlocked at once (delay 0) only when the pre-capture step did not
                    // freeze it, the mode is not time lapse, pro video is not in AF-S or MF, and
                    // the slow CAF case does not apply.
                    if (!captureProcessing && !isTimeLapseMode() && !isProVideoFocusMode() &&
                            !isFreedomSlowCaf() && focusExecutor != null) {
                        focusExecutor.unlockFocus(0);
                    }

                    // The state flag is cleared again by resetFocusState when the capture ends.
                    if (!isApertureVideoMode() && !isTimeLapseMode()) {
                        focusController.setCurrentStateFlag(true);
                    }
                }

                @Override
                public void onCaptureProcessFailed(CaptureFailure failure) {
                    Log.debug(TAG, "On capture process failed.");

                    // Reset capture process state while capture process failed.
                    resetFocusState();
                }

                @Override
                public void onCaptureProcessCanceled() {
                    Log.debug(TAG, "On capture process canceled.");

                    // Reset capture process state while capture process canceled.
                    resetFocusState();
                }

                // Reset capture process state while capture process completed.
                @Override
                public void onCaptureProcessCompleted(CaptureParameter param,
                        TotalCaptureResult result) {
                    Log.debug(TAG, "On capture process completed.");
                    resetFocusState();
                }
            };

    /**
     * Registered in init and removed in destroy; only the old mode name is kept, for attach to
     * compare.
     */
    private final ModeSwitchService.ModeSwitchCallback modeSwitchCallback = new ModeSwitchService.ModeSwitchCallback() {
        @Override
        public void onSwitchModeBegin(@NonNull String oldModeName, @Nullable String oldModePlatformForm,
                @NonNull String newModeName, @Nullable String newModePlatformForm) {
            switchingFromMode = oldModeName;
        }

        @Override
        public void onSwitchModeEnd() {
        }
    };

    TouchGestureHandler touchGestureHandler = new TouchGestureHandler();
    /**
     * Moves a touch vertically so that a focus rectangle centred on it stays inside the valid
     * touch band; x is never changed. Example: with half the rectangle length at 100,
     * validTouchAreaTop 200 and a raw layout y of 230, assistYOffset is 100 - 30 = 70, so y moves
     * down 70. A touch far from both edges gives two negative offsets and stays where it is. The
     * top edge is checked first.
     */
    private TouchEventLimit touchEventLimit = new TouchEventLimit() {
        @Override
        public Point getReachablePos(@NonNull MotionEvent event) {
            // The band limits are in layout coordinates, so the raw screen point is mapped through
            // LandscapeUtil before it is compared; the shift is then applied to the view-local y.
            int layoutRawY = LandscapeUtil.getLayoutPoint((int) event.getRawX(), (int) event.getRawY()).y;
            int yPos = (int) event.getY();
            float assistYOffset = FocusIndicator.FOCUS_RECT_LENGTH * 0.5f - (layoutRawY - validTouchAreaTop);
            float reachedYOffset = FocusIndicator.FOCUS_RECT_LENGTH * 0.5f - (validTouchAreaBottom - layoutRawY);
            if (assistYOffset > 0) {
                yPos += assistYOffset;
            } else if (reachedYOffset > 0) {
                yPos -= reachedYOffset;
            }
            return new Point((int) event.getX(), yPos);
        }
    };
    /**
     * Registered at the ExposureBall rank; it hands the whole gesture to the assist indicator only
     * when the gesture began inside the exposure ball, and otherwise does not consume it.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                touchOnIndicator = isInExposureBall(motionEvent);
            }

            return touchOnIndicator ? assistGenerator.getIndicator().onTouch(view, motionEvent) : false;
        }
    };
    /**
     * A null facing means the facing is unknown, so support is worked out again from the local
     * characteristics, and AF is turned off where it is missing outside special modes. A non-null
     * facing is used directly: front means no AF. Focus is then reset outside capture.
     */
    private DistributedUtil.RemoteCameraConnectedListener remoteCameraListener =
            new DistributedUtil.RemoteCameraConnectedListener() {
                @Override
                public void onRemoteCameraConnected(Boolean isFront) {
                    Log.debug(TAG, "remote camera is front: " + isFront);

                    if (isFront == null) {
                        if (cameraService == null) {
                            return;
                        }

                        isCameraAeWithoutAf = !CameraUtil
                                .isCameraAutoFocusSupported(cameraService.getCameraCharacteristics());

                        // If the current camera does not support af, set af off.
                        if (isCameraAeWithoutAf && !isSpecialMode()) {
                            disableAfForCamera(cameraService.getCameraCharacteristics());
                        }

                        return;
                    }

                    isCameraAeWithoutAf = isFront.booleanValue();
                    focusController.resetFocusNotInCapture2();
                }
            };
    /**
     * Listens only to the "front_hdr" key. The value "on" enables the flag and releases any
     * persisted long-press assist; every other value disables it.
     */
    private MenuConfigurationService.MenuConfigurationListener menuConfigurationListener =
            new MenuConfigurationService.MenuConfigurationListener() {
                @Override
                public void onConfigurationChanged(int id, @NonNull String reason, @NonNull String value) {
                    if ("on".equals(value)) {
                        frontHdrEnabled = true;
                        if (persistAssist) {
                            masterHelper.setAssistPersist(false);
                            persistAssist = false;
                            focusController.resetFocusNotInCapture2();
                        }

                        return;
                    }

                    frontHdrEnabled = false;
                }

                @Override
                public void onStoredConfigurationChanged(int id, @NonNull String reason,
                        @NonNull String value) {
                }
            };
    /**
     * Each coordinate event sets its flag under the same lock as the layout and camera events,
     * then tries to unlock, so the flag checks in tryUnlockFocus never see a half-updated state.
     */
    private Coordinate.StateChangeListener stateChangeListener = new Coordinate.StateChangeListener() {
        @Override
        public void onInitialized() {
            synchronized (FocusFunction.this) {
                FocusFunction.this.initialized = true;
                tryUnlockFocus();
            }
        }

        @Override
        public void onDriverUiMatrixChanged() {
            synchronized (FocusFunction.this) {
                FocusFunction.this.driverMatrixChanged = true;
                tryUnlockFocus();
            }
        }
    };
    /**
     * Main gesture path for the preview. It rejects the touch when there is no detector, the focus
     * key is down, a special mode is active, or the point is outside the half-fold focus area, and
     * then it does not consume the event.
     */
    private View.OnTouchListener previewTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (gestureDetector == null || FocusFunction.this.focusKeyDown || isSpecialMode() ||
                    !DevkitUiUtil.isInHalfFoldValidFocusArea(motionEvent, context)) {
                Log.debug(TAG, "ignore touch");
                return false;
            }

            boolean ret = gestureDetector.onTouchEvent(motionEvent);
            int action = motionEvent.getActionMasked();
            // SimpleOnGestureListener has no up or cancel callback, so the end of a gesture is
            // handled here after the detector has run, and any pending pre-region gets finished.
            if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                touchGestureHandler.handleTouchEnd(motionEvent);
            }

            return ret;
        }
    };

    /**
     * The executor and masterHelper are created once per instance; attach binds the executor to
     * the platform. fastFocusMode starts at the -1 sentinel.
     */
    public FocusFunction(FunctionConfiguration config, AssistGenerator generator,
            boolean wideAngleSupported, boolean isFront) {
        super(null, config);
        this.gestureDetector = null;
        this.focusTriggerType = 0;
        this.previewWidth = 0;
        this.previewHeight = 0;
        this.focusStateCallback = null;
        this.focusMode = null;
        this.exposurePersistListener = null;
        this.focusExecutor = new FocusExecutorImpl();
        this.focusKeyDown = false;
        this.isCameraAeWithoutAf = false;
        this.persistAssist = false;
        this.touchOnIndicator = false;
        this.captureProcessing = false;
        this.fastFocusMode = (byte) -1;
        this.fastFocusEnabled = true;
        assistGenerator = generator;
        this.wideAngleSupported = wideAngleSupported;
        frontCamera = isFront;
        masterHelper = new FocusOperatorController();
    }

    /**
     * A capture counts as running only when the capture flow is a BaseFlow that reports it; every
     * other flow type is treated as idle, and focus is reset.
     */
    private void resetFocusIfNotCapturing() {
        Mode mode = FocusFunction.this.mode;
        Mode.CaptureFlow captureFlow;
        boolean isInCapture = (mode != null && (captureFlow = mode.getCaptureFlow()) instanceof BaseFlow
                && ((BaseFlow) captureFlow).isInCaptureProcessing())
                ? true : false;
        Log.debug(TAG, "isInCaptureProcessing = " + isInCapture);
        if (!isInCapture) {
            FocusFunction.this.focusController.resetFocus2();
        }
    }

    /**
     * CONTROL_AF_MODE 0 is CONTROL_AF_MODE_OFF in camera2; it is written to both the capture and
     * the preview flow so that stills and preview agree. Needs an attached mode.
     */
    private void disableAfForCamera(SilentCameraCharacteristics cameraChara) {
        Log.debug(TAG, "isCameraAeWithoutAf set AF_mode off! ");
        mode.getCaptureFlow().setParameter(CaptureRequest.CONTROL_AF_MODE, 0);
        mode.getPreviewFlow().setParameter(CaptureRequest.CONTROL_AF_MODE, 0);
        // For some devices, we should set the AF mode immediately
        // after setting CONTROL_AF_MODE to off.
        if (CameraUtil.isAfOffNeedSetImmediately(cameraChara)) {
            Log.debug(TAG, "processPhysicalId: set af mode off Immediately");
            mode.getPreviewFlow().capture(null);
        }
    }

    /**
     * Returns false and changes nothing when touch focus is turned off, an operation is still
     * pending, or the screen reader is on in the mode named below. Otherwise it marks a pending
     * touch focus, copies persistAssist to the controller, the operator and the exposure listener,
     * sets trigger type 1, and returns the controller's result.
     */
    private boolean startTouchFocus(Point position,
            FocusService.FocusStateCallback targetCallback) {
        if (!touchFocusable || focusController.isOperationPending()) {
            return false;
        }

        if (AppUtil.isInScreenReadMode() && mode != null &&
                "com.huawei.camera2.mode.underwater.UnderWaterMode".equals(mode.getModeName())) {
            return false;
        }

        touchFocusPending = true;
        AssistGenerator assistGenerator = this.assistGenerator;
        // A UI tap passes a null callback and gets the assist operator; a platform call through
        // autoFocus passes its own callback and gets no assist operator.
        masterHelper.setAssistOperator(targetCallback == null ? assistGenerator.getOperator() : null);
        focusController.setAssistPersist(persistAssist);
        assistGenerator.getOperator().setAssistPersist(persistAssist);

        if (exposurePersistListener != null) {
            exposurePersistListener.onExposurePersist(persistAssist);
        }

        focusTriggerType = 1;

        return focusController.touchFocus(position, targetCallback, persistAssist);
    }

    /**
     * Dereferences mode, so it needs an attached mode. The smart follow mode counts only when the
     * vlog tool is supported.
     */
    private boolean isSpecialMode() {
        if (ModeUtil.isIxdeZoMode(mode.getModeName())) {
            return true;
        }

        return "com.huawei.camera2.mode.round.RoundPhotoMode".equals(mode.getModeName())
                || "com.huawei.camera2.mode.round.RoundVideoMode".equals(mode.getModeName())
                || "com.huawei.camera2.mode.round.RoundPortraitMode".equals(mode.getModeName())
                || (CustUtil.isVlogToolSupported()
                        && "com.huawei.camera2.mode.smartfollow.SmartFollowMode".equals(mode.getModeName()));
    }

    /**
     * Maps a point from the old layout to the rotated new one through relative coordinates.
     * Example: old 1000x2000, point (250, 500), giving relative (0.25, 0.25); at 90 degrees this
     * becomes (0.75, 0.25), and a new size of 2000x1000 gives (1500, 250). Relative values are
     * capped at 1 but not floored at 0, and any other angle only rescales.
     */
    private static Point convertPointForRotation(Point focusPos, int rotation, Size oldPreviewLayoutSize,
            Size newPreviewLayoutSize) {
        double relativeX = (double) focusPos.x / oldPreviewLayoutSize.getWidth();
        double relativeY = (double) focusPos.y / oldPreviewLayoutSize.getHeight();
        if (relativeX > 1.0d) {
            relativeX = 1.0d;
        }
        if (relativeY > 1.0d) {
            relativeY = 1.0d;
        }

        double newRelativeX;
        double newRelativeY;
        switch (rotation) {
            case 90:
                newRelativeX = 1.0d - relativeY;
                newRelativeY = relativeX;
                break;
            case 180:
                newRelativeX = 1.0d - relativeX;
                newRelativeY = 1.0d - relativeY;
                break;
            case 270:
                newRelativeX = relativeY;
                newRelativeY = 1.0d - relativeX;
                break;
            default:
                newRelativeX = relativeX;
                newRelativeY = relativeY;
                break;
        }
        Point result = new Point((int) Math.round(newRelativeX * newPreviewLayoutSize.getWidth()),
                (int) Math.round(newRelativeY * newPreviewLayoutSize.getHeight()));
        return result;
    }

    /**
     * Static, and runs on the main thread from onPreviewLayoutSizeChanged. The metering point
     * moves only if one is set; the new focus point also goes to the platform callback and to an
     * ExposureIndicator if one is in use.
     */
    private static void relayoutFocusPoints(FocusFunction instance, int angle,
            Size oldSize, GlobalChangeEvent.PreviewLayoutSizeChanged event) {
        Size newSize = event.getSize();
        Point preFocusPoint = instance.focusIndicator.getFocusPoint();
        Point newFocusPoint = convertPointForRotation(preFocusPoint, angle, oldSize, newSize);
        instance.focusIndicator.setFocusPos(newFocusPoint.x, newFocusPoint.y);
        if (instance.meteringIndicator.getPosition() != null) {
            Point preMeteringPoint = instance.meteringIndicator.getPosition();
            Point newMeteringPoint = convertPointForRotation(preMeteringPoint, angle, oldSize, newSize);
            instance.meteringIndicator.setPosition(newMeteringPoint, newSize.getWidth(), newSize.getHeight());
        }

        if (instance.focusStateCallback != null) {
            instance.focusStateCallback.onFocusPositionChanged(newFocusPoint);
        }

        Indicator indicator = instance.assistGenerator.getIndicator();
        if (indicator instanceof ExposureIndicator) {
            ((ExposureIndicator) indicator).setFocusPos(newFocusPoint.x, newFocusPoint.y);
        }
    }

    /**
     * Null characteristics leave the flag unchanged. A remote camera is always treated as having
     * AF, whatever its characteristics say.
     */
    private void updateAutoFocusSupport(SilentCameraCharacteristics characteristics) {
        if (characteristics == null) {
            return;
        }

        int cameraId = CameraUtil.getCameraId(characteristics);
        boolean isCameraAutoFocusSupported = CameraUtil.isCameraAutoFocusSupported(characteristics);
        Log.debug(TAG, "The camera id is " + cameraId + ", and the mIsAutoFocusSupported is " +
                isCameraAutoFocusSupported);

        if (DistributedUtil.isUsingRemoteCamera()) {
            Log.debug(TAG, "distributed camera default support auto focus");
            isCameraAutoFocusSupported = true;
        }

        isCameraAeWithoutAf = !isCameraAutoFocusSupported;
    }

    /**
     * Sends one preview request with no callback; used when a layout event repeats the same size.
     */
    private void capturePreview() {
        mode.getPreviewFlow().capture(null);
    }

    /**
     * True only when the stored focus mode is AF-S or MF and ModeUtil reports pro video; false
     * when either value is null.
     */
    private boolean isProVideoFocusMode() {
        return focusMode != null
                && mode != null
                ? ((focusMode == FocusService.FocusMode.AF_S || focusMode == FocusService.FocusMode.MF)
                        && ModeUtil.isProVideoMode(mode)) ? true : false
                        : false;
    }

    /**
     * Both checks must hold; this dereferences cameraService.
     */
    private boolean isFreedomSlowCaf() {
        return ModeUtil.isFreedomSlowCreationTwo() &&
                CameraUtil.isCameraShortSlowCafUnSupported(cameraService.getCameraCharacteristics()) ? true : false;
    }

    private boolean isTimeLapseMode() {
        boolean isTimeLapseMode = mode != null
                && ("com.huawei.camera2.mode.timelapse.TimeLapseMode".equals(mode.getModeName())
                        || "com.huawei.camera2.mode.timelapse.TimeLapseProMode".equals(mode.getModeName())) ? true
                                : false;
        return isTimeLapseMode;
    }

    /**
     * Any change that uiController makes to the touch point means the touch was outside the
     * reachable area. ALT_FOLD skips the check and always counts as reachable.
     */
    private boolean isTouchInReachableArea(MotionEvent event) {
        boolean reachable = true;
        if (uiService.getUiType() != UiType.ALT_FOLD) {
            Point reachablePos = uiController.getReachablePos(event);
            if (reachablePos.x != (int) event.getX() || reachablePos.y != (int) event.getY()) {
                Log.debug(TAG, "Touch point: " + (int) event.getX() + "," + (int) event.getY()
                        + " reachable point: " + reachablePos.x + "," + reachablePos.y);
                reachable = false;
            }
        }
        return reachable;
    }

    // Long press on a front camera: lock focus and exposure at the point.
    private void handleLongPressFocus(Point point) {
        if (VibrateUtil.isSupport("haptic.camera.long_press")) {
            VibrateUtil.doLongPress();
        } else {
            ActivityUtil.vibrate(context, 100L);
        }
        if (tipsService != null) {
            tipsService.showHint(context.getString(isCameraAeWithoutAf ? 2131886397 : 2131886396));
        }
        persistAssist = true;
        startTouchFocus(point, null);
    }

    /**
     * Acts only when the controller accepts the long-press lock. The lock is held by the
     * controller, so persistAssist is cleared, the tip shows for 3000 ms, and the assist is hidden
     * and detached from masterHelper. Returns whether the lock happened.
     */
    private boolean handleLongPressPersist(Point point) {
        boolean handled = false;
        if (focusController.lockOnLongPress(point)) {
            if (VibrateUtil.isSupport("haptic.camera.long_press")) {
                VibrateUtil.doLongPress();
            } else {
                ActivityUtil.vibrate(context, 100L);
            }
            persistAssist = false;
            if (tipsService != null) {
                tipsService.show(tipConfiguration, context.getResources().getString(2131887134), 3000);
            }
            masterHelper.hideAssist(false);
            masterHelper.setAssistOperator(null);
            handled = true;
        }
        return handled;
    }

    @Override
    public void onCameraOpened(@NonNull SilentCameraCharacteristics cameraChara) {
        super.onCameraOpened(cameraChara);
        updateAutoFocusSupport(cameraChara);
    }

    @Override
    public void attach(@NonNull Mode mode) {
        super.attach(mode);
        // Clearing the sentinel makes the first fast focus value in the new mode be applied again.
        fastFocusMode = -1;
        // For a remote camera with a known facing, the facing overrides local AF support (front
        // means no AF), as in remoteCameraListener.
        if (DistributedUtil.isUsingRemoteCamera() && DistributedUtil.isRemoteFacingTypeFront() != null) {
            isCameraAeWithoutAf = DistributedUtil.isRemoteFacingTypeFront();
        }

        // -1 means not initialized.
        previewPhysicalId = -1;

        SilentCameraCharacteristics cameraChara = cameraService.getCameraCharacteristics();
        meteringHelper = new MeteringOperator(meteringIndicator);
        // Groups as (mode present and special) or the display check, so the display check alone
        // also hides the focus indicator.
        if (this.mode != null && isSpecialMode() || ViewAnimUtil.isBaliDisplayMode()) {
            focusIndicator.setAlwaysHide(true);
        } else {
            focusIndicator.setAlwaysHide(false);
        }

        FocusController oldFocusController = focusController;
        String modeName = this.mode == null ? null : this.mode.getModeName();
        focusController = new FocusController(focusIndicator, meteringHelper, masterHelper,
                this, assistGenerator.getIndicator());
        focusController.setAutoFocusCharacteristics(cameraChara, modeName);
        if (oldFocusController != null) {
            Mode activeMode = this.mode;
            boolean keepFocusDistance;
            // A recorded old name other than the literal "null" keeps the distance only when
            // re-entering the same listed mode; the literal "null" keeps it for any listed mode; a
            // null reference keeps nothing.
            if (!"null".equals(switchingFromMode)) {
                keepFocusDistance = switchingFromMode != null
                        && switchingFromMode.equals(activeMode.getModeName())
                        && ASSIST_MODE_NAMES.contains(activeMode.getModeName());
            } else {
                keepFocusDistance = ASSIST_MODE_NAMES.contains(activeMode.getModeName());
            }

            if (keepFocusDistance) {
                float keptDistance = oldFocusController.getManualFocusDistance();
                // -1 from the old controller means it had no manual distance, so the new
                // controller keeps its default.
                if (keptDistance != -1.0f) {
                    focusController.setManualFocusDistance(keptDistance);
                }
            }
        }

        // Only a FocusOperator can act as flash controller; any other operator clears it.
        if (assistGenerator.getOperator() instanceof FocusOperator) {
            focusController.setFlashController((FocusOperator) assistGenerator.getOperator());
        } else {
            focusController.setFlashController(null);
        }

        focusController.bindPlatformService(platformService);
        // From here on masterHelper routes master operations to the new controller; the old one is
        // dropped.
        masterHelper.setMasterOperator(focusController);
        ManualOperator operator = assistGenerator.getOperator();
        if (operator instanceof ParameterSetter) {
            ((ParameterSetter) operator).setMode(FocusFunction.this.mode);
        }

        focusController.setMode(FocusFunction.this.mode);
        meteringHelper.setMode(FocusFunction.this.mode);
        // The assist indicator and the exposure ball listener get explicit ranks; the other
        // preview listeners use the default rank.
        uiController.addPreviewTouchListener(meteringIndicator);
        uiController.addPreviewTouchListener(focusIndicator);
        uiController.addPreviewTouchListener(assistGenerator.getIndicator(), TouchEventRank.ExposureIndicator);
        uiController.addPreviewTouchListener(touchListener, TouchEventRank.ExposureBall);
        focusController.setFocusStateCallback(new FocusCallbackForwarder(this));
        Indicator indicator = assistGenerator.getIndicator();
        if (indicator instanceof ExposureIndicator) {
            ExposureIndicator exposureIndicator = (ExposureIndicator) indicator;
            // The exposure indicator is disabled in the two distributed camera modes and enabled
            // in every other mode.
            exposureIndicator.setEnabled(!"com.huawei.camera2.mode.distributedcamera.DistributedPhotoMode"
                    .equals(FocusFunction.this.mode.getModeName())
                    && !"com.huawei.camera2.mode.distributedcamera.DistributedVideoMode"
                    .equals(FocusFunction.this.mode.getModeName()));
        }
        // Sticky subscribers receive the last posted layout, camera, preview size and key events
        // right after registration, which fills the state that tryUnlockFocus checks.
        bus.register(FocusFunction.this);
        coordinate.addStateListener(stateChangeListener);
        CurrentModeHolder.setCoordinate(coordinate);

        // With the "focus_extension_without_taf" configuration the indicators are not added to the
        // preview; detach uses the same check before removing them.
        if (!"focus_extension_without_taf".equals(functionConfiguration.getName())) {
            UiServiceInterface uiManager = uiService;
            uiManager.addViewIn(focusIndicator, Location.PREVIEW_AREA);
            uiService.addViewIn(meteringIndicator, Location.PREVIEW_AREA);
            Indicator indicator2 = assistGenerator.getIndicator();
            if (indicator2 instanceof View) {
                uiService.addViewIn((View) indicator2, Location.PREVIEW_AREA);
            }
        }

        HandlerThreadUtil.runOnMainThread(new GestureSetupTask(this));
        DynamicModeGroup dynamicModeGroup = mode.getDynamicModeGroup();
        // The dynamic story mode group gets no preview gesture listener, so taps there start no
        // focus.
        if (dynamicModeGroup == null ||
                !"DynamicStoryModeGroup".equals(dynamicModeGroup.getName())) {
            uiController.addPreviewTouchListener(previewTouchListener);
        }

        // Every attach turns touch focus back on, whatever the platform set during the last mode.
        touchFocusable = true;
        assistHelper.attach();

        SilentCameraCharacteristics characteristics = cameraService.getCameraCharacteristics();
        focusController.setCharacteristics(characteristics);
        meteringHelper.setCharacteristics(characteristics);
        ManualOperator characteristicsOperator = assistGenerator.getOperator();
        if (characteristicsOperator instanceof ParameterSetter) {
            ((ParameterSetter) characteristicsOperator).setCharacteristics(characteristics);
        }

        // Going through the executor also stores Auto in focusMode and hands it to the new
        // controller.
        focusTriggerType = 0;
        focusExecutor.setFocusMode(FocusService.FocusMode.Auto, FocusService.ExitType.MANUAL_SET, null);
        // The platform focus and exposure services are adopted as callback targets only when they
        // implement those interfaces; otherwise the fields keep their earlier values.
        FocusService focusService = platformService.getService(FocusService.class);
        if (focusService instanceof FocusService.FocusStateCallback) {
            focusStateCallback = (FocusService.FocusStateCallback) focusService;
        }

        ExposureService exposureService = platformService.getService(ExposureService.class);
        if (exposureService instanceof ExposureService.ExposurePersistListener) {
            exposurePersistListener = (ExposureService.ExposurePersistListener) exposureService;
        }

        platformService.bindExecutor(FocusService.class, focusExecutor);
        // Every preview result goes through handleCaptureResult, which tracks physical camera
        // changes and fast focus.
        mode.getPreviewFlow().addCaptureCallback(new HwCaptureCallback() {
            @Override
            public void onCaptureCompleted(@NonNull CameraCaptureSession session,
                    @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
                handleCaptureResult(result);
            }
        });
        // Capture process callbacks apply only to video or recorder flows; aperture video and time
        // lapse also skip the pre-capture freeze.
        if (mode.getCaptureFlow() instanceof VideoFlow || mode.getCaptureFlow() instanceof Recorder) {
            mode.getCaptureFlow().addCaptureProcessCallback(captureProcessCallback);

            if (!(FocusFunction.this.mode != null &&
                    "com.huawei.camera2.mode.aperturevideo.ApertureVideoMode"
                            .equals(FocusFunction.this.mode.getModeName()))
                    && !isTimeLapseMode()) {
                mode.getCaptureFlow().addPreCaptureHandler(preCaptureHandler);
            }
        }

        MenuConfigurationService menuConfigurationService = FocusFunction.this.menuConfigurationService;
        if (menuConfigurationService != null) {
            menuConfigurationService.addMenuConfigurationListener(menuConfigurationListener, "front_hdr");
        }
    }

    /**
     * Distributed modes are skipped. When the preview's physical id changes, it first leaves focus
     * mode on a rear wide-angle lens, then checks AF support again and either turns AF off, leaves
     * focus alone, or resets it.
     */
    private void handleCaptureResult(TotalCaptureResult result) {
        if (mode != null && DistributedUtil.isDistributedMode(mode.getModeName())) {
            return;
        }

        Byte tmpPhysicalId = CameraUtil.getPreviewCameraPhysicalId(result);

        // physicalId from preview.
        if (tmpPhysicalId != null && tmpPhysicalId.byteValue() != previewPhysicalId) {
            if (mode == null) {
                return;
            }

            // Only a rear camera that supports wide angle and currently has AF hides its focus and
            // metering state when the new id matches either wide-angle id.
            if (!frontCamera && wideAngleSupported && !isCameraAeWithoutAf) {
                String wideAngleId = HwCameraAdapterWrap.getCameraAbility().getWideAngleId();
                String frontWideAngleId = HwCameraAdapterWrap.getCameraAbility().getFrontWideAngleId();

                boolean isRelatedWideAngle = wideAngleId != null
                        && wideAngleId.equals(tmpPhysicalId.toString());
                boolean isRelatedFrontWideAngle = frontWideAngleId != null
                        && frontWideAngleId.equals(tmpPhysicalId.toString());
                if (isRelatedWideAngle || isRelatedFrontWideAngle) {
                    Log.debug(TAG, "enter wide angle hide focus and metering icon");
                    focusController.exitCurrentFocusMode();
                    meteringHelper.resetAssist(0);
                    masterHelper.resetMaster(0);
                }
            }

            SilentCameraCharacteristics cameraChara = HwCameraAdapterWrap.getCameraAbility()
                    .getCameraCharacteristics(String.valueOf(tmpPhysicalId.byteValue()));
            Log.debug(TAG, "processPhysicalId " + previewPhysicalId + " => " + tmpPhysicalId.byteValue());
            // Holds the previous "without AF" value. Example: moving from an AF camera (false) to
            // a no-AF one turns AF off; moving from a no-AF camera (true) to an AF one resets
            // focus; moving between two AF cameras, or while persisted, leaves focus alone.
            boolean lastAfSupport = isCameraAeWithoutAf;
            isCameraAeWithoutAf = !CameraUtil.isCameraAutoFocusSupported(cameraChara);
            // If the current physical camera does not support af, set af off.
            if (isCameraAeWithoutAf && !isSpecialMode()) {
                disableAfForCamera(cameraChara);
            } else if (persistAssist || !lastAfSupport) {
                Log.debug(TAG, "processPhysicalId: Ignore this case.");
            } else {
                Log.debug(TAG, "focusOperator resetFocus : ");
                focusController.resetFocusNotInCapture2();
            }
            Log.debug(TAG, "isCameraAeWithoutAf: " + isCameraAeWithoutAf);
            // The id is stored only after the handling above, so each change is handled once.
            previewPhysicalId = tmpPhysicalId.byteValue();
        }

        // Example: with fastFocusMode at -1 and a result of 1, the value is stored and 1 is
        // written to the preview, followed by one preview request; any later result other than 1
        // writes 0. Equal values cause no new request.
        if (fastFocusEnabled) {
            try {
                Byte newFastFocusMode = result.get(CaptureResultKeys.FAST_FOCUS_MODE);
                if (newFastFocusMode != null && !fastFocusMode.equals(newFastFocusMode)) {
                    Log.debug(TAG, "setParameter fastFocusMode = " + newFastFocusMode);
                    fastFocusMode = newFastFocusMode;
                    mode.getPreviewFlow().setParameter(CaptureMetadataKeys.fastFocusMode,
                            fastFocusMode.byteValue() != 1 ? (byte) 0 : (byte) 1);
                    mode.getPreviewFlow().capture(null);
                }
            } catch (IllegalArgumentException e) {
                fastFocusEnabled = false;
            }
        }
    }

    private boolean isApertureVideoMode() {
        return mode != null
                && "com.huawei.camera2.mode.aperturevideo.ApertureVideoMode".equals(mode.getModeName()) ? true
                        : false;
    }

    /**
     * regionType 1 is sent on touch down and 2 when a gesture resolves. On a camera without AF
     * only type 2 is sent. Command 18 uses a region at 1.5 scale and is sent only for touch-point
     * metering or a persisting dual front generator; command 19 uses a 1.0 scale region and is
     * always sent once this branch is entered.
     */
    private void triggerPreRegion(int focusPosX, int focusPosY, int regionType) {
        if (!isCameraAeWithoutAf || regionType == 2) {
            ManualOperator generatorOperator = assistGenerator.getOperator();
            boolean shouldTriggerPreRegion;
            if (generatorOperator instanceof FocusOperator) {
                FocusOperator operator = (FocusOperator) generatorOperator;
                boolean isCenterAssist =
                        operator.getMeteringMode() == MeteringService.MeteringMode.CENTER ? true : false;
                Log.info(TAG, "preRegion " + regionType + ", isCenterMetering=" + isCenterAssist);
                // Center metering is never TOUCH_POINT, so this comes down to "metering mode is
                // TOUCH_POINT".
                shouldTriggerPreRegion = (isCenterAssist || operator.getMeteringMode() != MeteringService.MeteringMode.TOUCH_POINT) ? false : true;
            } else if ((Object) generatorOperator instanceof DualFrontAssistGenerator) {
                boolean isAssistPersist = ((DualFrontAssistGenerator) (Object) generatorOperator)
                        .isAssistPersist();
                shouldTriggerPreRegion = isAssistPersist;
            } else {
                Log.debug(TAG, "preRegion: Ignore this case.");
                shouldTriggerPreRegion = false;
            }
            if (shouldTriggerPreRegion) {
                RectRegion focusRegion = CurrentModeHolder.toRectRegion(new Point(focusPosX, focusPosY), 1.5F);
                HwCameraAdapterWrap.getHwExtendCommand()
                        .sendCommandWithArgs(18,
                                new Object[] { focusRegion.getRect(), regionType });
            }

            RectRegion meteringRegion = CurrentModeHolder.toRectRegion(new Point(focusPosX, focusPosY), 1.0F);
            HwCameraAdapterWrap.getHwExtendCommand()
                    .sendCommandWithArgs(19,
                            new Object[] { meteringRegion.getRect(), regionType });
        }
    }

    /**
     * Only a point strictly inside the exposure ball counts; points on the border, a null
     * rectangle or any non-exposure indicator give false.
     */
    private boolean isInExposureBall(MotionEvent motionEvent) {
        Indicator indicator = assistGenerator.getIndicator();
        if (indicator instanceof ExposureIndicator) {
            Rect exposureBallRect = ((ExposureIndicator) indicator).getExposureBallRect();
            return (exposureBallRect == null || motionEvent.getX() <= exposureBallRect.left
                    || motionEvent.getX() >= exposureBallRect.right
                    || motionEvent.getY() <= exposureBallRect.top
                    || motionEvent.getY() >= exposureBallRect.bottom)
                    ? false
                    : true;
        } else {
            return false;
        }
    }

    /**
     * Undoes the pre-capture freeze; it also clears persistAssist, so a long-press lock does not
     * survive the end of a capture.
     */
    private void resetFocusState() {
        persistAssist = false;
        captureProcessing = false;

        if (focusController != null) {
            focusController.setFocusLockDisabled(false);
            focusController.setCurrentStateFlag(false);
        }
    }

    @Override
    public void preAttach(@NonNull Mode mode) {
        super.preAttach(mode);
        DistributedUtil.registerRemoteConnectedListener(remoteCameraListener);
        assistHelper.bindMode(mode, cameraService.getCameraCharacteristics());
    }

    @Override
    public void destroy() {
        ModeSwitchService service = modeSwitchService;
        if (service != null) {
            service.removeModeSwitchCallback(modeSwitchCallback);
        }
        super.destroy();
    }

    @Override
    public void detach() {
        bus.unregister(this);
        persistAssist = false;
        focusKeyDown = false;
        initialized = false;
        driverMatrixChanged = false;
        touchFocusPending = false;
        previewWidth = 0;
        previewHeight = 0;
        synchronized (this) {
            cameraAvailable = false;
            layoutChanged = false;
        }
        if (tipsService != null) {
            tipsService.hideHint(context.getString(2131886397));
            tipsService.hideHint(context.getString(2131886396));
        }
        lockPending = false;
        focusMode = null;
        assistHelper.detach();
        coordinate.removeStateListener(stateChangeListener);
        uiController.removePreviewTouchListener(previewTouchListener);
        uiController.removePreviewTouchListener(meteringIndicator);
        uiController.removePreviewTouchListener(focusIndicator);
        uiController.removePreviewTouchListener(assistGenerator.getIndicator());
        uiController.removePreviewTouchListener(touchListener);

        if (!"focus_extension_without_taf".equals(functionConfiguration.getName())) {
            uiService.removeViewIn(focusIndicator, Location.PREVIEW_AREA);
            uiService.removeViewIn(meteringIndicator, Location.PREVIEW_AREA);
            Indicator indicator = assistGenerator.getIndicator();
            if (indicator instanceof View) {
                uiService.removeViewIn((View) indicator, Location.PREVIEW_AREA);
            }
        }

        // Posted to the main thread, because touch and gesture state belongs to the UI thread.
        HandlerThreadUtil.runOnMainThread(new TouchCancelTask(this));

        focusController.destroy();
        meteringHelper.destroy();
        assistGenerator.getOperator().destroy();
        MenuConfigurationService menuConfigurationService = this.menuConfigurationService;
        if (menuConfigurationService != null) {
            menuConfigurationService.removeMenuConfigurationListener(menuConfigurationListener, "front_hdr");
        }
        frontHdrEnabled = false;
        // Matches setCoordinate in attach, so CurrentModeHolder keeps no coordinate between modes.
        CurrentModeHolder.setCoordinate(null);
        super.detach();
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public int getFocusTriggerType() {
        return focusTriggerType;
    }

    @Override
    public boolean getIsCameraAeWithoutAf() {
        return isCameraAeWithoutAf;
    }

    /**
     * The answer comes from the controller's flash requirement; the controller must have been
     * created by attach.
     */
    @Override
    public boolean getIsNeedPreAeTrigger() {
        if (focusExecutor == null) {
            return false;
        }
        return focusController.isFlashRequired();
    }

    @Override
    protected TipConfiguration initTipConfiguration() {
        return getBaseTipConfigurationBuilder().tipShowType("tip_show_always").tipToast();
    }

    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics silentCameraCharacteristics) {
        return !ExceptionFormatter.isSpecialProduct();
    }

    /**
     * Sticky, so it also runs right after bus.register in attach. When the size is the same, it
     * only sends one preview request on the mode switch thread. When the size changed, it may move
     * the focus points, then stores the new geometry and tries to unlock.
     */
    @Subscribe(sticky = true)
    public void onPreviewLayoutSizeChanged(
            @NonNull GlobalChangeEvent.PreviewLayoutSizeChanged previewLayoutSizeChanged) {
        boolean isNotChanged = previewHeight == previewLayoutSizeChanged.getSize().getHeight()
                && previewWidth == previewLayoutSizeChanged.getSize().getWidth() ? true : false;
        if (isNotChanged) {
            if (mode != null) {
                HandlerThreadUtil.runOnModeSwitchThread(new Runnable() {
                    @Override
                    public void run() {
                        FocusFunction.this.capturePreview();
                    }
                });
            }

            Log.debug(TAG, "preview layout size not changed");
            return;
        }

        boolean uiTypeChanged = lastUiType != uiService.getUiType();
        // A relayout needs a known old size. Entering TAH_FULL rotates by 90 and leaving it by
        // 270; other UI type changes use 0, which only rescales. Example: leaving TAH_FULL with
        // the point at relative (0.5, 0.2) moves it to (0.2, 0.5).
        if (uiTypeChanged && previewWidth != 0 && previewHeight != 0) {
            int triggerAngle = 0;
            if (uiService.getUiType() == UiType.TAH_FULL) {
                triggerAngle = 90;
            } else if (lastUiType == UiType.TAH_FULL) {
                triggerAngle = 270;
            }
            // The old size and angle are copied into locals because the fields are overwritten
            // below, before the main thread runs the relayout.
            Size oldPreviewLayoutSize = new Size(previewWidth, previewHeight);
            int angle = triggerAngle;
            HandlerThreadUtil.runOnMainThread(true, () -> {
                relayoutFocusPoints(FocusFunction.this, angle, oldPreviewLayoutSize, previewLayoutSizeChanged);
            });
        }

        lastUiType = uiService.getUiType();
        previewWidth = previewLayoutSizeChanged.getSize().getWidth();
        previewHeight = previewLayoutSizeChanged.getSize().getHeight();
        validTouchAreaTop = previewLayoutSizeChanged.getValidTouchAreaTop();
        validTouchAreaBottom = previewLayoutSizeChanged.getValidTouchAreaBottom();
        CurrentModeHolder.setPreviewLayoutSize(previewLayoutSizeChanged.getSize().getWidth(),
                previewLayoutSizeChanged.getSize().getHeight());
        // Marking the layout as changed can complete the readiness check in tryUnlockFocus.
        synchronized (this) {
            layoutChanged = true;
            tryUnlockFocus();
        }
    }

    @Subscribe(sticky = true)
    public void onCameraAvailable(@NonNull CameraEvent.CameraServiceAvailable event) {
        synchronized (this) {
            if (event != null) {
                cameraAvailable = event.isAvailable();
            }
            tryUnlockFocus();
        }
    }

    @Subscribe(sticky = true)
    public void onFocusEvent(@NonNull CameraKeyEvent.FocusEvent event) {
        focusKeyDown = event.isOnKeyDown();
    }

    /**
     * Callers must hold the instance lock. The first time initialized, cameraAvailable and
     * layoutChanged are all true, it sets lockPending, then resets and unlocks. After that, a
     * driver matrix change unlocks again only if a touch focus or a layout change is pending. A
     * persisted assist blocks both cases.
     */
    private void tryUnlockFocus() {
        if (persistAssist) {
            // Keep the focus position while it is persisted.
            return;
        }
        if (initialized && cameraAvailable && !lockPending && layoutChanged) {
            lockPending = true;
            layoutChanged = false;
        } else if (lockPending && driverMatrixChanged) {
            // A matrix change with nothing pending leaves driverMatrixChanged set, so a later
            // touch focus or layout change can still use it.
            if (!touchFocusPending && !layoutChanged) {
                return;
            }
            driverMatrixChanged = false;
            layoutChanged = false;
            touchFocusPending = false;
        } else {
            Log.pass();
            return;
        }
        // Focus is reset only outside a running capture, but the operator is unlocked to the
        // default region in both cases.
        resetFocusIfNotCapturing();
        assistGenerator.getOperator().unlock(ManualOperation.FocusRegion.DefaultRegion, null, 0);
    }

    @Subscribe(sticky = true)
    public void onPreviewSizeChanged(@NonNull CameraEvent.PreviewSizeChanged previewSizeChanged) {
        focusController.onPreviewSizeChanged2();
    }

    @Subscribe(sticky = false)
    public void onTwinsCameraSwitch(@NonNull CameraEvent.TwinsCameraSwitch twinsCameraSwitch) {
        if ("END".equals(twinsCameraSwitch.getSwitchEvent())) {
            Log.info(TAG, "reset lastFrameNumber when first valid frame come");
            focusController.resetLastFrameNumber();
        }

        if (!"OPENED".equals(twinsCameraSwitch.getSwitchEvent())) {
            return;
        }

        // for twins camera, update auto focus state
        String switchCameraId = twinsCameraSwitch.getSwitchCameraId();
        Log.debug(TAG, "update camera af state, camera id:" + switchCameraId);
        if (switchCameraId != null &&
                GlobalCameraManager.getInstance().getCameraIdList().contains(switchCameraId)) {
            SilentCameraCharacteristics characteristics = HwCameraAdapterWrap.getCameraAbility()
                    .getCameraCharacteristics(twinsCameraSwitch.getSwitchCameraId());
            updateAutoFocusSupport(characteristics);
        }
    }

    @Override
    public void init(@NonNull CameraEnvironment environment) {
        super.init(environment);
        cameraEnvironment = environment;
        coordinate = environment.get(Coordinate.class);
        assistHelper = new DualFrontFocusHelper(menuConfigurationService);
        if (platformService != null) {
            tipsService = platformService.getService(TipsPlatformService.class);

            modeSwitchService = platformService.getService(ModeSwitchService.class);
            if (modeSwitchService != null) {
                modeSwitchService.addModeSwitchCallback(modeSwitchCallback);
            }
        }
    }

    @Override
    protected void prepareFunctionUi() {
        assistGenerator.init(context, masterHelper, platformService, bus);

        focusIndicator = new FocusIndicator(context, pluginContext, masterHelper, cameraEnvironment);
        focusIndicator.setTouchEventLimit(touchEventLimit);
        meteringIndicator = new MeteringIndicator(context, masterHelper, uiController);
        meteringIndicator.setTouchEventLimit(touchEventLimit);
        tipConfiguration = initTipConfiguration();
    }

    /**
     * The platform-facing executor, bound in attach. Most methods do nothing and return false
     * while no mode is attached; the rest call into the controller and return fixed values.
     */
    private final class FocusExecutorImpl implements FocusExecutor {
        FocusExecutorImpl() {
        }

        @Override
        public boolean autoFocus(Point point, FocusService.FocusStateCallback callback) {
            if (mode == null) {
                return false;
            }
            return startTouchFocus(point, callback);
        }

        @Override
        public boolean enableDetectingWhenNotUnlockable(boolean enable) {
            if (mode == null) {
                return false;
            }
            focusController.enableDetectingWhenNotUnlockable2(enable);
            return true;
        }

        @Override
        public boolean enableUnlockAfterTouchFocus(boolean enable) {
            if (mode == null) {
                return false;
            }
            focusController.enableUnlockAfterTouchFocus2(enable);
            return true;
        }

        @Override
        public boolean exitCurrentFocusMode() {
            focusController.exitCurrentFocusMode();
            return true;
        }

        @Override
        public FocusService.FocusMode getFocusMode() {
            return focusController.getFocusMode();
        }

        @Override
        public boolean hideIndicator() {
            if (mode == null) {
                return false;
            }
            focusController.resetIndicator();
            return true;
        }

        @Override
        public boolean isCameraAeWithoutAf() {
            return getIsCameraAeWithoutAf();
        }

        @Override
        public boolean isFastFocusLock() {
            return focusController.isOperationPending();
        }

        @Override
        public boolean isFocusLockedOnLongPress() {
            // True only on the front camera while a long-press persist is active.
            return frontCamera && persistAssist;
        }

        @Override
        public boolean isNeedPreAeTrigger() {
            return getIsNeedPreAeTrigger();
        }

        @Override
        public boolean lockFocus() {
            // The trigger type reads 2 only while the controller locks, and is 0 again afterwards,
            // including when the lock fails.
            if (mode == null || getIsCameraAeWithoutAf()) {
                Log.debug(TAG, "lockFocus skipped, af is not supported in current camera");
                return false;
            }
            focusTriggerType = 2;
            boolean retVal = focusController.lockFocus();
            focusTriggerType = 0;
            return retVal;
        }

        @Override
        public boolean setCafRegion(RectRegion region, boolean enable) {
            // Unlike the other setters, this one reports success when no mode is attached.
            if (mode == null) {
                return true;
            }
            return focusController.handleDetectingChanged(false, region, enable);
        }

        @Override
        public boolean setFocusDistance(float distance) {
            if (mode == null) {
                return false;
            }
            focusController.setFocusDistance(distance);
            return false;
        }

        @Override
        public boolean setFocusMode(FocusService.FocusMode newFocusMode, FocusService.ExitType exitType,
                FocusService.OnExitListener listener) {
            // The mode is stored even with no mode attached, and the current mode, possibly null,
            // goes to the controller.
            focusMode = newFocusMode;
            focusController.setFocusMode(newFocusMode, exitType, listener, FocusFunction.this.mode);
            return true;
        }

        @Override
        public boolean setPersist(boolean persist) {
            if (mode == null) {
                return false;
            }
            // Only the flag changes here; it takes effect at the next startTouchFocus and
            // tryUnlockFocus.
            persistAssist = persist;
            return true;
        }

        @Override
        public boolean setTafRegion(RectRegion roi) {
            if (mode == null) {
                return false;
            }
            return focusController.handleDetectingChanged(true, roi, true);
        }

        @Override
        public boolean setTouchFocusable(boolean focusable) {
            if (mode == null) {
                return false;
            }
            touchFocusable = focusable;
            return true;
        }

        @Override
        public boolean setUnlockable(boolean unlockable) {
            if (mode == null) {
                return false;
            }
            focusController.setUnlockable2(unlockable);
            return true;
        }

        @Override
        public boolean showCafIndicator(boolean show) {
            focusController.showCafIndicator(show);
            return false;
        }

        @Override
        public boolean showIndicatorAt(Point point, boolean show) {
            if (mode == null) {
                return false;
            }
            focusController.showIndicatorAt2(point, show);
            return true;
        }

        @Override
        public boolean showTafIndicator(boolean show) {
            focusController.showTafIndicator(show);
            return false;
        }

        @Override
        public boolean unlockFocus(long delay) {
            // An all-zero region is passed here, while unlockFocusAsTaf passes null; the
            // controller receives different arguments for the two calls.
            RectRegion rectRegion = new RectRegion(0, 0, 0, 0, 0);
            focusController.unlockFocus(rectRegion, delay);
            return true;
        }

        @Override
        public boolean unlockFocusAsTaf(long delay) {
            if (mode == null) {
                return false;
            }
            focusController.unlockFocus(null, delay);
            return true;
        }
    }

    /**
     * Per-gesture state: onDown records the reachable point and layout position that later
     * callbacks use. preRegionFinished tells whether a type 2 pre-region or a focus action has
     * already closed the gesture.
     */
    final class TouchGestureHandler extends GestureDetector.SimpleOnGestureListener {
        private int reachableX;
        private int reachableY;
        private int layoutRawY;
        private int layoutRawX;
        private boolean preRegionFinished;
        private boolean scrollCancelled;

        TouchGestureHandler() {
        }

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            Log.debug(TAG, Log.Domain.OPS, "Touched onDown [" + motionEvent.getX() + ","
                    + motionEvent.getY() + "] point to focus");
            reachableX = touchEventLimit.getReachablePos(motionEvent).x;
            reachableY = touchEventLimit.getReachablePos(motionEvent).y;
            layoutRawY = LandscapeUtil.getLayoutPoint((int) motionEvent.getRawX(),
                    (int) motionEvent.getRawY()).y;
            layoutRawX = LandscapeUtil.getLayoutPoint((int) motionEvent.getRawX(),
                    (int) motionEvent.getRawY()).x;
            preRegionFinished = false;
            scrollCancelled = false;
            // Each touch sends the type 1 pre-region at once; the later callbacks make sure a type
            // 2 follows unless a focus action took over.
            triggerPreRegion(reachableX, reachableY, 1);

            return super.onDown(motionEvent);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            super.onSingleTapUp(event);
            if (tipsService != null) {
                tipsService.hideHint(context.getString(2131886397));
                tipsService.hideHint(context.getString(2131886396));
            }
            // Strict bounds: a tap exactly on a band edge is ignored.
            if (layoutRawY < validTouchAreaBottom && layoutRawY > validTouchAreaTop) {
                Log.debug(TAG, "onSingleTapUp " + layoutRawX + ", " + layoutRawY);
                // A tap ends any long-press persistence. When the touch focus fails,
                // preRegionFinished stays false, and handleTouchEnd, which runs after the
                // detector, sends the type 2 pre-region.
                persistAssist = false;
                preRegionFinished = startTouchFocus(touchEventLimit.getReachablePos(event), null);
                assistHelper.setFocusAt(event);
                return preRegionFinished;
            } else {
                Log.debug(TAG, "onSingleTapUp ignored, rawY=" + layoutRawY + ","
                        + (layoutRawY >= validTouchAreaBottom
                                ? "validTouchAreaBottom=" + validTouchAreaBottom
                                : "validTouchAreaTop=" + validTouchAreaTop));
                return false;
            }
        }

        /**
         * Screen reader sessions get a message instead of a focus action. Front camera outside
         * aperture video locks focus unless front HDR is on; a rear wide-angle camera with AF uses
         * the persist lock; in every other case only the type 2 pre-region is sent.
         */
        @Override
        public void onLongPress(@NonNull MotionEvent event) {
            super.onLongPress(event);
            if (VqaDataHelper.getInstance().canStartVqa(context)) {
                VqaDataHelper.getInstance().sendScreenReaderMessage(110, null);
                return;
            }
            if (mode == null) {
                return;
            }
            if (!DevkitUiUtil.isInHalfFoldValidFocusArea(event, getContext())) {
                return;
            }

            // Does not support LongPress in DSC Mode.
            if ("com.huawei.camera2.mode.distributedcamera.DistributedPhotoMode"
                    .equals(mode.getModeName()) ||
                    "com.huawei.camera2.mode.distributedcamera.DistributedVideoMode"
                            .equals(mode.getModeName())) {
                return;
            }

            Log.debug(TAG, "onLongPress " + event.getX() + "," + event.getY());
            // True skips the lock handling; it starts true only when there is no gesture detector,
            // and a running capture or an unreachable touch also set it.
            boolean singleOrSeparate = gestureDetector == null;
            Mode.CaptureFlow captureFlow = mode.getCaptureFlow();
            if (captureFlow instanceof CaptureFlowImpl &&
                    ((CaptureFlowImpl) captureFlow).isInCaptureProcessing()) {
                Log.info(TAG, "isInCaptureProcessing is true, and return directly");
                singleOrSeparate = true;
            }
            if (!isTouchInReachableArea(event)) {
                Log.debug(TAG, "onLongPress ignored, not in focus area");
                singleOrSeparate = true;
            }
            if (!singleOrSeparate) {
                if (frontCamera && !"com.huawei.camera2.mode.aperturevideo.ApertureVideoMode"
                                .equals(mode.getModeName())) {
                    // With front HDR on nothing is locked, so the type 2 pre-region below is still
                    // sent.
                    if (!frontHdrEnabled) {
                        handleLongPressFocus(new Point(reachableX, reachableY));
                        preRegionFinished = true;
                    }
                } else if (wideAngleSupported && !isCameraAeWithoutAf) {
                    preRegionFinished = handleLongPressPersist(new Point(reachableX, reachableY));
                } else {
                    Log.debug(TAG, "onLongPress: Ignore this case.");
                }
            }
            if (!preRegionFinished) {
                triggerPreRegion(reachableX, reachableY, 2);
                preRegionFinished = true;
            }
        }

        @Override
        public boolean onScroll(MotionEvent event, MotionEvent event2, float distanceX,
                float distanceY) {
            // Only the first scroll event of a gesture sends the type 2 pre-region.
            if (!scrollCancelled) {
                Log.debug(TAG, "onScroll cancel preRegion");
                triggerPreRegion(reachableX, reachableY, 2);
                scrollCancelled = true;
            }
            return super.onScroll(event, event2, distanceX, distanceY);
        }

        /**
         * Called by previewTouchListener on ACTION_UP or ACTION_CANCEL. A null event is ignored.
         * It sends the screen reader end message if needed, and closes the pre-region if nothing
         * has done so yet.
         */
        public void handleTouchEnd(MotionEvent motionEvent) {
            if (motionEvent == null) {
                return;
            }

            Log.debug(TAG, "onUpOrCancel " + motionEvent.getX() + "," + motionEvent.getY()
                    + " hasPreRegionFinished=" + preRegionFinished);

            if (VqaDataHelper.getInstance().canStartVqa(context)) {
                VqaDataHelper.getInstance().sendScreenReaderMessage(111, null);
            }

            if (!preRegionFinished) {
                triggerPreRegion(reachableX, reachableY, 2);
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            if (event == null) {
                return false;
            }

            Log.debug(TAG, Log.Domain.OPS, "Single tap confirmed, xPos=" +
                    event.getX() + ", yPos=" + event.getY());
            assistHelper.scheduleReset();
            return super.onSingleTapConfirmed(event);
        }
    }
}
