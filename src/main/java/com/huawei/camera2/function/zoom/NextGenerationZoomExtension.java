/*
 * Drives the zoom bar and camera zoom on devices where ZoomCapabilityUtil reports next generation
 * zoom support. It keeps a per-mode ZoomBean (range, showing ratio and up to four mid stops) in
 * step with mode, resolution, frame rate, portrait, HDR and recording state. Most state changes
 * end in updateZoomRange, which reshapes the bean, refreshes the min/max and support fields, then
 * pushes the UI range and a clamped value into rangeConfiguration. Bar moves come back through the
 * value listener, are converted to real ratios and go through zoom(), which applies the crop
 * region to the preview flow and broadcasts the ratio. currentModeId, currentResolution and the
 * portrait, dual-stream and HDR flags decide which bean getZoomBean returns.
 */
package com.huawei.camera2.function.zoom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.CameraService;
import com.huawei.camera2.api.cameraservice.HwCaptureCallback;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.CaptureFlowImpl;
import com.huawei.camera2.api.internal.PreviewFlowImpl;
import com.huawei.camera2.api.internal.RangeConfigurationBuilder;
import com.huawei.camera2.api.internal.VideoFlow;
import com.huawei.camera2.api.internal.VideoPreviewFlowImpl;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.service.FaceDetectionService;
import com.huawei.camera2.api.platform.service.MenuConfigurationService;
import com.huawei.camera2.api.platform.service.OpticalZoomSwitchService;
import com.huawei.camera2.api.platform.service.ResolutionService;
import com.huawei.camera2.api.platform.service.UserActionService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.ZoomType;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.RangeConfiguration;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.impl.ConflictParam;
import com.huawei.camera2.api.plugin.mode.DynamicModeGroup;
import com.huawei.camera2.api.plugin.mode.ModeConfig;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.ZoomChoice;
import com.huawei.camera2.controller.HwCameraAdapterWrap;
import com.huawei.camera2.event.CameraEvent;
import com.huawei.camera2.event.CameraKeyEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.zoom.capbility.ZoomCapabilityUtil;
import com.huawei.camera2.function.zoom.capbility.ZoomJudgeUtil;
import com.huawei.camera2.function.zoom.controller.AutoZoomController;
import com.huawei.camera2.function.zoom.controller.RawSwitchCameraZoomController;
import com.huawei.camera2.function.zoom.controller.SmoothZoomController;
import com.huawei.camera2.function.zoom.controller.ZoomControllerFactory;
import com.huawei.camera2.function.zoom.controller.ZoomControllerInterface;
import com.huawei.camera2.ui.ZoomUtils;
import com.huawei.camera2.ui.element.SeekBarController;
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
import com.huawei.camera2.utils.SmartAssistantUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.Util;
import com.huawei.camera2.utils.ZoomQuickChoiceConfigUtil;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.greenrobot.eventbus.Subscribe;

/**
 * Zoom extension for next generation zoom capability.
 */
public class NextGenerationZoomExtension extends BaseZoomExtension {
    /**
     * Showing ratio used when smooth zoom is supported; otherwise updateBaseZoomRatio takes the
     * ratio from the current mode's bean.
     */
    private static final float DEFAULT_SHOWING_RATIO = 1f;
    /* Whether the current zoom ratio is below the main lens ratio. */
    private static boolean isInWideAngle;
    /* Sleep interval of each animated zoom step. */
    private static final long           ANIM_ZOOM_DELAY_TIME_DEFAULT = 7;
    /**
     * Passed as the second argument of SmoothZoomController.addZoomValue while animZoomRunnable
     * feeds the animated value.
     */
    private static final float          UNVALID_ZOOM_RATIO = -1;

    /* Modes whose wide angle zoom conflicts with sensor HDR. */
    private static final List<String> WIDE_ZOOM_CONFLICT_MODE_LIST = Arrays.asList(
            "com.huawei.camera2.mode.video.VideoMode",
            // for AI MAGIC SKY conflict wide zoom
            "com.huawei.camera2.mode.aimagicsky.AiMagicSkyMode"
            );

    /* Mode ids whose zoom value is reset to the range minimum when it is out of range. */
    private static final List<Integer>  MODES_NOT_SUPPORT_ZOOM = Arrays.asList(56, 57, 52, 53);

    private static final String TAG = NextGenerationZoomExtension.class.getSimpleName();
    private static final float ZOOM_1X = 1.0f;
    private static final float ZOOM_2X = 2.0f;
    private static final float ZOOM_3X = 3.0f;
    /**
     * Margin kept below the main/wide sensor switch value when slow motion recording starts below
     * it. For example, a switch value of 1.0 caps the recording range at 0.94.
     */
    private static final float WIDE_ANGLE_GAP = 0.06f;
    private static final String KEY_ZOOM_SEEK_BAR = "zoomSeekBar";
    /**
     * Last video-specific bean seen by processCaptureResult. It is compared by identity, so the
     * range is rebuilt only on the frame where that bean appears, changes or goes away. preAttach
     * clears it.
     */
    private ZoomBean specialZoomBean;

    /**
     * Preview area in pixels, taken from the sticky layout event. A detected face counts toward
     * auto wide only if its UI area is above 1% of this value.
     */
    private long previewSize;
    /**
     * Orientation in degrees after the optional 90 degree shift. Values of 90 and 270 steer front
     * auto zoom toward the wide stop; any other value steers it back to the default zoom.
     */
    private int orientation;
    /**
     * Set in init from the environment. It maps face bounds from driver coordinates to UI
     * coordinates before their area is compared with previewSize.
     */
    private Coordinate coordinateCalculator;

    private final static float SMALL_FACE_RATE = 0.01f;
    private final static int ANDROID_HW_SM_4K_VIDEO = 48;
    private final static int ANDROID_HW_SM_HIGH_FPS_VIDEO = 49;
    // judge specific video resolution, for sensor HDR
    private static HashMap<String, Integer> wideZoomConfilictResolutionMap = new HashMap<>();

    /**
     * Modes in which, when Util.isAlgoArch2() is true, leaving raw does not make the previous
     * controller zoom back to 1x and does not rewrite the persisted camera id (see
     * updateZoomController).
     */
    private static List<String> physicalCameraMode = Arrays.asList(
            "com.huawei.camera2.mode.panorama.back.BackPanoramaMode",
            "com.huawei.camera2.mode.panorama.front.FrontPanoramaMode",
            "com.huawei.camera2.mode.slowmotion.SlowMotionMode",
            "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode",
            "com.huawei.camera2.mode.syrovik.SyroVikMode",
            "com.huawei.camera2.mode.supermacro.SuperMacroMode",
            "com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode",
            "com.huawei.camera2.mode.ultrahighpixel.AIUltraPhotoMode",
            "com.huawei.camera2.mode.whiteblack.WhiteBlackVideoMode",
            "com.huawei.camera2.mode.story.StoryMode");

    static {
        // Keys have the same shape as currentResolution from resolutionCallback, with or without a
        // frame rate suffix. Values are ids in ZoomCapabilityUtil's zoom map; the bean under that
        // id bounds the range for that resolution in restoreZoomBean and updateConfilict.
        wideZoomConfilictResolutionMap.put("3840x2160", ANDROID_HW_SM_4K_VIDEO);
        wideZoomConfilictResolutionMap.put("1920x1080_60",
                ANDROID_HW_SM_HIGH_FPS_VIDEO);
    }

    /**
     * Key into the zoom map for the current mode. Id 0 is also the fallback bean id throughout. It
     * is updated on camera open, on mode change, for super camera scenes and in updateCurrentMode.
     */
    int currentModeId = 0;
    /**
     * isInitZoom is set true when the range configuration is built and cleared by the first bar
     * value change. valZoom holds the last real ratio from the bar, rounded to one decimal.
     */
    boolean isInitZoom = true;
    String valZoom;
    /**
     * Set in detach when the camera was paused while recording at 60 fps. While it is set, is60fps
     * reads the stored frame rate preference instead of asking the flow. preAttach clears it at
     * its very end.
     */
    private boolean is60FpsLastExitCamera;
    /**
     * Bar default saved when slow motion recording starts. restoreCurrentModeZoom writes it back
     * when the capture completes, fails or is cancelled.
     */
    private float slowMotionDefaultZoomValue;
    /**
     * Last real ratio converted from a bar value by the range listener.
     */
    protected float zoomValue = defaultZoomValue;
    private SmoothZoomController smoothZoomController = new SmoothZoomController(context);
    /**
     * Runs animZoomRunnable on the looper from HandlerThreadUtil, so the runnable's sleeps hold
     * that looper's thread for the whole animation.
     */
    private Handler animZoomHandler = new Handler(HandlerThreadUtil.getLooper());
    /**
     * Shared between animZoom, which sets the target and step before posting, and
     * animZoomRunnable, which walks animZoomValue from the current ratio toward targetAnimZoom.
     */
    private float animZoomValue;
    private float animZoomStep;
    private float targetAnimZoom;
    /**
     * Recomputed in preAttach from whether a bokeh value is stored. While it is false, front
     * BeautyMode swaps to bean id 16, optical beauty beans gain the optical stop, and front auto
     * wide is allowed.
     */
    private boolean isCurrentPortraitOpened = true;
    /**
     * True while portrait blur is on. The front camera then gets the unsupported bean, and
     * VideoMode on optical devices uses the wide aperture video bean. detach clears it.
     */
    private boolean isDualStreamOpened = false;
    private boolean isVirtualApertureWhiteBlackSupported = false;
    /**
     * Mirrors the TWO_PICTURES feature value. isTwoPictureCaptureOn below is the string the
     * pre-capture handler sends; setTwoPicturesParameter makes it "on" only in photo or beauty
     * mode at 1x.
     */
    private boolean isTwoPicturesOn = false;
    private String isTwoPictureCaptureOn = "off";
    /**
     * Set by the front_hdr listener for the conflict modes on the back camera. While it is true,
     * updateConfilict drops the part of the range below 1x, and video resolution changes are
     * ignored.
     */
    private boolean isSenSorHdrOpened;
    /**
     * Delay before message 1 is handled after a bar change. Each change removes the pending
     * message and restarts the delay.
     */
    private static final int DELAY_MILLIS = 1000;
    /**
     * Delay before an orientation-triggered auto zoom animation starts.
     */
    private static final int ORI_SET_ZOOM_VALUE_DELAY = 100;

    /**
     * Last resolution reported after a resolution change; empty until the first report. It is used
     * to build the video map key and to look up resolution conflicts.
     */
    private String currentResolution = "";

    NextGenerationZoomExtension(FunctionConfiguration configuration, ZoomRatioPersister persister) {
        super(configuration, persister);
    }

    /**
     * Builds the extension for a caller that also hands over its bundle context and the super zoom
     * toast manager. The context is taken from the environment on init and this extension shows no
     * super zoom toast, so neither is kept.
     */
    NextGenerationZoomExtension(Context bundleContext, FunctionConfiguration configuration,
                                ZoomRatioPersister persister, SuperZoomToastManager toastManager) {
        this(configuration, persister);
    }

    /**
     * Sets the zoom range of the super camera scene whose mode id is given, as for a mode change.
     *
     * @param modeId the zoom mode id of the scene
     */
    protected void updateZoomRangeForSuperCamera(int modeId) {
        // The id is set first because getZoomBean(int) and the range code below read
        // currentModeId.
        currentModeId = modeId;
        updateZoomRange(getZoomBean(modeId), currentModeName, false, true);
    }

    /**
     * Adds the given zoom values to the choice list.
     */
    private void addZoomChoices(List<ZoomChoice> zoomBarChoicesRatio, float... predefine) {
        // A null list or null varargs leaves the list unchanged.
        if (zoomBarChoicesRatio == null || predefine == null) {
            return;
        }
        for (float val : predefine) {
            zoomBarChoicesRatio.add(new ZoomChoice(val, ""));
        }
    }

    private static final int BEAN_MID_LENGTH = 2;

    private static final int MID_LENGTH = 4;

    private static final float NORMAL_LENS_ZOOM_VALUE = 1.0f;

    private static final float CONSTANT_VALUE_1 = 1f;

    private static final int ARRAY_INDEX_0 = 0;

    private static final int ARRAY_INDEX_1 = 1;

    private static final int ARRAY_INDEX_2 = 2;

    private static final int ARRAY_INDEX_3 = 3;

    /**
     * Three quick choices: the bean min and max as UI values, with a fixed 2x between them.
     */
    private List<ZoomChoice> generateMonoVideoModeChoices(ZoomBean zoomBean) {
        List<ZoomChoice> ratioList = new ArrayList<>();
        ratioList.add(new ZoomChoice(ZoomUtils.getUiValueFromReal(zoomBean.getMin(), zoomBean.getShowingRatio()), ""));
        ratioList.add(new ZoomChoice(ZOOM_2X, ""));
        ratioList.add(new ZoomChoice(ZoomUtils.getUiValueFromReal(zoomBean.getMax(), zoomBean.getShowingRatio()), ""));
        return ratioList;
    }

    /**
     * Returns whichever bean has the larger minimum, or the only non-null one. For example, mins
     * of 0.6 and 1.0 give the 1.0 bean. The other bean's max and mids are not merged.
     */
    private ZoomBean getBeanInterSection(ZoomBean bean1, ZoomBean bean2) {
        if (bean1 != null && bean2 != null) {
            return bean1.getMin() < bean2.getMin() ? bean2 : bean1;
        } else if (bean1 != null) {
            return bean1;
        } else if (bean2 != null) {
            return bean2;
        } else {
            return null;
        }
    }

    /**
     * Auto wide is skipped only when the device keeps front zoom fixed and a capture is being
     * processed. captureProcessCallBack runs handleFrontAutoZoom once the capture finishes.
     */
    private boolean shouldIgnoreFrontAutoWide() {
        boolean self = false;
        Mode.CaptureFlow captureFlow = mode.getCaptureFlow();
        if (captureFlow instanceof CaptureFlowImpl) {
            self = ((CaptureFlowImpl) captureFlow).isInCaptureProcessing();
        }
        if (self) {
            Log.info(TAG, "isInCaptureProcessing is true, ignore auto wide");
        }
        return CameraUtilHelper.isSupportedNoAutoChangeFrontZoom(characteristics) && self;
    }

