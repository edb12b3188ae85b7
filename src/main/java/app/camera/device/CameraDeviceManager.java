/*
 * Keeps one camera wrapper in realDevice, picking a single, dual or twins variant. It opens,
 * closes and switches that wrapper and forwards capture and request calls to it. Open and close
 * work runs on the thread of backgroundHandler. Callers on other threads post tasks and wait on
 * three ConditionVariables: one for an open to reach a callback, one for a switch to finish, and
 * one for a close to finish. cameraStatus (0 closed, 1 opening, 2 opened) is shared by the device
 * callbacks and the open and close paths, and it decides what doOpenCamera and doCloseCamera do.
 * Each stage is reported to the event hub as a named event.
 */
package app.camera.device;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.OutputConfiguration;
import android.os.ConditionVariable;
import android.os.Handler;
import android.util.ArraySet;
import android.view.Surface;

import com.huawei.camera.controller.DispatchRunnable3;
import com.huawei.camera.controller.ViewDispatchRunnable;
import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.ability.HwExtendCommandInterface;
import com.huawei.camera2.api.cameraservice.CameraDependencyInterface;
import com.huawei.camera2.api.cameraservice.CaptureRequestBuilder;
import com.huawei.camera2.api.cameraservice.DeviceEventHubInterface;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.camerafactory.CameraServiceFactory;
import com.huawei.camera2.commonui.CallbackAdapter;
import com.huawei.camera2.impl.cameraservice.CameraInternalInterface;
import com.huawei.camera2.impl.cameraservice.device.DeviceFactoryInterface;
import com.huawei.camera2.impl.cameraservice.device.RealDevice;
import com.huawei.camera2.impl.cameraservice.utils.ExceptionFormatter;
import com.huawei.camera2.impl.cameraservice.utils.Log;

import app.ui.CameraCapabilityKeys;
import camera.runtime.CameraModeRegistry;
import surfaceinfo.CameraSessionUtil;
import surfaceinfo.FeatureSupport;

import java.util.List;

/**
 * Creates, opens, closes and switches the real camera devices.
 */
public final class CameraDeviceManager implements DeviceFactoryInterface
{
    /**
     * Lower bound for the supported-mode list size in performSwitchCamera; a list larger than this
     * triggers resetPersistModeAndId.
     */
    public static final int ZERO = 0;
    /**
     * One instance is shared by all managers and created when the class loads. Only
     * sendSwitchCommand uses it, when switching onto the front camera of a device that
     * ExceptionFormatter.isAutoPopupCamera accepts.
     */
    private static final HwExtendCommandInterface hwExtendCommand =
            CameraServiceFactory.createHwExtendCommand();
    /**
     * Passed to every wrapper constructor and to ExceptionFormatter.isAutoPopupCamera.
     */
    private Context context;
    /**
     * Set by setHandlers, not by the constructor. While it is null, closeCameraInternal and
     * prepareAndOpenCamera return without doing anything. Its looper thread is where close and
     * open run directly; other threads post work to it.
     */
    private Handler backgroundHandler;
    /**
     * Only used as the first argument of setup on the twins physical wrappers built in
     * switchToTwinsDevice.
     */
    private Handler mainHandler;
    /**
     * May be null in onDisconnected, onError, onDestroy and onException, which check it. Most
     * other paths call it without a check.
     */
    private final DeviceEventHubInterface eventHub;
    /**
     * Source of the current and persisted camera ids and mode, and of the twins and fold-state
     * flags that steer wrapper selection.
     */
    private final CameraDependencyInterface dependency;

    /**
     * Characteristics of the prepared camera.
     */
    private SilentCameraCharacteristics characteristics;

    /**
     * To invoke CameraService logic
     */
    private CameraInternalInterface cameraInternal;

    // whether the camera is being closed on the background thread.
    private boolean closingCamera;

    /**
     * device status record: 0 closed, 1 opening, 2 opened.
     */

    private int cameraStatus = 0;

    /**
     * current physical device of camera.
     */
    private RealDevice realDevice;

    /**
     * camera device reported by the last onOpened callback.
     */
    private CameraDevice openedDevice;

    /**
     * helper used around abort and destroy of the capture session.
     */
    private KillTimer captureHelper;

    /**
     * use conditionVariable to sync.
     */
    private final ConditionVariable cameraOpenedCondition = new ConditionVariable(true);

    /**
     * use conditionVariable to sync.
     */
    private final ConditionVariable cameraClosedCondition = new ConditionVariable(true);

    /**
     * use conditionVariable to sync.
     */
    private final ConditionVariable closeDoneCondition = new ConditionVariable(true);
    /**
     * Built with this manager and the value 4, and handed to realDevice.openCamera on every open.
     */
    private CallbackAdapter uiCallbackHelper = new CallbackAdapter(this, 4);

    /**
     * whether the activity is paused.
     */
    private boolean activityPaused = false;

    /**
     * Set only by switchCameraDevice. initCaptureRequest and initPreviewRequest use it to decide
     * which physical camera ids go into new requests.
     */
    private String modeName;

    /**
     * Camera device call back.
     */
    private final CameraDevice.StateCallback deviceStateCallback = new CameraDevice.StateCallback() {

        // Sets status 2 and records the device so that onClosed can ignore other devices. It then
        // notifies the service and refreshes the capture surface. cameraOpenedCondition is opened
        // last, so a closer blocked in closeCameraInternal only continues once all of this state
        // is in place.
        @Override
        public void onOpened(CameraDevice device)
        {
            cameraStatus = 2;
            openedDevice = device;
            cameraInternal.getCameraStateCallback().onCameraOpened();
            cameraInternal.refreshCaptureSurface();
            if (realDevice != null && eventHub != null) {
                String currentId = realDevice.getId();
                Log.infoWithDomain("f", Log.Domain.RPT, "Camera opened, camera id = " + currentId);
                eventHub.onEvent("openCameraSuccess", new Object[]{currentId});
            }
            cameraOpenedCondition.open();

        }

        // Puts the manager into the closed state and resets the session. It opens
        // cameraOpenedCondition so a closer waiting for the open does not stay blocked. The
        // wrapper is closed and cleared only when eventHub is also present; otherwise realDevice
        // stays set while status becomes 0.
        @Override
        public void onDisconnected(CameraDevice device)
        {
            Log.errorWithDomain("f", Log.Domain.RPT, "CameraDevice onDisconnected");
            cameraInternal.getCameraStateCallback().onCameraClosed();
            resetCaptureSession();
            if (realDevice != null && eventHub != null) {
                realDevice.close();
                realDevice = null;
                eventHub.onEvent("onDisconnected", null);
            }
            cameraStatus = 0;
            cameraOpenedCondition.open();

        }

        // Same handling as onDisconnected, except the error code is logged and sent with the
        // "onError" event.
        @Override
        public void onError(CameraDevice device, int error)
        {
            Log.errorWithDomain("f", Log.Domain.RPT, "CameraDevice onError: " + error);
            cameraInternal.getCameraStateCallback().onCameraClosed();
            resetCaptureSession();
            if (realDevice != null && eventHub != null) {
                realDevice.close();
                realDevice = null;
                eventHub.onEvent("onError", new Object[]{error});
            }
            cameraStatus = 0;
            cameraOpenedCondition.open();

        }

        // Does nothing for a device other than the one the last onOpened recorded. doOpenCamera
        // clears openedDevice when a new open starts, so a late close of an older device cannot
        // tear down the new wrapper. Unlike the other callbacks, it does not touch
        // cameraOpenedCondition.
        @Override
        public void onClosed(CameraDevice device)
        {
            Log.infoWithDomain("f", Log.Domain.WKF, "CameraDevice onClosed");
            if (device != openedDevice) {
                return;
            }
            cameraInternal.getCameraStateCallback().onCameraClosed();
            resetCaptureSession();
            if (realDevice != null) {
                realDevice.close();
                realDevice = null;
            }
            cameraStatus = 0;
            super.onClosed(device);
        }
    };

