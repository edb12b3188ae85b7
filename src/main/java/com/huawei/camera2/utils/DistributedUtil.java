/*
 * Coordinates a distributed (remote) camera session: it binds a controller service in the camera
 * package, forwards device queries and stream or mode commands to it, and tracks remote switching,
 * facing and the persisted mode. Binding state lives in bindStatus and controllerService, guarded
 * by CONTROLLER_SERVICE_LOCK. bindService moves NONE to BINDING, the connection callback moves it
 * to BOND, and unbindService or a disconnect returns it to NONE. A one-byte mark file in the cache
 * directory, together with shared preferences, carries a request to reopen in distributed photo
 * mode across a pause. User-action barriers briefly block input while a device list or a shutter
 * action settles.
 */
package com.huawei.camera2.utils;

import com.huawei.controlcenter.camera.KitCameraConnectUtil;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.hm.IHmCameraControllerInterface;
import com.huawei.camera.controller.hm.IHmCameraControllerInterfaceCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.exception.BindingNotFoundException;
import com.huawei.camera2.api.platform.service.UserActionBarrier;
import com.huawei.camera2.api.platform.service.UserActionService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Util for distrubuted camera, you can bind controller service, help to choose device, switch distribute mode and so on.
 */
public class DistributedUtil {
    public static final String KEY_SELECT_DEVICE_FROM_HYPER_TERMINAL = "SELECT_DEVICE_FROM_HYPER_TERMINAL";

    /**
     * JSON key in a device-selection result; isSelectedRemoteDeviceFromHwCamera reads it as a
     * boolean.
     */
    public static final String KEY_SELECT_DEVICE_FROM_HW_CAMERA = "SELECT_DEVICE_FROM_HW_CAMERA";

    public static final int DISTRIBUTED_UNBLUR_DELAY = 150;

    /**
     * One-byte file in the context's cache directory; byte 1 means jump to distributed mode, and
     * any other content means no jump.
     */
    private static final String DISTRIBUTE_JUMP_MARK_FILE_NAME = "disJumpMark.data";

    /**
     * Milliseconds after insertBarrierShutter before the shutter barrier is lifted on the main
     * thread.
     */
    private static final long REMOVE_BARRIER_SHUTTER_DELAY = 1000;

    /**
     * Milliseconds after showDeviceList before the all-actions barrier is lifted.
     */
    private static final long REMOVE_BARRIER_DELAY = 500;

    /**
     * NONE holds before any bind and after an unbind or disconnect, BINDING after a bind request,
     * and BOND once onServiceConnected has stored the service proxy.
     */
    private static final int BIND_STATUS_NONE = 0;

    private static final int BIND_STATUS_BINDING = 1;

    private static final int BIND_STATUS_BOND = 2;

    private static final String REMOTE_SERVICE_NAME = "com.huawei.camera.controller.hm.HmCameraControllerService";

    private static final String TAG = DistributedUtil.class.getSimpleName();
    /**
     * Guards bindStatus, controllerService and remoteCallback; every call on the service proxy is
     * made while holding it, so an unbind cannot clear the proxy in the middle of a call.
     */
    private static final Object CONTROLLER_SERVICE_LOCK = new Object();

    /**
     * lock to operate remote switch event
     */
    private static final Object CAMERA_SWITCH_LOCK = new Object();

    /**
     * Keeps reads of the persisted mode and pause time from interleaving with the two writes in
     * updatePersist.
     */
    private static final Object PERSIST_LOCK = new Object();
    /**
     * The same barrier instances are inserted and removed, so removeAllMessage and
     * removeBarrierAll can lift them without a reference from the caller that inserted them.
     */
    private static UserActionBarrier barrierAll = new UserActionBarrier(UserActionBarrier.Type.ALL);
    private static UserActionBarrier barrierShutter = new UserActionBarrier(UserActionBarrier.Type.SHUTTER);

