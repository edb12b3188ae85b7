/*
 * Keeps one active camera device and routes user commands, focus requests and parameter reads and
 * writes either to that device or, while no camera is open, to the ParameterManager. Device
 * callbacks come back through here and are passed out to typed listener lists. Calls must come in
 * this order: setParameterManager before initialize, then onCreate creates the lists, onResume
 * opens a CameraDevice, onPause swaps in an EmptyDevice, and onDestroy drops the lists and
 * references. A camera-id switch spans several calls: setParameter sets mIsSwitchingCameraId and
 * fires the start event, onParameterChanged replaces the device, and onMenuParameterInitialized
 * fires the finish event and clears the flag.
 */
package com.huawei.camera.model;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.view.KeyEvent;

import com.huawei.camera.controller.FlipController;
import com.huawei.camera.model.camera.AbstractCameraDevice;
import com.huawei.camera.model.camera.AnimationEventListener;
import com.huawei.camera.model.camera.AutoFocusEventListener;
import com.huawei.camera.model.camera.AutoFocusMoveEventListener;
import com.huawei.camera.model.camera.CameraDevice;
import com.huawei.camera.model.camera.CameraErrorEventListener;
import com.huawei.camera.model.camera.CameraEventListener;
import com.huawei.camera.model.camera.CameraKeyEventListener;
import com.huawei.camera.model.camera.CameraSwitchAnimationEventListener;
import com.huawei.camera.model.camera.CameraSwitchEventListener;
import com.huawei.camera.model.camera.CaptureEventListener;
import com.huawei.camera.model.camera.CaptureModeSwitchAnimationEventListener;
import com.huawei.camera.model.camera.CaptureModeSwitchEventListener;
import com.huawei.camera.model.camera.EmptyDevice;
import com.huawei.camera.model.camera.ExposureMeasuredListener;
import com.huawei.camera.model.camera.FaceDetectionEventListener;
import com.huawei.camera.model.camera.ManualFocusEventListener;
import com.huawei.camera.model.camera.OnThumbnailListener;
import com.huawei.camera.model.camera.TargetDetectionEventListener;
import com.huawei.camera.model.camera.TimerEventListener;
import com.huawei.camera.model.camera.TimerOutListener;
import com.huawei.camera.model.capture.BeautyMode;
import com.huawei.camera.model.capture.CaptureModeFactory;
import com.huawei.camera.model.capture.CaptureState;
import com.huawei.camera.model.capture.CaptureStateManager;
import com.huawei.camera.model.capture.FoodMode;
import com.huawei.camera.model.capture.PhotoMode;
import com.huawei.camera.model.capture.watermark.WaterMarkMode;
import com.huawei.camera.model.parameter.CameraScreenNailParameter;
import com.huawei.camera.model.parameter.CapturePrepareParameter;
import com.huawei.camera.model.parameter.Face;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ParameterChangedListener;
import com.huawei.camera.model.parameter.ParameterManager;
import com.huawei.camera.model.parameter.menu.CameraIdParameter;
import com.huawei.camera.model.parameter.menu.CameraIsCapturingParameter;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;
import com.huawei.camera.model.parameter.menu.ComboPreferences;
import com.huawei.camera.model.parameter.menu.MenuParameterInitializeListener;
import com.huawei.camera.opengl.CameraScreenNail;
import com.huawei.camera.report.CameraReporter;
import com.huawei.camera.ui.CameraEventNotifier;
import com.huawei.camera.util.AssertUtil;
import com.huawei.camera.util.HwCameraRadar;
import com.huawei.camera.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Serves as the context handed to devices, capture modes and preferences (each constructor gets
 * this), as the listener their callbacks reach, and as a ParameterChangedListener that passes
 * changes on.
 */
public class CameraManager implements CameraContext, CameraListener, ParameterChangedListener {
    private static final String TAG = "CAMERA3_" + CameraManager.class.getSimpleName();

    // for multi thread
    private List<CameraEventNotifier> mCameraEventNotifier;
    /**
     * Each list is null before onCreate and after onDestroy, and most dispatch and remove methods
     * test for null, so callbacks that arrive outside that window are dropped.
     */
    private List<AutoFocusEventListener> mAutoFocusEventListener;
    private List<AutoFocusMoveEventListener> mAutoFocusMoveEventListener;
    private List<CaptureEventListener> mCaptureEventListener;
    private List<CameraEventListener> mPreviewStartedListener;
    private List<FaceDetectionEventListener> mFaceDetectionEventListener;
    private List<TargetDetectionEventListener> mTargetDetectionEventListener;
    private List<CameraErrorEventListener> mCameraErrorEventListeners;
    private List<TimerEventListener> mTimerEventListeners;
    private List<TimerOutListener> mTimerOutListeners;
    private List<ExposureMeasuredListener> mExposureMeasuredListeners;
    private List<MenuParameterInitializeListener> mMenuParameterInitializeListeners;
    private List<CameraSwitchAnimationEventListener> mCameraSwitchAnimationEventListeners;
    private List<CameraSwitchEventListener> mCameraSwitchEventListeners;
    private List<CaptureModeSwitchAnimationEventListener> mCaptureModeSwitchAnimationEventListeners;
    private List<CaptureModeSwitchEventListener> mCaptureModeSwitchEventListeners;
    private List<AnimationEventListener> mAnimationEventListeners;
    private List<OnThumbnailListener> mOnThumbnailListener;
    private List<ParameterChangedListener> mParameterChangedListeners;
    private List<CameraKeyEventListener> mCameraKeyEventListener;

    private Activity mActivity;
    /**
     * Never null: an EmptyDevice while the camera is closed (after construction and after onPause)
     * and a CameraDevice after initialize or a camera-id switch. Many methods test instanceof
     * EmptyDevice to decide whether parameters live on the device or in the ParameterManager.
     */
    private AbstractCameraDevice mCurrentDevice;
    private ParameterManager mParameterManager;
    private CaptureModeFactory mCaptureModeFactory;
    private CaptureStateManager mCaptureStateManger;
    private ManualFocusEventListener mManualFocusEventListener;
    /**
     * Set by onPause and cleared by onResume; onThumbnail reads it both before posting and again
     * on the UI thread.
     */
    private boolean mIsPaused;
    /**
     * True from the moment _setParameter accepts a new camera id until onMenuParameterInitialized
     * fires the finish event; while it is true, further id requests are refused. onResume also
     * clears it.
     */
    private boolean mIsSwitchingCameraId;
    /**
     * Created once in the constructor and kept across pause, resume and destroy.
     */
    private final ComboPreferences mComboPreferences;

