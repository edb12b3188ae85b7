/*
 * Wraps one Android CameraDevice and its current CameraCaptureSession behind IRealDevice.
 * openCamera hands the open to CameraRetryOpener with an internal device callback; that callback
 * records the opened device and then forwards to the caller's callback. The session-creation
 * methods wrap the caller's session callback in CaptureSessionStateCallback, which stores the
 * session once the framework has configured it. Request methods then submit through that stored
 * session under mSessionLock, returning -1 when there is no session or the framework call throws.
 * Calls must follow this order: openCamera, the device's onOpened, one createCaptureSession
 * variant, onConfigured, then capture or repeating requests.
 */
package com.huawei.camera2.cameraservice.device;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraConstrainedHighSpeedCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.Surface;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.core.SurfaceWrap;
import com.huawei.camera2.impl.cameraservice.DefaultExtendParameters;
import com.huawei.camera2.impl.cameraservice.session.HandlerExecutor;
import com.huawei.camera2.cameraservice.session.SessionParameters;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.GlobalCameraManager;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ReflectClass;
import com.huawei.camera2.utils.ReflectMethod;
import com.huawei.camera2.utils.TempCameraPerformanceRadar;

import java.util.Collection;
import java.util.List;
import java.util.Set;

class RealDeviceSingle implements IRealDevice {
    /**
     * Opener that openCamera delegates to; it receives mDeviceStateCallback rather than the
     * caller's callback, so the device reference is captured here first.
     */
    private final CameraRetryOpener mCameraRetryOpener;
    /**
     * Current session, set by CaptureSessionStateCallback and cleared by closeSession or
     * resetCaptureSession; protected so subclasses can reach it.
     */
    protected CameraCaptureSession mCaptureSession;
    /**
     * Guards the request methods and closeSession against each other, so a session cannot be
     * closed and nulled while a request is being submitted on it.
     */
    private final Object mSessionLock = new Object();
    /**
     * Set in onOpened and cleared in close; every device-level method returns early when it is
     * null.
     */
    private CameraDevice mCameraDevice;
    private SilentCameraCharacteristics mCharacteristics;
    /**
     * Caller's device callback, assigned in openCamera before the opener runs, so it is in place
     * before any device event can arrive.
     */
    private CameraDevice.StateCallback mInDeviceStateCallback;
    private CameraDevice.StateCallback mDeviceStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            mCameraDevice = camera;
            mInDeviceStateCallback.onOpened(camera);
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            mInDeviceStateCallback.onDisconnected(camera);
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            mInDeviceStateCallback.onError(camera, error);
        }

        @Override
        public void onClosed(@NonNull CameraDevice camera) {
            mInDeviceStateCallback.onClosed(camera);
        }
    };

    /**
     * Session callback from the most recent createCaptureSession variant; onConfigured forwards
     * only when the wrapper's callback equals it, so a session requested earlier and configured
     * later does not notify its stale caller.
     */
    private CameraCaptureSession.StateCallback mSateCallback;
    /**
     * Handler on which capture and repeating-request callbacks are delivered; it is separate from
     * the handlers passed to openCamera and to session creation.
     */
    private Handler mHandler;
    /**
     * Reflective handle to CaptureRequest's getTargets, resolved once in the static block and used
     * to skip requests that have no output surfaces.
     */
    private static ReflectMethod getTargets;

    RealDeviceSingle(Handler handler) {
        mHandler = handler;
        mCameraRetryOpener = new CameraRetryOpener();
    }

    static {
        ReflectClass reflectHandler = new ReflectClass("android.hardware.camera2.CaptureRequest");
        getTargets = new ReflectMethod(reflectHandler, "getTargets");
    }

    @Override
    public void openCamera(String cameraId, CameraDevice.StateCallback initRequestAfterOpened, Handler mHandler,
            IOpenCallback mOpenCallback) {
        // Characteristics are fetched before the open starts, so getRequestBuilder can apply
        // defaults as soon as the device is ready. The mHandler parameter hides the field and is
        // only used for device callbacks.
        mCharacteristics = GlobalCameraManager.get().getCameraCharacteristics(cameraId);
        mInDeviceStateCallback = initRequestAfterOpened;
        mCameraRetryOpener.openCamera(cameraId, mDeviceStateCallback, mHandler, mOpenCallback);
    }

    @Override
    public String getId() {
        // Returns null both before the device opens and after close.
        if (mCameraDevice == null) {
            Log.e(getTag(), "CameraDevice is null");
            return null;
        }
        return mCameraDevice.getId();
    }

    @Override
    public void close() {
        // Only the device is closed here; mCaptureSession is left as is, so closeSession must be
        // called separately to drop the session.
        if (mCameraDevice != null) {
            mCameraDevice.close();
            CameraUtil.resetStartStreamTime();
            // Nulling the device makes later createCaptureRequest and session-creation calls
            // return early instead of using a closed device.
            mCameraDevice = null;
        }
    }

    @Override
    public CaptureRequest.Builder createCaptureRequest(int templateType) throws CameraAccessException {
        // Returns null rather than throwing when no device is open; the initPreviewRequest and
        // initCaptureRequest methods pass that null through getRequestBuilder.
        if (mCameraDevice == null) {
            Log.e(getTag(), "CameraDevice is null");
            return null;
        }
        return mCameraDevice.createCaptureRequest(templateType);
    }

    @Override
    public CaptureRequest.Builder createCaptureRequest(int templateType, Set<String> physicalCameraIds)
            throws CameraAccessException {
        if (mCameraDevice == null) {
            Log.e(getTag(), "CameraDevice is null");
            return null;
        }
        return mCameraDevice.createCaptureRequest(templateType, physicalCameraIds);
    }

    @Override
    public int previewFlowCapture(CaptureRequest request, CameraCaptureSession.CaptureCallback captureCallback) {
        // -1 is the "nothing submitted" result; it is returned when there is no session, when the
        // request has no targets, or when submission throws.
        int sequence = -1;
        synchronized (mSessionLock) {
            if (mCaptureSession == null) {
                Log.w(getTag(), "capture  captureSession == null");
                return sequence;
            }
            try {
                @SuppressWarnings("unchecked")
                Collection<Surface> targets = (Collection<Surface>) getTargets.invoke(request);
                // A request with a null or empty target collection is dropped here, so the
                // framework never receives a request without output surfaces.
                if (targets == null || targets.size() == 0) {
                    Log.w(getTag(), "previewFlowCapture cancel because targets of capture request is null");
                    return sequence;
                }
                // A constrained high-speed session accepts only request lists from
                // createHighSpeedRequestList, so the single request is expanded and sent as a
                // burst. The nested call takes mSessionLock again, which Java's reentrant monitors
                // allow.
                if (mCaptureSession instanceof CameraConstrainedHighSpeedCaptureSession) {
                    List<CaptureRequest> mPreviewBuilderList = createHighSpeedRequestList(request);
                    sequence = mCaptureSession.captureBurst(mPreviewBuilderList, captureCallback, mHandler);
                } else {
                    sequence = mCaptureSession.capture(request, captureCallback, mHandler);
                }
            } catch (Exception e) {
                Log.e(getTag(), "CaptureSession capture failed.\n" + e.getMessage());
            }
        }
        return sequence;
    }

    @Override
    public int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback captureCallback) {
        // Submits an already built request as a single capture; the sequence id comes from the
        // session, or -1 on no session or exception.
        int sequence = -1;
        Log.begin(getTag(), "captureSession.capture");
        synchronized (mSessionLock) {
            if (mCaptureSession == null) {
                Log.w(getTag(), "capture  captureSession == null");
                Log.end(getTag(), "capture");
                return sequence;
            }
            try {
                sequence = mCaptureSession.capture(request, captureCallback, mHandler);
            } catch (Exception e) {
                Log.e(getTag(), "CaptureSession capture failed.\n" + e.getMessage());
            }
        }
        Log.end(getTag(), "captureSession.capture");
        return sequence;
    }

    @Override
    public int capture(CaptureRequestBuilder request, CameraCaptureSession.CaptureCallback captureCallback) {
        int sequence = -1;
        Log.begin(getTag(), "captureSession.capture");
        synchronized (mSessionLock) {
            if (mCaptureSession == null) {
                Log.w(getTag(), "capture  captureSession == null");
                Log.end(getTag(), "capture");
                return sequence;
            }
            // The builder is turned into a request inside the lock, through the overridable
            // buildRequest hook.
            CaptureRequest captureRequest = buildRequest(request);
            try {
                // getTargets is resolved again here only for logging; if the reflective call
                // throws, the catch below runs and the capture is not submitted.
                ReflectClass reflectHandler = new ReflectClass("android.hardware.camera2.CaptureRequest");
                ReflectMethod getTargets = new ReflectMethod(reflectHandler, "getTargets");
                Log.i("CSI_RealDeviceSingle", "capture, request.getTargets(): [" + getTargets.invoke(captureRequest) + "]");
                sequence = mCaptureSession.capture(captureRequest, captureCallback, mHandler);
            } catch (Exception e) {
                Log.e(getTag(), "CaptureSession capture failed.\n" + e.getMessage());
            }
        }
        Log.end(getTag(), "captureSession.capture");
        return sequence;
    }

    @Override
    public List<CaptureRequest> createHighSpeedRequestList(CaptureRequest request) throws CameraAccessException {
        // Returns null when there is no session or it is not high-speed; a CameraAccessException
        // from the framework propagates to the caller.
        Log.i(getTag(), "captureSession createHighSpeedRequestList");
        synchronized (mSessionLock) {
            if (mCaptureSession == null) {
                Log.w(getTag(), "createHighSpeedRequestList  captureSession == null");
                return null;
            }
            if (!(mCaptureSession instanceof CameraConstrainedHighSpeedCaptureSession)) {
                Log.w(getTag(), "createHighSpeedRequestList  captureSession do not instanceof " +
                        "CameraConstrainedHighSpeedCaptureSession");
                return null;
            }
            return ((CameraConstrainedHighSpeedCaptureSession) mCaptureSession).createHighSpeedRequestList(request);
        }
    }

    @Override
    public int captureBurst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback listener) {
        // Submits the requests unchanged as a burst on mHandler; any exception is logged and -1 is
        // returned.
        int sequence = -1;
        synchronized (mSessionLock) {
            if (mCaptureSession == null) {
                Log.w(getTag(), "captureBurst  captureSession == null");
                return sequence;
            }
            try {
                sequence = mCaptureSession.captureBurst(requests, listener, mHandler);
            } catch (Exception e) {
                Log.e(getTag(), "CaptureSession captureBurst failed.\n" + e.getMessage());
            }
        }
        return sequence;
    }

    @Override
    public int setRepeatingRequest(CaptureRequest captureRequest, CameraCaptureSession.CaptureCallback callback) {
        // The performance report is sent before the session check, so it fires even when no
        // request is submitted.
        int sequence = -1;
        try {
            TempCameraPerformanceRadar.reportPerformanceRadar("JLID_CAMERA_STARTPREVIEW_BEGIN",
                    "JLID_CAMERA_STARTPREVIEW_BEGIN");
            synchronized (mSessionLock) {
                if (mCaptureSession == null) {
                    Log.w(getTag(), "setRepeatingRequest mCaptureSession == null");
                    return sequence;
                }
                @SuppressWarnings("unchecked")
                Collection<Surface> targets = (Collection<Surface>) getTargets.invoke(captureRequest);
                // Empty or missing targets return -1 without logging, unlike previewFlowCapture.
                if (targets == null || targets.size() == 0) {
                    return sequence;
                }
                Log.d(getTag(), "setRepeatingRequest, request.getTargets(): [" + getTargets.invoke(captureRequest) + "]");
                Log.begin(getTag(), "captureSession.setRepeatingRequest");
                // On success this returns the framework's sequence id. Exceptions, including
                // reflection failures, reach the outer catch and leave -1.
                sequence = mCaptureSession.setRepeatingRequest(captureRequest, callback, mHandler);
                Log.end(getTag(), "captureSession.setRepeatingRequest");
            }
        } catch (Exception e) {
            Log.e(getTag(), "[schedule] CaptureSession setRepeatingRequest failed.\n" + e.getMessage());
        }
        return sequence;
    }

    @Override
    public int setRepeatingRequest(CaptureRequestBuilder request, CameraCaptureSession.CaptureCallback callback) {
        int sequence = -1;
        try {
            TempCameraPerformanceRadar.reportPerformanceRadar("JLID_CAMERA_STARTPREVIEW_BEGIN",
                    "JLID_CAMERA_STARTPREVIEW_BEGIN");
            synchronized (mSessionLock) {
                if (mCaptureSession == null) {
                    Log.w(getTag(), "setRepeatingRequest mCaptureSession == null");
                    return sequence;
                }
                CaptureRequest captureRequest = buildRequest(request);
                @SuppressWarnings("unchecked")
                Collection<Surface> targets = (Collection<Surface>) getTargets.invoke(captureRequest);
                if (targets == null || targets.size() == 0) {
                    return sequence;
                }
                Log.d(getTag(), "setRepeatingRequest, request.getTargets(): [" + getTargets.invoke(captureRequest) + "]");
                Log.begin(getTag(), "captureSession.setRepeatingRequest");
                sequence = mCaptureSession.setRepeatingRequest(captureRequest, callback, mHandler);
                Log.end(getTag(), "captureSession.setRepeatingRequest");
            }
        } catch (Exception e) {
            Log.e(getTag(), "[schedule] CaptureSession setRepeatingRequest failed.\n" + e.getMessage());
        }
        return sequence;
    }

    /**
     * Single point where a CaptureRequestBuilder becomes a CaptureRequest; both builder-based
     * request methods use it, so a subclass can change how requests are built.
     */
    protected CaptureRequest buildRequest(CaptureRequestBuilder request) {
        return request.build();
    }

    @Override
    public int setRepeatingBurst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback listener) {
        // Same guard-and-log pattern as captureBurst, but the burst repeats until stopRepeating or
        // a new repeating request.
        int sequence = -1;
        synchronized (mSessionLock) {
            if (mCaptureSession == null) {
                Log.w(getTag(), "setRepeatingBurst  captureSession == null");
                return sequence;
            }
            try {
                sequence = mCaptureSession.setRepeatingBurst(requests, listener, mHandler);
            } catch (Exception e) {
                Log.e(getTag(), "CaptureSession setRepeatingBurst failed.\n" + e.getMessage());
            }
        }
        return sequence;
    }

    @Override
    public void stopRepeating() {
        // A failure is logged at debug level and swallowed, so callers cannot tell whether
        // repeating actually stopped.
        synchronized (mSessionLock) {
            if (mCaptureSession == null) {
                Log.w(getTag(), "stopRepeating  captureSession == null");
                return;
            }
            try {
                Log.begin(getTag(), "stopRepeating");
                mCaptureSession.stopRepeating();
                Log.end(getTag(), "stopRepeating");
            } catch (Exception e) {
                Log.d(getTag(), "CaptureSession stopRepeating failed.\n" + e.getMessage());
            }
        }
    }

    @Override
    public void abortCaptures() {
        // Only CameraAccessException and IllegalStateException are caught; any other exception
        // from abortCaptures reaches the caller.
        synchronized (mSessionLock) {
            if (mCaptureSession == null) {
                Log.w(getTag(), "abortCaptures  captureSession == null");
                return;
            }
            try {
                Log.begin(getTag(), "abortCaptures");
                mCaptureSession.abortCaptures();
                Log.end(getTag(), "abortCaptures");
            } catch (CameraAccessException | IllegalStateException e) {
                Log.d(getTag(), "CaptureSession abortCaptures failed.\n" + e.getMessage());
            }
        }
    }

    @Override
    public void closeSession() {
        // Closes and nulls the session under the lock, so request methods that run afterwards
        // return -1 instead of using a closed session.
        synchronized (mSessionLock) {
            if (mCaptureSession != null) {
                Log.begin(getTag(), "close");
                mCaptureSession.close();
                Log.end(getTag(), "close");
                mCaptureSession = null;
            }
        }
    }

    @Override
    public boolean isSessionAvailable() {
        // True whenever a session reference is held, from the configure callbacks until
        // closeSession or resetCaptureSession.
        return mCaptureSession != null;
    }

    @Override
    public void createConstrainedHighSpeedCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback,
            Handler handler) throws CameraAccessException {
        // Returns silently when no device is open or the callback is null; the session itself
        // arrives later through CaptureSessionStateCallback on the given handler.
        if (mCameraDevice == null) {
            Log.e(getTag(), "[createSession] CameraDevice is null");
            return;
        }
        if (callback == null) {
            Log.e(getTag(), "[createSession] StateCallback is null");
            return;
        }
        // Recording the callback before creating the session marks it as the latest one that
        // onConfigured will forward to.
        mSateCallback = callback;
        Log.i(getTag(), "[createSession] StateCallback:" + mSateCallback.toString());
        CaptureSessionStateCallback stateCallback = new CaptureSessionStateCallback(callback);
        Log.begin(getTag(), "[createSession] CameraDevice" + ".createConstrainedHighSpeedCaptureSession");
        mCameraDevice.createConstrainedHighSpeedCaptureSession(outputs, stateCallback, handler);
        Log.end(getTag(), "[createSession] CameraDevice" + ".createConstrainedHighSpeedCaptureSession");
    }

    @Override
    public void createCaptureSessionByOutputConfigurations(List<OutputConfiguration> outputConfigurationList,
            CameraCaptureSession.StateCallback callback, Handler handler)
            throws CameraAccessException {
        // Same guards and callback registration as the high-speed variant, but the outputs are
        // described by OutputConfiguration objects.
        if (mCameraDevice == null) {
            Log.e(getTag(), "[createSession] CameraDevice is null");
            return;
        }
        if (callback == null) {
            Log.e(getTag(), "[createSession] StateCallback is null");
            return;
        }
        mSateCallback = callback;
        Log.i(getTag(), "[createSession] StateCallback:" + mSateCallback.toString());
        CaptureSessionStateCallback stateCallback = new CaptureSessionStateCallback(callback);
        Log.begin(getTag(), "[createSession] CameraDevice" + ".createCaptureSessionByOutputConfigurations");
        mCameraDevice.createCaptureSessionByOutputConfigurations(outputConfigurationList, stateCallback, handler);
        Log.end(getTag(), "[createSession] CameraDevice" + ".createCaptureSessionByOutputConfigurations");
    }

    @Override
    public void createCaptureSession(List<Surface> surfaceList, CameraCaptureSession.StateCallback callback,
                                           Handler handler) throws CameraAccessException {
        // Surface-list variant with the same checks, the same latest-callback bookkeeping and the
        // same asynchronous result.
        if (mCameraDevice == null) {
            Log.e(getTag(), "[createSession] CameraDevice is null");
            return;
        }
        if (callback == null) {
            Log.e(getTag(), "[createSession] StateCallback is null");
            return;
        }
        mSateCallback = callback;
        Log.i(getTag(), "[createSession] StateCallback:" + mSateCallback.toString());
        CaptureSessionStateCallback stateCallback = new CaptureSessionStateCallback(callback);
        Log.begin(getTag(), "[createSession] CameraDevice" + ".createCaptureSession");
        mCameraDevice.createCaptureSession(surfaceList, stateCallback, handler);
        Log.end(getTag(), "[createSession] CameraDevice" + ".createCaptureSession");
    }

    @Override
    public void createCaptureSessionBySessionConfiguration(List<OutputConfiguration> outputConfigurationList,
                                                             CameraCaptureSession.StateCallback sessionCallback,
                                                             Handler handler, SessionParameters sessionParameters)
            throws CameraAccessException {
        // The sessionParameters argument is dereferenced without a check, so it must be non-null.
        if (mCameraDevice == null) {
            Log.e(getTag(), "[createSession] CameraDevice is null");
            return;
        }
        if (sessionCallback == null) {
            Log.e(getTag(), "[createSession] sessionCallback is null");
            return;
        }
        mSateCallback = sessionCallback;
        Log.i(getTag(), "[createSession] StateCallback:" + mSateCallback.toString());
        CaptureSessionStateCallback stateCallback = new CaptureSessionStateCallback(sessionCallback);
        Log.begin(getTag(), "[createSession] CameraDevice" + ".createCaptureSessionBySessionConfiguration");
        // Builds a regular session; HandlerExecutor adapts the Handler to the Executor that
        // SessionConfiguration expects, and the parameter request supplies the session-wide keys.
        SessionConfiguration sessionConfiguration = new SessionConfiguration(
                SessionConfiguration.SESSION_REGULAR,
                outputConfigurationList, new HandlerExecutor(handler), stateCallback);
        sessionConfiguration.setSessionParameters(sessionParameters.getParameterRequest());
        mCameraDevice.createCaptureSession(sessionConfiguration);
        Log.end(getTag(), "[createSession] CameraDevice" + ".createCaptureSessionBySessionConfiguration");
    }

    @Override
    public void createCaptureSessionBySurfaceWrap(List<SurfaceWrap> surfaceList, CameraCaptureSession.StateCallback sessionCallback, Handler handler) {

    }

    @Override
    public CaptureRequestBuilder initPreviewRequest(int templateType) throws Exception {
        // Preview request from a template. If no device is open, createCaptureRequest yields null
        // and this method returns null.
        Log.i(getTag(), "create normal preview request");
        CaptureRequest.Builder previewRequestBuilder = createCaptureRequest(templateType);
        CaptureRequestBuilder previewBuilder = getRequestBuilder(templateType, previewRequestBuilder);
        return previewBuilder;
    }

    @Override
    public CaptureRequestBuilder initPreviewRequest(int templateType, Set<String> physicalCameraIds) throws Exception {
        // physicalCameraIds is logged with toString, so a null set throws before any request is
        // created.
        Log.i(getTag(), "create preview request with physical camera ids : "
                + physicalCameraIds.toString());
        CaptureRequest.Builder previewRequestBuilder = createCaptureRequest(templateType, physicalCameraIds);
        CaptureRequestBuilder previewBuilder = getRequestBuilder(templateType, previewRequestBuilder);
        return previewBuilder;
    }

    @Override
    public CaptureRequestBuilder initCaptureRequest(int templateType) throws Exception {
        Log.i(getTag(), "create normal capture request");
        CaptureRequest.Builder captureRequestBuilder = createCaptureRequest(templateType);
        CaptureRequestBuilder captureBuilder = getRequestBuilder(templateType, captureRequestBuilder);
        return captureBuilder;
    }

    @Override
    public CaptureRequestBuilder initCaptureRequest(int templateType, Set<String> physicalCameraIds) throws Exception {
        Log.i(getTag(), "create capture request with physical camera ids : "
                + physicalCameraIds.toString());
        CaptureRequest.Builder captureRequestBuilder = createCaptureRequest(templateType, physicalCameraIds);
        CaptureRequestBuilder captureBuilder = getRequestBuilder(templateType, captureRequestBuilder);
        return captureBuilder;
    }

    @NonNull
    private CaptureRequestBuilder getRequestBuilder(int templateType, CaptureRequest.Builder captureBuilder) {
        if (captureBuilder == null) {
            Log.e(getTag(), "getRequestBuilder captureBuilder is null");
            return null;
        }
        CaptureRequestBuilder captureRequestBuilder = new CaptureRequestBuilder(new CaptureRequest.Builder[]{captureBuilder});
        DefaultExtendParameters.applyToBuilder(mCharacteristics, captureRequestBuilder);
        Log.d(getTag(), "create request: " + Integer.toHexString(captureRequestBuilder.hashCode()) + " template: " + templateType);
        captureRequestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
        return captureRequestBuilder;
    }

    @Override
    public SilentCameraCharacteristics getCameraCharacteristics() {
        return mCharacteristics;
    }

    /**
     * Log tag for most of this class's messages; subclasses can override it.
     */
    protected String getTag() {
        return "CSI_RealDeviceSingle";
    }

    @Override
    public CameraCaptureSession getCaptureSession() {
        return mCaptureSession;
    }

    @Override
    public void resetCaptureSession() {
        // Drops the reference without closing the session, unlike closeSession, and does not take
        // mSessionLock.
        Log.i(getTag(), "resetCaptureSession");
        mCaptureSession = null;
    }

    /**
     * Inner, non-static class, so it writes the outer mCaptureSession and reads mCameraDevice and
     * mSateCallback directly.
     */
    public class CaptureSessionStateCallback extends CameraCaptureSession.StateCallback {
        CameraCaptureSession.StateCallback callback;

        public CaptureSessionStateCallback(CameraCaptureSession.StateCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onConfigured(@NonNull CameraCaptureSession session) {
            // If the device was closed while the session was being configured, the session is not
            // stored and the caller is not told.
            if (mCameraDevice == null) {
                Log.e(getTag(), "CameraDevice has closed");
                return;
            }
            Log.begin(getTag(), "[createSession] onConfigured");
            // The session is stored before the latest-callback check, so even a stale
            // configuration replaces mCaptureSession.
            mCaptureSession = session;
            if (callback != null && callback.equals(mSateCallback)) {
                Log.i("CSI_RealDeviceSingle", "[createSession] StateCallback:" + callback.toString());
                callback.onConfigured(session);
            }
            Log.end(getTag(), "[createSession] onConfigured");
        }

        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
            Log.begin(getTag(), "[createSession] onConfigureFailed");
            // The failed session is stored and the failure is forwarded whether or not this
            // wrapper holds the latest callback.
            mCaptureSession = session;
            if (callback != null) {
                Log.i("CSI_RealDeviceSingle", "[createSession] StateCallback:" + callback.toString());
                callback.onConfigureFailed(session);
            } else {
                Log.e(getTag(), "[createSession] callback == null");
            }
            Log.end(getTag(), "[createSession] onConfigureFailed");
        }

        @Override
        public void onReady(CameraCaptureSession session) {
            // onReady, onActive, onClosed and onSurfacePrepared are forwarded without the
            // latest-callback check and without changing mCaptureSession.
            Log.i(getTag(), "[createSession] onReady");
            if (callback != null) {
                callback.onReady(session);
            }
        }

        @Override
        public void onActive(CameraCaptureSession session) {
            Log.i(getTag(), "[createSession] onActive");
            if (callback != null) {
                callback.onActive(session);
            }
        }

        @Override
        public void onClosed(CameraCaptureSession session) {
            Log.i(getTag(), "[createSession] onClosed");
            if (callback != null) {
                callback.onClosed(session);
            }
        }

        @Override
        public void onSurfacePrepared(CameraCaptureSession session, Surface surface) {
            Log.i(getTag(), "[createSession] onSurfacePrepared");
            if (callback != null) {
                callback.onSurfacePrepared(session, surface);
            }
        }
    }
}
