/*
 * Runs a back camera device and a front camera device as one paired device, holding a
 * RealDeviceSingle per twins id and forwarding lifecycle calls such as close, abort and stop to
 * both, back first. Opening and session setup are chained through internal callbacks: the back
 * device opens, then the front device, and the back session is configured before the front one.
 * The caller's callbacks are stored in the "in..." fields and fired from these internal callbacks.
 * Request settings live in one CaptureRequestBuilder, with slot 0 for the back device and slot 1
 * for the front. switchCamera replaces the back device with another entry of allDevices, and
 * StateController2 tracks when the old camera is closed and the new one has delivered a first
 * frame. Switch progress goes to the event hub as START, OPENED and END.
 */
package com.huawei.camera2.impl.cameraservice.device;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.os.ConditionVariable;
import android.os.Handler;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.DeviceEventHubInterface;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.impl.cameraservice.utils.AbilityUtil;
import com.huawei.camera2.impl.cameraservice.utils.CameraDeviceUtil;
import com.huawei.camera2.impl.cameraservice.utils.CameraServiceUtil;
import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.camera2.surface.SurfaceWrap;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;
import com.huawei.camera2ex.CaptureResultEx;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Drives a back and a front real camera device together as one twins device.
 */
public class RealDeviceTwinsPhysical extends AbstractRealDevice {
    private static final String TAG = RealDeviceTwinsPhysical.class.getSimpleName();
    /**
     * Milliseconds that singleSessionStateCallback.onConfigured waits on
     * waitDestroySessionComplete; ConditionVariable.block(long) returns after this time even if
     * the old session was not destroyed, so a stuck teardown delays configuration by at most half
     * a second.
     */
    private static final int TIMEOUT = 500;
    /**
     * Event name for every switch progress event; the payload array holds a phase ("START",
     * "OPENED" or "END") and a camera id, which is null on a failed single-session configure.
     */
    private static final String SWITCH_TWINS_CAMERA = "switchTwinsCamera";
    /**
     * Keyed by twins device id and filled once in the constructor; switchCamera only accepts ids
     * that are keys here with a non-null value.
     */
    protected Map<String, RealDeviceSingle> allDevices = new HashMap<>();
    /**
     * The current back device, reassigned by switchCamera before the new device has opened; it is
     * the device behind slot 0 of previewRequestBuilder.
     */
    protected RealDeviceSingle backRealDevice;
    protected String backCameraId;
    protected String frontCameraId;
    protected RealDeviceSingle frontRealDevice;
    /**
     * Set only by initAssistParameters; used to destroy and close the old camera while the new
     * one's onOpened returns.
     */
    private Handler workHandler;
    private DeviceEventHubInterface deviceEventHub;
    /**
     * Supplied by the caller; switchCamera closes it, and it is opened again when the old camera
     * is closed or the new device reports a disconnect, so waiters block until a switch settles.
     */
    private ConditionVariable waitSwitchCameraDoneCondition;
    /**
     * Starts closed and is closed again in backDeviceSwitchCallback.onOpened; it is opened once
     * the old camera's session is destroyed, which orders the new session's onConfigured after
     * that teardown.
     */
    private ConditionVariable waitDestroySessionComplete = new ConditionVariable(false);
    /**
     * Wraps two builders: index 0 for the back device and index 1 for the front device, matching
     * every build(0) and build(1) call below.
     */
    private CaptureRequestBuilder previewRequestBuilder;
    private CaptureRequest.Builder backRequestBuilder;
    private CaptureRequest.Builder frontRequestBuilder;
    /**
     * Caller callbacks saved by openCamera, setRepeatingRequest and the session creators; the
     * internal callbacks forward to them.
     */
    private OpenCallback inOpenCallback;
    private CameraDevice.StateCallback inDeviceStateCallback;
    private Handler deviceHandler;
    private CameraCaptureSession.StateCallback inSessionStatusCallback;
    private CameraCaptureSession.StateCallback inSingleSessionStateCallback;
    private CameraCaptureSession.CaptureCallback inCaptureCallback;
    /**
     * Starts with all flags true, so the first switchCamera call is not rejected for an unfinished
     * switch.
     */
    private StateController2 stateController = new StateController2();
    /**
     * Saved by initPreviewRequest so switchRequestParameter can build a request for a newly opened
     * back device with the same template.
     */
    private int templateTypeParam;

    /**
     * Kept so backSessionCallback can pick the front surfaces after the back session is
     * configured.
     */
    private List<SurfaceWrap> surfaceWraps;