    /**
     * Counts outstanding lockFocus calls. For example, lock, lock, unlock leaves 1 and the device
     * stays locked; the second unlock brings it to 0 and reaches the device. onResume resets it,
     * because the device that held the lock was paused.
     */
    private int mFocusLockedCount = 0;

    /**
     * Starts with an EmptyDevice, so until initialize runs, parameter reads and writes go to the
     * ParameterManager, which setParameterManager must supply first.
     */
    public CameraManager(Activity activity) {
        Log.v(TAG, "Create CameraManager");
        mActivity = activity;
        mCurrentDevice = new EmptyDevice(this);
        mComboPreferences = new ComboPreferences(this);
        mCaptureModeFactory = new CaptureModeFactory(this);
        mCaptureStateManger = new CaptureStateManager(this);
    }

    // must be called after Parametermanager has been set
    public void initialize() {
        Log.begin(TAG, "CameraManager.initialize");
        // Replaces only the placeholder, so a second call while a device is open keeps that
        // device.
        if (mCurrentDevice instanceof EmptyDevice) {
            // The camera id is resolved first so that the CameraIdParameter read next holds the id
            // the device is opened with.
            mParameterManager.initializeCameraId();
            CameraIdParameter param = mParameterManager.getParameter(CameraIdParameter.class);
            // The same id from FlipController.getCameraId both opens the device and is reported.
            mCurrentDevice = new CameraDevice(this, mParameterManager, FlipController.getCameraId(param));
            CameraReporter.reportEnterCameraId(FlipController.getCameraId(param));
        }
        Log.end(TAG, "CameraManager.initialize");
    }

    // must be called
    public void setParameterManager(ParameterManager manager) {
        // Must run before initialize and before any parameter access; initialize dereferences this
        // manager without a check.
        mParameterManager = manager;
    }

    /**
     * Does nothing when the lists already exist, so a repeated call keeps registered listeners.
     */
    public void onCreate() {
        // CopyOnWriteArrayList lets each dispatch loop walk a snapshot, so listeners may add or
        // remove themselves during a callback, or from another thread, without breaking the loop.
        if (null == mCameraEventNotifier) {
            mCameraEventNotifier = new CopyOnWriteArrayList<CameraEventNotifier>();
            mCaptureEventListener = new CopyOnWriteArrayList<CaptureEventListener>();
            mAutoFocusEventListener = new CopyOnWriteArrayList<AutoFocusEventListener>();
            mAutoFocusMoveEventListener = new CopyOnWriteArrayList<AutoFocusMoveEventListener>();
            mPreviewStartedListener = new CopyOnWriteArrayList<CameraEventListener>();
            mFaceDetectionEventListener = new CopyOnWriteArrayList<FaceDetectionEventListener>();
            mTargetDetectionEventListener = new CopyOnWriteArrayList<TargetDetectionEventListener>();
            mCameraErrorEventListeners = new CopyOnWriteArrayList<CameraErrorEventListener>();
            mTimerEventListeners = new CopyOnWriteArrayList<TimerEventListener>();
            mTimerOutListeners = new CopyOnWriteArrayList<TimerOutListener>();
            mExposureMeasuredListeners = new CopyOnWriteArrayList<ExposureMeasuredListener>();
            mMenuParameterInitializeListeners = new CopyOnWriteArrayList<MenuParameterInitializeListener>();
            mCameraSwitchAnimationEventListeners = new CopyOnWriteArrayList<CameraSwitchAnimationEventListener>();
            mCameraSwitchEventListeners = new CopyOnWriteArrayList<CameraSwitchEventListener>();
            mCaptureModeSwitchAnimationEventListeners = new CopyOnWriteArrayList<CaptureModeSwitchAnimationEventListener>();
            mCaptureModeSwitchEventListeners = new CopyOnWriteArrayList<CaptureModeSwitchEventListener>();
            mAnimationEventListeners =  new CopyOnWriteArrayList<AnimationEventListener>();
            mOnThumbnailListener = new CopyOnWriteArrayList<OnThumbnailListener>();
            mParameterChangedListeners = new CopyOnWriteArrayList<ParameterChangedListener>();
            mCameraKeyEventListener = new CopyOnWriteArrayList<CameraKeyEventListener>();
        }
    }

    /**
     * Flags and the focus count are reset before initialize, because any pending switch or focus
     * lock ended with the device paused in onPause; then the new device is resumed.
     */
    public void onResume() {
        mIsPaused = false;
        mIsSwitchingCameraId = false;
        mFocusLockedCount = 0;
        initialize();
        mCurrentDevice.onResume();
    }

    /**
     * mIsPaused is set before the device pauses so thumbnail posts that run later drop their work.
     * The EmptyDevice that follows makes later parameter calls fall back to the ParameterManager.
     */
    public void onPause() {
        mIsPaused = true;
        mCurrentDevice.onPause();
        mCurrentDevice = new EmptyDevice(this);
    }

    /**
     * After this, getParameter and getCurrentParameter log an error and return null, and the
     * null-guarded dispatch methods do nothing.
     */
    public void onDestroy() {
        releaseListener();
        mCaptureModeFactory.release();
        mCaptureModeFactory = null;
        mOnThumbnailListener = null;
        mParameterManager = null;
        mManualFocusEventListener = null;
        mActivity = null;
    }

    @Override
    public boolean isPaused() {
        return mIsPaused;
    }

