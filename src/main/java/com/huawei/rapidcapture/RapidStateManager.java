/*
 * Runs the rapid-capture service as a small state machine. Commands arrive as intents through
 * parseCommand or as Messenger messages from a bound client. Each command restarts a shared
 * timeout and may pick a State whose handle method opens the camera, starts preview or tears down,
 * through a RapidCameraHelper created when first needed. changeState stores the new state before
 * running its handle, so a handle that itself calls changeState leaves the later state current.
 * Ringing calls drop the machine to IdleState through onCallStateChanged, and several paths cast
 * the context to Service, so it must be one.
 */
package com.huawei.rapidcapture;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.external.controller.WatchConnectServiceManager;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.SecurityUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.secure.android.common.intent.SafeIntent;

import intents.BundleReader;
import surfaceinfo.FeatureSwitch;

/**
 * This object is its own PhoneStateListener; WakeUpState and FullScheduleState register it and
 * IdleState removes it.
 */
final class RapidStateManager extends PhoneStateListener implements AbstractCameraHelper.Listener {
    private static final String TAG = "RapidCaptureService: " + RapidStateManager.class.getSimpleName();
    private Context context;
    /**
     * Posts the shared timeoutTask on the main thread; every postDelayed below is preceded by
     * removeCallbacks, so at most one timeout is pending.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Binder endpoint returned by onBindService; it runs on the main looper, so client messages
     * never overlap mainHandler tasks or each other.
     */
    private Messenger serviceMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(@NonNull Message message) {
            Log beginLog = Log.begin(RapidStateManager.TAG, "handleMessage, what=" + message.what);
            switch (message.what) {
                // 1000 carries the client's reply Messenger, kept so stopSelfAndUnbind can later
                // send it message 2000.
                case 1000:
                    Log.info(RapidStateManager.TAG, "get messenger from client.");
                    RapidStateManager.this.clientMessenger = message.replyTo;
                    break;
                // 1001 and 1002 map to the same "wakeup" and "start" strings that intents use, and
                // go through the same timeout restart.
                case 1001:
                    RapidStateManager.handleCommandWithTimeout(RapidStateManager.this, "wakeup");
                    break;
                case 1002:
                    RapidStateManager.handleCommandWithTimeout(RapidStateManager.this, "start");
                    break;
                default:
                    break;
            }
            beginLog.end();
        }
    });
    private RapidCameraHelper cameraHelper = null;
    /**
     * Set on ring or off-hook and cleared on idle; it only decides whether the hang-up is logged.
     */
    private boolean callActive = false;
    private Messenger clientMessenger;
    /**
     * Single delayed task shared by all paths: rearmed 10 seconds after each command and 5 seconds
     * after destroy.
     */
    private final RapidStateRunnable timeoutTask = new RapidStateRunnable(this);
    private RapidOrientationHelper displayController;
    /**
     * Starts as IdleState and is replaced only through changeState.
     */
    private State state;

    /**
     * Marker left after wakeup opened the camera; a later start or global command moves it on to
     * PreviewAndTakePictureState.
     */
    public static final class WakeUpCompletedState implements State {
        @Override
        public final void handle(AbstractCameraHelper helper) {
        }
    }

    /**
     * handle receives the current cameraHelper, which is null when destroy runs before any command
     * created one.
     */
    interface State {
        void handle(AbstractCameraHelper abstractCameraHelper);
    }

    /**
     * First half of the wakeup flow: opens the camera ahead of a start command without markReady
     * or preview.
     */
    public final class WakeUpState implements State {
        @Override
        public final void handle(@NonNull AbstractCameraHelper helper) {
            Util.recordStartTime();
            RapidStateManager.listenPhoneState(RapidStateManager.this, true);
            RapidStateManager.this.displayController.resume();
            RapidUtil.acquireWakeLock(RapidStateManager.this.context);
            // Passes false where FullScheduleState passes true, leaving preview to
            // PreviewAndTakePictureState.
            helper.setPendingPreview(false);
            State state;
            // On failure IdleState undoes the listener registration and orientation resume done
            // just above.
            if (helper.startCamera()) {
                state = new WakeUpCompletedState();
            } else {
                Log.info(RapidStateManager.TAG, "WakeUpState startCamera failed");
                state = RapidStateManager.this.new IdleState();
            }
            RapidStateManager.this.changeState(state);
        }
    }

    /**
     * Marker while preview runs; start (outside start-only mode) and global commands arriving now
     * are logged and ignored.
     */
    public static final class PreviewRunningState implements State {
        @Override
        public final void handle(AbstractCameraHelper helper) {
        }
    }

    /**
     * Second half of the wakeup flow: starts preview on the camera that WakeUpState opened.
     */
    public final class PreviewAndTakePictureState implements State {
        @Override
        public final void handle(AbstractCameraHelper helper) {
            Util.recordStartTime();
            RapidPowerPusher.push();
            RapidVibrator.showNotification(RapidStateManager.this.context);
            // Without a helper or the overlay permission the flow aborts to IdleState before
            // markReady is called.
            if (helper == null || !RapidUtil.canDrawOverlays(RapidStateManager.this.context)) {
                Log.info(RapidStateManager.TAG, "StartPreviewAndTakePictureState startPreview failed");
                RapidStateManager.this.changeState(RapidStateManager.this.new IdleState());
                return;
            }
            helper.markReady();
            // If startPreview returns false the state stays here, so a later start command finds
            // neither WakeUpCompletedState nor IdleState and is ignored.
            if (helper.startPreview()) {
                RapidStateManager.this.changeState(new PreviewRunningState());
            }
        }
    }

    /**
     * Entered for start-only mode and from startUpHwCamera; it does not register the call listener
     * or start preview, and stays current until another changeState.
     */
    public final class StartOnlyState implements State {
        @Override
        public final void handle(AbstractCameraHelper helper) {
            Util.recordStartTime();
            RapidUtil.acquireWakeLock(RapidStateManager.this.context);
            RapidVibrator.showNotification(RapidStateManager.this.context);
            if (helper != null) {
                helper.onUnbind();
            }
        }
    }

    /**
     * Cold start from IdleState: does the wakeup work and the preview setup in one step.
     */
    public final class FullScheduleState implements State {
        @Override
        public final void handle(AbstractCameraHelper helper) {
            Util.recordStartTime();
            RapidPowerPusher.push();
            RapidVibrator.showNotification(RapidStateManager.this.context);
            RapidStateManager.listenPhoneState(RapidStateManager.this, true);
            RapidStateManager.this.displayController.resume();
            RapidUtil.acquireWakeLock(RapidStateManager.this.context);
            RapidTimer.startTiming();
            // With a null helper nothing is opened and the state remains FullScheduleState.
            if (helper != null) {
                if (!RapidUtil.canDrawOverlays(RapidStateManager.this.context)) {
                    RapidStateManager.this.changeState(RapidStateManager.this.new IdleState());
                } else {
                    State state;
                    helper.setPendingPreview(true);
                    helper.markReady();
                    // Success goes straight to PreviewRunningState, skipping WakeUpCompletedState.
                    if (helper.startCamera()) {
                        state = new PreviewRunningState();
                    } else {
                        Log.info(RapidStateManager.TAG, "FullScheduleState startCamera failed");
                        state = RapidStateManager.this.new IdleState();
                    }
                    RapidStateManager.this.changeState(state);
                }
            }
        }
    }

    /**
     * Undoes what the active states set up; the helper gets onDestroy, but the cameraHelper field
     * is not cleared, so start and global reuse it.
     */
    public final class IdleState implements State {
        @Override
        public final void handle(AbstractCameraHelper helper) {
            RapidStateManager.listenPhoneState(RapidStateManager.this, false);
            RapidStateManager.this.displayController.pause();
            if (helper != null) {
                helper.onDestroy();
            }
        }
    }

    /**
     * The initial IdleState is assigned without running its handle, so nothing is torn down at
     * construction.
     */
    RapidStateManager(Context ctx) {
        this.context = ctx;
        this.displayController = new RapidOrientationHelper(this.context);
        this.state = new IdleState();
    }

    /**
     * Order matters: reach IdleState first so the helper is destroyed, then stop the Service, then
     * send 2000 to the client Messenger registered by message 1000, if any; a send failure is only
     * logged.
     */
    public static void stopSelfAndUnbind(RapidStateManager rapidStateManager) {
        Log beginLog = Log.begin(TAG, "RapidCaptureService stop/notifyToUnbind now.");
        if (!(rapidStateManager.state instanceof IdleState)) {
            rapidStateManager.changeState(rapidStateManager.new IdleState());
        }
        ((Service) rapidStateManager.context).stopSelf();
        if (rapidStateManager.clientMessenger != null) {
            try {
                rapidStateManager.clientMessenger.send(Message.obtain(null, 2000));
            } catch (RemoteException e) {
                Log.info(TAG, "send message failed. " + e.getMessage());
            }
        }
        beginLog.end();
    }

    /**
     * The false branch passes 0, which stops all telephony events for this listener.
     */
    static void listenPhoneState(RapidStateManager rapidStateManager, boolean isRegister) {
        if (isRegister) {
            ((TelephonyManager) rapidStateManager.context.getSystemService("phone")).listen(rapidStateManager, 32);
        } else {
            ((TelephonyManager) rapidStateManager.context.getSystemService("phone")).listen(rapidStateManager, 0);
        }
    }

    /**
     * Messenger entry point: takes the same timeout restart and flag clearing that parseCommand
     * applies to commands it does not consume, then dispatches.
     */
    static void handleCommandWithTimeout(RapidStateManager rapidStateManager, String cmd) {
        rapidStateManager.mainHandler.removeCallbacks(rapidStateManager.timeoutTask);
        rapidStateManager.mainHandler.postDelayed(rapidStateManager.timeoutTask, 10000);
        Util.setStartFromGlobal(false);
        Util.setStartFromWaterProofCase(false);
        rapidStateManager.handleWakeupOrStart(cmd);
    }

    /**
     * Assigns before handle so a nested changeState inside handle, such as WakeUpState moving to
     * WakeUpCompletedState, is not overwritten.
     */
    private void changeState(State newState) {
        this.state = newState;
        newState.handle(this.cameraHelper);
    }

    /**
     * Uses the foreground variant of the checks; on success the flip preference and busy value
     * decide whether StartOnlyState is entered.
     */
    private void commandLaunch(boolean isByWatchFront, Intent intent) {
        if (canStartCamera(intent, true, isByWatchFront)) {
            Log.debug(TAG, "commandLaunch, launch the camera");
            startUpHwCamera();
        }
    }

    /**
     * Returns true only when no blocking condition holds. A watch-launched "dorvotix" intent may
     * proceed past a secure keyguard camera or a foreground camera only when isByWatchFront;
     * otherwise the user is shown a confirm dialog and the launch is refused.
     */
    private boolean canStartCamera(Intent intent, boolean isStartByForeground, boolean isByWatchFront) {
        boolean isSecureKeyguardCameraShowing;
        if (RapidUtil.isRapidCaptureDisabled(this.context) || RapidUtil.isFactoryVersion()) {
            return false;
        }
        // A ringing phone refuses every command, before keyguard state is even looked at.
        if (Util.isPhoneRingingCompat(this.context)) {
            Log.warn(TAG, "is ringing, no response to it");
            return false;
        } else if (RapidUtil.isSecureKeyguardCameraShowing(this.context)) {
            isSecureKeyguardCameraShowing = true;
            // Any intent other than "dorvotix", including null, is refused while the secure
            // keyguard camera shows.
            if (intent == null || !"dorvotix".equals(intent.getStringExtra("command"))) {
                Log.error(TAG, "command start when isScreenOn() && isKeyguard() && isHwCameraOrMmiTestForeground()");
            } else if (!isByWatchFront) {
                Log.debug(TAG, "watch connect camera when secure camera is front, show connect dialog.");
                WatchConnectServiceManager.getInstance().showConfirmDialogCameraIsFront();
                Log.error(TAG, "command start when isScreenOn() && isKeyguard() && isHwCameraOrMmiTestForeground()");
            } else {
                Log.debug(TAG, "isScreenOnAndKeyguardSecure isByWatchFront");
                isSecureKeyguardCameraShowing = false;
            }
        } else {
            isSecureKeyguardCameraShowing = false;
        }
        if (isSecureKeyguardCameraShowing) {
            return false;
        }
        // Side effect even if a later check refuses: records a start from a locked screen that has
        // no password.
        if (((KeyguardManager) this.context.getSystemService("keyguard")).isKeyguardLocked() && !((KeyguardManager) this.context.getSystemService("keyguard")).isKeyguardSecure()) {
            WatchConnectServiceManager.getInstance().setIsStartFromLockNoPassword(true);
        }
        boolean done;
        // done means blocked and the method returns its negation. Example: a flip command (null
        // intent, not foreground) with rapid mode on and the screen on and unlocked sets done true
        // and returns false; with the screen off it returns true.
        if (isStartByForeground) {
            // The foreground path blocks only when the screen is on and unlocked and the camera or
            // MMI test is on top; in any other case it lets the launch through.
            if (!(RapidUtil.isScreenOn(this.context)
                    && !((KeyguardManager) this.context.getSystemService("keyguard")).isKeyguardLocked()
                    && RapidUtil.isCameraOrMmiTestForeground(this.context))) {
                done = false;
            } else if (intent == null || !"dorvotix".equals(intent.getStringExtra("command"))) {
                Log.error(TAG, "command start when hwCamera is open");
                done = true;
            } else if (isByWatchFront) {
                Log.debug(TAG, "isScreenOnAndForeground isByWatchFront");
                done = false;
            } else {
                Log.debug(TAG, "watch connect camera when camera is front, show connect dialog.");
                WatchConnectServiceManager.getInstance().showConfirmDialogCameraIsFront();
                Log.error(TAG, "command start when hwCamera is open");
                done = true;
            }
        } else if (RapidModeChecker.isRapidDisabled()) {
            Log.info(TAG, "command start just return when rapid off");
            done = true;
        } else {
            done = RapidUtil.isScreenOn(this.context)
                    && !((KeyguardManager) this.context.getSystemService("keyguard")).isKeyguardLocked();
            if (done) {
                Log.error(TAG, "commandStart when isScreenOn() && !isKeyguard()");
            }
        }
        return !done;
    }

    /**
     * Matches "wakeup" and "start" case-insensitively; any other value, null included, ends in the
     * unsupported-parameter warning.
     */
    private void handleWakeupOrStart(String cmd) {
        if (!CustomConfigurationUtil.isSupportedRapidCapture()) {
            Log.info(TAG, "do not support rapid capture.");
        } else if ("wakeup".equalsIgnoreCase(cmd)) {
            // Wakeup only acts in start-with-take mode and only from IdleState or no state; each
            // refusal below leaves the state unchanged.
            if (RapidModeChecker.isStartWithTake()) {
                if (RapidUtil.isRapidCaptureDisabled(this.context) || RapidUtil.isFactoryVersion()) {
                    return;
                }
                if (Util.isPhoneRingingCompat(this.context)) {
                    Log.warn(TAG, "is ringing , no response to it");
                    return;
                } else if (RapidUtil.isScreenOn(this.context)) {
                    Log.error(TAG, "commandWakeup when isScreenOn(), no need wakeup");
                    return;
                } else if (!RapidModeChecker.isStartWithTake()) {
                    Log.info(TAG, "commandWakeup not rapid capture, no need wakeup");
                    return;
                } else if (RapidUtil.isCameraOrMmiTestForeground(this.context)) {
                    Log.error(TAG, "commandWakeup hwcamera is just on top stack, no need wakeup");
                    return;
                } else if (this.state == null || (this.state instanceof IdleState)) {
                    // A fresh helper replaces any existing one, and the service timeout is
                    // cancelled in favour of the helper's own scheduleTimeout.
                    this.cameraHelper = new RapidCameraHelper(this.context, this);
                    this.mainHandler.removeCallbacks(this.timeoutTask);
                    if (this.cameraHelper != null) {
                        this.cameraHelper.scheduleTimeout();
                    }
                    changeState(new WakeUpState());
                    return;
                } else {
                    Log.error(TAG, "commandWakeup when camera was not in idle state");
                    // Camera already active: only the timer is restarted.
                    RapidTimer.startTiming();
                    return;
                }
            }
            Log.info(TAG, "only start and take mode need to wake up.");
        } else if ("start".equalsIgnoreCase(cmd)) {
            RapidTimer.startTiming();
            if (RapidModeChecker.isRapidDisabled()) {
                Log.info(TAG, "rapid off do not need to start.");
            } else if (canStartCamera(null, false, false)) {
                State newState;
                // Tablets promote the service to the foreground before touching the camera; on O
                // and later a low-importance channel is created first, while earlier versions post
                // an empty Notification. destroy reverses this.
                if (AppUtil.isTabletProduct()) {
                    Notification notification = new Notification();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel channel = new NotificationChannel("rapid_capture", "Rapid capture", NotificationManager.IMPORTANCE_LOW);
                        this.context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
                        notification = new Notification.Builder(this.context, "rapid_capture").setSmallIcon(android.R.drawable.ic_menu_camera).build();
                    }
                    ((Service) this.context).startForeground(-1, notification);
                }
                // Unlike wakeup, start reuses an existing helper.
                if (this.cameraHelper == null) {
                    this.cameraHelper = new RapidCameraHelper(this.context, this);
                }
                // Start-only mode wins over the current state; otherwise WakeUpCompletedState
                // leads to preview and IdleState to a full cold start.
                if (RapidModeChecker.isStartOnly()) {
                    Log.info(TAG, "commandStart hwcamera mode is start only");
                    newState = new StartOnlyState();
                } else if (this.state instanceof WakeUpCompletedState) {
                    newState = new PreviewAndTakePictureState();
                } else if (this.state instanceof IdleState) {
                    newState = new FullScheduleState();
                } else {
                    if (this.state != null) {
                        Log.error(TAG, "commandStart called in fault state :" + this.state.toString());
                    }
                    return;
                }
                changeState(newState);
            }
        } else {
            Log.warn(TAG, "parse command cannot support current parameter.");
        }
    }

    private void startUpHwCamera() {
        Log beginLog = Log.begin(TAG, "startUpHwCamera");
        // The flip preference defaults to "on" and is compared case-insensitively.
        String cameraFlip = PreferenceManager.getDefaultSharedPreferences(this.context).getString("menu_flip_camera_open_key", "on");
        if ("on".equalsIgnoreCase(cameraFlip)) {
            // Reads the busy flag reported for the camera service
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            int busyValue;
            try {
                data.writeInterfaceToken("android.hardware.ICameraService");
                reply.readException();
                busyValue = reply.readInt();
                Log.debug("RapidUtil", "Call remote camera busy value : {}", new Integer[]{Integer.valueOf(busyValue)});
            } finally {
                reply.recycle();
                data.recycle();
            }
            // Only a busy value of 0 enters StartOnlyState; any other value, or a flip setting
            // other than on, just logs.
            if (busyValue == 0) {
                if (this.cameraHelper == null) {
                    this.cameraHelper = new RapidCameraHelper(this.context, this);
                }
                changeState(new StartOnlyState());
                beginLog.end();
                return;
            }
        }
        Log.debug(TAG, "startUpHwCamera , camera is {} or camera is busy ", new String[]{cameraFlip});
    }

    /**
     * Listener callback: drops the tablet foreground notification, tears down to IdleState and
     * rearms timeoutTask with a shorter 5-second delay.
     */
    @Override
    public final void destroy() {
        if (AppUtil.isTabletProduct() && (this.context instanceof Service)) {
            ((Service) this.context).stopForeground(true);
        }
        changeState(new IdleState());
        this.mainHandler.removeCallbacks(this.timeoutTask);
        this.mainHandler.postDelayed(this.timeoutTask, 5000);
    }

    /**
     * Binding with "dorvotix", "start" or "wakeup" skips helper.onBind because those commands do
     * their own setup; the returned binder is always the client messenger endpoint.
     */
    final IBinder onBindService(Intent intent) {
        // With no helper yet nothing is bound and only the binder is returned; here the command
        // match is case-sensitive, unlike parseCommand.
        if (this.cameraHelper != null) {
            if (intent == null || !"dorvotix".equals(intent.getStringExtra("command"))) {
                if (intent == null || (!"start".equals(intent.getStringExtra("command")) && !"wakeup".equals(intent.getStringExtra("command")))) {
                    this.cameraHelper.onBind();
                } else {
                    Log.debug(TAG, "onBind: " + intent.getStringExtra("command") + " RapidCaptureService");
                }
            } else {
                Log.debug(TAG, "onBind: CMD_LAUNCH_BY_HW_WATCH");
            }
        }
        return this.serviceMessenger.getBinder();
    }

    /**
     * Intent entry point. Car devices return before the timeout is touched; every other command
     * restarts the 10-second timeoutTask and is matched case-insensitively.
     */
    final void parseCommand(SafeIntent safeIntent, boolean isByWatchFront) {
        boolean isConsumed = false;
        if (FeatureSwitch.isCarDevice()) {
            Log.info(TAG, "is car product,do not need to start.");
            return;
        }
        this.mainHandler.removeCallbacks(this.timeoutTask);
        this.mainHandler.postDelayed(this.timeoutTask, 10000);
        String cmd = new BundleReader(safeIntent.getExtras()).getString("command");
        Log.debug(TAG, "parseCommand: cmd is " + cmd);
        if ("flip".equalsIgnoreCase(cmd)) {
            // Flip uses the non-foreground check, so it proceeds only with the screen off or
            // locked, and returns without touching the start flags.
            if (canStartCamera(null, false, false)) {
                Log.debug(TAG, "commandFlip , receive flip camera.");
                startUpHwCamera();
            }
            return;
        }
        if ("global".equalsIgnoreCase(cmd)) {
            // Global mirrors start without the start-only or tablet handling, and sets the global
            // flag even when these checks refuse it.
            if (RapidUtil.isRapidCaptureDisabled(this.context) || RapidUtil.isFactoryVersion()) {
                Log.warn(TAG, "is MMI test or factory version, no response to command global");
            } else if (Util.isPhoneRingingCompat(this.context)) {
                Log.warn(TAG, "is ringing, no response to command global");
            } else {
                Log.debug(TAG, "commandGlobal, start rapid capture.");
                if (this.cameraHelper == null) {
                    this.cameraHelper = new RapidCameraHelper(this.context, this);
                }
                State newState;
                if (this.state instanceof WakeUpCompletedState) {
                    newState = new PreviewAndTakePictureState();
                    changeState(newState);
                } else if (this.state instanceof IdleState) {
                    newState = new FullScheduleState();
                    changeState(newState);
                } else if (this.state != null) {
                    Log.error(TAG, "commandGlobal called in fault state :" + this.state.toString());
                }
            }
            Util.setStartFromGlobal(true);
            isConsumed = true;
        } else if ("launchHwCamera".equalsIgnoreCase(cmd)) {
            // Both launch commands pass false for the watch flag; only "dorvotix" passes
            // isByWatchFront through.
            commandLaunch(false, safeIntent);
            Util.setStartFromGlobal(true);
            isConsumed = true;
        } else if ("launchUnderWaterCamera".equalsIgnoreCase(cmd)) {
            commandLaunch(false, safeIntent);
            Util.setStartFromWaterProofCase(true);
            // The report's source label is chosen from the current lock state.
            ReporterWrap.reportUnderWaterStart(Util.isKeyguardLocked(this.context) ? "lockscreen" : "launcher", 1, "waterproof");
            isConsumed = true;
        } else if ("dorvotix".equalsIgnoreCase(cmd)) {
            WatchConnectServiceManager.getInstance().setStartFromHwWatch(true);
            commandLaunch(isByWatchFront, safeIntent);
            isConsumed = true;
        }
        // Every other command, start and wakeup included, is logged as strange and, if rapid
        // capture is supported, handed to handleWakeupOrStart with both start flags cleared.
        if (!isConsumed) {
            Log.error(TAG, "parseCommand strange command:" + cmd);
            if (CustomConfigurationUtil.isSupportedRapidCapture()) {
                Util.setStartFromGlobal(false);
                Util.setStartFromWaterProofCase(false);
                handleWakeupOrStart(cmd);
            }
        }
    }

    @Override
    public final void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            case 0:
                if (this.callActive) {
                    Log.info(TAG, "onhangup");
                }
                this.callActive = false;
                return;
            case 1:
                this.callActive = true;
                Log.info(TAG, "onCallRing");
                if (this.state != null && !(this.state instanceof IdleState)) {
                    this.cameraHelper.scheduleRemoveView();
                    if (RapidPlaceHolderActivity.getInstance() != null) {
                        SecurityUtil.safeFinishActivity(RapidPlaceHolderActivity.getInstance());
                    }
                    changeState(new IdleState());
                    return;
                }
                return;
            case 2:
                this.callActive = true;
                Log.info(TAG, "onCallHook");
                return;
            default:
                return;
        }
    }
}
