/*
 * Adapts an android.hardware.Camera to the ICamera interface, and open creates the device and
 * wraps it in HuaweiCameraStub. It keeps one cached Parameters object. Most setters change only
 * that cache, and changes reach the driver only when setParameters pushes it; updateParameters and
 * a few setters reload it from the driver. Callbacks for preview, face detection and autofocus
 * moves are wrapped in forwarders bound to the DeviceManager camera callback handler before they
 * are registered. Video recording goes through a Recorder created lazily by openRecorder, which
 * must run before setRecorderParameters, startRecording and stopRecording.
 */
package com.huawei.camera.device.camera1;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.Area;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.AutoFocusMoveCallback;
import android.hardware.Camera.ErrorCallback;
import android.hardware.Camera.FaceDetectionListener;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.location.Location;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;

import com.huawei.camera.device.CameraDisabledException;
import com.huawei.camera.device.CameraHardwareException;
import com.huawei.camera.device.DeviceManager;
import com.huawei.camera.device.ICamera;
import com.huawei.camera.device.callback.CallbackForward;
import com.huawei.camera.device.callback.CallbackForward.AFMoveCallbackForward;
import com.huawei.camera.device.callback.CallbackForward.FaceDetectionCallbackForward;
import com.huawei.camera.device.callback.CallbackForward.PreviewCallbackForward;
import com.huawei.camera.device.postcamera.PostCamera2;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.camera.CameraErrorCallback;
import com.huawei.camera.testhelper.HDTest;
import com.huawei.camera.util.ApiHelper;
import com.huawei.camera.util.AssertUtil;
import com.huawei.camera.util.CameraUtil;
import com.huawei.camera.util.CustomConfigurationUtil;
import com.huawei.camera.util.Log;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Abstract with a protected constructor, so callers get instances through open, which builds a
 * HuaweiCameraStub, or through subclasses.
 */
public abstract class AndroidCamera implements ICamera {
    private static final String TAG = "CAMERA3_" + AndroidCamera.class.getSimpleName();

    protected int mCameraId;
    protected Camera mCamera;
    /**
     * Cached parameter set used by nearly all getters and setters. It holds the driver's values
     * from construction and can differ from the driver until setParameters pushes it or
     * updateParameters, setSceneMode or setAutoExposureLock reload it.
     */
    protected Camera.Parameters mParameters;

    /**
     * Forwarder most recently registered by one of the three preview-callback setters, or null;
     * cancelPreviewCallback compares its wrapped callback against the one it is given.
     */
    private CallbackForward.PreviewCallbackForward mCurCallbackForward = null;
    /**
     * Null until openRecorder runs, and set back to null by stopRecording.
     */
    private Recorder mRecorder;

