/*
 * Holds an exposure compensation value and sends it to the camera only when it is marked as
 * changed. setCurrentValue marks a change of at least 0.1, setCurrentValueForce always marks, and
 * apply clears the mark after sending.
 */
package com.huawei.camera.model.parameter.menu;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.DeviceOperation;

import java.util.Locale;

public class LightAdjustParameter extends AbstractMenuParameter implements DeviceOperation {
    private static final String TAG = "CAMERA3_" + LightAdjustParameter.class.getSimpleName();
    private float mCurrentValue = 0.0f;
    private boolean mNeedApplyValue = false;

    public LightAdjustParameter(CameraContext context) {
        super(context);
    }

    @Override
    public void queryCapability(ICamera camera) {
    }

    @Override
    public void apply(ICamera camera) {
        if (mNeedApplyValue) {
            // If supports float exposure compensation, set float value, otherwise integer value
            if (camera.getParameters().get("hw-exposure-compensation-support") != null) {
                // Two decimals in US locale; for example, 1.456f becomes "1.46".
                String floatValue = String.format(Locale.US, "%.2f", mCurrentValue);
                camera.setExposureCompensation(floatValue);
            } else {
                // The cast truncates toward zero; for example, -1.7f sends -1.
                camera.setExposureCompensation((int) mCurrentValue);
            }
            // Cleared so that repeated apply calls send nothing until the next marked change.
            mNeedApplyValue = false;
        }
    }

    public void setCurrentValue(float value) {
        // Smaller moves are ignored: starting from 0.0, 0.05 changes neither the value nor the
        // mark, while 0.1 is stored and marked.
        if (Math.abs(mCurrentValue - value) >= 0.1) {
            mCurrentValue = value;
            mNeedApplyValue = true;
        }
    }

    /**
     * Sets the value and marks it to be applied, even if it equals the last one.
     */
    public void setCurrentValueForce(float value) {
        mCurrentValue = value;
        mNeedApplyValue = true;
    }

    public float getCurrentValue() {
        return mCurrentValue;
    }
}