    /**
     * Creates one RealDeviceSingle for every twins device id.
     *
     * @param context                     context
     * @param handler                     device handler
     * @param deviceTimeoutProcessor      passed to every RealDeviceSingle
     * @param defaultBackPhysicalCameraId initial back device id
     */
    RealDeviceTwinsPhysical(Context context, Handler handler, DeviceTimeoutProcessor deviceTimeoutProcessor,
                            String defaultBackPhysicalCameraId) {
        this.deviceHandler = handler;

        // The default back id must be one of the twins ids; otherwise the constructor returns
        // early, leaving allDevices empty and backRealDevice null, which openCamera checks for.
        List<String> deviceList = getAllDeviceForTwins();
        if (!deviceList.contains(defaultBackPhysicalCameraId)) {
            Log.error(TAG, "error back camera id = " + defaultBackPhysicalCameraId);
            return;
        }

        // Every device shares the same handler and timeout processor; if the list repeats an id,
        // the later put replaces the earlier instance.
        for (String deviceId : deviceList) {
            allDevices.put(deviceId, new RealDeviceSingle(context, handler, deviceTimeoutProcessor));
        }
        backCameraId = defaultBackPhysicalCameraId;
        backRealDevice = allDevices.get(backCameraId);
    }

    /**
     * Returns an empty list here, so unless a subclass overrides it the constructor always takes
     * the error path above.
     */
    protected List<String> getAllDeviceForTwins() {
        return Collections.emptyList();
    }

    /**
     * Adds an id only when it is non-null and non-empty; duplicates are not checked. Example: with
     * list ["0"], putDevice(list, "") leaves ["0"] and putDevice(list, "2") gives ["0", "2"].
     */
    protected void putDevice(@NonNull List<String> deviceList, String cameraId) {
        if (cameraId == null || "".equals(cameraId)) {
            Log.warn(TAG, "putDevice id = " + cameraId);
            return;
        }

        Log.info(TAG, "putDevice id = " + cameraId);
        deviceList.add(cameraId);
    }

    @Override
    public String getId() {
        // The id is the global camera count as a string, e.g. a count of 3 gives "3", rather than
        // either physical id.
        return String.valueOf(GlobalCameraManager.getInstance().getCameraCount());
    }

    @Override
    public CameraCaptureSession getCaptureSession() {
        // Only the back device's session is exposed; the front session is reached through
        // frontSessionCallBack.
        return backRealDevice.getCaptureSession();
    }

    @Override
    public boolean isSessionAvailable() {
        // True when either device has a usable session, so it can be true while the other side has
        // none.
        return backRealDevice.isSessionAvailable() || frontRealDevice.isSessionAvailable();
    }

    @Override
    public void openCamera(String cameraId, CameraDevice.StateCallback stateCallback, Handler handler,
                           OpenCallback openCallback) {
        // Both callbacks are stored before the null check, so a later call can still reach them
        // even if this open is abandoned.
        inDeviceStateCallback = stateCallback;
        inOpenCallback = openCallback;
        Log.info(TAG, "open camera back: " + backCameraId);
        if (backRealDevice == null) {
            Log.error(TAG, "backRealDevice is null");
            return;
        }
        // The cameraId argument is ignored in favour of backCameraId. Only the back device is
        // opened here; the front one is opened from backDeviceStateCallback.onOpened, so the
        // caller's onOpened arrives after both have opened.
        backRealDevice.openCamera(String.valueOf(backCameraId), backDeviceStateCallback, handler, backDeviceOpenCallback);
    }

    @Override
    public CaptureRequestBuilder initPreviewRequest(int templateType) throws CameraAccessException {
        Log.info(TAG, "initPreviewRequest templateType=" + templateType);
        // Recorded before the builders are created, so it is kept even if creation fails below.
        templateTypeParam = templateType;
        // The back builder is created first; if the front one then fails, backRequestBuilder keeps
        // the new value while previewRequestBuilder keeps its previous one.
        backRequestBuilder = backRealDevice.createCaptureRequest(templateType);
        if (backRequestBuilder == null) {
            Log.error(TAG, "initPreviewRequest backRequest is null");
            return null;
        }
        frontRequestBuilder = frontRealDevice.createCaptureRequest(templateType);
        if (frontRequestBuilder == null) {
            Log.error(TAG, "initPreviewRequest frontRequest is null");
            return null;
        }
        previewRequestBuilder = new CaptureRequestBuilder(
                new CaptureRequest.Builder[]{backRequestBuilder, frontRequestBuilder});
        Log.debug(TAG, "create preview request: " + Integer.toHexString(previewRequestBuilder.hashCode()));
        // Both slots get auto control mode so each device runs its own 3A routines.
        previewRequestBuilder.set(0, CaptureRequest.CONTROL_MODE,
                CaptureRequest.CONTROL_MODE_AUTO);
        previewRequestBuilder.set(1, CaptureRequest.CONTROL_MODE,
                CaptureRequest.CONTROL_MODE_AUTO);

        // The extra stream tags are set only on that platform and need backCameraId and
        // frontCameraId to parse as integers.
        if (AbilityUtil.isMtkPlatform()) {
            setMtkStreamTag();
        }
        return previewRequestBuilder;
    }

