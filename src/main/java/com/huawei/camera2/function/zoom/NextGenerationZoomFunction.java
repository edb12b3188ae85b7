/*
 * Runs camera zoom for each capture mode. It picks a ZoomBean (range, mids, showing ratio and zoom
 * type) for the current mode id and resolution/fps key, narrows it for sensor HDR, portrait, super
 * macro, slow motion or distributed cameras, and pushes it into the zoom bar through
 * updateZoomRange. Values from the bar, platform services or animations pass through setZoomValue2
 * and applyMacroZoom, which compute the crop region, send one preview capture and post the change
 * on a background executor. preAttach, attach and detach register and remove callbacks in that
 * order. Shared flags such as currentModeId, portraitOpened, superMacroActive and
 * distributedConnected steer which bean getZoomBeanById returns.
 */
package com.huawei.camera2.function.zoom;

import mivovia.material.HwCameraAdapterWrap;
import app.camera.control.ModeRegistry;
import app.camera.control.ModeResourceResolver;
import app.camera.control.ZoomRatioPersister;
import app.plugin.util.PluginUtils;
import app.ui.CameraCapabilityKeys;
import app.ui.CaptureMetadataKeys;
import zoom.ZoomCapabilityManager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.CaptureFlowImpl;
import com.huawei.camera2.api.internal.PreviewFlowImpl;
import com.huawei.camera2.api.internal.RangeConfigurationBuilder;
import com.huawei.camera2.api.internal.VideoFlow;
import com.huawei.camera2.api.internal.VideoPreviewFlowImpl;
import com.huawei.camera2.api.platform.Bus;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.PlatformService;
import com.huawei.camera2.api.platform.service.FaceDetectionService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.OpticalZoomSwitchService;
import com.huawei.camera2.api.platform.service.ResolutionService;
import com.huawei.camera2.api.platform.service.SuperMacroService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.RangeConfiguration;
import com.huawei.camera2.api.plugin.configuration.ZoomType;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.mode.DynamicModeGroup;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.ZoomChoice;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.event.CameraKeyEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.zoom.controller.DefaultZoomController;
import com.huawei.camera2.function.zoom.controller.RawSwitchCameraZoomController;
import com.huawei.camera2.function.zoom.controller.SmoothZoomController;
import com.huawei.camera2.function.zoom.controller.ZoomControllerFactory;
import com.huawei.camera2.function.zoom.controller.ZoomControllerInterface;
import com.huawei.camera2.ui.ZoomUtils;
import com.huawei.camera2.ui.element.SeekBarController;
import com.huawei.camera2.ui.render.zoom.ZoomBar;
import com.huawei.camera2.ui.render.zoom.ZoomStateManager;
import com.huawei.camera2.uiservice.renderer.RulerTabState;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraMtkUtil;
import com.huawei.camera2.utils.CameraSceneModeUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CameraUtilHelper;
import com.huawei.camera2.utils.CollectionUtil;
import com.huawei.camera2.utils.Coordinate;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.DistributedUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.LandscapeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.ReporterWrap;
import com.huawei.camera2.utils.RotationUtil;
import com.huawei.camera2.utils.SmartAssistantUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.ZoomQuickChoiceConfigUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import org.greenrobot.eventbus.Subscribe;

public class NextGenerationZoomFunction extends ZoomFunction {
    /**
     * Static, so every instance shares it. notifyZoomRatioChanged writes it on the background
     * executor after each applied ratio, and isZoomRangeActive reads it.
     */
    private static boolean zoomRangeActive;
    /**
     * Static. getDefaultChoiceRatioList sets it from the superCameraManualAeDisable
     * characteristic, and updateApertureZoom changes the range only while it is true.
     */
    private static boolean manualAeDisabled;
    public static final int RESERVED_FLAG;
    /**
     * Maps a resolution string to a bean id in ZoomCapabilityManager's map. Lookups use
     * currentResolution as it is, without the fps suffix that getCurrentZoomKey adds, so an entry
     * matches only when the resolution string itself equals the key.
     */
    private static HashMap<String, Integer> resolutionZoomIds;
    /**
     * Animation state: startZoomAnimation sets the target and step, and runZoomAnimation moves
     * animCurrentZoom from currentZoomRatio toward the target.
     */
    private float animCurrentZoom;
    private float animStep;
    private float animTargetZoom;
    /**
     * Kept so that detach removes userActionCallback2 from the same service instance that attach
     * added it to.
     */
    private UserActionService userActionService2;
    /**
     * Field initializers run after the ZoomFunction constructor, so this controller gets whatever
     * context that constructor left in the field.
     */
    private SmoothZoomController smoothZoomController = new SmoothZoomController(this.context);
    /**
     * Bound to the HandlerThreadUtil looper, so the sleeps in runZoomAnimation block that thread
     * and not the caller of startZoomAnimation.
     */
    private Handler zoomHandler2 = new Handler(HandlerThreadUtil.getLooper());
    /**
     * Set only by menuConfigListener, for a back camera in a video mode class, and cleared in
     * preAttach. While true, updateSensorHdrZoom raises the bean minimum to 1 and restoreZoomRange
     * calls it again after each restore.
     */
    private boolean sensorHdrOpen;
    /**
     * Recomputed in preAttach from the stored bokeh value. While true, isAutoWideEligible returns
     * false. While false, front beauty uses bean 16 in getZoomBeanById and getZoomBeanForMode, and
     * beauty modes with zoom precision get a lossy bean.
     */
    private boolean portraitOpened = true;
    boolean twoPicturesOn = false;
    /**
     * The string that the pre-capture handler adds as the twoPictures parameter for photo and
     * beauty captures; updateTwoPicturesCapture keeps it in step with the request key it sends.
     */
    private String twoPicturesValue = "off";
    /**
     * Set by handlePortraitBlurChanged and cleared in detach. While on, video with precision uses
     * the wide aperture video bean, the front camera ends with an unsupported bean, and quick
     * choices follow the aperture and beauty path.
     */
    private boolean portraitBlurOn = false;
    /**
     * Starts true, and userActionCallback2 sets it true whenever no remote camera is in use. While
     * true, distributed and round modes map to fixed bean ids and the distributed range is clamped
     * in updateZoomBean.
     */
    boolean distributedConnected = true;
    /**
     * True between super macro onEnter and onExit, and cleared in preAttach. It makes the macro
     * ids 69 and 70 replace the mode id in several lookups, and applyZoomRatio passes it on as the
     * macro flag.
     */
    private boolean superMacroActive;
    /**
     * The real video zoom from before super macro was entered, restored by onExit; attach resets
     * it to defaultZoomValue.
     */
    private float savedVideoZoom;
    /**
     * Taken from the camera environment in init and used to map face bounds from driver to UI
     * coordinates.
     */
    private Coordinate coordinate;
    /**
     * Preview width times height in pixels. It stays 0 until the first layout event, so before
     * then every face with a non-empty box passes the 1% test.
     */
    private long previewArea;
    /**
     * Last orientation from onOrientationChanged, with the offset for rotated main views applied;
     * handleFrontAutoZoom treats 90 and 270 as landscape.
     */
    private int currentOrientation;
    /**
     * The default UI value saved when slow motion recording starts; restoreCurrentModeZoom writes
     * it back afterwards.
     */
    private float defaultZoomValue2;
    private boolean virtualApertureSupported = false;
    /**
     * Starts empty, so before the first resolution callback getCurrentZoomKey returns only the
     * suffix, such as "_30".
     */
    private String currentResolution = "";
    /**
     * Carries the paused 60 fps state from detach into the next preAttach, whose lookups read it
     * through getCurrentZoomKey before preAttach clears it at its end.
     */
    private boolean is60FpsVideo;
    /**
     * Compared by identity in handleFirstFrameInSpecialScene, so the range is rebuilt only when
     * the special bean object changes; preAttach clears it.
     */
    private ZoomBean lastSpecialBean;
    // Runs the stepwise zoom animation posted by startZoomAnimation
    private final Runnable animRunnable = () -> runZoomAnimation(this);
    /**
     * Key into ZoomCapabilityManager's bean map. 0 is also the id of the default bean used in
     * every fallback in this class.
     */
    int currentModeId = 0;
    /**
     * Set by attach and cleared after the first super macro quick choice report, so that report is
     * sent at most once per attach.
     */
    private boolean attached;
    /**
     * The UI maximum computed in getDefaultChoiceRatioList; updateApertureZoom uses it as the bar
     * maximum.
     */
    private float wideZoomRatio;
    /**
     * Copies defaultZoomValue once, at construction; later changes to defaultZoomValue do not
     * reach it.
     */
    protected float defaultZoom = defaultZoomValue;
    /**
     * Registered in preAttach and removed in detach, for the front_hdr and
     * video_resolution_extension keys only.
     */
    private final MenuConfigurationService.MenuConfigurationListener menuConfigListener = new MenuConfigurationService.MenuConfigurationListener() {
        @Override
        public final void onStoredConfigurationChanged(int changedType, @NonNull String key, @NonNull String value) {
        }

        @Override
        public final void onConfigurationChanged(int changedType, @NonNull String key, @NonNull String value) {
            // Sensor HDR state is tracked only for back-camera video modes; a resolution change in
            // video mode with HDR off also refreshes the range.
            boolean isSensorHdrOn;
            Log.debug("f", "onConfigurationChanged,name=" + key + ",value=" + value);
            if ("front_hdr".equals(key)) {
                if ("on".equals(value)) {
                    Log.info("f", "HDR algo ON");
                    if (!ZoomConstant.videoModeClassNames.contains(NextGenerationZoomFunction.this.currentModeName)) {
                        return;
                    }
                    if (!CameraUtil.isFrontCamera(NextGenerationZoomFunction.this.cameraService.getCameraCharacteristics())) {
                        isSensorHdrOn = true;
                    } else {
                        return;
                    }
                } else {
                    Log.info("f", "HDR algo OFF");
                    if (!ZoomConstant.videoModeClassNames.contains(NextGenerationZoomFunction.this.currentModeName)) {
                        return;
                    }
                    if (!CameraUtil.isFrontCamera(NextGenerationZoomFunction.this.cameraService.getCameraCharacteristics())) {
                        isSensorHdrOn = false;
                    } else {
                        return;
                    }
                }
                // Both HDR branches reach this line only for a back camera in a video mode class;
                // front cameras and other modes return early.
                NextGenerationZoomFunction.this.sensorHdrOpen = isSensorHdrOn;
            } else if (!"video_resolution_extension".equals(key) || !"com.huawei.camera2.mode.video.VideoMode".equals(NextGenerationZoomFunction.this.currentModeName) || NextGenerationZoomFunction.this.sensorHdrOpen) {
                Log.debug("f", "Ignore this case.");
                return;
            }
            // Runs after HDR turns off too: with sensorHdrOpen false, updateSensorHdrZoom applies
            // the unmodified bean and so undoes the raised minimum.
            NextGenerationZoomFunction.this.updateSensorHdrZoom();
        }
    };
    /**
     * Registered in preAttach; only the post-change callback does any work.
     */
    private ResolutionService.ResolutionCallback resolutionCallback = new ResolutionService.ResolutionCallback() {
        @Override
        public final void onPreChangeResolution(String resolution, boolean needRestart) {
        }

        @Override
        public final void onPostChangeResolution(String resolution, boolean needRestart) {
            Log.debug("f", "resolution = " + resolution);
            // The stored string feeds getCurrentZoomKey and the resolutionZoomIds lookups in
            // restoreZoomRange and updateSensorHdrZoom.
            NextGenerationZoomFunction.this.currentResolution = resolution;
        }

        @Override
        public final void onRestartFirstPreviewArrived(boolean isFirstPreviewArrived) {
        }
    };
    private SuperMacroService.SuperMacroCallback superMacroCallback = new SuperMacroService.SuperMacroCallback() {
        // The mode id that was active before super macro was entered; onExit puts it back.
        private int savedModeId = 0;

        @Override
        public final void onExit() {
            // superMacroActive guards both onEnter and onExit, so a repeated call of either does
            // nothing.
            if (NextGenerationZoomFunction.this.superMacroActive) {
                NextGenerationZoomFunction zoomFunction2 = NextGenerationZoomFunction.this;
                zoomFunction2.currentModeId = this.savedModeId;
                zoomFunction2.superMacroActive = false;
                ZoomBean zoomBeanById = NextGenerationZoomFunction.this.getZoomBeanById(zoomFunction2.currentModeId);
                if (zoomBeanById != null) {
                    // Leaving macro restores the saved video zoom, or converts the current UI
                    // value back through the restored bean.
                    NextGenerationZoomFunction.this.setZoomValue2("com.huawei.camera2.mode.video.VideoMode".equals(NextGenerationZoomFunction.this.currentModeName) ? NextGenerationZoomFunction.this.savedVideoZoom : ZoomUtils.getRealValueFromUi(NextGenerationZoomFunction.this.getUiZoomValue(), NextGenerationZoomFunction.this.showRatio, zoomBeanById), false);
                    // With needUpdateView true, updateZoomRange can re-enable the seek bar for the
                    // restored range.
                    NextGenerationZoomFunction.this.updateZoomRange(zoomBeanById, NextGenerationZoomFunction.this.currentModeName, false, true);
                }
            }
        }

        @Override
        public final void onEnter() {
            if (!NextGenerationZoomFunction.this.superMacroActive) {
                // Saved before currentModeId is replaced by the macro id.
                this.savedModeId = NextGenerationZoomFunction.this.currentModeId;
                NextGenerationZoomFunction zoomFunction2 = NextGenerationZoomFunction.this;
                zoomFunction2.superMacroActive = true;
                float currentZoomValue2 = NextGenerationZoomFunction.this.getUiZoomValue();
                ZoomBean zoomBeanById;
                if ("com.huawei.camera2.mode.video.VideoMode".equals(NextGenerationZoomFunction.this.currentModeName)) {
                    // Video uses id 70 and other modes 69; updateSensorHdrZoom and
                    // handleFirstFrameInSpecialScene choose between the same two ids.
                    NextGenerationZoomFunction.this.currentModeId = 70;
                    zoomBeanById = NextGenerationZoomFunction.this.getZoomBeanById(70);
                    NextGenerationZoomFunction zoomFunction22 = NextGenerationZoomFunction.this;
                    // The video zoom to restore on exit is the current UI value converted through
                    // the macro bean.
                    zoomFunction22.savedVideoZoom = ZoomUtils.getRealValueFromUi(currentZoomValue2, zoomFunction22.showRatio, zoomBeanById);
                    // Entering macro in video keeps the UI value at least 4 with tele macro,
                    // otherwise at least 1.
                    currentZoomValue2 = Math.max(currentZoomValue2, CameraUtil.isSupportTeleMacro(CameraUtil.getBackCameraCharacteristics()) ? 4.0f : 1.0f);
                } else {
                    NextGenerationZoomFunction.this.currentModeId = 69;
                    zoomBeanById = NextGenerationZoomFunction.this.getZoomBeanById(69);
                }
                NextGenerationZoomFunction zoomFunction23 = NextGenerationZoomFunction.this;
                // The macro flag true reaches applyMacroZoom and computeZoomRect.
                zoomFunction23.setZoomValue2(ZoomUtils.getRealValueFromUi(currentZoomValue2, zoomFunction23.showRatio, zoomBeanById), true);
                NextGenerationZoomFunction zoomFunction24 = NextGenerationZoomFunction.this;
                zoomFunction24.updateZoomRange(zoomBeanById, zoomFunction24.currentModeName, false, true);
            }
        }

        @Override
        public final void onShow() {
        }

        @Override
        public final void onHide() {
        }
    };
    /**
     * Added in attach only for video flows and time-lapse pro. It limits zoom while recording and
     * restores the mode range when the capture ends.
     */
    private CameraCaptureProcessCallback captureProcessCallback3 = new CameraCaptureProcessCallback() {
        @Override
        public final void onCaptureProcessPrepare() {
            Log.info("f", "flowCaptureProcessCallBack onCaptureProcessPrepare");
            // Marks the capture, so restoreCurrentModeZoom runs later even if
            // onCaptureProcessStarted never arrives.
            NextGenerationZoomFunction.this.touchDisabled = true;
            if ("com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode".equals(NextGenerationZoomFunction.this.currentModeName) || "com.huawei.camera2.mode.timelapse.TimeLapseProMode".equals(NextGenerationZoomFunction.this.currentModeName)) {
                // Super slow motion and time-lapse pro lose zoom for the whole capture: the bar is
                // disabled and hidden until the range is rebuilt.
                NextGenerationZoomFunction.this.zoomSupported = false;
                View rangeView = NextGenerationZoomFunction.this.getRangeView();
                if (rangeView instanceof SeekBarController) {
                    ((SeekBarController) rangeView).setEnable(false);
                }
                NextGenerationZoomFunction.this.rangeConfiguration.setVisible(false);
                NextGenerationZoomFunction.this.rangeConfiguration.update();
            }
            if (!CameraMtkUtil.isHotZoomSwitchSupported(NextGenerationZoomFunction.this.cameraService) && "com.huawei.camera2.mode.video.VideoMode".equals(NextGenerationZoomFunction.this.currentModeName)) {
                boolean isZoomSupported = true;
                // Without hot zoom switching, video recording keeps zoom only at or above the main
                // lens ratio.
                if (!(NextGenerationZoomFunction.this.currentZoomRatio >= NextGenerationZoomFunction.this.showRatio * 1.0f)) {
                    // Example: showRatio 1 and currentZoomRatio 0.6 make zoomSupported false for
                    // the recording.
                    isZoomSupported = false;
                }
                NextGenerationZoomFunction.this.zoomSupported = isZoomSupported;
            }
        }

        @Override
        public final void onCaptureProcessStarted(Mode.UserEventType userEventType) {
            // Sets captureInProgress and narrows the slow motion or aperture video range for the
            // recording.
            NextGenerationZoomFunction.this.handleCaptureProcessStarted();
        }

        @Override
        public final void onCaptureProcessCanceled() {
            // Cancel, completion and failure all restore. restoreCurrentModeZoom clears its flags,
            // so only the first of these callbacks acts.
            NextGenerationZoomFunction.this.restoreCurrentModeZoom();
        }

        @Override
        public final void onCapturePostProcessCanceled() {
        }

        @Override
        public final void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult totalCaptureResult) {
            NextGenerationZoomFunction.this.restoreCurrentModeZoom();
        }

