/*
 * Connects to an awareness service while a back-facing camera is open and passes eye gaze and face
 * direction changes to callbacks added through the AwarenessExpService that it binds into the
 * platform service. Eye gaze listening is registered when the service connects while callbacks
 * exist, or when a callback is added, and is unregistered once the last callback is removed. Face
 * direction listening follows the MsdpFlatStateService callback, which is added on connect and
 * removed on disconnect. Connection events and listener events run on
 * HandlerThreadUtil.SINGLE_THREAD_EXECUTOR. Register and unregister requests finish in
 * IRequestCallBack results that update the paired registered, registering and unregistering flags.
 */
package com.huawei.camera2.controller;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.AwarenessExpService;
import com.huawei.camera2.api.platform.service.MsdpFlatStateService;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.hiai.awareness.service.AwarenessManager;
import com.huawei.hiai.awareness.service.AwarenessServiceConnection;
import com.huawei.hiai.awareness.service.ExtendAwarenessFence;
import com.huawei.hiai.awareness.service.IAwarenessListener;
import com.huawei.hiai.awareness.service.IRequestCallBack;
import com.huawei.hiai.awareness.service.RequestResult;
import com.huawei.secure.android.common.intent.SafeBundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;

import common.log.util.helper.LogHelper;

public class SwingController {
    private static final String TAG = SwingController.class.getSimpleName();

    private static final String SWING_BUNDLE_NAME = "FENCE_SWING_STATUS_CHANGE";
    private static final String SWING_BUNDLE_FACE_DIRECTION_KEY = "FaceDirection";
    private static final String SWING_BUNDLE_EYE_GAZE_KEY = "EyeGaze";

    /**
     * Set and cleared only inside the connection callbacks. Every register and unregister path
     * returns early while it is false, so no request is sent before the service connects or after
     * it disconnects.
     */
    private boolean isServiceConnected = false;
    /**
     * Stops a second disconnectService call while one is pending; it is cleared again only in
     * onServiceDisconnected.
     */
    private boolean isDisconnecting = false;

    /**
     * Each feature keeps three flags. The registering and unregistering flags cover the gap
     * between sending a request and getting its RequestResult, so a listener with a pending
     * request can still be unregistered, or registered again.
     */
    private boolean isEyeGazeRegistered = false;
    private boolean isFaceDirectionRegistered = false;
    private boolean isEyeGazeRegistering = false;
    private boolean isEyeGazeUnregistering = false;
    private boolean isFaceDirectionRegistering = false;
    private boolean isFaceDirectionUnregistering = false;

    // -2 marks an invalid face direction
    private int faceDirection = -2;

    /**
     * Copy-on-write lists, so the executor can iterate them while other threads add or remove
     * callbacks.
     */
    private List<AwarenessExpService.EyeGazeAwarenessCallback> eyeGazeCallbacks = new CopyOnWriteArrayList<>();
    private List<AwarenessExpService.FaceDirectionAwarenessCallback> faceDirectionCallbacks = new CopyOnWriteArrayList<>();

    private PlatformService platformService;
    private Bus eventBus;
    private AwarenessManager awarenessManager;
    private MsdpFlatStateService msdpFlatStateService;

    private AwarenessServiceConnection awarenessServiceConnection = new AwarenessServiceConnection() {
        @Override
        public void onServiceConnected() {
            // Work is moved onto the single-thread executor, so connection state changes keep
            // their order relative to listener events.
            HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(() -> {
                Log.debug(TAG, "onSwingServiceConnected, add msdp callbacks");
                isServiceConnected = true;
                // A callback added before the connection finished could not register
                // (isServiceConnected was false), so it is picked up here.
                if (!CollectionUtil.isEmptyCollection(eyeGazeCallbacks)) {
                    registerEyeGazeAwarenessListener();
                }
                // Face direction is not registered directly on connect; it waits for the
                // flat-state callback, which calls register or unregister.
                if (msdpFlatStateService != null) {
                    msdpFlatStateService.addMsdpFlatStateCallback(msdpFlatStateCallback);
                }
            });
        }

        @Override
        public void onServiceDisconnected() {
            HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(() -> {
                Log.debug(TAG, "onSwingServiceDisconnected, remove msdp callback");
                // Clearing both flags here ends the disconnect started in disconnectSwingService,
                // and a later connectSwingService may connect again.
                isDisconnecting = false;
                isServiceConnected = false;
                if (msdpFlatStateService != null) {
                    msdpFlatStateService.removeMsdpFlatStateCallback(msdpFlatStateCallback);
                }
            });
        }
    };

