/*
 * Adds an image-adjust entry to the camera settings: a main menu item whose child panel holds up
 * to four seek bars, for exposure compensation, saturation, contrast and brightness. isAvailable
 * reads the current camera's characteristics and caches the value arrays it finds. attach then
 * builds the views on the main thread from those cached arrays, so a bar appears only if an
 * earlier isAvailable call cached a non-empty array for it. Moving a bar persists its position
 * under its own key and sets the matching request key on both the capture and preview flows of the
 * current mode.
 */
package com.huawei.camera2.function.bribelio;

import shared.outline.helper.util.LogHelper;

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
import com.huawei.camera2ex.CameraCharacteristicsEx;
import com.huawei.camera2ex.CaptureRequestEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The image adjust function.
 *
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings("SIC_INNER_SHOULD_BE_STATIC")
public class BribeLioFunction extends FunctionBase {
    private static final String TAG = LogHelper.createTag(BribeLioFunction.class, LogHelper.decryptString("OSGI_NCAM_"));
    private static final String PERSIST_KEY_COMPENSATION = "image_adjust_compensation";
    private static final String PERSIST_KEY_SATURATION = "image_adjust_saturation";
    private static final String PERSIST_KEY_CONTRAST = "image_adjust_contrast";
    private static final String PERSIST_KEY_BRIGHTNESS = "image_adjust_brightness";
    private static final String ZERO_STRING = "0";
    private static final Map<String, String> SETTING_REPORTER_MAP = new ArrayMap<>();
    private static final float STEP = 0.1f;
    /**
     * Cached supported-value arrays, written only by isCameraSupport with writeToCache set; null
     * until then, and each non-empty array makes its seek bar appear in the panel.
     */
    private byte[] availableContrasts = null;
    private byte[] availableSaturations = null;
    private byte[] availableBrightness = null;
    private Float[] availableCompensations = null;

    /**
     * Views are created lazily and reused: the main item, the outer panel wrapping the inflated
     * layout, and one seek bar per adjustment, each built on first need and kept for later
     * rebuilds.
     */
    private SingleLineMenuItem mainMenuItem;
    private SeekBarMenuItem seekBarCompensation;
    private SeekBarMenuItem seekBarSaturation;
    private SeekBarMenuItem seekBarContrast;
    private SeekBarMenuItem seekBarBrightness;
    private LinearLayout secondLevelMenu;
    private LinearLayout secondLevelMenuLayout;

    static {
        SETTING_REPORTER_MAP.put(PERSIST_KEY_CONTRAST, "image_contrast");
        SETTING_REPORTER_MAP.put(PERSIST_KEY_SATURATION, "image_saturation");
        SETTING_REPORTER_MAP.put(PERSIST_KEY_BRIGHTNESS, "image_brightness");
        SETTING_REPORTER_MAP.put(PERSIST_KEY_COMPENSATION, "image_compensation");
    }
    /**
     * Pairs a context with a title so the Float overload of createBribeLioItem takes the label
     * together with the context it is shown in.
     */
    private class LabeledContext {
        private String title;
        private Context context;

        LabeledContext(Context c, String t) {
            this.context = c;
            this.title = t;
        }
    }

    /**
     * Builds a seek bar over the integer range spanned by the first and last entries, which
     * assumes the array is ascending, starting at the persisted value or "0". For compensation
     * values -4.0 to 4.0 this gives range {-4, 4} with step 0.1. It returns null if the stored
     * string is not a float, and a bar without init if values is empty. The listener persists the
     * raw float, applies it to the camera and reports only user changes.
     */
    private SeekBarMenuItem createBribeLioItem(LabeledContext labeledContext, Float[] values, float step, final CaptureRequest.Key key, final String persistKey) {

        Log.debug(TAG, LogHelper.decryptString("create item: ").append(labeledContext.title).toString());
        SeekBarMenuItem bribeLioSeekBar = new SeekBarMenuItem(labeledContext.context);

        if (values.length > 0) {
            // intValue truncates toward zero, so fractional end values shrink the range, for
            // example 2.7 becomes 2.
            final int minValue = values[0].intValue();
            final int maxValue = values[values.length - 1].intValue();
            String value = readValue(persistKey, ZERO_STRING);
            float currentValue;
            try {
                currentValue = Float.valueOf(value);
            } catch (NumberFormatException e) {
                LogHelper.logException(e, LogHelper.decryptString(" float parse exception "), TAG);
                return null;
            }

            final int[] range = new int[]{minValue, maxValue};

            bribeLioSeekBar.init(labeledContext.title,
                    range, step, currentValue,
                    new SeekBarMenuItem.OnValueChangeListener() {
                        @Override
                        public void onValueChanged(float value, boolean fromUser) {
                            writeValue(persistKey, String.valueOf(value));
                            setBribeLioValue(key, value);
                            if (fromUser) {
                                notifyConfigurationChanged(false, true, persistKey, String.valueOf(value));
                            }
                        }
                    });
        }

        return bribeLioSeekBar;
    }

