/*
 * Abstract base for a capture mode: it collects the parameters the mode applies or ignores, sends
 * capture, focus and parameter requests to the device manager, and drives a small state machine of
 * CaptureState objects. A capture starts in onCapture, which builds a callback (third-party when
 * the camera was entered by a photo capture intent, normal otherwise) and a single-capture request
 * carrying a shutter callback; those callbacks then move the mode between states through
 * onCaptureStateChanged. Parameter changes are either sent at once or queued in two lists shared
 * by all modes until applyParameters flushes them. onPause hands its work to the UI thread when
 * called from another thread.
 */
package com.huawei.camera.model.capture;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.hardware.Camera;

import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera.device.DeviceManager;
import com.huawei.camera.device.callback.AbstractCaptureCallback;
import com.huawei.camera.device.callback.ICaptureCallback;
import com.huawei.camera.device.request.Request;
import com.huawei.camera.device.request.SetParameterRequest;
import com.huawei.camera.device.request.SingleCaptureRequest;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraManager;
import com.huawei.camera.model.camera.AbstractCameraDevice;
import com.huawei.camera.model.camera.CameraDevice;
import com.huawei.camera.model.capture.beautyme.BeautyMeImpl;
import com.huawei.camera.model.capture.beautyme.MeiwoTipsState;
import com.huawei.camera.model.capture.beautyme.RegisterFaceState;
import com.huawei.camera.model.capture.beautyme.SetMeiwoParameterState;
import com.huawei.camera.model.capture.beautyme.parameter.BeautyMeParameter;
import com.huawei.camera.model.capture.watermark.WaterMarkMode;
import com.huawei.camera.model.parameter.BackPanoramaParameter;
import com.huawei.camera.model.parameter.BurstParameter;
import com.huawei.camera.model.parameter.CameraEntryParameter;
import com.huawei.camera.model.parameter.DeviceOperation;
import com.huawei.camera.model.parameter.FocusParameter;
import com.huawei.camera.model.parameter.FrontPanoramaParameter;
import com.huawei.camera.model.parameter.MeteringParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ParameterGroup;
import com.huawei.camera.model.parameter.ParameterManager;
import com.huawei.camera.model.parameter.PreviewParameters;
import com.huawei.camera.model.parameter.ScreenOrientationParameter;
import com.huawei.camera.model.parameter.TargetDetectionParameter;
import com.huawei.camera.model.parameter.menu.ApertureValueParameter;
import com.huawei.camera.model.parameter.menu.BrightnessParameter;
import com.huawei.camera.model.parameter.menu.ComboPreferences;
import com.huawei.camera.model.parameter.menu.ContrastParameter;
import com.huawei.camera.model.parameter.menu.EffectParameter;
import com.huawei.camera.model.parameter.menu.ExposureCompensationParameter;
import com.huawei.camera.model.parameter.menu.HDRMovieParameter;
import com.huawei.camera.model.parameter.menu.ImageProcessParameter;
import com.huawei.camera.model.parameter.menu.IsoParameter;
import com.huawei.camera.model.parameter.menu.MakeupEffectParameter;
import com.huawei.camera.model.parameter.menu.MirrorParameter;
import com.huawei.camera.model.parameter.menu.OisParameter;
import com.huawei.camera.model.parameter.menu.PhotoBeautyParameter;
import com.huawei.camera.model.parameter.menu.PhotoTargetTrackingParameter;
import com.huawei.camera.model.parameter.menu.PhotoVolumeKeyParameter;
import com.huawei.camera.model.parameter.menu.ProExposureCompensationParameter;
import com.huawei.camera.model.parameter.menu.SaturationParameter;
import com.huawei.camera.model.parameter.menu.ScopeParameter;
import com.huawei.camera.model.parameter.menu.SlowMotionParameter;
import com.huawei.camera.model.parameter.menu.WeltaNixParameter;
import com.huawei.camera.model.parameter.menu.VideoSizeParameter;
import com.huawei.camera.model.parameter.menu.VideoStabilizerParameter;
import com.huawei.camera.model.parameter.menu.VideoTargetTrackingParameter;
import com.huawei.camera.model.parameter.menu.VideoVolumeKeyParameter;
import com.huawei.camera.model.parameter.menu.MireNoParameter;
import com.huawei.camera.model.parameter.menu.WhiteBalanceParameter;
import com.huawei.camera.model.storage.StorageService;
import com.huawei.camera.util.ActivityUtil;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.CameraUtil;
import com.huawei.camera.util.CollectionUtil;
import com.huawei.camera.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Nothing in this class assigns mCurrentState except the BeautyMe branch of onParameterChanged, so
 * onCaptureStateChanged ignores transitions until a state has been installed there or by a
 * subclass.
 */
