/*
 * Offers an on/off menu choice for watching dual camera state changes, listed only when the camera
 * reports it can detect them. queryCapability fills the choices, and apply either registers the
 * single listener built in the constructor or clears the callback. The listener and apply share
 * mCurrentState: apply resets it, and the listener compares each reported state with it, so the
 * tip appears only when the state changes into 1.
 */
package com.huawei.camera.model.parameter.menu;

import android.hardware.Camera;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.device.callback.DualCameraStateChangedCallback;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.DeviceOperation;
import com.huawei.camera.model.parameter.TipsParameter;
import com.huawei.camera.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provides dual camera state detection information.
 */
public class DualCameraStateDetectedParameter extends AbstractMenuParameter
        implements DeviceOperation {
    private static final String TAG = "CAMERA3_"
            + DualCameraStateDetectedParameter.class.getSimpleName();

    /**
     * Created once in the constructor and refilled by queryCapability, so it is never null; it
     * stays empty when detection is unsupported.
     */
    private List<String> mSupports;
    private CameraContext mCameraContext;
    /**
     * Last state the listener received; apply sets it to 0 when registering, so the first state-1
     * report after turning the option on shows the tip.
     */
    private int mCurrentState;
    private DualCameraStateChangeListener mDualCameraStateChangeListener;

    /**
     * Constructs a new object.
     *
     * @param cameraContext a sub class of {@link CameraContext}.
     */
    public DualCameraStateDetectedParameter(CameraContext cameraContext) {
        super(cameraContext);
        mCameraContext = cameraContext;
        mSupports = new ArrayList<String>();
        mDualCameraStateChangeListener = new DualCameraStateChangeListener();
    }

    @Override
    public void apply(ICamera camera) {
        // Any value other than "on", including null, removes the callback.
        if ("on".equals(get())) {
            Log.d(TAG, "register DualCameraStateChangedCallback");
            mCurrentState = 0;
            camera.setDualCameraStateChangedCallback(mDualCameraStateChangeListener);
        } else {
            Log.d(TAG, "unregister DualCameraStateChangedCallback");
            camera.setDualCameraStateChangedCallback(null);
        }
    }

    @Override
    public void queryCapability(ICamera camera) {
        // Cleared first so that repeated queries do not add "on" and "off" twice.
        mSupports.clear();
        if (camera.isDualCameraStateChangeDetectSupported()) {
            mSupports.add("on");
            mSupports.add("off");
        }
    }

    @Override
    public List<String> getSupportedValues() {
        return mSupports;
    }

    @Override
    public String getDeviceDefaultValue() {
        return "off";
    }

    private class DualCameraStateChangeListener implements DualCameraStateChangedCallback {
        @Override
        public void onDualCameraStateChanged(int state, int errorCode, Camera camera) {
            Log.d(TAG, "onDualCameraStateChanged,state:" + state);
            // State 1 means the dual camera device went down; show the tip once per change
            if (state == 1
                    && mCurrentState != state) {
                TipsParameter tipsParameter = mCameraContext.getParameter(TipsParameter.class);
                tipsParameter.showOnScreenToastOnceInShowingState(2131493394);
            }
            // Stored for every report, so repeated 1s show the tip once. Example: the sequence 1,
            // 1, 0, 1 shows it twice.
            mCurrentState = state;
        }
    }

}
