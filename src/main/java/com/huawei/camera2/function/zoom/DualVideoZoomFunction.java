/*
 * Drives the curved zoom bar for dual (twins) video recording. The real zoom ratio is kept in
 * defaultZoom, and the value shown on the bar is that ratio converted with baseRatio. preAttach
 * computes baseRatio and picks the min, quick-choice and default values for the dual back or dual
 * front case, then hands over to the parent attach. getRangeConfigurationBuilder builds the bar
 * from those fields and the resolved ZoomBean, and updateZoomRange later recomputes min, mid, max
 * and step and clamps the current bar value. handleUiZoomValue turns a shown value back into a
 * real one, and audio zoom is refreshed during capture and on audio-direction events.
 */
package com.huawei.camera2.function.zoom;

import com.huawei.camera.R;
import app.belmetra.CameraCallbacks;
import app.ui.layout2.ListenerAdapter;
import modeholder.CurrentModeHolder;
import app.camera.control.ZoomRatioPersister;
import zoom.ZoomCapabilityManager;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.camera2.ability.GlobalCameraManager;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.RangeConfigurationBuilder;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.RangeConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.ZoomChoice;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.ZoomUtils;
import com.huawei.camera2.ui.element.SeekBarController;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraSceneModeUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.MathUtil;
import com.huawei.camera2.utils.ModeUtil;
import com.huawei.camera2.utils.ProductTypeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

/**
 * Zoom bar function for the dual (twins) video modes.
 */
public final class DualVideoZoomFunction extends NextGenerationZoomFunction {
    private static final String TAG = "c";
    // default zoom value shown on the zoom bar
    private float defaultZoomValue3 = 2.0f;
    // min value of the zoom bar
    private float minZoomValue = 2.0f;
    // middle position values for zoom bar
    private float firstMidZoomValue = 2.0f;
    /**
     * Replaced for dual back in getRangeConfigurationBuilder by the bean's second mid value, and
     * set to 2.0 for dual front in preAttach.
     */
    private float subMidZoomValue = 3.0f;
    /**
     * Replaced for dual back by the bean's first mid value, and set to 5.0 for dual front in
     * preAttach.
     */
    private float thirdMidZoomValue = 5.0f;
    /**
     * Set in preAttach when switching between the picture-in-picture layout and its swapped form,
     * or on re-entering the same twins mode on a Teton product. updateRangeValues reads it once
     * and then resets it, so only the next range update restores the previous zoom.
     */
    private boolean useLastZoomValue = false;
    /**
     * Real zoom = ui value * baseRatio; for example, baseRatio 2.0 with ui value 1.5 gives real
     * 3.0. preAttach sets it, falling back to 1.0 when physical zoom is not supported.
     */
    private float baseRatio = 1.0f; // ratio between real zoom value and ui zoom value

    DualVideoZoomFunction(FunctionConfiguration configuration, ZoomRatioPersister persister) {
        super(configuration, persister);
    }

    /**
     * Handle the zoom value changed event from UI
     * which will update the default zoom value.
     *
     * @param function the zoom function to update
     * @param uiValue the new zoom value which is shown in zoom UI
     */
    public static void handleUiZoomValue(DualVideoZoomFunction function, String uiValue) {
        try {
            // For example, "2.5" with baseRatio 1.0 gives a real value of 2.5. A string that isn't
            // a number throws here, so the catch below runs and defaultZoom stays unchanged.
            float zoomValue = Float.valueOf(uiValue) * function.baseRatio;
            Log.info(TAG, "Zoom value changed: ui=" + uiValue + ",real=" + zoomValue);
            // defaultZoom holds the real ratio; applyDefaultZoom later passes it to
            // preProcessZoomRatio.
            function.defaultZoom = zoomValue;

            String.format(Locale.ENGLISH, "%.1f", zoomValue);
            function.initZoomBarValue(zoomValue);
        } catch (NumberFormatException e) {
            CameraCallbacks.logNumberError(e, new StringBuilder("float parse exception "), TAG);
        }
    }

