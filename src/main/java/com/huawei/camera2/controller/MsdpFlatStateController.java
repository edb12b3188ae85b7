/*
 * Tracks whether the device lies flat, screen up or screen down, and serves that state to other
 * components through a MsdpFlatStateService bound on the platform service. It does this only when
 * the swing-face-direction configuration is enabled: then it binds the service, connects to the
 * device-status service and subscribes to camera-open events; otherwise every lifecycle method
 * returns at once. Listening for the four level-detection events is enabled only while the
 * connection is up and a back-facing camera is open. It is disabled when another camera opens, on
 * pause and on destroy. Status reports and the connect callback run on a single-thread executor,
 * which updates isFlat and notifies registered callbacks when it changes.
 */
package com.huawei.camera2.controller;

import common.log.text.util.LogHelper;

import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.MsdpFlatStateService;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.msdp.devicestatus.HwMSDPDeviceStatus;
import com.huawei.msdp.devicestatus.HwMSDPDeviceStatusChangeEvent;
import com.huawei.msdp.devicestatus.HwMSDPDeviceStatusChangedCallBack;
import com.huawei.msdp.devicestatus.HwMSDPDeviceStatusEvent;
import com.huawei.msdp.devicestatus.HwMSDPDeviceStatusServiceConnection;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;

/**
 * Manages listening for the MSDP flat state.
 */
public class MsdpFlatStateController {
    private static final String TAG = MsdpFlatStateController.class.getSimpleName();
    /**
     * Passed as the latency argument to each of the four enableDeviceStatusEvent calls in
     * registerMsdpFlatStateListener.
     */
    private static final long REPORT_LATENCY = 200000000000L;

    private PlatformService platformService;
    /**
     * Set true on the executor in onServiceConnected and false in onServiceDisconnected; register,
     * unregister and disconnect all do nothing while it is false.
     */
    private boolean isServiceConnected = false;
    /**
     * Stops disconnectMsdpFlatStateService from calling disconnectService a second time before
     * onServiceDisconnected clears this flag.
     */
    private boolean isDisconnecting = false;
    /**
     * True only when all four enable calls succeeded, which guards against registering twice and
     * against disabling events that were never enabled.
     */
    private boolean isRegistered = false;
    private boolean isFlat = false;
    /**
     * Kept so that a connection that completes after a back camera has opened can still register
     * the listener.
     */
    private boolean isBackCamera = false;
    private boolean isMsdpFlatStateNeeded = false;
    private Bus eventBus;
    private HwMSDPDeviceStatus hwMsdpDeviceStatus;

    private HwMSDPDeviceStatusChangedCallBack hwMsdpDeviceStatusChangedCallBack = new HwMSDPDeviceStatusChangedCallBack() {
        @Override
        public void onDeviceStatusChanged(final HwMSDPDeviceStatusChangeEvent hwMsdpDeviceStatusChangeEvent) {
            // Handled on the single-thread executor so that isFlat updates and the callback
            // notifications they trigger run in order on one thread.
            HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(() -> {
                if (hwMsdpDeviceStatusChangeEvent == null) {
                    Log.error(TAG, "hwMsdpDeviceStatusChangeEvent is null");
                } else {
                    Iterable<HwMSDPDeviceStatusEvent> eventIterable = hwMsdpDeviceStatusChangeEvent.getDeviceStatusRecognitionEvents();
                    if (eventIterable == null) {
                        Log.error(TAG, "eventIterable is null");
                    } else {
                        // Starts from the current state, and each recognized event overwrites it,
                        // so the last event in the batch decides the result. For example, a batch
                        // of screen_up type 1 followed by screen_down type 2 ends with tempFlat
                        // false.
                        boolean tempFlat = isFlat;
                        for (HwMSDPDeviceStatusEvent event : eventIterable) {
                            // Event type 1 for either level status sets flat, and type 2 clears
                            // it.
                            if (("screen_down_level_detection".equals(event.getmDeviceStatus())
                                    || "screen_up_level_detection".equals(event.getmDeviceStatus()))
                                    && event.getmEventType() == 1) {
                                tempFlat = true;
                            } else if (("screen_down_level_detection".equals(event.getmDeviceStatus())
                                            || "screen_up_level_detection".equals(event.getmDeviceStatus()))
                                            && event.getmEventType() == 2) {
                                tempFlat = false;
                            } else {
                                Log.error(TAG, "MSDP info error");
                                // Any other status or type abandons the whole batch, so isFlat
                                // stays unchanged even when earlier events in the batch were
                                // valid.
                                return;
                            }
                        }
                        // Callbacks fire only when the batch actually changes the state, not on
                        // repeated reports of the same state.
                        if (isFlat != tempFlat) {
                            isFlat = tempFlat;
                            LogHelper.debugFlag(LogHelper.newBuilder("MSDP flat status change to: "), isFlat, TAG);
                            if (CollectionUtil.isEmptyCollection(flatStateCallbacks)) {
                                return;
                            }
                            for (MsdpFlatStateService.MsdpFlatStateCallback callback : flatStateCallbacks) {
                                callback.onMsdpFlatStateChanged(isFlat);
                            }
                        }
                    }
                }
            });
        }
    };