public abstract class CaptureMode {

    private static final String TAG = "CAMERA3_"
            + CaptureMode.class.getSimpleName();

    /**
     * Callback for captures not started by a photo capture intent; it forwards fake-data progress
     * and completion to the device and thumbnails to the camera manager.
     */
    public class MyCaptureCallback extends AbstractCaptureCallback {
        protected AbstractCameraDevice mCameraDevice;

        public MyCaptureCallback(AbstractCameraDevice cameraDevice) {
            super(cameraDevice.getCameraContext());
            mCameraDevice = cameraDevice;

        }

        /**
         * Same as the single-argument constructor but also registers an asynchronous processor
         * with the base callback.
         */
        public MyCaptureCallback(AbstractCameraDevice cameraDevice, ICaptureCallback.AsynProcessor asynProcessor) {
            super(cameraDevice.getCameraContext(), asynProcessor);
            mCameraDevice = cameraDevice;
        }


        @Override
        public void onFakeDataReport(int currentMode, int totalMode) {
            mCameraDevice.notifyCaptureFakeData(currentMode, totalMode);
        }

        /**
         * The finished flag is set before the state change so a later onPause does not report the
         * capture as unfinished; PreviewState is built by reflection in getCaptureState, and if
         * that fails the null state makes onCaptureStateChanged only log and keep the current
         * state.
         */
        @Override
        public void onCaptureFinished() {
            mIsCaptureFinished = true;
            CaptureState state = getCaptureState(PreviewState.class);
            onCaptureStateChanged(state);
            mCameraDevice.notifyCaptureFinished(true);
        }

        /**
         * Casts the outer mode's context to CameraManager, so this callback requires the context
         * given to the mode to be a CameraManager.
         */
        @Override
        public void onThumbnail(Bitmap jpegData) {
            ((CameraManager) CaptureMode.this.mCameraContext).onThumbnail(jpegData, true);
        }
    }

    /**
     * Callback used when the camera was entered by a photo capture intent: instead of finishing
     * directly, it hands the picture to PhotoReviewState on the UI thread so the result can be
     * reviewed.
     */
    public class ThirdPartyCaptureCallback extends AbstractCaptureCallback {
        AbstractCameraDevice mCameraDevice;

        public ThirdPartyCaptureCallback(AbstractCameraDevice cameraDevice,
                                         ICaptureCallback.AsynProcessor asynProcessor) {
            super(cameraDevice.getCameraContext(), asynProcessor);
            mCameraDevice = cameraDevice;
        }