    /**
     * Builds a seek bar centred on zero for a byte array of n supported values. The bar runs from
     * offset to n-1+offset, and a position p is sent to the camera as p - offset, giving index 0
     * to n-1. For n = 5, offset is -(4)/2 = -2, the range is -2..2 and position -1 sends 1. For n
     * = 4, -(3)/2 is -1 under Java division, so the range is -1..2.
     */
    private SeekBarMenuItem createBribeLioItem(Context context,
                                                  String title, final byte[] values, final CaptureRequest.Key<Byte> key, final String persistKey) {

        Log.debug(TAG, "create item: " + title);
        SeekBarMenuItem bribeLioSeekBar = new SeekBarMenuItem(context);

        if (values.length > 0) {
            final int offset = -(values.length - 1) / 2;
            int minValue = offset;
            int maxValue = values.length - 1 + offset;
            String value = readValue(persistKey, ZERO_STRING);

            int currentValue;
            try {
                // Parsing as float then truncating accepts both "2" and "2.0" as stored text.
                currentValue = Float.valueOf(value).intValue();
            } catch (NumberFormatException e) {
                LogHelper.logException(e, LogHelper.decryptString(" float parse exception "), TAG);
                return null;
            }

            int[] range = new int[]{minValue, maxValue};
            bribeLioSeekBar.init(title, range, 1, currentValue,
                    new SeekBarMenuItem.OnValueChangeListener() {
                        @Override
                        public void onValueChanged(float value, boolean fromUser) {
                            // The slider position, not the camera index, is persisted, so the next
                            // read feeds straight back into the bar without undoing the offset.
                            writeValue(persistKey, String.valueOf((byte) (int) value));
                            // the value minus offset is sent to the camera, so it starts at zero
                            setBribeLioValue(key, (byte) (int) (value - offset));

                            if (fromUser) {
                                // Adding offset back after the byte round trip reports the slider
                                // position. With offset -2 and position 1, 1 - (-2) = 3, and 3 +
                                // (-2) gives 1.
                                notifyConfigurationChanged(false, true, persistKey,
                                        String.valueOf((byte) (int) (value - offset) + offset));
                            }
                        }
                    });
        }

        return bribeLioSeekBar;
    }

    /**
     * Returns an empty array when the focus check holds, which hides the compensation bar, and
     * null when the camera reports no compensation range. Otherwise it returns every integer step
     * from lower to upper as a Float; a range of [-4, 4] yields nine entries, -4.0 through 4.0.
     */
    private Float[] getAvailableCompensation(SilentCameraCharacteristics cameraCharacteristics) {
        if (isFocusAvailable(cameraCharacteristics)) {
            // under focus mode let some camera compensation icon not show
            return new Float[0];
        }

        Float[] values = null;
        Range<Integer> range = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        if (range != null) {
            int upper = range.getUpper();
            int lower = range.getLower();
            // The +1 makes both ends inclusive.
            values = new Float[upper - lower + 1];
            for (int i = 0, j = lower; j <= upper; j++, i++) {
                values[i] = (float) j;
            }
        }

        return values;
    }

    /**
     * Returns false for null characteristics or a missing AF mode list. It returns true only when
     * both continuous-picture and auto focus modes are listed.
     */
    private boolean isFocusAvailable(SilentCameraCharacteristics cameraCharacteristics) {
        if (cameraCharacteristics == null) {
            return false;
        }

        int[] afAvailableModes = cameraCharacteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        if (afAvailableModes == null) {
            return false;
        }

        // Boxing into a list allows contains checks against the Integer mode constants.
        List<Integer> afModes = new ArrayList<Integer>(10);
        for (int afMode : afAvailableModes) {
            afModes.add(afMode);
        }
        // there are AF_MODE_CONTINUOUS_PICTURE and AF_MODE_AUTO in the modes list
        // which means compensation seek bar is not available under focus mode
        return afModes.contains(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
                && afModes.contains(CaptureRequest.CONTROL_AF_MODE_AUTO);
    }

    /**
     * True when at least one of the four adjustments has a non-null, non-empty array. With
     * writeToCache set, all four cache fields are overwritten, including with null, so a camera
     * lacking an adjustment clears it from the next panel rebuild.
     */
    private boolean isCameraSupport(SilentCameraCharacteristics silentCameraCharacteristics, boolean writeToCache) {
        if (silentCameraCharacteristics == null) {
            return false;
        }

        byte[] saturations = silentCameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_AVAILABLE_SATURATION);
        byte[] contrasts = silentCameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_AVAILABLE_CONTRAST);
        byte[] brightness = silentCameraCharacteristics.get(CameraCharacteristicsEx.HUAWEI_AVAILABLE_BRIGHTNESS);
        Float[] compensations = getAvailableCompensation(silentCameraCharacteristics);