    /**
     * switch camera device while the parameter of cameraId and deviceMode are specified.
     * @param cameraId the target id of camera which will be switched
     * @param deviceMode flags of the device: 0x0004 dual camera, 0x0010 skips the same camera check,
     *                   0x0080 front-back switch of twins
     * @param persist whether the camera id is persisted
     * @return result of the switch,success of not
     */
    @Override
    public boolean switchCamera(String cameraId, int deviceMode, final boolean persist) {
        // Returns false when there is nothing to do or the switch is refused. It returns true once
        // the switch has been handled in place or posted. The actual close and reopen happen later
        // on the background thread, in performSwitchCamera.
        Log.infoWithDomain("f", Log.Domain.WKF, "switchCamera camera: "
                + GlobalCameraManager.getInstance().describeCamera(cameraId)
                + ", deviceMode: " + Integer.toBinaryString(deviceMode));
        if (cameraId == null || realDevice == null) {
            Log.error("f", "switchCamera ignored, cameraId=" + cameraId + ", realDevice=" + realDevice);
            return false;
        }
        final boolean isSameCameraWithCurrent;
        // Bit 0x10 skips the same-camera check, so a switch to the current id still closes and
        // reopens. Example: deviceMode 0x14 sets it, and the check below is not run.
        if ((deviceMode & 0x10) == 16) {
            Log.info("f", "isSameCameraWithCurrent, deviceMode=" + deviceMode);
            isSameCameraWithCurrent = false;
        } else {
            String currentCameraId = realDevice.getId();
            // The ids count as equal only when the current wrapper already has the requested
            // layout. For dual (bit 4) that means a CaptureSessionImpl with isMtkDual, or a
            // DualCameraSession without it; for single it means a CaptureSessionImpl without
            // isMtkDual. Example: deviceMode 0, a non-isMtkDual CaptureSessionImpl on id "0", and
            // target "0" give true, so the method returns false with no events.
            boolean dualMode = (deviceMode & 4) == 4;
            boolean sameDualLayout2MtkDevice = dualMode && (realDevice instanceof CaptureSessionImpl)
                    && realDevice.isMtkDual();
            boolean sameDualLayout2NonMtkDevice = dualMode && (realDevice instanceof DualCameraSession)
                    && !realDevice.isMtkDual();

            boolean sameSingleLayout = !dualMode && (realDevice instanceof CaptureSessionImpl)
                    && !realDevice.isMtkDual();

            if ((sameDualLayout2NonMtkDevice
                    || sameDualLayout2MtkDevice
                    || sameSingleLayout)
                    && cameraId.equals(currentCameraId)) {
                isSameCameraWithCurrent = true;
            } else {
                isSameCameraWithCurrent = false;
            }
        }
        if (isSameCameraWithCurrent) {
            return false;
        }
        // A TwinsCameraSession without physical-camera support, in a mode that isWbIxdeZoMode
        // accepts, is not reopened. The open events are replayed with the current id and the
        // method reports success at once.
        String currentMode = dependency.getCurrentMode();
        //twins same switch between front and back
        if (!dependency.isTwinsSupportPhyCam()
                && realDevice instanceof TwinsCameraSession
                && FeatureSupport.isWbIxdeZoMode(currentMode)
                && eventHub != null) {
            Log.info("f", "device is RealDeviceTwins, current is IxdeZoMode, cameraId="
                    + realDevice.getId());
            String type = null;
            // Bit 0x80 marks the front-back switch of twins, and is passed on as the type
            // "TwinsFrontBackSwitch" in the event.
            if ((deviceMode & 0x80) == 128) {
                //for TWINS mode to switch between front and back
                type = "TwinsFrontBackSwitch";
            }
            eventHub.onEvent("beforeOpenCamera", new Object[]{characteristics, type,
                    cameraStatus});
            eventHub.onEvent("openCameraSuccess", new Object[]{realDevice.getId()});

            return true;
        }

        // Closed here and reopened by performSwitchCamera, or by the early return below. Until
        // then, a closeCameraInternal on another thread waits instead of closing in the middle of
        // the switch.
        cameraClosedCondition.close();
        boolean openCameraAsync = FeatureSupport.isOpenCameraAsync();
        boolean switchForStartDevice = true;
        if (!activityPaused) {
            if (openCameraAsync) {
                // In the async-open setup, the target's characteristics are loaded now, persisting
                // the id when persist is set. beforeCloseCameraForSwitch can then carry them, and
                // performSwitchCamera reuses this.characteristics for beforeOpenCamera instead of
                // preparing again.
                prepareCharacteristics(cameraId, persist);
                if (characteristics == null) {
                    Log.error("f", "openCamera ignored, characteristics is null");
                    switchForStartDevice = false;
                } else {
                    String type = null;
                    if ((deviceMode & 0x80) == 128) {
                        type = "TwinsFrontBackSwitch";
                    }
                    eventHub.onEvent("beforeCloseCameraForSwitch", new Object[]{characteristics, type});
                }
            }
        } else {
            Log.warn("f", "activity is paused do not need switch camera");
            switchForStartDevice = false;
        }
        // cameraClosedCondition was closed above, so it is reopened on these early returns to let
        // a later closeCameraInternal from another thread go on.
        if (!switchForStartDevice) {
            cameraClosedCondition.open();
            return false;
        }
        // performSwitchCamera is static, so the instance is passed explicitly. The returned true
        // only means the task was posted.
        backgroundHandler.post(() -> performSwitchCamera(this, currentMode,
                deviceMode, cameraId, openCameraAsync, persist));
        return true;

    }

