/*
 * Keeps one shared instance per parameter class in a concurrent map keyed by class. The
 * constructor builds part of the map up front and wires change listeners between those instances,
 * and getParameter builds any other class on first request through its CameraContext constructor.
 * Device capabilities are read by batching every DeviceOperation parameter into one
 * QueryCapabilityRequest, sending it, and only then calling init on each parameter. The
 * MenuParameterManager exists only after initializeMenuParameters. Some methods skip work while it
 * is null, but onResume, onPause, onDestroy, cancelThread and refreshParameters use it directly,
 * so that call must come first.
 */
package com.huawei.camera.model.parameter;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;

import com.huawei.camera.controller.ActivityBase;
import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera2.function.location.LocationManager;
import com.huawei.camera.controller.SoundController;
import com.huawei.camera.device.DeviceManager;
import com.huawei.camera.device.request.QueryCapabilityRequest;
import com.huawei.camera.menu.MenuPreference;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraManager;
import com.huawei.camera.model.parameter.menu.BackTimerCaptureParameter;
import com.huawei.camera.model.parameter.menu.BrightnessParameter;
import com.huawei.camera.model.parameter.menu.CameraIdParameter;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;
import com.huawei.camera.model.parameter.menu.ContrastParameter;
import com.huawei.camera.model.parameter.menu.DualCameraParameter;
import com.huawei.camera.model.parameter.menu.EffectParameter;
import com.huawei.camera.model.parameter.menu.ExposureCompensationParameter;
import com.huawei.camera.model.parameter.menu.ExposureModesParameter;
import com.huawei.camera.model.parameter.menu.FocusModeParameter;
import com.huawei.camera.model.parameter.menu.FocusValueParameter;
import com.huawei.camera.model.parameter.menu.FrontTimerCaptureParameter;
import com.huawei.camera.model.parameter.menu.HDRMovieParameter;
import com.huawei.camera.model.parameter.menu.ImageProcessParameter;
import com.huawei.camera.model.parameter.menu.IsoParameter;
import com.huawei.camera.model.parameter.menu.LocationParameter;
import com.huawei.camera.model.parameter.menu.MakeupEffectParameter;
import com.huawei.camera.model.parameter.menu.ManualFocusParameter;
import com.huawei.camera.model.parameter.menu.MenuParameter;
import com.huawei.camera.model.parameter.menu.MenuParameterInitializeListener;
import com.huawei.camera.model.parameter.menu.MenuParameterManager;
import com.huawei.camera.model.parameter.menu.OcrDestLangParameter;
import com.huawei.camera.model.parameter.menu.OcrSourceLangParameter;
import com.huawei.camera.model.parameter.menu.PhotoTargetTrackingParameter;
import com.huawei.camera.model.parameter.menu.PhotoVolumeKeyParameter;
import com.huawei.camera.model.parameter.menu.PictureSizeParameter;
import com.huawei.camera.model.parameter.menu.PreviewFrameRateParameter;
import com.huawei.camera.model.parameter.menu.RemoteBackTimerCaptureParameter;
import com.huawei.camera.model.parameter.menu.RemoteFrontTimerCaptureParameter;
import com.huawei.camera.model.parameter.menu.SaturationParameter;
import com.huawei.camera.model.parameter.menu.ScopeParameter;
import com.huawei.camera.model.parameter.menu.TimerCaptureParameter;
import com.huawei.camera.model.parameter.menu.VideoSizeParameter;
import com.huawei.camera.model.parameter.menu.VideoStabilizerParameter;
import com.huawei.camera.model.parameter.menu.VideoTargetTrackingParameter;
import com.huawei.camera.model.parameter.menu.VideoVolumeKeyParameter;
import com.huawei.camera.model.parameter.menu.VolumeKeyParameter;
import com.huawei.camera.model.parameter.menu.WhiteBalanceParameter;
import com.huawei.camera.model.parameter.menu.WideApertureParameter;
import com.huawei.camera.model.parameter.menu.ZoomParameter;
import com.huawei.camera.opengl.CameraScreenNail;
import com.huawei.camera.util.AssertUtil;
import com.huawei.camera.util.Log;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 *
 * Parameter model to store all camera parameters.
 */
