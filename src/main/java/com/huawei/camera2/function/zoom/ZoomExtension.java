package com.huawei.camera2.function.zoom;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.TotalCaptureResult;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.RangeConfigurationBuilder;
import com.huawei.camera2.api.internal.RangeConfigurationImpl;
import com.huawei.camera2.api.internal.VideoFlow;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.ZoomType;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.RangeConfiguration;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.ZoomChoice;
import com.huawei.camera2.event.CameraKeyEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.zoom.capbility.ZoomCapabilityUtil;
import com.huawei.camera2.ui.element.SeekBarController;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.SmartAssistantUtil;
import com.huawei.camera2.utils.constant.ConstantValue;
import com.huawei.camera2ex.CameraCharacteristicsEx;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Manage zoom.
 */
public class ZoomExtension extends BaseZoomExtension {

    /**
     * Determine the type of zoom.
     */
    ZoomType supportedZoomType;

    /**
     * Whether the zoom type may change at runtime.
     */
    boolean isVariableZoomType = false;

    ArtisticEffectListener mArtisticEffectListener;

    Byte cameraOpticalZoom;

    private static Byte supportOpticalZoom;
    private static Byte supportOpticalMidZoom;

    /**
     * Determine if this mode has initial zoom value.
     */
    private boolean isPersistDefaultZoom = false;

    /**
     * Type of the lossy zoom threshold; HWEXTEND reads the max zoom from HUAWEI_OPTICAL_MAX_ZOOM_VALUE.
     */
    private ZoomConstant.LossyThresholdType lossyThresholdType = ZoomConstant.LossyThresholdType.COMMON;

    private static final String TAG = ZoomExtension.class.getSimpleName();

    private Byte cameraOpticalMidZoom;
    private VariableZoomTypeListener variableZoomTypeListener;
    private boolean isPortraitZoomTypeUpdate = false;
    private boolean isSettingsChanged = false;
    private ZoomType supportedZoomTypebackup;
    private int unSupportToastResbackup;
    private CameraCaptureProcessCallback flowCaptureProcessCallBack = new CameraCaptureProcessCallback() {
        @Override
        public void onCaptureProcessCanceled() {
            restoreCurrentModeZoom();
        }

        @Override
        public void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult result) {
            restoreCurrentModeZoom();
        }

        @Override
        public void onCaptureProcessFailed(CaptureFailure failure) {
            restoreCurrentModeZoom();
        }