        if (writeToCache) {
            availableContrasts = contrasts;
            availableSaturations = saturations;
            availableBrightness = brightness;
            availableCompensations = compensations;
        }

        boolean isSaturationSupport = saturations != null && saturations.length > 0;
        boolean isContrastSupport = contrasts != null && contrasts.length > 0;
        boolean isBrightnessSupport = brightness != null && brightness.length > 0;
        boolean isCompensationSupport = compensations != null && compensations.length > 0;
        return isSaturationSupport || isContrastSupport || isBrightnessSupport || isCompensationSupport;
    }

    /**
     * Reads and writes share the "persist_on_awhile" scope with the same two false flags, so
     * values written by a listener are what readValue later returns.
     */
    private String readValue(String key, String defaultValue) {
        return read("persist_on_awhile", key, false, false, defaultValue);
    }

    private void writeValue(String key, String value) {
        persist("persist_on_awhile", key, false, false, value);
    }

    /**
     * Does nothing when no mode is active. Otherwise the same key and value go to both the capture
     * and preview flows, so the preview and captured images use the same setting.
     */
    private void setBribeLioValue(CaptureRequest.Key key, Object value) {
        if (env.getMode() == null) {
            return;
        }
        env.getMode().getCaptureFlow().setParameter(key, value);
        env.getMode().getPreviewFlow().setParameter(key, value);
        LogHelper.updateEnvironment(env, null);
    }

    /**
     * Creates the main menu item once and hides its value text, since this item opens a panel
     * instead of showing a value. It then rebuilds the panel and syncs the bar positions from
     * storage.
     */
    private void initUi(Context context) {

        if (mainMenuItem == null) {
            mainMenuItem = new SingleLineMenuItem(context);
            mainMenuItem.setIcon(context.getDrawable(R.drawable.ic_camera_setting_justice));
            mainMenuItem.setTitle(context.getString(R.string.image_adjustment_559));
            mainMenuItem.setId(R.id.feature_image_adjust);
            TextView value = (TextView) mainMenuItem.findViewById(R.id.tv_menu_item_value);
            if (value != null) {
                value.setVisibility(View.INVISIBLE);
            }
        }

        if (secondLevelMenu == null) {
            secondLevelMenu = new LinearLayout(context);
        }
        updateSecondLevelMenu(context);
        updateValues();
    }

    /**
     * Inflates the layout once, then clears it and re-adds only the bars whose cached arrays are
     * non-empty, in the order compensation, saturation, contrast, brightness. A bar keeps the
     * range it got when first created, even if the cache later changes. The outer panel is cleared
     * before re-adding the layout so it holds a single child.
     */
    private void updateSecondLevelMenu(Context context) {
        if (secondLevelMenuLayout == null) {
            secondLevelMenuLayout = (LinearLayout)
                    LayoutInflater.from(context).inflate(R.layout.menu_image_adjust, null);
        }

        secondLevelMenuLayout.removeAllViews();

        LabeledContext labeledContext = new LabeledContext(context, context.getString(R.string.image_adjustment_compensation));
        if (availableCompensations != null && availableCompensations.length > 0) {
            if (seekBarCompensation == null) {
                seekBarCompensation =
                        createBribeLioItem(labeledContext,
                                availableCompensations, STEP, CaptureRequestEx.HUAWEI_EXPOSURE_COMP_VALUE, PERSIST_KEY_COMPENSATION);
            }
            secondLevelMenuLayout.addView(seekBarCompensation);
        }

        if (availableSaturations != null && availableSaturations.length > 0) {
            if (seekBarSaturation == null) {
                seekBarSaturation =
                        createBribeLioItem(context, context.getString(R.string.image_adjustment_saturation),
                                availableSaturations, CaptureRequestEx.HUAWEI_SATURATION_VALUE, PERSIST_KEY_SATURATION);
            }
            secondLevelMenuLayout.addView(seekBarSaturation);
        }

        if (availableContrasts != null && availableContrasts.length > 0) {
            if (seekBarContrast == null) {
                seekBarContrast =
                        createBribeLioItem(context, context.getString(R.string.image_adjustment_contrast),
                                availableContrasts, CaptureRequestEx.HUAWEI_CONTRAST_VALUE, PERSIST_KEY_CONTRAST);
            }
            secondLevelMenuLayout.addView(seekBarContrast);
        }

        if (availableBrightness != null && availableBrightness.length > 0) {
            if (seekBarBrightness == null) {
                seekBarBrightness =
                        createBribeLioItem(context, context.getString(R.string.image_adjustment_brightness),
                                availableBrightness, CaptureRequestEx.HUAWEI_BRIGHTNESS_VALUE, PERSIST_KEY_BRIGHTNESS);
            }
            secondLevelMenuLayout.addView(seekBarBrightness);
        }

        secondLevelMenu.removeAllViews();
        secondLevelMenu.addView(secondLevelMenuLayout);
    }

    /**
     * Pushes persisted values into the existing bars. Because one try block covers all four, a bad
     * stored string stops the updates for every bar after it, in the order contrast, saturation,
     * brightness, compensation.
     */
    private void updateValues() {
        try {
            if (availableContrasts != null && availableContrasts.length > 0) {
                String value = readValue(PERSIST_KEY_CONTRAST, ZERO_STRING);
                // This assumes the seek bar was created; a null from createBribeLioItem would
                // throw here.
                seekBarContrast.setCurrentValue(Float.valueOf(value));
            }
            if (availableSaturations != null && availableSaturations.length > 0) {
                String value = readValue(PERSIST_KEY_SATURATION, ZERO_STRING);
                seekBarSaturation.setCurrentValue(Float.valueOf(value));
            }
            if (availableBrightness != null && availableBrightness.length > 0) {
                String value = readValue(PERSIST_KEY_BRIGHTNESS, ZERO_STRING);
                seekBarBrightness.setCurrentValue(Float.valueOf(value));
            }
            if (availableCompensations != null && availableCompensations.length > 0) {
                String value = readValue(PERSIST_KEY_COMPENSATION, ZERO_STRING);
                seekBarCompensation.setCurrentValue(Float.valueOf(value));
            }
        } catch (NumberFormatException e) {
            LogHelper.logException(e, LogHelper.decryptString("float parse exception"), TAG);
        }
    }

    /**
     * View creation is posted to the main thread, so the views exist only once that post has run,
     * not when attach returns.
     */
    @Override
    public void attach(@NonNull final FunctionEnvironmentInterface environment) {
        super.attach(environment);
        HandlerThreadUtil.runOnMainThread(new java.lang.Runnable() {
            @Override
            public void run() {
                initUi(environment.getContext());
            }
        });
    }

    @Override
    @NonNull
    public FeatureId getFeatureId() {
        return FeatureId.IMAGE_ADJUST;
    }

    /**
     * The single value "cust_view_fun_value" is the same string that getUiElements sets and get
     * returns.
     */
    @Override
    @Nullable
    public ValueSetInterface getSupportedValueSet() {
        return new ValueSet().setValues(Collections.singletonList("cust_view_fun_value"));
    }

    @Override
    @Nullable
    public UiElementInterface getUiElements(@NonNull Context context) {
        // Hands over the views built by initUi; before the posted initUi has run, both fields are
        // still null.
        return new CustomUiElement()
                .setView(mainMenuItem)
                .setChildView(secondLevelMenu)
                .setValue("cust_view_fun_value");
    }

    /**
     * Checks the current camera and refreshes the cached arrays that initUi uses.
     */
    @Override
    public boolean isAvailable(@NonNull FunctionEnvironmentInterface environmentInterface) {
        return CustomConfigurationUtil.isFeaturePreservedInEmui6() &&
                isCameraSupport(environmentInterface.getCharacteristics(), true);
    }

    /**
     * Passes if either the back or the front camera supports any adjustment, without touching the
     * cache.
     */
    @Override
    public boolean isDeviceSupport(@NonNull FunctionEnvironmentInterface environmentInterface) {
        return CustomConfigurationUtil.isFeaturePreservedInEmui6() &&
                (isCameraSupport(CameraUtil.getBackCameraCharacteristics(), false) ||
                        isCameraSupport(CameraUtil.getFrontCameraCharacteristics(), false));
    }

    @Override
    @Nullable
    public String get(@NonNull ConflictParamInterface conflictParamInterface) {
        return "cust_view_fun_value";
    }

    /**
     * Always reports success without changing any state; seek bar listeners apply the values
     * instead.
     */
    @Override
    public boolean set(@NonNull String key, boolean direction, boolean repeat, boolean fromInternalUi) {
        return true;
    }
}