    /**
     * Main-thread handler that runs the delayed barrier removals; removeAllMessage clears every
     * pending post on it.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private static RemoteCameraConnectedListener
                          remoteCameraConnectedListener;
    private static IHmCameraControllerInterfaceCallback remoteCallback;
    private static IHmCameraControllerInterface controllerService;

    private static ServiceConnectCallback serviceConnectCallback;

    private static RemoteCameraSwitchListener remoteCameraSwitchListener;

    /**
     * Set by onRemoteSwitchBegin and cleared by onRemoteSwitchEnd under CAMERA_SWITCH_LOCK, so a
     * second switch request is refused until the first one ends.
     */
    private static boolean isSwitchingRemoteCamera = false;

    /**
     * Null means the remote facing is unknown; isInvertRemoteLocal treats null as no inversion.
     */
    private static Boolean isRemoteFront = null;

    private static int bindStatus = BIND_STATUS_NONE;

    private DistributedUtil() {
    }

    /**
     * add Remote Camera Switch Listener
     * @param remoteCameraSwitchListener
     */
    public static void addRemoteCameraSwitchListener(RemoteCameraSwitchListener remoteCameraSwitchListener) {
        synchronized (CAMERA_SWITCH_LOCK) {
            DistributedUtil.remoteCameraSwitchListener = remoteCameraSwitchListener;
        }
    }

    /**
     * bind controller service
     * @return true if binding was started by this call
     */
    public static boolean bindService() {
        synchronized (CONTROLLER_SERVICE_LOCK){
            Log.debug(TAG, "bindService current status is " + bindStatus);
            // Only the NONE state starts a bind; in BINDING or BOND this returns false, which
            // isShowHiPlayPrepared reads as ready.
            if (bindStatus != BIND_STATUS_NONE) {
                return false;
            }
            // The status is set before the request, so a concurrent or later caller sees BINDING
            // and does not bind a second time.
            bindStatus = BIND_STATUS_BINDING;

            try {
                Intent intent = new Intent();
                intent.setClassName("com.huawei.camera", REMOTE_SERVICE_NAME);
                // The callbacks of controllerConn are delivered on the shared single-thread
                // executor, not on the main thread.
                boolean success = AppUtil.getContext().bindService(intent, Context.BIND_AUTO_CREATE,
                        HandlerThreadUtil.SINGLE_THREAD_EXECUTOR, controllerConn);
                Log.debug(TAG, "bind controller service " + success);
            } catch (SecurityException | ActivityNotFoundException e) {
                Log.error(TAG, "distributed camera controller fail to bind service");
            }

            // True means a bind was attempted, whether the bind call returned false or threw.
            return true;
        }
    }

    /**
     * get Current Connected Device Model
     * @return model
     */
    public static String getCurrentConnectedDeviceModel() {
        synchronized (CONTROLLER_SERVICE_LOCK) {
            // With no connected service this and the other device queries return an empty string
            // rather than null, as they also do when the remote call throws; isUsingRemoteCamera
            // relies on this to report that no remote camera is in use.
            if (controllerService == null) {
                return "";
            }
            try {
                return controllerService.getCurrentConnectedDeviceModel();
            } catch (RemoteException e) {
                Log.warn(TAG, "getCurrentConnectedDeviceModel exception: " + CameraUtil.getExceptionMessage(e));
                return "";
            }
        }
    }

    /**
     * get Current Selected Device Name
     * @return device Name
     */
    public static String getCurrentSelectedDeviceName() {
        synchronized (CONTROLLER_SERVICE_LOCK) {
            if (controllerService == null) {
                return "";
            }
            try {
                return controllerService.getCurrentSelectedDeviceName();
            } catch (RemoteException e) {
                Log.error(TAG, "getRemoteDeviceName exception " + CameraUtil.getExceptionMessage(e));
                return "";
            }
        }
    }

    /**
     * getJumpMark
     * @param context app context
     * @return true if jump to has been marked
     */
    public static boolean getJumpMark(@NonNull Context context) {
        // A null context means there is no mark to read.
        if (context == null) {
            return false;
        }
        Log traceStopWatch = Log.beginTrace(TAG, "getJumpMark");
        File file = new File(context.getCacheDir(), DISTRIBUTE_JUMP_MARK_FILE_NAME);
        // A missing file throws FileNotFoundException, an IOException, so a mark that was never
        // written reads as false.
        try (FileChannel channel = new FileInputStream(file).getChannel()) {
            byte[] buffer = new byte[1];
            // At most one byte is read; on an empty file the buffer keeps its zero, which also
            // gives false.
            channel.read(ByteBuffer.wrap(buffer));
            return buffer[0] == 1;
        } catch (IOException e) {
            Log.warn(TAG, CameraUtil.getExceptionMessage(e));
            return false;
        } finally {
            traceStopWatch.end();
        }
    }

