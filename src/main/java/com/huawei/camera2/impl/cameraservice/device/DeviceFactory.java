/*
 * Routes every camera operation from the camera service to one current RealDevice variant: single,
 * dual, twins, or a twins physical variant chosen by mode. It also sequences open, close and
 * switch on the device handler's thread. Opening runs prepareCamera, which persists the id and
 * loads characteristics, then fires beforeOpenCamera, then calls doOpenCamera. doOpenCamera hands
 * the StateCallback to the device, and that callback moves cameraStatus and releases the open
 * condition. Three ConditionVariables serialize these steps: a close from another thread waits for
 * any pending switch and open before posting itself. Request and capture calls forward to
 * realDevice and return null, false or -1 when there is none. initHandler must run before any
 * switch, open or close, since those post to deviceHandler.
 */
package com.huawei.camera2.impl.cameraservice.device;

import common.util.log.text.LogHelper;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCaptureSession.CaptureCallback;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.OutputConfiguration;
import android.os.ConditionVariable;
import android.os.Handler;
import android.util.ArraySet;
import android.view.Surface;

import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.ability.HwExtendCommandInterface;
import com.huawei.camera2.ability.servicehost.GlobalSessionCamera;
import com.huawei.camera2.api.cameraservice.CameraDependencyInterface;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.DeviceEventHubInterface;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.camerafactory.CameraServiceFactory;
import com.huawei.camera2.impl.cameraservice.CameraInternalInterface;
import com.huawei.camera2.impl.cameraservice.utils.AbilityUtil;
import com.huawei.camera2.impl.cameraservice.utils.CameraDeviceUtil;
import com.huawei.camera2.impl.cameraservice.utils.CameraServiceUtil;
import com.huawei.camera2.impl.cameraservice.utils.Log;
import com.huawei.camera2ex.CameraCharacteristicsEx;

import java.util.List;
import java.util.Set;

/**
 * a class to make a connection between camera service and device
 * peak at device working state
 * every action of device should go through the DeviceFactory
 */
public class DeviceFactory implements DeviceFactoryInterface {
    private static final String TAG = LogHelper.buildTag(DeviceFactory.class, LogHelper.startMessage("CSI_"));
    /**
     * Scene string passed as the second beforeOpenCamera argument when bit 0x80 of deviceMode is
     * set.
     */
    private static final String TWINS_FRONT_BACK_SWITCH = "TwinsFrontBackSwitch";
    /**
     * Resolved once when the class loads; motorizedPopupMode compares a target camera id against
     * it.
     */
    private static final String FRONT_CAMERA = GlobalCameraManager.getInstance().getFrontCameraId();

    /**
     * doOpenCamera moves the status from CLOSED to OPENING, and onOpened moves it to OPENED.
     * doCloseCamera, onClosed, onDisconnected, onError and openCallback each set it back to
     * CLOSED.
     */
    private static final int CAMERA_STATUS_CLOSED = 0;
    private static final int CAMERA_STATUS_OPENING = 1;
    private static final int CAMERA_STATUS_OPENED = 2;

    private final DeviceEventHubInterface deviceEventHub;
    private final CameraDependencyInterface cameraDependency;
    /**
     * Shared with every RealDevice built here. It is paused around blocking session teardown and
     * capture abort, paused and resumed with the activity, and released in onDestroy.
     */
    private final DeviceTimeoutProcessor deviceTimeoutProcessor = new DeviceTimeoutProcessor();
    /**
     * Current device variant, or null before a switch2* call and after a close. Only the switch2*
     * methods assign a new instance, and only when the current one has a different type.
     */
    private RealDevice realDevice;
    private CameraInternalInterface cameraInternal;
    private Handler deviceHandler;
    private Handler workHandler;
    private Context context;
    private SilentCameraCharacteristics characteristics;
    /**
     * Set by switchCameraDevice; decides which physical camera ids initCaptureRequest and
     * initPreviewRequest attach.
     */
    private String modeName;
    /**
     * True from the start of a cross-thread close until the posted close finishes. A switch task
     * that sees it true skips reopening the camera.
     */
    private boolean isWaitingCloseCameraDone = false;
    private int cameraStatus = CAMERA_STATUS_CLOSED;
    private static final HwExtendCommandInterface HW_EXTEND_COMMAND =
            CameraServiceFactory.createHwExtendCommand();

    /**
     * All three start open, so block() returns at once until one is closed. doOpenCamera closes
     * the open condition, and the opened, error, disconnected and open-failure paths reopen it.
     * The switch condition is closed before a switch task is posted and opened when that task
     * ends. The close condition is closed around a posted close.
     */
    private final ConditionVariable waitOpenCameraDoneCondition = new ConditionVariable(true);
    private final ConditionVariable waitSwitchCameraDoneCondition = new ConditionVariable(true);
    private final ConditionVariable waitCloseCameraDoneCondition = new ConditionVariable(true);

