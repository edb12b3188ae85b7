/*
 * Manual sensor ISO. queryCapability resets the bounds to -1, then reads min and max from the
 * first two entries of the device's list. The inner CommonMenuParameter keeps "auto" and any
 * integer value within the bounds. The device default is "auto". getReportValue replaces "auto"
 * with mReportValue.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.menu.Support;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.DeviceOperation;
import com.huawei.camera.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public class SensorIsoParameter extends AbstractMenuParameter implements DeviceOperation {

    private int mMinIso = -1;
    private int mMaxIso = -1;

    public SensorIsoParameter(CameraContext cameraContext) {
        super(cameraContext);
        mMenuParameter = new SensorIsoCommonMenuParameter(cameraContext);
    }

    @Override
    public void apply(ICamera camera) {
        String iso = get();
        if (iso != null) {
            camera.setSensorIso(iso);
        }
    }

    @Override
    public void queryCapability(ICamera device) {
        initIsoCapability(device);
    }

    @Override
    public String getDeviceDefaultValue() {
        return "auto";
    }

    private void initIsoCapability(ICamera device) {
        // Resetting to -1 on each query means that a null or empty device list rejects every ISO
        // of 0 or above, so only "auto" remains.
        mMinIso = -1;
        mMaxIso = -1;

        List<String> isoRanges = device.getSupportedSensorIso();

        if (!CollectionUtil.isEmptyCollection(isoRanges)) {
            mMinIso = Integer.parseInt(isoRanges.get(0));
            // A non-empty list must hold at least two entries, or get(1) throws
            // IndexOutOfBoundsException.
            mMaxIso = Integer.parseInt(isoRanges.get(1));
        }
    }

    private boolean isIsoSupported(String iso) {
        // Integer.parseInt throws on any value that is not an integer, such as "auto"; the filter
        // tests for "auto" before calling this.
        int value = Integer.parseInt(iso);

        return (value >= mMinIso) && (value <= mMaxIso);
    }

    // Reports the customized value instead of "auto"
    @Override
    public String getReportValue() {

        String curValue = get();
        if ((curValue != null) && curValue.equals("auto")) {

            curValue = mReportValue;
        }

        return curValue;
    }

    private class SensorIsoCommonMenuParameter extends CommonMenuParameter {

        public SensorIsoCommonMenuParameter(CameraContext cameraContext) {
            super(cameraContext);
        }

        @Override
        protected List<Support> filterDeviceUnsupported(List<Support> originals,
                DeviceOperation dev) {
            List<Support> supported = new ArrayList<Support>();
            for (Support supoort : originals) {
                if ("auto".equals(supoort.getValue())) {
                    supported.add(supoort);
                }
                else if (isIsoSupported(supoort.getValue())) {
                    supported.add(supoort);
                }
            }
            return supported;
        }
    }
}