    private void releaseListener() {
        // The guard uses mCaptureEventListener, which onCreate creates together with the others,
        // so a call before onCreate or a second call does nothing.
        if (mCaptureEventListener != null) {
            mCameraEventNotifier.clear();
            mCameraEventNotifier = null;
            mCaptureEventListener.clear();
            mCaptureEventListener = null;
            mAutoFocusEventListener.clear();
            mAutoFocusEventListener = null;
            mAutoFocusMoveEventListener.clear();
            mAutoFocusMoveEventListener = null;
            mPreviewStartedListener.clear();
            mPreviewStartedListener = null;
            mFaceDetectionEventListener.clear();
            mFaceDetectionEventListener = null;
            mTargetDetectionEventListener.clear();
            mTargetDetectionEventListener = null;
            mCameraErrorEventListeners.clear();
            mCameraErrorEventListeners = null;
            mTimerEventListeners.clear();
            mTimerEventListeners = null;
            mTimerOutListeners.clear();
            mTimerOutListeners = null;
            mExposureMeasuredListeners.clear();
            mExposureMeasuredListeners = null;
            mMenuParameterInitializeListeners.clear();
            mMenuParameterInitializeListeners = null;
            mCameraSwitchAnimationEventListeners.clear();
            mCameraSwitchAnimationEventListeners = null;
            mCameraSwitchEventListeners.clear();
            mCameraSwitchEventListeners = null;
            mCaptureModeSwitchAnimationEventListeners.clear();
            mCaptureModeSwitchAnimationEventListeners = null;
            mCaptureModeSwitchEventListeners.clear();
            mCaptureModeSwitchEventListeners = null;
            mAnimationEventListeners.clear();
            mAnimationEventListeners = null;
            mParameterChangedListeners.clear();
            mParameterChangedListeners = null;
        }
    }

    // user command

    @Override
    public void onCapture() {
        Log.d(TAG, "onCapture");
        // While the camera is closed, the EmptyDevice receives the capture command.
        mCurrentDevice.onCapture();
    }

    // parameters

    @Override
    public void onParameterChanged(Parameter p, boolean needApply) {
        // forward onParameterChanged to CameraEventNotifier
        if (mCameraEventNotifier != null) {
            // Every CameraEventNotifier and then every ParameterChangedListener sees the change
            // before the device acts on it below.
            for(CameraEventNotifier eventNotifier: mCameraEventNotifier) {
                eventNotifier.onParameterChanged(p, needApply);
            }
        }
        // forward onParameterChanged to ParameterChangedListener
        if (mParameterChangedListeners != null) {
            for(ParameterChangedListener listener: mParameterChangedListeners) {
                listener.onParameterChanged(p, needApply);
            }
        }
        // Only a CameraIdParameter whose id differs from the open device's causes a switch; any
        // other parameter, including a request for the current id, goes to the device. For
        // example, with device 0 open and p carrying 1: the animation starts, device 0 pauses,
        // device 1 is built and resumed.
        if (p instanceof CameraIdParameter &&
                !(mCurrentDevice.getCameraId() == ((CameraIdParameter) p).getCameraId())) {
            // switch camera
            Log.begin(TAG, "switch camera");
            // The switch animation is started only when a screen nail has been set, and it starts
            // before the old device pauses.
            CameraScreenNailParameter parameter = mParameterManager.getParameter(CameraScreenNailParameter.class);
            if (null != parameter.get()) {
                parameter.get().animateSwitchCamera();
            }
            // The old device is paused before the new one is built and resumed; the switch flag
            // stays set until onMenuParameterInitialized.
            mCurrentDevice.onPause();
            mCurrentDevice = new CameraDevice(this, mParameterManager, ((CameraIdParameter) p).getCameraId());
            mCurrentDevice.onResume();
            Log.end(TAG, "switch camera");
        } else {
            // by pass the parameter command to current camera
            mCurrentDevice.onParameterChanged(p, needApply);
        }
    }

    @Override
    public void notifyParameterChanged(Parameter p, boolean needApply) {
        // Goes straight to the device, without the notifier and listener fan-out that
        // onParameterChanged performs.
        mCurrentDevice.notifyParameterChanged(p, needApply);
    }

    /**
     * Returns whether the caller should follow with applyParameters. With no manager, a request
     * for the id already open, or a switch in progress, it returns false. With the camera closed
     * it returns true; otherwise it returns the device's answer.
     */
    private boolean _setParameter(Parameter p, boolean needApply) {
        boolean mIsCallBackSync = false;
        if (mParameterManager != null) {
            // Asserts that a CaptureModeParameter is never sent with needApply true;
            // setParameter(Parameter) sends it with false, wrapped in the mode-switch start and
            // finish events.
            AssertUtil.Assert(!(p instanceof CaptureModeParameter && needApply == true));
            if (mCurrentDevice instanceof EmptyDevice) {
                // when the camera is not opened, a CameraDevice create asynchronously,
                // the parameter manager is async as well.
                mParameterManager.setParameter(p, needApply);
                // True so that setParameter(Parameter) goes on to call applyParameters(true),
                // which then reaches the EmptyDevice.
                mIsCallBackSync = true;
            } else {
                if (p instanceof CameraIdParameter) {
                    // A request for the id already open fires no switch event and returns false.
                    if (mCurrentDevice.getCameraId() == ((CameraIdParameter) p).getCameraId()) {
                        return mIsCallBackSync;
                    }
                    // Only one switch runs at a time: a request made before
                    // onMenuParameterInitialized clears the flag is logged and dropped.
                    if (mIsSwitchingCameraId) {
                        Log.d(TAG, "can not switch camera id while it is switching");
                        return mIsCallBackSync;
                    }
                    // The flag is set and the start event fired before the device receives the
                    // parameter, so switch listeners hear the start first.
                    mIsSwitchingCameraId = true;
                    onCameraSwitchStart();
                }
                mIsCallBackSync = mCurrentDevice.setParameter(p, needApply);
            }
        }
        return mIsCallBackSync;
    }

    @Override
    public boolean setParameter(Parameter param, boolean needApply) {
        // Passes needApply through unchanged, with no capture-mode events and no follow-up apply.
        return _setParameter(param, needApply);
    }

