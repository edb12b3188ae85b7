package com.huawei.rapidcapture;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.util.AttributeSet;
import android.util.Size;

import com.huawei.camera2.utils.constant.ConstantValue;

import java.util.ArrayList;

public class ConsonanceCameraSurfaceView extends
        AbstractCameraSurfaceView {

    public ConsonanceCameraSurfaceView(Context context, AttributeSet attrs,
            int defStyle) {
        this(context, attrs);
    }

    public ConsonanceCameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConsonanceCameraSurfaceView(Context context) {
        this(context, null);
    }

    @Override
    protected double getAspectRatio() {
        // Approximately 4:3.
        return 1.333;
    }

    /**
     * Chooses the tallest size whose aspect is within the ratio threshold of 4:3, or the tallest
     * size when none is.
     *
     * @param sizes the offered sizes
     * @return the chosen size, or null for no sizes
     */
    @Override
    protected Size chooseOptimalSize(ArrayList sizes) {
        if (sizes == null) {
            return null;
        }
        Size optimalSize = null;
        Size tallestSize = null;
        for (Object item : sizes) {
            Size size = (Size) item;
            double sizeRatio = (double) size.getWidth() / (double) size.getHeight();
            if (Math.abs(sizeRatio - getAspectRatio()) <= ConstantValue.RATIO_THRESHOLDS
                    && (optimalSize == null || size.getHeight() > optimalSize.getHeight())) {
                optimalSize = size;
            }
            if (tallestSize == null || size.getHeight() > tallestSize.getHeight()) {
                tallestSize = size;
            }
        }
        return optimalSize != null ? optimalSize : tallestSize;
    }

    /**
     * Not used in rapid capture.
     */
    @Override
    protected void applyCharacteristicParams(CaptureRequest.Builder builder, CameraCharacteristics characteristics) {
    }

    /**
     * Not used in rapid capture.
     */
    @Override
    protected void applyPreviewParams(CaptureRequest.Builder builder) {
    }

    /**
     * Not used in rapid capture.
     */
    @Override
    protected void applyCaptureParams(CaptureRequest.Builder builder) {
    }
}
