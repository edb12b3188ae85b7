/*
 * Wraps one Camera2 CameraDevice and the single CameraCaptureSession configured on it, offering
 * open, session creation, request building and capture calls to the rest of the camera service.
 * Opening goes through CameraRetryOpener with deviceStateCallback, which stores the opened device
 * before forwarding each event to the caller's callback. Every session-creation path needs that
 * device and wraps the caller's callback in CaptureSessionStateCallback, whose onConfigured stores
 * the session that the capture, repeating and abort calls then use. Those calls run under
 * sessionLock, return -1 or null when no session exists, and log camera exceptions instead of
 * rethrowing them. Request builders receive default extension parameters, CONTROL_MODE_AUTO and,
 * on boards whose platform property starts with "mt", a quick-preview session key, while
 * collaborateSurface and exitCollaborate add and remove one extra surface on a shared output
 * configuration of the live session.
 */
package com.huawei.camera2.impl.cameraservice.device;

import app.util.log.helper.LogHelper;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraConstrainedHighSpeedCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.OutputConfiguration;
import android.hardware.camera2.params.SessionConfiguration;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.impl.cameraservice.DefaultExtendParameters;
import com.huawei.camera2.impl.cameraservice.session.HandlerExecutor;
import com.huawei.camera2.impl.cameraservice.session.SessionParameters;
import com.huawei.camera2.impl.cameraservice.utils.AbilityUtil;
import com.huawei.camera2.impl.cameraservice.utils.AssertUtil;
import com.huawei.camera2.impl.cameraservice.utils.CameraServiceUtil;
import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.camera2.impl.cameraservice.utils.PropertiesUtil;
import com.huawei.camera2.impl.cameraservice.utils.ReflectClass;
import com.huawei.camera2.impl.cameraservice.utils.ReflectMethod;
import com.huawei.camera2.surface.SurfaceWrap;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Real camera device wrapping a single CameraDevice.
 */
class RealDeviceSingle extends AbstractRealDevice {
    private static final String TAG = LogHelper.buildTag(RealDeviceSingle.class,
            LogHelper.newBuilder("CSI_"));
    /**
     * Milliseconds that updateConfiguration pauses between resubmitting the repeating request and
     * updating the output configuration. exitCollaborate runs that sequence twice, so it blocks
     * its calling thread for at least 2 x 40 = 80 ms.
     */
    private static final int WAIT_FOR_NEXT_BUFFER_RETURN = 40;
    /**
     * Name matched against the device's advertised session keys; when a key with this name is
     * found, configureQuickPreview writes QUICK_PREVIEW_KEY_VALUE into every request builder this
     * class prepares.
     */
    private static final String QUICK_PREVIEW_KEY = "com.mediatek.configure.setting.initrequest";
    /**
     * Single-element value written for quickPreviewKey; the same array instance is handed to every
     * builder.
     */
    private static final int[] QUICK_PREVIEW_KEY_VALUE = new int[] {1};
    /**
     * Static cache shared by all instances. Once a matching key is stored,
     * setAvailableSessionKeysForQuickPreview returns at once, so the first characteristics that
     * contain the key decide it for the whole process; while it stays null the key list is scanned
     * again on each configureQuickPreview call.
     */
    private static CaptureRequest.Key<int[]> quickPreviewKey = null;
    /**
     * Reflective handle on the OutputConfiguration(Surface) constructor, resolved once in the
     * static block below; it stays null if the lookup fails, which createSession checks before
     * using it.
     */
    private static Constructor sOutputConfigConstructor;
    /**
     * Session type that createCaptureSessionBySessionConfiguration alternates with 0 when a type
     * change has been requested through setNeedChangeSessionType.
     */
    private static final int SESSION_VENDOR_SPECIFIC = 0x8000;

    /**
     * Set only by deviceStateCallback.onOpened and cleared by close; most methods check it first
     * and return null, -1 or nothing while it is absent.
     */
    private CameraDevice cameraDevice;
    /**
     * Callback passed to the last setRepeatingRequest; collaborateSurface and updateConfiguration
     * reuse it when they resubmit the repeating request, so results keep reaching the same
     * listener.
     */
    private CameraCaptureSession.CaptureCallback captureCallback;
    /**
     * Stored by CaptureSessionStateCallback in both onConfigured and onConfigureFailed, and
     * cleared by closeSession and resetCaptureSession, so a non-null value does not prove the
     * configuration succeeded.
     */
    private CameraCaptureSession captureSession;
    /**
     * Outcome of the most recent updateOutputConfiguration inside updateConfiguration;
     * exitCollaborate clears it before the first pass and reads it only for logging.
     */
    private boolean isFirstUpdateSuccess = false;
    /**
     * Extra surface most recently added by collaborateSurface; exitCollaborate removes exactly
     * this surface.
     */
    private Surface surface;
    /**
     * Output configuration that collaborateSurface added the surface to; exitCollaborate removes
     * the surface from it and pushes it back to the session.
     */
    private OutputConfiguration outputConfiguration;
    /**
     * Fetched in openCamera; feeds the default extension parameters, the quick-preview key lookup
     * and first-request logging.
     */
    private SilentCameraCharacteristics characteristics;
    /**
     * The caller's most recent session callback. CaptureSessionStateCallback forwards onConfigured
     * only when its wrapped callback equals this field, so a newer create call silences the
     * configured event of an older one.
     */
    private CameraCaptureSession.StateCallback stateCallback;
    /**
     * Serialises use of captureSession by the capture, repeating, abort and close calls; session
     * creation, collaborateSurface and exitCollaborate do not take it.
     */
    private final Object sessionLock = new Object();

    /**
     * Performs the actual device open, using the timeout processor given to the constructor.
     */
    private final CameraRetryOpener cameraRetryOpener;

    /**
     * Caller's device callback that deviceStateCallback forwards every event to; openCamera sets
     * it before starting the open, so it is in place when that open reports back.
     */
    private CameraDevice.StateCallback inDeviceStateCallback;
    /**
     * Type of the last SessionConfiguration built by createCaptureSessionBySessionConfiguration:
     * either 0 or SESSION_VENDOR_SPECIFIC.
     */
    private int sessionType = 0;
    /**
     * One-shot request set by setNeedChangeSessionType and consumed, reset to false, by the next
     * createCaptureSessionBySessionConfiguration.
     */
    private boolean isNeedChangeSessionType = false;
    /**
     * True only while createCaptureSessionBySessionConfiguration is inside
     * cameraDevice.createCaptureSession; setRepeatingRequest still records its callback then, but
     * skips submission and returns -1.
     */
    private boolean isInCreatingSession = false;

    /**
     * Handler on which callbacks of this object's capture and repeating calls are delivered; it is
     * fixed at construction and differs from the handlers passed to openCamera and the
     * session-creation methods.
     */
    private Handler handler;

    static {
        // Parameter list selecting the single-Surface constructor.
        Class<?>[] of = new Class[]{Surface.class};
        try {
            Class outputConfigClass = Class.forName(OutputConfiguration.class.getName());
            // A failed lookup is only logged, so the class still loads and createSession later
            // meets a null constructor.
            sOutputConfigConstructor = outputConfigClass.getConstructor(of);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            Log.error(TAG, LogHelper.newBuilder("init Constructor").append(e.getMessage()).toString());
        }
    }

    /**
     * Reflective accessor for the request's output targets, shared by previewFlowCapture and both
     * setRepeatingRequest overloads to drop requests that have no targets.
     */
    private static ReflectMethod getTargets;

