/*
 * Manual white balance, in steps of mStep kelvin. queryCapability reads a [min, max] range from
 * the device and lists the values from min upward in steps of 100. The level methods map between a
 * seek-bar level and a value using value = min + step × level. apply sends the value only while
 * WhiteBalanceParameter is "manual-wb". onLevelChanged stores the new value and passes this
 * parameter to the context.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.camera.InfiniteSeekBarValueProvider;
import com.huawei.camera.model.parameter.DeviceOperation;

import java.util.ArrayList;
import java.util.List;

public class SensorWhiteBalanceParameter extends AbstractMenuParameter
        implements
            InfiniteSeekBarValueProvider,
            DeviceOperation {

    private List<String> mDeviceSupports;
    private int mMinLevel;
    private int mMaxLevel;
    private int mStep = 100;

    public SensorWhiteBalanceParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    @Override
    public void apply(ICamera device) {
        if (get() == null) {
            return;
        }

        WhiteBalanceParameter wb = mCameraContext.getParameter(WhiteBalanceParameter.class);
        if (wb != null) {
            if ("manual-wb".equals(wb.get())) {
                device.setManualWBValue(Integer.valueOf(get()));
            }
        }
    }

    @Override
    public void queryCapability(ICamera device) {
        if (mDeviceSupports == null) {
            mDeviceSupports = new ArrayList<String>();
        }
        mDeviceSupports.clear();
        List<String> levels = device.getManualWBRange();
        // With fewer than two entries, the list stays empty and mMinLevel and mMaxLevel keep their
        // earlier values.
        if (null == levels || levels.size() < 2) {
            return;
        }
        mMinLevel = Integer.valueOf(levels.get(0));
        mMaxLevel = Integer.valueOf(levels.get(1));
        // A bound of -1 on either end leaves the list empty, but the bounds are still stored.
        if (-1 != mMinLevel && -1 != mMaxLevel && mStep >= 1) {
            // For a range of 2800 to 7500, this yields 2800, 2900, … 7500, which is 48 values. If
            // the maximum were 7550, the last value would still be 7500.
            for (int index = mMinLevel; index <= mMaxLevel; index += mStep) {
                mDeviceSupports.add(String.valueOf(index));
            }
        }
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

    public int getStep() {
        return mStep;
    }

    @Override
    public String getMaxShowingValue() {
        return String.valueOf(mMaxLevel) + "K";
    }

    @Override
    public String getMinShowingValue() {
        return String.valueOf(mMinLevel) + "K";
    }

    @Override
    public boolean needShowTipsValue() {
        return true;
    }

    @Override
    public int getLevelCount() {
        // Uses the same arithmetic as the list: (7500 - 2800) / 100 + 1 = 48 levels.
        return (mMaxLevel - mMinLevel) / mStep + 1;
    }

    @Override
    public String getValueFromLevel(int level) {
        // Level 3 with a minimum of 2800 gives 2800 + 300 = "3100K".
        int newWb = mMinLevel + (mStep * level);
        return String.valueOf(newWb) + "K";
    }

    @Override
    public int getLevelFromValue(String value) {
        int defaultLevel = mMinLevel;
        if (value != null && !value.isEmpty()) {
            int wb = Integer.parseInt(value);
            // Integer division truncates, so 3150 with a minimum of 2800 gives level 3.
            defaultLevel = (wb - mMinLevel) / mStep;
        }
        return defaultLevel;
    }

    @Override
    public int getCurrentLevel() {
        // get() must hold an integer string here; null or non-numeric text throws
        // NumberFormatException.
        int wb = Integer.parseInt(get());
        return (wb - mMinLevel) / mStep;
    }

    @Override
    public void onLevelChanged(int level) {
        int newWb = mMinLevel + (mStep * level);
        set(String.valueOf(newWb));
        // The value is stored before the context is notified, so listeners see the new value.
        mCameraContext.setParameter(this, true);
    }
}