    private HwMSDPDeviceStatusServiceConnection hwMsdpDeviceStatusServiceConnection = new HwMSDPDeviceStatusServiceConnection() {
        @Override
        public void onServiceConnected() {
            // If a back camera is already open, registration happens here, because onCameraOpened
            // skipped it while the service was not yet connected.
            HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(() -> {
                isServiceConnected = true;
                if (isBackCamera) {
                    registerMsdpFlatStateListener();
                }
            });
        }

        @Override
        public void onServiceDisconnected() {
            // Clearing both flags lets a later onResume connect again and a later disconnect
            // proceed.
            isDisconnecting = false;
            isServiceConnected = false;
        }
    };

    /**
     * The CopyOnWriteArrayList lets the executor iterate over the callbacks while other threads
     * add or remove them.
     */
    private List<MsdpFlatStateService.MsdpFlatStateCallback> flatStateCallbacks;
    private MsdpFlatStateService msdpFlatStateService = new MsdpFlatStateService() {
        @Override
        public boolean getMsdpFlatState() {
            return isFlat;
        }

        @Override
        public void addMsdpFlatStateCallback(MsdpFlatStateCallback callback) {
            if (callback == null) {
                Log.warn(TAG, "addMsdpFlatStateCallback callback is null");
                return;
            }
            // A new callback receives the current state right away. It is then added only if it is
            // not already in the list, so it is never held twice.
            callback.onMsdpFlatStateChanged(isFlat);
            if (!flatStateCallbacks.contains(callback)) {
                flatStateCallbacks.add(callback);
            }
        }

        @Override
        public void removeMsdpFlatStateCallback(MsdpFlatStateCallback callback) {
            flatStateCallbacks.remove(callback);
        }
    };

    /**
     * Constructor.
     *
     * @param context activity
     */
    public MsdpFlatStateController(@NonNull Context context, @NonNull Bus eventBus, @NonNull final PlatformService service) {
        // Created before the configuration check, so the field is never null even when the feature
        // is off.
        this.flatStateCallbacks = new CopyOnWriteArrayList<>();
        this.isMsdpFlatStateNeeded = CustomConfigurationUtil.isSwingFaceDirectionEnabled();
        if (!this.isMsdpFlatStateNeeded) {
            Log.debug(TAG, "MSDP flat state is not used");
            return;
        }
        this.platformService = service;
        this.eventBus = eventBus;
        // Bound before connecting, so consumers can query the state at once; it reads false until
        // the first report arrives.
        platformService.bindService(MsdpFlatStateService.class, msdpFlatStateService);
        this.hwMsdpDeviceStatus = new HwMSDPDeviceStatus(context);
        connectMsdpFlatStateService();
        // Registering on the bus delivers the sticky CameraOpened event if one has already been
        // posted, which triggers registration for a back camera.
        this.eventBus.register(this);
    }

    /**
     * Connect MsdpFlatStateService.
     */
    private void connectMsdpFlatStateService() {
        // Skipped while already connected, so onResume after an uninterrupted run does not connect
        // twice.
        if (!isServiceConnected && this.hwMsdpDeviceStatus != null) {
            boolean result = this.hwMsdpDeviceStatus.connectService(hwMsdpDeviceStatusChangedCallBack, hwMsdpDeviceStatusServiceConnection);
            LogHelper.infoResult("MsdpFlatStateService connect result=", result, TAG);
        }
    }

    /**
     * Disconnect MsdpFlatStateService.
     */
    private void disconnectMsdpFlatStateService() {
        // Unregistering comes first, while isServiceConnected is still true, because
        // unregisterMsdpFlatStateListener returns early once it is false.
        unregisterMsdpFlatStateListener();
        if (isServiceConnected && !isDisconnecting) {
            isDisconnecting = true;
            boolean result = hwMsdpDeviceStatus.disconnectService();
            LogHelper.infoResult("MsdpFlatStateService disconnect result=", result, TAG);
        }
    }

