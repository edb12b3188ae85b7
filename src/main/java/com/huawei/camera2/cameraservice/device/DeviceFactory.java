/*
 * Opens, switches and closes the camera device, and forwards every request and session call to the
 * current device object. An open reads the persisted camera id, loads its characteristics, posts a
 * characteristics event and then opens the device on the device thread. The device callbacks move
 * the status between closed, opening and opened. Three condition variables let closeCameraAsync,
 * called from another thread, wait for a queued switch and a pending open to finish before it
 * queues the close. Request calls return null or -1 while no device object is held.
 */
package com.huawei.camera2.cameraservice.device;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.os.ConditionVariable;
import android.os.Handler;

import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.service.CameraDeviceService;
import com.huawei.camera2.cameraservice.CameraServiceInternal;
import com.huawei.camera2.cameraservice.exception.CameraErrorListener;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.servicehostprocess.GlobalSessionCamera;
import com.huawei.camera2.ui.container.modeswitch.receiver.GalleryInOutReceiver;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.GlobalCameraManager;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.Util;

import java.util.List;

/**
 * Connects the camera service to the camera device: it opens, switches and closes the device on
 * the device thread, and passes requests and sessions to the current {@link IRealDevice}. Device
 * events go to the service's state callback, the bus and the error listener.
 */
public class DeviceFactory implements IDeviceFactory {
    private static final String TAG = "CSI_DeviceFactory";

    /**
     * Status of the device. It is written by the device callbacks and the open path, and read by
     * callers on other threads, hence volatile.
     */
    private static final int CAMERA_STATUS_CLOSED = 0;
    private static final int CAMERA_STATUS_OPENING = 1;
    private static final int CAMERA_STATUS_OPENED = 2;

    /**
     * Entry type used when the context is not an activity: the main entry.
     */
    private static final int MAIN_ENTRY_TYPE = 16;

    private static final String APERTURE_MODE = "com.huawei.camera2.mode.aperturephoto.AperturePhotoMode";
    private static final String SMART_APERTURE_MODE = "com.huawei.camera2.mode.aperturephoto.SmartAperturePhotoMode";

    private final Context context;
    private final CameraServiceInternal cameraInternal;
    private final Bus bus;
    private final CameraDeviceService cameraDeviceService;
    private final CameraErrorListener errorListener;
    private final Handler deviceHandler;

    /**
     * Either a RealDeviceSingle or a RealDeviceDual, chosen by switch2SingleDevice or
     * switch2DualDevice. It is null before the first open and after a close has released it.
     */
    private IRealDevice realDevice;
    private SilentCameraCharacteristics characteristics;
    private volatile int cameraStatus = CAMERA_STATUS_CLOSED;
    /**
     * Set by closeCameraAsync off the device thread before it blocks, and cleared on the device
     * thread once the close has run. A switch runnable that sees it set skips the reopen, and
     * isClosingCamera reports it.
     */
    private volatile boolean isWaitingCloseCameraDone = false;

    /**
     * Each condition is closed only while its operation runs; block() returns at once otherwise.
     */
    private final ConditionVariable waitOpenCameraDoneCondition = new ConditionVariable(true);
    private final ConditionVariable waitSwitchCameraDoneCondition = new ConditionVariable(true);
    private final ConditionVariable waitCloseCameraDoneCondition = new ConditionVariable(true);

    /**
     * An open that fails before any device callback is reported as fatal and ends the open wait.
     */
    private final IOpenCallback openCallback = new IOpenCallback() {
        @Override
        public void onFailure(Exception ex) {
            // The status returns to closed so that a later doOpenCamera is not dropped as already
            // opening. Opening the condition keeps a waiting closeCameraAsync from blocking for
            // good.
            onException(ex, ex.getMessage(), true);
            cameraStatus = CAMERA_STATUS_CLOSED;
            waitOpenCameraDoneCondition.open();
        }
    };