    static {
        ReflectClass refCaptureRequest = new ReflectClass(CaptureRequest.class.getName());
        // Resolved once when the class loads; capture(CaptureRequestBuilder) builds its own local
        // accessor instead of using this one.
        getTargets = new ReflectMethod(refCaptureRequest, "getTargets");
    }

    /**
     * Constructor.
     *
     * @param context Context
     * @param handler Handler
     */
    RealDeviceSingle(Context context, Handler handler, DeviceTimeoutProcessor deviceTimeoutProcessor) {
        // Kept for all later session calls; the handler passed to openCamera is used only for that
        // open.
        this.handler = handler;
        cameraRetryOpener = new CameraRetryOpener(context, deviceTimeoutProcessor);
    }

    /**
     * Forwards device state changes to inDeviceStateCallback, keeping the opened device.
     */
    private CameraDevice.StateCallback deviceStateCallback = new CameraDevice.StateCallback() {

        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            // Stored before forwarding, so the caller's onOpened can immediately create requests
            // and sessions through this object.
            cameraDevice = camera;
            inDeviceStateCallback.onOpened(camera);
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice inCamera) {
            // Forwarded unchanged; cameraDevice is not cleared here, so close still has to be
            // called to release and forget the device.
            inDeviceStateCallback.onDisconnected(inCamera);
        }

        @Override
        public void onError(@NonNull CameraDevice inCamera, int error) {
            inDeviceStateCallback.onError(inCamera, error);
        }

