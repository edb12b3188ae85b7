/*
 * Holds the strength level of the color effect, stored separately for each effect value.
 * queryCapability asks the device for a minimum and maximum and expands them into a list of level
 * strings. get and set read and write combo preferences under a key built from the current effect,
 * with "16" as the fallback. apply sends the level to the camera as an integer.
 */
package com.huawei.camera.ui.menu;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.DeviceOperation;
import com.huawei.camera.model.parameter.menu.AbstractMenuParameter;
import com.huawei.camera.model.parameter.menu.EffectParameter;

import java.util.ArrayList;
import java.util.List;

public class EffectLevelParameter extends AbstractMenuParameter implements DeviceOperation {

    private EffectParameter mEffectParameter;
    private boolean mIsSupported = false;
    private List<String> mDeviceSupports;
    private int mMinLevel;
    private int mMaxLevel;

    public EffectLevelParameter(CameraContext context) {
        super(context);
    }

    @Override
    public void apply(ICamera camera) {
        // Integer.valueOf throws NumberFormatException if the stored string is not numeric.
        camera.setEffectLevel(Integer.valueOf(get()));
    }

    @Override
    public void queryCapability(ICamera camera) {
        if (mDeviceSupports == null) {
            mDeviceSupports = new ArrayList<String>();
        }
        // Supports are cleared before any early return, so a failed query leaves an empty list
        // and mIsSupported false.
        mDeviceSupports.clear();
        mIsSupported = false;
        List<String> supports = camera.getEffectLevelRange();

        if (supports == null || supports.size() < 2) {
            return;
        }

        // The first two entries are the minimum and maximum. For example, "0" and "3" give the
        // list "0", "1", "2", "3". A -1 at either end leaves the level unsupported.
        mMinLevel = Integer.parseInt(supports.get(0));
        mMaxLevel = Integer.parseInt(supports.get(1));

        if (mMinLevel == -1 || mMaxLevel == -1) {
            return;
        }

        for (int i = mMinLevel; i <= mMaxLevel; i++) {
            mDeviceSupports.add(String.valueOf(i));
        }

        mIsSupported = true;
    }

    @Override
    public String get() {
        if (mEffectParameter == null) {
            // Resolved lazily on first use and then cached.
            mEffectParameter = mCameraContext.getParameter(EffectParameter.class);
        }

        String effectLevel;
        String effectValue = getDeviceDefaultValue();

        if (mEffectParameter != null && mEffectParameter.get() != null) {
            // The key includes the current effect value, so each effect keeps its own level. An
            // effect with no stored level falls back to "16".
            effectValue =
                    mComboPreferences.getString(generateKey(mEffectParameter.get()),
                            getDeviceDefaultValue());

        }
        effectLevel = effectValue;
        return effectLevel;
    }

    @Override
    public String getDeviceDefaultValue() {
        return String.valueOf(16);
    }

    @Override
    public List<String> getSupportedValues() {
        return mDeviceSupports;
    }

    public int getMinLevel() {
        return mMinLevel;
    }

    public int getMaxLevel() {
        return mMaxLevel;
    }

    @Override
    public void set(String newValue) {
        super.set(newValue);
        if (mEffectParameter == null) {
            mEffectParameter = mCameraContext.getCurrentParameter(EffectParameter.class);
        }
        // Stored under the current effect's key, so a later get with the same effect returns this
        // value.
        mComboPreferences.writeString(generateKey(mEffectParameter.get()), newValue);
    }

    /**
     * For an effect value X the key is "EffectLevelParameter_keep_on_awhile_X".
     */
    private String generateKey(String value) {
        StringBuffer key = new StringBuffer();
        key.append(EffectLevelParameter.class.getSimpleName()).append("_");
        key.append("keep_on_awhile").append("_");
        key.append(value);
        return key.toString();
    }

    /**
     * Reads the stored level for any given effect without changing the current one; a non-numeric
     * stored value makes parseInt throw.
     */
    public int getEffectLevelValue(String effectType) {
        String effectValue =
                mComboPreferences.getString(generateKey(effectType), getDeviceDefaultValue());
        int effectLevel = Integer.parseInt(effectValue);
        return effectLevel;
    }

    public boolean isSupported() {
        return mIsSupported;
    }
}