    private final CameraDevice.StateCallback deviceStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            // Opened is set before the state callback hears of it. The open wait is released last,
            // so a thread waiting to close goes on only after the surfaces are refreshed and the
            // event is posted.
            cameraStatus = CAMERA_STATUS_OPENED;
            cameraInternal.getCameraStateCallback().onCameraOpened();
            cameraInternal.refreshCaptureSurface();
            String cameraId = camera.getId();
            Log.i(TAG, "Camera opened, camera id = " + cameraId);
            bus.post(new CameraEvent.CameraOpened(cameraId));
            waitOpenCameraDoneCondition.open();
        }

        @Override
        public void onClosed(CameraDevice camera) {
            Log.i(TAG, "CameraDevice onClosed");
            // Unlike disconnect and error, a normal close does not release the open wait.
            // closeRealDevice simply returns false when doCloseCamera has already dropped the
            // device object.
            cameraInternal.getCameraStateCallback().onCameraClosed();
            resetCaptureSession();
            closeRealDevice();
            cameraStatus = CAMERA_STATUS_CLOSED;
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            Log.e(TAG, "CameraDevice onDisconnected");
            cameraInternal.getCameraStateCallback().onCameraClosed();
            resetCaptureSession();
            // The error listener and the bus are told only when a device object was still held
            // here. If doCloseCamera had already released it, nothing is reported.
            if (closeRealDevice()) {
                errorListener.onDisconnected();
                bus.post(new CameraEvent.CameraDisConnected(true));
            }
            cameraStatus = CAMERA_STATUS_CLOSED;
            // An open that ends in disconnect or error still releases the open wait, so a close
            // waiting in closeCameraAsync can go on.
            waitOpenCameraDoneCondition.open();
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            Log.e(TAG, "CameraDevice onError: " + error);
            cameraInternal.getCameraStateCallback().onCameraClosed();
            resetCaptureSession();
            if (closeRealDevice()) {
                errorListener.onError(error);
            }
            cameraStatus = CAMERA_STATUS_CLOSED;
            waitOpenCameraDoneCondition.open();
        }
    };

    /**
     * Creates the factory of a camera service.
     *
     * @param context the context; when it is an activity its entry type picks the persisted camera
     * @param cameraInternal the camera service that owns this factory
     * @param bus the bus that device events are posted to
     * @param cameraDeviceService told before the camera is closed
     * @param errorListener told of device errors, exceptions and disconnection
     * @param deviceHandler the handler of the device thread
     * @param galleryInOutReceiver not used by this factory
     */
    public DeviceFactory(Context context, CameraServiceInternal cameraInternal, Bus bus,
                         CameraDeviceService cameraDeviceService, CameraErrorListener errorListener,
                         Handler deviceHandler, GalleryInOutReceiver galleryInOutReceiver) {
        this.context = context;
        this.cameraInternal = cameraInternal;
        this.bus = bus;
        this.cameraDeviceService = cameraDeviceService;
        this.errorListener = errorListener;
        this.deviceHandler = deviceHandler;
    }

    /**
     * Closes the current device object, if any.
     *
     * @return true when a device object was closed
     */
    private boolean closeRealDevice() {
        if (realDevice == null) {
            return false;
        }
        realDevice.close();
        realDevice = null;
        return true;
    }

    @Override
    public boolean isSessionAvailable() {
        if (realDevice == null) {
            Log.w(TAG, "isSessionAvailable realDevice == null");
            return false;
        }
        return realDevice.isSessionAvailable();
    }

    @Override
    public IRealDevice getCameraDevice() {
        return realDevice;
    }

    @Override
    public SilentCameraCharacteristics getCharacteristics() {
        return characteristics;
    }

    @Override
    public boolean openCamera(Activity activity) {
        // The id is persisted for this activity's entry type, with the default camera id passed
        // along. The method returns true even when the open is later ignored or dropped.
        String persistId = PreferencesUtil.readPersistCameraId(ActivityUtil.getCameraEntryType(activity),
                GlobalCameraManager.get().getDefaultCameraId());
        Log.i(TAG, "open camera id " + persistId + ", cameraStatus = " + cameraStatus);
        openCamera(persistId, true);
        return true;
    }

    @Override
    public SilentCameraCharacteristics prepareCamera() {
        return prepareCamera(PreferencesUtil.readPersistCameraId(getEntryType(),
                GlobalCameraManager.get().getDefaultCameraId()), true);
    }

    private int getEntryType() {
        // A context that is not an activity, such as a service, reads and writes the id under the
        // main entry type.
        return context instanceof Activity ? ActivityUtil.getCameraEntryType((Activity) context) : MAIN_ENTRY_TYPE;
    }

    /**
     * Reads the characteristics of the camera to open; the id is persisted when asked.
     */
    private SilentCameraCharacteristics prepareCamera(String cameraId, boolean isPersist) {
        Log.begin(TAG, "prepareCamera " + cameraId);
        if (isPersist) {
            PreferencesUtil.writePersistCameraId(getEntryType(), cameraId, false);
        }
        // The field is overwritten even with null, so getCharacteristics returns null after a
        // failed prepare, and openCamera stops there.
        characteristics = GlobalCameraManager.get().getCameraCharacteristics(cameraId);
        if (characteristics == null) {
            Log.e(TAG, "init SilentCameraCharacteristics failed");
        }
        Log.end(TAG, "prepareCamera " + cameraId);
        return characteristics;
    }

    private void openCamera(final String cameraId, boolean isPersist) {
        prepareCamera(cameraId, isPersist);
        if (characteristics == null) {
            Log.e(TAG, "openCamera ignored, characteristics is null");
            return;
        }
        // The event is posted on the caller's thread, before the open itself is queued.
        bus.post(new CameraEvent.CameraCharacteristicsChanged(characteristics, null));
        // Without a device handler, the characteristics are loaded and announced but no device is
        // opened.
        if (deviceHandler == null) {
            return;
        }
        // On the device thread the open runs at once; from any other thread it is queued behind
        // the work already posted there.
        if (Thread.currentThread() != deviceHandler.getLooper().getThread()) {
            deviceHandler.post(new Runnable() {
                @Override
                public void run() {
                    doOpenCamera(cameraId);
                }
            });
        } else {
            doOpenCamera(cameraId);
        }
    }

    /**
     * Opens the camera on the device thread; an open while one is pending or done is dropped.
     */
    private void doOpenCamera(String cameraId) {
        // Doing this check on the device thread means two queued opens cannot both start a device.
        if (cameraStatus == CAMERA_STATUS_OPENED || cameraStatus == CAMERA_STATUS_OPENING) {
            Log.w(TAG, "camera is opening or opened already");
            return;
        }
        Log.begin(TAG, "doOpenCamera");
        // Opening is set and the open wait is closed before the device call, so a closeCameraAsync
        // arriving now blocks until a device callback or openCallback releases it.
        cameraStatus = CAMERA_STATUS_OPENING;
        cameraInternal.getCameraStateCallback().onCameraOpenStart();
        waitOpenCameraDoneCondition.close();
        // The first open uses the single device. A dual device chosen earlier by a switch is kept.
        if (realDevice == null) {
            switch2SingleDevice();
        }
        realDevice.openCamera(cameraId, deviceStateCallback, deviceHandler, openCallback);
        Log.end(TAG, "doOpenCamera");
    }

    @Override
    public boolean switchCamera(int mode) {
        // The camera the device object holds is preferred. The default id is only used while no
        // device, or no id, is known.
        String currentCameraId = GlobalCameraManager.get().getDefaultCameraId();
        if (realDevice != null && realDevice.getId() != null) {
            currentCameraId = realDevice.getId();
        }
        String newCameraId = GlobalCameraManager.get().switchCamera(currentCameraId, mode);
        Log.i(TAG, "switchCamera, cameraId:" + currentCameraId + "->" + newCameraId + ", deviceMode=" + mode);
        return switchCamera(newCameraId, mode, true);
    }

    @Override
    public boolean switchCamera(final String cameraId, final int mode, final boolean isPersist) {
        Log.i(TAG, "switchCamera cameraId: " + cameraId + ", deviceMode: " + Integer.toBinaryString(mode));
        // Before any device exists the first open goes through openCamera instead.
        if (cameraId == null || realDevice == null || deviceHandler == null) {
            Log.e(TAG, "switchCamera ignored, cameraId=" + cameraId + ", realDevice=" + realDevice);
            return false;
        }
        // The condition is closed before posting, so a closeCameraAsync that starts after this
        // returns waits for the whole switch.
        waitSwitchCameraDoneCondition.close();
        deviceHandler.post(new Runnable() {
            @Override
            public void run() {
                // If the camera is not open, this only cleans the surface list and, when closed,
                // drops the device object, so the following switch2 call creates a fresh one.
                doCloseCamera(true);
                // Bit 4 of the device mode asks for the dual device.
                if ((mode & 4) == 4 && !Util.isAlgoArch1()) {
                    // For example, mode 6 (binary 110) gives 6 & 4 = 4 and picks the dual device,
                    // while mode 3 gives 0 and picks the single device.
                    switch2DualDevice();
                } else {
                    switch2SingleDevice();
                }
                // A close asked for while this switch was queued wins: the camera is not reopened.
                if (isWaitingCloseCameraDone) {
                    Log.i(TAG, "switchCamera, camera will be closed, do not openCamera");
                    waitSwitchCameraDoneCondition.open();
                    return;
                }
                // This already runs on the device thread, so doOpenCamera runs directly and closes
                // the open wait before the switch wait is released. A closing thread therefore
                // still waits for the open.
                openCamera(cameraId, isPersist);
                waitSwitchCameraDoneCondition.open();
            }
        });
        return true;
    }

    @Override
    public void switchCameraDevice(final String modeName, final boolean isMainEntry) {
        // Names are compared ignoring case; a null mode name matches neither.
        boolean isApertureMode = APERTURE_MODE.equalsIgnoreCase(modeName)
                || SMART_APERTURE_MODE.equalsIgnoreCase(modeName);
        // Aperture modes use the dual device where the service host serves the mode.
        if (!Util.isAlgoArch1() && GlobalSessionCamera.isServiceHostModeSupported(modeName, isMainEntry)
                && isApertureMode) {
            switch2DualDevice();
        } else {
            switch2SingleDevice();
        }
    }

    private void switch2DualDevice() {
        // A null device fails the instanceof test and so gets a new object. A device of the
        // requested kind is kept as it is.
        if (!(realDevice instanceof RealDeviceDual)) {
            Log.i(TAG, "current device = " + realDevice + ", switch to dual device");
            realDevice = new RealDeviceDual(deviceHandler);
        }
    }

    private void switch2SingleDevice() {
        if (!(realDevice instanceof RealDeviceSingle)) {
            Log.i(TAG, "current device = " + realDevice + ", switch to single device");
            realDevice = new RealDeviceSingle(deviceHandler);
        }
    }

    @Override
    public void closeCameraAsync() {
        Log.begin(TAG, "closeCamera");
        if (deviceHandler == null) {
            Log.i(TAG, "closeCamera, deviceHandler == null");
            Log.end(TAG, "closeCamera");
            return;
        }
        // Off the device thread: wait for a pending switch and open to end, then close on the
        // device thread; waitCloseCameraDone blocks until that close has run.
        if (Thread.currentThread() != deviceHandler.getLooper().getThread()) {
            // The flag is set before blocking, so a switch that runs meanwhile does not reopen the
            // camera.
            isWaitingCloseCameraDone = true;
            // The switch is awaited first because its runnable can start an open that closes the
            // open wait. Waiting on the open first could miss that open.
            waitSwitchCameraDoneCondition.block();
            waitOpenCameraDoneCondition.block();
            if (cameraDeviceService instanceof CameraDeviceService.CameraDeviceCallback) {
                ((CameraDeviceService.CameraDeviceCallback) cameraDeviceService).onCloseCamera();
            }
            // Closed before the close is posted, so waitCloseCameraDone blocks until the runnable
            // below has finished.
            waitCloseCameraDoneCondition.close();
            deviceHandler.post(new Runnable() {
                @Override
                public void run() {
                    doCloseCamera(true);
                    isWaitingCloseCameraDone = false;
                    waitCloseCameraDoneCondition.open();
                }
            });
        } else {
            // On the device thread the close runs directly, without waiting. Blocking here would
            // stall the thread that the queued open and switch runnables need.
            doCloseCamera(false);
        }
        Log.end(TAG, "closeCamera");
    }

    /**
     * Closes the camera on the device thread: the session is destroyed first, then the device.
     */
    private void doCloseCamera(boolean removeAllMessages) {
        Log.begin(TAG, "doCloseCamera cameraStatus = " + cameraStatus);
        // While opening, the device object is kept for the pending open; only a closed status
        // drops it.
        if (cameraStatus != CAMERA_STATUS_OPENED) {
            cameraInternal.cleanUpSurfaceList();
            if (cameraStatus == CAMERA_STATUS_CLOSED) {
                realDevice = null;
            }
            Log.end(TAG, "doCloseCamera");
            return;
        }
        cameraInternal.getCameraStateCallback().onCameraCloseStart();
        // The session is torn down and its loss announced before the device object it belongs to
        // is closed.
        if (isSessionAvailable()) {
            destroyCaptureSession();
            cameraInternal.notifySessionAvailable(false);
        }
        closeRealDevice();
        // The device's own onClosed callback may later set closed again. Its closeRealDevice then
        // returns false because the object is already gone.
        cameraStatus = CAMERA_STATUS_CLOSED;
        // Callers pass true through the async close and the switch, and false for a direct close
        // on the device thread.
        cameraInternal.onCameraClosed(removeAllMessages);
        Log.end(TAG, "doCloseCamera");
    }

    @Override
    public boolean isClosingCamera() {
        return isWaitingCloseCameraDone;
    }

    @Override
    public void destroyCaptureSession() {
        if (realDevice == null) {
            Log.w(TAG, "destroyCaptureSession realDevice == null");
            return;
        }
        realDevice.closeSession();
    }

    @Override
    public void resetCaptureSession() {
        if (realDevice == null) {
            Log.w(TAG, "resetCaptureSession realDevice == null");
            return;
        }
        realDevice.resetCaptureSession();
    }

    @Override
    public CaptureRequestBuilder initCaptureRequest(int tag) {
        if (realDevice == null) {
            Log.w(TAG, "initCaptureRequest realDevice == null");
            return null;
        }
        // Exceptions are logged and become null, so a null result means either that no device is
        // held or that building the request failed.
        try {
            return realDevice.initCaptureRequest(tag);
        } catch (Exception e) {
            Log.e(TAG, "initCaptureRequest error : " + e.getMessage());
        }
        return null;
    }

    @Override
    public CaptureRequestBuilder initPreviewRequest(int tag) {
        if (realDevice == null) {
            Log.w(TAG, "initPreviewRequest realDevice == null");
            return null;
        }
        try {
            return realDevice.initPreviewRequest(tag);
        } catch (Exception e) {
            Log.e(TAG, "initPreviewRequest error : " + e.getMessage());
        }
        return null;
    }

    @Override
    public CameraCaptureSession getCaptureSession() {
        if (realDevice == null) {
            Log.w(TAG, "getCaptureSession realDevice == null");
            return null;
        }
        return realDevice.getCaptureSession();
    }

    @Override
    public int capture(CaptureRequest captureRequest, CameraCaptureSession.CaptureCallback captureCallback) {
        // -1 marks that no device is held; any other value is what the device object returned.
        if (realDevice == null) {
            Log.w(TAG, "capture realDevice == null");
            return -1;
        }
        return realDevice.capture(captureRequest, captureCallback);
    }

    @Override
    public int capture(CaptureRequestBuilder captureRequest, CameraCaptureSession.CaptureCallback listener) {
        if (realDevice == null) {
            Log.w(TAG, "capture realDevice == null");
            return -1;
        }
        return realDevice.capture(captureRequest, listener);
    }

    @Override
    public int captureBurst(List<CaptureRequest> requestList, CameraCaptureSession.CaptureCallback listener) {
        if (realDevice == null) {
            Log.w(TAG, "captureBurst realDevice == null");
            return -1;
        }
        return realDevice.captureBurst(requestList, listener);
    }

    @Override
    public int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback listener) {
        if (realDevice == null) {
            Log.w(TAG, "setRepeatingRequest realDevice == null");
            return -1;
        }
        return realDevice.setRepeatingRequest(request, listener);
    }

    @Override
    public int setRepeatingRequest(CaptureRequestBuilder request, CameraCaptureSession.CaptureCallback listener) {
        if (realDevice == null) {
            Log.w(TAG, "setRepeatingRequest realDevice == null");
            return -1;
        }
        return realDevice.setRepeatingRequest(request, listener);
    }

    @Override
    public int setRepeatingBurst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback listener) {
        if (realDevice == null) {
            Log.w(TAG, "setRepeatingBurst realDevice == null");
            return -1;
        }
        return realDevice.setRepeatingBurst(requests, listener);
    }

    @Override
    public int previewFlowCapture(CaptureRequest request, CameraCaptureSession.CaptureCallback listener) {
        if (realDevice == null) {
            Log.w(TAG, "previewFlowCapture realDevice == null");
            return -1;
        }
        return realDevice.previewFlowCapture(request, listener);
    }

    @Override
    public void abortCaptures() {
        if (realDevice == null) {
            Log.w(TAG, "abortCaptures realDevice == null");
            return;
        }
        realDevice.abortCaptures();
    }

    @Override
    public void stopRepeating() {
        if (realDevice == null) {
            Log.w(TAG, "stopRepeating realDevice == null");
            return;
        }
        realDevice.stopRepeating();
    }

    @Override
    public void waitCloseCameraDone() {
        // Returns at once when no close is queued, since the condition starts open and stays open
        // between closes.
        waitCloseCameraDoneCondition.block();
    }

    @Override
    public void onException(Exception tr, String msg, boolean isFatal) {
        Log.e(TAG, msg);
        errorListener.onException(tr, isFatal);
    }

    @Override
    public List<CaptureRequest> createHighSpeedRequestList(CaptureRequest firstCaptureRequest)
            throws CameraAccessException {
        // A CameraAccessException from the device is not caught here and reaches the caller; null
        // only means no device is held.
        if (realDevice == null) {
            Log.w(TAG, "createHighSpeedRequestList realDevice == null");
            return null;
        }
        return realDevice.createHighSpeedRequestList(firstCaptureRequest);
    }

    @Override
    public void onDestroy() {
        errorListener.onDestroy();
    }
}