        @Override
        public void onClosed(@NonNull CameraDevice inCamera) {
            inDeviceStateCallback.onClosed(inCamera);
        }
    };

    /**
     * Looks up characteristics before opening, so request builders created after the open can use
     * them, and stores the caller's callback before the retry opener starts. Returns before the
     * device is open; cameraDevice becomes usable only once onOpened arrives.
     */
    @Override
    public void openCamera(String cameraId, CameraDevice.StateCallback inDeviceStateCallback,
                           Handler handler, OpenCallback openCallback) {
        Log.debug(TAG, "openCamera: " + cameraId);

        GlobalCameraManager manager = GlobalCameraManager.getInstance();
        characteristics = manager.getCameraCharacteristics(cameraId);

        this.inDeviceStateCallback = inDeviceStateCallback;
        cameraRetryOpener.openCamera(cameraId, deviceStateCallback, handler, openCallback);
    }

    /**
     * Creates a session with a single output built by the reflective OutputConfiguration
     * constructor, session type 0 and request as the session parameters. It returns without
     * creating anything when the constructed object is not an OutputConfiguration or no device is
     * open; instantiation, reflection and camera-access failures are logged and not passed on.
     */
    public void createSession(Surface surface, CameraCaptureSession.StateCallback callback,
                              CaptureRequest request, Handler handler) {
        // Asserts that the static block found the constructor before it is invoked below.
        AssertUtil.assertError(sOutputConfigConstructor != null, "OutputConfiguration Constructor is null");
        try {
            // Instantiated before the device check, so the null-device early return happens only
            // after this object has been built.
            Object outputConfig = sOutputConfigConstructor.newInstance(surface);
            if (!(outputConfig instanceof OutputConfiguration)) {
                Log.error(TAG, "error configure" + outputConfig);
                return;
            }
            if (cameraDevice == null) {
                Log.error(TAG, "cameraDevice is null");
                return;
            }
            this.stateCallback = callback;
            CaptureSessionStateCallback captureSessionbcb = new CaptureSessionStateCallback(callback);
            // Ten is only the initial capacity; exactly one output is added.
            ArrayList<OutputConfiguration> outputList = new ArrayList<>(10);
            outputList.add((OutputConfiguration) outputConfig);
            // Type 0 is the regular session type, unlike the high-speed and vendor-specific types
            // used by the other creation paths.
            SessionConfiguration sessionConfgur = new SessionConfiguration(0, outputList,
                    new HandlerExecutor(handler), captureSessionbcb);
            sessionConfgur.setSessionParameters(request);
            cameraDevice.createCaptureSession(sessionConfgur);
        } catch (InstantiationException | IllegalAccessException
                | InvocationTargetException | CameraAccessException e) {
            Log.error(TAG, LogHelper.newBuilder("create session exception, message:")
                    .append(e.getMessage()).toString());
        }
    }

    @Override
    public SilentCameraCharacteristics getCameraCharacteristics() {
        return characteristics;
    }

    /**
     * Closes and forgets the device. Exceptions from close are logged and the field is still
     * cleared; a second call does nothing. The capture session is not closed or cleared here.
     */
    @Override
    public void close() {
        if (cameraDevice != null) {
            try {
                cameraDevice.close();
            } catch (IllegalArgumentException e) {
                Log.warn(TAG, "IllegalAccessException when Camera close.");
            } catch (Exception e) {
                Log.error(TAG, "Close camera device failed.");
            }
            // Cleared even after a failed close, so no later call reuses this device.
            cameraDevice = null;
        }
    }

    /**
     * Returns null when no device is open, because createCaptureRequest returns null and
     * getRequestBuilder rejects it; configureQuickPreview then returns early on the null builder.
     */
    @Override
    public CaptureRequestBuilder initPreviewRequest(int templateType) throws CameraAccessException {
        Log.info(TAG, "create normal preview request");
        CaptureRequestBuilder requestBuilder = getRequestBuilder(templateType, createCaptureRequest(templateType));
        configureQuickPreview(requestBuilder, characteristics);
        return requestBuilder;
    }

    /**
     * Follows the same path as initPreviewRequest; the two differ only in their log text.
     */
    @Override
    public CaptureRequestBuilder initCaptureRequest(int templateType) throws CameraAccessException {
        Log.info(TAG, "create normal capture request");
        CaptureRequestBuilder requestBuilder = getRequestBuilder(templateType, createCaptureRequest(templateType));
        configureQuickPreview(requestBuilder, characteristics);
        return requestBuilder;
    }

    /**
     * Returns null for a null id set without touching the device; otherwise builds a request that
     * can address the given physical cameras through the API 28 overload, then applies the same
     * defaults as the single-camera variant.
     */
    @Override
    @RequiresApi(api = 28)
    public CaptureRequestBuilder initPreviewRequest(int templateType, Set<String> physicalCameraIds)
            throws CameraAccessException {
        if (physicalCameraIds == null) {
            Log.verbose(TAG, "physicalCameraIds == null");
            return null;
        }
        Log.info(TAG, LogHelper.newBuilder("create preview request with physical camera ids : ")
                .append(physicalCameraIds.toString()).toString());
        CaptureRequestBuilder requestBuilder = getRequestBuilder(templateType,
                createCaptureRequest(templateType, physicalCameraIds));
        configureQuickPreview(requestBuilder, characteristics);
        return requestBuilder;
    }

    /**
     * Capture counterpart of the physical-camera preview variant, with the same null handling and
     * defaults.
     */
    @Override
    @RequiresApi(api = 28)
    public CaptureRequestBuilder initCaptureRequest(int templateType, Set<String> physicalCameraIds)
            throws CameraAccessException {
        if (physicalCameraIds == null) {
            Log.verbose(TAG, "physicalCameraIds == null");
            return null;
        }
        Log.info(TAG, LogHelper.newBuilder("create capture request with physical camera ids : ")
                .append(physicalCameraIds.toString()).toString());
        CaptureRequestBuilder requestBuilder = getRequestBuilder(templateType,
                createCaptureRequest(templateType, physicalCameraIds));
        configureQuickPreview(requestBuilder, characteristics);
        return requestBuilder;
    }

    /**
     * Wraps one platform builder into a CaptureRequestBuilder backed by a one-element array,
     * applies DefaultExtendParameters for the current characteristics, forces automatic control
     * mode and adds the quick-preview key. Returns null when the platform builder is null, which
     * happens when no device is open.
     */
    private CaptureRequestBuilder getRequestBuilder(int templateType, CaptureRequest.Builder captureRequestBuilder) {
        if (captureRequestBuilder == null) {
            Log.error(TAG, "getRequestBuilder captureBuilder is null");
            return null;
        }
        CaptureRequestBuilder requestBuilder  = new CaptureRequestBuilder(new CaptureRequest.Builder[]{captureRequestBuilder});
        // Applied before CONTROL_MODE is set, so the AUTO value below replaces anything these
        // defaults wrote for that key.
        DefaultExtendParameters.applyToBuilder(characteristics, requestBuilder);
        Log.debug(TAG, LogHelper.newBuilder("create request: ")
                .append(Integer.toHexString(requestBuilder.hashCode()))
                .append(" template: ").append(templateType).toString());
        // CONTROL_MODE_AUTO lets the device's per-routine auto-exposure, auto-focus and
        // auto-white-balance settings take effect.
        requestBuilder.set(CaptureRequest.CONTROL_MODE, CaptureRequest.CONTROL_MODE_AUTO);

        // add default quick preview key configure
        configureQuickPreview(requestBuilder, characteristics);
        return requestBuilder;
    }

    /**
     * Reads the ro.board.platform system property with an empty default, so a missing property
     * yields false.
     */
    private static boolean isMtkPlatform() {
        String buildBoard = PropertiesUtil.get("ro.board.platform", "");
        return buildBoard.startsWith("mt");
    }

    /**
     * Scans the session keys advertised by the device for one named QUICK_PREVIEW_KEY and caches
     * it in the static field, except when AbilityUtil.isAlgoArch2() is true. Early returns on null
     * characteristics or an empty key list leave the field null, so the scan is repeated on later
     * calls.
     */
    @TargetApi(Build.VERSION_CODES.P)
    private static void setAvailableSessionKeysForQuickPreview(SilentCameraCharacteristics characteristics) {
        if (quickPreviewKey != null) {
            return;
        }
        if (characteristics == null) {
            Log.info(TAG, "getAvailableSessionKeys characteristics is null");
            return;
        }

        // Session keys are the request keys the device accepts as session parameters, so only
        // devices listing this name get the key.
        List<CaptureRequest.Key<?>> keyList = characteristics.getCharacteristics().getAvailableSessionKeys();
        if (keyList == null) {
            Log.info(TAG, "getAvailableSessionKeys No keys!");
            return;
        }

        for (CaptureRequest.Key<?> key: keyList) {
            // The loop does not break on a match; if several keys carried this name, the last one
            // would be kept.
            if (QUICK_PREVIEW_KEY.equals(key.getName()) && !AbilityUtil.isAlgoArch2()) {
                quickPreviewKey = (CaptureRequest.Key<int[]>) key;
            }
        }
    }

    /**
     * Writes the cached quick-preview key into builder, only when the board platform starts with
     * "mt" and a matching key has been found; otherwise, or with a null builder, the builder is
     * left unchanged.
     */
    private static void configureQuickPreview(CaptureRequestBuilder builder,
                                              SilentCameraCharacteristics characteristics) {
        if (builder == null) {
            Log.verbose(TAG, "builder == null");
            return;
        }
        // The property check runs before the key lookup, so on other platforms the characteristics
        // are never scanned.
        if (!isMtkPlatform()) {
            return;
        }

        setAvailableSessionKeysForQuickPreview(characteristics);
        if (quickPreviewKey != null) {
            Log.verbose(TAG, "configureQuickPreview quickPreviewKey: {}", quickPreviewKey);
            builder.set(quickPreviewKey, QUICK_PREVIEW_KEY_VALUE);
        }
    }

    /**
     * Returns true and logs when no device is open or the given callback is null, letting the
     * session-creation methods return before they overwrite stateCallback.
     */
    private boolean isDeviceOrStateCallBackEmpty(CameraCaptureSession.StateCallback stateCallback) {
        if (cameraDevice == null) {
            Log.error(TAG, "#camerasession# ", "CameraDevice is null");
            return true;
        }
        if (stateCallback == null) {
            Log.error(TAG, "#camerasession# ", "StateCallback is null");
            return true;
        }
        return false;
    }

    /**
     * True from the first onConfigured or onConfigureFailed until closeSession or
     * resetCaptureSession, so a session whose configuration failed also counts as available.
     */
    @Override
    public boolean isSessionAvailable() {
        return captureSession != null;
    }

    /**
     * Resubmits the repeating request built from captureRequestBuilder with the last recorded
     * captureCallback, waits, then pushes outputConfiguration to the session and records the
     * outcome in isFirstUpdateSuccess. Every failure is logged; a generic Exception in the update
     * step leaves the flag as it was. The caller must make sure captureSession is non-null, as
     * exitCollaborate does.
     */
    @RequiresApi(api = Build.VERSION_CODES.P)
    private void updateConfiguration(CaptureRequestBuilder captureRequestBuilder) {
        try {
            // The request is rebuilt from the builder, so target changes the caller just made are
            // included.
            captureSession.setRepeatingRequest(captureRequestBuilder.build(), captureCallback, handler);
        } catch (CameraAccessException e) {
            Log.error(TAG, LogHelper.newBuilder("exitCollaborate: setRepeatingRequest CameraAccessException")
                          .append(e.getMessage()).toString());
        } catch (IllegalStateException e) {
            Log.error(TAG, LogHelper.newBuilder("exitCollaborate: setRepeatingRequest IllegalStateException")
                    .append(e.getMessage()).toString());
        } catch (IllegalArgumentException e) {
            Log.error(TAG, LogHelper.newBuilder("exitCollaborate: setRepeatingRequest IllegalArgumentException")
                    .append(e.getMessage()).toString());
        } catch (Exception e) {
            Log.error(TAG, LogHelper.newBuilder("Exception : ").append(e.getLocalizedMessage()).toString());
        }

        // sleep 40ms to wait for next buffer return
        try {
            // An interruption only shortens this wait and is logged; the update below still runs.
            Thread.sleep(WAIT_FOR_NEXT_BUFFER_RETURN);
        } catch (InterruptedException message) {
            Log.debug(TAG, LogHelper.newBuilder("updateConfiguration: InterruptedException ")
                    .append(message.getMessage()).toString());
        }

        // update the output configuration
        try {
            Log.debug(TAG, "exitCollaborate: updateOutputConfiguration");
            // Sends the configuration, now without the removed surface, to the running session.
            captureSession.updateOutputConfiguration(outputConfiguration);
            isFirstUpdateSuccess = true;
        } catch (CameraAccessException e) {
            Log.error(TAG, LogHelper.newBuilder("exitCollaborate: CameraAccessException updateOutputConfiguration")
                    .append(e.getMessage()).toString());
            isFirstUpdateSuccess = false;
        } catch (IllegalArgumentException e) {
            isFirstUpdateSuccess = false;
            Log.error(TAG, LogHelper.newBuilder("exitCollaborate: IllegalArgumentException updateOutputConfiguration")
                    .append(e.getMessage()).toString());
        } catch (IllegalStateException e) {
            isFirstUpdateSuccess = false;
            Log.error(TAG, LogHelper.newBuilder("exitCollaborate: IllegalStateException updateOutputConfiguration")
                    .append(e.getMessage()).toString());
        } catch (Exception e) {
            Log.error(TAG, LogHelper.newBuilder("Exception : ").append(e.getLocalizedMessage()).toString());
        }
    }

    /**
     * Undoes collaborateSurface: removes the stored surface from the stored output configuration,
     * drops it as a target of the builder, then runs updateConfiguration twice, each pass
     * submitting the request without the surface before updating the configuration. It returns
     * early when nothing was collaborated, the surface is no longer in the configuration, the
     * builder is null or no session exists. The surface and configuration fields are not cleared,
     * so a repeated call stops at the containment check.
     */
    @Override
    @SuppressLint("NewApi")
    public void exitCollaborate(CaptureRequestBuilder captureRequestBuilder) {
        Log.begin(TAG, "exitCollaborate");

        if (outputConfiguration == null) {
            Log.error(TAG, "exitCollaborate:outputConfiguration is null! ");
            return;
        }
        if (surface == null) {
            Log.error(TAG, "exitCollaborate:surface is null! ");
            return;
        }
        // Stops a repeated call once the surface has already left the configuration, so the
        // builder and session are not touched again.
        if (!outputConfiguration.getSurfaces().contains(surface)) {
            Log.error(TAG, "exitCollaborate:outputConfiguration has remove surface already");
            return;
        }
        try {
            // A failed removal is only logged; the method still removes the target and updates the
            // session.
            outputConfiguration.removeSurface(surface);
        } catch (IllegalArgumentException e) {
            Log.error(TAG, LogHelper.newBuilder("exitCollaborate: IllegalArgumentException")
                    .append(e.toString()).toString());
        } catch (Exception e) {
            Log.error(TAG, LogHelper.newBuilder("Exception : ").append(e.getLocalizedMessage()).toString());
        }
        if (captureRequestBuilder == null) {
            Log.error(TAG, "exitCollaborate: captureRequestBuilder is null!");
            return;
        }
        // Removed from the builder before the session check, so the builder is updated even when
        // no session exists.
        captureRequestBuilder.removeTarget(surface);
        if (captureSession == null) {
            Log.error(TAG, "exitCollaborate: captureSession is null!");
            return;
        }

        // Reset so the log below reflects only the first pass.
        isFirstUpdateSuccess = false;
        updateConfiguration(captureRequestBuilder);
        if (isFirstUpdateSuccess) {
            Log.debug(TAG, "exitCollaborate: first success!");
        }
        Log.debug(TAG, "exitCollaborate: again.");
        // The second pass runs whatever the first pass's outcome was.
        updateConfiguration(captureRequestBuilder);

        Log.end(TAG, "exitCollaborate");
    }

    /**
     * List-of-surfaces variant: records the callback, wraps it in CaptureSessionStateCallback and
     * asks the device to create the session on the given handler. CameraAccessException from the
     * device reaches the caller; a missing device or callback returns quietly after logging.
     */
    @Override
    public void createCaptureSession(List<Surface> list, CameraCaptureSession.StateCallback stateCallback,
                                     Handler handler) throws CameraAccessException {
        if (isDeviceOrStateCallBackEmpty(stateCallback)) {
            return;
        }

        this.stateCallback = stateCallback;
        Log.info(TAG, "#camerasession# ", LogHelper.newBuilder("StateCallback: ")
                .append(this.stateCallback.toString()).toString());
        CaptureSessionStateCallback captureSessionbcb = new CaptureSessionStateCallback(stateCallback);
        Log.begin(TAG, "#camerasession# ", "CameraDevice.createCaptureSession");
        if (cameraDevice == null) {
            Log.error(TAG, "#camerasession# ", "camera device is null");
            return;
        }
        cameraDevice.createCaptureSession(list, captureSessionbcb, handler);
        Log.end(TAG, "#camerasession# ", "CameraDevice.createCaptureSession");
    }

    /**
     * Builds a SESSION_HIGH_SPEED SessionConfiguration with one OutputConfiguration per non-null
     * surface and request as session parameters. For example, surfaces [a, null, b] give two
     * outputs. A null or empty list is rejected before stateCallback is overwritten.
     * UnsupportedOperationException from the device is logged; CameraAccessException propagates.
     */
    @Override
    public void createHighSpeedCaptureSessionWithRequest(List<Surface> list,
                                                         CameraCaptureSession.StateCallback stateCallback,
                                                         Handler handler,
                                                         CaptureRequest request) throws CameraAccessException {
        if (isDeviceOrStateCallBackEmpty(stateCallback)) {
            return;
        }

        // A list holding only nulls passes this check and yields a configuration with no outputs.
        if (list == null || list.size() <= 0) {
            Log.error(TAG, "#camerasession# ", "surface is error.");
            return;
        }
        Log.begin(TAG, "#camerasession# ", "createHighSpeedCaptureSessionWithRequest");

        this.stateCallback = stateCallback;
        Log.info(TAG, "#camerasession# ", LogHelper.newBuilder("StateCallback: ")
                .append(this.stateCallback.toString()).toString());
        CaptureSessionStateCallback sessionCallback = new CaptureSessionStateCallback(stateCallback);
        ArrayList<OutputConfiguration> outputList = new ArrayList<>(10);
        // Null entries are skipped rather than rejected, so the output count can be smaller than
        // the list size.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == null) {
                continue;
            }
            outputList.add(new OutputConfiguration(list.get(i)));
        }
        // Execution passes through HandlerExecutor, so the wrapped callbacks run on the caller's
        // handler as in the list-based variants.
        SessionConfiguration sessionConfgur = new SessionConfiguration(
                SessionConfiguration.SESSION_HIGH_SPEED,
                outputList,
                new HandlerExecutor(handler),
                sessionCallback);
        sessionConfgur.setSessionParameters(request);

        Log.begin(TAG, "#camerasession# ", "CameraDevice.createCaptureSession");
        if (cameraDevice == null) {
            Log.end(TAG, "#camerasession# ", "createHighSpeedCaptureSessionWithRequest");
            Log.error(TAG, "#camerasession# ", "camera device is null");
            return;
        }
        try{
            cameraDevice.createCaptureSession(sessionConfgur);
        }catch (UnsupportedOperationException e){
            Log.error(TAG, LogHelper.newBuilder("create capture session :")
                    .append(e.getMessage()).toString());
        }
        Log.end(TAG, "#camerasession# ", "CameraDevice.createCaptureSession");
        Log.end(TAG, "#camerasession# ", "createHighSpeedCaptureSessionWithRequest");
    }

    /**
     * Same flow as createCaptureSession, but hands the caller's OutputConfiguration list to the
     * device unchanged, allowing shared or deferred outputs prepared by the caller.
     */
    @Override
    public void createCaptureSessionByOutputConfigurations(List<OutputConfiguration> list,
                                                           CameraCaptureSession.StateCallback stateCallback,
                                                           Handler handler) throws CameraAccessException {
        if (isDeviceOrStateCallBackEmpty(stateCallback)) {
            return;
        }

        this.stateCallback = stateCallback;
        Log.info(TAG, "#camerasession# ", LogHelper.newBuilder("StateCallback: ")
                .append(this.stateCallback.toString()).toString());
        CaptureSessionStateCallback captureSessionbcb = new CaptureSessionStateCallback(stateCallback);
        Log.begin(TAG, "#camerasession# ", "CameraDevice.createCaptureSessionByOutputConfigurations");
        if (cameraDevice == null) {
            Log.error(TAG, "#camerasession# ", "camera device is null");
            return;
        }
        cameraDevice.createCaptureSessionByOutputConfigurations(list, captureSessionbcb, handler);
        Log.end(TAG, "#camerasession# ", "CameraDevice.createCaptureSessionByOutputConfigurations");
    }

    @Override
    public void createCaptureSessionBySurfaceWrap(List<SurfaceWrap> list,
            CameraCaptureSession.StateCallback stateCallback, Handler handler) {
    }

    /**
     * Aborts in-flight captures and then closes the session within one hold of sessionLock, so no
     * capture call from another thread can run between the two steps; both steps do nothing
     * without a session. The nested methods take the same lock again, which Java monitors allow on
     * the same thread.
     */
    @Override
    public void destroyCaptureSession() {
        synchronized (sessionLock) {
            abortCaptures();
            closeSession();
        }
    }

    /**
     * Discards pending and in-flight requests of the current session. Failures are logged only;
     * the request count in CameraServiceUtil is reset whether or not the abort succeeded, but not
     * when there is no session.
     */
    @Override
    public void abortCaptures() {
        synchronized (sessionLock) {
            if (captureSession == null) {
                Log.warn(TAG, "abortCaptures captureSession == null");
                return;
            }
            try {
                Log.begin(TAG, "abortCaptures " + getId());
                captureSession.abortCaptures();
                Log.end(TAG, "abortCaptures " + getId());
            } catch (CameraAccessException | IllegalStateException
                    | IllegalArgumentException | SecurityException e) {
                Log.debug(TAG, "CaptureSession abortCaptures failed: " + e.getMessage());
            }
            // Reset after the abort attempt, so the next request is counted from the start again.
            CameraServiceUtil.resetRequestCount();
        }
    }

    /**
     * Overridable hook that turns a builder into the request submitted by the builder-based
     * capture and setRepeatingRequest overloads.
     */
    protected CaptureRequest buildRequest(@NonNull CaptureRequestBuilder builder) {
        return builder.build();
    }

    /**
     * Submits a single capture and returns the session's sequence id, or -1 when no session exists
     * or the capture throws; every exception is logged and swallowed.
     */
    @Override
    public int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback) {
        Log.begin(TAG, "captureSession.capture");
        int captureSequenceId = -1;
        synchronized (sessionLock) {
            if (captureSession == null) {
                Log.warn(TAG, "capture captureSession == null");
                Log.end(TAG, "capture");
                return captureSequenceId;
            }
            try {
                captureSequenceId = captureSession.capture(request, callback, handler);
            } catch (CameraAccessException exception) {
                Log.error(TAG, "CameraAccessException." + System.lineSeparator() + exception.getMessage());
            } catch (IllegalArgumentException e) {
                Log.error(TAG, "Session configure or surface configure wrong. " + e.getLocalizedMessage());
            } catch (IllegalStateException e) {
                Log.error(TAG, "Session has closed. " + e.getLocalizedMessage());
            } catch (Exception e) {
                Log.error(TAG, "Exception : " + e.getLocalizedMessage());
            }
        }
        Log.end(TAG, "captureSession.capture");
        return captureSequenceId;
    }

    /**
     * Like the request overload, but builds the request under sessionLock and logs its targets
     * before submitting.
     */
    @Override
    public int capture(CaptureRequestBuilder builder, CameraCaptureSession.CaptureCallback callback) {
        Log.begin(TAG, "captureSession.capture");
        int captureSequenceId = -1;
        synchronized (sessionLock) {
            if (captureSession == null) {
                Log.warn(TAG, "capture captureSession == null");
                Log.end(TAG, "capture");
                return captureSequenceId;
            }

            // Built before the try block, so an exception from buildRequest reaches the caller
            // instead of turning into -1.
            CaptureRequest request = buildRequest(builder);

            try {
                ReflectClass refCaptureRequest = new ReflectClass(CaptureRequest.class.getName());
                ReflectMethod getTargets = new ReflectMethod(refCaptureRequest, "getTargets");
                // The reflective targets call is inside the try, so a reflection failure is logged
                // and the capture is skipped, returning -1.
                Log.info(TAG, "capture, request.getTargets(): " + getTargets.invoke(request));
                captureSequenceId = captureSession.capture(request, callback, handler);
            } catch (CameraAccessException exception) {
                Log.error(TAG, "CameraAccessException." + System.lineSeparator() + exception.getMessage());
            } catch (IllegalArgumentException e) {
                Log.error(TAG, "Session configure or surface configure wrong. " + e.getLocalizedMessage());
            } catch (IllegalStateException e) {
                Log.error(TAG, "Session has closed. " + e.getLocalizedMessage());
            } catch (Exception e) {
                Log.error(TAG, "Exception : " + e.getLocalizedMessage());
            }
        }
        Log.end(TAG, "captureSession.capture");
        return captureSequenceId;
    }

    /**
     * Submits the list as one burst and returns its sequence id, or -1 when no session exists or
     * any exception is thrown.
     */
    @Override
    public int captureBurst(List<CaptureRequest> list, CameraCaptureSession.CaptureCallback callback) {
        synchronized (sessionLock) {
            if (captureSession == null) {
                Log.warn(TAG, "captureBurst captureSession == null");
                return -1;
            }
            try {
                return captureSession.captureBurst(list, callback, handler);
            } catch (CameraAccessException exception) {
                Log.error(TAG, "CameraAccessException." + System.lineSeparator() + exception.getMessage());
                return -1;
            } catch (IllegalArgumentException e) {
                Log.error(TAG, "Session configure or surface configure wrong. " + e.getLocalizedMessage());
                return -1;
            } catch (IllegalStateException e) {
                Log.error(TAG, "Session has closed. " + e.getLocalizedMessage());
                return -1;
            } catch (Exception e) {
                Log.error(TAG, "Exception : " + e.getLocalizedMessage());
                return -1;
            }
        }
    }

    /**
     * Constrained high-speed variant taking a surface list; records and wraps the callback like
     * the other creation paths, and lets CameraAccessException reach the caller.
     */
    @Override
    public void createConstrainedHighSpeedCaptureSession(List<Surface> list,
                                                         CameraCaptureSession.StateCallback stateCallback,
                                                         Handler handler) throws CameraAccessException {
        if (isDeviceOrStateCallBackEmpty(stateCallback)) {
            return;
        }

        this.stateCallback = stateCallback;
        Log.info(TAG, "#camerasession# ", LogHelper.newBuilder("StateCallback: ")
                .append(this.stateCallback.toString()).toString());
        CaptureSessionStateCallback captureSessionbcb = new CaptureSessionStateCallback(stateCallback);
        Log.begin(TAG, "#camerasession# ", "CameraDevice.createConstrainedHighSpeedCaptureSession");
        if (cameraDevice == null) {
            Log.error(TAG, "#camerasession# ", "camera device is null");
            return;
        }
        cameraDevice.createConstrainedHighSpeedCaptureSession(list, captureSessionbcb, handler);
        Log.end(TAG, "#camerasession# ", "CameraDevice.createConstrainedHighSpeedCaptureSession");
    }

    /**
     * Adds inSurface to the shared inOutputConfiguration, remembers both for exitCollaborate, adds
     * the surface as a target of the builder, pushes the updated configuration to the session and
     * resubmits the repeating request with the last captureCallback. Each failing step is logged
     * and the next one still runs; the method stops early only on a null configuration, surface,
     * builder or session.
     */
    @Override
    @SuppressLint("NewApi")
    public void collaborateSurface(Surface inSurface, OutputConfiguration inOutputConfiguration,
            CaptureRequestBuilder captureRequestBuilder) {
        Log.begin(TAG, "collaborateSurface" + inSurface);
        if (inOutputConfiguration == null) {
            Log.error(TAG, "collaborateSurface: outputConfiguration is null!");
            return;
        }
        if (inSurface == null) {
            Log.error(TAG, "collaborateSurface: surface is null!");
            return;
        }

        // add this surface
        addOutputSurface(inSurface, inOutputConfiguration);
        // Stored even if addOutputSurface failed and before the builder and session checks, so a
        // later exitCollaborate acts on them even when the session steps never ran.
        this.surface = inSurface;
        this.outputConfiguration = inOutputConfiguration;

        // update configuration
        if (captureRequestBuilder == null) {
            Log.error(TAG, "collaborateSurface: captureRequestBuilder is null!");
            return;
        }
        // Added before the session check, so the builder keeps targeting the surface even when no
        // session exists.
        captureRequestBuilder.addTarget(inSurface);
        if (captureSession == null) {
            Log.error(TAG, "collaborateSurface: captureSession is null!");
            return;
        }

        // The configuration update comes before the request that targets the new surface, the
        // reverse of the order exitCollaborate uses when removing it.
        try {
            captureSession.updateOutputConfiguration(inOutputConfiguration);
        } catch (CameraAccessException e) {
            Log.error(TAG, LogHelper.newBuilder("collaborateSurface: CameraAccessException")
                    .append(e.getLocalizedMessage()).toString());
        } catch (IllegalArgumentException e) {
            Log.error(TAG, LogHelper.newBuilder("collaborateSurface: Surface has been used.")
                    .append(e.getLocalizedMessage()).toString());
        } catch (IllegalStateException e) {
            Log.error(TAG, LogHelper.newBuilder("collaborateSurface: Session has been closed.")
                    .append(e.getLocalizedMessage()).toString());
        } catch (Exception e) {
            Log.error(TAG, LogHelper.newBuilder("Exception : ").append(e.getLocalizedMessage()).toString());
        }

        // Runs even if the configuration update above failed.
        try {
            Log.debug(TAG, "#setrepeating# ", "setRepeatingRequest captureCallback = " + captureCallback);
            captureSession.setRepeatingRequest(captureRequestBuilder.build(), captureCallback, handler);
        } catch (CameraAccessException e) {
            Log.error(TAG, "#setrepeating# ", LogHelper.newBuilder("collaborateSurface: CameraAccessException")
                    .append(e.getLocalizedMessage()).toString());
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "#setrepeating# ", LogHelper.newBuilder("Session configure or surface configure wrong. ")
                    .append(e.getLocalizedMessage()).toString());
        } catch (IllegalStateException e) {
            Log.error(TAG, "#setrepeating# ", LogHelper.newBuilder("Session has closed. ")
                    .append(e.getLocalizedMessage()).toString());
        } catch (Exception e) {
            Log.error(TAG, "#setrepeating# ", LogHelper.newBuilder("Exception : ")
                    .append(e.getLocalizedMessage()).toString());
        }

        Log.end(TAG, "collaborateSurface");
    }

    /**
     * Adds the surface to the configuration, logging state and argument errors instead of
     * throwing, so collaborateSurface carries on.
     */
    private void addOutputSurface(Surface surface, OutputConfiguration outputConfiguration) {
        try {
            outputConfiguration.addSurface(surface);
        } catch (IllegalStateException e) {
            Log.error(TAG, LogHelper.newBuilder("collaborateSurface: IllegalStateException")
                    .append(e.getLocalizedMessage()).toString());
        } catch (IllegalArgumentException e) {
            Log.error(TAG, LogHelper.newBuilder("collaborateSurface: The Surface is invalid")
                    .append(e.getLocalizedMessage()).toString());
        } catch (Exception e) {
            Log.error(TAG, LogHelper.newBuilder("Exception : ").append(e.getLocalizedMessage()).toString());
        }
    }

    /**
     * Stops the current repeating request under sessionLock; a missing session only warns and
     * exceptions are logged.
     */
    @Override
    public void stopRepeating() {
        synchronized (sessionLock) {
            if (captureSession == null) {
                Log.warn(TAG, "#setrepeating# ", "stopRepeating captureSession == null");
                return;
            }
            try {
                Log.begin(TAG, "#setrepeating# ", "stopRepeating");
                captureSession.stopRepeating();
                Log.end(TAG, "#setrepeating# ", "stopRepeating");
            } catch (CameraAccessException exception) {
                Log.error(TAG, "#setrepeating# ", "CameraAccessException." + System.lineSeparator() + exception.getMessage());
            } catch (IllegalArgumentException e) {
                Log.error(TAG, "#setrepeating# ", "Session configure or surface configure wrong. " + e.getLocalizedMessage());
            } catch (IllegalStateException e) {
                Log.error(TAG, "#setrepeating# ", "Session has closed. " + e.getLocalizedMessage());
            } catch (Exception e) {
                Log.error(TAG, "#setrepeating# ", "Exception : " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Closes and forgets the session and resets the request count; without a session nothing
     * happens, including no reset, so calling twice is harmless.
     */
    @Override
    public void closeSession() {
        synchronized (sessionLock) {
            if (captureSession != null) {
                Log.begin(TAG, "close");
                captureSession.close();
                Log.end(TAG, "close");
                captureSession = null;
                // Cleared right after close, so later calls see no session and return early.
                CameraServiceUtil.resetRequestCount();
            }
        }
    }

    /**
     * Expands one request into the high-speed request list only when the stored session is a
     * constrained high-speed session; with no session or another session type it returns null.
     * IllegalArgumentException and IllegalStateException are logged and also yield null, while
     * CameraAccessException propagates. previewFlowCapture calls this while already holding
     * sessionLock, which the same thread may take again.
     */
    @Override
    public List<CaptureRequest> createHighSpeedRequestList(CaptureRequest request) throws CameraAccessException {
        Log.info(TAG, "captureSession createHighSpeedRequestList");
        List<CaptureRequest> list = null;
        synchronized (sessionLock) {
            if (captureSession == null) {
                Log.warn(TAG, "createHighSpeedRequestList captureSession == null");
                return null;
            }
            // Sessions of another type cannot build high-speed lists, so the request is not
            // expanded.
            if(!(captureSession instanceof CameraConstrainedHighSpeedCaptureSession)){
                Log.warn(TAG, "createHighSpeedRequestList captureSession do not instanceof CameraConstrainedHighSpeedCaptureSession");
                return null;
            }
            try {
                list = ((CameraConstrainedHighSpeedCaptureSession) captureSession).createHighSpeedRequestList(request);
            } catch (IllegalArgumentException e) {
                Log.error(getTag(), "createHighSpeedRequestList :" + e.getMessage());
            } catch (IllegalStateException e) {
                Log.error(getTag(), "createHighSpeedRequestList :" + e.getMessage());
            }
        }
        return list;
    }

    /**
     * Logs the first request of the burst through CameraServiceUtil, then installs the list as the
     * repeating burst; returns the request id, or -1 on a missing session or any exception.
     */
    @Override
    public int setRepeatingBurst(List<CaptureRequest> list, CameraCaptureSession.CaptureCallback callback) {
        synchronized (sessionLock) {
            if (captureSession == null) {
                Log.warn(TAG, "#setrepeating# ", "setRepeatingBurst captureSession == null");
                return -1;
            }
            int requestId = -1;
            try {
                // Inside the try, so an exception while logging also prevents submission and
                // yields -1.
                CameraServiceUtil.printFirstBurstRequest(characteristics, list);
                requestId = captureSession.setRepeatingBurst(list, callback, handler);
            } catch (CameraAccessException exception) {
                Log.error(TAG, "#setrepeating# ", "CameraAccessException." + System.lineSeparator() + exception.getMessage());
            } catch (IllegalArgumentException e) {
                Log.error(TAG, "#setrepeating# ", "Session configure or surface configure wrong. " + e.getLocalizedMessage());
            } catch (IllegalStateException e) {
                Log.error(TAG, "#setrepeating# ", "Session has closed. " + e.getLocalizedMessage());
            } catch (Exception e) {
                Log.error(TAG, "#setrepeating# ", "Exception : " + e.getLocalizedMessage());
            }
            return requestId;
        }
    }

    /**
     * Submits a single capture alongside the running preview: requests without output targets are
     * rejected, and on a constrained high-speed session the request is expanded into a high-speed
     * list submitted as a burst, otherwise it is sent as one capture. Returns the sequence id or
     * -1.
     */
    @Override
    public int previewFlowCapture(CaptureRequest cameraRequest, CameraCaptureSession.CaptureCallback callback) {
        synchronized (sessionLock) {
            if (captureSession == null) {
                Log.warn(TAG, "capture captureSession == null");
                return -1;
            }
            try {
                // Targets are read reflectively; a null or empty collection means the request has
                // no output, so nothing is submitted.
                Collection<?> targets = (Collection<?>) getTargets.invoke(cameraRequest);
                if (targets == null || targets.size() == 0) {
                    Log.warn(TAG, "previewFlowCapture cancel because targets of capture request is null");
                    return -1;
                }
                // Constrained high-speed sessions take requests only as high-speed lists, hence
                // the expansion before captureBurst.
                if (captureSession instanceof CameraConstrainedHighSpeedCaptureSession) {
                    List<CaptureRequest> requests = createHighSpeedRequestList(cameraRequest);
                    return captureSession.captureBurst(requests, callback, handler);
                } else {
                    return captureSession.capture(cameraRequest, callback, handler);
                }
            } catch (CameraAccessException exception) {
                Log.error(TAG, "CameraAccessException. " + System.lineSeparator() + exception.getMessage());
                return -1;
            } catch (IllegalArgumentException e) {
                Log.error(TAG, "#setrepeating# ", "Session configure or surface configure wrong. " + e.getLocalizedMessage());
                return -1;
            } catch (IllegalStateException e) {
                Log.error(TAG, "Session has closed. " + e.getLocalizedMessage());
                return -1;
            } catch (Exception e) {
                Log.error(TAG, "Exception : " + e.getLocalizedMessage());
                return -1;
            }
        }
    }
    /**
     * Under sessionLock, drops requests with no targets by returning -1 without logging, logs the
     * first request, records the callback, and then submits unless
     * createCaptureSessionBySessionConfiguration is in progress, in which case -1 is returned.
     * Exceptions, including reflection failures, are caught outside the lock and give -1.
     */
    @Override
    public int setRepeatingRequest(CaptureRequest cameraRequest, CameraCaptureSession.CaptureCallback callback) {
        int requestId = -1;
        try {
            synchronized (sessionLock) {
                if (captureSession == null) {
                    Log.warn(TAG, "#setrepeating# ", "setRepeatingRequest captureSession == null");
                    return requestId;
                }
                // Checked before the callback is recorded, so a request without targets leaves
                // captureCallback unchanged.
                Collection<?> targets = (Collection<?>) getTargets.invoke(cameraRequest);
                if (targets == null || targets.size() == 0) {
                    return requestId;
                }
                CameraServiceUtil.printFirstRequest(characteristics, cameraRequest, getId());
                // Recorded even when submission is skipped below, so collaborateSurface and
                // updateConfiguration reuse the latest callback.
                captureCallback = callback;
                // While a session is being created the old session may be replaced, so the request
                // is not sent to it.
                if (!isInCreatingSession) {
                    Log.debug(TAG, "#setrepeating# ",
                            "setRepeatingRequest, id = " + getId() + ", targets = " + getTargets.invoke(cameraRequest));
                    requestId = captureSession.setRepeatingRequest(cameraRequest, callback, handler);
                } else {
                    Log.debug(TAG, "setRepeatingRequest ignored, isInCreatingSession=true");
                }
            }
        } catch (CameraAccessException exception) {
            Log.error(TAG, "#setrepeating# ",
                    LogHelper.newBuilder("CameraAccessException.")
                            .append(System.lineSeparator()).append(exception.getMessage()).toString());
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "#setrepeating# ",
                    LogHelper.newBuilder("Session configure or surface configure wrong. ")
                            .append(e.getLocalizedMessage()).toString());
        } catch (IllegalStateException e) {
            Log.error(TAG, "#setrepeating# ",
                    LogHelper.newBuilder("Session has closed. ").append(e.getLocalizedMessage()).toString());
        } catch (Exception e) {
            Log.error(TAG, "#setrepeating# ",
                    LogHelper.newBuilder("Exception : ").append(e.getLocalizedMessage()).toString());
        }
        return requestId;
    }

    /**
     * Same flow as the request overload, but the request is built inside the try, so a failure in
     * buildRequest is logged and yields -1, unlike capture(CaptureRequestBuilder).
     */
    @Override
    public int setRepeatingRequest(CaptureRequestBuilder builder, CameraCaptureSession.CaptureCallback callback) {
        int requestId = -1;
        try {
            synchronized (sessionLock) {
                if (captureSession == null) {
                    Log.warn(TAG, "#setrepeating# ", "setRepeatingRequest captureSession == null");
                    return requestId;
                }
                // Built under the lock, so the snapshot of the builder and its submission happen
                // within one hold.
                CaptureRequest cameraRequest = buildRequest(builder);
                Collection<?> targets = (Collection<?>) getTargets.invoke(cameraRequest);
                if (targets == null || targets.size() == 0) {
                    return requestId;
                }
                CameraServiceUtil.printFirstRequest(characteristics, cameraRequest, getId());
                captureCallback = callback;
                if (!isInCreatingSession) {
                    Log.debug(TAG, "#setrepeating# ",
                            "setRepeatingRequest, id = " + getId() + ", targets = " + getTargets.invoke(cameraRequest));
                    requestId = captureSession.setRepeatingRequest(cameraRequest, callback, handler);
                } else {
                    Log.debug(TAG, "setRepeatingRequest ignored, isInCreatingSession=true");
                }
            }
        } catch (CameraAccessException exception) {
            Log.error(TAG, "#setrepeating# ",
                    LogHelper.newBuilder("CameraAccessException.")
                            .append(System.lineSeparator()).append(exception.getMessage()).toString());
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "#setrepeating# ",
                    LogHelper.newBuilder("Session configure or surface configure wrong. ")
                            .append(e.getLocalizedMessage()).toString());
        } catch (IllegalStateException e) {
            Log.error(TAG, "#setrepeating# ",
                    LogHelper.newBuilder("Session has closed. ").append(e.getLocalizedMessage()).toString());
        } catch (Exception e) {
            Log.error(TAG, "#setrepeating# ",
                    LogHelper.newBuilder("Exception : ").append(e.getLocalizedMessage()).toString());
        }
        return requestId;
    }

    /**
     * Creates a session from the caller's output configurations, with sessionParam's request as
     * session parameters and a session type chosen from isNeedChangeSessionType. For example, with
     * sessionType 0 and a change requested, the type becomes SESSION_VENDOR_SPECIFIC and the flag
     * is cleared; the next call without a new request returns to 0. CameraAccessException from the
     * device propagates.
     */
    @RequiresApi(api = Build.VERSION_CODES.P)
    @Override
    public void createCaptureSessionBySessionConfiguration(@NonNull List<OutputConfiguration> outputConfigurations,
            CameraCaptureSession.StateCallback sessionCallback, @NonNull Handler handler,
            @NonNull SessionParameters sessionParam) throws CameraAccessException {
        if (cameraDevice == null) {
            Log.error(TAG, "#camerasession# ", "CameraDevice is null");
            return;
        }
        if (sessionCallback == null) {
            Log.error(TAG, "#camerasession# ", "sessionCallback is null");
            return;
        }
        this.stateCallback = sessionCallback;
        CaptureSessionStateCallback stateCallback = new CaptureSessionStateCallback(sessionCallback);
        Log.begin(TAG, "#camerasession# ", "CameraDevice.createCaptureSessionBySessionConfiguration");
        // A change request flips the current type once; without one the type always falls back to
        // 0.
        if (isNeedChangeSessionType) {
            // toggle between the regular and the vendor specific session type
            sessionType = (sessionType == 0) ? SESSION_VENDOR_SPECIFIC : 0;
            isNeedChangeSessionType = false;
        } else {
            sessionType = 0;
        }
        // Built with HandlerExecutor, so session callbacks run on the given handler.
        SessionConfiguration sessionConfgur = new SessionConfiguration(sessionType, outputConfigurations,
                                    new HandlerExecutor(handler), stateCallback);
        sessionConfgur.setSessionParameters(sessionParam.getRequest());
        // Bracketing the platform call makes setRepeatingRequest calls made while it is in
        // progress skip submission.
        isInCreatingSession = true;
        cameraDevice.createCaptureSession(sessionConfgur);
        isInCreatingSession = false;
        Log.end(TAG, "#camerasession# ", "CameraDevice.createCaptureSessionBySessionConfiguration");
    }

    /**
     * Returns the open device's id, or null when no device is open; several log lines include this
     * value.
     */
    @Override
    public String getId() {
        if (cameraDevice == null) {
            Log.error(TAG, "CameraDevice is null");
            return null;
        }
        return cameraDevice.getId();
    }

    /**
     * Returns null with a log when no device is open, which getRequestBuilder then turns into a
     * null result for the init methods.
     */
    @Override
    public CaptureRequest.Builder createCaptureRequest(int templateType) throws CameraAccessException {
        if (cameraDevice == null) {
            Log.error(TAG, "CameraDevice is null");
            return null;
        }
        return cameraDevice.createCaptureRequest(templateType);
    }

    /**
     * Physical-camera overload with the same null-device behaviour; a physical id set is forwarded
     * unchanged.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.P)
    public CaptureRequest.Builder createCaptureRequest(int templateType, Set<String> physicalCameraIds)
            throws CameraAccessException {
        if (cameraDevice == null) {
            Log.error(TAG, "CameraDevice is null");
            return null;
        }
        return cameraDevice.createCaptureRequest(templateType, physicalCameraIds);
    }

    /**
     * Overridable tag used by the error logs in createHighSpeedRequestList.
     */
    protected String getTag() {
        return TAG;
    }

    /**
     * Returns the stored session, or null; it may be a session whose configuration failed.
     */
    @Override
    public CameraCaptureSession getCaptureSession() {
        return captureSession;
    }

    /**
     * Wraps the caller's session callback for one create call: it stores the session in
     * captureSession on onConfigured and onConfigureFailed and forwards each event to the wrapped
     * callback when that callback is non-null.
     */
    public class CaptureSessionStateCallback extends CameraCaptureSession.StateCallback {
        CameraCaptureSession.StateCallback callback;

        CaptureSessionStateCallback(CameraCaptureSession.StateCallback stateCallback) {
            callback = stateCallback;
        }

        @Override
        public void onConfigured(@NonNull CameraCaptureSession session) {
            // If the device was closed before configuration finished, the session is neither
            // stored nor reported.
            if (cameraDevice == null) {
                Log.error(TAG, "CameraDevice has closed");
                return;
            }
            // The request count is reset before the new session becomes visible to the capture
            // calls.
            CameraServiceUtil.resetRequestCount();
            Log.begin(TAG, "#camerasession# ", "onConfigured" + session);
            captureSession = session;
            // Only the newest caller is told: if create A is followed by create B before A
            // configures, A's onConfigured still sets captureSession but A's callback is not
            // called, because stateCallback now holds B's callback.
            if (callback != null && callback.equals(stateCallback)) {
                callback.onConfigured(session);
            }
            Log.end(TAG, "#camerasession# ", "onConfigured");
        }

        @Override
        public void onClosed(CameraCaptureSession session) {
            Log.info(TAG, "#camerasession# ", "onClosed");
            if (callback != null) {
                callback.onClosed(session);
            }
        }

        @Override
        public void onActive(CameraCaptureSession session) {
            if (callback != null) {
                callback.onActive(session);
            }
        }

        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
            Log.begin(TAG, "#camerasession# ", "onConfigureFailed");
            // Stored even on failure and kept until closeSession or resetCaptureSession clears it,
            // so the capture calls can still reach this session.
            captureSession = session;
            if (callback != null) {
                Log.info(TAG, "#camerasession# ", LogHelper.newBuilder("StateCallback: ")
                        .append(callback.toString()).toString());
                callback.onConfigureFailed(session);
            } else {
                Log.error(TAG, "#camerasession# ", "callback == null");
            }
            Log.end(TAG,"#camerasession# ",  "onConfigureFailed");
        }

        @Override
        public void onReady(CameraCaptureSession session) {
            if (callback != null) {
                callback.onReady(session);
            }
        }

        @Override
        public void onSurfacePrepared(CameraCaptureSession session, Surface surface) {
            Log.info(TAG, "#camerasession# ", "onSurfacePrepared");
            if (callback != null) {
                callback.onSurfacePrepared(session, surface);
            }
        }

    }

    /**
     * Forgets the session without closing it, outside sessionLock and without resetting the
     * request count.
     */
    @Override
    public void resetCaptureSession() {
        Log.info(TAG, "resetCaptureSession");
        captureSession = null;
    }

    /**
     * Arms or disarms a one-time toggle of the session type for the next
     * createCaptureSessionBySessionConfiguration.
     */
    @Override
    public void setNeedChangeSessionType(boolean isNeedChangeSessionType) {
        this.isNeedChangeSessionType = isNeedChangeSessionType;
    }

}