    /**
     * Instantiates a new camera device manager.
     * @param context Application context
     * @param serviceInternal Camera service internal API
     * @param eventHub Event hub
     * @param dependency Camera dependency interface
     * @param backgroundHandler background thread
     */
    public CameraDeviceManager(Context context, CameraInternalInterface serviceInternal,
                               DeviceEventHubInterface eventHub,
                               CameraDependencyInterface dependency, Handler backgroundHandler) {
        // The posted task runs on the background thread after the constructor returns, so the
        // field assignments below are done by then. The handler passed here is not stored;
        // setHandlers stores it. Until initCaptureHelper runs, captureHelper stays null, and
        // destroyCaptureSession and abortCaptures do nothing.
        backgroundHandler.post(new DispatchRunnable3(4, this, backgroundHandler));
        this.context = context;
        this.cameraInternal = serviceInternal;
        this.eventHub = eventHub;
        this.dependency = dependency;
    }

    /**
     * Open camera.
     * @param activity Operating UI
     * @return Success or not
     */
    @Override
    public boolean openCamera(Activity activity) {
        // Opens the current camera id and persists it, with no lens type. It returns true even
        // when prepareAndOpenCamera or doOpenCamera drop the request, for example when
        // characteristics are null, the activity is paused, or the camera is already opening or
        // open.
        String cameraId = dependency.getCurrentCameraId();
        // Used only for the log line; a status outside 0 to 2 prints "unknown".
        String status =
                cameraStatus == 0 ? "closed" :
                        cameraStatus == 1 ? "opening" :
                                cameraStatus == 2 ? "opened" : "unknown";
        Log.infoWithDomain("f", Log.Domain.WKF,
                "open camera " + GlobalCameraManager.getInstance().describeCamera(cameraId)
                        + ", cameraStatus = " + status);

        prepareAndOpenCamera(cameraId, null, true);
        return true;
    }

    /**
     * The set holds just one entry, the mono camera id from GlobalCameraManager. It is used as the
     * physical ids of requests built in physical-camera mode.
     */
    private static ArraySet getPhysicalCameraIds () {
        ArraySet physicalCameraIds = new ArraySet<String>();
        physicalCameraIds.add(GlobalCameraManager.getInstance().getMonoId());
        Log.infoFormat("f", "physical camera ids for request : {}", new Object[]{physicalCameraIds});
        return physicalCameraIds;
    }

