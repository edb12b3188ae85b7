/*
 * Starts the camera activity for rapid capture from a background service and reports the outcome
 * through a Listener. launchActivity reads the keyguard state into two static fields, may ask the
 * activity manager to wait for the activity to be drawn, then posts startActivityForCurrentUser to
 * a one-shot worker thread. That method sets the Util rapid flags and builds the intent with
 * generateIntent, which reads the same static keyguard fields. It then either asks a content
 * provider to start the intent on the assistant screen or calls startActivity directly. Unless the
 * launch came from the keyguard, it polls until the camera reports it is shown, and finally calls
 * one of the two listener callbacks.
 */
package com.huawei.rapidcapture;

import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import app.shortcut.ViewAnimUtil;

import com.huawei.camera2.api.external.controller.WatchConnectServiceManager;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ReflectClass;
import com.huawei.camera2.utils.Util;

final class RapidActivityLauncher {
    private static final String logTag = "RapidCaptureService: " + RapidActivityLauncher.class.getSimpleName();

    /**
     * Reflective handle on the platform activity manager class, used to fetch its default instance
     * through getDefault and call hidden methods on it.
     */
    private static ReflectClass activityManagerClass = new ReflectClass("android.app.ActivityManagerNative");

    /**
     * Keyguard state captured by launchActivity and read later on the worker thread by
     * generateIntent and startActivityForCurrentUser; the secure camera component is chosen only
     * when both this and keyguardSecure are true, so launchActivity must run first.
     */
    private static boolean keyguardLocked = false;
    private static boolean keyguardSecure = false;

    /**
     * callback use after checking for application launching.
     */
    public interface Listener {
        /**
         * callback use if application launch successfully.
         */
        void onActivityLaunchSuccess();

        /**
         * callback use if application launch failed.
         */
        void onActivityLaunchFailure();
    }

    private RapidActivityLauncher() {
    }

    /**
     * launch the camera app for the current user.
     *
     * @param context the context
     * @param listener the listener of checking result
     */
    @SuppressWarnings("checkstyle:MagicNumber")
    public static void startActivityForCurrentUser(Context context, Listener listener, boolean fromKeyguard) {
        // Cleared before launching so the wait further down does not end on a value left from an
        // earlier launch.
        Util.setCameraShow(false);
        String TAG = logTag;
        Log log = Log.begin(TAG, "RapidCaptureService.startActivityForCurrentUser");
        boolean launched = false;
        // Obtained reflectively; resumeAppSwitches is invoked on it before any start request is
        // issued.
        Object activityManager = activityManagerClass.invokeS("getDefault");
        activityManagerClass.invoke(activityManager, "resumeAppSwitches");

        Util.setStartingFromRapid(true);
        Util.setStartingFromRapidForReport(true);
        // Only the start-only flag depends on fromKeyguard; the other two rapid flags are set for
        // every launch, and setStartingFromRapid is cleared again below when fromKeyguard is true.
        Util.setStartingFromRapidStartOnly(fromKeyguard);
        if (ViewAnimUtil.isBaliFoldScreenDisplay()) {
            Log subScreenLog = Log.begin(TAG, "startActivityFromBaliSubScreen");
            if (context == null) {
                Log.error(TAG, "context is null!");
                subScreenLog.end();
            } else if (ActivityUtil.isGalleryForeground(context)) {
                Log.info(TAG, "HwGallery is foreground, do not start rapid capture.");
            } else {
                Uri uri = Uri.parse("content://com.huawei.watch.home.ActivityLauncher");
                Intent intent = generateIntent(fromKeyguard);
                Bundle extras = new Bundle();
                extras.putParcelable("intent", intent);
                extras.putString("packageName", "com.huawei.camera");
                int flag = 0;
                // Mirrors generateIntent: a secure and locked keyguard selects the secure activity
                // and adds an extra flag value, which is ORed into activityFlag together with
                // 0x34000000.
                if (keyguardSecure && keyguardLocked) {
                    extras.putString("className", "com.huawei.camera.controller.SecureCameraActivity");
                    flag = 8388608;
                } else {
                    extras.putString("className", "com.huawei.camera.controller.CameraActivity");
                }
                extras.putInt("activityFlag", 0x34000000 | flag);
                // Only a non-null returned Bundle whose result boolean is true counts as launched.
                Bundle ret = context.getContentResolver().call(uri, "StartActivityOnAssistantScreen", null, extras);
                if (ret != null && ret.getBoolean("result")) {
                    Log.info(TAG, "StartActivityOnAssistantScreen success");
                    launched = true;
                } else {
                    Log.error(TAG, "StartActivityOnAssistantScreen failed");
                }

                subScreenLog.end();
            }
        } else {
            try {
                Intent intent = generateIntent(fromKeyguard);
                // Only the direct path marks the intent with isRapidCaptureService; the provider
                // path passes the intent without it.
                intent.putExtra("isRapidCaptureService", true);
                context.startActivity(intent);
                launched = true;
            } catch (ActivityNotFoundException e) {
                Log.error(TAG, CameraUtil.getExceptionMessage(e));
            }
        }
        // Launches from the keyguard skip the wait entirely and clear the rapid flag at once, so
        // their result depends only on whether the start call succeeded.
        if (fromKeyguard) {
            Util.setStartingFromRapid(false);
        } else if(!Util.isCameraShown()){
            Log.info(TAG, "FLOW startActivityForCurrentUser wait hwcamera shown begin");
            long start = System.currentTimeMillis();
            long end;
            long timeout = 3000L;
            // Polls every 10 ms on the worker thread for up to 3000 ms; if the camera reports
            // shown after 250 ms the loop runs about 25 times and launched keeps its value, while
            // past 3000 ms launched turns false even if the start call succeeded. An interrupt is
            // only logged and the wait goes on.
            while(!Util.isCameraShown()) {
                end = System.currentTimeMillis();
                long dur = end - start;
                if (dur > timeout) {
                    Log.info(TAG, "FLOW wait timeout : {}", dur);
                    launched = false;
                    break;
                }
                try {
                    Thread.sleep(10L);
                }catch (InterruptedException err) {
                    Log.error(TAG, "sleep failed: " + err.getCause());
                }
            }
            Log.info(TAG, "FLOW startActivityForCurrentUser wait hwcamera shown end");
        } else{
            Log.info(TAG, "FLOW startActivityForCurrentUser Camera is Shown");
        }

        // Failure is reported after a timeout, a sub-screen failure, a skipped launch or an
        // ActivityNotFoundException; otherwise success is reported.
        if (launched) {
            listener.onActivityLaunchSuccess();
        } else {
            listener.onActivityLaunchFailure();
        }
        log.end();
    }

