/*
 * Adds activity-pause handling and a vlog timer helper to the video mode base, for modes that
 * render video through GL. init must run before active, because it builds the VlogTimerController
 * that active and deactive then switch on and off. Until init runs, both calls skip the timer.
 * While the mode is active, a pause listener is registered, so pausing during a record-time camera
 * switch stops the current capture. getConfiguration adds this mode's attributes, and the mode
 * reports no supported features.
 */
package com.huawei.camera2.modebase;

import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.plugin.PluginManagerController;
import com.huawei.camera2.api.plugin.configuration.Configuration;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.Log;

import java.util.Collections;
import java.util.List;

/**
 * <li>功能描述 : 抽取在Gl Video能力中共同的部分</li>
 */
public class AbstractGlRenderVideoMode extends AbstractVideoMode {

    private static final String TAG = AbstractGlRenderVideoMode.class.getSimpleName();

    /**
     * Listens only between active and deactive. onResume does nothing, and onPause stops capture
     * only while AppUtil.isRecordSwitchFaceState() reports true.
     */
    private ActivityLifeCycleService.LifeCycleCallback lifeCycleCallback = new ActivityLifeCycleService.LifeCycleCallback() {
        @Override
        public void onResume() {
            // Nothing
        }

        @Override
        public void onPause() {
            if (AppUtil.isRecordSwitchFaceState()) {
                Log.debug(TAG, "onPause when record switch face, stopCapture");
                mode.getCaptureFlow().stopCapture(true);
            }
        }
    };

    /**
     * assistant for observing and controlling vlog timer.
     */
    private VlogTimerController vlogTimerController;

    /**
     * constructor
     *
     * @param context current context
     */
    public AbstractGlRenderVideoMode(Context context) {
        super(context);
    }

    /**
     * Adds or removes lifeCycleCallback on the platform's ActivityLifeCycleService. Nothing
     * happens while isRecordSwitchFaceState is true, when there is no platform service, or when
     * the service lookup returns null; in those states registration and removal are both skipped.
     */
    private void dealLifeCycleCallback(boolean addCallback) {
        if (AppUtil.isRecordSwitchFaceState() || this.platformService == null) {
            return;
        }
        ActivityLifeCycleService activityLifeCycleService = this.platformService.getService(ActivityLifeCycleService.class);
        if (activityLifeCycleService == null) {
            Log.warn(TAG, "activityLifeCycleService is null");
            return;
        }
        if (addCallback) {
            activityLifeCycleService.addCallback(this.lifeCycleCallback);
        } else {
            activityLifeCycleService.removeCallback(this.lifeCycleCallback);
        }
    }

    @Override
    public void active() {
        super.active();

        dealLifeCycleCallback(true);

        // let a vlogTimerController active
        if (vlogTimerController != null) {
            vlogTimerController.active();
        }
    }

    @Override
    public void deactive() {
        // The callback is removed and the timer stopped before the superclass deactivates, which
        // is the reverse of the order used in active.
        dealLifeCycleCallback(false);

        if (vlogTimerController != null) {
            vlogTimerController.deactive();
        }
        super.deactive();
    }

    @Override
    public Configuration getConfiguration() {
        Configuration configuration = super.getConfiguration();
        configuration.add(attributes);
        return configuration;
    }

    @NonNull
    @Override
    public List<FeatureId> getSupportedFeatures(@NonNull FunctionEnvironmentInterface fei) {
        return Collections.emptyList();
    }


    @Override
    public void init(@NonNull CameraEnvironment environment,
                     @NonNull PluginManagerController controller) {
        super.init(environment, controller);
        // create assistant for observing and controlling vlog timer.
        vlogTimerController = new VlogTimerController(this.context, this.mode, tipService, tipConfiguration);
    }
}