    /**
     * get Remote Device Id
     * @return Device Id
     */
    public static String getRemoteDeviceId() {
        synchronized (CONTROLLER_SERVICE_LOCK) {
            if (controllerService == null) {
                return "";
            }
            try {
                return controllerService.getCurrentConnectedDeviceId();
            } catch (RemoteException e) {
                Log.error(TAG, "getRemoteDeviceId exception " + CameraUtil.getExceptionMessage(e));
                return "";
            }
        }
    }

    /**
     * get Remote Device Name
     * @return Device Name
     */
    public static String getRemoteDeviceName() {
        synchronized (CONTROLLER_SERVICE_LOCK) {
            if (controllerService == null) {
                return "";
            }
            try {
                return controllerService.getCurrentConnectedDeviceName();
            } catch (RemoteException e) {
                Log.error(TAG, "getRemoteDeviceName exception " + CameraUtil.getExceptionMessage(e));
                return "";
            }

        }
    }

    /**
     * insertBarrierShutter
     * @param actionService UserActionService
     */
    public static void insertBarrierShutter(UserActionService actionService) {
        if (actionService == null) {
            Log.warn(TAG, "userActionService is null");
            return;
        }

        // Shutter actions stay blocked until the release posted below runs 1000 ms later on the
        // main thread; removeAllMessage cancels that post and lifts the barrier at once.
        actionService.insertBarrier(barrierShutter);
        mainHandler.postDelayed(() -> actionService.removeBarrier(barrierShutter), REMOVE_BARRIER_SHUTTER_DELAY);
    }

    /**
     * is Distributed Mode
     * @param cameraMode CameraMode
     * @return true if cameraMode is distributed mode
     */
    public static boolean isDistributedMode(String cameraMode) {
        // Exact match against the two distributed mode class names; null or any other mode gives
        // false.
        if ("com.huawei.camera2.mode.distributedcamera.DistributedPhotoMode".equals(cameraMode)
                || "com.huawei.camera2.mode.distributedcamera.DistributedVideoMode".equals(cameraMode)) {
            return true;
        }
        return false;
    }

    /**
     * is Invert Remote Local
     * @param characteristics SilentCameraCharacteristics
     * @return true if it is invert Remote and local
     */
    public static boolean isInvertRemoteLocal(SilentCameraCharacteristics characteristics) {
        // This call also sends the local facing to the controller; the facing comparison below
        // runs only when it returns false, since it returns true when no service is bound or the
        // call throws.
        if (setLocalCameraType(characteristics)) {
            return false;
        }
        if (isRemoteFront == null) {
            return false;
        }
        // Null was handled above, so unboxing here sees a value. Example: a front remote (true)
        // with a back local camera (false) differ, so the result is true.
        return isRemoteFront != CameraUtil.isFrontCamera(characteristics);
    }

    /**
     * is Persist Distributed Mode
     * @return true if persist mode is distributed mode
     */
    public static boolean isPersistDistributedMode() {
        synchronized (PERSIST_LOCK) {
            String cameraMode = PreferencesUtil.readPersistMode(16, null);
            // Milliseconds elapsed since the pause time stored by updatePersist; for example, a
            // time stored 600000 ms ago gives 600000.
            long persistTime = System.currentTimeMillis() - SecurityUtil.parseLong(PreferencesUtil.readString("persist_on_awhile", "pause_time", String.valueOf(Long.MAX_VALUE)));

            boolean isDistributed = "com.huawei.camera2.mode.distributedcamera.DistributedPhotoMode".equals(cameraMode)
                    || "com.huawei.camera2.mode.distributedcamera.DistributedVideoMode".equals(cameraMode);
            // The persisted mode counts only when it is one of the two distributed modes and less
            // than 900000 ms (15 minutes) have passed; with 600000 elapsed it counts, and at
            // 900000 or more it does not.
            return isDistributed && persistTime < 900000L;
        }
    }

