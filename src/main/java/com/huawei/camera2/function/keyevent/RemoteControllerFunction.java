/*
 * Sends a start broadcast when the function is initialised and each time the activity resumes, and
 * a stop broadcast when it pauses. Each broadcast requires the REMOTECONTROLLER permission and is
 * posted to HandlerThreadUtil.SINGLE_THREAD_EXECUTOR. The remoteStarted flag makes start and stop
 * alternate, so repeated resumes or pauses send nothing extra. A user action of entering the
 * gallery sets a flag that suppresses the next stop broadcast, and the next start clears it.
 * destroy unregisters the two callbacks that init registered.
 */
package com.huawei.camera2.function.keyevent;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.CameraActivity;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;

/**
 * controller start or stop remote control
 */
public final class RemoteControllerFunction extends FunctionBase {
    public static final int NO_VALUE = 0;
    private static final String TAG = "a";
    /**
     * Set by actionCallback, cleared by sendRemoteStart, and read by sendRemoteStop to skip the
     * stop broadcast while the flag is true.
     */
    private boolean galleryEntered = false;
    /**
     * True from a start broadcast until the next stop or pause, so each start and each stop is
     * sent at most once per cycle.
     */
    private boolean remoteStarted = false;
    /**
     * Both services are kept so destroy can unregister the callbacks; either stays null if its
     * lookup failed in init.
     */
    private UserActionService userActionService = null;
    private ActivityLifeCycleService lifeCycleService = null;
    /**
     * constructor
     * @param configuration extension infomation configuration
     */
    RemoteControllerFunction(FunctionConfiguration configuration) {
        super(null, configuration);
    }

    private UserActionService.ActionCallback actionCallback = new UserActionService.ActionCallback() {
        @Override
        public void onAction(UserActionService.UserAction userAction, Object param) {
            // Only ACTION_ENTER_GALLERY is handled; every other action and its param are ignored.
            if (UserActionService.UserAction.ACTION_ENTER_GALLERY.equals(userAction)) {
                Log.debug(TAG, "onEnterGallery");
                RemoteControllerFunction.this.galleryEntered = true;
            }
        }
    };

    /**
     * Forwards activity resume and pause to the static helpers, which queue the broadcasts instead
     * of sending them on the callback's thread.
     */
    private ActivityLifeCycleService.LifeCycleCallback lifeCycleCallback =
            new ActivityLifeCycleService.LifeCycleCallback() {
        /**
         * @see ActivityLifeCycleService.LifeCycleCallback#onResume()
         */
        @Override
        public void onResume() {
            onLifeCycleResume(RemoteControllerFunction.this);
        }

        /**
         * @see ActivityLifeCycleService.LifeCycleCallback#onPause()
         */
        @Override
        public void onPause() {
            onLifeCyclePause(RemoteControllerFunction.this);
        }
    };

    static void onLifeCyclePause(RemoteControllerFunction function) {
        boolean isWithoutRemoteStop = false;
        synchronized (function) {
            // When the context is a CameraActivity whose isStartFromWatch() returns true, pause
            // only clears remoteStarted and sends no stop broadcast, so the next resume still
            // sends start.
            if (function.context instanceof CameraActivity && ((CameraActivity) function.context).isStartFromWatch()) {
                Log.info(TAG, "isWithoutRemoteStopBroad");
                if (function.remoteStarted) {
                    function.remoteStarted = false;
                }
                isWithoutRemoteStop = true;
            }

            if (!isWithoutRemoteStop) {
                // The stop runs later on the executor thread, the same executor that carries the
                // start broadcasts.
                HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(() -> sendRemoteStop(function));
            }
        }
    }

    static void onLifeCycleResume(RemoteControllerFunction function) {
        synchronized (function) {
            HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(() -> sendRemoteStart(function));
        }
    }

    /**
     * Example: init queues a start and the first resume queues another; the first sends the
     * broadcast and sets the flag, so the second does nothing.
     */
    public static void sendRemoteStart(RemoteControllerFunction function) {
        if (!function.remoteStarted) {
            function.remoteStarted = true;
            // Clears the gallery record from the previous cycle so it cannot suppress the next
            // stop.
            function.galleryEntered = false;
            Intent intent = new Intent();
            intent.setAction("com.huawei.remotecontrol.start");
            Log.info(TAG, "send remote start message");
            function.pluginContext.sendBroadcast(intent, "com.huawei.camera.permission.REMOTECONTROLLER");
        }
    }

    /**
     * Example: after a start, the user enters the gallery and the activity pauses; the flag is
     * cleared but no broadcast goes out, and the next resume sends start again.
     */
    public static void sendRemoteStop(RemoteControllerFunction function) {
        if (function.remoteStarted) {
            function.remoteStarted = false;
            if (!function.galleryEntered) {
                Intent intent = new Intent();
                intent.setAction("com.huawei.remotecontrol.stop");
                Log.info(TAG, "send remote stop message");
                function.pluginContext.sendBroadcast(intent, "com.huawei.camera.permission.REMOTECONTROLLER");
            }
        }
    }

    /**
     * @see com.huawei.camera2.functionbase.FunctionBase#init(CameraEnvironment)
     */
    @Override
    public void init(@NonNull CameraEnvironment env) {
        Log.debug(TAG, "RemoteControllerExtension is init");
        super.init(env);

        PlatformService platformService = env.get(PlatformService.class);
        // A missing service is only logged; the function keeps working without that callback.
        lifeCycleService = platformService.getService(ActivityLifeCycleService.class);
        if (lifeCycleService != null) {
            lifeCycleService.addCallback(lifeCycleCallback);
        } else {
            Log.warn(TAG, "get ActivityLifeCycleService fail");
        }
        userActionService = platformService.getService(UserActionService.class);
        if (userActionService != null) {
            userActionService.addActionCallback(actionCallback);
        } else {
            Log.warn(TAG, "get UserActionService fail");
        }

        synchronized (this) {
            // Queues a start at init without waiting for a resume callback; remoteStarted stops a
            // following resume from sending a second start.
            HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(() -> sendRemoteStart(this));
        }
    }

    /**
     * @see com.huawei.camera2.functionbase.FunctionBase#destroy()
     */
    @Override
    public void destroy() {
        Log.debug(TAG, "RemoteControllerExtension is destory");
        super.destroy();
        // Only unregisters callbacks; no stop broadcast is sent here.
        if (userActionService != null) {
            userActionService.removeActionCallback(actionCallback);
        }
        if (lifeCycleService != null) {
            lifeCycleService.removeCallback(lifeCycleCallback);
        }
    }
}