public class ParameterManager implements MenuParameterInitializeListener {

    private static final String TAG = "CAMERA3_" + ParameterManager.class.getSimpleName();

    /**
     * Null until initializeMenuParameters runs, and null again after onDestroy.
     */
    private MenuParameterManager mMenuParameterManager;

    private CameraContext mCameraContext;
    /**
     * Set by startInitializeMenuPreferencesThread and joined by
     * waitInitializeMenuPreferencesThreadDone; each start replaces the previous reference.
     */
    private Thread mInitializeMenuPreferencesThread;
    /**
     * Keyed by the class after transformParameterClass, so each timer variant gets its own entry.
     * The synchronized blocks on this only exclude one another, not plain get or put calls on the
     * map.
     */
    private Map<Class<? extends Parameter>, Parameter> mCurrentParameters;
    /**
     * Set by the onMenuParameterInitialized callback; onPause and initializePreview clear it.
     */
    private boolean mIsParameterInitialized;

    public ParameterManager(Activity activity, SoundController soundController,
            LocationManager locationManager) {
        Log.begin(TAG, "ParameterManager");
        // The activity must be a CameraActivity, or the cast throws ClassCastException.
        mCameraContext = ((CameraActivity) activity).getCameraContext();
        mCurrentParameters = new ConcurrentHashMap<Class<? extends Parameter>, Parameter>();
        // One calculator is shared by the focus, metering, target detection and face AE
        // parameters. It is registered below as a listener on camera id, display orientation,
        // screen nail and preview size, so it hears when any of them changes.
        CoordinateCalculator cc = new CoordinateCalculator(mCameraContext);

        Parameter<String> cameraId = new CameraIdParameter(mCameraContext);
        Parameter<CameraScreenNail> cameraScreenNail = new CameraScreenNailParameter(mCameraContext);
        FocusParameter focus = new FocusParameter(mCameraContext, cc);
        MeteringParameter metering = new MeteringParameter(mCameraContext, cc);
        FaceDetectionParameter faceDetection = new FaceDetectionParameter(mCameraContext);
        TargetDetectionParameter targetDetection = new TargetDetectionParameter(mCameraContext, cc);
        FaceAeParameter faceAe = new FaceAeParameter(mCameraContext, cc);
        Parameter<Integer> displayOrientation = new DisplayOrientationParameter(mCameraContext);
        Parameter<String> pictureSize = new PictureSizeParameter(mCameraContext);
        Parameter<String> videoSize = new VideoSizeParameter(mCameraContext);
        Parameter<Camera.Size> previewSize = new PreviewSizeParameter(mCameraContext);
        SoundParameter sound = new SoundParameter(mCameraContext, soundController);
        Parameter<Boolean> smallPreviewShow = new SmallPreviewShowParameter(mCameraContext);
        Parameter<String> photoTargetTracking = new PhotoTargetTrackingParameter(mCameraContext);
        Parameter<String> videoTargetTracking = new VideoTargetTrackingParameter(mCameraContext);
        Parameter<String> ocrDestLang = new OcrDestLangParameter(mCameraContext);
        Parameter<String> ocrSourceLang = new OcrSourceLangParameter(mCameraContext);
        FocusValueParameter focusValue = new FocusValueParameter(mCameraContext);
        Parameter<String> manualFocus = new ManualFocusParameter(mCameraContext);
        LocationParameter locationParameter = new LocationParameter(mCameraContext, locationManager);
        ScopeParameter scope = new ScopeParameter(mCameraContext);
        VolumeKeyParameter volumeKey = new VolumeKeyParameter(mCameraContext);
        Parameter<String> photoVolumeKey = new PhotoVolumeKeyParameter(mCameraContext);
        Parameter<String> videoVolumeKey = new VideoVolumeKeyParameter(mCameraContext);
        ExposureModesParameter focusModesParameter = new ExposureModesParameter(mCameraContext);

        // All parameters
        mCurrentParameters.put(OcrDestLangParameter.class, ocrDestLang);
        // Entries stored here are returned by getParameter without reflection or a per-parameter
        // device query. Their capability query and init happen only in initialize().
        mCurrentParameters.put(OcrSourceLangParameter.class, ocrSourceLang);
        mCurrentParameters.put(CameraScreenNailParameter.class, cameraScreenNail);
        mCurrentParameters.put(CameraIdParameter.class, cameraId);
        mCurrentParameters.put(FocusParameter.class, focus);
        mCurrentParameters.put(MeteringParameter.class, metering);
        mCurrentParameters.put(FaceDetectionParameter.class, faceDetection);
        mCurrentParameters.put(TargetDetectionParameter.class, targetDetection);
        mCurrentParameters.put(FaceAeParameter.class, faceAe);
        mCurrentParameters.put(DisplayOrientationParameter.class, displayOrientation);
        // The calculator is stored like a parameter, so it also receives init and the lifecycle
        // calls that loop over the map.
        mCurrentParameters.put(CoordinateCalculator.class, cc);
        mCurrentParameters.put(PictureSizeParameter.class, pictureSize);
        mCurrentParameters.put(VideoSizeParameter.class, videoSize);
        mCurrentParameters.put(PreviewSizeParameter.class, previewSize);
        mCurrentParameters.put(SoundParameter.class, sound);
        mCurrentParameters.put(SmallPreviewShowParameter.class, smallPreviewShow);
        mCurrentParameters.put(PhotoTargetTrackingParameter.class, photoTargetTracking);
        mCurrentParameters.put(VideoTargetTrackingParameter.class, videoTargetTracking);
        mCurrentParameters.put(FocusValueParameter.class, focusValue);
        mCurrentParameters.put(ManualFocusParameter.class, manualFocus);
        mCurrentParameters.put(LocationParameter.class, locationParameter);
        mCurrentParameters.put(ScopeParameter.class, scope);
        mCurrentParameters.put(VolumeKeyParameter.class, volumeKey);
        mCurrentParameters.put(PhotoVolumeKeyParameter.class, photoVolumeKey);
        mCurrentParameters.put(VideoVolumeKeyParameter.class, videoVolumeKey);
        mCurrentParameters.put(ExposureModesParameter.class, focusModesParameter);

        // Add the constant parameter dependencies.
        ((CameraIdParameter) cameraId).addParameterChangedListener(cc);
        ((DisplayOrientationParameter) displayOrientation).addParameterChangedListener(cc);
        ((CameraScreenNailParameter) cameraScreenNail).addParameterChangedListener(cc);
        ((PreviewSizeParameter) previewSize).addParameterChangedListener(cc);
        ((PictureSizeParameter) pictureSize).addParameterChangedListener((PreviewSizeParameter) previewSize);
        ((PictureSizeParameter) pictureSize).addParameterChangedListener(scope);
        ((VideoSizeParameter) videoSize).addParameterChangedListener((PreviewSizeParameter) previewSize);
        ((SmallPreviewShowParameter) smallPreviewShow).addParameterChangedListener((CameraScreenNailParameter) cameraScreenNail);
        ((PhotoTargetTrackingParameter) photoTargetTracking).addParameterChangedListener(targetDetection);
        ((VideoTargetTrackingParameter) videoTargetTracking).addParameterChangedListener(targetDetection);
        ((PhotoVolumeKeyParameter) photoVolumeKey).addParameterChangedListener(volumeKey);
        ((VideoVolumeKeyParameter) videoVolumeKey).addParameterChangedListener(volumeKey);

        ((OcrDestLangParameter) ocrDestLang).addParameterChangedListener((OcrSourceLangParameter) ocrSourceLang);
        ((OcrSourceLangParameter) ocrSourceLang).addParameterChangedListener((OcrDestLangParameter) ocrDestLang);
        ((ManualFocusParameter) manualFocus).addParameterChangedListener(focusValue);
        // The registration below casts the same context to CameraManager. That listener is what
        // later calls onMenuParameterInitialized.
        Log.end(TAG, "ParameterManager");

        ((CameraManager) mCameraContext).addMenuParameterInitializeListener(this);
    }

