/*
 * Drops video recording to 1080P when the over-temperature utility says the current resolution
 * should be lowered. This happens after a capture's post-processing and before a new capture
 * starts. In the pre-capture path the capture's promise is held until the device event hub reports
 * that session creation has ended, so the capture continues on the new session. promiseLock guards
 * that held promise, which the pre-capture handler, the session listener and detach all share. A
 * lifecycle callback keeps isActivityPaused current so no switch is attempted while paused.
 */
package com.huawei.camera2.function.overhot;

import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.DeviceEventHub;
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

public class VideoOverHotExtension extends FunctionBase {
    private static final String TAG = VideoOverHotExtension.class.getSimpleName();
    private final Object promiseLock = new Object();
    private DeviceEventHub deviceEventHub;
    //1080P session创建完后继续拍照流程, 并移除监听避免多余回调
    private CameraSessionAvailableListener cameraSessionAvailableListener = new CameraSessionAvailableListener() {
        @Override
        public void onCreateSessionBegin() {
        }

        @Override
        public void onCreateSessionEnd() {
            Log.debug(TAG, "onCreateSessionEnd");
            // Completing and clearing under the lock means a second session-end callback finds
            // nothing left to complete.
            synchronized (promiseLock) {
                if (currentPromise != null) {
                    currentPromise.done();
                    currentPromise = null;
                }
            }
            if (deviceEventHub != null) {
                deviceEventHub.setSessionAvailableListener(null);
            }
        }
    };
    //切1080P的toast
    private TipsPlatformService tipService;
    //等待session创建完成的拍照前置处理
    private Promise currentPromise;
    //用于管理 isActivityPaused 的回调
    private ActivityLifeCycleService.LifeCycleCallback activityLifeCycleCallback = new ActivityLifeCycleService.LifeCycleCallback() {
        @Override
        public void onPause() {
            isActivityPaused = true;
        }

        @Override
        public void onResume() {
            isActivityPaused = false;
        }

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {

        }

        @Override
        public void onDestroy() {

        }
    };
    /**
     * Written by the lifecycle callback and read by isNeedSwitchTo1080P.
     */
    private boolean isActivityPaused = false;
    //后处理完成后如果需要则切换1080P
    private CameraCaptureProcessCallback cameraCaptureProcessCallback = new CameraCaptureProcessCallback() {
        @Override
        public void onCapturePostProcessCompleted() {
            super.onCapturePostProcessCompleted();
            // After post-processing the check runs again, so an overheat reached during recording
            // leads to a switch without waiting for the next capture.
            if (isNeedSwitchTo1080P()) {
                switchTo1080P();
            }
        }
    };

    public VideoOverHotExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    /**
     * 判断当前项目是否是本模式下过热要切1080P
     */
    private boolean isNeedSwitchTo1080P() {
        // No switch while the activity is paused.
        if (isActivityPaused) {
            return false;
        }
        // Only a VideoFlow capture flow qualifies; other modes never switch.
        if (!(this.mode.getCaptureFlow() instanceof VideoFlow)) {
            return false;
        }
        ResolutionService resolutionService = platformService.getService(ResolutionService.class);
        String resolution = resolutionService.getCurrentResolution();
        // The final decision rests on the current resolution string alone.
        return OverTemperatureUtil.isOverHotSwitchTo1080P(resolution);
    }

    /**
     * 提示过热，切换1080P
     */
    private void switchTo1080P() {
        OverTemperatureUtil.switchTo1080P(this.context, this.tipService, this.uiService);
    }

    @Override
    public void attach(@NonNull Mode mode) {
        super.attach(mode);
        this.mode.getCaptureFlow().addCaptureProcessCallback(cameraCaptureProcessCallback);
        //拍照前如果需要切换1080P, 等待session创建完成后再继续拍照流程
        mode.getCaptureFlow().addPreCaptureHandler(new Mode.CaptureFlow.PreCaptureHandler() {
            @Override
            public void handle(@NonNull CaptureParameter parameter, @NonNull Promise promise) {
                if (isNeedSwitchTo1080P()) {
                    synchronized (promiseLock) {
                        // Stored before the listener is installed, so a session end that arrives
                        // right afterwards still finds the promise to complete.
                        currentPromise = promise;
                    }
                    // Without the hub no listener is set, so the capture continues without the
                    // wait.
                    if (deviceEventHub != null) {
                        Log.debug(TAG, "set listener");
                        // Installed before switchTo1080P, so the session creation that follows the
                        // switch is not missed.
                        deviceEventHub.setSessionAvailableListener(cameraSessionAvailableListener);
                    } else {
                        synchronized (promiseLock) {
                            currentPromise = null;
                        }
                        promise.done();
                    }
                    switchTo1080P();
                } else {
                    synchronized (promiseLock) {
                        currentPromise = null;
                    }

                    // No switch is needed, so the capture continues at once and no promise is
                    // held.
                    promise.done();
                }
            }

            @Override
            public int getRank() {
                return 15;
            }
        });
    }

    @Override
    public void destroy() {
        // Removes the lifecycle callback that init added before the base class tears down.
        if (platformService != null) {
            ActivityLifeCycleService activityLifeCycleService = platformService.getService(ActivityLifeCycleService.class);
            if (activityLifeCycleService != null) {
                activityLifeCycleService.removeCallback(activityLifeCycleCallback);
            }
        }
        super.destroy();
    }

    @Override
    public void detach() {
        // Clearing under the lock stops a later session-end callback from completing a promise
        // held for this mode; the post-process callback is removed as well.
        synchronized (promiseLock) {
            currentPromise = null;
        }
        this.mode.getCaptureFlow().removeCaptureProcessCallback(cameraCaptureProcessCallback);
        super.detach();
    }

    @Override
    public void init(@NonNull CameraEnvironment cameraEnvironment) {
        super.init(cameraEnvironment);
        if (platformService != null) {
            //用于管理 isActivityPaused 的回调
            ActivityLifeCycleService activityLifeCycleService = platformService
                    .getService(ActivityLifeCycleService.class);
            if (activityLifeCycleService != null) {
                activityLifeCycleService.addCallback(activityLifeCycleCallback);
            }
            //切1080P的toast
            tipService = platformService.getService(TipsPlatformService.class);
        }
        DeviceEventHubInterface deviceEventHubInterface = cameraEnvironment.get(DeviceEventHubInterface.class);
        // The hub is kept only as the concrete DeviceEventHub, whose setSessionAvailableListener
        // is used; otherwise deviceEventHub stays null and captures proceed without waiting.
        if (deviceEventHubInterface instanceof DeviceEventHub) {
            this.deviceEventHub = (DeviceEventHub) deviceEventHubInterface;
        }
    }
}
