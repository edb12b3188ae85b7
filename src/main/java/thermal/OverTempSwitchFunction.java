/*
 * Calls OverTemperatureUtil.switchTo1080P when the device is over temperature, checked both before
 * each capture and after each capture's post-processing. The check passes only when the activity
 * is not paused, the capture flow is a VideoFlow, and OverTemperatureUtil approves the current
 * resolution. Before a capture that needs the switch, the pre-capture promise is held in
 * pendingPromise and completed once the camera controller reports the end of session creation.
 * Without a CameraEventHandler, the promise completes at once. The lock guards pendingPromise,
 * which the pre-capture handler, the session listener and detach all write.
 */
package thermal;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.CameraEventHandler;
import com.huawei.camera2.api.cameraservice.CameraSessionAvailableListener;
import com.huawei.camera2.api.cameraservice.DeviceEventHubInterface;
import com.huawei.camera2.api.internal.VideoFlow;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.TipsPlatformService;
import com.huawei.camera2.api.platform.service.ActivityLifeCycleService;
import com.huawei.camera2.api.platform.service.ResolutionService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.OverTemperatureUtil;

/**
 * when the device's temperature is too high, this class is used to switch video recording to 1080P.
 */
public final class OverTempSwitchFunction extends FunctionBase {

    public static final int INITIAL_VALUE = 0;
    private static final String TAG = "b";

    private final Object lock;
    /**
     * This flag is set by the lifecycle callbacks, and while it is true no switch is made.
     */
    private boolean isPaused;
    /**
     * The controller is set only when the device event hub is a CameraEventHandler; when it is
     * null, the capture does not wait for a session.
     */
    private CameraEventHandler controller;
    private TipsPlatformService tipsService;
    /**
     * This is the pre-capture promise held until session creation ends, and null when none is
     * waiting.
     */
    private Promise pendingPromise;

    private ActivityLifeCycleService.LifeCycleCallback lifeCycleCallback =
            new ActivityLifeCycleService.LifeCycleCallback() {
                @Override
                public void onResume() {
                    OverTempSwitchFunction.this.isPaused = false;
                }

                @Override
                public void onPause() {
                    OverTempSwitchFunction.this.isPaused = true;
                }
            };

    private CameraCaptureProcessCallback captureCallback = new CameraCaptureProcessCallback() {
        @Override
        public void onCapturePostProcessCompleted() {
            // After post-processing, the check runs again and the switch is made without holding
            // any promise.
            super.onCapturePostProcessCompleted();
            OverTempSwitchFunction overTempSwitchFunction = OverTempSwitchFunction.this;
            if (OverTempSwitchFunction.needsSwitchTo1080P(overTempSwitchFunction)) {
                Log.info(TAG, "NeedSwitchTo1080P");
                OverTempSwitchFunction.switchTo1080P(overTempSwitchFunction);
            }

        }
    };

    private CameraSessionAvailableListener sessionListener = new CameraSessionAvailableListener() {
        @Override
        public void onCreateSessionBegin() {
        }

        @Override
        public void onCreateSessionEnd() {
            Log.debug(TAG, "onCreateSessionEnd");
            synchronized (OverTempSwitchFunction.this.lock) {
                if (OverTempSwitchFunction.this.pendingPromise != null) {
                    // The promise is completed under the lock and then cleared, so a later session
                    // end cannot complete it a second time.
                    OverTempSwitchFunction.this.pendingPromise.done();
                    OverTempSwitchFunction.this.pendingPromise = null;
                }
            }

            if (OverTempSwitchFunction.this.controller != null) {
                // The listener is removed after one use, so later session creations do not reach
                // it.
                OverTempSwitchFunction.this.controller.setSessionAvailableListener(null);
            }
        }
    };

    public OverTempSwitchFunction(FunctionConfiguration configuration) {
        super(null, configuration);
        this.lock = new Object();
        this.isPaused = INITIAL_VALUE != 0;
    }