    /**
     * Update a new parameter. The model parameter of the same class is updated,
     * and if it is a menu parameter, the menu parameter manager is updated too.
     * <p>
     * "setToDeviceImmediately" means if to set the parameter to camera device.
     * <p>
     * @param newParameter parameter to update
     * @param setToDeviceImmediately if set the parameter to device immediately
     */
    public void setParameter(Parameter newParameter, boolean setToDeviceImmediately) {
        // While the menu manager is null the whole update is skipped, so calls made before
        // initializeMenuParameters change nothing.
        if (mMenuParameterManager != null) {
            // Finds the stored instance of the same class, creating it if needed, and copies the
            // new values into it. Callers can therefore pass a fresh object, and anyone holding
            // the stored instance sees the change.
            Parameter parameter = getParameter(newParameter.getClass());
            parameter.update(newParameter, setToDeviceImmediately);
            if (parameter instanceof MenuParameter) {
                // Forwards the stored instance, not newParameter, so the menu manager and the
                // model keep the same object.
                mMenuParameterManager.setParameter((MenuParameter) parameter, setToDeviceImmediately);
            }
        }
    }

    /**
     * Get parameter in model.
     * <p>
     * @param klass class of parameter required
     * @return parameter returned in model
     */
    @SuppressWarnings("unchecked")
    public <T extends Parameter> T getParameter(Class<T> klass) {
        Parameter result = null;
        // After onDestroy the map is null, so every lookup from then on logs and returns null.
        if (mCurrentParameters == null) {
            Log.e(TAG, "getParameter when mCurrentParameters is null");
            return null;
        }
        boolean initFlag = true;
        // Example: asking for TimerCaptureParameter with a front camera and no remote control
        // looks up FrontTimerCaptureParameter instead.
        klass = transformParameterClass(klass);
        // A cache hit returns at once, with no further query or init.
        result = mCurrentParameters.get(klass);
        if (result == null) {
            try {
                // Lazy creation needs a public constructor that takes exactly a CameraContext. If
                // there is none, getConstructor throws and the generic catch below returns null.
                Class[] arg1 = new Class[] {
                        CameraContext.class
                };
                Constructor constructor = klass.getConstructor(arg1);
                result = (Parameter) constructor.newInstance(mCameraContext);
                // A failed capability query does not discard the new instance; it is still cached
                // below.
                initFlag = initializeParameter(result);
            } catch (InstantiationException e) {
                Log.e(TAG, "getParameter got InstantiationException " + klass.getSimpleName(), e);
                return null;
            } catch (Exception e) {
                Log.e(TAG, "getParameter got Exception", e);
                return null;
            }
            // Locks on the same object as the iteration blocks in initialize and onPause.
            synchronized (this) {
                mCurrentParameters.put(klass, result);
            }
            // The failure is only logged. A later initialize() queries and inits every cached
            // entry, including this one.
            if (!initFlag) {
                Log.d(TAG,
                        String.format("Parameter(%s) initialize unsuccessful, wait for first frame initialize. ", klass.getSimpleName()));
            }

        }
        return (T) result;
    }

