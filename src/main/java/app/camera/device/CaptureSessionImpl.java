/*
 * Wraps a single camera2 CameraDevice and its current CameraCaptureSession behind the
 * BaseCameraDevice interface. openCamera opens the device through CameraOpener. Each
 * session-creation method wraps the caller's callback in a StateCallbackWrapper, which stores the
 * configured session in captureSession. Capture, burst and repeating calls are then forwarded to
 * that session. Session operations synchronize on lock, report failure as -1 or null instead of
 * throwing, and do nothing until a session exists. collaborateSurface and exitCollaborate add and
 * remove an extra output surface on the live session by posting work to the handler, reusing the
 * last repeating callback recorded by setRepeatingRequest.
 */
package app.camera.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraConstrainedHighSpeedCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraMetadata;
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
import com.huawei.camera2.impl.cameraservice.device.OpenCallback;
import com.huawei.camera2.impl.cameraservice.session.HandlerExecutor;
import com.huawei.camera2.impl.cameraservice.session.SessionParameters;
import com.huawei.camera2.impl.cameraservice.utils.AbilityUtil;
import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.camera2.impl.cameraservice.utils.SystemPropertiesReader;
import com.huawei.camera2.impl.cameraservice.utils.TargetsParser;
import com.huawei.camera2.impl.cameraservice.utils.ExceptionFormatter;
import com.huawei.camera2.impl.cameraservice.utils.PreferenceUtil;

import app.camera.CaptureDefaults;
import camera.stream.SortComparator;
import com.huawei.camera2.surface.SurfaceWrap;
import surfaceinfo.CameraSessionUtil;
import surfaceinfo.FeatureSupport;
import surfaceinfo.Assertions;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * The device, session and collaborate references are instance fields shared between the caller's
 * thread and the handler thread, and only the session-level operations take lock.
 */
class CaptureSessionImpl extends BaseCameraDevice {
    /**
     * Session key found by applyInitRequestKey and cached statically, so every instance reuses the
     * first successful lookup; while no key has been found it stays null and is searched for again
     * on each call.
     */
    private static CaptureRequest.Key<int[]> initRequestKey;
    /**
     * Value written under initRequestKey on every builder that applyInitRequestKey handles; a
     * one-element int array.
     */
    private static final int[] initRequestValue = new int[]{1};
    public static final int defaultFlag = 0;
    /**
     * Reflective OutputConfiguration(Surface) constructor resolved in the static block; it stays
     * null if the lookup failed, which createSessionWithSurface reports through Assertions.
     */
    private static Constructor outputConfigurationConstructor;
    /**
     * Shared parser that extracts the target surfaces of a CaptureRequest; the repeating and
     * preview-flow paths use it to reject requests that target nothing.
     */
    private static TargetsParser targetsParser = null;
    /**
     * Builders handed out by createCaptureRequest in photo mode. Because the same instance is
     * returned each time, settings made on one caller's builder are seen by the next caller until
     * abortCaptures clears both.
     */
    private CaptureRequest.Builder cachedPreviewBuilder = null;
    private CaptureRequest.Builder cachedCaptureBuilder = null;
    /**
     * Monitor around captureSession in the capture, repeat, abort and close paths; Java monitors
     * are reentrant, so a method holding it can call another method that takes it again.
     */
    private final Object lock = new Object();
    /**
     * Set by openCamera from the global manager; read by the buildRequest defaults, by
     * applyInitRequestKey and by first-frame reporting.
     */
    private SilentCameraCharacteristics cameraCharacteristics;
    /**
     * Latest session callback registered by a create method; StateCallbackWrapper.onConfigured
     * forwards only when its own callback equals this one.
     */
    private CameraCaptureSession.StateCallback sessionStateCallback;
    /**
     * Surface and configuration recorded by collaborateSurface and consumed by exitCollaborate.
     */
    private volatile Surface collaborateSurface;
    /**
     * Listener from the last setRepeatingRequest call, reused when the repeating request is
     * reissued after a surface is added or removed.
     */
    private volatile CameraCaptureSession.CaptureCallback captureCallback;
    /**
     * Current session, assigned by the StateCallbackWrapper callbacks and cleared by closeSession
     * or resetCaptureSession; while it is null, every session operation returns early.
     */
    private volatile CameraCaptureSession captureSession;
    private volatile OutputConfiguration outputConfiguration;
    /**
     * Handler on which session results are delivered and the collaborate tasks are posted.
     */
    private volatile Handler handler;
    /**
     * Set only by internalDeviceCallback.onOpened and cleared by close; request building and
     * session creation check it for null first.
     */
    private CameraDevice cameraDevice;
    private CameraDevice.StateCallback userDeviceCallback;
    /**
     * Result flag written by applyExitConfiguration and read by the retry task in exitCollaborate,
     * both on the handler thread.
     */
    private volatile boolean exitSucceeded = false;
    /**
     * Session type passed to SessionConfiguration by createCaptureSessionBySessionConfiguration;
     * see the toggle there.
     */
    private int sessionType = 0x0000;
    /**
     * One-shot request set through setNeedChangeSessionType and cleared once a session creation
     * consumes it.
     */
    private boolean needChangeSessionType = false;
    /**
     * True only while createCaptureSessionBySessionConfiguration is inside
     * cameraDevice.createCaptureSession; setRepeatingRequest skips the framework call while it is
     * set.
     */
    private boolean isInCreatingSession = false;
    private final CameraOpener cameraOpener;

