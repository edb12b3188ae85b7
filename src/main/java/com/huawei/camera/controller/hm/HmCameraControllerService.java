/*
 * Runs an Android service that picks a camera source for clients, either the local camera or a
 * remote device reached through a VideoCallAdapter, and takes a remote device through connect,
 * service request and stream start. Start intents and binder calls are handed to
 * mControllerHandler's thread, where onSelectCameraDevice chooses between a local switch, a
 * restart from cached services and a full connect. Device-change callbacks from the adapter go to
 * a separate callback thread and are then posted to the controller thread with a per-device token;
 * service-change callbacks are dispatched on the callback thread. Results go to registered clients
 * through hmCameraCallbackHelper and, for broadcast states, to EmcomManagerEx as JSON. Delayed
 * runnables on suicideProcessHandler disconnect the device and end the process after connect
 * timeouts, idle periods or loss of every remote selection.
 */
package com.huawei.camera.controller.hm;

import android.app.AlarmManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.emcom.IConnectCallback;
import android.emcom.IStateNotifyCallback;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.huawei.android.emcom.EmcomManagerEx;
import com.huawei.android.os.BuildEx;
import com.huawei.camera.controller.CaptureFlowUtil;
import com.huawei.camera.controller.ZoomTypeAdapter;
import com.huawei.camera.controller.hm.datareport.ControllerServiceReporterWrap;
import com.huawei.camera.controller.hm.datareport.EventDisconnectFromSinkMsg;
import com.huawei.camera.controller.hm.datareport.EventDisconnectFromSourceMsg;
import com.huawei.camera.controller.hm.datareport.EventStartDeviceServiceFailMsg;
import com.huawei.camera.controller.hm.datareport.EventStartDeviceServiceSuccessMsg;
import com.huawei.camera2.utils.CustUtil;
import com.huawei.camera2.utils.DistributedUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.dmsdpsdk.DMSDPDevice;
import com.huawei.dmsdpsdk.DMSDPDeviceService;
import com.huawei.dmsdpsdk.DMSDPListener;
import com.huawei.dmsdpsdk.videocall.VideoCallAdapter;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bound service that connects the camera to one remote device at a time through the DORVOTIX video
 * call adapter. Connection state lives in mCurrentHmCameraManager and is mostly changed on
 * mControllerHandler's thread. The timers that end the process run on suicideProcessHandler, which
 * uses the main looper.
 */