    /**
     * Handles a parameter built by getParameter: queries its capability, then calls init so init
     * can use the result. Returns true for parameters that do not touch the device.
     */
    private boolean initializeParameter(Parameter result) {
        if (result instanceof FocusModeParameter) {
            // Needs the menu manager to exist, because it is called here without a null check.
            mMenuParameterManager.initializeFocusMode((MenuParameter) result);
        }
        boolean initFlag = true;
        if (result instanceof DeviceOperation) {
            QueryCapabilityRequest queryRequest = new QueryCapabilityRequest(false);
            queryRequest.add((DeviceOperation) result);
            initFlag = DeviceManager.instance().sendRequest(queryRequest);
        }
        result.init();
        return initFlag;
    }

    /**
     * Creates the menu manager, which turns on setParameter, initialize's menu step and the other
     * null-guarded paths.
     */
    public void initializeMenuParameters(final Context context) {
        Log.begin(TAG, "initializeMenuParameters");
        // CameraIdParameter is stored by the constructor, so this is a plain lookup with no device
        // query.
        this.getParameter(CameraIdParameter.class);
        mMenuParameterManager = new MenuParameterManager(context);
        Log.end(TAG, "initializeMenuParameters");
    }

    /**
     * Starts a new thread on every call. The null check runs inside the thread, so it reads the
     * manager as it is when the thread runs, not when it is started.
     */
    public void startInitializeMenuPreferencesThread(final Context context) {
        mInitializeMenuPreferencesThread = new Thread() {
            @Override
            public void run() {
                if (mMenuParameterManager != null) {
                    mMenuParameterManager.startInitializeMenuPreferencesThread(context);
                }
            }
        };
        mInitializeMenuPreferencesThread.start();
    }

