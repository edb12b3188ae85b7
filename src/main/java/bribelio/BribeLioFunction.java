/*
 * Builds an image-adjustment menu with up to four sliders: exposure compensation, saturation,
 * contrast and brightness. Which sliders appear depends on the camera's characteristics.
 * loadCharacteristics reads the supported value arrays; isAvailable stores them in fields, while
 * isDeviceSupport only checks the back and front cameras. attach then builds the views on the main
 * thread from the stored arrays, so a slider appears only if its array was filled before that
 * runnable runs. Each slider change is persisted and applied to both the capture and preview flows
 * through applyParameter, and it is reported when it comes from the user. Stored values are read
 * back to position the sliders.
 */
package bribelio;

import common.ExceptionLogHelper;
import app.ui.CameraCapabilityKeys;
import app.ui.CaptureMetadataKeys;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.util.ArrayMap;
import android.util.Range;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.SharedSteps;

import com.huawei.camera.R;
import com.huawei.camera2.api.cameraservice.SilentCameraCharacteristics;
import com.huawei.camera2.api.plugin.function.ConflictParamInterface;
import com.huawei.camera2.api.plugin.function.FeatureId;
import com.huawei.camera2.api.plugin.function.FunctionEnvironmentInterface;
import com.huawei.camera2.api.plugin.function.UiElementInterface;
import com.huawei.camera2.api.plugin.function.ValueSetInterface;
import com.huawei.camera2.api.plugin.function.impl.CustomUiElement;
import com.huawei.camera2.api.plugin.function.impl.FunctionBase;
import com.huawei.camera2.api.plugin.function.impl.ValueSet;
import com.huawei.camera2.ui.menu.item.SeekBarMenuItem;
import com.huawei.camera2.ui.menu.item.SingleLineMenuItem;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtil;
import com.huawei.camera2.utils.HandlerThreadUtil;
import com.huawei.camera2.utils.Log;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Image adjust function: contrast, saturation, brightness and exposure compensation
 */
@SuppressFBWarnings("SIC_INNER_SHOULD_BE_STATIC")
public final class BribeLioFunction extends FunctionBase {
    /**
     * These are the setting keys under which each slider's value is persisted and reported; the
     * compensation key is also hard-coded in BribeLioValueListener.
     */
    private static final String IMAGE_ADJUST_CONTRAST = "image_adjust_contrast";
    private static final String IMAGE_ADJUST_SATURATION = "image_adjust_saturation";
    private static final String IMAGE_ADJUST_BRIGHTNESS = "image_adjust_brightness";
    private static final String IMAGE_ADJUST_COMPENSATION = "image_adjust_compensation";

    // default persisted value
    private static final String DEFAULT_VALUE_STR = "0";
    /**
     * This is also used as a length threshold: an array with more than zero entries counts as
     * supported, and a zero-length compensation array marks compensation as disabled.
     */
    private static final int DEFAULT_VALUE_INT = 0;

    /**
     * This is the single value exposed through get, getSupportedValueSet and getUiElements; the
     * actual adjustments travel through the sliders.
     */
    private static final String CUST_VIEW_FUN_VALUE = "cust_view_fun_value";
    private static final String PERSIST_ON_AWHILE = "persist_on_awhile";

    /**
     * This is the step of the compensation slider, so its integer range is traversed in tenths.
     */
    private static final float COMP_STEP = 0.1f;
    /**
     * The contrast, saturation and brightness sliders move in whole steps.
     */
    private static final float BTC_STEP = 1;

    private static final String IMAGE_CONTRAST = "image_contrast";
    private static final String IMAGE_SATURATION = "image_saturation";
    private static final String IMAGE_BRIGHTNESS = "image_brightness";
    private static final String IMAGE_COMPENSATION = "image_compensation";

    private LinearLayout outerLayout;
    private SingleLineMenuItem titleItem;
    private LinearLayout itemLayout;

    private SeekBarMenuItem compensationItem;
    private SeekBarMenuItem contrastItem;
    private SeekBarMenuItem saturationItem;
    private SeekBarMenuItem brightnessItem;

    /**
     * These capability arrays are filled only by loadCharacteristics when updateStatic is true; a
     * null or empty array means that slider is not built.
     */
    private byte[] contrastValues = null;
    private byte[] saturationValues = null;
    private byte[] brightnessValues = null;
    private Float[] compensationValues = null;