    /**
     * Runs when the device fails to open with an exception. It reports a fatal error, resets the
     * status so a later doOpenCamera is not rejected as opening, and releases the open condition
     * so a thread blocked in closeCameraAsync wakes.
     */
    private OpenCallback openCallback = e -> {
        onException(e, e.getMessage(), true);
        cameraStatus = CAMERA_STATUS_CLOSED;
        waitOpenCameraDoneCondition.open();
    };

    /**
     * callback for camera open
     */
    private final CameraDevice.StateCallback initRequestAfterOpened = new CameraDevice.StateCallback() {
        // Notifies the camera state callback first, then resets the capture session while
        // realDevice is still set. Only after that does it drop the device and mark the status
        // CLOSED.
        @Override
        public void onClosed(CameraDevice camera) {
            Log.info(TAG, "CameraDevice onClosed");
            cameraInternal.getCameraStateCallback().onCameraClosed();
            // resetCaptureSession forwards to realDevice and returns early when it is null, so it
            // must run before the field is cleared.
            resetCaptureSession();
            if (realDevice != null) {
                realDevice.close();
                realDevice = null;
            }
            cameraStatus = CAMERA_STATUS_CLOSED;
            super.onClosed(camera);
        }

        // Unlike onClosed, this releases the open condition, so a close waiting on an open that
        // ends in a disconnect can proceed. The onDisconnected event fires only when both the
        // device and the hub exist.
        @Override
        public void onDisconnected(CameraDevice camera) {
            Log.error(TAG, "CameraDevice onDisconnected");
            cameraInternal.getCameraStateCallback().onCameraClosed();
            resetCaptureSession();
            if (realDevice != null && deviceEventHub != null) {
                realDevice.close();
                realDevice = null;
                deviceEventHub.onEvent("onDisconnected", null);
            }
            cameraStatus = CAMERA_STATUS_CLOSED;
            waitOpenCameraDoneCondition.open();
        }

        // Follows the same cleanup as onDisconnected. The error code is passed as the single
        // element of the onError event arguments.
        @Override
        public void onError(CameraDevice camera, int error) {
            Log.error(TAG, "CameraDevice onError: " + error);
            cameraInternal.getCameraStateCallback().onCameraClosed();
            resetCaptureSession();
            if (realDevice != null && deviceEventHub != null) {
                realDevice.close();
                realDevice = null;
                deviceEventHub.onEvent("onError", new Object[]{error});
            }
            cameraStatus = CAMERA_STATUS_CLOSED;
            waitOpenCameraDoneCondition.open();
        }

        // The status is set to OPENED before anything else, so work triggered by onCameraOpened or
        // refreshCaptureSurface already sees an opened camera. The open condition is released
        // last, so a waiting closer proceeds only after openCameraSuccess has fired.
        @Override
        public void onOpened(CameraDevice camera) {
            cameraStatus = CAMERA_STATUS_OPENED;
            cameraInternal.getCameraStateCallback().onCameraOpened();
            cameraInternal.refreshCaptureSurface();
            if (realDevice != null && deviceEventHub != null) {
                String id = realDevice.getId();
                Log.info(TAG, "Camera opened, camera id = " + id);
                deviceEventHub.onEvent("openCameraSuccess", new Object[]{id});
            }
            waitOpenCameraDoneCondition.open();
        }
    };

    /**
     * Handlers are not set here; initHandler has to follow before the camera is opened, switched
     * or closed.
     */
    public DeviceFactory(Context context, CameraInternalInterface cameraInternal,
                         DeviceEventHubInterface eventHub, CameraDependencyInterface dependency) {
        this.context = context;
        this.cameraInternal = cameraInternal;
        this.deviceEventHub = eventHub;
        this.cameraDependency = dependency;
    }

    /**
     * set device working handler to device itself
     *
     * @param deviceHandler  working device handler
     * @param backgroundHandler working background handler
     */
    public void initHandler(Handler deviceHandler, Handler backgroundHandler) {
        // deviceHandler runs the open, close and switch work and is handed to each RealDevice it
        // builds. workHandler is only passed to the twins physical variants.
        this.deviceHandler = deviceHandler;
        this.workHandler = backgroundHandler;
    }

    @Override
    public void onDestroy() {
        // Fires the onDestroy event before releasing the timeout processor.
        if (deviceEventHub != null) {
            deviceEventHub.onEvent("onDestroy", null);
        }
        deviceTimeoutProcessor.release();
    }