        @Override
        public void onCaptureProcessPrepare() {
            Log.info(TAG, "flowCaptureProcessCallBack onCaptureProcessPrepare");
            isFlowPrepareing = true;
            // Super slow motion locks zoom from capture preparation until restoreCurrentModeZoom
            // runs on completion, cancellation or failure.
            if ("com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode".equals(currentModeName)) {
                isZoomSupported = false;
                View zoomView = rangeConfiguration.getView();
                if (zoomView instanceof SeekBarController) {
                    ((SeekBarController) zoomView).setEnable(false);
                }
                rangeConfiguration.update();
            }
        }
    };
    private static final float DISTRIBUTED_ZOOM_1X = 1.0f;
    private static final float DISTRIBUTED_ZOOM_3X = 3.0f;
    private static final float DISTRIBUTED_ZOOM_10X = 10.0f;

    /**
     * Constructor.
     *
     * @param functionConfiguration the configuration.
     * @param supportedZoomType     the zoom type that supported.
     * @param zoomRatioPersister    the persister
     */
    public ZoomExtension(FunctionConfiguration functionConfiguration, ZoomType supportedZoomType, ZoomRatioPersister zoomRatioPersister) {
        this(functionConfiguration, supportedZoomType, zoomRatioPersister, false);
    }

    /**
     * Constructor.
     *
     * @param functionConfiguration the configuration.
     * @param supportedZoomType     the zoom type that supported.
     * @param zoomRatioPersister    the persister
     * @param isPersistDefaultZoom  whether this mode has an initial zoom value.
     */
    ZoomExtension(FunctionConfiguration functionConfiguration, ZoomType supportedZoomType, ZoomRatioPersister zoomRatioPersister, boolean isPersistDefaultZoom) {
        super(functionConfiguration, zoomRatioPersister);
        this.supportedZoomType = supportedZoomType;
        this.isPersistDefaultZoom = isPersistDefaultZoom;
    }

    /**
     * Constructor.
     *
     * @param functionConfiguration the configuration.
     * @param supportedZoomType     the zoom type that supported.
     * @param zoomRatioPersister    the persister
     * @param lossyThresholdType    the type of lossy zoom threshold.
     */
    public ZoomExtension(FunctionConfiguration functionConfiguration,
                         ZoomType supportedZoomType,
                         ZoomRatioPersister zoomRatioPersister,
                         ZoomConstant.LossyThresholdType lossyThresholdType) {
        this(functionConfiguration, supportedZoomType, zoomRatioPersister);
        this.lossyThresholdType = lossyThresholdType;
    }

    /**
     * Constructor.
     *
     * @param functionConfiguration  the MenuConfiguration.
     * @param supportedZoomType      the zoom type that supported.
     * @param zoomRatioPersister     the persister.
     * @param lossyThresholdType     the type of lossy zoom threshold.
     * @param isVariableZoomType     whether the template includes variable zoom.
     * @param variableZoomTypeListener the listener for variable zoom type.
     */
    ZoomExtension(FunctionConfiguration functionConfiguration, ZoomType supportedZoomType, ZoomRatioPersister zoomRatioPersister, ZoomConstant.LossyThresholdType lossyThresholdType,
                         boolean isVariableZoomType, VariableZoomTypeListener variableZoomTypeListener) {
        this(functionConfiguration, supportedZoomType, zoomRatioPersister, lossyThresholdType);
        this.isVariableZoomType = isVariableZoomType;
        this.variableZoomTypeListener = variableZoomTypeListener;
    }

    /**
     * Constructor.
     *
     * @param functionConfiguration  the MenuConfiguration.
     * @param supportedZoomType      the zoom type that supported.
     * @param zoomRatioPersister     the persister.
     * @param lossyThresholdType     the type of lossy zoom threshold.
     * @param isVariableZoomType     whether the template includes variable zoom.
     * @param artisticEffectListener the listener for artistic effect.
     */
    ZoomExtension(FunctionConfiguration functionConfiguration, ZoomType supportedZoomType, ZoomRatioPersister zoomRatioPersister, ZoomConstant.LossyThresholdType lossyThresholdType,
                         boolean isVariableZoomType, ArtisticEffectListener artisticEffectListener) {
        this(functionConfiguration, supportedZoomType, zoomRatioPersister, lossyThresholdType);
        this.isVariableZoomType = isVariableZoomType;
        this.mArtisticEffectListener = artisticEffectListener;
    }

    /**
     * Constructor for callers that also hand over the bundle context, an unsupported-zoom toast
     * and the super zoom toast manager. The context comes from the environment on init and super
     * zoom is reported through the menu, so neither is kept; the toast stands until preAttach
     * chooses the one of the mode.
     *
     * @param bundleContext         the bundle context.
     * @param functionConfiguration the configuration.
     * @param supportedZoomType     the zoom type that supported.
     * @param unSupportToastId      the toast shown when zoom is not supported.
     * @param zoomRatioPersister    the persister.
     * @param superZoomToastManager the super zoom toast manager.
     */
    ZoomExtension(Context bundleContext, FunctionConfiguration functionConfiguration, ZoomType supportedZoomType,
                  int unSupportToastId, ZoomRatioPersister zoomRatioPersister, SuperZoomToastManager superZoomToastManager) {
        this(functionConfiguration, supportedZoomType, zoomRatioPersister);
        this.unSupportToastRes = unSupportToastId;
    }

    /**
     * Constructor as above, with the type of lossy zoom threshold.
     *
     * @param bundleContext         the bundle context.
     * @param functionConfiguration the configuration.
     * @param supportedZoomType     the zoom type that supported.
     * @param unSupportToastId      the toast shown when zoom is not supported.
     * @param zoomRatioPersister    the persister.
     * @param superZoomToastManager the super zoom toast manager.
     * @param lossyThresholdType    the type of lossy zoom threshold.
     */
    ZoomExtension(Context bundleContext, FunctionConfiguration functionConfiguration, ZoomType supportedZoomType,
                  int unSupportToastId, ZoomRatioPersister zoomRatioPersister, SuperZoomToastManager superZoomToastManager,
                  ZoomConstant.LossyThresholdType lossyThresholdType) {
        this(bundleContext, functionConfiguration, supportedZoomType, unSupportToastId, zoomRatioPersister,
                superZoomToastManager);
        this.lossyThresholdType = lossyThresholdType;
    }

    /**
     * Constructor as above, with a zoom type that may change at runtime.
     *
     * @param bundleContext            the bundle context.
     * @param functionConfiguration    the configuration.
     * @param supportedZoomType        the zoom type that supported.
     * @param unSupportToastId         the toast shown when zoom is not supported.
     * @param zoomRatioPersister       the persister.
     * @param superZoomToastManager    the super zoom toast manager.
     * @param lossyThresholdType       the type of lossy zoom threshold.
     * @param isVariableZoomType       whether the template includes variable zoom.
     * @param variableZoomTypeListener the listener for variable zoom type.
     */
    ZoomExtension(Context bundleContext, FunctionConfiguration functionConfiguration, ZoomType supportedZoomType,
                  int unSupportToastId, ZoomRatioPersister zoomRatioPersister, SuperZoomToastManager superZoomToastManager,
                  ZoomConstant.LossyThresholdType lossyThresholdType, boolean isVariableZoomType,
                  VariableZoomTypeListener variableZoomTypeListener) {
        this(bundleContext, functionConfiguration, supportedZoomType, unSupportToastId, zoomRatioPersister,
                superZoomToastManager, lossyThresholdType);
        this.isVariableZoomType = isVariableZoomType;
        this.variableZoomTypeListener = variableZoomTypeListener;
    }

    /**
     * Secondary optical mark of the bar.
     *
     * @return the mark, or null when there is none
     */
    Byte getCameraOpticalMidZoom() {
        return cameraOpticalMidZoom;
    }

    /**
     * Sets the secondary optical mark of the bar.
     *
     * @param opticalMidZoom the mark, or null for none
     */
    void setCameraOpticalMidZoom(Byte opticalMidZoom) {
        cameraOpticalMidZoom = opticalMidZoom;
    }

    /**
     * Type of the lossy zoom threshold.
     *
     * @return the type
     */
    ZoomConstant.LossyThresholdType getLossyThresholdType() {
        return lossyThresholdType;
    }

    /**
     * Listener that gives the zoom type when it may change at runtime.
     *
     * @return the listener, or null
     */
    VariableZoomTypeListener getVariableZoomTypeListener() {
        return variableZoomTypeListener;
    }

    /**
     * Stores the mode as FunctionBase.preAttach does, without the preAttach steps of the zoom
     * extensions, so a subclass can send requests to the mode before it calls preAttach.
     *
     * @param mode the mode to attach to
     */
    void superpreAttach(@NonNull Mode mode) {
        this.mode = mode;
    }

    /**
     * Gives the current zoom ratio as an event, for a subscriber that registers later.
     *
     * @return the event of the current ratio
     */
    public GlobalChangeEvent.ZoomRatioChanged produceZoomRatio() {
        return new GlobalChangeEvent.ZoomRatioChanged(currentCropRegion, triggerType, currentZoomRatio);
    }

    /**
     * Feeds a touch on the preview to the pinch detector, which slides the zoom bar.
     *
     * @param anchor the view touched
     * @param event  the touch event
     * @return whether the pinch detector took the event
     */
    protected Boolean doTouchEvent(View anchor, MotionEvent event) {
        if (anchor == null || event == null) {
            return false;
        }
        if (scaleGestureDetector == null) {
            scaleGestureDetector = new ScaleGestureDetector(anchor.getContext(),
                    new ScaleGestureDetector.OnScaleGestureListener() {
                        @Override
                        public boolean onScale(ScaleGestureDetector detector) {
                            return ZoomExtension.this.onScale(detector);
                        }

                        @Override
                        public boolean onScaleBegin(ScaleGestureDetector detector) {
                            return ZoomExtension.this.onScaleBegin(detector);
                        }

                        @Override
                        public void onScaleEnd(ScaleGestureDetector detector) {
                            ZoomExtension.this.onScaleEnd(detector);
                        }
                    });
        }
        return scaleGestureDetector.onTouchEvent(event);
    }

    private ScaleGestureDetector scaleGestureDetector;

    /**
     * A pinch starts a slide of the zoom bar.
     *
     * @param detector the pinch detector
     * @return true, so the pinch goes on
     */
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        View view = rangeConfiguration != null ? rangeConfiguration.getView() : null;
        if (view instanceof SeekBarController) {
            ((SeekBarController) view).setOneActionStart();
        }
        return true;
    }

    /**
     * Slides the zoom bar by the change of the pinch span since the last event.
     *
     * @param detector the pinch detector
     * @return true, so the factor is measured from this event on
     */
    public boolean onScale(ScaleGestureDetector detector) {
        View view = rangeConfiguration != null ? rangeConfiguration.getView() : null;
        if (!(view instanceof SeekBarController) || !isZoomSupported) {
            return true;
        }
        float progress = detector.getScaleFactor() - 1.0f;
        // A zero delta would slide by nothing, so the next event is awaited.
        if (Float.compare(0, progress) != 0) {
            ((SeekBarController) view).slideBy(progress);
        }
        return true;
    }

    /**
     * A pinch ends the slide of the zoom bar.
     *
     * @param detector the pinch detector
     */
    public void onScaleEnd(ScaleGestureDetector detector) {
        View view = rangeConfiguration != null ? rangeConfiguration.getView() : null;
        if (view instanceof SeekBarController) {
            ((SeekBarController) view).setOneActionStop();
        }
    }

    static {
        supportOpticalZoom = null;
        supportOpticalMidZoom = null;
    }

    @Override
    public void init(@NonNull CameraEnvironment environment) {
        super.init(environment);
    }

    @Override
    public void onCameraOpened(@NonNull SilentCameraCharacteristics silentCameraCharacteristics) {
        super.onCameraOpened(silentCameraCharacteristics);
        if (!isAvailable(silentCameraCharacteristics)) {
            return;
        }
        updateZoomType(silentCameraCharacteristics);
        // After a camera opens, the bar is refreshed but kept hidden.
        if (rangeConfiguration != null) {
            rangeConfiguration.refreshValue();
            rangeConfiguration.setVisible(false);
        }
    }

    @Override
    public void preAttach(@NonNull Mode mode) {
        updateDistributedRange();
        // A front camera gets a zoom tip only when custom configuration allows front zoom.
        // Otherwise 0 means no toast resource.
        if (CustomConfigurationUtil.isFrontCameraSupportZoom() || !CameraUtil.isFrontCamera(cameraService.getCameraCharacteristics())) {
            Integer zoomSupportTip = ZoomTipsUtils.getZoomSupportTip(mode.getModeName(), cameraService.getCameraCharacteristics());
            unSupportToastRes = zoomSupportTip != null ? zoomSupportTip : 0;
        } else {
            unSupportToastRes = 0;
        }
        Log.debug(TAG, "preAttach set unSupportToastRes=" + unSupportToastRes);
        changeResInAi();
        // The capture callback is registered only for video flows. It is used to disable zoom
        // during super slow motion and to re-enable it afterwards.
        if (mode.getCaptureFlow() instanceof VideoFlow) {
            mode.getCaptureFlow().addCaptureProcessCallback(flowCaptureProcessCallBack);
        }
        super.preAttach(mode);
    }

    @Override
    public void attach(@NonNull Mode mode) {
        super.attach(mode);
    }

    @Override
    protected void doActionStart() {
    }

    @Override
    public boolean isAvailable(@NonNull SilentCameraCharacteristics characteristics) {
        boolean isSupportOptical = false;
        // Zoom is offered only when the characteristics do not report optical zoom support as 1.
        // The check applies to a front camera without custom front zoom, or to a camera without
        // next-generation zoom; every other camera is rejected.
        if (!CustomConfigurationUtil.isFrontCameraSupportZoom() && CameraUtil.isFrontCamera(characteristics) ||
                !ZoomCapabilityUtil.isNextGenerationZoomSupported(characteristics)) {
            Byte support = characteristics.get(CameraCharacteristicsEx.HUAWEI_OPTICAL_ZOOM_SUPPORTED);
            if (support != null && support == 1) {
                isSupportOptical = true;
            }
            return !isSupportOptical;
        }
        return false;
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD")
    protected void updateZoomType(SilentCameraCharacteristics characteristics) {
        if (characteristics == null) {
            return;
        }
        byte[] opticalZoomCharacteristic;
        opticalZoomCharacteristic = characteristics.get(CameraCharacteristicsEx.HUAWEI_OPTICAL_ZOOM_THRESHOLD);
        // The mid threshold is cleared on every call, so a camera whose threshold array has fewer
        // than two entries never keeps the previous camera's value.
        cameraOpticalMidZoom = null;
        if (opticalZoomCharacteristic != null && opticalZoomCharacteristic.length > 1) {
            cameraOpticalMidZoom = opticalZoomCharacteristic[1];
        }
        if (cameraOpticalMidZoom != null) {
            // The static copies are only ever overwritten with non-null values. A camera without
            // thresholds therefore leaves the values of the last camera that had them, and
            // getChoices may still offer those ratios.
            supportOpticalMidZoom = cameraOpticalMidZoom;
        }
        updateOpticalZoom(characteristics, opticalZoomCharacteristic);
        Log.info(TAG, "updateZoomType cameraOpticalMidZoom =  " + cameraOpticalMidZoom);
        // Aperture lossless zoom caps the range at the aperture threshold instead of the digital
        // maximum, but only when that threshold is present.
        if (supportedZoomType == ZoomType.APERTURE_LOSSLESS && cameraOpticalZoom != null) {
            cameraMaxZoom = cameraOpticalZoom;
        } else {
            /* Get camera max zoom. */
            if (lossyThresholdType == ZoomConstant.LossyThresholdType.HWEXTEND) {
                Byte zoomValue = characteristics.get(CameraCharacteristicsEx.HUAWEI_OPTICAL_MAX_ZOOM_VALUE);
                if (zoomValue != null) {
                    cameraMaxZoom = zoomValue;
                } else {
                    cameraMaxZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
                }
            } else {
                cameraMaxZoom = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            }
        }
        // The step scales with the range above 1x. For example, a max of 10 with a step resource
        // of 0.01 gives a step of 0.09.
        zoomStep = (cameraMaxZoom - 1.0F) * AppUtil.getFloatValue(R.dimen.zoom_seek_bar_step_value);

        if (supportedZoomType == ZoomType.UNSUPPORTED) {
            isZoomSupported = false;
        } else {
            /* Aperture lossless zoom needs big aperture zoom support. */
            boolean bypassZoomConstrain = supportedZoomType == ZoomType.APERTURE_LOSSLESS && !ZoomCapabilityUtil.isBigApertureZoomSupported(characteristics);
            isZoomSupported = !bypassZoomConstrain;
        }
    }

    /**
     * Sets the single optical threshold for the current zoom type. LOSSY_ONLY clears both
     * thresholds, so the bar shows no mid marks.
     */
    private void updateOpticalZoom(SilentCameraCharacteristics characteristics, byte[] opticalZoomCharacteristic) {
        /* Get this camera's single optical max zoom. */
        if (supportedZoomType == ZoomType.APERTURE_LOSSLESS) {
            cameraOpticalZoom = characteristics.get(CameraCharacteristicsEx.HUAWEI_BIG_APERTURE_ZOOM_THRESHOLD);
        } else if (supportedZoomType == ZoomType.LOSSY_AND_LOSSLESS) {
            // Index 0 of the threshold array is the optical zoom, and index 1 is the mid zoom read
            // in updateZoomType.
            cameraOpticalZoom = opticalZoomCharacteristic != null && opticalZoomCharacteristic.length > 0 ? opticalZoomCharacteristic[0] : null;
            if (cameraOpticalZoom != null) {
                supportOpticalZoom = cameraOpticalZoom;
            }
        } else if (supportedZoomType == ZoomType.LOSSY_ONLY) {
            cameraOpticalZoom = null;
            cameraOpticalMidZoom = null;
        } else {
            Log.debug(TAG, "updateZoomType: Ignore this case.");
        }
    }

    protected RangeConfigurationBuilder getRangeConfigurationBuilder() {
        RangeConfigurationBuilder rangeConfigurationBuilder = getBaseRangeConfigurationBuilder()
                .rank(42)
                .name("zoomSeekBar")
                .defaultValue(String.valueOf(1))
                .seekBarMinValue(String.valueOf(1))
                .seekBarSubMidValue(cameraOpticalMidZoom != null ? String.valueOf(cameraOpticalMidZoom) : null)
                .seekBarMidValue(cameraOpticalZoom != null ? String.valueOf(cameraOpticalZoom) : null)
                .seekBarMaxValue(String.valueOf(getMaxZoom()))
                .minusDescription(context.getString(R.string.accessibility_zoom_out))
                .plusDescription(context.getString(R.string.accessibility_zoom_in))
                .valueDescription(context.getString(R.string.accessibility_zoom_level))
                .seekBarStepValue(String.valueOf(zoomStep))
                .valueDescriptionType(3)
                .seekBarMinMaxUiType(1)
                .seekBarDiffValue(String.valueOf(1))
                .seekBarProgressDrawable(context.getDrawable(R.drawable.ic_camera_bar_beauty))
                .seekBarMinusDrawable(context.getDrawable(R.drawable.ic_camera_zoom_decrease))
                .seekBarPlusDrawable(context.getDrawable(R.drawable.ic_camera_zoom_add))
                .optionChangeListener(new MenuConfiguration.ValueChangedListener() {
                    @Override
                    public void onValueChanged(String value, boolean fromClick) {
                        // A malformed value is logged rather than allowed to break the listener.
                        try {
                            processRangeValueChanged(value);
                        } catch (NumberFormatException ex) {
                            Log.error(TAG, "parse exception " + ex.getMessage());
                        }
                    }
                });
        List<ZoomChoice> zoomChoices = getChoices();
        // Quick choices are set only when there is a non-empty list. Mid-stop is disabled in both
        // cases.
        return zoomChoices.isEmpty() ? rangeConfigurationBuilder.needStopUpMid(false) :
                rangeConfigurationBuilder.needStopUpMid(false).setChoiceRatio(zoomChoices)
                        .setDefaultQuickChoices(zoomChoices);
    }

    @Override
    protected RangeConfiguration initRangeConfiguration() {
        return getRangeConfigurationBuilder().opticalZoomBar(Location.CURVE_BAR);
    }

    @Override
    protected void processRangeValueChanged(String value) {
        // While updateConfiguration pushes a new range into the bar, the value callbacks that
        // update triggers are ignored, so they neither zoom nor write preferences.
        if (isPortraitZoomTypeUpdate) {
            return;
        }
        float zoomRatio;
        try {
            zoomRatio = Float.valueOf(value);
        } catch (NumberFormatException ex) {
            Log.error(TAG, " float parse exception " + ex.getMessage());
            return;
        }
        // Values just under 3.0 are rounded to one decimal, so a seek bar reading such as 2.97
        // lands on 3.0 instead of stopping a hair short of that ratio; values outside the open
        // range (2.9, 3.0) pass through unchanged.
        if ((zoomRatio > 2.9F) && (zoomRatio < 3.0F)) {
            zoomRatio = (float) Math.round(zoomRatio * 10) / 10;
        }
        Log.info(TAG, "Zoom value onChange to:" + value);
        focusService.showCafIndicator(false);
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 1000L);
        if (triggerType == null) {
            triggerType = "bar";
        }
        zoom(zoomRatio);
    }

    @Override
    protected void zoom(float factor) {
        // While raw or super-high-ISO capture disables zoom, only ratios above 1.0 are refused;
        // 1.0 and anything lower still go through, so the view can always return to the unzoomed
        // state.
        if ((zoomConflictManager.isZoomDisabledDueToRaw() || zoomConflictManager.isZoomDisabledDueToSuperHighIso())
                && factor - 1.0F > 1.1754944e-38F) {
            // Rawphoto not support zoom.
            Log.info(TAG, "rawphoto not support zoom. isZoomDisabledDueToRaw: "
                    + zoomConflictManager.isZoomDisabledDueToRaw() + " ratio: " + factor);
            return;
        }
        // A zero ratio is dropped before it reaches applyZoomChanged and the bus, so no crop
        // region is ever computed for 0.
        if (factor == 0.0F) {
            Log.info(TAG, "zoom ratio = 0 just return");
            return;
        }
        // Snap ratios close to the mid optical zoom onto it.
        if (cameraOpticalMidZoom != null) {
            double midZoom = cameraOpticalMidZoom;
            // The snap window is asymmetric: with a mid zoom of 2, any factor above 1.95 and below
            // 2.1 becomes exactly 2. The stored ratio is the mid value, while checkEnterSuperZoom
            // below still receives the unsnapped factor.
            if ((factor > (midZoom - 0.05)) && (factor < (midZoom + 0.1))) {
                Log.debug(TAG, "replace ratio: " + factor + " to: " + cameraOpticalMidZoom);
                currentZoomRatio = cameraOpticalMidZoom;
            } else {
                currentZoomRatio = factor;
            }
        } else {
            currentZoomRatio = factor;
        }
        currentCropRegion = applyZoomChanged(currentZoomRatio, false);
        Log.debug(TAG, "ratio: " + currentZoomRatio + " region: " + currentCropRegion);

        // The trigger type is reset only after a post, so it stays unused while there is no bus.
        if (bus != null) {
            bus.post(new GlobalChangeEvent.ZoomRatioChanged(currentCropRegion, triggerType, currentZoomRatio));
            triggerType = null;
        }
        // Smart suggest modes and PhotoMode remember the current ratio. Every other mode writes
        // "0" into the same preference.
        if (SmartAssistantUtil.isSmartSuggestMode(currentModeName) || "com.huawei.camera2.mode.photo.PhotoMode".equals(currentModeName)) {
            if (context instanceof Activity) {
                PreferencesUtil.writeSmartAssistantZoom((Activity) context, String.valueOf(currentZoomRatio));
            }
        } else {
            if (context instanceof Activity) {
                PreferencesUtil.writeSmartAssistantZoom((Activity) context, "0");
            }
        }
        checkEnterSuperZoom(factor);
    }

    @Subscribe(sticky = true)
    @Override
    public void onZoomEvent(@NonNull CameraKeyEvent.ZoomEvent zoomEvent) {
        super.onZoomEvent(zoomEvent);
    }

    private void changeResInAi() {
        if (!CustomConfigurationUtil.isNorraToEnabled()) {
            return;
        }
        int entryType = ActivityUtil.getCameraEntryType((Activity) context);
        String persistMode = PreferencesUtil.readPersistMode(entryType, null);
        // A previous smart-capture override is undone first, so the backup always holds the mode's
        // own zoom type and toast, and repeated calls do not stack overrides.
        if (isSettingsChanged) {
            supportedZoomType = supportedZoomTypebackup;
            unSupportToastRes = unSupportToastResbackup;
            isSettingsChanged = false;
        }
        SilentCameraCharacteristics cameraCharacteristics = cameraService.getCameraCharacteristics();
        // Smart capture forces aperture lossless zoom only for a non-front camera, with PhotoMode
        // persisted, the back-camera AI switch on, and entry type 16 or 32. When these do not all
        // hold, the restored values stay in effect.
        if ("com.huawei.camera2.mode.photo.PhotoMode".equals(persistMode)
                && cameraCharacteristics != null
                && cameraCharacteristics.get(CameraCharacteristics.LENS_FACING) != CameraCharacteristics.LENS_FACING_FRONT
                && CustomConfigurationUtil.isAiSwitchOn(ConstantValue.CAMERA_BACK_ID)
                && (entryType == 16 || entryType == 32)) {
            supportedZoomTypebackup = supportedZoomType;
            unSupportToastResbackup = unSupportToastRes;
            supportedZoomType = ZoomType.APERTURE_LOSSLESS;
            unSupportToastRes = CustomConfigurationUtil.isNova() ? R.string.tip_cannot_zoom_in_smart_capture_nova : R.string.tip_cannot_zoom_in_smart_capture;
            isSettingsChanged = true;
        }
        // This runs whether or not the override was applied, so the range always matches the
        // current zoom type.
        updateZoomType(cameraCharacteristics);
        updateZoomRange();
    }

    private void updateConfiguration() {
        if (rangeConfiguration == null) {
            return;
        }
        if (needUseSmartAssistantZoom(getSmartAssistantZoom())) {
            rangeConfiguration.update(String.valueOf(1),
                    cameraOpticalZoom != null ? String.valueOf(cameraOpticalZoom) : null,
                    String.valueOf(cameraMaxZoom), String.valueOf(zoomStep));
            // The flag brackets only this refresh. It must be cleared before changeValue below, or
            // the restored ratio would be swallowed by processRangeValueChanged.
            isPortraitZoomTypeUpdate = true;
            rangeConfiguration.update();
            isPortraitZoomTypeUpdate = false;
            // The restored ratio is clamped to the new maximum, because switching the zoom type
            // can lower cameraMaxZoom below the current ratio.
            if (currentZoomRatio <= cameraMaxZoom) {
                rangeConfiguration.changeValue(String.valueOf(currentZoomRatio));
            } else {
                rangeConfiguration.changeValue(String.valueOf(cameraMaxZoom));
            }
        } else {
            rangeConfiguration.update(String.valueOf(1),
                    cameraOpticalZoom != null ? String.valueOf(cameraOpticalZoom) : null,
                    String.valueOf(cameraMaxZoom), String.valueOf(zoomStep));
            // Without a smart assistant zoom to keep, the bar is reset to 1x before the refresh.
            rangeConfiguration.changeValue(String.valueOf(1));
            rangeConfiguration.update();
        }
    }

    private void updateZoomRange() {
        if (rangeConfiguration != null) {
            rangeConfiguration.update(String.valueOf(1),
                    cameraOpticalZoom != null ? String.valueOf(cameraOpticalZoom) : null,
                    String.valueOf(cameraMaxZoom), String.valueOf(zoomStep));
            rangeConfiguration.update();
        }
    }

    @Override
    protected boolean isApertureDefaultZoom() {
        return isPersistDefaultZoom;
    }

    @Override
    protected float getInitZoomValue() {
        return defaultZoomValue;
    }

    @Override
    public void handlePortraitModeChanged(@NonNull String key, int value) {
        if (mode == null) {
            return;
        }
        // The zoom type follows the portrait toggle only for the variable-type listener, and not
        // when an artistic effect listener is set. Nothing is rebuilt if the type is unchanged.
        if (isVariableZoomType && variableZoomTypeListener != null && mArtisticEffectListener == null) {
            ZoomType zoomType = variableZoomTypeListener.getZoomType("on".equals(key));
            if (zoomType != supportedZoomType) {
                supportedZoomType = zoomType;
                updateZoomType(cameraService.getCameraCharacteristics());
                updateConfiguration();
            }
        }
    }

    private void restoreCurrentModeZoom() {
        // Restoring happens only after a lock was taken in super slow motion. In that case both
        // flags are cleared, so a later completion callback does nothing.
        if ((isFlowCapturing || isFlowPrepareing) && "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode".equals(currentModeName)) {
            Log.info(TAG, "flowCaptureProcessCallBack restoreCurrentModeZoom");
            isZoomSupported = true;
            View zoomView = rangeConfiguration.getView();
            if (zoomView instanceof SeekBarController) {
                ((SeekBarController) zoomView).setEnable(true);
            }
            rangeConfiguration.update();
            isFlowPrepareing = false;
            isFlowCapturing = false;
        }
    }

    /**
     * Distributed mode always uses a fixed 10x ceiling, whatever the camera reports.
     */
    private float getMaxZoom() {
        return isDistributedMode() ? DISTRIBUTED_ZOOM_10X : cameraMaxZoom;
    }

    private void updateDistributedRange() {
        // Only RangeConfigurationImpl can take a new maximum. Other configurations keep their
        // range and choices.
        if (rangeConfiguration instanceof RangeConfigurationImpl) {
            RangeConfigurationImpl rangeConfigurationImpl = (RangeConfigurationImpl) rangeConfiguration;
            rangeConfigurationImpl.setSeekBarMaxSize(String.valueOf(getMaxZoom()));
            rangeConfiguration.setChoiceRatio(getChoices());
        }
    }

    private List<ZoomChoice> getChoices() {
        List<ZoomChoice> zoomChoices = new ArrayList<>();
        if (isDistributedMode()) {
            zoomChoices.add(new ZoomChoice(DISTRIBUTED_ZOOM_1X, ""));
            zoomChoices.add(new ZoomChoice(DISTRIBUTED_ZOOM_3X, ""));
            zoomChoices.add(new ZoomChoice(DISTRIBUTED_ZOOM_10X, ""));
            return zoomChoices;
        }
        // Choices are the default, mid and optical ratios, offered only when both static
        // thresholds are known. Otherwise the list is empty and no quick choices are shown.
        if (supportOpticalZoom != null && supportOpticalMidZoom != null) {
            try {
                zoomChoices.add(new ZoomChoice(defaultZoomValue, ""));
                zoomChoices.add(new ZoomChoice(Float.valueOf(supportOpticalMidZoom), ""));
                zoomChoices.add(new ZoomChoice(Float.valueOf(supportOpticalZoom), ""));
            } catch (NumberFormatException e) {
                Log.error(TAG, " float parse exception " + e.getMessage());
            }
        }
        return zoomChoices;
    }
}