    @Override
    public boolean setParameter(Parameter param) {
        // Brackets a capture-mode change with start and finish events; these disable and then
        // re-enable capture-state notification around the change.
        if (param instanceof CaptureModeParameter) {
            onCaptureModeSwitchStart(true);
        }
        // The parameter is stored without applying it and then force-applied only when
        // _setParameter says so. For example, with the camera closed it returns true, so
        // applyParameters(true) follows; with a device open, the device's answer decides.
        boolean mIsCallBackSync = setParameter(param, false);
        if (mIsCallBackSync) {
            applyParameters(true);
        }
        if (param instanceof CaptureModeParameter) {
            onCaptureModeSwitchFinish(true);
        }
        return mIsCallBackSync;
    }

    /**
     * Returns null and logs when no manager is set. While closed it reads the manager's value;
     * with a device open it asks the device, whereas getCurrentParameter asks for the value that
     * is set but may not yet be applied.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends Parameter> T getParameter(Class<T> key) {
        // return T type value
        T v = null;
        if (mParameterManager == null) {
            Log.e(TAG, "getParameter mParameterManager is null");
        } else {
            if (mCurrentDevice instanceof EmptyDevice) {
                // when the camera is not opened, a CameraDevice create asynchronously,
                // so the parameter manager needs to return the default value instead.
                // remember to initialize the parameter manager in case parameter value is needed after camera has been closed.
                v = mParameterManager.getParameter(key);
            } else {
                v = mCurrentDevice.getParameter(key);
            }
        }
        return v;
    }

    /**
     * Same routing as getParameter, but an open device returns its current, possibly unapplied,
     * value.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends Parameter> T getCurrentParameter(Class<T> key) {
        // get currently set value which maybe is not applied
        T v = null;
        if (mParameterManager == null) {
            Log.e(TAG, "getCurrentParameter mParameterManager is null");
        } else {
            if (mCurrentDevice instanceof EmptyDevice) {
                // when the camera is not opened, a CameraDevice create asynchronously,
                // so the parameter manager needs to return the default value instead.
                // remember to initialize the parameter manager in case parameter value is needed after camera has been closed.
                v = mParameterManager.getParameter(key);
            } else {
                v = mCurrentDevice.getCurrentParameter(key);
            }
        }
        return v;
    }

    public void onCaptureStateChanged(CaptureState captureState) {
        // Hands the notifier list itself to the CaptureStateManager; between
        // onCaptureModeSwitchStart and onCaptureModeSwitchFinish that manager has notification
        // disabled.
        mCaptureStateManger.notifyCaptureStateChanged(mCameraEventNotifier, captureState);
    }

    @Override
    public boolean setFocus(RectF rect) {
        // Focus requests pass straight to the current device and return its result.
        return mCurrentDevice.setFocus(rect);
    }

    @Override
    public boolean targetFocus(RectF rect) {
        return mCurrentDevice.targetFocus(rect);
    }

    @Override
    public boolean autoFocusMetering(Point point) {
        Log.d(TAG, "[Focus] autoFocusMetering : point = " + point);
        return mCurrentDevice.autoFocusMetering(point);
    }

    @Override
    public boolean autoFocus(Point point) {
        return mCurrentDevice.autoFocus(point);
    }

    @Override
    public void lockFocus() {
        // Every lock is counted and reaches the device; only the unlock side is gated by the
        // count.
        mFocusLockedCount++;
        mCurrentDevice.lockFocus();
    }
    @Override
    public void unlockFocus() {
        // only if all the lockFocus functions set are removed
        // the unlockFocus will be set to CameraDevice
        mFocusLockedCount--;
        // The device is unlocked only once the count falls to zero or below.
        if (mFocusLockedCount <= 0) {
            mCurrentDevice.unlockFocus();
        }
    }

    // call back

    public void onCapturePrepare() {
        // The capturing flag is set and applied before the listeners run, so they read it as "on";
        // getCurrentParameter makes this work whether or not a device is open.
        CameraIsCapturingParameter parameter = getCurrentParameter(CameraIsCapturingParameter.class);
        parameter.setAndApply("on");
        if (mCaptureEventListener != null) {
            for (CaptureEventListener listener : mCaptureEventListener) {
                listener.onCapturePrepare();
            }
        }
    }

    public void onCaptureStart() {
        // Sets the flag again, so capturing is marked "on" even when no prepare step came first.
        CameraIsCapturingParameter parameter = getCurrentParameter(CameraIsCapturingParameter.class);
        parameter.setAndApply("on");
        if (mCaptureEventListener != null) {
            for (CaptureEventListener listener : mCaptureEventListener) {
                listener.onCaptureStart();
            }
        }
    }

    /**
     * Forwards number and total unchanged to every capture listener.
     */
    public void onCaptureFakeDataReport(int number, int total) {
        if (mCaptureEventListener != null) {
            for (CaptureEventListener listener : mCaptureEventListener) {
                listener.onFakeDataReport(number, total);
            }
        }
    }

    /**
     * Leaves the capturing flag alone; only onCaptureFinished and onCaptureCanceled turn it "off".
     */
    public void onCaptureStop() {
        if (mCaptureEventListener != null) {
            for (CaptureEventListener listener : mCaptureEventListener) {
                listener.onCaptureStop();
            }
        }
    }

    public void onCaptureFinished() {
        CameraIsCapturingParameter parameter = getCurrentParameter(CameraIsCapturingParameter.class);
        // When the parameter cannot be read, neither the flag nor the listeners are touched.
        if (parameter != null) {
            parameter.setAndApply("off");
        }
        if (mCaptureEventListener != null && parameter != null) {
            for (CaptureEventListener listener : mCaptureEventListener) {
                listener.onCaptureFinished();
            }
        }
    }
    // timer
    public void onTimerStart() {
        // The timer, timeout, exposure and animation loops skip null entries, which a
        // CopyOnWriteArrayList can hold.
        if (mTimerEventListeners != null) {
            for (TimerEventListener listener : mTimerEventListeners) {
                if (listener != null) {
                    listener.onTimerStart();
                }
            }
        }
    }

    public void onTimerStop() {
        if (mTimerEventListeners != null) {
            for (TimerEventListener listener : mTimerEventListeners) {
                if (listener != null) {
                    listener.onTimerStop();
                }
            }
        }
    }

    public void onTimerCancel() {
        if (mTimerEventListeners != null) {
            for (TimerEventListener listener : mTimerEventListeners) {
                if (listener != null) {
                    listener.onTimerCancel();
                }
            }
        }
    }

