/*
 * Menu setting for a composition guide chosen from five fixed string values. queryCapability
 * ignores the camera and rebuilds the same list each time, and apply sends nothing to the device.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.DeviceOperation;

import java.util.ArrayList;
import java.util.List;

public class AssistantDesignParameter extends AbstractMenuParameter implements DeviceOperation {
    public static final String OFF = "off";
    public static final String NINE_PART = "nine_part";
    public static final String NINI_GOLDEN_PART = "nine_golden_part";
    public static final String LEFT_CIRCLE = "left_circumgyratetion";
    public static final String RIGHT_CIRCLE = "right_circumgyratetion";

    /**
     * Empty until queryCapability first runs.
     */
    List<String> mSupports = new ArrayList<String>();

    public AssistantDesignParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    @Override
    public void apply(ICamera camera) {
    }

    @Override
    public List<String> getSupportedValues() {
        return mSupports;
    }

    @Override
    public void queryCapability(ICamera camera) {
        // The list is cleared before adding, so repeated queries keep exactly five entries in this
        // order.
        mSupports.clear();
        mSupports.add(OFF);
        mSupports.add(NINE_PART);
        mSupports.add(NINI_GOLDEN_PART);
        mSupports.add(LEFT_CIRCLE);
        mSupports.add(RIGHT_CIRCLE);
    }

}