    private IAwarenessListener eyeGazeAwarenessListener = new IAwarenessListener.Stub() {
        @Override
        public void handleEvent(ExtendAwarenessFence awarenessFence, Bundle bundle) {
            // Events are unpacked from a nested bundle under SWING_BUNDLE_NAME; a missing outer or
            // inner bundle drops the event without notifying anyone.
            HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(() -> {
                if (bundle == null) {
                    Log.error(TAG, "Swing eye gaze result is null");
                    return;
                }
                SafeBundle safeEventBundle = new SafeBundle(bundle);
                Bundle swingBundle = safeEventBundle.getBundle(SWING_BUNDLE_NAME);
                if (swingBundle == null) {
                    Log.error(TAG, "Swing eye gaze bundle is null");
                    return;
                }
                SafeBundle swingSafeBundle = new SafeBundle(swingBundle);
                // A missing key reads as false, so callbacks are told the gaze status is false.
                boolean eyeGazeStatus = swingSafeBundle.getBoolean(SWING_BUNDLE_EYE_GAZE_KEY, false);
                LogHelper.logValue("Swing eye gaze status change to: ", eyeGazeStatus, TAG);
                if (!CollectionUtil.isEmptyCollection(eyeGazeCallbacks)) {
                    for (AwarenessExpService.EyeGazeAwarenessCallback eyeGazeAwarenessCallback : eyeGazeCallbacks) {
                        eyeGazeAwarenessCallback.onEyeGazeChanged(eyeGazeStatus);
                    }
                }
            });
        }
    };

    private IAwarenessListener faceDirectionAwarenessListener = new IAwarenessListener.Stub() {
        @Override
        public void handleEvent(ExtendAwarenessFence awarenessFence, Bundle bundle) {
            // Same unpacking as the eye gaze listener, but a callback fires only when the
            // direction changes to a valid value.
            HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(() -> {
                if (bundle == null) {
                    Log.error(TAG, "Swing face direction result is null");
                    return;
                }
                SafeBundle safeEventBundle = new SafeBundle(bundle);
                Bundle swingBundle = safeEventBundle.getBundle(SWING_BUNDLE_NAME);
                if (swingBundle == null) {
                    Log.error(TAG, "Swing face direction bundle is null");
                    return;
                }
                SafeBundle swingSafeBundle = new SafeBundle(swingBundle);
                // A missing key gives -2, the same value as the stored invalid state.
                int direction = swingSafeBundle.getInt(SWING_BUNDLE_FACE_DIRECTION_KEY, -2);

                // Recording current direction to prevent repeated invocations
                int oldDirection = faceDirection;
                // Example: stored 1 and incoming 1 returns here; stored 1 and incoming 7 fails
                // isValidDirection and keeps 1; incoming 2 is stored and sent to every callback.
                // An incoming -2 returns here if the stored value is already -2, and fails the
                // validity check otherwise.
                if (oldDirection == direction) {
                    LogHelper.logDebugValue(LogHelper.newMessage("Swing face direction same to: "), faceDirection, TAG);
                    return;
                }
                // Add direction validity judgment, accept only valid direction values
                if (!isValidDirection(direction)) {
                    LogHelper.logDebugValue(LogHelper.newMessage("Swing face direction change to: " +
                            "invalid, use the previous direction value: "), faceDirection, TAG);
                    return;
                }
                faceDirection = direction;
                LogHelper.logInfoValue(LogHelper.newMessage("Swing face direction change to: "), faceDirection, TAG);
                // The new value is already stored, so getFaceDirection and callbacks added later
                // see it even when nobody is listening now.
                if (CollectionUtil.isEmptyCollection(faceDirectionCallbacks)) {
                    Log.debug(TAG, "faceDirectionCallbacks is empty");
                    return;
                }
                for (AwarenessExpService.FaceDirectionAwarenessCallback faceDirectionCallback : faceDirectionCallbacks) {
                    faceDirectionCallback.onFaceDirectionChanged(faceDirection);
                }
            });
        }
    };

    private MsdpFlatStateService.MsdpFlatStateCallback msdpFlatStateCallback =
            new MsdpFlatStateService.MsdpFlatStateCallback() {
        @Override
        public void onMsdpFlatStateChanged(boolean isFlat) {
            // This callback does not go through the executor, so registration runs on whatever
            // thread the flat-state service calls it from.
            if (isFlat) {
                Log.debug(TAG, "Msdp flat is true, register face direction");
                registerFaceDirectionAwarenessListener();
            } else {
                Log.debug(TAG, "Msdp flat is false, unregister face direction");
                unregisterFaceDirectionAwarenessListener();
            }
        }
    };

