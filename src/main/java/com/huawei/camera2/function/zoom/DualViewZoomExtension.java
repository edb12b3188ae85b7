package com.huawei.camera2.function.zoom;

import outline.helper.log.util.LogHelper;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.RangeConfigurationBuilder;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.RangeConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.ZoomChoice;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.function.zoom.capbility.ZoomCapabilityUtil;
import com.huawei.camera2.function.zoom.controller.ZoomStreamLineUtil;
import com.huawei.camera2.ui.ZoomUtils;
import com.huawei.camera2.ui.element.SeekBarController;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraSceneModeUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.VibrateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

/**
 * Zoom extension for dual view video modes.
 */
public class DualViewZoomExtension extends NextGenerationZoomExtension {
    private static final String TAG = DualViewZoomExtension.class.getSimpleName();
    private static final String ZOOM_BAR_NAME = "dual_zoom_bar";
    private static final float DEFAULT_ZOOM_FOR_DUAL_BACK = 2.0f;
    private static final float ZOOM_VALUE_1X = 1.0f;
    private static final float MIN_ZOOM_FOR_ONLY_DUAL_BACK = 2.0f;

    private static final String SPLIT = ",";
    /**
     * Fallback UI values for the sub and third marks when the zoom bean's mids lie outside its
     * range.
     */
    private static final float ELLE_ZOOM = 3.0f;
    private static final float VOGUE_ZOOM = 5.0f;
    private static final float SUB_MIDDLE_VALUE = 2.0f;
    private static final float THIRD_MIDDLE_VALUE = 5.0f;

    /**
     * The ui* fields are in UI units; zoomValue is multiplied or divided by baseRatio to move
     * between them and real ratios.
     */
    private float uiDefaultValue = DEFAULT_ZOOM_FOR_DUAL_BACK;
    private float uiMinValue = DEFAULT_ZOOM_FOR_DUAL_BACK;
    private float uiFirstMidValue = DEFAULT_ZOOM_FOR_DUAL_BACK;
    private float uiSubMidValue = ELLE_ZOOM;
    private float uiThirdMidValue = VOGUE_ZOOM;
    /**
     * One-shot flag: it is set in initUiChoices, consumed once by updateRangeConfiguration and
     * then cleared.
     */
    private boolean isUseLastZoomValue = false;
    private float baseRatio = ZOOM_VALUE_1X;

    DualViewZoomExtension(FunctionConfiguration functionConfiguration, ZoomRatioPersister zoomRatioPersister) {
        super(functionConfiguration, zoomRatioPersister);
    }

    /**
     * The mode's own bean is replaced by an ext dual-video bean when supported: front+back modes
     * get the front+back bean, all other modes the dual-back bean. Mode 0's bean covers a null
     * result from either source.
     */
    private ZoomBean getCurrentZoomBean() {
        ZoomBean zoomBean = getZoomBean(currentModeId);
        // ext zoom breakpoint
        if (ZoomCapabilityUtil.isExtDualVideoZoomSupport()) {
            if (ModeUtil.isIxdeZoModeWithFrontBackCamera(currentModeName)) {
                zoomBean = ZoomCapabilityUtil.getExtZoomBeanForFrontBack();
            } else {
                zoomBean = ZoomCapabilityUtil.getExtZoomBeanForDualBack();
            }
        }
        // fall back to the zoom bean of mode 0
        if (zoomBean == null) {
            zoomBean = getZoomBean(0);
        }
        return zoomBean;
    }