    /**
     * Register the MSDP flat state listener.
     */
    private void registerMsdpFlatStateListener() {
        if (!isServiceConnected || isRegistered || hwMsdpDeviceStatus == null) {
            LogHelper.warnFlag(LogHelper.newBuilder("MsdpFlatState register not processed , because isServiceConnected = ")
                    .append(isServiceConnected).append(", isRegistered = "), isRegistered, TAG);
            return;
        }
        Log.debug(TAG, "do MsdpFlatState register");
        boolean result1 = hwMsdpDeviceStatus.enableDeviceStatusEvent(
                "screen_down_level_detection",
                1,
                REPORT_LATENCY);
        boolean result2 = hwMsdpDeviceStatus.enableDeviceStatusEvent(
                "screen_down_level_detection",
                2,
                REPORT_LATENCY);
        boolean result3 = hwMsdpDeviceStatus.enableDeviceStatusEvent(
                "screen_up_level_detection",
                1,
                REPORT_LATENCY);
        boolean result4 = hwMsdpDeviceStatus.enableDeviceStatusEvent(
                "screen_up_level_detection",
                2,
                REPORT_LATENCY);
        // Registration counts only if all four calls succeed. After a partial success isRegistered
        // stays false, so a later call retries all four.
        boolean result = result1 && result2 && result3 && result4;
        if (result) {
            isRegistered = true;
        }
        LogHelper.debugResult("MsdpFlatState register result=", result, TAG);
    }

    /**
     * Set the flat state to false.
     */
    private void resetFlatFalse() {
        isFlat = false;
        if (!CollectionUtil.isEmptyCollection(flatStateCallbacks)) {
            for (MsdpFlatStateService.MsdpFlatStateCallback callback : flatStateCallbacks) {
                callback.onMsdpFlatStateChanged(isFlat);
            }
        }
    }

    /**
     * Unregister the MSDP flat state listener.
     */
    private void unregisterMsdpFlatStateListener() {
        if (!isServiceConnected || !isRegistered || hwMsdpDeviceStatus == null) {
            return;
        }
        Log.debug(TAG, "do MsdpFlatState unregister");
        // The state is reset to false and listeners are told before the events are disabled, so
        // they do not keep a flat state after reports stop.
        resetFlatFalse();
        boolean result1 = hwMsdpDeviceStatus.disableDeviceStatusEvent(
                "screen_down_level_detection",
                1);
        boolean result2 = hwMsdpDeviceStatus.disableDeviceStatusEvent(
                "screen_down_level_detection",
                2);
        boolean result3 = hwMsdpDeviceStatus.disableDeviceStatusEvent(
                "screen_up_level_detection",
                1);
        boolean result4 = hwMsdpDeviceStatus.disableDeviceStatusEvent(
                "screen_up_level_detection",
                2);
        boolean result = result1 && result2 && result3 && result4;
        if (result) {
            isRegistered = false;
        }
        LogHelper.infoResult("MsdpFlatState unregister result=", result, TAG);
    }

    /**
     * Callback when the camera has been opened.
     *
     * @param event CameraOpened camera info event
     */
    @Subscribe(sticky = true)
    public void onCameraOpened(@NonNull CameraEvent.CameraOpened event) {
        if (!this.isMsdpFlatStateNeeded) {
            return;
        }
        // The camera name from the event is checked against the adapter's camera ability to decide
        // whether this is a back-facing camera.
        if (HwCameraAdapterWrap.getCameraAbility().isBackFacingCamera(event.getCameraName())) {
            this.isBackCamera = true;
            registerMsdpFlatStateListener();
        } else {
            this.isBackCamera = false;
            unregisterMsdpFlatStateListener();
        }
    }

    /**
     * Called from onDestroy.
     */
    public void onDestroy() {
        if (!this.isMsdpFlatStateNeeded) {
            return;
        }
        // Teardown order: leave the bus, disconnect (which first unregisters and resets flat to
        // false), unbind the service, then drop all callbacks.
        if (this.eventBus != null) {
            this.eventBus.unregister(this);
            this.eventBus = null;
        }
        disconnectMsdpFlatStateService();
        if (platformService != null) {
            platformService.unbindService(MsdpFlatStateService.class);
            platformService = null;
        }
        this.flatStateCallbacks.clear();
    }

    /**
     * Called from onPause.
     */
    public void onPause() {
        if (!this.isMsdpFlatStateNeeded) {
            return;
        }
        // Pausing drops the whole connection rather than only the listener. onResume reconnects,
        // and onServiceConnected registers again if a back camera is open.
        disconnectMsdpFlatStateService();
    }

    /**
     * Called from onResume.
     */
    public void onResume() {
        if (!this.isMsdpFlatStateNeeded) {
            return;
        }
        connectMsdpFlatStateService();
    }
}