    /**
     * Tries the dual-video bean for the current mode name (only when dual-video zoom is
     * supported), then the bean for the current mode id, then the bean for id 0.
     */
    private ZoomBean resolveZoomBean() {
        ZoomBean opticalZoomBean = getZoomBeanById(currentModeId);
        ZoomBean dualZoomBean = ZoomCapabilityManager.isDualVideoZoomSupported()
                ? ZoomCapabilityManager.getDualVideoZoomBean(currentModeName) : null;
        return dualZoomBean != null ? dualZoomBean : (opticalZoomBean != null ? opticalZoomBean : getZoomBeanById(0));
    }

    /**
     * Here will get min/mid/max value string from menuConfiguration ,then set current value
     * to MenuConfiguration .
     * @param min min value for seekbar
     * @param mid mid value for seekbar
     * @param max max value for seekbar
     * @param isTele if it is tele lens
     */
    private void updateRangeValues(float min, float mid, float max,
                                   boolean isTele) {
        // scaleThreshold was computed in updateZoomRange before this call, so the bar's step
        // matches the new range.
        rangeConfiguration.update(String.valueOf(min), String.valueOf(mid),
                String.valueOf(max), String.valueOf(scaleThreshold));
        //use min when zoom value is 0
        Float currentValue = MathUtil.toFloat(rangeConfiguration.getValue());
        boolean isEqual = false;
        if (currentValue != null) {
            isEqual = MathUtil.floatEqual(currentValue, 0.0f);
        }
        // A tele (specific) update or a current value of 0 resets the bar to the new minimum.
        boolean needUseDefaultValue = isTele || isEqual;
        if (needUseDefaultValue) {
            rangeConfiguration.changeValue(String.valueOf(min));
        }

        Log.info(TAG, "isUseLastZoomValue=" + useLastZoomValue
                + ", zoomValue=" + this.defaultZoom);
        if (this.useLastZoomValue) {
            // Converts the stored real zoom back to the bar's scale; for example, defaultZoom 4.0
            // with baseRatio 2.0 becomes "2.00". This overrides the reset to min above.
            float zoomValue = this.defaultZoom / baseRatio;
            String zoomValueStr = String.format(Locale.ENGLISH, "%.2f",
                    zoomValue);
            rangeConfiguration.changeValue(String.valueOf(zoomValueStr));
            useLastZoomValue = false;
        }
        // Clamps into [min, max]; for example, with min 2 and max 10, a value of 1.5 becomes 2 and
        // 12 becomes 10. If the value can't be parsed, the error is logged and both the clamp and
        // update() are skipped.
        try {
            if (Float.valueOf(rangeConfiguration.getValue()) < min) {
                rangeConfiguration.changeValue(String.valueOf(min));
            }
            if (Float.valueOf(rangeConfiguration.getValue()) > max) {
                rangeConfiguration.changeValue(String.valueOf(max));
            }
            rangeConfiguration.update();
        } catch (NumberFormatException nfe) {
            CameraCallbacks.logNumberError(nfe, new StringBuilder(" float parse exception "), TAG);
        }
    }

