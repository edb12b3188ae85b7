package com.huawei.camera.model.parameter.menu;

import android.hardware.Camera;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.device.callback.ExposureMeasureCallback;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraManager;
import com.huawei.camera.model.parameter.DeviceOperation;

import java.util.HashMap;

/**
 * This class provides exposure time information.
 */
public class ExposureTimeParameter extends AbstractMenuParameter implements DeviceOperation {

    /**
     * Every light painting sub mode currently maps to -1.
     */
    private static final HashMap<String, Integer> mLightPaintingSubModeTime = new HashMap<String, Integer>();
    /**
     * Used as the exposure time until a measurement reports a new one.
     */
    private int mAutoExposureTime = 8;
    private boolean mIsAutoExposure = true;
    private ICamera mCamera;
    private ExposureMeasureListener mExposureMeasureListener;

    static {
        mLightPaintingSubModeTime.put("car", -1);
        mLightPaintingSubModeTime.put("light", -1);
        mLightPaintingSubModeTime.put("water", -1);
        mLightPaintingSubModeTime.put("star", -1);
    }

    /**
     * Constructs a new object.
     *
     * @param cameraContext a sub class of {@link CameraContext}.
     */
    public ExposureTimeParameter(CameraContext cameraContext) {
        super(cameraContext);
        mExposureMeasureListener = new ExposureMeasureListener();
    }

    /**
     * Intentionally empty; exposure time is read by callers rather than pushed to the device.
     */
    @Override
    public void apply(ICamera camera) {
    }

    @Override
    public void queryCapability(ICamera camera) {
        mCamera = camera;
    }

    /**
     * Whether to enable manual exposure function.
     *
     * @return true is auto exposure false or else.
     */
    public boolean isAutoExposure() {
        return mIsAutoExposure;
    }

    /**
     * Obtain the exposure value.
     *
     * @return the exposure time.
     */
    public int getValue() {
        // A non-numeric value throws NumberFormatException.
        return get() == null ? -1 : Integer.valueOf(get());
    }

    /**
     * Starts exposure measurement.
     */
    public void startExposureMeasure() {
        if (mCamera == null || mExposureMeasureListener == null) {
            return;
        }
        // Measurement only starts after queryCapability has supplied the camera.
        mCamera.startExposureMeasure(mExposureMeasureListener);
    }

    /**
     * Stops exposure measurement.
     */
    public void stopExposureMeasure() {
        if (mCamera == null) {
            return;
        }
        mCamera.setAEMeasureParameter("off");
    }

    /**
     * Gets the exposure time.
     *
     * @return the exposure time.
     */
    public int getExposureTime() {
        return isAutoExposure() ? mAutoExposureTime : getValue();
    }

    /**
     * Gets the exposure time, according to submodeIndex.
     *
     * @param path the submodeIndex.
     * @return the exposure time, otherwise,return -1 if the submodeIndex does not exist.
     */
    public int getExposureTime(String path) {
        if (!mLightPaintingSubModeTime.containsKey(path))
            return -1;
        // Unboxing is safe here only because every stored value is non-null.
        int exposureTime = mLightPaintingSubModeTime.get(path);
        return exposureTime;
    }

    private class ExposureMeasureListener implements ExposureMeasureCallback {
        @Override
        public void onExposureMeasured(int time, int shutterSomeThing,
                                       Camera camera) {
            mAutoExposureTime = time;
            // Assumes the context is a CameraManager; any other context throws ClassCastException.
            CameraManager manager = (CameraManager) mCameraContext;
            manager.onExposureMeasured(time);
        }
    }
}
