package com.huawei.camera.ui.element;

import android.view.ScaleGestureDetector;

import com.huawei.camera.R;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.parameter.CameraScreenNailParameter;
import com.huawei.camera.model.parameter.Parameter;
import com.huawei.camera.model.parameter.ParameterChangedListener;
import com.huawei.camera.model.parameter.menu.ZoomParameter;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.Log;

/**
 * Handle zoom gesture, change zoom value by scale factor of gesture.
 */
public class ZoomGesture implements ParameterChangedListener {
    private static final String TAG = "CAMERA3_" + ZoomGesture.class.getSimpleName();

    private ZoomParameter mZoomParameter;
    private CameraScreenNailParameter mPreviewParameter;

    private CameraContext mCameraContext;
    /**
     * mMaxZoom is the maximum value of the mZoomParameter.getZoomValue(). mMinZoom is the minimum value of the
     * mZoomParameter.getZoomValue().
     */
    private int mMaxZoom, mMinZoom;
    /** mCircleSize is the current zoom circle radius. */
    private int mCircleSize;
    /** mMaxCircle is the maximum value of the mCircleSize. mMinCircle is the minimum value of the mCircleSize. */
    private int mMaxCircle, mMinCircle;

    private int mZoomIndex = 0;

    /**
     * Constructs a new ZoomGesture.
     * 
     * @param cameraContext The CameraContext instance from the CameraActivity.
     */
    public ZoomGesture(CameraContext cameraContext) {
        mCameraContext = cameraContext;
        mMinCircle = AppUtil.getDimensionPixelSize(R.dimen.min_zoom_circle);
    }

    /**
     * Get the preview and zoom parameters from the CameraContext, and add current ZoomGesture instance to their
     * listeners.
     */
    public void initialize() {
        mMinZoom = 0;
        mPreviewParameter = mCameraContext.getParameter(CameraScreenNailParameter.class);
        mZoomParameter = mCameraContext.getParameter(ZoomParameter.class);
        mPreviewParameter.addParameterChangedListener(this);
        mZoomParameter.addParameterChangedListener(this);
        mZoomIndex = mZoomParameter.getZoomValue();
    }

    /** Remove current ZoomGesture instance from the preview and zoom parameter listeners. */
    public void release() {
        if (mPreviewParameter != null) {
            mPreviewParameter.removeParameterChangedListener(this);
        }

        if (mZoomParameter != null) {
            mZoomParameter.removeParameterChangedListener(this);
        }

        mPreviewParameter = null;
        mZoomParameter = null;
    }

    /**
     * Set the circle radius from the given zoom value.
     * 
     * @param index The zoom value of current ZoomParameter.
     */
    public void setZoom(int index) {
        // Without a valid zoom range the division below would be by zero or negative.
        if (mMaxZoom <= mMinZoom) {
            Log.e(TAG, "mMaxZoom not right, mMaxZoom = " + mMaxZoom);
            return;
        }
        if (mMaxCircle == 0) {
            updateMaxCircle();
        }
        // Linear map from zoom value to radius, e.g. min 100, max 500, zoom max 40 and index 10
        // give radius 200.
        mCircleSize = mMinCircle + ((mMaxCircle - mMinCircle) * index) / (mMaxZoom - mMinZoom);
        mZoomIndex = index;
    }

    /**
     * Compute mMaxCircle from the preview layout size.
     */
    public void updateMaxCircle() {
        if (mPreviewParameter != null) {
            int previewWidth = mPreviewParameter.getPreviewLayoutWidth();
            int previewHeight = mPreviewParameter.getPreviewLayoutHeight();
            mMaxCircle = Math.min(previewWidth, previewHeight);

            // Radius limit is half the shorter preview side minus a 60 dp margin.
            mMaxCircle = mMaxCircle / 2 - AppUtil.dpToPixel(60);
        }
    }

    /**
     * Set the circle radius from the scale gesture and calculate the zoom value from the current radius. If the
     * radius is changed, the zoom value would be changed too.
     * 
     * @param detector The ScaleGestureDetector instance to retrieve the scale factor.
     * @return The zoom value from the scale gesture.
     */
    public int onScaleGesture(ScaleGestureDetector detector) {
        Log.d(TAG, "ZoomGesture onScaleGesture mZoomParameter=" + mZoomParameter);
        if (mZoomParameter == null) {
            return 0;
        }

        // Zoom max is read lazily on the first gesture and cached afterwards.
        if (mMaxZoom == 0) {
            mMaxZoom = mZoomParameter.getZoomMax();
            setZoom(mZoomParameter.getZoomValue());
        }

        if (mMaxCircle == 0) {
            updateMaxCircle();
        }

        float sf = detector.getScaleFactor();
        // The scale factor is squared to make the pinch more responsive; the product is truncated
        // before clamping to the circle range.
        float circle = (int) (mCircleSize * sf * sf);
        circle = Math.max(mMinCircle, circle);
        circle = Math.min(mMaxCircle, circle);

        // Zoom value is recomputed only when the truncated radius changes, so tiny pinches keep
        // the previous value.
        if ((int) circle != mCircleSize) {
            mCircleSize = (int) circle;
            // Inverse of the mapping in setZoom, e.g. radius 200 with circle range 100..500 and
            // zoom max 40 gives zoom 10.
            mZoomIndex =
                    mMinZoom + ((mCircleSize - mMinCircle) * (mMaxZoom - mMinZoom))
                            / (mMaxCircle - mMinCircle);
        }
        return mZoomIndex;
    }

    @Override
    public void onParameterChanged(Parameter parameter, boolean setToDeviceImmediately) {
        if (parameter instanceof ZoomParameter) {
            ZoomParameter zoomParameter = (ZoomParameter) parameter;
            setZoom(zoomParameter.getZoomValue());
        }

        if (parameter instanceof CameraScreenNailParameter) {
            // A preview layout change alters the radius limit.
            updateMaxCircle();
        }
    }
}
