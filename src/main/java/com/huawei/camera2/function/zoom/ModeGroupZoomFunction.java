/*
 * Builds and maintains the zoom slider for a mode group, with the camera characteristics as its
 * source. updateZoomType reads the optical threshold bytes and the zoom limit into instance fields
 * and two static caches. initRangeConfiguration, preAttach and refreshRangeConfiguration then push
 * those values into the range configuration. Slider strings arrive in onZoomValueChanged, which
 * parses and rounds them and hands the result to applyZoomRatio; that method snaps near the
 * optical mid zoom, computes the crop region, posts ZoomRatioChanged and persists the ratio.
 * isAvailable must run before updateZoomType, because it sets currentZoomType, which
 * updateZoomType branches on.
 */
package com.huawei.camera2.function.zoom;

import android.app.Activity;
import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.TotalCaptureResult;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.camera.R;
import com.huawei.camera.controller.ValueUtil;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.RangeConfigurationBuilder;
import com.huawei.camera2.api.internal.RangeConfigurationImpl;
import com.huawei.camera2.api.internal.VideoFlow;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.RangeConfiguration;
import com.huawei.camera2.api.plugin.configuration.ZoomType;
import com.huawei.camera2.api.plugin.core.CameraCaptureProcessCallback;
import com.huawei.camera2.api.plugin.core.CaptureFailure;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.api.uicontroller.ZoomChoice;
import com.huawei.camera2.event.CameraKeyEvent;
import com.huawei.camera2.event.GlobalChangeEvent;
import com.huawei.camera2.ui.element.SeekBarController;
import com.huawei.camera2.utils.ActivityUtil;
import com.huawei.camera2.utils.AppUtil;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.PreferencesUtil;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.SmartAssistantUtil;
import com.huawei.camera2.utils.constant.ConstantValue;

import app.camera.control.ModeResourceResolver;
import app.camera.control.ZoomRatioPersister;
import logging.ExceptionLogger;
import vendor.Gallery20CameraCharacteristics;
import zoom.ZoomCapabilityManager;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;

/**
 * Zoom function whose slider range, mid marks and quick choices come from camera characteristics,
 * the zoom type and the lossy threshold type; zoom is suspended during super slow motion video
 * capture.
 */
public class ModeGroupZoomFunction extends ZoomFunction
{
    /**
     * Only read as a null check in handlePortraitModeChanged; while it is non-null, portrait
     * changes never switch the zoom type.
     */
    ArtisticEffectListener artisticEffectListener;
    /**
     * Static, so the last optical mid zoom seen survives a camera switch and feeds the quick
     * choices of every instance.
     */
    private static Byte cachedOpticalMidZoom;
    /**
     * Second byte of the optical zoom threshold array for the open camera; null when absent or
     * when the zoom type is LOSSY_ONLY.
     */
    private Byte cameraOpticalMidZoom;
    /**
     * Static like cachedOpticalMidZoom, and written only for LOSSY_AND_LOSSLESS when threshold
     * byte 0 exists. It is never cleared, so getQuickChoices can show a value cached from an
     * earlier camera.
     */
    private static Byte cachedOpticalMidValue;
    /**
     * Set in isAvailable, and possibly replaced in preAttach or handlePortraitModeChanged.
     * updateZoomType branches on it, so it must be set before that runs.
     */
    ZoomType currentZoomType;
    /**
     * True only through the four-argument constructor, which also stores the listener that
     * handlePortraitModeChanged needs.
     */
    boolean variableZoomTypeEnabled = false;
    /**
     * Together with savedZoomType and savedZoomDisabledTipId, records that preAttach replaced the
     * zoom type and tip. The next preAttach restores both before it decides again.
     */
    private boolean isAiZoomTypeApplied = false;
    private int savedZoomDisabledTipId;
    private ZoomType savedZoomType;
    /**
     * Only HWEXTEND changes how updateZoomType picks smartZoomLimit; COMMON and every other value
     * use the platform max digital zoom.
     */
    private ZoomConstant.LossyThresholdType lossyThresholdType = ZoomConstant.LossyThresholdType.COMMON;
    private VariableZoomTypeListener variableZoomTypeListener;
    /**
     * Lossless mid mark for the slider. It comes from the big aperture threshold for
     * APERTURE_LOSSLESS and from threshold byte 0 for LOSSY_AND_LOSSLESS, is null for LOSSY_ONLY,
     * and keeps its previous value for other types.
     */
    Byte opticalMidValue;