    @Override
    public void handlePortraitBlurChanged(String value, int portraitType) {
        boolean open = "on".equals(value);

        if (!open && ZoomCapabilityUtil.isOpticalZoomSupport()) {
            isDualStreamOpened = false;
            updateZoomRange(getZoomBean(currentModeId), currentModeName, false, true);
        } else if (open) {
            isDualStreamOpened = true;
            if (CameraUtil.isFrontCamera(characteristics)) {
                updateZoomRange(getUnSupportZoomBean(), currentModeName, false, true);
            } else {
                updateZoomRange(getZoomBean(CameraSceneModeUtil.getWideApertureVideoTag()),
                        currentModeName, false, true);
            }
        } else {
            if (CameraUtil.isFrontCamera(characteristics)) {
                isDualStreamOpened = false;
                updateZoomRange(getZoomBean(currentModeId), currentModeName, false, true);
            }
            Log.debug(TAG, "handlePortraitBlurChanged Ignore this case.");
        }
    }

    /**
     * Bean of type UNSUPPORTED with a zero range and zero mids. Once applied, isZoomSupport turns
     * isZoomSupported off and picks the unsupported toast resource for the mode.
     */
    private ZoomBean getUnSupportZoomBean() {
        return new ZoomBean.Builder(ZoomType.UNSUPPORTED, characteristics)
                .range(new float[] {0.0f, 0.0f}).showingRatio(NORMAL_LENS_ZOOM_VALUE)
                .rawMids(new float[] {0.0f, 0.0f, 0.0f, 0.0f}).build();
    }

    @Nullable
    private View getConfigurationView() {
        View tempView = null;
        if (rangeConfiguration != null) {
            tempView = rangeConfiguration.getView();
        }
        return tempView;
    }

    @Override
    public void handlePortraitModeChanged(@NonNull String value, int portraitType) {
        boolean open = "on".equals(value);

        boolean front = CameraUtil.isFrontCamera(characteristics);
        if (front) {
            if (open) {
                isCurrentPortraitOpened = true;
                restoreZoomBean();
            } else {
                isCurrentPortraitOpened = false;
                ZoomBean bean = getZoomBean(16);
                if (bean == null) {
                    return;
                }
                updateZoomRange(bean, currentModeName, false, true);
            }
        } else if (!open && ZoomCapabilityUtil.isOpticalZoomSupport()) {
            // The optical zoom is parsed from its string form. A value that fails to parse is
            // logged, and the range stays as it was.
            try {
                ZoomBean bean = getZoomBean(currentModeId);
                isCurrentPortraitOpened = false;

                if (bean != null) {
                    Log.debug(TAG, "handlePortraitModeChanged");
                    updateZoomRange(getZoomBeanAddOptical(
                            Float.valueOf(ZoomCapabilityUtil.getOpticalZoom().toString()),
                            bean), currentModeName, false, true);
                }
            } catch (NumberFormatException e) {
                Log.error(TAG, "Float parse exception " + e.getMessage());
            }
        } else if (open) {
            isCurrentPortraitOpened = true;
            restoreZoomBean();
        } else {
            Log.debug(TAG, "handlePortraitModeChanged Ignore this case.");
        }
    }

    /**
     * Drops one stop from the mids when it lies above defaultZoomValue; otherwise the bean is
     * returned unchanged. processCaptureResult uses it for 60 fps when no video-specific beans
     * exist.
     */
    ZoomBean getZoomBeanRemoveTele(ZoomBean zoominfo) {
        if (zoominfo == null) {
            return null;
        }

        float[] mid = new float[MID_LENGTH];

        // Optical modes keep mids[0] and, when mids[1] exceeds the default, drop it. For example,
        // [a, b, c, d] becomes [a, c, d, 0].
        if (ZoomCapabilityUtil.isOpticalZoomSupport()
                && ZoomModeData.getModeSupportOpticalZoomList().contains(currentModeName)) {
            mid[ARRAY_INDEX_0] = zoominfo.getMids()[ARRAY_INDEX_0];
            if (zoominfo.getMids()[ARRAY_INDEX_1] > defaultZoomValue) {
                for (int i = 1; i < MID_LENGTH - 1; i++) {
                    mid[i] = zoominfo.getMids()[i + 1];
                }
                return new ZoomBean.Builder(zoominfo.getZoomType(), characteristics)
                        .range(new float[] {zoominfo.getMin(), zoominfo.getMax()})
                        .showingRatio(zoominfo.getShowingRatio()).rawMids(mid)
                .isSmoothZoomSceneSupport(zoominfo.isSmoothZoomSceneSupport()).build();
            }
        } else if (zoominfo.getMids()[ARRAY_INDEX_0] > defaultZoomValue) {
            // Other modes drop mids[0] when it exceeds the default and shift the rest down. For
            // example, [a, b, c, d] becomes [b, c, d, 0].
            for (int i = 0; i < MID_LENGTH - 1; i++) {
                mid[i] = zoominfo.getMids()[i + 1];
            }
            return new ZoomBean.Builder(zoominfo.getZoomType(), characteristics)
                    .range(new float[] {zoominfo.getMin(), zoominfo.getMax()})
                    .showingRatio(zoominfo.getShowingRatio()).rawMids(mid)
                    .isSmoothZoomSceneSupport(zoominfo.isSmoothZoomSceneSupport()).build();
        }

        return zoominfo;
    }

    /**
     * Returns null when the range configuration has no view or its view is not a
     * SeekBarController, so every caller must check the result.
     */
    @Nullable
    private SeekBarController getSeekBarController() {
        View configurationView = getConfigurationView();
        SeekBarController seekBarController = null;
        // consider the case that seekBarController is null
        if (configurationView instanceof SeekBarController) {
            seekBarController = (SeekBarController) configurationView;
        }

        Log.debug(TAG, "updateZoomRange, seekBarController = {}", seekBarController);
        if (seekBarController == null) {
            Log.error(TAG, "updateZoomRange:seekBarController is null!");
        }
        return seekBarController;
    }

    @Override
    public void onCameraOpened(@NonNull SilentCameraCharacteristics characteristics) {
        Log.debug(TAG, "onCameraOpened()");
        super.onCameraOpened(characteristics);
        if (!isAvailable(characteristics)) {
            return;
        }
        this.isVirtualApertureWhiteBlackSupported = CameraUtil.isVirtualApertureWhiteBlackSupported(characteristics);
        ZoomCapabilityUtil.init(characteristics);

        // Bean 0 is the base map entry. Its max seeds cameraMaxZoom before any mode bean is
        // applied.
        ZoomBean zoomBean = ZoomCapabilityUtil.getZoomMap().get(0);
        cameraMaxZoom = zoomBean != null ? zoomBean.getMax() : 0f;

        int currentCameraType = CameraUtil.getCurrentCameraType(characteristics);
        int cameraEntryType = ActivityUtil.getCameraEntryType((Activity) context);
        boolean isFrontCamera = (currentCameraType == 1);
        String defaultModeName = PreferencesUtil.getDefaultMode(isFrontCamera, cameraEntryType);
        String persistMode = PreferencesUtil.readPersistMode(cameraEntryType, defaultModeName);

        Log.info(TAG, "onCameraOpened defaultMode = " + defaultModeName + " persistMode = " + persistMode);
        Integer persistModeId = CameraSceneModeUtil.getSceneModeMap().get(persistMode);
        Integer defaultModeId = CameraSceneModeUtil.getSceneModeMap().get(defaultModeName);

        // The persisted mode is used only if it has a bean. If a persisted id exists without a
        // bean, the default mode is not tried and currentModeId keeps its value.
        if (null != persistModeId) {
            if (getZoomBean(persistModeId) != null) {
                currentModeId = persistModeId;
            }
        } else if (null != defaultModeId) {
            if (getZoomBean(defaultModeId) != null) {
                currentModeId = defaultModeId;
            }
        } else {
            Log.debug(TAG, "Ignore this case.");
        }

        // On each open, the bar refreshes its value and is hidden.
        if (rangeConfiguration != null) {
            rangeConfiguration.refreshValue();
            rangeConfiguration.setVisible(false);
        }
    }

    /**
     * A target mode with no zoom type id keeps the previous currentModeId.
     */
    private void updateCurrentMode(String targetMode) {
        Integer id = processCurrentModeZoomTypeId(targetMode);
        if (id != null) {
            currentModeId = id;
        }
    }

    @Override
    protected float getValidZoomInCurrentMode(float zoom) {

        // if current mode don't support bar except some edge value. if exceed it will reset to min value
        if (MODES_NOT_SUPPORT_ZOOM.contains(currentModeId)) {
            ZoomBean bean = getZoomBean(currentModeId);
            if (bean != null && (bean.getMin() > zoom || bean.getMax() < zoom)) {
                return bean.getMin();
            }
        }

        DynamicModeGroup dynamicModeGroup = mode.getDynamicModeGroup();
        if (dynamicModeGroup != null) {
            ModeConfig.ZoomRatio zoomRatio = dynamicModeGroup.getCurrent().getTargetZoom();
            ZoomBean bean = getZoomBean(currentModeId);
            if (bean != null && zoomRatio == ModeConfig.ZoomRatio.MIN_RATIO) {
                return bean.getMin();
            }
        }

        return zoom;
    }

    /**
     * Fallback range that updateRangeConfiguration keeps when zoom is unsupported; both ends start
     * at the validated 1x. In the two ultra high pixel modes, the sensor switch value replaces it
     * when mids are configured per scene, and on the front camera showRatio times 1x wins.
     */
    private float[] getZoomRange(String targetMode) {
        float min = getValidZoomInCurrentMode(NORMAL_LENS_ZOOM_VALUE);
        float max = getValidZoomInCurrentMode(NORMAL_LENS_ZOOM_VALUE);

        if ("com.huawei.camera2.mode.ultrahighpixel.UltraHighPixelMode".equals(targetMode)
                || "com.huawei.camera2.mode.ultrahighpixel.AIUltraPhotoMode".equals(targetMode)) {
            if (ZoomCapabilityUtil.isZoomMidConfigByScene(characteristics)) {
                min = getValidZoomInCurrentMode(ZoomCapabilityUtil.getMainAndWideSensorChangedValue());
                max = getValidZoomInCurrentMode(ZoomCapabilityUtil.getMainAndWideSensorChangedValue());
            }
            if (CameraUtil.isFrontCamera(characteristics)) {
                min = getValidZoomInCurrentMode(showRatio * NORMAL_LENS_ZOOM_VALUE);
                max = getValidZoomInCurrentMode(showRatio * NORMAL_LENS_ZOOM_VALUE);
            }
        }
        return new float[] {min, max};
    }

    /**
     * An unparsable bar string returns 0, which zoom() then ignores. When raw disables zoom and
     * the value equals uiMinZoom, the real camera minimum is returned directly instead of a
     * converted value.
     */
    private float getRealValueFromUi(String ratio) {
        float value;
        try {
            value = Float.parseFloat(ratio);
        } catch (NumberFormatException e) {
            Log.error(TAG, "String to Float exception: " + CameraUtil.getExceptionMessage(e));
            return 0;
        }

        if (zoomConflictManager.isZoomDisabledDueToRaw() && MathUtil.floatEqual(value, uiMinZoom)) {
            return cameraMinZoom;
        }

        return ZoomUtils.getRealValueFromUi(value, showRatio, getZoomBean(currentModeId));
    }

    /**
     * Unsupported and lossy-only beans are returned unchanged. Otherwise mids [a, b, c, d] become
     * [optical, c, d, 0], and the range keeps its min.
     */
    private ZoomBean getZoomBeanAddOptical(float opticalZoom, ZoomBean zoomBean) {

        if (zoomBean.getZoomType() == ZoomType.UNSUPPORTED
                || zoomBean.getZoomType() == ZoomType.LOSSY_ONLY) {
            return zoomBean;
        }

        float[] mid = new float[MID_LENGTH];
        float max = zoomBean.getMax();
        // For APERTURE_LOSSLESS, an optical ratio above the max raises the max to that ratio
        // converted to a real value.
        if (zoomBean.getZoomType() == ZoomType.APERTURE_LOSSLESS && opticalZoom > max) {
            max = ZoomUtils.getRealValueFromUi(opticalZoom, showRatio,
                    getZoomBean(currentModeId));
        }

        // the optical zoom becomes the first mid, the rest shift by one
        mid[ARRAY_INDEX_0] = opticalZoom;
        for (int i = 1; i < MID_LENGTH - 1; i++) {
            mid[i] = zoomBean.getMids()[i + ARRAY_INDEX_1];
        }

        return new ZoomBean.Builder(zoomBean.getZoomType(), characteristics)
                .range(new float[] {zoomBean.getMin(), max})
                .showingRatio(zoomBean.getShowingRatio()).rawMids(mid)
                .isSmoothZoomSceneSupport(zoomBean.isSmoothZoomSceneSupport()).build();
    }

    /**
     * Rebuilds the capability zoom map and, if base bean 0 exists, refreshes cameraMaxZoom from
     * it.
     */
    private void initZoomMap(SilentCameraCharacteristics silentCameraCharacteristics,
            boolean isSmoothZoomEnable) {
        ZoomCapabilityUtil.initZoomMap(silentCameraCharacteristics, isSmoothZoomEnable);
        // Init zoom map
        ZoomBean zoomBean = ZoomCapabilityUtil.getZoomMap().get(0);
        if (zoomBean != null) {
            cameraMaxZoom = zoomBean.getMax();
        }
    }


