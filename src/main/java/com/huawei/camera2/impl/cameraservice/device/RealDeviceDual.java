/*
 * Presents a bayer camera and a mono camera as one device by wrapping two sub-devices and chaining
 * their callbacks. Opening runs in order: the bayer device opens first, its onOpened posts the
 * mono open, and only the mono device's onOpened reaches the caller. Session setup is chained the
 * same way: the surface list is split by camera id, the bayer session is built from reflectively
 * created OutputConfigurations, and its onConfigured builds the mono session, whose events go to
 * the caller. Repeating requests, stop, close and abort go to both devices, while most other calls
 * reach the bayer device alone. The callbacks read the caller's callbacks from fields, which only
 * openCamera and createCaptureSessionBySurfaceWrap set.
 */
package com.huawei.camera2.impl.cameraservice.device;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.OutputConfiguration;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.Surface;

import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.impl.cameraservice.DefaultExtendParameters;
import com.huawei.camera2.impl.cameraservice.session.SessionParameters;
import com.huawei.camera2.impl.cameraservice.utils.AssertUtil;
import com.huawei.camera2.impl.cameraservice.utils.CheckValidUtil;
import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.camera2.surface.SurfaceWrap;
import com.huawei.camera2ex.CameraCharacteristicsEx;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * dual device impl.
 */
class RealDeviceDual extends AbstractRealDevice {
    // bayer device id
    private String mBayerId;
    // mono device id
    private String mViceCameraId;
    /**
     * Opened and configured only after the bayer device succeeds. It gets the same repeating and
     * builder-based capture requests as the bayer device.
     */
    private RealDevice mMonoDevice;
    private RealDevice mBayerDevice;
    /**
     * Handler given at construction. It posts the mono open and is passed to every session that
     * createSession builds, whatever handler the caller supplies.
     */
    private Handler mHandler;
    /**
     * Full surface list saved by createCaptureSessionBySurfaceWrap. It is read again when the
     * bayer session is configured, to pick out the mono surfaces.
     */
    private List<SurfaceWrap> mSurfaceWraps;
    /**
     * Caller's device callback. It gets the mono device's onOpened and the onError of either
     * device.
     */
    private CameraDevice.StateCallback mInDeviceStateCallback;
    /**
     * Caller's session callback. It gets every mono session event and the configure failure of
     * either session.
     */
    private CameraCaptureSession.StateCallback mInStateCallback;

    /**
     * Caller's open callback. It gets the open failure of either device, unchanged.
     */
    private OpenCallback mInOpenCallback;
    /**
     * Constructor taking (Surface, int, int), looked up once by reflection. It stays null if the
     * lookup fails, and createSession asserts on that before it builds anything.
     */
    private static Constructor sOutputConfigConstructor;

    static {
        // Runs once when the class loads. A failed lookup is only logged, so construction still
        // succeeds and the failure appears later, in createSession.
        try {
            // createSession fills the three arguments with the surface, a rotation of 0 and the
            // surface's dual mode.
            Class<?>[] parameterTypes = {Surface.class, int.class, int.class};
            Class<?> cla = Class.forName("android.hardware.camera2.params.OutputConfiguration");
            sOutputConfigConstructor = cla.getConstructor(parameterTypes);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            Log.error("RealDeviceDual", "init Constructor" + e.getMessage());
        }
    }

    /**
     * Both physical ids are later passed to Integer.parseInt to match surface ids, so they must be
     * numeric strings or session setup throws NumberFormatException. The context, handler and
     * timeout processor are shared by both sub-devices.
     */
    RealDeviceDual(Context context, Handler handler, DeviceTimeoutProcessor timeoutProcessor) {
        mHandler = handler;
        mBayerId = GlobalCameraManager.getInstance().getFrontPhysicalId();
        mViceCameraId = GlobalCameraManager.getInstance().getBackViceCameraId();
        mBayerDevice = new RealDeviceBayer(context, handler, timeoutProcessor);
        mMonoDevice = new RealDeviceMono(context, handler, timeoutProcessor);
    }

    @Override
    public String getId() {
        // The dual device reports the bayer device's id as its own.
        return mBayerDevice.getId();
    }