    @Override
    public CaptureRequestBuilder initPreviewRequest(int templateType, Set<String> extraSetValue)
            throws CameraAccessException {
        // extraSetValue is ignored; the result is the same as the one-argument overload.
        return initPreviewRequest(templateType);
    }

    @Override
    public int previewFlowCapture(CaptureRequest request, CameraCaptureSession.CaptureCallback captureCallback) {
        // Preview-flow captures go to the back device only.
        return backRealDevice.previewFlowCapture(request, captureCallback);
    }

    @Override
    public int setRepeatingRequest(@NonNull CaptureRequestBuilder requestBuilder,
                                   @NonNull CameraCaptureSession.CaptureCallback captureCallback) {
        Log.info(TAG, "#setrepeating# ", "setRepeatingRequest back device callback: " + captureCallback);
        // The caller's callback is not given to the device; the internal captureCallback receives
        // back results, updates switch state and then forwards them.
        inCaptureCallback = captureCallback;
        // The return value reflects only the back device; the front device's result is discarded
        // and it gets a null callback, so the caller sees no front capture results.
        int ret = backRealDevice.setRepeatingRequest(requestBuilder.build(0),
                this.captureCallback);
        frontRealDevice.setRepeatingRequest(requestBuilder.build(1), null);
        return ret;
    }

    @Override
    public void stopRepeating() {
        Log.info(TAG, "#setrepeating# ", "stopRepeating");
        backRealDevice.stopRepeating();
        frontRealDevice.stopRepeating();
    }

    @Override
    public void abortCaptures() {
        Log.info(TAG, "abortCaptures");
        backRealDevice.abortCaptures();
        frontRealDevice.abortCaptures();
    }

    @Override
    public void closeSession() {
        Log.info(TAG, "closeSession");
        backRealDevice.closeSession();
        frontRealDevice.closeSession();
    }

    @Override
    public void destroyCaptureSession() {
        Log.info(TAG, "destroyCaptureSession");
        backRealDevice.destroyCaptureSession();
        frontRealDevice.destroyCaptureSession();
    }

    @Override
    public void resetCaptureSession() {
        Log.info(TAG, "resetCaptureSession");
        backRealDevice.resetCaptureSession();
        frontRealDevice.resetCaptureSession();
    }

    @Override
    public void close() {
        Log.info(TAG, "close");
        // Only the current back and front devices are closed; other entries of allDevices are left
        // as they are.
        backRealDevice.close();
        frontRealDevice.close();
    }

    /**
     * Must run before switchCamera or any switch callback, since they use these three values
     * without null checks.
     */
    public void initAssistParameters(Handler handler, DeviceEventHubInterface eventHub,
                                     ConditionVariable conditionVariable) {
        workHandler = handler;
        deviceEventHub = eventHub;
        waitSwitchCameraDoneCondition = conditionVariable;
    }

    /**
     * Returns true once a switch has started; the new device is opened asynchronously and the
     * switch ends when StateController2 sees the old camera closed and a first valid frame.
     */
    public boolean switchCamera(String toSwitchCameraId, boolean isForceSwitch) {
        if (!allDevices.containsKey(toSwitchCameraId) || allDevices.get(toSwitchCameraId) == null) {
            Log.error(TAG, "cannot switch, invalid cameraId: " + toSwitchCameraId);
            return false;
        }

        // Recorded before the same-id and readiness checks, so a request rejected mid-switch is
        // still remembered. Example: while switching "0"→"2", switchCamera("4", false) returns
        // false with cachedId "4"; when that switch finishes, tryFinishSwitch calls
        // switchCamera("4", true). A following request for "2" would set cachedId back to "2" and
        // cancel that.
        stateController.setCachedId(toSwitchCameraId);
        if (backCameraId != null && backCameraId.equals(toSwitchCameraId)) {
            Log.warn(TAG, "cannot switch, same id: " + toSwitchCameraId);
            return false;
        }
        // The forced path is used by tryFinishSwitch, whose readiness check has already passed.
        if (!isForceSwitch && !stateController.isReady()) {
            Log.warn(TAG, "cannot switch, last not complete");
            return false;
        }

        // Closed before any state changes so waiters block until the old camera is closed in
        // backDeviceSwitchCallback.
        waitSwitchCameraDoneCondition.close();

        // Has to run before backCameraId is reassigned, because the old id becomes switchFromId,
        // which the teardown uses to find the camera to close.
        stateController.startSwitch(backCameraId, toSwitchCameraId);

        // From here getCaptureSession, createSingleSession and switchRequestParameter act on the
        // new device, though it is not yet open.
        backCameraId = toSwitchCameraId;
        backRealDevice = allDevices.get(backCameraId);
        deviceHandler.post(() -> {
            Log.begin(TAG, "dualphy-openCamera-" + backCameraId);
            // Uses backDeviceSwitchCallback rather than backDeviceStateCallback, so the front
            // device is not reopened and the old back camera is torn down instead.
            backRealDevice.openCamera(backCameraId, backDeviceSwitchCallback, deviceHandler, backDeviceOpenCallback);
            Log.end(TAG, "dualphy-openCamera-" + backCameraId);
        });
        return true;
    }