        @Override
        public final void onCapturePostProcessCompleted() {
        }

        @Override
        public final void onCaptureProcessFailed(CaptureFailure captureFailure) {
            NextGenerationZoomFunction.this.restoreCurrentModeZoom();
        }
    };
    /**
     * Added in attach when front zoom must not change during capture. onOrientationChanged skips
     * auto wide while a capture is running, and this callback runs it once the capture finishes.
     */
    private CameraCaptureProcessCallback noAutoChangeCallback = new CameraCaptureProcessCallback() {
        @Override
        public final void onCaptureProcessFinished() {
            if (CameraUtilHelper.isSupportedNoAutoChangeFrontZoom(NextGenerationZoomFunction.this.cameraCharacteristics)) {
                NextGenerationZoomFunction.this.handleFrontAutoZoom();
            }
        }
    };
    /**
     * Set on the seek bar in attach. Releasing the bar reports the end of zoom with mainActionUp
     * true and zero duration.
     */
    private SeekBarController.ActionListener seekBarActionListener = new SeekBarController.ActionListener() {
        @Override
        public final void onActionStart() {
        }

        @Override
        public final void onActionStop() {
            NextGenerationZoomFunction.this.onZoomEnd(true, 0L);
        }
    };
    /**
     * Bound as the OpticalZoomSwitchService executor in preAttach and unbound in detach; the add
     * and remove callback calls are ignored.
     */
    private OpticalZoomSwitchService opticalZoomService = new OpticalZoomSwitchService() {
        @Override
        public final void addOpticalZoomSwitchCallback(OpticalZoomSwitchService.OpticalZoomSwitchCallback opticalZoomSwitchCallback) {
        }

        @Override
        public final float getCurrentZoom() {
            // The last ratio applyMacroZoom sent, in real units.
            return NextGenerationZoomFunction.this.currentZoomRatio;
        }

        @Override
        public final float getUiValue(float value) {
            NextGenerationZoomFunction zoomFunction2 = NextGenerationZoomFunction.this;
            // Converts through the current mode bean, the same one setZoomValue2 uses.
            return ZoomUtils.getUiValueFromReal(value, zoomFunction2.showRatio, zoomFunction2.getZoomBeanById(zoomFunction2.currentModeId));
        }

        @Override
        public final void removeOpticalZoomSwitchCallback(OpticalZoomSwitchService.OpticalZoomSwitchCallback opticalZoomSwitchCallback) {
        }

        @Override
        public final void setZoomValue(float value) {
            // Passes false as the macro flag; setZoomValue2 clamps the value, updates the bar and
            // applies it.
            NextGenerationZoomFunction.this.setZoomValue2(value, false);
        }

        @Override
        public final void setZoomValue(float zoom, boolean isNeedAnimation) {
            NextGenerationZoomFunction.this.setZoomValue2(zoom, isNeedAnimation);
        }

        @Override
        public final float getMainLensZoom() {
            // The main lens ratio is the base showRatio.
            return NextGenerationZoomFunction.this.showRatio * 1.0f;
        }

        @Override
        public final boolean isSupportWideAngle() {
            if (!ZoomCapabilityManager.isBackWideAvailable()) {
                Log.info("f", " exit supportWideCurrentMode().");
                return false;
            }
            Integer sceneModeId = 0;
            // AiMagicSkyMode keeps id 0, so its answer comes from the zoom value of id 0.
            if (!"com.huawei.camera2.mode.aimagicsky.AiMagicSkyMode".equals(NextGenerationZoomFunction.this.currentModeName)) {
                sceneModeId = CameraSceneModeUtil.getSceneModeMap().get(NextGenerationZoomFunction.this.currentModeName);
            }
            // Modes missing from the scene mode map give null and report no wide support.
            if (sceneModeId != null) {
                Log.debug("f", "modeID = " + sceneModeId.intValue());
                // Wide is supported when the mode's zoom value is below 1, allowing for float
                // error.
                return ZoomCapabilityManager.getZoomValueById(sceneModeId.intValue()) < 0.99999;
            }
            Log.debug("f", "modeID is null. exit supportWideCurrentMode().");
            return false;
        }
    };
    private FaceDetectionService.FaceDetectionChangedCallback faceDetectionCallback = new FaceDetectionService.FaceDetectionChangedCallback() {
        @Override
        public final void onBiggestFaceRectChanged(Rect rect) {
        }

        // Three or more faces, each covering more than 1% of the preview area, trigger a wide zoom
        // toward the third mid, but not below the bean minimum. Example: in a 1000x2000 preview a
        // face larger than 20000 px² counts. Further automatic changes are then blocked.
        @Override
        public final void onFaceStatisticsChanged(Face[] faceArr) {
            if (NextGenerationZoomFunction.this.isAutoWideEligible()) {
                if (!CameraUtilHelper.disableAutoSwitchWideMultiFaces(NextGenerationZoomFunction.this.cameraCharacteristics)) {
                    int i = 0;
                    for (Face face : faceArr) {
                        // Face bounds arrive in driver coordinates and are mapped to UI space
                        // before being compared with the UI preview area.
                        Rect rect = NextGenerationZoomFunction.this.coordinate.driverToUi(face.getBounds());
                        int height = rect.height();
                        if (rect.width() * height > NextGenerationZoomFunction.this.previewArea * 0.01f) {
                            i++;
                        }
                    }
                    if (i >= 3) {
                        // With zoomChangeAllowed false, isAutoWideEligible returns false, so no
                        // further face or orientation wide animation runs while it stays false.
                        NextGenerationZoomFunction.this.zoomChangeAllowed = false;
                        Log.debug("f", "Recommend zoom value to wide angle because there are " + i + " faces in preview.");
                        ZoomBean zoomBeanById = NextGenerationZoomFunction.this.getZoomBeanById(NextGenerationZoomFunction.this.currentModeId);
                        if (zoomBeanById != null) {
                            // startWideZoomAnimation uses steps of 0.02 and no delay. Example:
                            // mids[2] of 0.6 and a minimum of 0.8 give a target of 0.8.
                            NextGenerationZoomFunction.startWideZoomAnimation(NextGenerationZoomFunction.this, Math.max(zoomBeanById.getMids()[2], zoomBeanById.getMin()));
                            ReporterWrap.atAutoWideForMoreThanThreePeople();
                        }
                    }
                }
            }
        }
    };
    /**
     * Set by handleFrontAutoZoom when the bar is busy or portrait is on. onZoomStateInit clears it
     * and reapplies the mode zoom on the next INIT state.
     */
    private boolean pendingInit = false;
    private UserActionService.ActionCallback userActionCallback2 = new UserActionService.ActionCallback() {
        @Override
        public final void onAction(UserActionService.UserAction userAction, Object param) {
            if (userAction != UserActionService.UserAction.ACTION_DISTRIBUTE_CONNECT_STATUS) {
                return;
            }
            // Updated on every distribute status action, even when the range is not reapplied.
            NextGenerationZoomFunction.this.distributedConnected = !DistributedUtil.isUsingRemoteCamera();
            // Only an Integer status reapplies the mode zoom; any other parameter changes just the
            // flag.
            if (param instanceof Integer) {
                Log.debug("f", "Distribute mode connect status : " + param);
                NextGenerationZoomFunction.this.applyCurrentModeZoom();
            }
        }
    };

    static {
        RESERVED_FLAG = 0;
        resolutionZoomIds = new HashMap<>();
        resolutionZoomIds.put("3840x2160", 48);
        resolutionZoomIds.put("1920x1080_60", 49);
    }

    /**
     * Resolves the scene mode id for currentModeName and applies that mode's bean. An unknown mode
     * keeps currentModeId and starts from bean 0. A missing bean becomes an unsupported one, so
     * updateZoomRange disables the bar instead of keeping the old range.
     */
    private void applyCurrentModeZoom() {
        Integer sceneModeId = ZoomFunction.getSceneModeId(this.currentModeName);
        Log.info("f", "processCurrentModeZoomType targetMode = " + this.currentModeName + " id = " + sceneModeId);
        ZoomBean zoomBean = (ZoomBean) ZoomCapabilityManager.getZoomBeanMap().get(0);
        if (sceneModeId != null) {
            this.currentModeId = sceneModeId;
            zoomBean = getZoomBeanForMode(sceneModeId, this.currentModeName);
        }
        if (zoomBean == null) {
            zoomBean = createUnsupportedZoomBean();
        }
        adjustBeautyZoom(zoomBean);
        updateZoomRange(zoomBean, this.currentModeName, false, false);
    }

    /**
     * Acts only for front-camera beauty with portrait on and front zoom support. It calls
     * resetMin, and calls resetMax only when the max is above 3, on the bean instance it is given.
     */
    private void adjustBeautyZoom(ZoomBean zoomBean) {
        String modeName = this.currentModeName;
        boolean isPortraitOpened = this.portraitOpened;
        SilentCameraCharacteristics silentCameraCharacteristics = this.cameraCharacteristics;
        if ("com.huawei.camera2.mode.beauty.BeautyMode".equals(modeName) && isPortraitOpened && CameraUtil.isFrontCamera(silentCameraCharacteristics) && ZoomCapabilityManager.isFrontZoomSupported()) {
            zoomBean.resetMin();
            if (zoomBean.getMax() > 3.0f) {
                zoomBean.resetMax();
            }
        }
    }

    /**
     * Runs only after a capture started or touch was disabled, and clears both flags at the end,
     * so repeated end callbacks restore once.
     */
    private void restoreCurrentModeZoom() {
        boolean isSlowMotionMode;
        if (this.captureInProgress || this.touchDisabled) {
            Log.info("f", "flowCaptureProcessCallBack restoreCurrentModeZoom");
            // The name mapped from currentModeId; an unmapped id gives null, which skips the slow
            // motion, aperture video and range rebuild steps.
            String sceneModeName = CameraSceneModeUtil.getSceneModeIntegerStringMap().get(this.currentModeId);
            if (sceneModeName != null && "com.huawei.camera2.mode.slowmotion.SlowMotionMode".equals(this.currentModeName)) {
                // Puts back the default that handleCaptureProcessStarted saved before the
                // recording range replaced it.
                this.rangeConfiguration.changeDefaultValue(String.valueOf(this.defaultZoomValue2));
            }
            if (sceneModeName != null && "com.huawei.camera2.mode.aperturevideo.ApertureVideoMode".equals(this.currentModeName)) {
                // Aperture video reapplies its aperture range after the capture.
                updateApertureZoom(getZoomBeanById(this.currentModeId));
            }
            // The first two checks look at the mode name mapped from the id; time-lapse pro looks
            // at the current mode name.
            if ("com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode".equals(sceneModeName) || "com.huawei.camera2.mode.slowmotion.SlowMotionMode".equals(sceneModeName) || "com.huawei.camera2.mode.timelapse.TimeLapseProMode".equals(this.currentModeName)) {
                isSlowMotionMode = true;
            } else {
                isSlowMotionMode = false;
            }
            // Slow motion, super slow motion, time-lapse pro and, when the wide-angle check
            // passes, video rebuild their range through updateSensorHdrZoom.
            if (sceneModeName != null && (isSlowMotionMode || (CameraMtkUtil.isMtkWideAngleSupported() && "com.huawei.camera2.mode.video.VideoMode".equals(this.currentModeName)))) {
                updateSensorHdrZoom();
            }
            this.touchDisabled = false;
            this.captureInProgress = false;
        }
    }

    /**
     * A resolution-specific bean wins over the mode bean. Sensor HDR or front beauty with portrait
     * then narrows it again.
     */
    private void restoreZoomRange() {
        ZoomBean zoomBean;
        // A null resolution skips the resolution lookup.
        if (this.currentResolution != null && resolutionZoomIds.containsKey(this.currentResolution)) {
            Log.debug("f", "currentResolution = " + this.currentResolution);
            zoomBean = (ZoomBean) ZoomCapabilityManager.getZoomBeanMap().get(resolutionZoomIds.get(this.currentResolution));
        } else {
            zoomBean = null;
        }
        if (zoomBean == null) {
            // Without a resolution bean, the mode bean is read straight from the map, without
            // getZoomBeanById's id overrides or special key lookup.
            zoomBean = (ZoomBean) ZoomCapabilityManager.getZoomBeanMap().get(this.currentModeId);
        }
        if (zoomBean != null) {
            // needUpdateView is false, so the seek bar is not re-enabled here.
            updateZoomRange(zoomBean, this.currentModeName, false, false);
        }
        // HDR and front beauty with portrait then rebuild once more through updateSensorHdrZoom,
        // which starts again from the mode bean.
        if (this.sensorHdrOpen || ("com.huawei.camera2.mode.beauty.BeautyMode".equals(this.currentModeName) && this.portraitOpened && CameraUtil.isFrontCamera(this.cameraCharacteristics) && ZoomCapabilityManager.isFrontZoomSupported())) {
            updateSensorHdrZoom();
        }
    }

    /**
     * Rebuilds the zoom bar range from the bean. When zoom is unsupported and the mode is not
     * distributed, min, max and mids stay zero and the bar is disabled. The current value is then
     * clamped into [min, max] in real units.
     */
    protected void updateZoomRange(ZoomBean zoomBean, String modeName, boolean needResetValue, boolean needUpdateView) {
        // updateZoomBean also sets the bounds, the step and zoomSupported, so those fields
        // describe the adjusted bean before the checks below; a null result skips the whole
        // update.
        ZoomBean updateZoomBean = updateZoomBean(zoomBean, modeName);
        Log.debug("f", "updateZoomBean , bean, " + updateZoomBean);
        if (updateZoomBean != null) {
            // Fallback range used when zoom is not supported: both ends are the adjusted 1x value.
            float adjustZoomValue = adjustZoomValue(1.0f);
            float adjustZoomValue2 = adjustZoomValue(1.0f);
            // Ultra high pixel modes start from the main lens minimum on physical-zoom devices;
            // the front camera check comes second and overrides it with showRatio.
            if ("com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode".equals(modeName) || "com.huawei.camera2.mode.ultrahighpixel.AIUltraPhotoMode".equals(modeName)) {
                if (ZoomCapabilityManager.isPhysicalZoomSupported(this.cameraCharacteristics)) {
                    adjustZoomValue = adjustZoomValue(ZoomCapabilityManager.getMainMinZoom());
                    adjustZoomValue2 = adjustZoomValue(ZoomCapabilityManager.getMainMinZoom());
                }
                if (CameraUtil.isFrontCamera(this.cameraCharacteristics)) {
                    adjustZoomValue = adjustZoomValue(this.showRatio * 1.0f);
                    adjustZoomValue2 = adjustZoomValue(this.showRatio * 1.0f);
                }
            }
            float minZoom = adjustZoomValue;
            float maxZoom = adjustZoomValue2;
            View rangeView = getRangeView();
            SeekBarController seekBarController = null;
            if (rangeView instanceof SeekBarController) {
                seekBarController = (SeekBarController) rangeView;
            }
            Log.debug("f", "updateZoomRange, seekBarController = {}", seekBarController);
            // A missing bar is only logged; the range configuration is still updated.
            if (seekBarController == null) {
                Log.error("f", "updateZoomRange:seekBarController is null!");
            }
            float firstMid = 0.0f;
            float secondMid = 0.0f;
            float thirdMid = 0.0f;
            // Distributed mode fills in the range even when zoomSupported is false.
            if (this.zoomSupported || isDistributedMode()) {
                // With a connected distributed camera, the quick choices are the bean mids read
                // backwards, skipping the last slot. Example: mids {3,2,1,0} gives 1,2,3.
                if (isDistributedMode() && this.distributedConnected) {
                    List<ZoomChoice> choiceList;
                    // Mids of length 0 or 1 give an empty list, because the loop starts at length
                    // minus 2.
                    if (updateZoomBean.getMids().length <= 0) {
                        choiceList = new ArrayList<>();
                    } else {
                        ArrayList<ZoomChoice> localChoices = new ArrayList<>();
                        choiceList = localChoices;
                        Log.debug("f", "getLocalDistributeChoiceRatioList showingRatio:" + updateZoomBean.getShowingRatio());
                        for (int i = updateZoomBean.getMids().length - 2; i >= 0; i--) {
                            localChoices.add(new ZoomChoice(updateZoomBean.getMids()[i], ""));
                        }
                    }
                    this.rangeConfiguration.setChoiceRatio(choiceList);
                } else {
                    this.rangeConfiguration.setChoiceRatio(getDefaultChoiceRatioList());
                }
                if (seekBarController != null) {
                    // The click-only flag and special values come from the controller for the
                    // bean's showing ratio.
                    seekBarController.setOnlySupportClick(this.zoomController.isOnlySupportClick(updateZoomBean.getShowingRatio()));
                    if (!CollectionUtil.isEmptyCollection(this.zoomController.getSpecialValues(updateZoomBean.getShowingRatio()))) {
                        seekBarController.setEnable(true);
                    }
                }
                minZoom = updateZoomBean.getMin();
                maxZoom = updateZoomBean.getMax();
                // Reads mids 0 to 2, so a bean needs at least three mids; every bean built in this
                // class has four.
                firstMid = updateZoomBean.getMids()[0];
                secondMid = updateZoomBean.getMids()[1];
                thirdMid = updateZoomBean.getMids()[2];
                // The seek bar is re-enabled only when the caller asks for a view update.
                if (needUpdateView && seekBarController != null) {
                    seekBarController.setEnable(this.zoomSupported);
                }
            } else if (seekBarController != null) {
                // Zoom is unsupported: the bar is disabled, and the range keeps the 1x fallback
                // with zero mids.
                seekBarController.setEnable(false);
            }
            Log.debug("f", "setEnable in updateZoomRange, needUpdateView = {} , isZoomSupported = {}", Boolean.valueOf(needUpdateView), Boolean.valueOf(this.zoomSupported));
            // Min and max are converted to UI units; the first mid is passed as it is stored in
            // the bean.
            this.rangeConfiguration.update(String.valueOf(ZoomUtils.getUiValueFromReal(minZoom, updateZoomBean.getShowingRatio(), updateZoomBean)), String.valueOf(firstMid), String.valueOf(ZoomUtils.getUiValueFromReal(maxZoom, updateZoomBean.getShowingRatio(), updateZoomBean)), String.valueOf(this.scaleThreshold));
            try {
                // A null result from toFloat counts as not zero.
                Float storedValue = MathUtil.toFloat(this.rangeConfiguration.getValue());
                Log.debug("f", " rangeConfiguration.getValue() = " + this.rangeConfiguration.getValue());
                // A stored value that parses to zero counts as unset and is reset to 1, the same
                // as a forced reset.
                boolean isStoredValueZero = storedValue != null ? MathUtil.floatEqual(storedValue.floatValue(), 0.0f) : false;
                if (needResetValue || isStoredValueZero) {
                    this.rangeConfiguration.changeValue(String.valueOf(1));
                }
                // The UI value times showingRatio gives the real value, which is compared with the
                // real min and max. Example: UI 0.5 with ratio 1.0 below min 0.6 moves the value
                // to UI 0.6.
                if (Float.valueOf(this.rangeConfiguration.getValue()) * updateZoomBean.getShowingRatio() < minZoom) {
                    this.rangeConfiguration.changeValue(String.valueOf(ZoomUtils.getUiValueFromReal(minZoom, updateZoomBean.getShowingRatio(), updateZoomBean)));
                }
                if (Float.valueOf(this.rangeConfiguration.getValue()) * updateZoomBean.getShowingRatio() > maxZoom) {
                    this.rangeConfiguration.changeValue(String.valueOf(ZoomUtils.getUiValueFromReal(maxZoom, updateZoomBean.getShowingRatio(), updateZoomBean)));
                }
                this.rangeConfiguration.update();
            } catch (NumberFormatException e) {
                // A value that fails to parse skips the clamp and the final update; the range
                // itself was already set above.
                Log.error("f", "float parse exception " + CameraUtil.getExceptionMessage(e));
            }
            Log.info("f", "updateZoomRange min = " + minZoom + " max = " + maxZoom + " mid[0] = " + firstMid + " mid[1] = " + secondMid + " mid[2] = " + thirdMid + " value = " + this.rangeConfiguration.getValue());
        }
    }

    /**
     * Starting a zoom gesture needs no extra work here.
     */
    @Override
    protected final void onZoomStart() {
    }

    /**
     * Registered in attach through ZoomStateManager. pendingInit is cleared before the mode zoom
     * is reapplied, so one deferred request runs only once.
     */
    public static void onZoomStateInit(NextGenerationZoomFunction zoomFunction2, ZoomUtils.State state) {
        if (zoomFunction2.pendingInit && state == ZoomUtils.State.INIT) {
            zoomFunction2.pendingInit = false;
            Log.debug("f", "onZoomStateChangeListener");
            zoomFunction2.applyCurrentModeZoom();
        }
    }

    /**
     * Needs a bean and manualAeDisabled. The bar maximum becomes wideZoomRatio from
     * getDefaultChoiceRatioList, and the step is a float from AppUtil.getFloatValue times the
     * bean's range width.
     */
    private void updateApertureZoom(ZoomBean zoomBean) {
        if (zoomBean == null) {
            Log.warn("f", "handleForAperture failed, zoomBean is null");
        } else if (manualAeDisabled) {
            Log.debug("f", "updateZoom min = " + zoomBean.getMin() + ", max = " + zoomBean.getMax() + ", mid[0] = " + zoomBean.getMids()[0] + ", mid[1] = " + zoomBean.getMids()[1] + ", mid[2] = " + zoomBean.getMids()[2] + ", value = " + this.rangeConfiguration.getValue() + ", ShowingRatio = " + zoomBean.getShowingRatio());
            this.scaleThreshold = AppUtil.getFloatValue(2131167593) * (zoomBean.getMax() - zoomBean.getMin());
            this.rangeConfiguration.update(String.valueOf(ZoomUtils.getUiValueFromReal(zoomBean.getMin(), zoomBean.getShowingRatio(), zoomBean)), String.valueOf(zoomBean.getMids()[0]), String.valueOf(this.wideZoomRatio), String.valueOf(this.scaleThreshold));
            this.rangeConfiguration.update();
        }
    }

    /**
     * Active only in photo and beauty when two pictures is enabled. The request key gets 1 only
     * when the toggle is on and the zoom ratio equals the showing ratio; any other ratio sends 0
     * and stores "off".
     */
    final void updateTwoPicturesCapture(float zoomRatio, float showingRatio, boolean isTwoPicturesOn) {
        if (CustomConfigurationUtilHelper.isTwoPicturesEnabled()) {
            String modeName = this.currentModeName;
            if ("com.huawei.camera2.mode.photo.PhotoMode".equals(modeName) || "com.huawei.camera2.mode.beauty.BeautyMode".equals(modeName)) {
                CaptureRequest.Key<Byte> key;
                byte enableValue;
                if (!isTwoPicturesOn || !PluginUtils.floatsEqual(zoomRatio, showingRatio)) {
                    this.twoPicturesValue = "off";
                    key = CaptureMetadataKeys.twoPicturesEnable;
                    enableValue = 0;
                } else {
                    this.twoPicturesValue = "on";
                    key = CaptureMetadataKeys.twoPicturesEnable;
                    enableValue = 1;
                }
                // Written to both the capture and preview flows, then one preview capture is sent.
                setCaptureParameter(key, Byte.valueOf(enableValue));
            }
        }
    }

    static void applyTwoPicturesCapture(float zoomRatio, float showingRatio, NextGenerationZoomFunction zoomFunction2, boolean isTwoPicturesOn) {
        zoomFunction2.updateTwoPicturesCapture(zoomRatio, showingRatio, isTwoPicturesOn);
    }

    /**
     * Uses steps of 0.02 and no delay, where orientation changes use 0.01 and 100 ms.
     */
    static void startWideZoomAnimation(NextGenerationZoomFunction zoomFunction2, float targetZoom) {
        zoomFunction2.startZoomAnimation(targetZoom, 0.02f, 0);
    }

    /**
     * Acts only when the characteristics support quick response; the value goes to the preview
     * flow without a new capture.
     */
    static void setZoomQuickResponse(NextGenerationZoomFunction zoomFunction2, byte value) {
        if (CustomConfigurationUtil.isZoomQuickResponseSupport(zoomFunction2.cameraService.getCameraCharacteristics())) {
            Log.debug("f", "onCustomZoomQuickResponseChanged, " + value);
            zoomFunction2.mode.getPreviewFlow().setParameter(CaptureMetadataKeys.needZoomQuickResponse, value);
        }
    }

    /**
     * Applies a zoom value that the zoom bar reports, as the function's own bar listener does.
     *
     * @param zoomFunction2 the zoom function
     * @param value the ui zoom value
     * @param needFilter whether later zoom changes are blocked until allowed again
     */
    public static void handleUiZoomValue(NextGenerationZoomFunction zoomFunction2, String value, boolean needFilter) {
        new ZoomValueListener(zoomFunction2).onValueChanged(value, needFilter);
    }

    static float getRealZoomFromUi(NextGenerationZoomFunction zoomFunction2, String uiValue) {
        float parseFloat;
        try {
            parseFloat = Float.parseFloat(uiValue);
        } catch (NumberFormatException e) {
            Log.error("f", "String to Float exception: " + CameraUtil.getExceptionMessage(e));
            return 0.0f;
        }
        // With raw-disabled zoom, the UI maximum maps to the lower bound; an unparsable string
        // gives 0, which applyMacroZoom ignores.
        return zoomFunction2.zoomStateHelper.isRawZoomDisabled() && MathUtil.floatEqual(parseFloat, zoomFunction2.zoomUpperBound) ? zoomFunction2.zoomLowerBound
                : ZoomUtils.getRealValueFromUi(parseFloat, zoomFunction2.showRatio, zoomFunction2.getZoomBeanById(zoomFunction2.currentModeId));
    }

    /**
     * Clamps a real zoom into [zoomLowerBound, smartZoomLimit], shows it on the bar and applies
     * it; isMacroActive is passed on to applyMacroZoom.
     */
    private void setZoomValue2(float zoom, boolean isMacroActive) {
        MenuConfiguration menuConfiguration;
        float uiValue;
        Log.info("f", "setZoomValue value = " + zoom);
        if (zoom < 0.0f) {
            zoom = this.zoomLowerBound;
        }
        // Without a range view or configuration nothing happens, not even the zoom request.
        if (getRangeView() != null && this.rangeConfiguration != null) {
            // Values are clamped to [zoomLowerBound, smartZoomLimit]; a negative input first
            // becomes the lower bound. A clamped value of 0.99 × showRatio shows as 1.
            float clamp = MathUtil.clamp(zoom, this.zoomLowerBound, this.smartZoomLimit);
            if (MathUtil.floatEqual(clamp, this.showRatio * 0.99f)) {
                menuConfiguration = this.rangeConfiguration;
                uiValue = 1.0f;
            } else {
                menuConfiguration = this.rangeConfiguration;
                uiValue = ZoomUtils.getUiValueFromReal(clamp, this.showRatio, getZoomBeanById(this.currentModeId));
            }
            menuConfiguration.changeValue(String.valueOf(uiValue));
            MenuConfiguration menuConfiguration2 = this.rangeConfiguration;
            if (menuConfiguration2 != null) {
                menuConfiguration2.update();
            }
            // Receives the clamped real value; currentZoomRatio is set inside applyMacroZoom.
            applyMacroZoom(clamp, isMacroActive);
        }
    }

    NextGenerationZoomFunction(FunctionConfiguration functionConfiguration, ZoomRatioPersister zoomRatioPersister) {
        super(functionConfiguration, zoomRatioPersister);
    }

    /**
     * Registered in attach for the TWO_PICTURES feature. It stores the toggle and reapplies it at
     * the current zoom ratio.
     */
    public static void onTwoPicturesChanged(NextGenerationZoomFunction zoomFunction2, String value) {
        boolean isTwoPicturesOn = zoomFunction2.twoPicturesOn = "on".equals(value);
        zoomFunction2.updateTwoPicturesCapture(zoomFunction2.currentZoomRatio, zoomFunction2.showRatio, isTwoPicturesOn);
    }

    /**
     * Slide zoom step callback: applies the running animation value as a zoom ratio.
     */
    public static void applyAnimatedZoom(NextGenerationZoomFunction zoomFunction2) {
        zoomFunction2.applyZoomRatio(zoomFunction2.animCurrentZoom);
    }

    /**
     * Second slide zoom callback: passes the running animation value to the smooth zoom
     * controller.
     */
    public static void updateSmoothZoom(NextGenerationZoomFunction zoomFunction2) {
        zoomFunction2.smoothZoomController.addZoomValue(zoomFunction2.animCurrentZoom, -1.0f);
    }

    @Override
    public final void attach(@NonNull Mode mode) {
        // super.attach runs before any of the registrations below.
        super.attach(mode);
        this.attached = true;
        // Reset on each attach, so a value saved in an earlier super macro session is not
        // restored.
        this.savedVideoZoom = this.defaultZoomValue;
        if ((mode.getCaptureFlow() instanceof VideoFlow) || "com.huawei.camera2.mode.timelapse.TimeLapseProMode".equals(mode.getModeName())) {
            mode.getCaptureFlow().addCaptureProcessCallback(this.captureProcessCallback3);
            // Every completed preview frame of these flows calls handleFirstFrameInSpecialScene,
            // which acts only when the special bean appears, changes or goes away.
            mode.getPreviewFlow().addCaptureCallback(new HwCaptureCallback(0) {
                @Override
                public final void onCaptureCompleted(@NonNull CameraCaptureSession cameraCaptureSession, @NonNull CaptureRequest captureRequest, @NonNull TotalCaptureResult totalCaptureResult) {
                    NextGenerationZoomFunction.handleFirstFrameInSpecialScene(NextGenerationZoomFunction.this);
                }
            });
        }
        if (CameraUtilHelper.isSupportedNoAutoChangeFrontZoom(this.cameraCharacteristics)) {
            mode.getCaptureFlow().addCaptureProcessCallback(this.noAutoChangeCallback);
        }
        // Each value reported for TWO_PICTURES goes to onTwoPicturesChanged.
        this.uiService.getFeatureValue(FeatureId.TWO_PICTURES, (value, isFromUi) -> onTwoPicturesChanged(this, value));
        SuperMacroService superMacroService = this.platformService.getService(SuperMacroService.class);
        if (superMacroService != null) {
            superMacroService.addSuperMacroCallback(this.superMacroCallback);
        }
        UserActionService userActionService = this.platformService.getService(UserActionService.class);
        this.userActionService2 = userActionService;
        if (userActionService != null) {
            userActionService.addActionCallback(this.userActionCallback2);
        }
        // A rank 0 handler that always calls promise.done, so captures continue in every mode;
        // only photo and beauty get the twoPictures parameter.
        mode.getCaptureFlow().addPreCaptureHandler(new Mode.CaptureFlow.PreCaptureHandler() {
            @Override
            public final int getRank() {
                return 0;
            }

            @Override
            public final void handle(@NonNull CaptureParameter captureParameter, @NonNull Promise promise) {
                String modeName = NextGenerationZoomFunction.this.currentModeName;
                if ("com.huawei.camera2.mode.photo.PhotoMode".equals(modeName) || "com.huawei.camera2.mode.beauty.BeautyMode".equals(modeName)) {
                    captureParameter.addParameter("twoPictures", NextGenerationZoomFunction.this.twoPicturesValue);
                }
                promise.done();
            }
        });
        // The bar is wired only when the range view is a SeekBarController; the click and state
        // settings also need a controller.
        if (this.rangeConfiguration != null) {
            View rangeView = getRangeView();
            if (rangeView instanceof SeekBarController) {
                SeekBarController seekBarController = (SeekBarController) rangeView;
                seekBarController.setActionListener(this.seekBarActionListener);
                ZoomControllerInterface zoomControllerInterface = this.zoomController;
                if (zoomControllerInterface != null) {
                    seekBarController.setOnlySupportClick(zoomControllerInterface.isOnlySupportClick(this.showRatio));
                    ZoomStateManager.setOnZoomStateChangeListener(state -> onZoomStateInit(this, state));
                    // Special values enable the bar even before any range update.
                    if (this.zoomSupported && !CollectionUtil.isEmptyCollection(this.zoomController.getSpecialValues(this.showRatio))) {
                        seekBarController.setEnable(true);
                    }
                }
            }
        }
    }

    /**
     * Returns true only in aperture photo when the custom configuration's support check passes.
     * With virtual aperture white-black support, aperture white-black qualifies too.
     */
    @Override
    protected final boolean isZoomDisabledByMode() {
        boolean isApertureDxoMode;
        Log.verbose("f", "isVirtualApertureWhiteBlackSupported in NextGenerationZoomExtension.isApertureDefaultZoom is " + this.virtualApertureSupported);
        if (this.virtualApertureSupported) {
            if (!CustomConfigurationUtil.isSupportDxo() || (!"com.huawei.camera2.mode.aperturephoto.AperturePhotoMode".equals(this.currentModeName) && !"com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode".equals(this.currentModeName))) {
                isApertureDxoMode = false;
            } else {
                isApertureDxoMode = true;
            }
            return isApertureDxoMode;
        } else if (CustomConfigurationUtil.isSupportDxo() && "com.huawei.camera2.mode.aperturephoto.AperturePhotoMode".equals(this.currentModeName)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * During a mode transition the crop region and ratio are saved, computing the region if none
     * exists; otherwise saved values are cleared.
     */
    @Override
    public final void detach() {
        boolean isPaused60FpsVideo = false;
        Mode.CaptureFlow previewFlow = this.mode.getPreviewFlow();
        ZoomRatioPersister zoomRatioPersister = this.zoomHelper;
        if (previewFlow instanceof VideoPreviewFlowImpl) {
            // The 60 fps flag is kept only when paused, so getCurrentZoomKey can read the fps
            // preference after the pause.
            if (zoomRatioPersister.isPaused() && ((VideoPreviewFlowImpl) previewFlow).is60FpsVideo()) {
                isPaused60FpsVideo = true;
            }
            // Outside a pause, is60FpsVideo becomes false for video flows; for other flows it
            // keeps its value.
            this.is60FpsVideo = isPaused60FpsVideo;
        }
        boolean isInTransition = zoomRatioPersister.isInTransition();
        Log.debug("f", "detach needPersist crop region = " + isInTransition);
        if (isInTransition) {
            if (this.cropRegion != null) {
                Log.debug("f", "write currentCropRegion = " + this.cropRegion.toString());
            } else {
                Log.debug("f", "write currentCropRegion = null");
                // Computed at currentZoomRatio with the macro flag false.
                this.cropRegion = computeZoomRect(this.currentZoomRatio, false);
            }
            Context context = this.context;
            if (context instanceof Activity) {
                // The region and ratio are written only when the context is an Activity; preAttach
                // reads the region back.
                PreferencesUtil.writeZoomParam((Activity) context, this.cropRegion, Float.valueOf(this.currentZoomRatio));
            }
        } else {
            Log.debug("f", "clear currentCropRegion");
            Context context2 = this.context;
            if (context2 instanceof Activity) {
                PreferencesUtil.writeZoomParam((Activity) context2, null, null);
            }
        }
        PlatformService platformService = this.platformService;
        if (platformService != null) {
            // Unbinding and callback removal mirror the registration in preAttach and attach.
            platformService.unbindExecutor(OpticalZoomSwitchService.class);
            SuperMacroService superMacroService = this.platformService.getService(SuperMacroService.class);
            if (superMacroService != null) {
                superMacroService.removeSuperMacroCallback(this.superMacroCallback);
            }
            UserActionService userActionService = this.userActionService2;
            if (userActionService != null) {
                userActionService.removeActionCallback(this.userActionCallback2);
            }
        }
        MenuConfigurationService menuConfigurationService = this.menuConfigurationService;
        if (menuConfigurationService != null) {
            // The key list matches the one preAttach registered.
            menuConfigurationService.removeMenuConfigurationListener(this.menuConfigListener, new String[]{"front_hdr", "video_resolution_extension"});
        }
        this.portraitBlurOn = false;
        // super.detach runs last, after the crop region is saved and the callbacks are removed.
        super.detach();
    }

    @Override
    public final OpticalZoomSwitchService getOpticalZoomService() {
        return this.opticalZoomService;
    }

    /**
     * Controller-provided special values take precedence over everything else. Otherwise the
     * choices come from the mode bean, falling back to the default bean. Four configured quick
     * choices replace list entries whose configured value is above zero, one by one. Front or
     * landscape values are added without duplicates, the list is sorted, and a four-entry result
     * is stored back.
     */
    @NonNull
    protected List<ZoomChoice> getDefaultChoiceRatioList() {
        ZoomControllerInterface zoomControllerInterface = this.zoomController;
        float[] frontValues = null;
        List<ZoomChoice> specialValues;
        // Special values are looked up for the base showing ratio, and an empty list counts as
        // none.
        if (zoomControllerInterface == null || CollectionUtil.isEmptyCollection(specialValues = zoomControllerInterface.getSpecialValues(getBaseShowRatio()))) {
            specialValues = null;
        }
        if (specialValues != null) {
            return specialValues;
        }
        ZoomBean defaultBean = (ZoomBean) ZoomCapabilityManager.getZoomBeanMap().get(0);
        ZoomBean modeBean = getZoomBeanForMode(this.currentModeId, this.currentModeName);
        if (modeBean == null) {
            modeBean = defaultBean;
        }
        // Without both a mode bean and bean 0, the result is an empty list.
        if (modeBean != null && defaultBean != null) {
            ArrayList<ZoomChoice> list = new ArrayList<>();
            if (!ModeUtil.isApertureRelatedMode(this.currentModeName) && !ModeUtil.isBeautyRelatedMode(this.currentModeName) && !this.portraitBlurOn) {
                if (ModeUtil.isMonoVideoMode(this.currentModeName)) {
                    list = new ArrayList<>();
                    // Mono video offers UI min, 2 and UI max, converted with the two-argument
                    // getUiValueFromReal.
                    list.add(new ZoomChoice(ZoomUtils.getUiValueFromReal(modeBean.getMin(), modeBean.getShowingRatio()), ""));
                    list.add(new ZoomChoice(2.0f, ""));
                    list.add(new ZoomChoice(ZoomUtils.getUiValueFromReal(modeBean.getMax(), modeBean.getShowingRatio()), ""));
                } else if ("com.huawei.camera2.mode.fluorescence.FluorescenceMode".equals(this.currentModeName)) {
                    // Fluorescence offers only 1 and 2.
                    addZoomChoices(list, 1.0f, 2.0f);
                } else {
                    // Other modes get the min or wide choice followed by mids[2], mids[1] and
                    // mids[0] of the mode bean.
                    list.add(createZoomChoice(modeBean, defaultBean));
                    addBeanZoomChoices(list, modeBean);
                }
            } else {
                list.add(createZoomChoice(modeBean, defaultBean));
                // Only front beauty with auto-wide support uses the bean mids; the other aperture
                // and beauty cases use fixed or default values.
                if (!CameraUtil.isAutoSwitchWideFovSupported(this.cameraCharacteristics) || !CameraUtil.isFrontCamera(this.cameraCharacteristics)
                        || !this.currentModeName.equals("com.huawei.camera2.mode.beauty.BeautyMode")) {
                    // With the max-dot limit, the choices after the min choice are 1, 2 and either
                    // 3 or the bean's first mid.
                    if (CustomConfigurationUtilHelper.isBeautyModeMaxZoomDotLimit()) {
                        ZoomBean currentBean = getZoomBeanById(this.currentModeId);
                        if (currentBean == null) {
                            Log.warn("f", "update zoomChoices failed, zoomBean is null");
                        } else {
                            float max = currentBean.getMax();
                            if (currentBean.getShowingRatio() != 0.0f) {
                                // wideZoomRatio is the UI max. Example: max 6 with showingRatio 2
                                // gives 3. A zero showingRatio leaves the earlier value.
                                this.wideZoomRatio = max / currentBean.getShowingRatio();
                            } else {
                                Log.warn("f", "zoomBeanRatio is zero");
                            }
                            SilentCameraCharacteristics characteristics = this.cameraCharacteristics;
                            Byte manualAeValue;
                            boolean isManualAeDisabled;
                            // Manual AE counts as disabled only when the characteristic is present
                            // and equals 1.
                            if (characteristics != null && (manualAeValue = characteristics.get(CameraCapabilityKeys.superCameraManualAeDisable)) != null && manualAeValue.intValue() == 1) {
                                Log.debug("f", "superCameraManualAeDisable = " + manualAeValue);
                                isManualAeDisabled = true;
                            } else {
                                isManualAeDisabled = false;
                            }
                            manualAeDisabled = isManualAeDisabled;
                            if (isManualAeDisabled) {
                                addZoomChoices(list, 1.0f, 2.0f, currentBean.getMids()[0]);
                            } else {
                                addZoomChoices(list, 1.0f, 2.0f, 3.0f);
                            }
                        }
                    } else {
                        // Example: default mids {5, 1, 0.6} give the choices min, 0.6, 1, 2, 5
                        // before sorting.
                        list.add(new ZoomChoice(defaultBean.getMids()[2], ""));
                        // A mid of exactly 1 is followed by an extra 2x choice.
                        if (MathUtil.floatEqual(defaultBean.getMids()[2], 1.0f)) {
                            list.add(new ZoomChoice(2.0f, ""));
                        }
                        list.add(new ZoomChoice(defaultBean.getMids()[1], ""));
                        if (MathUtil.floatEqual(defaultBean.getMids()[1], 1.0f)) {
                            list.add(new ZoomChoice(2.0f, ""));
                        }
                        list.add(new ZoomChoice(defaultBean.getMids()[0], ""));
                    }
                } else {
                    addBeanZoomChoices(list, modeBean);
                }
            }
            List zoomQuickChoice = ZoomQuickChoiceConfigUtil.getZoomQuickChoice(this.currentModeId, CameraUtil.isFrontCamera(this.cameraCharacteristics));
            // Example: list [0.6, 1, 2, 5] with configured values [0, 0, 3, 0] becomes [0.6, 1, 3,
            // 5]. Any other size leaves the list as built.
            if (zoomQuickChoice.size() == 4 && list.size() == 4) {
                ArrayList<ZoomChoice> configuredList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    configuredList.add((ZoomChoice) (((ZoomChoice) zoomQuickChoice.get(i)).getZoomValue() > 0.0f
                            ? zoomQuickChoice.get(i) : list.get(i)));
                }
                list = configuredList;
            }
            // Front and landscape values are read for the current id; the front values are cloned
            // before use.
            Optional<ModeZoomQuickChoices> frontZoomValue = ZoomCapabilityManager.getFrontZoomValue(this.currentModeId);
            Optional<ModeZoomQuickChoices> landscapeZoomValue = ZoomCapabilityManager.getLandscapeZoomValue(this.currentModeId);
            if (frontZoomValue.isPresent()) {
                frontValues = frontZoomValue.get().zoomValues.clone();
            }
            // The orientation here comes from the bus's sticker orientation event, not from
            // currentOrientation.
            int orientationChanged = RotationUtil.getStickerOrientationEvent(this.bus).getOrientationChanged();
            // Landscape quick values apply only when the phone is held sideways and auto-wide
            // applies; the loop adds the same set again each pass, and duplicates are skipped.
            if ((orientationChanged == 270 || orientationChanged == 90) && isAutoWideEligible()) {
                if (landscapeZoomValue.isPresent()) {
                    float[] landscapeValues = landscapeZoomValue.get().zoomValues.clone();
                    for (int i = 0; i < landscapeValues.length; i++) {
                        addMissingChoices(list, landscapeValues);
                    }
                }
            } else if (frontValues != null) {
                // Front values are added only when the landscape branch is not taken.
                addMissingChoices(list, frontValues);
            } else {
                Log.pass();
            }
            // Sorted with ZoomChoiceComparator before it is logged, reported and stored.
            Collections.sort(list, new ZoomChoiceComparator());
            if (!CollectionUtil.isEmptyCollection(list)) {
                StringBuilder builder = new StringBuilder();
                ArrayList<Float> zoomValues = new ArrayList<>(list.size());
                for (ZoomChoice choice : list) {
                    builder.append(choice.getZoomValue());
                    builder.append(",");
                    zoomValues.add(Float.valueOf(choice.getZoomValue()));
                }
                // Reported once per attach, and only in super macro.
                if (this.attached && (this.superMacroActive || "com.huawei.camera2.mode.supermacro.SuperMacroMode".equals(this.currentModeName)
                        || "com.huawei.camera2.mode.supermacro.SuperMacroVideoMode".equals(this.currentModeName))) {
                    this.attached = false;
                    ReporterWrap.reportQuickChoice(this.currentModeName, zoomValues);
                }
                Log.debug("f", "getDefaultChoiceRatioList, size: " + list.size() + " value: " + builder.toString());
            }
            if (list.size() == 4) {
                ZoomQuickChoiceConfigUtil.setZoomQuickChoice(list);
            }
            return list;
        }
        return new ArrayList<>();
    }

    /**
     * The current mode bean's showing ratio, falling back to bean 0 and then to 1.0 when no bean
     * exists.
     */
    @Override
    protected float getBaseShowRatio() {
        ZoomBean zoomBeanById = getZoomBeanById(this.currentModeId);
        if (zoomBeanById == null) {
            Log.error("f", "getDefaultChoiceRatioList currentModeId = " + this.currentModeId + "bean == null and set mode id = 0 for default");
            zoomBeanById = (ZoomBean) ZoomCapabilityManager.getZoomBeanMap().get(0);
        }
        if (zoomBeanById == null) {
            Log.error("f", "getShowRatioByMode: bean is null");
            return 1.0f;
        }
        return zoomBeanById.getShowingRatio();
    }

    /**
     * Blur on: the front camera gets an unsupported bean and the back camera the wide aperture
     * video bean. Blur off with zoom precision: the current mode bean. Blur off without precision:
     * only the front camera refreshes its range. portraitType is not read.
     */
    @Override
    public final void handlePortraitBlurChanged(String value, int portraitType) {
        ZoomBean zoomBeanById;
        boolean isPortraitBlurOn = "on".equals(value);
        if (isPortraitBlurOn || !ZoomCapabilityManager.hasZoomPrecision()) {
            if (!isPortraitBlurOn) {
                if (CameraUtil.isFrontCamera(this.cameraCharacteristics)) {
                    this.portraitBlurOn = false;
                    updateZoomRange(getZoomBeanById(this.currentModeId), this.currentModeName, false, true);
                }
                Log.debug("f", "handlePortraitBlurChanged Ignore this case.");
                return;
            } else if (CameraUtil.isFrontCamera(this.cameraCharacteristics)) {
                this.portraitBlurOn = true;
                zoomBeanById = createUnsupportedZoomBean();
            } else {
                this.portraitBlurOn = true;
                zoomBeanById = getZoomBeanById(CameraSceneModeUtil.getWideApertureVideoTag());
            }
        } else {
            this.portraitBlurOn = false;
            zoomBeanById = getZoomBeanById(this.currentModeId);
        }
        updateZoomRange(zoomBeanById, this.currentModeName, false, true);
    }

    /**
     * Portrait on restores the normal range on either camera. Off on the front camera uses bean
     * 16. Off on the back camera with zoom precision uses a lossy bean whose first mid is the
     * precision value. Without precision it is ignored, and portraitOpened keeps its old value.
     */
    @Override
    public final void handlePortraitModeChanged(@NonNull String value, int portraitType) {
        boolean isPortraitOn = "on".equals(value);
        if (!CameraUtil.isFrontCamera(this.cameraCharacteristics)) {
            if (isPortraitOn || !ZoomCapabilityManager.hasZoomPrecision()) {
                if (isPortraitOn) {
                    this.portraitOpened = true;
                    restoreZoomRange();
                    return;
                }
                Log.debug("f", "handlePortraitModeChanged Ignore this case.");
            } else {
                try {
                    ZoomBean zoomBeanById = getZoomBeanById(this.currentModeId);
                    this.portraitOpened = false;
                    if (zoomBeanById != null) {
                        Log.debug("f", "handlePortraitModeChanged");
                        // The precision byte is parsed through its string form; a parse failure is
                        // only logged.
                        updateZoomRange(createLossyZoomBean(Float.valueOf(ZoomCapabilityManager.getPrecisionByte().toString()).floatValue(), zoomBeanById), this.currentModeName, false, true);
                        return;
                    }
                    return;
                } catch (NumberFormatException e) {
                    Log.error("f", "Float parse exception " + CameraUtil.getExceptionMessage(e));
                    return;
                }
            }
        } else if (isPortraitOn) {
            this.portraitOpened = true;
            restoreZoomRange();
            return;
        } else {
            this.portraitOpened = false;
            ZoomBean zoomBeanById2 = getZoomBeanById(16);
            if (zoomBeanById2 != null) {
                updateZoomRange(zoomBeanById2, this.currentModeName, false, true);
                return;
            }
            return;
        }
    }

    @Override
    protected final void onZoomRatioSet(float zoomRatio) {
        // Near 1x, from 1.0 up to below 1.05, a back camera with wide lens reports exactly 1.0,
        // unless the smart assistant status bits equal 262144.
        if (MathUtil.floatEqual(this.currentZoomRatio, zoomRatio) && MathUtil.floatEqual(this.showRatio, 1.0f) && (SmartAssistantUtil.actionNameToStatus(PreferencesUtil.readSmartAssistantAction((Activity) this.context)) & 0xff0000) != 262144 && ZoomCapabilityManager.isBackWideAvailable() && !(zoomRatio >= 1.05f) && !(zoomRatio < 1.0f)) {
            // notifyZoomRatioChanged calls this just after setting currentZoomRatio to the same
            // ratio, so the first check normally holds. Example: showRatio 1 and ratio 1.03 reset
            // it to 1.0, while 1.05 or 0.98 stay.
            Log.debug("f", "resetCurrentZoomRatio oldZoomRatio = " + zoomRatio + "; newZoomRatio = 1.0");
            this.currentZoomRatio = 1.0f;
        }
    }

    @Override
    public final void init(@NonNull CameraEnvironment cameraEnvironment) {
        Log.debug("f", "init");
        // super.init runs first; the coordinate mapper is then taken from the environment.
        super.init(cameraEnvironment);
        this.coordinate = cameraEnvironment.get(Coordinate.class);
    }

    @Override
    protected RangeConfiguration initRangeConfiguration() {
        Log.debug("f", "initRangeConfiguration");
        return getRangeConfigurationBuilder().opticalZoomBar(Location.CURVE_BAR);
    }

    /**
     * Returns false for car products and otherwise true only for a non-empty zoom capability
     * array. When the custom configuration does not support front camera zoom, the supported
     * camera is set to 2 first, even when the result is false.
     */
    @Override
    public final boolean isAvailable(@NonNull SilentCameraCharacteristics silentCameraCharacteristics) {
        boolean hasZoomCapability;
        if (!CustomConfigurationUtil.isFrontCameraSupportZoom()) {
            this.functionConfiguration.setSupportedCamera(2);
        }
        if (ProductTypeUtil.isCarProduct()) {
            Log.debug("f", "isAvailable return false");
            return false;
        }
        int[] zoomCapabilityArray = ZoomCapabilityManager.getZoomCapabilityArray(silentCameraCharacteristics);
        if (zoomCapabilityArray == null || zoomCapabilityArray.length == 0) {
            hasZoomCapability = false;
        } else {
            hasZoomCapability = true;
        }
        if (hasZoomCapability) {
            Log.debug("f", "isAvailable true");
            return true;
        }
        Log.debug("f", "isAvailable return false");
        return false;
    }

    /**
     * When the zoom array is ready, the bean map is rebuilt and smartZoomLimit takes bean 0's max.
     * showRatio becomes 1 in raw and the base showing ratio otherwise, and defaultZoomValue is
     * that ratio passed through adjustZoomValue. Example: not raw with a showing ratio of 2 gives
     * showRatio 2.
     */
    @Override
    protected void onZoomRawChanged(boolean isRaw) {
        if (this.cameraCharacteristics != null && ZoomCapabilityManager.isZoomArrayReady()) {
            ZoomCapabilityManager.initZoomBeanMap(this.cameraCharacteristics);
            ZoomBean zoomBean = (ZoomBean) ZoomCapabilityManager.getZoomBeanMap().get(0);
            if (zoomBean != null) {
                this.smartZoomLimit = zoomBean.getMax();
            }
        }
        float newShowRatio = 1.0f;
        if (!isRaw) {
            newShowRatio = getBaseShowRatio();
        }
        this.showRatio = newShowRatio;
        this.defaultZoomValue = adjustZoomValue(newShowRatio);
    }

    /**
     * Builds the zoom bar from the current mode bean or bean 0, and returns an empty builder when
     * neither exists.
     */
    protected RangeConfigurationBuilder getRangeConfigurationBuilder() {
        ZoomBean zoomBeanById = getZoomBeanById(this.currentModeId);
        if (zoomBeanById == null) {
            Log.error("f", "getRangeConfigurationBuilder currentModeId = " + this.currentModeId + "bean == null and set mode id = 0 for default");
            zoomBeanById = (ZoomBean) ZoomCapabilityManager.getZoomBeanMap().get(0);
        } else {
            Log.debug("f", "getRangeConfigurationBuilder currentModeId = " + this.currentModeId + " got success");
        }
        if (zoomBeanById == null) {
            return new RangeConfigurationBuilder();
        }
        // The step size is the bean's range width times a float read with AppUtil.getFloatValue.
        this.scaleThreshold = (zoomBeanById.getMax() - zoomBeanById.getMin()) * AppUtil.getFloatValue(2131167593);
        // Sets zoomUpperBound, zoomLowerBound and smartZoomLimit from this bean before the bar
        // values are built.
        updateZoomCharacteristics(zoomBeanById);
        RangeConfigurationBuilder defaultValue = getBaseRangeConfigurationBuilder().rank(42).name("zoomSeekBar").defaultValue(String.valueOf(1))
                .seekBarMinValue(String.valueOf(ZoomUtils.getUiValueFromReal(zoomBeanById.getMin(), zoomBeanById.getShowingRatio(), zoomBeanById)));
        // Mids of zero or below are passed as null.
        String valueOf2 = zoomBeanById.getMids()[2] > 0.0f ? String.valueOf(zoomBeanById.getMids()[2]) : null;
        RangeConfigurationBuilder choiceRatio = defaultValue.seekBarThirdMidValue(valueOf2)
                .seekBarSubMidValue(zoomBeanById.getMids()[1] > 0.0f ? String.valueOf(zoomBeanById.getMids()[1]) : null)
                .seekBarMidValue(zoomBeanById.getMids()[0] > 0.0f ? String.valueOf(zoomBeanById.getMids()[0]) : null)
                .seekBarMaxValue(String.valueOf(ZoomUtils.getUiValueFromReal(zoomBeanById.getMax(), zoomBeanById.getShowingRatio(), zoomBeanById)))
                .valueDescriptionType(3).seekBarMinMaxUiType(1).seekBarStepValue(String.valueOf(this.scaleThreshold))
                .seekBarDiffValue(String.valueOf(1)).setChoiceRatio(getDefaultChoiceRatioList());
        ArrayList<ZoomChoice> arrayList = null;
        // The default quick choices come from ZoomCapabilityManager's current bean: its min,
        // labelled "wide" when that min is a back wide zoom, then mids 2, 1 and 0.
        ZoomBean currentZoomBean = ZoomCapabilityManager.getCurrentZoomBean();
        if (currentZoomBean != null) {
            arrayList = new ArrayList<>();
            ZoomChoice zoomChoice;
            if (ZoomCapabilityManager.isBackWideAvailable() && ZoomCapabilityManager.isBackWideZoom(currentZoomBean.getMin())) {
                zoomChoice = new ZoomChoice(ZoomUtils.getUiValueFromReal(currentZoomBean.getMin(), currentZoomBean.getShowingRatio(), currentZoomBean), "wide");
            } else {
                zoomChoice = new ZoomChoice(ZoomUtils.getUiValueFromReal(currentZoomBean.getMin(), currentZoomBean.getShowingRatio(), currentZoomBean), "");
            }
            arrayList.add(zoomChoice);
            addBeanZoomChoices(arrayList, currentZoomBean);
        }
        // Two option listeners are attached: ZoomValueListener and ZoomHalTagListener.
        return choiceRatio.setDefaultQuickChoices(arrayList).optionChangeListener(new ZoomValueListener(this)).optionChangeListener(new ZoomHalTagListener(this)).needStopUpMid(false);
    }

    /**
     * Replaces zoomController through ZoomControllerFactory. When raw turns off, or a restart
     * keeps raw on, it zooms the old controller back to the base ratio and resets the bar value.
     */
    @Override
    protected final void createZoomController(@NonNull Mode mode, boolean isRawOpen, boolean isRestart) {
        // The previous controller is kept so its raw state can be compared with the new one.
        ZoomControllerInterface zoomControllerInterface = this.zoomController;
        Context context = this.context;
        float baseShowRatio = getBaseShowRatio();
        ZoomControllerInterface createZoomController = ZoomControllerFactory.createZoomController(mode, isRawOpen, this.zoomHelper, context, baseShowRatio);
        this.zoomController = createZoomController;
        if (createZoomController instanceof RawSwitchCameraZoomController) {
            ((RawSwitchCameraZoomController) createZoomController).setCameraCharacteristics(this.cameraCharacteristics);
        }
        if (this.zoomController instanceof DefaultZoomController) {
            // The service is passed to the controller only if it also implements ActionCallback.
            Object userActionService = this.platformService.getService(UserActionService.class);
            if (userActionService instanceof UserActionService.ActionCallback) {
                ((DefaultZoomController) this.zoomController).setActionCallback((UserActionService.ActionCallback) userActionService);
            }
        }
        boolean needResetValue = false;
        // Defaults used when the bar sizes are missing: max 100 and min 0.
        float maxZoom = 100.0f;
        float minZoom;
        RangeConfiguration rangeConfiguration = this.rangeConfiguration;
        // Bar sizes are UI values scaled by showRatio. Example: a max size of 10 with showRatio 2
        // gives 20. A parse failure keeps max at 100 and sets min to 0.
        if (rangeConfiguration != null && rangeConfiguration.getSeekBarMaxSize() != null && this.rangeConfiguration.getSeekBarMinSize() != null) {
            try {
                float floatValue = Float.valueOf(this.rangeConfiguration.getSeekBarMaxSize());
                maxZoom = this.showRatio * floatValue;
                minZoom = adjustMinZoom(Float.valueOf(this.rangeConfiguration.getSeekBarMinSize()) * this.showRatio);
            } catch (NumberFormatException e) {
                Log.error("f", "NumberFormatException: " + CameraUtil.getExceptionMessage(e));
                minZoom = 0.0f;
            }
        } else {
            minZoom = 0.0f;
        }
        // When raw turns off, the old controller is zoomed back to the base ratio, except for the
        // excluded modes on algo arch 2.
        if (zoomControllerInterface != null && zoomControllerInterface.isCurrentRawOpen() && !this.zoomController.isCurrentRawOpen()) {
            boolean isZoomExcludedMode = Util.isAlgoArch2() && ZoomConstant.zoomExcludedModes.contains(this.currentModeName);
            Log.debug("f", "current mode " + this.currentModeName);
            if (!isZoomExcludedMode) {
                zoomControllerInterface.zoom(this.showRatio, 1.0f, maxZoom, minZoom, false);
                Context context1 = this.context;
                if (context1 instanceof Activity) {
                    // The default camera id is persisted when the raw reset runs.
                    PreferencesUtil.writePersistCameraId(ActivityUtil.getCameraEntryType((Activity) context1), HwCameraAdapterWrap.getCameraAbility().getDefaultCameraId(), false);
                }
            }
            needResetValue = true;
        } else if (isRestart && this.zoomController.isCurrentRawOpen() && zoomControllerInterface != null) {
            zoomControllerInterface.zoom(this.showRatio, 1.0f, maxZoom, minZoom, false);
            needResetValue = true;
        }
        // Only restarts rebuild the range here; preAttach passes isRestart false and applies the
        // range itself.
        if (isRestart) {
            updateZoomRange(getZoomBeanById(this.currentModeId), mode.getModeName(), needResetValue, true);
        }
    }

    /**
     * Some modes override the requested id: front beauty with portrait off uses 16; connected
     * distributed and round modes use fixed ids. A special bean for the current resolution and fps
     * key takes precedence over the base bean, except on the front camera when the base bean is
     * unsupported.
     */
    protected final ZoomBean getZoomBeanById(int modeId) {
        if (CameraUtil.isFrontCamera(this.cameraCharacteristics) && "com.huawei.camera2.mode.beauty.BeautyMode".equals(this.currentModeName) && !this.portraitOpened) {
            modeId = 16;
        } else if ("com.huawei.camera2.mode.distributedcamera.DistributedPhotoMode".equals(this.currentModeName) && this.distributedConnected) {
            modeId = 0;
        } else if ("com.huawei.camera2.mode.distributedcamera.DistributedVideoMode".equals(this.currentModeName) && this.distributedConnected) {
            modeId = 28;
        } else if ("com.huawei.camera2.mode.round.RoundPhotoMode".equals(this.currentModeName) && this.distributedConnected) {
            modeId = 0;
        } else if ("com.huawei.camera2.mode.round.RoundPortraitMode".equals(this.currentModeName) && this.distributedConnected) {
            modeId = 16;
        }
        // The key combines the resolution with the fps suffix.
        String zoomKey = getCurrentZoomKey();
        ZoomBean zoomBean = (ZoomBean) ZoomCapabilityManager.getZoomBeanMap().get(modeId);
        ZoomBean specialBean;
        // A front camera with an unsupported zoom bean gets no special bean
        if (CameraUtil.isFrontCamera(this.cameraCharacteristics) && zoomBean != null && zoomBean.getZoomType() == ZoomType.UNSUPPORTED) {
            specialBean = null;
        } else {
            specialBean = ZoomCapabilityManager.getZoomBean(modeId, zoomKey);
        }
        if (specialBean == null) {
            return zoomBean;
        }
        return specialBean;
    }

    /**
     * Stores the characteristics. If zoom is available, it rebuilds the zoom maps, sets
     * smartZoomLimit from bean 0 (0 when that bean is missing) and picks the mode id from the
     * persisted or default mode.
     */
    @Override
    public void onCameraOpened(@NonNull SilentCameraCharacteristics silentCameraCharacteristics) {
        Log.debug("f", "onCameraOpened()");
        this.cameraCharacteristics = silentCameraCharacteristics;
        if (!isAvailable(silentCameraCharacteristics)) {
            return;
        }
        this.virtualApertureSupported = CameraUtil.isVirtualApertureWhiteBlackSupported(silentCameraCharacteristics);
        ZoomCapabilityManager.initZoomMaps(silentCameraCharacteristics);
        ZoomBean zoomBean = (ZoomBean) ZoomCapabilityManager.getZoomBeanMap().get(0);
        this.smartZoomLimit = zoomBean != null ? zoomBean.getMax() : 0.0f;
        int currentCameraType = CameraUtil.getCurrentCameraType(silentCameraCharacteristics);
        int cameraEntryType = ActivityUtil.getCameraEntryType((Activity) this.context);
        String defaultMode = PreferencesUtil.getDefaultMode(currentCameraType == 1, cameraEntryType);
        String readPersistMode = PreferencesUtil.readPersistMode(cameraEntryType, defaultMode);
        Log.info("f", "onCameraOpened defaultMode = " + defaultMode + " persistMode = " + readPersistMode);
        Integer persistModeId = CameraSceneModeUtil.getSceneModeMap().get(readPersistMode);
        Integer defaultModeId = CameraSceneModeUtil.getSceneModeMap().get(defaultMode);
        // A persisted mode with a mapped id wins. If it has no bean, currentModeId is left
        // unchanged and the default mode is not tried.
        if (persistModeId != null) {
            if (getZoomBeanById(persistModeId) != null) {
                this.currentModeId = persistModeId;
            }
        } else if (defaultModeId == null) {
            Log.debug("f", "Ignore this case.");
        } else if (getZoomBeanById(defaultModeId) != null) {
            this.currentModeId = defaultModeId;
        }
        MenuConfiguration menuConfiguration = this.rangeConfiguration;
        if (menuConfiguration != null) {
            // Refreshes the bar value and hides the bar.
            menuConfiguration.refreshValue();
            this.rangeConfiguration.setVisible(false);
        }
    }

    /**
     * START stops the repeating preview request, END sends a single preview capture, and any other
     * value does nothing.
     */
    @Subscribe(sticky = false)
    public void onClickZoomSmoothing(@NonNull CameraEvent.ClickZoomSmooth clickZoomSmooth) {
        Mode.CaptureFlow previewFlow = this.mode.getPreviewFlow();
        if ("START".equals(clickZoomSmooth.getClickZoomSmoothEvent())) {
            Log.info("f", "Start click smoothing");
            if (previewFlow != null && (previewFlow instanceof PreviewFlowImpl)) {
                ((PreviewFlowImpl) previewFlow).stopRepeating();
            }
        } else if ("END".equals(clickZoomSmooth.getClickZoomSmoothEvent())) {
            Log.info("f", "End click smoothing");
            previewFlow.capture(null);
        } else {
            Log.pass();
        }
    }

    @Subscribe(sticky = false)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged orientationChanged) {
        this.currentOrientation = orientationChanged.getOrientationChanged();
        // For main views rotated 90° anticlockwise, 90 is added. Example: 300 gives 30.
        if (LandscapeUtil.isMainViewRotate90Acw()) {
            this.currentOrientation = (this.currentOrientation + 90) % 360;
        }
        Mode.CaptureFlow captureFlow = this.mode.getCaptureFlow();
        boolean isCapturing = false;
        // During a capture, front devices that disallow auto changes skip the auto-wide step.
        if ((captureFlow instanceof CaptureFlowImpl) && ((CaptureFlowImpl) captureFlow).isInCaptureProcessing()) {
            Log.info("f", "isInCaptureProcessing is true, ignore auto wide");
            isCapturing = true;
        }
        if (CameraUtilHelper.isSupportedNoAutoChangeFrontZoom(this.cameraCharacteristics) && isCapturing) {
            Log.info("f", "not auto switch to wide");
            return;
        }
        handleFrontAutoZoom();
    }

    @Subscribe(sticky = true)
    public void onPreviewLayoutSizeChanged(@NonNull GlobalChangeEvent.PreviewLayoutSizeChanged previewLayoutSizeChanged) {
        // The height is widened to long before the multiplication, so large sizes cannot overflow
        // int.
        this.previewArea = ((long) previewLayoutSizeChanged.getSize().getHeight()) * previewLayoutSizeChanged.getSize().getWidth();
    }

    /**
     * Re-declared only to carry the sticky subscription; the handling is the base class's.
     */
    @Override
    @Subscribe(sticky = true)
    public void onZoomEvent(@NonNull CameraKeyEvent.ZoomEvent zoomEvent) {
        super.onZoomEvent(zoomEvent);
    }

    /**
     * Stores the trigger type as zoomSource, which onZoomEnd reports and then clears.
     */
    @Subscribe(sticky = true)
    public void onZoomReportEvent(@NonNull CameraKeyEvent.ZoomReportEvent zoomReportEvent) {
        Log.debug("f", "triggerType = " + zoomReportEvent.getTriggerType());
        this.zoomSource = zoomReportEvent.getTriggerType();
    }

    /**
     * Applies a ratio with superMacroActive as the macro flag, timed by the Log begin and end
     * calls.
     */
    @Override
    protected final void applyZoomRatio(float ratio) {
        Log begin = Log.begin("f", "zoom");
        applyMacroZoom(ratio, this.superMacroActive);
        begin.end();
    }

    /**
     * Hides the CAF indicator, restarts handler message 1 for 1000 ms later, labels the source
     * "initZoomBar" when none is set, then applies the ratio.
     */
    final void initZoomBarValue(float ratio) {
        Log log = Log.begin("f", "showCafIndicator");
        this.focusService.showCafIndicator(false);
        log.end();
        Log log1 = Log.begin("f", "removeMessages");
        this.zoomHandler.removeMessages(1);
        this.zoomHandler.sendEmptyMessageDelayed(1, 1000L);
        log1.end();
        if (this.zoomSource == null) {
            this.zoomSource = "initZoomBar";
        }
        applyZoomRatio(ratio);
    }

    @Override
    protected final void applyMacroZoom(float ratio, boolean isMacroActive) {
        // In a raw capture state without raw zoom support, every ratio except the base showRatio
        // is rejected, so the zoom can only be reset to the base and never moved away from it.
        if (!this.zoomController.isCurrentRawOpen() && (this.zoomStateHelper.isRawZoomDisabled() || this.zoomStateHelper.isSuperHighIsoZoomDisabled()) && !MathUtil.floatEqual(ratio, this.showRatio)) {
            Log.info("f", "raw not support zoom. isZoomDisabledDueToRaw: " + this.zoomStateHelper.isRawZoomDisabled() + " ratio: " + ratio);
            return;
        }
        // A ratio of zero means no valid zoom and is dropped before any request is built.
        if (ratio == 0.0f) {
            Log.info("f", "zoom ratio = 0 just return");
            return;
        }
        // The switch listener is set again on every call, and any switch result disables the bar.
        this.zoomController.setSwitchCameraListener(result -> onSwitchCameraResult(this, result));
        // Super resolution, flash and bokeh conflicts are handled before the crop region changes.
        this.zoomRawHelper.handleSuperResolutionConflict(ratio);
        // Repeating requests are blocked while the controller and crop region are being updated,
        // so the preview never sends a request with half-applied zoom state; the block is lifted
        // before the single capture that carries the new region.
        this.mode.getPreviewFlow().blockSetRepeatingRequest(true);
        this.zoomRawHelper.updateFlashConflict(this.zoomController, getUiZoomValue());
        if ("com.huawei.camera2.mode.beauty.BeautyMode".equals(this.currentModeName)
                || "com.huawei.camera2.mode.beauty.PortraitSlowShutterMode".equals(this.currentModeName)) {
            this.zoomRawHelper.handleBokehValueConflict(ratio, this.pluginContext, this.tipsPlatformService, this.portraitOpened);
        }
        // The crop region is computed from the value ZoomUtils.getRealValue returns, while
        // currentZoomRatio keeps the ratio as it was passed.
        float realValue = ZoomUtils.getRealValue(ratio);
        Log log = Log.begin("f", "applyZoomChanged");
        this.cropRegion = computeZoomRect(realValue, isMacroActive);
        log.end();
        Log log1 = Log.begin("f", "real applyZoomChanged");
        this.mode.getPreviewFlow().blockSetRepeatingRequest(false);
        this.mode.getPreviewFlow().capture(null);
        log1.end();
        // currentZoomRatio is set only after the capture is sent, so listeners read the old value
        // until the new one is in the request.
        this.currentZoomRatio = ratio;
        // Bus posting and preference writes run on a background executor to keep them off the zoom
        // path.
        HandlerThreadUtil.SINGLE_THREAD_TIME_CONSUMING_EXECUTOR.execute(() -> notifyZoomRatioChanged(realValue, ratio, isMacroActive));
    }

    /**
     * Runs on the time-consuming executor and reads cropRegion and currentZoomRatio when it runs,
     * not when it was queued.
     */
    private void notifyZoomRatioChanged(float realValue, float ratio, boolean isMacroActive) {
        Bus bus = this.bus;
        if (bus != null) {
            Log.debug("f", "setRatio: " + realValue + " ratio: " + ratio + " region: " + this.cropRegion);
            bus.post(new GlobalChangeEvent.ZoomRatioChanged(this.cropRegion, null, this.currentZoomRatio, isMacroActive));
        }
        Activity activity;
        String value;
        // The smart assistant zoom is stored only for photo mode and smart suggest modes; every
        // other mode writes "0".
        if (!SmartAssistantUtil.isSmartSuggestMode(this.currentModeName) && !"com.huawei.camera2.mode.photo.PhotoMode".equals(this.currentModeName)) {
            activity = (Activity) this.context;
            value = "0";
        } else {
            activity = (Activity) this.context;
            value = String.valueOf(this.currentZoomRatio);
        }
        PreferencesUtil.writeSmartAssistantZoom(activity, value);
        onZoomRatioSet(ratio);
        // The range flag is true only for ratios strictly between 0 and the base showRatio, for
        // example 0.6 when showRatio is 1.0.
        zoomRangeActive = ratio > 0.0f && ratio < this.showRatio * 1.0f;
    }

    /**
     * Reads the static flag set by the last notifyZoomRatioChanged of any instance.
     */
    public static boolean isZoomRangeActive() {
        return zoomRangeActive;
    }

    /**
     * Writes the key to the capture and preview flows, then sends one preview capture.
     */
    private void setCaptureParameter(CaptureRequest.Key key, Byte value) {
        this.mode.getCaptureFlow().setParameter(key, value);
        this.mode.getPreviewFlow().setParameter(key, value);
        this.mode.getPreviewFlow().capture(null);
    }

    /**
     * The zoom bar view, or null when there is no range configuration.
     */
    @Nullable
    private View getRangeView() {
        MenuConfiguration menuConfiguration = this.rangeConfiguration;
        return menuConfiguration != null ? menuConfiguration.getView() : null;
    }

    /**
     * Resets per-mode state before the base class attaches. Video mode skips applyCurrentModeZoom
     * and gets its range from frame callbacks.
     */
    @Override
    public void preAttach(@NonNull Mode mode) {
        // Clearing lastSpecialBean lets the first video frame after attach rebuild the range for a
        // special bean.
        this.lastSpecialBean = null;
        this.sensorHdrOpen = false;
        this.superMacroActive = false;
        // Portrait counts as open whenever any bokeh value is stored.
        String readBokenValue = PreferencesUtil.readBokenValue(null);
        boolean isPortraitOpened = true;
        if (readBokenValue == null) {
            isPortraitOpened = false;
        }
        this.portraitOpened = isPortraitOpened;
        PlatformService platformService = this.platformService;
        if (platformService != null) {
            // The optical zoom service and the resolution and face callbacks are registered before
            // the controller is built.
            platformService.bindExecutor(OpticalZoomSwitchService.class, this.opticalZoomService);
            ResolutionService resolutionService = this.platformService.getService(ResolutionService.class);
            if (resolutionService != null) {
                resolutionService.addResolutionCallback(this.resolutionCallback);
            }
            FaceDetectionService faceDetectionService = this.platformService.getService(FaceDetectionService.class);
            if (faceDetectionService != null) {
                faceDetectionService.addFaceDetectionChangedCallback(this.faceDetectionCallback);
            }
        }
        MenuConfigurationService menuConfigurationService = this.menuConfigurationService;
        if (menuConfigurationService != null) {
            menuConfigurationService.addMenuConfigurationListener(this.menuConfigListener, new String[]{"front_hdr", "video_resolution_extension"});
        }
        Context context = this.context;
        if (context instanceof Activity) {
            // Reads the crop region that detach writes or clears.
            this.cropRegion = PreferencesUtil.readCropRegion((Activity) context);
        }
        Log.debug("f", this.cropRegion != null ? "currentCropRegion = " + this.cropRegion.toString() : "currentCropRegion = null");
        // isRestart is false: the controller is replaced, but the range is not rebuilt here.
        createZoomController(mode, ModeUtil.isRawOpened(mode.getModeName()), false);
        Integer sceneModeId = ZoomFunction.getSceneModeId(this.currentModeName);
        if (sceneModeId != null) {
            this.currentModeId = sceneModeId.intValue();
        }
        // Sets the bounds, step and zoomSupported from the mode bean before super.preAttach; the
        // returned bean is not used.
        updateZoomBean(getZoomBeanById(this.currentModeId), this.currentModeName);
        super.preAttach(mode);
        // Video with portrait blur stored as on switches to the blur range before its frames
        // arrive.
        if ("com.huawei.camera2.mode.video.VideoMode".equals(this.currentModeName) && "on".equals(PreferencesUtil.readPortraitBlurStatus(CameraUtil.isFrontCamera(this.cameraCharacteristics), this.context, "off"))) {
            Log.debug("f", "handle PortraitBlurStatus");
            handlePortraitBlurChanged("on", 2);
        }
        if (!"com.huawei.camera2.mode.video.VideoMode".equals(this.currentModeName)) {
            applyCurrentModeZoom();
        }
        // Cleared at the end, after the lookups above have read the paused 60 fps preference
        // through getCurrentZoomKey.
        this.is60FpsVideo = false;
    }

    @Override
    protected final void onZoomEnd(boolean mainActionUp, long triggerZoomDuration) {
        Log.debug("f", "doActionStop");
        float zoomValue = this.currentZoomRatio;
        MenuConfiguration menuConfiguration = this.rangeConfiguration;
        // The zoom bar's own value takes precedence over currentZoomRatio.
        if (menuConfiguration != null && (menuConfiguration.getView() instanceof ZoomBar)) {
            Log.debug("f", "RangeConfiguration update in do action stop");
            zoomValue = ((ZoomBar) this.rangeConfiguration.getView()).getCurrentZoomValue();
        }
        if (this.bus != null) {
            // Quick choice changes are not reported again; only the source is cleared.
            if ("quickZoomChoice".equals(this.zoomSource)) {
                this.zoomSource = null;
                return;
            }
            // The event carries the bar value, which may differ from currentZoomRatio, with the
            // main-action flag and duration from the caller.
            GlobalChangeEvent.ZoomRatioChanged zoomRatioChanged = new GlobalChangeEvent.ZoomRatioChanged(this.cropRegion, this.zoomSource, true, zoomValue);
            zoomRatioChanged.setReportEvent(mainActionUp);
            zoomRatioChanged.setZoomMoveDurationTime(triggerZoomDuration);
            this.bus.post(zoomRatioChanged);
            this.zoomSource = null;
        }
    }

    /**
     * Two paths. With landscape quick choices for the mode, it reapplies the mode zoom and, when
     * eligible, animates to the landscape or front default. Without them, an eligible device
     * animates to the wide mid in landscape and to defaultZoomValue otherwise. Work that needs an
     * idle bar is deferred through pendingInit.
     */
    private void handleFrontAutoZoom() {
        if (ZoomCapabilityManager.getLandscapeZoomValue(this.currentModeId).isPresent()) {
            Log.debug("f", "handleFrontAutoZoomWithLandModeQuickChoice");
            if (!isAutoWideEligible()) {
                if (ModeUtil.isAutoWideModeSupport(this.currentModeName)) {
                    boolean canApplyNow = true;
                    Log.debug("f", "handleFrontAutoZoom, zoomBarCurrentState " + ZoomStateManager.getCurrentState());
                    // When the bar is not idle or portrait is on, the work is deferred to the next
                    // INIT state by onZoomStateInit.
                    if (!(ZoomStateManager.getCurrentState() == ZoomUtils.State.INIT && !this.portraitOpened)) {
                        this.pendingInit = true;
                        canApplyNow = false;
                    }
                    if (canApplyNow) {
                        applyCurrentModeZoom();
                    }
                }
            } else {
                boolean isZoomBarIdle = ZoomStateManager.getCurrentState() == ZoomUtils.State.INIT && !this.portraitOpened;
                if (!isZoomBarIdle) {
                    this.pendingInit = true;
                }
                if (isZoomBarIdle) {
                    // The range is reapplied before the animation starts.
                    applyCurrentModeZoom();
                    boolean isLandscape = false;
                    ZoomBean zoomBeanById = getZoomBeanById(this.currentModeId);
                    Optional<ModeZoomQuickChoices> landscapeZoomValue = ZoomCapabilityManager.getLandscapeZoomValue(this.currentModeId);
                    Optional<ModeZoomQuickChoices> frontZoomValue = ZoomCapabilityManager.getFrontZoomValue(this.currentModeId);
                    if (zoomBeanById != null) {
                        // The landscape default is used when sideways, otherwise the front
                        // default.
                        float targetZoom = landscapeZoomValue.get().defaultValue;
                        Log.debug("f", "handleFrontAutoZoom, landscape, targetZoom, " + targetZoom);
                        int orientation = this.currentOrientation;
                        if (orientation == 270 || orientation == 90) {
                            isLandscape = true;
                        }
                        if (isLandscape) {
                            Log.debug("f", "Recommend zoom value to wide because orientation changes to " + this.currentOrientation + ".");
                        } else {
                            Log.debug("f", "Recommend zoom value to 1x because orientation changes to " + this.currentOrientation + ".");
                            targetZoom = frontZoomValue.isPresent() ? frontZoomValue.get().defaultValue : this.defaultZoomValue;
                        }
                        // Orientation moves use steps of 0.01 after a 100 ms delay.
                        startZoomAnimation(targetZoom, 0.01f, 100);
                        ReporterWrap.atAutoWideForOrientationChanged();
                    }
                }
            }
        } else {
            Log.debug("f", "handleFrontAutoZoomWithCurrentQuickChoice");
            if (isAutoWideEligible()) {
                ZoomBean zoomBeanById2 = getZoomBeanById(this.currentModeId);
                if (zoomBeanById2 != null) {
                    float wideZoom = zoomBeanById2.getMids()[1];
                    // The wide target is the second mid, not below the bean minimum.
                    if (wideZoom < zoomBeanById2.getMin()) {
                        wideZoom = zoomBeanById2.getMin();
                    }
                    int orientation = this.currentOrientation;
                    if (orientation == 270 || orientation == 90) {
                        Log.debug("f", "Recommend zoom value to wide because orientation changes to " + this.currentOrientation + ".");
                        startZoomAnimation(wideZoom, 0.01f, 100);
                    } else {
                        Log.debug("f", "Recommend zoom value to 1x because orientation changes to " + this.currentOrientation + ".");
                        startZoomAnimation(this.defaultZoomValue, 0.01f, 100);
                    }
                    ReporterWrap.atAutoWideForOrientationChanged();
                }
            }
        }
    }

    /**
     * Adds mids[2], mids[1] and mids[0] in that order with blank labels; mids[3] is not used.
     */
    private static void addBeanZoomChoices(ArrayList<ZoomChoice> arrayList, ZoomBean zoomBean) {
        arrayList.add(new ZoomChoice(zoomBean.getMids()[2], ""));
        arrayList.add(new ZoomChoice(zoomBean.getMids()[1], ""));
        arrayList.add(new ZoomChoice(zoomBean.getMids()[0], ""));
    }

    /**
     * Slow motion without slowmo2 narrows the range to the lens in use while recording. Below the
     * main minimum, the range ends 0.06 under that minimum as aperture lossless. Otherwise the
     * range starts at the main minimum and keeps only the mids above it.
     */
    private void handleCaptureProcessStarted() {
        Log.info("f", "flowCaptureProcessCallBack onCaptureProcessStarted");
        this.captureInProgress = true;
        if ("com.huawei.camera2.mode.slowmotion.SlowMotionMode".equals(this.currentModeName)) {
            ZoomBean zoomBean = getZoomBeanById(this.currentModeId);
            // With slow motion 2 support, recording keeps the full mode bean.
            if (CameraUtil.isSlowMotion2Support(CameraUtil.getBackCameraCharacteristics())) {
                Log.debug("f", "getRecordingSlowMotionZoomBean: ");
            } else if (zoomBean == null) {
                zoomBean = null;
            } else {
                float max = zoomBean.getMax();
                float min = zoomBean.getMin();
                float[] mids = new float[4];
                float mainMinZoom = ZoomCapabilityManager.getMainMinZoom();
                ZoomType zoomType;
                if (this.currentZoomRatio < mainMinZoom) {
                    // Example: a main minimum of 1.0 gives a max of 0.94, with that value as the
                    // only mid.
                    max = mainMinZoom - 0.06f;
                    mids[0] = max;
                    zoomType = ZoomType.APERTURE_LOSSLESS;
                } else {
                    boolean hasMidAboveMain = false;
                    int i = 0;
                    // Example: mids {3, 1, 0.6, 0} with a main minimum of 1 keep only 3, since 1
                    // is not above 1, giving LOSSY_AND_LOSSLESS. With no mid above the minimum the
                    // type is LOSSY_ONLY.
                    for (float mid : zoomBean.getMids()) {
                        if (mid > mainMinZoom) {
                            mids[i] = mid;
                            i++;
                            hasMidAboveMain = true;
                        }
                    }
                    zoomType = hasMidAboveMain ? ZoomType.LOSSY_AND_LOSSLESS : ZoomType.LOSSY_ONLY;
                    min = mainMinZoom;
                }
                ZoomBean.ZoomBeanBuilder zoomBeanBuilder = new ZoomBean.ZoomBeanBuilder(zoomType, this.cameraCharacteristics);
                zoomBeanBuilder.setRange(new float[]{min, max});
                zoomBeanBuilder.setShowingRatio(zoomBean.getShowingRatio());
                zoomBeanBuilder.setMids(mids);
                zoomBeanBuilder.setSmoothZoomSceneSupport(zoomBean.isSmoothZoomSceneSupport());
                zoomBean = new ZoomBean(zoomBeanBuilder);
            }
            if (zoomBean != null) {
                Log.debug("f", "updateZoom min = " + zoomBean.getMin() + ", max = " + zoomBean.getMax() + ", mid[0] = " + zoomBean.getMids()[0] + ", mid[1] = " + zoomBean.getMids()[1] + ", mid[2] = " + zoomBean.getMids()[2] + ", value = " + this.rangeConfiguration.getValue() + ", ShowingRatio = " + zoomBean.getShowingRatio());
                try {
                    // The default is saved so restoreCurrentModeZoom can put it back after
                    // recording.
                    this.defaultZoomValue2 = Float.parseFloat(this.rangeConfiguration.getDefaultValue());
                } catch (NumberFormatException e) {
                    Log.error("f", "float parse exception " + CameraUtil.getExceptionMessage(e));
                }
                // A default outside the recording range is moved to the range's UI minimum.
                if (this.defaultZoomValue2 < ZoomUtils.getUiValueFromReal(zoomBean.getMin(), zoomBean.getShowingRatio(), zoomBean) || this.defaultZoomValue2 > ZoomUtils.getUiValueFromReal(zoomBean.getMax(), zoomBean.getShowingRatio(), zoomBean)) {
                    this.rangeConfiguration.changeDefaultValue(String.valueOf(ZoomUtils.getUiValueFromReal(zoomBean.getMin(), zoomBean.getShowingRatio(), zoomBean)));
                }
                // The step size follows the recording range's width.
                this.scaleThreshold = (zoomBean.getMax() - zoomBean.getMin()) * AppUtil.getFloatValue(2131167593);
                this.rangeConfiguration.update(String.valueOf(ZoomUtils.getUiValueFromReal(zoomBean.getMin(), zoomBean.getShowingRatio(), zoomBean)), String.valueOf(zoomBean.getMids()[0]), String.valueOf(ZoomUtils.getUiValueFromReal(zoomBean.getMax(), zoomBean.getShowingRatio(), zoomBean)), String.valueOf(this.scaleThreshold));
                this.rangeConfiguration.update();
            }
        } else if ("com.huawei.camera2.mode.aperturevideo.ApertureVideoMode".equals(this.currentModeName)) {
            FeatureId featureId = RulerTabState.findByFeature(FeatureId.APERTURE_LEVEL).get().getCurrentFeatureId();
            // Aperture video narrows the range only when the physical aperture level is the
            // selected feature.
            if (FeatureId.PHYSICAL_APERTURE_LEVEL.equals(featureId)) {
                updateApertureZoom(getZoomBeanById(this.currentModeId));
            }
        }
    }

    /**
     * Sensor HDR cannot go below 1x: when active, min is raised to 1, max to at least 1, and mids
     * below 1 become 0. Example: min 0.6 with mids {0.6,1,3} gives min 1 and mids {0,1,3}.
     */
    private void updateSensorHdrZoom() {
        Integer sceneModeId = ZoomFunction.getSceneModeId(this.currentModeName);
        Log.debug("f", "handleWideAngelForSensorHDR currentModeName " + this.currentModeName + ", id = " + sceneModeId + ", sensorHdrOpen = " + this.sensorHdrOpen);
        // Super macro overrides the scene id: 70 for video, 69 otherwise.
        if (this.superMacroActive) {
            sceneModeId = "com.huawei.camera2.mode.video.VideoMode".equals(this.currentModeName) ? 70 : 69;
        }
        // Bean 0 is the fallback when the mode has no scene id.
        ZoomBean zoomBean = (ZoomBean) ZoomCapabilityManager.getZoomBeanMap().get(0);
        if (sceneModeId != null) {
            zoomBean = getZoomBeanById(sceneModeId.intValue());
        }
        if (this.sensorHdrOpen && zoomBean != null && zoomBean.getMin() < 1.0f) {
            float max = zoomBean.getMax();
            if (max < 1.0f) {
                max = 1.0f;
            }
            float[] mids = new float[4];
            for (int i = 0; i < 3; i++) {
                if (zoomBean.getMids()[i] < 1.0f) {
                    mids[i] = 0.0f;
                } else {
                    mids[i] = zoomBean.getMids()[i];
                }
            }
            ZoomBean.ZoomBeanBuilder zoomBeanBuilder = new ZoomBean.ZoomBeanBuilder(zoomBean.getZoomType(), this.cameraCharacteristics);
            zoomBeanBuilder.setRange(new float[]{1.0f, max});
            zoomBeanBuilder.setShowingRatio(zoomBean.getShowingRatio());
            zoomBeanBuilder.setMids(mids);
            zoomBeanBuilder.setSmoothZoomSceneSupport(zoomBean.isSmoothZoomSceneSupport());
            zoomBean = new ZoomBean(zoomBeanBuilder);
        }
        // For listed resolutions, the resolution bean replaces the current one when its minimum is
        // higher; time-lapse pro is left out.
        if (resolutionZoomIds.containsKey(this.currentResolution) && !"com.huawei.camera2.mode.timelapse.TimeLapseProMode".equals(this.mode.getModeName())) {
            ZoomBean zoomBean2 = (ZoomBean) ZoomCapabilityManager.getZoomBeanMap().get(resolutionZoomIds.get(this.currentResolution));
            if (zoomBean != null && zoomBean2 != null) {
                if (!(zoomBean.getMin() >= zoomBean2.getMin())) {
                    zoomBean = zoomBean2;
                }
            } else if (zoomBean == null) {
                zoomBean = zoomBean2;
            }
        }
        if (zoomBean == null) {
            Log.warn("f", "bean == null, exit ");
            return;
        }
        // Front portrait blur always ends with zoom unsupported.
        if (CameraUtil.isFrontCamera(this.cameraCharacteristics) && this.portraitBlurOn) {
            zoomBean = createUnsupportedZoomBean();
        }
        // Beauty adjustments run last, on the final bean, before the range and view update.
        adjustBeautyZoom(zoomBean);
        updateZoomRange(zoomBean, this.currentModeName, false, true);
    }

    /**
     * Called on each completed preview frame of video-type flows. The range is rebuilt only when
     * the special bean changes, and restored once when it goes away, so later frames do nothing.
     */
    static void handleFirstFrameInSpecialScene(NextGenerationZoomFunction zoomFunction2) {
        boolean isNewSpecialBean;
        if (zoomFunction2.mode.getPreviewFlow() instanceof VideoPreviewFlowImpl) {
            // Looks up the special bean for the current id and the resolution/fps key.
            ZoomBean zoomBean3 = ZoomCapabilityManager.getZoomBean(zoomFunction2.currentModeId, zoomFunction2.getCurrentZoomKey());
            if (zoomBean3 == null || zoomBean3 == zoomFunction2.lastSpecialBean) {
                isNewSpecialBean = false;
            } else {
                zoomFunction2.lastSpecialBean = zoomBean3;
                isNewSpecialBean = true;
            }
            if (isNewSpecialBean) {
                Log.debug("f", "firstFrameInSpecialScene");
                ZoomBean zoomBeanById = zoomFunction2.getZoomBeanById(zoomFunction2.currentModeId);
                if (zoomFunction2.superMacroActive) {
                    zoomBeanById = zoomFunction2.getZoomBeanById("com.huawei.camera2.mode.video.VideoMode".equals(zoomFunction2.currentModeName) ? 70 : 69);
                }
                // When the bean count is zero, the mids are shifted left so that a first mid above
                // the default zoom is dropped from the quick choices.
                if (ZoomCapabilityManager.getZoomBeanCount() != 0) {
                    if (zoomBeanById != null) {
                        zoomFunction2.updateZoomRange(zoomBeanById, zoomFunction2.currentModeName, false, true);
                    }
                } else {
                    Log.debug("f", "updateZoomRange for 60fps");
                    ZoomBean zoomBean = null;
                    if (zoomBeanById != null) {
                        float[] mids = new float[4];
                        // For registered modes with precision, the first mid is kept and the shift
                        // starts from the second.
                        if (ZoomCapabilityManager.hasZoomPrecision() && ModeRegistry.getModeNames().contains(zoomFunction2.currentModeName)) {
                            mids[0] = zoomBeanById.getMids()[0];
                            if (zoomBeanById.getMids()[1] > zoomFunction2.defaultZoomValue) {
                                for (int i = 1; i < 3; i++) {
                                    mids[i] = zoomBeanById.getMids()[i + 1];
                                }
                                ZoomBean.ZoomBeanBuilder zoomBeanBuilder = new ZoomBean.ZoomBeanBuilder(zoomBeanById.getZoomType(), zoomFunction2.cameraCharacteristics);
                                zoomBeanBuilder.setRange(new float[]{zoomBeanById.getMin(), zoomBeanById.getMax()});
                                zoomBeanBuilder.setShowingRatio(zoomBeanById.getShowingRatio());
                                zoomBeanBuilder.setMids(mids);
                                zoomBeanBuilder.setSmoothZoomSceneSupport(zoomBeanById.isSmoothZoomSceneSupport());
                                zoomBean = new ZoomBean(zoomBeanBuilder);
                            } else {
                                zoomBean = zoomBeanById;
                            }
                        } else if (zoomBeanById.getMids()[0] > zoomFunction2.defaultZoomValue) {
                            for (int i = 0; i < 3; i++) {
                                mids[i] = zoomBeanById.getMids()[i + 1];
                            }
                            ZoomBean.ZoomBeanBuilder zoomBeanBuilder2 = new ZoomBean.ZoomBeanBuilder(zoomBeanById.getZoomType(), zoomFunction2.cameraCharacteristics);
                            zoomBeanBuilder2.setRange(new float[]{zoomBeanById.getMin(), zoomBeanById.getMax()});
                            zoomBeanBuilder2.setShowingRatio(zoomBeanById.getShowingRatio());
                            zoomBeanBuilder2.setMids(mids);
                            zoomBeanBuilder2.setSmoothZoomSceneSupport(zoomBeanById.isSmoothZoomSceneSupport());
                            zoomBean = new ZoomBean(zoomBeanBuilder2);
                        } else {
                            zoomBean = zoomBeanById;
                        }
                    }
                    // A null bean here makes updateZoomRange do nothing, because updateZoomBean
                    // returns null for it.
                    zoomFunction2.updateZoomRange(zoomBean, zoomFunction2.currentModeName, false, true);
                }
            } else {
                boolean reset;
                if (ZoomCapabilityManager.getZoomBean(zoomFunction2.currentModeId, zoomFunction2.getCurrentZoomKey()) == null && zoomFunction2.lastSpecialBean != null) {
                    zoomFunction2.lastSpecialBean = null;
                    reset = true;
                } else {
                    reset = false;
                }
                // While super macro is active its range is left in place.
                if (reset && !zoomFunction2.superMacroActive) {
                    Log.debug("f", "set back zoom range for not special scene");
                    zoomFunction2.restoreZoomRange();
                }
            }
        }
    }

    /**
     * Adds each ratio in order with a blank label.
     */
    private static void addZoomChoices(ArrayList<ZoomChoice> arrayList, float... fArr) {
        for (float ratio : fArr) {
            arrayList.add(new ZoomChoice(ratio, ""));
        }
    }

    /**
     * zoomUpperBound gets the bean minimum in UI units, zoomLowerBound the real minimum and
     * smartZoomLimit the real maximum. setZoomValue2 clamps into the last two, and
     * getRealZoomFromUi compares its input with the first.
     */
    private void updateZoomCharacteristics(ZoomBean zoomBean) {
        this.zoomUpperBound = ZoomUtils.getUiValueFromReal(zoomBean.getMin(), zoomBean.getShowingRatio(), zoomBean);
        this.zoomLowerBound = zoomBean.getMin();
        this.smartZoomLimit = zoomBean.getMax();
        Log.debug("f", "cameraMinZoom: " + this.zoomLowerBound + " cameraMaxZoom: " + this.smartZoomLimit + " uiMinZoom: " + this.zoomUpperBound + " currentModeId: " + this.currentModeId);
    }

    /**
     * Range 0 to 0, showing ratio 1 and zero mids. Its UNSUPPORTED type makes updateZoomBean clear
     * zoomSupported and look up a disabled tip.
     */
    private ZoomBean createUnsupportedZoomBean() {
        ZoomBean.ZoomBeanBuilder zoomBeanBuilder = new ZoomBean.ZoomBeanBuilder(ZoomType.UNSUPPORTED, this.cameraCharacteristics);
        zoomBeanBuilder.setRange(new float[]{0.0f, 0.0f});
        zoomBeanBuilder.setShowingRatio(1.0f);
        zoomBeanBuilder.setMids(new float[]{0.0f, 0.0f, 0.0f, 0.0f});
        return new ZoomBean(zoomBeanBuilder);
    }

    /**
     * Builds a key from the resolution and a fps suffix: "_60" for 60 fps video, "_0" for dynamic
     * fps video, otherwise "_30". Example: "1920x1080" with 60 fps gives "1920x1080_60". A
     * resolution that already ends with the suffix is used as it is.
     */
    private String getCurrentZoomKey() {
        Mode.CaptureFlow previewFlow = this.mode.getPreviewFlow();
        boolean isVideoFlow = previewFlow instanceof VideoPreviewFlowImpl;
        String suffix;
        // After a paused 60 fps detach, the fps is read from the stored preference because the new
        // flow may not report it yet.
        if (isVideoFlow && (this.is60FpsVideo
                ? "60".equals(PreferencesUtil.readString("persist_forever", "video_fps_extension", 3, 48, ""))
                : ((VideoPreviewFlowImpl) previewFlow).is60FpsVideo())) {
            suffix = "_60";
        } else {
            Mode.CaptureFlow previewFlow2 = this.mode.getPreviewFlow();
            if (previewFlow2 instanceof VideoPreviewFlowImpl && ((VideoPreviewFlowImpl) previewFlow2).isDynamicFps()) {
                suffix = "_0";
            } else {
                suffix = "_30";
            }
        }
        return this.currentResolution.endsWith(suffix) ? this.currentResolution : this.currentResolution + suffix;
    }

    /**
     * With showRatio 1 the argument is returned unchanged; otherwise the current bean's minimum
     * replaces it when a bean exists.
     */
    @Override
    protected final float adjustMinZoom(float minValue) {
        if (!MathUtil.floatEqual(this.showRatio, 1.0f)) {
            ZoomBean zoomBeanById = getZoomBeanById(this.currentModeId);
            if (zoomBeanById != null) {
                minValue = zoomBeanById.getMin();
            }
        }
        return minValue;
    }

    /**
     * The current mode bean, or empty when getZoomBeanById finds none.
     */
    @Override
    final Optional<ZoomBean> getZoomBean() {
        return Optional.ofNullable(getZoomBeanById(this.currentModeId));
    }

    /**
     * Back-camera video, round video and pro video use the main minimum times eisWideBaseRatio
     * when that characteristic exists; for example, a main minimum of 1.0 and a base ratio of 0.8
     * give 0.8. Otherwise the result is the bean minimum, bean 0's minimum, or 1.0.
     */
    protected final float getWideZoomRatio() {
        if (!CameraUtil.isFrontCamera(this.cameraCharacteristics) && ("com.huawei.camera2.mode.video.VideoMode".equals(this.currentModeName)
                || "com.huawei.camera2.mode.round.RoundVideoMode".equals(this.currentModeName)
                || "com.huawei.camera2.mode.provideo.ProVideoMode".equals(this.currentModeName))) {
            Optional<Float> eisWideZoom = getEisWideZoom();
            if (eisWideZoom.isPresent()) {
                float floatValue = eisWideZoom.get().floatValue();
                return ZoomCapabilityManager.getMainMinZoom() * floatValue;
            }
        }
        ZoomBean zoomBean = getZoomBeanById(this.currentModeId);
        if (zoomBean == null) {
            zoomBean = (ZoomBean) ZoomCapabilityManager.getZoomBeanMap().get(0);
        }
        return zoomBean == null ? 1.0f : zoomBean.getMin();
    }

    /**
     * With a dynamic mode group and a bean, the group's ratio is clamped into [min, max], and a
     * ratio equal to max returns max. Otherwise it returns the second mid when positive, else
     * defaultZoomValue. Example: ratio 12 with range [0.6, 10] gives 10.
     */
    @Override
    protected final float getDefaultZoomRatio() {
        ZoomBean zoomBeanById = getZoomBeanById(this.currentModeId);
        float secondMid = 0.0f;
        if (zoomBeanById != null) {
            zoomBeanById.getMids();
            secondMid = zoomBeanById.getMids()[1];
        }
        DynamicModeGroup dynamicModeGroup = this.mode.getDynamicModeGroup();
        if (dynamicModeGroup != null && zoomBeanById != null) {
            float zoomRatio = dynamicModeGroup.getCurrent().getZoomRatio();
            if (zoomRatio < zoomBeanById.getMin()) {
                return zoomBeanById.getMin();
            }
            if (zoomRatio >= zoomBeanById.getMax()) {
                return zoomBeanById.getMax();
            }
            return zoomRatio;
        } else if (secondMid > 0.0f) {
            return secondMid;
        } else {
            return this.defaultZoomValue;
        }
    }

    @Override
    protected final float adjustZoomValue(float zoomValue) {
        float clampedRatio;
        ZoomBean zoomBeanById = getZoomBeanById(this.currentModeId);
        // Special modes clamp any out-of-range value to the bean minimum. With a dynamic mode
        // group, its ratio clamped into the bean range takes precedence over the argument.
        if (ZoomConstant.specialZoomModeIds.contains(this.currentModeId) && zoomBeanById != null && (zoomBeanById.getMin() > zoomValue || zoomBeanById.getMax() < zoomValue)) {
            // Example: a special mode with range [0.6, 10] and value 20 returns 0.6, the minimum,
            // not the maximum.
            return zoomBeanById.getMin();
        }
        DynamicModeGroup dynamicModeGroup = this.mode.getDynamicModeGroup();
        if (dynamicModeGroup == null || zoomBeanById == null) {
            // Without a dynamic mode group or a bean, the value passes through unchanged.
            return zoomValue;
        }
        float zoomRatio = dynamicModeGroup.getCurrent().getZoomRatio();
        if (zoomRatio < zoomBeanById.getMin()) {
            clampedRatio = zoomBeanById.getMin();
        } else if (zoomRatio > zoomBeanById.getMax()) {
            clampedRatio = zoomBeanById.getMax();
        } else {
            clampedRatio = zoomRatio;
        }
        return Float.valueOf(clampedRatio);
    }

    /**
     * Returns null for a null bean or mode name, for a precision value that cannot be parsed, or
     * when there is no range configuration. As a side effect it sets the zoom bounds, the step,
     * zoomSupported and zoomDisabledTipId.
     */
    @Nullable
    private ZoomBean updateZoomBean(ZoomBean zoomBean, String modeName) {
        if (!(zoomBean == null || modeName == null)) {
            Log.verbose("f", "targetMode is " + modeName + ", isCurrentPortraitOpened is " + this.portraitOpened);
            ZoomBean zoomBean3;
            // Beauty modes with portrait off and a precision value get a lossy variant whose first
            // mid is that precision.
            if (ZoomCapabilityManager.hasZoomPrecision() && ("com.huawei.camera2.mode.beauty.BeautyMode".equals(modeName) || "com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode".equals(modeName)) && !this.portraitOpened) {
                Log.verbose("f", "opticalZoom = " + ZoomCapabilityManager.getPrecisionByte());
                try {
                    zoomBean3 = createLossyZoomBean(Float.valueOf(ZoomCapabilityManager.getPrecisionByte().toString()), zoomBean);
                } catch (NumberFormatException e) {
                    Log.error("f", " float parse exception " + CameraUtil.getExceptionMessage(e));
                    return null;
                }
            } else {
                zoomBean3 = zoomBean;
            }
            // Video with portrait blur uses the wide aperture video bean and moves the default to
            // its minimum, or to 1 when that bean is missing.
            if (ZoomCapabilityManager.hasZoomPrecision() && "com.huawei.camera2.mode.video.VideoMode".equals(modeName) && this.portraitBlurOn) {
                // If the wide aperture video bean is missing, the default becomes 1 and the method
                // returns null below.
                zoomBean3 = getZoomBeanById(CameraSceneModeUtil.getWideApertureVideoTag());
                this.rangeConfiguration.changeDefaultValue(zoomBean3 != null ? String.valueOf(ZoomUtils.getUiValueFromReal(zoomBean3.getMin(), zoomBean3.getShowingRatio(), zoomBean3)) : String.valueOf(1));
            }
            // For a connected distributed camera the UI range is clamped to [1, 10]. BigDecimal
            // built from Float.toString compares the decimal values as they print. Example: a UI
            // max of 15 becomes 10 and a UI min of 0.6 becomes 1.
            if (isDistributedMode() && this.distributedConnected && zoomBean3.getZoomType() != ZoomType.UNSUPPORTED) {
                float showingRatio = zoomBean3.getShowingRatio();
                BigDecimal bigDecimal = new BigDecimal(Float.toString(ZoomUtils.getUiValueFromReal(zoomBean3.getMax(), showingRatio, zoomBean3)));
                if (bigDecimal.compareTo(new BigDecimal(Float.toString(10.0f))) > 0) {
                    bigDecimal = new BigDecimal(Float.toString(10.0f));
                }
                BigDecimal bigDecimal3 = new BigDecimal(Float.toString(ZoomUtils.getUiValueFromReal(zoomBean3.getMin(), showingRatio, zoomBean3)));
                if (bigDecimal3.compareTo(new BigDecimal(Float.toString(1.0f))) < 0) {
                    bigDecimal3 = new BigDecimal(Float.toString(1.0f));
                }
                float floatValue2 = new BigDecimal(Float.toString(ZoomUtils.getRealValueFromUi(bigDecimal3.floatValue(), showingRatio, zoomBean3))).floatValue();
                float floatValue3 = new BigDecimal(Float.toString(ZoomUtils.getRealValueFromUi(bigDecimal.floatValue(), showingRatio, zoomBean3))).floatValue();
                // Mids are laid out as UI max, 3, UI min and 0.
                float[] mids = {bigDecimal.floatValue(), 3.0f, bigDecimal3.floatValue(), 0.0f};
                ZoomBean.ZoomBeanBuilder zoomBeanBuilder = new ZoomBean.ZoomBeanBuilder(ZoomType.LOSSY_AND_LOSSLESS, this.cameraCharacteristics);
                zoomBeanBuilder.setRange(new float[]{floatValue2, floatValue3});
                zoomBeanBuilder.setShowingRatio(showingRatio);
                zoomBeanBuilder.setMids(mids);
                zoomBean3 = new ZoomBean(zoomBeanBuilder);
            }
            if (zoomBean3 == null) {
                return null;
            }
            // The bounds come from the adjusted bean.
            updateZoomCharacteristics(zoomBean3);
            // The step is taken from smartZoomLimit, which is the adjusted bean's max, minus the
            // original bean's min.
            this.scaleThreshold = AppUtil.getFloatValue(2131167593) * (this.smartZoomLimit - zoomBean.getMin());
            this.zoomSupported = false;
            this.zoomDisabledTipId = 0;
            ZoomType zoomType = zoomBean3.getZoomType();
            // A null type also counts as unsupported but sets no tip.
            if (zoomType != null && zoomType != ZoomType.UNSUPPORTED) {
                this.zoomSupported = true;
            } else {
                if (zoomType == ZoomType.UNSUPPORTED) {
                    // The tip id is the mode icon from ModeResourceResolver, when one exists.
                    Integer modeIcon = ModeResourceResolver.getModeIcon(this.cameraCharacteristics, modeName);
                    if (modeIcon != null) {
                        this.zoomDisabledTipId = modeIcon.intValue();
                    }
                }
                this.zoomSupported = false;
            }
            // In distributed mode, support depends only on the facing: a front remote, or the
            // local front camera when the remote facing is unknown, gets no zoom.
            if (isDistributedMode()) {
                Boolean isRemoteFacingTypeFront = DistributedUtil.isRemoteFacingTypeFront();
                this.zoomSupported = !(isRemoteFacingTypeFront != null ? isRemoteFacingTypeFront.booleanValue() : CameraUtil.isFrontCamera(this.cameraCharacteristics));
            }
            // Without a range configuration the fields are still set, but null is returned, so
            // updateZoomRange does nothing.
            if (this.rangeConfiguration == null) {
                return null;
            }
            return zoomBean3;
        }
        return null;
    }

    /**
     * Unsupported and lossy-only beans are returned unchanged. For aperture lossless the max grows
     * to the precision value when that value is larger. The mids become precision followed by the
     * original third and fourth mids.
     */
    private ZoomBean createLossyZoomBean(float precision, ZoomBean zoomBean) {
        if (zoomBean.getZoomType() != ZoomType.UNSUPPORTED && zoomBean.getZoomType() != ZoomType.LOSSY_ONLY) {
            float max = zoomBean.getMax();
            if (zoomBean.getZoomType() == ZoomType.APERTURE_LOSSLESS && precision > max) {
                // precision is a UI value and is converted to real units before it becomes the
                // max.
                max = ZoomUtils.getRealValueFromUi(precision, this.showRatio, getZoomBeanById(this.currentModeId));
            }
            float[] mids = new float[4];
            mids[0] = precision;
            // Example: mids {0.6, 1, 3, 5} with precision 2 give {2, 3, 5, 0}.
            for (int i = 1; i < 3; i++) {
                mids[i] = zoomBean.getMids()[i + 1];
            }
            ZoomBean.ZoomBeanBuilder zoomBeanBuilder = new ZoomBean.ZoomBeanBuilder(zoomBean.getZoomType(), this.cameraCharacteristics);
            zoomBeanBuilder.setRange(new float[]{zoomBean.getMin(), max});
            zoomBeanBuilder.setShowingRatio(zoomBean.getShowingRatio());
            zoomBeanBuilder.setMids(mids);
            zoomBeanBuilder.setSmoothZoomSceneSupport(zoomBean.isSmoothZoomSceneSupport());
            return new ZoomBean(zoomBeanBuilder);
        }
        return zoomBean;
    }

    /**
     * Maps mode-specific overrides onto an id, then defers to getZoomBeanById, which applies its
     * own overrides and the special key lookup. Dual video modes with dual video zoom support
     * return their own bean directly.
     */
    private ZoomBean getZoomBeanForMode(int modeId, String modeName) {
        if (modeName.equals("com.huawei.camera2.mode.beauty.BeautyMode") && CameraUtil.isFrontCamera(this.cameraCharacteristics) && !this.portraitOpened) {
            modeId = 16;
        } else if (ModeUtil.isIxdeZoMode(modeName) && ZoomCapabilityManager.isDualVideoZoomSupported()) {
            return ZoomCapabilityManager.getDualVideoZoomBean(modeName);
        } else {
            if (modeName.equals("com.huawei.camera2.mode.photo.PhotoMode") && this.superMacroActive) {
                modeId = 69;
            } else if (modeName.equals("com.huawei.camera2.mode.video.VideoMode") && this.superMacroActive) {
                modeId = 70;
            } else if (modeName.equals("com.huawei.camera2.mode.distributedcamera.DistributedPhotoMode") && this.distributedConnected) {
                modeId = 0;
            } else if (modeName.equals("com.huawei.camera2.mode.distributedcamera.DistributedVideoMode") && this.distributedConnected) {
                modeId = 28;
            }
        }
        return getZoomBeanById(modeId);
    }

    /**
     * zoomBean2's minimum decides whether the first choice is labelled "wide". The value comes
     * from zoomBean's minimum, or from eisWideBaseRatio in back-camera video and pro video.
     */
    private ZoomChoice createZoomChoice(ZoomBean zoomBean, ZoomBean zoomBean2) {
        if (ZoomCapabilityManager.isBackWideAvailable() && ZoomCapabilityManager.isBackWideZoom(zoomBean2.getMin())) {
            float uiValueFromReal = ZoomUtils.getUiValueFromReal(zoomBean.getMin(), zoomBean.getShowingRatio(), zoomBean);
            if (!(CameraUtil.isFrontCamera(this.cameraCharacteristics) || (!"com.huawei.camera2.mode.video.VideoMode".equals(this.currentModeName) && !"com.huawei.camera2.mode.provideo.ProVideoMode".equals(this.currentModeName)))) {
                Optional<Float> eisWideZoom = getEisWideZoom();
                if (eisWideZoom.isPresent()) {
                    uiValueFromReal = eisWideZoom.get().floatValue();
                }
            }
            return new ZoomChoice(uiValueFromReal, "wide");
        }
        return new ZoomChoice(ZoomUtils.getUiValueFromReal(zoomBean.getMin(), zoomBean.getShowingRatio(), zoomBean), "");
    }

    /**
     * Called through the controller's switch listener. The result is only logged, and the bar is
     * disabled in every case.
     */
    public static void onSwitchCameraResult(NextGenerationZoomFunction zoomFunction2, boolean result) {
        Log.info("f", "result = " + result);
        View rangeView = zoomFunction2.getRangeView();
        if (rangeView instanceof SeekBarController) {
            ((SeekBarController) rangeView).setEnable(false);
        }
    }

    /**
     * Eligible only with auto-switch wide FOV support, zoomChangeAllowed true, portrait closed,
     * the front camera, and a mode that supports auto wide.
     */
    private boolean isAutoWideEligible() {
        if (!CameraUtil.isAutoSwitchWideFovSupported(this.cameraCharacteristics)) {
            return false;
        }
        if (!this.zoomChangeAllowed || this.portraitOpened || !CameraUtil.isFrontCamera(this.cameraCharacteristics) || !ModeUtil.isAutoWideModeSupport(this.currentModeName)) {
            return false;
        }
        return true;
    }

    /**
     * Reads eisWideBaseRatio from the characteristics; the result is empty when the
     * characteristics or the value are missing.
     */
    private Optional<Float> getEisWideZoom() {
        SilentCameraCharacteristics silentCameraCharacteristics = this.cameraCharacteristics;
        if (silentCameraCharacteristics != null) {
            Float eisWideZoom = silentCameraCharacteristics.get(CameraCapabilityKeys.eisWideBaseRatio);
            if (eisWideZoom != null) {
                Log.debug("f", "Eis wide zoom value: " + eisWideZoom);
                return Optional.of(eisWideZoom);
            }
        }
        return Optional.empty();
    }

    /**
     * Does nothing when the range view is not a SeekBarController, so no animation runs without a
     * bar. Any pending animation is removed first, so only the latest target wins.
     */
    private void startZoomAnimation(float targetZoom, float step, int delayMillis) {
        View rangeView = getRangeView();
        if (!(rangeView instanceof SeekBarController)) {
            return;
        }
        ((SeekBarController) rangeView).setEnable(false);
        // The bar disabled just above stays off until runZoomAnimation re-enables it.
        this.zoomHandler2.removeCallbacks(this.animRunnable);
        this.animTargetZoom = targetZoom;
        this.animStep = step;
        this.zoomHandler2.postDelayed(this.animRunnable, delayMillis);
    }

    /**
     * Runs on the zoom handler thread and blocks it: it steps animCurrentZoom toward
     * animTargetZoom by animStep every 7 ms while the smooth zoom controller applies the running
     * value, then snaps to the exact target. Example: from 1.0 to 0.6 with step 0.01 takes 40
     * steps, about 280 ms.
     */
    public static void runZoomAnimation(NextGenerationZoomFunction zoomFunction2) {
        // Each run starts from currentZoomRatio, not from where an earlier animation stopped.
        zoomFunction2.animCurrentZoom = zoomFunction2.currentZoomRatio;
        Log.debug("f", "start animZoomRunnable");
        zoomFunction2.smoothZoomController.cancelZoom();
        // The controller calls back into applyAnimatedZoom and updateSmoothZoom while the loop
        // below changes animCurrentZoom.
        zoomFunction2.smoothZoomController.startSlideZoom(() -> applyAnimatedZoom(zoomFunction2), () -> updateSmoothZoom(zoomFunction2));
        try {
            // The direction is fixed once from the starting ratio; each loop stops as soon as it
            // reaches or passes the target, so the last step may overshoot by up to one animStep
            // before setZoomValue2 corrects it.
            if (zoomFunction2.currentZoomRatio > zoomFunction2.animTargetZoom) {
                // Checking isDetach lets a detach end the animation early instead of leaving the
                // handler thread sleeping.
                while (zoomFunction2.animCurrentZoom > zoomFunction2.animTargetZoom && !zoomFunction2.isDetach) {
                    zoomFunction2.animCurrentZoom = zoomFunction2.animCurrentZoom - zoomFunction2.animStep;
                    Thread.sleep(7L);
                }
            } else {
                while (zoomFunction2.animCurrentZoom < zoomFunction2.animTargetZoom && !zoomFunction2.isDetach) {
                    zoomFunction2.animCurrentZoom = zoomFunction2.animCurrentZoom + zoomFunction2.animStep;
                    Thread.sleep(7L);
                }
            }
        } catch (InterruptedException e) {
            Log.error("f", "sleep exception: " + CameraUtil.getExceptionMessage(e));
        }
        // The slide zoom is cancelled before the final value is set so the controller cannot push
        // one more intermediate ratio after the target has been applied.
        zoomFunction2.smoothZoomController.cancelZoom();
        zoomFunction2.setZoomValue2(zoomFunction2.animTargetZoom, false);
        View rangeView = zoomFunction2.getRangeView();
        // The bar is re-enabled only when zoom is allowed; startZoomAnimation disabled it so the
        // user cannot drag during the animation.
        if ((zoomFunction2.zoomSupported || zoomFunction2.isDistributedMode()) && (rangeView instanceof SeekBarController)) {
            ((SeekBarController) rangeView).setEnable(true);
        }
    }

    /**
     * Adds each value that is not already present, using float-equality, so duplicates in the
     * input are also added only once.
     */
    private static void addMissingChoices(ArrayList<ZoomChoice> arrayList, float[] ratios) {
        for (float ratio : ratios) {
            boolean isPresent = false;
            if (arrayList.size() != 0) {
                Iterator<ZoomChoice> it = arrayList.iterator();
                while (true) {
                    if (it.hasNext()) {
                        if (MathUtil.floatEqual(it.next().getZoomValue(), ratio)) {
                            isPresent = true;
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
            if (!isPresent) {
                arrayList.add(new ZoomChoice(ratio, ""));
            }
        }
    }
}