    /**
     * Blocks the caller until the most recently started thread ends; it does nothing if none was
     * started.
     */
    public void waitInitializeMenuPreferencesThreadDone() {
        if (mInitializeMenuPreferencesThread != null) {
            Log.begin(TAG, "waitInitializeMenuPreferencesThreadDone");
            try {
                // If interrupted, the exception is only logged, the interrupt status is not
                // restored, and the method returns before the thread finishes.
                mInitializeMenuPreferencesThread.join();
            } catch (InterruptedException e) {
                Log.e(TAG, "waitInitializeMenuPreferencesThreadDone! got an exception" + e.getMessage());
            }
            Log.end(TAG, "waitInitializeMenuPreferencesThreadDone");
        }
    }

    /**
     * Find instance of MenuPreference by key.
     * <p>
     * @param key menu preference key
     * @return instance of MenuPreference, null if not found.
     */
    public MenuPreference findMenuPreferenceByKey(final String key) {
        // Requires initializeMenuParameters to have run first.
        AssertUtil.Assert(mMenuParameterManager != null, "MenuParameterManager hasnot initialized!!!");
        final MenuPreference result = mMenuParameterManager.findMenuPreferenceByKey(key);
        // A missing key is logged and null is returned to the caller.
        if (result == null) {
            Log.e(TAG, "findMenuPreferenceByKey " + key + " return null");
        }
        return result;
    }

    /**
     * Works in two passes over every stored parameter: first it collects all DeviceOperation
     * parameters into a single query and sends it once, then it calls init on each. This order
     * lets init read the queried capabilities.
     */
    public void initialize() {
        Log.begin(TAG, "ParameterManager.initialize");
        final QueryCapabilityRequest queryRequest = new QueryCapabilityRequest(false);
        synchronized (this) {
            for (Parameter parameter : mCurrentParameters.values()) { // query all parameters which need to query device capability
                if (parameter instanceof DeviceOperation) {
                    queryRequest.add((DeviceOperation) parameter);
                }
            }
        }
        // The send result is ignored here, unlike in initializeParameter.
        DeviceManager.instance().sendRequest(queryRequest); // send one query request
        synchronized (this) {
            for (Parameter parameter : mCurrentParameters.values()) {
                Log.d(TAG, "Initialize Parameter: " + parameter);
                parameter.init();
            }
        }
        // Runs after the init pass, so whatever init set for the animation flag is overridden to
        // false.
        getParameter(CameraScreenNailParameter.class).setIsDoAnimation(false);
        if (mMenuParameterManager != null) { // mMenuParameterManager is null until initializeMenuParameters is called
            mMenuParameterManager.initialize(false);
        }
        Log.end(TAG, "ParameterManager.initialize");
    }

