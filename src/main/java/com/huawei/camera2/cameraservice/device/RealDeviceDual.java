/*
 * Drives a physical dual camera as one device by holding a bayer device and a mono device and
 * calling both in a fixed order. Opening is chained: the bayer device opens first, its onOpened
 * posts the mono open, and the caller's onOpened fires only from the mono device. Session setup is
 * chained the same way: surfaces are split by camera id, the bayer session is configured first,
 * and its onConfigured starts the mono session, whose events go to the caller. Repeating requests,
 * single builder captures, aborts, stops and closes reach both devices, while bursts, high speed,
 * session queries and characteristics go only to bayer. The caller's callbacks and surface list
 * are stored in fields by openCamera and createCaptureSessionBySurfaceWrap and read later by the
 * inner callbacks.
 */
package com.huawei.camera2.cameraservice.device;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.OutputConfiguration;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.Surface;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.core.SurfaceWrap;
import com.huawei.camera2.impl.cameraservice.DefaultExtendParameters;
import com.huawei.camera2.cameraservice.session.SessionParameters;
import com.huawei.camera2.utils.AssertUtil;
import com.huawei.camera2.utils.GlobalCameraManager;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2ex.CameraCharacteristicsEx;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * RealDeviceDual is used to handle the real actions of physical dual-camera, which
 * will hold two real devices([bayer and mono]). such as {@link RealDeviceMono} and {@link RealDeviceBayer}
 */
class RealDeviceDual implements IRealDevice {
    private static final String TAG = "RealDeviceDual";

    /**
     * Bayer side of the pair; every call forwarded to a single device goes here, and its id,
     * characteristics and capture session stand for the whole pair.
     */
    private IRealDevice mBayerDevice;
    /**
     * Mono side of the pair; it is opened only after the bayer device reports opened and receives
     * only the calls that must reach both sensors.
     */
    private IRealDevice mMonoDevice;
    /**
     * Read once when the object is built; both ids are later passed to Integer.parseInt, so a
     * non-numeric id throws NumberFormatException during session setup.
     */
    private String mBayerId = GlobalCameraManager.get().getBayerId();
    private String mMonoId = GlobalCameraManager.get().getMonoId();
    /**
     * Shared by both child devices, used to post the mono open and passed to every session this
     * class creates.
     */
    private Handler mHandler;
    /**
     * Caller's device callback, set by openCamera; it receives onOpened only from the mono device
     * and onError from either device.
     */
    private CameraDevice.StateCallback mInDeviceStateCallback;
    /**
     * Caller's session callback, set by createCaptureSessionBySurfaceWrap; each forwarding
     * callback checks it for null and only logs or drops the event otherwise.
     */
    private CameraCaptureSession.StateCallback mInStateCallback;
    /**
     * Caller's open-failure callback, reached by a failure from either device.
     */
    private IOpenCallback mInOpenCallback;
    /**
     * Whole surface list kept so the bayer onConfigured callback can later pick out the mono
     * surfaces.
     */
    private List<SurfaceWrap> mSurfaceWraps;