    /**
     * Used only for its side effects. Every bean that passes through getZoomBean(ZoomBean, String)
     * rewrites these three fields, and setZoomValue and getRealValueFromUi later clamp against
     * them.
     */
    private void getMinMaxValue(ZoomBean zoomBean) {
        uiMinZoom = ZoomUtils.getUiValueFromReal(zoomBean.getMin(), zoomBean.getShowingRatio(), zoomBean);
        cameraMinZoom = zoomBean.getMin();
        cameraMaxZoom = zoomBean.getMax();
        Log.debug(TAG,
                       "cameraMinZoom: " + cameraMinZoom + " cameraMaxZoom: " + cameraMaxZoom + " uiMinZoom: " + uiMinZoom
                               + " currentModeId: " + currentModeId);
    }

    /**
     * True only when showRatio is 1, the smart assistant status does not match the masked value,
     * back wide zoom is valid, and the old ratio is in [1.0, 1.05). For example, 1.03 resets to
     * 1.0, while 1.05 and 0.9 are kept.
     */
    private boolean isResetCurrentZoomRatio(float oldZoomRatio) {
        if (!MathUtil.floatEqual(showRatio, 1.0f)) {
            return false;
        }
        if ((SmartAssistantUtil.actionNameToStatus(
                PreferencesUtil.readSmartAssistantAction((Activity) context)) & 0x00FF0000) == 0x00040000) {
            // Smart scene detection has been triggered, keep the zoom ratio.
            return false;
        }
        if (!ZoomCapabilityUtil.isValidBackWideZoom()) {
            return false;
        }
        if (oldZoomRatio >= 1.05f || oldZoomRatio < 1.0f) {
            return false;
        }
        return true;
    }

    /**
     * Resets the current zoom ratio to 1x when it is slightly above 1x on a device with back wide zoom.
     *
     * @param oldZoomRatio the zoom ratio before reset
     */
    @Override
    protected void resetCurrentZoomRatioForBackWide(float oldZoomRatio) {

        if (isResetCurrentZoomRatio(oldZoomRatio)) {
            Log.debug(TAG, "resetCurrentZoomRatio oldZoomRatio = " + oldZoomRatio
                    + "; newZoomRatio = " + NORMAL_LENS_ZOOM_VALUE);
            currentZoomRatio = NORMAL_LENS_ZOOM_VALUE;
        }
    }

    /**
     * Returns true once, on the first frame whose video bean differs from the remembered one, and
     * remembers it. The same bean on later frames returns false.
     */
    private boolean firstFrameInSpecialScene() {
        ZoomBean zoomBean = ZoomCapabilityUtil.getVideoZoomBean(currentModeId, getVideoMapKey());
        if (zoomBean == null || zoomBean == specialZoomBean) {
            return false;
        }
        specialZoomBean = zoomBean;
        return true;
    }

    /**
     * Returns true once, on the first frame with no video bean after one was remembered, and
     * forgets it.
     */
    private boolean firstFrameNotInSpecialScene() {
        ZoomBean zoomBean = ZoomCapabilityUtil.getVideoZoomBean(currentModeId, getVideoMapKey());
        if (zoomBean != null || specialZoomBean == null) {
            return false;
        }
        specialZoomBean = null;
        return true;
    }

    /**
     * Only video preview flows can report 60 fps. After a 60 fps exit, the stored frame rate
     * decides, and only the string "60" counts.
     */
    private boolean is60fps() {
        Mode.CaptureFlow previewFlow = mode.getPreviewFlow();
        if (previewFlow instanceof VideoPreviewFlowImpl) {
            if (is60FpsLastExitCamera) {
                String frameRate = PreferencesUtil.readString(
                        "persist_forever",
                        "video_fps_extension",
                        3,
                        48,
                        "");
                return "60".equals(frameRate);
            }
            return ((VideoPreviewFlowImpl) previewFlow).is60FpsVideo();
        }
        return false;
    }

    /**
     * Dynamic frame rate selects the "_0" suffix in getVideoMapKey; non-video flows report false.
     */
    private boolean isDynamicFps() {
        Mode.CaptureFlow previewFlow = mode.getPreviewFlow();
        if (previewFlow instanceof VideoPreviewFlowImpl) {
            return ((VideoPreviewFlowImpl) previewFlow).isDynamicFps();
        }
        return false;
    }

    /**
     * Front BeautyMode without portrait forces bean id 16. The two dual-video modes use the
     * extended front/back or dual back beans when extended dual video zoom is supported. All other
     * cases go through getZoomBean(int).
     */
    private ZoomBean getZoomBeanByModeId(String targetMode, int modeId) {
        if (targetMode.equals("com.huawei.camera2.mode.beauty.BeautyMode")
                && CameraUtil.isFrontCamera(characteristics)
                && !isCurrentPortraitOpened) {
            return getZoomBean(16);
        }

        if (ModeUtil.isIxdeZoModeWithFrontBackCamera(targetMode)
                && ZoomCapabilityUtil.isExtDualVideoZoomSupport()) {
            return ZoomCapabilityUtil.getExtZoomBeanForFrontBack();
        } else if ("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode".equals(targetMode)
                && ZoomCapabilityUtil.isExtDualVideoZoomSupport()) {
            return ZoomCapabilityUtil.getExtZoomBeanForDualBack();
        }

        return getZoomBean(modeId);
    }

    /**
     * Lifts the minimum to min and zeroes any of the first three mids below it; mid[3] stays 0.
     * For example, min 1.0 with a range of 0.6 to 10 and mids [0.6, 2, 5] gives a range of 1 to 10
     * and mids [0, 2, 5, 0]. A max below min becomes min.
     */
    private ZoomBean getZoomBeanExcludeWideAngle(float min, ZoomBean zoomBean) {
        if (zoomBean.getMin() < min) {
            float[] mid = new float[BEAN_MID_LENGTH + 2];
            float max = zoomBean.getMax() < min ? min : zoomBean.getMax();
            for (int i = 0; i < MID_LENGTH - 1; i++) {
                // if zoom bar mid value less than wide angle
                // will set to zero
                if (zoomBean.getMids()[i] < min) {
                    mid[i] = 0.0f;
                } else {
                    mid[i] = zoomBean.getMids()[i];
                }
            }
            return new ZoomBean.Builder(zoomBean.getZoomType(), characteristics).range(new float[] {min, max})
                    .showingRatio(zoomBean.getShowingRatio()).rawMids(mid)
                    .isSmoothZoomSceneSupport(zoomBean.isSmoothZoomSceneSupport()).build();
        }
        return zoomBean;
    }

    /**
     * Slow motion 2 devices keep the bean as is. Otherwise the recording range is split at the
     * main/wide sensor switch value, on the side where the current ratio sits, so recording cannot
     * cross the switch.
     */
    private ZoomBean getRecordingSlowMotionZoomBean(ZoomBean zoomBean) {
        if (CameraUtil.isSlowMotion2Support(CameraUtil.getBackCameraCharacteristics())) {
            Log.debug(TAG, "getRecordingSlowMotionZoomBean: ");
            return zoomBean;
        }
        if (zoomBean == null) {
            return null;
        }
        float max = zoomBean.getMax();
        float min = zoomBean.getMin();
        float[] mid = new float[MID_LENGTH];
        float sensorChangedValue = ZoomCapabilityUtil.getMainAndWideSensorChangedValue();
        ZoomType type;
        if (currentZoomRatio < sensorChangedValue) {
            // recording below the main lens: the range ends just before the sensor switch value
            max = sensorChangedValue - WIDE_ANGLE_GAP;
            mid[ARRAY_INDEX_0] = max;
            type = ZoomType.APERTURE_LOSSLESS;
        } else {
            boolean hasMidAboveSensorChange = false;
            int count = 0;
            // Mids above the switch value are packed to the front in order. For example, switch
            // 1.0 and mids [0.6, 2, 5, 0] give [2, 5, 0, 0] with LOSSY_AND_LOSSLESS. No mid above
            // the switch gives LOSSY_ONLY, and the min becomes the switch value.
            for (float value : zoomBean.getMids()) {
                if (value > sensorChangedValue) {
                    mid[count] = value;
                    count++;
                    hasMidAboveSensorChange = true;
                }
            }
            type = hasMidAboveSensorChange
                    ? ZoomType.LOSSY_AND_LOSSLESS : ZoomType.LOSSY_ONLY;
            min = sensorChangedValue;
        }
        return new ZoomBean.Builder(type, characteristics).range(new float[] {min, max})
                .showingRatio(zoomBean.getShowingRatio()).rawMids(mid)
                .isSmoothZoomSceneSupport(zoomBean.isSmoothZoomSceneSupport()).build();
    }

    /**
     * Marks the flow as capturing. In SlowMotionMode it narrows the bar to the recording bean,
     * after keeping the bar default so that restoreCurrentModeZoom can put it back.
     */
    private void handleCaptureStart() {
        Log.info(TAG, "flowCaptureProcessCallBack onCaptureProcessStarted");
        isFlowCapturing = true;

        if ("com.huawei.camera2.mode.slowmotion.SlowMotionMode".equals(currentModeName)) {
            ZoomBean zoomBean = getZoomBean(currentModeId);
            ZoomBean slowMotionZoombean = getRecordingSlowMotionZoomBean(zoomBean);
            if (slowMotionZoombean != null) {
                Log.debug(TAG,
                        "updateZoom min = " + slowMotionZoombean.getMin() + ", max = "
                                + slowMotionZoombean.getMax() + ", mid[0] = "
                                + slowMotionZoombean.getMids()[0] + ", mid[1] = "
                                + slowMotionZoombean.getMids()[1] + ", mid[2] = "
                                + slowMotionZoombean.getMids()[2] + ", value = "
                                + rangeConfiguration.getValue() + ", ShowingRatio = "
                                + slowMotionZoombean.getShowingRatio());

                // If the default is not a number, the value kept from an earlier recording stays
                // and is used in the check below.
                try {
                    slowMotionDefaultZoomValue = Float
                            .parseFloat(rangeConfiguration.getDefaultValue());
                } catch (NumberFormatException e) {
                    Log.error(TAG, "float parse exception " + e.getMessage());
                }
                // A default outside the recording range would leave the bar outside it, so it is
                // moved to the range minimum as a UI value.
                if (slowMotionDefaultZoomValue < ZoomUtils.getUiValueFromReal(
                        slowMotionZoombean.getMin(), slowMotionZoombean.getShowingRatio(),
                        slowMotionZoombean)
                        || slowMotionDefaultZoomValue > ZoomUtils.getUiValueFromReal(
                                slowMotionZoombean.getMax(),
                                slowMotionZoombean.getShowingRatio(), slowMotionZoombean)) {
                    rangeConfiguration.changeDefaultValue(
                            String.valueOf(ZoomUtils.getUiValueFromReal(slowMotionZoombean.getMin(),
                                    slowMotionZoombean.getShowingRatio(), slowMotionZoombean)));
                }
                // The step scales with the recording span. For example, a span of 0.34 with a step
                // dimension of 0.01 gives 0.0034.
                float slow = slowMotionZoombean.getMax() - slowMotionZoombean.getMin();
                zoomStep = slow
                        * AppUtil.getFloatValue(R.dimen.zoom_seek_bar_step_value);

                // The first recording mid is passed as a raw value, while min and max go through
                // the UI conversion. The final update() call applies the change.
                rangeConfiguration.update(
                        String.valueOf(ZoomUtils.getUiValueFromReal(slowMotionZoombean.getMin(),
                                slowMotionZoombean.getShowingRatio(), slowMotionZoombean)),
                        String.valueOf(slowMotionZoombean.getMids()[0]),
                        String.valueOf(ZoomUtils.getUiValueFromReal(slowMotionZoombean.getMax(),
                                slowMotionZoombean.getShowingRatio(), slowMotionZoombean)),
                        String.valueOf(zoomStep));
                rangeConfiguration.update();
            }
        }
    }

    private void handleFlashConflictWhenRawOn() {
        if (zoomController == null) {
            return;
        }

        if (zoomController instanceof RawSwitchCameraZoomController) {
            String rawSwitchCameraId = ((RawSwitchCameraZoomController) zoomController).getCameraId(getUiValue());
            if (StringUtil.isEmptyString(rawSwitchCameraId)) {
                return;
            }

            boolean isFlashSupport = HwCameraAdapterWrap.getCameraAbility()
                    .getCameraCharacteristics(rawSwitchCameraId).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            Log.debug(TAG, "switch cameraId flash isAvailable = " + isFlashSupport);
            if (!isFlashSupport) {
                uiService.setConflictParam(FeatureId.FLASH, new ConflictParam().hide().disable(),
                        FeatureId.ZOOM);
                uiService.setConflictParam(FeatureId.FLASH_ASSIST_FOCUS, new ConflictParam().hide().disable(),
                        FeatureId.ZOOM);
            }
        }
    }

    /**
     * Empty when characteristics are missing or the EIS wide base ratio key is absent.
     */
    private Optional<Float> getEisWideZoomValue() {
        if (characteristics != null) {
            Float eisWideBaseRatio = characteristics.get(CameraCharacteristicsEx.HUAWEI_EIS_WIDE_BASE_RATIO);
            if (eisWideBaseRatio != null) {
                Log.debug(TAG, "Eis wide zoom value: " + eisWideBaseRatio);
                return Optional.of(eisWideBaseRatio);
            }
        }
        return Optional.empty();
    }

    @Override
    protected float getBackWideZoomValue(){
        if (!CameraUtil.isFrontCamera(characteristics)
                && ("com.huawei.camera2.mode.video.VideoMode".equals(currentModeName)
                || "com.huawei.camera2.mode.round.RoundVideoMode".equals(currentModeName)
                || "com.huawei.camera2.mode.provideo.ProVideoMode".equals(currentModeName))) {
            Optional<Float> eisWideBaseRatio = getEisWideZoomValue();
            if (eisWideBaseRatio.isPresent()) {
                return ZoomCapabilityUtil.getMainAndWideSensorChangedValue() * eisWideBaseRatio.get();
            }
        }
        ZoomBean zoomBean = getZoomBean(currentModeId);
        if(zoomBean == null) {
            zoomBean = ZoomCapabilityUtil.getZoomMap().get(0);
        }

        float zoomRatio = (zoomBean == null) ? 1f : zoomBean.getMin();
        return zoomRatio;
    }