    static {
        ArrayMap<String, String> settingToReportKeyMap = new ArrayMap<>();

        settingToReportKeyMap.put(IMAGE_ADJUST_CONTRAST, IMAGE_CONTRAST);
        settingToReportKeyMap.put(IMAGE_ADJUST_SATURATION, IMAGE_SATURATION);
        settingToReportKeyMap.put(IMAGE_ADJUST_BRIGHTNESS, IMAGE_BRIGHTNESS);
        settingToReportKeyMap.put(IMAGE_ADJUST_COMPENSATION, IMAGE_COMPENSATION);
    }

    /**
     * Writes under PERSIST_ON_AWHILE with the same flags that readPersistedValue reads with, so a
     * stored value is found again when the sliders are rebuilt.
     */
    static void persistValue(BribeLioFunction function, String pKey, String pValue) {
        function.persist(PERSIST_ON_AWHILE, pKey, false, false, pValue);
    }

    static void notifyValueChanged(BribeLioFunction function, String settingKey, String value) {
        function.notifyConfigurationChanged(false, true, settingKey, value);
    }

    /**
     * Builds a whole-step slider centred on zero for a byte capability array; when the array is
     * empty it returns an item that was never initialised.
     */
    private SeekBarMenuItem createSeekBarItem(final Context context, String title, byte[] values,
            final CaptureRequest.Key<Byte> cameraKey, final String settingKey) {
        Log.debug("", "create item: " + title);
        SeekBarMenuItem item = new SeekBarMenuItem(context);
        final int minValue;
        final int maxValue;
        if (values.length > DEFAULT_VALUE_INT) {
            // Maps the array onto a range centred on zero. With 5 entries, min is -(4)/2 = -2 and
            // max is 5 - 2 - 1 = 2. With 4 entries, min is -3/2 = -1 because integer division
            // truncates, and max is 2.
            minValue = -(values.length - 1) / 2;
            maxValue = values.length + minValue - 1;
            int currentValue;
            try {
                // The stored string is parsed as a float and then truncated, so "2" and "2.0" both
                // give 2; when nothing is stored the read falls back to "0".
                currentValue = Float.valueOf(readPersistedValue(settingKey)).intValue();
            } catch (NumberFormatException ex) {
                ExceptionLogHelper.logException(ex, new StringBuilder(" float parse exception "), "");
                // An unparsable stored value makes this method return null instead of an item.
                return null;
            }
            item.init(title, new int[] {minValue, maxValue},
                    BTC_STEP, currentValue,
                    new SeekBarMenuItem.OnValueChangeListener() {
                        @Override
                        public void onValueChanged(float value, boolean fromUser) {
                            // The value is persisted as the signed slider position, such as "-2",
                            // which is the form the reads here and in createMenuItems expect.
                            String valueStr = String.valueOf((byte) value);
                            persistValue(BribeLioFunction.this, settingKey, valueStr);
                            // The camera instead receives the offset from the bottom of the range.
                            // With min -2, slider value -2 becomes 0 and 2 becomes 4, which
                            // matches the indices into the capability array.
                            byte valueTemp = (byte) (value - minValue);
                            applyParameter(BribeLioFunction.this, cameraKey, valueTemp);
                            if (fromUser) {
                                // Adding minValue back to valueTemp restores the slider position,
                                // so listeners receive the same signed value that was persisted.
                                notifyConfigurationChanged(false, true, settingKey, String.valueOf(valueTemp + minValue));
                            }
                        }
                    });
        }
        return item;
    }

    @Override
    @NonNull
    public FeatureId getFeatureId() {
        return FeatureId.IMAGE_ADJUST;
    }