    /**
     * The cameraId argument is not used, because the two physical ids come from
     * GlobalCameraManager. This call starts only the bayer open; the mono open follows in
     * mBayerDeviceCallback.onOpened.
     */
    @Override
    public void openCamera(String cameraId, CameraDevice.StateCallback initRequestAfterOpened,
                           Handler mHandler, OpenCallback openCallback) {
        mInDeviceStateCallback = initRequestAfterOpened;
        mInOpenCallback = openCallback;
        // Here mHandler is the parameter, which hides the field. So the bayer device opens on the
        // caller's handler, while the mono open later uses the field handler.
        mBayerDevice.openCamera(mBayerId, mBayerDeviceCallback, mHandler, mBayerOpenCallback);
    }

    @Override
    public void close() {
        // The mono device is closed before the bayer device. The same mono-first order is used in
        // abortCaptures, closeSession and destroyCaptureSession.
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
    public void destroyCaptureSession() {
        mMonoDevice.destroyCaptureSession();
        mBayerDevice.destroyCaptureSession();
    }

    @Override
    public int previewFlowCapture(CaptureRequest request,
                                  CameraCaptureSession.CaptureCallback listener) {
        // Preview-flow captures go to the bayer device only.
        return mBayerDevice.previewFlowCapture(request, listener);
    }

    @Override
    public int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback listener) {
        // Returns -1 without sending the request to either device. Only the builder-based overload
        // captures on both.
        return -1;
    }

    @Override
    public int capture(CaptureRequestBuilder request, CameraCaptureSession.CaptureCallback listener) {
        // Characteristics come from the bayer device. If its no-rotation byte is 1,
        // JPEG_ORIENTATION is forced to 0 on the shared builder before either device uses it.
        SilentCameraCharacteristics character = getCameraCharacteristics();
        Byte pramNoNeedRotation = character.get(CameraCharacteristicsEx.HUAWEI_DUAL_CAPTURE_NONEED_ROTATION);
        // The null check stops the Byte unboxing from throwing when the key is missing.
        if (pramNoNeedRotation != null && pramNoNeedRotation == 1) {
            Log.info("RealDeviceDual", "do not need rotation in capture.");
            request.set(CaptureRequest.JPEG_ORIENTATION, 0);
        }
        int res = mBayerDevice.capture(request, listener);
        // Both devices always capture, and their codes are bitwise ORed. For example, bayer 0 and
        // mono -1 give -1, and 1 and 2 give 3, so the result is 0 only if both are 0.
        res |= mMonoDevice.capture(request, listener);

        return res;
    }