    /**
     * Timeouts use a list separate from the start, stop and cancel timer events and call onTimeOut
     * on each entry.
     */
    public void onTimerOut() {
        if (mTimerOutListeners != null) {
            for (TimerOutListener listener : mTimerOutListeners) {
                if (listener != null) {
                    listener.onTimeOut();
                }
            }
        }
    }

    /**
     * The hint is passed unchanged to each listener.
     */
    public void onExposureMeasured(int measuredHint) {
        if (mExposureMeasuredListeners != null) {
            for (ExposureMeasuredListener listener : mExposureMeasuredListeners) {
                if (listener != null) {
                    listener.onExposureMeasured(measuredHint);
                }
            }
        }
    }

    /**
     * Animation events are only fanned out here; this class does not raise them itself.
     */
    public void onAnimationEventStart() {
        if (mAnimationEventListeners != null) {
            for (AnimationEventListener listener : mAnimationEventListeners) {
                if (listener != null) {
                    listener.onAnimationEventStart();
                }
            }
        }
    }

    public void onAnimationEventEnd() {
        if (mAnimationEventListeners != null) {
            for (AnimationEventListener listener : mAnimationEventListeners) {
                if (listener != null) {
                    listener.onAnimationEventEnd();
                }
            }
        }
    }
    // menu parameter initialize callback
    @Override
    public void onMenuParameterParsed() {
        // Only fans out; the switch bookkeeping happens in onMenuParameterInitialized.
        if (mMenuParameterInitializeListeners != null) {
            for (MenuParameterInitializeListener listener : mMenuParameterInitializeListeners) {
                listener.onMenuParameterParsed();
            }
        }
    }
    @Override
    public void onMenuParameterInitialized() {
        // Ends a camera switch: the finish event fires before the flag clears and before the
        // initialize listeners run. A switch that reached onParameterChanged without passing
        // through _setParameter leaves the flag false, so no finish event fires.
        if (mIsSwitchingCameraId) {
            onCameraSwitchFinish();
            mIsSwitchingCameraId = false;
        }
        if (mMenuParameterInitializeListeners != null) {
            for (MenuParameterInitializeListener listener : mMenuParameterInitializeListeners) {
                listener.onMenuParameterInitialized();
            }
        }
    }

    // auto focus start
    public void onAutoFocusStart(Point point) {
        // Passes the focus point on unchanged; onAutoFocusStop and onAutoFocus report the end and
        // the result to the same list.
        Log.v(TAG, "onAutoFocusStart");
        if (mAutoFocusEventListener != null) {
            for (AutoFocusEventListener listener : mAutoFocusEventListener) {
                listener.onAutoFocusStart(point);
            }
        }
    }

    // auto focus stop
    public void onAutoFocusStop() {
        if (mAutoFocusEventListener != null) {
            for (AutoFocusEventListener listener : mAutoFocusEventListener) {
                listener.onAutoFocusStop();
            }
        }
    }

    // call listener

    @Override
    public void addCameraEventNotifier(CameraEventNotifier listener) {
        // The add methods that go through addListener ignore duplicates and do nothing when the
        // list is null.
        addListener(mCameraEventNotifier, listener);
    }

    @Override
    public void addAutoFocusEventListener(AutoFocusEventListener listener) {
        addListener(mAutoFocusEventListener, listener);
    }

    @Override
    public void addAutoFocusMoveEventListener(AutoFocusMoveEventListener listener) {
        addListener(mAutoFocusMoveEventListener, listener);
    }

    @Override
    public void addCaptureEventListener(CaptureEventListener listener) {
        addListener(mCaptureEventListener, listener);
    }

    public void addFirstPreviewStartedListener(CameraEventListener listener) {
        addListener(mPreviewStartedListener, listener);
    }

    @Override
    public void addTimerEventListener(TimerEventListener listener) {
        addListener(mTimerEventListeners, listener);
    }
    // timer out listener
    public void addTimerOutListener(TimerOutListener listener) {
        addListener(mTimerOutListeners, listener);
    }

    public void addExposureMeasuredListener(ExposureMeasuredListener listener) {
        addListener(mExposureMeasuredListeners, listener);
    }

    public void addAnimationEventListener(AnimationEventListener listener) {
        addListener(mAnimationEventListeners, listener);
    }

    @Override
    public void addMenuParameterInitializeListener(MenuParameterInitializeListener listener) {
        // Adds without a duplicate check, so a listener added twice is called twice.
        if (mMenuParameterInitializeListeners != null) {
            mMenuParameterInitializeListeners.add(listener);
        }
    }

    public void addOnThumbnailListener(OnThumbnailListener listener) {
        addListener(mOnThumbnailListener, listener);
    }

    @Override
    public void setManualFocusEventListener(ManualFocusEventListener listener) {
        // Holds a single listener, replaced on every call; passing null leaves onManualFocusEnd
        // with nothing to call.
        mManualFocusEventListener = listener;
    }

    @Override
    public void removeCameraEventNotifier(CameraEventNotifier listener) {
        // The remove methods are null-guarded, so removing a listener after onDestroy does
        // nothing.
        if (mCameraEventNotifier != null) {
            mCameraEventNotifier.remove(listener);
        }
    }

    @Override
    public void removeAutoFocusEventListener(AutoFocusEventListener listener) {
        if (mAutoFocusEventListener != null) {
            mAutoFocusEventListener.remove(listener);
        }
    }

    @Override
    public void removeAutoFocusMoveEventListener(AutoFocusMoveEventListener listener) {
        if (mAutoFocusMoveEventListener != null) {
            mAutoFocusMoveEventListener.remove(listener);
        }
    }

    // remove the listener of 1st preview launched event
    public void removeFirstPreviewStartedListener(CameraEventListener listener) {
        if (mPreviewStartedListener != null) {
            mPreviewStartedListener.remove(listener);
        }
    }

    @Override
    public void removeCaptureEventListener(CaptureEventListener captureEventListener) {
        if (mCaptureEventListener != null) {
            mCaptureEventListener.remove(captureEventListener);
        }
    }