    /**
     * get Remote Facing Type Front
     * @return true if facing type is front
     */
    public static Boolean isRemoteFacingTypeFront() {
        return isRemoteFront;
    }

    /**
     * isSelectedRemoteDeviceFromHwCamera
     * @param selectedResult result
     * @return true if select device is from hw camera
     */
    public static boolean isSelectedRemoteDeviceFromHwCamera(String selectedResult) {
        if (selectedResult == null) {
            return false;
        }
        try {
            // Malformed JSON or a missing key gives false.
            JSONObject jsonObject = new JSONObject(selectedResult);
            return jsonObject.optBoolean(KEY_SELECT_DEVICE_FROM_HW_CAMERA, false);
        } catch (JSONException e) {
            Log.pass();
            return false;
        }
    }

    /**
     * is show HiPlay Prepared
     * @return true if the controller service is already bound or binding
     */
    public static boolean isShowHiPlayPrepared() {
        // When no binding exists this starts one and returns false; later calls return true while
        // the service is binding or bound.
        return !bindService();
    }

    /**
     * is Using Remote Camera
     * @return true if Using Distributed camera
     */
    public static boolean isUsingRemoteCamera() {
        return !StringUtil.isEmptyString(getRemoteDeviceName());
    }

    /**
     * onPauseForDistributeMode
     * @param context app context
     */
    public static void onPauseForDistributeMode(Context context) {
        Log beginLog = Log.begin(TAG, "onPauseForDistributeMode");
        // The mark is cleared on pause, so a set mark is acted on at most once, either here or in
        // prepareDistributeMode.
        if (getJumpMark(context)) {
            setJumpMark(context, false);
        }
        beginLog.end();
    }

    /**
     * on Remote Connected
     * @param connected whether connected successfully
     */
    public static void onRemoteConnected(Boolean connected) {
        // With no registered listener the notification is dropped.
        if (remoteCameraConnectedListener == null) {
            return;
        }

        remoteCameraConnectedListener.onRemoteCameraConnected(connected);
    }

    /**
     * onRemoteSwitchBegin
     * @param isFront front
     * @param callback run in futer
     * @return true if the switch was started
     */
    public static boolean onRemoteSwitchBegin(boolean isFront, Runnable callback) {
        synchronized (CAMERA_SWITCH_LOCK) {
            // Only one switch may be in flight; a request made while switching is refused with
            // false, and its callback is not run.
            if (isSwitchingRemoteCamera) {
                Log.warn(TAG, "current is switching camera");
                return false;
            }

            isSwitchingRemoteCamera = true;

            // With no listener the callback runs synchronously on the caller's thread while
            // CAMERA_SWITCH_LOCK is held, and the flag stays set until onRemoteSwitchEnd.
            if (remoteCameraSwitchListener == null) {
                if (callback != null) {
                    callback.run();
                }
                return true;
            }

            // The listener receives the callback and decides when to run it; onRemoteSwitchEnd
            // must follow before another switch is accepted.
            remoteCameraSwitchListener.onRemoteCameraSwitchBegin(isFront, callback);
            return true;
        }
    }

    /**
     * onRemoteSwitchEnd
     */
    public static void onRemoteSwitchEnd() {
        synchronized (CAMERA_SWITCH_LOCK) {
            // An end call with no switch in progress does nothing, so an extra end never reaches
            // the listener.
            if (!isSwitchingRemoteCamera) {
                return;
            }

            isSwitchingRemoteCamera = false;

            if (remoteCameraSwitchListener == null) {
                return;
            }

            remoteCameraSwitchListener.onRemoteCameraSwitchEnd();
        }
    }