    @Override
    public int captureBurst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback listener) {
        // Bursts, repeating bursts and high-speed lists go to the bayer device alone.
        return mBayerDevice.captureBurst(requests, listener);
    }

    @Override
    public int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback) {
        int res = mBayerDevice.setRepeatingRequest(request, callback);
        // The mono device repeats the same request, but its results go to an empty callback, so
        // the caller's callback sees only bayer results. The result is the OR of both codes, as in
        // capture.
        res |= mMonoDevice.setRepeatingRequest(request, mMonoCaptureCallback);

        return res;
    }

    @Override
    public int setRepeatingRequest(CaptureRequestBuilder request, CameraCaptureSession.CaptureCallback callback) {
        int res = mBayerDevice.setRepeatingRequest(request, callback);
        res |= mMonoDevice.setRepeatingRequest(request, mMonoCaptureCallback);

        return res;
    }

    @Override
    public int setRepeatingBurst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback listener) {
        return mBayerDevice.setRepeatingBurst(requests, listener);
    }

    @Override
    public List<CaptureRequest> createHighSpeedRequestList(CaptureRequest request) throws CameraAccessException {
        return mBayerDevice.createHighSpeedRequestList(request);
    }

    @Override
    public void stopRepeating() {
        // Unlike close, this stops the bayer device first and then the mono device.
        mBayerDevice.stopRepeating();
        mMonoDevice.stopRepeating();
    }

    @Override
    public boolean isSessionAvailable() {
        // Only the bayer session's state is checked, not the mono session's.
        return mBayerDevice.isSessionAvailable();
    }

    @Override
    public CaptureRequest.Builder createCaptureRequest(int templateType) throws CameraAccessException {
        return mBayerDevice.createCaptureRequest(templateType);
    }

    @Override
    public CaptureRequest.Builder createCaptureRequest(int templateType, Set<String> physicalCameraIds)
            throws CameraAccessException {
        // Returns null without asking either device for a builder.
        return null;
    }

    @Override
    public void createConstrainedHighSpeedCaptureSession(List<Surface> outputs,
                                                         CameraCaptureSession.StateCallback callback,
                                                         Handler handler) throws CameraAccessException {
        // This and the three session-creation methods below configure the bayer device only. Only
        // createCaptureSessionBySurfaceWrap sets up both sessions.
        mBayerDevice.createConstrainedHighSpeedCaptureSession(outputs, callback, handler);
    }


    @Override
    public void createCaptureSessionByOutputConfigurations(List<OutputConfiguration> outputConfigurationList,
                                                           CameraCaptureSession.StateCallback sessionCallback,
                                                           Handler handler) throws CameraAccessException {
        mBayerDevice.createCaptureSessionByOutputConfigurations(outputConfigurationList, sessionCallback, handler);
    }

    @Override
    public void createCaptureSession(List<Surface> surfaceList, CameraCaptureSession.StateCallback sessionCallback,
                                     Handler handler) throws CameraAccessException {
        mBayerDevice.createCaptureSession(surfaceList, sessionCallback, handler);

    }

    @Override
    public void createCaptureSessionBySessionConfiguration(List<OutputConfiguration> outputConfigurationList,
                                                           CameraCaptureSession.StateCallback sessionCallback,
                                                           Handler handler, SessionParameters sessionParameters)
            throws CameraAccessException {
        mBayerDevice.createCaptureSessionBySessionConfiguration(outputConfigurationList, sessionCallback,
                handler, sessionParameters);
    }

    @Override
    public CameraCaptureSession getCaptureSession() {
        // Returns the bayer session. The mono session is not exposed here.
        return mBayerDevice.getCaptureSession();
    }

    @Override
    public void resetCaptureSession() {
        mBayerDevice.resetCaptureSession();
    }

    /**
     * Opening the bayer device does not notify the caller; it starts the mono open. The caller is
     * notified only once both devices are open.
     */
    private CameraDevice.StateCallback mBayerDeviceCallback = new CameraDevice.StateCallback() {

        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            Log.debug("RealDeviceDual", "Bayer Device onOpened");
            // Posting runs the mono open as a later handler message instead of inside the bayer
            // device's onOpened call.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mMonoDevice.openCamera(mViceCameraId, mMonoDeviceCallback, mHandler, mMonoOpenCallback);
                }
            });
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            // Disconnection of either device is only logged and never reaches the caller.
            Log.debug("RealDeviceDual", "Bayer Device onDisconnected");
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            Log.debug("RealDeviceDual", "Bayer Device onError");
            // Calls the caller's device callback, which openCamera must have set first.
            mInDeviceStateCallback.onError(camera, error);
        }
    };

    private OpenCallback mBayerOpenCallback = new OpenCallback() {
        @Override
        public void onFailure(Exception e) {
            Log.error("RealDeviceDual", "mBayerOpenCallback.onFailure : " + e.getMessage());
            mInOpenCallback.onFailure(e);
        }
    };

    /**
     * By the time the mono open fails, the bayer device is already open, so it is closed before
     * the failure is reported.
     */
    private OpenCallback mMonoOpenCallback = new OpenCallback() {
        @Override
        public void onFailure(Exception e) {
            Log.error("RealDeviceDual", "mMonoOpenCallback.onFailure : " + e.getMessage());
            mBayerDevice.close();
            mInOpenCallback.onFailure(e);
        }
    };

    private CameraDevice.StateCallback mMonoDeviceCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            Log.debug("RealDeviceDual", "Mono Device onOpened");
            // The caller receives the mono CameraDevice object, not the bayer one.
            mInDeviceStateCallback.onOpened(camera);
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            Log.debug("RealDeviceDual", "Mono Device onDisconnected");
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            // A mono error also closes the bayer device, and the caller gets the mono device and
            // its error code.
            mBayerDevice.close();
            mInDeviceStateCallback.onError(camera, error);
        }
    };

    /**
     * Empty callback that absorbs the mono device's repeating-request results.
     */
    private CameraCaptureSession.CaptureCallback mMonoCaptureCallback = new CameraCaptureSession.CaptureCallback() {};

    /**
     * Bayer onConfigured does not reach the caller. It starts the mono session, and the caller's
     * onConfigured waits for the mono session. The bayer session's ready, active, queue-empty and
     * closed events are ignored.
     */
    private CameraCaptureSession.StateCallback mBayerCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(@NonNull CameraCaptureSession session) {
            Log.info("RealDeviceDual", "createSession.onConfigured");
            // Picks the mono surfaces by matching each surface id against the numeric mono camera
            // id.
            List<SurfaceWrap> monoSurfaces = splitSurfaceById(mSurfaceWraps, Integer.parseInt(mViceCameraId));
            createSession(mMonoDevice, monoSurfaces, mMonoCallback);
        }

        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
            Log.info("RealDeviceDual", "createSession.onConfigureFailed");
            if (mInStateCallback != null) {
                mInStateCallback.onConfigureFailed(session);
            } else {
                Log.error("RealDeviceDual", "createSession.onConfigured mInStateCallback == null");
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
     * Forwards each mono session event to the caller with the mono session object. Each is skipped
     * when no caller callback is set.
     */
    private CameraCaptureSession.StateCallback mMonoCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(@NonNull CameraCaptureSession session) {
            Log.info("RealDeviceDual", "createSession.onConfigured");
            if (mInStateCallback != null) {
                mInStateCallback.onConfigured(session);
            } else {
                Log.error("RealDeviceDual", "createSession.onConfigured mInStateCallback == null");
            }
        }

        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
            Log.info("RealDeviceDual", "createSession.onConfigureFailed");
            if (mInStateCallback != null) {
                mInStateCallback.onConfigureFailed(session);
            } else {
                Log.error("RealDeviceDual", "createSession.onConfigured mInStateCallback == null");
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
            Log.info("RealDeviceDual", "createSession.onClosed");
            if (mInStateCallback != null) {
                mInStateCallback.onClosed(session);
            }
        }

        @Override
        public void onSurfacePrepared(CameraCaptureSession session, Surface surface) {
            Log.info("RealDeviceDual", "createSession.onSurfacePrepared");
            if (mInStateCallback != null) {
                mInStateCallback.onSurfacePrepared(session, surface);
            }
        }
    };

    /**
     * Builds an OutputConfiguration only for surfaces whose name contains "service_host"; other
     * surfaces are logged and skipped. An empty or fully skipped list still asks the device for a
     * session with no outputs. Any failure is reported through the given callback's
     * onConfigureFailed.
     */
    private void createSession(RealDevice realDevice, List<SurfaceWrap> surfaceWraps,
                               CameraCaptureSession.StateCallback callback) {
        AssertUtil.assertError(sOutputConfigConstructor != null, "OutputConfiguration Constructor is null");

        // Declared outside the try block so the catch can log the configurations built before the
        // failure.
        StringBuilder outputConfigurationListStr = new StringBuilder();
        try {
            List<OutputConfiguration> outputConfigurationList = new ArrayList<>();
            for (SurfaceWrap surfaceWrap : surfaceWraps) {
                if (surfaceWrap.getSurfaceName().contains("service_host")) {
                    Surface outSurface = surfaceWrap.getInnerSurface();
                    // Rotation is always 0; only the dual mode varies per surface.
                    int rotation = 0;
                    int dualMode = surfaceWrap.getDualMode();
                    outputConfigurationListStr.append(" name: ").append(surfaceWrap.getSurfaceName())
                            .append(" id: ").append(surfaceWrap.getId())
                            .append(" dualMode: ").append(surfaceWrap.getDualMode())
                            .append(" surface : ").append(surfaceWrap.getInnerSurface()).append("\r\n");
                    // Reflection errors and errors thrown inside the constructor are caught below
                    // as InstantiationException, IllegalAccessException or
                    // InvocationTargetException.
                    OutputConfiguration outputConfiguration = (OutputConfiguration) sOutputConfigConstructor.newInstance(
                            outSurface, rotation, dualMode);
                    outputConfigurationList.add(outputConfiguration);
                } else {
                    Log.info("RealDeviceDual", "no servicehost surface : " + surfaceWrap.getSurfaceName());
                }
            }
            Log.debug("RealDeviceDual", "createCaptureSessionByOutputConfigurations, outputConfigurationList: ["
                    + outputConfigurationListStr.toString() + "]");
            Log.info("RealDeviceDual", "createCaptureSessionByOutputConfigurations, surfaceList:"
                    + CheckValidUtil.getSurfacesInfo(surfaceWraps));
            // Uses the field handler, so session callbacks run on the handler given at
            // construction.
            realDevice.createCaptureSessionByOutputConfigurations(
                    outputConfigurationList, callback, mHandler);
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException
                | CameraAccessException e) {
            Log.debug("RealDeviceDual", "create session failed, outputConfigurationList: ["
                    + outputConfigurationListStr.toString() + "]");
            Log.error("RealDeviceDual", "create session exception,message:" + e.getMessage());
            // Reports failure through the same callback a real configure failure would use. A
            // bayer failure reaches the caller via mBayerCallback, a mono failure via
            // mMonoCallback.
            callback.onConfigureFailed(realDevice.getCaptureSession());
        }
    }

    /**
     * Keeps the input order and compares ids as ints. For example, surfaces with ids 5, 7, 5 and
     * cameraId 5 give the first and third surfaces, while an id with no match gives an empty list.
     */
    private List<SurfaceWrap> splitSurfaceById(List<SurfaceWrap> surfaceWraps, int cameraId) {
        List<SurfaceWrap> ret = new ArrayList<>();
        for (SurfaceWrap surfaceWrap : surfaceWraps) {
            if (surfaceWrap.getId() == cameraId) {
                ret.add(surfaceWrap);
            }
        }
        return ret;
    }

    /**
     * The handler argument is not used. The list and callback are stored first because
     * mBayerCallback reads them once the bayer session is configured. Both devices must already be
     * open.
     */
    @Override
    public void createCaptureSessionBySurfaceWrap(List<SurfaceWrap> surfaceWraps,
                                                  CameraCaptureSession.StateCallback sessionCallback,
                                                  Handler handler) {
        mSurfaceWraps = surfaceWraps;
        mInStateCallback = sessionCallback;
        List<SurfaceWrap> bayerSurfaces = splitSurfaceById(surfaceWraps, Integer.parseInt(mBayerId));
        createSession(mBayerDevice, bayerSurfaces, mBayerCallback);
    }

    @Override
    public CaptureRequestBuilder initPreviewRequest(int templateType) throws CameraAccessException {
        // The mono builder is requested only if the bayer builder is not null, and null is
        // returned if either builder is missing.
        CaptureRequest.Builder bayerBuilder = mBayerDevice.createCaptureRequest(templateType);
        CaptureRequestBuilder ret = null;
        if (bayerBuilder == null) {
            Log.error("RealDeviceDual", "initPreviewRequest bayerBuilder is null");
        } else {
            CaptureRequest.Builder monoBuilder = mMonoDevice.createCaptureRequest(templateType);
            if (monoBuilder == null) {
                Log.error("RealDeviceDual", "initPreviewRequest monoBuilder is null");
            } else {
                // The bayer builder comes first in the array and the mono builder second.
                ret = new CaptureRequestBuilder(new CaptureRequest.Builder[]{bayerBuilder, monoBuilder});
                DefaultExtendParameters.applyToBuilder(mBayerDevice.getCameraCharacteristics(), ret);
                Log.debug("RealDeviceDual", "create preview request: " + Integer.toHexString(ret.hashCode())
                        + " template: " + templateType);
                // Set after applyToBuilder, so AUTO overrides any CONTROL_MODE that the default
                // extension parameters set.
                ret.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
            }
        }
        return ret;
    }

    @Override
    public CaptureRequestBuilder initPreviewRequest(int templateType, Set<String> physicalCameraIds) throws CameraAccessException {
        // Returns null without building any request.
        return null;
    }

    @Override
    public CaptureRequestBuilder initCaptureRequest(int templateType) throws CameraAccessException {
        // Unlike initPreviewRequest, neither builder is checked for null before both are wrapped.
        CaptureRequest.Builder bayerBuilder = mBayerDevice.createCaptureRequest(templateType);
        CaptureRequest.Builder monoBuilder = mMonoDevice.createCaptureRequest(templateType);
        CaptureRequestBuilder ret = new CaptureRequestBuilder(new CaptureRequest.Builder[]{bayerBuilder, monoBuilder});
        DefaultExtendParameters.applyToBuilder(mBayerDevice.getCameraCharacteristics(), ret);
        Log.debug("RealDeviceDual", "create capture request: " + Integer.toHexString(ret.hashCode())
                + " template: " + templateType);
        // As in initPreviewRequest, AUTO is set after the defaults are applied.
        ret.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);
        return ret;
    }

    @Override
    public CaptureRequestBuilder initCaptureRequest(int templateType, Set<String> physicalCameraIds) throws CameraAccessException {
        return null;
    }

    @Override
    public SilentCameraCharacteristics getCameraCharacteristics() {
        // All characteristics come from the bayer device, including the no-rotation key read in
        // capture.
        return mBayerDevice.getCameraCharacteristics();
    }
}