    /**
     * Init the capture request builder.
     * @param templateType Template type
     * @return Capture request builder
     */
    @Override
    public CaptureRequestBuilder initCaptureRequest(int templateType) {
        // The ids passed with the template depend on modeName. Physical-camera mode passes the
        // mono id set. Modes that isWbIxdeZoMode accepts pass a set with
        // getPhysicalTwinsCameraId(false). Any other mode passes modeName itself. Every exception
        // is logged and turned into a null result, as is a missing wrapper, so callers must handle
        // null.
        if (realDevice == null) {
            Log.warn("f", "initCaptureRequest realDevice == null");
            return null;
        }

        try {
            if (FeatureSupport.isPhysicalCameraMode(modeName)) {
                ArraySet physicalCameraIds = getPhysicalCameraIds();
                return realDevice.initCaptureRequest(templateType, physicalCameraIds);
            } else if (FeatureSupport.isWbIxdeZoMode(modeName)) {
                ArraySet<String> cameraIds = new ArraySet<>();
                if (FeatureSupport.isWbIxdeZoMode(modeName)) {
                    cameraIds.add(dependency.getPhysicalTwinsCameraId(false));
                }
                return realDevice.initCaptureRequest(templateType, cameraIds);
            } else {
                return realDevice.initCaptureRequest(templateType, modeName);
            }
        } catch (CameraAccessException e) {
            Log.error("f", "initCaptureRequest CameraAccessException error : " + e.getMessage());
        } catch (IllegalArgumentException ex) {
            Log.error("f", "the templateType is not supported by this device." +
                    ex.getLocalizedMessage());
        } catch (IllegalStateException exp) {
            Log.error("f", "The device is already close. " + exp.getLocalizedMessage());
        } catch (Exception exp) {
            Log.error("f", "Exception : " + exp.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Same id selection and error handling as initCaptureRequest, but builds the request through
     * realDevice.initPreviewRequest.
     */
    @Override
    public CaptureRequestBuilder initPreviewRequest(int templateType) {
        if (realDevice == null) {
            Log.warn("f", "initPreviewRequest realDevice == null");
            return null;
        }
        try {
            if (FeatureSupport.isPhysicalCameraMode(modeName)) {
                ArraySet physicalCameraIds = getPhysicalCameraIds();
                return realDevice.initPreviewRequest(templateType, physicalCameraIds);
            } else if (FeatureSupport.isWbIxdeZoMode(modeName)) {
                ArraySet<String> cameraIds = new ArraySet<>();
                if (FeatureSupport.isWbIxdeZoMode(modeName)) {
                    cameraIds.add(dependency.getPhysicalTwinsCameraId(false));
                }
                return realDevice.initPreviewRequest(templateType, cameraIds);
            } else {
                return realDevice.initPreviewRequest(templateType, modeName);
            }
        } catch (CameraAccessException e) {
            Log.error("f", "initPreviewRequest CameraAccessException error." +
                         e.getLocalizedMessage());
        } catch (IllegalArgumentException ex) {
            Log.error("f", "the templateType is not supported by this device." +
                    ex.getLocalizedMessage());
        } catch (IllegalStateException exp) {
            Log.error("f", "The device is already close. " + exp.getLocalizedMessage());
        } catch (Exception exp) {
            Log.error("f", "Exception : " + exp.getLocalizedMessage());
        }
        return null;
    }

    /**
     * -1 means no wrapper is present. Any other value is whatever the wrapper's capture returns.
     */
    @Override
    public int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback listener) {
        if (realDevice == null) {
            Log.warn("f", "capture realDevice == null");
            return -1;
        }
        return realDevice.capture(request, listener);
    }

    /**
     * Builder overload of capture, with the same -1 result when no wrapper exists.
     */
    @Override
    public int capture(CaptureRequestBuilder builder, CameraCaptureSession.CaptureCallback listener) {
        if (realDevice == null) {
            Log.warn("f", "capture realDevice == null");
            return -1;
        }
        return realDevice.capture(builder, listener);
    }

    /**
     * Same -1 rule as capture; the request goes to the wrapper's previewFlowCapture path.
     */
    @Override
    public int previewFlowCapture(CaptureRequest request, CameraCaptureSession.CaptureCallback listener) {
        if (realDevice == null) {
            Log.warn("f", "previewFlowCapture realDevice == null");
            return -1;
        }
        return realDevice.previewFlowCapture(request, listener);
    }

    /**
     * Same -1 rule; the whole list is handed to the wrapper as one burst.
     */
    @Override
    public int captureBurst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback listener) {
        if (realDevice == null) {
            Log.warn("f", "captureBurst realDevice == null");
            return -1;
        }
        return realDevice.captureBurst(requests, listener);
    }

    /**
     * The camera service will wait callback of camera closed.
     */
    @Override
    public void waitCloseCameraDone() {
        // Blocks the caller while a close posted by closeCameraInternal is pending or running.
        Log log = Log.begin("f", null, "waitCloseCameraDone");
        // This returns at once unless a posted close is pending or running. The condition starts open.
        closeDoneCondition.block();
        log.end();
    }

    /**
     * Stop repeating.
     */
    @Override
    public void stopRepeating() {
        // With no wrapper this only logs, so stopping is a no-op when nothing is open.
        if (realDevice == null) {
            Log.warn("f", "stopRepeating realDevice == null");
            return;
        }
        realDevice.stopRepeating();
    }

    /**
     * Close the camera, on the background thread when called from another thread.
     * Use CloseDoneCondition to implement the synchronization.
     */
    @Override
    public void closeCameraAsync() {
        // Passes an empty id and no switch command, so sendSwitchCommand sends nothing. In the
        // async-open setup, afterCloseCamera carries the empty id.
        closeCameraInternal("", false);
    }

    /**
     * Off the background thread, the close is queued and the caller returns without waiting for
     * it; waitCloseCameraDone does that waiting. On the background thread itself, for example from
     * performSwitchCamera, it closes directly. In that direct case closingCamera and
     * closeDoneCondition are left untouched.
     */
    private void closeCameraInternal(final String id, final boolean sendSwitchCommand) {
        Log log = Log.begin("f", Log.Domain.WKF, "closeCameraAsync");
        // Without handlers set by setHandlers, the close is skipped and cameraStatus is unchanged.
        if (backgroundHandler == null) {
            Log.info("f", "closeCamera, backgroundHandler == null");
            log.end();
            return;
        }
        if (Thread.currentThread() != backgroundHandler.getLooper().getThread()) {
            // Set before waiting, so a performSwitchCamera already queued or running sees it and
            // does not reopen the camera after its own close.
            closingCamera = true;
            // Waits for any switch started by switchCamera to reopen this condition.
            cameraClosedCondition.block();
            // Handler tasks run in posting order, so once this empty task runs, every task queued
            // before it has finished, including pending opens.
            ConditionVariable queuedTasksDone = new ConditionVariable();
            if (backgroundHandler.post(queuedTasksDone::open)) {
                queuedTasksDone.block();
            }
            // If an open is in flight (status 1), this waits for onOpened, onDisconnected, onError
            // or handleOpenCameraException to reopen the condition, so the close sees the final
            // status.
            cameraOpenedCondition.block();
            eventHub.onEvent("willCloseCameraInDeviceThread", null);
            // closeDoneCondition is closed before the task is posted, so waitCloseCameraDone waits
            // until this task has finished.
            closeDoneCondition.close();
            // Closes the device, maybe sends the switch command, then clears closingCamera and
            // releases waiters, all in that order on the background thread.
            boolean posted = backgroundHandler.post(() -> {
                doCloseCamera(id);
                sendSwitchCommand(id, sendSwitchCommand);
                closingCamera = false;
                closeDoneCondition.open();
            });
            // post returns false when the looper is exiting. The condition is then reopened so
            // waitCloseCameraDone does not block forever.
            if (!posted) {
                closeDoneCondition.open();
            }
        } else {
            doCloseCamera(id);
            sendSwitchCommand(id, sendSwitchCommand);
        }
        log.end();
    }


    /**
     * Only status 2 does a real close. Status 1 cleans the surface list and keeps the wrapper.
     * Status 0 cleans the list and drops the wrapper reference without closing it. For status 2
     * the order is: notify close start, destroy the session if available and report it
     * unavailable, emit beforeCloseCamera, close the wrapper, emit afterCloseCamera, set status 0,
     * then call cameraInternal.onCameraClosed(false).
     */
    private void doCloseCamera(String cameraId) {
        if (cameraStatus != 2) {
            cameraInternal.cleanUpSurfaceList();
            if (cameraStatus == 0) {
                realDevice = null;
                Log.warn("f", "camera is closed,realDevice is null");
            }
        } else {
            Log log = Log.begin("f", Log.Domain.WKF, "doCloseCamera");
            cameraInternal.getCameraStateCallback().onCameraCloseStart();
            if (isSessionAvailable()) {
                destroyCaptureSession();
                cameraInternal.notifySessionAvailable(false);
            }
            if (realDevice != null) {
                Log log2 = Log.begin("f", Log.Domain.WKF, "realDevice.close() " +
                        GlobalCameraManager.getInstance().describeCamera(realDevice.getId()));
                eventHub.onEvent("beforeCloseCamera", null);
                realDevice.close();
                // In the async-open setup, afterCloseCamera carries the id being switched away
                // from, which is empty for closeCameraAsync. Otherwise it carries no arguments.
                if (FeatureSupport.isOpenCameraAsync()) {
                    eventHub.onEvent("afterCloseCamera", new Object[]{cameraId});
                } else {
                    eventHub.onEvent("afterCloseCamera", null);
                }
                log2.end();
                // Clearing the reference makes later calls see no wrapper. A following open then
                // picks a new wrapper in doOpenCamera.
                realDevice = null;
            }
            cameraStatus = 0;
            Log log3 = Log.begin("f", null, "CameraService.onCameraClosed");
            cameraInternal.onCameraClosed(false);
            log3.end();
            log.end();
        }
    }

    /**
     * Destroy the capture session.
     */
    @Override
    public void destroyCaptureSession() {
        // Nothing is destroyed and no events fire unless captureHelper exists. The blocking
        // destroy call is bracketed by scheduleKill and removeKillCallback, and the two events
        // mark its start and end.
        Log log = Log.begin("f", Log.Domain.WKF, "destroyCaptureSession");
        if (realDevice == null) {
            Log.warn("f", "destroyCaptureSession realDevice == null");
            return;
        }
        if (captureHelper != null) {
            captureHelper.scheduleKill();
            eventHub.onEvent("destroyCaptureSessionBegin", null);
            realDevice.destroyCaptureSession();
            eventHub.onEvent("destroyCaptureSessionSuss", null);
            captureHelper.removeKillCallback();
        }
        log.end();
    }

    /**
     * Sends "onDestroy" if there is an event hub and clears the capture helper's handler. The
     * device itself is not closed here.
     */
    @Override
    public void onDestroy() {
        if (eventHub != null) {
            eventHub.onEvent("onDestroy", null);
        }
        if (captureHelper != null) {
            captureHelper.clearHandler();
        }
    }

    /**
     * Whether the session of the real device is available.
     * @return boolean
     */
    @Override
    public boolean isSessionAvailable() {
        // False whenever no wrapper exists; otherwise the wrapper decides.
        if (realDevice == null) {
            Log.warn("f", "isSessionAvailable realDevice == null");
            return false;
        }
        return realDevice.isSessionAvailable();
    }

    /**
     * Get the current real device.
     *
     * @return RealDevice
     */
    @Override
    public RealDevice getCameraDevice() {
        return this.realDevice;
    }

    /**
     * Get current camera status.
     *
     * @return int
     */
    @Override
    public int getCameraStatus() {
        // 0 closed, 1 opening, 2 opened. Set by doOpenCamera, doCloseCamera, the device callbacks
        // and handleOpenCameraException.
        return this.cameraStatus;
    }

    /**
     * Get CameraSession.
     *
     * @return CameraSession
     */
    @Override
    public CameraCaptureSession getCaptureSession() {
        if (realDevice == null) {
            Log.warn("f", "getCaptureSession realDevice == null");
            return null;
        }
        return realDevice.getCaptureSession();
    }

    /*
     * [预操作] 准备camera
     */
    @Override
    public SilentCameraCharacteristics prepareCamera() {
        // Loads characteristics for the persisted id and persists it again. The result is null
        // when no characteristics are found or the device carries the donotSupportHwCamera key.
        String cameraId = dependency.getPersistCameraId();

        Log.debug("f", "prepareCamera : " + cameraId);
        return prepareCharacteristics(cameraId, true);
    }

    /**
     * Prepares characteristics, emits beforeOpenCamera with the lens type and the current status,
     * then opens. On the background thread it opens directly; from any other thread it posts the
     * open. lensType is the type passed from performSwitchCamera, such as "TwinsFrontBackSwitch",
     * or null from openCamera.
     */
    private void prepareAndOpenCamera(String cameraId, String lensType, final boolean persist) {
        Log.debug("f", "prepareCamera " + cameraId);
        prepareCharacteristics(cameraId, persist);
        // This checks the field that prepareCharacteristics assigns, not its return value, so only
        // missing characteristics stop the open here.
        if (characteristics == null) {
            Log.error("f", "openCamera ignored, characteristics is null");
            return;
        }
        eventHub.onEvent("beforeOpenCamera", new Object[]{characteristics, lensType, cameraStatus});
        if (backgroundHandler == null) {
            return;
        }
        if (Thread.currentThread() != backgroundHandler.getLooper().getThread()) {
            backgroundHandler.post(new ViewDispatchRunnable(3, this, cameraId));
        } else {
            doOpenCamera(cameraId);
        }
    }

    /**
     * Always overwrites the characteristics field, even with null, after optionally persisting the
     * id and tagging CameraSessionUtil with it. The mere presence of the donotSupportHwCamera key,
     * whatever its value, makes the result null, while the field keeps the loaded characteristics.
     */
    private SilentCameraCharacteristics prepareCharacteristics(String cameraId, boolean savePersist) {
        Log log = Log.begin("f", null, "prepareCamera " + cameraId);
        if (savePersist) {
            dependency.persistCameraId(cameraId);
        }
        CameraSessionUtil.setTag(cameraId);
        characteristics = GlobalCameraManager.getInstance().getCharacteristics(cameraId);
        if (characteristics == null) {
            Log.error("f", "init SilentCameraCharacteristics failed");
            return null;
        }
        Byte hwSupportFlag =
                characteristics.get(CameraCapabilityKeys.donotSupportHwCamera);
        log.end();
        if (hwSupportFlag != null) {
            Log.info("f", "prepareCamera HUAWEI_DONOT_SUPPORT_HWCAMERA = "
                    + hwSupportFlag);
            return null;
        }
        return characteristics;
    }

    // This method may be executed in different thread.
    private void doOpenCamera(String cameraId) {
        // Ignores a second open while one is in flight or complete. Callers can therefore post
        // opens freely; only one reaches the wrapper until a close or callback sets status 0.
        if (cameraStatus == 2 || cameraStatus
                == 1) {
            Log.warn("f", "camera is opening or opened already");
            return;
        }
        // A paused activity blocks the open. In the async-open setup, "openCameraForSwitchPause"
        // tells listeners that the open planned for a switch was dropped.
        if (activityPaused) {
            Log.error("f", "activity is paused do not need open camera");
            if (FeatureSupport.isOpenCameraAsync()) {
                eventHub.onEvent("openCameraForSwitchPause", null);
            }
            return;
        }
        Log log = Log.begin("f", Log.Domain.WKF, "doOpenCamera");
        // Status 1 and a cleared openedDevice mark a new open. An onClosed for any earlier device
        // is then ignored. cameraOpenedCondition stays closed until a callback or
        // handleOpenCameraException reopens it.
        cameraStatus = 1;
        openedDevice = null;
        cameraInternal.getCameraStateCallback().onCameraOpenStart();
        cameraOpenedCondition.close();
        Log.debug("f", "getCurrentMode : " + dependency.getCurrentMode());
        Log.debug("f", "devicemode : " + getDeviceModeForMode(dependency.getCurrentMode()) + ", " +
                "isFoldStateChange " + dependency.isFoldStateChange());
        // After a fold-state change in a mode that maps to device mode 2, the front-back twins
        // wrapper is closed and dropped, so it is rebuilt below.
        if (dependency.isFoldStateChange()
                && getDeviceModeForMode(dependency.getCurrentMode()) == 2 &&
                realDevice instanceof TwinsPhysicalFrontBackDevice) {
            Log.debug("f", "RealDeviceTwinsPhysicalFrontBack is null.");
            realDevice.close();
            realDevice = null;
        }
        // A missing wrapper is replaced with a twins wrapper for that mode when a twins device is
        // needed and the mode is accepted by isWbIxdeZoMode, otherwise with a single-camera
        // wrapper. This guarantees realDevice is non-null for the openCamera call.
        if (realDevice == null) {
            Log.error("f", "doOpenCamera realDevice is null");
            String currentMode = dependency.getCurrentMode();
            if (dependency.isNeedIxdeZoDevice() && FeatureSupport.isWbIxdeZoMode(currentMode)) {
                boolean twinsSupportPhy = dependency.isTwinsSupportPhyCam();

                switchToTwinsDevice(getDeviceModeForMode(currentMode), twinsSupportPhy);
            } else {
                switchToSingleDevice();
            }
        }
        // Callbacks arrive on backgroundHandler, so deviceStateCallback runs on the same thread as
        // the direct open and close paths.
        realDevice.openCamera(cameraId, deviceStateCallback, backgroundHandler, uiCallbackHelper);
        log.end();
    }

    /**
     * Set up the camera device that the given mode needs.
     *
     * @param modeName Current mode name
     * @param savePersist persist flag passed to the mode check
     */
    @Override
    public void switchCameraDevice(String modeName, boolean savePersist) {
        // Records the mode for later request building and swaps the wrapper without opening or
        // closing anything. The dual wrapper is used only when opening is not async, the registry
        // supports the mode, and the mode name equals the aperture photo mode name, compared
        // case-insensitively.
        this.modeName = modeName;
        Log.debug("f", "modeName : " + modeName + ", currentMode : " +
                dependency.getCurrentMode());
        boolean openCameraAsync = FeatureSupport.isOpenCameraAsync();
        boolean modeMultiCameraLinkage = "com.huawei.camera2.mode.aperturephoto.AperturePhotoMode"
                .equalsIgnoreCase(modeName);
        if (!openCameraAsync && CameraModeRegistry.isModeSupported(modeName, savePersist)
                && modeMultiCameraLinkage) {
            switchToDualDevice();
        } else {
            if (dependency.isNeedIxdeZoDevice() && FeatureSupport.isWbIxdeZoMode(modeName)) {
                // Notes the front-back twins wrapper's cameraId before reselecting the twins
                // wrapper for this mode.
                if (realDevice instanceof TwinsPhysicalFrontBackDevice) {
                    String lastCameraId =
                            ((TwinsPhysicalFrontBackDevice) realDevice).cameraId;

                    ((TwinsPhysicalFrontBackDevice) realDevice).getFrontCameraId();
                    String mCurrentCameraId;
                    boolean isTwinsSupportPhy = dependency.isTwinsSupportPhyCam();

                    switchToTwinsDevice(getDeviceModeForMode(modeName), isTwinsSupportPhy);
                    if (realDevice instanceof TwinsPhysicalFrontBackDevice) {
                        mCurrentCameraId =
                                ((TwinsPhysicalFrontBackDevice) realDevice).cameraId;
                        Log.debug("f", "front camera id : "
                                + ((TwinsPhysicalFrontBackDevice) realDevice).getFrontCameraId());
                    } else {
                        mCurrentCameraId = lastCameraId;
                    }
                    Log.debug("f", "lastId : " + lastCameraId + ", currentId : " + mCurrentCameraId);
                    // If the wrapper is still front-back twins but its cameraId changed, the
                    // camera is reopened. This is a full switchCamera on the current id, using
                    // this mode's device mode and persisting the id.
                    if (!lastCameraId.equals(mCurrentCameraId)
                            && realDevice instanceof TwinsPhysicalFrontBackDevice) {
                        String cameraId = dependency.getCurrentCameraId();

                        switchCamera(cameraId, getDeviceModeForMode(modeName), true);
                    }
                } else {
                    boolean isTwinsSupportPhy = dependency.isTwinsSupportPhyCam();

                    switchToTwinsDevice(getDeviceModeForMode(modeName), isTwinsSupportPhy);
                }

            } else {
                switchToSingleDevice();
            }
        }
    }

    /**
     * Maps a mode to the twins device mode used by switchToTwinsDevice. The three named
     * front-front modes give 4 (dual front). Modes that isWbTwinsFrontBackOrPicInPic accepts give
     * 2 (front-back). Everything else gives 1 (dual back). Example: the picture-in-picture front
     * mode named here gives 4, not 2, because the name check runs first.
     */
    private static int getDeviceModeForMode(String mode) {
        boolean  modeMultiCameraLinkage =
                ("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoFrontFrontMode").equals(mode)
                        || ("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicFrontMode")
                        .equals(mode)
                        || ("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapFrontMode")
                        .equals(mode);
        if (modeMultiCameraLinkage) {
            return 4;
        } else {
            return FeatureSupport.isWbTwinsFrontBackOrPicInPic(mode)
                    ? 2
                    : 1;
        }

    }

    /**
     * Only replaces the reference when the wrapper is not already dual; the previous wrapper is
     * not closed here.
     */
    private void switchToDualDevice() {
        if (!(realDevice instanceof DualCameraSession)) {
            Log.infoFormat("f", "current device = {}, " + "switch to dual device", new Object[]{realDevice});
            realDevice = new DualCameraSession(context, backgroundHandler, captureHelper);
        }
    }

    /**
     * Same pattern as switchToDualDevice, for the single-camera wrapper.
     */
    private void switchToSingleDevice() {
        if (!(realDevice instanceof CaptureSessionImpl)) {
            Log.infoFormat("f", "current device = {}, " + "switch to single device", new Object[]{realDevice});
            realDevice = new CaptureSessionImpl(context, backgroundHandler, captureHelper);
        }
    }

    /**
     * Without physical twins support, one TwinsCameraSession serves every device mode. With it,
     * device mode 2 builds the front-back wrapper, 1 the dual-back wrapper and 4 the dual-front
     * wrapper. Each is built only if not already in place and is set up with mainHandler, the
     * event hub and cameraClosedCondition. Any other mode value, or a wrapper already of the right
     * type, is left unchanged.
     */
    private void switchToTwinsDevice(int deviceMode, boolean isTwinsSupportPhy) {
        if (!isTwinsSupportPhy) {
            if (!(realDevice instanceof TwinsCameraSession)) {
                Log.infoFormat("f", "current device = {}, " + "switch to twins device", new Object[]{realDevice});
                realDevice = new TwinsCameraSession(context, backgroundHandler, captureHelper);
            }
        } else {
            ConditionVariable last = cameraClosedCondition;
            DeviceEventHubInterface eventHub0 = eventHub;
            CameraDependencyInterface dependency0 = dependency;

            if (deviceMode == 2
                    && !(realDevice instanceof TwinsPhysicalFrontBackDevice)) {
                Log.infoFormat("f", "current device = {}, " +
                        "switch to twins device PhysicalFrontBack", new Object[]{realDevice});
                String lastCameraId = dependency0.getPhysicalTwinsCameraId(false);

                realDevice = new TwinsPhysicalFrontBackDevice(context, backgroundHandler, captureHelper,
                        lastCameraId, dependency);
                ((DualCameraDevice) realDevice).setup(mainHandler, eventHub0, last);
            } else if (deviceMode == 1
                    && !(realDevice instanceof TwinsPhysicalDualBackDevice)) {
                Log.infoFormat("f", "current device = {}, " +
                        "switch to twins device PhysicalDualBack", new Object[]{realDevice});
                String lastCameraId = dependency0.getPhysicalTwinsCameraId(false);
                Log.info("f", "getPhysicalTwinsCameraId last twins camera id: " + lastCameraId);
                realDevice = new TwinsPhysicalDualBackDevice(context, backgroundHandler, captureHelper,
                        lastCameraId);
                ((DualCameraDevice) realDevice).setup(mainHandler, eventHub0, last);
            } else if (deviceMode == 4
                    && !(realDevice instanceof TwinsPhysicalDualFrontDevice)) {
                Log.infoFormat("f", "current device = {}, " +
                        "switch to twins device PhysicalDualFront", new Object[]{realDevice});
                // Only the dual-front wrapper asks getPhysicalTwinsCameraId with true; the two
                // back-facing variants pass false.
                String lastCameraId = dependency0.getPhysicalTwinsCameraId(true);
                Log.info("f", "getPhysicalTwinsCameraId last twins camera id: " + lastCameraId);
                realDevice = new TwinsPhysicalDualFrontDevice(context, backgroundHandler, captureHelper,
                        lastCameraId);
                ((DualCameraDevice) realDevice).setup(mainHandler, eventHub0, last);
            } else {
                Log.info("f", "current device = {}, " + "not switch to twins device ");
            }
        }

    }

    /**
     * Init CameraDeviceManager.
     * @param backgroundHandler background thread
     * @param mainHandler main thread
     */
    public void setHandlers(Handler backgroundHandler, Handler mainHandler) {
        // Must be called before any open or close, since those paths return early while
        // backgroundHandler is null.
        this.backgroundHandler = backgroundHandler;
        this.mainHandler = mainHandler;
    }

    /**
     * init CameraDeviceManager inner.
     * @param backgroundHandler background thread
     */
    public static void initCaptureHelper(final CameraDeviceManager that, Handler backgroundHandler) {
        // Static helper taking the instance. Until it runs, captureHelper is null and session
        // destroy and abort are skipped.
        that.captureHelper = new KillTimer(backgroundHandler);
    }

    /**
     * Static entry point to doOpenCamera for code that holds an instance; doOpenCamera's own
     * status and pause checks still apply.
     */
    public static void openCameraSafely(final CameraDeviceManager that, String cameraId) {

        that.doOpenCamera(cameraId);
    }

    /**
     * Same static entry point to doOpenCamera as openCameraSafely.
     */
    public static void openCameraForSwitch(final CameraDeviceManager that, String cameraId) {
        that.doOpenCamera(cameraId);
    }

    /**
     * Reports the failure with a toast and resets status to 0. It reopens cameraOpenedCondition,
     * which doOpenCamera had closed, because no device callback will arrive to do so and
     * closeCameraInternal would otherwise wait forever.
     */
    public static void handleOpenCameraException(final CameraDeviceManager that, Exception e) {
        that.onException(e, e.getMessage(), true);
        that.cameraStatus = 0;
        that.cameraOpenedCondition.open();
    }

    /**
     * Handles an open failure reported through the open callback, as handleOpenCameraException does.
     */
    public static void onOpenFailed(final CameraDeviceManager that, Exception e) {
        handleOpenCameraException(that, e);
    }

    /**
     * Acts only when the flag is set, ExceptionFormatter reports an auto-popup camera, and the id
     * being switched from equals the front camera id. Only then is command 21 sent.
     */
    private void sendSwitchCommand(String id, boolean sendSwitchCommand) {
        if (sendSwitchCommand) {
            String curId = GlobalCameraManager.getInstance().getFrontCameraId();
            if (ExceptionFormatter.isAutoPopupCamera(context)) {
                if (curId.equals(id)) {
                    hwExtendCommand.sendCommand(21);
                }
            }
        }
    }

    /**
     * Runs on the background thread from the task switchCamera posts. It closes the current camera
     * directly, picks the wrapper for the target, then reopens unless a close request arrived
     * meanwhile. cameraClosedCondition is reopened on both paths, which releases a
     * closeCameraInternal blocked on another thread.
     */
    public static void performSwitchCamera(final CameraDeviceManager that, String currentMode,
                                           int deviceMode, String cameraId, boolean openCameraAsync, final boolean savePersist)
    {
        Log.info("f", "switchCamera for " + currentMode + ", deviceMode : " + deviceMode);
        DeviceEventHubInterface eventHub0 = that.eventHub;
        eventHub0.onEvent("switchCameraBegin", null);
        // On the background thread this takes the direct path of closeCameraInternal, so the
        // device is closed before the wrapper is replaced below.
        that.closeCameraInternal(cameraId, true);

        // The dual wrapper is chosen only for dual requests (bit 4) in the synchronous-open setup,
        // and never in twins modes.
        if ((deviceMode & 4) == 4
                && !FeatureSupport.isOpenCameraAsync() && !FeatureSupport.isWbIxdeZoMode(currentMode)) {
            Log.info("f", "switchCamera for switch2DualDevice.");
            that.switchToDualDevice();
        } else if (that.dependency.isNeedIxdeZoDevice() && FeatureSupport.isWbIxdeZoMode(currentMode)) {
            Log.info("f", "switchCamera for switch2IxdeZoDevice.");
            // A fold-state change in a front-back or picture-in-picture mode always forces the
            // front-back twins wrapper, whatever the bits say.
            if (FeatureSupport.isWbTwinsFrontBackOrPicInPic(currentMode) &&
                    that.dependency.isFoldStateChange()) {
                that.switchToTwinsDevice(2,
                        that.dependency.isTwinsSupportPhyCam());
            } else {
                boolean isTwinsSupportPhy = that.dependency.isTwinsSupportPhyCam();

                // Bits 0x1 and 0x100 pick the twins layout. Example: deviceMode 0x101 gives 1 and
                // 256, so device mode 4. 0x1 alone gives device mode 2, and 0x0 gives device mode
                // 1. 0x100 without 0x1 also falls through to device mode 1.
                int withFront = deviceMode & 1;
                int withFrontFront = deviceMode & 0x100;

                Log.debug("f", "withFront : " + withFront + ", withFrontFront : " + withFrontFront);

                if (withFrontFront == 256 && withFront == 1) {
                    that.switchToTwinsDevice(4, isTwinsSupportPhy);
                } else if (withFront == 1) {
                    that.switchToTwinsDevice(2, isTwinsSupportPhy);
                } else {
                    that.switchToTwinsDevice(1, isTwinsSupportPhy);
                }
            }
        } else {
            Log.info("f", "switchCamera for switch2SingleDevice.");
            that.switchToSingleDevice();
        }

        // closingCamera was set by a closeCameraInternal on another thread that is now blocked on
        // cameraClosedCondition. Opening it lets that close continue, and the camera stays closed
        // instead of being reopened.
        if (that.closingCamera) {
            that.cameraClosedCondition.open();

            Log.info("f", "switchCamera, camera will be closed, do not openCamera");
            List<String> modeNames = CameraModeRegistry.getSupportedModes();
            if (modeNames != null && modeNames.size() > ZERO) {
                Log.info("f", "remove persist mode and persist cameraId");
                that.dependency.resetPersistModeAndId();
            }
        } else {
            String type = null;
            if ((deviceMode & 0x80) == 128) {
                type = "TwinsFrontBackSwitch";
            }
            // In the async setup the characteristics were prepared in switchCamera, so only the
            // event and the open remain. When run from switchCamera's posted task, the current
            // thread is the handler's thread and doOpenCamera is called directly.
            if (openCameraAsync) {
                if (that.backgroundHandler != null) {
                    eventHub0.onEvent("beforeOpenCamera", new Object[]{that.characteristics, type,
                            that.cameraStatus});
                    if (Thread.currentThread() != that.backgroundHandler.getLooper().getThread()) {
                        that.backgroundHandler.post(new ViewDispatchRunnable(3, that, cameraId));
                    } else {
                        that.doOpenCamera(cameraId);
                    }
                }

            } else {
                // In the synchronous setup the target's characteristics are loaded here,
                // persisting per savePersist, and the type is passed as the lens type.
                that.prepareAndOpenCamera(cameraId, type, savePersist);

            }
            eventHub0.onEvent("switchCameraEnd", new Object[]{cameraId});
            // Reopened only after the open has been started or dropped, so a waiting closer sees
            // either status 1 or a failed open.
            that.cameraClosedCondition.open();
        }
    }

    /**
     * switch camera like facing orientation.
     * @param deviceMode flags of the device, passed on to the camera switch
     * @return boolean
     */
    @Override
    public boolean switchCamera(int deviceMode) {
        // The current id comes from the wrapper when one exists, else from GlobalCameraManager.
        // resolveCameraId derives the target from it and the deviceMode bits. The result is always
        // true, whatever switchCamera returns, and the id is persisted.
        String currentId = GlobalCameraManager.getInstance().getCurrentCameraId();
        Log.debug("f", "currentId : " + currentId);
        if (realDevice != null) {
            currentId = realDevice.getId();
            Log.debug("f", "realDevice currentId : " + currentId);
        }

        String cameraId = GlobalCameraManager.getInstance().resolveCameraId(currentId, deviceMode, dependency);
        Log.infoWithDomain("f", Log.Domain.WKF,
                "switchCamera, cameraId:" + currentId + "->" + cameraId + "," + "deviceMode=" + deviceMode);
        switchCamera(cameraId, deviceMode, true);

        return true;
    }

    /**
     * switch to physical camera.
     * @param cameraId the target id which will be switched to.
     * @return boolean
     */
    @Override
    public boolean switchPhyCameraForTwins(String cameraId) {
        // Only the DualCameraDevice wrappers built for physical twins can switch in place; false
        // is passed as the second argument to their switchCamera.
        if (!(realDevice instanceof DualCameraDevice)) {
            Log.error("f", "realDevice not twins physical, error=" + realDevice);
            return false;
        }
        return ((DualCameraDevice) realDevice).switchCamera(cameraId, false);
    }

    @Override
    public void abortCaptures() {
        // Like destroyCaptureSession, the abort runs only once captureHelper exists, bracketed by
        // scheduleKill and removeKillCallback.
        if (realDevice == null) {
            Log.warn("f", "abortCaptures realDevice == null");
            return;
        }
        if (captureHelper != null) {
            captureHelper.scheduleKill();
            realDevice.abortCaptures();
            captureHelper.removeKillCallback();
        }
    }

    @Override
    public List<CaptureRequest> createHighSpeedRequestList(CaptureRequest request) throws CameraAccessException {
        // Returns null with no wrapper; CameraAccessException from the wrapper is passed to the
        // caller.
        if (realDevice == null) {
            Log.warn("f", "createHighSpeedRequestList realDevice == null");
            return null;
        }
        return realDevice.createHighSpeedRequestList(request);
    }

    @Override
    public int setRepeatingBurst(List<CaptureRequest> requests, CameraCaptureSession.CaptureCallback listener) {
        // -1 signals that no wrapper exists, matching the other forwarding calls.
        if (realDevice == null) {
            Log.warn("f", "setRepeatingBurst realDevice == null");
            return -1;
        }
        return realDevice.setRepeatingBurst(requests, listener);
    }

    @Override
    public int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback listener) {
        // Same -1 convention as setRepeatingBurst.
        if (realDevice == null) {
            Log.warn("f", "setRepeatingRequest realDevice == null");
            return -1;
        }
        return realDevice.setRepeatingRequest(request, listener);
    }

