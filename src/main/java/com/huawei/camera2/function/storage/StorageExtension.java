/*
 * Ties storage housekeeping to the activity lifecycle. init takes a daemon service controller, the
 * lifecycle service and the storage service from the platform service, then registers
 * lifeCycleListener. Resume and pause are then forwarded to the controller. Pause also queues a
 * thumbnail save on a single-thread executor, and destroy is reported to CameraProcessReport. If
 * platformService is null at init, none of this is set up and the listener never gets registered.
 */
package com.huawei.camera2.function.storage;

import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.function.storage.postprocess.DaemonServiceController;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.storageservice.StorageQuickThumbnailManager;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PostProcessUtil;
import com.huawei.util.CameraProcessReport;

/**
 * Handles storage related work on activity lifecycle changes.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings("SA_FIELD_SELF_ASSIGNMENT")
public class StorageExtension extends FunctionBase {

    private static final String TAG = "StorageExtension";

    /**
     * Null until init runs with a platform service, which is why every callback checks it before
     * use.
     */
    private DaemonServiceController daemonServiceController;
    private ActivityLifeCycleService activityLifeCycleService;
    private StorageService storageService;

    public StorageExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    private ActivityLifeCycleService.LifeCycleCallback lifeCycleListener = new ActivityLifeCycleService.LifeCycleCallback() {

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
        }

        @Override
        public void onResume() {
            if (null != daemonServiceController) {
                daemonServiceController.onResume();
            }
        }

        @Override
        public void onPause() {
            if (null != daemonServiceController) {
                daemonServiceController.onPause();
            }

            // Async task, update latest thumbnail.
            HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    Log log = Log.begin(TAG, "updateLatestThumbnail.execute");
                    // This runs on the executor thread after onPause has returned, reading
                    // cameraService and storageService at that time. The latest thumbnail is saved
                    // to the internal storage path only when the camera supports post-processing.
                    if (PostProcessUtil.isPostProcessSupported(cameraService.getCameraCharacteristics())) {
                        //update latest thumbnail file
                        StorageQuickThumbnailManager.getInstance().
                                saveLatestThumbnail(storageService.getCameraInternalStoragePath());
                    }
                    log.end();
                }
            });
        }

        @Override
        public void onDestroy() {
            CameraProcessReport.getInstance().onDestroy();
        }
    };

    @Override
    public void init(@NonNull CameraEnvironment environment) {
        super.init(environment);

        Log.debug(TAG, "StorageExtension init");
        if (platformService != null) {
            // The controller is built with the application context rather than the component's own
            // context.
            daemonServiceController = new DaemonServiceController(context.getApplicationContext(), platformService);
            activityLifeCycleService = platformService.getService(ActivityLifeCycleService.class);
            storageService = platformService.getService(StorageService.class);
            // Without a lifecycle service, the controller and storage service are still created,
            // but nothing ever calls the listener.
            if (activityLifeCycleService != null) {
                activityLifeCycleService.addCallback(lifeCycleListener);
            }
        }
    }
}
