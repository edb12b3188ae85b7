/*
 * Exposes the device's front flash level ratios as a menu of index strings "0" to "n-1".
 * queryCapability must run first: it reads the ratio list from the camera, builds the index list
 * and the min/max bounds, and turns support off when the list is empty. set stores only values
 * that parse as integers, and apply maps the stored index back to the matching ratio string before
 * passing it to the camera. While unsupported, get reports "0" and both index getters report -1.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.DeviceOperation;
import com.huawei.camera.util.CollectionUtil;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class FrontFlashLevelParameter extends AbstractMenuParameter implements DeviceOperation {

    private static final String TAG = "CAMERA3_" + FrontFlashLevelParameter.class.getSimpleName();
    /**
     * Stays -1 until queryCapability finds a non-empty ratio list, then becomes size - 1; for
     * example, three ratios give 2.
     */
    private int mFrontFlashLevelMaxIndex = -1;
    private int mFrontFlashLevelMinIndex = -1;
    private boolean mDeviceCapacitySupported;
    private List<String> mFrontFlashLevelRatios;
    private List<String> mSupports;

    public FrontFlashLevelParameter(CameraContext context) {
        super(context);
    }

    @Override
    public void set(String value) {
        // Ignores null, a value equal to the current one, and any value while support is off.
        if ((value != null) && !value.equals(get()) && mDeviceCapacitySupported) {
            int iValue = -1;
            try {
                iValue = Integer.parseInt(value);
            } catch (Exception e) {
                Log.i(TAG, "FrontFlashLevelParameter e set value=" + value);
            }
            // -1 doubles as the parse-failure marker, so "abc" and the literal "-1" both leave the
            // stored value unchanged.
            if (iValue != -1) {
                super.set(value);
            }
        }
    }

    @Override
    public void apply(ICamera camera) {
        if (mDeviceCapacitySupported) {
            String value = get();
            if (!StringUtil.isEmptyString(value)) {
                int iValue = -1;
                try {
                    iValue = Integer.parseInt(value);
                } catch (Exception e) {
                    Log.i(TAG, "FrontFlashLevelParameter e apply value=" + value);
                }
                if (iValue != -1) {
                    // The stored index picks the ratio string; for example, "1" sends the second
                    // entry of the device's ratio list.
                    camera.setFrontFlashLevel(mFrontFlashLevelRatios.get(iValue));
                }
            }
        }
    }

    @Override
    public List<String> getSupportedValues() {
        return mSupports;
    }

    @Override
    public void queryCapability(ICamera camera) {
        mDeviceCapacitySupported = camera.isFrontFlashLevelSupported();
        if (mDeviceCapacitySupported) {
            mFrontFlashLevelRatios = camera.getFrontFlashLevelRatios();
            if (!CollectionUtil.isEmptyCollection(mFrontFlashLevelRatios)) {
                mFrontFlashLevelMinIndex = 0;
                mFrontFlashLevelMaxIndex = mFrontFlashLevelRatios.size() - 1;
                // The menu values are index strings, not ratios; four ratios yield "0", "1", "2",
                // "3".
                mSupports = new ArrayList<String>();
                for (int i = 0; i < mFrontFlashLevelRatios.size(); i++) {
                    mSupports.add(String.valueOf(i));
                }
            } else {
                // A null or empty ratio list counts as no support, so apply, get and the index
                // getters take their unsupported paths.
                mDeviceCapacitySupported = false;
            }
        }
    }

    /**
     * @return get the max Index of Flash Level
     */
    public int getFrontFlashLevelMaxIndex() {
        if (!mDeviceCapacitySupported) {
            return -1;
        }
        return mFrontFlashLevelMaxIndex;
    }

    /**
     * @return get the Min Index of Flash Level
     */
    public int getFrontFlashLevelMinIndex() {
        if (!mDeviceCapacitySupported) {
            return -1;
        }
        return mFrontFlashLevelMinIndex;
    }

    public boolean isCapabilitySupported() {
        return mDeviceCapacitySupported;
    }

    @Override
    public String get() {
        // Reports "0" while unsupported, whatever value was stored earlier.
        return !mDeviceCapacitySupported ? "0" : super.get();
    }
}