    static boolean needsSwitchTo1080P(OverTempSwitchFunction overTempSwitchFunction) {
        // This returns false when paused or when the capture flow is not recording video.
        if (overTempSwitchFunction.isPaused || !(overTempSwitchFunction.mode.getCaptureFlow() instanceof VideoFlow)) {
            return INITIAL_VALUE != 0;
        }
        // The decision is left to OverTemperatureUtil, based on the current resolution string.
        return OverTemperatureUtil.isOverHotSwitchTo1080P(overTempSwitchFunction.platformService.getService(ResolutionService.class).getCurrentResolution());
    }

    static void switchTo1080P(OverTempSwitchFunction overTempSwitchFunction) {
        OverTemperatureUtil.switchTo1080P(overTempSwitchFunction.context, overTempSwitchFunction.tipsService,
                overTempSwitchFunction.uiService);
    }

    @Override
    public void attach(@NonNull Mode mode) {
        super.attach(mode);
        this.mode.getCaptureFlow().addCaptureProcessCallback(this.captureCallback);
        mode.getCaptureFlow().addPreCaptureHandler(new Mode.CaptureFlow.PreCaptureHandler() {
            @Override
            public int getRank() {
                return 15;
            }

            @Override
            public void handle(@NonNull CaptureParameter captureParameter, @NonNull Promise promise) {
                if (OverTempSwitchFunction.needsSwitchTo1080P(OverTempSwitchFunction.this)) {
                    Log.info(TAG, "NeedSwitchTo1080P");
                    synchronized (OverTempSwitchFunction.this.lock) {
                        // The promise is stored before the listener is set, so a session end that
                        // follows can find it.
                        OverTempSwitchFunction.this.pendingPromise = promise;
                    }

                    // Without a controller no session listener is set, so the capture continues
                    // without the wait.
                    if (OverTempSwitchFunction.this.controller != null) {
                        Log.debug(TAG, "set listener");
                        OverTempSwitchFunction.this.controller.setSessionAvailableListener(OverTempSwitchFunction.this.sessionListener);
                    } else {
                        synchronized (OverTempSwitchFunction.this.lock) {
                            OverTempSwitchFunction.this.pendingPromise = null;
                        }
                        promise.done();
                    }

                    // The switch is requested after the listener is registered, so a session end
                    // that follows it can release the held promise.
                    OverTempSwitchFunction.switchTo1080P(OverTempSwitchFunction.this);
                } else {
                    // No switch is needed, so any stale promise is cleared and the capture goes on
                    // at once.
                    synchronized (OverTempSwitchFunction.this.lock) {
                        OverTempSwitchFunction.this.pendingPromise = null;
                    }
                    promise.done();
                }

            }
        });
    }

    @Override
    public void destroy() {
        if (this.platformService != null) {
            ActivityLifeCycleService activityLifeCycleService = this.platformService.getService(ActivityLifeCycleService.class);
            if (activityLifeCycleService != null) {
                // This removes the lifecycle callback that init registered.
                activityLifeCycleService.removeCallback(this.lifeCycleCallback);
            }
        }
        super.destroy();
    }

    @Override
    public void detach() {
        synchronized (this.lock) {
            // The held promise is dropped here without being completed.
            this.pendingPromise = null;
        }
        this.mode.getCaptureFlow().removeCaptureProcessCallback(this.captureCallback);
        super.detach();
    }

    @Override
    public void init(@NonNull CameraEnvironment cameraEnvironment) {
        super.init(cameraEnvironment);
        if (this.platformService != null) {
            ActivityLifeCycleService activityLifeCycleService = this.platformService.getService(ActivityLifeCycleService.class);
            if (activityLifeCycleService != null) {
                activityLifeCycleService.addCallback(this.lifeCycleCallback);
            }
            // tipsService stays null when there is no platformService.
            this.tipsService = this.platformService.getService(TipsPlatformService.class);
        }
        DeviceEventHubInterface dehi = cameraEnvironment.get(DeviceEventHubInterface.class);
        // instanceof is false for null, so a missing event hub leaves the controller null.
        if (dehi instanceof CameraEventHandler) {
            this.controller = (CameraEventHandler) dehi;
        }

    }
}