    /**
     * Calibrates the UI choices of the zoom bar for the given mode.
     * Without front+back video support the UI minimum is 2X; otherwise the minimum is 1X
     * (or the ext front+back zoom minimum) and the default depends on the mode.
     * @param modeName mode name
     */
    private void initUiChoices(String modeName) {
        // Without front+back support only the minimum and zoomValue change, and the other UI
        // fields keep their values; with baseRatio 1.5, zoomValue becomes 1.5 × 2 = 3.0.
        if (!CameraUtil.isFrontBackVideoSupported()) {
            this.uiMinValue = MIN_ZOOM_FOR_ONLY_DUAL_BACK;
            this.zoomValue = baseRatio * uiMinValue;
            return;
        } else {
            this.uiMinValue = ZOOM_VALUE_1X;
            if (ModeUtil.isIxdeZoModeWithFrontBackCamera(modeName) &&
                    ZoomCapabilityUtil.isExtDualVideoZoomSupport()) {
                ZoomBean zoomBean = ZoomCapabilityUtil.getExtZoomBeanForFrontBack();
                if (zoomBean != null) {
                // The ext front+back minimum is a real ratio and is converted into UI units before
                // it becomes the bar minimum.
                this.uiMinValue = ZoomUtils.getUiValueFromReal(zoomBean.getMin(), this.baseRatio,
                        getCurrentZoomBean());
                }
            }
            this.uiFirstMidValue = ZOOM_VALUE_1X;
            this.uiSubMidValue = DEFAULT_ZOOM_FOR_DUAL_BACK;
            this.uiThirdMidValue = VOGUE_ZOOM;
            this.uiDefaultValue = ModeUtil.isIxdeZoModeWithFrontBackCamera(modeName)
                    ? ZOOM_VALUE_1X : DEFAULT_ZOOM_FOR_DUAL_BACK;

            // judge if use last zoom value
            this.isUseLastZoomValue = judgeIfUseLastZoomValue(modeName, ZoomStreamLineUtil.getLastModeName());
            // zoomValue is kept only when the previous value carries over or the persister asks to
            // persist it; otherwise, with baseRatio 1, a front+back mode starts at 1.0 and other
            // modes at 2.0.
            if (!isUseLastZoomValue && !this.persister.acquireIsNeedPersist()) {
                this.zoomValue = uiDefaultValue * baseRatio;
            }
        }
        Log.info(TAG, LogHelper.createMessage("min/firstMid/subMid/thirdMid/default/zoomValue=")
                .append(uiMinValue).append(SPLIT).append(uiFirstMidValue).append(SPLIT).append(uiSubMidValue)
                .append(SPLIT).append(uiThirdMidValue).append(SPLIT).append(uiDefaultValue).append(SPLIT).append(zoomValue).toString());
    }

    /**
     * True for three transitions: into the swap PiP mode from plain PiP or from an empty last
     * name, from swap PiP back to plain PiP, and, on Teton products only, staying in WBIxdeZoMode.
     */
    private boolean judgeIfUseLastZoomValue(String currentModeName, String lastModeName) {
        boolean isSwapFromPicInPic = "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapMode".equals(currentModeName)
                && ("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicMode".equals(lastModeName) || "".equals(lastModeName));
        boolean isPicInPicFromSwap = "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicMode".equals(currentModeName)
                && "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapMode".equals(lastModeName);
        boolean isTetonIxdeZo = ProductTypeUtil.isTetonProduct()
                && currentModeName.equals("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode")
                && currentModeName.equals(lastModeName);
        return isSwapFromPicInPic || isPicInPicFromSwap || isTetonIxdeZo;
    }

    /**
     * Converts the bar's UI string into a real ratio and stores it in zoomValue. Vibration happens
     * only when the one-decimal text differs from the previous valZoom and this is not the first
     * value: "2.04" after "2.0" is silent, "2.1" vibrates. Text that does not parse is logged, and
     * no state changes.
     */
    private void onValueChanged(String value, boolean fromUser) {
        try {
            float realValue = Float.valueOf(value) * baseRatio;
            Log.info(TAG, "Zoom value changed: ui=" + value + ",real=" + realValue);
            zoomValue = realValue;
            String stringVal = String.format(Locale.ENGLISH, "%.1f", realValue);

            if (valZoom != null && !valZoom.equals(stringVal)) {
                //Don't vibrate for first time even the valZoom changed(from null to 1.0).
                if (!isInitZoom) {
                    VibrateUtil.doZoom();
                }
            }
            valZoom = stringVal;
            isInitZoom = false;
            processRangeValueChanged(zoomValue);
        } catch (NumberFormatException e) {
            LogHelper.logException(e, LogHelper.createMessage("float parse exception "), TAG);
        }
    }