    public static final int DEFAULT_STATE = 0;
    /**
     * Returned by isZoomDisabledByMode and fixed at construction; the public constructor always
     * passes false.
     */
    private boolean zoomDisabledByMode = false;
    // Set while the range configuration is being refreshed, so value callbacks are ignored.
    private boolean isUpdatingRange = false;
    /**
     * Registered on video flows only; prepare suspends zoom for super slow motion, and every end
     * state (completed, canceled, failed) restores it.
     */
    private CameraCaptureProcessCallback captureProcessCallback = new CameraCaptureProcessCallback()
    {
        @Override
        public final void onCaptureProcessPrepare()
        {
            Log.info("i", "flowCaptureProcessCallBack onCaptureProcessPrepare");
            // Set for every mode, but restoreCurrentModeZoom only clears it in super slow motion.
            ModeGroupZoomFunction.this.touchDisabled = true;
            // Only super slow motion loses zoom during capture. zoomSupported is cleared, the bar
            // is disabled when the view is a SeekBarController, and update() applies the change to
            // the configuration.
            if ("com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode".equals(ModeGroupZoomFunction.this.currentModeName))
            {
                ModeGroupZoomFunction.this.zoomSupported = false;
                View view = ModeGroupZoomFunction.this.rangeConfiguration.getView();
                if (view instanceof SeekBarController)
                {
                    ((SeekBarController)view).setEnable(false);
                }
                ModeGroupZoomFunction.this.rangeConfiguration.update();
            }
        }

        // Completed, canceled and failed all go through restoreCurrentModeZoom, so zoom is
        // restored whichever way capture ends.
        @Override
        public final void onCaptureProcessCompleted(CaptureParameter captureParameter, TotalCaptureResult totalCaptureResult)
        {
            ModeGroupZoomFunction.restoreCurrentModeZoom(ModeGroupZoomFunction.this);
        }

        @Override
        public final void onCaptureProcessCanceled()
        {
            ModeGroupZoomFunction.restoreCurrentModeZoom(ModeGroupZoomFunction.this);
        }

        @Override
        public final void onCaptureProcessFailed(CaptureFailure captureFailure)
        {
            ModeGroupZoomFunction.restoreCurrentModeZoom(ModeGroupZoomFunction.this);
        }
    };

    /**
     * The flag is stored as zoomDisabledByMode, so passing true disables zoom for the mode.
     */
    ModeGroupZoomFunction(FunctionConfiguration functionConfiguration, ZoomRatioPersister zoomRatioPersister, boolean allowed)
    {
        super(functionConfiguration, zoomRatioPersister);
        this.zoomDisabledByMode = allowed;
    }

    /**
     * Keeps zoom enabled for the mode and customizes only the lossy threshold type.
     */
    public ModeGroupZoomFunction(FunctionConfiguration functionConfiguration, ZoomRatioPersister zoomRatioPersister, ZoomConstant.LossyThresholdType lossyThresholdType)
    {
        this(functionConfiguration, zoomRatioPersister, false);
        this.lossyThresholdType = lossyThresholdType;
    }

    /**
     * Enables variable zoom type. handlePortraitModeChanged still does nothing unless the listener
     * is non-null and no artistic effect listener is set.
     */
    ModeGroupZoomFunction(FunctionConfiguration functionConfiguration, ZoomRatioPersister zoomRatioPersister, ZoomConstant.LossyThresholdType lossyThresholdType, VariableZoomTypeListener variableZoomTypeListener)
    {
        this(functionConfiguration, zoomRatioPersister, lossyThresholdType);
        this.variableZoomTypeEnabled = true;
        this.variableZoomTypeListener = variableZoomTypeListener;
    }