    /**
     * These beauty modes and the aperture modes below build their quick choices from the base bean
     * in getDefaultChoiceRatioList.
     */
    private boolean isBeautyRelatedMode() {
        return currentModeName.equals("com.huawei.camera2.mode.beauty.BeautyMode")
                || currentModeName.equals("com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode")
                || currentModeName.equals("com.huawei.camera2.mode.beauty.SmartBeautyMode");
    }

    private boolean isApertureRelatedMode() {
        return currentModeName.equals("com.huawei.camera2.mode.aperturephoto.AperturePhotoMode")
                || currentModeName.equals("com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode")
                || currentModeName.equals("com.huawei.camera2.mode.aperturephoto.SmartAperturePhotoMode")
                || currentModeName.equals("com.huawei.camera2.mode.aperturevideo.ApertureVideoMode");
    }

    /**
     * Adds the mids in reverse index order, mids[2] first. A mid of 0 still yields a 0 choice.
     */
    private List<ZoomChoice> getDefaultRatioList(ZoomBean zoomBean) {
        List<ZoomChoice> zoomChoices = new ArrayList<>();

        zoomChoices.add(new ZoomChoice(zoomBean.getMids()[ARRAY_INDEX_2], ""));

        zoomChoices.add(new ZoomChoice(zoomBean.getMids()[ARRAY_INDEX_1], ""));

        zoomChoices.add(new ZoomChoice(zoomBean.getMids()[ARRAY_INDEX_0], ""));

        return zoomChoices;
    }

    @Override
    public void preAttach(@NonNull Mode parent) {
        specialZoomBean = null;
        isSenSorHdrOpened = false;
        isCurrentPortraitOpened = PreferencesUtil.readBokenValue(null) != null;
        if (platformService != null) {
            platformService.bindExecutor(OpticalZoomSwitchService.class, opticalZoomService);
            ResolutionService service = platformService
                    .getService(ResolutionService.class);
            if (service != null) {
                service.addResolutionCallback(resolutionCallback);
            }
            FaceDetectionService faceDetectionService =
                    platformService.getService(
                            FaceDetectionService.class);
            if (faceDetectionService != null) {
                faceDetectionService.addFaceDetectionChangedCallback(faceDetectionChangedCallback);
            }
        }

        if (menuConfigurationService != null) {
            menuConfigurationService
                    .addMenuConfigurationListener(mWideConflictListener,
                            new String[] {"front_hdr", "video_resolution_extension"});
        }

        if (context instanceof Activity) {
            currentCropRegion = PreferencesUtil.readCropRegion((Activity) context);
        }
        if (currentCropRegion != null) {
            Log.debug(TAG, "currentCropRegion = " + currentCropRegion.toString());
        } else {
            Log.debug(TAG, "currentCropRegion = null");
        }
        // The controller is rebuilt first so that special values and raw state match this mode,
        // with no preview update yet.
        updateZoomController(parent, cameraService, ModeUtil.isRawOpened(parent.getModeName()), false);
        updateCurrentMode(currentModeName);
        // Called only for its side effects. It recomputes cameraMin/Max, uiMinZoom, zoomStep and
        // isZoomSupported for the current mode before super.preAttach; the returned bean is
        // dropped.
        getZoomBean(getZoomBean(currentModeId), currentModeName);
        super.preAttach(parent);

        boolean front = CameraUtil.isFrontCamera(characteristics);
        // A stored portrait blur in VideoMode is reapplied through the same path as a live change.
        if ("com.huawei.camera2.mode.video.VideoMode".equals(currentModeName)
                && "on".equals(PreferencesUtil
                        .readPortraitBlurStatus(front, context, "off"))) {
            Log.debug(TAG, "handle PortraitBlurStatus");
            handlePortraitBlurChanged("on", 2);
        }

        // Modes other than VideoMode get their bean applied here with isZoomSupportCheck false.
        if (!"com.huawei.camera2.mode.video.VideoMode".equals(currentModeName)) {
            processCurrentModeZoomType(currentModeName);
        }

        // Cleared only after the range work above, so is60fps during this attach still uses a 60
        // fps exit.
        is60FpsLastExitCamera = false;
    }

    @Override
    public void attach(@NonNull Mode parent) {
        super.attach(parent);

        // For video flows, every completed preview frame runs processCaptureResult, and the flow
        // callback adjusts the range around recording.
        if (parent.getCaptureFlow() instanceof VideoFlow) {
            Mode.CaptureFlow flow = parent.getCaptureFlow();
            flow.addCaptureProcessCallback(flowCaptureProcessCallBack);
            parent.getPreviewFlow().addCaptureCallback(
                    new HwCaptureCallback(0) {
                        @Override
                        public void onCaptureCompleted(@NonNull CameraCaptureSession session,
                                @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {

                            processCaptureResult();
                        }
                    });
        }

        // Devices that keep front zoom fixed during capture rerun front auto zoom when a capture
        // process finishes.
        if (CameraUtilHelper.isSupportedNoAutoChangeFrontZoom(characteristics)) {
            parent.getCaptureFlow().addCaptureProcessCallback(captureProcessCallBack);
        }

        // Each value change of the two pictures feature resends the request flag for the current
        // ratio.
        uiService.getFeatureValue(FeatureId.TWO_PICTURES, ((value, defaultValue) -> {
            isTwoPicturesOn = "on".equals(value);
            setTwoPicturesParameter(isTwoPicturesOn, currentZoomRatio, showRatio);
        }));

        // Rank 0 handler that adds the twoPictures parameter in photo and beauty modes. It always
        // calls promise.done() so capture is never held up.
        parent.getCaptureFlow().addPreCaptureHandler(
                new Mode.CaptureFlow.PreCaptureHandler() {
                    @Override
                    public int getRank() {
                        return 0;
                    }

                    @Override
                    public void handle(@NonNull CaptureParameter captureParameter, @NonNull Promise promise) {
                        if ("com.huawei.camera2.mode.photo.PhotoMode".equals(currentModeName)
                                || "com.huawei.camera2.mode.beauty.BeautyMode".equals(currentModeName)) {
                            captureParameter.addParameter("twoPictures", isTwoPictureCaptureOn);
                        }
                        promise.done();
                    }
        });

        // The bar listener can only be attached once the range configuration exists.
        if (rangeConfiguration != null) {
            setListener();
        }
    }

    @Override
    protected void updateBaseZoomRatio(boolean isSmoothZoomSupport) {

        if(characteristics!=null && ZoomCapabilityUtil.isZoomArrayInit()) {
            initZoomMap(characteristics, true);
        }

        showRatio = isSmoothZoomSupport ? DEFAULT_SHOWING_RATIO : getShowRatioByMode();
        defaultZoomValue = getValidZoomInCurrentMode(showRatio);

    }

    @Override
    protected void updateZoomController(@NonNull Mode parent,
                                        @NonNull CameraService service,
                                        boolean isCurrentModeRawOpen,
                                        boolean needUpdateZoomDataToPreview) {
        ZoomControllerInterface prevZoomController = zoomController;
        zoomController = ZoomControllerFactory.createZoomController(parent, isCurrentModeRawOpen, persister,
                context, getShowRatioByMode());
        if (zoomController instanceof RawSwitchCameraZoomController) {
            ((RawSwitchCameraZoomController) zoomController).setCameraCharacteristics(characteristics);
        }

        if (zoomController instanceof AutoZoomController) {
            Object userActionService = platformService.getService(UserActionService.class);
            if (userActionService instanceof UserActionService.ActionCallback) {
                ((AutoZoomController) zoomController).setActionCallback((UserActionService.ActionCallback) userActionService);
            }
        }

        // Defaults used when bar sizes are missing or unparsable: max 100 and min 0. Otherwise
        // both sizes are scaled by showRatio; for example, bar max 10 with showRatio 1 gives 10. A
        // showRatio other than 1 replaces the min with the bean min.
        float zoomRatio = 100f;
        float realZoomRatio = 0;
        if (rangeConfiguration != null && rangeConfiguration.getSeekBarMaxSize() != null
                                              && rangeConfiguration.getSeekBarMinSize() != null) {
            try {
                zoomRatio = Float.valueOf(rangeConfiguration.getSeekBarMaxSize()) * showRatio;
                realZoomRatio = Float.valueOf(rangeConfiguration.getSeekBarMinSize()) * showRatio;
                realZoomRatio = getRealMinValue(realZoomRatio);
            } catch (NumberFormatException e) {
                Log.error(TAG, "NumberFormatException: " + e.getMessage());
            }
        }

        boolean isCurrentRawOpen = false;
        // Leaving raw: the previous controller zooms to 1x and the default camera id is persisted,
        // except in AR animoji modes and in physicalCameraMode modes under Util.isAlgoArch2().
        if (prevZoomController != null && prevZoomController.isCurrentRawOpen() && !zoomController.isCurrentRawOpen()) {
            boolean isPhysicalCameraMode = false;

            if (Util.isAlgoArch2() && physicalCameraMode.contains(currentModeName)) {
                isPhysicalCameraMode = true;
            }

            Log.debug(TAG, "current mode " + currentModeName);
            if (!ModeUtil.isArAnimojiMode(currentModeName) && !isPhysicalCameraMode) {
                prevZoomController.zoom(showRatio, NORMAL_LENS_ZOOM_VALUE, zoomRatio, realZoomRatio, false);

                if (context instanceof Activity) {
                    PreferencesUtil.writePersistCameraId(ActivityUtil.getCameraEntryType((Activity) context),
                            HwCameraAdapterWrap.getCameraAbility().getDefaultCameraId(), false); // refresh persist camera id
                }
            }
            isCurrentRawOpen = true;
        }  else if (needUpdateZoomDataToPreview
                           && zoomController.isCurrentRawOpen() && prevZoomController != null) {
            // Entering raw with a preview update requested also zooms the previous controller back
            // to 1x first.
            prevZoomController.zoom(showRatio, NORMAL_LENS_ZOOM_VALUE, zoomRatio, realZoomRatio, false);
            isCurrentRawOpen = true;
        }

        // The range is rebuilt only on request. rawChanged is true when either raw branch ran,
        // which resets the bar value to 1.
        if (needUpdateZoomDataToPreview) {
            updateZoomRange(getZoomBean(currentModeId), parent.getModeName(), isCurrentRawOpen, true);
        }
    }

    /**
     * Runs per preview frame but acts only on transitions. For example, entering a 60 fps key
     * rebuilds the range once, and leaving it restores the mode bean once.
     */
    private void processCaptureResult() {
        if (!(mode.getPreviewFlow() instanceof VideoPreviewFlowImpl)) {
            return;
        }

        if (firstFrameInSpecialScene()) {
            Log.debug(TAG, "firstFrameInSpecialScene");
            ZoomBean bean = getZoomBean(currentModeId);

            // With no video-specific beans, the special scene is handled by removing one stop from
            // the mode bean. Otherwise the video bean returned by getZoomBean is applied.
            if (ZoomCapabilityUtil.getVideoZoomBeanSize() == 0) {
                Log.debug(TAG, "updateZoomRange for 60fps");
                updateZoomRange(getZoomBeanRemoveTele(bean), currentModeName, false, true);
            } else {
                if (bean == null) {
                    return;
                }
                updateZoomRange(bean, currentModeName, false, true);
            }
        } else if (firstFrameNotInSpecialScene()) {
            Log.debug(TAG, "set back zoom range for not special scene");
            restoreZoomBean();
        }
    }
    /**
     * Resolves the mode's zoom id and applies its bean, falling back to base bean 0 for unknown
     * modes and to the unsupported bean when none exists.
     */
    private void processCurrentModeZoomType(String targetMode) {
        Integer id = processCurrentModeZoomTypeId(targetMode);

        Log.info(TAG, "processCurrentModeZoomType targetMode = " + targetMode + " id = " + id);
        ZoomBean bean = ZoomCapabilityUtil.getZoomMap().get(0);
        if (id != null) {
            currentModeId = id;
            bean = getZoomBeanByModeId(targetMode, id);
        }

        if (bean != null) {
            updateZoomRange(bean, targetMode, false, false);
        } else {
            updateZoomRange(getUnSupportZoomBean(), targetMode, false, false);
        }
    }

    /**
     * Runs after a capture ends in any way, but only if prepare or start ran. It puts back the
     * slow motion default and reapplies conflict limits for slow motion, super slow motion,
     * time-lapse pro and, when CameraMtkUtil reports wide angle support, VideoMode.
     */
    private void restoreCurrentModeZoom() {
        if (isFlowCapturing || isFlowPrepareing) {
            Log.info(TAG, "flowCaptureProcessCallBack restoreCurrentModeZoom");

            String currentModeToString = CameraSceneModeUtil.getSceneModeIntegerStringMap()
                    .get(currentModeId);
            if (currentModeToString != null
                    && "com.huawei.camera2.mode.slowmotion.SlowMotionMode".equals(currentModeName)) {
                rangeConfiguration.changeDefaultValue(String.valueOf(slowMotionDefaultZoomValue));
            }

            // Super slow and slow motion are matched on the mode string for currentModeId, and
            // time-lapse pro on currentModeName.
            boolean needRegister = "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode".equals(currentModeToString)
                    || "com.huawei.camera2.mode.slowmotion.SlowMotionMode".equals(currentModeToString)
                    || "com.huawei.camera2.mode.timelapse.TimeLapseProMode".equals(currentModeName);

            if (currentModeToString != null) {
                if (needRegister || (CameraMtkUtil.isMtkWideAngleSupported()
                        && "com.huawei.camera2.mode.video.VideoMode".equals(currentModeName))) {
                    updateConfilict();
                }
            }

            // Clearing both flags makes repeated complete, fail or cancel calls no-ops.
            isFlowPrepareing = false;
            isFlowCapturing = false;
        }
    }

    /**
     * Prefers the bean for a conflicting resolution, otherwise uses the mode bean straight from
     * the map without the video lookup. HDR limits are then laid back on top.
     */
    private void restoreZoomBean() {
        ZoomBean zoomBean = null;
        if (null != currentResolution) {
            if (wideZoomConfilictResolutionMap.containsKey(currentResolution)) {
                Log.debug(TAG, "currentResolution = " + currentResolution);
                zoomBean = ZoomCapabilityUtil.getZoomMap()
                        .get(wideZoomConfilictResolutionMap.get(currentResolution));
            }
        }

        if (zoomBean == null) {
            zoomBean = ZoomCapabilityUtil.getZoomMap().get(currentModeId);
        }

        if (zoomBean != null) {
            updateZoomRange(zoomBean, currentModeName, false, false);
        }

        // The plain restore just applied would undo the HDR limit, so updateConfilict runs again.
        if (isSenSorHdrOpened) {
            updateConfilict();
        }
    }

    /**
     * Starts from the mode bean (or bean 0), removes the range below 1x while HDR is on, then
     * keeps the larger minimum of that bean and any resolution-conflict bean. For example, 0.6 to
     * 10 with HDR becomes 1 to 10.
     */
    private void updateConfilict() {
        Integer id = processCurrentModeZoomTypeId(currentModeName);
        Log.info(TAG,
                "handleWideAngelForSensorHDR currentModeName " + currentModeName + ", id = " + id
                        + ", sensorHdrOpen = " + isSenSorHdrOpened);
        ZoomBean bean = ZoomCapabilityUtil.getZoomMap().get(0);
        if (id != null) {
            bean = getZoomBean(id);
        }

        if (isSenSorHdrOpened) {
            bean = getZoomBeanExcludeWideAngle(NORMAL_LENS_ZOOM_VALUE, bean);
        }

        // limit the range for resolutions that conflict with wide zoom
        if (wideZoomConfilictResolutionMap.containsKey(currentResolution)) {
            bean = getBeanInterSection(bean, ZoomCapabilityUtil.getZoomMap()
                    .get(wideZoomConfilictResolutionMap.get(currentResolution)));
        }

        if (bean == null) {
            Log.warn(TAG, "bean == null, exit ");
            return;
        }

        // The front camera with dual stream always gets the unsupported bean, whatever the limits
        // gave.
        ZoomBean targetBean =
                CameraUtil.isFrontCamera(characteristics) && isDualStreamOpened ? getUnSupportZoomBean() : bean;
        updateZoomRange(targetBean, currentModeName, false, true);
    }

    /**
     * Entry point for callers that do not allow extended zoom.
     */
    private void setZoomValue(float zoomValue) {
        setZoomValue(zoomValue, false);
    }

    /**
     * Registered on each zoom call. When the controller reports a camera switch the bar is
     * disabled; animZoomRunnable and range updates enable it again.
     */
    private void setSwitchCameraListenerForUi() {
        zoomController.setSwitchCameraListener(result -> {
            Log.debug(TAG, "result = " + result);
            View tempView = getConfigurationView();
            if (tempView instanceof SeekBarController) {
                ((SeekBarController) tempView).setEnable(false);
            }
        });
    }

    @Override
    protected float getShowRatioByMode() {

        ZoomBean zoomBean = getZoomBean(currentModeId);
        if (zoomBean == null) {
            Log.error(TAG, "getDefaultChoiceRatioList currentModeId = "
                    + currentModeId + "bean == null and set mode id = 0 for default");
            zoomBean = ZoomCapabilityUtil.getZoomMap().get(getDefaultModeId());
        }
        if (zoomBean == null) {
            Log.error(TAG, "getShowRatioByMode: bean is null");
            return NORMAL_LENS_ZOOM_VALUE;
        }
        return zoomBean.getShowingRatio();
    }

    /**
     * Only photo and beauty modes act. The flag is 1 only when enabled at 1x, and it is set on
     * both flows so that preview and still capture agree. capture(null) pushes the change to
     * preview.
     */
    private void setTwoPicturesParameter(boolean on, float currentVaue, float showRatio2) {
        if ("com.huawei.camera2.mode.photo.PhotoMode".equals(currentModeName)
                || "com.huawei.camera2.mode.beauty.BeautyMode".equals(currentModeName)) {
            if (on && ZoomJudgeUtil.isZoomOneX(currentVaue, showRatio2)) {
                isTwoPictureCaptureOn = "on";
                mode.getCaptureFlow()
                    .setParameter(CaptureRequestEx.HUAWEI_TWO_PICTURES_ENABLE, (byte)1);
                mode.getPreviewFlow()
                        .setParameter(CaptureRequestEx.HUAWEI_TWO_PICTURES_ENABLE, (byte)1);
                mode.getPreviewFlow()
                        .capture(null);
            } else {
                isTwoPictureCaptureOn = "off";
                mode.getCaptureFlow()
                        .setParameter(CaptureRequestEx.HUAWEI_TWO_PICTURES_ENABLE, (byte)0);
                mode.getPreviewFlow()
                        .setParameter(CaptureRequestEx.HUAWEI_TWO_PICTURES_ENABLE, (byte)0);
                mode.getPreviewFlow()
                        .capture(null);
            }
        }
    }

    /**
     * Sets up smooth zoom with callbacks that feed the current animated value, then steps that
     * value toward the target every 7 ms until it passes the target or the extension detaches.
     */
    private final Runnable animZoomRunnable = () -> {
        animZoomValue = currentZoomRatio;
        Log.debug(TAG, "start animZoomRunnable");
        smoothZoomController.startSlideZoom(
                () -> smoothZoomController.addZoomValue(animZoomValue, UNVALID_ZOOM_RATIO),
                () -> zoom(animZoomValue));
        try {
            // The direction is chosen once from the starting ratio. For example, 1.0 to 0.61 in
            // steps of 0.02 runs 20 steps, about 140 ms, and ends at 0.60.
            if (currentZoomRatio > targetAnimZoom) {
                while (animZoomValue > targetAnimZoom && !isDetach) {
                    animZoomValue -= animZoomStep;
                    Thread.sleep(ANIM_ZOOM_DELAY_TIME_DEFAULT);
                }
            } else {
                while (animZoomValue < targetAnimZoom && !isDetach) {
                    animZoomValue += animZoomStep;
                    Thread.sleep(ANIM_ZOOM_DELAY_TIME_DEFAULT);
                }
            }
        } catch (InterruptedException e) {
            Log.error(TAG, "sleep exception: " + e.getMessage());
        }
        // Smooth zoom is stopped before the exact target is applied, so the overshoot of the last
        // step is corrected.
        smoothZoomController.stopSlideZoom();
        setZoomValue(targetAnimZoom);
        View tempView = getConfigurationView();
        // Re-enables the bar that animZoom disabled, but only when zoom is supported or the mode
        // is distributed.
        if ((isZoomSupported || isDistributedMode()) && tempView instanceof SeekBarController) {
            ((SeekBarController) tempView).setEnable(true);
        }
    };

    /**
     * Adjusts the zoom range while a video capture flow is prepared, started and finished.
     */
    private CameraCaptureProcessCallback flowCaptureProcessCallBack = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessStarted(Mode.UserEventType type) {
            handleCaptureStart();
        }

        @Override
        public void onCaptureProcessCompleted(CaptureParameter parameter, TotalCaptureResult result) {
            restoreCurrentModeZoom();
        }

        @Override
        public void onCaptureProcessPrepare() {
            Log.info(TAG, "flowCaptureProcessCallBack onCaptureProcessPrepare");
            // Super slow motion and time-lapse pro turn zoom off and hide the bar for the whole
            // recording.
            isFlowPrepareing = true;
            if ("com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode".equals(currentModeName)
                    || "com.huawei.camera2.mode.timelapse.TimeLapseProMode".equals(currentModeName)) {
                isZoomSupported = false;
                if (getConfigurationView() instanceof SeekBarController) {
                    ((SeekBarController) getConfigurationView()).setEnable(false);
                }
                rangeConfiguration.setVisible(false);
                rangeConfiguration.update();
            }

            // Without hot zoom switching, VideoMode keeps zoom usable only when the ratio is at or
            // above the main lens ratio. For example, with showRatio 1, 0.6 disables it and 2.0
            // keeps it.
            if (!CameraMtkUtil.isHotZoomSwitchSupported(cameraService)) {
                if ("com.huawei.camera2.mode.video.VideoMode".equals(currentModeName)) {
                    isZoomSupported = currentZoomRatio >= 1.0f*showRatio;
                }
            }
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure captureFailure) {
            restoreCurrentModeZoom();
        }

        @Override
        public void onCaptureProcessCanceled() {
            restoreCurrentModeZoom();
        }

        @Override
        public void onCapturePostProcessCanceled() {
            // Do nothing.
        }

        @Override
        public void onCapturePostProcessCompleted() {
            // Do nothing.
        }
    };

