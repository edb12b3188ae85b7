package com.huawei.camera2.function.beauty;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;

import com.beltevik.sdk.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.configuration.FunctionConfiguration;
import com.huawei.camera2.api.plugin.configuration.MenuConfiguration;
import com.huawei.camera2.api.plugin.configuration.RangeConfiguration;
import com.huawei.camera2.api.plugin.core.Mode;
import com.huawei.camera2.api.uicontroller.Location;
import com.huawei.camera2.functionbase.FunctionBase;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.LocalizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.VibrateUtil;
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;

/**
 * Beauty level slider on the effect bar. It is offered where the camera reports the given beauty
 * support key and a face beauty range; each level chosen is sent as beauty mode and level to the
 * preview and capture flows.
 */
public class BeautyExtension extends FunctionBase {
    private static final String TAG = "BeautyExtension";

    /**
     * Availability requires this key to read exactly 1. A null key makes the function unavailable
     * on every camera.
     */
    private final CameraCharacteristics.Key<Byte> supportedKey;

    /**
     * For the portrait registrations: whether the slider is offered on the back camera too.
     */
    private final boolean isShowBack;

    private boolean isPortraitSupported = false;

    private boolean isNormalVideoMode = false;

    /**
     * Level used when nothing is persisted; null means the product's default beauty level.
     */
    private Integer defaultBeautyLevel = null;

    /**
     * Copy of the camera's [min, max] beauty range. It stays null until a camera reports at least
     * two entries, and a later camera without a range keeps the last one.
     */
    private int[] beautyRange;

    /**
     * Rounded slider level; this is the value levelChangedRequest sends.
     */
    private int beautyLevel;

    /**
     * Last rounded slider value, kept so vibration fires only when the shown integer changes.
     */
    private String oldValue;

