/*
 * Wraps the preview screen nail: apply hands its surface texture to the device, setSize resizes it
 * to the preview size turned for display orientation, and most other methods forward animation and
 * texture calls to the stored screen nail, skipping them when none is stored. A ConditionVariable
 * opens whenever set stores a value, so a thread calling block waits until a screen nail arrives
 * or open is called. It also listens for small-preview changes and passes their info to the screen
 * nail.
 */
package com.huawei.camera.model.parameter;

import android.hardware.Camera;
import android.os.ConditionVariable;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.CameraManager;
import com.huawei.camera.opengl.CameraScreenNail;
import com.huawei.camera.util.Log;

/**
 * Application layer parameter of the texture surface used for camera
 * previewing, which support the following functions:
 * 1 Animation <br>
 * 2 Set and update view size of the texture view <br>
 * 3 Surface texture obtain <br>
 * 4 Size change notification <br>
 */
public class CameraScreenNailParameter extends AbstractParameter<CameraScreenNail>
        implements DeviceOperation, ParameterChangedListener {
    private static final String TAG = "CAMERA3_" + CameraScreenNailParameter.class.getSimpleName();
    private boolean mIsDoSwitchAnimation = false;

    /**
     * Starts closed; set and open release blocked threads, and close makes the next block wait
     * again.
     */
    ConditionVariable mReady = new ConditionVariable();

    public CameraScreenNailParameter(CameraContext cameraContext) {
        super(cameraContext);
        // Undoes the base constructor's registration of the camera manager, so notify from this
        // parameter does not reach it through the listener list.
        removeParameterChangedListener((CameraManager) cameraContext);
    }

    @Override
    public void queryCapability(ICamera device) {
    }

    @Override
    public void apply(ICamera device) {
        Log.v(TAG, "setPreviewTexture begin");

        // A missing texture is only logged; the null is still passed to the device.
        if (get().getSurfaceTexture() == null) {
            Log.e(TAG, "CameraScreenNailParameter apply SurfaceTexture is NULL.");
        }
        device.setPreviewTexture(get().getSurfaceTexture());
        Log.v(TAG, "setPreviewTexture end");

    }

    /**
     * Set the size of the texture surface used for camera preview
     * 
     * @param size
     *            The size of the texture surface used for camera preview
     */
    public void setSize(Camera.Size size) {
        // Orientation is read first, so the orientation parameter must hold a value even when a
        // size is given.
        int orientation = mCameraContext.getParameter(DisplayOrientationParameter.class).get();
        if (size == null) {
            size = mCameraContext.getParameter(PreviewSizeParameter.class).get();
        }

        int cameraScreenNailWidth = size.width;
        int cameraScreenNailHeight = size.height;
        // At 90 or 270 degrees width and height swap, e.g. a 1920x1080 preview gives a 1080-wide,
        // 1920-high screen nail.
        if ((orientation == 90) || (orientation == 270) ){
            cameraScreenNailHeight = size.width;
            cameraScreenNailWidth = size.height;
        }

        // Without a stored screen nail nothing is resized and no listener is told.
        if (get() != null) {
            get().setSize(cameraScreenNailWidth, cameraScreenNailHeight);
            super.notify(this, true);
        }
    }

    /**
     * Storing a value also opens the ready condition, waking any thread in block.
     */
    @Override
    public void set(CameraScreenNail surface) {
        super.set(surface);
        mReady.open();
        Log.d(TAG, "Surface available, condition open.");
    }

    public void close() {
        mReady.close();
        Log.d(TAG, "Condition close.");
    }

    public void block() {
        mReady.block();
        Log.d(TAG, "Condition block.");
    }

    public void open() {
        mReady.open();
        Log.d(TAG, "Manual open condition.");
    }

    /**
     * Returns 0 while no screen nail is stored; the height getter below does the same.
     */
    public int getPreviewLayoutWidth() {
        return (get() == null) ? 0 : get().getWidth();
    }

    public int getPreviewLayoutHeight() {
        return (get() == null) ? 0 : get().getHeight();
    }

    @Override
    public void onPause() {
        super.onPause();
        // On pause the texture is released before the screen nail is recycled.
        if (get() != null) {
            get().releaseSurfaceTexture();
            get().recycle();
        }
    }

    /**
     * show capture animation
     */
    public void doCaptureAnimation() {
        if (get() != null) {
            get().animateCapture(0);
        }
    }

    /**
     * show mode switch animation
     */
    public void doSwitchCaptureModeAnimation() {
        if (get() != null) {
            get().animateSwitchCaptureMode(0);
        }
    }

    /**
     * show switch background animation
     */
    public void doSwitchCameraBackgroundAnimation() {
        if (get() != null) {
            get().animateSwitchCameraBackground();
        }
    }

    @Override
    public void onParameterChanged(Parameter setting, boolean setToDeviceImmediately) {
        // Only small-preview changes are handled; each passes its info to the stored screen nail
        // if one exists.
        if (setting instanceof SmallPreviewShowParameter) {
            if ((get() != null)) {
                get().setSmallPreviewInfo(
                        ((SmallPreviewShowParameter) setting).getSmallPreviewInfo());
            }
        }
    }
    
    /**
     * Requires a stored screen nail, as get() is used without a null check; a texture is acquired
     * only when none exists yet.
     */
    public void waitSurfaceTextureAvailable() {
        CameraScreenNail screenNail = get();
        if (!screenNail.hasTexture()) {
            screenNail.acquireSurfaceTexture();
            screenNail.getSurfaceTexture();
        }
    }

    public void cancelWaitSurfaceTexture() {
        if (get() != null) {
            get().cancelAcquire();
        }
    }
    
    public void addOneTimeOnFrameDrawnListener(CameraScreenNail.OnFrameDrawnListener listener) {
        if (get() != null) {
            get().addOneTimeOnFrameDrawnListener(listener);
        }
    }
    
    public void setIsDoAnimation(boolean isDo) {
        mIsDoSwitchAnimation = isDo;
    }
    
    public boolean isDoAnimation() {
        return mIsDoSwitchAnimation;
    }
    
    public void animateFirstFrame() {
        if (get() != null) {
            get().animateFirstFrame();
        }
    }
    
    public void beginVanish() {
        if (get() != null) {
            get().beginVanish();
        }
    }
}