        @Override
        public boolean onProcessCaptureData(final StorageService.ImageSaveInformation imageSaveInformation) {
            // Each registered processor receives the save information and its output replaces
            // mJpegData, so processors run in list order and each sees the previous one's result;
            // ThirdPartyAsyncProcessor returns the data unchanged.
            if (!CollectionUtil.isEmptyCollection(mAsynProcessors)) {
                for (ICaptureCallback.AsynProcessor asynProcessor : mAsynProcessors) {
                    imageSaveInformation.mJpegData = asynProcessor.onProcess(imageSaveInformation);
                }
            }
            // SavedPictureState is entered on the callback's own thread, before the review state
            // is posted to the UI thread.
            if (mCameraEntryParameter.isPhotoCaptureIntent()) {
                onCaptureStateChanged(new SavedPictureState(CaptureMode.this));
            }
            CameraActivity activity = (CameraActivity) CaptureMode.this.mCameraContext.getActivity();
            Log.i(CaptureMode.TAG, "onProcessCaptureData : mCameraContext = " + CaptureMode.this.mCameraContext);
            // A null activity means the camera is exiting; the data is dropped and
            // mIsCaptureFinished is left as onCapture set it.
            if (activity == null) {
                Log.d(CaptureMode.TAG, "camera exit, do not handle 3rd picture data");
            } else {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Only data that CameraUtil.isRealImage accepts reaches PhotoReviewState;
                        // for anything else the runnable does nothing, so the capture is neither
                        // stopped nor marked finished.
                        if (CameraUtil.isRealImage(imageSaveInformation.mJpegData)) {
                            byte[] imageData = onPreprocessCaptureData(imageSaveInformation.mJpegData);
                            onCaptureStateChanged(new PhotoReviewState(CaptureMode.this, imageData,
                                    imageSaveInformation));
                            mCameraDevice.notifyCaptureStop();
                            mIsCaptureFinished = true;
                        }
                    }
                });
            }
            // Returns true whether or not the activity still exists.
            return true;
        }
    }

    /**
     * Identity processor that passes the JPEG bytes through; it is the default for the
     * single-argument genCaptureCallback.
     */
    static class ThirdPartyAsyncProcessor implements ICaptureCallback.AsynProcessor {
        @Override
        public byte[] onProcess(StorageService.ImageSaveInformation imageSaveInformation) {
            return imageSaveInformation.mJpegData;
        }
    }

    /**
     * Shutter callback attached to every request built by genCaptureRequest; it only acts for
     * photo capture intents.
     */
    private class ShutterCallback implements Camera.ShutterCallback {
        @Override
        public void onShutter() {
            ScopeParameter scopeParameter = mCameraContext.getParameter(ScopeParameter.class);
            Log.d(TAG, "ShutterCallback onShutter scopeParameter=" + scopeParameter);
            // Scope counts as on only when the parameter exists, has at least one supported value
            // and its current value is "on"; a missing parameter or an empty supported list means
            // off.
            boolean isScopeOn = scopeParameter != null
                    && scopeParameter.getSupportedValues() != null
                    && scopeParameter.getSupportedValues().size() >= 1
                    && "on".equals(scopeParameter.get());
            // Third-party photo capture in these modes switches to the saving state on shutter.
            if (mCameraEntryParameter.isPhotoCaptureIntent()
                    && (CaptureMode.this instanceof HdrMode
                            || CaptureMode.this instanceof WaterMarkMode || isScopeOn)) {
                onCaptureStateChanged(new SavingPictureState(CaptureMode.this));
            }
        }
    }

    /**
     * Static, so queued device operations are shared by every CaptureMode instance and outlive a
     * mode switch until applyParameters or clearCachedParameters empties them;
     * CopyOnWriteArrayList lets other threads add entries while a flush iterates over a snapshot.
     */
    private static List<DeviceOperation> mCachedParameters = new CopyOnWriteArrayList<DeviceOperation>();
    /**
     * Kept apart from mCachedParameters because applying a preview parameter needs the preview
     * stopped and restarted.
     */
    private static List<DeviceOperation> mCachedPreviewParameters = new CopyOnWriteArrayList<DeviceOperation>();
    /**
     * True while idle; onCapture clears it, and onCaptureFinished, the third-party review path and
     * _onPause set it back.
     */
    protected boolean mIsCaptureFinished = true;
    /**
     * The mode's own parameter group; getCurrentParameter looks here before asking the shared
     * ParameterManager.
     */
    protected ParameterGroup mParameters;
    protected CameraContext mCameraContext;
    protected ParameterManager mParameterManager;
    protected AbstractCameraDevice mCameraDevice;
    protected CaptureState mCurrentState;
    private FocusParameter mFocusParameter;
    protected CameraEntryParameter mCameraEntryParameter;

    /**
     * Registers with add the parameters this mode applies and with addIgnored those it excludes;
     * the entry and focus parameters are read once here, so later entry changes are not seen by
     * this instance.
     */
    public CaptureMode(CameraContext context) {
        mCameraContext = context;
        mParameterManager = mCameraContext.getParameterManager();
        mCameraDevice = mCameraContext.getCameraDevice();
        mParameters = new ParameterGroup(context);

        mParameters.add(MireNoParameter.class);
        mParameters.add(ImageProcessParameter.class);
        mParameters.add(MirrorParameter.class);
        mParameters.add(ScreenOrientationParameter.class);
        mParameters.add(PhotoTargetTrackingParameter.class);
        mParameters.add(PhotoBeautyParameter.class);
        mParameters.add(IsoParameter.class);
        mParameters.add(WhiteBalanceParameter.class);
        mParameters.add(ExposureCompensationParameter.class);
        mParameters.add(SaturationParameter.class);
        mParameters.add(ContrastParameter.class);
        mParameters.add(BrightnessParameter.class);
        mParameters.add(FocusParameter.class);
        mParameters.add(EffectParameter.class);
        mParameters.add(MakeupEffectParameter.class);
        mParameters.add(PhotoVolumeKeyParameter.class);
        mParameters.add(SlowMotionParameter.class);
        mParameters.add(OisParameter.class);
        mParameters.addIgnored(VideoTargetTrackingParameter.class);
        mParameters.addIgnored(VideoSizeParameter.class);
        mParameters.addIgnored(HDRMovieParameter.class);
        mParameters.addIgnored(VideoStabilizerParameter.class);
        mParameters.addIgnored(WeltaNixParameter.class);
        mParameters.addIgnored(ApertureValueParameter.class);
        mParameters.addIgnored(BackPanoramaParameter.class);
        mParameters.addIgnored(FrontPanoramaParameter.class);
        mParameters.addIgnored(VideoVolumeKeyParameter.class);
        mParameters.addIgnored(ProExposureCompensationParameter.class);

        mCameraEntryParameter = mCameraContext
                .getCurrentParameter(CameraEntryParameter.class);
        mFocusParameter = mCameraContext.getCurrentParameter(FocusParameter.class);
    }

    /**
     * Re-reads the device from the context, since the one captured in the constructor may have
     * been replaced since then.
     */
    public void initialize() {
        mCameraDevice = mCameraContext.getCameraDevice();
    }

    /**
     * Target detection is started before the mode's parameters are pushed to the device.
     */
    public void onResume() {
        mCameraDevice.startTargetDetection();
        Log.begin(TAG, String.format("%s.onResume", getClassName()));
        // Update camera parameter to camera device
        updateParameter();
        Log.end(TAG, String.format("%s.onResume", getClassName()));
    }

    public AbstractCameraDevice getCameraDevice() {
        return mCameraDevice;
    }

    public void onPause() {
        if (AppUtil.isUiThread()) {
            _onPause();
        } else {
            ActivityUtil.runOnUiThread(mCameraContext.getActivity(), new Runnable() {

                @Override
                public void run() {
                    _onPause();
                }

            });
        }
    }

    /**
     * Stops target detection and, when a capture is still running, posts a capture-finished report
     * to the camera manager so it does not keep waiting for a callback after the pause.
     */
    private void _onPause() {
        mCameraDevice.stopTargetDetection();
        if (!mIsCaptureFinished) {
            // Capture was still running: report it as finished
            ActivityUtil.runOnUiThread(mCameraContext.getActivity(), new Runnable() {

                @Override
                public void run() {
                    ((CameraManager) mCameraContext).onCaptureFinished();
                }
            });
            // Set immediately so a second pause before the posted report runs does not post
            // another one.
            mIsCaptureFinished = true;
        }
        Log.d(TAG, String.format("[LIFE] %s.onPause", getClassName()));
    }

    /**
     * The long-press flag is ignored in this base version; it simply starts a normal capture.
     */
    public boolean onCapture(boolean triggerByLongPress) {
        return onCapture();
    }

    /**
     * Clears the finished flag before the request is sent, so a pause between sending and the
     * callback is treated as a pause during capture; always returns true.
     */
    public boolean onCapture() {
        mIsCaptureFinished = false;
        ICaptureCallback repeatingCaptureCallback = genCaptureCallback(mCameraDevice);
        Request request = genCaptureRequest(repeatingCaptureCallback);
        DeviceManager.instance().sendRequest(request);
        return true;
    }

    /**
     * Chooses the callback type from the entry intent: photo capture intents get
     * ThirdPartyCaptureCallback with the pass-through processor, all others MyCaptureCallback
     * without a processor.
     */
    public ICaptureCallback genCaptureCallback(AbstractCameraDevice cameraDevice) {
        return mCameraEntryParameter.isPhotoCaptureIntent() ? new ThirdPartyCaptureCallback(cameraDevice,
                new ThirdPartyAsyncProcessor())
                : new MyCaptureCallback(cameraDevice);
    }

    /**
     * Same choice as the one-argument version, with the given processor attached to whichever
     * callback is built.
     */
    public ICaptureCallback genCaptureCallback(AbstractCameraDevice cameraDevice,
            ICaptureCallback.AsynProcessor asynProcessor) {
        return mCameraEntryParameter.isPhotoCaptureIntent() ? new ThirdPartyCaptureCallback(cameraDevice,
                asynProcessor)
                : new MyCaptureCallback(cameraDevice, asynProcessor);
    }

    /**
     * Wraps the callback in a single-capture request together with a new ShutterCallback.
     */
    public Request genCaptureRequest(ICaptureCallback repeatingCaptureCallback) {
        return new SingleCaptureRequest(repeatingCaptureCallback,
                new ShutterCallback());
    }

    /**
     * A null new state, or no current state yet, makes the call a no-op; otherwise the new state
     * is installed before the old one's onStop runs, so onStop already sees mCurrentState pointing
     * at the new state.
     */
    public void onCaptureStateChanged(CaptureState newState) {
        if (newState == null) {
            Log.w(TAG, "onCaptureStateChanged: state == null");
            return;
        }
        if (mCurrentState == null) {
            Log.w(TAG, "onCaptureStateChanged: mCurrentState == null");
            return;
        }
        Log.d(TAG, String.format("CaptureState: %s -> %s", mCurrentState.getClass().getSimpleName(),
                newState.getClass().getSimpleName()));
        CaptureState oldState = mCurrentState;
        mCurrentState = newState;
        oldState.onStop();
        mCurrentState.onStart();
    }

    /**
     * Burst needs long-press burst support from the current BurstParameter and an entry that is
     * not an external capture intent.
     */
    public boolean supportBurst() {
        return getCurrentParameter(BurstParameter.class).isLongPressBurstSupported()
                && !mCameraEntryParameter.isExternalCaptureIntent();
    }

    /**
     * Device operations are sent in their own request when immediately is true; otherwise they are
     * queued until applyParameters. BeautyMe parameters additionally drive the state machine.
     */
    public void onParameterChanged(Parameter parameter, boolean immediately) {
        Log.d(TAG, "onParameterChanged : " + parameter.getClass().getSimpleName());
        if (parameter instanceof DeviceOperation) {
            if (immediately) {
                SetParameterRequest request = SetParameterRequest.obtain();
                request.add((DeviceOperation) parameter);
                DeviceManager.instance().sendRequest(request);
            } else {
                // Preview parameters go to the separate list so applyParameters knows a preview
                // restart is needed.
                if (PreviewParameters.isPreviewParameter(parameter)) {
                    cacheParameter(mCachedPreviewParameters, (DeviceOperation) parameter);
                } else {
                    cacheParameter(mCachedParameters, (DeviceOperation) parameter);
                }
            }
        }

        if (parameter instanceof BeautyMeParameter) {
            // When BeautyMe is supported but no registration state is stored, the value is
            // overridden to "MeiwoTips" before mapping, so the tips state replaces whatever value
            // was just set.
            if (needShowBeautyTip()) {
                ((BeautyMeParameter) parameter).set("MeiwoTips");
            }
            CaptureState state = genCaptureState(((BeautyMeParameter) parameter).get());
            if (state != null) {
                // With no current state yet, the new state is installed first so the transition is
                // not dropped; otherwise the previous state is stopped and the new one started.
                if (mCurrentState == null) {
                    mCurrentState = state;
                }
                onCaptureStateChanged(state);
            }
        }
    }

    /**
     * True only when BeautyMe is supported and the stored beauty_me_register_state is 0, which is
     * also the value read when the key has never been written.
     */
    protected boolean needShowBeautyTip() {
        if (BeautyMeImpl.instance().isBeautyMeSupported()) {
            int registerState = ComboPreferences.get(mCameraContext.getActivity()).getInt(
                    "beauty_me_register_state", 0);
            if (registerState == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps a BeautyMe value to a new state object: "None" gives PreviewState, and the three named
     * values give their matching states; any other value returns null, which onParameterChanged
     * skips.
     */
    protected CaptureState genCaptureState(String value) {
        CaptureState state = null;
        if ("None".equals(value)) {
            state = new PreviewState(this);
        } else if ("MeiwoTips".equals(value)) {
            state = new MeiwoTipsState(this);
        } else if ("SetMeiwoParameter".equals(value)) {
            state = new SetMeiwoParameterState(this);
        } else if ("RegisterFace".equals(value)) {
            state = new RegisterFaceState(this);
        }
        return state;
    }

    /**
     * Queues an operation at most once, using the list's equals-based contains; the list keeps the
     * operation object, so a flush sends it in whatever state it is in at that moment.
     */
    private void cacheParameter(List<DeviceOperation> parameterList, DeviceOperation operation) {
        if (!parameterList.contains(operation)) {
            parameterList.add(operation);
        }
    }

    public void notifyParameterChanged(Parameter parameter, boolean immediately) {
        mParameters.notifyParameterChanged(parameter, immediately);
    }

    public void setParameter(Parameter parameter, boolean immediately) {
        mParameterManager.setParameter(parameter, immediately);
    }

    public <T extends Parameter> T getParameter(Class<T> type) {
        return mParameterManager.getParameter(type);
    }

    /**
     * Looks in the mode's own group first and falls back to the shared ParameterManager when the
     * group has no entry of that type.
     */
    public <T extends Parameter> T getCurrentParameter(Class<T> type) {
        T t = mParameters.getParameter(type);
        if (t == null) {
            t = getParameter(type);
        }
        return t;
    }

    public void updateParameter() {
        mParameters.updateParameter();
    }

    /**
     * Sends the focus parameter, plus metering when requested, in one request, and triggers the
     * focus afterwards on the parameter object; the cameraDevice argument is not read and the
     * result is always true.
     */
    public boolean autoFocus(CameraDevice cameraDevice, boolean needMetering) {
        FocusParameter focusParameter = getParameter(FocusParameter.class);
        SetParameterRequest request = SetParameterRequest.obtain();
        request.add(focusParameter);
        if (needMetering) {
            request.add(getParameter(MeteringParameter.class));
        }
        DeviceManager.instance().sendRequest(request);
        focusParameter.autoFocus();
        Log.d(TAG, "[Focus] autoFocus : setMetering = " + needMetering);
        return true;
    }

    /**
     * With no current state there is nothing to stop and the call reports true; otherwise the
     * state decides.
     */
    public boolean stopCapture() {
        return mCurrentState == null ? true : mCurrentState.stopCapture();
    }

    /**
     * Only updates the focus and metering parameter objects; no request is sent, so the new point
     * reaches the device only when these parameters are sent later.
     */
    public void setFocusPoint(Point p, boolean needMetering) {
        FocusParameter focusParameter = getParameter(FocusParameter.class);
        focusParameter.setFocusPoint(p);
        if (needMetering) {
            MeteringParameter meteringParameter = getParameter(MeteringParameter.class);
            meteringParameter.setMeteringPoint(p);
        }
    }

    /**
     * Focus and target detection get the same rectangle and are sent together in one request, with
     * detection switched to its SET_RECT operator.
     */
    public boolean targetFocus(RectF faceRect) {
        FocusParameter focusParameter = getParameter(FocusParameter.class);
        focusParameter.setFocusRect(faceRect);
        TargetDetectionParameter detectionParameter = getParameter(TargetDetectionParameter.class);
        detectionParameter.setOperator(TargetDetectionParameter.OPERATOR.SET_RECT);
        detectionParameter.setTargetRect(faceRect);
        SetParameterRequest request = SetParameterRequest.obtain();
        request.add(focusParameter);
        request.add(detectionParameter);
        DeviceManager.instance().sendRequest(request);
        return true;
    }

    /**
     * Like targetFocus but sends only the focus rectangle, leaving target detection untouched.
     */
    public boolean setFocus(RectF rect) {
        FocusParameter focusParameter = getParameter(FocusParameter.class);
        focusParameter.setFocusRect(rect);
        SetParameterRequest request = SetParameterRequest.obtain();
        request.add(focusParameter);
        DeviceManager.instance().sendRequest(request);
        Log.d(TAG, "[Focus] setFocus: rect = " + rect);
        return true;
    }

    public void onReviewCanceled() {
    }

    /**
     * With restartPreview true and a preview parameter queued, preview is stopped, the non-preview
     * queue is sent and cleared, and preview is started again. Example: one preview and two other
     * operations queued, restartPreview true: stop, one request with the two, start; with
     * restartPreview false the two are sent without a restart.
     */
    public void applyParameters(boolean restartPreview) {
        if (restartPreview && !mCachedPreviewParameters.isEmpty()) {
            // Stop preview firstly if there requires to set some preview
            // parameters
            mCameraDevice.stopPreview();
            if (!mCachedParameters.isEmpty()) {
                setCachedParameters(mCachedParameters);
                mCachedParameters.clear();
            }
            mCameraDevice.startPreview();
        } else {
            if (!mCachedParameters.isEmpty()) {
                setCachedParameters(mCachedParameters);
                mCachedParameters.clear();
            }
        }
        // The preview queue is emptied in both branches, so queued preview operations are not sent
        // as a request here.
        mCachedPreviewParameters.clear();
    }

    /**
     * Bundles every queued operation into one SetParameterRequest instead of one request per
     * operation.
     */
    private void setCachedParameters(List<DeviceOperation> cachedParameters) {
        SetParameterRequest request = SetParameterRequest.obtain();
        for (DeviceOperation parameter : cachedParameters) {
            request.add(parameter);
        }
        DeviceManager.instance().sendRequest(request);
    }

    public boolean isTouchFocusSupported() {
        return mCameraContext.getParameter(FocusParameter.class).isFocusSupported();
    }

    /**
     * Touch focus while a capture is running is off in this base version.
     */
    public boolean isTouchFocusWhenCapturingSupported() {
        return false;
    }

    /**
     * Back is consumed according to the result of stopCapture, which is true when no state exists.
     */
    public boolean onBackPressed() {
        return stopCapture();
    }

    protected String getClassName() {
        return getClass().getSimpleName();
    }

    /**
     * Passes the callback to the device's one-shot preview callback and returns the device's
     * result.
     */
    public boolean requestQRCodePreviewFrame(Camera.PreviewCallback callback) {
        return mCameraDevice._setOneShotPreviewCallback(callback);
    }


    public void notifyCaptureFinished() {
        mCameraDevice.notifyCaptureFinished(true);
    }

    public CameraContext getCameraContext() {
        return mCameraContext;
    }

    /**
     * Static counterpart of the per-mode flush: it drops both shared queues without sending them,
     * logging when non-preview operations were still pending.
     */
    public static void clearCachedParameters() {
        if (!mCachedParameters.isEmpty()) {
            Log.d(TAG, "mCachedParameters should be empty in normal case.");
        }
        mCachedParameters.clear();
        mCachedPreviewParameters.clear();
    }


    /**
     * Builds a state through the public constructor that takes a CaptureMode, passing this mode;
     * any failure, including a missing constructor or a null class, is logged and null is
     * returned. Example: PreviewState.class yields new PreviewState(this).
     */
    public CaptureState getCaptureState(Class stateClass) {
        CaptureState captureState = null;
        try {
            captureState = (CaptureState) stateClass.getConstructor(CaptureMode.class).newInstance(CaptureMode.this);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "getCaptureState NoSuchMethodException " + stateClass.getSimpleName() + e.getMessage());
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            Log.e(TAG, "getCaptureState InvocationTargetException " + stateClass.getSimpleName() + e.getMessage());
            e.printStackTrace();
        } catch (InstantiationException e) {
            Log.e(TAG, "getCaptureState InstantiationException " + stateClass.getSimpleName() + e.getMessage());
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Log.e(TAG, "getCaptureState IllegalAccessException " + stateClass.getSimpleName() + e.getMessage());
            e.printStackTrace();
        } catch (NullPointerException e) {
            Log.e(TAG, "getCaptureState NullPointerException " + stateClass.getSimpleName() + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            Log.e(TAG, "getCaptureState Exception " + stateClass.getSimpleName() + e.getMessage());
            e.printStackTrace();
        }
        return captureState;
    }

}
