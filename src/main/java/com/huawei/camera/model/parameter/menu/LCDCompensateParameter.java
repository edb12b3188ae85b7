/*
 * Offers LCD compensation for a front camera that reports no flash modes. queryCapability decides
 * the supported list from the camera id and the device's flash modes. apply sends the value
 * through setFlashMode and, for "auto", registers an inner callback that forwards each
 * compensation event to the listener given by setLcdCompensateListener. Switching from "off" to
 * "auto" shows an on-screen toast.
 */
package com.huawei.camera.model.parameter.menu;

import android.hardware.Camera;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.device.callback.LCDCompensateCallback;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.DeviceOperation;
import com.huawei.camera.model.parameter.TipsParameter;

import java.util.List;

public class LCDCompensateParameter extends AbstractMenuParameter implements DeviceOperation {
    /**
     * Null means unsupported, and then apply sends nothing.
     */
    List<String> mSupports;
    private LCDCompensateEventListener mLCDCompensateEvenListener;
    private LcdCompensateCallback mLcdCompensateCallback = new LcdCompensateCallback();

    @Override
    public void set(String value) {
        // Only the off-to-auto transition shows the toast; other changes go straight to the base
        // set.
        if ("off".equals(get())
                && "auto".equals(value)) {
            TipsParameter tipsparam = mCameraContext.getParameter(TipsParameter.class);
            tipsparam.showOnScreenToast(2131493227);
        }
        super.set(value);
    }

    public LCDCompensateParameter(CameraContext context) {
        super(context);
    }

    @Override
    public void apply(ICamera camera) {
        if ((mSupports != null) && (get() != null)) {
            // The compensation value is sent through the flash-mode setting.
            camera.setFlashMode(get());
            if ("auto".equals(get())) {
                camera.setLCDCompensateCallback(mLcdCompensateCallback);
            } else {
                // Any value other than "auto" detaches the callback, so compensation events stop
                // reaching the listener.
                camera.setLCDCompensateCallback(null);
            }
        }
    }

    @Override
    public List<String> getSupportedValues() {
        return mSupports;
    }

    @Override
    public void queryCapability(ICamera camera) {
        CameraIdParameter cameraIdParameter = mCameraContext.getParameter(CameraIdParameter.class);
        // A front camera that reports flash modes gets no values. Only a front camera without
        // flash modes is asked for compensation values, and other cameras get null.
        if (cameraIdParameter != null && cameraIdParameter.isFrontCamera()) {
            List<String> deviceSupports = camera.getSupportedFlashModes();
            if (deviceSupports != null) {
                mSupports = null;
                return;
            }
            mSupports = camera.getSupportedLCDCompensateValues();
        } else {
            mSupports = null;
        }

    }

    public void setLcdCompensateListener(LCDCompensateEventListener listener) {
        mLCDCompensateEvenListener = listener;
    }

    private void setLcdCompensateLight() {
        // Events that arrive before a listener is set are dropped.
        if (mLCDCompensateEvenListener != null) {
            mLCDCompensateEvenListener.setLcdCompensateLight();
        }
    }

    public interface LCDCompensateEventListener {
        void setLcdCompensateLight();

    }

    /**
     * Inner class, so each camera callback reaches the listener currently held by the outer
     * instance.
     */
    public class LcdCompensateCallback implements LCDCompensateCallback {

        @Override
        public void onLcdCompensate(Camera camera) {
            setLcdCompensateLight();
        }

    }
}