    /**
     * Destroys the parameters first, then the menu manager, then drops the map. Calls made after
     * this return null from getParameter or fail on the null manager.
     */
    public void onDestroy() {
        Collection<Parameter> parameters = mCurrentParameters.values();
        for (Parameter parameter : parameters) { // onDestroy all parameters
            parameter.onDestroy();
        }
        // Not null-checked, so onDestroy needs initializeMenuParameters to have run.
        mMenuParameterManager.onDestroy();
        mMenuParameterManager = null;
        mCurrentParameters.clear();
        mCurrentParameters = null;
    }

    public void onResume() {
        // The menu manager resumes before the parameters; onPause below also handles the manager
        // first.
        mMenuParameterManager.onResume();
        Collection<Parameter> parameters = mCurrentParameters.values();
        for (Parameter parameter : parameters) { // onResume all parameters
            parameter.onResume();
        }
    }

    public void onPause() {
        mMenuParameterManager.onPause();
        // isParameterInitialized reads false until the next onMenuParameterInitialized callback.
        mIsParameterInitialized = false;
        synchronized (this) {
            Collection<Parameter> parameters = mCurrentParameters.values();
            for (Parameter parameter : parameters) { // onPause all parameters
                parameter.onPause();
            }
        }
    }

    public void cancelThread() {
        // Not null-checked; requires initializeMenuParameters to have run.
        mMenuParameterManager.cancelThread();
    }

    @Override
    public void onMenuParameterParsed() {
    }

    @Override
    public void onMenuParameterInitialized() {
        // The only place the flag becomes true.
        mIsParameterInitialized = true;
    }

    public boolean isParameterInitialized() {
        return mIsParameterInitialized;
    }

    public void restoreMenuParameters() {
        if (mMenuParameterManager != null) { // mMenuParameterManager is null until initializeMenuParameters is called
            mMenuParameterManager.restoreMenuParameters();
        }
    }

    public void initializeCameraId() {
        if (mMenuParameterManager != null) {
            mMenuParameterManager.initializeCameraId();
        }
    }

    /**
     * Re-runs the query-then-init sequence for the fixed set of parameters that shape the preview,
     * without touching the rest of the map. Parameters first created by these lookups are already
     * queried and inited inside getParameter, so they go through query and init a second time
     * below.
     */
    public void initializePreview() {
        Log.begin(TAG, "ParameterManager.initializePreview");
        mIsParameterInitialized = false;
        final QueryCapabilityRequest queryRequest = new QueryCapabilityRequest(false);
        List<Parameter> parameters = new ArrayList<Parameter>();
        // List order is the order in which init is called in the second loop.
        parameters.add(getParameter(CaptureModeParameter.class));
        parameters.add(getParameter(CameraScreenNailParameter.class));
        parameters.add(getParameter(DisplayOrientationParameter.class));
        parameters.add(getParameter(PictureSizeParameter.class));
        parameters.add(getParameter(VideoSizeParameter.class));
        parameters.add(getParameter(PreviewSizeParameter.class));
        parameters.add(getParameter(ZoomParameter.class));
        parameters.add(getParameter(EffectParameter.class));
        parameters.add(getParameter(MakeupEffectParameter.class));
        parameters.add(getParameter(ZslParameter.class));
        parameters.add(getParameter(FocusParameter.class));
        parameters.add(getParameter(RecordingHintParameter.class));
        parameters.add(getParameter(HDRMovieParameter.class));
        parameters.add(getParameter(VideoStabilizerParameter.class));
        parameters.add(getParameter(PreviewFrameRateParameter.class));
        parameters.add(getParameter(SceneModeParameter.class));
        parameters.add(getParameter(ImageProcessParameter.class));
        parameters.add(getParameter(DualCameraParameter.class));
        parameters.add(getParameter(WideApertureParameter.class));
        parameters.add(getParameter(JpegQualityParameter.class));
        parameters.add(getParameter(ExposureCompensationParameter.class));
        parameters.add(getParameter(SaturationParameter.class));
        parameters.add(getParameter(ContrastParameter.class));
        parameters.add(getParameter(BrightnessParameter.class));
        parameters.add(getParameter(IsoParameter.class));
        parameters.add(getParameter(WhiteBalanceParameter.class));
        parameters.add(getParameter(ExposureModesParameter.class));
        for (Parameter parameter : parameters) { // query all parameters which need to query device capability
            if (parameter instanceof DeviceOperation) {
                queryRequest.add((DeviceOperation) parameter);
            }
        }
        // One request for the whole set; its result is not checked.
        DeviceManager.instance().sendRequest(queryRequest); // send one query request
        for (Parameter parameter : parameters) {
            Log.d(TAG, "Initialize Parameter: " + parameter);
            parameter.init();
        }
        // Skipped until initializeMenuParameters has run.
        if (mMenuParameterManager != null) {
            mMenuParameterManager.initializePreviewMenuParameter();
        }
        Log.end(TAG, "ParameterManager.initializePreview");
    }