    private AwarenessExpService awarenessExpService = new AwarenessExpService() {
        @Override
        public void addEyeGazeCallback(AwarenessExpService.EyeGazeAwarenessCallback eyeGazeAwarenessCallback) {
            // The register call can return early if the service is not connected; the callback is
            // still added, and onServiceConnected registers later because the list is then
            // non-empty.
            if (!isEyeGazeRegistered) {
                registerEyeGazeAwarenessListener();
            }
            // The contains check stops the same callback object from being added twice and
            // notified twice per event.
            if (!eyeGazeCallbacks.contains(eyeGazeAwarenessCallback)) {
                eyeGazeCallbacks.add(eyeGazeAwarenessCallback);
            }
        }

        @Override
        public void addFaceDirectionCallback(AwarenessExpService.FaceDirectionAwarenessCallback
                FaceDirectionAwarenessCallback) {
            if (FaceDirectionAwarenessCallback == null) {
                Log.warn(TAG, "addFaceDirectionCallback callback is null");
                return;
            }
            // The new callback gets the current value at once, even when that value is -2 or the
            // callback is already in the list.
            FaceDirectionAwarenessCallback.onFaceDirectionChanged(faceDirection);
            if (!faceDirectionCallbacks.contains(FaceDirectionAwarenessCallback)) {
                faceDirectionCallbacks.add(FaceDirectionAwarenessCallback);
            }
        }

        @Override
        public int getFaceDirection() {
            return faceDirection;
        }

        @Override
        public void removeEyeGazeCallback(AwarenessExpService.EyeGazeAwarenessCallback eyeGazeAwarenessCallback) {
            // Removing the last callback unregisters eye gaze listening. That stops event
            // delivery, and a later add registers again.
            eyeGazeCallbacks.remove(eyeGazeAwarenessCallback);
            // if list is empty ,unregister eye gaze
            if (eyeGazeCallbacks.isEmpty()) {
                unregisterEyeGazeAwarenessListener();
            }
        }

        @Override
        public void removeFaceDirectionCallback(
                AwarenessExpService.FaceDirectionAwarenessCallback FaceDirectionAwarenessCallback) {
            // Removing callbacks does not touch face direction registration, which only the
            // flat-state callback and disconnect control.
            faceDirectionCallbacks.remove(FaceDirectionAwarenessCallback);
        }
    };

    private ExtendAwarenessFence eyeGazeAwarenessFence;
    private ExtendAwarenessFence faceDirectionAwarenessFence;

    /**
     * Field initializers run before the constructor body, so both flags are read from
     * configuration before the early return below.
     */
    private boolean isEyeGazeAvailable = CustomConfigurationUtilHelper.isSwingEyeGazeEnabled();
    private boolean isFaceDirectionAvailable = CustomConfigurationUtil.isSwingFaceDirectionEnabled();

    /**
     * Camera swing controller constructor.
     *
     * @param context         the context
     * @param bus             the event bus
     * @param platformService the platform service
     */
    public SwingController(@NonNull Context context, @NonNull Bus bus, @NonNull PlatformService platformService) {
        // With both features off, the manager, bus and platform service stay null; onPause and
        // onDestroy test the same flags, so they never reach those null fields.
        if (!isEyeGazeAvailable && !isFaceDirectionAvailable) {
            Log.debug(TAG, "Swing in camera is not supported in this product");
            return;
        }
        awarenessManager = new AwarenessManager(context);
        this.platformService = platformService;
        eventBus = bus;
        // Binding comes before the fences are built; an AwarenessExpService call that registers
        // before a fence exists would pass a null fence.
        this.platformService.bindService(AwarenessExpService.class, awarenessExpService);
        eventBus.register(this);
        // The flat-state service and the face direction fence exist only when that feature is on;
        // when it is off, msdpFlatStateService stays null and the connection callbacks skip it.
        if (isFaceDirectionAvailable) {
            msdpFlatStateService = platformService.getService(MsdpFlatStateService.class);
            faceDirectionAwarenessFence = new ExtendAwarenessFence(13, 5, 1, null);
        }
        if (isEyeGazeAvailable) {
            eyeGazeAwarenessFence = new ExtendAwarenessFence(13, 3, 1, null);
        }
    }

    /**
     * connect swing service.
     */
    private void connectSwingService() {
        // Connecting only sends a request; isServiceConnected becomes true later, in
        // onServiceConnected on the executor.
        if (!isServiceConnected) {
            boolean ret = awarenessManager.connectService(awarenessServiceConnection);
            LogHelper.logValue("SwingService connect result=", ret, TAG);
        }
    }