    /**
     * Sends the current level to both flows. In normal video mode level 0 turns the beauty mode
     * off; otherwise the mode stays on.
     */
    private final Mode.Request levelChangedRequest = new Mode.Request() {
        @Override
        public void apply(Mode mode) {
            if (mode == null) {
                return;
            }
            // Example: in normal video mode, level 0 gives mode 0 and level 3 gives mode 1. In
            // other modes level 0 still gives mode 1.
            byte beautyMode = (isNormalVideoMode && beautyLevel == 0) ? (byte) 0 : (byte) 1;
            mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_FACE_BEAUTY_MODE, beautyMode);
            mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_FACE_BEAUTY_MODE, beautyMode);
            mode.getCaptureFlow().setParameter(CaptureRequestEx.HUAWEI_FACE_BEAUTY_LEVEL, beautyLevel);
            mode.getPreviewFlow().setParameter(CaptureRequestEx.HUAWEI_FACE_BEAUTY_LEVEL, beautyLevel);
            // Both flows get the new mode and level before the preview capture is triggered, so
            // the triggered request already carries them.
            mode.getPreviewFlow().capture(null);
            Log.debug(TAG, "beauty level applied: " + beautyLevel);
        }
    };

    private final RangeConfiguration.ShownValueListener shownValueListener =
            new RangeConfiguration.ShownValueListener() {
        @Override
        public String getShowValue(float value) {
            // Rounds to the nearest integer, so 4.6 shows as 5, in localized digits.
            return LocalizeUtil.getLocalizeNumber(Math.round(value));
        }
    };

    /**
     * Constructor.
     *
     * @param bundleContext bundle context
     * @param supportedKey characteristics key telling whether this beauty (photo or video) is supported
     * @param functionConfiguration function configuration
     */
    public BeautyExtension(Context bundleContext, CameraCharacteristics.Key<Byte> supportedKey,
                           FunctionConfiguration functionConfiguration) {
        this(bundleContext, supportedKey, functionConfiguration, true);
    }

    /**
     * Constructor for the portrait registrations.
     *
     * @param bundleContext bundle context
     * @param supportedKey characteristics key telling whether this beauty is supported
     * @param functionConfiguration function configuration
     * @param isShowBack whether a portrait registration offers the slider on the back camera
     */
    public BeautyExtension(Context bundleContext, CameraCharacteristics.Key<Byte> supportedKey,
                           FunctionConfiguration functionConfiguration, boolean isShowBack) {
        super(bundleContext, functionConfiguration);
        this.supportedKey = supportedKey;
        this.isShowBack = isShowBack;
    }

    /**
     * Marks this registration as the one of the portrait modes.
     *
     * @return this extension
     */
    public BeautyExtension supportPortrait() {
        isPortraitSupported = true;
        return this;
    }

    /**
     * Sets the level used when nothing is persisted.
     *
     * @param level default beauty level
     * @return this extension
     */
    public BeautyExtension setDefaultBeautyLevel(int level) {
        defaultBeautyLevel = level;
        return this;
    }

    /**
     * Marks the plain video mode, where level 0 turns beauty off.
     *
     * @param isNormalVideoMode whether this is the plain video mode
     * @return this extension
     */
    public BeautyExtension setIsNormalVideoMode(boolean isNormalVideoMode) {
        this.isNormalVideoMode = isNormalVideoMode;
        return this;
    }

    @Override
    public boolean isAvailable(SilentCameraCharacteristics characteristics) {
        if (characteristics == null || supportedKey == null) {
            return false;
        }
        Byte supported = characteristics.get(supportedKey);
        int[] range = characteristics.get(CameraCharacteristicsEx.HUAWEI_FACE_BEAUTY_RANGE);
        // The support byte must be exactly 1, and the range must hold both a min and a max.
        if (supported == null || supported != 1 || range == null || range.length < 2) {
            return false;
        }
        // A portrait registration on a non-front camera is offered only when isShowBack is set.
        // The front camera and non-portrait registrations pass whenever the checks above pass.
        if (isPortraitSupported && !CameraUtil.isFrontCamera(characteristics)) {
            return isShowBack;
        }
        return true;
    }

    @Override
    public void onCameraOpened(SilentCameraCharacteristics characteristics) {
        super.onCameraOpened(characteristics);
        int[] range = characteristics.get(CameraCharacteristicsEx.HUAWEI_FACE_BEAUTY_RANGE);
        if (range != null && range.length >= 2) {
            // Cloned so the stored range does not share the array returned by the characteristics.
            beautyRange = range.clone();
        }
        // The slider is built on the first camera open, once the range is known.
        if (rangeConfiguration == null && beautyRange != null) {
            rangeConfiguration = initRangeConfiguration();
        }
    }

    @Override
    public void attach(Mode mode) {
        super.attach(mode);
        if (rangeConfiguration != null) {
            // The persisted value is restored before it is read back, so the level sent on attach
            // matches the one shown.
            rangeConfiguration.setValue(rangeConfiguration.getPersistedValue(), true);
            rangeConfiguration.update();
            // The value is a decimal string, so "7.0" becomes 7.
            beautyLevel = Math.round(Float.parseFloat(rangeConfiguration.getValue()));
        } else {
            beautyLevel = getDefaultLevel();
        }
        // Attach always sends a level once, before any user change.
        levelChangedRequest.apply(mode);
    }

    private int getDefaultLevel() {
        // An explicit default set through setDefaultBeautyLevel wins over the product default.
        return defaultBeautyLevel != null ? defaultBeautyLevel : CustomConfigurationUtil.getDefaultBeautyLevel();
    }

    @Override
    protected RangeConfiguration initRangeConfiguration() {
        // The slider is built once; later calls return the same configuration.
        if (rangeConfiguration != null) {
            return rangeConfiguration;
        }
        // Precondition: beautyRange is non-null and holds at least two entries; onCameraOpened
        // checks both before calling.
        int minValue = beautyRange[0];
        int maxValue = beautyRange[1];
        // The default is clamped into the range. With a range of [0, 10], a default of 12 gives 10
        // and -1 gives 0.
        int defaultValue = Math.max(minValue, Math.min(maxValue, getDefaultLevel()));
        return getBaseRangeConfigurationBuilder()
                .rank(13)
                .name(functionConfiguration.name)
                .title(context.getString(R.string.pref_camera_beauty_level_title))
                .valueDescription(context.getString(R.string.accessibility_beauty_level))
                .valueDescriptionType(1)
                .defaultValue(String.valueOf(defaultValue))
                .seekBarFadeAbility(false)
                .seekBarMinValue(String.valueOf(minValue))
                .seekBarMaxValue(String.valueOf(maxValue))
                .seekBarMidValue(String.valueOf(minValue))
                .seekBarStepValue(String.valueOf(PortraitHelper.getStepValue(maxValue - minValue)))
                .seekBarDiffValue(String.valueOf(1))
                .seekBarLevelVisibility(true)
                .valueVisible(true)
                .alwaysShow(true)
                .shownValueListener(shownValueListener)
                .seekBarThumbDrawable(context.getDrawable(R.drawable.btn_camera_beauty))
                .seekBarActiveThumbDrawable(context.getDrawable(R.drawable.btn_camera_beauty_active))
                .seekBarProgressDrawable(context.getDrawable(R.drawable.ic_camera_bar_beauty))
                .menuConfigurationService(menuConfigurationService)
                .optionChangeListener(new MenuConfiguration.ValueChangedListener() {
                    @Override
                    public void onValueChanged(String value, boolean fromUser) {
                        // Vibrates only when the rounded value changes, and never on the first
                        // callback, which only records oldValue. Going from 3.2 to 3.4 stays "3"
                        // with no vibration; going from 3.4 to 3.6 changes "3" to "4" and
                        // vibrates.
                        String val = String.valueOf(Math.round(Float.parseFloat(value)));
                        if (oldValue != null && !oldValue.equals(val)) {
                            VibrateUtil.doGearSlip();
                        }
                        oldValue = val;
                        beautyLevel = Math.round(Float.parseFloat(value));
                        // Sent on every callback, whether or not the user made the change.
                        levelChangedRequest.apply(mode);
                    }
                }).horizontalSeekBar(Location.EFFECT_BAR, RangeConfiguration.Type.HORIZONTAL_SEEK_BAR_WITH_TOGGLE);
    }
}