    /**
     * A secure and locked keyguard yields the secure still-image action aimed at
     * SecureCameraActivity, plus rapid timing extras when not from the keyguard; otherwise the
     * plain still-image action aimed at CameraActivity with startFrom set to rapid.
     */
    private static Intent generateIntent(boolean fromKeyguard) {
        String TAG = logTag;
        Log log = Log.begin(TAG, "generateIntent");
        Intent intent;
        if (keyguardSecure && keyguardLocked) {
            intent = new Intent("android.media.action.STILL_IMAGE_CAMERA_SECURE");
            ComponentName mCameraSecureComponent = new ComponentName("com.huawei.camera",
                    "com.huawei.camera.controller.SecureCameraActivity");
            intent.setComponent(mCameraSecureComponent);
            intent.addFlags(8388608);
            if (!fromKeyguard) {
                long startTime = (long) RapidTimer.getStartTime();
                intent.putExtra("isStartingFromRapid", true);
                intent.putExtra("rapidStartTime", startTime);
            }
        } else {
            intent = new Intent("android.media.action.STILL_IMAGE_CAMERA");
            ComponentName mCameraComponent = new ComponentName("com.huawei.camera",
                    "com.huawei.camera.controller.CameraActivity");
            intent.putExtra("startFrom", "rapid");
            if (WatchConnectServiceManager.getInstance().isStartFromHwWatch()) {
                Log.debug(TAG, "generateIntent: StartFromHwWatch");
                intent.putExtra("command", "dorvotix");
            }
            intent.setComponent(mCameraComponent);
        }
        // Added to both variants regardless of where the launch came from.
        intent.putExtra("start_from", "LockScreen");
        intent.addFlags(872415232);

        // When isStartFromHwWatch is true the intent is returned here without elapsed or
        // orientation extras.
        if (WatchConnectServiceManager.getInstance().isStartFromHwWatch()) {
            Log.debug(TAG, "generateIntent: isStartFromHwWatch");
            return intent;
        }
        if(!fromKeyguard) {
            intent.putExtra("elapsed", RapidTimer.getElapsedSeconds());
            intent.putExtra("orientation", RapidOrientationHelper.getCompensation());
        }else {
            // Launches from the keyguard carry a fixed elapsed value of 100.0 instead of the timer
            // reading, and no orientation compensation.
            intent.putExtra("elapsed", 100d);
        }
        log.end();
        return intent;
    }

    /**
     * Entry point that stores the keyguard state the launch path reads; context must be non-null
     * because getSystemService is called on it directly.
     */
    static void launchActivity(Context context, Listener listener, boolean startFromKeyguard) {
        String TAG = logTag;
        Log log = Log.begin(TAG, "RapidCaptureService.launchActivity");
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        keyguardLocked = keyguardManager.isKeyguardLocked();
        keyguardSecure = keyguardManager.isKeyguardSecure();
        // no secure lock: let the system keep the keyguard until the activity is drawn
        if (!keyguardSecure) {
            Log.warn(TAG, "dismiss keyguard on launch");
            Object activityManager = activityManagerClass.invokeS("getDefault");
            activityManagerClass.invoke(activityManager, "keyguardWaitingForActivityDrawn");
        }
        // create worker thread and post task
        HandlerThread handlerThread = new HandlerThread("RapidCaptureService Worker");
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());
        // The launch and its wait of up to three seconds run on the new thread so the caller is
        // not blocked; listener callbacks arrive on that thread.
        handler.post(() -> RapidActivityLauncher.startActivityForCurrentUser(context, listener, startFromKeyguard));
        // quitSafely still delivers messages that are already due, so the posted launch runs
        // before the looper stops and the thread then ends.
        handlerThread.quitSafely();
        log.end();
    }

}
