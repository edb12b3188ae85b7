/*
 * Ties storage work to the activity lifecycle: init looks up the platform services, creates the
 * daemon launcher and registers a lifecycle callback. Pause and resume hand DaemonPauseTask and
 * ResumeCleanupTask to one shared single-thread executor, so they run off the callback thread in
 * the order posted. Those tasks read the package-visible fields cacheManager and storageService.
 * Destroy saves the unsaved JPEG ids at once, on the callback thread.
 */
package app.storage;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.StorageService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;

import app.shortcut.CaptureTimingTracker;

import app.storage.daemon.DaemonLauncher;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

/**
 * Storage extension: sets up the daemon controller and reacts to activity pause, resume and destroy.
 */
@SuppressFBWarnings("SA_FIELD_SELF_ASSIGNMENT")
public final class StorageFunctionBase extends FunctionBase {

    private ActivityLifeCycleService lifeCycleService;

    /**
     * Read by DaemonPauseTask; stays null if init found no platform service.
     */
    StorageService storageService;

    DaemonLauncher cacheManager;

    public StorageFunctionBase(FunctionConfiguration config) {
        super(null, config);
    }

    /** {@inheritDoc} */
    @Override
    public void init(@NonNull CameraEnvironment env) {
        super.init(env);

        Log.debug("StorageExtension", "StorageExtension init");

        // Without a platform service nothing is created or registered, so no lifecycle events
        // reach this object.
        if (platformService != null) {
            cacheManager = new DaemonLauncher(context.getApplicationContext(), platformService);
            lifeCycleService = platformService.getService(ActivityLifeCycleService.class);
            storageService = platformService.getService(StorageService.class);

            if (lifeCycleService != null) {
                lifeCycleService.addCallback(lifeCycleCallback);
            }
        }
    }

    /**
     * Built by a field initializer, which runs during construction, so it is already set when init
     * registers it.
     */
    private ActivityLifeCycleService.LifeCycleCallback lifeCycleCallback = new ActivityLifeCycleService.LifeCycleCallback() {
        @Override
        public void onResume() {
            HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(
                new ResumeCleanupTask(StorageFunctionBase.this));
        }

        @Override
        public void onPause() {
            HandlerThreadUtil.SINGLE_THREAD_EXECUTOR.execute(
                new DaemonPauseTask(StorageFunctionBase.this));
        }

        @Override
        public void onDestroy() {
            CaptureTimingTracker.getInstance().saveUnsavedJpegIds();
        }
    };
}
