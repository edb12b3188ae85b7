package app.camera.device;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.OutputConfiguration;
import android.os.Handler;
import android.view.Surface;

import androidx.annotation.NonNull;

import app.camera.CaptureDefaults;
import app.ui.CameraCapabilityKeys;

import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.impl.cameraservice.device.OpenCallback;
import com.huawei.camera2.impl.cameraservice.device.RealDevice;
import com.huawei.camera2.impl.cameraservice.session.SessionParameters;
import com.huawei.camera2.impl.cameraservice.utils.ExceptionFormatter;
import com.huawei.camera2.impl.cameraservice.utils.Log;

import surfaceinfo.Assertions;
import surfaceinfo.SurfaceUtils;
import com.huawei.camera2.surface.SurfaceWrap;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Drives a bayer device and a mono device as one camera. The bayer device is opened and configured
 * first, and the mono device follows from the bayer callbacks. Most single-stream calls go to the
 * bayer side only.
 */
final class DualCameraSession extends BaseCameraDevice {
    public static final int BASE_VALUE = 0;
    private CameraDevice.StateCallback bayerDeviceCallback = new CameraDevice.StateCallback() {
        @Override
        public final void onOpened(@NonNull CameraDevice cameraDevice) {
            Log.debug("k", "Bayer Device onOpened");
            final DualCameraSession dualCameraSession = DualCameraSession.this;
            // Once the bayer device is open, (re)open the mono device on the handler thread.
            dualCameraSession.handler.post(new Runnable() {

                @Override
                public final void run() {
                    // Any earlier mono session and device are closed first, so a repeated bayer
                    // onOpened does not stack a second mono open.
                    MonoCaptureSession captureSession = dualCameraSession.monoSession;
                    if (captureSession != null) {
                        captureSession.closeSession();
                        dualCameraSession.monoSession.close();
                    }
                    // Runs even when monoSession was just closed above, so each bayer onOpened
                    // reopens the mono device with the mono id and the shared handler.
                    dualCameraSession.monoSession.openCamera(dualCameraSession.cameraId, dualCameraSession.monoDeviceCallback, dualCameraSession.handler, dualCameraSession.monoOpenCallback);
                }
            });
        }

        @Override
        public final void onDisconnected(@NonNull CameraDevice cameraDevice) {
            Log.debug("k", "Bayer Device onDisconnected");
            DualCameraSession.this.bayerSession.close();
            if (DualCameraSession.this.userDeviceCallback != null) {
                DualCameraSession.this.userDeviceCallback.onDisconnected(cameraDevice);
            }
        }

        @Override
        public final void onError(@NonNull CameraDevice cameraDevice, int i) {
            Log.debug("k", "Bayer Device onError");
            // Bayer errors reach the caller's device callback.
            if (DualCameraSession.this.userDeviceCallback != null) {
                DualCameraSession.this.userDeviceCallback.onError(cameraDevice, i);
            }
        }
    };
    /**
     * Result of call {@link DualCameraSession#openCamera(String, CameraDevice.StateCallback, Handler, OpenCallback)}.
     * <p>A failure is forwarded to the caller's open callback.</p>
     */
    private OpenCallback bayerOpenCallback = new OpenCallback() {
        @Override
        public final void onFailure(Exception exception) {
            Log.error("k", "bayerOpenCallback.onFailure : " + ExceptionFormatter.getErrorMessage(exception));
            // Unlike the mono path, this calls userOpenCallback without a null check, so
            // openCamera must be given a non-null callback.
            DualCameraSession.this.userOpenCallback.onFailure(exception);
        }
    };
    private List<SurfaceWrap> surfaceWraps;
    MonoCaptureSession monoSession;
    private CameraCaptureSession.StateCallback userSessionCallback;
    /**
     * Mono session events are passed straight to the caller's session callback, so the caller sees
     * the mono session's configured, ready and closed states, not the bayer ones.
     */
    private CameraCaptureSession.StateCallback monoSessionCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public final void onActive(CameraCaptureSession cameraCaptureSession) {
            if (DualCameraSession.this.userSessionCallback != null) {
                DualCameraSession.this.userSessionCallback.onActive(cameraCaptureSession);
            }
        }

