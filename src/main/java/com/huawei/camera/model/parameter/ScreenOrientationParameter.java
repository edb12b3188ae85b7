/*
 * Stores the device orientation in degrees and turns it into the JPEG rotation set on the camera.
 * It also relays orientation changes to a single registered listener. The value starts as
 * OrientationEventListener.ORIENTATION_UNKNOWN until something calls set.
 */
package com.huawei.camera.model.parameter;

import android.view.OrientationEventListener;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.util.CameraUtil;

public class ScreenOrientationParameter extends AbstractParameter<Integer>
        implements DeviceOperation {

    private OrientationChangedListener mOrientationChangedListener;

    public ScreenOrientationParameter(CameraContext cameraContext) {
        super(cameraContext);
        set(OrientationEventListener.ORIENTATION_UNKNOWN);
    }

    @Override
    public void apply(ICamera camera) {
        // The rotation comes from the stored orientation together with the camera id, so the same
        // orientation can give different rotations on different cameras.
        int rotation = CameraUtil.getJpegRotation(get(),
                camera.getCameraId());
        camera.setRotation(rotation);
    }

    /**
     * Orientation has no device capability to query.
     */
    @Override
    public void queryCapability(ICamera camera) {
    }

    /**
     * Only exactly 0 or 180 count as portrait; ORIENTATION_UNKNOWN and any other angle give false.
     */
    public boolean isScreenPortrait() {
        return (get() == 0 || get() == 180);
    }

    /**
     * set orientation change listener.
     *
     * @param listener orientation change listener.
     */
    public void setOrientationChangedListener(OrientationChangedListener listener) {
        // Only one listener is held; a new call replaces the old one, and null turns relaying off.
        mOrientationChangedListener = listener;
    }

    /**
     * notify orientation changed.
     *
     * @param orientation current orientation.
     */
    public void onOrientationChanged(int orientation) {
        // Only forwards the value; the stored orientation used by apply is not changed here.
        if (mOrientationChangedListener != null) {
            mOrientationChangedListener.onOrientationChanged(orientation);
        }
    }

    /**
     * Interface for orientation change.
     *
     */
    public interface OrientationChangedListener {
        /**
         * call when orientation changed.
         *
         * @param orientation current orientation.
         */
        void onOrientationChanged(int orientation);
    }

}