    /**
     * Distributed mode always gets 1x, 3x and 10x. Otherwise three choices (default, mid zoom, mid
     * value) appear only when both static thresholds are cached, else at most the default choice.
     */
    private ArrayList getQuickChoices()
    {
        // Raw ArrayList of ZoomChoice, returned fresh on each call and passed to the builder or to
        // setChoiceRatio.
        ArrayList quickChoiceList = new ArrayList();
        if (isDistributedMode())
        {
            // Fixed choices that fit the fixed maximum of 10 used for distributed mode in
            // preAttach and initRangeConfiguration.
            quickChoiceList.add(new ZoomChoice(1.0f, ""));
            quickChoiceList.add(new ZoomChoice(3.0f, ""));
            quickChoiceList.add(new ZoomChoice(10.0f, ""));
            return quickChoiceList;
        }
        // Both static caches must be non-null, and they may hold values from a camera opened
        // earlier.
        if (cachedOpticalMidValue == null || cachedOpticalMidZoom == null)
        {
            // With smartZoomLimit below 1 the list stays empty and initRangeConfiguration sets no
            // quick choices.
            if ((isDistributedMode() ? 10.0f : smartZoomLimit) >= 1.0f)
            {
                Log.info("i", "add default choice");
                quickChoiceList.add(new ZoomChoice(defaultZoomValue, ""));
            }
            else
            {
                Log.pass();
            }
        }
        else
        {
            try
            {
                // Order is default, mid zoom, mid value. Nothing sorts or removes duplicates, so
                // equal values give repeated choices.
                quickChoiceList.add(new ZoomChoice(defaultZoomValue, ""));
                // A stored byte of 3 gives a 3.0 choice.
                quickChoiceList.add(new ZoomChoice(Float.valueOf(cachedOpticalMidZoom.byteValue()).floatValue(), ""));
                quickChoiceList.add(new ZoomChoice(Float.valueOf(cachedOpticalMidValue.byteValue()).floatValue(), ""));
            }
            catch (NumberFormatException numException)
            {
                ExceptionLogger.log(numException, new StringBuilder(" float parse exception "), "i");
            }
        }
        return quickChoiceList;
    }

    /**
     * Also sets currentZoomType as a side effect, from the configuration or, when that is null,
     * from front camera zoom support.
     */
    @Override
    public final boolean isAvailable(@NonNull SilentCameraCharacteristics silentCameraCharacteristics)
    {
        // With no configured type, the fallback depends only on the front zoom setting: LOSSY_ONLY
        // when it is on, UNSUPPORTED otherwise, whichever camera is passed.
        if (functionConfiguration.getZoomType() == null)
        {
            if (CustomConfigurationUtil.isFrontCameraSupportZoom())
            {
                this.currentZoomType = ZoomType.LOSSY_ONLY;
            }
            else
            {
                this.currentZoomType = ZoomType.UNSUPPORTED;
            }
        }
        else
        {
            this.currentZoomType = functionConfiguration.getZoomType();
        }

        // The capability check runs for back cameras always, and for front cameras only when front
        // zoom is configured.
        if (CustomConfigurationUtil.isFrontCameraSupportZoom() || !CameraUtil.isFrontCamera(silentCameraCharacteristics))
        {
            // A non-empty capability array means another zoom function serves this camera, so this
            // one reports unavailable.
            int[] supportedZoom = ZoomCapabilityManager.getZoomCapabilityArray(silentCameraCharacteristics);
            if (supportedZoom != null && supportedZoom.length != 0)
            {
                return false;
            }
        }
        // A front camera on a full display product without front zoom support is rejected here.
        if (!CustomConfigurationUtil.isFrontCameraSupportZoom() && ProductTypeUtil.isSupportedFrontCameraDisplayFull()
                && CameraUtil.isFrontCamera(silentCameraCharacteristics))
        {
            Log.info("i", "front is not support zoom");
            return false;
        }
        Byte opticalZoomSupported = silentCameraCharacteristics.get(Gallery20CameraCharacteristics.CAMERA_OPTICAL_ZOOM_SUPPORTED);
        // Unavailable when the vendor key reports optical zoom support as 1; a missing key counts
        // as available.
        return !((opticalZoomSupported != null) && opticalZoomSupported.byteValue() == 1);
    }