    @Override
    public int setRepeatingRequest(CaptureRequestBuilder builder, CameraCaptureSession.CaptureCallback callback) {
        // Builder overload with the same -1 convention.
        if (realDevice == null) {
            Log.warn("f", "setRepeatingRequest realDevice == null");
            return -1;
        }
        return realDevice.setRepeatingRequest(builder, callback);
    }

    @Override
    public void collaborateSurface(Surface surface, OutputConfiguration outputConfiguration, CaptureRequestBuilder builder) {
        // Silently skipped when no wrapper exists.
        if (realDevice != null) {
            Log.info("f", "collaborateSurface: ");
            realDevice.collaborateSurface(surface, outputConfiguration, builder);
        }
    }

    @Override
    public void exitCollaborate(CaptureRequestBuilder builder) {
        // Unlike collaborateSurface, a missing wrapper is logged as an error here.
        if (realDevice != null) {
            realDevice.exitCollaborate(builder);
        } else {
            Log.error("f", "exitCollaborate: error!");
        }
    }

    @Override
    public SilentCameraCharacteristics getCharacteristics() {
        // The last characteristics loaded by prepareCharacteristics. This may be null, or
        // characteristics whose donotSupportHwCamera key made preparation return null.
        return this.characteristics;
    }

    /**
     * set whether the session type needs to change.
     * @param needChange if change needed set true
     */
    @Override
    public void setNeedChangeSessionType(boolean needChange) {
        // Skipped when no wrapper exists, so the flag does not carry over to a wrapper created
        // later.
        if (realDevice != null) {
            realDevice.setNeedChangeSessionType(needChange);
        }
    }

    /**
     * set pause flag for switch camera.
     * @param isPaused if pause set true
     */
    @Override
    public void setIsPaused(boolean isPaused) {
        // Read by switchCamera and doOpenCamera to refuse switches and opens; setting it does not
        // close the camera.
        Log.info("f", "set if activity isPaused :" + isPaused);
        this.activityPaused = isPaused;
    }

    /**
     * whether the camera is being closed.
     */
    @Override
    public boolean isClosingCamera() {
        // True from the start of an off-thread closeCameraInternal until its posted close
        // finishes.
        return closingCamera;
    }

    /**
     * reset the capture session of the real device.
     */
    @Override
    public void resetCaptureSession() {
        // Called by the device callbacks when the device goes away; it only logs when there is no
        // wrapper.
        if (realDevice == null) {
            Log.warn("f", "resetCaptureSession realDevice == null");
            return;
        }
        realDevice.resetCaptureSession();
    }

    @Override
    public void onException(Exception e, String message, boolean showToast) {
        // The message is logged and the exception is sent with showToast as the "onException"
        // event, when an event hub exists.
        Log.error("f", message);
        if (eventHub != null) {
            eventHub.onEvent("onException", new Object[]{e, showToast});
        }
    }
}