    /**
     * Update zoom range and ratios for dual video according to real zoom bean.
     * Displayed range is the real range converted by base ratio.
     *
     * @param findBean if bean value found, it could be null if not found
     * @param uiValue ui value, nothing is done if it is null
     * @param specific it is specific value or not
     * @param isOpticalZoom whether the seek bar should be enabled
     */
    @Override
    protected void updateZoomRange(ZoomBean findBean, String uiValue, boolean specific, boolean isOpticalZoom) {
        // Without a bean or a UI value, nothing is changed, including smartZoomLimit.
        if (findBean == null || uiValue == null) {
            return;
        }

        // Set before the view checks below, so the limit takes effect even when the bar view is
        // not ready.
        smartZoomLimit = findBean.getMax();
        int width = AppUtil.getDimensionPixelSize(R.dimen.bottom_thumbnail_width);
        int height = AppUtil.getDimensionPixelSize(R.dimen.mode_bottom_view_mode_width);
        if (rangeConfiguration == null) {
            return;
        }
        View view = rangeConfiguration.getView();
        if (width == 0 || height == 0 || view == null) {
            return;
        }

        // Integer division of two pixel sizes; for example, 200/100 gives 2, so a bean range of 1
        // to 10 gives a step threshold of 4.5.
        int referCameraAspectRatio = width / height;
        scaleThreshold = (findBean.getMax() - findBean.getMin())
                / referCameraAspectRatio;
        zoomSupported = true;
        zoomDisabledTipId = 0;
        SeekBarController seekBarController = view
                instanceof SeekBarController ? (SeekBarController) view
                : null;
        if (seekBarController == null) {
            Log.error(TAG, "updateZoomRange:seekBarController is null!");
        }
        // Quick choices are rebuilt from the current min and mid fields each time the range
        // changes.
        rangeConfiguration.setChoiceRatio(getDefaultChoiceRatioList());
        if (seekBarController != null) {
            // whether only clicking the quick choices is supported instead of dragging the seekbar
            boolean onlySupportClick = zoomController.isOnlySupportClick(showRatio);
            seekBarController.setOnlySupportClick(onlySupportClick);
        }
        // This only enables the seek bar; a non-optical update leaves its current enabled state as
        // it is.
        if (isOpticalZoom && seekBarController != null) {
            seekBarController.setEnable(true);
        }
        // The minimum comes from preAttach, the mid from the tele minimum zoom and the max from
        // the bean's max, the last two converted to the bar's scale with baseRatio.
        float minValue = minZoomValue;
        float uiMaxVal = ZoomUtils.getUiValueFromReal(findBean.getMax(), baseRatio);
        float midValue = ZoomUtils.getUiValueFromReal(ZoomCapabilityManager.getMaxTeleMinZoom(), baseRatio);
        float maxValue = uiMaxVal;

        // specific is passed as the tele flag, which forces the bar value back to min.
        updateRangeValues(minValue, midValue, maxValue, specific);
    }

    @Override
    protected Rect computeZoomRect(float zoom, boolean update) {
        // While capturing on devices with dual-video direct audio, audio zoom is updated before
        // the parent computes the crop rect.
        if (AppUtil.isDualVideoDirectAudioSupport() && this.captureInProgress) {
            updateAudioZoomRate();
        }
        return super.computeZoomRect(zoom, update);
    }

    @Override
    protected float getBaseShowRatio() {
        // Uses the showing ratio of the current mode's bean, and falls back to baseRatio when the
        // mode has no bean.
        ZoomBean modeZoomBean = getZoomBeanById(this.currentModeId);
        return modeZoomBean != null ? modeZoomBean.getShowingRatio() : baseRatio;
    }

    @Override
    protected void applyDefaultZoom(boolean update) {
        Log.info(TAG, "preProcessZoomRatio zoomValue=" + this.defaultZoom);
        // apply default zoom for dual video
        preProcessZoomRatio(this.defaultZoom, false, update);
    }

    /**
     * Create and return the list of zoom ratios available for this configuration.
     *
     * @return The list of zoom ratios
     */
    @Override
    @NonNull
    protected List<ZoomChoice> getDefaultChoiceRatioList() {
        // For example, dual back (min 2, first 2, sub 3, third 5) gives [2, 3, 5] and dual front
        // (min 1, first 1, sub 2, third 5) gives [1, 2, 5]. Only the min/first-mid pair is checked
        // for duplicates, and the list is not sorted.
        List<ZoomChoice> choiceRatios = new ArrayList<>(10);
        choiceRatios.add(new ZoomChoice(minZoomValue, ""));
        //when the first mid value equals the min value, do not show it twice in the quick bar
        if (!MathUtil.floatEqual(minZoomValue, firstMidZoomValue)) {
            choiceRatios.add(new ZoomChoice(firstMidZoomValue, ""));
        }
        choiceRatios.add(new ZoomChoice(subMidZoomValue, ""));
        choiceRatios.add(new ZoomChoice(thirdMidZoomValue, ""));
        return choiceRatios;
    }

    @Override
    protected RangeConfiguration initRangeConfiguration() {
        RangeConfigurationBuilder rangConfigBuilder = getRangeConfigurationBuilder();
        // The builder's settings are placed on the curved bar location.
        return rangConfigBuilder.opticalZoomBar(Location.CURVE_BAR);
    }

    @Override
    protected void onZoomRawChanged(boolean update) {
        super.onZoomRawChanged(update);

        // After the parent handles the change, the limit is refreshed from the resolved bean; a
        // null bean keeps the previous limit.
        ZoomBean zoomBean = resolveZoomBean();
        if (zoomBean != null) {
            this.smartZoomLimit = zoomBean.getMax();
            androidx.constraintlayout.solver.BuilderLog.debugFloat(new StringBuilder("cameraMaxZoom="), this.smartZoomLimit, TAG);
        }
    }