    /**
     * disconnect swing service.
     */
    private void disconnectSwingService() {
        // Both unregisters must run first, because each returns early once isServiceConnected is
        // false. Face direction is also reset to -2 and callbacks are notified here, even when it
        // was never registered.
        unregisterEyeGazeAwarenessListener();
        unregisterFaceDirectionAwarenessListener();
        // If no connection exists, or a disconnect is pending, only the unregister steps above
        // take effect.
        if (isServiceConnected && !isDisconnecting) {
            isDisconnecting = true;
            boolean ret = awarenessManager.disconnectService();
            LogHelper.logValue("disconnectSwingService() result=", ret, TAG);
        }
    }

    /**
     * register eye gaze awareness.
     * condition: isEyeGazeRegistered is true and isEyeGazeUnregistering is false; or isServiceConnected is false
     * then skip registering
     */
    private void registerEyeGazeAwarenessListener() {
        // 当服务未连接成功,或者已经注册(且没有正在解注册)
        if (!isServiceConnected || (isEyeGazeRegistered && !isEyeGazeUnregistering) || awarenessManager == null) {
            LogHelper.logWarnValue(LogHelper.newMessage("Eye gaze register not processed , because isServiceConnected = ")
                    .append(isServiceConnected).append(", isEyeGazeRegistered = "), isEyeGazeRegistered, TAG);
            return;
        }
        // Stays true until the result arrives, so an unregister issued meanwhile is still sent
        // even though isEyeGazeRegistered is not yet set.
        isEyeGazeRegistering = true;
        awarenessManager.registerAwarenessListener(new IRequestCallBack.Stub() {
            @Override
            public void onRequestResult(RequestResult requestResult) {
                // Only trigger status 3 counts as success; a null result or any other status
                // leaves isEyeGazeRegistered false, so a later call will try again.
                isEyeGazeRegistering = false;
                if (requestResult == null) {
                    Log.error(TAG, "registerAwarenessListener: eye gaze requestResult is null");
                    return;
                }
                // 查看是否注册成功
                if (requestResult.getTriggerStatus() != 3) {
                    Log.error(TAG, "eye gaze register fail");
                    return;
                }
                // 成功
                isEyeGazeRegistered = true;
                Log.debug(TAG, "eye gaze register success");
            }
        }, eyeGazeAwarenessFence, eyeGazeAwarenessListener);
    }

    /**
     * register face direction awareness.
     * condition: isFaceDirectionRegistered is true and isFaceDirectionUnregistering is false; or isServiceConnected is false
     * then skip registering
     */
    private void registerFaceDirectionAwarenessListener() {
        // The same skip rule as eye gaze: it goes ahead when the service is connected and the
        // listener is not registered, or is registered but being unregistered.
        if (!isServiceConnected || (isFaceDirectionRegistered && !isFaceDirectionUnregistering) || awarenessManager == null) {
            LogHelper.logWarnValue(LogHelper.newMessage("Face direction register not processed , because isServiceConnected = ")
                    .append(isServiceConnected).append(", isFaceDirectionRegistered = "), isFaceDirectionRegistered, TAG);
            return;
        }
        // Marks the request as pending so that unregisterFaceDirectionAwarenessListener does not
        // skip it before the result arrives.
        isFaceDirectionRegistering = true;
        awarenessManager.registerAwarenessListener(new IRequestCallBack.Stub() {
            @Override
            public void onRequestResult(RequestResult requestResult) {
                isFaceDirectionRegistering = false;
                if (requestResult == null) {
                    Log.error(TAG, "registerAwarenessListener: face direction requestResult is null");
                    return;
                }
                // 查看是否注册成功
                if (requestResult.getTriggerStatus() != 3) {
                    Log.error(TAG, "face direction register fail");
                    return;
                }
                // 成功
                isFaceDirectionRegistered = true;
                Log.debug(TAG, "face direction register success");
            }
        }, faceDirectionAwarenessFence, faceDirectionAwarenessListener);
    }

    /**
     * Set face direction value as invalid and notify the face direction callbacks.
     */
    private void resetFaceDirectionInvalid() {
        // Reset listeners learn that the direction is unknown; the next valid event then differs
        // from -2 and is sent.
        faceDirection = -2;
        if (!CollectionUtil.isEmptyCollection(faceDirectionCallbacks)) {
            for (AwarenessExpService.FaceDirectionAwarenessCallback faceDirectionCallback : faceDirectionCallbacks) {
                faceDirectionCallback.onFaceDirectionChanged(faceDirection);
            }
        }
    }