    /**
     * Stores the characteristics, recomputes the thresholds and limit through updateZoomType, then
     * refreshes the slider value and hides it.
     */
    public void onCameraOpened(@NonNull SilentCameraCharacteristics characteristics)
    {
        cameraCharacteristics = characteristics;
        // Nothing is refreshed for unavailable cameras, but the characteristics are kept first.
        if (!isAvailable(characteristics))
        {
            return;
        }
        // isAvailable has just set currentZoomType, so the thresholds and limit are computed for
        // this camera's type.
        updateZoomType(characteristics);
        MenuConfiguration rangeConfiguration = this.rangeConfiguration;
        if (rangeConfiguration != null)
        {
            // The field is copied into a local so the null check and the refresh use the same
            // reference.
            rangeConfiguration.refreshValue();
            this.rangeConfiguration.setVisible(false);
        }
    }

    /**
     * Runs before super.preAttach. It refreshes the slider max and quick choices, picks the
     * disabled tip for the mode, may apply the AI zoom override, and registers the capture
     * callback for video flows.
     */
    @Override
    public final void preAttach(@NonNull Mode mode)
    {
        // Sets the slider maximum and quick choices before attach, so the bar matches the current
        // limit.
        if (rangeConfiguration instanceof RangeConfigurationImpl){
            ((RangeConfigurationImpl) rangeConfiguration).setSeekBarMaxSize(String.valueOf(this.isDistributedMode() ? 10.0F : this.smartZoomLimit));
            rangeConfiguration.setChoiceRatio(this.getQuickChoices());
        }

        // The tip resource comes from the mode icon resolved for this camera; a front camera
        // without front zoom support always gets 0.
        if (CustomConfigurationUtil.isFrontCameraSupportZoom() || !CameraUtil.isFrontCamera(cameraService.getCameraCharacteristics()))
        {
            String currentModeName = mode.getModeName();
            Integer modeRes = ModeResourceResolver.getModeIcon(cameraService.getCameraCharacteristics(), currentModeName);
            // Reset to 0 first, so a mode without an icon shows no stale tip.
            zoomDisabledTipId = 0;
            if (modeRes != null){
                zoomDisabledTipId = modeRes;
            }
        }else{
            zoomDisabledTipId = 0;
        }

        Log.debug("i", "preAttach set unSupportToastRes=" + zoomDisabledTipId);
        if (CustomConfigurationUtil.isNorraToEnabled())
        {
            // Assumes context is an Activity; the entry type and the persisted mode decide the
            // override below.
            int entryType = ActivityUtil.getCameraEntryType((Activity) context);
            // The null default makes a missing persisted mode fail the photo mode check, so the
            // override is skipped.
            String persistedMode = PreferencesUtil.readPersistMode(entryType, null);
            // Undo the previous AI override before deciding again, so the saved type is never
            // overwritten by APERTURE_LOSSLESS itself.
            if (this.isAiZoomTypeApplied)
            {
                this.currentZoomType = this.savedZoomType;
                zoomDisabledTipId = this.savedZoomDisabledTipId;
                this.isAiZoomTypeApplied = false;
            }
            SilentCameraCharacteristics characteristics = cameraService.getCameraCharacteristics();
            // AI override only for a persisted photo mode on a non-front camera with the back AI
            // switch on and entry type 16 or 32; it forces aperture lossless zoom and a matching
            // tip.
            if ("com.huawei.camera2.mode.photo.PhotoMode".equals(persistedMode) && characteristics != null
                    && characteristics.get(CameraCharacteristics.LENS_FACING) != CameraCharacteristics.LENS_FACING_FRONT
                    && CustomConfigurationUtil.isAiSwitchOn(ConstantValue.CAMERA_BACK_ID)
                    && (entryType == 16 || entryType == 32))
            {
                this.savedZoomType = this.currentZoomType;
                this.savedZoomDisabledTipId = zoomDisabledTipId;
                this.currentZoomType = ZoomType.APERTURE_LOSSLESS;
                // Two tip strings, chosen by a product check; either one replaces the tip picked
                // from the mode icon.
                zoomDisabledTipId = CustomConfigurationUtil.isNova() ? R.string.zoom_unsupported_due_to_microcosm
                        : R.string.zoom_unsupported_due_to_portrait;
                this.isAiZoomTypeApplied = true;
            }
            // Must run after the zoom type is chosen, because limit, step and mid value depend on
            // it.
            updateZoomType(characteristics);
            // Passes a min of 1, the mid mark, the limit and the step, then update() applies them,
            // so the bar matches the type chosen above.
            if (rangeConfiguration != null)
            {
                rangeConfiguration.update(String.valueOf(1), opticalMidValue != null ? String.valueOf(opticalMidValue) : null,
                        String.valueOf(smartZoomLimit), String.valueOf(scaleThreshold));
                rangeConfiguration.update();
            }
        }
        // Only video flows get the callback, so super slow motion suspension applies only to video
        // capture.
        if (mode.getCaptureFlow() instanceof VideoFlow)
        {
            mode.getCaptureFlow().addCaptureProcessCallback(captureProcessCallback);
        }
        // The parent preAttach runs last, once the type, tip and range are settled.
        super.preAttach(mode);
    }

