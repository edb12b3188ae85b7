/*
 * Manual sensor exposure time. queryCapability reads a two-element [min, max] range from the
 * device and stores it as doubles. The inner CommonMenuParameter, installed as mMenuParameter,
 * filters the menu values: it keeps "auto" and any value whose parsed number lies in that range.
 * Values may be decimals or fractions. apply sends the current string unchanged. getReportValue
 * replaces "auto" with mReportValue.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.menu.Support;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.DeviceOperation;
import com.huawei.camera.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SensorExposureTimeParameter extends AbstractMenuParameter
        implements
            DeviceOperation {

    /**
     * Both bounds start at 0, so before a valid range is queried only values that parse to exactly
     * 0 pass the filter.
     */
    private double mDeviceMinExposureTime = 0;
    private double mDeviceMaxExposureTime = 0;

    public SensorExposureTimeParameter(CameraContext cameraContext) {
        super(cameraContext);
        mMenuParameter = new SensorExposureTimeCommonMenuParameter(cameraContext);
    }

    @Override
    public void apply(ICamera camera) {
        String exposureTime = get();
        if (exposureTime != null) {
            camera.setSensorExposureTime(exposureTime);
        }
    }

    @Override
    public void queryCapability(ICamera device) {
        List<String> exposureTimeRange = device.getSupportedSensorExposureTime();
        // Any list that is null or does not hold exactly two entries leaves the earlier bounds in
        // place.
        if ((exposureTimeRange != null) && (exposureTimeRange.size() == 2)) {
            mDeviceMinExposureTime = parseStringToValue(exposureTimeRange.get(0));
            mDeviceMaxExposureTime = parseStringToValue(exposureTimeRange.get(1));
        }
    }

    private boolean isExposureTimeSupported(String exposureTime) {
        double expoValue = parseStringToValue(exposureTime);
        return (expoValue >= mDeviceMinExposureTime) && (expoValue <= mDeviceMaxExposureTime);
    }

    /**
     * The parser is chosen by whether the string contains a dot. "0.5" gives 0.5, "1/4" gives
     * 0.25, and "2" gives 2.0.
     */
    private double parseStringToValue(String string) {
        double value = 0;
        if (string.contains(".")) {
            value = stringToDoubleWithPoint(string);
        }
        else {
            value = stringToDoubleWithDivider(string);
        }
        return value;
    }

    private double stringToDoubleWithDivider(String divide) {
        double result = 0;

        List<String> split = StringUtil.split(divide, "/");

        // With a single part there is no divisor, so the value is read as a whole number.
        if (split.size() == 1) {
            result = Integer.parseInt(split.get(0));

        }
        else {
            int numerator = Integer.parseInt(split.get(0));
            // The denominator is a double, so the division is done in floating point: "1/30" gives
            // about 0.0333 instead of integer 0.
            double denominator = Integer.parseInt(split.get(1));
            result = numerator / denominator;
        }

        return result;
    }

    private double stringToDoubleWithPoint(String point) {
        return Double.parseDouble(point);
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

    /**
     * This is an inner class, not a static one, so its filter reads the outer object's current
     * range bounds.
     */
    private class SensorExposureTimeCommonMenuParameter extends CommonMenuParameter {

        public SensorExposureTimeCommonMenuParameter(CameraContext cameraContext) {
            super(cameraContext);
        }

        @Override
        protected List<Support> filterDeviceUnsupported(List<Support> menuSupports,
                DeviceOperation dev) {
            List<Support> supported = new ArrayList<Support>();
            for (Support supoort : menuSupports) {
                // "auto" is kept before any parsing. Without this check it would reach
                // Integer.parseInt and throw NumberFormatException.
                if ("auto".equals(supoort.getValue())) {
                    supported.add(supoort);
                }
                else if (isExposureTimeSupported(supoort.getValue())) {
                    supported.add(supoort);
                }
            }
            return supported;
        }
    }
}