    /**
     * prepareDistributeMode
     * @param context app context
     */
    public static void prepareDistributeMode(Context context) {
        Log beginLog = Log.begin(TAG, "prepareDistributeMode");

        // A persisted mode that is still valid wins and leaves the mark in place; otherwise a set
        // mark becomes a persisted distributed photo mode and is then cleared.
        if (isPersistDistributedMode()) {
            Log.debug(TAG, "prepareDistributeMode is already persisted distribute mode");
        } else if (!getJumpMark(context)) {
            Log.debug(TAG, "prepareDistributeMode don't need to jump to distribute mode");
        } else {
            updatePersist();
            setJumpMark(context, false);
        }

        beginLog.end();
    }

    /**
     * register to callback for HmCameraControllerService
     * @param callback
     */
    public static void registerRemoteCallback(IHmCameraControllerInterfaceCallback callback) {
        synchronized (CONTROLLER_SERVICE_LOCK) {
            // The callback is stored even when no service is bound, so unbindService can
            // unregister it later; it is registered with the service only if one is connected now.
            remoteCallback = callback;
            if (controllerService == null) {
                Log.error(TAG, "registerRemoteCallback controllerService is null");
                return;
            }
            try {
                controllerService.registerCallback(callback);
            } catch (RemoteException e) {
                Log.error(TAG, "Remote register callback exception " + CameraUtil.getExceptionMessage(e));
            }
        }
    }

    /**
     * register Remote Connect Listener
     * @param connectedListener listen remote camera connected
     */
    public static void registerRemoteConnectedListener(RemoteCameraConnectedListener connectedListener) {
        remoteCameraConnectedListener = connectedListener;
    }

    /**
     * register ServiceConnect Callback
     * @param callback listen controller service connected or disconnected
     */
    public static void registerServiceConnectCallback(ServiceConnectCallback callback) {
        serviceConnectCallback = callback;
    }

    /**
     * removeAllMessage
     *
     * @param actionService
     */
    public static void removeAllMessage(UserActionService actionService) {
        // Passing null removes every pending post on the main handler, including the delayed
        // barrier releases, before both barriers are lifted directly.
        mainHandler.removeCallbacksAndMessages(null);
        if (actionService != null) {
            actionService.removeBarrier(barrierAll);
            actionService.removeBarrier(barrierShutter);
        }
    }

    /**
     * mark we want to jump into distribution mode next time
     * @param context context
     * @param toJump true for jump to
     * @return true if the mark was written
     */
    public static boolean setJumpMark(@NonNull Context context, boolean toJump) {
        // A null context writes nothing and reports failure.
        if (context == null) {
            return false;
        }

        Log traceStopWatch = Log.beginTrace(TAG, "setJumpMark:" + toJump);
        File file = new File(context.getCacheDir(), DISTRIBUTE_JUMP_MARK_FILE_NAME);
        FileLock lock = null;
        // Opening without append truncates the file, so the single byte written replaces any
        // earlier mark.
        try(FileChannel channel = new FileOutputStream(file, false).getChannel()) {
            // An exclusive lock on the file is held while the byte is written.
            lock = channel.lock();
            // Writes 1 for jump and 0 otherwise, matching the test for 1 in getJumpMark.
            channel.write(ByteBuffer.wrap(new byte[]{(byte) (toJump ? 1 : 0)}));
            // On success the trace ends here; the failure path ends it after the finally block.
            traceStopWatch.end();
            return true;
        } catch (IOException e) {
            Log.warn(TAG, CameraUtil.getExceptionMessage(e));
        } finally {
            if (lock != null) {
                try {
                    lock.release();
                } catch (IOException e) {
                    Log.warn(TAG, CameraUtil.getExceptionMessage(e));
                }
            }
        }
        traceStopWatch.end();
        return false;
    }

    /**
     * set Local Camera Type
     * @param characteristics characteristics
     * @return set result
     */
    public static boolean setLocalCameraType(SilentCameraCharacteristics characteristics) {
        synchronized (CONTROLLER_SERVICE_LOCK) {
            if (controllerService == null) {
                // Returns true when no service is bound and also when the remote call throws, so
                // only a false answer from the service itself yields false.
                return true;
            }
            try {
                boolean isFront = CameraUtil.isFrontCamera(characteristics);
                String type = isFront ? "front" : "back";
                // In back-for-front capture state the reported type is front, whatever the
                // characteristics say.
                if (AppUtil.isBackForFrontCaptureState()) {
                    type = "front";
                }
                boolean result = controllerService.setLocalCameraType(type);
                Log.debug(TAG, "setLocalCameraType return : " + result);
                return result;
            } catch (RemoteException e) {
                Log.debug(TAG, "setLocalCameraType remote exception: " + CameraUtil.getExceptionMessage(e));
            } catch (BindingNotFoundException e) {
                Log.debug(TAG, "setLocalCameraType exception: " + CameraUtil.getExceptionMessage(e));
            }
            return true;
        }
    }

