/*
 * Wires two touch listeners into the camera UI for the attached mode and supplies the two actions
 * they trigger. switchZoom toggles between the mode's minimum zoom and 1.0 times the main-lens
 * zoom, and postEvent posts a pair of "touch" events to the function environment's bus on the main
 * thread. init must run first, since it supplies the zoom service and environment that both
 * actions check for null. attach records the mode name and builds both listeners, and detach uses
 * that recorded name to remove them from the same touch-listener list.
 */
package com.huawei.camera2.function.doubletapzoomswitch;

import shared.common.helper.util.LogHelper;

import android.content.Context;

import androidx.annotation.NonNull;

import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.service.OpticalZoomSwitchService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.function.doubletapzoomswitch.switchzoom.SwitchZoomOnDoubleTapListener;
import com.huawei.camera2.function.doubletapzoomswitch.rallerex.RalleRexSimpleOnListener;
import com.huawei.camera2.function.zoom.capbility.ZoomCapabilityUtil;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.plugin.function.FunctionEnvironment;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraSceneModeUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;

public class SwitchZoomAndRalleRexFunction extends FunctionBase {
    private static final String TAG = SwitchZoomAndRalleRexFunction.class.getSimpleName();
    /**
     * touch capture handle
     */
    private RalleRexSimpleOnListener ralleRexSimpleOnListener;
    /**
     * switch zoom handle
     */
    private SwitchZoomOnDoubleTapListener doubleTapListener;
    /**
     * zoom switch service
     */
    private OpticalZoomSwitchService zoomSwitchService;
    /**
     * current mode name
     */
    private String currentMode;
    /**
     * wide zoom value
     */
    private float wideAngleValue;
    /**
     * current environment
     */
    private FunctionEnvironmentInterface env;

    public SwitchZoomAndRalleRexFunction(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    @Override
    public void attach(@NonNull Mode mode) {
        super.attach(mode);
        // Kept so that detach removes the listeners from the same list that attach chose.
        this.currentMode = mode.getModeName();
        ralleRexSimpleOnListener = new RalleRexSimpleOnListener(context, this, mode.getModeName());
        doubleTapListener = new SwitchZoomOnDoubleTapListener(context, this, mode.getModeName());
        // The round video mode takes touches from the main page rather than the preview; in both
        // branches the double-tap listener is registered before the other one.
        if ("com.huawei.camera2.mode.round.RoundVideoMode".equals(currentMode)) {
            uiController.addMainPageTouchListener(doubleTapListener);
            uiController.addMainPageTouchListener(ralleRexSimpleOnListener);
        } else {
            uiController.addPreviewTouchListener(doubleTapListener);
            uiController.addPreviewTouchListener(ralleRexSimpleOnListener);
        }
        // Minimum zoom of this mode's scene mode entry; switchZoom multiplies it by the main-lens
        // zoom to get the wide target.
        wideAngleValue = ZoomCapabilityUtil.getZoomMinValue(
                CameraSceneModeUtil.getSceneModeMap().get(mode.getModeName()));
    }

    @Override
    public void detach() {
        super.detach();
        if ("com.huawei.camera2.mode.round.RoundVideoMode".equals(currentMode)) {
            uiController.removeMainPageTouchListener(doubleTapListener);
            uiController.removeMainPageTouchListener(ralleRexSimpleOnListener);
        } else {
            uiController.removePreviewTouchListener(doubleTapListener);
            uiController.removePreviewTouchListener(ralleRexSimpleOnListener);
        }
    }

    @Override
    public void init(@NonNull CameraEnvironment environment) {
        super.init(environment);
        zoomSwitchService = platformService.getService(OpticalZoomSwitchService.class);
        env = ActivityUtil.getCameraEnvironment(context).get(FunctionEnvironment.class);
    }

    /**
     * send touch capture event
     */
    public void postEvent() {
        // Null when init has not run or the environment held no FunctionEnvironment; the tap is
        // then dropped.
        if (env == null) {
            return;
        }
        // Both posts share one runnable, so they reach the bus in this order on the main thread.
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                LogHelper.postToBus(0, "touch", env.getBus());
                LogHelper.postToBus(1, "touch", env.getBus());
            }
        });
    }

    /**
     * set zoom
     */
    public void switchZoom() {
        Log switchZoomLog = Log.begin(TAG, "Switch Zoom");
        // Without the service (before init, or when the platform does not provide it) the tap
        // changes nothing.
        if (zoomSwitchService == null) {
            return;
        }
        // Read once, so exactly one of the two branches below runs. Example with main-lens zoom
        // 1.0 and wideAngleValue 0.6: at 2.0 the first branch sets 0.6; on the next double tap 0.6
        // is below 1.0, so the second branch sets 1.0.
        float currZoomValue = zoomSwitchService.getCurrentZoom();
        if (currZoomValue >= 1.0F) {
            zoomSwitchService.setZoomValue(wideAngleValue * zoomSwitchService.getMainLensZoom(), true);
            LogHelper.appendAndLogDebug(LogHelper.newBuilder("set zoom value to wide, wideAngle = "),
                    wideAngleValue, TAG);
        }
        if (currZoomValue < 1.0F) {
            zoomSwitchService.setZoomValue(1.0F * zoomSwitchService.getMainLensZoom(), true);
            Log.debug(TAG, "set zoom value to normal");
        }

        switchZoomLog.end();
    }
}