    protected AndroidCamera(Camera camera, int cameraId) {
        mCamera = camera;
        mCameraId = cameraId;
        // Snapshot taken once here; later driver-side changes are not seen until updateParameters.
        mParameters = camera.getParameters();
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static ICamera open(int cameraId, CameraErrorCallback errorCallback) {
        // Returns null in two cases, each reported through errorCallback first: device policy
        // disables cameras, or Camera.open throws. errorCallback must be non-null because it is
        // used before any check.
        ICamera androidCamera = null;
        Log.begin(TAG, "AndroidCamera.open");
        if (isCameraDisabled(errorCallback)) {
            errorCallback.onException(new CameraDisabledException());
        } else {
            Camera camera = null;
            try {
                camera = Camera.open(cameraId);
            } catch (Exception ex) {
                errorCallback.onException(new CameraHardwareException(ex));
                // Returns null here without building a wrapper.
                return androidCamera;
            }
            Log.end(TAG, "AndroidCamera.open");
            // The concrete type is always HuaweiCameraStub, so its face-detection overrides apply
            // to every camera opened through this method.
            androidCamera = new HuaweiCameraStub(camera, cameraId);
        }
        return androidCamera;
    }

    private static boolean isCameraDisabled(CameraErrorCallback errorCallback) {
        CameraContext cameraContext = errorCallback.getCameraContext();
        Activity activity = cameraContext.getActivity();
        // True only when the API level has the policy query, an Activity is present, and a device
        // admin disables cameras; passing null to getCameraDisabled asks across all admins. With
        // no Activity the camera is treated as enabled.
        return (ApiHelper.HAS_GET_CAMERA_DISABLED && activity != null && ((DevicePolicyManager) activity
                .getSystemService(Context.DEVICE_POLICY_SERVICE)).getCameraDisabled(null));
    }

    @Override
    public int getCameraId() {
        return mCameraId;
    }

    @Override
    public Camera getAndroidCamera() {
        return mCamera;
    }

    @Override
    public void setPreviewTexture(SurfaceTexture surfaceTexture) {
        try {
            Log.d(TAG, "setPreviewTexture:" + surfaceTexture);
            mCamera.setPreviewTexture(surfaceTexture);
        } catch (IOException e) {
            // The IOException is logged and swallowed, so callers get no signal that the preview
            // surface was not attached.
            Log.e(TAG, String.format("setPreviewTexture got exception msg: %s", e.getMessage()));
        }
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    @Override
    public void setDisplayOrientation(int degrees) {
        mCamera.setDisplayOrientation(degrees);
    }

    @Override
    public void release() {
        Log.d(TAG, "release.");
        Log.begin(TAG, "AndroidCamera.release");
        // A front camera maps to 1 and any other id maps to 0 for the torch call, which runs
        // before mCamera.release() because the Camera object cannot be used after release.
        int camerID = CameraUtil.isFrontCamera(mCameraId) ? 1 : 0;
        PostCamera2.switchOffTorchMode(camerID);
        mCamera.release();
        Log.end(TAG, "AndroidCamera.release");
    }

    @Override
    public void takePicture(ShutterCallback shutter, PictureCallback raw, PictureCallback jpeg) {
        Log.d(TAG, "takePicture.");
        // In auto-test configuration only the shutter callback is wrapped in
        // HDTest.TestShutterCallback; raw and jpeg pass through unchanged either way.
        if (CustomConfigurationUtil.isAutoTest()) {
            mCamera.takePicture(new HDTest.TestShutterCallback(shutter), raw, jpeg);
        } else {
            mCamera.takePicture(shutter, raw, jpeg);
        }
    }

    @Override
    public void startPreview(ErrorCallback cb) {
        Log.begin(TAG, "AndroidCamera.startPreview");
        // The error callback is registered before starting, so driver errors raised during or
        // after start reach cb.
        mCamera.setErrorCallback(cb);
        try {
            mCamera.startPreview();
        } catch (RuntimeException ex) {
            Log.e(TAG, "AndroidCamera.startPreview failed");
        }
        Log.end(TAG, "AndroidCamera.startPreview");
    }

    @Override
    public void stopPreview() {
        Log.d(TAG, "stopPreview.");
        Log.begin(TAG, "AndroidCamera.stopPreview");
        mCamera.stopPreview();
        Log.end(TAG, "AndroidCamera.stopPreview");
    }

    @Override
    public Parameters getParameters() {
        // Returns a fresh copy from the driver, not the mParameters cache. A caller that wants
        // later setters to act on it must assign it back to mParameters, as setSceneMode does.
        return mCamera.getParameters();
    }

    @Override
    public void setParameters() {
        Log.d(TAG, "setParameters.");
        try {
			mCamera.setParameters(mParameters);
			// These keys are removed only after a successful push, so they are sent once and later
			// pushes omit them unless they are set again. If setParameters throws, the removal is
			// skipped and they stay for the next push.
			mParameters.remove("hw-dual-primary-mode");
			mParameters.remove("hw-capture-prepare");
		} catch (Exception e) {
			Log.e(TAG, "set parameter got a Exception", e);
		}
        Log.d(TAG, String.format("setParameters exit"));
    }

    @Override
    public void unlock() {
        mCamera.unlock();
    }

    @Override
    public void lock() {
        mCamera.lock();
    }

    @Override
    public void autoFocus(AutoFocusCallback cb) {
        Log.d(TAG, "[focus] autoFocus.");
        mCamera.autoFocus(cb);
    }

    @Override
    public void cancelAutoFocus() {
        Log.d(TAG, "[focus] cancelAutoFocus.");
        mCamera.cancelAutoFocus();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void startFaceDetection() {
        mCamera.startFaceDetection();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void stopFaceDetection() {
        mCamera.stopFaceDetection();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void setFaceDetectionListener(FaceDetectionListener listener) {
        Log.d(TAG, "setFaceDetectionListener.");
        FaceDetectionListener listenerForward = null;
        // A null listener passes null through, which clears the registration instead of wrapping
        // anything.
        if (listener != null) {
            listenerForward = FaceDetectionCallbackForward.getNewInstance(DeviceManager.instance()
                    .getCameraCallbackHandler(), listener);
        }
        mCamera.setFaceDetectionListener(listenerForward);
    }

    @TargetApi(16)
    @Override
    public void setAutoFocusMoveCallback(AutoFocusMoveCallback callback) {
        AutoFocusMoveCallback callbackForward = null;
        if (callback != null) {
            callbackForward = AFMoveCallbackForward.getNewInstance(DeviceManager.instance()
                    .getCameraCallbackHandler(), callback);
        }
        mCamera.setAutoFocusMoveCallback(callbackForward);
    }

    @Override
    public void addCallbackBuffer(byte[] callbackBuffer) {
        Log.d(TAG, "addCallbackBuffer");
        mCamera.addCallbackBuffer(callbackBuffer);
    }

    @Override
    public void setPreviewCallbackWithBuffer(PreviewCallback cb) {
        Log.d(TAG, "setPreviewCallbackWithBuffer : " + cb);
        PreviewCallbackForward cbForward = null;
        if (cb != null) {
            cbForward = PreviewCallbackForward.getNewInstance(DeviceManager.instance()
                    .getCameraCallbackHandler(), cb);
        }
        // Stored for cancelPreviewCallback. A null cb stores null, which makes a later cancel do
        // nothing.
        mCurCallbackForward = cbForward;
        mCamera.setPreviewCallbackWithBuffer(cbForward);
    }

    @Override
    public void setPreviewCallback(PreviewCallback cb) {
        Log.d(TAG, "setPreviewCallback : " + cb);
        PreviewCallbackForward cbForward = null;
        if (cb != null) {
            cbForward = PreviewCallbackForward.getNewInstance(DeviceManager.instance()
                    .getCameraCallbackHandler(), cb);
        }
        mCurCallbackForward = cbForward;
        mCamera.setPreviewCallback(cbForward);
    }

    @Override
    public void setOneShotPreviewCallback(PreviewCallback cb) {
        Log.d(TAG, "setOneShotPreviewCallback = " + cb);
        PreviewCallbackForward cbForward = null;
        if (cb != null) {
            cbForward = PreviewCallbackForward.getNewInstance(DeviceManager.instance()
                    .getCameraCallbackHandler(), cb);
        }
        mCurCallbackForward = cbForward;
        mCamera.setOneShotPreviewCallback(cbForward);
    }

    @Override
    public void cancelPreviewCallback(PreviewCallback cb) {
        Log.d(TAG, "cancelPreviewCallback called " + cb);
        // Cancels only when cb is the callback wrapped by the current forwarder. A different or
        // stale cb, or no registered forwarder, leaves everything unchanged.
        if (mCurCallbackForward != null && mCurCallbackForward.getCallback() == cb) {
            Log.d(TAG, "cancelPreviewCallback " + cb);
            // Clears through the one-shot setter no matter which of the three setters registered
            // the forwarder.
            mCamera.setOneShotPreviewCallback(null);
            mCurCallbackForward = null;
        }
    }

    @Override
    public void setAutoWhiteBalanceLock(Boolean toggle) {
        mParameters.setAutoWhiteBalanceLock(toggle);
    }

    @Override
    public int getPreviewFormat() {
        return mParameters.getPreviewFormat();
    }

    @Override
    public boolean isAutoWhiteBalanceLockSupported() {
        // Reads the raw string key, so if the driver omits it the result is false.
        return "true".equals(mParameters.get("auto-whitebalance-lock-supported"));
    }

    @Override
    public boolean isAutoExposuresLockSupported() {
        return "true".equals(mParameters.get("auto-exposure-lock-supported"));
    }

    @Override
    public void setAutoExposureLock(Boolean toggle) {
        Log.i(TAG, "setAutoExposureLock = " + toggle);
        // Locking pushes and reloads the pending cache first, then sets the lock only in the
        // cache, so the lock reaches the driver on the next setParameters. Unlocking sets the
        // cache first and then pushes and reloads, so the unlock takes effect at once.
        if(toggle){
                setParameters();
                mParameters = getParameters();
        }
        mParameters.setAutoExposureLock(toggle);
        if(!toggle){
                setParameters();
                mParameters = getParameters();
        }
    }

    @Override
    public int getMinExposureCompensation() {
        return mParameters.getMinExposureCompensation();
    }

    @Override
    public int getMaxExposureCompensation() {
        return mParameters.getMaxExposureCompensation();
    }

    @Override
    public float getExposureCompensationStep() {
        return mParameters.getExposureCompensationStep();
    }

    @Override
    public void setExposureCompensation(int value) {
        Log.d(TAG, "setExposureCompensation: " + value);
        // Cache only; the driver sees the new value on the next setParameters.
        mParameters.setExposureCompensation(value);
    }

    @Override
    public List<String> getSupportedWhiteBalance() {
        return mParameters.getSupportedWhiteBalance();
    }

    @Override
    public void setWhiteBalance(String whiteBalance) {
        Log.d(TAG, "setWhiteBalance: " + whiteBalance);
        mParameters.setWhiteBalance(whiteBalance);
        // Drops any hw-sensor-wb entry so that only the standard white-balance mode goes out with
        // the next push.
        mParameters.remove("hw-sensor-wb");
    }

    @Override
    public void addRawImageCallbackBuffer(byte[] mCameraRwaPictureBuff) {
        // Goes straight to the Camera object and does not touch the cache.
        mCamera.addRawImageCallbackBuffer(mCameraRwaPictureBuff);
    }

    @Override
    public List<Size> getSupportedPreviewSizes() {
        return mParameters.getSupportedPreviewSizes();
    }

    @Override
    public List<Size> getSupportedPictureSizes() {
        return mParameters.getSupportedPictureSizes();
    }

    @Override
    public List<String> getSupportedSceneModes() {
        return mParameters.getSupportedSceneModes();
    }

    @Override
    public void setRotation(int orientation) {
        mParameters.setRotation(orientation);
    }

    @Override
    public void setFocusMode(String focusMode) {
        Log.d(TAG, "setFocusMode : " + focusMode);
        mParameters.setFocusMode(focusMode);
    }

    @Override
    public void setFlashMode(String flashMode) {
        Log.d(TAG, "setFlashMode : " + flashMode);
        mParameters.setFlashMode(flashMode);
    }

    @Override
    public List<String> getSupportedFocusModes() {
        return mParameters.getSupportedFocusModes();
    }

    @Override
    public List<String> getSupportedFlashModes() {
        List<String> flashModes = mParameters.getSupportedFlashModes();
        // A list holding only off is reported as null, the same as no flash support. For example,
        // [off] gives null, while [off, on] is returned unchanged.
        if (flashModes != null
                && (flashModes.size() == 1 && Parameters.FLASH_MODE_OFF.equals(flashModes.get(0)))) {
            flashModes = null;
        }
        return flashModes;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void setRecordingHint(boolean hint) {
        Log.d(TAG, "setRecordingHint : " + hint);
        mParameters.setRecordingHint(hint);
    }

    @Override
    public boolean getRecordingHint() {
        // Reads the raw key; an absent key or any value other than true gives false.
        return "true".equals(mParameters.get("recording-hint"));
    }

    @Override
    public void setPreviewSize(int width, int height) {
        mParameters.setPreviewSize(width, height);
    }

    @Override
    public void setPictureSize(int width, int height) {
        mParameters.setPictureSize(width, height);
    }

    @Override
    public void setVideoSize(int width, int height) {
        // Sent as a raw string key. Locale.ENGLISH keeps ASCII digits, so 1920 and 1080 become
        // 1920x1080.
        mParameters.set("video-size",
                String.format(Locale.ENGLISH, "%dx%d", width, height));
    }

    @Override
    public void setSceneMode(String sceneMode) {
        Log.e(TAG, "setSceneModesetSceneMode:" + sceneMode);
        Log.e(TAG, "setSceneModesetWB1:" + mParameters.getWhiteBalance());
        // Unlike most setters, this pushes the whole cache at once and reloads it. Driver-side
        // changes caused by the scene mode, such as the white balance logged before and after,
        // then show up in mParameters.
        mParameters.setSceneMode(sceneMode);
        
        setParameters();
        mParameters = getParameters();
        
        Log.e(TAG, "setSceneModesetWB2:" + mParameters.getWhiteBalance());
    }

    @Override
    public void setPreviewFrameRate(int fps) {
        Log.d(TAG, "setPreviewFrameRate : " + fps);
        mParameters.setPreviewFrameRate(fps);
    }

    @Override
    public List<Integer> getSupportedPreviewFrameRates() {
        return mParameters.getSupportedPreviewFrameRates();
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void setFocusAreas(List<Area> focusAreas) {
        Log.d(TAG, "setFocusAreas " + CameraUtil.areasToString(focusAreas));
        mParameters.setFocusAreas(focusAreas);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void setMeteringAreas(List<Area> meteringAreas) {
        Log.d(TAG, "setMeteringAreas " + CameraUtil.areasToString(meteringAreas));
        mParameters.setMeteringAreas(meteringAreas);
    }

    @Override
    public int getMaxNumMeteringAreas() {
        return mParameters.getMaxNumMeteringAreas();
    }

    @Override
    public void updateParameters() {
        // Replaces the cache with the driver's current values and discards any cached changes that
        // setParameters has not yet pushed.
        mParameters = mCamera.getParameters();
    }

    @Override
    public List<Integer> getZoomRatios() {
        return mParameters.getZoomRatios();
    }

    @Override
    public int getMaxZoom() {
        return mParameters.getMaxZoom();
    }

    @Override
    public boolean isZoomSupported() {
        return mParameters.isZoomSupported();
    }

    @Override
    public void setZoom(int value) {
        mParameters.setZoom(value);
    }

    @Override
    public void setGPSParameter(Location loc) {
        // Clears earlier GPS fields first, so a null location, or one without coordinates, leaves
        // no latitude or longitude in the cache.
        mParameters.removeGpsData();
        if (loc != null) {
            double lat = loc.getLatitude();
            double lon = loc.getLongitude();
            // A fix at exactly 0.0, 0.0 counts as no position; for example, lat 0.0 and lon 0.0
            // skip all coordinate, method and altitude fields.
            boolean hasLatLon = (lat != 0.0d) || (lon != 0.0d);

            if (hasLatLon) {
                Log.d(TAG, "Set gps location");
                mParameters.setGpsLatitude(lat);
                mParameters.setGpsLongitude(lon);
                // The provider name is upper-cased with Locale.US, so gps becomes GPS; a null
                // provider would throw here.
                mParameters.setGpsProcessingMethod(loc.getProvider()
                        .toUpperCase(Locale.US));
                if (loc.hasAltitude()) {
                    mParameters.setGpsAltitude(loc.getAltitude());
                } else {
                    // Without an altitude, 0 is written instead of leaving the field unset.
                    mParameters.setGpsAltitude(0);
                }
                if (loc.getTime() != 0) {
                    // Location time is in milliseconds and the parameter takes seconds; for
                    // example, 1500 ms becomes 1 after integer division.
                    long utcTimeSeconds = loc.getTime() / 1000;
                    mParameters.setGpsTimestamp(utcTimeSeconds);
                }
            }
        }
        mParameters.setGpsTimestamp(System.currentTimeMillis() / 1000);
        Log.i(TAG, "System.currentTimeMillis() = " + System.currentTimeMillis() / 1000);
    }

    @Override
    public long getGPSTimestamp() {
        String val = mParameters.get("gps-timestamp");
        // An absent key gives 0, and a non-numeric value makes Long.valueOf throw
        // NumberFormatException.
        return val == null ? 0 : Long.valueOf(val);
    }

    @Override
    public void setJpegQuality(int quality) {
        mParameters.setJpegQuality(quality);
    }

    /** Video Recording **/
    @Override
    public boolean startRecording(MediaRecorder.OnErrorListener errorListener,
            MediaRecorder.OnInfoListener infoListener) {
        boolean startSuccess;
        // openRecorder must have run first; this assertion checks that the lazily created Recorder
        // exists.
        AssertUtil.Assert(mRecorder != null);
        startSuccess = mRecorder.startRecording(errorListener, infoListener);
        // Reloads the cache after the recorder starts so later getters reflect driver-side changes
        // made as recording begins.
        updateParameters();
        return startSuccess;
    }

    @Override
    public void setRecorderParameters(CamcorderProfile profile,
                                      Location loc,
                                      FileDescriptor outFd,
                                      String outFile,
                                      long maxFileSize,
                                      int maxFileDuration,
                                      int rotation) {
        AssertUtil.Assert(mRecorder != null);
        mRecorder.setRecorderParameters(profile, loc, outFd, outFile, maxFileSize,
                maxFileDuration, rotation);
    }

    @Override
    public boolean stopRecording() {
        boolean stopSuccess;
        AssertUtil.Assert(mRecorder != null);
        stopSuccess = mRecorder.stopRecording();
        // The recorder is stopped, released, the camera relocked and parameters reloaded, in that
        // order. mRecorder is cleared last, so the next session needs openRecorder again.
        mRecorder.releaseRecorder();
        lock();
        updateParameters();
        mRecorder = null;
        return stopSuccess;
    }

    @Override
    public void openRecorder() {
        // Keeps an existing Recorder, so repeated calls do not replace one in the middle of a
        // session.
        if (mRecorder == null) {
            mRecorder = new Recorder(this);
        }
    }

    @Override
    public boolean isVideoPauseAndResumeSupported() {
        return Recorder.isVideoPauseResumeSupported();
    }

    @Override
    public void resumeRecording() {
        // Without a Recorder, resume and pause quietly do nothing.
        if (mRecorder != null) {
            mRecorder.resume();
        }
    }

    @Override
    public void pauseRecording() {
        if (mRecorder != null) {
            mRecorder.pause();
        }
    }

    @Override
    public void setVideoStabilization(boolean toggle) {
        Log.d(TAG, "setVideoStabilization: " + toggle);
        mParameters.setVideoStabilization(toggle);
    }

    @Override
    public boolean isVideoStabiliserSupported() {
        return mParameters.isVideoStabilizationSupported();
    }
}