        @Override
        public final void onClosed(CameraCaptureSession cameraCaptureSession) {
            Log.info("k", "createSession.onClosed");
            if (DualCameraSession.this.userSessionCallback != null) {
                DualCameraSession.this.userSessionCallback.onClosed(cameraCaptureSession);
            }
        }

        @Override
        public final void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {
            Log.info("k", "createSession.onConfigureFailed");
            if (DualCameraSession.this.userSessionCallback != null) {
                DualCameraSession.this.userSessionCallback.onConfigureFailed(cameraCaptureSession);
            } else {
                Log.error("k", "createSession.onConfigured inStateCallback == null");
            }
        }

        @Override
        public final void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
            Log.info("k", "createSession.onConfigured");
            if (DualCameraSession.this.userSessionCallback != null) {
                DualCameraSession.this.userSessionCallback.onConfigured(cameraCaptureSession);
            } else {
                Log.error("k", "createSession.onConfigured inStateCallback == null");
            }
        }

        @Override
        public final void onReady(CameraCaptureSession cameraCaptureSession) {
            if (DualCameraSession.this.userSessionCallback != null) {
                DualCameraSession.this.userSessionCallback.onReady(cameraCaptureSession);
            }
        }

        @Override
        public final void onSurfacePrepared(CameraCaptureSession cameraCaptureSession, Surface surface) {
            Log.info("k", "createSession.onSurfacePrepared");
            if (DualCameraSession.this.userSessionCallback != null) {
                DualCameraSession.this.userSessionCallback.onSurfacePrepared(cameraCaptureSession, surface);
            }
        }
    };
    /**
     * Repeating mono requests report to this no-op callback, so the caller's listener gets only
     * bayer results.
     */
    private CameraCaptureSession.CaptureCallback captureCallback = new EmptyCaptureCallback();

    private CameraDevice.StateCallback userDeviceCallback;

    private static Constructor outputConfigurationConstructor;
    /**
     * On a mono open failure the mono device is closed before the caller is told, so a retry
     * starts from a closed device.
     */
    OpenCallback monoOpenCallback = new OpenCallback() {
        @Override
        public final void onFailure(Exception exception) {
            Log.error("k", "monoOpenCallback.onFailure : " + ExceptionFormatter.getErrorMessage(exception));
            DualCameraSession.this.monoSession.close();
            if (DualCameraSession.this.userOpenCallback != null) {
                DualCameraSession.this.userOpenCallback.onFailure(exception);
            }
        }
    };

    private OpenCallback userOpenCallback;
    String cameraId;
    /**
     * Bayer session events are not forwarded except configure failure. Success of the bayer
     * session is what starts configuration of the mono session.
     */
    private CameraCaptureSession.StateCallback bayerSessionCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public final void onActive(CameraCaptureSession cameraCaptureSession) {
        }

        @Override
        public final void onCaptureQueueEmpty(CameraCaptureSession cameraCaptureSession) {
        }

        @Override
        public final void onClosed(CameraCaptureSession cameraCaptureSession) {
        }

        @Override
        public final void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {
            Log.info("k", "createSession.onConfigureFailed");
            if (DualCameraSession.this.userSessionCallback != null) {
                DualCameraSession.this.userSessionCallback.onConfigureFailed(cameraCaptureSession);
            } else {
                Log.error("k", "createSession.onConfigured inStateCallback == null");
            }
        }

        @Override
        public final void onConfigured(@NonNull CameraCaptureSession cameraCaptureSession) {
            try {
                Log.info("k", "createSession.onConfigured");
                DualCameraSession dualCameraSession = DualCameraSession.this;
                // The mono outputs are filtered from the same surface wraps by the mono camera id.
                // A non-numeric id is only logged, and then the mono session is never created.
                ArrayList surfaceList = ExceptionFormatter.filterSurfaceWraps(Integer.parseInt(dualCameraSession.cameraId), dualCameraSession.surfaceWraps);
                DualCameraSession dualCameraSession2 = DualCameraSession.this;
                dualCameraSession2.createSessionByOutputs(dualCameraSession2.monoSession, surfaceList, DualCameraSession.this.monoSessionCallback);
            } catch (NumberFormatException exception) {
                Log.error("k", " int parse exception " + exception.getLocalizedMessage());
            }
        }

        @Override
        public final void onReady(CameraCaptureSession cameraCaptureSession) {
        }
    };
    Handler handler;
    CameraDevice.StateCallback monoDeviceCallback = new CameraDevice.StateCallback() {
        /**
         * <p>Called when the mono camera device is no longer available; closes the mono device and
         * forwards the event to the caller's device callback.</p>
         *
         * @param cameraDevice the device that has been disconnected
         */
        @Override
        public final void onDisconnected(@NonNull CameraDevice cameraDevice) {
            Log.debug("k", "Mono Device onDisconnected");
            monoSession.close();
            if (userDeviceCallback != null) {
                userDeviceCallback.onDisconnected(cameraDevice);
            }
        }

        /**
         * <p>Closes the mono device and forwards the error to the caller's device callback.</p>
         *
         * @param cameraDevice the device that has become non-operational
         * @param error        The error code for this failure
         */
        @Override
        public final void onError(@NonNull CameraDevice cameraDevice, int error) {
            // The mono device is closed before the error is forwarded, so the caller sees an
            // already closed mono device.
            monoSession.close();
            if (userDeviceCallback != null) {
                userDeviceCallback.onError(cameraDevice, error);
            }
        }

        /**
         * <p>Forwards the opened mono device to the caller's device callback.</p>
         *
         * @param cameraDevice the camera device that has become opened
         */
        @Override
        public final void onOpened(@NonNull CameraDevice cameraDevice) {
            Log.debug("k", "Mono Device onOpened");
            if (userDeviceCallback != null) {
                // The caller's onOpened fires for the mono device, which opens last, so it signals
                // that both devices are open.
                userDeviceCallback.onOpened(cameraDevice);
            }
        }
    };

    private String bayerCameraId;
    private SecondarySensorDevice bayerSession;

    // OutputConfiguration(Surface, int, int) is looked up by reflection.
    static {
        Class[] parameterTypes = new Class[3];
        parameterTypes[0] = Surface.class;
        // Both trailing parameters are primitive int. Autoboxed Integer arguments to newInstance
        // unwrap to match them.
        parameterTypes[2] = parameterTypes[1] = int.class;
        try {
            outputConfigurationConstructor = Class.forName("android.hardware.camera2.params.OutputConfiguration").getConstructor(parameterTypes);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            Log.error("k", "init Constructor" + e.getMessage());
        }
    }

    /**
     * Camera ids come from GlobalCameraManager, and the id passed to openCamera is ignored.
     */
    DualCameraSession(Context context, Handler handler2, KillTimer killTimer) {
        this.handler = handler2;
        this.bayerCameraId = GlobalCameraManager.getInstance().getBackMainId();
        this.cameraId = GlobalCameraManager.getInstance().getMonoId();
        this.bayerSession = new SecondarySensorDevice(context, this.handler, killTimer);
        this.monoSession = new MonoCaptureSession(context, this.handler, killTimer);
    }

    /**
     * Builds one OutputConfiguration per surface whose name contains "service_host". Others are
     * logged and skipped. With no matching surfaces, a session is still requested with an empty
     * list.
     */
    private void createSessionByOutputs(RealDevice realDevice, ArrayList arrayList, final CameraCaptureSession.StateCallback stateCallback) {
        Assertions.logIfNotTrue("OutputConfiguration Constructor is null", outputConfigurationConstructor != null);
        StringBuilder sb = new StringBuilder(16);
        String tag = "k";
        try {
            ArrayList arrayList2 = new ArrayList(10);
            Iterator it = arrayList.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                SurfaceWrap surfaceWrap = (SurfaceWrap) it.next();
                if (surfaceWrap.getSurfaceName().contains("service_host")) {
                    sb.append(" name: ");
                    sb.append(surfaceWrap.getSurfaceName());
                    sb.append(" id: ");
                    sb.append(surfaceWrap.getId());
                    sb.append(" dualMode: ");
                    sb.append(surfaceWrap.getDualMode());
                    sb.append(" surface: ");
                    sb.append(surfaceWrap.getInnerSurface());
                    sb.append(System.lineSeparator());
                    Surface surface = surfaceWrap.getInnerSurface();
                    int dualMode = surfaceWrap.getDualMode();
                    if (outputConfigurationConstructor == null) {
                        throw new InstantiationException("OutputConfiguration Constructor is null");
                    }
                    // The middle argument is fixed at 0, and the third carries the wrap's dual
                    // mode.
                    arrayList2.add((OutputConfiguration) outputConfigurationConstructor.newInstance(surface, 0, Integer.valueOf(dualMode)));
                } else {
                    StringBuilder sb2 = new StringBuilder("no service host surface : ");
                    sb2.append(surfaceWrap.getSurfaceName());
                    Log.info(tag, sb2.toString());
                }
            }
            StringBuilder sb3 = new StringBuilder("createCaptureSessionByOutputConfigurations, outputConfigurationList: ");
            sb3.append(sb.toString());
            Log.debug(tag, sb3.toString());
            StringBuilder sb4 = new StringBuilder("createCaptureSessionByOutputConfigurations, surfaceList: ");
            sb4.append(SurfaceUtils.toLogString(arrayList));
            Log.info(tag, sb4.toString());
            // A null device skips session creation silently. Creation and access errors are
            // logged and reported to the state callback as a configure failure.
            if (realDevice != null) {
                realDevice.createCaptureSessionByOutputConfigurations(arrayList2, stateCallback, this.handler);
            }
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException | CameraAccessException e) {
            StringBuilder sb5 = new StringBuilder("create session failed, outputConfigurationList: [");
            sb5.append(sb.toString());
            sb5.append("]");
            Log.error(tag, sb5.toString());
            StringBuilder sb6 = new StringBuilder("create session exception,message:");
            sb6.append(e.getMessage());
            Log.error(tag, sb6.toString());
            stateCallback.onConfigureFailed(null);
        }
    }

    /**
     * <p>Cancel the currently pending captures on the mono and the bayer device.</p>
     */
    @Override
    public final void abortCaptures() {
        monoSession.abortCaptures();
        this.bayerSession.abortCaptures();
    }

    /**
     * <p>Submit a request for an image to be captured by the bayer and the mono device.</p>
     * <p>If the camera characteristics report that no rotation is needed, the JPEG orientation
     * is set to 0.</p>
     *
     * @param request  the settings for this capture.
     * @param listener The callback object to notify once the request has been processed.
     * @return the bitwise OR of both results, or -1 if request or listener is null.
     */
    @Override
    public final int capture(CaptureRequestBuilder request, CameraCaptureSession.CaptureCallback listener) {
        int rv = -1;
        // This read happens before the null check, so the bayer characteristics must be available
        // even for a call that returns -1.
        Byte isNeedRotation = getCameraCharacteristics().get(CameraCapabilityKeys.dualCaptureNoNeedRotation);
        if (request != null && listener != null) {
            // The flag comes from the bayer characteristics but forces orientation 0 on the shared
            // builder, so both devices get it.
            if (isNeedRotation != null && isNeedRotation == 1) {
                Log.info("k", "do not need rotation in capture.");
                request.set(CaptureRequest.JPEG_ORIENTATION, 0);
            }
            rv = this.bayerSession.capture(request, listener);
            // The results are ORed, so the value is not a usable sequence id. For example, 3 | 4
            // gives 7, and any -1 makes the result -1.
            return rv | this.monoSession.capture(request, listener);
        }
        return rv;
    }

    /**
     * <p>Submit a list of requests to be captured in sequence as a burst on the bayer device.</p>
     *
     * @param requests The list of settings for this burst sequence.
     * @param listener The callback object to notify for each capture.
     * @return sequence id generated.
     */
    @Override
    public final int captureBurst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback listener) {
        return this.bayerSession.captureBurst(requests, listener);
    }

    @Override
    public final void close() {
        this.monoSession.close();
        this.bayerSession.close();
    }

    /**
     * <p>Close current dual camera session: the mono session first, then the bayer session.</p>
     */
    @Override
    public final void closeSession() {
        // Mono is closed first, so its session ends before the bayer session it depends on.
        this.monoSession.closeSession();
        this.bayerSession.closeSession();
    }

    /**
     * <p>Create a {@link CaptureRequest.Builder} for new capture requests,
     * initialized with template for a target use case. Support main camera only.</p>
     *
     * @param templateId The template identifying the use case e.g. {@code android.hardware
     *                   .camera2.CameraDevice.TEMPLATE_MANUAL}
     * @param kModeId    unused.
     * @return a builder for capture requests.
     * @throws CameraAccessException if the bayer device throws it.
     */
    @Override
    public final CaptureRequest.Builder createCaptureRequest(int templateId, String kModeId) throws CameraAccessException {
        // The mode string is dropped and "" is always passed.
        return this.bayerSession.createCaptureRequest(templateId, "");
    }

    /**
     * <p>Create a new internal camera session by providing a list of output Surfaces,</p>
     * <p>this method only uses the main camera.</p>
     *
     * @param list    A list of Surfaces which can be used for outputs from the camera device.
     * @param state   A callback object to notify for the session configuration result.
     * @param handler The handler on which the callback will be invoked.
     */
    @Override
    public final void createCaptureSession(List<Surface> list, CameraCaptureSession.StateCallback state, Handler handler) {
        this.bayerSession.createCaptureSession(list, state, handler);
    }

    /**
     * <p>Create a new internal camera session by providing a set of OutputConfiguration,</p>
     * <p>this method only uses the main camera.</p>
     *
     * @param outputConfigurationList A list of outputs which can be used for outputs from the
     *                                camera device.
     * @param state                   A callback object to notify for session configuration result.
     * @param handler                 The handler on which the callback will be invoked.
     */
    @Override
    public final void createCaptureSessionByOutputConfigurations(List<OutputConfiguration> outputConfigurationList, CameraCaptureSession.StateCallback state, Handler handler) {
        this.bayerSession.createCaptureSessionByOutputConfigurations(outputConfigurationList, state, handler);
    }

    /**
     * <p>Create a new internal camera session by providing a list of OutputConfiguration and
     * session parameters,</p>
     * <p>this method only uses the main camera.</p>
     *
     * @param sessionConfiguration A list of outputs which can be used for outputs from the
     *                             camera device.
     * @param state                A callback object to notify for session configuration result.
     * @param handler              The handler on which the callback will be invoked.
     * @param parameter            The session related parameters.
     */
    @Override
    public final void createCaptureSessionBySessionConfiguration(List<OutputConfiguration> sessionConfiguration, CameraCaptureSession.StateCallback state, Handler handler, SessionParameters parameter) {
        this.bayerSession.createCaptureSessionBySessionConfiguration(sessionConfiguration, state, handler, parameter);
    }

    @Override
    public final void createCaptureSessionBySurfaceWrap(List<SurfaceWrap> surfaceWraps2, CameraCaptureSession.StateCallback stateCallback, Handler handler) {
        // These are stored for bayerSessionCallback.onConfigured, which later builds the mono
        // outputs from the same wraps.
        this.surfaceWraps = surfaceWraps2;
        this.userSessionCallback = stateCallback;
        try {
            ArrayList surfaceList = ExceptionFormatter.filterSurfaceWraps(Integer.parseInt(this.bayerCameraId), surfaceWraps2);
            // Only the bayer session is created here. The mono session follows asynchronously once
            // the bayer session is configured.
            createSessionByOutputs(this.bayerSession, surfaceList, this.bayerSessionCallback);
        } catch (NumberFormatException exception) {
            Log.error("k", " int parse exception " + exception.getLocalizedMessage());
        }
    }

    /**
     * <p>Create a CameraCaptureSession for high speed output configurations.</p>
     * <p>this method only uses the main camera.</p>
     *
     * @param list    A list of surfaces which can be used for outputs from the camera device.
     * @param state   A callback object to notify for session configuration result.
     * @param handler The handler on which the callback will be invoked.
     */
    @Override
    public final void createConstrainedHighSpeedCaptureSession(List<Surface> list, CameraCaptureSession.StateCallback state, Handler handler) {
        this.bayerSession.createConstrainedHighSpeedCaptureSession(list, state, handler);
    }

    /**
     * <p>Get a list of capture requests for high speed streaming from the main camera.</p>
     *
     * @param request A capture request for use cases such as preview or recording.
     * @return A list of CaptureRequests, to be captured with captureBurst.
     * @throws CameraAccessException if the bayer device throws it.
     */
    @Override
    public final List<CaptureRequest> createHighSpeedRequestList(CaptureRequest request) throws CameraAccessException {
        return this.bayerSession.createHighSpeedRequestList(request);
    }

    /**
     * <p>Destroy the capture sessions of the mono and the bayer device.</p>
     *
     * @see DualCameraSession#closeSession
     */
    @Override
    public final void destroyCaptureSession() {
        this.monoSession.destroyCaptureSession();
        this.bayerSession.destroyCaptureSession();
    }

    /**
     * <p>Support main camera only.</p>
     *
     * @return the current camera characteristics.
     */
    @Override
    public final SilentCameraCharacteristics getCameraCharacteristics() {
        return this.bayerSession.getCameraCharacteristics();
    }

    /**
     * <p>Get the capture session of the main camera.</p>
     *
     * @return current capture session.
     */
    @Override
    public final CameraCaptureSession getCaptureSession() {
        return this.bayerSession.getCaptureSession();
    }

    @Override
    public final String getId() {
        return this.bayerSession.getId();
    }

    /**
     * Creates a request builder for both devices, applies the common defaults from the main
     * camera characteristics and sets the control mode to auto.
     *
     * @param templateId             The template identifying the use case e.g. {@code android
     *                               .hardware.camera2.CameraDevice.TEMPLATE_MANUAL}
     * @param cameraManagerinnerMode unused.
     * @return the combined request builder.
     * @throws CameraAccessException if a device throws it.
     */
    @Override
    public final CaptureRequestBuilder initCaptureRequest(int templateId, String cameraManagerinnerMode) throws CameraAccessException {
        CaptureRequestBuilder builder = null;
        // Neither builder is null-checked here, unlike in initPreviewRequest.
        CaptureRequest.Builder rawBuilder = this.bayerSession.createCaptureRequest(templateId, "");
        CaptureRequest.Builder rawBuilder1 = this.monoSession.createCaptureRequest(templateId, "");
        // Index 0 is bayer and index 1 is mono. Defaults come from the bayer characteristics only.
        builder = new CaptureRequestBuilder(new CaptureRequest.Builder[]{rawBuilder, rawBuilder1});
        CaptureDefaults.applyDefaults(builder, this.bayerSession.getCameraCharacteristics());
        StringBuilder sb = new StringBuilder("create capture request: ");
        sb.append(Integer.toHexString(builder.hashCode()));
        sb.append(" template: ");
        sb.append(templateId);
        Log.debug("k", sb.toString());
        // Set last, so it overrides any control mode applied by the defaults.
        builder.set(CaptureRequest.CONTROL_MODE, Integer.valueOf(CaptureRequest.CONTROL_MODE_AUTO));
        return builder;
    }

    /**
     * Creates a preview request builder for both devices, applies the common defaults from the
     * main camera characteristics and sets the control mode to auto.
     *
     * @param templateId             The template identifying the use case e.g. {@code android
     *                               .hardware.camera2.CameraDevice.TEMPLATE_MANUAL}
     * @param cameraManagerinnerMode unused.
     * @return the combined request builder, or null if a device returned no builder.
     * @throws CameraAccessException if a device throws it.
     */
    @Override
    public final CaptureRequestBuilder initPreviewRequest(int templateId, String cameraManagerinnerMode) throws CameraAccessException {
        CaptureRequestBuilder builder = null;
        CaptureRequest.Builder rawBuilder = this.bayerSession.createCaptureRequest(templateId, "");
        if (rawBuilder == null) {
            Log.error("k", "initPreviewRequest bayerBuilder is null");
            return null;
        }
        CaptureRequest.Builder rawBuilder1 = this.monoSession.createCaptureRequest(templateId, "");
        if (rawBuilder1 == null) {
            Log.error("k", "initPreviewRequest monoBuilder is null");
            return null;
        }
        builder = new CaptureRequestBuilder(new CaptureRequest.Builder[]{rawBuilder, rawBuilder1});

        CaptureDefaults.applyDefaults(builder, this.bayerSession.getCameraCharacteristics());
        StringBuilder sb = new StringBuilder("create preview request: ");
        sb.append(Integer.toHexString(builder.hashCode()));
        sb.append(" template: ");
        sb.append(templateId);
        Log.debug("k", sb.toString());
        builder.set(CaptureRequest.CONTROL_MODE, Integer.valueOf(CaptureRequest.CONTROL_MODE_AUTO));
        return builder;
    }

    /**
     * <p> Return the availability of the main camera session.</p>
     *
     * @return the current session availability.
     */
    @Override
    public final boolean isSessionAvailable() {
        return this.bayerSession.isSessionAvailable();
    }

    /**
     * <p>Open the main camera; the mono camera is opened once the main camera is open.</p>
     *
     * @param cameraId unused.
     * @param state    A callback object which will be notified this camera device
     *                 state changed.
     * @param handler  The handler which used to schedule the callback functions.
     * @param callback Result of call openCamera(...).
     */
    @Override
    public final void openCamera(String cameraId, CameraDevice.StateCallback state, Handler handler, OpenCallback callback) {
        this.userDeviceCallback = state;
        this.userOpenCallback = callback;
        // Only the bayer device is opened here, and mono opening starts from its onOpened. The
        // caller's open callback hears failures from either device.
        this.bayerSession.openCamera(this.bayerCameraId, this.bayerDeviceCallback, handler, this.bayerOpenCallback);
    }

    /**
     * <p>Submit a request on the main camera while the preview stream continues.</p>
     *
     * @param request  the settings for this capture.
     * @param listener The callback object to notify once the request has been processed.
     * @return sequence id generated.
     */
    @Override
    public final int previewFlowCapture(CaptureRequest request, CameraCaptureSession.CaptureCallback listener) {
        return this.bayerSession.previewFlowCapture(request, listener);
    }

    /**
     * <p>Reset the capture session of the main camera.</p>
     */
    @Override
    public final void resetCaptureSession() {
        this.bayerSession.resetCaptureSession();
    }

    /**
     * <p>Send a request list as repeating burst on the main camera.</p>
     *
     * @param requests the requests list.
     * @param listener The callback object to notify once the request has been processed.
     * @return sequence id generated.
     */
    @Override
    public final int setRepeatingBurst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback listener) {
        return this.bayerSession.setRepeatingBurst(requests, listener);
    }

    /**
     * <p>Request endlessly repeating capture on both devices; the mono device is given an empty
     * capture callback.</p>
     *
     * @param callbacks the request to repeat indefinitely.
     * @param listener  The callback object to notify every time the request is completed.
     * @return the bitwise OR of both results.
     */
    @Override
    public final int setRepeatingRequest(CaptureRequest callbacks, CameraCaptureSession.CaptureCallback listener) {
        int bayerResult = this.bayerSession.setRepeatingRequest(callbacks, listener);
        // The bayer call runs first. See capture for how the ORed results combine.
        return this.monoSession.setRepeatingRequest(callbacks, this.captureCallback) | bayerResult;
    }

    /**
     * <p>Request endlessly repeating capture on both devices; the mono device is given an empty
     * capture callback.</p>
     *
     * @param callbacks the request to repeat indefinitely.
     * @param listener  The callback object to notify every time the request is completed.
     * @return the bitwise OR of both results.
     */
    @Override
    public final int setRepeatingRequest(CaptureRequestBuilder callbacks, CameraCaptureSession.CaptureCallback listener) {
        int bayerResult = this.bayerSession.setRepeatingRequest(callbacks, listener);
        return this.monoSession.setRepeatingRequest(callbacks, this.captureCallback) | bayerResult;
    }

    @Override
    public final void stopRepeating() {
        this.bayerSession.stopRepeating();
        // Order here is bayer then mono, the reverse of closeSession.
        this.monoSession.stopRepeating();
    }
}