    /**
     * Refresh parameters according to device capability.
     * <p>
     * @param setToDeviceImmediately if set the parameter to device immediately
     * @param klasses class set of parameters to refresh
     */
    public void refreshParameters(boolean setToDeviceImmediately, Class... klasses) {
        // Each class goes through getParameter, so TimerCaptureParameter resolves to its front,
        // back or remote variant, and unknown classes are created on the spot.
        List<Parameter> parameters = new ArrayList<Parameter>();
        for (Class klass : klasses) {
            parameters.add(getParameter(klass));
        }

        // Unlike the other queries, this one is built with true.
        final QueryCapabilityRequest queryRequest = new QueryCapabilityRequest(true);
        for (Parameter parameter : parameters) {
            if (parameter instanceof DeviceOperation) {
                queryRequest.add((DeviceOperation) parameter);
            }
        }
        DeviceManager.instance().sendRequest(queryRequest);

        for (Parameter parameter : parameters) {
            if (parameter instanceof MenuParameter) {
                // Not null-checked here, although setParameter on the next line does check.
                mMenuParameterManager.refreshParameter((MenuParameter) parameter);
            }
            // The parameter is passed back in as its own update. Its values do not change, but it
            // is pushed to the device when setToDeviceImmediately is true, and menu parameters
            // reach the menu manager.
            setParameter(parameter, setToDeviceImmediately);
        }
    }

    public Class transformParameterClass(Class klass) {
        // CameraIdParameter is exempt because the lookup below itself calls
        // getParameter(CameraIdParameter.class). Without this check that call would recurse
        // forever.
        if (!CameraIdParameter.class.equals(klass)) {
            // Runs for every lookup except CameraIdParameter, even when klass is not the timer
            // class.
            boolean isRemote = ((ActivityBase) mCameraContext.getActivity()).isRemoteControl();
            CameraIdParameter cameraIdParameter = getParameter(CameraIdParameter.class);
            // Only TimerCaptureParameter is redirected; every other class is returned unchanged.
            // Example: back camera under remote control gives RemoteBackTimerCaptureParameter.
            if (TimerCaptureParameter.class.equals(klass)) {
                if (cameraIdParameter.isFrontCamera()) {
                    klass = isRemote ? RemoteFrontTimerCaptureParameter.class : FrontTimerCaptureParameter.class;
                } else {
                    klass = isRemote ? RemoteBackTimerCaptureParameter.class : BackTimerCaptureParameter.class;
                }
            }
        }
        return klass;
    }

    public MenuParameterManager getMenuParameterManager() {
        // May be null before initializeMenuParameters or after onDestroy.
        return mMenuParameterManager;
    }

}