    /**
     * mids[1] feeds the sub mark and mids[0] the third mark, so the bean must hold at least two
     * mids. A mid outside [min, max] falls back to 3 or 5.
     */
    private void updateMidValueForOnlySupportDualBack(ZoomBean zoomBean) {
        Log.debug(TAG, "getRangeConfigurationBuilder in dual back");
        this.uiSubMidValue = zoomBean.getMids()[1];
        if (uiSubMidValue < zoomBean.getMin() || uiSubMidValue > zoomBean.getMax()) {
            this.uiSubMidValue = ELLE_ZOOM;
        }
        this.uiThirdMidValue = zoomBean.getMids()[0];
        if (uiThirdMidValue < zoomBean.getMin() || uiThirdMidValue > zoomBean.getMax()) {
            this.uiThirdMidValue = VOGUE_ZOOM;
        }
    }

    /**
     * The caller passes its isInit flag as fromUser, so on initialisation the value is reset to
     * the minimum. An unparsable or zero value is also reset.
     */
    private void updateRangeConfiguration(float minValue, float midValue, float maxValue, boolean fromUser) {
        rangeConfiguration.update(String.valueOf(minValue), String.valueOf(midValue), String.valueOf(maxValue), String.valueOf(zoomStep));
        // A value of 0.0 marks a value that could not be parsed, which triggers the reset to the
        // minimum below.
        float curZoomValue = 0.0f;
        Float value = MathUtil.toFloat(rangeConfiguration.getValue());
        if (value != null){
            curZoomValue = value;
        }
        if (fromUser || MathUtil.floatEqual(curZoomValue, 0.0f)) {
            rangeConfiguration.changeValue(String.valueOf(minValue));
        }
        // use last mode's zoom ratio
        Log.info(TAG, LogHelper.createMessage("isUseLastZoomValue=").append(isUseLastZoomValue).append(", zoomValue=").append(zoomValue).toString());
        if (isUseLastZoomValue) {
            // zoomValue is converted back into UI units with two decimals, so zoomValue 3.0 and
            // baseRatio 1.5 give "2.00".
            float value2 = zoomValue / baseRatio;
            String lastZoomValue = String.format(Locale.ENGLISH, "%.2f", value2);
            rangeConfiguration.changeValue(String.valueOf(lastZoomValue));
            isUseLastZoomValue = false;
        }

        // keep the rangeConfiguration value within [minValue, maxValue]
        try {
            if (Float.valueOf(rangeConfiguration.getValue()) < minValue) {
                rangeConfiguration.changeValue(String.valueOf(minValue));
            }
            if (Float.valueOf(rangeConfiguration.getValue()) > maxValue) {
                rangeConfiguration.changeValue(String.valueOf(maxValue));
            }
            rangeConfiguration.update();
        } catch (NumberFormatException e) {
            LogHelper.logException(e, LogHelper.createMessage(" float parse exception "), TAG);
        }
    }

    @Override
    protected Rect applyZoomChanged(float value, boolean isUser) {
        // Audio parameters are refreshed only while capturing with direct dual-video audio, before
        // the zoom itself is applied.
        if (AppUtil.isDualVideoDirectAudioSupport() && isFlowCapturing) {
            setAudioParameters();
        }
        return super.applyZoomChanged(value, isUser);
    }

    @NonNull
    @Override
    protected List<ZoomChoice> getDefaultChoiceRatioList() {
        // The first mid is skipped when it equals the minimum. Front+back modes then give [1, 2,
        // 5], or [min, 1, 2, 5] when an ext minimum differs from 1. Dual-back-only modes give [2,
        // sub, third].
        List<ZoomChoice> choiceList = new ArrayList<>(10);
        choiceList.add(new ZoomChoice(uiMinValue, ""));
        if (!MathUtil.floatEqual(uiMinValue, uiFirstMidValue)) {
            choiceList.add(new ZoomChoice(uiFirstMidValue, ""));
        }
        choiceList.add(new ZoomChoice(uiSubMidValue, ""));
        choiceList.add(new ZoomChoice(uiThirdMidValue, ""));
        return choiceList;
    }