    /**
     * Get range configuration builder
     *
     * @return range configuration builder
     */
    @Override
    protected RangeConfigurationBuilder getRangeConfigurationBuilder() {
        ZoomBean zoomBean = resolveZoomBean();
        // Only dual back takes the quick-choice mids from the bean, index 1 for sub and index 0
        // for third. A value outside [min, max] falls back to 3.0 or 5.0; for example, a bean 1 to
        // 10 with mids [15, 4] gives sub 4 and third 5.0.
        if (!CameraUtil.isFrontBackVideoSupported()) {
            Log.debug(TAG, "getRangeConfigurationBuilder in dual back");
            subMidZoomValue = zoomBean.getMids()[1];
            if (subMidZoomValue < zoomBean.getMin() || subMidZoomValue > zoomBean.getMax()) {
                subMidZoomValue = 3.0f;
            }
            thirdMidZoomValue = zoomBean.getMids()[0];
            if (thirdMidZoomValue < zoomBean.getMin() || thirdMidZoomValue > zoomBean.getMax()) {
                thirdMidZoomValue = 5.0f;
            }
        }
        int width = AppUtil.getDimensionPixelSize(R.dimen.bottom_thumbnail_width);
        int height = AppUtil.getDimensionPixelSize(R.dimen.mode_bottom_view_mode_width);
        // When this test fails, scaleThreshold keeps its previous value.
        if (width != 0 || height != 0) {
            int referCameraAspectRatio = width / height;
            scaleThreshold = (zoomBean.getMax() - zoomBean.getMin()) / referCameraAspectRatio;
        }
        // The max is rounded to a whole number; for example, a bean max of 10 with baseRatio 3
        // shows 3. The default value is given in the bar's scale, and the same choice list serves
        // as both ratios and default quick choices.
        RangeConfigurationBuilder builder = getBaseRangeConfigurationBuilder().rank(42)
                .name("dual_zoom_bar")
                .defaultValue(String.valueOf(defaultZoomValue3))
                .seekBarMinValue(String.valueOf(minZoomValue))
                .seekBarThirdMidValue(String.valueOf(thirdMidZoomValue))
                .seekBarSubMidValue(String.valueOf(subMidZoomValue))
                .seekBarMidValue(String.valueOf(ZoomCapabilityManager.getMaxTeleMinZoom()))
                .seekBarMaxValue(String.valueOf(Math
                        .round(zoomBean.getMax() / baseRatio)))
                .minusDescription(context.getString(R.string.zoom_bar_minus_content_description))
                .plusDescription(context.getString(R.string.zoom_bar_plus_content_description))
                .valueDescription(context.getString(R.string.zoom_bar_value_content_description))
                .valueDescriptionType(3)
                .seekBarMinMaxUiType(1)
                .seekBarStepValue(String.valueOf(scaleThreshold))
                .seekBarDiffValue(String.valueOf(1))
                .seekBarProgressDrawable(
                        context.getDrawable(R.drawable.menu_item_seekbar_progress_drawable))
                .seekBarMinusDrawable(
                        context.getDrawable(R.drawable.ft_dropdown_zoom_minus))
                .seekBarPlusDrawable(
                        context.getDrawable(R.drawable.ft_dropdown_zoom_plus))
                .setChoiceRatio(getDefaultChoiceRatioList())
                .setDefaultQuickChoices(getDefaultChoiceRatioList())
                .optionChangeListener(new ListenerAdapter(this))
                .needStopUpMid(false);
        return builder;
    }

    @Override
    public void onCameraOpened(@NonNull SilentCameraCharacteristics silentCameraCharacteristics) {
        super.onCameraOpened(silentCameraCharacteristics);
        // The parent's camera-open handling runs first, then the dual-video zoom map is
        // initialised.
        ZoomCapabilityManager.initDualVideoZoomMap();
    }

    /**
     * Being sticky, this also receives the last posted status on registration; audio zoom is
     * refreshed for every audio type other than the front direction.
     */
    @Subscribe(sticky = true)
    public void onDualVideoAudioStatusChanged(
            @NonNull GlobalChangeEvent.DualVideoAudioStatusChanged status) {
        if (!"DUAL_VIDEO_DIR=front".equals(status.getAudioType())) {
            updateAudioZoomRate();
        }
    }