    private void unregisterEyeGazeAwarenessListener() {
        // Skipped when nothing is registered or pending, so removing callbacks on a listener that
        // never registered sends no request.
        if (!isServiceConnected || (!isEyeGazeRegistered && !isEyeGazeRegistering) || awarenessManager == null) {
            return;
        }
        // Cleared in the result callback; while set, registerEyeGazeAwarenessListener does not
        // treat the registered flag as final and may register again.
        isEyeGazeUnregistering = true;
        awarenessManager.unRegisterAwarenessListener(new IRequestCallBack.Stub() {
            @Override
            public void onRequestResult(RequestResult requestResult) {
                // The success test is the reverse of registration: only trigger status 9 counts as
                // failure, and any other non-null status clears isEyeGazeRegistered.
                isEyeGazeUnregistering = false;
                if (requestResult == null) {
                    Log.error(TAG, "unRegisterAwarenessListener: eye gaze requestResult is null");
                    return;
                }
                // 查看是否解注册成功
                if (requestResult.getTriggerStatus() == 9) {
                    Log.error(TAG, "eye gaze unregister fail");
                    return;
                }
                isEyeGazeRegistered = false;
                Log.debug(TAG, "eye gaze unregister succeed");
            }
        }, eyeGazeAwarenessFence, eyeGazeAwarenessListener);
    }

    /**
     * Resets the direction before the skip checks, so callbacks receive -2 on every call,
     * including calls while disconnected or not registered.
     */
    private void unregisterFaceDirectionAwarenessListener() {
        // 在解注册的时候，设置当前朝向为无效值
        resetFaceDirectionInvalid();
        // skip unregister face direction if not registered
        if (!isServiceConnected || (!isFaceDirectionRegistered && !isFaceDirectionRegistering) || awarenessManager == null) {
            return;
        }
        // Set before the request so a register call made before the result arrives is not blocked
        // by isFaceDirectionRegistered.
        isFaceDirectionUnregistering = true;
        awarenessManager.unRegisterAwarenessListener(new IRequestCallBack.Stub() {
            @Override
            public void onRequestResult(RequestResult requestResult) {
                // As with eye gaze, trigger status 9 keeps isFaceDirectionRegistered true; any
                // other non-null status clears it.
                isFaceDirectionUnregistering = false;
                if (requestResult == null) {
                    Log.error(TAG, "unRegisterAwarenessListener: face direction requestResult is null");
                    return;
                }
                // 查看是否解注册成功
                if (requestResult.getTriggerStatus() == 9) {
                    Log.error(TAG, "face direction unregister fail");
                    return;
                }
                isFaceDirectionRegistered = false;
                Log.debug(TAG, "face direction unregister succeed");
            }
        }, faceDirectionAwarenessFence, faceDirectionAwarenessListener);
    }

    /**
     * Callback when camera opened.
     *
     * @param cameraOpened the camera opened
     */
    @Subscribe(sticky = true)
    public void onCameraOpened(@NonNull CameraEvent.CameraOpened cameraOpened) {
        // Only a back-facing camera keeps the connection; opening any other camera unregisters
        // both listeners and disconnects.
        if (HwCameraAdapterWrap.getCameraAbility().isBackFacingCamera(cameraOpened.getCameraName())) {
            connectSwingService();
        } else {
            disconnectSwingService();
        }
    }

    /**
     * When controller destroy, call back.
     */
    public void onDestroy() {
        // With both features off, the constructor never registered on the bus or bound the
        // service, so there is nothing to undo.
        if (!isEyeGazeAvailable && !isFaceDirectionAvailable) {
            return;
        }
        // Unregistering from the bus first stops camera-open events from reconnecting while
        // teardown is in progress.
        if (eventBus != null) {
            eventBus.unregister(this);
        }
        // Disconnecting comes before unbinding, so listener unregistration and the face direction
        // reset still run while the bound service remains available.
        disconnectSwingService();
        if (platformService != null) {
            platformService.unbindService(AwarenessExpService.class);
        }
    }

    /**
     * When controller pause, call back.
     */
    public void onPause() {
        // Pausing disconnects but leaves the bus registration and the service binding in place, so
        // the next back-camera open event connects again.
        if (!isEyeGazeAvailable && !isFaceDirectionAvailable) {
            return;
        }
        disconnectSwingService();
    }
    // Check the validity of the face direction.
    private boolean isValidDirection(int direction) {
        // Only 0 to 3 are accepted; any other value, including the -2 default, is treated as
        // invalid by the face direction listener.
        return direction == 0 || direction == 1 || direction == 2 || direction == 3;
    }
}