    /**
     * Runs front auto zoom once a capture finishes, because orientation changes during capture
     * were ignored.
     */
    private CameraCaptureProcessCallback captureProcessCallBack = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessFinished() {
            if (!CameraUtilHelper.isSupportedNoAutoChangeFrontZoom(characteristics)) {
                return;
            }
            handleFrontAutoZoom();
        }
    };

    /**
     * MenuConfigurationListener that monitors changes to video resolution and front HDR
     */
    private final MenuConfigurationService.MenuConfigurationListener mWideConflictListener
            = new MenuConfigurationService.MenuConfigurationListener() {
        @Override
        public void onStoredConfigurationChanged(int cameraId, @NonNull String functionName,
                                                 @NonNull String value) {
        }

        @Override
        public void onConfigurationChanged(int cameraId, @NonNull String functionName,
                                           @NonNull String value) {
            Log.debug(TAG, "onConfigurationChanged,name=" + functionName + ",value=" + value);

            // front_hdr is handled only for the conflict modes on the back camera, and both on and
            // off recompute the range with the new flag.
            if ("front_hdr".equals(functionName)) {
                if ("on".equals(value)) {
                    Log.info(TAG, "HDR algo ON");
                    if (WIDE_ZOOM_CONFLICT_MODE_LIST.contains(currentModeName)
                            && !CameraUtil.isFrontCamera(cameraService.getCameraCharacteristics())) {
                        isSenSorHdrOpened = true;
                        updateConfilict();
                    }
                } else {
                    Log.info(TAG, "HDR algo OFF");
                    if (WIDE_ZOOM_CONFLICT_MODE_LIST.contains(currentModeName)
                            && !CameraUtil.isFrontCamera(cameraService.getCameraCharacteristics())) {
                        isSenSorHdrOpened = false;
                        updateConfilict();
                    }
                }
            } else if ("video_resolution_extension".equals(functionName)
                    && "com.huawei.camera2.mode.video.VideoMode".equals(currentModeName)) {
                // A resolution change in VideoMode recomputes the range only while HDR is off.
                if (!isSenSorHdrOpened) {
                    updateConfilict();
                } else {
                    Log.debug(TAG, "Ignore this case.");
                }
            } else {
                Log.debug(TAG, "Ignore this case.");
            }
        }
    };

    /**
     * Bar drag callbacks. Stopping a drag posts the final ratio with its trigger type.
     */
    private SeekBarController.ActionListener actionListener =
            new SeekBarController.ActionListener() {
                @Override
                public void onActionStart() {
                    doActionStart();
                }

                @Override
                public void onActionStop() {
                    doActionStop();
                }
            };

    /**
     * Attaches the drag listener and click-only mode. The bar is enabled only when zoom is
     * supported and the controller has special values.
     */
    private void setListener() {
        View tempView = getConfigurationView();
        if (tempView instanceof SeekBarController) {
            SeekBarController zoomBarTemp = (SeekBarController) tempView;
            zoomBarTemp.setActionListener(actionListener);

            if (zoomController != null) {
                zoomBarTemp.setOnlySupportClick(zoomController.isOnlySupportClick(showRatio));
                if (isZoomSupported) {
                    List<ZoomChoice> list = zoomController.getSpecialValues(showRatio);
                    if (!CollectionUtil.isEmptyCollection(list)) {

                        zoomBarTemp.setEnable(true);
                    }
                }
            }
        }
    }

    /**
     * Hides the CAF indicator and restarts the one-second message 1 timer, so rapid moves keep
     * pushing it back. It tags the trigger as "bar" unless another trigger is already set.
     */
    void processRangeValueChanged(float zoomValue) {
        focusService.showCafIndicator(false);
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, DELAY_MILLIS);

        if (triggerType == null) {
            triggerType = "bar";
        }
        zoom(zoomValue);
    }

    /**
     * Counts faces large enough to matter. Three or more trigger an animation to the wide stop and
     * turn off further recommendations.
     */
    private FaceDetectionService.FaceDetectionChangedCallback faceDetectionChangedCallback =
            new FaceDetectionService.FaceDetectionChangedCallback() {
        @Override
        public void onFaceStatisticsChanged(Face[] faces) {
            if (!isAutoWideCondition()) {
                return;
            }
            // auto wide for multiple faces is disabled on this device
            if (CameraUtilHelper.disableAutoSwitchWideMultiFaces(characteristics)) {
                return;
            }

            int count = 0;
            for (Face face : faces) {
                Rect rect = coordinateCalculator.driverToUi(face.getBounds());
                // Threshold example: a 1080x1920 preview gives 2,073,600 px², so a face must
                // exceed 20,736 px². A 150x150 face, at 22,500 px², counts.
                if (rect.height() * rect.width() > previewSize * SMALL_FACE_RATE) {
                    count++;
                }
            }
            if (count >= 3) {
                isZoomRecommendOpen = false;
                Log.debug(TAG, "Recommend zoom value to wide angle because there are "
                        + count + " faces in preview.");
                ZoomBean zoomBean = getZoomBean(currentModeId);
                if (zoomBean == null) {
                    return;
                }
                // Targets mids[2], raised to the bean min if it is lower, and animates in steps of
                // 0.02 with no delay.
                float mid = zoomBean.getMids()[2] < zoomBean.getMin() ? zoomBean.getMin() : zoomBean.getMids()[2];
                animZoom(mid, 0.02f, 0);
                ReporterWrap.atAutoWideForMoreThanThreePeople();
            }
        }

        @Override
        public void onBiggestFaceRectChanged(Rect faceRect) {
            // not handle yet.
        }
    };

    /**
     * The wide target is mids[1], raised to the bean min. Both directions animate in steps of 0.01
     * after a 100 ms delay.
     */
    private void handleFrontAutoZoom() {
        if (!isAutoWideCondition()) {
            return;
        }
        ZoomBean zoomBean = getZoomBean(currentModeId);
        if (zoomBean == null) {
            return;
        }
        float mid = zoomBean.getMids()[1] < zoomBean.getMin() ? zoomBean.getMin() : zoomBean.getMids()[1];
        // orientation 90 or 270 uses wide zoom, otherwise default zoom
        if (orientation == 270 || orientation == 90) {
            Log.debug(TAG, "Recommend zoom value to wide because orientation changes to "
                    + orientation + ".");
            animZoom(mid, 0.01f, ORI_SET_ZOOM_VALUE_DELAY);
        } else {
            Log.debug(TAG, "Recommend zoom value to 1x because orientation changes to "
                    + orientation + ".");
            animZoom(defaultZoomValue, 0.01f, ORI_SET_ZOOM_VALUE_DELAY);
        }
        ReporterWrap.atAutoWideForOrientationChanged();
    }

    /**
     * Does nothing without a SeekBarController. Otherwise it disables the bar, which the runnable
     * re-enables when done.
     */
    private void animZoom(float target, float step, int delayMillis) {
        View tempView = getConfigurationView();
        if (!(tempView instanceof SeekBarController)) {
            return;
        }

        ((SeekBarController) tempView).setEnable(false);
        // Any pending animation is dropped, so only the latest target and step run.
        animZoomHandler.removeCallbacks(animZoomRunnable);
        targetAnimZoom = target;
        animZoomStep = step;
        animZoomHandler.postDelayed(animZoomRunnable, delayMillis);
    }

    /**
     * Auto wide needs device support, recommendations still on, portrait off, the front camera,
     * and photo, beauty or portrait slow shutter mode.
     */
    private boolean isAutoWideCondition() {
        return CameraUtil.isAutoSwitchWideFovSupported(characteristics) && isZoomRecommendOpen
                && !isCurrentPortraitOpened && CameraUtil.isFrontCamera(characteristics)
                && ("com.huawei.camera2.mode.photo.PhotoMode".equals(currentModeName)
                || "com.huawei.camera2.mode.beauty.BeautyMode".equals(currentModeName)
                || "com.huawei.camera2.mode.beauty.PortraitSlowShutterMode".equals(currentModeName));
    }

    /**
     * Sticky, so the last layout size is delivered on registration.
     */
    @Subscribe(sticky = true)
    public void onPreviewLayoutSizeChanged(@NonNull GlobalChangeEvent.PreviewLayoutSizeChanged previewLayout) {
        // The cast applies before the multiply, so the area is computed in long.
        previewSize = (long) previewLayout.getSize().getHeight() *
                previewLayout.getSize().getWidth();
    }

    /**
     * Stores the orientation, then runs front auto zoom unless a capture is being processed on a
     * device that keeps front zoom fixed.
     */
    @Subscribe(sticky = false)
    public void onOrientationChanged(@NonNull GlobalChangeEvent.OrientationChanged orientation) {
        this.orientation = orientation.getOrientationChanged();
        // With the main view rotated, the value shifts by 90 degrees; for example, 270 becomes 0
        // and 0 becomes 90.
        if (LandscapeUtil.isMainViewRotate90Acw()) {
            this.orientation = (this.orientation + 90) % 360;
        }
        if (shouldIgnoreFrontAutoWide()) {
            Log.info(TAG, "not auto switch to wide");
            return;
        }

        handleFrontAutoZoom();
    }

    @Subscribe(sticky = false)
    public void onClickZoomSmoothing(@NonNull CameraEvent.ClickZoomSmooth smooth) {
        Mode.CaptureFlow previewFlow = mode.getPreviewFlow();
        if ("START".equals(smooth.getClickZoomSmoothEvent())) {
            Log.info(TAG, "Start click smoothing");
            if (previewFlow instanceof PreviewFlowImpl) {
                ((PreviewFlowImpl) previewFlow).stopRepeating();
            }
        } else if ("END".equals(smooth.getClickZoomSmoothEvent())) {
            Log.info(TAG, "End click smoothing");
            previewFlow.capture(null);
        } else {
            Log.pass();
        }
    }

    /**
     * Labels the min choice "wide" when back wide zoom is valid and the base bean's min equals it.
     * In back video and pro video, an EIS ratio is used directly as the UI value.
     */
    private ZoomChoice getZoomChoice(ZoomBean zoomBean, ZoomBean originZoomBean) {
        if (ZoomCapabilityUtil.isValidBackWideZoom() && ZoomCapabilityUtil.isEqualsBackWideZoom(originZoomBean.getMin())) {
            float wideZoomValue = ZoomUtils.getUiValueFromReal(zoomBean.getMin(), zoomBean.getShowingRatio(), zoomBean);
            if (!CameraUtil.isFrontCamera(characteristics)
                    && ("com.huawei.camera2.mode.video.VideoMode".equals(currentModeName)
                    || "com.huawei.camera2.mode.provideo.ProVideoMode".equals(currentModeName))) {
                Optional<Float> eisWideBaseRatio = getEisWideZoomValue();
                if (eisWideBaseRatio.isPresent()) {
                    wideZoomValue = eisWideBaseRatio.get();
                }
            }
            return new ZoomChoice(wideZoomValue, "wide");
        } else {
            return new ZoomChoice(ZoomUtils.getUiValueFromReal(zoomBean.getMin(), zoomBean.getShowingRatio(), zoomBean), "");
        }
    }

    private int getDefaultModeId() {
        int defaultModeId = 0;
        return defaultModeId;
    }

    @NonNull
    protected List<ZoomChoice> getDefaultChoiceRatioList() {
        List<ZoomChoice> zoomChoicesForSpecialValue = getZoomChoicesForSpecialValue();
        if (zoomChoicesForSpecialValue != null) {
            return zoomChoicesForSpecialValue;
        }
        ZoomBean originZoomBean = ZoomCapabilityUtil.getZoomMap().get(getDefaultModeId());
        ZoomBean zoomBean = getZoomBeanByModeId(currentModeName, currentModeId);
        if (zoomBean == null) {
            zoomBean = originZoomBean;
        }

        if (zoomBean == null || originZoomBean == null) {
            return new ArrayList<>();
        }

        List<ZoomChoice> zoomBarChoicesRatio = new ArrayList<>();

        // make origin choices
        if (isApertureRelatedMode() || isBeautyRelatedMode() || isDualStreamOpened) {
            // Aperture, beauty and dual stream modes start from the min choice. Front BeautyMode
            // with auto wide uses the mode mids; a configured limit uses fixed 1x, 2x and 3x.
            zoomBarChoicesRatio.add(getZoomChoice(zoomBean, originZoomBean));
            if (CameraUtil.isAutoSwitchWideFovSupported(characteristics)
                    && CameraUtil.isFrontCamera(characteristics)
                    && currentModeName.equals("com.huawei.camera2.mode.beauty.BeautyMode")) {
                zoomBarChoicesRatio.addAll(getDefaultRatioList(zoomBean));
            } else if (CustomConfigurationUtilHelper.isBeautyModeMaxZoomDotLimit()) {
                addZoomChoices(zoomBarChoicesRatio, ZOOM_1X, ZOOM_2X, ZOOM_3X);
            } else {
                // Otherwise the base bean's mids are listed from index 2 down, with 2x inserted
                // after any of the first two that equals 1x. For example, base mids [10, 3, 1]
                // give min, 1, 2, 3, 10.
                zoomBarChoicesRatio.add(new ZoomChoice(originZoomBean.getMids()[ARRAY_INDEX_2], ""));
                if (MathUtil.floatEqual(originZoomBean.getMids()[ARRAY_INDEX_2], NORMAL_LENS_ZOOM_VALUE)) {
                    zoomBarChoicesRatio.add(new ZoomChoice(ZOOM_2X, ""));
                }
                zoomBarChoicesRatio.add(new ZoomChoice(originZoomBean.getMids()[ARRAY_INDEX_1], ""));
                if (MathUtil.floatEqual(originZoomBean.getMids()[ARRAY_INDEX_1], NORMAL_LENS_ZOOM_VALUE)) {
                    zoomBarChoicesRatio.add(new ZoomChoice(ZOOM_2X, ""));
                }
                zoomBarChoicesRatio.add(new ZoomChoice(originZoomBean.getMids()[ARRAY_INDEX_0], ""));
            }
        } else if (ModeUtil.isMonoVideoMode(currentModeName)) {
            zoomBarChoicesRatio = generateMonoVideoModeChoices(zoomBean);
        } else if ("com.huawei.camera2.mode.fluorescence.FluorescenceMode".equals(currentModeName)) {
            addZoomChoices(zoomBarChoicesRatio, ZOOM_1X, ZOOM_2X);
        } else {
            zoomBarChoicesRatio.add(getZoomChoice(zoomBean, originZoomBean));
            zoomBarChoicesRatio.addAll(getDefaultRatioList(zoomBean));
        }
        // some mode about zoom has quick choice, replace the quick choice and change UI.
        List<ZoomChoice> choicesConfigured = ZoomQuickChoiceConfigUtil.getZoomQuickChoice(currentModeId, CameraUtil.isFrontCamera(characteristics));
        // Merging needs exactly four entries on both sides, since mergeRatioList walks them by
        // index.
        if (choicesConfigured.size() == 4 && zoomBarChoicesRatio.size() == 4) {
            zoomBarChoicesRatio = mergeRatioList(zoomBarChoicesRatio, choicesConfigured);
        }

        printZoomChoice(zoomBarChoicesRatio);
        return zoomBarChoicesRatio;
    }

    /**
     * A quick choice with a positive value replaces the original at the same index. For example,
     * original [0.6, 1, 3, 10] with quick [0, 0, 5, 0] gives [0.6, 1, 5, 10].
     */
    private List<ZoomChoice> mergeRatioList(List<ZoomChoice> originList, List<ZoomChoice> quickList) {
        List<ZoomChoice> retList = new ArrayList<>();
        for (int i = 0; i < originList.size(); i++) {
            retList.add(quickList.get(i).getZoomValue() > 0 ? quickList.get(i) : originList.get(i));
        }
        return retList;
    }

    private void printZoomChoice(List<ZoomChoice> zoomBarChoicesRatio) {
        if (CollectionUtil.isEmptyCollection(zoomBarChoicesRatio)) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (ZoomChoice zoomChoice : zoomBarChoicesRatio) {
            sb.append(zoomChoice.getZoomValue());
            sb.append(",");
        }
        Log.debug(TAG, "getDefaultChoiceRatioList, size: " + zoomBarChoicesRatio.size() + " value: " + sb.toString());
    }

    /**
     * An empty list is turned into null so that the caller falls through to the computed choices.
     */
    @Nullable
    private List<ZoomChoice> getZoomChoicesForSpecialValue() {
        List<ZoomChoice> list = null;
        if (zoomController != null) {
            list = zoomController.getSpecialValues(getShowRatioByMode());
            if (CollectionUtil.isEmptyCollection(list)) {
                list = null;
            }
        }
        return list;
    }

    /**
     * Built from the default back bean, whatever the current mode, and null when that bean does
     * not exist.
     */
    private List<ZoomChoice> getPhotoModeQuickChoices() {
        List<ZoomChoice> zoomBarChoicesRatio = new ArrayList<>();
        ZoomBean zoomBean = ZoomCapabilityUtil.getDefaultBackZoomBean();
        if (zoomBean == null) {
            return null;
        }
        if (ZoomCapabilityUtil.isValidBackWideZoom() && ZoomCapabilityUtil.isEqualsBackWideZoom(zoomBean.getMin())) {
            zoomBarChoicesRatio.add(new ZoomChoice(ZoomUtils.getUiValueFromReal(zoomBean.getMin(), zoomBean.getShowingRatio(), zoomBean), "wide"));
        } else {
            zoomBarChoicesRatio.add(new ZoomChoice(ZoomUtils.getUiValueFromReal(zoomBean.getMin(), zoomBean.getShowingRatio(), zoomBean), ""));
        }
        zoomBarChoicesRatio.addAll(getDefaultRatioList(zoomBean));
        return zoomBarChoicesRatio;
    }

    @Override
    Optional<ZoomBean> getCurrentModeZoomBean() {
        return Optional.ofNullable(getZoomBean(currentModeId));
    }

    @Override
    protected float getInitZoomValue() {
        ZoomBean zoomBean = getZoomBean(currentModeId);
        float initZoomValue;
        if (zoomBean != null && zoomBean.getMids() != null) {
            initZoomValue = zoomBean.getMids()[ARRAY_INDEX_1];
        } else {
            initZoomValue = 0.0f;
        }
        return initZoomValue > 0.0f ? initZoomValue : defaultZoomValue;
    }

    @Override
    protected float getRealMinValue(float minValue) {
        if (!MathUtil.floatEqual(showRatio, 1.0f)) {
            ZoomBean zoomBean = getZoomBean(currentModeId);
            if (zoomBean != null) {
                minValue = zoomBean.getMin();
            }
        }
        return minValue;
    }

    /**
     * Uses the mode bean, or bean 0 as a fallback, and returns an empty builder when neither
     * exists. It fills zoomStep and the min/max fields before the bean-based builder reads them.
     */
    protected RangeConfigurationBuilder getRangeConfigurationBuilder() {
        ZoomBean bean = getZoomBean(currentModeId);
        if(bean==null){
            Log.error(TAG, "getRangeConfigurationBuilder currentModeId = "+currentModeId+"bean == null and set mode id = 0 for default");
            bean = ZoomCapabilityUtil.getZoomMap().get(0);
        }else{
            Log.debug(TAG,"getRangeConfigurationBuilder currentModeId = "+currentModeId+" got success");
        }

        if (bean != null) {
            float zoomStepRatio = bean.getMax() - bean.getMin();
            zoomStep = zoomStepRatio
                    * AppUtil.getFloatValue(R.dimen.zoom_seek_bar_step_value);
        } else {
            return new RangeConfigurationBuilder();
        }
        getMinMaxValue(bean);

        RangeConfigurationBuilder rangeConfigurationBuilder = getRangeConfigurationBuilder(bean);
        RangeConfigurationBuilder opticalZoomBarLocation = rangeConfigurationBuilder.needStopUpMid(false);
        return opticalZoomBarLocation;
    }

    /**
     * Mids of zero or less are passed as null. The min and max go through the UI conversion; the
     * default value is "1".
     */
    private RangeConfigurationBuilder getRangeConfigurationBuilder(ZoomBean bean) {
        RangeConfigurationBuilder rangeConfigurationBuilder = getBaseRangeConfigurationBuilder()
                .rank(42).name(KEY_ZOOM_SEEK_BAR)
                .defaultValue(String.valueOf(1)).seekBarMinValue(String.valueOf(
                        ZoomUtils.getUiValueFromReal(bean.getMin(), bean.getShowingRatio(), bean)));
        float midThreeValue = bean.getMids()[2];
        RangeConfigurationBuilder rangeConfigurationBuilder1 = rangeConfigurationBuilder
                .seekBarThirdMidValue(midThreeValue > 0 ? String.valueOf(bean.getMids()[2]) : null);
        RangeConfigurationBuilder rangeConfigurationBuilder2 = rangeConfigurationBuilder1
                .seekBarSubMidValue(
                        bean.getMids()[1] > 0 ? String.valueOf(bean.getMids()[1]) : null);
        float midOneRatio = bean.getMids()[0];
        RangeConfigurationBuilder rangeConfigurationBuilder3 = rangeConfigurationBuilder2
                .seekBarMidValue(
                        midOneRatio > 0 ? String.valueOf(bean.getMids()[0]) : null);
        RangeConfigurationBuilder rangeConfigurationBuilder4 = rangeConfigurationBuilder3
                .seekBarMaxValue(String.valueOf(
                        ZoomUtils.getUiValueFromReal(bean.getMax(), bean.getShowingRatio(), bean)));
        RangeConfigurationBuilder rangeConfigurationBuilder5 = rangeConfigurationBuilder4
                .valueDescriptionType(3);
        RangeConfigurationBuilder rangeConfigurationBuilder6 = rangeConfigurationBuilder5
                .seekBarMinMaxUiType(1);
        RangeConfigurationBuilder rangeConfigurationBuilder7 = rangeConfigurationBuilder6
                .seekBarStepValue(String.valueOf(zoomStep));
        RangeConfigurationBuilder rangeConfigurationBuilder8 = rangeConfigurationBuilder7
                .seekBarDiffValue(String.valueOf(1));
        RangeConfigurationBuilder rangeConfigurationBuilder9 = rangeConfigurationBuilder8
                .setChoiceRatio(getDefaultChoiceRatioList());
        RangeConfigurationBuilder rangeConfigurationBuilder10 = rangeConfigurationBuilder9
                .setDefaultQuickChoices(getPhotoModeQuickChoices());
        return rangeConfigurationBuilder10.optionChangeListener(
                new MenuConfiguration.ValueChangedListener() {
                    // Converts the bar string to a real ratio, updates the two pictures flag and,
                    // for user changes, turns off auto wide recommendations before zooming.
                    @Override
                    public void onValueChanged(String newvalue, boolean presentChange) {
                        try {
                            zoomValue = getRealValueFromUi(newvalue);
                            Log.debug(TAG, "Zoom value changed, ui value: "
                                    + newvalue + " real value: " + zoomValue + " showRatio:" + showRatio);
                            // Locale.ENGLISH keeps a dot as the decimal separator. For example,
                            // 2.46 becomes "2.5".
                            valZoom = String.format(Locale.ENGLISH, "%.1f", zoomValue);
                            isInitZoom = false;
                            if (!ZoomJudgeUtil.isZoomOneX(zoomValue, showRatio)) {
                                showZoomUnSupportToastIfNeeded();
                            }
                            setTwoPicturesParameter(isTwoPicturesOn, zoomValue, showRatio);
                            if (presentChange) {
                                isZoomRecommendOpen = false;
                            }
                            processRangeValueChanged(zoomValue);
                        } catch (NumberFormatException e) {
                            Log.error(TAG, " float parse exception " + e.getMessage());
                        }
                    }
        }).optionChangeListener(
                new MenuConfiguration.HalTagChangedListener() {
                    @Override
                    public void onHalDynamicChanged(Boolean needEnable, float zoomValue) {
                        setHalDynamicState(needEnable, zoomValue);
                    }

                    @Override
                    public void onCustomZoomQuickResponseChanged(byte zoomState) {
                        setCustomZoomQuickResponse(zoomState);
                    }
                });
    }

    /**
     * The quick response byte is sent only when the custom configuration supports it for the
     * current characteristics.
     */
    private void setCustomZoomQuickResponse(byte zoomState) {
        if (CustomConfigurationUtil.isZoomQuickResponseSupport(cameraService.getCameraCharacteristics())) {
            Log.debug(TAG, "onCustomZoomQuickResponseChanged, " + zoomState);
            mode.getPreviewFlow().setParameter(CaptureRequestEx.HW_CUSTOM_NEED_ZOOM_QUICK_RESPONSE, zoomState);
        }
    }

    /**
     * Does nothing without target zoom ratio support. Otherwise it sets both tags and pushes them
     * with capture(null).
     */
    void setHalDynamicState(Boolean needEnable, float zoomValue) {
        Log.debug(TAG, "setHalDynamicState: " + zoomValue);
        if (!ZoomCapabilityUtil.isTargetZoomRatioSupport()){
            return;
        }
        Mode.CaptureFlow previewFlow = mode.getPreviewFlow();
        previewFlow.setParameter(CaptureRequestEx.HUAWEI_HAL_DYNAMIC, needEnable);
        previewFlow.setParameter(CaptureRequestEx.HW_TARGET_ZOOM_RATIO, zoomValue);
        previewFlow.capture(null);
    }

    @Override
    protected RangeConfiguration initRangeConfiguration() {
        Log.debug(TAG,"initRangeConfiguration");
        isInitZoom = true;
        RangeConfiguration rangeConfigurationBuilder = getRangeConfigurationBuilder()
                .opticalZoomBar(Location.CURVE_BAR);
        return rangeConfigurationBuilder;
    }

    @Override
    @Subscribe(sticky = true)
    public void onZoomEvent(@NonNull CameraKeyEvent.ZoomEvent event) {
        super.onZoomEvent(event);
    }

    @Override
    public void init(@NonNull CameraEnvironment environment) {
        Log.debug(TAG,"init");
        super.init(environment);
        coordinateCalculator = environment.get(Coordinate.class);
    }

    /**
     * Exposed to other features through the platform service. Ratios are read from the current
     * fields, and setters route through the bar so that bar and camera stay in step.
     */
    private OpticalZoomSwitchService opticalZoomService = new OpticalZoomSwitchService() {
        @Override
        public float getCurrentZoom() {
            return currentZoomRatio;
        }

        @Override
        public float getUiValue(float zoomRatio) {
            return ZoomUtils.getUiValueFromReal(zoomRatio, showRatio,
                    getZoomBean(currentModeId));
        }

        @Override
        public float getMainLensZoom() {
            return NORMAL_LENS_ZOOM_VALUE * showRatio;
        }

        // False without valid back wide zoom. AiMagicSkyMode is checked against mode id 0; other
        // modes use their own id, and an unknown mode gives false.
        @Override
        public boolean isSupportWideAngle() {
            if (!ZoomCapabilityUtil.isValidBackWideZoom()) {
                Log.info(TAG, " exit supportWideCurrentMode().");
                return false;
            }
            Integer modeId = 0;
            if (!"com.huawei.camera2.mode.aimagicsky.AiMagicSkyMode".equals(currentModeName)) {
                modeId = CameraSceneModeUtil.getSceneModeMap().get(currentModeName);
            }
            if (modeId != null) {
                Log.debug(TAG, "modeID = " + modeId);
                return ZoomJudgeUtil.isWideAngle(ZoomCapabilityUtil.getZoomMinValue(modeId));
            } else {
                Log.debug(TAG, "modeID is nul. exit supportWideCurrentMode().");
                return false;
            }
        }

        // Switch callbacks are accepted but not stored.
        @Override
        public void addOpticalZoomSwitchCallback(OpticalZoomSwitchService.OpticalZoomSwitchCallback callback) {
            // Do nothing.
        }

        @Override
        public void removeOpticalZoomSwitchCallback(OpticalZoomSwitchService.OpticalZoomSwitchCallback callback) {
            // Do nothing.
        }

        @Override
        public void setZoomValue(float value, boolean zoomByUser) {
            NextGenerationZoomExtension.this.setZoomValue(value, zoomByUser);
        }

        @Override
        public void setZoomValue(float value) {
            NextGenerationZoomExtension.this.setZoomValue(value);
        }
    };

    @Override
    public OpticalZoomSwitchService getOpticalZoomService() {
        return opticalZoomService;
    }

    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics characteristics) {
        if(!ProductTypeUtil.isCarProduct() && ZoomCapabilityUtil.isNextGenerationZoomSupported(characteristics)) {
            Log.debug(TAG, "isAvailable true");
            return true;
        }
        Log.debug(TAG, "isAvailable return false");
        return false;
    }

    /**
     * The step uses cameraMaxZoom, already refreshed from the copy, minus the original bean min.
     * Any non-null type other than UNSUPPORTED enables zoom, and UNSUPPORTED also picks a toast
     * resource for the mode.
     */
    private boolean isZoomSupport(ZoomBean zoomBean, String targetMode, ZoomBean zoomBeanCopy){
        float stepPercent = cameraMaxZoom - zoomBean.getMin();
        zoomStep = stepPercent
                * AppUtil.getFloatValue(R.dimen.zoom_seek_bar_step_value);
        isZoomSupported = false;
        unSupportToastRes = 0;
        ZoomType type = zoomBeanCopy.getZoomType();
        if(type!=null && type != ZoomType.UNSUPPORTED){
            isZoomSupported = true;
        }else if(type == ZoomType.UNSUPPORTED){
            Integer resource = ZoomTipsUtils.getZoomSupportTip(targetMode, characteristics);
            if (resource != null) {
                unSupportToastRes = resource;
            }
            isZoomSupported = false;
        }else{
            isZoomSupported = false;
        }

        // Distributed mode overrides the type. Zoom is supported unless the remote camera faces
        // front, or, when that is unknown, unless the local camera is front.
        if(isDistributedMode()){
            Boolean result = DistributedUtil.isRemoteFacingTypeFront();
            if(result!=null){
                isZoomSupported = !result;
            }else{
                isZoomSupported = !CameraUtil.isFrontCamera(characteristics);
            }
        }
        // True means the range configuration is missing, which makes getZoomBean return null and
        // stops any range update.
        return rangeConfiguration == null;
    }

    @Nullable
    private ZoomBean getZoomBean(ZoomBean zoomBean, String targetMode) {
        if (targetMode == null || zoomBean == null) {
            return null;
        }
        Log.verbose(TAG, "targetMode is " + targetMode + ", isCurrentPortraitOpened is " + isCurrentPortraitOpened);
        ZoomBean zoomBeanCopy = zoomBean;
        if(ZoomCapabilityUtil.isOpticalZoomSupport() &&
                ("com.huawei.camera2.mode.beauty.BeautyMode".equals(targetMode)
                || "com.huawei.camera2.mode.beautywhiteblack.BeatuyWhiteBlackMode".equals(targetMode)) &&
                !isCurrentPortraitOpened) {
            Log.verbose(TAG, "opticalZoom = "+ ZoomCapabilityUtil.getOpticalZoom());
            try {
                zoomBeanCopy = getZoomBeanAddOptical(
                        Float.valueOf(ZoomCapabilityUtil.getOpticalZoom().toString()),
                        zoomBean);
            } catch (NumberFormatException e) {
                Log.error(TAG, " float parse exception " + e.getMessage());
                return null;
            }
        }

        // VideoMode with dual stream on optical devices switches to the wide aperture video bean.
        // The bar default becomes its minimum as a UI value, or 1 when that bean is absent.
        if(ZoomCapabilityUtil.isOpticalZoomSupport() &&
                "com.huawei.camera2.mode.video.VideoMode".equals(targetMode)&& isDualStreamOpened){
            if((zoomBeanCopy = getZoomBean(CameraSceneModeUtil.getWideApertureVideoTag()))!=null) {
                rangeConfiguration.changeDefaultValue(String.valueOf(ZoomUtils.getUiValueFromReal(zoomBeanCopy.getMin(), zoomBeanCopy.getShowingRatio(),zoomBeanCopy)));
            }else{
                rangeConfiguration.changeDefaultValue(String.valueOf(1));
            }
        }

        if (zoomBeanCopy == null) {
            return null;
        }
        getMinMaxValue(zoomBeanCopy);
        return isZoomSupport(zoomBean, targetMode, zoomBeanCopy) ?
                null : zoomBeanCopy;
    }

    /**
     * Front BeautyMode without portrait forces id 16. Video-specific beans are looked up only on
     * the back camera, under the resolution and frame rate key; otherwise it uses the plain zoom
     * map.
     */
    protected ZoomBean getZoomBean(int id) {
        if (CameraUtil.isFrontCamera(characteristics)
                && ("com.huawei.camera2.mode.beauty.BeautyMode".equals(currentModeName)) &&
                !isCurrentPortraitOpened) {
            id = 16;
        }
        String key = getVideoMapKey();
        // front video zoom = photo zoom
        ZoomBean zoomBean = CameraUtil.isFrontCamera(characteristics)? null
                : ZoomCapabilityUtil.getVideoZoomBean(id, key);
        return zoomBean == null ? ZoomCapabilityUtil.getZoomMap().get(id) : zoomBean;
    }

    /**
     * Adds the frame rate suffix unless the resolution already ends with it. For example,
     * "1920x1080" at 60 fps gives "1920x1080_60", and "1920x1080_60" stays as is. An empty
     * resolution gives just "_30".
     */
    private String getVideoMapKey() {
        String fpsType = is60fps() ? "_60" : (isDynamicFps() ? "_0" : "_30");

        if (currentResolution.endsWith(fpsType)) {
            return currentResolution;
        } else {
            return currentResolution + fpsType;
        }
    }

    @Override
    protected boolean isApertureDefaultZoom() {
        Log.verbose(TAG, "isVirtualApertureWhiteBlackSupported in " +
                "NextGenerationZoomExtension.isApertureDefaultZoom is " +
                isVirtualApertureWhiteBlackSupported);
        if (isVirtualApertureWhiteBlackSupported) {
            return CustomConfigurationUtil.isSupportDxo()
                    && ("com.huawei.camera2.mode.aperturephoto.AperturePhotoMode".equals(currentModeName)
                    || "com.huawei.camera2.mode.aperturewhiteblack.ApertureWhiteBlackMode".equals(currentModeName));
        }

        return CustomConfigurationUtil.isSupportDxo()
                && "com.huawei.camera2.mode.aperturephoto.AperturePhotoMode".equals(currentModeName);
    }

    @Override
    public void detach() {
        Mode.CaptureFlow previewFlow = mode.getPreviewFlow();
        if (previewFlow instanceof VideoPreviewFlowImpl) {
            is60FpsLastExitCamera = persister.isCameraHadPaused()
                    && ((VideoPreviewFlowImpl)previewFlow).is60FpsVideo();
        }

        // When persisting, a missing crop region is first computed from the current ratio;
        // otherwise the stored region is cleared.
        boolean needPersist = persister.isCropRegionNeedPersist();
        Log.debug(TAG, "detach needPersist crop region = " + needPersist);
        if (needPersist) {
            if (currentCropRegion != null) {
                Log.debug(TAG,
                          "write currentCropRegion = " + currentCropRegion.toString());
            } else {
                Log.debug(TAG, "write currentCropRegion = null");
                currentCropRegion = applyZoomChanged(currentZoomRatio, false);
            }
            PreferencesUtil.writeCropRegion((Activity) context, currentCropRegion);
        } else {
            Log.debug(TAG, "clear currentCropRegion");
            PreferencesUtil.writeCropRegion((Activity) context, null);
        }

        if (this.platformService != null) {
            platformService.unbindExecutor(OpticalZoomSwitchService.class);
        }

        if (menuConfigurationService != null) {
            menuConfigurationService.removeMenuConfigurationListener(mWideConflictListener,
                    new String[] {"front_hdr", "video_resolution_extension"});
        }

        isDualStreamOpened = false;
        super.detach();
    }

    @Override
    protected void doActionStart() {
    }

    @Override
    protected void doActionStop() {
        Log.debug(TAG,"doActionStop");
        if (bus != null) {
            bus.post(new GlobalChangeEvent.ZoomRatioChanged(currentCropRegion, triggerType, currentZoomRatio));
            triggerType = null;
        }
    }

    /**
     * Nothing happens when getZoomBean rejects the bean, including when no range configuration
     * exists yet.
     */
    protected void updateZoomRange(ZoomBean zoomBean, String targetMode, boolean rawChanged, boolean isZoomSupportCheck) {
        ZoomBean zoomBeanCopy = getZoomBean(zoomBean, targetMode);
        if (zoomBeanCopy == null) {
            return;
        }
        updateRangeConfiguration(zoomBeanCopy, targetMode, rawChanged, isZoomSupportCheck);
    }

    /**
     * Refreshes choices and the bar's enable state, sets the range from the bean (or the 1x
     * fallback when unsupported), then clamps the bar value into it.
     */
    private void updateRangeConfiguration(ZoomBean zoomBeanCopy, String targetMode, boolean rawChanged,
                                          boolean isZoomSupportCheck) {
        float[] zoomRange = getZoomRange(targetMode);
        float min = zoomRange[ARRAY_INDEX_0];
        float max = zoomRange[ARRAY_INDEX_1];
        float[] mid = new float[MID_LENGTH];
        if (zoomBeanCopy == null) {
            return;
        }
        SeekBarController localSeekBarController = getSeekBarController();
        // Only supported or distributed zoom takes the bean's range and mids; an unsupported bean
        // keeps the fallback range and disables the bar.
        if (isZoomSupported || isDistributedMode()) {
            rangeConfiguration.setChoiceRatio(getDefaultChoiceRatioList());
            if (localSeekBarController != null) {
                localSeekBarController.setOnlySupportClick(zoomController.isOnlySupportClick(zoomBeanCopy.getShowingRatio()));
                List<ZoomChoice> zoomChoiceList = zoomController.getSpecialValues(zoomBeanCopy.getShowingRatio());
                if (!CollectionUtil.isEmptyCollection(zoomChoiceList)) {
                    localSeekBarController.setEnable(true);
                }
            }
            min = zoomBeanCopy.getMin();
            max = zoomBeanCopy.getMax();
            mid[ARRAY_INDEX_0] = zoomBeanCopy.getMids()[ARRAY_INDEX_0];
            mid[ARRAY_INDEX_1] = zoomBeanCopy.getMids()[ARRAY_INDEX_1];
            mid[ARRAY_INDEX_2] = zoomBeanCopy.getMids()[ARRAY_INDEX_2];

            if (isZoomSupportCheck) {
                if (localSeekBarController != null) {
                    localSeekBarController.setEnable(isZoomSupported);
                }
            }
        } else if (localSeekBarController != null) {
            // if zoom changed from zoom support to not support
            localSeekBarController.setEnable(false);
        }
        Log.debug(TAG,
                "setEnable in updateZoomRange, needUpdateView = {} , isZoomSupported = {}",
                isZoomSupportCheck, isZoomSupported);
        // The first mid is passed as a raw value, while min and max go through the UI conversion.
        rangeConfiguration.update(String.valueOf(
                ZoomUtils.getUiValueFromReal(min, zoomBeanCopy.getShowingRatio(), zoomBeanCopy)), String.valueOf(mid[ARRAY_INDEX_0]), String.valueOf(
                ZoomUtils.getUiValueFromReal(max, zoomBeanCopy.getShowingRatio(), zoomBeanCopy)), String.valueOf(zoomStep));
        try {
            Float values = MathUtil.toFloat(rangeConfiguration.getValue());
            Log.debug(TAG, " rangeConfiguration.getValue() = " + rangeConfiguration.getValue());
            boolean isValue0 = values != null && MathUtil.floatEqual(values, 0.0f);
            // A raw change or a bar value of 0 resets the bar to 1 before clamping.
            if (rawChanged || isValue0) {
                rangeConfiguration.changeValue(String.valueOf(1));
            }
            float value;
            // The bar value times the showing ratio is compared with the real range. For example,
            // showing ratio 1, min 0.6 and a bar at 0.5 move the bar to the UI value of 0.6.
            value = Float.valueOf(rangeConfiguration.getValue()).floatValue()
                    * zoomBeanCopy.getShowingRatio();
            if (value < min) {
                rangeConfiguration.changeValue(String.valueOf(
                        ZoomUtils.getUiValueFromReal(min, zoomBeanCopy.getShowingRatio(), zoomBeanCopy)));
            }

            value = Float.valueOf(rangeConfiguration.getValue()).floatValue()
                    * zoomBeanCopy.getShowingRatio();
            if (value > max) {
                rangeConfiguration.changeValue(String.valueOf(
                        ZoomUtils.getUiValueFromReal(max, zoomBeanCopy.getShowingRatio(), zoomBeanCopy)));
            }
            rangeConfiguration.update();
        } catch (NumberFormatException e) {
            Log.error(TAG, "float parse exception " + e.getMessage());
        }

        Log.info(TAG,
                "updateZoomRange min = " + min + " max = " + max + " mid[0] = " + mid[ARRAY_INDEX_0]
                        + " mid[1] = " + mid[ARRAY_INDEX_1] + " mid[2] = " + mid[ARRAY_INDEX_2]
                        + " value = " + rangeConfiguration.getValue());
    }

    @Override
    protected void zoom(float zoomValue, boolean extendedAllowed) {
        boolean internalAllowed = true;
        if (!zoomController.isCurrentRawOpen()
                && (zoomConflictManager.isZoomDisabledDueToRaw()
                || zoomConflictManager.isZoomDisabledDueToSuperHighIso())) {
            if (!MathUtil.floatEqual(zoomValue, showRatio)) {
                internalAllowed = false;
            }
            if (!internalAllowed) {
                Log.info(TAG,
                        "raw not support zoom. isZoomDisabledDueToRaw: "
                                + zoomConflictManager.isZoomDisabledDueToRaw()
                                + " ratio: " + zoomValue);
                return;
            }
        }

        if (zoomValue == 0) {
            Log.info(TAG, "zoom ratio = 0 just return");
            return;
        }
        setSwitchCameraListenerForUi();

        // Let other zoom related features update their own zoom data.
        zoomConflictExternal.updateZoomConflict(zoomValue);
        Mode.CaptureFlow previewFlow = mode.getPreviewFlow();
        boolean notInZsl = true;
        // Repeating requests are blocked while the crop region and conflicts are applied, then
        // unblocked, and one capture pushes the new region.
        previewFlow.blockSetRepeatingRequest(notInZsl);

        zoomConflictExternal.handleZoomConflictOtherFeatures(zoomController, getUiValue());

        if ("com.huawei.camera2.mode.beauty.BeautyMode".equals(currentModeName)
                || "com.huawei.camera2.mode.beauty.PortraitSlowShutterMode".equals(currentModeName)) {
            zoomConflictExternal.handleBokehValueConflict(zoomValue, pluginContext, tipService, isCurrentPortraitOpened);
        }
        float realZoom = ZoomUtils.getRealValue(zoomValue);
        currentCropRegion = applyZoomChanged(realZoom, extendedAllowed);
        notInZsl = false;
        mode.getPreviewFlow().blockSetRepeatingRequest(notInZsl);
        mode.getPreviewFlow().capture(null);
        currentZoomRatio = zoomValue;
        Log.debug(TAG, "setRatio: " + realZoom + " ratio: " + zoomValue + " region: "
                + currentCropRegion);

        if (bus != null) {
            bus.post(new GlobalChangeEvent.ZoomRatioChanged(currentCropRegion, null, currentZoomRatio,
                    extendedAllowed));
        }
        // Write zoom ratio to shared prefs for the smart assistant.
        if (SmartAssistantUtil.isSmartSuggestMode(currentModeName)
                || "com.huawei.camera2.mode.photo.PhotoMode".equals(currentModeName)) {
            // The smart assistant gets the ratio only in its suggest modes and PhotoMode; other
            // modes store "0".
            PreferencesUtil.writeSmartAssistantZoom((Activity) context,
                    String.valueOf(currentZoomRatio));
        } else {
            PreferencesUtil.writeSmartAssistantZoom((Activity) context, "0");
        }

        checkEnterSuperZoom(zoomValue);
        // Wide angle means a positive ratio below the main lens ratio. For example, with showRatio
        // 1, 0.6 sets it and 1.0 clears it.
        setWideAngle(currentZoomRatio > 0
                && currentZoomRatio < NORMAL_LENS_ZOOM_VALUE * showRatio);
    }

    @Override
    protected void zoom(float zoomValue) {
        zoom(zoomValue, false);
    }

    /**
     * Static, so the flag is shared by every instance and read without one.
     */
    public static boolean isInWideAngle() {
        return isInWideAngle;
    }

    public static void setWideAngle(boolean isInWideAngle) {
        NextGenerationZoomExtension.isInWideAngle = isInWideAngle;
    }

    /**
     * Clamps to the current camera range, moves the bar, then zooms. It does nothing before the
     * bar view and range configuration exist.
     */
    private void setZoomValue(float value, boolean extendedAllowed) {
        Log.info(TAG, "setZoomValue value = " + value);

        float zoomValueTemp = value;

        if (null == getConfigurationView() || null == rangeConfiguration) {
            return;
        }

        Float rangeMin = cameraMinZoom;
        Float rangeMax = cameraMaxZoom;

        if (zoomValueTemp < rangeMin) {
            zoomValueTemp = rangeMin;
        }

        if (zoomValueTemp > rangeMax) {
            zoomValueTemp = rangeMax;
        }

        // If the passed in zoom ratio is near default value, set zoom bar
        // value to default.
        if (MathUtil.floatEqual(zoomValueTemp, showRatio * 0.99f)) {
            // A ratio equal to 0.99 times showRatio puts the bar at 1. For example, 0.99 with
            // showRatio 1 shows 1.0.
            rangeConfiguration.changeValue(String.valueOf(CONSTANT_VALUE_1));
        } else {
            rangeConfiguration.changeValue(String.valueOf(ZoomUtils.getUiValueFromReal(
                    zoomValueTemp, showRatio, getZoomBean(currentModeId))));
        }

        rangeConfiguration.update();
        zoom(zoomValueTemp, extendedAllowed);
    }

    /**
     * Only the post-change report matters. It stores the resolution that getVideoMapKey and the
     * conflict lookups read.
     */
    private ResolutionService.ResolutionCallback resolutionCallback = new ResolutionService.ResolutionCallback() {
        @Override
        public void onRestartFirstPreviewArrived(boolean hadRestarted) {
            // do nothing
        }

        @Override
        public void onPreChangeResolution(String resolution, boolean hadRestarted) {
            // do nothing
        }

        @Override
        public void onPostChangeResolution(String resolution, boolean hadRestarted) {
            Log.debug(TAG, "resolution = " + resolution);
            currentResolution = resolution;
        }
    };
}