public class HmCameraControllerService extends Service implements DMSDPListener, VideoCallAdapter.VideoCallAdapterCallback {
    /**
     * The two start-intent actions that handleStartCommand acts on. An intent with any other
     * non-empty action is logged and then dropped without changing any state.
     */
    private static final String ACTION_NOTIFY_CAMERA_STATE = "ACTION_NOTIFY_CAMERA_STATE";
    private static final String ACTION_SET_SELECTED_CAMERA = "ACTION_SET_SELECTED_CAMERA";
    /**
     * Timeouts are in milliseconds. CREATE_DV_ADAPTER_TIMEOUT bounds how long
     * tryCreateDorvotixAdapter blocks waiting for onAdapterGet.
     */
    private static final long CREATE_DV_ADAPTER_TIMEOUT = 10000;
    private static final boolean DEBUG_ENABLE_CACHE_SERVICE = true;
    /**
     * Used only as the tag string of the screen-off alarm that holdWakeLock sets through
     * AlarmManager; no receiver for this action is registered in this class.
     */
    private static final String DISCONNECT_REMOTE_CAMERA_ACTION = "com.huawei.camera.controller.hm.action.DISCONNECT_REMOTE_CAMERA";
    /**
     * Delay of the shutdown timer armed after a disconnect, a failed connect or an unbind with
     * nothing connected. When a later selection is made, startCommand or checkFinishServiceTimeout
     * cancels it.
     */
    private static final long DISCONNECT_RELEASE_TIMEOUT = 5000;
    /**
     * Limit for both the connect step and the service-request step. If the timer fires while the
     * manager is still CONNECTING or REQUESTING_SERVICE, the device is dropped and the process
     * ends.
     */
    private static final long DORVOTIX_CONNECT_TIMEOUT = 60000;
    /**
     * How long tryDisconnectCurrentDevice blocks on disconnectDeviceCondition. Teardown goes ahead
     * after this even if the disconnect callback never arrives.
     */
    private static final long DORVOTIX_DISCONNECT_TIMEOUT = 3000;
    /**
     * 300000 ms is five minutes without a running stream before startIdleTimeout resets the
     * selection and ends the process.
     */
    private static final long IDLE_TIMEOUT_DELAY = 300000;
    /**
     * Shared delay of the screen-off alarm and of the teardown queued when the remote device
     * reports a locked screen.
     */
    private static final long MSG_SCREEN_OFF_DELAY_MS = 60000;
    /**
     * Grace period before shutdown once distributed mode is left or no remote selection is left at
     * all.
     */
    private static final long SWITCH_MODE_DISCONNECT_DELAY = 60000;
    static final String TAG = "HmCameraControllerService";
    /**
     * Read once per process. notifyCameraState reports it as the device id whenever a state is
     * sent for an empty device id, that is, for the local camera.
     */
    private static final String SELF_DEVICE_ID = BuildEx.getUDID();
    /**
     * Each of these tokens marks one family of delayed runnables on suicideProcessHandler, so
     * removeCallbacksAndMessages(token) cancels only that family. The same object is also the
     * monitor that keeps the remove and post of one family from interleaving.
     */
    private final Object dorvotixTimeoutToken = new Object();
    private final Object idleTimeoutToken = new Object();
    private final Object switchDistributedModeToken = new Object();
    /**
     * Held by startDeviceService and onEventDeviceServiceDisplayImage, so the display event cannot
     * set IMAGE_SHOWN while the start call is still storing the service it belongs to.
     */
    private final Object startDeviceServiceLocker = new Object();
    private HmCameraDialogManager dialogManager;
    /**
     * Last device passed in with ACTION_SET_SELECTED_CAMERA. Its facing is the fallback facing in
     * notifyEventCallback, and it feeds the data map sent with each service request.
     */
    private HmCameraDeviceInfo currentManualSelectedDeviceInfo = null;
    /**
     * Set on every selection in onPreSelectCameraDevice, whatever its source. Used for the device
     * name returned to clients and for the success report.
     */
    private HmCameraDeviceInfo currentSelectedDeviceInfo = null;
    private HmCameraDeviceFromType currentDeviceFrom = HmCameraDeviceFromType.NONE;
    /**
     * Selection made from the global device list, persisted under GLOBAL_CAMERA. It is what
     * third-party camera apps stream from, and it keeps the service alive on unbind while it names
     * a remote device.
     */
    HmCameraDeviceInfo globalSelectDeviceInfo = null;
    /**
     * Selection for the built-in camera app. After every selection it is reloaded from storage, so
     * it holds the stored copy rather than the object passed in.
     */
    private HmCameraDeviceInfo hwCameraSelectDeviceInfo = null;
    /**
     * Last event whose code isRecallIgnored does not filter, replayed to a callback when it
     * registers while a connection is in progress. Each new selection clears it.
     */
    private HmCameraEventCallbackPara recallEventCache = null;
    /**
     * Snapshot of what was active before the current selection. It is remote only while a service
     * was started, and onSwitchCameraBegin reports it as the previous camera.
     */
    private HmCameraDeviceInfo lastSelectedDeviceInfo = null;
    DirectHandler mControllerHandler = null;
    private DirectHandler suicideProcessHandler = null;
    private HandlerThread mControllerHandlerThread = null;
    private HmCameraCallbackHelper hmCameraCallbackHelper = new HmCameraCallbackHelper();
    private HmCameraStateManager cameraStateManager = new HmCameraStateManager();
    private DorvotixEventDispatcher dorvotixEventDispatcher = new DorvotixEventDispatcher(this);
    /**
     * Per-device tips code that notifyCameraState sends as errorCode. It is reset to 0 on each new
     * selection and on a shown image, and it is overwritten only by result codes that have an
     * entry in the tips table.
     */
    private ConcurrentHashMap<String, Integer> deviceStatusCodeMap = new ConcurrentHashMap<>();
    /**
     * Plain HashMap, so every access in getTokenByDeviceId synchronizes on the map itself.
     */
    private final HashMap<String, Object> deviceTokenMap = new HashMap<>();
    /**
     * Stops onSwitchCameraBegin from being sent twice during one switch. It is read and cleared on
     * the controller thread.
     */
    private boolean isSwitchingCamera = false;
    /**
     * Device id to type name, filled when a remote device is selected. queryDeviceTypeIdByDeviceId
     * turns it into the type id put into each EmcomManagerEx notification; ids never selected give
     * a null name.
     */
    private ConcurrentHashMap<String, String> deviceTypeMap = new ConcurrentHashMap<>();
    private int hyperTerminalDisplayState = 0;
    /**
     * True while a client is bound, set in onBind and onRebind and cleared in onUnbind. While it
     * is true, performKillSelf releases the connection but leaves the process running.
     */
    private AtomicBoolean isBeenBonded = new AtomicBoolean(false);
    private HmCameraControllerBinderService mBinder = new HmCameraControllerBinderService();
    /**
     * The single active connection, or null. A new connect replaces it, and disconnects, binder
     * death and adapter release set it to null.
     */
    HmCameraManager mCurrentHmCameraManager = null;
    /**
     * Read and replaced only under dorvotixAdapterLocker, apart from the final read in
     * tryCreateDorvotixAdapter. The wrappers below return -15 whenever it is null.
     */
    private VideoCallAdapter mDORVOTIXCallAdapter = null;
    private final Object dorvotixAdapterLocker = new Object();
    /**
     * Closed before an adapter is requested and opened by onAdapterGet, so
     * tryCreateDorvotixAdapter can block on it. While an adapter exists it stays open, and the
     * wait returns at once.
     */
    private ConditionVariable adapterCreateCondition = new ConditionVariable(false);
    /**
     * Closed by tryDisconnectCurrentDevice just before it calls the adapter, and opened from the
     * callback thread once the matching device-change callback with code 102 has been processed.
     */
    private ConditionVariable disconnectDeviceCondition = new ConditionVariable(false);
    private HandlerThread mDORVOTIXCallbackHandlerThread = null;
    /**
     * Separate thread for adapter callbacks. A 102 callback can still open
     * disconnectDeviceCondition while the controller thread is blocked inside
     * tryDisconnectCurrentDevice.
     */
    private Handler mDORVOTIXCallbackHandler = null;
    /**
     * Set when a stop request arrives during CONNECTING or REQUESTING_SERVICE. The next
     * preDoStartSwitchStream reads it and drops that one start instead of streaming.
     */
    private boolean remoteStopStreamMark = false;
    /**
     * Result of CustUtil.isSupportDistributedController in onCreate. When false, onCreate leaves
     * the threads and handlers unset, so every entry point checks this flag before touching them.
     */
    private boolean isEnableServiceConfig = false;
    private EmcomManagerEx mEmcomManagerEx = null;
    /**
     * For connect state 2, the globally selected device is sent a fake disconnect and each
     * selection naming that device is reset to the local camera, followed by the HwCamera
     * selection's device. If the first reset already turned the HwCamera selection local, its id
     * is null and the second step does nothing.
     */
    private IStateNotifyCallback allConnectStateNotifyCallback = new AllConnectStateNotifyCallback((deviceId, connectState) -> {
        Log.info(TAG, "allconnect notify sink connect state change " + SecurityUtil.maskedID(deviceId) + " " + connectState);
        if (connectState == 2) {
            Optional.ofNullable(globalSelectDeviceInfo)
                    .map(HmCameraDeviceInfo::getDeviceId)
                    .ifPresent(id -> {
                        notifyAllConnectFakeDisconnectCallback(id);
                        resetSelectedDeviceInfoToLocalInfo(id);
                    });
            Optional.ofNullable(hwCameraSelectDeviceInfo)
                    .map(HmCameraDeviceInfo::getDeviceId)
                    .ifPresent(this::resetSelectedDeviceInfoToLocalInfo);
        }
    });
    /**
     * Registered for each selected device in registerAllConnectDevice. Calls with an empty
     * argument or a service type other than DistributedCamera are ignored, and the rest of the
     * work is posted to the controller thread.
     */
    private IConnectCallback allConnectConnectCallback = new IConnectCallback.Stub() {
        public void disconnectDevice(String deviceId, String serviceType) {
            if (StringUtil.isEmptyString(deviceId) || StringUtil.isEmptyString(serviceType)) {
                return;
            }
            if (!"DistributedCamera".equals(serviceType)) {
                return;
            }
            if (HmCameraControllerService.this.mControllerHandler != null) {
                HmCameraControllerService.this.mControllerHandler.post(() -> {
                    String currentManagerDeviceId;
                    if (HmCameraControllerService.this.mCurrentHmCameraManager == null) {
                        currentManagerDeviceId = null;
                    } else {
                        currentManagerDeviceId = HmCameraControllerService.this.mCurrentHmCameraManager.getCurrentDeviceId();
                    }
                    ControllerServiceReporterWrap.report(new EventDisconnectFromSourceMsg(5));
                    HmCameraControllerService.this.resetSelectedDeviceInfoToLocalInfo(deviceId);
                    // Only a disconnect for the device currently managed tears anything down.
                    // Setting currentDeviceFrom to HYPER_TERMINAL first makes setProcessData tag
                    // the resulting notifications with that source; for any other id only a fake
                    // disconnect is sent back.
                    if (deviceId.equals(currentManagerDeviceId)) {
                        Log.info(HmCameraControllerService.TAG, "allConnect tryDisconnectCurrentDevice" + SecurityUtil.maskedID(deviceId));
                        HmCameraControllerService.this.currentDeviceFrom = HmCameraDeviceFromType.HYPER_TERMINAL;
                        HmCameraControllerService.this.tryDisconnectCurrentDevice();
                        return;
                    }
                    Log.info(HmCameraControllerService.TAG, "allConnect disconnect device id not match");
                    HmCameraControllerService.this.notifyAllConnectFakeDisconnectCallback(deviceId);
                });
            }
        }
    };
    /**
     * Volatile because setLocalCameraType writes it on a binder thread while the controller thread
     * reads it when local selections are built.
     */
    private volatile HmCameraFacingType localCameraFacingType = HmCameraFacingType.BACK;
    /**
     * Set by a HwCamera selection or by switchDistributedMode. isStreamingSupport needs it before
     * the built-in camera app may stream from a remote device.
     */
    private volatile boolean isEntryDistributedMode = false;
    /**
     * Set when the screen-off alarm tore the connection down. While it is set, each screen-on
     * shows the confirm-disconnect dialog for the global selection.
     */
    boolean isReleaseDorvotixByScreenOff = false;
    /**
     * Marks the delayed sink-screen-lock teardown on mControllerHandler. The teardown is dropped
     * when the screen unlocks and whenever a new device is selected.
     */
    private final Object sinkScreenStatusChangeToken = new Object();
    /**
     * Screen off arms the disconnect alarm only while a connection exists, and screen on cancels
     * it. The alarm therefore fires only if the screen stays off for the whole delay.
     */
    private BroadcastReceiver screenStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            Log.info(HmCameraControllerService.TAG, "screenStatusReceiver intent action is " + action);
            if ("android.intent.action.SCREEN_OFF".equals(action)) {
                HmCameraControllerService.this.onActionScreenOff();
            } else if ("android.intent.action.SCREEN_ON".equals(action)) {
                HmCameraControllerService.this.freeWakeLock();
                if (HmCameraControllerService.this.isReleaseDorvotixByScreenOff) {
                    HmCameraControllerService.this.dialogManager.showConfirmDisconnectDialog(HmCameraControllerService.this.globalSelectDeviceInfo);
                }
            }
        }
    };
    /**
     * Called on mControllerHandler, which holdWakeLock passes to AlarmManager. The persisted
     * selections are cleared even when nothing was connected, and the process is then ended
     * through killSelf on the main looper.
     */
    private final AlarmManager.OnAlarmListener mDisconnectAlarmListener = () -> {
        Log.info(TAG, "ACTION_SCREEN_OFF in handler");
        if (mCurrentHmCameraManager != null && mCurrentHmCameraManager.getManagerState() != HmCameraManager.ManagerState.CONNECT_NONE) {
            Log.info(TAG, "current disconnect and release DORVOTIX because of screen off!");
            ControllerServiceReporterWrap.report(new EventDisconnectFromSourceMsg(3));
            tryDisconnectCurrentDevice();
            updateDorvotixAdapter(null);
            isReleaseDorvotixByScreenOff = true;
        }
        HmCameraStorageUtil.clearCameraSelectedCameraInfo(this, HmCameraStorageUtil.SelectedFrom.HW_CAMERA);
        HmCameraStorageUtil.clearCameraSelectedCameraInfo(this, HmCameraStorageUtil.SelectedFrom.GLOBAL_CAMERA);
        killSelf(suicideProcessHandler);
        freeWakeLock();
    };

    private void actionNotifyCameraState(Intent intent) {
        if (intent == null) {
            Log.warn(TAG, "actionNotifyCameraState intent is null");
            return;
        }
        // onCameraStateChanged reports whether the intent changed the tracked camera state. The
        // open and close branches run only on a change, but the check for remaining remote
        // selections at the end runs for every intent.
        boolean stateChanged = cameraStateManager.onCameraStateChanged(intent, this);
        // activeWithoutStream is 1 when the camera is active but no manager exists or the manager
        // is not streaming. The open branch is then taken even though the camera is not in its
        // opening state.
        int activeWithoutStream = 0;
        int noRemoteGlobal = 1;
        if (stateChanged) {
            if (cameraStateManager.isCameraActive()) {
                HmCameraManager hmCameraManager = mCurrentHmCameraManager;
                if (hmCameraManager == null || hmCameraManager.isStateNotStream()) {
                    activeWithoutStream = 1;
                }
            }
            // On open, the idle timer stops and a third-party app reapplies the global selection.
            // The built-in app, in distributed mode with a remote selection, restarts its stream
            // through the binder method, which posts onSelectCameraDevice back onto this thread.
            if (cameraStateManager.isCameraOnOpen() || activeWithoutStream != 0) {
                cancelIdleTimeout();
                if (!cameraStateManager.isHwCamera()) {
                    onThirdCameraAppActive();
                }
                if (isEntryDistributedMode && hwCameraSelectDeviceInfo != null) {
                    if (hwCameraSelectDeviceInfo.getDeviceType() != HmCameraDeviceType.SELF) {
                        mBinder.startHmCameraStream();
                    }
                }
            }
            // On close, any running service is stopped, so the manager falls back to CONNECTED.
            // Only the built-in app arms the five-minute idle timer here.
            if (cameraStateManager.isCameraClosed()) {
                Optional.ofNullable(mCurrentHmCameraManager)
                        .map(HmCameraManager::getDorvotixDeviceService)
                        .ifPresent(this::doStopSwitchStream);
                if (cameraStateManager.isHwCamera()) {
                    startIdleTimeout();
                }
            }
        }
        // noRemoteGlobal is 1 when there is no remote global selection, and noRemoteHwCamera is 1 when there is no remote
        // HwCamera selection. When both are 1, nothing needs the service and a 60 s shutdown timer
        // starts.
        if (globalSelectDeviceInfo != null && globalSelectDeviceInfo.getDeviceType() != HmCameraDeviceType.SELF) {
            noRemoteGlobal = 0;
        }
        int noRemoteHwCamera = (hwCameraSelectDeviceInfo == null || hwCameraSelectDeviceInfo.getDeviceType() == HmCameraDeviceType.SELF) ? 1 : 0;
        if (noRemoteGlobal != 0 && noRemoteHwCamera != 0) {
            startFinishServiceTimeRecord(SWITCH_MODE_DISCONNECT_DELAY, KillSelfType.NO_BUSINESS);
        }
    }

    private void actionSetSelectedCamera(Intent intent) {
        HmCameraDeviceInfo createDeviceInfoFromIntent = HmCameraDeviceInfo.createDeviceInfoFromIntent(intent);
        Log.info(TAG, String.format(Locale.ENGLISH, "actionSetSelectedCamera deviceis:%s", createDeviceInfoFromIntent));
        HmCameraDeviceFromType fromType = createDeviceInfoFromIntent.getFromType();
        Log.info(TAG, "device from:" + fromType);
        createDeviceInfoFromIntent.setFromType(fromType);
        // A HwCamera selection enters distributed mode. A global-list selection leaves the mode as
        // it is.
        if (fromType == HmCameraDeviceFromType.HW_CAMERA) {
            isEntryDistributedMode = true;
        }
        currentManualSelectedDeviceInfo = createDeviceInfoFromIntent;
        // Persisted before onSelectCameraDevice runs, so the selection fields that
        // isStreamingSupport and resetSelectedDeviceInfoToLocalInfo read already name the new
        // device.
        updateSelectedDeviceInfo(currentManualSelectedDeviceInfo);
        DistributedUtil.setJumpMark(getApplicationContext(), currentManualSelectedDeviceInfo.getDeviceType() != HmCameraDeviceType.SELF);
        onSelectCameraDevice(currentManualSelectedDeviceInfo);
    }

    /**
     * Sends SYNCHRONIZING with a JSON message telling whether each of the two selections is
     * remote. If building the JSON throws, the state goes out without a message.
     */
    private void callbackSimpleConnectStateChangeOnLock(String deviceId) {
        HmSimpleStateData hmSimpleStateData = new HmSimpleStateData(deviceId, HmSimpleCameraDeviceConnectState.SYNCHRONIZING, mCurrentHmCameraManager.getHmCameraFacingType(), false);
        try {
            hmSimpleStateData.setDataMsg(new JSONObject()
                    .put("SELECT_DEVICE_FROM_HW_CAMERA", HmCameraControllerServiceUtils.isRemoteDevice(hwCameraSelectDeviceInfo))
                    .put("SELECT_DEVICE_FROM_HYPER_TERMINAL", HmCameraControllerServiceUtils.isRemoteDevice(globalSelectDeviceInfo))
                    .toString());
        } catch (JSONException ignore) {
            Log.pass();
        }
        onSimpleConnectStateChange(hmSimpleStateData);
    }

    private void cancelDorvotixTimeRecord() {
        Log.info(TAG, "cancelDorvotixTimeRecord");
        // Synchronized on the same token that startDorvotixTimeRecord holds, so a cancel cannot
        // fall between that method's remove and its post. After onDestroy nulls the handler, the
        // cancel does nothing.
        synchronized (dorvotixTimeoutToken) {
            if (suicideProcessHandler != null) {
                suicideProcessHandler.removeCallbacksAndMessages(dorvotixTimeoutToken);
            }
        }
    }

    private void cancelFinishServiceTimeRecord() {
        Log.info(TAG, "cancelFinishServiceTimeRecord");
        synchronized (switchDistributedModeToken) {
            if (suicideProcessHandler == null) {
                return;
            }
            suicideProcessHandler.removeCallbacksAndMessages(switchDistributedModeToken);
        }
    }

    private void cancelIdleTimeout() {
        synchronized (idleTimeoutToken) {
            if (suicideProcessHandler != null) {
                Log.info(TAG, "cancelIdleTimeout");
                suicideProcessHandler.removeCallbacksAndMessages(idleTimeoutToken);
            }
        }
    }

    /**
     * A remote selection stops both the shutdown and the idle timers. A local selection from the
     * global list arms the 60 s shutdown. A local selection from the built-in app leaves the
     * timers as they are.
     */
    private void checkFinishServiceTimeout(HmCameraDeviceInfo hmCameraDeviceInfo) {
        if (hmCameraDeviceInfo.getDeviceType() != HmCameraDeviceType.SELF) {
            cancelFinishServiceTimeRecord();
            cancelIdleTimeout();
        } else if (HmCameraControllerServiceUtils.isSelectDeviceInGlobalHiPlayList(hmCameraDeviceInfo.getFromType(), cameraStateManager)) {
            startFinishServiceTimeRecord(SWITCH_MODE_DISCONNECT_DELAY, KillSelfType.SELECT_SELF_IN_HYPER_TERMINAL);
        }
    }

    private boolean checkServiceSupportDistributedCamera(DMSDPDeviceService dorvoTixDeviceService) {
        if (DorvotixServiceUtil.isSupportDistributedCamera(dorvoTixDeviceService)) {
            return true;
        }
        // The failure is reported three ways. onDeviceServiceChange feeds code 231 back through
        // the callback-thread pipeline, where it is dropped unless the service's e() is 1.
        cancelDorvotixTimeRecord();
        Log.warn(TAG, "current is not support distributeCamera");
        String m = dorvoTixDeviceService.a();
        onConnectStateChange(m, HmCameraDeviceConnectState.SERVICE_CAMERA_START_FAIL);
        onSimpleConnectStateChange(m, HmSimpleCameraDeviceConnectState.SYNCHRONIZE_FAIL, mCurrentHmCameraManager.getHmCameraFacingType(), false);
        onDeviceServiceChange(dorvoTixDeviceService, 231, null);
        return false;
    }

    /**
     * Every adapter call is made under dorvotixAdapterLocker, so it cannot race with
     * updateDorvotixAdapter releasing the adapter. When there is no adapter, the call returns -15.
     */
    private int connectDorvotixDevice(DMSDPDevice dorvoTixDevice) {
        // Every adapter call is wrapped the same way, holding dorvotixAdapterLocker for the whole
        // call, so the adapter cannot be released with t() while a call is running.
        synchronized (dorvotixAdapterLocker) {
            VideoCallAdapter videoCallAdapter = mDORVOTIXCallAdapter;
            if (videoCallAdapter == null) {
                return -15;
            }
            return videoCallAdapter.p(dorvoTixDevice);
        }
    }

    /**
     * Callers treat any result other than 0, including -15 for a missing adapter and a null
     * device, as a failed disconnect.
     */
    private int disconnectDorvotixDevice(DMSDPDevice dorvoTixDevice) {
        synchronized (dorvotixAdapterLocker) {
            VideoCallAdapter videoCallAdapter = mDORVOTIXCallAdapter;
            if (videoCallAdapter == null) {
                return -15;
            }
            return videoCallAdapter.r(dorvoTixDevice);
        }
    }

    /**
     * Does nothing while the manager is CONNECT_NONE. For a HwCamera source it cancels the 5 s
     * shutdown that a successful tryDisconnectCurrentDevice has just armed, so the process stays
     * up for the local camera.
     */
    private void disconnectOnSelectSelf(HmCameraDeviceFromType hmCameraDeviceFromType) {
        if (mCurrentHmCameraManager.getManagerState() != HmCameraManager.ManagerState.CONNECT_NONE) {
            tryDisconnectCurrentDevice();
            if (hmCameraDeviceFromType == HmCameraDeviceFromType.HW_CAMERA) {
                cancelFinishServiceTimeRecord();
            }
            ControllerServiceReporterWrap.report(new EventDisconnectFromSourceMsg(1));
        }
    }

    /**
     * Entry for starting a stream on a requested or cached service. The same device and service id
     * is reported as started without calling the adapter. A different service is stopped first,
     * and the new one starts only if isStreamingSupport allows it.
     */
    private void doStartSwitchStream(DMSDPDeviceService dorvoTixDeviceService) {
        if (!preDoStartSwitchStream(dorvoTixDeviceService)) {
            return;
        }
        // The service-state flag is set to busy, meaning false, before switching. It is set back
        // to true once a simple state reaches a final value, in freeDorvotixServiceBySimpleState.
        HmCameraFacingType facingType = HmCameraFacingType.getFacingType(dorvoTixDeviceService);
        updateDorvotixServiceState(false, facingType);
        if (lastSelectedDeviceInfo != null) {
            onSwitchCameraBegin(lastSelectedDeviceInfo.getDeviceId(), lastSelectedDeviceInfo.getFacingType(), dorvoTixDeviceService.a(), facingType);
        }
        String a = dorvoTixDeviceService.a();
        onConnectStateChange(a, HmCameraDeviceConnectState.SERVICE_CAMERA_STARTING);
        DMSDPDeviceService dorvotixDeviceService = mCurrentHmCameraManager.getDorvotixDeviceService();
        if (dorvotixDeviceService != null) {
            // Same device id a() and same service id d() means the service is already running. The
            // manager still walks STARTING_SERVICE then STARTED_SERVICE, so its state listener
            // sees the usual order.
            if (dorvotixDeviceService.a().equals(a) && dorvotixDeviceService.d().equals(dorvoTixDeviceService.d())) {
                Log.info(TAG, "start on the same device and service!");
                mCurrentHmCameraManager.setManagerState(HmCameraManager.ManagerState.STARTING_SERVICE);
                mCurrentHmCameraManager.setManagerState(HmCameraManager.ManagerState.STARTED_SERVICE);
                onSimpleConnectStateChange(a, HmSimpleCameraDeviceConnectState.SYNCHRONIZE_SUCCESS, mCurrentHmCameraManager.getHmCameraFacingType(), false);
                onConnectStateChange(a, HmCameraDeviceConnectState.SERVICE_CAMERA_STARTED);
                onConnectStateChange(a, HmCameraDeviceConnectState.SERVICE_START);
                return;
            }
            // The previous service is stopped and cleared before the new one starts, so only one
            // service per manager is running at a time.
            androidx.activity.result.MessageLog.debugInt("stopDeviceService in before start service,result is ", stopDorvotixDeviceService(dorvotixDeviceService), TAG);
            mCurrentHmCameraManager.setDorvotixDeviceService(null);
        }
        // Without streaming support, for example a closed camera or a local selection, the flow
        // ends at SYNCHRONIZE_SELECT_SUCCESS. That final simple state also marks the service free
        // again.
        if (isStreamingSupport()) {
            startDeviceService(dorvoTixDeviceService, a);
            return;
        }
        Log.warn(TAG, "doStartSwitchStream camera state is not support streaming");
        onSimpleConnectStateChange(a, HmSimpleCameraDeviceConnectState.SYNCHRONIZE_SELECT_SUCCESS, mCurrentHmCameraManager.getHmCameraFacingType(), false);
        onConnectStateChange(a, HmCameraDeviceConnectState.SERVICE_SELECT_SUCCESS_BUT_NOT_START);
    }

    /**
     * The stop outcome changes only the connect-state code that is reported. In either case the
     * manager returns to CONNECTED, its service is cleared and SYNCHRONIZE_SELECT_SUCCESS is sent.
     */
    private void doStopSwitchStream(DMSDPDeviceService dorvoTixDeviceService) {
        Log.info(TAG, "doStopSwitchStream");
        if (dorvoTixDeviceService == null) {
            Log.warn(TAG, "doStopSwitchStream service is null");
            return;
        }
        cancelDorvotixTimeRecord();
        String a = dorvoTixDeviceService.a();
        onConnectStateChange(a, HmCameraDeviceConnectState.SERVICE_CAMERA_STOPPING);
        int stopDorvotixDeviceService = stopDorvotixDeviceService(dorvoTixDeviceService);
        Log.info(TAG, "doStopSwitchStream result is " + stopDorvotixDeviceService);
        HmCameraUxUtil.controlCapsuleDisplay(this, false);
        mCurrentHmCameraManager.setManagerState(HmCameraManager.ManagerState.CONNECTED);
        onSimpleConnectStateChange(a, HmSimpleCameraDeviceConnectState.SYNCHRONIZE_SELECT_SUCCESS, HmCameraFacingType.getFacingType(dorvoTixDeviceService), false);
        mCurrentHmCameraManager.setDorvotixDeviceService(null);
        if (stopDorvotixDeviceService == 0) {
            Log.info(TAG, Log.Domain.WKF, "stopSwitchStream success");
            onConnectStateChange(a, HmCameraDeviceConnectState.SERVICE_CAMERA_STOPPED);
            return;
        }
        Log.warn(TAG, Log.Domain.WKF, "doStopSwitchStream start result code is unknown: " + stopDorvotixDeviceService);
        onConnectStateChange(a, HmCameraDeviceConnectState.SERVICE_CAMERA_STOP_FAIL);
    }

    /**
     * Runs run only when the current manager holds a service whose id d() equals the given
     * service's id. With no manager or no service nothing runs, so reports about stale services
     * are skipped.
     */
    private void executeIfServiceMatchCurrentState(DMSDPDeviceService dorvotixDeviceService, Runnable run) {
        Optional.ofNullable(mCurrentHmCameraManager)
                .map(HmCameraManager::getDorvotixDeviceService)
                .map(DMSDPDeviceService::d)
                .ifPresent(id -> runIfServiceIdMatches(dorvotixDeviceService, run, id));
    }

    /**
     * The process is killed at once with its own pid. The device-state subscriber is unregistered
     * here directly instead of being left to later cleanup.
     */
    private void forceRelease() {
        Log.info(TAG, "forceRelease");
        EmcomManagerEx emcomManagerEx = mEmcomManagerEx;
        if (emcomManagerEx != null) {
            emcomManagerEx.unRegisterDeviceStateSubscriberCb();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Any final simple state, whether success, select-success or fail, marks the DORVOTIX service as
     * free again.
     */
    private void freeDorvotixServiceBySimpleState(HmSimpleCameraDeviceConnectState hmSimpleCameraDeviceConnectState, HmCameraFacingType hmCameraFacingType) {
        switch (hmSimpleCameraDeviceConnectState) {
            case SYNCHRONIZE_SUCCESS:
            case SYNCHRONIZE_SELECT_SUCCESS:
            case SYNCHRONIZE_FAIL:
                updateDorvotixServiceState(true, hmCameraFacingType);
                return;
            default:
                Log.pass();
        }
    }

    /**
     * Cancels only the pending screen-off alarm; when no AlarmManager is returned it does nothing.
     */
    final void freeWakeLock() {
        Object systemService = getSystemService(Context.ALARM_SERVICE);
        AlarmManager alarmManager = systemService instanceof AlarmManager ? (AlarmManager)systemService : null;
        if(alarmManager == null) {
            return;
        }
        alarmManager.cancel(mDisconnectAlarmListener);
    }

    /**
     * Creates one token per device id on first use and returns the same object afterwards.
     * removeCallbacksAndMessages with it therefore drops every queued event for that device. An
     * empty id gives no token.
     */
    private Optional<Object> getTokenByDeviceId(String deviceId) {
        if (StringUtil.isEmptyString(deviceId)) {
            return Optional.empty();
        }
        synchronized (deviceTokenMap) {
            return Optional.of(deviceTokenMap.computeIfAbsent(deviceId, HmCameraControllerService::createDeviceToken));
        }
    }

    /**
     * Runs on the controller thread. ACTION_NOTIFY_CAMERA_STATE updates camera state and timers,
     * while ACTION_SET_SELECTED_CAMERA persists and selects a device.
     */
    private void handleStartCommand(@NonNull Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (StringUtil.isEmptyString(action)) {
            Log.warn(TAG, "start command intent action is empty");
            return;
        }
        Log.info(TAG, "start command intent action is " + action);
        if (!action.equals(ACTION_NOTIFY_CAMERA_STATE)) {
            if (action.equals(ACTION_SET_SELECTED_CAMERA)) {
                actionSetSelectedCamera(intent);
            }
        } else {
            actionNotifyCameraState(intent);
        }
    }

    /**
     * The old alarm is cancelled before the new one is set, so repeated screen-offs keep a single
     * alarm. RTC_WAKEUP fires even while asleep: screen off at time T fires at T plus 60000 ms,
     * unless screen-on cancels it first.
     */
    private void holdWakeLock() {
        Object systemService = getSystemService(Context.ALARM_SERVICE);
        AlarmManager alarmManager = systemService instanceof AlarmManager ? (AlarmManager)systemService : null;
        if (alarmManager == null) {
            return;
        }
        alarmManager.cancel(mDisconnectAlarmListener);
        alarmManager.set(AlarmManager.RTC_WAKEUP,System.currentTimeMillis() + MSG_SCREEN_OFF_DELAY_MS,DISCONNECT_REMOTE_CAMERA_ACTION,mDisconnectAlarmListener,mControllerHandler);
    }

    /**
     * Compares the callback's device id with b() of the manager's device. With no manager or no
     * device it returns false.
     */
    private boolean isCurrentMatchCallbackDevice(String deviceId) {
        DMSDPDevice orElse = Optional.ofNullable(mCurrentHmCameraManager)
                .map(HmCameraManager::getDorvotixDevice)
                .orElse(null);
        if (orElse == null || !deviceId.equals(orElse.b())) {
            Log.warn(TAG, "current device is not match callback device");
            return false;
        }
        return true;
    }

    private boolean isDorvotixAdapterExist() {
        boolean exists;
        synchronized (dorvotixAdapterLocker) {
            exists = mDORVOTIXCallAdapter != null;
        }
        return exists;
    }

    /**
     * When the feature is off the service stops itself at once. onBind then returns null and
     * preStartCommand and onStartCommand skip all work.
     */
    private boolean isUnableServiceConfig() {
        if (!isEnableServiceConfig) {
            Log.warn(TAG, "isEnableServiceConfig is false");
            stopSelf();
            return true;
        }
        return false;
    }

    /**
     * Runs the kill inline when there is no handler or when already on the handler's thread, and
     * posts it otherwise. suicideProcessHandler uses the main looper, so kills end up on the main
     * thread.
     */
    private void killSelf(Handler handler) {
        Runnable runnable = this::performKillSelf;
        if (handler == null || handler.getLooper().getThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    /**
     * serviceId is the current service's id taken by the caller, so it is never null here. Only
     * the passed service's id is compared.
     */
    public static void runIfServiceIdMatches(DMSDPDeviceService dorvotixDeviceService, Runnable run, String serviceId) {
        if (serviceId.equals(dorvotixDeviceService.d())) {
            run.run();
        }
    }

    /**
     * Runs on the controller thread after the last client unbinds: unless a remote device is
     * selected globally or connected, the shutdown timer starts. The condition is opened once
     * this decision is made, after the messages already queued.
     */
    static void killSelfOnUnbind(HmCameraControllerService service, ConditionVariable condition) {
        if (service.globalSelectDeviceInfo != null
                && service.globalSelectDeviceInfo.getDeviceType() != HmCameraDeviceType.SELF) {
            Log.info(TAG, "global selected device,don't kill self");
            condition.open();
            return;
        }
        if (service.mCurrentHmCameraManager != null
                && service.mCurrentHmCameraManager.getHmCameraDeviceType() != HmCameraDeviceType.SELF) {
            Log.info(TAG, "current is connecting,don't kill self");
        } else {
            service.startFinishServiceTimeRecord(DISCONNECT_RELEASE_TIMEOUT, KillSelfType.UN_BIND_WITH_NO_CONNECT);
        }
        service.mControllerHandler.post(condition::open);
    }

    /**
     * Ends the process of the given controller service; posted by callers that defer the kill.
     */
    public static void performKillSelf(HmCameraControllerService service) {
        service.performKillSelf();
    }

    /**
     * Stops the switch stream of the given device service on the given controller service.
     */
    static void stopSwitchStreamForService(HmCameraControllerService service, DMSDPDeviceService deviceService) {
        service.doStopSwitchStream(deviceService);
    }

    /**
     * Resets the selected camera info that names the given device back to the local camera.
     */
    static void resetSelectedDeviceInfoToLocal(HmCameraControllerService service, String deviceId) {
        service.resetSelectedDeviceInfoToLocalInfo(deviceId);
    }

    /**
     * Only identity matters: each token is a fresh Object, used as the message token for one
     * device's queued events.
     */
    private static Object createDeviceToken(String deviceId) {
        return new Object();
    }

    /**
     * The connection and adapter are released first, even when the kill is then skipped because a
     * client is bound or a dialog is showing. A skipped kill for the dialog is retried on confirm,
     * but only if no new adapter has been created by then.
     */
    private void performKillSelf() {
        tryDisconnectCurrentDevice();
        updateDorvotixAdapter(null);
        if (isBeenBonded.get()) {
            Log.info(TAG, "current is been bonded don't kill self");
            return;
        }
        HmCameraDialogManager hmCameraDialogManager = dialogManager;
        if (hmCameraDialogManager != null && hmCameraDialogManager.isShownDialog()) {
            Log.info(TAG, "dialog is shown don't kill self");
            dialogManager.setOnConfirmDisconnectListener(() -> {
                if (isDorvotixAdapterExist()) {
                    return;
                }
                killSelf(suicideProcessHandler);
            });
            return;
        }
        stopForeground(true);
        stopSelf();
        forceRelease();
    }

    /**
     * Runs on the controller thread. The status code is recorded for any device. Only an event for
     * the current device goes to dorvotixEventDispatcher with the manager's facing; other devices
     * get only a client event with the fallback facing.
     */
    private void onDeviceChangeInLooperHelper(DMSDPDevice dorvoTixDevice, int resultCode, Map<String, Object> map, String deviceId) {
        Log.info(TAG, String.format(Locale.ENGLISH, "mControllerHandler dorvotixDevice is:%s,resultCode is:%d,map is:%s", dorvoTixDevice, Integer.valueOf(resultCode), map));
        updateDeviceStatusCodeMap(deviceId, resultCode);
        if (isCurrentMatchCallbackDevice(deviceId)) {
            notifyEventCallback(deviceId, resultCode, Optional.ofNullable(mCurrentHmCameraManager).map(HmCameraManager::getHmCameraFacingType).orElse(null));
            if (!dorvotixEventDispatcher.dispatchDeviceEvent(dorvoTixDevice, resultCode, map)) {
                Log.info(TAG, Log.Domain.WKF, "onDeviceChange unhandled event" + dorvoTixDevice + " int " + resultCode + " map" + map);
                return;
            }
            return;
        }
        notifyEventCallback(deviceId, resultCode, null);
    }

    private void localCameraConnect(String facingName) {
        hmCameraCallbackHelper.callbackEvent("localCameraConnect", callback -> callback.localCameraConnect(facingName));
    }

    /**
     * Called when the connect call itself fails. The manager is dropped at once. Result -5 is
     * recorded as code 128 and any other as 103, each mapped through the tips table before
     * storage, and clients get SYNCHRONIZE_FAIL and event 103.
     */
    private void notifyAllConnectFailState(int i, DMSDPDevice dorvoTixDevice, HmCameraFacingType hmCameraFacingType) {
        HmCameraManager hmCameraManager = mCurrentHmCameraManager;
        if (hmCameraManager != null) {
            hmCameraManager.setManagerState(HmCameraManager.ManagerState.CONNECT_NONE);
            mCurrentHmCameraManager = null;
        }
        if (i == -5) {
            updateDeviceStatusCodeMap(dorvoTixDevice.b(), 128);
        } else {
            updateDeviceStatusCodeMap(dorvoTixDevice.b(), 103);
        }
        onSimpleConnectStateChange(dorvoTixDevice.b(), HmSimpleCameraDeviceConnectState.SYNCHRONIZE_FAIL, hmCameraFacingType, false);
        onEventCallback(dorvoTixDevice.b(), hmCameraFacingType, 103);
    }

    /**
     * Sends EmcomManagerEx a synthetic connected state, 2, for a device. Like the disconnect
     * variant with 0, it is posted through hmCameraCallbackHelper so it keeps its order with the
     * other notifications.
     */
    final void notifyAllConnectFakeConnectedCallback(String deviceId) {
        if (StringUtil.isEmptyString(deviceId)) {
            Log.warn(TAG, "notifyAllConnectFakeConnectedCallback deviceId is null");
        } else {
            this.hmCameraCallbackHelper.post(() -> HmCameraControllerServiceUtils.notifyToAllConnect(mEmcomManagerEx, deviceId, queryDeviceTypeIdByDeviceId(deviceId), 2));
        }
    }

    private void notifyAllConnectFakeDisconnectCallback(String deviceId) {
        if (StringUtil.isEmptyString(deviceId)) {
            Log.warn(TAG, "notifyAllConnectFakeDisconnectCallback deviceId is null");
        } else {
            this.hmCameraCallbackHelper.post(() -> HmCameraControllerServiceUtils.notifyToAllConnect(mEmcomManagerEx, deviceId, queryDeviceTypeIdByDeviceId(deviceId), 0));
        }
    }

    /**
     * Builds the JSON payload for EmcomManagerEx. Remote devices get process and error state from
     * setProcessData. The payload is sent before its ids are masked, and the same object is masked
     * only for the log line.
     */
    private void notifyCameraState(String deviceId, int stateCode, String facingName, boolean isSelfDevice) {
        if (mEmcomManagerEx != null) {
            boolean isEmpty = StringUtil.isEmptyString(deviceId);
            HmCameraNotifyAllConnectData hmCameraNotifyAllConnectData = new HmCameraNotifyAllConnectData(isEmpty ? SELF_DEVICE_ID : deviceId, queryDeviceTypeIdByDeviceId(deviceId), System.currentTimeMillis());
            hmCameraNotifyAllConnectData.setConnectDeviceId(deviceId);
            hmCameraNotifyAllConnectData.setConnectDeviceState(stateCode);
            hmCameraNotifyAllConnectData.setConnectDeviceFacing(facingName);
            // Example: a remote SYNCHRONIZE_FAIL gives processState 0. A stored code of 8009 or
            // 8014 is then reset and sent as 0, while any other stored code is sent as errorCode.
            // A success state, processState 2, resets the code to 0 first.
            if (!isEmpty && !isSelfDevice) {
                setProcessData(deviceId, stateCode, hmCameraNotifyAllConnectData);
                int processState = hmCameraNotifyAllConnectData.getProcessState();
                if (processState == 2) {
                    this.deviceStatusCodeMap.put(deviceId, 0);
                }
                int intValue = this.deviceStatusCodeMap.getOrDefault(deviceId, 0).intValue();
                if (processState == 0 && (intValue == 8009 || intValue == 8014)) {
                    this.deviceStatusCodeMap.put(deviceId, 0);
                    intValue = 0;
                }
                hmCameraNotifyAllConnectData.setErrorCode(intValue);
            }
            Gson gson2 = new Gson();
            String json = gson2.toJson(hmCameraNotifyAllConnectData);
            this.mEmcomManagerEx.notifyDeviceConnectState(deviceId, "DistributedCamera", json);
            hmCameraNotifyAllConnectData.setConnectDeviceId(SecurityUtil.maskedID(hmCameraNotifyAllConnectData.getConnectDeviceId()));
            hmCameraNotifyAllConnectData.setDeviceId(SecurityUtil.maskedID(hmCameraNotifyAllConnectData.getDeviceId()));
            hmCameraNotifyAllConnectData.setNetworkId(SecurityUtil.maskedID(hmCameraNotifyAllConnectData.getNetworkId()));
            ZoomTypeAdapter.logConcatenated("mEmcomManagerEx notifyCameraState json data is:", gson2.toJson(hmCameraNotifyAllConnectData), TAG);
            return;
        }
        Log.warn(TAG, "mEmcomManagerEx notifyCameraState mEmcomManagerEx is null");
    }

    /**
     * A null facing falls back to the manual selection's facing, or to BACK when nothing was
     * selected by intent.
     */
    private void notifyEventCallback(String deviceId, int eventCode, HmCameraFacingType hmCameraFacingType) {
        if (hmCameraFacingType == null) {
            HmCameraDeviceInfo hmCameraDeviceInfo = this.currentManualSelectedDeviceInfo;
            hmCameraFacingType = hmCameraDeviceInfo != null ? hmCameraDeviceInfo.getFacingType() : HmCameraFacingType.BACK;
        }
        onEventCallback(deviceId, hmCameraFacingType, eventCode);
    }

    /**
     * Arms the alarm only while a connection is past CONNECT_NONE, so screen-off with nothing
     * connected leaves no alarm behind.
     */
    final void onActionScreenOff() {
        HmCameraManager hmCameraManager = mCurrentHmCameraManager;
        if (hmCameraManager == null || hmCameraManager.getManagerState() == HmCameraManager.ManagerState.CONNECT_NONE) {
            Log.info(TAG, "onActionScreenOff on not connect device");
        } else {
            holdWakeLock();
        }
    }

    private void onConnectStateChange(String deviceId, int state) {
        hmCameraCallbackHelper.callbackEvent("onConnectStateChange", callback -> callback.onConnectStateChange(deviceId, state));
    }

    private void onConnectStateChange(String deviceId, HmCameraDeviceConnectState hmCameraDeviceConnectState) {
        onConnectStateChange(deviceId, hmCameraDeviceConnectState.getStateCode());
    }

    // Posted with a per-device token so pending events can be removed when a device is selected again
    private void onDeviceChangeInLooper(DMSDPDevice dorvoTixDevice, int i, Map<String, Object> map) {
        Log.info(TAG, String.format(Locale.ENGLISH, "onDeviceChangeInLooper dorvotixDevice is:%s,resultCode is:%d,map is:%s", dorvoTixDevice, Integer.valueOf(i), map));
        String b = dorvoTixDevice.b();
        Object orElse = getTokenByDeviceId(b).orElse(null);
        if (orElse == null) {
            Log.warn(TAG, "get token is null device id is:" + b);
        } else {
            // postDelayed with delay 0 is the Handler call that attaches a token to a Runnable.
            // onPreSelectCameraDevice can then remove this device's queued events.
            mControllerHandler.postDelayed(() -> onDeviceChangeInLooperHelper(dorvoTixDevice, i, map, b), orElse, 0L);
        }
    }

    /**
     * Runs on the callback thread, not the controller thread. Without a manager the event is
     * dropped. Code 201 is dispatched but not sent to clients or stored for replay.
     */
    private void onDeviceServiceChangeInLooper(@NonNull DMSDPDeviceService dorvotixDeviceService, int i, Map<String, Object> map) {
        Log.info(TAG, String.format(Locale.ENGLISH, "onDeviceServiceChangeInLooper->dorvotixDeviceService:%s,serviceChangeCode:%d,map:%s", dorvotixDeviceService, Integer.valueOf(i), map));
        if (mCurrentHmCameraManager == null) {
            Log.warn(TAG, "onDeviceServiceChangeInLooper but mCurrentHmCameraManager is null");
            return;
        }
        String a = dorvotixDeviceService.a();
        updateDeviceStatusCodeMap(a, i);
        HmCameraFacingType hmCameraFacingType = mCurrentHmCameraManager.getHmCameraFacingType();
        dorvotixEventDispatcher.dispatchDeviceServiceEvent(dorvotixDeviceService, i, map);
        if (i != 201) {
            onEventCallback(a, hmCameraFacingType, i);
        }
    }

    private void onEventCallback(IHmCameraControllerInterfaceCallback iHmCameraControllerInterfaceCallback, String deviceId, HmCameraFacingType hmCameraFacingType, int eventCode) {
        onEventCallback(iHmCameraControllerInterfaceCallback, deviceId, hmCameraFacingType.mapName(), eventCode);
    }

    /**
     * A null target sends the event to every registered callback. A non-null target limits it to
     * that callback, which registerCallback uses to replay the cached event.
     */
    private void onEventCallback(IHmCameraControllerInterfaceCallback iHmCameraControllerInterfaceCallback, String deviceId, String facingName, int eventCode) {
        Log.info(TAG, String.format(Locale.ENGLISH, "onEventCallback:%s,%s,%d", SecurityUtil.maskedID(deviceId), facingName, Integer.valueOf(eventCode)));
        this.hmCameraCallbackHelper.callbackEvent("onEventCallback", iHmCameraControllerInterfaceCallback2 -> {
            if (iHmCameraControllerInterfaceCallback == null || iHmCameraControllerInterfaceCallback2 == iHmCameraControllerInterfaceCallback) {
                iHmCameraControllerInterfaceCallback2.onEventCallback(deviceId, facingName, eventCode);
            } else {
                Log.pass();
            }
        });
    }

    /**
     * Stores the event for replay unless isIgnoreCodeInRecall filters its code, then sends it to
     * every callback.
     */
    private void onEventCallback(String deviceId, HmCameraFacingType hmCameraFacingType, int eventCode) {
        if (!DorvotixServiceUtil.isIgnoreCodeInRecall(eventCode)) {
            recallEventCache = new HmCameraEventCallbackPara(deviceId, hmCameraFacingType, eventCode);
        }
        onEventCallback((IHmCameraControllerInterfaceCallback) null, deviceId, hmCameraFacingType, eventCode);
    }

    /**
     * Order matters here. The source is recorded and the replay cache cleared, then stale queued
     * events for this device and the pending sink-lock teardown are dropped. The previous state is
     * snapshotted before currentSelectedDeviceInfo is overwritten.
     */
    private void onPreSelectCameraDevice(HmCameraDeviceInfo hmCameraDeviceInfo) {
        currentDeviceFrom = hmCameraDeviceInfo.getFromType();
        recallEventCache = null;
        getTokenByDeviceId(hmCameraDeviceInfo.getDeviceId()).ifPresent(token -> mControllerHandler.removeCallbacksAndMessages(token));
        mControllerHandler.removeCallbacksAndMessages(sinkScreenStatusChangeToken);
        updateLastSelectDeviceInfo();
        currentSelectedDeviceInfo = hmCameraDeviceInfo;
        String deviceId = hmCameraDeviceInfo.getDeviceId();
        if (!StringUtil.isEmptyString(deviceId)) {
            // The per-device EmcomManagerEx callback and a zero status code are set up only for a
            // non-empty id, that is, for a remote device.
            registerAllConnectDevice(deviceId);
            deviceStatusCodeMap.put(deviceId, 0);
        }
        onSimpleConnectStateChange(deviceId, HmSimpleCameraDeviceConnectState.SYNCHRONIZING, hmCameraDeviceInfo.getFacingType(),
                hmCameraDeviceInfo.getDeviceType() == HmCameraDeviceType.SELF);
        checkFinishServiceTimeout(hmCameraDeviceInfo);
    }

    /**
     * Picks one of four paths: a local switch, dropping a repeat request for the device already
     * connecting, reusing an existing connection, or a full connect. The full connect reports
     * CONNECTING or CONNECT_ERROR depending on whether the connect call was accepted.
     */
    private void onSelectCameraDevice(HmCameraDeviceInfo selectedHmCameraDeviceInfo) {
        Log.info(TAG, "onSelectCameraDevice" + selectedHmCameraDeviceInfo);
        onPreSelectCameraDevice(selectedHmCameraDeviceInfo);
        String deviceId = selectedHmCameraDeviceInfo.getDeviceId();
        if (selectedHmCameraDeviceInfo.getDeviceType() == HmCameraDeviceType.SELF) {
            localCameraFacingType = selectedHmCameraDeviceInfo.getFacingType();
            onSetSelectSelfDevice(localCameraFacingType, deviceId, selectedHmCameraDeviceInfo.getFromType());
            return;
        }
        deviceTypeMap.put(selectedHmCameraDeviceInfo.getDeviceId(), selectedHmCameraDeviceInfo.getDeviceType().mapName());
        Optional<DMSDPDevice> createDorvotixDevice = HmCameraControllerServiceUtils.createDorvotixDevice(selectedHmCameraDeviceInfo);
        if (!createDorvotixDevice.isPresent()) {
            onConnectStateChange(deviceId, HmCameraDeviceConnectState.CONNECT_ERROR);
            onSimpleConnectStateChange(deviceId, HmSimpleCameraDeviceConnectState.SYNCHRONIZE_FAIL, selectedHmCameraDeviceInfo.getFacingType(), false);
            Log.error(TAG, "dorvotixDevice is null");
            return;
        }
        DMSDPDevice dorvoTixDevice = createDorvotixDevice.get();
        Log.info(TAG, "select camera dorvotixDevice is -> " + dorvoTixDevice);
        if (HmCameraControllerServiceUtils.isConnectingDevice(deviceId, mCurrentHmCameraManager)) {
            Log.info(TAG, "current is connecting device:" + SecurityUtil.maskedID(deviceId));
            return;
        }
        // On an existing connection only type and facing are updated.
        // tryRequestServiceAndStartService may then start from cached services instead of asking
        // the adapter again.
        if (HmCameraControllerServiceUtils.isAlreadyConnected(mCurrentHmCameraManager, deviceId)) {
            onConnectStateChange(deviceId, HmCameraDeviceConnectState.ALREADY_CONNECTED);
            Log.info(TAG, "select camera dorvotixDevice alreadyConnected ");
            mCurrentHmCameraManager.setHmCameraDeviceType(selectedHmCameraDeviceInfo.getDeviceType());
            mCurrentHmCameraManager.setHmCameraFacingType(selectedHmCameraDeviceInfo.getFacingType());
            tryRequestServiceAndStartService(dorvoTixDevice);
            return;
        }
        boolean tryToConnectDeviceAndSwitchStream = tryToConnectDeviceAndSwitchStream(dorvoTixDevice, selectedHmCameraDeviceInfo.getFacingType(), selectedHmCameraDeviceInfo.getDeviceType());
        onConnectStateChange(selectedHmCameraDeviceInfo.getDeviceId(), tryToConnectDeviceAndSwitchStream ? HmCameraDeviceConnectState.CONNECTING : HmCameraDeviceConnectState.CONNECT_ERROR);
    }

    /**
     * A remote current device is disconnected and the local camera is reported without
     * SYNCHRONIZE_SUCCESS. A local or missing manager is updated or created as SELF with no
     * device, and the success is sent.
     */
    private void onSetSelectSelfDevice(HmCameraFacingType hmCameraFacingType, String deviceId, HmCameraDeviceFromType hmCameraDeviceFromType) {
        Log.info(TAG, "onSetSelectSelfDevice start");
        HmCameraManager hmCameraManager = mCurrentHmCameraManager;
        if (hmCameraManager != null) {
            if (hmCameraManager.getHmCameraDeviceType() != HmCameraDeviceType.SELF) {
                Log.info(TAG, "onSetSelectSelfDevice current device is remote,try to disconnect");
                disconnectOnSelectSelf(hmCameraDeviceFromType);
                onConnectStateChange(deviceId, HmCameraDeviceConnectState.CONNECT_LOCAL_DEVICE);
                localCameraConnect(hmCameraFacingType.mapName());
                return;
            }
            Log.info(TAG, "onSetSelectSelfDevice current device is self");
            mCurrentHmCameraManager.setHmCameraFacingType(hmCameraFacingType);
        } else {
            mCurrentHmCameraManager = new HmCameraManager(hmCameraFacingType, HmCameraDeviceType.SELF, null);
        }
        onConnectStateChange(deviceId, HmCameraDeviceConnectState.CONNECT_LOCAL_DEVICE);
        localCameraConnect(hmCameraFacingType.mapName());
        onSimpleConnectStateChange(deviceId, HmSimpleCameraDeviceConnectState.SYNCHRONIZE_SUCCESS, hmCameraFacingType, true);
        Log.info(TAG, "notify local device connect and return");
    }

    // 数据转发
    private void onSimpleConnectStateChange(HmSimpleStateData data) {
        // freeDorvotixServiceBySimpleState runs on the controller thread. The notification to the
        // subscriber goes out only for broadcast states, not for replays to one callback.
        mControllerHandler.postIfNotInLooperThread(() -> freeDorvotixServiceBySimpleState(data.getConnectState(), data.getFacingType()));
        // Replays carry a callbackItem, and only that callback receives them. Broadcasts have none
        // and reach every registered callback.
        hmCameraCallbackHelper.callbackEvent("onSimpleConnectStateChange", hmCameraControllerInterfaceCallback -> {
            if (data.getCallbackItem() != null && data.getCallbackItem() != hmCameraControllerInterfaceCallback) {
                return;
            }
            hmCameraControllerInterfaceCallback.onSimpleConnectStateChange(data.getDeviceId(), data.getConnectStateCode(), data.getFacingTypeName(), data.getDataMsg());
        });
        if (data.getCallbackItem() != null) {
            return;
        }
        hmCameraCallbackHelper.post(() -> notifyCameraState(data.getDeviceId(), data.getConnectStateCode(), data.getFacingTypeName(), data.isSelfDevice()));
    }

    private void onSimpleConnectStateChange(IHmCameraControllerInterfaceCallback callbackItem, String deviceId, HmSimpleCameraDeviceConnectState synchronizeState, HmCameraFacingType facing, boolean isSelfDevice) {
        HmSimpleStateData data = new HmSimpleStateData(deviceId, synchronizeState, facing, isSelfDevice);
        data.setCallbackItem(callbackItem);
        onSimpleConnectStateChange(data);
    }

    private void onSimpleConnectStateChange(String deviceId, HmSimpleCameraDeviceConnectState synchronizeState, HmCameraFacingType facing, boolean isSelfDevice) {
        onSimpleConnectStateChange(null, deviceId, synchronizeState, facing, isSelfDevice);
    }

    /**
     * Sent once per switch. The flag is cleared by updateDorvotixServiceState(true, ...) when the
     * switch ends.
     */
    private void onSwitchCameraBegin(String prevDeviceId, HmCameraFacingType prevFacingType, String currentDeviceId, HmCameraFacingType currentFacingType) {
        if (isSwitchingCamera) {
            return;
        }
        isSwitchingCamera = true;
        String prevType = prevFacingType == null ? null : prevFacingType.mapName();
        String currentType = currentFacingType != null ? currentFacingType.mapName() : null;
        hmCameraCallbackHelper.callbackEvent("onSwitchCameraBegin",
                callback -> callback.onSwitchCameraBegin(prevDeviceId, prevType, currentDeviceId, currentType), true);
    }

    /**
     * With no manager, the global selection, if any, is simply selected. With a connected remote
     * manager, the third-party app's facing is copied into the global selection, and then a local
     * selection stops the stream while a remote one is selected again.
     */
    private void onThirdCameraAppActive() {
        if (mCurrentHmCameraManager == null) {
            if (globalSelectDeviceInfo == null) {
                Log.warn(TAG, "startHmCameraStream hwCameraSelectDeviceInfo is null");
                return;
            } else {
                onSelectCameraDevice(globalSelectDeviceInfo);
                Log.info(TAG, "actionNotifyCameraState is null");
                return;
            }
        } else if (mCurrentHmCameraManager.getDorvotixDevice() == null) {
            Log.warn(TAG, "actionNotifyCameraState for third app,currentDevice is null");
            return;
        } else if (globalSelectDeviceInfo == null) {
            Log.warn(TAG, "actionNotifyCameraState for third app,globalSelectDeviceInfo is null");
            return;
        }
        HmCameraFacingType thirdAppCameraFacingType = cameraStateManager.getThirdAppCameraFacingType();
        Log.info(TAG, "onThirdCameraAppActive getThirdAppCameraFacingType:" + thirdAppCameraFacingType);
        globalSelectDeviceInfo.setFacingType(thirdAppCameraFacingType);
        if (mCurrentHmCameraManager.getHmCameraDeviceType() == HmCameraDeviceType.SELF && globalSelectDeviceInfo.getDeviceType() == HmCameraDeviceType.SELF) {
            Log.info(TAG, "current and selected device are local device,just return,do not switch stream.");
        } else if (globalSelectDeviceInfo.getDeviceType() == HmCameraDeviceType.SELF) {
            Log.info(TAG, "current device is remote and selected device is local ,stop stream!");
            doStopSwitchStream(mCurrentHmCameraManager.getDorvotixDeviceService());
        } else {
            onSelectCameraDevice(globalSelectDeviceInfo);
        }
    }

    /**
     * A set remoteStopStreamMark drops exactly one start and detaches the rollback listener that
     * would otherwise clear the mark. A missing manager or a service without distributed-camera
     * support also stops the start.
     */
    private boolean preDoStartSwitchStream(DMSDPDeviceService dorvoTixDeviceService) {
        Log.info(TAG, "preDoStartSwitchStream");
        if (remoteStopStreamMark) {
            Log.info(TAG, "remoteStopStreamMark is set!");
            HmCameraManager hmCameraManager = mCurrentHmCameraManager;
            if (hmCameraManager != null) {
                hmCameraManager.setOnManagerStateChangeListener(null);
            }
            remoteStopStreamMark = false;
            return false;
        } else if (mCurrentHmCameraManager == null) {
            Log.warn(TAG, "doStartSwitchStream mCurrentHmCameraManager is null!");
            return false;
        } else if (!checkServiceSupportDistributedCamera(dorvoTixDeviceService)) {
            onSimpleConnectStateChange(dorvoTixDeviceService.a(), HmSimpleCameraDeviceConnectState.SYNCHRONIZE_FAIL, mCurrentHmCameraManager.getHmCameraFacingType(), false);
            return false;
        } else {
            return true;
        }
    }

    /**
     * An empty id maps to the local device's type. An id never selected gives a null type name,
     * and getDeviceTypeIdByType receives that null as it is.
     */
    private String queryDeviceTypeIdByDeviceId(String deviceId) {
        String deviceTypeNameByDeviceId;
        if (StringUtil.isEmptyString(deviceId)) {
            deviceTypeNameByDeviceId = HmCameraControllerServiceUtils.getSelfDeviceType();
        } else {
            deviceTypeNameByDeviceId = this.deviceTypeMap.get(deviceId);
        }
        return HmCameraControllerServiceUtils.getDeviceTypeIdByType(deviceTypeNameByDeviceId);
    }

    /**
     * Unregistering first means that selecting the same device again leaves one registration of
     * allConnectConnectCallback instead of stacking them.
     */
    private void registerAllConnectDevice(String deviceId) {
        Log.info(TAG, "registerAllConnectDevice:" + SecurityUtil.maskedID(deviceId));
        EmcomManagerEx emcomManagerEx = this.mEmcomManagerEx;
        if (emcomManagerEx == null) {
            Log.warn(TAG, "mEmcomManagerEx is null");
            return;
        }
        emcomManagerEx.unRegisterDeviceStateManagerCb(deviceId, "DistributedCamera");
        androidx.activity.result.MessageLog.debugInt("mEmcomManagerEx.registerDeviceStateManagerCb result is:",
                this.mEmcomManagerEx.registerDeviceStateManagerCb(deviceId, "DistributedCamera", this.allConnectConnectCallback), TAG);
    }

    private int requestDorvotixDeviceService(DMSDPDevice dorvoTixDevice) {
        synchronized (dorvotixAdapterLocker) {
            VideoCallAdapter videoCallAdapter = mDORVOTIXCallAdapter;
            if (videoCallAdapter == null) {
                return -15;
            }
            // The request carries a data map built from currentManualSelectedDeviceInfo, even when
            // the selection came from the global list.
            return videoCallAdapter.u(dorvoTixDevice, DorvotixServiceUtil.createDataMap(currentManualSelectedDeviceInfo));
        }
    }

    /**
     * Resets the selections naming the current manager's device. With no manager or no device it
     * does nothing.
     */
    private void resetSelectedDeviceInfoToLocalInfo() {
        Optional.ofNullable(mCurrentHmCameraManager)
                .map(HmCameraManager::getDorvotixDevice)
                .map(DMSDPDevice::b)
                .ifPresent(this::resetSelectedDeviceInfoToLocalInfo);
    }

    /**
     * Each selection whose id matches is replaced by one shared local entry with the current local
     * facing and persisted. Resetting the global selection also clears the jump mark.
     */
    private void resetSelectedDeviceInfoToLocalInfo(String deviceId) {
        if (StringUtil.isEmptyString(deviceId)) {
            return;
        }
        HmCameraDeviceInfo hmCameraDeviceInfo = new HmCameraDeviceInfo(null, null, HmCameraDeviceType.SELF, localCameraFacingType);
        HmCameraDeviceInfo hmCameraDeviceInfo2 = hwCameraSelectDeviceInfo;
        if (hmCameraDeviceInfo2 != null && deviceId.equals(hmCameraDeviceInfo2.getDeviceId())) {
            hwCameraSelectDeviceInfo = hmCameraDeviceInfo;
            HmCameraStorageUtil.saveCameraSelectedCameraInfo(this, HmCameraStorageUtil.SelectedFrom.HW_CAMERA, hmCameraDeviceInfo);
        }
        HmCameraDeviceInfo hmCameraDeviceInfo3 = globalSelectDeviceInfo;
        if (hmCameraDeviceInfo3 != null && deviceId.equals(hmCameraDeviceInfo3.getDeviceId())) {
            globalSelectDeviceInfo = hmCameraDeviceInfo;
            HmCameraStorageUtil.saveCameraSelectedCameraInfo(this, HmCameraStorageUtil.SelectedFrom.GLOBAL_CAMERA, hmCameraDeviceInfo);
            DistributedUtil.setJumpMark(getApplicationContext(), false);
        }
    }

    /**
     * The network id comes from the HwCamera selection first and the global one second.
     * SYNCHRONIZING maps to process state 1, the two success states to 2 and everything else to 0;
     * for example, SYNCHRONIZE_DISCONNECT gives 0.
     */
    private void setProcessData(String deviceId, int stateCode, HmCameraNotifyAllConnectData connectData) {
        String networkId;
        if (hwCameraSelectDeviceInfo != null && deviceId.equals(hwCameraSelectDeviceInfo.getDeviceId())) {
            networkId = hwCameraSelectDeviceInfo.getNetworkId();
        } else if (globalSelectDeviceInfo != null && deviceId.equals(globalSelectDeviceInfo.getDeviceId())) {
            networkId = globalSelectDeviceInfo.getNetworkId();
        } else {
            Log.pass();
            networkId = null;
        }
        if (!StringUtil.isEmptyString(networkId)) {
            connectData.setNetworkId(networkId);
        }
        int processState;
        switch (HmSimpleCameraDeviceConnectState.getStateFromCode(stateCode)) {
            case SYNCHRONIZING:
                processState = 1;
                break;
            case SYNCHRONIZE_SUCCESS:
            case SYNCHRONIZE_SELECT_SUCCESS:
                processState = 2;
                break;
            default: processState = 0;
        }
        Log.info(TAG, "processState = " + processState);
        // For HYPER_TERMINAL sources the display state follows processState only when the global
        // selection also came from HYPER_TERMINAL, and is 0 otherwise. Only the globally selected
        // device's payload carries it.
        if (currentDeviceFrom == HmCameraDeviceFromType.HYPER_TERMINAL) {
            if (globalSelectDeviceInfo != null && globalSelectDeviceInfo.getFromType() == HmCameraDeviceFromType.HYPER_TERMINAL) {
                hyperTerminalDisplayState = processState;
            } else {
                hyperTerminalDisplayState = 0;
                Log.info(TAG, "hyperTerminalState is ddle");
            }
            connectData.setConnectSource("HiPlay");
        }
        connectData.setProcessState(processState);
        Optional.ofNullable(globalSelectDeviceInfo).map(HmCameraDeviceInfo::getDeviceId)
                .ifPresent(id -> {
                    if (id.equals(deviceId)) {
                        connectData.setDisplayState(hyperTerminalDisplayState);
                    }
                });
    }

    private void startCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            Log.warn(TAG, "startCommand intent is null");
            return;
        }
        String action = intent.getAction();
        // Timers are cancelled on the calling thread before the post. A shutdown timer on the main
        // looper then cannot fire while a remote selection is still queued.
        if (ACTION_SET_SELECTED_CAMERA.equals(action) && HmCameraDeviceInfo.createDeviceInfoFromIntent(intent).getDeviceType() != HmCameraDeviceType.SELF) {
            cancelDorvotixTimeRecord();
            cancelFinishServiceTimeRecord();
            cancelIdleTimeout();
        }
        // postIfNotInLooperThread runs the handler inline when already on the controller thread
        // and posts it otherwise. Its result is only logged.
        CaptureFlowUtil.logInfo("isInsertMsgSuccess:", mControllerHandler.postIfNotInLooperThread(() -> {
            Log.info(TAG, "handle start command intent is ->" + intent);
            if (intent != null) {
                Log.info(TAG, "handle start command getExtras is ->" + intent.getExtras());
                handleStartCommand(intent, flags, startId);
            }
        }), TAG);
    }

    /**
     * Holds startDeviceServiceLocker from arming the 10000 ms timer to storing the service, so the
     * image-shown event waits for both. A failure rolls back to CONNECTED and sends event 103,
     * SERVICE_CAMERA_START_FAIL and SYNCHRONIZE_FAIL.
     */
    private void startDeviceService(DMSDPDeviceService service, String deviceId) {
        synchronized (startDeviceServiceLocker) {
            String tag = TAG;
            Log.info(tag, "ready to startDeviceService");
            startDorvotixTimeRecord("DORVOTIX is no response at start service in 10000ms. service is " + service, 10000);
            mCurrentHmCameraManager.setManagerState(HmCameraManager.ManagerState.STARTING_SERVICE);
            int startDorvotixDeviceService = startDorvotixDeviceService(service);
            Log.info(tag, "startDeviceService result is " + startDorvotixDeviceService);
            // On 0 the service is stored, and further progress arrives as service events. The
            // codes -1 and -3 differ from others only in the log line written.
            if (startDorvotixDeviceService == 0) {
                mCurrentHmCameraManager.setDorvotixDeviceService(service);
                Log.info(tag, Log.Domain.WKF, "startDeviceService success");
                onConnectStateChange(deviceId, HmCameraDeviceConnectState.SERVICE_CAMERA_STARTED);
                return;
            }
            cancelDorvotixTimeRecord();
            mCurrentHmCameraManager.setManagerState(HmCameraManager.ManagerState.CONNECTED);
            if (startDorvotixDeviceService == -1) {
                Log.info(tag, Log.Domain.WKF, "startDeviceService fail");
            } else if (startDorvotixDeviceService == -3) {
                Log.error(tag, Log.Domain.WKF, "doStartSwitchStream found remote exception");
            } else {
                Log.warn(tag, Log.Domain.WKF, "doStartSwitchStream start result code is unknown: " + startDorvotixDeviceService);
            }
            onEventCallback(deviceId, mCurrentHmCameraManager.getHmCameraFacingType(), 103);
            onConnectStateChange(deviceId, HmCameraDeviceConnectState.SERVICE_CAMERA_START_FAIL);
            onSimpleConnectStateChange(deviceId, HmSimpleCameraDeviceConnectState.SYNCHRONIZE_FAIL, mCurrentHmCameraManager.getHmCameraFacingType(), false);
        }
    }

    private int startDorvotixDeviceService(DMSDPDeviceService dorvoTixDeviceService) {
        synchronized (dorvotixAdapterLocker) {
            VideoCallAdapter videoCallAdapter = mDORVOTIXCallAdapter;
            if (videoCallAdapter == null) {
                return -15;
            }
            // The extra argument 1 is passed to the adapter's start call as it is.
            return videoCallAdapter.v(dorvoTixDeviceService, 1);
        }
    }

    /**
     * One pending connect or start timeout at a time, and arming replaces the earlier one.
     * Example: connect at T with no connected event, so at T plus 60000 ms the state is still
     * CONNECTING, the selection is reset and the process ends.
     */
    private void startDorvotixTimeRecord(final String errorStr, long timeOffset) {
        synchronized (dorvotixTimeoutToken) {
            if (suicideProcessHandler == null) {
                return;
            }
            suicideProcessHandler.removeCallbacksAndMessages(dorvotixTimeoutToken);
            Runnable doDisconnectRunnable = new Runnable() {
                private void doDisconnect(DMSDPDevice dorvoTixDevice) {
                    if (cameraStateManager.isCameraOpened()) {
                        ControllerServiceReporterWrap.report(new EventStartDeviceServiceFailMsg(1, cameraStateManager.getPackageName()));
                    }
                    if (dorvoTixDevice != null) {
                        resetSelectedDeviceInfoToLocalInfo(dorvoTixDevice.b());
                    }
                    killSelf(suicideProcessHandler);
                }

                @Override
                public void run() {
                    Log.error(TAG, errorStr);
                    if (mCurrentHmCameraManager != null) {
                        DMSDPDevice dorvotixDevice = mCurrentHmCameraManager.getDorvotixDevice();
                        // Only the three in-progress states trigger teardown. A timeout that fires
                        // after the connection has moved on only logs the error.
                        switch (mCurrentHmCameraManager.getManagerState()) {
                            case CONNECTING:
                            case REQUESTING_SERVICE:
                            case STARTING_SERVICE:
                                Log.warn(TAG, mCurrentHmCameraManager.getManagerState() + "connect timeout,disconnect it");
                                doDisconnect(dorvotixDevice);
                                return;
                            default:
                                Log.pass();
                        }
                    }
                }
            };
            this.suicideProcessHandler.postDelayed(doDisconnectRunnable, this.dorvotixTimeoutToken, timeOffset);
        }
    }

    /**
     * One pending shutdown at a time, whatever the delay. A 60 s timer replaced by a 5 s one fires
     * after 5 s. On firing it reports a disconnect for the current device, resets the selections
     * and ends the process.
     */
    private void startFinishServiceTimeRecord(long delayTime, KillSelfType errType) {
        synchronized (switchDistributedModeToken) {
            if (suicideProcessHandler == null) {
                return;
            }
            Log.info(TAG, "startSwitchOutDistributedModeTimeRecord " + errType);
            suicideProcessHandler.removeCallbacksAndMessages(switchDistributedModeToken);
            suicideProcessHandler.postDelayed(() -> {
                Optional.ofNullable(mCurrentHmCameraManager)
                        .map(HmCameraManager::getDorvotixDevice)
                        .ifPresent(device -> onSimpleConnectStateChange(device.b(), HmSimpleCameraDeviceConnectState.SYNCHRONIZE_DISCONNECT,
                                mCurrentHmCameraManager.getHmCameraFacingType(), false));
                Log.info(TAG, "startFinishServiceTimeRecord is timeout in " + delayTime + " ms " + errType);
                if (errType == KillSelfType.LEAVE_DISTRIBUTE_MODE) {
                    ControllerServiceReporterWrap.report(new EventDisconnectFromSourceMsg(2));
                }
                resetSelectedDeviceInfoToLocalInfo();
                killSelf(suicideProcessHandler);
            }, switchDistributedModeToken, delayTime);
        }
    }

    /**
     * Re-arming restarts the five-minute count. Connected, stopped-service and camera-close events
     * arm it, while opening the camera or showing an image cancels it.
     */
    private void startIdleTimeout() {
        synchronized (idleTimeoutToken) {
            if (suicideProcessHandler == null) {
                Log.error(TAG, "startIdleTimeout,suicideProcessHandler==null");
                return;
            }
            suicideProcessHandler.removeCallbacksAndMessages(idleTimeoutToken);
            suicideProcessHandler.postDelayed(() -> {
                Log.info(TAG, "startIdleTimeout");
                resetSelectedDeviceInfoToLocalInfo();
                killSelf(suicideProcessHandler);
            }, idleTimeoutToken, IDLE_TIMEOUT_DELAY);
        }
    }

    private int stopDorvotixDeviceService(DMSDPDeviceService dorvoTixDeviceService) {
        synchronized (dorvotixAdapterLocker) {
            VideoCallAdapter videoCallAdapter = mDORVOTIXCallAdapter;
            if (videoCallAdapter == null) {
                return -15;
            }
            return videoCallAdapter.w(dorvoTixDeviceService);
        }
    }

    /**
     * The condition is closed and the adapter requested under the lock, but the wait happens
     * outside it, because onAdapterGet needs the same lock to store the adapter. After 10 s
     * without a callback the method returns null.
     */
    private VideoCallAdapter tryCreateDorvotixAdapter() {
        synchronized (dorvotixAdapterLocker) {
            if (mDORVOTIXCallAdapter == null) {
                Log.info(TAG, "mVideoCallAdapter is null try to create VideoCallAdapter");
                adapterCreateCondition.close();
                VideoCallAdapter.q(this, this);
            }
        }
        adapterCreateCondition.block(CREATE_DV_ADAPTER_TIMEOUT);
        return mDORVOTIXCallAdapter;
    }

    private void tryDisconnectCurrentDevice() {
        tryDisconnectCurrentDevice(true);
    }

    /**
     * Blocks up to 3 s for the 102 disconnect callback to open the condition, and then starts a 5
     * s release timer. When markFree is false, the service is not marked free, because the caller is
     * about to switch.
     */
    private void tryDisconnectCurrentDevice(boolean markFree) {
        // The condition is closed before disconnecting, so the wait is only released by a later
        // 102 callback. The manager goes to CONNECT_NONE at once. After the wait it is nulled and
        // a disconnect reported, even on a 3 s timeout.
        cancelDorvotixTimeRecord();
        if (mCurrentHmCameraManager != null) {
            Log.info(TAG, "tryDisconnectCurrentDevice");
            DMSDPDevice dorvotixDevice = mCurrentHmCameraManager.getDorvotixDevice();
            disconnectDeviceCondition.close();
            HmCameraFacingType hmCameraFacingType = mCurrentHmCameraManager.getHmCameraFacingType();
            int disconnectDorvotixDevice = disconnectDorvotixDevice(dorvotixDevice);
            HmCameraManager hmCameraManager = mCurrentHmCameraManager;
            if (hmCameraManager != null) {
                hmCameraManager.setManagerState(HmCameraManager.ManagerState.CONNECT_NONE);
            }
            Log.info(TAG, "disconnectResult is:" + disconnectDorvotixDevice);
            HmCameraUxUtil.controlCapsuleDisplay(this, false);
            if (disconnectDorvotixDevice == 0) {
                boolean block = disconnectDeviceCondition.block(DORVOTIX_DISCONNECT_TIMEOUT);
                Log.info(TAG, block ? "tryDisconnect success, block opened" : "tryDisconnect timeout!");
                mCurrentHmCameraManager = null;
                // dorvotixDevice can be null only when disconnectDorvotixDevice returned something other
                // than 0, so this path has it set.
                String b = dorvotixDevice.b();
                onSimpleConnectStateChange(b, HmSimpleCameraDeviceConnectState.SYNCHRONIZE_DISCONNECT, hmCameraFacingType, false);
                onConnectStateChange(b, HmCameraDeviceConnectState.DISCONNECTED);
                startFinishServiceTimeRecord(DISCONNECT_RELEASE_TIMEOUT, KillSelfType.DISCONNECT_REMOTE_DEVICE);
            } else {
                // When the call fails, the condition is opened and the manager is kept in
                // CONNECT_NONE. No disconnect is reported to clients in that case.
                disconnectDeviceCondition.open();
                Log.info(TAG, "tryDisconnect fail,error code:" + disconnectDorvotixDevice);
            }
            if (markFree) {
                updateDorvotixServiceState(true, hmCameraFacingType);
                return;
            }
            return;
        }
        Log.info(TAG, "tryDisconnect is not necessary");
    }

    /**
     * The same device with cached services skips the request and starts from the cache. Otherwise
     * the service is requested with a 60 s timeout, and success waits for
     * onEventDeviceServiceUpdate.
     */
    private void tryRequestServiceAndStartService(DMSDPDevice dorvoTixDevice) {
        if (dorvoTixDevice == null) {
            Log.warn(TAG, "tryRequestServiceAndStartService device is null");
            return;
        }
        String b = dorvoTixDevice.b();
        if (StringUtil.isEmptyString(b)) {
            Log.warn(TAG, "tryRequestServiceAndStartService deviceId is null");
            return;
        } else if (mCurrentHmCameraManager == null) {
            Log.warn(TAG, "tryRequestServiceAndStartService mCurrentHmCameraManager is null");
            return;
        } else if (b.equals(mCurrentHmCameraManager.getCurrentDeviceId()) && !mCurrentHmCameraManager.isCachedServiceEmpty()) {
            Log.warn(TAG, "tryRequestServiceAndStartService return because of service have cached");
            tryToStartServiceByCachedServices();
            return;
        }
        startDorvotixTimeRecord("DORVOTIX is no response at request service in 60000ms. device is " + dorvoTixDevice, DORVOTIX_CONNECT_TIMEOUT);
        mCurrentHmCameraManager.setManagerState(HmCameraManager.ManagerState.REQUESTING_SERVICE);
        if (requestDorvotixDeviceService(dorvoTixDevice) == 0) {
            Log.info(TAG, "request success");
            onConnectStateChange(b, HmCameraDeviceConnectState.SERVICE_REQUESTING);
            return;
        }
        // A rejected request rolls back to CONNECTED, reports the failure three ways and then
        // disconnects the device.
        cancelDorvotixTimeRecord();
        mCurrentHmCameraManager.setManagerState(HmCameraManager.ManagerState.CONNECTED);
        Log.info(TAG, "request error");
        onSimpleConnectStateChange(b, HmSimpleCameraDeviceConnectState.SYNCHRONIZE_FAIL, mCurrentHmCameraManager.getHmCameraFacingType(), false);
        onConnectStateChange(b, HmCameraDeviceConnectState.SERVICE_REQUEST_ERROR);
        onEventCallback(dorvoTixDevice.b(), mCurrentHmCameraManager.getHmCameraFacingType(), 103);
        tryDisconnectCurrentDevice();
    }

    /**
     * Creating the adapter may block the controller thread for up to 10 s. Service busy and
     * switch-begin are reported before the old connection is torn down. That teardown leaves the
     * service marked busy, and the 5 s shutdown it arms is cancelled straight after.
     */
    private boolean tryToConnectDeviceAndSwitchStream(@NonNull DMSDPDevice dorvoTixDevice, HmCameraFacingType hmCameraFacingType, HmCameraDeviceType hmCameraDeviceType) {
        if (tryCreateDorvotixAdapter() == null) {
            Log.warn(TAG, "select camera mVideoCallAdapter is null,is DORVOTIX auth pass?");
            updateDeviceStatusCodeMap(dorvoTixDevice.b(), 103);
            onSimpleConnectStateChange(dorvoTixDevice.b(), HmSimpleCameraDeviceConnectState.SYNCHRONIZE_FAIL, hmCameraFacingType, false);
            return false;
        }
        HmCameraManager hmCameraManager = mCurrentHmCameraManager;
        if (!(hmCameraManager == null || hmCameraManager.getManagerState() == HmCameraManager.ManagerState.CONNECT_NONE)) {
            ControllerServiceReporterWrap.report(new EventDisconnectFromSourceMsg(0));
        }
        HmCameraManager hmCameraManager2 = mCurrentHmCameraManager;
        if (hmCameraManager2 != null) {
            updateDorvotixServiceState(false, hmCameraManager2.getHmCameraFacingType());
            HmCameraDeviceInfo hmCameraDeviceInfo = lastSelectedDeviceInfo;
            if (hmCameraDeviceInfo != null && mCurrentHmCameraManager.getManagerState() != HmCameraManager.ManagerState.CONNECT_NONE) {
                onSwitchCameraBegin(hmCameraDeviceInfo.getDeviceId(), lastSelectedDeviceInfo.getFacingType(), dorvoTixDevice.b(), hmCameraFacingType);
            }
        }
        tryDisconnectCurrentDevice(false);
        cancelFinishServiceTimeRecord();
        startDorvotixTimeRecord("DORVOTIX is no response at connect in 60000ms. device is " + dorvoTixDevice, DORVOTIX_CONNECT_TIMEOUT);
        // The new manager replaces the old one before the connect call, so callbacks for this
        // device match it from the start. A failed call then drops it again in
        // notifyAllConnectFailState.
        mCurrentHmCameraManager = new HmCameraManager(hmCameraFacingType, hmCameraDeviceType, dorvoTixDevice);
        mCurrentHmCameraManager.setManagerState(HmCameraManager.ManagerState.CONNECTING);
        int connectDorvotixDevice = connectDorvotixDevice(dorvoTixDevice);
        androidx.activity.result.MessageLog.debugInt("connectResult is:", connectDorvotixDevice, TAG);
        if (connectDorvotixDevice != 0) {
            cancelDorvotixTimeRecord();
            Log.warn(TAG, "connect device fail!");
            notifyAllConnectFailState(connectDorvotixDevice, dorvoTixDevice, hmCameraFacingType);
            return false;
        }
        return true;
    }

    /**
     * Starts the cached service matching the manager's facing. When none is cached for that
     * facing, the attempt fails and the device is disconnected.
     */
    private void tryToStartServiceByCachedServices() {
        if (mCurrentHmCameraManager == null) {
            Log.warn(TAG, "startByCache mCurrentHmCameraManager is null");
            return;
        }
        DMSDPDeviceService serviceByCurrentFacingType = mCurrentHmCameraManager.getServiceByCurrentFacingType();
        if (serviceByCurrentFacingType == null) {
            onSimpleConnectStateChange(mCurrentHmCameraManager.getDorvotixDevice().b(), HmSimpleCameraDeviceConnectState.SYNCHRONIZE_FAIL, mCurrentHmCameraManager.getHmCameraFacingType(), false);
            tryDisconnectCurrentDevice();
            Log.warn(TAG, "startByCache selectedService is null");
            return;
        }
        String deviceId = serviceByCurrentFacingType.a();
        String serviceId = serviceByCurrentFacingType.d();
        Log.info(TAG, String.format(Locale.ENGLISH, "startByCache deviceId is:%s,serviceId is:%s", SecurityUtil.maskedID(deviceId), SecurityUtil.maskedID(serviceId)));
        doStartSwitchStream(serviceByCurrentFacingType);
    }

    /**
     * Result codes without an entry in the tips table get -1 from the lookup and leave the stored
     * code as it is. Mapped codes overwrite it.
     */
    private void updateDeviceStatusCodeMap(@NonNull String deviceId, int resultCode) {
        int tipsCode = DorvotixConstant.ALL_CONNECT_TIPS_CODE_MAP.get(resultCode, -1);
        if (tipsCode != -1) {
            deviceStatusCodeMap.put(deviceId, tipsCode);
        }
    }

    /**
     * The old adapter is released with t() before being replaced, including when a new adapter
     * arrives in onAdapterGet. Clearing to null also drops the manager, posted so the field
     * changes on the controller thread.
     */
    private void updateDorvotixAdapter(VideoCallAdapter videoCallAdapter) {
        synchronized (dorvotixAdapterLocker) {
            VideoCallAdapter videoCallAdapter2 = mDORVOTIXCallAdapter;
            if (videoCallAdapter2 != null) {
                videoCallAdapter2.t();
            }
            mDORVOTIXCallAdapter = videoCallAdapter;
            if (mDORVOTIXCallAdapter == null && mCurrentHmCameraManager != null) {
                mControllerHandler.post(() -> mCurrentHmCameraManager = null);
            }
        }
    }

    /**
     * Only a success clears isSwitchingCamera, and that happens on the controller thread. Clients
     * receive every update, busy or free, with the facing's name.
     */
    private void updateDorvotixServiceState(boolean success, HmCameraFacingType hmCameraFacingType) {
        Log.info(TAG, "updateDorvotixServiceState" + success + " " + hmCameraFacingType);
        mControllerHandler.postIfNotInLooperThread(() -> {
            if (success) {
                isSwitchingCamera = false;
            }
        });
        hmCameraCallbackHelper.callbackEvent("updateDorvotixServiceState", callback -> callback.onUpdateDorvotixServiceState(success, hmCameraFacingType.mapName()), true);
    }

    /**
     * The previous state counts as remote only while the manager has a started service. Otherwise,
     * for example after connect but before start, it is recorded as local with the current local
     * facing.
     */
    private void updateLastSelectDeviceInfo() {
        HmCameraManager hmCameraManager = mCurrentHmCameraManager;
        this.lastSelectedDeviceInfo = (hmCameraManager == null || hmCameraManager.getHmCameraDeviceType() == HmCameraDeviceType.SELF || mCurrentHmCameraManager.getDorvotixDeviceService() == null) ? new HmCameraDeviceInfo(null, null, HmCameraDeviceType.SELF, localCameraFacingType) : new HmCameraDeviceInfo(mCurrentHmCameraManager.getDorvotixDevice().b(), null, mCurrentHmCameraManager.getHmCameraDeviceType(), mCurrentHmCameraManager.getHmCameraFacingType());
    }

    /**
     * A null or empty array sends nothing. Otherwise each facing is mapped to its name for the
     * callback.
     */
    private void updateRemoteCameraFacingAbility(HmCameraFacingType[] hmCameraFacingTypeArr) {
        if (hmCameraFacingTypeArr != null) {
            if (hmCameraFacingTypeArr.length == 0) {
                return;
            }
            String[] strArr = new String[hmCameraFacingTypeArr.length];
            for (int i = 0; i < hmCameraFacingTypeArr.length; i++) {
                strArr[i] = hmCameraFacingTypeArr[i].mapName();
            }
            hmCameraCallbackHelper.callbackEvent("updateRemoteCameraFacingAbility", callback -> callback.onUpdateRemoteCameraFacingAbility(strArr));
        }
    }

    /**
     * A global-list selection takes the third-party app's facing, sends a fake disconnect for the
     * remote device it replaces, and is persisted as the global selection. Every selection,
     * whatever its source, is also stored and reloaded as the HwCamera selection.
     */
    private void updateSelectedDeviceInfo(HmCameraDeviceInfo hmCameraDeviceInfo) {
        if (HmCameraControllerServiceUtils.isSelectDeviceInGlobalHiPlayList(hmCameraDeviceInfo.getFromType(), cameraStateManager)) {
            HmCameraStateManager hmCameraStateManager = cameraStateManager;
            if (hmCameraStateManager != null) {
                hmCameraDeviceInfo.setFacingType(hmCameraStateManager.getThirdAppCameraFacingType());
            }
            HmCameraDeviceInfo hmCameraDeviceInfo2 = globalSelectDeviceInfo;
            if (hmCameraDeviceInfo2 != null && hmCameraDeviceInfo2.getDeviceType() != HmCameraDeviceType.SELF) {
                notifyAllConnectFakeDisconnectCallback(globalSelectDeviceInfo.getDeviceId());
            }
            globalSelectDeviceInfo = hmCameraDeviceInfo;
            HmCameraStorageUtil.saveCameraSelectedCameraInfo(this, HmCameraStorageUtil.SelectedFrom.GLOBAL_CAMERA, hmCameraDeviceInfo);
        }
        HmCameraStorageUtil.saveCameraSelectedCameraInfo(this, HmCameraStorageUtil.SelectedFrom.HW_CAMERA, hmCameraDeviceInfo);
        hwCameraSelectDeviceInfo = HmCameraStorageUtil.loadCameraSelectedCameraInfo(this, HmCameraStorageUtil.SelectedFrom.HW_CAMERA);
    }

    public HmCameraStateManager getCameraStateManager() {
        return cameraStateManager;
    }

    /**
     * Returns the name of the latest selection recorded in onPreSelectCameraDevice, or null before
     * any selection.
     */
    String getCurrentConnectedDeviceName() {
        HmCameraDeviceInfo hmCameraDeviceInfo = currentSelectedDeviceInfo;
        if (hmCameraDeviceInfo != null) {
            return hmCameraDeviceInfo.getDeviceName();
        }
        return null;
    }

    boolean isCameraOpened() {
        return cameraStateManager.isCameraOpened();
    }

    /**
     * Counts each state declared at or after STARTED_SERVICE in ManagerState's order, which
     * includes IMAGE_SHOWN if it comes later.
     */
    boolean isCameraStartedService() {
        HmCameraManager hmCameraManager = mCurrentHmCameraManager;
        if (hmCameraManager == null) {
            return false;
        }
        return hmCameraManager.getManagerState().ordinal() >= HmCameraManager.ManagerState.STARTED_SERVICE.ordinal();
    }

    boolean isHwCamera() {
        return this.cameraStateManager.isHwCamera();
    }

    /**
     * The built-in app needs distributed mode and a remote HwCamera selection. Any other app needs
     * a remote global selection. Both need the camera state to allow streaming.
     */
    boolean isStreamingSupport() {
        if (!cameraStateManager.isStreamingSupport()) {
            return false;
        }
        if (cameraStateManager.isHwCamera()) {
            return isEntryDistributedMode && HmCameraControllerServiceUtils.isRemoteDevice(hwCameraSelectDeviceInfo);
        }
        return HmCameraControllerServiceUtils.isRemoteDevice(globalSelectDeviceInfo);
    }

    // Adapter的回调 更新DMSDP实例状态
    @Override
    public void onAdapterGet(@NonNull VideoCallAdapter videoCallAdapter) {
        // The lock is held through open(), so the adapter is stored and registered before
        // tryCreateDorvotixAdapter is woken. updateDorvotixAdapter re-enters the same monitor.
        synchronized (dorvotixAdapterLocker) {
            updateDorvotixAdapter(videoCallAdapter);
            // Registers this service as the adapter listener, then wakes tryCreateDorvotixAdapter.
            mDORVOTIXCallAdapter.s(this);
            adapterCreateCondition.open();
            Log.info(TAG, "VideoCallAdapter onAdapterGet");
        }
    }

    /**
     * The bind intent goes through the same start path as a start command. Marking the service
     * bound keeps performKillSelf from ending the process while a client is connected.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.info(TAG, "on self been bind");
        if (isUnableServiceConfig()) {
            return null;
        }
        startCommand(intent, 0, 0);
        isBeenBonded.set(true);
        return mBinder;
    }

    /**
     * The adapter's binder died. The connection state is cleared on the controller thread and the
     * adapter released, and the pending stop mark is dropped because no start will follow it.
     */
    @Override
    public void onBinderDied() {
        Log.warn(TAG, "VideoCallAdapter onBinderDied");
        HmCameraUxUtil.controlCapsuleDisplay(this, false);
        mControllerHandler.postIfNotInLooperThread(() -> {
            HmCameraManager hmCameraManager = mCurrentHmCameraManager;
            if (hmCameraManager != null) {
                hmCameraManager.setOnManagerStateChangeListener(null);
            }
            mCurrentHmCameraManager = null;
            currentManualSelectedDeviceInfo = null;
        });
        updateDorvotixAdapter(null);
        remoteStopStreamMark = false;
    }

    @Override
    public void onCreate() {
        Log.info(TAG, "onCreate");
        super.onCreate();
        // When the feature is off, onCreate returns before creating any thread or handler. Later
        // entry points check isEnableServiceConfig before using them.
        boolean isEnabled = CustUtil.isSupportDistributedController();
        this.isEnableServiceConfig = isEnabled;
        if (!isEnabled) {
            Log.warn(TAG, "isSupportDistributedController not enable!");
            return;
        }
        cameraStateManager.loadCameraInfoFromStorage(this);
        EmcomManagerEx instance = EmcomManagerEx.getInstance();
        this.mEmcomManagerEx = instance;
        androidx.activity.result.MessageLog.debugInt("mEmcomManagerEx.registerDeviceStateSubscriberCb result is",
                instance.registerDeviceStateSubscriberCb(this.allConnectStateNotifyCallback), TAG);
        currentManualSelectedDeviceInfo = null;
        // Persisted selections are cleared on each create, so a new process starts from the local
        // camera instead of a stale remote device.
        HmCameraStorageUtil.clearCameraSelectedCameraInfo(this, HmCameraStorageUtil.SelectedFrom.HW_CAMERA);
        HmCameraStorageUtil.clearCameraSelectedCameraInfo(this, HmCameraStorageUtil.SelectedFrom.GLOBAL_CAMERA);
        HandlerThread handlerThread = new HandlerThread("csHandlerThread");
        this.mControllerHandlerThread = handlerThread;
        handlerThread.start();
        // The controller thread owns connection state, the main-looper handler runs the shutdown
        // timers, and the callback thread receives adapter events.
        this.mControllerHandler = new DirectHandler(this.mControllerHandlerThread.getLooper());
        this.suicideProcessHandler = new DirectHandler(Looper.getMainLooper());
        HandlerThread handlerThread2 = new HandlerThread("csDorvotixHandlerThread");
        this.mDORVOTIXCallbackHandlerThread = handlerThread2;
        handlerThread2.start();
        this.mDORVOTIXCallbackHandler = new Handler(this.mDORVOTIXCallbackHandlerThread.getLooper());
        this.hmCameraCallbackHelper.init();
        HmCameraDialogManager hmCameraDialogManager = new HmCameraDialogManager(this);
        this.dialogManager = hmCameraDialogManager;
        this.mBinder.registerCallback(hmCameraDialogManager);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        intentFilter.addAction("android.intent.action.SCREEN_ON");
        registerReceiver(this.screenStatusReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        Log.info(TAG, "onDestroy");
        super.onDestroy();
        if (!this.isEnableServiceConfig) {
            Log.warn(TAG, "onDestroy isSupportDistributedController not enable!");
            return;
        }
        // Clients are told the local camera is in use before the disconnect. The shutdown handler
        // is then emptied and nulled, so later timer start and cancel calls do nothing.
        localCameraConnect(this.localCameraFacingType.mapName());
        tryDisconnectCurrentDevice();
        updateDorvotixAdapter(null);
        this.mControllerHandlerThread.quitSafely();
        this.mDORVOTIXCallbackHandlerThread.quitSafely();
        this.hmCameraCallbackHelper.deInit();
        Handler handler = this.suicideProcessHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            this.suicideProcessHandler = null;
        }
        EmcomManagerEx emcomManagerEx = this.mEmcomManagerEx;
        if (emcomManagerEx != null) {
            emcomManagerEx.unRegisterDeviceStateSubscriberCb();
        }
        this.mBinder.unregisterCallback(this.dialogManager);
        unregisterReceiver(this.screenStatusReceiver);
    }

    /**
     * Arrives on an adapter thread. Code 102 for the current device opens
     * disconnectDeviceCondition only after the event has been handed on. Any other event is only
     * posted to the callback thread.
     */
    @Override
    public void onDeviceChange(@NonNull DMSDPDevice dorvoTixDevice, int i, Map<String, Object> map) {
        Log.info(TAG, String.format(Locale.ENGLISH, "onDeviceChange dorvotixDevice is:%s,resultCode is:%d,map is:%s", dorvoTixDevice, Integer.valueOf(i), map));
        AtomicBoolean atomicBoolean = new AtomicBoolean(false);
        if (i == 102) {
            HmCameraManager hmCameraManager = mCurrentHmCameraManager;
            if (hmCameraManager != null) {
                String currentDeviceId = hmCameraManager.getCurrentDeviceId();
                if (dorvoTixDevice.b().equals(currentDeviceId)) {
                    atomicBoolean.set(true);
                    mDORVOTIXCallbackHandler.post(() -> {
                        onDeviceChangeInLooper(dorvoTixDevice, i, map);
                        disconnectDeviceCondition.open();
                        Log.info(TAG, "disconnectDeviceCondition open");
                    });
                }
            }
        }
        if (atomicBoolean.get()) {
            return;
        }
        mDORVOTIXCallbackHandler.post(() -> onDeviceChangeInLooper(dorvoTixDevice, i, map));
    }

    @Override
    public void onDeviceServiceChange(@NonNull DMSDPDeviceService dorvoTixDeviceService, int i, Map<String, Object> map) {
        Log.info(TAG, String.format(Locale.ENGLISH, "onDeviceServiceChange->dorvotixDeviceService:%s,serviceChangeCode:%d,map:%s", dorvoTixDeviceService, Integer.valueOf(i), map));
        // Only services whose e() is 1 are processed; all others are dropped at once.
        if (dorvoTixDeviceService.e() != 1) {
            return;
        }
        mDORVOTIXCallbackHandler.post(() -> onDeviceServiceChangeInLooper(dorvoTixDeviceService, i, map));
    }

    /**
     * Rolls back a failed connect: the state is marked CONNECT_NONE, clients are told, the device
     * is disconnected and the selection reset. The 5 s shutdown is re-armed after the disconnect.
     */
    void onEventConnectFail(String deviceId) {
        cancelDorvotixTimeRecord();
        mCurrentHmCameraManager.setManagerState(HmCameraManager.ManagerState.CONNECT_NONE);
        Log.info(TAG, Log.Domain.WKF, "onEventConnectFail");
        onSimpleConnectStateChange(deviceId, HmSimpleCameraDeviceConnectState.SYNCHRONIZE_FAIL, mCurrentHmCameraManager.getHmCameraFacingType(), false);
        tryDisconnectCurrentDevice();
        mCurrentHmCameraManager = null;
        HmCameraUxUtil.controlCapsuleDisplay(this, false);
        Log.warn(TAG, Log.Domain.WKF, "device connected failed");
        resetSelectedDeviceInfoToLocalInfo(deviceId);
        onConnectStateChange(deviceId, HmCameraDeviceConnectState.CONNECT_FAIL);
        startFinishServiceTimeRecord(DISCONNECT_RELEASE_TIMEOUT, KillSelfType.DISCONNECT_REMOTE_DEVICE);
    }

    /**
     * The connect timeout is stopped while the remote side waits for a permission answer, so the
     * wait cannot end the process. Clients are told synchronizing continues.
     */
    void onEventDeviceAlertCameraPermissionConfirm(String deviceId, int state) {
        cancelDorvotixTimeRecord();
        onConnectStateChange(deviceId, state);
        onSimpleConnectStateChange(deviceId, HmSimpleCameraDeviceConnectState.SYNCHRONIZING, mCurrentHmCameraManager.getHmCameraFacingType(), false);
    }

    /**
     * The connect timeout ends, the idle timer starts in case no service follows, and the service
     * request begins.
     */
    void onEventDeviceConnected(DMSDPDevice dorvoTixDevice) {
        cancelDorvotixTimeRecord();
        mCurrentHmCameraManager.setManagerState(HmCameraManager.ManagerState.CONNECTED);
        Log.info(TAG, Log.Domain.WKF, "onEventDeviceConnected");
        onConnectStateChange(dorvoTixDevice.b(), HmCameraDeviceConnectState.CONNECTED);
        startIdleTimeout();
        tryRequestServiceAndStartService(dorvoTixDevice);
    }

    /**
     * The service stays reachable, so the state returns to CONNECTED before the disconnect is
     * queued. The disconnect runs inline when already on the controller thread.
     */
    void onEventDeviceServiceAbnormal(String deviceId) {
        cancelDorvotixTimeRecord();
        mCurrentHmCameraManager.setManagerState(HmCameraManager.ManagerState.CONNECTED);
        onSimpleConnectStateChange(deviceId, HmSimpleCameraDeviceConnectState.SYNCHRONIZE_FAIL, mCurrentHmCameraManager.getHmCameraFacingType(), false);
        onConnectStateChange(deviceId, HmCameraDeviceConnectState.SERVICE_ABNORMAL);
        HmCameraUxUtil.controlCapsuleDisplay(this, false);
        mControllerHandler.postIfNotInLooperThread(() -> tryDisconnectCurrentDevice());
    }

    /**
     * The state is marked CONNECT_NONE before the queued disconnect runs, so state checks in
     * between see no active connection.
     */
    void onEventDeviceServiceCameraSensitivePermissionOff(String deviceId, int controllerServiceError) {
        mCurrentHmCameraManager.setManagerState(HmCameraManager.ManagerState.CONNECT_NONE);
        mControllerHandler.postIfNotInLooperThread(() -> tryDisconnectCurrentDevice());
        onConnectStateChange(deviceId, controllerServiceError);
        resetSelectedDeviceInfoToLocalInfo(deviceId);
        HmCameraUxUtil.controlCapsuleDisplay(this, false);
    }

    /**
     * Waits on startDeviceServiceLocker until a running startDeviceService has stored its service.
     * It then resets the status code, marks IMAGE_SHOWN and reports success. Only third-party apps
     * get the capsule shown.
     */
    void onEventDeviceServiceDisplayImage(String deviceId) {
        HmCameraFacingType facingType = mCurrentHmCameraManager.getHmCameraFacingType();
        synchronized (startDeviceServiceLocker) {
            cancelIdleTimeout();
            if (currentSelectedDeviceInfo != null) {
                ControllerServiceReporterWrap.report(new EventStartDeviceServiceSuccessMsg(currentSelectedDeviceInfo.getModel(),
                        cameraStateManager.getPackageName(), facingType.mapName(),
                        HmCameraControllerServiceUtils.getSelfDeviceType(), currentSelectedDeviceInfo.getDeviceType().mapName()));
            }
            deviceStatusCodeMap.put(deviceId, 0);
            cancelDorvotixTimeRecord();
            mCurrentHmCameraManager.setManagerState(HmCameraManager.ManagerState.IMAGE_SHOWN);
            onSimpleConnectStateChange(deviceId, HmSimpleCameraDeviceConnectState.SYNCHRONIZE_SUCCESS, facingType, false);
            onConnectStateChange(deviceId, HmCameraDeviceConnectState.SERVICE_START);
            updateRemoteCameraFacingAbility(mCurrentHmCameraManager.getCurrentSupportedCameraFacingType());
            if (!cameraStateManager.isHwCamera()) {
                HmCameraUxUtil.controlCapsuleDisplay(this, true);
            }
        }
    }

    void onEventDeviceServiceStart() {
        mCurrentHmCameraManager.setManagerState(HmCameraManager.ManagerState.STARTED_SERVICE);
    }

    /**
     * With the stream stopped, the five-minute idle timer is armed again and the manager falls
     * back to CONNECTED.
     */
    void onEventDeviceServiceStop(String deviceId) {
        startIdleTimeout();
        cancelDorvotixTimeRecord();
        mCurrentHmCameraManager.setManagerState(HmCameraManager.ManagerState.CONNECTED);
        onConnectStateChange(deviceId, HmCameraDeviceConnectState.SERVICE_STOP);
        HmCameraUxUtil.controlCapsuleDisplay(this, false);
    }

    /**
     * Each service with e() equal to 1 is cached and its facing added to the supported set. Only a
     * service matching the current facing starts: with FRONT current, a BACK update is cached but
     * starts nothing.
     */
    void onEventDeviceServiceUpdate(DMSDPDeviceService dorvoTixDeviceService, String deviceId) {
        String serviceId = dorvoTixDeviceService.d();
        Log.info(TAG, "current service id is " + SecurityUtil.maskedID(serviceId));
        if (mCurrentHmCameraManager == null) {
            Log.warn(TAG, "onEventDeviceServiceUpdate mCurrentHmCameraManager is null");
            onConnectStateChange(deviceId, HmCameraDeviceConnectState.SERVICE_UPDATE_CAMERA_START_FAIL);
        } else if (dorvoTixDeviceService.e() == 1) {
            Log.info(TAG, String.format(Locale.ENGLISH, "update service,id:%s,service:%s", SecurityUtil.maskedID(serviceId), dorvoTixDeviceService));
            onConnectStateChange(deviceId, HmCameraDeviceConnectState.SERVICE_UPDATE_CAMERA_START);
            mCurrentHmCameraManager.updateService(serviceId, dorvoTixDeviceService);
            HmCameraFacingType facingType = HmCameraFacingType.getFacingType(dorvoTixDeviceService);
            if (DorvotixServiceUtil.isSupportDistributedCamera(dorvoTixDeviceService)) {
                mCurrentHmCameraManager.updateCurrentSupportedFacingType(facingType);
                updateRemoteCameraFacingAbility(mCurrentHmCameraManager.getCurrentSupportedCameraFacingType());
            }
            if (mCurrentHmCameraManager.getHmCameraFacingType() != facingType) {
                return;
            }
            cancelDorvotixTimeRecord();
            mCurrentHmCameraManager.setManagerState(HmCameraManager.ManagerState.REQUESTED_SERVICE);
            mControllerHandler.post(() -> doStartSwitchStream(dorvoTixDeviceService));
        }
    }

    /**
     * Reports the disconnect to clients, tears the connection down, and arms the 5 s shutdown. A
     * missing manager only skips the simple-state report.
     */
    void onEventDisconnected(String deviceId) {
        cancelDorvotixTimeRecord();
        if (mCurrentHmCameraManager != null) {
            HmCameraFacingType hmCameraFacingType = mCurrentHmCameraManager.getHmCameraFacingType();
            mCurrentHmCameraManager.setManagerState(HmCameraManager.ManagerState.CONNECT_NONE);
            Log.info(TAG, Log.Domain.WKF, "onEventDisconnected");
            onSimpleConnectStateChange(deviceId, HmSimpleCameraDeviceConnectState.SYNCHRONIZE_DISCONNECT, hmCameraFacingType, false);
        } else {
            Log.warn(TAG, "mCurrentHmCameraManager is null");
        }
        tryDisconnectCurrentDevice();
        mCurrentHmCameraManager = null;
        HmCameraUxUtil.controlCapsuleDisplay(this, false);
        Log.warn(TAG, Log.Domain.WKF, "device disconnect");
        onConnectStateChange(deviceId, HmCameraDeviceConnectState.DISCONNECTED);
        startFinishServiceTimeRecord(DISCONNECT_RELEASE_TIMEOUT, KillSelfType.DISCONNECT_REMOTE_DEVICE);
    }

    /**
     * A timeout reports SYNCHRONIZE_DISCONNECT and any other error SYNCHRONIZE_FAIL. The selection
     * is then reset to the local camera.
     */
    void onEventErrorDisconnected(String deviceId, boolean isTimeout) {
        mCurrentHmCameraManager.setManagerState(HmCameraManager.ManagerState.CONNECT_NONE);
        Log.info(TAG, Log.Domain.WKF, "onEventErrorDisconnected,is timeout:" + isTimeout);
        onSimpleConnectStateChange(deviceId, isTimeout ? HmSimpleCameraDeviceConnectState.SYNCHRONIZE_DISCONNECT : HmSimpleCameraDeviceConnectState.SYNCHRONIZE_FAIL, mCurrentHmCameraManager.getHmCameraFacingType(), false);
        tryDisconnectCurrentDevice();
        mCurrentHmCameraManager = null;
        HmCameraUxUtil.controlCapsuleDisplay(this, false);
        Log.warn(TAG, Log.Domain.WKF, "device error disconnect");
        resetSelectedDeviceInfoToLocalInfo(deviceId);
        onConnectStateChange(deviceId, HmCameraDeviceConnectState.DISCONNECTED);
    }

    /**
     * The remote side refused or is busy. The connection is rolled back to CONNECTED, then
     * disconnected, and the selection reset.
     */
    void onEventRemoteCameraPermissionOffOrBusy(String deviceId, int state) {
        mCurrentHmCameraManager.setManagerState(HmCameraManager.ManagerState.CONNECTED);
        onConnectStateChange(deviceId, state);
        mControllerHandler.postIfNotInLooperThread(() -> tryDisconnectCurrentDevice());
        resetSelectedDeviceInfoToLocalInfo(deviceId);
        HmCameraUxUtil.controlCapsuleDisplay(this, false);
    }

    void onEventRemoteCameraScreenLocked(String deviceId, int controllerServiceError) {
        Log.info(TAG, "remoteCamScreenLocked");
        // Uses the global selection's name when its id matches, otherwise the HwCamera
        // selection's, otherwise null, which suppresses the toast.
        final String name = globalSelectDeviceInfo != null && deviceId.equals(globalSelectDeviceInfo.getDeviceId()) ? globalSelectDeviceInfo.getDeviceName() : (hwCameraSelectDeviceInfo == null || !deviceId.equals(hwCameraSelectDeviceInfo.getDeviceId())) ? null : hwCameraSelectDeviceInfo.getDeviceName();
        mCurrentHmCameraManager.setManagerState(HmCameraManager.ManagerState.CONNECTED);
        // Cached services are cleared, so after unlock a new request runs instead of restarting a
        // service from before the lock.
        mCurrentHmCameraManager.clearCachedService();
        mControllerHandler.postIfNotInLooperThread(() -> Optional.ofNullable(mCurrentHmCameraManager)
                .map(HmCameraManager::getDorvotixDeviceService)
                .ifPresent(this::doStopSwitchStream));
        mControllerHandler.removeCallbacksAndMessages(sinkScreenStatusChangeToken);
        // If the lock lasts 60 s while still connected, the device is disconnected, the adapter
        // released and a 5 s shutdown armed. The unlock handler or a new selection removes this
        // runnable through its token.
        mControllerHandler.postDelayed(() -> {
            if (mCurrentHmCameraManager != null &&
                    mCurrentHmCameraManager.getManagerState() != HmCameraManager.ManagerState.CONNECT_NONE) {
                Log.info(TAG, "current disconnect and release DORVOTIX because of sink screen off!");
                ControllerServiceReporterWrap.report(new EventDisconnectFromSourceMsg(4));
                resetSelectedDeviceInfoToLocalInfo(deviceId);
                tryDisconnectCurrentDevice();
                updateDorvotixAdapter(null);
                startFinishServiceTimeRecord(DISCONNECT_RELEASE_TIMEOUT, KillSelfType.SINK_SCREEN_LOCKED);
                if (name == null) {
                    return;
                }
                HandlerThreadUtil.runOnMainThread(() -> Toast.makeText(getApplicationContext(),
                        LocalizeUtil.getLocalizeString(getResources().getString(2131887773), name), Toast.LENGTH_LONG).show());
            }
        }, sinkScreenStatusChangeToken, MSG_SCREEN_OFF_DELAY_MS);
        onConnectStateChange(deviceId, controllerServiceError);
        callbackSimpleConnectStateChangeOnLock(deviceId);
        HmCameraUxUtil.controlCapsuleDisplay(this, false);
    }

    /**
     * The pending lock teardown is cancelled. The stream is selected again only when the current
     * device and facing still match the selection of the active camera app.
     */
    void onEventRemoteCameraScreenUnlocked(DMSDPDevice dorvoTixDevice, int i) {
        mControllerHandler.removeCallbacksAndMessages(sinkScreenStatusChangeToken);
        mControllerHandler.post(() -> {
            String currentDeviceId = mCurrentHmCameraManager == null ? null : mCurrentHmCameraManager.getCurrentDeviceId();
            String unlockedDeviceId = dorvoTixDevice.b();
            if (currentDeviceId != null && currentDeviceId.equals(unlockedDeviceId)) {
                HmCameraFacingType facingType = mCurrentHmCameraManager.getHmCameraFacingType();
                HmCameraDeviceInfo selectedDeviceInfo;
                if (cameraStateManager.isHwCamera()) {
                    if (hwCameraSelectDeviceInfo == null || !currentDeviceId.equals(hwCameraSelectDeviceInfo.getDeviceId())
                            || facingType != hwCameraSelectDeviceInfo.getFacingType()) {
                        return;
                    }
                    selectedDeviceInfo = hwCameraSelectDeviceInfo;
                } else {
                    if (globalSelectDeviceInfo == null || !currentDeviceId.equals(globalSelectDeviceInfo.getDeviceId())
                            || facingType != globalSelectDeviceInfo.getFacingType()) {
                        return;
                    }
                    selectedDeviceInfo = globalSelectDeviceInfo;
                }
                onSelectCameraDevice(selectedDeviceInfo);
            }
        });
        onConnectStateChange(dorvoTixDevice.b(), i);
    }

    void onEventRemoteDisconnect(String deviceId, int eventCode, DMSDPDeviceService dorvoTixDeviceService) {
        Runnable runnable;
        // Code 229 reports sink disconnect 1 and 230 reports 0, each only when the event's service
        // is the current one. Any other code skips the report.
        if (eventCode == 229) {
            runnable = () -> EventDisconnectFromSinkMsgReport(1);
            executeIfServiceMatchCurrentState(dorvoTixDeviceService, runnable);
        } else if (eventCode != 230) {
            Log.pass();
        } else {
            runnable = () -> EventDisconnectFromSinkMsgReport(0);
            executeIfServiceMatchCurrentState(dorvoTixDeviceService,  runnable);
        }
        mCurrentHmCameraManager.setManagerState(HmCameraManager.ManagerState.CONNECT_NONE);
        Log.info(TAG, Log.Domain.WKF, "onEventRemoteDisconnect");
        onSimpleConnectStateChange(deviceId, HmSimpleCameraDeviceConnectState.SYNCHRONIZE_DISCONNECT, mCurrentHmCameraManager.getHmCameraFacingType(), false);
        mControllerHandler.postIfNotInLooperThread(() -> tryDisconnectCurrentDevice());
        HmCameraUxUtil.controlCapsuleDisplay(this, false);
        Log.warn(TAG, Log.Domain.WKF, "remote device disconnect");
        resetSelectedDeviceInfoToLocalInfo(deviceId);
        onConnectStateChange(deviceId, HmCameraDeviceConnectState.REMOTE_DISCONNECTED);
        startFinishServiceTimeRecord(DISCONNECT_RELEASE_TIMEOUT, KillSelfType.DISCONNECT_REMOTE_DEVICE);
    }

    private static void EventDisconnectFromSinkMsgReport(int code) {
        ControllerServiceReporterWrap.report(new EventDisconnectFromSinkMsg(code));
    }

    /**
     * The disconnect is posted to the controller thread and the selection falls back to the local
     * camera.
     */
    void onEventServiceNotSupportDistributeCamera(String deviceId) {
        mControllerHandler.post(() -> tryDisconnectCurrentDevice());
        resetSelectedDeviceInfoToLocalInfo(deviceId);
    }

    @Override
    public void onRebind(Intent intent) {
        Log.info(TAG, "on self been onRebind");
        if (intent == null) {
            Log.warn(TAG, "onRebind intent is null");
            return;
        }
        // Marks the service bound again only when the feature is enabled. A null intent returns
        // without calling super.
        if (isEnableServiceConfig) {
            this.isBeenBonded.set(true);
        }
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.info(TAG, "on start command intent is ->" + intent);
        if (isUnableServiceConfig()) {
            // 2 is Service.START_NOT_STICKY, so the system does not recreate the service after
            // killing it. It is returned on both paths.
            return 2;
        }
        startCommand(intent, flags, startId);
        return 2;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.info(TAG, "on self been unbind");
        if (!this.isEnableServiceConfig) {
            return true;
        }
        this.isBeenBonded.set(false);
        ConditionVariable conditionVariable = new ConditionVariable(false);
        // Blocks the calling thread until the controller thread has decided whether to arm the 5 s
        // shutdown. It blocks only if the post succeeded, so a dead looper cannot hang unbind.
        if (mControllerHandler.post(() -> {
            if (globalSelectDeviceInfo != null && globalSelectDeviceInfo.getDeviceType() != HmCameraDeviceType.SELF) {
                Log.info(TAG, "global selected device,don't kill self");
                conditionVariable.open();
                return;
            }
            if (mCurrentHmCameraManager != null && mCurrentHmCameraManager.getHmCameraDeviceType() != HmCameraDeviceType.SELF) {
                Log.info(TAG, "current is connecting,don't kill self");
            } else {
                startFinishServiceTimeRecord(DISCONNECT_RELEASE_TIMEOUT, KillSelfType.UN_BIND_WITH_NO_CONNECT);
            }
            mControllerHandler.post(conditionVariable::open);
        })) {
            Log.info(TAG, "ready to kill self on unbind");
            conditionVariable.block();
        }
        // Returning true asks the system to call onRebind, which sets isBeenBonded again, for
        // later binds.
        return true;
    }

    /**
     * Binder methods run on binder threads. Those that change connection state post to the
     * controller thread and return at once, while the getters read the shared fields directly.
     */
    class HmCameraControllerBinderService extends IHmCameraControllerInterface.Stub {
        private HmCameraControllerBinderService() {
        }

        /**
         * A stop during CONNECTING or REQUESTING_SERVICE sets the mark that drops the next start.
         * The listener clears the mark if the state rolls back, so a failed connect does not also
         * drop a later start.
         */
        private void stopHmCameraStreamInternal() {
            if (mCurrentHmCameraManager != null) {
                HmCameraManager.ManagerState managerState = mCurrentHmCameraManager.getManagerState();
                if (managerState == HmCameraManager.ManagerState.CONNECTING ||
                        managerState ==
                        HmCameraManager.ManagerState.REQUESTING_SERVICE) {
                    remoteStopStreamMark = true;
                    mCurrentHmCameraManager.setOnManagerStateChangeListener(
                            (pre, cur) -> {
                                if ((pre == HmCameraManager.ManagerState.CONNECTING
                                || pre ==
                                HmCameraManager.ManagerState.REQUESTING_SERVICE) &&
                                HmCameraManager.isStateRollback(pre, cur)) {
                                    mCurrentHmCameraManager.setOnManagerStateChangeListener(null);
                                    remoteStopStreamMark = false;
                                }
                            }
                    );
                }
            }
            Optional.ofNullable(mCurrentHmCameraManager)
                    .map(HmCameraManager::getDorvotixDeviceService)
                    .ifPresent(HmCameraControllerService.this::doStopSwitchStream);
        }

        /**
         * Reports the connection's facing only for a remote manager with a running service.
         * Otherwise it reports the local facing.
         */
        @Override
        public String getCurrentConnectedCameraType() {
            Log.info(TAG, "remote getConnectedCamType");
            if (mCurrentHmCameraManager != null &&
                    !mCurrentHmCameraManager.currentIsLocalDevice()) {
                DMSDPDeviceService dorvotixDeviceService =
                        mCurrentHmCameraManager.getDorvotixDeviceService();
                HmCameraFacingType hmCameraFacingType = dorvotixDeviceService
                            != null ? mCurrentHmCameraManager.getHmCameraFacingType() : localCameraFacingType;
                String facingName = hmCameraFacingType.mapName();
                ZoomTypeAdapter.logConcatenated("remote getConnectedCamType:",
                                                facingName, TAG);
                return facingName;
            }
            return localCameraFacingType.mapName();
        }

        @Override
        public String getCurrentConnectedDeviceId() {
            Log.info(TAG, "remote getConnectedDeviceId");
            if (mCurrentHmCameraManager == null) {
                Log.info(TAG, "getConnectedDeviceId is null");
                return null;
            } else if (mCurrentHmCameraManager.getHmCameraDeviceType() == HmCameraDeviceType.SELF) {
                Log.info(TAG, "remote getConnectedDeviceId getHmCameraDeviceType is self");
                return null;
            } else {
                // A running service gives its device id. Without one, a HYPER_TERMINAL selection
                // is reported once the manager is at least CONNECTED; any other case gives null.
                DMSDPDeviceService dorvotixDeviceService = mCurrentHmCameraManager.getDorvotixDeviceService();
                if (dorvotixDeviceService != null) {
                    String maskedID = SecurityUtil.maskedID(dorvotixDeviceService.a());
                    Log.info(TAG, "remote getCurrentConnectedDeviceId:" + maskedID);
                    return dorvotixDeviceService.a();
                } else if (currentManualSelectedDeviceInfo == null || currentManualSelectedDeviceInfo.getFromType() != HmCameraDeviceFromType.HYPER_TERMINAL) {
                    Log.info(TAG, "remote getConnectedDeviceId getFromType not hyperTerminal");
                    return null;
                } else if (mCurrentHmCameraManager.getManagerState().ordinal() >= HmCameraManager.ManagerState.CONNECTED.ordinal()) {
                    return currentManualSelectedDeviceInfo.getDeviceId();
                } else {
                    return null;
                }
            }
        }

        @Override
        public String getCurrentConnectedDeviceModel() {
            Log.debug(TAG, "remote getCurrentConnectedDeviceModel");
            // Returns the HwCamera selection's model only while a remote manager is streaming.
            // Otherwise it returns null, even for a remote selection.
            if (mCurrentHmCameraManager == null || mCurrentHmCameraManager.currentIsLocalDevice() || mCurrentHmCameraManager.isStateNotStream() || hwCameraSelectDeviceInfo == null) {
                return null;
            }
            Log.info(TAG, "remote getCurrentConnectedDeviceModel " + hwCameraSelectDeviceInfo.getModel());
            return hwCameraSelectDeviceInfo.getModel();
        }

        @Override
        public String getCurrentConnectedDeviceName() {
            Log.info(TAG, "remote getConnectedDeviceName");
            if (mCurrentHmCameraManager == null || mCurrentHmCameraManager.currentIsLocalDevice() || mCurrentHmCameraManager.isStateNotStream() || hwCameraSelectDeviceInfo == null) {
                return null;
            }
            Log.info(TAG, "remote getConnectedDeviceName" + hwCameraSelectDeviceInfo.getDeviceName());
            return hwCameraSelectDeviceInfo.getDeviceName();
        }

        @Override
        public String getCurrentSelectedDeviceName() {
            if (currentSelectedDeviceInfo != null) {
                return currentSelectedDeviceInfo.getDeviceName();
            }
            return null;
        }

        @Override
        public void preStartCommand(Intent intent) {
            Log.info(TAG, "pre start intent ->" + intent);
            if (isUnableServiceConfig()) {
                return;
            }
            HmCameraControllerService.this.startCommand(intent, 0, 0);
        }

        @Override
        public void registerCallback(IHmCameraControllerInterfaceCallback iHmCameraControllerInterfaceCallback) {
            Log.info(TAG, "start registerCallback,callback is " + iHmCameraControllerInterfaceCallback);
            if (iHmCameraControllerInterfaceCallback == null) {
                return;
            }
            // A new callback is registered first. If a connection is synchronizing or connected,
            // SYNCHRONIZING and the cached event are then replayed to that callback only.
            hmCameraCallbackHelper.registerCallback(iHmCameraControllerInterfaceCallback);
            HmCameraManager hmCameraManager = mCurrentHmCameraManager;
            if (hmCameraManager == null) {
                return;
            }
            boolean isStateSynchronizingOrConnected = hmCameraManager.isStateSynchronizingOrConnected();
            DMSDPDevice dorvotixDevice = mCurrentHmCameraManager.getDorvotixDevice();
            if (!isStateSynchronizingOrConnected || dorvotixDevice == null) {
                return;
            }
            onSimpleConnectStateChange(iHmCameraControllerInterfaceCallback, dorvotixDevice.b(), HmSimpleCameraDeviceConnectState.SYNCHRONIZING, mCurrentHmCameraManager.getHmCameraFacingType(), false);
            if (recallEventCache != null) {
                onEventCallback(iHmCameraControllerInterfaceCallback, recallEventCache.getDeviceId(), recallEventCache.getFacingType(), recallEventCache.getEventCode());
            }
        }

        @Override
        public boolean setLocalCameraType(String cameraType) {
            // Always stores the local facing, even when a remote device is selected. Returns true
            // only when the HwCamera selection is local or absent.
            HmCameraControllerService.this.localCameraFacingType = HmCameraFacingType.getFacingTypeByStringType(cameraType);
            if (hwCameraSelectDeviceInfo == null || hwCameraSelectDeviceInfo.getDeviceType() == HmCameraDeviceType.SELF) {
                Log.warn(TAG, "setLocalCameraType current device is local device");
                return true;
            }
            Log.info(TAG, "remote: " + cameraType + "setLocalCameraType current device is:" + hwCameraSelectDeviceInfo);
            return false;
        }

        @Override
        public boolean startHmCameraStream() {
            Log.info(TAG, "remote startHmCameraStream");
            // Returns true before any work is done. The posted task selects the HwCamera
            // selection, or only logs when there is none.
            HmCameraControllerService.this.mControllerHandler.post(() -> {
                if (hwCameraSelectDeviceInfo == null) {
                    Log.warn(TAG, "startHmCameraStream hwCameraSelectDeviceInfo is null");
                    return;
                }
                onSelectCameraDevice(hwCameraSelectDeviceInfo);
            });
            return true;
        }

        @Override
        public boolean startHmCameraStreamWithFacingType() {
            Log.info(TAG, "remote startHmCamStream");
            HmCameraControllerService.this.mControllerHandler.post(() -> {
                if (hwCameraSelectDeviceInfo == null || hwCameraSelectDeviceInfo.getDeviceType() == HmCameraDeviceType.SELF) {
                    Log.warn(TAG, "startHmCamStreamWithFacingType hwCamSelectDeviceInfo is null");
                    return;
                }
                if (HmCameraControllerServiceUtils.isConnectingDevice(hwCameraSelectDeviceInfo.getDeviceId(), HmCameraControllerService.this.mCurrentHmCameraManager)) {
                    return;
                }
                HmCameraFacingType facingType = hwCameraSelectDeviceInfo.getFacingType();
                HmCameraDeviceInfo hmCameraDeviceInfo = hwCameraSelectDeviceInfo;
                HmCameraFacingType hmCameraFacingType = HmCameraFacingType.BACK;
                if (facingType == hmCameraFacingType) {
                    hmCameraFacingType = HmCameraFacingType.FRONT;
                }
                hmCameraDeviceInfo.setFacingType(hmCameraFacingType);
                HmCameraStorageUtil.saveCameraSelectedCameraInfo(HmCameraControllerService.this,
                        HmCameraStorageUtil.SelectedFrom.HW_CAMERA,
                        hwCameraSelectDeviceInfo);
                onSelectCameraDevice(hwCameraSelectDeviceInfo);
            });
            return true;
        }

        @Override
        public boolean stopCameraConnect() {
            Log.info(HmCameraControllerService.TAG, "remote stopCameraConnect");
            // Posted so the disconnect runs in order with other controller work; the method always
            // returns true.
            mControllerHandler.post(() -> tryDisconnectCurrentDevice());
            return true;
        }

        @Override
        public boolean stopHmCameraStream() {
            Log.info(HmCameraControllerService.TAG, "remote stopHmCameraStream");
            HmCameraControllerService.this.mControllerHandler.post(() ->
                    stopHmCameraStreamInternal());
            return true;
        }

        @Override
        public void switchDistributedMode(final boolean enabled) {
            CaptureFlowUtil.logInfo("switchDistributedMode ", enabled, TAG);
            // The jump mark changes on the binder thread at once. The mode flag and timers change
            // on the controller thread. Disabling the mode stops any stream and arms the 60 s
            // shutdown unless a remote global selection remains.
            DistributedUtil.setJumpMark(getApplicationContext(), enabled);
            HmCameraControllerService.this.mControllerHandler.post(() -> {
                isEntryDistributedMode = enabled;
                if (enabled) {
                    cancelFinishServiceTimeRecord();
                } else {
                    Optional.ofNullable(HmCameraControllerService.this.mCurrentHmCameraManager)
                            .map(HmCameraManager::getDorvotixDeviceService)
                            .ifPresent(HmCameraControllerService.this::doStopSwitchStream);
                    Log.info(TAG, "current switch off hw camera distributed mode");
                    if (globalSelectDeviceInfo != null && globalSelectDeviceInfo.getDeviceType() != HmCameraDeviceType.SELF) {
                        Log.info(TAG, "The hyper terminal info is exist,do not start time record");
                    } else {
                        startFinishServiceTimeRecord(HmCameraControllerService.SWITCH_MODE_DISCONNECT_DELAY, KillSelfType.LEAVE_DISTRIBUTE_MODE);
                    }
                }
            });
        }

        @Override
        public void unregisterCallback(IHmCameraControllerInterfaceCallback iHmCameraControllerInterfaceCallback) {
            Log.info(HmCameraControllerService.TAG, "start unregisterCallback,callback is " + iHmCameraControllerInterfaceCallback);
            // A null callback is ignored; otherwise it stops receiving events.
            if (iHmCameraControllerInterfaceCallback == null) {
                return;
            }
            hmCameraCallbackHelper.unregisterCallback(iHmCameraControllerInterfaceCallback);
        }
    }
}
