/*
 * Drives a camera aperture slider whose integer positions index a list of display labels and, once
 * the camera reports them, a parallel list of values sent to the camera. onCameraOpened parses the
 * supported-values characteristic, and prepareFunctionUi builds the range configuration from the
 * current label list. attach restores the persisted or default position, turns it into a level and
 * pushes it through levelChangedRequest. Slider changes and the over-heat callback rerun that same
 * request, which sends aperture mode 0 instead of a value while over hot. init must run before
 * attach, because attach and the request read mOverHotService.
 */
package com.huawei.camera2.function.aperture;

import android.util.Log;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.RangeConfigurationBuilder;
import com.huawei.camera2.api.internal.TipConfigurationBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.platform.service.OverHotService;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.RangeConfiguration;
import com.huawei.camera2.api.plugin.configuration.TipConfiguration;
import com.huawei.camera2.api.plugin.core.CaptureParameter;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.plugin.core.Promise;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.StringUtil;
import com.huawei.camera2.utils.VibrateUtil;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.content.Context;

/**
 * Aperture function
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings("SIC_INNER_SHOULD_BE_STATIC_ANON")
public class ApertureExtension extends FunctionBase {
    private static final String TAG = "ApertureExtension";
    /**
     * This is the value written to both flows. It stays -1 until attach or a slider change
     * computes it.
     */
    private int level = -1;
    /**
     * This is the rounded slider position from attach. The pre-capture handler reads it and uses
     * it only when it falls inside mShowingValues.
     */
    private int apertureLevelIndex = -1;
    /**
     * This stays null until onCameraOpened finds the characteristic. While it is null,
     * getApertureLevel returns 0.
     */
    List<String> mSupportedApertureValues;
    /**
     * These are the 17 default labels. onCameraOpened replaces them with the camera list only when
     * the sizes differ, so a 17-entry camera list keeps these labels.
     */
    private List<String> mShowingValues = new ArrayList<>(Arrays.asList("0.95", "1.2", "1.4", "2.0", "2.4", "2.8",
            "3.2", "3.5", "4.0", "4.5", "5.6", "6.3", "7.1", "8.0", "11", "13", "16"));
    /**
     * This holds the last rounded slider position as a string, so the gear vibration fires only
     * when the rounded position changes.
     */
    private String     oldValue;
    private OverHotService mOverHotService = null;

    public ApertureExtension(Context context, FunctionConfiguration configuration) {
        super(context, configuration);
    }

    @Override
    public void init(CameraEnvironment environment) {
        super.init(environment);
        // The service is fetched once here and may be null. preAttach and detach check for null,
        // but attach and levelChangedRequest do not.
        mOverHotService = platformService.getService(OverHotService.class);
    }

    @Override
    public void preAttach(Mode mode) {
        super.preAttach(mode);
        if (mOverHotService != null) {
            // The callback added here is removed in detach.
            mOverHotService.addCallback(mOverHotCallback);
        }
    }

    @Override
    public void attach(Mode mode) {
        super.attach(mode);
        // rangeConfiguration is null until prepareFunctionUi has run.
        if(this.rangeConfiguration != null) {
            if (mOverHotService.isOverHot()) {
                Log.i(TAG, "attach OVER_HOT_TRUE ");
                // While over hot, the slider is reset to its default, passing false instead of the
                // true that the persisted branch passes.
                this.rangeConfiguration.setValue(this.rangeConfiguration.getDefaultValue(), false);
            } else {
                Log.i(TAG, "attach normal");
                this.rangeConfiguration.setValue(this.rangeConfiguration.getPersistedValue(), true);
            }
            this.rangeConfiguration.update();
            // The value can be fractional because the seek bar step is (n-1)/64. For example, with
            // 17 labels the step is 0.25, and "7.75" rounds to index 8.
            apertureLevelIndex = Math.round(Float.parseFloat(this.rangeConfiguration.getValue()));
            Log.i(TAG, "apertureLevelIndex is " + apertureLevelIndex);
            level = getApertureLevel(apertureLevelIndex);
            Log.i(TAG, "aperture level is " + level);
        } else {
            Log.w(TAG, "mSupportedApertureValues is null when attach");
        }
        // This runs even when rangeConfiguration is null, in which case level keeps its earlier
        // value, which starts at -1.
        levelChangedRequest.apply(mode);
        this.bus.register(this);
        // At rank 100, the handler tags each capture with the label at the current index and
        // always calls done, so an out-of-range index only omits the tag.
        mode.getCaptureFlow().addPreCaptureHandler(new Mode.CaptureFlow.PreCaptureHandler() {
            @Override
            public int getRank() {
                return 100;
            }

            @Override
            public void handle(CaptureParameter parameter, Promise promise) {
                if (apertureLevelIndex >= 0 && apertureLevelIndex < mShowingValues.size()) {
                    parameter.addParameter("apertureValue", mShowingValues.get(apertureLevelIndex));
                }
                promise.done();
            }
        });
    }

    @Override
    public void detach() {
        this.bus.unregister(this);
        if (mOverHotService != null) {
            mOverHotService.removeCallback(mOverHotCallback);
        }
        super.detach();
    }

    @Override
    public void onCameraOpened(SilentCameraCharacteristics characteristics) {
        super.onCameraOpened(characteristics);
        byte[] temp = characteristics.get(CameraCharacteristicsEx.HUAWEI_APERTURE_VALUE_SUPPORTED);
        if (temp == null) {
            return;
        }
        // Drop a trailing NUL terminator before decoding
        if (temp[temp.length-1] == 0) {
            // This copies all but the last byte, so the decoded string contains no terminator.
            byte[] temp1 = new byte[temp.length-1];
            System.arraycopy(temp, 0, temp1, 0, temp1.length);
            temp = temp1;
        }
        String apertureValues;
        try {
            apertureValues = new String(temp, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "onCameraOpened UnsupportedEncodingException :" + e.getMessage());
            return;
        }

        // The comma-separated string becomes the camera value list. A size mismatch with the 17
        // defaults makes the camera strings the displayed labels as well.
        mSupportedApertureValues = StringUtil.split(apertureValues, ",");
        if (mSupportedApertureValues.size() != mShowingValues.size()) {
            mShowingValues = mSupportedApertureValues;
        }
    }

    @Override
    public void prepareFunctionUi() {
        super.prepareFunctionUi();
        // The configuration is built only once, so the label count at that moment fixes the
        // maximum, default and step. A later onCameraOpened does not resize them.
        if (this.rangeConfiguration == null) {
            this.rangeConfiguration = initRangeConfiguration();
        }
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics characteristics) {
        return CameraUtil.isAperturePhotoSupported(characteristics);
    }

    @Override
    protected TipConfiguration initTipConfiguration() {
        TipConfigurationBuilder builder;
        // The tip is configured to show always.
        builder = getBaseTipConfigurationBuilder().tipShowType("tip_show_always");
        return builder.tipToast();
    }

    @Override
    protected RangeConfiguration initRangeConfiguration() {
        // For n labels, the maximum is n-1 and the default is (int)(0.5 + n/2.0) - 1. With 17
        // labels that is (int)9.0 - 1 = 8, which is the label "4.0".
        RangeConfigurationBuilder builder = getBaseRangeConfigurationBuilder()
                .title(this.context.getString(R.string.range_bar_aperture_level))
                .rank(15)
                .menuConfigurationService(this.menuConfigurationService)
                .seekBarMinValue("0")
                .seekBarMidValue("0")
                .valueDescription(this.context.getString(R.string.accessibility_aperture_level))
                .valueDescriptionType(1)
                .seekBarMaxValue(String.valueOf(mShowingValues.size() - 1))
                .defaultValue(String.valueOf((((int) ((0.5) + (mShowingValues.size() / 2.0f))) - 1)))
                .seekBarStepValue(String.valueOf(((float) (mShowingValues.size() - 1)) / 64))
                .seekBarDiffValue(String.valueOf(1))
                .seekBarLevelVisibility(true)
                .valueVisible(true)
                .alwaysShow(true)
                .shownValueListener(shownValueListener)
                .seekBarThumbDrawable(context.getDrawable(R.drawable.ic_camera_aperture_adjust))
                .seekBarActiveThumbDrawable(context.getDrawable(R.drawable.ic_camera_aperture_select))
                .optionChangeListener(new MenuConfiguration.ValueChangedListener() {
                    @Override
                    public void onValueChanged(String value, boolean fromUser) {
                        // Callbacks arriving before rangeConfiguration is assigned are ignored.
                        if (rangeConfiguration == null) {
                            return;
                        }
                        String val = "" + Math.round(Float.parseFloat(value));
                        // The first change after creation only records oldValue. Later changes
                        // vibrate when the rounded position differs, for example moving from 7.75
                        // to 8.25 stays at 8 and does not vibrate.
                        if (oldValue != null) {
                            if (!oldValue.equals(val)) {
                                VibrateUtil.doGearSlip();
                            }
                        }
                        oldValue = val;
                        // The rounded position indexes the camera value list, and the request then
                        // pushes the resulting level to both flows.
                        level = getApertureLevel(Math.round(Float.parseFloat(value)));
                        levelChangedRequest.apply(mode);
                    }
                });
        return builder.horizontalSeekBar(Location.EFFECT_BAR, RangeConfiguration.Type.HORIZONTAL_SEEK_BAR_WITH_TOGGLE);
    }

    /**
     * The setting is written to both the capture and preview flows so stills and preview agree,
     * followed by a preview capture. A null mode makes the request do nothing.
     */
    private Mode.Request levelChangedRequest = new Mode.Request() {
        @Override
        public void apply(Mode mode) {
            if (mode != null) {
                // While over hot, aperture mode 0 replaces the level, and level itself is left
                // unchanged.
                if(mOverHotService.isOverHot()) {
                    mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_APERTURE_MODE, (byte) 0);
                    mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_APERTURE_MODE, (byte) 0);
                    mode.getPreviewFlow().capture(null);
                    Log.d(TAG, "over hot off apertrue mode");
                } else {
                    mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_APERTURE_VALUE, level);
                    mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_APERTURE_VALUE, level);
                    mode.getPreviewFlow().capture(null);
                    Log.d(TAG, "levelAppliedTo:" + level);
                }
            }
        }
    };

    private RangeConfiguration.ShownValueListener shownValueListener = new RangeConfiguration.ShownValueListener() {
        @Override
        public String getShowValue(float value) {
            // The label is found by rounding the slider float to the nearest index and then
            // localizing it as a decimal. For example, 7.6 rounds to 8, giving the default label
            // "4.0".
            return LocalizeUtil.getLocalizeDecimal(Float.parseFloat(mShowingValues.get(Math.round(value))));
        }
    };

    private OverHotService.OverHotCallback mOverHotCallback = new OverHotService.OverHotCallback() {
        @Override
        public void onOverHotChanged(boolean overHot) {
            Log.d(TAG, "onOverHotChanged isOverHot= "+ overHot);
            // Only a change into the over-hot state acts here. Cooling down changes nothing until
            // the next attach restores the persisted value.
            if (overHot) {
                if (rangeConfiguration != null) {
                    rangeConfiguration.setValue(rangeConfiguration.getDefaultValue(), false);
                    rangeConfiguration.update();
                    levelChangedRequest.apply(mode);
                }
            }
        }
    };

    /**
     * The index must lie within mSupportedApertureValues. The string at that position is parsed as
     * a float and rounded, so "2.4" would give 2.
     */
    private int getApertureLevel(int adapterIndex) {
        if (mSupportedApertureValues == null) {
            return 0;
        } else {
            return Math.round(Float.parseFloat(mSupportedApertureValues.get(adapterIndex)));
        }
    }

}