    /**
     * set remote facing mode
     * @param isFront isFront
     */
    public static void setRemoteFacingType(Boolean isFront) {
        isRemoteFront = isFront;
    }

    /**
     * showDeviceList
     * @param jsonListDevices
     * @param actionService
     */
    public static void showDeviceList(@NonNull String jsonListDevices,
            UserActionService actionService) {
        if (AppUtil.getApplicationContext() == null) {
            Log.warn(TAG, "Application context is null");
            return;
        }

        if (actionService != null) {
            // With a null actionService the device list still opens, only without the 500 ms block
            // on all user actions.
            actionService.insertBarrier(barrierAll);
            mainHandler.postDelayed(
                    () -> actionService.removeBarrier(barrierAll), REMOVE_BARRIER_DELAY);
        }
        KitCameraConnectUtil.showDeviceList(AppUtil.getApplicationContext(), jsonListDevices);
    }

    /**
     * start HmCamera Stream
     */
    public static void startRemoteCameraStream() {
        synchronized (CONTROLLER_SERVICE_LOCK) {
            // Does nothing while unbound; a remote failure is only logged.
            if (controllerService == null) {
                return;
            }

            try {
                Log.debug(TAG, "start remote camera stream");
                controllerService.startHmCameraStream();
            } catch (RemoteException e) {
                Log.warn(TAG, "startRemoteCameraStream occur RemoteException");
            }
        }
    }

    /**
     * switch Distributed Camera
     */
    public static void switchDistributedCamera() {
        // The request goes through onRemoteSwitchBegin, so it is dropped while another switch is
        // in progress; the facing flag passed to the listener is fixed at true.
        DistributedUtil
                .onRemoteSwitchBegin(true, () -> {
                    // The callback may run later, or on another thread, than this call, so the
                    // lock is taken and the service is checked again at that point.
                    synchronized (CONTROLLER_SERVICE_LOCK) {
                        if (controllerService == null) {
                            Log.error(TAG, "controller service is null");
                            return;
                        }

                        try {
                            boolean success = controllerService.startHmCameraStreamWithFacingType();
                            Log.debug(TAG, "switchDistributedCamera " + success);
                        } catch (RemoteException e) {
                            Log.error(TAG, "switchDistributedCamera exception "
                                    + CameraUtil.getExceptionMessage(e));
                        }
                    }
                });
    }

    /**
     * switch Distributed Mode
     * @param isInDistributedMode
     */
    public static void switchDistributedMode(boolean isInDistributedMode) {
        synchronized (CONTROLLER_SERVICE_LOCK) {
            if (controllerService == null) {
                return;
            }
            Log.debug(TAG, "switchDistributedMode: " + isInDistributedMode);
            try {
                controllerService.switchDistributedMode(isInDistributedMode);
                // Leaving distributed mode also unbinds; unbindService takes
                // CONTROLLER_SERVICE_LOCK again, which Java monitors allow on the same thread.
                if (!isInDistributedMode) {
                    unbindService();
                }
            } catch (RemoteException e) {
                Log.warn(TAG, "switchDistributedMode RemoteException " + CameraUtil.getExceptionMessage(e));
            } 
        }
    }