    @Override
    public void removeTimerEventListener(TimerEventListener listener) {
        if (mTimerEventListeners != null) {
            mTimerEventListeners.remove(listener);
        }
    }
    // remove the listener of timeout listener
    public void removeTimerOutListener(TimerOutListener listener) {
        if (mTimerOutListeners != null) {
            mTimerOutListeners.remove(listener);
        }
    }

    public void removeExposureMeasuredListener(ExposureMeasuredListener listener) {
        if (mExposureMeasuredListeners != null) {
            mExposureMeasuredListeners.remove(listener);
        }
    }

    public void removeAnimationEventListener(AnimationEventListener listener) {
        if (mAnimationEventListeners != null) {
            mAnimationEventListeners.remove(listener);
        }
    }

    @Override
    public void removeMenuParameterInitializeListener(MenuParameterInitializeListener listener) {
        if (mMenuParameterInitializeListeners != null) {
            mMenuParameterInitializeListeners.remove(listener);
        }
    }

    /**
     * contains uses equals, so an equal listener counts as present. The null test covers the time
     * before onCreate and after onDestroy.
     */
    private <E> void addListener(List<E> eventListenerList, E eventListener) {
        if (eventListenerList != null && !eventListenerList.contains(eventListener)) {
            eventListenerList.add(eventListener);
        }
    }

    // camera callback

    public void onAutoFocus(boolean success) {
        // Fans the focus result out to listeners; notifyAutoFocusResult below sends a result the
        // other way, into the device.
        Log.v(TAG, "onAutoFocus");
        if (mAutoFocusEventListener != null) {
            for (AutoFocusEventListener listener : mAutoFocusEventListener) {
                listener.onAutoFocus(success);
            }
        }
    }

    public void notifyAutoFocusResult(boolean success) {
        // Hands a focus result into the current device rather than to the listeners.
        mCurrentDevice.onAutoFocus(success);
    }

    public void onAutoFocusMoving(boolean moving) {
        if (mAutoFocusMoveEventListener != null) {
            for (AutoFocusMoveEventListener listener : mAutoFocusMoveEventListener) {
                listener.onAutoFocusMoving(moving);
            }
        }
    }

    /**
     * The camera-opened and first-preview events share the mPreviewStartedListener list, so one
     * registration receives both.
     */
    public void onCameraOpened() {
        Log.v(TAG, "onCameraOpened.");
        if (mPreviewStartedListener != null) {
            for (CameraEventListener listener : mPreviewStartedListener) {
                listener.onCameraOpened();
            }
        }
    }

    public void onFirstPreviewStarted() {
        Log.v(TAG, "onFirstPreviewStarted.");
        if (mPreviewStartedListener != null) {
            for (CameraEventListener listener : mPreviewStartedListener) {
                listener.onFirstPreviewStarted();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // The device decides whether it consumed the back press; while the camera is closed, the
        // EmptyDevice answers.
        return mCurrentDevice.onBackPressed();
    }
    // thumbnail listener
    public void onThumbnail(final Bitmap bitmap, final boolean hasAnimation) {
        // Returns early only when the thumbnail list is null and the manager is paused; otherwise
        // the delivery is posted to the UI thread with the bitmap and flag captured.
        if (null == mOnThumbnailListener) {
            if (mIsPaused) {
                Log.e(TAG, "onThumbnail mOnThumbnailListener is null or is paused");
                return;
            }
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the UI thread, because onPause may run between posting and
                // running.
                if (!mIsPaused) {
                    for (OnThumbnailListener listener : mOnThumbnailListener) {
                        listener.onThumbnail(bitmap, hasAnimation);
                    }
                }
            }
        });
    }
    // manual focus finish callback
    @Override
    public void onManualFocusEnd() {
        // Forwarded only when a listener has been set with setManualFocusEventListener.
        if (mManualFocusEventListener != null) {
            mManualFocusEventListener.onManualFocusEnd();
        }
    }
    // This function is support target detection feature.
    public void addTargetDetectionEventListener(TargetDetectionEventListener listener) {
        addListener(mTargetDetectionEventListener, listener);
    }

    @Override
    public void addFaceDetectionEventListener(FaceDetectionEventListener listener) {
        addListener(mFaceDetectionEventListener, listener);
    }

    @Override
    public void removeFaceDetectionEventListener(
            FaceDetectionEventListener removeFaceDetectionEventListener) {
        if (mFaceDetectionEventListener != null) {
            mFaceDetectionEventListener.remove(removeFaceDetectionEventListener);
        }
    }

    @Override
    public void onTargetDetection(Rect rect) {
        // Every target listener receives the same Rect instance.
        if (mTargetDetectionEventListener != null) {
            for (TargetDetectionEventListener listener : mTargetDetectionEventListener) {
                listener.onTargetDetection(rect);
            }
        }
    }

    @Override
    public void onTargetAppear() {
        Log.d(TAG, "onTargetAppear");
        if (mTargetDetectionEventListener != null) {
            for (TargetDetectionEventListener listener : mTargetDetectionEventListener) {
                listener.onTargetAppear();
            }
        }
    }

    @Override
    public void onTargetDisappear() {
        Log.d(TAG, "onTargetDisappear");
        if (mTargetDetectionEventListener != null) {
            for (TargetDetectionEventListener listener : mTargetDetectionEventListener) {
                listener.onTargetDisappear();
            }
        }
    }

    @Override
    public void onFaceDetection(Face[] faces) {
        // Every face listener receives the same Face array instance.
        if (mFaceDetectionEventListener != null) {
            for (FaceDetectionEventListener listener : mFaceDetectionEventListener) {
                listener.onFaceDetection(faces);
            }
        }
    }

    @Override
    public void onFaceAppear() {
        Log.d(TAG, "[face] onFaceAppear");
        if (mFaceDetectionEventListener != null) {
            for (FaceDetectionEventListener listener : mFaceDetectionEventListener) {
                listener.onFaceAppear();
            }
        }
    }

    @Override
    public void onFaceDisappear() {
        Log.d(TAG, "[face] onFaceDisappear");
        if (mFaceDetectionEventListener != null) {
            for (FaceDetectionEventListener listener : mFaceDetectionEventListener) {
                listener.onFaceDisappear();
            }
        }
    }