    /**
     * Acts only in super slow motion while capture or touch lock is active; re-enables the seek
     * bar and clears both flags.
     */
    static void restoreCurrentModeZoom(ModeGroupZoomFunction zoomFunction){
        // Needs at least one flag set, so a second end callback after a restore does nothing.
        if ((zoomFunction.captureInProgress || zoomFunction.touchDisabled) && "com.huawei.camera2.mode.superslowmotion.SuperSlowMotionMode".equals(zoomFunction.currentModeName)){
            Log.info("i", "flowCaptureProcessCallBack restoreCurrentModeZoom");
            zoomFunction.zoomSupported = true;
            View view = zoomFunction.rangeConfiguration.getView();
            if (view instanceof SeekBarController){
                ((SeekBarController)view).setEnable(true);
            }
            zoomFunction.rangeConfiguration.update();
            // Both flags are cleared only after the bar is re-enabled and updated.
            zoomFunction.touchDisabled = false;
            zoomFunction.captureInProgress = false;
        }
    }

    @Override
    public void attach(@NonNull Mode mode){
        super.attach(mode);
    }

    @Override
    protected final void onZoomStart(){
    }

    /**
     * A ratio above 1 is dropped while raw capture restricts zoom, and 0 is ignored as an invalid
     * ratio.
     */
    @Override
    protected final void applyZoomRatio(float ratio){
        // Ratios at or below 1 still pass while raw or super high ISO restricts zoom, so zooming
        // back to 1x stays possible.
        if ((this.zoomStateHelper.isRawZoomDisabled() || this.zoomStateHelper.isSuperHighIsoZoomDisabled()) && ratio > 1){
            Log.info("i", "rawphoto not support zoom. isZoomDisabledDueToRaw: " + this.zoomStateHelper.isRawZoomDisabled() + " ratio: " + ratio);
            return;
        }else if (ratio == 0.0){
            Log.info("i", "zoom ratio = 0 just return");
            return;
        }
        if (this.cameraOpticalMidZoom == null){
            this.currentZoomRatio = ratio;
        }else if ((double)ratio > (double)this.cameraOpticalMidZoom.byteValue() - 0.05d && (double)ratio < (double)this.cameraOpticalMidZoom.byteValue() + 0.1d){
            Log.debug("i", "replace ratio: " + ratio + " to: " + this.cameraOpticalMidZoom);
            this.currentZoomRatio = (float)((int)this.cameraOpticalMidZoom.byteValue());
        }else{
            this.currentZoomRatio = ratio;
        }

        // The crop is computed from the snapped ratio, so the posted event and the crop region
        // agree.
        this.cropRegion = this.computeZoomRect(this.currentZoomRatio, false);
        Log.debug("i", "ratio: " + this.currentZoomRatio + " region: " + this.cropRegion);
        // Without a bus no event is posted, and zoomSource stays set for the next change.
        if (this.bus != null){
            this.bus.post(new GlobalChangeEvent.ZoomRatioChanged(this.cropRegion, this.zoomSource, this.currentZoomRatio));
            // Source is consumed by one event; the next change must set it again.
            this.zoomSource = null;
        }

        // Only smart suggest modes and photo mode persist the actual ratio; other modes store "0".
        if (!SmartAssistantUtil.isSmartSuggestMode(this.currentModeName) && !"com.huawei.camera2.mode.photo.PhotoMode".equals(this.currentModeName)){
            // A context that is not an Activity skips persistence in both branches.
            if (this.context instanceof Activity){
                PreferencesUtil.writeSmartAssistantZoom((Activity) this.context, "0");
            }
        }else if (this.context instanceof Activity){
            PreferencesUtil.writeSmartAssistantZoom((Activity) this.context, String.valueOf(this.currentZoomRatio));
        }
        // Gets the raw ratio, not the snapped one.
        this.updateSuperZoomState(ratio);
    }

