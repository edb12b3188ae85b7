/*
 * Builds the always-shown horizontal beauty seekbar for the modes it is configured with and
 * forwards slider changes to a BeautyPortraitBackOperator. init creates one BeautyConfiguration
 * shared with the operator, so the values the operator loads from the camera and from preferences
 * are the ones the seekbar reads for its maximum and default. onCameraOpened lets the operator
 * load camera values before the range configuration is first built, and attach pushes the current
 * progress back to the seekbar.
 */
package com.huawei.camera2.function.beauty;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.internal.RangeConfigurationBuilder;
import com.huawei.camera2.api.platform.CameraEnvironment;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.RangeConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.VibrateUtil;

import android.content.Context;

/**
 * Create restrict function for beauty back portrait, including display seekbar initial, config operation.
 */
public class BeautyPortraitBackExtension extends FunctionBase {
    /**
     * Last rounded slider value as a string; it is null until the first change, so the first
     * callback never vibrates.
     */
    private String oldValue;
    /**
     * constructor of BeautyPortraitBackExtension.
     * @param bundleContext bundle context
     * @param functionConfiguration function configuration
     */
    public BeautyPortraitBackExtension(Context bundleContext, FunctionConfiguration functionConfiguration) {
        super(bundleContext, functionConfiguration);
    }

    /**
     * Created in init; attach, onCameraOpened and detach all dereference it, so init must run
     * first.
     */
    private BeautyPortraitBackOperator mOperator;
    private BeautyConfiguration mConfiguration;

    @Override
    public void init(CameraEnvironment cameraEnvironment) {
        super.init(cameraEnvironment);
        mConfiguration = new BeautyConfiguration();
        mOperator = new BeautyPortraitBackOperator(mConfiguration);
    }

    @Override
    public void attach(Mode mode) {
        super.attach(mode);
        // The operator may reload the stored value here, so the progress read on the next line
        // comes after that reload.
        mOperator.attach(mode);
        // make the sync
        rangeConfiguration.changeValue(String.valueOf(mConfiguration.getSkinQulProgress()));
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics scc) {
        return PortraitHelper.isAvailable(scc);
    }

    @Override
    public void onCameraOpened(SilentCameraCharacteristics scc) {
        super.onCameraOpened(scc);
        // Runs before initRangeConfiguration so that getMaxProgress and getSkinQulProgress reflect
        // the opened camera's values.
        mOperator.onCameraOpened(scc);

        // The range configuration is built only once; later camera openings keep the first one,
        // including its maximum.
        if (rangeConfiguration == null) {
            rangeConfiguration = initRangeConfiguration();
        }
    }

    @Override
    public void detach() {
        super.detach();
        mOperator.detach();
    }

    /**
     * get the range configuration builder of the function.
     *
     * @return the range configuration.
     */
    @Override
    protected RangeConfiguration initRangeConfiguration() {
        if (rangeConfiguration != null) {
            return rangeConfiguration;
        }
        // Maximum taken from the shared configuration; it also sets the step through
        // PortraitHelper.getStepValue, while minimum and midpoint stay fixed at 0.
        int maxValue = mConfiguration.getMaxProgress(0);
        return getBaseRangeConfigurationBuilder()
                // the rank of beauty seekBar in effect bar.
                .rank(13)
                .name(functionConfiguration.name)
                .title(context.getString(R.string.pref_camera_beauty_level_title))
                .valueDescription(context.getString(R.string.accessibility_beauty_level))
                .valueDescriptionType(1)
                .defaultValue(String.valueOf(mConfiguration.getSkinQulProgress()))
                .seekBarFadeAbility(false)
                .seekBarMinValue(String.valueOf(0))
                .seekBarMaxValue(String.valueOf(maxValue))
                .seekBarMidValue(String.valueOf(0))
                .seekBarStepValue(String.valueOf(PortraitHelper.getStepValue(maxValue)))
                .seekBarDiffValue(String.valueOf(1))
                .seekBarLevelVisibility(true)
                .valueVisible(true)
                //beauty seekBar is always show.
                .alwaysShow(true)
                .shownValueListener(shownValueListener)
                .seekBarThumbDrawable(context.getDrawable(R.drawable.btn_camera_beauty))
                .seekBarActiveThumbDrawable(context.getDrawable(R.drawable.btn_camera_beauty_active))
                .seekBarProgressDrawable(context.getDrawable(R.drawable.ic_camera_bar_beauty))
                .menuConfigurationService(menuConfigurationService)
                .optionChangeListener(new MenuConfiguration.ValueChangedListener() {
                    @Override
                    public void onValueChanged(String value, boolean fromUser) {
                        // The float string is rounded to a whole step, e.g. "3.6" gives "4"; a
                        // value that does not parse as a float throws NumberFormatException.
                        String val = (Math.round(Float.valueOf(value))) + "";
                        // Vibrates only when the rounded value changes: "3.6" followed by "4.2"
                        // both give "4", so no gear-slip feedback.
                        if ((null != oldValue) && !oldValue.equals(val)) {
                            VibrateUtil.doGearSlip();
                        }
                        oldValue = val;
                        // The operator ignores the first argument 0 and updates only the skin
                        // value.
                        mOperator.onValueChanged( 0, Math.round(Float.valueOf(value)));
                    }
                }).horizontalSeekBar(Location.EFFECT_BAR, RangeConfiguration.Type.HORIZONTAL_SEEK_BAR_WITH_TOGGLE);
    }


    /**
     * describe the interface for beatuyLable display in seekBar.
     */
    private RangeConfiguration.ShownValueListener shownValueListener = new RangeConfiguration.ShownValueListener() {
        @Override
        public String getShowValue(float value) {
            // Labels show the rounded value in localized digits, e.g. 2.4 is shown as the local
            // form of 2.
            return LocalizeUtil.getLocalizeNumber(Math.round(value));
        }
    };
}
