/*
 * Holds the manual-focus menu value and sends a plain on/off focus state to the camera device. A
 * capability query fills four values only when the device reports manual focus. get() falls back
 * to "off" for any stored value not found in getSupports(), so apply() and isManualFocus() both
 * see that fallback. set() keeps the previous resolved value so notify() can skip unchanged
 * values, and setManualFocus() picks the pro or plain value from the current capture mode.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.DeviceOperation;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public class ManualFocusParameter extends AbstractMenuParameter implements DeviceOperation {
    public static final String VALUE_PRO_OFF = "pro_off";
    public static final String VALUE_PRO_ON = "pro_on";
    private List<String> mSupports = new ArrayList<>();
    private String oldValue;

    public ManualFocusParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    @Override
    public void queryCapability(ICamera camera) {
        mSupports.clear();
        if (camera.isManualFocusSupported()) {
            mSupports.add("on");
            mSupports.add("off");
            mSupports.add(VALUE_PRO_ON);
            mSupports.add(VALUE_PRO_OFF);
        }
    }

    @Override
    public void apply(ICamera camera) {
        if (get() == null) {
            return;
        }
        // Both "on" and "pro_on" map to device "on"; "off", "pro_off" and any unsupported stored
        // value map to "off".
        camera.setManualFocusState(isManualFocus() ? "on" : "off");
    }

    @Override
    public String getDeviceDefaultValue() {
        return "off";
    }

    @Override
    public List<String> getSupportedValues() {
        return mSupports;
    }

    @Override
    public void set(String value) {
        // Captured before super.set so notify() can compare old and new; this is the
        // fallback-adjusted get(), not the raw stored value.
        oldValue = get();
        super.set(value);
    }

    @Override
    public String get() {
        String original = super.get();
        if (!CollectionUtil.containsSupportValue(getSupports(), original)) {
            return "off";
        }
        return original;
    }

    public boolean isManualFocus() {
        return "on".equals(get()) || VALUE_PRO_ON.equals(get());
    }

    public void setManualFocus(boolean state) {
        String origial = get();
        CaptureModeParameter captureModeParam = mCameraContext.getParameter(CaptureModeParameter.class);
        if (captureModeParam.isProMode()) {
            set(state ? VALUE_PRO_ON : VALUE_PRO_OFF);
        } else {
            set(state ? "on" : "off");
        }

        // Only pushed through the camera context when a prior value existed and the resolved value
        // changed, e.g. "off" to "pro_on" in pro mode.
        if (origial != null && !origial.equals(get())) {
            mCameraContext.setParameter(this, true);
        }
    }

    @Override
    public void notify(Parameter<String> parameter, boolean applyImmediately) {
        // A null oldValue always notifies; otherwise the superclass is notified only when set()
        // changed the resolved value.
        if (oldValue == null || !oldValue.equals(get())) {
            super.notify(parameter, applyImmediately);
        }
    }
}
