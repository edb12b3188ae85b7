/*
 * Sizes the rapid-capture preview surface against the screen's fullscreen aspect ratio.
 * onFinishInflate derives that ratio once from the main view dimensions and the back camera
 * characteristics, and chooseOptimalSize and getAspectRatio both read it afterward.
 * chooseOptimalSize prefers a size equal to the customized rapid picture size, then the tallest
 * size close to the ratio, then the tallest size of all. The capture-request hooks are left empty.
 */
package com.huawei.rapidcapture;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.util.AttributeSet;
import android.util.Size;

import com.huawei.camera2.ui.model.UiInfo;
import com.huawei.camera2.utils.CameraUtil;
import com.huawei.camera2.utils.CustomConfigurationUtilHelper;
import com.huawei.camera2.utils.FullscreenSizeUtil;
import com.huawei.camera2.utils.Log;
import com.huawei.camera2.utils.ProductTypeUtil;
import com.huawei.camera2.utils.constant.ConstantValue;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * CameraSurfaceView override implementation, indicate how to display camera preview.
 */
public class RapidCameraSurfaceView extends AbstractCameraSurfaceView {
    /**
     * Set once in onFinishInflate and holds 0.0 until then.
     */
    private double fullscreenRatio;

    public RapidCameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected final void onFinishInflate() {
        super.onFinishInflate();
        // Falls back to a new UiInfo built from the context when the model holds no value yet.
        UiInfo uiInfo = uiModel.getUiInfo().get() != null ?
                uiModel.getUiInfo().get()
                : new UiInfo(getContext());
        Size size = new Size(uiInfo.mainViewWidth, uiInfo.mainViewHeight);
        fullscreenRatio = FullscreenSizeUtil.getSupportedFullscreenRatio(size, CameraUtil.getBackCameraCharacteristics());
        Log.debug("RapidCameraSurfaceView", "Calculated the fullscreen ratio=" + fullscreenRatio);
    }

    /**
     * calculate appropriate Size for preview.
     *
     * @param sizeList preview size list
     * @return Size for setting to surface
     */
    @Override
    protected final Size chooseOptimalSize(ArrayList sizeList) {
        // The result stays null when sizeList is null or empty.
        Size optimalSize = null;
        int largest = 0;

        com.huawei.camera2.utils.Size customizedSize = CustomConfigurationUtilHelper.getRapidCapturePictureSize();
        // First pass: an exact width and height match with the customized size wins at once,
        // regardless of ratio.
        if (customizedSize != null && sizeList != null) {
            Iterator iterator = sizeList.iterator();

            while(iterator.hasNext()) {
                Size size = (Size)iterator.next();
                if (customizedSize.getWidth() == size.getWidth() && customizedSize.getHeight() == size.getHeight()) {
                    optimalSize = size;
                    break;
                }
            }
        }

        if (optimalSize == null) {
            double ratio = fullscreenRatio;
            if (sizeList != null){
                Iterator iterator = sizeList.iterator();

                // Second pass keeps the tallest size whose width/height ratio lies within the
                // threshold of fullscreenRatio; with ratio 2.0, a 1920x960 entry (ratio 2.0)
                // qualifies, while 1440x1080 (about 1.33) qualifies only if the threshold is at
                // least 0.67. Equal heights keep the earlier entry because the comparison is
                // strict.
                while(iterator.hasNext()) {
                    Size size = (Size)iterator.next();
                    double sizeRatio = (double)size.getWidth() / (double)size.getHeight();
                    double thresholds;
                    // The tolerance comes from FullscreenSizeUtil on products where isTetonProduct
                    // is true, and from the fixed constant otherwise.
                    if (ProductTypeUtil.isTetonProduct()) {
                        thresholds = FullscreenSizeUtil.getFullscreenThresholds();
                    } else {
                        thresholds = ConstantValue.RATIO_THRESHOLDS;
                    }

                    if (Math.abs(sizeRatio - ratio) <= thresholds && size.getHeight() > largest) {
                        optimalSize = size;
                        largest = size.getHeight();
                    }
                }
            }

            // Last pass ignores ratio and takes the tallest size, so any list holding a size of
            // positive height yields a result.
            if (optimalSize == null) {
                largest = 0;// reset largest
                if (sizeList != null){
                    Iterator iterator = sizeList.iterator();

                    while (iterator.hasNext()) {
                        Size size = (Size)iterator.next();
                        if (size.getHeight() > largest) {
                            optimalSize = size;
                            largest = size.getHeight();
                        }
                    }
                }

            }
        }

        return optimalSize;
    }

    /**
     * Returns the calculated fullscreen ratio.
     */
    @Override
    protected final double getAspectRatio() {
        // Returns the ratio cached in onFinishInflate, not the ratio of the chosen preview size.
        return fullscreenRatio;
    }

    /**
     * this method in rapid capture is no need to implement.
     *
     * @param previewRequestBuilder params
     */
    @Override
    protected final void applyCharacteristicParams(CaptureRequest.Builder previewRequestBuilder,
                                                   CameraCharacteristics cameraCharacteristics) {

    }

    /**
     * Not used in rapid capture.
     */
    @Override
    protected final void applyPreviewParams(CaptureRequest.Builder previewRequestBuilder) {

    }

    /**
     * Not used in rapid capture.
     */
    @Override
    protected final void applyCaptureParams(CaptureRequest.Builder previewRequestBuilder) {
    }

}