    @Override
    protected RangeConfigurationBuilder getRangeConfigurationBuilder(){
        ZoomBean zoomBean = getCurrentZoomBean();
        if (!CameraUtil.isFrontBackVideoSupported()) {
            updateMidValueForOnlySupportDualBack(zoomBean);
        }
        int seekBarLength = AppUtil.getDimensionPixelSize(R.dimen.align_top_wave_bar_scale_length);
        int scaleLineSpace = AppUtil.getDimensionPixelSize(R.dimen.scale_line_space);
        // The tick count is seekBarLength / scaleLineSpace by integer division, and zoomStep
        // spreads the bean's real range over it. For example, 300 / 10 = 30 ticks over 1..10 gives
        // a step of 0.3. Zero dimensions leave zoomStep unchanged.
        if (seekBarLength != 0 && scaleLineSpace != 0) {
            int step = seekBarLength / scaleLineSpace;
            this.zoomStep = (zoomBean.getMax() - zoomBean.getMin()) / step;
        }
        return getBaseRangeConfigurationBuilder()
                .rank(42)
                .name(ZOOM_BAR_NAME)
                .defaultValue(String.valueOf(uiDefaultValue))
                .seekBarMinValue(String.valueOf(uiMinValue))
                .seekBarThirdMidValue(String.valueOf(uiThirdMidValue))
                .seekBarSubMidValue(String.valueOf(uiSubMidValue))
                .seekBarMidValue(String.valueOf(ZoomCapabilityUtil.getBackTeleZoom()))
                .seekBarMaxValue(String.valueOf(Math.round(zoomBean.getMax() / baseRatio)))
                .minusDescription(context.getString(R.string.accessibility_zoom_out))
                .plusDescription(context.getString(R.string.accessibility_zoom_in))
                .valueDescription(context.getString(R.string.accessibility_zoom_level))
                .valueDescriptionType(3)
                .seekBarMinMaxUiType(1)
                .seekBarStepValue(String.valueOf(zoomStep))
                .seekBarDiffValue(String.valueOf(1))
                .seekBarProgressDrawable(context.getDrawable(R.drawable.ic_camera_bar_beauty))
                .seekBarMinusDrawable(context.getDrawable(R.drawable.ic_camera_zoom_decrease))
                .seekBarPlusDrawable(context.getDrawable(R.drawable.ic_camera_zoom_add))
                .setChoiceRatio(getDefaultChoiceRatioList())
                .setDefaultQuickChoices(getDefaultChoiceRatioList())
                .optionChangeListener((value, fromUser) -> onValueChanged(value, fromUser))
                .needStopUpMid(false);
    }

    @Override
    protected RangeConfiguration initRangeConfiguration() {
        // Marks the first value as initial, so the value the bar emits after it is built does not
        // vibrate.
        isInitZoom = true;
        return getRangeConfigurationBuilder()
                .opticalZoomBar(Location.CURVE_BAR);
    }

    @Override
    public void onCameraOpened(@NonNull SilentCameraCharacteristics characteristics) {
        super.onCameraOpened(characteristics);

        // Dual-video zoom capability is parsed after the base camera-open handling.
        ZoomCapabilityUtil.parseDualVideoZoomCapability();
    }

    @Subscribe(sticky = true)
    public void onDualVideoAudioStatusChanged(@NonNull GlobalChangeEvent.DualVideoAudioStatusChanged event) {
        // Every audio type except "DUAL_VIDEO_DIR=front" triggers an audio parameter refresh.
        if (!"DUAL_VIDEO_DIR=front".equals(event.getAudioType())) {
            setAudioParameters();
        }
    }

