/*
 * Builds the exposure compensation choices from the device's min and max and a step, holding two
 * lists with matching positions: display strings with one decimal and US-format strings with two.
 * apply maps the chosen display value to its US form, then sends that string when the vendor
 * support key is present, or otherwise an integer index. queryCapability must run before apply,
 * converValueToValueUS and the getters, since they read the lists, step and range it sets.
 */
package com.huawei.camera.model.parameter.menu;

import android.hardware.Camera;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.DeviceOperation;
import com.huawei.camera.util.CameraUtil;
import com.huawei.camera.util.Log;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This class provides exposure information.
 */
public class ExposureCompensationParameter extends AbstractMenuParameter implements
        DeviceOperation, SeekBarMenuItem {

    /**
     * Parameter key: for part supports {@value} .
     */
    public static final String HW_EXPOSURE_COMPENSATION_SUPPORT = "hw-exposure-compensation-support";
    /**
     * Parameter key: for part supports {@value} .
     */
    public static final String HW_EXPOSURE_COMPENSATION_STEP_VALUE = "hw-exposure-compensation-step";
    public static final String HW_EXPOSURE_COMPENSATION_VALUE = "hw-exposure-compensation-value";
    private static final String TAG = "CAMERA3_"
            + ExposureCompensationParameter.class.getSimpleName();
    /**
     * Device min and max as returned by the camera; shown by the seek bar getters and used to
     * clamp the index in apply.
     */
    protected int mMaxValue;
    protected int mMinValue;
    /**
     * Example: min -4, max 4, step 0.5 gives 8 / 0.5 + 1 = 17.
     */
    protected int mLevelCount;
    private List<String> mDeviceSupports;
    /**
     * Same length and order as mDeviceSupports; entry i is the two-decimal US form of display
     * entry i.
     */
    private List<String> mDeviceSupportsUS;
    private String mDeviceDefaultValue;
    private float mDefaultValue = 0f;
    private float mStepValue;

    /**
     * Constructs a new object.
     *
     * @param cameraContext a sub class of {@link CameraContext}.
     */
    public ExposureCompensationParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    @Override
    public void apply(ICamera camera) {
        String value = get();
        // A null or empty selection sends nothing to the camera.
        if (value == null || value.isEmpty()) {
            return;
        }
        String valueUS = converValueToValueUS(value);
        Camera.Parameters parameters = camera.getParameters();
        // The vendor key selects the string form of the value; otherwise the value is divided by
        // the step and rounded to an integer index, e.g. "-1.50" with step 0.5 becomes -3, kept
        // within the device index range min..max.
        if (parameters.get(HW_EXPOSURE_COMPENSATION_SUPPORT) != null) {
            camera.setExposureCompensation(valueUS);
        } else {
            int index = Math.round(Float.parseFloat(valueUS) / mStepValue);
            camera.setExposureCompensation(Math.max(mMinValue, Math.min(mMaxValue, index)));
        }
    }

    @Override
    public void set(String index) {
        // The superclass is skipped only when the new value equals the current one ignoring case;
        // a null current value always passes.
        if (mValue == null || !index.equalsIgnoreCase(mValue)) {
            super.set(index);
        }
    }

    @Override
    public boolean shouldHide() {
        // Hidden whenever pro mode is supported, whatever the superclass decides.
        if (CameraUtil.isProModeSupported(mCameraContext)) {
            return true;
        } else {
            return super.shouldHide();
        }
    }

    /**
     * Converts value to value us.
     *
     * @param value exposure compensation value.
     * @return exposure compensation parameter value.
     */
    public String converValueToValueUS(String value) {
        // Formatted with Locale.US so the fallback always uses a dot, giving "0.00".
        String defaultValue = String.format(Locale.US, "%.2f", mDefaultValue);
        if (value == null) {
            return defaultValue;
        }
        // Both lists must be non-empty and equally long; otherwise, or when nothing matches, the
        // fallback is returned. Example: "-1.5" at position 1 returns "-1.50".
        if (mDeviceSupports.size() == 0 || mDeviceSupportsUS.size() == 0
                || (mDeviceSupports.size() != mDeviceSupportsUS.size())) {
            Log.e(TAG, "Device supports array unavaliable!");
        } else {
            for (int i = 0; i < mDeviceSupports.size(); i++) {
                if (value.equalsIgnoreCase(mDeviceSupports.get(i))) {
                    return mDeviceSupportsUS.get(i);
                }
            }
            Log.e(TAG, "Value is not supported:" + value);
        }
        return defaultValue;
    }

    /**
     * get default float value.
     *
     * @return current exposure compensation parameter value of those supported.
     */
    public float getDefaultFloatValue() {
        String value = get();
        int index = 0;
        float currentValue = 0;
        // A null or unmatched value leaves index 0, so the first, lowest entry is returned rather
        // than zero.
        if (mDeviceSupports != null && value != null) {
            for (int i = 0; i < mDeviceSupports.size(); i++) {
                if (value.equalsIgnoreCase(mDeviceSupports.get(i))) {
                    index = i;
                    break;
                }
            }
        }
        // An empty or null US list yields 0.
        if (mDeviceSupportsUS != null && index < mDeviceSupportsUS.size()) {
            currentValue = Float.valueOf(mDeviceSupportsUS.get(index));
        }
        return currentValue;
    }

    @Override
    public void queryCapability(ICamera camera) {
        mMinValue = camera.getMinExposureCompensation();
        mMaxValue = camera.getMaxExposureCompensation();
        // Both zero means unsupported; returning here leaves the lists and step from any earlier
        // query as they were.
        if (mMinValue == 0 && mMaxValue == 0) {
            Log.d(TAG, "exposure compensation not supported");
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // With the vendor key the step is parsed from the vendor step string; otherwise the device
        // step is used.
        if (parameters.get(HW_EXPOSURE_COMPENSATION_SUPPORT) != null) {
            String step = parameters.get(HW_EXPOSURE_COMPENSATION_STEP_VALUE);
            mStepValue = Float.valueOf(step);
        } else {
            mStepValue = camera.getExposureCompensationStep();
        }
        int maxValue = mMaxValue;
        int minValue = mMinValue;
        mLevelCount = (int) ((mMaxValue - mMinValue) / mStepValue) + 1;
        if (mDeviceSupports == null) {
            mDeviceSupports = new ArrayList<String>();
        }
        if (mDeviceSupportsUS == null) {
            mDeviceSupportsUS = new ArrayList<String>();
        }
        mDeviceSupports.clear();
        mDeviceSupportsUS.clear();
        // Fixed symbols make the display list use a dot whatever the default locale is.
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator('.');
        otherSymbols.setGroupingSeparator(',');
        DecimalFormat fnum = new DecimalFormat("##0.0", otherSymbols);
        // Example: min -2, max 2, step 1 gives counts 0..4, so "-2.0".."2.0" and "-2.00".."2.00".
        for (int count = 0; count < (maxValue - minValue) / mStepValue + 1; count++) {
            String value = String.format(fnum.format(count * mStepValue
                    + minValue));
            String valueUS = String.format(Locale.US, "%.2f", count * mStepValue
                    + minValue);
            mDeviceSupports.add(value);
            mDeviceSupportsUS.add(valueUS);
        }
        // The default display value is "0.0", the entry for zero.
        mDeviceDefaultValue = String.format(fnum.format(0));
        mDefaultValue = 0;
        Log.e(TAG, "mStepValue:" + mStepValue + " mMaxValue:" + mMaxValue
                + " mMinValue:" + mMinValue);
    }

    @Override
    public List<String> getSupportedValues() {
        return mDeviceSupports;
    }

    public List<String> getSupportedValuesUS() {
        return mDeviceSupportsUS;
    }

    @Override
    public String getDeviceDefaultValue() {
        return mDeviceDefaultValue;
    }

    @Override
    public String getShowMaxValue() {
        return String.valueOf(mMaxValue);
    }

    @Override
    public String getShowMinValue() {
        return String.valueOf(mMinValue);
    }
}