    @Override
    public boolean requestQRCodePreviewFrame(Camera.PreviewCallback cb) {
        // Preview-frame requests for QR codes, and their cancellation, go to the current device,
        // which also returns the request's result.
        return mCurrentDevice.requestQRCodePreviewFrame(cb);
    }

    @Override
    public void cancelQRCodePreviewFrame(Camera.PreviewCallback callback) {
        mCurrentDevice.cancelQRCodePreviewFrame(callback);
    }

    /**
     * Passes the callback to the current device, whichever device that is at the time.
     */
    public void _setOneShotPreviewCallback(Camera.PreviewCallback callback) {
        Log.d(TAG, "setOneShotPreviewCallback");
        mCurrentDevice._setOneShotPreviewCallback(callback);
    }

    @Override
    public boolean onLongPress(boolean yUpDown) {
        // The device answers the long press, given the yUpDown flag.
        return mCurrentDevice.onLongPress(yUpDown);
    }

    public void onCameraError(int error) {
        // radar interface
        String msg = "onCameraError error=" + error;
        // The broadcast goes out with the Activity, code 1103 and the message before any error
        // listener runs.
        HwCameraRadar.sendRadarBroadcast(mActivity, 1103, msg);
        if (mCameraErrorEventListeners != null) {
            for (CameraErrorEventListener listener: mCameraErrorEventListeners) {
                listener.onCameraError(error);
            }
        }
    }

    public void onCameraException(Exception e) {
        // radar interface
        String msg = "onCameraException exception=" + e.toString();
        // The exception's toString text forms the broadcast message; the listeners then receive
        // the exception itself.
        HwCameraRadar.sendRadarBroadcast(mActivity, 1103, msg);
        if (mCameraErrorEventListeners != null) {
            for (CameraErrorEventListener listener: mCameraErrorEventListeners) {
                listener.onCameraException(e);
            }
        }
    }

    public void addCameraErrorEventListener(CameraErrorEventListener listener) {
        // Adds without a duplicate check, unlike the addListener-based methods.
        if (mCameraErrorEventListeners != null) {
            mCameraErrorEventListeners.add(listener);
        }
    }

    public void removeCameraErrorEventListener(CameraErrorEventListener listener) {
        if (mCameraErrorEventListeners != null) {
            mCameraErrorEventListeners.remove(listener);
        }
    }

    @Override
    public void addParameterChangedListener(ParameterChangedListener listener) {
        // These listeners receive onParameterChanged after every CameraEventNotifier.
        addListener(mParameterChangedListeners, listener);
    }

    @Override
    public void removeParameterChangedListener(ParameterChangedListener listener) {
        if (mParameterChangedListeners != null) {
            mParameterChangedListeners.remove(listener);
        }
    }

    @Override
    public void enterManualFocus() {
        // Entering and leaving manual focus are decided entirely by the current device.
        mCurrentDevice.enterManualFocus();
    }

    @Override
    public void exitManualFocus() {
        mCurrentDevice.exitManualFocus();
    }

    @Override
    public void onReviewCanceled() {
        // Passed to the current device only.
        mCurrentDevice.onReviewCanceled();
    }

    @Override
    public void applyParameters(boolean force) {
        // Passes force through; setParameter(Parameter) calls this with true.
        mCurrentDevice.applyParameters(force);
    }