    @Override
    public void attach(@NonNull final FunctionEnvironmentInterface env) {
        super.attach(env);
        // Views must be created on the main thread, and super.attach runs first so that env is set
        // before the menu is built.
        HandlerThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Context context = env.getContext();
                createMenuItems(context);
            }
        });
    }

    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface env) {
        // Both isAvailable and isDeviceSupport are gated by the same configuration flag.
        if (!CustomConfigurationUtil.isFeaturePreservedInEmui6()) {
            return false;
        }
        // Passing true stores the current camera's arrays in the fields for createMenuItems to
        // use.
        return loadCharacteristics(env.getCharacteristics(), true);
    }

    @Override
    public boolean isDeviceSupport(@NonNull FunctionEnvironmentInterface env) {
        if (!CustomConfigurationUtil.isFeaturePreservedInEmui6()) {
            return false;
        }
        boolean feature = false;
        // Only checks whether either camera offers any adjustment; the fields are left unchanged.
        if (loadCharacteristics(CameraUtil.getBackCameraCharacteristics(), false)
                || loadCharacteristics(CameraUtil.getFrontCameraCharacteristics(), false)) {
            feature = true;
        }
        return feature;
    }

    @Override
    public boolean set(@NonNull String newValue, boolean needReply, boolean uiOnly, boolean persist) {
        // Accepts any value without acting on it; the slider callbacks do the actual work.
        return true;
    }

    @Override
    @Nullable
    public String get(@NonNull ConflictParamInterface param) {
        return CUST_VIEW_FUN_VALUE;
    }

    /**
     * Reads the contrast, saturation, brightness and compensation capabilities and returns true if
     * at least one of them is non-empty. When updateStatic is true it also overwrites all four
     * fields, including with null values.
     */
    private boolean loadCharacteristics(SilentCameraCharacteristics characteristics, boolean updateStatic) {
        if (characteristics == null) {
            return false;
        }
        byte[] contrastValues = characteristics.get(CameraCapabilityKeys.availbaleContrast);
        byte[] saturationValues = characteristics.get(CameraCapabilityKeys.availbaleSaturation);
        byte[] brightnessValues = characteristics.get(CameraCapabilityKeys.availbaleBrightness);

        boolean disableExposureComp = false;
        // When the camera lists both continuous-picture and auto focus modes, compensation is
        // switched off by giving it a zero-length array.
        int[] availableAFModes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        if (availableAFModes != null) {
            List<Integer> list = new ArrayList<>(10);
            for (int mode : availableAFModes) {
                list.add(mode);
            }
            if (list.contains(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
                    && list.contains(CaptureRequest.CONTROL_AF_MODE_AUTO)) {
                disableExposureComp = true;
            }
        }

        Float[] compensationValues = null;
        if (disableExposureComp) {
            compensationValues = new Float[DEFAULT_VALUE_INT];
        } else {
            Range<Integer> availableExposureCompRange = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
            if (availableExposureCompRange != null) {
                int max = availableExposureCompRange.getUpper();
                int min = availableExposureCompRange.getLower();
                // Expands the integer range into one float per step: a range of -3..3 gives seven
                // values, -3.0 through 3.0. If the range is missing, the array stays null.
                compensationValues = new Float[max - min + 1];
                int i = 0;
                while (min <= max) {
                    compensationValues[i] = (float) min;
                    min++;
                    i++;
                }
            }
        }

        if (updateStatic) {
            this.contrastValues = contrastValues;
            this.saturationValues = saturationValues;
            this.brightnessValues = brightnessValues;
            this.compensationValues = compensationValues;
        }

        boolean isContrastEmpty = !(contrastValues != null && contrastValues.length > DEFAULT_VALUE_INT);
        boolean isSaturationEmpty = !(saturationValues != null && saturationValues.length > DEFAULT_VALUE_INT);
        boolean isBrightnessEmpty = !(brightnessValues != null && brightnessValues.length > DEFAULT_VALUE_INT);
        boolean isCompEmpty = !(compensationValues != null && compensationValues.length > DEFAULT_VALUE_INT);
        return !isContrastEmpty || !isSaturationEmpty || !isBrightnessEmpty || !isCompEmpty;
    }

    @Override
    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Collections.singletonList(CUST_VIEW_FUN_VALUE));
    }

    @Override
    @Nullable
    public UiElementInterface getUiElements(@NonNull Context context) {
        return new CustomUiElement().setView(titleItem).setChildView(outerLayout).setValue(CUST_VIEW_FUN_VALUE);
    }

    /**
     * Does nothing when no mode is active. Otherwise it sets the key on the capture flow and the
     * preview flow, then calls SharedSteps.capturePreviewFlow.
     */
    static void applyParameter(BribeLioFunction function, CaptureRequest.Key key, Number value) {
        if (function.env.getMode() != null) {
            function.env.getMode().getCaptureFlow().setParameter(key, value);
            function.env.getMode().getPreviewFlow().setParameter(key, value);
            SharedSteps.capturePreviewFlow(function.env, null);
        }
    }

    private String readPersistedValue(String settingKey) {
        return read(PERSIST_ON_AWHILE, settingKey, false, false, DEFAULT_VALUE_STR);
    }

    /**
     * This method can run more than once. Views are created only when null and are reused
     * afterwards, and both layouts are cleared before children are re-added so nothing is added
     * twice.
     */
    private void createMenuItems(Context context) {
        if (titleItem == null) {
            titleItem = new SingleLineMenuItem(context);
            titleItem.setIcon(context.getDrawable(R.drawable.auto_ai_img_edit));
            titleItem.setTitle(context.getString(R.string.ui_image_adjust));
            titleItem.setId(R.id.mode_advanced_img_adjust_menu);
            TextView view = titleItem.findViewById(R.id.value);
            if (view != null) {
                view.setVisibility(View.INVISIBLE);
            }
        }
        if (outerLayout == null) {
            outerLayout = new LinearLayout(context);
        }
        if (itemLayout == null) {
            itemLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.camera_ui_menu_container_layout, null);
        }

        // Sliders are added in this order: compensation, saturation, contrast, brightness, each
        // only when its array is non-empty.
        itemLayout.removeAllViews();
        MenuItemInfo compItem = new MenuItemInfo(context, context
                .getString(R.string.ui_image_adjust_compensation));
        if (compensationValues != null && compensationValues.length > 0) {
            if (compensationItem == null) {
                compensationItem = compItem.create(compensationValues, CaptureMetadataKeys.exposureCompValue,
                        COMP_STEP, IMAGE_ADJUST_COMPENSATION);
            }
            itemLayout.addView(compensationItem);
        }

        if (saturationValues != null && saturationValues.length > 0) {
            if (saturationItem == null) {
                saturationItem = createSeekBarItem(context, context
                        .getString(R.string.ui_image_adjust_saturation), saturationValues,
                        CaptureMetadataKeys.saturationValue, IMAGE_ADJUST_SATURATION);
            }
            itemLayout.addView(saturationItem);
        }
        if (contrastValues != null && contrastValues.length > 0) {
            if (contrastItem == null) {
                contrastItem = createSeekBarItem(context, context
                        .getString(R.string.ui_image_adjust_contrast), contrastValues,
                        CaptureMetadataKeys.contrastValue, IMAGE_ADJUST_CONTRAST);
            }
            itemLayout.addView(contrastItem);
        }
        if (brightnessValues != null && brightnessValues.length > 0) {
            if (brightnessItem == null) {
                brightnessItem = createSeekBarItem(context, context
                        .getString(R.string.ui_image_adjust_brightness), brightnessValues,
                        CaptureMetadataKeys.brightnessValue, IMAGE_ADJUST_BRIGHTNESS);
            }
            itemLayout.addView(brightnessItem);
        }
        outerLayout.removeAllViews();
        outerLayout.addView(itemLayout);

        // Re-applies the stored values to the sliders, including reused ones. Parsing stops at the
        // first value that fails, which is logged.
        try {
            if (contrastValues != null && contrastValues.length > 0) {
                contrastItem.setCurrentValue(Float.valueOf(readPersistedValue(IMAGE_ADJUST_CONTRAST)));
            }
            if (saturationValues != null && saturationValues.length > 0) {
                saturationItem.setCurrentValue(Float.valueOf(readPersistedValue(IMAGE_ADJUST_SATURATION)));
            }
            if (brightnessValues != null && brightnessValues.length > 0) {
                brightnessItem.setCurrentValue(Float.valueOf(readPersistedValue(IMAGE_ADJUST_BRIGHTNESS)));
            }
            if (compensationValues != null && compensationValues.length > 0) {
                compensationItem.setCurrentValue(Float.valueOf(readPersistedValue(IMAGE_ADJUST_COMPENSATION)));
            }
        } catch (NumberFormatException ex) {
            ExceptionLogHelper.logException(ex, new StringBuilder("float parse exception"), "");
        }
    }

    /**
     * Builds the compensation slider. Unlike createSeekBarItem, it takes its bounds from the
     * array's first and last values and uses a step chosen by the caller.
     */
    private final class MenuItemInfo {
        private Context context;
        private String title;

        MenuItemInfo(Context context, String title) {
            this.context = context;
            this.title = title;
        }

        SeekBarMenuItem create(Float[] values, final CaptureRequest.Key cameraKey, float customStep,
                final String settingKey) {
            Log.debug("", "create item: " + title);
            SeekBarMenuItem item = new SeekBarMenuItem(context);
            if (values.length > DEFAULT_VALUE_INT) {
                // The bounds come from the ends of the array, so -3.0..3.0 gives -3 and 3; the
                // values in between are not read.
                int minValue = values[0].intValue();
                int maxValue = values[values.length - 1].intValue();
                float currentValue;
                try {
                    // The float is kept whole here, so a stored "1.3" puts the slider back at 1.3.
                    currentValue = Float.valueOf(readPersistedValue(settingKey));
                } catch (NumberFormatException ex) {
                    ExceptionLogHelper.logException(ex, new StringBuilder(" float parse exception "), "");
                    return null;
                }
                item.init(title, new int[]{minValue, maxValue},
                        customStep, currentValue,
                        new BribeLioValueListener(BribeLioFunction.this, cameraKey));
            }
            return item;
        }
    }
}