    /**
     * Configures a session on the back device alone, using the first surface of group 0 and slot 0
     * of previewRequestBuilder, which must already exist; group 2 surfaces are ignored here.
     */
    public void createSingleSession(List<SurfaceWrap> surfaces,
                                    CameraCaptureSession.StateCallback callback,
                                    Handler handler) {
        surfaceWraps = surfaces;
        inSingleSessionStateCallback = callback;

        // With no group 0 surface it returns before any session is requested, so none of the
        // callbacks fire.
        List<SurfaceWrap> backSurfaces = CameraDeviceUtil.splitSurfaceById(surfaces, 0);
        if (backSurfaces.size() == 0) {
            Log.error(TAG, "backSurfaces is empty: " + surfaces);
            return;
        }
        Log.info(TAG, "dualphy-create session for camera:" + backRealDevice.getId() + ", surface="
                + backSurfaces.get(0).getInnerSurface());
        backRealDevice.createSession(backSurfaces.get(0).getInnerSurface(),
                singleSessionStateCallback, previewRequestBuilder.build(0),
                handler);
    }

    /**
     * Sets up the pair: the back session is created here and the front session from
     * backSessionCallback.onConfigured. The caller's callback hears from the front session only.
     */
    @Override
    public void createCaptureSessionBySurfaceWrap(List<SurfaceWrap> surfaces,
                                                  CameraCaptureSession.StateCallback callback,
                                                  Handler handler) {
        surfaceWraps = surfaces;
        inSessionStatusCallback = callback;

        // Both devices must report an id; otherwise no session is attempted and the caller's
        // callback is never invoked.
        if (backRealDevice.getId() == null || frontRealDevice.getId() == null) {
            Log.error(TAG, "can't create session, error id: back=" + backRealDevice.getId()
                    + ", front=" + frontRealDevice.getId());
            return;
        }

        List<SurfaceWrap> backSurfaces = CameraDeviceUtil.splitSurfaceById(surfaces, 0);
        if (backSurfaces.size() == 0) {
            Log.error(TAG, "backSurfaces is empty, surfaceWraps: " + surfaces);
            return;
        }
        Log.info(TAG, "dualphy-create session for camera: " + backRealDevice.getId() + ", surface="
                + backSurfaces.get(0).getInnerSurface());
        // the front session is created once the back session is configured
        backRealDevice.createSession(backSurfaces.get(0).getInnerSurface(), backSessionCallback,
                previewRequestBuilder.build(0), handler);
    }

