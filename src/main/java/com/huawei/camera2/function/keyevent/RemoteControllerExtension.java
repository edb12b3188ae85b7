/*
 * Broadcasts start and stop intents, limited to holders of the remote-control permission, as the
 * camera activity resumes and pauses. It also sends a start once during init.
 * isRemoteControllerStarted, changed only inside synchronized methods, makes repeated starts or
 * stops send nothing. A user-action callback notes when the gallery is entered; the next pause
 * then skips the stop broadcast, and the next start clears that note.
 */
package com.huawei.camera2.function.keyevent;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.Log;

public class RemoteControllerExtension extends FunctionBase {
    private static final String ACTION_REMOTECONTROL_START = "com.huawei.remotecontrol.start";
    private static final String ACTION_REMOTECONTROL_STOP = "com.huawei.remotecontrol.stop";
    private static final String PERMISSION_REMOTE = "com.huawei.camera.permission.REMOTECONTROLLER";
    private static final String TAG = "RemoteControllerExtension";
    private ActivityLifeCycleService activityLifeCycleService = null;
    private boolean isRemoteControllerStarted = false;
    /**
     * Set when the user enters the gallery. It suppresses the stop broadcast on the following
     * pause.
     */
    private boolean isStartGallery = false;
    private ActivityLifeCycleService.LifeCycleCallback lifeCycleListener = new ActivityLifeCycleService.LifeCycleCallback() {
        public void onDestroy() {
        }

        public void onPause() {
            Log.debug(RemoteControllerExtension.TAG, "lifeCycleListener onPause");
            RemoteControllerExtension.this.stopRemoteController();
        }

        public void onResume() {
            Log.debug(RemoteControllerExtension.TAG, "lifeCycleListener onResume");
            RemoteControllerExtension.this.startRemoteController();
        }

        public void onWindowFocusChanged(boolean hasFocus) {
        }
    };
    private UserActionService.ActionCallback mUserActionCallback = new UserActionService.ActionCallback() {
        public void onAction(UserActionService.UserAction action, Object object) {
            if (UserActionService.UserAction.ACTION_ENTER_GALLERY.equals(action)) {
                Log.debug(RemoteControllerExtension.TAG, "onEnterGallery");
                RemoteControllerExtension.this.isStartGallery = true;
            }
        }
    };
    private UserActionService userActionService = null;

    RemoteControllerExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    /**
     * Only a change from stopped to started sends a broadcast. Each start also resets
     * isStartGallery, so one gallery visit affects just one pause.
     */
    private synchronized void startRemoteController() {
        if (!this.isRemoteControllerStarted) {
            this.isRemoteControllerStarted = true;
            this.isStartGallery = false;
            Intent intent = new Intent();
            intent.setAction(ACTION_REMOTECONTROL_START);
            Log.info(TAG, "send remote start message");
            this.pluginContext.sendBroadcast(intent, PERMISSION_REMOTE);
        }
    }

    /**
     * Clears the started flag even when the stop broadcast is skipped, so the next resume sends a
     * fresh start.
     */
    private synchronized void stopRemoteController() {
        if (this.isRemoteControllerStarted) {
            this.isRemoteControllerStarted = false;
            if (!this.isStartGallery) {
                Intent intent = new Intent();
                intent.setAction(ACTION_REMOTECONTROL_STOP);
                Log.info(TAG, "send remote stop message");
                this.pluginContext.sendBroadcast(intent, PERMISSION_REMOTE);
            }
        }
    }

    public void destroy() {
        Log.debug(TAG, "RemoteControllerExtension is destory");
        // Callbacks are removed only for services that init obtained; a missing service was
        // already logged there.
        super.destroy();
        if (this.userActionService != null) {
            this.userActionService.removeActionCallback(this.mUserActionCallback);
        }
        if (this.activityLifeCycleService != null) {
            this.activityLifeCycleService.removeCallback(this.lifeCycleListener);
        }
    }

    public void init(@NonNull CameraEnvironment env) {
        Log.debug(TAG, "RemoteControllerExtension is init");
        super.init(env);
        PlatformService platformService = env.get(PlatformService.class);
        this.activityLifeCycleService = platformService.getService(ActivityLifeCycleService.class);
        if (this.activityLifeCycleService != null) {
            this.activityLifeCycleService.addCallback(this.lifeCycleListener);
        } else {
            Log.warn(TAG, "get ActivityLifeCycleService fail");
        }
        this.userActionService = platformService.getService(UserActionService.class);
        if (this.userActionService != null) {
            this.userActionService.addActionCallback(this.mUserActionCallback);
        } else {
            Log.warn(TAG, "get UserActionService fail");
        }
        // init sends the first start itself. A resume that follows finds the flag already set and
        // sends nothing.
        startRemoteController();
    }
}