    @Override
    @Subscribe(sticky = true)
    public void onZoomEvent(@NonNull CameraKeyEvent.ZoomEvent zoomEvent){
        super.onZoomEvent(zoomEvent);
    }

    /**
     * Only switches type through the listener when variable zoom is enabled and no artistic effect
     * listener is set; the range is refreshed only when the type actually changes.
     */
    @Override
    public final void handlePortraitModeChanged(@NonNull String tag, int portraitMode){
        // With no mode attached yet, the portrait change is ignored.
        if (this.mode == null){
            return;
        }
        if (variableZoomTypeEnabled && variableZoomTypeListener != null && artisticEffectListener == null){
            // Any tag other than "on" counts as leaving portrait.
            boolean enterPortraitMode = "on".equals(tag);
            ZoomType zoomType = variableZoomTypeListener.getZoomType(enterPortraitMode);
            if (zoomType != currentZoomType){
                currentZoomType = zoomType;
                // Recomputes the thresholds, limit, step and zoomSupported for the new type before
                // refreshRangeConfiguration pushes them to the slider.
                updateZoomType(cameraService.getCameraCharacteristics());
                this.refreshRangeConfiguration();
            }
        }
    }

    /**
     * Turns a slider string into a zoom ratio. It parses and rounds the value, hides the CAF
     * indicator, restarts the handler delay, tags the source, then calls applyZoomRatio.
     */
    protected final void onZoomValueChanged(String newValue){
        // Values emitted while the range is refreshed would otherwise re-apply a stale ratio.
        if (isUpdatingRange){
            return;
        }

        float fValue;
            try{
                fValue = Float.valueOf(newValue);
            } catch (NumberFormatException numException){
                ExceptionLogger.log(numException, new StringBuilder(" float parse exception "), "i");
                return;
            }
            // Values just under 3 are rounded to one decimal, e.g. 2.96 becomes 3.0, so slider
            // rounding does not stop short of the 3x mark.
            if (fValue > 2.9F && fValue < 3.0f){
                fValue = Math.round(fValue * 10.0f) / 10.0f;
            }


        ValueUtil.debugLog("Zoom value onChange to:", newValue, "i");
        // The CAF indicator is hidden on every slider change, before the ratio is applied.
        this.focusService.showCafIndicator(false);
        // Restarts the one second delay for message 1 on each change, so it fires only after the
        // slider settles.
        this.zoomHandler.removeMessages(1);
        this.zoomHandler.sendEmptyMessageDelayed(1, 1000);
        // A source set earlier by a caller is kept; only a missing source is tagged initZoomBar.
        if (this.zoomSource == null){
            this.zoomSource = "initZoomBar";
        }
        // Passes the rounded value; applyZoomRatio may still snap it to the mid zoom.
        applyZoomRatio(fValue);
    }

