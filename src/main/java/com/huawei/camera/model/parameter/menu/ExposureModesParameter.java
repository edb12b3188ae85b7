package com.huawei.camera.model.parameter.menu;

import android.hardware.Camera;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.device.callback.ExposurePreviewStateCallback;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.DeviceOperation;
import com.huawei.camera.util.Log;

import java.util.List;

/**
 * This class provides exposure mode information.
 */
public class ExposureModesParameter extends AbstractMenuParameter implements DeviceOperation {

    /**
     * Super night mode.
     */
    public static final String SUPER_NIGHT = "super-night";

    /**
     * Default mode.
     */
    public static final String DEFAULT = "default";

    private static final String TAG = "CAMERA3_"
            + ExposureModesParameter.class.getName();

    private List<String> mDevicesSupports;
    private ICamera mCamera;
    private ExposurePreviewEvenListener mExposurePreviewEvenListener;
    /**
     * True only when the most recent set changed the value.
     */
    private boolean isChanged = false;
    private ExposurePreviewStateCallbackSub mExposurePreviewStateCallbackSub =
            new ExposurePreviewStateCallbackSub();

    /**
     * Constructs a new object.
     *
     * @param cameraContext a sub class of {@link CameraContext}.
     */
    public ExposureModesParameter(CameraContext cameraContext) {
        super(cameraContext);
    }

    @Override
    public void apply(ICamera camera) {
        camera.setExposureMode(get());
    }

    @Override
    public void set(String index) {
        // A null argument throws NullPointerException here.
        if (!index.equals(get())) {
            isChanged = true;
        } else {
            isChanged = false;
        }
        super.set(index);
    }

    /**
     * determine if the parameters, which it's been modified.
     *
     * @return true if modified, else return false.
     */
    public boolean isParameterChanged() {
        return isChanged;
    }

    @Override
    public List<String> getSupportedValues() {
        return mDevicesSupports;
    }

    @Override
    public String getDeviceDefaultValue() {
        return "off";
    }

    @Override
    public void queryCapability(ICamera camera) {
        // Keeps the camera for later callback registration; before the first query, registration
        // does nothing.
        mCamera = camera;
        if (mDevicesSupports != null) {
            mDevicesSupports.clear();
        }
        // Replaces the list that was just cleared, so the clear only affects holders of the old
        // list.
        mDevicesSupports = camera.getSupportedExposureModes();
    }

    /**
     * registerExposurePreviewStateCallback.
     */
    public void registerExposurePreviewStateCallback() {
        if ((mCamera != null) && (mExposurePreviewStateCallbackSub != null)) {
            Log.i("TAG", "registerExposurePreviewStateCallback");
            mCamera.setExposurePreviewStateCallback(mExposurePreviewStateCallbackSub);
        }
    }

    /**
     * unRegisterExposurePreviewStateCallback.
     */
    public void unRegisterExposurePreviewStateCallback() {
        if (mCamera != null) {
            mCamera.setExposurePreviewStateCallback(null);
        }
    }

    /**
     * Listener notified when the exposure preview save process should end.
     */
    public interface ExposurePreviewEvenListener {
        /**
         * ExposurePreviewControlPanel menu listener.
         */
        public void exitSaveProcess();
    }

    /**
     * Exposure preview state callback that ends the save process.
     */
    public class ExposurePreviewStateCallbackSub implements ExposurePreviewStateCallback {

        @Override
        public void onExposurePreviewState(Camera camera) {
            // Every exposure preview state report ends the save process through the listener, if
            // one is set.
            exitSaveProcess();
        }
    }

    public void setExposurePreviewEvenListener(ExposurePreviewEvenListener evenListener) {
        mExposurePreviewEvenListener = evenListener;
    }

    private void exitSaveProcess() {
        if (mExposurePreviewEvenListener != null) {
            mExposurePreviewEvenListener.exitSaveProcess();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The save process is ended before the listener is dropped so it still receives the exit.
        exitSaveProcess();
        isChanged = false;
        mExposurePreviewEvenListener = null;
    }

    /**
     * determine current mode is light painting mode.
     *
     * @return true if the current mode is "light", else return false.
     */
    public boolean isLightMode() {
        return "light".equals(get());
    }
}
