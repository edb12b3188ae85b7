/*
 * Toggles the camera zoom among 1x, 2x and a per-mode wide-angle value, and shows a center tip
 * with the new value. init caches the zoom service, UI service and mode environment. attach adds
 * zoom and focus touch listeners and looks up the wide-angle value, and detach removes the
 * listeners from the same surface. switchZoom works on UI zoom values, converting from and to real
 * values only in round video mode with a showing ratio other than 1. It then sets the zoom and
 * schedules the tip to hide.
 */
package app.zoom;

import app.focus.FocusTouchListener;

import app.zoom.touch.ZoomTouchListener;

import modemapping.VideoHdrExtension;

import androidx.annotation.NonNull;

import com.huawei.camera.controller.SwitchedActionTask;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.service.OpticalZoomSwitchService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.uiservice.UiServiceInterface;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.ui.ZoomUtils;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.CameraSceneModeUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;

import app.mode2.ModeEnvironment;

import zoom.ZoomCapabilityManager;

import java.util.Map;
import java.util.Objects;

/**
 * Switches the zoom between preset values on touch input
 *
 */
public final class ZoomSwitchFunction
        extends FunctionBase {

    private static final String TAG = "a";

    private ZoomTouchListener zoomTouchListener;
    private FocusTouchListener focusTouchListener;

    /**
     * UI zoom value of the wide-angle lens for this mode, set in attach; it is a switch target and
     * is also passed to the center tip.
     */
    private float wideAngleZoomValue;

    private final SwitchedActionTask hideTipRunnable = new SwitchedActionTask(this, 5);

    private OpticalZoomSwitchService zoomSwitchService;
    private UiServiceInterface uiService;
    /**
     * Set in init; while null, switchZoom and sendTouchEvents return at once.
     */
    private FunctionEnvironmentInterface environment;
    private String modeName;

    /**
     * Constructor
     *
     * @param configurations the configuration object of this class
     */
    public ZoomSwitchFunction(FunctionConfiguration configurations) {
        super(null, configurations);

    }

    /**
     * Hide central tips
     *
     * @param owner ZoomSwitchFunction
     */
    public static void hideCenterTip(ZoomSwitchFunction owner) {
        // Fetches the UI service from the owner's context instead of the cached field.
        ActivityUtil.getCameraEnvironment(owner.context).get(UiServiceInterface.class).hideCenterTip(300L);
    }

    @Override
    public void attach(@NonNull Mode mode) {
        super.attach(mode);
        modeName = mode.getModeName();
        focusTouchListener = new FocusTouchListener(context, this, mode.getModeName());
        zoomTouchListener = new ZoomTouchListener(context, this, mode.getModeName());
        // Round video mode puts both listeners on the main page, other modes on the preview;
        // detach must pick the same surface.
        if ("com.huawei.camera2.mode.round.RoundVideoMode".equals(modeName)) {
            uiController.addMainPageTouchListener(zoomTouchListener);
            uiController.addMainPageTouchListener(focusTouchListener);
        } else {
            uiController.addPreviewTouchListener(zoomTouchListener);
            uiController.addPreviewTouchListener(focusTouchListener);
        }
        // 设置广角的变焦值（通过场景获取）
        Map<String, Integer> sceneModeMap = CameraSceneModeUtil.getSceneModeMap();
        wideAngleZoomValue = ZoomCapabilityManager.getZoomValueById(sceneModeMap.get(mode.getModeName()));
    }

    /**
     * Send touch events
     */
    public void sendTouchEvents() {
        if (environment == null) {
            return;
        }
        // Posts shutter events 0 then 1, both tagged touch, to the mode environment's bus on the
        // main thread.
        HandlerThreadUtil.runOnMainThread(new Runnable() {

            @Override
            public void run() {
                VideoHdrExtension.postShutterEvent(0, "touch", environment.getBus());
                VideoHdrExtension.postShutterEvent(1, "touch", environment.getBus());
            }
        });
    }

    /**
     * Switch the camera's zoom
     */
    public void switchZoom() {
        if (environment== null || zoomSwitchService == null) {
            return;
        }
        float targetUiZoomValue;
        Log log = Log.begin(TAG, "Switch Zoom");

        SilentCameraCharacteristics backCameraCharacteristics = CameraUtil.getBackCameraCharacteristics();
        float ratio = ZoomCapabilityManager.getShowingRatio(28,
                Objects.requireNonNull(backCameraCharacteristics));
        float currentZoom = zoomSwitchService.getCurrentZoom();
        // In this case the current real zoom is turned into a UI value, so the comparisons below
        // run in UI scale.
        boolean isRoundVideoPortrait = !MathUtil.floatEqual(ratio, 1.0f)
                && "com.huawei.camera2.mode.round.RoundVideoMode".equals(modeName);
        if (isRoundVideoPortrait) {
            currentZoom = ZoomUtils.getUiValueFromReal(currentZoom, ratio);
        }
        // Current UI zoom 1.0 targets 2 when round portrait is supported, else the wide-angle
        // value; any other value targets 1.0, and the two checks below override that. Example: 3.0
        // or 0.6 give 1.0; 2.0 gives 1.0 in round portrait mode, else the wide-angle value.
        if (MathUtil.floatEqual(currentZoom, 1.0f)) {
            if (CameraUtil.isRoundPortraitSupported(environment.getCharacteristics())) {
                targetUiZoomValue = 2;
            } else {
                targetUiZoomValue = wideAngleZoomValue;
            }
            Log.info(TAG, "Current zoom = " + currentZoom + ", targetUiZoomValue = " + targetUiZoomValue);
        } else {
            targetUiZoomValue = 1.0f;
        }
        if (currentZoom < 1.0f) {
            Log.info(TAG, "Current zoom = " + currentZoom + ", targetUiZoomValue = 1.0");
            targetUiZoomValue = 1.0f;
        }
        if (MathUtil.floatEqual(currentZoom, 2.0f)) {
            if ("com.huawei.camera2.mode.round.RoundPortraitMode".equals(modeName)) {
                targetUiZoomValue = 1.0f;
            } else {
                targetUiZoomValue = wideAngleZoomValue;
                Log.info(TAG, "Current zoom = " + currentZoom + "， Wide angel value = "
                        + wideAngleZoomValue + ", targetUiZoomValue = " + targetUiZoomValue);
            }
        }

        float targetZoomValue = targetUiZoomValue;
        // The target goes back to a real value with a freshly read ratio, while the tip below
        // keeps the UI value.
        if (isRoundVideoPortrait) {
            SilentCameraCharacteristics backCameraCharacteristics2 = CameraUtil.getBackCameraCharacteristics();
            float ratio2 = ZoomCapabilityManager.getShowingRatio(28,
                    Objects.requireNonNull(backCameraCharacteristics2));
            targetZoomValue = ZoomUtils.getRealValueFromUi(targetUiZoomValue, ratio2, null);
        }

        // set real zoom
        zoomSwitchService.setZoomValue(targetZoomValue, true);
        Log.debug(TAG, "set target real zoom value to " + targetZoomValue);
        // show UI tips
        HandlerThreadUtil.removeCallbacksOnMainHandler(hideTipRunnable);
        ZoomUtils.showCenterZoomTips(uiService, targetUiZoomValue, wideAngleZoomValue);
        Log.debug(TAG, "set target ui zoom value to " + targetUiZoomValue);
        // hide the tip after a delay
        HandlerThreadUtil.runOnMainThread(true, hideTipRunnable, 1500L);
        log.end();
    }

    @Override
    public void detach() {
        super.detach();
        if ("com.huawei.camera2.mode.round.RoundVideoMode".equals(modeName)) {
            uiController.removeMainPageTouchListener(zoomTouchListener);
            uiController.removeMainPageTouchListener(focusTouchListener);
        } else {
            uiController.removePreviewTouchListener(zoomTouchListener);
            uiController.removePreviewTouchListener(focusTouchListener);
        }
    }

    @Override
    public void init(@NonNull CameraEnvironment environment) {
        super.init(environment);
        // These cached services back switchZoom; the zoom service and mode environment gate its
        // early return.
        zoomSwitchService = platformService.getService(OpticalZoomSwitchService.class);
        uiService = ActivityUtil.getCameraEnvironment(context).get(UiServiceInterface.class);
        this.environment = ActivityUtil.getCameraEnvironment(context).get(ModeEnvironment.class);
    }
}