    @Override
    protected final RangeConfiguration initRangeConfiguration(){
        // Built from the current fields, so the marks, max and step are whatever updateZoomType
        // last stored.
        RangeConfigurationBuilder rangeConfigurationBuilder = getBaseRangeConfigurationBuilder().rank(42)
                .name("zoomSeekBar").defaultValue(String.valueOf(1))
                .seekBarMinValue(String.valueOf(1));
        // Mid marks are skipped when the thresholds are null, e.g. for LOSSY_ONLY.
        rangeConfigurationBuilder = rangeConfigurationBuilder
                .seekBarSubMidValue(cameraOpticalMidZoom != null ? String.valueOf(cameraOpticalMidZoom) : null)
                .seekBarMidValue(opticalMidValue != null ? String.valueOf(opticalMidValue) : null);
        // Max is fixed at 10 in distributed mode, matching preAttach and the fixed quick choices.
        rangeConfigurationBuilder = rangeConfigurationBuilder.seekBarMaxValue(String.valueOf(isDistributedMode() ? 10.0F : smartZoomLimit));
        rangeConfigurationBuilder = rangeConfigurationBuilder.minusDescription(context.getString(R.string.accessibility_zoom_minus));
        rangeConfigurationBuilder = rangeConfigurationBuilder.plusDescription(context.getString(R.string.accessibility_zoom_plus));
        rangeConfigurationBuilder = rangeConfigurationBuilder.valueDescription(context.getString(R.string.accessibility_zoom_value));
        // The step is scaleThreshold from updateZoomType, which scales with the limit.
        rangeConfigurationBuilder = rangeConfigurationBuilder.seekBarStepValue(String.valueOf(scaleThreshold));
        rangeConfigurationBuilder = rangeConfigurationBuilder.valueDescriptionType(3);
        rangeConfigurationBuilder = rangeConfigurationBuilder.seekBarMinMaxUiType(1);
        rangeConfigurationBuilder = rangeConfigurationBuilder.seekBarDiffValue(String.valueOf(1));
        rangeConfigurationBuilder = rangeConfigurationBuilder
                .seekBarProgressDrawable(context.getDrawable(R.drawable.ic_seekbar_progress));
        rangeConfigurationBuilder = rangeConfigurationBuilder
                .seekBarMinusDrawable(context.getDrawable(R.drawable.ic_zoomadd));
        rangeConfigurationBuilder = rangeConfigurationBuilder
                .seekBarPlusDrawable(context.getDrawable(R.drawable.ic_zoomreduce));
        rangeConfigurationBuilder = rangeConfigurationBuilder
                .optionChangeListener(new ModeGroupZoomValueListener(this));
        // Same list logic as preAttach, so the choices match at build time and on each attach.
        ArrayList quickChoiceChoices = getQuickChoices();
        if (!quickChoiceChoices.isEmpty()){
            // Quick choices are set only when the list is non-empty; stopping at the mid mark is
            // disabled either way.
            rangeConfigurationBuilder = rangeConfigurationBuilder.needStopUpMid(false).setChoiceRatio(quickChoiceChoices)
                    .setDefaultQuickChoices(quickChoiceChoices);
        } else{
            rangeConfigurationBuilder = rangeConfigurationBuilder.needStopUpMid(false);
        }

        // The final builder call yields the configuration returned to the caller.
        return rangeConfigurationBuilder.opticalZoomBar(Location.CURVE_BAR);
    }