    /**
     * unbind controller service
     * @return whether unbind success
     */
    public static boolean unbindService() {
        synchronized (CONTROLLER_SERVICE_LOCK) {
            // With nothing bound there is nothing to undo, and false is returned.
            if (bindStatus == BIND_STATUS_NONE) {
                return false;
            }

            // Only in BOND is there a service from which to unregister the stored callback; in
            // BINDING just the bind request is withdrawn.
            if (bindStatus == BIND_STATUS_BOND) {
                try {
                    controllerService.unregisterCallback(remoteCallback);
                } catch (RemoteException e) {
                    Log.warn(TAG,
                            "switchDistributedMode RemoteException " + CameraUtil.getExceptionMessage(e));
                }
            } else {
                Log.pass();
            }

            // Runs for both BINDING and BOND, so a pending or live connection is released before
            // the state returns to NONE.
            AppUtil.getContext().unbindService(controllerConn);

            controllerService = null;
            bindStatus = BIND_STATUS_NONE;
            return true;
        }
    }

    /**
     * update Persist
     */
    public static void updatePersist() {
        Log.debug(TAG, "updatePersist");
        synchronized (PERSIST_LOCK) {
            // The mode and the current time are written together; isPersistDistributedMode honours
            // the mode for 900000 ms from this time.
            PreferencesUtil.writePersistMode(16, "com.huawei.camera2.mode.distributedcamera.DistributedPhotoMode", true);
            PreferencesUtil.writeString("persist_on_awhile", "pause_time", String.valueOf(System.currentTimeMillis()));
        }
    }

    /**
     * Connecting moves the state from BINDING to BOND and stores the proxy; disconnecting clears
     * both, so a later bindService can start over.
     */
    private static ServiceConnection controllerConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.debug(TAG, "controllerConn onServiceConnected.");
            synchronized (CONTROLLER_SERVICE_LOCK) {
                // A repeated connect while already in BOND is ignored, keeping the existing proxy
                // and sending no second notification.
                if (bindStatus == BIND_STATUS_BOND) {
                    Log.warn(TAG, "service already connected");
                    return;
                }

                bindStatus = BIND_STATUS_BOND;

                controllerService = IHmCameraControllerInterface.Stub.asInterface(service);

                // The callback runs while CONTROLLER_SERVICE_LOCK is held, so on this thread it
                // can call this class's locked methods, which re-enter the lock.
                if (serviceConnectCallback != null) {
                    serviceConnectCallback.onControllerServiceConnected();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.debug(TAG, "controllerConn onServiceDisconnected");
            synchronized (CONTROLLER_SERVICE_LOCK) {
                controllerService = null;
                bindStatus = BIND_STATUS_NONE;
            }

            // Unlike the connect notification, the disconnect notification runs after the lock has
            // been released.
            if (serviceConnectCallback != null) {
                serviceConnectCallback.onControllerServiceDisconnected();
            }
        }
    };

    /**
     * listener for remote camera connection
     */
    public interface RemoteCameraConnectedListener {
        void onRemoteCameraConnected(Boolean status);
    }

    /**
     * Controller Service listener
     */
    public interface ServiceConnectCallback {
        void onControllerServiceConnected();

        void onControllerServiceDisconnected();
    }

    /**
     * listener for remote camera switched
     */
    public interface RemoteCameraSwitchListener {
        void onRemoteCameraSwitchBegin(boolean isFront, Runnable completeCallback);

        void onRemoteCameraSwitchEnd();
    }

    /**
     * use in connection data
     */
    public static class DistributeConnectionData {
        /**
         * Boxed, so it may carry null; getFront returns it unchanged.
         */
        private Boolean isFront;
        private boolean resetZoom;
        private boolean isExitDistributedMode;

        public DistributeConnectionData(Boolean isFront, boolean resetZoom,
                boolean isExitDistributedMode) {
            this.isFront = isFront;
            this.resetZoom = resetZoom;
            this.isExitDistributedMode = isExitDistributedMode;
        }

        public Boolean getFront() {
            return isFront;
        }

        public boolean isResetZoom() {
            return resetZoom;
        }

        public boolean isExitDistributedMode() {
            return isExitDistributedMode;
        }
    }

    /**
     * Lifts the barrier that blocks all user actions.
     *
     * @param actionService the user action service
     */
    public static void removeBarrierAll(UserActionService actionService) {
        if (actionService != null) {
            // Lifts only the all-actions barrier; a delayed release of it that is still pending on
            // the main handler stays queued.
            actionService.removeBarrier(barrierAll);
        }
    }
}