    /**
     * Intercepts device state so that the opened CameraDevice is stored before the user's callback
     * runs, which lets that callback create requests and sessions at once. The other events pass
     * straight through and do not touch cameraDevice.
     */
    private CameraDevice.StateCallback internalDeviceCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            cameraDevice = camera;
            userDeviceCallback.onOpened(camera);
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            userDeviceCallback.onDisconnected(camera);
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            userDeviceCallback.onError(camera, error);
        }

        @Override
        public void onClosed(@NonNull CameraDevice camera) {
            userDeviceCallback.onClosed(camera);
        }

    };


    static {
        // Resolves the OutputConfiguration(Surface) constructor by reflection once per class load;
        // on failure the error is logged and the field stays null instead of failing class
        // initialization.
        Class<?> cls;
        try {
            cls = Class.forName("android.hardware.camera2.params.OutputConfiguration");
            Class[] argTypes = new Class[]{Surface.class};
            outputConfigurationConstructor = cls.getConstructor(argTypes);
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            Log.error("o", "init Constructor" + e.getMessage());
        }
        // The shared TargetsParser reads through a SystemPropertiesReader bound to the
        // CaptureRequest class name.
        SystemPropertiesReader mSystemPropertiesReader = new SystemPropertiesReader("android.hardware.camera2.CaptureRequest");
        targetsParser = new TargetsParser(mSystemPropertiesReader);

    }


    /**
     * Keeps the handler for session calls and creates the opener that will later open the device;
     * no device or session exists until openCamera and a create call have completed.
     */
    CaptureSessionImpl(Context context, Handler handler, KillTimer killTimer) {
        this.handler = handler;
        this.cameraOpener = new CameraOpener(context, killTimer);
    }

    /**
     * Submits one request on the current session. Holding the lock keeps closeSession from
     * clearing the session between the null check and the call. Returns the framework's sequence
     * id, or -1 when there is no session or when an exception is caught and logged.
     */
    @Override
    public int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback listener) {
        Log trace = Log.begin("o", null, "captureSession.capture");
        int result;
        synchronized (lock) {
            CameraCaptureSession cameraCaptureSession = captureSession;
            result = -1;
            if (cameraCaptureSession == null) {
                Log.warn("o", "capture captureSession == null");
                trace.end();
                return -1;
            }
            try {
                result = captureSession.capture(request, listener, handler);
            } catch (CameraAccessException e) {
                Log.error("o", "CameraAccessException." + System.lineSeparator() + e.getMessage());
            } catch (IllegalArgumentException e) {
                Log.error("o", "Session configure or surface configure wrong. " + e.getLocalizedMessage());
            } catch (IllegalStateException e) {
                Log.error("o", "Session has closed. " + e.getLocalizedMessage());
            } catch (Exception e) {
                Log.error("o", "Exception : " + e.getLocalizedMessage());
            }
        }
        trace.end();
        return result;
    }

    /**
     * Returns a fresh framework builder, except in photo mode without fixed stream order, where
     * the preview and still-capture templates return a cached builder created on first use. All
     * other templates get a new builder every time. Returns null when no device is open.
     */
    @Override
    public CaptureRequest.Builder createCaptureRequest(int templateType, String mode) throws CameraAccessException {
        // The null returned here flows through buildRequest, which also returns null, so the init
        // methods return null instead of throwing.
        if (cameraDevice == null) {
            Log.error("o", "CameraDevice is null");
            return null;
        }
        // Photo mode reuses cached preview and still-capture builders
        if ("com.huawei.camera2.mode.photo.PhotoMode".equals(mode) && !GlobalCameraManager.getInstance().isFixedStreamOrder()) {
            if (templateType == CameraDevice.TEMPLATE_PREVIEW) {
                Log trace = Log.begin("o", null, "createCaptureRequest for TEMPLATE_PREVIEW");
                if (cachedPreviewBuilder == null) {
                    Log.info("o", "cached preview builder = null");
                    cachedPreviewBuilder = cameraDevice.createCaptureRequest(templateType);
                }
                trace.end();
                return cachedPreviewBuilder;
            }
            if (templateType == CameraDevice.TEMPLATE_STILL_CAPTURE) {
                Log trace = Log.begin("o", null, "createCaptureRequest for TEMPLATE_STILL_CAPTURE");
                if (cachedCaptureBuilder == null) {
                    Log.info("o", "cached capture builder = null");
                    cachedCaptureBuilder = cameraDevice.createCaptureRequest(templateType);
                }
                trace.end();
                return cachedCaptureBuilder;
            }
        }
        return cameraDevice.createCaptureRequest(templateType);
    }

    /**
     * Builder variant of setRepeatingRequest. It builds the request under the lock and returns -1
     * when the parser finds no target surface. Otherwise it reports the first frame and records
     * listener as captureCallback before the framework call, so the callback is remembered even
     * when the call is skipped during session creation. Exceptions are caught outside the lock and
     * yield -1.
     */
    @Override
    public int setRepeatingRequest(CaptureRequestBuilder builder, CameraCaptureSession.CaptureCallback listener) {
        int result = -1;
        try {
            synchronized (lock) {
                if (captureSession == null) {
                    Log.warn("o", "setRepeatingRequest captureSession == null");
                    return -1;
                }
                CaptureRequest request = toCaptureRequest(builder);
                Collection<Surface> targetSurfaces = (Collection<Surface>) targetsParser.getTargets(request);
                // A request with no targets is rejected before first-frame reporting or callback
                // recording, so it leaves no trace in shared state.
                if (targetSurfaces == null || targetSurfaces.size() == 0) {
                    return -1;
                }

                // Runs before the framework call, so first-frame reporting sees every request that
                // passes the target check, even if setRepeatingRequest then throws.
                CameraSessionUtil.sendFirstFrameRequest(cameraCharacteristics, request, getId());
                captureCallback = listener;
                // While a session is being created the result stays at its initial -1 and nothing
                // is sent.
                if (!this.isInCreatingSession) {
                    Log trace = Log.begin("o", null, "setRepeatingRequest, id = " + getId() + ", targets = " + targetsParser.getTargets(request));
                    result = captureSession.setRepeatingRequest(request, listener, handler);
                    trace.end();
                } else {
                    Log.debug("o", "setRepeatingRequest ignored, isInCreatingSession=true");
                }
                return result;
            }
        } catch (CameraAccessException e) {
            Log.error("o", "CameraAccessException." + System.lineSeparator() + e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.error("o", "Session configure or surface configure wrong. " + e.getLocalizedMessage());
        } catch (IllegalStateException e) {
            Log.error("o", "Session has closed. " + e.getLocalizedMessage());
        } catch (Exception e) {
            Log.error("o", "Exception : " + e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * Same flow as the CaptureRequest overload, but it first builds the request from the wrapper
     * and logs the request's targets through a TargetsParser created for each call.
     */
    @Override
    public int capture(CaptureRequestBuilder builder, CameraCaptureSession.CaptureCallback listener) {
        Log trace = Log.begin("o", null, "captureSession.capture");
        int result;
        synchronized (lock) {
            CameraCaptureSession cameraCaptureSession = captureSession;
            result = -1;
            if (cameraCaptureSession == null) {
                Log.warn("o", "capture captureSession == null");
                trace.end();
                return -1;
            }
            CaptureRequest request = toCaptureRequest(builder);
            try {
                SystemPropertiesReader reader = new SystemPropertiesReader("android.hardware.camera2.CaptureRequest");
                Log.info("o", "capture, request.getTargets(): " + new TargetsParser(reader).getTargets(request));
                result = captureSession.capture(request, listener, handler);
            } catch (CameraAccessException e) {
                Log.error("o", "CameraAccessException." + System.lineSeparator() + e.getMessage());
            } catch (IllegalArgumentException e) {
                Log.error("o", "Session configure or surface configure wrong. " + e.getLocalizedMessage());
            } catch (IllegalStateException e) {
                Log.error("o", "Session has closed. " + e.getLocalizedMessage());
            } catch (Exception e) {
                Log.error("o", "Exception : " + e.getLocalizedMessage());
            }
        }
        trace.end();
        return result;
    }

    /**
     * Runs on the handler thread, posted by collaborateSurface. It first pushes the updated output
     * configuration to the live session. It then reissues the repeating request from the builder,
     * which already targets the new surface, with the last recorded captureCallback. A failure in
     * the first step is logged and the second step still runs.
     */
    public static void addCollaborateSurface(OutputConfiguration localOutputConfiguration, CaptureRequestBuilder captureRequestBuilder, CaptureSessionImpl captureSession) {
        Log.info("o", "start add collaborate surface");
        firstTry:
        {
            try {
                captureSession.captureSession.updateOutputConfiguration(localOutputConfiguration);
            } catch (CameraAccessException localCameraAccessException2) {
                Log.error("o", "collaborateSurface: CameraAccessException" + localCameraAccessException2.getLocalizedMessage());
                break firstTry;
            } catch (IllegalArgumentException localIllegalArgumentException2) {
                Log.error("o", "collaborateSurface: Surface has been used." + localIllegalArgumentException2.getLocalizedMessage());
                break firstTry;
            } catch (IllegalStateException localIllegalStateException2) {
                Log.error("o", "collaborateSurface: Session has been closed." + localIllegalStateException2.getLocalizedMessage());
                break firstTry;
            } catch (Exception localException2) {
                Log.error("o", "Exception : " + localException2.getLocalizedMessage());
                break firstTry;
            }
        }
        secondTry:
        {
            try {
                Log.debug("o", "setRepeatingRequest captureCallback = " + captureSession.captureCallback);
                // Passing the instance's handler keeps results on the same handler as the other
                // session calls.
                captureSession.captureSession.setRepeatingRequest(captureRequestBuilder.build(), captureSession.captureCallback, captureSession.handler);
            } catch (CameraAccessException localCameraAccessException1) {
                Log.error("o", "collaborateSurface: CameraAccessException" + localCameraAccessException1.getLocalizedMessage());
                break secondTry;
            } catch (IllegalArgumentException localIllegalArgumentException1) {
                Log.error("o", "Session configure or surface configure wrong. " + localIllegalArgumentException1.getLocalizedMessage());
                break secondTry;
            } catch (IllegalStateException localIllegalStateException1) {
                Log.error("o", "Session has closed. " + localIllegalStateException1.getLocalizedMessage());
                break secondTry;
            } catch (Exception localException1) {
                Log.error("o", "Exception : " + localException1.getLocalizedMessage());
            }
        }
        Log.info("o", "add collaborate surface end");
    }

    // Sets the MediaTek init-request session key on "mt" board platforms
    private static void applyInitRequestKey(CaptureRequestBuilder captureRequestBuilder, SilentCameraCharacteristics silentCameraCharacteristics) {
        // Null builders, such as the ones buildRequest returns when no device is open, are
        // ignored.
        if (captureRequestBuilder == null) {
            Log.verbose("builder == null");
            return;
        }

        // The platform property is read on each call; on other platforms the builder is left
        // untouched and no key lookup happens.
        if (!PreferenceUtil.getProperty("ro.board.platform", "").startsWith("mt")) {
            return;
        }

        // The lookup runs only while the cached key is null; with null characteristics or no
        // session keys, it is tried again on the next call.
        if (initRequestKey == null) {
            if (silentCameraCharacteristics == null) {
                Log.info("o", "getAvailableSessionKeys characteristics is null");
            } else {
                List<CaptureRequest.Key<?>> keys = silentCameraCharacteristics.getCharacteristics().getAvailableSessionKeys();
                if (keys != null) {
                    // Every available session key is scanned and a matching one is assigned, so if
                    // several matched, the last would win; no key is taken while
                    // AbilityUtil.isAlgoArch2 is true.
                    for (CaptureRequest.Key<?> key : keys) {
                        String VENDOR_MEDIATEK_INIT_REQUEST = "com.mediatek.configure.setting.initrequest";
                        if (VENDOR_MEDIATEK_INIT_REQUEST.equals(key.getName())
                                && (!AbilityUtil.isAlgoArch2())) {
                            initRequestKey = (CaptureRequest.Key<int[]>) key;
                        }
                    }
                } else {
                    Log.info("o", "getAvailableSessionKeys No keys!");
                }
            }
        }

        // Once found, the key is logged and set to initRequestValue on each builder passed in.
        if (initRequestKey != null) {
            Log.logQuickPreviewConfig(new CaptureRequest.Key[]{initRequestKey});
            captureRequestBuilder.set(initRequestKey, initRequestValue);
        }
    }

    /**
     * Wraps a framework builder in a CaptureRequestBuilder, applies CaptureDefaults for the
     * current characteristics, then forces CONTROL_MODE to AUTO. Because that set comes after the
     * defaults, it overrides whatever they chose for that key. Returns null for a null builder,
     * which is what createCaptureRequest gives when no device is open.
     */
    private CaptureRequestBuilder buildRequest(int templateType, CaptureRequest.Builder captureBuilder) {
        if (captureBuilder == null) {
            Log.error("o", "getRequestBuilder captureBuilder is null");
            return null;
        }
        CaptureRequestBuilder builder = new CaptureRequestBuilder(new CaptureRequest.Builder[]{captureBuilder});
        CaptureDefaults.applyDefaults(builder, cameraCharacteristics);
        Log.debug("o", "create request: " + Integer.toHexString(builder.hashCode()) + " template: " + templateType);

        builder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);

        applyInitRequestKey(builder, cameraCharacteristics);

        return builder;
    }

    /**
     * Returns true when the check fails, meaning there is no open device or the callback is null;
     * callers abandon session creation on true.
     */
    private boolean checkSessionCallback(CameraCaptureSession.StateCallback stateCallback) {
        String string;
        if (this.cameraDevice == null) {
            string = "CameraDevice is null";
        } else if (stateCallback == null) {
            string = "StateCallback is null";
        } else {
            return false;
        }
        Log.error("o", string);
        return true;
    }

    /**
     * Runs on the handler thread, called once or twice by the task in exitCollaborate. It first
     * reissues the repeating request from the builder that no longer targets the collaborate
     * surface, sleeps the handler thread for 40 ms, then pushes the configuration with that
     * surface removed. exitSucceeded becomes true only when updateOutputConfiguration returns
     * normally. The named exceptions set it false, and any other exception leaves the false value
     * the caller set before the first attempt.
     */
    @RequiresApi(api = Build.VERSION_CODES.P)
    private void applyExitConfiguration(OutputConfiguration configuration, CaptureRequestBuilder builder) {
        firstTry:
        {
            try {
                captureSession.setRepeatingRequest(builder.build(), captureCallback, handler);
            } catch (CameraAccessException e) {
                Log.error("o", "exitCollaborate: setRepeatingRequest CameraAccessException" + e.getMessage());
                break firstTry;
            } catch (IllegalStateException e) {
                Log.error("o", "exitCollaborate: setRepeatingRequest IllegalStateException" + e.getMessage());
                break firstTry;
            } catch (IllegalArgumentException e) {
                Log.error("o", "exitCollaborate: setRepeatingRequest IllegalArgumentException" + e.getMessage());
                break firstTry;
            } catch (Exception localException) {
                Log.error("o", "Exception : " + localException.getLocalizedMessage());
                break firstTry;
            }
        }
        try {
            // Blocks the handler thread, so anything else queued on that handler waits 40 ms per
            // attempt, up to 80 ms when the retry runs.
            Thread.sleep(40);
        } catch (InterruptedException e) {
            Log.debug("o", "updateConfiguration: InterruptedException " + e.getMessage());
        }
        firstTry:
        {
            try {
                Log.info("o", "exitCollaborate: updateOutputConfiguration");
                captureSession.updateOutputConfiguration(configuration);
                exitSucceeded = true;
            } catch (CameraAccessException e) {
                Log.error("o", "exitCollaborate: CameraAccessException updateOutputConfiguration" + e.getMessage());
                exitSucceeded = false;
                break firstTry;
            } catch (IllegalArgumentException e) {
                Log.error("o", "exitCollaborate: IllegalArgumentException updateOutputConfiguration" + e.getMessage());
                exitSucceeded = false;
                break firstTry;
            } catch (IllegalStateException e) {
                Log.error("o", "exitCollaborate: IllegalStateException updateOutputConfiguration" + e.getMessage());
                exitSucceeded = false;
                break firstTry;
            } catch (Exception localException2) {
                Log.error("o", "Exception : " + localException2.getLocalizedMessage());
                break firstTry;
            }
        }
    }

    /**
     * Discards in-flight and pending captures on the current session and resets first-frame
     * tracking; framework failures are only logged. Dropping both cached builders afterwards makes
     * the next photo-mode createCaptureRequest create new ones. With no session the method returns
     * before that point, so the caches are kept.
     */
    @Override
    public void abortCaptures() {
        synchronized (lock) {
            if (captureSession == null) {
                Log.warn("o", "abortCaptures captureSession == null");
                return;
            }
            try {
                Log e = Log.begin("o", Log.Domain.WKF, "abortCaptures " + getId());
                captureSession.abortCaptures();
                e.end();
            } catch (CameraAccessException | IllegalStateException | IllegalArgumentException | SecurityException exp) {
                Log.debug("o", "CaptureSession abortCaptures failed: " + exp.getMessage());
            }
            // The reset runs whether or not abortCaptures succeeded.
            CameraSessionUtil.resetFirstFrame();
        }
        cachedPreviewBuilder = null;
        cachedCaptureBuilder = null;
    }

    /**
     * Submits the list as one burst on the current session; returns -1 when there is no session or
     * an exception is caught, otherwise the framework sequence id.
     */
    @Override
    public int captureBurst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback listener) {
        synchronized (lock) {
            CameraCaptureSession cameraCaptureSession = captureSession;
            if (cameraCaptureSession == null) {
                Log.warn("o", "captureBurst captureSession == null");
                return -1;
            }
            try {
                return captureSession.captureBurst(requests, listener, handler);
            }  catch (CameraAccessException e) {
                Log.error("o", "CameraAccessException." + System.lineSeparator() + e.getMessage());
            }  catch (IllegalArgumentException e) {
                Log.error("o", "Session configure or surface configure wrong. " + e.getLocalizedMessage());
            }  catch (IllegalStateException e) {
                Log.error("o", "Session has closed. " + e.getLocalizedMessage());
            } catch (Exception e) {
                Log.error("o", "Exception : " + e.getLocalizedMessage());
            }
            return -1;
        }
    }

    /**
     * Closes the device and forgets it, leaving the session reference to closeSession. Exceptions
     * from close are logged and the field is still cleared, so later calls see no device.
     */
    @Override
    public void close() {
        if (cameraDevice != null) {
            try {
                cameraDevice.close();
            } catch (Exception e) {
                Log.error("o", "close camera device exception : " + e.getLocalizedMessage());
            }
            cameraDevice = null;
        }
    }

    /**
     * Closes the session under the lock, then clears captureSession and first-frame state even
     * when close throws one of the caught exceptions; with no session it does nothing.
     */
    @Override
    public void closeSession() {
        synchronized (lock) {
            if (captureSession != null) {
                Log e = Log.begin("o", Log.Domain.WKF, "close capture session");
                try {
                    captureSession.close();
                    e.end();
                } catch (IllegalStateException | IllegalArgumentException | SecurityException exp) {
                    Log.error("o", "close capture session failed: " + exp.getMessage());
                    e.end();
                }
                captureSession = null;
                CameraSessionUtil.resetFirstFrame();
            }
        }
    }

    /**
     * Attaches an extra surface to a shared output configuration on the live session. The
     * configuration and the builder are changed on the calling thread, and the session update plus
     * the restart of the repeating request are posted to the handler through
     * addCollaborateSurface. A failure in addSurface is logged, but the surface is still recorded
     * and targeted.
     */
    @Override
    @SuppressLint("NewApi")
    public void collaborateSurface(Surface surface, OutputConfiguration configuration, CaptureRequestBuilder requestBuilder) {
        Log e = Log.begin("o", null, "collaborateSurface" + surface);
        if (configuration == null) {
            Log.error("o", "collaborateSurface: outputConfiguration is null!");
            return;
        }
        if (surface == null) {
            Log.error("o", "collaborateSurface: surface is null!");
            return;
        }

        firstTry: {
            try {
                configuration.addSurface(surface);

            } catch (IllegalStateException localIllegalStateException) {
                Log.error("o", "collaborateSurface: IllegalStateException" + localIllegalStateException.getLocalizedMessage());
                break firstTry;
            } catch (IllegalArgumentException localIllegalArgumentException) {
                Log.error("o", "collaborateSurface: The Surface is invalid" + localIllegalArgumentException.getLocalizedMessage());
                break firstTry;
            } catch (Exception localException) {
                Log.error("o", "Exception : " + localException.getLocalizedMessage());
                break firstTry;
            }
        }

        // Recorded before the builder and session checks, so a later exitCollaborate can undo the
        // addition even when nothing was posted.
        this.collaborateSurface = surface;
        this.outputConfiguration= configuration;

        if (requestBuilder == null) {
            Log.error("o", "collaborateSurface: captureRequestBuilder is null!");
            return;
        }
        // After this the builder targets the surface; a null session below returns with the
        // builder changed but no request reissued.
        requestBuilder.addTarget(surface);

        if (this.captureSession == null) {
            Log.error("o", "collaborateSurface: captureSession is null!");
            return;
        }
        // The lambda captures this instance, so the posted task reads captureSession,
        // captureCallback and handler as they are when it runs, not as they were when it was
        // posted.
        this.handler.post(() -> CaptureSessionImpl.addCollaborateSurface(configuration, requestBuilder, this));
        e.end();
    }

    /**
     * Physical-camera variant; it bypasses the photo-mode cache and returns null when no device is
     * open.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.P)
    public CaptureRequest.Builder createCaptureRequest(int templateType, Set<String> physicalCameraIds) throws CameraAccessException {
        if (this.cameraDevice == null) {
            Log.error("o", "CameraDevice is null");
            return null;
        }
        return this.cameraDevice.createCaptureRequest(templateType, physicalCameraIds);
    }

    /**
     * Creates a session on a plain surface list. The caller's callback becomes
     * sessionStateCallback and is wrapped, so onConfigured stores the session here before
     * forwarding. Creation exceptions are only logged and are not passed to the caller's callback.
     */
    @Override
    public void createCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback stateCallback, Handler handler) {
        if (checkSessionCallback(stateCallback)) {
            return;
        }
        sessionStateCallback = stateCallback;

        Log.info("o", "StateCallback: " + sessionStateCallback.toString());
        StateCallbackWrapper wrapper = new StateCallbackWrapper(stateCallback);
        if (cameraDevice == null) {
            Log.error("o", "camera device is null");
            return;
        }
        try {
            Log traceHelper = Log.begin("o", Log.Domain.WKF, "CameraDevice.createCaptureSession");
            cameraDevice.createCaptureSession(outputs, wrapper, handler);
            traceHelper.end();
        } catch (CameraAccessException | IllegalStateException | IllegalArgumentException | SecurityException e) {
            Log.error("o", "createCaptureSession failed: " + ExceptionFormatter.getErrorMessage(e));
        }
    }

    /**
     * Same flow as createCaptureSession, with output configurations instead of surfaces.
     */
    @Override
    public void createCaptureSessionByOutputConfigurations(List<OutputConfiguration> outputConfigurations, CameraCaptureSession.StateCallback stateCallback, Handler handler) {
        if (checkSessionCallback(stateCallback)) {
            return;
        }
        sessionStateCallback = stateCallback;

        Log.info("o", "StateCallback: " + sessionStateCallback.toString());

        StateCallbackWrapper wrapper = new StateCallbackWrapper(stateCallback);
        if (cameraDevice == null) {
            Log.error("o", "camera device is null");
            return;
        }
        try {
            Log traceHelper = Log.begin("o", Log.Domain.WKF, "CameraDevice.createCaptureSessionByOutputConfigurations" + outputConfigurations.size());
            cameraDevice.createCaptureSessionByOutputConfigurations(outputConfigurations, wrapper, handler);
            traceHelper.end();
        } catch (CameraAccessException | IllegalStateException | IllegalArgumentException | SecurityException e) {
            Log.error("o", "createCaptureSessionByOutputConfigurations failed: " + ExceptionFormatter.getErrorMessage(e));
        }
    }

    /**
     * Chooses the session type, optionally sorts the outputs, and builds a SessionConfiguration
     * from them with a handler executor and the given session parameters. It then creates the
     * session with isInCreatingSession set for the duration of the framework call. Unlike the
     * other create methods, it checks the device before the callback and does not log the
     * callback.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.P)
    public void createCaptureSessionBySessionConfiguration(@NonNull List<OutputConfiguration> configurations, CameraCaptureSession.StateCallback sessionCallback, @NonNull Handler handler, @NonNull SessionParameters sessionParams) {
        if (this.cameraDevice == null) {
            Log.error("o", "CameraDevice is null");
            return;
        }
        if (sessionCallback == null) {
            Log.error("o", "sessionCallback is null");
            return;
        }
        this.sessionStateCallback = sessionCallback;

        StateCallbackWrapper wrapper = new StateCallbackWrapper(sessionCallback);

        Log traceHelper = Log.begin("o", Log.Domain.WKF, "CameraDevice.createCaptureSessionBySessionConfiguration");
        Log.debug("o", "isNeedChangeSessionType = " + needChangeSessionType);
        // Toggles between session type 0 and 0x8000 when a change was requested
        if (needChangeSessionType) {
            // Example: after setNeedChangeSessionType(true) with sessionType 0, this call uses
            // 32768 and clears the flag; the next call without a new request takes the else branch
            // and uses 0 again.
            if (sessionType == 0) {
                sessionType = 32768;
            } else {
                sessionType = 0;
            }
            needChangeSessionType = false;
        }else {
            sessionType = 0;
        }

        Log traceHelper1 = Log.begin("o", Log.Domain.WKF, "CameraDevice.CreateSessionConfiguration" + configurations);

        // The sort happens in place, so the caller's list is reordered too.
        if (GlobalCameraManager.getInstance().isFixedStreamOrder()) {
            Log helper = Log.begin("c", null, "sort create stream configuration by fixed order");
            configurations.sort(new SortComparator(0));
            helper.end();
        }

        Log.debug("o", "sessionType = " + sessionType);
        // The wrapper is the callback here as well, so onConfigured stores the session before the
        // caller hears of it.
        SessionConfiguration sessionConfiguration = new SessionConfiguration(sessionType, configurations, new HandlerExecutor(handler), wrapper);

        // Session parameters come from the request held by SessionParameters.
        sessionConfiguration.setSessionParameters(sessionParams.getRequest());

        traceHelper1.end();

        // Cleared after the call on both the success path and the caught-exception path.
        isInCreatingSession = true;
        try {
            Log traceHelper2 = Log.begin("o", Log.Domain.WKF, "CameraDevice.createCaptureSession");
            this.cameraDevice.createCaptureSession(sessionConfiguration);
            traceHelper2.end();
        } catch (CameraAccessException | IllegalStateException | IllegalArgumentException | SecurityException e) {
            Log.error("o", "createCaptureSessionBySessionConfiguration failed: " + ExceptionFormatter.getErrorMessage(e));
        }
        isInCreatingSession = false;
        traceHelper.end();
    }

    @Override
    public void createCaptureSessionBySurfaceWrap(List<SurfaceWrap> surfaceWraps, CameraCaptureSession.StateCallback stateCallback, Handler handler) {
    }

    /**
     * High-speed session from a surface list, with the same callback handling and error logging as
     * createCaptureSession.
     */
    @Override
    public void createConstrainedHighSpeedCaptureSession(List<Surface> outputs, CameraCaptureSession.StateCallback callback, Handler handler) {
        if (checkSessionCallback(callback)) {
            return;
        }
        sessionStateCallback = callback;
        Log.info("o", "StateCallback: " + sessionStateCallback.toString());
        StateCallbackWrapper wrapper = new StateCallbackWrapper(callback);

        if (cameraDevice == null) {
            Log.error("o", "camera device is null");
            return;
        }

        try {
            Log traceHelper = Log.begin("o", Log.Domain.WKF, "CameraDevice.createConstrainedHighSpeedCaptureSession");
            cameraDevice.createConstrainedHighSpeedCaptureSession(outputs, wrapper, handler);
            traceHelper.end();
        } catch (CameraAccessException | IllegalStateException | IllegalArgumentException | SecurityException e) {
            Log.error("o", "createConstrainedHighSpeedCaptureSession failed: " + ExceptionFormatter.getErrorMessage(e));
        }
    }

    /**
     * Builds a high-speed SessionConfiguration with one OutputConfiguration per non-null surface
     * and the given session parameters. A null or empty list is rejected before the callback is
     * recorded. UnsupportedOperationException from the framework is logged, while
     * CameraAccessException propagates to the caller.
     */
    @Override
    public void createHighSpeedCaptureSessionWithRequest(List<Surface> surfaceList, CameraCaptureSession.StateCallback stateCallback, Handler handler, CaptureRequest sessionParams) throws CameraAccessException {
        if (checkSessionCallback(stateCallback)) {
            return;
        }
        if (surfaceList == null || surfaceList.size() <= 0) {
            Log.error("o", "surface is error.");
            return;
        }

        Log traceHelper = Log.begin("o", Log.Domain.WKF, "createHighSpeedCaptureSessionWithRequest");
        sessionStateCallback = stateCallback;
        Log.info("o", "StateCallback: " + sessionStateCallback.toString());

        StateCallbackWrapper wrapper = new StateCallbackWrapper(stateCallback);

        List<OutputConfiguration> outputConfigurations = new ArrayList<>(10);

        // Null entries are skipped, so the configuration can have fewer outputs than the list; a
        // list of only nulls still goes on with no outputs.
        for(int i=0;i < surfaceList.size(); i++) {
            if(surfaceList.get(i) != null) {
                outputConfigurations.add(new OutputConfiguration(surfaceList.get(i)));
            }
        }

        // Session type is fixed to high speed here, independent of the sessionType toggle used
        // elsewhere.
        SessionConfiguration sessionConfiguration = new SessionConfiguration(SessionConfiguration.SESSION_HIGH_SPEED, outputConfigurations,
                new HandlerExecutor(handler), wrapper);
        sessionConfiguration.setSessionParameters(sessionParams);

        if (cameraDevice == null) {
            Log.error("o", "camera device is null");
            return;
        }

        Log traceHelper1 = Log.begin("o", Log.Domain.WKF, "CameraDevice.createCaptureSession");
        try {
            cameraDevice.createCaptureSession(sessionConfiguration);
        } catch (UnsupportedOperationException e) {
            Log.error("o", "create capture session: " + e.getMessage());
        }
        traceHelper1.end();

        traceHelper.end();
    }

    /**
     * Expands one request into the framework's high-speed request list. Returns null when there is
     * no session, when the session is not a constrained high-speed session, or when the framework
     * throws one of the caught exceptions.
     */
    @Override
    public List<CaptureRequest> createHighSpeedRequestList(CaptureRequest request) throws CameraAccessException {
        Log.info("o", "captureSession createHighSpeedRequestList");
        synchronized (lock) {
            if (captureSession == null) {
                Log.warn("o", "createHighSpeedRequestList captureSession == null");
                return null;
            }
            if (!(captureSession instanceof CameraConstrainedHighSpeedCaptureSession)) {
                Log.warn("o", "createHighSpeedRequestList captureSession do not instanceof CameraConstrainedHighSpeedCaptureSession");
                return null;
            }
            List<CaptureRequest> captureRequests = null;
            try {
                captureRequests = ((CameraConstrainedHighSpeedCaptureSession)captureSession).createHighSpeedRequestList(request);
            } catch(IllegalArgumentException e) {
                Log.error(getLogTag(), "createHighSpeedRequestList :" + e.getMessage());
            } catch (IllegalStateException e) {
                Log.error(getLogTag(), "createHighSpeedRequestList :" + e.getMessage());
            } catch (UnsupportedOperationException e) {
                Log.error(getLogTag(), "createHighSpeedRequestList :" + e.getMessage());
            }

            return captureRequests;
        }
    }

    /**
     * Holds the lock across both steps, so no capture call can run between the abort and the
     * close; the callees take the same monitor again, which is allowed because it is reentrant.
     */
    @Override
    public void destroyCaptureSession() {
        synchronized (lock) {
            abortCaptures();
            closeSession();
        }
    }

    /**
     * Undoes collaborateSurface. It returns early if nothing was recorded or if the recorded
     * surface is already gone from the configuration. Otherwise it removes the surface from the
     * configuration and from the builder on the calling thread, then posts a task that applies the
     * change with one retry.
     */
    @Override
    @SuppressLint("NewApi")
    public void exitCollaborate(CaptureRequestBuilder captureRequestBuilder) {
        Log e = Log.begin("o", null, "exitCollaborate");
        if (outputConfiguration == null) {
            Log.error("o", "exitCollaborate:outputConfiguration is null! ");
            return;
        }
        OutputConfiguration configuration = outputConfiguration;
        if (collaborateSurface == null) {
            Log.error("o", "exitCollaborate:surface is null! ");
            return;
        }
        List<Surface> list = configuration.getSurfaces();
        // This check makes a second exitCollaborate for the same surface a no-op once the first
        // has removed it from the configuration.
        if (!list.contains(collaborateSurface)){
            Log.error("o", "exitCollaborate:outputConfiguration has remove surface already");
            return;
        }
        firstTry:
        {
            try {
                // Errors in removeSurface are logged and the method continues, so the builder and
                // session are still updated.
                configuration.removeSurface(collaborateSurface);
            } catch (IllegalArgumentException localIllegalStateException) {
                Log.error("o", "exitCollaborate: IllegalArgumentException" + localIllegalStateException.toString());
                break firstTry;
            } catch (Exception localException) {
                Log.error("o", "Exception : " + localException.getLocalizedMessage());
                break firstTry;
            }
        }
        if (captureRequestBuilder == null) {
            Log.error("o", "exitCollaborate: captureRequestBuilder is null!");
            return;
        }
        captureRequestBuilder.removeTarget(collaborateSurface);
        if (captureSession == null) {
            Log.error("o", "exitCollaborate: captureSession is null!");
            return;
        }
        // Retries once if the first attempt did not succeed
        this.handler.post(() -> {
            // Cleared first, so a true left over from an earlier exit cannot count as success.
            exitSucceeded = false;
            applyExitConfiguration(configuration, captureRequestBuilder);
            if (exitSucceeded) {
                Log.info("o", "exitCollaborate: first success!");
            }else {
                Log.info("o", "exitCollaborate: again.");
                applyExitConfiguration(configuration, captureRequestBuilder);
            }
        });
        e.end();
    }

    /**
     * Null until openCamera has run.
     */
    @Override
    public SilentCameraCharacteristics getCameraCharacteristics() {
        return cameraCharacteristics;
    }

    @Override
    public CameraCaptureSession getCaptureSession() {
        return this.captureSession;
    }

    /**
     * Returns null and logs an error when no device is open; setRepeatingRequest passes this id to
     * first-frame reporting and its log line.
     */
    @Override
    public String getId() {
        if (cameraDevice == null) {
            Log.error("o", "CameraDevice is null");
            return null;
        }
        return cameraDevice.getId();
    }

    /**
     * Hook through which the builder-based capture and setRepeatingRequest overloads turn a
     * wrapper into a framework request.
     */
    protected CaptureRequest toCaptureRequest(@NonNull CaptureRequestBuilder builder) {
        return builder.build();
    }

    /**
     * Creates the framework builder, possibly the cached photo-mode one, and wraps it through
     * buildRequest; the result is null when no device is open.
     */
    @Override
    public CaptureRequestBuilder initCaptureRequest(int templateType, String mode) throws CameraAccessException {
        Log.info("o", "create normal capture request");
        CaptureRequestBuilder builder = buildRequest(templateType, createCaptureRequest(templateType, mode));
        applyInitRequestKey(builder, cameraCharacteristics);
        return builder;
    }

    /**
     * Physical-camera variant; a null id set returns null before any builder is created.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.P)
    public CaptureRequestBuilder initCaptureRequest(int templateType, Set<String> physicalCameraIds) throws CameraAccessException {
        if (physicalCameraIds == null) {
            Log.verbose("physicalCameraIds == null");
            return null;
        }
        Log.info("o", "create capture request with physical camera ids : " + physicalCameraIds.toString());
        CaptureRequestBuilder builder = buildRequest(templateType, createCaptureRequest(templateType, physicalCameraIds));
        applyInitRequestKey(builder, cameraCharacteristics);
        return builder;
    }

    /**
     * Same construction as initCaptureRequest; the template type decides whether the photo-mode
     * preview cache is used.
     */
    @Override
    public CaptureRequestBuilder initPreviewRequest(int templateType, String mode) throws CameraAccessException {
        Log.info("o", "create normal preview request");
        CaptureRequestBuilder builder = buildRequest(templateType, createCaptureRequest(templateType, mode));
        applyInitRequestKey(builder, cameraCharacteristics);
        return builder;
    }

    /**
     * Physical-camera preview variant; a null id set returns null, and the photo-mode cache is
     * never used.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.P)
    public CaptureRequestBuilder initPreviewRequest(int templateType, Set<String> physicalCameraIds) throws CameraAccessException {
        if (physicalCameraIds == null) {
            Log.verbose("physicalCameraIds == null");
            return null;
        }
        Log.info("o", "create preview request with physical camera ids : " + physicalCameraIds.toString());

        CaptureRequestBuilder builder = buildRequest(templateType, createCaptureRequest(templateType, physicalCameraIds));
        applyInitRequestKey(builder, cameraCharacteristics);
        return builder;
    }

    /**
     * True from the first configured or configure-failed callback until closeSession or
     * resetCaptureSession.
     */
    @Override
    public boolean isSessionAvailable() {
        return this.captureSession != null;
    }

    /**
     * Creates a regular session whose single output is built reflectively from surface. If the
     * constructed object is not an OutputConfiguration or no device is open, it returns without
     * notifying the callback. Reflection and camera-access exceptions are logged and reported
     * through stateCallback.onConfigureFailed with a null session.
     */
    public void createSessionWithSurface(Surface surface, CameraCaptureSession.StateCallback stateCallback, CaptureRequest sessionParams, Handler handler) {

        Assertions.logIfNotTrue("OutputConfiguration Constructor is null", outputConfigurationConstructor != null);
        try {
            // The constructor is the one cached by the static block, invoked with surface as its
            // only argument.
            Object configuration = outputConfigurationConstructor.newInstance(surface);
            if (!(configuration instanceof OutputConfiguration)) {
                Log.error("o", "error configure" + configuration);
                return;
            }
            if (cameraDevice == null) {
                Log.error("o", "cameraDevice is null");
                return;
            }
            sessionStateCallback = stateCallback;

            StateCallbackWrapper wrapper = new StateCallbackWrapper(stateCallback);
            List<OutputConfiguration> configurations = new ArrayList<>(10);
            configurations.add((OutputConfiguration) configuration);

            SessionConfiguration sessionConfiguration = new SessionConfiguration(SessionConfiguration.SESSION_REGULAR, configurations,
                    new HandlerExecutor(handler), wrapper);
            sessionConfiguration.setSessionParameters(sessionParams);
            cameraDevice.createCaptureSession(sessionConfiguration);
        } catch (InstantiationException | IllegalAccessException | InvocationTargetException | CameraAccessException e) {
            Log.error("o", "create session exception, message:" + e.getMessage());
            stateCallback.onConfigureFailed(null);
        }
    }

    /**
     * Tag used by the error logs in createHighSpeedRequestList.
     */
    protected String getLogTag() {
        return "o";
    }

    /**
     * Loads the characteristics and records the caller's callback before asking CameraOpener to
     * open the device, so both are ready when internalDeviceCallback.onOpened stores the device
     * and forwards the event.
     */
    @Override
    public void openCamera(String cameraId, CameraDevice.StateCallback stateCallback, Handler handler, OpenCallback openCallback) {
        Log.debug("o", "openCamera: " + cameraId);
        cameraCharacteristics = GlobalCameraManager.getInstance().getCameraCharacteristics(cameraId);
        userDeviceCallback = stateCallback;

        CameraDevice.StateCallback deviceStateCallback = internalDeviceCallback;
        cameraOpener.openCamera(cameraId, deviceStateCallback, handler, openCallback);
    }

    /**
     * Sends one request and returns -1 when it has no targets. On a constrained high-speed session
     * the request is expanded through createHighSpeedRequestList, which takes lock again, and sent
     * as a burst; otherwise it is sent as a single capture. Returns the framework sequence id, or
     * -1 when there is no session or an exception is caught.
     */
    @Override
    public int previewFlowCapture(CaptureRequest builder, CameraCaptureSession.CaptureCallback listener) {
        synchronized (lock) {
            CameraCaptureSession cameraCaptureSession = captureSession;
            if (cameraCaptureSession == null) {
                Log.warn("o", "capture captureSession == null");
                return -1;
            }
            try {
                Collection<Surface> targetSurfaces = (Collection<Surface>) targetsParser.getTargets(builder);
                if (targetSurfaces == null || targetSurfaces.size() == 0) {
                    Log.warn("o", "previewFlowCapture cancel because targets of capture request is null");
                    return -1;
                }
                Log helper = Log.begin("o", null, "real capture");
                int result = 0;
                if (captureSession instanceof CameraConstrainedHighSpeedCaptureSession) {
                    List<CaptureRequest> requestList = createHighSpeedRequestList(builder);
                    result = captureSession.captureBurst(requestList, listener, handler);
                } else {
                    result = captureSession.capture(builder, listener, handler);
                }

                helper.end();
                return result;
            }  catch (CameraAccessException e) {
                Log.error("o", "CameraAccessException. " + System.lineSeparator() + e.getMessage());
            }  catch (IllegalArgumentException e) {
                Log.error("o", "Session configure or surface configure wrong. " + e.getLocalizedMessage());
            }  catch (IllegalStateException e) {
                Log.error("o", "Session has closed. " + e.getLocalizedMessage());
            } catch (Exception e) {
                Log.error("o", "Exception : " + e.getLocalizedMessage());
            }
            return -1;
        }
    }

    /**
     * Drops the session reference without closing it, without taking lock and without resetting
     * first-frame state, unlike closeSession.
     */
    @Override
    public void resetCaptureSession() {
        Log.info("o", "resetCaptureSession");
        captureSession = null;
    }

    /**
     * Requests that the next createCaptureSessionBySessionConfiguration flip the session type.
     */
    @Override
    public void setNeedChangeSessionType(boolean value) {
        needChangeSessionType = value;
    }

    /**
     * Reports the burst to first-frame tracking, then makes it repeating; returns -1 when there is
     * no session or an exception is caught.
     */
    @Override
    public int setRepeatingBurst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback listener) {
        synchronized (lock) {
            CameraCaptureSession cameraCaptureSession = captureSession;
            if (cameraCaptureSession == null) {
                Log.warn("o", "setRepeatingBurst captureSession == null");
                return -1;
            }
            try {
                CameraSessionUtil.sendFirstBurstRequests(cameraCharacteristics, requests);
                return captureSession.setRepeatingBurst(requests, listener, handler);
            }  catch (CameraAccessException e) {
                Log.error("o", "CameraAccessException." + System.lineSeparator() + e.getMessage());
            }  catch (IllegalArgumentException e) {
                Log.error("o", "Session configure or surface configure wrong. " + e.getLocalizedMessage());
            }  catch (IllegalStateException e) {
                Log.error("o", "Session has closed. " + e.getLocalizedMessage());
            } catch (Exception e) {
                Log.error("o", "Exception : " + e.getLocalizedMessage());
            }
            return -1;
        }
    }

    /**
     * CaptureRequest variant of setRepeatingRequest, with the same target check, first-frame
     * report and callback recording; it returns -1 when the call is skipped during session
     * creation.
     */
    @Override
    public int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback listener) {
        try {
            synchronized (lock) {
                if (captureSession == null) {
                    Log.warn("o", "setRepeatingRequest captureSession == null");
                    return -1;
                }
                Collection<Surface> targetSurfaces = (Collection<Surface>) targetsParser.getTargets(request);
                if (targetSurfaces == null || targetSurfaces.size() == 0) {
                    return -1;
                }

                CameraSessionUtil.sendFirstFrameRequest(cameraCharacteristics, request, getId());
                captureCallback = listener;
                if (!this.isInCreatingSession) {
                    Log.debug("o", "setRepeatingRequest, id = " + getId() + ", targets = " + targetsParser.getTargets(request));
                    return captureSession.setRepeatingRequest(request, listener, handler);
                } else {
                    Log.debug("o", "setRepeatingRequest ignored, isInCreatingSession=true");
                    return -1;
                }
            }
        } catch (CameraAccessException e) {
            Log.error("o", "CameraAccessException." + System.lineSeparator() + e.getMessage());
        }  catch (IllegalArgumentException e) {
            Log.error("o", "Session configure or surface configure wrong. " + e.getLocalizedMessage());
        }  catch (IllegalStateException e) {
            Log.error("o", "Session has closed. " + e.getLocalizedMessage());
        } catch (Exception e) {
            Log.error("o", "Exception : " + e.getLocalizedMessage());
        }
        return -1;
    }

    /**
     * Stops the repeating request on the current session; a missing session or a failing call is
     * only logged.
     */
    @Override
    public void stopRepeating() {
        synchronized (lock) {
            if (captureSession == null) {
                Log.warn("o", "stopRepeating captureSession == null");
                return;
            }
            try {
                Log eStopRepeating = Log.begin("o", Log.Domain.WKF, "stopRepeating");
                captureSession.stopRepeating();
                eStopRepeating.end();
            }  catch (CameraAccessException e) {
                Log.error("o", "CameraAccessException." + System.lineSeparator() + e.getMessage());
            }  catch (IllegalArgumentException e) {
                Log.error("o", "Session configure or surface configure wrong. " + e.getLocalizedMessage());
            }  catch (IllegalStateException e) {
                Log.error("o", "Session has closed. " + e.getLocalizedMessage());
            } catch (Exception e) {
                Log.error("o", "Exception : " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Wraps each caller's session callback. As an inner class it writes the outer captureSession
     * from the framework's callbacks, so the session here follows whichever session last reported
     * configured or configure-failed. Events are not forwarded when the wrapped callback is null.
     */
    public final class StateCallbackWrapper extends CameraCaptureSession.StateCallback {
        CameraCaptureSession.StateCallback callback;

        StateCallbackWrapper(CameraCaptureSession.StateCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onActive(CameraCaptureSession session) {
            if (callback != null) {
                callback.onActive(session);
            }
        }

        @Override
        public void onClosed(CameraCaptureSession session) {
            Log.infoWithDomain("o", Log.Domain.WKF, "onClosed");
            if (callback != null) {
                callback.onClosed(session);
            }
        }

        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
            Log.errorWithDomain("o", Log.Domain.RPT, "onConfigureFailed");
            // The failed session is still stored as captureSession, so isSessionAvailable reports
            // true afterwards.
            captureSession = session;
            if (callback != null) {
                callback.onConfigureFailed(session);
            }
        }

        @Override
        public void onConfigured(@NonNull CameraCaptureSession session) {
            // If the device was closed before configuration finished, the session is neither
            // stored nor reported.
            if (cameraDevice == null) {
                Log.error("o", "CameraDevice has closed");
                return;
            }
            CameraSessionUtil.resetFirstFrame();
            Log h = Log.begin("o", Log.Domain.RPT, "session " + session.hashCode() + " onConfigured");
            // Stored whether or not the callback below is the current one.
            captureSession = session;

            // Only the most recently registered session callback is notified
            if (callback != null && callback.equals(sessionStateCallback)) {
                callback.onConfigured(session);
            }

            h.end();
        }

        @Override
        public void onReady(CameraCaptureSession session) {
            if (callback != null) {
                callback.onReady(session);
            }
        }

        @Override
        public void onSurfacePrepared(CameraCaptureSession session, Surface surface) {
            Log.infoWithDomain("o", Log.Domain.WKF, "onSurfacePrepared");
            if (callback != null) {
                callback.onSurfacePrepared(session, surface);
            }
        }
    }
}