    /**
     * Writes the static caches from an instance method; the annotation marks this as intended.
     */
    @SuppressFBWarnings("ST_WRITE_TO_STATIC_FROM_INSTANCE_METHOD")
    protected final void updateZoomType(SilentCameraCharacteristics silentCameraCharacteristics){
        // Null characteristics leave every field and cache unchanged, including zoomSupported.
        if (silentCameraCharacteristics == null){
            return;
        }
        byte[] zoomThresholds = silentCameraCharacteristics.get(Gallery20CameraCharacteristics.CAMERA_OPTICAL_ZOOM_THRESHOLD);
        // Index 1 is the mid zoom and index 0 the lossless mid value; length checks make short
        // arrays give null instead of an exception.
        cameraOpticalMidZoom = zoomThresholds != null && zoomThresholds.length > 1 ? Byte.valueOf(zoomThresholds[1]) : null;
        // The cache is only overwritten with non-null values, so a camera without thresholds keeps
        // the previous camera's mid zoom.
        if (cameraOpticalMidZoom != null){
            cachedOpticalMidZoom = cameraOpticalMidZoom;
        }
        if (this.currentZoomType == ZoomType.APERTURE_LOSSLESS){
            // A missing aperture threshold gives null here, and the limit then falls through to
            // the lossy threshold rules below.
            opticalMidValue = silentCameraCharacteristics.get(Gallery20CameraCharacteristics.CAMERA_BIG_APERTURE_ZOOM_THRESHOLD);
        } else if (this.currentZoomType == ZoomType.LOSSY_AND_LOSSLESS){
            opticalMidValue = zoomThresholds != null && zoomThresholds.length > 0 ? Byte.valueOf(zoomThresholds[0]) : null;
            if (opticalMidValue != null){
                cachedOpticalMidValue = opticalMidValue;
            }
        } else if (this.currentZoomType == ZoomType.LOSSY_ONLY){
            // Clears both marks after the static cache was written above, so cachedOpticalMidZoom
            // can stay set for a LOSSY_ONLY camera.
            opticalMidValue = null;
            cameraOpticalMidZoom = null;
        } else{
            // UNSUPPORTED and any other type keep the previous opticalMidValue.
            Log.debug("i", "updateZoomType: Ignore this case.");
        }
        Log.info("i", "updateZoomType cameraOpticalMidZoom =  " + cameraOpticalMidZoom);
        if (this.currentZoomType == ZoomType.APERTURE_LOSSLESS && opticalMidValue != null){
            // Aperture lossless caps the slider at its own threshold; otherwise HWEXTEND prefers
            // the vendor max ability and falls back to the platform max digital zoom.
            smartZoomLimit = (float)opticalMidValue.byteValue();
        } else if (lossyThresholdType == ZoomConstant.LossyThresholdType.HWEXTEND){
            Byte maxZoomAbility = silentCameraCharacteristics.get(Gallery20CameraCharacteristics.CAMERA_OPTICAL_MAX_ZOOM_ABILITY);
            if (maxZoomAbility != null){
                smartZoomLimit = (float)maxZoomAbility.byteValue();
            } else{
                smartZoomLimit = silentCameraCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
            }
        }else{
            // For example, a platform max digital zoom of 8.0 gives a slider from 1 to 8.
            smartZoomLimit = silentCameraCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        }
        // Step scales the usable span: a limit of 10 and a step ratio of 0.01 give 0.09.
        scaleThreshold = (smartZoomLimit - 1.0f) * AppUtil.getFloatValue(R.dimen.zoom_step_ratio);
        // Aperture lossless also needs multi zoom support to count as supported.
        zoomSupported = this.currentZoomType != ZoomType.UNSUPPORTED && (this.currentZoomType != ZoomType.APERTURE_LOSSLESS || ZoomCapabilityManager.isMultiZoomSupported(silentCameraCharacteristics));
    }

    @Override
    protected final float getDefaultZoomRatio(){
        return defaultZoomValue;
    }

    @Override
    public final void init(@NonNull CameraEnvironment zoomFunction2){
        super.init(zoomFunction2);
    }

    @Override
    protected final boolean isZoomDisabledByMode(){
        return zoomDisabledByMode;
    }

    private void refreshRangeConfiguration(){
        // This local stays null; it is the mid mark passed when opticalMidValue is null.
        String opTicalMidValue = null;
        if (rangeConfiguration != null){
            // When smart assistant zoom applies the current ratio is kept but capped at the new
            // limit; otherwise the slider resets to 1.
            if (this.needUseSmartAssistantZoom(getSmartAssistantZoom())){
                rangeConfiguration.update(String.valueOf(1),
                        opticalMidValue != null ? String.valueOf(opticalMidValue) : opTicalMidValue,
                        String.valueOf(smartZoomLimit),
                        String.valueOf(scaleThreshold));
                // Guard set only around update(), so its callbacks skip onZoomValueChanged; the
                // following changeValue is applied normally.
                isUpdatingRange = true;
                rangeConfiguration.update();
                isUpdatingRange = false;
                float currentZoomRatio = this.currentZoomRatio;
                // Example: a ratio of 8 with a new limit of 5 moves the slider to 5, while a ratio
                // of 2 stays at 2.
                if (currentZoomRatio > smartZoomLimit){
                    rangeConfiguration.changeValue(String.valueOf(smartZoomLimit));
                } else{
                    rangeConfiguration.changeValue(String.valueOf(currentZoomRatio));
                }
            } else{
                // The other branch resets the value to 1 before update() and does not set
                // isUpdatingRange.
                rangeConfiguration.update(String.valueOf(1),
                        opticalMidValue != null ? String.valueOf(opticalMidValue) : opTicalMidValue,
                        String.valueOf(smartZoomLimit),
                        String.valueOf(scaleThreshold));
                rangeConfiguration.changeValue(String.valueOf(1));
                rangeConfiguration.update();
            }
        }
    }
}
