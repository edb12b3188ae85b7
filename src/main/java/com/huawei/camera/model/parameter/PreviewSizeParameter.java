/*
 * Keeps the camera preview size, picked from the sizes the device reports as supported, and pushes
 * it to the device and the screen nail. queryCapability must run first, because every picking
 * method reads the list it stores. When a picture or video size parameter changes,
 * onParameterChanged picks a size that matches the new aspect ratio or dimensions, stores it and
 * notifies listeners. setPreviewSizeWithRatioHeight saves the current size and overrides it. While
 * that saved size is held, size changes are ignored, until restorePreviewSize puts the saved size
 * back and clears it.
 */
package com.huawei.camera.model.parameter;

import android.hardware.Camera;

import com.huawei.camera.device.ICamera;
import com.huawei.camera.model.CameraContext;
import com.huawei.camera.model.capture.BeautyMode;
import com.huawei.camera.model.capture.panorama.front.FrontPanoramaMode;
import com.huawei.camera.model.parameter.menu.CaptureModeParameter;
import com.huawei.camera.model.parameter.menu.DualCameraParameter;
import com.huawei.camera.model.parameter.menu.PictureSizeParameter;
import com.huawei.camera.model.parameter.menu.VideoSizeParameter;
import com.huawei.camera.util.ActivityUtil;
import com.huawei.camera.util.AppUtil;
import com.huawei.camera.util.Log;
import com.huawei.camera.util.Size;
import com.huawei.camera.util.Util;

import java.util.List;

/**
 * class for camera preview size.<br>
 */
