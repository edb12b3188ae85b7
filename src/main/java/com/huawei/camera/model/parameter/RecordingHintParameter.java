package com.huawei.camera.model.parameter;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.menu.AbstractMenuParameter;

import java.util.ArrayList;
import java.util.List;

/**
 * Recording hint parameter.
 */
public class RecordingHintParameter extends AbstractMenuParameter implements DeviceOperation {
    private List<String> mDeviceSupports = new ArrayList<String>();
    private ICamera mCamera;


    /**
     * Constructor.
     *
     * @param context
     *            CameraContext interface.
     */
    public RecordingHintParameter(CameraContext context) {
        super(context);
        set("off");
    }

    /**
     * Apply specific parameter value, need mode to judge.
     *
     * @param camera
     *            ICamera interface.
     */
    @Override
    public void apply(ICamera camera) {
        // Only the exact value "on" enables the hint; any other value, including null, disables
        // it.
        camera.setRecordingHint("on".equals(get()));
    }

    /**
     * Get the basic capability of the current camera device.
     *
     * @param camera
     *            ICamera interface.
     */
    @Override
    public void queryCapability(ICamera camera) {
        mCamera = camera;
        mDeviceSupports.clear();
        // Both values are always offered regardless of the camera's reported capabilities.
        mDeviceSupports.add("on");
        mDeviceSupports.add("off");
    }

    /**
     * Get the supported values of current camera device.
     * @return the list of values.
     */
    @Override
    public List<String> getSupportedValues() {
        return mDeviceSupports;
    }

    @Override
    public void update(Parameter<String> value, boolean immediatelyUpdate) {
        // An update is skipped when the new value equals the stored value and the stored value
        // already matches the device hint; mCamera must be set by queryCapability() first.
        if (get() == null || !get().equals(value.get())
                || "on".equals(get()) != mCamera.getRecordingHint()) {
            super.update(value, immediatelyUpdate);
        }
    }
}
