/*
 * Owns the back camera for the scanner and shows its preview on this surface. The surface
 * callbacks drive the lifecycle: creation opens the camera, a size change starts preview, and
 * destruction closes it. resumePreview restarts preview when the surface survived a pause.
 * mIsPreviewing keeps startPreview from running twice and keeps closeCamera from stopping a camera
 * that is not previewing. The listener hears when preview starts and stops, and it receives the
 * focus results and single frames it asked for through autoFocus and requestPreviewFrame.
 */
package com.huawei.camera.thirdparty.qrcode;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.huawei.camera.util.CameraUtil;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.Size;

import java.io.IOException;
import java.util.List;

/**
 * Qr code preview.
 */
public class QrCodePreview extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "CAMERA3_" + QrCodePreview.class.getSimpleName();
    
    private QrCodePreviewListener mListener;
    private Context mContext;
    private Camera mCamera;
    private Camera.Parameters mParameters;
    private boolean mIsPreviewing;
    private boolean mHasSurface;

    private Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {

        @Override
        public void onAutoFocus(final boolean result, final Camera camera) {
            Log.d(TAG, "onAutoFocus result: " + result);
            if (mListener != null) {
                // Every focus result is passed on, success or not, so the listener can continue
                // its loop.
                mListener.onAutoFocus(result);
            }
        }
    };
    
    private Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {

        @Override
        public void onPreviewFrame(final byte[] data, final Camera camera) {
            if (mListener != null) {
                // Fires at most once per requestPreviewFrame, because that call registers a
                // one-shot callback.
                mListener.onPreviewFrame(data);
            }
        }
    };

    public QrCodePreview(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        getHolder().addCallback(this);
    }

    public void setQrCodePreviewListener(final QrCodePreviewListener listener) {
        mListener = listener;
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        mHasSurface = true;
        openCameraIfNeeded();
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
        startPreview();
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        mHasSurface = false;
        // The camera is released along with the surface, so surfaceCreated or resumePreview must
        // open it again.
        closeCamera();
    }

    /**
     * Reopens the camera and restarts the preview after a pause that the surface outlived; without
     * a surface, surfaceCreated and surfaceChanged start it instead.
     */
    public void resumePreview() {
        if (mHasSurface) {
            startPreview();
        }
    }

    public void startPreview() {
        if (!mIsPreviewing) {
            openCameraIfNeeded();
            if (mCamera != null) {
                // If the display cannot be attached, preview stays off and mIsPreviewing stays
                // false, so a later call tries again.
                int result = setHolder();
                if (result == 0) {
                    // Read only once the camera is open, and kept for getPreviewSize,
                    // isFlashSupported and setFlashState to use later.
                    mParameters = mCamera.getParameters();
                    
                    // The display orientation follows the current screen rotation, which is
                    // converted to degrees first.
                    int orientation = CameraUtil.getDisplayOrientation(QrCodeUtil
                            .getDisplayRotation((Activity) mContext), 0);
                    mCamera.setDisplayOrientation(orientation);
                    
                    setPreviewSize();

                    mCamera.setParameters(mParameters);
                    mCamera.startPreview();
                    if (mListener != null)
                        mListener.onPreviewStarted(mParameters);
                    mIsPreviewing = true;
                }
            }
        }
    }
    
    private void setPreviewSize() {
        List<android.hardware.Camera.Size> sizes = mParameters.getSupportedPreviewSizes();
        Size size = QrCodeUtil.getScreenPixel((Activity) mContext);
        // The target ratio is the screen's height over width, from its real size. If no size fits,
        // the camera's current size stays.
        android.hardware.Camera.Size optimalPreviewSize = QrCodeUtil.getOptimalPreviewSize((Activity) mContext,
                sizes, 1.0 * size.mHeight / size.mWidth);
        if (optimalPreviewSize != null) {
            mParameters.setPreviewSize(optimalPreviewSize.width, optimalPreviewSize.height);
        }
    }

    private int setHolder() {
        int result = 0;
        try {
            mCamera.setPreviewDisplay(getHolder());
        } catch (IOException e) {
            Log.d(TAG, "set preview display failure");
            result = -1;
        }
        return result;
    }

    private void openCameraIfNeeded() {
        if (mCamera == null) {
            try {
                // On failure mCamera stays null, which turns startPreview, autoFocus and
                // requestPreviewFrame into no-ops.
                mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            } catch (Exception e) {
                Log.d(TAG, "open camera failure");
            }
        }
    }
    
    public void closeCamera() {
        // Stopping the preview before release also tells the listener to drop any pending
        // autofocus.
        if (mIsPreviewing) {
            stopPreview();
        }
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    public void stopPreview() {
        // Needs an open camera; in this code it is reached only from closeCamera while preview
        // runs.
        mCamera.stopPreview();
        mIsPreviewing = false;
        if (mListener != null) {
            mListener.onPreviewStopped();
        }
    }

    public void autoFocus() {
        if (mCamera != null) {
            mCamera.autoFocus(mAutoFocusCallback);
        }
    }

    public void requestPreviewFrame() {
        if (mCamera != null) {
            // The one-shot callback delivers at most one frame per call, so each frame must be
            // requested again.
            mCamera.setOneShotPreviewCallback(mPreviewCallback);
        }
    }

    public Camera.Size getPreviewSize() {
        return mParameters.getPreviewSize();
    }

    public boolean isFlashSupported() {
        // False when there are no parameters, no flash mode list, or no torch mode in that list.
        return mParameters == null ? false : mParameters.getSupportedFlashModes() != null
                && mParameters.getSupportedFlashModes().contains(
                Camera.Parameters.FLASH_MODE_TORCH) ? true : false;
    }

    public void setFlashState(final boolean on) {
        String flashMode = on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        mParameters.setFlashMode(flashMode);
        // Needs a started preview, because both mParameters and mCamera must be set. The new mode
        // is applied to the camera at once.
        mCamera.setParameters(mParameters);
    }

    public interface QrCodePreviewListener {

        public void onPreviewStarted(Camera.Parameters parameters);
        
        public void onPreviewStopped();

        public void onAutoFocus(boolean success);
        
        public void onPreviewFrame(byte[] data);
    }

}