    @Override
    public void preAttach(@NonNull Mode mode) {
        // With physical zoom support, the showing ratio of the twins video scene mode for the
        // current camera is used; otherwise real and shown values are equal.
        baseRatio = ZoomCapabilityManager.isPhysicalZoomSupported(cameraCharacteristics)
                ? ZoomCapabilityManager.getShowingRatio(
                        CameraSceneModeUtil.getSceneModeEnum("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode"),
                        GlobalCameraManager.getInstance().getCharacteristics(
                                GlobalCameraManager.getInstance().getCurrentCameraId())) : 1.0f;
        Log.debug(TAG, "Base ratio: " + baseRatio);
        String modeName = mode.getModeName();
        // Dual back shows from 2x, and the real default is 2 * baseRatio; the other quick-choice
        // fields keep their values until the builder replaces them.
        if (!CameraUtil.isFrontBackVideoSupported()) { // dual back
            this.minZoomValue = 2.0f;
            this.defaultZoom = baseRatio * 2.0f;
        } else {
            this.minZoomValue = 1.0f; // dual front
            // Both mode checks run, so when both match, the front-front bean's minimum is the one
            // that stays.
            if (ModeUtil.isIxdeZoModeWithFrontBackCamera(modeName) && ZoomCapabilityManager.isDualVideoZoomSupported()) {
                ZoomBean zoomBean = ZoomCapabilityManager.getFrontBackZoomBean();
                if (zoomBean != null) {
                    this.minZoomValue = ZoomUtils.getUiValueFromReal(zoomBean.getMin(), baseRatio, resolveZoomBean());
                }
            }
            if (ModeUtil.isIxdeZoModeWithFrontFrontCamera(modeName) && ZoomCapabilityManager.isDualVideoZoomSupported()) {
                ZoomBean zoomBean = ZoomCapabilityManager.getFrontFrontZoomBean();
                if (zoomBean != null) {
                    this.minZoomValue = ZoomUtils.getUiValueFromReal(zoomBean.getMin(), baseRatio, resolveZoomBean());
                }
            }
            this.firstMidZoomValue = 1.0f;
            this.subMidZoomValue = 2.0f;
            this.thirdMidZoomValue = 5.0f;
            // Front-back twins starts at 1.0 on the bar; other dual front modes start at 2.0.
            this.defaultZoomValue3 = ModeUtil.isIxdeZoModeWithFrontBackCamera(modeName)
                                    ? 1.0f
                                    : 2.0f;
            String showModeName = CurrentModeHolder.getCurrentModeName();
            boolean isSwap2picInPicMode = "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapMode".equals(modeName)
                    && ("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicMode".equals(showModeName)
                    || "".equals(showModeName));
            boolean isPicInPicMode2Swap = "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicMode".equals(modeName)
                    && "com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoPicInPicSwapMode".equals(showModeName);
            boolean isTetonTwinsMode = ProductTypeUtil.isTetonProduct()
                    && modeName.equals("com.huawei.camera2.mode.wbtwinsvideo.WBIxdeZoMode")
                    && modeName.equals(showModeName);
            // Keeps the stored zoom across these layout switches instead of resetting it to the
            // default below.
            this.useLastZoomValue = isSwap2picInPicMode || isPicInPicMode2Swap || isTetonTwinsMode;

            if (!useLastZoomValue && !WbTwinsFeatureUtil.shouldKeepCurrentZoom()) {
                // For example, a default of 2.0 with baseRatio 1.5 sets defaultZoom to 3.0.
                this.defaultZoom = defaultZoomValue3 * baseRatio;
            }

            Log.info(TAG, "min/firstMid/subMid/thirdMid/default/zoomValue=" + this.minZoomValue + ","
                    + this.firstMidZoomValue + ","
                    + this.subMidZoomValue + ","
                    + this.thirdMidZoomValue + ","
                    + this.defaultZoomValue3 + ","
                    + this.defaultZoom);
        }

        // Called last so the parent attach sees the min, default and quick-choice values set
        // above.
        super.preAttach(mode);
    }

}