    @Override
    public void onException(Exception safeException, String extraMessage, boolean isFatalError) {
        Log.error(TAG, extraMessage);
        if (deviceEventHub != null) {
            deviceEventHub.onEvent("onException", new Object[]{safeException, isFatalError});
        }
    }

    @Override
    public CaptureRequestBuilder initCaptureRequest(int templateType) {
        if (realDevice == null) {
            Log.warn(TAG, "initCaptureRequest realDevice == null");
            return null;
        }
        try {
            if (AbilityUtil.isNeedAddPhysicalCameraId(modeName)) {
                Set<String> physicalCameraId = getPhysicalCameraIds();
                return realDevice.initCaptureRequest(templateType, physicalCameraId);
            } else if (AbilityUtil.isIxdeZoMode(modeName)) {
                Set<String> physicalCameraId = getDoubleFlowPhysicalIds();
                return realDevice.initCaptureRequest(templateType, physicalCameraId);
            }
            return realDevice.initCaptureRequest(templateType);
        } catch (CameraAccessException e) {
            Log.error(TAG, "initCaptureRequest CameraAccessException error : " + e.getMessage());
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "the templateType is not supported by this device." + e.getLocalizedMessage());
        } catch (IllegalStateException e) {
            Log.error(TAG, "The device is already close. " + e.getLocalizedMessage());
        } catch (Exception e) {
            Log.error(TAG, "Exception : " + e.getLocalizedMessage());
        }
        return null;
    }

    @Override
    public CaptureRequestBuilder initPreviewRequest(int templateType) {
        if (realDevice == null) {
            Log.warn(TAG, "initPreviewRequest realDevice == null");
            return null;
        }
        try {
            if (AbilityUtil.isNeedAddPhysicalCameraId(modeName)) {
                Set<String> physicalCameraId = getPhysicalCameraIds();
                return realDevice.initPreviewRequest(templateType, physicalCameraId);
            } else if (AbilityUtil.isIxdeZoMode(modeName)) {
                Set<String> physicalCameraId = getDoubleFlowPhysicalIds();
                return realDevice.initPreviewRequest(templateType, physicalCameraId);
            }
            return realDevice.initPreviewRequest(templateType);
        } catch (CameraAccessException e) {
            Log.error(TAG, "initPreviewRequest CameraAccessException error." + e.getLocalizedMessage());
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "the templateType is not supported by this device." + e.getLocalizedMessage());
        } catch (IllegalStateException e) {
            Log.error(TAG, "The device is already close. " + e.getLocalizedMessage());
        } catch (Exception e) {
            Log.error(TAG, "Exception : " + e.getLocalizedMessage());
        }
        return null;
    }

    @Override
    public RealDevice getCameraDevice() {
        return realDevice;
    }

    @Override
    public List<CaptureRequest> createHighSpeedRequestList(CaptureRequest request) throws CameraAccessException {
        if (realDevice == null) {
            Log.warn(TAG, "createHighSpeedRequestList realDevice == null");
            return null;
        }
        return realDevice.createHighSpeedRequestList(request);
    }

    @Override
    public boolean isSessionAvailable() {
        if (realDevice == null) {
            Log.warn(TAG, "isSessionAvailable realDevice == null");
            return false;
        }
        return realDevice.isSessionAvailable();
    }

    @Override
    public void destroyCaptureSession() {
        Log.begin(TAG, "#camerasession# ", "destroyCaptureSession");
        if (realDevice == null) {
            Log.warn(TAG, "#camerasession# ", "destroyCaptureSession realDevice == null");
            return;
        }
        deviceTimeoutProcessor.pauseTimeout();
        realDevice.destroyCaptureSession();
        deviceTimeoutProcessor.resumeTimeout();
        Log.end(TAG, "#camerasession# ", "destroyCaptureSession");
    }

    @Override
    public void resetCaptureSession() {
        if (realDevice == null) {
            Log.warn(TAG, "resetCaptureSession realDevice == null");
            return;
        }
        realDevice.resetCaptureSession();
    }

    @Override
    public CameraCaptureSession getCaptureSession() {
        if (realDevice == null) {
            Log.warn(TAG, "getCaptureSession realDevice == null");
            return null;
        }
        return realDevice.getCaptureSession();
    }

    @Override
    public void setNeedChangeSessionType(boolean needChangeSessionType) {
        if (realDevice != null) {
            realDevice.setNeedChangeSessionType(needChangeSessionType);
        }
    }

    @Override
    public void collaborateSurface(Surface cvSurface, OutputConfiguration outputConfiguration,
                                   CaptureRequestBuilder requestBuilder) {
        if (realDevice != null) {
            Log.info(TAG, "collaborateSurface: ");
            realDevice.collaborateSurface(cvSurface, outputConfiguration, requestBuilder);
        }
    }

    @Override
    public void exitCollaborate(CaptureRequestBuilder requestBuilder) {
        if (realDevice != null) {
            realDevice.exitCollaborate(requestBuilder);
        } else {
            Log.error(TAG, "exitCollaborate: error!");
        }
    }

    @Override
    public int capture(CaptureRequest request, CaptureCallback listener) {
        if (realDevice == null) {
            Log.warn(TAG, "capture realDevice == null");
            return -1;
        }
        return realDevice.capture(request, listener);
    }

    @Override
    public int capture(CaptureRequestBuilder request, CaptureCallback listener) {
        if (realDevice == null) {
            Log.warn(TAG, "capture realDevice == null");
            return -1;
        }
        return realDevice.capture(request, listener);
    }

    @Override
    public int setRepeatingRequest(CaptureRequest request, CaptureCallback listener) {
        if (realDevice == null) {
            Log.warn(TAG, "#setrepeating# ", "setRepeatingRequest realDevice == null");
            return -1;
        }
        return realDevice.setRepeatingRequest(request, listener);
    }

    @Override
    public int setRepeatingRequest(CaptureRequestBuilder request, CaptureCallback listener) {
        if (realDevice == null) {
            Log.warn(TAG, "#setrepeating# ", "setRepeatingRequest realDevice == null");
            return -1;
        }
        return realDevice.setRepeatingRequest(request, listener);
    }

    @Override
    public int setRepeatingBurst(List<CaptureRequest> requests, CaptureCallback listener) {
        if (realDevice == null) {
            Log.warn(TAG, "#setrepeating# ", "setRepeatingBurst realDevice == null");
            return -1;
        }
        return realDevice.setRepeatingBurst(requests, listener);
    }

    @Override
    public int captureBurst(List<CaptureRequest> requests, CaptureCallback listener) {
        if (realDevice == null) {
            Log.warn(TAG, "captureBurst realDevice == null");
            return -1;
        }
        return realDevice.captureBurst(requests, listener);
    }

    @Override
    public void abortCaptures() {
        if (realDevice == null) {
            Log.warn(TAG, "abortCaptures realDevice == null");
            return;
        }
        deviceTimeoutProcessor.pauseTimeout();
        realDevice.abortCaptures();
        deviceTimeoutProcessor.resumeTimeout();
    }

    @Override
    public void stopRepeating() {
        if (realDevice == null) {
            Log.warn(TAG, "#setrepeating# ", "stopRepeating realDevice == null");
            return;
        }
        realDevice.stopRepeating();
    }

    @Override
    public int previewFlowCapture(CaptureRequest request, CaptureCallback listener) {
        if (realDevice == null) {
            Log.warn(TAG, "previewFlowCapture realDevice == null");
            return -1;
        }
        return realDevice.previewFlowCapture(request, listener);
    }

    @Override
    public void closeCameraAsync() {
        closeCameraAsync(false, "");
    }

    @Override
    public void waitCloseCameraDone() {
        waitCloseCameraDoneCondition.block();
    }

    @Override
    public boolean isClosingCamera() {
        return isWaitingCloseCameraDone;
    }

    /**
     * While the activity is paused the open timeout is suspended, so a slow open during pause is
     * not taken for a hung device; it resumes with the time that was left.
     *
     * @param isPause whether the activity is paused
     */
    @Override
    public void setIsPaused(boolean isPause) {
        if (isPause) {
            deviceTimeoutProcessor.pauseTimeout();
        } else {
            deviceTimeoutProcessor.resumeTimeout();
        }
    }

    @Override
    public int getCameraStatus() {
        return cameraStatus;
    }

    @Override
    public SilentCameraCharacteristics getCharacteristics() {
        return characteristics;
    }


    @Override
    public boolean switchCamera(int deviceMode) {
        String currentCameraId = GlobalCameraManager.getInstance().getDefaultCameraId();
        if (realDevice != null) {
            currentCameraId = realDevice.getId();
        }
        String newCameraId = GlobalCameraManager.getInstance().resolveCameraId(currentCameraId, deviceMode, null);
        Log.info(TAG, "switchCamera, cameraId:" + currentCameraId + "->" + newCameraId + ",deviceMode=" + deviceMode);
        switchCamera(newCameraId, deviceMode, true);
        return true;
    }

    @Override
    public boolean switchCamera(final String cameraId, final int deviceMode, final boolean isPick) {
        Log.info(TAG, "switchCamera cameraId: " + cameraId + ", deviceMode: "
                + Integer.toBinaryString(deviceMode));
        if (cameraId == null || realDevice == null) {
            Log.error(TAG, "switchCamera ignored, cameraId=" + cameraId + ", realDevice=" + realDevice);
            return false;
        }
        if (isSameCameraWithCurrent(cameraId, deviceMode, realDevice)) {
            return false;
        }
        // Read on the caller's thread before posting, so the posted task uses the mode current at
        // request time.
        final String mode = cameraDependency.getCurrentMode();
        // 不支持物理相机 并且 当前 realDevice 为twins设备 且为 twinsMode 的情况下直接返回
        if (cameraDependency.isTwinsSupportPhyCam() == false
                && realDevice instanceof RealDeviceTwins && AbilityUtil.isIxdeZoMode(mode)) {
            // This path keeps the twins device without reopening it and fires the open events
            // directly with the current characteristics. If the hub is null, execution falls
            // through to the normal switch path.
            if (deviceEventHub != null) {
                Log.info(TAG, "device is RealDeviceTwins, current is IxdeZoMode, cameraId=" + realDevice.getId());
                deviceEventHub.onEvent("beforeOpenCamera",
                        new Object[]{characteristics, getTwinsFrontBackSwitchScene(deviceMode)});
                deviceEventHub.onEvent("openCameraSuccess", new Object[]{realDevice.getId()});
                return true;
            }
        }
        // Closed before posting, so a closeCameraAsync from another thread blocks until this task
        // reopens it.
        waitSwitchCameraDoneCondition.close();
        // The task runs on the device thread, so the closeCameraAsync call inside it takes the
        // inline path with doCloseCamera(false) and no waiting.
        deviceHandler.post(() -> {
            Log.info(TAG, "switchCamera for " + mode);
            deviceEventHub.onEvent("switchCameraBegin", null);
            closeCameraAsync(true, cameraId);
            // With bit 4 set and not algo arch 1, the dual device is chosen. Otherwise a twins
            // mode on a device needing twins uses bit 1 to pick front/back, and everything else
            // gets a single device. For example, deviceMode 5 outside algo arch 1 selects dual.
            if ((deviceMode & 4) == 4 && !AbilityUtil.isAlgoArch1()) {
                switch2DualDevice();
            } else if (cameraDependency.isNeedIxdeZoDevice() && AbilityUtil.isIxdeZoMode(mode)) {
                boolean isIxdeZoModeWithFrontBackCamera = (deviceMode & 1) == 1;
                switch2IxdeZoDevice(cameraDependency.isTwinsSupportPhyCam(), isIxdeZoModeWithFrontBackCamera);
            } else {
                switch2SingleDevice();
            }
            // A cross-thread close sets the flag and then blocks on the switch condition. This
            // task releases that condition so the close can run, and skips reopening. When the
            // service host lists supported modes, it also clears the persisted mode and id.
            if (isWaitingCloseCameraDone) {
                waitSwitchCameraDoneCondition.open();
                Log.info(TAG, "switchCamera, camera will be closed, do not openCamera");
                final List<String> supportModes = GlobalSessionCamera.getServiceHostSupportedMode();
                if (supportModes != null && supportModes.size() > 0) {
                    Log.info(TAG, "remove persist mode and persist cameraId");
                    cameraDependency.resetPersistModeAndId();
                }
                return;
            }
            // Already on the device thread, so openCamera runs doOpenCamera inline.
            openCamera(cameraId, isPick, getTwinsFrontBackSwitchScene(deviceMode));
            deviceEventHub.onEvent("switchCameraEnd", new Object[]{cameraId});
            waitSwitchCameraDoneCondition.open();
        });
        return true;
    }

    /**
     * For example, deviceMode 0x81 yields the scene string, while 0x01 yields null.
     */
    private String getTwinsFrontBackSwitchScene(int deviceMode) {
        boolean isTwinsSwitch = (deviceMode & 0x80) == 0x80;
        return isTwinsSwitch ? TWINS_FRONT_BACK_SWITCH : null;
    }

    @Override
    public boolean switchPhyCameraForTwins(String phyCameraId) {
        if (!(realDevice instanceof RealDeviceTwinsPhysical)) {
            Log.error(TAG, "realDevice not twins physical, error=" + realDevice);
            return false;
        }
        return ((RealDeviceTwinsPhysical) realDevice).switchCamera(phyCameraId, false);
    }

    @Override
    public boolean openCamera(Activity activity) {
        // Reopens the current camera id with picking on, so the id is persisted again; it returns
        // true regardless of outcome.
        String persistId = cameraDependency.getCurrentCameraId();
        Log.info(TAG, "open camera id " + persistId + ", cameraStatus = " + cameraStatus);
        openCamera(persistId, true, null);
        return true;
    }

    @Override
    public SilentCameraCharacteristics prepareCamera() {
        String persistId = cameraDependency.getPersistCameraId();
        return prepareCamera(persistId, true);
    }

    /**
     * close camera device
     * @param isPickCamera whether the popup command may be sent for the front camera
     * @param cameraId check if open camera need popup
     */
    private void closeCameraAsync(final boolean isPickCamera, final String cameraId) {
        // On a non-device thread, it marks closing and waits for any switch and open to finish.
        // Then it fires willCloseCameraInDeviceThread and posts the close. On the device thread it
        // closes inline without waiting, because blocking there would stop the posted switch task
        // and the device callbacks that release those conditions.
        Log.begin(TAG, "closeCamera");
        if (this.deviceHandler == null) {
            Log.info(TAG, "closeCamera, backgroundHandler == null");
            Log.end(TAG, "closeCamera");
            return;
        }
        if (Thread.currentThread() != deviceHandler.getLooper().getThread()) {
            // Set before waiting so a switch task already running sees it and skips reopening the
            // camera.
            isWaitingCloseCameraDone = true;
            waitSwitchCameraDoneCondition.block();
            waitOpenCameraDoneCondition.block();
            deviceEventHub.onEvent("willCloseCameraInDeviceThread", null);
            waitCloseCameraDoneCondition.close();
            deviceHandler.post(() -> {
                // Passes true as switchExists to onCameraClosed on this posted path, and false on
                // the inline path.
                doCloseCamera(true);
                motorizedPopupMode(isPickCamera, cameraId);
                isWaitingCloseCameraDone = false;
                waitCloseCameraDoneCondition.open();
            });
        } else {
            doCloseCamera(false);
            motorizedPopupMode(isPickCamera, cameraId);
        }
        Log.end(TAG, "closeCamera");
    }

    /**
     * prepare camera status before open camera
     * @param cameraId the camera id will be opened
     * @param isPickCamera persist this camera id
     * @return SilentCameraCharacteristics for the camera, or null
     */
    private SilentCameraCharacteristics prepareCamera(String cameraId, boolean isPickCamera) {
        // The field is assigned before the key check, so openCamera, which tests the field rather
        // than this return value, still opens a camera carrying the key.
        Log.begin(TAG, "prepareCamera " + cameraId);
        if (isPickCamera) {
            cameraDependency.persistCameraId(cameraId);
        }
        CameraServiceUtil.setCurrentCameraId(cameraId);
        characteristics = GlobalCameraManager.getInstance().getCameraCharacteristics(cameraId);
        if (characteristics == null) {
            Log.error(TAG, "init SilentCameraCharacteristics failed");
            return null;
        }

        // Only presence matters; any non-null value makes the method return null.
        Byte hwCamera = characteristics.get(CameraCharacteristicsEx.HUAWEI_DONOT_SUPPORT_HWCAMERA);
        Log.end(TAG, "prepareCamera " + cameraId);

        if (hwCamera != null) {
            Log.info(TAG, "prepareCamera HUAWEI_DONOT_SUPPORT_HWCAMERA = " + hwCamera);
            return null;
        }
        return characteristics;
    }

    /**
     * call openCamera after prepareCamera
     * @param cameraId the camera id will be opened
     * @param isPickCamera persist this camera id
     * @param params params send to openCamera
     */
    private void openCamera(final String cameraId, boolean isPickCamera, String params) {
        // beforeOpenCamera fires on the calling thread before the open is posted. Without a
        // deviceHandler the event still fires but no open follows.
        prepareCamera(cameraId, isPickCamera);
        if (characteristics == null) {
            Log.error(TAG, "openCamera ignored, characteristics is null");
            return;
        }
        deviceEventHub.onEvent("beforeOpenCamera", new Object[]{characteristics, params});
        if (deviceHandler == null) {
            return;
        }
        if (Thread.currentThread() != deviceHandler.getLooper().getThread()) {
            deviceHandler.post(() -> doOpenCamera(cameraId));
        } else {
            doOpenCamera(cameraId);
        }
    }

    /**
     * deal with real close camera flow in device working thread
     *
     * @param switchExists passed on to the camera internal close notification
     */
    private void doCloseCamera(boolean switchExists) {
        // Outside OPENED, it only cleans the surface list. realDevice is dropped when the status
        // is CLOSED but kept while OPENING.
        Log.begin(TAG, LogHelper.startMessage("doCloseCamera isCameraOpened = ").append(cameraStatus).toString());
        if (cameraStatus != CAMERA_STATUS_OPENED) {
            cameraInternal.cleanUpSurfaceList();
            if (cameraStatus == CAMERA_STATUS_CLOSED) {
                realDevice = null;
                Log.info(TAG, "realDevice is null");
            }
            Log.end(TAG, "doCloseCamera");
            return;
        }
        cameraInternal.getCameraStateCallback().onCameraCloseStart();
        // The session is destroyed before the device closes, and availability is reported false.
        if (isSessionAvailable()) {
            destroyCaptureSession();
            cameraInternal.notifySessionAvailable(false);
        }
        if (realDevice != null) {
            Log.begin(TAG, LogHelper.startMessage("[schedule] realDevice.close() ").append(realDevice.getId()).toString());
            deviceEventHub.onEvent("beforeCloseCamera", null);
            realDevice.close();
            deviceEventHub.onEvent("afterCloseCamera", null);
            Log.end(TAG, "[schedule] realDevice.close() ");
            realDevice = null;
        }
        cameraStatus = CAMERA_STATUS_CLOSED;
        cameraInternal.onCameraClosed(switchExists);
        Log.end(TAG, "doCloseCamera");
    }

    /**
     * deal with real open camera flow in device working thread
     *
     * @param cameraId the camera id want to open
     */
    private void doOpenCamera(final String cameraId) {
        // Opens are rejected while opening or opened. The status becomes OPENING and the open
        // condition closes before the device call, so a close requested meanwhile waits for the
        // result. With no device, a variant is picked from the current mode, twins or single only.
        if (cameraStatus == CAMERA_STATUS_OPENED || cameraStatus == CAMERA_STATUS_OPENING) {
            Log.warn(TAG, "camera is opening or opened already");
            return;
        }
        Log.begin(TAG, "doOpenCamera");
        cameraStatus = CAMERA_STATUS_OPENING;
        cameraInternal.getCameraStateCallback().onCameraOpenStart();
        waitOpenCameraDoneCondition.close();
        if (realDevice == null) {
            Log.error(TAG, "doOpenCamera realDevice is null");
            String currentMode = cameraDependency.getCurrentMode();
            if (cameraDependency.isNeedIxdeZoDevice() && AbilityUtil.isIxdeZoMode(currentMode)) {
                switch2IxdeZoDevice(cameraDependency.isTwinsSupportPhyCam(),
                        AbilityUtil.isIxdeZoModeWithFrontBackCamera(currentMode));
            } else {
                switch2SingleDevice();
            }
        }
        // The StateCallback is delivered on deviceHandler, the same thread that runs the close
        // work.
        realDevice.openCamera(cameraId, initRequestAfterOpened, deviceHandler, openCallback);
        Log.end(TAG, "doOpenCamera");
    }

    /**
     * switch to dual device
     */
    private void switch2DualDevice() {
        // A new instance is built only when the type differs, so repeated calls keep the current
        // dual device.
        if (!(realDevice instanceof RealDeviceDual)) {
            Log.info(TAG, "current device = {}, switch to dual device", realDevice);
            realDevice = new RealDeviceDual(context, deviceHandler, deviceTimeoutProcessor);
        }
    }

    /**
     * switch to twins camera device for logic or physical camera
     *
     * @param isTwinsSupportPhyCam if is twins camera can support physical camera
     * @param isIxdeZoModeWithFrontBackCamera selected front and back camera mode
     */
    private void switch2IxdeZoDevice(boolean isTwinsSupportPhyCam, boolean isIxdeZoModeWithFrontBackCamera) {
        // Without physical camera support, a plain twins device is used. With support, the
        // front/back flag picks between the two physical variants. Each physical variant is seeded
        // with the last twins camera id and given the work handler, hub and switch condition.
        if (!isTwinsSupportPhyCam) {
            if (!(realDevice instanceof RealDeviceTwins)) {
                Log.info(TAG, "current device = {}, switch to twins device", realDevice);
                realDevice = new RealDeviceTwins(context, deviceHandler, deviceTimeoutProcessor);
            }
            return;
        }

        if (isIxdeZoModeWithFrontBackCamera) {
            if (!(realDevice instanceof RealDeviceTwinsPhysicalFrontBack)) {
                Log.info(TAG, "current device = {}, switch to twins device PhysicalFrontBack", realDevice);
                String lastTwinsCameraId = cameraDependency.getPhysicalTwinsCameraId(false);
                Log.info(TAG, "last twins camera id: " + lastTwinsCameraId);
                realDevice = new RealDeviceTwinsPhysicalFrontBack(context, deviceHandler, deviceTimeoutProcessor,
                        lastTwinsCameraId);
                ((RealDeviceTwinsPhysical) realDevice).initAssistParameters(workHandler, deviceEventHub,
                        waitSwitchCameraDoneCondition);
                return;
            }
        }
        if (!isIxdeZoModeWithFrontBackCamera) {
            if (!(realDevice instanceof RealDeviceTwinsPhysicalDualBack)) {
                Log.info(TAG, "current device = {}, switch to twins device PhysicalDualBack", realDevice);
                String lastTwinsCameraId = cameraDependency.getPhysicalTwinsCameraId(false);
                Log.info(TAG, "last twins camera id: " + lastTwinsCameraId);
                realDevice = new RealDeviceTwinsPhysicalDualBack(context, deviceHandler, deviceTimeoutProcessor,
                        lastTwinsCameraId);
                ((RealDeviceTwinsPhysical) realDevice).initAssistParameters(workHandler, deviceEventHub,
                        waitSwitchCameraDoneCondition);
                return;
            }
        }
        // Reached when the current device already is the requested physical variant.
        Log.pass();
    }

    /**
     * switch to single camera device for normal camera
     */
    private void switch2SingleDevice() {
        // Keeps an existing single device; otherwise it builds one on the device handler.
        if (!(realDevice instanceof RealDeviceSingle)) {
            Log.info(TAG, "current device = {}, switch to single device", realDevice);
            realDevice = new RealDeviceSingle(context, deviceHandler, deviceTimeoutProcessor);
        }
    }

    /**
     * some action after close camera
     * @param isPickCamera whether the popup command may be sent
     * @param persist persist camera id
     */
    private void motorizedPopupMode(boolean isPickCamera, final String persist) {
        // The command is sent only when a camera was picked, the device pops up its camera
        // automatically, and the target id equals the front camera id.
        if (isPickCamera && CameraDeviceUtil.isAutoPopupCamera(context) && FRONT_CAMERA.equals(persist)) {
            HW_EXTEND_COMMAND.sendCommand(21);
        }
    }

    private boolean isSameCameraWithCurrent(final String cameraId, final int deviceMode, final RealDevice currentDevice) {
        // Bit 0x10 forces a switch. Otherwise "same" needs an id match plus a device shape: with
        // bit 4, a single device reporting isMtkDual or a dual device not reporting it; without
        // bit 4, a single device not reporting isMtkDual. For example, deviceMode 0 with a plain
        // single device on id "1" and target "1" counts as same.
        if ((deviceMode & 0x10) == 0x10) {
            Log.info(TAG, "isSameCameraWithCurrent, deviceMode=" + deviceMode);
            return false;
        }
        String deviceId = currentDevice.getId();

        boolean needAlgoArch = (deviceMode & 4) == 4;
        boolean dualToSingle = false;
        boolean singleToDual = false;
        boolean singleNormal = false;
        if (needAlgoArch) {
            singleToDual = currentDevice instanceof RealDeviceSingle && currentDevice.isMtkDual();
            dualToSingle = currentDevice instanceof RealDeviceDual && !currentDevice.isMtkDual();
        } else {
            singleNormal = currentDevice instanceof RealDeviceSingle && !currentDevice.isMtkDual();
        }

        return (dualToSingle || singleToDual || singleNormal) && cameraId != null && cameraId.equals(deviceId);
    }

    private Set<String> getPhysicalCameraIds() {
        // A one-element set holding the mono camera id.
        ArraySet<String> physicalCameraIds = new ArraySet<String>();
        physicalCameraIds.add(GlobalCameraManager.getInstance().getMonoId());
        Log.info(TAG, "physical camera ids for request : {}", physicalCameraIds);
        return physicalCameraIds;
    }

    private Set<String> getDoubleFlowPhysicalIds() {
        // Holds the wide-angle id only in a twins mode; otherwise it is empty.
        ArraySet<String> physicalCameraIds = new ArraySet<String>();
        if (AbilityUtil.isIxdeZoMode(modeName)) {
           physicalCameraIds.add(GlobalCameraManager.getInstance().getWideAngelId());
        }
        return physicalCameraIds;
    }

    @Override
    public void switchCameraDevice(String modeName, boolean isServiceHostMode) {
        this.modeName = modeName;
        boolean isApertureMode = "com.huawei.camera2.mode.aperturephoto.AperturePhotoMode".equalsIgnoreCase(modeName)
                || "com.huawei.camera2.mode.aperturephoto.SmartAperturePhotoMode".equalsIgnoreCase(modeName);
        if (!AbilityUtil.isAlgoArch1() && GlobalSessionCamera.isServiceHostModeSupported(modeName, isServiceHostMode)
                && isApertureMode) {
            switch2DualDevice();
        } else if (cameraDependency.isNeedIxdeZoDevice() && AbilityUtil.isIxdeZoMode(modeName)) {
            switch2IxdeZoDevice(cameraDependency.isTwinsSupportPhyCam(),
                    AbilityUtil.isIxdeZoModeWithFrontBackCamera(modeName));
        } else {
            switch2SingleDevice();
        }
    }
}