    /**
     * Bayer open callback; its onOpened is the step that starts the mono open.
     */
    private CameraDevice.StateCallback mBayerDeviceCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice cameraDevice) {
            Log.d(TAG, "Bayer Device onOpened");
            // Posting queues the mono open on the handler so it runs after this callback returns
            // instead of nested inside it.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The bayer CameraDevice is not passed up; the caller only hears about the
                    // pair once the mono open completes.
                    mMonoDevice.openCamera(mMonoId, mMonoDeviceCallback, mHandler, mMonoOpenCallback);
                }
            });
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice cameraDevice) {
            Log.d(TAG, "Bayer Device onDisconnected");
        }

        @Override
        public void onError(@NonNull CameraDevice cameraDevice, int error) {
            Log.d(TAG, "Bayer Device onError");
            // Bayer errors go to the caller unchanged, without closing the mono device.
            mInDeviceStateCallback.onError(cameraDevice, error);
        }
    };

    private IOpenCallback mBayerOpenCallback = new IOpenCallback() {
        @Override
        public void onFailure(Exception e) {
            Log.e(TAG, "mBayerOpenCallback.onFailure : " + e.getMessage());
            // Reported unchanged; the mono device is not touched here.
            mInOpenCallback.onFailure(e);
        }
    };

    private IOpenCallback mMonoOpenCallback = new IOpenCallback() {
        @Override
        public void onFailure(Exception e) {
            Log.e(TAG, "mMonoOpenCallback.onFailure : " + e.getMessage());
            // Mono is opened only from the bayer onOpened, so bayer is already open here and is
            // closed before the failure is reported.
            mBayerDevice.close();
            mInOpenCallback.onFailure(e);
        }
    };

    private CameraDevice.StateCallback mMonoDeviceCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice cameraDevice) {
            Log.d(TAG, "Mono Device onOpened");
            // Only this CameraDevice reaches the caller, so the caller's onOpened fires once per
            // pair and only after both devices are open.
            mInDeviceStateCallback.onOpened(cameraDevice);
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice cameraDevice) {
            Log.d(TAG, "Mono Device onDisconnected");
        }

        @Override
        public void onError(@NonNull CameraDevice cameraDevice, int error) {
            // Bayer is closed first so a mono error leaves neither device open, then the mono
            // device is reported.
            mBayerDevice.close();
            mInDeviceStateCallback.onError(cameraDevice, error);
        }
    };

    /**
     * Empty callback given to mono repeating requests, so the caller's callback sees results only
     * from the bayer stream.
     */
    private CameraCaptureSession.CaptureCallback mMonoCaptureCallback = new CameraCaptureSession.CaptureCallback() {
    };

    /**
     * Bayer session callback; success starts the mono session, and its later lifecycle events are
     * ignored because the caller follows the mono session.
     */
    private CameraCaptureSession.StateCallback mBayerCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
            Log.i(TAG, "createSession.onConfigured");
            // Mono surfaces are the stored wraps whose mId equals the parsed mono id; if none
            // match, the mono session is created with an empty list.
            List<SurfaceWrap> list = splitSurfaceById(mSurfaceWraps, Integer.parseInt(mMonoId));
            createSession(mMonoDevice, list, mMonoCallback);
        }

        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {
            Log.i(TAG, "createSession.onConfigureFailed");
            // A bayer configure failure ends setup; the mono session is never created.
            if (mInStateCallback != null) {
                mInStateCallback.onConfigureFailed(cameraCaptureSession);
            } else {
                Log.e(TAG, "createSession.onConfigured mInStateCallback == null");
            }
        }

        @Override
        public void onReady(CameraCaptureSession session) {
        }

        @Override
        public void onActive(CameraCaptureSession session) {
        }

        @Override
        public void onCaptureQueueEmpty(CameraCaptureSession session) {
        }

        @Override
        public void onClosed(CameraCaptureSession session) {
        }
    };

    /**
     * Mono session callback; every event it handles is passed to the caller's callback when that
     * is set.
     */
    private CameraCaptureSession.StateCallback mMonoCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
            Log.i(TAG, "createSession.onConfigured");
            if (mInStateCallback != null) {
                // Since mono is configured only after bayer, this onConfigured means both sessions
                // are ready.
                mInStateCallback.onConfigured(cameraCaptureSession);
            } else {
                Log.e(TAG, "createSession.onConfigured mInStateCallback == null");
            }
        }

        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {
            Log.i(TAG, "createSession.onConfigureFailed");
            if (mInStateCallback != null) {
                mInStateCallback.onConfigureFailed(cameraCaptureSession);
            } else {
                Log.e(TAG, "createSession.onConfigured mInStateCallback == null");
            }
        }

        @Override
        public void onReady(CameraCaptureSession session) {
            if (mInStateCallback != null) {
                mInStateCallback.onReady(session);
            }
        }

        @Override
        public void onActive(CameraCaptureSession session) {
            if (mInStateCallback != null) {
                mInStateCallback.onActive(session);
            }
        }

        @Override
        public void onClosed(CameraCaptureSession session) {
            Log.i(TAG, "createSession.onClosed");
            if (mInStateCallback != null) {
                mInStateCallback.onClosed(session);
            }
        }

        @Override
        public void onSurfacePrepared(CameraCaptureSession session, Surface surface) {
            Log.i(TAG, "createSession.onSurfacePrepared");
            if (mInStateCallback != null) {
                mInStateCallback.onSurfacePrepared(session, surface);
            }
        }
    };

    /**
     * Both child devices get the same handler as this object.
     */
    RealDeviceDual(Handler handler) {
        this.mHandler = handler;
        mBayerDevice = new RealDeviceBayer(handler);
        mMonoDevice = new RealDeviceMono(handler);
    }

    @Override
    public String getId() {
        // The pair reports the bayer device's id.
        return mBayerDevice.getId();
    }

    @Override
    public void openCamera(String cameraId, CameraDevice.StateCallback initRequestAfterOpened, Handler mHandler,
            IOpenCallback openCallback) {
        this.mInDeviceStateCallback = initRequestAfterOpened;
        mInOpenCallback = openCallback;
        // The cameraId argument is ignored in favor of the stored bayer id; the handler parameter
        // shadows the field and is used only for the bayer open, while the mono open uses the
        // field handler.
        mBayerDevice.openCamera(mBayerId, mBayerDeviceCallback, mHandler, mBayerOpenCallback);
    }

    @Override
    public void close() {
        // Mono is closed before bayer, the reverse of the open order.
        mMonoDevice.close();
        mBayerDevice.close();
    }

    @Override
    public void abortCaptures() {
        mMonoDevice.abortCaptures();
        mBayerDevice.abortCaptures();
    }

    @Override
    public void closeSession() {
        mMonoDevice.closeSession();
        mBayerDevice.closeSession();
    }

    @Override
    public int previewFlowCapture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback) {
        return mBayerDevice.previewFlowCapture(request, callback);
    }

    @Override
    public int capture(CaptureRequest captureRequest, CameraCaptureSession.CaptureCallback captureCallback) {
        return -1;
    }

    @Override
    public int capture(CaptureRequestBuilder request, CameraCaptureSession.CaptureCallback callback) {
        // the device reports that no rotation is needed, so reset the jpeg orientation to 0
        SilentCameraCharacteristics characters = getCameraCharacteristics();
        // Vendor key read from the bayer characteristics; a null value means the key is absent and
        // the orientation is left unchanged.
        Byte needRotation = characters.get(CameraCharacteristicsEx.HUAWEI_DUAL_CAPTURE_NONEED_ROTATION);
        if (needRotation != null && needRotation == 1) {
            Log.i(TAG, "do not need rotation in capture.");
            // Set on the shared builder before either device captures, so both captures see the
            // same orientation.
            request.set(CaptureRequest.JPEG_ORIENTATION, 0);
        }
        int ret = 0;
        ret = mBayerDevice.capture(request, callback);
        // Return codes are combined with bitwise OR, so the result is 0 only when both are 0; for
        // example 0 | -1 gives -1, and mono is still called when bayer fails.
        ret |= mMonoDevice.capture(request, callback);
        return ret;
    }

    @Override
    public int captureBurst(List<CaptureRequest> captureRequest, CameraCaptureSession.CaptureCallback captureCallback) {
        return mBayerDevice.captureBurst(captureRequest, captureCallback);
    }

    @Override
    public int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback) {
        int ret = 0;
        ret = mBayerDevice.setRepeatingRequest(request, callback);
        // Mono gets the empty callback, so the caller's callback hears only from bayer.
        ret |= mMonoDevice.setRepeatingRequest(request, mMonoCaptureCallback);
        return ret;
    }

    @Override
    public int setRepeatingRequest(CaptureRequestBuilder request, CameraCaptureSession.CaptureCallback callback) {
        int ret = 0;
        ret = mBayerDevice.setRepeatingRequest(request, callback);
        // The mono device's override of this method adds its sensor-link keys to the builder
        // before building its own request.
        ret |= mMonoDevice.setRepeatingRequest(request, mMonoCaptureCallback);
        return ret;
    }

    @Override
    public int setRepeatingBurst(List<CaptureRequest> captureRequest,
            CameraCaptureSession.CaptureCallback captureCallback) {
        return mBayerDevice.setRepeatingBurst(captureRequest, captureCallback);
    }

    @Override
    public List<CaptureRequest> createHighSpeedRequestList(CaptureRequest request) throws CameraAccessException {
        return mBayerDevice.createHighSpeedRequestList(request);
    }

    @Override
    public void stopRepeating() {
        mBayerDevice.stopRepeating();
        // Stopped in the same bayer-then-mono order as the repeating requests were started.
        mMonoDevice.stopRepeating();
    }

    @Override
    public boolean isSessionAvailable() {
        return mBayerDevice.isSessionAvailable();
    }

    @Override
    public CaptureRequest.Builder createCaptureRequest(int templateType) throws CameraAccessException {
        return mBayerDevice.createCaptureRequest(templateType);
    }

    @Override
    public CaptureRequest.Builder createCaptureRequest(int templateType, Set<String> physicalCameraIds)
            throws CameraAccessException {
        return null;
    }

    @Override
    public void createConstrainedHighSpeedCaptureSession(List<Surface> list,
            CameraCaptureSession.StateCallback sessionCallback, Handler handler) throws CameraAccessException {
        mBayerDevice.createConstrainedHighSpeedCaptureSession(list, sessionCallback, handler);
    }

    @Override
    public void createCaptureSessionByOutputConfigurations(List<OutputConfiguration> outputConfigurationList,
            CameraCaptureSession.StateCallback sessionCallback, Handler handler) throws CameraAccessException {
        mBayerDevice.createCaptureSessionByOutputConfigurations(outputConfigurationList, sessionCallback, handler);
    }

    @Override
    public void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback,
            Handler handler) throws CameraAccessException {
        mBayerDevice.createCaptureSession(outputs, callback, handler);
    }

    @Override
    public void createCaptureSessionBySessionConfiguration(List<OutputConfiguration> outputConfigurations,
            CameraCaptureSession.StateCallback callback, Handler handler, SessionParameters sessionParameters)
            throws CameraAccessException {
        mBayerDevice.createCaptureSessionBySessionConfiguration(outputConfigurations, callback,
                handler, sessionParameters);
    }

    @Override
    public CameraCaptureSession getCaptureSession() {
        return mBayerDevice.getCaptureSession();
    }

    @Override
    public void resetCaptureSession() {
        mBayerDevice.resetCaptureSession();
    }

    private static Constructor sOutputConfigConstructor;

    static {
        // Constructor taking a surface and two ints, looked up once by reflection; if lookup fails
        // the field stays null and createSession asserts on it.
        Class<?>[] par = {Surface.class, int.class, int.class};
        try {
            Class<?> clazz = Class.forName("android.hardware.camera2.params.OutputConfiguration");
            sOutputConfigConstructor = clazz.getConstructor(par);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            Log.e(TAG, "init Constructor" + e.getMessage());
        }
    }

    /**
     * Builds one OutputConfiguration per surface and opens a session on the given device. Surfaces
     * whose name lacks "service_host" are skipped. Failures are logged and reported to the session
     * callback as a configure failure.
     */
    private void createSession(IRealDevice device, List<SurfaceWrap> list, CameraCaptureSession.StateCallback cb) {
        AssertUtil.Assert(sOutputConfigConstructor != null, "OutputConfiguration Constructor is null");
        List<OutputConfiguration> outputConfigurations = null;
        StringBuilder sb = new StringBuilder();
        try {
            outputConfigurations = new ArrayList<OutputConfiguration>();
            // Every output gets rotation 0; only the surface and its dual mode vary.
            int rotate = 0;
            for (SurfaceWrap wrap : list) {
                // Wraps whose name lacks "service_host" are left out of the session; if all are
                // left out, an empty list is still passed to the device.
                if (!wrap.mName.contains("service_host")) {
                    Log.i(TAG, "no servicehost surface : " + wrap.mName);
                    continue;
                }
                Surface surface = wrap.mSurface;
                int dualMode = wrap.mDualMode;
                sb.append(" name: ");
                sb.append(wrap.mName);
                sb.append(" id: ");
                sb.append(wrap.mId);
                sb.append(" dualMode: ");
                sb.append(wrap.mDualMode);
                sb.append(" surface : ");
                sb.append(wrap.mSurface);
                sb.append("\r\n");
                OutputConfiguration outputConfiguration = (OutputConfiguration) sOutputConfigConstructor
                        .newInstance(surface, rotate, dualMode);
                outputConfigurations.add(outputConfiguration);
            }
            Log.d(TAG, "createCaptureSessionByOutputConfigurations, outputConfigurationList: [" + sb.toString()
                    + "]");
            Log.i(TAG, "createCaptureSessionByOutputConfigurations, surfaceList:"
                    + StringUtil.getSurfacesInfo(list));
            device.createCaptureSessionByOutputConfigurations(outputConfigurations, cb, mHandler);
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException
                | CameraAccessException e) {
            Log.d(TAG, "create session failed, outputConfigurationList: [" + sb.toString() + "]");
            Log.e(TAG, "create session exception,message:" + e.getMessage());
            // Any reflection or camera access failure becomes onConfigureFailed on the given
            // callback, which for the bayer stage reaches the caller.
            cb.onConfigureFailed(device.getCaptureSession());
        }
    }

    /**
     * Returns a new list of the wraps whose mId equals id, in input order; empty when none match.
     */
    private List<SurfaceWrap> splitSurfaceById(List<SurfaceWrap> list, int id) {
        List<SurfaceWrap> out = new ArrayList<>();
        for (SurfaceWrap s : list) {
            if (s.mId == id) {
                out.add(s);
            }
        }
        return out;
    }

    @Override
    public void createCaptureSessionBySurfaceWrap(List<SurfaceWrap> surfaceList,
            CameraCaptureSession.StateCallback callback, Handler handler) {
        // Saved before the bayer session starts because the bayer onConfigured reads both fields.
        mSurfaceWraps = surfaceList;
        mInStateCallback = callback;
        // With bayer id "0" and mono id "2", for example, wraps with mId 0 go to the bayer session
        // now and wraps with mId 2 go to the mono session once bayer is configured.
        List<SurfaceWrap> list = splitSurfaceById(surfaceList, Integer.parseInt(mBayerId));
        createSession(mBayerDevice, list, mBayerCallback);
    }

    @Override
    public CaptureRequestBuilder initPreviewRequest(int templateType) throws Exception {
        // A builder is made on each device with the same template; if either is null the method
        // returns null.
        CaptureRequest.Builder bayer = mBayerDevice.createCaptureRequest(templateType);
        if (bayer == null) {
            Log.e(TAG, "initPreviewRequest bayerBuilder is null");
            return null;
        }
        CaptureRequest.Builder mono = mMonoDevice.createCaptureRequest(templateType);
        if (mono == null) {
            Log.e(TAG, "initPreviewRequest monoBuilder is null");
            return null;
        }
        // Slot order is bayer then mono.
        CaptureRequestBuilder builder = new CaptureRequestBuilder(new CaptureRequest.Builder[]{bayer, mono});
        // Default extended parameters are chosen from the bayer characteristics and applied to the
        // combined builder.
        DefaultExtendParameters.applyToBuilder(mBayerDevice.getCameraCharacteristics(), builder);
        Log.d(TAG, "create preview request: " + Integer.toHexString(builder.hashCode()) + " template: "
                + templateType);
        // Auto control mode is set on every preview request this method returns.
        builder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
        return builder;
    }

    @Override
    public CaptureRequestBuilder initPreviewRequest(int templateType, Set<String> physicalCameraIds) throws Exception {
        return null;
    }

    @Override
    public CaptureRequestBuilder initCaptureRequest(int templateType) throws Exception {
        // Builds a combined bayer-and-mono builder the same way as initPreviewRequest, for a
        // capture template.
        CaptureRequest.Builder bayer = mBayerDevice.createCaptureRequest(templateType);
        CaptureRequest.Builder mono = mMonoDevice.createCaptureRequest(templateType);
        CaptureRequestBuilder builder = new CaptureRequestBuilder(new CaptureRequest.Builder[]{bayer, mono});
        DefaultExtendParameters.applyToBuilder(mBayerDevice.getCameraCharacteristics(), builder);
        Log.d(TAG, "create capture request: " + Integer.toHexString(builder.hashCode()) + " template: "
                + templateType);
        builder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
        return builder;
    }

    @Override
    public CaptureRequestBuilder initCaptureRequest(int templateType, Set<String> physicalCameraIds) throws Exception {
        return null;
    }

    @Override
    public SilentCameraCharacteristics getCameraCharacteristics() {
        // The pair's characteristics are the bayer device's, so checks such as the rotation key in
        // capture read bayer values.
        return mBayerDevice.getCameraCharacteristics();
    }
}