public class PreviewSizeParameter extends AbstractParameter<Camera.Size>
        implements DeviceOperation, ParameterChangedListener {
    private static final String TAG = "CAMERA3_"
            + PreviewSizeParameter.class.getSimpleName();

    /**
     * Sizes reported by the device in queryCapability; null until then, and every picking method
     * returns null or does nothing useful without it.
     */
    private List<Camera.Size> mDeviceSupports;
    /**
     * Size saved by setPreviewSizeWithRatioHeight; while non-null, onParameterChanged ignores
     * picture and video size changes.
     */
    private Camera.Size mOldSize;

    public PreviewSizeParameter(CameraContext context) {
        super(context);
    }

    @Override
    public void init() {
        // do nothing
    }

    @Override
    public void apply(ICamera device) {
        // Nothing is sent until a size has been set. The screen nail gets the size before the
        // device does, and the device is left untouched if the screen nail parameter is missing.
        if (get() != null) {
            CameraScreenNailParameter screenNail = mCameraContext.getParameter(
                    CameraScreenNailParameter.class);
            if (screenNail == null) {
                Log.e(TAG, "screenNail is null");
                return;
            }

            screenNail.setSize(get());
            device.setPreviewSize(get().width, get().height);
        }
    }

    @Override
    public void queryCapability(ICamera device) {
        mDeviceSupports = device.getSupportedPreviewSizes();
    }

    @Override
    public void onParameterChanged(Parameter paramater, boolean notify) {
        // Only reacts while no override from setPreviewSizeWithRatioHeight is in effect.
        if (mOldSize == null) {

            CaptureModeParameter captureMode = mCameraContext.getParameter(
                    CaptureModeParameter.class);
            // A video size change only counts in video mode, and a picture size change only counts
            // outside it, so the inactive mode's size cannot move the preview.
            if (((paramater instanceof VideoSizeParameter) && !captureMode
                    .isVideoMode())
                    || ((paramater instanceof PictureSizeParameter) && captureMode
                    .isVideoMode())) {
                return;
            }

            Camera.Size change = null;
            if (paramater instanceof PictureSizeParameter) {
                double change2 = Util.convertSizeStringToRatio((String) paramater
                        .get());
                change = getOptimalPreviewSize(mDeviceSupports, change2);
            }
            if (paramater instanceof VideoSizeParameter) {
                Size change2 = Util.convertSizeStringToSize((String) paramater
                        .get());
                change = getOptimalVideoPreviewSize(change2);
            }
            // Listeners are notified only when the picked size differs from the current one, so
            // re-picking the same size causes no event.
            if (change != null && !change.equals(get())) {
                set(change);
                notify(null, notify);
                Log.i(TAG, "preview size changed = (" + change.width + ","
                        + change.height + ")");
            }
        }
    }
    
    /**
     * get the best previewsize among the current support list for
     * <code>targetSize</code>
     * 
     * @param targetSize
     * @return the best previewsize among the given supportList for targetSize
     */
    private Camera.Size getOptimalVideoPreviewSize(Size targetSize) {
        Camera.Size value = null;
        if (mDeviceSupports == null || targetSize == null) {
            return null;
        }
        // The first supported size is the starting candidate; a later entry replaces it only if it
        // is no farther in both width and height, and ties go to the later entry.
        value = mDeviceSupports.get(0);
        for (Camera.Size supportSize : mDeviceSupports) {
            // For a 1920x1080 target, a current 1280x720 is replaced by 1920x1080 (both distances
            // 0). A size nearer in height but farther in width does not replace the candidate.
            if (Math.abs(supportSize.height - targetSize.mHeight) <= Math
                    .abs(value.height - targetSize.mHeight)
                    && Math.abs(supportSize.width - targetSize.mWidth) <= Math
                            .abs(value.width - targetSize.mWidth)) {
                value = supportSize;
            }
        }

        Log.i(TAG,
                "optimal video preview size = " + value.width + "x"
                        + value.height);
        return value;
    }

    /**
     * Camera.Size getOptimalPreviewSize.
     * 
     * @Summary get the best preview size (width or height) which close to
     *          current screen pixel
     * @param sizes
     * @param targetRatio
     * @return Camera.Size
     */
    public Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes,
            double targetRatio) {
        if (sizes == null) {
            return null;
        }
        // when display HD pixel preview, use max HD size 1088
        Size size = AppUtil.getScreenPixel();
        int fixHeight;
        CaptureModeParameter captureMode = mCameraContext.getParameter(
                CaptureModeParameter.class);
        boolean isWideCaptureMode = captureMode.isWideApertureMode();
        boolean isBeautyMode = BeautyMode.class.getName().equals(
                captureMode.get());
        boolean isFrontPanoramaMode = FrontPanoramaMode.class.getName().equals(
                captureMode.get());
        boolean isDualCameraOn = mCameraContext
                .getParameter(DualCameraParameter.class).isSupportDualCamera();

        // The height cap is lower (730) on displays whose short side is under 1000 pixels and in
        // wide-aperture, dual-camera, beauty or front-panorama mode; otherwise it is 1088.
        if (Math.min(size.mWidth, size.mHeight) < 1000
                || isWideCaptureMode || isDualCameraOn || isBeautyMode
                || isFrontPanoramaMode) {
            fixHeight = 730;
        } else {
            fixHeight = 1088;
        }

        Camera.Size optimalSize = null;
        // Four passes in order: matching ratio under the cap, matching ratio with no real cap, any
        // ratio under the cap, then any ratio with no real cap. Each later pass runs only if the
        // one before found nothing.
        optimalSize = getPreviewSizeUnderMaxValueWithRatio(sizes, targetRatio,
                fixHeight);

        // find the appropriate mini selection again.
        if (optimalSize == null) {
            // 65536 is used as a height bound that supported sizes fall below, which in effect
            // lifts the cap.
            optimalSize = getPreviewSizeUnderMaxValueWithRatio(sizes,
                    targetRatio, 65536);
        }

        if (optimalSize == null) {
            optimalSize = getPreviewSizeUnderMaxValueWithoutRatio(sizes,
                    fixHeight);
        }

        if (optimalSize == null) {
            optimalSize = getPreviewSizeUnderMaxValueWithoutRatio(sizes,
                    65536);
        }

        if (optimalSize != null) {
            Log.v(TAG, String.format("use previewSize (w,h): (%d,%d)",
                    optimalSize.width, optimalSize.height));
        }
        return optimalSize;
    }

    /**
     * Camera.Size getPreviewSizeUnderMaxValueWithRatio.
     * 
     * @Summary get the best preview size (width or height) which close to
     *          current screen pixel under the maxHeight
     * @param sizes
     * @param targetRatio
     * @param fixHeight
     * @return Camera.Size
     */
    private Camera.Size getPreviewSizeUnderMaxValueWithRatio(
            List<Camera.Size> sizes, double targetRatio, int fixHeight) {
        if (sizes == null) {
            return null;
        }

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        double ratio = 0.0d;
        Size screenPixel = ActivityUtil.getDefaultDisplaySize(mCameraContext
                .getActivity());
        // The target is the short side of the default display, e.g. 1080 on a 1080x1920 screen.
        int targetHeight = Math.min(screenPixel.mWidth, screenPixel.mHeight);
        for (Camera.Size size : sizes) {
            // The cap is exclusive: with fixHeight 1088, a 1080-high size passes but a 1088-high
            // one does not.
            if (size.height < fixHeight) {
                ratio = (double) size.width / size.height;
                // The ratio must be within 0.05 of the target. For 4:3 (1.333), 1440x1080 and
                // 1280x960 both pass. With a 1080 target, 1440x1080 (distance 0) beats 1280x960
                // (distance 120).
                if (Math.abs(ratio - targetRatio) > 0.05) {
                    continue;
                }

                // The strict comparison keeps the first of several sizes at the same distance.
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    /**
     * Camera.Size getPreviewSizeUnderMaxValueWithoutRatio.
     * 
     * @Summary get the best preview size (width or height) which close to
     *          current screen pixel under the maxHeight whitout consider ratio
     * @param sizes
     * @param fixHeight
     * @return Camera.Size
     */
    private Camera.Size getPreviewSizeUnderMaxValueWithoutRatio(
            List<Camera.Size> sizes, int fixHeight) {
        if (sizes == null) {
            return null;
        }

        Camera.Size optimalSize = null;
        Size screenPixel = ActivityUtil.getDefaultDisplaySize(mCameraContext
                .getActivity());
        int targetHeight = Math.min(screenPixel.mWidth, screenPixel.mHeight);
        double minDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            // Same search as the ratio version but any aspect ratio is accepted, so only the
            // height cap and the distance to the display's short side matter.
            if (size.height < fixHeight) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    private Camera.Size getPreviewSizeWithRatioHeight(List<Camera.Size> sizes,
            double targetRatio, int height, int maxThresholdHeight) {
        if (sizes == null) {
            return null;
        }

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > 0.05) {
                continue;
            }
            // Unlike the cap in the other helpers, maxThresholdHeight is inclusive, and the
            // distance is measured to the given height, not to the display.
            if (Math.abs(size.height - height) < minDiff
                    && size.height <= maxThresholdHeight) {
                optimalSize = size;
                minDiff = Math.abs(size.height - height);
            }
        }
        return optimalSize;
    }

    /**
     * set preview size for real time effect.<br>
     * 
     * @param targetRatio
     * @param targetHeight
     * @param maxThreshold
     */
    public void setPreviewSizeWithRatioHeight(double targetRatio,
            int targetHeight, int maxThreshold) {
        // The current size is saved before any lookup, so even if no size is found, a later
        // restorePreviewSize can bring it back.
        mOldSize = get();
        Camera.Size size = getPreviewSizeWithRatioHeight(mDeviceSupports,
                targetRatio, targetHeight, maxThreshold);
        if (size == null) {
            Log.e(TAG,
                    "Fatal: can not find proper preview size for real time effect preview.");
            // When no size matches the ratio and height, 176x144 is used if the device lists it;
            // otherwise the current size is kept.
            for (Camera.Size mDeviceSupport : mDeviceSupports) {
                if (mDeviceSupport.width == 176 && mDeviceSupport.height == 144) {
                    size = mDeviceSupport;
                    break;
                }
            }
            if (size == null) {
                return;
            }
        }

        // Listeners are always notified here (notify true), but only when the size actually
        // changes.
        if (!size.equals(mOldSize)) {
            set(size);
            notify(null, true);
            Log.i(TAG, "setPreviewSizeWithRatioHeight: preview size changed = ("
                    + size.width + "," + size.height + ")");
        }
    }

    /**
     * restore preview size. </br>
     */
    public void restorePreviewSize() {
        Log.d(TAG, "restorePreviewSize : " + mOldSize);
        // Restoring is skipped when the saved size equals the current one. In every case the saved
        // size is cleared, which lets onParameterChanged react again.
        if (mOldSize != null && !mOldSize.equals(get())) {
            set(mOldSize);
            mOldSize = null;
            notify(null, true);
            Log.i(TAG, "restorePreviewSize: preview size changed = ("
                    + get().width + "," + get().height + ")");
        }
        mOldSize = null;
    }

    @Override
    public void set(Camera.Size size) {
        super.set(size);
    }
}