    // camera context
    @Override
    public ParameterManager getParameterManager() {
        // The context getters return live fields; getActivity and getParameterManager return null
        // after onDestroy.
        return mParameterManager;
    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public AbstractCameraDevice getCameraDevice() {
        return mCurrentDevice;
    }

    @Override
    public void onCameraSwitchAnimationStart() {
        // Camera-switch animation events are only fanned out; this class does not raise them.
        Log.d(TAG, "_onCameraSwitchAnimationStart");
        if (mCameraSwitchAnimationEventListeners != null) {
            for (CameraSwitchAnimationEventListener listener : mCameraSwitchAnimationEventListeners) {
                listener.onCameraSwitchAnimationStart();
            }
        }
    }

    @Override
    public void onCameraSwitchAnimationFinish() {
        Log.d(TAG, "_onCameraSwitchAnimationFinish");
        if (mCameraSwitchAnimationEventListeners != null) {
            for (CameraSwitchAnimationEventListener listener : mCameraSwitchAnimationEventListeners) {
                listener.onCameraSwitchAnimationFinish();
            }
        }
    }

    @Override
    public void onCameraSwitchStart() {
        // Called by _setParameter once a switch is accepted, after mIsSwitchingCameraId has been
        // set.
        Log.d(TAG, "_onCameraSwitchStart");
        if (mCameraSwitchEventListeners != null) {
            for (CameraSwitchEventListener listener : mCameraSwitchEventListeners) {
                listener.onCameraSwitchStart();
            }
        }
    }

    @Override
    public void onCameraSwitchFinish() {
        // Called by onMenuParameterInitialized while a switch is marked, just before the flag
        // clears.
        Log.d(TAG, "_onCameraSwitchFinish");
        if (mCameraSwitchEventListeners != null) {
            for (CameraSwitchEventListener listener : mCameraSwitchEventListeners) {
                listener.onCameraSwitchFinish();
            }
        }
    }

    @Override
    public void addCameraSwitchAnimationEventListener(CameraSwitchAnimationEventListener listener) {
        addListener(mCameraSwitchAnimationEventListeners, listener);
    }

    @Override
    public void removeCameraSwitchAnimationEventListener(CameraSwitchAnimationEventListener listener) {
        if (mCameraSwitchAnimationEventListeners != null) {
            mCameraSwitchAnimationEventListeners.remove(listener);
        }
    }

    @Override
    public void addCameraSwitchEventListener(CameraSwitchEventListener listener) {
        addListener(mCameraSwitchEventListeners, listener);
    }

    @Override
    public void removeCameraSwitchEventListener(CameraSwitchEventListener listener) {
        if (mCameraSwitchEventListeners != null) {
            mCameraSwitchEventListeners.remove(listener);
        }
    }

    @Override
    public ComboPreferences getComboPreferences() {
        // One instance, created in the constructor.
        return mComboPreferences;
    }

    @Override
    public CaptureModeFactory getCaptureModeFactory() {
        return mCaptureModeFactory;
    }

    @Override
    public CaptureStateManager getCaptureStateManager() {
        return mCaptureStateManger;
    }

    /**
     * As in onCaptureFinished, the capturing flag turns "off" before the listeners hear of the
     * cancel; here the parameter is used without a null test.
     */
    public void onCaptureCanceled() {
        CameraIsCapturingParameter parameter = getCurrentParameter(CameraIsCapturingParameter.class);
        parameter.setAndApply("off");
        if (mCaptureEventListener != null) {
            for (CaptureEventListener listener : mCaptureEventListener) {
                listener.onCaptureCanceled();
            }
        }
    }

    @Override
    public void onCaptureModeSwitchAnimationStart() {
        // Mode-switch animation events are only fanned out here.
        Log.d(TAG, "onCaptureModeSwitchAnimationStart");
        if (mCaptureModeSwitchAnimationEventListeners != null) {
            for (CaptureModeSwitchAnimationEventListener listener : mCaptureModeSwitchAnimationEventListeners) {
                listener.onCaptureModeSwitchAnimationStart();
            }
        }
    }

    @Override
    public void onCaptureModeSwitchAnimationFinish() {
        Log.d(TAG, "onCaptureModeSwitchAnimationFinish");
        if (mCaptureModeSwitchAnimationEventListeners != null) {
            for (CaptureModeSwitchAnimationEventListener listener : mCaptureModeSwitchAnimationEventListeners) {
                listener.onCaptureModeSwitchAnimationFinish();
            }
        }
    }

    @Override
    public void onCaptureModeSwitchStart(boolean byParameter) {
        Log.d(TAG, "onCaptureModeSwitchStart");
        // Notification is disabled before any listener runs, so capture-state changes raised while
        // the mode changes go to a manager that has it turned off; byParameter is true when
        // setParameter(Parameter) started the switch.
        mCaptureStateManger.disableCaptureStateNotify();
        if (mCaptureModeSwitchEventListeners != null) {
            for (CaptureModeSwitchEventListener listener : mCaptureModeSwitchEventListeners) {
                listener.onCaptureModeSwitchStart(byParameter);
            }
        }
    }

    @Override
    public void onCaptureModeSwitchFinish(boolean byParameter) {
        Log.d(TAG, "onCaptureModeSwitchFinish");
        if (mCaptureModeSwitchEventListeners != null) {
            for (CaptureModeSwitchEventListener listener : mCaptureModeSwitchEventListeners) {
                listener.onCaptureModeSwitchFinish(byParameter);
            }
        }
        // Re-enabled only after every finish listener has run, which pairs it with the disable in
        // onCaptureModeSwitchStart.
        mCaptureStateManger.enableCaptureStateNotify();
    }

    @Override
    public void addCaptureModeSwitchAnimationEventListener(
            CaptureModeSwitchAnimationEventListener listener) {
        addListener(mCaptureModeSwitchAnimationEventListeners, listener);
    }

    @Override
    public void removeCaptureModeSwitchAnimationEventListener(
            CaptureModeSwitchAnimationEventListener listener) {
        if (mCaptureModeSwitchAnimationEventListeners != null) {
            mCaptureModeSwitchAnimationEventListeners.remove(listener);
        }
    }

    @Override
    public void addCaptureModeSwitchEventListener(CaptureModeSwitchEventListener listener) {
        addListener(mCaptureModeSwitchEventListeners, listener);
    }

    @Override
    public void removeCaptureModeSwitchEventListener(
          CaptureModeSwitchEventListener listener) {
        if (mCaptureModeSwitchEventListeners != null) {
            mCaptureModeSwitchEventListeners.remove(listener);
        }
    }

    @Override
    public void setFirstFrameListener(CameraScreenNail.OnFrameDrawnListener listener) {
        // The listener is set on whichever device is current when this is called.
        mCurrentDevice.setFirstFrameListener(listener);
    }

    @Override
    public void setCapturePrepareParameter() {
        // Turns CapturePrepareParameter on only for a rear camera in one of four modes. A missing
        // CameraIdParameter counts as front, so nothing happens. For example, rear camera plus
        // PhotoMode gives "on", set with needApply true.
        CameraIdParameter cameraIdParam = getParameter(CameraIdParameter.class);
        boolean isFrontCamera = true;
        if (cameraIdParam != null) {
            isFrontCamera = cameraIdParam.isFrontCamera();
        }

        CaptureModeParameter captureModeParam = getParameter(CaptureModeParameter.class);
        String captureModeValue = null;
        if (captureModeParam != null) {
            captureModeValue = captureModeParam.get();
        }

        // The capture-mode value is compared with each mode's fully qualified class name, so a
        // null value matches none of them.
        if (!isFrontCamera && (PhotoMode.class.getName().equals(captureModeValue) ||
                BeautyMode.class.getName().equals(captureModeValue) ||
                WaterMarkMode.class.getName().equals(captureModeValue) ||
                FoodMode.class.getName().equals(captureModeValue))) {
            CapturePrepareParameter capturePrepareParam = getParameter(CapturePrepareParameter.class);
            if (capturePrepareParam != null) {
                capturePrepareParam.set("on");
                // Goes through _setParameter with needApply true; that is allowed here because the
                // parameter is not a CaptureModeParameter.
                setParameter(capturePrepareParam, true);
            }
        }
    }

    public void addCameraKeyEventListener(CameraKeyEventListener listener) {
        // Key listeners are added and removed without a null test or duplicate check, so these
        // calls need onCreate to have run.
        mCameraKeyEventListener.add(listener);
    }

    public void removeCameraKeyEventListener(CameraKeyEventListener listener) {
        mCameraKeyEventListener.remove(listener);
    }

    public void onCameraKeyDown(int keyCode, KeyEvent event) {
        // Each listener receives the key code and event in registration order.
        for (CameraKeyEventListener listener: mCameraKeyEventListener) {
            listener.onCameraKeyDown(keyCode, event);
        }
    }
}
