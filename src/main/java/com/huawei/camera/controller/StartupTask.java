/*
 * Runs one deferred startup step on a sender object chosen by opcode. Opcode 0 finishes module
 * start-up after a plugin status callback. Opcode 1 removes the background of one view in the
 * camera activity. Any other opcode applies the preview ratio to a collaboration activity.
 */
package com.huawei.camera.controller;

import android.content.Context;
import android.content.IntentFilter;
import android.view.View;

import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.sound.SoundClips;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import audiofeedback.ContextActionRunnable;
import app.camera.plugins.PackageChangeReceiver;

public final class StartupTask implements Runnable {
    public final int opcode;
    public final Object sender;

    public StartupTask(Object obj, int i) {
        this.opcode = i;
        this.sender = obj;
    }

    @Override
    public final void run() {
        switch (this.opcode) {
            case 0: {
                final CameraApi2Module$PluginStatusListener listener = (CameraApi2Module$PluginStatusListener) this.sender;
                // Layouts are built now only when the main page exists and its layout is
                // initialised. Otherwise needInitOtherLayouts is set so the work happens later.
                if (listener.module.mainViewPage == null || !listener.module.mainLayoutInitialized) {
                    listener.module.needInitOtherLayouts = true;
                } else {
                    listener.module.initLayoutsAndArEngine();
                }
                PlatformService platformService = listener.module.platformService;
                Log.info("b0", "initStartupOtherRes");
                Object userActionService;
                // With no platform service, the user action service lookup is skipped and the
                // value stays null.
                if (platformService != null) {
                    userActionService = platformService.getService(UserActionService.class);
                } else {
                    userActionService = null;
                }
                // Only a service that implements ActionCallback is told that the other startup
                // resources are being initialised; anything else skips the notice.
                if (userActionService instanceof UserActionService.ActionCallback) {
                    ((UserActionService.ActionCallback) userActionService)
                            .onAction(UserActionService.UserAction.ACTION_INIT_STARTUP_OTHER_RES, null);
                }
                CameraApi2Module.postDelayedTask(listener.module);
                if (listener.module.activityHolder != null) {
                    Context applicationContext = listener.module.activityHolder.getApplicationContext();
                    // The executor submission is made while holding the SoundClips class lock, so
                    // it cannot interleave with other blocks that synchronise on that class.
                    synchronized (SoundClips.class) {
                        HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(new ContextActionRunnable(applicationContext, 0));
                    }
                }
                // Cleared before resumeControllers is called, so anything that runs during the
                // resume sees initialisation as finished.
                listener.module.isInitializing = false;
                listener.module.resumeControllers();
                // The receiver is created only once and then reused when this step runs again.
                if (listener.module.navigationReceiver == null) {
                    listener.module.navigationReceiver = new PackageChangeReceiver();
                }
                CameraApi2Module module = listener.module;
                Context context = module.activityHolder;
                PackageChangeReceiver receiver = module.navigationReceiver;
                // Registration needs both a context and a receiver. The filter matches package
                // added, removed and replaced broadcasts, and it needs the "package" data scheme
                // because those broadcasts carry a package URI.
                if (context != null && receiver != null) {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("android.intent.action.PACKAGE_ADDED");
                    filter.addAction("android.intent.action.PACKAGE_REMOVED");
                    filter.addAction("android.intent.action.PACKAGE_REPLACED");
                    filter.addDataScheme("package");
                    // The receiver is registered on the application context rather than the
                    // activity.
                    ActivityUtil.registerReceiver(context.getApplicationContext(), receiver, filter);
                }
                return;
            }
            case 1:
                CameraActivity cameraActivity = (CameraActivity) this.sender;
                // The view is looked up by a fixed resource id. A missing view, or one with no
                // background, is left unchanged.
                View viewFindViewById = cameraActivity.findViewById(2131363077);
                if (viewFindViewById != null && viewFindViewById.getBackground() != null) {
                    Log.debug("CameraActivity", "set preview background null");
                    viewFindViewById.setBackground(null);
                    return;
                }
                return;
            default:
                // Every opcode other than 0 and 1 lands here, so the sender must be a
                // CollaborationActivity.
                CollaborationActivity.applyPreviewRatio((CollaborationActivity) this.sender);
                return;
        }
    }
}