    /**
     * Session callbacks for createSingleSession: configuration is reported only after the old
     * camera's session is destroyed or the timeout passes, and then marks the switch as
     * configured.
     */
    private CameraCaptureSession.StateCallback singleSessionStateCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(@NonNull CameraCaptureSession session) {
            Log.begin(TAG, "dualphy-waitDestroySessionComplete " + session.getDevice().getId());
            // Returns at once if the condition is already open; this blocks the session callback
            // thread, not the caller.
            waitDestroySessionComplete.block(TIMEOUT);
            Log.end(TAG, "dualphy-waitDestroySessionComplete " + session.getDevice().getId());

            Log.begin(TAG, "dualphy-onConfigured " + session.getDevice().getId());
            if (inSingleSessionStateCallback != null) {
                inSingleSessionStateCallback.onConfigured(session);
            }
            // Set after the caller is notified; StateController2 ignores capture results until
            // this flag is set, so frames from before configuration don't end a switch.
            stateController.markConfigured();
            Log.end(TAG, "dualphy-onConfigured " + session.getDevice().getId());
        }

        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
            // Reports the end of the switch with a null id; the controller flags are not changed
            // here.
            deviceEventHub.onEvent(SWITCH_TWINS_CAMERA, new Object[]{"END", null});
            if (inSingleSessionStateCallback != null) {
                inSingleSessionStateCallback.onConfigureFailed(session);
            }
        }
    };

    /**
     * Back-session callbacks for the paired session; a successful configure starts the front
     * session instead of notifying the caller.
     */
    private CameraCaptureSession.StateCallback backSessionCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(@NonNull CameraCaptureSession session) {
            Log.info(TAG, "backSessionCallback.onConfigured");
            // Front surfaces are taken from group 2; if there are none, the back session stays
            // configured and the caller gets neither onConfigured nor onConfigureFailed.
            List<SurfaceWrap> frontSurfaces = CameraDeviceUtil.splitSurfaceById(surfaceWraps, 2);
            if (frontSurfaces.size() == 0) {
                Log.error(TAG, "frontSurfaces is empty, surfaceWraps: " + surfaceWraps);
                return;
            }
            Log.info(TAG, "dualphy-create session for camera: " + frontRealDevice.getId() + ",surface="
                    + frontSurfaces.get(0).getInnerSurface());
            // The front session uses slot 1 of the request builder and runs on deviceHandler,
            // whatever handler the caller passed.
            frontRealDevice.createSession(frontSurfaces.get(0).getInnerSurface(), frontSessionCallBack,
                    previewRequestBuilder.build(1), deviceHandler);
        }

        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
            Log.error(TAG, "backSessionCallback.onConfigureFailed");
            if (inSessionStatusCallback != null) {
                inSessionStatusCallback.onConfigureFailed(session);
            }
        }

        @Override
        public void onClosed(@NonNull CameraCaptureSession session) {
            Log.info(TAG, "backSessionCallback.onClosed");
        }
    };
    /**
     * Forwards each front-session state to the caller, so the session the caller receives in these
     * calls is the front device's.
     */
    private CameraCaptureSession.StateCallback frontSessionCallBack = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(@NonNull CameraCaptureSession session) {
            Log.info(TAG, "frontSessionCallBack.onConfigured");
            if (inSessionStatusCallback != null) {
                inSessionStatusCallback.onConfigured(session);
            }
        }

        @Override
        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
            Log.info(TAG, "frontSessionCallBack.onConfigureFailed");
            if (inSessionStatusCallback != null) {
                inSessionStatusCallback.onConfigureFailed(session);
            }
        }

        @Override
        public void onSurfacePrepared(@NonNull CameraCaptureSession session, Surface surface) {
            Log.info(TAG, "frontSessionCallBack.onSurfacePrepared");
            if (inSessionStatusCallback != null) {
                inSessionStatusCallback.onSurfacePrepared(session, surface);
            }
        }

        @Override
        public void onReady(@NonNull CameraCaptureSession session) {
            Log.info(TAG, "frontSessionCallBack.onReady");
            if (inSessionStatusCallback != null) {
                inSessionStatusCallback.onReady(session);
            }
        }

        @Override
        public void onActive(@NonNull CameraCaptureSession session) {
            Log.info(TAG, "frontSessionCallBack.onActive");
            if (inSessionStatusCallback != null) {
                inSessionStatusCallback.onActive(session);
            }
        }

        @Override
        public void onClosed(@NonNull CameraCaptureSession session) {
            Log.info(TAG, "frontSessionCallBack.onClosed");
            if (inSessionStatusCallback != null) {
                inSessionStatusCallback.onClosed(session);
            }
        }
    };

    /**
     * Used for a device opened by switchCamera: in onOpened the old camera is torn down on
     * workHandler while the new one takes over slot 0 of the request builder.
     */
    private CameraDevice.StateCallback backDeviceSwitchCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            Log.begin(TAG, "dualphy-onOpened-" + camera.getId());

            // Closed before the teardown is posted, so a single session configured on the new
            // device waits in singleSessionStateCallback until the old session is destroyed.
            waitDestroySessionComplete.close();
            workHandler.post(() -> {
                RealDeviceSingle oldCamera = allDevices.get(stateController.switchFromId);
                // With no old camera the switch is still let through: the wait is released and the
                // camera is marked closed so tryFinishSwitch can run.
                if (null == oldCamera) {
                    Log.error(TAG, "dualphy-oldCamera is null");
                    waitDestroySessionComplete.open();
                    stateController.markOldCameraClosed();
                    return;
                }
                String id = oldCamera.getId();
                Log.debug(TAG, "workHandler.post "
                        + stateController.switchFromId + "/" + id + ":" + oldCamera);

                Log.begin(TAG, "dualphy-abortCaptures-" + id);
                // The session is destroyed and the wait released before the device is closed, so
                // the new session's configuration can go on while the old device is still closing.
                oldCamera.destroyCaptureSession();
                Log.end(TAG, "dualphy-abortCaptures-" + id);

                waitDestroySessionComplete.open();

                Log.begin(TAG, "dualphy-closeCamera-" + id);
                oldCamera.close();
                deviceEventHub.onEvent("afterCloseCamera", null);
                // Marking the camera closed may complete the switch or start a re-switch through
                // tryFinishSwitch, before waiters of waitSwitchCameraDoneCondition are released.
                stateController.markOldCameraClosed();
                waitSwitchCameraDoneCondition.open();
                Log.end(TAG, "dualphy-closeCamera-" + id);
            });

            // Runs on the callback thread, possibly before the posted teardown has started.
            switchRequestParameter();

            deviceEventHub.onEvent(SWITCH_TWINS_CAMERA, new Object[]{"OPENED", camera.getId()});
            Log.end(TAG, "dualphy-onOpened-" + camera.getId());
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            Log.warn(TAG, "dualphy-onDisconnected:" + camera.getId());
            // Only releases switch waiters; the caller is not told and the controller's closed
            // flag is unchanged.
            waitSwitchCameraDoneCondition.open();
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            if (inDeviceStateCallback != null) {
                inDeviceStateCallback.onError(camera, error);
            }
        }

        @Override
        public void onClosed(@NonNull CameraDevice camera) {
            Log.warn(TAG, "dualphy-onClosed:" + camera.getId());
        }
    };

    /**
     * Puts the same two values on both slots. Example: backCameraId "0" and frontCameraId "2" give
     * {0, 2}; Integer.valueOf throws NumberFormatException on a non-numeric id, and nothing here
     * catches it.
     */
    private void setMtkStreamTag() {
        Log.debug(TAG, "setMtkStreamTag");
        int[] pipDevices = {Integer.valueOf(backCameraId), Integer.valueOf(frontCameraId)};
        previewRequestBuilder.set(0,
                CaptureRequestEx.MTK_STREAMING_FEATURE_PIP_DEVICES, pipDevices);
        previewRequestBuilder.set(1,
                CaptureRequestEx.MTK_STREAMING_FEATURE_PIP_DEVICES, pipDevices);

        // The same one-element array goes to both slots.
        int[] configureSetting = {1};
        previewRequestBuilder.set(0,
                CaptureRequestEx.MTK_CONFIGURE_SETTING_PROPRIETARY, configureSetting);
        previewRequestBuilder.set(1,
                CaptureRequestEx.MTK_CONFIGURE_SETTING_PROPRIETARY, configureSetting);
    }

    /**
     * Rebuilds slot 0 for the device that now backs it: a new builder is created from the new
     * device with the saved template, passed with the built slot 0 request to
     * CameraServiceUtil.setRequestBuilder, then stored in slot 0. Slot 1 is left as it is.
     */
    private void switchRequestParameter() {
        try {
            if (backRealDevice == null || previewRequestBuilder == null) {
                Log.warn(TAG, "backRealDevice or previewRequestBuilder is null!");
                return;
            }
            Log.begin(TAG, "switchRequestParameter");
            // A failure here or in the copy is logged, and slot 0 keeps the old device's builder.
            CaptureRequest.Builder builderSwitch = backRealDevice.createCaptureRequest(templateTypeParam);
            CaptureRequest builder = previewRequestBuilder.build(0);
            CameraServiceUtil.setRequestBuilder(builderSwitch, builder);
            previewRequestBuilder.setBuilder(0, builderSwitch);
            Log.end(TAG, "switchRequestParameter");
        } catch (CameraAccessException | IllegalArgumentException | IllegalStateException exception) {
            Log.error(TAG, "switchRequestParameter exception: " + exception.getMessage());
        }
    }

    /**
     * Callbacks for the device opened by openCamera; its onOpened chains the front open, and the
     * caller's onOpened is left to frontDeviceStateCallback.
     */
    private CameraDevice.StateCallback backDeviceStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            Log.info(TAG, "back camera onOpened: " + camera.getId());
            // Posted to deviceHandler, so the front open starts after this callback returns.
            deviceHandler.post(() -> {
                frontRealDevice.openCamera(String.valueOf(frontCameraId), frontDeviceStateCallback,
                        deviceHandler, frontDeviceOpenCallback);
            });
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            Log.info(TAG, "back camera onDisconnected " + camera.getId() + ", state=" + stateController);
            // Forwarded only while no switch is in progress; during a switch isReady is false and
            // the disconnect is only logged.
            if (inDeviceStateCallback != null && stateController.isReady()) {
                inDeviceStateCallback.onDisconnected(camera);
            }
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            Log.error(TAG, "back camera onError: " + camera.getId());
            if (inDeviceStateCallback != null) {
                inDeviceStateCallback.onError(camera, error);
            }
        }

        @Override
        public void onClosed(@NonNull CameraDevice camera) {
            if (inDeviceStateCallback != null) {
                inDeviceStateCallback.onClosed(camera);
            }
        }
    };

    /**
     * Callbacks for the front device; its onOpened is where the caller learns the pair has opened.
     */
    private CameraDevice.StateCallback frontDeviceStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice camera) {
            Log.info(TAG, "front camera onOpened: " + camera.getId());
            if (inDeviceStateCallback != null) {
                inDeviceStateCallback.onOpened(camera);
            }
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice camera) {
            Log.info(TAG, "front camera onDisconnected id=" + camera.getId());
            inDeviceStateCallback.onDisconnected(camera);
        }

        @Override
        public void onError(@NonNull CameraDevice camera, int error) {
            // The back device is closed first so it is not left open without the front one, then
            // the error is passed on.
            backRealDevice.close();
            if (inDeviceStateCallback != null) {
                inDeviceStateCallback.onError(camera, error);
            }
        }
    };

    /**
     * Passed to the back device's repeating request; it relays every capture event to the caller's
     * callback when one is set.
     */
    private CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
        @Override
        public void onCaptureSequenceCompleted(@NonNull CameraCaptureSession session,
                                               int sequenceId, long frameNumber) {
            if (inCaptureCallback != null) {
                inCaptureCallback.onCaptureSequenceCompleted(session, sequenceId, frameNumber);
            }
        }

        @Override
        public void onCaptureSequenceAborted(@NonNull CameraCaptureSession session, int sequenceId) {
            if (inCaptureCallback != null) {
                inCaptureCallback.onCaptureSequenceAborted(session, sequenceId);
            }
        }

        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                       @NonNull TotalCaptureResult captureResult) {
            // The controller sees every completed result before the caller does; this is what can
            // mark the first frame after a switch.
            stateController.onCaptureResult(captureResult);
            if (inCaptureCallback != null) {
                inCaptureCallback.onCaptureCompleted(session, request, captureResult);
            }
        }

        @Override
        public void onCaptureStarted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                     long timestamp, long frameNumber) {
            if (inCaptureCallback != null) {
                inCaptureCallback.onCaptureStarted(session, request, timestamp, frameNumber);
            }
        }

        @Override
        public void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                        @NonNull CaptureResult partialResult) {
            if (inCaptureCallback != null) {
                inCaptureCallback.onCaptureProgressed(session, request, partialResult);
            }
        }

        @Override
        public void onCaptureFailed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                    @NonNull CaptureFailure failure) {
            if (inCaptureCallback != null) {
                inCaptureCallback.onCaptureFailed(session, request, failure);
            }
        }

        @Override
        public void onCaptureBufferLost(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                        @NonNull Surface target, long frameNumber) {
            if (inCaptureCallback != null) {
                inCaptureCallback.onCaptureBufferLost(session, request, target, frameNumber);
            }
        }
    };

    /**
     * Used for both the initial open and switch opens of the back device; failures go straight to
     * the caller's open callback.
     */
    private OpenCallback backDeviceOpenCallback = new OpenCallback() {
        @Override
        public void onFailure(Exception e) {
            Log.error(TAG, "back camera onFailure : " + CameraDeviceUtil.getExceptionMessage(e));
            inOpenCallback.onFailure(e);
        }
    };

    private OpenCallback frontDeviceOpenCallback = new OpenCallback() {
        @Override
        public void onFailure(Exception e) {
            Log.error(TAG, "front camera onFailure : " + CameraDeviceUtil.getExceptionMessage(e));
            // The back device is closed so a failed front open does not leave the back camera held
            // alone.
            backRealDevice.close();
            if (inOpenCallback != null) {
                inOpenCallback.onFailure(e);
            }
        }
    };

    /**
     * Tracks one switch at a time. isReady needs the old camera closed and a first frame from the
     * new session; configured gates which frames count, and cachedId holds the latest requested
     * id. Example for "0"→"2": startSwitch clears the flags; markOldCameraClosed and then
     * markConfigured plus a valid result (in either order) make isReady true, and tryFinishSwitch
     * emits END when cachedId is "2".
     */
    @SuppressWarnings("PMD.ImmutableField")
    class StateController2 {
        private final String tag = StateController2.class.getSimpleName();
        private String switchFromId;
        private String switchToId;
        private String cachedId;
        private boolean closed = true;
        private boolean configured = true;
        private boolean firstFrameReceived = true;

        /**
         * Clears all three flags, so isReady stays false until both the close and a first frame
         * have been reported.
         */
        void startSwitch(String fromId, String toId) {
            closed = false;
            configured = false;
            firstFrameReceived = false;
            switchFromId = fromId;
            switchToId = toId;
            cachedId = toId;
            Log.info(tag, "start switch:" + fromId + "-->" + toId);
            deviceEventHub.onEvent(SWITCH_TWINS_CAMERA, new Object[]{"START", switchToId});
        }

        /**
         * configured is left out because firstFrameReceived is only set while configured is true.
         */
        boolean isReady() {
            return closed && firstFrameReceived;
        }

        void markOldCameraClosed() {
            Log.info(tag, "onOldCameraClosed");
            closed = true;
            tryFinishSwitch();
        }

        /**
         * Called after each condition is met; it does nothing until both hold, then either ends
         * the switch or switches again to a newer cachedId.
         */
        private void tryFinishSwitch() {
            if (!isReady()) {
                Log.info(tag, "switching...");
                return;
            }
            // Read once so the comparison and the re-switch use the same value.
            String tmpCached = cachedId;
            // A null cachedId is treated like a match and ends the switch.
            if (tmpCached == null || tmpCached.equals(switchToId)) {
                Log.info(tag, "complete with same id");
                deviceEventHub.onEvent(SWITCH_TWINS_CAMERA, new Object[]{"END", switchToId});
                return;
            }
            // another id was requested while switching: switch again to it
            closed = false;
            // Clearing the flags makes isReady false straight away, so a concurrent
            // tryFinishSwitch cannot also end or restart this switch; startSwitch clears them
            // again.
            configured = false;
            firstFrameReceived = false;
            String state = "State{"
                    + "switch:" + switchFromId + "->" + switchToId
                    + "tmpCached=" + tmpCached
                    + ", cached=" + cachedId
                    + ", closed=" + closed
                    + ", configured=" + configured
                    + ",firstFrame=" + firstFrameReceived
                    + '}';
            Log.info(tag, "re-switch: " + state);
            // Forced, because isReady is now false; switchCamera stores tmpCached as the new
            // cachedId, so the next finish ends with END unless another id arrives meanwhile.
            RealDeviceTwinsPhysical.this.switchCamera(tmpCached, true);
        }

        void markConfigured() {
            Log.info(tag, "onNewSessionConfigured");
            configured = true;
        }

        /**
         * Counts a result only between markConfigured and the first valid frame; in the initial
         * state both flags are true, so results are ignored.
         */
        void onCaptureResult(TotalCaptureResult result) {
            if (configured && !firstFrameReceived) {
                Log.info(tag, "onFrameAvailable-FirstValid");

                boolean isHaveHwFirstValidFrame = false;
                // Support is read from the default camera's characteristics, not from the device
                // being switched to.
                SilentCameraCharacteristics silentCameraCharacteristics = GlobalCameraManager
                        .getInstance().getCameraCharacteristics(GlobalCameraManager.getInstance().getDefaultCameraId());
                if (silentCameraCharacteristics == null) {
                    Log.error(TAG, "characteristics is null");
                } else {
                    // If the first key is absent, the second key is tried; support means a value
                    // of exactly 1.
                    Byte isHasCharacteristics = silentCameraCharacteristics.get(
                            CameraCharacteristicsEx.HUAWEI_FIRST_VALID_FRAME_SUPPORTED);
                    if (isHasCharacteristics == null) {
                        isHasCharacteristics = silentCameraCharacteristics.get(
                                CameraCharacteristicsEx.HUAWEI_HISI_FIRST_VALID_FRAME_SUPPORTED);
                    }
                    isHaveHwFirstValidFrame = isHasCharacteristics != null && isHasCharacteristics == 1;
                }

                if (isHaveHwFirstValidFrame) {
                    boolean isRealHwFirstValidFrame = false;
                    if (result == null) {
                        Log.error(TAG, "result is null");
                    } else {
                        try {
                            // With support, only a result whose frame-info value is 1 ends the
                            // wait; an unknown key makes get throw IllegalArgumentException, which
                            // is logged, and the frame is not counted.
                            Byte isHasResult = result.get(CaptureResultEx.HUAWEI_FIRST_VALID_FRAME_INFO);
                            isRealHwFirstValidFrame = isHasResult != null && isHasResult == 1;
                        } catch (IllegalArgumentException exception) {
                            Log.error(TAG, "error tag hwFirstValidFrame");
                        }
                    }

                    if (isRealHwFirstValidFrame) {
                        Log.info(tag, "onFrameAvailable-RealFirstValid");
                        firstFrameReceived = true;
                        tryFinishSwitch();
                    }
                } else {
                    // Without support, the first completed result after configuration is taken as
                    // the first frame.
                    firstFrameReceived = true;
                    tryFinishSwitch();
                }
            }
        }

        /**
         * Called before switchCamera's other checks, so even rejected requests update the target
         * that tryFinishSwitch compares against.
         */
        void setCachedId(String cachedId) {
            Log.warn(tag, "set cached id:" + cachedId);
            this.cachedId = cachedId;
        }
    }
}