    @Override
    public void preAttach(@NonNull Mode mode) {
        // baseRatio must be set before initUiChoices, which multiplies by it. It comes from the
        // back logical camera's showing ratio for the WBIxdeZoMode scene when the mids are
        // configured by scene, and is 1 otherwise.
        baseRatio = ZoomCapabilityUtil.isZoomMidConfigByScene(characteristics) ? ZoomCapabilityUtil.getZoomShowingRatio(
                GlobalCameraManager.getInstance().getCameraCharacteristics(GlobalCameraManager.getInstance().getBackLogicalId()),
                CameraSceneModeUtil.getSceneModeEnum("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode")) :
                ZOOM_VALUE_1X;
        Log.debug(TAG, LogHelper.createMessage("Base ratio: ").append(baseRatio).toString());
        initUiChoices(mode.getModeName());
        super.preAttach(mode);
    }

    @Override
    protected void preProcessZoomRatio(boolean fromUser) {
        Log.info(TAG, LogHelper.createMessage("preProcessZoomRatio zoomValue=").append(zoomValue).toString());
        // zoomValue is already a real ratio from initUiChoices or onValueChanged, so it is passed
        // on unchanged.
        preProcessZoomRatio(zoomValue, false, fromUser);
    }

    @Override
    protected void updateBaseZoomRatio(boolean isInit) {
        super.updateBaseZoomRatio(isInit);
        // getCurrentZoomBean can still return null when mode 0 has no bean, and in that case the
        // base class's cameraMaxZoom stays.
        ZoomBean zoomBean = getCurrentZoomBean();
        if (zoomBean != null) {
            cameraMaxZoom = zoomBean.getMax();
            LogHelper.appendAndLog(LogHelper.createMessage("cameraMaxZoom="), cameraMaxZoom, TAG);
        }
    }

    @Override
    protected void updateZoomRange(ZoomBean rangeBean, String modeName, boolean isInit, boolean needInitOrEnable) {
        if (rangeBean == null || modeName == null) {
            return;
        }
        // cameraMaxZoom is updated even when the method returns early below because there is no
        // range configuration.
        cameraMaxZoom = rangeBean.getMax();
        int seekBarLength = AppUtil.getDimensionPixelSize(R.dimen.align_top_wave_bar_scale_length);
        int scaleLineSpace = AppUtil.getDimensionPixelSize(R.dimen.scale_line_space);
        if (this.rangeConfiguration == null) {
            return;
        }
        View rangBarView = this.rangeConfiguration.getView();
        // The step, the support flags, the choices and the bounds are refreshed only when both
        // dimensions are nonzero and the bar view exists. Otherwise the bar keeps its previous
        // range.
        if (seekBarLength != 0 && scaleLineSpace != 0 && rangBarView != null) {
            int step = seekBarLength / scaleLineSpace;
            this.zoomStep = (rangeBean.getMax() - rangeBean.getMin()) / step;
            this.isZoomSupported = true;
            this.unSupportToastRes = 0;
            SeekBarController seekBarController = null;
            if (rangBarView instanceof SeekBarController) {
                seekBarController = (SeekBarController) rangBarView;
            }
            if (seekBarController == null) {
                Log.error(TAG, "updateZoomRange:seekBarController is null!");
            }
            this.rangeConfiguration.setChoiceRatio(getDefaultChoiceRatioList());

            if (seekBarController != null) {
                boolean onlySupportClick = zoomController.isOnlySupportClick(showRatio);
                seekBarController.setOnlySupportClick(onlySupportClick);
            }
            if (needInitOrEnable && seekBarController != null) {
                seekBarController.setEnable(true);
            }
            // The minimum stays in UI units, while the maximum and the back tele mid are converted
            // from real ratios through baseRatio.
            float minZoom = this.uiMinValue;
            float maxZoom = ZoomUtils.getUiValueFromReal(rangeBean.getMax(), baseRatio);
            float midZoom = ZoomUtils.getUiValueFromReal(ZoomCapabilityUtil.getBackTeleZoom(), baseRatio);
            updateRangeConfiguration(minZoom, midZoom, maxZoom, isInit);
        }
    }
}
